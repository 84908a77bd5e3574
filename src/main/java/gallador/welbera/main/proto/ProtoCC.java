/*
 * Builds and reads a length-prefixed binary message for a single command exchange. rend writes a
 * two-byte placeholder, the header, a fixed two-byte command code, then the fields of the
 * request's "data" map in a fixed order. Some bytes are written only when a ScriptForCC instance
 * asks for them, and the placeholder is then back-filled with the body length. parse reads a reply
 * with matching framing into a SectionWrap tree: length, header and command go at the root and the
 * rest under "data", and reading stops after the error code unless it signals success. Each call
 * makes its own ScriptForCC and hands it the request map, and parse also hands it the result tree
 * before sizing the variable-length field.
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

import gallador.welbera.main.script.ScriptForCC;

/**
 * Holds no fields, so rend and parse share no state between calls and each depends only on its
 * arguments and the script it creates.
 */
public class ProtoCC extends ProtoOpt {

    /**
     * Every field in params.get("data") goes through the same conversion: an Integer becomes
     * zero-padded decimal text, a byte[] is used as is, a String is encoded with the platform
     * default charset, and a Character or Byte becomes one byte. The returned buffer is left in
     * write mode, with its position just past the last byte written.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        // The fixed 10 KiB capacity bounds the whole message, and a larger one makes put throw
        // BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10*1024);
        ScriptForCC script = new ScriptForCC();
        // The script receives the request map before sca, dca and tailSep are queried below, so it
        // has the request in hand when those choices are made.
        script.set$packet(params);
        // placeholder for the two-byte length prefix, filled in at the end
        bs.put(new byte[2]);
        try{
            byte[] header = null;
            // A missing key and an unsupported type both leave header null and end in the same
            // exception.
            Object tmpheader = params.get("header");
            if(tmpheader instanceof Integer) {
                // "%08d" pads to eight digits, so 42 becomes "00000042", and a value with more
                // digits is written in full at its longer width.
                header = String.format("%08d", tmpheader).getBytes();
            }else if(tmpheader instanceof byte[]) {
                header = (byte[])tmpheader;
            }else if(tmpheader instanceof String) {
                header = ((String)tmpheader).getBytes();
            }else if(tmpheader instanceof Character) {
                // Only the low eight bits of the char are kept, so a char above 0xFF loses its
                // high byte.
                header = new byte[1];
                header[0] = (byte)((Character)tmpheader & 0xFF);
            }else if(tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte)tmpheader;
            }else{
                header = null;
            }
            // SydApiException is unchecked, because rend declares no throws, so the catch below
            // also catches this exception and the caller always sees the fill-error message
            // instead.
            if(null == header)
                throw new SydApiException("header 是必须字段", -1);
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // A fixed two-byte command code always follows the header.
        bs.put(Util.hexString2Bytes("4343"));
        // If "data" is absent, the first data.get throws NullPointerException inside the sourceZpk
        // try block, and the caller gets the sourceZpk fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        try{
            byte[] sourceZpk = null;
            Object tmpsourceZpk = data.get("sourceZpk");
            if(tmpsourceZpk instanceof Integer) {
                sourceZpk = String.format("%d", tmpsourceZpk).getBytes();
            }else if(tmpsourceZpk instanceof byte[]) {
                sourceZpk = (byte[])tmpsourceZpk;
            }else if(tmpsourceZpk instanceof String) {
                sourceZpk = ((String)tmpsourceZpk).getBytes();
            }else if(tmpsourceZpk instanceof Character) {
                sourceZpk = new byte[1];
                sourceZpk[0] = (byte)((Character)tmpsourceZpk & 0xFF);
            }else if(tmpsourceZpk instanceof Byte) {
                sourceZpk = new byte[1];
                sourceZpk[0] = (Byte)tmpsourceZpk;
            }else{
                sourceZpk = null;
            }
            if(null == sourceZpk)
                throw new SydApiException("sourceZpk 是必须字段", -1);
            bs.put(sourceZpk);
        } catch (Exception e) {
            throw new SydApiException("sourceZpk 填充错误", -1);
        }
        try{
            byte[] purposeZpk = null;
            Object tmppurposeZpk = data.get("purposeZpk");
            if(tmppurposeZpk instanceof Integer) {
                purposeZpk = String.format("%d", tmppurposeZpk).getBytes();
            }else if(tmppurposeZpk instanceof byte[]) {
                purposeZpk = (byte[])tmppurposeZpk;
            }else if(tmppurposeZpk instanceof String) {
                purposeZpk = ((String)tmppurposeZpk).getBytes();
            }else if(tmppurposeZpk instanceof Character) {
                purposeZpk = new byte[1];
                purposeZpk[0] = (byte)((Character)tmppurposeZpk & 0xFF);
            }else if(tmppurposeZpk instanceof Byte) {
                purposeZpk = new byte[1];
                purposeZpk[0] = (Byte)tmppurposeZpk;
            }else{
                purposeZpk = null;
            }
            if(null == purposeZpk)
                throw new SydApiException("purposeZpk 是必须字段", -1);
            bs.put(purposeZpk);
        } catch (Exception e) {
            throw new SydApiException("purposeZpk 填充错误", -1);
        }
        try{
            byte[] algorithmKey = null;
            Object tmpalgorithmKey = data.get("algorithmKey");
            if(tmpalgorithmKey instanceof Integer) {
                // "%01d" adds no padding, so 7 becomes "7" and 123 becomes "123".
                algorithmKey = String.format("%01d", tmpalgorithmKey).getBytes();
            }else if(tmpalgorithmKey instanceof byte[]) {
                algorithmKey = (byte[])tmpalgorithmKey;
            }else if(tmpalgorithmKey instanceof String) {
                algorithmKey = ((String)tmpalgorithmKey).getBytes();
            }else if(tmpalgorithmKey instanceof Character) {
                algorithmKey = new byte[1];
                algorithmKey[0] = (byte)((Character)tmpalgorithmKey & 0xFF);
            }else if(tmpalgorithmKey instanceof Byte) {
                algorithmKey = new byte[1];
                algorithmKey[0] = (Byte)tmpalgorithmKey;
            }else{
                algorithmKey = null;
            }
            // algorithmKey is optional: a missing or unsupported value writes nothing and raises
            // no error.
            if(null != algorithmKey)
            bs.put(algorithmKey);
        } catch (Exception e) {
            throw new SydApiException("algorithmKey 填充错误", -1);
        }
        // These switches are outside any try block. A missing option key makes the int unboxing
        // throw NullPointerException, and a non-Integer value throws ClassCastException, both
        // reaching the caller unwrapped.
        if(script.sca()){
            // Option 0 and option 1 each write one fixed byte, and any other value writes nothing
            // for this field.
            switch ((int)data.get("sca$option")) {
                case 0:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("32"));
                    break;
                default:
                    break;
            }
        }
        if(script.dca()){
            switch ((int)data.get("dca$option")) {
                case 0:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("32"));
                    break;
                default:
                    break;
            }
        }
        try{
            byte[] businessKey = null;
            Object tmpbusinessKey = data.get("businessKey");
            if(tmpbusinessKey instanceof Integer) {
                businessKey = String.format("%01d", tmpbusinessKey).getBytes();
            }else if(tmpbusinessKey instanceof byte[]) {
                businessKey = (byte[])tmpbusinessKey;
            }else if(tmpbusinessKey instanceof String) {
                businessKey = ((String)tmpbusinessKey).getBytes();
            }else if(tmpbusinessKey instanceof Character) {
                businessKey = new byte[1];
                businessKey[0] = (byte)((Character)tmpbusinessKey & 0xFF);
            }else if(tmpbusinessKey instanceof Byte) {
                businessKey = new byte[1];
                businessKey[0] = (Byte)tmpbusinessKey;
            }else{
                businessKey = null;
            }
            if(null == businessKey)
                throw new SydApiException("businessKey 是必须字段", -1);
            bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // Two fixed bytes always sit between businessKey and sourcePinBlock.
        bs.put(Util.hexString2Bytes("3132"));
        try{
            byte[] sourcePinBlock = null;
            Object tmpsourcePinBlock = data.get("sourcePinBlock");
            if(tmpsourcePinBlock instanceof Integer) {
                sourcePinBlock = String.format("%d", tmpsourcePinBlock).getBytes();
            }else if(tmpsourcePinBlock instanceof byte[]) {
                sourcePinBlock = (byte[])tmpsourcePinBlock;
            }else if(tmpsourcePinBlock instanceof String) {
                sourcePinBlock = ((String)tmpsourcePinBlock).getBytes();
            }else if(tmpsourcePinBlock instanceof Character) {
                sourcePinBlock = new byte[1];
                sourcePinBlock[0] = (byte)((Character)tmpsourcePinBlock & 0xFF);
            }else if(tmpsourcePinBlock instanceof Byte) {
                sourcePinBlock = new byte[1];
                sourcePinBlock[0] = (Byte)tmpsourcePinBlock;
            }else{
                sourcePinBlock = null;
            }
            if(null == sourcePinBlock)
                throw new SydApiException("sourcePinBlock 是必须字段", -1);
            bs.put(sourcePinBlock);
        } catch (Exception e) {
            throw new SydApiException("sourcePinBlock 填充错误", -1);
        }
        try{
            byte[] sourcePinBlockFormat = null;
            Object tmpsourcePinBlockFormat = data.get("sourcePinBlockFormat");
            if(tmpsourcePinBlockFormat instanceof Integer) {
                // Both PIN block format fields pad an Integer to two digits, so 1 becomes "01".
                sourcePinBlockFormat = String.format("%02d", tmpsourcePinBlockFormat).getBytes();
            }else if(tmpsourcePinBlockFormat instanceof byte[]) {
                sourcePinBlockFormat = (byte[])tmpsourcePinBlockFormat;
            }else if(tmpsourcePinBlockFormat instanceof String) {
                sourcePinBlockFormat = ((String)tmpsourcePinBlockFormat).getBytes();
            }else if(tmpsourcePinBlockFormat instanceof Character) {
                sourcePinBlockFormat = new byte[1];
                sourcePinBlockFormat[0] = (byte)((Character)tmpsourcePinBlockFormat & 0xFF);
            }else if(tmpsourcePinBlockFormat instanceof Byte) {
                sourcePinBlockFormat = new byte[1];
                sourcePinBlockFormat[0] = (Byte)tmpsourcePinBlockFormat;
            }else{
                sourcePinBlockFormat = null;
            }
            if(null == sourcePinBlockFormat)
                throw new SydApiException("sourcePinBlockFormat 是必须字段", -1);
            bs.put(sourcePinBlockFormat);
        } catch (Exception e) {
            throw new SydApiException("sourcePinBlockFormat 填充错误", -1);
        }
        try{
            byte[] purposePinBlockFormat = null;
            Object tmppurposePinBlockFormat = data.get("purposePinBlockFormat");
            if(tmppurposePinBlockFormat instanceof Integer) {
                purposePinBlockFormat = String.format("%02d", tmppurposePinBlockFormat).getBytes();
            }else if(tmppurposePinBlockFormat instanceof byte[]) {
                purposePinBlockFormat = (byte[])tmppurposePinBlockFormat;
            }else if(tmppurposePinBlockFormat instanceof String) {
                purposePinBlockFormat = ((String)tmppurposePinBlockFormat).getBytes();
            }else if(tmppurposePinBlockFormat instanceof Character) {
                purposePinBlockFormat = new byte[1];
                purposePinBlockFormat[0] = (byte)((Character)tmppurposePinBlockFormat & 0xFF);
            }else if(tmppurposePinBlockFormat instanceof Byte) {
                purposePinBlockFormat = new byte[1];
                purposePinBlockFormat[0] = (Byte)tmppurposePinBlockFormat;
            }else{
                purposePinBlockFormat = null;
            }
            if(null == purposePinBlockFormat)
                throw new SydApiException("purposePinBlockFormat 是必须字段", -1);
            bs.put(purposePinBlockFormat);
        } catch (Exception e) {
            throw new SydApiException("purposePinBlockFormat 填充错误", -1);
        }
        try{
            byte[] account = null;
            Object tmpaccount = data.get("account");
            if(tmpaccount instanceof Integer) {
                // Pads an Integer account to twelve digits, so 123 becomes "000000000123".
                account = String.format("%012d", tmpaccount).getBytes();
            }else if(tmpaccount instanceof byte[]) {
                account = (byte[])tmpaccount;
            }else if(tmpaccount instanceof String) {
                account = ((String)tmpaccount).getBytes();
            }else if(tmpaccount instanceof Character) {
                account = new byte[1];
                account[0] = (byte)((Character)tmpaccount & 0xFF);
            }else if(tmpaccount instanceof Byte) {
                account = new byte[1];
                account[0] = (Byte)tmpaccount;
            }else{
                account = null;
            }
            if(null == account)
                throw new SydApiException("account 是必须字段", -1);
            bs.put(account);
        } catch (Exception e) {
            throw new SydApiException("account 填充错误", -1);
        }
        // When the script asks for it, a fixed two-byte separator goes before the optional tail.
        if(script.tailSep())
            bs.put(Util.hexString2Bytes("3139"));
        try{
            byte[] tail = null;
            Object tmptail = data.get("tail");
            if(tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            }else if(tmptail instanceof byte[]) {
                tail = (byte[])tmptail;
            }else if(tmptail instanceof String) {
                tail = ((String)tmptail).getBytes();
            }else if(tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte)((Character)tmptail & 0xFF);
            }else if(tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte)tmptail;
            }else{
                tail = null;
            }
            // Like algorithmKey, tail is optional and is skipped when null or of an unsupported
            // type.
            if(null != tail)
            bs.put(tail);
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        // The prefix counts every byte after itself, so a message whose position ends at 42 gets
        // length 40.
        int len = bs.position() - 2;
        // The length is written big-endian into the placeholder with absolute puts, which leave
        // the position unchanged: 300 gives 1 then 44, and 40 gives 0 then 40. Lengths of 65536
        // and up cannot occur, because the buffer holds 10240 bytes.
        bs.put(0, (byte)((len / 256) & 0xFF));
        bs.put(1, (byte)((len % 256) & 0xFF));
        return bs;
    }

    /**
     * A field longer than the bytes left makes bb.get throw BufferUnderflowException.
     */
    public Packet parse(ByteBuffer bb, Map<String,Object> params) {
        // flip turns a buffer just filled by the caller into read mode, so bb must arrive with its
        // position at the end of the reply data. A buffer already in read mode would instead be
        // cut off at its old position.
        bb.flip();
        ScriptForCC script = new ScriptForCC();
        SectionWrap root = new SectionWrap();
        // The script gets the result tree and the request map before dcaLen is called further
        // down.
        script.set$final(root);
        script.set$packet(params);
        // Each field follows the same steps: name it, attach a fresh array as its value, fill that
        // array from the buffer, then add it to its parent.
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        // Header and command are read at fixed widths of 8 and 2 bytes, whatever widths rend wrote
        // for the request.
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
        // Only the error field is given format "X". It is the first child of "data", and it is
        // read before the success check so that a failed reply still carries it.
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // success is "00" in ASCII or two zero bytes; otherwise only the error code is returned
        if (((48 == (int)errorB[0]) && (48 == (int)errorB[1])) || ((0 == errorB[0]) && (0 == errorB[1]))) {
        } else {
            // On failure the tree holds only length, header, command and data.error, and the rest
            // of the buffer is left unread.
            return new Packet(new Protocol(null, null, null, root, ""));
        }
        SectionValue pinLenSV = new SectionValue();
        int pinLenLen = 2;
        pinLenSV.setEn("pinLen");
        byte[] pinLenB = new byte[pinLenLen];
        pinLenSV.setValue(pinLenB);
        bb.get(pinLenB);
        dataSW.add(pinLenSV);
        SectionValue purposePinBlockSV = new SectionValue();
        // This field has no fixed width, and its byte count comes from the script, which by now
        // holds both the request map and the tree built so far.
        int purposePinBlockLen = script.dcaLen();
        purposePinBlockSV.setEn("purposePinBlock");
        byte[] purposePinBlockB = new byte[purposePinBlockLen];
        purposePinBlockSV.setValue(purposePinBlockB);
        bb.get(purposePinBlockB);
        dataSW.add(purposePinBlockSV);
        SectionValue purposePinBlockFormatSV = new SectionValue();
        int purposePinBlockFormatLen = 2;
        purposePinBlockFormatSV.setEn("purposePinBlockFormat");
        byte[] purposePinBlockFormatB = new byte[purposePinBlockFormatLen];
        purposePinBlockFormatSV.setValue(purposePinBlockFormatB);
        bb.get(purposePinBlockFormatB);
        dataSW.add(purposePinBlockFormatSV);
        SectionValue tailSepSV = new SectionValue();
        int tailSepLen = 1;
        // tailSep is taken only when at least one byte remains, so a reply that ends at
        // purposePinBlockFormat has neither tailSep nor any tail bytes.
        if(bb.remaining() >= tailSepLen){
            tailSepSV.setEn("tailSep");
            byte[] tailSepB = new byte[tailSepLen];
            tailSepSV.setValue(tailSepB);
            bb.get(tailSepB);
            dataSW.add(tailSepSV);
        }
        SectionValue tailSV = new SectionValue();
        // tailLen is set to bb.remaining(), so the check below always passes, and tail takes every
        // leftover byte and is added even when that is zero bytes.
        int tailLen = bb.remaining();
        if(bb.remaining() >= tailLen){
            tailSV.setEn("tail");
            byte[] tailB = new byte[tailLen];
            tailSV.setValue(tailB);
            bb.get(tailB);
            dataSW.add(tailSV);
        }
        // On success the same tree shape is returned, with the reply fields under "data" in the
        // order they were read.
        return new Packet(new Protocol(null, null, null, root, ""));
    }

}
