/*
 * Builds and reads command-92 packets as byte buffers. rend writes a two-byte length placeholder,
 * the header from the parameter map, the fixed command code, an optional separator chosen by
 * ScriptFor92 and an optional tail from the "data" submap, then back-fills the length. parse walks
 * a received buffer field by field into a SectionWrap tree of length, header, command and a "data"
 * wrap, and stops after the error field when it reports failure. ScriptFor92 receives the
 * parameter map (and, in parse, the tree being built) before any field is handled.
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

import gallador.welbera.main.script.ScriptFor92;

public class Proto92 extends ProtoOpt {

	//渲染一个92命令协议包
	public ByteBuffer rend(Map<String,Object> param){
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor92 script = new ScriptFor92();
		script.set$packet(param);
		//压入长度占位
		bs.put(new byte[2]);
		//压入标头
		try{
			byte[] opt4header = null;
			Object value = param.get("header");
			if(value instanceof Integer){
				// An Integer header is zero-padded to eight digits, so 42 becomes "00000042",
				// matching the eight-byte header that parse reads.
				opt4header = String.format("%08d", value).getBytes();
			} else if(value instanceof byte[]){
				opt4header = (byte[]) value;
			} else if(value instanceof String){
				
				opt4header = ((String) value).getBytes();
			} else if(value instanceof Character){
				opt4header = new byte[1];
				opt4header[0] = (byte) (((char)value) & 0xFF);
			} else if(value instanceof Byte){
				opt4header = new byte[1];
				opt4header[0] = (byte)value;
			} else {
				opt4header = null;
			}
			if(opt4header==null){
				throw new SydApiException("header 是必须字段", -1);
			}
		
			bs.put(opt4header);
		}catch(Exception e){
			// Any failure in this block, including the missing-header exception thrown just above,
			// surfaces as this one fill-error message.
			throw new SydApiException("header 填充错误", -1);
		}
		
		//压入命令
		bs.put(Util.hexString2Bytes("3932"));
		
		// When "data" is absent, dataMap is null and the get below throws inside the try, which
		// ends in the tail fill error.
		Map<String,Object> dataMap = (Map<String,Object>) param.get("data");
		boolean flag = script.tailSep();
		if(flag){
			bs.put(Util.hexString2Bytes("3139"));
		}
		try{
			byte[] opt4tail = null;
			Object value = dataMap.get("tail");
			if(value instanceof Integer){
				// Unlike the header, an Integer tail is not padded, so 7 is written as "7".
				opt4tail = String.format("%d", value).getBytes();
			} else if(value instanceof byte[]){
				opt4tail = (byte[]) value;
			} else if(value instanceof String){
				
				opt4tail = ((String) value).getBytes();
			} else if(value instanceof Character){
				opt4tail = new byte[1];
				opt4tail[0] = (byte) (((char)value) & 0xFF);
			} else if(value instanceof Byte){
				opt4tail = new byte[1];
				opt4tail[0] = (byte)value;
			} else {
				opt4tail = null;
			}
			// A missing or unsupported tail value writes nothing, so the tail is optional.
			if(opt4tail!=null){
				bs.put(opt4tail);
			}
		
		}catch(Exception e){
			throw new SydApiException("tail 填充错误", -1);
		}
		
		//在起始位处压入数据区的长度
		int len = bs.position() - 2;
		// The length excludes its own two bytes: an eight-byte header, a two-byte command and a
		// five-byte tail give 15, stored as 0x00 then 0x0F.
		bs.put(0,(byte) (0xFF & (len / 256))); 	// 写高位字节
		bs.put(1,(byte) (0xFF & (len % 256)));	// 写低位字节
		return bs;
	}
	//解析一个92命令应答协议包
	public Packet parse(ByteBuffer bb,Map<String,Object> param){
		// Expects bb in write mode with its position at the end of the received data; each get
		// below throws BufferUnderflowException when too few bytes remain.
		bb.flip();
	
		ScriptFor92 script = new ScriptFor92();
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
		// Parsing goes on only when both error bytes are 0x30 or both are 0x00; any other code
		// returns a tree that holds only length, header, command and error.
		if((0x30!= line_5[0] || 0x30!=line_5[1] ) && (line_5[0]!=0 || line_5[1]!=0)) {
			return new Packet(new Protocol(null,null,null,root,""));
		}
			
	   	
		SectionValue e_v_6 = new SectionValue();
		
		int len_6 = 16;
		e_v_6.setEn("equipType");
		byte[] line_6 = new byte[len_6];
		e_v_6.setValue(line_6);
		
		bb.get(line_6);
		
		e_w_4.add(e_v_6);
			
		SectionValue e_v_7 = new SectionValue();
		
		int len_7 = 16;
		e_v_7.setEn("equipNo");
		byte[] line_7 = new byte[len_7];
		e_v_7.setValue(line_7);
		
		bb.get(line_7);
		
		e_w_4.add(e_v_7);
			
		SectionValue e_v_8 = new SectionValue();
		
		int len_8 = 4;
		e_v_8.setEn("equipPkLen");
		byte[] line_8 = new byte[len_8];
		e_v_8.setValue(line_8);
		
		bb.get(line_8);
		
		e_w_4.add(e_v_8);
			
		SectionValue e_v_9 = new SectionValue();
		
		// The range check makes a negative length raise the same BufferUnderflowException as a
		// short buffer, instead of a NegativeArraySizeException.
		int len_9 = script.resequipPkLen();
		if (len_9 < 0 || len_9 > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		e_v_9.setEn("equipPk");
		byte[] line_9 = new byte[len_9];
		e_v_9.setValue(line_9);
		
		bb.get(line_9);
		
		e_w_4.add(e_v_9);
			
		SectionValue e_v_10 = new SectionValue();
		
				int len_10 = 64;
		e_v_10.setEn("authSign");
		byte[] line_10 = new byte[len_10];
		e_v_10.setValue(line_10);
		
		bb.get(line_10);
		
		e_w_4.add(e_v_10);
			
		SectionValue e_v_11 = new SectionValue();
		//剩余数据足够时才读取此字段
		if(bb.remaining()>=1){
			int len_11 = 1;
			e_v_11.setEn("tailSep");
			byte[] line_11 = new byte[len_11];
			e_v_11.setValue(line_11);
			
			bb.get(line_11);
			
			e_w_4.add(e_v_11);
		}
		SectionValue e_v_12 = new SectionValue();
		//剩余数据足够时才读取此字段
		if(bb.remaining()>=0){
			// tail takes every byte that remains.
			int len_12 = bb.remaining();
			e_v_12.setEn("tail");
			byte[] line_12 = new byte[len_12];
			e_v_12.setValue(line_12);
			
			bb.get(line_12);
			
			e_w_4.add(e_v_12);
		}
		
		return new Packet(new Protocol(null,null,null,root,""));
	}
	
}
