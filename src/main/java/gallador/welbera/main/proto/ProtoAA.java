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

import gallador.welbera.main.script.ScriptForAA;

/**
 * Builds and parses the AA command frame: a two-byte length prefix, an 8-byte header, the command
 * code "AA" (bytes 0x41 0x41), then the command fields. parse always reads the header as 8 bytes,
 * so the header given to rend must come out at 8 bytes for the two sides to agree.
 */
public class ProtoAA extends ProtoOpt {

    /**
     * Writes the frame and returns the buffer without flipping it. Its position sits just past the
     * last byte, so the caller must flip before reading or sending.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> in) {
        // The whole frame must fit in 10240 bytes. A field that overflows inside a try surfaces as
        // that field's "填充错误". An overflow outside one throws BufferOverflowException unchanged.
        ByteBuffer __out_buf = ByteBuffer.allocate(10240);
        // 初始化脚本块
        ScriptForAA __s = new ScriptForAA();
        // The script gets the request before tailSep() is evaluated further down.
        __s.set$packet(in);
        // 预留包头2字节的 长度信息
        __out_buf.put(new byte[2]);
        // 填充 协议包 头 
        try {
            byte[] wb = null;
            Object wo = in.get("header");
            if (wo instanceof Integer) {
                // An Integer header is zero-padded to 8 digits, so 42 becomes "00000042". A value
                // with more digits is written in full and makes the header longer.
                wb = String.format("%08d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                // String bytes use the platform default charset.
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                // Only the low 8 bits of the character are kept.
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            if (wb == null) {
                // This exception is caught just below, so the caller sees "header 填充错误" rather
                // than this message.
                throw new SydApiException("header 是必须字段", -1);
            }
            __out_buf.put(wb);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // 填充 命令代码 AA
        __out_buf.put(Util.hexString2Bytes("4141"));
        // 填充数据内容
        Map<String, Object> data = (Map<String, Object>) in.get("data");
        // 填充 keyType
        try {
            // If "data" is absent, data.get throws NullPointerException here, and it is reported
            // as "keyType 填充错误".
            byte[] wb = null;
            Object wo = data.get("keyType");
            if (wo instanceof Integer) {
                // keyType Integers are padded to three digits, so 7 becomes "007".
                wb = String.format("%03d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            if (wb == null) {
                throw new SydApiException("keyType 是必须字段", -1);
            }
            __out_buf.put(wb);
        } catch (Exception e) {
            throw new SydApiException("keyType 填充错误", -1);
        }
        // 填充 keySolution
        try {
            byte[] wb = null;
            Object wo = data.get("keySolution");
            if (wo instanceof Integer) {
                // "%01d" adds no padding: 5 becomes "5" and 12 becomes "12".
                wb = String.format("%01d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            if (wb == null) {
                throw new SydApiException("keySolution 是必须字段", -1);
            }
            __out_buf.put(wb);
        } catch (Exception e) {
            throw new SydApiException("keySolution 填充错误", -1);
        }
        // 填充 keyClearPattern
        try {
            byte[] wb = null;
            Object wo = data.get("keyClearPattern");
            if (wo instanceof Integer) {
                wb = String.format("%d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            if (wb == null) {
                throw new SydApiException("keyClearPattern 是必须字段", -1);
            }
            __out_buf.put(wb);
        } catch (Exception e) {
            throw new SydApiException("keyClearPattern 填充错误", -1);
        }
        // 填充 businessKey
        try {
            byte[] wb = null;
            Object wo = data.get("businessKey");
            if (wo instanceof Integer) {
                wb = String.format("%01d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            if (wb == null) {
                throw new SydApiException("businessKey 是必须字段", -1);
            }
            __out_buf.put(wb);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // 填充 tailSep
        if ((Boolean) __s.tailSep()) {
            // These two bytes, 0x31 0x39, are written only when the script's tailSep() returns
            // true. That call sits outside any try, so a null result throws NullPointerException
            // on unboxing.
            __out_buf.put(Util.hexString2Bytes("3139"));
        }
        // 填充 tail
        try {
            byte[] wb = null;
            Object wo = data.get("tail");
            if (wo instanceof Integer) {
                wb = String.format("%d", (Integer) wo).getBytes();
            } else if (wo instanceof byte[]) {
                wb = (byte[]) wo;
            } else if (wo instanceof String) {
                wb = ((String) wo).getBytes();
            } else if (wo instanceof java.lang.Character) {
                wb = new byte[1];
                wb[0] = (byte) ((java.lang.Character) wo & 0xFF);
            } else if (wo instanceof Byte) {
                wb = new byte[1];
                wb[0] = (Byte) wo;
            } else {
                wb = null;
            }
            // tail is optional. A missing value or one of an unsupported type writes nothing.
            if (wb == null) {
            } else {
                __out_buf.put(wb);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // 填充包头 包长数据
        int __out_buf_size = __out_buf.position() - 2;
        // The length is big-endian and leaves out its own two bytes. For a 300-byte body this
        // gives 0x01 0x2C.
        __out_buf.put(0, (byte) (0xFF & (__out_buf_size / 256)));
        __out_buf.put(1, (byte) (0xFF & (__out_buf_size % 256)));
        // 返回封装好的数据包
        return __out_buf;
    }

    /**
     * Parses a response. flip() is called on entry, so the buffer must still be in write mode,
     * with its position just after the last received byte. Any fixed-width read past the data
     * throws BufferUnderflowException.
     */
    @Override
    public Packet parse(ByteBuffer __in_buf, Map<String, Object> __v$packet) {
        __in_buf.flip();
        ScriptForAA __s = new ScriptForAA();
        SectionWrap __s$final = new SectionWrap();
        // The script is handed the result wrap before any section is read. Every section below
        // goes into this same object.
        __s.set$final(__s$final);
        // *******************************************
        __s.set$packet(__v$packet);
        SectionValue lengthSV = new SectionValue();
        int __section_length = 2;
        lengthSV.setEn("length");
        byte[] __section_data = new byte[__section_length];
        lengthSV.setValue(__section_data);
        __in_buf.get(__section_data);
        __s$final.add(lengthSV);
        // *******************************************
        SectionValue headerSV = new SectionValue();
        int __section_length2 = 8;
        headerSV.setEn("header");
        byte[] __section_data2 = new byte[__section_length2];
        headerSV.setValue(__section_data2);
        __in_buf.get(__section_data2);
        __s$final.add(headerSV);
        // *******************************************
        SectionValue commandSV = new SectionValue();
        int __section_length3 = 2;
        commandSV.setEn("command");
        byte[] __section_data3 = new byte[__section_length3];
        commandSV.setValue(__section_data3);
        __in_buf.get(__section_data3);
        __s$final.add(commandSV);
        // *******************************************
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        __s$final.add(dataSW);

        // *******************************************
        SectionValue errorSV = new SectionValue();
        int __section_length5 = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] __section_data5 = new byte[__section_length5];
        errorSV.setValue(__section_data5);
        __in_buf.get(__section_data5);
        dataSW.add(errorSV);
        // 错误码不为 "00" 时只返回已解析部分
        if ('0' == __section_data5[0] && '0' == __section_data5[1] || __section_data5[0] == 0x00 && __section_data5[1] == 0x00) {
        } else {
            // Both ASCII "00" and two zero bytes count as success. Any other code returns only
            // length, header and command, with data holding just the error.
            return new Packet(new Protocol(null, null, null, __s$final, ""));
        }
        // *******************************************
        SectionValue lmkHead = new SectionValue();
        int lmkHeadLen = 1;
        lmkHead.setEn("lmkHead");
        byte[] lmkHeadData = new byte[lmkHeadLen];
        lmkHead.setValue(lmkHeadData);
        __in_buf.get(lmkHeadData);
        dataSW.add(lmkHead);
        // *******************************************
        SectionValue lmk = new SectionValue();
        // lmkLen() is called after lmkHead has been added to data. Moving this line changes which
        // sections are in the wrap when the script runs.
        int lmkLen = (Integer) __s.lmkLen();
        lmk.setEn("lmk");
        byte[] lmkData = new byte[lmkLen];
        lmk.setValue(lmkData);
        __in_buf.get(lmkData);
        dataSW.add(lmk);
        // *******************************************
        SectionValue keyCheck = new SectionValue();
        int keyCheckLen = (Integer) __s.keyCheckLen();
        keyCheck.setEn("keyCheck");
        byte[] keyCheckData = new byte[keyCheckLen];
        keyCheck.setValue(keyCheckData);
        __in_buf.get(keyCheckData);
        dataSW.add(keyCheck);
        // *******************************************
        SectionValue tailSepSV = new SectionValue();
        int __section_length6 = 1;
        // tailSep is read only if at least one byte remains. Otherwise it is left out of data.
        if (__in_buf.remaining() >= __section_length6) {
            tailSepSV.setEn("tailSep");
            byte[] __section_data6 = new byte[__section_length6];
            tailSepSV.setValue(__section_data6);
            __in_buf.get(__section_data6);
            dataSW.add(tailSepSV);
        }
        // *******************************************
        SectionValue tailSV = new SectionValue();
        int __section_length7 = __in_buf.remaining();
        // The tail takes every byte left after tailSep, so this check always passes and tail is an
        // empty array only when nothing remains.
        if (__in_buf.remaining() >= __section_length7) {
            tailSV.setEn("tail");
            byte[] __section_data7 = new byte[__section_length7];
            tailSV.setValue(__section_data7);
            __in_buf.get(__section_data7);
            dataSW.add(tailSV);
        }
        // *******************************************
        return new Packet(new Protocol(null, null, null, __s$final, ""));
    }
}
