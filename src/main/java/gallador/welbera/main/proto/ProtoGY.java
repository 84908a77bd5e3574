/*
 * Builds and reads the GY message of a length-prefixed binary protocol. rend writes a two-byte
 * length slot, the header and the command bytes. It then writes seven required fields from the
 * nested "data" map in a fixed order, an optional two-byte separator chosen by ScriptForGY and an
 * optional tail, and finally fills the length slot. parse reads a response into a SectionWrap
 * tree: fixed-size length, header, command and error fields. Only when the error field signals
 * success does it also read a key block whose key and check-value sizes come from a ScriptForGY
 * bound to that tree and the caller's params.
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

import gallador.welbera.main.script.ScriptForGY;

/**
 * Each call creates its own ScriptForGY, so no state is kept on the instance between calls.
 */
public class ProtoGY extends ProtoOpt {

	
	/**
	 * Returns the buffer with its position just after the last byte written, not flipped. A
	 * failure while converting or writing any field, including a missing field, surfaces as a
	 * SydApiException naming that field.
	 */
	@SuppressWarnings("unchecked")
	public ByteBuffer rend(Map<String, Object> params) {
		// Fixed capacity of 10240 bytes; writing past it throws BufferOverflowException, which a
		// field's catch turns into its fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForGY script = new ScriptForGY();
		// The params are handed to the script before any field is written; its tailSep answer
		// later decides whether the separator is written.
		script.set$packet(params);
		// placeholder for the two-byte length prefix, filled in at the end
		bs.put(new byte[2]);
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			// An Integer header is zero-padded to eight digits, e.g. 42 becomes "00000042".
			// Strings use the platform default charset, and a Character keeps only its low byte.
			if(tmpheader instanceof Integer) {
				header = String.format("%08d", tmpheader).getBytes();
			} else if(tmpheader instanceof byte[]) {
				header = (byte[])(tmpheader);
			} else if(tmpheader instanceof String) {
				header = ((String)(tmpheader)).getBytes();
			} else if(tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character)tmpheader) & 0xff);
			} else if(tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte)tmpheader;
			} else {
				header = null;
			}
			if(header == null ) {
				// This is thrown inside the try, so the catch below replaces it with the generic
				// "填充错误" exception; the same holds for every required field.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch(Exception e) { throw new SydApiException("header 填充错误",-1); }
		// command code "GY"
		bs.put(Util.hexString2Bytes("4759"));
		Map<String, Object> data = null;
		{
			Object tmptmp = params.get("data");
			// A non-Map value fails this cast outside any try and escapes as ClassCastException. A
			// missing one leaves data null, and the first data.get then fails inside the num try.
			data = (Map<String, Object>) tmptmp;
		}
		try {
			byte[] num = null;
			Object tmpnum = data.get("num");
			if(tmpnum instanceof Integer) {
				// "%01d" sets only a minimum width of one, so larger numbers are not cut: 7 gives
				// "7", 12 gives "12". Values are written back to back with no separator or
				// per-field length.
				num = String.format("%01d", tmpnum).getBytes();
			} else if(tmpnum instanceof byte[]) {
				num = (byte[])(tmpnum);
			} else if(tmpnum instanceof String) {
				num = ((String)(tmpnum)).getBytes();
			} else if(tmpnum instanceof Character) {
				num = new byte[1];
				num[0] = (byte) (((Character)tmpnum) & 0xff);
			} else if(tmpnum instanceof Byte) {
				num = new byte[1];
				num[0] = (Byte)tmpnum;
			} else {
				num = null;
			}
			if(num == null ) {
				throw new SydApiException("num 是必须字段", -1);
			}
			bs.put(num);
		} catch(Exception e) { throw new SydApiException("num 填充错误",-1); }
		try {
			byte[] keys = null;
			Object tmpkeys = data.get("keys");
			if(tmpkeys instanceof Integer) {
				// "%d" behaves like "%01d" here: the number is written with all its digits and no
				// padding.
				keys = String.format("%d", tmpkeys).getBytes();
			} else if(tmpkeys instanceof byte[]) {
				keys = (byte[])(tmpkeys);
			} else if(tmpkeys instanceof String) {
				keys = ((String)(tmpkeys)).getBytes();
			} else if(tmpkeys instanceof Character) {
				keys = new byte[1];
				keys[0] = (byte) (((Character)tmpkeys) & 0xff);
			} else if(tmpkeys instanceof Byte) {
				keys = new byte[1];
				keys[0] = (Byte)tmpkeys;
			} else {
				keys = null;
			}
			if(keys == null ) {
				throw new SydApiException("keys 是必须字段", -1);
			}
			bs.put(keys);
		} catch(Exception e) { throw new SydApiException("keys 填充错误",-1); }
		try {
			byte[] flag = null;
			Object tmpflag = data.get("flag");
			if(tmpflag instanceof Integer) {
				flag = String.format("%01d", tmpflag).getBytes();
			} else if(tmpflag instanceof byte[]) {
				flag = (byte[])(tmpflag);
			} else if(tmpflag instanceof String) {
				flag = ((String)(tmpflag)).getBytes();
			} else if(tmpflag instanceof Character) {
				flag = new byte[1];
				flag[0] = (byte) (((Character)tmpflag) & 0xff);
			} else if(tmpflag instanceof Byte) {
				flag = new byte[1];
				flag[0] = (Byte)tmpflag;
			} else {
				flag = null;
			}
			if(flag == null ) {
				throw new SydApiException("flag 是必须字段", -1);
			}
			bs.put(flag);
		} catch(Exception e) { throw new SydApiException("flag 填充错误",-1); }
		try {
			byte[] split = null;
			Object tmpsplit = data.get("split");
			if(tmpsplit instanceof Integer) {
				split = String.format("%01d", tmpsplit).getBytes();
			} else if(tmpsplit instanceof byte[]) {
				split = (byte[])(tmpsplit);
			} else if(tmpsplit instanceof String) {
				split = ((String)(tmpsplit)).getBytes();
			} else if(tmpsplit instanceof Character) {
				split = new byte[1];
				split[0] = (byte) (((Character)tmpsplit) & 0xff);
			} else if(tmpsplit instanceof Byte) {
				split = new byte[1];
				split[0] = (Byte)tmpsplit;
			} else {
				split = null;
			}
			if(split == null ) {
				throw new SydApiException("split 是必须字段", -1);
			}
			bs.put(split);
		} catch(Exception e) { throw new SydApiException("split 填充错误",-1); }
		try {
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			if(tmpzmk instanceof Integer) {
				zmk = String.format("%01d", tmpzmk).getBytes();
			} else if(tmpzmk instanceof byte[]) {
				zmk = (byte[])(tmpzmk);
			} else if(tmpzmk instanceof String) {
				zmk = ((String)(tmpzmk)).getBytes();
			} else if(tmpzmk instanceof Character) {
				zmk = new byte[1];
				zmk[0] = (byte) (((Character)tmpzmk) & 0xff);
			} else if(tmpzmk instanceof Byte) {
				zmk = new byte[1];
				zmk[0] = (Byte)tmpzmk;
			} else {
				zmk = null;
			}
			if(zmk == null ) {
				throw new SydApiException("zmk 是必须字段", -1);
			}
			bs.put(zmk);
		} catch(Exception e) { throw new SydApiException("zmk 填充错误",-1); }
		try {
			byte[] lmk = null;
			Object tmplmk = data.get("lmk");
			if(tmplmk instanceof Integer) {
				lmk = String.format("%01d", tmplmk).getBytes();
			} else if(tmplmk instanceof byte[]) {
				lmk = (byte[])(tmplmk);
			} else if(tmplmk instanceof String) {
				lmk = ((String)(tmplmk)).getBytes();
			} else if(tmplmk instanceof Character) {
				lmk = new byte[1];
				lmk[0] = (byte) (((Character)tmplmk) & 0xff);
			} else if(tmplmk instanceof Byte) {
				lmk = new byte[1];
				lmk[0] = (Byte)tmplmk;
			} else {
				lmk = null;
			}
			if(lmk == null ) {
				throw new SydApiException("lmk 是必须字段", -1);
			}
			bs.put(lmk);
		} catch(Exception e) { throw new SydApiException("lmk 填充错误",-1); }
		try {
			byte[] kcvType = null;
			Object tmpkcvType = data.get("kcvType");
			if(tmpkcvType instanceof Integer) {
				kcvType = String.format("%01d", tmpkcvType).getBytes();
			} else if(tmpkcvType instanceof byte[]) {
				kcvType = (byte[])(tmpkcvType);
			} else if(tmpkcvType instanceof String) {
				kcvType = ((String)(tmpkcvType)).getBytes();
			} else if(tmpkcvType instanceof Character) {
				kcvType = new byte[1];
				kcvType[0] = (byte) (((Character)tmpkcvType) & 0xff);
			} else if(tmpkcvType instanceof Byte) {
				kcvType = new byte[1];
				kcvType[0] = (Byte)tmpkcvType;
			} else {
				kcvType = null;
			}
			if(kcvType == null ) {
				throw new SydApiException("kcvType 是必须字段", -1);
			}
			bs.put(kcvType);
		} catch(Exception e) { throw new SydApiException("kcvType 填充错误",-1); }
		// The two separator bytes go before the tail whenever the script says so, even if no tail
		// follows.
		if(script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if(tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if(tmptail instanceof byte[]) {
				tail = (byte[])(tmptail);
			} else if(tmptail instanceof String) {
				tail = ((String)(tmptail)).getBytes();
			} else if(tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character)tmptail) & 0xff);
			} else if(tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte)tmptail;
			} else {
				tail = null;
			}
			// Unlike the other fields, a missing tail or one of an unsupported type is simply
			// skipped, not an error.
			if(tail != null) {
				bs.put(tail);
			}
		} catch(Exception e) { throw new SydApiException("tail 填充错误",-1); }
		// big-endian length of everything after the prefix
		int len = bs.position()-2;
		// Example: 300 bytes after the prefix give 0x01 then 0x2C. Absolute puts leave the
		// position at the end of the message.
		bs.put(0, (byte)(len / 256 & 0xff));
		bs.put(1, (byte)(len % 256 & 0xff));
		return bs;
	}

	
	/**
	 * Expects bb with its position at the end of the received data, since flip turns that into the
	 * readable limit. Too few bytes for any field read at a fixed size raises
	 * BufferUnderflowException from bb.get.
	 */
	public Packet parse(ByteBuffer bb, Map<String,Object> params) {
		bb.flip();
		ScriptForGY script = new ScriptForGY();
		SectionWrap root = new SectionWrap();
		// The script is bound to the result tree and the request params before it is asked for the
		// key and KCV lengths.
		script.set$final(root);
		script.set$packet(params);
		// Length, header and command are read at fixed sizes of 2, 8 and 2 bytes. The length value
		// is stored but not checked against the bytes actually present.
		SectionValue lengthSV_1_1 = new SectionValue();
		final int lengthLen_1_1 = 2;
		lengthSV_1_1.setEn("length");
		byte[] lengthB_1_1 = new byte[lengthLen_1_1];
		lengthSV_1_1.setValue(lengthB_1_1);
		bb.get(lengthB_1_1);
		root.add(lengthSV_1_1);
		SectionValue headerSV_1_2 = new SectionValue();
		final int headerLen_1_2 = 8;
		headerSV_1_2.setEn("header");
		byte[] headerB_1_2 = new byte[headerLen_1_2];
		headerSV_1_2.setValue(headerB_1_2);
		bb.get(headerB_1_2);
		root.add(headerSV_1_2);
		SectionValue commandSV_1_3 = new SectionValue();
		final int commandLen_1_3 = 2;
		commandSV_1_3.setEn("command");
		byte[] commandB_1_3 = new byte[commandLen_1_3];
		commandSV_1_3.setValue(commandB_1_3);
		bb.get(commandB_1_3);
		root.add(commandSV_1_3);
		SectionWrap dataSW_2_1 = new SectionWrap();
		dataSW_2_1.setEn("data");
		root.add(dataSW_2_1);
		SectionValue errorSV_3_1 = new SectionValue();
		final int errorLen_3_1 = 2;
		errorSV_3_1.setEn("error");
		// Only this field gets a display format.
		errorSV_3_1.setFormat("X");
		byte[] errorB_3_1 = new byte[errorLen_3_1];
		errorSV_3_1.setValue(errorB_3_1);
		bb.get(errorB_3_1);
		dataSW_2_1.add(errorSV_3_1);
		// the key fields follow only on success ("00" or two zero bytes)
		if(('0' == errorB_3_1[0] && '0' == errorB_3_1[1]) || (errorB_3_1[0] == 0 && errorB_3_1[1] == 0)) {
			// Example: bytes '0','0' or 0x00,0x00 take this path; "01" goes to the else branch,
			// leaving data holding only the error field.
			SectionValue keyHeadSV_4_1 = new SectionValue();
			final int keyHeadLen_4_1 = 1;
			keyHeadSV_4_1.setEn("keyHead");
			byte[] keyHeadB_4_1 = new byte[keyHeadLen_4_1];
			keyHeadSV_4_1.setValue(keyHeadB_4_1);
			bb.get(keyHeadB_4_1);
			dataSW_2_1.add(keyHeadSV_4_1);
			SectionValue keySV_4_2 = new SectionValue();
			// The key and KCV sizes are not fixed; the script supplies them for this response.
			final int keyLen_4_2 = script.Len();
			keySV_4_2.setEn("key");
			byte[] keyB_4_2 = new byte[keyLen_4_2];
			keySV_4_2.setValue(keyB_4_2);
			bb.get(keyB_4_2);
			dataSW_2_1.add(keySV_4_2);
			SectionValue kcvSV_4_3 = new SectionValue();
			final int kcvLen_4_3 = script.KCVLen();
			kcvSV_4_3.setEn("kcv");
			byte[] kcvB_4_3 = new byte[kcvLen_4_3];
			kcvSV_4_3.setValue(kcvB_4_3);
			bb.get(kcvB_4_3);
			dataSW_2_1.add(kcvSV_4_3);
			SectionValue tailSepSV_5_1 = new SectionValue();
			final int tailSepLen_5_1 = 1;
			// Any single remaining byte is taken as the separator, whatever its value. With
			// nothing left, no tailSep section is added.
			if(bb.remaining() >= tailSepLen_5_1 ) {
				tailSepSV_5_1.setEn("tailSep");
				byte[] tailSepB_5_1 = new byte[tailSepLen_5_1];
				tailSepSV_5_1.setValue(tailSepB_5_1);
				bb.get(tailSepB_5_1);
				dataSW_2_1.add(tailSepSV_5_1);
			}
			SectionValue tailSV_5_2 = new SectionValue();
			final int tailLen_5_2 = bb.remaining();
			// The tail takes every byte left, so this test always passes. A "tail" section is
			// always added, empty when nothing remains.
			if(bb.remaining() >= tailLen_5_2 ) {
				tailSV_5_2.setEn("tail");
				byte[] tailB_5_2 = new byte[tailLen_5_2];
				tailSV_5_2.setValue(tailB_5_2);
				bb.get(tailB_5_2);
				dataSW_2_1.add(tailSV_5_2);
			}
			// Both branches return a Packet wrapping the same root, with null for the other three
			// Protocol arguments and an empty string.
			return new Packet(new Protocol(null, null, null, root, ""));
		} else {
			return new Packet(new Protocol(null, null, null, root, ""));
		}
	}

}
