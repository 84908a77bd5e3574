/*
 * Holds the fields of one request and one response as byte arrays and converts them to and from
 * string-keyed maps. Req and Res each carry length, header, command and a nested Data. A caller
 * fills them through chained setters, opening Data with buildData and returning to the outer
 * object with closeBuilding. toSoup turns the set fields into a HashMap, with the Data fields in a
 * nested map under "data", and fullFromSoup reads a map whose values are PacketSection objects
 * back into the fields. The command and tailSep fields fall back to fixed hex defaults when they
 * are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A namespace for the nested Req and Res only; it has no fields or methods of its own.
 */
public class DTOFI {

	/**
	 * Request side: the outer fields plus one Data field, built or parsed as a tree that mirrors
	 * the nested map.
	 */
	public static class Req {
	
		public static class Data {
		
			/**
			 * Each constant's bin is the one-byte value that getKeyCn and getKeyOptionIndex match.
			 * The constant order must agree with the indexes those methods return: OPVZEK at 0 for
			 * hex 30, OPVZAK at 1 for hex 31.
			 */
			public enum KeyOptions {
				OPVZEK(Util.hexString2Bytes("30")),
				OPVZAK(Util.hexString2Bytes("31")),
				;
				private byte[] bin;
				KeyOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}
			
			/**
			 * Each field stays null until it is set or parsed. toSoup leaves null fields out of
			 * the map, except tailSep, which gets a default.
			 */
			private byte[] key = null;
			private byte[] zmk = null;
			private byte[] businessKey = null;
			private byte[] separator = null;
			private byte[] zmkSolution = null;
			private byte[] lmkSolution = null;
			private byte[] keyCheckType = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			
			/**
			 * The Req that created this Data; closeBuilding hands it back so a chained build can
			 * go on with the outer object.
			 */
			private Req wrapper = null;
			
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getKeyAsBin() {
				return this.key;
			}
			/**
			 * Arrays.toString gives signed decimal bytes rather than hex: a key of hex 30 yields
			 * "[48]", and a byte of hex C8 shows as -56. Use getKeyAsHex for hex text.
			 */
			public String getKeyAsStr() {
				if (null == this.key) {
					return null;
				}
				return Arrays.toString(this.key);
			}
			public String getKeyAsHex() {
				if (null == this.key) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.key);
			}
			/**
			 * Stores the caller's array without copying, so later changes to that array show
			 * through every getter and in toSoup.
			 */
			public Data setKey(byte[] bytes) {
				this.key = bytes;
				return this;
			}
			/**
			 * Matches the hex text of the whole key: hex 30 gives "ZEK" and 31 gives "ZAK". Any
			 * other value or length, for example the two bytes 3030, gives null.
			 */
			public String getKeyCn() {
				String strBytes = null;
				if (null == this.key)
					return null;
				strBytes = com.welbera.proto.Util.bytes2HexString(this.key);
				if ("30".equals(strBytes)) {
					return "ZEK";
				}
				if ("31".equals(strBytes)) {
					return "ZAK";
				}
				return null;
			}
			/**
			 * Uses the same matching as getKeyCn but returns the KeyOptions position instead of a
			 * name. These two methods and the enum order must change together. An unmatched key
			 * gives null.
			 */
			public Integer getKeyOptionIndex() {
				String strBytes = null;
				if (null == this.key)
					return null;
				strBytes = com.welbera.proto.Util.bytes2HexString(this.key);
				if ("30".equals(strBytes)) {
					return 0;
				}
				if ("31".equals(strBytes)) {
					return 1;
				}
				return null;
			}
			/**
			 * The remaining fields follow the same four-method pattern as key: the raw array,
			 * Arrays.toString text, hex text, and a setter that returns this for chaining. Both
			 * text getters return null for a null field.
			 */
			public byte[] getZmkAsBin() {
				return this.zmk;
			}
			public String getZmkAsStr() {
				if (null == this.zmk) {
					return null;
				}
				return Arrays.toString(this.zmk);
			}
			public String getZmkAsHex() {
				if (null == this.zmk) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zmk);
			}
			public Data setZmk(byte[] bytes) {
				this.zmk = bytes;
				return this;
			}
			public byte[] getBusinessKeyAsBin() {
				return this.businessKey;
			}
			public String getBusinessKeyAsStr() {
				if (null == this.businessKey) {
					return null;
				}
				return Arrays.toString(this.businessKey);
			}
			public String getBusinessKeyAsHex() {
				if (null == this.businessKey) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.businessKey);
			}
			public Data setBusinessKey(byte[] bytes) {
				this.businessKey = bytes;
				return this;
			}
			public byte[] getSeparatorAsBin() {
				return this.separator;
			}
			public String getSeparatorAsStr() {
				if (null == this.separator) {
					return null;
				}
				return Arrays.toString(this.separator);
			}
			public String getSeparatorAsHex() {
				if (null == this.separator) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.separator);
			}
			public Data setSeparator(byte[] bytes) {
				this.separator = bytes;
				return this;
			}
			public byte[] getZmkSolutionAsBin() {
				return this.zmkSolution;
			}
			public String getZmkSolutionAsStr() {
				if (null == this.zmkSolution) {
					return null;
				}
				return Arrays.toString(this.zmkSolution);
			}
			public String getZmkSolutionAsHex() {
				if (null == this.zmkSolution) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zmkSolution);
			}
			public Data setZmkSolution(byte[] bytes) {
				this.zmkSolution = bytes;
				return this;
			}
			public byte[] getLmkSolutionAsBin() {
				return this.lmkSolution;
			}
			public String getLmkSolutionAsStr() {
				if (null == this.lmkSolution) {
					return null;
				}
				return Arrays.toString(this.lmkSolution);
			}
			public String getLmkSolutionAsHex() {
				if (null == this.lmkSolution) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.lmkSolution);
			}
			public Data setLmkSolution(byte[] bytes) {
				this.lmkSolution = bytes;
				return this;
			}
			public byte[] getKeyCheckTypeAsBin() {
				return this.keyCheckType;
			}
			public String getKeyCheckTypeAsStr() {
				if (null == this.keyCheckType) {
					return null;
				}
				return Arrays.toString(this.keyCheckType);
			}
			public String getKeyCheckTypeAsHex() {
				if (null == this.keyCheckType) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.keyCheckType);
			}
			public Data setKeyCheckType(byte[] bytes) {
				this.keyCheckType = bytes;
				return this;
			}
			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
			public String getTailSepAsStr() {
				if (null == this.tailSep) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}
			public String getTailSepAsHex() {
				if (null == this.tailSep) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.tailSep);
			}
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			public byte[] getTailAsBin() {
				return this.tail;
			}
			public String getTailAsStr() {
				if (null == this.tail) {
					return null;
				}
				return Arrays.toString(this.tail);
			}
			public String getTailAsHex() {
				if (null == this.tail) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.tail);
			}
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			/**
			 * Returns the owning Req so chaining can continue. It does not attach this Data, so
			 * Req.toSoup sees only a Data that came from buildData.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * Copies each non-null field into a new map under its field name. The map holds the
			 * array references themselves, not PacketSection wrappers.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (null != this.key) {
					// Alongside key, the key$option entry carries getKeyOptionIndex. That value is
					// null for an unmatched key, which HashMap accepts.
					soup.put("key", this.key);
					/* 补充密钥选项索引 */
					soup.put("key$option", this.getKeyOptionIndex());
				}
				if (null != this.zmk) {
					soup.put("zmk", this.zmk);
				}
				if (null != this.businessKey) {
					soup.put("businessKey", this.businessKey);
				}
				if (null != this.separator) {
					soup.put("separator", this.separator);
				}
				if (null != this.zmkSolution) {
					soup.put("zmkSolution", this.zmkSolution);
				}
				if (null != this.lmkSolution) {
					soup.put("lmkSolution", this.lmkSolution);
				}
				if (null != this.keyCheckType) {
					soup.put("keyCheckType", this.keyCheckType);
				}
				// tailSep first gets the default built from hex 3139 and is then replaced by the
				// field if the field is set. The map therefore has a tailSep entry even when the
				// field is null.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (null != this.tailSep) {
					soup.put("tailSep", this.tailSep);
				}
				if (null != this.tail) {
					soup.put("tail", this.tail);
				}
				return soup;
			}
			
			/**
			 * Each present value must be a PacketSection. A value of another type, such as the raw
			 * byte arrays that toSoup writes, throws ClassCastException, and a present key with a
			 * null value throws NullPointerException. An absent key leaves its field unchanged, so
			 * parsing into a reused Data keeps earlier values. The key$option entry is ignored.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("key")) {
					this.key = ((PacketSection)soup.get("key")).getBytes();
				}
				if (soup.containsKey("zmk")) {
					this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
				}
				if (soup.containsKey("businessKey")) {
					this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
				}
				if (soup.containsKey("separator")) {
					this.separator = ((PacketSection)soup.get("separator")).getBytes();
				}
				if (soup.containsKey("zmkSolution")) {
					this.zmkSolution = ((PacketSection)soup.get("zmkSolution")).getBytes();
				}
				if (soup.containsKey("lmkSolution")) {
					this.lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
				}
				if (soup.containsKey("keyCheckType")) {
					this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
				}
				// tailSep is reset to the default before the lookup, so unlike the other fields it
				// never keeps a value from before this call.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}
				return this;
			}
		}
	
		/**
		 * Outer request fields. length and header go into the map only when they are set, while
		 * command has a default.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
	
		public byte[] getLengthAsBin() {
			return this.length;
		}
		public String getLengthAsStr() {
			if (null == this.length) {
				return null;
			}
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (null == this.length) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.length);
		}
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return this.header;
		}
		public String getHeaderAsStr() {
			if (null == this.header) {
				return null;
			}
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (null == this.header) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.header);
		}
		public Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return this.command;
		}
		public String getCommandAsStr() {
			if (null == this.command) {
				return null;
			}
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (null == this.command) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.command);
		}
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Creates a Data, stores it as this request's data (replacing any earlier one) and returns
		 * it for chained setters. Calling closeBuilding on it leads back to this Req.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Returns a Data linked back to this Req but not stored in data, so neither getData nor
		 * toSoup sees it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return this.data;
		}
		
		/**
		 * Builds the outer map. command defaults to hex 4649, and the Data fields are nested as
		 * their own map under "data". length is copied as given, not computed from the other
		 * fields.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (null != this.length) {
				soup.put("length", this.length);
			}
			if (null != this.header) {
				soup.put("header", this.header);
			}
			soup.put("command", Util.hexString2Bytes("4649"));
			if (null != this.command) {
				soup.put("command", this.command);
			}
			if (null != this.data) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		
		/**
		 * The same PacketSection rule applies as in Data.fullFromSoup. command is reset to its hex
		 * 4649 default before the lookup, so it never keeps a value from before this call.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("4649");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// The "data" entry is cast to a Map without any check. A fresh Data bound to this
				// Req replaces the current one, so parsed fields are not merged with earlier Data
				// fields.
				this.data = new DTOFI.Req.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	}

	/**
	 * Response counterpart of Req, with the same builder and map conversion. It differs in its
	 * Data fields and in its default command, hex 464A.
	 */
	public static class Res {
	
		public static class Data {
		
			/**
			 * The constant order must agree with the indexes from getErrorOptionIndex: 0 for hex
			 * 3030 up to 6 for hex 3830. The values must also match the codes getErrorCn checks,
			 * so all three must change together.
			 */
			public enum ErrorOptions {
				 OPV无错误(Util.hexString2Bytes("3030"))
				 ,
				 OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130"))
				 ,
				 OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132"))
				 ,
				 OPVLMK错误(Util.hexString2Bytes("3133"))
				 ,
				 OPV输入数据错(Util.hexString2Bytes("3135"))
				 ,
				 OPV无效用户存储区索引(Util.hexString2Bytes("3231"))
				 ,
				 OPV数据长度错误(Util.hexString2Bytes("3830"))
				;
				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}
			/**
			 * error is matched against the two-byte codes in ErrorOptions. The key fields are
			 * stored as given, and none of them is checked against the error code.
			 */
			private byte[] error = null;
			private byte[] zekZmkHead = null;
			private byte[] zekZmk = null;
			private byte[] zekLmkHead = null;
			private byte[] zekLmk = null;
			private byte[] zakZmkHead = null;
			private byte[] zakZmk = null;
			private byte[] zakLmkHead = null;
			private byte[] zakLmk = null;
			private byte[] keyCheck = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			
			private Res wrapper = null;
			
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {
				return this.error;
			}
			/**
			 * Same signed decimal form as the request getters: an error of hex 3030 prints as
			 * "[48, 48]".
			 */
			public String getErrorAsStr() {
				if (null == this.error) {
					return null;
				}
				return Arrays.toString(this.error);
			}
			public String getErrorAsHex() {
				if (null == this.error) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.error);
			}
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			/**
			 * Returns the description for the hex text of the whole error, for example "LMK 错误"
			 * for hex 3133. An unmatched code, including any one-byte error, gives null.
			 */
			public String getErrorCn() {
				String strBytes = null;
				if (null == this.error)
					return null;
				strBytes = com.welbera.proto.Util.bytes2HexString(this.error);
				if ("3030".equals(strBytes)) {
					return "无错误";
				}
				if ("3130".equals(strBytes)) {
					return "第一个成份奇偶校验错";
				}
				if ("3132".equals(strBytes)) {
					return "用户存储区中没有装载密钥";
				}
				if ("3133".equals(strBytes)) {
					return "LMK 错误";
				}
				if ("3135".equals(strBytes)) {
					return "输入数据错";
				}
				if ("3231".equals(strBytes)) {
					return "无效用户存储区索引";
				}
				if ("3830".equals(strBytes)) {
					return "数据长度错误";
				}
				return null;
			}
			/**
			 * Checks the same codes in ErrorOptions order: hex 3135 returns 4 and hex 3830 returns
			 * 6. An unmatched or null error gives null.
			 */
			public Integer getErrorOptionIndex() {
				String strBytes = null;
				if (null == this.error)
					return null;
				strBytes = com.welbera.proto.Util.bytes2HexString(this.error);
				if ("3030".equals(strBytes)) {
					return 0;
				}
				if ("3130".equals(strBytes)) {
					return 1;
				}
				if ("3132".equals(strBytes)) {
					return 2;
				}
				if ("3133".equals(strBytes)) {
					return 3;
				}
				if ("3135".equals(strBytes)) {
					return 4;
				}
				if ("3231".equals(strBytes)) {
					return 5;
				}
				if ("3830".equals(strBytes)) {
					return 6;
				}
				return null;
			}
			/**
			 * The ZEK and ZAK values each come as a head and a value under ZMK and under LMK. All
			 * of them use the same accessor pattern as error.
			 */
			public byte[] getZekZmkHeadAsBin() {
				return this.zekZmkHead;
			}
			public String getZekZmkHeadAsStr() {
				if (null == this.zekZmkHead) {
					return null;
				}
				return Arrays.toString(this.zekZmkHead);
			}
			public String getZekZmkHeadAsHex() {
				if (null == this.zekZmkHead) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zekZmkHead);
			}
			public Data setZekZmkHead(byte[] bytes) {
				this.zekZmkHead = bytes;
				return this;
			}
			public byte[] getZekZmkAsBin() {
				return this.zekZmk;
			}
			public String getZekZmkAsStr() {
				if (null == this.zekZmk) {
					return null;
				}
				return Arrays.toString(this.zekZmk);
			}
			public String getZekZmkAsHex() {
				if (null == this.zekZmk) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zekZmk);
			}
			public Data setZekZmk(byte[] bytes) {
				this.zekZmk = bytes;
				return this;
			}
			public byte[] getZekLmkHeadAsBin() {
				return this.zekLmkHead;
			}
			public String getZekLmkHeadAsStr() {
				if (null == this.zekLmkHead) {
					return null;
				}
				return Arrays.toString(this.zekLmkHead);
			}
			public String getZekLmkHeadAsHex() {
				if (null == this.zekLmkHead) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zekLmkHead);
			}
			public Data setZekLmkHead(byte[] bytes) {
				this.zekLmkHead = bytes;
				return this;
			}
			public byte[] getZekLmkAsBin() {
				return this.zekLmk;
			}
			public String getZekLmkAsStr() {
				if (null == this.zekLmk) {
					return null;
				}
				return Arrays.toString(this.zekLmk);
			}
			public String getZekLmkAsHex() {
				if (null == this.zekLmk) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zekLmk);
			}
			public Data setZekLmk(byte[] bytes) {
				this.zekLmk = bytes;
				return this;
			}
			public byte[] getZakZmkHeadAsBin() {
				return this.zakZmkHead;
			}
			public String getZakZmkHeadAsStr() {
				if (null == this.zakZmkHead) {
					return null;
				}
				return Arrays.toString(this.zakZmkHead);
			}
			public String getZakZmkHeadAsHex() {
				if (null == this.zakZmkHead) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zakZmkHead);
			}
			public Data setZakZmkHead(byte[] bytes) {
				this.zakZmkHead = bytes;
				return this;
			}
			public byte[] getZakZmkAsBin() {
				return this.zakZmk;
			}
			public String getZakZmkAsStr() {
				if (null == this.zakZmk) {
					return null;
				}
				return Arrays.toString(this.zakZmk);
			}
			public String getZakZmkAsHex() {
				if (null == this.zakZmk) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zakZmk);
			}
			public Data setZakZmk(byte[] bytes) {
				this.zakZmk = bytes;
				return this;
			}
			public byte[] getZakLmkHeadAsBin() {
				return this.zakLmkHead;
			}
			public String getZakLmkHeadAsStr() {
				if (null == this.zakLmkHead) {
					return null;
				}
				return Arrays.toString(this.zakLmkHead);
			}
			public String getZakLmkHeadAsHex() {
				if (null == this.zakLmkHead) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zakLmkHead);
			}
			public Data setZakLmkHead(byte[] bytes) {
				this.zakLmkHead = bytes;
				return this;
			}
			public byte[] getZakLmkAsBin() {
				return this.zakLmk;
			}
			public String getZakLmkAsStr() {
				if (null == this.zakLmk) {
					return null;
				}
				return Arrays.toString(this.zakLmk);
			}
			public String getZakLmkAsHex() {
				if (null == this.zakLmk) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.zakLmk);
			}
			public Data setZakLmk(byte[] bytes) {
				this.zakLmk = bytes;
				return this;
			}
			/**
			 * keyCheck is a single field and is not split by key kind, unlike the head and value
			 * pairs above.
			 */
			public byte[] getKeyCheckAsBin() {
				return this.keyCheck;
			}
			public String getKeyCheckAsStr() {
				if (null == this.keyCheck) {
					return null;
				}
				return Arrays.toString(this.keyCheck);
			}
			public String getKeyCheckAsHex() {
				if (null == this.keyCheck) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.keyCheck);
			}
			public Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}
			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
			public String getTailSepAsStr() {
				if (null == this.tailSep) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}
			public String getTailSepAsHex() {
				if (null == this.tailSep) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.tailSep);
			}
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			public byte[] getTailAsBin() {
				return this.tail;
			}
			public String getTailAsStr() {
				if (null == this.tail) {
					return null;
				}
				return Arrays.toString(this.tail);
			}
			public String getTailAsHex() {
				if (null == this.tail) {
					return null;
				}
				return com.welbera.proto.Util.bytes2HexString(this.tail);
			}
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			/**
			 * Returns the owning Res. Only a Data obtained through buildData is seen by
			 * Res.toSoup.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * Follows the request Data: non-null fields go in under their names, error is joined
			 * by error$option (null when the code is unmatched), and tailSep gets the hex 3139
			 * default.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (null != this.error) {
					soup.put("error", this.error);
					/* 补充错误选项索引 */
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (null != this.zekZmkHead) {
					soup.put("zekZmkHead", this.zekZmkHead);
				}
				if (null != this.zekZmk) {
					soup.put("zekZmk", this.zekZmk);
				}
				if (null != this.zekLmkHead) {
					soup.put("zekLmkHead", this.zekLmkHead);
				}
				if (null != this.zekLmk) {
					soup.put("zekLmk", this.zekLmk);
				}
				if (null != this.zakZmkHead) {
					soup.put("zakZmkHead", this.zakZmkHead);
				}
				if (null != this.zakZmk) {
					soup.put("zakZmk", this.zakZmk);
				}
				if (null != this.zakLmkHead) {
					soup.put("zakLmkHead", this.zakLmkHead);
				}
				if (null != this.zakLmk) {
					soup.put("zakLmk", this.zakLmk);
				}
				if (null != this.keyCheck) {
					soup.put("keyCheck", this.keyCheck);
				}
				// The default is written first so that a set tailSep overwrites it under the same
				// key.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (null != this.tailSep) {
					soup.put("tailSep", this.tailSep);
				}
				if (null != this.tail) {
					soup.put("tail", this.tail);
				}
				return soup;
			}
			
			/**
			 * Applies the same PacketSection rule and the same keep-if-absent rule as the request
			 * Data. error$option is ignored, and tailSep is reset to its default before the
			 * lookup.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				if (soup.containsKey("zekZmkHead")) {
					this.zekZmkHead = ((PacketSection)soup.get("zekZmkHead")).getBytes();
				}
				if (soup.containsKey("zekZmk")) {
					this.zekZmk = ((PacketSection)soup.get("zekZmk")).getBytes();
				}
				if (soup.containsKey("zekLmkHead")) {
					this.zekLmkHead = ((PacketSection)soup.get("zekLmkHead")).getBytes();
				}
				if (soup.containsKey("zekLmk")) {
					this.zekLmk = ((PacketSection)soup.get("zekLmk")).getBytes();
				}
				if (soup.containsKey("zakZmkHead")) {
					this.zakZmkHead = ((PacketSection)soup.get("zakZmkHead")).getBytes();
				}
				if (soup.containsKey("zakZmk")) {
					this.zakZmk = ((PacketSection)soup.get("zakZmk")).getBytes();
				}
				if (soup.containsKey("zakLmkHead")) {
					this.zakLmkHead = ((PacketSection)soup.get("zakLmkHead")).getBytes();
				}
				if (soup.containsKey("zakLmk")) {
					this.zakLmk = ((PacketSection)soup.get("zakLmk")).getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
				}
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}
				return this;
			}
		}
	
		/**
		 * Outer response fields, handled like the request's: length and header only when set,
		 * command with a default.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
	
		public byte[] getLengthAsBin() {
			return this.length;
		}
		public String getLengthAsStr() {
			if (null == this.length) {
				return null;
			}
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (null == this.length) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.length);
		}
		public Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return this.header;
		}
		public String getHeaderAsStr() {
			if (null == this.header) {
				return null;
			}
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (null == this.header) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.header);
		}
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return this.command;
		}
		public String getCommandAsStr() {
			if (null == this.command) {
				return null;
			}
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (null == this.command) {
				return null;
			}
			return com.welbera.proto.Util.bytes2HexString(this.command);
		}
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Replaces any earlier data with a new Data bound to this Res and returns it for chaining.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * The returned Data is not stored, so getData and toSoup do not include it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return this.data;
		}
		
		/**
		 * Same as Req.toSoup except that command defaults to hex 464A.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (null != this.length) {
				soup.put("length", this.length);
			}
			if (null != this.header) {
				soup.put("header", this.header);
			}
			soup.put("command", Util.hexString2Bytes("464A"));
			if (null != this.command) {
				soup.put("command", this.command);
			}
			if (null != this.data) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		
		/**
		 * Parses the outer fields under the PacketSection rule. command is reset to hex 464A
		 * before the lookup, so a map without a command entry still yields the response default.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("464A");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// "data" must hold a Map, cast without a check. A new Data replaces the current
				// one instead of being merged into it.
				this.data = new DTOFI.Res.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	}
}
