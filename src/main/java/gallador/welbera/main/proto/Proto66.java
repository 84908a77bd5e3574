/*
 * Builds and reads one length-prefixed frame. rend reserves two length bytes, writes the header, a
 * fixed command pair and the data fields (key, log option, optional AlgorithmKey, alg option, pin,
 * optional separator and tail), then back-fills the length. parse reads a received frame in the
 * same leading order (length, header, command, error code) into a SectionWrap tree. Only when the
 * error code signals success does it go on to read an info block sized by the script's pinLen, a
 * one-byte separator and the rest as tail. Each call creates a fresh ScriptFor66 and gives it the
 * request params, and the script's answers decide which optional parts rend writes.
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

import gallador.welbera.main.script.ScriptFor66;

/**
 * 数据包协议对象
 */
public class Proto66 extends ProtoOpt {

    /**
     * Returns the buffer unflipped, with its position just past the last written byte, so the
     * position equals the frame size. The 10240-byte capacity caps the frame, and a put past it
     * raises BufferOverflowException.
     */
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        //初始化一定大小的ByteBuffer (尽量大)
        ByteBuffer bs = ByteBuffer.allocate(10240);
        //设置协议处理脚本
        ScriptFor66 script = new ScriptFor66();
        // The script must get the params before any field is written, because alg() and tailSep()
        // are asked of it partway through the frame.
        script.set$packet(params);
        //设置占位长度. 先预留出报文长度需要占用的位置. 因为现在没办法计算出报文长度
        bs.put(new byte[2]);

        //header 字段
        try {
            byte [] header = null;
            // header comes from the top level of params, while every later field comes from the
            // nested "data" map.
            Object tmpheader = params.get("header");
            if (tmpheader instanceof Integer) {
                // An Integer header is zero-padded to eight digits, so 42 becomes "00000042", the
                // same eight-byte width parse reads back. Other types are written at their own
                // length.
                header =  String.format("%08d", tmpheader).getBytes();
            } else if(tmpheader instanceof byte[]) {
                header = (byte[])tmpheader;
            } else if(tmpheader instanceof String) {
                // String.getBytes uses the platform default charset, so non-ASCII text may encode
                // differently between machines.
                header = ((String)tmpheader).getBytes();
            } else if(tmpheader instanceof Character) {
                header = new byte[1];
                // Only the low eight bits of a Character are kept, so a char above 0xFF loses its
                // high byte.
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
            // Any Exception raised in the block is replaced by this one message and the original
            // exception is not passed along, so the cause is lost.
            throw new SydApiException("header 填充错误", -1);
        }
        //command 字段
        bs.put(Util.hexString2Bytes("3636"));  //command section

        // The cast is unchecked; if "data" is absent, the first data.get in the key block throws
        // NullPointerException, which surfaces as the key fill error.
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        //key 字段
        try {
            byte [] key = null;
            Object tmpkey = data.get("key");
            if (tmpkey instanceof Integer) {
                // Unlike header, an Integer key is not padded, so 7 is written as the single
                // character "7".
                key =  String.format("%d", tmpkey).getBytes();
            } else if(tmpkey instanceof byte[]) {
                key = (byte[])tmpkey;
            } else if(tmpkey instanceof String) {
                key = ((String)tmpkey).getBytes();
            } else if(tmpkey instanceof Character) {
                key = new byte[1];
                key[0] = (byte) ((Character)tmpkey & 0xFF);
            } else if(tmpkey instanceof Byte) {
                key = new byte[1];
                key[0] = (Byte)tmpkey;
            } else {
                key = null;
            }
            if (key == null) {
                throw new SydApiException("key 是必须字段", -1);
            }
            bs.put(key);
        }catch(Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }
        //log$option 字段
        switch((Integer)data.get("log$option")) {
            // log$option is unboxed outside any try, so a missing value throws
            // NullPointerException directly. A value other than 1 or 0 matches no case and the
            // frame gets no log byte at all.
            case 1 : {
                bs.put(Util.hexString2Bytes("31"));  //log section
                break;
            }
            case 0 : {
                bs.put(Util.hexString2Bytes("30"));  //log section
                break;
            }
        }
        //AlgorithmKey 字段
        try {
            byte [] AlgorithmKey = null;
            Object tmpAlgorithmKey = data.get("AlgorithmKey");
            if (tmpAlgorithmKey instanceof Integer) {
                // %01d asks for at least one digit, so an Integer AlgorithmKey is just its decimal
                // text; 3 becomes "3".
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
            // AlgorithmKey is optional: a missing value or unsupported type writes nothing and
            // raises no error, unlike key and pin.
            if (AlgorithmKey != null) {
                bs.put(AlgorithmKey);
            }
        }catch(Exception e) {
            throw new SydApiException("AlgorithmKey 填充错误", -1);
        }
        // The script decides from the params it was given whether the alg option byte is sent.
        // When alg() is false, alg$option is never read and may be absent.
        if (script.alg()) {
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
            // pin is required like key; an Integer pin is written unpadded.
            if (pin == null) {
                throw new SydApiException("pin 是必须字段", -1);
            }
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
            // tail is optional and written last, so it needs no length of its own: on the way
            // back, parse takes every byte left after the separator as tail.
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
        // len counts every byte after the two length bytes and is stored big-endian with absolute
        // puts, which leave the position at the frame end. A position of 30 gives len 28, stored
        // as 0x00 then 0x1C. The 10240 capacity keeps len at most 10238, so the 0xFF masks drop no
        // bits.
        bs.put(1,(byte) (0xFF &(len %256)));
        // A caller must flip this buffer before draining it, since its position sits at the end of
        // the data.
        return bs;
    }

    /**
     * parse begins with flip, so bb must arrive in write mode with its position at the end of the
     * received bytes. An already flipped buffer at position 0 would get limit 0, and the first get
     * would throw BufferUnderflowException. A frame shorter than any field also throws that
     * exception, and nothing here catches it.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        bb.flip();
        //设置协议处理脚本
        ScriptFor66 script = new ScriptFor66();
        //创建最终切片实例
        SectionWrap root = new SectionWrap();
        // The script is given the root tree and the params before reading, because pinLen() is
        // asked of it once the error code is known.
        script.set$final(root);
        //传入请求参数
        script.set$packet(params);

        // Every length here is a constant, so each > 0 test always passes. The length bytes are
        // stored as read and are not checked against what the buffer holds.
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
        // Exactly eight header bytes are read, the width rend gives an Integer header.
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
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        // error is the first data field of the reply; the fields rend sends under data are not
        // read back here.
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
                // Because && binds tighter than ||, the test above accepts either two 0x30 bytes
                // or two zero bytes. Any other code ends parsing with only error under data, and
                // the remaining bytes stay unread. infoLen is unboxed from pinLen(), so a null
                // there would throw NullPointerException.
                int infoLen = (Integer)script.pinLen();
                //info 字段
                SectionValue infoSV = new SectionValue();
                infoSV.setEn("info");
                byte[] infoB = new byte[infoLen];
                infoSV.setValue(infoB);
                bb.get(infoB);
                dataSW.add(infoSV);

                int tailSepLen = 1;
                // A separator is taken only if at least one byte is left, so a frame that ends
                // right after info has no tailSep section.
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

                // tailLen is every byte left, so this check always holds and tail is empty only
                // when nothing remains.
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
        // A Packet wrapping root is returned even when the error code reported failure; callers
        // must inspect data/error themselves.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
