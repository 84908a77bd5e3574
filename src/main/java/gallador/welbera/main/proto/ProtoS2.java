/*
 * Encodes an S2 request into a length-prefixed byte buffer and decodes the matching reply into a
 * tree of named sections. rend reserves two bytes and then writes, in a fixed order, the header,
 * the command bytes, the storage type and a run of fields from the "data" map. Optional fields are
 * written only when the ScriptForS2 instance, which is handed the same params map, says so, and
 * the body length is filled in last. parse reads the reply in a fixed order: length, header and
 * command, then an error code under a "data" wrap, and the MAC only when the error code means
 * success. Each call makes its own ScriptForS2, so the only state the two methods share is the
 * params map the caller passes.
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

import gallador.welbera.main.script.ScriptForS2;

/**
 * Codec for the "S2" command: builds the MAC request and parses the MAC response.
 */
public class ProtoS2 extends ProtoOpt {
    /**
     * Builds the request in the order the receiver expects, so moving any block changes the wire
     * layout. Each field accepts Integer, byte[], String, Character or Byte. Integers are
     * zero-padded to the width in their format string, and the width is only a minimum, so a
     * longer number is written in full. The buffer comes back with its position at the end of the
     * written data and is not flipped, so the caller must flip it before reading or sending.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        // The 10240-byte capacity is a hard ceiling. A request larger than this makes put throw
        // BufferOverflowException instead of growing the buffer.
        ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
        // The script is created before any bytes are written, because every conditional field
        // below asks it whether that field belongs in this request.
        ScriptForS2 script = new ScriptForS2();
        //为了支持客户端取值，而声明的工具类
        script.set$packet(params);
        //建空位
        bs.put(new byte[2]);

        // Any exception in this block, including a failed conversion or a failed put, is replaced
        // by a SydApiException with code -1, so the original cause is not kept.
        try {
            byte[] header = null;
            // The header is read from the top-level params map, while every later field comes from
            // the nested "data" map.
            Object tmpheader = params.get("header");// header
            if (tmpheader instanceof Integer) {
                // Integer headers become eight ASCII digits. For example, 42 becomes "00000042",
                // which is 8 bytes and matches the 8-byte header that parse reads back.
                header = String.format("%08d" , tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]){
                header = ((byte[]) tmpheader);
            } else if (tmpheader instanceof String){
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character){
                // Only the low 8 bits of the char are kept. 'A' gives 0x41, and a char above 255
                // loses its high byte.
                header = new byte[1]; header[0] =(byte)(((Character) tmpheader) & 0xff);
            } else if (tmpheader instanceof Byte){
                header = new byte[1]; header[0] =(Byte) tmpheader;
            }
            // A missing key or a value of any other type, such as Long, leaves header null and
            // stops the build here.
            if (null == header) { throw new SydApiException("header 是必须字段", -1);}
            bs.put(header);
        } catch (Exception e) {throw new SydApiException("header 填充错误", -1);}
        bs.put(Util.hexString2Bytes("5332"));// command "S2"
        // data
        //noinspection unchecked
        Map<String,Object> data = (Map<String,Object>)params.get("data");
        // A null or missing "storageType$option" fails on unboxing with NullPointerException, and
        // so does a missing "data" map. A value other than 0 or 1 writes no storage byte at all,
        // which shifts every later field by one position.
        switch ((Integer)data.get("storageType$option")) { // storageType
            case 0:
                bs.put(Util.hexString2Bytes("30"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("31"));
                break;
        }

        // The key-length field is written only when the script says so. Its value comes from the
        // script, not from the data map.
        if(script.keyLength()){
            // Unlike the fields that come from the data map, a null or unsupported type here is
            // skipped silently, with no exception.
            Object keyLength = script.keyLen();
            if (keyLength instanceof Integer) {
                // An Integer is written as four ASCII digits. For example, 16 becomes "0016".
                bs.put(String.format("%04d", ((Integer) keyLength)).getBytes());
            } else if (keyLength instanceof byte[]){
                bs.put(((byte[]) keyLength));
            } else if (keyLength instanceof String){
                bs.put(((String) keyLength).getBytes());
            } else if (keyLength instanceof Character){
                bs.put((byte)(((Character) keyLength) & 0xff));
            } else if (keyLength instanceof Byte){
                bs.put(((Byte) keyLength));
            }
        }
        // The key block is present only when the script allows it. In that case a missing "key"
        // entry is an error.
        if(script.key()){
            try {
                byte[] key = null;
                Object tmpkey = data.get("key");//key
                if (tmpkey instanceof Integer) {
                    // Integer keys use plain %d with no padding. For example, 7 becomes the single
                    // byte "7", so the caller fixes the length by choosing the type.
                    key = String.format("%d" , tmpkey).getBytes();
                } else if (tmpkey instanceof byte[]){
                    key = ((byte[]) tmpkey);
                } else if (tmpkey instanceof String){
                    key = ((String) tmpkey).getBytes();
                } else if (tmpkey instanceof Character){
                    key = new byte[1]; key[0] =(byte)(((Character) tmpkey) & 0xff);
                } else if (tmpkey instanceof Byte){
                    key = new byte[1]; key[0] =(Byte) tmpkey;
                }
                if (null == key) { throw new SydApiException("key 是必须字段", -1);}
                bs.put(key);
            } catch (Exception e) {throw new SydApiException("key 填充错误", -1);}
        }
        // keyIndex is also gated by the script. When present, it is written after the key, or in
        // its place if the key is absent.
        if(script.keyIndex()){
            try {
                byte[] keyIndex = null;
                Object tmpkeyIndex = data.get("keyIndex");//keyIndex
                if (tmpkeyIndex instanceof Integer) {
                    // Integer keyIndex values are padded to 27 digits, so 5 becomes 26 zeros
                    // followed by "5".
                    keyIndex = String.format("%027d" , tmpkeyIndex).getBytes();
                } else if (tmpkeyIndex instanceof byte[]){
                    keyIndex = ((byte[]) tmpkeyIndex);
                } else if (tmpkeyIndex instanceof String){
                    keyIndex = ((String) tmpkeyIndex).getBytes();
                } else if (tmpkeyIndex instanceof Character){
                    keyIndex = new byte[1]; keyIndex[0] =(byte)(((Character) tmpkeyIndex) & 0xff);
                } else if (tmpkeyIndex instanceof Byte){
                    keyIndex = new byte[1]; keyIndex[0] =(Byte) tmpkeyIndex;
                }
                if (null == keyIndex) { throw new SydApiException("keyIndex 是必须字段", -1);}
                bs.put(keyIndex);
            } catch (Exception e) {throw new SydApiException("keyIndex 填充错误", -1);}
        }
        // algorithmKey is always required, whatever the script flags say.
        try {
            byte[] algorithmKey = null;
            Object tmpalgorithmKey = data.get("algorithmKey");//algorithmKey
            if (tmpalgorithmKey instanceof Integer) {
                // Two-digit padding: 3 becomes "03", but 123 stays "123" and takes three bytes.
                algorithmKey = String.format("%02d" , tmpalgorithmKey).getBytes();
            } else if (tmpalgorithmKey instanceof byte[]){
                algorithmKey = ((byte[]) tmpalgorithmKey);
            } else if (tmpalgorithmKey instanceof String){
                algorithmKey = ((String) tmpalgorithmKey).getBytes();
            } else if (tmpalgorithmKey instanceof Character){
                algorithmKey = new byte[1]; algorithmKey[0] =(byte)(((Character) tmpalgorithmKey) & 0xff);
            } else if (tmpalgorithmKey instanceof Byte){
                algorithmKey = new byte[1]; algorithmKey[0] =(Byte) tmpalgorithmKey;
            }
            if (null == algorithmKey) { throw new SydApiException("algorithmKey 是必须字段", -1);}
            bs.put(algorithmKey);
        } catch (Exception e) {throw new SydApiException("algorithmKey 填充错误", -1);}
        // The IV is written only when the script's useCbc check passes. Otherwise the field is
        // left out entirely rather than zero-filled.
        if(script.useCbc()){
            try {
                byte[] iv = null;
                Object tmpiv = data.get("iv");//iv
                if (tmpiv instanceof Integer) {
                    // An Integer IV becomes eight ASCII digits, so 1 becomes "00000001".
                    iv = String.format("%08d" , tmpiv).getBytes();
                } else if (tmpiv instanceof byte[]){
                    iv = ((byte[]) tmpiv);
                } else if (tmpiv instanceof String){
                    iv = ((String) tmpiv).getBytes();
                } else if (tmpiv instanceof Character){
                    iv = new byte[1]; iv[0] =(byte)(((Character) tmpiv) & 0xff);
                } else if (tmpiv instanceof Byte){
                    iv = new byte[1]; iv[0] =(Byte) tmpiv;
                }
                if (null == iv) { throw new SydApiException("iv 是必须字段", -1);}
                bs.put(iv);
            } catch (Exception e) {throw new SydApiException("iv 填充错误", -1);}
        }
        // keyScatterLevel is always required. It comes before the scatter factors that the
        // script's hasScatterFactor checks gate.
        try {
            byte[] keyScatterLevel = null;
            Object tmpkeyScatterLevel = data.get("keyScatterLevel");//keyScatterLevel
            if (tmpkeyScatterLevel instanceof Integer) {
                // %01d adds no padding in practice: 2 becomes "2", and 12 becomes "12", which
                // takes two bytes.
                keyScatterLevel = String.format("%01d" , tmpkeyScatterLevel).getBytes();
            } else if (tmpkeyScatterLevel instanceof byte[]){
                keyScatterLevel = ((byte[]) tmpkeyScatterLevel);
            } else if (tmpkeyScatterLevel instanceof String){
                keyScatterLevel = ((String) tmpkeyScatterLevel).getBytes();
            } else if (tmpkeyScatterLevel instanceof Character){
                keyScatterLevel = new byte[1]; keyScatterLevel[0] =(byte)(((Character) tmpkeyScatterLevel) & 0xff);
            } else if (tmpkeyScatterLevel instanceof Byte){
                keyScatterLevel = new byte[1]; keyScatterLevel[0] =(Byte) tmpkeyScatterLevel;
            }
            if (null == keyScatterLevel) { throw new SydApiException("keyScatterLevel 是必须字段", -1);}
            bs.put(keyScatterLevel);
        } catch (Exception e) {throw new SydApiException("keyScatterLevel 填充错误", -1);}

        // Scatter data is grouped by kind, not by level: all present factors come first, then all
        // algorithm keys, then all vectors. Each one is controlled by the hasScatterFactorN check
        // with the same N.
        if(script.hasScatterFactor1()){
            try {
                byte[] scatterFactor1 = null;
                Object tmpscatterFactor1 = data.get("scatterFactor1");//scatterFactor1
                if (tmpscatterFactor1 instanceof Integer) {
                    // A factor given as an Integer is padded to 16 digits. For example, 9 becomes
                    // fifteen zeros followed by "9".
                    scatterFactor1 = String.format("%016d" , tmpscatterFactor1).getBytes();
                } else if (tmpscatterFactor1 instanceof byte[]){
                    scatterFactor1 = ((byte[]) tmpscatterFactor1);
                } else if (tmpscatterFactor1 instanceof String){
                    scatterFactor1 = ((String) tmpscatterFactor1).getBytes();
                } else if (tmpscatterFactor1 instanceof Character){
                    scatterFactor1 = new byte[1]; scatterFactor1[0] =(byte)(((Character) tmpscatterFactor1) & 0xff);
                } else if (tmpscatterFactor1 instanceof Byte){
                    scatterFactor1 = new byte[1]; scatterFactor1[0] =(Byte) tmpscatterFactor1;
                }
                if (null == scatterFactor1) { throw new SydApiException("scatterFactor1 是必须字段", -1);}
                bs.put(scatterFactor1);
            } catch (Exception e) {throw new SydApiException("scatterFactor1 填充错误", -1);}
        }
        if(script.hasScatterFactor2()){
            try {
                byte[] scatterFactor2 = null;
                Object tmpscatterFactor2 = data.get("scatterFactor2");//scatterFactor2
                if (tmpscatterFactor2 instanceof Integer) {
                    scatterFactor2 = String.format("%016d" , tmpscatterFactor2).getBytes();
                } else if (tmpscatterFactor2 instanceof byte[]){
                    scatterFactor2 = ((byte[]) tmpscatterFactor2);
                } else if (tmpscatterFactor2 instanceof String){
                    scatterFactor2 = ((String) tmpscatterFactor2).getBytes();
                } else if (tmpscatterFactor2 instanceof Character){
                    scatterFactor2 = new byte[1]; scatterFactor2[0] =(byte)(((Character) tmpscatterFactor2) & 0xff);
                } else if (tmpscatterFactor2 instanceof Byte){
                    scatterFactor2 = new byte[1]; scatterFactor2[0] =(Byte) tmpscatterFactor2;
                }
                if (null == scatterFactor2) { throw new SydApiException("scatterFactor2 是必须字段", -1);}
                bs.put(scatterFactor2);
            } catch (Exception e) {throw new SydApiException("scatterFactor2 填充错误", -1);}
        }
        if(script.hasScatterFactor3()){
            try {
                byte[] scatterFactor3 = null;
                Object tmpscatterFactor3 = data.get("scatterFactor3");//scatterFactor3
                if (tmpscatterFactor3 instanceof Integer) {
                    scatterFactor3 = String.format("%016d" , tmpscatterFactor3).getBytes();
                } else if (tmpscatterFactor3 instanceof byte[]){
                    scatterFactor3 = ((byte[]) tmpscatterFactor3);
                } else if (tmpscatterFactor3 instanceof String){
                    scatterFactor3 = ((String) tmpscatterFactor3).getBytes();
                } else if (tmpscatterFactor3 instanceof Character){
                    scatterFactor3 = new byte[1]; scatterFactor3[0] =(byte)(((Character) tmpscatterFactor3) & 0xff);
                } else if (tmpscatterFactor3 instanceof Byte){
                    scatterFactor3 = new byte[1]; scatterFactor3[0] =(Byte) tmpscatterFactor3;
                }
                if (null == scatterFactor3) { throw new SydApiException("scatterFactor3 是必须字段", -1);}
                bs.put(scatterFactor3);
            } catch (Exception e) {throw new SydApiException("scatterFactor3 填充错误", -1);}
        }
        // The same hasScatterFactor1 check as the first factor decides this field, so factor 1 and
        // its algorithm key are always both present or both absent.
        if(script.hasScatterFactor1()){
            try {
                byte[] scatterAlgorithmKey1 = null;
                Object tmpscatterAlgorithmKey1 = data.get("scatterAlgorithmKey1");//scatterAlgorithmKey1
                if (tmpscatterAlgorithmKey1 instanceof Integer) {
                    // Two-digit padding, the same as algorithmKey: 4 becomes "04".
                    scatterAlgorithmKey1 = String.format("%02d" , tmpscatterAlgorithmKey1).getBytes();
                } else if (tmpscatterAlgorithmKey1 instanceof byte[]){
                    scatterAlgorithmKey1 = ((byte[]) tmpscatterAlgorithmKey1);
                } else if (tmpscatterAlgorithmKey1 instanceof String){
                    scatterAlgorithmKey1 = ((String) tmpscatterAlgorithmKey1).getBytes();
                } else if (tmpscatterAlgorithmKey1 instanceof Character){
                    scatterAlgorithmKey1 = new byte[1]; scatterAlgorithmKey1[0] =(byte)(((Character) tmpscatterAlgorithmKey1) & 0xff);
                } else if (tmpscatterAlgorithmKey1 instanceof Byte){
                    scatterAlgorithmKey1 = new byte[1]; scatterAlgorithmKey1[0] =(Byte) tmpscatterAlgorithmKey1;
                }
                if (null == scatterAlgorithmKey1) { throw new SydApiException("scatterAlgorithmKey1 是必须字段", -1);}
                bs.put(scatterAlgorithmKey1);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmKey1 填充错误", -1);}
        }
        if(script.hasScatterFactor2()){
            try {
                byte[] scatterAlgorithmKey2 = null;
                Object tmpscatterAlgorithmKey2 = data.get("scatterAlgorithmKey2");//scatterAlgorithmKey2
                if (tmpscatterAlgorithmKey2 instanceof Integer) {
                    scatterAlgorithmKey2 = String.format("%02d" , tmpscatterAlgorithmKey2).getBytes();
                } else if (tmpscatterAlgorithmKey2 instanceof byte[]){
                    scatterAlgorithmKey2 = ((byte[]) tmpscatterAlgorithmKey2);
                } else if (tmpscatterAlgorithmKey2 instanceof String){
                    scatterAlgorithmKey2 = ((String) tmpscatterAlgorithmKey2).getBytes();
                } else if (tmpscatterAlgorithmKey2 instanceof Character){
                    scatterAlgorithmKey2 = new byte[1]; scatterAlgorithmKey2[0] =(byte)(((Character) tmpscatterAlgorithmKey2) & 0xff);
                } else if (tmpscatterAlgorithmKey2 instanceof Byte){
                    scatterAlgorithmKey2 = new byte[1]; scatterAlgorithmKey2[0] =(Byte) tmpscatterAlgorithmKey2;
                }
                if (null == scatterAlgorithmKey2) { throw new SydApiException("scatterAlgorithmKey2 是必须字段", -1);}
                bs.put(scatterAlgorithmKey2);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmKey2 填充错误", -1);}
        }
        if(script.hasScatterFactor3()){
            try {
                byte[] scatterAlgorithmKey3 = null;
                Object tmpscatterAlgorithmKey3 = data.get("scatterAlgorithmKey3");//scatterAlgorithmKey3
                if (tmpscatterAlgorithmKey3 instanceof Integer) {
                    scatterAlgorithmKey3 = String.format("%02d" , tmpscatterAlgorithmKey3).getBytes();
                } else if (tmpscatterAlgorithmKey3 instanceof byte[]){
                    scatterAlgorithmKey3 = ((byte[]) tmpscatterAlgorithmKey3);
                } else if (tmpscatterAlgorithmKey3 instanceof String){
                    scatterAlgorithmKey3 = ((String) tmpscatterAlgorithmKey3).getBytes();
                } else if (tmpscatterAlgorithmKey3 instanceof Character){
                    scatterAlgorithmKey3 = new byte[1]; scatterAlgorithmKey3[0] =(byte)(((Character) tmpscatterAlgorithmKey3) & 0xff);
                } else if (tmpscatterAlgorithmKey3 instanceof Byte){
                    scatterAlgorithmKey3 = new byte[1]; scatterAlgorithmKey3[0] =(Byte) tmpscatterAlgorithmKey3;
                }
                if (null == scatterAlgorithmKey3) { throw new SydApiException("scatterAlgorithmKey3 是必须字段", -1);}
                bs.put(scatterAlgorithmKey3);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmKey3 填充错误", -1);}
        }
        // The vector for level 1 follows all the algorithm keys and is gated by the same check as
        // factor 1.
        if(script.hasScatterFactor1()){
            try {
                byte[] scatterAlgorithmVector1 = null;
                Object tmpscatterAlgorithmVector1 = data.get("scatterAlgorithmVector1");//scatterAlgorithmVector1
                if (tmpscatterAlgorithmVector1 instanceof Integer) {
                    // Integer vectors use unpadded %d, so their byte length is the digit count.
                    scatterAlgorithmVector1 = String.format("%d" , tmpscatterAlgorithmVector1).getBytes();
                } else if (tmpscatterAlgorithmVector1 instanceof byte[]){
                    scatterAlgorithmVector1 = ((byte[]) tmpscatterAlgorithmVector1);
                } else if (tmpscatterAlgorithmVector1 instanceof String){
                    scatterAlgorithmVector1 = ((String) tmpscatterAlgorithmVector1).getBytes();
                } else if (tmpscatterAlgorithmVector1 instanceof Character){
                    scatterAlgorithmVector1 = new byte[1]; scatterAlgorithmVector1[0] =(byte)(((Character) tmpscatterAlgorithmVector1) & 0xff);
                } else if (tmpscatterAlgorithmVector1 instanceof Byte){
                    scatterAlgorithmVector1 = new byte[1]; scatterAlgorithmVector1[0] =(Byte) tmpscatterAlgorithmVector1;
                }
                if (null == scatterAlgorithmVector1) { throw new SydApiException("scatterAlgorithmVector1 是必须字段", -1);}
                bs.put(scatterAlgorithmVector1);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmVector1 填充错误", -1);}
        }
        if(script.hasScatterFactor2()){
            try {
                byte[] scatterAlgorithmVector2 = null;
                Object tmpscatterAlgorithmVector2 = data.get("scatterAlgorithmVector2");//scatterAlgorithmVector2
                if (tmpscatterAlgorithmVector2 instanceof Integer) {
                    scatterAlgorithmVector2 = String.format("%d" , tmpscatterAlgorithmVector2).getBytes();
                } else if (tmpscatterAlgorithmVector2 instanceof byte[]){
                    scatterAlgorithmVector2 = ((byte[]) tmpscatterAlgorithmVector2);
                } else if (tmpscatterAlgorithmVector2 instanceof String){
                    scatterAlgorithmVector2 = ((String) tmpscatterAlgorithmVector2).getBytes();
                } else if (tmpscatterAlgorithmVector2 instanceof Character){
                    scatterAlgorithmVector2 = new byte[1]; scatterAlgorithmVector2[0] =(byte)(((Character) tmpscatterAlgorithmVector2) & 0xff);
                } else if (tmpscatterAlgorithmVector2 instanceof Byte){
                    scatterAlgorithmVector2 = new byte[1]; scatterAlgorithmVector2[0] =(Byte) tmpscatterAlgorithmVector2;
                }
                if (null == scatterAlgorithmVector2) { throw new SydApiException("scatterAlgorithmVector2 是必须字段", -1);}
                bs.put(scatterAlgorithmVector2);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmVector2 填充错误", -1);}
        }
        if(script.hasScatterFactor3()){
            try {
                byte[] scatterAlgorithmVector3 = null;
                Object tmpscatterAlgorithmVector3 = data.get("scatterAlgorithmVector3");//scatterAlgorithmVector3
                if (tmpscatterAlgorithmVector3 instanceof Integer) {
                    scatterAlgorithmVector3 = String.format("%d" , tmpscatterAlgorithmVector3).getBytes();
                } else if (tmpscatterAlgorithmVector3 instanceof byte[]){
                    scatterAlgorithmVector3 = ((byte[]) tmpscatterAlgorithmVector3);
                } else if (tmpscatterAlgorithmVector3 instanceof String){
                    scatterAlgorithmVector3 = ((String) tmpscatterAlgorithmVector3).getBytes();
                } else if (tmpscatterAlgorithmVector3 instanceof Character){
                    scatterAlgorithmVector3 = new byte[1]; scatterAlgorithmVector3[0] =(byte)(((Character) tmpscatterAlgorithmVector3) & 0xff);
                } else if (tmpscatterAlgorithmVector3 instanceof Byte){
                    scatterAlgorithmVector3 = new byte[1]; scatterAlgorithmVector3[0] =(Byte) tmpscatterAlgorithmVector3;
                }
                if (null == scatterAlgorithmVector3) { throw new SydApiException("scatterAlgorithmVector3 是必须字段", -1);}
                bs.put(scatterAlgorithmVector3);
            } catch (Exception e) {throw new SydApiException("scatterAlgorithmVector3 填充错误", -1);}
        }
        // The input-length value comes from the script and is written before inputData itself. A
        // null or unsupported type writes nothing and raises no error.
        Object inputDataLen = script.inputDataLen();//inputDataLen
        if (inputDataLen instanceof Integer) {
            // Four ASCII digits, so a length of 32 is written as "0032".
            bs.put(String.format("%04d", inputDataLen).getBytes());
        } else if (inputDataLen instanceof byte[]){
            bs.put(((byte[])inputDataLen));
        } else if (inputDataLen instanceof String){
            bs.put(((String)inputDataLen).getBytes());
        } else if (inputDataLen instanceof Character){
            bs.put((byte)(((Character)inputDataLen) & 0xff));
        } else if (inputDataLen instanceof Byte){
            bs.put(((Byte)inputDataLen));
        }

        // inputData is always required. Its bytes are copied as given, with no padding or length
        // check against the value written just before it.
        try {
            byte[] inputData = null;
            Object tmpinputData = data.get("inputData");//inputData
            if (tmpinputData instanceof Integer) {
                // An Integer becomes its unpadded decimal digits, so 255 gives three bytes, "255".
                inputData = String.format("%d" , tmpinputData).getBytes();
            } else if (tmpinputData instanceof byte[]){
                inputData = ((byte[]) tmpinputData);
            } else if (tmpinputData instanceof String){
                inputData = ((String) tmpinputData).getBytes();
            } else if (tmpinputData instanceof Character){
                inputData = new byte[1]; inputData[0] =(byte)(((Character) tmpinputData) & 0xff);
            } else if (tmpinputData instanceof Byte){
                inputData = new byte[1]; inputData[0] =(Byte) tmpinputData;
            }
            if (null == inputData) { throw new SydApiException("inputData 是必须字段", -1);}
            bs.put(inputData);
        } catch (Exception e) {throw new SydApiException("inputData 填充错误", -1);}

        // macLen is always required and is the last field of the body.
        try {
            byte[] macLen = null;
            Object tmpmacLen = data.get("macLen");//macLen
            if (tmpmacLen instanceof Integer) {
                // Two-digit padding: 8 becomes "08", and 16 becomes "16".
                macLen = String.format("%02d" , tmpmacLen).getBytes();
            } else if (tmpmacLen instanceof byte[]){
                macLen = ((byte[]) tmpmacLen);
            } else if (tmpmacLen instanceof String){
                macLen = ((String) tmpmacLen).getBytes();
            } else if (tmpmacLen instanceof Character){
                macLen = new byte[1]; macLen[0] =(byte)(((Character) tmpmacLen) & 0xff);
            } else if (tmpmacLen instanceof Byte){
                macLen = new byte[1]; macLen[0] =(Byte) tmpmacLen;
            }
            if (null == macLen) { throw new SydApiException("macLen 是必须字段", -1);}
            bs.put(macLen);
        } catch (Exception e) {throw new SydApiException("macLen 填充错误", -1);}

        // write the body length (without the 2 length bytes) big-endian into the reserved slot
        int len = bs.position() - 2;
        // Absolute puts write into the two reserved bytes without moving the position, so the
        // returned buffer still ends after macLen. The length covers everything after these two
        // bytes, high byte first. For example, a 300-byte body gives 300/256 = 1 and 300%256 = 44,
        // so the prefix is 0x01 0x2C. The highest value that fits is 65535, and the 10240-byte
        // buffer stays below that.
        bs.put(0   , (byte)(0xff & (len/256)));
        bs.put(1   , (byte)(0xff & (len%256)));
        return bs;
    }
    /**
     * Reads the reply into a SectionWrap tree using fixed field widths of 2, 8, 2 and 2 bytes. The
     * MAC width comes from the script, which sees both the result tree and the request params. If
     * the reply is shorter than expected, the relative get calls throw BufferUnderflowException.
     */
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The flip assumes the caller has just written the reply into bb and has not flipped it
        // yet. A buffer that is already flipped would be flipped again and read as empty, or
        // nearly empty.
        bb.flip();
        // A new script is made for each parse, so macLen is taken from the params passed to this
        // call and not from an earlier rend.
        ScriptForS2 script = new ScriptForS2();
        SectionWrap root = new SectionWrap();
        //为了支持客户端取值，而声明的工具类
        script.set$final(root);
        // The root tree and the params are attached before any bytes are read, so every section
        // added below is reachable through the script, including the error code that is checked
        // before the MAC.
        script.set$packet(params);
        {SectionValue lengthSV= new SectionValue();int lengthLen = 2;  lengthSV.setEn("length"); byte[] lengthB = new byte[lengthLen];    lengthSV.setValue(lengthB); bb.get(lengthB);root.add(lengthSV);}//length

        {SectionValue headerSV= new SectionValue();int headerLen = 8;  headerSV.setEn("header"); byte[] headerB = new byte[headerLen];    headerSV.setValue(headerB); bb.get(headerB);root.add(headerSV);}//header
        {SectionValue commandSV= new SectionValue();int commandLen = 2;  commandSV.setEn("command"); byte[] commandB = new byte[commandLen];    commandSV.setValue(commandB); bb.get(commandB);root.add(commandSV);}//command
        // The data wrap is added to root before it is filled, so later additions to dataSW show up
        // in the tree without being added again.
        SectionWrap dataSW = new SectionWrap(); dataSW.setEn("data");root.add(dataSW);
        //error
        {SectionValue errorSV= new SectionValue();int errorLen = 2;  errorSV.setEn("error");errorSV.setFormat("X"); byte[] errorB = new byte[errorLen];    errorSV.setValue(errorB); bb.get(errorB);dataSW.add(errorSV);
            // The reply counts as successful when the error code is the two ASCII characters "00"
            // or two zero bytes. Any other code adds only the error section, and bytes after it
            // are left unread.
            if('0' == errorB[0] && '0' ==  errorB[1] || errorB[0] == 0 && errorB[1] == 0){   //success
                // The MAC length comes from script.getMacLen(), not from the reply, so a wrong
                // value reads too few bytes or underflows.
                SectionValue macSV= new SectionValue();int macLen = script.getMacLen();   macSV.setEn("mac"); byte[] macB = new byte[macLen];macSV.setValue(macB);bb.get(macB);dataSW.add(macSV);
            }
        }
        // The packet wraps only the section tree. The other Protocol arguments are null, and the
        // last is an empty string.
        return  new Packet(new Protocol(null, null,null,root,""));
    }
}
