/*
 * Writes one message from a caller's map and reads another from received bytes, using a layout
 * that starts with a two-byte big-endian length. rend fills a buffer with the length placeholder,
 * the header from pak, a fixed command code, then keyA, keyB, sln and alg from pak's nested data
 * map, each converted by its runtime type. parse flips a received buffer and cuts fixed-size
 * fields into a SectionWrap tree named length, header, command and data, reading the key and info
 * fields only when the error code signals success. Each call makes its own ScriptFor96 and hands
 * it pak, so nothing is kept between calls.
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

import gallador.welbera.main.script.ScriptFor96;

public class Proto96 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> pak) {
        // The 10240-byte capacity bounds the message: a put past it throws
        // BufferOverflowException, which each field's try turns into a SydApiException with code
        // -1. It also keeps the count at most 10238, so two bytes always hold it.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor96 script = new ScriptFor96();
        script.set$packet(pak);
        // Reserves index 0 and 1 for the length, overwritten once every field is written.
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            Object tmpheader = pak.get("header");
            // An Integer is zero-padded to at least eight digits (42 becomes the bytes of
            // 00000042, while 123456789 stays nine bytes), byte[] is written as is, a String uses
            // the platform default charset, and a Character or Byte gives one byte, a Character
            // keeping only its low eight bits. Any other type, or a missing key, leaves header
            // null.
            if(tmpheader instanceof Integer){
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
        bs.put(Util.hexString2Bytes("3936"));
        // A data value that is not a Map throws ClassCastException here, outside any try; a null
        // data passes the cast and fails at the first data.get, so it is reported as a keyA error.
        Map<String, Object> data = (Map<String, Object>) pak.get("data");
        try {
            byte[] keyA = null;
            Object tmpkeyA = data.get("keyA");
            if(tmpkeyA instanceof Integer){
                // Padding to at least 33 digits: 7 becomes 32 zeros and then 7, and -5 becomes a
                // minus sign, 31 zeros and 5, still 33 bytes.
                keyA = String.format("%033d", tmpkeyA).getBytes();
            }else if(tmpkeyA instanceof byte[]){
							keyA = (byte[])tmpkeyA;
						}else if(tmpkeyA instanceof String){
                keyA = ((String)tmpkeyA).getBytes();
            }else if(tmpkeyA instanceof Character){
                keyA = new byte[1];
                keyA[0] = (byte) (((Character)tmpkeyA).charValue()&0xff);
            }else if(tmpkeyA instanceof Byte){
                keyA = new byte[1];
                keyA[0] = (Byte)tmpkeyA;
            }

            if(keyA == null)
                throw new SydApiException("keyA 是必须字段", -1);

            bs.put(keyA);
        } catch (Exception e) {
            throw new SydApiException("keyA 填充错误", -1);
        }
        try {
            byte[] keyB = null;
            Object tmpkeyB = data.get("keyB");
            if(tmpkeyB instanceof Integer){
                keyB = String.format("%033d", tmpkeyB).getBytes();
            }else if(tmpkeyB instanceof byte[]){
							keyB = (byte[])tmpkeyB;
						}else if(tmpkeyB instanceof String){
                keyB = ((String)tmpkeyB).getBytes();
            }else if(tmpkeyB instanceof Character){
                keyB = new byte[1];
                keyB[0] = (byte) (((Character)tmpkeyB).charValue()&0xff);
            }else if(tmpkeyB instanceof Byte){
                keyB = new byte[1];
                keyB[0] = (Byte)tmpkeyB;
            }

            if(keyB == null)
                throw new SydApiException("keyB 是必须字段", -1);

            bs.put(keyB);
        } catch (Exception e) {
            throw new SydApiException("keyB 填充错误", -1);
        }
        try {
            byte[] sln = null;
            Object tmpsln = data.get("sln");
            if(tmpsln instanceof Integer){
                // A minimum width of one writes just the digits: 3 gives one byte, 12 gives two.
                sln = String.format("%01d", tmpsln).getBytes();
            }else if(tmpsln instanceof byte[]){
							sln = (byte[])tmpsln;
						}else if(tmpsln instanceof String){
                sln = ((String)tmpsln).getBytes();
            }else if(tmpsln instanceof Character){
                sln = new byte[1];
                sln[0] = (byte) (((Character)tmpsln).charValue()&0xff);
            }else if(tmpsln instanceof Byte){
                sln = new byte[1];
                sln[0] = (Byte)tmpsln;
            }

            if(sln == null)
                throw new SydApiException("sln 是必须字段", -1);

            bs.put(sln);
        } catch (Exception e) {
            throw new SydApiException("sln 填充错误", -1);
        }
        try {
            byte[] alg = null;
            Object tmpalg = data.get("alg");
            if(tmpalg instanceof Integer){
                alg = String.format("%01d", tmpalg).getBytes();
            }else if(tmpalg instanceof byte[]){
							alg = (byte[])tmpalg;
						}else if(tmpalg instanceof String){
                alg = ((String)tmpalg).getBytes();
            }else if(tmpalg instanceof Character){
                alg = new byte[1];
                alg[0] = (byte) (((Character)tmpalg).charValue()&0xff);
            }else if(tmpalg instanceof Byte){
                alg = new byte[1];
                alg[0] = (Byte)tmpalg;
            }

            if(alg == null)
                throw new SydApiException("alg 是必须字段", -1);

            bs.put(alg);
        } catch (Exception e) {
            throw new SydApiException("alg 填充错误", -1);
        }
        // Counts the bytes after the prefix and stores them big-endian: for 300, 300/256 gives 1
        // and 300%256 gives 44, so the bytes are 0x01 and 0x2C.
        int len = bs.position() - 2;
        bs.put(0, (byte)( (0xff&(len/256)) ));
        bs.put(1, (byte)( (0xff&(len%256)) ));
        // Returned unflipped, with position just past the last byte, so reading it needs a flip
        // first.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> pak) {
        // Expects bb as left after the received bytes were written into it. No field here checks
        // remaining first, so a short buffer makes a bb.get throw BufferUnderflowException.
        bb.flip();
        ScriptFor96 script = new ScriptFor96();
        SectionWrap root = new SectionWrap();
        // The script gets the tree and pak before any read; its length methods are called only
        // after the fields ahead of them are in the tree.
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
// Since && binds tighter than ||, this succeeds when both error bytes are the ASCII digit 0 or
// both are zero bytes; any other code, such as '0' then '1', leaves data holding only the error
// section.
if('0' == errorB[0] && '0' == errorB[1]  || (errorB[0] == 0 && errorB[1] == 0)){
    SectionValue keyCSV = new SectionValue();
        int keyCLen = 33 ;
				keyCSV.setEn("keyC"); byte[] keyCB = new byte[keyCLen]; keyCSV.setValue(keyCB); bb.get(keyCB); dataSW.add(keyCSV);
    SectionValue keyCheckSV = new SectionValue();
        int keyCheckLen = script.KCVLen() ;
				keyCheckSV.setEn("keyCheck"); byte[] keyCheckB = new byte[keyCheckLen]; keyCheckSV.setValue(keyCheckB); bb.get(keyCheckB); dataSW.add(keyCheckSV);
    SectionValue infoLenSV = new SectionValue();
        int infoLenLen = 4 ;
				infoLenSV.setEn("infoLen"); byte[] infoLenB = new byte[infoLenLen]; infoLenSV.setValue(infoLenB); bb.get(infoLenB); dataSW.add(infoLenSV);
    SectionValue infoSV = new SectionValue();
        // A negative length from the script would make this array allocation throw
        // NegativeArraySizeException.
        int infoLen = script.getInfoLen() ;
				infoSV.setEn("info"); byte[] infoB = new byte[infoLen]; infoSV.setValue(infoB); bb.get(infoB); dataSW.add(infoSV);

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
