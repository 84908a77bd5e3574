/*
 * Encodes and decodes the 8026 message. rend writes the length prefix, the header and the command
 * bytes from hex "8026", then the certificate, hash, data and tail fields, with the script
 * deciding which optional parts appear, and it sets the prefix last. parse reads the fixed head
 * and a two-byte error code into a SectionWrap tree, and on success it reads a signature whose
 * width comes from a per-call ScriptFor8026 that holds both the packet map and that tree.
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

import gallador.welbera.main.script.ScriptFor8026;

public class Proto8026 extends ProtoOpt{
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
	  	// A message that exceeds this fixed capacity makes put throw BufferOverflowException.
	  	final ByteBuffer bs = ByteBuffer.allocate(10240);
	  	
	  	ScriptFor8026 script = new ScriptFor8026();
	  	script.set$packet(params);
	  	
	  	// These two placeholder bytes become the length prefix once every field has been written.
	  	bs.put(new byte[2]);
	  	
		try {
			// An Integer header is zero-padded to eight digits, and a null result throws inside
			// the try, so it is reported as a fill error.
			byte[] b = array(params.get("header"), "%08d");
			if (b == null) {
	  			throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		} catch (Exception e) {
	  		throw new SydApiException("header 填充错误", -1);
		}
      	bs.put(Util.hexString2Bytes("8026"));
		// The map is cast unchecked, and a null map first fails at the certificateNo get, which is
		// inside a try.
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		{
			// The script value is written as hex with a minimum width: 12 gives "C", while 26
			// gives "1A".
			byte[] b = array(script.certificateNoLength(), "%01X");
			if (b != null) {
	      		bs.put(b);
			}
		}
	  	
		{
	      	
	      	{
	          	try {
	          	// The certificate number is mandatory and written unpadded, and both a missing and
	          	// an unsupported value end as its fill-error exception.
	          	byte[] b = array(data.get("certificateNo"), "%d");
	          	if (b == null) {
		  			throw new SydApiException("certificateNo 是必须字段", -1);
	          	}
	          	bs.put(b);
	          	} catch (Exception e) {
		  			throw new SydApiException("certificateNo 填充错误", -1);
	          	}
	      	}
	  	}
	  	
	  	{
			try {
				// dataSign is optional, so an absent value leaves no bytes.
				byte[] b = array(data.get("dataSign"), "%01d");
				if (b != null) {
					bs.put(b);
				}
			} catch (Exception e) {
		  		throw new SydApiException("dataSign 填充错误", -1);
			}
	  	}
	  	
	  	{if (script.hash()) {
	      	
	      	{
	          	try {
	          	// This field is written only when script.hash() is true, and an Integer is padded
	          	// to 32 digits.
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
	  	
	  	{if (script.dataLength()) {
	      	
			// The data length comes from the script in hex, so 26 is written as "1A".
			byte[] b = array(script.dataLen(), "%02X");
			if (b != null) {
	      		bs.put(b);
			}
		}}
	  	
	  	{if (script.infoData()) {
	      	
	      	{
	          	try {
	          	byte[] b = array(data.get("infoData"), "%d");
	          	if (b == null) {
		  			throw new SydApiException("infoData 是必须字段", -1);
	          	}
	          	bs.put(b);
	          	} catch (Exception e) {
		  			throw new SydApiException("infoData 填充错误", -1);
	          	}
	      	}
	  	}}
	  	
		{if (script.tailSep()) {
			// These fixed two bytes from hex "3139" are written only when script.tailSep() is
			// true, and always before the tail.
			bs.put(Util.hexString2Bytes("3139"));
		}}
	  	
	  	{
			try {
				// The tail is optional and is written as the value renders, with no padding.
				byte[] b = array(data.get("tail"), "%d");
				if (b != null) {
					bs.put(b);
				}
			} catch (Exception e) {
		  		throw new SydApiException("tail 填充错误", -1);
			}
	  	}
	  
	  	
	  // The prefix holds the byte count after itself, high byte first: position 42 gives length
	  // 40, stored as 0x00 0x28.
	  int length = bs.position() - 2;
	  	bs.put(0, (byte)(0xFF & (length / 256)));
	  	bs.put(1, (byte)(0xFF & (length % 256)));
	  return bs;
	  }
	  
	  @Override
	  public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
	  	// The buffer must be in write mode, because flip makes the received bytes readable from
	  	// the start.
	  	bb.flip();
	  	
	  	ScriptFor8026 script = new ScriptFor8026();
	  	SectionWrap root = new SectionWrap();
	  	script.set$final(root);
	  	script.set$packet(packet);
	  	
		{
	      	int protocolItemLen = 2;
	      	SectionValue sv = new SectionValue();
	      	sv.setEn("length");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	// Each get throws BufferUnderflowException when the buffer holds fewer bytes than the
	      	// field needs.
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
	      	// The error field carries the "X" format, and no other field sets one.
	      	sv.setFormat("X");

	      	byte[] b = new byte[protocolItemLen];

	  		sv.setValue(b);

	      	bb.get(b);
	  		dataSW.add(sv);
	  		errorBytes = b;
		}
	  	
		// an error code of "00" or two zero bytes means success
		{if ( ('0' == errorBytes[0] && '0' == errorBytes[1]) || (errorBytes[0] == 0 && errorBytes[1] == 0)) {
    			
					{int protocolItemLen = 2;
	  			// On success these two bytes are always read, with no script check.
	  			SectionValue sv = new SectionValue();
	  			sv.setEn("signatureLen");
	  			
	  			byte[] b = new byte[protocolItemLen];
	  			
	  	  		sv.setValue(b);
	  			
	  			bb.get(b);
	  	  		dataSW.add(sv);
	  			}
	  		
					{int protocolItemLen = script.resSignatureLen();
	  			// The signature width comes from script.resSignatureLen(), and a negative value
	  			// throws at array allocation.
	  			SectionValue sv = new SectionValue();
	  			sv.setEn("signature");
	  			
	  			byte[] b = new byte[protocolItemLen];
	  			
	  	  		sv.setValue(b);
	  			
	  			bb.get(b);
	  	  		dataSW.add(sv);
	  			}
	  		
    		}}
		}
	  	
		// The packet wraps only the root tree, with null and empty-string placeholders for the
		// other Protocol arguments.
		return new Packet(new Protocol(null, null, null, root, ""));
	  }

	/**
	 * Converts a field value to its wire bytes; integers are formatted with the given pattern,
	 * unsupported types yield null.
	 */
	private static byte[] array(Object value, String intFormat) {
		// An Integer goes through the format pattern, while byte[], String, Character and Byte are
		// converted directly, and any other type returns null.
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
