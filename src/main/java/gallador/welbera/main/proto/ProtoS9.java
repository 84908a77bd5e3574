/*
 * Encodes an S9 request into a length-prefixed byte buffer, and decodes the matching response into
 * a section tree. rend writes a two-byte length placeholder, the header and the command bytes. It
 * then writes fields from the params "data" map in a fixed order, with optional fields gated by a
 * fresh ScriptForS9 that holds the same params, and finally back-fills the length. parse flips the
 * given buffer and reads length, header, command and a two-byte error code. Only when that code is
 * zero does it read two more fields whose lengths ScriptForS9 supplies.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptForS9;

/**
 * Declares no fields of its own; each rend and parse call creates its own ScriptForS9 and buffers,
 * so calls share no state through this class.
 */
public class ProtoS9 extends com.welbera.proto.ProtoOpt{

	/**
	 * Serialises params into a new 10240-byte buffer and returns it with its position just past
	 * the last written byte, not flipped, so a reader must flip it first. header,
	 * protectedKeyIndex, algorithmKey, keyScatterLevel, exportKeyNum and exportKey are always
	 * required; iv and the three scatter groups are written only when the script says so. Values
	 * are concatenated with no separators or per-field lengths, so each value's byte length goes
	 * onto the wire exactly as the caller supplied it.
	 */
	@SuppressWarnings("unchecked")
	public ByteBuffer rend(Map<String,Object> params) {
		// The fixed capacity bounds the message: writing past 10240 bytes throws
		// BufferOverflowException inside a field's try block, which then surfaces as that field's
		// 填充错误 exception.
		ByteBuffer bs = ByteBuffer.allocate(1024*10);
		// The script is given the whole params map before any of its checks run; useCbc and
		// hasScatterFactor1 to 3 below then decide which optional fields are written.
		ScriptForS9 script = new ScriptForS9();
		script.set$packet(params);
		// Reserves two zero bytes for the message length; they are overwritten by absolute puts at
		// the end, once the final position is known.
		byte[] byteMsgLen = new byte[2];
		bs.put(byteMsgLen);
		try{
			byte[] header = null;
			Object tmpheader = params.get("header");
			// Every field uses this same conversion: an Integer becomes zero-padded decimal ASCII,
			// a byte[] is written as is, and a String goes through getBytes with the platform
			// default charset. A Character is written as its low 8 bits and a Byte as one byte.
			// Anything else, including a missing key, becomes null and is rejected.
			if(tmpheader instanceof Integer){
				// The width is a minimum, not a limit: 42 becomes "00000042" (8 bytes), while
				// 123456789 yields 9 bytes and -5 yields "-0000005".
				header = String.format("%08d",tmpheader).getBytes();
			}else if(tmpheader instanceof byte[]){
				header = (byte[])tmpheader;
			}else if(tmpheader instanceof String){
				header = ((String)tmpheader).getBytes();
			}else if(tmpheader instanceof Character){
				header = new byte[1];
				// Masking keeps only the low byte, so a char with code 0x141 is written as 0x41.
				header[0] = (byte)(((Character)tmpheader) & 0xff);
			}else if(tmpheader instanceof Byte){
				header = new byte[1];
				header[0] = (Byte)tmpheader;
			}else{
				header = null;
			}
			
			// SydApiException is thrown here without a throws clause, so it is unchecked. The
			// catch below therefore also catches it and replaces the 是必须字段 message, and callers
			// see 填充错误 for this field.
			if(header==null){
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		}catch(Exception ex){
			throw new SydApiException("header 填充错误", -1);
		}
		// Writes the two command bytes given by the hex string "5339" directly after the header;
		// parse reads them back as its two-byte command field.
		bs.put(Util.hexString2Bytes("5339"));
		// The map cast is not guarded: a non-Map value throws ClassCastException here, outside any
		// try. A missing map leads to a NullPointerException at the first data.get, which that
		// field's catch turns into 填充错误.
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		try{
			byte[] protectedKeyIndex = null;
			Object tmpprotectedKeyIndex = data.get("protectedKeyIndex");
			if(tmpprotectedKeyIndex instanceof Integer){
				// An Integer protectedKeyIndex is padded to 27 digits, so 5 becomes 26 zeros
				// followed by "5".
				protectedKeyIndex = String.format("%027d",tmpprotectedKeyIndex).getBytes();
			}else if(tmpprotectedKeyIndex instanceof byte[]){
				protectedKeyIndex = (byte[])tmpprotectedKeyIndex;
			}else if(tmpprotectedKeyIndex instanceof String){
				protectedKeyIndex = ((String)tmpprotectedKeyIndex).getBytes();
			}else if(tmpprotectedKeyIndex instanceof Character){
				protectedKeyIndex = new byte[1];
				protectedKeyIndex[0] = (byte)(((Character)tmpprotectedKeyIndex) & 0xff);
			}else if(tmpprotectedKeyIndex instanceof Byte){
				protectedKeyIndex = new byte[1];
				protectedKeyIndex[0] = (Byte)tmpprotectedKeyIndex;
			}else{
				protectedKeyIndex = null;
			}
			
			if(protectedKeyIndex==null){
				throw new SydApiException("protectedKeyIndex 是必须字段", -1);
			}
			bs.put(protectedKeyIndex);
		}catch(Exception ex){
			throw new SydApiException("protectedKeyIndex 填充错误", -1);
		}
		try{
			byte[] algorithmKey = null;
			Object tmpalgorithmKey = data.get("algorithmKey");
			if(tmpalgorithmKey instanceof Integer){
				algorithmKey = String.format("%02d",tmpalgorithmKey).getBytes();
			}else if(tmpalgorithmKey instanceof byte[]){
				algorithmKey = (byte[])tmpalgorithmKey;
			}else if(tmpalgorithmKey instanceof String){
				algorithmKey = ((String)tmpalgorithmKey).getBytes();
			}else if(tmpalgorithmKey instanceof Character){
				algorithmKey = new byte[1];
				algorithmKey[0] = (byte)(((Character)tmpalgorithmKey) & 0xff);
			}else if(tmpalgorithmKey instanceof Byte){
				algorithmKey = new byte[1];
				algorithmKey[0] = (Byte)tmpalgorithmKey;
			}else{
				algorithmKey = null;
			}
			
			if(algorithmKey==null){
				throw new SydApiException("algorithmKey 是必须字段", -1);
			}
			bs.put(algorithmKey);
		}catch(Exception ex){
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		// iv is on the wire only when script.useCbc() is true; otherwise keyScatterLevel follows
		// algorithmKey directly.
		if(script.useCbc()){
			try{
				byte[] iv = null;
				Object tmpiv = data.get("iv");
				if(tmpiv instanceof Integer){
					// An Integer iv is padded to 8 digits, so 16 becomes "00000016".
					iv = String.format("%08d",tmpiv).getBytes();
				}else if(tmpiv instanceof byte[]){
					iv = (byte[])tmpiv;
				}else if(tmpiv instanceof String){
					iv = ((String)tmpiv).getBytes();
				}else if(tmpiv instanceof Character){
					iv = new byte[1];
					iv[0] = (byte)(((Character)tmpiv) & 0xff);
				}else if(tmpiv instanceof Byte){
					iv = new byte[1];
					iv[0] = (Byte)tmpiv;
				}else{
					iv = null;
				}
				
				if(iv==null){
					throw new SydApiException("iv 是必须字段", -1);
				}
				bs.put(iv);
			}catch(Exception ex){
				throw new SydApiException("iv 填充错误", -1);
			}
		}
		try{
			byte[] keyScatterLevel = null;
			Object tmpkeyScatterLevel = data.get("keyScatterLevel");
			if(tmpkeyScatterLevel instanceof Integer){
				// %01d adds no padding in practice: 3 becomes "3" but 12 becomes "12", so an
				// Integer level can take more than one byte.
				keyScatterLevel = String.format("%01d",tmpkeyScatterLevel).getBytes();
			}else if(tmpkeyScatterLevel instanceof byte[]){
				keyScatterLevel = (byte[])tmpkeyScatterLevel;
			}else if(tmpkeyScatterLevel instanceof String){
				keyScatterLevel = ((String)tmpkeyScatterLevel).getBytes();
			}else if(tmpkeyScatterLevel instanceof Character){
				keyScatterLevel = new byte[1];
				keyScatterLevel[0] = (byte)(((Character)tmpkeyScatterLevel) & 0xff);
			}else if(tmpkeyScatterLevel instanceof Byte){
				keyScatterLevel = new byte[1];
				keyScatterLevel[0] = (Byte)tmpkeyScatterLevel;
			}else{
				keyScatterLevel = null;
			}
			
			if(keyScatterLevel==null){
				throw new SydApiException("keyScatterLevel 是必须字段", -1);
			}
			bs.put(keyScatterLevel);
		}catch(Exception ex){
			throw new SydApiException("keyScatterLevel 填充错误", -1);
		}
		// Each scatter flag gates three fields: a factor here, plus an algorithm key and a vector
		// below. Fields are grouped by kind, so with flags 1 and 2 set the order is factor1,
		// factor2, key1, key2, vector1, vector2.
		if(script.hasScatterFactor1()){
			try{
				byte[] scatterFactor1 = null;
				Object tmpscatterFactor1 = data.get("scatterFactor1");
				if(tmpscatterFactor1 instanceof Integer){
					// Integer factors are padded to 16 digits, so 1234 becomes "0000000000001234".
					scatterFactor1 = String.format("%016d",tmpscatterFactor1).getBytes();
				}else if(tmpscatterFactor1 instanceof byte[]){
					scatterFactor1 = (byte[])tmpscatterFactor1;
				}else if(tmpscatterFactor1 instanceof String){
					scatterFactor1 = ((String)tmpscatterFactor1).getBytes();
				}else if(tmpscatterFactor1 instanceof Character){
					scatterFactor1 = new byte[1];
					scatterFactor1[0] = (byte)(((Character)tmpscatterFactor1) & 0xff);
				}else if(tmpscatterFactor1 instanceof Byte){
					scatterFactor1 = new byte[1];
					scatterFactor1[0] = (Byte)tmpscatterFactor1;
				}else{
					scatterFactor1 = null;
				}
				
				if(scatterFactor1==null){
					throw new SydApiException("scatterFactor1 是必须字段", -1);
				}
				bs.put(scatterFactor1);
			}catch(Exception ex){
				throw new SydApiException("scatterFactor1 填充错误", -1);
			}
		}
		if(script.hasScatterFactor2()){
			try{
				byte[] scatterFactor2 = null;
				Object tmpscatterFactor2 = data.get("scatterFactor2");
				if(tmpscatterFactor2 instanceof Integer){
					scatterFactor2 = String.format("%016d",tmpscatterFactor2).getBytes();
				}else if(tmpscatterFactor2 instanceof byte[]){
					scatterFactor2 = (byte[])tmpscatterFactor2;
				}else if(tmpscatterFactor2 instanceof String){
					scatterFactor2 = ((String)tmpscatterFactor2).getBytes();
				}else if(tmpscatterFactor2 instanceof Character){
					scatterFactor2 = new byte[1];
					scatterFactor2[0] = (byte)(((Character)tmpscatterFactor2) & 0xff);
				}else if(tmpscatterFactor2 instanceof Byte){
					scatterFactor2 = new byte[1];
					scatterFactor2[0] = (Byte)tmpscatterFactor2;
				}else{
					scatterFactor2 = null;
				}
				
				if(scatterFactor2==null){
					throw new SydApiException("scatterFactor2 是必须字段", -1);
				}
				bs.put(scatterFactor2);
			}catch(Exception ex){
				throw new SydApiException("scatterFactor2 填充错误", -1);
			}
		}
		if(script.hasScatterFactor3()){
			try{
				byte[] scatterFactor3 = null;
				Object tmpscatterFactor3 = data.get("scatterFactor3");
				if(tmpscatterFactor3 instanceof Integer){
					scatterFactor3 = String.format("%016d",tmpscatterFactor3).getBytes();
				}else if(tmpscatterFactor3 instanceof byte[]){
					scatterFactor3 = (byte[])tmpscatterFactor3;
				}else if(tmpscatterFactor3 instanceof String){
					scatterFactor3 = ((String)tmpscatterFactor3).getBytes();
				}else if(tmpscatterFactor3 instanceof Character){
					scatterFactor3 = new byte[1];
					scatterFactor3[0] = (byte)(((Character)tmpscatterFactor3) & 0xff);
				}else if(tmpscatterFactor3 instanceof Byte){
					scatterFactor3 = new byte[1];
					scatterFactor3[0] = (Byte)tmpscatterFactor3;
				}else{
					scatterFactor3 = null;
				}
				
				if(scatterFactor3==null){
					throw new SydApiException("scatterFactor3 是必须字段", -1);
				}
				bs.put(scatterFactor3);
			}catch(Exception ex){
				throw new SydApiException("scatterFactor3 填充错误", -1);
			}
		}
		// Algorithm keys follow all factors and use two-digit padding, so Integer 3 becomes "03".
		if(script.hasScatterFactor1()){
			try{
				byte[] scatterAlgorithmKey1 = null;
				Object tmpscatterAlgorithmKey1 = data.get("scatterAlgorithmKey1");
				if(tmpscatterAlgorithmKey1 instanceof Integer){
					scatterAlgorithmKey1 = String.format("%02d",tmpscatterAlgorithmKey1).getBytes();
				}else if(tmpscatterAlgorithmKey1 instanceof byte[]){
					scatterAlgorithmKey1 = (byte[])tmpscatterAlgorithmKey1;
				}else if(tmpscatterAlgorithmKey1 instanceof String){
					scatterAlgorithmKey1 = ((String)tmpscatterAlgorithmKey1).getBytes();
				}else if(tmpscatterAlgorithmKey1 instanceof Character){
					scatterAlgorithmKey1 = new byte[1];
					scatterAlgorithmKey1[0] = (byte)(((Character)tmpscatterAlgorithmKey1) & 0xff);
				}else if(tmpscatterAlgorithmKey1 instanceof Byte){
					scatterAlgorithmKey1 = new byte[1];
					scatterAlgorithmKey1[0] = (Byte)tmpscatterAlgorithmKey1;
				}else{
					scatterAlgorithmKey1 = null;
				}
				
				if(scatterAlgorithmKey1==null){
					throw new SydApiException("scatterAlgorithmKey1 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey1);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmKey1 填充错误", -1);
			}
		}
		if(script.hasScatterFactor2()){
			try{
				byte[] scatterAlgorithmKey2 = null;
				Object tmpscatterAlgorithmKey2 = data.get("scatterAlgorithmKey2");
				if(tmpscatterAlgorithmKey2 instanceof Integer){
					scatterAlgorithmKey2 = String.format("%02d",tmpscatterAlgorithmKey2).getBytes();
				}else if(tmpscatterAlgorithmKey2 instanceof byte[]){
					scatterAlgorithmKey2 = (byte[])tmpscatterAlgorithmKey2;
				}else if(tmpscatterAlgorithmKey2 instanceof String){
					scatterAlgorithmKey2 = ((String)tmpscatterAlgorithmKey2).getBytes();
				}else if(tmpscatterAlgorithmKey2 instanceof Character){
					scatterAlgorithmKey2 = new byte[1];
					scatterAlgorithmKey2[0] = (byte)(((Character)tmpscatterAlgorithmKey2) & 0xff);
				}else if(tmpscatterAlgorithmKey2 instanceof Byte){
					scatterAlgorithmKey2 = new byte[1];
					scatterAlgorithmKey2[0] = (Byte)tmpscatterAlgorithmKey2;
				}else{
					scatterAlgorithmKey2 = null;
				}
				
				if(scatterAlgorithmKey2==null){
					throw new SydApiException("scatterAlgorithmKey2 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey2);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmKey2 填充错误", -1);
			}
		}
		if(script.hasScatterFactor3()){
			try{
				byte[] scatterAlgorithmKey3 = null;
				Object tmpscatterAlgorithmKey3 = data.get("scatterAlgorithmKey3");
				if(tmpscatterAlgorithmKey3 instanceof Integer){
					scatterAlgorithmKey3 = String.format("%02d",tmpscatterAlgorithmKey3).getBytes();
				}else if(tmpscatterAlgorithmKey3 instanceof byte[]){
					scatterAlgorithmKey3 = (byte[])tmpscatterAlgorithmKey3;
				}else if(tmpscatterAlgorithmKey3 instanceof String){
					scatterAlgorithmKey3 = ((String)tmpscatterAlgorithmKey3).getBytes();
				}else if(tmpscatterAlgorithmKey3 instanceof Character){
					scatterAlgorithmKey3 = new byte[1];
					scatterAlgorithmKey3[0] = (byte)(((Character)tmpscatterAlgorithmKey3) & 0xff);
				}else if(tmpscatterAlgorithmKey3 instanceof Byte){
					scatterAlgorithmKey3 = new byte[1];
					scatterAlgorithmKey3[0] = (Byte)tmpscatterAlgorithmKey3;
				}else{
					scatterAlgorithmKey3 = null;
				}
				
				if(scatterAlgorithmKey3==null){
					throw new SydApiException("scatterAlgorithmKey3 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey3);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmKey3 填充错误", -1);
			}
		}
		if(script.hasScatterFactor1()){
			try{
				byte[] scatterAlgorithmVector1 = null;
				Object tmpscatterAlgorithmVector1 = data.get("scatterAlgorithmVector1");
				if(tmpscatterAlgorithmVector1 instanceof Integer){
					// Vectors use plain %d, so an Integer is written with exactly as many digits
					// as it has; 7 takes one byte and 700 takes three.
					scatterAlgorithmVector1 = String.format("%d",tmpscatterAlgorithmVector1).getBytes();
				}else if(tmpscatterAlgorithmVector1 instanceof byte[]){
					scatterAlgorithmVector1 = (byte[])tmpscatterAlgorithmVector1;
				}else if(tmpscatterAlgorithmVector1 instanceof String){
					scatterAlgorithmVector1 = ((String)tmpscatterAlgorithmVector1).getBytes();
				}else if(tmpscatterAlgorithmVector1 instanceof Character){
					scatterAlgorithmVector1 = new byte[1];
					scatterAlgorithmVector1[0] = (byte)(((Character)tmpscatterAlgorithmVector1) & 0xff);
				}else if(tmpscatterAlgorithmVector1 instanceof Byte){
					scatterAlgorithmVector1 = new byte[1];
					scatterAlgorithmVector1[0] = (Byte)tmpscatterAlgorithmVector1;
				}else{
					scatterAlgorithmVector1 = null;
				}
				
				if(scatterAlgorithmVector1==null){
					throw new SydApiException("scatterAlgorithmVector1 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector1);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmVector1 填充错误", -1);
			}
		}
		if(script.hasScatterFactor2()){
			try{
				byte[] scatterAlgorithmVector2 = null;
				Object tmpscatterAlgorithmVector2 = data.get("scatterAlgorithmVector2");
				if(tmpscatterAlgorithmVector2 instanceof Integer){
					scatterAlgorithmVector2 = String.format("%d",tmpscatterAlgorithmVector2).getBytes();
				}else if(tmpscatterAlgorithmVector2 instanceof byte[]){
					scatterAlgorithmVector2 = (byte[])tmpscatterAlgorithmVector2;
				}else if(tmpscatterAlgorithmVector2 instanceof String){
					scatterAlgorithmVector2 = ((String)tmpscatterAlgorithmVector2).getBytes();
				}else if(tmpscatterAlgorithmVector2 instanceof Character){
					scatterAlgorithmVector2 = new byte[1];
					scatterAlgorithmVector2[0] = (byte)(((Character)tmpscatterAlgorithmVector2) & 0xff);
				}else if(tmpscatterAlgorithmVector2 instanceof Byte){
					scatterAlgorithmVector2 = new byte[1];
					scatterAlgorithmVector2[0] = (Byte)tmpscatterAlgorithmVector2;
				}else{
					scatterAlgorithmVector2 = null;
				}
				
				if(scatterAlgorithmVector2==null){
					throw new SydApiException("scatterAlgorithmVector2 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector2);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmVector2 填充错误", -1);
			}
		}
		if(script.hasScatterFactor3()){
			try{
				byte[] scatterAlgorithmVector3 = null;
				Object tmpscatterAlgorithmVector3 = data.get("scatterAlgorithmVector3");
				if(tmpscatterAlgorithmVector3 instanceof Integer){
					scatterAlgorithmVector3 = String.format("%d",tmpscatterAlgorithmVector3).getBytes();
				}else if(tmpscatterAlgorithmVector3 instanceof byte[]){
					scatterAlgorithmVector3 = (byte[])tmpscatterAlgorithmVector3;
				}else if(tmpscatterAlgorithmVector3 instanceof String){
					scatterAlgorithmVector3 = ((String)tmpscatterAlgorithmVector3).getBytes();
				}else if(tmpscatterAlgorithmVector3 instanceof Character){
					scatterAlgorithmVector3 = new byte[1];
					scatterAlgorithmVector3[0] = (byte)(((Character)tmpscatterAlgorithmVector3) & 0xff);
				}else if(tmpscatterAlgorithmVector3 instanceof Byte){
					scatterAlgorithmVector3 = new byte[1];
					scatterAlgorithmVector3[0] = (Byte)tmpscatterAlgorithmVector3;
				}else{
					scatterAlgorithmVector3 = null;
				}
				
				if(scatterAlgorithmVector3==null){
					throw new SydApiException("scatterAlgorithmVector3 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector3);
			}catch(Exception ex){
				throw new SydApiException("scatterAlgorithmVector3 填充错误", -1);
			}
		}
		try{
			byte[] exportKeyNum = null;
			Object tmpexportKeyNum = data.get("exportKeyNum");
			if(tmpexportKeyNum instanceof Integer){
				// exportKeyNum and exportKey are written last, after any optional groups; an
				// Integer exportKeyNum of 1 becomes "01".
				exportKeyNum = String.format("%02d",tmpexportKeyNum).getBytes();
			}else if(tmpexportKeyNum instanceof byte[]){
				exportKeyNum = (byte[])tmpexportKeyNum;
			}else if(tmpexportKeyNum instanceof String){
				exportKeyNum = ((String)tmpexportKeyNum).getBytes();
			}else if(tmpexportKeyNum instanceof Character){
				exportKeyNum = new byte[1];
				exportKeyNum[0] = (byte)(((Character)tmpexportKeyNum) & 0xff);
			}else if(tmpexportKeyNum instanceof Byte){
				exportKeyNum = new byte[1];
				exportKeyNum[0] = (Byte)tmpexportKeyNum;
			}else{
				exportKeyNum = null;
			}
			
			if(exportKeyNum==null){
				throw new SydApiException("exportKeyNum 是必须字段", -1);
			}
			bs.put(exportKeyNum);
		}catch(Exception ex){
			throw new SydApiException("exportKeyNum 填充错误", -1);
		}
		try{
			byte[] exportKey = null;
			Object tmpexportKey = data.get("exportKey");
			if(tmpexportKey instanceof Integer){
				// An Integer exportKey becomes its plain decimal text with no padding.
				exportKey = String.format("%d",tmpexportKey).getBytes();
			}else if(tmpexportKey instanceof byte[]){
				exportKey = (byte[])tmpexportKey;
			}else if(tmpexportKey instanceof String){
				exportKey = ((String)tmpexportKey).getBytes();
			}else if(tmpexportKey instanceof Character){
				exportKey = new byte[1];
				exportKey[0] = (byte)(((Character)tmpexportKey) & 0xff);
			}else if(tmpexportKey instanceof Byte){
				exportKey = new byte[1];
				exportKey[0] = (Byte)tmpexportKey;
			}else{
				exportKey = null;
			}
			
			if(exportKey==null){
				throw new SydApiException("exportKey 是必须字段", -1);
			}
			bs.put(exportKey);
		}catch(Exception ex){
			throw new SydApiException("exportKey 填充错误", -1);
		}
		
		//填充长度
		int len = bs.position() - 2;
		// The length excludes its own two bytes and is stored big-endian. For example, 300 bytes
		// after the prefix give 300/256 = 1 and 300%256 = 44, i.e. 0x01 0x2C. The buffer capacity
		// keeps the value at most 10238, so two bytes suffice.
		bs.put(0,(byte) (0xff & len/256));
		bs.put(1,(byte) (0xff & len%256));
		// The position still marks the message end, because the length was written with absolute
		// puts that do not move it.
		return bs;
	}
		
	/**
	 * Decodes a response that the caller wrote into bb and has not flipped; params go to the
	 * script for its length lookups. The result is a root SectionWrap holding length, header,
	 * command and a nested data wrap. The data wrap holds error and, on success, linkKeyOut and
	 * linkKeyCheckOut. Short input surfaces as BufferUnderflowException from bb.get, which is not
	 * caught here.
	 */
	@SuppressWarnings("unchecked")
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		// flip sets the limit to the current position and rewinds to 0, so a buffer already in
		// read mode at position 0 would get limit 0 and every get would underflow.
		bb.flip();//转为读模式
		ScriptForS9 script = new ScriptForS9();
		SectionWrap root = new SectionWrap();
		// The root goes to the script before any field is added and params right after, so both
		// are in place before linkKeyOutLen and linkKeyCheckOutLen are called.
		script.set$final(root);
		script.set$packet(params);
		com.welbera.proto.section.SectionValue sv;
		com.welbera.proto.section.SectionWrap sw;
		byte[] bs_temp = null;
		sv = new com.welbera.proto.section.SectionValue();
		// Fields are read in wire order with fixed sizes: 2 length bytes, 8 header bytes, 2
		// command bytes, then 2 error bytes; the length value itself is not used to bound the
		// reads.
		int len = 2;
		sv.setEn("length");
		bs_temp = new byte[len];
		sv.setValue(bs_temp);
		bb.get(bs_temp);
		root.add(sv);
		sv = new com.welbera.proto.section.SectionValue();
		len = 8;
		sv.setEn("header");
		bs_temp = new byte[len];
		sv.setValue(bs_temp);
		bb.get(bs_temp);
		root.add(sv);
		sv = new com.welbera.proto.section.SectionValue();
		len = 2;
		sv.setEn("command");
		bs_temp = new byte[len];
		sv.setValue(bs_temp);
		bb.get(bs_temp);
		root.add(sv);
		// The data wrap is attached to root before its children are added, so error and any
		// success fields appear under data.
		sw = new com.welbera.proto.section.SectionWrap();
		sw.setEn("data");
		root.add(sw);
		sv = new com.welbera.proto.section.SectionValue();
		len = 2;
		sv.setEn("error");
		sv.setFormat("X");
		bs_temp = new byte[len];
		sv.setValue(bs_temp);
		bb.get(bs_temp);
		sw.add(sv);

		// Success is either ASCII "00" or two zero bytes; bs_temp still holds the error code here
		// because it was last assigned for that field. Any other code leaves data with only error.
		if('0' == bs_temp[0] && '0' == bs_temp[1] || bs_temp[0]==0x00 && bs_temp[1]==0x00){
			sv = new com.welbera.proto.section.SectionValue();
			// The lengths of the two success fields come from the script, which has seen both
			// params and root, so this class does not fix them.
			len = script.linkKeyOutLen();
			sv.setEn("linkKeyOut");
			bs_temp = new byte[len];
			sv.setValue(bs_temp);
			bb.get(bs_temp);
			sw.add(sv);
			sv = new com.welbera.proto.section.SectionValue();
			len = script.linkKeyCheckOutLen();
			sv.setEn("linkKeyCheckOut");
			bs_temp = new byte[len];
			sv.setValue(bs_temp);
			bb.get(bs_temp);
			sw.add(sv);
			return new Packet(new Protocol(null, null, null, root,""));
		}else{
			
			// On a nonzero error no further bytes are read, so any remaining payload stays unread
			// in bb, and the returned root differs from the success case only by lacking the two
			// link fields.
			return new Packet(new Protocol(null, null, null, root,""));			
		}
	}
}
