/*
 * Serializes and parses the 8009 message. rend writes, into a 10 KiB buffer, a two-byte length
 * slot, the header, a command code, a length value from ScriptFor8009 followed by the required
 * certData bytes, and another script-supplied length followed by optional organizationId bytes,
 * then back-fills the length. parse reads a received buffer into a SectionWrap tree of length,
 * header, command and a data wrap that holds only the error code. Each method creates its own
 * ScriptFor8009 and gives it the caller's packet map before doing any work. rend returns the
 * buffer unflipped, with its position after the last byte written.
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

import gallador.welbera.main.script.ScriptFor8009;

public class Proto8009 extends ProtoOpt {


    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The capacity is fixed at 10240 bytes, so a longer message makes a put throw
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
        ScriptFor8009 lua = new ScriptFor8009();
        lua.set$packet(packet);
        bs.put(new byte[2]); //预留出两个字节
        try {
            byte[] header = null;

            Object tmpheader = packet.get("header");

            // An Integer header becomes at least eight zero-padded ASCII digits, so 42 gives
            // "00000042". A String uses the platform default charset. A Character keeps its low
            // eight bits, and a Byte or byte[] is written directly.
            if (tmpheader instanceof Integer) {
                header = (String.format("%08d", (Integer) tmpheader)).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader) & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (byte) tmpheader;
            } else {
                header = null;
            }

            // A missing or unsupported header ends up here. The catch turns it, and any other
            // exception in the block, into a SydApiException with the 填充错误 message and code -1.
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("8009")); // 协议号
        // If "data" is absent, the data.get calls below throw NullPointerException.
        Map<String, Object> data = (Map<String, Object>) packet.get("data");


        {
            // The script's value is written by type. An Integer becomes at least two zero-padded
            // digits, so 7 gives "07" and 123 gives "123". Strings, characters, bytes and byte
            // arrays are written as in the header. Null or any other type writes nothing. This
            // block has no try, so its failures are not wrapped.
            Object tmpcertDataLen = lua.certDataLen();
            if (tmpcertDataLen instanceof Integer) {
                bs.put((String.format("%02d", (Integer) tmpcertDataLen)).getBytes());
            } else if (tmpcertDataLen instanceof byte[]) {
                bs.put((byte[]) tmpcertDataLen);
            } else if (tmpcertDataLen instanceof String) {
                bs.put(((String) tmpcertDataLen).getBytes());
            } else if (tmpcertDataLen instanceof Character) {
                bs.put((byte) (((Character) tmpcertDataLen) & 0xFF));
            } else if (tmpcertDataLen instanceof Byte) {
                bs.put((byte) tmpcertDataLen);
            }
        }

        try {
            byte[] certData = null;

            Object tmpcertData = data.get("certData");

            // An Integer certData is written as unpadded decimal digits. A null or unsupported
            // value raises the 必须字段 error, which the catch then reports as 填充错误.
            if (tmpcertData instanceof Integer) {
                certData = (String.format("%d", (Integer) tmpcertData)).getBytes();
            } else if (tmpcertData instanceof byte[]) {
                certData = (byte[]) tmpcertData;
            } else if (tmpcertData instanceof String) {
                certData = ((String) tmpcertData).getBytes();
            } else if (tmpcertData instanceof Character) {
                certData = new byte[1];
                certData[0] = (byte) (((Character) tmpcertData) & 0xFF);
            } else if (tmpcertData instanceof Byte) {
                certData = new byte[1];
                certData[0] = (byte) tmpcertData;
            } else {
                certData = null;
            }

            if (certData == null) {
                throw new SydApiException("certData 是必须字段", -1);
            }
            bs.put(certData);
        } catch (Exception e) {
            throw new SydApiException("certData 填充错误", -1);
        }

        {
            // This uses the same type-driven writing as the certData length, and is likewise
            // skipped when the script returns null.
            Object tmporganizationIdLen = lua.organizationIdLen();
            if (tmporganizationIdLen instanceof Integer) {
                bs.put((String.format("%02d", (Integer) tmporganizationIdLen)).getBytes());
            } else if (tmporganizationIdLen instanceof byte[]) {
                bs.put((byte[]) tmporganizationIdLen);
            } else if (tmporganizationIdLen instanceof String) {
                bs.put(((String) tmporganizationIdLen).getBytes());
            } else if (tmporganizationIdLen instanceof Character) {
                bs.put((byte) (((Character) tmporganizationIdLen) & 0xFF));
            } else if (tmporganizationIdLen instanceof Byte) {
                bs.put((byte) tmporganizationIdLen);
            }
        }

        try {
            byte[] organizationId = null;

            Object tmporganizationId = data.get("organizationId");

            if (tmporganizationId instanceof Integer) {
                organizationId = (String.format("%d", (Integer) tmporganizationId)).getBytes();
            } else if (tmporganizationId instanceof byte[]) {
                organizationId = (byte[]) tmporganizationId;
            } else if (tmporganizationId instanceof String) {
                organizationId = ((String) tmporganizationId).getBytes();
            } else if (tmporganizationId instanceof Character) {
                organizationId = new byte[1];
                organizationId[0] = (byte) (((Character) tmporganizationId) & 0xFF);
            } else if (tmporganizationId instanceof Byte) {
                organizationId = new byte[1];
                organizationId[0] = (byte) tmporganizationId;
            } else {
                organizationId = null;
            }

            // organizationId is optional: a missing or unsupported value writes nothing and raises
            // no error. A conversion failure is still reported as 填充错误.
            if (organizationId != null)
                bs.put(organizationId);
        } catch (Exception e) {
            throw new SydApiException("organizationId 填充错误", -1);
        }
        // The length counts everything after the two prefix bytes and is stored big-endian at
        // indexes 0 and 1. For example, 8 header bytes, 2 command bytes, "10" and ten certData
        // bytes, with nothing for the organizationId parts, give len 22, stored as 0x00 0x16.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xFF & len / (256)));
        bs.put(1, (byte) (0xFF & len % 256));
        return bs;
    }


    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        // flip sets the limit to the current position and rewinds to 0. The buffer must therefore
        // arrive with its position at the end of the received bytes.
        bb.flip();
        ScriptFor8009 lua = new ScriptFor8009();
        SectionWrap root = new SectionWrap();
        lua.set$final(root);
        lua.set$packet(packet);
        // The reads follow wire order: 2 length bytes, 8 header bytes and 2 command bytes. A
        // buffer that is too short makes a get throw BufferUnderflowException. The stored length
        // is not checked.
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");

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
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        // error is the only field under data, and it is marked with format "X".
        errorSV.setFormat("X");

        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);

        bb.get(errorB);
        dataSW.add(errorSV);
        // ASCII "00" and two zero bytes both count as success. Both branches build the same Packet
        // around root, so the result does not depend on the error code, and any bytes after it are
        // left unread.
        if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;
        } else {
            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;
        }
    }

}
