/*
 * Builds and parses a length-prefixed key message whose fields come from a params map. rend writes
 * a zero length placeholder, the header, a fixed two-byte command code and then the "data" map
 * fields in a fixed order, and finally backfills the length. ScriptForFC, given the same params,
 * decides whether the separator field and the tail marker bytes are written. parse reads the same
 * layout back into a SectionWrap tree, adding fields after the error code only on success and
 * taking two field lengths from the script.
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

import gallador.welbera.main.script.ScriptForFC;

public class ProtoFC extends ProtoOpt {

	/**
	 * Serializes params into a fresh buffer and returns it unflipped, with its position just past
	 * the last written byte, so a reader must call flip() first.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The 10240-byte capacity is the real size limit: the two-byte prefix could describe up to
		// 65535 bytes. An overflow inside a field's try block surfaces as that field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForFC script = new ScriptForFC();
		// The script must see the params before separator() and tailSep() are asked below.
		script.set$packet(params);
		// 预留两字节报文长度
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// An Integer header is zero-padded to eight digits, for example 42 becomes
				// "00000042", matching the 8 bytes parse reads; wider numbers give more digits.
				// Strings use the platform default charset.
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = ((byte[]) tmpheader);
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				// Only the low 8 bits of a Character are kept, so 'A' (0x41) stays 0x41, while a
				// char above 0xFF loses its high byte.
				header[0] = (byte)( (char)tmpheader & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte)tmpheader;
			} else {
				header = null;
			}
			if (null==header){
				// This exception is thrown inside the try, so the catch below replaces it with the
				// fill-error message that callers actually receive.
				throw new SydApiException("header 是必须字段",-1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误",-1);
		}

		bs.put(Util.hexString2Bytes(new String("4643")));

		// The cast is unchecked. A missing "data" entry leaves data null, and the
		// NullPointerException at the first get becomes the zmk fill error. A non-Map value throws
		// ClassCastException here, outside any try.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		try {
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			if (tmpzmk instanceof Integer) {
				// Unlike the header, the Integer form is unpadded: 7 becomes the single byte "7".
				zmk = String.format("%d", tmpzmk).getBytes();
			} else if (tmpzmk instanceof byte[]) {
				zmk = ((byte[]) tmpzmk);
			} else if (tmpzmk instanceof String) {
				zmk = ((String) tmpzmk).getBytes();
			} else if (tmpzmk instanceof Character) {
				zmk = new byte[1];
				zmk[0] = (byte)( (char)tmpzmk & 0xFF);
			} else if (tmpzmk instanceof Byte) {
				zmk = new byte[1];
				zmk[0] = (byte)tmpzmk;
			} else {
				zmk = null;
			}
			if (null==zmk){
				throw new SydApiException("zmk 是必须字段",-1);
			}
			bs.put(zmk);
		} catch (Exception e) {
			throw new SydApiException("zmk 填充错误",-1);
		}

		try {
			byte[] tmk = null;
			Object tmptmk = data.get("tmk");
			if (tmptmk instanceof Integer) {
				tmk = String.format("%d", tmptmk).getBytes();
			} else if (tmptmk instanceof byte[]) {
				tmk = ((byte[]) tmptmk);
			} else if (tmptmk instanceof String) {
				tmk = ((String) tmptmk).getBytes();
			} else if (tmptmk instanceof Character) {
				tmk = new byte[1];
				tmk[0] = (byte)( (char)tmptmk & 0xFF);
			} else if (tmptmk instanceof Byte) {
				tmk = new byte[1];
				tmk[0] = (byte)tmptmk;
			} else {
				tmk = null;
			}
			if (null==tmk){
				throw new SydApiException("tmk 是必须字段",-1);
			}
			bs.put(tmk);
		} catch (Exception e) {
			throw new SydApiException("tmk 填充错误",-1);
		}

		try {
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			if (tmpbusinessKey instanceof Integer) {
				// A width of 1 never truncates, so 12 still gives "12", the same as plain %d.
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof byte[]) {
				businessKey = ((byte[]) tmpbusinessKey);
			} else if (tmpbusinessKey instanceof String) {
				businessKey = ((String) tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte)( (char)tmpbusinessKey & 0xFF);
			} else if (tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = (byte)tmpbusinessKey;
			} else {
				businessKey = null;
			}
			if (null==businessKey){
				throw new SydApiException("businessKey 是必须字段",-1);
			}
			bs.put(businessKey);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误",-1);
		}

		// The separator is written, and required, only when the script asks for it. Otherwise the
		// key fields are adjacent.
		if (script.separator()) {

			try {
				byte[] separator = null;
				Object tmpseparator = data.get("separator");
				if (tmpseparator instanceof Integer) {
					separator = String.format("%d", tmpseparator).getBytes();
				} else if (tmpseparator instanceof byte[]) {
					separator = ((byte[]) tmpseparator);
				} else if (tmpseparator instanceof String) {
					separator = ((String) tmpseparator).getBytes();
				} else if (tmpseparator instanceof Character) {
					separator = new byte[1];
					separator[0] = (byte)( (char)tmpseparator & 0xFF);
				} else if (tmpseparator instanceof Byte) {
					separator = new byte[1];
					separator[0] = (byte)tmpseparator;
				} else {
					separator = null;
				}
				if (null==separator){
					throw new SydApiException("separator 是必须字段",-1);
				}
				bs.put(separator);
			} catch (Exception e) {
				throw new SydApiException("separator 填充错误",-1);
			}

		}

		// The next three fields are optional. An absent or unsupported value writes nothing, with
		// no placeholder, so every later field shifts left.
		try {
			byte[] zmkSolution = null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if (tmpzmkSolution instanceof Integer) {
				zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();
			} else if (tmpzmkSolution instanceof byte[]) {
				zmkSolution = ((byte[]) tmpzmkSolution);
			} else if (tmpzmkSolution instanceof String) {
				zmkSolution = ((String) tmpzmkSolution).getBytes();
			} else if (tmpzmkSolution instanceof Character) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte)( (char)tmpzmkSolution & 0xFF);
			} else if (tmpzmkSolution instanceof Byte) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte)tmpzmkSolution;
			} else {
				zmkSolution = null;
			}
			if (null != zmkSolution) bs.put(zmkSolution);
		} catch (Exception e) {
			throw new SydApiException("zmkSolution 填充错误",-1);
		}

		try {
			byte[] lmkSolution = null;
			Object tmplmkSolution = data.get("lmkSolution");
			if (tmplmkSolution instanceof Integer) {
				lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
			} else if (tmplmkSolution instanceof byte[]) {
				lmkSolution = ((byte[]) tmplmkSolution);
			} else if (tmplmkSolution instanceof String) {
				lmkSolution = ((String) tmplmkSolution).getBytes();
			} else if (tmplmkSolution instanceof Character) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)( (char)tmplmkSolution & 0xFF);
			} else if (tmplmkSolution instanceof Byte) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)tmplmkSolution;
			} else {
				lmkSolution = null;
			}
			if (null != lmkSolution) bs.put(lmkSolution);
		} catch (Exception e) {
			throw new SydApiException("lmkSolution 填充错误",-1);
		}

		try {
			byte[] keyCheckType = null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if (tmpkeyCheckType instanceof Integer) {
				keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
			} else if (tmpkeyCheckType instanceof byte[]) {
				keyCheckType = ((byte[]) tmpkeyCheckType);
			} else if (tmpkeyCheckType instanceof String) {
				keyCheckType = ((String) tmpkeyCheckType).getBytes();
			} else if (tmpkeyCheckType instanceof Character) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte)( (char)tmpkeyCheckType & 0xFF);
			} else if (tmpkeyCheckType instanceof Byte) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte)tmpkeyCheckType;
			} else {
				keyCheckType = null;
			}
			if (null != keyCheckType) bs.put(keyCheckType);
		} catch (Exception e) {
			throw new SydApiException("keyCheckType 填充错误",-1);
		}

		if (script.tailSep()) {
			// This two-byte tail marker is added only when the script's tailSep() is true. It is
			// written outside any try, so an overflow here propagates as a raw buffer exception.
			bs.put(Util.hexString2Bytes(new String("3139")));

		}

		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = ((byte[]) tmptail);
			} else if (tmptail instanceof String) {
				tail = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte)( (char)tmptail & 0xFF);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte)tmptail;
			} else {
				tail = null;
			}
			if (null != tail) bs.put(tail);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}

		// 回填两字节报文长度（高位在前，不含长度字段本身）
		int len = bs.position() - 2;
		// The length is big-endian and excludes the prefix. For example, 300 bytes give 0x01 then
		// 0x2C (44). The absolute puts leave the position unchanged for the caller.
		bs.put(0, (byte) (0XFF & len / 256));
		bs.put(1, (byte) (0XFF & len % 256));
		return bs;
	}

	/**
	 * Expects bb in write mode, with its position at the end of the received bytes. Each
	 * fixed-size get throws BufferUnderflowException if the message is too short.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip() sets the limit to the received length and rewinds to 0. A buffer that is already
		// flipped would end up with a zero limit.
		bb.flip();

		ScriptForFC script = new ScriptForFC();
		SectionWrap root = new SectionWrap();
		// The script is given the root before any length lookups, so tmkLen() and keyCheckLen()
		// can depend on it and on the params.
		script.set$final(root);
		script.set$packet(params);

		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// The length bytes are stored as received but never used to bound the reads below; the
		// buffer limit decides where parsing stops.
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

		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);

		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		// Only the error field gets a display format.
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// 错误码为 "00" 或两个零字节时才解析后续字段
		if ((48 == errorB[0]) && (48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {
			SectionValue tmkHeadSV = new SectionValue();
			int tmkHeadLen = 1;
			tmkHeadSV.setEn("tmkHead");
			byte[] tmkHeadB = new byte[tmkHeadLen];
			tmkHeadSV.setValue(tmkHeadB);
			bb.get(tmkHeadB);
			dataSW.add(tmkHeadSV);

			SectionValue tmkKeySV = new SectionValue();
			// The key length is not fixed in the layout and comes from the script.
			int tmkKeyLen = script.tmkLen();
			tmkKeySV.setEn("tmkKey");
			byte[] tmkKeyB = new byte[tmkKeyLen];
			tmkKeySV.setValue(tmkKeyB);
			bb.get(tmkKeyB);
			dataSW.add(tmkKeySV);

			SectionValue keyCheckSV = new SectionValue();
			int keyCheckLen = script.keyCheckLen();
			keyCheckSV.setEn("keyCheck");
			byte[] keyCheckB = new byte[keyCheckLen];
			keyCheckSV.setValue(keyCheckB);
			bb.get(keyCheckB);
			dataSW.add(keyCheckSV);

			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// A message that ends right after the check value gets no tailSep section at all,
			// rather than an empty one.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}

			SectionValue tailSV = new SectionValue();
			int tailLen = bb.remaining();
			// The tail takes every byte that remains, so this check always passes and the tail is
			// empty only when nothing is left.
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
		}
		// Only the section tree is passed on; the other Protocol arguments are null or empty.
		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
