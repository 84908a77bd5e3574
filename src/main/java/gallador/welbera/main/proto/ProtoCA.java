/*
 * Builds and reads a length-prefixed binary message. rend turns a params map (a "header" value
 * plus a "data" map) into bytes, and parse splits a received buffer back into a tree of named
 * sections. Each method first creates a ScriptForCA and hands it the params map. The script's
 * answers decide which optional parts rend writes and how long the variable PIN block is in parse.
 * rend leaves its buffer positioned after the last written byte, and parse begins with flip, so
 * parse expects its input in that write-mode state. Fields are written back to back with no
 * separators other than the fixed constants, so the order of the blocks in rend is the wire
 * layout.
 */
package gallador.welbera.main.proto;

import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptForCA;

/**
 * Declares no fields of its own; each call creates its own buffer and ScriptForCA, so nothing
 * carries over from one call to the next.
 */
public class ProtoCA extends ProtoOpt {
    /**
     * Writes the fields in wire order into a 10240-byte buffer, converting each value with the
     * same type switch: an Integer is formatted with the field's pattern, a byte[] is written as
     * is, a String uses the platform default charset, and a Character or Byte gives one byte.
     * Required fields throw SydApiException when absent and optional ones are skipped. Overflowing
     * the buffer makes put throw: inside a field's try block this becomes a SydApiException, while
     * in the fixed-constant puts it propagates as BufferOverflowException.
     */
    public ByteBuffer rend(java.util.Map<String,Object> params)
    {
        java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);
        ScriptForCA script = new ScriptForCA();
        script.set$packet(params);
        // Reserves positions 0 and 1 for the length, which the absolute puts at the end fill in
        // once the total is known.
        bs.put(new byte[2]);
        try{
        byte[] header = null;
        Object tmpheader = params.get("header");
        if(tmpheader instanceof Integer){
            // %08d pads to eight digits, so 123 becomes "00000123", matching the fixed 8-byte
            // header that parse reads. A longer number or a negative one is not cut, and String or
            // byte[] headers are written at whatever length they have.
            header = String.format("%08d",tmpheader).getBytes();
        }else if(tmpheader instanceof byte[]){
            header = (byte[])tmpheader;
        }else if(tmpheader instanceof String){
            header = ((String)tmpheader).getBytes();
        }else if(tmpheader instanceof Character){
            header = new byte[1];
            // Only the low 8 bits of the char are kept, so any character above 0xFF loses its high
            // byte.
            header[0] = (byte) (((Character)tmpheader)&0xff);
        }else if(tmpheader instanceof Byte){
            header = new byte[1];
            header[0] = (byte) tmpheader;
        }else{
            header = null;
        }
        if(header == null){  throw new com.welbera.SydApiException("header 是必须字段", -1);    }
        bs.put(header);
        }catch(Exception e){
            throw new com.welbera.SydApiException("header 填充错误", -1);
        }
        // A fixed two-byte constant that takes the two bytes right after the header; parse reads
        // the same position as command.
        bs.put(Util.hexString2Bytes("4341"));
        // The cast is unchecked. If "data" is absent, data is null, and the first data.get below
        // throws inside the sourceZpk try, where it is reported as a sourceZpk filling error.
        Map<String,Object> data = (Map<String,Object>)params.get("data");
        try{
        byte[] sourceZpk = null;
        Object tmpsourceZpk = data.get("sourceZpk");
        if(tmpsourceZpk instanceof Integer){
            // %d adds no padding, so an Integer is written at exactly its digit count.
            sourceZpk = String.format("%d",tmpsourceZpk).getBytes();
        }else if(tmpsourceZpk instanceof byte[]){
            sourceZpk = (byte[])tmpsourceZpk;
        }else if(tmpsourceZpk instanceof String){
            sourceZpk = ((String)tmpsourceZpk).getBytes();
        }else if(tmpsourceZpk instanceof Character){
            sourceZpk = new byte[1];
            sourceZpk[0] = (byte) (((Character)tmpsourceZpk)&0xff);
        }else if(tmpsourceZpk instanceof Byte){
            sourceZpk = new byte[1];
            sourceZpk[0] = (byte) tmpsourceZpk;
        }else{
            sourceZpk = null;
        }
        if(sourceZpk == null){  throw new com.welbera.SydApiException("sourceZpk 是必须字段", -1);    }
        bs.put(sourceZpk);
        }catch(Exception e){
            throw new com.welbera.SydApiException("sourceZpk 填充错误", -1);
        }
        try{
        byte[] purposeZpk = null;
        Object tmppurposeZpk = data.get("purposeZpk");
        if(tmppurposeZpk instanceof Integer){
            purposeZpk = String.format("%d",tmppurposeZpk).getBytes();
        }else if(tmppurposeZpk instanceof byte[]){
            purposeZpk = (byte[])tmppurposeZpk;
        }else if(tmppurposeZpk instanceof String){
            purposeZpk = ((String)tmppurposeZpk).getBytes();
        }else if(tmppurposeZpk instanceof Character){
            purposeZpk = new byte[1];
            purposeZpk[0] = (byte) (((Character)tmppurposeZpk)&0xff);
        }else if(tmppurposeZpk instanceof Byte){
            purposeZpk = new byte[1];
            purposeZpk[0] = (byte) tmppurposeZpk;
        }else{
            purposeZpk = null;
        }
        if(purposeZpk == null){  throw new com.welbera.SydApiException("purposeZpk 是必须字段", -1);    }
        bs.put(purposeZpk);
        }catch(Exception e){
            throw new com.welbera.SydApiException("purposeZpk 填充错误", -1);
        }
        try{
        byte[] algorithmKey = null;
        Object tmpalgorithmKey = data.get("algorithmKey");
        if(tmpalgorithmKey instanceof Integer){
            // %01d sets a one-digit minimum, so every integer is written at its natural width, the
            // same as %d.
            algorithmKey = String.format("%01d",tmpalgorithmKey).getBytes();
        }else if(tmpalgorithmKey instanceof byte[]){
            algorithmKey = (byte[])tmpalgorithmKey;
        }else if(tmpalgorithmKey instanceof String){
            algorithmKey = ((String)tmpalgorithmKey).getBytes();
        }else if(tmpalgorithmKey instanceof Character){
            algorithmKey = new byte[1];
            algorithmKey[0] = (byte) (((Character)tmpalgorithmKey)&0xff);
        }else if(tmpalgorithmKey instanceof Byte){
            algorithmKey = new byte[1];
            algorithmKey[0] = (byte) tmpalgorithmKey;
        }else{
            algorithmKey = null;
        }
        // algorithmKey is optional. An absent key or an unsupported type such as Long leaves it
        // null, and nothing is written, not even a placeholder.
        if(algorithmKey!=null){
            bs.put(algorithmKey);
        }
        }catch(Exception e){
            throw new com.welbera.SydApiException("algorithmKey 填充错误", -1);
        }
        // Whether this one-byte marker is written depends on script.sca(), which has the params
        // given to set$packet. A sca$option of 0 or 1 selects between the two constants and any
        // other int writes nothing. A missing entry throws NullPointerException when unboxed by
        // the int cast, and a non-Integer throws ClassCastException.
        if(script.sca()){
            switch((int)data.get("sca$option")){
                case 0:
                bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                bs.put(Util.hexString2Bytes("32"));
                    break;
            }
        }
        // Follows the same rules as the sca block but is keyed by dca$option. When both conditions
        // hold, two marker bytes are written, sca first.
        if(script.dca()){
            switch((int)data.get("dca$option")){
                case 0:
                bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                bs.put(Util.hexString2Bytes("32"));
                    break;
            }
        }
        try{
        byte[] businessKey = null;
        Object tmpbusinessKey = data.get("businessKey");
        if(tmpbusinessKey instanceof Integer){
            businessKey = String.format("%01d",tmpbusinessKey).getBytes();
        }else if(tmpbusinessKey instanceof byte[]){
            businessKey = (byte[])tmpbusinessKey;
        }else if(tmpbusinessKey instanceof String){
            businessKey = ((String)tmpbusinessKey).getBytes();
        }else if(tmpbusinessKey instanceof Character){
            businessKey = new byte[1];
            businessKey[0] = (byte) (((Character)tmpbusinessKey)&0xff);
        }else if(tmpbusinessKey instanceof Byte){
            businessKey = new byte[1];
            businessKey[0] = (byte) tmpbusinessKey;
        }else{
            businessKey = null;
        }
        if(businessKey!=null){
            bs.put(businessKey);
        }
        }catch(Exception e){
            throw new com.welbera.SydApiException("businessKey 填充错误", -1);
        }
        // Two fixed bytes, always written between the optional businessKey and sourcePinBlock.
        bs.put(Util.hexString2Bytes("3132"));
        try{
        byte[] sourcePinBlock = null;
        Object tmpsourcePinBlock = data.get("sourcePinBlock");
        if(tmpsourcePinBlock instanceof Integer){
            // %016d pads an Integer to sixteen digits, so 1234 becomes twelve zeros followed by
            // 1234.
            sourcePinBlock = String.format("%016d",tmpsourcePinBlock).getBytes();
        }else if(tmpsourcePinBlock instanceof byte[]){
            sourcePinBlock = (byte[])tmpsourcePinBlock;
        }else if(tmpsourcePinBlock instanceof String){
            sourcePinBlock = ((String)tmpsourcePinBlock).getBytes();
        }else if(tmpsourcePinBlock instanceof Character){
            sourcePinBlock = new byte[1];
            sourcePinBlock[0] = (byte) (((Character)tmpsourcePinBlock)&0xff);
        }else if(tmpsourcePinBlock instanceof Byte){
            sourcePinBlock = new byte[1];
            sourcePinBlock[0] = (byte) tmpsourcePinBlock;
        }else{
            sourcePinBlock = null;
        }
        if(sourcePinBlock == null){  throw new com.welbera.SydApiException("sourcePinBlock 是必须字段", -1);    }
        bs.put(sourcePinBlock);
        }catch(Exception e){
            throw new com.welbera.SydApiException("sourcePinBlock 填充错误", -1);
        }
        try{
        byte[] sourcePinBlockFormat = null;
        Object tmpsourcePinBlockFormat = data.get("sourcePinBlockFormat");
        if(tmpsourcePinBlockFormat instanceof Integer){
            // %02d gives two digits, so 1 becomes "01", the same two-byte width parse uses for
            // purposePinBlockFormat.
            sourcePinBlockFormat = String.format("%02d",tmpsourcePinBlockFormat).getBytes();
        }else if(tmpsourcePinBlockFormat instanceof byte[]){
            sourcePinBlockFormat = (byte[])tmpsourcePinBlockFormat;
        }else if(tmpsourcePinBlockFormat instanceof String){
            sourcePinBlockFormat = ((String)tmpsourcePinBlockFormat).getBytes();
        }else if(tmpsourcePinBlockFormat instanceof Character){
            sourcePinBlockFormat = new byte[1];
            sourcePinBlockFormat[0] = (byte) (((Character)tmpsourcePinBlockFormat)&0xff);
        }else if(tmpsourcePinBlockFormat instanceof Byte){
            sourcePinBlockFormat = new byte[1];
            sourcePinBlockFormat[0] = (byte) tmpsourcePinBlockFormat;
        }else{
            sourcePinBlockFormat = null;
        }
        if(sourcePinBlockFormat == null){  throw new com.welbera.SydApiException("sourcePinBlockFormat 是必须字段", -1);    }
        bs.put(sourcePinBlockFormat);
        }catch(Exception e){
            throw new com.welbera.SydApiException("sourcePinBlockFormat 填充错误", -1);
        }
        try{
        byte[] purposePinBlockFormat = null;
        Object tmppurposePinBlockFormat = data.get("purposePinBlockFormat");
        if(tmppurposePinBlockFormat instanceof Integer){
            purposePinBlockFormat = String.format("%02d",tmppurposePinBlockFormat).getBytes();
        }else if(tmppurposePinBlockFormat instanceof byte[]){
            purposePinBlockFormat = (byte[])tmppurposePinBlockFormat;
        }else if(tmppurposePinBlockFormat instanceof String){
            purposePinBlockFormat = ((String)tmppurposePinBlockFormat).getBytes();
        }else if(tmppurposePinBlockFormat instanceof Character){
            purposePinBlockFormat = new byte[1];
            purposePinBlockFormat[0] = (byte) (((Character)tmppurposePinBlockFormat)&0xff);
        }else if(tmppurposePinBlockFormat instanceof Byte){
            purposePinBlockFormat = new byte[1];
            purposePinBlockFormat[0] = (byte) tmppurposePinBlockFormat;
        }else{
            purposePinBlockFormat = null;
        }
        if(purposePinBlockFormat == null){  throw new com.welbera.SydApiException("purposePinBlockFormat 是必须字段", -1);    }
        bs.put(purposePinBlockFormat);
        }catch(Exception e){
            throw new com.welbera.SydApiException("purposePinBlockFormat 填充错误", -1);
        }
        try{
        byte[] account = null;
        Object tmpaccount = data.get("account");
        if(tmpaccount instanceof Integer){
            // %012d pads to twelve digits, so 42 becomes "000000000042".
            account = String.format("%012d",tmpaccount).getBytes();
        }else if(tmpaccount instanceof byte[]){
            account = (byte[])tmpaccount;
        }else if(tmpaccount instanceof String){
            account = ((String)tmpaccount).getBytes();
        }else if(tmpaccount instanceof Character){
            account = new byte[1];
            account[0] = (byte) (((Character)tmpaccount)&0xff);
        }else if(tmpaccount instanceof Byte){
            account = new byte[1];
            account[0] = (byte) tmpaccount;
        }else{
            account = null;
        }
        if(account == null){  throw new com.welbera.SydApiException("account 是必须字段", -1);    }
        bs.put(account);
        }catch(Exception e){
            throw new com.welbera.SydApiException("account 填充错误", -1);
        }
        // Two fixed bytes, written only when script.tailSep() holds, directly before the optional
        // tail.
        if(script.tailSep()){
        bs.put(Util.hexString2Bytes("3139"));
        }
        try{
        byte[] tail = null;
        Object tmptail = data.get("tail");
        if(tmptail instanceof Integer){
            tail = String.format("%d",tmptail).getBytes();
        }else if(tmptail instanceof byte[]){
            tail = (byte[])tmptail;
        }else if(tmptail instanceof String){
            tail = ((String)tmptail).getBytes();
        }else if(tmptail instanceof Character){
            tail = new byte[1];
            tail[0] = (byte) (((Character)tmptail)&0xff);
        }else if(tmptail instanceof Byte){
            tail = new byte[1];
            tail[0] = (byte) tmptail;
        }else{
            tail = null;
        }
        // tail is written last with no length of its own, so its size is only implied by the total
        // in the prefix.
        if(tail!=null){
            bs.put(tail);
        }
        }catch(Exception e){
            throw new com.welbera.SydApiException("tail 填充错误", -1);
        }
        // 2-byte big-endian length prefix, excluding the prefix itself
        int len = bs.position() - 2;
        // len/256 gives the high byte and len%256 the low byte, so 300 gives 0x01 then 0x2C. The
        // largest possible len, 10238, fits in two bytes.
        bs.put(0,(byte)(0xff&(len/256)));
        bs.put(1,(byte)(0xff&(len%256)));
        // Returned without flip: position is at the end of the message and limit is the capacity,
        // so a reader starting from byte 0 has to flip it first, as parse does with its input.
        return bs;
    }
    /**
     * Reads a fixed prefix of length (2), header (8) and command (2) into the root, then error (2)
     * into a nested data section, and reads the rest only when error means success. Each bb.get
     * needs that many bytes remaining and throws BufferUnderflowException otherwise. The length
     * prefix is stored but never compared with the number of bytes actually present.
     */
    public Packet parse(java.nio.ByteBuffer bb, java.util.Map<String,Object> params)
    {
        // flip sets limit to the current position and position to 0. A buffer that was already
        // flipped has position 0, so flipping it again makes limit 0 and the first get underflows.
        bb.flip();
        ScriptForCA script = new ScriptForCA();
        // 获取根
        SectionWrap root = new SectionWrap();
        // The script receives the root before any section is added, so its later pinLen() call
        // runs with all sections read so far already in that tree.
        script.set$final(root);
        script.set$packet(params);
        // get 获取  0 0 length  2
        com.welbera.proto.section.SectionValue lengthSV = new com.welbera.proto.section.SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        // The SectionValue keeps a reference to the array before get fills it, so the section ends
        // up holding the bytes read.
        bb.get(lengthB);root.add(lengthSV);
        // get 获取 2 2 header 8
        com.welbera.proto.section.SectionValue headerSV = new com.welbera.proto.section.SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        // header is always taken as exactly 8 bytes, the width that %08d gives an Integer header
        // in rend.
        bb.get(headerB);root.add(headerSV);
        // get 获取 10 2 command 2
        com.welbera.proto.section.SectionValue commandSV = new com.welbera.proto.section.SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);root.add(commandSV);
        // get 获取 12 data
        SectionWrap dataSW = new SectionWrap();
        // data is attached to root before it has children; each child appears in it as it is read.
        dataSW.setEn("data");root.add(dataSW);
        // get 获取 12 2 error 2
        com.welbera.proto.section.SectionValue errorSV = new com.welbera.proto.section.SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
    dataSW.add(errorSV);
    // Success is either two ASCII '0' characters or two zero bytes. Any other code ends parsing
    // here, so the data section holds only error and any further bytes stay unread.
    if(('0' == errorB[0] && '0' == errorB[1])|| (errorB[0] == 0 && errorB[1] == 0)){
        // get 获取 14 2 pinLen 2
        com.welbera.proto.section.SectionValue pinLenSV = new com.welbera.proto.section.SectionValue();
        int pinLenLen = 2;
        pinLenSV.setEn("pinLen");
        byte[] pinLenB = new byte[pinLenLen];
        pinLenSV.setValue(pinLenB);
        bb.get(pinLenB);
    dataSW.add(pinLenSV);
    // get 获取 16 purposePinBlock, length from script.pinLen()
        com.welbera.proto.section.SectionValue purposePinBlockSV = new com.welbera.proto.section.SectionValue();
        // The length comes from script.pinLen(), which is called only after pinLen has been added
        // to the tree. A value larger than the bytes left throws BufferUnderflowException, and a
        // negative one throws NegativeArraySizeException.
        int purposePinBlockLen = script.pinLen();
        purposePinBlockSV.setEn("purposePinBlock");
        byte[] purposePinBlockB = new byte[purposePinBlockLen];
        purposePinBlockSV.setValue(purposePinBlockB);
        bb.get(purposePinBlockB);
    dataSW.add(purposePinBlockSV);
    // get 获取 purposePinBlockFormat 2
        com.welbera.proto.section.SectionValue purposePinBlockFormatSV = new com.welbera.proto.section.SectionValue();
        int purposePinBlockFormatLen = 2;
        purposePinBlockFormatSV.setEn("purposePinBlockFormat");
        byte[] purposePinBlockFormatB = new byte[purposePinBlockFormatLen];
        purposePinBlockFormatSV.setValue(purposePinBlockFormatB);
        bb.get(purposePinBlockFormatB);
    dataSW.add(purposePinBlockFormatSV);
    // optional 1-byte tail separator, only if bytes remain
        com.welbera.proto.section.SectionValue tailSepSV = new com.welbera.proto.section.SectionValue();
        int tailSepLen = 1;
        // Only the presence of a byte is checked, not its value, so whatever byte follows
        // purposePinBlockFormat is taken as tailSep.
        if(bb.remaining()>=tailSepLen){
        tailSepSV.setEn("tailSep");
        byte[] tailSepB = new byte[tailSepLen];
        tailSepSV.setValue(tailSepB);
        bb.get(tailSepB);
        dataSW.add(tailSepSV);
    }
        com.welbera.proto.section.SectionValue tailSV = new com.welbera.proto.section.SectionValue();
        int tailLen = bb.remaining();
        // The tail takes every remaining byte, so this condition always holds. The tail section is
        // always added, and is empty when no bytes remain.
        if(bb.remaining()>=tailLen){
        tailSV.setEn("tail");
        byte[] tailB = new byte[tailLen];
        tailSV.setValue(tailB);
        bb.get(tailB);
        dataSW.add(tailSV);
    }
}
// Only the section tree is passed to Protocol; its other arguments are null and the last is an
// empty string.
return new Packet(new Protocol(null, null, null, root, ""));
    }
}
