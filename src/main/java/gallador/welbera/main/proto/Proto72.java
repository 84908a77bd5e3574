/*
 * Builds and reads one length-prefixed binary message for Proto72. rend fills a 10 KiB buffer with
 * a two-byte length slot, the header, a constant code, a script-supplied length field, and then
 * publicKey and lmk from the "data" map. An optional separator and tail follow, and the length is
 * filled in last. parse reads the same leading fields into a SectionWrap tree. On a success error
 * code it goes on to read key length, key, a one-byte lmk head, lmk, a 16-byte key check, an
 * optional one-byte separator and the rest as tail. The key and lmk widths come from ScriptFor72,
 * which receives the tree and params first.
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

import gallador.welbera.main.script.ScriptFor72;

public class Proto72 extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The capacity is fixed at 10240 bytes. Overflow inside a try block is reported as that
        // field's fill error; overflow from the code or length puts propagates as
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10 * 1024);

        ScriptFor72 script = new ScriptFor72();
        script.set$packet(params);

        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[2]);

        try {
            byte[] header = null;
            // An Integer header is padded to eight digits, so 7 becomes "00000007", the width
            // parse expects. Strings use the platform default charset, and a char keeps only its
            // low eight bits.
            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer)
                header = String.format("%08d", tmpheader).getBytes();
            else if (tmpheader instanceof byte[])
                header = (byte[]) tmpheader;
            else if (tmpheader instanceof String)
                header = ((String) tmpheader).getBytes();
            else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader);
            } else
                header = null;

            // Any Exception in this block, including this one and overflow, leaves it as the
            // header fill-error exception.
            if (header == null)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }

        // Constant code bytes, read back by parse as the command field.
        bs.put(Util.hexString2Bytes("3732"));
        // The cast is unchecked. If data is absent, the NullPointerException from data.get is
        // reported as the publicKey fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        // An Integer from the script is padded to four digits, so 64 gives "0064". Null or an
        // unhandled type writes nothing, with no error.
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
            Object tmppublicKey = data.get("publicKey");

            // Integers are written unpadded, so 5 becomes one byte. The written length is not
            // compared with the length field.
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
            byte[] lmk = null;
            Object tmplmk = data.get("lmk");

            // The %01d width only sets a minimum, so 5 gives "5" but 12 gives "12", two bytes.
            if (tmplmk instanceof Integer)
                lmk = String.format("%01d", tmplmk).getBytes();
            else if (tmplmk instanceof byte[])
                lmk = (byte[]) tmplmk;
            else if (tmplmk instanceof String)
                lmk = ((String) tmplmk).getBytes();
            else if (tmplmk instanceof Character) {
                lmk = new byte[1];
                lmk[0] = (byte) (((Character) tmplmk).charValue() & 0xff);
            } else if (tmplmk instanceof Byte) {
                lmk = new byte[1];
                lmk[0] = ((Byte) tmplmk);
            } else
                lmk = null;

            // lmk is required. An absent or unhandled value fails here, and the failure surfaces
            // as the lmk fill-error exception.
            if (lmk == null)
                throw new SydApiException("lmk 是必须字段", -1);
            bs.put(lmk);
        } catch (Exception e) {
            throw new SydApiException("lmk 填充错误", -1);
        }

        // The separator is written whenever the script asks for it, even if no tail follows.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));

        }
        try {
            byte[] tail = null;
            // The tail is optional. Null or an unhandled type is skipped silently.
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
        // The length excludes the prefix itself and is written big-endian in two bytes. For
        // example, 1000 bytes gives 0x03 then 0xE8; anything above 65535 loses its high bits.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));

        return bs;

    }
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip assumes the buffer was just filled. The data runs from zero to the old position.
        bb.flip();

        ScriptFor72 script = new ScriptFor72();

        SectionWrap root = new SectionWrap();
        // The root is handed to the script while still empty. Fields are added in wire order, so
        // getKeyLen() and lmkLen() run only after keyLen and lmkHead are in the tree.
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

            int keyLenLen = 4;
            SectionValue keyLenSV = new SectionValue();
            keyLenSV.setEn("keyLen");
            byte[] keyLenB = new byte[keyLenLen];
            keyLenSV.setValue(keyLenB);
            bb.get(keyLenB);
            dataSW.add(keyLenSV);

            // The key width comes from the script, not from the keyLen bytes just read.
            int keyLen = script.getKeyLen();
            SectionValue keySV = new SectionValue();
            keySV.setEn("key");
            byte[] keyB = new byte[keyLen];
            keySV.setValue(keyB);
            bb.get(keyB);
            dataSW.add(keySV);

            // This single byte is read before lmk, and its width is fixed at one byte here.
            int lmkHeadLen = 1;
            SectionValue lmkHeadSV = new SectionValue();
            lmkHeadSV.setEn("lmkHead");
            byte[] lmkHeadB = new byte[lmkHeadLen];
            lmkHeadSV.setValue(lmkHeadB);
            bb.get(lmkHeadB);
            dataSW.add(lmkHeadSV);

            // The lmk width is supplied by the script. A width larger than the bytes left makes
            // the get below throw.
            int lmkLen = script.lmkLen();
            SectionValue lmkSV = new SectionValue();
            lmkSV.setEn("lmk");
            byte[] lmkB = new byte[lmkLen];
            lmkSV.setValue(lmkB);
            bb.get(lmkB);
            dataSW.add(lmkSV);

            // The key check is a fixed 16 bytes, read with no test of how many bytes remain.
            int keyCheckLen = 16;
            SectionValue keyCheckSV = new SectionValue();
            keyCheckSV.setEn("keyCheck");
            byte[] keyCheckB = new byte[keyCheckLen];
            keyCheckSV.setValue(keyCheckB);
            bb.get(keyCheckB);
            dataSW.add(keyCheckSV);

            int tailSepLen = 1;
            SectionValue tailSepSV = new SectionValue();
            // When any byte remains, the first one is taken as tailSep whatever its value. When
            // none remain, the field is left out of the tree.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }

            // The tail width is whatever is left after the optional separator, which may be zero.
            int tailLen = bb.remaining();
            SectionValue tailSV = new SectionValue();
            // remaining() is never negative, so this block always runs. The tail takes every byte
            // left, and is empty when none remain.
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }

            // Both branches return the same construction. A failed error code leaves the tree
            // ending at error, with later bytes unread.
            return new Packet(new Protocol(null, null, null, root, ""));
        } else return new Packet(new Protocol(null, null, null, root, ""));
    }
}
