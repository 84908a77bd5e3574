/*
 * Encodes and decodes message 8016 inside a length-prefixed frame of a two-byte length, an
 * eight-byte header, a two-byte command and a data section. rend fills a 10240-byte buffer field
 * by field from the params map, takes certificateLen from a ScriptFor8016 bound to the same
 * params, and back-fills the length at the end. parse reads the same layout into a SectionWrap
 * tree. It reads the certificate fields only when the two-byte error code is ASCII "00" or two
 * zero bytes. In both methods the script is bound with set$packet, and in parse also with
 * set$final, before any of its methods are called.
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

import gallador.welbera.main.script.ScriptFor8016;

public class Proto8016 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // A put past 10240 bytes throws BufferOverflowException; inside the try blocks this
        // becomes a fill error, elsewhere it propagates as is.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8016 script = new ScriptFor8016();
        script.set$packet(params);
        // Two placeholder bytes reserve the length prefix, which is filled at the end once the
        // total size is known.
        bs.put(new byte[2]);


		// An Integer becomes eight-digit zero-padded decimal text (8 becomes "00000008"), a String
		// its default-charset bytes, and a Character or Byte one byte. Any other type, or null,
		// leaves header null. The catch also traps the required-field exception thrown here, so
		// the caller only ever sees the fill-error message.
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
    
    
        bs.put(Util.hexString2Bytes("8016"));


        // This cast is unchecked. If data is missing, the NullPointerException from data.get below
        // is caught and reported as a cert fill error.
        Map<String,Object> data = (Map<String,Object>) params.get("data");

		// The value comes from the script, not from params. An Integer is written as at least two
		// upper-case hex digits (200 becomes "C8"), and null or any other type writes nothing.
		Object certificateLen = script.certificateLen();
		if(certificateLen instanceof Integer) {
			bs.put(String.format("%02X", certificateLen).getBytes());
		} else if(certificateLen instanceof byte[]) {
			bs.put((byte[]) certificateLen);
		} else if(certificateLen instanceof String) {
			bs.put(((String)certificateLen).getBytes());
		} else if(certificateLen instanceof Character) {
			bs.put((byte) (((Character)certificateLen)&0xff));
		} else if(certificateLen instanceof Byte) {
			bs.put((byte) certificateLen);
		}
		
		try {
			byte[] cert = null;
			Object tmpcert = data.get("cert");
			if(tmpcert instanceof Integer) {
				cert = String.format("%d", tmpcert).getBytes();
			} else if(tmpcert instanceof byte[]) {
				cert = (byte[]) tmpcert;
			} else if(tmpcert instanceof String) {
				cert = ((String)tmpcert).getBytes();
			} else if(tmpcert instanceof Character) {
				cert = new byte[1];
				cert[0] = (byte) (((Character)tmpcert)&0xff);
			} else if(tmpcert instanceof Byte) {
				cert = new byte[1];
				cert[0] = (byte) tmpcert;
			} else {
				cert = null;
			}
			if(cert == null) {
				throw new SydApiException("cert 是必须字段", -1);
			}
			bs.put(cert);
		} catch (Exception e) {
			throw new SydApiException("cert 填充错误", -1);
        }
    

        // The length excludes its own two bytes and is stored big-endian, so 300 gives 0x01 then
        // 0x2C; above 65535 the high bits are lost. The buffer is returned unflipped, with its
        // position at the end.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & len/256));
        bs.put(1, (byte) (0xff & len%256));

    
        return bs;
    }

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {	
	    // This switches the buffer from writing to reading, so it must arrive with its position at
	    // the end of the received bytes.
	    bb.flip();
        ScriptFor8016 script = new ScriptFor8016();

		


		SectionWrap root = new SectionWrap();
		// The root is handed over before any field is added, so later script calls run against the
		// fields already placed in it.
		script.set$final(root);

        script.set$packet(params);

// These prefix fields have fixed widths (2, 8 and 2 bytes), and the stored length is never checked
// against the buffer.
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
// 48 is ASCII '0'. Any other error code leaves data holding only the error field.
if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {

SectionValue certInfoLenSV = new SectionValue();
int certInfoLenLen = 2;
certInfoLenSV.setEn("certInfoLen");
certInfoLenSV.setFormat("X");
final byte[] certInfoLenB = new byte[certInfoLenLen];
certInfoLenSV.setValue(certInfoLenB);
bb.get(certInfoLenB);
dataSW.add(certInfoLenSV);

SectionValue certInfoSV = new SectionValue();
// The script holds the result tree, and certInfoLen is already in it. A null result fails the
// unboxing.
int certInfoLen = script.certInfoLen();
certInfoSV.setEn("certInfo");
final byte[] certInfoB = new byte[certInfoLen];
certInfoSV.setValue(certInfoB);
bb.get(certInfoB);
dataSW.add(certInfoSV);

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
