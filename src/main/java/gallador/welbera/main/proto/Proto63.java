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

import gallador.welbera.main.script.ScriptFor63;

/**
 * Encodes the 63 request and decodes its reply. The blocks in rend run in wire order, so moving
 * one changes the message layout.
 */
public class Proto63 extends ProtoOpt {
	
	@Override
	public ByteBuffer rend(Map<String, Object> obj_$packet) {
		// The whole request must fit in 10240 bytes. An overflowing put inside a field's try block
		// is reported as that field's 填充错误, and elsewhere the BufferOverflowException propagates
		// unchanged.
		ByteBuffer buff = ByteBuffer.allocate(10240);
		ScriptFor63 sc = new ScriptFor63();
		// The packet is handed to the script first so it is in place before useAlgorithmKey,
		// dataLen and tailSep are called below.
		sc.set$packet(obj_$packet);
		buff.put(new byte[2]); //长度字段
		try {
			byte[] pv = null;
			Object ptmp_header = obj_$packet.get("header");
			if (ptmp_header instanceof Integer) {
				// An Integer header is zero-padded to eight digits, e.g. 42 becomes "00000042". A
				// longer number is written in full.
				pv = String.format("%08d", ptmp_header).getBytes();
			} else if (ptmp_header instanceof byte[]) {
				// Byte arrays go in as given with no length check, and strings use the platform
				// default charset.
				pv = (byte[]) ptmp_header;
			} else if (ptmp_header instanceof String) {
				pv = ((String) ptmp_header).getBytes();
			} else if (ptmp_header instanceof Character) {
				pv = new byte[1];
				// Only the low eight bits of the char are kept.
				pv[0] = (byte) (((Character) ptmp_header).charValue() & 0xFF);
			} else if (ptmp_header instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_header).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			// Every exception in the block ends here with code -1, including the missing-field one
			// thrown above.
			throw new SydApiException("header 填充错误", -1);
		}
		// The command code 0x36 0x33, ASCII "63", follows the header directly.
		buff.put(Util.hexString2Bytes("3633"));
		// A missing data map makes the first get below throw NullPointerException, which is
		// reported as the keyType error.
		Map<String, Object> obj_$data = (Map<String, Object>) obj_$packet.get("data");
		try {
			byte[] pv = null;
			Object ptmp_keyType = obj_$data.get("keyType");
			if (ptmp_keyType instanceof Integer) {
				// An Integer keyType is padded to three digits, e.g. 7 becomes "007".
				pv = String.format("%03d", ptmp_keyType).getBytes();
			} else if (ptmp_keyType instanceof byte[]) {
				pv = (byte[]) ptmp_keyType;
			} else if (ptmp_keyType instanceof String) {
				pv = ((String) ptmp_keyType).getBytes();
			} else if (ptmp_keyType instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_keyType).charValue() & 0xFF);
			} else if (ptmp_keyType instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_keyType).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("keyType 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			throw new SydApiException("keyType 填充错误", -1);
		}
		
		try {
			byte[] pv = null;
			Object ptmp_key = obj_$data.get("key");
			if (ptmp_key instanceof Integer) {
				pv = String.format("%d", ptmp_key).getBytes();
			} else if (ptmp_key instanceof byte[]) {
				pv = (byte[]) ptmp_key;
			} else if (ptmp_key instanceof String) {
				pv = ((String) ptmp_key).getBytes();
			} else if (ptmp_key instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_key).charValue() & 0xFF);
			} else if (ptmp_key instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_key).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("key 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误", -1);
		}
		
		try {
			byte[] pv = null;
			Object ptmp_AlgorithmKey = obj_$data.get("AlgorithmKey");
			if (ptmp_AlgorithmKey instanceof Integer) {
				// %01d adds no padding: 3 gives "3" and 12 gives "12".
				pv = String.format("%01d", ptmp_AlgorithmKey).getBytes();
			} else if (ptmp_AlgorithmKey instanceof byte[]) {
				pv = (byte[]) ptmp_AlgorithmKey;
			} else if (ptmp_AlgorithmKey instanceof String) {
				pv = ((String) ptmp_AlgorithmKey).getBytes();
			} else if (ptmp_AlgorithmKey instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_AlgorithmKey).charValue() & 0xFF);
			} else if (ptmp_AlgorithmKey instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_AlgorithmKey).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("AlgorithmKey 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey 填充错误", -1);
		}
		
		// alg$option must be present, since unboxing null throws NullPointerException outside any
		// try. Values other than 0 or 1 write nothing.
		switch((Integer) obj_$data.get("alg$option")) {
		case 0 : buff.put(Util.hexString2Bytes("30")); break;
		case 1 : buff.put(Util.hexString2Bytes("31")); break;
		}
						
		// outputFormat$option is read only when useAlgorithmKey is true.
		if ((boolean) sc.useAlgorithmKey()) {
			switch((Integer) obj_$data.get("outputFormat$option")) {
			case 0 : buff.put(Util.hexString2Bytes("30")); break;
			case 1 : buff.put(Util.hexString2Bytes("31")); break;
			}
		}
		
		// secret is required and sits between the option bytes and the data length.
		try {
			byte[] pv = null;
			Object ptmp_secret = obj_$data.get("secret");
			if (ptmp_secret instanceof Integer) {
				// An Integer secret is padded to eight digits, e.g. 123 becomes "00000123".
				pv = String.format("%08d", ptmp_secret).getBytes();
			} else if (ptmp_secret instanceof byte[]) {
				pv = (byte[]) ptmp_secret;
			} else if (ptmp_secret instanceof String) {
				pv = ((String) ptmp_secret).getBytes();
			} else if (ptmp_secret instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_secret).charValue() & 0xFF);
			} else if (ptmp_secret instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_secret).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("secret 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			throw new SydApiException("secret 填充错误", -1);
		}
		
		// An Integer length becomes four digits, e.g. 16 gives "0016". A null or other type writes
		// nothing.
		Object v = sc.dataLen();
		if (v instanceof Integer) {
			buff.put(String.format("%04d", v).getBytes());
		} else if (v instanceof byte[]) {
			buff.put((byte[]) v);
		} else if (v instanceof String) {
			buff.put(((String) v).getBytes());
		} else if (v instanceof Character) {
			buff.put((byte) (((Character) v).charValue() & 0xFF));
		} else if (v instanceof Byte) {
			buff.put(((Byte) v).byteValue());
		}
		
		try {
			byte[] pv = null;
			Object ptmp_infoData = obj_$data.get("infoData");
			if (ptmp_infoData instanceof Integer) {
				pv = String.format("%d", ptmp_infoData).getBytes();
			} else if (ptmp_infoData instanceof byte[]) {
				pv = (byte[]) ptmp_infoData;
			} else if (ptmp_infoData instanceof String) {
				pv = ((String) ptmp_infoData).getBytes();
			} else if (ptmp_infoData instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_infoData).charValue() & 0xFF);
			} else if (ptmp_infoData instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_infoData).byteValue();
			} else {
				pv = null;
			}
			if (pv == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			buff.put(pv);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}
		
		// When tailSep is true, the two bytes 0x31 0x39 sit between infoData and tail.
		if ((boolean) sc.tailSep()) {
			buff.put(Util.hexString2Bytes("3139"));
		}
		
		try {
			byte[] pv = null;
			Object ptmp_tail = obj_$data.get("tail");
			if (ptmp_tail instanceof Integer) {
				pv = String.format("%d", ptmp_tail).getBytes();
			} else if (ptmp_tail instanceof byte[]) {
				pv = (byte[]) ptmp_tail;
			} else if (ptmp_tail instanceof String) {
				pv = ((String) ptmp_tail).getBytes();
			} else if (ptmp_tail instanceof Character) {
				pv = new byte[1];
				pv[0] = (byte) (((Character) ptmp_tail).charValue() & 0xFF);
			} else if (ptmp_tail instanceof Byte) {
				pv = new byte[1];
				pv[0] = ((Byte) ptmp_tail).byteValue();
			} else {
				pv = null;
			}
			// tail is optional: null or an unsupported type writes nothing and raises no error.
			if (pv != null) {
				buff.put(pv);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		
		// The length counts everything after the two prefix bytes, high byte first. E.g. len 300
		// is written as 0x01 0x2C.
		int len = buff.position() - 2;
		buff.put(0, (byte) (0xFF & len / 256));
		buff.put(1, (byte) (0xFF & len % 256));
		
		return buff;
	}
	
	@Override
	public Packet parse(ByteBuffer pbb, Map<String,Object> obj_$packet) {
		// flip assumes the position marks the end of the received bytes.
		pbb.flip();
		ScriptFor63 sc = new ScriptFor63();
		
		SectionWrap scw_$final = new SectionWrap();
		sc.set$final(scw_$final);
		sc.set$packet(obj_$packet);
			
		// The fixed prefix is 2 length, 8 header, 2 command and 2 error bytes, and a shorter reply
		// throws BufferUnderflowException. The length bytes are not checked against what was
		// received.
		SectionValue sv_length = new SectionValue();
		sv_length.setEn("length");
		byte[] bsv_length = new byte[2];
		sv_length.setValue(bsv_length);
		pbb.get(bsv_length);
		scw_$final.add(sv_length);
							
		SectionValue sv_header = new SectionValue();
		sv_header.setEn("header");
		byte[] bsv_header = new byte[8];
		sv_header.setValue(bsv_header);
		pbb.get(bsv_header);
		scw_$final.add(sv_header);
							
		SectionValue sv_command = new SectionValue();
		sv_command.setEn("command");
		byte[] bsv_command = new byte[2];
		sv_command.setValue(bsv_command);
		pbb.get(bsv_command);
		scw_$final.add(sv_command);
							
		SectionWrap scw_data = new SectionWrap();
			
		scw_data.setEn("data");
		scw_$final.add(scw_data);
							
		SectionValue sv_error = new SectionValue();
		sv_error.setEn("error");
		sv_error.setFormat("X");
		byte[] bsv_error = new byte[2];
		sv_error.setValue(bsv_error);
		pbb.get(bsv_error);
		scw_data.add(sv_error);
		//错误码为"00"或两个零字节时表示成功
		boolean error_v = ((Integer) 0x30 == (int) bsv_error[0] && 0x30 == (int) bsv_error[1]) || bsv_error[0]==(byte)0x00 && bsv_error[1]==(byte)0x00;
		// For any other error code only the fixed prefix is kept, and nothing after the error
		// bytes is read.
		if(error_v){
			// A success reply has no MAC, so the optional one-byte tailSep follows the error code
			// directly.
			SectionValue sv_tailSep = new SectionValue();
			if (pbb.remaining() >= 1) {
				sv_tailSep.setEn("tailSep");
				byte[] bsv_tailSep = new byte[1];
				sv_tailSep.setValue(bsv_tailSep);
				pbb.get(bsv_tailSep);
				scw_data.add(sv_tailSep);
			}
				
			SectionValue sv_tail = new SectionValue();
			// This test is always true and the read takes every byte left, so tail is always added,
			// empty when nothing remains.
			if (pbb.remaining() >= 0) {
				sv_tail.setEn("tail");
				byte[] bsv_tail = new byte[pbb.remaining()];
				sv_tail.setValue(bsv_tail);
				pbb.get(bsv_tail);
				scw_data.add(sv_tail);
			}
			return new Packet(new Protocol(null, null, null, scw_$final, ""));
		}
							
		return new Packet(new Protocol(null, null, null, scw_$final, ""));
	}	
}
