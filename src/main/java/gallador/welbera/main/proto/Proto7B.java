/*
 * Serializes a signing request map into a length-prefixed byte frame and reads the response into a
 * SectionWrap tree. rend writes a two-byte length placeholder, the header, a fixed command code
 * and two option bytes. Next come fields that ScriptFor7B switches on or off (hash data, data
 * length, info data, local private key, separator), the private key tag and an optional tail; the
 * prefix is backfilled last. On success, parse reads a signature whose size the script derives
 * from the signatureLen field already in the tree, followed by whatever bytes remain. Each call
 * uses a fresh script fed the params map.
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

import gallador.welbera.main.script.ScriptFor7B;

//7B 私钥签名协议
public class Proto7B extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String,Object> params) {
		// A fixed 10240-byte buffer bounds the frame; it is never grown, so an oversized request
		// makes a put fail.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);

		ScriptFor7B script = new ScriptFor7B();
		script.set$packet(params);

		bs.put(new byte[2]);
		{
			byte[] b = null;
			try {
				Object obj = params.get("header");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					// An Integer header is zero-padded to eight digits, e.g. 7 becomes "00000007",
					// matching the eight bytes parse reads as header.
					b = String.format("%08d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				if (null == b) {
					throw new SydApiException("header 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("header 填充错误", -1);
			}
		}
		// Fixed two-byte command code, written right after the header and read back by parse as
		// command.
		bs.put(Util.hexString2Bytes("3742"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		{
			// Both option keys must hold Integers: a missing one throws NullPointerException on
			// unboxing, and a value outside the listed cases writes no byte.
			switch ((int)data.get("signatureDataType$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			default:
				break;
			}
		}
		{
			// hashMark accepts three values, 0 to 2, each written as a single byte.
			switch ((int)data.get("hashMark$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("32"));
				break;
			default:
				break;
			}
		}
		// hashData and infoData are each written only when the script selects them, so the frame
		// layout depends on the params given to set$packet.
		if(script.hashData()) {
			{
				byte[] b = null;
				try {
					Object obj = data.get("hashData");
					if (null == obj) {
						b = null;
					} else if (obj instanceof Integer) {
						b = String.format("%d", obj).getBytes();
					} else if (obj instanceof byte[]) {
						b = (byte[]) obj;
					} else if (obj instanceof String) {
						b = ((String) obj).getBytes();
					} else if (obj instanceof Character) {
						b = new byte[1];
						b[0] = (byte) (((char) obj) & 0xff);
					} else if (obj instanceof Byte) {
						b = new byte[1];
						b[0] = (byte) obj;
					} else {
						b = null;
					}
					if (null == b) {
						throw new SydApiException("hashData 是必须字段", -1);
					}
					bs.put(b);
				} catch (Exception e) {
					throw new SydApiException("hashData 填充错误", -1);
				}
			}
		}
		// The script both decides whether a data length appears and computes it; an Integer
		// becomes four zero-padded digits, e.g. 32 becomes "0032".
		if(script.dataLength()) {
			{
				Object obj = script.dataLen();
				// 这个是上一步骤计算出的值
				if (obj instanceof Integer) {
					bs.put(String.format("%04d", obj).getBytes());
				} else if(obj instanceof byte[]){
					bs.put((byte[])obj);
				} else if (obj instanceof String) {
					bs.put(((String) obj).getBytes());
				} else if (obj instanceof Character) {
					bs.put((byte) (((char) obj) & 0xff));
				} else if (obj instanceof Byte) {
					bs.put((byte) obj);
				}
			}
		}
		if(script.infoData()) {
			{
				byte[] b = null;
				try {
					Object obj = data.get("infoData");
					if (null == obj) {
						b = null;
					} else if (obj instanceof Integer) {
						b = String.format("%d", obj).getBytes();
					} else if (obj instanceof byte[]) {
						b = (byte[]) obj;
					} else if (obj instanceof String) {
						b = ((String) obj).getBytes();
					} else if (obj instanceof Character) {
						b = new byte[1];
						b[0] = (byte) (((char) obj) & 0xff);
					} else if (obj instanceof Byte) {
						b = new byte[1];
						b[0] = (byte) obj;
					} else {
						b = null;
					}
					if (null == b) {
						throw new SydApiException("infoData 是必须字段", -1);
					}
					bs.put(b);
				} catch (Exception e) {
					throw new SydApiException("infoData 填充错误", -1);
				}
			}
		}
		{
			byte[] b = null;
			try {
				Object obj = data.get("privateKeyTag");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					// An Integer tag is zero-padded to 27 digits, e.g. 5 becomes 26 zeros followed
					// by "5"; strings and byte arrays are written as given, with no padding.
					b = String.format("%027d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				if (null == b) {
					throw new SydApiException("privateKeyTag 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("privateKeyTag 填充错误", -1);
			}
		}
		// Key length and key are gated by the same useLocalKey test, with the length written
		// first, right after the tag.
		if(script.useLocalKey()) {
			{
				Object obj = script.privateKeyLen();
				// 这个是上一步骤计算出的值
				if (obj instanceof Integer) {
					bs.put(String.format("%04d", obj).getBytes());
				} else if(obj instanceof byte[]){
					bs.put((byte[])obj);
				} else if (obj instanceof String) {
					bs.put(((String) obj).getBytes());
				} else if (obj instanceof Character) {
					bs.put((byte) (((char) obj) & 0xff));
				} else if (obj instanceof Byte) {
					bs.put((byte) obj);
				}
			}
		}
		if(script.useLocalKey()) {
			{
				byte[] b = null;
				try {
					Object obj = data.get("privateKey");
					if (null == obj) {
						b = null;
					} else if (obj instanceof Integer) {
						b = String.format("%d", obj).getBytes();
					} else if (obj instanceof byte[]) {
						b = (byte[]) obj;
					} else if (obj instanceof String) {
						b = ((String) obj).getBytes();
					} else if (obj instanceof Character) {
						b = new byte[1];
						b[0] = (byte) (((char) obj) & 0xff);
					} else if (obj instanceof Byte) {
						b = new byte[1];
						b[0] = (byte) obj;
					} else {
						b = null;
					}
					if (null == b) {
						throw new SydApiException("privateKey 是必须字段", -1);
					}
					bs.put(b);
				} catch (Exception e) {
					throw new SydApiException("privateKey 填充错误", -1);
				}
			}
		}
		// The separator bytes are written only when the script asks for them, directly before the
		// tail.
		if(script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		{
			byte[] b = null;
			try {
				Object obj = data.get("tail");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					b = String.format("%d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				// Unlike the other fields, a missing or unsupported tail is skipped instead of
				// raising an error, so the frame may end after the key fields.
				if (null != b) {
					bs.put(b);
				}
			} catch (Exception e) {
				throw new SydApiException("tail 填充错误", -1);
			}
		}
		{
			// Backfills the prefix, high byte first, with the byte count after it; the buffer
			// holds 10240 bytes, so at most 10238 are counted, which fits in two bytes.
			int len = bs.position() - 2;
			bs.put(0, (byte) (0xff & (len / 256)));
			bs.put(1, (byte) (0xff & (len % 256)));
		}
		return bs;
	}

	/**
	 * Expects bb still in write mode with the response ending at its position; flip() makes that
	 * the limit. A short response throws BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		// Without flip the reads would start at the write position and find no data.
		bb.flip();
		ScriptFor7B script = new ScriptFor7B();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			SectionValue sv = new SectionValue();
			int len = 2;
			sv.setEn("length");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv = new SectionValue();
			int len = 8;
			sv.setEn("header");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv = new SectionValue();
			int len = 2;
			sv.setEn("command");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionWrap dataSW = new SectionWrap();
			dataSW.setEn("data");
			// Added before its children, so root shows them as they are read.
			root.add(dataSW);
			byte[] error;
			{
				SectionValue sv = new SectionValue();
				int len = 2;
				sv.setEn("error");
				sv.setFormat("X");
				error = new byte[len];
				sv.setValue(error);
				bb.get(error);
				dataSW.add(sv);
			}
			// Success is the ASCII digits "00" or two zero bytes; any other code returns a tree
			// that ends at error.
			if ('0' == error[0] && '0' == error[1] || error[0] == 0 && error[1] == 0) {
				{
					SectionValue sv = new SectionValue();
					int len = 4;
					sv.setEn("signatureLen");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					dataSW.add(sv);
				}
				{
					SectionValue sv = new SectionValue();
					// script was given root, which already holds signatureLen at this point.
					int len = script.signatureLen();
					sv.setEn("signature");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					dataSW.add(sv);
				}
				{
					SectionValue sv = new SectionValue();
					// The separator byte is optional: it is read only if at least one byte remains
					// after the signature.
					int len = 1;
					if (bb.remaining() >= len) {
						sv.setEn("tailSep");
						byte[] b = new byte[len];
						sv.setValue(b);
						bb.get(b);
						dataSW.add(sv);
					}
				}
				{
					SectionValue sv = new SectionValue();
					int len = bb.remaining();
					// The tail takes every byte that remains, so this check always passes and tail
					// is always added, empty when nothing is left.
					if (bb.remaining() >= len) {
						sv.setEn("tail");
						byte[] b = new byte[len];
						sv.setValue(b);
						bb.get(b);
						dataSW.add(sv);
					}
				}
				// Both branches wrap the same root; they differ only in which fields it holds.
				return new Packet(new Protocol(null, null, null, root,""));
			} else {
				return new Packet(new Protocol(null, null, null, root,""));
			}
		}
	}
}
