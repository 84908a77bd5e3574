package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Request and response for one exchange. When no command is set, Req defaults it to 0102 and Res
 * to 0103.
 */
public class DTO0102 {

	/**
	 * Request side. Every field is a raw byte array and stays null until set.
	 */
	public static class Req {


		/** 字段length的原始值 */
		private byte[] length = null;

		/** 字段header的原始值 */
		private byte[] header = null;

		/** 字段command的原始值 */
		private byte[] command = null;

		/** 字段data */
		private Data data = null;

		/**
		 * 获取 字段length 的原始值
		 * @return 字段length的 原始值
		 */
		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * 获取 字段length 的解释值
		 * @return 字段length的 解释值
		 */
		public String getLengthAsStr() {
			if(length == null) { return null; }
			// Arrays.toString prints signed decimals: bytes 0x01 0x02 give "[1, 2]", and a byte
			// 0x83 prints as -125.
			return Arrays.toString(length);
		}

		/**
		 * 获取 字段length 的十六进制值
		 * @return 字段length的 十六进制值
		 */
		public String getLengthAsHex() {
			if(length == null) { return null; }
			return Util.bytes2HexString(length);
		}

		/**
		 * 设置 字段length 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Req 当前对象
		 */
		public Req setLength(byte[] bytes) {
			// The array is stored by reference, so later changes by the caller show up in this
			// object and in maps dumped from it.
			length = bytes;
			return this;
		}

		/**
		 * 获取 字段header 的原始值
		 * @return 字段header的 原始值
		 */
		public byte[] getHeaderAsBin() {
			return header;
		}

		/**
		 * 获取 字段header 的解释值
		 * @return 字段header的 解释值
		 */
		public String getHeaderAsStr() {
			if(header == null) { return null; }
			return Arrays.toString(header);
		}

		/**
		 * 获取 字段header 的十六进制值
		 * @return 字段header的 十六进制值
		 */
		public String getHeaderAsHex() {
			if(header == null) { return null; }
			return Util.bytes2HexString(header);
		}

		/**
		 * 设置 字段header 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Req 当前对象
		 */
		public Req setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		/**
		 * 获取 字段command 的原始值
		 * @return 字段command的 原始值
		 */
		public byte[] getCommandAsBin() {
			return command;
		}

		/**
		 * 获取 字段command 的解释值
		 * @return 字段command的 解释值
		 */
		public String getCommandAsStr() {
			if(command == null) { return null; }
			return Arrays.toString(command);
		}

		/**
		 * 获取 字段command 的十六进制值
		 * @return 字段command的 十六进制值
		 */
		public String getCommandAsHex() {
			if(command == null) { return null; }
			return Util.bytes2HexString(command);
		}

		/**
		 * 设置 字段command 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Req 当前对象
		 */
		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * 立即创建字段data的临时对象 子接口对象
		 * @return data 字段子接口对象
		 */
		public Data buildData() {
			// Each call discards any earlier Data along with the values set on it.
			data = new Data(this);
			return data;
		}

		/**
		 * 每次创建字段data的新对象 子接口对象
		 * @return data 字段子接口对象
		 */
		public Data newDataBuilder() {
			// The returned Data is not stored in this Req, so toSoup and getData do not see it;
			// only buildData attaches a Data.
			return new Data(this);
		}

		/**
		 * 获取 字段data 的构建器
		 * @return data 字段子接口对象
		 */
		public Data getData() {
			// This is null until buildData, or fullFromSoup with a "data" key, has run.
			return data;
		}

		/**
		 * 转储成Map数据
		 * @return 转储的数据
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();

			if(length != null) {
				soup.put("length", length);
			}

			if(header != null) {
				soup.put("header", header);
			}

			// The default command is put first and then overwritten when command is set, so the
			// returned map always holds a "command" entry, even for a fresh Req.
			soup.put("command", Util.hexString2Bytes("0102"));

			if(command != null) {
				soup.put("command", command);
			}

			if(data != null) {
				// Data is dumped as a nested map under "data" rather than merged into this level.
				soup.put("data", data.toSoup());
			}

			return soup;
		}

		/**
		 * 从Map数据中恢复Req
		 * @param soup 恢复数据的来源
		 * @return 恢复后的对象实例
		 */
		@SuppressWarnings("unchecked")
		public Req fullFromSoup(
			Map<String, Object> soup
		) {
			// Values in the map must be PacketSection instances. A raw byte array, such as the
			// ones toSoup writes, throws ClassCastException here. A missing key leaves the current
			// field value untouched, so reusing an object can mix old and new fields.
			if(soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}

			if(soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}

			// Defaulting before the check means command is never null after this method returns,
			// even when the map has no command key.
			command = Util.hexString2Bytes("0102");
			if(soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}

			if(soup.containsKey("data")) {
				// The unchecked cast is not verified at runtime, so a nested value of the wrong
				// type fails later, inside Data.fullFromSoup. A new Data replaces any earlier one
				// only when the key is present.
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}

		/**
		 * 字段data的内部组合结构
		 */
		public static class Data {

		/** 字段priKeyIndex的原始值 */
		private byte[] priKeyIndex = null;

		/** 字段psdLen的原始值 */
		private byte[] psdLen = null;

		/** 字段psd的原始值 */
		private byte[] psd = null;

		/** 字段data的调用器 */
		private Req wrapper = null;

			/**
			 * 构造器 - Data
			 * @param _wrapper data的调用器
			 */
			public Data(Req _wrapper) {
				// The wrapper is used only by closeBuilding and is not dumped by toSoup.
				wrapper = _wrapper;
			}

			/**
			 * 获取 字段priKeyIndex 的原始值
			 * @return 字段priKeyIndex的 原始值
			 */
			public byte[] getPriKeyIndexAsBin() {
				return priKeyIndex;
			}

			/**
			 * 获取 字段priKeyIndex 的解释值
			 * @return 字段priKeyIndex的 解释值
			 */
			public String getPriKeyIndexAsStr() {
				if(priKeyIndex == null) { return null; }
				return Arrays.toString(priKeyIndex);
			}

			/**
			 * 获取 字段priKeyIndex 的十六进制值
			 * @return 字段priKeyIndex的 十六进制值
			 */
			public String getPriKeyIndexAsHex() {
				if(priKeyIndex == null) { return null; }
				return Util.bytes2HexString(priKeyIndex);
			}

			/**
			 * 设置 字段priKeyIndex 的后续值<br/>
			 * @param bytes 字段后续值的二进制形式 
			 * @return Data 当前对象
			 */
			public Data setPriKeyIndex(byte[] bytes) {
				priKeyIndex = bytes;
				return this;
			}

			/**
			 * 获取 字段psdLen 的原始值
			 * @return 字段psdLen的 原始值
			 */
			public byte[] getPsdLenAsBin() {
				return psdLen;
			}

			/**
			 * 获取 字段psdLen 的解释值
			 * @return 字段psdLen的 解释值
			 */
			public String getPsdLenAsStr() {
				if(psdLen == null) { return null; }
				return Arrays.toString(psdLen);
			}

			/**
			 * 获取 字段psdLen 的十六进制值
			 * @return 字段psdLen的 十六进制值
			 */
			public String getPsdLenAsHex() {
				if(psdLen == null) { return null; }
				return Util.bytes2HexString(psdLen);
			}

			/**
			 * 设置 字段psdLen 的后续值<br/>
			 * @param bytes 字段后续值的二进制形式 
			 * @return Data 当前对象
			 */
			public Data setPsdLen(byte[] bytes) {
				psdLen = bytes;
				return this;
			}

			/**
			 * 获取 字段psd 的原始值
			 * @return 字段psd的 原始值
			 */
			public byte[] getPsdAsBin() {
				return psd;
			}

			/**
			 * 获取 字段psd 的解释值
			 * @return 字段psd的 解释值
			 */
			public String getPsdAsStr() {
				if(psd == null) { return null; }
				return Arrays.toString(psd);
			}

			/**
			 * 获取 字段psd 的十六进制值
			 * @return 字段psd的 十六进制值
			 */
			public String getPsdAsHex() {
				if(psd == null) { return null; }
				return Util.bytes2HexString(psd);
			}

			/**
			 * 设置 字段psd 的后续值<br/>
			 * @param bytes 字段后续值的二进制形式 
			 * @return Data 当前对象
			 */
			public Data setPsd(byte[] bytes) {
				psd = bytes;
				return this;
			}

			/**
			 * 结束 - 返回调用器
			 * @return 字段data的调用器
			 */
			public Req closeBuilding() {
				// Returns the owning object, so a chain such as
				// buildData().setPsd(...).closeBuilding() can continue on the request.
				return wrapper;
			}

			/**
			 * 转储成Map数据
			 * @return 转储的数据
			 */
			public Map<String, Object> toSoup() {
				// Only non-null fields get a key, so an absent key means the field was never set.
				Map<String, Object> soup = new HashMap<>();

				if(priKeyIndex != null) {
					soup.put("priKeyIndex", priKeyIndex);
				}

				if(psdLen != null) {
					soup.put("psdLen", psdLen);
				}

				if(psd != null) {
					soup.put("psd", psd);
				}

				return soup;
			}

			/**
			 * 从Map数据中恢复Data
			 * @param soup 恢复数据的来源
			 * @return 恢复后的对象实例
			 */
			public Data fullFromSoup(
				Map<String, Object> soup
			) {
				// The same rules apply as in Req.fullFromSoup: values must be PacketSection
				// instances, and absent keys keep the current values.
				if(soup.containsKey("priKeyIndex")) {
					priKeyIndex = ((PacketSection) soup.get("priKeyIndex")).getBytes();
				}

				if(soup.containsKey("psdLen")) {
					psdLen = ((PacketSection) soup.get("psdLen")).getBytes();
				}

				if(soup.containsKey("psd")) {
					psd = ((PacketSection) soup.get("psd")).getBytes();
				}

				return this;
			}

		}
	}

	/**
	 * Response side. Its Data carries only an error code, interpreted through ErrorOptions.
	 */
	public static class Res {


		/** 字段length的原始值 */
		private byte[] length = null;

		/** 字段header的原始值 */
		private byte[] header = null;

		/** 字段command的原始值 */
		private byte[] command = null;

		/** 字段data */
		private Data data = null;

		/**
		 * 获取 字段length 的原始值
		 * @return 字段length的 原始值
		 */
		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * 获取 字段length 的解释值
		 * @return 字段length的 解释值
		 */
		public String getLengthAsStr() {
			if(length == null) { return null; }
			return Arrays.toString(length);
		}

		/**
		 * 获取 字段length 的十六进制值
		 * @return 字段length的 十六进制值
		 */
		public String getLengthAsHex() {
			if(length == null) { return null; }
			return Util.bytes2HexString(length);
		}

		/**
		 * 设置 字段length 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Res 当前对象
		 */
		public Res setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		/**
		 * 获取 字段header 的原始值
		 * @return 字段header的 原始值
		 */
		public byte[] getHeaderAsBin() {
			return header;
		}

		/**
		 * 获取 字段header 的解释值
		 * @return 字段header的 解释值
		 */
		public String getHeaderAsStr() {
			if(header == null) { return null; }
			return Arrays.toString(header);
		}

		/**
		 * 获取 字段header 的十六进制值
		 * @return 字段header的 十六进制值
		 */
		public String getHeaderAsHex() {
			if(header == null) { return null; }
			return Util.bytes2HexString(header);
		}

		/**
		 * 设置 字段header 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Res 当前对象
		 */
		public Res setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		/**
		 * 获取 字段command 的原始值
		 * @return 字段command的 原始值
		 */
		public byte[] getCommandAsBin() {
			return command;
		}

		/**
		 * 获取 字段command 的解释值
		 * @return 字段command的 解释值
		 */
		public String getCommandAsStr() {
			if(command == null) { return null; }
			return Arrays.toString(command);
		}

		/**
		 * 获取 字段command 的十六进制值
		 * @return 字段command的 十六进制值
		 */
		public String getCommandAsHex() {
			if(command == null) { return null; }
			return Util.bytes2HexString(command);
		}

		/**
		 * 设置 字段command 的后续值<br/>
		 * @param bytes 字段后续值的二进制形式 
		 * @return Res 当前对象
		 */
		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * 立即创建字段data的临时对象 子接口对象
		 * @return data 字段子接口对象
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}

		/**
		 * 每次创建字段data的新对象 子接口对象
		 * @return data 字段子接口对象
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		/**
		 * 获取 字段data 的构建器
		 * @return data 字段子接口对象
		 */
		public Data getData() {
			return data;
		}

		/**
		 * 转储成Map数据
		 * @return 转储的数据
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();

			if(length != null) {
				soup.put("length", length);
			}

			if(header != null) {
				soup.put("header", header);
			}

			// The response default differs from the request's 0102; a command that has been set
			// overrides it.
			soup.put("command", Util.hexString2Bytes("0103"));

			if(command != null) {
				soup.put("command", command);
			}

			if(data != null) {
				soup.put("data", data.toSoup());
			}

			return soup;
		}

		/**
		 * 从Map数据中恢复Res
		 * @param soup 恢复数据的来源
		 * @return 恢复后的对象实例
		 */
		@SuppressWarnings("unchecked")
		public Res fullFromSoup(
			Map<String, Object> soup
		) {
			if(soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}

			if(soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}

			// As in Req, command falls back to 0103, so it is never null afterwards.
			command = Util.hexString2Bytes("0103");
			if(soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}

			if(soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}

		/**
		 * 字段data的内部组合结构
		 */
		public static class Data {

		/**
		* 添加字段错误时候的选项类型
		*/
		public enum ErrorOptions {

			/**选项 - OPV_未知错误<br/>*/
			OPV未知错误(Util.hexString2Bytes("0001")),

			/**选项 - OPV_不支持的接口调用<br/>*/
			OPV不支持的接口调用(Util.hexString2Bytes("0002")),

			/**选项 - OPV_与设备通信失败<br/>*/
			OPV与设备通信失败(Util.hexString2Bytes("0003")),

			/**选项 - OPV_运算模块无响应<br/>*/
			OPV运算模块无响应(Util.hexString2Bytes("0004")),

			/**选项 - OPV_打开设备失败<br/>*/
			OPV打开设备失败(Util.hexString2Bytes("0005")),

			/**选项 - OPV_创建会话失败<br/>*/
			OPV创建会话失败(Util.hexString2Bytes("0006")),

			/**选项 - OPV_无私钥使用权限<br/>*/
			OPV无私钥使用权限(Util.hexString2Bytes("0007")),

			/**选项 - OPV_不存在的密钥调用<br/>*/
			OPV不存在的密钥调用(Util.hexString2Bytes("0008")),

			/**选项 - OPV_不支持的算法调用<br/>*/
			OPV不支持的算法调用(Util.hexString2Bytes("0009")),

			/**选项 - OPV_不支持的算法模式调用<br/>*/
			OPV不支持的算法模式调用(Util.hexString2Bytes("000A")),

			/**选项 - OPV_公钥运算失败<br/>*/
			OPV公钥运算失败(Util.hexString2Bytes("000B")),

			/**选项 - OPV_私钥运算失败<br/>*/
			OPV私钥运算失败(Util.hexString2Bytes("000C")),

			/**选项 - OPV_签名运算失败<br/>*/
			OPV签名运算失败(Util.hexString2Bytes("000D")),

			/**选项 - OPV_验证签名失败<br/>*/
			OPV验证签名失败(Util.hexString2Bytes("000E")),

			/**选项 - OPV_对称算法运算失败<br/>*/
			OPV对称算法运算失败(Util.hexString2Bytes("000F")),

			/**选项 - OPV_多步运算步骤错误<br/>*/
			OPV多步运算步骤错误(Util.hexString2Bytes("0010")),

			/**选项 - OPV_文件长度超出限制<br/>*/
			OPV文件长度超出限制(Util.hexString2Bytes("0011")),

			/**选项 - OPV_指定的文件不存在<br/>*/
			OPV指定的文件不存在(Util.hexString2Bytes("0012")),

			/**选项 - OPV_文件起始位置错误<br/>*/
			OPV文件起始位置错误(Util.hexString2Bytes("0013")),

			/**选项 - OPV_密钥类型错误<br/>*/
			OPV密钥类型错误(Util.hexString2Bytes("0014")),

			/**选项 - OPV_密钥错误<br/>*/
			OPV密钥错误(Util.hexString2Bytes("0015")),

			/**选项 - OPV_ECC加密数据错误<br/>*/
			OPVECC加密数据错误(Util.hexString2Bytes("0016")),

			/**选项 - OPV_随机数产生失败<br/>*/
			OPV随机数产生失败(Util.hexString2Bytes("0017")),

			/**选项 - OPV_私钥使用权限获取失败<br/>*/
			OPV私钥使用权限获取失败(Util.hexString2Bytes("0018")),

			/**选项 - OPV_MAC运算失败<br/>*/
			OPVMAC运算失败(Util.hexString2Bytes("0019")),

			/**选项 - OPV_指定文件已存在<br/>*/
			OPV指定文件已存在(Util.hexString2Bytes("001A")),

			/**选项 - OPV_文件写入失败<br/>*/
			OPV文件写入失败(Util.hexString2Bytes("001B")),

			/**选项 - OPV_存储空间不足<br/>*/
			OPV存储空间不足(Util.hexString2Bytes("001C")),

			/**选项 - OPV_输入参数错误<br/>*/
			OPV输入参数错误(Util.hexString2Bytes("001D")),

			/**选项 - OPV_输出参数错误<br/>*/
			OPV输出参数错误(Util.hexString2Bytes("001E")),

			/**选项 - OPV_文件读取失败<br/>*/
			OPV文件读取失败(Util.hexString2Bytes("001F")),

			/**选项 - OPV_密钥协商错误<br/>*/
			OPV密钥协商错误(Util.hexString2Bytes("0020")),

			/**选项 - OPV_权限不足<br/>*/
			OPV权限不足(Util.hexString2Bytes("0021")),

			/**选项 - OPV_索引错误<br/>*/
			OPV索引错误(Util.hexString2Bytes("0022")),

			/**选项 - OPV_密钥长度错误<br/>*/
			OPV密钥长度错误(Util.hexString2Bytes("0023")),

			/**选项 - OPV_数据长度错误<br/>*/
			OPV数据长度错误(Util.hexString2Bytes("0024")),

			/**选项 - OPV_私钥授权码长度错误<br/>*/
			OPV私钥授权码长度错误(Util.hexString2Bytes("0025")),

			/**选项 - OPV_私钥授权码错误<br/>*/
			OPV私钥授权码错误(Util.hexString2Bytes("0026")),

			/**选项 - OPV_文件为空<br/>*/
			OPV文件为空(Util.hexString2Bytes("0027")),

			/**选项 - OPV_处于错误状态<br/>*/
			OPV处于错误状态(Util.hexString2Bytes("0028")),

			/**选项 - OPV_处于初始状态<br/>*/
			OPV处于初始状态(Util.hexString2Bytes("0029")),

			/**选项 - OPV_私钥使用权限释放失败<br/>*/
			OPV私钥使用权限释放失败(Util.hexString2Bytes("002A")),

			/**选项 - OPV_签名公钥导出失败<br/>*/
			OPV签名公钥导出失败(Util.hexString2Bytes("002B")),

			/**选项 - OPV_加密公钥导出失败<br/>*/
			OPV加密公钥导出失败(Util.hexString2Bytes("002C")),

			/**选项 - OPV_密钥对生成失败<br/>*/
			OPV密钥对生成失败(Util.hexString2Bytes("002D")),

			/**选项 - OPV_会话密钥生成失败<br/>*/
			OPV会话密钥生成失败(Util.hexString2Bytes("002E")),

			/**选项 - OPV_导入密钥失败<br/>*/
			OPV导入密钥失败(Util.hexString2Bytes("002F")),

			/**选项 - OPV_数字信封转换失败<br/>*/
			OPV数字信封转换失败(Util.hexString2Bytes("0030"));

			/** 选项的二进制值 */
			private byte[] bin = null;

			/**
			 * 枚举构造器 - ErrorOptions
			 * @param _bin 选项的二进制值
			 */
			ErrorOptions(byte[] _bin) {
				// Each code is written as four hex digits, the same strings getErrorCn and
				// getErrorOptionIndex compare against, so all three lists must keep the same
				// values in the same order.
				bin = _bin;
			}

			/**
			 * 获取特定选项的二进制值
			 * @return 特定选项的二进制值
			 */
			public byte[] getBin() {
				// The returned array is the one held by the constant and shared by every caller;
				// changing it changes the constant's code everywhere.
				return bin;
			}
		}

			/** 字段error的原始值 */
			private byte[] error = null;

			/** 字段data的调用器 */
			private Res wrapper = null;

			/**
			 * 构造器 - Data
			 * @param _wrapper data的调用器
			 */
			public Data(Res _wrapper) {
				wrapper = _wrapper;
			}

			/**
			 * 获取 字段error 的原始值
			 * @return 字段error的 原始值
			 */
			public byte[] getErrorAsBin() {
				return error;
			}

			/**
			 * 获取 字段error 的解释值
			 * @return 字段error的 解释值
			 */
			public String getErrorAsStr() {
				if(error == null) { return null; }
				return Arrays.toString(error);
			}

			/**
			 * 获取 字段error 的十六进制值
			 * @return 字段error的 十六进制值
			 */
			public String getErrorAsHex() {
				if(error == null) { return null; }
				return Util.bytes2HexString(error);
			}

			/**
			 * 设置 字段error 的后续值<br/>
			 * 这个字段有大量的选项可用, 请参考 {@link ErrorOptions}<br/>
			 * @param bytes 字段后续值的二进制形式 
			 * @return Data 当前对象
			 */
			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}

			/**
			 * 获取 字段error 选项的中文解释
			 * @return 字段error的 解释值
			 */
			public String getErrorCn() {
				// A null error gives null, the same result as an unknown code, so callers cannot
				// tell the two apart from the return value.
				if(error == null) { return null; }

				// Matching is an exact string comparison against these four-digit uppercase hex
				// strings. Any error whose hex form differs in length or letter case falls through
				// to null.
				if("0001".equals(Util.bytes2HexString(error))) { return "未知错误"; }
				if("0002".equals(Util.bytes2HexString(error))) { return "不支持的接口调用"; }
				if("0003".equals(Util.bytes2HexString(error))) { return "与设备通信失败"; }
				if("0004".equals(Util.bytes2HexString(error))) { return "运算模块无响应"; }
				if("0005".equals(Util.bytes2HexString(error))) { return "打开设备失败"; }
				if("0006".equals(Util.bytes2HexString(error))) { return "创建会话失败"; }
				if("0007".equals(Util.bytes2HexString(error))) { return "无私钥使用权限"; }
				if("0008".equals(Util.bytes2HexString(error))) { return "不存在的密钥调用"; }
				if("0009".equals(Util.bytes2HexString(error))) { return "不支持的算法调用"; }
				if("000A".equals(Util.bytes2HexString(error))) { return "不支持的算法模式调用"; }
				if("000B".equals(Util.bytes2HexString(error))) { return "公钥运算失败"; }
				if("000C".equals(Util.bytes2HexString(error))) { return "私钥运算失败"; }
				if("000D".equals(Util.bytes2HexString(error))) { return "签名运算失败"; }
				if("000E".equals(Util.bytes2HexString(error))) { return "验证签名失败"; }
				if("000F".equals(Util.bytes2HexString(error))) { return "对称算法运算失败"; }
				if("0010".equals(Util.bytes2HexString(error))) { return "多步运算步骤错误"; }
				if("0011".equals(Util.bytes2HexString(error))) { return "文件长度超出限制"; }
				if("0012".equals(Util.bytes2HexString(error))) { return "指定的文件不存在"; }
				if("0013".equals(Util.bytes2HexString(error))) { return "文件起始位置错误"; }
				if("0014".equals(Util.bytes2HexString(error))) { return "密钥类型错误"; }
				if("0015".equals(Util.bytes2HexString(error))) { return "密钥错误"; }
				if("0016".equals(Util.bytes2HexString(error))) { return "ECC加密数据错误"; }
				if("0017".equals(Util.bytes2HexString(error))) { return "随机数产生失败"; }
				if("0018".equals(Util.bytes2HexString(error))) { return "私钥使用权限获取失败"; }
				if("0019".equals(Util.bytes2HexString(error))) { return "MAC运算失败"; }
				if("001A".equals(Util.bytes2HexString(error))) { return "指定文件已存在"; }
				if("001B".equals(Util.bytes2HexString(error))) { return "文件写入失败"; }
				if("001C".equals(Util.bytes2HexString(error))) { return "存储空间不足"; }
				if("001D".equals(Util.bytes2HexString(error))) { return "输入参数错误"; }
				if("001E".equals(Util.bytes2HexString(error))) { return "输出参数错误"; }
				if("001F".equals(Util.bytes2HexString(error))) { return "文件读取失败"; }
				if("0020".equals(Util.bytes2HexString(error))) { return "密钥协商错误"; }
				if("0021".equals(Util.bytes2HexString(error))) { return "权限不足"; }
				if("0022".equals(Util.bytes2HexString(error))) { return "索引错误"; }
				if("0023".equals(Util.bytes2HexString(error))) { return "密钥长度错误"; }
				if("0024".equals(Util.bytes2HexString(error))) { return "数据长度错误"; }
				if("0025".equals(Util.bytes2HexString(error))) { return "私钥授权码长度错误"; }
				if("0026".equals(Util.bytes2HexString(error))) { return "私钥授权码错误"; }
				if("0027".equals(Util.bytes2HexString(error))) { return "文件为空"; }
				if("0028".equals(Util.bytes2HexString(error))) { return "处于错误状态"; }
				if("0029".equals(Util.bytes2HexString(error))) { return "处于初始状态"; }
				if("002A".equals(Util.bytes2HexString(error))) { return "私钥使用权限释放失败"; }
				if("002B".equals(Util.bytes2HexString(error))) { return "签名公钥导出失败"; }
				if("002C".equals(Util.bytes2HexString(error))) { return "加密公钥导出失败"; }
				if("002D".equals(Util.bytes2HexString(error))) { return "密钥对生成失败"; }
				if("002E".equals(Util.bytes2HexString(error))) { return "会话密钥生成失败"; }
				if("002F".equals(Util.bytes2HexString(error))) { return "导入密钥失败"; }
				if("0030".equals(Util.bytes2HexString(error))) { return "数字信封转换失败"; }

				// Codes outside 0001 to 0030, such as 0000 or 0031, yield null rather than an
				// exception.
				return null;
			}

			/**
			 * 获取 字段error 选项在 {@link ErrorOptions} 中的序号
			 * @return 字段error的 选项序号
			 */
			public Integer getErrorOptionIndex() {
				if(error == null) { return null; }

				// The returned index is the code value minus one, which is also the ordinal of the
				// matching ErrorOptions constant. For example, "002A" is 42, so this returns 41,
				// and ErrorOptions.values()[41] is OPV私钥使用权限释放失败. Reordering or inserting
				// constants breaks this match.
				if("0001".equals(Util.bytes2HexString(error))) { return 0; }
				if("0002".equals(Util.bytes2HexString(error))) { return 1; }
				if("0003".equals(Util.bytes2HexString(error))) { return 2; }
				if("0004".equals(Util.bytes2HexString(error))) { return 3; }
				if("0005".equals(Util.bytes2HexString(error))) { return 4; }
				if("0006".equals(Util.bytes2HexString(error))) { return 5; }
				if("0007".equals(Util.bytes2HexString(error))) { return 6; }
				if("0008".equals(Util.bytes2HexString(error))) { return 7; }
				if("0009".equals(Util.bytes2HexString(error))) { return 8; }
				if("000A".equals(Util.bytes2HexString(error))) { return 9; }
				if("000B".equals(Util.bytes2HexString(error))) { return 10; }
				if("000C".equals(Util.bytes2HexString(error))) { return 11; }
				if("000D".equals(Util.bytes2HexString(error))) { return 12; }
				if("000E".equals(Util.bytes2HexString(error))) { return 13; }
				if("000F".equals(Util.bytes2HexString(error))) { return 14; }
				if("0010".equals(Util.bytes2HexString(error))) { return 15; }
				if("0011".equals(Util.bytes2HexString(error))) { return 16; }
				if("0012".equals(Util.bytes2HexString(error))) { return 17; }
				if("0013".equals(Util.bytes2HexString(error))) { return 18; }
				if("0014".equals(Util.bytes2HexString(error))) { return 19; }
				if("0015".equals(Util.bytes2HexString(error))) { return 20; }
				if("0016".equals(Util.bytes2HexString(error))) { return 21; }
				if("0017".equals(Util.bytes2HexString(error))) { return 22; }
				if("0018".equals(Util.bytes2HexString(error))) { return 23; }
				if("0019".equals(Util.bytes2HexString(error))) { return 24; }
				if("001A".equals(Util.bytes2HexString(error))) { return 25; }
				if("001B".equals(Util.bytes2HexString(error))) { return 26; }
				if("001C".equals(Util.bytes2HexString(error))) { return 27; }
				if("001D".equals(Util.bytes2HexString(error))) { return 28; }
				if("001E".equals(Util.bytes2HexString(error))) { return 29; }
				if("001F".equals(Util.bytes2HexString(error))) { return 30; }
				if("0020".equals(Util.bytes2HexString(error))) { return 31; }
				if("0021".equals(Util.bytes2HexString(error))) { return 32; }
				if("0022".equals(Util.bytes2HexString(error))) { return 33; }
				if("0023".equals(Util.bytes2HexString(error))) { return 34; }
				if("0024".equals(Util.bytes2HexString(error))) { return 35; }
				if("0025".equals(Util.bytes2HexString(error))) { return 36; }
				if("0026".equals(Util.bytes2HexString(error))) { return 37; }
				if("0027".equals(Util.bytes2HexString(error))) { return 38; }
				if("0028".equals(Util.bytes2HexString(error))) { return 39; }
				if("0029".equals(Util.bytes2HexString(error))) { return 40; }
				if("002A".equals(Util.bytes2HexString(error))) { return 41; }
				if("002B".equals(Util.bytes2HexString(error))) { return 42; }
				if("002C".equals(Util.bytes2HexString(error))) { return 43; }
				if("002D".equals(Util.bytes2HexString(error))) { return 44; }
				if("002E".equals(Util.bytes2HexString(error))) { return 45; }
				if("002F".equals(Util.bytes2HexString(error))) { return 46; }
				if("0030".equals(Util.bytes2HexString(error))) { return 47; }

				// As in getErrorCn, an unknown or differently sized code gives null.
				return null;
			}

			/**
			 * 结束 - 返回调用器
			 * @return 字段data的调用器
			 */
			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * 转储成Map数据
			 * @return 转储的数据
			 */
			public Map<String, Object> toSoup() {
				// Without an error the dump is an empty map, not null.
				Map<String, Object> soup = new HashMap<>();

				if(error != null) {
					soup.put("error", error);
					// The option index is derived from error at dump time and is null for an
					// unknown code; HashMap accepts the null value. fullFromSoup never reads this
					// key back.
					soup.put("error$option", getErrorOptionIndex());
				}

				return soup;
			}

			/**
			 * 从Map数据中恢复Data
			 * @param soup 恢复数据的来源
			 * @return 恢复后的对象实例
			 */
			public Data fullFromSoup(
				Map<String, Object> soup
			) {
				// Only "error" is read. The "error$option" entry written by toSoup is ignored and
				// recomputed from error when needed.
				if(soup.containsKey("error")) {
					error = ((PacketSection) soup.get("error")).getBytes();
				}

				return this;
			}

		}
	}
}
