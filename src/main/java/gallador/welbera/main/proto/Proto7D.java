/*
 * Builds and splits frames for a second command with the same two-byte length prefix, eight-byte
 * header and two-byte command as its sibling. rend writes two option bytes, a script-computed
 * length, the required msg and, on separate script checks, a filter length and filter data, then
 * fills in the length prefix. parse reads the fixed fields and error code. For a success code,
 * ScriptFor7D, which holds the section tree being built, decides whether a 32-byte hash, a
 * four-byte filter length and the filter data follow, and gives that data's size. Buffers, scripts
 * and sections are created fresh for each call.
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

import gallador.welbera.main.script.ScriptFor7D;

/**
 * rend writes option bytes and msg after the command, while parse expects an error code there, so
 * the two methods handle different frame layouts.
 */
public class Proto7D extends ProtoOpt {
    
    @Override
    public ByteBuffer rend(Map<String, Object> _pkt) { 
        // A put past the 10240-byte capacity throws BufferOverflowException. It is wrapped as a
        // fill error only inside the field try blocks.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor7D _script = new ScriptFor7D();
        _script.set$packet(_pkt);
        
        // reserve room for the 2-byte length prefix
        bs.put(new byte[2]);
        
        try {
            byte[] outData_tmp = null;
            Object obj_tmp = _pkt.get("header");
            
            if (obj_tmp instanceof Integer) {
                // An Integer header is padded to at least eight digits, e.g. 5 gives "00000005",
                // which matches the eight bytes parse reads.
                outData_tmp = String.format("%08d", (Integer)obj_tmp).getBytes();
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
                throw new SydApiException("header 是必须字段", -1);
            }
            bs.put(outData_tmp);
        } catch (Exception e) {
            // Any matching exception in the block, overflow included, is replaced by a fill error
            // without its cause.
            throw new SydApiException("header 填充错误", -1);
        }
        
        // A constant command, written between the header and the data fields.
        bs.put(Util.hexString2Bytes("3744"));
        
        // A missing "data" entry makes the first newHeader.get throw NullPointerException, and a
        // non-Map value fails the cast.
        Map<String, Object> newHeader = (Map<String, Object>)_pkt.get("data");
        
        // A missing or non-Integer option throws unwrapped. A value outside 0 to 2 writes nothing,
        // which shifts the bytes after it.
        switch ((Integer)newHeader.get("hashType$option")) {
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
        
        // Four accepted cases. Any other Integer writes no byte and raises no error.
        switch ((Integer)newHeader.get("packSn$option")) {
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
        
        Object rend_temp = _script.dataLen();
        
        if (rend_temp instanceof Integer) {
            // An Integer length is zero-padded to at least four digits, e.g. 128 gives "0128".
            // Null or an unsupported type writes nothing.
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
            Object obj_tmp = newHeader.get("msg");
            
            if (obj_tmp instanceof Integer) {
                // Unpadded decimal: 25 becomes "25". A null or unsupported msg makes it a
                // required-field failure.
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
                throw new SydApiException("msg 是必须字段", -1);
            }
            bs.put(outData_tmp);
        } catch (Exception e) {
            throw new SydApiException("msg 填充错误", -1);
        }
        
        // The length and the data are gated by two separate script checks, so nothing in this
        // method stops one being written without the other.
        if (_script.hasFilterDataLen()) {
            Object rend_temp1 = _script.filterDataLength();
            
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
        
        // Once the script asks for filterData, a null or unsupported value raises the fill error.
        if (_script.hasFilterData()) {
            try {
                byte[] outData_tmp = null;
                Object obj_tmp = newHeader.get("filterData");
                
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
                    throw new SydApiException("filterData 是必须字段", -1);
                }
                bs.put(outData_tmp);
            } catch (Exception e) {
                throw new SydApiException("filterData 填充错误", -1);
            }
        }
        
        // fill in the big-endian body length (excluding the prefix itself)
        int len = bs.position()-2;
        // Example: a body of 70 bytes leaves position 72 and writes 0x00, 0x46.
        bs.put(0, (byte)(255&(len/256)));
        bs.put(1, (byte)(255&(len%256)));

        // Returned unflipped, so the position marks the frame end for the caller.
        return bs;
    };
    
    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> _pkt) {
        // bb must still be in write mode with its position at the end of the received bytes.
        bb.flip();
        ScriptFor7D _script = new ScriptFor7D();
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
        // Each get underflows if the frame is too short. The length value is kept only as a
        // section.
        bb.get(temp_length);
        _final.add(tempSection);
        
        tempSection = new SectionValue();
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
        _final.add(tempSW);
        tempSection = new SectionValue();
        tempSize = 2;
        // Only these two bytes decide below whether the script-driven fields are read.
        tempSection.setEn("error");tempSection.setFormat("X");
        byte[] temp_error = new byte[tempSize];
        tempSection.setValue(temp_error);
        bb.get(temp_error);
        tempSW.add(tempSection);
        // the remaining fields are only present on a success code ("00" or two zero bytes)
        if (('0' == temp_error[0] && '0' == temp_error[1])||(temp_error[0] == 0x00 && temp_error[1] == 0x00)) {
        if (_script.hash()) {
            tempSection = new SectionValue();
            // Reads a fixed 32 bytes when the script asks for a hash, and underflows if fewer
            // remain.
            tempSize = 32;
            tempSection.setEn("hash");
            byte[] temp_hash = new byte[tempSize];
            tempSection.setValue(temp_hash);
            bb.get(temp_hash);
            tempSW.add(tempSection);
        }
        
        if (_script.filterDataLen()) {
            tempSection = new SectionValue();
            // Four bytes, the same count that rend's "%04d" padding produces for lengths up to
            // 9999.
            tempSize = 4;
            tempSection.setEn("filterDataLen");
            byte[] temp_filterDataLen = new byte[tempSize];
            tempSection.setValue(temp_filterDataLen);
            bb.get(temp_filterDataLen);
            tempSW.add(tempSection);
        }
        
        if (_script.filterData()) {
            tempSection = new SectionValue();
            // The size comes from the script, which has the section tree added so far. A negative
            // value throws NegativeArraySizeException, and one larger than bb.remaining()
            // underflows.
            tempSize = _script.getFilterDataLen();
            tempSection.setEn("filterData");
            byte[] temp_filterData = new byte[tempSize];
            tempSection.setValue(temp_filterData);
            bb.get(temp_filterData);
            tempSW.add(tempSection);
        }
        
        tempSection = new SectionValue();
        tempSize = 1;
        // tailSep is read only when a byte remains after the optional fields.
        if ( bb.remaining() >= tempSize) {
            tempSection.setEn("tailSep");
            byte[] temp_tailSep = new byte[tempSize];
            tempSection.setValue(temp_tailSep);
            bb.get(temp_tailSep);
            tempSW.add(tempSection);
        }
        
        tempSection = new SectionValue();
        // The tail takes every byte left after tailSep, so this always passes. With no bytes left
        // an empty tail section is added on success.
        tempSize = bb.remaining();
        // The tail takes whatever is left, possibly nothing, so an empty tail is still recorded on
        // success.
        if ( bb.remaining() >= tempSize) {
            tempSection.setEn("tail");
            byte[] temp_tail = new byte[tempSize];
            tempSection.setValue(temp_tail);
            bb.get(temp_tail);
            tempSW.add(tempSection);
        }
}
        // With a non-success code, only length, header, command and error are in the tree and the
        // rest of bb is left unread.
        return new Packet(new Protocol(null, null, null, _final,""));
    };
}
