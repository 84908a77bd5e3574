/*
 * Builds and reads one framed message that starts with a two-byte big-endian length prefix, then a
 * header and two fixed command bytes. rend writes the fields from the params map into a new buffer
 * in a fixed order and fills in the prefix last. parse reads the same layout back into a
 * SectionWrap tree with length, header, command and a data wrap. The data wrap holds a two-byte
 * error code, an optional one-byte separator and a tail. Each call creates its own ScriptForLB and
 * hands it params before any field is handled, so no state is shared between calls.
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

import gallador.welbera.main.script.ScriptForLB;

public class ProtoLB extends ProtoOpt{
	/**
	 * Each field goes through the same conversion, and the first unusable required field stops
	 * encoding with a SydApiException. An Integer becomes zero-padded decimal text of the field's
	 * width, a byte[] is copied as given, and a String goes through getBytes() in the platform
	 * default charset. A Character keeps only its low eight bits, and a Byte is written as is.
	 */
	public ByteBuffer rend(Map<String,Object> params) {
		// The capacity is fixed at 10240 bytes, so a larger message makes a put throw
		// BufferOverflowException. Inside a field's try block, that comes back as the field's
		// fill-error exception.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForLB script = new ScriptForLB();
		script.set$packet(params);
		// These two zero bytes reserve room for the length prefix, which is overwritten at the end
		// once the body size is known.
		byte[] lens = new byte[2];
		bs.put(lens);
		try {
			byte[] header = null;
			// The header is the only field taken from the top-level params; every later field
			// comes from the nested "data" map.
			Object tmpheader = params.get("header");
			// For example, the Integer 42 becomes "00000042". A number with more than eight digits
			// is written in full, so the header is not guaranteed to be the eight bytes that parse
			// reads.
			if(tmpheader instanceof Integer)
				header = String.format("%08d", tmpheader).getBytes();
			else if(tmpheader instanceof byte[])
				header = (byte[])tmpheader;
			else if(tmpheader instanceof String)
				header = ((String)tmpheader).getBytes();
			else if(tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte)(((Character)tmpheader).charValue() & 0xff);
			} else if(tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (((Byte)tmpheader).byteValue());
			} else
				header = null;
			// This throw sits inside the try, so the catch below replaces it. A missing header and
			// a failed put therefore both reach the caller as the same fill-error SydApiException.
			if(header==null)
				throw new SydApiException("header 是必须字段",-1);
			bs.put(header);
		} catch(Exception e) {
			throw new SydApiException("header 填充错误",-1);
		}
		// parse reads this position back as the two-byte command field.
		byte[] command = Util.hexString2Bytes("4C42");
		bs.put(command);
		// If "data" is absent, this is null and the first data.get throws. That failure is
		// reported as the indexFlag fill error.
		@SuppressWarnings("unchecked") Map<String,Object> data = (Map<String,Object>)params.get("data");
		try {
			byte[] indexFlag = null;
			Object tmpindexFlag = data.get("indexFlag");
			// With %01d an Integer gets no real padding: 7 becomes "7" and 12 becomes "12".
			if(tmpindexFlag instanceof Integer)
				indexFlag = String.format("%01d", tmpindexFlag).getBytes();
			else if(tmpindexFlag instanceof byte[])
				indexFlag = (byte[])tmpindexFlag;
			else if(tmpindexFlag instanceof String)
				indexFlag = ((String)tmpindexFlag).getBytes();
			else if(tmpindexFlag instanceof Character) {
				indexFlag = new byte[1];
				indexFlag[0] = (byte)(((Character)tmpindexFlag).charValue() & 0xff);
			} else if(tmpindexFlag instanceof Byte) {
				indexFlag = new byte[1];
				indexFlag[0] = (((Byte)tmpindexFlag).byteValue());
			} else
				indexFlag = null;
			if(indexFlag==null)
				throw new SydApiException("indexFlag 是必须字段",-1);
			bs.put(indexFlag);
		} catch(Exception e) {
			throw new SydApiException("indexFlag 填充错误",-1);
		}
		try {
			byte[] index = null;
			Object tmpindex = data.get("index");
			// An Integer index is padded to 27 digits, so 5 becomes 26 zeros followed by "5".
			// Because an int has at most ten digits, the result is always exactly 27 bytes.
			if(tmpindex instanceof Integer)
				index = String.format("%027d", tmpindex).getBytes();
			else if(tmpindex instanceof byte[])
				index = (byte[])tmpindex;
			else if(tmpindex instanceof String)
				index = ((String)tmpindex).getBytes();
			else if(tmpindex instanceof Character) {
				index = new byte[1];
				index[0] = (byte)(((Character)tmpindex).charValue() & 0xff);
			} else if(tmpindex instanceof Byte) {
				index = new byte[1];
				index[0] = (((Byte)tmpindex).byteValue());
			} else
				index = null;
			if(index==null)
				throw new SydApiException("index 是必须字段",-1);
			bs.put(index);
		} catch(Exception e) {
			throw new SydApiException("index 填充错误",-1);
		}
		try {
			byte[] key = null;
			Object tmpkey = data.get("key");
			// The key uses plain %d with no fixed width, so its byte length follows the value.
			if(tmpkey instanceof Integer)
				key = String.format("%d", tmpkey).getBytes();
			else if(tmpkey instanceof byte[])
				key = (byte[])tmpkey;
			else if(tmpkey instanceof String)
				key = ((String)tmpkey).getBytes();
			else if(tmpkey instanceof Character) {
				key = new byte[1];
				key[0] = (byte)(((Character)tmpkey).charValue() & 0xff);
			} else if(tmpkey instanceof Byte) {
				key = new byte[1];
				key[0] = (((Byte)tmpkey).byteValue());
			} else
				key = null;
			if(key==null)
				throw new SydApiException("key 是必须字段",-1);
			bs.put(key);
		} catch(Exception e) {
			throw new SydApiException("key 填充错误",-1);
		}
		try {
			byte[] checkFlag = null;
			Object tmpcheckFlag = data.get("checkFlag");
			if(tmpcheckFlag instanceof Integer)
				checkFlag = String.format("%01d", tmpcheckFlag).getBytes();
			else if(tmpcheckFlag instanceof byte[])
				checkFlag = (byte[])tmpcheckFlag;
			else if(tmpcheckFlag instanceof String)
				checkFlag = ((String)tmpcheckFlag).getBytes();
			else if(tmpcheckFlag instanceof Character) {
				checkFlag = new byte[1];
				checkFlag[0] = (byte)(((Character)tmpcheckFlag).charValue() & 0xff);
			} else if(tmpcheckFlag instanceof Byte) {
				checkFlag = new byte[1];
				checkFlag[0] = (((Byte)tmpcheckFlag).byteValue());
			} else
				checkFlag = null;
			// checkFlag is optional: when it is missing or of an unsupported type, nothing is
			// written and no exception is raised.
			if(checkFlag!=null)
				bs.put(checkFlag);
		} catch(Exception e) {
			throw new SydApiException("checkFlag 填充错误",-1);
		}
		// checkValue is written only when the script reports a check flag, and in that case it is
		// required.
		if(script.hasCheckFlag()) {
			try {
				byte[] checkValue = null;
				Object tmpcheckValue = data.get("checkValue");
				if(tmpcheckValue instanceof Integer)
					checkValue = String.format("%d", tmpcheckValue).getBytes();
				else if(tmpcheckValue instanceof byte[])
					checkValue = (byte[])tmpcheckValue;
				else if(tmpcheckValue instanceof String)
					checkValue = ((String)tmpcheckValue).getBytes();
				else if(tmpcheckValue instanceof Character) {
					checkValue = new byte[1];
					checkValue[0] = (byte)(((Character)tmpcheckValue).charValue() & 0xff);
				} else if(tmpcheckValue instanceof Byte) {
					checkValue = new byte[1];
					checkValue[0] = (((Byte)tmpcheckValue).byteValue());
				} else
					checkValue = null;
				if(checkValue==null)
					throw new SydApiException("checkValue 是必须字段",-1);
				bs.put(checkValue);
			} catch(Exception e) {
				throw new SydApiException("checkValue 填充错误",-1);
			}
		}
		try {
			byte[] startTime = null;
			Object tmpstartTime = data.get("startTime");
			// startTime and endTime Integers are padded to eight digits, for example 123 becomes
			// "00000123".
			if(tmpstartTime instanceof Integer)
				startTime = String.format("%08d", tmpstartTime).getBytes();
			else if(tmpstartTime instanceof byte[])
				startTime = (byte[])tmpstartTime;
			else if(tmpstartTime instanceof String)
				startTime = ((String)tmpstartTime).getBytes();
			else if(tmpstartTime instanceof Character) {
				startTime = new byte[1];
				startTime[0] = (byte)(((Character)tmpstartTime).charValue() & 0xff);
			} else if(tmpstartTime instanceof Byte) {
				startTime = new byte[1];
				startTime[0] = (((Byte)tmpstartTime).byteValue());
			} else
				startTime = null;
			if(startTime==null)
				throw new SydApiException("startTime 是必须字段",-1);
			bs.put(startTime);
		} catch(Exception e) {
			throw new SydApiException("startTime 填充错误",-1);
		}
		try {
			byte[] endTime = null;
			Object tmpendTime = data.get("endTime");
			if(tmpendTime instanceof Integer)
				endTime = String.format("%08d", tmpendTime).getBytes();
			else if(tmpendTime instanceof byte[])
				endTime = (byte[])tmpendTime;
			else if(tmpendTime instanceof String)
				endTime = ((String)tmpendTime).getBytes();
			else if(tmpendTime instanceof Character) {
				endTime = new byte[1];
				endTime[0] = (byte)(((Character)tmpendTime).charValue() & 0xff);
			} else if(tmpendTime instanceof Byte) {
				endTime = new byte[1];
				endTime[0] = (((Byte)tmpendTime).byteValue());
			} else
				endTime = null;
			if(endTime==null)
				throw new SydApiException("endTime 是必须字段",-1);
			bs.put(endTime);
		} catch(Exception e) {
			throw new SydApiException("endTime 填充错误",-1);
		}
		try {
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			if(tmpbusinessKey instanceof Integer)
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			else if(tmpbusinessKey instanceof byte[])
				businessKey = (byte[])tmpbusinessKey;
			else if(tmpbusinessKey instanceof String)
				businessKey = ((String)tmpbusinessKey).getBytes();
			else if(tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte)(((Character)tmpbusinessKey).charValue() & 0xff);
			} else if(tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = (((Byte)tmpbusinessKey).byteValue());
			} else
				businessKey = null;
			// businessKey is optional, like checkFlag.
			if(businessKey!=null)
				bs.put(businessKey);
		} catch(Exception e) {
			throw new SydApiException("businessKey 填充错误",-1);
		}
		// The separator bytes go in only when the script says so; they always come before the
		// tail.
		if(script.tailSep()) {
			byte[] tal = Util.hexString2Bytes("3139");
			bs.put(tal);
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if(tmptail instanceof Integer)
				tail = String.format("%d", tmptail).getBytes();
			else if(tmptail instanceof byte[])
				tail = (byte[])tmptail;
			else if(tmptail instanceof String)
				tail = ((String)tmptail).getBytes();
			else if(tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte)(((Character)tmptail).charValue() & 0xff);
			} else if(tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (((Byte)tmptail).byteValue());
			} else
				tail = null;
			// The tail is optional and is always the last part of the body.
			if(tail!=null)
				bs.put(tail);
		} catch(Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// The length counts only the bytes after the prefix and is stored high byte first, so a
		// 300-byte body gives 0x01 then 0x2C. The absolute puts leave the position at the end of
		// the body, so the buffer is returned unflipped.
		int len = bs.position() - 2;
		bs.put(0,(byte)(0xff & (len/256)));
		bs.put(1,(byte)(0xff & len%256));
		return bs;
	}
	/**
	 * The buffer is flipped first, so bb must still be in write mode with the received bytes in
	 * it. Fixed fields are read in order, and a short buffer throws BufferUnderflowException. The
	 * length field is stored but never compared with the bytes actually present.
	 */
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		bb.flip();
		ScriptForLB script = new ScriptForLB();
		SectionWrap root = new SectionWrap();
		// The root tree and params are handed to the script before any field is read.
		script.set$final(root);
		script.set$packet(params);
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		// The data wrap is attached to root before its children are read, so the fields added
		// later appear under it in the returned tree.
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// only "00" or two zero bytes mean success; otherwise the body is not parsed
		if((48 != errorB[0] || 48 != errorB[1]) && (errorB[0] != 0 || errorB[1] != 0)) {
			// On an error code, the returned Packet holds only length, header, command and error.
			return new Packet(new Protocol(null,null,null,root,""));
		}
		SectionValue tailSepSV = new SectionValue();
		int tailSepLen = 1;
		// The separator is taken only if at least one byte remains, so a body that ends right
		// after the error code still parses.
		if(bb.remaining()>=tailSepLen) {
			tailSepSV.setEn("tailSep");
			byte[] tailSepB = new byte[tailSepLen];
			tailSepSV.setValue(tailSepB);
			bb.get(tailSepB);
			dataSW.add(tailSepSV);
		}
		SectionValue tailSV = new SectionValue();
		int tailLen = bb.remaining();
		// The tail takes every byte left after tailSep, so this test always passes and tail may
		// be an empty array.
		if(bb.remaining()>=tailLen) {
			tailSV.setEn("tail");
			byte[] tailB = new byte[tailLen];
			tailSV.setValue(tailB);
			bb.get(tailB);
			dataSW.add(tailSV);
		}
		return new Packet(new Protocol(null,null,null,root,""));
	}
}
