/*
 * Models one key-translation exchange as two halves, a request (Req) and a response (Res), each
 * holding a frame of length, header and command bytes plus a nested Data object with the command's
 * own fields. Callers build a message fluently: set frame fields on Req or Res, call buildData()
 * to create and attach a Data, chain its setters, then call closeBuilding() to return to the outer
 * object. toSoup() flattens a message into a String-keyed map of byte arrays, nesting the body
 * under "data", and fullFromSoup() fills fields from a map of PacketSection values. Every field is
 * a raw byte array, read back as the bytes, as a decimal list or as hex.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 将ZMK加密的ZPK转为LMK加密（请求指令FA，响应指令FB）
 *
 *
 */
public class DTOFA {
	/**
	 * Request half. When serialized or parsed, its frame command falls back to the bytes of hex
	 * "4641" unless a command was set or the map supplies one.
	 */
	public static class Req {
		/**
		 * Holds the request body fields. The wrapper reference is read only by closeBuilding(), to
		 * hand control back to the owning Req.
		 */
		public static class Data {
			private byte[] zmk = null;//10-200Byte	密钥ZMK（LMK的09~10对加密）
			private byte[] zpk = null;//	10-200Byte	密钥ZPK（LMK的19~20对加密）
			private byte[] businessKey = null;//	1Byte	导出密钥方案（0S，U，T，X，Y）
			private byte[] separator = null;//	1	内部分隔符%;|<=_>?@ZYX	输入
			private byte[] zmkSolution = null;//	1	ZMK（ZPK）加密方案（0，1，2）。
											//注：通常用于导入的ZMK（ZPK），可以有多种加密方案。
											//1：变形（与LMK16对异或的结果即变形处理）。
											//2：AES加密。
											//3：SM4加密。
											//4：Double后加密（先解密再加密）。
			private byte[] lmkSolution = null;//	1	ZPK加密方案（1，2）。1：变形。2：AES。（需要ZMK采用AES时此字段才有效）
											//NOTE:导入ZPK可以采用这两种方案，其中AES方式需要ZMK必须采用AES存储
			private byte[] keyCheckType = null;//	1	校验值类型
											//注：取LMK存储密钥的密钥校验值使用
											//0——3个字节
											//1——6个字节
											//NOTE:无此字段，则为3字节
			private byte[] tailSep = null;//		输入数据的尾分割符，目前固定为TheEndofData(19)。
			private byte[] tail = null;//		尾节点数据（目前可有可无）

			private Req wrapper = null;

			/**
			 * The constructor only records the owner and leaves every field null, so toSoup() on a
			 * fresh Data yields a map with just the tailSep default.
			 */
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getZmkAsBin() {
				return this.zmk;
			}

			/**
			 * Arrays.toString gives the signed decimal values in brackets, not text or hex. Bytes
			 * {1, 2} become "[1, 2]", and a byte above 0x7F prints as negative, so 0x80 shows as
			 * "-128". Every AsStr getter in this file works this way.
			 */
			public String getZmkAsStr() {
				if (this.zmk == null) return null;
				return Arrays.toString(this.zmk);
			}

			/**
			 * Returns null instead of calling Util.bytes2HexString when the field is unset. The
			 * AsBin getter above returns the stored array itself.
			 */
			public String getZmkAsHex() {
				if (this.zmk == null) return null;
				return Util.bytes2HexString(this.zmk);
			}

			/**
			 * Every setter in this file stores the caller's array itself, with no copy. Later
			 * changes to that array show up in this object and in any map built from it
			 * afterwards. Setters return this so calls can be chained.
			 */
			public Data setZmk(byte[] val) {
				this.zmk = val;
				return this;
			}

			public byte[] getZpkAsBin() {
				return this.zpk;
			}

			public String getZpkAsStr() {
				if (this.zpk == null) return null;
				return Arrays.toString(this.zpk);
			}

			public String getZpkAsHex() {
				if (this.zpk == null) return null;
				return Util.bytes2HexString(this.zpk);
			}

			public Data setZpk(byte[] val) {
				this.zpk = val;
				return this;
			}

			public byte[] getBusinessKeyAsBin() {
				return this.businessKey;
			}

			public String getBusinessKeyAsStr() {
				if (this.businessKey == null) return null;
				return Arrays.toString(this.businessKey);
			}

			public String getBusinessKeyAsHex() {
				if (this.businessKey == null) return null;
				return Util.bytes2HexString(this.businessKey);
			}

			public Data setBusinessKey(byte[] val) {
				this.businessKey = val;
				return this;
			}

			public byte[] getSeparatorAsBin() {
				return this.separator;
			}

			public String getSeparatorAsStr() {
				if (this.separator == null) return null;
				return Arrays.toString(this.separator);
			}

			public String getSeparatorAsHex() {
				if (this.separator == null) return null;
				return Util.bytes2HexString(this.separator);
			}

			public Data setSeparator(byte[] val) {
				this.separator = val;
				return this;
			}

			public byte[] getZmkSolutionAsBin() {
				return this.zmkSolution;
			}

			public String getZmkSolutionAsStr() {
				if (this.zmkSolution == null) return null;
				return Arrays.toString(this.zmkSolution);
			}

			public String getZmkSolutionAsHex() {
				if (this.zmkSolution == null) return null;
				return Util.bytes2HexString(this.zmkSolution);
			}

			public Data setZmkSolution(byte[] val) {
				this.zmkSolution = val;
				return this;
			}

			public byte[] getLmkSolutionAsBin() {
				return this.lmkSolution;
			}

			public String getLmkSolutionAsStr() {
				if (this.lmkSolution == null) return null;
				return Arrays.toString(this.lmkSolution);
			}

			public String getLmkSolutionAsHex() {
				if (this.lmkSolution == null) return null;
				return Util.bytes2HexString(this.lmkSolution);
			}

			public Data setLmkSolution(byte[] val) {
				this.lmkSolution = val;
				return this;
			}

			public byte[] getKeyCheckTypeAsBin() {
				return this.keyCheckType;
			}

			public String getKeyCheckTypeAsStr() {
				if (this.keyCheckType == null) return null;
				return Arrays.toString(this.keyCheckType);
			}

			public String getKeyCheckTypeAsHex() {
				if (this.keyCheckType == null) return null;
				return Util.bytes2HexString(this.keyCheckType);
			}

			public Data setKeyCheckType(byte[] val) {
				this.keyCheckType = val;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if (this.tailSep == null) return null;
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if (this.tailSep == null) return null;
				return Util.bytes2HexString(this.tailSep);
			}

			public Data setTailSep(byte[] val) {
				this.tailSep = val;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}

			public String getTailAsStr() {
				if (this.tail == null) return null;
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if (this.tail == null) return null;
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] val) {
				this.tail = val;
				return this;
			}

			/**
			 * Returns the Req that created this Data. For a Data from buildData(), that Req
			 * already holds it, so the chain ends back at the frame level.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Only non-null fields get a key, so an unset optional field such as keyCheckType is
			 * absent from the map rather than mapped to null.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.zmk != null)
					soup.put("zmk", this.zmk);
				if (this.zpk != null)
					soup.put("zpk", this.zpk);
				if (this.businessKey != null)
					soup.put("businessKey", this.businessKey);
				if (this.separator != null)
					soup.put("separator", this.separator);
				if (this.zmkSolution != null)
					soup.put("zmkSolution", this.zmkSolution);
				if (this.lmkSolution != null)
					soup.put("lmkSolution", this.lmkSolution);
				if (this.keyCheckType != null)
					soup.put("keyCheckType", this.keyCheckType);
				// tailSep is always present in the map. The default bytes of hex "3139" go in
				// first and are replaced only when a tailSep was set, so this put must stay before
				// the conditional one.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (this.tailSep != null)
					soup.put("tailSep", this.tailSep);
				if (this.tail != null)
					soup.put("tail", this.tail);
				return soup;
			}

			/**
			 * Reads each present key by casting its value to PacketSection and taking getBytes().
			 * A value of another type throws ClassCastException, and a key mapped to null throws
			 * NullPointerException. An absent key leaves that field's previous value untouched, so
			 * refilling one Data from several maps can mix old and new values.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("zmk")) {
					this.zmk = ((PacketSection) soup.get("zmk")).getBytes();
				}
				if (soup.containsKey("zpk")) {
					this.zpk = ((PacketSection) soup.get("zpk")).getBytes();
				}
				if (soup.containsKey("businessKey")) {
					this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
				}
				if (soup.containsKey("separator")) {
					this.separator = ((PacketSection) soup.get("separator")).getBytes();
				}
				if (soup.containsKey("zmkSolution")) {
					this.zmkSolution = ((PacketSection) soup.get("zmkSolution")).getBytes();
				}
				if (soup.containsKey("lmkSolution")) {
					this.lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
				}
				if (soup.containsKey("keyCheckType")) {
					this.keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
				}
				// Unlike the other fields, tailSep is reset to the hex "3139" default before the
				// lookup. This way it never keeps a value from an earlier call.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		} // class: Data

		private byte[] length = null;//	4	变长双字节，大端表示(二进制)，不含自身
		private byte[] header = null;//	0-16	字符型，可配置，可空
		private byte[] command = null;//	2	4641
		private Data data = null;

		/**
		 * Nothing in this class computes length from the header or body. The stored bytes are
		 * whatever setLength() or fullFromSoup() supplied.
		 */
		public byte[] getLengthAsBin() {
			return this.length;
		}

		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if (this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}

		public Req setLength(byte[] val) {
			this.length = val;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return this.header;
		}

		public String getHeaderAsStr() {
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if (this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}

		public Req setHeader(byte[] val) {
			this.header = val;
			return this;
		}

		public byte[] getCommandAsBin() {
			return this.command;
		}

		public String getCommandAsStr() {
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}

		public Req setCommand(byte[] val) {
			this.command = val;
			return this;
		}

		/**
		 * Creates a fresh Data, attaches it as this request's body and returns it for chaining.
		 * Calling it again replaces the earlier body, along with every field set on it.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Returns a Data bound to this Req but not stored in it. getData() and toSoup() do not see
		 * it, though closeBuilding() on it still returns this Req.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		/**
		 * Null until buildData() is called, or until fullFromSoup() meets a "data" key.
		 */
		public Data getData() {
			return this.data;
		}

		/**
		 * "length" and "header" appear only when set, and "data" holds the nested map from
		 * Data.toSoup() only once a body is attached. "command" always appears, carrying the set
		 * bytes or the hex "4641" default.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null)
				soup.put("length", this.length);
			if (this.header != null)
				soup.put("header", this.header);
			// Written first as the default; when a command is set, the next put overwrites it
			// under the same key.
			soup.put("command", Util.hexString2Bytes("4641"));
			if (this.command != null)
				soup.put("command", this.command);
			if (this.data != null)
				soup.put("data", this.data.toSoup());
			return soup;
		}

		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The default is applied before the lookup, so a map without "command" still yields
			// the request's command bytes; a present key overrides it.
			this.command = Util.hexString2Bytes("4641");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			// The nested value is cast unchecked to a map, and a new Data bound to this Req
			// replaces any body built earlier.
			if (soup.containsKey("data")) {
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	} // class: Req

	/**
	 * Response half. It mirrors Req, with a command default of hex "4642" and a body holding a
	 * result code and the zpkHead, zpk and keyCheck fields.
	 */
	public static class Res {
		public static class Data {

			/**
			 * Lists the ten result codes, each constant holding the two bytes parsed from its hex
			 * string. Declaration order matches the indexes getErrorOptionIndex() returns, so
			 * index n is the constant with ordinal n.
			 */
			public enum ErrorOptions {

				// 0	无错误		OK
				// 1	密钥奇偶校验错：仅仅是报告错误，并不影响结果	KO
				// 2	ZMK 奇偶校验错	KO
				// 3	全 0 的 ZPK 为偶校验(终止运行)	KO
				// 4	用户存储区中没有装载密钥	KO
				// 5	LMK 错误	KO
				// 6	输入数据错	KO
				// 7	无效用户存储区索引	KO
				// 8	无效的密钥方案	KO
				// 9	输入数据长度错误	KO

				OPV无错误(	Util.hexString2Bytes("3030")),
				OPV密钥奇偶校验错仅仅是报告错误并不影响结果(	Util.hexString2Bytes("3031")),
				OPVZMK奇偶校验错(	Util.hexString2Bytes("3130")),
				OPV全0的ZPK为偶校验终止运行(	Util.hexString2Bytes("3131")),
				OPV用户存储区中没有装载密钥(	Util.hexString2Bytes("3132")),
				OPVLMK错误(	Util.hexString2Bytes("3133")),
				OPV输入数据错(	Util.hexString2Bytes("3135")),
				OPV无效用户存储区索引(	Util.hexString2Bytes("3231")),
				OPV无效的密钥方案	(Util.hexString2Bytes("3236")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830")),

				;

				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Returns the stored array itself, so every caller of a given constant gets the
				 * same array.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			} // enum: ErrorOptions

			private byte[] error = null;//	2	00无错误
			private byte[] zpkHead = null;//	2	4642
			private byte[] zpk = null;//	48	内部密钥分隔符+ZPK密文（13X2+4）+校验值（1+18）
			private byte[] keyCheck = null;//	6

			private byte[] tailSep = null;//		输入数据的尾分割符，目前固定为TheEndofData(19)。
			private byte[] tail = null;//		尾节点数据（目前可有可无）

			private Res wrapper = null;

			/**
			 * Like the request body, the constructor records only the owning Res, and all fields
			 * start null.
			 */
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return this.error;
			}

			public String getErrorAsStr() {
				if (this.error == null) return null;
				return Arrays.toString(this.error);
			}

			public String getErrorAsHex() {
				if (this.error == null) return null;
				return Util.bytes2HexString(this.error);
			}

			/**
			 * Accepts any bytes. The helpers below recognise only the ten two-byte codes, so any
			 * other value reads back through getErrorCn() and getErrorOptionIndex() as null.
			 */
			public Data setError(byte[] val) {
				this.error = val;
				return this;
			}

			/**
			 * Compares the hex form of error against each known code and returns the matching
			 * Chinese description. It returns null when error is unset or holds any other value,
			 * such as a three-byte array. It does not consult ErrorOptions, so adding a code means
			 * updating this method, getErrorOptionIndex() and the enum together.
			 */
			public String getErrorCn() {
				if (this.error == null)return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
				if ("3031".equals(Util.bytes2HexString(this.error))) return "密钥奇偶校验错，仅仅是报告错误，并不影响结果";
				if ("3130".equals(Util.bytes2HexString(this.error))) return "ZMK 奇偶校验错";
				if ("3131".equals(Util.bytes2HexString(this.error))) return "全 0 的 ZPK 为偶校验（终止运行）";
				if ("3132".equals(Util.bytes2HexString(this.error))) return "用户存储区中没有装载密钥";
				if ("3133".equals(Util.bytes2HexString(this.error))) return "LMK 错误";
				if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
				if ("3231".equals(Util.bytes2HexString(this.error))) return "无效用户存储区索引";
				if ("3236".equals(Util.bytes2HexString(this.error))) return "无效的密钥方案";
				if ("3830".equals(Util.bytes2HexString(this.error))) return "输入数据长度错误";
				return null;
			}

			/**
			 * Uses the same comparisons as getErrorCn() but returns a 0 to 9 index. For example,
			 * an error whose hex is "3133" fails the first five checks and returns 5, the ordinal
			 * of OPVLMK错误. Unknown or unset codes give null.
			 */
			public Integer getErrorOptionIndex() {
				if (this.error == null)return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
				if ("3031".equals(Util.bytes2HexString(this.error))) return 1;
				if ("3130".equals(Util.bytes2HexString(this.error))) return 2;
				if ("3131".equals(Util.bytes2HexString(this.error))) return 3;
				if ("3132".equals(Util.bytes2HexString(this.error))) return 4;
				if ("3133".equals(Util.bytes2HexString(this.error))) return 5;
				if ("3135".equals(Util.bytes2HexString(this.error))) return 6;
				if ("3231".equals(Util.bytes2HexString(this.error))) return 7;
				if ("3236".equals(Util.bytes2HexString(this.error))) return 8;
				if ("3830".equals(Util.bytes2HexString(this.error))) return 9;
				return null;
			}

			public byte[] getZpkHeadAsBin() {
				return this.zpkHead;
			}

			public String getZpkHeadAsStr() {
				if (this.zpkHead == null) return null;
				return Arrays.toString(this.zpkHead);
			}

			public String getZpkHeadAsHex() {
				if (this.zpkHead == null) return null;
				return Util.bytes2HexString(this.zpkHead);
			}

			public Data setZpkHead(byte[] val) {
				this.zpkHead = val;
				return this;
			}

			public byte[] getZpkAsBin() {
				return this.zpk;
			}

			public String getZpkAsStr() {
				if (this.zpk == null) return null;
				return Arrays.toString(this.zpk);
			}

			public String getZpkAsHex() {
				if (this.zpk == null) return null;
				return Util.bytes2HexString(this.zpk);
			}

			public Data setZpk(byte[] val) {
				this.zpk = val;
				return this;
			}

			public byte[] getKeyCheckAsBin() {
				return this.keyCheck;
			}

			public String getKeyCheckAsStr() {
				if (this.keyCheck == null) return null;
				return Arrays.toString(this.keyCheck);
			}

			public String getKeyCheckAsHex() {
				if (this.keyCheck == null) return null;
				return Util.bytes2HexString(this.keyCheck);
			}

			public Data setKeyCheck(byte[] val) {
				this.keyCheck = val;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if (this.tailSep == null) return null;
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if (this.tailSep == null) return null;
				return Util.bytes2HexString(this.tailSep);
			}

			public Data setTailSep(byte[] val) {
				this.tailSep = val;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}

			public String getTailAsStr() {
				if (this.tail == null) return null;
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if (this.tail == null) return null;
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] val) {
				this.tail = val;
				return this;
			}

			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * When error is set, the map also gets "error$option" from getErrorOptionIndex(),
			 * which is null for an unrecognised code. HashMap accepts null values, so that key is
			 * present either way.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (this.zpkHead != null)
					soup.put("zpkHead", this.zpkHead);
				if (this.zpk != null)
					soup.put("zpk", this.zpk);
				if (this.keyCheck != null)
					soup.put("keyCheck", this.keyCheck);
				// Uses the same default-then-override order for tailSep as the request body, so
				// the key is always in the map.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (this.tailSep != null)
					soup.put("tailSep", this.tailSep);
				if (this.tail != null)
					soup.put("tail", this.tail);
				return soup;
			}

			/**
			 * Reads PacketSection values the same way as the request body, with the same
			 * exceptions for wrong types or null values. "error$option" is not read back; callers
			 * get the index from getErrorOptionIndex() instead.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}
				if (soup.containsKey("zpkHead")) {
					this.zpkHead = ((PacketSection) soup.get("zpkHead")).getBytes();
				}
				if (soup.containsKey("zpk")) {
					this.zpk = ((PacketSection) soup.get("zpk")).getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
				}
				// Reset to the default before the lookup, so a value from an earlier call never
				// survives.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		} // class: Data

		private byte[] length = null;//	4	变长双字节，大端表示(二进制)，不含自身
		private byte[] header = null;//	0-16	字符型，可配置，可空
		private byte[] command = null;//	2	4642
		private Data data = null;

		public byte[] getLengthAsBin() {
			return this.length;
		}

		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if (this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}

		public Res setLength(byte[] val) {
			this.length = val;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return this.header;
		}

		public String getHeaderAsStr() {
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if (this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}

		public Res setHeader(byte[] val) {
			this.header = val;
			return this;
		}

		public byte[] getCommandAsBin() {
			return this.command;
		}

		public String getCommandAsStr() {
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}

		public Res setCommand(byte[] val) {
			this.command = val;
			return this;
		}

		/**
		 * Attaches and replaces the body the same way Req.buildData() does; newDataBuilder() below
		 * returns an unattached one instead.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		public Data newDataBuilder() {
			return new Data(this);
		}

		/**
		 * Null until buildData() is called, or until fullFromSoup() meets a "data" key.
		 */
		public Data getData() {
			return this.data;
		}

		/**
		 * Same layout as Req.toSoup(), with "command" defaulting to the bytes of hex "4642".
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null)
				soup.put("length", this.length);
			if (this.header != null)
				soup.put("header", this.header);
			soup.put("command", Util.hexString2Bytes("4642"));
			if (this.command != null)
				soup.put("command", this.command);
			if (this.data != null)
				soup.put("data", this.data.toSoup());
			return soup;
		}

		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The default is set before the lookup, so a map without "command" still yields the
			// response's command bytes.
			this.command = Util.hexString2Bytes("4642");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			// The nested value is cast unchecked to a map. A new Data bound to this Res replaces
			// any earlier body only when the key is present.
			if (soup.containsKey("data")) {
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	} // class: Res
}
