/*
 * Builds and reads a length-prefixed binary frame for a second command, using the same framing as
 * its sibling with a different field list. rend writes a two-byte placeholder, the header, a fixed
 * two-byte command code, and six required data fields in a fixed order. It then writes an optional
 * two-byte separator and an optional tail, and finally back-fills the placeholder with the body
 * length. parse flips the buffer and reads length, header, command and a two-byte error code. Only
 * on success does it go on to read a one-byte key head, a key whose width ScriptForOC supplies, an
 * optional separator byte, and a tail holding everything left. Each method uses its own
 * ScriptForOC bound to the caller's params.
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

import gallador.welbera.main.script.ScriptForOC;

public class ProtoOC extends ProtoOpt {
	/**
	 * do rend action.
	 * 
	 * @param params input params
	 * @return buffer contained args
	 */
	public ByteBuffer rend(Map<String, Object> params) {
		// The frame is built in a fixed 10240-byte buffer. If a field written inside a try block
		// does not fit, put throws BufferOverflowException, and that block's catch reports it as a
		// fill error for that field.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForOC script = new ScriptForOC();
		script.set$packet(params);
		// Reserves the two length bytes, which are back-filled at the end.
		bs.put(new byte[2]);
		try {
			byte[] temp = null;
			Object o = params.get("header");
			// An Integer header is zero-padded to eight digits, so 7 becomes the eight bytes of
			// "00000007". A Character keeps only its low byte, and strings and byte arrays are
			// copied as they are.
			if (o instanceof Integer) {
				temp = String.format("%08d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("header 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		
		// The command code is fixed and is not taken from params.
		bs.put(Util.hexString2Bytes("4F43"));
		// A missing data map is only noticed at the first get below. There, the
		// NullPointerException is caught and reported as a print fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		byte[] temp;
		try {
			temp = null;
			Object o = data.get("print");
			// An Integer print value is written without padding, so its digit count sets the
			// width.
			if (o instanceof Integer) {
				temp = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("print 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("print 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("delimiter");
			if (o instanceof Integer) {
				// %01d only sets a minimum width of one, so 7 gives one byte and 12 gives two. The
				// width is not fixed for larger numbers.
				temp = String.format("%01d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			// Every field from print through businessKey is required. A missing value, or one of
			// an unsupported type, stops the build with an exception.
			if (temp == null) throw new SydApiException("delimiter 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("delimiter 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("zmkSolution");
			if (o instanceof Integer) {
				// Same %01d rule as for delimiter: the width grows with the number of digits.
				temp = String.format("%01d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("zmkSolution 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("zmkSolution 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("lmkSolution");
			if (o instanceof Integer) {
				// Same minimum-width-one formatting; the field order here must match what the
				// receiver expects.
				temp = String.format("%01d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("lmkSolution 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("lmkSolution 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("keyCheckType");
			if (o instanceof Integer) {
				// Same minimum-width-one formatting as the other single-digit fields.
				temp = String.format("%01d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("keyCheckType 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("keyCheckType 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("businessKey");
			if (o instanceof Integer) {
				// Same minimum-width-one formatting; this is the last required field before the
				// optional parts.
				temp = String.format("%01d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			if (temp == null) throw new SydApiException("businessKey 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		// The script, already given params, decides whether two separator bytes precede the tail.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			temp = null;
			Object o = data.get("tail");
			if (o instanceof Integer) {
				temp = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				temp = (byte[]) o;
			} else if (o instanceof String) {
				temp = ((String) o).getBytes();
			} else if (o instanceof Character) {
				temp = new byte[1];
				temp[0] = (byte) (((Character) o).charValue() & 0xff);
			} else if (o instanceof Byte) {
				temp = new byte[1];
				temp[0] = ((Byte) o).byteValue();
			} else {
				temp = null;
			}
			// The tail is optional: a missing or unsupported value adds nothing.
			if (temp != null) bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length excludes its own two bytes and is stored high byte first. For example, a
		// 25-byte body gives 0 and 25.
		int len = bs.position() - 2;
		bs.put(0, (byte)(0xFF & len / 256));
		bs.put(1, (byte)(0xFF & len % 256));
		// The buffer is returned unflipped, with its position just past the last written byte.
		return bs;
	}

	/**
	 * do parse action.
	 * 
	 * @param bb input buffer
	 * @return parse result
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip makes the bytes from index 0 to the current position readable, so the buffer must
		// come in still in write mode.
		bb.flip(); //缓冲区准备输出数据
		ScriptForOC script = new ScriptForOC();
		SectionWrap root = new SectionWrap();
		// root is given to the script before any section is added. When Len is called, length,
		// header, command, error and keyHead are already in it.
		script.set$final(root); //全局变量数据
		script.set$packet(params);
		
		SectionValue sv;
		int len;
		byte[] buf;

		sv = new SectionValue();
		// Each get copies exactly len bytes, or throws BufferUnderflowException on a short frame.
		len = 2;
		sv.setEn("length");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		root.add(sv);
		
		sv = new SectionValue();
		len = 8;
		sv.setEn("header");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		root.add(sv);
		
		sv = new SectionValue();
		len = 2;
		sv.setEn("command");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		root.add(sv);
		
		SectionWrap sw = new SectionWrap();
		sw.setEn("data");
		root.add(sw);

		sv = new SectionValue();
		len = 2;
		sv.setEn("error");
		// Only the error section gets format "X".
		sv.setFormat("X");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);

		// Parsing continues only when both error bytes are 48 or both are zero. Any other code
		// returns a packet holding just the four sections read so far.
		if (48 == buf[0] && 48 == buf[1] || buf[0] == 0x00 && buf[1] == 0x00) {
		} else {
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		
		sv = new SectionValue();
		len = 1;
		// keyHead is read unconditionally after a successful error code, so a success frame needs
		// at least one byte here.
		sv.setEn("keyHead");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);
		
		sv = new SectionValue();
		// The key width comes from the script rather than from the frame.
		len = script.Len();
		sv.setEn("key");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);

		sv = new SectionValue();
		len = 1;
		// The separator byte is taken only if a byte remains. If it is the last byte, the tail
		// becomes an empty array.
		if (bb.remaining() >= len) {
			sv.setEn("tailSep");
			buf = new byte[len];
			sv.setValue(buf);
			bb.get(buf);
			sw.add(sv);
		}
		
		sv = new SectionValue();
		len = bb.remaining();
		// remaining() is never negative, so this always adds a tail, which takes every byte left.
		if (bb.remaining() >= len) {
			sv.setEn("tail");
			buf = new byte[len];
			sv.setValue(buf);
			bb.get(buf);
			sw.add(sv);
		}
		
		// The returned packet wraps the same root tree that the script was given.
		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
