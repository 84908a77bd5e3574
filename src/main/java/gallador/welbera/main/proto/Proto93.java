/*
 * Builds and reads command-93 packets. rend writes a two-byte length placeholder, the header, the
 * fixed command code, and then three pairs of a length prefix from ScriptFor93 followed by a
 * required value from the "data" submap: privateKey, publicKey and data1. It finishes by
 * back-filling the length. parse reads length, header, command and an error code into a
 * SectionWrap tree, then, only on success, a device field, a four-byte signature length and a
 * signature whose size ScriptFor93 supplies. The script gets the parameter map before any field is
 * written or read, and in parse also the tree under construction.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptFor93;

public class Proto93 extends ProtoOpt {

	// 渲染一个93命令协议包
	public ByteBuffer rend(Map<String, Object> param) {
		// The buffer has a fixed capacity; puts inside the try blocks that overflow it turn into
		// the matching fill-error SydApiException, while the length-prefix puts outside them throw
		// BufferOverflowException directly.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor93 script = new ScriptFor93();
		script.set$packet(param);
		// 压入长度占位
		bs.put(new byte[2]);
		// 压入标头
		try {
			byte[] opt4header = null;
			Object value = param.get("header");
			if (value instanceof Integer) {
				// Zero-padded to eight digits, e.g. 42 becomes "00000042", which is the header
				// width parse expects.
				opt4header = String.format("%08d", value).getBytes();
			} else if (value instanceof byte[]) {
				opt4header = (byte[]) value;
			} else if (value instanceof String) {

				opt4header = ((String) value).getBytes();
			} else if (value instanceof Character) {
				opt4header = new byte[1];
				opt4header[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				opt4header = new byte[1];
				opt4header[0] = (byte) value;
			} else {
				opt4header = null;
			}
			if (opt4header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}

			bs.put(opt4header);
		} catch (Exception e) {
			// The missing-header exception thrown inside the try is also caught here, so callers
			// see only the fill-error message.
			throw new SydApiException("header 填充错误", -1);
		}

		// 压入命令
		bs.put(Util.hexString2Bytes("3933"));

		// When "data" is absent, dataMap is null and the privateKey lookup fails inside its try,
		// ending in the privateKey fill error.
		Map<String, Object> dataMap = (Map<String, Object>) param.get("data");
		// Each length prefix comes from the script, which was given the packet map above; an
		// Integer is padded to four digits (128 becomes "0128"), other supported types are written
		// raw, and null or any other type writes no prefix at all.
		Object lCount = script.privateKeyLen();
		if (lCount instanceof Integer) {
			bs.put(String.format("%04d", lCount).getBytes());
		} else if (lCount instanceof byte[]) {
			bs.put((byte[]) lCount);
		} else if (lCount instanceof String) {

			bs.put(((String) lCount).getBytes());
		} else if (lCount instanceof Character) {
			bs.put((byte) (((char) lCount) & 0xFF));
		} else if (lCount instanceof Byte) {
			bs.put((byte) lCount);
		}
		try {
			byte[] opt4privateKey = null;
			Object value = dataMap.get("privateKey");
			if (value instanceof Integer) {
				// Values are not padded, so an Integer 7 is written as "7"; only the prefix before
				// it is padded.
				opt4privateKey = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				opt4privateKey = (byte[]) value;
			} else if (value instanceof String) {

				opt4privateKey = ((String) value).getBytes();
			} else if (value instanceof Character) {
				opt4privateKey = new byte[1];
				opt4privateKey[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				opt4privateKey = new byte[1];
				opt4privateKey[0] = (byte) value;
			} else {
				opt4privateKey = null;
			}
			// All three key and data values are required: null or an unsupported type ends rend
			// with an exception for that field.
			if (opt4privateKey == null) {
				throw new SydApiException("privateKey 是必须字段", -1);
			}

			bs.put(opt4privateKey);
		} catch (Exception e) {
			throw new SydApiException("privateKey 填充错误", -1);
		}

		lCount = script.publicKeyLen();
		if (lCount instanceof Integer) {
			bs.put(String.format("%04d", lCount).getBytes());
		} else if (lCount instanceof byte[]) {
			bs.put((byte[]) lCount);
		} else if (lCount instanceof String) {

			bs.put(((String) lCount).getBytes());
		} else if (lCount instanceof Character) {
			bs.put((byte) (((char) lCount) & 0xFF));
		} else if (lCount instanceof Byte) {
			bs.put((byte) lCount);
		}
		try {
			byte[] opt4publicKey = null;
			Object value = dataMap.get("publicKey");
			if (value instanceof Integer) {
				opt4publicKey = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				opt4publicKey = (byte[]) value;
			} else if (value instanceof String) {

				opt4publicKey = ((String) value).getBytes();
			} else if (value instanceof Character) {
				opt4publicKey = new byte[1];
				opt4publicKey[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				opt4publicKey = new byte[1];
				opt4publicKey[0] = (byte) value;
			} else {
				opt4publicKey = null;
			}
			if (opt4publicKey == null) {
				throw new SydApiException("publicKey 是必须字段", -1);
			}

			bs.put(opt4publicKey);
		} catch (Exception e) {
			throw new SydApiException("publicKey 填充错误", -1);
		}

		lCount = script.dataLen();
		if (lCount instanceof Integer) {
			bs.put(String.format("%04d", lCount).getBytes());
		} else if (lCount instanceof byte[]) {
			bs.put((byte[]) lCount);
		} else if (lCount instanceof String) {

			bs.put(((String) lCount).getBytes());
		} else if (lCount instanceof Character) {
			bs.put((byte) (((char) lCount) & 0xFF));
		} else if (lCount instanceof Byte) {
			bs.put((byte) lCount);
		}
		try {
			byte[] opt4data1 = null;
			Object value = dataMap.get("data1");
			if (value instanceof Integer) {
				opt4data1 = String.format("%d", value).getBytes();
			} else if (value instanceof byte[]) {
				opt4data1 = (byte[]) value;
			} else if (value instanceof String) {

				opt4data1 = ((String) value).getBytes();
			} else if (value instanceof Character) {
				opt4data1 = new byte[1];
				opt4data1[0] = (byte) (((char) value) & 0xFF);
			} else if (value instanceof Byte) {
				opt4data1 = new byte[1];
				opt4data1[0] = (byte) value;
			} else {
				opt4data1 = null;
			}
			if (opt4data1 == null) {
				throw new SydApiException("data1 是必须字段", -1);
			}

			bs.put(opt4data1);
		} catch (Exception e) {
			throw new SydApiException("data1 填充错误", -1);
		}

		// 在起始位处压入数据区的长度
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & (len / 256))); // 写高位字节
		bs.put(1, (byte) (0xFF & (len % 256))); // 写低位字节
		// The buffer is returned unflipped, with its position at the packet end, so the caller
		// must flip it before reading or sending.
		return bs;
	}

	// 解析一个93命令应答协议包
	public Packet parse(ByteBuffer bb, Map<String, Object> param) {
		// Expects bb in write mode with its position at the end of the received bytes; any
		// fixed-size get throws BufferUnderflowException on a short buffer.
		bb.flip();

		ScriptFor93 script = new ScriptFor93();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(param);

		SectionValue e_v_1 = new SectionValue();

		int len_0 = 2;
		e_v_1.setEn("length");
		byte[] line_0 = new byte[len_0];
		e_v_1.setValue(line_0);

		bb.get(line_0);

		root.add(e_v_1);

		SectionValue e_v_2 = new SectionValue();

		int len_1 = 8;
		e_v_2.setEn("header");
		byte[] line_1 = new byte[len_1];
		e_v_2.setValue(line_1);

		bb.get(line_1);

		root.add(e_v_2);

		SectionValue e_v_3 = new SectionValue();

		int len_2 = 2;
		e_v_3.setEn("command");
		byte[] line_2 = new byte[len_2];
		e_v_3.setValue(line_2);

		bb.get(line_2);

		root.add(e_v_3);

		SectionWrap e_w_4 = new SectionWrap();
		e_w_4.setEn("data");
		root.add(e_w_4);

		SectionValue e_v_5 = new SectionValue();

		int len_5 = 2;
		e_v_5.setEn("error");
		e_v_5.setFormat("X");
		byte[] line_5 = new byte[len_5];
		e_v_5.setValue(line_5);

		bb.get(line_5);

		e_w_4.add(e_v_5);
		// Parsing continues only when both error bytes are 0x30 or both are 0x00; otherwise the
		// tree returned ends at the error field.
		if ((0x30 != line_5[0] || 0x30 != line_5[1]) && !(line_5[0] == 0 && line_5[1] == 0)) {
			return new Packet(new Protocol(null, null, null, root, ""));
		}

		SectionValue e_v_6 = new SectionValue();

		int len_6 = 16;
		e_v_6.setEn("dev");
		byte[] line_6 = new byte[len_6];
		e_v_6.setValue(line_6);

		bb.get(line_6);

		e_w_4.add(e_v_6);

		SectionValue e_v_7 = new SectionValue();

		int len_7 = 4;
		e_v_7.setEn("signLength");
		byte[] line_7 = new byte[len_7];
		e_v_7.setValue(line_7);

		bb.get(line_7);

		e_w_4.add(e_v_7);

		SectionValue e_v_8 = new SectionValue();

		// The script reads the signature size from state it holds; the range check turns a
		// negative size into BufferUnderflowException instead of NegativeArraySizeException.
		int len_8 = script.getSignLen();
		if (len_8 < 0 || len_8 > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		e_v_8.setEn("sign");
		byte[] line_8 = new byte[len_8];
		e_v_8.setValue(line_8);

		bb.get(line_8);

		e_w_4.add(e_v_8);

		// Bytes left after the signature are not read and do not appear in the tree.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
