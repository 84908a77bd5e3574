/*
 * Builds and parses one length-prefixed message whose command is written as the fixed bytes from
 * hex "4145". rend writes a two-byte length placeholder, then the header, the command bytes and
 * the fields of the "data" map in a fixed order, with some fields gated by ScriptForAE checks, and
 * finally fills in the length. parse reads the length, an 8-byte header, a 2-byte command and a
 * 2-byte error code into a SectionWrap tree, and reads the key fields only when the error code
 * means success, taking some lengths from ScriptForAE. Each call makes its own ScriptForAE, so
 * calls share no state.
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

import gallador.welbera.main.script.ScriptForAE;

public class ProtoAE extends ProtoOpt {
    @Override
    public ByteBuffer rend(Map<String, Object> passMsg) {
        // The capacity is fixed at 10240 bytes, so a message larger than that makes a put throw;
        // inside the field try blocks this comes back out as a SydApiException.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptForAE script = new ScriptForAE();
        // The script gets the whole message before separator() and tailSep() are called further
        // down.
        script.set$packet(passMsg);
        
        // 长度标志占位2字节
        bs.put(new byte[2]);
        // header字段
        try {
        	byte[] header = null;
        	Object tmpheader = passMsg.get("header");
        	// Only an Integer header is padded, to at least 8 digits (42 becomes the bytes of
        	// "00000042"); byte[], String, Character and Byte values are written as given, with no
        	// length check.
        	if (tmpheader instanceof Integer) {
        		header = String.format("%08d", tmpheader).getBytes();
        	} else if( tmpheader instanceof byte[] ) {
        		header = (byte[]) tmpheader;
        	} else if (tmpheader instanceof String) {
        		// getBytes() with no argument uses the platform default charset.
        		header = ((String) tmpheader).getBytes();
        	} else if( tmpheader instanceof Character ) {
        		header = new byte[1];
        		header[0] = (byte)(((Character) tmpheader) & 0xff);
        	} else if ( tmpheader instanceof Byte ) {
        		header = new byte[1];
        		header[0] = (Byte)tmpheader;
        	} else {
        		header = null;
        	}
        	
        	// A missing key or an unsupported type ends here, but the catch below replaces this
        	// exception, so callers see the fill-error message instead.
        	if( header == null ) {
        		throw new SydApiException("header 是必须字段", -1);
        	}
        	
        	bs.put( header );
        	
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }
        // command命令标

        bs.put(Util.hexString2Bytes("4145"));
        // 节点data
        Map<String, Object> data = (Map)passMsg.get("data");
        // tmkNow字段
        try {
        	// If "data" is absent, the data.get call below throws a NullPointerException, which
        	// the catch turns into the tmkNow fill error.
        	byte[] tmkNow = null;
        	Object tmptmkNow = data.get("tmkNow");
        	if (tmptmkNow instanceof Integer) {
        		// Unlike the header, Integers here are written as plain decimal with no padding,
        		// so 7 becomes the single byte of "7".
        		tmkNow = String.format("%d", tmptmkNow).getBytes();
        	} else if( tmptmkNow instanceof byte[] ) {
        		tmkNow = (byte[]) tmptmkNow;
        	} else if (tmptmkNow instanceof String) {
        		tmkNow = ((String) tmptmkNow).getBytes();
        	} else if( tmptmkNow instanceof Character ) {
        		tmkNow = new byte[1];
        		tmkNow[0] = (byte)(((Character) tmptmkNow) & 0xff);
        	} else if ( tmptmkNow instanceof Byte ) {
        		tmkNow = new byte[1];
        		tmkNow[0] = (Byte)tmptmkNow;
        	} else {
        		tmkNow = null;
        	}
        	
        	// tmkNow is required: if it is absent or has an unsupported type, rend fails before
        	// anything after it is written.
        	if( tmkNow == null ) {
        		throw new SydApiException("tmkNow 是必须字段", -1);
        	}
        	
        	bs.put( tmkNow );
        	
        } catch (Exception e) {
            throw new SydApiException("tmkNow 填充错误", -1);
        }
        // tmkStorage字段
        try {
        	// tmkStorage follows the same required-field rules as tmkNow and always comes right
        	// after it.
        	byte[] tmkStorage = null;
        	Object tmptmkStorage = data.get("tmkStorage");
        	if (tmptmkStorage instanceof Integer) {
        		tmkStorage = String.format("%d", tmptmkStorage).getBytes();
        	} else if( tmptmkStorage instanceof byte[] ) {
        		tmkStorage = (byte[]) tmptmkStorage;
        	} else if (tmptmkStorage instanceof String) {
        		tmkStorage = ((String) tmptmkStorage).getBytes();
        	} else if( tmptmkStorage instanceof Character ) {
        		tmkStorage = new byte[1];
        		tmkStorage[0] = (byte)(((Character) tmptmkStorage) & 0xff);
        	} else if ( tmptmkStorage instanceof Byte ) {
        		tmkStorage = new byte[1];
        		tmkStorage[0] = (Byte)tmptmkStorage;
        	} else {
        		tmkStorage = null;
        	}
        	
        	if( tmkStorage == null ) {
        		throw new SydApiException("tmkStorage 是必须字段", -1);
        	}
        	
        	bs.put( tmkStorage );
        	
        } catch (Exception e) {
            throw new SydApiException("tmkStorage 填充错误", -1);
        }
        // separator字段
        if ( script.separator()) {
            // separator is written only when script.separator() is true, and in that case it is
            // required.
            try {
            	byte[] separator = null;
            	Object tmpseparator = data.get("separator");
            	if (tmpseparator instanceof Integer) {
            		separator = String.format("%d", tmpseparator).getBytes();
            	} else if( tmpseparator instanceof byte[] ) {
            		separator = (byte[]) tmpseparator;
            	} else if (tmpseparator instanceof String) {
            		separator = ((String) tmpseparator).getBytes();
            	} else if( tmpseparator instanceof Character ) {
            		separator = new byte[1];
            		separator[0] = (byte)(((Character) tmpseparator) & 0xff);
            	} else if ( tmpseparator instanceof Byte ) {
            		separator = new byte[1];
            		separator[0] = (Byte)tmpseparator;
            	} else {
            		separator = null;
            	}
            	
            	if( separator == null ) {
            		throw new SydApiException("separator 是必须字段", -1);
            	}
            	
            	bs.put( separator );
            	
            } catch (Exception e) {
                throw new SydApiException("separator 填充错误", -1);
            }
        }
        // tmkSolution字段
        try {
        	byte[] tmkSolution = null;
        	Object tmptmkSolution = data.get("tmkSolution");
        	if (tmptmkSolution instanceof Integer) {
        		// "%01d" only sets a minimum width of one, so 3 gives "3" and 12 gives "12", the
        		// same as "%d".
        		tmkSolution = String.format("%01d", tmptmkSolution).getBytes();
        	} else if( tmptmkSolution instanceof byte[] ) {
        		tmkSolution = (byte[]) tmptmkSolution;
        	} else if (tmptmkSolution instanceof String) {
        		tmkSolution = ((String) tmptmkSolution).getBytes();
        	} else if( tmptmkSolution instanceof Character ) {
        		tmkSolution = new byte[1];
        		tmkSolution[0] = (byte)(((Character) tmptmkSolution) & 0xff);
        	} else if ( tmptmkSolution instanceof Byte ) {
        		tmkSolution = new byte[1];
        		tmkSolution[0] = (Byte)tmptmkSolution;
        	} else {
        		tmkSolution = null;
        	}
        	
        	// tmkSolution is optional: a missing key or an unsupported type writes no bytes and
        	// raises no error.
        	if( tmkSolution != null ) {
        		bs.put( tmkSolution );
        	}
        	
        } catch (Exception e) {
            throw new SydApiException("tmkSolution 填充错误", -1);
        }
        // lmkSolution字段
        try {
        	byte[] lmkSolution = null;
        	Object tmplmkSolution = data.get("lmkSolution");
        	if (tmplmkSolution instanceof Integer) {
        		lmkSolution = String.format("%01d", tmplmkSolution).getBytes();
        	} else if( tmplmkSolution instanceof byte[] ) {
        		lmkSolution = (byte[]) tmplmkSolution;
        	} else if (tmplmkSolution instanceof String) {
        		lmkSolution = ((String) tmplmkSolution).getBytes();
        	} else if( tmplmkSolution instanceof Character ) {
        		lmkSolution = new byte[1];
        		lmkSolution[0] = (byte)(((Character) tmplmkSolution) & 0xff);
        	} else if ( tmplmkSolution instanceof Byte ) {
        		lmkSolution = new byte[1];
        		lmkSolution[0] = (Byte)tmplmkSolution;
        	} else {
        		lmkSolution = null;
        	}
        	
        	// lmkSolution is optional in the same way and, when present, always follows
        	// tmkSolution.
        	if( lmkSolution != null ) {
        		bs.put( lmkSolution );
        	}
        	
        } catch (Exception e) {
            throw new SydApiException("lmkSolution 填充错误", -1);
        }
        // keyCheckType字段
        try {
        	byte[] keyCheckType = null;
        	Object tmpkeyCheckType = data.get("keyCheckType");
        	if (tmpkeyCheckType instanceof Integer) {
        		keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();
        	} else if( tmpkeyCheckType instanceof byte[] ) {
        		keyCheckType = (byte[]) tmpkeyCheckType;
        	} else if (tmpkeyCheckType instanceof String) {
        		keyCheckType = ((String) tmpkeyCheckType).getBytes();
        	} else if( tmpkeyCheckType instanceof Character ) {
        		keyCheckType = new byte[1];
        		keyCheckType[0] = (byte)(((Character) tmpkeyCheckType) & 0xff);
        	} else if ( tmpkeyCheckType instanceof Byte ) {
        		keyCheckType = new byte[1];
        		keyCheckType[0] = (Byte)tmpkeyCheckType;
        	} else {
        		keyCheckType = null;
        	}
        	
        	// keyCheckType is optional too and is the last field written before the optional
        	// constant bytes and the tail.
        	if( keyCheckType != null ) {
        		bs.put( keyCheckType );
        	}
        	
        } catch (Exception e) {
            throw new SydApiException("keyCheckType 填充错误", -1);
        }
        // tailSep命令标

        if ( script.tailSep()) {
        // These two constant bytes go in only when script.tailSep() is true; no field from the
        // message controls them.
        bs.put(Util.hexString2Bytes("3139"));
        }
        // tail字段
        try {
        	byte[] tail = null;
        	Object tmptail = data.get("tail");
        	if (tmptail instanceof Integer) {
        		tail = String.format("%d", tmptail).getBytes();
        	} else if( tmptail instanceof byte[] ) {
        		tail = (byte[]) tmptail;
        	} else if (tmptail instanceof String) {
        		tail = ((String) tmptail).getBytes();
        	} else if( tmptail instanceof Character ) {
        		tail = new byte[1];
        		tail[0] = (byte)(((Character) tmptail) & 0xff);
        	} else if ( tmptail instanceof Byte ) {
        		tail = new byte[1];
        		tail[0] = (Byte)tmptail;
        	} else {
        		tail = null;
        	}
        	
        	// tail is optional; when present, its bytes end the body.
        	if( tail != null ) {
        		bs.put( tail );
        	}
        	
        } catch (Exception e) {
            throw new SydApiException("tail 填充错误", -1);
        }

        // The length counts only what follows the two-byte prefix; for example, a body of 300
        // bytes gives len 300.
        int len = bs.position() - 2;
        // The length is stored big-endian: 300 becomes 0x01 (300 / 256) then 0x2C (300 % 256). The
        // absolute puts leave the position unchanged, so the buffer is returned with its position
        // just past the last byte written.
        bs.put(0, (byte) (0xFF & (len / 256)));
        bs.put(1, (byte) (0xFF & (len % 256)));
        return bs;
    }

    @Override
    public Packet parse(ByteBuffer bb, Map<String, Object> wholeMsg) {
        // flip makes the bytes written so far readable, so bb must arrive with its position at the
        // end of the received data.
        bb.flip();
        ScriptForAE script = new ScriptForAE();
        SectionWrap root = new SectionWrap();
        // The root and the message are set before tmkLen() and keyCheckLen() are called below.
        script.set$final(root);
        script.set$packet(wholeMsg);

        // The two length bytes are stored raw and are never compared with the bytes that actually
        // remain.
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);
        // Each bb.get(byte[]) throws BufferUnderflowException if fewer bytes remain than the array
        // needs, so a short message fails partway through parsing.
        bb.get(lengthB);
        root.add(lengthSV);
        SectionValue headerSV = new SectionValue();
        // The header is always read as 8 bytes, the same width rend pads an Integer header to.
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);
        bb.get(headerB);
        root.add(headerSV);
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);
        bb.get(commandB);
        root.add(commandSV);
        // The error code always goes under "data", even when nothing else is read.
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        SectionValue errorSV = new SectionValue();
        int errorLen = 2;
        errorSV.setEn("error");
        // Only the error section is given the "X" format.
        errorSV.setFormat("X");
        byte[] errorB = new byte[errorLen];
        errorSV.setValue(errorB);
        bb.get(errorB);
        dataSW.add(errorSV);
        // Success means both bytes are ASCII '0' or both are 0x00; a mixed pair such as '0' with
        // 0x00 counts as an error, and then "data" holds only "error".
        if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {
            SectionValue tmkHeadSV = new SectionValue();
            int tmkHeadLen = 1;
            tmkHeadSV.setEn("tmkHead");
            byte[] tmkHeadB = new byte[tmkHeadLen];
            tmkHeadSV.setValue(tmkHeadB);
            bb.get(tmkHeadB);
            dataSW.add(tmkHeadSV);
            SectionValue tmkKeySV = new SectionValue();
            // Unlike tmkHead, the key and check lengths are not fixed here; they come from the
            // script.
            int tmkKeyLen = script.tmkLen();
            tmkKeySV.setEn("tmkKey");
            byte[] tmkKeyB = new byte[tmkKeyLen];
            tmkKeySV.setValue(tmkKeyB);
            bb.get(tmkKeyB);
            dataSW.add(tmkKeySV);
            SectionValue keyCheckSV = new SectionValue();
            int keyCheckLen = script.keyCheckLen();
            keyCheckSV.setEn("keyCheck");
            byte[] keyCheckB = new byte[keyCheckLen];
            keyCheckSV.setValue(keyCheckB);
            bb.get(keyCheckB);
            dataSW.add(keyCheckSV);
            SectionValue tailSepSV = new SectionValue();
            int tailSepLen = 1;
            // tailSep is read only if at least one byte is left; for example, with 3 bytes left
            // after keyCheck, tailSep takes 1 and tail takes the other 2.
            if (bb.remaining() >= tailSepLen) {
                tailSepSV.setEn("tailSep");
                byte[] tailSepB = new byte[tailSepLen];
                tailSepSV.setValue(tailSepB);
                bb.get(tailSepB);
                dataSW.add(tailSepSV);
            }
            SectionValue tailSV = new SectionValue();
            // The tail takes every byte left, so the check always passes and "tail" is always
            // added, empty when none remain.
            int tailLen = bb.remaining();
            if (bb.remaining() >= tailLen) {
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);
                bb.get(tailB);
                dataSW.add(tailSV);
            }
        }
        // The returned packet holds the section tree built above.
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
