/*
 * Serializes and parses the 8008 message. rend writes, into a 10 KiB buffer, a two-byte length
 * slot, the header, a command code, one flag byte chosen by data.dataFlag$option, and the sqlite3
 * bytes, then back-fills the length. parse reads a received buffer into a SectionWrap tree:
 * length, header and command, then a data wrap whose contents depend on the error code. Both
 * methods create a ScriptFor8008 and give it the caller's packet map, and parse also gives it the
 * root wrap before filling it. rend returns the buffer unflipped, with its position after the last
 * byte written.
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

import gallador.welbera.main.script.ScriptFor8008;

public class Proto8008 extends ProtoOpt {


    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The capacity is fixed at 10240 bytes, so a longer message makes a put throw
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
        ScriptFor8008 lua = new ScriptFor8008();
        lua.set$packet(packet);
        bs.put(new byte[2]); //预留出两个字节
        try {
            byte[] header = null;

            Object tmpheader = packet.get("header");

            // An Integer header becomes at least eight zero-padded ASCII digits: 42 gives
            // "00000042", and 123456789 stays nine digits. A String uses the platform default
            // charset. A Character keeps only its low eight bits. A Byte becomes one byte, and a
            // byte[] is written as given.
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

            // A missing header or an unsupported type such as Long ends up here. The catch below
            // turns this failure, and any other exception in the block, into a SydApiException
            // with the 填充错误 message and code -1.
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("8008")); // 协议号
        // If "data" is absent, data.get throws NullPointerException. A missing dataFlag$option
        // also throws NullPointerException when the switch unboxes it.
        Map<String, Object> data = (Map<String, Object>) packet.get("data");


        // Options 0, 1 and 2 each write one flag byte. Any other value writes nothing, so the
        // message is one byte shorter.
        switch ((Integer) data.get("dataFlag$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("00"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("01"));
                break;
            case 2:
                bs.put(Util.hexString2Bytes("02"));
                break;
            default:
                break;
        }
        try {
            byte[] sqlite3 = null;

            Object tmpsqlite3 = data.get("sqlite3");

            // The conversion matches the header's, except that an Integer is written as unpadded
            // decimal digits, so 5 gives the single byte "5".
            if (tmpsqlite3 instanceof Integer) {
                sqlite3 = (String.format("%d", (Integer) tmpsqlite3)).getBytes();
            } else if (tmpsqlite3 instanceof byte[]) {
                sqlite3 = (byte[]) tmpsqlite3;
            } else if (tmpsqlite3 instanceof String) {
                sqlite3 = ((String) tmpsqlite3).getBytes();
            } else if (tmpsqlite3 instanceof Character) {
                sqlite3 = new byte[1];
                sqlite3[0] = (byte) (((Character) tmpsqlite3) & 0xFF);
            } else if (tmpsqlite3 instanceof Byte) {
                sqlite3 = new byte[1];
                sqlite3[0] = (byte) tmpsqlite3;
            } else {
                sqlite3 = null;
            }

            if (sqlite3 == null) {
                throw new SydApiException("sqlite3 是必须字段", -1);
            }
            bs.put(sqlite3);
        } catch (Exception e) {
            throw new SydApiException("sqlite3 填充错误", -1);
        }
        // The length excludes the two prefix bytes and is stored big-endian at absolute indexes 0
        // and 1, which leaves the position unchanged. For example, 8 header bytes, 2 command
        // bytes, 1 flag byte and 5 sqlite3 bytes give len 16, stored as 0x00 0x10.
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
        ScriptFor8008 lua = new ScriptFor8008();
        SectionWrap root = new SectionWrap();
        lua.set$final(root);
        lua.set$packet(packet);
        // The stored length is never compared with the bytes actually present. A buffer that is
        // too short makes a get throw BufferUnderflowException.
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
        errorSV.setFormat("X");

        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);

        bb.get(errorB);
        dataSW.add(errorSV);
        // Success is either ASCII "00" (0x30 0x30) or two zero bytes, and only then are the data
        // fields read. Any other code returns a tree whose data wrap holds only error.
        if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            SectionValue dataFlagSV = new SectionValue();
            int dataFlagLen = 4;
            dataFlagSV.setEn("dataFlag");

            byte[] dataFlagB = new byte[dataFlagLen];
            dataFlagSV.setValue(dataFlagB);

            bb.get(dataFlagB);
            dataSW.add(dataFlagSV);
            SectionValue certAllNumSV = new SectionValue();
            int certAllNumLen = 4;
            certAllNumSV.setEn("certAllNum");

            byte[] certAllNumB = new byte[certAllNumLen];
            certAllNumSV.setValue(certAllNumB);

            bb.get(certAllNumB);
            dataSW.add(certAllNumSV);
            SectionValue realCertNumSV = new SectionValue();
            int realCertNumLen = 4;
            realCertNumSV.setEn("realCertNum");

            byte[] realCertNumB = new byte[realCertNumLen];
            realCertNumSV.setValue(realCertNumB);

            bb.get(realCertNumB);
            dataSW.add(realCertNumSV);
            SectionValue dataAttrFlagSV = new SectionValue();
            int dataAttrFlagLen = 4;
            dataAttrFlagSV.setEn("dataAttrFlag");

            byte[] dataAttrFlagB = new byte[dataAttrFlagLen];
            dataAttrFlagSV.setValue(dataAttrFlagB);

            bb.get(dataAttrFlagB);
            dataSW.add(dataAttrFlagSV);
            SectionValue certLenMaxSV = new SectionValue();
            int certLenMaxLen = 4;
            certLenMaxSV.setEn("certLenMax");

            byte[] certLenMaxB = new byte[certLenMaxLen];
            certLenMaxSV.setValue(certLenMaxB);

            bb.get(certLenMaxB);
            dataSW.add(certLenMaxSV);
            SectionValue certDNSV = new SectionValue();
            // certDN takes every byte left after the five four-byte fields. A 50-byte message
            // leaves 50 − 14 − 20 = 16 bytes for it.
            int certDNLen = bb.remaining();
            certDNSV.setEn("certDN");

            byte[] certDNB = new byte[certDNLen];
            certDNSV.setValue(certDNB);

            bb.get(certDNB);
            dataSW.add(certDNSV);

            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;

        } else {
            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;
        }
    }

}
