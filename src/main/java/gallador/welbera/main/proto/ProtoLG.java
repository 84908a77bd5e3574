/*
 * Builds and reads one length-prefixed binary message. rend writes a two-byte placeholder, the
 * header from params, a fixed command code, then the fields of the nested data map in a fixed
 * order, and finally overwrites the placeholder with the count of bytes that follow it. parse
 * reads a reply the same way: length, header and command at fixed widths, then a two-byte error
 * code. Only when that code shows success does it go on to read a separator and the remaining
 * tail. In rend, a ScriptForLG built from params decides whether the check value and the fixed
 * separator are written.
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

import gallador.welbera.main.script.ScriptForLG;

/**
 * 密码导入协议
 *
 */
public class ProtoLG extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The 10240-byte capacity caps the whole message; a field that would pass it makes put
		// throw BufferOverflowException, which inside a field's try block comes out as that
		// field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForLG script = new ScriptForLG();
		script.set$packet(params);
		// Two zero bytes hold the place of the length prefix, so every later field lands after it
		// and the prefix can be overwritten once the size is known.
		bs.put(new byte[2]);
		byte[] header = null;
		try {
			// 需要判断是否转ASCii
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// An Integer header becomes eight zero-padded decimal digits, e.g. 42 gives the
				// bytes of 00000042. A byte[] is used as given, a String uses the platform default
				// charset, and a Character or Byte gives one byte, with a char keeping only its
				// low 8 bits; every field below converts the same way.
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character) tmpheader) & 0xff);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = ((Byte) tmpheader).byteValue();
			} else {
				header = null;
			}
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		//固定
		bs.put(Util.hexString2Bytes("4C47"));

		// The data map is fetched without a check; if it is absent, the first data.get below
		// throws NullPointerException, which the catch turns into the indexFlag fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		byte[] indexFlag = null;
		try {
			// 需要判断是否转ASCii
			Object tmpindexFlag = data.get("indexFlag");
			if (tmpindexFlag instanceof Integer) {
				// %01d sets only a minimum width of one and never cuts digits, so an Integer of 12
				// writes two bytes.
				indexFlag = String.format("%01d", tmpindexFlag).getBytes();
			} else if (tmpindexFlag instanceof byte[]) {
				indexFlag = (byte[]) tmpindexFlag;
			} else if (tmpindexFlag instanceof String) {
				indexFlag = ((String) tmpindexFlag).getBytes();
			} else if (tmpindexFlag instanceof Character) {
				indexFlag = new byte[1];
				indexFlag[0] = (byte) (((Character) tmpindexFlag) & 0xff);
			} else if (tmpindexFlag instanceof Byte) {
				indexFlag = new byte[1];
				indexFlag[0] = ((Byte) tmpindexFlag).byteValue();
			} else {
				indexFlag = null;
			}
			if (indexFlag == null) {
				throw new SydApiException("indexFlag 是必须字段", -1);
			}
			bs.put(indexFlag);
		} catch (Exception e) {
			throw new SydApiException("indexFlag 填充错误", -1);
		}

		byte[] index = null;
		try {
			// 需要判断是否转ASCii
			Object tmpindex = data.get("index");
			if (tmpindex instanceof Integer) {
				// Any int has at most ten digits plus a sign, so an Integer index always pads to
				// exactly 27 bytes, e.g. 5 gives 26 zeros then 5.
				index = String.format("%027d", tmpindex).getBytes();
			} else if (tmpindex instanceof byte[]) {
				index = (byte[]) tmpindex;
			} else if (tmpindex instanceof String) {
				index = ((String) tmpindex).getBytes();
			} else if (tmpindex instanceof Character) {
				index = new byte[1];
				index[0] = (byte) (((Character) tmpindex) & 0xff);
			} else if (tmpindex instanceof Byte) {
				index = new byte[1];
				index[0] = ((Byte) tmpindex).byteValue();
			} else {
				index = null;
			}
			if (index == null) {
				throw new SydApiException("index 是必须字段", -1);
			}
			bs.put(index);
		} catch (Exception e) {
			throw new SydApiException("index 填充错误", -1);
		}

		byte[] key = null;
		try {
			// 需要判断是否转ASCii
			Object tmpkey = data.get("key");
			if (tmpkey instanceof Integer) {
				// With no width, an Integer key writes just the digits it needs, so its length on
				// the wire varies with the value.
				key = String.format("%d", tmpkey).getBytes();
			} else if (tmpkey instanceof byte[]) {
				key = (byte[]) tmpkey;
			} else if (tmpkey instanceof String) {
				key = ((String) tmpkey).getBytes();
			} else if (tmpkey instanceof Character) {
				key = new byte[1];
				key[0] = (byte) (((Character) tmpkey) & 0xff);
			} else if (tmpkey instanceof Byte) {
				key = new byte[1];
				key[0] = ((Byte) tmpkey).byteValue();
			} else {
				key = null;
			}
			if (key == null) {
				throw new SydApiException("key 是必须字段", -1);
			}
			bs.put(key);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误", -1);
		}

		byte[] checkFlag = null;
		try {
			// 需要判断是否转ASCii
			Object tmpcheckFlag = data.get("checkFlag");
			if (tmpcheckFlag instanceof Integer) {
				checkFlag = String.format("%01d", tmpcheckFlag).getBytes();
			} else if (tmpcheckFlag instanceof byte[]) {
				checkFlag = (byte[]) tmpcheckFlag;
			} else if (tmpcheckFlag instanceof String) {
				checkFlag = ((String) tmpcheckFlag).getBytes();
			} else if (tmpcheckFlag instanceof Character) {
				checkFlag = new byte[1];
				checkFlag[0] = (byte) (((Character) tmpcheckFlag) & 0xff);
			} else if (tmpcheckFlag instanceof Byte) {
				checkFlag = new byte[1];
				checkFlag[0] = ((Byte) tmpcheckFlag).byteValue();
			} else {
				checkFlag = null;
			}
			// Unlike the fields before it, checkFlag is optional: a missing or unsupported value
			// writes nothing and raises no error.
			if (checkFlag != null) {
				bs.put(checkFlag);
			}
		} catch (Exception e) {
			throw new SydApiException("checkFlag 填充错误", -1);
		}

		// checkValue is written, and required, only when the script reports a check flag;
		// otherwise it is skipped even if data holds it.
		if (script.hasCheckFlag()) {
			byte[] checkValue = null;
			try {
				// 需要判断是否转ASCii
				Object tmpcheckValue = data.get("checkValue");
				if (tmpcheckValue instanceof Integer) {
					checkValue = String.format("%d", tmpcheckValue).getBytes();
				} else if (tmpcheckValue instanceof byte[]) {
					checkValue = (byte[]) tmpcheckValue;
				} else if (tmpcheckValue instanceof String) {
					checkValue = ((String) tmpcheckValue).getBytes();
				} else if (tmpcheckValue instanceof Character) {
					checkValue = new byte[1];
					checkValue[0] = (byte) (((Character) tmpcheckValue) & 0xff);
				} else if (tmpcheckValue instanceof Byte) {
					checkValue = new byte[1];
					checkValue[0] = ((Byte) tmpcheckValue).byteValue();
				} else {
					checkValue = null;
				}
				if (checkValue == null) {
					throw new SydApiException("checkValue 是必须字段", -1);
				}
				bs.put(checkValue);
			} catch (Exception e) {
				throw new SydApiException("checkValue 填充错误", -1);
			}
		}

		byte[] startTime = null;
		try {
			// 需要判断是否转ASCii
			Object tmpstartTime = data.get("startTime");
			if (tmpstartTime instanceof Integer) {
				// startTime, endTime and oldEndTime share this rule: an Integer becomes eight
				// zero-padded digits, e.g. 123 gives 00000123.
				startTime = String.format("%08d", tmpstartTime).getBytes();
			} else if (tmpstartTime instanceof byte[]) {
				startTime = (byte[]) tmpstartTime;
			} else if (tmpstartTime instanceof String) {
				startTime = ((String) tmpstartTime).getBytes();
			} else if (tmpstartTime instanceof Character) {
				startTime = new byte[1];
				startTime[0] = (byte) (((Character) tmpstartTime) & 0xff);
			} else if (tmpstartTime instanceof Byte) {
				startTime = new byte[1];
				startTime[0] = ((Byte) tmpstartTime).byteValue();
			} else {
				startTime = null;
			}
			if (startTime == null) {
				throw new SydApiException("startTime 是必须字段", -1);
			}
			bs.put(startTime);
		} catch (Exception e) {
			throw new SydApiException("startTime 填充错误", -1);
		}
		
		byte[] endTime = null;
		try {
			// 需要判断是否转ASCii
			Object tmpendTime = data.get("endTime");
			if (tmpendTime instanceof Integer) {
				endTime = String.format("%08d", tmpendTime).getBytes();
			} else if (tmpendTime instanceof byte[]) {
				endTime = (byte[]) tmpendTime;
			} else if (tmpendTime instanceof String) {
				endTime = ((String) tmpendTime).getBytes();
			} else if (tmpendTime instanceof Character) {
				endTime = new byte[1];
				endTime[0] = (byte) (((Character) tmpendTime) & 0xff);
			} else if (tmpendTime instanceof Byte) {
				endTime = new byte[1];
				endTime[0] = ((Byte) tmpendTime).byteValue();
			} else {
				endTime = null;
			}
			if (endTime == null) {
				throw new SydApiException("endTime 是必须字段", -1);
			}
			bs.put(endTime);
		} catch (Exception e) {
			throw new SydApiException("endTime 填充错误", -1);
		}
		
		byte[] oldEndTime = null;
		try {
			// 需要判断是否转ASCii
			Object tmpoldEndTime = data.get("oldEndTime");
			if (tmpoldEndTime instanceof Integer) {
				oldEndTime = String.format("%08d", tmpoldEndTime).getBytes();
			} else if (tmpoldEndTime instanceof byte[]) {
				oldEndTime = (byte[]) tmpoldEndTime;
			} else if (tmpoldEndTime instanceof String) {
				oldEndTime = ((String) tmpoldEndTime).getBytes();
			} else if (tmpoldEndTime instanceof Character) {
				oldEndTime = new byte[1];
				oldEndTime[0] = (byte) (((Character) tmpoldEndTime) & 0xff);
			} else if (tmpoldEndTime instanceof Byte) {
				oldEndTime = new byte[1];
				oldEndTime[0] = ((Byte) tmpoldEndTime).byteValue();
			} else {
				oldEndTime = null;
			}
			if (oldEndTime == null) {
				throw new SydApiException("oldEndTime 是必须字段", -1);
			}
			bs.put(oldEndTime);
		} catch (Exception e) {
			throw new SydApiException("oldEndTime 填充错误", -1);
		}
		
		byte[] businessKey = null;
		try {
			// 需要判断是否转ASCii
			Object tmpbusinessKey = data.get("businessKey");
			if (tmpbusinessKey instanceof Integer) {
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof byte[]) {
				businessKey = (byte[]) tmpbusinessKey;
			} else if (tmpbusinessKey instanceof String) {
				businessKey = ((String) tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte) (((Character) tmpbusinessKey) & 0xff);
			} else if (tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = ((Byte) tmpbusinessKey).byteValue();
			} else {
				businessKey = null;
			}
			// businessKey, like checkFlag, is optional and writes nothing when absent.
			if (businessKey != null) {
				bs.put(businessKey);
			}
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		
		// The two fixed separator bytes go in only when the script's tailSep() is true, and always
		// before the optional tail.
		if (script.tailSep()) {
			//固定
			bs.put(Util.hexString2Bytes("3139"));
		}

		byte[] tail = null;
		try {
			// 需要判断是否转ASCii
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				tail = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character) tmptail) & 0xff);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = ((Byte) tmptail).byteValue();
			} else {
				tail = null;
			}
			// The tail is optional and, when present, is the last thing written before the length
			// is filled in.
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// 报文前2个字节是有固定的后面内容的长度 补上头
		int len = bs.position() - 2;
		// len counts every byte after the prefix and is split big-endian, e.g. 300 gives 0x01 then
		// 0x2C; the buffer's capacity keeps len below 65536, so two bytes always hold it, and
		// these absolute puts leave the position unchanged.
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
		// The buffer comes back unflipped, with its position after the last written byte, so a
		// caller must flip it before reading.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// bb must arrive with its position at the end of the received bytes, since flip makes that
		// position the limit for every read below.
		bb.flip();
		ScriptForLG script = new ScriptForLG();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		int lengthLen = 2;
		SectionValue lengthSV = new SectionValue();
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// The length prefix is only stored; reads are bounded by the buffer limit, not by this
		// value, and any get past the limit throws BufferUnderflowException.
		bb.get(lengthB);
		root.add(lengthSV);
		int headerLen = 8;
		SectionValue headerSV = new SectionValue();
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		int commandLen = 2;
		SectionValue commandSV = new SectionValue();
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);

		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		int errorLen = 2;
		SectionValue errorSV = new SectionValue();
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// Parsing stops after the error code unless both bytes are 0x30 or both are zero; e.g.
		// 0x30 0x31 returns a packet holding only length, header, command and error.
		if ( (0x30 != errorB[0] || 0x30 != errorB[1]) && !(0 == errorB[0] &&  0 == errorB[1])){
			return new Packet(new Protocol(null, null, null, root,""));
		}
		int tailSepLen = 1;
		// The separator is read only when at least one byte remains, so a success reply that ends
		// at the error code still parses.
		if (bb.remaining()>=tailSepLen){
			SectionValue tailSepSV = new SectionValue();
			tailSepSV.setEn("tailSep");
			byte[] tailSepB = new byte[tailSepLen];
			tailSepSV.setValue(tailSepB);
			bb.get(tailSepB);
			dataSW.add(tailSepSV);
		}
		
		// The tail takes every byte left, so the check always passes and a tail section is always
		// added, empty when nothing remains.
		int tailLen = bb.remaining();
		if (bb.remaining()>=tailLen){
			SectionValue tailSV = new SectionValue();
			tailSV.setEn("tail");
			// The tail consumes the rest, leaving bb with no remaining bytes.
			byte[] tailB = new byte[tailLen];
			tailSV.setValue(tailB);
			bb.get(tailB);
			dataSW.add(tailSV);
		}
		// Both return paths wrap the same root, so the packet holds whatever sections were added
		// before returning.
		return new Packet(new Protocol(null, null, null, root,""));
	}

}
