/*
 * Turns a params map into one length-prefixed message and turns a received buffer back into a tree
 * of named byte sections. rend writes a two-byte length placeholder, then the header, fixed
 * command bytes and the fields from the nested "data" map, and fills in the length at the end.
 * parse reads the same kind of framing into SectionValue entries under a root SectionWrap, with
 * the variable parts under a child wrap named "data". Each method makes its own ScriptForA6 and
 * gives it params first, so its answers can depend on the message being handled.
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

import gallador.welbera.main.script.ScriptForA6;

/**
 * Keeps no fields; every value lives in locals of rend or parse, so calls do not share state
 * through the instance.
 */
public class ProtoA6 extends ProtoOpt {

    /**
     * Writes fields in a fixed order into a new buffer; a field whose bytes overflow the buffer
     * makes put throw inside its try, and that failure is reported as the field's fill error.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {

        // The fixed capacity also caps the payload at 10238 bytes, which always fits the two-byte
        // length written at the end.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForA6 script = new ScriptForA6();
        // The script receives params before any field is written; its tailSep answer later decides
        // whether separator bytes go before the tail.
        script.set$packet(params);
        //序列化首字节为长度
        bs.put(new byte[2]);
        // head
        try {
            byte[] header = null;

            // The header comes from the top level of params, while every later field comes from
            // the nested "data" map.
            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer) {
                // An Integer is zero-padded to eight digits: 42 becomes "00000042"; 123456789 is
                // written in full as nine bytes, since the width is only a minimum.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                // String.getBytes uses the platform default charset, so a non-ASCII character may
                // take more than one byte.
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader) & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }

            // This throw sits inside the try, so the catch below replaces it and a missing header
            // is reported with the "填充错误" message rather than "是必须字段".
            if (null == header) throw new SydApiException("header 是必须字段", -1);

            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }

        // The command bytes are written with no try around them, between the header and the data
        // fields.
        bs.put(Util.hexString2Bytes("4136"));

        // The cast is unchecked. If "data" is absent, data is null and the first data.get, in the
        // keyType block, throws a NullPointerException that surfaces as the keyType fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        //keyType
        try {
            byte[] keyType = null;

            Object tmpkeyType = data.get("keyType");

            if (tmpkeyType instanceof Integer) {
                // keyType is padded to three digits: 7 becomes "007".
                keyType = String.format("%03d", tmpkeyType).getBytes();
            } else if (tmpkeyType instanceof byte[]) {
                keyType = (byte[]) tmpkeyType;
            } else if (tmpkeyType instanceof String) {
                keyType = ((String) tmpkeyType).getBytes();
            } else if (tmpkeyType instanceof Character) {
                keyType = new byte[1];
                keyType[0] = (byte) (((Character) tmpkeyType) & 0xFF);
            } else if (tmpkeyType instanceof Byte) {
                keyType = new byte[1];
                keyType[0] = (Byte) tmpkeyType;
            } else {
                keyType = null;
            }

            if (null == keyType) throw new SydApiException("keyType 是必须字段", -1);

            // Fields are packed back to back with no separators or per-field lengths, so each
            // value must already have the width the receiver expects.
            bs.put(keyType);
        } catch (Exception e) {
            throw new SydApiException("keyType 填充错误", -1);
        }

        //zmk
        try {
            byte[] zmk = null;

            Object tmpzmk = data.get("zmk");

            if (tmpzmk instanceof Integer) {
                // zmk and key Integers get no padding: 5 is written as the single byte of "5".
                zmk = String.format("%d", tmpzmk).getBytes();
            } else if (tmpzmk instanceof byte[]) {
                zmk = (byte[]) tmpzmk;
            } else if (tmpzmk instanceof String) {
                zmk = ((String) tmpzmk).getBytes();
            } else if (tmpzmk instanceof Character) {
                zmk = new byte[1];
                zmk[0] = (byte) (((Character) tmpzmk) & 0xFF);
            } else if (tmpzmk instanceof Byte) {
                zmk = new byte[1];
                zmk[0] = (Byte) tmpzmk;
            } else {
                zmk = null;
            }

            if (null == zmk) throw new SydApiException("zmk 是必须字段", -1);

            bs.put(zmk);
        } catch (Exception e) {
            throw new SydApiException("zmk 填充错误", -1);
        }

        //key
        try {
            byte[] key = null;

            Object tmpkey = data.get("key");

            if (tmpkey instanceof Integer) {
                key = String.format("%d", tmpkey).getBytes();
            } else if (tmpkey instanceof byte[]) {
                key = (byte[]) tmpkey;
            } else if (tmpkey instanceof String) {
                key = ((String) tmpkey).getBytes();
            } else if (tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) (((Character) tmpkey) & 0xFF);
            } else if (tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = (Byte) tmpkey;
            } else {
                key = null;
            }

            if (null == key) throw new SydApiException("key 是必须字段", -1);

            bs.put(key);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }

        //keySolution
        try {
            byte[] keySolution = null;

            Object tmpkeySolution = data.get("keySolution");

            if (tmpkeySolution instanceof Integer) {
                // The width of one pads nothing: 3 gives "3" and 12 gives "12".
                keySolution = String.format("%01d", tmpkeySolution).getBytes();
            } else if (tmpkeySolution instanceof byte[]) {
                keySolution = (byte[]) tmpkeySolution;
            } else if (tmpkeySolution instanceof String) {
                keySolution = ((String) tmpkeySolution).getBytes();
            } else if (tmpkeySolution instanceof Character) {
                keySolution = new byte[1];
                keySolution[0] = (byte) (((Character) tmpkeySolution) & 0xFF);
            } else if (tmpkeySolution instanceof Byte) {
                keySolution = new byte[1];
                keySolution[0] = (Byte) tmpkeySolution;
            } else {
                keySolution = null;
            }

            if (null == keySolution) throw new SydApiException("keySolution 是必须字段", -1);

            bs.put(keySolution);
        } catch (Exception e) {
            throw new SydApiException("keySolution 填充错误", -1);
        }

        //businessKey
        try {
            byte[] businessKey = null;

            Object tmpbusinessKey = data.get("businessKey");

            if (tmpbusinessKey instanceof Integer) {
                businessKey = String.format("%01d", tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof byte[]) {
                businessKey = (byte[]) tmpbusinessKey;
            } else if (tmpbusinessKey instanceof String) {
                businessKey = ((String) tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof Character) {
                businessKey = new byte[1];
                businessKey[0] = (byte) (((Character) tmpbusinessKey) & 0xFF);
            } else if (tmpbusinessKey instanceof Byte) {
                businessKey = new byte[1];
                businessKey[0] = (Byte) tmpbusinessKey;
            } else {
                businessKey = null;
            }

            // businessKey is optional: when it is absent or of another type it is skipped without
            // error, unlike the required fields above.
            if (null != businessKey) bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }

        // The separator depends only on the script, so it is written even when no tail follows.
        if (script.tailSep()) bs.put(Util.hexString2Bytes("3139"));

        //tail
        try {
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
                tail[0] = (byte) (((Character) tmptail) & 0xFF);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte) tmptail;
            } else {
                tail = null;
            }

            // tail is optional in the same way as businessKey.
            if (null != tail) bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        //填充长度占位
        int len = bs.position() - 2;
        // Splits the payload length big-endian, not counting the two prefix bytes. For 300 payload
        // bytes, 300/256 = 1 and 300%256 = 44, giving 0x01 0x2C. Absolute put leaves the position
        // at the end of the message.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));

        // The buffer is returned unflipped, with its position just past the last byte, so a reader
        // must flip it before reading.
        return bs;
    }

    /**
     * Reads sections in order; an early return after the error code leaves out every later
     * section.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {

        // flip sets the limit to the current position and rewinds to zero, so bb must arrive with
        // its position just after the last received byte.
        bb.flip();

        ScriptForA6 script = new ScriptForA6();
        SectionWrap root = new SectionWrap();
        // The script gets root before any section is added, so its later Len and keyCheckLen calls
        // happen once the earlier sections are already in the tree.
        script.set$final(root);
        script.set$packet(params);

        //length
        {
            SectionValue sv = new SectionValue();
            // Fixed-size reads use get(byte[]), which throws BufferUnderflowException when too few
            // bytes remain; nothing in parse catches it.
            int len = 2;
            sv.setEn("length");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            root.add(sv);
        }

        //header
        {
            SectionValue sv = new SectionValue();
            // The header is always read as eight bytes, whatever length rend wrote for it.
            int len = 8;
            sv.setEn("header");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            root.add(sv);
        }

        //command
        {
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("command");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            root.add(sv);
        }

        // Sections after command go under this wrap, in the same way that rend takes those fields
        // from the nested "data" map.
        SectionWrap sw = new SectionWrap();
        {
            sw.setEn("data");
            root.add(sw);
        }

        //error
        {
            SectionValue sv = new SectionValue();
            int len = 2;
            sv.setEn("error");
            sv.setFormat("X");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);

            // Parsing continues only for ASCII "00" or two zero bytes. A pair like '0' followed by
            // 0x00 returns early, with only length, header, command and data/error in the tree.
            if (('0' != b[0] || '0' != b[1]) && (b[0] != 0x00 || b[1] != 0x00))
                return new Packet(new Protocol(null, null, null, root, ""));
        }

        //lmkHead
        {
            SectionValue sv = new SectionValue();
            // One byte is read here with no check of how many remain.
            int len = 1;
            sv.setEn("lmkHead");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);
        }

        //lmk
        {
            SectionValue sv = new SectionValue();
            // The length comes from the script, which is asked only after error and lmkHead have
            // been added.
            int len = script.Len();
            sv.setEn("lmk");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);
        }

        //keyCheck
        {
            SectionValue sv = new SectionValue();
            // keyCheck's length is likewise taken from the script at this point in the read.
            int len = script.keyCheckLen();
            sv.setEn("keyCheck");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);
        }

        //tailSep
        {
            SectionValue sv = new SectionValue();
            int len = 1;
            // tailSep is read only when at least one byte is left, and its value is not checked,
            // so any byte after keyCheck becomes tailSep.
            if (bb.remaining() >= len) {
                sv.setEn("tailSep");
                byte[] b = new byte[len];
                sv.setValue(b);
                bb.get(b);
                sw.add(sv);
            }
        }

        //tail
        {
            SectionValue sv = new SectionValue();
            int len = bb.remaining();
            // The tail takes every byte left, so this test always passes and a tail section, empty
            // when none remain, is always added.
            if (bb.remaining() >= len) {
                sv.setEn("tail");
                byte[] b = new byte[len];
                sv.setValue(b);
                bb.get(b);
                sw.add(sv);
            }
        }

        // The full tree is returned, wrapped the same way as the early return.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
