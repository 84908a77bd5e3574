/*
 * Serializes and parses the 8012 message. rend writes, into a 10 KiB buffer, a two-byte length
 * slot, the header, a command code, then originData and signData, each preceded by a length
 * supplied by ScriptFor8012. After those come a two-byte flag chosen by data.flag$option and, when
 * the script's useOrganization() is true, a script-supplied length and the organizationNum bytes;
 * the length is back-filled last. parse reads length, header, command and an error code, then, on
 * success, an infoLen field and an info field whose size comes from the script. Each method
 * creates its own ScriptFor8012 and gives it the caller's packet map first, and parse also gives
 * it the root wrap. rend returns the buffer unflipped.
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

import gallador.welbera.main.script.ScriptFor8012;

public class Proto8012 extends ProtoOpt {


    @Override
    public ByteBuffer rend(Map<String, Object> packet) {
        // The capacity is fixed at 10240 bytes, so a longer message makes a put throw
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
        ScriptFor8012 lua = new ScriptFor8012();
        lua.set$packet(packet);
        bs.put(new byte[2]); //预留出两个字节
        try {
            byte[] header = null;

            Object tmpheader = packet.get("header");

            // An Integer header becomes at least eight zero-padded digits, so 42 gives "00000042".
            // A String uses the platform default charset. A Character keeps its low eight bits,
            // and a Byte or byte[] is written directly.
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
        bs.put(Util.hexString2Bytes("8012")); // 协议号
        // If "data" is absent, the data.get calls below throw NullPointerException.
        Map<String, Object> data = (Map<String, Object>) packet.get("data");


        {
            // The script's length value is written by type. An Integer becomes at least two
            // zero-padded digits, so 9 gives "09" and 256 gives "256". Strings, characters, bytes
            // and byte arrays are written directly. Null or any other type writes nothing. This
            // block has no try, so its failures are not wrapped.
            Object tmporginLength = lua.orginLength();
            if (tmporginLength instanceof Integer) {
                bs.put((String.format("%02d", (Integer) tmporginLength)).getBytes());
            } else if (tmporginLength instanceof byte[]) {
                bs.put((byte[]) tmporginLength);
            } else if (tmporginLength instanceof String) {
                bs.put(((String) tmporginLength).getBytes());
            } else if (tmporginLength instanceof Character) {
                bs.put((byte) (((Character) tmporginLength) & 0xFF));
            } else if (tmporginLength instanceof Byte) {
                bs.put((byte) tmporginLength);
            }
        }

        try {
            byte[] originData = null;

            Object tmporiginData = data.get("originData");

            // originData is required. An Integer is written as unpadded decimal digits, and a null
            // or unsupported value raises the 必须字段 error, which the catch reports as 填充错误.
            if (tmporiginData instanceof Integer) {
                originData = (String.format("%d", (Integer) tmporiginData)).getBytes();
            } else if (tmporiginData instanceof byte[]) {
                originData = (byte[]) tmporiginData;
            } else if (tmporiginData instanceof String) {
                originData = ((String) tmporiginData).getBytes();
            } else if (tmporiginData instanceof Character) {
                originData = new byte[1];
                originData[0] = (byte) (((Character) tmporiginData) & 0xFF);
            } else if (tmporiginData instanceof Byte) {
                originData = new byte[1];
                originData[0] = (byte) tmporiginData;
            } else {
                originData = null;
            }

            if (originData == null) {
                throw new SydApiException("originData 是必须字段", -1);
            }
            bs.put(originData);
        } catch (Exception e) {
            throw new SydApiException("originData 填充错误", -1);
        }

        {
            // This uses the same type-driven writing as the originData length, and likewise writes
            // nothing for null.
            Object tmpsignLength = lua.signLength();
            if (tmpsignLength instanceof Integer) {
                bs.put((String.format("%02d", (Integer) tmpsignLength)).getBytes());
            } else if (tmpsignLength instanceof byte[]) {
                bs.put((byte[]) tmpsignLength);
            } else if (tmpsignLength instanceof String) {
                bs.put(((String) tmpsignLength).getBytes());
            } else if (tmpsignLength instanceof Character) {
                bs.put((byte) (((Character) tmpsignLength) & 0xFF));
            } else if (tmpsignLength instanceof Byte) {
                bs.put((byte) tmpsignLength);
            }
        }

        try {
            byte[] signData = null;

            Object tmpsignData = data.get("signData");

            // signData follows the same rules as originData and is also required.
            if (tmpsignData instanceof Integer) {
                signData = (String.format("%d", (Integer) tmpsignData)).getBytes();
            } else if (tmpsignData instanceof byte[]) {
                signData = (byte[]) tmpsignData;
            } else if (tmpsignData instanceof String) {
                signData = ((String) tmpsignData).getBytes();
            } else if (tmpsignData instanceof Character) {
                signData = new byte[1];
                signData[0] = (byte) (((Character) tmpsignData) & 0xFF);
            } else if (tmpsignData instanceof Byte) {
                signData = new byte[1];
                signData[0] = (byte) tmpsignData;
            } else {
                signData = null;
            }

            if (signData == null) {
                throw new SydApiException("signData 是必须字段", -1);
            }
            bs.put(signData);
        } catch (Exception e) {
            throw new SydApiException("signData 填充错误", -1);
        }

        // Options 0, 1 and 2 each write a two-byte flag. Any other value writes nothing, and a
        // missing flag$option throws NullPointerException when it is unboxed.
        switch ((Integer) data.get("flag$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("0000"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("0001"));
                break;
            case 2:
                bs.put(Util.hexString2Bytes("0002"));
                break;
            default:
                break;
        }
        // useOrganization() is called once here and again below. The length and organizationNum
        // are written together only if both calls return true.
        if (lua.useOrganization()) {
            Object tmporganizationNumberLength = lua.bNumberLength();
            if (tmporganizationNumberLength instanceof Integer) {
                bs.put((String.format("%02d", (Integer) tmporganizationNumberLength)).getBytes());
            } else if (tmporganizationNumberLength instanceof byte[]) {
                bs.put((byte[]) tmporganizationNumberLength);
            } else if (tmporganizationNumberLength instanceof String) {
                bs.put(((String) tmporganizationNumberLength).getBytes());
            } else if (tmporganizationNumberLength instanceof Character) {
                bs.put((byte) (((Character) tmporganizationNumberLength) & 0xFF));
            } else if (tmporganizationNumberLength instanceof Byte) {
                bs.put((byte) tmporganizationNumberLength);
            }
        }


        if (lua.useOrganization()) {
            try {
                byte[] organizationNumber = null;

                // Within the organization branch, organizationNum is required, and a missing value
                // is reported as 填充错误. When useOrganization() is false, the key is never read.
                Object tmporganizationNumber = data.get("organizationNum");

                if (tmporganizationNumber instanceof Integer) {
                    organizationNumber = (String.format("%d", (Integer) tmporganizationNumber)).getBytes();
                } else if (tmporganizationNumber instanceof byte[]) {
                    organizationNumber = (byte[]) tmporganizationNumber;
                } else if (tmporganizationNumber instanceof String) {
                    organizationNumber = ((String) tmporganizationNumber).getBytes();
                } else if (tmporganizationNumber instanceof Character) {
                    organizationNumber = new byte[1];
                    organizationNumber[0] = (byte) (((Character) tmporganizationNumber) & 0xFF);
                } else if (tmporganizationNumber instanceof Byte) {
                    organizationNumber = new byte[1];
                    organizationNumber[0] = (byte) tmporganizationNumber;
                } else {
                    organizationNumber = null;
                }

                if (organizationNumber == null) {
                    throw new SydApiException("organizationNum 是必须字段", -1);
                }
                bs.put(organizationNumber);
            } catch (Exception e) {
                throw new SydApiException("organizationNum 填充错误", -1);
            }
        }
        // The length excludes the two prefix bytes and is stored big-endian at indexes 0 and 1.
        // For example, 8 header bytes, 2 command bytes, "04" plus 4 origin bytes, "16" plus 16
        // sign bytes and a 2-byte flag give len 36, stored as 0x00 0x24.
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
        ScriptFor8012 lua = new ScriptFor8012();
        SectionWrap root = new SectionWrap();
        lua.set$final(root);
        lua.set$packet(packet);
        // Fixed fields are read in wire order: 2 length bytes, 8 header bytes and 2 command bytes.
        // A buffer that is too short makes a get throw BufferUnderflowException. The stored length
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
        errorSV.setFormat("X");

        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);

        bb.get(errorB);
        dataSW.add(errorSV);
        // ASCII "00" (0x30 0x30) or two zero bytes count as success, and only then is anything
        // read after error. Otherwise the data wrap holds only error.
        if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            SectionValue infoLenSV = new SectionValue();
            int infoLenLen = 2;
            infoLenSV.setEn("infoLen");

            byte[] infoLenB = new byte[infoLenLen];
            infoLenSV.setValue(infoLenB);

            bb.get(infoLenB);
            dataSW.add(infoLenSV);

            SectionValue infoSV = new SectionValue();
            // infoLen() is called only after the infoLen section has been added to dataSW, and its
            // result sizes the info read. A negative value makes the array allocation throw
            // NegativeArraySizeException. A value larger than the remaining bytes makes get throw
            // BufferUnderflowException, and a smaller one leaves trailing bytes unread.
            int infoLen = lua.infoLen();
            infoSV.setEn("info");

            byte[] infoB = new byte[infoLen];
            infoSV.setValue(infoB);

            bb.get(infoB);
            dataSW.add(infoSV);


            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;

        } else {
            // The failure branch builds the same kind of Packet around root; only the contents of
            // dataSW differ.
            Packet pg = new Packet(new Protocol(null, null, null, root, ""));

            return pg;
        }
    }

}
