/*
 * Builds and reads frames with the same layout as ProtoHC but a different fixed command code and a
 * smaller body. rend writes a two-byte length placeholder, the header from params, the command
 * code, the fixed separator bytes when ScriptForHI enables them and the optional tail from the
 * data map, then back-fills the length. parse reads length, header, command and a two-byte error
 * code, and on success three eight-byte fields, an optional one-byte tailSep and the rest as tail.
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

import gallador.welbera.main.script.ScriptForHI;

public class ProtoHI extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Fixed 10240-byte buffer; an oversized tail overflows it and surfaces as the tail fill
        // error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForHI script = new ScriptForHI();
        script.set$packet(params);
        // 长度
        bs.put(new byte[2]);
        // 帧头
        try {
            Object tmpheader = params.get("header");
            byte[] header;
            // An Integer header is zero-padded to at least eight digits, so 7 becomes "00000007".
            // A type not listed counts as missing and ends in the header fill error, since the
            // catch below also takes the required-field exception.
            if (tmpheader instanceof Integer) {
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) ((Character) tmpheader & 0xff);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // 命令码
        bs.put(Util.hexString2Bytes("4849"));
        // 数据
        Map<String,Object> data = (Map)params.get("data");
        // 尾部分隔符-可选
        if (script.tailSep()) {
            // These bytes depend only on the script and are written ahead of the tail whether or
            // not a tail is given.
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            // A missing data map makes this get throw, which surfaces as the tail fill error; a
            // data value that is not a Map fails earlier with an unwrapped ClassCastException.
            Object tmptail = data.get("tail");
            byte[] tail;
            if (tmptail instanceof Integer) {
                tail = String.format("%d", tmptail).getBytes();
            } else if (tmptail instanceof byte[]) {
                tail = (byte[]) tmptail;
            } else if (tmptail instanceof String) {
                tail = ((String) tmptail).getBytes();
            } else if (tmptail instanceof Character) {
                tail = new byte[1];
                tail[0] = (byte) ((Character) tmptail & 0xff);
            } else if (tmptail instanceof Byte) {
                tail = new byte[1];
                tail[0] = (Byte) tmptail;
            } else {
                tail = null;
            }
            if (tail != null) {
                bs.put(tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        // Big-endian count of the bytes after the prefix: a frame ending at position 20 stores 0
        // and 18.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // Returned unflipped, position at the end of the frame.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // bb must be in the state it was filled in; flip sets the limit to the bytes received. A
        // short frame makes a get throw BufferUnderflowException, uncaught.
        bb.flip();
        ScriptForHI script = new ScriptForHI();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        // 长度
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        // 帧头
        SectionValue headerSV = new SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        // 命令码
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        // 数据
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        // 交易错误码
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        // The fields below are read only when the code is "00" in ASCII or two zero bytes;
        // otherwise data holds just the error.
        dataSW.add(errorSV);
        // 返回有值
        if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {
            // cpu
            SectionValue cpuSV = new SectionValue();
            // cpu, mem and disk are fixed eight-byte fields read in that order, with no length
            // from the script.
            int cpuLen = 8;
            cpuSV.setEn("cpu");
            byte[] cpuB = new byte[cpuLen];
            cpuSV.setValue(cpuB);
            bb.get(cpuB);
            dataSW.add(cpuSV);
            // mem
            SectionValue memSV = new SectionValue();
            int memLen = 8;
            memSV.setEn("mem");
            byte[] memB = new byte[memLen];
            memSV.setValue(memB);
            bb.get(memB);
            dataSW.add(memSV);
            // disk
            SectionValue diskSV = new SectionValue();
            int diskLen = 8;
            diskSV.setEn("disk");
            byte[] diskB = new byte[diskLen];
            diskSV.setValue(diskB);
            bb.get(diskB);
            dataSW.add(diskSV);
            // tailSep
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1;
            // tailSep is taken only when a byte remains; the tail below then takes whatever is
            // left, possibly nothing.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }
            // tail
            SectionValue tailSV = new SectionValue();
            // The tail takes every byte left, so this is always true and data always gets a tail,
            // empty when none remain.
            int tailLen = bb.remaining();
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
        }
        // Only the section root is filled in the returned Protocol.
        return new Packet(new Protocol(null,null,null,root,""));
    }
}
