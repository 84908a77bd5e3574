/*
 * Turns a parameter map into a length-prefixed request frame, and splits a response frame into a
 * tree of named sections. rend writes the header and a fixed command code, then the data fields in
 * a fixed order. ScriptForPE, given the same params, decides whether the encryption byte and the
 * separator are written. Each field's conversion decides its width, and nothing checks it against
 * a fixed size. parse reads fixed-width length, header, command and error fields, and reads a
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

import gallador.welbera.main.script.ScriptForPE;

/**
 * PE协议实现
 * 
 */
public class ProtoPE extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// With a fixed 10240-byte capacity, an oversized frame makes put throw
		// BufferOverflowException; inside a try block this becomes that field's fill error, and
		// elsewhere it propagates as is.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForPE script = new ScriptForPE();
		script.set$packet(params);
		//length
		bs.put(new byte[2]);
		//header
		try {
			byte[] header = null;
			Object tmp = params.get("header");
			// An Integer is zero-padded to at least eight digits, a String uses the platform
			// default charset, a Character keeps only the low byte of its code, and byte[] and
			// Byte go in unchanged. Any other type, or a missing key, leaves header null, and the
			// thrown error is then rewrapped by the catch as the fill error.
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
			throw new SydApiException("header 填充错误", -1);
		}
		//command
		bs.put(Util.hexString2Bytes("5045"));
		// If "data" is absent, the first data.get throws NullPointerException, which is reported
		// as the fileType fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		//fileType
		try {
			byte[] fileType = null;
			Object tmp = data.get("fileType");
			// %01d sets only a minimum width: 7 becomes "7", but 12 becomes "12", two bytes.
			if (tmp instanceof Integer)
				fileType = String.format("%01d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				fileType = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				fileType = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				fileType = new byte[1];
				fileType[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				fileType = new byte[1];
				fileType[0] = (Byte) tmp;
			}
			else
				fileType = null;
			
			if (null == fileType)
				throw new SydApiException("fileType 是必须字段", -1);
			
			
			bs.put(fileType);
		} catch (Exception e) {
			throw new SydApiException("fileType 填充错误", -1);
		}
		//account
		try {
			byte[] account = null;
			Object tmp = data.get("account");
			// An Integer is zero-padded to twelve digits, so 12345 becomes "000000012345"; a
			// longer number keeps all its digits.
			if (tmp instanceof Integer)
				account = String.format("%012d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				account = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				account = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				account = new byte[1];
				account[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				account = new byte[1];
				account[0] = (Byte) tmp;
			}
			else
				account = null;
			
			if (null == account)
				throw new SydApiException("account 是必须字段", -1);
			
			
			bs.put(account);
		} catch (Exception e) {
			throw new SydApiException("account 填充错误", -1);
		}
		//algorithmKey
		try {
			byte[] algorithmKey = null;
			Object tmp = data.get("algorithmKey");
			if (tmp instanceof Integer)
				algorithmKey = String.format("%01d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				algorithmKey = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				algorithmKey = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				algorithmKey = new byte[1];
				algorithmKey[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				algorithmKey = new byte[1];
				algorithmKey[0] = (Byte) tmp;
			}
			else
				algorithmKey = null;
			
			// algorithmKey is optional: a missing or unsupported value writes nothing and raises
			// no error.
			if (null != algorithmKey)
			bs.put(algorithmKey);
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		//encryptionAlg
		if (script.encryptionAlg()) {
			// The unboxing needs an Integer under "encryptionAlg$option"; a missing value throws
			// NullPointerException here, outside any try. Options 0, 1 and 2 each add one fixed
			// byte, and any other number adds nothing.
			switch ((int) data.get("encryptionAlg$option")) {
			case 0:
				// add encryptionAlg
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				// add encryptionAlg
				bs.put(Util.hexString2Bytes("31"));
				break;
			case 2:
				// add encryptionAlg
				bs.put(Util.hexString2Bytes("32"));
				break;
			default:
				// none match
			}
		}
		//pinBlock
		try {
			byte[] pinBlock = null;
			Object tmp = data.get("pinBlock");
			// An Integer is written as sixteen upper-case hex digits: 255 becomes
			// "00000000000000FF". A negative value prints its two's-complement form, so -1 gives
			// "0000FFFFFFFFFFFF", still sixteen characters.
			if (tmp instanceof Integer)
				pinBlock = String.format("%016X", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				pinBlock = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				pinBlock = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				pinBlock = new byte[1];
				pinBlock[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				pinBlock = new byte[1];
				pinBlock[0] = (Byte) tmp;
			}
			else
				pinBlock = null;
			
			if (null == pinBlock)
				throw new SydApiException("pinBlock 是必须字段", -1);
			
			
			bs.put(pinBlock);
		} catch (Exception e) {
			throw new SydApiException("pinBlock 填充错误", -1);
		}
		//pinLen
		try {
			byte[] pinLen = null;
			Object tmp = data.get("pinLen");
			// Padded to two digits, so 6 becomes "06".
			if (tmp instanceof Integer)
				pinLen = String.format("%02d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				pinLen = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				pinLen = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				pinLen = new byte[1];
				pinLen[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				pinLen = new byte[1];
				pinLen[0] = (Byte) tmp;
			}
			else
				pinLen = null;
			
			if (null == pinLen)
				throw new SydApiException("pinLen 是必须字段", -1);
			
			
			bs.put(pinLen);
		} catch (Exception e) {
			throw new SydApiException("pinLen 填充错误", -1);
		}
		//print
		try {
			byte[] print = null;
			Object tmp = data.get("print");
			// An Integer is written with no padding.
			if (tmp instanceof Integer)
				print = String.format("%d", tmp).getBytes();
			else if (tmp instanceof byte[]) {
				print = (byte[]) tmp;
			}
			else if (tmp instanceof String) {
				print = ((String) tmp).getBytes();
			}
			else if (tmp instanceof Character) {
				print = new byte[1];
				print[0] = (byte) (((Character) tmp) & 0xFF);
			}
			else if (tmp instanceof Byte) {
				print = new byte[1];
				print[0] = (Byte) tmp;
			}
			else
				print = null;
			
			if (null == print)
				throw new SydApiException("print 是必须字段", -1);
			
			
			bs.put(print);
		} catch (Exception e) {
			throw new SydApiException("print 填充错误", -1);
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
			
			// tail is optional, like algorithmKey.
			if (null != tail)
			bs.put(tail);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// process wrap
		int len = bs.position() - 2;
		// The prefix is a big-endian count of the bytes after it: a total of 300 gives 300/256 = 1
		// and 300%256 = 44, so 0x01 0x2C. The buffer comes back unflipped, with its position past
		// the last byte.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects a buffer still in write mode, so flip makes the written bytes readable. Each
		// fixed-size get below throws BufferUnderflowException if the frame is shorter than
		// expected.
		bb.flip();
		ScriptForPE script = new ScriptForPE();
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
			// The separator is read only if at least one byte is left, so a success reply that
			// ends right after the error code yields neither separator nor tail content.
			if (bb.remaining() >= len) {
				tailSep.setEn("tailSep");
				bl = new byte[len];
				tailSep.setValue(bl);
				bb.get(bl);
				data.add(tailSep);
			}
			// tail
			SectionValue tail = new SectionValue();
			// Every byte left after the separator becomes the tail, which may be empty.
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
