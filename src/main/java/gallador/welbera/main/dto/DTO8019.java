/*
 * Models the request and response of packet command 8019 as nested builders over raw byte-array
 * fields, and converts each to and from a string-keyed map ("soup"). A Req or Res holds length,
 * header and command sections plus an optional Data body. buildData attaches a body, its setters
 * chain, and closeBuilding returns to the outer object. toSoup emits the set fields as byte arrays
 * and nests the body map under "data", while fullFromSoup reads PacketSection values from the same
 * keys and unwraps their bytes. The coded fields (request flag, response error) are also turned
 * into an enum-aligned index and a label by comparing their hex text.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO8019 {
	/**
	 * Request side. toSoup and fullFromSoup fall back to command bytes 8019 when no command is
	 * given.
	 */
	public static class Req {
		public static class Data {
			/**
			 * Allowed two-byte flag values. Their declaration order gives ordinals 0 and 1, which
			 * getFlagOptionIndex reproduces by hand.
			 */
			public enum FlagOptions {
				OPV不返回(Util.hexString2Bytes("0000")),
				OPV返回(Util.hexString2Bytes("0001"));
				private byte[] bin;
				FlagOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			/**
			 * Each field holds the exact array passed to its setter or taken from a PacketSection,
			 * not a copy. It stays null until set, and null fields are left out of toSoup.
			 */
			private byte[] dataLen=null;
			private byte[] signData=null;
			private byte[] flag=null;
			/**
			 * Back reference to the owning request, returned by closeBuilding so chained setter
			 * calls can continue on the outer object.
			 */
			private Req wrapper=null;
			
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getDataLenAsBin() {
				return dataLen;
			}
			public String getDataLenAsStr() {
				if(dataLen==null)
					return null;
				// Arrays.toString prints signed decimal bytes, so {0x00, 0x80} becomes "[0,
				// -128]"; the AsHex variants give the same bytes as hex text instead.
				return Arrays.toString(dataLen);
			}
			public String getDataLenAsHex() {
				if(dataLen==null)
					return null;
				return Util.bytes2HexString(dataLen);
			}
			public Data setDataLen(byte[] bytes) {
				this.dataLen = bytes;
				return this;
			}
			public byte[] getSignDataAsBin() {
				return signData;
			}
			public String getSignDataAsStr() {
				if(signData==null)
					return null;
				return Arrays.toString(signData);
			}
			public String getSignDataAsHex() {
				if(signData==null)
					return null;
				return Util.bytes2HexString(signData);
			}
			public Data setSignData(byte[] bytes) {
				this.signData = bytes;
				return this;
			}
			public byte[] getFlagAsBin() {
				return flag;
			}
			public String getFlagAsStr() {
				if(flag==null)
					return null;
				return Arrays.toString(flag);
			}
			public String getFlagAsHex() {
				if(flag==null)
					return null;
				return Util.bytes2HexString(flag);
			}
			public Data setFlag(byte[] bytes) {
				this.flag = bytes;
				return this;
			}
			/**
			 * Returns the label for the two known flag values and null for anything else,
			 * including a flag of the wrong length: bytes {0x00, 0x02} give hex "0002", which
			 * matches neither branch.
			 */
			public String getFlagCn() {
				if(flag==null)
					return null;
				if("0000".equals(Util.bytes2HexString(flag)))
					return "不返回";
				if("0001".equals(Util.bytes2HexString(flag)))
					return "返回";
				return null;
			}
			/**
			 * Traces the flag to its FlagOptions position: {0x00, 0x01} yields hex "0001" and
			 * returns 1, the ordinal of the second constant. Unknown values return null rather
			 * than failing.
			 */
			public Integer getFlagOptionIndex() {
				if(flag==null)
					return null;
				if("0000".equals(Util.bytes2HexString(flag)))
					return 0;
				if("0001".equals(Util.bytes2HexString(flag)))
					return 1;
				return null;
			}
			/**
			 * Ends the body chain and hands back the request this Data was created for, whether or
			 * not the Data has been attached to that request's data field.
			 */
			public Req closeBuilding() {
				return wrapper;
			}
			
			/**
			 * Only non-null fields become entries, so an empty Data gives an empty map.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if(dataLen!=null)
					soup.put("dataLen", dataLen);
				if(signData!=null)
					soup.put("signData", signData);
				if(flag!=null) {
					soup.put("flag", flag);
					// The index is stored next to the raw bytes under "flag$option". It is null
					// when the flag matches no option, which HashMap accepts.
					soup.put("flag$option",getFlagOptionIndex());
				}
				return soup;
			}
			
			/**
			 * Reads only keys present in the map, so fields missing from it keep their current
			 * values. Each present value must be a PacketSection, otherwise the cast throws
			 * ClassCastException, and a null value throws NullPointerException on getBytes.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String,Object> soup) {
				if(soup.containsKey("dataLen"))
					dataLen = ((PacketSection)soup.get("dataLen")).getBytes();
				if(soup.containsKey("signData"))
					signData = ((PacketSection)soup.get("signData")).getBytes();
				if(soup.containsKey("flag"))
					flag = ((PacketSection)soup.get("flag")).getBytes();
				return this;
			}
		}
		
		/**
		 * Framing sections of the request; as in Data, the setters store the caller's arrays
		 * directly.
		 */
		private byte[] length=null;
		private byte[] header=null;
		private byte[] command=null;
		private Data data=null;
		
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(length==null)
				return null;
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(length==null)
				return null;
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
			if(header==null)
				return null;
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header==null)
				return null;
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
			if(command==null)
				return null;
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command==null)
				return null;
			return Util.bytes2HexString(command);
		}
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		/**
		 * Creates a fresh body, attaches it to this request (replacing any earlier one) and
		 * returns it for chained setters.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Unlike buildData, this does not store the new body in the data field, so it is absent
		 * from toSoup and getData; closeBuilding on it still returns this request.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return data;
		}
		
		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<String,Object>();
			if(length!=null)
				soup.put("length", length);
			if(header!=null)
				soup.put("header", header);
			// The default 8019 is written first so that an unset command still yields a "command"
			// entry; an explicitly set command overwrites it on the next line.
			soup.put("command", Util.hexString2Bytes("8019"));
			if(command!=null)
				soup.put("command", command);
			if(data!=null)
				soup.put("data", data.toSoup());
			return soup;
		}
		
		/**
		 * Resets the command to 8019 before reading, so a map without a "command" key discards any
		 * command set earlier. A "data" entry is read into a new Data that replaces the current
		 * body, and any body field the nested map does not cover stays null.
		 */
		@SuppressWarnings("unchecked")
		public Req fullFromSoup(Map<String,Object> soup) {
			if(soup.containsKey("length"))
				length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header"))
				header = ((PacketSection)soup.get("header")).getBytes();
			command = Util.hexString2Bytes("8019");
			if(soup.containsKey("command"))
				command = ((PacketSection)soup.get("command")).getBytes();
			if(soup.containsKey("data"))
				data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;
		}
	}
	/**
	 * Response side, mirroring Req; its default command bytes are 8020 rather than 8019.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Status codes the response may carry, two bytes each. Their order fixes the ordinals
			 * 0 to 10 that getErrorOptionIndex returns.
			 */
			public enum ErrorOptions {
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
				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			/**
			 * Response body sections, null until set or read from a soup map, and stored as the
			 * caller's arrays.
			 */
			private byte[] error=null;
			private byte[] infoLen=null;
			private byte[] info=null;
			private byte[] oDataLen=null;
			private byte[] oData=null;
			private Res wrapper=null;
			
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {
				return error;
			}
			public String getErrorAsStr() {
				if(error==null)
					return null;
				return Arrays.toString(error);
			}
			public String getErrorAsHex() {
				if(error==null)
					return null;
				return Util.bytes2HexString(error);
			}
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			/**
			 * Compares the hex text of the error against the eleven enum values in turn and
			 * returns the matching label; unmatched or wrongly sized codes give null. The bytes
			 * are converted to hex again for each branch tried.
			 */
			public String getErrorCn() {
				if(error==null)
					return null;
				if("3030".equals(Util.bytes2HexString(error)))
					return "无错误";
				if("3034".equals(Util.bytes2HexString(error)))
					return "公钥不符合编码规则";
				if("3036".equals(Util.bytes2HexString(error)))
					return "无效的加密标识";
				if("3037".equals(Util.bytes2HexString(error)))
					return "无效的附加模式标识";
				if("3130".equals(Util.bytes2HexString(error)))
					return "密钥奇偶校验错误";
				if("3133".equals(Util.bytes2HexString(error)))
					return "LMK 错误";
				if("3135".equals(Util.bytes2HexString(error)))
					return "输入数据错";
				if("3437".equals(Util.bytes2HexString(error)))
					return "DSP 错误";
				if("3439".equals(Util.bytes2HexString(error)))
					return "私钥错误";
				if("3736".equals(Util.bytes2HexString(error)))
					return "密钥块长度错误";
				if("3830".equals(Util.bytes2HexString(error)))
					return "输入数据长度错误";
				return null;
			}
			/**
			 * Runs the same sequence of comparisons as getErrorCn but returns the position instead
			 * of the label. For example, bytes {0x31, 0x33} give hex "3133", which matches the
			 * sixth branch, so the result is 5, the ordinal of that constant.
			 */
			public Integer getErrorOptionIndex() {
				if(error==null)
					return null;
				if("3030".equals(Util.bytes2HexString(error)))
					return 0;
				if("3034".equals(Util.bytes2HexString(error)))
					return 1;
				if("3036".equals(Util.bytes2HexString(error)))
					return 2;
				if("3037".equals(Util.bytes2HexString(error)))
					return 3;
				if("3130".equals(Util.bytes2HexString(error)))
					return 4;
				if("3133".equals(Util.bytes2HexString(error)))
					return 5;
				if("3135".equals(Util.bytes2HexString(error)))
					return 6;
				if("3437".equals(Util.bytes2HexString(error)))
					return 7;
				if("3439".equals(Util.bytes2HexString(error)))
					return 8;
				if("3736".equals(Util.bytes2HexString(error)))
					return 9;
				if("3830".equals(Util.bytes2HexString(error)))
					return 10;
				return null;
			}
			public byte[] getInfoLenAsBin() {
				return infoLen;
			}
			public String getInfoLenAsStr() {
				if(infoLen==null)
					return null;
				return Arrays.toString(infoLen);
			}
			public String getInfoLenAsHex() {
				if(infoLen==null)
					return null;
				return Util.bytes2HexString(infoLen);
			}
			public Data setInfoLen(byte[] bytes) {
				this.infoLen = bytes;
				return this;
			}
			public byte[] getInfoAsBin() {
				return info;
			}
			public String getInfoAsStr() {
				if(info==null)
					return null;
				return Arrays.toString(info);
			}
			public String getInfoAsHex() {
				if(info==null)
					return null;
				return Util.bytes2HexString(info);
			}
			public Data setInfo(byte[] bytes) {
				this.info = bytes;
				return this;
			}
			public byte[] getODataLenAsBin() {
				return oDataLen;
			}
			public String getODataLenAsStr() {
				if(oDataLen==null)
					return null;
				return Arrays.toString(oDataLen);
			}
			public String getODataLenAsHex() {
				if(oDataLen==null)
					return null;
				return Util.bytes2HexString(oDataLen);
			}
			public Data setODataLen(byte[] bytes) {
				this.oDataLen = bytes;
				return this;
			}
			public byte[] getODataAsBin() {
				return oData;
			}
			public String getODataAsStr() {
				if(oData==null)
					return null;
				return Arrays.toString(oData);
			}
			public String getODataAsHex() {
				if(oData==null)
					return null;
				return Util.bytes2HexString(oData);
			}
			public Data setOData(byte[] bytes) {
				this.oData = bytes;
				return this;
			}
			public Res closeBuilding() {
				return wrapper;
			}
			
			/**
			 * Builds the body map for the response and skips null fields. A set error also adds
			 * "error$option", holding the index from getErrorOptionIndex, or null when the code is
			 * unknown.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if(error!=null) {
					soup.put("error", error);
					soup.put("error$option",getErrorOptionIndex());
				}
				if(infoLen!=null)
					soup.put("infoLen", infoLen);
				if(info!=null)
					soup.put("info", info);
				if(oDataLen!=null)
					soup.put("oDataLen", oDataLen);
				if(oData!=null)
					soup.put("oData", oData);
				return soup;
			}
			
			/**
			 * As in the request body, only keys that are present are read, and each value must be
			 * a PacketSection; absent keys leave fields untouched.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String,Object> soup) {
				if(soup.containsKey("error"))
					error = ((PacketSection)soup.get("error")).getBytes();
				if(soup.containsKey("infoLen"))
					infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
				if(soup.containsKey("info"))
					info = ((PacketSection)soup.get("info")).getBytes();
				if(soup.containsKey("oDataLen"))
					oDataLen = ((PacketSection)soup.get("oDataLen")).getBytes();
				if(soup.containsKey("oData"))
					oData = ((PacketSection)soup.get("oData")).getBytes();
				return this;
			}
		}
		
		private byte[] length=null;
		private byte[] header=null;
		private byte[] command=null;
		private Data data=null;
		
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(length==null)
				return null;
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(length==null)
				return null;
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
			if(header==null)
				return null;
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header==null)
				return null;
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
			if(command==null)
				return null;
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command==null)
				return null;
			return Util.bytes2HexString(command);
		}
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return data;
		}
		
		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<String,Object>();
			if(length!=null)
				soup.put("length", length);
			if(header!=null)
				soup.put("header", header);
			// Writes the default 8020 first and lets a set command replace it, so the map always
			// has a "command" entry.
			soup.put("command", Util.hexString2Bytes("8020"));
			if(command!=null)
				soup.put("command", command);
			if(data!=null)
				soup.put("data", data.toSoup());
			return soup;
		}
		
		/**
		 * Resets the command to 8020 before reading, then takes the map's command if present. A
		 * "data" entry replaces the body with a new Data filled from the nested map, which must be
		 * a Map<String,Object>.
		 */
		@SuppressWarnings("unchecked")
		public Res fullFromSoup(Map<String,Object> soup) {
			if(soup.containsKey("length"))
				length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header"))
				header = ((PacketSection)soup.get("header")).getBytes();
			command = Util.hexString2Bytes("8020");
			if(soup.containsKey("command"))
				command = ((PacketSection)soup.get("command")).getBytes();
			if(soup.containsKey("data"))
				data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;
		}
	}
}
