/*
 * Encodes a request from a nested parameter map into a length-prefixed byte buffer, and decodes
 * the matching response into a tree of named sections. rend writes a two-byte big-endian body
 * length, the header, a fixed command code and then the data fields in a fixed order. A
 * ScriptForS0 built from the same map decides which optional fields are written and supplies some
 * length values. parse reads the fixed-width length, header, command and error sections, and reads
 * a length-prefixed info field only when the error code shows success. For that length it asks a
 * script that holds the section tree as it grows.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.util.Map;

import gallador.welbera.main.script.ScriptForS0;

/**
 * Neither method touches instance fields; each call builds its own script and buffers, so calls do
 * not depend on one another.
 */
public class ProtoS0 extends ProtoOpt {
	/**
	 * Expects params to hold a header and a "data" map, and returns the buffer with its position
	 * just past the last byte written. The whole encoding must fit in 10240 bytes.
	 */
	public java.nio.ByteBuffer rend(final Map<String,Object> params){
	    // Puts inside the try blocks turn a BufferOverflowException into the fill-error
	    // SydApiException, while puts outside them (command, storage type, keyLen, inputDataLen)
	    // let it propagate unchanged.
	    java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);

		ScriptForS0 script = new ScriptForS0();
		// The script reads params, so this must happen before the keyLength, key, useCbc and
		// scatter checks below.
		script.set$packet(params);
		
		// two-byte length prefix, filled in once the body is written
		bs.put(new byte[2]);
		// Each field converts by type: an Integer becomes zero-padded decimal ASCII of a minimum
		// width (42 gives "00000042", and a longer value is not truncated), a byte[] is copied as
		// is, a String uses the platform default charset, and a Character or Byte becomes one
		// byte. A missing or other-typed value yields null, and that throw sits inside the try, so
		// it surfaces as the catch's fill-error exception like any other failure.
		try{byte[] header=(params.get("header") instanceof Integer)?String.format("%08d",params.get("header")).getBytes():(params.get("header") instanceof byte[])?(byte[])params.get("header"):(params.get("header") instanceof String)?((String)params.get("header")).getBytes():(params.get("header") instanceof Character)?new byte[]{(byte)(char)(params.get("header"))}:(params.get("header") instanceof Byte)?new byte[]{(byte)params.get("header")}:null;if(header==null)throw new SydApiException("header 是必须字段",-1);bs.put(header);}catch(Exception e){ throw new SydApiException("header 填充错误",-1);}
		// parse expects exactly eight header bytes before this code, which an Integer header gives
		// only for values from -9999999 to 99999999.
		bs.put(com.welbera.proto.Util.hexString2Bytes("5330"));
		// Unchecked cast; if "data" is absent, the first data.get below throws
		// NullPointerException.
		Map<String,Object> data= (Map<String,Object>)params.get("data");
		
		// The option must be an Integer: null unboxes to NullPointerException and another type
		// throws ClassCastException, neither wrapped. Any value other than 0 or 1 writes no byte
		// at all, so later fields shift left by one.
		switch(((Integer)data.get("storageType$option")).intValue()){
			case 0:bs.put(com.welbera.proto.Util.hexString2Bytes("30"));
			break;
			case 1:bs.put(com.welbera.proto.Util.hexString2Bytes("31"));
			break;
			default:
		}
		// The length comes from the script, not from data. An Integer is written as four digits
		// (16 gives "0016"), and null or any unlisted type writes nothing.
		if(script.keyLength()){
			Object keyLen=script.keyLen();if(keyLen instanceof Integer){bs.put(String.format("%04d",keyLen).getBytes());}else if(keyLen instanceof byte[]){bs.put((byte[])keyLen);}else if(keyLen instanceof String){bs.put(((String)keyLen).getBytes());}else if(keyLen instanceof Character){bs.put((byte)(0xff & (char)keyLen));}else if(keyLen instanceof Byte){bs.put((byte)keyLen);}
		}
		// Unpadded decimal, so an Integer key of 7 becomes the single byte for "7".
		if(script.key()){try{byte[] key=((data.get("key") instanceof Integer))?String.format("%d",data.get("key")).getBytes():(data.get("key") instanceof byte[])?(byte[])data.get("key"):(data.get("key") instanceof String)?((String)data.get("key")).getBytes():(data.get("key") instanceof Character)?new byte[]{(byte)(char)(data.get("key"))}:(data.get("key") instanceof Byte)?new byte[]{(byte)data.get("key")}:null;if(key==null)throw new SydApiException("key 是必须字段",-1);bs.put(key);}catch(Exception e){ throw new SydApiException("key 填充错误",-1);}}
		// Width 27 exceeds any Integer's digit count, so an Integer index is always left-padded,
		// for example 5 becomes 26 zeros followed by 5.
		if(script.keyIndex()){try{byte[] keyIndex=((data.get("keyIndex") instanceof Integer))?String.format("%027d",data.get("keyIndex")).getBytes():(data.get("keyIndex") instanceof byte[])?(byte[])data.get("keyIndex"):(data.get("keyIndex") instanceof String)?((String)data.get("keyIndex")).getBytes():(data.get("keyIndex") instanceof Character)?new byte[]{(byte)(char)(data.get("keyIndex"))}:(data.get("keyIndex") instanceof Byte)?new byte[]{(byte)data.get("keyIndex")}:null;if(keyIndex==null)throw new SydApiException("keyIndex 是必须字段",-1);bs.put(keyIndex);}catch(Exception e){ throw new SydApiException("keyIndex 填充错误",-1);}}
		// Always required, unlike key and keyIndex; an Integer is two digits, so 3 becomes "03".
		try{byte[] algorithmKey=((data.get("algorithmKey") instanceof Integer))?String.format("%02d",data.get("algorithmKey")).getBytes():(data.get("algorithmKey") instanceof byte[])?(byte[])data.get("algorithmKey"):(data.get("algorithmKey") instanceof String)?((String)data.get("algorithmKey")).getBytes():(data.get("algorithmKey") instanceof Character)?new byte[]{(byte)(char)(data.get("algorithmKey"))}:(data.get("algorithmKey") instanceof Byte)?new byte[]{(byte)data.get("algorithmKey")}:null;if(algorithmKey==null)throw new SydApiException("algorithmKey 是必须字段",-1);bs.put(algorithmKey);}catch(Exception e){ throw new SydApiException("algorithmKey 填充错误",-1);}
		// Written only when the script's useCbc check passes, as unpadded decimal for an Integer.
		if(script.useCbc()){try{byte[] iv=((data.get("iv") instanceof Integer))?String.format("%d",data.get("iv")).getBytes():(data.get("iv") instanceof byte[])?(byte[])data.get("iv"):(data.get("iv") instanceof String)?((String)data.get("iv")).getBytes():(data.get("iv") instanceof Character)?new byte[]{(byte)(char)(data.get("iv"))}:(data.get("iv") instanceof Byte)?new byte[]{(byte)data.get("iv")}:null;if(iv==null)throw new SydApiException("iv 是必须字段",-1);bs.put(iv);}catch(Exception e){ throw new SydApiException("iv 填充错误",-1);}}
		// Required; %01d pads nothing, so 2 gives "2" and 12 gives "12".
		try{byte[] keyScatterLevel=((data.get("keyScatterLevel") instanceof Integer))?String.format("%01d",data.get("keyScatterLevel")).getBytes():(data.get("keyScatterLevel") instanceof byte[])?(byte[])data.get("keyScatterLevel"):(data.get("keyScatterLevel") instanceof String)?((String)data.get("keyScatterLevel")).getBytes():(data.get("keyScatterLevel") instanceof Character)?new byte[]{(byte)(char)(data.get("keyScatterLevel"))}:(data.get("keyScatterLevel") instanceof Byte)?new byte[]{(byte)data.get("keyScatterLevel")}:null;if(keyScatterLevel==null)throw new SydApiException("keyScatterLevel 是必须字段",-1);bs.put(keyScatterLevel);}catch(Exception e){ throw new SydApiException("keyScatterLevel 填充错误",-1);}
		// The factor, algorithm key and vector for index i all share the hasScatterFactor check
		// for i, but are written grouped by kind. With factors 1 and 2 enabled, the order is
		// factor1, factor2, key1, key2, vector1, vector2. Integer factors are padded to 16 digits.
		if(script.hasScatterFactor1()){try{byte[] scatterFactor1=((data.get("scatterFactor1") instanceof Integer))?String.format("%016d",data.get("scatterFactor1")).getBytes():(data.get("scatterFactor1") instanceof byte[])?(byte[])data.get("scatterFactor1"):(data.get("scatterFactor1") instanceof String)?((String)data.get("scatterFactor1")).getBytes():(data.get("scatterFactor1") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterFactor1"))}:(data.get("scatterFactor1") instanceof Byte)?new byte[]{(byte)data.get("scatterFactor1")}:null;if(scatterFactor1==null)throw new SydApiException("scatterFactor1 是必须字段",-1);bs.put(scatterFactor1);}catch(Exception e){ throw new SydApiException("scatterFactor1 填充错误",-1);}}
		if(script.hasScatterFactor2()){try{byte[] scatterFactor2=((data.get("scatterFactor2") instanceof Integer))?String.format("%016d",data.get("scatterFactor2")).getBytes():(data.get("scatterFactor2") instanceof byte[])?(byte[])data.get("scatterFactor2"):(data.get("scatterFactor2") instanceof String)?((String)data.get("scatterFactor2")).getBytes():(data.get("scatterFactor2") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterFactor2"))}:(data.get("scatterFactor2") instanceof Byte)?new byte[]{(byte)data.get("scatterFactor2")}:null;if(scatterFactor2==null)throw new SydApiException("scatterFactor2 是必须字段",-1);bs.put(scatterFactor2);}catch(Exception e){ throw new SydApiException("scatterFactor2 填充错误",-1);}}
		if(script.hasScatterFactor3()){try{byte[] scatterFactor3=((data.get("scatterFactor3") instanceof Integer))?String.format("%016d",data.get("scatterFactor3")).getBytes():(data.get("scatterFactor3") instanceof byte[])?(byte[])data.get("scatterFactor3"):(data.get("scatterFactor3") instanceof String)?((String)data.get("scatterFactor3")).getBytes():(data.get("scatterFactor3") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterFactor3"))}:(data.get("scatterFactor3") instanceof Byte)?new byte[]{(byte)data.get("scatterFactor3")}:null;if(scatterFactor3==null)throw new SydApiException("scatterFactor3 是必须字段",-1);bs.put(scatterFactor3);}catch(Exception e){ throw new SydApiException("scatterFactor3 填充错误",-1);}}
		// Algorithm keys use the same two-digit padding as algorithmKey.
		if(script.hasScatterFactor1()){try{byte[] scatterAlgorithmKey1=((data.get("scatterAlgorithmKey1") instanceof Integer))?String.format("%02d",data.get("scatterAlgorithmKey1")).getBytes():(data.get("scatterAlgorithmKey1") instanceof byte[])?(byte[])data.get("scatterAlgorithmKey1"):(data.get("scatterAlgorithmKey1") instanceof String)?((String)data.get("scatterAlgorithmKey1")).getBytes():(data.get("scatterAlgorithmKey1") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmKey1"))}:(data.get("scatterAlgorithmKey1") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmKey1")}:null;if(scatterAlgorithmKey1==null)throw new SydApiException("scatterAlgorithmKey1 是必须字段",-1);bs.put(scatterAlgorithmKey1);}catch(Exception e){ throw new SydApiException("scatterAlgorithmKey1 填充错误",-1);}}
		if(script.hasScatterFactor2()){try{byte[] scatterAlgorithmKey2=((data.get("scatterAlgorithmKey2") instanceof Integer))?String.format("%02d",data.get("scatterAlgorithmKey2")).getBytes():(data.get("scatterAlgorithmKey2") instanceof byte[])?(byte[])data.get("scatterAlgorithmKey2"):(data.get("scatterAlgorithmKey2") instanceof String)?((String)data.get("scatterAlgorithmKey2")).getBytes():(data.get("scatterAlgorithmKey2") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmKey2"))}:(data.get("scatterAlgorithmKey2") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmKey2")}:null;if(scatterAlgorithmKey2==null)throw new SydApiException("scatterAlgorithmKey2 是必须字段",-1);bs.put(scatterAlgorithmKey2);}catch(Exception e){ throw new SydApiException("scatterAlgorithmKey2 填充错误",-1);}}
		if(script.hasScatterFactor3()){try{byte[] scatterAlgorithmKey3=((data.get("scatterAlgorithmKey3") instanceof Integer))?String.format("%02d",data.get("scatterAlgorithmKey3")).getBytes():(data.get("scatterAlgorithmKey3") instanceof byte[])?(byte[])data.get("scatterAlgorithmKey3"):(data.get("scatterAlgorithmKey3") instanceof String)?((String)data.get("scatterAlgorithmKey3")).getBytes():(data.get("scatterAlgorithmKey3") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmKey3"))}:(data.get("scatterAlgorithmKey3") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmKey3")}:null;if(scatterAlgorithmKey3==null)throw new SydApiException("scatterAlgorithmKey3 是必须字段",-1);bs.put(scatterAlgorithmKey3);}catch(Exception e){ throw new SydApiException("scatterAlgorithmKey3 填充错误",-1);}}
		// Vectors are unpadded decimal for an Integer.
		if(script.hasScatterFactor1()){try{byte[] scatterAlgorithmVector1=((data.get("scatterAlgorithmVector1") instanceof Integer))?String.format("%d",data.get("scatterAlgorithmVector1")).getBytes():(data.get("scatterAlgorithmVector1") instanceof byte[])?(byte[])data.get("scatterAlgorithmVector1"):(data.get("scatterAlgorithmVector1") instanceof String)?((String)data.get("scatterAlgorithmVector1")).getBytes():(data.get("scatterAlgorithmVector1") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmVector1"))}:(data.get("scatterAlgorithmVector1") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmVector1")}:null;if(scatterAlgorithmVector1==null)throw new SydApiException("scatterAlgorithmVector1 是必须字段",-1);bs.put(scatterAlgorithmVector1);}catch(Exception e){ throw new SydApiException("scatterAlgorithmVector1 填充错误",-1);}}
		if(script.hasScatterFactor2()){try{byte[] scatterAlgorithmVector2=((data.get("scatterAlgorithmVector2") instanceof Integer))?String.format("%d",data.get("scatterAlgorithmVector2")).getBytes():(data.get("scatterAlgorithmVector2") instanceof byte[])?(byte[])data.get("scatterAlgorithmVector2"):(data.get("scatterAlgorithmVector2") instanceof String)?((String)data.get("scatterAlgorithmVector2")).getBytes():(data.get("scatterAlgorithmVector2") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmVector2"))}:(data.get("scatterAlgorithmVector2") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmVector2")}:null;if(scatterAlgorithmVector2==null)throw new SydApiException("scatterAlgorithmVector2 是必须字段",-1);bs.put(scatterAlgorithmVector2);}catch(Exception e){ throw new SydApiException("scatterAlgorithmVector2 填充错误",-1);}}
		if(script.hasScatterFactor3()){try{byte[] scatterAlgorithmVector3=((data.get("scatterAlgorithmVector3") instanceof Integer))?String.format("%d",data.get("scatterAlgorithmVector3")).getBytes():(data.get("scatterAlgorithmVector3") instanceof byte[])?(byte[])data.get("scatterAlgorithmVector3"):(data.get("scatterAlgorithmVector3") instanceof String)?((String)data.get("scatterAlgorithmVector3")).getBytes():(data.get("scatterAlgorithmVector3") instanceof Character)?new byte[]{(byte)(char)(data.get("scatterAlgorithmVector3"))}:(data.get("scatterAlgorithmVector3") instanceof Byte)?new byte[]{(byte)data.get("scatterAlgorithmVector3")}:null;if(scatterAlgorithmVector3==null)throw new SydApiException("scatterAlgorithmVector3 是必须字段",-1);bs.put(scatterAlgorithmVector3);}catch(Exception e){ throw new SydApiException("scatterAlgorithmVector3 填充错误",-1);}}
		// Called unconditionally, and its value is written as four digits when it is an Integer
		// (32 gives "0032"); null writes nothing.
		Object inputDataLen=script.inputDataLen();if(inputDataLen instanceof Integer){bs.put(String.format("%04d",inputDataLen).getBytes());}else if(inputDataLen instanceof byte[]){bs.put((byte[])inputDataLen);}else if(inputDataLen instanceof String){bs.put(((String)inputDataLen).getBytes());}else if(inputDataLen instanceof Character){bs.put((byte)(0xff & (char)inputDataLen));}else if(inputDataLen instanceof Byte){bs.put((byte)inputDataLen);}
		// Required, and written last so the length computed next covers it.
		try{byte[] inputData=((data.get("inputData") instanceof Integer))?String.format("%d",data.get("inputData")).getBytes():(data.get("inputData") instanceof byte[])?(byte[])data.get("inputData"):(data.get("inputData") instanceof String)?((String)data.get("inputData")).getBytes():(data.get("inputData") instanceof Character)?new byte[]{(byte)(char)(data.get("inputData"))}:(data.get("inputData") instanceof Byte)?new byte[]{(byte)data.get("inputData")}:null;if(inputData==null)throw new SydApiException("inputData 是必须字段",-1);bs.put(inputData);}catch(Exception e){ throw new SydApiException("inputData 填充错误",-1);}
	    // Excludes the two prefix bytes: a position of 302 gives a body length of 300.
	    int len=bs.position()-2;
	    // Big-endian high byte then low byte: 300 gives 1 and 44. These absolute puts leave the
	    // position unchanged, and with a 10240-byte buffer the length never exceeds 10238, so it
	    // fits in two bytes.
	    bs.put(0,(byte)(0xff & (len/256)));
	    bs.put(1,(byte)(0xff & (len%256)));
	    // The buffer is returned unflipped; a reader must flip it before consuming the bytes.
	    return bs;
	};
	/**
	 * Expects bb in write mode with the response bytes up to its position. Too few bytes for any
	 * fixed or info section raises BufferUnderflowException, and the length prefix is stored but
	 * never used to bound the reads.
	 */
	public Packet parse(java.nio.ByteBuffer bb,Map<String,Object> params){
		// Sets the limit to the current position and rewinds to 0. On a buffer already in read
		// mode this usually makes the limit 0, so the first get underflows.
		bb.flip();
		// Each call uses a fresh script, which is handed root while it is still empty and being
		// filled as sections are read.
		ScriptForS0 script = new ScriptForS0();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			// The two length bytes are kept raw and are not compared with the bytes remaining.
			SectionValue sv = new SectionValue();
			int len=2;
			sv.setEn("length");
			byte[]b= new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			// Fixed at eight bytes, matching the width rend gives an Integer header.
			SectionValue sv = new SectionValue();
			int len=8;
			sv.setEn("header");
			byte[]b= new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			// The two command bytes are read but not checked against any expected code.
			SectionValue sv = new SectionValue();
			int len=2;
			sv.setEn("command");
			byte[]b= new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		// Groups the error section and, on success, the info fields under one "data" node,
		// mirroring the request's data map.
		SectionWrap data = new SectionWrap();
		data.setEn("data");
		root.add(data);
		{
			SectionValue sv = new SectionValue();
			int len=2;
			sv.setEn("error");
			sv.setFormat("X");
			byte[]b= new byte[len];
			sv.setValue(b);
			bb.get(b);
			data.add(sv);
			// info fields follow only on success ("00" or two zero bytes)
			if(48 == b[0] && 48 == b[1]
				||b[0]==0 && b[1]==0){
				// The four infoLen bytes are stored raw; turning them into a count is left to the
				// script's getInfoLen.
				SectionValue field = new SectionValue();
				int fieldLen=4;
				field.setEn("infoLen");
				byte[]fieldBytes= new byte[fieldLen];
				field.setValue(fieldBytes);
				bb.get(fieldBytes);
				data.add(field);
				field = new SectionValue();
				// Unboxing throws NullPointerException if getInfoLen() returns null, and
				// a negative value fails the array allocation. infoLen is already in data when
				// this call runs.
				len=script.getInfoLen();
				field.setEn("info");
				fieldBytes= new byte[len];
				field.setValue(fieldBytes);
				bb.get(fieldBytes);
				data.add(field);
				// Success result: root holds length, header, command and data with error, infoLen
				// and info, and any bytes after info remain unread in bb.
				return new Packet(new Protocol(null,null,null,root,""));
			}
			// Non-success result: data holds only the error section, and all bytes after it are
			// left unread.
			return new Packet(new Protocol(null,null,null,root,""));
		}
		}
}
