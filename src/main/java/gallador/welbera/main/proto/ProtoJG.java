/*
 * Builds and reads a length-prefixed message for the 'JG' command. rend writes a two-byte
 * placeholder, then the header, the constant 'JG' and each field of the "data" map in a fixed
 * order, turning every value into bytes by its Java type, and finally back-patches the length.
 * Optional fields add nothing when absent, and flags from a ScriptForJG bound to the packet map
 * decide whether the algorithm bytes and the tail separator are written. parse reads the
 * fixed-width length, header and command, then the response code into a nested "data" section. It
 * reads pinBlock and any trailing bytes only when that code is ASCII '00' or two zero bytes.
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

import gallador.welbera.main.script.ScriptForJG;

public class ProtoJG extends ProtoOpt{
    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The buffer has a fixed size of 10 KiB. Output longer than that raises
        // BufferOverflowException, which the field handlers below turn into a SydApiException.
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        // 准备脚本
        ScriptForJG script = new ScriptForJG();
        // The packet must be bound before sca, dca and tailSep are queried. The two zero bytes
        // written next reserve room for the length prefix filled in at the end.
        script.set$packet(packet);
        // 长度不好预测
        bs.put(new byte[2]);
        // 处理 header
        try {
            byte[] b = null;
            Object value = packet.get("header");
            // The same type switch repeats for each field below. Any other type, or a missing key,
            // leaves b null.
            if (value instanceof Integer) {
                // Zero-pads to at least eight digits, so 42 becomes "00000042". A value with more
                // than eight digits is written at its full width. getBytes uses the platform
                // default charset.
                b = String.format("%08d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                // Keeps only the low 8 bits of the char, so 'A' gives 0x41 and any higher bits are
                // dropped.
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个必填字段
            if (b == null) {
                // The catch below also catches this throw, so callers receive the "header 填充错误"
                // message rather than this one.
                throw new SydApiException("header 是必须字段", -1);
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            // Any failure in the block ends up here, including a buffer overflow, and the original
            // exception is not attached.
            throw new SydApiException("header 填充错误", -1);
        };
        // - glue_op: filed command
        // [constant]
        bs.put(Util.hexString2Bytes("4A47")); // 'JG'
        // [data]
        Map<String, Object> data = (Map<String, Object>) packet.get("data");
        // - field: 密钥编号
        try {
            byte[] b = null;
            // If the packet has no "data" map, this call throws NullPointerException, which is
            // reported as a zpk fill error.
            Object value = data.get("zpk");
            if (value instanceof Integer) {
                // "%d" adds no padding, so the width follows the value: 7 becomes "7" and 1234
                // becomes "1234".
                b = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个必填字段
            if (b == null) {
                throw new SydApiException("zpk 是必须字段", -1);
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("zpk 填充错误", -1);
        };
        // - field: 算法密钥索引
        try {
            byte[] b = null;
            Object value = data.get("algorithmKey");
            if (value instanceof Integer) {
                // "%01d" only guarantees one digit, so for non-negative values it gives the same
                // result as "%d".
                b = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个可填字段
            if (b != null) {
                // When the field is absent nothing is written and nothing marks the gap, so the
                // following fields move up directly behind the previous one.
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("algorithmKey 填充错误", -1);
        };
        // - field: 加密算法
        if (script.sca().booleanValue()) {
            // Unboxing throws NullPointerException if "sca$option" is missing, and this is outside
            // any try, so it reaches the caller unchanged. Option 0 writes '1', option 1 writes
            // '2', and any other value writes nothing.
            switch ((Integer) data.get("sca$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("31")); // '1'
                break;
            case 1:
                bs.put(Util.hexString2Bytes("32")); // '2'
                break;
            }
        };
        // - field: 加密算法
        if (script.dca().booleanValue()) {
            // Follows the same rules as the sca block, but is driven by script.dca() and the
            // "dca$option" key.
            switch ((Integer) data.get("dca$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("31")); // '1'
                break;
            case 1:
                bs.put(Util.hexString2Bytes("32")); // '2'
                break;
            }
        };
        // - field: 业务密钥
        try {
            byte[] b = null;
            Object value = data.get("businessKey");
            if (value instanceof Integer) {
                b = String.format("%01d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个可填字段
            if (b != null) {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        };
        // - field: pinBlock
        try {
            byte[] b = null;
            // The map key is "PinBlock" with a capital P, which differs from the "pinBlock" name
            // that parse gives this field.
            Object value = data.get("PinBlock");
            if (value instanceof Integer) {
                b = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个必填字段
            if (b == null) {
                throw new SydApiException("PinBlock 是必须字段", -1);
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("PinBlock 填充错误", -1);
        };
        // - field: pinBlock格式
        try {
            byte[] b = null;
            Object value = data.get("pinBlockFormat");
            if (value instanceof Integer) {
                // Pads to two digits, so 1 becomes "01".
                b = String.format("%02d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个必填字段
            if (b == null) {
                throw new SydApiException("pinBlockFormat 是必须字段", -1);
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("pinBlockFormat 填充错误", -1);
        };
        // - field: 卡号
        try {
            byte[] b = null;
            Object value = data.get("account");
            if (value instanceof Integer) {
                // Pads to twelve digits, so 12345 becomes "000000012345". A non-negative int has
                // at most ten digits, so it always produces twelve characters.
                b = String.format("%012d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个必填字段
            if (b == null) {
                throw new SydApiException("account 是必须字段", -1);
            } else {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("account 填充错误", -1);
        };
        // - glue_op: filed tail
        if (script.tailSep().booleanValue()) {
            // The two ASCII bytes '1''9' are written just before the tail, and only when the
            // script flag is set.
            bs.put(Util.hexString2Bytes("3139")); // '19'
        };
        // - field: 编号
        try {
            byte[] b = null;
            Object value = data.get("tail");
            if (value instanceof Integer) {
                b = String.format("%d", value).getBytes();
            } else if (value instanceof byte[]) {
                b = (byte[]) value;
            } else if (value instanceof String) {
                b = ((String) value).getBytes();
            } else if (value instanceof Character) {
                b = new byte[1];
                b[0] = (byte)(((Character) value) & 0xff);
            } else if (value instanceof Byte) {
                b = new byte[1];
                b[0] = (Byte) value;
            } else {
                b = null;
            }
            // 这是个可填字段
            if (b != null) {
                bs.put(b);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        };
        // 算出包长
        int len = bs.position() - 2;
        // The length counts only the bytes after the two-byte prefix and is stored high byte
        // first. A 300-byte body gives 0x01, 0x2C. These absolute puts leave the position
        // unchanged.
        bs.put(0, (byte)(0xff & (len / 256)));
        bs.put(1, (byte)(0xff & (len % 256)));
        // The buffer is returned unflipped, with its position just after the last byte written.
        return bs;
    }
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        // Flipping treats the current position as the end of the received data, so bb must arrive
        // with its position just after the last byte received.
        bb.flip(); // 准备读
        // 准备脚本
        ScriptForJG script = new ScriptForJG();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(packet);

        SectionValue f;
        // 顶层容器
        SectionWrap sw;
        
        // 顶层容器
        sw = root;
        
        // - field: 包长
        f = new SectionValue();
        // Every fixed-width read throws BufferUnderflowException when too few bytes remain, and
        // parse does not catch it.
        int flen = 2;
        f.setEn("length");
        byte[] fbs = new byte[flen];
        f.setValue(fbs);
        bb.get(fbs);
        sw.add(f);
        // - field: header
        f = new SectionValue();
        // Reads exactly eight bytes, matching the eight-digit width that rend uses for an Integer
        // header.
        flen = 8;
        f.setEn("header");
        fbs = new byte[flen];
        f.setValue(fbs);
        bb.get(fbs);
        sw.add(f);
        // - field: 命令码
        f = new SectionValue();
        // Reads two bytes, the same width as the 'JG' constant that rend writes.
        flen = 2;
        f.setEn("command");
        fbs = new byte[flen];
        f.setValue(fbs);
        bb.get(fbs);
        sw.add(f);
        // - group_op: filed rcd
        SectionWrap data;
        // 空白容器
        data = new SectionWrap();
        // From here the response fields go into this nested "data" section rather than the root.
        data.setEn("data");
        sw.add(data);
        
        // 新容器
        sw = data;
        // - field: 应答码
        f = new SectionValue();
        // The two bytes read here are kept in fbs, and the success test below compares them.
        flen = 2;
        f.setEn("error");
        f.setFormat("X");
        fbs = new byte[flen];
        f.setValue(fbs);
        bb.get(fbs);
        sw.add(f);
        
        // 满足同时条件才可执行
        if (('0' == fbs[0]
            && '0' == fbs[1]
        ) || (0 == fbs[0]
            && 0 == fbs[1]
        )) {
            // group_if: 如果错误码是'00'|'0x00'
            // 顶层容器
            sw = data;
            // - field: pinBlock
            f = new SectionValue();
            // The script supplies the pinBlock width. A negative value makes the array allocation
            // throw NegativeArraySizeException.
            flen = script.dcaLen().intValue();
            f.setEn("pinBlock");
            fbs = new byte[flen];
            f.setValue(fbs);
            bb.get(fbs);
            sw.add(f);
            // - group_op: filed tail
            // - field: tailSep
            
            // 需要判断长度
            if (bb.remaining() >= (flen = 1)) {
                // Reads a single separator byte, and only if at least one byte is left.
                f = new SectionValue();
                f.setEn("tailSep");
                fbs = new byte[flen];
                f.setValue(fbs);
                bb.get(fbs);
                sw.add(f);
            };
                
            // - field: 编号
            
            // 需要判断长度
            if (bb.remaining() >= (flen = bb.remaining())) {
                // The condition is always true because flen has just been set to remaining(). The
                // tail therefore takes every leftover byte and may be an empty array.
                f = new SectionValue();
                f.setEn("tail");
                fbs = new byte[flen];
                f.setValue(fbs);
                bb.get(fbs);
                sw.add(f);
            };
        }
        // Only the section tree is passed to the Protocol. When the response code is not success,
        // "data" holds just the error field.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
