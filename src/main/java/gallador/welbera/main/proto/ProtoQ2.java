/*
 * Builds and reads a length-prefixed frame for one command. rend writes a two-byte placeholder,
 * then the header, fixed command bytes, option bytes picked by switches and data fields taken from
 * params, and finally fills in the length. A ScriptForQ2 holding the same params decides the data
 * length value and whether the vector length, vector and tail separator are written. parse reads a
 * response into a SectionWrap tree of length, header, command and a data group. It reads the body
 * fields only when the error code reads as zero, and the script is given the tree so it can size
 * infoData.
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

import gallador.welbera.main.script.ScriptForQ2;

public class ProtoQ2 extends ProtoOpt {

	/**
	 * Returns the buffer with its position just past the last byte written, not flipped, so
	 * callers must flip before reading. Field values may be Integer, byte[], String, Character or
	 * Byte, and any other type counts as absent.
	 */
	public ByteBuffer rend(Map<String, Object> params) {
		// The capacity is fixed at 10240 bytes; a longer frame throws BufferOverflowException,
		// which inside a try block becomes that field's fill-error exception.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForQ2 script = new ScriptForQ2();
		// The script reads this same params map, so its dataLen, vectorLength, vector and tailSep
		// answers depend on what the caller passed.
		script.set$packet(params);
		//length placeholder, filled in at the end
		bs.put(new byte[2]);

		// header
		try {
			byte[] b = null;
			Object obj = params.get("header");
			if (obj instanceof Integer) {
				// Integers are zero-padded to eight digits, e.g. 42 becomes "00000042"; strings
				// use the platform default charset, and neither strings nor byte arrays have their
				// length checked.
				b = String.format("%08d", obj).getBytes();
			} else if (obj instanceof byte[]) {
				b = (byte[]) obj;
			} else if (obj instanceof String) {
				b = ((String) obj).getBytes();
			} else if (obj instanceof Character) {
				b = new byte[1];
				// Only the low eight bits of the char are kept, e.g. U+0141 is written as 0x41.
				b[0] = (byte) (((Character) obj) & 0xff);
			} else if (obj instanceof Byte) {
				b = new byte[1];
				b[0] = (Byte) obj;
			} else {
				b = null;
			}
			if (b == null) {
				// This is thrown inside the try, so the catch below replaces it with the
				// fill-error exception, and callers see only that one for a missing header.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}

		//command
		bs.put(Util.hexString2Bytes("5132"));

		// If "data" is absent, the first data.get below throws NullPointerException.
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		
		//alg.option
		switch ((Integer) data.get("alg$option")) {
		// The option must be an Integer from 0 to 5; any other value writes no byte, so the frame
		// is one byte shorter, and a missing key fails while unboxing.
		case 0:
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			bs.put(Util.hexString2Bytes("33"));
			break;
		case 3:
			bs.put(Util.hexString2Bytes("34"));
			break;
		case 4:
			bs.put(Util.hexString2Bytes("35"));
			break;
		case 5:
			bs.put(Util.hexString2Bytes("36"));
			break;
		}

		//roundModel.option
		switch ((Integer) data.get("roundModel$option")) {
		// Only 0 to 3 are accepted here, one byte each; any other value writes nothing.
		case 0:
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			bs.put(Util.hexString2Bytes("33"));
			break;
		case 3:
			bs.put(Util.hexString2Bytes("34"));
			break;
		}

		//fullMode.option
		switch ((Integer) data.get("fullMode$option")) {
		// Here 0 maps to 30 rather than 31 as in the switches above, and only 0 to 2 are accepted.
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

		// DEK
		try {
			byte[] b = null;
			Object obj = data.get("DEK");
			if (obj instanceof Integer) {
				// DEK integers get no padding, e.g. 7 becomes the single digit "7".
				b = String.format("%d", obj).getBytes();
			} else if (obj instanceof byte[]) {
				b = (byte[]) obj;
			} else if (obj instanceof String) {
				b = ((String) obj).getBytes();
			} else if (obj instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) obj) & 0xff);
			} else if (obj instanceof Byte) {
				b = new byte[1];
				b[0] = (Byte) obj;
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("DEK 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("DEK 填充错误", -1);
		}

		// businessKey
		try {
			byte[] b = null;
			Object obj = data.get("businessKey");
			if (obj instanceof Integer) {
				// %01d adds no padding in practice, since every integer already has at least one
				// digit.
				b = String.format("%01d", obj).getBytes();
			} else if (obj instanceof byte[]) {
				b = (byte[]) obj;
			} else if (obj instanceof String) {
				b = ((String) obj).getBytes();
			} else if (obj instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) obj) & 0xff);
			} else if (obj instanceof Byte) {
				b = new byte[1];
				b[0] = (Byte) obj;
			} else {
				b = null;
			}
			// businessKey is optional: a missing or unsupported value writes nothing instead of
			// throwing.
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}

		//data.len
		Object dataLen = script.dataLen();
		// The value computed by the script is written before infoData. An Integer is padded to
		// four digits, e.g. 12 becomes "0012", and a null or unsupported result writes nothing.
		// There is no try here, so an overflow propagates as BufferOverflowException.
		if (dataLen instanceof Integer) {
			bs.put(String.format("%04d", dataLen).getBytes());
		} else if (dataLen instanceof byte[]) {
			bs.put((byte[]) dataLen);
		} else if (dataLen instanceof String) {
			bs.put(((String) dataLen).getBytes());
		} else if (dataLen instanceof Character) {
			bs.put((byte) (((Character) dataLen) & 0xff));
		} else if (dataLen instanceof Byte) {
			bs.put((Byte) dataLen);
		}

		// infoData
		try {
			byte[] b = null;
			Object obj = data.get("infoData");
			if (obj instanceof Integer) {
				b = String.format("%d", obj).getBytes();
			} else if (obj instanceof byte[]) {
				b = (byte[]) obj;
			} else if (obj instanceof String) {
				b = ((String) obj).getBytes();
			} else if (obj instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) obj) & 0xff);
			} else if (obj instanceof Byte) {
				b = new byte[1];
				b[0] = (Byte) obj;
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}

		// The script decides on the vector length and on the vector separately, so either one can
		// appear without the other.
		if (script.vectorLength()) {
			//vector.len
			Object vectorLen = script.vectorLen();
			if (vectorLen instanceof Integer) {
				// Two-digit padding: 5 becomes "05", and values over 99 take more digits.
				bs.put(String.format("%02d", vectorLen).getBytes());
			} else if (vectorLen instanceof byte[]) {
				bs.put((byte[]) vectorLen);
			} else if (vectorLen instanceof String) {
				bs.put(((String) vectorLen).getBytes());
			} else if (vectorLen instanceof Character) {
				bs.put((byte) (((Character) vectorLen) & 0xff));
			} else if (vectorLen instanceof Byte) {
				bs.put((Byte) vectorLen);
			}
		}
		if (script.vector()) {
			// vector
			try {
				byte[] b = null;
				Object obj = data.get("vector");
				if (obj instanceof Integer) {
					b = String.format("%d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((Character) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (Byte) obj;
				} else {
					b = null;
				}
				if (b == null) {
					// Once the script asks for a vector, a missing value ends in the fill-error
					// exception.
					throw new SydApiException("vector 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("vector 填充错误", -1);
			}
		}
		// The separator is written only when the script says so, and the optional tail after it
		// does not depend on that choice.
		if (script.tailSep()) {
			//tail.sep
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] b = null;
			Object obj = data.get("tail");
			if (obj instanceof Integer) {
				b = String.format("%d", obj).getBytes();
			} else if (obj instanceof byte[]) {
				b = (byte[]) obj;
			} else if (obj instanceof String) {
				b = ((String) obj).getBytes();
			} else if (obj instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((Character) obj) & 0xff);
			} else if (obj instanceof Byte) {
				b = new byte[1];
				b[0] = (Byte) obj;
			} else {
				b = null;
			}
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// 填充 length
		int len = bs.position() - 2;
		// Counts the bytes after the two-byte prefix, big-endian: a 300-byte body gives 0x01 then
		// 0x2C. Absolute puts leave the position at the end of the frame.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));

		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip expects bb in write mode with its position at the end of the received data, and
		// reads then start at index 0. A buffer that is too short makes bb.get throw
		// BufferUnderflowException.
		bb.flip();
		ScriptForQ2 script = new ScriptForQ2();
		SectionWrap root = new SectionWrap();
		// root is handed to the script before any section is added, so later calls such as
		// resDataLen see the sections parsed up to that point.
		script.set$final(root);
		script.set$packet(params);
		SectionValue sv = null;
		//length
		sv = new SectionValue();
		sv.setEn("length");
		// The fixed widths 2, 8 and 2 match the prefix, the eight-digit header and the two command
		// bytes that rend writes; the length value is stored but does not limit how much is read.
		byte[] b = new byte[2];
		sv.setValue(b);
		bb.get(b);
		root.add(sv);

		//header
		sv = new SectionValue();
		sv.setEn("header");
		b = new byte[8];
		sv.setValue(b);
		bb.get(b);
		root.add(sv);

		//command
		sv = new SectionValue();
		sv.setEn("command");
		b = new byte[2];
		sv.setValue(b);
		bb.get(b);
		root.add(sv);

		//data
		SectionWrap data = new SectionWrap();
		data.setEn("data");
		root.add(data);

		//error
		sv = new SectionValue();
		sv.setEn("error");
		sv.setFormat("X");
		b = new byte[2];
		sv.setValue(b);
		bb.get(b);
		//error
		data.add(sv);

		// Success is either two ASCII '0' characters or two zero bytes; any other code returns a
		// tree with only length, header, command and error.
		if(('0' == b[0] && '0' == b[1]) || (b[0] == 0 && b[1] == 0)) {
			//dataLength
			sv = new SectionValue();
			sv.setEn("dataLength");
			b = new byte[4];
			sv.setValue(b);
			bb.get(b);
			//dataLength
			data.add(sv);
			//infoData
			sv = new SectionValue();
			// dataLength is already added to root, which the script was given through set$final.
			sv.setEn("infoData");
			// The width comes from the script, which can read the dataLength section already in
			// the tree; a negative result throws NegativeArraySizeException.
			b = new byte[script.resDataLen()];
			sv.setValue(b);
			bb.get(b);
			//infoData
			data.add(sv);
			//tailSep
			sv = new SectionValue();
			// The separator is a single byte, taken whenever at least one byte remains and without
			// checking its value.
			int len = 1;
			if (bb.remaining() >= len) {
				sv.setEn("tailSep");
				b = new byte[1];
				sv.setValue(b);
				bb.get(b);
				//tailSep
				data.add(sv);
			}
			//tail
			len = bb.remaining();
			// The tail takes every byte that remains, so this check always passes and tail may be
			// an empty array.
			if (bb.remaining() >= len) {
				sv = new SectionValue();
				sv.setEn("tail");
				b = new byte[len];
				sv.setValue(b);
				bb.get(b);
				//tail
				data.add(sv);
			}
			// Both exits build the same Protocol around root; only the contents of the data group
			// differ.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
