/*
 * Builds and reads a length-prefixed binary frame for one command. rend writes a two-byte
 * placeholder, the header, a fixed two-byte command code, an algorithm flag byte, the PIN block
 * and the account. It then writes an optional separator and an optional tail, and back-fills the
 * placeholder with the body length. parse reads the frame back into a tree of named sections:
 * length, header and command at the root, and the rest under a "data" wrapper. It stops after the
 * error field unless that field reports success. Both methods create a ScriptForNG bound to the
 * caller's params, which decides whether a separator is sent and how many PIN bytes are read.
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

import gallador.welbera.main.script.ScriptForNG;

public class ProtoNG extends ProtoOpt {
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
		ScriptForNG script = new ScriptForNG();
		script.set$packet(params);
		// Reserves the two length bytes, which are filled in at the end once the body size is
		// known.
		bs.put(new byte[2]);
		try {
			byte[] temp = null;
			Object o = params.get("header");
			// An Integer header is zero-padded to eight digits, so 42 becomes the eight bytes of
			// "00000042". Strings and byte arrays are written as they are, and a Character keeps
			// only its low byte.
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

		bs.put(Util.hexString2Bytes("4E47"));
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		// alg$option is unboxed here, so a missing key throws NullPointerException. Values other
		// than 0 and 1 write no flag byte at all, which shifts every later field left by one.
		switch (((Integer) data.get("alg$option"))) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;

		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		byte[] temp;
		try {
			temp = null;
			Object o = data.get("PINBLOCK");
			// Unlike the header, an Integer here is written without padding, so its digit count
			// sets the field width.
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
			if (temp == null) throw new SydApiException("PINBLOCK 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("PINBLOCK 填充错误", -1);
		}
		try {
			temp = null;
			Object o = data.get("account");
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
			if (temp == null) throw new SydApiException("account 是必须字段", -1);
			bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("account 填充错误", -1);
		}
		// The script has already been given params; it decides whether two separator bytes go
		// before the tail.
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
			// The tail is optional: a missing or unsupported value writes nothing instead of
			// failing.
			if (temp != null) bs.put(temp);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length counts every byte after the two prefix bytes and is stored high byte first.
		// For example, a 300-byte body gives 300/256 = 1 and 300%256 = 44.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & len / 256));
		bs.put(1, (byte) (0xFF & len % 256));
		// The buffer is returned unflipped, with its position at the end of the frame.
		return bs;
	}

	/**
	 * do parse action.
	 * 
	 * @param bb input buffer
	 * @return parse result
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip makes the bytes from index 0 up to the current position readable. The buffer must
		// therefore arrive still in write mode; a buffer that was already flipped to position 0
		// would be left with nothing to read.
		bb.flip(); // 缓冲区准备输出数据
		ScriptForNG script = new ScriptForNG();
		SectionWrap root = new SectionWrap();
		// root is handed to the script before any field is added. By the time dcaLen is called,
		// the length, header, command and error sections are already in it.
		script.set$final(root); // 全局变量数据
		script.set$packet(params);

		SectionValue sv;
		int len;
		byte[] buf;

		sv = new SectionValue();
		// Each get copies exactly len bytes, or throws BufferUnderflowException if fewer remain,
		// so a short frame fails rather than yielding a partial packet.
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
		sv.setFormat("X");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);

		// Parsing continues only when both error bytes are 48 or both are zero. Any other code
		// returns a packet holding just length, header, command and error.
		if (48 == buf[0] && 48 == buf[1] || buf[0] == 0x00 && buf[1] == 0x00) {} else {
			return new Packet(new Protocol(null, null, null, root, ""));
		}

		sv = new SectionValue();
		// The PIN width comes from the script, not from the frame.
		len = script.dcaLen();
		sv.setEn("PIN");
		buf = new byte[len];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);

		sv = new SectionValue();
		len = 1;
		// The separator byte is taken only if at least one byte remains. When it is the last byte,
		// the tail that follows is an empty array.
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

		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
