/*
 * Holds the request and response of one command exchange as mutable byte-array fields. Each field
 * can be read as raw bytes, as an Arrays.toString list, or as hex through Util. Req and Res each
 * wrap a nested Data body. Callers set the wrapper's fields, call buildData to attach a body, fill
 * it with chained setters and return to the wrapper through closeBuilding. toSoup flattens a
 * wrapper and its body into nested string-keyed maps, filling in default command and tailSep bytes
 * when they are unset. fullFromSoup reads such a map, whose leaf values are PacketSection objects,
 * and copies their bytes in.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class DTOAB {
	/**
	 * Request side: length, header and command fields plus an optional Data body. command defaults
	 * to the hex 4142 bytes ({65, 66} per the field comment) in both toSoup and fullFromSoup.
	 */
	public static class Req {

		public static class Data {

			/**
			 * Codes accepted in checkAlg. Declaration order must match getCheckAlgOptionIndex,
			 * which returns 0 for the code "30" and 1 for "31", so each constant's ordinal equals
			 * the index stored under checkAlg$option.
			 */
			public enum CheckAlgOptions {
				/**
				 * 3DES
				 */
				OPV3DES(Util.hexString2Bytes("30")),

				/**
				 * SM4
				 */
				OPVSM4(Util.hexString2Bytes("31"));

				/**
				 * Byte form of the code, built from hex once when the enum loads. getBin returns
				 * this same array, so writing into the result changes the constant for every later
				 * caller.
				 */
				private byte[] bin;

				private CheckAlgOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * Every field except tailSep starts null and stays null until a setter or fullFromSoup
			 * fills it; a null field is left out of toSoup.
			 */
			private byte[] keyType = null;

			private byte[] key = null;

			private byte[] keyCheck = null;

			private byte[] checkAlg = null;

			private byte[] businessKey = null;

			/**
			 * 字节数组格式：{49, 57}，Java 默认值 byte[]{49, 57}
			 */
			private byte[] tailSep = null;

			private byte[] tail = null;


			/**
			 * The Req that created this body; closeBuilding hands it back so a chain of setters
			 * can end on the wrapper.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}


			// 密钥类型
			public byte[] getKeyTypeAsBin() {
				return keyType;
			}

			/**
			 * Arrays.toString lists signed decimal byte values rather than decoding text. For
			 * example, bytes {49, 57} become "[49, 57]". The same holds for every AsStr getter.
			 */
			public String getKeyTypeAsStr() {
				if (keyType == null) {
					return null;
				}
				return Arrays.toString(keyType);
			}

			/**
			 * Null passes through as null; otherwise Util produces the hex text that the Cn and
			 * OptionIndex lookups compare against.
			 */
			public String getKeyTypeAsHex() {
				if (keyType == null) {
					return null;
				}
				return Util.bytes2HexString(keyType);
			}

			// 密钥类型
			public Data setKeyType(byte[] bytes) {
				this.keyType = bytes;
				return this;
			}


			// 密钥密文
			public byte[] getKeyAsBin() {
				return key;
			}

			public String getKeyAsStr() {
				if (key == null) {
					return null;
				}
				return Arrays.toString(key);
			}

			public String getKeyAsHex() {
				if (key == null) {
					return null;
				}
				return Util.bytes2HexString(key);
			}

			// 密钥密文
			public Data setKey(byte[] bytes) {
				this.key = bytes;
				return this;
			}


			// 该密钥密文的校验值
			public byte[] getKeyCheckAsBin() {
				return keyCheck;
			}

			public String getKeyCheckAsStr() {
				if (keyCheck == null) {
					return null;
				}
				return Arrays.toString(keyCheck);
			}

			public String getKeyCheckAsHex() {
				if (keyCheck == null) {
					return null;
				}
				return Util.bytes2HexString(keyCheck);
			}

			// 该密钥密文的校验值
			public Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}


			// 密钥校验值算法
			public byte[] getCheckAlgAsBin() {
				return checkAlg;
			}

			public String getCheckAlgAsStr() {
				if (checkAlg == null) {
					return null;
				}
				return Arrays.toString(checkAlg);
			}

			public String getCheckAlgAsHex() {
				if (checkAlg == null) {
					return null;
				}
				return Util.bytes2HexString(checkAlg);
			}

			// 密钥校验值算法
			public Data setCheckAlg(byte[] bytes) {
				this.checkAlg = bytes;
				return this;
			}

			// 密钥校验值算法
			public String getCheckAlgCn() {
				if (checkAlg == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(checkAlg))) {
					return "3DES";
				}
				if ("31".equals(Util.bytes2HexString(checkAlg))) {
					return "SM4";
				}
				return null;
			}

			// 密钥校验值算法
			public Integer getCheckAlgOptionIndex() {
				if (checkAlg == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(checkAlg))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(checkAlg))) {
					return 1;
				}
				return null;
			}


			// 业务密钥
			public byte[] getBusinessKeyAsBin() {
				return businessKey;
			}

			public String getBusinessKeyAsStr() {
				if (businessKey == null) {
					return null;
				}
				return Arrays.toString(businessKey);
			}

			public String getBusinessKeyAsHex() {
				if (businessKey == null) {
					return null;
				}
				return Util.bytes2HexString(businessKey);
			}

			// 业务密钥
			public Data setBusinessKey(byte[] bytes) {
				this.businessKey = bytes;
				return this;
			}


			// 业务密钥 前置子节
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

			// 业务密钥 前置子节
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}


			// 业务密钥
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

			// 业务密钥
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}


			/**
			 * Returns the owning Req. The body is attached to that Req only if it came from
			 * buildData, because newDataBuilder does not store it.
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * A key appears only for a non-null field, except tailSep, which is always present.
			 * checkAlg also adds checkAlg$option beside it, holding the enum index or null.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (null != keyType) soup.put("keyType", keyType);
				if (null != key) soup.put("key", key);
				if (null != keyCheck) soup.put("keyCheck", keyCheck);
				if (null != checkAlg) {
					soup.put("checkAlg", checkAlg);
					soup.put("checkAlg$option", getCheckAlgOptionIndex());
				}
				if (null != businessKey) soup.put("businessKey", businessKey);
				// The default goes in first so that a set tailSep overwrites it on the next line;
				// swapping the two lines would let the default win.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (null != tailSep) soup.put("tailSep", tailSep);
				if (null != tail) soup.put("tail", tail);
				return soup;
			}

			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("keyType")) {
					PacketSection packetSection = (PacketSection) soup.get("keyType");
					this.keyType = packetSection.getBytes();
				}
				if (soup.containsKey("key")) {
					PacketSection packetSection = (PacketSection) soup.get("key");
					this.key = packetSection.getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					PacketSection packetSection = (PacketSection) soup.get("keyCheck");
					this.keyCheck = packetSection.getBytes();
				}
				if (soup.containsKey("checkAlg")) {
					PacketSection packetSection = (PacketSection) soup.get("checkAlg");
					this.checkAlg = packetSection.getBytes();
				}
				if (soup.containsKey("businessKey")) {
					PacketSection packetSection = (PacketSection) soup.get("businessKey");
					this.businessKey = packetSection.getBytes();
				}
				// Only tailSep is reset before its lookup, so an absent key yields the {49, 57}
				// default rather than an earlier value.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					PacketSection packetSection = (PacketSection) soup.get("tailSep");
					this.tailSep = packetSection.getBytes();
				}
				if (soup.containsKey("tail")) {
					PacketSection packetSection = (PacketSection) soup.get("tail");
					this.tail = packetSection.getBytes();
				}
				return this;
			}

		}

		/**
		 * 请求信息字节长度
		 */
		private byte[] length = null;

		/**
		 * 加密机请求包头域
		 */
		private byte[] header = null;

		/**
		 * 厂家自定义指令代码：{65, 66}，Java 默认值 byte[]{65, 66}
		 */
		private byte[] command = null;


		/**
		 * Body attached by buildData or fullFromSoup. It is null until one of them runs, and while
		 * null toSoup omits the data key.
		 */
		private Data data = null;

		// 请求信息字节长度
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

		// 请求信息字节长度
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}


		// 加密机请求包头域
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

		// 加密机请求包头域
		public Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}


		// 厂家自定义指令代码：b'AB'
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

		// 厂家自定义指令代码：b'AB'
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}

		/**
		 * Replaces any existing body with a fresh empty one, so fields set on the previous body
		 * are no longer reachable through getData.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return data;
		}

		/**
		 * Creates a body bound to this Req without attaching it; getData and toSoup never see it
		 * unless the caller passes it back some other way.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Nests the body's own map under data. The command key is always present, because the
		 * default is put first and is overwritten only by a set command.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (null != length) soup.put("length", length);
			if (null != header) soup.put("header", header);
			soup.put("command", Util.hexString2Bytes("4142"));
			if (null != command) soup.put("command", command);
			if (null != data) soup.put("data", data.toSoup());
			return soup;
		}

		@SuppressWarnings("unchecked")
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				PacketSection packetSection = (PacketSection) soup.get("length");
				this.length = packetSection.getBytes();
			}
			if (soup.containsKey("header")) {
				PacketSection packetSection = (PacketSection) soup.get("header");
				this.header = packetSection.getBytes();
			}
			this.command = Util.hexString2Bytes("4142");
			if (soup.containsKey("command")) {
				PacketSection packetSection = (PacketSection) soup.get("command");
				this.command = packetSection.getBytes();
			}
			if (soup.containsKey("data")) {
				Map<String, Object> elementSoup = (Map<String, Object>) soup.get("data");
				// The body is built with this Req as its wrapper, so closeBuilding on the parsed
				// body returns this object.
				this.data = new Data(this).fullFromSoup(elementSoup);
			}
			return this;
		}
	}

	/**
	 * Response side, shaped like Req. Its default command bytes are 4143 ({65, 67} per the field
	 * comment), and its body carries an error code, two keys, a check value and the tail fields.
	 */
	public static class Res {

		public static class Data {

			/**
			 * Order must match the indexes 0 to 4 returned by getErrorOptionIndex and the texts of
			 * getErrorCn, since ordinals and those lookups are meant to line up.
			 */
			public enum ErrorOptions {
				/**
				 * 无错误
				 */
				OPV无错误(Util.hexString2Bytes("3030")),

				/**
				 * 用户存储区没有装载密钥
				 */
				OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),

				/**
				 * LMK错误; 报告给管理员
				 */
				OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),

				/**
				 * 输入数据错
				 */
				OPV输入数据错(Util.hexString2Bytes("3135")),

				/**
				 * 无效的密钥方案
				 */
				OPV无效的密钥方案(Util.hexString2Bytes("3236"));

				/**
				 * Same shared-array behaviour as in CheckAlgOptions: getBin returns the stored
				 * array itself.
				 */
				private byte[] bin;

				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * 错误码
			 */
			private byte[] error = null;

			private byte[] key1 = null;

			private byte[] key2 = null;

			private byte[] keyCheck = null;

			/**
			 * 字节数组格式：{49, 57}，Java 默认值 byte[]{49, 57}
			 */
			private byte[] tailSep = null;

			private byte[] tail = null;

			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			// 错误码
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

			// 错误码
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}

			// 错误码
			public String getErrorCn() {
				if (error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}
				if ("3132".equals(Util.bytes2HexString(error))) {
					return "用户存储区没有装载密钥";
				}
				if ("3133".equals(Util.bytes2HexString(error))) {
					return "LMK错误；报告给管理员";
				}
				if ("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				}
				if ("3236".equals(Util.bytes2HexString(error))) {
					return "无效的密钥方案";
				}
				return null;
			}

			// 错误码
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}
				if ("3132".equals(Util.bytes2HexString(error))) {
					return 1;
				}
				if ("3133".equals(Util.bytes2HexString(error))) {
					return 2;
				}
				if ("3135".equals(Util.bytes2HexString(error))) {
					return 3;
				}
				if ("3236".equals(Util.bytes2HexString(error))) {
					return 4;
				}
				return null;
			}


			// LMK加密密钥
			public byte[] getKey1AsBin() {
				return key1;
			}

			public String getKey1AsStr() {
				if (key1 == null) {
					return null;
				}
				return Arrays.toString(key1);
			}

			public String getKey1AsHex() {
				if (key1 == null) {
					return null;
				}
				return Util.bytes2HexString(key1);
			}

			// LMK加密密钥
			public Data setKey1(byte[] bytes) {
				this.key1 = bytes;
				return this;
			}


			// KEK加密密钥
			public byte[] getKey2AsBin() {
				return key2;
			}

			public String getKey2AsStr() {
				if (key2 == null) {
					return null;
				}
				return Arrays.toString(key2);
			}

			public String getKey2AsHex() {
				if (key2 == null) {
					return null;
				}
				return Util.bytes2HexString(key2);
			}

			// KEK加密密钥
			public Data setKey2(byte[] bytes) {
				this.key2 = bytes;
				return this;
			}


			// 密钥校验码
			public byte[] getKeyCheckAsBin() {
				return keyCheck;
			}

			public String getKeyCheckAsStr() {
				if (keyCheck == null) {
					return null;
				}
				return Arrays.toString(keyCheck);
			}

			public String getKeyCheckAsHex() {
				if (keyCheck == null) {
					return null;
				}
				return Util.bytes2HexString(keyCheck);
			}

			// 密钥校验码
			public Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}


			// 业务密钥 前置子节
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

			// 业务密钥 前置子节
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}


			// 业务密钥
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

			// 业务密钥
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}


			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * Same key rules as the request body: error also adds error$option, and tailSep is
			 * always present.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (null != error) {
					soup.put("error", error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if (null != key1) soup.put("key1", key1);
				if (null != key2) soup.put("key2", key2);
				if (null != keyCheck) soup.put("keyCheck", keyCheck);
				// Default first and set value second, so a set tailSep overrides {49, 57}.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (null != tailSep) soup.put("tailSep", tailSep);
				if (null != tail) soup.put("tail", tail);
				return soup;
			}

			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					PacketSection packetSection = (PacketSection) soup.get("error");
					this.error = packetSection.getBytes();
				}
				if (soup.containsKey("key1")) {
					PacketSection packetSection = (PacketSection) soup.get("key1");
					this.key1 = packetSection.getBytes();
				}
				if (soup.containsKey("key2")) {
					PacketSection packetSection = (PacketSection) soup.get("key2");
					this.key2 = packetSection.getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					PacketSection packetSection = (PacketSection) soup.get("keyCheck");
					this.keyCheck = packetSection.getBytes();
				}
				// Resetting here means a parsed response without tailSep reports the default
				// rather than a value left from earlier use.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					PacketSection packetSection = (PacketSection) soup.get("tailSep");
					this.tailSep = packetSection.getBytes();
				}
				if (soup.containsKey("tail")) {
					PacketSection packetSection = (PacketSection) soup.get("tail");
					this.tail = packetSection.getBytes();
				}
				return this;
			}

		}

		/**
		 * 信息字节长度
		 */
		private byte[] length = null;

		/**
		 * 加密机包头域
		 */
		private byte[] header = null;

		/**
		 * 厂家自定义指令代码：{65, 67}，Java 默认值 byte[]{65, 67}
		 */
		private byte[] command = null;


		/**
		 * Null until buildData or fullFromSoup attaches a body; toSoup skips the data key while it
		 * is null.
		 */
		private Data data = null;

		// 信息字节长度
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

		// 信息字节长度
		public Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}


		// 加密机包头域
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

		// 加密机包头域
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}


		// 厂家自定义指令代码：b'AC'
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

		// 厂家自定义指令代码：b'AC'
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}

		/**
		 * Discards any previous body, just as Req.buildData does.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return data;
		}

		/**
		 * Creates a body that is not attached; getData and toSoup on this Res ignore it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * The command key always appears, defaulting to the 4143 bytes, and the body map is nested
		 * under data when present.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (null != length) soup.put("length", length);
			if (null != header) soup.put("header", header);
			soup.put("command", Util.hexString2Bytes("4143"));
			if (null != command) soup.put("command", command);
			if (null != data) soup.put("data", data.toSoup());
			return soup;
		}

		@SuppressWarnings("unchecked")
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				PacketSection packetSection = (PacketSection) soup.get("length");
				this.length = packetSection.getBytes();
			}
			if (soup.containsKey("header")) {
				PacketSection packetSection = (PacketSection) soup.get("header");
				this.header = packetSection.getBytes();
			}
			this.command = Util.hexString2Bytes("4143");
			if (soup.containsKey("command")) {
				PacketSection packetSection = (PacketSection) soup.get("command");
				this.command = packetSection.getBytes();
			}
			if (soup.containsKey("data")) {
				Map<String, Object> elementSoup = (Map<String, Object>) soup.get("data");
				this.data = new Data(this).fullFromSoup(elementSoup);
			}
			return this;
		}
	}
}
