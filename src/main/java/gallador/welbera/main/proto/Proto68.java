/*
 * Builds one request type into a byte buffer and parses the matching response into a section tree.
 * rend writes a two-byte length prefix, then header, the bytes of hex string 3638 and the data
 * fields in a fixed order, turning each value into bytes by its runtime type. A ScriptFor68 built
 * from the same params supplies the length fields and decides whether the optional option bytes
 * and separator are written. parse reads fixed-width sections, then the key only when the error
 * code marks success, taking the key length from a script that holds the tree being built. Each
 * call makes its own script, so calls share no state.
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

import gallador.welbera.main.script.ScriptFor68;

/**
 * Both methods are stateless apart from the ScriptFor68 each creates, so one instance can serve
 * repeated calls.
 */
public class Proto68 extends ProtoOpt {

	/**
	 * Writes into a fixed 10240-byte buffer and returns it with its position at the end of the
	 * message, not flipped. Overflow while writing a field inside a try is rethrown as that
	 * field's 填充错误 error; overflow in the length or option writes propagates as
	 * BufferOverflowException.
	 */
	public ByteBuffer rend(Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor68 script = new ScriptFor68();
		script.set$packet(params);
		// Reserves the two prefix bytes that are filled in once the total length is known.
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			// An Integer header becomes eight zero-padded decimal digits, e.g. 42 gives the bytes
			// of "00000042"; String.getBytes uses the platform default charset, and a Character
			// keeps only its low 8 bits.
			if (tmpheader instanceof Integer) {
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (((Character) tmpheader) & 0xff);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte) tmpheader;
			} else {
				header = null;
			}
			// The catch below also catches this exception, so callers receive the 填充错误 message
			// whether the header is missing or fails to convert.
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			} else {
				bs.put(header);
			}
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}

		bs.put(Util.hexString2Bytes("3638"));
		// Unchecked cast; if data is absent, the DEK lookup throws NullPointerException, which is
		// reported as the DEK fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		try {
			byte[] DEK = null;
			Object tmpDEK = data.get("DEK");
			if (tmpDEK instanceof Integer) {
				// Unlike header, an Integer DEK is written as plain decimal with no padding, e.g.
				// 7 gives one byte.
				DEK = String.format("%d", tmpDEK).getBytes();
			} else if (tmpDEK instanceof byte[]) {
				DEK = (byte[]) tmpDEK;
			} else if (tmpDEK instanceof String) {
				DEK = ((String) tmpDEK).getBytes();
			} else if (tmpDEK instanceof Character) {
				DEK = new byte[1];
				DEK[0] = (byte) (((Character) tmpDEK) & 0xff);
			} else if (tmpDEK instanceof Byte) {
				DEK = new byte[1];
				DEK[0] = (byte) tmpDEK;
			} else {
				DEK = null;
			}
			if (DEK == null) {
				throw new SydApiException("DEK 是必须字段", -1);
			} else {
				bs.put(DEK);
			}
		} catch (Exception e) {
			throw new SydApiException("DEK 填充错误", -1);
		}

		// The script computes this length from the params; an Integer is written as four
		// zero-padded digits (12 gives "0012"), and null or any other type writes nothing.
		Object infoDataLen = script.infoDataLen();
		if (infoDataLen instanceof Integer) {
			bs.put(String.format("%04d", infoDataLen).getBytes());
		} else if (infoDataLen instanceof byte[]) {
			bs.put((byte[]) infoDataLen);
		} else if (infoDataLen instanceof String) {
			bs.put(((String) infoDataLen).getBytes());
		} else if (infoDataLen instanceof Character) {
			bs.put((byte) (((Character) infoDataLen) & 0xff));
		} else if (infoDataLen instanceof Byte) {
			bs.put((byte) infoDataLen);
		}


		try {
			byte[] infoData = null;
			Object tmpinfoData = data.get("infoData");
			if (tmpinfoData instanceof Integer) {
				infoData = String.format("%d", tmpinfoData).getBytes();
			} else if (tmpinfoData instanceof byte[]) {
				infoData = (byte[]) tmpinfoData;
			} else if (tmpinfoData instanceof String) {
				infoData = ((String) tmpinfoData).getBytes();
			} else if (tmpinfoData instanceof Character) {
				infoData = new byte[1];
				infoData[0] = (byte) (((Character) tmpinfoData) & 0xff);
			} else if (tmpinfoData instanceof Byte) {
				infoData = new byte[1];
				infoData[0] = (byte) tmpinfoData;
			} else {
				infoData = null;
			}
			if (infoData == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			} else {
				bs.put(infoData);
			}
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}

		// The option must be an Integer: 0 or 1 writes one byte, any other value writes nothing,
		// and null throws NullPointerException on unboxing, outside any try.
		Integer tmp0 = (Integer) (data.get("alg$option"));
		switch (tmp0) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}


		// The fillKey option byte is read and written only when the script enables it, so its map
		// entry may then be absent.
		if (script.fillKey()) {
			Integer tmp1 = (Integer) (data.get("fillKey$option"));
			switch (tmp1) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}

		}
		// Encoded by the same type rules as infoDataLen.
		Object publicKeyLen = script.publicKeyLen();
		if (publicKeyLen instanceof Integer) {
			bs.put(String.format("%04d", publicKeyLen).getBytes());
		} else if (publicKeyLen instanceof byte[]) {
			bs.put((byte[]) publicKeyLen);
		} else if (publicKeyLen instanceof String) {
			bs.put(((String) publicKeyLen).getBytes());
		} else if (publicKeyLen instanceof Character) {
			bs.put((byte) (((Character) publicKeyLen) & 0xff));
		} else if (publicKeyLen instanceof Byte) {
			bs.put((byte) publicKeyLen);
		}


		try {
			byte[] publicKey = null;
			Object tmppublicKey = data.get("publicKey");
			if (tmppublicKey instanceof Integer) {
				publicKey = String.format("%d", tmppublicKey).getBytes();
			} else if (tmppublicKey instanceof byte[]) {
				publicKey = (byte[]) tmppublicKey;
			} else if (tmppublicKey instanceof String) {
				publicKey = ((String) tmppublicKey).getBytes();
			} else if (tmppublicKey instanceof Character) {
				publicKey = new byte[1];
				publicKey[0] = (byte) (((Character) tmppublicKey) & 0xff);
			} else if (tmppublicKey instanceof Byte) {
				publicKey = new byte[1];
				publicKey[0] = (byte) tmppublicKey;
			} else {
				publicKey = null;
			}
			if (publicKey == null) {
				throw new SydApiException("publicKey 是必须字段", -1);
			} else {
				bs.put(publicKey);
			}
		} catch (Exception e) {
			throw new SydApiException("publicKey 填充错误", -1);
		}

		// Optional: a missing or unsupported value writes nothing and raises no error. %01d gives
		// the same digits as %d for any int.
		try {
			byte[] AlgorithmKey1 = null;
			Object tmpAlgorithmKey1 = data.get("AlgorithmKey1");
			if (tmpAlgorithmKey1 instanceof Integer) {
				AlgorithmKey1 = String.format("%01d", tmpAlgorithmKey1).getBytes();
			} else if (tmpAlgorithmKey1 instanceof byte[]) {
				AlgorithmKey1 = (byte[]) tmpAlgorithmKey1;
			} else if (tmpAlgorithmKey1 instanceof String) {
				AlgorithmKey1 = ((String) tmpAlgorithmKey1).getBytes();
			} else if (tmpAlgorithmKey1 instanceof Character) {
				AlgorithmKey1 = new byte[1];
				AlgorithmKey1[0] = (byte) (((Character) tmpAlgorithmKey1) & 0xff);
			} else if (tmpAlgorithmKey1 instanceof Byte) {
				AlgorithmKey1 = new byte[1];
				AlgorithmKey1[0] = (byte) tmpAlgorithmKey1;
			} else {
				AlgorithmKey1 = null;
			}
			if (AlgorithmKey1 != null) {
				bs.put(AlgorithmKey1);
			}
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey1 填充错误", -1);
		}


		// Same 0/1 option encoding as alg$option, gated by the script.
		if (script.EncryAlgorithm1()) {
			Integer tmp2 = (Integer) (data.get("EncryAlgorithm1$option"));
			switch (tmp2) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}

		}

		// Optional, handled like AlgorithmKey1.
		try {
			byte[] AlgorithmKey2 = null;
			Object tmpAlgorithmKey2 = data.get("AlgorithmKey2");
			if (tmpAlgorithmKey2 instanceof Integer) {
				AlgorithmKey2 = String.format("%01d", tmpAlgorithmKey2).getBytes();
			} else if (tmpAlgorithmKey2 instanceof byte[]) {
				AlgorithmKey2 = (byte[]) tmpAlgorithmKey2;
			} else if (tmpAlgorithmKey2 instanceof String) {
				AlgorithmKey2 = ((String) tmpAlgorithmKey2).getBytes();
			} else if (tmpAlgorithmKey2 instanceof Character) {
				AlgorithmKey2 = new byte[1];
				AlgorithmKey2[0] = (byte) (((Character) tmpAlgorithmKey2) & 0xff);
			} else if (tmpAlgorithmKey2 instanceof Byte) {
				AlgorithmKey2 = new byte[1];
				AlgorithmKey2[0] = (byte) tmpAlgorithmKey2;
			} else {
				AlgorithmKey2 = null;
			}
			if (AlgorithmKey2 != null) {
				bs.put(AlgorithmKey2);
			}
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey2 填充错误", -1);
		}


		// Same gated option encoding for the second algorithm.
		if (script.EncryAlgorithm2()) {
			Integer tmp3 = (Integer) (data.get("EncryAlgorithm2$option"));
			switch (tmp3) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}

		}
		// Writes the two separator bytes of hex 3139 before the tail only when the script asks for
		// them.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}

		// Optional trailing bytes, written after the separator if one was added.
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				tail = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (((Character) tmptail) & 0xff);
			} else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (byte) tmptail;
			} else {
				tail = null;
			}
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// two-byte big-endian length prefix, excluding the prefix itself
		int len = bs.position() - 2;
		// High byte then low byte; e.g. len 300 gives 300/256 = 1 and 300%256 = 44, so 0x01 then
		// 0x2C. The 10240-byte capacity keeps len well below 65536, so two bytes always suffice.
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
		return bs;
	}

	/**
	 * Expects a buffer just written to, with its position at the end of the data; flip makes that
	 * data readable from index 0. Each fixed-width get throws BufferUnderflowException if too few
	 * bytes remain.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();
		ScriptFor68 script = new ScriptFor68();
		SectionWrap root = new SectionWrap();
		// The script holds root and the params, so script calls made later in parsing can see the
		// sections already added.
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
		// Marks the error section for display as hex.
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);

		// Success is either both bytes equal to the character '0' or both zero; any other code
		// leaves the data group with only the error section.
		if (('0' == errorB[0] && '0' == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)) {

			SectionValue keyLenSV = new SectionValue();
			int keyLenLen = 4;
			keyLenSV.setEn("keyLen");
			byte[] keyLenB = new byte[keyLenLen];
			keyLenSV.setValue(keyLenB);
			bb.get(keyLenB);
			dataSW.add(keyLenSV);
			SectionValue keySV = new SectionValue();
			// By this point root already holds keyLen, added just before, and root is the tree the
			// script holds.
			int keyLen = script.getKeyLen();
			keySV.setEn("key");
			byte[] keyB = new byte[keyLen];
			keySV.setValue(keyB);
			bb.get(keyB);
			dataSW.add(keySV);
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The separator is optional: it is read only when at least one byte is left, so a
			// response ending right after the key parses without it.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			SectionValue tailSV = new SectionValue();
			// The tail takes every byte left after tailSep, so the check always passes and tail is
			// an empty section only when nothing remains.
			int tailLen = bb.remaining();
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			// Both branches return a Packet wrapping the same root; they differ only in how many
			// sections the data group holds.
			return new Packet(new Protocol(null, null, null, root, ""));
		} else {
			return new Packet(new Protocol(null, null, null, root, ""));
		}

	}

}
