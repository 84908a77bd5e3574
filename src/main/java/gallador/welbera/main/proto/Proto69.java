/*
 * Builds and parses one length-prefixed command frame. rend reserves a two-byte prefix, then
 * writes the header, a fixed command code and a run of fields taken from the nested "data" map.
 * Some of those fields are written only when ScriptFor69 predicates allow it, and the prefix is
 * filled in last. parse reads back the prefix, header, command and a two-byte error code into a
 * SectionWrap tree, and reads the key fields only when the code means success. Both methods create
 * a fresh ScriptFor69 and hand it the packet map before any gated or script-sized field is
 * handled.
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

import gallador.welbera.main.script.ScriptFor69;

public class Proto69 extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		// The whole frame, prefix included, must fit in 10240 bytes; any put past that throws
		// BufferOverflowException.
		final int l_size = 10 * 1024;
		ByteBuffer bs = ByteBuffer.allocate(l_size);
        ScriptFor69 script = new ScriptFor69();
        script.set$packet(params);
        // Placeholder for the big-endian length, which is overwritten once every field has been
        // written.
        bs.put(new byte[2]);
		byte[] header = null;
		try {
			Object header_obj = params.get("header");
			if (header_obj instanceof Integer) {
				// An Integer header is zero-padded to eight digits (42 becomes "00000042"), the
				// same eight bytes parse reads as the header section.
				header = String.format("%08d", header_obj).getBytes();
				
			} else if (header_obj instanceof byte[]) {
				header = (byte[]) header_obj;
			} else if (header_obj instanceof String) {
				// String fields here and below are encoded with the platform default charset.
				header = ((String) header_obj).getBytes();
			} else if (header_obj instanceof Character) {
				header = new byte[1];
				header[0] = (byte) (0xFF & (Character) header_obj);
			} else if (header_obj instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte) header_obj;
			}
			if (header == null) {
				// This exception is caught by the enclosing catch and rethrown with the fill-error
				// message, so callers see that message even when the header is simply absent.
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// Command code, read back by parse as the two-byte command section.
		bs.put(Util.hexString2Bytes("3639"));
		Map<String, Object> data_ = (Map<String, Object>) params.get("data");
		// Unboxing throws NullPointerException if the option is missing, and this sits outside any
		// try; a value other than 0 or 1 writes nothing.
		switch ((Integer) data_.get("alg$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		// The key-fill selector is only present when the script allows it, and it uses the same
		// 0/1 mapping as the algorithm option.
		if (script.fillKey()) {
			switch ((Integer) data_.get("fillKey$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}
		}
		byte[] privateKeyTag = null;
		try {
			Object privateKeyTag_obj = data_.get("privateKeyTag");
			if (privateKeyTag_obj instanceof Integer) {
				// An Integer tag is padded to 27 digits; other types are written at their own
				// length with no padding.
				privateKeyTag = String.format("%027d", privateKeyTag_obj).getBytes();
				
			} else if (privateKeyTag_obj instanceof byte[]) {
				privateKeyTag = (byte[]) privateKeyTag_obj;
			} else if (privateKeyTag_obj instanceof String) {
				privateKeyTag = ((String) privateKeyTag_obj).getBytes();
			} else if (privateKeyTag_obj instanceof Character) {
				privateKeyTag = new byte[1];
				privateKeyTag[0] = (byte) (0xFF & (Character) privateKeyTag_obj);
			} else if (privateKeyTag_obj instanceof Byte) {
				privateKeyTag = new byte[1];
				privateKeyTag[0] = (Byte) privateKeyTag_obj;
			}
			if (privateKeyTag == null) {
				throw new SydApiException("privateKeyTag 是必须字段", -1);
			}
			bs.put(privateKeyTag);
		} catch (Exception e) {
			throw new SydApiException("privateKeyTag 填充错误", -1);
		}
		// The key length field appears only for a local key. An Integer is padded to four digits
		// (256 becomes "0256"); a null or unsupported value writes nothing and throws nothing,
		// unlike the required fields.
		if (script.useLocalKey()) {
			Object privateKeyLength_1 = script.privateKeyLen();
			if (privateKeyLength_1 instanceof Integer) {
				bs.put(String.format("%04d", privateKeyLength_1).getBytes());
				
			} else if (privateKeyLength_1 instanceof byte[]) {
				bs.put((byte[]) privateKeyLength_1);
			} else if (privateKeyLength_1 instanceof String) {
				bs.put(((String) privateKeyLength_1).getBytes());
			} else if (privateKeyLength_1 instanceof Character) {
				bs.put((byte) (0xFF & (Character) privateKeyLength_1));
			} else if (privateKeyLength_1 instanceof Byte) {
				bs.put((Byte) privateKeyLength_1);
			}
		}
		byte[] privateKey = null;
		// The same gate is checked again so that the key bytes follow directly after their length
		// field.
		if (script.useLocalKey()) {
			try {
				Object privateKey_obj = data_.get("privateKey");
				if (privateKey_obj instanceof Integer) {
					privateKey = String.format("%d", privateKey_obj).getBytes();
					
				} else if (privateKey_obj instanceof byte[]) {
					privateKey = (byte[]) privateKey_obj;
				} else if (privateKey_obj instanceof String) {
					privateKey = ((String) privateKey_obj).getBytes();
				} else if (privateKey_obj instanceof Character) {
					privateKey = new byte[1];
					privateKey[0] = (byte) (0xFF & (Character) privateKey_obj);
				} else if (privateKey_obj instanceof Byte) {
					privateKey = new byte[1];
					privateKey[0] = (Byte) privateKey_obj;
				}
				if (privateKey == null) {
					throw new SydApiException("privateKey 是必须字段", -1);
				}
				bs.put(privateKey);
			} catch (Exception e) {
				throw new SydApiException("privateKey 填充错误", -1);
			}
		}
		// The data length comes from the script, not the map, and is always written, with the same
		// conversions as the key length.
		Object dataLenVal = script.dataLen();
		if (dataLenVal instanceof Integer) {
			bs.put(String.format("%04d", dataLenVal).getBytes());

		} else if (dataLenVal instanceof byte[]) {
			bs.put((byte[]) dataLenVal);
		} else if (dataLenVal instanceof String) {
			bs.put(((String) dataLenVal).getBytes());
		} else if (dataLenVal instanceof Character) {
			bs.put((byte) (0xFF & (Character) dataLenVal));
		} else if (dataLenVal instanceof Byte) {
			bs.put((Byte) dataLenVal);
		}
		byte[] infoData = null;
		try {
			Object infoData_obj = data_.get("infoData");
			if (infoData_obj instanceof Integer) {
				infoData = String.format("%d", infoData_obj).getBytes();
				
			} else if (infoData_obj instanceof byte[]) {
				infoData = (byte[]) infoData_obj;
			} else if (infoData_obj instanceof String) {
				infoData = ((String) infoData_obj).getBytes();
			} else if (infoData_obj instanceof Character) {
				infoData = new byte[1];
				infoData[0] = (byte) (0xFF & (Character) infoData_obj);
			} else if (infoData_obj instanceof Byte) {
				infoData = new byte[1];
				infoData[0] = (Byte) infoData_obj;
			}
			if (infoData == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(infoData);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}
		byte[] DEK = null;
		try {
			Object DEK_obj = data_.get("DEK");
			if (DEK_obj instanceof Integer) {
				DEK = String.format("%d", DEK_obj).getBytes();
				
			} else if (DEK_obj instanceof byte[]) {
				DEK = (byte[]) DEK_obj;
			} else if (DEK_obj instanceof String) {
				DEK = ((String) DEK_obj).getBytes();
			} else if (DEK_obj instanceof Character) {
				DEK = new byte[1];
				DEK[0] = (byte) (0xFF & (Character) DEK_obj);
			} else if (DEK_obj instanceof Byte) {
				DEK = new byte[1];
				DEK[0] = (Byte) DEK_obj;
			}
			if (DEK == null) {
				throw new SydApiException("DEK 是必须字段", -1);
			}
			bs.put(DEK);
		} catch (Exception e) {
			throw new SydApiException("DEK 填充错误", -1);
		}
		byte[] AlgorithmKey1 = null;
		try {
			Object AlgorithmKey1_obj = data_.get("AlgorithmKey1");
			if (AlgorithmKey1_obj instanceof Integer) {
				// A width of 1 adds no padding: 7 becomes "7" and 12 becomes "12".
				AlgorithmKey1 = String.format("%01d", AlgorithmKey1_obj).getBytes();
				
			} else if (AlgorithmKey1_obj instanceof byte[]) {
				AlgorithmKey1 = (byte[]) AlgorithmKey1_obj;
			} else if (AlgorithmKey1_obj instanceof String) {
				AlgorithmKey1 = ((String) AlgorithmKey1_obj).getBytes();
			} else if (AlgorithmKey1_obj instanceof Character) {
				AlgorithmKey1 = new byte[1];
				AlgorithmKey1[0] = (byte) (0xFF & (Character) AlgorithmKey1_obj);
			} else if (AlgorithmKey1_obj instanceof Byte) {
				AlgorithmKey1 = new byte[1];
				AlgorithmKey1[0] = (Byte) AlgorithmKey1_obj;
			}
			if (AlgorithmKey1 == null) {
				throw new SydApiException("AlgorithmKey1 是必须字段", -1);
			}
			bs.put(AlgorithmKey1);
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey1 填充错误", -1);
		}
		// The algorithm selector for key 1 follows that key's bytes and only when the script
		// enables it.
		if (script.useAlgorithmKey1()) {
			switch ((Integer) data_.get("EncryAlgorithm1$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}
		}
		byte[] AlgorithmKey2 = null;
		try {
			Object AlgorithmKey2_obj = data_.get("AlgorithmKey2");
			if (AlgorithmKey2_obj instanceof Integer) {
				AlgorithmKey2 = String.format("%01d", AlgorithmKey2_obj).getBytes();
				
			} else if (AlgorithmKey2_obj instanceof byte[]) {
				AlgorithmKey2 = (byte[]) AlgorithmKey2_obj;
			} else if (AlgorithmKey2_obj instanceof String) {
				AlgorithmKey2 = ((String) AlgorithmKey2_obj).getBytes();
			} else if (AlgorithmKey2_obj instanceof Character) {
				AlgorithmKey2 = new byte[1];
				AlgorithmKey2[0] = (byte) (0xFF & (Character) AlgorithmKey2_obj);
			} else if (AlgorithmKey2_obj instanceof Byte) {
				AlgorithmKey2 = new byte[1];
				AlgorithmKey2[0] = (Byte) AlgorithmKey2_obj;
			}
			if (AlgorithmKey2 == null) {
				throw new SydApiException("AlgorithmKey2 是必须字段", -1);
			}
			bs.put(AlgorithmKey2);
		} catch (Exception e) {
			throw new SydApiException("AlgorithmKey2 填充错误", -1);
		}
		// Mirrors the key-1 selector: same 0/1 mapping, same unboxing failure on a missing option.
		if (script.useAlgorithmKey2()) {
			switch ((Integer) data_.get("EncryAlgorithm2$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			}
		}
		// An optional separator, written ahead of the tail.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		byte[] tail = null;
		try {
			Object tail_obj = data_.get("tail");
			if (tail_obj instanceof Integer) {
				tail = String.format("%d", tail_obj).getBytes();
				
			} else if (tail_obj instanceof byte[]) {
				tail = (byte[]) tail_obj;
			} else if (tail_obj instanceof String) {
				tail = ((String) tail_obj).getBytes();
			} else if (tail_obj instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) (0xFF & (Character) tail_obj);
			} else if (tail_obj instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte) tail_obj;
			}
			// The tail is the one optional map field; a null or unsupported value is skipped
			// rather than rejected.
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length excludes the two prefix bytes. For example, position 300 gives len 298,
		// written as 0x01 then 0x2A (298 / 256 = 1, 298 % 256 = 42). The 10240-byte buffer keeps
		// len under 65536, so no high bits are lost.
		int len = bs.position() - 2;
		// Absolute puts leave the position at the end of the frame.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		// The buffer comes back unflipped, with position at the end of the frame, so a reader has
		// to flip it before consuming it.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// Expects a buffer that has just been written, so flip turns its written region into the
		// readable range.
		bb.flip();
        ScriptFor69 script = new ScriptFor69();
        SectionWrap root = new SectionWrap();
        // The script receives the root and the packet before any section is read, which lets it
        // look at sections as they are added.
        script.set$final(root);
        script.set$packet(packet);
		SectionValue section_0 = new SectionValue();
		// Fixed widths of 2, 8 and 2 bytes match the prefix, header and command that rend writes;
		// each get throws BufferUnderflowException if the frame is shorter.
		int len_0 = 2;
		section_0.setEn("length");
		byte[] data_0 = new byte[len_0];
		section_0.setValue(data_0);
		bb.get(data_0);
		root.add(section_0);
		SectionValue section_1 = new SectionValue();
		int len_1 = 8;
		section_1.setEn("header");
		byte[] data_1 = new byte[len_1];
		section_1.setValue(data_1);
		bb.get(data_1);
		root.add(section_1);
		SectionValue section_2 = new SectionValue();
		int len_2 = 2;
		section_2.setEn("command");
		byte[] data_2 = new byte[len_2];
		section_2.setValue(data_2);
		bb.get(data_2);
		root.add(section_2);
		// The data wrapper is attached to root before its children, and everything from the error
		// code on is added under it.
		SectionWrap section_3 = new SectionWrap();
		section_3.setEn("data");
		root.add(section_3);
		SectionValue section_4 = new SectionValue();
		int len_4 = 2;
		section_4.setEn("error");
		section_4.setFormat("X");
		byte[] data_4 = new byte[len_4];
		section_4.setValue(data_4);
		bb.get(data_4);
		section_3.add(section_4);
		// Only a success code ("00" or two zero bytes) carries key data
		if ((48 == data_4[0] && 48 == data_4[1]) || (data_4[0] == 0 && data_4[1] == 0)) {
		}else{
			// On any other code, the packet holds only length, header, command and error.
			return new Packet(new Protocol(null, null, null,root, ""));
		}
		SectionValue section_7 = new SectionValue();
		// Four bytes, the same width as the four-digit length fields rend writes.
		int len_7 = 4;
		section_7.setEn("keyLen");
		byte[] data_7 = new byte[len_7];
		section_7.setValue(data_7);
		bb.get(data_7);
		section_3.add(section_7);
		SectionValue section_5 = new SectionValue();
		// The key size comes from the script, asked only after keyLen has joined the tree it
		// holds. A null result fails on unboxing, and a negative one fails when the array is
		// allocated.
		int len_5 = (Integer) script.getKeyLen();
		section_5.setEn("key");
		byte[] data_5 = new byte[len_5];
		section_5.setValue(data_5);
		bb.get(data_5);
		section_3.add(section_5);
		SectionValue section_6 = new SectionValue();
		int len_6 = 1;
		// The separator is read only if at least one byte remains, so a frame that ends after the
		// key still parses.
		if (bb.remaining() >= len_6) {
			section_6.setEn("tailSep");
			byte[] data_6 = new byte[len_6];
			section_6.setValue(data_6);
			bb.get(data_6);
			section_3.add(section_6);
		}
		SectionValue section_8 = new SectionValue();
		int len_8 = bb.remaining();
		// The tail takes every byte that remains, so this check always passes and the read is empty
		// only when nothing is left.
		if (bb.remaining() >= len_8) {
			section_8.setEn("tail");
			byte[] data_8 = new byte[len_8];
			section_8.setValue(data_8);
			bb.get(data_8);
			section_3.add(section_8);
		}
		// On success, the data wrapper also holds keyLen, key and, if present, tailSep and tail.
		return new Packet(new Protocol(null, null, null,root, ""));
	}

}
