/*
 * Builds an outgoing frame from a parameter map and splits an incoming reply frame into named
 * sections. rend writes a two-byte length placeholder, the header, a fixed two-byte command and
 * then the fields of the nested "data" map in a fixed order, several of them only when a
 * ScriptForS1 predicate holds, and finally back-fills the length. parse reads the reply's leading
 * layout (length, header, command), then an error code, a four-byte info length and an info block
 * whose size comes from the script. Each call creates its own ScriptForS1 and hands it the params
 * map, so the two methods share no state.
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

import gallador.welbera.main.script.ScriptForS1;

/**
 * Declares no fields of its own; all per-call state lives in the ScriptForS1 created inside each
 * method.
 */
public class ProtoS1 extends ProtoOpt {

	/**
	 * Serialises params into a frame: a big-endian two-byte body length, then header, command and
	 * the data fields. Expects params to hold "header" and a "data" map; a missing "data" fails
	 * with a NullPointerException at the first data lookup, and a missing storageType$option fails
	 * with one when it is unboxed. The returned buffer is not flipped: its position sits just past
	 * the last byte, so the frame is bytes 0 to position()-1.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// Fixed capacity, so a frame whose fields exceed 10240 bytes overflows. Inside a try block
		// that surfaces as the field's 填充错误 SydApiException; outside one (the key length and input
		// length writes) it surfaces as a BufferOverflowException.
		ByteBuffer bs=ByteBuffer.allocate(10240);
		ScriptForS1 script=new ScriptForS1();
		// The script is given the whole params map before any of its predicates or length methods
		// is called below.
		script.set$packet(params);
		// Reserves two zero bytes for the body length, which is filled in at the end once the size
		// is known.
		bs.put(new byte[2]);
			try {
			byte[] header = null;
			Object tmpheader = params.get("header");
				// Every field uses this same conversion. An Integer becomes zero-padded decimal
				// text of the field's width: here 8, so 42 gives "00000042", 123456789 still gives
				// nine digits, and -5 gives "-0000005". A String gives its default-charset bytes,
				// a byte[] is written as is, a Character keeps only its low 8 bits ('A' gives
				// 0x41), and a Byte is written raw. Any other type, or null, counts as missing.
				if (tmpheader instanceof Integer) {
						header = String.format("%08d", tmpheader).getBytes();
				} else if (tmpheader instanceof byte[]) {
						header = (byte[]) tmpheader;
				} else if (tmpheader instanceof String) {
						header = ((String) tmpheader).getBytes();
				} else if (tmpheader instanceof Character) {
						header = new byte[1];
						header[0] =(byte) (((Character) tmpheader).charValue() & 0xff);
				} else if (tmpheader instanceof Byte) {
					header = new byte[1];
					header[0] = (Byte) tmpheader;
				} else {
					header = null;
				}
			// This sits inside the try, so when SydApiException is an Exception subtype, this
			// 是必须字段 error is caught below and replaced by the 填充错误 one.
			if(header==null){
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// Fixed two-byte command written after the header; parse reads the same two bytes back as
		// its command section.
		bs.put(Util.hexString2Bytes("5331"));
			Map<String,Object> data=(Map<String,Object>) params.get("data");
				// Unboxing requires storageType$option to be a non-null Integer. Values 0 and 1
				// each add one byte from the hex strings; any other value adds nothing, so every
				// following field starts one byte earlier.
				switch ((Integer) data.get("storageType$option")) {
				case 0:
					bs.put(Util.hexString2Bytes("30"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("31"));
					break;
				default:
					break;
				}
		// The key length is written only when the keyLength predicate holds, and its value comes
		// from the script's keyLen rather than from the data map. Integers are padded to four
		// digits (16 gives "0016"); a value of a type outside those listed writes nothing and
		// raises no error.
		if (script.keyLength()) {
					Object keyLength = script.keyLen();
					if (keyLength instanceof Integer) {
								bs.put(String.format("%04d", keyLength).getBytes());
					} else if (keyLength instanceof byte[]) {
								bs.put((byte[]) keyLength);
					} else if (keyLength instanceof String) {
								bs.put(((String) keyLength).getBytes());
					} else if (keyLength instanceof Character) {
								bs.put((byte) (((Character) keyLength).charValue() & 0xff));
					} else if (keyLength instanceof Byte) {
								bs.put(((Byte) keyLength).byteValue());
					}
				}
		// The key has no fixed width: an Integer is written with %d, so 7 gives the single byte
		// "7".
		if (script.key()) {
				try {
				byte[] key = null;
				Object tmpkey = data.get("key");
					if (tmpkey instanceof Integer) {
							key = String.format("%d", tmpkey).getBytes();
					} else if (tmpkey instanceof byte[]) {
							key = (byte[]) tmpkey;
					} else if (tmpkey instanceof String) {
							key = ((String) tmpkey).getBytes();
					} else if (tmpkey instanceof Character) {
							key = new byte[1];
							key[0] =(byte) (((Character) tmpkey).charValue() & 0xff);
					} else if (tmpkey instanceof Byte) {
						key = new byte[1];
						key[0] = (Byte) tmpkey;
					} else {
						key = null;
					}
				if(key==null){
					throw new SydApiException("key 是必须字段", -1);
				}
				bs.put(key);
			} catch (Exception e) {
				throw new SydApiException("key 填充错误", -1);
			}
		}
		// keyIndex integers are padded to 27 digits, the widest fixed width in this frame.
		if (script.keyIndex()) {
				try {
				byte[] keyIndex = null;
				Object tmpkeyIndex = data.get("keyIndex");
					if (tmpkeyIndex instanceof Integer) {
							keyIndex = String.format("%027d", tmpkeyIndex).getBytes();
					} else if (tmpkeyIndex instanceof byte[]) {
							keyIndex = (byte[]) tmpkeyIndex;
					} else if (tmpkeyIndex instanceof String) {
							keyIndex = ((String) tmpkeyIndex).getBytes();
					} else if (tmpkeyIndex instanceof Character) {
							keyIndex = new byte[1];
							keyIndex[0] =(byte) (((Character) tmpkeyIndex).charValue() & 0xff);
					} else if (tmpkeyIndex instanceof Byte) {
						keyIndex = new byte[1];
						keyIndex[0] = (Byte) tmpkeyIndex;
					} else {
						keyIndex = null;
					}
				if(keyIndex==null){
					throw new SydApiException("keyIndex 是必须字段", -1);
				}
				bs.put(keyIndex);
			} catch (Exception e) {
				throw new SydApiException("keyIndex 填充错误", -1);
			}
		}
		// algorithmKey is written in every frame and must be present; integers take two digits (3
		// gives "03").
		try {
			byte[] algorithmKey = null;
			Object tmpalgorithmKey = data.get("algorithmKey");
				if (tmpalgorithmKey instanceof Integer) {
						algorithmKey = String.format("%02d", tmpalgorithmKey).getBytes();
				} else if (tmpalgorithmKey instanceof byte[]) {
						algorithmKey = (byte[]) tmpalgorithmKey;
				} else if (tmpalgorithmKey instanceof String) {
						algorithmKey = ((String) tmpalgorithmKey).getBytes();
				} else if (tmpalgorithmKey instanceof Character) {
						algorithmKey = new byte[1];
						algorithmKey[0] =(byte) (((Character) tmpalgorithmKey).charValue() & 0xff);
				} else if (tmpalgorithmKey instanceof Byte) {
					algorithmKey = new byte[1];
					algorithmKey[0] = (Byte) tmpalgorithmKey;
				} else {
					algorithmKey = null;
				}
			if(algorithmKey==null){
				throw new SydApiException("algorithmKey 是必须字段", -1);
			}
			bs.put(algorithmKey);
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		// The iv is included only when useCbc holds; like the key, it has no padded width.
		if (script.useCbc()) {
				try {
				byte[] iv = null;
				Object tmpiv = data.get("iv");
					if (tmpiv instanceof Integer) {
							iv = String.format("%d", tmpiv).getBytes();
					} else if (tmpiv instanceof byte[]) {
							iv = (byte[]) tmpiv;
					} else if (tmpiv instanceof String) {
							iv = ((String) tmpiv).getBytes();
					} else if (tmpiv instanceof Character) {
							iv = new byte[1];
							iv[0] =(byte) (((Character) tmpiv).charValue() & 0xff);
					} else if (tmpiv instanceof Byte) {
						iv = new byte[1];
						iv[0] = (Byte) tmpiv;
					} else {
						iv = null;
					}
				if(iv==null){
					throw new SydApiException("iv 是必须字段", -1);
				}
				bs.put(iv);
			} catch (Exception e) {
				throw new SydApiException("iv 填充错误", -1);
			}
		}
		// keyScatterLevel is always written. %01d adds no padding, so 2 gives "2", while 12 still
		// gives two bytes.
		try {
			byte[] keyScatterLevel = null;
			Object tmpkeyScatterLevel = data.get("keyScatterLevel");
				if (tmpkeyScatterLevel instanceof Integer) {
						keyScatterLevel = String.format("%01d", tmpkeyScatterLevel).getBytes();
				} else if (tmpkeyScatterLevel instanceof byte[]) {
						keyScatterLevel = (byte[]) tmpkeyScatterLevel;
				} else if (tmpkeyScatterLevel instanceof String) {
						keyScatterLevel = ((String) tmpkeyScatterLevel).getBytes();
				} else if (tmpkeyScatterLevel instanceof Character) {
						keyScatterLevel = new byte[1];
						keyScatterLevel[0] =(byte) (((Character) tmpkeyScatterLevel).charValue() & 0xff);
				} else if (tmpkeyScatterLevel instanceof Byte) {
					keyScatterLevel = new byte[1];
					keyScatterLevel[0] = (Byte) tmpkeyScatterLevel;
				} else {
					keyScatterLevel = null;
				}
			if(keyScatterLevel==null){
				throw new SydApiException("keyScatterLevel 是必须字段", -1);
			}
			bs.put(keyScatterLevel);
		} catch (Exception e) {
			throw new SydApiException("keyScatterLevel 填充错误", -1);
		}
		// Up to three scatter factors follow, each gated by its own predicate and padded to 16
		// digits; 5 becomes fifteen zeros followed by "5".
		if (script.hasScatterFactor1()) {
				try {
				byte[] scatterFactor1 = null;
				Object tmpscatterFactor1 = data.get("scatterFactor1");
					if (tmpscatterFactor1 instanceof Integer) {
							scatterFactor1 = String.format("%016d", tmpscatterFactor1).getBytes();
					} else if (tmpscatterFactor1 instanceof byte[]) {
							scatterFactor1 = (byte[]) tmpscatterFactor1;
					} else if (tmpscatterFactor1 instanceof String) {
							scatterFactor1 = ((String) tmpscatterFactor1).getBytes();
					} else if (tmpscatterFactor1 instanceof Character) {
							scatterFactor1 = new byte[1];
							scatterFactor1[0] =(byte) (((Character) tmpscatterFactor1).charValue() & 0xff);
					} else if (tmpscatterFactor1 instanceof Byte) {
						scatterFactor1 = new byte[1];
						scatterFactor1[0] = (Byte) tmpscatterFactor1;
					} else {
						scatterFactor1 = null;
					}
				if(scatterFactor1==null){
					throw new SydApiException("scatterFactor1 是必须字段", -1);
				}
				bs.put(scatterFactor1);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor1 填充错误", -1);
			}
		}
		if (script.hasScatterFactor2()) {
				try {
				byte[] scatterFactor2 = null;
				Object tmpscatterFactor2 = data.get("scatterFactor2");
					if (tmpscatterFactor2 instanceof Integer) {
							scatterFactor2 = String.format("%016d", tmpscatterFactor2).getBytes();
					} else if (tmpscatterFactor2 instanceof byte[]) {
							scatterFactor2 = (byte[]) tmpscatterFactor2;
					} else if (tmpscatterFactor2 instanceof String) {
							scatterFactor2 = ((String) tmpscatterFactor2).getBytes();
					} else if (tmpscatterFactor2 instanceof Character) {
							scatterFactor2 = new byte[1];
							scatterFactor2[0] =(byte) (((Character) tmpscatterFactor2).charValue() & 0xff);
					} else if (tmpscatterFactor2 instanceof Byte) {
						scatterFactor2 = new byte[1];
						scatterFactor2[0] = (Byte) tmpscatterFactor2;
					} else {
						scatterFactor2 = null;
					}
				if(scatterFactor2==null){
					throw new SydApiException("scatterFactor2 是必须字段", -1);
				}
				bs.put(scatterFactor2);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor2 填充错误", -1);
			}
		}
		if (script.hasScatterFactor3()) {
				try {
				byte[] scatterFactor3 = null;
				Object tmpscatterFactor3 = data.get("scatterFactor3");
					if (tmpscatterFactor3 instanceof Integer) {
							scatterFactor3 = String.format("%016d", tmpscatterFactor3).getBytes();
					} else if (tmpscatterFactor3 instanceof byte[]) {
							scatterFactor3 = (byte[]) tmpscatterFactor3;
					} else if (tmpscatterFactor3 instanceof String) {
							scatterFactor3 = ((String) tmpscatterFactor3).getBytes();
					} else if (tmpscatterFactor3 instanceof Character) {
							scatterFactor3 = new byte[1];
							scatterFactor3[0] =(byte) (((Character) tmpscatterFactor3).charValue() & 0xff);
					} else if (tmpscatterFactor3 instanceof Byte) {
						scatterFactor3 = new byte[1];
						scatterFactor3[0] = (Byte) tmpscatterFactor3;
					} else {
						scatterFactor3 = null;
					}
				if(scatterFactor3==null){
					throw new SydApiException("scatterFactor3 是必须字段", -1);
				}
				bs.put(scatterFactor3);
			} catch (Exception e) {
				throw new SydApiException("scatterFactor3 填充错误", -1);
			}
		}
		// The same three predicates gate the scatter algorithm keys and then the vectors. The
		// frame therefore holds all the factors first, then all their keys, then all their
		// vectors, rather than each factor next to its key and vector. Keys take two digits.
		if (script.hasScatterFactor1()) {
				try {
				byte[] scatterAlgorithmKey1 = null;
				Object tmpscatterAlgorithmKey1 = data.get("scatterAlgorithmKey1");
					if (tmpscatterAlgorithmKey1 instanceof Integer) {
							scatterAlgorithmKey1 = String.format("%02d", tmpscatterAlgorithmKey1).getBytes();
					} else if (tmpscatterAlgorithmKey1 instanceof byte[]) {
							scatterAlgorithmKey1 = (byte[]) tmpscatterAlgorithmKey1;
					} else if (tmpscatterAlgorithmKey1 instanceof String) {
							scatterAlgorithmKey1 = ((String) tmpscatterAlgorithmKey1).getBytes();
					} else if (tmpscatterAlgorithmKey1 instanceof Character) {
							scatterAlgorithmKey1 = new byte[1];
							scatterAlgorithmKey1[0] =(byte) (((Character) tmpscatterAlgorithmKey1).charValue() & 0xff);
					} else if (tmpscatterAlgorithmKey1 instanceof Byte) {
						scatterAlgorithmKey1 = new byte[1];
						scatterAlgorithmKey1[0] = (Byte) tmpscatterAlgorithmKey1;
					} else {
						scatterAlgorithmKey1 = null;
					}
				if(scatterAlgorithmKey1==null){
					throw new SydApiException("scatterAlgorithmKey1 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey1);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey1 填充错误", -1);
			}
		}
		if (script.hasScatterFactor2()) {
				try {
				byte[] scatterAlgorithmKey2 = null;
				Object tmpscatterAlgorithmKey2 = data.get("scatterAlgorithmKey2");
					if (tmpscatterAlgorithmKey2 instanceof Integer) {
							scatterAlgorithmKey2 = String.format("%02d", tmpscatterAlgorithmKey2).getBytes();
					} else if (tmpscatterAlgorithmKey2 instanceof byte[]) {
							scatterAlgorithmKey2 = (byte[]) tmpscatterAlgorithmKey2;
					} else if (tmpscatterAlgorithmKey2 instanceof String) {
							scatterAlgorithmKey2 = ((String) tmpscatterAlgorithmKey2).getBytes();
					} else if (tmpscatterAlgorithmKey2 instanceof Character) {
							scatterAlgorithmKey2 = new byte[1];
							scatterAlgorithmKey2[0] =(byte) (((Character) tmpscatterAlgorithmKey2).charValue() & 0xff);
					} else if (tmpscatterAlgorithmKey2 instanceof Byte) {
						scatterAlgorithmKey2 = new byte[1];
						scatterAlgorithmKey2[0] = (Byte) tmpscatterAlgorithmKey2;
					} else {
						scatterAlgorithmKey2 = null;
					}
				if(scatterAlgorithmKey2==null){
					throw new SydApiException("scatterAlgorithmKey2 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey2);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey2 填充错误", -1);
			}
		}
		if (script.hasScatterFactor3()) {
				try {
				byte[] scatterAlgorithmKey3 = null;
				Object tmpscatterAlgorithmKey3 = data.get("scatterAlgorithmKey3");
					if (tmpscatterAlgorithmKey3 instanceof Integer) {
							scatterAlgorithmKey3 = String.format("%02d", tmpscatterAlgorithmKey3).getBytes();
					} else if (tmpscatterAlgorithmKey3 instanceof byte[]) {
							scatterAlgorithmKey3 = (byte[]) tmpscatterAlgorithmKey3;
					} else if (tmpscatterAlgorithmKey3 instanceof String) {
							scatterAlgorithmKey3 = ((String) tmpscatterAlgorithmKey3).getBytes();
					} else if (tmpscatterAlgorithmKey3 instanceof Character) {
							scatterAlgorithmKey3 = new byte[1];
							scatterAlgorithmKey3[0] =(byte) (((Character) tmpscatterAlgorithmKey3).charValue() & 0xff);
					} else if (tmpscatterAlgorithmKey3 instanceof Byte) {
						scatterAlgorithmKey3 = new byte[1];
						scatterAlgorithmKey3[0] = (Byte) tmpscatterAlgorithmKey3;
					} else {
						scatterAlgorithmKey3 = null;
					}
				if(scatterAlgorithmKey3==null){
					throw new SydApiException("scatterAlgorithmKey3 是必须字段", -1);
				}
				bs.put(scatterAlgorithmKey3);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmKey3 填充错误", -1);
			}
		}
		// Scatter vectors have no padded width; an Integer is written with plain %d.
		if (script.hasScatterFactor1()) {
				try {
				byte[] scatterAlgorithmVector1 = null;
				Object tmpscatterAlgorithmVector1 = data.get("scatterAlgorithmVector1");
					if (tmpscatterAlgorithmVector1 instanceof Integer) {
							scatterAlgorithmVector1 = String.format("%d", tmpscatterAlgorithmVector1).getBytes();
					} else if (tmpscatterAlgorithmVector1 instanceof byte[]) {
							scatterAlgorithmVector1 = (byte[]) tmpscatterAlgorithmVector1;
					} else if (tmpscatterAlgorithmVector1 instanceof String) {
							scatterAlgorithmVector1 = ((String) tmpscatterAlgorithmVector1).getBytes();
					} else if (tmpscatterAlgorithmVector1 instanceof Character) {
							scatterAlgorithmVector1 = new byte[1];
							scatterAlgorithmVector1[0] =(byte) (((Character) tmpscatterAlgorithmVector1).charValue() & 0xff);
					} else if (tmpscatterAlgorithmVector1 instanceof Byte) {
						scatterAlgorithmVector1 = new byte[1];
						scatterAlgorithmVector1[0] = (Byte) tmpscatterAlgorithmVector1;
					} else {
						scatterAlgorithmVector1 = null;
					}
				if(scatterAlgorithmVector1==null){
					throw new SydApiException("scatterAlgorithmVector1 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector1);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector1 填充错误", -1);
			}
		}
		if (script.hasScatterFactor2()) {
				try {
				byte[] scatterAlgorithmVector2 = null;
				Object tmpscatterAlgorithmVector2 = data.get("scatterAlgorithmVector2");
					if (tmpscatterAlgorithmVector2 instanceof Integer) {
							scatterAlgorithmVector2 = String.format("%d", tmpscatterAlgorithmVector2).getBytes();
					} else if (tmpscatterAlgorithmVector2 instanceof byte[]) {
							scatterAlgorithmVector2 = (byte[]) tmpscatterAlgorithmVector2;
					} else if (tmpscatterAlgorithmVector2 instanceof String) {
							scatterAlgorithmVector2 = ((String) tmpscatterAlgorithmVector2).getBytes();
					} else if (tmpscatterAlgorithmVector2 instanceof Character) {
							scatterAlgorithmVector2 = new byte[1];
							scatterAlgorithmVector2[0] =(byte) (((Character) tmpscatterAlgorithmVector2).charValue() & 0xff);
					} else if (tmpscatterAlgorithmVector2 instanceof Byte) {
						scatterAlgorithmVector2 = new byte[1];
						scatterAlgorithmVector2[0] = (Byte) tmpscatterAlgorithmVector2;
					} else {
						scatterAlgorithmVector2 = null;
					}
				if(scatterAlgorithmVector2==null){
					throw new SydApiException("scatterAlgorithmVector2 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector2);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector2 填充错误", -1);
			}
		}
		if (script.hasScatterFactor3()) {
				try {
				byte[] scatterAlgorithmVector3 = null;
				Object tmpscatterAlgorithmVector3 = data.get("scatterAlgorithmVector3");
					if (tmpscatterAlgorithmVector3 instanceof Integer) {
							scatterAlgorithmVector3 = String.format("%d", tmpscatterAlgorithmVector3).getBytes();
					} else if (tmpscatterAlgorithmVector3 instanceof byte[]) {
							scatterAlgorithmVector3 = (byte[]) tmpscatterAlgorithmVector3;
					} else if (tmpscatterAlgorithmVector3 instanceof String) {
							scatterAlgorithmVector3 = ((String) tmpscatterAlgorithmVector3).getBytes();
					} else if (tmpscatterAlgorithmVector3 instanceof Character) {
							scatterAlgorithmVector3 = new byte[1];
							scatterAlgorithmVector3[0] =(byte) (((Character) tmpscatterAlgorithmVector3).charValue() & 0xff);
					} else if (tmpscatterAlgorithmVector3 instanceof Byte) {
						scatterAlgorithmVector3 = new byte[1];
						scatterAlgorithmVector3[0] = (Byte) tmpscatterAlgorithmVector3;
					} else {
						scatterAlgorithmVector3 = null;
					}
				if(scatterAlgorithmVector3==null){
					throw new SydApiException("scatterAlgorithmVector3 是必须字段", -1);
				}
				bs.put(scatterAlgorithmVector3);
			} catch (Exception e) {
				throw new SydApiException("scatterAlgorithmVector3 填充错误", -1);
			}
		}
					// The input data length is always written, taken from the script rather than
					// the data map, and without a try block. A type outside the listed ones writes
					// nothing, and an overflow escapes as a BufferOverflowException. Integers take
					// four digits.
					Object inputDataLen = script.inputDataLen();
					if (inputDataLen instanceof Integer) {
								bs.put(String.format("%04d", inputDataLen).getBytes());
					} else if (inputDataLen instanceof byte[]) {
								bs.put((byte[]) inputDataLen);
					} else if (inputDataLen instanceof String) {
								bs.put(((String) inputDataLen).getBytes());
					} else if (inputDataLen instanceof Character) {
								bs.put((byte) (((Character) inputDataLen).charValue() & 0xff));
					} else if (inputDataLen instanceof Byte) {
								bs.put(((Byte) inputDataLen).byteValue());
					}
			try {
			byte[] inputData = null;
			// inputData is the last field in the frame and must be present.
			Object tmpinputData = data.get("inputData");
				if (tmpinputData instanceof Integer) {
						inputData = String.format("%d", tmpinputData).getBytes();
				} else if (tmpinputData instanceof byte[]) {
						inputData = (byte[]) tmpinputData;
				} else if (tmpinputData instanceof String) {
						inputData = ((String) tmpinputData).getBytes();
				} else if (tmpinputData instanceof Character) {
						inputData = new byte[1];
						inputData[0] =(byte) (((Character) tmpinputData).charValue() & 0xff);
				} else if (tmpinputData instanceof Byte) {
					inputData = new byte[1];
					inputData[0] = (Byte) tmpinputData;
				} else {
					inputData = null;
				}
			if(inputData==null){
				throw new SydApiException("inputData 是必须字段", -1);
			}
			bs.put(inputData);
		} catch (Exception e) {
			throw new SydApiException("inputData 填充错误", -1);
		}
		// The body length excludes the two prefix bytes. For a 300-byte body, 300/256 = 1 and
		// 300%256 = 44, giving bytes 0x01 0x2C. The absolute puts leave the position at the frame
		// end. The 10240 capacity keeps len at most 10238, which fits in two bytes.
		int len=bs.position()-2;
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));
		return bs;
	}

	/**
	 * Decodes a reply into a SectionWrap tree wrapped in a Packet. Expects bb in write mode with
	 * the received bytes ending at its position; flip makes them readable from index 0. Each
	 * bb.get fills a fixed-size array and throws BufferUnderflowException if fewer bytes remain.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();
		ScriptForS1 script=new ScriptForS1();
		SectionWrap root=new SectionWrap();
		// The script receives the root before any section is added, and then the params map. By
		// the time getInfoLen is called, the tree already holds length, header, command, error and
		// infoLen.
		script.set$final(root);
		script.set$packet(params);
		{
				// The leading sections are read raw with no conversion: two length bytes, eight
				// header bytes, then two command bytes. The header is taken as exactly eight
				// bytes, whatever width it had when sent.
				SectionValue lengthSV=new SectionValue();
				int lengthLen=2;
				/**设置属性名**/
				lengthSV.setEn("length");
				byte[] lengthB=new byte[lengthLen];
				lengthSV.setValue(lengthB);
				bb.get(lengthB);
				root.add(lengthSV);
		}
		{
				SectionValue headerSV=new SectionValue();
				int headerLen=8;
				/**设置属性名**/
				headerSV.setEn("header");
				byte[] headerB=new byte[headerLen];
				headerSV.setValue(headerB);
				bb.get(headerB);
				root.add(headerSV);
		}
		{
				SectionValue commandSV=new SectionValue();
				int commandLen=2;
				/**设置属性名**/
				commandSV.setEn("command");
				byte[] commandB=new byte[commandLen];
				commandSV.setValue(commandB);
				bb.get(commandB);
				root.add(commandSV);
		}
		{
				// The data wrap is added to the root before its children, so an early return on
				// error still leaves it, with its error section, in the tree.
				SectionWrap dataSW=new SectionWrap();
				/**设置属性名**/
				dataSW.setEn("data");
				root.add(dataSW);
				{
					SectionValue errorSV=new SectionValue();
					int errorLen=2;
					/**设置属性名**/
					errorSV.setEn("error");
					// The error code is tagged with format "X" and kept as two raw bytes.
					errorSV.setFormat("X");
					byte[] errorB=new byte[errorLen];
					errorSV.setValue(errorB);
					bb.get(errorB);
					dataSW.add(errorSV);
					// && binds tighter than ||, so parsing continues only when both bytes are
					// ASCII '0' (48) or both are zero. Any other code, for example '0' followed by
					// '1', returns at once with just length, header, command and error, and reads
					// neither infoLen nor info.
					if(!(48 == errorB[0] && 48 == errorB[1] || errorB[0]==0 && errorB[1]==0)){
						return new Packet(new Protocol(null,null,null,root,""));
					}
				}
				{
						// Four bytes of info length, kept raw; this method does not decode them
						// itself.
						SectionValue infoLenSV=new SectionValue();
						int infoLenLen=4;
								/**设置属性名**/
						infoLenSV.setEn("infoLen");
						byte[] infoLenB=new byte[infoLenLen];
						infoLenSV.setValue(infoLenB);
						bb.get(infoLenB);
						dataSW.add(infoLenSV);
				}
				{
						SectionValue infoSV=new SectionValue();
						// The info size comes entirely from the script. A value larger than the
						// bytes left makes bb.get throw, and a negative one makes the array
						// allocation throw NegativeArraySizeException.
						int infoLen=script.getInfoLen();
						/**设置属性名**/
						infoSV.setEn("info");
						byte[] infoB=new byte[infoLen];
						infoSV.setValue(infoB);
						bb.get(infoB);
						dataSW.add(infoSV);
				}
		}
		// Both return points build the Packet the same way. Callers can tell an error reply apart
		// only by the error section's value and by infoLen and info being absent.
		return new Packet(new Protocol(null,null,null,root,""));
	}

}
