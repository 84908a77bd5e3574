/*
 * Encodes and decodes the 8025 message. rend writes a two-byte length prefix, an eight-byte
 * header, the command bytes from hex "8025", and the data fields that a per-call ScriptFor8025
 * selects, then fills in the prefix. parse reads length, header, command and a two-byte error code
 * into a SectionWrap tree, and reads the info fields only when that code signals success. Each
 * method gives the script the packet map, and parse also gives it the root tree, before any field
 * is handled.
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

import gallador.welbera.main.script.ScriptFor8025;

public class Proto8025 extends ProtoOpt{
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
	  	// The capacity is fixed at 10240 bytes, so a larger message makes put throw
	  	// BufferOverflowException.
	  	final ByteBuffer bs = ByteBuffer.allocate(10240);
	  	
	  	ScriptFor8025 script = new ScriptFor8025();
	  	script.set$packet(params);
	  	
	  	// Reserves the two length bytes, which are overwritten at the end once the size is known.
	  	bs.put(new byte[2]);
	  	
		try {
			// An Integer header such as 1234 becomes the ASCII bytes "00001234", while a String or
			// byte[] is copied with no length check.
			byte[] b = array(params.get("header"), "%08d");
			// This throw happens inside the try, so a missing header surfaces as the catch's
			// fill-error exception.
			if (b == null) {
	  			throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
	  		throw new SydApiException("header 填充错误", -1);
		}
      	bs.put(Util.hexString2Bytes("8025"));
		// The map is cast unchecked, and a null map makes the next get throw inside the try, which
		// is reported as a hashFlag fill error.
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		try {
			byte[] b = array(data.get("hashFlag"), "%01d");
			// hashFlag is optional, so an absent or unsupported value writes nothing.
			if (b != null) {
				bs.put(b);
			}
		} catch (Exception e) {
	  		throw new SydApiException("hashFlag 填充错误", -1);
		}
	  	
	  	{if (script.hash()) {
	      	
	      	{
	          	try {
	          	// This field is written only when script.hash() is true, and an Integer is
	          	// zero-padded to 32 digits.
	          	byte[] b = array(data.get("hash"), "%032d");
	          	if (b == null) {
		  			throw new SydApiException("hash 是必须字段", -1);
	          	}
	          	bs.put(b);
	          	} catch (Exception e) {
		  			throw new SydApiException("hash 填充错误", -1);
	          	}
	      	}
		}}
	  	
	  	{if (script.originLen()) {
	      	
			// The length value comes from the script rather than the data map, and for example
			// Integer 7 is written as "07".
			byte[] b = array(script.orginLength(), "%02d");
			if (b != null) {
	      		bs.put(b);
			}
	  	}}
	  	
	  	{if (script.originData()) {
	      	
	      	{
	          	try {
	          	// "%d" adds no padding, so the field is as wide as the value renders.
	          	byte[] b = array(data.get("originData"), "%d");
	          	if (b == null) {
		  			throw new SydApiException("originData 是必须字段", -1);
	          	}
	          	bs.put(b);
	          	} catch (Exception e) {
		  			throw new SydApiException("originData 填充错误", -1);
	          	}
	      	}
	  	}}
	  	
	  	{
	      	
			// The sign length and sign data are always written, unlike the origin fields, which
			// are conditional.
			byte[] b = array(script.signLength(), "%02d");
			if (b != null) {
	      		bs.put(b);
			}
	  	}
	  	
	  	{
	      	
	      	{
	          	try {
	          	byte[] b = array(data.get("signData"), "%d");
	          	if (b == null) {
		  			throw new SydApiException("signData 是必须字段", -1);
	          	}
	          	bs.put(b);
	          	} catch (Exception e) {
		  			throw new SydApiException("signData 填充错误", -1);
	          	}
	      	}
	  	}
	

			// A null flag$option throws NullPointerException on unboxing, and any value other than
			// 0 or 1 writes no flag bytes.
			switch ((int)(data.get("flag$option"))) {
          	
				case 0: {
					bs.put(Util.hexString2Bytes("0000"));
					break;
				}
	      			
				case 1: {
					bs.put(Util.hexString2Bytes("0001"));
					break;
				}
	      }
	      
	      // The prefix counts the bytes after itself, big-endian: position 30 gives length 28,
	      // stored as 0x00 0x1C, and 300 gives 0x01 0x2C.
	      int length = bs.position() - 2;
	      	bs.put(0, (byte)(0xFF & (length / 256)));
	      	bs.put(1, (byte)(0xFF & (length % 256)));
	      // The buffer is returned unflipped, with its position at the end of the message.
	      return bs;
	  }
	  
	  @Override
	  public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
	  	// This expects a buffer still in write mode, and flip exposes the written bytes from index
	  	// 0.
	  	bb.flip();
	  	
	  	ScriptFor8025 script = new ScriptFor8025();
	  	SectionWrap root = new SectionWrap();
	  	// The script is given the same root object that every field below is added to.
	  	script.set$final(root);
	  	script.set$packet(packet);
	  	
		{
	      	int protocolItemLen = 2;
	      	SectionValue sv = new SectionValue();
	      	sv.setEn("length");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	// Each get throws BufferUnderflowException if fewer bytes remain than the field width.
	      	bb.get(b);
	  		root.add(sv);
		}
	  	
	  	
	  	{
	      	int protocolItemLen = 8;
	      	SectionValue sv = new SectionValue();
	      	sv.setEn("header");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	bb.get(b);
	  		root.add(sv);
		}
	  	
	  	
	  	{
	      	int protocolItemLen = 2;
	      	SectionValue sv = new SectionValue();
	      	sv.setEn("command");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	bb.get(b);
	  		root.add(sv);
		}
	  	
	  	
	  	{
			SectionWrap dataSW = new SectionWrap();
	      	dataSW.setEn("data");
	  		root.add(dataSW);
			
		byte[] errorBytes;
		{
	      	int protocolItemLen = 2;
	      	SectionValue sv = new SectionValue();
	      	sv.setEn("error");
	      	// Only the error field is given the "X" format.
	      	sv.setFormat("X");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	bb.get(b);
	  		dataSW.add(sv);
	  		errorBytes = b;
		}
	  	
		// an error code of "00" or two zero bytes means success
		{if ( ('0' == errorBytes[0] && '0' == errorBytes[1]) || (errorBytes[0] == 0 && errorBytes[1] == 0)) {
    			
      	        
	      		{if (script.infoLen()) {
	          	// This field is read only on success and only when script.infoLen() is true.
	          	int protocolItemLen = 2;
	          	SectionValue sv = new SectionValue();
	          	sv.setEn("infoLen");

	          	byte[] b = new byte[protocolItemLen];

	      		sv.setValue(b);

	          	bb.get(b);
	      		dataSW.add(sv);
	      	}}
	      	
	      		{if (script.info()) {
	          	// The width comes from the script, and a negative value makes the array allocation
	          	// throw.
	          	int protocolItemLen = script.getInfoLen();
	          	SectionValue sv = new SectionValue();
	          	sv.setEn("info");

	          	byte[] b = new byte[protocolItemLen];

	      		sv.setValue(b);

	          	bb.get(b);
	      		dataSW.add(sv);
	      	}}
	      	
    		}}
		}
	  	
		// Only the parsed tree is carried, and the other Protocol arguments are null or an empty
		// string.
		return new Packet(new Protocol(null, null, null, root, ""));
	  }

	/**
	 * Converts a field value to its wire bytes; integers are formatted with the given pattern,
	 * unsupported types yield null.
	 */
	private static byte[] array(Object value, String intFormat) {
		// The pattern applies only to Integer values, and a Character keeps only its low eight
		// bits.
		if (value instanceof Integer) {
			return String.format(intFormat, value).getBytes();
		} else if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof String) {
			return ((String) value).getBytes();
		} else if (value instanceof Character) {
			return new byte[] {(byte) (((Character) value).charValue() & 0xff)};
		} else if (value instanceof Byte) {
			return new byte[] {(Byte) value};
		}
		return null;
	}
	
}
