/*
 * Serializes a request made of a "header" entry and a "data" map into a byte buffer with a length
 * prefix, and parses the matching response into a tree of named sections. rend writes each field
 * in a fixed order. A ScriptFor6B built from the same params supplies the computed length fields
 * and decides whether the optional certificate fields and the separator are written. parse reads
 * length, header and command, then a data section that opens with an error code, and reads the
 * body only when that code means success. parse hands the script the root before reading anything,
 * and calls each script length method only after the field before it has been added to the tree.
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

import gallador.welbera.main.script.ScriptFor6B;

/**
 * Each call creates its own buffer and script, so instances keep no state between calls.
 */
public class Proto6B extends ProtoOpt{
	@Override
	public ByteBuffer rend(Map<String,Object> params){
		// The fixed 10240-byte capacity bounds the whole message; a put past it throws
		// BufferOverflowException, and inside a try block that exception is rethrown as the
		// field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor6B script = new ScriptFor6B();
		// The script receives the full params map before any of its length or flag methods are
		// called.
		script.set$packet (params);
		// Reserves the two prefix bytes, which are filled in at the end with absolute puts.
		bs.put (new byte[2]);
		try{
			byte[] bytes = null;
			Object field = null;
			// An Integer header becomes eight zero-padded digits, so 42 gives "00000042"; a
			// Character keeps only its low 8 bits.
			if( ((field=params.get("header")) instanceof Integer) ) bytes = String.format ("%08d",field).getBytes();
			else if (field instanceof byte[]) bytes = (byte[]) field;
			else if (field instanceof String) bytes = ((String) field).getBytes();
			else if (field instanceof Character ) {
				bytes = new byte[1];
				bytes[0] = (byte)(((Character) field)&0xff);
			}
			else if (field instanceof Byte) {
				bytes = new byte[1];
				bytes[0] = (Byte) field;
			}
			if(bytes==null)bytes = null;
			
			// Any exception in this block, including this missing-field one, reaches the caller as
			// the header fill-error exception.
			if (bytes== null)  throw new SydApiException("header 是必须字段",-1);
			bs.put (bytes);
		}
		catch (Exception e) {
			throw new SydApiException("header 填充错误",-1);
		}
		// A fixed two-byte command code follows the header; parse reads these two bytes back as
		// "command".
		bs.put (Util.hexString2Bytes ("3642"));
		// If params has no "data" map, the first data.get throws inside the pFlag block and
		// surfaces as the pFlag fill error.
		Map<String,Object> data = (Map<String,Object>) params.get("data");
		try{
			byte[] bytes = null;
			Object field = null;
			// pFlag is optional: when it is absent or of an unsupported type, nothing is written.
			// "%01d" sets only a minimum width, so 7 gives "7" and 12 gives "12".
			if( ((field=data.get("pFlag")) instanceof Integer) ) bytes = String.format ("%01d",field).getBytes();
			else if (field instanceof byte[]) bytes = (byte[]) field;
			else if (field instanceof String) bytes = ((String) field).getBytes();
			else if (field instanceof Character ) {
				bytes = new byte[1];
				bytes[0] = (byte)(((Character) field)&0xff);
			}
			else if (field instanceof Byte) {
				bytes = new byte[1];
				bytes[0] = (Byte) field;
			}
			if(bytes==null)bytes = null;
			
			if (bytes!= null)  bs.put (bytes);
		}
		catch (Exception e) {
			throw new SydApiException("pFlag 填充错误",-1);
		}
		// The option must be an Integer; if it is absent, unboxing throws outside any try block.
		// Values other than 0 and 1 write no byte.
		switch ((Integer)data.get("certificateModel$option")) {
		
			case 0: bs.put (Util.hexString2Bytes ("30"));break;
			case 1: bs.put (Util.hexString2Bytes ("31"));break;
		
		}
		// An Integer from the script is written as four zero-padded digits, so 256 gives "0256";
		// null or other types write nothing.
		Object value = script.certificateLen();
		if(value instanceof Integer) bs.put(String.format ("%04d",value).getBytes());
		else if (value instanceof byte[]) bs.put((byte[]) value);
		else if (value instanceof String) bs.put(((String) value).getBytes());
		else if (value instanceof Character) bs.put((byte)(((Character) value)&0xff));
		else if (value instanceof Byte) bs.put((Byte) value);
		// The script decides whether the serial is sent; once it is chosen, it is required. An
		// Integer is written with "%d", with no padding.
		if (script.certificateSn()) {
		
			try{
				byte[] bytes = null;
				if( ((value=data.get("certificateSn")) instanceof Integer) ) bytes = String.format ("%d",value).getBytes();
				else if (value instanceof byte[]) bytes = (byte[]) value;
				else if (value instanceof String) bytes = ((String) value).getBytes();
				else if (value instanceof Character ) {
					bytes = new byte[1];
					bytes[0] = (byte)(((Character) value)&0xff);
				}
				else if (value instanceof Byte) {
					bytes = new byte[1];
					bytes[0] = (Byte) value;
				}
				if(bytes==null)bytes = null;
				
				if (bytes== null)  throw new SydApiException("certificateSn 是必须字段",-1);
				bs.put (bytes);
			}
			catch (Exception e) {
				throw new SydApiException("certificateSn 填充错误",-1);
			}
		}
		// Same rule as the serial: written only when the script asks for it, and then required.
		if (script.certificateDn()) {
		
			try{
				byte[] bytes = null;
				if( ((value=data.get("certificateDn")) instanceof Integer) ) bytes = String.format ("%d",value).getBytes();
				else if (value instanceof byte[]) bytes = (byte[]) value;
				else if (value instanceof String) bytes = ((String) value).getBytes();
				else if (value instanceof Character ) {
					bytes = new byte[1];
					bytes[0] = (byte)(((Character) value)&0xff);
				}
				else if (value instanceof Byte) {
					bytes = new byte[1];
					bytes[0] = (Byte) value;
				}
				if(bytes==null)bytes = null;
				
				if (bytes== null)  throw new SydApiException("certificateDn 是必须字段",-1);
				bs.put (bytes);
			}
			catch (Exception e) {
				throw new SydApiException("certificateDn 填充错误",-1);
			}
		}
		// The key length comes from the script and is encoded like the certificate length.
		value = script.keyLen();
		if(value instanceof Integer) bs.put(String.format ("%04d",value).getBytes());
		else if (value instanceof byte[]) bs.put((byte[]) value);
		else if (value instanceof String) bs.put(((String) value).getBytes());
		else if (value instanceof Character) bs.put((byte)(((Character) value)&0xff));
		else if (value instanceof Byte) bs.put((Byte) value);
		try{
			byte[] bytes = null;
			// The key is always required, whatever the script returns.
			if( ((value=data.get("key")) instanceof Integer) ) bytes = String.format ("%d",value).getBytes();
			else if (value instanceof byte[]) bytes = (byte[]) value;
			else if (value instanceof String) bytes = ((String) value).getBytes();
			else if (value instanceof Character ) {
				bytes = new byte[1];
				bytes[0] = (byte)(((Character) value)&0xff);
			}
			else if (value instanceof Byte) {
				bytes = new byte[1];
				bytes[0] = (Byte) value;
			}
			if(bytes==null)bytes = null;
			
			if (bytes== null)  throw new SydApiException("key 是必须字段",-1);
			bs.put (bytes);
		}
		catch (Exception e) {
			throw new SydApiException("key 填充错误",-1);
		}
		try{
			byte[] bytes = null;
			// keyType is required; an Integer is written with at least one digit.
			if( ((value=data.get("keyType")) instanceof Integer) ) bytes = String.format ("%01d",value).getBytes();
			else if (value instanceof byte[]) bytes = (byte[]) value;
			else if (value instanceof String) bytes = ((String) value).getBytes();
			else if (value instanceof Character ) {
				bytes = new byte[1];
				bytes[0] = (byte)(((Character) value)&0xff);
			}
			else if (value instanceof Byte) {
				bytes = new byte[1];
				bytes[0] = (Byte) value;
			}
			if(bytes==null)bytes = null;
			
			if (bytes== null)  throw new SydApiException("keyType 是必须字段",-1);
			bs.put (bytes);
		}
		catch (Exception e) {
			throw new SydApiException("keyType 填充错误",-1);
		}
		// The separator is written only when the script returns true.
		if (script.tailSep()) {
		
			bs.put (Util.hexString2Bytes ("3139"));
		}
		try{
			byte[] bytes = null;
			// tail is optional, and an absent value writes nothing.
			if( ((value=data.get("tail")) instanceof Integer) ) bytes = String.format ("%d",value).getBytes();
			else if (value instanceof byte[]) bytes = (byte[]) value;
			else if (value instanceof String) bytes = ((String) value).getBytes();
			else if (value instanceof Character ) {
				bytes = new byte[1];
				bytes[0] = (byte)(((Character) value)&0xff);
			}
			else if (value instanceof Byte) {
				bytes = new byte[1];
				bytes[0] = (Byte) value;
			}
			if(bytes==null)bytes = null;
			
			if (bytes!= null)  bs.put (bytes);
		}
		catch (Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// two-byte big-endian length prefix, not counting itself
		int len=bs.position()-2;
		// For example, len 300 gives 1 and 44. The buffer size keeps len under 65536, so two bytes
		// are enough.
		bs.put (0,(byte) ((0xff & (len / 256))));
		bs.put (1,(byte) ((0xff & (len % 256))));
		// The buffer is returned unflipped, with its position at the end of the message.
		return bs;
	}
	@Override
	public Packet parse(ByteBuffer bb, Map<String,Object> params){
		// Assumes bb is still in write mode with its position at the end of the received bytes; a
		// buffer that was already flipped would be left with nothing to read.
		bb.flip();
		ScriptFor6B script = new ScriptFor6B();
		SectionWrap root = new SectionWrap();
		// The root is set before any section is read, so the script's later length methods run
		// with every section added so far.
		script.set$final (root);
		script.set$packet (params);
		byte[] lengthBytes;
		SectionValue lengthSection = new SectionValue();
			// Fixed-width reads throw BufferUnderflowException when the input is short, and that
			// exception is not caught here.
			int lengthLen = 2;
			lengthSection.setEn ("length");
			lengthBytes = new byte[lengthLen];
			lengthSection.setValue (lengthBytes);
			bb.get (lengthBytes);
			root.add (lengthSection);
		byte[] headerBytes;
		SectionValue headerSection = new SectionValue();
			int headerLen = 8;
			headerSection.setEn ("header");
			headerBytes = new byte[headerLen];
			headerSection.setValue (headerBytes);
			bb.get (headerBytes);
			root.add (headerSection);
		byte[] commandBytes;
		SectionValue commandSection = new SectionValue();
			int commandLen = 2;
			commandSection.setEn ("command");
			commandBytes = new byte[commandLen];
			commandSection.setValue (commandBytes);
			bb.get (commandBytes);
			root.add (commandSection);
		SectionWrap data = new SectionWrap();
		data.setEn ("data");
		root.add (data);
		byte[] errorBytes;
		SectionValue errorSection = new SectionValue();
			int errorLen = 2;
			errorSection.setEn ("error");
			// The error bytes are tagged with format "X".
			errorSection.setFormat ("X");
			errorBytes = new byte[errorLen];
			errorSection.setValue (errorBytes);
			bb.get (errorBytes);
			data.add (errorSection);
			// error code "00" (or two zero bytes) means success and a body follows
			if((('0' == errorBytes[0] && '0' == errorBytes[1] ) || (errorBytes[0] == 0 && errorBytes[1] == 0))) {
				// Any other error code falls through, so the packet holds only length, header,
				// command and error.
				byte[] oDataLenBytes;
				SectionValue oDataLenSection = new SectionValue();
					int oDataLenLen = 4;
					oDataLenSection.setEn ("oDataLen");
					oDataLenBytes = new byte[oDataLenLen];
					oDataLenSection.setValue (oDataLenBytes);
					bb.get (oDataLenBytes);
					data.add (oDataLenSection);
				byte[] oDataBytes;
				SectionValue oDataSection = new SectionValue();
					// Called only after oDataLen has been added to data.
					int oDataLen = script.oDataLen();
					oDataSection.setEn ("oData");
					oDataBytes = new byte[oDataLen];
					oDataSection.setValue (oDataBytes);
					bb.get (oDataBytes);
					data.add (oDataSection);
				byte[] lmkHeadBytes;
				SectionValue lmkHeadSection = new SectionValue();
					int lmkHeadLen = 1;
					lmkHeadSection.setEn ("lmkHead");
					lmkHeadBytes = new byte[lmkHeadLen];
					lmkHeadSection.setValue (lmkHeadBytes);
					bb.get (lmkHeadBytes);
					data.add (lmkHeadSection);
				byte[] lmkBytes;
				SectionValue lmkSection = new SectionValue();
					// Called only after lmkHead has been added, one field before the lmk bytes.
					int lmkLen = script.lmkLen();
					lmkSection.setEn ("lmk");
					lmkBytes = new byte[lmkLen];
					lmkSection.setValue (lmkBytes);
					bb.get (lmkBytes);
					data.add (lmkSection);
				byte[] keyCheckBytes;
				SectionValue keyCheckSection = new SectionValue();
					// The key check value is a fixed 16 bytes.
					int keyCheckLen = 16;
					keyCheckSection.setEn ("keyCheck");
					keyCheckBytes = new byte[keyCheckLen];
					keyCheckSection.setValue (keyCheckBytes);
					bb.get (keyCheckBytes);
					data.add (keyCheckSection);
				byte[] orgCodeLenBytes;
				SectionValue orgCodeLenSection = new SectionValue();
					int orgCodeLenLen = 4;
					orgCodeLenSection.setEn ("orgCodeLen");
					orgCodeLenBytes = new byte[orgCodeLenLen];
					orgCodeLenSection.setValue (orgCodeLenBytes);
					bb.get (orgCodeLenBytes);
					data.add (orgCodeLenSection);
				byte[] orgCodeBytes;
				SectionValue orgCodeSection = new SectionValue();
					// Called only after orgCodeLen has been added to data.
					int orgCodeLen = script.orgCodeLen();
					orgCodeSection.setEn ("orgCode");
					orgCodeBytes = new byte[orgCodeLen];
					orgCodeSection.setValue (orgCodeBytes);
					bb.get (orgCodeBytes);
					data.add (orgCodeSection);
				byte[] tailSepBytes;
				SectionValue tailSepSection = new SectionValue();
					int tailSepLen = 1;
					// One byte is taken as the separator only if one is left; otherwise no tailSep
					// section is added.
					if( bb.remaining()>=tailSepLen) {
						tailSepSection.setEn ("tailSep");
						tailSepBytes = new byte[tailSepLen];
						tailSepSection.setValue (tailSepBytes);
						bb.get (tailSepBytes);
						data.add (tailSepSection);
					}
				byte[] tailBytes;
				SectionValue tailSection = new SectionValue();
					int tailLen = bb.remaining();
					// The tail takes every byte that remains, so this check always passes, and tail
					// may hold an empty array.
					if( bb.remaining()>=tailLen) {
						tailSection.setEn ("tail");
						tailBytes = new byte[tailLen];
						tailSection.setValue (tailBytes);
						bb.get (tailBytes);
						data.add (tailSection);
					}
				
				// Both return paths wrap the root in a Protocol the same way, and differ only in
				// how many sections were read.
				return new Packet(new Protocol(null,null,null,root,""));
			}
		return new Packet(new Protocol(null,null,null,root,""));
	}
}
