/*
 * Encodes one message from a params map into a length-prefixed buffer and decodes a received
 * buffer into named byte sections. rend writes a two-byte placeholder, the header, fixed command
 * bytes and the fields of the nested "data" map in order, then backfills the payload length. parse
 * reads the length, header and command into a root SectionWrap and reads the rest into a "data"
 * child wrap. That read stops after the error code unless the code shows success. Each call builds
 * its own ScriptForA8, which is given params, and in parse also the root, before any bytes are
 * read or written.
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

import gallador.welbera.main.script.ScriptForA8;

/**
 * Holds no fields, so rend and parse share nothing through the instance.
 */
public class ProtoA8 extends ProtoOpt {
    
    /**
     * Builds the message field by field; a value that overflows the buffer throws inside that
     * field's try and is reported as that field's fill error.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params){

        // The 10240-byte capacity means the payload can never exceed 10238 bytes, so the two-byte
        // length prefix always holds it.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForA8 script = new ScriptForA8();
        // The script sees params before any field is written; its tailSep result later controls
        // the separator bytes.
        script.set$packet(params);
        //序列化首字节为长度
        bs.put(new byte[2]);
        // head
        try {
            byte[] header = null;

            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer) {
                // An Integer header becomes at least eight zero-padded digits: 7 becomes
                // "00000007".
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                // getBytes uses the platform default charset, so one character may become several
                // bytes.
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the char's low byte is kept: 0x0141 becomes 0x41.
                header[0] = (byte) (((Character) tmpheader) & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }

            // Because this throw is inside the try, the catch below swallows it, and a missing
            // header is reported with the "填充错误" text.
            if (null == header) throw new SydApiException("header 是必须字段", -1);

            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }

        // The command bytes come from a fixed hex string, and they sit between the header and the
        // data fields.
        bs.put(Util.hexString2Bytes("4138"));

        // The cast is unchecked. A missing "data" entry leaves data null, and the
        // NullPointerException from the keyType lookup is reported as the keyType fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        //keyType
        try {
            byte[] keyType = null;

            Object tmpkeyType = data.get("keyType");

            if (tmpkeyType instanceof Integer) {
                // keyType Integers are padded to three digits: 12 becomes "012".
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

            // Fields have no delimiters or lengths of their own, so each value must already be the
            // exact width the receiver expects.
            bs.put(keyType);
        } catch (Exception e) {
            throw new SydApiException("keyType 填充错误", -1);
        }

        //zmk
        try {
            byte[] zmk = null;

            Object tmpzmk = data.get("zmk");

            if (tmpzmk instanceof Integer) {
                // zmk and key Integers are written unpadded: 42 becomes "42".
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
                // A one-digit minimum width leaves values as they are: 9 gives "9" and 10 gives
                // "10".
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

            // businessKey may be missing or of another type, and then nothing is written and no
            // error is raised.
            if (null != businessKey) bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }

        // Whether the separator is written depends only on the script, not on whether a tail is
        // present.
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

            // tail is optional, so the message may end right after the separator or after
            // businessKey.
            if (null != tail) bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        //填充长度占位
        int len = bs.position() - 2;
        // Writes the payload length big-endian, without the two prefix bytes: 1000 payload bytes
        // gives 1000/256 = 3 and 1000%256 = 232, which is 0x03 0xE8. Indexed puts do not move the
        // position.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));

        // The position is left at the end of the message and the limit at capacity, so the buffer
        // must be flipped before it is read.
        return bs;
    }

    /**
     * Reads the sections in wire order; once the error code signals a failure, nothing after it is
     * read.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params){

        // flip makes the current position the limit and starts reading at index zero, so bb must
        // still be positioned just after the received bytes.
        bb.flip();

        ScriptForA8 script = new ScriptForA8();
        SectionWrap root = new SectionWrap();
        // Giving root to the script before reading means the script's Len and keyCheckLen calls
        // come after the sections read so far have been added.
        script.set$final(root);
        script.set$packet(params);

        //length
        {
            SectionValue sv = new SectionValue();
            // Each fixed-size get(byte[]) throws BufferUnderflowException if the input is shorter;
            // parse lets that propagate.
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
            // The header is always read as eight bytes, whatever its width when it was written.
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

        // Everything read from here on goes under "data", in the same way that rend reads those
        // fields from params' nested map.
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

            // Only ASCII "00" or two zero bytes count as success. "01" or a mix such as '0'
            // followed by 0x00 returns a packet holding only length, header, command and
            // data/error.
            if(('0' != b[ 0 ] || '0' != b[ 1 ]) && ( b[ 0 ] != 0x00 || b[ 1 ] != 0x00 )) return new Packet(new Protocol(null, null, null, root, ""));
        }

        //zmkHead
        {
            SectionValue sv = new SectionValue();
            // zmkHead is a single byte, read without first checking how many bytes remain.
            int len = 1;
            sv.setEn("zmkHead");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);
        }

        //zmk
        {
            SectionValue sv = new SectionValue();
            // The zmk length comes from the script's Len, asked after error and zmkHead have been
            // read.
            int len = script.Len();
            sv.setEn("zmk");
            byte[] b = new byte[len];
            sv.setValue(b);
            bb.get(b);
            sw.add(sv);
        }

        //keyCheck
        {
            SectionValue sv = new SectionValue();
            // The keyCheck length also comes from the script, which is asked after zmk has been
            // read.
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
            // tailSep is taken only if a byte remains, and any value is accepted, so the first
            // byte after keyCheck becomes tailSep.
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
            // The tail size is whatever remains after tailSep, which may be zero.
            int len = bb.remaining();
            // The tail takes every byte left, so this check always passes and a tail section is
            // always present, empty when none remain.
            if (bb.remaining() >= len) {
                sv.setEn("tail");
                byte[] b = new byte[len];
                sv.setValue(b);
                bb.get(b);
                sw.add(sv);
            }
        }

        // The complete tree is wrapped the same way as the early-exit packet.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
