/*
 * Builds and reads one length-prefixed binary message. rend fills a fixed 10240-byte buffer in a
 * set order: a two-byte placeholder, the header from params, two fixed command bytes, a mode byte,
 * then fields from params' "data" map. It then patches the placeholder with the byte count. A
 * ScriptFor6D, given params, decides which optional fields appear and supplies the length fields.
 * parse reads fixed-width length, header, command and error fields into a SectionWrap tree, and
 * reads tailSep and tail only when the error bytes match.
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

import gallador.welbera.main.script.ScriptFor6D;

public class Proto6D extends ProtoOpt{
	/**
	 * Returns the buffer unflipped, with its position just past the last written byte, so a caller
	 * must flip it before reading or sending. Each field is converted by type: Integer to decimal
	 * text, byte[] as is, String through the platform default charset, Character to its low 8
	 * bits, and Byte as one byte. A failure inside a field's try block is rethrown as a
	 * SydApiException carrying that field's fill-error message. A failure outside those blocks,
	 * such as a full buffer, propagates unchanged.
	 */
	public ByteBuffer rend(Map<String,Object> params){
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor6D script = new ScriptFor6D();
		script.set$packet(params);
		// Reserves offsets 0 and 1 for the length, which is only known once every field has been
		// written.
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			// The header comes from params itself, not from the data map. An Integer is
			// zero-padded to eight digits, so 42 becomes the eight bytes "00000042", matching the
			// eight bytes parse reads. Other types are written at whatever length they have.
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				header = String.format("%08d", (Integer)tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[])tmpheader;
			}  else if (tmpheader instanceof String) {
				header = ((String)tmpheader).getBytes();
			}  else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) ((Character)tmpheader & 0xff);
			}  else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte)tmpheader;
			} else {
				header = null;
			}
			if (header == null) throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// Fixed two-byte command code, which parse reads back as the command field.
		bs.put(Util.hexString2Bytes("3644"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		// Unboxing a null option throws NullPointerException. A value other than 0, 1 or 2 matches
		// no case, so no mode byte is written.
		switch((Integer)data.get("certificateModel$option")){
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 2:
			bs.put(Util.hexString2Bytes("32"));
			break;
		}
		// Length fields come from the script, not the data map. An Integer is padded to four
		// digits, so 512 becomes "0512"; null or an unlisted type writes nothing.
		Object certificateLen = script.certificateLen();
		if (certificateLen instanceof Integer) {
			bs.put(String.format("%04d", certificateLen).getBytes());
		} else if (certificateLen instanceof byte[]) {
			bs.put((byte[])certificateLen);
		}  else if (certificateLen instanceof String) {
			bs.put(((String)certificateLen).getBytes());
		}  else if (certificateLen instanceof Character) {
			bs.put((byte) ((Character)certificateLen & 0xff));
		}  else if (certificateLen instanceof Byte) {
			bs.put((Byte)certificateLen);
		}
		// Each of the next four fields is written only when the script returns true for it, and is
		// then required. Integers use plain %d, so 7 gives one byte "7" and 1234 gives four bytes.
		if (script.certificateSn()) {
			try {
				byte[] certificateSn = null;
				Object tmpcertificateSn = data.get("certificateSn");
				if (tmpcertificateSn instanceof Integer) {
					certificateSn = String.format("%d", (Integer)tmpcertificateSn).getBytes();
				} else if (tmpcertificateSn instanceof byte[]) {
					certificateSn = (byte[])tmpcertificateSn;
				}  else if (tmpcertificateSn instanceof String) {
					certificateSn = ((String)tmpcertificateSn).getBytes();
				}  else if (tmpcertificateSn instanceof Character) {
					certificateSn = new byte[1];
					certificateSn[0] = (byte) ((Character)tmpcertificateSn & 0xff);
				}  else if (tmpcertificateSn instanceof Byte) {
					certificateSn = new byte[1];
					certificateSn[0] = (Byte)tmpcertificateSn;
				} else {
					certificateSn = null;
				}
				if (certificateSn == null) throw new SydApiException("certificateSn 是必须字段", -1);
				bs.put(certificateSn);
			} catch (Exception e) {
				throw new SydApiException("certificateSn 填充错误", -1);
			}
		}
		if (script.certificateDn()) {
			try {
				byte[] certificateDn = null;
				Object tmpcertificateDn = data.get("certificateDn");
				if (tmpcertificateDn instanceof Integer) {
					certificateDn = String.format("%d", (Integer)tmpcertificateDn).getBytes();
				} else if (tmpcertificateDn instanceof byte[]) {
					certificateDn = (byte[])tmpcertificateDn;
				}  else if (tmpcertificateDn instanceof String) {
					certificateDn = ((String)tmpcertificateDn).getBytes();
				}  else if (tmpcertificateDn instanceof Character) {
					certificateDn = new byte[1];
					certificateDn[0] = (byte) ((Character)tmpcertificateDn & 0xff);
				}  else if (tmpcertificateDn instanceof Byte) {
					certificateDn = new byte[1];
					certificateDn[0] = (Byte)tmpcertificateDn;
				} else {
					certificateDn = null;
				}
				if (certificateDn == null) throw new SydApiException("certificateDn 是必须字段", -1);
				bs.put(certificateDn);
			} catch (Exception e) {
				throw new SydApiException("certificateDn 填充错误", -1);
			}
		}
		if (script.organizationNum()) {
			try {
				byte[] organizationNum = null;
				Object tmporganizationNum = data.get("organizationNum");
				if (tmporganizationNum instanceof Integer) {
					organizationNum = String.format("%d", (Integer)tmporganizationNum).getBytes();
				} else if (tmporganizationNum instanceof byte[]) {
					organizationNum = (byte[])tmporganizationNum;
				}  else if (tmporganizationNum instanceof String) {
					organizationNum = ((String)tmporganizationNum).getBytes();
				}  else if (tmporganizationNum instanceof Character) {
					organizationNum = new byte[1];
					organizationNum[0] = (byte) ((Character)tmporganizationNum & 0xff);
				}  else if (tmporganizationNum instanceof Byte) {
					organizationNum = new byte[1];
					organizationNum[0] = (Byte)tmporganizationNum;
				} else {
					organizationNum = null;
				}
				if (organizationNum == null) throw new SydApiException("organizationNum 是必须字段", -1);
				bs.put(organizationNum);
			} catch (Exception e) {
				throw new SydApiException("organizationNum 填充错误", -1);
			}
		}
		if (script.dataFlag()) {
			try {
				byte[] dataFlag = null;
				Object tmpdataFlag = data.get("dataFlag");
				if (tmpdataFlag instanceof Integer) {
					// %01d only sets a minimum width of one, so 5 gives "5" and 12 still gives
					// "12".
					dataFlag = String.format("%01d", (Integer)tmpdataFlag).getBytes();
				} else if (tmpdataFlag instanceof byte[]) {
					dataFlag = (byte[])tmpdataFlag;
				}  else if (tmpdataFlag instanceof String) {
					dataFlag = ((String)tmpdataFlag).getBytes();
				}  else if (tmpdataFlag instanceof Character) {
					dataFlag = new byte[1];
					dataFlag[0] = (byte) ((Character)tmpdataFlag & 0xff);
				}  else if (tmpdataFlag instanceof Byte) {
					dataFlag = new byte[1];
					dataFlag[0] = (Byte)tmpdataFlag;
				} else {
					dataFlag = null;
				}
				if (dataFlag == null) throw new SydApiException("dataFlag 是必须字段", -1);
				bs.put(dataFlag);
			} catch (Exception e) {
				throw new SydApiException("dataFlag 填充错误", -1);
			}
		}
		// inDataLen and inData are written unconditionally, as are signLen and sign after them.
		Object dataLen = script.inDataLen();
		if (dataLen instanceof Integer) {
			bs.put(String.format("%04d", dataLen).getBytes());
		} else if (dataLen instanceof byte[]) {
			bs.put((byte[])dataLen);
		}  else if (dataLen instanceof String) {
			bs.put(((String)dataLen).getBytes());
		}  else if (dataLen instanceof Character) {
			bs.put((byte) ((Character)dataLen & 0xff));
		}  else if (dataLen instanceof Byte) {
			bs.put((Byte)dataLen);
		}
		try {
			byte[] inData = null;
			Object tmpinData = data.get("inData");
			if (tmpinData instanceof Integer) {
				inData = String.format("%d", (Integer)tmpinData).getBytes();
			} else if (tmpinData instanceof byte[]) {
				inData = (byte[])tmpinData;
			}  else if (tmpinData instanceof String) {
				inData = ((String)tmpinData).getBytes();
			}  else if (tmpinData instanceof Character) {
				inData = new byte[1];
				inData[0] = (byte) ((Character)tmpinData & 0xff);
			}  else if (tmpinData instanceof Byte) {
				inData = new byte[1];
				inData[0] = (Byte)tmpinData;
			} else {
				inData = null;
			}
			if (inData == null) throw new SydApiException("inData 是必须字段", -1);
			bs.put(inData);
		} catch (Exception e) {
			throw new SydApiException("inData 填充错误", -1);
		}
		Object signLen = script.signLen();
		if (signLen instanceof Integer) {
			bs.put(String.format("%04d", signLen).getBytes());
		} else if (signLen instanceof byte[]) {
			bs.put((byte[])signLen);
		}  else if (signLen instanceof String) {
			bs.put(((String)signLen).getBytes());
		}  else if (signLen instanceof Character) {
			bs.put((byte) ((Character)signLen & 0xff));
		}  else if (signLen instanceof Byte) {
			bs.put((Byte)signLen);
		}
		try {
			byte[] sign = null;
			Object tmpsign = data.get("sign");
			if (tmpsign instanceof Integer) {
				sign = String.format("%d", (Integer)tmpsign).getBytes();
			} else if (tmpsign instanceof byte[]) {
				sign = (byte[])tmpsign;
			}  else if (tmpsign instanceof String) {
				sign = ((String)tmpsign).getBytes();
			}  else if (tmpsign instanceof Character) {
				sign = new byte[1];
				sign[0] = (byte) ((Character)tmpsign & 0xff);
			}  else if (tmpsign instanceof Byte) {
				sign = new byte[1];
				sign[0] = (Byte)tmpsign;
			} else {
				sign = null;
			}
			if (sign == null) throw new SydApiException("sign 是必须字段", -1);
			bs.put(sign);
		} catch (Exception e) {
			throw new SydApiException("sign 填充错误", -1);
		}
		// The two separator bytes are added only when the script's tailSep() is true.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", (Integer)tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[])tmptail;
			}  else if (tmptail instanceof String) {
				tail = ((String)tmptail).getBytes();
			}  else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) ((Character)tmptail & 0xff);
			}  else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte)tmptail;
			} else {
				tail = null;
			}
			// Unlike the other data fields, a missing or unsupported tail is skipped rather than
			// rejected.
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// two-byte big-endian length prefix, not counting itself
		int len = bs.position() - 2;
		// For a 300-byte body, offset 0 gets 300 / 256 = 1 and offset 1 gets 300 % 256 = 44. The
		// absolute put leaves the position at the end. With a 10240-byte buffer the body is at
		// most 10238, so the high byte is at most 39.
		bs.put(0, (byte) ((0xff) & (len / 256)));
		bs.put(1, (byte) ((0xff) & (len % 256)));
		return bs;
	}
	/**
	 * Flips bb first, so the buffer must arrive in write mode with its position at the end of the
	 * received bytes. The script gets the root tree and params before any field is read. The
	 * stored length is not used to bound reading, and a buffer shorter than the fixed fields
	 * raises BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params){
		bb.flip();
		ScriptFor6D script = new ScriptFor6D();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		SectionValue SVlength = new SectionValue();
		int lengthLen = 2;
		SVlength.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		SVlength.setValue(lengthB);
		bb.get(lengthB);
		root.add(SVlength);
		SectionValue SVheader = new SectionValue();
		// Eight bytes, the width rend produces for an Integer header.
		int headerLen = 8;
		SVheader.setEn("header");
		byte[] headerB = new byte[headerLen];
		SVheader.setValue(headerB);
		bb.get(headerB);
		root.add(SVheader);
		SectionValue SVcommand = new SectionValue();
		int commandLen = 2;
		SVcommand.setEn("command");
		byte[] commandB = new byte[commandLen];
		SVcommand.setValue(commandB);
		bb.get(commandB);
		root.add(SVcommand);
		SectionWrap SWdata = new SectionWrap();
		SWdata.setEn("data");
		root.add(SWdata);
		SectionValue SVerror = new SectionValue();
		int errorLen = 2;
		SVerror.setEn("error");
		SVerror.setFormat("X");
		byte[] errorB = new byte[errorLen];
		SVerror.setValue(errorB);
		bb.get(errorB);
		SWdata.add(SVerror);
		// Success means both error bytes equal 48 or both are zero. For any other pair, data holds
		// only the error field and nothing after it is read.
		if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)){
			SectionValue SVtailSep = new SectionValue();
			int tailSepLen = 1;
			// One byte is consumed as tailSep only if at least one remains, so a reply ending
			// right after the error field still parses.
			if (bb.remaining() >= tailSepLen) {
				SVtailSep.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				SVtailSep.setValue(tailSepB);
				bb.get(tailSepB);
				SWdata.add(SVtailSep);
			}
			SectionValue SVtail = new SectionValue();
			int tailLen = bb.remaining();
			// The tail takes every byte left after tailSep, so this check always passes and data
			// always gets a tail, empty when nothing remains.
			if (bb.remaining() >= tailLen) {
				SVtail.setEn("tail");
				byte[] tailB = new byte[tailLen];
				SVtail.setValue(tailB);
				bb.get(tailB);
				SWdata.add(SVtail);
			}
			return new Packet(new Protocol(null, null, null, root,""));

		}else{
			// Both branches return the same kind of Packet around root; they differ only in how
			// much of data was filled.
			return new Packet(new Protocol(null, null, null, root,""));

		}
	}
}
