/*
 * Builds and reads the same kind of frame as the S6 variant with a different two-byte opcode; its
 * request has no orgDataLen or orgData, so the optional key fields are followed directly by
 * inputDataLen and inputData. parse reads length, header, command and an error field under a data
 * wrap. Only when both error bytes are 48 or both are 0 does it read a four-byte cipherLen and
 * then a cipher whose width ScriptForS7 supplies. The script is given the root wrap and packet map
 * before any bytes are read.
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

import gallador.welbera.main.script.ScriptForS7;

public class ProtoS7 extends ProtoOpt {
	/**
	 * 数据渲染出二进制流
	 * @param packet 协议包内容
	 * @return 渲染后的缓冲区，前两字节为长度
	**/
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// Fixed 10240-byte buffer; overflow inside a try block becomes a fill-error
		// SydApiException, elsewhere it propagates as BufferOverflowException.
		ByteBuffer buf= ByteBuffer.allocate(1024*10);

		ScriptForS7 script= new ScriptForS7(); 
		script.set$packet(packet);

		// Placeholder for the big-endian length written at the end.
		buf.put(new byte[2]);
		byte[] di = null;
		try {
			//主包项
			di= null;
			Object header= packet.get("header");
			if (header instanceof Integer) {
				// An Integer header becomes eight zero-padded digits, e.g. 7 gives "00000007".
				di = String.format("%08d", header).getBytes();
			} else if (header instanceof byte[]) {
				di = (byte[])header;
			} else if (header instanceof String) {
				di = ((String)header).getBytes();
			} else if (header instanceof Character) {
				di = new byte[1];
				di[0] = (byte)(((Character) header).charValue() & 0xFF);
			} else if (header instanceof Byte) {
				di = new byte[1];
				di[0] = (Byte) header;
			} else {
				di = null;
			}
	
			if (di==null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			buf.put(di);
		} catch(Exception e) {
			// Any exception in the block, the required-field one included, is replaced by this
			// fill-error SydApiException with code -1.
			throw new SydApiException("header 填充错误", -1);
		}
		//固值定义项(操作码定义)
		buf.put(Util.hexString2Bytes("5337"));
		Map<String, Object> dataMap= (Map<String, Object>)packet.get("data");

		// An absent option throws NullPointerException on unboxing; values other than 0 or 1 write
		// no byte.
		switch((Integer)dataMap.get("storageType$option")) {
			case 0:
			buf.put(Util.hexString2Bytes("30"));
			break;
			case 1:
			buf.put(Util.hexString2Bytes("31"));
			break;
		}
		try {
			//固定的渲染
			di= null;
			Object algorithmKey= dataMap.get("algorithmKey");
			if (algorithmKey instanceof Integer) {
				di = String.format("%02d", algorithmKey).getBytes();
			} else if (algorithmKey instanceof byte[]) {
				di = (byte[])algorithmKey;
			} else if (algorithmKey instanceof String) {
				di = ((String)algorithmKey).getBytes();
			} else if (algorithmKey instanceof Character) {
				di = new byte[1];
				di[0] = (byte)(((Character) algorithmKey).charValue() & 0xFF);
			} else if (algorithmKey instanceof Byte) {
				di = new byte[1];
				di[0] = (Byte) algorithmKey;
			} else {
				di = null;
			}
	
			if (di==null) {
				throw new SydApiException("algorithmKey 是必须字段", -1);
			}
			buf.put(di);
		} catch(Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		//变量定义项，脚本判定为 true 时才渲染
		if (script.publicKeyLen()) {
			Object publicKeyLen= script.getPublicKeyLen();
			if (publicKeyLen instanceof Integer) {
				buf.put(String.format("%04d", publicKeyLen).getBytes());
			} else if (publicKeyLen instanceof byte[]) {
				buf.put((byte[])publicKeyLen);
			} else if (publicKeyLen instanceof String) {
				buf.put(((String)publicKeyLen).getBytes());
			} else if (publicKeyLen instanceof Character) {
				buf.put((byte)(((Character) publicKeyLen).charValue() & 0xFF));
			} else if (publicKeyLen instanceof Byte) {
				buf.put((Byte) publicKeyLen);
			}
		}
		//变量定义项，脚本判定为 true 时才渲染
		if (script.publicKey()) {
			try {
				//固定的渲染
				di= null;
				Object publicKey= dataMap.get("publicKey");
				if (publicKey instanceof Integer) {
					di = String.format("%d", publicKey).getBytes();
				} else if (publicKey instanceof byte[]) {
					di = (byte[])publicKey;
				} else if (publicKey instanceof String) {
					di = ((String)publicKey).getBytes();
				} else if (publicKey instanceof Character) {
					di = new byte[1];
					di[0] = (byte)(((Character) publicKey).charValue() & 0xFF);
				} else if (publicKey instanceof Byte) {
					di = new byte[1];
					di[0] = (Byte) publicKey;
				} else {
					di = null;
				}
		
				if (di==null) {
					throw new SydApiException("publicKey 是必须字段", -1);
				}
				buf.put(di);
			} catch(Exception e) {
				throw new SydApiException("publicKey 填充错误", -1);
			}
		}
		//变量定义项，脚本判定为 true 时才渲染
		if (script.keyIndex()) {
			try {
				//固定的渲染
				di= null;
				Object keyIndex= dataMap.get("keyIndex");
				if (keyIndex instanceof Integer) {
					// Integer key indexes are zero-padded to 27 digits.
					di = String.format("%027d", keyIndex).getBytes();
				} else if (keyIndex instanceof byte[]) {
					di = (byte[])keyIndex;
				} else if (keyIndex instanceof String) {
					di = ((String)keyIndex).getBytes();
				} else if (keyIndex instanceof Character) {
					di = new byte[1];
					di[0] = (byte)(((Character) keyIndex).charValue() & 0xFF);
				} else if (keyIndex instanceof Byte) {
					di = new byte[1];
					di[0] = (Byte) keyIndex;
				} else {
					di = null;
				}
		
				if (di==null) {
					throw new SydApiException("keyIndex 是必须字段", -1);
				}
				buf.put(di);
			} catch(Exception e) {
				throw new SydApiException("keyIndex 填充错误", -1);
			}
		}
		//变量定义项，值由脚本计算
		Object inputDataLen= script.inputDataLen();
			if (inputDataLen instanceof Integer) {
				buf.put(String.format("%04d", inputDataLen).getBytes());
			} else if (inputDataLen instanceof byte[]) {
				buf.put((byte[])inputDataLen);
			} else if (inputDataLen instanceof String) {
				buf.put(((String)inputDataLen).getBytes());
			} else if (inputDataLen instanceof Character) {
				buf.put((byte)(((Character) inputDataLen).charValue() & 0xFF));
			} else if (inputDataLen instanceof Byte) {
				buf.put((Byte) inputDataLen);
			}
		try {
			//固定的渲染
			di= null;
			Object inputData= dataMap.get("inputData");
			if (inputData instanceof Integer) {
				di = String.format("%d", inputData).getBytes();
			} else if (inputData instanceof byte[]) {
				di = (byte[])inputData;
			} else if (inputData instanceof String) {
				di = ((String)inputData).getBytes();
			} else if (inputData instanceof Character) {
				di = new byte[1];
				di[0] = (byte)(((Character) inputData).charValue() & 0xFF);
			} else if (inputData instanceof Byte) {
				di = new byte[1];
				di[0] = (Byte) inputData;
			} else {
				di = null;
			}
	
			if (di==null) {
				throw new SydApiException("inputData 是必须字段", -1);
			}
			buf.put(di);
		} catch(Exception e) {
			throw new SydApiException("inputData 填充错误", -1);
		}
		// Body length excluding the prefix, high byte first: a 300-byte body gives 1 then 44;
		// capacity keeps it within 10238.
		int	packetLen= buf.position()-2;
		buf.put(0, (byte)(0xff&packetLen/256));
		buf.put(1,  (byte)(0xff&packetLen%256));
		// Returned unflipped, position at the end of the frame.
		return buf;
	}

	/**
	 * 二进制流解析协议
	 * @param buf 接收到的二进制流
	 * @param packetObj 协议包对象
	 * @return 解析得到的协议包
	**/
	@Override
	public Packet parse(ByteBuffer buf, Map<String, Object> packetObj) {
		// Expects a buffer still in write mode; flipping one already at position 0 leaves nothing
		// to read.
		buf.flip();
		ScriptForS7 script= new ScriptForS7();
		SectionWrap _final= new SectionWrap();//一个根以最外围的包装
		script.set$final(_final);
		script.set$packet(packetObj);
		SectionValue b1= new SectionValue();
		int iLen= 2;
		b1.setEn("length");
		byte[] data=new byte[iLen];
		b1.setValue(data);
		buf.get(data);
		_final.add(b1);
		b1= new SectionValue();
		iLen= 8;
		b1.setEn("header");
		data=new byte[iLen];
		b1.setValue(data);
		buf.get(data);
		_final.add(b1);
		b1= new SectionValue();
		iLen= 2;
		b1.setEn("command");
		data=new byte[iLen];
		b1.setValue(data);
		buf.get(data);
		_final.add(b1);
		SectionWrap b2= new SectionWrap();
		b2.setEn("data");
		_final.add(b2);
		b1= new SectionValue();
		iLen= 2;
		b1.setEn("error");
		b1.setFormat("X");
		data=new byte[iLen];
		b1.setValue(data);
		buf.get(data);
		b2.add(b1);
		// && binds tighter than ||: the cipher fields are read only when both error bytes are 48
		// or both are 0.
		if (48==data[0] && 48==data[1]|| data[0]==0 && data[1]==0) {
			b1= new SectionValue();
			iLen= 4;
			b1.setEn("cipherLen");
			data=new byte[iLen];
			b1.setValue(data);
			buf.get(data);
			b2.add(b1);
			b1= new SectionValue();
			// The width comes from the script, which holds the root wrap where cipherLen has just
			// been added; a negative width throws NegativeArraySizeException and one past the
			// remaining bytes throws BufferUnderflowException.
			iLen=script.getCipherLen();
			b1.setEn("cipher");
			data=new byte[iLen];
			b1.setValue(data);
			buf.get(data);
			b2.add(b1);
		} else {
			// Any other error code stops after the error field, returning a packet without cipher
			// sections.
			return new Packet(new Protocol(null, null, null, _final, ""));
		}
		return new Packet(new Protocol(null, null, null, _final, ""));
	}

}
