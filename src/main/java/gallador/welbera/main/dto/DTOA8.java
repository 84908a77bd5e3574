/*
 * Models one request/response exchange for command A8 as two byte-level DTOs. Req carries a key
 * type, a protection key, a key or key element, a key scheme and a business key; Res carries an
 * error code, a protection-key head and body, and a key check value. Each DTO has outer framing
 * fields (length, header, command) and a nested Data body. Both are filled through chained
 * setters, or from a parsed map of PacketSection values through fullFromSoup. toSoup turns them
 * back into nested maps of raw byte arrays, leaving out null fields except command and tailSep,
 * which always get a fixed default.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the Req and Res pair; it holds no state of its own.
 */
public class DTOA8 {

	/**
	 * Builder-style request DTO: setters return this for chaining, and buildData() switches the
	 * chain into the body, where closeBuilding() returns to this object.
	 */
	public static class Req {
		private byte[] length = null;
		private byte[] header = null;
		/**
		 * Left null until set; toSoup and fullFromSoup replace a missing command with the request
		 * default rather than omitting it.
		 */
		private byte[] command = null;
		/**
		 * Only buildData() and fullFromSoup assign this, so a Data made by newDataBuilder() never
		 * appears in toSoup output.
		 */
		private Data data = null;

		/**
		 * Request body; every field is an independent byte array, and each one is optional until
		 * toSoup or fullFromSoup applies the tailSep default.
		 */
		public static class Data {
			private byte[] keyType = null;// 密钥类型
			private byte[] zmk = null;// 保护密钥
			private byte[] key = null;// 明文密钥或密钥元素
			private byte[] keySolution = null;// 密钥方案
			private byte[] businessKey = null;// 业务密钥
			private byte[] tailSep = null;// 尾分隔符[0x3139]
			private byte[] tail = null;// 尾保留段

			/**
			 * Back-reference used only by closeBuilding(), so a fluent chain can return from the
			 * body to the enclosing Req.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			/**
			 * Returns the stored array itself, not a copy, so changes made by the caller show up
			 * in this DTO and in later toSoup maps.
			 */
			public byte[] getKeyTypeAsBin() {
				return keyType;
			}

			public String getKeyTypeAsStr() {
				if (keyType == null) {
					return null;
				} else {
					// Gives the signed decimal form, not text: bytes {1, -2} become "[1, -2]", and
					// any byte above 0x7F prints as negative.
					return Arrays.toString(keyType);
				}
			}

			public String getKeyTypeAsHex() {
				if (keyType == null) {
					return null;
				} else {
					return bytes2HexString(keyType);
				}
			}

			/**
			 * Keeps the caller's array by reference; passing null clears the field, so toSoup then
			 * leaves out the "keyType" entry.
			 */
			public Data setKeyType(byte[] bytes) {
				keyType = bytes;
				return this;
			}

			public byte[] getZmkAsBin() {
				return zmk;
			}

			public String getZmkAsStr() {
				if (zmk == null) {
					return null;
				} else {
					return Arrays.toString(zmk);
				}
			}

			public String getZmkAsHex() {
				if (zmk == null) {
					return null;
				} else {
					return bytes2HexString(zmk);
				}
			}

			public Data setZmk(byte[] bytes) {
				zmk = bytes;
				return this;
			}

			public byte[] getKeyAsBin() {
				return key;
			}

			public String getKeyAsStr() {
				if (key == null) {
					return null;
				} else {
					return Arrays.toString(key);
				}
			}

			public String getKeyAsHex() {
				if (key == null) {
					return null;
				} else {
					return bytes2HexString(key);
				}
			}

			public Data setKey(byte[] bytes) {
				key = bytes;
				return this;
			}

			public byte[] getKeySolutionAsBin() {
				return keySolution;
			}

			public String getKeySolutionAsStr() {
				if (keySolution == null) {
					return null;
				} else {
					return Arrays.toString(keySolution);
				}
			}

			public String getKeySolutionAsHex() {
				if (keySolution == null) {
					return null;
				} else {
					return bytes2HexString(keySolution);
				}
			}

			public Data setKeySolution(byte[] bytes) {
				keySolution = bytes;
				return this;
			}

			public byte[] getBusinessKeyAsBin() {
				return businessKey;
			}

			public String getBusinessKeyAsStr() {
				if (businessKey == null) {
					return null;
				} else {
					return Arrays.toString(businessKey);
				}
			}

			public String getBusinessKeyAsHex() {
				if (businessKey == null) {
					return null;
				} else {
					return bytes2HexString(businessKey);
				}
			}

			public Data setBusinessKey(byte[] bytes) {
				businessKey = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				} else {
					return Arrays.toString(tailSep);
				}
			}

			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				} else {
					return bytes2HexString(tailSep);
				}
			}

			public Data setTailSep(byte[] bytes) {
				tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null) {
					return null;
				} else {
					return Arrays.toString(tail);
				}
			}

			public String getTailAsHex() {
				if (tail == null) {
					return null;
				} else {
					return bytes2HexString(tail);
				}
			}

			public Data setTail(byte[] bytes) {
				tail = bytes;
				return this;
			}

			/**
			 * Returns the owning Req for chaining; it does not attach this Data, which only
			 * buildData() does.
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * Builds a fresh HashMap keyed by field name, with the raw byte arrays as values; null
			 * fields are simply absent.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (keyType != null) {
					soup.put("keyType", keyType);
				}
				if (zmk != null) {
					soup.put("zmk", zmk);
				}
				if (key != null) {
					soup.put("key", key);
				}
				if (keySolution != null) {
					soup.put("keySolution", keySolution);
				}
				if (businessKey != null) {
					soup.put("businessKey", businessKey);
				}
				/* tailSep 的默认值为 0x3139 */
				soup.put("tailSep", hexString2Bytes("3139"));
				if (tailSep != null) {
					soup.put("tailSep", tailSep);
				}
				if (tail != null) {
					soup.put("tail", tail);
				}
				return soup;
			}

			/**
			 * Expects each present value to be a PacketSection and copies its bytes in; a key
			 * mapped to null throws NullPointerException, and any other value type throws
			 * ClassCastException. Absent keys leave the current field values untouched.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("keyType")) {
					this.keyType = ((PacketSection) soup.get("keyType"))
							.getBytes();
				}
				if (soup.containsKey("zmk")) {
					this.zmk = ((PacketSection) soup.get("zmk")).getBytes();
				}
				if (soup.containsKey("key")) {
					this.key = ((PacketSection) soup.get("key")).getBytes();
				}
				if (soup.containsKey("keySolution")) {
					this.keySolution = ((PacketSection) soup.get("keySolution"))
							.getBytes();
				}
				if (soup.containsKey("businessKey")) {
					this.businessKey = ((PacketSection) soup.get("businessKey"))
							.getBytes();
				}
				/* tailSep 的默认值为 0x3139 */
				this.tailSep = hexString2Bytes("3139");
				// tailSep was just reset to the default above, so a map without "tailSep"
				// overwrites any earlier value with the default instead of keeping it.
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep"))
							.getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return bytes2HexString(length);
			}
		}

		public Req setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return bytes2HexString(header);
			}
		}

		public Req setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return bytes2HexString(command);
			}
		}

		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Replaces any existing body with a fresh empty Data, discarding earlier body fields, and
		 * returns it for chained setters.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * Creates a Data bound to this Req for closeBuilding(), but does not store it in the data
		 * field, so it is not part of toSoup output.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Outer map holds the framing arrays plus the body's own map under "data", giving a
		 * two-level structure that mirrors what fullFromSoup reads.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			/* command 的默认值为 0x4138 */
			soup.put("command", hexString2Bytes("4138"));
			if (command != null) {
				soup.put("command", command);
			}
			// Without buildData() or fullFromSoup the map has no "data" key at all, rather than an
			// empty body map.
			if (data != null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}

		/**
		 * Reads framing fields from PacketSection values and the body from a nested Map under
		 * "data"; the same null and type rules as Data.fullFromSoup apply.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			/* command 的默认值为 0x4138 */
			this.command = hexString2Bytes("4138");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command"))
						.getBytes();
			}
			// Each call builds a new Data rather than merging into the old body, and the nested
			// map is cast without checks, so a non-Map value fails here with ClassCastException.
			if (soup.containsKey("data")) {
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup
						.get("data"));
			}
			return this;
		}
	}

	/**
	 * Response DTO with the same builder and soup layout as Req; it differs in its body fields,
	 * its error-code helpers and its command default.
	 */
	public static class Res {
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Res.Data data = null;

		public static class Data {
			/**
			 * Lists the recognised error codes in a fixed order; getErrorCn and
			 * getErrorOptionIndex repeat the same hex codes in the same order.
			 */
			public enum ErrorOptions {
				OPV无错误(hexString2Bytes("3030")), OPVZMK奇偶校验错(hexString2Bytes("3130")), OPV密钥校验错(
						hexString2Bytes("3131")), OPV用户存储区中没有装载密钥(hexString2Bytes("3132")), OPVLMK错误(
						hexString2Bytes("3133")), OPV输入数据错(hexString2Bytes("3135")), OPV不在授权状态(
						hexString2Bytes("3137")), OPV无效用户存储区索引(hexString2Bytes("3231")), OPV无效的密钥方案(
						hexString2Bytes("3236")), OPV输入数据长度错误(hexString2Bytes("3830"));

				private byte[] bin;

				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Hands out the array held by the constant, so a caller that writes into it
				 * changes that code for every later user of the enum.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}

			private byte[] error = null;// 错误码
			private byte[] zmkHead = null;// 保护密钥头部
			private byte[] zmk = null;// 保护密钥体部
			private byte[] keyCheck = null;// 密钥校验
			private byte[] tailSep = null;// 尾分隔符[0x3139]
			private byte[] tail = null;// 尾保留段

			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return error;
			}

			public String getErrorAsStr() {
				if (error == null) {
					return null;
				} else {
					return Arrays.toString(error);
				}
			}

			public String getErrorAsHex() {
				if (error == null) {
					return null;
				} else {
					return bytes2HexString(error);
				}
			}

			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}

			/** 返回由 16 进制字节串匹配的错误码描述文字. */
			public String getErrorCn() {
				// Converts error to hex once per comparison and checks it against each known code
				// in turn; a null error or any unlisted code, including one of a different length,
				// returns null.
				if (error == null) {
					return null;
				} else {
					if ("3030".equals(bytes2HexString(error))) {
						return "无错误";
					} else if ("3130".equals(bytes2HexString(error))) {
						return "ZMK 奇偶校验错";
					} else if ("3131".equals(bytes2HexString(error))) {
						return "密钥校验错";
					} else if ("3132".equals(bytes2HexString(error))) {
						return "用户存储区中没有装载密钥";
					} else if ("3133".equals(bytes2HexString(error))) {
						return "LMK 错误";
					} else if ("3135".equals(bytes2HexString(error))) {
						return "输入数据错";
					} else if ("3137".equals(bytes2HexString(error))) {
						return "不在授权状态";
					} else if ("3231".equals(bytes2HexString(error))) {
						return "无效用户存储区索引";
					} else if ("3236".equals(bytes2HexString(error))) {
						return "无效的密钥方案";
					} else if ("3830".equals(bytes2HexString(error))) {
						return "输入数据长度错误";
					} else {
						return null;
					}
				}
			}

			/** 返回由 16 进制字节串匹配的 ErrorOptions 索引. */
			public Integer getErrorOptionIndex() {
				// The number returned equals the ordinal of the ErrorOptions constant with the
				// same bytes, because both lists share one order: hex "3133" gives 4, the fifth
				// constant. Unknown codes give null, not -1.
				if (error == null) {
					return null;
				} else {
					if ("3030".equals(bytes2HexString(error))) {
						return 0;
					} else if ("3130".equals(bytes2HexString(error))) {
						return 1;
					} else if ("3131".equals(bytes2HexString(error))) {
						return 2;
					} else if ("3132".equals(bytes2HexString(error))) {
						return 3;
					} else if ("3133".equals(bytes2HexString(error))) {
						return 4;
					} else if ("3135".equals(bytes2HexString(error))) {
						return 5;
					} else if ("3137".equals(bytes2HexString(error))) {
						return 6;
					} else if ("3231".equals(bytes2HexString(error))) {
						return 7;
					} else if ("3236".equals(bytes2HexString(error))) {
						return 8;
					} else if ("3830".equals(bytes2HexString(error))) {
						return 9;
					} else {
						return null;
					}
				}
			}

			/**
			 * Shares the stored array like the other getters; the head and the body of the
			 * protection key are kept and set separately.
			 */
			public byte[] getZmkHeadAsBin() {
				return zmkHead;
			}

			public String getZmkHeadAsStr() {
				if (zmkHead == null) {
					return null;
				} else {
					return Arrays.toString(zmkHead);
				}
			}

			public String getZmkHeadAsHex() {
				if (zmkHead == null) {
					return null;
				} else {
					return bytes2HexString(zmkHead);
				}
			}

			public Data setZmkHead(byte[] bytes) {
				zmkHead = bytes;
				return this;
			}

			public byte[] getZmkAsBin() {
				return zmk;
			}

			public String getZmkAsStr() {
				if (zmk == null) {
					return null;
				} else {
					return Arrays.toString(zmk);
				}
			}

			public String getZmkAsHex() {
				if (zmk == null) {
					return null;
				} else {
					return bytes2HexString(zmk);
				}
			}

			public Data setZmk(byte[] bytes) {
				zmk = bytes;
				return this;
			}

			public byte[] getKeyCheckAsBin() {
				return keyCheck;
			}

			public String getKeyCheckAsStr() {
				if (keyCheck == null) {
					return null;
				} else {
					return Arrays.toString(keyCheck);
				}
			}

			public String getKeyCheckAsHex() {
				if (keyCheck == null) {
					return null;
				} else {
					return bytes2HexString(keyCheck);
				}
			}

			public Data setKeyCheck(byte[] bytes) {
				keyCheck = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				} else {
					return Arrays.toString(tailSep);
				}
			}

			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				} else {
					return bytes2HexString(tailSep);
				}
			}

			public Data setTailSep(byte[] bytes) {
				tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null) {
					return null;
				} else {
					return Arrays.toString(tail);
				}
			}

			public String getTailAsHex() {
				if (tail == null) {
					return null;
				} else {
					return bytes2HexString(tail);
				}
			}

			public Data setTail(byte[] bytes) {
				tail = bytes;
				return this;
			}

			/**
			 * Returns the owning Res; as with the request body, only buildData() makes this Data
			 * part of the response.
			 */
			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * Same layout as the request body map, plus a derived "error$option" entry so that
			 * consumers get the code's position without decoding the bytes again.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (error != null) {
					soup.put("error", error);
					// The value can be null when the error bytes match no known code; HashMap
					// accepts it, so the key is present with a null value.
					soup.put("error$option", getErrorOptionIndex());
				}
				if (zmkHead != null) {
					soup.put("zmkHead", zmkHead);
				}
				if (zmk != null) {
					soup.put("zmk", zmk);
				}
				if (keyCheck != null) {
					soup.put("keyCheck", keyCheck);
				}
				/* tailSep 的默认值为 0x3139 */
				soup.put("tailSep", hexString2Bytes("3139"));
				if (tailSep != null) {
					soup.put("tailSep", tailSep);
				}
				if (tail != null) {
					soup.put("tail", tail);
				}
				return soup;
			}

			/**
			 * Mirrors the request body loader: PacketSection values expected, absent keys keep old
			 * values, and tailSep is forced back to the default before being read.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error"))
							.getBytes();
				}
				if (soup.containsKey("zmkHead")) {
					this.zmkHead = ((PacketSection) soup.get("zmkHead"))
							.getBytes();
				}
				if (soup.containsKey("zmk")) {
					this.zmk = ((PacketSection) soup.get("zmk")).getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection) soup.get("keyCheck"))
							.getBytes();
				}
				/* tailSep 的默认值为 0x3139 */
				this.tailSep = hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep"))
							.getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return bytes2HexString(length);
			}
		}

		public Res setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return bytes2HexString(header);
			}
		}

		public Res setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return bytes2HexString(command);
			}
		}

		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Installs a fresh empty response body, replacing any previous one, and returns it for
		 * chained setters.
		 */
		public Res.Data buildData() {
			data = new Res.Data(this);
			return data;
		}

		/**
		 * Detached body: bound for closeBuilding() but never stored, so toSoup on this Res does
		 * not include it.
		 */
		public Res.Data newDataBuilder() {
			return new Res.Data(this);
		}

		public Res.Data getData() {
			return data;
		}

		/**
		 * Same structure as Req.toSoup, but the command default placed when command is null is the
		 * response value, not the request one.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			/* command 的默认值为 0x4139 */
			soup.put("command", hexString2Bytes("4139"));
			if (command != null) {
				soup.put("command", command);
			}
			if (data != null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}

		/**
		 * Resets command to the response default on every call, then takes the map's command when
		 * the key is present.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length"))
						.getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header"))
						.getBytes();
			}
			/* command 的默认值为 0x4139 */
			this.command = hexString2Bytes("4139");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command"))
						.getBytes();
			}
			// Always builds a fresh Res.Data from the nested map, so the body fields of any
			// earlier data object are not carried over.
			if (soup.containsKey("data")) {
				this.data = new Res.Data(this)
						.fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	}
}
