/*
 * Builds and splits the byte messages for command 8004, using the same back-filled length layout
 * as the 8003 pair but with more fields driven by the script. rend writes header, command and a
 * one-byte option code, then DN and an organization number with its length only when the script
 * says so. It continues with a script length and odata, a script length and signature, and a
 * return-sign flag, then back-fills the two-byte length. parse reads length, header, command and
 * error at fixed sizes and, when the error code passes, reads infoLen and info only as the script
 * allows. Both methods build a fresh ScriptFor8004 and give it params before any field is handled.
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

import gallador.welbera.main.script.ScriptFor8004;

public class Proto8004 extends ProtoOpt{
    public ByteBuffer rend(Map<String, Object> params) {
        // Capacity caps the message at 10240 bytes, and overflowing throws
        // BufferOverflowException. The cap also means the back-filled length always fits in two
        // bytes.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8004 script = new ScriptFor8004();
        script.set$packet(params); //这里是为了可以在脚本中通过$packet获得正在渲染或解析的包
        bs.put(new byte[2]); //留出长度字段的位置

        //渲染header字段
        try{
            byte[] header = null;
            Object tmpheader = params.get("header");
            // An Integer header is zero-padded to eight digits to match the eight bytes parse
            // reads, e.g. 5 gives "00000005". Strings and byte arrays are neither padded nor cut.
            if(tmpheader instanceof Integer){
                header = String.format("%08d",tmpheader).getBytes();
            }else if(tmpheader instanceof byte[]){
                header = (byte[])tmpheader;
            }else if(tmpheader instanceof String){
                header = ((String) tmpheader).getBytes();
            }else if(tmpheader instanceof Character){
                header = new byte[1];
                header[0] = (byte)(((Character) tmpheader).charValue()&0xff);
            }else if(tmpheader instanceof Byte){
                header = new byte[1];
                header[0] = (Byte)tmpheader;
            }

            // A missing key or an unsupported type leaves null. Since this throw is inside the
            // try, it reaches the caller as the fill-error exception instead.
            if(null == header){
                throw new SydApiException("header 是必须字段",-1);
            }
            bs.put(header);
        }catch (Exception e){
            throw new SydApiException("header 填充错误",-1);
        }
        //渲染command字段
        bs.put(Util.hexString2Bytes("8004"));
        //渲染data字段
        Map<String,Object> data = (Map)params.get("data");
        //-选项渲染
        int signatureDataType = (int)data.get("signatureDataType$option");
        switch (signatureDataType) {
            case 0://FORMAT:签名用的10四要素 值:0
                bs.put(Util.hexString2Bytes("00"));
                break;
            case 1://FORMAT:tlv 值:1
                bs.put(Util.hexString2Bytes("01"));
                break;
            case 2://值:2
                bs.put(Util.hexString2Bytes("02"));
                break;
        }
        //--脚本量渲染
        //--渲染DN字段
        Boolean useDN = script.useDN();
        if(useDN){
            try{
                byte[] DN = null;
                Object tmpDN = data.get("DN");
                if(tmpDN instanceof Integer){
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
        }
        //--脚本量渲染
        //--渲染organizationNumLen字段
        Boolean useOrganization = script.useOrganization();
        // The same answer decides the number itself below, so the length and the number go out
        // together.
        if(useOrganization){
            // An Integer length is written as at least two decimal digits, e.g. 8 gives "08". The
            // script supplies it, so nothing here checks it against the organizationNum bytes that
            // follow.
            Object organizationNumLen = script.bNumberLength();
            if(organizationNumLen instanceof Integer){
                bs.put(String.format("%02d",organizationNumLen).getBytes());
            }else if(organizationNumLen instanceof byte[]){
                bs.put((byte[])organizationNumLen);
            }else if(organizationNumLen instanceof String){
                bs.put(((String) organizationNumLen).getBytes());
            }else if( organizationNumLen instanceof Character){
                bs.put((byte) (((Character) organizationNumLen).charValue()&0xff));
            }else if(organizationNumLen instanceof Byte){
                bs.put(((Byte) organizationNumLen).byteValue());
            }
        }
        //--脚本量渲染
        //--渲染organizationNum字段
        if(useOrganization){
            try{
                byte[] organizationNum = null;
                Object tmporganizationNum = data.get("organizationNum");
                // Integers are written with no padding, e.g. 1234 gives four bytes.
                if(tmporganizationNum instanceof Integer){
                    organizationNum = String.format("%d",tmporganizationNum).getBytes();
                }else if(tmporganizationNum instanceof byte[]){
                    organizationNum = (byte[])tmporganizationNum;
                }else if(tmporganizationNum instanceof String){
                    organizationNum = ((String) tmporganizationNum).getBytes();
                }else if(tmporganizationNum instanceof Character){
                    organizationNum = new byte[1];
                    organizationNum[0] = (byte)(((Character) tmporganizationNum).charValue()&0xff);
                }else if(tmporganizationNum instanceof Byte){
                    organizationNum = new byte[1];
                    organizationNum[0] = (Byte)tmporganizationNum;
                }

                if(null == organizationNum){
                    throw new SydApiException("organizationNum 是必须字段",-1);
                }
                bs.put(organizationNum);
            }catch (Exception e){
                throw new SydApiException("organizationNum 填充错误",-1);
            }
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

        //--渲染odata字段
        try{
            byte[] odata = null;
            // odata is required whatever the script answered above. A missing or unsupported value
            // ends in the fill-error exception.
            Object tmpodata = data.get("odata");
            if(tmpodata instanceof Integer){
                odata = String.format("%d",tmpodata).getBytes();
            }else if(tmpodata instanceof byte[]){
                odata = (byte[])tmpodata;
            }else if(tmpodata instanceof String){
                odata = ((String) tmpodata).getBytes();
            }else if(tmpodata instanceof Character){
                odata = new byte[1];
                odata[0] = (byte)(((Character) tmpodata).charValue()&0xff);
            }else if(tmpodata instanceof Byte){
                odata = new byte[1];
                odata[0] = (Byte)tmpodata;
            }

            if(null == odata){
                throw new SydApiException("odata 是必须字段",-1);
            }
            bs.put(odata);
        }catch (Exception e){
            throw new SydApiException("odata 填充错误",-1);
        }
        //--渲染signatureLen字段
        Object signatureLen = script.signLen();
        if(signatureLen instanceof Integer){
            bs.put(String.format("%02d",signatureLen).getBytes());
        }else if(signatureLen instanceof byte[]){
            bs.put((byte[])signatureLen);
        }else if(signatureLen instanceof String){
            bs.put(((String) signatureLen).getBytes());
        }else if( signatureLen instanceof Character){
            bs.put((byte) (((Character) signatureLen).charValue()&0xff));
        }else if(signatureLen instanceof Byte){
            bs.put(((Byte) signatureLen).byteValue());
        }

        //--渲染signature字段
        try{
            byte[] signature = null;
            Object tmpsignature = data.get("signature");
            if(tmpsignature instanceof Integer){
                signature = String.format("%d",tmpsignature).getBytes();
            }else if(tmpsignature instanceof byte[]){
                signature = (byte[])tmpsignature;
            }else if(tmpsignature instanceof String){
                signature = ((String) tmpsignature).getBytes();
            }else if(tmpsignature instanceof Character){
                signature = new byte[1];
                signature[0] = (byte)(((Character) tmpsignature).charValue()&0xff);
            }else if(tmpsignature instanceof Byte){
                signature = new byte[1];
                signature[0] = (Byte)tmpsignature;
            }

            if(null == signature){
                throw new SydApiException("signature 是必须字段",-1);
            }
            bs.put(signature);
        }catch (Exception e){
            throw new SydApiException("signature 填充错误",-1);
        }
        //-选项渲染
        int returnSign = (int)data.get("returnSign$option");
        switch (returnSign) {
            case 0://FORMAT:返回信息中不带签名数据 值:0
                bs.put(Util.hexString2Bytes("0000"));
                break;
            case 1://FORMAT:返回信息中带签名数据 值:1
                bs.put(Util.hexString2Bytes("0001"));
                break;
        }

        //回写长度
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));

        return bs;
    }

    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // The buffer is expected to still be positioned at the end of the received bytes, so
        // flipping makes those bytes readable from the start.
        bb.flip();
        ScriptFor8004 script = new ScriptFor8004();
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

        // A short buffer makes any get throw BufferUnderflowException. The decoded length is not
        // used to bound the reads that follow.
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


        // Parsing goes on only when both error bytes are 48 or both are zero. Any other code
        // leaves data holding just the error.
        if ((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {
            // The script, already given root and params, decides whether an infoLen field is
            // present. A null answer throws NullPointerException when unboxed.
            Boolean hasInfoLen = script.infoLen();
            if(hasInfoLen){
                //解析infoLen字段
                SectionValue infoLenSV = new SectionValue();
                int infoLenLen = 2;
                infoLenSV.setEn("infoLen");
                byte[] infoLenB = new byte[infoLenLen];
                infoLenSV.setValue(infoLenB);

                bb.get(infoLenB);

                dataSW.add(infoLenSV);
            }
            // info is decided separately from infoLen, so info can be read even when no infoLen
            // section was.
            Boolean hasInfo = script.info();
            if(hasInfo){
                //解析info字段
                SectionValue infoSV = new SectionValue();
                // getInfoLen is called only after any infoLen section has been added to the tree,
                // and its value sets how many info bytes are read. A negative value throws
                // NegativeArraySizeException.
                int infoLen = script.getInfoLen();
                infoSV.setEn("info");
                byte[] infoB = new byte[infoLen];
                infoSV.setValue(infoB);

                bb.get(infoB);

                dataSW.add(infoSV);
            }
        }
        //不满足报文解析条件时直接返回。协议框架只处理报文的分段捕捉工作，报文的合规性在具体业务流程中进行判断
        //直接返回值在后面加上协议对象
        return  new Packet(new Protocol(null,null, null, root,""));

    }
}
