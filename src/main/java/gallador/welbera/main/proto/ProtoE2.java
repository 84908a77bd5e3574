/*
 * Encodes a request from a parameter map into a length-prefixed byte buffer, and decodes a reply
 * buffer into a tree of named sections. rend writes a two-byte placeholder, then the header, a
 * fixed command code and the fields of the nested data map in a set order, and finally back-fills
 * the placeholder with the body length. ScriptForE2 decides which optional fields rend writes.
 * parse reads fixed-width length, header, command and error sections, and reads key material only
 * when the error code is zero. Both methods build a fresh script per call, so nothing is shared
 * between calls.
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

import gallador.welbera.main.script.ScriptForE2;

public class ProtoE2 extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The 10 KiB capacity bounds the message; a body that does not fit throws
		// BufferOverflowException, which inside the try blocks below becomes that field's
		// fill-error exception.
		ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
		ScriptForE2 script = new ScriptForE2();
		// The script must receive the params before its index, startTime, endTime and tailSep
		// predicates are asked which optional fields to write.
		script.set$packet(params);
		// Two zero bytes reserve the length prefix, which is overwritten once the body size is
		// known.
		bs.put(new byte[2]);
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			// Each value is converted by type. An Integer becomes zero-padded decimal ASCII, e.g.
			// 42 gives "00000042". A byte array is written as is, and a String uses the platform
			// default charset. A Character or Byte gives one byte. The width is only a minimum, so
			// 123456789 yields nine bytes and shifts every later field.
			if (tmpheader instanceof Integer) { 
				header = (String.format("%08d", tmpheader).getBytes());
			} else if (tmpheader instanceof byte[]) {
				header = ((byte[]) tmpheader);
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((char) tmpheader) & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte) tmpheader;
			} else {
				header = null;
			}
			
			// This exception is caught by the catch below, so a missing header reaches the caller
			// as the fill-error message instead.
			if(null == header) throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("4532"));
		// The cast is unchecked; a missing data map throws NullPointerException at the switch,
		// which sits outside any try block.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		// Unboxing throws if algorithmId$option is absent or not an Integer; any value other than
		// 0 or 1 writes no byte at all.
		switch ((int) data.get("algorithmId$option")) {
		case 0: {
			bs.put(Util.hexString2Bytes("30"));
			break;
		}
		case 1: {
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		}
		try {
			byte[] keyLength = null;
			Object tmpkeyLength = data.get("keyLength");
			if (tmpkeyLength instanceof Integer) { 
				// keyLength is required and four digits wide when given as an Integer, e.g. 64
				// gives "0064".
				keyLength = (String.format("%04d", tmpkeyLength).getBytes());
			} else if (tmpkeyLength instanceof byte[]) {
				keyLength = ((byte[]) tmpkeyLength);
			} else if (tmpkeyLength instanceof String) {
				keyLength = ((String) tmpkeyLength).getBytes();
			} else if (tmpkeyLength instanceof Character) {
				keyLength = new byte[1];
				keyLength[0] = (byte) (((char) tmpkeyLength) & 0xFF);
			} else if (tmpkeyLength instanceof Byte) {
				keyLength = new byte[1];
				keyLength[0] = (byte) tmpkeyLength;
			} else {
				keyLength = null;
			}
			
			if(null == keyLength) throw new SydApiException("keyLength 是必须字段", -1);
			bs.put(keyLength);
		} catch (Exception e) {
			throw new SydApiException("keyLength 填充错误", -1);
		}

		try {
			byte[] flag = null;
			Object tmpflag = data.get("flag");
			// flag is optional: a null or unsupported type adds nothing, unlike the required
			// fields, and 12 still gives two bytes because the width is a minimum.
			if (tmpflag instanceof Integer) { 
				flag = (String.format("%01d", tmpflag).getBytes());
			} else if (tmpflag instanceof byte[]) {
				flag = ((byte[]) tmpflag);
			} else if (tmpflag instanceof String) {
				flag = ((String) tmpflag).getBytes();
			} else if (tmpflag instanceof Character) {
				flag = new byte[1];
				flag[0] = (byte) (((char) tmpflag) & 0xFF);
			} else if (tmpflag instanceof Byte) {
				flag = new byte[1];
				flag[0] = (byte) tmpflag;
			} else {
				flag = null;
			}
			
			if(null != flag ) bs.put(flag);
		} catch (Exception e) {
			throw new SydApiException("flag 填充错误", -1);
		}
		if (script.index()) {
			try {
				byte[] index = null;
			Object tmpindex = data.get("index");
			if (tmpindex instanceof Integer) { 
				// index is padded to 27 digits, so an Integer 5 becomes 26 zeros followed by "5".
				index = (String.format("%027d", tmpindex).getBytes());
			} else if (tmpindex instanceof byte[]) {
				index = ((byte[]) tmpindex);
			} else if (tmpindex instanceof String) {
				index = ((String) tmpindex).getBytes();
			} else if (tmpindex instanceof Character) {
				index = new byte[1];
				index[0] = (byte) (((char) tmpindex) & 0xFF);
			} else if (tmpindex instanceof Byte) {
				index = new byte[1];
				index[0] = (byte) tmpindex;
			} else {
				index = null;
			}
			
			if(null == index) throw new SydApiException("index 是必须字段", -1);
			bs.put(index);
		} catch (Exception e) {
			throw new SydApiException("index 填充错误", -1);
		}
		}
		if (script.startTime()) {
			try {
				byte[] startTime = null;
				Object tmpstartTime = data.get("startTime");
				if (tmpstartTime instanceof Integer) { 
					startTime = (String.format("%08d", tmpstartTime).getBytes());
				} else if (tmpstartTime instanceof byte[]) {
					startTime = ((byte[]) tmpstartTime);
				} else if (tmpstartTime instanceof String) {
					startTime = ((String) tmpstartTime).getBytes();
				} else if (tmpstartTime instanceof Character) {
					startTime = new byte[1];
					startTime[0] = (byte) (((char) tmpstartTime) & 0xFF);
				} else if (tmpstartTime instanceof Byte) {
					startTime = new byte[1];
					startTime[0] = (byte) tmpstartTime;
				} else {
					startTime = null;
				}
				
				if(null == startTime) throw new SydApiException("startTime 是必须字段", -1);
				bs.put(startTime);
			} catch (Exception e) {
				throw new SydApiException("startTime 填充错误", -1);
			}
		}
		if (script.endTime()) {
			try {
				byte[] endTime = null;
				Object tmpendTime = data.get("endTime");
				if (tmpendTime instanceof Integer) { 
					endTime = (String.format("%08d", tmpendTime).getBytes());
				} else if (tmpendTime instanceof byte[]) {
					endTime = ((byte[]) tmpendTime);
				} else if (tmpendTime instanceof String) {
					endTime = ((String) tmpendTime).getBytes();
				} else if (tmpendTime instanceof Character) {
					endTime = new byte[1];
					endTime[0] = (byte) (((char) tmpendTime) & 0xFF);
				} else if (tmpendTime instanceof Byte) {
					endTime = new byte[1];
					endTime[0] = (byte) tmpendTime;
				} else {
					endTime = null;
				}
				
				if(null == endTime) throw new SydApiException("endTime 是必须字段", -1);
				bs.put(endTime);
			} catch (Exception e) {
				throw new SydApiException("endTime 填充错误", -1);
			}
		}
				
		// The separator is a fixed constant written only when the script asks for it, just before
		// the optional tail.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) { 
				// An Integer tail gets no padding, so its width follows the number of digits.
				tail = (String.format("%d", tmptail).getBytes());
			} else if (tmptail instanceof byte[]) {
				tail = ((byte[]) tmptail);
			} else if (tmptail instanceof String) {
				tail = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((char) tmptail) & 0xFF);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte) tmptail;
			} else {
				tail = null;
			}
			
			if(null != tail) bs.put(tail);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// The length counts everything after the two prefix bytes and is stored big-endian: a
		// 300-byte body stores 0x01 then 0x2C. The 10 KiB capacity keeps it below 65536.
		int len = (bs.position() - 2);
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		// Absolute puts leave the position after the last body byte, so the caller must flip
		// before reading or sending.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// The buffer is expected in write mode with its position after the received bytes; flip
		// makes those bytes readable from index zero.
		bb.flip();
		SectionValue tmpSV = null;
		byte[] tmpB = null;
		int sectionLen;
		ScriptForE2 script = new ScriptForE2();
		SectionWrap root = new SectionWrap();
		// The script holds root and the params, so sections attached to root are reachable through
		// it when the key lengths are asked for.
		script.set$final(root);
		script.set$packet(params);
		tmpSV = new SectionValue();
		// Each section is read with a relative get, which throws BufferUnderflowException when the
		// reply is shorter than the field.
		sectionLen = 2;
		tmpSV.setEn("length");
		tmpB = new byte[sectionLen];
		tmpSV.setValue(tmpB);
		bb.get(tmpB);
		root.add(tmpSV);

		tmpSV = new SectionValue();
		sectionLen = 8;
		tmpSV.setEn("header");
		tmpB = new byte[sectionLen];
		tmpSV.setValue(tmpB);
		bb.get(tmpB);
		root.add(tmpSV);

		tmpSV = new SectionValue();
		sectionLen = 2;
		tmpSV.setEn("command");
		tmpB = new byte[sectionLen];
		tmpSV.setValue(tmpB);
		bb.get(tmpB);
		root.add(tmpSV);

		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);

		tmpSV = new SectionValue();
		sectionLen = 2;
		tmpSV.setEn("error");
		tmpSV.setFormat("X");
		tmpB = new byte[sectionLen];
		tmpSV.setValue(tmpB);
		bb.get(tmpB);
		// tmpB still refers to the two error bytes after this, and the test below depends on no
		// other section being read in between.
		dataSW.add(tmpSV);

		// the key fields follow only on a "00" (or zero) error code
		if (('0' == tmpB[0] && '0' == tmpB[1]) || (tmpB[0] == 0 && tmpB[1] == 0)) {


			// Inside this branch the order is fixed: a four-byte length, the private key, a
			// four-byte length, the public key, then an optional separator and the tail.
			SectionValue privateKeyLengthSV = new SectionValue();
			sectionLen = 4;
			privateKeyLengthSV.setEn("privateKeyLength");
			byte[] privateKeyLengthB = new byte[sectionLen];
			privateKeyLengthSV.setValue(privateKeyLengthB);
			bb.get(privateKeyLengthB);
			dataSW.add(privateKeyLengthSV);

			SectionValue privateKeySV = new SectionValue();
			// The private-key length section is already attached under root when this runs; a
			// negative result fails at array creation, and one larger than what remains
			// underflows.
			sectionLen = script.getPriKeyLen();
			privateKeySV.setEn("privateKey");
			byte[] privateKeyB = new byte[sectionLen];
			privateKeySV.setValue(privateKeyB);
			bb.get(privateKeyB);
			dataSW.add(privateKeySV);

			SectionValue publicKeyLengthSV = new SectionValue();
			sectionLen = 4;
			publicKeyLengthSV.setEn("publicKeyLength");
			byte[] publicKeyLengthB = new byte[sectionLen];
			publicKeyLengthSV.setValue(publicKeyLengthB);
			bb.get(publicKeyLengthB);
			dataSW.add(publicKeyLengthSV);

			SectionValue publicKeySV = new SectionValue();
			sectionLen = script.getPubKeyLen();
			publicKeySV.setEn("publicKey");
			byte[] publicKeyB = new byte[sectionLen];
			publicKeySV.setValue(publicKeyB);
			bb.get(publicKeyB);
			dataSW.add(publicKeySV);

			SectionValue tailSepSV = new SectionValue();
			sectionLen = 1;
			// A separator byte is taken only if any input remains, so a reply ending right after
			// the public key gets no tailSep section.
			if (bb.remaining() >= sectionLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[sectionLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}

			SectionValue tailSV = new SectionValue();
			// The tail takes every byte that remains, so this check always passes and tail is an
			// empty array only when nothing is left.
			sectionLen = bb.remaining();
			if (bb.remaining() >= sectionLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[sectionLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			// A zero error code returns a packet whose data holds the key sections.
			return new Packet(new Protocol(null, null, null, root, ""));
		}

		// For a non-zero error code, data holds only the error section.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
