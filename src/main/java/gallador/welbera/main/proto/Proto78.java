/*
 * Builds and reads one frame layout, driven by ScriptFor78. rend first reserves a two-byte length
 * slot. It then writes the header from the packet map, the fixed command bytes, and fields from
 * the packet's data map in a fixed order, with the script deciding which optional fields appear
 * and supplying their length values. Finally it back-fills the length. parse splits a received
 * buffer into a SectionWrap tree: fixed-size length, header and command sections, then a data wrap
 * holding the error code and, only on a success code, the data length, body, separator and tail.
 * The script gets the packet map in both directions and, in parse, the result tree as well.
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

import gallador.welbera.main.script.ScriptFor78;

public class Proto78 extends ProtoOpt{
	
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// Capacity is fixed at 10240 bytes. Inside a try block below, overflowing it throws
		// BufferOverflowException, which becomes that field's 填充错误 error; elsewhere the exception
		// propagates unchanged.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor78 script = new ScriptFor78();
		// The script gets the packet map before any of its methods below are called.
		script.set$packet(packet);
		// $length 位置标记，等集合内容全部填充完在替换 
		bs.put(new byte[2]);
		// 写入 header 
		byte[] header = null;
		try {
			Object valueObject = packet.get("header");
			// An Integer header becomes zero-padded eight-digit text, e.g. 42 gives the eight
			// bytes of "00000042". A byte[] is written as given, a String uses the platform
			// default charset, and a Character keeps only its low eight bits.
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
			// A missing key, or an unsupported type such as Long, leaves header null.
			if(header == null)
				throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch(Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// 写入 command 
		bs.put(Util.hexString2Bytes("3738"));
		// 获取 data 用于填充参数 
		Map<String, Object> data = (Map<String, Object>) packet.get("data");
		
		// Unboxing a missing option throws NullPointerException. Only 0 and 1 write a byte (the
		// "30" or "31" constant); any other value writes nothing, so the next field starts one
		// byte earlier.
		switch((int)data.get("AlgorithmKey$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		
		// fillKey$option is read only when the script asks for it, so it may be absent otherwise;
		// the same 0/1 rule applies.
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
			// An Integer tag is padded to 27 digits, e.g. 7 becomes 26 zeros followed by 7.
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
		
		// The key length is written before the key itself. An Integer gives four digits, e.g. 16
		// gives "0016", while null or any other type writes nothing and raises no error.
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
		
		// With the same useLocalKey answer as above, the key follows its length and privateKey is
		// required; otherwise privateKey is never read.
		if(script.useLocalKey()) {
			// 写入 privateKey 
			byte[] privateKey = null;
			try {
				Object valueObject = data.get("privateKey");
				// An Integer key is written as unpadded decimal text, e.g. 255 gives three bytes.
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
		
		// dataLen is always written, after any key, using the same type rules as privateKeyLen;
		// nothing here derives it from infoData.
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
		
		// The separator constant goes in only when the script asks for it, before the optional
		// tail.
		if(script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		// 写入 tail 
		byte[] tail = null;
		try {
			valueObject = data.get("tail");
			if(valueObject instanceof Integer)
				tail = String.format("%d", valueObject).getBytes();
			else if(valueObject instanceof byte[])
				tail = (byte[]) valueObject;
			else if(valueObject instanceof String)
				tail = ((String)valueObject).getBytes();
			else if(valueObject instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) ((char)valueObject & 0xff);
			} else if(valueObject instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte)valueObject;
			}
			// Unlike the other fields, tail is optional: a null or unsupported value writes
			// nothing.
			if(tail != null)
				bs.put(tail);
		} catch(Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// 填充包长度 从 length 字段后到当前已添加的字节新个数
		int len = bs.position() -2;
		bs.put(0, (byte)(0xff & (len / 256) ));
		bs.put(1, (byte)(0xff & (len % 256) ));
		// The buffer is returned with its position at the end of the frame and is not flipped, so
		// callers must flip it before reading or sending.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// Expects the buffer still in write mode with its position at the end of the received
		// bytes; flip makes those bytes readable from index 0.
		bb.flip();

		ScriptFor78 script = new ScriptFor78();
		// 最后联合后的结果集 
		SectionWrap root = new SectionWrap();
		// The script gets the result tree and the packet before any field is read. As a result,
		// resDataLen below runs with length, header, command, error and dataLen already added.
		script.set$final(root);
		script.set$packet(packet);
		// 原始值集合 入库 
		SectionValue sv;
		// 集合长度 
		int len = 2;

		// The fixed prefix is 2 length bytes, 8 header bytes and 2 command bytes. get throws
		// BufferUnderflowException if fewer bytes remain, and the length value is stored but not
		// checked.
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
		// Success is either two 0x30 bytes or two zero bytes; any other code stops parsing after
		// error.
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
			// The body size comes from the script, not from the dataLen bytes just read. A
			// negative value makes the array allocation throw NegativeArraySizeException.
			fieldLen = script.resDataLen();

			fieldSV.setEn("data");
			fieldB = new byte[fieldLen];
			fieldSV.setValue( fieldB);
 			bb.get( fieldB);
			dataSW.add(fieldSV);
			fieldSV = new SectionValue();
			fieldLen = 1;

			// 支持 "dataLen" 长度校正 
			if(bb.remaining()>= fieldLen ) {
				fieldSV.setEn("tailSep");
				fieldB = new byte[fieldLen];
				fieldSV.setValue( fieldB);
 				bb.get( fieldB);
				dataSW.add(fieldSV);
			}
			fieldSV = new SectionValue();
			// tail takes whatever remains, so the check below always holds and tail is added even
			// as an empty array when nothing is left.
			fieldLen = bb.remaining();

			// 支持 "dataLen" 长度校正 
			if(bb.remaining()>= fieldLen ) {
				fieldSV.setEn("tail");
				fieldB = new byte[fieldLen];
				fieldSV.setValue( fieldB);
 				bb.get( fieldB);
				dataSW.add(fieldSV);
			}
		}

		// On an error code, any bytes after error are left unread.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
