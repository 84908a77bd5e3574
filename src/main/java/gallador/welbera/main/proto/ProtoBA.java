/*
 * Builds and reads one length-prefixed byte message. rend writes a two-byte length slot, then the
 * header from params and a fixed two-byte command. From params' "data" map it then writes an
 * option byte, pin, account, an optional marker and an optional tail, and finally back-fills the
 * length. parse walks a received buffer in the same order and splits it into named SectionValue
 * entries under a root SectionWrap. Its "data" child holds the error code and, only on success, a
 * pin block sized by ScriptForBA, a one-byte tailSep and the rest as tail. Each method gives the
 * params map to a fresh script before touching any field.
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

import gallador.welbera.main.script.ScriptForBA;

public class ProtoBA extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Fixed capacity of 10240 bytes; a message that grows past it makes a put throw
        // BufferOverflowException, which inside the field try blocks is reported as that field's
        // fill-error exception.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForBA script = new ScriptForBA();
        // The script receives the request map before anything is written, so tailSep() below is
        // asked of a script that already holds it.
        script.set$packet(params);
        // two-byte length prefix, filled in once the body is written
        bs.put(new byte[2]);
        try {
            byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer is zero-padded to at least eight digits (42 gives "00000042"), byte[] is
            // written as is, a String uses the platform default charset, and a Character or Byte
            // yields one byte, a Character keeping only its low eight bits; any other type or an
            // absent key leaves null.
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
            // Null means the header is absent or of an unsupported type, and rendering stops with
            // an exception.
            if(header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        bs.put(Util.hexString2Bytes("4241"));
        // The unchecked cast and every lookup below rely on "data" being a map present in params.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        // The option is unboxed from Integer, so it must be an Integer; 0 and 1 each write one
        // fixed byte, and any other value writes nothing at this position.
        switch ((Integer) data.get("alg$option")) {
            case 0:
                bs.put(Util.hexString2Bytes("30"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("31"));
                break;
        }
        try {
            byte[] pin = null;
            Object tmppin = data.get("pin");
            // Unlike the header, an Integer pin gets no padding: 1234 becomes the four bytes
            // "1234".
            if (tmppin instanceof Integer) {
                pin = String.format("%d", tmppin).getBytes();
            } else if (tmppin instanceof byte[]) {
                pin = (byte[]) (tmppin);
            } else if (tmppin instanceof String) {
                pin = ((String) tmppin).getBytes();
            } else if (tmppin instanceof Character) {
                pin = new byte[1];
                pin[0] = (byte) (((Character) (tmppin)).charValue() & 0xff);
            } else if (tmppin instanceof Byte) {
                pin = new byte[1];
                pin[0] = ((Byte) tmppin);
            } else {
                pin = null;
            }
            if(pin == null) {
                throw new SydApiException("pin 是必须字段", -1);
            }
            bs.put(pin);
        } catch (Exception e) {
            throw new SydApiException("pin 填充错误", -1);
        }
        // Account is required and encoded by the same rules as pin, and it follows the pin with
        // nothing between them.
        try {
            byte[] account = null;
            Object tmpaccount = data.get("account");
            if (tmpaccount instanceof Integer) {
                account = String.format("%d", tmpaccount).getBytes();
            } else if (tmpaccount instanceof byte[]) {
                account = (byte[]) (tmpaccount);
            } else if (tmpaccount instanceof String) {
                account = ((String) tmpaccount).getBytes();
            } else if (tmpaccount instanceof Character) {
                account = new byte[1];
                account[0] = (byte) (((Character) (tmpaccount)).charValue() & 0xff);
            } else if (tmpaccount instanceof Byte) {
                account = new byte[1];
                account[0] = ((Byte) tmpaccount);
            } else {
                account = null;
            }
            if(account == null) {
                throw new SydApiException("account 是必须字段", -1);
            }
            bs.put(account);
        } catch (Exception e) {
            throw new SydApiException("account 填充错误", -1);
        }
        // The two-byte marker goes between account and tail only when the script's tailSep()
        // returns true.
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
            // Tail is optional: a missing or unsupported value writes nothing and raises no error.
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // The length counts every byte after the two-byte prefix and is stored big-endian; a
        // 300-byte body gives 300/256 = 1 and 300%256 = 44, i.e. bytes 0x01 0x2C.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // Returned unflipped, with position just past the last written byte.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip expects the buffer in write mode with position at the end of the received bytes; it
        // sets the limit there and rewinds to 0 so reading starts at the length prefix.
        bb.flip();
        ScriptForBA script = new ScriptForBA();
        SectionWrap root = new SectionWrap();
        // Root and params reach the script before any read, so dcaLen() later runs with length,
        // header, command and error already in the tree.
        script.set$final(root);
        script.set$packet(params);
        // These fixed-size reads are unconditional; bb.get throws BufferUnderflowException when
        // fewer bytes remain, and the length read here is stored as read, not compared with the
        // buffer size.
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
                SectionValue pinBlockSV = new SectionValue();
                // The pin block has no fixed size; its byte count is whatever the script's
                // dcaLen() returns.
                int pinBlockLen = script.dcaLen();
                pinBlockSV.setEn("pinBlock");
                pinBlockSV.setFormat("X");
                byte[] pinBlockB = new byte[pinBlockLen];
                pinBlockSV.setValue(pinBlockB);
                bb.get(pinBlockB);
                dataSW.add(pinBlockSV);
            } while(false);
            // tailSep is taken only if at least one byte is left after the pin block.
            if(bb.remaining() >= (1)) do {
                SectionValue tailSepSV = new SectionValue();
                int tailSepLen = 1;
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            } while(false);
            // remaining() is never negative, so this check always passes and tail takes whatever
            // is left, possibly zero bytes, consuming the buffer to its limit.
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
