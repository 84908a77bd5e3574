/*
 * Turns a parameter map into a length-prefixed request frame, and splits a response frame into a
 * tree of named sections. rend writes the header, a fixed command code, format, an optional
 * separator chosen by ScriptForPA from the same params, and an optional tail, then backfills the
 * two-byte prefix. parse reads fixed-width length, header, command and error fields, and reads a
 * separator and tail only when the error code signals success.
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

import gallador.welbera.main.script.ScriptForPA;

/**
 * PA协议实现
 * 
 */
public class ProtoPA extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// With a fixed 10240-byte capacity, an oversized frame makes put throw
		// BufferOverflowException, which inside a try block becomes that field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForPA script = new ScriptForPA();
		script.set$packet(params);
		//length
		bs.put(new byte[2]);
		//header
		try {
			byte[] header = null;
			Object tmp = params.get("header");
			// An Integer is zero-padded to at least eight digits (42 becomes "00000042"), a String
			// uses the platform default charset, and a Character keeps only the low byte of its
			// code; a missing or unsupported value leaves header null.
			if (tmp instanceof Integer)
				header = String.format("%08d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				header = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				header = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte) tmp;
			}
			else
				header = null;
			
			if (null == header)
				throw new SydApiException("header 是必须字段", -1);
			
			
			bs.put(header);
		} catch (Exception e) {
			// Any exception from the block, including the missing-header one above, reaches the
			// caller as this fill error.
			throw new SydApiException("header 填充错误", -1);
		}
		//command
		bs.put(Util.hexString2Bytes("5041"));
		// If "data" is absent, the first data.get throws NullPointerException, which is reported
		// as the format fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		//format
		try {
			byte[] format = null;
			Object tmp = data.get("format");
			// An Integer gets no padding here, so 7 becomes "7".
			if (tmp instanceof Integer)
				format = String.format("%d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				format = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				format = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				format = new byte[1];
				format[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				format = new byte[1];
				format[0] = (Byte) tmp;
			}
			else
				format = null;
			
			if (null == format)
				throw new SydApiException("format 是必须字段", -1);
			
			
			bs.put(format);
		} catch (Exception e) {
			throw new SydApiException("format 填充错误", -1);
		}
		//tailSep
		if (script.tailSep()) {
			// add tailSep
			bs.put(Util.hexString2Bytes("3139"));
		}
		//tail
		try {
			byte[] tail = null;
			Object tmp = data.get("tail");
			if (tmp instanceof Integer)
				tail = String.format("%d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				tail = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				tail = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte) tmp;
			}
			else
				tail = null;
			
			// tail is optional: a missing or unsupported value writes nothing.
			if (null != tail)
			bs.put(tail);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// process wrap
		int len = bs.position() - 2;
		// The prefix is a big-endian count of the bytes after it: an eight-byte header, a two-byte
		// command, a one-byte format and the separator make 13, giving 0x00 0x0D, and 300 would
		// give 0x01 0x2C. The buffer comes back unflipped, with its position past the last byte.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects a buffer still in write mode; each fixed-size get below throws
		// BufferUnderflowException on a short frame.
		bb.flip();
		ScriptForPA script = new ScriptForPA();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		//length
		SectionValue length = new SectionValue();
		int len = 2;
		length.setEn("length");
		byte[] bl = new byte[len];
		length.setValue(bl);
		bb.get(bl);
		root.add(length);
		//header
		SectionValue header = new SectionValue();
		len = 8;
		header.setEn("header");
		bl = new byte[len];
		header.setValue(bl);
		bb.get(bl);
		root.add(header);
		//command
		SectionValue command = new SectionValue();
		len = 2;
		command.setEn("command");
		bl = new byte[len];
		command.setValue(bl);
		bb.get(bl);
		root.add(command);
		//data
		SectionWrap data = new SectionWrap();
		data.setEn("data");
		root.add(data);
		//error
		SectionValue error = new SectionValue();
		len = 2;
		error.setEn("error");
		error.setFormat("X");
		bl = new byte[len];
		error.setValue(bl);
		bb.get(bl);
		data.add(error);
		// the remaining fields follow only on a success code ("00" or two zero bytes)
		if (48 == bl[0] && 48 == bl[1] || bl[0] == 0 && bl[1] == 0) {
			// tailSep
			SectionValue tailSep = new SectionValue();
			len = 1;
			if (bb.remaining() >= len) {
				tailSep.setEn("tailSep");
				bl = new byte[len];
				tailSep.setValue(bl);
				bb.get(bl);
				data.add(tailSep);
			}
			// tail
			SectionValue tail = new SectionValue();
			// Whatever bytes are left after the separator become the tail, which may be empty.
			len = bb.remaining();
			if (bb.remaining() >= len) {
				tail.setEn("tail");
				bl = new byte[len];
				tail.setValue(bl);
				bb.get(bl);
				data.add(tail);
			}
		}
		
		return new Packet(new Protocol(null,null,null,root,""));
	}
}
