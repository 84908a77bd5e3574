/*
 * Builds and reads a length-prefixed binary message. rend takes a parameter map holding a
 * top-level header and a nested data map. It turns each value into bytes according to its runtime
 * type and appends the values in a fixed order behind a two-byte placeholder, then writes the body
 * length into that placeholder. A ScriptForSA built from the same map controls which optional
 * scatter fields are written and supplies the prefixes placed before the labels and random
 * numbers. parse reads a received buffer field by field into a SectionWrap tree, and reads a
 * session key only when the two-byte error field is zero.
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

import gallador.welbera.main.script.ScriptForSA;

/**
 * Holds no fields. Each call of rend or parse creates its own ScriptForSA and buffer, so calls
 * share no state through this class.
 */
public class ProtoSA extends ProtoOpt {
    /**
     * 组包
     *
     * @param params 参数Map
     * @return 组好的报文
     */
	@Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Capacity is fixed at 10240 bytes. A message that grows past that makes a put throw
        // BufferOverflowException. Inside a field's try block that becomes that field's
        // SydApiException; the puts outside those blocks, such as the injected length prefixes,
        // let it propagate unchanged.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        // The script receives the caller's map before any byte is written, because its has... and
        // get... results below decide which optional fields and prefixes enter the message.
        ScriptForSA script = new ScriptForSA();
        script.set$packet(params);
        // 跳过2字节: length
        bs.put(new byte[2]);
        // 参数值: header
        byte[] header = null;
        // Every parameter below is converted the same way. An Integer becomes decimal text, a
        // byte[] is used as given, and a String is encoded with the platform default charset. A
        // Character or a Byte becomes one byte. Anything else, including an absent key, counts as
        // missing.
        try {
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer header is zero-padded to at least eight digits, so 12 becomes
                // "00000012". Wider numbers are not cut: 123456789 yields nine bytes and shifts
                // every later field by one.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low eight bits of the char survive the mask, so 'A' (65) gives 65,
                // while a char with value 0x141 also gives 0x41.
                header[0] = (byte) (((Character) tmpheader) & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (byte) tmpheader;
            } else {
                header = null;
            }
            if (header == null) {
                // This message does not reach the caller as written. The catch below replaces
                // every exception raised in the try, this one included, with a 填充错误
                // SydApiException with code -1.
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            // The caught exception is not attached, so the caller learns only which field failed,
            // not whether the cause was a missing value or a full buffer.
            throw new SydApiException("header 填充错误", -1);
        }
        // 固定值: 5341
        bs.put(Util.hexString2Bytes("5341"));
        // 嵌套: data
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // 参数值: keyIndex
        byte[] keyIndex = null;
        try {
            // If params has no "data" entry, data is null and this get throws. That surfaces as
            // the keyIndex 填充错误. A non-Map value fails the cast just above, outside any try, with
            // a ClassCastException.
            Object tmpkeyIndex = data.get("keyIndex");
            if (tmpkeyIndex instanceof Integer) {
                // Padding is to 27 digits, so 5 becomes 26 zeros followed by "5". String and
                // byte[] values are written at whatever length they have.
                keyIndex = String.format("%027d", tmpkeyIndex).getBytes();
            } else if (tmpkeyIndex instanceof byte[]) {
                keyIndex = (byte[]) tmpkeyIndex;
            } else if (tmpkeyIndex instanceof String) {
                keyIndex = ((String) tmpkeyIndex).getBytes();
            } else if (tmpkeyIndex instanceof Character) {
                keyIndex = new byte[1];
                keyIndex[0] = (byte) (((Character) tmpkeyIndex) & 0xFF);
            } else if (tmpkeyIndex instanceof Byte) {
                keyIndex = new byte[1];
                keyIndex[0] = (byte) tmpkeyIndex;
            } else {
                keyIndex = null;
            }
            if (keyIndex == null) {
                throw new SydApiException("keyIndex 是必须字段", -1);
            }
            bs.put(keyIndex);
        } catch (Exception e) {
            throw new SydApiException("keyIndex 填充错误", -1);
        }
        // 参数值: keyScatterLevel
        byte[] keyScatterLevel = null;
        try {
            Object tmpkeyScatterLevel = data.get("keyScatterLevel");
            if (tmpkeyScatterLevel instanceof Integer) {
                // A width of 1 adds no padding, so 7 gives the single byte "7" and 42 gives two
                // bytes.
                keyScatterLevel = String.format("%01d", tmpkeyScatterLevel).getBytes();
            } else if (tmpkeyScatterLevel instanceof byte[]) {
                keyScatterLevel = (byte[]) tmpkeyScatterLevel;
            } else if (tmpkeyScatterLevel instanceof String) {
                keyScatterLevel = ((String) tmpkeyScatterLevel).getBytes();
            } else if (tmpkeyScatterLevel instanceof Character) {
                keyScatterLevel = new byte[1];
                keyScatterLevel[0] = (byte) (((Character) tmpkeyScatterLevel) & 0xFF);
            } else if (tmpkeyScatterLevel instanceof Byte) {
                keyScatterLevel = new byte[1];
                keyScatterLevel[0] = (byte) tmpkeyScatterLevel;
            } else {
                keyScatterLevel = null;
            }
            if (keyScatterLevel == null) {
                throw new SydApiException("keyScatterLevel 是必须字段", -1);
            }
            bs.put(keyScatterLevel);
        } catch (Exception e) {
            throw new SydApiException("keyScatterLevel 填充错误", -1);
        }
        // 条件逻辑
        if (script.hasScatterFactor1()) {
            // 参数值: scatterFactor1
             byte[] scatterFactor1 = null;
            // Written only when hasScatterFactor1 is true. The same check later gates
            // scatterAlgorithmKey1 and scatterAlgorithmVector1, so the three are written or
            // skipped together. They are not adjacent, though: all present factors come first,
            // then all keys, then all vectors.
            try {
                Object tmpscatterFactor1 = data.get("scatterFactor1");
                if (tmpscatterFactor1 instanceof Integer) {
                    // Zero-padded to 16 digits, so 123 becomes "0000000000000123".
                    scatterFactor1 = String.format("%016d", tmpscatterFactor1).getBytes();
                } else if (tmpscatterFactor1 instanceof byte[]) {
                    scatterFactor1 = (byte[]) tmpscatterFactor1;
                } else if (tmpscatterFactor1 instanceof String) {
                    scatterFactor1 = ((String) tmpscatterFactor1).getBytes();
                } else if (tmpscatterFactor1 instanceof Character) {
                    scatterFactor1 = new byte[1];
                    scatterFactor1[0] = (byte) (((Character) tmpscatterFactor1) & 0xFF);
                } else if (tmpscatterFactor1 instanceof Byte) {
                    scatterFactor1 = new byte[1];
                    scatterFactor1[0] = (byte) tmpscatterFactor1;
                } else {
                    scatterFactor1 = null;
                }
                if (scatterFactor1 == null) {
                    throw new SydApiException("scatterFactor1 是必须字段", -1);
                }
                bs.put(scatterFactor1);
            } catch (Exception e) {
                throw new SydApiException("scatterFactor1 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor2()) {
            // 参数值: scatterFactor2
             byte[] scatterFactor2 = null;
            // Gated independently of factor 1. When factor 1 is skipped and factor 2 is present,
            // factor 2 follows keyScatterLevel directly, so offsets in the data part are not
            // fixed.
            try {
                Object tmpscatterFactor2 = data.get("scatterFactor2");
                if (tmpscatterFactor2 instanceof Integer) {
                    scatterFactor2 = String.format("%016d", tmpscatterFactor2).getBytes();
                } else if (tmpscatterFactor2 instanceof byte[]) {
                    scatterFactor2 = (byte[]) tmpscatterFactor2;
                } else if (tmpscatterFactor2 instanceof String) {
                    scatterFactor2 = ((String) tmpscatterFactor2).getBytes();
                } else if (tmpscatterFactor2 instanceof Character) {
                    scatterFactor2 = new byte[1];
                    scatterFactor2[0] = (byte) (((Character) tmpscatterFactor2) & 0xFF);
                } else if (tmpscatterFactor2 instanceof Byte) {
                    scatterFactor2 = new byte[1];
                    scatterFactor2[0] = (byte) tmpscatterFactor2;
                } else {
                    scatterFactor2 = null;
                }
                if (scatterFactor2 == null) {
                    throw new SydApiException("scatterFactor2 是必须字段", -1);
                }
                bs.put(scatterFactor2);
            } catch (Exception e) {
                throw new SydApiException("scatterFactor2 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor3()) {
            // 参数值: scatterFactor3
             byte[] scatterFactor3 = null;
            // Same 16-digit rule, gated by hasScatterFactor3. That check also gates the third key
            // and the third vector further down.
            try {
                Object tmpscatterFactor3 = data.get("scatterFactor3");
                if (tmpscatterFactor3 instanceof Integer) {
                    scatterFactor3 = String.format("%016d", tmpscatterFactor3).getBytes();
                } else if (tmpscatterFactor3 instanceof byte[]) {
                    scatterFactor3 = (byte[]) tmpscatterFactor3;
                } else if (tmpscatterFactor3 instanceof String) {
                    scatterFactor3 = ((String) tmpscatterFactor3).getBytes();
                } else if (tmpscatterFactor3 instanceof Character) {
                    scatterFactor3 = new byte[1];
                    scatterFactor3[0] = (byte) (((Character) tmpscatterFactor3) & 0xFF);
                } else if (tmpscatterFactor3 instanceof Byte) {
                    scatterFactor3 = new byte[1];
                    scatterFactor3[0] = (byte) tmpscatterFactor3;
                } else {
                    scatterFactor3 = null;
                }
                if (scatterFactor3 == null) {
                    throw new SydApiException("scatterFactor3 是必须字段", -1);
                }
                bs.put(scatterFactor3);
            } catch (Exception e) {
                throw new SydApiException("scatterFactor3 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor1()) {
            // 参数值: scatterAlgorithmKey1
             byte[] scatterAlgorithmKey1 = null;
            // Gated by the factor check, not by a check of its own. If the script reports factor
            // 1, this key is required, and a missing value raises its own 填充错误.
            try {
                Object tmpscatterAlgorithmKey1 = data.get("scatterAlgorithmKey1");
                if (tmpscatterAlgorithmKey1 instanceof Integer) {
                    // Two-digit padding, so 3 becomes "03". 100 yields three bytes because the
                    // width is a minimum.
                    scatterAlgorithmKey1 = String.format("%02d", tmpscatterAlgorithmKey1).getBytes();
                } else if (tmpscatterAlgorithmKey1 instanceof byte[]) {
                    scatterAlgorithmKey1 = (byte[]) tmpscatterAlgorithmKey1;
                } else if (tmpscatterAlgorithmKey1 instanceof String) {
                    scatterAlgorithmKey1 = ((String) tmpscatterAlgorithmKey1).getBytes();
                } else if (tmpscatterAlgorithmKey1 instanceof Character) {
                    scatterAlgorithmKey1 = new byte[1];
                    scatterAlgorithmKey1[0] = (byte) (((Character) tmpscatterAlgorithmKey1) & 0xFF);
                } else if (tmpscatterAlgorithmKey1 instanceof Byte) {
                    scatterAlgorithmKey1 = new byte[1];
                    scatterAlgorithmKey1[0] = (byte) tmpscatterAlgorithmKey1;
                } else {
                    scatterAlgorithmKey1 = null;
                }
                if (scatterAlgorithmKey1 == null) {
                    throw new SydApiException("scatterAlgorithmKey1 是必须字段", -1);
                }
                bs.put(scatterAlgorithmKey1);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmKey1 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor2()) {
            // 参数值: scatterAlgorithmKey2
             byte[] scatterAlgorithmKey2 = null;
            try {
                Object tmpscatterAlgorithmKey2 = data.get("scatterAlgorithmKey2");
                if (tmpscatterAlgorithmKey2 instanceof Integer) {
                    // Same two-digit rule, written only alongside scatterFactor2.
                    scatterAlgorithmKey2 = String.format("%02d", tmpscatterAlgorithmKey2).getBytes();
                } else if (tmpscatterAlgorithmKey2 instanceof byte[]) {
                    scatterAlgorithmKey2 = (byte[]) tmpscatterAlgorithmKey2;
                } else if (tmpscatterAlgorithmKey2 instanceof String) {
                    scatterAlgorithmKey2 = ((String) tmpscatterAlgorithmKey2).getBytes();
                } else if (tmpscatterAlgorithmKey2 instanceof Character) {
                    scatterAlgorithmKey2 = new byte[1];
                    scatterAlgorithmKey2[0] = (byte) (((Character) tmpscatterAlgorithmKey2) & 0xFF);
                } else if (tmpscatterAlgorithmKey2 instanceof Byte) {
                    scatterAlgorithmKey2 = new byte[1];
                    scatterAlgorithmKey2[0] = (byte) tmpscatterAlgorithmKey2;
                } else {
                    scatterAlgorithmKey2 = null;
                }
                if (scatterAlgorithmKey2 == null) {
                    throw new SydApiException("scatterAlgorithmKey2 是必须字段", -1);
                }
                bs.put(scatterAlgorithmKey2);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmKey2 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor3()) {
            // 参数值: scatterAlgorithmKey3
             byte[] scatterAlgorithmKey3 = null;
            try {
                Object tmpscatterAlgorithmKey3 = data.get("scatterAlgorithmKey3");
                if (tmpscatterAlgorithmKey3 instanceof Integer) {
                    // Same two-digit rule, written only alongside scatterFactor3.
                    scatterAlgorithmKey3 = String.format("%02d", tmpscatterAlgorithmKey3).getBytes();
                } else if (tmpscatterAlgorithmKey3 instanceof byte[]) {
                    scatterAlgorithmKey3 = (byte[]) tmpscatterAlgorithmKey3;
                } else if (tmpscatterAlgorithmKey3 instanceof String) {
                    scatterAlgorithmKey3 = ((String) tmpscatterAlgorithmKey3).getBytes();
                } else if (tmpscatterAlgorithmKey3 instanceof Character) {
                    scatterAlgorithmKey3 = new byte[1];
                    scatterAlgorithmKey3[0] = (byte) (((Character) tmpscatterAlgorithmKey3) & 0xFF);
                } else if (tmpscatterAlgorithmKey3 instanceof Byte) {
                    scatterAlgorithmKey3 = new byte[1];
                    scatterAlgorithmKey3[0] = (byte) tmpscatterAlgorithmKey3;
                } else {
                    scatterAlgorithmKey3 = null;
                }
                if (scatterAlgorithmKey3 == null) {
                    throw new SydApiException("scatterAlgorithmKey3 是必须字段", -1);
                }
                bs.put(scatterAlgorithmKey3);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmKey3 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor1()) {
            // 参数值: scatterAlgorithmVector1
             byte[] scatterAlgorithmVector1 = null;
            try {
                Object tmpscatterAlgorithmVector1 = data.get("scatterAlgorithmVector1");
                if (tmpscatterAlgorithmVector1 instanceof Integer) {
                    // Plain %d with no padding, so the byte count follows the number: 7 gives one
                    // byte and -7 gives two.
                    scatterAlgorithmVector1 = String.format("%d", tmpscatterAlgorithmVector1).getBytes();
                } else if (tmpscatterAlgorithmVector1 instanceof byte[]) {
                    scatterAlgorithmVector1 = (byte[]) tmpscatterAlgorithmVector1;
                } else if (tmpscatterAlgorithmVector1 instanceof String) {
                    scatterAlgorithmVector1 = ((String) tmpscatterAlgorithmVector1).getBytes();
                } else if (tmpscatterAlgorithmVector1 instanceof Character) {
                    scatterAlgorithmVector1 = new byte[1];
                    scatterAlgorithmVector1[0] = (byte) (((Character) tmpscatterAlgorithmVector1) & 0xFF);
                } else if (tmpscatterAlgorithmVector1 instanceof Byte) {
                    scatterAlgorithmVector1 = new byte[1];
                    scatterAlgorithmVector1[0] = (byte) tmpscatterAlgorithmVector1;
                } else {
                    scatterAlgorithmVector1 = null;
                }
                if (scatterAlgorithmVector1 == null) {
                    throw new SydApiException("scatterAlgorithmVector1 是必须字段", -1);
                }
                bs.put(scatterAlgorithmVector1);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmVector1 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor2()) {
            // 参数值: scatterAlgorithmVector2
             byte[] scatterAlgorithmVector2 = null;
            try {
                Object tmpscatterAlgorithmVector2 = data.get("scatterAlgorithmVector2");
                if (tmpscatterAlgorithmVector2 instanceof Integer) {
                    // No padding here either, and written only when hasScatterFactor2 is true.
                    scatterAlgorithmVector2 = String.format("%d", tmpscatterAlgorithmVector2).getBytes();
                } else if (tmpscatterAlgorithmVector2 instanceof byte[]) {
                    scatterAlgorithmVector2 = (byte[]) tmpscatterAlgorithmVector2;
                } else if (tmpscatterAlgorithmVector2 instanceof String) {
                    scatterAlgorithmVector2 = ((String) tmpscatterAlgorithmVector2).getBytes();
                } else if (tmpscatterAlgorithmVector2 instanceof Character) {
                    scatterAlgorithmVector2 = new byte[1];
                    scatterAlgorithmVector2[0] = (byte) (((Character) tmpscatterAlgorithmVector2) & 0xFF);
                } else if (tmpscatterAlgorithmVector2 instanceof Byte) {
                    scatterAlgorithmVector2 = new byte[1];
                    scatterAlgorithmVector2[0] = (byte) tmpscatterAlgorithmVector2;
                } else {
                    scatterAlgorithmVector2 = null;
                }
                if (scatterAlgorithmVector2 == null) {
                    throw new SydApiException("scatterAlgorithmVector2 是必须字段", -1);
                }
                bs.put(scatterAlgorithmVector2);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmVector2 填充错误", -1);
            }
        }
        // 条件逻辑
        if (script.hasScatterFactor3()) {
            // 参数值: scatterAlgorithmVector3
             byte[] scatterAlgorithmVector3 = null;
            try {
                Object tmpscatterAlgorithmVector3 = data.get("scatterAlgorithmVector3");
                if (tmpscatterAlgorithmVector3 instanceof Integer) {
                    // No padding, and written only when hasScatterFactor3 is true. This is the
                    // last of the conditional fields.
                    scatterAlgorithmVector3 = String.format("%d", tmpscatterAlgorithmVector3).getBytes();
                } else if (tmpscatterAlgorithmVector3 instanceof byte[]) {
                    scatterAlgorithmVector3 = (byte[]) tmpscatterAlgorithmVector3;
                } else if (tmpscatterAlgorithmVector3 instanceof String) {
                    scatterAlgorithmVector3 = ((String) tmpscatterAlgorithmVector3).getBytes();
                } else if (tmpscatterAlgorithmVector3 instanceof Character) {
                    scatterAlgorithmVector3 = new byte[1];
                    scatterAlgorithmVector3[0] = (byte) (((Character) tmpscatterAlgorithmVector3) & 0xFF);
                } else if (tmpscatterAlgorithmVector3 instanceof Byte) {
                    scatterAlgorithmVector3 = new byte[1];
                    scatterAlgorithmVector3[0] = (byte) tmpscatterAlgorithmVector3;
                } else {
                    scatterAlgorithmVector3 = null;
                }
                if (scatterAlgorithmVector3 == null) {
                    throw new SydApiException("scatterAlgorithmVector3 是必须字段", -1);
                }
                bs.put(scatterAlgorithmVector3);
            } catch (Exception e) {
                throw new SydApiException("scatterAlgorithmVector3 填充错误", -1);
            }
        }
        // 注入: MasterKeyLabel Length
        // 填充: MasterKeyLabel Length 的占位数据
        Object masterKeyLabelLength = script.getMasterKeyLabel();
        // The prefix comes from the script, not from the masterKeyLabel value below. An Integer is
        // padded to four digits, so 16 becomes "0016". If the script returns null or any other
        // type, nothing is written and the label follows directly. No try surrounds this chain, so
        // a full buffer throws BufferOverflowException here.
        if (masterKeyLabelLength instanceof Integer) {
            bs.put(String.format("%04d", masterKeyLabelLength).getBytes());
        } else if (masterKeyLabelLength instanceof byte[]) {
            bs.put((byte[]) masterKeyLabelLength);
        } else if (masterKeyLabelLength instanceof String) {
            bs.put(((String) masterKeyLabelLength).getBytes());
        } else if (masterKeyLabelLength instanceof Character) {
            // A Character or Byte prefix adds one raw byte instead of four digits, so the prefix
            // width depends on what the script returns.
            bs.put((byte) (((Character) masterKeyLabelLength) & 0xFF));
        } else if (masterKeyLabelLength instanceof Byte) {
            bs.put((byte) masterKeyLabelLength);
        }
        // 参数值: masterKeyLabel
        byte[] masterKeyLabel = null;
        try {
            Object tmpmasterKeyLabel = data.get("masterKeyLabel");
            if (tmpmasterKeyLabel instanceof Integer) {
                // No padding. The label's byte count is not compared with the prefix written just
                // above, so keeping the two in step rests on the script.
                masterKeyLabel = String.format("%d", tmpmasterKeyLabel).getBytes();
            } else if (tmpmasterKeyLabel instanceof byte[]) {
                masterKeyLabel = (byte[]) tmpmasterKeyLabel;
            } else if (tmpmasterKeyLabel instanceof String) {
                masterKeyLabel = ((String) tmpmasterKeyLabel).getBytes();
            } else if (tmpmasterKeyLabel instanceof Character) {
                masterKeyLabel = new byte[1];
                masterKeyLabel[0] = (byte) (((Character) tmpmasterKeyLabel) & 0xFF);
            } else if (tmpmasterKeyLabel instanceof Byte) {
                masterKeyLabel = new byte[1];
                masterKeyLabel[0] = (byte) tmpmasterKeyLabel;
            } else {
                masterKeyLabel = null;
            }
            if (masterKeyLabel == null) {
                throw new SydApiException("masterKeyLabel 是必须字段", -1);
            }
            bs.put(masterKeyLabel);
        } catch (Exception e) {
            throw new SydApiException("masterKeyLabel 填充错误", -1);
        }
        // 注入: WorkKeyLabel Length
        // 填充: WorkKeyLabel Length 的占位数据
        Object workKeyLabelLength = script.getWorkKeyLabel();
        // Same prefix rule for the work key label: an Integer becomes four digits, and null writes
        // nothing.
        if (workKeyLabelLength instanceof Integer) {
            bs.put(String.format("%04d", workKeyLabelLength).getBytes());
        } else if (workKeyLabelLength instanceof byte[]) {
            bs.put((byte[]) workKeyLabelLength);
        } else if (workKeyLabelLength instanceof String) {
            bs.put(((String) workKeyLabelLength).getBytes());
        } else if (workKeyLabelLength instanceof Character) {
            bs.put((byte) (((Character) workKeyLabelLength) & 0xFF));
        } else if (workKeyLabelLength instanceof Byte) {
            bs.put((byte) workKeyLabelLength);
        }
        // 参数值: workKeyLabel
        byte[] workKeyLabel = null;
        try {
            Object tmpworkKeyLabel = data.get("workKeyLabel");
            if (tmpworkKeyLabel instanceof Integer) {
                // Unpadded, like the other labels.
                workKeyLabel = String.format("%d", tmpworkKeyLabel).getBytes();
            } else if (tmpworkKeyLabel instanceof byte[]) {
                workKeyLabel = (byte[]) tmpworkKeyLabel;
            } else if (tmpworkKeyLabel instanceof String) {
                workKeyLabel = ((String) tmpworkKeyLabel).getBytes();
            } else if (tmpworkKeyLabel instanceof Character) {
                workKeyLabel = new byte[1];
                workKeyLabel[0] = (byte) (((Character) tmpworkKeyLabel) & 0xFF);
            } else if (tmpworkKeyLabel instanceof Byte) {
                workKeyLabel = new byte[1];
                workKeyLabel[0] = (byte) tmpworkKeyLabel;
            } else {
                workKeyLabel = null;
            }
            if (workKeyLabel == null) {
                throw new SydApiException("workKeyLabel 是必须字段", -1);
            }
            bs.put(workKeyLabel);
        } catch (Exception e) {
            throw new SydApiException("workKeyLabel 填充错误", -1);
        }
        // 注入: ClientRandomNum Length
        // 填充: ClientRandomNum Length 的占位数据
        Object clientRandomNumLength = script.getClientRandomNum();
        // Prefix for the client random number, taken from the script with the same type rules.
        if (clientRandomNumLength instanceof Integer) {
            bs.put(String.format("%04d", clientRandomNumLength).getBytes());
        } else if (clientRandomNumLength instanceof byte[]) {
            bs.put((byte[]) clientRandomNumLength);
        } else if (clientRandomNumLength instanceof String) {
            bs.put(((String) clientRandomNumLength).getBytes());
        } else if (clientRandomNumLength instanceof Character) {
            bs.put((byte) (((Character) clientRandomNumLength) & 0xFF));
        } else if (clientRandomNumLength instanceof Byte) {
            bs.put((byte) clientRandomNumLength);
        }
        // 参数值: clientRandomNum
        byte[] clientRandomNum = null;
        try {
            Object tmpclientRandomNum = data.get("clientRandomNum");
            if (tmpclientRandomNum instanceof Integer) {
                // Unpadded. A byte[] random number is copied into the buffer as is, with no
                // encoding step.
                clientRandomNum = String.format("%d", tmpclientRandomNum).getBytes();
            } else if (tmpclientRandomNum instanceof byte[]) {
                clientRandomNum = (byte[]) tmpclientRandomNum;
            } else if (tmpclientRandomNum instanceof String) {
                clientRandomNum = ((String) tmpclientRandomNum).getBytes();
            } else if (tmpclientRandomNum instanceof Character) {
                clientRandomNum = new byte[1];
                clientRandomNum[0] = (byte) (((Character) tmpclientRandomNum) & 0xFF);
            } else if (tmpclientRandomNum instanceof Byte) {
                clientRandomNum = new byte[1];
                clientRandomNum[0] = (byte) tmpclientRandomNum;
            } else {
                clientRandomNum = null;
            }
            if (clientRandomNum == null) {
                throw new SydApiException("clientRandomNum 是必须字段", -1);
            }
            bs.put(clientRandomNum);
        } catch (Exception e) {
            throw new SydApiException("clientRandomNum 填充错误", -1);
        }
        // 注入: ServerRandomNum Length
        // 填充: ServerRandomNum Length 的占位数据
        Object serverRandomNumLength = script.getServerRandomNum();
        // Prefix for the server random number, with the same type rules as the three prefixes
        // above.
        if (serverRandomNumLength instanceof Integer) {
            bs.put(String.format("%04d", serverRandomNumLength).getBytes());
        } else if (serverRandomNumLength instanceof byte[]) {
            bs.put((byte[]) serverRandomNumLength);
        } else if (serverRandomNumLength instanceof String) {
            bs.put(((String) serverRandomNumLength).getBytes());
        } else if (serverRandomNumLength instanceof Character) {
            bs.put((byte) (((Character) serverRandomNumLength) & 0xFF));
        } else if (serverRandomNumLength instanceof Byte) {
            bs.put((byte) serverRandomNumLength);
        }
        // 参数值: serverRandomNum
        byte[] serverRandomNum = null;
        try {
            Object tmpserverRandomNum = data.get("serverRandomNum");
            if (tmpserverRandomNum instanceof Integer) {
                // Unpadded. This is the last field, so its end sets the position used for the
                // length below.
                serverRandomNum = String.format("%d", tmpserverRandomNum).getBytes();
            } else if (tmpserverRandomNum instanceof byte[]) {
                serverRandomNum = (byte[]) tmpserverRandomNum;
            } else if (tmpserverRandomNum instanceof String) {
                serverRandomNum = ((String) tmpserverRandomNum).getBytes();
            } else if (tmpserverRandomNum instanceof Character) {
                serverRandomNum = new byte[1];
                serverRandomNum[0] = (byte) (((Character) tmpserverRandomNum) & 0xFF);
            } else if (tmpserverRandomNum instanceof Byte) {
                serverRandomNum = new byte[1];
                serverRandomNum[0] = (byte) tmpserverRandomNum;
            } else {
                serverRandomNum = null;
            }
            if (serverRandomNum == null) {
                throw new SydApiException("serverRandomNum 是必须字段", -1);
            }
            bs.put(serverRandomNum);
        } catch (Exception e) {
            throw new SydApiException("serverRandomNum 填充错误", -1);
        }
        // 注入: length
        int len = bs.position() - 2;
        // The length is written high byte first. For 300, 300/256 = 1 and 300%256 = 44 give 0x01
        // 0x2C. The indexed put leaves the position unchanged. With a 10240-byte buffer, len is at
        // most 10238, which fits in two bytes.
        bs.put(0, (byte)(0xff & (len / 256)));
        bs.put(1, (byte)(0xff & (len % 256)));
        // The buffer is returned unflipped, with its position at the end of the message and its
        // limit at capacity. Code reading the bytes has to flip it first, which is what parse does
        // with its own input.
        return bs;
    }

    /**
     * 解包
     *
     * @param bb     完整的报文
     * @param params 参数Map
     * @return 解析出的报文
     */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip sets the limit to the current position and the position to 0. parse therefore
        // expects a buffer still positioned after the last received byte. An already-flipped
        // buffer at position 0 would get limit 0, and the first get would throw
        // BufferUnderflowException.
        bb.flip();
        ScriptForSA script = new ScriptForSA();
        SectionWrap root = new SectionWrap();
        // The script receives the tree root before any field is added, and the parameter map right
        // after.
        script.set$final(root);
        script.set$packet(params);
        // 定位字段: length
        // 截取字段: length
        final SectionValue lengthSV = new SectionValue();
        // Fields are read in wire order with fixed sizes: length 2, header 8, command 2, error 2,
        // plus a 176-byte session key on success. A reply therefore needs at least 14 bytes, or
        // 190 on success. The length value is stored but never used to bound later reads.
        final int lengthLen = 2;
        lengthSV.setEn("length");
        final byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        // get with an array either fills all of it or throws BufferUnderflowException. A short
        // buffer therefore fails on the first field it cannot fill.
        bb.get(lengthB);
        root.add(lengthSV);
        // 定位字段: header
        // 截取字段: header
        final SectionValue headerSV = new SectionValue();
        // The header is always taken as exactly 8 bytes. That matches what rend writes only for an
        // Integer of at most eight digits or an 8-byte string or array.
        final int headerLen = 8;
        headerSV.setEn("header");
        final byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        // 定位字段: command
        // 截取字段: command
        final SectionValue commandSV = new SectionValue();
        // These two bytes are read from the position where rend writes its two fixed bytes after
        // the header.
        final int commandLen = 2;
        commandSV.setEn("command");
        final byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        // 定位字段: data
        final SectionWrap dataSW = new SectionWrap();
        // The data wrap joins the root before its children exist, which places it after command in
        // the root's order. error and sessionKey are then added to this wrap, not to the root.
        dataSW.setEn("data");
        root.add(dataSW);
        // 定位字段: error
        // 截取字段: error
        final SectionValue errorSV = new SectionValue();
        final int errorLen = 2;
        errorSV.setEn("error");
        // Only the error field gets a format. The other fields keep the SectionValue default.
        errorSV.setFormat("X");
        final byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // 条件逻辑
        if (('0' == errorB[0] && '0' == errorB[1]) || (0x00 == errorB[0] && 0x00 == errorB[1])) {
            // 定位字段: sessionKey
            // 截取字段: sessionKey
            final SectionValue sessionKeySV = new SectionValue();
            // The 176 bytes are read only when error is two ASCII '0' characters (0x30 0x30) or
            // two zero bytes. An error of "01" skips the key, and any bytes after error stay
            // unread in the buffer.
            final int sessionKeyLen = 176;
            sessionKeySV.setEn("sessionKey");
            final byte[] sessionKeyB = new byte[sessionKeyLen];
            sessionKeySV.setValue(sessionKeyB);
            bb.get(sessionKeyB);
            dataSW.add(sessionKeySV);
        }
        // The tree goes into the Protocol as its fourth argument, with nulls and an empty string
        // for the rest. bb is left positioned after the last field read, not at its limit.
        return new Packet(new Protocol(null,null,null,root,""));
    }
}
