/*
 * Encodes and decodes a second frame layout, driven by ScriptFor79, with the same prefix and field
 * order as Proto78 up to infoData. rend writes the length slot, header, command bytes, algorithm
 * option, optional fill option, key tag, optional key length and key, data length and infoData,
 * then back-fills the two-byte length; it has no separator or tail. parse flips the received
 * buffer and reads the fixed length, header and command sections, then the two-byte error code.
 * Only on a success code does it go on to a four-byte data length and a cipher body whose size
 * comes from the script.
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

import gallador.welbera.main.script.ScriptFor79;

public class Proto79 extends ProtoOpt{
	
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// Capacity is fixed at 10240 bytes. Overflow inside a try block becomes that field's 填充错误
		// error; elsewhere BufferOverflowException propagates.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor79 script = new ScriptFor79();
		script.set$packet(packet);
		// $length 位置标记，等集合内容全部填充完在替换 
		bs.put(new byte[2]);
		// 写入 header 
		byte[] header = null;
		try {
			Object valueObject = packet.get("header");
			// Header conversion: an Integer becomes eight zero-padded digits (5 gives "00000005"),
			// a byte[] is written as given, a String uses the default charset, and a Character or
			// Byte becomes one byte. Anything else leaves header null and fails.
			if(valueObject instanceof Integer)
				header = String.format("%08d", valueObject).getBytes();
			else if(valueObject instanceof byte[])
				header = (byte[]) valueObject;
			else if(valueObject instanceof String)
				header = ((String)valueObject).getBytes();
			else if(valueObject instanceof Character) {
				header = new byte[1];
				header[0] = (byte) ((char)valueObject & 0xff);
			} else if(valueObject instanceof Byte) {
				header = new byte[1];
				header[0] = (byte)valueObject;
			}
			if(header == null)
				throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch(Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// 写入 command 
		bs.put(Util.hexString2Bytes("3739"));
		// 获取 data 用于填充参数 
		Map<String, Object> data = (Map<String, Object>) packet.get("data");
		
		// An option other than 0 or 1 writes no byte, and a missing option throws
		// NullPointerException on unboxing.
		switch((int)data.get("AlgorithmKey$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		
		if(script.fillKey()) {
			switch((int)data.get("fillKey$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}
		}
		// 写入 privateKeyTag 
		byte[] privateKeyTag = null;
		try {
			Object valueObject = data.get("privateKeyTag");
			// An Integer tag gives 27 zero-padded digits, e.g. 12 gives 25 zeros then 12.
			if(valueObject instanceof Integer)
				privateKeyTag = String.format("%027d", valueObject).getBytes();
			else if(valueObject instanceof byte[])
				privateKeyTag = (byte[]) valueObject;
			else if(valueObject instanceof String)
				privateKeyTag = ((String)valueObject).getBytes();
			else if(valueObject instanceof Character) {
				privateKeyTag = new byte[1];
				privateKeyTag[0] = (byte) ((char)valueObject & 0xff);
			} else if(valueObject instanceof Byte) {
				privateKeyTag = new byte[1];
				privateKeyTag[0] = (byte)valueObject;
			}
			if(privateKeyTag == null)
				throw new SydApiException("privateKeyTag 是必须字段", -1);
			bs.put(privateKeyTag);
		} catch(Exception e) {
			throw new SydApiException("privateKeyTag 填充错误", -1);
		}
		
		// useLocalKey gates both the length and the key; when it is false, neither privateKeyLen
		// nor privateKey is consulted.
		if(script.useLocalKey()) {
			Object valueObject = script.privateKeyLen();
			if(valueObject instanceof Integer) {
				bs.put(String.format("%04d", valueObject).getBytes());
			} else if(valueObject instanceof byte[]) {
				bs.put((byte[]) valueObject);
			} else if(valueObject instanceof String) {
				bs.put(((String)valueObject).getBytes());
			} else if(valueObject instanceof Character) {
				bs.put((byte) ((char)valueObject & 0xff));
			} else if(valueObject instanceof Byte) {
				bs.put((byte)valueObject);
			}
		}
		
		if(script.useLocalKey()) {
			// 写入 privateKey 
			byte[] privateKey = null;
			try {
				Object valueObject = data.get("privateKey");
				if(valueObject instanceof Integer)
					privateKey = String.format("%d", valueObject).getBytes();
				else if(valueObject instanceof byte[])
					privateKey = (byte[]) valueObject;
				else if(valueObject instanceof String)
					privateKey = ((String)valueObject).getBytes();
				else if(valueObject instanceof Character) {
					privateKey = new byte[1];
					privateKey[0] = (byte) ((char)valueObject & 0xff);
				} else if(valueObject instanceof Byte) {
					privateKey = new byte[1];
					privateKey[0] = (byte)valueObject;
				}
				if(privateKey == null)
					throw new SydApiException("privateKey 是必须字段", -1);
				bs.put(privateKey);
			} catch(Exception e) {
				throw new SydApiException("privateKey 填充错误", -1);
			}
		}
		
		// dataLen is always emitted. An Integer gives four digits, e.g. 128 gives "0128", while
		// null writes nothing.
		Object valueObject = script.dataLen();
		if(valueObject instanceof Integer) {
			bs.put(String.format("%04d", valueObject).getBytes());
		} else if(valueObject instanceof byte[]) {
			bs.put((byte[]) valueObject);
		} else if(valueObject instanceof String) {
			bs.put(((String)valueObject).getBytes());
		} else if(valueObject instanceof Character) {
			bs.put((byte) ((char)valueObject & 0xff));
		} else if(valueObject instanceof Byte) {
			bs.put((byte)valueObject);
		}
		// 写入 infoData 
		byte[] infoData = null;
		try {
			valueObject = data.get("infoData");
			if(valueObject instanceof Integer)
				infoData = String.format("%d", valueObject).getBytes();
			else if(valueObject instanceof byte[])
				infoData = (byte[]) valueObject;
			else if(valueObject instanceof String)
				infoData = ((String)valueObject).getBytes();
			else if(valueObject instanceof Character) {
				infoData = new byte[1];
				infoData[0] = (byte) ((char)valueObject & 0xff);
			} else if(valueObject instanceof Byte) {
				infoData = new byte[1];
				infoData[0] = (byte)valueObject;
			}
			if(infoData == null)
				throw new SydApiException("infoData 是必须字段", -1);
			bs.put(infoData);
		} catch(Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}
		
		// 填充包长度 从 length 字段后到当前已添加的字节新个数
		int len = bs.position() -2;
		bs.put(0, (byte)(0xff & (len / 256) ));
		bs.put(1, (byte)(0xff & (len % 256) ));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// flip assumes the caller left the position at the end of the received data.
		bb.flip();

		ScriptFor79 script = new ScriptFor79();
		// 最后联合后的结果集 
		SectionWrap root = new SectionWrap();
		// The script gets root and the packet before reading, so cipherLen runs after dataLen is
		// already in root.
		script.set$final(root);
		script.set$packet(packet);
		// 原始值集合 入库 
		SectionValue sv;
		// 集合长度 
		int len = 2;

		// The fixed prefix is 2, 8 and 2 bytes; a shorter buffer throws BufferUnderflowException.
		sv = new SectionValue();
		sv.setEn("length");
		byte[] b = new byte[len];
		sv.setValue( b);
 		bb.get( b);
		root.add(sv);
		sv = new SectionValue();
		len = 8;

		sv.setEn("header");
		b = new byte[len];
		sv.setValue( b);
 		bb.get( b);
		root.add(sv);
		sv = new SectionValue();
		len = 2;

		sv.setEn("command");
		b = new byte[len];
		sv.setValue( b);
 		bb.get( b);
		root.add(sv);
		// 原始值集合 入库 
		SectionWrap dataSW;
		// 参数集合 
		SectionValue fieldSV;

		dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);

		fieldSV = new SectionValue();
		int fieldLen = 2;

		fieldSV.setEn("error");
		fieldSV.setFormat("X");
		byte[] fieldB = new byte[fieldLen];
		fieldSV.setValue( fieldB);
 		bb.get( fieldB);
		dataSW.add(fieldSV);
		// Parsing continues only on two 0x30 bytes or two zero bytes; any other error code leaves
		// the rest unread.
		if( (0x30 == fieldB[0] && 0x30 == fieldB[1]) || ((0 == fieldB[0] && 0 == fieldB[1])) )
		{
			fieldSV = new SectionValue();
			fieldLen = 4;

			fieldSV.setEn("dataLen");
			fieldB = new byte[fieldLen];
			fieldSV.setValue( fieldB);
 			bb.get( fieldB);
			dataSW.add(fieldSV);
			fieldSV = new SectionValue();
			// The cipher size comes from the script, not from the dataLen bytes just read. Asking
			// for more than remains throws BufferUnderflowException, and any bytes after the
			// cipher stay unread.
			fieldLen = script.cipherLen();

			fieldSV.setEn("cipherData");
			fieldB = new byte[fieldLen];
			fieldSV.setValue( fieldB);
 			bb.get( fieldB);
			dataSW.add(fieldSV);
		}

		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
