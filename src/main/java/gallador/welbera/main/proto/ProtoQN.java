/*
 * Builds and reads a length-prefixed frame for one command. rend writes a two-byte placeholder,
 * the header, fixed command bytes and a fixed four-byte field, then sk, startTime and endTime from
 * the params data map, and finally fills in the length. parse reads a response from a buffer in
 * write mode into a SectionWrap tree. When the two error bytes read as zero, it goes on to read
 * fixed-width pk and sk fields.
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

import gallador.welbera.main.script.ScriptForQN;

public class ProtoQN extends ProtoOpt {

	/**
	 * Returns the buffer positioned after the last byte, not flipped. header, sk, startTime and
	 * endTime are all required, and a missing value, an unsupported type or an overflow each
	 * surfaces as that field's fill-error exception because the catch wraps every exception.
	 */
	public ByteBuffer rend(Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForQN script = new ScriptForQN();
		script.set$packet(params);
		//length placeholder, filled in at the end
		bs.put(new byte[2]);

		// header
		try {
			byte[] b = null;
			Object obj = params.get("header");
			if (obj instanceof Integer) {
				// Integers are padded to eight digits, e.g. 42 becomes "00000042".
				b = String.format("%08d", obj).getBytes();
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
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}

		//command
		bs.put(Util.hexString2Bytes("514E"));

		// If "data" is absent, the first data.get throws NullPointerException.
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		
		//fixed field "0256"
		bs.put(Util.hexString2Bytes("30323536"));

		// sk
		try {
			byte[] b = null;
			Object obj = data.get("sk");
			if (obj instanceof Integer) {
				// An Integer sk is padded to 27 digits, e.g. 5 becomes 26 zeros followed by "5";
				// the other types go in at their own length.
				b = String.format("%027d", obj).getBytes();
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
				throw new SydApiException("sk 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("sk 填充错误", -1);
		}

		// startTime
		try {
			byte[] b = null;
			Object obj = data.get("startTime");
			if (obj instanceof Integer) {
				// Padded to eight digits, e.g. 20 becomes "00000020"; endTime below uses the same
				// rule.
				b = String.format("%08d", obj).getBytes();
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
				throw new SydApiException("startTime 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("startTime 填充错误", -1);
		}

		// endTime
		try {
			byte[] b = null;
			Object obj = data.get("endTime");
			if (obj instanceof Integer) {
				b = String.format("%08d", obj).getBytes();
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
				throw new SydApiException("endTime 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("endTime 填充错误", -1);
		}

		// 填充 length
		int len = bs.position() - 2;
		// Body length after the prefix, big-endian, e.g. 51 bytes gives 0x00 then 0x33.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));

		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects bb in write mode; flip limits reading to the received data from index 0, and too
		// few bytes make bb.get throw BufferUnderflowException.
		bb.flip();
		ScriptForQN script = new ScriptForQN();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		SectionValue sv = null;
		//length
		sv = new SectionValue();
		sv.setEn("length");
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

		// Payload fields are read only when the error bytes are two ASCII '0' characters or two
		// zero bytes; otherwise the tree ends at error.
		if(('0' == b[0] && '0' == b[1]) || (b[0] == 0 && b[1] == 0)) {
			//pk
			sv = new SectionValue();
			// pk and sk are read at fixed widths of 32 and 160 bytes, not at the width of the sk
			// that was sent, and any bytes after them stay unread in bb.
			int len = 32;
			sv.setEn("pk");
			b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			//pk
			data.add(sv);
			//sk
			sv = new SectionValue();
			len = 160;
			sv.setEn("sk");
			b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			//sk
			data.add(sv);
			// Both exits return the same Protocol wrapper around root.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
