/*
 * Builds a length-prefixed request carrying a key and data with four one-byte option codes, and
 * reads its reply. rend writes the length placeholder, header, fixed command code and optional
 * businessKey. It then writes the option bytes chosen from integer settings in data, followed by
 * key and MACData, and finally fills in the length. parse reads length, header, command and the
 * error code, and on success reads a MAC whose size comes from ScriptForMA.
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

import gallador.welbera.main.script.ScriptForMA;

/**
 * MAC计算对称密钥解析
 */
public class ProtoMA extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The 10240-byte capacity caps the message; overflowing inside a field's try block comes
		// out as that field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForMA script = new ScriptForMA();
		script.set$packet(params);
		// Two zero bytes reserve the length prefix, overwritten at the end.
		bs.put(new byte[2]);
		byte[] header = null;
		try {
			// 需要判断是否转ASCii
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// An Integer header becomes eight zero-padded digits, e.g. 7 gives 00000007; the
				// other types convert as in ProtoLG.
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character) tmpheader) & 0xff);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = ((Byte) tmpheader).byteValue();
			} else {
				header = null;
			}
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		//固定
		bs.put(Util.hexString2Bytes("4D41"));

		// If data is absent, the businessKey lookup throws NullPointerException and it is reported
		// as the businessKey fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		byte[] businessKey = null;
		try {
			// 需要判断是否转ASCii
			Object tmpbusinessKey = data.get("businessKey");
			if (tmpbusinessKey instanceof Integer) {
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof byte[]) {
				businessKey = (byte[]) tmpbusinessKey;
			} else if (tmpbusinessKey instanceof String) {
				businessKey = ((String) tmpbusinessKey).getBytes();
			} else if (tmpbusinessKey instanceof Character) {
				businessKey = new byte[1];
				businessKey[0] = (byte) (((Character) tmpbusinessKey) & 0xff);
			} else if (tmpbusinessKey instanceof Byte) {
				businessKey = new byte[1];
				businessKey[0] = ((Byte) tmpbusinessKey).byteValue();
			} else {
				businessKey = null;
			}
			if (businessKey != null) {
				bs.put(businessKey);
			}
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		
		// The cast unboxes the stored value, so a missing entry throws NullPointerException and a
		// non-Integer throws ClassCastException, neither wrapped since these switches sit outside
		// any try. Values 0 to 6 each write one byte; any other value writes nothing, moving every
		// later field one byte earlier.
		switch ((int) data.get("alg$option")) {
		case 0:
			//固定
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 2:
			//固定
			bs.put(Util.hexString2Bytes("32"));
			break;
		case 4:
			//固定
			bs.put(Util.hexString2Bytes("34"));
			break;
		case 1:
			//固定
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 3:
			//固定
			bs.put(Util.hexString2Bytes("33"));
			break;
		case 5:
			//固定
			bs.put(Util.hexString2Bytes("35"));
			break;
		case 6:
			//固定
			bs.put(Util.hexString2Bytes("36"));
			break;
		default:
			break;
		}

		// Only 0 and 1 write a byte here; any other value writes none.
		switch ((int) data.get("keyType$option")) {
		case 1:
			//固定
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 0:
			//固定
			bs.put(Util.hexString2Bytes("30"));
			break;
		default:
			break;
		}		
		
		switch ((int) data.get("fullMode$option")) {
		case 0:
			//固定
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			//固定
			bs.put(Util.hexString2Bytes("31"));
			break;
		default:
			break;
		}

		// This mapping is shifted by one: option 0 writes the byte the algorithm switch writes for
		// 1, option 1 the byte for 2, option 2 the byte for 3.
		switch ((int) data.get("MACLen$option")) {
		case 0:
			//固定
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			//固定
			bs.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			//固定
			bs.put(Util.hexString2Bytes("33"));
			break;
		default:
			break;
		}

		byte[] key = null;
		try {
			// 需要判断是否转ASCii
			Object tmpkey = data.get("key");
			if (tmpkey instanceof Integer) {
				// With no width, an Integer key writes only the digits it needs.
				key = String.format("%d", tmpkey).getBytes();
			} else if (tmpkey instanceof byte[]) {
				key = (byte[]) tmpkey;
			} else if (tmpkey instanceof String) {
				key = ((String) tmpkey).getBytes();
			} else if (tmpkey instanceof Character) {
				key = new byte[1];
				key[0] = (byte) (((Character) tmpkey) & 0xff);
			} else if (tmpkey instanceof Byte) {
				key = new byte[1];
				key[0] = ((Byte) tmpkey).byteValue();
			} else {
				key = null;
			}
			if (key == null) {
				throw new SydApiException("key 是必须字段", -1);
			}
			bs.put(key);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误", -1);
		}

		byte[] MACData = null;
		try {
			// 需要判断是否转ASCii
			Object tmpMACData = data.get("MACData");
			if (tmpMACData instanceof Integer) {
				MACData = String.format("%d", tmpMACData).getBytes();
			} else if (tmpMACData instanceof byte[]) {
				MACData = (byte[]) tmpMACData;
			} else if (tmpMACData instanceof String) {
				MACData = ((String) tmpMACData).getBytes();
			} else if (tmpMACData instanceof Character) {
				MACData = new byte[1];
				MACData[0] = (byte) (((Character) tmpMACData) & 0xff);
			} else if (tmpMACData instanceof Byte) {
				MACData = new byte[1];
				MACData[0] = ((Byte) tmpMACData).byteValue();
			} else {
				MACData = null;
			}
			// MACData is required; a missing or unsupported value fails the build.
			if (MACData == null) {
				throw new SydApiException("MACData 是必须字段", -1);
			}
			bs.put(MACData);
		} catch (Exception e) {
			throw new SydApiException("MACData 填充错误", -1);
		}
		
		
		// 报文前2个字节是有固定的后面内容的长度 补上头
		int len = bs.position() - 2;
		// The length is split big-endian, e.g. 300 gives 0x01 then 0x2C.
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// bb must arrive unflipped, with position at the end of the received bytes.
		bb.flip();
		ScriptForMA script = new ScriptForMA();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		int lengthLen = 2;
		SectionValue lengthSV = new SectionValue();
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
		int headerLen = 8;
		SectionValue headerSV = new SectionValue();
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		int commandLen = 2;
		SectionValue commandSV = new SectionValue();
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);

		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		int errorLen = 2;
		SectionValue errorSV = new SectionValue();
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// Only 0x30 0x30 or 0x00 0x00 count as success; any other code returns just the sections
		// read so far.
		if ( (0x30 != errorB[0] || 0x30 != errorB[1]) && !(0 == errorB[0] &&  0 == errorB[1])){
			return new Packet(new Protocol(null, null, null, root,""));
		}
		// The MAC size comes from the script, given params and root above, not from the reply; a
		// shorter reply throws BufferUnderflowException, and bytes after the MAC stay unread.
		int MACLen = script.retMacLen();
		SectionValue MACSV = new SectionValue();
		MACSV.setEn("MAC");
		byte[] MACB = new byte[MACLen];
		MACSV.setValue(MACB);
		bb.get(MACB);
		dataSW.add(MACSV);

		return new Packet(new Protocol(null, null, null, root,""));
	}

}
