/*
 * Encodes a request map into a length-prefixed byte frame and decodes the matching response into a
 * section tree. rend writes a two-byte placeholder, the header, two fixed command bytes and the
 * fields of the "data" sub-map. A new ScriptForSD, given the request map, decides which optional
 * fields are sent and supplies the length values. parse flips the received buffer and reads
 * fixed-width sections into a SectionWrap that it also hands to a new script, which supplies the
 * variable ciphertext length. Each call builds its own script, so the two methods share no state.
 */
package gallador.welbera.main.proto;

import com.welbera.proto.ProtoOpt;

public class ProtoSD extends ProtoOpt {
	
	public java.nio.ByteBuffer rend(java.util.Map<String, Object> params) {
		// The buffer comes back unflipped, with its position just past the last byte written and
		// its limit at 10240, so a caller must flip it before reading. Writing past the capacity
		// throws BufferOverflowException, which becomes SydApiException only where it happens
		// inside a try block.
		java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);
		gallador.welbera.main.script.ScriptForSD script = new gallador.welbera.main.script.ScriptForSD();
		script.set$packet(params);
		int len = 0;
		// Two zero bytes reserve room for the length prefix; they are overwritten at the end, once
		// the frame size is known.
		bs.put(new byte[2]);
		// 报文头
		try {
			// Any exception raised in this block, whether from the required-field check or from
			// the buffer, leaves through the catch below as SydApiException with code -1.
			byte[] headerB = null;
			Object headerO = params.get("header");
			// An Integer becomes zero-padded ASCII decimal, so 42 gives the eight bytes of
			// "00000042". A String uses the platform default charset, and a Character or Byte
			// gives one byte, keeping only the low eight bits of a char. A missing or other-typed
			// value leaves headerB null.
			if (headerO instanceof Integer) {
				headerB = java.lang.String.format("%08d", headerO)
						.getBytes();
			} else if (headerO instanceof byte[]) {
				headerB = (byte[]) headerO;
			} else if (headerO instanceof java.lang.String) {
				headerB = ((java.lang.String) headerO).getBytes();
			} else if (headerO instanceof java.lang.Character) {
				headerB = new byte[1];
				headerB[0] = (byte) (0xff & ((Character) headerO));
			} else if (headerO instanceof Byte) {
				headerB = new byte[1];
				headerB[0] = (Byte) headerO;
			} else {
				headerB = null;
			}
			if (headerB == null) {
				throw new com.welbera.SydApiException("header 是必须字段", -1);
			}
			bs.put(headerB);
		} catch (Exception e) {
			throw new com.welbera.SydApiException("header 填充错误", -1);
		}
		// 命令
		bs.put(com.welbera.proto.Util.hexString2Bytes("5344"));
		// body is the "data" sub-map. If it is absent, the first body.get call below throws
		// NullPointerException outside any try block, so that error is not turned into
		// SydApiException.
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> body = (java.util.Map<String, Object>) params
				.get("data");
 
		// Unboxing throws if storageType$option is missing or not an Integer. Option 0 writes one
		// byte from hex "30" and option 1 one byte from hex "31"; any other number writes nothing,
		// which makes the frame one byte shorter.
		switch ((Integer) body.get("storageType$option")) {
		case 0:
			bs.put(com.welbera.proto.Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(com.welbera.proto.Util.hexString2Bytes("31"));
			break;
		default:
			break;
		}
 
		// The script decides from the request map whether keyIndex is sent. When it is, an Integer
		// is padded to 27 ASCII digits, so 5 becomes 26 zeros followed by "5".
		if(script.keyIndex()){
			try {
				byte[] tB = null;
				Object tO = body.get("keyIndex");
				if (tO instanceof Integer) {
					tB = java.lang.String.format("%027d", tO).getBytes();
				} else if (tO instanceof byte[]) {
					tB = (byte[]) tO;
				} else if (tO instanceof java.lang.String) {
					tB = ((java.lang.String) tO).getBytes();
				} else if (tO instanceof java.lang.Character) {
					tB = new byte[1];
					tB[0] = (byte) (0xff & ((Character) tO));
				} else if (tO instanceof Byte) {
					tB = new byte[1];
					tB[0] = (Byte) tO;
				} else {
					tB = null;
				}
				if (tB == null) {
					throw new com.welbera.SydApiException(
							"keyIndex 是必须字段", -1);
				}
				bs.put(tB);
			} catch (Exception e) {
				throw new com.welbera.SydApiException("keyIndex 填充错误", -1);
			}
		}
		
		
		// algorithmKey is always written; an Integer is padded to two digits, so 3 becomes "03".
		try {
			byte[] tB = null;
			Object tO = body.get("algorithmKey");
			if (tO instanceof Integer) {
				tB = java.lang.String.format("%02d", tO).getBytes();
			} else if (tO instanceof byte[]) {
				tB = (byte[]) tO;
			} else if (tO instanceof java.lang.String) {
				tB = ((java.lang.String) tO).getBytes();
			} else if (tO instanceof java.lang.Character) {
				tB = new byte[1];
				tB[0] = (byte) (0xff & ((Character) tO));
			} else if (tO instanceof Byte) {
				tB = new byte[1];
				tB[0] = (Byte) tO;
			} else {
				tB = null;
			}
			if (tB == null) {
				throw new com.welbera.SydApiException("algorithmKey 是必须字段",
						-1);
			}
			bs.put(tB);
		} catch (Exception e) {
			throw new com.welbera.SydApiException("algorithmKey 填充错误", -1);
		}
 
		// The private key length comes from the script, not from body. An Integer is padded to
		// four digits, so 256 gives "0256". Unlike the body fields, a null or unlisted type writes
		// nothing and raises no error.
		if(script.privateKeyLen()){
			Object tO = script.getPrivateKeyLen();
			if (tO instanceof Integer) {
				bs.put(java.lang.String.format("%04d", tO).getBytes());
			} else if (tO instanceof byte[]) {
				bs.put((byte[]) tO);
			} else if (tO instanceof java.lang.String) {
				bs.put(((java.lang.String) tO).getBytes());
			} else if (tO instanceof java.lang.Character) {
				bs.put((byte) (0xff & ((Character) tO)));
			} else if (tO instanceof Byte) {
				bs.put((Byte) tO);
			}
		}

		if(script.privateKey()){
			try {
				byte[] tB = null;
				Object tO = body.get("privateKey");
				if (tO instanceof Integer) {
					// Integers here are written unpadded, so 7 gives the single byte of "7"; byte
					// arrays and strings go in exactly as given.
					tB = java.lang.String.format("%d", tO).getBytes();
				} else if (tO instanceof byte[]) {
					tB = (byte[]) tO;
				} else if (tO instanceof java.lang.String) {
					tB = ((java.lang.String) tO).getBytes();
				} else if (tO instanceof java.lang.Character) {
					tB = new byte[1];
					tB[0] = (byte) (0xff & ((Character) tO));
				} else if (tO instanceof Byte) {
					tB = new byte[1];
					tB[0] = (Byte) tO;
				} else {
					tB = null;
				}
				if (tB == null) {
					throw new com.welbera.SydApiException(
							"privateKey 是必须字段", -1);
				}
				bs.put(tB);
			} catch (Exception e) {
				throw new com.welbera.SydApiException("privateKey 填充错误", -1);
			}
		}
 
		// The input length is supplied by the script and written just ahead of the data, with the
		// same type rules and the same silent skip as the private key length.
		Object tO = script.getInputDataLen();
		if (tO instanceof Integer) {
			bs.put(java.lang.String.format("%04d", tO).getBytes());
		} else if (tO instanceof byte[]) {
			bs.put((byte[]) tO);
		} else if (tO instanceof java.lang.String) {
			bs.put(((java.lang.String) tO).getBytes());
		} else if (tO instanceof java.lang.Character) {
			bs.put((byte) (0xff & ((Character) tO)));
		} else if (tO instanceof Byte) {
			bs.put((Byte) tO);
		}
 
		// inputData is required whatever the script reports; a missing value ends rend with
		// SydApiException.
		try {
			byte[] tB = null;
			Object tO2 = body.get("inputData");
			if (tO2 instanceof Integer) {
				tB = java.lang.String.format("%d", tO2).getBytes();
			} else if (tO2 instanceof byte[]) {
				tB = (byte[]) tO2;
			} else if (tO2 instanceof java.lang.String) {
				tB = ((java.lang.String) tO2).getBytes();
			} else if (tO2 instanceof java.lang.Character) {
				tB = new byte[1];
				tB[0] = (byte) (0xff & ((Character) tO2));
			} else if (tO2 instanceof Byte) {
				tB = new byte[1];
				tB[0] = (Byte) tO2;
			} else {
				tB = null;
			}
			if (tB == null) {
				throw new com.welbera.SydApiException("inputData 是必须字段", -1);
			}
			bs.put(tB);
		} catch (Exception e) {
			throw new com.welbera.SydApiException("inputData 填充错误", -1);
		}
		// The prefix counts every byte after itself, stored big-endian. A 10240-byte buffer caps
		// the count at 10238, so it always fits in two bytes; 300, for example, is stored as 1
		// then 44.
		len = bs.position() - 2;
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
	  	return bs;
 
	}

	public com.welbera.proto.Packet parse(java.nio.ByteBuffer bb,
			java.util.Map<String, Object> params) {
		// bb must still be in write mode, with its position at the end of the received bytes,
		// because flip turns that position into the read limit.
		bb.flip();
		gallador.welbera.main.script.ScriptForSD script = new gallador.welbera.main.script.ScriptForSD();
 
		// The root is handed to the script before any section is added, so every section added
		// later can be reached through that same object.
		com.welbera.proto.section.SectionWrap root = new com.welbera.proto.section.SectionWrap();
		script.set$final(root);
 
		script.set$packet(params);
 
		com.welbera.proto.section.SectionValue lengthSV = new com.welbera.proto.section.SectionValue();
		lengthSV.setEn("length");
		// Reads run in a fixed order and width: 2 length bytes, 8 header bytes, 2 command bytes,
		// then 2 error bytes inside "data". A shorter buffer makes get throw
		// BufferUnderflowException, and the stored length field is never used to bound the reads.
		int lengthLen = 2;
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
 
 
		com.welbera.proto.section.SectionValue headerSV = new com.welbera.proto.section.SectionValue();
		headerSV.setEn("header");
		int headerLen = 8;
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
 
 
		com.welbera.proto.section.SectionValue commandSV = new com.welbera.proto.section.SectionValue();
		commandSV.setEn("command");
		int commandLen = 2;
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
 
		com.welbera.proto.section.SectionWrap dataSW = new com.welbera.proto.section.SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
 
		com.welbera.proto.section.SectionValue errorSV = new com.welbera.proto.section.SectionValue();
		errorSV.setEn("error");
		// The error section is tagged with format "X"; only its raw bytes decide the branch below.
		errorSV.setFormat("X");
		int errorLen = 2;
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
 
		// Success is either the ASCII pair '0','0' or two zero bytes. Any other code ends the data
		// section after the error field.
		if ((('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0))) {
 
			com.welbera.proto.section.SectionValue keyCiphertextLenSV = new com.welbera.proto.section.SectionValue();
			keyCiphertextLenSV.setEn("keyCiphertextLen");
			int keyCiphertextLenLen = 4;
			byte[] keyCiphertextLenB = new byte[keyCiphertextLenLen];
			keyCiphertextLenSV.setValue(keyCiphertextLenB);
			bb.get(keyCiphertextLenB);
			dataSW.add(keyCiphertextLenSV);
 
			com.welbera.proto.section.SectionValue keyCiphertextSV = new com.welbera.proto.section.SectionValue();
			// The ciphertext size comes from the script, not from the four bytes just read here; a
			// negative size makes the allocation throw NegativeArraySizeException.
			int keyCiphertextLen = script.getKeyCiphertextLen();
			keyCiphertextSV.setEn("keyCiphertext");
			byte[] keyCiphertextB = new byte[keyCiphertextLen];
			keyCiphertextSV.setValue(keyCiphertextB);
			bb.get(keyCiphertextB);
			dataSW.add(keyCiphertextSV);
		}
 
		// The returned Protocol carries only the root tree; its other arguments are null.
		return new com.welbera.proto.Packet(new com.welbera.proto.Protocol(null, null,null, root, ""));
	}
}
