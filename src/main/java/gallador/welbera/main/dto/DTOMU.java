/*
 * Holds the fields of one request/response command exchange as raw byte arrays and converts them
 * to and from string-keyed maps. Req and Res each carry length, header and command, plus a nested
 * Data builder for the command body. Callers fill fields through chained setters, enter the body
 * with buildData and return to the outer object with closeBuilding. toSoup flattens an object into
 * a HashMap, nesting the body under "data" and adding an index under a "$option" key beside each
 * coded field. fullFromSoup reads a map of PacketSection values (a nested map for "data") back
 * into the fields.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOMU {
	/**
	 * Request side; its command falls back to the fixed code "4D55" in both toSoup and
	 * fullFromSoup when no other value is supplied.
	 */
	public static class Req {
		public static class Data {
			/**
			 * Each constant carries its one-byte code; the declaration order is the order of the
			 * index returned by getDataTypeOptionIndex, so reordering constants breaks that match.
			 */
			public enum DataTypeOptions {
				OPV二进制(Util.hexString2Bytes("30")),
				OPV十六进制(Util.hexString2Bytes("31")),
				;
				/**
				 * getBin hands out this array itself, so a caller that writes into it changes the
				 * code seen by every later user of the constant.
				 */
				private byte[] bin;
				DataTypeOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			public enum KeyTypeOptions {
				OPVTAK(Util.hexString2Bytes("30")),
				OPVZAK(Util.hexString2Bytes("31")),
				;
				private byte[] bin;
				KeyTypeOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			public enum ModeOptions {
				OPVDES(Util.hexString2Bytes("30")),
				OPVDES3(Util.hexString2Bytes("31")),
				OPVSM4(Util.hexString2Bytes("32")),
				;
				private byte[] bin;
				ModeOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			/**
			 * A null field means absent: toSoup leaves its key out, and the As-getters return null
			 * instead of throwing.
			 */
			private byte[] block = null;
			private byte[] keyType = null;
			private byte[] mode = null;
			private byte[] dataType = null;
			private byte[] key = null;
			private byte[] iv = null;
			private byte[] mACDataLen = null;
			private byte[] mACData = null;
			/**
			 * The Req that created this body; closeBuilding returns it so a chained build can
			 * continue on the request.
			 */
			private Req wrapper = null;
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getBlockAsBin() {
				return block;
			}
			/**
			 * Arrays.toString gives signed decimal bytes, e.g. a block of {0x30} becomes "[48]",
			 * whereas getBlockAsHex gives the Util hex form of the same bytes.
			 */
			public String getBlockAsStr() {
				if (block == null) {
					return null;
				}
				return Arrays.toString(block);
			}
			public String getBlockAsHex() {
				if (block == null) {
					return null;
				}
				return Util.bytes2HexString(block);
			}
			/**
			 * Keeps the caller's array reference, so later writes by the caller to that array show
			 * up here and in toSoup output.
			 */
			public Data setBlock(byte[] bytes) {
				block = bytes;
				return this;
			}
			public byte[] getKeyTypeAsBin() {
				return keyType;
			}
			public String getKeyTypeAsStr() {
				if (keyType == null) {
					return null;
				}
				return Arrays.toString(keyType);
			}
			public String getKeyTypeAsHex() {
				if (keyType == null) {
					return null;
				}
				return Util.bytes2HexString(keyType);
			}
			public Data setKeyType(byte[] bytes) {
				keyType = bytes;
				return this;
			}
			/**
			 * Matches the whole array's hex form against each code in turn; a null field or any
			 * code other than the two listed yields null.
			 */
			public String getKeyTypeCn() {
				if (keyType == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(keyType))) {
					return "TAK";
				}
				if ("31".equals(Util.bytes2HexString(keyType))) {
					return "ZAK";
				}
				return null;
			}
			/**
			 * Index equals the ordinal of the KeyTypeOptions constant with the same code (0 for
			 * OPVTAK's, 1 for OPVZAK's); an unlisted code gives null, which toSoup stores under
			 * "keyType$option".
			 */
			public Integer getKeyTypeOptionIndex() {
				if (keyType == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(keyType))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(keyType))) {
					return 1;
				}
				return null;
			}
			public byte[] getModeAsBin() {
				return mode;
			}
			public String getModeAsStr() {
				if (mode == null) {
					return null;
				}
				return Arrays.toString(mode);
			}
			public String getModeAsHex() {
				if (mode == null) {
					return null;
				}
				return Util.bytes2HexString(mode);
			}
			public Data setMode(byte[] bytes) {
				mode = bytes;
				return this;
			}
			/**
			 * Checks the three ModeOptions codes in declaration order and returns the matching
			 * label, or null when the field is null or holds none of them.
			 */
			public String getModeCn() {
				if (mode == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(mode))) {
					return "DES";
				}
				if ("31".equals(Util.bytes2HexString(mode))) {
					return "DES3";
				}
				if ("32".equals(Util.bytes2HexString(mode))) {
					return "SM4";
				}
				return null;
			}
			/**
			 * Returns 0, 1 or 2 in step with the ModeOptions ordinals, so "31" maps to index 1 as
			 * OPVDES3 does; anything else gives null.
			 */
			public Integer getModeOptionIndex() {
				if (mode == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(mode))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(mode))) {
					return 1;
				}
				if ("32".equals(Util.bytes2HexString(mode))) {
					return 2;
				}
				return null;
			}
			public byte[] getDataTypeAsBin() {
				return dataType;
			}
			public String getDataTypeAsStr() {
				if (dataType == null) {
					return null;
				}
				return Arrays.toString(dataType);
			}
			public String getDataTypeAsHex() {
				if (dataType == null) {
					return null;
				}
				return Util.bytes2HexString(dataType);
			}
			public Data setDataType(byte[] bytes) {
				dataType = bytes;
				return this;
			}
			/**
			 * Returns the label for either DataTypeOptions code; an unlisted code or a null field
			 * returns null.
			 */
			public String getDataTypeCn() {
				if (dataType == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(dataType))) {
					return "二进制";
				}
				if ("31".equals(Util.bytes2HexString(dataType))) {
					return "十六进制";
				}
				return null;
			}
			/**
			 * Same index rule as the other coded fields: position in DataTypeOptions, null when
			 * absent or unlisted.
			 */
			public Integer getDataTypeOptionIndex() {
				if (dataType == null) {
					return null;
				}
				if ("30".equals(Util.bytes2HexString(dataType))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(dataType))) {
					return 1;
				}
				return null;
			}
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
			public Data setKey(byte[] bytes) {
				key = bytes;
				return this;
			}
			public byte[] getIvAsBin() {
				return iv;
			}
			public String getIvAsStr() {
				if (iv == null) {
					return null;
				}
				return Arrays.toString(iv);
			}
			public String getIvAsHex() {
				if (iv == null) {
					return null;
				}
				return Util.bytes2HexString(iv);
			}
			public Data setIv(byte[] bytes) {
				iv = bytes;
				return this;
			}
			/**
			 * This length is stored apart from mACData; setting either one does not change the
			 * other, so callers keep them consistent.
			 */
			public byte[] getMACDataLenAsBin() {
				return mACDataLen;
			}
			public String getMACDataLenAsStr() {
				if (mACDataLen == null) {
					return null;
				}
				return Arrays.toString(mACDataLen);
			}
			public String getMACDataLenAsHex() {
				if (mACDataLen == null) {
					return null;
				}
				return Util.bytes2HexString(mACDataLen);
			}
			public Data setMACDataLen(byte[] bytes) {
				mACDataLen = bytes;
				return this;
			}
			public byte[] getMACDataAsBin() {
				return mACData;
			}
			public String getMACDataAsStr() {
				if (mACData == null) {
					return null;
				}
				return Arrays.toString(mACData);
			}
			public String getMACDataAsHex() {
				if (mACData == null) {
					return null;
				}
				return Util.bytes2HexString(mACData);
			}
			public Data setMACData(byte[] bytes) {
				mACData = bytes;
				return this;
			}
			/**
			 * The returned Req holds this body only if it came from buildData; a body from
			 * newDataBuilder stays detached from it.
			 */
			public Req closeBuilding() {
				return wrapper;
			}
			/**
			 * Only non-null fields become keys, and the map holds the stored arrays themselves,
			 * not copies. Each coded field gets a companion "$option" key holding its index,
			 * possibly null. The MAC keys are spelled "MACDataLen" and "MACData", the same names
			 * fullFromSoup looks up.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (block != null) {
					soup.put("block", block);
				}
				if (keyType != null) {
					soup.put("keyType", keyType);
					soup.put("keyType$option", this.getKeyTypeOptionIndex());
				}
				if (mode != null) {
					soup.put("mode", mode);
					soup.put("mode$option", this.getModeOptionIndex());
				}
				if (dataType != null) {
					soup.put("dataType", dataType);
					soup.put("dataType$option", this.getDataTypeOptionIndex());
				}
				if (key != null) {
					soup.put("key", key);
				}
				if (iv != null) {
					soup.put("iv", iv);
				}
				if (mACDataLen != null) {
					soup.put("MACDataLen", mACDataLen);
				}
				if (mACData != null) {
					soup.put("MACData", mACData);
				}
				return soup;
			}
			/**
			 * Each present value must be a PacketSection or the cast throws ClassCastException.
			 * Missing keys leave the current field untouched, so calling this on a filled object
			 * merges the map into it. The "$option" keys are not read.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("block")) {
					block = ((PacketSection) soup.get("block")).getBytes();
				}
				if (soup.containsKey("keyType")) {
					keyType = ((PacketSection) soup.get("keyType")).getBytes();
				}
				if (soup.containsKey("mode")) {
					mode = ((PacketSection) soup.get("mode")).getBytes();
				}
				if (soup.containsKey("dataType")) {
					dataType = ((PacketSection) soup.get("dataType")).getBytes();
				}
				if (soup.containsKey("key")) {
					key = ((PacketSection) soup.get("key")).getBytes();
				}
				if (soup.containsKey("iv")) {
					iv = ((PacketSection) soup.get("iv")).getBytes();
				}
				if (soup.containsKey("MACDataLen")) {
					mACDataLen = ((PacketSection) soup.get("MACDataLen")).getBytes();
				}
				if (soup.containsKey("MACData")) {
					mACData = ((PacketSection) soup.get("MACData")).getBytes();
				}
				return this;
			}
		}
		/**
		 * Outer request fields; the body lives in data and is set only through buildData or
		 * fullFromSoup.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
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
			length = bytes;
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
			header = bytes;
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
		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}
		/**
		 * Replaces any body already attached, so fields set on an earlier Data are dropped from
		 * this Req.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}
		/**
		 * Creates a body whose closeBuilding returns this Req without attaching it; getData and
		 * toSoup do not see it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return data;
		}
		/**
		 * "command" is first set to the fixed default and then overwritten when command is set, so
		 * the map always has a command entry. For example, new Req().toSoup() holds only "command"
		 * with the default bytes. The body is nested as its own map under "data".
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			soup.put("command", Util.hexString2Bytes("4D55"));
			if (command != null) {
				soup.put("command", command);
			}
			if (data != null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		/**
		 * command is reset to the default before reading, so a command set earlier is lost when
		 * the map lacks "command". A fresh Data replaces any earlier body, and the nested map is
		 * cast without a type check.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}
			command = Util.hexString2Bytes("4D55");
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	}
	/**
	 * Response side, built the same way as Req: its command defaults to "4D56", and its body
	 * carries error and MAC.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Two-byte error codes; declaration order is the order of the index from
			 * getErrorOptionIndex, which runs 0 to 7.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPVTAK奇偶校验错(Util.hexString2Bytes("3130")),
				OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
				OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
				OPV密钥方案错误(Util.hexString2Bytes("3236")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830")),
				;
				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}
			private byte[] error = null;
			private byte[] mAC = null;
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
			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}
			/**
			 * Returns the text label for one of the eight ErrorOptions codes; any other value, or
			 * a null field, gives null.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}
				if ("3130".equals(Util.bytes2HexString(error))) {
					return "TAK奇偶校验错";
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
				if ("3231".equals(Util.bytes2HexString(error))) {
					return "无效的用户存储索引";
				}
				if ("3236".equals(Util.bytes2HexString(error))) {
					return "密钥方案错误";
				}
				if ("3830".equals(Util.bytes2HexString(error))) {
					return "输入数据长度错误";
				}
				return null;
			}
			/**
			 * Follows the ErrorOptions ordinals, e.g. "3133" is the fourth constant and yields 3.
			 * Unlisted codes give null, which toSoup still writes under "error$option".
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}
				if ("3130".equals(Util.bytes2HexString(error))) {
					return 1;
				}
				if ("3132".equals(Util.bytes2HexString(error))) {
					return 2;
				}
				if ("3133".equals(Util.bytes2HexString(error))) {
					return 3;
				}
				if ("3135".equals(Util.bytes2HexString(error))) {
					return 4;
				}
				if ("3231".equals(Util.bytes2HexString(error))) {
					return 5;
				}
				if ("3236".equals(Util.bytes2HexString(error))) {
					return 6;
				}
				if ("3830".equals(Util.bytes2HexString(error))) {
					return 7;
				}
				return null;
			}
			public byte[] getMACAsBin() {
				return mAC;
			}
			public String getMACAsStr() {
				if (mAC == null) {
					return null;
				}
				return Arrays.toString(mAC);
			}
			public String getMACAsHex() {
				if (mAC == null) {
					return null;
				}
				return Util.bytes2HexString(mAC);
			}
			public Data setMAC(byte[] bytes) {
				mAC = bytes;
				return this;
			}
			/**
			 * Returns the owning Res; as on the request side, only a body made by buildData is
			 * attached to it.
			 */
			public Res closeBuilding() {
				return wrapper;
			}
			/**
			 * Writes "error" with its "error$option" index, and "MAC", each only when the field is
			 * non-null.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (error != null) {
					soup.put("error", error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (mAC != null) {
					soup.put("MAC", mAC);
				}
				return soup;
			}
			/**
			 * Reads "error" and "MAC" as PacketSection values; a missing key keeps the current
			 * field.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					error = ((PacketSection) soup.get("error")).getBytes();
				}
				if (soup.containsKey("MAC")) {
					mAC = ((PacketSection) soup.get("MAC")).getBytes();
				}
				return this;
			}
		}
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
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
			length = bytes;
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
			header = bytes;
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
		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}
		/**
		 * Attaches a new empty body, discarding any previous one.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return data;
		}
		/**
		 * Always emits "command", using the default code unless command was set; other keys appear
		 * only for non-null fields.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			soup.put("command", Util.hexString2Bytes("4D56"));
			if (command != null) {
				soup.put("command", command);
			}
			if (data != null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		/**
		 * Resets command to the default before reading, and builds a fresh body from the nested
		 * "data" map when one is present.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}
			command = Util.hexString2Bytes("4D56");
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	}
}
