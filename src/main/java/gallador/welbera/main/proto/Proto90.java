/*
 * Builds request packets and reads response packets for one command of a length-prefixed byte
 * protocol. rend reserves a two-byte length, then writes the header, fixed command bytes and the
 * data fields in a set order, and finally back-fills the length. Some length values and the tail
 * separator come from a ScriptFor90 rather than from the caller's map. parse flips the received
 * buffer and reads fixed-width length, header, command and error sections into a SectionWrap tree.
 * It then reads an optional separator byte and takes whatever bytes remain as the tail.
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

import gallador.welbera.main.script.ScriptFor90;

/**
 * Neither method uses instance fields: each call creates its own ScriptFor90 and buffer, so
 * nothing carries over from one call to the next.
 */
public class Proto90 extends ProtoOpt {
    /**
     * @param packet 打包参数 {"data":{}}
     * @return 包
     */
    public ByteBuffer rend(Map<String, Object> packet) {
        // The request is built in a fixed 10240-byte heap buffer. If the fields together exceed
        // it, ByteBuffer.put throws BufferOverflowException, which becomes a fill-error
        // SydApiException inside a try block and escapes unchanged from the script-length blocks.
        // The buffer is returned unflipped, with its position just after the last byte written.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
        ScriptFor90 s = new ScriptFor90();
        // The packet is handed to the script before any of its equipSkLen, equipPkLen, manuPkLen
        // or tailSep methods is called below.
        s.set$packet(packet);

        // These two zero bytes reserve the length prefix, which is overwritten at the end once the
        // body size is known, so nothing may be written before them.
        bs.put(new byte[2]);
        do {
            try {
                byte[] temp = null;
                // header is read from the top-level packet map, unlike every later field, which
                // comes from the data map.
                Object tmpobj = packet.get("header");
                // Each field converter picks bytes by type. An Integer becomes zero-padded decimal
                // digits: 42 gives "00000042", -42 gives "-0000042", and a number wider than eight
                // digits is written in full. A String uses the platform default charset and a
                // byte[] goes in as-is. Any other type, null included, yields no bytes.
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%08d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    // Only the low eight bits of the char are kept: 'A' gives 0x41, and U+0141
                    // also gives 0x41.
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                // This exception is thrown inside the try, so the catch below replaces it and the
                // caller sees the fill-error message, not the required-field one.
                if (temp == null) throw new SydApiException("header 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("header 填充错误", -1);
            }
        } while (false);

        // The command bytes are fixed for this class; parse reads the same slot back as the
        // two-byte command section.
        bs.put(Util.hexString2Bytes("3930"));


        // A value under data that is not a Map throws ClassCastException here, outside any try. If
        // data is missing, the first get below throws NullPointerException inside a try, and this
        // surfaces as the equipType fill error.
        Map<String, Object> packet_data = (Map<String, Object>) packet.get("data");

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("equipType");
                // equipType and equipNo pad Integers to sixteen digits, so 7 becomes fifteen zeros
                // followed by 7. Strings and byte arrays are written at their own length without
                // any check.
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%016d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("equipType 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("equipType 填充错误", -1);
            }
        } while (false);

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("equipNo");
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%016d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("equipNo 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("equipNo 填充错误", -1);
            }
        } while (false);

        do {
            // The script-supplied length has no try block and no null check, so null or an
            // unsupported type writes nothing and raises no error. An Integer is padded to four
            // digits, so 33 becomes "0033".
            Object tempobj = s.equipSkLen();
            if (tempobj instanceof java.lang.Integer) bs.put(String.format("%04d", tempobj).getBytes());
            else if (tempobj instanceof byte[]) bs.put((byte[]) tempobj);
            else if (tempobj instanceof String) bs.put(((String) tempobj).getBytes());
            else if (tempobj instanceof Character) bs.put((byte) (((Character) tempobj).charValue() & 0xFF));
            else if (tempobj instanceof Byte) bs.put(((Byte) tempobj).byteValue());
        } while (false);

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("equipSk");
                // equipSk, equipPk, manuPk and tail format Integers with no padding, so they are
                // only as wide as the value's digits. Each of the first three is preceded by its
                // script-supplied length.
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("equipSk 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("equipSk 填充错误", -1);
            }
        } while (false);

        do {
            Object tempobj = s.equipPkLen();
            if (tempobj instanceof java.lang.Integer) bs.put(String.format("%04d", tempobj).getBytes());
            else if (tempobj instanceof byte[]) bs.put((byte[]) tempobj);
            else if (tempobj instanceof String) bs.put(((String) tempobj).getBytes());
            else if (tempobj instanceof Character) bs.put((byte) (((Character) tempobj).charValue() & 0xFF));
            else if (tempobj instanceof Byte) bs.put(((Byte) tempobj).byteValue());
        } while (false);

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("equipPk");
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("equipPk 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("equipPk 填充错误", -1);
            }
        } while (false);

        do {
            Object tempobj = s.manuPkLen();
            if (tempobj instanceof java.lang.Integer) bs.put(String.format("%04d", tempobj).getBytes());
            else if (tempobj instanceof byte[]) bs.put((byte[]) tempobj);
            else if (tempobj instanceof String) bs.put(((String) tempobj).getBytes());
            else if (tempobj instanceof Character) bs.put((byte) (((Character) tempobj).charValue() & 0xFF));
            else if (tempobj instanceof Byte) bs.put(((Byte) tempobj).byteValue());
        } while (false);

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("manuPk");
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("manuPk 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("manuPk 填充错误", -1);
            }
        } while (false);

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("authSign");
                // authSign pads Integers to 64 characters, wider than any int, so an int value is
                // always padded out to that width.
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%064d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                if (temp == null) throw new SydApiException("authSign 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("authSign 填充错误", -1);
            }
        } while (false);

        // The separator is written only when the script returns true; tail may still follow
        // without it.
        if (s.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }

        do {
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("tail");
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                // Unlike the other fields, tail is optional: null or an unsupported type writes
                // nothing instead of throwing.
                if (temp != null) bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("tail 填充错误", -1);
            }
        } while (false);

        // len counts every byte after the two prefix bytes and is stored big-endian, so 300 gives
        // 300/256 = 1 and 300%256 = 44. The buffer size caps len at 10238, so the high byte never
        // wraps.
        int len = bs.position() - 2;
        bs.put(0, (byte) ((0xFF) & (len / 256)));
        bs.put(1, (byte) ((0xFF) & (len % 256)));

        return bs;
    }

    /**
     * 解包
     *
     * @param bb     包
     * @param packet 解包参数
     * @return 解包结果
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        // parse expects the buffer in write mode, with its position at the end of the received
        // bytes; flip then makes those bytes readable from zero. On a buffer that is already
        // flipped, flip would set the limit to zero and the first get would throw
        // BufferUnderflowException.
        bb.flip();
        ScriptFor90 s = new ScriptFor90();

        // s_root collects every section in read order and is given to the script as its final tree
        // before any bytes are read.
        SectionWrap s_root = new SectionWrap();
        s.set$final(s_root);
        s.set$packet(packet);

        // length, header and command are 2, 8 and 2 bytes wide with no remaining-bytes check, so a
        // response shorter than twelve bytes throws BufferUnderflowException. The length value is
        // stored raw and is not compared with the bytes actually present.
        do {
            SectionValue s_length = new SectionValue();
            int l = Integer.valueOf(2);
            s_length.setEn("length");
            byte[] s_length_value = new byte[l];
            s_length.setValue(s_length_value);
            bb.get(s_length_value);
            s_root.add(s_length);
        } while (false);

        do {
            SectionValue s_header = new SectionValue();
            int l = Integer.valueOf(8);
            s_header.setEn("header");
            byte[] s_header_value = new byte[l];
            s_header.setValue(s_header_value);
            bb.get(s_header_value);
            s_root.add(s_header);
        } while (false);

        do {
            SectionValue s_command = new SectionValue();
            int l = Integer.valueOf(2);
            s_command.setEn("command");
            byte[] s_command_value = new byte[l];
            s_command.setValue(s_command_value);
            bb.get(s_command_value);
            s_root.add(s_command);
        } while (false);

        // The data wrap is attached to s_root before its children are read, so an early return
        // below still yields a tree with an error section under data.
        do {
            SectionWrap s_data = new SectionWrap();
            s_data.setEn("data");
            s_root.add(s_data);

            do {
                SectionValue s_error = new SectionValue();
                int l = Integer.valueOf(2);
                s_error.setEn("error");
                s_error.setFormat("X");
                byte[] s_error_value = new byte[l];
                s_error.setValue(s_error_value);
                bb.get(s_error_value);
                s_data.add(s_error);

                // Reading continues only when the error bytes are ASCII "00" or two zero bytes.
                // For example '0','1' fails both tests and returns a tree holding only length,
                // header, command and error, built by the same constructor as the normal result.
                if ('0' != s_error_value[0] || '0' != s_error_value[1]) {
                    if ((0 != s_error_value[0] || 0 != s_error_value[1])) {
                        return new Packet(new Protocol(null, null, null, s_root, ""));
                    }
                }
            } while (false);

            do {
                SectionValue s_tailSep = new SectionValue();
                int l = Integer.valueOf(1);
                // tailSep is optional: when the error code ends the buffer, the section is left
                // out and tail below reads zero bytes.
                if (bb.remaining() < l) break;
                s_tailSep.setEn("tailSep");
                byte[] s_tailSep_value = new byte[l];
                s_tailSep.setValue(s_tailSep_value);
                bb.get(s_tailSep_value);
                s_data.add(s_tailSep);
            } while (false);

            do {
                SectionValue s_tail = new SectionValue();
                int l = Integer.valueOf(bb.remaining());
                // The tail takes every byte left after tailSep, so this check always passes and
                // tail is empty only when nothing remains.
                if (bb.remaining() < l) break;
                s_tail.setEn("tail");
                byte[] s_tail_value = new byte[l];
                s_tail.setValue(s_tail_value);
                bb.get(s_tail_value);
                s_data.add(s_tail);
            } while (false);
        } while (false);

        // The normal result differs from the early-error one only by the tailSep and tail sections
        // under data; the other Protocol arguments are the same.
        return new Packet(new Protocol(null, null, null, s_root, ""));
    }
}
