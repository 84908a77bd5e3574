/*
 * Builds and reads a length-prefixed binary message. rend writes the top-level "header" and the
 * fields of the nested "data" map into a buffer, then fills in a two-byte length at the front.
 * parse splits a received buffer into a tree of named sections. Both methods create a fresh
 * ScriptForFI and give it the same params map, and its predicates and lengths decide which
 * optional fields are written or read. In rend every field goes through the same conversion:
 * Integer becomes decimal text, byte[] is used as is, String is encoded with the platform default
 * charset, and Character or Byte becomes one byte; any other type counts as absent.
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

import gallador.welbera.main.script.ScriptForFI;

/**
 * <p>Protocol FI 协议</p>  
 */  
public class ProtoFI extends ProtoOpt{

	/**
	 * Returns the buffer in write mode, with its position just past the last byte written, and
	 * does not flip it. A caller must flip it before reading, or pass it to parse, which flips it
	 * itself.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Capacity is fixed at 10240 bytes. A put inside a field's try block that overflows it is
		// caught there and reported as that field's 填充错误 exception.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForFI script = new ScriptForFI();
		script.set$packet(params);
		// Reserves two bytes for the length. They are overwritten once the body size is known.
		bs.put(Util.hexString2Bytes("0000"));
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Pads an Integer header to eight digits, so 42 becomes "00000042". This matches
				// the eight header bytes that parse reads back.
				header = String.format("%08d", tmpheader).getBytes();
			} else if(tmpheader instanceof byte[]) {
				header = (byte[])tmpheader;
			} else if(tmpheader instanceof String) {
				header = ((String)tmpheader).getBytes();
			} else if(tmpheader instanceof Character) {
				header = new byte[1];
				// Only the low eight bits of the char are kept.
				header[0] = (byte)((Character)tmpheader & 0xff);
			} else if(tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte)tmpheader;
			} else {
				header = null;
			}
			if(header == null) {
				// For header, zmk, businessKey and separator, an absent value throws. zmkSolution,
				// lmkSolution, keyCheckType and tail are skipped silently when absent.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// Fixed command bytes are written between the header and the data fields.
		bs.put(Util.hexString2Bytes("4649"));
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		// Writes one option byte for option 0 or option 1. Any other value adds no byte, and the
		// fields that follow move up one position.
		switch((Integer)data.get("key$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
		}
		try {
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			if (tmpzmk instanceof Integer) {
				zmk = String.format("%d", tmpzmk).getBytes();
			} else if(tmpzmk instanceof byte[]) {
				zmk = (byte[])tmpzmk;
			} else if(tmpzmk instanceof String) {
				zmk = ((String)tmpzmk).getBytes();
			} else if(tmpzmk instanceof Character) {
				zmk = new byte[1];
				zmk[0] = (byte)((Character)tmpzmk & 0xff);
			} else if(tmpzmk instanceof Byte) {
				zmk = new byte[1];
				zmk[0] = (byte)tmpzmk;
			} else {
				zmk = null;
			}
			if(zmk == null) {
				throw new SydApiException("zmk 是必须字段", -1);
			}
			bs.put(zmk);
		} catch (Exception e) {
			throw new SydApiException("zmk 填充错误", -1);
		}
		try {
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			if (tmpbusinessKey instanceof Integer) {
				// A width of one never pads, so 7 becomes "7", the same as plain %d.
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			} else if(tmpbusinessKey instanceof byte[]) {
				businessKey = (byte[])tmpbusinessKey;
			} else if(tmpbusinessKey instanceof String) {
				businessKey = ((String)tmpbusinessKey).getBytes();
			} else if(tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte)((Character)tmpbusinessKey & 0xff);
			} else if(tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = (byte)tmpbusinessKey;
			} else {
				businessKey = null;
			}
			if(businessKey == null) {
				throw new SydApiException("businessKey 是必须字段", -1);
			}
			bs.put(businessKey);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		// Whether the separator is written depends only on the script, which holds params. If the
		// script returns true, the separator becomes a required field.
		if(script.separator()) {
			try {
				byte[] separator = null;
				Object tmpseparator = data.get("separator");
				if (tmpseparator instanceof Integer) {
					separator = String.format("%d", tmpseparator).getBytes();
				} else if(tmpseparator instanceof byte[]) {
					separator = (byte[])tmpseparator;
				} else if(tmpseparator instanceof String) {
					separator = ((String)tmpseparator).getBytes();
				} else if(tmpseparator instanceof Character) {
					separator = new byte[1];
					separator[0] = (byte)((Character)tmpseparator & 0xff);
				} else if(tmpseparator instanceof Byte) {
					separator = new byte[1];
					separator[0] = (byte)tmpseparator;
				} else {
					separator = null;
				}
				if(separator == null) {
					throw new SydApiException("separator 是必须字段", -1);
				}
				bs.put(separator);
			} catch (Exception e) {
				throw new SydApiException("separator 填充错误", -1);
			}
		}
		try {
			byte[] zmkSolution = null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if (tmpzmkSolution instanceof Integer) {
				zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();
			} else if(tmpzmkSolution instanceof byte[]) {
				zmkSolution = (byte[])tmpzmkSolution;
			} else if(tmpzmkSolution instanceof String) {
				zmkSolution = ((String)tmpzmkSolution).getBytes();
			} else if(tmpzmkSolution instanceof Character) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte)((Character)tmpzmkSolution & 0xff);
			} else if(tmpzmkSolution instanceof Byte) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte)tmpzmkSolution;
			} else {
				zmkSolution = null;
			}
			// Unlike the fields before it, this one is optional: a missing or unsupported value
			// writes nothing and no exception is raised.
			if(zmkSolution != null) {
				bs.put(zmkSolution);
			}
		} catch (Exception e) {
			throw new SydApiException("zmkSolution 填充错误", -1);
		}
		try {
			byte[] lmkSolution = null;
			Object tmplmkSolution = data.get("lmkSolution");
			if (tmplmkSolution instanceof Integer) {
				lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
			} else if(tmplmkSolution instanceof byte[]) {
				lmkSolution = (byte[])tmplmkSolution;
			} else if(tmplmkSolution instanceof String) {
				lmkSolution = ((String)tmplmkSolution).getBytes();
			} else if(tmplmkSolution instanceof Character) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)((Character)tmplmkSolution & 0xff);
			} else if(tmplmkSolution instanceof Byte) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)tmplmkSolution;
			} else {
				lmkSolution = null;
			}
			if(lmkSolution != null) {
				bs.put(lmkSolution);
			}
		} catch (Exception e) {
			throw new SydApiException("lmkSolution 填充错误", -1);
		}
		try {
			byte[] keyCheckType = null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if (tmpkeyCheckType instanceof Integer) {
				keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
			} else if(tmpkeyCheckType instanceof byte[]) {
				keyCheckType = (byte[])tmpkeyCheckType;
			} else if(tmpkeyCheckType instanceof String) {
				keyCheckType = ((String)tmpkeyCheckType).getBytes();
			} else if(tmpkeyCheckType instanceof Character) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte)((Character)tmpkeyCheckType & 0xff);
			} else if(tmpkeyCheckType instanceof Byte) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte)tmpkeyCheckType;
			} else {
				keyCheckType = null;
			}
			if(keyCheckType != null) {
				bs.put(keyCheckType);
			}
		} catch (Exception e) {
			throw new SydApiException("keyCheckType 填充错误", -1);
		}
		// Fixed bytes go before the tail only when the script asks for them. They are written
		// whether or not a tail value follows.
		if(script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if(tmptail instanceof byte[]) {
				tail = (byte[])tmptail;
			} else if(tmptail instanceof String) {
				tail = ((String)tmptail).getBytes();
			} else if(tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte)((Character)tmptail & 0xff);
			} else if(tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte)tmptail;
			} else {
				tail = null;
			}
			if(tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length counts every byte after the two-byte prefix. For example, 300 body bytes
		// leave the position at 302 and give len 300.
		int len = bs.position() - 2;
		// Stored big-endian with absolute puts, so the position stays at the end. For len 300,
		// byte 0 is 1 (300/256) and byte 1 is 44 (300%256).
		bs.put(0, (byte)(0xff & (len/256)));
		bs.put(1, (byte)(0xff & (len%256)));
		return bs;
	}

	/**
	 * Reads fields in a fixed order into a root SectionWrap: length, header and command, then a
	 * "data" wrap holding the rest. The script is given the root before any field is read, and
	 * later field choices and lengths are taken from it.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects the buffer as it stands after being filled, so flip turns the written bytes into
		// the readable range.
		bb.flip();
		ScriptForFI script = new ScriptForFI();
		SectionWrap root = new SectionWrap();
		// Gives the script the root it will read from when it decides later fields.
		script.set$final(root);
		script.set$packet(params);
		//0
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
		//1
		SectionValue headerSV = new SectionValue();
		// Fixed at eight bytes, matching the eight-digit padding rend uses for an Integer header.
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		//2
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		//3
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		//0
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		// Format "X" is set on the error section only; the other sections keep whatever format
		// SectionValue has by default.
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// Decoding goes on only when both error bytes equal 48 or both are zero. Any other pair
		// ends the parse here.
		if(48 == errorB[0] && 48 == errorB[1] || 
		errorB[0] == 0 && errorB[1] == 0) {
		} else {
			// A non-success error code yields a packet holding only length, header, command and
			// error. The remaining bytes are left unread.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		//0
		if(script.zekChoice()) {
			SectionValue zekZmkHeadSV = new SectionValue();
			int zekZmkHeadLen = 1;
			zekZmkHeadSV.setEn("zekZmkHead");
			byte[] zekZmkHeadB = new byte[zekZmkHeadLen];
			zekZmkHeadSV.setValue(zekZmkHeadB);
			bb.get(zekZmkHeadB);
			dataSW.add(zekZmkHeadSV);
		}
		//1
		if(script.zekChoice()) {
			SectionValue zekZmkSV = new SectionValue();
			int zekZmkLen = script.zmkLen();
			zekZmkSV.setEn("zekZmk");
			byte[] zekZmkB = new byte[zekZmkLen];
			zekZmkSV.setValue(zekZmkB);
			bb.get(zekZmkB);
			dataSW.add(zekZmkSV);
		}
		//2
		if(script.zekChoice()) {
			SectionValue zekLmkHeadSV = new SectionValue();
			int zekLmkHeadLen = 1;
			zekLmkHeadSV.setEn("zekLmkHead");
			byte[] zekLmkHeadB = new byte[zekLmkHeadLen];
			zekLmkHeadSV.setValue(zekLmkHeadB);
			bb.get(zekLmkHeadB);
			dataSW.add(zekLmkHeadSV);
		}
		//3
		if(script.zekChoice()) {
			SectionValue zekLmkSV = new SectionValue();
			int zekLmkLen = script.lmkLen();
			zekLmkSV.setEn("zekLmk");
			byte[] zekLmkB = new byte[zekLmkLen];
			zekLmkSV.setValue(zekLmkB);
			bb.get(zekLmkB);
			dataSW.add(zekLmkSV);
		}
		//4
		if(script.zakChoice()) {
			SectionValue zakZmkHeadSV = new SectionValue();
			int zakZmkHeadLen = 1;
			zakZmkHeadSV.setEn("zakZmkHead");
			byte[] zakZmkHeadB = new byte[zakZmkHeadLen];
			zakZmkHeadSV.setValue(zakZmkHeadB);
			bb.get(zakZmkHeadB);
			dataSW.add(zakZmkHeadSV);
		}
		//5
		if(script.zakChoice()) {
			SectionValue zakZmkSV = new SectionValue();
			int zakZmkLen = script.zmkLen();
			zakZmkSV.setEn("zakZmk");
			byte[] zakZmkB = new byte[zakZmkLen];
			zakZmkSV.setValue(zakZmkB);
			bb.get(zakZmkB);
			dataSW.add(zakZmkSV);
		}
		//6
		if(script.zakChoice()) {
			SectionValue zakLmkHeadSV = new SectionValue();
			int zakLmkHeadLen = 1;
			zakLmkHeadSV.setEn("zakLmkHead");
			byte[] zakLmkHeadB = new byte[zakLmkHeadLen];
			zakLmkHeadSV.setValue(zakLmkHeadB);
			bb.get(zakLmkHeadB);
			dataSW.add(zakLmkHeadSV);
		}
		//7
		if(script.zakChoice()) {
			SectionValue zakLmkSV = new SectionValue();
			int zakLmkLen = script.lmkLen();
			zakLmkSV.setEn("zakLmk");
			byte[] zakLmkB = new byte[zakLmkLen];
			zakLmkSV.setValue(zakLmkB);
			bb.get(zakLmkB);
			dataSW.add(zakLmkSV);
		}
		//8
		SectionValue keyCheckSV = new SectionValue();
		// The key check is always read, with its length taken from the script. If fewer bytes
		// remain than that length, ByteBuffer.get throws BufferUnderflowException.
		int keyCheckLen = script.keyCheckLen();
		keyCheckSV.setEn("keyCheck");
		byte[] keyCheckB = new byte[keyCheckLen];
		keyCheckSV.setValue(keyCheckB);
		bb.get(keyCheckB);
		dataSW.add(keyCheckSV);
		//9
		SectionValue tailSepSV = new SectionValue();
		int tailSepLen = 1;
		// The one-byte tailSep section is added only if at least one byte is left. When the buffer
		// ends at the key check, the packet has no tailSep section.
		if(!(bb.remaining() < tailSepLen)) {
			tailSepSV.setEn("tailSep");
			byte[] tailSepB = new byte[tailSepLen];
			tailSepSV.setValue(tailSepB);
			bb.get(tailSepB);
			dataSW.add(tailSepSV);
		}
		//10
		SectionValue tailSV = new SectionValue();
		// The tail takes every byte that remains, so the check always passes and a tail section is
		// always added, empty when nothing is left.
		int tailLen = bb.remaining();
		if (bb.remaining() < tailLen) {
		} else {
			tailSV.setEn("tail");
			byte[] tailB = new byte[tailLen];
			tailSV.setValue(tailB);
			bb.get(tailB);
			dataSW.add(tailSV);
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
