/*
 * Encodes and decodes message 8017 with the same length, header, command and data framing as
 * Proto8016. rend writes pFlag when it is given, then flag and dLen only when ScriptFor8017.flag()
 * and dLength() return true, then the required userId and type. It then back-fills the big-endian
 * length. parse reads the error code; when that is ASCII "00" or two zero bytes, it goes on to
 * read certLen, then a cert sized by ScriptFor8017.certLen(), then an optional one-byte tailSep,
 * then a tail holding every byte left.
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

import gallador.welbera.main.script.ScriptFor8017;

public class Proto8017 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // Overflowing this fixed capacity throws BufferOverflowException, which becomes a fill
        // error only inside the try blocks.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8017 script = new ScriptFor8017();
        script.set$packet(params);
        // These two bytes are a placeholder for the length, which is written once all fields are
        // in.
        bs.put(new byte[2]);


		// An Integer becomes eight-digit zero-padded decimal and a Character or Byte one byte; any
		// other type, or null, is rejected. That rejection is itself caught and resurfaces as the
		// fill-error message.
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if(tmpheader instanceof Integer) {
				header = String.format("%08d", tmpheader).getBytes();
			} else if(tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if(tmpheader instanceof String) {
				header = ((String)tmpheader).getBytes();
			} else if(tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character)tmpheader)&0xff);
			} else if(tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte) tmpheader;
			} else {
				header = null;
			}
			if(header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
        }
    
    
        bs.put(Util.hexString2Bytes("8017"));


        Map<String,Object> data = (Map<String,Object>) params.get("data");

		// pFlag is optional: null or an unsupported type writes nothing and raises no error. An
		// Integer uses "%01d", so 7 becomes "7" and 12 becomes "12".
		try {
			byte[] pFlag = null;
			Object tmppFlag = data.get("pFlag");
			if(tmppFlag instanceof Integer) {
				pFlag = String.format("%01d", tmppFlag).getBytes();
			} else if(tmppFlag instanceof byte[]) {
				pFlag = (byte[]) tmppFlag;
			} else if(tmppFlag instanceof String) {
				pFlag = ((String)tmppFlag).getBytes();
			} else if(tmppFlag instanceof Character) {
				pFlag = new byte[1];
				pFlag[0] = (byte) (((Character)tmppFlag)&0xff);
			} else if(tmppFlag instanceof Byte) {
				pFlag = new byte[1];
				pFlag[0] = (byte) tmppFlag;
			} else {
				pFlag = null;
			}
			if(pFlag == null) {
				
			} else {
				bs.put(pFlag);
			}
		} catch (Exception e) {
			throw new SydApiException("pFlag 填充错误", -1);
        }
    

		// The script decides whether flag appears at all. When it does, a missing flag is an
		// error.
		if(script.flag()) {

		try {
			byte[] flag = null;
			Object tmpflag = data.get("flag");
			if(tmpflag instanceof Integer) {
				flag = String.format("%01d", tmpflag).getBytes();
			} else if(tmpflag instanceof byte[]) {
				flag = (byte[]) tmpflag;
			} else if(tmpflag instanceof String) {
				flag = ((String)tmpflag).getBytes();
			} else if(tmpflag instanceof Character) {
				flag = new byte[1];
				flag[0] = (byte) (((Character)tmpflag)&0xff);
			} else if(tmpflag instanceof Byte) {
				flag = new byte[1];
				flag[0] = (byte) tmpflag;
			} else {
				flag = null;
			}
			if(flag == null) {
				throw new SydApiException("flag 是必须字段", -1);
			}
			bs.put(flag);
		} catch (Exception e) {
			throw new SydApiException("flag 填充错误", -1);
        }
    

		}
		if(script.dLength()) {
    

		// dLen is decimal, unlike the hex length in Proto8016, so 9 becomes "09" while values of
		// 100 or more keep all their digits. Null or any other type writes nothing.
		Object dLen = script.dLen();
		if(dLen instanceof Integer) {
			bs.put(String.format("%02d", dLen).getBytes());
		} else if(dLen instanceof byte[]) {
			bs.put((byte[]) dLen);
		} else if(dLen instanceof String) {
			bs.put(((String)dLen).getBytes());
		} else if(dLen instanceof Character) {
			bs.put((byte) (((Character)dLen)&0xff));
		} else if(dLen instanceof Byte) {
			bs.put((byte) dLen);
		}
		
		}
		
		// userId is required. An Integer is written as unpadded decimal text of any length.
		try {
			byte[] userId = null;
			Object tmpuserId = data.get("userId");
			if(tmpuserId instanceof Integer) {
				userId = String.format("%d", tmpuserId).getBytes();
			} else if(tmpuserId instanceof byte[]) {
				userId = (byte[]) tmpuserId;
			} else if(tmpuserId instanceof String) {
				userId = ((String)tmpuserId).getBytes();
			} else if(tmpuserId instanceof Character) {
				userId = new byte[1];
				userId[0] = (byte) (((Character)tmpuserId)&0xff);
			} else if(tmpuserId instanceof Byte) {
				userId = new byte[1];
				userId[0] = (byte) tmpuserId;
			} else {
				userId = null;
			}
			if(userId == null) {
				throw new SydApiException("userId 是必须字段", -1);
			}
			bs.put(userId);
		} catch (Exception e) {
			throw new SydApiException("userId 填充错误", -1);
        }
    

		try {
			byte[] type = null;
			Object tmptype = data.get("type");
			if(tmptype instanceof Integer) {
				// An Integer type is written as upper-case hex with no fixed width, so 11 becomes
				// "B" and 255 becomes "FF".
				type = String.format("%01X", tmptype).getBytes();
			} else if(tmptype instanceof byte[]) {
				type = (byte[]) tmptype;
			} else if(tmptype instanceof String) {
				type = ((String)tmptype).getBytes();
			} else if(tmptype instanceof Character) {
				type = new byte[1];
				type[0] = (byte) (((Character)tmptype)&0xff);
			} else if(tmptype instanceof Byte) {
				type = new byte[1];
				type[0] = (byte) tmptype;
			} else {
				type = null;
			}
			if(type == null) {
				throw new SydApiException("type 是必须字段", -1);
			}
			bs.put(type);
		} catch (Exception e) {
			throw new SydApiException("type 填充错误", -1);
        }
    

        // The stored length excludes the two length bytes and is written high byte first; for
        // example, 1000 gives 0x03 then 0xE8.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & len/256));
        bs.put(1, (byte) (0xff & len%256));

    
        return bs;
    }

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {	
	    // The buffer must come in still in write mode, with its position at the end of the data.
	    bb.flip();
        ScriptFor8017 script = new ScriptFor8017();

		


		SectionWrap root = new SectionWrap();
		// Setting the root first lets certLen() below run against a tree that already holds
		// certLen.
		script.set$final(root);

        script.set$packet(params);

SectionValue lengthSV = new SectionValue();
int lengthLen = 2;
lengthSV.setEn("length");
final byte[] lengthB = new byte[lengthLen];
lengthSV.setValue(lengthB);
bb.get(lengthB);
root.add(lengthSV);

SectionValue headerSV = new SectionValue();
int headerLen = 8;
headerSV.setEn("header");
final byte[] headerB = new byte[headerLen];
headerSV.setValue(headerB);
bb.get(headerB);
root.add(headerSV);

SectionValue commandSV = new SectionValue();
int commandLen = 2;
commandSV.setEn("command");
final byte[] commandB = new byte[commandLen];
commandSV.setValue(commandB);
bb.get(commandB);
root.add(commandSV);

SectionWrap dataSW = new SectionWrap();
dataSW.setEn("data");
root.add(dataSW);

SectionValue errorSV = new SectionValue();
int errorLen = 2;
errorSV.setEn("error");
errorSV.setFormat("X");
final byte[] errorB = new byte[errorLen];
errorSV.setValue(errorB);
bb.get(errorB);
dataSW.add(errorSV);
// Only ASCII "00" or two zero bytes count as success; any other code ends parsing after the error
// field.
if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {

SectionValue certLenSV = new SectionValue();
int certLenLen = 2;
certLenSV.setEn("certLen");
certLenSV.setFormat("X");
final byte[] certLenB = new byte[certLenLen];
certLenSV.setValue(certLenB);
bb.get(certLenB);
dataSW.add(certLenSV);

SectionValue certSV = new SectionValue();
// Unboxing fails if the script returns null, and get throws BufferUnderflowException if fewer
// bytes remain than this size.
int certLen = script.certLen();
certSV.setEn("cert");
final byte[] certB = new byte[certLen];
certSV.setValue(certB);
bb.get(certB);
dataSW.add(certSV);

// tailSep is read and added only when at least one byte is left after cert.
SectionValue tailSepSV = new SectionValue();
int tailSepLen = 1;
if(bb.remaining() >= tailSepLen) {
tailSepSV.setEn("tailSep");
final byte[] tailSepB = new byte[tailSepLen];
tailSepSV.setValue(tailSepB);
bb.get(tailSepB);
dataSW.add(tailSepSV);
}

SectionValue tailSV = new SectionValue();
int tailLen = bb.remaining();
// The tail takes every remaining byte, so a tail entry, empty when none remain, is always added.
if(bb.remaining() >= tailLen) {
tailSV.setEn("tail");
final byte[] tailB = new byte[tailLen];
tailSV.setValue(tailB);
bb.get(tailB);
dataSW.add(tailSV);
}

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
