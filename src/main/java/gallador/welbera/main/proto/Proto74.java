/*
 * Encodes a request into a length-prefixed byte frame and decodes the reply into a tree of named
 * sections. rend writes a two-byte length placeholder, the header, constant command bytes, and
 * then fields from the packet's "data" map, many of them gated by ScriptFor74 predicates, before
 * it backfills the length. parse reads the length, the 8-byte header, the 2-byte command and a
 * 2-byte error code. It reads a signature and a tail only when that code is ASCII "00" or two zero
 * bytes. Each call builds a fresh ScriptFor74 and hands it the packet (and in parse also the
 * root), so the script's answers depend on that call's data.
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

import gallador.welbera.main.script.ScriptFor74;

public class Proto74 extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> rstPacket) {
		// The buffer has a fixed capacity of 10240 bytes, and writing past it throws
		// BufferOverflowException. Inside the try blocks that exception becomes a SydApiException,
		// while elsewhere it propagates unchanged. The buffer is returned unflipped, with its
		// position just after the last byte.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor74 s = new ScriptFor74();
		// The script gets the packet so that its predicates and length helpers can look at the
		// same fields that are being written.
		s.set$packet(rstPacket);
		bs.put(new byte[2]);	// length placeholder
		
		byte[] currTmp = null;
		Object currObj = null;

		// An Integer header becomes eight zero-padded digits, so 123 is written as "00000123".
		// Strings use the platform default charset. A null or unsupported type raises the "是必须字段"
		// error.
		currTmp = null;
		try {
			currObj = rstPacket.get("header");
			if (currObj instanceof Integer) {
				currTmp = String.format("%08d", currObj).getBytes();
			} else if (currObj instanceof byte[]) {
				currTmp = (byte[]) currObj;
			} else if (currObj instanceof String) {
				currTmp = ((String) currObj).getBytes();
			} else if (currObj instanceof Character) {
				currTmp = new byte[1];
				currTmp[0] = (byte) (0xFF & (Character) currObj);
			} else if (currObj instanceof Byte) {
				currTmp = new byte[1];
				currTmp[0] = (Byte) currObj;
			} else {
				currTmp = null;
			}
			if (null != currTmp) {
				bs.put(currTmp);
			} else {
				throw new SydApiException("header 是必须字段", -1);
			}
		} catch (Exception e) {
			// This catch replaces every exception, including the "是必须字段" one thrown just above, so
			// the caller only ever sees the "填充错误" message.
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("3734"));
		// Nothing here is wrapped in a try block. If "data" is missing, data.get throws a
		// NullPointerException, and a non-Map value fails the cast.
		currObj = rstPacket.get("data");
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) currObj;
		// A null option throws on unboxing. Any value other than 0 or 1 writes no byte at all.
		switch((Integer) data.get("signatureDataType$option")) {
		case 0 :
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1 :
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		if (s.hashData()) {
			try {
				currTmp = null;
				currObj = data.get("hashData");
				if (currObj instanceof Integer) {
					// Unlike the header, Integers in these optional fields are not padded, so 42
					// is written as "42".
					currTmp = String.format("%d", currObj).getBytes();
				} else if (currObj instanceof byte[]) {
					currTmp = (byte[]) currObj;
				} else if (currObj instanceof String) {
					currTmp = ((String) currObj).getBytes();
				} else if (currObj instanceof Character) {
					currTmp = new byte[1];
					currTmp[0] = (byte) (0xFF & (Character) currObj);
				} else if (currObj instanceof Byte) {
					currTmp = new byte[1];
					currTmp[0] = (Byte) currObj;
				} else {
					currTmp = null;
				}
				if (null != currTmp) {
					bs.put(currTmp);
				} else {
					throw new SydApiException("hashData 是必须字段", -1);
				}
			} catch (Exception e) {
				throw new SydApiException("hashData 填充错误", -1);
			}
		}

		// Length prefixes come from the script, not from the data map. An Integer is written as at
		// least two digits, so 7 becomes "07" and 123 stays "123". An unsupported type or null
		// writes nothing and raises no error.
		if (s.userIdLength()) {
			currObj = s.userIdLen();
			if (currObj instanceof Integer) {
				bs.put(String.format("%02d", currObj).getBytes());
			} else if (currObj instanceof byte[]) {
				bs.put((byte[]) currObj);
			} else if (currObj instanceof String) {
				bs.put(((String) currObj).getBytes());
			} else if (currObj instanceof Character) {
				bs.put((byte) (0xFF & (Character) currObj));
			} else if (currObj instanceof Byte) {
				bs.put((Byte) currObj);
			}
		}

		if (s.userId()) {
			try {
				currTmp = null;
				currObj = data.get("userId");
				if (currObj instanceof Integer) {
					currTmp = String.format("%d", currObj).getBytes();
				} else if (currObj instanceof byte[]) {
					currTmp = (byte[]) currObj;
				} else if (currObj instanceof String) {
					currTmp = ((String) currObj).getBytes();
				} else if (currObj instanceof Character) {
					currTmp = new byte[1];
					currTmp[0] = (byte) (0xFF & (Character) currObj);
				} else if (currObj instanceof Byte) {
					currTmp = new byte[1];
					currTmp[0] = (Byte) currObj;
				} else {
					currTmp = null;
				}
				if (null != currTmp) {
					bs.put(currTmp);
				} else {
					throw new SydApiException("userId 是必须字段", -1);
				}
			} catch (Exception e) {
				throw new SydApiException("userId 填充错误", -1);
			}
		}

		if (s.publicKeyLength()) {
			currObj = s.publicKeyLen();
			if (currObj instanceof Integer) {
				// Four-digit zero padding is used here and for the other length fields below, so
				// 64 becomes "0064".
				bs.put(String.format("%04d", currObj).getBytes());
			} else if (currObj instanceof byte[]) {
				bs.put((byte[]) currObj);
			} else if (currObj instanceof String) {
				bs.put(((String) currObj).getBytes());
			} else if (currObj instanceof Character) {
				bs.put((byte) (0xFF & (Character) currObj));
			} else if (currObj instanceof Byte) {
				bs.put((Byte) currObj);
			}
		}

		if (s.publicKey()) {
			try {
				currTmp = null;
				currObj = data.get("publicKey");
				if (currObj instanceof Integer) {
					currTmp = String.format("%d", currObj).getBytes();
				} else if (currObj instanceof byte[]) {
					currTmp = (byte[]) currObj;
				} else if (currObj instanceof String) {
					currTmp = ((String) currObj).getBytes();
				} else if (currObj instanceof Character) {
					currTmp = new byte[1];
					currTmp[0] = (byte) (0xFF & (Character) currObj);
				} else if (currObj instanceof Byte) {
					currTmp = new byte[1];
					currTmp[0] = (Byte) currObj;
				} else {
					currTmp = null;
				}
				if (null != currTmp) {
					bs.put(currTmp);
				} else {
					throw new SydApiException("publicKey 是必须字段", -1);
				}
			} catch (Exception e) {
				throw new SydApiException("publicKey 填充错误", -1);
			}
		}

		if (s.dataLength()) {
			currObj = s.dataLen();
			if (currObj instanceof Integer) {
				bs.put(String.format("%04d", currObj).getBytes());
			} else if (currObj instanceof byte[]) {
				bs.put((byte[]) currObj);
			} else if (currObj instanceof String) {
				bs.put(((String) currObj).getBytes());
			} else if (currObj instanceof Character) {
				bs.put((byte) (0xFF & (Character) currObj));
			} else if (currObj instanceof Byte) {
				bs.put((Byte) currObj);
			}
		}

		if (s.infoData()) {
			try {
				currTmp = null;
				currObj = data.get("infoData");
				if (currObj instanceof Integer) {
					currTmp = String.format("%d", currObj).getBytes();
				} else if (currObj instanceof byte[]) {
					currTmp = (byte[]) currObj;
				} else if (currObj instanceof String) {
					currTmp = ((String) currObj).getBytes();
				} else if (currObj instanceof Character) {
					currTmp = new byte[1];
					currTmp[0] = (byte) (0xFF & (Character) currObj);
				} else if (currObj instanceof Byte) {
					currTmp = new byte[1];
					currTmp[0] = (Byte) currObj;
				} else {
					currTmp = null;
				}
				if (null != currTmp) {
					bs.put(currTmp);
				} else {
					throw new SydApiException("infoData 是必须字段", -1);
				}
			} catch (Exception e) {
				throw new SydApiException("infoData 填充错误", -1);
			}
		}

		// privateKeyTag is always written and must be present. An Integer is padded to 27 digits.
		try {
			currTmp = null;
			currObj = data.get("privateKeyTag");
			if (currObj instanceof Integer) {
				currTmp = String.format("%027d", currObj).getBytes();
			} else if (currObj instanceof byte[]) {
				currTmp = (byte[]) currObj;
			} else if (currObj instanceof String) {
				currTmp = ((String) currObj).getBytes();
			} else if (currObj instanceof Character) {
				currTmp = new byte[1];
				currTmp[0] = (byte) (0xFF & (Character) currObj);
			} else if (currObj instanceof Byte) {
				currTmp = new byte[1];
				currTmp[0] = (Byte) currObj;
			} else {
				currTmp = null;
			}
			if (null != currTmp) {
				bs.put(currTmp);
			} else {
				throw new SydApiException("privateKeyTag 是必须字段", -1);
			}
		} catch (Exception e) {
			throw new SydApiException("privateKeyTag 填充错误", -1);
		}

		// The same useLocalKey predicate gates both this length and the privateKey that follows,
		// so the two are written together or not at all.
		if (s.useLocalKey()) {
			currObj = s.privateKeyLen();
			if (currObj instanceof Integer) {
				bs.put(String.format("%04d", currObj).getBytes());
			} else if (currObj instanceof byte[]) {
				bs.put((byte[]) currObj);
			} else if (currObj instanceof String) {
				bs.put(((String) currObj).getBytes());
			} else if (currObj instanceof Character) {
				bs.put((byte) (0xFF & (Character) currObj));
			} else if (currObj instanceof Byte) {
				bs.put((Byte) currObj);
			}
		}

		if (s.useLocalKey()) {
			try {
				currTmp = null;
				currObj = data.get("privateKey");
				if (currObj instanceof Integer) {
					currTmp = String.format("%d", currObj).getBytes();
				} else if (currObj instanceof byte[]) {
					currTmp = (byte[]) currObj;
				} else if (currObj instanceof String) {
					currTmp = ((String) currObj).getBytes();
				} else if (currObj instanceof Character) {
					currTmp = new byte[1];
					currTmp[0] = (byte) (0xFF & (Character) currObj);
				} else if (currObj instanceof Byte) {
					currTmp = new byte[1];
					currTmp[0] = (Byte) currObj;
				} else {
					currTmp = null;
				}
				if (null != currTmp) {
					bs.put(currTmp);
				} else {
					throw new SydApiException("privateKey 是必须字段", -1);
				}
			} catch (Exception e) {
				throw new SydApiException("privateKey 填充错误", -1);
			}
		}

		if (s.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}

		// The tail is optional: when it is null or of an unsupported type, nothing is written and
		// no error is raised.
		try {
			currTmp = null;
			currObj = data.get("tail");
			if (currObj instanceof Integer) {
				currTmp = String.format("%d", currObj).getBytes();
			} else if (currObj instanceof byte[]) {
				currTmp = (byte[]) currObj;
			} else if (currObj instanceof String) {
				currTmp = ((String) currObj).getBytes();
			} else if (currObj instanceof Character) {
				currTmp = new byte[1];
				currTmp[0] = (byte) (0xFF & (Character) currObj);
			} else if (currObj instanceof Byte) {
				currTmp = new byte[1];
				currTmp[0] = (Byte) currObj;
			} else {
				currTmp = null;
			}
			if (null != currTmp) {
				bs.put(currTmp);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// length fill
		int lenL = bs.position() - 2;
		// The length excludes the two-byte prefix itself and is stored big-endian with absolute
		// puts, which leave the position unchanged. For example, 300 bytes give 300/256 = 1 and
		// 300%256 = 44, so the prefix is 0x01 0x2C.
		bs.put(0, (byte) (0xFF & (lenL / (256))));
		bs.put(1, (byte) (0xFF & (lenL % (256))));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> rstPacket) {
		// flip assumes the caller filled the buffer in write mode. Flipping a buffer that was
		// already flipped would set the limit to the current position.
		bb.flip();
		ScriptFor74 s = new ScriptFor74();
		SectionWrap root = new SectionWrap();
		s.set$final(root);
		s.set$packet(rstPacket);

		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// Each fixed-size get throws BufferUnderflowException when too few bytes remain. Nothing
		// checks the read length against the declared length.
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

		// The data wrap is attached before it is filled, so every section added to it later
		// appears under "data" in the root.
		root.add(dataSW);

		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);

		// Either ASCII "00" or two zero bytes counts as the code that carries a signature. Any
		// other code leaves data holding only the error section.
		if ((0x30 == errorB[0] && 0x30 == errorB[1]) || (0 == errorB[0] && 0 == errorB[1])) {
			SectionValue signatureLenSV = new SectionValue();
			int signatureLenLen = 4;
			signatureLenSV.setEn("signatureLen");
			byte[] signatureLenB = new byte[signatureLenLen];
			signatureLenSV.setValue(signatureLenB);
			bb.get(signatureLenB);
			dataSW.add(signatureLenSV);

			SectionValue signatureSV = new SectionValue();
			// The signature size comes from the script, which holds the root tree, rather than
			// from signatureLenB directly.
			int signatureLen = s.signatureLen();
			signatureSV.setEn("signature");
			byte[] signatureB = new byte[signatureLen];
			signatureSV.setValue(signatureB);
			bb.get(signatureB);
			dataSW.add(signatureSV);

			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The one-byte separator is read only when at least one byte is left, so a reply that
			// ends right after the signature has no tailSep section.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}

			SectionValue tailSV = new SectionValue();
			// The tail takes every byte that remains, so this check always passes and the tail
			// section is always present, empty when nothing is left.
			int tailLen = bb.remaining();
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		// This return gives the same shape of packet as the one above, with only length, header,
		// command and error filled in.
		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
