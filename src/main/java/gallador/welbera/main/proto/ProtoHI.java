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

/**
 * Same framing as ProtoHC. The request carries only the header, the command and an optional tail.
 */
public class ProtoHI extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Fields are written in wire order. The first two bytes stay zero until the length is
        // patched in, and the buffer is returned unflipped at the frame end.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForHI script = new ScriptForHI();
        script.set$packet(params);
        // 长度
        bs.put(new byte[2]);
        // 帧头
        try {
            Object _header0header1 = params.get("header");
            byte[] __header0header1;
            if (_header0header1 instanceof Integer) {
                // Zero-padded to the 8 bytes parse reads, e.g. 12 -> "00000012". Wider numbers and
                // the other types are written unpadded.
                __header0header1 = String.format("%08d", _header0header1).getBytes();
            } else if (_header0header1 instanceof byte[]) {
                __header0header1 = (byte[]) _header0header1;
            } else if (_header0header1 instanceof String) {
                __header0header1 = ((String) _header0header1).getBytes();
            } else if (_header0header1 instanceof Character) {
                __header0header1 = new byte[1];
                __header0header1[0] = (byte) ((Character) _header0header1 & 0xff);
            } else if (_header0header1 instanceof Byte) {
                __header0header1 = new byte[1];
                __header0header1[0] = (Byte) _header0header1;
            } else {
                __header0header1 = null;
            }
            if (__header0header1 == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(__header0header1);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // 命令码
        bs.put(Util.hexString2Bytes("4849"));
        // 数据
        Map<String,Object> _data = (Map)params.get("data");
        // 尾部分隔符-可选
        if ((Boolean)script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        // The data map must be present even though tail is optional. A null data makes get throw,
        // which surfaces as the tail error.
        try {
            Object _data0tail = _data.get("tail");
            byte[] __data0tail;
            if (_data0tail instanceof Integer) {
                __data0tail = String.format("%d", _data0tail).getBytes();
            } else if (_data0tail instanceof byte[]) {
                __data0tail = (byte[]) _data0tail;
            } else if (_data0tail instanceof String) {
                __data0tail = ((String) _data0tail).getBytes();
            } else if (_data0tail instanceof Character) {
                __data0tail = new byte[1];
                __data0tail[0] = (byte) ((Character) _data0tail & 0xff);
            } else if (_data0tail instanceof Byte) {
                __data0tail = new byte[1];
                __data0tail[0] = (Byte) _data0tail;
            } else {
                __data0tail = null;
            }
            if (__data0tail != null) {
                bs.put(__data0tail);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        // The length counts the bytes after the prefix, high byte first. For example, 10 bytes
        // written after it gives 0x00, 0x0A.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // bb must still be in write mode. flip sets the limit to its current position and rewinds
        // it to zero.
        bb.flip();
        ScriptForHI script = new ScriptForHI();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        // 长度
        SectionValue _length = new SectionValue();
        int _lengthLen = 2;
        _length.setEn("length");
        byte[] _lengthb = new byte[_lengthLen];
        _length.setValue(_lengthb);
        bb.get(_lengthb);
        root.add(_length);
        // 帧头
        SectionValue _header = new SectionValue();
        int _headerLen = 8;
        _header.setEn("header");
        byte[] _headerb = new byte[_headerLen];
        _header.setValue(_headerb);
        bb.get(_headerb);
        root.add(_header);
        // 命令码
        SectionValue _command = new SectionValue();
        int _commandLen = 2;
        _command.setEn("command");
        byte[] _commandb = new byte[_commandLen];
        _command.setValue(_commandb);
        bb.get(_commandb);
        root.add(_command);
        // 数据
        SectionWrap _data = new SectionWrap();
        _data.setEn("data");
        root.add(_data);
        // 交易错误码
        SectionValue _datalErrorCode = new SectionValue();
        int _dataErrorCodeLen = 2;
        _datalErrorCode.setEn("error");
        _datalErrorCode.setFormat("X");
        byte[] _errorCodeb = new byte[_dataErrorCodeLen];
        _datalErrorCode.setValue(_errorCodeb);
        bb.get(_errorCodeb);
        _data.add(_datalErrorCode);
        // 返回有值
        if (('0' == _errorCodeb[0] && '0' == _errorCodeb[1]) || (_errorCodeb[0] == 0 && _errorCodeb[1] == 0)) {
            // cpu
            SectionValue _datalCpu = new SectionValue();
            // A success response must hold the 14 fixed bytes plus 8 bytes each for cpu, mem and
            // disk, 38 in all. Fewer throws BufferUnderflowException.
            int _datalCpuLen = 8;
            _datalCpu.setEn("cpu");
            byte[] __data0cpub = new byte[_datalCpuLen];
            _datalCpu.setValue(__data0cpub);
            bb.get(__data0cpub);
            _data.add(_datalCpu);
            // mem
            SectionValue _datalMem = new SectionValue();
            int _datalMemLen = 8;
            _datalMem.setEn("mem");
            byte[] __data0memb = new byte[_datalMemLen];
            _datalMem.setValue(__data0memb);
            bb.get(__data0memb);
            _data.add(_datalMem);
            // disk
            SectionValue _datalDisk = new SectionValue();
            int _datalDiskLen = 8;
            _datalDisk.setEn("disk");
            byte[] __data0diskb = new byte[_datalDiskLen];
            _datalDisk.setValue(__data0diskb);
            bb.get(__data0diskb);
            _data.add(_datalDisk);
            // tailSep
            SectionValue _datalTailSep = new SectionValue();
            int _datalTailSepLen = 1;
            // tailSep is taken only if a byte remains after disk.
            if (bb.remaining() >= _datalTailSepLen) {
                _datalTailSep.setEn("tailSep");
                byte[] __data0TailSepb = new byte[_datalTailSepLen];
                _datalTailSep.setValue(__data0TailSepb);
                bb.get(__data0TailSepb);
                _data.add(_datalTailSep);
            }
            // tail
            SectionValue _datalTail = new SectionValue();
            // The tail takes every byte left, so this is always true and data always gets a tail,
            // empty when none remain.
            int _datalTailLen = bb.remaining();
            if (bb.remaining() >= _datalTailLen) {
                _datalTail.setEn("tail");
                byte[] __data0Tailb = new byte[_datalTailLen];
                _datalTail.setValue(__data0Tailb);
                bb.get(__data0Tailb);
                _data.add(_datalTail);
            }
        }
        return new Packet(new Protocol(null,null,null,root,""));
    }
}
