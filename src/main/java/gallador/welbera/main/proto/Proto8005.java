/*
 * Builds and reads the framed messages for command 8005. rend writes them in this order: a
 * two-byte length prefix, then header, then the command code, then DN and hashFlag, then the hash,
 * length and infoData fields that a ScriptFor8005 switches on. parse walks a received buffer in
 * the same order: length, an 8-byte header, a 2-byte command and a 2-byte error code. If the error
 * code means success, it also reads a signature length and a signature whose size the script
 * supplies. It builds a SectionWrap tree from these and wraps it in a Packet. Both methods create
 * a fresh script per call and hand it params before asking it anything, so its answers depend on
 * the caller's map.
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

import gallador.welbera.main.script.ScriptFor8005;

public class Proto8005 extends ProtoOpt {

    /**
     * Each value is turned into bytes by type before it is written. An Integer becomes zero-padded
     * decimal ASCII of the field's width, a byte[] is written as is and a String uses the platform
     * default charset. A Character or Byte becomes one byte, with a Character cut to its low 8
     * bits. Any other type, or null, counts as absent.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        // A fixed 10240-byte buffer; writing past it throws BufferOverflowException. Inside a try
        // block that shows up as the field's fill error, and outside one it reaches the caller
        // unchanged.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8005 script = new ScriptFor8005();
        // The script sees the same params map that the fields are read from, so its
        // hash/dataLen/infoData answers come from that input.
        script.set$packet(params);
        // placeholder for the two-byte length prefix
        bs.put(new byte[2]);
        try {
            byte[] fieldBytes = null;
            Object fieldValue = params.get("header");
            if (fieldValue instanceof Integer) {
                // For example, an Integer 42 becomes the eight ASCII bytes "00000042", which
                // matches the 8 bytes parse reads for the header. A value with more than eight
                // digits would be longer and would shift every later field.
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
                // This exception is thrown inside the try, so the catch below replaces it. A
                // missing header always reaches the caller as the fill-error message, not this
                // one.
                throw new SydApiException("header 是必须字段", -1);
            }
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // The command code goes right after the header, and parse reads it back as the 2-byte
        // command field.
        bs.put(Util.hexString2Bytes("8005"));
        // The data map is not checked for null. If "data" is absent, the first data.get below
        // throws, and the caller sees "DN 填充错误".
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        try {
            byte[] fieldBytes = null;
            Object fieldValue = data.get("DN");
            if (fieldValue instanceof Integer) {
                // An Integer DN is padded to 256 ASCII digits, so 7 becomes 255 zeros followed by
                // "7".
                fieldBytes = String.format("%0256d", new Object[]{fieldValue}).getBytes();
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
                throw new SydApiException("DN 是必须字段", -1);
            }
        } catch (Exception e) {
            throw new SydApiException("DN 填充错误", -1);
        }
        // Unlike the other fields, hashFlag is optional. When it is absent or of an unsupported
        // type, nothing is written and no exception is thrown.
        try {
            byte[] fieldBytes = null;
            Object fieldValue = data.get("hashFlag");
            if (fieldValue instanceof Integer) {
                // Here "%01d" only sets a minimum width of one, so 3 gives "3" but 12 gives "12".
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
        // The hash field is written only when the script says so. When it is, the value becomes
        // required.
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
        // The value to write comes from the script's dataLength(), not from the data map. An
        // unsupported type writes nothing.
        boolean hasDataLen = script.dataLen();
        if (hasDataLen == true) {
            Object dataLen = script.dataLength();
            if (dataLen instanceof Integer) {
                // An Integer is written as at least two uppercase hex ASCII characters. For
                // example, 16 gives "10" and 255 gives "FF", but 300 gives "12C", which is three
                // bytes.
                bs.put(String.format("%02X", new Object[]{dataLen}).getBytes());
            } else {
                if (dataLen instanceof byte[]) {
                    bs.put((byte[]) dataLen);
                } else {
                    if (dataLen instanceof String) {
                        bs.put(((String) dataLen).getBytes());
                    } else {
                        if (dataLen instanceof Character) {
                            bs.put((byte) (((Character) dataLen).charValue() & 255));
                        } else {
                            if (dataLen instanceof Byte) {
                                bs.put(((Byte) dataLen).byteValue());
                            }
                        }
                    }
                }
            }
        }
        // infoData follows the same rules as hash: it is optional as a section, but required once
        // the script enables it.
        boolean hasInfoData = script.infoData();
        if (hasInfoData == true) {
            try {
                byte[] fieldBytes = null;
                Object fieldValue = data.get("infoData");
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
                    throw new SydApiException("infoData 是必须字段", -1);
                }
            } catch (Exception e) {
                throw new SydApiException("infoData 填充错误", -1);
            }
        }
        // two-byte big-endian length prefix, not counting itself
        {
            // The size counts every byte after the prefix. For example, if position is 300, length
            // is 298, so byte 0 is 1 and byte 1 is 42. Lengths above 65535 lose their high bits.
            int length = bs.position() - 2;
            bs.put(0, (byte) (0xFF & (length / 256)));
            bs.put(1, (byte) (0xFF & (length % 256)));
        }
        // The buffer is returned without flip(), so its position marks the end of the written
        // bytes. A reader must flip it before sending.
        return bs;
    }

    /**
     * The buffer must arrive in write mode with position at the end of the received bytes; flip()
     * then exposes exactly those bytes. Every fixed-size get throws BufferUnderflowException if
     * the message is shorter than expected.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        ScriptFor8005 script = new ScriptFor8005();
        SectionWrap root = new SectionWrap();
        // The script is given the root tree before any section is added to it, and also the
        // request params.
        script.set$final(root);
        script.set$packet(params);
        SectionValue sv = new SectionValue();
        sv.setEn("length");
        byte[] lengthBytes = new byte[2];
        sv.setValue(lengthBytes);
        // The length prefix is stored as received; it is not used to bound or check the reads that
        // follow.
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
        // The error code and the optional signature fields sit under a nested "data" node, while
        // length, header and command sit on the root.
        SectionWrap dataWrap = new SectionWrap();
        dataWrap.setEn("data");
        root.add(dataWrap);
        sv = new SectionValue();
        sv.setEn("error");
        // The "X" format marks this section for hex rendering by the section classes.
        sv.setFormat("X");
        byte[] errorBytes = new byte[2];
        sv.setValue(errorBytes);
        bb.get(errorBytes);
        dataWrap.add(sv);
        // error code "00" (ASCII) or two zero bytes means success
        boolean asciiSuccess = ((errorBytes[0] == 0x30) && errorBytes[1] == 0x30);
        // On any other error code the buffer is not read further, and the packet holds only
        // length, header, command and error.
        if ((asciiSuccess == true) || ((errorBytes[0] == 0x00) && errorBytes[1] == 0x00)) {
            SectionValue signatureLenSv = new SectionValue();
            signatureLenSv.setEn("signatureLen");
            byte[] signatureLenBytes = new byte[2];
            signatureLenSv.setValue(signatureLenBytes);
            // These two bytes are stored but not decoded here; the signature size comes from the
            // script instead.
            bb.get(signatureLenBytes);
            dataWrap.add(signatureLenSv);
            SectionValue signatureSv = new SectionValue();
            // This call comes after signatureLen has been attached to the tree given to set$final.
            // A negative result would throw NegativeArraySizeException, and one larger than the
            // remaining bytes would throw BufferUnderflowException.
            int signatureLength = script.signatureLen();
            signatureSv.setEn("signature");
            byte[] signatureBytes = new byte[signatureLength];
            signatureSv.setValue(signatureBytes);
            bb.get(signatureBytes);
            dataWrap.add(signatureSv);
            // The Protocol wraps only the root tree; the other constructor arguments are null or
            // empty in both branches.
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
