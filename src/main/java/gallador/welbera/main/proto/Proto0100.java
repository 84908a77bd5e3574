/*
 * Builds a 0100 command frame and parses its reply into a tree of named sections. The frame is a
 * two-byte big-endian length, a header, the command code and, in replies, a two-byte error code
 * followed by device info. rend fills a buffer in order, reserving the length slot first and
 * back-filling it once the body size is known. parse walks a received buffer at fixed field widths
 * under one root wrap. Both methods create a ScriptFor0100 bound to the request params, and parse
 * also binds it to the root it builds.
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

import gallador.welbera.main.script.ScriptFor0100;

public class Proto0100 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // 10 KiB bounds the whole frame; a put past the end throws BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptFor0100 script = new ScriptFor0100();
        script.set$packet(params);
        // Two zero bytes hold the place of the length prefix so the body starts at offset 2; they
        // are overwritten once the size is known.
        bs.put(new byte[2]);
        //header定义开始
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer becomes zero-padded decimal text, e.g. 12 gives "00000012"; values
                // above 99999999 give more than the 8 header bytes that parse reads.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low 8 bits of the char are kept.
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
            throw new SydApiException("header 填充错误", -1);
        }
        //header定义结束
        //command定义开始
        bs.put(Util.hexString2Bytes("0100"));
        //command定义结束
        //data定义开始
        Map map = (Map) params.get("data");
        //error空块不需要处理
        //data空块不需要处理
        //data定义结束
        int len = bs.position() - 2;
        // len counts only the bytes after the prefix and is stored big-endian, e.g. 300 gives 0x01
        // then 0x2C. The absolute puts leave the position at the end of the frame, and the buffer
        // is returned unflipped.
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // Expects the buffer with its position at the end of the received data, so flip reads from
        // offset 0 up to there. Flipping a buffer already set for reading sets its limit to its
        // current position, usually 0, and the first get then underflows.
        bb.flip();
        ScriptFor0100 script = new ScriptFor0100();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        //begin length
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        // Length, header and command are copied raw and are not checked against the frame size or
        // the expected command.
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
        bb.get(errorB);
        dataSW.add(errorSV);
        // 错误码为 "00" 或全零时视为成功
        if ((0X30 == errorB[0] && 0X30 == errorB[1])
                ||
                (errorB[0] == 0 && errorB[1] == 0)

        ) {
            //end error
            //begin deviceinfo
            SectionValue deviceinfoSV = new SectionValue();
            // Device info is read only on success, as a fixed 100 bytes; if fewer remain, get
            // throws BufferUnderflowException. Any other error code leaves data holding just the
            // error section.
            int deviceinfoLen = 100;
            deviceinfoSV.setEn("deviceinfo");
            byte[] deviceinfoB = new byte[deviceinfoLen];
            deviceinfoSV.setValue(deviceinfoB);
            bb.get(deviceinfoB);
            dataSW.add(deviceinfoSV);
            //end deviceinfo
        }
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
