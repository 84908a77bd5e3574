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

/**
 * Command 8018 frame: length, header, command, then DN, dataLength and infoData. The reply carries
 * a signature.
 */
public class Proto8018 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> map) {
        ByteBuffer rendData = ByteBuffer.allocate(10240);
        ScriptFor8018 script = new ScriptFor8018();
        script.set$packet(map);
        rendData.put(new byte[2]);


		try {
			byte[] ___header = null;
			Object _header = map.get("header");
			if(_header instanceof Integer) {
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
    
    
        rendData.put(Util.hexString2Bytes("8018"));


        Map<String,Object> data = (Map<String,Object>) map.get("data");

		try {
			byte[] ___DN = null;
			Object _DN = data.get("DN");
			if(_DN instanceof Integer) {
				// An Integer DN is zero-padded to 256 digits. Strings and byte arrays go in at
				// their own length.
				___DN = String.format("%0256d", _DN).getBytes();
			} else if(_DN instanceof byte[]) {
				___DN = (byte[]) _DN;
			} else if(_DN instanceof String) {
				___DN = ((String)_DN).getBytes();
			} else if(_DN instanceof Character) {
				___DN = new byte[1];
				___DN[0] = (byte) (((Character)_DN)&0xff);
			} else if(_DN instanceof Byte) {
				___DN = new byte[1];
				___DN[0] = (byte) _DN;
			} else {
				___DN = null;
			}
			if(___DN == null) {
				throw new SydApiException("DN 是必须字段", -1);
			}
			rendData.put(___DN);
		} catch (Exception e) {
			throw new SydApiException("DN 填充错误", -1);
        }
    

		// Derived by the script from the map given to set$packet, written as decimal with at least
		// two digits (5 gives "05"). This sits outside any try, so an overflow here propagates as
		// it is rather than as a fill error.
		Object ___dataLength = script.dataLength();
		if(___dataLength instanceof Integer) {
			rendData.put(String.format("%02d", ___dataLength).getBytes());
		} else if(___dataLength instanceof byte[]) {
			rendData.put((byte[]) ___dataLength);
		} else if(___dataLength instanceof String) {
			rendData.put(((String)___dataLength).getBytes());
		} else if(___dataLength instanceof Character) {
			rendData.put((byte) (((Character)___dataLength)&0xff));
		} else if(___dataLength instanceof Byte) {
			rendData.put((byte) ___dataLength);
		}
		
		try {
			byte[] ___infoData = null;
			Object _infoData = data.get("infoData");
			if(_infoData instanceof Integer) {
				___infoData = String.format("%d", _infoData).getBytes();
			} else if(_infoData instanceof byte[]) {
				___infoData = (byte[]) _infoData;
			} else if(_infoData instanceof String) {
				___infoData = ((String)_infoData).getBytes();
			} else if(_infoData instanceof Character) {
				___infoData = new byte[1];
				// A Character keeps only its low byte, so characters above 0xFF lose their high
				// bits.
				___infoData[0] = (byte) (((Character)_infoData)&0xff);
			} else if(_infoData instanceof Byte) {
				___infoData = new byte[1];
				___infoData[0] = (byte) _infoData;
			} else {
				___infoData = null;
			}
			if(___infoData == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			rendData.put(___infoData);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
        }
    

        // Example: 8 header + 2 command + 256 DN + 2 dataLength + 20 infoData = 288 bytes, written
        // as 0x01 0x20.
        int ___length = rendData.position() - 2;
        rendData.put(0, (byte) (0xff & ___length/256));
        rendData.put(1, (byte) (0xff & ___length%256));

    
        return rendData;
    }

	@Override
	public Packet parse(ByteBuffer buf, Map<String, Object> nullableStringObjectMapResult) {	
	    // The buffer must be in write mode. flip sets the limit to the received length and rewinds
	    // to zero.
	    buf.flip();
        ScriptFor8018 script = new ScriptFor8018();

		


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
// Success is "00" in ASCII or two zero bytes. Otherwise only the error field is kept.
if((48 == __data_0[0] && 48 == __data_0[1]) || (__data_0[0] == 0 && __data_0[1] == 0)) {

SectionValue __data_1SV = new SectionValue();
int __data_1__len = 2;
__data_1SV.setEn("signatureLen");
__data_1SV.setFormat("X");
final byte[] __data_1 = new byte[__data_1__len];
__data_1SV.setValue(__data_1);
buf.get(__data_1);
__fields_3SW.add(__data_1SV);

SectionValue __data_2SV = new SectionValue();
// If fewer bytes remain than the script's length, get throws BufferUnderflowException. A null
// result fails the cast.
int __data_2__len = (java.lang.Integer)script.signatureLen();
__data_2SV.setEn("signature");
final byte[] __data_2 = new byte[__data_2__len];
__data_2SV.setValue(__data_2);
buf.get(__data_2);
__fields_3SW.add(__data_2SV);

}
        // The returned Packet carries only the result tree. The other Protocol slots are null.
        return new Packet(new Protocol(null, null, null, rootResultSection, ""));
    }
}
