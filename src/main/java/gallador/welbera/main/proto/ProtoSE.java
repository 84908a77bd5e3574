/*
 * Encodes a request map into a length-prefixed byte frame and decodes the reply into a section
 * tree, using the same frame layout as ProtoSD with a different command and field set. rend writes
 * two placeholder bytes, the header, the command bytes, a key length supplied by the script, the
 * key, algorithmKey, an iv only when the script reports CBC use, a script-supplied input length
 * and inputData, then fills in the byte count. parse reads fixed-width sections into a SectionWrap
 * shared with a new ScriptForSE, which provides the ciphertext length. A new script is built on
 * every call, so nothing carries over between calls.
 */
package gallador.welbera.main.proto;

import com.welbera.proto.ProtoOpt;

public class ProtoSE extends ProtoOpt {

	public java.nio.ByteBuffer rend(java.util.Map<String, Object> params) {
		// The buffer is returned unflipped, positioned after the last byte written. Overflowing
		// its 10240 bytes throws BufferOverflowException, which becomes SydApiException only
		// inside a try block.
		java.nio.ByteBuffer bs = java.nio.ByteBuffer.allocate(10240);
		gallador.welbera.main.script.ScriptForSE script = new gallador.welbera.main.script.ScriptForSE();
		script.set$packet(params);
		int len = 0;
		// Placeholder for the two-byte length, overwritten once the frame is complete.
		bs.put(new byte[2]);
		// 报文头
		try {
			// Any exception in this block, including the required-field check, is rethrown by the
			// catch as SydApiException with code -1.
			byte[] headerB = null;
			Object headerO = params.get("header");
			// An Integer header is zero-padded to eight ASCII digits, so 1234 gives "00001234". A
			// Character keeps only its low eight bits.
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
		bs.put(com.welbera.proto.Util.hexString2Bytes("5345"));
		// If "data" is absent, body.get below throws NullPointerException outside a try block, so
		// that error is not turned into SydApiException.
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> body = (java.util.Map<String, Object>) params
				.get("data");

		// The key length is taken from the script and written before the key. An Integer becomes
		// four ASCII digits, so 16 gives "0016"; a null or unlisted type writes nothing, without
		// error.
		Object tO = script.keyLen();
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

		try {
			byte[] tB = null;
			Object tO2 = body.get("key");
			// Key integers are written without padding, so the field width depends on how many
			// digits the number has.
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
				throw new com.welbera.SydApiException("key 是必须字段", -1);
			}
			bs.put(tB);
		} catch (Exception e) {
			throw new com.welbera.SydApiException("key 填充错误", -1);
		}

		try {
			byte[] tB = null;
			Object tO2 = body.get("algorithmKey");
			if (tO2 instanceof Integer) {
				// An Integer algorithmKey is padded to two digits, so 1 becomes "01".
				tB = java.lang.String.format("%02d", tO2).getBytes();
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
				throw new com.welbera.SydApiException("algorithmKey 是必须字段",
						-1);
			}
			bs.put(tB);
		} catch (Exception e) {
			throw new com.welbera.SydApiException("algorithmKey 填充错误", -1);
		}

		// The iv is sent only when the script reports CBC use; in that case it is required, and a
		// missing iv ends rend with SydApiException code -1.
		if (script.useCbc()) {
			try {
				byte[] tB = null;
				Object tO2 = body.get("iv");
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
					throw new com.welbera.SydApiException("iv 是必须字段", -1);
				}
				bs.put(tB);
			} catch (Exception e) {
				throw new com.welbera.SydApiException("iv 填充错误", -1);
			}
		}

		// tO is reused for the input length supplied by the script, which follows the same type
		// rules and silent skip as the key length.
		tO = script.getInputDataLen();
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
		// Counts the bytes after the two-byte prefix and stores them big-endian; 1000, for
		// example, becomes 3 then 232.
		len = bs.position() - 2;
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
		return bs;
	}

	public com.welbera.proto.Packet parse(java.nio.ByteBuffer bb,
			java.util.Map<String, Object> params) {
		// Assumes bb is still in write mode with its position at the end of the received data,
		// since flip makes that position the read limit.
		bb.flip();
		gallador.welbera.main.script.ScriptForSE script = new gallador.welbera.main.script.ScriptForSE();

		com.welbera.proto.section.SectionWrap root = new com.welbera.proto.section.SectionWrap();
		// Sections added to root after this call are visible through the script's reference to the
		// same object.
		script.set$final(root);

		script.set$packet(params);

		com.welbera.proto.section.SectionValue lengthSV = new com.welbera.proto.section.SectionValue();
		lengthSV.setEn("length");
		// Fixed widths are read in order: 2 for length, 8 for header, 2 for command and 2 for the
		// error code. A short buffer throws BufferUnderflowException, and the stored length is not
		// checked against what remains.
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
		errorSV.setFormat("X");
		int errorLen = 2;
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);

		// Only the ASCII pair "00" or two zero bytes count as success and lead to reading the
		// ciphertext fields.
		if ((('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0))) {

			com.welbera.proto.section.SectionValue keyCiphertextLenSV = new com.welbera.proto.section.SectionValue();
			keyCiphertextLenSV.setEn("keyCiphertextLen");
			int keyCiphertextLenLen = 4;
			byte[] keyCiphertextLenB = new byte[keyCiphertextLenLen];
			keyCiphertextLenSV.setValue(keyCiphertextLenB);
			bb.get(keyCiphertextLenB);
			dataSW.add(keyCiphertextLenSV);

			com.welbera.proto.section.SectionValue keyCiphertextSV = new com.welbera.proto.section.SectionValue();
			// The ciphertext size is taken from the script, not decoded here from the four length
			// bytes just read.
			int keyCiphertextLen = script.getKeyCiphertextLen();
			keyCiphertextSV.setEn("keyCiphertext");
			byte[] keyCiphertextB = new byte[keyCiphertextLen];
			keyCiphertextSV.setValue(keyCiphertextB);
			bb.get(keyCiphertextB);
			dataSW.add(keyCiphertextSV);
		}

		// Only the root tree is passed on; the Protocol's other arguments are null.
		return new com.welbera.proto.Packet(new com.welbera.proto.Protocol(
				null, null, null, root, ""));
	}
}
