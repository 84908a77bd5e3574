/*
 * Encodes and decodes the frames of one request/response exchange over `ByteBuffer`. `rend` builds
 * the request from a params map: a two-byte length prefix, a header, a fixed two-byte command,
 * then data fields and an optional tail. It fills in the length once all bytes are written.
 * `parse` reads a response into a `SectionWrap` tree of named sections: fixed-width length,
 * header, command and error code, then a block of fixed-width text fields when the error code
 * means success. A fresh `ScriptForHV` is built on every call and given the params map before any
 * field that consults it.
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

import gallador.welbera.main.script.ScriptForHV;

public class ProtoHV extends ProtoOpt {
	
	/**
	 * Returns a 10240-byte buffer whose position sits just past the last byte written; it is not
	 * flipped, so a reader must flip it first. Any exception raised while converting or writing
	 * the header, num or tail is rethrown as `SydApiException` with code -1.
	 */
	public ByteBuffer rend(final Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240); 
		ScriptForHV script = new ScriptForHV();
		script.set$packet(params);
		//1 length
		bs.put(new byte[2]);
		//2 header
		try {
			// Reserves the first two bytes as zeros; the real length is written into them at the
			// end, once the frame size is known.
			byte[] header = null;
			Object tmpheader = params.get("header");
			// An `Integer` becomes eight zero-padded ASCII digits, e.g. 42 gives "00000042". A
			// larger number keeps all its digits. A `String` uses the platform default charset.
			// `Character` and `Byte` give one byte, and a char keeps only its low 8 bits.
			if (tmpheader instanceof Integer) {
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String)tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte)(((Character)tmpheader).charValue() & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte)tmpheader;
			} else {
				header = null;
			}
			// Header is the one mandatory field here; any other type or a missing key leaves it
			// null.
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			// Buffer overflow from an oversized header is caught here too, so it surfaces as this
			// fill error rather than as `BufferOverflowException`.
			throw new SydApiException("header 填充错误", -1);
		}
		//3 command
		bs.put(Util.hexString2Bytes("4856"));
		//4 data
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		// If params holds no "data" map, `data.get` throws a `NullPointerException`, which this
		// catch reports as a num fill error.
		try {
			byte[] num = null;
			Object tmpnum = data.get("num");
			if (tmpnum instanceof Integer) {
				// `%04d` only sets a minimum width: 7 gives "0007", while 12345 stays "12345".
				num = String.format("%04d", tmpnum).getBytes();
			} else if (tmpnum instanceof byte[]) {
				num = (byte[]) tmpnum;
			} else if (tmpnum instanceof String) {
				num = ((String)tmpnum).getBytes();
			} else if (tmpnum instanceof Character) {
				num = new byte[1];
				num[0] = (byte)(((Character)tmpnum).charValue() & 0xFF);
			} else if (tmpnum instanceof Byte) {
				num = new byte[1];
				num[0] = (Byte)tmpnum;
			} else {
				num = null;
			}
			// num is optional; a missing key or unsupported type writes nothing.
			if (num != null) {
			    bs.put(num);
            }
		} catch (Exception e) {
			throw new SydApiException("num 填充错误", -1);
		}
		// The script decides whether the two separator bytes go between num and tail. This put
		// sits outside any try, so an overflow here is not wrapped.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		//6 tail
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				// Unlike header and num, an `Integer` tail is written with no padding, e.g. 5
				// gives "5".
				tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				tail = ((String)tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte)(((Character)tmptail).charValue() & 0xFF);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte)tmptail;
			} else {
				tail = null;
			}
			if (tail != null) {
			    bs.put(tail);
            }
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length counts every byte after the prefix, stored big-endian. For example, an 8-byte
		// header, 2-byte command and 4-byte num give 14, written as 0x00, 0x0E. A length of 300 is
		// written as 1, 44.
		int len = bs.position() - 2;
		bs.put(0, (byte)(0xFF & (len / 256)));
		bs.put(1, (byte)(0xFF & (len % 256)));
		// Position is left at the end of the frame, which the length bytes above did not move
		// because they use absolute puts.
		return bs;
	}
	

	
	/**
	 * Every read uses a fixed width, and the decoded length prefix is never checked against the
	 * data. Too few bytes make `bb.get` throw `BufferUnderflowException` partway through. Each
	 * `SectionValue` is given its array before the read fills it, so the section holds the bytes
	 * read.
	 */
	public Packet parse(final ByteBuffer bb, final Map<String, Object> params) {
		// The buffer must arrive in write mode, with its position at the end of the received
		// bytes. Flipping turns that into the readable range starting at 0.
		bb.flip();
		ScriptForHV script = new ScriptForHV(); 
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		
		//0 length
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
		
		//1 header
		SectionValue headerSV = new SectionValue();
		// Eight bytes, the width `rend` produces for an `Integer` header.
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		
		//2 command
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		
		//3 data
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
			//3.1 error
			SectionValue errorSV = new SectionValue();
			int errorLen = 2;
			errorSV.setEn("error");
			// Only the error section is tagged with format "X"; the other sections set none.
			errorSV.setFormat("X");
			byte[] errorB = new byte[errorLen];
			errorSV.setValue(errorB);
			bb.get(errorB);
			dataSW.add(errorSV);
			// Success is either the ASCII digits "00" or two zero bytes; any other pair skips the
			// device fields.
			if (('0' == errorB[0] && '0' == errorB[1]) || (0 == errorB[0] && 0 == errorB[1])) {
			//3.2 name
				SectionValue nameSV = new SectionValue();
				// On success the fixed fields need 40 + 16 + 16 + 10 = 82 bytes after the error
				// code, so a success frame is at least 96 bytes.
				int nameLen = 40;
				nameSV.setEn("name");
				byte[] nameB = new byte[nameLen];
				nameSV.setValue(nameB);
				bb.get(nameB);
				dataSW.add(nameSV);
			//3.3 model
				SectionValue modelSV = new SectionValue();
				int modelLen = 16;
				modelSV.setEn("model");
				byte[] modelB = new byte[modelLen];
				modelSV.setValue(modelB);
				bb.get(modelB);
				dataSW.add(modelSV);
			//3.4 equipNo
				SectionValue equipNoSV = new SectionValue();
				int equipNoLen = 16;
				equipNoSV.setEn("equipNo");
				byte[] equipNoB = new byte[equipNoLen];
				equipNoSV.setValue(equipNoB);
				bb.get(equipNoB);
				dataSW.add(equipNoSV);
			//3.5 softVersion
				SectionValue softVersionSV = new SectionValue();
				int softVersionLen = 10;
				softVersionSV.setEn("softVersion");
				byte[] softVersionB = new byte[softVersionLen];
				softVersionSV.setValue(softVersionB);
				bb.get(softVersionB);
				dataSW.add(softVersionSV);
			//3.6 tailSep
				SectionValue tailSepSV = new SectionValue();
				int tailSepLen = 1;
				// The separator byte is read only when one remains, so a frame that ends after the
				// version still parses.
				if (bb.remaining() >= tailSepLen) {
				    tailSepSV.setEn("tailSep");
				    byte[] tailSepB = new byte[tailSepLen];
				    tailSepSV.setValue(tailSepB);
				    bb.get(tailSepB);
				    dataSW.add(tailSepSV);
				}
			//3.7 tail
                SectionValue tailSV = new SectionValue();
                int tailLen = bb.remaining();
                // The tail takes every byte left, so this test always passes and a tail section is
                // always added, empty when none remain.
                if (bb.remaining() >= tailLen) {
                    tailSV.setEn("tail");
                    byte[] tailB = new byte[tailLen];
                    tailSV.setValue(tailB);
                    bb.get(tailB);
                    dataSW.add(tailSV);
                }
            // Both branches wrap the same root; after an error the data section holds only the
            // error code.
            return new Packet(new Protocol(null, null, null, root, ""));
			} else {
				return new Packet(new Protocol(null, null, null, root, ""));
			}
	}
}
