/*
 * Builds and reads the message for the S5 command. rend writes a two-byte length prefix, the
 * header, a fixed command code, a storage-type byte and algorithmKey. It then writes the
 * script-gated privateKeyLen, privateKey and keyIndex, followed by an input-data length and
 * inputData, and back-fills the length. parse reads the reply framing and, on a success code, a
 * four-byte signDataLen followed by signData. Each method builds its own ScriptForS5 from params;
 * that script decides which optional fields are sent and supplies the sizes that data itself does
 * not carry.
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

import gallador.welbera.main.script.ScriptForS5;

public class ProtoS5 extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Fixed 10240-byte capacity; a put past it throws.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForS5 script = new ScriptForS5();
		script.set$packet(params);
		// placeholder for the two length bytes, filled in at the end
		bs.put(new byte[2]);
		{
			byte[] b = null;
			try {
				Object o = params.get("header");
				// Field values are converted by type: an Integer becomes zero-padded decimal text
				// (42 becomes "00000042"). byte[] goes in as is, a String via the default charset,
				// and a Byte or a Character as a single byte. A missing key or any other type is
				// rejected.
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
				// Any failure in the block, including the missing-field exception and a buffer
				// overflow, surfaces only as this fill error.
				throw new SydApiException("header 填充错误", -1);
			}
		}
		// Fixed two-byte command code; parse reads it back as the command field.
		bs.put(Util.hexString2Bytes("5335"));
		Map<String, Object> req_data = (Map) params.get("data");
		// Only 0 and 1 write a storage-type byte; other values shift later fields one byte
		// earlier, and a missing map or key fails here.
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
		}if (script.privateKeyLen().booleanValue()) {
			// Written only when privateKeyLen() is true. The value comes from the script, not from
			// data. An unsupported type or null writes nothing rather than failing. These puts sit
			// outside any try, so an overflow escapes as BufferOverflowException.
			Object o = script.getPrivateKeyLen();
			if (o instanceof Integer) {
				bs.put(String.format("%04d", o).getBytes());
			} else if (o instanceof byte[]) {
				bs.put(((byte[]) o));
			} else if (o instanceof String) {
				bs.put(((String) o).getBytes());
			} else if (o instanceof Character) {
				bs.put((byte) (0xff & ((Character) o).charValue()));
			} else if (o instanceof Byte) {
				bs.put((((Byte) o).byteValue()));
			}
		}
		if (script.privateKey().booleanValue()) {

			// privateKey is unpadded: an Integer uses plain %d, so 42 becomes "42".
			byte[] b = null;
			try {
				Object o = req_data.get("privateKey");
				if (o instanceof Integer) {
					b = String.format("%d", o).getBytes();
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
					throw new SydApiException("privateKey 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("privateKey 填充错误", -1);
			}
		}if (script.keyIndex().booleanValue()) {

			// Optional like privateKey; an Integer keyIndex is padded to 27 digits.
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
		}Object o = script.inputDataLen();
		// The input-data length is always written, taken from script.inputDataLen() with the same
		// type rules as privateKeyLen: Integer 16 becomes "0016".
		if (o instanceof Integer) {
			bs.put(String.format("%04d", o).getBytes());
		} else if (o instanceof byte[]) {
			bs.put(((byte[]) o));
		} else if (o instanceof String) {
			bs.put(((String) o).getBytes());
		} else if (o instanceof Character) {
			bs.put((byte) (0xff & ((Character) o).charValue()));
		} else if (o instanceof Byte) {
			bs.put((((Byte) o).byteValue()));
		}{
			// inputData is mandatory, goes last and is unpadded, so the length written just above
			// is what tells its size.
			byte[] b = null;
			try {
				Object o1 = req_data.get("inputData");
				if (o1 instanceof Integer) {
					b = String.format("%d", o1).getBytes();
				} else if (o1 instanceof byte[]) {
					b = (byte[]) o1;
				} else if (o1 instanceof String) {
					b = ((String) o1).getBytes();
				} else if (o1 instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (0xff & ((Character) o1).charValue());
				} else if (o1 instanceof Byte) {
					b = new byte[1];
					b[0] = ((Byte) o1).byteValue();
				} else {
					b = null;
				}
				if (b == null) {
					throw new SydApiException("inputData 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("inputData 填充错误", -1);
			}
		}int len = (bs.position() - 2);
		// Prefix excludes its own two bytes and is stored high byte first: a 300-byte body gives
		// 0x01 0x2C.
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1, (byte) (0xff & len % 256));
		// Returned unflipped, positioned after the last written byte.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects bb still in write mode; a reply too short for the fields below makes a get throw
		// BufferUnderflowException.
		bb.flip();
		ScriptForS5 script = new ScriptForS5();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			SectionValue length = new SectionValue();
			// Fixed-size fields in wire order: 2 length, 8 header, 2 command, then 2 error bytes.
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
				// The error code is kept in bs1 so the success test after this block can inspect
				// it.
				length.setFormat("X");
				bs1 = new byte[len];
				length.setValue(bs1);
				bb.get(bs1);
				sw1.add(length);
			}
			// the remaining fields are only present when the error code is "00"
			if (('0' == bs1[0] && '0' == bs1[1])||(bs1[0] == (byte) 0x00 && bs1[1] == (byte) 0x00)) {
				{
					// Reached when the code is the text "00" or two zero bytes; otherwise data
					// holds only the error section.
					SectionValue length = new SectionValue();
					int len = 4;
					length.setEn("signDataLen");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}{
					SectionValue length = new SectionValue();
					// The signature size comes from script.getSignDataLen(), called after
					// signDataLen has been added to sw1.
					int len = script.getSignDataLen();
					length.setEn("signData");
					byte[] bs = new byte[len];
					length.setValue(bs);
					bb.get(bs);
					sw1.add(length);
				}

			}
		}
		// Only the section tree is returned; the remaining Protocol arguments are null and an
		// empty string.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
