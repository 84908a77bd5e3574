/*
 * Encodes a JE request into a length-prefixed byte buffer and decodes the matching response into a
 * tree of named sections. rend writes a placeholder length, the header and the fixed command code,
 * then the fields of the nested "data" map in a fixed order, and fills in the two-byte length
 * last. A ScriptForJE built from the same params map decides whether the sca, dca and
 * tail-separator pieces are written. parse reads fixed-width length, header, command and error
 * fields, then, only on a zero error code, a pinBlock whose width comes from script.dcaLen()
 * followed by the remaining bytes. Each call builds a fresh script, so calls share no state.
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

import gallador.welbera.main.script.ScriptForJE;

public class ProtoJE extends ProtoOpt {
    /**
     * Builds the JE request: a two-byte big-endian length prefix followed by the message body.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Fixed capacity of 10240 bytes; a longer message makes a put throw
        // BufferOverflowException, which inside a field block surfaces as that field's fill error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        // The script reads the same params map, so its sca, dca and tailSep decisions below follow
        // the caller's input.
        ScriptForJE script = new ScriptForJE();
        script.set$packet(params);

        // placeholder for the length prefix, filled in at the end
        bs.put(new byte[2]);

        try {
            byte[] buf = null;
            Object value = params.get("header");
            // Every field block converts its value the same way: an Integer is zero-padded by its
            // format (here 42 becomes "00000042"), a byte[] is used as is, a String goes through
            // the platform default charset, and a Character or Byte becomes one byte; any other
            // type, including null, leaves buf null.
            if (value instanceof Integer) {
                buf = String.format("%08d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                // Only the low byte of the char survives, so a char of 0x4E2D is written as 0x2D.
                buf[0] = (byte) (((Character)value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte)value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            // Rethrown unchanged so the required-field message is not replaced by the generic fill
            // error below.
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("header 填充错误", -1);
        }

        // command code "JE"
        bs.put(Util.hexString2Bytes("4A45"));

        // If "data" is absent, data is null and the first get below fails inside the zpk block,
        // reported as "zpk 填充错误".
        Map<String, Object> data = (Map) params.get("data");

        try {
            byte[] buf = null;
            Object value = data.get("zpk");
            if (value instanceof Integer) {
                // Unlike header, an Integer zpk is written without padding, so 7 becomes "7".
                buf = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("zpk 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("zpk 填充错误", -1);
        }

        try {
            byte[] buf = null;
            Object value = data.get("algorithmKey");
            if (value instanceof Integer) {
                buf = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            // algorithmKey is optional: when it is absent or of an unsupported type nothing is
            // written and no exception is raised, which is why this block has no SydApiException
            // to rethrow.
            if (buf != null) {
                bs.put(buf);
            }
        } catch (Exception ex) {
            throw new SydApiException("algorithmKey 填充错误", -1);
        }

        // Written only when the script enables sca; the option is cast to Integer, and any value
        // other than 0 or 1 writes nothing.
        if (script.sca()) {
            switch ((Integer) data.get("sca$option")) {
                case 0:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("32"));
                    break;
                default:

            }
        }

        // Same rule as the sca option, keyed on dca$option instead.
        if (script.dca()) {
            switch ((Integer) data.get("dca$option")) {
                case 0:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("32"));
                    break;
                default:

            }
        }

        try {
            byte[] buf = null;
            Object value = data.get("businessKey");
            if (value instanceof Integer) {
                buf = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("businessKey 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("businessKey 填充错误", -1);
        }

        try {
            byte[] buf = null;
            Object value = data.get("PinBlock");
            if (value instanceof Integer) {
                buf = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("PinBlock 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("PinBlock 填充错误", -1);
        }

        try {
            byte[] buf = null;
            Object value = data.get("pinBlockFormat");
            if (value instanceof Integer) {
                // An Integer format is padded to two digits, so 1 becomes "01".
                buf = String.format("%02d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("pinBlockFormat 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("pinBlockFormat 填充错误", -1);
        }

        try {
            byte[] buf = null;
            Object value = data.get("account");
            if (value instanceof Integer) {
                // An Integer account is padded to twelve digits, so 12345 becomes "000000012345";
                // longer numbers are written in full.
                buf = String.format("%012d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            if (buf == null) {
                throw new SydApiException("account 是必须字段", -1);
            }
            bs.put(buf);
        } catch (SydApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SydApiException("account 填充错误", -1);
        }

        // The separator goes in only when the script asks for it, whether or not a tail value is
        // present.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            byte[] buf = null;
            Object value = data.get("tail");
            if (value instanceof Integer) {
                buf = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                buf = (byte[]) value;
            } else if (value instanceof String) {
                buf = ((String)value).getBytes();
            } else if (value instanceof Character) {
                buf = new byte[1];
                buf[0] = (byte) (((Character) value) & 0xFF);
            } else if (value instanceof Byte) {
                buf = new byte[1];
                buf[0] = ((Byte) value).byteValue();
            }
            // tail is optional in the same way as algorithmKey: nothing is written when it is
            // absent.
            if (buf != null) {
                bs.put(buf);
            }
        } catch (Exception ex) {
            throw new SydApiException("tail 填充错误", -1);
        }


        // Counts everything after the two-byte prefix, so the length excludes the prefix itself.
        int len = bs.position() - 2;

        // Big-endian split, so a 300-byte body gives 0x01 then 0x2C; these absolute puts leave the
        // position at the end of the message.
        bs.put(0, (byte) (0xFF & len / 256));
        bs.put(1, (byte) (0xFF & len % 256));

        // Returned in write mode with its position at the message end; the caller must flip it
        // before reading or sending it.
        return bs;
    }

    /**
     * Parses the JE response into length, header, command and data sections.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {

        // The buffer is expected in write mode with the response just read into it; flip makes
        // those bytes readable from the start, while a buffer that was already flipped would have
        // its limit reset to its current position.
        bb.flip();

        ScriptForJE script = new ScriptForJE();

        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);

        SectionValue sv = new SectionValue();
        int len = 2;

        sv.setEn("length");
        byte[] buff = new byte[len];
        sv.setValue(buff);
        // Each get reads exactly buff.length bytes and throws BufferUnderflowException if the
        // response is shorter; nothing in parse catches it.
        bb.get(buff);
        root.add(sv);

        sv = new SectionValue();
        len = 8;
        sv.setEn("header");
        buff = new byte[len];
        sv.setValue(buff);
        bb.get(buff);
        root.add(sv);

        sv = new SectionValue();
        len = 2;
        sv.setEn("command");
        buff = new byte[len];
        sv.setValue(buff);
        bb.get(buff);
        root.add(sv);

        SectionWrap sw = new SectionWrap();
        sw.setEn("data");
        root.add(sw);

        sv = new SectionValue();
        len = 2;
        sv.setEn("error");
        sv.setFormat("X");
        buff = new byte[len];
        sv.setValue(buff);
        bb.get(buff);
        sw.add(sv);

        // the remaining fields are only present when the error code is "00"
        if ((('0' == buff[0] && '0' == buff[1]) || (buff[0] == 0x00 && buff[1] == 0x00))) {
            sv = new SectionValue();
            // The pinBlock width is not fixed here but taken from script.dcaLen(), so it follows
            // what the script derives from the request params.
            len = script.dcaLen();
            sv.setEn("pinBlock");
            buff = new byte[len];
            sv.setValue(buff);
            bb.get(buff);
            sw.add(sv);

            sv = new SectionValue();
            len = 1;
            // The one-byte tailSep section is added only if at least one byte is left; when the
            // response ends right after pinBlock, only an empty tail section follows.
            if (bb.remaining() >= len) {
                sv.setEn("tailSep");
                buff = new byte[len];
                sv.setValue(buff);
                bb.get(buff);
                sw.add(sv);
            }

            sv = new SectionValue();
            // tail takes every remaining byte; because len equals remaining, the check always
            // passes and tail may be zero bytes long.
            len = bb.remaining();
            if (bb.remaining() >= len) {
                sv.setEn("tail");
                buff = new byte[len];
                sv.setValue(buff);
                bb.get(buff);
                sw.add(sv);
            }
        }
        // Only the section tree carries data into the Protocol; its other arguments are null and
        // an empty string.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
