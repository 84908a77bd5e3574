/*
 * Builds and reads frames with the same outer layout as ProtoMU, but with a different request body
 * and reply body. rend writes a two-byte length placeholder, the header and a constant command
 * code, then keyType, solution, flag and print, then a separator when the script's tailSep is true
 * and an optional tail, and finally backfills the length. parse reads length, header, command and
 * error at fixed widths. On a success code it goes on to read a one-byte keyHead, a key and a
 * keyCheck whose widths come from the script, an optional one-byte tailSep, and whatever bytes
 * remain as tail. A ScriptForNE receives the params before its tailSep, Len or keyCheckLen
 * queries.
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

import gallador.welbera.main.script.ScriptForNE;

public class ProtoNE extends ProtoOpt {
	public ProtoNE() {
		super();
	}
	
	/**
	 * Returns the buffer positioned after the last written byte, unflipped. A failure inside a
	 * field's block surfaces as that field's fill-error exception with code -1.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public ByteBuffer rend(Map<String, Object> params) {
		// Capacity is 10240 bytes. Overflowing it inside a field block becomes that field's fill
		// error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		
		ScriptForNE script = new ScriptForNE();
		script.set$packet(params);
		
		// Placeholder for the big-endian body length written at the end.
		bs.put(new byte[2]);
		

		byte[] header = null;
		try {
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Integer headers become at least eight decimal digits, e.g. 42 is written as
				// "00000042".
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character)tmpheader) & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte)tmpheader;
			} else {
				header = null;
			}
			if (header == null){
				// Caught by the catch below, so only the fill-error message reaches the caller.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		}
		catch(Exception e){
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("4E45"));
		// If data is absent, data.get throws NullPointerException inside the keyType block, which
		// is reported as the keyType fill error.
		Map<String,Object> data = (Map<String,Object>)params.get("data");

		byte[] keyType = null;
		try {
			Object tmpkeyType = data.get("keyType");
			if (tmpkeyType instanceof Integer) {
				// Pads to a three-digit minimum: 5 becomes "005", while 1234 stays four bytes.
				keyType = String.format("%03d", tmpkeyType).getBytes();
			} else if (tmpkeyType instanceof byte[]) {
				keyType = (byte[]) tmpkeyType;
			} else if (tmpkeyType instanceof String) {
				keyType = ((String) tmpkeyType).getBytes();
			} else if (tmpkeyType instanceof Character) {
				keyType = new byte[1];
				keyType[0] = (byte) (((Character) tmpkeyType) & 0xFF);
			} else if (tmpkeyType instanceof Byte) {
				keyType = new byte[1];
				keyType[0] = (byte) tmpkeyType;
			} else {
				keyType = null;
			}
			if (keyType == null){
				throw new SydApiException("keyType 是必须字段", -1);
			}
			bs.put(keyType);
		}
		catch(Exception e){
			throw new SydApiException("keyType 填充错误", -1);
		}

		byte[] solution = null;
		try {
			Object tmpsolution = data.get("solution");
			if (tmpsolution instanceof Integer) {
				// A width of one is a minimum: 3 gives one byte, 10 gives two.
				solution = String.format("%01d", tmpsolution).getBytes();
			} else if (tmpsolution instanceof byte[]) {
				solution = (byte[]) tmpsolution;
			} else if (tmpsolution instanceof String) {
				solution = ((String) tmpsolution).getBytes();
			} else if (tmpsolution instanceof Character) {
				solution = new byte[1];
				solution[0] = (byte) (((Character) tmpsolution) & 0xFF);
			} else if (tmpsolution instanceof Byte) {
				solution = new byte[1];
				solution[0] = (byte) tmpsolution;
			} else {
				solution = null;
			}
			if (solution == null){
				throw new SydApiException("solution 是必须字段", -1);
			}
			bs.put(solution);
		}
		catch(Exception e){
			throw new SydApiException("solution 填充错误", -1);
		}

		byte[] flag = null;
		try {
			Object tmpflag = data.get("flag");
			if (tmpflag instanceof Integer) {
				flag = String.format("%01d", tmpflag).getBytes();
			} else if (tmpflag instanceof byte[]) {
				flag = (byte[]) tmpflag;
			} else if (tmpflag instanceof String) {
				flag = ((String) tmpflag).getBytes();
			} else if (tmpflag instanceof Character) {
				flag = new byte[1];
				flag[0] = (byte) (((Character) tmpflag) & 0xFF);
			} else if (tmpflag instanceof Byte) {
				flag = new byte[1];
				flag[0] = (byte) tmpflag;
			} else {
				flag = null;
			}
			if (flag == null){
				throw new SydApiException("flag 是必须字段", -1);
			}
			bs.put(flag);
		}
		catch(Exception e){
			throw new SydApiException("flag 填充错误", -1);
		}

		byte[] print = null;
		try {
			Object tmpprint = data.get("print");
			if (tmpprint instanceof Integer) {
				// Plain %d, so print's length follows its number of digits.
				print = String.format("%d", tmpprint).getBytes();
			} else if (tmpprint instanceof byte[]) {
				print = (byte[]) tmpprint;
			} else if (tmpprint instanceof String) {
				print = ((String) tmpprint).getBytes();
			} else if (tmpprint instanceof Character) {
				print = new byte[1];
				print[0] = (byte) (((Character) tmpprint) & 0xFF);
			} else if (tmpprint instanceof Byte) {
				print = new byte[1];
				print[0] = (byte) tmpprint;
			} else {
				print = null;
			}
			if (print == null){
				throw new SydApiException("print 是必须字段", -1);
			}
			bs.put(print);
		}
		catch(Exception e){
			throw new SydApiException("print 填充错误", -1);
		}

		// The separator bytes are written only when the script asks for them, and they always come
		// before tail.
		if (script.tailSep()){
			bs.put(Util.hexString2Bytes("3139"));
		}

		byte[] tail = null;
		try {
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				tail = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character) tmptail) & 0xFF);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte) tmptail;
			} else {
				tail = null;
			}
			// Unlike the other fields, tail is optional: a null or unhandled value simply writes
			// nothing.
			if (tail != null){
				bs.put(tail);
			}
		}
		catch(Exception e){
			throw new SydApiException("tail 填充错误", -1);
		}
		// The prefix holds the body length without its own two bytes. For example, position 15
		// gives 13, stored as 0x00 and 0x0D.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}

	/**
	 * Needs bb in write mode holding the received frame; flip readies it for reading from index
	 * zero. A frame shorter than any fixed-width read throws BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();
		Map<String, Object> para = params;
		
		ScriptForNE script = new ScriptForNE();
		
		SectionWrap root = new SectionWrap();
		// The root wrapper goes to the script before any section is added.
		script.set$final(root);
		
		script.set$packet(para);
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);


		SectionValue headerSV = new SectionValue();
		// Eight header bytes, the width rend gives an Integer header.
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


		// Only two 0x30 bytes or two zero bytes count as success; otherwise data ends with the
		// error section.
		if ((((byte) 0x30 == errorB[0] && (byte) 0x30 == errorB[1]) || (((byte) 0x00 == errorB[0] && (byte) 0x00 == errorB[1])))) {

			SectionValue keyHeadSV = new SectionValue();
			int keyHeadLen = 1;
			keyHeadSV.setEn("keyHead");
			byte[] keyHeadB = new byte[keyHeadLen];
			keyHeadSV.setValue(keyHeadB);
			bb.get(keyHeadB);
			dataSW.add(keyHeadSV);

			SectionValue keySV = new SectionValue();
			// The key and keyCheck widths come from the script, not from the frame.
			int keyLen = script.Len();
			keySV.setEn("key");
			byte[] keyB = new byte[keyLen];
			keySV.setValue(keyB);
			bb.get(keyB);
			dataSW.add(keySV);

			SectionValue keyCheckSV = new SectionValue();
			int keyCheckLen = script.keyCheckLen();
			keyCheckSV.setEn("keyCheck");
			byte[] keyCheckB = new byte[keyCheckLen];
			keyCheckSV.setValue(keyCheckB);
			bb.get(keyCheckB);
			dataSW.add(keyCheckSV);

			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// tailSep is read and added only if at least one byte is left. If none is, no tailSep
			// section exists, but a zero-length tail section is still added below.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}

			SectionValue tailSV = new SectionValue();
			int tailLen = bb.remaining();
			// tailLen is every byte left, so this check always passes and tail is an empty value
			// only when nothing remains.
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}

			return new Packet(new Protocol(null,null,null, root,""));
		}


		// Error replies carry only the error section under data.
		return new Packet(new Protocol(null,null,null, root,""));
	}
}
