/*
 * Builds a request for a fixed two-byte command and reads back its reply. rend writes a two-byte
 * length placeholder, the header, the command code and then the fields of the params "data" map in
 * a fixed order, and finally back-fills the length. A ScriptForY0 built from the same params
 * decides which optional parts are written and supplies the data length. parse reads the reply
 * into a SectionWrap tree: the fixed-width length, header, command and error fields, and then,
 * only when the error code means success, the cipherData (length given by the script), an optional
 * separator byte and the tail.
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

import gallador.welbera.main.script.ScriptForY0;

@SuppressWarnings("unused")
public class ProtoY0 extends ProtoOpt{

    /**
     * Serialises params into a fresh 10240-byte buffer and returns it in write mode, with the
     * position just past the last byte, so a caller must flip it before reading. A field that
     * overflows the capacity raises BufferOverflowException; inside the try blocks below, that
     * surfaces as the field's fill error.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {

        ByteBuffer bs = ByteBuffer.allocate(10240);
        // The script is handed the whole params map before any of its methods (dataLen,
        // vectorLength, vector, tailSep) is queried further down.
        ScriptForY0  script = new ScriptForY0();
        script.set$packet(params);

        // placeholder for the two length bytes, filled in at the end
        byte[] ewalk = new byte[2];
        bs.put(ewalk);

        // Header conversion: an Integer becomes eight zero-padded ASCII digits (42 -> "00000042"),
        // a byte[] is used as is, a String uses the default charset, a Character keeps only its
        // low 8 bits and a Byte is one byte. Any other type or a missing key counts as absent,
        // which is an error here. Any exception inside the try, including an overflow from put, is
        // rethrown as the fill-error SydApiException.
        try{
            byte[] header = null;
            Object temp = params.get("header");
            if (temp instanceof Integer) {
                header = String.format("%08d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                header = (byte[]) temp;
            } else if (temp instanceof String) {
                header = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                header = new byte[1];
                header[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                header = new byte[1];
                header[0] = (byte) temp;
            } else  {
                header = null;
            }
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e){
            throw new SydApiException("header 填充错误", -1);
        }

        // Fixed two-byte command code, which fills the two bytes that parse later reads as
        // "command".
        bs.put(Util.hexString2Bytes("5930"));


        // Unchecked cast. If "data" is missing, data is null, and the first data.get below throws
        // inside its try, so the failure is reported as the srcKeyType fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");

        // srcKeyType follows the header rules, except that an Integer is padded to three digits (7
        // -> "007").
        try{
            byte[] srcKeyType = null;
            Object temp = data.get("srcKeyType");
            if (temp instanceof Integer) {
                srcKeyType = String.format("%03d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                srcKeyType = (byte[]) temp;
            } else if (temp instanceof String) {
                srcKeyType = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                srcKeyType = new byte[1];
                srcKeyType[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                srcKeyType = new byte[1];
                srcKeyType[0] = (byte) temp;
            } else  {
                srcKeyType = null;
            }
            if (srcKeyType == null) {
                throw new SydApiException("srcKeyType 是必须字段", -1);
            }
            bs.put(srcKeyType);
        } catch (Exception e){
            throw new SydApiException("srcKeyType 填充错误", -1);
        }
        // The option selects one byte: 0 through 5 map in order to hex 31 through 36, and any
        // other number appends nothing, leaving the message one byte shorter. A missing value
        // fails unboxing in the switch with NullPointerException, and a non-Integer fails the
        // cast; neither is wrapped in SydApiException.
        Integer option = (Integer) data.get("sca$option");
        switch (option){
            case 0: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 1:{
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            case 2:{
                bs.put(Util.hexString2Bytes("33"));
                break;
            }
            case 3:{
                bs.put(Util.hexString2Bytes("34"));
                break;
            }
            case 4:{
                bs.put(Util.hexString2Bytes("35"));
                break;
            }
            case 5:{
                bs.put(Util.hexString2Bytes("36"));
                break;
            }
            default:
                break;
        }

        // desKeyType uses the same conversion as srcKeyType, including three-digit padding for an
        // Integer.
        try{
            byte[] desKeyType = null;
            Object temp = data.get("desKeyType");
            if (temp instanceof Integer) {
                desKeyType = String.format("%03d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                desKeyType = (byte[]) temp;
            } else if (temp instanceof String) {
                desKeyType = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                desKeyType = new byte[1];
                desKeyType[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                desKeyType = new byte[1];
                desKeyType[0] = (byte) temp;
            } else  {
                desKeyType = null;
            }
            if (desKeyType == null) {
                throw new SydApiException("desKeyType 是必须字段", -1);
            }
            bs.put(desKeyType);
        } catch (Exception e){
            throw new SydApiException("desKeyType 填充错误", -1);
        }
        // dca$option uses the same 0 to 5 table as sca$option.
        option = (Integer) data.get("dca$option");
        switch (option){
            case 0: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 1:{
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            case 2:{
                bs.put(Util.hexString2Bytes("33"));
                break;
            }
            case 3:{
                bs.put(Util.hexString2Bytes("34"));
                break;
            }
            case 4:{
                bs.put(Util.hexString2Bytes("35"));
                break;
            }
            case 5:{
                bs.put(Util.hexString2Bytes("36"));
                break;
            }
            default:
                break;
        }
        // Only 0 through 3 are accepted here (hex 31 to 34). Values 4 and 5, which are valid for
        // the two key options, write nothing.
        option = (Integer) data.get("roundModel$option");
        switch (option){
            case 0: {
                bs.put(Util.hexString2Bytes("31"));
                break;
            }
            case 1:{
                bs.put(Util.hexString2Bytes("32"));
                break;
            }
            case 2:{
                bs.put(Util.hexString2Bytes("33"));
                break;
            }
            case 3:{
                bs.put(Util.hexString2Bytes("34"));
                break;
            }
            default:
                break;
        }
        // sDEK and the fields after it format an Integer without padding (7 -> "7", 1234 ->
        // "1234"), so their width depends on the value.
        try{
            byte[] sDEK = null;
            Object temp = data.get("sDEK");
            if (temp instanceof Integer) {
                sDEK = String.format("%d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                sDEK = (byte[]) temp;
            } else if (temp instanceof String) {
                sDEK = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                sDEK = new byte[1];
                sDEK[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                sDEK = new byte[1];
                sDEK[0] = (byte) temp;
            } else  {
                sDEK = null;
            }
            if (sDEK == null) {
                throw new SydApiException("sDEK 是必须字段", -1);
            }
            bs.put(sDEK);
        } catch (Exception e){
            throw new SydApiException("sDEK 填充错误", -1);
        }
        try{
            byte[] dDEK = null;
            Object temp = data.get("dDEK");
            if (temp instanceof Integer) {
                dDEK = String.format("%d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                dDEK = (byte[]) temp;
            } else if (temp instanceof String) {
                dDEK = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                dDEK = new byte[1];
                dDEK[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                dDEK = new byte[1];
                dDEK[0] = (byte) temp;
            } else  {
                dDEK = null;
            }
            if (dDEK == null) {
                throw new SydApiException("dDEK 是必须字段", -1);
            }
            bs.put(dDEK);
        } catch (Exception e){
            throw new SydApiException("dDEK 填充错误", -1);
        }


        // The data-length field comes from the script, not from measuring infoData. An Integer is
        // written as four digits (16 -> "0016"). A null or unsupported type writes nothing and
        // raises no error.
        Object obj = script.dataLen();
        if(obj instanceof Integer)
            bs.put(String.format("%04d", (Integer)obj).getBytes());
        else if(obj instanceof byte[])
            bs.put((byte[])obj);
        else if(obj instanceof String)
            bs.put(((String) obj).getBytes());
        else if(obj instanceof Character)
            bs.put((byte)((Character)obj&0xff));
        else if(obj instanceof Byte)
            bs.put((Byte)obj);

        // infoData is required and follows its length field directly.
        try{
            byte[] infoData = null;
            Object temp = data.get("infoData");
            if (temp instanceof Integer) {
                infoData = String.format("%d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                infoData = (byte[]) temp;
            } else if (temp instanceof String) {
                infoData = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                infoData = new byte[1];
                infoData[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                infoData = new byte[1];
                infoData[0] = (byte) temp;
            } else  {
                infoData = null;
            }
            if (infoData == null) {
                throw new SydApiException("infoData 是必须字段", -1);
            }
            bs.put(infoData);
        } catch (Exception e){
            throw new SydApiException("infoData 填充错误", -1);
        }

        // The length and the vector are checked independently, so either can be written without
        // the other. An Integer length is written as two digits (8 -> "08").
        if (script.vectorLength()) {
            obj = script.vectorLen();
            if(obj instanceof Integer)
                bs.put(String.format("%02d", (Integer)obj).getBytes());
            else if(obj instanceof byte[])
                bs.put((byte[])obj);
            else if(obj instanceof String)
                bs.put(((String) obj).getBytes());
            else if(obj instanceof Character)
                bs.put((byte)((Character)obj&0xff));
            else if(obj instanceof Byte)
                bs.put((Byte)obj);
        }
        // vector is required only when the script asks for it; otherwise its entry in data is
        // never read.
        if (script.vector()) {
            try{
                byte[] vector = null;
                Object temp = data.get("vector");
                if (temp instanceof Integer) {
                    vector = String.format("%d", (Integer) temp).getBytes();
                } else if (temp instanceof byte[]) {
                    vector = (byte[]) temp;
                } else if (temp instanceof String) {
                    vector = ((String) temp).getBytes();
                } else if (temp instanceof Character) {
                    vector = new byte[1];
                    vector[0] = (byte) ((char) temp & 0xff);
                } else if (temp instanceof Byte) {
                    vector = new byte[1];
                    vector[0] = (byte) temp;
                } else  {
                    vector = null;
                }
                if (vector == null) {
                    throw new SydApiException("vector 是必须字段", -1);
                }
                bs.put(vector);
            } catch (Exception e){
                throw new SydApiException("vector 填充错误", -1);
            }
        }

        // A single fixed byte, written whether or not any vector parts were.
        bs.put(Util.hexString2Bytes("4E"));

        // Two separator bytes are written only when the script requests them.
        if (script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }

        // Unlike the fields above, tail is optional: a missing key or an unsupported type is
        // skipped silently.
        try{
            byte[] tail = null;
            Object temp = data.get("tail");
            if (temp instanceof Integer) {
                tail = String.format("%d", (Integer) temp).getBytes();
            } else if (temp instanceof byte[]) {
                tail = (byte[]) temp;
            } else if (temp instanceof String) {
                tail = ((String) temp).getBytes();
            } else if (temp instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) ((char) temp & 0xff);
            } else if (temp instanceof Byte) {
                tail = new byte[1];
                tail[0] = (byte) temp;
            } else  {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e){
            throw new SydApiException("tail 填充错误", -1);
        }

        // The length counts everything after the two prefix bytes and is stored high byte first.
        // For example, 300 body bytes give 300/256 = 1 and 300%256 = 44. Absolute puts leave the
        // position at the end of the message.
        int len = bs.position() - 2;
        bs.put(0, (byte)(0xFF&(len / 256)));
        bs.put(1, (byte)(0xFF&(len % 256)));

        return bs;
    }

    /**
     * Flips bb first, so the buffer must arrive with its position after the received bytes. Every
     * get throws BufferUnderflowException if fewer bytes remain than the field needs.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        ScriptForY0 script = new ScriptForY0();
        SectionWrap root = new SectionWrap();
        // The result tree and params are attached to the script before dataLen is asked for the
        // cipherData width.
        script.set$final(root);
        script.set$packet(params);

        SectionValue sectionValue;
        byte[] b;
        int length;

        // The fixed widths of 2, 8 and 2 assume a two-byte length, an eight-byte header and a
        // two-byte command, whatever header length the request used.
        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("length");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        sectionValue = new SectionValue();
        length = 8;
        sectionValue.setEn("header");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("command");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);
        root.add(sectionValue);

        SectionWrap sectionWrap = new SectionWrap();
        sectionWrap.setEn("data");
        root.add(sectionWrap);


        // The error code is the first entry in the "data" wrapper and decides whether anything
        // more is read.
        sectionValue = new SectionValue();
        length = 2;
        sectionValue.setEn("error");
        sectionValue.setFormat("X");
        b = new byte[length];
        sectionValue.setValue(b);
        bb.get(b);

        sectionWrap.add(sectionValue);


        // Success is either two ASCII '0' characters or two zero bytes; any other code skips the
        // rest of the reply.
        if (('0' == b[0] && '0' == b[1]) || (0 == b[0] && 0 == b[1])) {
            sectionValue = new SectionValue();
            // The cipherData width comes from script.dataLen(), not from the length prefix read
            // above.
            length = script.dataLen();
            sectionValue.setEn("cipherData");
            b = new byte[length];
            sectionValue.setValue(b);
            bb.get(b);

            sectionWrap.add(sectionValue);


            // The separator is read as one byte, and only if at least one byte is left.
            sectionValue = new SectionValue();
            length = 1;
            if(bb.remaining()>=length) {
                sectionValue.setEn("tailSep");
                b = new byte[length];
                sectionValue.setValue(b);
                bb.get(b);

                sectionWrap.add(sectionValue);
            }

            sectionValue = new SectionValue();
            // All remaining bytes become the tail; because length equals remaining, the section is
            // added even when it is empty.
            length = bb.remaining();
            if(bb.remaining()>=length) {
                sectionValue.setEn("tail");
                b = new byte[length];
                sectionValue.setValue(b);
                bb.get(b);

                sectionWrap.add(sectionValue);
            }

            return new Packet(new Protocol(null, null, null, root, ""));

        } else {
            // On failure the tree holds length, header, command and a data wrapper containing only
            // error.
            return new Packet(new Protocol(null, null, null, root, ""));
        }
    }
}
