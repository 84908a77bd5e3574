/*
 * Encodes a request into a two-byte length-prefixed frame and decodes the matching response. rend
 * writes a zero placeholder for the length, then the header, a fixed command marker, and the
 * fields of the nested "data" map in a fixed order. Option values become fixed byte codes, and an
 * optional separator goes in before the tail when ScriptForYA's tailSep returns true. Last, the
 * length of everything after the prefix is written back into the placeholder. parse reads the same
 * layout from a response into a SectionWrap tree, adding the key fields only when the error code
 * shows success.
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

import gallador.welbera.main.script.ScriptForYA;

/**
 * Has no fields, and each call makes its own ScriptForYA, so no state is carried between calls.
 */
public class ProtoYA extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Capacity is fixed; a put that overflows inside a try block is reported as that field's
		// fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForYA script = new ScriptForYA();
		// The script gets the request params before tailSep is asked at the end.
		script.set$packet(params);
		// 预留两字节报文长度,最后回填
		bs.put(new byte[2]);
		// header 随机序列号,请求方赋值,应答方复制
		try {
			byte[] b = null;
			Object value = params.get("header");
			// An Integer is zero-padded to at least eight digits, so 42 becomes "00000042". Other
			// types are written as given, with no length check, using the platform default
			// charset.
			if (value instanceof Integer) {
				b = String.format("%08d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			if (b == null) {
				// This throw is inside the try, so the catch below replaces it and callers see the
				// fill-error message.
				throw new SydApiException("header 是必须字段", -1);
			} else {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("5941"));
		// If "data" is missing, data.get below throws NullPointerException inside the try, which
		// is reported as a mainKey fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		try {
			byte[] b = null;
			Object value = data.get("mainKey");
			if (value instanceof Integer) {
				b = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("mainKey 是必须字段", -1);
			} else {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("mainKey 填充错误", -1);
		}
		// This switch is outside any try, so a missing key fails unboxing with an uncaught
		// NullPointerException. A value with no case writes nothing, so later fields move forward.
		switch ((int) data.get("keyType$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("303130"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("303033"));
			break;
		}
		try {
			byte[] b = null;
			Object value = data.get("disperseNum");
			if (value instanceof Integer) {
				// A width of 1 adds no padding to non-negative values, so 7 becomes "7" and 12
				// becomes "12".
				b = String.format("%01d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("disperseNum 是必须字段", -1);
			} else {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("disperseNum 填充错误", -1);
		}
		try {
			byte[] b = null;
			Object value = data.get("data1");
			if (value instanceof Integer) {
				b = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			if (b == null) {
				throw new SydApiException("data1 是必须字段", -1);
			} else {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("data1 填充错误", -1);
		}
		// Options 0 to 5 each map to one consecutive single-byte code.
		switch ((int) data.get("disperseAlg$option")) {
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
		switch ((int) data.get("keyCheckType$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		try {
			byte[] b = null;
			Object value = data.get("businessKey");
			if (value instanceof Integer) {
				b = String.format("%01d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			// businessKey is optional: when it is absent or of another type, nothing is written
			// and no error is raised.
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		// The separator is written whenever tailSep is true, even if tail turns out to be absent.
		if (script.tailSep()) {
			// 分属性分隔符
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] b = null;
			Object value = data.get("tail");
			if (value instanceof Integer) {
				b = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[]) value;
			} else if (value instanceof String) {
				b = ((String) value).getBytes();
			} else if (value instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				b = new byte[1];
				b[0] = (byte) value;
			} else {
				b = null;
			}
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception ex) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length excludes the two prefix bytes and is stored high byte first. For example, 300
		// bytes gives 1 and 44.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		// The buffer is returned unflipped, with its position at the end of the frame.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// bb must still be in write mode. Each get below throws BufferUnderflowException on a
		// short response, and the length read first does not limit the parse.
		bb.flip();
		ScriptForYA script = new ScriptForYA();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		SectionValue sectionValue = null;
		byte[] b = null;
		/* with section begin */
		sectionValue = new SectionValue();
		int length = 2; /* 响应长度 */
		sectionValue.setEn("length");
		sectionValue.setValue(b = new byte[length]);
		bb.get(b);
		root.add(sectionValue);
		/* with section end */
		/* with section begin */
		sectionValue = new SectionValue();
		length = 8; /* 随机序列号,由请求方赋值,应答方应复制 */
		sectionValue.setEn("header");
		sectionValue.setValue(b = new byte[length]);
		bb.get(b);
		root.add(sectionValue);
		/* with section end */
		/* with section begin */
		sectionValue = new SectionValue();
		length = 2;
		sectionValue.setEn("command");
		sectionValue.setValue(b = new byte[length]);
		bb.get(b);
		root.add(sectionValue);
		/* with section end */
		/* with section begin */
		SectionWrap data = new SectionWrap();
		data.setEn("data");
		root.add(data);
		sectionValue = new SectionValue();
		length = 2; /* 错误代码:00-成功,其它失败 */
		sectionValue.setEn("error");
		sectionValue.setFormat("X");
		sectionValue.setValue(b = new byte[length]);
		bb.get(b);
		data.add(sectionValue);
		// && binds tighter than ||, so success means both bytes are 0x30 or both are zero. Any
		// other code leaves data holding only the error section.
		if (0x30 == b[0] && 0x30 == b[1] || b[0] == 0x0 && b[1] == 0x0) {
			sectionValue = new SectionValue();
			length = 33; /* 主机密钥与加密机所用主密钥异或后的密钥 */
			sectionValue.setEn("lmk");
			sectionValue.setValue(b = new byte[length]);
			bb.get(b);
			data.add(sectionValue);
			sectionValue = new SectionValue();
			length = 16; /* 密钥的校验值 */
			sectionValue.setEn("keySign");
			sectionValue.setValue(b = new byte[length]);
			bb.get(b);
			data.add(sectionValue);
		}
		/* with section end */
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
