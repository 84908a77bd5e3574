/*
 * Builds and reads the message for the S4 command. rend writes a two-byte length prefix, the
 * header, a fixed command code, a storage-type byte, algorithmKey, keyLen and an optional
 * keyIndex, taking values from params and its "data" map, then back-fills the length. parse reads
 * a reply in the same framing into a SectionWrap tree: length, header, command, then a "data"
 * group whose key fields follow only on a success code. Each method creates its own ScriptForS4
 * fed with params. That script decides whether keyIndex is sent and supplies the key lengths of a
 * reply.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptForS4;

public class ProtoS4 extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Fixed 10240-byte capacity; a put past it throws, so very large field values cannot be
		// sent.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForS4 script = new ScriptForS4();
		script.set$packet(params);
		// placeholder for the two length bytes, filled in at the end
		bs.put(new byte[2]);
		{
			byte[] b = null;
			try {
				Object o = params.get("header");
				// Type rules for every field block: an Integer becomes zero-padded decimal text of
				// a fixed width (42 becomes "00000042"; wider numbers are not cut). byte[] goes in
				// as is, a String via the platform default charset, and a Byte as one byte. A
				// Character also becomes one byte, its low 8 bits. A missing key or any other type
				// is rejected.
				if (o instanceof Integer) {
					b = String.format("%08d", o).getBytes();
				} else if (o instanceof byte[]) {
					b = (byte[]) o;
				} else if (o instanceof String) {
					b = ((String) o).getBytes();
				} else if (o instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (0xff & ((Character) o).charValue());
				} else if (o instanceof Byte) {
					b = new byte[1];
					b[0] = ((Byte) o).byteValue();
				} else {
					b = null;
				}
				if (b == null) {
					throw new SydApiException("header 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				// Every failure in the block is rethrown as this one fill error, including the
				// missing-field exception above and a buffer overflow.
				throw new SydApiException("header 填充错误", -1);
			}
		}
		// Fixed two-byte command code right after the header; parse reads it back as the two-byte
		// command field.
		bs.put(Util.hexString2Bytes("5334"));
		// Body fields come from the nested "data" map; a missing map or storageType$option fails
		// here, outside any try, before more is written.
		Map<String, Object> req_data = (Map) params.get("data");
		// Values other than 0 and 1 write no storage-type byte, so every later field moves one
		// byte earlier.
		switch (((Integer) (req_data).get("storageType$option")).intValue()) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
		}
		{
			byte[] b = null;
			try {
				Object o = req_data.get("algorithmKey");
				if (o instanceof Integer) {
					// Two-digit width: 7 becomes "07".
					b = String.format("%02d", o).getBytes();
				} else if (o instanceof byte[]) {
					b = (byte[]) o;
				} else if (o instanceof String) {
					b = ((String) o).getBytes();
				} else if (o instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (0xff & ((Character) o).charValue());
				} else if (o instanceof Byte) {
					b = new byte[1];
					b[0] = ((Byte) o).byteValue();
				} else {
					b = null;
				}
				if (b == null) {
					throw new SydApiException("algorithmKey 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("algorithmKey 填充错误", -1);
			}
		}{
			byte[] b = null;
			try {
				Object o = req_data.get("keyLen");
				if (o instanceof Integer) {
					// Four-digit width: 256 becomes "0256".
					b = String.format("%04d", o).getBytes();
				} else if (o instanceof byte[]) {
					b = (byte[]) o;
				} else if (o instanceof String) {
					b = ((String) o).getBytes();
				} else if (o instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (0xff & ((Character) o).charValue());
				} else if (o instanceof Byte) {
					b = new byte[1];
					b[0] = ((Byte) o).byteValue();
				} else {
					b = null;
				}
				if (b == null) {
					throw new SydApiException("keyLen 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("keyLen 填充错误", -1);
			}
		}if (script.keyIndex().booleanValue()) {

			// Runs only when the script's keyIndex() is true; otherwise the packet has no keyIndex
			// bytes at all. An Integer is padded to 27 digits.
			byte[] b = null;
			try {
				Object o = req_data.get("keyIndex");
				if (o instanceof Integer) {
					b = String.format("%027d", o).getBytes();
				} else if (o instanceof byte[]) {
					b = (byte[]) o;
				} else if (o instanceof String) {
					b = ((String) o).getBytes();
				} else if (o instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (0xff & ((Character) o).charValue());
				} else if (o instanceof Byte) {
					b = new byte[1];
					b[0] = ((Byte) o).byteValue();
				} else {
					b = null;
				}
				if (b == null) {
					throw new SydApiException("keyIndex 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("keyIndex 填充错误", -1);
			}
		}int len = (bs.position() - 2);
		// The length counts only the bytes after the two prefix bytes and is stored high byte
		// first. A 300-byte body gives 300/256 = 1 and 300%256 = 44, so the prefix is 0x01 0x2C.
		// The 10240-byte buffer keeps len below 65536, so the masks drop nothing.
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1, (byte) (0xff & len % 256));
		// Returned unflipped, with position just past the last byte written.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Switches the buffer to read mode, so bb must arrive positioned at the end of the
		// received bytes. A reply shorter than the fields below makes a get throw
		// BufferUnderflowException.
		bb.flip();
		ScriptForS4 script = new ScriptForS4();
		SectionWrap root = new SectionWrap();
		// The script gets root and params before any section is read; its length getters are
		// called only after the fields that precede them are in the tree.
		script.set$final(root);
		script.set$packet(params);
		{
			SectionValue length = new SectionValue();
			// Fields are read in wire order with fixed sizes: 2 length, 8 header, 2 command, then
			// 2 error bytes.
			int len = 2;
			length.setEn("length");
			byte[] bs = new byte[len];
			length.setValue(bs);
			bb.get(bs);
			root.add(length);
		}{
			SectionValue length = new SectionValue();
			int len = 8;
			length.setEn("header");
			byte[] bs = new byte[len];
			length.setValue(bs);
			bb.get(bs);
			root.add(length);
		}{
			SectionValue length = new SectionValue();
			int len = 2;
			length.setEn("command");
			byte[] bs = new byte[len];
			length.setValue(bs);
			bb.get(bs);
			root.add(length);
		}{
			SectionWrap sw1 = new SectionWrap();
			sw1.setEn("data");
			root.add(sw1);
			byte[] bs1;
			{
				SectionValue length = new SectionValue();
				int len = 2;
				length.setEn("error");
				// bs1 is declared outside this block so the success test below can read the error
				// code.
				length.setFormat("X");
				bs1 = new byte[len];
				length.setValue(bs1);
				bb.get(bs1);
				sw1.add(length);
			}
			// the remaining fields are only present when the error code is "00"
			if (('0' == bs1[0] && '0' == bs1[1])||(bs1[0] == (byte) 0x00 && bs1[1] == (byte) 0x00)) {
				{
					// Success is either the text "00" or two zero bytes; any other code leaves
					// data holding only the error section.
					SectionValue length = new SectionValue();
					int len = 4;
					length.setEn("publicKeyLength");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}{
					SectionValue length = new SectionValue();
					// Unlike the four-byte length fields, the key size is not fixed;
					// script.getPubKeyLen() supplies it after publicKeyLength has been added to
					// sw1.
					int len = script.getPubKeyLen();
					length.setEn("publicKey");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}{
					SectionValue length = new SectionValue();
					int len = 4;
					length.setEn("privateKeyLength");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}{
					SectionValue length = new SectionValue();
					// Same pattern: getPriKeyLen() is called after privateKeyLength has been read.
					int len = script.getPriKeyLen();
					length.setEn("privateKey");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}

			}
		}
		// Only the section tree is carried; the other Protocol arguments are null and the last is
		// an empty string.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
