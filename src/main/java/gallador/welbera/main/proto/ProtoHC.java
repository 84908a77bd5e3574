/*
 * Turns a request map into a length-prefixed byte frame, and a reply frame back into a tree of
 * named sections. rend writes a two-byte placeholder, the header from params, a fixed command code
 * and the entries of the nested data map in a set order, then back-fills the placeholder with the
 * frame length. parse reads the same prefix, header and command, then a two-byte error code, and
 * reads the key fields only when that code reports success. Each call makes its own ScriptForHC
 * from the request params; it gates the optional separators when writing and sizes the key fields
 * when reading.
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

import gallador.welbera.main.script.ScriptForHC;

public class ProtoHC extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The frame is built in a fixed 10240-byte buffer. A put past its end throws
        // BufferOverflowException, which the field try blocks turn into their fill-error
        // SydApiException, while the unwrapped puts (command code, tail separator) let it
        // propagate. The limit also keeps the length below 65536, so the two length bytes never
        // truncate.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForHC script = new ScriptForHC();
        // The script is given the request params before separator() and tailSep() are asked below.
        script.set$packet(params);
        // 长度
        bs.put(new byte[2]);
        // 帧头
        try {
            // An Integer header is zero-padded to at least eight digits, so 42 becomes "00000042"
            // while 123456789 stays nine bytes. A String is encoded with the platform default
            // charset, a byte[] is written as given, and a Character or Byte becomes one byte, the
            // Character cut to its low eight bits. Any other type, or a missing key, counts as
            // absent.
            Object tmpheader = params.get("header");
            byte[] header;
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
            // rend declares no throws, so SydApiException is unchecked and this required-field
            // exception is caught just below; a missing header reaches the caller as the header
            // fill error.
            if (header == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // 命令码
        bs.put(Util.hexString2Bytes("4843"));
        // 数据
        Map<String, Object> data = (Map) params.get("data");
        // tmk密钥
        try {
            // If "data" is absent, data is null and this get throws inside the try, so the call
            // fails with the tmk error. A data value that is not a Map fails before this with a
            // ClassCastException that is outside any try.
            Object tmptmk = data.get("tmk");
            byte[] tmk;
            // Integers use plain %d with no padding, so a tmk of 5 writes the single byte "5"; the
            // tmk goes out at whatever length it has, with no length prefix.
            if (tmptmk instanceof Integer) {
                tmk = String.format("%d", tmptmk).getBytes();
            } else if (tmptmk instanceof byte[]) {
                tmk = (byte[]) tmptmk;
            } else if (tmptmk instanceof String) {
                tmk = ((String) tmptmk).getBytes();
            } else if (tmptmk instanceof Character) {
                tmk = new byte[1];
                tmk[0] = (byte) ((Character) tmptmk & 0xff);
            } else if (tmptmk instanceof Byte) {
                tmk = new byte[1];
                tmk[0] = (Byte) tmptmk;
            } else {
                tmk = null;
            }
            // tmk and businessKey are both required, and as with the header their absence surfaces
            // as the fill error of that field.
            if (tmk == null) {
                throw new SydApiException("tmk 是必须字段", -1);
            }
            bs.put(tmk);
        } catch (Exception e) {
            throw new SydApiException("tmk 填充错误", -1);
        }
        // 业务密钥属性
        try {
            Object tmpbusinessKey = data.get("businessKey");
            byte[] businessKey;
            if (tmpbusinessKey instanceof Integer) {
                // %01d only sets a minimum width of one, so it acts like %d: 7 gives "7" and 12
                // gives "12".
                businessKey = String.format("%01d", tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof byte[]) {
                businessKey = (byte[]) tmpbusinessKey;
            } else if (tmpbusinessKey instanceof String) {
                businessKey = ((String) tmpbusinessKey).getBytes();
            } else if (tmpbusinessKey instanceof Character) {
                businessKey = new byte[1];
                businessKey[0] = (byte) ((Character) tmpbusinessKey & 0xff);
            } else if (tmpbusinessKey instanceof Byte) {
                businessKey = new byte[1];
                businessKey[0] = (Byte) tmpbusinessKey;
            } else {
                businessKey = null;
            }
            if (businessKey == null) {
                throw new SydApiException("businessKey 是必须字段", -1);
            }
            bs.put(businessKey);
        } catch (Exception e) {
            throw new SydApiException("businessKey 填充错误", -1);
        }
        // 分隔符-可选
        if (script.separator()) {
            // The separator is written only when the script enables it, and then it is required;
            // when the script does not enable it, any separator in data is ignored.
            try {
                Object tmpseparator = data.get("separator");
                byte[] separator;
                if (tmpseparator instanceof Integer) {
                    separator = String.format("%d", tmpseparator).getBytes();
                } else if (tmpseparator instanceof byte[]) {
                    separator = (byte[]) tmpseparator;
                } else if (tmpseparator instanceof String) {
                    separator = ((String) tmpseparator).getBytes();
                } else if (tmpseparator instanceof Character) {
                    separator = new byte[1];
                    separator[0] = (byte) ((Character) tmpseparator & 0xff);
                } else if (tmpseparator instanceof Byte) {
                    separator = new byte[1];
                    separator[0] = (Byte) tmpseparator;
                } else {
                    separator = null;
                }
                if (separator == null) {
                    throw new SydApiException("separator 是必须字段", -1);
                }
                bs.put(separator);
            } catch (Exception e) {
                throw new SydApiException("separator 填充错误", -1);
            }
        }
        // 解密tmk的解密方案
        try {
            Object tmptmkSolution = data.get("tmkSolution");
            byte[] tmkSolution;
            if (tmptmkSolution instanceof Integer) {
                tmkSolution = String.format("%01d", tmptmkSolution).getBytes();
            } else if (tmptmkSolution instanceof byte[]) {
                tmkSolution = (byte[]) tmptmkSolution;
            } else if (tmptmkSolution instanceof String) {
                tmkSolution = ((String) tmptmkSolution).getBytes();
            } else if (tmptmkSolution instanceof Character) {
                tmkSolution = new byte[1];
                tmkSolution[0] = (byte) ((Character) tmptmkSolution & 0xff);
            } else if (tmptmkSolution instanceof Byte) {
                tmkSolution = new byte[1];
                tmkSolution[0] = (Byte) tmptmkSolution;
            } else {
                tmkSolution = null;
            }
            // tmkSolution, lmkSolution and keyCheckType are optional: when absent or of an
            // unlisted type nothing is written, so the fields after them move up and the frame
            // carries no marker of the gap.
            if (tmkSolution != null) {
                bs.put(tmkSolution);
            }
        } catch (Exception e) {
            throw new SydApiException("tmkSolution 填充错误", -1);
        }
        // lmk方案
        try {
            Object tmplmkSolution = data.get("lmkSolution");
            byte[] lmkSolution;
            if (tmplmkSolution instanceof Integer) {
                lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof byte[]) {
                lmkSolution = (byte[]) tmplmkSolution;
            } else if (tmplmkSolution instanceof String) {
                lmkSolution = ((String) tmplmkSolution).getBytes();
            } else if (tmplmkSolution instanceof Character) {
                lmkSolution = new byte[1];
                lmkSolution[0] = (byte) ((Character) tmplmkSolution & 0xff);
            } else if (tmplmkSolution instanceof Byte) {
                lmkSolution = new byte[1];
                lmkSolution[0] = (Byte) tmplmkSolution;
            } else {
                lmkSolution = null;
            }
            if (lmkSolution != null) {
                bs.put(lmkSolution);
            }
        } catch (Exception e) {
            throw new SydApiException("lmkSolution 填充错误", -1);
        }
        // 密钥校验类型
        try {
            Object tmpkeyCheckType = data.get("keyCheckType");
            byte[] keyCheckType;
            if (tmpkeyCheckType instanceof Integer) {
                keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof byte[]) {
                keyCheckType = (byte[]) tmpkeyCheckType;
            } else if (tmpkeyCheckType instanceof String) {
                keyCheckType = ((String) tmpkeyCheckType).getBytes();
            } else if (tmpkeyCheckType instanceof Character) {
                keyCheckType = new byte[1];
                keyCheckType[0] = (byte) ((Character) tmpkeyCheckType & 0xff);
            } else if (tmpkeyCheckType instanceof Byte) {
                keyCheckType = new byte[1];
                keyCheckType[0] = (Byte) tmpkeyCheckType;
            } else {
                keyCheckType = null;
            }
            if (keyCheckType != null) {
                bs.put(keyCheckType);
            }
        } catch (Exception e) {
            throw new SydApiException("keyCheckType 填充错误", -1);
        }
        // 尾部分隔符-可选
        if (script.tailSep()) {
            // These fixed bytes precede the tail only when the script enables them, whether or not
            // a tail follows.
            bs.put(Util.hexString2Bytes("3139"));
        }
        try {
            // The tail is optional and is the last thing written.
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

        // The length counts every byte after the two-byte prefix and is stored big-endian through
        // absolute puts, which leave the position unchanged. A frame ending at position 302 gives
        // len 300, stored as 1 (300/256) and 44 (300%256).
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & (len / 256)));
        bs.put(1, (byte) (0xff & (len % 256)));
        // The buffer comes back unflipped, its position at the end of the frame, so a reader must
        // flip it or use the position as the frame size.
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
        // bb is expected as just filled, position at the end of the received bytes; flip makes
        // that the limit and rewinds to 0. Each get below throws BufferUnderflowException when the
        // frame is shorter than the fields it reads, and nothing here catches it.
        bb.flip();
        // The script is given the section root and the request params before any field length is
        // asked of it.
        ScriptForHC script = new ScriptForHC();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(params);
        // 长度
        SectionValue lengthSV = new SectionValue();
        // The length bytes are stored as read; they do not bound the reads below, which run up to
        // the buffer limit.
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        bb.get(lengthB);
        root.add(lengthSV);
        // 帧头
        SectionValue headerSV = new SectionValue();
        // The header is always read as eight bytes, whatever length was sent.
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        // 命令码
        SectionValue commandSV = new SectionValue();
        // The command bytes are stored without being compared to the code rend writes.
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
        // The error section is added whatever its value. The key fields follow only when both code
        // bytes are ASCII '0' or both are zero bytes: "00" or 0x00 0x00 read on, while "01" leaves
        // data holding only the error.
        dataSW.add(errorSV);
        // 返回有值
        if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {
            // tmkHead
            SectionValue tmkHeadSV = new SectionValue();
            int tmkHeadLen = 1;
            tmkHeadSV.setEn("tmkHead");
            byte[] tmkHeadB = new byte[tmkHeadLen];
            tmkHeadSV.setValue(tmkHeadB);
            bb.get(tmkHeadB);
            dataSW.add(tmkHeadSV);
            // tmkKey
            SectionValue tmkKeySV = new SectionValue();
            // The tmk, lmk and key-check lengths come from the script, not the frame, so they must
            // match what the peer sent or every later field is misaligned.
            int tmkKeyLen = script.tmkLen();
            tmkKeySV.setEn("tmkKey");
            byte[] tmkKeyB = new byte[tmkKeyLen];
            tmkKeySV.setValue(tmkKeyB);
            bb.get(tmkKeyB);
            dataSW.add(tmkKeySV);
            // lmkHead
            SectionValue lmkHeadSV = new SectionValue();
            int lmkHeadLen = 1;
            lmkHeadSV.setEn("lmkHead");
            byte[] lmkHeadB = new byte[lmkHeadLen];
            lmkHeadSV.setValue(lmkHeadB);
            bb.get(lmkHeadB);
            dataSW.add(lmkHeadSV);
            // lmkKey
            SectionValue lmkKeySV = new SectionValue();
            int lmkKeyLen = script.lmkLen();
            lmkKeySV.setEn("lmkKey");
            byte[] lmkKeyB = new byte[lmkKeyLen];
            lmkKeySV.setValue(lmkKeyB);
            bb.get(lmkKeyB);
            dataSW.add(lmkKeySV);
            // keyCheck
            SectionValue keyCheckSV = new SectionValue();
            int keyCheckLen = script.keyCheckLen();
            keyCheckSV.setEn("keyCheck");
            byte[] keyCheckB = new byte[keyCheckLen];
            keyCheckSV.setValue(keyCheckB);
            bb.get(keyCheckB);
            dataSW.add(keyCheckSV);
            // tailSep
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1;
            // tailSep is taken only if a byte is left, so a frame ending right after keyCheck gets
            // no tailSep section.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }
            // tail
            SectionValue tailSV = new SectionValue();
            // The tail takes every byte left after tailSep, so this test is always true and data
            // always gets a tail, empty when none remain.
            int tailLen = bb.remaining();
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
        }
        // Only the section root is filled in the returned Protocol; its other arguments are null
        // and an empty string.
        return new Packet(new Protocol(null,null,null,root,""));
    }
}
