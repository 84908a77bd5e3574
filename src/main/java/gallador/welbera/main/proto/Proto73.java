/*
 * Serializes a request map into a length-prefixed byte frame and splits a reply frame into named
 * sections. rend writes a two-byte placeholder, then the header, a fixed two-byte constant, key
 * lengths and key values from the nested data map, an optional separator and tail, and finally
 * patches the placeholder with the body length. parse flips the buffer it gets, so it expects one
 * still in write mode, like the one rend returns, and reads the length, header, command and error
 * fields at fixed widths. A ScriptFor73 instance, given the params map, supplies the variable
 * lengths and the flags that decide which optional fields appear.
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

import gallador.welbera.main.script.ScriptFor73;

public class Proto73 extends ProtoOpt {
    /**
     * Each value field accepts Integer, byte[], String, Character or Byte: an Integer is written
     * as ASCII decimal digits, a Character is narrowed to its low byte, and a String uses the
     * platform default charset.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        // Capacity is fixed at 10240 bytes, so a larger frame makes put throw
        // BufferOverflowException; inside the try blocks that surfaces as the field's fill-error
        // exception.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor73 script = new ScriptFor73();
        // The script receives the request params before any of its length or flag queries below.
        script.set$packet(params);

        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[]{0, 0});
        // SydApiException is thrown here with no throws clause, so it is unchecked and the catch
        // below also catches it; a missing header therefore ends as the fill-error exception, not
        // the required-field one.
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // For example 42 becomes the eight ASCII digits 00000042, the same width parse
                // reads back as header.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) ((Character) tmpheader).charValue();
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader);
            } else {
                header = null;
            }
            if (header == null) throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // Two fixed bytes from a hex constant sit between the header and the key fields; parse
        // reads these two bytes back as command.
        bs.put(Util.hexString2Bytes("3733"));

        // Unchecked cast; a null data map makes the data.get calls below throw inside their try
        // blocks, so it is reported as a fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // Not validated: an Integer becomes four zero-padded digits (12 gives 0012), and null or
        // any other type writes nothing.
        Object privateKeyLength = script.privateKeyLen();
        if (privateKeyLength instanceof Integer) {
            bs.put(String.format("%04d", privateKeyLength).getBytes());
        } else if (privateKeyLength instanceof byte[]) {
            bs.put((byte[]) privateKeyLength);
        } else if (privateKeyLength instanceof String) {
            bs.put(((String) privateKeyLength).getBytes());
        } else if (privateKeyLength instanceof Character) {
            bs.put((byte) ((Character) privateKeyLength).charValue());
        } else if (privateKeyLength instanceof Byte) {
            bs.put((Byte) privateKeyLength);
        }
        // The tag is written only when the script flag is set; an Integer tag is zero-padded to 27
        // digits.
        if (script.useLocalKey()) {
            try {
                byte[] privateKeyTag = null;
                Object tmpprivateKeyTag = data.get("privateKeyTag");
                if (tmpprivateKeyTag instanceof Integer) {
                    privateKeyTag = String.format("%027d", tmpprivateKeyTag).getBytes();
                } else if (tmpprivateKeyTag instanceof byte[]) {
                    privateKeyTag = (byte[]) tmpprivateKeyTag;
                } else if (tmpprivateKeyTag instanceof String) {
                    privateKeyTag = ((String) tmpprivateKeyTag).getBytes();
                } else if (tmpprivateKeyTag instanceof Character) {
                    privateKeyTag = new byte[1];
                    privateKeyTag[0] = (byte) ((Character) tmpprivateKeyTag).charValue();
                } else if (tmpprivateKeyTag instanceof Byte) {
                    privateKeyTag = new byte[1];
                    privateKeyTag[0] = ((Byte) tmpprivateKeyTag);
                } else {
                    privateKeyTag = null;
                }
                if (privateKeyTag == null) throw new SydApiException("privateKeyTag 是必须字段", -1);
                bs.put(privateKeyTag);
            } catch (Exception e) {
                throw new SydApiException("privateKeyTag 填充错误", -1);
            }
        }
        // privateKey is always required; an Integer is written with no padding, so 7 gives the
        // single byte for 7.
        try {
            byte[] privateKey = null;
            Object tmpprivateKey = data.get("privateKey");
            if (tmpprivateKey instanceof Integer) {
                privateKey = String.format("%d", tmpprivateKey).getBytes();
            } else if (tmpprivateKey instanceof byte[]) {
                privateKey = (byte[]) tmpprivateKey;
            } else if (tmpprivateKey instanceof String) {
                privateKey = ((String) tmpprivateKey).getBytes();
            } else if (tmpprivateKey instanceof Character) {
                privateKey = new byte[1];
                privateKey[0] = (byte) ((Character) tmpprivateKey).charValue();
            } else if (tmpprivateKey instanceof Byte) {
                privateKey = new byte[1];
                privateKey[0] = ((Byte) tmpprivateKey);
            } else {
                privateKey = null;
            }
            if (privateKey == null) throw new SydApiException("privateKey 是必须字段", -1);
            bs.put(privateKey);
        } catch (Exception e) {
            throw new SydApiException("privateKey 填充错误", -1);
        }

        // Uses the same four-digit and write-nothing rules as privateKeyLength.
        Object cipherKeyLength = script.cipherKeyLen();
        if (cipherKeyLength instanceof Integer) {
            bs.put(String.format("%04d", cipherKeyLength).getBytes());
        } else if (cipherKeyLength instanceof byte[]) {
            bs.put((byte[]) cipherKeyLength);
        } else if (cipherKeyLength instanceof String) {
            bs.put(((String) cipherKeyLength).getBytes());
        } else if (cipherKeyLength instanceof Character) {
            bs.put((byte) ((Character) cipherKeyLength).charValue());
        } else if (cipherKeyLength instanceof Byte) {
            bs.put((Byte) cipherKeyLength);
        }
        try {
            byte[] cipherKey = null;
            Object tmpcipherKey = data.get("cipherKey");
            if (tmpcipherKey instanceof Integer) {
                cipherKey = String.format("%d", tmpcipherKey).getBytes();
            } else if (tmpcipherKey instanceof byte[]) {
                cipherKey = (byte[]) tmpcipherKey;
            } else if (tmpcipherKey instanceof String) {
                cipherKey = ((String) tmpcipherKey).getBytes();
            } else if (tmpcipherKey instanceof Character) {
                cipherKey = new byte[1];
                cipherKey[0] = (byte) ((Character) tmpcipherKey).charValue();
            } else if (tmpcipherKey instanceof Byte) {
                cipherKey = new byte[1];
                cipherKey[0] = ((Byte) tmpcipherKey);
            } else {
                cipherKey = null;
            }
            if (cipherKey == null) throw new SydApiException("cipherKey 是必须字段", -1);
            bs.put(cipherKey);
        } catch (Exception e) {
            throw new SydApiException("cipherKey 填充错误", -1);
        }

        // The format gives at least one digit and no fixed width, so 3 gives 3 and 15 gives 15.
        try {
            byte[] lmk = null;
            Object tmplmk = data.get("lmk");
            if (tmplmk instanceof Integer) {
                lmk = String.format("%01d", tmplmk).getBytes();
            } else if (tmplmk instanceof byte[]) {
                lmk = (byte[]) tmplmk;
            } else if (tmplmk instanceof String) {
                lmk = ((String) tmplmk).getBytes();
            } else if (tmplmk instanceof Character) {
                lmk = new byte[1];
                lmk[0] = (byte) ((Character) tmplmk).charValue();
            } else if (tmplmk instanceof Byte) {
                lmk = new byte[1];
                lmk[0] = ((Byte) tmplmk);
            } else {
                lmk = null;
            }
            if (lmk == null) throw new SydApiException("lmk 是必须字段", -1);
            bs.put(lmk);
        } catch (Exception e) {
            throw new SydApiException("lmk 填充错误", -1);
        }

        // The separator bytes come from a hex constant and appear only when the script flag is
        // true.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        // The tail is optional: null or an unsupported type is simply omitted, while any thrown
        // failure becomes the tail fill error.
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
                tail[0] = (byte) ((Character) tmptail).charValue();
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = ((Byte) tmptail);
            } else {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // big-endian length of everything after the prefix
        int len = bs.position() - 2;
        // The body length is split into high and low bytes, so 300 gives 0x01 and 0x2C; with the
        // buffer capacity the body is at most 10238 bytes, which always fits in two bytes.
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // Returned without flip, with position at the end of the frame, which is the state parse's
        // flip needs.
        return bs;
    }

    /**
     * Reads the fixed-width head, then the success-only fields whose widths come partly from the
     * script; every bb.get throws BufferUnderflowException when the frame is shorter than the
     * width it asks for.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip sets the limit to the old position and rewinds, so only bytes already written are
        // read.
        bb.flip();
        ScriptFor73 script = new ScriptFor73();
        SectionWrap root = new SectionWrap();
        // The root is handed to the script before any section is added; sections appended later
        // are in the same root object.
        script.set$final(root);
        script.set$packet(params);

        SectionValue lengthSV = new SectionValue();
        // The prefix is kept as raw bytes and is not checked against the number of bytes actually
        // present.
        int lengthLen = 2 ;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);

        SectionValue headerSV = new SectionValue();
        int headerLen = 8 ;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);

        SectionValue commandSV = new SectionValue();
        int commandLen = 2 ;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);

        // The data wrapper is attached to root first and filled afterwards, so its order in root
        // follows length, header and command.
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);

        SectionValue errorSV = new SectionValue();
        int errorLen = 2 ;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);

        // the remaining fields are only present on success ("00" or two zero bytes)
        if(('0' == errorB[0] && '0' ==  errorB[1])||(errorB[0] == 0 && errorB[1] == 0)){

            SectionValue lmkHeadSV = new SectionValue();
            int lmkHeadLen = 1 ;
            lmkHeadSV.setEn("lmkHead");
            byte[] lmkHeadB = new byte[lmkHeadLen];
            lmkHeadSV.setValue(lmkHeadB);
            bb.get(lmkHeadB);
            dataSW.add(lmkHeadSV);

            SectionValue lmkSV = new SectionValue();
            // The width is asked of the script only now, after length, header, command and error
            // are already in the tree.
            int lmkLen = script.lmkLen().intValue() ;
            lmkSV.setEn("lmk");
            byte[] lmkB = new byte[lmkLen];
            lmkSV.setValue(lmkB);
            bb.get(lmkB);
            dataSW.add(lmkSV);

            SectionValue keyCheckSV = new SectionValue();
            // The key check is always 16 bytes, so a success reply needs at least 1 + lmkLen + 16
            // bytes after the error code.
            int keyCheckLen = 16 ;
            keyCheckSV.setEn("keyCheck");
            byte[] keyCheckB = new byte[keyCheckLen];
            keyCheckSV.setValue(keyCheckB);
            bb.get(keyCheckB);
            dataSW.add(keyCheckSV);

            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1 ;
            // The separator byte is read only when at least one byte remains and its value is not
            // compared with anything; with zero bytes left the section is omitted.
            if(bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }

            SectionValue tailSV = new SectionValue();
            int tailLen = bb.remaining() ;
            // The tail takes every byte that remains, so this check always passes. The tail section
            // is always added, as an empty array when nothing is left.
            if(bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
        }
        // Only the section tree carries data into the Protocol; the other constructor arguments
        // are null or an empty string.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
