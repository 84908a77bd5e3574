/*
 * Encodes a request map into a length-prefixed frame and decodes a reply frame into a tree of
 * named sections. rend writes a two-byte placeholder, header, a fixed command code, the data
 * fields, an optional separator chosen by ScriptForA2.tailSep() and an optional tail, then
 * back-fills the length. parse reads fixed-width fields and, only on a success error code, goes on
 * to read keyHead, a key sized by ScriptForA2.Len(), an optional tailSep and the remaining tail.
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

import gallador.welbera.main.script.ScriptForA2;

public class ProtoA2 extends ProtoOpt {

	@SuppressWarnings("unchecked")
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// A frame past 10240 bytes makes put throw BufferOverflowException, so the length always
		// fits the two prefix bytes.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptForA2 script = new ScriptForA2();
		//赋值
		script.set$packet(packet);
		//长度
		bs.put(new byte [2]);
		//header
		try{
			// An Integer becomes zero-padded text, here width 8 so 42 gives "00000042", though a
			// longer number keeps all its digits; a String uses the platform default charset.
			byte [] header = null;
			Object h = packet.get("header");
			if(h instanceof Integer )
				header = String.format("%08d", h).getBytes();
			else if(h instanceof byte[] )
				header = (byte[]) h;
			else if(h instanceof String )
				header = ((String)h).getBytes();
			else if(h instanceof Character ){
				header = new byte[1];
				// Only the low 8 bits survive: a char of value 0x141 is written as 0x41.
				header[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				header = new byte[1];
				header[0] = (Byte)h;
			}else{
				header = null;
			}
			// The catch below turns any Exception from this block, including a buffer overflow,
			// into the fill-error SydApiException.
			if(header == null)
				throw new SydApiException("header 是必须字段",-1);
			bs.put(header);
		}catch(Exception ex){
			throw new SydApiException("header 填充错误", -1);
		}
		//command
		bs.put(Util.hexString2Bytes("4132"));
		//数据域的属性
		Map<String,Object> data = (Map<String,Object>)packet.get("data");
		//keyType
		try{
			// data.get is inside the try, so a packet with no data map fails here and is reported
			// as the keyType fill error; an Integer 7 is padded to "007".
			byte [] keyType = null;
			Object h = data.get("keyType");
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
		//solution
		try{
			byte [] solution = null;
			Object h = data.get("solution");
			// Width 1 adds no padding to non-negative values: 12 still gives "12", so the value
			// alone decides the byte count.
			if(h instanceof Integer )
				solution = String.format("%01d", h).getBytes();
			else if(h instanceof byte[] )
				solution = (byte[]) h;
			else if(h instanceof String )
				solution = ((String)h).getBytes();
			else if(h instanceof Character ){
				solution = new byte[1];
				solution[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				solution = new byte[1];
				solution[0] = (Byte)h;
			}else{
				solution = null;
			}
			if(solution == null)
				throw new SydApiException("solution 是必须字段",-1);
			bs.put(solution);
		}catch(Exception ex){
			throw new SydApiException("solution 填充错误", -1);
		}
		//flag
		try{
			byte [] flag = null;
			Object h = data.get("flag");
			if(h instanceof Integer )
				flag = String.format("%01d", h).getBytes();
			else if(h instanceof byte[] )
				flag = (byte[]) h;
			else if(h instanceof String )
				flag = ((String)h).getBytes();
			else if(h instanceof Character ){
				flag = new byte[1];
				flag[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				flag = new byte[1];
				flag[0] = (Byte)h;
			}else{
				flag = null;
			}
			if(flag == null)
				throw new SydApiException("flag 是必须字段",-1);
			bs.put(flag);
		}catch(Exception ex){
			throw new SydApiException("flag 填充错误", -1);
		}
		//print
		try{
			byte [] print  = null;
			Object h = data.get("print");
			// print uses plain %d, so an Integer writes exactly its digits.
			if(h instanceof Integer )
				print = String.format("%d", h).getBytes();
			else if(h instanceof byte[] )
				print = (byte[]) h;
			else if(h instanceof String )
				print = ((String)h).getBytes();
			else if(h instanceof Character ){
				print = new byte[1];
				print[0] = (byte)(((Character)h)& 0xFF);
			}else if(h instanceof Byte){
				print = new byte[1];
				print[0] = (Byte)h;
			}else{
				print = null;
			}
			if(print == null)
				throw new SydApiException("print 是必须字段",-1);
			bs.put(print);
		}catch(Exception ex){
			throw new SydApiException("print 填充错误", -1);
		}
		//tailSep
		boolean isTailSep = script.tailSep();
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
			// Unlike the other fields, a null or unsupported tail writes nothing instead of
			// failing.
			if(tail != null)
				bs.put(tail);
		}catch(Exception ex){
			throw new SydApiException("tail 填充错误", -1);
		}
		// The prefix is excluded: an 8-byte header, 2-byte command, 3-byte keyType and one byte
		// each for solution, flag and print give position 18 and len 16, stored big-endian as 0x00
		// 0x10.
		int len = bs.position() - 2;
		bs.put(0,(byte) ( 0xFF & (len / 256)));
		bs.put(1,(byte) ( 0xFF & (len % 256)));
		// Returned without flip, so a reader must flip before draining it.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// flip expects bb to have just been filled in write mode.
		bb.flip();
		ScriptForA2 script = new ScriptForA2();
		SectionWrap root = new SectionWrap();
		//设置 根
		script.set$final(root);
		//设置预赋值的参数
		script.set$packet(packet);
		//length
		SectionValue sv_length = new SectionValue();
		// bb.get throws BufferUnderflowException when too few bytes remain; the length value is
		// stored but never used to bound the reads.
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
		// && binds tighter than ||, so success means both error bytes are ASCII '0' or both are
		// zero; any other pair leaves data holding only error.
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
			// The key width comes from script.Len(), called after keyHead is added, not from the
			// frame.
			int l_key = script.Len(); 
			sv_key.setEn("key");
			byte [] b_key = new byte[l_key];
			sv_key.setValue(b_key);
			bb.get(b_key);
			sw_data.add(sv_key);
			 //tailSep
			SectionValue sv_tailSep = new SectionValue();
			int l_tailSep = 1; 
			// tailSep is one byte, taken only if any byte is left after the key.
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
			// Always true, as the tail takes every byte left; it is empty only when nothing
			// remains.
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
