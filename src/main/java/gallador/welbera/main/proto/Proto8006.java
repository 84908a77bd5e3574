/*
 * Builds and reads the framed messages for command 8006, with the same layout rules as the 8005
 * pair. rend writes a two-byte length prefix, then header and command code. It then writes an
 * optional hashFlag and, when the script enables them, the hash, origin length and originData.
 * After that come a sign length, the required signData and a two-byte option code chosen by data's
 * "flag$option". parse reads length, header, command and error into a SectionWrap tree. On success
 * it adds infoLen and info sections when the script enables them, with the info size also taken
 * from the script. A fresh ScriptFor8006 is created per call and given params, or the tree and
 * params, before it is queried.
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

import gallador.welbera.main.script.ScriptFor8006;

public class Proto8006 extends ProtoOpt {

    /**
     * Fields are encoded by type as in the 8005 builder: an Integer becomes padded decimal ASCII,
     * a byte[] is written as is and a String uses the default charset. A Character or Byte becomes
     * one byte. An absent value, or one of any other type, is either skipped or reported,
     * depending on the field.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        // The buffer has a fixed capacity of 10240 bytes. Overflow in a try block becomes that
        // field's fill error; elsewhere BufferOverflowException reaches the caller.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8006 script = new ScriptFor8006();
        script.set$packet(params);
        // placeholder for the two-byte length prefix
        bs.put(new byte[2]);
        try {
            byte[] fieldBytes = null;
            Object fieldValue = params.get("header");
            if (fieldValue instanceof Integer) {
                // An Integer 42 becomes "00000042", filling the 8 header bytes that parse expects.
                fieldBytes = String.format("%08d", new Object[]{fieldValue}).getBytes();
            } else {
                if (fieldValue instanceof byte[]) {
                    fieldBytes = (byte[]) fieldValue;
                } else {
                    if (fieldValue instanceof String) {
                        fieldBytes = ((String) fieldValue).getBytes();
                    } else {
                        if (fieldValue instanceof Character) {
                            fieldBytes = new byte[1];
                            fieldBytes[0] = (byte) (((Character) fieldValue).charValue() & 255);
                        } else {
                            if (fieldValue instanceof Byte) {
                                fieldBytes = new byte[1];
                                fieldBytes[0] = ((Byte) fieldValue).byteValue();
                            } else {
                                fieldBytes = null;
                            }
                        }
                    }
                }
            }
            if (fieldBytes != null) {
                bs.put(fieldBytes);
            } else {
                // The surrounding catch intercepts this, so a missing header is reported as
                // "header 填充错误".
                throw new SydApiException("header 是必须字段", -1);
            }
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("8006"));
        // The data map is assumed present. If it is null, the hashFlag lookup throws, and the
        // caller sees "hashFlag 填充错误".
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        try {
            byte[] fieldBytes = null;
            Object fieldValue = data.get("hashFlag");
            if (fieldValue instanceof Integer) {
                // hashFlag is optional. "%01d" writes an Integer with no padding beyond one digit,
                // so 9 gives "9" and 10 gives "10".
                fieldBytes = String.format("%01d", new Object[]{fieldValue}).getBytes();
            } else {
                if (fieldValue instanceof byte[]) {
                    fieldBytes = (byte[]) fieldValue;
                } else {
                    if (fieldValue instanceof String) {
                        fieldBytes = ((String) fieldValue).getBytes();
                    } else {
                        if (fieldValue instanceof Character) {
                            fieldBytes = new byte[1];
                            fieldBytes[0] = (byte) (((Character) fieldValue).charValue() & 255);
                        } else {
                            if (fieldValue instanceof Byte) {
                                fieldBytes = new byte[1];
                                fieldBytes[0] = ((Byte) fieldValue).byteValue();
                            } else {
                                fieldBytes = null;
                            }
                        }
                    }
                }
            }
            if (fieldBytes != null) {
                bs.put(fieldBytes);
            }
        } catch (Exception e) {
            throw new SydApiException("hashFlag 填充错误", -1);
        }
        // The script decides from params whether a hash follows. Once it does, a missing hash is
        // an error.
        boolean hasHash = script.hash();
        if (hasHash == true) {
            try {
                byte[] fieldBytes = null;
                Object fieldValue = data.get("hash");
                if (fieldValue instanceof Integer) {
                    fieldBytes = String.format("%d", new Object[]{fieldValue}).getBytes();
                } else {
                    if (fieldValue instanceof byte[]) {
                        fieldBytes = (byte[]) fieldValue;
                    } else {
                        if (fieldValue instanceof String) {
                            fieldBytes = ((String) fieldValue).getBytes();
                        } else {
                            if (fieldValue instanceof Character) {
                                fieldBytes = new byte[1];
                                fieldBytes[0] = (byte) (((Character) fieldValue).charValue() & 255);
                            } else {
                                if (fieldValue instanceof Byte) {
                                    fieldBytes = new byte[1];
                                    fieldBytes[0] = ((Byte) fieldValue).byteValue();
                                } else {
                                    fieldBytes = null;
                                }
                            }
                        }
                    }
                }
                if (fieldBytes != null) {
                    bs.put(fieldBytes);
                } else {
                    throw new SydApiException("hash 是必须字段", -1);
                }
            } catch (Exception e) {
                throw new SydApiException("hash 填充错误", -1);
            }
        }
        boolean hasOriginLen = script.originLen();
        if (hasOriginLen == true) {
            // The length comes from the script, not the data map. An unsupported type writes
            // nothing.
            Object originLen = script.orginLength();
            if (originLen instanceof Integer) {
                // Unlike the hex length in the 8005 builder, this is two-digit decimal, so 5 gives
                // "05" and 12 gives "12". Values of 100 or more widen the field to three or more
                // bytes.
                bs.put(String.format("%02d", new Object[]{originLen}).getBytes());
            } else {
                if (originLen instanceof byte[]) {
                    bs.put((byte[]) originLen);
                } else {
                    if (originLen instanceof String) {
                        bs.put(((String) originLen).getBytes());
                    } else {
                        if (originLen instanceof Character) {
                            bs.put((byte) (((Character) originLen).charValue() & 255));
                        } else {
                            if (originLen instanceof Byte) {
                                bs.put(((Byte) originLen).byteValue());
                            }
                        }
                    }
                }
            }
        }
        boolean hasOriginData = script.originData();
        if (hasOriginData == true) {
            try {
                byte[] fieldBytes = null;
                Object fieldValue = data.get("originData");
                if (fieldValue instanceof Integer) {
                    fieldBytes = String.format("%d", new Object[]{fieldValue}).getBytes();
                } else {
                    if (fieldValue instanceof byte[]) {
                        fieldBytes = (byte[]) fieldValue;
                    } else {
                        if (fieldValue instanceof String) {
                            fieldBytes = ((String) fieldValue).getBytes();
                        } else {
                            if (fieldValue instanceof Character) {
                                fieldBytes = new byte[1];
                                fieldBytes[0] = (byte) (((Character) fieldValue).charValue() & 255);
                            } else {
                                if (fieldValue instanceof Byte) {
                                    fieldBytes = new byte[1];
                                    fieldBytes[0] = ((Byte) fieldValue).byteValue();
                                } else {
                                    fieldBytes = null;
                                }
                            }
                        }
                    }
                }
                if (fieldBytes != null) {
                    bs.put(fieldBytes);
                } else {
                    throw new SydApiException("originData 是必须字段", -1);
                }
            } catch (Exception e) {
                throw new SydApiException("originData 填充错误", -1);
            }
        }
        {
            // The sign length is always written, with no script gate. An Integer gives two-digit
            // decimal, and an unsupported type writes nothing.
            Object signLen = script.signLength();
            if (signLen instanceof Integer) {
                bs.put(String.format("%02d", new Object[]{signLen}).getBytes());
            } else {
                if (signLen instanceof byte[]) {
                    bs.put((byte[]) signLen);
                } else {
                    if (signLen instanceof String) {
                        bs.put(((String) signLen).getBytes());
                    } else {
                        if (signLen instanceof Character) {
                            bs.put((byte) (((Character) signLen).charValue() & 255));
                        } else {
                            if (signLen instanceof Byte) {
                                bs.put(((Byte) signLen).byteValue());
                            }
                        }
                    }
                }
            }
        }
        try {
            byte[] fieldBytes = null;
            // signData is written on every call and is required. If it is missing, the caller sees
            // "signData 填充错误".
            Object fieldValue = data.get("signData");
            if (fieldValue instanceof Integer) {
                fieldBytes = String.format("%d", new Object[]{fieldValue}).getBytes();
            } else {
                if (fieldValue instanceof byte[]) {
                    fieldBytes = (byte[]) fieldValue;
                } else {
                    if (fieldValue instanceof String) {
                        fieldBytes = ((String) fieldValue).getBytes();
                    } else {
                        if (fieldValue instanceof Character) {
                            fieldBytes = new byte[1];
                            fieldBytes[0] = (byte) (((Character) fieldValue).charValue() & 255);
                        } else {
                            if (fieldValue instanceof Byte) {
                                fieldBytes = new byte[1];
                                fieldBytes[0] = ((Byte) fieldValue).byteValue();
                            } else {
                                fieldBytes = null;
                            }
                        }
                    }
                }
            }
            if (fieldBytes != null) {
                bs.put(fieldBytes);
            } else {
                throw new SydApiException("signData 是必须字段", -1);
            }
        } catch (Exception e) {
            throw new SydApiException("signData 填充错误", -1);
        }
        // The option is unboxed from the map, so a null value throws NullPointerException and a
        // non-Integer throws ClassCastException. Neither is wrapped in SydApiException. A value
        // other than 0 or 1 matches no case and adds no bytes.
        switch ((int) data.get("flag$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("0000"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("0001"));
                break;
        }
        // two-byte big-endian length prefix, not counting itself
        {
            // The size excludes the two prefix bytes. For example, a final position of 522 gives
            // length 520, stored as 2 and 8. Sizes above 65535 keep only their low 16 bits.
            int length = bs.position() - 2;
            bs.put(0, (byte) (0xFF & (length / 256)));
            bs.put(1, (byte) (0xFF & (length % 256)));
        }
        // The buffer is returned unflipped, with position at the end of the message.
        return bs;
    }

    /**
     * The buffer is expected in write mode, positioned after the received bytes; flip() turns it
     * into the readable message. A message too short for any fixed read throws
     * BufferUnderflowException.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        ScriptFor8006 script = new ScriptFor8006();
        SectionWrap root = new SectionWrap();
        // The script gets the root tree before the sections are added, then the params of the
        // request.
        script.set$final(root);
        script.set$packet(params);
        SectionValue sv = new SectionValue();
        sv.setEn("length");
        byte[] lengthBytes = new byte[2];
        sv.setValue(lengthBytes);
        // The length prefix is only recorded; the reads below do not use it to bound themselves.
        bb.get(lengthBytes);
        root.add(sv);
        sv = new SectionValue();
        sv.setEn("header");
        byte[] headerBytes = new byte[8];
        sv.setValue(headerBytes);
        bb.get(headerBytes);
        root.add(sv);
        sv = new SectionValue();
        sv.setEn("command");
        byte[] commandBytes = new byte[2];
        sv.setValue(commandBytes);
        bb.get(commandBytes);
        root.add(sv);
        // The error code and the optional info fields go under a nested "data" node.
        SectionWrap dataWrap = new SectionWrap();
        dataWrap.setEn("data");
        root.add(dataWrap);
        sv = new SectionValue();
        sv.setEn("error");
        // The "X" format marks the error section for hex display.
        sv.setFormat("X");
        byte[] errorBytes = new byte[2];
        sv.setValue(errorBytes);
        bb.get(errorBytes);
        dataWrap.add(sv);
        // error code "00" (ASCII) or two zero bytes means success
        boolean asciiSuccess = ((errorBytes[0] == 0x30) && errorBytes[1] == 0x30);
        // Any other error code stops reading after the error field, and the packet holds length,
        // header, command and error only.
        if ((asciiSuccess == true) || ((errorBytes[0] == 0x00) && errorBytes[1] == 0x00)) {
            // infoLen is read only when the script enables it; otherwise the info bytes, if any,
            // follow the error code directly.
            boolean hasInfoLen = script.infoLen();
            if (hasInfoLen == true) {
                SectionValue infoLenSv = new SectionValue();
                infoLenSv.setEn("infoLen");
                byte[] infoLenBytes = new byte[2];
                infoLenSv.setValue(infoLenBytes);
                bb.get(infoLenBytes);
                dataWrap.add(infoLenSv);
            }
            boolean hasInfo = script.info();
            if (hasInfo == true) {
                SectionValue infoSv = new SectionValue();
                // The info size comes from the script, and this call follows any infoLen section
                // being attached to the tree it was given. A negative value throws
                // NegativeArraySizeException, and one larger than the remaining bytes throws
                // BufferUnderflowException.
                int infoLength = script.getInfoLen();
                infoSv.setEn("info");
                byte[] infoBytes = new byte[infoLength];
                infoSv.setValue(infoBytes);
                bb.get(infoBytes);
                dataWrap.add(infoSv);
            }
            // The Protocol wraps only the root tree, with null or empty values for the other
            // arguments, the same in both branches.
            Protocol protocol = new Protocol(null, null, null, root, "");
            Packet packet = new Packet(protocol);
            return packet;
        } else {
            Protocol protocol = new Protocol(null, null, null, root, "");
            Packet packet = new Packet(protocol);
            return packet;
        }
    }
}
