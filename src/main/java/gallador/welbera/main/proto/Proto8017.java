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

/**
 * Command 8017 frame: length, header, command, then pFlag, an optional flag, an optional dLen,
 * userId and type.
 */
public class Proto8017 extends ProtoOpt {

    @Override
    public ByteBuffer rend(Map<String, Object> map) {
        ByteBuffer rendData = ByteBuffer.allocate(10240);
        ScriptFor8017 script = new ScriptFor8017();
        // The script reads this map, so it is set before flag(), dLength() and dLen() are called.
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
    
    
        rendData.put(Util.hexString2Bytes("8017"));


        Map<String,Object> data = (Map<String,Object>) map.get("data");

		try {
			byte[] ___pFlag = null;
			// If "data" is missing, this get throws, and the error surfaces as the pFlag fill
			// error.
			Object _pFlag = data.get("pFlag");
			if(_pFlag instanceof Integer) {
				___pFlag = String.format("%01d", _pFlag).getBytes();
			} else if(_pFlag instanceof byte[]) {
				___pFlag = (byte[]) _pFlag;
			} else if(_pFlag instanceof String) {
				___pFlag = ((String)_pFlag).getBytes();
			} else if(_pFlag instanceof Character) {
				___pFlag = new byte[1];
				___pFlag[0] = (byte) (((Character)_pFlag)&0xff);
			} else if(_pFlag instanceof Byte) {
				___pFlag = new byte[1];
				___pFlag[0] = (byte) _pFlag;
			} else {
				___pFlag = null;
			}
			// pFlag is optional: null or an unsupported type writes nothing and raises no error.
			if(___pFlag == null) {
				
			} else {
				rendData.put(___pFlag);
			}
		} catch (Exception e) {
			throw new SydApiException("pFlag 填充错误", -1);
        }
    

		// flag is written only when the script returns true. A null result fails the unboxing.
		if((java.lang.Boolean)script.flag()) {

		try {
			byte[] ___flag = null;
			Object _flag = data.get("flag");
			if(_flag instanceof Integer) {
				___flag = String.format("%01d", _flag).getBytes();
			} else if(_flag instanceof byte[]) {
				___flag = (byte[]) _flag;
			} else if(_flag instanceof String) {
				___flag = ((String)_flag).getBytes();
			} else if(_flag instanceof Character) {
				___flag = new byte[1];
				___flag[0] = (byte) (((Character)_flag)&0xff);
			} else if(_flag instanceof Byte) {
				___flag = new byte[1];
				___flag[0] = (byte) _flag;
			} else {
				___flag = null;
			}
			if(___flag == null) {
				throw new SydApiException("flag 是必须字段", -1);
			}
			rendData.put(___flag);
		} catch (Exception e) {
			throw new SydApiException("flag 填充错误", -1);
        }
    

		}
		if((java.lang.Boolean)script.dLength()) {
    

		Object ___dLen = script.dLen();
		if(___dLen instanceof Integer) {
			// This length is decimal with at least two digits: 7 gives "07".
			rendData.put(String.format("%02d", ___dLen).getBytes());
		} else if(___dLen instanceof byte[]) {
			rendData.put((byte[]) ___dLen);
		} else if(___dLen instanceof String) {
			rendData.put(((String)___dLen).getBytes());
		} else if(___dLen instanceof Character) {
			rendData.put((byte) (((Character)___dLen)&0xff));
		} else if(___dLen instanceof Byte) {
			rendData.put((byte) ___dLen);
		}
		
		}
		
		try {
			byte[] ___userId = null;
			Object _userId = data.get("userId");
			if(_userId instanceof Integer) {
				// An Integer userId is written without padding, so its width varies with the
				// value.
				___userId = String.format("%d", _userId).getBytes();
			} else if(_userId instanceof byte[]) {
				___userId = (byte[]) _userId;
			} else if(_userId instanceof String) {
				___userId = ((String)_userId).getBytes();
			} else if(_userId instanceof Character) {
				___userId = new byte[1];
				___userId[0] = (byte) (((Character)_userId)&0xff);
			} else if(_userId instanceof Byte) {
				___userId = new byte[1];
				___userId[0] = (byte) _userId;
			} else {
				___userId = null;
			}
			if(___userId == null) {
				throw new SydApiException("userId 是必须字段", -1);
			}
			rendData.put(___userId);
		} catch (Exception e) {
			throw new SydApiException("userId 填充错误", -1);
        }
    

		try {
			byte[] ___type = null;
			Object _type = data.get("type");
			if(_type instanceof Integer) {
				// An Integer type is hex with at least one digit: 10 gives "A" and 26 gives "1A".
				___type = String.format("%01X", _type).getBytes();
			} else if(_type instanceof byte[]) {
				___type = (byte[]) _type;
			} else if(_type instanceof String) {
				___type = ((String)_type).getBytes();
			} else if(_type instanceof Character) {
				___type = new byte[1];
				___type[0] = (byte) (((Character)_type)&0xff);
			} else if(_type instanceof Byte) {
				___type = new byte[1];
				___type[0] = (byte) _type;
			} else {
				___type = null;
			}
			if(___type == null) {
				throw new SydApiException("type 是必须字段", -1);
			}
			rendData.put(___type);
		} catch (Exception e) {
			throw new SydApiException("type 填充错误", -1);
        }
    

        // Counts every byte after the 2-byte prefix, so skipped optional fields shorten it.
        int ___length = rendData.position() - 2;
        rendData.put(0, (byte) (0xff & ___length/256));
        rendData.put(1, (byte) (0xff & ___length%256));

    
        return rendData;
    }

	@Override
	public Packet parse(ByteBuffer buf, Map<String, Object> nullableStringObjectMapResult) {	
	    buf.flip();
        ScriptFor8017 script = new ScriptFor8017();

		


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
// Success is "00" in ASCII or two zero bytes. Any other code stops parsing after the error field.
if((48 == __data_0[0] && 48 == __data_0[1]) || (__data_0[0] == 0 && __data_0[1] == 0)) {

SectionValue __data_1SV = new SectionValue();
int __data_1__len = 2;
__data_1SV.setEn("certLen");
__data_1SV.setFormat("X");
final byte[] __data_1 = new byte[__data_1__len];
__data_1SV.setValue(__data_1);
buf.get(__data_1);
__fields_3SW.add(__data_1SV);

SectionValue __data_2SV = new SectionValue();
// The cert length comes from the script after certLen has been added to the result tree. Too few
// remaining bytes makes get throw.
int __data_2__len = (java.lang.Integer)script.certLen();
__data_2SV.setEn("cert");
final byte[] __data_2 = new byte[__data_2__len];
__data_2SV.setValue(__data_2);
buf.get(__data_2);
__fields_3SW.add(__data_2SV);

SectionValue __data_3SV = new SectionValue();
int __data_3__len = 1;
// The separator is read only if a byte remains, so a response that ends right after cert is still
// accepted.
if(buf.remaining() >= __data_3__len) {
__data_3SV.setEn("tailSep");
final byte[] __data_3 = new byte[__data_3__len];
__data_3SV.setValue(__data_3);
buf.get(__data_3);
__fields_3SW.add(__data_3SV);
}

SectionValue __data_4SV = new SectionValue();
int __data_4__len = buf.remaining();
// The tail takes every remaining byte, so a tail entry, empty when none remain, is always added.
if(buf.remaining() >= __data_4__len) {
__data_4SV.setEn("tail");
final byte[] __data_4 = new byte[__data_4__len];
__data_4SV.setValue(__data_4);
buf.get(__data_4);
__fields_3SW.add(__data_4SV);
}

}
        return new Packet(new Protocol(null, null, null, rootResultSection, ""));
    }
}
