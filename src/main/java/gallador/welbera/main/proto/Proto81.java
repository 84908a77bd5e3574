/*
 * Encodes a request map into a length-prefixed byte frame and decodes a reply frame into a tree of
 * named sections. rend writes a two-byte length slot, the header, the command bytes, then each
 * data field after a length supplied by ScriptFor81, and finally backfills the slot. parse takes a
 * buffer still in write mode, flips it, and reads length, header and command into a top-level wrap
 * and the error code into a nested data wrap. Only a success code lets it read the trailing
 * separator and tail; the tree is then wrapped in a Packet.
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

import gallador.welbera.main.script.ScriptFor81;

public class Proto81 extends ProtoOpt {

	/**
	 * body must hold a header and a data map, and the script receives the same map before any of
	 * its length methods is called. Capacity is fixed at 10240 bytes, and writing past it throws
	 * BufferOverflowException. The buffer is returned with its position just after the last byte
	 * and is not flipped, which is the state parse expects.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> body) {

		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptFor81 scriptThis = new ScriptFor81();
		scriptThis.set$packet(body);

		// 报文总长度
		bs.put((new byte[2])[0]);
		// These two zero bytes reserve the length prefix, which is overwritten at the end once the
		// total size is known.
		bs.put((new byte[2])[0]);
		// 填充报文头
		try {
			byte[] b = null;
			Object o = body.get("header");
			// An Integer header becomes eight zero-padded ASCII digits, so 42 gives "00000042". A
			// Character keeps only its low eight bits. Any other type, null included, leaves b
			// null and is rejected below.
			if (o instanceof Integer) {
				b = String.format("%08d", o).getBytes();
			} else if (o instanceof byte[]) {
				b = (byte[]) o;
			} else if (o instanceof String) {
				b = ((String) o).getBytes();
			} else if (o instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (0xff & ((Character) o));
			} else if (o instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) o).byteValue();
			} else {
				b = null;
			}
			if (b == null)
				throw new SydApiException("header 是必须字段", -1);
			bs.put(b);
		} catch (Exception e) {
			// Any exception raised while filling this field, such as BufferOverflowException from
			// a full buffer, ends in this fill error with code -1.
			throw new SydApiException("header 填充错误", -1);
		}

		// 填充指令
		bs.put(Util.hexString2Bytes("3831"));

		// 通讯内容层
		Map<String, Object> pkg1 = (Map<String, Object>) body.get("data");

		Object len = null;
		// 填充报文内容层
		// 证书长度
		len = scriptThis.certificateNoLength();
		// The length arrives as an Object. An Integer is written as four zero-padded decimal
		// digits, so 25 gives "0025". The other listed types are written as raw bytes. Null or an
		// unlisted type writes no length at all.
		if (len instanceof Integer) {
			bs.put(String.format("%04d", len).getBytes());
		} else if (len instanceof byte[]) {
			bs.put((byte[]) len);
		} else if (len instanceof String) {
			bs.put(((String) len).getBytes());
		} else if (len instanceof Character) {
			bs.put((byte) (0xff & ((Character) len)));
		} else if (len instanceof Byte) {
			bs.put(((Byte) len).byteValue());
		}
		try {
			byte[] b = null;
			// If body has no data map, pkg1 is null and this get throws NullPointerException,
			// which the catch reports as a certificateNo fill error. Unlike the header, an Integer
			// here is written without padding, so 7 gives "7".
			Object o = pkg1.get("certificateNo");
			if (o instanceof Integer) {
				b = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				b = (byte[]) o;
			} else if (o instanceof String) {
				b = ((String) o).getBytes();
			} else if (o instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (0xff & ((Character) o));
			} else if (o instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) o).byteValue();
			} else {
				b = null;
			}
			if (b == null)
				throw new SydApiException("certificateNo 是必须字段", -1);
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("certificateNo 填充错误", -1);
		}
		// 数据长度
		len = scriptThis.dataLen();
		if (len instanceof Integer) {
			bs.put(String.format("%04d", len).getBytes());
		} else if (len instanceof byte[]) {
			bs.put((byte[]) len);
		} else if (len instanceof String) {
			bs.put(((String) len).getBytes());
		} else if (len instanceof Character) {
			bs.put((byte) (0xff & ((Character) len)));
		} else if (len instanceof Byte) {
			bs.put(((Byte) len).byteValue());
		}
		try {
			byte[] b = null;
			Object o = pkg1.get("infoData");
			if (o instanceof Integer) {
				b = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				b = (byte[]) o;
			} else if (o instanceof String) {
				b = ((String) o).getBytes();
			} else if (o instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (0xff & ((Character) o));
			} else if (o instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) o).byteValue();
			} else {
				b = null;
			}
			if (b == null)
				throw new SydApiException("infoData 是必须字段", -1);
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}
		// 签名长度
		len = scriptThis.signatureLen();
		if (len instanceof Integer) {
			bs.put(String.format("%04d", len).getBytes());
		} else if (len instanceof byte[]) {
			bs.put((byte[]) len);
		} else if (len instanceof String) {
			bs.put(((String) len).getBytes());
		} else if (len instanceof Character) {
			bs.put((byte) (0xff & ((Character) len)));
		} else if (len instanceof Byte) {
			bs.put(((Byte) len).byteValue());
		}
		try {
			byte[] b = null;
			// signature is required like certificateNo and infoData, so these three fields are
			// always written in this order, each after its own length.
			Object o = pkg1.get("signature");
			if (o instanceof Integer) {
				b = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				b = (byte[]) o;
			} else if (o instanceof String) {
				b = ((String) o).getBytes();
			} else if (o instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (0xff & ((Character) o));
			} else if (o instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) o).byteValue();
			} else {
				b = null;
			}
			if (b == null)
				throw new SydApiException("signature 是必须字段", -1);
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("signature 填充错误", -1);
		}

		// The separator is written only when the script returns true, and it is written whether or
		// not a tail value follows.
		if (scriptThis.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] b = null;
			Object o = pkg1.get("tail");
			if (o instanceof Integer) {
				b = String.format("%d", o).getBytes();
			} else if (o instanceof byte[]) {
				b = (byte[]) o;
			} else if (o instanceof String) {
				b = ((String) o).getBytes();
			} else if (o instanceof Character) {
				b = new byte[1];
				b[0] = (byte) (0xff & ((Character) o));
			} else if (o instanceof Byte) {
				b = new byte[1];
				b[0] = ((Byte) o).byteValue();
			} else {
				b = null;
			}
			// Unlike the other data fields, tail is optional: null or an unlisted type writes
			// nothing and raises no error.
			if (b != null)
				bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// 回填报文总长度
		len = bs.position() - 2;
		bs.put(0, (byte) ((0xff) & (((Integer) len) / 256)));
		bs.put(1, (byte) ((0xff) & (((Integer) len) % 256)));

		return bs;
	}

	/**
	 * flip makes the bytes written so far readable from index zero. Fixed-size reads throw
	 * BufferUnderflowException on a frame shorter than the fixed part. The length prefix is stored
	 * as read and is never checked against the bytes that follow.
	 */
	@Override
	public Packet parse(ByteBuffer bs, Map<String, Object> body) {
		bs.flip(); // 解析时准备

		ScriptFor81 scriptThis = new ScriptFor81();
		// 最外层收集元素的节点
		SectionWrap final1 = new SectionWrap();
		scriptThis.set$final(final1);
		scriptThis.set$packet(body); // 设置body到on引用

		SectionValue section = null;
		SectionWrap dataWrap = null;
		// length
		{
			// length, header and command are fixed at 2, 8 and 2 bytes and go straight into the
			// top-level wrap, in this order.
			section = new SectionValue();
			section.setEn("length");
			int fieldLen = 2;
			byte[] fieldBytes = new byte[fieldLen];
			section.setValue(fieldBytes);
			bs.get(fieldBytes);
			final1.add(section);
		}

		// header
		{
			section = new SectionValue();
			section.setEn("header");
			int fieldLen = 8;
			byte[] fieldBytes = new byte[fieldLen];
			section.setValue(fieldBytes);
			bs.get(fieldBytes);
			final1.add(section);
		}

		// command
		{
			section = new SectionValue();
			section.setEn("command");
			int fieldLen = 2;
			byte[] fieldBytes = new byte[fieldLen];
			section.setValue(fieldBytes);
			bs.get(fieldBytes);
			final1.add(section);
		}

		// The data wrap joins the top level before it has children, so error and any later
		// sections are nested under data.
		dataWrap = new SectionWrap();
		dataWrap.setEn("data");
		final1.add(dataWrap);

		// error
		{
			section = new SectionValue();
			section.setEn("error");
			// Of the sections in this method, only error is given format X.
			section.setFormat("X");
			int fieldLen = 2;
			byte[] fieldBytes = new byte[fieldLen];
			section.setValue(fieldBytes);
			bs.get(fieldBytes);
			dataWrap.add(section);
		}
		// 错误码为"00"或两个0字节时才解析后续字段
		if (((byte) 0x30 != dataWrap.getChilds().get("error").getValue()[0] || (byte) 0x30 != dataWrap.getChilds()
				.get("error").getValue()[1])
				&& !(((byte) 0x00 == (dataWrap.getChilds().get("error").getValue()[0]) && (byte) 0x00 == (dataWrap.getChilds()
						.get("error").getValue()[1])))) {

		} else {
			{
				section = new SectionValue();
				int fieldLen = 1;
				// tailSep takes one byte only when at least one remains, so an empty buffer here
				// leaves it out instead of failing.
				if (bs.remaining() >= fieldLen) {
					section.setEn("tailSep");
					byte[] fieldBytes = new byte[fieldLen];
					section.setValue(fieldBytes);
					bs.get(fieldBytes);
					dataWrap.add(section);
				}
			}
			{
				section = new SectionValue();
				// The tail takes every byte left, so this check always passes and tail is always
				// added, as an empty value when none remain.
				int fieldLen = bs.remaining();
				if (bs.remaining() >= fieldLen) {
					section.setEn("tail");
					byte[] fieldBytes = new byte[fieldLen];
					section.setValue(fieldBytes);
					bs.get(fieldBytes);
					dataWrap.add(section);
				}
			}
		}

		// final1 holds every parsed section; the other Protocol arguments are passed as three
		// nulls and an empty string.
		Protocol high = new Protocol(null, null, null, final1, "");
		return new Packet(high);
	}
}
