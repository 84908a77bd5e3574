/*
 * Turns a map-shaped packet into a length-prefixed byte frame and splits a received frame back
 * into named sections. rend writes the header, a constant two-byte command and then the "data"
 * fields in a fixed order. A ScriptFor7C bound to the same map supplies the length fields and
 * decides which optional fields are written, and the two-byte length is filled in last. parse
 * reads fixed-width length, header, command and error fields into a SectionWrap, and reads the
 * trailing fields only for a success error code. The class keeps no fields: each call builds its
 * own buffer, script and section tree.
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

import gallador.welbera.main.script.ScriptFor7C;

/**
 * rend and parse describe different layouts: rend emits signature, hash, info and key fields,
 * while parse expects an error code right after the command, so a frame from rend is not what
 * parse reads.
 */
public class Proto7C extends ProtoOpt {
    
    @Override
    public ByteBuffer rend(Map<String, Object> _pkt) { 
        // The fixed 10240-byte capacity bounds the frame. A put past it throws
        // BufferOverflowException, which is replaced by a fill error inside the field try blocks
        // and propagates unchanged elsewhere.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        // The script receives the same input map before any of its methods below are called.
        ScriptFor7C _script = new ScriptFor7C();
        _script.set$packet(_pkt);
        
        // reserve room for the 2-byte length prefix
        bs.put(new byte[2]);
        
        try {
            byte[] outData_tmp = null;
            Object obj_tmp = _pkt.get("header");
            
            if (obj_tmp instanceof Integer) {
                // An Integer header becomes at least eight zero-padded decimal digits, e.g. 42
                // gives "00000042". A value above 99999999 yields more digits and shifts every
                // later field.
                outData_tmp = String.format("%08d", (Integer)obj_tmp).getBytes();
            } else if (obj_tmp instanceof byte[]) {
                outData_tmp = (byte[])obj_tmp;            
            } else if (obj_tmp instanceof String) {
                // String.getBytes() uses the platform default charset, so non-ASCII text can
                // encode differently between JVMs.
                outData_tmp = ((String)obj_tmp).getBytes();            
            } else if (obj_tmp instanceof Character) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
            } else if (obj_tmp instanceof Byte) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (Byte)obj_tmp;
            } else {
                // A missing key or an unsupported type leaves null, which makes header a required
                // field.
                outData_tmp = null;
            }

            if (outData_tmp == null) {
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(outData_tmp);
        } catch (Exception e) {
            // Every exception this catch matches, a buffer overflow for example, is replaced by a
            // fill error, and the cause is not passed on.
            throw new SydApiException("header 填充错误", -1);
        }
        
        // The command bytes are constant and do not depend on the input map.
        bs.put(Util.hexString2Bytes("3743"));
        
        // The fields below come from a nested map under "data". A missing entry makes the first
        // newHeader.get throw NullPointerException, and a non-Map value fails this cast.
        Map<String, Object> newHeader = (Map<String, Object>)_pkt.get("data");
        
        Object rend_temp = _script.signatureLen();
        
        // An Integer length is zero-padded to at least four digits, e.g. 37 gives "0037", while
        // 12345 stays "12345". Null or an unsupported type writes nothing and raises no error,
        // unlike the data fields.
        if (rend_temp instanceof Integer) {
            bs.put(String.format("%04d", (Integer)rend_temp).getBytes());
        } else if (rend_temp instanceof byte[]) {
            bs.put((byte[])rend_temp);            
        } else if (rend_temp instanceof String) {
            bs.put(((String)rend_temp).getBytes());
        } else if (rend_temp instanceof Character) {
            bs.put((byte)((Character)rend_temp).charValue());
        } else if (rend_temp instanceof Byte) {
            bs.put(((Byte)rend_temp).byteValue());
        }

        try {
            byte[] outData_tmp = null;
            Object obj_tmp = newHeader.get("signature");
            
            if (obj_tmp instanceof Integer) {
                // Integers inside data use "%d" with no padding, so 7 becomes the single byte
                // string "7".
                outData_tmp = String.format("%d", (Integer)obj_tmp).getBytes();
            } else if (obj_tmp instanceof byte[]) {
                outData_tmp = (byte[])obj_tmp;            
            } else if (obj_tmp instanceof String) {
                outData_tmp = ((String)obj_tmp).getBytes();            
            } else if (obj_tmp instanceof Character) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
            } else if (obj_tmp instanceof Byte) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (Byte)obj_tmp;
            } else {
                outData_tmp = null;
            }

            if (outData_tmp == null) {
                throw new SydApiException("signature 是必须字段", -1);
            }
            bs.put(outData_tmp);
        } catch (Exception e) {
            throw new SydApiException("signature 填充错误", -1);
        }
        
        // The option must be an Integer. A missing key fails on unboxing with
        // NullPointerException, and another type fails with ClassCastException, neither wrapped. A
        // value outside the listed cases writes no byte, so the frame is one byte shorter without
        // any error.
        switch ((Integer)newHeader.get("signatureDataType$option")) {
case 0:
            bs.put(Util.hexString2Bytes("30"));
            break;
case 1:
            bs.put(Util.hexString2Bytes("31"));
            break;
        }
        
        // Same rules as the previous option, with three accepted cases instead of two.
        switch ((Integer)newHeader.get("hashMark$option")) {
case 0:
            bs.put(Util.hexString2Bytes("30"));
            break;
case 1:
            bs.put(Util.hexString2Bytes("31"));
            break;
case 2:
            bs.put(Util.hexString2Bytes("32"));
            break;
        }
        
        // hashData is written only when the script allows it, and once allowed it is required.
        if (_script.hashData()) {
            try {
                byte[] outData_tmp = null;
                Object obj_tmp = newHeader.get("hashData");
                
                if (obj_tmp instanceof Integer) {
                    outData_tmp = String.format("%d", (Integer)obj_tmp).getBytes();
                } else if (obj_tmp instanceof byte[]) {
                    outData_tmp = (byte[])obj_tmp;            
                } else if (obj_tmp instanceof String) {
                    outData_tmp = ((String)obj_tmp).getBytes();            
                } else if (obj_tmp instanceof Character) {
                    outData_tmp = new byte[1];
                    outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
                } else if (obj_tmp instanceof Byte) {
                    outData_tmp = new byte[1];
                    outData_tmp[0] = (Byte)obj_tmp;
                } else {
                    outData_tmp = null;
                }

                if (outData_tmp == null) {
                    throw new SydApiException("hashData 是必须字段", -1);
                }
                bs.put(outData_tmp);
            } catch (Exception e) {
                throw new SydApiException("hashData 填充错误", -1);
            }
        }
        
        // This length field is emitted only when dataLength() is true and follows the same
        // formatting rules as signatureLen.
        if (_script.dataLength()) {
            Object rend_temp1 = _script.dataLen();
            
            if (rend_temp1 instanceof Integer) {
                bs.put(String.format("%04d", (Integer)rend_temp1).getBytes());
            } else if (rend_temp1 instanceof byte[]) {
                bs.put((byte[])rend_temp1);            
            } else if (rend_temp1 instanceof String) {
                bs.put(((String)rend_temp1).getBytes());
            } else if (rend_temp1 instanceof Character) {
                bs.put((byte)((Character)rend_temp1).charValue());
            } else if (rend_temp1 instanceof Byte) {
                bs.put(((Byte)rend_temp1).byteValue());
            }
        }
        
        // infoData is optional on the script's say, but required once the script asks for it.
        if (_script.infoData()) {
            try {
                byte[] outData_tmp = null;
                Object obj_tmp = newHeader.get("infoData");
                
                if (obj_tmp instanceof Integer) {
                    outData_tmp = String.format("%d", (Integer)obj_tmp).getBytes();
                } else if (obj_tmp instanceof byte[]) {
                    outData_tmp = (byte[])obj_tmp;            
                } else if (obj_tmp instanceof String) {
                    outData_tmp = ((String)obj_tmp).getBytes();            
                } else if (obj_tmp instanceof Character) {
                    outData_tmp = new byte[1];
                    outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
                } else if (obj_tmp instanceof Byte) {
                    outData_tmp = new byte[1];
                    outData_tmp[0] = (Byte)obj_tmp;
                } else {
                    outData_tmp = null;
                }

                if (outData_tmp == null) {
                    throw new SydApiException("infoData 是必须字段", -1);
                }
                bs.put(outData_tmp);
            } catch (Exception e) {
                throw new SydApiException("infoData 填充错误", -1);
            }
        }
        
        // Unlike dataLen, the public key length is written on every call, with the same formatting
        // rules.
        Object rend_temp2 = _script.publicKeyLen();
        
        if (rend_temp2 instanceof Integer) {
            bs.put(String.format("%04d", (Integer)rend_temp2).getBytes());
        } else if (rend_temp2 instanceof byte[]) {
            bs.put((byte[])rend_temp2);            
        } else if (rend_temp2 instanceof String) {
            bs.put(((String)rend_temp2).getBytes());
        } else if (rend_temp2 instanceof Character) {
            bs.put((byte)((Character)rend_temp2).charValue());
        } else if (rend_temp2 instanceof Byte) {
            bs.put(((Byte)rend_temp2).byteValue());
        }

        try {
            byte[] outData_tmp = null;
            Object obj_tmp = newHeader.get("publicKey");
            
            if (obj_tmp instanceof Integer) {
                outData_tmp = String.format("%d", (Integer)obj_tmp).getBytes();
            } else if (obj_tmp instanceof byte[]) {
                outData_tmp = (byte[])obj_tmp;            
            } else if (obj_tmp instanceof String) {
                outData_tmp = ((String)obj_tmp).getBytes();            
            } else if (obj_tmp instanceof Character) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
            } else if (obj_tmp instanceof Byte) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (Byte)obj_tmp;
            } else {
                outData_tmp = null;
            }

            if (outData_tmp == null) {
                throw new SydApiException("publicKey 是必须字段", -1);
            }
            bs.put(outData_tmp);
        } catch (Exception e) {
            throw new SydApiException("publicKey 填充错误", -1);
        }
        
        // The separator bytes are written only when the script asks for them, but tail is
        // attempted either way.
        if (_script.tailSep()) {
            bs.put(Util.hexString2Bytes("3139"));
        }
        
        try {
            byte[] outData_tmp = null;
            Object obj_tmp = newHeader.get("tail");
            
            if (obj_tmp instanceof Integer) {
                outData_tmp = String.format("%d", (Integer)obj_tmp).getBytes();
            } else if (obj_tmp instanceof byte[]) {
                outData_tmp = (byte[])obj_tmp;            
            } else if (obj_tmp instanceof String) {
                outData_tmp = ((String)obj_tmp).getBytes();            
            } else if (obj_tmp instanceof Character) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (byte)((Character)obj_tmp).charValue();
            } else if (obj_tmp instanceof Byte) {
                outData_tmp = new byte[1];
                outData_tmp[0] = (Byte)obj_tmp;
            } else {
                outData_tmp = null;
            }

            // tail is the one data field that may be absent: null or an unsupported type writes
            // nothing.
            if (outData_tmp != null) {
                bs.put(outData_tmp);
            }
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }
        
        // fill in the big-endian body length (excluding the prefix itself)
        int len = bs.position()-2;
        bs.put(0, (byte)(255&(len/256)));
        bs.put(1, (byte)(255&(len%256)));

        // The buffer is returned unflipped with its position after the last byte, so the caller
        // must flip it or use the position as the frame size.
        return bs;
    };
    
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> _pkt) {
        // Precondition: bb holds the received bytes and is still in write mode. If it was already
        // flipped and sits at position 0, flip sets its limit to 0 and the first get underflows.
        bb.flip();
        ScriptFor7C _script = new ScriptFor7C();
        SectionWrap _final = new SectionWrap();
        _script.set$final(_final);
        _script.set$packet(_pkt);
        
        SectionValue tempSection;
        int tempSize;
        
        tempSection = new SectionValue();
        tempSize = 2;
        tempSection.setEn("length");
        byte[] temp_length = new byte[tempSize];
        tempSection.setValue(temp_length);
        // Each fixed-width get throws BufferUnderflowException when fewer bytes remain. The length
        // value read here is stored but does not limit the reads that follow.
        bb.get(temp_length);
        _final.add(tempSection);
        
        tempSection = new SectionValue();
        // Eight bytes, the same width that rend pads an Integer header to.
        tempSize = 8;
        tempSection.setEn("header");
        byte[] temp_header = new byte[tempSize];
        tempSection.setValue(temp_header);
        bb.get(temp_header);
        _final.add(tempSection);
        
        tempSection = new SectionValue();
        tempSize = 2;
        tempSection.setEn("command");
        byte[] temp_command = new byte[tempSize];
        tempSection.setValue(temp_command);
        bb.get(temp_command);
        _final.add(tempSection);
        
        SectionWrap tempSW = new SectionWrap();
        tempSW.setEn("data");
        // The data wrap is added to _final before it is filled, so sections added to tempSW later
        // still appear under "data".
        _final.add(tempSW);
        tempSection = new SectionValue();
        tempSize = 2;
        // The "X" format is only attached to the section, while the raw bytes are tested below.
        tempSection.setEn("error");tempSection.setFormat("X");
        byte[] temp_error = new byte[tempSize];
        tempSection.setValue(temp_error);
        bb.get(temp_error);
        tempSW.add(tempSection);
        // the remaining fields are only present on a success code ("00" or two zero bytes)
        if (('0' == temp_error[0] && '0' == temp_error[1])||(temp_error[0] == 0x00 && temp_error[1] == 0x00)) {
        tempSection = new SectionValue();
        tempSize = 1;
        // tailSep is recorded only if a byte remains. Without one it is omitted, but an empty tail
        // section still follows.
        if ( bb.remaining() >= tempSize) {
            tempSection.setEn("tailSep");
            byte[] temp_tailSep = new byte[tempSize];
            tempSection.setValue(temp_tailSep);
            bb.get(temp_tailSep);
            tempSW.add(tempSection);
        }
        
        tempSection = new SectionValue();
        // The tail takes every byte left after tailSep, so the check always passes. With no bytes
        // left an empty tail section is added on success.
        tempSize = bb.remaining();
        if ( bb.remaining() >= tempSize) {
            tempSection.setEn("tail");
            byte[] temp_tail = new byte[tempSize];
            tempSection.setValue(temp_tail);
            bb.get(temp_tail);
            tempSW.add(tempSection);
        }
}
        // For a non-success error code, the bytes after the error field stay unread in bb. The
        // Packet carries only the section tree, with the other Protocol arguments null or empty.
        return new Packet(new Protocol(null, null, null, _final,""));
    };
}
