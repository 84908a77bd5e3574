/*
 * Models one request and one response message as byte-array fields, built with chained setters and
 * converted to and from nested string-keyed maps. Req and Res each hold length, header, command
 * and a Data body, and each Data keeps a back-reference to its wrapper so closeBuilding can return
 * to the outer builder. toSoup writes the fields that are set as raw byte arrays and nests the
 * body's map under "data", while fullFromSoup reads PacketSection values and copies out their
 * bytes. Command and tailSep fall back to fixed hex defaults in both directions unless a value is
 * set or present.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTONG {
	/**
	 * Request message; its command defaults to hex 4E47 in both toSoup and fullFromSoup.
	 */
	public static class Req {

		public static class Data {

			/**
			 * Declaration order matters: getAlgOptionIndex returns 0 for hex 30 and 1 for hex 31,
			 * matching these constants' ordinals, so a new constant needs a matching branch there
			 * and in getAlgCn.
			 */
			public static enum AlgOptions {
				OPV3DES(Util.hexString2Bytes("30")),
				OPVSM4(Util.hexString2Bytes("31"));

				private byte[] bin;

				private AlgOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}

			private byte[] alg = null;
			private byte[] pINBLOCK = null;
			private byte[] account = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			/**
			 * Outer request this body belongs to; set once by the constructor and handed back by
			 * closeBuilding.
			 */
			private Req/*包装主体*/ wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getAlgAsBin() {
				return alg;
			}

			/**
			 * Gives a signed decimal list, not text or hex: the single byte 0x30 becomes "[48]".
			 */
			public String getAlgAsStr() {
				if (alg == null) {
					return null;
				}

				return Arrays.toString(alg);
			}

			public String getAlgAsHex() {
				if (alg == null) {
					return null;
				}

				return Util.bytes2HexString(alg);
			}

			/**
			 * Stores the caller's array by reference, as every setter here does, so later writes
			 * to that array change this field.
			 */
			public Data setAlg(byte[] bytes) {
				this.alg = bytes;

				return this;
			}

			/**
			 * Matches on the hex text of the whole array, so an unknown code or an array with
			 * extra bytes yields null rather than an error.
			 */
			public String getAlgCn() {
				if (alg == null) {
					return null;
				}

				if ("30".equals(Util.bytes2HexString(alg))) {
					return "3DES";
				}

				if ("31".equals(Util.bytes2HexString(alg))) {
					return "SM4";
				}

				return null;
			}

			/**
			 * Index follows AlgOptions declaration order: hex 30 gives 0, 31 gives 1, anything
			 * else null.
			 */
			public Integer getAlgOptionIndex() {
				if (alg == null) {
					return null;
				}

				if ("30".equals(Util.bytes2HexString(alg))) {
					return 0;
				}

				if ("31".equals(Util.bytes2HexString(alg))) {
					return 1;
				}

				return null;
			}

			public byte[] getPINBLOCKAsBin() {
				return pINBLOCK;
			}

			public String getPINBLOCKAsStr() {
				if (pINBLOCK == null) {
					return null;
				}

				return Arrays.toString(pINBLOCK);
			}

			public String getPINBLOCKAsHex() {
				if (pINBLOCK == null) {
					return null;
				}

				return Util.bytes2HexString(pINBLOCK);
			}

			public Data setPINBLOCK(byte[] bytes) {
				this.pINBLOCK = bytes;

				return this;
			}

			public byte[] getAccountAsBin() {
				return account;
			}

			public String getAccountAsStr() {
				if (account == null) {
					return null;
				}

				return Arrays.toString(account);
			}

			public String getAccountAsHex() {
				if (account == null) {
					return null;
				}

				return Util.bytes2HexString(account);
			}

			public Data setAccount(byte[] bytes) {
				this.account = bytes;

				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				}

				return Arrays.toString(tailSep);
			}

			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				}

				return Util.bytes2HexString(tailSep);
			}

			/*即使为常量也可重写，将遵循逻辑关系设计*/
			public Data setTailSep(byte[] bytes) {
				// A value set here replaces the 3139 default that toSoup would otherwise write;
				// setting null brings the default back on output.
				this.tailSep = bytes;

				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null) {
					return null;
				}

				return Arrays.toString(tail);
			}

			public String getTailAsHex() {
				if (tail == null) {
					return null;
				}

				return Util.bytes2HexString(tail);
			}

			public Data setTail(byte[] bytes) {
				this.tail = bytes;

				return this;
			}

			/**
			 * Ends the body's setter chain and returns the owning Req, as in
			 * req.buildData().setAlg(a).closeBuilding().toSoup().
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * Null fields are left out of the map; byte arrays go in as-is, not copied.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();

				if (this.alg != null) {
					soup.put("alg", this.alg);
					// alg$option carries the AlgOptions index next to the raw bytes; it is null
					// when the code is neither 30 nor 31, which HashMap accepts as a value.
					soup.put("alg$option", this.getAlgOptionIndex());
				}

				if (this.pINBLOCK != null) {
					soup.put("PINBLOCK", this.pINBLOCK);
				}

				if (this.account != null) {
					soup.put("account", this.account);
				}

				// 即使为常量也可重写，将遵循逻辑关系设计
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				// The default is written first so a set field overwrites the same key; the map
				// therefore always holds a tailSep entry.
				if (this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}

				if (this.tail != null) {
					soup.put("tail", this.tail);
				}

				return soup;
			}

			/**
			 * Fills this body in place from a parsed map whose values must be PacketSection
			 * objects; any other type fails with ClassCastException. Absent keys leave the
			 * matching fields unchanged, except tailSep.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("alg")) {
					this.alg = ((PacketSection) soup.get("alg")).getBytes();
				}

				if (soup.containsKey("PINBLOCK")) {
					this.pINBLOCK = ((PacketSection) soup.get("PINBLOCK")).getBytes();
				}

				if (soup.containsKey("account")) {
					this.account = ((PacketSection) soup.get("account")).getBytes();
				}

				// 即使为常量也可重写，将遵循逻辑关系设计
				this.tailSep = Util.hexString2Bytes("3139");
				// tailSep is reset to the default before the lookup, so a value set earlier is
				// discarded when the map has no tailSep key.
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}

				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}

				return this;
			}
		}

		/**
		 * Stored as given; nothing in this class derives it from the other fields.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		/**
		 * Body created by buildData or fullFromSoup; while it is null, toSoup omits the "data"
		 * key.
		 */
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			}

			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			}

			return Util.bytes2HexString(length);
		}

		public Req setLength(byte[] bytes) {
			this.length = bytes;

			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			}

			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			}

			return Util.bytes2HexString(header);
		}

		public Req setHeader(byte[] bytes) {
			this.header = bytes;

			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			}

			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			}

			return Util.bytes2HexString(command);
		}

		/*即使为常量也可重写，将遵循逻辑关系设计*/
		public Req setCommand(byte[] bytes) {
			this.command = bytes;

			return this;
		}

		/**
		 * Replaces any existing body with a fresh empty Data, so fields set on the earlier body
		 * are dropped from this request.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Returns a new body tied to this request without storing it; toSoup and getData keep
		 * using the stored body.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		/**
		 * command is the only top-level key always present: the default 4E47 is written first and
		 * replaced when a command is set.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();

			if (this.length != null) {
				soup.put("length", this.length);
			}

			if (this.header != null) {
				soup.put("header", this.header);
			}

			// 即使为常量也可重写，将遵循逻辑关系设计
			soup.put("command", Util.hexString2Bytes("4E47"));
			if (this.command != null) {
				soup.put("command", this.command);
			}

			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}

			return soup;
		}

		/**
		 * Missing keys keep current values except command, which falls back to 4E47; a nested data
		 * map is parsed into a new Data that replaces the old one.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}

			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}

			// 即使为常量也可重写，将遵循逻辑关系设计
			this.command = Util.hexString2Bytes("4E47");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}

			if (soup.containsKey("data")) {
				// The unchecked cast assumes the "data" entry is itself a map whose values are
				// PacketSection objects.
				this.data =
						new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}
	}

	/**
	 * Response counterpart of Req with the same layout, defaulting command to 4E48 and carrying an
	 * error code and a PIN in its body.
	 */
	public static class Res {

		public static class Data {

			/**
			 * Declared in the order getErrorOptionIndex counts: 3030 is 0, 3133 is 1, 3134 is 2,
			 * 3135 is 3 and 3137 is 4.
			 */
			public static enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV加密PIN错误(Util.hexString2Bytes("3134")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV不在授权状态(Util.hexString2Bytes("3137"));

				private byte[] bin;

				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}

			private byte[] error = null;
			private byte[] pIN = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			private Res/*包装主体*/ wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return error;
			}

			public String getErrorAsStr() {
				if (error == null) {
					return null;
				}

				return Arrays.toString(error);
			}

			public String getErrorAsHex() {
				if (error == null) {
					return null;
				}

				return Util.bytes2HexString(error);
			}

			public Data setError(byte[] bytes) {
				this.error = bytes;

				return this;
			}

			/**
			 * Returns the label for a known error code by comparing hex text, or null for any
			 * other bytes.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				}

				if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}

				if ("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				}

				if ("3134".equals(Util.bytes2HexString(error))) {
					return "加密PIN错误";
				}

				if ("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				}

				if ("3137".equals(Util.bytes2HexString(error))) {
					return "不在授权状态";
				}

				return null;
			}

			/**
			 * Index comes from comparing hex text, so error bytes 0x31 0x35 give the text "3135"
			 * and the index 3; unknown codes give null.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				}

				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}

				if ("3133".equals(Util.bytes2HexString(error))) {
					return 1;
				}

				if ("3134".equals(Util.bytes2HexString(error))) {
					return 2;
				}

				if ("3135".equals(Util.bytes2HexString(error))) {
					return 3;
				}

				if ("3137".equals(Util.bytes2HexString(error))) {
					return 4;
				}

				return null;
			}

			public byte[] getPINAsBin() {
				return pIN;
			}

			public String getPINAsStr() {
				if (pIN == null) {
					return null;
				}

				return Arrays.toString(pIN);
			}

			public String getPINAsHex() {
				if (pIN == null) {
					return null;
				}

				return Util.bytes2HexString(pIN);
			}

			/**
			 * Stored by reference like the other setters; getPINAsBin returns this same array.
			 */
			public Data setPIN(byte[] bytes) {
				this.pIN = bytes;

				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				}

				return Arrays.toString(tailSep);
			}

			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				}

				return Util.bytes2HexString(tailSep);
			}

			/*即使为常量也可重写，将遵循逻辑关系设计*/
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;

				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null) {
					return null;
				}

				return Arrays.toString(tail);
			}

			public String getTailAsHex() {
				if (tail == null) {
					return null;
				}

				return Util.bytes2HexString(tail);
			}

			public Data setTail(byte[] bytes) {
				this.tail = bytes;

				return this;
			}

			/**
			 * Ends the body's setter chain and returns the owning Res.
			 */
			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * Same output rules as the request body: error$option accompanies error, and tailSep
			 * is always present with 3139 as default.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();

				if (this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}

				if (this.pIN != null) {
					soup.put("PIN", this.pIN);
				}

				// 即使为常量也可重写，将遵循逻辑关系设计
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}

				if (this.tail != null) {
					soup.put("tail", this.tail);
				}

				return soup;
			}

			/**
			 * Reads error, PIN, tailSep and tail from PacketSection values; tailSep again falls
			 * back to 3139 when its key is absent.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}

				if (soup.containsKey("PIN")) {
					this.pIN = ((PacketSection) soup.get("PIN")).getBytes();
				}

				// 即使为常量也可重写，将遵循逻辑关系设计
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}

				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}

				return this;
			}
		}

		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		/**
		 * Body created by buildData or fullFromSoup; while it is null, toSoup omits the "data"
		 * key.
		 */
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			}

			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			}

			return Util.bytes2HexString(length);
		}

		public Res setLength(byte[] bytes) {
			this.length = bytes;

			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			}

			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			}

			return Util.bytes2HexString(header);
		}

		public Res setHeader(byte[] bytes) {
			this.header = bytes;

			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			}

			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			}

			return Util.bytes2HexString(command);
		}

		/*即使为常量也可重写，将遵循逻辑关系设计*/
		public Res setCommand(byte[] bytes) {
			this.command = bytes;

			return this;
		}

		/**
		 * Replaces any existing response body with a fresh empty Data.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Returns a new body tied to this response without storing it, so toSoup ignores it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		/**
		 * The default command 4E48 is written first and replaced when a command is set, so the key
		 * is always present.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();

			if (this.length != null) {
				soup.put("length", this.length);
			}

			if (this.header != null) {
				soup.put("header", this.header);
			}

			// 即使为常量也可重写，将遵循逻辑关系设计
			soup.put("command", Util.hexString2Bytes("4E48"));
			if (this.command != null) {
				soup.put("command", this.command);
			}

			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}

			return soup;
		}

		/**
		 * Missing keys keep current values except command, which falls back to 4E48; a nested data
		 * map replaces the current body.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}

			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}

			// 即使为常量也可重写，将遵循逻辑关系设计
			this.command = Util.hexString2Bytes("4E48");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}

			if (soup.containsKey("data")) {
				this.data =
						new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}
	}
}
