/*
 * Encodes and decodes the 0203 command frame. rend writes a two-byte length slot, the header from
 * params, the command bytes 0x02 0x03, a script-computed handler length and the handler from the
 * data map, then fills the slot. parse flips the received buffer and reads length, header, command
 * and a two-byte error code into a SectionWrap tree. On success it goes on to read dataLen, a data
 * section sized by the script, an optional separator and the remaining tail. A ScriptFor0203
 * shares params with both paths, and in parse it also shares the tree.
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

import gallador.welbera.main.script.ScriptFor0203;

public class Proto0203 extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String,Object> params) {
	    // A put beyond this 10 KB capacity throws BufferOverflowException. Inside the try blocks
	    // it is rethrown as the fill-error SydApiException.
	    ByteBuffer bs = ByteBuffer.allocate(10*1024);
	    //脚本调用
	    ScriptFor0203 script = new ScriptFor0203();
	    script.set$packet(params);
	    // Reserves two bytes for the big-endian body length, which is filled in at the end.
	    bs.put(new byte[2]);
		try{
    		byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer header is padded to eight ASCII digits, so 5 gives "00000005". A
            // Character keeps only its low 8 bits.
            if (tmpheader instanceof java.lang.Integer) {
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof java.lang.String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof java.lang.Character) {
                header = new byte[1]; 
                header[0] = (byte)(((Character)tmpheader)&0xFF);
            } else if (tmpheader instanceof java.lang.Byte) {
                header = new byte[1]; 
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
    		// This throw sits inside the try, so a missing header surfaces as the fill-error
    		// exception below.
    		if(header==null){
    			throw new SydApiException("header 是必须字段", -1);
    		}
    		bs.put(header);
		}catch(Exception e){
           throw new SydApiException("header 填充错误", -1);
		}
		// The command bytes are 0x02 0x03.
		bs.put(Util.hexString2Bytes("0203"));
		
		// If data is absent, data.get throws NullPointerException inside the handler try block,
		// which is reported as the handler fill error.
		Map<String,Object> data = (Map<String, Object>) params.get("data");
		//计算数据
		Object handlerLen_value = script.calcHandlerLen();
		// A null or unlisted type writes nothing here.
		if (handlerLen_value instanceof java.lang.Integer) { 
		    bs.put(String.format("%08d",handlerLen_value).getBytes());
		} else if (handlerLen_value instanceof byte[]) { 
		    bs.put((byte[]) handlerLen_value);
		} else if (handlerLen_value instanceof String) { 
		    bs.put(((String) handlerLen_value).getBytes());
		} else if (handlerLen_value instanceof java.lang.Character) { 
			bs.put((byte)(((Character)handlerLen_value)&0xFF));
		}else if (handlerLen_value instanceof java.lang.Byte) { 
			bs.put((byte) handlerLen_value);
		}
		try{
    		byte[] handler = null;
            Object tmphandler = data.get("handler");
            // An Integer handler uses %d without padding, unlike header.
            if (tmphandler instanceof java.lang.Integer) {
                handler = String.format("%d", tmphandler).getBytes();
            } else if (tmphandler instanceof byte[]) {
                handler = (byte[]) tmphandler;
            } else if (tmphandler instanceof java.lang.String) {
                handler = ((String) tmphandler).getBytes();
            } else if (tmphandler instanceof java.lang.Character) {
                handler = new byte[1]; 
                handler[0] = (byte)(((Character)tmphandler)&0xFF);
            } else if (tmphandler instanceof java.lang.Byte) {
                handler = new byte[1]; 
                handler[0] = (Byte) tmphandler;
            } else {
                handler = null;
            }
    		if(handler==null){
    			throw new SydApiException("handler 是必须字段", -1);
    		}
    		bs.put(handler);
		}catch(Exception e){
           throw new SydApiException("handler 填充错误", -1);
		}
	    // For example, header 8, command 2, handlerLen 8 and a 5-byte handler leave position at
	    // 25, giving len 23, written as 0x00 0x17.
	    int len = bs.position() - 2;
		bs.put(0, (byte)(0xFF&(len/256)));
		bs.put(1, (byte)(0xFF&(len%256)));
		// Returned unflipped, with position after the last byte.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
	    // Makes the just-filled bytes readable. A short frame makes any fixed get below throw
	    // BufferUnderflowException.
	    bb.flip();
	    //脚本调用
	    ScriptFor0203 script = new ScriptFor0203();
	    //解析节
	    SectionWrap root = new SectionWrap();
	    // The script shares this root tree, so the sections added below are in the tree it holds.
	    script.set$final(root);
	    script.set$packet(params);
	    //节值
        SectionValue length_sv = new SectionValue();
        int length_len = 2;
        length_sv.setEn("length");
        byte[] length_b = new byte[length_len];
        length_sv.setValue(length_b);
        bb.get(length_b);
        root.add(length_sv);
	    SectionValue header_sv = new SectionValue();
	    int header_len = 8;
	    header_sv.setEn("header");
	    byte[] header_b = new byte[header_len];
	    header_sv.setValue(header_b);
	    bb.get(header_b);
	    root.add(header_sv);
	    SectionValue command_sv = new SectionValue();
	    int command_len = 2;
	    command_sv.setEn("command");
	    byte[] command_b = new byte[command_len];
	    command_sv.setValue(command_b);
	    bb.get(command_b);
	    root.add(command_sv);
	    //分组
        SectionWrap data_sw = new SectionWrap();
        data_sw.setEn("data");
        root.add(data_sw);
        //节值
        SectionValue error_sv = new SectionValue();
        int error_len = 2;
        error_sv.setEn("error");
        error_sv.setFormat("X");
        byte[] error_b = new byte[error_len];
        error_sv.setValue(error_b);
        bb.get(error_b);
        // Success means ASCII "00" or two zero bytes. Otherwise the packet holds only length,
        // header, command and error.
        data_sw.add(error_sv);
        //判断成功和不成功 不成功直接跳出
        if (0x30==(error_b[0])&&0x30==(error_b[1])||error_b[0]==0x00&&error_b[1]==0x00) {
        //节值 
        SectionValue dataLen_sv = new SectionValue();
        int dataLen_len =8;
        dataLen_sv.setEn("dataLen");
        byte[] dataLen_b = new byte[dataLen_len];
        dataLen_sv.setValue(dataLen_b);
        bb.get(dataLen_b);
        data_sw.add(dataLen_sv);
        //节值 
        SectionValue data_sv = new SectionValue();
        // Sized by the script once dataLen is in the tree. A non-Integer result fails the cast,
        // and null fails unboxing.
        int data_len = (Integer) script.calcDataLen();
        data_sv.setEn("data");
        byte[] data_b = new byte[data_len];
        data_sv.setValue(data_b);
        bb.get(data_b);
        data_sw.add(data_sv);
        //data结束
        SectionValue sep_sv = new SectionValue();
        int sep_len = 1;
        // One separator byte is read only if any remain after data.
        if(bb.remaining()>=sep_len){
            sep_sv.setEn("tailSep");
            byte[] sep_b = new byte[sep_len];
            sep_sv.setValue(sep_b);
            bb.get(sep_b);
            data_sw.add(sep_sv);
        }
        SectionValue sv_c = new SectionValue();
        // The tail takes every byte left after tailSep, so this always adds a tail section, empty
        // when nothing remains.
        int c_len = bb.remaining();
        if(bb.remaining()>=c_len){
            sv_c.setEn("tail");
            byte[] c_b = new byte[c_len];
            sv_c.setValue(c_b);
            bb.get(c_b);
            data_sw.add(sv_c);
        }
        Packet pkt= new Packet(new Protocol(null,null,null,root,""));
        return pkt;
       }
		// On a failure code, the bytes after the error code are left unread.
		Packet pkt= new Packet(new Protocol(null,null,null,root,""));
		return pkt;
	}
}
