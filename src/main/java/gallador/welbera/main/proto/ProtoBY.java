/*
 * Builds and reads a length-prefixed byte message framed like ProtoBA's but carrying a different
 * command and body. rend writes a two-byte length slot, the header and a fixed two-byte command.
 * From params' "data" map it then writes zmki and zmk, a separator when the script asks for one,
 * three short option fields, an optional marker and an optional tail, and last back-fills the
 * length. parse reads length, header, command and a two-byte error code into a SectionWrap tree.
 * Only when that code signals success does it go on to read a one-byte zmkHead, a zmk and a
 * keyCheck sized by ScriptForBY, an optional one-byte tailSep and the rest as tail. In both
 * methods a fresh ScriptForBY gets the params map before any field is handled, and in parse also
 * the root, so its flag and length methods see the request and the sections already read.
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

import gallador.welbera.main.script.ScriptForBY;

public class ProtoBY extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Capacity is fixed at 10240 bytes; writing past it throws BufferOverflowException, which
        // inside a field try block surfaces as that field's fill-error exception.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForBY script = new ScriptForBY();
        // Handing the request map over first means separator() and tailSep(), called further down,
        // are asked of a script that already holds it.
        script.set$packet(params);
        // two-byte length prefix, filled in once the body is written
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer header is zero-padded to at least eight digits (7 gives "00000007"),
            // byte[] goes in unchanged, a String uses the platform default charset, a Character
            // keeps its low eight bits and a Byte is one byte; anything else, or no header, leaves
            // null.
            if (tmpheader instanceof Integer) {
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) (tmpheader);
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) (tmpheader)).charValue() & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = ((Byte) tmpheader);
            } else {
                header = null;
            }
            // An absent or unsupported header stops rendering with an exception.
            if(header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("4259"));
        // The unchecked cast and all lookups below rely on "data" being a map present in params.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        try {
            byte[] zmki = null;
            Object tmpzmki = data.get("zmki");
            // zmki is required; an Integer is written as plain decimal with no padding, so 5 gives
            // one byte and 123 gives three.
            if (tmpzmki instanceof Integer) {
                zmki = String.format("%d", tmpzmki).getBytes();
            } else if (tmpzmki instanceof byte[]) {
                zmki = (byte[]) (tmpzmki);
            } else if (tmpzmki instanceof String) {
                zmki = ((String) tmpzmki).getBytes();
            } else if (tmpzmki instanceof Character) {
                zmki = new byte[1];
                zmki[0] = (byte) (((Character) (tmpzmki)).charValue() & 0xff);
            } else if (tmpzmki instanceof Byte) {
                zmki = new byte[1];
                zmki[0] = ((Byte) tmpzmki);
            } else {
                zmki = null;
            }
            if(zmki == null) {
                throw new SydApiException("zmki 是必须字段", -1);
            }
            bs.put(zmki);
        } catch (Exception e) {
            throw new SydApiException("zmki 填充错误", -1);
        }
        // zmk is required, encoded by the same rules and written right after zmki with nothing
        // between them.
        try {
            byte[] zmk = null;
            Object tmpzmk = data.get("zmk");
            if (tmpzmk instanceof Integer) {
                zmk = String.format("%d", tmpzmk).getBytes();
            } else if (tmpzmk instanceof byte[]) {
                zmk = (byte[]) (tmpzmk);
            } else if (tmpzmk instanceof String) {
                zmk = ((String) tmpzmk).getBytes();
            } else if (tmpzmk instanceof Character) {
                zmk = new byte[1];
                zmk[0] = (byte) (((Character) (tmpzmk)).charValue() & 0xff);
            } else if (tmpzmk instanceof Byte) {
                zmk = new byte[1];
                zmk[0] = ((Byte) tmpzmk);
            } else {
                zmk = null;
            }
            if(zmk == null) {
                throw new SydApiException("zmk 是必须字段", -1);
            }
            bs.put(zmk);
        } catch (Exception e) {
            throw new SydApiException("zmk 填充错误", -1);
        }
        // The separator field exists only when script.separator() returns true; then data must
        // supply a value or rendering fails, and when it returns false any separator in data is
        // ignored.
        if (script.separator()) {
            do {
                try {
                    byte[] separator = null;
                    Object tmpseparator = data.get("separator");
                    if (tmpseparator instanceof Integer) {
                        separator = String.format("%d", tmpseparator).getBytes();
                    } else if (tmpseparator instanceof byte[]) {
                        separator = (byte[]) (tmpseparator);
                    } else if (tmpseparator instanceof String) {
                        separator = ((String) tmpseparator).getBytes();
                    } else if (tmpseparator instanceof Character) {
                        separator = new byte[1];
                        separator[0] = (byte) (((Character) (tmpseparator)).charValue() & 0xff);
                    } else if (tmpseparator instanceof Byte) {
                        separator = new byte[1];
                        separator[0] = ((Byte) tmpseparator);
                    } else {
                        separator = null;
                    }
                    if(separator == null) {
                        throw new SydApiException("separator 是必须字段", -1);
                    }
                    bs.put(separator);
                } catch (Exception e) {
                    throw new SydApiException("separator 填充错误", -1);
                }
            } while(false);
        }
        try {
            byte[] zmkSolution = null;
            Object tmpzmkSolution = data.get("zmkSolution");
            if (tmpzmkSolution instanceof Integer) {
                // %01d sets a minimum width of one, so it neither pads nor truncates: 3 gives "3"
                // but 12 gives "12", two bytes; a String or byte[] is written at whatever length
                // it has.
                zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();
            } else if (tmpzmkSolution instanceof byte[]) {
                zmkSolution = (byte[]) (tmpzmkSolution);
            } else if (tmpzmkSolution instanceof String) {
                zmkSolution = ((String) tmpzmkSolution).getBytes();
            } else if (tmpzmkSolution instanceof Character) {
                zmkSolution = new byte[1];
                zmkSolution[0] = (byte) (((Character) (tmpzmkSolution)).charValue() & 0xff);
            } else if (tmpzmkSolution instanceof Byte) {
                zmkSolution = new byte[1];
                zmkSolution[0] = ((Byte) tmpzmkSolution);
            } else {
                zmkSolution = null;
            }
            if(zmkSolution == null) {
                throw new SydApiException("zmkSolution 是必须字段", -1);
            }
            bs.put(zmkSolution);
        } catch (Exception e) {
            throw new SydApiException("zmkSolution 填充错误", -1);
        }
        // lmkSolution is required and encoded by the same minimum-width-one rule, directly after
        // zmkSolution.
        try {
            byte[] lmkSolution = null;
            Object tmplmkSolution = data.get("lmkSolution");
            if (tmplmkSolution instanceof Integer) {
                lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof byte[]) {
                lmkSolution = (byte[]) (tmplmkSolution);
            } else if (tmplmkSolution instanceof String) {
                lmkSolution = ((String) tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof Character) {
                lmkSolution = new byte[1];
                lmkSolution[0] = (byte) (((Character) (tmplmkSolution)).charValue() & 0xff);
            } else if (tmplmkSolution instanceof Byte) {
                lmkSolution = new byte[1];
                lmkSolution[0] = ((Byte) tmplmkSolution);
            } else {
                lmkSolution = null;
            }
            if(lmkSolution == null) {
                throw new SydApiException("lmkSolution 是必须字段", -1);
            }
            bs.put(lmkSolution);
        } catch (Exception e) {
            throw new SydApiException("lmkSolution 填充错误", -1);
        }
        // keyCheckType completes the three option fields, written back to back in the order
        // zmkSolution, lmkSolution, keyCheckType.
        try {
            byte[] keyCheckType = null;
            Object tmpkeyCheckType = data.get("keyCheckType");
            if (tmpkeyCheckType instanceof Integer) {
                keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof byte[]) {
                keyCheckType = (byte[]) (tmpkeyCheckType);
            } else if (tmpkeyCheckType instanceof String) {
                keyCheckType = ((String) tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof Character) {
                keyCheckType = new byte[1];
                keyCheckType[0] = (byte) (((Character) (tmpkeyCheckType)).charValue() & 0xff);
            } else if (tmpkeyCheckType instanceof Byte) {
                keyCheckType = new byte[1];
                keyCheckType[0] = ((Byte) tmpkeyCheckType);
            } else {
                keyCheckType = null;
            }
            if(keyCheckType == null) {
                throw new SydApiException("keyCheckType 是必须字段", -1);
            }
            bs.put(keyCheckType);
        } catch (Exception e) {
            throw new SydApiException("keyCheckType 填充错误", -1);
        }
        // The fixed two-byte marker goes between keyCheckType and tail only when the script's
        // tailSep() returns true.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) (tmptail);
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) (((Character) (tmptail)).charValue() & 0xff);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = ((Byte) tmptail);
            } else {
                tail = null;
            }
            // Tail is optional: a missing or unsupported value adds no bytes and raises no error.
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // Length covers every byte after the two-byte prefix, stored big-endian; a 45-byte body
        // gives 45/256 = 0 and 45%256 = 45, i.e. bytes 0x00 0x2D.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // Returned unflipped, with position just past the last byte written.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip expects write mode with position at the end of the received data; it moves the
        // limit there and rewinds to 0 so parsing starts at the length prefix.
        bb.flip();
        ScriptForBY script = new ScriptForBY();
        SectionWrap root = new SectionWrap();
        // Root and params are set before any read, so zmkLen() and keyCheckLen() run with every
        // earlier section already in the tree.
        script.set$final(root);
        script.set$packet(params);
        // Fixed-size reads are unconditional; bb.get throws BufferUnderflowException when too few
        // bytes remain, and the length read here is stored as read, not checked against the buffer
        // size.
        do {
            SectionValue lengthSV = new SectionValue();
            int lengthLen = 2;
            lengthSV.setEn("length");
            byte[] lengthB = new byte[lengthLen];
            lengthSV.setValue(lengthB);
            bb.get(lengthB);
            root.add(lengthSV);
        } while (false);
        do {
            SectionValue headerSV = new SectionValue();
            int headerLen = 8;
            headerSV.setEn("header");
            byte[] headerB = new byte[headerLen];
            headerSV.setValue(headerB);
            bb.get(headerB);
            root.add(headerSV);
        } while (false);
        do {
            SectionValue commandSV = new SectionValue();
            int commandLen = 2;
            commandSV.setEn("command");
            byte[] commandB = new byte[commandLen];
            commandSV.setValue(commandB);
            bb.get(commandB);
            root.add(commandSV);
        } while (false);
        do {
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
            // the reply body follows only on error code "00"
            if (!((48 == (errorB[0]) && 48 == (errorB[1])) || (errorB[0] == 0x0 && errorB[1] == 0x0))) break;
            do {
                SectionValue zmkHeadSV = new SectionValue();
                // zmkHead is a single byte read before zmk and kept as its own section rather than
                // as part of zmk.
                int zmkHeadLen = 1;
                zmkHeadSV.setEn("zmkHead");
                byte[] zmkHeadB = new byte[zmkHeadLen];
                zmkHeadSV.setValue(zmkHeadB);
                bb.get(zmkHeadB);
                dataSW.add(zmkHeadSV);
            } while(false);
            do {
                SectionValue zmkSV = new SectionValue();
                // zmk has no fixed size; its byte count comes from script.zmkLen(), and a count
                // larger than what remains makes bb.get throw.
                int zmkLen = script.zmkLen();
                zmkSV.setEn("zmk");
                byte[] zmkB = new byte[zmkLen];
                zmkSV.setValue(zmkB);
                bb.get(zmkB);
                dataSW.add(zmkSV);
            } while(false);
            do {
                SectionValue keyCheckSV = new SectionValue();
                // keyCheck is likewise sized by the script, through keyCheckLen(), and follows zmk
                // directly.
                int keyCheckLen = script.keyCheckLen();
                keyCheckSV.setEn("keyCheck");
                byte[] keyCheckB = new byte[keyCheckLen];
                keyCheckSV.setValue(keyCheckB);
                bb.get(keyCheckB);
                dataSW.add(keyCheckSV);
            } while(false);
            // tailSep is read only if at least one byte remains after keyCheck.
            if(bb.remaining() >= (1)) do {
                SectionValue tailSepSV = new SectionValue();
                int tailSepLen = 1;
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            } while(false);
            // remaining() is never negative, so this check always passes and tail takes everything
            // left, possibly zero bytes, consuming the buffer to its limit.
            if(bb.remaining() >= (0)) do {
                SectionValue tailSV = new SectionValue();
                int tailLen = bb.remaining();
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            } while(false);
        } while (false);

        // Only the section tree carries data into Protocol; its other arguments are null and an
        // empty string.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
