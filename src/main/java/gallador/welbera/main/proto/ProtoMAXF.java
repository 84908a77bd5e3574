/*
 * Builds and reads frames for one request/response exchange on top of a framework protocol base
 * class. rend turns a packet map into a length-prefixed byte buffer, and parse splits a received
 * buffer into a tree of named sections. rend first writes a two-byte placeholder, then the header
 * and a fixed command, then fields from the nested data map in a fixed order. At the end it
 * backfills the placeholder with the count of bytes after it. A script object is given the packet
 * map and decides whether the IV and the tail separator are written. parse reads the leading
 * fields at fixed widths, and reads the MAC and tail only when the error code means success.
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

import gallador.welbera.main.script.ScriptForMAXF;

/**
 * 协议解析对象
 */
public class ProtoMAXF extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The capacity caps a frame at 10240 bytes. A put beyond it throws
        // BufferOverflowException. Inside a field's try, the catch turns that into the field's
        // fill error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForMAXF script = new ScriptForMAXF(); // 脚本引擎
        script.set$packet(packet);
        // Reserves the two length bytes at offsets 0 and 1 so the body starts at offset 2. They
        // are overwritten with absolute puts once the final position is known.
        byte[] _lenB = new byte[2];
        bs.put(_lenB);
// 2 length 协议总长度
        try {
            byte[] header = null;
            Object tmpheader = packet.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer is zero-padded to at least eight digits, so 42 becomes "00000042". A
                // wider value such as 123456789 keeps all nine digits, so this field is not held
                // to eight bytes.
                header = String.format("%08d", tmpheader).getBytes();//数据转化为8位不足自动加0
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                // Strings are encoded with the platform default charset, so non-ASCII text can
                // give more bytes than characters.
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low eight bits of the char are kept, so a character above 0xFF loses
                // its high byte.
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader).byteValue();
            } else {
                header = null;
            }
            // A missing key or an unsupported type leaves header null. This exception is thrown
            // inside the try, so the catch below replaces it and callers see the fill error rather
            // than the required-field message.
            if (header == null) throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
// 8 header 加密通讯包流水号
        bs.put(Util.hexString2Bytes("4D41"));
// 2 command 加密通讯机待用，缺省值”MA”
        Map<String, Object> data = (Map<String, Object>) packet.get("data");
        // If the packet has no data map, data is null and the data.get below throws
        // NullPointerException inside this try, which surfaces as the businessKey fill error. The
        // %01d pattern adds no padding in practice: 7 gives "7" and 12 gives "12".
        try {
            byte[] businessKey = null;
            Object tmpbusinessKey = data.get("businessKey");
            if (tmpbusinessKey instanceof Integer) {
                businessKey = String.format("%01d", tmpbusinessKey).getBytes();//数据转化为1位不足自动加0
            } else if (tmpbusinessKey instanceof byte[]) {
                businessKey = (byte[]) tmpbusinessKey;
            } else if (tmpbusinessKey instanceof String) {
                businessKey = ((String) tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof Character) {
                businessKey = new byte[1];
                businessKey[0] = (byte) (((Character) tmpbusinessKey).charValue() & 0xff);
            } else if (tmpbusinessKey instanceof Byte) {
                businessKey = new byte[1];
                businessKey[0] = ((Byte) tmpbusinessKey).byteValue();
            } else {
                businessKey = null;
            }
            // businessKey is optional. When it is absent nothing is written and the later fields
            // move forward, so the frame holds no marker of the omission.
            if (businessKey != null) bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
// 1 const 业务主密钥的密钥编号
        try {
            byte[] IVKey = null;
            Object tmpIVKey = data.get("IVKey");
            if (tmpIVKey instanceof Integer) {
                IVKey = String.format("%01d", tmpIVKey).getBytes();//数据转化为1位不足自动加0
            } else if (tmpIVKey instanceof byte[]) {
                IVKey = (byte[]) tmpIVKey;
            } else if (tmpIVKey instanceof String) {
                IVKey = ((String) tmpIVKey).getBytes();
            } else if (tmpIVKey instanceof Character) {
                IVKey = new byte[1];
                IVKey[0] = (byte) (((Character) tmpIVKey).charValue() & 0xff);
            } else if (tmpIVKey instanceof Byte) {
                IVKey = new byte[1];
                IVKey[0] = ((Byte) tmpIVKey).byteValue();
            } else {
                IVKey = null;
            }
            // IVKey follows the same optional rule: absent or of an unsupported type means no
            // bytes at all.
            if (IVKey != null) bs.put(IVKey);
        } catch (Exception e) {
            throw new SydApiException("IVKey 填充错误", -1);
        }
// 1 const
        if (script.IV()) {
            // Reached only when the script says an IV is wanted, and then IV is required. An
            // Integer is padded to at least sixteen digits, so 5 becomes fifteen zeros followed by
            // 5.
            try {
                byte[] IV = null;
                Object tmpIV = data.get("IV");
                if (tmpIV instanceof Integer) {
                    IV = String.format("%016d", tmpIV).getBytes();//数据转化为16位不足自动加0
                } else if (tmpIV instanceof byte[]) {
                    IV = (byte[]) tmpIV;
                } else if (tmpIV instanceof String) {
                    IV = ((String) tmpIV).getBytes();
                } else if (tmpIV instanceof Character) {
                    IV = new byte[1];
                    IV[0] = (byte) (((Character) tmpIV).charValue() & 0xff);
                } else if (tmpIV instanceof Byte) {
                    IV = new byte[1];
                    IV[0] = ((Byte) tmpIV).byteValue();
                } else {
                    IV = null;
                }
                if (IV == null) throw new SydApiException("IV 是必须字段", -1);
                bs.put(IV);
            } catch (Exception e) {
                throw new SydApiException("IV 填充错误", -1);
            }
        }
// 16 IV
        try {
            byte[] TAK = null;
            Object tmpTAK = data.get("TAK");
            if (tmpTAK instanceof Integer) {
                // TAK and MACData have no fixed width. An Integer is written as unpadded decimal
                // and a byte array of any length is accepted, so their lengths depend entirely on
                // the caller's values.
                TAK = String.format("%d", tmpTAK).getBytes();
            } else if (tmpTAK instanceof byte[]) {
                TAK = (byte[]) tmpTAK;
            } else if (tmpTAK instanceof String) {
                TAK = ((String) tmpTAK).getBytes();
            } else if (tmpTAK instanceof Character) {
                TAK = new byte[1];
                TAK[0] = (byte) (((Character) tmpTAK).charValue() & 0xff);
            } else if (tmpTAK instanceof Byte) {
                TAK = new byte[1];
                TAK[0] = ((Byte) tmpTAK).byteValue();
            } else {
                TAK = null;
            }
            if (TAK == null) throw new SydApiException("TAK 是必须字段", -1);
            bs.put(TAK);
        } catch (Exception e) {
            throw new SydApiException("TAK 填充错误", -1);
        }
        try {
            byte[] MACData = null;
            Object tmpMACData = data.get("MACData");
            if (tmpMACData instanceof Integer) {
                MACData = String.format("%d", tmpMACData).getBytes();
            } else if (tmpMACData instanceof byte[]) {
                MACData = (byte[]) tmpMACData;
            } else if (tmpMACData instanceof String) {
                MACData = ((String) tmpMACData).getBytes();
            } else if (tmpMACData instanceof Character) {
                MACData = new byte[1];
                MACData[0] = (byte) (((Character) tmpMACData).charValue() & 0xff);
            } else if (tmpMACData instanceof Byte) {
                MACData = new byte[1];
                MACData[0] = ((Byte) tmpMACData).byteValue();
            } else {
                MACData = null;
            }
            if (MACData == null) throw new SydApiException("MACData 是必须字段", -1);
            bs.put(MACData);
        } catch (Exception e) {
            throw new SydApiException("MACData 填充错误", -1);
        }
// var 需要加密或者做MAC计算的数据，或者解密后的数据
        if (script.tailSep()) {
            // The separator bytes sit between MACData and tail and are written whenever the script
            // asks for them, even when tail itself turns out to be absent.
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) tmptail;
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) tmptail).charValue() & 0xff);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = ((Byte) tmptail).byteValue();
            } else {
                tail = null;
            }
            // tail is optional, and anything it holds goes in as the last bytes of the frame.
            if (tail != null) bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // The length leaves out its own two bytes. A final position of 40 gives len 38, stored
        // big-endian as 0x00 then 0x26. A full buffer gives 10238, stored as 39 and 254, so the
        // prefix can never overflow.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // The buffer comes back in write mode with its position at the end of the frame, so a
        // caller that sends it must flip it first.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> param) {
        // flip expects the buffer in write mode with its position just after the received bytes.
        // If the buffer was already flipped with position 0, the limit becomes 0 and the first get
        // throws BufferUnderflowException.
        bb.flip();
        ScriptForMAXF script = new ScriptForMAXF(); // 脚本引擎
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(param);
        SectionValue lengthSV = new SectionValue();
        // The leading fields are read at fixed widths in the order rend writes them. The length
        // value is stored but never checked against the bytes present, and a short buffer makes
        // bb.get throw BufferUnderflowException.
        int lengthLen = 2;
        lengthSV.setEn("length");// 2 length 协议总长度
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        // Everything after the command, starting with the two-byte error code, goes under a nested
        // section named data rather than at the root.
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // && binds tighter than ||, so success means both bytes are ASCII '0' or both are zero
        // bytes. 0x30 0x30 and 0x00 0x00 pass, while 0x30 0x00 counts as an error.
        if ('0' == errorB[0] && '0' == errorB[1] || errorB[0] == 0 && errorB[1] == 0) {
            SectionValue MACSV = new SectionValue();
            // On success the MAC is read at a fixed eight bytes, and fewer remaining bytes cause
            // an underflow.
            int MACLen = 8;
            MACSV.setEn("MAC");
            byte[] MACB = new byte[MACLen];
            MACSV.setValue(MACB);
            bb.get(MACB);
            dataSW.add(MACSV);
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1;
            // One byte is taken as the separator whenever any byte remains, whatever its value, so
            // the tail never includes the first byte after the MAC.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }
            SectionValue tailSV = new SectionValue();
            // The tail takes every byte left, so this check always passes and tail may be an empty
            // array.
            int tailLen = bb.remaining();
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
            Packet packet = new Packet(new Protocol(null, null, null, root, ""));
            return packet;
        } else {
            // On failure the data section holds only the error code, and any bytes after it stay
            // unread in bb.
            Packet packet = new Packet(new Protocol(null, null, null, root, ""));
            return packet;
        }
    }
}
