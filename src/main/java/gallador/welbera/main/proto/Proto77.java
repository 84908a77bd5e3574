/*
 * Encodes and decodes a second message type in the same length-prefixed frame layout. rend writes
 * the two-byte placeholder, the header and a fixed command code. It then writes an algorithm
 * option byte, an optional fill option byte gated by the script, the public key with its length,
 * and the info data with its length, and finally backfills the body length. parse reads length,
 * header, command and error into a section tree; on a success code it also reads a four-byte data
 * length and cipher data whose size the script supplies. Each call builds its own script from the
 * packet map, so the class keeps no state between calls.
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

import gallador.welbera.main.script.ScriptFor77;

public class Proto77 extends ProtoOpt{
    /**
     * Uses a fixed 10240-byte buffer; the header becomes eight zero-padded digits when given as an
     * Integer, and the unflipped buffer is returned with its position after the last byte.
     */
    public ByteBuffer rend(Map<String,Object> packet0){
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor77 script = new ScriptFor77();
        script.set$packet(packet0);
        bs.put(new byte[2]);

        try {
            byte[] header = null;

            Object tmpheader = packet0.get("header");
            if(tmpheader instanceof Integer){
                header = String.format("%08d", tmpheader).getBytes();
            }else if(tmpheader instanceof byte[]){
                header = (byte[]) tmpheader;
            }else if(tmpheader instanceof String){
                header = ((String) tmpheader).getBytes();
            }else if(tmpheader instanceof Character){
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader) & 0xff);
            }else if(tmpheader instanceof Byte){
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            }else {
                header = null;
            }

            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // Fixed command code for this message type.
        bs.put(Util.hexString2Bytes("3737"));

        Map<String,Object> data = (Map<String,Object>) packet0.get("data");
        // Only options 0 and 1 write a byte. Other values write nothing, a null option fails on
        // unboxing, and a data entry that is not a map fails on the cast above.
        switch((Integer) data.get("AlgorithmKey$option")){
            case 0:
                bs.put(Util.hexString2Bytes("30"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("31"));
                break;
        }
        // The fill option is read from the map, and its byte written, only when the script asks
        // for it.
        if (script.fillKey()){
            switch((Integer) data.get("fillKey$option")){
                case 0:
                    bs.put(Util.hexString2Bytes("30"));
                    break;
                case 1:
                    bs.put(Util.hexString2Bytes("31"));
                    break;
            }
        }
        // This length is always written, unlike the optional lengths of the other command. An
        // Integer gives four digits, so 128 gives "0128", and a null writes nothing.
        Object publicKeyLength = script.publicKeyLen();
            if(publicKeyLength instanceof Integer){
                bs.put(String.format("%04d",publicKeyLength).getBytes());
            }else if(publicKeyLength instanceof byte[]){
                bs.put((byte[]) publicKeyLength);
            }else if(publicKeyLength instanceof String){
                bs.put(  ((String) publicKeyLength).getBytes());
            }else if(publicKeyLength instanceof Character){
                bs.put((byte) (((Character)  publicKeyLength) & 0xff));
            }else if(publicKeyLength instanceof Byte){
                bs.put( (Byte)  publicKeyLength);
            }


        try {
            byte[] publicKey = null;

            // The public key is required. A missing or unsupported value raises the fill-error
            // exception, because the catch wraps the required-field one.
            Object tmppublicKey = data.get("publicKey");
            if(tmppublicKey instanceof Integer){
                publicKey = String.format("%d", tmppublicKey).getBytes();
            }else if(tmppublicKey instanceof byte[]){
                publicKey = (byte[]) tmppublicKey;
            }else if(tmppublicKey instanceof String){
                publicKey = ((String) tmppublicKey).getBytes();
            }else if(tmppublicKey instanceof Character){
                publicKey = new byte[1];
                publicKey[0] = (byte) (((Character) tmppublicKey) & 0xff);
            }else if(tmppublicKey instanceof Byte){
                publicKey = new byte[1];
                publicKey[0] = (Byte) tmppublicKey;
            }else {
                publicKey = null;
            }

            if (publicKey == null) {
                throw new SydApiException("publicKey 是必须字段", -1);
            }
            bs.put(publicKey);
        } catch (Exception e) {
            throw new SydApiException("publicKey 填充错误", -1);
        }
        // Written between the key and the info data, so the order is key length, key, data length,
        // info data.
        Object dataLength = script.dataLen();
            if(dataLength instanceof Integer){
                bs.put(String.format("%04d",dataLength).getBytes());
            }else if(dataLength instanceof byte[]){
                bs.put((byte[]) dataLength);
            }else if(dataLength instanceof String){
                bs.put(  ((String) dataLength).getBytes());
            }else if(dataLength instanceof Character){
                bs.put((byte) (((Character)  dataLength) & 0xff));
            }else if(dataLength instanceof Byte){
                bs.put( (Byte)  dataLength);
            }


        try {
            byte[] infoData = null;

            Object tmpinfoData = data.get("infoData");
            // An Integer infoData is written as plain decimal digits with no padding.
            if(tmpinfoData instanceof Integer){
                infoData = String.format("%d", tmpinfoData).getBytes();
            }else if(tmpinfoData instanceof byte[]){
                infoData = (byte[]) tmpinfoData;
            }else if(tmpinfoData instanceof String){
                infoData = ((String) tmpinfoData).getBytes();
            }else if(tmpinfoData instanceof Character){
                infoData = new byte[1];
                infoData[0] = (byte) (((Character) tmpinfoData) & 0xff);
            }else if(tmpinfoData instanceof Byte){
                infoData = new byte[1];
                infoData[0] = (Byte) tmpinfoData;
            }else {
                infoData = null;
            }

            if (infoData == null) {
                throw new SydApiException("infoData 是必须字段", -1);
            }
            bs.put(infoData);
        } catch (Exception e) {
            throw new SydApiException("infoData 填充错误", -1);
        }

        // Big-endian length of everything after the prefix; for example, len 1030 gives bytes 4
        // and 6.
        int len = bs.position()-2;
        bs.put(0, (byte)(0xff&len/256));
        bs.put(1, (byte)(0xff&len%256));

        return bs;
    }

    public Packet parse(ByteBuffer bb, Map<String,Object> packet0){
        // Flips a buffer still in write mode. Every get below throws BufferUnderflowException on a
        // short frame.
        bb.flip();
        ScriptFor77 script = new ScriptFor77();

        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(packet0);
    
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);

        SectionValue headerSV = new SectionValue();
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
            SectionValue errorSV = new SectionValue();
            int errorLen = 2;
            errorSV.setEn("error");
            errorSV.setFormat("X");
            byte[] errorB = new byte[errorLen];
            errorSV.setValue(errorB);
            bb.get(errorB);
            dataSW.add(errorSV);
        // Only both bytes 48 or both bytes 0 count as success; otherwise the packet stops after
        // the error section.
        if( ! ( (48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0) ) ) {
            return new Packet(new Protocol(null, null, null, root,""));
        }

            // The four data length bytes are kept as a section.
            SectionValue dataLenSV = new SectionValue();
            int dataLenLen = 4;
            dataLenSV.setEn("dataLen");
            byte[] dataLenB = new byte[dataLenLen];
            dataLenSV.setValue(dataLenB);
            bb.get(dataLenB);
            dataSW.add(dataLenSV);
                SectionValue cipherDataSV = new SectionValue();
                // The cipher size comes from the script, not directly from the dataLen bytes. A
                // size larger than what remains makes the get throw, and any bytes after the
                // cipher data stay unread.
                int cipherDataLen = script.cipherLen();
                cipherDataSV.setEn("cipherData");
                byte[] cipherDataB = new byte[cipherDataLen];
                cipherDataSV.setValue(cipherDataB);
                bb.get(cipherDataB);
                dataSW.add(cipherDataSV);

        return new Packet(new Protocol(null, null, null, root,""));
    }
}
