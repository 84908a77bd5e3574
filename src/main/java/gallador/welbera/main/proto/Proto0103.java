/*
 * Encodes a 0103 request carrying a single priKeyIndex field and decodes the reply up to its error
 * code. rend writes the header, command and priKeyIndex after a two-byte placeholder, then patches
 * in the body length big-endian. parse flips the received buffer and reads length, header and
 * command at fixed widths, then a two-byte error inside a data wrap. Nothing is read after error,
 * even when it signals success.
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

import gallador.welbera.main.script.ScriptFor0103;

public class Proto0103 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptFor0103 script = new ScriptFor0103();
        script.set$packet(params);
        // The body begins at offset 2; these zeros are replaced by the length at the end of rend.
        bs.put(new byte[2]);
        //header定义开始
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // Integer headers become 8 zero-padded digits, e.g. 2024 gives "00002024",
                // matching the 8 bytes that parse reads.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // The char is masked down to one byte.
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
            // Any exception in the header block, such as a put beyond 10 KiB, is rethrown as the
            // header fill error.
            throw new SydApiException("header 填充错误", -1);
        }
        //header定义结束
        //command定义开始
        bs.put(Util.hexString2Bytes("0103"));
        //command定义结束
        //data定义开始
        Map<String, Object> data = (Map) params.get("data");
        //error空块不需要处理
        try {    //priKeyIndex定义开始
            byte[] priKeyIndex = null;
            // If params has no data map, this throws NullPointerException inside the try, which
            // becomes the priKeyIndex fill error.
            Object tmppriKeyIndex = data.get("priKeyIndex");
            if (tmppriKeyIndex instanceof Integer) {
                // An Integer becomes four ASCII digits, e.g. 15 gives "0015"; other accepted types
                // keep their own byte length.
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
            bs.put(priKeyIndex);
        } catch (Exception e) {
            // Encoding or write failures for priKeyIndex are rethrown as its fill error.
            throw new SydApiException("priKeyIndex 填充错误", -1);
        }
        //data定义结束
        int len = bs.position() - 2; //长度字段长度
        // len counts everything after the prefix. For example, an 8-byte header, a 2-byte command
        // and "0015" give 14, stored as 0x00 0x0E.
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The caller passes the buffer in write mode; flip sets the limit to the end of the
        // received data and rewinds to offset 0.
        bb.flip();
        ScriptFor0103 script = new ScriptFor0103();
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
        // The header is always taken as 8 bytes, so a frame built with a longer or shorter header
        // is misaligned from here on.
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
        // Two bytes are read for the error code; a shorter buffer throws BufferUnderflowException.
        bb.get(errorB);
        dataSW.add(errorSV);
        // 错误码为 "00" 或全零时视为成功
        if ((0X30 == errorB[0] && 0X30 == errorB[1])
                ||
                (errorB[0] == 0 && errorB[1] == 0)

        ) {
            //end error
        }
        // Returns the section tree, which ends after error in every case.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
