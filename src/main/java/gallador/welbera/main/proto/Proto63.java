/*
 * Serialises a request map into a length-prefixed frame and parses the reply into a SectionWrap
 * tree. rend puts a two-byte placeholder, the header and two fixed command bytes. It then adds,
 * from the "data" map, keyType, key, AlgorithmKey, the option bytes, secret, the length field,
 * infoData, an optional separator and tail, and finally overwrites the placeholder with the frame
 * length. A ScriptFor63 is handed the request map first; it then decides whether the output-format
 * byte and the separator appear, and what length field is written. parse reads fixed-width
 * sections up to the error code and reads the rest only when that code signals success.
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

import gallador.welbera.main.script.ScriptFor63;

public class Proto63 extends ProtoOpt {
	
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Fields are appended by relative puts into a fixed 10240-byte buffer; a
		// BufferOverflowException inside any field's try block is rethrown as that field's
		// SydApiException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor63 script = new ScriptFor63();
		script.set$packet(params);
		// These two zero bytes hold the place of the length, which is written last with absolute
		// puts that leave the position unchanged.
		bs.put(new byte[2]); //长度字段
		try {
			byte[] b = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Integer headers become eight zero-padded digits, so 56 gives "00000056"; byte
				// arrays pass through untouched.
				b = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				b = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				b = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpheader).charValue() & 0xFF);
			} else if (tmpheader instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpheader).byteValue();
			} else {
				b = null;
			}
			// The catch below also catches this exception, so a missing header is reported with
			// the "填充错误" text rather than "是必须字段".
			if (b == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("3633"));
		// From here each field is looked up in the nested "data" map rather than in params.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		try {
			byte[] b = null;
			Object tmpkeyType = data.get("keyType");
			if (tmpkeyType instanceof Integer) {
				// An Integer keyType is padded to three digits, so 42 gives "042"; a value of four
				// or more digits is written at full width.
				b = String.format("%03d", tmpkeyType).getBytes();
			} else if (tmpkeyType instanceof byte[]) {
				b = (byte[]) tmpkeyType;
			} else if (tmpkeyType instanceof String) {
				b = ((String) tmpkeyType).getBytes();
			} else if (tmpkeyType instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpkeyType).charValue() & 0xFF);
			} else if (tmpkeyType instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpkeyType).byteValue();
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("keyType 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("keyType 填充错误", -1);
		}
		
		try {
			byte[] b = null;
			Object tmpkey = data.get("key");
			if (tmpkey instanceof Integer) {
				b = String.format("%d", tmpkey).getBytes();
			} else if (tmpkey instanceof byte[]) {
				b = (byte[]) tmpkey;
			} else if (tmpkey instanceof String) {
				b = ((String) tmpkey).getBytes();
			} else if (tmpkey instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpkey).charValue() & 0xFF);
			} else if (tmpkey instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpkey).byteValue();
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("key 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误", -1);
		}
		
		try {
			byte[] b = null;
			Object tmpAlgorithmKey = data.get("AlgorithmKey");
			if (tmpAlgorithmKey instanceof Integer) {
				b = String.format("%01d", tmpAlgorithmKey).getBytes();
			} else if (tmpAlgorithmKey instanceof byte[]) {
				b = (byte[]) tmpAlgorithmKey;
			} else if (tmpAlgorithmKey instanceof String) {
				b = ((String) tmpAlgorithmKey).getBytes();
			} else if (tmpAlgorithmKey instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpAlgorithmKey).charValue() & 0xFF);
			} else if (tmpAlgorithmKey instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpAlgorithmKey).byteValue();
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("AlgorithmKey 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey 填充错误", -1);
		}
		
		// Option 0 or 1 selects one of two fixed bytes; other values add nothing.
		switch((Integer) data.get("alg$option")) {
		case 0 : bs.put(Util.hexString2Bytes("30")); break;
		case 1 : bs.put(Util.hexString2Bytes("31")); break;
		}
						
		// The output-format byte is present only when the script reports that the algorithm key is
		// in use.
		if (script.useAlgorithmKey()) {
			switch((Integer) data.get("outputFormat$option")) {
			case 0 : bs.put(Util.hexString2Bytes("30")); break;
			case 1 : bs.put(Util.hexString2Bytes("31")); break;
			}
		}
		
		try {
			byte[] b = null;
			Object tmpsecret = data.get("secret");
			if (tmpsecret instanceof Integer) {
				// An Integer secret is padded to eight digits like the header, so 42 gives
				// "00000042"; it sits between the option bytes and the length field.
				b = String.format("%08d", tmpsecret).getBytes();
			} else if (tmpsecret instanceof byte[]) {
				b = (byte[]) tmpsecret;
			} else if (tmpsecret instanceof String) {
				b = ((String) tmpsecret).getBytes();
			} else if (tmpsecret instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpsecret).charValue() & 0xFF);
			} else if (tmpsecret instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpsecret).byteValue();
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("secret 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("secret 填充错误", -1);
		}
		
		// The length field is taken from the script rather than measured here; an Integer is
		// padded to four digits (8 gives "0008"), and a null result writes no bytes.
		Object dataLen = script.dataLen();
		if (dataLen instanceof Integer) {
			bs.put(String.format("%04d", dataLen).getBytes());
		} else if (dataLen instanceof byte[]) {
			bs.put((byte[]) dataLen);
		} else if (dataLen instanceof String) {
			bs.put(((String) dataLen).getBytes());
		} else if (dataLen instanceof Character) {
			bs.put((byte) (((Character) dataLen).charValue() & 0xFF));
		} else if (dataLen instanceof Byte) {
			bs.put(((Byte) dataLen).byteValue());
		}
		
		try {
			byte[] b = null;
			Object tmpinfoData = data.get("infoData");
			if (tmpinfoData instanceof Integer) {
				b = String.format("%d", tmpinfoData).getBytes();
			} else if (tmpinfoData instanceof byte[]) {
				b = (byte[]) tmpinfoData;
			} else if (tmpinfoData instanceof String) {
				b = ((String) tmpinfoData).getBytes();
			} else if (tmpinfoData instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmpinfoData).charValue() & 0xFF);
			} else if (tmpinfoData instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmpinfoData).byteValue();
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}
		
		// When the script asks for it, two fixed separator bytes go between infoData and tail.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		
		try {
			byte[] b = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				b = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				b = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				b = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) tmptail).charValue() & 0xFF);
			} else if (tmptail instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) tmptail).byteValue();
			} else {
				b = null;
			}
			// tail is the only optional field: a null or unsupported value writes nothing and
			// raises no error.
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		
		// The length excludes its own two bytes; a 1000-byte body gives a high byte of 3 and a low
		// byte of 232 (1000 / 256 and 1000 % 256).
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & len / 256));
		bs.put(1, (byte) (0xFF & len % 256));
		
		// The buffer is returned unflipped, with position at the end of the frame, so callers flip
		// it before draining it.
		return bs;
	}
	
	@Override
	public Packet parse(ByteBuffer bb, Map<String,Object> params) {
		// flip turns a just-filled buffer into a readable one: the limit becomes the current
		// position and reads begin at index 0, so bb must not already be flipped.
		bb.flip();
		ScriptFor63 script = new ScriptFor63();
		
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
			
		// Length, the eight-byte header and the two-byte command are read in frame order; the
		// length is kept raw and does not limit how far later reads go.
		SectionValue lengthSV = new SectionValue();
		lengthSV.setEn("length");
		byte[] lengthB = new byte[2];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
							
		SectionValue headerSV = new SectionValue();
		headerSV.setEn("header");
		byte[] headerB = new byte[8];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
							
		SectionValue commandSV = new SectionValue();
		commandSV.setEn("command");
		byte[] commandB = new byte[2];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
							
		SectionWrap dataSW = new SectionWrap();
			
		dataSW.setEn("data");
		root.add(dataSW);
							
		SectionValue errorSV = new SectionValue();
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[2];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		//错误码为"00"或两个零字节时表示成功
		boolean success = (0x30 == errorB[0] && 0x30 == errorB[1]) || errorB[0]==0x00 && errorB[1]==0x00;
		// A successful reply has no MAC: the separator byte comes straight after the error code
		// when one remains, and the tail takes all bytes up to the limit.
		if(success){
			SectionValue tailSepSV = new SectionValue();
			if (bb.remaining() >= 1) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[1];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
				
			SectionValue tailSV = new SectionValue();
			// This test is always true and the read takes every byte left, so tail is always added,
			// empty when nothing remains.
			if (bb.remaining() >= 0) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[bb.remaining()];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			return new Packet(new Protocol(null, null, null, root, ""));
		}
							
		// For a failed reply the tree stops at the error section, and the rest of bb is not
		// consumed.
		return new Packet(new Protocol(null, null, null, root, ""));
	}	
}
