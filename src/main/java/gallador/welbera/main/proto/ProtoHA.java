/*
 * Builds a length-prefixed request as a byte stream, and parses the matching response into a
 * SectionWrap tree. rend writes a two-byte placeholder, then the header, the fixed bytes 0x48 0x41
 * and then the data fields from the params map in a fixed order. It ends by writing the body
 * length into the placeholder. parse flips the buffer, then reads length, header, command and
 * error at fixed sizes. It reads the key fields only when the error code signals success. Each
 * method creates its own ScriptForHA and gives it the params map. The script's separator() and
 * tailSep() choose optional output in rend, and its tmkLen(), lmkLen() and keyCheckLen() set field
 * widths in parse.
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

import gallador.welbera.main.script.ScriptForHA;

/**
 * Holds no fields, so each call works only on its own buffer and script object.
 */
public class ProtoHA extends ProtoOpt {

    /**
     * Returns the buffer with its position just past the last byte written, not flipped, so a
     * caller must flip it before reading.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The capacity is fixed at 10240 bytes. A field that would overflow it throws inside its
        // try block, and the catch there reports it as that field's fill error.
        ByteBuffer bs = ByteBuffer.allocate(10*1024);
        ScriptForHA $ = new ScriptForHA();
        byte[] value = null;

        // The script gets the params before any field is written, so the separator() and tailSep()
        // calls below run with this request available to it.
        $.set$packet(params);

        // 预留两字节长度，填充完毕后回写
        bs.put(new byte[2]);

        /* header  begin */
        try {
            // The header is required. An Integer is zero-padded to at least eight digits, so 123
            // becomes "00000123"; a nine-digit number gives nine bytes and is not truncated.
            // Strings use the platform default charset.
            Object obj = params.get("header");
            if (obj instanceof Integer) {
                value = String.format("%08d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);  // 取字符低8位作为单字节
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                value = null;
            }
            // Any other type, including null, leaves value null and ends rend at this point.
            if (value == null)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        /* header end */

        /* command_ begin */
        bs.put(Util.hexString2Bytes("4841"));
        /* command_ end */
        //** 以下为data域 **//
        Map<String, Object> data = (Map) params.get("data");  // 获取data域

        /* tmk begin */
        try {
            // If params has no "data" map, data.get throws NullPointerException here, and the
            // catch reports it as the tmk fill error.
            Object obj = data.get("tmk");
            if (obj instanceof Integer) {
                // The tmk Integer is written unpadded, so 42 becomes the two bytes "42".
                value = String.format("%d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                value = null;
            }
            if (value == null)
                throw new SydApiException("tmk 是必须字段", -1);
            bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("tmk 填充错误", -1);
        }
        /* tmk end */

        /* separator begin */
        /* 4E */
        bs.put(Util.hexString2Bytes("4E"));

        // When the script asks for a separator, the field becomes required and follows the fixed
        // 0x4E byte.
        if ($.separator()) {
            try {
                Object obj = data.get("separator");
                if (obj instanceof Integer) {
                    value = String.format("%d", (Integer)obj).getBytes();
                }
                else if (obj instanceof byte[]) {
                    value = (byte[])obj;
                }
                else if (obj instanceof String) {
                    value = ((String)obj).getBytes();
                }
                else if (obj instanceof Character) {
                    value = new byte[1];
                    value[0] = (byte)((Character)obj & 0xFF);
                }
                else if (obj instanceof Byte) {
                    value = new byte[1];
                    value[0] = (Byte)obj;
                }
                else {
                    value = null;
                }
                if (value == null)
                    throw new SydApiException("separator 是必须字段", -1);
                bs.put(value);
            } catch (Exception e) {
                throw new SydApiException("separator 填充错误", -1);
            }
        }
        /* separator end */

        /* tmkSolution begin */
        try {
            Object obj = data.get("tmkSolution");
            if (obj instanceof Integer) {
                // "%01d" only sets a minimum width of one, so 7 gives "7" and 12 gives "12"; the
                // width is not capped.
                value = String.format("%01d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                // Every branch assigns value, so a value from an earlier field can never be
                // written again here.
                value = null;
            }
            if (value != null)  // 可选字段
                bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("tmkSolution 填充错误", -1);
        }
        /* tmkSolution end */

        /* lmkSolution begin */

        try {
            Object obj = data.get("lmkSolution");
            if (obj instanceof Integer) {
                value = String.format("%01d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                value = null;
            }
            // An absent lmkSolution writes nothing, not a placeholder, so keyCheckType and the
            // later bytes move up and the receiver must tell fields apart by content.
            if (value != null)
                bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("lmkSolution 填充错误", -1);
        }
        /* lmkSolution end */

        /* keyCheckType begin */

        try {
            Object obj = data.get("keyCheckType");
            if (obj instanceof Integer) {
                value = String.format("%01d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                value = null;
            }
            // keyCheckType is optional in the same way and takes the same conversions.
            if (value != null)
                bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("keyCheckType 填充错误", -1);
        }

        /* keyCheckType end */

        /* tailSep begin */
        if ($.tailSep()) {
            /* 19 */
            bs.put(Util.hexString2Bytes("3139"));
        }
        /* tailSep end  */

        /* tail begin */

        try {
            Object obj = data.get("tail");
            if (obj instanceof Integer) {
                value = String.format("%d", (Integer)obj).getBytes();
            }
            else if (obj instanceof byte[]) {
                value = (byte[])obj;
            }
            else if (obj instanceof String) {
                value = ((String)obj).getBytes();
            }
            else if (obj instanceof Character) {
                value = new byte[1];
                value[0] = (byte)((Character)obj & 0xFF);
            }
            else if (obj instanceof Byte) {
                value = new byte[1];
                value[0] = (Byte)obj;
            }
            else {
                value = null;
            }
            // The tail is written last and may be absent, giving no trailing bytes.
            if (value != null)
                bs.put(value);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        /* tail end */

        // 回写报文长度（不含两字节长度域）
        int indexLen = bs.position()-2;
        // The length counts the bytes after the two-byte prefix, big-endian. For example, position
        // 302 gives 300, written as 0x01 then 0x2C.
        bs.put(0, (byte)((indexLen / 256) & 0xFF));
        bs.put(1, (byte)((indexLen % 256) & 0xFF));

        // The returned buffer is still in write mode.
        return bs;

    }

    /**
     * Expects bb in write mode with its position at the end of the received bytes, since it flips
     * the buffer first.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // Called on a buffer that is already flipped, with position 0, this would set the limit to
        // 0 and the first read would throw BufferUnderflowException.
        bb.flip();
        ScriptForHA $ = new ScriptForHA();
        SectionWrap root = new SectionWrap();
        SectionWrap sw = null;
        SectionValue sv = null;

        // The script gets the root before any section is added. The length calls further down run
        // after the earlier sections are already in root.
        $.set$final(root);
        $.set$packet(params);

        byte[] value = null;
        Integer len = 0;

        /* length begin */
        sv = new SectionValue();
        // The two length bytes are stored as they are and do not limit later reads; parsing is
        // bounded only by the buffer's limit.
        len = 2;
        sv.setEn("length");
        value = new byte[len];
        sv.setValue(value);
        bb.get(value);
        root.add(sv);
        /* length end */

        /* header begin */
        sv = new SectionValue();
        len = 8;
        sv.setEn("header");
        value = new byte[len];
        sv.setValue(value);
        bb.get(value);
        root.add(sv);
        /* header end */

        /* command begin */
        sv = new SectionValue();
        len = 2;
        sv.setEn("command");
        value = new byte[len];
        sv.setValue(value);
        bb.get(value);
        root.add(sv);
        /* command end */

        /* data域  begin */
        sw = new SectionWrap();
        sw.setEn("data");
        root.add(sw);
        /* error begin */
        sv = new SectionValue();
        len = 2;
        sv.setEn("error");
        // Only the error section is marked with format "X"; all other sections keep the default
        // format.
        sv.setFormat("X");
        value = new byte[len];
        sv.setValue(value);
        bb.get(value);
        // For any other error code, the data wrap holds only this section, and the packet is
        // returned without reading further.
        sw.add(sv);
        /* error end */

        // 错误码为 "00" 或两个零字节时继续解析后续字段
        if (48 == value[0] && 48 == value[1] || (value[0]==0 && value[1]==0)) {

            /* takTmkHead begin */
            sv = new SectionValue();
            // The one-byte head section is read before each key.
            len = 1;
            sv.setEn("takTmkHead");
            value = new byte[len];
            sv.setValue(value);
            bb.get(value);
            sw.add(sv);

            /* takTmkHead end */

            /* takTmk begin */
            sv = new SectionValue(); // takTmk
            // The width comes from the script. A negative value throws NegativeArraySizeException,
            // and too few remaining bytes throw BufferUnderflowException.
            len = $.tmkLen();
            sv.setEn("takTmk");
            value = new byte[len];
            sv.setValue(value);
            bb.get(value);
            sw.add(sv);
            /* takTmk end */

            /* takLmkHead begin */
            sv = new SectionValue();
            len = 1;
            sv.setEn("takLmkHead");
            value = new byte[len];
            sv.setValue(value);
            bb.get(value);
            sw.add(sv);
            /* takLmkHead end */

            /* takLmk begin */
            sv = new SectionValue();
            // The LMK width also comes from the script, with the same failure cases as the TMK
            // width.
            len = $.lmkLen();
            sv.setEn("takLmk");
            value = new byte[len];
            sv.setValue(value);
            bb.get(value);
            sw.add(sv);
            /* takLmk end */

            /* keyCheck begin */
            sv = new SectionValue();
            // This is the last width taken from the script. Everything after the check value is
            // optional.
            len = $.keyCheckLen();
            sv.setEn("keyCheck");
            value = new byte[len];
            sv.setValue(value);
            bb.get(value);
            sw.add(sv);
            /* keyCheck end */

            /* tailSep begin */
            sv = new SectionValue();
            len = 1;
            // The next byte is taken as tailSep whatever its value. When no byte remains, the
            // section is left out of the tree.
            if(bb.remaining() >= len)
            {
                sv.setEn("tailSep");
                value = new byte[len];
                sv.setValue(value);
                bb.get(value);
                sw.add(sv);
            }
            /* tailSep end */

            /* tail begin */
            sv = new SectionValue();
            // The tail takes every remaining byte. The check below always passes, so an empty
            // array is added when nothing is left.
            len = bb.remaining();
            if(bb.remaining() >= len)
            {
                sv.setEn("tail");
                value = new byte[len];
                sv.setValue(value);
                bb.get(value);
                sw.add(sv);
            }
            /* tail end */

            return new Packet(new Protocol(null, null, null, root, ""));
        }

        /* data域 end */
        return new Packet(new Protocol(null, null, null, root, ""));
    }

}
