/*
 * Turns a request parameter map into a length-prefixed byte frame, and reads a reply frame back
 * into a tree of named byte sections. rend writes a two-byte placeholder, the header, a fixed
 * two-byte command and then the fields of the "data" map in a fixed order. ScriptForSF decides
 * which optional fields appear and supplies the value written before inputData, and rend finally
 * back-patches the frame length. parse flips the received buffer and reads length, header, command
 * and error, then reads infoLen and info only when the error code shows success. Each method
 * creates a new ScriptForSF and hands it the params (and, in parse, the root tree) before any
 * other script method is called, so those setter calls must stay first.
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

import gallador.welbera.main.script.ScriptForSF;

/**
 * Holds no fields; every call builds its own buffer or tree and its own ScriptForSF, so no state
 * carries over between calls.
 */
public class ProtoSF extends ProtoOpt {
	
	/**
	 * Expects params to hold "header" and a "data" map. Each field value may be an Integer,
	 * byte[], String, Character or Byte; any other type or a missing key ends in a
	 * SydApiException. Values are appended as they come, so a field keeps its listed length only
	 * if the caller supplies a value of that width.
	 */
	public ByteBuffer rend(Map<String, Object> params) {
    	// 按10k缓存预留空间
    	ByteBuffer bs = ByteBuffer.allocate(10240);
    	// The script receives params on the next line, before useCbc, the hasEnScatterFactor
    	// methods or inputDataLen are called below.
    	ScriptForSF script = new ScriptForSF();
		script.set$packet(params);
    	// 预留前2字节长度
    	bs.put(new byte[2]);
    	// 渲染header
    	// 填充 header 字段 name = header, length = 8
		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// An Integer is zero-padded to eight digits, e.g. 42 becomes the eight ASCII bytes
				// "00000042". A value with more than eight digits is written in full, so the field
				// grows past eight bytes.
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				// A String is encoded with the platform default charset and written at whatever
				// length it has, with no padding or truncation.
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				// A Character keeps only its low eight bits, so a char above 0xFF loses its high
				// byte.
				header[0] = (byte) ((char) tmpheader & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte) tmpheader;
			} else {
				header = null;
			}
			// This "required" exception is thrown inside the try, so the catch below replaces it
			// and callers receive the "填充错误" message instead.
			if (header == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			// A put past the 10240-byte capacity throws BufferOverflowException, which the catch
			// also turns into a SydApiException.
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
    	// 渲染command
    	// 填充5346
    	bs.put(Util.hexString2Bytes("5346"));
    	// Unchecked cast. If "data" is absent, data is null and the first data.get below throws
    	// NullPointerException, which surfaces as the enKeyIndex fill error.
    	Map<String, Object> data = (Map<String, Object>) params.get("data");
    	// 渲染data
    	// 填充 enKeyIndex 字段 name = enKeyIndex, length = 27
		try {
			byte[] enKeyIndex = null;
			Object tmpenKeyIndex = data.get("enKeyIndex");
			if (tmpenKeyIndex instanceof Integer) {
				// Same conversion rules as header, with width 27: e.g. Integer 5 becomes 26 ASCII
				// zeros followed by "5".
				enKeyIndex = String.format("%027d", tmpenKeyIndex).getBytes();
			} else if (tmpenKeyIndex instanceof byte[]) {
				enKeyIndex = (byte[]) tmpenKeyIndex;
			} else if (tmpenKeyIndex instanceof String) {
				enKeyIndex = ((String) tmpenKeyIndex).getBytes();
			} else if (tmpenKeyIndex instanceof Character) {
				enKeyIndex = new byte[1];
				enKeyIndex[0] = (byte) ((char) tmpenKeyIndex & 0xFF);
			} else if (tmpenKeyIndex instanceof Byte) {
				enKeyIndex = new byte[1];
				enKeyIndex[0] = (byte) tmpenKeyIndex;
			} else {
				enKeyIndex = null;
			}
			if (enKeyIndex == null) {
				throw new SydApiException("enKeyIndex 是必须字段", -1);
			}
			bs.put(enKeyIndex);
		} catch (Exception e) {
			throw new SydApiException("enKeyIndex 填充错误", -1);
		}
		// 填充 algorithmKey 字段 name = algorithmKey, length = 2
		try {
			byte[] algorithmKey = null;
			Object tmpalgorithmKey = data.get("algorithmKey");
			if (tmpalgorithmKey instanceof Integer) {
				// e.g. Integer 3 becomes "03"; a value of 100 or more gives three or more bytes.
				algorithmKey = String.format("%02d", tmpalgorithmKey).getBytes();
			} else if (tmpalgorithmKey instanceof byte[]) {
				algorithmKey = (byte[]) tmpalgorithmKey;
			} else if (tmpalgorithmKey instanceof String) {
				algorithmKey = ((String) tmpalgorithmKey).getBytes();
			} else if (tmpalgorithmKey instanceof Character) {
				algorithmKey = new byte[1];
				algorithmKey[0] = (byte) ((char) tmpalgorithmKey & 0xFF);
			} else if (tmpalgorithmKey instanceof Byte) {
				algorithmKey = new byte[1];
				algorithmKey[0] = (byte) tmpalgorithmKey;
			} else {
				algorithmKey = null;
			}
			if (algorithmKey == null) {
				throw new SydApiException("algorithmKey 是必须字段", -1);
			}
			bs.put(algorithmKey);
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		// The iv field is written only when useCbc is true; when it is skipped, every later field
		// moves forward and the frame is shorter.
		if (script.useCbc()) {
			// 填充 iv 字段 name = iv
			try {
				byte[] iv = null;
				Object tmpiv = data.get("iv");
				if (tmpiv instanceof Integer) {
					// "%d" has no width, so an Integer iv takes exactly as many bytes as it has
					// decimal digits, e.g. 1234 gives four bytes.
					iv = String.format("%d", tmpiv).getBytes();
				} else if (tmpiv instanceof byte[]) {
					iv = (byte[]) tmpiv;
				} else if (tmpiv instanceof String) {
					iv = ((String) tmpiv).getBytes();
				} else if (tmpiv instanceof Character) {
					iv = new byte[1];
					iv[0] = (byte) ((char) tmpiv & 0xFF);
				} else if (tmpiv instanceof Byte) {
					iv = new byte[1];
					iv[0] = (byte) tmpiv;
				} else {
					iv = null;
				}
				if (iv == null) {
					throw new SydApiException("iv 是必须字段", -1);
				}
				bs.put(iv);
			} catch (Exception e) {
				throw new SydApiException("iv 填充错误", -1);
			}
		}
		// 填充 enKeyScatterLevel 字段 name = enKeyScatterLevel, length = 1
		try {
			byte[] enKeyScatterLevel = null;
			Object tmpenKeyScatterLevel = data.get("enKeyScatterLevel");
			if (tmpenKeyScatterLevel instanceof Integer) {
				// A single-digit Integer gives one byte; 10 or more gives two or more bytes.
				enKeyScatterLevel = String.format("%01d", tmpenKeyScatterLevel).getBytes();
			} else if (tmpenKeyScatterLevel instanceof byte[]) {
				enKeyScatterLevel = (byte[]) tmpenKeyScatterLevel;
			} else if (tmpenKeyScatterLevel instanceof String) {
				enKeyScatterLevel = ((String) tmpenKeyScatterLevel).getBytes();
			} else if (tmpenKeyScatterLevel instanceof Character) {
				enKeyScatterLevel = new byte[1];
				enKeyScatterLevel[0] = (byte) ((char) tmpenKeyScatterLevel & 0xFF);
			} else if (tmpenKeyScatterLevel instanceof Byte) {
				enKeyScatterLevel = new byte[1];
				enKeyScatterLevel[0] = (byte) tmpenKeyScatterLevel;
			} else {
				enKeyScatterLevel = null;
			}
			if (enKeyScatterLevel == null) {
				throw new SydApiException("enKeyScatterLevel 是必须字段", -1);
			}
			bs.put(enKeyScatterLevel);
		} catch (Exception e) {
			throw new SydApiException("enKeyScatterLevel 填充错误", -1);
		}
		// Each factor is written only when its matching hasEnScatterFactor test is true. All
		// present factors come before any scatter algorithm key, so the wire order is factors,
		// then keys, then vectors, grouped by kind rather than by index.
		if (script.hasEnScatterFactor1()) {
			// 填充 enScatterFactor1 字段 name = enScatterFactor1, length = 16
			try {
				byte[] enScatterFactor1 = null;
				Object tmpenScatterFactor1 = data.get("enScatterFactor1");
				if (tmpenScatterFactor1 instanceof Integer) {
					// e.g. Integer 7 becomes fifteen zeros then "7", sixteen bytes in all.
					enScatterFactor1 = String.format("%016d", tmpenScatterFactor1).getBytes();
				} else if (tmpenScatterFactor1 instanceof byte[]) {
					enScatterFactor1 = (byte[]) tmpenScatterFactor1;
				} else if (tmpenScatterFactor1 instanceof String) {
					enScatterFactor1 = ((String) tmpenScatterFactor1).getBytes();
				} else if (tmpenScatterFactor1 instanceof Character) {
					enScatterFactor1 = new byte[1];
					enScatterFactor1[0] = (byte) ((char) tmpenScatterFactor1 & 0xFF);
				} else if (tmpenScatterFactor1 instanceof Byte) {
					enScatterFactor1 = new byte[1];
					enScatterFactor1[0] = (byte) tmpenScatterFactor1;
				} else {
					enScatterFactor1 = null;
				}
				if (enScatterFactor1 == null) {
					throw new SydApiException("enScatterFactor1 是必须字段", -1);
				}
				bs.put(enScatterFactor1);
			} catch (Exception e) {
				throw new SydApiException("enScatterFactor1 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor2()) {
			// 填充 enScatterFactor2 字段 name = enScatterFactor2, length = 16
			try {
				byte[] enScatterFactor2 = null;
				Object tmpenScatterFactor2 = data.get("enScatterFactor2");
				if (tmpenScatterFactor2 instanceof Integer) {
					enScatterFactor2 = String.format("%016d", tmpenScatterFactor2).getBytes();
				} else if (tmpenScatterFactor2 instanceof byte[]) {
					enScatterFactor2 = (byte[]) tmpenScatterFactor2;
				} else if (tmpenScatterFactor2 instanceof String) {
					enScatterFactor2 = ((String) tmpenScatterFactor2).getBytes();
				} else if (tmpenScatterFactor2 instanceof Character) {
					enScatterFactor2 = new byte[1];
					enScatterFactor2[0] = (byte) ((char) tmpenScatterFactor2 & 0xFF);
				} else if (tmpenScatterFactor2 instanceof Byte) {
					enScatterFactor2 = new byte[1];
					enScatterFactor2[0] = (byte) tmpenScatterFactor2;
				} else {
					enScatterFactor2 = null;
				}
				if (enScatterFactor2 == null) {
					throw new SydApiException("enScatterFactor2 是必须字段", -1);
				}
				bs.put(enScatterFactor2);
			} catch (Exception e) {
				throw new SydApiException("enScatterFactor2 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor3()) {
			// 填充 enScatterFactor3 字段 name = enScatterFactor3, length = 16
			try {
				byte[] enScatterFactor3 = null;
				Object tmpenScatterFactor3 = data.get("enScatterFactor3");
				if (tmpenScatterFactor3 instanceof Integer) {
					enScatterFactor3 = String.format("%016d", tmpenScatterFactor3).getBytes();
				} else if (tmpenScatterFactor3 instanceof byte[]) {
					enScatterFactor3 = (byte[]) tmpenScatterFactor3;
				} else if (tmpenScatterFactor3 instanceof String) {
					enScatterFactor3 = ((String) tmpenScatterFactor3).getBytes();
				} else if (tmpenScatterFactor3 instanceof Character) {
					enScatterFactor3 = new byte[1];
					enScatterFactor3[0] = (byte) ((char) tmpenScatterFactor3 & 0xFF);
				} else if (tmpenScatterFactor3 instanceof Byte) {
					enScatterFactor3 = new byte[1];
					enScatterFactor3[0] = (byte) tmpenScatterFactor3;
				} else {
					enScatterFactor3 = null;
				}
				if (enScatterFactor3 == null) {
					throw new SydApiException("enScatterFactor3 是必须字段", -1);
				}
				bs.put(enScatterFactor3);
			} catch (Exception e) {
				throw new SydApiException("enScatterFactor3 填充错误", -1);
			}
		}
		// The same hasEnScatterFactor1 test gates this key, so factor 1 and its algorithm key
		// appear together or not at all, each in its own group.
		if (script.hasEnScatterFactor1()) {
			// 填充 enScatterAlgorithmKey1 字段 name = enScatterAlgorithmKey1, length = 2
			try {
				byte[] enScatterAlgorithmKey1 = null;
				Object tmpenScatterAlgorithmKey1 = data.get("enScatterAlgorithmKey1");
				if (tmpenScatterAlgorithmKey1 instanceof Integer) {
					enScatterAlgorithmKey1 = String.format("%02d", tmpenScatterAlgorithmKey1).getBytes();
				} else if (tmpenScatterAlgorithmKey1 instanceof byte[]) {
					enScatterAlgorithmKey1 = (byte[]) tmpenScatterAlgorithmKey1;
				} else if (tmpenScatterAlgorithmKey1 instanceof String) {
					enScatterAlgorithmKey1 = ((String) tmpenScatterAlgorithmKey1).getBytes();
				} else if (tmpenScatterAlgorithmKey1 instanceof Character) {
					enScatterAlgorithmKey1 = new byte[1];
					enScatterAlgorithmKey1[0] = (byte) ((char) tmpenScatterAlgorithmKey1 & 0xFF);
				} else if (tmpenScatterAlgorithmKey1 instanceof Byte) {
					enScatterAlgorithmKey1 = new byte[1];
					enScatterAlgorithmKey1[0] = (byte) tmpenScatterAlgorithmKey1;
				} else {
					enScatterAlgorithmKey1 = null;
				}
				if (enScatterAlgorithmKey1 == null) {
					throw new SydApiException("enScatterAlgorithmKey1 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmKey1);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmKey1 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor2()) {
			// 填充 enScatterAlgorithmKey2 字段 name = enScatterAlgorithmKey2, length = 2
			try {
				byte[] enScatterAlgorithmKey2 = null;
				Object tmpenScatterAlgorithmKey2 = data.get("enScatterAlgorithmKey2");
				if (tmpenScatterAlgorithmKey2 instanceof Integer) {
					enScatterAlgorithmKey2 = String.format("%02d", tmpenScatterAlgorithmKey2).getBytes();
				} else if (tmpenScatterAlgorithmKey2 instanceof byte[]) {
					enScatterAlgorithmKey2 = (byte[]) tmpenScatterAlgorithmKey2;
				} else if (tmpenScatterAlgorithmKey2 instanceof String) {
					enScatterAlgorithmKey2 = ((String) tmpenScatterAlgorithmKey2).getBytes();
				} else if (tmpenScatterAlgorithmKey2 instanceof Character) {
					enScatterAlgorithmKey2 = new byte[1];
					enScatterAlgorithmKey2[0] = (byte) ((char) tmpenScatterAlgorithmKey2 & 0xFF);
				} else if (tmpenScatterAlgorithmKey2 instanceof Byte) {
					enScatterAlgorithmKey2 = new byte[1];
					enScatterAlgorithmKey2[0] = (byte) tmpenScatterAlgorithmKey2;
				} else {
					enScatterAlgorithmKey2 = null;
				}
				if (enScatterAlgorithmKey2 == null) {
					throw new SydApiException("enScatterAlgorithmKey2 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmKey2);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmKey2 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor3()) {
			// 填充 enScatterAlgorithmKey3 字段 name = enScatterAlgorithmKey3, length = 2
			try {
				byte[] enScatterAlgorithmKey3 = null;
				Object tmpenScatterAlgorithmKey3 = data.get("enScatterAlgorithmKey3");
				if (tmpenScatterAlgorithmKey3 instanceof Integer) {
					enScatterAlgorithmKey3 = String.format("%02d", tmpenScatterAlgorithmKey3).getBytes();
				} else if (tmpenScatterAlgorithmKey3 instanceof byte[]) {
					enScatterAlgorithmKey3 = (byte[]) tmpenScatterAlgorithmKey3;
				} else if (tmpenScatterAlgorithmKey3 instanceof String) {
					enScatterAlgorithmKey3 = ((String) tmpenScatterAlgorithmKey3).getBytes();
				} else if (tmpenScatterAlgorithmKey3 instanceof Character) {
					enScatterAlgorithmKey3 = new byte[1];
					enScatterAlgorithmKey3[0] = (byte) ((char) tmpenScatterAlgorithmKey3 & 0xFF);
				} else if (tmpenScatterAlgorithmKey3 instanceof Byte) {
					enScatterAlgorithmKey3 = new byte[1];
					enScatterAlgorithmKey3[0] = (byte) tmpenScatterAlgorithmKey3;
				} else {
					enScatterAlgorithmKey3 = null;
				}
				if (enScatterAlgorithmKey3 == null) {
					throw new SydApiException("enScatterAlgorithmKey3 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmKey3);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmKey3 填充错误", -1);
			}
		}
		// Vector fields use "%d" like iv, so an Integer vector has no fixed width.
		if (script.hasEnScatterFactor1()) {
			// 填充 enScatterAlgorithmVector1 字段 name = enScatterAlgorithmVector1
			try {
				byte[] enScatterAlgorithmVector1 = null;
				Object tmpenScatterAlgorithmVector1 = data.get("enScatterAlgorithmVector1");
				if (tmpenScatterAlgorithmVector1 instanceof Integer) {
					enScatterAlgorithmVector1 = String.format("%d", tmpenScatterAlgorithmVector1).getBytes();
				} else if (tmpenScatterAlgorithmVector1 instanceof byte[]) {
					enScatterAlgorithmVector1 = (byte[]) tmpenScatterAlgorithmVector1;
				} else if (tmpenScatterAlgorithmVector1 instanceof String) {
					enScatterAlgorithmVector1 = ((String) tmpenScatterAlgorithmVector1).getBytes();
				} else if (tmpenScatterAlgorithmVector1 instanceof Character) {
					enScatterAlgorithmVector1 = new byte[1];
					enScatterAlgorithmVector1[0] = (byte) ((char) tmpenScatterAlgorithmVector1 & 0xFF);
				} else if (tmpenScatterAlgorithmVector1 instanceof Byte) {
					enScatterAlgorithmVector1 = new byte[1];
					enScatterAlgorithmVector1[0] = (byte) tmpenScatterAlgorithmVector1;
				} else {
					enScatterAlgorithmVector1 = null;
				}
				if (enScatterAlgorithmVector1 == null) {
					throw new SydApiException("enScatterAlgorithmVector1 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmVector1);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmVector1 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor2()) {
			// 填充 enScatterAlgorithmVector2 字段 name = enScatterAlgorithmVector2
			try {
				byte[] enScatterAlgorithmVector2 = null;
				Object tmpenScatterAlgorithmVector2 = data.get("enScatterAlgorithmVector2");
				if (tmpenScatterAlgorithmVector2 instanceof Integer) {
					enScatterAlgorithmVector2 = String.format("%d", tmpenScatterAlgorithmVector2).getBytes();
				} else if (tmpenScatterAlgorithmVector2 instanceof byte[]) {
					enScatterAlgorithmVector2 = (byte[]) tmpenScatterAlgorithmVector2;
				} else if (tmpenScatterAlgorithmVector2 instanceof String) {
					enScatterAlgorithmVector2 = ((String) tmpenScatterAlgorithmVector2).getBytes();
				} else if (tmpenScatterAlgorithmVector2 instanceof Character) {
					enScatterAlgorithmVector2 = new byte[1];
					enScatterAlgorithmVector2[0] = (byte) ((char) tmpenScatterAlgorithmVector2 & 0xFF);
				} else if (tmpenScatterAlgorithmVector2 instanceof Byte) {
					enScatterAlgorithmVector2 = new byte[1];
					enScatterAlgorithmVector2[0] = (byte) tmpenScatterAlgorithmVector2;
				} else {
					enScatterAlgorithmVector2 = null;
				}
				if (enScatterAlgorithmVector2 == null) {
					throw new SydApiException("enScatterAlgorithmVector2 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmVector2);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmVector2 填充错误", -1);
			}
		}
		if (script.hasEnScatterFactor3()) {
			// 填充 enScatterAlgorithmVector3 字段 name = enScatterAlgorithmVector3
			try {
				byte[] enScatterAlgorithmVector3 = null;
				Object tmpenScatterAlgorithmVector3 = data.get("enScatterAlgorithmVector3");
				if (tmpenScatterAlgorithmVector3 instanceof Integer) {
					enScatterAlgorithmVector3 = String.format("%d", tmpenScatterAlgorithmVector3).getBytes();
				} else if (tmpenScatterAlgorithmVector3 instanceof byte[]) {
					enScatterAlgorithmVector3 = (byte[]) tmpenScatterAlgorithmVector3;
				} else if (tmpenScatterAlgorithmVector3 instanceof String) {
					enScatterAlgorithmVector3 = ((String) tmpenScatterAlgorithmVector3).getBytes();
				} else if (tmpenScatterAlgorithmVector3 instanceof Character) {
					enScatterAlgorithmVector3 = new byte[1];
					enScatterAlgorithmVector3[0] = (byte) ((char) tmpenScatterAlgorithmVector3 & 0xFF);
				} else if (tmpenScatterAlgorithmVector3 instanceof Byte) {
					enScatterAlgorithmVector3 = new byte[1];
					enScatterAlgorithmVector3[0] = (byte) tmpenScatterAlgorithmVector3;
				} else {
					enScatterAlgorithmVector3 = null;
				}
				if (enScatterAlgorithmVector3 == null) {
					throw new SydApiException("enScatterAlgorithmVector3 是必须字段", -1);
				}
				bs.put(enScatterAlgorithmVector3);
			} catch (Exception e) {
				throw new SydApiException("enScatterAlgorithmVector3 填充错误", -1);
			}
		}
		// 渲染 inputDataLen, length = 4
		Object inputDataLen = script.inputDataLen();
		// Unlike the data fields, this value has no try block and no null check. A null or
		// other-typed result writes nothing, and a buffer overflow here escapes as
		// BufferOverflowException.
		if (inputDataLen instanceof Integer) {
			// e.g. an Integer 256 becomes the four bytes "0256"; five or more digits are written
			// in full.
			bs.put(String.format("%04d", inputDataLen).getBytes());
		} else if (inputDataLen instanceof byte[]) {
			bs.put((byte[]) inputDataLen);
		} else if (inputDataLen instanceof String) {
			bs.put(((String) inputDataLen).getBytes());
		} else if (inputDataLen instanceof Character) {
			// A Character writes a single byte holding its low eight bits.
			bs.put((byte) ((char) inputDataLen & 0xFF));
		} else if (inputDataLen instanceof Byte) {
			bs.put((byte) inputDataLen);
		}
		// 填充 inputData 字段 name = inputData
		try {
			byte[] inputData = null;
			Object tmpinputData = data.get("inputData");
			if (tmpinputData instanceof Integer) {
				// An Integer inputData is written as its plain decimal digits with no padding.
				inputData = String.format("%d", tmpinputData).getBytes();
			} else if (tmpinputData instanceof byte[]) {
				inputData = (byte[]) tmpinputData;
			} else if (tmpinputData instanceof String) {
				inputData = ((String) tmpinputData).getBytes();
			} else if (tmpinputData instanceof Character) {
				inputData = new byte[1];
				inputData[0] = (byte) ((char) tmpinputData & 0xFF);
			} else if (tmpinputData instanceof Byte) {
				inputData = new byte[1];
				inputData[0] = (byte) tmpinputData;
			} else {
				inputData = null;
			}
			if (inputData == null) {
				throw new SydApiException("inputData 是必须字段", -1);
			}
			bs.put(inputData);
		} catch (Exception e) {
			throw new SydApiException("inputData 填充错误", -1);
		}

    	// 计算总长度并修正
    	int len = bs.position() - 2;
    	// Stored big-endian: for len 300, byte 0 is 300/256 = 1 and byte 1 is 300%256 = 44. The
    	// 10240-byte buffer keeps len at or below 10238, so two bytes always suffice.
    	bs.put(0, (byte) (0xFF & (len / 256)));
    	bs.put(1, (byte) (0xFF & (len % 256)));
    	// The absolute puts leave the position after the last field and the limit at capacity, so
    	// callers must flip before reading or sending just the written bytes.
    	return bs;
	}
	
	/**
	 * Reads fields strictly in wire order from bb; a buffer shorter than a field makes the
	 * matching get throw BufferUnderflowException. The returned Packet wraps root, whose children
	 * are length, header, command and the data wrap.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Assumes bb was just filled in write mode: flip sets the limit to the bytes received and
		// the position to 0. Flipping a buffer already in read mode would instead cut the limit to
		// its current position.
		bb.flip();
		ScriptForSF script = new ScriptForSF();
    	SectionWrap root = new SectionWrap();
		// The script receives root and params before parsing starts; getInfoLen is only called
		// after the infoLen section has been added to the tree.
		script.set$final(root);
		script.set$packet(params);

		SectionValue lengthSV = null;
		int lengthLen = 0;
    	// 提取 length 字段 name = length, length = 2
		lengthSV = new SectionValue();
		lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
    	// The two length bytes are only stored; nothing below checks them against the bytes left
    	// in bb.
    	bb.get(lengthB);
		root.add(lengthSV);
		SectionValue headerSV = null;
		int headerLen = 0;
    	// 提取 header 字段 name = header, length = 8
		headerSV = new SectionValue();
		headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
    	// The header is always read as exactly eight bytes, which lines up with rend's output only
    	// when the header sent was eight bytes.
    	bb.get(headerB);
		root.add(headerSV);
		SectionValue commandSV = null;
		int commandLen = 0;
    	// 提取 command 字段 name = command, length = 2
		commandSV = new SectionValue();
		commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
    	bb.get(commandB);
		root.add(commandSV);
		// The data wrap is added to root before it is filled, and every later section goes into it
		// rather than into root.
		SectionWrap dataSW = null;
		dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		SectionValue errorSV = null;
		int errorLen = 0;
    	// 提取 error 字段 name = error, length = 2
		errorSV = new SectionValue();
		errorLen = 2;
		errorSV.setEn("error");
		// Format "X" is set only on this section; none of the other sections here is given a
		// format.
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
    	bb.get(errorB);
		// On a non-success code the tree ends here, with data holding only error; any remaining
		// bytes in bb are left unread.
		dataSW.add(errorSV);
		// 错误码为"00"(或两个0字节)时才有后续信息
		if (48 == errorB[0] && 48 == errorB[1] || errorB[0] == 0 && errorB[1] == 0) {
			// e.g. error bytes '0','0' (48, 48) or 0x00,0x00 both count as success; any other pair
			// skips infoLen and info.
			SectionValue infoLenSV = null;
			int infoLenLen = 0;
	    	// 提取 infoLen 字段 name = infoLen, length = 4
			infoLenSV = new SectionValue();
			// Read as four raw bytes; this method does not turn them into a number itself.
			infoLenLen = 4;
			infoLenSV.setEn("infoLen");
			byte[] infoLenB = new byte[infoLenLen];
			infoLenSV.setValue(infoLenB);
	    	bb.get(infoLenB);
			dataSW.add(infoLenSV);
			SectionValue infoSV = null;
			int infoLen = 0;
	    	// 提取 info 字段 name = info, length = script
			infoSV = new SectionValue();
			// The info byte count comes from the script rather than from infoLenB here; a negative
			// result makes the array allocation below throw NegativeArraySizeException.
			infoLen = script.getInfoLen();
			infoSV.setEn("info");
			byte[] infoB = new byte[infoLen];
			infoSV.setValue(infoB);
	    	// A count larger than the bytes left in bb throws BufferUnderflowException instead of
	    	// returning a partial packet.
	    	bb.get(infoB);
			dataSW.add(infoSV);
			// Both return paths build the same Protocol around root; they differ only in which
			// sections the tree holds.
			return new Packet(new Protocol(null, null, null, root, ""));
		}

		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
