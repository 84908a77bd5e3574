/*
 * Serializes a request map into a length-prefixed binary frame and parses the matching reply frame
 * into a tree of named sections. rend writes a two-byte length slot, the header and a fixed
 * two-byte command, then the fields of the nested "data" map in a fixed order. Several of those
 * fields are written only when the matching has… query on a ScriptForSC instance returns true. It
 * then back-fills the length slot. parse reads the same prefix, an error code and, only when that
 * code is "00" or two zero bytes, an info length and info block, whose size comes from the script.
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

import gallador.welbera.main.script.ScriptForSC;

/**
 * Stateless apart from what each call creates: both rend and parse build their own ScriptForSC and
 * buffers, so no data is carried between calls.
 */
public class ProtoSC extends ProtoOpt {

    /**
     * Every field is turned into bytes by the same rule. An Integer becomes zero-padded ASCII
     * decimal of a per-field width. A byte[] is copied as-is, and a String becomes its getBytes()
     * bytes in the platform default charset. A Character or Byte becomes a single byte. Any other
     * type, or null, counts as missing. Fields carry no per-field length or separator, so a byte[]
     * or String of the wrong size shifts every later field. The returned buffer is left in write
     * mode, with position at the end of the frame.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The fixed capacity is 10240 bytes. A frame that needs more makes the next put throw
        // BufferOverflowException. Inside a field's try block that becomes that field's fill-error
        // exception; at the inputDataLen step it propagates as-is.
        ByteBuffer out = ByteBuffer.allocate(1024 *10);
        // The packet is handed to the script before any of its has… or inputDataLen calls below,
        // which choose which optional fields are written.
        ScriptForSC script = new ScriptForSC();
        // 设置$packet
        script.set$packet(packet);
        // <SC_REQ>
        // 设置头域(length)
        out.put(new byte[2]);
        // 8位请求流水号
        try {
            // Holds the converted bytes of the current field; staying null means no supported type
            // was found.
            byte[] tmp = null;
            // "header" is read from the top-level packet map, not from "data".
            Object value = packet.get("header");
            if (value instanceof Integer) {
                // %08d pads to eight characters but never truncates. For example, 42 becomes
                // "00000042" and -5 becomes "-0000005". 123456789 becomes nine bytes and pushes
                // every later field one byte along.
                tmp = String.format("%08d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                // The char is widened to int; shifting by zero leaves it unchanged, and the mask
                // keeps only its low eight bits. For example, 'A' (0x41) gives 0x41, while a
                // character of 0x4E2D gives 0x2D.
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            // Covers both an absent key and a value of an unsupported type, since neither sets
            // tmp.
            if (null == tmp) {
                throw new SydApiException("header 是必须字段", -1);
            }
            // Writes at the current position and advances it by tmp.length.
            out.put(tmp);
        } catch (Exception e) {
            // Any Exception raised inside the block, such as BufferOverflowException from put, is
            // replaced by this message with code -1, and the original cause is not attached.
            throw new SydApiException("header 填充错误", -1);
        }
        // 2位命令类型
        out.put(Util.hexString2Bytes("5343"));
        // </SC_REQ>
        // <data>
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) packet.get("data");
        // 27bit密钥索引
        try {
            byte[] tmp = null;
            // If the packet has no "data" entry, data is null and this get throws
            // NullPointerException. The catch below turns that into the deKeyIndex fill error, so
            // that is the first error reported for a missing data map.
            Object value = data.get("deKeyIndex");
            if (value instanceof Integer) {
                // 27 digits: Integer 7 becomes 26 zeros followed by "7". An int never has more
                // than 11 characters, so this width is always reached.
                tmp = String.format("%027d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("deKeyIndex 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("deKeyIndex 填充错误", -1);
        }
        // 2bit算法密钥
        try {
            byte[] tmp = null;
            Object value = data.get("algorithmKey");
            if (value instanceof Integer) {
                // Two-digit field: Integer 3 becomes "03". A value of 100 or more gives three or
                // more bytes.
                tmp = String.format("%02d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("algorithmKey 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("algorithmKey 填充错误", -1);
        }
        // 解密算法
        if (script.hasVector()) {
            // 算法向量
            try {
                byte[] tmp = null;
                Object value = data.get("scatterAlgorithmVector");
                if (value instanceof Integer) {
                    // %d has no width, so the vector's length follows the number. For example, 7
                    // gives one byte and 12345 gives five.
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("scatterAlgorithmVector 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmVector 填充错误", -1);
            }
        }
        // 1Bit解密密钥的离散级数
        try {
            byte[] tmp = null;
            Object value = data.get("deKeyScatterLevel");
            if (value instanceof Integer) {
                // A width of 1 adds no padding: 3 gives "3", but 12 gives "12", two bytes, and -1
                // gives "-1".
                tmp = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("deKeyScatterLevel 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("deKeyScatterLevel 填充错误", -1);
        }
        // 解密时第一层离散因子
        if (script.hasDeScatterFactor1()) {
            // 第一层离散因子
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterFactor1");
                if (value instanceof Integer) {
                    // Sixteen digits: Integer 42 becomes fourteen zeros followed by "42". The same
                    // width applies to every decryption and encryption scatter factor.
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterFactor1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterFactor1 填充错误", -1);
            }
        }
        // 解密时第二层离散因子
        if (script.hasDeScatterFactor2()) {
            // 第二层离散因子
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterFactor2");
                if (value instanceof Integer) {
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterFactor2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterFactor2 填充错误", -1);
            }
        }
        // 解密时第三层离散因子
        if (script.hasDeScatterFactor3()) {
            // 第三层离散因子
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterFactor3");
                if (value instanceof Integer) {
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterFactor3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterFactor3 填充错误", -1);
            }
        }
        // 解密第一层离散因子算法密钥索引
        if (script.hasDeScatterFactor1()) {
            // Optional decryption fields are grouped by kind, not by layer: all factors, then all
            // key indexes, then all vectors, each gated by the same has… flag. For example, with
            // layers 1 and 2 on and 3 off, the order is factor1, factor2, key1, key2, vector1,
            // vector2.
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmKey1");
                if (value instanceof Integer) {
                    // Written only when hasDeScatterFactor1 is true, and always after every
                    // decryption scatter factor that is present.
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmKey1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmKey1 填充错误", -1);
            }
        }
        // 解密第二层离散因子算法密钥索引
        if (script.hasDeScatterFactor2()) {
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmKey2");
                if (value instanceof Integer) {
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmKey2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmKey2 填充错误", -1);
            }
        }
        // 解密第三层离散因子算法密钥索引
        if (script.hasDeScatterFactor3()) {
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmKey3");
                if (value instanceof Integer) {
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmKey3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmKey3 填充错误", -1);
            }
        }
        // 解密第一层离散因子算法向量
        if (script.hasDeScatterFactor1()) {
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmVector1");
                if (value instanceof Integer) {
                    // Unpadded like the other vectors: Integer 0 writes the single byte "0".
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmVector1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmVector1 填充错误", -1);
            }
        }
        // 解密第二层离散因子算法向量
        if (script.hasDeScatterFactor2()) {
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmVector2");
                if (value instanceof Integer) {
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmVector2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmVector2 填充错误", -1);
            }
        }
        // 解密第三层离散因子算法向量
        if (script.hasDeScatterFactor3()) {
            try {
                byte[] tmp = null;
                Object value = data.get("deScatterAlgorithmVector3");
                if (value instanceof Integer) {
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("deScatterAlgorithmVector3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("deScatterAlgorithmVector3 填充错误", -1);
            }
        }
        // 加密密钥所在密钥索引
        try {
            byte[] tmp = null;
            Object value = data.get("enKeyIndex");
            if (value instanceof Integer) {
                // Same 27-digit width and same conversion rules as deKeyIndex. It is written after
                // every decryption field that is present, and begins the encryption half of the
                // data section.
                tmp = String.format("%027d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("enKeyIndex 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("enKeyIndex 填充错误", -1);
        }
        // 加密算法标识
        try {
            byte[] tmp = null;
            Object value = data.get("encryptAlgFlag");
            if (value instanceof Integer) {
                // Two-digit width like algorithmKey: 1 becomes "01".
                tmp = String.format("%02d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("encryptAlgFlag 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("encryptAlgFlag 填充错误", -1);
        }
        // 加密算法向量
        if (script.hasEnVector()) {
            try {
                byte[] tmp = null;
                Object value = data.get("encryptIv");
                if (value instanceof Integer) {
                    // Written only when hasEnVector is true; this gate is separate from the
                    // hasVector check used for the decryption vector.
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("encryptIv 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("encryptIv 填充错误", -1);
            }
        }
        // 1Bit加密密钥的离散级数
        try {
            byte[] tmp = null;
            Object value = data.get("enKeyScatterLevel");
            if (value instanceof Integer) {
                // Single-digit width as for deKeyScatterLevel: values from 0 to 9 take one byte.
                tmp = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            if (null == tmp) {
                throw new SydApiException("enKeyScatterLevel 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            throw new SydApiException("enKeyScatterLevel 填充错误", -1);
        }
        // 加密第一层离散因子
        if (script.hasEnScatterFactor1()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterFactor1");
                if (value instanceof Integer) {
                    // The encryption layers use the same grouping as the decryption ones: factors
                    // 1 to 3 first, then their key indexes, then their vectors.
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterFactor1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterFactor1 填充错误", -1);
            }
        }
        // 加密时第二层离散因子
        if (script.hasEnScatterFactor2()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterFactor2");
                if (value instanceof Integer) {
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterFactor2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterFactor2 填充错误", -1);
            }
        }
        // 加密时第三层离散因子
        if (script.hasEnScatterFactor3()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterFactor3");
                if (value instanceof Integer) {
                    tmp = String.format("%016d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterFactor3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterFactor3 填充错误", -1);
            }
        }
        // 加密第一层离散因子算法密钥索引
        if (script.hasEnScatterFactor1()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmKey1");
                if (value instanceof Integer) {
                    // Gated by hasEnScatterFactor1, like enScatterFactor1 and
                    // enScatterAlgorithmVector1, so the three layer-1 fields appear or vanish
                    // together.
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmKey1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmKey1 填充错误", -1);
            }
        }
        // 加密第二层离散因子算法密钥索引
        if (script.hasEnScatterFactor2()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmKey2");
                if (value instanceof Integer) {
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmKey2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmKey2 填充错误", -1);
            }
        }
        // 加密第三层离散因子算法密钥索引
        if (script.hasEnScatterFactor3()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmKey3");
                if (value instanceof Integer) {
                    tmp = String.format("%02d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmKey3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmKey3 填充错误", -1);
            }
        }
        // 加密第一层离散因子算法向量
        if (script.hasEnScatterFactor1()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmVector1");
                if (value instanceof Integer) {
                    // Unpadded, like every other algorithm vector.
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmVector1 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmVector1 填充错误", -1);
            }
        }
        // 加密第二层离散因子算法向量
        if (script.hasEnScatterFactor2()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmVector2");
                if (value instanceof Integer) {
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmVector2 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmVector2 填充错误", -1);
            }
        }
        // 加密第三层离散因子算法向量
        if (script.hasEnScatterFactor3()) {
            try {
                byte[] tmp = null;
                Object value = data.get("enScatterAlgorithmVector3");
                if (value instanceof Integer) {
                    tmp = String.format("%d", value).getBytes();
                } else if (value instanceof byte[]) {
                    tmp = (byte[]) value;
                } else if (value instanceof String) {
                    tmp = ((String) value).getBytes();
                } else if (value instanceof Character) {
                    tmp = new byte[1];
                    tmp[0] = (byte) ((Character) value >> 0 & 0xff);
                } else if (value instanceof Byte) {
                    tmp = new byte[1];
                    tmp[0] = ((Byte) value).byteValue();
                } else {
                    tmp = null;
                }
                if (null == tmp) {
                    throw new SydApiException("enScatterAlgorithmVector3 是必须字段", -1);
                }
                out.put(tmp);
            } catch (Exception e) {
                throw new SydApiException("enScatterAlgorithmVector3 填充错误", -1);
            }
        }
        // 输入数据长度
        Object inputDataLen = script.inputDataLen();
        // Unlike the other fields, the value comes from the script, not from the data map, and no
        // try block surrounds it. If it is null or of another type, nothing is written and no
        // exception is raised, so the frame goes on straight to inputData.
        if (inputDataLen instanceof Integer) {
            // Four digits: 16 becomes "0016". Values of 10000 or more give five or more bytes.
            out.put(String.format("%04d", inputDataLen).getBytes());
        } else if (inputDataLen instanceof byte[]) {
            out.put((byte[]) inputDataLen);
        } else if (inputDataLen instanceof String) {
            out.put(((String) inputDataLen).getBytes());
        } else if (inputDataLen instanceof Character) {
            // Only the low byte of the character is written, as for the other fields.
            out.put((byte) ((Character) inputDataLen >> 0 & 0xff));
        } else if (inputDataLen instanceof Byte) {
            out.put(((Byte) inputDataLen).byteValue());
        }
        // 输入数据
        try {
            byte[] tmp = null;
            // This field is written last and is mandatory. It has no length of its own beyond
            // whatever inputDataLen wrote above.
            Object value = data.get("inputData");
            if (value instanceof Integer) {
                // An Integer here is written as its unpadded decimal text, for example 255 as
                // "255".
                tmp = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                tmp = (byte[]) value;
            } else if (value instanceof String) {
                tmp = ((String) value).getBytes();
            } else if (value instanceof Character) {
                tmp = new byte[1];
                tmp[0] = (byte) ((Character) value >> 0 & 0xff);
            } else if (value instanceof Byte) {
                tmp = new byte[1];
                tmp[0] = ((Byte) value).byteValue();
            } else {
                tmp = null;
            }
            // Throws when inputData is absent or of an unsupported type; the catch below turns it
            // into the fill error.
            if (null == tmp) {
                throw new SydApiException("inputData 是必须字段", -1);
            }
            out.put(tmp);
        } catch (Exception e) {
            // Same replacement as the other fields: the caller sees only the inputData fill-error
            // message.
            throw new SydApiException("inputData 填充错误", -1);
        }
        // </data>
        // 填充头域(length)
        int length = out.position() - 2;
        // The length counts every byte after the two-byte prefix and is written big-endian.
        // Division binds tighter than &, so this is 0xff & (length / 256). For example, 300 bytes
        // gives 0x01 here and 0x2C below. With the 10240-byte cap, the largest length is 10238, so
        // the high byte never overflows.
        out.put(0, (byte)(0xff&length / 256));
        // Absolute puts at index 0 and 1 do not move the position, which stays at the end of the
        // frame.
        out.put(1, (byte)(0xff&length % 256));
        // The buffer is not flipped, so a caller must flip it before reading or sending the frame.
        return out;
    }

    /**
     * Expects the reply bytes to have been written into bb, which must still be in write mode. It
     * returns a Packet wrapping a section tree with length, header and command leaves and a "data"
     * node. Reads that go past the available bytes throw BufferUnderflowException, which is not
     * caught here.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        // Turns the filled buffer into read mode: the limit moves to the end of the received bytes
        // and the position to 0. Calling parse on a buffer that has already been flipped would set
        // the limit to the old position.
        bb.flip();
        // A fresh script per call: it is given the result tree as $final and the request map as
        // $packet before anything is read.
        ScriptForSC script = new ScriptForSC();
        SectionWrap tmpSW = null;
        SectionValue tmpSV = null;
        int tmpL = 0;
        // Root of the result tree. Every section below is attached to it, or to the "data" node it
        // holds, in reading order.
        SectionWrap root = new SectionWrap();
        // The script is given this same tree, which is still being filled, so later script calls
        // are made while it holds the sections parsed so far.
        script.set$final(root);
        script.set$packet(packet);
        tmpSV = new SectionValue();
        // The two length bytes are only stored; they do not limit how many bytes the reads below
        // take.
        tmpL = 2;
        tmpSV.setEn("length");
        // The array is attached to the section before bb.get fills it, so the section ends up
        // holding the filled bytes through the same reference.
        byte[] length = new byte[tmpL];
        tmpSV.setValue(length);
        bb.get(length);
        root.add(tmpSV);
        tmpSV = new SectionValue();
        // Eight header bytes, matching the eight-digit width that rend writes for an Integer
        // header.
        tmpL = 8;
        tmpSV.setEn("header");
        byte[] header = new byte[tmpL];
        tmpSV.setValue(header);
        bb.get(header);
        root.add(tmpSV);
        tmpSV = new SectionValue();
        // Two command bytes, stored without being checked against the value rend writes.
        tmpL = 2;
        tmpSV.setEn("command");
        byte[] command = new byte[tmpL];
        tmpSV.setValue(command);
        bb.get(command);
        root.add(tmpSV);
        // The "data" node is added to root before its children, which are attached to it
        // afterwards.
        tmpSW = new SectionWrap();
        tmpSW.setEn("data");
        root.add(tmpSW);
        tmpSV = new SectionValue();
        tmpL = 2;
        tmpSV.setEn("error");
        // This is the only section given a format, "X"; the other sections have none set.
        tmpSV.setFormat("X");
        byte[] error = new byte[tmpL];
        tmpSV.setValue(error);
        bb.get(error);
        tmpSW.add(tmpSV);
        // 如果错误码为00，肯定无误; 错误码为两个零字节，则也是无误
        if ('0' == error[0] && '0' == error[1] || 0 == error[0] && 0 == error[1]) {
            // Reached only for an error of ASCII "00" or two zero bytes. For example, '0','1' or
            // 0x00,0x05 skips infoLen and info, so "data" then holds only the error section.
            tmpSV = new SectionValue();
            // Four raw bytes are stored as infoLen; this method does not convert them to a number
            // itself.
            tmpL = 4;
            tmpSV.setEn("infoLen");
            byte[] infoLen = new byte[tmpL];
            tmpSV.setValue(infoLen);
            bb.get(infoLen);
            tmpSW.add(tmpSV);
            tmpSV = new SectionValue();
            // The info size comes from the script, called after infoLen has been added to the tree
            // it was given. A negative result makes the array allocation throw
            // NegativeArraySizeException. A size larger than the remaining bytes makes get throw
            // BufferUnderflowException.
            tmpL = script.getInfoLen();
            tmpSV.setEn("info");
            byte[] info = new byte[tmpL];
            tmpSV.setValue(info);
            bb.get(info);
            tmpSW.add(tmpSV);
            // Returns the tree with error, infoLen and info under "data".
            return new Packet(new Protocol(null, null, null, root, ""));
        }
        // Returns the same kind of Packet, but "data" holds only the error section.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
