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

import gallador.welbera.main.script.ScriptFor8018;

public class Proto8018 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> params) {
        // The buffer has a fixed 10240-byte capacity; a long DN or infoData can overflow it, and
        // the overflow is reported as that field's fill error.
        ByteBuffer bs = ByteBuffer.allocate(10240);
        ScriptFor8018 script = new ScriptFor8018();
        script.set$packet(params);
        // The first two bytes are reserved for the length, which is computed last.
        bs.put(new byte[2]);


		// An Integer header becomes eight-digit zero-padded decimal. A null or unsupported value
		// raises the required-field error, but the catch turns it into the fill-error message.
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
    
    
        bs.put(Util.hexString2Bytes("8018"));


        // If data is absent, the NullPointerException from data.get is caught and reported as a DN
        // fill error.
        Map<String,Object> data = (Map<String,Object>) params.get("data");

		try {
			byte[] DN = null;
			Object tmpDN = data.get("DN");
			if(tmpDN instanceof Integer) {
				// An Integer DN is zero-padded to 256 decimal digits, so 42 becomes 254 zeros
				// followed by "42"; the other types keep their own length.
				DN = String.format("%0256d", tmpDN).getBytes();
			} else if(tmpDN instanceof byte[]) {
				DN = (byte[]) tmpDN;
			} else if(tmpDN instanceof String) {
				DN = ((String)tmpDN).getBytes();
			} else if(tmpDN instanceof Character) {
				DN = new byte[1];
				DN[0] = (byte) (((Character)tmpDN)&0xff);
			} else if(tmpDN instanceof Byte) {
				DN = new byte[1];
				DN[0] = (byte) tmpDN;
			} else {
				DN = null;
			}
			if(DN == null) {
				throw new SydApiException("DN 是必须字段", -1);
			}
			bs.put(DN);
		} catch (Exception e) {
			throw new SydApiException("DN 填充错误", -1);
        }
    

		// dataLength is computed by the script rather than read from data, and sits between DN and
		// infoData. An Integer becomes two-digit decimal (5 becomes "05"); null or any other type
		// writes nothing.
		Object dataLength = script.dataLength();
		if(dataLength instanceof Integer) {
			bs.put(String.format("%02d", dataLength).getBytes());
		} else if(dataLength instanceof byte[]) {
			bs.put((byte[]) dataLength);
		} else if(dataLength instanceof String) {
			bs.put(((String)dataLength).getBytes());
		} else if(dataLength instanceof Character) {
			bs.put((byte) (((Character)dataLength)&0xff));
		} else if(dataLength instanceof Byte) {
			bs.put((byte) dataLength);
		}
		
		// infoData is required. An Integer is written as unpadded decimal text.
		try {
			byte[] infoData = null;
			Object tmpinfoData = data.get("infoData");
			if(tmpinfoData instanceof Integer) {
				infoData = String.format("%d", tmpinfoData).getBytes();
			} else if(tmpinfoData instanceof byte[]) {
				infoData = (byte[]) tmpinfoData;
			} else if(tmpinfoData instanceof String) {
				infoData = ((String)tmpinfoData).getBytes();
			} else if(tmpinfoData instanceof Character) {
				infoData = new byte[1];
				infoData[0] = (byte) (((Character)tmpinfoData)&0xff);
			} else if(tmpinfoData instanceof Byte) {
				infoData = new byte[1];
				infoData[0] = (byte) tmpinfoData;
			} else {
				infoData = null;
			}
			if(infoData == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(infoData);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
        }
    

        // The length covers everything after the two length bytes and is stored big-endian; a body
        // of 258 bytes gives 0x01 then 0x02.
        int len = bs.position() - 2;
        bs.put(0, (byte) (0xff & len/256));
        bs.put(1, (byte) (0xff & len%256));

    
        return bs;
    }

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {	
	    // flip assumes the caller just finished writing received bytes into the buffer.
	    bb.flip();
        ScriptFor8018 script = new ScriptFor8018();

		


		SectionWrap root = new SectionWrap();
		// The tree is given to the script before parsing, so signatureLen() below runs after
		// signatureLen has been added to it.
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
// The signature fields are read only for an error code of ASCII "00" or two zero bytes.
if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {

SectionValue signatureLenSV = new SectionValue();
int signatureLenLen = 2;
signatureLenSV.setEn("signatureLen");
signatureLenSV.setFormat("X");
final byte[] signatureLenB = new byte[signatureLenLen];
signatureLenSV.setValue(signatureLenB);
bb.get(signatureLenB);
dataSW.add(signatureLenSV);

SectionValue signatureSV = new SectionValue();
// If fewer bytes remain than the script's length, get throws BufferUnderflowException. A null
// result fails the unboxing.
int signatureLen = script.signatureLen();
signatureSV.setEn("signature");
final byte[] signatureB = new byte[signatureLen];
signatureSV.setValue(signatureB);
bb.get(signatureB);
dataSW.add(signatureSV);

}
        return new Packet(new Protocol(null, null, null, root, ""));
    }
}
