/*
 * Converts a request map to a length-prefixed byte message for one fixed command, and reads a
 * reply back into a tree of named sections. rend writes a two-byte length placeholder, the header,
 * the command code, then the data map's fields in a fixed order, and finally fills in the length.
 * parse reads the fixed-width reply fields in the same style; only on a success code does it go on
 * to the key fields, whose sizes it takes from a ScriptForMG. Each call makes its own script and
 * gives it the params. parse also gives the script the tree it is building.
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

import gallador.welbera.main.script.ScriptForMG;

/**
 * Has no fields and each call makes a new script, so nothing carries over from one call to the
 * next on an instance.
 */
public class ProtoMG extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// A put beyond 10240 bytes throws BufferOverflowException; inside a field's try block this
		// is rethrown as that field's 填充错误 SydApiException, and outside one it propagates
		// unchanged.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		
		ScriptForMG script = new ScriptForMG();
		// separator() and tailSep() are read only after this call, so they see the same params
		// used to fill the fields.
		script.set$packet(params);
		
		// Two zero bytes hold the place of the length prefix, which is overwritten once the body
		// size is known.
		bs.put(new byte[2]);
		
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			// An Integer header is zero-padded to eight digits, e.g. 123 becomes the eight bytes
			// of "00000123", which matches the eight-byte header that parse reads; byte[] is
			// written as is, a String uses the platform default charset, a Character keeps only
			// its low 8 bits, and a missing key or any other type counts as absent.
			if (tmpheader instanceof Integer) {header = String.format("%08d", tmpheader).getBytes();}
			else if (tmpheader instanceof byte[]) header = (byte[]) tmpheader;
			else if (tmpheader instanceof String) header = ((String) tmpheader).getBytes();			
			else if (tmpheader instanceof Character) {header = new byte[1];header[0] = (byte)(((Character)tmpheader) & 0xff);}
			else if (tmpheader instanceof Byte) {header = new byte[1];header[0] = (Byte) tmpheader;} 
			else header = null;
			// header, zmk, tak and businessKey are required, while zmkSolution, lmkSolution,
			// keyCheckType and tail are skipped when absent.
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}			
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);	
		}		
		// Fixed command code written straight after the header; parse reads the two bytes at this
		// point as command.
		bs.put(Util.hexString2Bytes("4D47" ));
		
		// If there is no data entry, data is null and the first data.get throws
		// NullPointerException inside the zmk try, so it is reported as a zmk 填充错误; a value that
		// is not a Map throws ClassCastException here, outside any try.
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		try {
			byte[] zmk = null;
			Object tmpzmk = data.get("zmk");
			// Integers here use plain %d with no padding, so 7 becomes a single digit byte and
			// 1234 becomes four.
			if (tmpzmk instanceof Integer) {zmk = String.format("%d", tmpzmk).getBytes();}
			else if (tmpzmk instanceof byte[]) zmk = (byte[]) tmpzmk;
			else if (tmpzmk instanceof String) zmk = ((String) tmpzmk).getBytes();			
			else if (tmpzmk instanceof Character) {zmk = new byte[1];zmk[0] = (byte)(((Character)tmpzmk) & 0xff);}
			else if (tmpzmk instanceof Byte) {zmk = new byte[1];zmk[0] = (Byte) tmpzmk;} 
			else zmk = null;
			if (zmk == null) {
				throw new SydApiException("zmk 是必须字段", -1);
			}		
			bs.put(zmk);
		} catch (Exception e) {
			throw new SydApiException("zmk 填充错误", -1);	
		}		
		
		try {
			byte[] tak = null;
			Object tmptak = data.get("tak");
			if (tmptak instanceof Integer) {tak = String.format("%d", tmptak).getBytes();}
			else if (tmptak instanceof byte[]) tak = (byte[]) tmptak;
			else if (tmptak instanceof String) tak = ((String) tmptak).getBytes();			
			else if (tmptak instanceof Character) {tak = new byte[1];tak[0] = (byte)(((Character)tmptak) & 0xff);}
			else if (tmptak instanceof Byte) {tak = new byte[1];tak[0] = (Byte) tmptak;} 
			else tak = null;
			if (tak == null) {
				throw new SydApiException("tak 是必须字段", -1);
			}		
			bs.put(tak);
		} catch (Exception e) {
			throw new SydApiException("tak 填充错误", -1);	
		}		
		
		try {
			byte[] businessKey = null;
			Object tmpbusinessKey = data.get("businessKey");
			// %01d sets a minimum width of one, so it pads nothing: 5 gives "5" and 12 gives "12".
			if (tmpbusinessKey instanceof Integer) {businessKey = String.format("%01d", tmpbusinessKey).getBytes();}
			else if (tmpbusinessKey instanceof byte[]) businessKey = (byte[]) tmpbusinessKey;
			else if (tmpbusinessKey instanceof String) businessKey = ((String) tmpbusinessKey).getBytes();			
			else if (tmpbusinessKey instanceof Character) {businessKey = new byte[1];businessKey[0] = (byte)(((Character)tmpbusinessKey) & 0xff);}
			else if (tmpbusinessKey instanceof Byte) {businessKey = new byte[1];businessKey[0] = (Byte) tmpbusinessKey;} 
			else businessKey = null;
			if (businessKey == null) {
				throw new SydApiException("businessKey 是必须字段", -1);
			}			
			bs.put(businessKey);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);	
		}
		
		// separator is written, and required, only when the script's flag is true; otherwise no
		// byte goes between businessKey and zmkSolution.
		if (script.separator()){
			try {
				byte[] separator = null;
				Object tmpseparator = data.get("separator");
				if (tmpseparator instanceof Integer) {separator = String.format("%d", tmpseparator).getBytes();}
				else if (tmpseparator instanceof byte[]) separator = (byte[]) tmpseparator;
				else if (tmpseparator instanceof String) separator = ((String) tmpseparator).getBytes();			
				else if (tmpseparator instanceof Character) {separator = new byte[1];separator[0] = (byte)(((Character)tmpseparator) & 0xff);}
				else if (tmpseparator instanceof Byte) {separator = new byte[1];separator[0] = (Byte) tmpseparator;} 
				else separator = null;
				if (separator == null) {
					throw new SydApiException("separator 是必须字段", -1);
				}			
				bs.put(separator);
			} catch (Exception e) {
				throw new SydApiException("separator 填充错误", -1);	
			}
		}
		
		try {
			byte[] zmkSolution = null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if (tmpzmkSolution instanceof Integer) {zmkSolution = String.format("%01d", tmpzmkSolution).getBytes();}
			else if (tmpzmkSolution instanceof byte[]) zmkSolution = (byte[]) tmpzmkSolution;
			else if (tmpzmkSolution instanceof String) zmkSolution = ((String) tmpzmkSolution).getBytes();			
			else if (tmpzmkSolution instanceof Character) {zmkSolution = new byte[1];zmkSolution[0] = (byte)(((Character)tmpzmkSolution) & 0xff);}
			else if (tmpzmkSolution instanceof Byte) {zmkSolution = new byte[1];zmkSolution[0] = (Byte) tmpzmkSolution;} 
			else zmkSolution = null;
			// When zmkSolution is absent or of an unhandled type, nothing is written and no error
			// is raised, so the fields that follow move up.
			if (zmkSolution != null) {
				bs.put(zmkSolution);
			}		
		} catch (Exception e) {
			throw new SydApiException("zmkSolution 填充错误", -1);	
		}		
		
		try {
			byte[] lmkSolution = null;
			Object tmplmkSolution = data.get("lmkSolution");
			if (tmplmkSolution instanceof Integer) {lmkSolution = String.format("%01d", tmplmkSolution).getBytes();}
			else if (tmplmkSolution instanceof byte[]) lmkSolution = (byte[]) tmplmkSolution;
			else if (tmplmkSolution instanceof String) lmkSolution = ((String) tmplmkSolution).getBytes();			
			else if (tmplmkSolution instanceof Character) {lmkSolution = new byte[1];lmkSolution[0] = (byte)(((Character)tmplmkSolution) & 0xff);}
			else if (tmplmkSolution instanceof Byte) {lmkSolution = new byte[1];lmkSolution[0] = (Byte) tmplmkSolution;} 
			else lmkSolution = null;
			if (lmkSolution != null) {
				bs.put(lmkSolution);
			}		
		} catch (Exception e) {
			throw new SydApiException("lmkSolution 填充错误", -1);	
		}		
		
		try {
			byte[] keyCheckType = null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if (tmpkeyCheckType instanceof Integer) {keyCheckType = String.format("%01d", tmpkeyCheckType).getBytes();}
			else if (tmpkeyCheckType instanceof byte[]) keyCheckType = (byte[]) tmpkeyCheckType;
			else if (tmpkeyCheckType instanceof String) keyCheckType = ((String) tmpkeyCheckType).getBytes();			
			else if (tmpkeyCheckType instanceof Character) {keyCheckType = new byte[1];keyCheckType[0] = (byte)(((Character)tmpkeyCheckType) & 0xff);}
			else if (tmpkeyCheckType instanceof Byte) {keyCheckType = new byte[1];keyCheckType[0] = (Byte) tmpkeyCheckType;} 
			else keyCheckType = null;
			// keyCheckType follows the same optional rule as zmkSolution and lmkSolution.
			if (keyCheckType != null) {
				bs.put(keyCheckType);
			}		
		} catch (Exception e) {
			throw new SydApiException("keyCheckType 填充错误", -1);	
		}		
		
		if (script.tailSep()){
			// These fixed bytes are written only when tailSep() is true, ahead of the optional
			// tail.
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
			// tail is optional and comes last, so it needs no size marker; parse likewise takes
			// all remaining bytes as tail.
			if (tail != null) {
				bs.put(tail);
			}		
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);	
		}		
		
		
		//计算包体长度
		int len = bs.position() - 2;
		// Big-endian two-byte length of everything after the prefix: a 300-byte body gives 300/256
		// = 1 and 300%256 = 44, so the bytes are 0x01 0x2C; absolute puts leave the position at
		// the end of the body.
		bs.put(0, (byte)(0xff & (len / 256)));
		bs.put(1, (byte)(0xff & (len % 256)));
		
		// The buffer is returned unflipped: the message is the bytes before position, and limit is
		// still the full capacity.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip sets limit to the current position and position to zero, so bb must arrive
		// positioned just after the last received byte; a buffer that is already flipped would end
		// up with limit 0.
		bb.flip();
		
		ScriptForMG script = new ScriptForMG();
		SectionWrap root = new SectionWrap();
		// root goes to the script before any section is added, so lmkLen() and keyCheckLen()
		// below run with the earlier sections already in root.
		script.set$final(root);

		script.set$packet(params);
		
		// Fields are read in wire order, and each bb.get throws BufferUnderflowException if fewer
		// bytes remain than the array size; the length read here is stored but does not limit what
		// is read later.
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
			
			// The reply counts as a success when both bytes are 0x30 or both are zero; any other
			// pair skips the key fields, and root then holds only length, header, command and data
			// with error.
			if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)){
				

				
					SectionValue takZmkHeadSV = new SectionValue();
					int takZmkHeadLen = 1;
					takZmkHeadSV.setEn("takZmkHead");
					byte[] takZmkHeadB = new byte[takZmkHeadLen];
					takZmkHeadSV.setValue(takZmkHeadB);
					bb.get(takZmkHeadB);		
					dataSW.add(takZmkHeadSV);

					
					SectionValue takZmkSV = new SectionValue();			
					// The size comes from the script, which sees root as filled so far; a negative
					// value would make the array allocation throw NegativeArraySizeException.
					int takZmkLen  = script.lmkLen();
					takZmkSV.setEn("takZmk");
					byte[] takZmkB = new byte[takZmkLen];
					takZmkSV.setValue(takZmkB);
					bb.get(takZmkB);		
					dataSW.add(takZmkSV);
				

				
					SectionValue keyCheckSV = new SectionValue();			
					int keyCheckLen  = script.keyCheckLen();
					keyCheckSV.setEn("keyCheck");
					byte[] keyCheckB = new byte[keyCheckLen];
					keyCheckSV.setValue(keyCheckB);
					bb.get(keyCheckB);		
					dataSW.add(keyCheckSV);
				
				
					SectionValue tailSepSV = new SectionValue();
					int tailSepLen = 1;
					// tailSep is read only if a byte remains, so a reply that ends right after
					// keyCheck still parses.
					if (bb.remaining() >= tailSepLen) {			
						tailSepSV.setEn("tailSep");
						byte[] tailSepB = new byte[tailSepLen];
						tailSepSV.setValue(tailSepB);
						bb.get(tailSepB);		
						dataSW.add(tailSepSV);
					}
				
					SectionValue tailSV = new SectionValue();
					// The tail takes every byte left after tailSep, so this check always passes and
					// tail is an empty value only when none remain.
					int tailLen = bb.remaining();
					if (bb.remaining() >= tailLen) {			
						tailSV.setEn("tail");
						byte[] tailB = new byte[tailLen];
						tailSV.setValue(tailB);
						bb.get(tailB);		
						dataSW.add(tailSV);
					}
				
				// Both branches wrap root in the same Protocol and differ only in how many
				// sections root holds.
				return new Packet(new Protocol(null, null, null, root, ""));				
			}
			
		return new Packet(new Protocol(null, null, null, root, ""));
		
	}	
	
}
