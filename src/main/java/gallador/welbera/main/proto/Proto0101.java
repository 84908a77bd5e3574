/*
 * Encodes a 0101 request carrying a randLen field and decodes the reply, whose randData field is
 * sized by the script. rend writes header, command and randLen after a reserved two-byte length,
 * then back-fills that length from the final position. parse flips the buffer and reads length,
 * header, command and error at fixed widths. On success it reads randData with the size returned
 * by ScriptFor0101.randLen(). The script is given the request params in both methods and, in
 * parse, the root under construction.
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

import gallador.welbera.main.script.ScriptFor0101;

public class Proto0101 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptFor0101 script = new ScriptFor0101();
        script.set$packet(params);
        // Reserves the two length bytes at offset 0; the body starts at offset 2.
        bs.put(new byte[2]);
        //header定义开始
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer header is 8 zero-padded digits, e.g. 7 gives "00000007", matching the
                // 8 bytes that parse reads; byte[] and String values go in at their own length.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low byte of the char survives the mask.
                header[0] = (byte) (0xff & ((Character) tmpheader).charValue());
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            if (header == null)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            // Failures inside the header block, such as an overflowing put, are rethrown as the
            // header fill error.
            throw new SydApiException("header 填充错误", -1);
        }
        //header定义结束
        //command定义开始
        bs.put(Util.hexString2Bytes("0101"));
        //command定义结束
        //data定义开始
        Map<String, Object> data = (Map) params.get("data");
        //error空块不需要处理
        try {    //randLen定义开始
            byte[] randLen = null;
            // A null data map makes this get throw NullPointerException inside the try, so it is
            // reported as the randLen fill error.
            Object tmprandLen = data.get("randLen");
            if (tmprandLen instanceof Integer) {
                // An Integer randLen is written as four ASCII digits, e.g. 32 gives "0032", not as
                // a binary count.
                randLen = String.format("%04d", tmprandLen).getBytes();
            } else if (tmprandLen instanceof byte[]) {
                randLen = (byte[]) tmprandLen;
            } else if (tmprandLen instanceof String) {
                randLen = ((String) tmprandLen).getBytes();
            } else if (tmprandLen instanceof Character) {
                randLen = new byte[1];
                randLen[0] = (byte) (0xff & ((Character) tmprandLen).charValue());
            } else if (tmprandLen instanceof Byte) {
                randLen = new byte[1];
                randLen[0] = (Byte) tmprandLen;
            } else {
                randLen = null;
            }
            if (randLen == null)
                throw new SydApiException("randLen 是必须字段", -1);
            bs.put(randLen);
        } catch (Exception e) {
            // Any exception raised while converting or writing randLen is rethrown as the randLen
            // fill error.
            throw new SydApiException("randLen 填充错误", -1);
        }
        //data定义结束
        int len = bs.position() - 2; //长度字段长度
        // High byte then low byte of the body size. For example, an 8-byte header, a 2-byte
        // command and "0032" give len 14, written as 0x00 0x0E.
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The buffer must still be in write mode, with its position just past the received bytes;
        // flip makes those bytes readable from offset 0.
        bb.flip();
        ScriptFor0101 script = new ScriptFor0101();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        //begin length
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        //end length
        //begin header
        SectionValue headerSV = new SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        //end header
        //begin command
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        //end command
        //begin data
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        //begin error
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        // Exactly two bytes are taken for the error, whatever the length prefix says.
        bb.get(errorB);
        dataSW.add(errorSV);
        // 错误码为 "00" 或全零时视为成功
        if ((0X30 == errorB[0] && 0X30 == errorB[1])
                ||
                (errorB[0] == 0 && errorB[1] == 0)

        ) {
            //end error
            //begin randData
            SectionValue randDataSV = new SectionValue();

            // The cast needs an Integer from the script: a null value throws on unboxing, and a
            // negative one makes the array allocation throw NegativeArraySizeException. Too few
            // remaining bytes make get underflow.
            int randDataLen = (Integer) script.randLen();
            randDataSV.setEn("randData");
            byte[] randDataB = new byte[randDataLen];
            randDataSV.setValue(randDataB);
            bb.get(randDataB);
            dataSW.add(randDataSV);
            //end randData
        }
        // On failure codes the data wrap ends after error, so callers must check it before looking
        // for randData.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
