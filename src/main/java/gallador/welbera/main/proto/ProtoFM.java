/*
 * Builds an outgoing FM command frame from a request map and parses the matching reply into a tree
 * of named sections. rend writes a two-byte length placeholder, then the header, the fixed command
 * bytes and the option byte. It then adds each field of the "data" sub-map in a fixed order and
 * patches the placeholder with the byte count that follows it. parse reads length, header, command
 * and a two-byte error code, and reads the key fields only when that code signals success. In both
 * directions a fresh ScriptForFM, given the request map, decides which optional fields appear and,
 * when parsing, how long the variable ones are.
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

import gallador.welbera.main.script.ScriptForFM;

/**
 * FM命令 选项填充
 */
public class ProtoFM extends ProtoOpt{

    /**
     * Fills a fixed 10240-byte buffer and returns it with its position at the end of the frame,
     * not flipped, so a reader must flip it first. Each field is converted from Integer, byte[],
     * String, Character or Byte to bytes in its own try block, so a failing field reports its own
     * name. A frame larger than the buffer makes put throw BufferOverflowException; inside a
     * field's try block this comes back as that field's 填充错误 error.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForFM script = new ScriptForFM();
           // The script gets the request map here, ahead of the separator() and tailSep() calls
           // that decide the optional bytes below.
           script.set$packet(params);
        // Two zero bytes reserve the big-endian length prefix, which is overwritten once the whole
        // frame has been written.
        bs.put(new byte[2]);
                // 报文头
                try {
                    byte[] header = null;
                    Object tmpheader = params.get("header");
                    // An Integer header is zero-padded to eight decimal digits, e.g. 123 becomes
                    // "00000123" (8 bytes). A String is encoded with the platform default charset,
                    // so its byte length can differ from its character count.
                    if(tmpheader instanceof Integer) header = String.format("%08d", ((Integer)tmpheader)).getBytes();
                    else if(tmpheader instanceof byte[]) header = (byte[])tmpheader;
                    else if(tmpheader instanceof String) header = ((String)tmpheader).getBytes();
                    else if(tmpheader instanceof Character) {
                        header = new byte[1];
                        header[0] = (byte)(((Character)tmpheader).charValue() & 0xff);
                    }
                    else if(tmpheader instanceof Byte) {
                        header = new byte[1];
                        header[0] = (Byte)tmpheader;
                    }
                    else header = null;
                    // A missing key, a null value or any other type leaves header null, so header
                    // is required.
                    if (header == null) {
                        throw new SydApiException("header 是必须字段", -1);
                    }
                    bs.put(header);
                }catch (Exception e){
                    // Any failure in the block above, including the required-field throw and a
                    // buffer overflow, is replaced by this single 填充错误 error, so callers see this
                    // message rather than the 是必须字段 one.
                    throw new SydApiException("header 填充错误", -1);
                }
                // 命令
                bs.put(Util.hexString2Bytes("464D"));
                //data区域
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>)params.get("data");
                // Neither data nor key$option is guarded: a missing "data" map or a null
                // key$option throws NullPointerException, and a non-Integer value throws
                // ClassCastException, outside any try block. Option 0 and option 1 each add one
                // fixed byte, and any other value adds nothing and still continues.
                switch ((Integer)data.get("key$option")){
                    case 0:
                        bs.put(Util.hexString2Bytes("30"));
                        break;
                    case 1:
                        bs.put(Util.hexString2Bytes("31"));
                        break;
                    default:break;
                }
                // zmk
                try {
                    byte[] zmk = null;
                    Object tmpzmk = data.get("zmk");
                    // Unlike the header, an Integer key is written as plain decimal with no
                    // padding or fixed width, e.g. 7 becomes the single byte of "7". A byte[] is
                    // written as given, so its length is up to the caller.
                    if(tmpzmk instanceof Integer) zmk = String.format("%d", ((Integer)tmpzmk)).getBytes();
                    else if(tmpzmk instanceof byte[]) zmk = (byte[])tmpzmk;
                    else if(tmpzmk instanceof String) zmk = ((String)tmpzmk).getBytes();
                    else if(tmpzmk instanceof Character) {
                        zmk = new byte[1];
                        zmk[0] = (byte)(((Character)tmpzmk).charValue() & 0xff);
                    }
                    else if(tmpzmk instanceof Byte) {
                        zmk = new byte[1];
                        zmk[0] = (Byte)tmpzmk;
                    }
                    else zmk = null;
                    if (zmk == null) {
                        throw new SydApiException("zmk 是必须字段", -1);
                    }
                    bs.put(zmk);
                }catch (Exception e){
                    throw new SydApiException("zmk 填充错误", -1);
                }
                // zek/zak
                try {
                    byte[] zekOrzak = null;
                    Object tmpzekOrzak = data.get("zekOrzak");
                    // Same conversion as zmk, and required in the same way; the two keys are
                    // written back to back with no delimiter between them.
                    if(tmpzekOrzak instanceof Integer) zekOrzak = String.format("%d", ((Integer)tmpzekOrzak)).getBytes();
                    else if(tmpzekOrzak instanceof byte[]) zekOrzak = (byte[])tmpzekOrzak;
                    else if(tmpzekOrzak instanceof String) zekOrzak = ((String)tmpzekOrzak).getBytes();
                    else if(tmpzekOrzak instanceof Character) {
                        zekOrzak = new byte[1];
                        zekOrzak[0] = (byte)(((Character)tmpzekOrzak).charValue() & 0xff);
                    }
                    else if(tmpzekOrzak instanceof Byte) {
                        zekOrzak = new byte[1];
                        zekOrzak[0] = (Byte)tmpzekOrzak;
                    }
                    else zekOrzak = null;
                    if (zekOrzak == null) {
                        throw new SydApiException("zekOrzak 是必须字段", -1);
                    }
                    bs.put(zekOrzak);
                }catch (Exception e){
                    throw new SydApiException("zekOrzak 填充错误", -1);
                }
                // 业务方发起密钥类型
                try {
                    byte[] businessKey = null;
                    Object tmpbusinessKey = data.get("businessKey");
                    // "%01d" only sets a minimum width of one, so it behaves like "%d": 12 becomes
                    // two bytes, not one, and a negative value keeps its minus sign.
                    if(tmpbusinessKey instanceof Integer) businessKey = String.format("%01d", ((Integer)tmpbusinessKey)).getBytes();
                    else if(tmpbusinessKey instanceof byte[]) businessKey = (byte[])tmpbusinessKey;
                    else if(tmpbusinessKey instanceof String) businessKey = ((String)tmpbusinessKey).getBytes();
                    else if(tmpbusinessKey instanceof Character) {
                        businessKey = new byte[1];
                        businessKey[0] = (byte)(((Character)tmpbusinessKey).charValue() & 0xff);
                    }
                    else if(tmpbusinessKey instanceof Byte) {
                        businessKey = new byte[1];
                        businessKey[0] = (Byte)tmpbusinessKey;
                    }
                    else businessKey = null;
                    if (businessKey == null) {
                        throw new SydApiException("businessKey 是必须字段", -1);
                    }
                    bs.put(businessKey);
                }catch (Exception e){
                    throw new SydApiException("businessKey 填充错误", -1);
                }
                // 分隔符
                if (script.separator()) {
                    try {
                        byte[] separator = null;
                        Object tmpseparator = data.get("separator");
                        if(tmpseparator instanceof Integer) separator = String.format("%d", ((Integer)tmpseparator)).getBytes();
                        else if(tmpseparator instanceof byte[]) separator = (byte[])tmpseparator;
                        else if(tmpseparator instanceof String) separator = ((String)tmpseparator).getBytes();
                        else if(tmpseparator instanceof Character) {
                            separator = new byte[1];
                            separator[0] = (byte)(((Character)tmpseparator).charValue() & 0xff);
                        }
                        else if(tmpseparator instanceof Byte) {
                            separator = new byte[1];
                            separator[0] = (Byte)tmpseparator;
                        }
                        else separator = null;
                        if (separator == null) {
                            throw new SydApiException("separator 是必须字段", -1);
                        }
                        bs.put(separator);
                    }catch (Exception e){
                        throw new SydApiException("separator 填充错误", -1);
                    }
                }
                // zmk方案
                try {
                    byte[] zmkSolution = null;
                    Object tmpzmkSolution = data.get("zmkSolution");
                    // Same single-digit minimum-width formatting as businessKey; nothing enforces
                    // that the result is one byte long.
                    if(tmpzmkSolution instanceof Integer) zmkSolution = String.format("%01d", ((Integer)tmpzmkSolution)).getBytes();
                    else if(tmpzmkSolution instanceof byte[]) zmkSolution = (byte[])tmpzmkSolution;
                    else if(tmpzmkSolution instanceof String) zmkSolution = ((String)tmpzmkSolution).getBytes();
                    else if(tmpzmkSolution instanceof Character) {
                        zmkSolution = new byte[1];
                        zmkSolution[0] = (byte)(((Character)tmpzmkSolution).charValue() & 0xff);
                    }
                    else if(tmpzmkSolution instanceof Byte) {
                        zmkSolution = new byte[1];
                        zmkSolution[0] = (Byte)tmpzmkSolution;
                    }
                    else zmkSolution = null;
                    if (zmkSolution == null) {
                        throw new SydApiException("zmkSolution 是必须字段", -1);
                    }
                    bs.put(zmkSolution);
                }catch (Exception e){
                    throw new SydApiException("zmkSolution 填充错误", -1);
                }
                // lmk方案标识
                try {
                    byte[] lmkSolution = null;
                    Object tmplmkSolution = data.get("lmkSolution");
                    // Converted and required in the same way as zmkSolution.
                    if(tmplmkSolution instanceof Integer) lmkSolution = String.format("%01d", ((Integer)tmplmkSolution)).getBytes();
                    else if(tmplmkSolution instanceof byte[]) lmkSolution = (byte[])tmplmkSolution;
                    else if(tmplmkSolution instanceof String) lmkSolution = ((String)tmplmkSolution).getBytes();
                    else if(tmplmkSolution instanceof Character) {
                        lmkSolution = new byte[1];
                        lmkSolution[0] = (byte)(((Character)tmplmkSolution).charValue() & 0xff);
                    }
                    else if(tmplmkSolution instanceof Byte) {
                        lmkSolution = new byte[1];
                        lmkSolution[0] = (Byte)tmplmkSolution;
                    }
                    else lmkSolution = null;
                    if (lmkSolution == null) {
                        throw new SydApiException("lmkSolution 是必须字段", -1);
                    }
                    bs.put(lmkSolution);
                }catch (Exception e){
                    throw new SydApiException("lmkSolution 填充错误", -1);
                }
                // 密钥校验类型
                try {
                    byte[] keyCheckType = null;
                    Object tmpkeyCheckType = data.get("keyCheckType");
                    // Last required field. Its value is written just before the optional tail
                    // separator and tail.
                    if(tmpkeyCheckType instanceof Integer) keyCheckType = String.format("%01d", ((Integer)tmpkeyCheckType)).getBytes();
                    else if(tmpkeyCheckType instanceof byte[]) keyCheckType = (byte[])tmpkeyCheckType;
                    else if(tmpkeyCheckType instanceof String) keyCheckType = ((String)tmpkeyCheckType).getBytes();
                    else if(tmpkeyCheckType instanceof Character) {
                        keyCheckType = new byte[1];
                        keyCheckType[0] = (byte)(((Character)tmpkeyCheckType).charValue() & 0xff);
                    }
                    else if(tmpkeyCheckType instanceof Byte) {
                        keyCheckType = new byte[1];
                        keyCheckType[0] = (Byte)tmpkeyCheckType;
                    }
                    else keyCheckType = null;
                    if (keyCheckType == null) {
                        throw new SydApiException("keyCheckType 是必须字段", -1);
                    }
                    bs.put(keyCheckType);
                }catch (Exception e){
                    throw new SydApiException("keyCheckType 填充错误", -1);
                }
                // 尾分隔符
                if (script.tailSep()) {
                    // Two fixed bytes are appended when the script requests a tail separator;
                    // nothing from the map is used here.
                    bs.put(Util.hexString2Bytes("3139"));
                }
                // 报文尾
                try {
                    // The tail is read from the data map, not from the top-level params where the
                    // header came from.
                    byte[] tail = null;
                    Object tmptail = data.get("tail");
                    if(tmptail instanceof Integer) tail = String.format("%d", ((Integer)tmptail)).getBytes();
                    else if(tmptail instanceof byte[]) tail = (byte[])tmptail;
                    else if(tmptail instanceof String) tail = ((String)tmptail).getBytes();
                    else if(tmptail instanceof Character) {
                        tail = new byte[1];
                        tail[0] = (byte)(((Character)tmptail).charValue() & 0xff);
                    }
                    else if(tmptail instanceof Byte) {
                        tail = new byte[1];
                        tail[0] = (Byte)tmptail;
                    }
                    else tail = null;
                    // Unlike every other field, the tail is optional. A missing value or an
                    // unsupported type is skipped without an error.
                    if (tail != null) {
                        bs.put(tail);
                    }
                }catch (Exception e){
                    throw new SydApiException("tail 填充错误", -1);
                }
        // The length counts everything after the two prefix bytes. For example, 300 bytes give 300
        // / 256 = 1 in the first byte and 300 % 256 = 44 in the second.
        int len = bs.position() - 2;
        // Absolute puts leave the position at the end of the frame, so it still marks the frame's
        // size when returned.
        bs.put(0, (byte)(0xff & len / 256));
        bs.put(1, (byte)(0xff & len % 256));
        return bs;
    }

    /**
     * Expects bb in write mode with the reply just received, since it flips the buffer first.
     * Fields are read strictly in order with get, so a reply shorter than the fixed part or a
     * script-given length throws BufferUnderflowException, which is not caught here. The stored
     * length prefix is recorded but never checked against the bytes actually present.
     */
    public Packet parse(ByteBuffer bb , Map<String, Object> params){
        bb.flip();
        ScriptForFM script = new ScriptForFM();
        SectionWrap root = new SectionWrap();
        // The script holds the same root tree that is filled below. Its zekChoice, zakChoice and
        // length calls therefore run after length, header, command and error have been added to
        // the tree.
        script.set$final(root);
          script.set$packet(params);

        SectionValue lengthSV = new SectionValue();
        // The two length bytes are kept raw, not converted to an int.
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        // The reply header is read as exactly eight bytes, matching the zero-padded Integer form
        // rend writes.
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
        // The data wrapper joins root before it has children, so fields added to it later are
        // already reachable from root when the script is consulted.
        root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        // The error bytes are tagged with format "X"; the raw bytes are what the success test
        // below compares.
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // Success is either two bytes of 48 (ASCII '0') or two zero bytes. Any other code skips
        // every key field, and the packet carries only length, header, command and error.
        if((48== errorB[0] && 48== errorB[1])||(errorB[0]==0&&errorB[1]==0)) {
            // zekChoice is called once for the one-byte head and again for the key itself, so both
            // must agree for the reply to be read in step.
            if(script.zekChoice()) {
        SectionValue zekZmkHeadSV = new SectionValue();
        int zekZmkHeadLen = 1;
        zekZmkHeadSV.setEn("zekZmkHead");
        byte[] zekZmkHeadB = new byte[zekZmkHeadLen];
        zekZmkHeadSV.setValue(zekZmkHeadB);
        bb.get(zekZmkHeadB);
        dataSW.add(zekZmkHeadSV);
        }
            if(script.zekChoice()) {
        SectionValue zekZmkSV = new SectionValue();
        // The ZEK key length comes from the script, which can see the request and the fields
        // already parsed.
        int zekZmkLen = script.zekZmkLen();
        zekZmkSV.setEn("zekZmk");
        byte[] zekZmkB = new byte[zekZmkLen];
        zekZmkSV.setValue(zekZmkB);
        bb.get(zekZmkB);
        dataSW.add(zekZmkSV);
        }
            // zakChoice is checked independently of zekChoice, so a reply can carry neither, one
            // or both key blocks, always ZEK before ZAK.
            if(script.zakChoice()) {
        SectionValue zakZmkHeadSV = new SectionValue();
        int zakZmkHeadLen = 1;
        zakZmkHeadSV.setEn("zakZmkHead");
        byte[] zakZmkHeadB = new byte[zakZmkHeadLen];
        zakZmkHeadSV.setValue(zakZmkHeadB);
        bb.get(zakZmkHeadB);
        dataSW.add(zakZmkHeadSV);
        }
            if(script.zakChoice()) {
        SectionValue zakZmkSV = new SectionValue();
        int zakZmkLen = script.zakZmkLen();
        zakZmkSV.setEn("zakZmk");
        byte[] zakZmkB = new byte[zakZmkLen];
        zakZmkSV.setValue(zakZmkB);
        bb.get(zakZmkB);
        dataSW.add(zakZmkSV);
        }
        SectionValue keyCheckSV = new SectionValue();
        // The check value is read whenever the reply succeeded, with its length again supplied by
        // the script.
        int keyCheckLen = script.keyCheckLen();
        keyCheckSV.setEn("keyCheck");
        byte[] keyCheckB = new byte[keyCheckLen];
        keyCheckSV.setValue(keyCheckB);
        bb.get(keyCheckB);
        dataSW.add(keyCheckSV);
        SectionValue tailSepSV = new SectionValue();
        int tailSepLen = 1;
        // One byte is taken as the tail separator whenever any byte remains. If the reply carries
        // only a tail, its first byte lands in tailSep instead.
        if (bb.remaining()>=tailSepLen) {
            tailSepSV.setEn("tailSep");
            byte[] tailSepB = new byte[tailSepLen];
            tailSepSV.setValue(tailSepB);
            bb.get(tailSepB);
            dataSW.add(tailSepSV);
        }
        SectionValue tailSV = new SectionValue();
        // The tail takes every byte left, so this condition is always true. A tail value is always
        // added, empty when nothing remains.
        int tailLen = bb.remaining();
        if (bb.remaining()>=tailLen) {
            tailSV.setEn("tail");
            byte[] tailB = new byte[tailLen];
            tailSV.setValue(tailB);
            bb.get(tailB);
            dataSW.add(tailSV);
        }
       // The packet wraps the root tree; every other Protocol argument is null or empty here.
       return new Packet(new Protocol(null,null,null,root,""));
        }else {
            // Non-success replies return the same kind of packet, and only the error section tells
            // the caller which case occurred.
            return new Packet(new Protocol(null,null,null,root,""));
        }
    }
}
