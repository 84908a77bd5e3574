/*
 * Encodes and decodes the 0202 command frame. rend writes a two-byte length slot, then the header
 * from params, the command bytes 0x02 0x02, a handler length, the handler, a data length and
 * data1, and finally fills the slot. A ScriptFor0202 built on the same params supplies both length
 * values. parse flips the received buffer and reads length, header, command and a two-byte error
 * code into a SectionWrap tree. Only on a success code does it also read handlerLen, handler, an
 * optional separator and the tail; it then wraps the tree in a Packet.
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

import gallador.welbera.main.script.ScriptFor0202;

public class Proto0202 extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String,Object> params) {
	    // The 10 KB capacity bounds the whole frame. A put past it throws BufferOverflowException;
	    // inside the try blocks that becomes the fill-error SydApiException, and elsewhere it
	    // propagates unchanged.
	    ByteBuffer bs = ByteBuffer.allocate(10*1024);
	    //脚本调用
	    ScriptFor0202 script = new ScriptFor0202();
	    // The script gets the same params map the frame is built from, before either calc call
	    // below runs.
	    script.set$packet(params);
	    // Reserves bytes 0 and 1 for the big-endian body length, which is written once every field
	    // is in place.
	    bs.put(new byte[2]);
		try{
    		byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer header becomes eight zero-padded ASCII digits, so 42 gives "00000042".
            // Byte arrays and Strings are copied as their bytes, and a Character keeps only its
            // low 8 bits, so 'A' gives 0x41.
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
    		// SydApiException is unchecked here, since rend declares no throws, so this throw is
    		// caught by the catch below. The caller therefore sees the fill-error message, not
    		// this one.
    		if(header==null){
    			throw new SydApiException("header 是必须字段", -1);
    		}
    		bs.put(header);
		}catch(Exception e){
           throw new SydApiException("header 填充错误", -1);
		}
		// The command code: the hex string yields the two bytes 0x02 0x02.
		bs.put(Util.hexString2Bytes("0202"));
		
		// There is no null check. A missing data map raises NullPointerException at data.get
		// inside the handler try block, and it is reported as the handler fill error.
		Map<String,Object> data = (Map<String, Object>) params.get("data");
		//计算数据
		Object handlerLen_value = script.calcInHandlerLen();
		// Uses the same conversions as header. A value of any other type, including null, writes
		// nothing, and the frame then lacks this field.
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
            if (tmphandler instanceof java.lang.Integer) {
                // Unlike header, an Integer handler is formatted with %d and no padding, so 7
                // becomes the single byte "7".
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
		//计算数据
		Object dataLen_value = script.calcDataLen();
		// The data length sits between handler and data1, mirroring the handlerLen/handler pair,
		// and follows the same type rules.
		if (dataLen_value instanceof java.lang.Integer) { 
		    bs.put(String.format("%08d",dataLen_value).getBytes());
		} else if (dataLen_value instanceof byte[]) { 
		    bs.put((byte[]) dataLen_value);
		} else if (dataLen_value instanceof String) { 
		    bs.put(((String) dataLen_value).getBytes());
		} else if (dataLen_value instanceof java.lang.Character) { 
			bs.put((byte)(((Character)dataLen_value)&0xFF));
		}else if (dataLen_value instanceof java.lang.Byte) { 
			bs.put((byte) dataLen_value);
		}
		try{
    		byte[] data1 = null;
            Object tmpdata1 = data.get("data1");
            if (tmpdata1 instanceof java.lang.Integer) {
                data1 = String.format("%d", tmpdata1).getBytes();
            } else if (tmpdata1 instanceof byte[]) {
                data1 = (byte[]) tmpdata1;
            } else if (tmpdata1 instanceof java.lang.String) {
                data1 = ((String) tmpdata1).getBytes();
            } else if (tmpdata1 instanceof java.lang.Character) {
                data1 = new byte[1]; 
                data1[0] = (byte)(((Character)tmpdata1)&0xFF);
            } else if (tmpdata1 instanceof java.lang.Byte) {
                data1 = new byte[1]; 
                data1[0] = (Byte) tmpdata1;
            } else {
                data1 = null;
            }
    		if(data1==null){
    			throw new SydApiException("data1 是必须字段", -1);
    		}
    		bs.put(data1);
		}catch(Exception e){
           throw new SydApiException("data1 填充错误", -1);
		}
	    // The length excludes its own two bytes. With header 8, command 2, handlerLen 8, a 4-byte
	    // handler, dataLen 8 and a 6-byte data1, position is 38 and len is 36.
	    int len = bs.position() - 2;
		// A big-endian split: len 300 gives 0x01 then 0x2C. The absolute puts leave the position
		// unchanged, and the 10 KB capacity keeps len below 65536.
		bs.put(0, (byte)(0xFF&(len/256)));
		bs.put(1, (byte)(0xFF&(len%256)));
		// Returned unflipped, with position just past the last byte and limit still at capacity.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
	    // Expects a buffer that was just filled. flip makes its bytes readable from index 0. Each
	    // fixed-size get below throws BufferUnderflowException if the frame is shorter.
	    bb.flip();
	    //脚本调用
	    ScriptFor0202 script = new ScriptFor0202();
	    //解析节
	    SectionWrap root = new SectionWrap();
	    // The script is handed the same root tree that the sections are added to below.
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
        // Format "X" is set only on the error code; every other section keeps the SectionValue
        // default.
        error_sv.setFormat("X");
        byte[] error_b = new byte[error_len];
        error_sv.setValue(error_b);
        bb.get(error_b);
        // Next the error code picks the branch. Success is ASCII "00" (0x30 0x30) or two zero
        // bytes. Any other code goes straight to a packet holding only length, header, command and
        // error.
        data_sw.add(error_sv);
        //判断成功和不成功 不成功直接跳出
        if (0x30==(error_b[0])&&0x30==(error_b[1])||error_b[0]==0x00&&error_b[1]==0x00) {
		//节值 
        SectionValue handlerLen_sv = new SectionValue();
        // Read as 8 raw bytes, matching the 8-digit field rend writes for an Integer.
        int handlerLen_len =8;
        handlerLen_sv.setEn("handlerLen");
        byte[] handlerLen_b = new byte[handlerLen_len];
        handlerLen_sv.setValue(handlerLen_b);
        bb.get(handlerLen_b);
        data_sw.add(handlerLen_sv);
        //节值 
        SectionValue handler_sv = new SectionValue();
        // The script is asked for the size after handlerLen has joined the tree. A non-Integer
        // result fails the cast, and null fails unboxing with NullPointerException.
        int handler_len = (Integer) script.calcHandlerLen();
        handler_sv.setEn("handler");
        byte[] handler_b = new byte[handler_len];
        handler_sv.setValue(handler_b);
        bb.get(handler_b);
        data_sw.add(handler_sv);
        //data结束
        SectionValue sep_sv = new SectionValue();
        int sep_len = 1;
        // The separator is optional: it is read only if at least one byte remains after the
        // handler.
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
        // The Protocol carries only the root tree and an empty string; its first three arguments
        // are null.
        Packet pkt= new Packet(new Protocol(null,null,null,root,""));
        return pkt;
       }
		// On the failure path, any bytes after the error code stay unread in bb.
		Packet pkt= new Packet(new Protocol(null,null,null,root,""));
		return pkt;
	}
}
