/*
 * Models the request and response packets for command 0100 as groups of byte-array fields, and
 * converts each one to and from a "soup" map of named sections. Req and Res each hold length,
 * header, command and an optional nested Data payload. Each Data keeps a reference to its owner,
 * so a builder chain can return to the owner through closeBuilding. toSoup writes raw byte arrays
 * under string keys and nests the payload map under "data". fullFromSoup casts every value it
 * reads to PacketSection and copies that object's bytes. Both directions fall back to the bytes of
 * hex "0100" for command, and Res.Data also maps a two-byte error code to a Chinese label or an
 * ordinal index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the Req and Res types, which share one map layout.
 */
public class  DTO0100 {
	
	/**
	 * Each setter returns this, so a request can be filled in one chain, for example new
	 * Req().setHeader(h).buildData().closeBuilding().
	 */
	public static class  Req { // 请求对象

		/**
		 * The request payload has no fields, so it only carries the link back to its Req and takes
		 * part in the map conversion as an empty section.
		 */
		public static class Data {

			/**
			 * Set once in the constructor and never changed; closeBuilding hands it back to end a
			 * chain.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * Returns a new empty HashMap on every call, so a Req whose data is set writes "data"
			 * mapped to an empty map.
			 */
			public Map<String, Object> toSoup() { // STEP 1
				Map<String, Object> soup = new HashMap<>();
				return soup;
			}

			/**
			 * Reads nothing from the map and returns this unchanged, whatever the map holds.
			 */
			public Data fullFromSoup(Map<String, Object> soup) { // STEP 2
				return this;
			}
		}

		/**
		 * Each field stays null until it is set or read from a map, and a null field is left out
		 * of toSoup.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null; // [示例值： <Buffer 0100 >] 

		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * Arrays.toString prints signed decimal bytes, so the bytes {1, 0} give "[1, 0]"; the Hex
		 * variant instead gives the text from Util.bytes2HexString.
		 */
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

		/**
		 * Stores the caller's array reference itself, so later changes to that array show through
		 * every getter and through toSoup.
		 */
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

		/** [示例值： <Buffer 0100 >]  */
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Replaces any existing payload with a fresh empty Data tied to this Req, and returns that
		 * Data so the chain can continue.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * The new Data is not stored in this Req, so getData and toSoup do not see it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Builds a flat map of the non-null fields and nests the payload's own map under "data";
		 * the values are raw byte arrays.
		 */
		public Map<String, Object> toSoup() { // STEP 1
			Map<String, Object> soup = new HashMap<>();

			if (length != null) {
				soup.put("length", length);
			}

			if (header != null) {
				soup.put("header", header);
			}

			// The default goes in first and is overwritten only when command is set, so the map
			// always has a "command" key; with command null, it holds the bytes of "0100".
			soup.put("command", Util.hexString2Bytes("0100")); // [constant]
			if (command != null) {
				soup.put("command", command);
			}

			if (data != null) {
				soup.put("data", data.toSoup());
			}

			return soup;
		}

		/**
		 * Every value read must be a PacketSection, because the casts throw ClassCastException for
		 * anything else, including the raw byte arrays that toSoup writes. A missing key leaves
		 * length or header as it was.
		 */
		public Req fullFromSoup(Map<String, Object> soup) { // STEP 2
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}

			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}

			// command is reset before the lookup, so after this call it never keeps a value from
			// an earlier call; it is either the map's section or the default.
			command = Util.hexString2Bytes("0100"); // [constant] 
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}

			// The nested value is cast to a map without a type check, and a new Data replaces the
			// old one; if the key is absent, the previous payload is kept.
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}

	}

	/**
	 * The response has the same outer layout as Req, and its payload carries an error code and
	 * device info.
	 */
	public static class  Res {

		public static class Data { // 响应负载对象

			/**
			 * There are 48 constants with codes 0001 through 0030 in declaration order, so each
			 * ordinal is the code minus one. getErrorOptionIndex returns the same numbers, but it
			 * matches hex strings and does not read this enum.
			 */
			public enum ErrorOptions { // 标量选项
				OPV未知错误(Util.hexString2Bytes("0001")), 
				OPV不支持的接口调用(Util.hexString2Bytes("0002")), 
				OPV与设备通信失败(Util.hexString2Bytes("0003")), 
				OPV运算模块无响应(Util.hexString2Bytes("0004")), 
				OPV打开设备失败(Util.hexString2Bytes("0005")), 
				OPV创建会话失败(Util.hexString2Bytes("0006")), 
				OPV无私钥使用权限(Util.hexString2Bytes("0007")), 
				OPV不存在的密钥调用(Util.hexString2Bytes("0008")), 
				OPV不支持的算法调用(Util.hexString2Bytes("0009")), 
				OPV不支持的算法模式调用(Util.hexString2Bytes("000A")), 
				OPV公钥运算失败(Util.hexString2Bytes("000B")), 
				OPV私钥运算失败(Util.hexString2Bytes("000C")), 
				OPV签名运算失败(Util.hexString2Bytes("000D")), 
				OPV验证签名失败(Util.hexString2Bytes("000E")), 
				OPV对称算法运算失败(Util.hexString2Bytes("000F")), 
				OPV多步运算步骤错误(Util.hexString2Bytes("0010")), 
				OPV文件长度超出限制(Util.hexString2Bytes("0011")), 
				OPV指定的文件不存在(Util.hexString2Bytes("0012")), 
				OPV文件起始位置错误(Util.hexString2Bytes("0013")), 
				OPV密钥类型错误(Util.hexString2Bytes("0014")), 
				OPV密钥错误(Util.hexString2Bytes("0015")), 
				OPVECC加密数据错误(Util.hexString2Bytes("0016")), 
				OPV随机数产生失败(Util.hexString2Bytes("0017")), 
				OPV私钥使用权限获取失败(Util.hexString2Bytes("0018")), 
				OPVMAC运算失败(Util.hexString2Bytes("0019")), 
				OPV指定文件已存在(Util.hexString2Bytes("001A")), 
				OPV文件写入失败(Util.hexString2Bytes("001B")), 
				OPV存储空间不足(Util.hexString2Bytes("001C")), 
				OPV输入参数错误(Util.hexString2Bytes("001D")), 
				OPV输出参数错误(Util.hexString2Bytes("001E")), 
				OPV文件读取失败(Util.hexString2Bytes("001F")), 
				OPV密钥协商错误(Util.hexString2Bytes("0020")), 
				OPV权限不足(Util.hexString2Bytes("0021")), 
				OPV索引错误(Util.hexString2Bytes("0022")), 
				OPV密钥长度错误(Util.hexString2Bytes("0023")), 
				OPV数据长度错误(Util.hexString2Bytes("0024")), 
				OPV私钥授权码长度错误(Util.hexString2Bytes("0025")), 
				OPV私钥授权码错误(Util.hexString2Bytes("0026")), 
				OPV文件为空(Util.hexString2Bytes("0027")), 
				OPV处于错误状态(Util.hexString2Bytes("0028")), 
				OPV处于初始状态(Util.hexString2Bytes("0029")), 
				OPV私钥使用权限释放失败(Util.hexString2Bytes("002A")), 
				OPV签名公钥导出失败(Util.hexString2Bytes("002B")), 
				OPV加密公钥导出失败(Util.hexString2Bytes("002C")), 
				OPV密钥对生成失败(Util.hexString2Bytes("002D")), 
				OPV会话密钥生成失败(Util.hexString2Bytes("002E")), 
				OPV导入密钥失败(Util.hexString2Bytes("002F")), 
				OPV数字信封转换失败(Util.hexString2Bytes("0030")), 
				; 
				/**
				 * getBin returns this array itself, so every caller shares the constant's bytes.
				 */
				private byte[] bin; 
				ErrorOptions(byte[] bin) { 
					this.bin = bin; 
				} 

				public byte[] getBin() { return bin; } 
			} 

			/**
			 * Both fields stay null until they are set or read from a map, and a null field is
			 * left out of toSoup.
			 */
			private byte[] error = null; // [示例值： <Buffer 0001 >] 
			private byte[] deviceinfo = null;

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
				}
				return Arrays.toString(error);
			}

			public String getErrorAsHex() {
				if (error == null) {
					return null;
				}
				return Util.bytes2HexString(error);
			}

			/**	<Buffer 0001 >	*/
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}

			/**	根据Error的标量值，返回中文名字，若无读取的标量值，则返回null	*/
			public String getErrorCn() {
				// The hex text of error is compared with each listed code in turn, and the first
				// match returns its label. For the bytes {0x00, 0x0A}, the text must equal "000A"
				// exactly, since String.equals is case- and length-sensitive. Any code outside
				// 0001 to 0030 falls through to null.
				if (error == null) {
					return null;
				}
				if ("0001".equals(Util.bytes2HexString(error))) {
					return "未知错误";
				}
				if ("0002".equals(Util.bytes2HexString(error))) {
					return "不支持的接口调用";
				}
				if ("0003".equals(Util.bytes2HexString(error))) {
					return "与设备通信失败";
				}
				if ("0004".equals(Util.bytes2HexString(error))) {
					return "运算模块无响应";
				}
				if ("0005".equals(Util.bytes2HexString(error))) {
					return "打开设备失败";
				}
				if ("0006".equals(Util.bytes2HexString(error))) {
					return "创建会话失败";
				}
				if ("0007".equals(Util.bytes2HexString(error))) {
					return "无私钥使用权限";
				}
				if ("0008".equals(Util.bytes2HexString(error))) {
					return "不存在的密钥调用";
				}
				if ("0009".equals(Util.bytes2HexString(error))) {
					return "不支持的算法调用";
				}
				if ("000A".equals(Util.bytes2HexString(error))) {
					return "不支持的算法模式调用";
				}
				if ("000B".equals(Util.bytes2HexString(error))) {
					return "公钥运算失败";
				}
				if ("000C".equals(Util.bytes2HexString(error))) {
					return "私钥运算失败";
				}
				if ("000D".equals(Util.bytes2HexString(error))) {
					return "签名运算失败";
				}
				if ("000E".equals(Util.bytes2HexString(error))) {
					return "验证签名失败";
				}
				if ("000F".equals(Util.bytes2HexString(error))) {
					return "对称算法运算失败";
				}
				if ("0010".equals(Util.bytes2HexString(error))) {
					return "多步运算步骤错误";
				}
				if ("0011".equals(Util.bytes2HexString(error))) {
					return "文件长度超出限制";
				}
				if ("0012".equals(Util.bytes2HexString(error))) {
					return "指定的文件不存在";
				}
				if ("0013".equals(Util.bytes2HexString(error))) {
					return "文件起始位置错误";
				}
				if ("0014".equals(Util.bytes2HexString(error))) {
					return "密钥类型错误";
				}
				if ("0015".equals(Util.bytes2HexString(error))) {
					return "密钥错误";
				}
				if ("0016".equals(Util.bytes2HexString(error))) {
					return "ECC加密数据错误";
				}
				if ("0017".equals(Util.bytes2HexString(error))) {
					return "随机数产生失败";
				}
				if ("0018".equals(Util.bytes2HexString(error))) {
					return "私钥使用权限获取失败";
				}
				if ("0019".equals(Util.bytes2HexString(error))) {
					return "MAC运算失败";
				}
				if ("001A".equals(Util.bytes2HexString(error))) {
					return "指定文件已存在";
				}
				if ("001B".equals(Util.bytes2HexString(error))) {
					return "文件写入失败";
				}
				if ("001C".equals(Util.bytes2HexString(error))) {
					return "存储空间不足";
				}
				if ("001D".equals(Util.bytes2HexString(error))) {
					return "输入参数错误";
				}
				if ("001E".equals(Util.bytes2HexString(error))) {
					return "输出参数错误";
				}
				if ("001F".equals(Util.bytes2HexString(error))) {
					return "文件读取失败";
				}
				if ("0020".equals(Util.bytes2HexString(error))) {
					return "密钥协商错误";
				}
				if ("0021".equals(Util.bytes2HexString(error))) {
					return "权限不足";
				}
				if ("0022".equals(Util.bytes2HexString(error))) {
					return "索引错误";
				}
				if ("0023".equals(Util.bytes2HexString(error))) {
					return "密钥长度错误";
				}
				if ("0024".equals(Util.bytes2HexString(error))) {
					return "数据长度错误";
				}
				if ("0025".equals(Util.bytes2HexString(error))) {
					return "私钥授权码长度错误";
				}
				if ("0026".equals(Util.bytes2HexString(error))) {
					return "私钥授权码错误";
				}
				if ("0027".equals(Util.bytes2HexString(error))) {
					return "文件为空";
				}
				if ("0028".equals(Util.bytes2HexString(error))) {
					return "处于错误状态";
				}
				if ("0029".equals(Util.bytes2HexString(error))) {
					return "处于初始状态";
				}
				if ("002A".equals(Util.bytes2HexString(error))) {
					return "私钥使用权限释放失败";
				}
				if ("002B".equals(Util.bytes2HexString(error))) {
					return "签名公钥导出失败";
				}
				if ("002C".equals(Util.bytes2HexString(error))) {
					return "加密公钥导出失败";
				}
				if ("002D".equals(Util.bytes2HexString(error))) {
					return "密钥对生成失败";
				}
				if ("002E".equals(Util.bytes2HexString(error))) {
					return "会话密钥生成失败";
				}
				if ("002F".equals(Util.bytes2HexString(error))) {
					return "导入密钥失败";
				}
				if ("0030".equals(Util.bytes2HexString(error))) {
					return "数字信封转换失败";
				}
				return null;
			}

			/**
			 * 根据Error的标量值，返回枚举对象中它的索引，若无读取的标量值，则返回null
			 */
			public Integer getErrorOptionIndex() {
				// The index is the code minus one, which matches the ErrorOptions ordinal; for
				// example, "0001" gives 0 and "0030" gives 47. Unlisted codes return null, so
				// callers must handle a null Integer before unboxing it.
				if (error == null) {
					return null;
				}
				if ("0001".equals(Util.bytes2HexString(error))) {
					return 0;
				}
				if ("0002".equals(Util.bytes2HexString(error))) {
					return 1;
				}
				if ("0003".equals(Util.bytes2HexString(error))) {
					return 2;
				}
				if ("0004".equals(Util.bytes2HexString(error))) {
					return 3;
				}
				if ("0005".equals(Util.bytes2HexString(error))) {
					return 4;
				}
				if ("0006".equals(Util.bytes2HexString(error))) {
					return 5;
				}
				if ("0007".equals(Util.bytes2HexString(error))) {
					return 6;
				}
				if ("0008".equals(Util.bytes2HexString(error))) {
					return 7;
				}
				if ("0009".equals(Util.bytes2HexString(error))) {
					return 8;
				}
				if ("000A".equals(Util.bytes2HexString(error))) {
					return 9;
				}
				if ("000B".equals(Util.bytes2HexString(error))) {
					return 10;
				}
				if ("000C".equals(Util.bytes2HexString(error))) {
					return 11;
				}
				if ("000D".equals(Util.bytes2HexString(error))) {
					return 12;
				}
				if ("000E".equals(Util.bytes2HexString(error))) {
					return 13;
				}
				if ("000F".equals(Util.bytes2HexString(error))) {
					return 14;
				}
				if ("0010".equals(Util.bytes2HexString(error))) {
					return 15;
				}
				if ("0011".equals(Util.bytes2HexString(error))) {
					return 16;
				}
				if ("0012".equals(Util.bytes2HexString(error))) {
					return 17;
				}
				if ("0013".equals(Util.bytes2HexString(error))) {
					return 18;
				}
				if ("0014".equals(Util.bytes2HexString(error))) {
					return 19;
				}
				if ("0015".equals(Util.bytes2HexString(error))) {
					return 20;
				}
				if ("0016".equals(Util.bytes2HexString(error))) {
					return 21;
				}
				if ("0017".equals(Util.bytes2HexString(error))) {
					return 22;
				}
				if ("0018".equals(Util.bytes2HexString(error))) {
					return 23;
				}
				if ("0019".equals(Util.bytes2HexString(error))) {
					return 24;
				}
				if ("001A".equals(Util.bytes2HexString(error))) {
					return 25;
				}
				if ("001B".equals(Util.bytes2HexString(error))) {
					return 26;
				}
				if ("001C".equals(Util.bytes2HexString(error))) {
					return 27;
				}
				if ("001D".equals(Util.bytes2HexString(error))) {
					return 28;
				}
				if ("001E".equals(Util.bytes2HexString(error))) {
					return 29;
				}
				if ("001F".equals(Util.bytes2HexString(error))) {
					return 30;
				}
				if ("0020".equals(Util.bytes2HexString(error))) {
					return 31;
				}
				if ("0021".equals(Util.bytes2HexString(error))) {
					return 32;
				}
				if ("0022".equals(Util.bytes2HexString(error))) {
					return 33;
				}
				if ("0023".equals(Util.bytes2HexString(error))) {
					return 34;
				}
				if ("0024".equals(Util.bytes2HexString(error))) {
					return 35;
				}
				if ("0025".equals(Util.bytes2HexString(error))) {
					return 36;
				}
				if ("0026".equals(Util.bytes2HexString(error))) {
					return 37;
				}
				if ("0027".equals(Util.bytes2HexString(error))) {
					return 38;
				}
				if ("0028".equals(Util.bytes2HexString(error))) {
					return 39;
				}
				if ("0029".equals(Util.bytes2HexString(error))) {
					return 40;
				}
				if ("002A".equals(Util.bytes2HexString(error))) {
					return 41;
				}
				if ("002B".equals(Util.bytes2HexString(error))) {
					return 42;
				}
				if ("002C".equals(Util.bytes2HexString(error))) {
					return 43;
				}
				if ("002D".equals(Util.bytes2HexString(error))) {
					return 44;
				}
				if ("002E".equals(Util.bytes2HexString(error))) {
					return 45;
				}
				if ("002F".equals(Util.bytes2HexString(error))) {
					return 46;
				}
				if ("0030".equals(Util.bytes2HexString(error))) {
					return 47;
				}
				return null;
			}

			public byte[] getDeviceinfoAsBin() {
				return deviceinfo;
			}

			public String getDeviceinfoAsStr() {
				if (deviceinfo == null) {
					return null;
				}
				return Arrays.toString(deviceinfo);
			}

			public String getDeviceinfoAsHex() {
				if (deviceinfo == null) {
					return null;
				}
				return Util.bytes2HexString(deviceinfo);
			}

			public Data setDeviceinfo(byte[] bytes) {
				this.deviceinfo = bytes;
				return this;
			}

			/**
			 * Returns the Res that created this Data, so a response chain can continue on the
			 * outer object.
			 */
			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * Only non-null fields are written. When error is present, "error$option" stores its
			 * index next to it, and that value is null for unlisted codes, which HashMap accepts.
			 */
			public Map<String, Object> toSoup() { // STEP 1
				Map<String, Object> soup = new HashMap<>();

				if (error != null) {
					soup.put("error", error);
					// The index is computed when the map is built, so it follows the current error
					// bytes and not any earlier value.
					soup.put("error$option", getErrorOptionIndex()); // [计算选项索引]
				}

				if (deviceinfo != null) {
					soup.put("deviceinfo", deviceinfo);
				}

				return soup;
			}

			/**
			 * Only "error" and "deviceinfo" are read, each as a PacketSection. Any "error$option"
			 * entry is ignored, because the index is always derived from error on demand.
			 */
			public Data fullFromSoup(Map<String, Object> soup) { // STEP 2
				if (soup.containsKey("error")) {
					error = ((PacketSection) soup.get("error")).getBytes();
				}

				if (soup.containsKey("deviceinfo")) {
					deviceinfo = ((PacketSection) soup.get("deviceinfo")).getBytes();
				}

				return this;
			}
		}

		/**
		 * These fields follow the same null-means-absent rule as in Req, and they are written to
		 * the map only when set.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null; // [示例值： <Buffer 0100 >] 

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

		/**
		 * Like the other setters, this keeps the given array reference without copying it.
		 */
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

		/** [示例值： <Buffer 0100 >]  */
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Discards any previous payload and attaches a fresh Data bound to this Res, then returns
		 * it for chaining.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * Creates a Data linked to this Res but does not store it, so it never reaches getData or
		 * toSoup.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Writes the same key layout as Req.toSoup; the payload map adds "error", "error$option"
		 * and "deviceinfo" when these are present.
		 */
		public Map<String, Object> toSoup() { // STEP 1
			Map<String, Object> soup = new HashMap<>();

			if (length != null) {
				soup.put("length", length);
			}

			if (header != null) {
				soup.put("header", header);
			}

			// The default is written first so the "command" key always exists, and a set command
			// then overwrites it.
			soup.put("command", Util.hexString2Bytes("0100")); // [constant]
			if (command != null) {
				soup.put("command", command);
			}

			if (data != null) {
				soup.put("data", data.toSoup());
			}

			return soup;
		}

		/**
		 * Each value must be a PacketSection or the cast throws; a missing length or header key
		 * keeps the current value.
		 */
		public Res fullFromSoup(Map<String, Object> soup) { // STEP 2
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}

			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}

			// The reset ensures a map without "command" still yields the bytes of "0100", not a
			// value left from an earlier parse.
			command = Util.hexString2Bytes("0100"); // [constant] 
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}

			// Each call builds a new Data from the nested map, so payload values from an earlier
			// parse are dropped when the key is present.
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}

	}

}
