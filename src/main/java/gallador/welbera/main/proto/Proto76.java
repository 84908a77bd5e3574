/*
 * Encodes and decodes one message type in a length-prefixed frame. rend writes a two-byte
 * placeholder, then the header, a fixed command code, a one-byte option code and a run of length
 * and value fields from the packet map's data entry; several of these appear only when the
 * per-call script object says so. It then backfills the placeholder with the body length. parse
 * reads a freshly filled buffer back into a tree of named sections: length, header and command at
 * the root, and error, optional hash, filter fields and trailing bytes under a data wrapper. Both
 * methods give the packet map to a new script before consulting it for lengths and optional
 * fields.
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

import gallador.welbera.main.script.ScriptFor76;

public class Proto76 extends ProtoOpt{
    /**
     * Builds the frame in a fixed 10240-byte heap buffer, so a frame that would not fit throws
     * BufferOverflowException; inside a try block that becomes the field's fill-error exception.
     * The returned buffer is not flipped, and its position sits just past the last byte written.
     */
    public ByteBuffer rend(Map<String,Object> packet0){
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor76 script = new ScriptFor76();
        // Set before any of the script's length or presence methods are called below.
        script.set$packet(packet0);
        // Reserves two bytes for the body length, which is only known once every field has been
        // written.
        bs.put(new byte[2]);

        try {
            byte[] header = null;

            Object tmpheader = packet0.get("header");
            // An Integer header is zero-padded to eight decimal digits, so 42 becomes the eight
            // bytes of "00000042", and wider numbers give more than eight bytes. Strings use the
            // platform default charset and Characters keep only their low byte. Any other type,
            // including a missing key, leaves header null.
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

            // The required-field exception thrown here is caught by the catch below, so callers
            // see the fill-error message both for a missing header and for a failed conversion.
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // Fixed two-byte command code for this message type, written right after the header.
        bs.put(Util.hexString2Bytes("3736"));

        // The data entry must be a map; the cast throws if it has another type, and a missing
        // entry fails on the lookup below.
        Map<String,Object> data = (Map<String,Object>) packet0.get("data");
        // Options 0 to 3 each write their own one-byte code. Any other integer writes nothing, and
        // a null option fails on unboxing.
        switch((Integer) data.get("packSn$option")){
            case 0:
                bs.put(Util.hexString2Bytes("30"));
                break;
            case 1:
                bs.put(Util.hexString2Bytes("31"));
                break;
            case 2:
                bs.put(Util.hexString2Bytes("32"));
                break;
            case 3:
                bs.put(Util.hexString2Bytes("33"));
                break;
        }
        // Length fields are written in whatever form the script returns. An Integer becomes four
        // zero-padded digits, so 57 gives "0057", while byte arrays and strings are copied as they
        // are. A null or other type writes nothing and raises no error, unlike the value fields.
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
            byte[] msg = null;

            Object tmpmsg = data.get("msg");
            // Unlike the header, an Integer msg is written without padding, so 7 becomes the
            // single byte of "7".
            if(tmpmsg instanceof Integer){
                msg = String.format("%d", tmpmsg).getBytes();
            }else if(tmpmsg instanceof byte[]){
                msg = (byte[]) tmpmsg;
            }else if(tmpmsg instanceof String){
                msg = ((String) tmpmsg).getBytes();
            }else if(tmpmsg instanceof Character){
                msg = new byte[1];
                msg[0] = (byte) (((Character) tmpmsg) & 0xff);
            }else if(tmpmsg instanceof Byte){
                msg = new byte[1];
                msg[0] = (Byte) tmpmsg;
            }else {
                msg = null;
            }

            if (msg == null) {
                throw new SydApiException("msg 是必须字段", -1);
            }
            bs.put(msg);
        } catch (Exception e) {
            throw new SydApiException("msg 填充错误", -1);
        }
        // Each optional pair below follows one pattern: one script check decides whether the
        // length is written and a separate check decides whether the value is written. The code
        // does not tie the two checks together.
        if (script.userIdLength()){
            Object userIdLength = script.userIdLen();
            if(userIdLength instanceof Integer){
                // The user id length uses two digits, so 5 becomes "05", while the data, key and
                // filter lengths use four.
                bs.put(String.format("%02d",userIdLength).getBytes());
            }else if(userIdLength instanceof byte[]){
                bs.put((byte[]) userIdLength);
            }else if(userIdLength instanceof String){
                bs.put(  ((String) userIdLength).getBytes());
            }else if(userIdLength instanceof Character){
                bs.put((byte) (((Character)  userIdLength) & 0xff));
            }else if(userIdLength instanceof Byte){
                bs.put( (Byte)  userIdLength);
            }


        }
        if (script.userId()){
            try {
                byte[] userId = null;

                // Read only when the script asks for a user id, so the map may leave it out
                // otherwise. A missing value then fails with the fill-error message.
                Object tmpuserId = data.get("userId");
                if(tmpuserId instanceof Integer){
                    userId = String.format("%d", tmpuserId).getBytes();
                }else if(tmpuserId instanceof byte[]){
                    userId = (byte[]) tmpuserId;
                }else if(tmpuserId instanceof String){
                    userId = ((String) tmpuserId).getBytes();
                }else if(tmpuserId instanceof Character){
                    userId = new byte[1];
                    userId[0] = (byte) (((Character) tmpuserId) & 0xff);
                }else if(tmpuserId instanceof Byte){
                    userId = new byte[1];
                    userId[0] = (Byte) tmpuserId;
                }else {
                    userId = null;
                }

                if (userId == null) {
                    throw new SydApiException("userId 是必须字段", -1);
                }
                bs.put(userId);
            } catch (Exception e) {
                throw new SydApiException("userId 填充错误", -1);
            }
        }
        if (script.publicKeyLength()){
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


        }
        if (script.publicKey()){
            try {
                byte[] publicKey = null;

                // Same conversion and error wrapping as msg, with no padding for an Integer key.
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
        }
        // Filter length and data are gated by hasFilterDataLen and hasFilterData, not by the
        // filterDataLen and filterData checks that parse uses.
        if (script.hasFilterDataLen()){
            Object filterDataLen = script.filterDataLength();
            if(filterDataLen instanceof Integer){
                bs.put(String.format("%04d",filterDataLen).getBytes());
            }else if(filterDataLen instanceof byte[]){
                bs.put((byte[]) filterDataLen);
            }else if(filterDataLen instanceof String){
                bs.put(  ((String) filterDataLen).getBytes());
            }else if(filterDataLen instanceof Character){
                bs.put((byte) (((Character)  filterDataLen) & 0xff));
            }else if(filterDataLen instanceof Byte){
                bs.put( (Byte)  filterDataLen);
            }


        }
        if (script.hasFilterData()){
            try {
                byte[] filterData = null;

                Object tmpfilterData = data.get("filterData");
                if(tmpfilterData instanceof Integer){
                    filterData = String.format("%d", tmpfilterData).getBytes();
                }else if(tmpfilterData instanceof byte[]){
                    filterData = (byte[]) tmpfilterData;
                }else if(tmpfilterData instanceof String){
                    filterData = ((String) tmpfilterData).getBytes();
                }else if(tmpfilterData instanceof Character){
                    filterData = new byte[1];
                    filterData[0] = (byte) (((Character) tmpfilterData) & 0xff);
                }else if(tmpfilterData instanceof Byte){
                    filterData = new byte[1];
                    filterData[0] = (Byte) tmpfilterData;
                }else {
                    filterData = null;
                }

                if (filterData == null) {
                    throw new SydApiException("filterData 是必须字段", -1);
                }
                bs.put(filterData);
            } catch (Exception e) {
                throw new SydApiException("filterData 填充错误", -1);
            }
        }

        // The length excludes the two-byte prefix and is stored big-endian by absolute index,
        // which leaves the position at the end. For example, position 302 gives len 300, written
        // as bytes 1 and 44. Values above 65535 lose their high bits.
        int len = bs.position()-2;
        bs.put(0, (byte)(0xff&len/256));
        bs.put(1, (byte)(0xff&len%256));

        return bs;
    }

    /**
     * Expects bb in write mode with the received bytes just put into it; flip makes them readable
     * from index 0. Each fixed-size get throws BufferUnderflowException when too few bytes remain,
     * so a truncated frame ends in an exception rather than a partial packet.
     */
    public Packet parse(ByteBuffer bb, Map<String,Object> packet0){
        bb.flip();
        ScriptFor76 script = new ScriptFor76();

        SectionWrap root = new SectionWrap();
        // The script is given the section tree being built and the packet map before any section
        // exists. The later presence checks and the filter data size are answers from it.
        script.set$final(root);
        script.set$packet(packet0);
    
        // The length prefix is stored raw and never compared with the buffer; every section after
        // it is cut by a fixed size or a script answer.
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);

        SectionValue headerSV = new SectionValue();
        // Always eight bytes here, while rend copies whatever length the header value converts to.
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
            // Only the error section is tagged with format X.
            errorSV.setFormat("X");
            byte[] errorB = new byte[errorLen];
            errorSV.setValue(errorB);
            bb.get(errorB);
            dataSW.add(errorSV);
        // Parsing goes on only when both error bytes are 48 or both are 0. Any other code returns
        // a packet holding just length, header, command and error, and leaves the rest of the
        // buffer unread.
        if( ! ( (48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0) ) ) {
            return new Packet(new Protocol(null, null, null, root,""));
        }

        // The hash is a fixed 32 bytes and is read only when the script asks for it.
        if (script.hash()){
            SectionValue hashSV = new SectionValue();
            int hashLen = 32;
            hashSV.setEn("hash");
            byte[] hashB = new byte[hashLen];
            hashSV.setValue(hashB);
            bb.get(hashB);
            dataSW.add(hashSV);
        }
            if (script.filterDataLen()){
                SectionValue filterDataLenSV = new SectionValue();
                int filterDataLenLen = 4;
                filterDataLenSV.setEn("filterDataLen");
                byte[] filterDataLenB = new byte[filterDataLenLen];
                filterDataLenSV.setValue(filterDataLenB);
                bb.get(filterDataLenB);
                dataSW.add(filterDataLenSV);
            }
            if (script.filterData()){
                SectionValue filterDataSV = new SectionValue();
                // The size comes from the script rather than from the four-byte section just read.
                // A negative size makes the array allocation throw, and a size past the remaining
                // bytes makes the get throw.
                int filterDataLen = script.getFilterDataLen();
                filterDataSV.setEn("filterData");
                byte[] filterDataB = new byte[filterDataLen];
                filterDataSV.setValue(filterDataB);
                bb.get(filterDataB);
                dataSW.add(filterDataSV);
            }
                // One separator byte is taken only if any byte is left, so an empty remainder
                // simply omits it.
                SectionValue tailSepSV = new SectionValue();
                int tailSepLen = 1;
        if( bb.remaining() >= tailSepLen){
                    tailSepSV.setEn("tailSep");
                    byte[] tailSepB = new byte[tailSepLen];
                    tailSepSV.setValue(tailSepB);
                    bb.get(tailSepB);
                    dataSW.add(tailSepSV);
        }
                SectionValue tailSV = new SectionValue();
                // Whatever remains after the separator, possibly zero bytes.
                int tailLen = bb.remaining();
        // The tail takes every remaining byte, so this check always passes and a tail section is
        // always added.
        if( bb.remaining() >= tailLen){
                    tailSV.setEn("tail");
                    byte[] tailB = new byte[tailLen];
                    tailSV.setValue(tailB);
                    bb.get(tailB);
                    dataSW.add(tailSV);
        }

        // The three null arguments and the empty string leave the section tree as the only parsed
        // content in the result.
        return new Packet(new Protocol(null, null, null, root,""));
    }
}
