/*
 * Writes a message carrying a token, and reads back a response that holds only an error code and
 * optional trailing bytes. rend builds the layout in a 10240-byte buffer: a two-byte big-endian
 * length, the header, a fixed command code, a token length from ScriptFor98, the token from pak's
 * data map, a separator when script.tailSep() is true and an optional tail. parse reads length,
 * header, command and error into a SectionWrap tree and reads no token fields back. Each call
 * builds its own script from pak.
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

import gallador.welbera.main.script.ScriptFor98;

public class Proto98 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> pak) {
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor98 script = new ScriptFor98();
        script.set$packet(pak);
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            Object tmpheader = pak.get("header");
            if(tmpheader instanceof Integer){
                // An Integer header becomes at least eight zero-padded digits, so 42 gives
                // 00000042; other types than those below leave header null.
                header = String.format("%08d", tmpheader).getBytes();
            }else if(tmpheader instanceof byte[]){
							header = (byte[])tmpheader;
						}else if(tmpheader instanceof String){
                header = ((String)tmpheader).getBytes();
            }else if(tmpheader instanceof Character){
                header = new byte[1];
                header[0] = (byte) (((Character)tmpheader).charValue()&0xff);
            }else if(tmpheader instanceof Byte){
                header = new byte[1];
                header[0] = (Byte)tmpheader;
            }

            if(header == null)
                throw new SydApiException("header 是必须字段", -1);

            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("3938"));
        // A data value that is not a Map throws ClassCastException here; a null data fails inside
        // the token block and is reported as a token error.
        Map<String, Object> data = (Map<String, Object>) pak.get("data");
        // The length field is whatever script.tokenLen() returns, written before the token. An
        // Integer is padded to four digits (64 gives 0064); null or any other type writes nothing.
        // This sits outside any try, so an overflow here surfaces as a plain
        // BufferOverflowException.
        Object tokenLen = script.tokenLen();
        if(tokenLen instanceof Integer){
             bs.put(String.format("%04d", tokenLen).getBytes());
        }else if(tokenLen instanceof byte[]){
            bs.put((byte[])tokenLen);
        }else if(tokenLen instanceof String){
            bs.put(((String)tokenLen).getBytes());
        }else if(tokenLen instanceof Character){
             bs.put((byte) (((Character)tokenLen).charValue()&0xff));
        }else if(tokenLen instanceof Byte){
             bs.put((Byte)tokenLen);
        }
        try {
            byte[] token = null;
            Object tmptoken = data.get("token");
            if(tmptoken instanceof Integer){
                // No padding, so an Integer token such as 7 is a single byte.
                token = String.format("%d", tmptoken).getBytes();
            }else if(tmptoken instanceof byte[]){
							token = (byte[])tmptoken;
						}else if(tmptoken instanceof String){
                token = ((String)tmptoken).getBytes();
            }else if(tmptoken instanceof Character){
                token = new byte[1];
                token[0] = (byte) (((Character)tmptoken).charValue()&0xff);
            }else if(tmptoken instanceof Byte){
                token = new byte[1];
                token[0] = (Byte)tmptoken;
            }

            if(token == null)
                throw new SydApiException("token 是必须字段", -1);

            bs.put(token);
        } catch (Exception e) {
            throw new SydApiException("token 填充错误", -1);
        }
        // The separator goes between token and tail only when the script asks for it.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if(tmptail instanceof Integer){
                tail = String.format("%d", tmptail).getBytes();
            }else if(tmptail instanceof byte[]){
							tail = (byte[])tmptail;
						}else if(tmptail instanceof String){
                tail = ((String)tmptail).getBytes();
            }else if(tmptail instanceof Character){
                tail = new byte[1];
                tail[0] = (byte) (((Character)tmptail).charValue()&0xff);
            }else if(tmptail instanceof Byte){
                tail = new byte[1];
                tail[0] = (Byte)tmptail;
            }

            // tail is optional: a missing key or unsupported type writes nothing and raises no
            // error.
            if(tail != null)
								bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // Big-endian count of the bytes after the prefix: 1030 gives 1030/256 = 4 and 1030%256 =
        // 6, so the bytes are 0x04 and 0x06.
        int len = bs.position() - 2;
        bs.put(0, (byte)( (0xff&(len/256)) ));
        bs.put(1, (byte)( (0xff&(len%256)) ));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> pak) {
        // Expects bb as left after writing the received bytes; the four fixed fields are read
        // unchecked, so fewer than 14 bytes throws BufferUnderflowException.
        bb.flip();
        ScriptFor98 script = new ScriptFor98();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(pak);
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2 ;
				lengthSV.setEn("length"); byte[] lengthB = new byte[lengthLen]; lengthSV.setValue(lengthB); bb.get(lengthB); root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        int headerLen = 8 ;
				headerSV.setEn("header"); byte[] headerB = new byte[headerLen]; headerSV.setValue(headerB); bb.get(headerB); root.add(headerSV);
        SectionValue commandSV = new SectionValue();
        int commandLen = 2 ;
				commandSV.setEn("command"); byte[] commandB = new byte[commandLen]; commandSV.setValue(commandB); bb.get(commandB); root.add(commandSV);
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data"); root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = 2 ;
				// Only the error code sits under data unless the code means success.
				errorSV.setEn("error"); errorSV.setFormat("X"); byte[] errorB = new byte[errorLen]; errorSV.setValue(errorB); bb.get(errorB); dataSW.add(errorSV);
// On success, an optional 1-byte separator and a tail of the bytes left follow the error code.
if('0' == errorB[0] && '0' == errorB[1]  || (errorB[0] == 0 && errorB[1] == 0)){
    SectionValue tailSepSV = new SectionValue();
        int tailSepLen = 1 ;
				// The guard lets a success response end right after the error code, leaving the
				// separator out of the tree.
				if(bb.remaining() >= tailSepLen){ tailSepSV.setEn("tailSep"); byte[] tailSepB = new byte[tailSepLen]; tailSepSV.setValue(tailSepB); bb.get(tailSepB); dataSW.add(tailSepSV); }
    SectionValue tailSV = new SectionValue();
        int tailLen = bb.remaining() ;
				// The tail takes every byte left, so this check always passes.
				if(bb.remaining() >= tailLen){ tailSV.setEn("tail"); byte[] tailB = new byte[tailLen]; tailSV.setValue(tailB); bb.get(tailB); dataSW.add(tailSV); }

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
