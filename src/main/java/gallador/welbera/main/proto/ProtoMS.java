/*
 * Converts a request map to a length-prefixed byte message for a second fixed command and reads
 * the reply into a section tree, in the same way as the sibling protocol class. rend writes the
 * header and command code, one byte for each of four numeric options, the key, an optional iv, a
 * script-computed length field, the msg, and an optional tail, then fills in the two-byte length
 * prefix. parse reads the fixed fields and, on a success code, a MAB whose size comes from a
 * ScriptForMS that has been given the params and the tree being built.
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

import gallador.welbera.main.script.ScriptForMS;

public class ProtoMS extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The fixed 10240-byte capacity caps the whole message; overflow inside a field's try
		// block turns into that field's 填充错误 error.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		
		ScriptForMS script = new ScriptForMS();
		script.set$packet(params);
		
		// Placeholder for the two-byte length, which is overwritten at the end.
		bs.put(new byte[2]);
		
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {header = String.format("%08d", tmpheader).getBytes();}
			else if (tmpheader instanceof byte[]) header = (byte[]) tmpheader;
			else if (tmpheader instanceof String) header = ((String) tmpheader).getBytes();			
			else if (tmpheader instanceof Character) {header = new byte[1];header[0] = (byte)(((Character)tmpheader) & 0xff);}
			else if (tmpheader instanceof Byte) {header = new byte[1];header[0] = (Byte) tmpheader;} 
			else header = null;
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}			
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);	
		}		
		// Command code that parse reads back as the two bytes after the header.
		bs.put(Util.hexString2Bytes("4D53" ));
		
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		// Each of these switches writes one byte for the values it lists, and any other number
		// writes nothing; a missing key or null data throws NullPointerException on unboxing, a
		// non-Integer value throws ClassCastException, and neither is inside a try.
		switch ((Integer) data.get("block$option")) {case 0:  {bs.put(Util.hexString2Bytes("30"));break;}case 1:  {bs.put(Util.hexString2Bytes("31"));break;}case 2:  {bs.put(Util.hexString2Bytes("32"));break;}case 3:  {bs.put(Util.hexString2Bytes("33"));break;}default: break;}
		// keyType$option and dataType$option accept only 0 or 1, while block$option and
		// mode$option accept 0 to 3.
		switch ((Integer) data.get("keyType$option")) {case 0:  {bs.put(Util.hexString2Bytes("30"));break;}case 1:  {bs.put(Util.hexString2Bytes("31"));break;}default: break;}
		switch ((Integer) data.get("mode$option")) {case 0:  {bs.put(Util.hexString2Bytes("30"));break;}case 1:  {bs.put(Util.hexString2Bytes("31"));break;}case 2:  {bs.put(Util.hexString2Bytes("32"));break;}case 3:  {bs.put(Util.hexString2Bytes("33"));break;}default: break;}
		switch ((Integer) data.get("dataType$option")) {case 0:  {bs.put(Util.hexString2Bytes("30"));break;}case 1:  {bs.put(Util.hexString2Bytes("31"));break;}default: break;}
		
		try {
			byte[] key = null;
			Object tmpkey = data.get("key");
			// key is required, and an Integer key is written as unpadded decimal digits.
			if (tmpkey instanceof Integer) {key = String.format("%d", tmpkey).getBytes();}
			else if (tmpkey instanceof byte[]) key = (byte[]) tmpkey;
			else if (tmpkey instanceof String) key = ((String) tmpkey).getBytes();			
			else if (tmpkey instanceof Character) {key = new byte[1];key[0] = (byte)(((Character)tmpkey) & 0xff);}
			else if (tmpkey instanceof Byte) {key = new byte[1];key[0] = (Byte) tmpkey;} 
			else key = null;
			if (key == null) {
				throw new SydApiException("key 是必须字段", -1);
			}		
			bs.put(key);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误", -1);	
		}		
		
		// iv is written, and required, only when the script's flag is true.
		if (script.iv()){
			try {
				byte[] iv = null;
				Object tmpiv = data.get("iv");
				if (tmpiv instanceof Integer) {iv = String.format("%d", tmpiv).getBytes();}
				else if (tmpiv instanceof byte[]) iv = (byte[]) tmpiv;
				else if (tmpiv instanceof String) iv = ((String) tmpiv).getBytes();			
				else if (tmpiv instanceof Character) {iv = new byte[1];iv[0] = (byte)(((Character)tmpiv) & 0xff);}
				else if (tmpiv instanceof Byte) {iv = new byte[1];iv[0] = (Byte) tmpiv;} 
				else iv = null;
				if (iv == null) {
					throw new SydApiException("iv 是必须字段", -1);
				}			
				bs.put(iv);
			} catch (Exception e) {
				throw new SydApiException("iv 填充错误", -1);	
			}
		}
		// An Integer length is written as four uppercase hex digits, e.g. 26 gives "001A" and 300
		// gives "012C"; other handled types are written raw, and null or any other type writes
		// nothing.
		Object msgLen = script.calcMSGLen();
		if (msgLen instanceof Integer) {bs.put(String.format("%04X", msgLen).getBytes());}
		else if (msgLen instanceof byte[]) bs.put((byte[]) msgLen);
		else if (msgLen instanceof String) bs.put(((String) msgLen).getBytes());
		else if (msgLen instanceof Character) bs.put((byte)(((Character)msgLen) & 0xff));
		else if (msgLen instanceof Byte) bs.put((Byte) msgLen);
		
		try {
			byte[] msg = null;
			Object tmpmsg = data.get("msg");
			if (tmpmsg instanceof Integer) {msg = String.format("%d", tmpmsg).getBytes();}
			else if (tmpmsg instanceof byte[]) msg = (byte[]) tmpmsg;
			else if (tmpmsg instanceof String) msg = ((String) tmpmsg).getBytes();			
			else if (tmpmsg instanceof Character) {msg = new byte[1];msg[0] = (byte)(((Character)tmpmsg) & 0xff);}
			else if (tmpmsg instanceof Byte) {msg = new byte[1];msg[0] = (Byte) tmpmsg;} 
			else msg = null;
			// msg is required and follows the length field directly.
			if (msg == null) {
				throw new SydApiException("msg 是必须字段", -1);
			}			
			bs.put(msg);
		} catch (Exception e) {
			throw new SydApiException("msg 填充错误", -1);	
		}		
		
		// Fixed bytes written only when tailSep() is true, ahead of the optional tail.
		if (script.tailSep()){
			bs.put(Util.hexString2Bytes("3139" ));
		}
		
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {tail = String.format("%d", tmptail).getBytes();}
			else if (tmptail instanceof byte[]) tail = (byte[]) tmptail;
			else if (tmptail instanceof String) tail = ((String) tmptail).getBytes();			
			else if (tmptail instanceof Character) {tail = new byte[1];tail[0] = (byte)(((Character)tmptail) & 0xff);}
			else if (tmptail instanceof Byte) {tail = new byte[1];tail[0] = (Byte) tmptail;} 
			else tail = null;
			if (tail != null) {
				bs.put(tail);
			}		
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);	
		}		
		
		
		//计算包体长度
		int len = bs.position() - 2;
		// A body of 1000 bytes gives 1000/256 = 3 and 1000%256 = 232, so the prefix is 0x03 0xE8.
		bs.put(0, (byte)(0xff & (len / 256)));
		bs.put(1, (byte)(0xff & (len % 256)));
		
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// bb must arrive positioned just after the last received byte, because flip turns that
		// position into the read limit.
		bb.flip();
		
		ScriptForMS script = new ScriptForMS();
		SectionWrap root = new SectionWrap();
		script.set$final(root);

		script.set$packet(params);
		
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);		
		root.add(lengthSV);

		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);		
		root.add(headerSV);
		
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);		
		root.add(commandSV);
		

			
			SectionWrap dataSW = new SectionWrap();
			dataSW.setEn("data");
			root.add(dataSW);
			
				SectionValue errorSV = new SectionValue();
				int errorLen = 2;
				errorSV.setEn("error");
				errorSV.setFormat("X");
				byte[] errorB = new byte[errorLen];
				errorSV.setValue(errorB);
				bb.get(errorB);		
				dataSW.add(errorSV);
			
			// The reply counts as a success when both bytes are 0x30 or both are zero; otherwise
			// only the error section is added under data.
			if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)){
				

				
					SectionValue MABSV = new SectionValue();			
					// The MAB size comes from the script, which by now sees length, header,
					// command and error in root; a negative value would throw
					// NegativeArraySizeException.
					int MABLen  = script.retMacLen();
					MABSV.setEn("MAB");
					byte[] MABB = new byte[MABLen];
					MABSV.setValue(MABB);
					bb.get(MABB);		
					dataSW.add(MABSV);
				
				
					SectionValue tailSepSV = new SectionValue();
					int tailSepLen = 1;
					// tailSep is read only if a byte remains, so a reply that ends right after MAB
					// still parses.
					if (bb.remaining() >= tailSepLen) {			
						tailSepSV.setEn("tailSep");
						byte[] tailSepB = new byte[tailSepLen];
						tailSepSV.setValue(tailSepB);
						bb.get(tailSepB);		
						dataSW.add(tailSepSV);
					}
				
					SectionValue tailSV = new SectionValue();
					// tail takes every byte left after tailSep, and is empty when none remain.
					int tailLen = bb.remaining();
					if (bb.remaining() >= tailLen) {			
						tailSV.setEn("tail");
						byte[] tailB = new byte[tailLen];
						tailSV.setValue(tailB);
						bb.get(tailB);		
						dataSW.add(tailSV);
					}
				
				// Both branches return the same wrapper around root and differ only in how many
				// sections it holds.
				return new Packet(new Protocol(null, null, null, root, ""));				
			}
			
		return new Packet(new Protocol(null, null, null, root, ""));
		
	}	
	
}
