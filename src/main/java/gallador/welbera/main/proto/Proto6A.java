/*
 * Builds an outgoing request frame from a parameter map and parses the matching response frame
 * into a tree of named sections. rend writes a two-byte placeholder, the header, the command bytes
 * and then the fields of the nested "data" map. A ScriptFor6A instance decides which optional
 * fields appear and supplies computed length fields; at the end the real body length is written
 * over the placeholder. parse reads fixed and script-computed field widths into SectionValue nodes
 * under a root SectionWrap. It reads the key fields only when the two-byte error code signals
 * success.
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

import gallador.welbera.main.script.ScriptFor6A;

/**
 * Has no fields; each call to rend or parse makes its own ScriptFor6A, so calls do not share state
 * through this object.
 */
public class Proto6A extends ProtoOpt {
	@SuppressWarnings("unchecked")
	public ByteBuffer rend(Map<String, Object> params) {
		// The frame must fit in 10240 bytes. Overrunning it throws BufferOverflowException, which
		// is wrapped only inside the header, pFlag and other try blocks; elsewhere it propagates
		// as is.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor6A script = new ScriptFor6A();
		// The script reads the request params to compute lengths and presence flags, so this must
		// run before any script method is called below.
		script.set$packet(params);
		// Two zero bytes reserve the length prefix, which is overwritten once the body size is
		// known.
		bs.put(new byte[2]); // length
		try {
			byte[] header = null;
			Object _header = params.get("header");
			if (_header instanceof Integer) {
				// An Integer header is zero-padded to at least eight digits, for example 42
				// becomes "00000042"; wider values are not cut. getBytes here and below uses the
				// platform default charset.
				header = String.format("%08d", _header).getBytes();
			} else if (_header instanceof byte[]) {
				header = (byte[]) _header;
			} else if (_header instanceof String) {
				header = ((String) _header).getBytes();
			} else if (_header instanceof Character) {
				header = new byte[1];
				// Only the low eight bits of the char are kept, so characters above 0xFF lose
				// their high byte.
				header[0] = (byte) (((Character) _header).charValue() & 0xFF);
			} else if (_header instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte) _header;
			}
			if (header == null) {
				// This throw is caught by the catch just below, so a missing header is reported
				// with the fill-error message rather than this one.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		
		bs.put(Util.hexString2Bytes("3641")); //command
		
		// The "data" map is required; if it is absent, the get calls below throw
		// NullPointerException.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		// alg$option must be an Integer, since unboxing null throws. Option n in 0 to 3 writes the
		// single byte 0x30 + n, for example 2 writes 0x32; any other value writes nothing.
		switch ((Integer) data.get("alg$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30")); //alg
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31")); //alg
			break;
		case 2:
			bs.put(Util.hexString2Bytes("32")); //alg
			break;
		case 3:
			bs.put(Util.hexString2Bytes("33")); //alg
			break;
		}
		
		try {
			byte[] pFlag = null;
			Object _pFlag = data.get("pFlag");
			if (_pFlag instanceof Integer) {
				// pFlag is optional and is skipped when absent. The width of 1 never pads, so 7
				// gives "7" and 12 gives "12".
				pFlag = String.format("%01d", _pFlag).getBytes();
			} else if (_pFlag instanceof byte[]) {
				pFlag = (byte[]) _pFlag;
			} else if (_pFlag instanceof String) {
				pFlag = ((String) _pFlag).getBytes();
			} else if (_pFlag instanceof Character) {
				pFlag = new byte[1];
				pFlag[0] = (byte) (((Character) _pFlag).charValue() & 0xFF);
			} else if (_pFlag instanceof Byte) {
				pFlag = new byte[1];
				pFlag[0] = (Byte) _pFlag;
			}
			if (pFlag != null) {
				bs.put(pFlag);
			}
		} catch (Exception e) {
			throw new SydApiException("pFlag 填充错误", -1);
		}
		
		// Works like alg$option, but only options 0 and 1 write a byte; other values add nothing
		// to the frame.
		switch ((Integer) data.get("certificateModel$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30")); //certificateModel
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31")); //certificateModel
			break;
		}
		
		// An Integer length is written as four zero-padded digits, for example 256 gives "0256". A
		// null or other type writes nothing, which leaves this field out of the frame.
		Object certificateLen = script.certificateLen();
		if (certificateLen instanceof Integer) {
			bs.put(String.format("%04d", certificateLen).getBytes()); // certificateLen
		} else if (certificateLen instanceof byte[]) {
			bs.put((byte[]) certificateLen); // certificateLen
		} else if (certificateLen instanceof String) {
			bs.put(((String) certificateLen).getBytes()); // certificateLen
		} else if (certificateLen instanceof Character) {
			bs.put((byte) (((Character) certificateLen).charValue() & 0xFF)); // certificateLen
		} else if (certificateLen instanceof Byte) {
			bs.put(((Byte) certificateLen).byteValue()); // certificateLen
		}
		
		// The script decides whether this field is present. Unboxing throws if the script returns
		// null.
		if (script.certificateSn()) {
			try {
				byte[] certificateSn = null;
				Object _certificateSn = data.get("certificateSn");
				if (_certificateSn instanceof Integer) {
					// Plain "%d" adds no padding, so the field width follows the number of digits.
					certificateSn = String.format("%d", _certificateSn).getBytes();
				} else if (_certificateSn instanceof byte[]) {
					certificateSn = (byte[]) _certificateSn;
				} else if (_certificateSn instanceof String) {
					certificateSn = ((String) _certificateSn).getBytes();
				} else if (_certificateSn instanceof Character) {
					certificateSn = new byte[1];
					certificateSn[0] = (byte) (((Character) _certificateSn).charValue() & 0xFF);
				} else if (_certificateSn instanceof Byte) {
					certificateSn = new byte[1];
					certificateSn[0] = (Byte) _certificateSn;
				}
				if (certificateSn == null) {
					throw new SydApiException("certificateSn 是必须字段", -1);
				}
				bs.put(certificateSn);
			} catch (Exception e) {
				throw new SydApiException("certificateSn 填充错误", -1);
			}
		}
		if (script.certificateDn()) {
			try {
				byte[] certificateDn = null;
				Object _certificateDn = data.get("certificateDn");
				if (_certificateDn instanceof Integer) {
					certificateDn = String.format("%d", _certificateDn).getBytes();
				} else if (_certificateDn instanceof byte[]) {
					certificateDn = (byte[]) _certificateDn;
				} else if (_certificateDn instanceof String) {
					certificateDn = ((String) _certificateDn).getBytes();
				} else if (_certificateDn instanceof Character) {
					certificateDn = new byte[1];
					certificateDn[0] = (byte) (((Character) _certificateDn).charValue() & 0xFF);
				} else if (_certificateDn instanceof Byte) {
					certificateDn = new byte[1];
					certificateDn[0] = (Byte) _certificateDn;
				}
				if (certificateDn == null) {
					throw new SydApiException("certificateDn 是必须字段", -1);
				}
				bs.put(certificateDn);
			} catch (Exception e) {
				throw new SydApiException("certificateDn 填充错误", -1);
			}
		}
		
		// Presence is decided by orgDataLen(), while the written value comes from dataLen().
		if (script.orgDataLen()) {
			Object orgDataLen = script.dataLen();
			if (orgDataLen instanceof Integer) {
				// Four zero-padded digits, for example 37 gives "0037".
				bs.put(String.format("%04d", orgDataLen).getBytes()); // orgDataLen
			} else if (orgDataLen instanceof byte[]) {
				bs.put((byte[]) orgDataLen); // orgDataLen
			} else if (orgDataLen instanceof String) {
				bs.put(((String) orgDataLen).getBytes()); // orgDataLen
			} else if (orgDataLen instanceof Character) {
				bs.put((byte) (((Character) orgDataLen).charValue() & 0xFF)); // orgDataLen
			} else if (orgDataLen instanceof Byte) {
				bs.put(((Byte) orgDataLen).byteValue()); // orgDataLen
			}
			
		}
		if (script.orgData()) {
			try {
				byte[] orgData = null;
				Object _orgData = data.get("orgData");
				if (_orgData instanceof Integer) {
					orgData = String.format("%d", _orgData).getBytes();
				} else if (_orgData instanceof byte[]) {
					orgData = (byte[]) _orgData;
				} else if (_orgData instanceof String) {
					orgData = ((String) _orgData).getBytes();
				} else if (_orgData instanceof Character) {
					orgData = new byte[1];
					orgData[0] = (byte) (((Character) _orgData).charValue() & 0xFF);
				} else if (_orgData instanceof Byte) {
					orgData = new byte[1];
					orgData[0] = (Byte) _orgData;
				}
				if (orgData == null) {
					throw new SydApiException("orgData 是必须字段", -1);
				}
				bs.put(orgData);
			} catch (Exception e) {
				throw new SydApiException("orgData 填充错误", -1);
			}
		}
		// Unlike pFlag, keyType is required, but as with header a missing value surfaces as the
		// fill-error message.
		try {
			byte[] keyType = null;
			Object _keyType = data.get("keyType");
			if (_keyType instanceof Integer) {
				keyType = String.format("%01d", _keyType).getBytes();
			} else if (_keyType instanceof byte[]) {
				keyType = (byte[]) _keyType;
			} else if (_keyType instanceof String) {
				keyType = ((String) _keyType).getBytes();
			} else if (_keyType instanceof Character) {
				keyType = new byte[1];
				keyType[0] = (byte) (((Character) _keyType).charValue() & 0xFF);
			} else if (_keyType instanceof Byte) {
				keyType = new byte[1];
				keyType[0] = (Byte) _keyType;
			}
			if (keyType == null) {
				throw new SydApiException("keyType 是必须字段", -1);
			}
			bs.put(keyType);
		} catch (Exception e) {
			throw new SydApiException("keyType 填充错误", -1);
		}
		// The length and the value of orgCode are both gated by hasOrgCode, so they are written
		// together or not at all. The length comes first.
		if (script.hasOrgCode()) {
			Object orgCodeLen = script.orgCodeLen();
			if (orgCodeLen instanceof Integer) {
				// Two zero-padded digits, for example 5 gives "05".
				bs.put(String.format("%02d", orgCodeLen).getBytes()); // orgCodeLen
			} else if (orgCodeLen instanceof byte[]) {
				bs.put((byte[]) orgCodeLen); // orgCodeLen
			} else if (orgCodeLen instanceof String) {
				bs.put(((String) orgCodeLen).getBytes()); // orgCodeLen
			} else if (orgCodeLen instanceof Character) {
				bs.put((byte) (((Character) orgCodeLen).charValue() & 0xFF)); // orgCodeLen
			} else if (orgCodeLen instanceof Byte) {
				bs.put(((Byte) orgCodeLen).byteValue()); // orgCodeLen
			}
		}
		if (script.hasOrgCode()) {
			try {
				byte[] orgCode = null;
				Object _orgCode = data.get("orgCode");
				if (_orgCode instanceof Integer) {
					orgCode = String.format("%d", _orgCode).getBytes();
				} else if (_orgCode instanceof byte[]) {
					orgCode = (byte[]) _orgCode;
				} else if (_orgCode instanceof String) {
					orgCode = ((String) _orgCode).getBytes();
				} else if (_orgCode instanceof Character) {
					orgCode = new byte[1];
					orgCode[0] = (byte) (((Character) _orgCode).charValue() & 0xFF);
				} else if (_orgCode instanceof Byte) {
					orgCode = new byte[1];
					orgCode[0] = (Byte) _orgCode;
				}
				if (orgCode == null) {
					throw new SydApiException("orgCode 是必须字段", -1);
				}
				bs.put(orgCode);
			} catch (Exception e) {
				throw new SydApiException("orgCode 填充错误", -1);
			}
		}
		// Writes a fixed two-byte separator only when the script asks for it, ahead of the
		// free-form tail.
		if (script.tailSep()) {
			bs.put((byte) 0x31);// tailSep
			bs.put((byte) 0x39);// tailSep
		}
		// tail is optional; when it is absent, the frame ends after the separator or the last
		// field.
		try {
			byte[] tail = null;
			Object _tail = data.get("tail");
			if (_tail instanceof Integer) {
				tail = String.format("%d", _tail).getBytes();
			} else if (_tail instanceof byte[]) {
				tail = (byte[]) _tail;
			} else if (_tail instanceof String) {
				tail = ((String) _tail).getBytes();
			} else if (_tail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character) _tail).charValue() & 0xFF);
			} else if (_tail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte) _tail;
			}
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		
		// The length counts everything after the two-byte prefix. For example, position 302 gives
		// len 300, written as 0x01 then 0x2C (300 / 256 = 1, 300 % 256 = 44). Absolute puts leave
		// the position at the end, so the caller must flip before sending.
		int len = bs.position() - 2;
		bs.put(0, (byte) ((0xFF) & (len / 256)));
		bs.put(1, (byte) ((0xFF) & (len % 256)));
		return bs;
	}

	@SuppressWarnings("unchecked")
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects bb in write mode with its position at the end of the received bytes; flip then
		// exposes exactly those bytes for reading. Each get below throws BufferUnderflowException
		// if the response is shorter than the field.
		bb.flip();
		ScriptFor6A script = new ScriptFor6A();
		SectionWrap root = new SectionWrap();
		// The script receives the root tree so that getKeyLen and lmkLen can use sections already
		// added. Fields must therefore be added to the tree in wire order before those calls.
		script.set$final(root);
		script.set$packet(params);
		SectionValue lengthSV;
		int lengthLen;
		{
			lengthSV = new SectionValue();
			// The length prefix is kept as raw bytes and is not checked against the actual buffer
			// size.
			lengthLen = 2;
			lengthSV.setEn("length");
			byte[] value = new byte[lengthLen];
			lengthSV.setValue(value);
			bb.get(value);
		}
		root.add(lengthSV);
		SectionValue headerSV;
		int headerLen;
		{
			headerSV = new SectionValue();
			// The header is read as exactly eight bytes, matching the eight-digit form rend
			// produces for an Integer header.
			headerLen = 8;
			headerSV.setEn("header");
			byte[] value = new byte[headerLen];
			headerSV.setValue(value);
			bb.get(value);
		}
		root.add(headerSV);
		SectionValue commandSV;
		int commandLen;
		{
			commandSV = new SectionValue();
			commandLen = 2;
			commandSV.setEn("command");
			byte[] value = new byte[commandLen];
			commandSV.setValue(value);
			bb.get(value);
		}
		root.add(commandSV);
		SectionWrap dataSW;
		{
			dataSW = new SectionWrap();
			dataSW.setEn("data");
		}
		root.add(dataSW);
		SectionValue errorSV;
		byte[] errorB;
		int errorLen;
		{
			errorSV = new SectionValue();
			errorLen = 2;
			errorSV.setEn("error");
			errorSV.setFormat("X");
			byte[] value = new byte[errorLen];
			errorSV.setValue(value);
			// errorB aliases the stored value array, so the success test below reads the same
			// bytes the section holds.
			errorB = value;
			bb.get(errorB);
		}
		dataSW.add(errorSV);
		// The response counts as success when the error code is two 0x30 bytes or two zero bytes.
		// Otherwise the tree holds only length, header, command and error.
		if (0x30 == errorB[0] && 0x30 == errorB[1] || errorB[0] == 0x00 && errorB[1] == 0x00) {
			SectionValue keyLenSV;
			int keyLenLen;
			{
				keyLenSV = new SectionValue();
				keyLenLen = 4;
				keyLenSV.setEn("keyLen");
				byte[] value = new byte[keyLenLen];
				keyLenSV.setValue(value);
				bb.get(value);
			}
			dataSW.add(keyLenSV);
			SectionValue keySV;
			int keyLen;
			{
				keySV = new SectionValue();
				// The key width comes from the script and is computed after keyLen has been added
				// to the tree. A negative result would make the array allocation throw.
				keyLen = script.getKeyLen();
				keySV.setEn("key");
				byte[] value = new byte[keyLen];
				keySV.setValue(value);
				bb.get(value);
			}
			dataSW.add(keySV);
			SectionValue lmkHeadSV;
			int lmkHeadLen;
			{
				lmkHeadSV = new SectionValue();
				lmkHeadLen = 1;
				lmkHeadSV.setEn("lmkHead");
				byte[] value = new byte[lmkHeadLen];
				lmkHeadSV.setValue(value);
				bb.get(value);
			}
			dataSW.add(lmkHeadSV);
			SectionValue lmkSV;
			int lmkLen;
			{
				lmkSV = new SectionValue();
				// The lmk width is also script-computed, and it is read after the one-byte
				// lmkHead.
				lmkLen = script.lmkLen();
				lmkSV.setEn("lmk");
				byte[] value = new byte[lmkLen];
				lmkSV.setValue(value);
				bb.get(value);
			}
			dataSW.add(lmkSV);
			SectionValue keyCheckSV;
			int keyCheckLen;
			{
				keyCheckSV = new SectionValue();
				// The check value is a fixed 16 bytes.
				keyCheckLen = 16;
				keyCheckSV.setEn("keyCheck");
				byte[] value = new byte[keyCheckLen];
				keyCheckSV.setValue(value);
				bb.get(value);
			}
			dataSW.add(keyCheckSV);
			SectionValue tailSepSV;
			int tailSepLen;
			{
				tailSepSV = new SectionValue();
				tailSepLen = 1;
				// The separator is optional and is read only if at least one byte remains after
				// the check value.
				if (bb.remaining() >= tailSepLen) {
					tailSepSV.setEn("tailSep");
					byte[] value = new byte[tailSepLen];
					tailSepSV.setValue(value);
					bb.get(value);
					dataSW.add(tailSepSV);
				}
			}
			SectionValue tailSV;
			int tailLen;
			{
				tailSV = new SectionValue();
				// tailLen is set to the remaining count, so the check below always passes and tail
				// takes every leftover byte. If nothing is left, tail is an empty array.
				tailLen = bb.remaining();
				if (bb.remaining() >= tailLen) {
					tailSV.setEn("tail");
					byte[] value = new byte[tailLen];
					tailSV.setValue(value);
					bb.get(value);
					dataSW.add(tailSV);
				}
			}
			// Both branches build the Packet the same way; they differ only in how many sections
			// the data wrap holds.
			return new Packet(new Protocol(null, null, null, root, ""));
		} else {
			return new Packet(new Protocol(null, null, null, root, ""));
		}
	}

}
