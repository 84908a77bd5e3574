/*
 * Encodes and decodes the 4D41 exchange in a frame of a two-byte big-endian length, an eight-byte
 * header and a two-byte command code, followed by a body. rend writes a fixed marker, two option
 * bytes, the full, macLen, key and MACData values, an optional separator chosen by the script and
 * an optional tail, then back-fills the length prefix. parse reads length, header, command and
 * error into a SectionWrap tree. It hands that tree and the request params to the script before
 * asking it for the MAC width.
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

import gallador.welbera.main.script.ScriptFor4D41;

/**
 * Builds and reads the 4D41 exchange. On success the response carries the MAC, as long as the
 * script gives from the request's macLen, then an optional one-byte tailSep and a tail.
 */
public class Proto4D41 extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor4D41 script = new ScriptFor4D41();
        script.set$packet(params);
        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            // The header is converted as in the other commands: an Integer is zero-padded to eight
            // digits, a String uses the default charset, and a Character keeps its low eight bits.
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
        bs.put(Util.hexString2Bytes("4D41"));
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        // A fixed byte always precedes the two option bytes.
        bs.put(Util.hexString2Bytes("50"));
        // An alg$option of 0 writes 0x31 and 1 writes 0x32; any other value writes nothing, which
        // shortens the frame by one byte. A missing or non-Integer value throws
        // NullPointerException or ClassCastException directly, because this switch is outside any
        // try.
        switch ((Integer) data.get("alg$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            default:
                break;
        }
        // A type$option of 0 writes 0x30 and 1 writes 0x31; other values write nothing and are not
        // rejected.
        switch ((Integer) data.get("type$option")) {
            case 0: {
                bs.put(Util.hexString2Bytes("30"));
                break;
            }
            case 1: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            default:
                break;
        }
        try {
            byte[] full = null;
            Object tmpfull = data.get("full");
            if (tmpfull instanceof Integer) {
                // %01d sets only a minimum width, so 5 becomes the single byte "5" but 12 becomes
                // the two bytes "12".
                full = String.format("%01d", tmpfull).getBytes();
            } else if (tmpfull instanceof byte[]) {
                full = (byte[]) tmpfull;
            } else if (tmpfull instanceof String) {
                full = ((String) tmpfull).getBytes();
            } else if (tmpfull instanceof Character) {
                full = new byte[1];
                full[0] = (byte) (((Character) tmpfull).charValue() & 0xFF);
            } else if (tmpfull instanceof Byte) {
                full = new byte[1];
                full[0] = (Byte) tmpfull;
            } else {
                full = null;
            }
            if (full == null) {
                throw new SydApiException("full " + "是必须字段", -1);
            }
            bs.put(full);
        } catch (Exception e) {
            throw new SydApiException("full " + "填充错误", -1);
        }
        try {
            byte[] macLen = null;
            Object tmpmacLen = data.get("macLen");
            if (tmpmacLen instanceof Integer) {
                // The same minimum-width rule holds here: a macLen of 8 is written as "8", but 16
                // takes two bytes.
                macLen = String.format("%01d", tmpmacLen).getBytes();
            } else if (tmpmacLen instanceof byte[]) {
                macLen = (byte[]) tmpmacLen;
            } else if (tmpmacLen instanceof String) {
                macLen = ((String) tmpmacLen).getBytes();
            } else if (tmpmacLen instanceof Character) {
                macLen = new byte[1];
                macLen[0] = (byte) (((Character) tmpmacLen).charValue() & 0xFF);
            } else if (tmpmacLen instanceof Byte) {
                macLen = new byte[1];
                macLen[0] = (Byte) tmpmacLen;
            } else {
                macLen = null;
            }
            if (macLen == null) {
                throw new SydApiException("macLen " + "是必须字段", -1);
            }
            bs.put(macLen);
        } catch (Exception e) {
            throw new SydApiException("macLen " + "填充错误", -1);
        }
        try {
            byte[] key = null;
            Object tmpkey = data.get("key");
            if (tmpkey instanceof Integer) {
                // Integer key and MACData values are written as plain decimal digits with no
                // padding, so the field width follows the value.
                key = String.format("%d", tmpkey).getBytes();
            } else if (tmpkey instanceof byte[]) {
                key = (byte[]) tmpkey;
            } else if (tmpkey instanceof String) {
                key = ((String) tmpkey).getBytes();
            } else if (tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) (((Character) tmpkey).charValue() & 0xFF);
            } else if (tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = (Byte) tmpkey;
            } else {
                key = null;
            }
            if (key == null) {
                throw new SydApiException("key " + "是必须字段", -1);
            }
            bs.put(key);
        } catch (Exception e) {
            throw new SydApiException("key " + "填充错误", -1);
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
                MACData[0] = (byte) (((Character) tmpMACData).charValue() & 0xFF);
            } else if (tmpMACData instanceof Byte) {
                MACData = new byte[1];
                MACData[0] = (Byte) tmpMACData;
            } else {
                MACData = null;
            }
            if (MACData == null) {
                throw new SydApiException("MACData " + "是必须字段", -1);
            }
            bs.put(MACData);
        } catch (Exception e) {
            throw new SydApiException("MACData " + "填充错误", -1);
        }
        // The script, given params through set$packet at the start of rend, decides whether the
        // two separator bytes go in ahead of the tail.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            byte[] tail = null;
            // Unlike the required fields, tail is optional: a null or unsupported value writes
            // nothing and raises no error.
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) tmptail;
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) tmptail).charValue() & 0xFF);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte) tmptail;
            } else {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail " + "填充错误", -1);
        }
        // The prefix holds every byte after itself, high byte first; for example, 10 bytes after
        // the prefix are stored as 0x00, 0x0A.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0XFF & (len / 256)));
        bs.put(1, (byte) (0XFF & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // Flip turns the bytes written into bb into the readable range, so bb must still be in
        // write mode when passed in.
        bb.flip();
        ScriptFor4D41 script = new ScriptFor4D41();
        SectionWrap root = new SectionWrap();
        // The script holds the live section tree, so by the time macLen is asked for, the tree
        // already contains length, header, command and error.
        script.set$final(root);
        script.set$packet(params);
        SectionValue lengthSV = new SectionValue();
        int lengthLen = (2);
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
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
        // The call counts as a success only when the error code is two ASCII '0' characters or two
        // zero bytes.
        if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            SectionValue MACSV = new SectionValue();
            // The MAC width comes from the script at read time; if it exceeds the bytes that
            // remain, get throws BufferUnderflowException.
            int MACLen = script.macLen();
            MACSV.setEn("MAC");
            byte[] MACB = new byte[MACLen];
            MACSV.setValue(MACB);
            bb.get(MACB);
            dataSW.add(MACSV);
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = (1);
            // tailSep is read only when at least one byte follows the MAC; when the MAC ends the
            // buffer, tailSep is left out of the tree.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }
            SectionValue tailSV = new SectionValue();
            // tail takes every byte left after tailSep, and is an empty array when none remain.
            int tailLen = bb.remaining();
            // Because tailLen equals remaining, this test always holds, so every success path adds
            // a tail section, possibly of length zero.
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
            return new Packet(new Protocol(null, null, null, root, ""));
        }
        // On an error code, data holds only the error field and no MAC is read.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
