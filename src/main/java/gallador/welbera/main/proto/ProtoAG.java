/*
 * Builds and parses the AG message of a length-prefixed binary protocol. rend writes a two-byte
 * length placeholder, then the header from params, then a fixed two-byte command, then fields
 * taken from the nested data map; it finishes by patching in the big-endian length of everything
 * after the prefix. parse reads the same framing back into a SectionWrap tree: length, header and
 * command go at the root, and a data wrap holds the error code. The reply fields, some sized by
 * ScriptForAG, are read only when that code signals success.
 */
package gallador.welbera.main.proto;

import com.welbera.proto.ProtoOpt;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

public class ProtoAG extends ProtoOpt {
    /**
     * Returns a heap buffer of 10240 bytes left in write mode: position sits just past the last
     * byte written and limit is still the capacity, so a caller must flip it before reading, as
     * parse does with its input. A field that would run past the capacity raises
     * BufferOverflowException; inside a field's try block that surfaces as that field's 填充错误
     * exception.
     */
    public java.nio.ByteBuffer rend(java.util.Map<String,Object> params) {
        java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);
        gallador.welbera.main.script.ScriptForAG script = new gallador.welbera.main.script.ScriptForAG();
        // The script gets the full params map before any field is written, because the separator
        // and tailSep decisions below are asked of it.
        script.set$packet(params);
        
        // 长度处理
        bs.put(new byte[2]);

        // 1: 包头
        try {
            // Every field uses the same conversion ladder: an Integer becomes decimal text, a
            // byte[] is written as is, a String is encoded with the platform default charset, a
            // Character keeps only its low 8 bits, and a Byte is one raw byte. Any other type, or
            // a missing key, gives null.
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // %08d zero-pads to eight digits, so 42 becomes the eight ASCII bytes 00000042; a
                // number of nine or more digits is written at full width, not cut down.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Characters above 0xFF lose their high bits, e.g. U+0141 is written as the single
                // byte 0x41.
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            // header is required, so a missing value or an unsupported type stops rendering here.
            if (header == null) {
                throw new com.welbera.SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("header 填充错误", -1);
        }
        // 2：命令
        bs.put(com.welbera.proto.Util.hexString2Bytes("4147"));

        // 3：data
        java.util.Map<String, Object> data = (java.util.Map<String, Object>) params.get("data");
        // 主要是对data的处理 tmk-01
        try {
            // data comes from an unchecked cast outside any try. A non-Map value fails at that
            // cast with ClassCastException. A missing data map leaves data null, so this get
            // throws NullPointerException, which the catch reports as the tmk 填充错误 exception.
            byte[] tmk = null;
            Object tmptmk = data.get("tmk");
            if (tmptmk instanceof Integer) {
                // %d adds no padding, so the Integer 5 becomes the single byte for '5' and the
                // field width follows the value.
                tmk = String.format("%d", tmptmk).getBytes();
            } else if (tmptmk instanceof byte[]) {
                tmk = (byte[]) tmptmk;
            } else if (tmptmk instanceof String) {
                tmk = ((String) tmptmk).getBytes();
            } else if (tmptmk instanceof Character) {
                tmk = new byte[1];
                tmk[0] = (byte) (((Character) tmptmk).charValue() & 0xFF);
            } else if (tmptmk instanceof Byte) {
                tmk = new byte[1];
                tmk[0] = (Byte) tmptmk;
            } else {
                tmk = null;
            }
            // tmk is required, as are tak and businessKey below; all three are written back to
            // back with no delimiter between them.
            if (tmk == null) {
                throw new com.welbera.SydApiException("tmk 是必须字段", -1);
            }
            bs.put(tmk);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("tmk 填充错误", -1);
        }
        // 4：tak
        try {
            byte[] tak = null;
            Object tmptak = data.get("tak");
            if (tmptak instanceof Integer) {
                tak = String.format("%d", tmptak).getBytes();
            } else if (tmptak instanceof byte[]) {
                tak = (byte[]) tmptak;
            } else if (tmptak instanceof String) {
                tak = ((String) tmptak).getBytes();
            } else if (tmptak instanceof Character) {
                tak = new byte[1];
                tak[0] = (byte) (((Character) tmptak).charValue() & 0xFF);
            } else if (tmptak instanceof Byte) {
                tak = new byte[1];
                tak[0] = (Byte) tmptak;
            } else {
                tak = null;
            }
            if (tak == null) {
                throw new com.welbera.SydApiException("tak 是必须字段", -1);
            }
            bs.put(tak);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("tak 填充错误", -1);
        }
        // 5：businessKey
        try {
            byte[] businessKey = null;
            Object tmpbusinessKey = data.get("businessKey");
            if (tmpbusinessKey instanceof Integer) {
                // %01d has a minimum width of one, which every int already meets, so it behaves
                // like %d.
                businessKey = String.format("%01d", tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof byte[]) {
                businessKey = (byte[]) tmpbusinessKey;
            } else if (tmpbusinessKey instanceof String) {
                businessKey = ((String) tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof Character) {
                businessKey = new byte[1];
                businessKey[0] = (byte) (((Character) tmpbusinessKey).charValue() & 0xFF);
            } else if (tmpbusinessKey instanceof Byte) {
                businessKey = new byte[1];
                businessKey[0] = (Byte) tmpbusinessKey;
            } else {
                businessKey = null;
            }
            if (businessKey == null) {
                throw new com.welbera.SydApiException("businessKey 是必须字段", -1);
            }
            bs.put(businessKey);
        } catch (Exception e) {
            throw new com.welbera.SydApiException("businessKey 填充错误", -1);
        }
        // 6：separator
        if (script.separator()) {
            // Entered only when the script's separator() check passes; separator is then required
            // and fails like the fields above when absent.
            try {
                byte[] separator = null;
                Object tmpseparator = data.get("separator");
                if (tmpseparator instanceof Integer) {
                    separator = String.format("%d", tmpseparator).getBytes();
                } else if (tmpseparator instanceof byte[]) {
                    separator = (byte[]) tmpseparator;
                } else if (tmpseparator instanceof String) {
                    separator = ((String) tmpseparator).getBytes();
                } else if (tmpseparator instanceof Character) {
                    separator = new byte[1];
                    separator[0] = (byte) (((Character) tmpseparator).charValue() & 0xFF);
                } else if (tmpseparator instanceof Byte) {
                    separator = new byte[1];
                    separator[0] = (Byte) tmpseparator;
                } else {
                    separator = null;
                }
                if (separator == null) {
                    throw new com.welbera.SydApiException("separator 是必须字段", -1);
                }
                bs.put(separator);
            } catch (Exception e) {
                throw new com.welbera.SydApiException("separator 填充错误", -1);
            }
        }
        // 7：tmkSolution 可能为空
        try {
            // tmkSolution, lmkSolution and keyCheckType are optional: when absent or of another
            // type nothing is written, so the next field follows directly with no gap or
            // placeholder.
            byte[] tmkSolution = null;
            Object tmptmkSolution = data.get("tmkSolution");
            if (tmptmkSolution instanceof Integer) {
                tmkSolution = String.format("%01d", tmptmkSolution).getBytes();
            } else if (tmptmkSolution instanceof byte[]) {
                tmkSolution = (byte[]) tmptmkSolution;
            } else if (tmptmkSolution instanceof String) {
                tmkSolution = ((String) tmptmkSolution).getBytes();
            } else if (tmptmkSolution instanceof Character) {
                tmkSolution = new byte[1];
                tmkSolution[0] = (byte) (((Character) tmptmkSolution).charValue() & 0xFF);
            } else if (tmptmkSolution instanceof Byte) {
                tmkSolution = new byte[1];
                tmkSolution[0] = (Byte) tmptmkSolution;
            } else {
                tmkSolution = null;
            }
            if (tmkSolution != null) {
                bs.put(tmkSolution);
            }
        } catch (Exception e) {
            throw new com.welbera.SydApiException("tmkSolution 填充错误", -1);
        }
        // 8：lmkSolution 可能为空
        try {
            byte[] lmkSolution = null;
            Object tmplmkSolution = data.get("lmkSolution");
            if (tmplmkSolution instanceof Integer) {
                lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof byte[]) {
                lmkSolution = (byte[]) tmplmkSolution;
            } else if (tmplmkSolution instanceof String) {
                lmkSolution = ((String) tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof Character) {
                lmkSolution = new byte[1];
                lmkSolution[0] = (byte) (((Character) tmplmkSolution).charValue() & 0xFF);
            } else if (tmplmkSolution instanceof Byte) {
                lmkSolution = new byte[1];
                lmkSolution[0] = (Byte) tmplmkSolution;
            } else {
                lmkSolution = null;
            }
            if (lmkSolution != null) {
                bs.put(lmkSolution);
            }
        } catch (Exception e) {
            throw new com.welbera.SydApiException("lmkSolution 填充错误", -1);
        }
        // 9：keyCheckType 可能为空
        try {
            byte[] keyCheckType = null;
            Object tmpkeyCheckType = data.get("keyCheckType");
            if (tmpkeyCheckType instanceof Integer) {
                keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof byte[]) {
                keyCheckType = (byte[]) tmpkeyCheckType;
            } else if (tmpkeyCheckType instanceof String) {
                keyCheckType = ((String) tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof Character) {
                keyCheckType = new byte[1];
                keyCheckType[0] = (byte) (((Character) tmpkeyCheckType).charValue() & 0xFF);
            } else if (tmpkeyCheckType instanceof Byte) {
                keyCheckType = new byte[1];
                keyCheckType[0] = (Byte) tmpkeyCheckType;
            } else {
                keyCheckType = null;
            }
            if (keyCheckType != null) {
                bs.put(keyCheckType);
            }
        } catch (Exception e) {
            throw new com.welbera.SydApiException("keyCheckType 填充错误", -1);
        }
        // 10：tail_sep 尾部分隔符
        if (script.tailSep()) {
            // The fixed two-byte tail separator is written only when the script's tailSep() check
            // passes; this put sits outside any try, so an overflow here propagates as a plain
            // BufferOverflowException.
            bs.put(com.welbera.proto.Util.hexString2Bytes("3139"));
        }
        // 11：tail 尾部分隔符之后的数据
        try {
            // tail is optional and is written last, directly after the tail separator if there is
            // one.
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
        // The length counts every byte after the two-byte prefix and is stored big-endian with
        // absolute puts that leave position unchanged. For example, a 300-byte body gives high
        // byte 300/256 = 1 and low byte 300%256 = 44, i.e. 0x01 0x2C. The 10240-byte capacity
        // keeps len at most 10238, which fits in two bytes.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));
        return bs;
    }
    /**
     * Expects bb in write mode with position at the end of the received bytes; flip turns that
     * into a readable range starting at index 0. Every mandatory read uses bb.get, so a message
     * shorter than the expected sizes throws BufferUnderflowException out of this method. The
     * length prefix is stored but never compared with the bytes actually present.
     */
    public com.welbera.proto.Packet parse(java.nio.ByteBuffer bb,java.util.Map<String,Object> params) {
        bb.flip();
        gallador.welbera.main.script.ScriptForAG script = new gallador.welbera.main.script.ScriptForAG();
        com.welbera.proto.section.SectionWrap root = new com.welbera.proto.section.SectionWrap();
        // root is handed to the script before any section is added, and params is set as in rend;
        // the script then supplies the lmkLen and keyCheckLen widths used below.
        script.set$final(root);
        script.set$packet(params);
        { // 0: 包长度
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("length");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        { // 1: 包头
            SectionValue sv = new SectionValue();
            int len = 8;
            sv.setEn("header");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        { // 2: 命令
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("command");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            root.add(sv);
        }
        SectionWrap dataWrap = new SectionWrap();
        dataWrap.setEn("data");
        root.add(dataWrap);
        { // 3：error 错误码
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("error");
            // The error code is tagged with format X, and its two raw bytes decide whether any
            // further fields are read.
            sv.setFormat("X");
            byte[] bs = new byte[len];
            sv.setValue(bs);
            bb.get(bs);
            dataWrap.add(sv);
            // 错误码为 "00" 或全零时才继续解析后续字段
            if (('0' == bs[0] && '0' == bs[1])
                    || (bs[0] == 0x00 && bs[1] == 0x00)
                    ) {
                {   // 4: tmkTakHead
                    // Reached only when the code is the ASCII text 00 or two zero bytes; any other
                    // code returns a packet whose data wrap holds just the error entry.
                    SectionValue sv4 = new SectionValue();
                    int len4 = 1;
                    sv4.setEn("tmkTakHead");
                    byte[] bs4 = new byte[len4];
                    sv4.setValue(bs4);
                    bb.get(bs4);
                    dataWrap.add(sv4);
                }
                { // 5: tmkTak
                    SectionValue sv5 = new SectionValue();
                    // The tmkTak width comes from the script's lmkLen() rather than a constant; a
                    // negative value would make the array allocation throw
                    // NegativeArraySizeException.
                    int len5 = script.lmkLen();
                    sv5.setEn("tmkTak");
                    byte[] bs5 = new byte[len5];
                    sv5.setValue(bs5);
                    bb.get(bs5);
                    dataWrap.add(sv5);
                }
                { // 6: keyCheck
                    SectionValue sv6 = new SectionValue();
                    // keyCheck is sized the same way, from the script's keyCheckLen().
                    int len6 = script.keyCheckLen();
                    sv6.setEn("keyCheck");
                    byte[] bs6 = new byte[len6];
                    sv6.setValue(bs6);
                    bb.get(bs6);
                    dataWrap.add(sv6);
                }
                { // 7：tailSep
                    SectionValue sv7 = new SectionValue();
                    int len7 = 1;
                    // tailSep is read only if at least one byte remains, so a reply that ends
                    // right after keyCheck gets no tailSep entry.
                    if (bb.remaining() >= len7) {
                        sv7.setEn("tailSep");
                        byte[] bs7 = new byte[len7];
                        sv7.setValue(bs7);
                        bb.get(bs7);
                        dataWrap.add(sv7);
                    }
                }
                { // 8：tail
                    SectionValue sv8 = new SectionValue();
                    int len8 = bb.remaining();
                    // The tail takes every byte left after tailSep, and is an empty entry when
                    // nothing remains.
                    if (bb.remaining() >= len8) {
                        sv8.setEn("tail");
                        byte[] bs8 = new byte[len8];
                        sv8.setValue(bs8);
                        bb.get(bs8);
                        dataWrap.add(sv8);
                    }
                }
                // Success path: the Protocol carries only root, with its three leading arguments
                // null and an empty final string.
                com.welbera.proto.Packet packet = new com.welbera.proto.Packet(new com.welbera.proto.Protocol(null, null, null, root, ""));
                return packet;
            }
        }
        // Reached for any error code other than the two success forms; it returns the same kind of
        // packet built from the partial tree.
        com.welbera.proto.Packet packet = new com.welbera.proto.Packet(new com.welbera.proto.Protocol(null, null, null, root, ""));
        return packet;
    }
}
