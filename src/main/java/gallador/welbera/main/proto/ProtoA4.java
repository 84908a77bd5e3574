/*
 * Encodes a request map into a length-prefixed frame and decodes the reply into named sections.
 * rend writes a two-byte placeholder, header, a fixed command code, then num, keyType, lmkSolution
 * and keys, an optional businessKey, a separator when ScriptForA4.tailSep() returns true and an
 * optional tail, before back-filling the length. parse reads length, header, command and a
 * two-byte error, and on success continues with keyHead, a key of ScriptForA4.Len() bytes, a kcv
 * of ScriptForA4.KCVLen() bytes, an optional tailSep and all remaining bytes as tail.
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

import gallador.welbera.main.script.ScriptForA4;

public class ProtoA4 extends ProtoOpt {

	@SuppressWarnings("unchecked")
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// At most 10240 bytes; an oversized frame makes put throw BufferOverflowException, which
		// inside a field block its catch reports as that field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptForA4 script = new ScriptForA4();
		//赋值
		script.set$packet(packet);
		//长度
		bs.put(new byte [2]);
		//header
		try{
			byte [] header = null;
			Object h = packet.get("header");
			// Integers are zero-padded to 8 digits, e.g. 42 as "00000042"; the width is a minimum,
			// so a nine-digit number yields nine bytes.
			if(h instanceof Integer )
				header = String.format("%08d", h).getBytes();
			else if(h instanceof byte[] )
				header = (byte[]) h;
			else if(h instanceof String )
				header = ((String)h).getBytes();
			else if(h instanceof Character ){
				header = new byte[1];
				header[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				header = new byte[1];
				header[0] = (Byte)h;
			}else{
				header = null;
			}
			// A missing or unsupported header raises here, and the catch replaces it with the
			// generic fill-error exception.
			if(header == null)
				throw new SydApiException("header 是必须字段",-1);
			bs.put(header);
		}catch(Exception ex){
			throw new SydApiException("header 填充错误", -1);
		}
		//command
		bs.put(Util.hexString2Bytes("4134"));
		//数据域的属性
		Map<String,Object> data = (Map<String,Object>)packet.get("data");
		//num
		try{
			byte [] num = null;
			// num is the first data.get inside a try, so a missing data map surfaces as the num
			// fill error; an Integer 3 becomes "3".
			Object h = data.get("num");
			if(h instanceof Integer )
				num = String.format("%01d", h).getBytes();
			else if(h instanceof byte[] )
				num = (byte[]) h;
			else if(h instanceof String )
				num = ((String)h).getBytes();
			else if(h instanceof Character ){
				num = new byte[1];
				num[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				num = new byte[1];
				num[0] = (Byte)h;
			}else{
				num = null;
			}
			if(num == null)
				throw new SydApiException("num 是必须字段",-1);
			bs.put(num);
		}catch(Exception ex){
			throw new SydApiException("num 填充错误", -1);
		}
		//keyType
		try{
			byte [] keyType = null;
			Object h = data.get("keyType");
			// Width 3 pads small values, so 7 becomes "007" and 123 stays "123".
			if(h instanceof Integer )
				keyType = String.format("%03d", h).getBytes();
			else if(h instanceof byte[] )
				keyType = (byte[]) h;
			else if(h instanceof String )
				keyType = ((String)h).getBytes();
			else if(h instanceof Character ){
				keyType = new byte[1];
				keyType[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				keyType = new byte[1];
				keyType[0] = (Byte)h;
			}else{
				keyType = null;
			}
			if(keyType == null)
				throw new SydApiException("keyType 是必须字段",-1);
			bs.put(keyType);
		}catch(Exception ex){
			throw new SydApiException("keyType 填充错误", -1);
		}
		//lmkSolution
		try{
			byte [] lmkSolution = null;
			Object h = data.get("lmkSolution");
			if(h instanceof Integer )
				lmkSolution = String.format("%01d", h).getBytes();
			else if(h instanceof byte[] )
				lmkSolution = (byte[]) h;
			else if(h instanceof String )
				lmkSolution = ((String)h).getBytes();
			else if(h instanceof Character ){
				lmkSolution = new byte[1];
				lmkSolution[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				lmkSolution = new byte[1];
				lmkSolution[0] = (Byte)h;
			}else{
				lmkSolution = null;
			}
			if(lmkSolution == null)
				throw new SydApiException("lmkSolution 是必须字段",-1);
			bs.put(lmkSolution);
		}catch(Exception ex){
			throw new SydApiException("lmkSolution 填充错误", -1);
		}
		//keys
		try{
			byte [] keys = null;
			Object h = data.get("keys");
			// keys takes plain %d, so the Integer's own digit count sets how many bytes are
			// written.
			if(h instanceof Integer )
				keys = String.format("%d", h).getBytes();
			else if(h instanceof byte[] )
				keys = (byte[]) h;
			else if(h instanceof String )
				keys = ((String)h).getBytes();
			else if(h instanceof Character ){
				keys = new byte[1];
				keys[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				keys = new byte[1];
				keys[0] = (Byte)h;
			}else{
				keys = null;
			}
			if(keys == null)
				throw new SydApiException("keys 是必须字段",-1);
			bs.put(keys);
		}catch(Exception ex){
			throw new SydApiException("keys 填充错误", -1);
		}
		//businessKey
		try{
			byte [] businessKey  = null;
			Object h = data.get("businessKey");
			if(h instanceof Integer )
				businessKey = String.format("%01d", h).getBytes();
			else if(h instanceof byte[] )
				businessKey = (byte[]) h;
			else if(h instanceof String )
				businessKey = ((String)h).getBytes();
			else if(h instanceof Character ){
				businessKey = new byte[1];
				businessKey[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				businessKey = new byte[1];
				businessKey[0] = (Byte)h;
			}else{
				businessKey = null;
			}
			// businessKey is optional: null or an unsupported type writes nothing, while keys
			// before it is required.
			if(businessKey != null)
				bs.put(businessKey);
		}catch(Exception ex){
			throw new SydApiException("businessKey 填充错误", -1);
		}
		//tailSep
		boolean isTailSep = script.tailSep();
		// Whether the separator goes in is left to the script, which was handed the packet map
		// earlier.
		if(isTailSep){
			//分隔符 固定为 19
			bs.put(Util.hexString2Bytes("3139"));
		}
		//tail
		try{
			byte [] tail  = null;
			Object h = data.get("tail");
			if(h instanceof Integer )
				tail = String.format("%d", h).getBytes();
			else if(h instanceof byte[] )
				tail = (byte[]) h;
			else if(h instanceof String )
				tail = ((String)h).getBytes();
			else if(h instanceof Character ){
				tail = new byte[1];
				tail[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				tail = new byte[1];
				tail[0] = (Byte)h;
			}else{
				tail = null;
			}
			if(tail != null)
				bs.put(tail);
		}catch(Exception ex){
			throw new SydApiException("tail 填充错误", -1);
		}
		// Worked example: an 8-byte header, 2-byte command, one-byte num, 3-byte keyType, one-byte
		// lmkSolution and 16-byte keys with nothing else end at position 33, giving len 31, stored
		// as 0x00 then 0x1F.
		int len = bs.position() - 2;
		bs.put(0,(byte) ( 0xFF & (len / 256)));
		bs.put(1,(byte) ( 0xFF & (len % 256)));
		// The buffer is not flipped, so its position still marks the end of the frame.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// flip turns a freshly filled buffer into read mode; a buffer already flipped would have
		// its limit cut to its current position.
		bb.flip();
		ScriptForA4 script = new ScriptForA4();
		// root reaches the script before parsing, and Len() and KCVLen() are called only after the
		// sections ahead of key and kcv are added.
		SectionWrap root = new SectionWrap();
		//设置 根
		script.set$final(root);
		//设置预赋值的参数
		script.set$packet(packet);
		//length
		SectionValue sv_length = new SectionValue();
		// Each fixed-width bb.get throws BufferUnderflowException on a short frame, and the length
		// value is kept but never checked.
		int l_length = 2; 
		sv_length.setEn("length");
		byte [] b_length = new byte[l_length];
		sv_length.setValue(b_length);
		bb.get(b_length);
		root.add(sv_length);
		//header
		SectionValue sv_header = new SectionValue();
		int l_header = 8; 
		sv_header.setEn("header");
		byte [] b_header = new byte[l_header];
		sv_header.setValue(b_header);
		bb.get(b_header);
		root.add(sv_header);
		//command
		SectionValue sv_command = new SectionValue();
		int l_command = 2; 
		sv_command.setEn("command");
		byte [] b_command = new byte[l_command];
		sv_command.setValue(b_command);
		bb.get(b_command);
		root.add(sv_command);
		//data
		SectionWrap sw_data = new SectionWrap();
		sw_data.setEn("data");
		root.add(sw_data);
		//error
		SectionValue sv_error = new SectionValue();
		int l_error = 2; 
		sv_error.setEn("error");
		sv_error.setFormat("X");
		byte [] b_error = new byte[l_error];
		sv_error.setValue(b_error);
		bb.get(b_error);
		sw_data.add(sv_error);
		// Success is either ASCII "00" or two zero bytes, since && groups before ||; any other
		// code returns a tree whose data holds only error.
		if( 0x30 == b_error[0] && 0x30 == b_error[1] || b_error[0] == 0x00 && b_error[1] == 0x00){
			//keyHead
			SectionValue sv_keyHead = new SectionValue();
			int l_keyHead = 1; 
			sv_keyHead.setEn("keyHead");
			byte [] b_keyHead = new byte[l_keyHead];
			sv_keyHead.setValue(b_keyHead);
			bb.get(b_keyHead);
			sw_data.add(sv_keyHead);
			//key
			SectionValue sv_key = new SectionValue();
			int l_key = script.Len(); 
			sv_key.setEn("key");
			byte [] b_key = new byte[l_key];
			sv_key.setValue(b_key);
			bb.get(b_key);
			sw_data.add(sv_key);
			//kcv
			SectionValue sv_kcv = new SectionValue();
			// kcv is read right after the key, its width again taken from the script rather than
			// from the frame; a width beyond the remaining bytes throws BufferUnderflowException.
			int l_kcv = script.KCVLen(); 
			sv_kcv.setEn("kcv");
			byte [] b_kcv = new byte[l_kcv];
			sv_kcv.setValue(b_kcv);
			bb.get(b_kcv);
			sw_data.add(sv_kcv);
			 //tailSep
			SectionValue sv_tailSep = new SectionValue();
			int l_tailSep = 1; 
			if( bb.remaining()>= l_tailSep){
				sv_tailSep.setEn("tailSep");
				byte [] b_tailSep = new byte[l_tailSep];
				sv_tailSep.setValue(b_tailSep);
				bb.get(b_tailSep);
				sw_data.add(sv_tailSep);
			}
			//tail
			SectionValue sv_tail = new SectionValue();
			int l_tail = bb.remaining(); 
			// Always true: the tail takes every byte left and is empty only when nothing remains.
			if( bb.remaining()>= l_tail){
				sv_tail.setEn("tail");
				byte [] b_tail = new byte[l_tail];
				sv_tail.setValue(b_tail);
				bb.get(b_tail);
				sw_data.add(sv_tail);
			}
			
			//解析结束,封装协议对象
			Protocol protocol = new Protocol(null, null, null, root, "");
			Packet pack = new Packet(protocol);
			return pack;
		}else{
			Protocol protocol = new Protocol(null, null, null, root, "");
			Packet pack = new Packet(protocol);
			return pack;
		}
	}

}
