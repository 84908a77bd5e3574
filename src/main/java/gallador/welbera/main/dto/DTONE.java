/*
 * Models one request/response exchange as raw byte-array fields, with fluent setters, decimal and
 * hex string views, and conversion to and from a string-keyed map called a soup. Req and Res each
 * carry length, header, command and an optional nested Data body, and each Data keeps a reference
 * to its outer object so that closeBuilding returns to it for chaining. toSoup writes raw byte
 * arrays and fills in a default command and tailSep, while fullFromSoup expects PacketSection
 * values and falls back to the same defaults. Res.Data also maps its error bytes to a Chinese
 * message and to an index into ErrorOptions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no members of its own; it only groups the response and request types.
 */
public class DTONE {

	/**
	 * Response side of the exchange; each field is set on its own, and the body exists only after
	 * buildData or fullFromSoup.
	 */
	public static class Res {
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		/**
		 * Only buildData and fullFromSoup assign this, so only a body created through them appears
		 * in getData and toSoup.
		 */
		private Data data = null;

		/**
		 * Returns the stored array itself, so changes the caller makes show up here and in later
		 * toSoup output.
		 */
		public byte[] getLengthAsBin() {
			return this.length;
		}

		/**
		 * Arrays.toString prints signed decimal values, e.g. bytes 0x01 and 0xFF give "[1, -1]"; a
		 * null field yields null rather than the text "null".
		 */
		public String getLengthAsStr() {
			if(this.length == null) return null;
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if(this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}

		/**
		 * Keeps the caller's array reference as is and returns this so setters can be chained.
		 */
		public Res setLength(byte[] length) {
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return this.header;
		}

		public String getHeaderAsStr() {
			if(this.header == null) return null;
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if(this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}

		public Res setHeader(byte[] header) {
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin() {
			return this.command;
		}

		public String getCommandAsStr() {
			if(this.command == null) return null;
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if(this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}

		public Res setCommand(byte[] command) {
			this.command = command;
			return this;
		}

		/**
		 * Replaces any existing body with a fresh, empty Data, so fields set on the previous body
		 * are no longer reachable from this Res.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * The returned Data is bound to this Res but not stored, so getData and toSoup ignore it;
		 * its closeBuilding still returns this Res.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		/**
		 * Null fields are left out of the map, except command, which always gets an entry.
		 */
		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<>();

			if(this.length != null) {
				soup.put("length", this.length);
			}

			if(this.header != null) {
				soup.put("header", this.header);
			}

			// The default goes in first and is overwritten only when a command is set, so the
			// "command" key is present even if the field is null.
			soup.put("command", Util.hexString2Bytes("4E46"));
			if(this.command != null) {
				soup.put("command", this.command);
			}

			// The body is nested as its own map under "data" rather than flattened into this one.
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}

			return soup;
		}

		/**
		 * Each field key present must map to a PacketSection and "data" to a Map, otherwise the
		 * casts throw ClassCastException; toSoup output holds raw byte arrays, so it cannot be
		 * passed back here directly. Length and header keep their current values when their keys
		 * are missing.
		 */
		public Res fullFromSoup(Map<String,Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}

			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}

			// Reset before the key check, so a reused Res never keeps an earlier command when the
			// map has none.
			this.command = Util.hexString2Bytes("4E46");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}

			if(soup.containsKey("data")) {
				// A new Data is built on every call that has the key; without the key, any
				// existing body stays attached.
				this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			}

			return this;
		}

		/**
		 * Body of the response; like the outer class, it stores only references and has no
		 * validation of lengths or contents.
		 */
		public static class Data {

			private byte[] error = null;
			private byte[] keyHead = null;
			private byte[] key = null;
			private byte[] keyCheck = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * Back-reference returned by closeBuilding; fixed at construction.
			 */
			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return this.error;
			}

			public String getErrorAsStr() {
				if(this.error == null) return null;
				return Arrays.toString(this.error);
			}

			public String getErrorAsHex() {
				if(this.error == null) return null;
				return Util.bytes2HexString(this.error);
			}

			public Data setError(byte[] error) {
				this.error = error;
				return this;
			}

			/**
			 * Converts error to hex once per comparison and returns the Chinese text of the first
			 * matching code, or null when error is null or matches none.
			 */
			public String getErrorCn() {
				if(this.error == null) {
					return null;
				}

				if("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}

				if("3031".equals(Util.bytes2HexString(error))) {
					return "密钥奇偶校验错";
				}

				if("3130".equals(Util.bytes2HexString(error))) {
					return "ZMK 奇偶校验错";
				}

				if("3132".equals(Util.bytes2HexString(error))) {
					return "用户存储区中没有装载密钥";
				}

				if("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				}

				if("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				}

				if("3137".equals(Util.bytes2HexString(error))) {
					return "不在授权状态";
				}

				if("3231".equals(Util.bytes2HexString(error))) {
					return "无效用户存储区索引";
				}

				if("3238".equals(Util.bytes2HexString(error))) {
					return "无效的密钥类型";
				}

				if("3236".equals(Util.bytes2HexString(error))) {
					return "无效的密钥方案";
				}

				if("3830".equals(Util.bytes2HexString(error))) {
					return "输入数据长度错误";
				}

				return null;
			}

			/**
			 * Declaration order matches the indices returned by getErrorOptionIndex, so ordinal()
			 * equals that index; e.g. code "3238" is index 8 and "3236" is 9 in both places, and
			 * reordering constants would break that match.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV密钥奇偶校验错(Util.hexString2Bytes("3031")),
				OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
				OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV不在授权状态(Util.hexString2Bytes("3137")),
				OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
				OPV无效的密钥类型(Util.hexString2Bytes("3238")),
				OPV无效的密钥方案(Util.hexString2Bytes("3236")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"))
				;

				private byte[] bin;
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Returns the constant's own array, so a caller that modifies it changes the value
				 * for every user of that constant.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}

			/**
			 * Same code checks as getErrorCn, but yields a position in ErrorOptions; e.g. error
			 * bytes whose hex is "3133" return 4, matching OPVLMK错误, and an unrecognised code
			 * returns null.
			 */
			public Integer getErrorOptionIndex() {
				if(this.error == null) {
					return null;
				}

				if("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}

				if("3031".equals(Util.bytes2HexString(error))) {
					return 1;
				}

				if("3130".equals(Util.bytes2HexString(error))) {
					return 2;
				}

				if("3132".equals(Util.bytes2HexString(error))) {
					return 3;
				}

				if("3133".equals(Util.bytes2HexString(error))) {
					return 4;
				}

				if("3135".equals(Util.bytes2HexString(error))) {
					return 5;
				}

				if("3137".equals(Util.bytes2HexString(error))) {
					return 6;
				}

				if("3231".equals(Util.bytes2HexString(error))) {
					return 7;
				}

				if("3238".equals(Util.bytes2HexString(error))) {
					return 8;
				}

				if("3236".equals(Util.bytes2HexString(error))) {
					return 9;
				}

				if("3830".equals(Util.bytes2HexString(error))) {
					return 10;
				}

				return null;
			}

			public byte[] getKeyHeadAsBin() {
				return this.keyHead;
			}

			public String getKeyHeadAsStr() {
				if(this.keyHead == null) return null;
				return Arrays.toString(this.keyHead);
			}

			public String getKeyHeadAsHex() {
				if(this.keyHead == null) return null;
				return Util.bytes2HexString(this.keyHead);
			}

			public Data setKeyHead(byte[] keyHead) {
				this.keyHead = keyHead;
				return this;
			}

			public byte[] getKeyAsBin() {
				return this.key;
			}

			public String getKeyAsStr() {
				if(this.key == null) return null;
				return Arrays.toString(this.key);
			}

			public String getKeyAsHex() {
				if(this.key == null) return null;
				return Util.bytes2HexString(this.key);
			}

			public Data setKey(byte[] key) {
				this.key = key;
				return this;
			}

			public byte[] getKeyCheckAsBin() {
				return this.keyCheck;
			}

			public String getKeyCheckAsStr() {
				if(this.keyCheck == null) return null;
				return Arrays.toString(this.keyCheck);
			}

			public String getKeyCheckAsHex() {
				if(this.keyCheck == null) return null;
				return Util.bytes2HexString(this.keyCheck);
			}

			public Data setKeyCheck(byte[] keyCheck) {
				this.keyCheck = keyCheck;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if(this.tailSep == null) return null;
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if(this.tailSep == null) return null;
				return Util.bytes2HexString(this.tailSep);
			}

			public Data setTailSep(byte[] tailSep) {
				this.tailSep = tailSep;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}

			public String getTailAsStr() {
				if(this.tail == null) return null;
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if(this.tail == null) return null;
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] tail) {
				this.tail = tail;
				return this;
			}

			/**
			 * Ends body building and returns the outer object, e.g.
			 * res.buildData().setError(e).closeBuilding().setHeader(h).
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Omits null fields except tailSep, which always gets an entry.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<>();

				if(this.error != null) {
					soup.put("error", this.error);
					// Written whenever error is set; holds null for an unrecognised code, which
					// HashMap accepts as a value.
					soup.put("error$option", this.getErrorOptionIndex());
				}

				if(this.keyHead != null) {
					soup.put("keyHead", this.keyHead);
				}

				if(this.key != null) {
					soup.put("key", this.key);
				}

				if(this.keyCheck != null) {
					soup.put("keyCheck", this.keyCheck);
				}

				// Default first, replaced only by a non-null tailSep, same pattern as command in
				// the outer class.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}

				if(this.tail != null) {
					soup.put("tail", this.tail);
				}

				return soup;
			}

			/**
			 * Same casting precondition as the outer fullFromSoup; fields whose keys are absent
			 * keep their current values, except tailSep.
			 */
			public Data fullFromSoup(Map<String,Object> soup) {
				if(soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}

				if(soup.containsKey("keyHead")) {
					this.keyHead = ((PacketSection)soup.get("keyHead")).getBytes();
				}

				if(soup.containsKey("key")) {
					this.key = ((PacketSection)soup.get("key")).getBytes();
				}

				if(soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
				}

				// Reset on every call so a missing "tailSep" key always yields the default rather
				// than an older value.
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}

				if(soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}

				return this;
			}

		}

	}

	/**
	 * Request side of the exchange; same layout and soup rules as Res, but with its own default
	 * command and body fields.
	 */
	public static class Req {
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		public byte[] getLengthAsBin() {
			return this.length;
		}

		public String getLengthAsStr() {
			if(this.length == null) return null;
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if(this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}

		public Req setLength(byte[] length) {
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return this.header;
		}

		public String getHeaderAsStr() {
			if(this.header == null) return null;
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if(this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}

		public Req setHeader(byte[] header) {
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin() {
			return this.command;
		}

		public String getCommandAsStr() {
			if(this.command == null) return null;
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if(this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}

		public Req setCommand(byte[] command) {
			this.command = command;
			return this;
		}

		/**
		 * Replaces any existing body; a Data from newDataBuilder is not stored and never reaches
		 * toSoup.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<>();

			if(this.length != null) {
				soup.put("length", this.length);
			}

			if(this.header != null) {
				soup.put("header", this.header);
			}

			// Request default, distinct from the response default, written before the null check
			// so the key is always present.
			soup.put("command", Util.hexString2Bytes("4E45"));
			if(this.command != null) {
				soup.put("command", this.command);
			}

			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}

			return soup;
		}

		/**
		 * Values must be PacketSection, with "data" holding a Map; length and header persist when
		 * their keys are missing, while command is reset to its default.
		 */
		public Req fullFromSoup(Map<String,Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}

			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}

			this.command = Util.hexString2Bytes("4E45");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}

			if(soup.containsKey("data")) {
				// A new body is built each time the key is present; otherwise any existing body is
				// kept.
				this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			}

			return this;
		}

		/**
		 * Request body fields; like Res.Data, none are checked for length or content.
		 */
		public static class Data {

			private byte[] keyType = null;
			private byte[] solution = null;
			private byte[] flag = null;
			private byte[] print = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * Set once by the constructor and returned by closeBuilding.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getKeyTypeAsBin() {
				return this.keyType;
			}

			public String getKeyTypeAsStr() {
				if(this.keyType == null) return null;
				return Arrays.toString(this.keyType);
			}

			public String getKeyTypeAsHex() {
				if(this.keyType == null) return null;
				return Util.bytes2HexString(this.keyType);
			}

			public Data setKeyType(byte[] keyType) {
				this.keyType = keyType;
				return this;
			}

			public byte[] getSolutionAsBin() {
				return this.solution;
			}

			public String getSolutionAsStr() {
				if(this.solution == null) return null;
				return Arrays.toString(this.solution);
			}

			public String getSolutionAsHex() {
				if(this.solution == null) return null;
				return Util.bytes2HexString(this.solution);
			}

			public Data setSolution(byte[] solution) {
				this.solution = solution;
				return this;
			}

			public byte[] getFlagAsBin() {
				return this.flag;
			}

			public String getFlagAsStr() {
				if(this.flag == null) return null;
				return Arrays.toString(this.flag);
			}

			public String getFlagAsHex() {
				if(this.flag == null) return null;
				return Util.bytes2HexString(this.flag);
			}

			public Data setFlag(byte[] flag) {
				this.flag = flag;
				return this;
			}

			public byte[] getPrintAsBin() {
				return this.print;
			}

			public String getPrintAsStr() {
				if(this.print == null) return null;
				return Arrays.toString(this.print);
			}

			public String getPrintAsHex() {
				if(this.print == null) return null;
				return Util.bytes2HexString(this.print);
			}

			public Data setPrint(byte[] print) {
				this.print = print;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if(this.tailSep == null) return null;
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if(this.tailSep == null) return null;
				return Util.bytes2HexString(this.tailSep);
			}

			public Data setTailSep(byte[] tailSep) {
				this.tailSep = tailSep;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}

			public String getTailAsStr() {
				if(this.tail == null) return null;
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if(this.tail == null) return null;
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] tail) {
				this.tail = tail;
				return this;
			}

			/**
			 * Returns to the Req for further chaining, e.g.
			 * req.buildData().setKeyType(k).closeBuilding().setHeader(h).
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Writes only non-null fields plus an always-present tailSep, with the same default as
			 * the response body.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<>();

				if(this.keyType != null) {
					soup.put("keyType", this.keyType);
				}

				if(this.solution != null) {
					soup.put("solution", this.solution);
				}

				if(this.flag != null) {
					soup.put("flag", this.flag);
				}

				if(this.print != null) {
					soup.put("print", this.print);
				}

				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}

				if(this.tail != null) {
					soup.put("tail", this.tail);
				}

				return soup;
			}

			/**
			 * Keys absent from the map leave their fields unchanged, except tailSep, which falls
			 * back to its default.
			 */
			public Data fullFromSoup(Map<String,Object> soup) {
				if(soup.containsKey("keyType")) {
					this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
				}

				if(soup.containsKey("solution")) {
					this.solution = ((PacketSection)soup.get("solution")).getBytes();
				}

				if(soup.containsKey("flag")) {
					this.flag = ((PacketSection)soup.get("flag")).getBytes();
				}

				if(soup.containsKey("print")) {
					this.print = ((PacketSection)soup.get("print")).getBytes();
				}

				// Reset on every call so a reused body cannot carry an earlier separator into a
				// map that lacks one.
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}

				if(soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}

				return this;
			}

		}

	}

}
