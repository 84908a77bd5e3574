/*
 * Builds request packets and reads response packets for a second command, using the same
 * length-prefixed framing as its sibling class. The request carries only the equipSk and equipPk
 * keys, each preceded by a script-supplied length, then authSign, an optional script-controlled
 * separator and an optional tail. parse reads the same response layout as its sibling: length,
 * header, command and error, then an optional separator and the remaining bytes as tail. A fresh
 * ScriptFor91 is given the packet on each call, and parse also gives it the result tree.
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

import gallador.welbera.main.script.ScriptFor91;

/**
 * No instance state is kept, so one instance can serve repeated calls.
 */
public class Proto91 extends ProtoOpt {
    /**
     * @param packet 打包参数 {"data":{}}
     * @return 包
     */
    public ByteBuffer rend(Map<String, Object> packet) {
        // Overflowing the 10240-byte buffer throws BufferOverflowException. Inside a try this
        // becomes a fill error; in the script-length blocks it propagates as-is. The result is
        // left unflipped, with its position at the end of the written data.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
        ScriptFor91 s = new ScriptFor91();
        // The packet is set on the script before equipSkLen, equipPkLen or tailSep is called
        // below.
        s.set$packet(packet);

        // These placeholder bytes hold the length prefix, which is patched once the whole body has
        // been written.
        bs.put(new byte[2]);
        do {
            try {
                byte[] temp = null;
                // header comes from the top-level map, while all later fields come from data.
                Object tmpobj = packet.get("header");
                // An Integer header is padded to eight digits (5 gives "00000005"). Strings use
                // the platform default charset, a char keeps only its low byte, and any other type
                // or null leaves temp null.
                if (tmpobj instanceof java.lang.Integer) temp = String.format("%08d", tmpobj).getBytes();
                else if (tmpobj instanceof byte[]) temp = (byte[]) tmpobj;
                else if (tmpobj instanceof String) temp = ((String) tmpobj).getBytes();
                else if (tmpobj instanceof Character) {
                    temp = new byte[1];
                    temp[0] = (byte) (((Character) tmpobj).charValue() & 0xFF);
                } else if (tmpobj instanceof Byte) {
                    temp = new byte[1];
                    temp[0] = ((Byte) tmpobj).byteValue();
                } else temp = null;

                // The surrounding catch also traps this exception, so a missing header is reported
                // with the fill-error message.
                if (temp == null) throw new SydApiException("header 是必须字段", -1);
                bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("header 填充错误", -1);
            }
        } while (false);

        // This fixed command differs from the sibling class and is what parse reads back as the
        // two-byte command section.
        bs.put(Util.hexString2Bytes("3931"));


        // The script-length block that follows never reads this map, so a missing data map first
        // fails inside the equipSk try and is reported as the equipSk fill error. A non-Map value
        // throws ClassCastException here instead.
        Map<String, Object> packet_data = (Map<String, Object>) packet.get("data");

        do {
            // No try and no null check: if the script returns null or an unsupported type, nothing
            // is written. An Integer is padded to four digits, so 16 becomes "0016".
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
                // Integer keys and public values are written without padding, so their width
                // varies with the value.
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
            try {
                byte[] temp = null;
                Object tmpobj = packet_data.get("authSign");
                // authSign's 64-character padding means any int is written as a 64-character run
                // of digits.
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

        // The separator is written only when the script asks for it, and it comes before tail.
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

                // tail is not required: a missing or unsupported value is skipped without an
                // exception.
                if (temp != null) bs.put(temp);
            } catch (Exception e) {
                throw new SydApiException("tail 填充错误", -1);
            }
        } while (false);

        // The prefix holds the body length in big-endian order, so 520 bytes gives 2 and 8. At
        // most 10238 bytes fit, so len/256 stays below 256.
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
        // The buffer must still be in write mode, with its position at the data end; flipping a
        // buffer that is already flipped leaves nothing to read and throws
        // BufferUnderflowException on the first get.
        bb.flip();
        ScriptFor91 s = new ScriptFor91();

        SectionWrap s_root = new SectionWrap();
        s.set$final(s_root);
        s.set$packet(packet);

        // The first three sections are read at fixed widths without checking remaining(), so a
        // response under twelve bytes throws. The length bytes are stored but not used to bound
        // the reads.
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

        // data is added to s_root first, so the early-error return still exposes the error section
        // under data.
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

                // Only ASCII "00" or two zero bytes let parsing go on; any other pair, such as
                // '1','0', returns at once without tailSep or tail.
                if ('0' != s_error_value[0] || '0' != s_error_value[1]) {
                    if ((0 != s_error_value[0] || 0 != s_error_value[1])) {
                        return new Packet(new Protocol(null, null, null, s_root, ""));
                    }
                }
            } while (false);

            do {
                SectionValue s_tailSep = new SectionValue();
                int l = Integer.valueOf(1);
                // When no byte follows the error code, tailSep is omitted and tail below becomes
                // an empty array.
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

        // The error path and the normal path construct the Packet the same way, so callers tell
        // them apart by the sections present under data.
        return new Packet(new Protocol(null, null, null, s_root, ""));
    }
}
