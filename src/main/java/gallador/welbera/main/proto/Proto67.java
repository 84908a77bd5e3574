/*
 * Builds and reads one length-prefixed frame carrying two keys. rend reserves two length bytes and
 * writes the header and a fixed command pair. It then writes srcKey, aimKey, AlgorithmKey, an
 * optional alg option byte, pin, an optional separator and an optional tail, and back-fills the
 * length. parse reads the fixed leading fields and a two-byte error code into a SectionWrap tree;
 * on a success code it adds info, sized by the script's pinLen, then an optional separator byte
 * and the remaining bytes as tail. A fresh ScriptFor67 is built per call and fed the request
 * params. Its useAlgorithmKey() and tailSep() answers choose which optional bytes rend emits.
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

import gallador.welbera.main.script.ScriptFor67;

/**
 * 数据包协议对象
 */
public class Proto67 extends ProtoOpt {

    /**
     * The result is not flipped: its position marks the end of the frame, which can be at most
     * 10240 bytes, the capacity allocated below.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        //初始化一定大小的ByteBuffer (尽量大)
        ByteBuffer bs = ByteBuffer.allocate(10240);
        //设置协议处理脚本
        ScriptFor67 script = new ScriptFor67();
        // Params are set first because useAlgorithmKey() and tailSep() are consulted while later
        // fields are being written.
        script.set$packet(params);
        //设置占位长度. 先预留出报文长度需要占用的位置. 因为现在没办法计算出报文长度
        bs.put(new byte[2]);

        //header 字段
        try {
            byte [] header = null;
            // Only header is taken from params directly; the key, option, pin and tail values are
            // looked up in the "data" map.
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // With %08d an Integer header always fills at least eight characters, so 5 becomes
                // "00000005", matching the eight bytes parse expects.
                header =  String.format("%08d", tmpheader).getBytes();
            } else if(tmpheader instanceof byte[]) {
                header = (byte[])tmpheader;
            } else if(tmpheader instanceof String) {
                header = ((String)tmpheader).getBytes();
            } else if(tmpheader instanceof Character) {
                header = new byte[1];
                // Masking with 0xFF keeps just the low byte of the char, so any character above
                // 0xFF is truncated.
                header[0] = (byte) ((Character)tmpheader & 0xFF);
            } else if(tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte)tmpheader;
            } else {
                header = null;
            }
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        }catch(Exception e) {
            // This message replaces whatever Exception occurred in the block, including an
            // overflow from bs.put, and the caught exception is dropped.
            throw new SydApiException("header 填充错误", -1);
        }
        //command 字段
        bs.put(Util.hexString2Bytes("3637"));  //command section

        // No type check is made here; a missing "data" map makes data.get in the srcKey block
        // throw NullPointerException, reported as the srcKey fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        //srcKey 字段
        try {
            byte [] srcKey = null;
            Object tmpsrcKey = data.get("srcKey");
            if (tmpsrcKey instanceof Integer) {
                // Integer keys are plain decimal with no padding, so the written width depends on
                // the value, e.g. 12 gives two bytes and 1234 gives four.
                srcKey =  String.format("%d", tmpsrcKey).getBytes();
            } else if(tmpsrcKey instanceof byte[]) {
                srcKey = (byte[])tmpsrcKey;
            } else if(tmpsrcKey instanceof String) {
                srcKey = ((String)tmpsrcKey).getBytes();
            } else if(tmpsrcKey instanceof Character) {
                srcKey = new byte[1];
                srcKey[0] = (byte) ((Character)tmpsrcKey & 0xFF);
            } else if(tmpsrcKey instanceof Byte) {
                srcKey = new byte[1];
                srcKey[0] = (Byte)tmpsrcKey;
            } else {
                srcKey = null;
            }
            if (srcKey == null) {
                throw new SydApiException("srcKey 是必须字段", -1);
            }
            // srcKey and aimKey follow each other with no separator or length between them, so
            // their widths must be known to whoever reads the frame.
            bs.put(srcKey);
        }catch(Exception e) {
            throw new SydApiException("srcKey 填充错误", -1);
        }
        //aimKey 字段
        try {
            byte [] aimKey = null;
            Object tmpaimKey = data.get("aimKey");
            if (tmpaimKey instanceof Integer) {
                aimKey =  String.format("%d", tmpaimKey).getBytes();
            } else if(tmpaimKey instanceof byte[]) {
                aimKey = (byte[])tmpaimKey;
            } else if(tmpaimKey instanceof String) {
                aimKey = ((String)tmpaimKey).getBytes();
            } else if(tmpaimKey instanceof Character) {
                aimKey = new byte[1];
                aimKey[0] = (byte) ((Character)tmpaimKey & 0xFF);
            } else if(tmpaimKey instanceof Byte) {
                aimKey = new byte[1];
                aimKey[0] = (Byte)tmpaimKey;
            } else {
                aimKey = null;
            }
            if (aimKey == null) {
                // aimKey is mandatory: a null or unsupported type ends rend with an exception, and
                // no partial frame is returned.
                throw new SydApiException("aimKey 是必须字段", -1);
            }
            bs.put(aimKey);
        }catch(Exception e) {
            throw new SydApiException("aimKey 填充错误", -1);
        }
        //AlgorithmKey 字段
        try {
            byte [] AlgorithmKey = null;
            Object tmpAlgorithmKey = data.get("AlgorithmKey");
            if (tmpAlgorithmKey instanceof Integer) {
                // %01d only sets a minimum width of one, so an Integer AlgorithmKey is written as
                // its ordinary decimal digits.
                AlgorithmKey =  String.format("%01d", tmpAlgorithmKey).getBytes();
            } else if(tmpAlgorithmKey instanceof byte[]) {
                AlgorithmKey = (byte[])tmpAlgorithmKey;
            } else if(tmpAlgorithmKey instanceof String) {
                AlgorithmKey = ((String)tmpAlgorithmKey).getBytes();
            } else if(tmpAlgorithmKey instanceof Character) {
                AlgorithmKey = new byte[1];
                AlgorithmKey[0] = (byte) ((Character)tmpAlgorithmKey & 0xFF);
            } else if(tmpAlgorithmKey instanceof Byte) {
                AlgorithmKey = new byte[1];
                AlgorithmKey[0] = (Byte)tmpAlgorithmKey;
            } else {
                AlgorithmKey = null;
            }
            // AlgorithmKey is required in this frame, so an absent value stops rend.
            if (AlgorithmKey == null) {
                throw new SydApiException("AlgorithmKey 是必须字段", -1);
            }
            bs.put(AlgorithmKey);
        }catch(Exception e) {
            throw new SydApiException("AlgorithmKey 填充错误", -1);
        }
        // The alg option byte depends on the script: when useAlgorithmKey() is false, alg$option
        // is not read at all. When it is true, a missing alg$option fails unboxing with an
        // uncaught NullPointerException, and a value other than 1 or 0 adds no byte.
        if (script.useAlgorithmKey()) {
            //alg$option 字段
            switch((Integer)data.get("alg$option")) {
                case 1 : {
                    bs.put(Util.hexString2Bytes("31"));  //alg section
                    break;
                }
                case 0 : {
                    bs.put(Util.hexString2Bytes("30"));  //alg section
                    break;
                }
            }
        }
        //pin 字段
        try {
            byte [] pin = null;
            Object tmppin = data.get("pin");
            if (tmppin instanceof Integer) {
                pin =  String.format("%d", tmppin).getBytes();
            } else if(tmppin instanceof byte[]) {
                pin = (byte[])tmppin;
            } else if(tmppin instanceof String) {
                // String values are encoded with the platform default charset by getBytes, so the
                // byte count can differ from the character count.
                pin = ((String)tmppin).getBytes();
            } else if(tmppin instanceof Character) {
                pin = new byte[1];
                pin[0] = (byte) ((Character)tmppin & 0xFF);
            } else if(tmppin instanceof Byte) {
                pin = new byte[1];
                pin[0] = (Byte)tmppin;
            } else {
                pin = null;
            }
            if (pin == null) {
                throw new SydApiException("pin 是必须字段", -1);
            }
            // pin is the last required field; nothing after it is mandatory.
            bs.put(pin);
        }catch(Exception e) {
            throw new SydApiException("pin 填充错误", -1);
        }
        //tail section
        if (script.tailSep()) {
            //tailSep 字段
            bs.put(Util.hexString2Bytes("3139"));  //tailSep section
        }
        //tail 字段
        try {
            byte [] tail = null;
            Object tmptail = data.get("tail");
            if (tmptail instanceof Integer) {
                tail =  String.format("%d", tmptail).getBytes();
            } else if(tmptail instanceof byte[]) {
                tail = (byte[])tmptail;
            } else if(tmptail instanceof String) {
                tail = ((String)tmptail).getBytes();
            } else if(tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) ((Character)tmptail & 0xFF);
            } else if(tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte)tmptail;
            } else {
                tail = null;
            }
            // A missing tail is allowed and simply adds no bytes, leaving pin or the separator as
            // the frame's last bytes.
            if (tail != null) {
                bs.put(tail);
            }
        }catch(Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        //计算报文总长度
        int len = bs.position() -2;
        //填充报文长度字段
        bs.put(0,(byte) (0xFF &(len /256)));
        // The two bytes before the body hold len high byte first, e.g. position 300 gives len 298,
        // stored as 0x01 and 0x2A. The 10240-byte capacity keeps len within two bytes.
        bs.put(1,(byte) (0xFF &(len %256)));
        // Position still points past the data, so a caller reading the frame must flip first.
        return bs;
    }

    /**
     * The flip at the start means bb must still be in write mode, its position at the end of what
     * was received, and it becomes the limit for reading. Reads are relative gets, so a short
     * frame throws an uncaught BufferUnderflowException at the first field that does not fit.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        //设置协议处理脚本
        ScriptFor67 script = new ScriptFor67();
        //创建最终切片实例
        SectionWrap root = new SectionWrap();
        // Root and params go to the script before anything is read; pinLen() is asked of it later
        // to size info.
        script.set$final(root);
        //传入请求参数
        script.set$packet(params);

        // These lengths are fixed values, so the positive checks always pass; the parsed length is
        // kept but not used to bound the reads that follow.
        int lengthLen = 2;
        if (lengthLen > 0) {
            //length 字段
            SectionValue lengthSV = new SectionValue();
            lengthSV.setEn("length");
            byte[] lengthB = new byte[lengthLen];
            lengthSV.setValue(lengthB);
            bb.get(lengthB);
            root.add(lengthSV);
        }
        // The header is fixed at eight bytes, the width rend produces for an Integer header.
        int headerLen = 8;
        if (headerLen > 0) {
            //header 字段
            SectionValue headerSV = new SectionValue();
            headerSV.setEn("header");
            byte[] headerB = new byte[headerLen];
            headerSV.setValue(headerB);
            bb.get(headerB);
            root.add(headerSV);
        }
        int commandLen = 2;
        if (commandLen > 0) {
            //command 字段
            SectionValue commandSV = new SectionValue();
            commandSV.setEn("command");
            byte[] commandB = new byte[commandLen];
            commandSV.setValue(commandB);
            bb.get(commandB);
            root.add(commandSV);
        }
        // The data wrap is attached to root before its children are read, and all reply fields
        // after command go into it.
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        int errorLen = 2;
        if (errorLen > 0) {
            //error 字段
            SectionValue errorSV = new SectionValue();
            errorSV.setEn("error");
            errorSV.setFormat("X");
            byte[] errorB = new byte[errorLen];
            errorSV.setValue(errorB);
            bb.get(errorB);
            dataSW.add(errorSV);

            //正确
            if(((byte)(0x30)==errorB[0])&&((byte)(0x30)==errorB[1])||(errorB[0]==0)&&(errorB[1]==0)){
                // Operator precedence makes the condition above (0x30 and 0x30) or (0 and 0). On
                // any other code, data holds only error and nothing further is consumed. The
                // unboxing cast here throws NullPointerException if pinLen() yields null.
                int infoLen = (Integer)script.pinLen();
                //info 字段
                SectionValue infoSV = new SectionValue();
                infoSV.setEn("info");
                byte[] infoB = new byte[infoLen];
                infoSV.setValue(infoB);
                bb.get(infoB);
                dataSW.add(infoSV);

                int tailSepLen = 1;
                // The separator byte is read only when something remains after info; otherwise no
                // tailSep section is added.
                if ((tailSepLen > 0) && (bb.remaining() >= tailSepLen)){
                    //tail section
                    //tailSep 字段
                    SectionValue tailSepSV = new SectionValue();
                    tailSepSV.setEn("tailSep");
                    byte[] tailSepB = new byte[tailSepLen];
                    tailSepSV.setValue(tailSepB);
                    bb.get(tailSepB);
                    dataSW.add(tailSepSV);
                }

                // With tailLen every byte left, this condition is always true and tail is empty
                // only when nothing remains.
                int tailLen = bb.remaining();
                if (bb.remaining() >= tailLen){
                    //tail 字段
                    SectionValue tailSV = new SectionValue();
                    tailSV.setEn("tail");
                    byte[] tailB = new byte[tailLen];
                    tailSV.setValue(tailB);
                    bb.get(tailB);
                    dataSW.add(tailSV);
                }
            }
        }
        // root is wrapped and returned whether or not the error code meant success, so the caller
        // has to read data/error to tell.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
