/*
 * Encodes a request map into a length-prefixed frame and decodes a reply frame into a tree of
 * named sections. rend writes a two-byte length slot, the header and the command bytes. It then
 * writes the key, a one-byte hash-type choice, the context and the info data, each length-prefixed
 * field taking its length from ScriptFor82, and backfills the slot last. parse flips a buffer left
 * in write mode and reads length, header and command into a top-level wrap and the error code into
 * a data wrap. On a success code it goes on to read the context with its decimal length, the HMAC
 * length bytes, and an HMAC whose size the script returns.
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

import gallador.welbera.main.script.ScriptFor82;

public class Proto82 extends ProtoOpt {

    /**
     * body must hold a header and a data map, and the script gets body before any length method is
     * called. Capacity is fixed at 10240 bytes. The buffer is returned unflipped, with its
     * position after the last byte written.
     */
    public ByteBuffer rend(Map<String, Object> body) {

        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        ScriptFor82 scriptThis = new ScriptFor82();
        scriptThis.set$packet(body);

        // 报文总长度
        bs.put((new byte[2])[0]);
        // Two zero bytes reserve the length prefix, which is filled in once the frame is complete.
        bs.put((new byte[2])[0]);
        // 填充报文头
        try {
            byte[] b = null;
            Object o = body.get("header");
            // An Integer header is padded to eight decimal digits, so 42 gives "00000042". A null
            // or unlisted type leaves b null and is rejected.
            if (o instanceof Integer)
            {
                b = String.format("%08d", o).getBytes();
            } else if (o instanceof byte[])
            {
                b = (byte[]) o;
            } else if (o instanceof String)
            {
                b = ((String) o).getBytes();
            } else if (o instanceof Character)
            {
                b = new byte[1];
                b[0] = (byte) (0xff & ((Character) o));
            } else if (o instanceof Byte)
            {
                b = new byte[1];
                b[0] = ((Byte) o).byteValue();
            } else
            {
                b = null;
            }
            if (b == null)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(b);
        } catch (Exception e) {
            // Every exception inside the header block, including a full buffer, ends in this
            // single fill error with code -1.
            throw new SydApiException("header 填充错误", -1);
        }

        // 填充指令
        bs.put(Util.hexString2Bytes("3832"));

        // 通讯内容层
        Map<String, Object> pkg1 = (Map<String, Object>) body.get("data");

        Object len = null;
        // 填充报文内容层
        // 密钥长度
        len = scriptThis.keyLen();
        // The key length alone uses four uppercase hexadecimal digits, so 32 gives "0020" and 300
        // gives "012C". The context and info lengths below use decimal digits. Null or an unlisted
        // type writes no length.
        if (len instanceof Integer)
        {
            bs.put(String.format("%04X", len).getBytes());
        } else if (len instanceof byte[])
        {
            bs.put((byte[]) len);
        } else if (len instanceof String)
        {
            bs.put(((String) len).getBytes());
        } else if (len instanceof Character)
        {
            bs.put((byte) (0xff & ((Character) len)));
        } else if (len instanceof Byte)
        {
            bs.put(((Byte) len).byteValue());
        }
        try {
            byte[] b = null;
            // If body has no data map, pkg1 is null here and the NullPointerException is reported
            // as a key fill error. An Integer key is written as unpadded decimal text.
            Object o = pkg1.get("key");
            if (o instanceof Integer)
            {
                b = String.format("%d", o).getBytes();
            } else if (o instanceof byte[])
            {
                b = (byte[]) o;
            } else if (o instanceof String)
            {
                b = ((String) o).getBytes();
            } else if (o instanceof Character)
            {
                b = new byte[1];
                b[0] = (byte) (0xff & ((Character) o));
            } else if (o instanceof Byte)
            {
                b = new byte[1];
                b[0] = ((Byte) o).byteValue();
            } else
            {
                b = null;
            }
            if (b == null)
                throw new SydApiException("key 是必须字段", -1);
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }

        // The cast unboxes the option outside any try, so it must be an Integer. A missing entry
        // throws NullPointerException and another type throws ClassCastException, and neither
        // becomes a SydApiException. Options 0 to 4 each write one byte; any other value writes
        // none, so every later field moves one byte earlier.
        Object hashType$option = pkg1.get("hashType$option");
        switch ((int) hashType$option) {
            case 0:
                bs.put(Util.hexString2Bytes("31")); // 1
                break;
            case 1:
                bs.put(Util.hexString2Bytes("32")); // 2
                break;
            case 2:
                bs.put(Util.hexString2Bytes("33")); // 3
                break;
            case 3:
                bs.put(Util.hexString2Bytes("34")); // 4
                break;
            case 4:
                bs.put(Util.hexString2Bytes("35")); // 5
                break;
        }

        // 上下文信息长度
        len = scriptThis.contextInfoLen();
        // Context length is written as four decimal digits, so 12 gives "0012", the same form
        // parse reads back with parseInt.
        if (len instanceof Integer)
        {
            bs.put(String.format("%04d", len).getBytes());
        } else if (len instanceof byte[])
        {
            bs.put((byte[]) len);
        } else if (len instanceof String)
        {
            bs.put(((String) len).getBytes());
        } else if (len instanceof Character)
        {
            bs.put((byte) (0xff & ((Character) len)));
        } else if (len instanceof Byte)
        {
            bs.put(((Byte) len).byteValue());
        }
        try {
            byte[] b = null;
            // contextInfo is required; a null or unlisted type ends in the contextInfo fill error.
            Object o = pkg1.get("contextInfo");
            if (o instanceof Integer)
            {
                b = String.format("%d", o).getBytes();
            } else if (o instanceof byte[])
            {
                b = (byte[]) o;
            } else if (o instanceof String)
            {
                b = ((String) o).getBytes();
            } else if (o instanceof Character)
            {
                b = new byte[1];
                b[0] = (byte) (0xff & ((Character) o));
            } else if (o instanceof Byte)
            {
                b = new byte[1];
                b[0] = ((Byte) o).byteValue();
            } else
            {
                b = null;
            }
            if (b == null)
                throw new SydApiException("contextInfo 是必须字段", -1);
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("contextInfo 填充错误", -1);
        }

        // 信息长度
        len = scriptThis.infoDataLen();
        // Info length uses the same four-digit decimal form, so 150 gives "0150".
        if (len instanceof Integer)
        {
            bs.put(String.format("%04d", len).getBytes());
        } else if (len instanceof byte[])
        {
            bs.put((byte[]) len);
        } else if (len instanceof String)
        {
            bs.put(((String) len).getBytes());
        } else if (len instanceof Character)
        {
            bs.put((byte) (0xff & ((Character) len)));
        } else if (len instanceof Byte)
        {
            bs.put(((Byte) len).byteValue());
        }
        try {
            byte[] b = null;
            // infoData is the last field written; there is no separator or tail after it.
            Object o = pkg1.get("infoData");
            if (o instanceof Integer)
            {
                b = String.format("%d", o).getBytes();
            } else if (o instanceof byte[])
            {
                b = (byte[]) o;
            } else if (o instanceof String)
            {
                b = ((String) o).getBytes();
            } else if (o instanceof Character)
            {
                b = new byte[1];
                b[0] = (byte) (0xff & ((Character) o));
            } else if (o instanceof Byte)
            {
                b = new byte[1];
                b[0] = ((Byte) o).byteValue();
            } else
            {
                b = null;
            }
            if (b == null)
                throw new SydApiException("infoData 是必须字段", -1);
            bs.put(b);
        } catch (Exception e) {
            throw new SydApiException("infoData 填充错误", -1);
        }

        // 回填报文总长度
        len = bs.position() - 2;
        bs.put(0, (byte) ((0xff) & (((Integer) len) / 256)));
        bs.put(1, (byte) ((0xff) & (((Integer) len) % 256)));

        return bs;
    }

    /**
     * bs must be in write mode, with its position at the end of the frame, because flip turns that
     * position into the read limit. Fixed reads throw BufferUnderflowException on a short frame,
     * and the length prefix is not checked.
     */
    @Override
    public Packet parse(ByteBuffer bs, Map<String, Object> body) {
        bs.flip(); // 解析时准备

        ScriptFor82 scriptThis = new ScriptFor82();
        // 最外层收集元素的节点
        SectionWrap final1 = new SectionWrap();
        scriptThis.set$final(final1);
        scriptThis.set$packet(body); // 设置body到on引用

        SectionValue section = null;
        SectionWrap dataWrap = null;
        // length
        {
            // length, header and command are fixed at 2, 8 and 2 bytes and sit directly in the
            // top-level wrap.
            section = new SectionValue();
            section.setEn("length");
            int fieldLen = 2;
            byte[] fieldBytes = new byte[fieldLen];
            section.setValue(fieldBytes);
            bs.get(fieldBytes);
            final1.add(section);
        }

        // header
        {
            section = new SectionValue();
            section.setEn("header");
            int fieldLen = 8;
            byte[] fieldBytes = new byte[fieldLen];
            section.setValue(fieldBytes);
            bs.get(fieldBytes);
            final1.add(section);
        }

        // command
        {
            section = new SectionValue();
            section.setEn("command");
            int fieldLen = 2;
            byte[] fieldBytes = new byte[fieldLen];
            section.setValue(fieldBytes);
            bs.get(fieldBytes);
            final1.add(section);
        }

        // The data wrap is added before its children, so error and the fields after it are nested
        // under data.
        dataWrap = new SectionWrap();
        dataWrap.setEn("data");
        final1.add(dataWrap);

        // error
        {
            section = new SectionValue();
            section.setEn("error");
            // Of the sections parsed here, only error is given format X. On a failure code, any
            // bytes after it stay unread in the buffer.
            section.setFormat("X");
            int fieldLen = 2;
            byte[] fieldBytes = new byte[fieldLen];
            section.setValue(fieldBytes);
            bs.get(fieldBytes);
            dataWrap.add(section);
            // 错误码为"00"或两个0字节时才解析后续字段
            if (((byte) 0x30 != dataWrap.getChilds().get("error").getValue()[0] || (byte) 0x30 != dataWrap.getChilds()
                    .get("error").getValue()[1])
                    && !(((byte) 0x00 == (dataWrap.getChilds().get("error").getValue()[0]) && (byte) 0x00 == (dataWrap.getChilds()
                    .get("error").getValue()[1])))) {

            } else {
                {
                    // These four length bytes are stored exactly as read; the next block parses
                    // them as text.
                    section = new SectionValue();
                    section.setEn("contextInfo_Length");
                    int contextLenLen = 4;
                    byte[] contextLenBytes = new byte[contextLenLen];
                    section.setValue(contextLenBytes);
                    bs.get(contextLenBytes);
                    dataWrap.add(section);
                }

                {
                    section = new SectionValue();
                    section.setEn("contextInfo");
                    // The bytes are decoded with the default charset and parsed as decimal, so
                    // "0012" gives 12. Non-digit bytes throw NumberFormatException, and a length
                    // larger than what remains makes the get below throw BufferUnderflowException.
                    int contextLen = Integer.parseInt(new String(dataWrap.getChilds().get("contextInfo_Length").getValue()));
                    byte[] contextBytes = new byte[contextLen];
                    section.setValue(contextBytes);
                    // The context is read with the decimal length held in contextInfo_Length, so
                    // the next four bytes after it are read as HMAC_LEN.
                    bs.get(contextBytes);
                    dataWrap.add(section);
                }

                {
                    section = new SectionValue();
                    // HMAC_LEN is kept as four raw bytes and is not parsed in this method.
                    section.setEn("HMAC_LEN");
                    int hmacLenLen = 4;
                    byte[] hmacLenBytes = new byte[hmacLenLen];
                    section.setValue(hmacLenBytes);
                    bs.get(hmacLenBytes);
                    dataWrap.add(section);
                }

                {
                    section = new SectionValue();
                    section.setEn("HAMC");
                    // The HMAC size comes from the script, not from the HMAC_LEN bytes just read.
                    // The section is stored under the name HAMC, so lookups must use that
                    // spelling.
                    int hmacLen = scriptThis.retHMACLen();
                    byte[] hmacBytes = new byte[hmacLen];
                    section.setValue(hmacBytes);
                    bs.get(hmacBytes);
                    dataWrap.add(section);
                }
            }
        }

        // final1 carries every parsed section; the remaining Protocol arguments are three nulls
        // and an empty string.
        Protocol high = new Protocol(null, null, null, final1, "");
        return new Packet(high);
    }
}
