/*
 * Serializes a parameter map into a length-prefixed request frame, and parses a response buffer
 * into a tree of named sections. rend writes a two-byte length placeholder, the header, fixed
 * command bytes and then fields from the nested "data" map. Some of those fields are written only
 * when the ScriptForS3 instance enables them, and rend patches the real length into the
 * placeholder at the end. parse reads the length, header, command and a two-byte error code at
 * fixed widths into a SectionWrap root, then reads 16 more bytes only when the error code means
 * success. Each method creates its own ScriptForS3 and passes it the params map before using it,
 * so no state is shared between calls.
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

import gallador.welbera.main.script.ScriptForS3;

/**
 * Has no fields, so rend and parse keep no state between calls and do not depend on each other.
 */
public class ProtoS3 extends ProtoOpt {
	
	/**
	 * Fills a fixed 10240-byte buffer in wire order and returns it unflipped, so its position
	 * marks the end of the frame. A frame that outgrows the capacity makes put throw
	 * BufferOverflowException. Inside a field's try block that surfaces as that field's 填充错误;
	 * outside one, the overflow propagates as is.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		//准备ByteBuffer
		ByteBuffer bb = ByteBuffer.allocate(10240);
		
		//加载自定义脚本
		ScriptForS3 script = new ScriptForS3();
		// The script receives the whole params map here, before any of its flag methods (useCbc,
		// hasScatterFactorN) or inputDataLen are called below.
		script.set$packet(params);
		
		//填充长度
		bb.put(new byte[2]);
		
		//填充头域
		try {			
			// Every field block below converts its value the same way. An Integer becomes
			// zero-padded decimal ASCII, a byte[] is copied as is, and a String is encoded with
			// the platform default charset. A Character keeps only its low 8 bits and a Byte gives
			// one byte. Any other type, or a missing key (null), raises the "必须字段" error.
			byte[] bt = null;			
			Object tmp = params.get("header");			
			if(tmp instanceof Integer){
				// The width is a minimum, not a limit. For example 42 gives "00000042", -42 gives
				// "-0000042" and 123456789 gives 9 bytes, which would misalign the 8-byte header
				// that parse reads back.
				bt = String.format("%08d", (Integer)tmp).getBytes();
			} else if (tmp instanceof byte[]) {
				bt = (byte[])tmp;
			} else if (tmp instanceof String) {
				bt = ((String) tmp).getBytes();
			} else if (tmp instanceof Character) {
				bt = new byte[1];
				bt[0] = (byte) ((Character)tmp & 0xFF);
			} else if (tmp instanceof Byte) {
				bt = new byte[1];
				bt[0] = (Byte)tmp;
			} else {
				bt = null;
			}
			if(bt==null){
				throw new SydApiException("header 是必须字段", -1);
			}			
			bb.put(bt);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		
		//填充指令
		bb.put(Util.hexString2Bytes("5333"));
		
		//加载data
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		
		//填充key-index
		try {			
			byte[] bt = null;			
			Object tmp = data.get("keyIndex");			
			if (tmp instanceof Integer) {
				// A 27-digit pad means any non-negative int, which has at most 10 digits, gets at
				// least 17 leading zeros. For example 5 gives 26 zeros followed by "5".
				bt = String.format("%027d",(Integer) tmp).getBytes();
			} else if (tmp instanceof byte[]) {
				bt = (byte[]) tmp;
			} else if (tmp instanceof String) {
				bt = ((String) tmp).getBytes();
			} else if (tmp instanceof Character) {
				bt = new byte[1];
				bt[0] = (byte) ((Character) tmp & 0xFF);
			} else if (tmp instanceof Byte) {
				bt = new byte[1];
				bt[0] = (Byte) tmp;
			} else {
				bt = null;
			}
			if(bt==null){
				throw new SydApiException("keyIndex 是必须字段", -1);
			}			
			bb.put(bt);
		} catch (Exception e) {
			throw new SydApiException("keyIndex 填充错误", -1);
		}
		
		//填充算法-key
		try {			
			byte[] bt = null;			
			Object tmp = data.get("algorithmKey");			
			if (tmp instanceof Integer) {
				// An Integer algorithm key is written as two digits, so 7 becomes "07".
				bt = String.format("%02d",(Integer) tmp).getBytes();
			} else if (tmp instanceof byte[]) {
				bt = (byte[]) tmp;
			} else if (tmp instanceof String) {
				bt = ((String) tmp).getBytes();
			} else if (tmp instanceof Character) {
				bt = new byte[1];
				bt[0] = (byte) ((Character) tmp & 0xFF);
			} else if (tmp instanceof Byte) {
				bt = new byte[1];
				bt[0] = (Byte) tmp;
			} else {
				bt = null;
			}
			if(bt==null){
				throw new SydApiException("algorithmKey 是必须字段", -1);
			}			
			bb.put(bt);
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		
		//填充iv
		if(script.useCbc()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("iv");			
				if (tmp instanceof Integer) {
					bt = String.format("%08d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("iv 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("iv 填充错误", -1);
			}					
		}
		
		//填充密钥散列级数
		try {			
			byte[] bt = null;			
			Object tmp = data.get("keyScatterLevel");			
			if (tmp instanceof Integer) {
				// %01d adds no padding, so 3 gives "3" but 12 gives two bytes, "12".
				bt = String.format("%01d",(Integer) tmp).getBytes();
			} else if (tmp instanceof byte[]) {
				bt = (byte[]) tmp;
			} else if (tmp instanceof String) {
				bt = ((String) tmp).getBytes();
			} else if (tmp instanceof Character) {
				bt = new byte[1];
				bt[0] = (byte) ((Character) tmp & 0xFF);
			} else if (tmp instanceof Byte) {
				bt = new byte[1];
				bt[0] = (Byte) tmp;
			} else {
				bt = null;
			}
			if(bt==null){
				throw new SydApiException("keyScatterLevel 是必须字段", -1);
			}			
			bb.put(bt);
		} catch (Exception e) {
			throw new SydApiException("keyScatterLevel 填充错误", -1);
		}

		
		//填充散列因子1
		if(script.hasScatterFactor1()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterFactor1");			
				if (tmp instanceof Integer) {
					// Each scatter factor given as an Integer is padded to 16 digits.
					bt = String.format("%016d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterFactor1 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor1 填充错误", -1);
			}					
		}

		//填充散列因子2
		if(script.hasScatterFactor2()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterFactor2");			
				if (tmp instanceof Integer) {
					bt = String.format("%016d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterFactor2 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor2 填充错误", -1);
			}					
		}

		//填充散列因子3
		if(script.hasScatterFactor3()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterFactor3");			
				if (tmp instanceof Integer) {
					bt = String.format("%016d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterFactor3 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor3 填充错误", -1);
			}					
		}

		//填充散列因子1的散列算法—密钥标识
		if(script.hasScatterFactor1()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmKey1");			
				if (tmp instanceof Integer) {
					bt = String.format("%02d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmKey1 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey1 填充错误", -1);
			}					
		}

		//填充散列因子2的散列算法—密钥标识
		if(script.hasScatterFactor2()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmKey2");			
				if (tmp instanceof Integer) {
					bt = String.format("%02d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmKey2 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey2 填充错误", -1);
			}					
		}			

		//填充散列因子3的散列算法—密钥标识
		if(script.hasScatterFactor3()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmKey3");			
				if (tmp instanceof Integer) {
					bt = String.format("%02d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmKey3 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey3 填充错误", -1);
			}					
		}			
		
		//填充散列因子1的散列算法—向量
		if(script.hasScatterFactor1()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmVector1");			
				if (tmp instanceof Integer) {
					// Unlike the other fields, a vector given as an Integer is not padded: 5 is
					// written as the single byte "5".
					bt = String.format("%d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmVector1 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector1 填充错误", -1);
			}					
		}		

		//填充散列因子2的散列算法—向量
		if(script.hasScatterFactor2()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmVector2");			
				if (tmp instanceof Integer) {
					bt = String.format("%d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmVector2 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector2 填充错误", -1);
			}					
		}				
		
		//填充散列因子3的散列算法—向量
		if(script.hasScatterFactor3()){
			try {			
				byte[] bt = null;			
				Object tmp = data.get("scatterAlgorithmVector3");			
				if (tmp instanceof Integer) {
					bt = String.format("%d",(Integer) tmp).getBytes();
				} else if (tmp instanceof byte[]) {
					bt = (byte[]) tmp;
				} else if (tmp instanceof String) {
					bt = ((String) tmp).getBytes();
				} else if (tmp instanceof Character) {
					bt = new byte[1];
					bt[0] = (byte) ((Character) tmp & 0xFF);
				} else if (tmp instanceof Byte) {
					bt = new byte[1];
					bt[0] = (Byte) tmp;
				} else {
					bt = null;
				}
				if(bt==null){
					throw new SydApiException("scatterAlgorithmVector3 是必须字段", -1);
				}			
				bb.put(bt);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector3 填充错误", -1);
			}					
		}				
		
		//填充输入数据长度
		Object tmp = script.inputDataLen();
		if (tmp instanceof Integer) {
			bb.put(String.format("%04d", (Integer) tmp).getBytes());
		} else if (tmp instanceof byte[]) {
			bb.put((byte[]) tmp);
		} else if (tmp instanceof String) {
			bb.put(((String) tmp).getBytes());
		} else if (tmp instanceof Character) {
			bb.put((byte) ((Character) tmp & 0xFF));
		} else if (tmp instanceof Byte) {
			bb.put((Byte) tmp);
		}
		
		//填充输入数据
		try {			
			byte[] bt = null;			
			// This reuses the tmp variable declared for the input-data length above.
			tmp = data.get("inputData");			
			if (tmp instanceof Integer) {
				// inputData given as an Integer is written unpadded, like the vectors.
				bt = String.format("%d", (Integer) tmp).getBytes();
			} else if (tmp instanceof byte[]) {
				bt = (byte[]) tmp;
			} else if (tmp instanceof String) {
				bt = ((String) tmp).getBytes();
			} else if (tmp instanceof Character) {
				bt = new byte[1];
				bt[0] = (byte) ((Character) tmp & 0xFF);
			} else if (tmp instanceof Byte) {
				bt = new byte[1];
				bt[0] = (Byte) tmp;
			} else {
				bt = null;
			}
			if(bt==null){
				throw new SydApiException("inputData 是必须字段", -1);
			}			
			bb.put(bt);
		} catch (Exception e) {
			throw new SydApiException("inputData 填充错误", -1);
		}
		
		//填充长度域
	    int len = bb.position() - 2;
	    bb.put(0, (byte)(0xFF&(len/0x100)));
	    bb.put(1, (byte)(0xFF&(len%0x100)));		
		
		// Position is 2 + len and limit is still the capacity, so a reader must flip or slice the
		// buffer before sending it.
		return bb;
	}

	/**
	 * Flips the buffer first, so the caller must pass it in write mode, positioned just after the
	 * last received byte. Fields are read at fixed widths with no check against the stored length.
	 * A response that is too short throws BufferUnderflowException partway through.
	 */
	@Override
	public Packet parse(ByteBuffer bb,Map<String, Object> params) {
		bb.flip();
		//加载final section
		ScriptForS3 script = new ScriptForS3();
		SectionWrap root = new SectionWrap();
		// The root is given to the script before the packet map, and the sections added below are
		// added to this same root.
		script.set$final(root);
		script.set$packet(params);
		
		//解析长度域
	 	SectionValue lengthSV 	=	new SectionValue(); 
	 	// The two length bytes are stored raw and never compared with the number of bytes
	 	// remaining.
	 	int lengthLen 	= 2;
		lengthSV.setEn("length");
	 	byte[] lengthB = new byte[lengthLen];
	 	lengthSV.setValue(lengthB);
	 	bb.get(lengthB);
		root.add(lengthSV);
		
		//解析头域
	 	SectionValue headerSV 	=	new SectionValue(); 
	 	// Eight bytes, matching the width rend uses when the header is an Integer.
	 	int headerLen 	= 8;
		headerSV.setEn("header");
	 	byte[] headerB = new byte[headerLen];
	 	headerSV.setValue(headerB);
	 	bb.get(headerB);
		root.add(headerSV);
		
		//解析指令域
	 	SectionValue commandSV 	=	new SectionValue(); 
	 	int commandLen 	= 2;
		commandSV.setEn("command");
	 	byte[] commandB = new byte[commandLen];
	 	commandSV.setValue(commandB);
	 	bb.get(commandB);
		root.add(commandSV);		
		
		//解析返回数据域
		SectionWrap dataSW	=	new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		
		//解析错误码
	 	SectionValue errorSV 	=	new SectionValue(); 
	 	int errorLen 	= 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
	 	byte[] errorB = new byte[errorLen];
	 	errorSV.setValue(errorB);
	 	bb.get(errorB);
		dataSW.add(errorSV);	 		
				
		//成功情况，进一步解析
		if((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)){
			//解析MAC和下一次IV
		 	SectionValue macAndNextIvSV 	=	new SectionValue(); 
		 	// Success means ASCII "00" (0x30 0x30) or two zero bytes. A code such as 0x30 0x31
		 	// skips this read and leaves only the error under data.
		 	int macAndNextIvLen 	= 16;
		 	macAndNextIvSV.setEn("macAndNextIv");
		 	byte[] macAndNextIvB = new byte[macAndNextIvLen];
		 	macAndNextIvSV.setValue(macAndNextIvB);
		 	bb.get(macAndNextIvB);
		 	dataSW.add(macAndNextIvSV);		
		 	
		 	// Both exits build the same kind of Packet around root. They differ only in whether
		 	// macAndNextIv was added.
		 	return new Packet( new Protocol(null, null, null, root,""));
		}
		// On an error code, any bytes after the error field are left unread in the buffer.
		return new Packet( new Protocol(null, null, null, root,""));
	}

}
