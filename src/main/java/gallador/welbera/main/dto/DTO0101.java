/*
 * Models one request/response exchange as two message classes, Req (default command 0101) and Res
 * (default command 0102), each holding raw length, header and command byte arrays plus a nested
 * Data payload. Each class converts to a "soup" map with toSoup and fills itself from one with
 * fullFromSoup, so the same key names link both directions. toSoup writes plain byte arrays, while
 * fullFromSoup expects PacketSection values under those keys and a nested map under "data". Data
 * objects keep a back-reference to their parent so setter chains can return to it through
 * closeBuilding; only buildData attaches the payload to the parent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res types; it has no state or behaviour of its own.
 */
public class DTO0101 {

	/**
	 * Request message. Every setter stores the caller's array by reference without copying, and
	 * every getter hands the same array back, so a change to the array after set or get is seen by
	 * this object.
	 */
	public static class Req {

		/**
		 * Stays null until setLength or fullFromSoup assigns it; the As* getters and toSoup all
		 * test for null before using it.
		 */
		private byte[] length;

		private byte[] header;

		private byte[] command;

		// data部分开始

		private DTO0101.Req.Data data;

		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * Arrays.toString gives signed decimals, so bytes 0x01, 0xFF read as "[1, -1]"; use
		 * getLengthAsHex for wire-style text.
		 */
		public String getLengthAsStr() {
			if (length == null)
				return null;
			return Arrays.toString(length);
		}

		/**
		 * Returns null rather than an empty string when the field was never set, so callers can
		 * tell unset from empty.
		 */
		public String getLengthAsHex() {
			if (length == null)
				return null;
			return Util.bytes2HexString(length);
		}

		/**
		 * Returns this so that setLength(...).setHeader(...).setCommand(...) can be chained in one
		 * expression.
		 */
		public Req setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null)
				return null;
			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if (header == null)
				return null;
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
			if (command == null)
				return null;
			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if (command == null)
				return null;
			return Util.bytes2HexString(command);
		}

		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Creates a fresh Data, stores it as this request's payload and returns it; a second call
		 * replaces any payload set before, values included.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * Unlike buildData, the new Data is not stored in this request, so its values reach
		 * getData and toSoup only if attached some other way.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Payload of the request, carrying a single randLen field; it knows its parent only to
		 * return it from closeBuilding.
		 */
		public static class Data {

			private byte[] randLen;

			/**
			 * Set once by the constructor; closeBuilding returns it unchanged, so a Data created
			 * with null returns null there.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getRandLenAsBin() {
				return randLen;
			}

			public String getRandLenAsStr() {
				if (randLen == null)
					return null;
				return Arrays.toString(randLen);
			}

			public String getRandLenAsHex() {
				if (randLen == null)
					return null;
				return Util.bytes2HexString(randLen);
			}

			public Data setRandLen(byte[] bytes) {
				randLen = bytes;
				return this;
			}

			/**
			 * Ends a builder chain: req.buildData().setRandLen(b).closeBuilding() yields req
			 * itself for further chaining.
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * An unset randLen is left out of the map entirely instead of stored as null, so
			 * readers must test for the key.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (randLen != null)
					soup.put("randLen", randLen);
				return soup;
			}

			/**
			 * Each value is cast to PacketSection; a raw byte[] such as the one toSoup writes, or
			 * any other type, makes this throw ClassCastException. Keys that are absent leave the
			 * matching field unchanged.
			 */
			@SuppressWarnings({ "unchecked" })
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("randLen"))
					randLen = ((PacketSection) soup.get("randLen")).getBytes();
				return this;
			}

		}

		/**
		 * Builds a fresh map on each call; the nested payload is converted through Data.toSoup
		 * into its own map under "data".
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			// The default is written first and then replaced below when command is set, so the map
			// always holds a "command" entry even for a request built without one.
			soup.put("command", Util.hexString2Bytes("0101")); // default
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}

		/**
		 * Fills this request in place and returns it. Fields whose keys are missing keep their
		 * current values, except command, which is reset to the default first.
		 */
		@SuppressWarnings({ "unchecked" })
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				header = ((PacketSection) soup.get("header")).getBytes();
			// Resetting here means a soup without "command" yields 0101 even if this object held
			// some other command before the call.
			command = Util.hexString2Bytes("0101");
			if (soup.containsKey("command"))
				command = ((PacketSection) soup.get("command")).getBytes();
			// A new Data replaces any existing payload; its fullFromSoup reads the nested map
			// stored under "data", which must therefore be a Map or the cast throws.
			if (soup.containsKey("data"))
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}

	}

	/**
	 * Response message, built like Req but with a default command of 0102 and a payload that
	 * carries an error code and random data.
	 */
	public static class Res {

		private byte[] length;

		private byte[] header;

		private byte[] command;

		// data部分开始

		private Data data;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null)
				return null;
			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if (length == null)
				return null;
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
			if (header == null)
				return null;
			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if (header == null)
				return null;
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
			if (command == null)
				return null;
			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if (command == null)
				return null;
			return Util.bytes2HexString(command);
		}

		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Same contract as Req.buildData: the new payload is stored and returned, replacing any
		 * earlier one.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * The returned Data is not stored in this response, so getData keeps returning the
		 * previous payload.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Response payload holding an error code and the random bytes; the code is looked up by
		 * its hex text in getErrorCn and getErrorOptionIndex.
		 */
		public static class Data {

			/**
			 * Stored as given; no length check is made, so only a value whose hex text equals one
			 * of the listed four-character codes is recognised by the lookups below.
			 */
			private byte[] error;
			/**
			 * Constants run from code 0001 to 0030 in ascending order, so each constant's ordinal
			 * equals the index getErrorOptionIndex returns for its code, e.g. the tenth constant
			 * holds 000A and has ordinal 9.
			 */
			public static enum ErrorOptions {
				OPV未知错误(Util.hexString2Bytes("0001")), OPV不支持的接口调用(Util.hexString2Bytes("0002")), OPV与设备通信失败(Util.hexString2Bytes("0003")), OPV运算模块无响应(
						Util.hexString2Bytes("0004")), OPV打开设备失败(Util.hexString2Bytes("0005")), OPV创建会话失败(
								Util.hexString2Bytes("0006")), OPV无私钥使用权限(Util.hexString2Bytes("0007")), OPV不存在的密钥调用(
										Util.hexString2Bytes("0008")), OPV不支持的算法调用(Util.hexString2Bytes("0009")), OPV不支持的算法模式调用(
												Util.hexString2Bytes("000A")), OPV公钥运算失败(
														Util.hexString2Bytes("000B")), OPV私钥运算失败(Util.hexString2Bytes("000C")), OPV签名运算失败(
																Util.hexString2Bytes("000D")), OPV验证签名失败(
																		Util.hexString2Bytes("000E")), OPV对称算法运算失败(
																				Util.hexString2Bytes("000F")), OPV多步运算步骤错误(
																						Util.hexString2Bytes(
																								"0010")), OPV文件长度超出限制(
																										Util.hexString2Bytes(
																												"0011")), OPV指定的文件不存在(
																														Util.hexString2Bytes(
																																"0012")), OPV文件起始位置错误(
																																		Util.hexString2Bytes(
																																				"0013")), OPV密钥类型错误(
																																						Util.hexString2Bytes(
																																								"0014")), OPV密钥错误(
																																										Util.hexString2Bytes(
																																												"0015")), OPVECC加密数据错误(
																																														Util.hexString2Bytes(
																																																"0016")), OPV随机数产生失败(
																																																		Util.hexString2Bytes(
																																																				"0017")), OPV私钥使用权限获取失败(
																																																						Util.hexString2Bytes(
																																																								"0018")), OPVMAC运算失败(
																																																										Util.hexString2Bytes(
																																																												"0019")), OPV指定文件已存在(
																																																														Util.hexString2Bytes(
																																																																"001A")), OPV文件写入失败(
																																																																		Util.hexString2Bytes(
																																																																				"001B")), OPV存储空间不足(
																																																																						Util.hexString2Bytes(
																																																																								"001C")), OPV输入参数错误(
																																																																										Util.hexString2Bytes(
																																																																												"001D")), OPV输出参数错误(
																																																																														Util.hexString2Bytes(
																																																																																"001E")), OPV文件读取失败(
																																																																																		Util.hexString2Bytes(
																																																																																				"001F")), OPV密钥协商错误(
																																																																																						Util.hexString2Bytes(
																																																																																								"0020")), OPV权限不足(
																																																																																										Util.hexString2Bytes(
																																																																																												"0021")), OPV索引错误(
																																																																																														Util.hexString2Bytes(
																																																																																																"0022")), OPV密钥长度错误(
																																																																																																		Util.hexString2Bytes(
																																																																																																				"0023")), OPV数据长度错误(
																																																																																																						Util.hexString2Bytes(
																																																																																																								"0024")), OPV私钥授权码长度错误(
																																																																																																										Util.hexString2Bytes(
																																																																																																												"0025")), OPV私钥授权码错误(
																																																																																																														Util.hexString2Bytes(
																																																																																																																"0026")), OPV文件为空(
																																																																																																																		Util.hexString2Bytes(
																																																																																																																				"0027")), OPV处于错误状态(
																																																																																																																						Util.hexString2Bytes(
																																																																																																																								"0028")), OPV处于初始状态(
																																																																																																																										Util.hexString2Bytes(
																																																																																																																												"0029")), OPV私钥使用权限释放失败(
																																																																																																																														Util.hexString2Bytes(
																																																																																																																																"002A")), OPV签名公钥导出失败(
																																																																																																																																		Util.hexString2Bytes(
																																																																																																																																				"002B")), OPV加密公钥导出失败(
																																																																																																																																						Util.hexString2Bytes(
																																																																																																																																								"002C")), OPV密钥对生成失败(
																																																																																																																																										Util.hexString2Bytes(
																																																																																																																																												"002D")), OPV会话密钥生成失败(
																																																																																																																																														Util.hexString2Bytes(
																																																																																																																																																"002E")), OPV导入密钥失败(
																																																																																																																																																		Util.hexString2Bytes(
																																																																																																																																																				"002F")), OPV数字信封转换失败(
																																																																																																																																																						Util.hexString2Bytes(
																																																																																																																																																								"0030"));

				/**
				 * Filled from Util.hexString2Bytes when the enum class is initialised; getBin
				 * returns this same array, so changing it alters the constant for every user.
				 */
				private byte[] bin;

				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * Left null until setRandData or fullFromSoup assigns it; toSoup writes it only when
			 * it is set.
			 */
			private byte[] randData;

			/**
			 * Back-reference used only by closeBuilding.
			 */
			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			/**
			 * Returns the stored array itself; compare its hex form with an ErrorOptions bin to
			 * identify the code.
			 */
			public byte[] getErrorAsBin() {
				return error;
			}

			public String getErrorAsStr() {
				if (error == null)
					return null;
				return Arrays.toString(error);
			}

			public String getErrorAsHex() {
				if (error == null)
					return null;
				return Util.bytes2HexString(error);
			}

			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}

			/**
			 * Converts the code to hex text once per test and compares it with each listed code in
			 * order, returning the matching Chinese message. Matching is by exact string, so the
			 * hex text must be four characters in the same letter case as the codes here.
			 */
			public String getErrorCn() {
				if (error == null)
					return null;
				// Each comparison recomputes the hex string; for bytes 0x00, 0x0A the text "000A"
				// fails the first nine tests and matches on the tenth.
				if ("0001".equals(Util.bytes2HexString(error)))
					return "未知错误";
				if ("0002".equals(Util.bytes2HexString(error)))
					return "不支持的接口调用";
				if ("0003".equals(Util.bytes2HexString(error)))
					return "与设备通信失败";
				if ("0004".equals(Util.bytes2HexString(error)))
					return "运算模块无响应";
				if ("0005".equals(Util.bytes2HexString(error)))
					return "打开设备失败";
				if ("0006".equals(Util.bytes2HexString(error)))
					return "创建会话失败";
				if ("0007".equals(Util.bytes2HexString(error)))
					return "无私钥使用权限";
				if ("0008".equals(Util.bytes2HexString(error)))
					return "不存在的密钥调用";
				if ("0009".equals(Util.bytes2HexString(error)))
					return "不支持的算法调用";
				if ("000A".equals(Util.bytes2HexString(error)))
					return "不支持的算法模式调用";
				if ("000B".equals(Util.bytes2HexString(error)))
					return "公钥运算失败";
				if ("000C".equals(Util.bytes2HexString(error)))
					return "私钥运算失败";
				if ("000D".equals(Util.bytes2HexString(error)))
					return "签名运算失败";
				if ("000E".equals(Util.bytes2HexString(error)))
					return "验证签名失败";
				if ("000F".equals(Util.bytes2HexString(error)))
					return "对称算法运算失败";
				if ("0010".equals(Util.bytes2HexString(error)))
					return "多步运算步骤错误";
				if ("0011".equals(Util.bytes2HexString(error)))
					return "文件长度超出限制";
				if ("0012".equals(Util.bytes2HexString(error)))
					return "指定的文件不存在";
				if ("0013".equals(Util.bytes2HexString(error)))
					return "文件起始位置错误";
				if ("0014".equals(Util.bytes2HexString(error)))
					return "密钥类型错误";
				if ("0015".equals(Util.bytes2HexString(error)))
					return "密钥错误";
				if ("0016".equals(Util.bytes2HexString(error)))
					return "ECC加密数据错误";
				if ("0017".equals(Util.bytes2HexString(error)))
					return "随机数产生失败";
				if ("0018".equals(Util.bytes2HexString(error)))
					return "私钥使用权限获取失败";
				if ("0019".equals(Util.bytes2HexString(error)))
					return "MAC运算失败";
				if ("001A".equals(Util.bytes2HexString(error)))
					return "指定文件已存在";
				if ("001B".equals(Util.bytes2HexString(error)))
					return "文件写入失败";
				if ("001C".equals(Util.bytes2HexString(error)))
					return "存储空间不足";
				if ("001D".equals(Util.bytes2HexString(error)))
					return "输入参数错误";
				if ("001E".equals(Util.bytes2HexString(error)))
					return "输出参数错误";
				if ("001F".equals(Util.bytes2HexString(error)))
					return "文件读取失败";
				if ("0020".equals(Util.bytes2HexString(error)))
					return "密钥协商错误";
				if ("0021".equals(Util.bytes2HexString(error)))
					return "权限不足";
				if ("0022".equals(Util.bytes2HexString(error)))
					return "索引错误";
				if ("0023".equals(Util.bytes2HexString(error)))
					return "密钥长度错误";
				if ("0024".equals(Util.bytes2HexString(error)))
					return "数据长度错误";
				if ("0025".equals(Util.bytes2HexString(error)))
					return "私钥授权码长度错误";
				if ("0026".equals(Util.bytes2HexString(error)))
					return "私钥授权码错误";
				if ("0027".equals(Util.bytes2HexString(error)))
					return "文件为空";
				if ("0028".equals(Util.bytes2HexString(error)))
					return "处于错误状态";
				if ("0029".equals(Util.bytes2HexString(error)))
					return "处于初始状态";
				if ("002A".equals(Util.bytes2HexString(error)))
					return "私钥使用权限释放失败";
				if ("002B".equals(Util.bytes2HexString(error)))
					return "签名公钥导出失败";
				if ("002C".equals(Util.bytes2HexString(error)))
					return "加密公钥导出失败";
				if ("002D".equals(Util.bytes2HexString(error)))
					return "密钥对生成失败";
				if ("002E".equals(Util.bytes2HexString(error)))
					return "会话密钥生成失败";
				if ("002F".equals(Util.bytes2HexString(error)))
					return "导入密钥失败";
				if ("0030".equals(Util.bytes2HexString(error)))
					return "数字信封转换失败";
				// Any code outside 0001 to 0030, or one whose hex text differs in length or case,
				// gives null, the same value as an unset error.
				return null;
			}

			/**
			 * Returns the ordinal of the ErrorOptions constant with the same code by comparing hex
			 * text in order, so for code 0001 the result is 0 and for 0030 it is 47.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null)
					return null;
				if ("0001".equals(Util.bytes2HexString(error)))
					return 0;
				if ("0002".equals(Util.bytes2HexString(error)))
					return 1;
				if ("0003".equals(Util.bytes2HexString(error)))
					return 2;
				if ("0004".equals(Util.bytes2HexString(error)))
					return 3;
				if ("0005".equals(Util.bytes2HexString(error)))
					return 4;
				if ("0006".equals(Util.bytes2HexString(error)))
					return 5;
				if ("0007".equals(Util.bytes2HexString(error)))
					return 6;
				if ("0008".equals(Util.bytes2HexString(error)))
					return 7;
				if ("0009".equals(Util.bytes2HexString(error)))
					return 8;
				if ("000A".equals(Util.bytes2HexString(error)))
					return 9;
				if ("000B".equals(Util.bytes2HexString(error)))
					return 10;
				if ("000C".equals(Util.bytes2HexString(error)))
					return 11;
				if ("000D".equals(Util.bytes2HexString(error)))
					return 12;
				if ("000E".equals(Util.bytes2HexString(error)))
					return 13;
				if ("000F".equals(Util.bytes2HexString(error)))
					return 14;
				if ("0010".equals(Util.bytes2HexString(error)))
					return 15;
				if ("0011".equals(Util.bytes2HexString(error)))
					return 16;
				if ("0012".equals(Util.bytes2HexString(error)))
					return 17;
				if ("0013".equals(Util.bytes2HexString(error)))
					return 18;
				if ("0014".equals(Util.bytes2HexString(error)))
					return 19;
				if ("0015".equals(Util.bytes2HexString(error)))
					return 20;
				if ("0016".equals(Util.bytes2HexString(error)))
					return 21;
				if ("0017".equals(Util.bytes2HexString(error)))
					return 22;
				if ("0018".equals(Util.bytes2HexString(error)))
					return 23;
				if ("0019".equals(Util.bytes2HexString(error)))
					return 24;
				if ("001A".equals(Util.bytes2HexString(error)))
					return 25;
				if ("001B".equals(Util.bytes2HexString(error)))
					return 26;
				if ("001C".equals(Util.bytes2HexString(error)))
					return 27;
				if ("001D".equals(Util.bytes2HexString(error)))
					return 28;
				if ("001E".equals(Util.bytes2HexString(error)))
					return 29;
				if ("001F".equals(Util.bytes2HexString(error)))
					return 30;
				if ("0020".equals(Util.bytes2HexString(error)))
					return 31;
				if ("0021".equals(Util.bytes2HexString(error)))
					return 32;
				if ("0022".equals(Util.bytes2HexString(error)))
					return 33;
				if ("0023".equals(Util.bytes2HexString(error)))
					return 34;
				if ("0024".equals(Util.bytes2HexString(error)))
					return 35;
				if ("0025".equals(Util.bytes2HexString(error)))
					return 36;
				if ("0026".equals(Util.bytes2HexString(error)))
					return 37;
				if ("0027".equals(Util.bytes2HexString(error)))
					return 38;
				if ("0028".equals(Util.bytes2HexString(error)))
					return 39;
				if ("0029".equals(Util.bytes2HexString(error)))
					return 40;
				if ("002A".equals(Util.bytes2HexString(error)))
					return 41;
				if ("002B".equals(Util.bytes2HexString(error)))
					return 42;
				if ("002C".equals(Util.bytes2HexString(error)))
					return 43;
				if ("002D".equals(Util.bytes2HexString(error)))
					return 44;
				if ("002E".equals(Util.bytes2HexString(error)))
					return 45;
				if ("002F".equals(Util.bytes2HexString(error)))
					return 46;
				if ("0030".equals(Util.bytes2HexString(error)))
					return 47;
				// Null here means the code is unknown or unset; callers need to check for it
				// before unboxing to int.
				return null;
			}

			public byte[] getRandDataAsBin() {
				return randData;
			}

			/**
			 * Signed decimal form, e.g. bytes 0x10, 0x80 become "[16, -128]".
			 */
			public String getRandDataAsStr() {
				if (randData == null)
					return null;
				return Arrays.toString(randData);
			}

			public String getRandDataAsHex() {
				if (randData == null)
					return null;
				return Util.bytes2HexString(randData);
			}

			/**
			 * Returns this so a chain such as setError(...).setRandData(...).closeBuilding() stays
			 * on one expression.
			 */
			public Data setRandData(byte[] bytes) {
				randData = bytes;
				return this;
			}

			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * An unset field is omitted from the map; a set error adds two keys, the raw bytes and
			 * its option index.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (error != null) {
					soup.put("error", error);
					// Stored under "error$option" alongside the bytes; the value is null when the
					// code is not one of the listed ones, so the key can exist with a null value.
					soup.put("error$option", getErrorOptionIndex());
				}
				if (randData != null)
					soup.put("randData", randData);
				return soup;
			}

			/**
			 * Reads only "error" and "randData", each cast to PacketSection; "error$option" is
			 * ignored, as the index is always derived from the bytes.
			 */
			@SuppressWarnings({ "unchecked" })
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error"))
					error = ((PacketSection) soup.get("error")).getBytes();
				if (soup.containsKey("randData"))
					randData = ((PacketSection) soup.get("randData")).getBytes();
				return this;
			}

		}

		/**
		 * Same layout as Req.toSoup; only the default command differs.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			// Written before the optional override so the map always carries a command, here 0102
			// when none was set.
			soup.put("command", Util.hexString2Bytes("0102")); // default
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}

		/**
		 * Fills this response in place, resetting command to 0102 before reading the soup, so a
		 * soup without "command" does not keep an earlier value.
		 */
		@SuppressWarnings({ "unchecked" })
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				header = ((PacketSection) soup.get("header")).getBytes();
			command = Util.hexString2Bytes("0102");
			if (soup.containsKey("command"))
				command = ((PacketSection) soup.get("command")).getBytes();
			// Builds a new payload attached to this response from the nested "data" map, replacing
			// any payload already held.
			if (soup.containsKey("data"))
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}

	}
}
