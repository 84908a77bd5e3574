/*
 * Writes a message carrying hashData and an optional tail, and reads back a response holding a
 * signature. rend fills a 10240-byte buffer with a two-byte big-endian length, the header, a fixed
 * command code, hashData, a separator when script.tailSep() is true, and the tail if one is given.
 * parse flips the received buffer and splits it into a SectionWrap tree; after the length, header,
 * command and error fields it reads the signature fields and the trailing bytes only on a success
 * code. Each call builds its own ScriptFor97 from pak.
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

import gallador.welbera.main.script.ScriptFor97;

public class Proto97 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> pak) {
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor97 script = new ScriptFor97();
        script.set$packet(pak);
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            Object tmpheader = pak.get("header");
            if(tmpheader instanceof Integer){
                // Integer headers are zero-padded to at least eight digits, the width parse reads
                // back; 42 becomes 00000042.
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
        bs.put(Util.hexString2Bytes("3937"));
        // A data value that is not a Map throws ClassCastException outside any try; a null data
        // fails at data.get and is reported as a hashData error.
        Map<String, Object> data = (Map<String, Object>) pak.get("data");
        try {
            byte[] hashData = null;
            Object tmphashData = data.get("hashData");
            if(tmphashData instanceof Integer){
                // Plain %d adds no padding, so the length varies with the value: 42 gives two
                // bytes, -42 three.
                hashData = String.format("%d", tmphashData).getBytes();
            }else if(tmphashData instanceof byte[]){
							hashData = (byte[])tmphashData;
						}else if(tmphashData instanceof String){
                hashData = ((String)tmphashData).getBytes();
            }else if(tmphashData instanceof Character){
                hashData = new byte[1];
                hashData[0] = (byte) (((Character)tmphashData).charValue()&0xff);
            }else if(tmphashData instanceof Byte){
                hashData = new byte[1];
                hashData[0] = (Byte)tmphashData;
            }

            if(hashData == null)
                throw new SydApiException("hashData 是必须字段", -1);

            bs.put(hashData);
        } catch (Exception e) {
            throw new SydApiException("hashData 填充错误", -1);
        }
        // Whether the separator is written is decided by the script, which was handed pak at the
        // start of rend.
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

            // Unlike hashData, tail is optional: a missing key or an unsupported type writes
            // nothing and raises no error.
            if(tail != null)
								bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // Big-endian count of the bytes after the prefix: 1000 gives 1000/256 = 3 and 1000%256 =
        // 232, so the bytes are 0x03 and 0xE8.
        int len = bs.position() - 2;
        bs.put(0, (byte)( (0xff&(len/256)) ));
        bs.put(1, (byte)( (0xff&(len%256)) ));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> pak) {
        // Expects bb as left after the received bytes were written into it; the fields up to the
        // signature are read without checking remaining, so a short buffer throws
        // BufferUnderflowException.
        bb.flip();
        ScriptFor97 script = new ScriptFor97();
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
				errorSV.setEn("error"); errorSV.setFormat("X"); byte[] errorB = new byte[errorLen]; errorSV.setValue(errorB); bb.get(errorB); dataSW.add(errorSV);
// Both bytes ASCII '0' or both zero count as success; any other code ends data after the error
// section.
if('0' == errorB[0] && '0' == errorB[1]  || (errorB[0] == 0 && errorB[1] == 0)){
    SectionValue signatureLenSV = new SectionValue();
        int signatureLenLen = 4 ;
				// The four signatureLen bytes are in the tree before script.signatureLen() is
				// asked for the signature's own length.
				signatureLenSV.setEn("signatureLen"); byte[] signatureLenB = new byte[signatureLenLen]; signatureLenSV.setValue(signatureLenB); bb.get(signatureLenB); dataSW.add(signatureLenSV);
    SectionValue signatureSV = new SectionValue();
        int signatureLen = script.signatureLen() ;
				signatureSV.setEn("signature"); byte[] signatureB = new byte[signatureLen]; signatureSV.setValue(signatureB); bb.get(signatureB); dataSW.add(signatureSV);
    SectionValue tailSepSV = new SectionValue();
        int tailSepLen = 1 ;
				// Unlike the fields above, the separator is read only if a byte remains, so a
				// response ending right after the signature still parses.
				if(bb.remaining() >= tailSepLen){ tailSepSV.setEn("tailSep"); byte[] tailSepB = new byte[tailSepLen]; tailSepSV.setValue(tailSepB); bb.get(tailSepB); dataSW.add(tailSepSV); }
    SectionValue tailSV = new SectionValue();
        int tailLen = bb.remaining() ;
				// The tail takes every byte left after the separator, so this check always passes
				// and tail is an empty section only when none remain.
				if(bb.remaining() >= tailLen){ tailSV.setEn("tail"); byte[] tailB = new byte[tailLen]; tailSV.setValue(tailB); bb.get(tailB); dataSW.add(tailSV); }

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
