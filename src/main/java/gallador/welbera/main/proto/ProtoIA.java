/*
 * Encodes and decodes the frames of a key request and its response. `rend` writes a zeroed
 * two-byte length prefix, then the header, a fixed two-byte command, and the data fields zmk and
 * businessKey. An optional separator follows, then the optional zmkSolution, lmkSolution and
 * keyCheckType fields, the separator bytes and a tail, and the prefix is filled with the real
 * length. `parse` reads a response into a `SectionWrap` tree. After a success error code, three of
 * its section widths come from a `ScriptForIA` that was given both the section tree and the params
 * map. Each call builds its own script.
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

import gallador.welbera.main.script.ScriptForIA;

public class ProtoIA extends ProtoOpt {
	
	/**
	 * Builds the request in a 10240-byte buffer and returns it with the position after the last
	 * byte, unflipped. Each field is converted from `Integer`, `byte[]`, `String`, `Character` or
	 * `Byte`. Header, zmk and businessKey are required, and so is separator when the script asks
	 * for one. Conversion or write failures inside the field blocks are rethrown as
	 * `SydApiException` with code -1.
	 */
	public ByteBuffer rend(final Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240); 
		ScriptForIA script = new ScriptForIA();
		script.set$packet(params);
		//1 length
		bs.put(new byte[2]);
		//2 header
		try {
			// Two zero bytes hold the place of the length, which is overwritten once the whole
			// frame is written.
			byte[] header = null;
			Object tmpheader = params.get("header");
			// An `Integer` header becomes eight zero-padded digits, e.g. 42 gives "00000042". A
			// `String` uses the platform default charset, and a `Character` keeps only its low 8
			// bits.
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
			// A missing key or an unsupported type leaves the header null, which is refused.
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			// Also catches `BufferOverflowException`, so an oversized header is reported as this
			// fill error.
			throw new SydApiException("header 填充错误", -1);
		}
		//3 command
		bs.put(Util.hexString2Bytes("4941"));
		//4 data
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		//4.1 zmk
		try {
			// A missing "data" map makes `data.get` throw a `NullPointerException`, which this
			// block reports as a zmk fill error.
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			if (tmpzmk instanceof Integer) {
				// An `Integer` zmk is written in plain decimal with no padding, e.g. 255 gives
				// "255".
				zmk = String.format("%d", tmpzmk).getBytes();
			} else if (tmpzmk instanceof byte[]) {
				zmk = (byte[]) tmpzmk;
			} else if (tmpzmk instanceof String) {
				zmk = ((String)tmpzmk).getBytes();
			} else if (tmpzmk instanceof Character) {
				zmk = new byte[1];
				zmk[0] = (byte)(((Character)tmpzmk).charValue() & 0xFF);
			} else if (tmpzmk instanceof Byte) {
				zmk = new byte[1];
				zmk[0] = (Byte)tmpzmk;
			} else {
				zmk = null;
			}
			// zmk is required; absent or of another type, the request is refused.
			if (zmk == null) {
				throw new SydApiException("zmk 是必须字段", -1);
			}
			bs.put(zmk);
		} catch (Exception e) {
			throw new SydApiException("zmk 填充错误", -1);
		}
		//4.2 businessKey
		try {
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			if (tmpbusinessKey instanceof Integer) {
				// `%01d` is a minimum width of one, so it behaves like plain decimal: 3 gives "3",
				// 12 gives "12".
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof byte[]) {
				businessKey = (byte[]) tmpbusinessKey;
			} else if (tmpbusinessKey instanceof String) {
				businessKey = ((String)tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte)(((Character)tmpbusinessKey).charValue() & 0xFF);
			} else if (tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = (Byte)tmpbusinessKey;
			} else {
				businessKey = null;
			}
			// businessKey is required just like zmk.
			if (businessKey == null) {
				throw new SydApiException("businessKey 是必须字段", -1);
			}
			bs.put(businessKey);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		//4.3 separator
		if (script.separator()) {
			try {
			    byte[] separator = null;
				Object tmpseparator = data.get("separator");
				if (tmpseparator instanceof Integer) {
					separator = String.format("%d", tmpseparator).getBytes();
				} else if (tmpseparator instanceof byte[]) {
					separator = (byte[]) tmpseparator;
				} else if (tmpseparator instanceof String) {
					separator = ((String)tmpseparator).getBytes();
				} else if (tmpseparator instanceof Character) {
					separator = new byte[1];
					separator[0] = (byte)(((Character)tmpseparator).charValue() & 0xFF);
				} else if (tmpseparator instanceof Byte) {
					separator = new byte[1];
					separator[0] = (Byte)tmpseparator;
				} else {
					separator = null;
				}
				if (separator == null) {
					throw new SydApiException("separator 是必须字段", -1);
				}
				bs.put(separator);
			} catch (Exception e) {
				throw new SydApiException("separator 填充错误", -1);
			}
		}
		//4.6 zmkSolution
		try {
			// zmkSolution, lmkSolution and keyCheckType are optional. A missing key or unsupported
			// type writes nothing and shifts the later fields forward.
			byte[] zmkSolution = null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if (tmpzmkSolution instanceof Integer) {
				zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();
			} else if (tmpzmkSolution instanceof byte[]) {
				zmkSolution = (byte[]) tmpzmkSolution;
			} else if (tmpzmkSolution instanceof String) {
				zmkSolution = ((String)tmpzmkSolution).getBytes();
			} else if (tmpzmkSolution instanceof Character) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte)(((Character)tmpzmkSolution).charValue() & 0xFF);
			} else if (tmpzmkSolution instanceof Byte) {
				zmkSolution = new byte[1];
				zmkSolution[0] = (Byte)tmpzmkSolution;
			} else {
				zmkSolution = null;
			}
			if (zmkSolution != null) {
			    bs.put(zmkSolution);
            }
		} catch (Exception e) {
			throw new SydApiException("zmkSolution 填充错误", -1);
		}
		//4.7 lmkSolution
		try {
			// Same conversion as zmkSolution. An `Integer` gives its plain decimal digits.
			byte[] lmkSolution = null;
			Object tmplmkSolution = data.get("lmkSolution");
			if (tmplmkSolution instanceof Integer) {
				lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
			} else if (tmplmkSolution instanceof byte[]) {
				lmkSolution = (byte[]) tmplmkSolution;
			} else if (tmplmkSolution instanceof String) {
				lmkSolution = ((String)tmplmkSolution).getBytes();
			} else if (tmplmkSolution instanceof Character) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)(((Character)tmplmkSolution).charValue() & 0xFF);
			} else if (tmplmkSolution instanceof Byte) {
				lmkSolution = new byte[1];
				lmkSolution[0] = (Byte)tmplmkSolution;
			} else {
				lmkSolution = null;
			}
			if (lmkSolution != null) {
			    bs.put(lmkSolution);
            }
		} catch (Exception e) {
			throw new SydApiException("lmkSolution 填充错误", -1);
		}
		//4.8 keyCheckType
		try {
			// Same conversion again; only a failure during the put, such as overflow, raises an
			// error.
			byte[] keyCheckType = null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if (tmpkeyCheckType instanceof Integer) {
				keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
			} else if (tmpkeyCheckType instanceof byte[]) {
				keyCheckType = (byte[]) tmpkeyCheckType;
			} else if (tmpkeyCheckType instanceof String) {
				keyCheckType = ((String)tmpkeyCheckType).getBytes();
			} else if (tmpkeyCheckType instanceof Character) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte)(((Character)tmpkeyCheckType).charValue() & 0xFF);
			} else if (tmpkeyCheckType instanceof Byte) {
				keyCheckType = new byte[1];
				keyCheckType[0] = (Byte)tmpkeyCheckType;
			} else {
				keyCheckType = null;
			}
			if (keyCheckType != null) {
			    bs.put(keyCheckType);
            }
		} catch (Exception e) {
			throw new SydApiException("keyCheckType 填充错误", -1);
		}
		// The script decides whether the two separator bytes precede the tail. This put is outside
		// any try, so an overflow here is not wrapped as a fill error.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		//6 tail
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			// An `Integer` tail is written in plain decimal, e.g. 5 gives "5".
			if (tmptail instanceof Integer) {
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
		// Big-endian count of the bytes after the prefix. For example, 8 header + 2 command + 16
		// zmk + 1 businessKey = 27 gives 0x00, 0x1B, and 300 gives 1, 44. The absolute puts leave
		// the position at the frame end.
		int len = bs.position() - 2;
		bs.put(0, (byte)(0xFF & (len / 256)));
		bs.put(1, (byte)(0xFF & (len % 256)));
		return bs;
	}
	

	
	/**
	 * Sections are read in wire order with no check against the length prefix, so a short buffer
	 * throws `BufferUnderflowException` partway through. Each `SectionValue` gets its array before
	 * the read fills it, so it ends up holding the bytes read.
	 */
	public Packet parse(final ByteBuffer bb, final Map<String, Object> params) {
		// The buffer must be in write mode with the position at the end of the received bytes.
		// Flipping exposes exactly those bytes from index 0.
		bb.flip();
		ScriptForIA script = new ScriptForIA(); 
		SectionWrap root = new SectionWrap();
		// Both the section tree and the params are given to the script before any of its length
		// methods are called below.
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
		// Fixed at eight bytes, the width `rend` produces for an `Integer` header.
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
			// The error section alone is tagged with format "X".
			errorSV.setFormat("X");
			byte[] errorB = new byte[errorLen];
			errorSV.setValue(errorB);
			bb.get(errorB);
			dataSW.add(errorSV);
			// Success is the ASCII digits "00" or two zero bytes; any other code leaves data with
			// the error code only.
			if (('0' == errorB[0] && '0' == errorB[1]) || (0 == errorB[0] && 0 == errorB[1])) {
			//3.2 zpkZmkHead
				SectionValue zpkZmkHeadSV = new SectionValue();
				// Each key block is a single head byte followed by a key whose width the script
				// supplies.
				int zpkZmkHeadLen = 1;
				zpkZmkHeadSV.setEn("zpkZmkHead");
				byte[] zpkZmkHeadB = new byte[zpkZmkHeadLen];
				zpkZmkHeadSV.setValue(zpkZmkHeadB);
				bb.get(zpkZmkHeadB);
				dataSW.add(zpkZmkHeadSV);
			//3.3 zpkZmk
				SectionValue zpkZmkSV = new SectionValue();
				// The width comes from the script, not the frame. A negative value would throw
				// `NegativeArraySizeException`, and one larger than what remains causes an
				// underflow.
				int zpkZmkLen = script.zmkLen();
				zpkZmkSV.setEn("zpkZmk");
				byte[] zpkZmkB = new byte[zpkZmkLen];
				zpkZmkSV.setValue(zpkZmkB);
				bb.get(zpkZmkB);
				dataSW.add(zpkZmkSV);
			//3.4 zpkLmkHead
				SectionValue zpkLmkHeadSV = new SectionValue();
				int zpkLmkHeadLen = 1;
				zpkLmkHeadSV.setEn("zpkLmkHead");
				byte[] zpkLmkHeadB = new byte[zpkLmkHeadLen];
				zpkLmkHeadSV.setValue(zpkLmkHeadB);
				bb.get(zpkLmkHeadB);
				dataSW.add(zpkLmkHeadSV);
			//3.5 zpkLmk
				SectionValue zpkLmkSV = new SectionValue();
				// Like zmkLen, read from the script at this point. The sections already added to
				// the root are in place when it is called.
				int zpkLmkLen = script.lmkLen();
				zpkLmkSV.setEn("zpkLmk");
				byte[] zpkLmkB = new byte[zpkLmkLen];
				zpkLmkSV.setValue(zpkLmkB);
				bb.get(zpkLmkB);
				dataSW.add(zpkLmkSV);
			//3.6 keyCheck
				SectionValue keyCheckSV = new SectionValue();
				// The key check width also comes from the script. It is the last field whose size
				// is known before the trailing bytes.
				int keyCheckLen = script.keyCheckLen();
				keyCheckSV.setEn("keyCheck");
				byte[] keyCheckB = new byte[keyCheckLen];
				keyCheckSV.setValue(keyCheckB);
				bb.get(keyCheckB);
				dataSW.add(keyCheckSV);
			//3.7 tailSep
				SectionValue tailSepSV = new SectionValue();
				int tailSepLen = 1;
				// A one-byte separator is read only if a byte remains, so a frame ending right
				// after the key check still parses.
				if (bb.remaining() >= tailSepLen) {
				    tailSepSV.setEn("tailSep");
				    byte[] tailSepB = new byte[tailSepLen];
				    tailSepSV.setValue(tailSepB);
				    bb.get(tailSepB);
				    dataSW.add(tailSepSV);
				}
			//3.8 tail
                SectionValue tailSV = new SectionValue();
                int tailLen = bb.remaining();
                // The tail takes every byte left, so this check always passes and a tail section is
                // always added, empty when none remain.
                if (bb.remaining() >= tailLen) {
                    tailSV.setEn("tail");
                    byte[] tailB = new byte[tailLen];
                    tailSV.setValue(tailB);
                    bb.get(tailB);
                    dataSW.add(tailSV);
                }
            // Both branches return a `Packet` around the same root tree; they differ only in how
            // many data sections it holds.
            return new Packet(new Protocol(null, null, null, root, ""));
			} else {
				return new Packet(new Protocol(null, null, null, root, ""));
			}
	}
}
