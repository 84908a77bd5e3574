/*
 * Encodes a request map into a length-prefixed byte message and decodes the reply into named
 * sections, as a ProtoOpt implementation. rend writes a two-byte placeholder, the header, a fixed
 * two-byte command, then fields from the nested data map, and finally patches the body length into
 * the placeholder. Some of those fields are required, some optional, and two are gated by
 * ScriptForFA. parse reads the same length, header and command prefix, then an error code, and
 * reads the key fields, whose lengths come from the script, only when that code signals success.
 * Each call builds its own ScriptForFA, so calls share no state.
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

import gallador.welbera.main.script.ScriptForFA;

public class ProtoFA extends ProtoOpt{

	/**
	 * Returns the buffer with its position just past the last written byte, not flipped, so the
	 * caller must flip it before reading. Everything must fit in 10240 bytes. An overflow inside a
	 * field's try block surfaces as that field's fill error. An overflow while writing the fixed
	 * command bytes or the fixed tail-separator bytes escapes as a raw BufferOverflowException.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForFA script = new ScriptForFA();
		script.set$packet(packet);
		// Reserves two bytes for the body length, which is patched in at the end once the size is
		// known.
		bs.put(new byte[2]);
		try{
			byte[] header = null;
			Object tmpheader = packet.get("header");
			if(tmpheader instanceof java.lang.Integer){
				// An Integer header is zero-padded to eight digits, so 42 becomes "00000042".
				// Other types are written as given, so their length is not checked here.
				header = String.format("%08d", tmpheader).getBytes();
			}else if(tmpheader instanceof byte[]){
				header = (byte[])tmpheader;
			}else if(tmpheader instanceof String){
				// String.getBytes uses the platform default charset.
				header = ((String) tmpheader).getBytes();
			}else if(tmpheader instanceof Character){
				header = new byte[1];
				// Keeps only the low eight bits of the char, so characters above 0xFF lose their
				// high byte.
				header[0] = (byte) (((Character)tmpheader).charValue() & 0xff);
			}else if(tmpheader instanceof Byte){
				header = new byte[1];
				header[0] = (byte) tmpheader;
			}else{
				header = null;
			}
			if(header == null)
				throw new SydApiException("header \u662f\u5fc5\u987b\u5b57\u6bb5",-1);
			bs.put(header);
		}catch (Exception e) {
			throw new SydApiException("header \u586b\u5145\u9519\u8bef",-1);
		}
		bs.put(com.welbera.proto.Util.hexString2Bytes("4641"));
		// The cast sits outside any try, so a data value that is not a Map fails here with
		// ClassCastException. A null data map fails only at the first data.get, inside zmk's try,
		// and surfaces as a zmk fill error.
		Map<String, Object> data = (Map<String, Object>) packet.get("data");
		try{
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			if(tmpzmk instanceof java.lang.Integer){
				// zmk and zpk Integers use plain %d, so 7 becomes "7" with no padding.
				zmk = String.format("%d", tmpzmk).getBytes();
			}else if(tmpzmk instanceof byte[]){
				zmk = (byte[])tmpzmk;
			}else if(tmpzmk instanceof String){
				zmk = ((String) tmpzmk).getBytes();
			}else if(tmpzmk instanceof Character){
				zmk = new byte[1];
				zmk[0] = (byte) (((Character)tmpzmk).charValue() & 0xff);
			}else if(tmpzmk instanceof Byte){
				zmk = new byte[1];
				zmk[0] = (byte) tmpzmk;
			}else{
				zmk = null;
			}
			if(zmk == null)
				throw new SydApiException("zmk \u662f\u5fc5\u987b\u5b57\u6bb5",-1);
			bs.put(zmk);
		}catch (Exception e) {
			throw new SydApiException("zmk \u586b\u5145\u9519\u8bef",-1);
		}
		try{
			byte[] zpk = null;
			Object tmpzpk = data.get("zpk");
			if(tmpzpk instanceof java.lang.Integer){
				zpk = String.format("%d", tmpzpk).getBytes();
			}else if(tmpzpk instanceof byte[]){
				zpk = (byte[])tmpzpk;
			}else if(tmpzpk instanceof String){
				zpk = ((String) tmpzpk).getBytes();
			}else if(tmpzpk instanceof Character){
				zpk = new byte[1];
				zpk[0] = (byte) (((Character)tmpzpk).charValue() & 0xff);
			}else if(tmpzpk instanceof Byte){
				zpk = new byte[1];
				zpk[0] = (byte) tmpzpk;
			}else{
				zpk = null;
			}
			if(zpk == null)
				throw new SydApiException("zpk \u662f\u5fc5\u987b\u5b57\u6bb5",-1);
			bs.put(zpk);
		}catch (Exception e) {
			throw new SydApiException("zpk \u586b\u5145\u9519\u8bef",-1);
		}
		try{
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			if(tmpbusinessKey instanceof java.lang.Integer){
				// %01d only sets a minimum width of one, so it writes the same digits as %d; for
				// example, 3 becomes "3".
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			}else if(tmpbusinessKey instanceof byte[]){
				businessKey = (byte[])tmpbusinessKey;
			}else if(tmpbusinessKey instanceof String){
				businessKey = ((String) tmpbusinessKey).getBytes();
			}else if(tmpbusinessKey instanceof Character){
				businessKey = new byte[1];
				businessKey[0] = (byte) (((Character)tmpbusinessKey).charValue() & 0xff);
			}else if(tmpbusinessKey instanceof Byte){
				businessKey = new byte[1];
				businessKey[0] = (byte) tmpbusinessKey;
			}else{
				businessKey = null;
			}
			if(businessKey == null)
				throw new SydApiException("businessKey \u662f\u5fc5\u987b\u5b57\u6bb5",-1);
			bs.put(businessKey);
		}catch (Exception e) {
			throw new SydApiException("businessKey \u586b\u5145\u9519\u8bef",-1);
		}
// The separator is written only when the script allows it, and in that case it is required, like
// zmk.
if(script.separator()){
		try{
			byte[] separator = null;
			Object tmpseparator = data.get("separator");
			if(tmpseparator instanceof java.lang.Integer){
				separator = String.format("%d", tmpseparator).getBytes();
			}else if(tmpseparator instanceof byte[]){
				separator = (byte[])tmpseparator;
			}else if(tmpseparator instanceof String){
				separator = ((String) tmpseparator).getBytes();
			}else if(tmpseparator instanceof Character){
				separator = new byte[1];
				separator[0] = (byte) (((Character)tmpseparator).charValue() & 0xff);
			}else if(tmpseparator instanceof Byte){
				separator = new byte[1];
				separator[0] = (byte) tmpseparator;
			}else{
				separator = null;
			}
			if(separator == null)
				throw new SydApiException("separator \u662f\u5fc5\u987b\u5b57\u6bb5",-1);
			bs.put(separator);
		}catch (Exception e) {
			throw new SydApiException("separator \u586b\u5145\u9519\u8bef",-1);
		}
}
		// From here on the fields are optional. A missing value, or one of an unsupported type, is
		// skipped rather than raising an error, and nothing in the output marks its absence.
		try{
			byte[] zmkSolution = null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if(tmpzmkSolution instanceof java.lang.Integer){
				zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();
			}else if(tmpzmkSolution instanceof byte[]){
				zmkSolution = (byte[])tmpzmkSolution;
			}else if(tmpzmkSolution instanceof String){
				zmkSolution = ((String) tmpzmkSolution).getBytes();
			}else if(tmpzmkSolution instanceof Character){
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte) (((Character)tmpzmkSolution).charValue() & 0xff);
			}else if(tmpzmkSolution instanceof Byte){
				zmkSolution = new byte[1];
				zmkSolution[0] = (byte) tmpzmkSolution;
			}else{
				zmkSolution = null;
			}
			if(zmkSolution != null)
				bs.put(zmkSolution);
		}catch (Exception e) {
			throw new SydApiException("zmkSolution \u586b\u5145\u9519\u8bef",-1);
		}
		try{
			byte[] lmkSolution = null;
			Object tmplmkSolution = data.get("lmkSolution");
			if(tmplmkSolution instanceof java.lang.Integer){
				lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
			}else if(tmplmkSolution instanceof byte[]){
				lmkSolution = (byte[])tmplmkSolution;
			}else if(tmplmkSolution instanceof String){
				lmkSolution = ((String) tmplmkSolution).getBytes();
			}else if(tmplmkSolution instanceof Character){
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte) (((Character)tmplmkSolution).charValue() & 0xff);
			}else if(tmplmkSolution instanceof Byte){
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte) tmplmkSolution;
			}else{
				lmkSolution = null;
			}
			if(lmkSolution != null)
				bs.put(lmkSolution);
		}catch (Exception e) {
			throw new SydApiException("lmkSolution \u586b\u5145\u9519\u8bef",-1);
		}
		try{
			byte[] keyCheckType = null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if(tmpkeyCheckType instanceof java.lang.Integer){
				keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
			}else if(tmpkeyCheckType instanceof byte[]){
				keyCheckType = (byte[])tmpkeyCheckType;
			}else if(tmpkeyCheckType instanceof String){
				keyCheckType = ((String) tmpkeyCheckType).getBytes();
			}else if(tmpkeyCheckType instanceof Character){
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte) (((Character)tmpkeyCheckType).charValue() & 0xff);
			}else if(tmpkeyCheckType instanceof Byte){
				keyCheckType = new byte[1];
				keyCheckType[0] = (byte) tmpkeyCheckType;
			}else{
				keyCheckType = null;
			}
			if(keyCheckType != null)
				bs.put(keyCheckType);
		}catch (Exception e) {
			throw new SydApiException("keyCheckType \u586b\u5145\u9519\u8bef",-1);
		}
// The fixed tail-separator bytes are written only when the script says so, whether or not a tail
// value follows.
if(script.tailSep()){
		bs.put(com.welbera.proto.Util.hexString2Bytes("3139"));
}
		try{
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if(tmptail instanceof java.lang.Integer){
				tail = String.format("%d", tmptail).getBytes();
			}else if(tmptail instanceof byte[]){
				tail = (byte[])tmptail;
			}else if(tmptail instanceof String){
				tail = ((String) tmptail).getBytes();
			}else if(tmptail instanceof Character){
				tail = new byte[1];
				tail[0] = (byte) (((Character)tmptail).charValue() & 0xff);
			}else if(tmptail instanceof Byte){
				tail = new byte[1];
				tail[0] = (byte) tmptail;
			}else{
				tail = null;
			}
			if(tail != null)
				bs.put(tail);
		}catch (Exception e) {
			throw new SydApiException("tail \u586b\u5145\u9519\u8bef",-1);
		}
		// The length counts everything after the two prefix bytes and is written big-endian. A
		// 300-byte body gives 300/256 = 1 and 300%256 = 44, so the prefix bytes are 0x01 0x2C.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1,  (byte) (0xff & len % 256));
		return bs;
	}

	/**
	 * Expects bb in write mode, with its position at the end of the received data, because it
	 * flips first. On an already flipped buffer, flip would set the limit to the current position,
	 * typically zero, leaving nothing to read. Every fixed-size read throws
	 * BufferUnderflowException if the reply is too short.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		bb.flip();
		ScriptForFA script = new ScriptForFA();
		SectionWrap root = new SectionWrap();
		// The script receives the root wrap and the request map before any field is read.
		script.set$final(root);
		script.set$packet(packet);
		// 报文总长度
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// The length bytes are stored but never used to bound later reads; the buffer limit
		// decides where the message ends.
		bb.get(lengthB);
		root.add(lengthSV);
		// 报文头
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		// 交易码
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		// 数据域
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		// 错误码
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// Success is accepted either as ASCII "00" or as two zero bytes. Any other code skips all
		// the key fields, leaving only the error inside data.
		if(('0' == errorB[0] && '0' == errorB[1]) || errorB[0]==0 && errorB[1] == 0){
			// 新区域加密密钥表示头
			SectionValue zpkHeadSV = new SectionValue();
			int zpkHeadLen = 1;
			zpkHeadSV.setEn("zpkHead");
			byte[] zpkHeadB = new byte[zpkHeadLen];
			zpkHeadSV.setValue(zpkHeadB);
			bb.get(zpkHeadB);
			dataSW.add(zpkHeadSV);
			// 新区域加密密钥
			SectionValue zpkSV = new SectionValue();
			// The key length and the check-value length come from the script, not from the message
			// itself.
			int zpkLen = script.zpkLen();
			zpkSV.setEn("zpk");
			byte[] zpkB = new byte[zpkLen];
			zpkSV.setValue(zpkB);
			bb.get(zpkB);
			dataSW.add(zpkSV);
			// 密钥校验值
			SectionValue keyCheckSV = new SectionValue();
			int keyCheckLen = script.keyCheckLen();
			keyCheckSV.setEn("keyCheck");
			byte[] keyCheckB = new byte[keyCheckLen];
			keyCheckSV.setValue(keyCheckB);
			bb.get(keyCheckB);
			dataSW.add(keyCheckSV);
			// 结束分隔符
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The one-byte tail separator is read only if a byte remains, so a reply that ends
			// right after the check value still parses.
			if(bb.remaining() >= tailSepLen){
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			// 尾部标签
			SectionValue tailSV = new SectionValue();
			// The tail takes all remaining bytes, which may be zero, giving an empty tail section.
			int tailLen = bb.remaining();
			// The tail takes every byte left, so this check always passes and a tail section is
			// always added.
			if(bb.remaining() >= tailLen){
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			// Both outcomes build the same kind of Packet around root. Success and failure differ
			// only in the error section and in whether the zpk and keyCheck sections exist.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(
				new Protocol(null, null, null, root, ""));
	}

}
