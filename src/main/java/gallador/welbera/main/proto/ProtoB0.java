/*
 * Builds and parses the B0 message with the same length-prefixed framing as the AG message. rend
 * writes a two-byte length placeholder, the header, a fixed two-byte command, and the required
 * keyType, key and keySolution fields from the data map. It then writes an optional tail separator
 * and tail, and patches in the big-endian body length. parse reads length, header and command into
 * a root SectionWrap, and the error code into a data wrap; only a success code leads on to
 * lmkHead, an lmk field sized by ScriptForB0, and the optional tailSep and tail.
 */
package gallador.welbera.main.proto;

import com.welbera.proto.ProtoOpt;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

public class ProtoB0 extends ProtoOpt {
    /**
     * Same buffer contract as the AG rend: 10240 bytes, returned unflipped with position after the
     * last byte written. A field that overflows the capacity surfaces as that field's 填充错误
     * exception.
     */
    public java.nio.ByteBuffer rend(java.util.Map<String, Object> params) {
        java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);
        gallador.welbera.main.script.ScriptForB0 script = new gallador.welbera.main.script.ScriptForB0();
        // params goes to the script first because the tailSep decision below is asked of it.
        script.set$packet(params);

        // 长度处理
        bs.put(new byte[2]);

        // 1: 包头
        try {
            // Same type ladder as every field: an Integer becomes decimal text (here zero-padded
            // to eight digits), a byte[] is used as is, a String is encoded in the platform
            // default charset, a Character is cut to its low byte, and a Byte is one byte. Other
            // types or a missing key are rejected as required.
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            if (header == null) {
                throw new com.welbera.SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("header 填充错误", -1);
        }
        // 2：命令
        bs.put(com.welbera.proto.Util.hexString2Bytes("4230"));

        // 3：data
        java.util.Map<String, Object> data = (java.util.Map<String, Object>) params.get("data");
        // 主要是对data的处理 keyType-01
        try {
            // data is cast without a check; a missing data map makes data.get throw
            // NullPointerException inside this try, reported as the keyType 填充错误 exception.
            byte[] keyType = null;
            Object tmpkeyType = data.get("keyType");
            if (tmpkeyType instanceof Integer) {
                // %03d zero-pads to three digits, so 7 becomes 007, while 1234 stays 1234 and
                // takes four bytes.
                keyType = String.format("%03d", tmpkeyType).getBytes();
            } else if (tmpkeyType instanceof byte[]) {
                keyType = (byte[]) tmpkeyType;
            } else if (tmpkeyType instanceof String) {
                keyType = ((String) tmpkeyType).getBytes();
            } else if (tmpkeyType instanceof Character) {
                keyType = new byte[1];
                keyType[0] = (byte) (((Character) tmpkeyType).charValue() & 0xFF);
            } else if (tmpkeyType instanceof Byte) {
                keyType = new byte[1];
                keyType[0] = (Byte) tmpkeyType;
            } else {
                keyType = null;
            }
            if (keyType == null) {
                throw new com.welbera.SydApiException("keyType 是必须字段", -1);
            }
            bs.put(keyType);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("keyType 填充错误", -1);
        }
        // 4：key
        try {
            byte[] key = null;
            Object tmpkey = data.get("key");
            if (tmpkey instanceof Integer) {
                // key uses %d, so its width is whatever the number needs.
                key = String.format("%d", tmpkey).getBytes();
            } else if (tmpkey instanceof byte[]) {
                key = (byte[]) tmpkey;
            } else if (tmpkey instanceof String) {
                key = ((String) tmpkey).getBytes();
            } else if (tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) (((Character) tmpkey).charValue() & 0xFF);
            } else if (tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = (Byte) tmpkey;
            } else {
                key = null;
            }
            if (key == null) {
                throw new com.welbera.SydApiException("key 是必须字段", -1);
            }
            bs.put(key);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("key 填充错误", -1);
        }
        // 5：keySolution
        try {
            byte[] keySolution = null;
            Object tmpkeySolution = data.get("keySolution");
            if (tmpkeySolution instanceof Integer) {
                // keySolution is required here, unlike the optional solution fields of the AG
                // message; %01d adds no padding.
                keySolution = String.format("%01d", tmpkeySolution).getBytes();
            } else if (tmpkeySolution instanceof byte[]) {
                keySolution = (byte[]) tmpkeySolution;
            } else if (tmpkeySolution instanceof String) {
                keySolution = ((String) tmpkeySolution).getBytes();
            } else if (tmpkeySolution instanceof Character) {
                keySolution = new byte[1];
                keySolution[0] = (byte) (((Character) tmpkeySolution).charValue() & 0xFF);
            } else if (tmpkeySolution instanceof Byte) {
                keySolution = new byte[1];
                keySolution[0] = (Byte) tmpkeySolution;
            } else {
                keySolution = null;
            }
            if (keySolution == null) {
                throw new com.welbera.SydApiException("keySolution 是必须字段", -1);
            }
            bs.put(keySolution);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("keySolution 填充错误", -1);
        }
        // 6：tail_sep 尾部分隔符
        if (script.tailSep()) {
            // Written only when the script's tailSep() check passes; this put is outside any try,
            // so an overflow propagates directly.
            bs.put(com.welbera.proto.Util.hexString2Bytes("3139"));
        }
        // 7：tail 尾部分隔符之后的数据
        try {
            // tail is optional and, when present, forms the last bytes of the message.
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) tmptail;
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) tmptail).charValue() & 0xFF);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte) tmptail;
            } else {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new com.welbera.SydApiException("tail 填充错误", -1);
        }
        // 长度处理
        int len = bs.position() - 2;
        // Big-endian body length, e.g. a 20-byte body after the prefix gives 0x00 0x14; the
        // absolute puts leave position at the end of the data.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));
        return bs;
    }

    /**
     * Expects bb in write mode and flips it so reading starts at index 0. Every mandatory get
     * throws BufferUnderflowException when too few bytes remain, and the stored length is not
     * checked against the data.
     */
    public com.welbera.proto.Packet parse(java.nio.ByteBuffer bb, java.util.Map<String, Object> params) {
        bb.flip();
        gallador.welbera.main.script.ScriptForB0 script = new gallador.welbera.main.script.ScriptForB0();
        com.welbera.proto.section.SectionWrap root = new com.welbera.proto.section.SectionWrap();
        // The script gets root before any section is added, and params as in rend; it supplies the
        // lmk width below.
        script.set$final(root);
        script.set$packet(params);
        {   // 0: 包长度
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("length");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        {   // 1: 包头
            SectionValue sv = new SectionValue();
            int len = 8;
            sv.setEn("header");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        {   // 2: 命令
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("command");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        SectionWrap dataWrap = new com.welbera.proto.section.SectionWrap();
        dataWrap.setEn("data");
        root.add(dataWrap);
        { // 3：error 错误码
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("error");
            sv.setFormat("X");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            dataWrap.add(sv);
            // 错误码为 "00" 或全零时才继续解析后续字段
            if (('0' == bs[0] && '0' == bs[1])
                    || (bs[0] == 0x00 && bs[1] == 0x00)
                    ) {
                {   //4: lmkHead
                    // Reached only for error code ASCII 00 or two zero bytes; otherwise the packet
                    // holds the error entry alone.
                    SectionValue sv4 = new SectionValue();
                    int len4 = 1;
                    sv4.setEn("lmkHead");
                    byte[] bs4 = new byte[len4];
                    sv4.setValue(bs4);
                    bb.get(bs4);
                    dataWrap.add(sv4);
                }
                { // 5：lmk
                    SectionValue sv5 = new SectionValue();
                    // The lmk width comes from the script's Len(); a negative value would make the
                    // array allocation fail.
                    int len5 = script.Len();
                    sv5.setEn("lmk");
                    byte[] bs5 = new byte[len5];
                    sv5.setValue(bs5);
                    bb.get(bs5);
                    dataWrap.add(sv5);
                }
                { // 6：tailSep
                    SectionValue sv6 = new SectionValue();
                    int len6 = 1;
                    // tailSep is optional and is read only when a byte is left after lmk.
                    if (bb.remaining() >= len6) {
                        sv6.setEn("tailSep");
                        byte[] bs6 = new byte[len6];
                        sv6.setValue(bs6);
                        bb.get(bs6);
                        dataWrap.add(sv6);
                    }
                }
                { // 7：tail
                    SectionValue sv7 = new SectionValue();
                    int len7 = bb.remaining();
                    // Tail takes all remaining bytes, which may be none, so the entry may be
                    // empty.
                    if (bb.remaining() >= len7) {
                        sv7.setEn("tail");
                        byte[] bs7 = new byte[len7];
                        sv7.setValue(bs7);
                        bb.get(bs7);
                        dataWrap.add(sv7);
                    }
                }
                // Both return paths wrap root in a Protocol whose first three arguments are null
                // and whose last is an empty string.
                com.welbera.proto.Packet packet = new com.welbera.proto.Packet(new com.welbera.proto.Protocol(null, null, null, root, ""));
                return packet;
            }
        }
        com.welbera.proto.Packet packet = new com.welbera.proto.Packet(new com.welbera.proto.Protocol(null, null, null, root, ""));
        return packet;
    }
}
