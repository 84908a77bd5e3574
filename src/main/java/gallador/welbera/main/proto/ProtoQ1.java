/*
 * Builds and parses a length-prefixed byte message. rend writes a two-byte placeholder, the
 * header, two fixed command bytes and three one-byte option codes. It then writes DEK, an optional
 * businessKey, a length from the script and infoData, then an optional vector length, vector,
 * separator and tail, and finally back-fills the placeholder with the body length. parse reads a
 * reply in order: length, header, command, then a data group that starts with a two-byte error
 * code; the rest of the body is read only when that code means success. Each method makes its own
 * ScriptForQ1 and hands it the params map, and parse also gives it the root wrap so infoData can
 * be sized from what has been read.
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

import gallador.welbera.main.script.ScriptForQ1;

/**
 * Holds no fields, so each call to rend or parse stands alone with a fresh script.
 */
public class ProtoQ1 extends ProtoOpt {
    /**
     * The buffer has a fixed capacity of 10240 bytes, and any put past that throws
     * BufferOverflowException. Fields are written one after another with no separators other than
     * the optional one below.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptForQ1 script= new ScriptForQ1();
        // The script gets params before dataLen, vectorLength, vector and tailSep are asked, so
        // their answers can depend on the request.
        script.set$packet(params);
        // Two zero bytes keep room for the length prefix, which is written last with absolute puts
        // once the body size is known.
        bs.put(new byte[2]);
        try{
            byte[] b;
            Object obj = params.get("header");
            if(obj instanceof Integer){
                // An Integer header is zero-padded to at least eight digits, so 42 becomes
                // "00000042". Byte arrays and strings are written as given, with no length check,
                // and strings use the platform default charset.
                b = String.format("%08d", obj).getBytes();
            }else if(obj instanceof byte[]){
                b = (byte[]) obj;
            }else if(obj instanceof String){
                b = ((String)obj).getBytes();
            }else if(obj instanceof Character){
                b = new byte[1];
                // A Character keeps only its low eight bits.
                b[0] = (byte) (0xff&(Character) obj);
            }else if(obj instanceof Byte){
                b = new byte[1];
                b[0] = (byte) obj;
            }else {
                b = null;
            }
            if(b== null){
                throw new SydApiException( "header 是必须字段",-1);
            }
            bs.put(b);
        }catch(Exception e){
            // This also catches the "required" exception thrown just above, so a missing header is
            // reported with the filling-error message instead.
            throw new SydApiException( "header 填充错误",-1);
        }
        bs.put(Util.hexString2Bytes("5131"));
        // This is an unchecked cast, and a missing data entry makes the unboxing below throw
        // NullPointerException.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // The option must be an Integer or the cast throws. Values 0 to 5 map to one byte from
        // 0x31 to 0x36; any other value writes nothing because there is no default branch.
        switch((int) data.get("alg$option")){
            case 0:
                bs.put(Util.hexString2Bytes("31")); break;
            case 1:
                bs.put(Util.hexString2Bytes("32")); break;
            case 2:
                bs.put(Util.hexString2Bytes("33")); break;
            case 3:
                bs.put(Util.hexString2Bytes("34")); break;
            case 4:
                bs.put(Util.hexString2Bytes("35")); break;
            case 5:
                bs.put(Util.hexString2Bytes("36")); break;
        }
        // Values 0 to 3 map to 0x31 to 0x34, so 1 writes 0x32. Other values add no byte and shift
        // every later field.
        switch((int) data.get("roundModel$option")){
            case 0:
                bs.put(Util.hexString2Bytes("31")); break;
            case 1:
                bs.put(Util.hexString2Bytes("32")); break;
            case 2:
                bs.put(Util.hexString2Bytes("33")); break;
            case 3:
                bs.put(Util.hexString2Bytes("34")); break;
        }
        // Unlike the two options above, this one starts at 0x30, so 1 writes 0x31, and values
        // outside 0 to 2 write nothing.
        switch((int) data.get("fullMode$option")){
            case 0:
                bs.put(Util.hexString2Bytes("30")); break;
            case 1:
                bs.put(Util.hexString2Bytes("31")); break;
            case 2:
                bs.put(Util.hexString2Bytes("32")); break;
        }
        try{
            byte[] b;
            Object obj = data.get("DEK");
            if(obj instanceof Integer){
                // An Integer DEK is written as unpadded decimal digits, so 7 becomes the single
                // byte "7".
                b = String.format("%d", obj).getBytes();
            }else if(obj instanceof byte[]){
                b = (byte[]) obj;
            }else if(obj instanceof String){
                b = ((String)obj).getBytes();
            }else if(obj instanceof Character){
                b = new byte[1];
                b[0] = (byte) (0xff&(Character) obj);
            }else if(obj instanceof Byte){
                b = new byte[1];
                b[0] = (byte) obj;
            }else {
                b = null;
            }
            if(b== null){
                throw new SydApiException( "DEK 是必须字段",-1);
            }
            bs.put(b);
        }catch(Exception e){
            throw new SydApiException( "DEK 填充错误",-1);
        }
        // businessKey is optional: a null or unsupported value writes nothing and throws nothing.
        try{
            byte[] b;
            Object obj = data.get("businessKey");
            if(obj instanceof Integer){
                // For non-negative numbers "%01d" writes the same digits as "%d".
                b = String.format("%01d", obj).getBytes();
            }else if(obj instanceof byte[]){
                b = (byte[]) obj;
            }else if(obj instanceof String){
                b = ((String)obj).getBytes();
            }else if(obj instanceof Character){
                b = new byte[1];
                b[0] = (byte) (0xff&(Character) obj);
            }else if(obj instanceof Byte){
                b = new byte[1];
                b[0] = (byte) obj;
            }else {
                b = null;
            }
            if(b != null){
                bs.put(b);
            }
        }catch(Exception e){
            throw new SydApiException( "businessKey 填充错误",-1);
        }
        // An Integer length is padded to four digits, so 25 becomes "0025". A null or other type
        // writes nothing.
        Object dataLen = script.dataLen();
        if(dataLen instanceof Integer){
            bs.put(String.format("%04d", dataLen).getBytes());
        }else if(dataLen instanceof byte[]){
            bs.put((dataLen instanceof String)?((String)dataLen).getBytes():(byte[])dataLen);
        }else if(dataLen instanceof String){
            bs.put((dataLen instanceof String)?((String)dataLen).getBytes():(byte[])dataLen);
        }else if(dataLen instanceof Character){
            bs.put((byte) (0xff&(Character)dataLen));
        }else if(dataLen instanceof Byte){
            bs.put((Byte)dataLen);
        }
        try{
            byte[] b;
            Object obj = data.get("infoData");
            if(obj instanceof Integer){
                b = String.format("%d", obj).getBytes();
            }else if(obj instanceof byte[]){
                b = (byte[]) obj;
            }else if(obj instanceof String){
                b = ((String)obj).getBytes();
            }else if(obj instanceof Character){
                b = new byte[1];
                b[0] = (byte) (0xff&(Character) obj);
            }else if(obj instanceof Byte){
                b = new byte[1];
                b[0] = (byte) obj;
            }else {
                b = null;
            }
            // As with header, this exception is caught below and replaced by the filling-error
            // message.
            if(b== null){
                throw new SydApiException( "infoData 是必须字段",-1);
            }
            bs.put(b);
        }catch(Exception e){
            throw new SydApiException( "infoData 填充错误",-1);
        }
        // The script result is unboxed, so a null return throws. An Integer vector length
        // becomes two digits, so 8 gives "08".
        if(script.vectorLength()){
            Object vectorLen = script.vectorLen();
            if(vectorLen instanceof Integer){
                bs.put(String.format("%02d", vectorLen).getBytes());
            }else if(vectorLen instanceof byte[]){
                bs.put((vectorLen instanceof String)?((String)vectorLen).getBytes():(byte[])vectorLen);
            }else if(vectorLen instanceof String){
                bs.put((vectorLen instanceof String)?((String)vectorLen).getBytes():(byte[])vectorLen);
            }else if(vectorLen instanceof Character){
                bs.put((byte) (0xff&(Character)vectorLen));
            }else if(vectorLen instanceof Byte){
                bs.put((Byte)vectorLen);
            }
        }
        // When vector() is true the vector field is required, and a missing value fails the whole
        // build.
        if(script.vector()){
          try{
            byte[] b;
            Object obj = data.get("vector");
            if(obj instanceof Integer){
                b = String.format("%d", obj).getBytes();
            }else if(obj instanceof byte[]){
                b = (byte[]) obj;
            }else if(obj instanceof String){
                b = ((String)obj).getBytes();
            }else if(obj instanceof Character){
                b = new byte[1];
                b[0] = (byte) (0xff&(Character) obj);
            }else if(obj instanceof Byte){
                b = new byte[1];
                b[0] = (byte) obj;
            }else {
                b = null;
            }
            if(b== null){
                throw new SydApiException( "vector 是必须字段",-1);
            }
            bs.put(b);
          }catch(Exception e){
            throw new SydApiException( "vector 填充错误",-1);
          }
        }
        //尾分隔符存在，放尾分隔符
        if(script.tailSep()){
            // These two fixed bytes are written only when the script asks for a tail separator.
            // tail itself is written in either case when present.
            bs.put(Util.hexString2Bytes("3139"));
        }
      try{
        byte[] b;
        // tail is optional and, like businessKey, is skipped silently when absent.
        Object obj = data.get("tail");
        if(obj instanceof Integer){
            b = String.format("%d", obj).getBytes();
        }else if(obj instanceof byte[]){
            b = (byte[]) obj;
        }else if(obj instanceof String){
            b = ((String)obj).getBytes();
        }else if(obj instanceof Character){
            b = new byte[1];
            b[0] = (byte) (0xff&(Character) obj);
        }else if(obj instanceof Byte){
            b = new byte[1];
            b[0] = (byte) obj;
        }else {
            b = null;
        }
        if(b != null){
            bs.put(b);
        }
      }catch(Exception e){
        throw new SydApiException( "tail 填充错误",-1);
      }
        //规定头2字节
        int len = bs.position() - 2;
        // The length counts only the bytes after the two-byte prefix and is stored high byte
        // first. For example, a 300-byte body gives 0x01 then 0x2C; above 65535 the high byte
        // wraps.
        bs.put(0, (byte)(0xFF &len / 256));
        bs.put(1, (byte)(0xFF &len % 256));
        // The buffer comes back unflipped, with its position after the last written byte.
        return bs;
    }


    /**
     * flip makes everything up to the current position readable, so bb is expected with its
     * position at the end of the received bytes. Each fixed-size read below throws
     * BufferUnderflowException when too few bytes remain.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();

        ScriptForQ1 script= new ScriptForQ1();
        SectionWrap root = new SectionWrap();
        // The script gets root while it is still empty and adds nothing to it here.
        script.set$final(root);
        script.set$packet(params);
        SectionValue length = new SectionValue();
        int lengthLen = 2 ;
        length.setEn("length");

            byte[] lengthB = new byte[lengthLen];
            length.setValue(lengthB);
            bb.get(lengthB);
          
        // The received length prefix is stored but never compared with the number of bytes
        // actually present.
        root.add(length);
        SectionValue header = new SectionValue();
        int headerLen = 8 ;
        header.setEn("header");

            byte[] headerB = new byte[headerLen];
            header.setValue(headerB);
            bb.get(headerB);
          
        root.add(header);
        SectionValue command = new SectionValue();
        int commandLen = 2 ;
        command.setEn("command");

            byte[] commandB = new byte[commandLen];
            command.setValue(commandB);
            bb.get(commandB);
          
        root.add(command);
        // The error code and the reply body are grouped under this data wrap rather than directly
        // under root.
        SectionWrap data = new SectionWrap();
        
        data.setEn("data");
        
        root.add(data);
        SectionValue error = new SectionValue();
        int errorLen = 2 ;
        error.setEn("error");
        error.setFormat("X");
        
            byte[] errorB = new byte[errorLen];
            error.setValue(errorB);
            bb.get(errorB);
        data.add(error);
             // Success is two ASCII '0' bytes or two zero bytes, since && binds tighter than ||.
             // Any other code skips the body and returns root holding only length, header, command
             // and the error.
             if(0x30 == errorB[0] && 0x30 == errorB[1] || errorB[0]==0x0 && errorB[1]==0x0){
          
        SectionValue dataLength = new SectionValue();
        int dataLengthLen = 4 ;
        dataLength.setEn("dataLength");

            byte[] dataLengthB = new byte[dataLengthLen];
            dataLength.setValue(dataLengthB);
            bb.get(dataLengthB);
          
        data.add(dataLength);
        SectionValue infoData = new SectionValue();
        // The script was given root before reading began. Anything it reads from there at
        // this point sees only the sections added so far, dataLength included.
        int infoDataLen = script.resDataLen();
        infoData.setEn("infoData");

            // A negative size from resDataLen throws NegativeArraySizeException, and one larger
            // than what remains throws BufferUnderflowException.
            byte[] infoDataB = new byte[infoDataLen];
            infoData.setValue(infoDataB);
            bb.get(infoDataB);
          
        data.add(infoData);
        SectionValue tailSep = new SectionValue();
        int tailSepLen = 1 ;
        // The one-byte separator is read and added only when at least one byte is left, so a reply
        // ending at infoData has no tailSep section.
        if(bb.remaining() >= tailSepLen){
            tailSep.setEn("tailSep");

            byte[] tailSepB = new byte[tailSepLen];
            tailSep.setValue(tailSepB);
            bb.get(tailSepB);
          
        data.add(tailSep);
        }
        SectionValue tail = new SectionValue();
        int tailLen = bb.remaining() ;
        // The tail takes every byte left after tailSep, so this check always passes and tail may be
        // an empty value.
        if(bb.remaining() >= tailLen){
            tail.setEn("tail");

            byte[] tailB = new byte[tailLen];
            tail.setValue(tailB);
            bb.get(tailB);
          
        data.add(tail);
        }
          }
          else{
            // This builds the same kind of Packet as the success path; only the sections under
            // data differ.
            return new Packet(new Protocol(null,null,null,root,""));
          }
        return new Packet(new Protocol(null,null,null,root,""));
    }
}
