/*
 * Encodes a request map into a length-prefixed byte frame and decodes a reply frame into a tree of
 * named sections. rend writes a two-byte length placeholder, then the header, a constant command
 * code and the fields of the params' "data" map in a fixed order, and finally backfills the
 * placeholder with the body length. parse reads length, header, command and a two-byte error code
 * at fixed widths, and reads a MAC only when the error code signals success. In both methods a
 * ScriptForMU is given the params before any of its presence or length queries are made.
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

import gallador.welbera.main.script.ScriptForMU;

public class ProtoMU extends ProtoOpt {
	public ProtoMU() {
		super();
	}
	
	/**
	 * Returns the buffer with its position at the end of the frame, not flipped, so a caller must
	 * flip it before reading. Each field value is turned into bytes according to its runtime type,
	 * and a null or unhandled type counts as missing.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public ByteBuffer rend(Map<String, Object> params) {
		// Fixed capacity of 10240 bytes. A frame that would exceed it raises
		// BufferOverflowException, which inside a field's try block becomes that field's
		// fill-error exception and elsewhere propagates unchanged.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		
		// The script receives the request params before hasIV and calcMACDataLen are consulted
		// below.
		ScriptForMU script = new ScriptForMU();
		script.set$packet(params);
		
		// Reserves two bytes for the length prefix, filled in at the end once the body size is
		// known.
		bs.put(new byte[2]);
		

		byte[] header = null;
		try {
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Integers become zero-padded decimal text of at least eight digits, e.g. 42
				// becomes the eight bytes of "00000042". Strings use the platform default charset.
				header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				header = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				header = new byte[1];
				// Only the low eight bits of the char are kept.
				header[0] = (byte) (((Character)tmpheader) & 0xFF);
			} else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (byte)tmpheader;
			} else {
				header = null;
			}
			if (header == null){
				// This exception is caught by the catch below and replaced, so callers only ever
				// see the fill-error message for this field.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		}
		catch(Exception e){
			// Wraps any failure in this block, whether a missing header or a full buffer, into one
			// exception with code -1.
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("4D55"));
		// This is an unchecked cast. If the data map is absent, the first data.get throws
		// NullPointerException, which surfaces as the block fill error.
		Map<String,Object> data = (Map<String,Object>)params.get("data");

		byte[] block = null;
		try {
			Object tmpblock = data.get("block");
			if (tmpblock instanceof Integer) {
				// The width in %01d is a minimum, not a limit: 7 writes one byte but 12 writes
				// two.
				block = String.format("%01d", tmpblock).getBytes();
			} else if (tmpblock instanceof byte[]) {
				block = (byte[]) tmpblock;
			} else if (tmpblock instanceof String) {
				block = ((String) tmpblock).getBytes();
			} else if (tmpblock instanceof Character) {
				block = new byte[1];
				block[0] = (byte) (((Character) tmpblock) & 0xFF);
			} else if (tmpblock instanceof Byte) {
				block = new byte[1];
				block[0] = (byte) tmpblock;
			} else {
				block = null;
			}
			if (block == null){
				throw new SydApiException("block 是必须字段", -1);
			}
			bs.put(block);
		}
		catch(Exception e){
			throw new SydApiException("block 填充错误", -1);
		}

		// Casting the Object straight to int unboxes an Integer. A null or non-Integer value
		// throws outside any try block, and an int other than 0 or 1 writes nothing, which
		// shortens the frame.
		switch ((int) data.get("keyType$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		default:
			break;
		}

		// Follows the same rule as keyType, but with three accepted values, 0 to 2.
		switch ((int) data.get("mode$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		case 2:
			bs.put(Util.hexString2Bytes("32"));
			break;
		default:
			break;
		}

		// As with keyType, only 0 or 1 writes a byte.
		switch ((int) data.get("dataType$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		default:
			break;
		}

		byte[] key = null;
		try {
			Object tmpkey = data.get("key");
			if (tmpkey instanceof Integer) {
				// Unpadded decimal text, so the key's length varies with its number of digits.
				key = String.format("%d", tmpkey).getBytes();
			} else if (tmpkey instanceof byte[]) {
				key = (byte[]) tmpkey;
			} else if (tmpkey instanceof String) {
				key = ((String) tmpkey).getBytes();
			} else if (tmpkey instanceof Character) {
				key = new byte[1];
				key[0] = (byte) (((Character) tmpkey) & 0xFF);
			} else if (tmpkey instanceof Byte) {
				key = new byte[1];
				key[0] = (byte) tmpkey;
			} else {
				key = null;
			}
			if (key == null){
				throw new SydApiException("key 是必须字段", -1);
			}
			bs.put(key);
		}
		catch(Exception e){
			throw new SydApiException("key 填充错误", -1);
		}

		// The IV is written only when the script says so. When it is, a missing iv fails the whole
		// render.
		if (script.hasIV()){
			byte[] iv = null;
			try {
				Object tmpiv = data.get("iv");
				if (tmpiv instanceof Integer) {
					iv = String.format("%d", tmpiv).getBytes();
				} else if (tmpiv instanceof byte[]) {
					iv = (byte[]) tmpiv;
				} else if (tmpiv instanceof String) {
					iv = ((String) tmpiv).getBytes();
				} else if (tmpiv instanceof Character) {
					iv = new byte[1];
					iv[0] = (byte) (((Character) tmpiv) & 0xFF);
				} else if (tmpiv instanceof Byte) {
					iv = new byte[1];
					iv[0] = (byte) tmpiv;
				} else {
					iv = null;
				}
				if (iv == null){
					throw new SydApiException("iv 是必须字段", -1);
				}
				bs.put(iv);
			}
			catch(Exception e){
				throw new SydApiException("iv 填充错误", -1);
			}
		}

		// The length comes from the script, not from MACData itself. An Integer is written as four
		// uppercase hex characters, e.g. 300 becomes "012C", while null or any other type writes
		// nothing.
		Object MACDataLen = script.calcMACDataLen();
		if (MACDataLen instanceof Integer) {
			bs.put(String.format("%04X", MACDataLen).getBytes());
		} else if (MACDataLen instanceof byte[]) {
			bs.put((byte[]) MACDataLen);
		} else if (MACDataLen instanceof String) {
			bs.put(((String) MACDataLen).getBytes());
		} else if (MACDataLen instanceof Character) {
			bs.put((byte) (((Character) MACDataLen) & 0xFF));
		} else if (MACDataLen instanceof Byte) {
			bs.put((byte) MACDataLen);
		}

		byte[] MACData = null;
		try {
			Object tmpMACData = data.get("MACData");
			if (tmpMACData instanceof Integer) {
				MACData = String.format("%d", tmpMACData).getBytes();
			} else if (tmpMACData instanceof byte[]) {
				MACData = (byte[]) tmpMACData;
			} else if (tmpMACData instanceof String) {
				MACData = ((String) tmpMACData).getBytes();
			} else if (tmpMACData instanceof Character) {
				MACData = new byte[1];
				MACData[0] = (byte) (((Character) tmpMACData) & 0xFF);
			} else if (tmpMACData instanceof Byte) {
				MACData = new byte[1];
				MACData[0] = (byte) tmpMACData;
			} else {
				MACData = null;
			}
			if (MACData == null){
				throw new SydApiException("MACData 是必须字段", -1);
			}
			bs.put(MACData);
		}
		catch(Exception e){
			throw new SydApiException("MACData 填充错误", -1);
		}
		// The body length excludes the two prefix bytes. For example, a position of 30 gives 28,
		// stored big-endian as 0x00 and 0x1C. The absolute puts leave the position at the end of
		// the frame.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}

	/**
	 * Expects bb in write mode holding the received frame. flip makes the bytes just written
	 * readable from index zero. Each fixed-width read throws BufferUnderflowException if the frame
	 * is shorter.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();
		Map<String, Object> para = params;
		
		ScriptForMU script = new ScriptForMU();
		
		SectionWrap root = new SectionWrap();
		// The root wrapper is registered with the script before any section is added to it.
		script.set$final(root);
		
		script.set$packet(para);
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);


		SectionValue headerSV = new SectionValue();
		// Eight bytes, matching the width rend gives an Integer header; other header types in rend
		// can produce a different length.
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


		// Success is either two 0x30 bytes or two zero bytes. Any other code leaves data holding
		// only the error section.
		if ((((byte) 0x30 == errorB[0] && (byte) 0x30 == errorB[1]) || (((byte) 0x00 == errorB[0] && (byte) 0x00 == errorB[1])))) {

			SectionValue MACSV = new SectionValue();
			// The MAC width comes from the script rather than from the frame.
			int MACLen = script.retMacLen();
			MACSV.setEn("MAC");
			byte[] MACB = new byte[MACLen];
			MACSV.setValue(MACB);
			bb.get(MACB);
			dataSW.add(MACSV);

			return new Packet(new Protocol(null,null,null, root,""));
		}


		// Error replies return the same kind of packet, only without a MAC section.
		return new Packet(new Protocol(null,null,null, root,""));
	}
}
