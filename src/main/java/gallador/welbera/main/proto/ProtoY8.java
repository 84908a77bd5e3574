/*
 * Builds a request for a second fixed command that asks for a given size of data, and reads the
 * reply. rend writes a two-byte length placeholder, the header, the command code, nRandomSize, an
 * optional separator and an optional tail, and then back-fills the length. A ScriptForY8 built
 * from the same params decides whether the separator is written. parse reads length, header,
 * command and error, and, on success, a "random" section whose width comes from
 * script.getRandomSize(), followed by the separator and the tail.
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

import gallador.welbera.main.script.ScriptForY8;

/**
 * 获取硬件设备随机数据
 */
@SuppressWarnings("unused")
public class ProtoY8 extends ProtoOpt{

    /**
     * Uses the same buffer rules as ProtoY0.rend: it fills 10240 bytes and returns them unflipped,
     * with the position after the last byte.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {

        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForY8 script = new ScriptForY8();
        script.set$packet(params);

        // placeholder for the two length bytes, filled in at the end
        byte[] ewalk = new byte[2];
        bs.put(ewalk);

        // An Integer header becomes eight zero-padded digits. A byte[], String, Character (low 8
        // bits) or Byte is written directly, and anything else is an error rethrown as the fill
        // error.
        try{
            byte[] header = null;
            Object temp = params.get("header");
            if (temp instanceof Integer) {
                header = String.format("%08d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                header = (byte[]) temp;
            } else if (temp instanceof String) {
                header = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                header = new byte[1];
                header[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                header = new byte[1];
                header[0] = (byte) temp;
            } else  {
                header = null;
            }
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e){
            throw new SydApiException("header 填充错误", -1);
        }

        // Fixed two-byte command code, which fills the bytes that parse reads as "command".
        bs.put(Util.hexString2Bytes("5938"));


        // A missing "data" makes the first data.get throw inside its try, and it is reported as
        // the nRandomSize fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        // nRandomSize is required. An Integer is padded to three digits (16 -> "016").
        try{
            byte[] nRandomSize = null;
            Object temp = data.get("nRandomSize");
            if (temp instanceof Integer) {
                nRandomSize = String.format("%03d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                nRandomSize = (byte[]) temp;
            } else if (temp instanceof String) {
                nRandomSize = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                nRandomSize = new byte[1];
                nRandomSize[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                nRandomSize = new byte[1];
                nRandomSize[0] = (byte) temp;
            } else  {
                nRandomSize = null;
            }
            if (nRandomSize == null) {
                throw new SydApiException("nRandomSize 是必须字段", -1);
            }
            bs.put(nRandomSize);
        } catch (Exception e){
            throw new SydApiException("nRandomSize 填充错误", -1);
        }

        // Two separator bytes are added only when the script asks for them.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }

        // tail is optional: an absent or unsupported value is skipped without error.
        try{
            byte[] tail = null;
            Object temp = data.get("tail");
            if (temp instanceof Integer) {
                tail = String.format("%d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                tail = (byte[]) temp;
            } else if (temp instanceof String) {
                tail = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                tail = new byte[1];
                tail[0] = (byte) temp;
            } else  {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e){
            throw new SydApiException("tail 填充错误", -1);
        }

        // The big-endian length excludes the two prefix bytes; a 20-byte body yields 0 and 20.
        int len = bs.position() - 2;
        bs.put(0, (byte)(0xFF&(len / 256)));
        bs.put(1, (byte)(0xFF&(len % 256)));

        return bs;
    }

    /**
     * Flips the buffer before reading, so it must be passed in write mode. Short input throws
     * BufferUnderflowException at the first field that does not fit.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        ScriptForY8 script = new ScriptForY8();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);

        SectionValue sectionValue;
        byte[] b;
        int length;

        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("length");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        sectionValue = new SectionValue();
        length = 8;
        sectionValue.setEn("header");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("command");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        SectionWrap sectionWrap = new SectionWrap();
        sectionWrap.setEn("data");
        root.add(sectionWrap);


        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("error");
        sectionValue.setFormat("X");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);

        sectionWrap.add(sectionValue);


        // Either two ASCII '0' characters or two zero bytes count as success; any other error code
        // returns a tree without the random data.
        if (('0' == b[0] && '0' == b[1]) || (0 == b[0] && 0 == b[1])) {
            sectionValue = new SectionValue();
            // The width of the random data is taken from the script, not from the reply's length
            // prefix.
            length = script.getRandomSize();
            sectionValue.setEn("random");
            sectionValue.setFormat("X");
            b = new byte[length];
            sectionValue.setValue(b);
            bb.get(b);

            sectionWrap.add(sectionValue);


            sectionValue = new SectionValue();
            length = 1;
            if(bb.remaining()>=length) {
                sectionValue.setEn("tailSep");
                b = new byte[length];
                sectionValue.setValue(b);
                bb.get(b);

                sectionWrap.add(sectionValue);
            }

            sectionValue = new SectionValue();
            // Whatever is left after the optional one-byte separator becomes the tail, possibly
            // zero bytes.
            length = bb.remaining();
            if(bb.remaining()>=length) {
                sectionValue.setEn("tail");
                b = new byte[length];
                sectionValue.setValue(b);
                bb.get(b);

                sectionWrap.add(sectionValue);
            }

            return new Packet(new Protocol(null, null, null, root, ""));

        } else {
            return new Packet(new Protocol(null, null, null, root, ""));
        }
    }
}
