/*
 * Holds the byte fields of one request and one response message as two builder classes, Req and
 * Res, each with a nested Data body, and converts them to and from string-keyed maps. Setters
 * return their owner for chaining, and Data.closeBuilding returns the enclosing message, so one
 * chain can go from the header into the body and back. toSoup emits only non-null fields plus a
 * command entry that always has a value. fullFromSoup reads PacketSection values into the same
 * fields and hands the nested "data" map to a fresh Data. Byte arrays are stored and returned as
 * given, without copying.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * DTOS4 only groups Req and Res and has no state of its own.
 */
public class DTOS4 {
	public static class Req {
		public static class Data {
			/**
			 * Allowed storageType codes; the constant order matches the indexes
			 * getStorageTypeOptionIndex returns, 0 for hex 30 and 1 for hex 31.
			 */
			public enum StorageTypeOptions {
				OPV存储在内部(Util.hexString2Bytes("30")),
				OPV存储在外部(Util.hexString2Bytes("31")),
				;
				
				private byte[] bin;
				private StorageTypeOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
				
			}
			private byte[] storageType = null;
			private byte[] algorithmKey = null;
			private byte[] keyLen = null;
			private byte[] keyIndex = null;
			/**
			 * Back-reference to the owning Req, set once in the constructor and returned by
			 * closeBuilding.
			 */
			private Req wrapper = null;
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getStorageTypeAsBin() {
				return storageType;
			}
			/**
			 * Arrays.toString gives signed decimal values, e.g. a single byte 0x30 gives "[48]";
			 * an unset field yields null rather than the text "null".
			 */
			public String getStorageTypeAsStr() {
				if(null == storageType) return null;
				return Arrays.toString(storageType);
			}
			public String getStorageTypeAsHex() {
				if(null == storageType) return null;
				return Util.bytes2HexString(storageType);
			}
			public Data setStorageType(byte[] bytes) {
				storageType = bytes;
				return this;
			}
			/**
			 * Compares the whole field as hex, so a two-byte value 30 30 gives "3030" and falls
			 * through to null; only the exact one-byte codes get a Chinese label.
			 */
			public String getStorageTypeCn() {
				if(null == storageType) return null;
				if("30".equals(Util.bytes2HexString(storageType))) return "存储在内部";
				if("31".equals(Util.bytes2HexString(storageType))) return "存储在外部";
				return null;
			}
			/**
			 * Uses the same matching as getStorageTypeCn but yields the enum position; e.g.
			 * storageType {0x31} becomes hex "31" and returns 1, while any unlisted value returns
			 * null.
			 */
			public Integer getStorageTypeOptionIndex() {
				if(null == storageType) return null;
				if("30".equals(Util.bytes2HexString(storageType))) return 0;
				if("31".equals(Util.bytes2HexString(storageType))) return 1;
				return null;
			}
			public byte[] getAlgorithmKeyAsBin() {
				return algorithmKey;
			}
			public String getAlgorithmKeyAsStr() {
				if(null == algorithmKey) return null;
				return Arrays.toString(algorithmKey);
			}
			public String getAlgorithmKeyAsHex() {
				if(null == algorithmKey) return null;
				return Util.bytes2HexString(algorithmKey);
			}
			public Data setAlgorithmKey(byte[] bytes) {
				algorithmKey = bytes;
				return this;
			}
			public byte[] getKeyLenAsBin() {
				return keyLen;
			}
			public String getKeyLenAsStr() {
				if(null == keyLen) return null;
				return Arrays.toString(keyLen);
			}
			public String getKeyLenAsHex() {
				if(null == keyLen) return null;
				return Util.bytes2HexString(keyLen);
			}
			public Data setKeyLen(byte[] bytes) {
				keyLen = bytes;
				return this;
			}
			public byte[] getKeyIndexAsBin() {
				return keyIndex;
			}
			public String getKeyIndexAsStr() {
				if(null == keyIndex) return null;
				return Arrays.toString(keyIndex);
			}
			public String getKeyIndexAsHex() {
				if(null == keyIndex) return null;
				return Util.bytes2HexString(keyIndex);
			}
			public Data setKeyIndex(byte[] bytes) {
				keyIndex = bytes;
				return this;
			}
			/**
			 * Ends a body chain by returning the Req passed to the constructor; for a Data from
			 * newDataBuilder, that Req does not hold this Data.
			 */
			public Req closeBuilding() {
				return wrapper;
			}
			
			/**
			 * Only non-null fields become entries, so an empty Data yields an empty map.
			 * storageType also adds storageType$option with its index, which is null for an
			 * unlisted code because HashMap accepts null values.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> soup = new HashMap<String, Object>();
				if (null != storageType) {
					soup.put("storageType", storageType);
					soup.put("storageType$option", getStorageTypeOptionIndex());
				}
				if (null != algorithmKey) {
					soup.put("algorithmKey", algorithmKey);
				}
				if (null != keyLen) {
					soup.put("keyLen", keyLen);
				}
				if (null != keyIndex) {
					soup.put("keyIndex", keyIndex);
				}
				return soup;
			}
			/**
			 * Each key that is present must map to a PacketSection whose bytes replace the field;
			 * a raw byte array, which is what toSoup stores, fails the cast with
			 * ClassCastException. Absent keys keep the current value, so calling this on a filled
			 * Data merges rather than resets.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String, Object> soup){
				if (soup.containsKey("storageType")) {
					storageType = ((PacketSection)soup.get("storageType")).getBytes();
				}
				if (soup.containsKey("algorithmKey")) {
					algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
				}
				if (soup.containsKey("keyLen")) {
					keyLen = ((PacketSection)soup.get("keyLen")).getBytes();
				}
				if (soup.containsKey("keyIndex")) {
					keyIndex = ((PacketSection)soup.get("keyIndex")).getBytes();
				}
				return this;
			}
		}
		
		/**
		 * Header-level request fields; data holds the body attached by buildData or fullFromSoup
		 * and is null until then.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(null == length) return null;
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(null == length) return null;
			return Util.bytes2HexString(length);
		}
		public Req setLength(byte[] bytes) {
			length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if(null == header) return null;
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(null == header) return null;
			return Util.bytes2HexString(header);
		}
		public Req setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if(null == command) return null;
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(null == command) return null;
			return Util.bytes2HexString(command);
		}
		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}
		/**
		 * Creates a body, stores it in place of any earlier one, and returns it so the caller can
		 * chain setters on it.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}
		/**
		 * Returns a body bound to this Req but not stored in data, so getData and toSoup do not
		 * see it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		public Data getData() {
			return data;
		}
		
		
		/**
		 * The command entry is first written with the bytes of hex 5334 and then overwritten if
		 * command is set, so the map always has a command key. Length and header appear only when
		 * set, and the body becomes a nested map under "data".
		 */
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<String, Object>();
			if (null != length) {
				soup.put("length", length);
			}
			if (null != header) {
				soup.put("header", header);
			}
			soup.put("command", Util.hexString2Bytes("5334"));
			if (null != command) {
				soup.put("command", command);
			}
			if (null != data) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		/**
		 * command is reset to the hex 5334 bytes before the key check, so a map without "command"
		 * replaces an earlier setCommand value with that default. A "data" entry must itself be a
		 * map and is read into a new Data, which drops the previous body.
		 */
		@SuppressWarnings("unchecked")
		public Req fullFromSoup(Map<String, Object> soup){
			if (soup.containsKey("length")) {
				length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				header = ((PacketSection)soup.get("header")).getBytes();
			}
			command = Util.hexString2Bytes("5334");
			if (soup.containsKey("command")) {
				command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>)(soup.get("data")));
	        }
			return this;
		}
	}
	
	/**
	 * Mirrors Req with the response body fields, and uses the bytes of hex 5335 as its default
	 * command.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Only one code is listed, hex 3030, at index 0.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				;
				
				private byte[] bin;
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
				
			}
			/**
			 * Response body fields; each stays null until it is set or read from a map, and toSoup
			 * skips null fields.
			 */
			private byte[] error = null;
			private byte[] publicKeyLength = null;
			private byte[] publicKey = null;
			private byte[] privateKeyLength = null;
			private byte[] privateKey = null;
			private Res wrapper = null;
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getErrorAsBin() {
				return error;
			}
			public String getErrorAsStr() {
				if(null == error) return null;
				return Arrays.toString(error);
			}
			public String getErrorAsHex() {
				if(null == error) return null;
				return Util.bytes2HexString(error);
			}
			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}
			/**
			 * Only the exact two-byte value hex 3030 has a label; e.g. a single byte 0x30 gives
			 * "30" and returns null.
			 */
			public String getErrorCn() {
				if(null == error) return null;
				if("3030".equals(Util.bytes2HexString(error))) return "无错误";
				return null;
			}
			/**
			 * Returns 0 for hex 3030 and null for anything else, including an unset field.
			 */
			public Integer getErrorOptionIndex() {
				if(null == error) return null;
				if("3030".equals(Util.bytes2HexString(error))) return 0;
				return null;
			}
			public byte[] getPublicKeyLengthAsBin() {
				return publicKeyLength;
			}
			public String getPublicKeyLengthAsStr() {
				if(null == publicKeyLength) return null;
				return Arrays.toString(publicKeyLength);
			}
			public String getPublicKeyLengthAsHex() {
				if(null == publicKeyLength) return null;
				return Util.bytes2HexString(publicKeyLength);
			}
			public Data setPublicKeyLength(byte[] bytes) {
				publicKeyLength = bytes;
				return this;
			}
			public byte[] getPublicKeyAsBin() {
				return publicKey;
			}
			public String getPublicKeyAsStr() {
				if(null == publicKey) return null;
				return Arrays.toString(publicKey);
			}
			public String getPublicKeyAsHex() {
				if(null == publicKey) return null;
				return Util.bytes2HexString(publicKey);
			}
			public Data setPublicKey(byte[] bytes) {
				publicKey = bytes;
				return this;
			}
			public byte[] getPrivateKeyLengthAsBin() {
				return privateKeyLength;
			}
			public String getPrivateKeyLengthAsStr() {
				if(null == privateKeyLength) return null;
				return Arrays.toString(privateKeyLength);
			}
			public String getPrivateKeyLengthAsHex() {
				if(null == privateKeyLength) return null;
				return Util.bytes2HexString(privateKeyLength);
			}
			public Data setPrivateKeyLength(byte[] bytes) {
				privateKeyLength = bytes;
				return this;
			}
			public byte[] getPrivateKeyAsBin() {
				return privateKey;
			}
			public String getPrivateKeyAsStr() {
				if(null == privateKey) return null;
				return Arrays.toString(privateKey);
			}
			public String getPrivateKeyAsHex() {
				if(null == privateKey) return null;
				return Util.bytes2HexString(privateKey);
			}
			public Data setPrivateKey(byte[] bytes) {
				privateKey = bytes;
				return this;
			}
			/**
			 * Returns the Res that created this body, letting a chain go back to the header
			 * setters.
			 */
			public Res closeBuilding() {
				return wrapper;
			}
			
			/**
			 * error also adds error$option, which holds null when the code is not 3030; the other
			 * fields appear only when non-null.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> soup = new HashMap<String, Object>();
				if (null != error) {
					soup.put("error", error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if (null != publicKeyLength) {
					soup.put("publicKeyLength", publicKeyLength);
				}
				if (null != publicKey) {
					soup.put("publicKey", publicKey);
				}
				if (null != privateKeyLength) {
					soup.put("privateKeyLength", privateKeyLength);
				}
				if (null != privateKey) {
					soup.put("privateKey", privateKey);
				}
				return soup;
			}
			/**
			 * As in the request body, each key that is present must hold a PacketSection, and
			 * absent keys leave fields untouched.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String, Object> soup){
				if (soup.containsKey("error")) {
					error = ((PacketSection)soup.get("error")).getBytes();
				}
				if (soup.containsKey("publicKeyLength")) {
					publicKeyLength = ((PacketSection)soup.get("publicKeyLength")).getBytes();
				}
				if (soup.containsKey("publicKey")) {
					publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
				}
				if (soup.containsKey("privateKeyLength")) {
					privateKeyLength = ((PacketSection)soup.get("privateKeyLength")).getBytes();
				}
				if (soup.containsKey("privateKey")) {
					privateKey = ((PacketSection)soup.get("privateKey")).getBytes();
				}
				return this;
			}
		}
		
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(null == length) return null;
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(null == length) return null;
			return Util.bytes2HexString(length);
		}
		public Res setLength(byte[] bytes) {
			length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if(null == header) return null;
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(null == header) return null;
			return Util.bytes2HexString(header);
		}
		public Res setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if(null == command) return null;
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(null == command) return null;
			return Util.bytes2HexString(command);
		}
		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}
		/**
		 * Stores a new body in place of any earlier one; the body from newDataBuilder is not
		 * stored.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		public Data getData() {
			return data;
		}
		
		
		/**
		 * Writes the hex 5335 default for command first and lets a set command override it, so
		 * "command" is never missing from the map.
		 */
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<String, Object>();
			if (null != length) {
				soup.put("length", length);
			}
			if (null != header) {
				soup.put("header", header);
			}
			soup.put("command", Util.hexString2Bytes("5335"));
			if (null != command) {
				soup.put("command", command);
			}
			if (null != data) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		/**
		 * Restores the hex 5335 default before reading "command", and builds a new Data from the
		 * nested "data" map, so the earlier body is not merged with it.
		 */
		@SuppressWarnings("unchecked")
		public Res fullFromSoup(Map<String, Object> soup){
			if (soup.containsKey("length")) {
				length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				header = ((PacketSection)soup.get("header")).getBytes();
			}
			command = Util.hexString2Bytes("5335");
			if (soup.containsKey("command")) {
				command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>)(soup.get("data")));
	        }
			return this;
		}
	}
}
