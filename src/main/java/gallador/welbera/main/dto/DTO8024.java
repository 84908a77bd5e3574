/*
 * Holds the fields of one request message and one response message as byte arrays, and converts
 * each to and from a string-keyed map. Req and Res each own length, header and command arrays plus
 * a nested Data with the message-specific fields. Data keeps a reference to its parent so a fluent
 * setter chain can return to it through closeBuilding. toSoup walks parent then Data, writing only
 * non-null fields plus a default command code; fullFromSoup walks the same path reading
 * PacketSection values. Res.Data also maps its two-byte error code to a Chinese description and to
 * the position of the matching ErrorOptions constant.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for Req and Res and has no state of its own.
 */
public class DTO8024 {
	/**
	 * Request side: every field stays null until set, and null fields are left out of the map
	 * built by toSoup.
	 */
	public static class Req {
		/**
		 * Request-specific fields, built fluently and then handed back to the parent through
		 * closeBuilding.
		 */
		public static class Data {
			private byte[] keyTag = null;
			private byte[] hashFlag = null;
			private byte[] hash = null;
			private byte[] dataLen = null;
			private byte[] infoData = null;
			
			/**
			 * Parent request, fixed at construction and returned unchanged by closeBuilding.
			 */
			private Req wrapper = null;
			
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			
			/**
			 * Returns the stored array itself, not a copy, so a caller who changes its bytes
			 * changes this object too.
			 */
			public byte[] getKeyTagAsBin () {
				return keyTag;
			}
			
			/**
			 * Arrays.toString prints signed decimal values, so bytes {0x30, -1} become "[48, -1]";
			 * use the hex getter for wire-style output.
			 */
			public String getKeyTagAsStr () {
				if (keyTag == null) return null;
				return Arrays.toString(keyTag);
			}
			
			public String getKeyTagAsHex () {
				if (keyTag == null) return null;
				return Util.bytes2HexString(keyTag);
			}
			
			/**
			 * Keeps the caller's array reference without copying and returns this so setters can
			 * be chained.
			 */
			public Data setKeyTag (byte[] bytes) {
				keyTag = bytes;
				return this;
			}
			
			public byte[] getHashFlagAsBin () {
				return hashFlag;
			}
			
			public String getHashFlagAsStr () {
				if (hashFlag == null) return null;
				return Arrays.toString(hashFlag);
			}
			
			public String getHashFlagAsHex () {
				if (hashFlag == null) return null;
				return Util.bytes2HexString(hashFlag);
			}
			
			public Data setHashFlag (byte[] bytes) {
				hashFlag = bytes;
				return this;
			}
			
			public byte[] getHashAsBin () {
				return hash;
			}
			
			public String getHashAsStr () {
				if (hash == null) return null;
				return Arrays.toString(hash);
			}
			
			public String getHashAsHex () {
				if (hash == null) return null;
				return Util.bytes2HexString(hash);
			}
			
			public Data setHash (byte[] bytes) {
				hash = bytes;
				return this;
			}
			
			public byte[] getDataLenAsBin () {
				return dataLen;
			}
			
			public String getDataLenAsStr () {
				if (dataLen == null) return null;
				return Arrays.toString(dataLen);
			}
			
			public String getDataLenAsHex () {
				if (dataLen == null) return null;
				return Util.bytes2HexString(dataLen);
			}
			
			public Data setDataLen (byte[] bytes) {
				dataLen = bytes;
				return this;
			}
			
			public byte[] getInfoDataAsBin () {
				return infoData;
			}
			
			public String getInfoDataAsStr () {
				if (infoData == null) return null;
				return Arrays.toString(infoData);
			}
			
			public String getInfoDataAsHex () {
				if (infoData == null) return null;
				return Util.bytes2HexString(infoData);
			}
			
			public Data setInfoData (byte[] bytes) {
				infoData = bytes;
				return this;
			}
			
			/**
			 * Ends a chain such as req.buildData().setHash(h).closeBuilding() and returns the
			 * owning Req for further parent-level calls.
			 */
			public Req closeBuilding () {
				return wrapper;
			}
			
			/**
			 * Puts the raw byte arrays under their field names and leaves out null fields, so a
			 * Data with only keyTag and hash set yields a two-entry map.
			 */
			public Map<String, Object> toSoup () {
				Map<String, Object> soup = new HashMap<String, Object>();
				
				if (keyTag != null) soup.put("keyTag", keyTag);
				if (hashFlag != null) soup.put("hashFlag", hashFlag);
				if (hash != null) soup.put("hash", hash);
				if (dataLen != null) soup.put("dataLen", dataLen);
				if (infoData != null) soup.put("infoData", infoData);
				
				return soup;
			}
			
			/**
			 * Each value under a present key must be a PacketSection, or the cast throws. A key
			 * that is absent leaves its field unchanged, so calling this on a populated object
			 * merges rather than resets.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup (Map<String, Object> soup) {
				if (soup.containsKey("keyTag")) {
					keyTag = ((PacketSection) soup.get("keyTag")).getBytes();
				}
				
				if (soup.containsKey("hashFlag")) {
					hashFlag = ((PacketSection) soup.get("hashFlag")).getBytes();
				}
				
				if (soup.containsKey("hash")) {
					hash = ((PacketSection) soup.get("hash")).getBytes();
				}
				
				if (soup.containsKey("dataLen")) {
					dataLen = ((PacketSection) soup.get("dataLen")).getBytes();
				}
				
				if (soup.containsKey("infoData")) {
					infoData = ((PacketSection) soup.get("infoData")).getBytes();
				}
				
				return this;
			}
		}
		/**
		 * Envelope fields shared in shape with Res; command may stay null because toSoup and
		 * fullFromSoup supply a default.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		public byte[] getLengthAsBin () {
			return length;
		}
		
		public String getLengthAsStr () {
			if (length == null) return null;
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex () {
			if (length == null) return null;
			return Util.bytes2HexString(length);
		}
		
		public Req setLength (byte[] bytes) {
			length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin () {
			return header;
		}
		
		public String getHeaderAsStr () {
			if (header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex () {
			if (header == null) return null;
			return Util.bytes2HexString(header);
		}
		
		public Req setHeader (byte[] bytes) {
			header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin () {
			return command;
		}
		
		public String getCommandAsStr () {
			if (command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex () {
			if (command == null) return null;
			return Util.bytes2HexString(command);
		}
		
		public Req setCommand (byte[] bytes) {
			command = bytes;
			return this;
		}
		
		/**
		 * Creates a Data and stores it as this request's data, replacing any earlier one; getData
		 * and toSoup then see it.
		 */
		public Data buildData () {
			data = new Data(this);
			return data;
		}
		
		/**
		 * Returns a Data linked to this request but does not store it, so getData and toSoup do
		 * not see it unless it is attached some other way.
		 */
		public Data newDataBuilder () {
			return new Data(this);
		}
		
		public Data getData () {
			return data;
		}
		
		/**
		 * Data is written as a nested map under "data". The "command" key is always present, even
		 * when command is null.
		 */
		public Map<String, Object> toSoup () {
			Map<String, Object> soup = new HashMap<String, Object>();
			
			if (length != null) soup.put("length", length);
			if (header != null) soup.put("header", header);
			// default command code, overridden when one is set
			soup.put("command", Util.hexString2Bytes("8024"));
			if (command != null) soup.put("command", command);
			if (data != null) soup.put("data", data.toSoup());
			
			return soup;
		}
		
		/**
		 * Command is reset to the default before the key check, so a map without "command" yields
		 * the default rather than any value set earlier. The "data" value must be a nested map in
		 * the same shape that Data.fullFromSoup reads.
		 */
		@SuppressWarnings("unchecked")
		public Req fullFromSoup (Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}
			
			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}
			
			command = Util.hexString2Bytes("8024");
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}
			
			if (soup.containsKey("data")) {
				// A fresh Data replaces the old one, so Data fields set before this call are lost
				// whenever the map contains "data".
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			
			return this;
		}
	}
	
	/**
	 * Response side; it mirrors Req but uses its own default command code and its own Data fields.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Declaration order must match the indices returned by getErrorOptionIndex, which runs
			 * from 0 to 10 in this order; reordering or inserting constants breaks that mapping.
			 */
			public static enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
				OPV无效的加密标识(Util.hexString2Bytes("3036")),
				OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV私钥错误(Util.hexString2Bytes("3439")),
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"));
				
				/**
				 * Built once per constant, and getBin returns this same array to every caller.
				 */
				private byte[] bin = null;
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				
				public byte[] getBin () {
					return bin;
				}
				
			}
			/**
			 * Two-byte status code compared by its hex form against the ErrorOptions codes.
			 */
			private byte[] error = null;
			private byte[] signatureLen = null;
			private byte[] signature = null;
			
			private Res wrapper = null;
			
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin () {
				return error;
			}
			
			public String getErrorAsStr () {
				if (error == null) return null;
				return Arrays.toString(error);
			}
			
			public String getErrorAsHex () {
				if (error == null) return null;
				return Util.bytes2HexString(error);
			}
			
			public Data setError (byte[] bytes) {
				error = bytes;
				return this;
			}
			
			/**
			 * Converts error to hex for each comparison and returns the matching text, so bytes
			 * from hex "3133" give "LMK 错误". Any code not listed, including one of a different
			 * length, gives null.
			 */
			public String getErrorCn () {
				if (error == null) return null;
				
				if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				} else if ("3034".equals(Util.bytes2HexString(error))) {
					return "公钥不符合编码规则";
				} else if ("3036".equals(Util.bytes2HexString(error))) {
					return "无效的加密标识";
				} else if ("3037".equals(Util.bytes2HexString(error))) {
					return "无效的附加模式标识";
				} else if ("3130".equals(Util.bytes2HexString(error))) {
					return "密钥奇偶校验错误";
				} else if ("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				} else if ("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				} else if ("3437".equals(Util.bytes2HexString(error))) {
					return "DSP 错误";
				} else if ("3439".equals(Util.bytes2HexString(error))) {
					return "私钥错误";
				} else if ("3736".equals(Util.bytes2HexString(error))) {
					return "密钥块长度错误";
				} else if ("3830".equals(Util.bytes2HexString(error))) {
					return "输入数据长度错误";
				}
				
				return null;
			}
			
			/**
			 * Returns the ordinal of the matching ErrorOptions constant. For example, hex "3437"
			 * returns 7, which is OPVDSP错误. An unlisted code returns null rather than an index.
			 */
			public Integer getErrorOptionIndex () {
				if (error == null) return null;
				
				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				} else if ("3034".equals(Util.bytes2HexString(error))) {
					return 1;
				} else if ("3036".equals(Util.bytes2HexString(error))) {
					return 2;
				} else if ("3037".equals(Util.bytes2HexString(error))) {
					return 3;
				} else if ("3130".equals(Util.bytes2HexString(error))) {
					return 4;
				} else if ("3133".equals(Util.bytes2HexString(error))) {
					return 5;
				} else if ("3135".equals(Util.bytes2HexString(error))) {
					return 6;
				} else if ("3437".equals(Util.bytes2HexString(error))) {
					return 7;
				} else if ("3439".equals(Util.bytes2HexString(error))) {
					return 8;
				} else if ("3736".equals(Util.bytes2HexString(error))) {
					return 9;
				} else if ("3830".equals(Util.bytes2HexString(error))) {
					return 10;
				}
				
				return null;
			}
			
			public byte[] getSignatureLenAsBin () {
				return signatureLen;
			}
			
			public String getSignatureLenAsStr () {
				if (signatureLen == null) return null;
				return Arrays.toString(signatureLen);
			}
			
			public String getSignatureLenAsHex () {
				if (signatureLen == null) return null;
				return Util.bytes2HexString(signatureLen);
			}
			
			public Data setSignatureLen (byte[] bytes) {
				signatureLen = bytes;
				return this;
			}
			
			public byte[] getSignatureAsBin () {
				return signature;
			}
			
			public String getSignatureAsStr () {
				if (signature == null) return null;
				return Arrays.toString(signature);
			}
			
			public String getSignatureAsHex () {
				if (signature == null) return null;
				return Util.bytes2HexString(signature);
			}
			
			public Data setSignature (byte[] bytes) {
				signature = bytes;
				return this;
			}
			
			/**
			 * Returns the owning Res, mirroring Req.Data.closeBuilding.
			 */
			public Res closeBuilding () {
				return wrapper;
			}
			
			/**
			 * When error is set, "error$option" is always added alongside it, and holds null for
			 * an unlisted code.
			 */
			public Map<String, Object> toSoup () {
				Map<String, Object> soup = new HashMap<String, Object>();
				
				if (error != null) {
					soup.put("error", error);
					
					soup.put("error$option", getErrorOptionIndex());
				}
				if (signatureLen != null) soup.put("signatureLen", signatureLen);
				if (signature != null) soup.put("signature", signature);
				
				return soup;
			}
			
			/**
			 * Reads no "error$option" entry; the index is derived from error each time it is asked
			 * for. Values must be PacketSection objects, as on the request side.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup (Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					error = ((PacketSection) soup.get("error")).getBytes();
				}
				
				if (soup.containsKey("signatureLen")) {
					signatureLen = ((PacketSection) soup.get("signatureLen")).getBytes();
				}
				
				if (soup.containsKey("signature")) {
					signature = ((PacketSection) soup.get("signature")).getBytes();
				}
				
				return this;
			}
		}
		/**
		 * Same envelope layout as the request fields.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		public byte[] getLengthAsBin () {
			return length;
		}
		
		public String getLengthAsStr () {
			if (length == null) return null;
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex () {
			if (length == null) return null;
			return Util.bytes2HexString(length);
		}
		
		public Res setLength (byte[] bytes) {
			length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin () {
			return header;
		}
		
		public String getHeaderAsStr () {
			if (header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex () {
			if (header == null) return null;
			return Util.bytes2HexString(header);
		}
		
		public Res setHeader (byte[] bytes) {
			header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin () {
			return command;
		}
		
		public String getCommandAsStr () {
			if (command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex () {
			if (command == null) return null;
			return Util.bytes2HexString(command);
		}
		
		public Res setCommand (byte[] bytes) {
			command = bytes;
			return this;
		}
		
		/**
		 * Stores the new Data as this response's data, replacing any earlier one; newDataBuilder
		 * below does not store it.
		 */
		public Data buildData () {
			data = new Data(this);
			return data;
		}
		
		public Data newDataBuilder () {
			return new Data(this);
		}
		
		public Data getData () {
			return data;
		}
		
		/**
		 * Same layout as the request map, but the default command code written first is "8025"
		 * instead of "8024".
		 */
		public Map<String, Object> toSoup () {
			Map<String, Object> soup = new HashMap<String, Object>();
			
			if (length != null) soup.put("length", length);
			if (header != null) soup.put("header", header);
			// default command code, overridden when one is set
			soup.put("command", Util.hexString2Bytes("8025"));
			if (command != null) soup.put("command", command);
			if (data != null) soup.put("data", data.toSoup());
			
			return soup;
		}
		
		/**
		 * Same order and rules as Req.fullFromSoup: command is reset to "8025" before the key
		 * check, and data is rebuilt only when the key is present.
		 */
		@SuppressWarnings("unchecked")
		public Res fullFromSoup (Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}
			
			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}
			
			command = Util.hexString2Bytes("8025");
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}
			
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			
			return this;
		}
	}
}
