/*
 * Encodes and decodes the 0200 exchange as a frame of a two-byte big-endian length, an eight-byte
 * header, a two-byte command code and a data body. rend writes the header, the command code and
 * the request's priKeyIndex after a reserved prefix, then back-fills the prefix with the count of
 * bytes written after it. parse reads the fixed-width response fields in frame order into a
 * SectionWrap tree. It adds a 516-byte publicKey under data only when the two-byte error code
 * signals success.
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

import gallador.welbera.main.script.ScriptFor0200;

public class Proto0200 extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The buffer has a fixed capacity of 10240 bytes, and writing past it raises
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor0200 script = new ScriptFor0200();
        script.set$packet(params);
        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            // The header may be an Integer, byte array, String, Character or Byte. An Integer is
            // zero-padded to eight digits, so 42 becomes the ASCII bytes "00000042", a String is
            // encoded with the platform default charset, and a Character keeps only its low eight
            // bits. Any other type, or null, counts as missing.
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            if (header == null) {
                throw new SydApiException("header " + "是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header " + "填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("0200"));
        // The data map is read without a check; if it is absent, data.get below throws inside the
        // try and surfaces as the priKeyIndex fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        try {
            byte[] priKeyIndex = null;
            Object tmppriKeyIndex = data.get("priKeyIndex");
            if (tmppriKeyIndex instanceof Integer) {
                // An Integer index is zero-padded to four digits, so 7 becomes "0007".
                priKeyIndex = String.format("%04d", tmppriKeyIndex).getBytes();
            } else if (tmppriKeyIndex instanceof byte[]) {
                priKeyIndex = (byte[]) tmppriKeyIndex;
            } else if (tmppriKeyIndex instanceof String) {
                priKeyIndex = ((String) tmppriKeyIndex).getBytes();
            } else if (tmppriKeyIndex instanceof Character) {
                priKeyIndex = new byte[1];
                priKeyIndex[0] = (byte) (((Character) tmppriKeyIndex).charValue() & 0xFF);
            } else if (tmppriKeyIndex instanceof Byte) {
                priKeyIndex = new byte[1];
                priKeyIndex[0] = (Byte) tmppriKeyIndex;
            } else {
                priKeyIndex = null;
            }
            if (priKeyIndex == null) {
                throw new SydApiException("priKeyIndex " + "是必须字段", -1);
            }
            bs.put(priKeyIndex);
        } catch (Exception e) {
            throw new SydApiException("priKeyIndex " + "填充错误", -1);
        }
        // The length counts every byte after the prefix: header 8 + command 2 + a four-digit index
        // 4 gives 14, stored high byte first as 0x00, 0x0E, while 300 would be stored as 0x01,
        // 0x2C. The buffer is returned with its position after the last byte, not flipped.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0XFF & (len / 256)));
        bs.put(1, (byte) (0XFF & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // Flip assumes bb is still in write mode, so the bytes written into it become the readable
        // range starting at position zero.
        bb.flip();
        ScriptFor0200 script = new ScriptFor0200();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        SectionValue lengthSV = new SectionValue();
        int lengthLen = (2);
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        // Each get consumes the next bytes in frame order, and a buffer that is too short raises
        // BufferUnderflowException.
        bb.get(lengthB);
        root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        int headerLen = (8);
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        SectionValue commandSV = new SectionValue();
        int commandLen = (2);
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = (2);
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // Success is either two ASCII '0' characters or two zero bytes; any other error code
        // leaves data holding only the error field.
        if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            SectionValue publicKeySV = new SectionValue();
            int publicKeyLen = (516);
            publicKeySV.setEn("publicKey");
            byte[] publicKeyB = new byte[publicKeyLen];
            publicKeySV.setValue(publicKeyB);
            bb.get(publicKeyB);
            dataSW.add(publicKeySV);
            return new Packet(new Protocol(null, null, null, root, ""));
        }
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
