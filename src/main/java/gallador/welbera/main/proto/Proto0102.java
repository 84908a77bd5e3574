/*
 * Encodes a 0102 request with priKeyIndex, psdLen and psd fields, and decodes its reply down to
 * the error code. rend writes each field in a fixed order after a reserved two-byte length, then
 * back-fills that length. Each map value is turned into bytes by its runtime type. parse flips the
 * buffer, reads length, header and command at fixed widths, then the two-byte error under data.
 * The success branch reads nothing more, so every reply tree ends after error.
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

import gallador.welbera.main.script.ScriptFor0102;

public class Proto0102 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptFor0102 script = new ScriptFor0102();
        script.set$packet(params);
        // Placeholder for the length prefix, which is back-filled once all fields are written.
        bs.put(new byte[2]);
        //header定义开始
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer header is padded to 8 digits, e.g. 45 gives "00000045".
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // The char is truncated to its low 8 bits.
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
            // Header conversion or write failures, including an overflowing put, surface as the
            // header fill error.
            throw new SydApiException("header 填充错误", -1);
        }
        //header定义结束
        //command定义开始
        bs.put(Util.hexString2Bytes("0102"));
        //command定义结束
        //data定义开始
        Map<String, Object> data = (Map) params.get("data");
        //error空块不需要处理
        try {    //priKeyIndex定义开始
            byte[] priKeyIndex = null;
            // With no data map in params, this get throws NullPointerException inside the try and
            // is reported as the priKeyIndex fill error.
            Object tmppriKeyIndex = data.get("priKeyIndex");
            if (tmppriKeyIndex instanceof Integer) {
                // An Integer index becomes four ASCII digits, e.g. 3 gives "0003".
                priKeyIndex = String.format("%04d", tmppriKeyIndex).getBytes();
            } else if (tmppriKeyIndex instanceof byte[]) {
                priKeyIndex = (byte[]) tmppriKeyIndex;
            } else if (tmppriKeyIndex instanceof String) {
                priKeyIndex = ((String) tmppriKeyIndex).getBytes();
            } else if (tmppriKeyIndex instanceof Character) {
                priKeyIndex = new byte[1];
                priKeyIndex[0] = (byte) (0xff & ((Character) tmppriKeyIndex).charValue());
            } else if (tmppriKeyIndex instanceof Byte) {
                priKeyIndex = new byte[1];
                priKeyIndex[0] = (Byte) tmppriKeyIndex;
            } else {
                priKeyIndex = null;
            }
            if (priKeyIndex == null)
                throw new SydApiException("priKeyIndex 是必须字段", -1);
            // Fields are written back to back with no separators, so a byte[] or String value sets
            // its own width, and the receiver must know each width.
            bs.put(priKeyIndex);
        } catch (Exception e) {
            throw new SydApiException("priKeyIndex 填充错误", -1);
        }
        try {    //psdLen定义开始
            byte[] psdLen = null;
            Object tmppsdLen = data.get("psdLen");
            if (tmppsdLen instanceof Integer) {
                // psdLen is encoded as four digits like priKeyIndex; it is written as given and is
                // not compared with the actual psd length.
                psdLen = String.format("%04d", tmppsdLen).getBytes();
            } else if (tmppsdLen instanceof byte[]) {
                psdLen = (byte[]) tmppsdLen;
            } else if (tmppsdLen instanceof String) {
                psdLen = ((String) tmppsdLen).getBytes();
            } else if (tmppsdLen instanceof Character) {
                psdLen = new byte[1];
                psdLen[0] = (byte) (0xff & ((Character) tmppsdLen).charValue());
            } else if (tmppsdLen instanceof Byte) {
                psdLen = new byte[1];
                psdLen[0] = (Byte) tmppsdLen;
            } else {
                psdLen = null;
            }
            if (psdLen == null)
                throw new SydApiException("psdLen 是必须字段", -1);
            bs.put(psdLen);
        } catch (Exception e) {
            throw new SydApiException("psdLen 填充错误", -1);
        }
        try {    //psd定义开始
            byte[] psd = null;
            Object tmppsd = data.get("psd");
            if (tmppsd instanceof Integer) {
                // psd takes eight digits when given as an Integer, e.g. 1234 gives "00001234",
                // unlike the four used by the two fields before it.
                psd = String.format("%08d", tmppsd).getBytes();
            } else if (tmppsd instanceof byte[]) {
                psd = (byte[]) tmppsd;
            } else if (tmppsd instanceof String) {
                // String.getBytes() uses the platform default charset, so non-ASCII text can
                // encode differently on another machine.
                psd = ((String) tmppsd).getBytes();
            } else if (tmppsd instanceof Character) {
                psd = new byte[1];
                psd[0] = (byte) (0xff & ((Character) tmppsd).charValue());
            } else if (tmppsd instanceof Byte) {
                psd = new byte[1];
                psd[0] = (Byte) tmppsd;
            } else {
                psd = null;
            }
            if (psd == null)
                throw new SydApiException("psd 是必须字段", -1);
            bs.put(psd);
        } catch (Exception e) {
            // Any exception while encoding or writing psd is rethrown as the psd fill error.
            throw new SydApiException("psd 填充错误", -1);
        }
        //data定义结束
        int len = bs.position() - 2; //长度字段长度
        // The size excludes the prefix itself and is split into bytes, e.g. 266 gives 0x01 then
        // 0x0A.
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // Flip assumes the position marks the end of the received data; a buffer already flipped
        // would be read as empty.
        bb.flip();
        ScriptFor0102 script = new ScriptFor0102();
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
        // Exactly two error bytes are consumed, regardless of the length prefix.
        bb.get(errorB);
        dataSW.add(errorSV);
        // 错误码为 "00" 或全零时视为成功
        if ((0X30 == errorB[0] && 0X30 == errorB[1])
                ||
                (errorB[0] == 0 && errorB[1] == 0)

        ) {
            //end error
        }
        // The returned tree holds only length, header, command and error, whatever the error code.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
