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

import gallador.welbera.main.script.ScriptForHC;

/**
 * Builds and parses the HC frame: a two-byte length, an 8-byte header, the command, then the data
 * fields, all in a fixed order that parse mirrors.
 */
public class ProtoHC extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Fields are written in wire order, so moving a block changes the frame. The first two
        // bytes stay zero until the length is patched in at the end. The buffer is returned with
        // its position at the frame end, not flipped.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForHC script = new ScriptForHC();
        script.set$packet(params);
        // 长度
        bs.put(new byte[2]);
        // 帧头
        try {
            Object _header0header1 = params.get("header");
            byte[] __header0header1;
            if (_header0header1 instanceof Integer) {
                // An Integer header is zero-padded to 8 digits to fill the 8-byte header that
                // parse reads, e.g. 12 -> "00000012". Wider numbers and the other types are
                // written as given, unpadded.
                __header0header1 = String.format("%08d", _header0header1).getBytes();
            } else if (_header0header1 instanceof byte[]) {
                __header0header1 = (byte[]) _header0header1;
            } else if (_header0header1 instanceof String) {
                // getBytes() uses the platform default charset.
                __header0header1 = ((String) _header0header1).getBytes();
            } else if (_header0header1 instanceof Character) {
                __header0header1 = new byte[1];
                // Only the low 8 bits of the char are kept, e.g. 'A' -> 0x41. Chars above 0xFF
                // lose their high bits.
                __header0header1[0] = (byte) ((Character) _header0header1 & 0xff);
            } else if (_header0header1 instanceof Byte) {
                __header0header1 = new byte[1];
                __header0header1[0] = (Byte) _header0header1;
            } else {
                // Any other type, null included, counts as missing.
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
        bs.put(Util.hexString2Bytes("4843"));
        // 数据
        Map<String, Object> _data = (Map) params.get("data");
        // tmk密钥
        try {
            // If "data" is absent, _data is null and this get throws inside the try, so the call
            // fails with the tmk error. A data value that is not a Map fails before this with a
            // ClassCastException that is outside any try.
            Object _data0tmk = _data.get("tmk");
            byte[] __data0tmk;
            if (_data0tmk instanceof Integer) {
                // tmk has no padding: an Integer is written with exactly as many digits as it has.
                __data0tmk = String.format("%d", _data0tmk).getBytes();
            } else if (_data0tmk instanceof byte[]) {
                __data0tmk = (byte[]) _data0tmk;
            } else if (_data0tmk instanceof String) {
                __data0tmk = ((String) _data0tmk).getBytes();
            } else if (_data0tmk instanceof Character) {
                __data0tmk = new byte[1];
                __data0tmk[0] = (byte) ((Character) _data0tmk & 0xff);
            } else if (_data0tmk instanceof Byte) {
                __data0tmk = new byte[1];
                __data0tmk[0] = (Byte) _data0tmk;
            } else {
                __data0tmk = null;
            }
            if (__data0tmk == null) {
                throw new SydApiException("tmk 是必须字段", -1);
            }
            bs.put(__data0tmk);
        } catch (Exception e) {
            throw new SydApiException("tmk 填充错误", -1);
        }
        // 业务密钥属性
        try {
            Object _data0businessKey = _data.get("businessKey");
            byte[] __data0businessKey;
            if (_data0businessKey instanceof Integer) {
                // "%01d" only sets a minimum width of one, so it acts like "%d". For example, 12
                // still becomes the two bytes "12".
                __data0businessKey = String.format("%01d", _data0businessKey).getBytes();
            } else if (_data0businessKey instanceof byte[]) {
                __data0businessKey = (byte[]) _data0businessKey;
            } else if (_data0businessKey instanceof String) {
                __data0businessKey = ((String) _data0businessKey).getBytes();
            } else if (_data0businessKey instanceof Character) {
                __data0businessKey = new byte[1];
                __data0businessKey[0] = (byte) ((Character) _data0businessKey & 0xff);
            } else if (_data0businessKey instanceof Byte) {
                __data0businessKey = new byte[1];
                __data0businessKey[0] = (Byte) _data0businessKey;
            } else {
                __data0businessKey = null;
            }
            if (__data0businessKey == null) {
                throw new SydApiException("businessKey 是必须字段", -1);
            }
            bs.put(__data0businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // 分隔符-可选
        if ((Boolean) script.separator()) {
            // The separator is written, and required, only when the script asks for it. Otherwise
            // any separator in data is ignored.
            try {
                Object _data0separator = _data.get("separator");
                byte[] __data0separator;
                if (_data0separator instanceof Integer) {
                    __data0separator = String.format("%d", _data0separator).getBytes();
                } else if (_data0separator instanceof byte[]) {
                    __data0separator = (byte[]) _data0separator;
                } else if (_data0separator instanceof String) {
                    __data0separator = ((String) _data0separator).getBytes();
                } else if (_data0separator instanceof Character) {
                    __data0separator = new byte[1];
                    __data0separator[0] = (byte) ((Character) _data0separator & 0xff);
                } else if (_data0separator instanceof Byte) {
                    __data0separator = new byte[1];
                    __data0separator[0] = (Byte) _data0separator;
                } else {
                    __data0separator = null;
                }
                if (__data0separator == null) {
                    throw new SydApiException("separator 是必须字段", -1);
                }
                bs.put(__data0separator);
            } catch (Exception e) {
                throw new SydApiException("separator 填充错误", -1);
            }
        }
        // 解密tmk的解密方案
        try {
            // tmkSolution, lmkSolution and keyCheckType are optional. A missing or unsupported
            // value writes nothing, and the fields after it move up.
            Object _data0tmkSolution = _data.get("tmkSolution");
            byte[] __data0tmkSolution;
            if (_data0tmkSolution instanceof Integer) {
                __data0tmkSolution = String.format("%01d", _data0tmkSolution).getBytes();
            } else if (_data0tmkSolution instanceof byte[]) {
                __data0tmkSolution = (byte[]) _data0tmkSolution;
            } else if (_data0tmkSolution instanceof String) {
                __data0tmkSolution = ((String) _data0tmkSolution).getBytes();
            } else if (_data0tmkSolution instanceof Character) {
                __data0tmkSolution = new byte[1];
                __data0tmkSolution[0] = (byte) ((Character) _data0tmkSolution & 0xff);
            } else if (_data0tmkSolution instanceof Byte) {
                __data0tmkSolution = new byte[1];
                __data0tmkSolution[0] = (Byte) _data0tmkSolution;
            } else {
                __data0tmkSolution = null;
            }
            if (__data0tmkSolution != null) {
                bs.put(__data0tmkSolution);
            }
        } catch (Exception e) {
            throw new SydApiException("tmkSolution 填充错误", -1);
        }
        // lmk方案
        try {
            Object _data0lmkSolution = _data.get("lmkSolution");
            byte[] __data0lmkSolution;
            if (_data0lmkSolution instanceof Integer) {
                __data0lmkSolution = String.format("%01d", _data0lmkSolution).getBytes();
            } else if (_data0lmkSolution instanceof byte[]) {
                __data0lmkSolution = (byte[]) _data0lmkSolution;
            } else if (_data0lmkSolution instanceof String) {
                __data0lmkSolution = ((String) _data0lmkSolution).getBytes();
            } else if (_data0lmkSolution instanceof Character) {
                __data0lmkSolution = new byte[1];
                __data0lmkSolution[0] = (byte) ((Character) _data0lmkSolution & 0xff);
            } else if (_data0lmkSolution instanceof Byte) {
                __data0lmkSolution = new byte[1];
                __data0lmkSolution[0] = (Byte) _data0lmkSolution;
            } else {
                __data0lmkSolution = null;
            }
            if (__data0lmkSolution != null) {
                bs.put(__data0lmkSolution);
            }
        } catch (Exception e) {
            throw new SydApiException("lmkSolution 填充错误", -1);
        }
        // 密钥校验类型
        try {
            Object _data0keyCheckType = _data.get("keyCheckType");
            byte[] __data0keyCheckType;
            if (_data0keyCheckType instanceof Integer) {
                __data0keyCheckType = String.format("%01d", _data0keyCheckType).getBytes();
            } else if (_data0keyCheckType instanceof byte[]) {
                __data0keyCheckType = (byte[]) _data0keyCheckType;
            } else if (_data0keyCheckType instanceof String) {
                __data0keyCheckType = ((String) _data0keyCheckType).getBytes();
            } else if (_data0keyCheckType instanceof Character) {
                __data0keyCheckType = new byte[1];
                __data0keyCheckType[0] = (byte) ((Character) _data0keyCheckType & 0xff);
            } else if (_data0keyCheckType instanceof Byte) {
                __data0keyCheckType = new byte[1];
                __data0keyCheckType[0] = (Byte) _data0keyCheckType;
            } else {
                __data0keyCheckType = null;
            }
            if (__data0keyCheckType != null) {
                bs.put(__data0keyCheckType);
            }
        } catch (Exception e) {
            throw new SydApiException("keyCheckType 填充错误", -1);
        }
        // 尾部分隔符-可选
        if ((Boolean) script.tailSep()) {
            // This marker goes ahead of tail only when script.tailSep() is true. It sits outside
            // any try, so a buffer overflow here escapes as BufferOverflowException.
            bs.put(Util.hexString2Bytes("3139"));
        }
        // tail is optional and is written last.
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

        // The length counts every byte after the two length bytes, high byte first. For example,
        // position 30 gives len 28 -> 0x00, 0x1C. The 10240-byte buffer keeps len below 65536, so
        // two bytes always hold it.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        return bs;
    }

    /**
     * Reads the fields in the order rend writes them. The data fields after the error code are
     * read only on success.
     */
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // flip expects bb in write mode, with its position just past the last received byte. A
        // buffer that was already flipped leaves nothing to read.
        bb.flip();
        ScriptForHC script = new ScriptForHC();
        SectionWrap root = new SectionWrap();
        // The script gets the root and the params before any field is read.
        script.set$final(root);
        script.set$packet(params);
        // 长度
        SectionValue _length = new SectionValue();
        // The fixed part is length 2 + header 8 + command 2 + error 2 = 14 bytes, and fewer throws
        // BufferUnderflowException. The length value is stored but never checked against the bytes
        // remaining.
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
            // tmkHead
            SectionValue _datalTmkHead = new SectionValue();
            // Reached only when the error code is ASCII "00" or two zero bytes. Any other code
            // leaves data holding only error, with the rest of the frame unread.
            int _datalTmkHeadLen = 1;
            _datalTmkHead.setEn("tmkHead");
            byte[] __data0tmkHeadb = new byte[_datalTmkHeadLen];
            _datalTmkHead.setValue(__data0tmkHeadb);
            bb.get(__data0tmkHeadb);
            _data.add(_datalTmkHead);
            // tmkKey
            SectionValue _datalTmkKey = new SectionValue();
            // The key and check lengths come from the script, not from the frame. A wrong length
            // misaligns every field after it.
            int _datalTmkKeyLen = (Integer) script.tmkLen();
            _datalTmkKey.setEn("tmkKey");
            byte[] __data0tmkKeyb = new byte[_datalTmkKeyLen];
            _datalTmkKey.setValue(__data0tmkKeyb);
            bb.get(__data0tmkKeyb);
            _data.add(_datalTmkKey);
            // lmkHead
            SectionValue _datalLmkHead = new SectionValue();
            int _datalLmkHeadLen = 1;
            _datalLmkHead.setEn("lmkHead");
            byte[] __data0lmkHeadb = new byte[_datalLmkHeadLen];
            _datalLmkHead.setValue(__data0lmkHeadb);
            bb.get(__data0lmkHeadb);
            _data.add(_datalLmkHead);
            // lmkKey
            SectionValue _datalLmkKey = new SectionValue();
            int _datalLmkKeyLen = (Integer) script.lmkLen();
            _datalLmkKey.setEn("lmkKey");
            byte[] __data0lmkKeyb = new byte[_datalLmkKeyLen];
            _datalLmkKey.setValue(__data0lmkKeyb);
            bb.get(__data0lmkKeyb);
            _data.add(_datalLmkKey);
            // keyCheck
            SectionValue _datalKeyCheck = new SectionValue();
            int _datalKeyCheckLen = (Integer) script.keyCheckLen();
            _datalKeyCheck.setEn("keyCheck");
            byte[] __data0KeyCheckb = new byte[_datalKeyCheckLen];
            _datalKeyCheck.setValue(__data0KeyCheckb);
            bb.get(__data0KeyCheckb);
            _data.add(_datalKeyCheck);
            // tailSep
            SectionValue _datalTailSep = new SectionValue();
            int _datalTailSepLen = 1;
            // tailSep is taken only if a byte remains. A frame that ends at keyCheck gets no
            // tailSep entry.
            if (bb.remaining() >= _datalTailSepLen) {
                _datalTailSep.setEn("tailSep");
                byte[] __data0TailSepb = new byte[_datalTailSepLen];
                _datalTailSep.setValue(__data0TailSepb);
                bb.get(__data0TailSepb);
                _data.add(_datalTailSep);
            }
            // tail
            SectionValue _datalTail = new SectionValue();
            // The tail takes every byte left after tailSep, so this test is always true and data
            // always gets a tail, empty when none remain.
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
