/*
 * Builds and parses command AB packets, using the same framing as AA: two length bytes, a header,
 * a command, then the data fields. rend requires keyType and key, writes keyCheck, businessKey and
 * tail only when they are present, and adds the one-byte checkAlg option and the two-byte tail
 * separator only when ScriptForAB enables them. parse reads length, header, command and an error
 * code. On success it splits the rest into key1, key2 and keyCheck, each sized by script.len(),
 * followed by an optional tailSep byte and the remaining bytes as tail.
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

import gallador.welbera.main.script.ScriptForAB;

public class ProtoAB extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The 10240-byte capacity bounds the whole packet. Overflow inside a field's try block
        // becomes that field's 填充错误 SydApiException, while overflow from the command, checkAlg or
        // separator writes propagates as BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        // 初始化脚本块
        ScriptForAB script = new ScriptForAB();
        // The script must see params before the checkAlg and tailSep decisions below, since both
        // ask it about this packet.
        script.set$packet(params);
        // 预留包头2字节的 长度信息
        bs.put(new byte[2]);
        // 填充 协议包 头 
        try {
            byte[] b = null;
            Object o = params.get("header");
            if (o instanceof Integer) {
                // An Integer header becomes eight zero-padded digits, so 1234 gives "00001234". A
                // Character keeps only its low byte, and a String is encoded with the platform
                // default charset.
                b = String.format("%08d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            // An absent header, or one of an unsupported type, ends up as a SydApiException.
            if (b == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // 填充 命令代码 AB
        bs.put(Util.hexString2Bytes("4142"));
        // 填充数据内容
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // 填充 keyType
        try {
            byte[] b = null;
            // With no "data" map in params this get throws NullPointerException, which surfaces as
            // the keyType 填充错误 exception.
            Object o = data.get("keyType");
            if (o instanceof Integer) {
                // keyType 5 is written as the three bytes "005".
                b = String.format("%03d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            if (b == null) {
                throw new SydApiException("keyType 是必须字段", -1);
            }
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("keyType 填充错误", -1);
        }
        // 填充 key
        try {
            byte[] b = null;
            Object o = data.get("key");
            if (o instanceof Integer) {
                // key is required but not padded: the Integer 12345 writes five bytes, and a
                // byte[] or String is written at its own length.
                b = String.format("%d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            if (b == null) {
                throw new SydApiException("key 是必须字段", -1);
            }
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }
        // 填充 keyCheck
        try {
            byte[] b = null;
            Object o = data.get("keyCheck");
            if (o instanceof Integer) {
                b = String.format("%01d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            // keyCheck is optional here: a missing value or an unsupported type simply writes
            // nothing.
            if (b == null) {
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("keyCheck 填充错误", -1);
        }
        // 填充 checkAlg
        if (script.checkAlg()) {
            // This runs only when ScriptForAB.checkAlg() is true, and the option must then be an
            // Integer under "checkAlg$option". 0 writes 0x30, 1 writes 0x31, and any other number
            // writes nothing. A missing value fails unboxing with NullPointerException outside any
            // try block.
            switch ((Integer) data.get("checkAlg$option")) {
                case 0:
                    bs.put(Util.hexString2Bytes("30"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
            }
        }
        // 填充 businessKey
        try {
            byte[] b = null;
            Object o = data.get("businessKey");
            if (o instanceof Integer) {
                b = String.format("%01d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            // businessKey is optional in AB, unlike in AA; leaving it out shortens the packet and
            // len accounts for that.
            if (b == null) {
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // 填充 tailSep
        if (script.tailSep()) {
            // The two bytes 0x31 0x39 go in only when ScriptForAB.tailSep() returns true.
            bs.put(Util.hexString2Bytes("3139"));
        }
        // 填充 tail
        try {
            byte[] b = null;
            Object o = data.get("tail");
            if (o instanceof Integer) {
                b = String.format("%d", (Integer) o).getBytes();
            } else if (o instanceof byte[]) {
                b = (byte[]) o;
            } else if (o instanceof String) {
                b = ((String) o).getBytes();
            } else if (o instanceof java.lang.Character) {
                b = new byte[1];
                b[0] = (byte) ((java.lang.Character) o & 0xFF);
            } else if (o instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) o;
            } else {
                b = null;
            }
            // Leaving tail out writes nothing and raises no exception.
            if (b == null) {
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // 填充包头 包长数据
        int len = bs.position() - 2;
        // len counts everything after the two length bytes and is stored high byte first. With len
        // 520, for example, the two bytes are 0x02 and 0x08.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));
        // 返回封装好的数据包
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The buffer must arrive unflipped, with position at the end of the received data. flip()
        // makes the limit that end and rewinds to zero, and any later read past it throws
        // BufferUnderflowException.
        bb.flip();
        ScriptForAB script = new ScriptForAB();
        SectionWrap root = new SectionWrap();
        // The root is handed to the script before the params and before any section is added, so
        // every later script.len() call sees both.
        script.set$final(root);
        // *******************************************
        script.set$packet(params);
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthData = new byte[lengthLen];
        lengthSV.setValue(lengthData);
        bb.get(lengthData);
        root.add(lengthSV);
        // *******************************************
        SectionValue headerSV = new SectionValue();
        // The header is fixed at eight bytes here, matching the padded width rend gives an Integer
        // header.
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerData = new byte[headerLen];
        headerSV.setValue(headerData);
        bb.get(headerData);
        root.add(headerSV);
        // *******************************************
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandData = new byte[commandLen];
        commandSV.setValue(commandData);
        bb.get(commandData);
        root.add(commandSV);
        // *******************************************
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);

        // *******************************************
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorData = new byte[errorLen];
        errorSV.setValue(errorData);
        bb.get(errorData);
        dataSW.add(errorSV);
        // 错误码不为 "00" 时只返回已解析部分
        if ('0' == errorData[0] && '0' == errorData[1] || errorData[0] == 0x00 && errorData[1] == 0x00) {
        } else {
            // Any code other than ASCII "00" or two zero bytes returns early, with only length,
            // header, command and the error inside data.
            return new Packet(new Protocol(null, null, null, root, ""));
        }
        // *******************************************
        SectionValue key1 = new SectionValue();
        // key1, key2 and keyCheck each call script.len() separately, after the error check. If it
        // returns 16 each time, 48 bytes are consumed before tailSep.
        int key1Len = script.len();
        key1.setEn("key1");
        byte[] key1Data = new byte[key1Len];
        key1.setValue(key1Data);
        bb.get(key1Data);
        dataSW.add(key1);
        // *******************************************
        SectionValue key2 = new SectionValue();
        int key2Len = script.len();
        key2.setEn("key2");
        byte[] key2Data = new byte[key2Len];
        key2.setValue(key2Data);
        bb.get(key2Data);
        dataSW.add(key2);
        // *******************************************
        SectionValue keyCheck = new SectionValue();
        int keyCheckLen = script.len();
        keyCheck.setEn("keyCheck");
        byte[] keyCheckData = new byte[keyCheckLen];
        keyCheck.setValue(keyCheckData);
        bb.get(keyCheckData);
        dataSW.add(keyCheck);
        // *******************************************
        SectionValue tailSepSV = new SectionValue();
        int tailSepLen = 1;
        // tailSep exists only when at least one byte is left after keyCheck.
        if (bb.remaining() >= tailSepLen) {
            tailSepSV.setEn("tailSep");
            byte[] tailSepData = new byte[tailSepLen];
            tailSepSV.setValue(tailSepData);
            bb.get(tailSepData);
            dataSW.add(tailSepSV);
        }
        // *******************************************
        SectionValue tailSV = new SectionValue();
        // This is measured after tailSep, so tail takes whatever bytes are left: for example, 3
        // bytes after keyCheck leave tailSep 1 and tail 2.
        int tailLen = bb.remaining();
        // The tail takes every byte left after tailSep, so this check always passes and tail is an
        // empty array only when nothing remains.
        if (bb.remaining() >= tailLen) {
            tailSV.setEn("tail");
            byte[] tailData = new byte[tailLen];
            tailSV.setValue(tailData);
            bb.get(tailData);
            dataSW.add(tailSV);
        }
        // *******************************************
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
