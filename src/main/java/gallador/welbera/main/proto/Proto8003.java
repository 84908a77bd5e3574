/*
 * Builds and splits the byte messages for command 8003. rend writes a two-byte placeholder and
 * then header, command, a one-byte option code, DN, a data length supplied by the script, and
 * signData into a 10240-byte buffer. It then back-fills the placeholder with the count of bytes
 * that follow it. parse flips a received buffer and reads it into a SectionWrap tree: length,
 * header and command at fixed sizes, then a data wrap whose content after the error code is read
 * only when that code passes. Both methods create a fresh ScriptFor8003 and give it the params map
 * first, and parse also gives it the root before any section is read.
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

import gallador.welbera.main.script.ScriptFor8003;

public class Proto8003 extends ProtoOpt{
    public ByteBuffer rend(Map<String, Object> params) {
        // The fixed 10240-byte capacity bounds the whole message, and writing past it throws
        // BufferOverflowException. It also keeps the back-filled length below 65536, so two bytes
        // always hold it.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8003 script = new ScriptFor8003();
        script.set$packet(params); //这里是为了可以在脚本中通过$packet获得正在渲染或解析的包
        bs.put(new byte[2]); //留出长度字段的位置

        //渲染header字段
        try{
            byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer is zero-padded to eight digits, e.g. 42 becomes the eight bytes of
            // "00000042", which matches the eight header bytes parse reads. A String or byte[]
            // goes out at its own length with no padding, and getBytes uses the platform default
            // charset.
            if(tmpheader instanceof Integer){
                header = String.format("%08d",tmpheader).getBytes();
            }else if(tmpheader instanceof byte[]){
                header = (byte[])tmpheader;
            }else if(tmpheader instanceof String){
                header = ((String) tmpheader).getBytes();
            }else if(tmpheader instanceof Character){
                header = new byte[1];
                // Only the low eight bits of the char are kept, so a char above 0xFF loses its
                // high byte.
                header[0] = (byte)(((Character) tmpheader).charValue()&0xff);
            }else if(tmpheader instanceof Byte){
                header = new byte[1];
                header[0] = (Byte)tmpheader;
            }

            // Any other type, or a missing key, leaves header null. Because this throw is inside
            // the try, the caller sees the fill-error exception below rather than this message.
            if(null == header){
                throw new SydApiException("header 是必须字段",-1);
            }
            bs.put(header);
        }catch (Exception e){
            throw new SydApiException("header 填充错误",-1);
        }
        //渲染command字段
        bs.put(Util.hexString2Bytes("8003"));
        //渲染data字段
        Map<String,Object> data = (Map)params.get("data");
        //-选项渲染
        int signatureDataType$option = (int)data.get("signatureDataType$option");
        switch (signatureDataType$option) {
            case 0://FORMAT:签名用的10四要素 值:0
                bs.put(Util.hexString2Bytes("00"));
                break;
            case 1://FORMAT:tlv 值:1
                bs.put(Util.hexString2Bytes("01"));
                break;
        }
        //--渲染DN字段
        try{
            byte[] DN = null;
            Object tmpDN = data.get("DN");
            if(tmpDN instanceof Integer){
                // Unlike header, an Integer DN is written with no padding, e.g. 7 becomes a single
                // byte.
                DN = String.format("%d",tmpDN).getBytes();
            }else if(tmpDN instanceof byte[]){
                DN = (byte[])tmpDN;
            }else if(tmpDN instanceof String){
                DN = ((String) tmpDN).getBytes();
            }else if(tmpDN instanceof Character){
                DN = new byte[1];
                DN[0] = (byte)(((Character) tmpDN).charValue()&0xff);
            }else if(tmpDN instanceof Byte){
                DN = new byte[1];
                DN[0] = (Byte)tmpDN;
            }

            if(null == DN){
                throw new SydApiException("DN 是必须字段",-1);
            }
            bs.put(DN);
        }catch (Exception e){
            throw new SydApiException("DN 填充错误",-1);
        }
        //--渲染dataLength字段
        Object dataLength = script.dataLen();
        if(dataLength instanceof Integer){
            bs.put(String.format("%02d",dataLength).getBytes());
        }else if(dataLength instanceof byte[]){
            bs.put((byte[])dataLength);
        }else if(dataLength instanceof String){
            bs.put(((String) dataLength).getBytes());
        }else if( dataLength instanceof Character){
            bs.put((byte) (((Character) dataLength).charValue()&0xff));
        }else if(dataLength instanceof Byte){
            bs.put(((Byte) dataLength).byteValue());
        }

        //--渲染signData字段
        try{
            byte[] signData = null;
            Object tmpsignData = data.get("signData");
            if(tmpsignData instanceof Integer){
                signData = String.format("%d",tmpsignData).getBytes();
            }else if(tmpsignData instanceof byte[]){
                signData = (byte[])tmpsignData;
            }else if(tmpsignData instanceof String){
                signData = ((String) tmpsignData).getBytes();
            }else if(tmpsignData instanceof Character){
                signData = new byte[1];
                signData[0] = (byte)(((Character) tmpsignData).charValue()&0xff);
            }else if(tmpsignData instanceof Byte){
                signData = new byte[1];
                signData[0] = (Byte)tmpsignData;
            }

            if(null == signData){
                throw new SydApiException("signData 是必须字段",-1);
            }
            bs.put(signData);
        }catch (Exception e){
            throw new SydApiException("signData 填充错误",-1);
        }

        //回写长度
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));

        return bs;
    }

    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The buffer is expected to arrive just after filling, with its position at the end of the
        // received bytes. Flipping it then exposes exactly those bytes for reading.
        bb.flip();
        ScriptFor8003 script = new ScriptFor8003();
        //解析出的协议包结构对象，第一层为父容器然后逐一分解
        SectionWrap root = new SectionWrap();
        script.set$final(root); //注意这里是set$final而非set$root
        script.set$packet(params);//这里是为了可以在脚本中通过$packet获得正在渲染或解析的包
        //解析length字段
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);

        // Each get throws BufferUnderflowException if fewer bytes remain than requested. The
        // length value read here is stored but not used to bound later reads.
        bb.get(lengthB);
        root.add(lengthSV);

        //解析header字段
        SectionValue headerSV = new SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);


        bb.get(headerB);

        root.add(headerSV);

        //解析command字段
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);

        bb.get(commandB);

        root.add(commandSV);

        //解析data域
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        //解析error字段
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        //用于打印输出各typeValue
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);

        bb.get(errorB);

        dataSW.add(errorSV);
        // Parsing continues only when both error bytes are 48 or both are 0. Otherwise data holds
        // just the error section, and the packet is still returned.
        if ((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {
            //解析signatureLen字段
            SectionValue signatureLenSV = new SectionValue();
            int signatureLenLen = 2;
            signatureLenSV.setEn("signatureLen");
            byte[] signatureLenB = new byte[signatureLenLen];
            signatureLenSV.setValue(signatureLenB);

            bb.get(signatureLenB);

            dataSW.add(signatureLenSV);
            //解析signature字段
            SectionValue signatureSV = new SectionValue();
            // The script is asked only after the signatureLen section has been added under the
            // root it was given. A negative result throws NegativeArraySizeException when the
            // array is made.
            int signatureLen = script.signatureLen();
            signatureSV.setEn("signature");
            byte[] signatureB = new byte[signatureLen];
            signatureSV.setValue(signatureB);

            bb.get(signatureB);

            dataSW.add(signatureSV);
            //解析尾部分隔符
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1;
            // The separator is optional and is taken only if a byte is left, so a message that
            // ends right after the signature still parses.
            if(bb.remaining()>=tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);

                bb.get(tailSepB);

                dataSW.add(tailSepSV);
            }
            //解析尾部剩余信息
            SectionValue tailSV = new SectionValue();
            int tailLen = bb.remaining();
            // The tail takes every byte left, so this always holds and a tail section is always
            // added, empty when none remain.
            if(bb.remaining()>=tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);

                bb.get(tailB);

                dataSW.add(tailSV);
            }
        }
        //不满足报文解析条件时直接返回。协议框架只处理报文的分段捕捉工作，报文的合规性在具体业务流程中进行判断
        //直接返回值在后面加上协议对象
        return  new Packet(new Protocol(null,null, null, root,""));

    }
}
