/*
 * Builds and reads frames with the same layout as ProtoMAXF. rend writes a two-byte length
 * placeholder, the header and a fixed command, then fields from the nested data map, and backfills
 * the length at the end. Between the optional business key and the required key, MAC and MAC data,
 * four option indexes from the data map each choose one fixed byte through a switch. parse reads
 * only the length, header, command and two-byte error code into a section tree, and returns that
 * tree whether or not the code means success.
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

import gallador.welbera.main.script.ScriptForMC;

/**
 * 协议解析对象
 */
public class ProtoMC extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The capacity caps a frame at 10240 bytes. Overflowing it inside a field's try becomes
        // that field's fill error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForMC script = new ScriptForMC(); // 脚本引擎
        script.set$packet(packet);
        // Reserves offsets 0 and 1 for the length, which is filled in once the frame is complete.
        byte[] _lenB = new byte[2];
        bs.put(_lenB);
// 2 length 协议总长度
        try {
            byte[] header = null;
            Object tmpheader = packet.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer is zero-padded to at least eight digits, so 42 becomes "00000042".
                // Longer numbers are not cut.
                header = String.format("%08d", tmpheader).getBytes();//数据转化为8位不足自动加0
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader).byteValue();
            } else {
                header = null;
            }
            // This required-field exception is caught just below, so a missing header reaches
            // callers as the fill error.
            if (header == null) throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
// 8 header 加密通讯包流水号
        bs.put(Util.hexString2Bytes("4D43"));
// 2 command 加密通讯机待用，缺省值”MC”
        Map<String, Object> data = (Map<String, Object>) packet.get("data");
        // A missing data map makes data null, and the NullPointerException from data.get here
        // surfaces as the businessKey fill error.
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
            // businessKey is optional. When it is absent no bytes are written and the option bytes
            // follow the command directly.
            if (businessKey != null) bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // Each option value is unboxed through a cast, so a missing entry throws
        // NullPointerException and a non-Integer throws ClassCastException. These switches sit
        // outside any try, so those exceptions reach the caller unwrapped. An index with no case
        // writes nothing and the frame is one byte shorter, with no error.
        switch ((int) data.get("alg$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("30"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 2: {
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            case 3: {
                bs.put(Util.hexString2Bytes("33"));
                break;
            }
            case 4: {
                bs.put(Util.hexString2Bytes("34"));
                break;
            }
            case 5: {
                bs.put(Util.hexString2Bytes("35"));
                break;
            }
            case 6: {
                bs.put(Util.hexString2Bytes("36"));
                break;
            }
        }
        // keyType only accepts 0 or 1, and any other index leaves its byte out.
        switch ((int) data.get("keyType$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("30"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
        }
        // fullMode likewise writes a byte only for 0 or 1.
        switch ((int) data.get("fullMode$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("30"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
        }
        // These indexes are shifted by one from the bytes they choose: index 0 writes the byte the
        // alg switch uses for index 1. So indexes 0 to 2 give the bytes of alg indexes 1 to 3.
        switch ((int) data.get("MACLen$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            case 2: {
                bs.put(Util.hexString2Bytes("33"));
                break;
            }
        }
        try {
            byte[] key = null;
            Object tmpkey = data.get("key");
            if (tmpkey instanceof Integer) {
                // key, MAC and MACData are all required and have no fixed width. An Integer
                // becomes unpadded decimal, so 7 gives a single byte.
                key = String.format("%d", tmpkey).getBytes();
            } else if (tmpkey instanceof byte[]) {
                key = (byte[]) tmpkey;
            } else if (tmpkey instanceof String) {
                key = ((String) tmpkey).getBytes();
            } else if (tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) (((Character) tmpkey).charValue() & 0xff);
            } else if (tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = ((Byte) tmpkey).byteValue();
            } else {
                key = null;
            }
            if (key == null) throw new SydApiException("key 是必须字段", -1);
            bs.put(key);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }
        try {
            byte[] MAC = null;
            Object tmpMAC = data.get("MAC");
            if (tmpMAC instanceof Integer) {
                MAC = String.format("%d", tmpMAC).getBytes();
            } else if (tmpMAC instanceof byte[]) {
                MAC = (byte[]) tmpMAC;
            } else if (tmpMAC instanceof String) {
                MAC = ((String) tmpMAC).getBytes();
            } else if (tmpMAC instanceof Character) {
                MAC = new byte[1];
                MAC[0] = (byte) (((Character) tmpMAC).charValue() & 0xff);
            } else if (tmpMAC instanceof Byte) {
                MAC = new byte[1];
                MAC[0] = ((Byte) tmpMAC).byteValue();
            } else {
                MAC = null;
            }
            if (MAC == null) throw new SydApiException("MAC 是必须字段", -1);
            bs.put(MAC);
        } catch (Exception e) {
            throw new SydApiException("MAC 填充错误", -1);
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
        // The two prefix bytes are not counted. A final position of 30 gives len 28, stored as
        // 0x00 then 0x1C.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // The buffer is left in write mode with its position at the end of the frame, so the
        // caller must flip it before reading or sending.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> param) {
        // flip expects write mode with the position after the received bytes. An already flipped
        // buffer at position 0 gets limit 0 and underflows on the first read.
        bb.flip();
        ScriptForMC script = new ScriptForMC(); // 脚本引擎
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(param);
        SectionValue lengthSV = new SectionValue();
        // The fields are read at fixed widths, and the stored length is never compared with the
        // bytes present. A buffer too short for these 14 bytes throws BufferUnderflowException.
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
        // The error code is placed under a nested section named data, not at the root.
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
        // && binds tighter than ||, so the test passes only for two ASCII '0' bytes or two zero
        // bytes. Both branches return the same tree ending at the error code, and any later bytes
        // stay unread in bb.
        if ('0' == errorB[0] && '0' == errorB[1] || errorB[0] == 0 && errorB[1] == 0) {
            Packet packet = new Packet(new Protocol(null, null, null, root, ""));
            return packet;
        } else {
            Packet packet = new Packet(new Protocol(null, null, null, root, ""));
            return packet;
        }
    }
}
