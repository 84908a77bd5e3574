/*
 * Builds and reads one binary message layout with a two-byte length prefix. rend writes a
 * placeholder, then the header, a fixed command code and the fields of the packet's data map into
 * a 10240-byte buffer, and finally fills the placeholder with the count of bytes after it. parse
 * flips a received buffer and cuts it into named sections under one SectionWrap root: length,
 * header, command and error at fixed widths, then key sections only for the two accepted error
 * codes. Each method creates its own ScriptForFE and gives it the packet, and in parse also the
 * root, before asking it anything, so calls share no state.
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

import gallador.welbera.main.script.ScriptForFE;

/**
 * Overrides the two ProtoOpt hooks, rend for output and parse for input, and keeps no fields.
 */
public class ProtoFE extends ProtoOpt {
    /**
     * Fields are written in a fixed order: header, command, zmk, tmk, businessKey, an optional
     * separator, zmkSolution, lmkSolution, keyCheckType, an optional tailSep and tail. Every value
     * field is converted the same way: an Integer becomes decimal digits, a String becomes its
     * bytes in the platform charset, a Character or Byte becomes one byte, and a byte[] is written
     * unchanged. Any other type, such as Long, counts as absent.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The buffer never grows, so a message longer than 10240 bytes makes a put throw
        // BufferOverflowException, which the enclosing catch reports as that field's fill error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForFE script = new ScriptForFE();
        // The script needs the packet before separator() and tailSep() are asked below.
        script.set$packet(packet);
        bs.put(new byte[2]); // 占位
        {
            // header
            try {
                byte[] bt = null;
                Object object = packet.get("header");
                if (object instanceof Integer) {
                    // "%08d" pads to eight digits, so 42 becomes "00000042", matching the 8 bytes
                    // that parse reads for header. A value wider than eight digits is not cut, so
                    // 123456789 writes nine bytes.
                    bt = String.format("%08d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    // Only the low eight bits of the char survive, so a char above 0xFF is written
                    // as a different byte.
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                // The exception thrown here is caught by the catch below, so callers see the
                // fill-error message rather than this one.
                if (bt == null) {throw new SydApiException("header 是必须字段", -1);}
                bs.put(bt);
            } catch (Exception ex) {
                throw new SydApiException("header 填充错误", -1);
            }
        } // header
        {
            // command
            bs.put(Util.hexString2Bytes("4645"));
        } // command
        // data
        Map<String, Object> data = (Map<String, Object>) packet.get("data");
        {
            // zmk
            try {
                byte[] bt = null;
                // If data is null, this call throws NullPointerException inside the try, so it
                // surfaces as the zmk fill error. A value for "data" that is not a Map fails
                // earlier at the cast, outside any try.
                Object object = data.get("zmk");
                if (object instanceof Integer) {
                    // "%d" adds no padding, so 7 is written as the single byte for "7" and 1234 as
                    // four bytes. The width of zmk therefore depends on the value.
                    bt = String.format("%d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt == null) {throw new SydApiException("zmk 是必须字段", -1);}
                bs.put(bt);
            } catch (Exception ex) {
                throw new SydApiException("zmk 填充错误", -1);
            }
        } // zmk
        {
            // tmk
            try {
                byte[] bt = null;
                Object object = data.get("tmk");
                if (object instanceof Integer) {
                    bt = String.format("%d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt == null) {throw new SydApiException("tmk 是必须字段", -1);}
                bs.put(bt);
            } catch (Exception ex) {
                throw new SydApiException("tmk 填充错误", -1);
            }
        } // tmk
        {
            // businessKey
            try {
                byte[] bt = null;
                Object object = data.get("businessKey");
                if (object instanceof Integer) {
                    // "%01d" sets a minimum width of one, which every integer already meets, so it
                    // behaves like "%d". 12 still writes two bytes.
                    bt = String.format("%01d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt == null) {throw new SydApiException("businessKey 是必须字段", -1);}
                bs.put(bt);
            } catch (Exception ex) {
                throw new SydApiException("businessKey 填充错误", -1);
            }
        } // businessKey
        // Whether separator is written is decided by the script from the packet. When it says yes,
        // the value is required like the fields above.
        if (script.separator()) {
            // separator
            try {
                byte[] bt = null;
                Object object = data.get("separator");
                if (object instanceof Integer) {
                    bt = String.format("%d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt == null) {throw new SydApiException("separator 是必须字段", -1);}
                bs.put(bt);
            } catch (Exception ex) {
                throw new SydApiException("separator 填充错误", -1);
            }
        } // separator
        {
            // zmkSolution
            try {
                byte[] bt = null;
                Object object = data.get("zmkSolution");
                if (object instanceof Integer) {
                    bt = String.format("%01d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                // zmkSolution, lmkSolution, keyCheckType and tail are optional: when one is
                // missing or of an unsupported type, nothing is written and no placeholder byte is
                // left.
                if (bt != null) {
                    bs.put(bt);
                }
            } catch (Exception ex) {
                throw new SydApiException("zmkSolution 填充错误", -1);
            }
        } // zmkSolution
        {
            // lmkSolution
            try {
                byte[] bt = null;
                Object object = data.get("lmkSolution");
                if (object instanceof Integer) {
                    bt = String.format("%01d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt != null) {
                    bs.put(bt);
                }
            } catch (Exception ex) {
                throw new SydApiException("lmkSolution 填充错误", -1);
            }
        } // lmkSolution
        {
            // keyCheckType
            try {
                byte[] bt = null;
                Object object = data.get("keyCheckType");
                if (object instanceof Integer) {
                    bt = String.format("%01d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                if (bt != null) {
                    bs.put(bt);
                }
            } catch (Exception ex) {
                throw new SydApiException("keyCheckType 填充错误", -1);
            }
        } // keyCheckType
        // When the script asks for it, the two bytes decoded from this hex string are written
        // between keyCheckType and tail.
        if (script.tailSep()) {
            // tailSep
            bs.put(Util.hexString2Bytes("3139"));
        } // tailSep
        {
            // tail
            try {
                byte[] bt = null;
                Object object = data.get("tail");
                if (object instanceof Integer) {
                    bt = String.format("%d", object).getBytes();
                } else if (object instanceof byte[]) {
                    bt = (byte[]) object;
                } else if (object instanceof String) {
                    bt = ((String) object).getBytes();
                } else if (object instanceof Character) {
                    bt = new byte[1];bt[0] = (byte)((Character)object & 0xFF);
                } else if (object instanceof Byte) {
                    bt = new byte[1];bt[0] = (Byte)object;
                } else {
                    bt = null;
                }
                // tail is written last, so whatever it contains ends the message.
                if (bt != null) {
                    bs.put(bt);
                }
            } catch (Exception ex) {
                throw new SydApiException("tail 填充错误", -1);
            }
        } // tail
        // The count excludes the two prefix bytes themselves. For example, 8 header bytes, 2
        // command bytes and 20 data bytes give 30.
        int len = bs.position() - 2;
        // The absolute put writes the count big-endian without moving the position: 300 becomes 1
        // and 44. The count fits in two bytes because the buffer caps it at 10238.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));
        // The buffer is returned in write mode: its position sits after the last byte and its
        // limit is still the capacity, so a reader must flip it or use position() as the size.
        return bs;
    }

    /**
     * Each bb.get throws BufferUnderflowException when fewer bytes remain than the section needs,
     * and nothing is returned in that case. The length prefix is stored as a section but is never
     * used to bound the reads.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        // flip sets the limit to the current position and rewinds to 0, so bb must arrive with its
        // position just after the received bytes. Flipping an already flipped buffer would set the
        // limit to 0.
        bb.flip();
        ScriptForFE script = new ScriptForFE();
        SectionWrap root = new SectionWrap();
        // The script holds root before any section is added. Later script calls therefore see
        // every section parsed up to that point.
        script.set$final(root);
        script.set$packet(packet);

        // Each section follows the same steps: allocate its byte array, attach it to the
        // SectionValue, fill it from bb, then add it to its parent, so the order of adds matches
        // the order of bytes.
        SectionValue length_v = new SectionValue();
        int length_len = 2;
        length_v.setEn("length");
        byte[] length_b = new byte[length_len];
        length_v.setValue(length_b);
        bb.get(length_b);
        root.add(length_v);
        SectionValue header_v = new SectionValue();
        int header_len = 8;
        header_v.setEn("header");
        byte[] header_b = new byte[header_len];
        header_v.setValue(header_b);
        bb.get(header_b);
        root.add(header_v);
        SectionValue command_v = new SectionValue();
        int command_len = 2;
        command_v.setEn("command");
        byte[] command_b = new byte[command_len];
        command_v.setValue(command_b);
        bb.get(command_b);
        root.add(command_v);
        SectionWrap data_sw = new SectionWrap();
        data_sw.setEn("data");
        // data is attached to root first, and its children are added afterwards through data_sw.
        root.add(data_sw);
        SectionValue error_v = new SectionValue();
        int error_len = 2;
        error_v.setEn("error");error_v.setFormat("X");
        byte[] error_b = new byte[error_len];
        error_v.setValue(error_b);
        bb.get(error_b);
        data_sw.add(error_v);
        // && binds tighter than ||, so this accepts either both bytes equal to 48 or both equal to
        // 0. For example, 48 and 49 fail, and the other branch then returns a root whose data
        // holds only error.
        if(48 == error_b[0] && 48 == error_b[1] || error_b[0] == 0 && error_b[1] == 0) {
        SectionValue tmkHead_v = new SectionValue();
        int tmkHead_len = 1;
        tmkHead_v.setEn("tmkHead");
        byte[] tmkHead_b = new byte[tmkHead_len];
        tmkHead_v.setValue(tmkHead_b);
        bb.get(tmkHead_b);
        data_sw.add(tmkHead_v);
        SectionValue tmkKey_v = new SectionValue();
        // By this point the script can see length, header, command, error and tmkHead in root.
        int tmkKey_len = script.tmkLen();
        tmkKey_v.setEn("tmkKey");
        byte[] tmkKey_b = new byte[tmkKey_len];
        tmkKey_v.setValue(tmkKey_b);
        bb.get(tmkKey_b);
        data_sw.add(tmkKey_v);
        SectionValue keyCheck_v = new SectionValue();
        // keyCheck is read directly after tmkKey, so its width from the script must be computed
        // with tmkKey already in root.
        int keyCheck_len = script.keyCheckLen();
        keyCheck_v.setEn("keyCheck");
        byte[] keyCheck_b = new byte[keyCheck_len];
        keyCheck_v.setValue(keyCheck_b);
        bb.get(keyCheck_b);
        data_sw.add(keyCheck_v);
        SectionValue tailSep_v = new SectionValue();
int tailSep_len = 1;
{
// tailSep is optional: with no bytes left, its SectionValue is built but never named or added, and
// data ends at keyCheck plus an empty tail.
if(bb.remaining() >= tailSep_len) {
        tailSep_v.setEn("tailSep");
        byte[] tailSep_b = new byte[tailSep_len];
        tailSep_v.setValue(tailSep_b);
        bb.get(tailSep_b);
        data_sw.add(tailSep_v);
}
}
        SectionValue tail_v = new SectionValue();
// The width is fixed here from whatever follows keyCheck and the optional tailSep byte.
int tail_len = bb.remaining();
{
// tail_len is every byte left, so this check always passes and tail takes all bytes after tailSep,
// as an empty value when none remain.
if(bb.remaining() >= tail_len) {
        tail_v.setEn("tail");
        byte[] tail_b = new byte[tail_len];
        tail_v.setValue(tail_b);
        bb.get(tail_b);
        data_sw.add(tail_v);
}
}
        // root is passed as the fourth Protocol argument, so the caller reads every section
        // through that tree.
        return new Packet(new Protocol(null, null, null, root, ""));
        }else {
            // Both branches build the same Packet. They differ only in which sections root
            // holds.
            return new Packet(new Protocol(null, null, null, root, ""));
        }
    }
}
