/*
 * Builds one outgoing frame from a params map and splits an incoming frame into named sections.
 * rend writes a two-byte length slot, the header and the command code, then fields taken from
 * params.data, each turned into bytes according to its runtime type; a ScriptFor75 fed the same
 * params supplies the length prefixes and decides which optional fields are written. After the
 * last field, rend fills the length slot with the body size. parse flips the buffer, reads a fixed
 * prefix (length, header, command) and a two-byte error code, and reads a separator and tail only
 * when that code is all '0' characters or all zero bytes. The sections are collected under a root
 * SectionWrap and returned inside a Packet.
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

import gallador.welbera.main.script.ScriptFor75;

/**
 * Holds only constant strings, and each call builds its own ScriptFor75, so separate calls share
 * no state through this object.
 */
public class Proto75 extends ProtoOpt {


    // 常量 命令码
    private final String APPID = "3735";

    // 常量 数据选项 0
    private final String OPTION = "30";

    // 常量 尾部分隔符
    private final String SIGNKEYINDEX = "3139";

    /**
     * Returns the buffer with its position just past the last byte written, not flipped, so the
     * caller must flip it before reading. Capacity is fixed at 10240 bytes; a put beyond that
     * throws, and inside a try block the failure is reported as that field's 填充错误 SydApiException.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(10240);

        ScriptFor75 script = new ScriptFor75();
        // The script receives the whole params map before any of its length or flag methods are
        // called below, so it must be set first.
        script.set$packet(params);

        // Two zero bytes reserve the length field; they are overwritten in place at the end, once
        // the total size is known.
        byte[] placeHolder = new byte[2];
        bs.put(placeHolder);// 长度占位(2byte)
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer header is zero-padded to eight digits, e.g. 42 gives "00000042" (8
                // bytes); values with more than eight digits give a longer header. String values
                // use the platform default charset.
                header = (String.format("%08d", tmpheader)).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader) & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            // The throw sits inside the try, so the catch replaces it and the caller sees the
            // "header 填充错误" message.
            if (header == null) throw new SydApiException("header 是必须字段", -1);
            bs.put(header);// 头部(8byte)

        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes(APPID));// 命令码(2byte)
        // Unchecked cast. If params has no "data" entry, the data.get call below throws inside the
        // try, which surfaces as the signature fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // An Integer length is padded to four digits, e.g. 128 gives "0128". Null or any other
        // type writes nothing, which leaves no length prefix in the frame.
        Object signatureLen = script.signatureLen();
        if (signatureLen instanceof Integer) {
            bs.put((String.format("%04d", signatureLen)).getBytes());
        } else if (signatureLen instanceof byte[]) {
            bs.put((byte[]) signatureLen);
        } else if (signatureLen instanceof String) {
            bs.put((((String) signatureLen).getBytes()));
        } else if (signatureLen instanceof Character) {
            bs.put((byte) (((Character) signatureLen) & 0xff));
        } else if (signatureLen instanceof Byte) {
            bs.put((Byte) signatureLen);
        }
        try {
            byte[] signature = null;
            Object tmpsignature = data.get("signature");
            if (tmpsignature instanceof Integer) {
                // Unlike the header, Integer payload values are not padded, so 7 is written as the
                // single byte "7".
                signature = (String.format("%d", tmpsignature)).getBytes();
            } else if (tmpsignature instanceof byte[]) {
                signature = (byte[]) tmpsignature;
            } else if (tmpsignature instanceof String) {
                signature = ((String) tmpsignature).getBytes();
            } else if (tmpsignature instanceof Character) {
                signature = new byte[1];
                signature[0] = (byte) (((Character) tmpsignature) & 0xff);
            } else if (tmpsignature instanceof Byte) {
                signature = new byte[1];
                signature[0] = (Byte) tmpsignature;
            } else {
                signature = null;
            }
            if (signature == null) throw new SydApiException("signature 是必须字段", -1);
            bs.put(signature);// 数据

        } catch (Exception e) {
            throw new SydApiException("signature 填充错误", -1);
        }
        // Unboxing runs outside any try, so a missing option key throws NullPointerException
        // directly. Values other than 0 or 1 write no option byte at all.
        switch ((Integer) data.get("signatureDataType$option")) {
            case 0:
                bs.put(Util.hexString2Bytes(OPTION));// 常量 数据选项1
                break;
            case 1:
                bs.put(Util.hexString2Bytes("31"));// 常量 数据选项2
                break;
        }
        // hashData is written only when the script says so; when it is written, it is required and
        // converted like the other fields.
        if (script.hashData()) {
            try {
                byte[] hashData = null;
                Object tmphashData = data.get("hashData");
                if (tmphashData instanceof Integer) {
                    hashData = (String.format("%d", tmphashData)).getBytes();
                } else if (tmphashData instanceof byte[]) {
                    hashData = (byte[]) tmphashData;
                } else if (tmphashData instanceof String) {
                    hashData = ((String) tmphashData).getBytes();
                } else if (tmphashData instanceof Character) {
                    hashData = new byte[1];
                    hashData[0] = (byte) (((Character) tmphashData) & 0xff);
                } else if (tmphashData instanceof Byte) {
                    hashData = new byte[1];
                    hashData[0] = (Byte) tmphashData;
                } else {
                    hashData = null;
                }
                if (hashData == null) throw new SydApiException("hashData 是必须字段", -1);
                bs.put(hashData);// 数据

            } catch (Exception e) {
                throw new SydApiException("hashData 填充错误", -1);
            }
        }

        // This length prefix is padded to two digits, e.g. 9 gives "09".
        if (script.userIdLength()) {
            Object userIdLength = script.userIdLen();
            if (userIdLength instanceof Integer) {
                bs.put((String.format("%02d", userIdLength)).getBytes());
            } else if (userIdLength instanceof byte[]) {
                bs.put((byte[]) userIdLength);
            } else if (userIdLength instanceof String) {
                bs.put((((String) userIdLength).getBytes()));
            } else if (userIdLength instanceof Character) {
                bs.put((byte) (((Character) userIdLength) & 0xff));
            } else if (userIdLength instanceof Byte) {
                bs.put((Byte) userIdLength);
            }
        }

        // userId is required only when the script enables it; otherwise it is skipped even if
        // present in data.
        if (script.userId()) {
            try {
                byte[] userId = null;
                Object tmpuserId = data.get("userId");
                if (tmpuserId instanceof Integer) {
                    userId = (String.format("%d", tmpuserId)).getBytes();
                } else if (tmpuserId instanceof byte[]) {
                    userId = (byte[]) tmpuserId;
                } else if (tmpuserId instanceof String) {
                    userId = ((String) tmpuserId).getBytes();
                } else if (tmpuserId instanceof Character) {
                    userId = new byte[1];
                    userId[0] = (byte) (((Character) tmpuserId) & 0xff);
                } else if (tmpuserId instanceof Byte) {
                    userId = new byte[1];
                    userId[0] = (Byte) tmpuserId;
                } else {
                    userId = null;
                }
                if (userId == null) throw new SydApiException("userId 是必须字段", -1);
                bs.put(userId);// 数据

            } catch (Exception e) {
                throw new SydApiException("userId 填充错误", -1);
            }
        }

        // This length is padded to four digits like the signature length; unsupported types again
        // write nothing.
        if (script.dataLength()) {
            Object dataLength = script.dataLen();
            if (dataLength instanceof Integer) {
                bs.put((String.format("%04d", dataLength)).getBytes());
            } else if (dataLength instanceof byte[]) {
                bs.put((byte[]) dataLength);
            } else if (dataLength instanceof String) {
                bs.put((((String) dataLength).getBytes()));
            } else if (dataLength instanceof Character) {
                bs.put((byte) (((Character) dataLength) & 0xff));
            } else if (dataLength instanceof Byte) {
                bs.put((Byte) dataLength);
            }

        }

        // infoData follows its optional length prefix and is written only when the script enables
        // it.
        if (script.infoData()) {
            try {
                byte[] infoData = null;
                Object tmpinfoData = data.get("infoData");
                if (tmpinfoData instanceof Integer) {
                    infoData = (String.format("%d", tmpinfoData)).getBytes();
                } else if (tmpinfoData instanceof byte[]) {
                    infoData = (byte[]) tmpinfoData;
                } else if (tmpinfoData instanceof String) {
                    infoData = ((String) tmpinfoData).getBytes();
                } else if (tmpinfoData instanceof Character) {
                    infoData = new byte[1];
                    infoData[0] = (byte) (((Character) tmpinfoData) & 0xff);
                } else if (tmpinfoData instanceof Byte) {
                    infoData = new byte[1];
                    infoData[0] = (Byte) tmpinfoData;
                } else {
                    infoData = null;
                }
                if (infoData == null) throw new SydApiException("infoData 是必须字段", -1);
                bs.put(infoData);// 数据

            } catch (Exception e) {
                throw new SydApiException("infoData 填充错误", -1);
            }
        }


        // Unlike the fields above, the public key length and the public key are always written,
        // and the key is required.
        Object publicKeyLength = script.publicKeyLen();
        if (publicKeyLength instanceof Integer) {
            bs.put((String.format("%04d", publicKeyLength)).getBytes());
        } else if (publicKeyLength instanceof byte[]) {
            bs.put((byte[]) publicKeyLength);
        } else if (publicKeyLength instanceof String) {
            bs.put((((String) publicKeyLength).getBytes()));
        } else if (publicKeyLength instanceof Character) {
            bs.put((byte) (((Character) publicKeyLength) & 0xff));
        } else if (publicKeyLength instanceof Byte) {
            bs.put((Byte) publicKeyLength);
        }
        try {
            byte[] publicKey = null;
            Object tmppublicKey = data.get("publicKey");
            if (tmppublicKey instanceof Integer) {
                publicKey = (String.format("%d", tmppublicKey)).getBytes();
            } else if (tmppublicKey instanceof byte[]) {
                publicKey = (byte[]) tmppublicKey;
            } else if (tmppublicKey instanceof String) {
                publicKey = ((String) tmppublicKey).getBytes();
            } else if (tmppublicKey instanceof Character) {
                publicKey = new byte[1];
                publicKey[0] = (byte) (((Character) tmppublicKey) & 0xff);
            } else if (tmppublicKey instanceof Byte) {
                publicKey = new byte[1];
                publicKey[0] = (Byte) tmppublicKey;
            } else {
                publicKey = null;
            }
            if (publicKey == null) throw new SydApiException("publicKey 是必须字段", -1);
            bs.put(publicKey);// 数据

        } catch (Exception e) {
            throw new SydApiException("publicKey 填充错误", -1);
        }

        // The separator is written only when the script enables it, so the tail can follow the
        // public key directly.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes(SIGNKEYINDEX));// 尾部分隔符
        }

        // The tail is optional: null or an unsupported type writes nothing and raises no error.
        try {
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail = (String.format("%d", tmptail)).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) tmptail;
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) tmptail) & 0xff);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte) tmptail;
            } else {
                tail = null;
            }
            // 尾部可选
            if (tail != null) bs.put(tail);

        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }


        // The count leaves out the two length bytes themselves, e.g. a position of 300 gives len
        // 298.
        int len = bs.position() - 2;

        placeHolder = new byte[2];

        // Big-endian split: 298 gives 298/256 = 1 and 298%256 = 42, i.e. bytes 0x01 0x2A. Two
        // bytes hold up to 65535, which the 10240-byte capacity cannot exceed.
        placeHolder[0] = (byte) (len / 256 & 0xff);
        placeHolder[1] = (byte) (len % 256 & 0xff);

        // Absolute puts leave the position unchanged, so the returned buffer still ends after the
        // last field.
        bs.put(0, placeHolder[0]);
        bs.put(1, placeHolder[1]);


        return bs;
    }

    /**
     * The flip assumes bb is still in write mode, with its position at the end of the received
     * bytes. A frame shorter than the fixed reads causes a BufferUnderflowException from bb.get.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();

        ScriptFor75 script = new ScriptFor75();
        // 根节点
        SectionWrap root = new SectionWrap();

        // The script is given the root and params, but none of the reads below consult it; the
        // layout here is fixed.
        script.set$final(root);
        script.set$packet(params);
        {
            // 数据包长度
            SectionValue section = new SectionValue();
            {
                /// 数据包长度的长度
                int len = 2;
                // The length is kept as raw bytes and is not used to limit the reads that follow.
                section.setEn("length");
                /// 数据包长度
                byte[] value = new byte[len];
                section.setValue(value);
                bb.get(value);
                root.add(section);
            }
        }
        {
            // 头部信息
            SectionValue section = new SectionValue();
            {
                /// 头部信息长度
                int len = 8;
                section.setEn("header");
                /// 头部信息数据
                byte[] value = new byte[len];
                section.setValue(value);
                bb.get(value);
                root.add(section);
            }
        }
        {
            // 命令码
            SectionValue section = new SectionValue();
            {
                /// 命令码长度
                int len = 2;
                // Read as two raw bytes and not compared with APPID, so any command code is
                // accepted.
                section.setEn("command");
                /// 命令码数据
                byte[] value = new byte[len];
                section.setValue(value);
                bb.get(value);
                root.add(section);
            }
        }
        {
            // 业务数据
            SectionWrap dataSection = new SectionWrap();
            {
                dataSection.setEn("data");
                byte[] errorValue;
                {
                    // 错误码
                    SectionValue section = new SectionValue();
                    {
                        /// 错误码长度
                        int len = 2;
                        // The "X" format is attached only to the error section.
                        section.setEn("error");
                        section.setFormat("X");
                        /// 错误码数据
                        errorValue = new byte[len];
                        section.setValue(errorValue);
                        bb.get(errorValue);
                        // The error code stays in errorValue so the check that follows can decide
                        // whether a tail exists; 48 is the character '0', matching "00".
                        dataSection.add(section);
                    }
                }
                // 错误码为 "00" 或 0x0000 时读取尾部
                if (48 == errorValue[0] && 48 == errorValue[1] || errorValue[0] == 0 && errorValue[1] == 0)
                {
                    // 尾部分隔符
                    SectionValue section = new SectionValue();
                    {
                        /// 尾部分隔符长度

                        int len = 1;

                        // The separator is read only if at least one byte remains. On a frame that
                        // ends right after the error code, neither this section nor any tail bytes
                        // are produced.
                        if (bb.remaining() >= len) {
                            section.setEn("tailSep");
                            /// 尾部分隔符数据
                            byte[] value = new byte[len];
                            section.setValue(value);
                            bb.get(value);
                            dataSection.add(section);
                        }
                    }
                    // 尾部
                    section = new SectionValue();
                    {
                        /// 尾部长度
                        int len = bb.remaining();
                        // len is every byte left, so this check always passes and tail takes all
                        // bytes after the separator, as an empty array when none remain.
                        if (bb.remaining() >= len) {
                            // The tail is kept as raw bytes with no further splitting; any
                            // trailing content past the separator ends up here.
                            section.setEn("tail");
                            /// 尾部数据
                            byte[] value = new byte[len];
                            section.setValue(value);
                            bb.get(value);
                            dataSection.add(section);
                        }
                    }

                }
                // Added after its children, so the root order is length, header, command, data; a
                // non-zero error code leaves data holding only the error section.
                root.add(dataSection);
            }
        }
        // Only the section tree is passed on; the other Protocol arguments are null or empty.
        return new Packet(new Protocol(null, null, null, root, ""));

    }

}
