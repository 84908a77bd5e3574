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

/**
 * Builds and reads command 8016 frames: a 2-byte length, an 8-byte header, the 2-byte command,
 * then the data fields.
 */
public class Proto8016 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> map) {
        // The buffer is a fixed 10240 bytes. A larger frame makes a put overflow, and inside a try
        // block that surfaces as a fill error.
        ByteBuffer rendData = ByteBuffer.allocate(10240);
        ScriptFor8016 script = new ScriptFor8016();
        script.set$packet(map);
        // Placeholder for the length prefix, filled in once the body size is known.
        rendData.put(new byte[2]);


		try {
			byte[] ___header = null;
			Object _header = map.get("header");
			if(_header instanceof Integer) {
				// An Integer header is zero-padded to eight digits, so 42 becomes "00000042" and
				// matches the 8-byte header that parse reads. Other types are written at their own
				// length.
				___header = String.format("%08d", _header).getBytes();
			} else if(_header instanceof byte[]) {
				___header = (byte[]) _header;
			} else if(_header instanceof String) {
				___header = ((String)_header).getBytes();
			} else if(_header instanceof Character) {
				___header = new byte[1];
				___header[0] = (byte) (((Character)_header)&0xff);
			} else if(_header instanceof Byte) {
				___header = new byte[1];
				___header[0] = (byte) _header;
			} else {
				___header = null;
			}
			if(___header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			rendData.put(___header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
        }
    
    
        rendData.put(Util.hexString2Bytes("8016"));


        Map<String,Object> data = (Map<String,Object>) map.get("data");

		Object ___certificateLen = script.certificateLen();
		if(___certificateLen instanceof Integer) {
			// An Integer length becomes uppercase hex with at least two digits, so 200 gives "C8".
			// Null or another type writes nothing.
			rendData.put(String.format("%02X", ___certificateLen).getBytes());
		} else if(___certificateLen instanceof byte[]) {
			rendData.put((byte[]) ___certificateLen);
		} else if(___certificateLen instanceof String) {
			rendData.put(((String)___certificateLen).getBytes());
		} else if(___certificateLen instanceof Character) {
			rendData.put((byte) (((Character)___certificateLen)&0xff));
		} else if(___certificateLen instanceof Byte) {
			rendData.put((byte) ___certificateLen);
		}
		
		try {
			byte[] ___cert = null;
			Object _cert = data.get("cert");
			if(_cert instanceof Integer) {
				___cert = String.format("%d", _cert).getBytes();
			} else if(_cert instanceof byte[]) {
				___cert = (byte[]) _cert;
			} else if(_cert instanceof String) {
				___cert = ((String)_cert).getBytes();
			} else if(_cert instanceof Character) {
				___cert = new byte[1];
				___cert[0] = (byte) (((Character)_cert)&0xff);
			} else if(_cert instanceof Byte) {
				___cert = new byte[1];
				___cert[0] = (byte) _cert;
			} else {
				___cert = null;
			}
			if(___cert == null) {
				throw new SydApiException("cert 是必须字段", -1);
			}
			rendData.put(___cert);
		} catch (Exception e) {
			throw new SydApiException("cert 填充错误", -1);
        }
    

        // Big-endian count of every byte after the prefix: a 300-byte body gives 0x01 0x2C.
        int ___length = rendData.position() - 2;
        rendData.put(0, (byte) (0xff & ___length/256));
        rendData.put(1, (byte) (0xff & ___length%256));

    
        // Position is left at the frame end, so flip before reading it.
        return rendData;
    }

	@Override
	public Packet parse(ByteBuffer buf, Map<String, Object> nullableStringObjectMapResult) {	
	    // Expects the buffer still in write mode, with position at the end of the received bytes.
	    // Flipping it twice would leave nothing to read.
	    buf.flip();
        ScriptFor8016 script = new ScriptFor8016();

		


		SectionWrap rootResultSection = new SectionWrap();
		script.set$final(rootResultSection);

        script.set$packet(nullableStringObjectMapResult);

SectionValue __fields_0SV = new SectionValue();
int __fields_0__len = 2;
__fields_0SV.setEn("length");
final byte[] __fields_0 = new byte[__fields_0__len];
__fields_0SV.setValue(__fields_0);
buf.get(__fields_0);
rootResultSection.add(__fields_0SV);

SectionValue __fields_1SV = new SectionValue();
int __fields_1__len = 8;
__fields_1SV.setEn("header");
final byte[] __fields_1 = new byte[__fields_1__len];
__fields_1SV.setValue(__fields_1);
buf.get(__fields_1);
rootResultSection.add(__fields_1SV);

SectionValue __fields_2SV = new SectionValue();
int __fields_2__len = 2;
__fields_2SV.setEn("command");
final byte[] __fields_2 = new byte[__fields_2__len];
__fields_2SV.setValue(__fields_2);
buf.get(__fields_2);
rootResultSection.add(__fields_2SV);

SectionWrap __fields_3SW = new SectionWrap();
__fields_3SW.setEn("data");
rootResultSection.add(__fields_3SW);

SectionValue __data_0SV = new SectionValue();
int __data_0__len = 2;
__data_0SV.setEn("error");
__data_0SV.setFormat("X");
final byte[] __data_0 = new byte[__data_0__len];
__data_0SV.setValue(__data_0);
buf.get(__data_0);
__fields_3SW.add(__data_0SV);
// An error of ASCII "00" or two zero bytes means success. Otherwise only the error field is
// recorded.
if((48 == __data_0[0] && 48 == __data_0[1]) || (__data_0[0] == 0 && __data_0[1] == 0)) {

SectionValue __data_1SV = new SectionValue();
int __data_1__len = 2;
__data_1SV.setEn("certInfoLen");
__data_1SV.setFormat("X");
final byte[] __data_1 = new byte[__data_1__len];
__data_1SV.setValue(__data_1);
buf.get(__data_1);
__fields_3SW.add(__data_1SV);

SectionValue __data_2SV = new SectionValue();
// The script holds the result tree, and certInfoLen is already in it. A null or non-Integer result
// fails the cast.
int __data_2__len = (java.lang.Integer)script.certInfoLen();
__data_2SV.setEn("certInfo");
final byte[] __data_2 = new byte[__data_2__len];
__data_2SV.setValue(__data_2);
buf.get(__data_2);
__fields_3SW.add(__data_2SV);

}
        return new Packet(new Protocol(null, null, null, rootResultSection, ""));
    }
}
