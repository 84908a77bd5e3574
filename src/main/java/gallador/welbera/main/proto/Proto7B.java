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
	/**
	 * Builds the signing request: a 2-byte length, header, command, then data fields in a fixed
	 * order, several gated by script checks. Capacity is 10240 bytes. Any failure inside a field
	 * block, including overflow or a missing value, surfaces as that field's 填充错误 exception.
	 */
	@Override
	public ByteBuffer rend(Map<String,Object> $packet) {
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);

		ScriptFor7B script = new ScriptFor7B();
		script.set$packet($packet);

		// Length placeholder, overwritten once the body size is known.
		bs.put(new byte[2]);
		{
			byte[] b = null;
			try {
				Object obj = $packet.get("header");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					// An Integer header becomes 8 ASCII digits, e.g. 42 gives "00000042"; parse
					// always reads 8 bytes back.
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
		// Command code; parse reads it back as the 2-byte command field.
		bs.put(Util.hexString2Bytes("3742"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)$packet.get("data");
		{
			// A missing key or data map throws NullPointerException on unboxing, outside any field
			// wrapper. Values outside the listed cases write nothing and shift later fields.
			int tmpData = (int)data.get("signatureDataType$option");
			switch (tmpData) {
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
			// Three values are accepted here, 0 to 2.
			int tmpData = (int)data.get("hashMark$option");
			switch (tmpData) {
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
		// hashData and infoData are written only when the script allows them, but once written
		// they are required.
		if((boolean)(script.hashData())) {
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
		if((boolean)(script.dataLength())) {
			{
				Object obj = script.dataLen();
				// 这个是上一步骤计算出的值
				if (obj instanceof Integer) {
					// An Integer length becomes 4 digits, e.g. 64 gives "0064". Null or another
					// type writes nothing.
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
		if((boolean)(script.infoData())) {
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
					// An Integer tag is zero-padded to 27 digits, e.g. 5 gives 26 zeros then "5".
					// Other types go in unpadded.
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
		// useLocalKey gates both the key length and the key, which follow each other in this
		// order.
		if((boolean)(script.useLocalKey())) {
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
		if((boolean)(script.useLocalKey())) {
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
		// The separator is written only when tailSep() holds, and always before tail.
		if((boolean)(script.tailSep())) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		{
			byte[] b = null;
			try {
				// tail is optional: null or an unsupported type writes nothing instead of
				// throwing.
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
				if (null != b) {
					bs.put(b);
				}
			} catch (Exception e) {
				throw new SydApiException("tail 填充错误", -1);
			}
		}
		{
			// Length counts everything after the 2-byte prefix, big-endian; e.g. 300 body bytes
			// give 0x01 0x2C.
			int len = bs.position() - 2;
			bs.put(0, (byte) (0xff & (len / 256)));
			bs.put(1, (byte) (0xff & (len % 256)));
		}
		return bs;
	}

	/**
	 * Expects $s still in write mode with the response ending at its position; flip() makes that
	 * the limit. A short response throws BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer $s,Map<String,Object> $packet) {
		$s.flip();
		ScriptFor7B script = new ScriptFor7B();
		SectionWrap $final = new SectionWrap();
		script.set$final($final);
		script.set$packet($packet);
		{
			SectionValue section = new SectionValue();
			int len = 2;
			section.setEn("length");
			byte[] bs = new byte[len];
			section.setValue(bs);
			$s.get(bs);
			$final.add(section);
		}
		{
			SectionValue section = new SectionValue();
			int len = 8;
			section.setEn("header");
			byte[] bs = new byte[len];
			section.setValue(bs);
			$s.get(bs);
			$final.add(section);
		}
		{
			SectionValue section = new SectionValue();
			int len = 2;
			section.setEn("command");
			byte[] bs = new byte[len];
			section.setValue(bs);
			$s.get(bs);
			$final.add(section);
		}
		{
			SectionWrap section = new SectionWrap();
			section.setEn("data");
			// Added before its children, so $final shows them as they are read.
			$final.add(section);
			byte[] error;
			{
				SectionValue section2 = new SectionValue();
				int len = 2;
				section2.setEn("error");
				section2.setFormat("X");
				error = new byte[len];
				section2.setValue(error);
				$s.get(error);
				section.add(section2);
			}
			// Success is "00" in ASCII or two zero bytes; any other code leaves data holding only
			// error.
			if ('0' == error[0] && '0' == error[1] || error[0] == 0 && error[1] == 0) {
				{
					SectionValue section2 = new SectionValue();
					int len = 4;
					section2.setEn("signatureLen");
					byte[] bs = new byte[len];
					section2.setValue(bs);
					$s.get(bs);
					section.add(section2);
				}
				{
					SectionValue section2 = new SectionValue();
					// script was given $final, which already holds signatureLen at this point.
					int len = (int)(script.signatureLen());
					section2.setEn("signature");
					byte[] bs = new byte[len];
					section2.setValue(bs);
					$s.get(bs);
					section.add(section2);
				}
				{
					SectionValue section2 = new SectionValue();
					int len = 1;
					// tailSep is read only if a byte remains, so a response ending after the
					// signature still parses.
					if ($s.remaining() >= len) {
						section2.setEn("tailSep");
						byte[] bs = new byte[len];
						section2.setValue(bs);
						$s.get(bs);
						section.add(section2);
					}
				}
				{
					SectionValue section2 = new SectionValue();
					int len = $s.remaining();
					// The tail takes every byte that remains, so this check always passes and tail
					// is always added, empty when nothing is left.
					if ($s.remaining() >= len) {
						section2.setEn("tail");
						byte[] bs = new byte[len];
						section2.setValue(bs);
						$s.get(bs);
						section.add(section2);
					}
				}
				return new Packet(new Protocol(null, null, null, $final,""));
			} else {
				return new Packet(new Protocol(null, null, null, $final,""));
			}
		}
	}
}
