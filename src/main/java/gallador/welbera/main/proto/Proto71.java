/*
 * Builds and reads one length-prefixed binary message for Proto71. rend fills a 10 KiB buffer in a
 * fixed order: a two-byte length slot, the header from params, a constant code, a length field
 * supplied by ScriptFor71, then publicKey and key from the params "data" map, an optional
 * separator and an optional tail, and finally fills in the length. parse walks a received buffer
 * in the same order and records each field as a named SectionValue in a SectionWrap tree. It reads
 * the key fields only when the error code shows success. Each method creates its own script and
 * hands it params before asking it anything.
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

import gallador.welbera.main.script.ScriptFor71;

public class Proto71 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The capacity is fixed at 10240 bytes. A put past it throws BufferOverflowException.
        // Inside the try blocks below this becomes that field's fill-error exception; elsewhere it
        // propagates unchanged.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);

        ScriptFor71 script = new ScriptFor71();
        script.set$packet(params);

        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[2]);

        try {
            byte[] header = null;
            // The header may arrive as several types. An Integer is zero-padded to eight digits,
            // so 42 becomes the ASCII bytes of "00000042", matching the eight bytes parse reads. A
            // byte[] is used as given, and a String is encoded with the platform default charset.
            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer)
                header = String.format("%08d", tmpheader).getBytes();
            else if (tmpheader instanceof byte[])
                header = (byte[]) tmpheader;
            else if (tmpheader instanceof String)
                header = ((String) tmpheader).getBytes();
            else if (tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low eight bits of the char are kept, so U+0141 is written as 0x41.
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader);
            } else
                header = null;

            // Null or any type not handled above leaves header null and fails. The catch below
            // replaces any Exception from this block with the header fill-error exception.
            if (header == null)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }

        // Constant code bytes from a fixed hex string. They sit in the position that parse reads
        // as the command field.
        bs.put(Util.hexString2Bytes("3731"));
        // The cast is unchecked. A missing data map fails only later, when data.get throws
        // NullPointerException inside the publicKey block; it then surfaces as the publicKey fill
        // error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        // This length comes from the script, not from data. An Integer is padded to four digits,
        // so 256 gives "0256", matching the four bytes parse reads as keyLength. Null or an
        // unhandled type writes nothing and raises no error.
        Object publicKeyLength = script.publicKeyLen();
        if (publicKeyLength instanceof Integer)
            bs.put(String.format("%04d", publicKeyLength).getBytes());
        else if (publicKeyLength instanceof byte[])
            bs.put((byte[]) publicKeyLength);
        else if (publicKeyLength instanceof String)
            bs.put(((String) publicKeyLength).getBytes());
        else if (publicKeyLength instanceof Character)
            bs.put((byte) (((Character) publicKeyLength).charValue() & 0xff));
        else if (publicKeyLength instanceof Byte)
            bs.put(((Byte) publicKeyLength).byteValue());

        try {
            byte[] publicKey = null;
            // Integers use plain %d here, so 123 becomes three bytes with no padding. Nothing
            // checks the byte count against the length field written above.
            Object tmppublicKey = data.get("publicKey");

            if (tmppublicKey instanceof Integer)
                publicKey = String.format("%d", tmppublicKey).getBytes();
            else if (tmppublicKey instanceof byte[])
                publicKey = (byte[]) tmppublicKey;
            else if (tmppublicKey instanceof String)
                publicKey = ((String) tmppublicKey).getBytes();
            else if (tmppublicKey instanceof Character) {
                publicKey = new byte[1];
                publicKey[0] = (byte) (((Character) tmppublicKey).charValue() & 0xff);
            } else if (tmppublicKey instanceof Byte) {
                publicKey = new byte[1];
                publicKey[0] = ((Byte) tmppublicKey);
            } else
                publicKey = null;

            if (publicKey == null)
                throw new SydApiException("publicKey 是必须字段", -1);
            bs.put(publicKey);
        } catch (Exception e) {
            throw new SydApiException("publicKey 填充错误", -1);
        }
        try {
            byte[] key = null;
            // key is required like publicKey, and its bytes follow publicKey directly with nothing
            // between them.
            Object tmpkey = data.get("key");

            if (tmpkey instanceof Integer)
                key = String.format("%d", tmpkey).getBytes();
            else if (tmpkey instanceof byte[])
                key = (byte[]) tmpkey;
            else if (tmpkey instanceof String)
                key = ((String) tmpkey).getBytes();
            else if (tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) (((Character) tmpkey).charValue() & 0xff);
            } else if (tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = ((Byte) tmpkey);
            } else
                key = null;

            if (key == null)
                throw new SydApiException("key 是必须字段", -1);
            bs.put(key);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }

        // The separator depends only on the script's answer. It is written even when the tail
        // turns out to be absent.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));

        }
        try {
            byte[] tail = null;
            // The tail is optional. Unlike the fields above, null or an unhandled type writes
            // nothing and raises no error.
            Object tmptail = data.get("tail");

            if (tmptail instanceof Integer)
                tail = String.format("%d", tmptail).getBytes();
            else if (tmptail instanceof byte[])
                tail = (byte[]) tmptail;
            else if (tmptail instanceof String)
                tail = ((String) tmptail).getBytes();
            else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) tmptail).charValue() & 0xff);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = ((Byte) tmptail);
            } else
                tail = null;

            if (tail != null)
                bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // The length counts every byte after the two-byte prefix and is stored big-endian. For
        // example, 300 bytes gives 0x01 then 0x2C. Lengths above 65535 lose their high bits. The
        // absolute puts leave the position at the end of the message.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));

        return bs;

    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip expects a buffer that was just written to: the limit becomes the current position
        // and reading starts at zero. On a buffer that is already flipped, the limit would shrink
        // to wherever its position stands.
        bb.flip();

        ScriptFor71 script = new ScriptFor71();

        SectionWrap root = new SectionWrap();
        // The script holds the root before any field is added. Fields are added in wire order, so
        // keyLength is already in the tree when getKeyLen() is called.
        script.set$final(root);
        script.set$packet(params);

        int lengthLen = 2;
        SectionValue lengthSV = new SectionValue();
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);

        int headerLen = 8;
        SectionValue headerSV = new SectionValue();
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);

        int commandLen = 2;
        SectionValue commandSV = new SectionValue();
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);

        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);

        int errorLen = 2;
        SectionValue errorSV = new SectionValue();
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);

        // error code "00" (ASCII or raw zero bytes) means success
        if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {

            int keyLengthLen = 4;
            SectionValue keyLengthSV = new SectionValue();
            keyLengthSV.setEn("keyLength");
            byte[] keyLengthB = new byte[keyLengthLen];
            keyLengthSV.setValue(keyLengthB);
            bb.get(keyLengthB);
            dataSW.add(keyLengthSV);

            // The key size comes from the script, not a fixed width. The four keyLength bytes just
            // read are stored but not interpreted here.
            int keyLen = script.getKeyLen();
            SectionValue keySV = new SectionValue();
            keySV.setEn("key");
            byte[] keyB = new byte[keyLen];
            keySV.setValue(keyB);
            bb.get(keyB);
            dataSW.add(keySV);

            // Both branches build the same result. On a non-success error code the tree ends at
            // the error field, and any bytes after it stay unread.
            return new Packet(new Protocol(null, null, null, root, ""));
        } else return new Packet(new Protocol(null, null, null, root, ""));

    }
}
