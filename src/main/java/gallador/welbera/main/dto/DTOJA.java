/*
 * Models one request and one response as mutable holders of raw byte fields that convert to and
 * from string-keyed maps called soups. Req and Res each hold length, header and command bytes plus
 * a nested Data holding the command-specific fields. Setters return their holder for chaining, and
 * Data.closeBuilding hands back the outer object. toSoup writes each non-null field as its byte
 * array, nests the Data map under "data", and fills defaults for command and tailSep. fullFromSoup
 * goes the other way, from a map whose values are PacketSection objects, applying the same
 * defaults before reading the map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOJA {

	/**
	 * Request side; it differs from Res only in its Data fields and in the default command bytes,
	 * hex 4A41 here against 4A42 there.
	 */
	public static class Req {

		public static class Data {

			/**
			 * The constants are in the same order as the indexes getEncryptionAlgOptionIndex
			 * returns, so hex 30 maps to ordinal 0 and hex 31 to ordinal 1.
			 */
			public enum EncryptionAlgOptions {
				OPV3DES默认(Util.hexString2Bytes("30")),
				OPVSM4(Util.hexString2Bytes("31")),
				;
				/**
				 * Decoded once when the enum is initialised; getBin hands out this same array, so
				 * a caller that writes into it changes the constant for every later use.
				 */
				private byte[] bin;
				EncryptionAlgOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}

			private byte[] account = null;
			private byte[] pinLen = null;
			private byte[] algorithmKey = null;
			private byte[] encryptionAlg = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * The Req returned by closeBuilding; fixed at construction.
			 */
			private DTOJA.Req wrapper = null;
			public Data(DTOJA.Req wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getAccountAsBin() {
				return account;
			}
			/**
			 * Arrays.toString gives signed decimal byte values in brackets, e.g. bytes 0x31,0x32
			 * become "[49, 50]". The Hex getter gives the hex text instead.
			 */
			public String getAccountAsStr() {
				if(account == null) {
					return null;
				}
				return Arrays.toString(account);
			}
			public String getAccountAsHex() {
				if(account == null) {
					return null;
				}
				return Util.bytes2HexString(account);
			}
			/**
			 * Stores the caller's array itself, so later writes to that array show up in the
			 * getters and in toSoup.
			 */
			public DTOJA.Req.Data setAccount(byte[] bytes) {
				this.account = bytes;
				return this;
			}
			public byte[] getPinLenAsBin() {
				return pinLen;
			}
			public String getPinLenAsStr() {
				if(pinLen == null) {
					return null;
				}
				return Arrays.toString(pinLen);
			}
			public String getPinLenAsHex() {
				if(pinLen == null) {
					return null;
				}
				return Util.bytes2HexString(pinLen);
			}
			public DTOJA.Req.Data setPinLen(byte[] bytes) {
				this.pinLen = bytes;
				return this;
			}
			public byte[] getAlgorithmKeyAsBin() {
				return algorithmKey;
			}
			public String getAlgorithmKeyAsStr() {
				if(algorithmKey == null) {
					return null;
				}
				return Arrays.toString(algorithmKey);
			}
			public String getAlgorithmKeyAsHex() {
				if(algorithmKey == null) {
					return null;
				}
				return Util.bytes2HexString(algorithmKey);
			}
			public DTOJA.Req.Data setAlgorithmKey(byte[] bytes) {
				this.algorithmKey = bytes;
				return this;
			}
			public byte[] getEncryptionAlgAsBin() {
				return encryptionAlg;
			}
			public String getEncryptionAlgAsStr() {
				if(encryptionAlg == null) {
					return null;
				}
				return Arrays.toString(encryptionAlg);
			}
			public String getEncryptionAlgAsHex() {
				if(encryptionAlg == null) {
					return null;
				}
				return Util.bytes2HexString(encryptionAlg);
			}
			public DTOJA.Req.Data setEncryptionAlg(byte[] bytes) {
				this.encryptionAlg = bytes;
				return this;
			}
			/**
			 * Only the exact one-byte codes match. A longer array such as hex 3030, or any other
			 * value, returns null, as does an unset field.
			 */
			public String getEncryptionAlgCn() {
				if(encryptionAlg == null) {
					return null;
				}
				if("30".equals(Util.bytes2HexString(encryptionAlg))) {
					return "3DES(默认)";
				}
				if("31".equals(Util.bytes2HexString(encryptionAlg))) {
					return "SM4";
				}
				return null;
			}
			/**
			 * Returns the ordinal of the matching EncryptionAlgOptions constant, or null for an
			 * unknown code. That null is still written under the encryptionAlg$option key by
			 * toSoup.
			 */
			public Integer getEncryptionAlgOptionIndex() {
				if(encryptionAlg == null) {
					return null;
				}
				if("30".equals(Util.bytes2HexString(encryptionAlg))) {
					return 0;
				}
				if("31".equals(Util.bytes2HexString(encryptionAlg))) {
					return 1;
				}
				return null;
			}
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			public String getTailSepAsStr() {
				if(tailSep == null) {
					return null;
				}
				return Arrays.toString(tailSep);
			}
			public String getTailSepAsHex() {
				if(tailSep == null) {
					return null;
				}
				return Util.bytes2HexString(tailSep);
			}
			public DTOJA.Req.Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			public byte[] getTailAsBin() {
				return tail;
			}
			public String getTailAsStr() {
				if(tail == null) {
					return null;
				}
				return Arrays.toString(tail);
			}
			public String getTailAsHex() {
				if(tail == null) {
					return null;
				}
				return Util.bytes2HexString(tail);
			}
			public DTOJA.Req.Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			/**
			 * Only returns the owner; it does not attach this Data to it. Attachment happens in
			 * buildData alone.
			 */
			public DTOJA.Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * A key appears only when its field is non-null. The one exception is tailSep, which
			 * is always present.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(this.account != null) {
					soup.put("account", this.account);
				}
				if(this.pinLen != null) {
					soup.put("pinLen", this.pinLen);
				}
				if(this.algorithmKey != null) {
					soup.put("algorithmKey", this.algorithmKey);
				}
				if(this.encryptionAlg != null) {
					soup.put("encryptionAlg", this.encryptionAlg);
					// The option index is worked out from the bytes at call time. It can be null,
					// which HashMap accepts as a value.
					soup.put("encryptionAlg$option", this.getEncryptionAlgOptionIndex());
				}
				// The default is put first and then overwritten when a value is set. The map
				// therefore always has tailSep, while the field itself stays null if it was never
				// set.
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
			 * Each present value must be a PacketSection, or the cast throws ClassCastException; a
			 * key mapped to null throws NullPointerException. Missing keys leave the current field
			 * values in place, except tailSep, which is always reset.
			 */
			public DTOJA.Req.Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("account")) {
					this.account = ((PacketSection) soup.get("account")).getBytes();
				}
				if(soup.containsKey("pinLen")) {
					this.pinLen = ((PacketSection) soup.get("pinLen")).getBytes();
				}
				if(soup.containsKey("algorithmKey")) {
					this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
				}
				if(soup.containsKey("encryptionAlg")) {
					this.encryptionAlg = ((PacketSection) soup.get("encryptionAlg")).getBytes();
				}
				// Reset before the lookup so that a soup without tailSep gives the default rather
				// than a value left from earlier.
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if(soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		/**
		 * Stored exactly as set; toSoup does not compute it from the other fields.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(length == null) {
				return null;
			}
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(length == null) {
				return null;
			}
			return Util.bytes2HexString(length);
		}
		public DTOJA.Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if(header == null) {
				return null;
			}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header == null) {
				return null;
			}
			return Util.bytes2HexString(header);
		}
		public DTOJA.Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if(command == null) {
				return null;
			}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command == null) {
				return null;
			}
			return Util.bytes2HexString(command);
		}
		public DTOJA.Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Replaces any Data already attached, dropping its fields.
		 */
		public DTOJA.Req.Data buildData() {
			this.data = new DTOJA.Req.Data(this);
			return this.data;
		}
		/**
		 * The Data returned is not stored, so getData and toSoup never see it, although its
		 * closeBuilding still returns this Req.
		 */
		public DTOJA.Req.Data newDataBuilder() {
			return new DTOJA.Req.Data(this);
		}
		public DTOJA.Req.Data getData() {
			return this.data;
		}

		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
			// The default is written first and then replaced by a set command, so the command key
			// is always present.
			soup.put("command", Util.hexString2Bytes("4A41"));
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				// Nested as its own map under "data" rather than merged into this level.
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * Unlike Data's fields, the nested Data is rebuilt from scratch, so earlier Data values
		 * are not kept. Without a "data" key the existing Data stays.
		 */
		public DTOJA.Req fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("4A41");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
				// Unchecked cast: the "data" value must be a Map whose values are PacketSection
				// objects, or a ClassCastException follows.
				this.data = new DTOJA.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	}

	public static class Res {

		public static class Data {

			/**
			 * The constants follow the same order as getErrorOptionIndex, from 0 for hex 3030 to 4
			 * for hex 3234.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVPIN长度等于或大于被加密的PIN长度(Util.hexString2Bytes("3234")),
				;
				/**
				 * As in EncryptionAlgOptions, this shared array is exposed through getBin without
				 * a copy.
				 */
				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}

			private byte[] error = null;
			private byte[] pinBlock = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * The Res that closeBuilding returns; set once by the constructor.
			 */
			private DTOJA.Res wrapper = null;
			public Data(DTOJA.Res wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getErrorAsBin() {
				return error;
			}
			public String getErrorAsStr() {
				if(error == null) {
					return null;
				}
				return Arrays.toString(error);
			}
			public String getErrorAsHex() {
				if(error == null) {
					return null;
				}
				return Util.bytes2HexString(error);
			}
			public DTOJA.Res.Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			/**
			 * Each code is two bytes, so a one-byte or three-byte array never matches and gives
			 * null.
			 */
			public String getErrorCn() {
				if(error == null) {
					return null;
				}
				if("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}
				if("3132".equals(Util.bytes2HexString(error))) {
					return "用户存储区没有装载密钥";
				}
				if("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				}
				if("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				}
				if("3234".equals(Util.bytes2HexString(error))) {
					return "PIN 长度等于或大于被加密的 PIN 长度。";
				}
				return null;
			}
			/**
			 * Returns the ErrorOptions ordinal for the code, or null when the code is not in the
			 * list, e.g. hex 3131.
			 */
			public Integer getErrorOptionIndex() {
				if(error == null) {
					return null;
				}
				if("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}
				if("3132".equals(Util.bytes2HexString(error))) {
					return 1;
				}
				if("3133".equals(Util.bytes2HexString(error))) {
					return 2;
				}
				if("3135".equals(Util.bytes2HexString(error))) {
					return 3;
				}
				if("3234".equals(Util.bytes2HexString(error))) {
					return 4;
				}
				return null;
			}
			public byte[] getPinBlockAsBin() {
				return pinBlock;
			}
			public String getPinBlockAsStr() {
				if(pinBlock == null) {
					return null;
				}
				return Arrays.toString(pinBlock);
			}
			public String getPinBlockAsHex() {
				if(pinBlock == null) {
					return null;
				}
				return Util.bytes2HexString(pinBlock);
			}
			public DTOJA.Res.Data setPinBlock(byte[] bytes) {
				this.pinBlock = bytes;
				return this;
			}
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			public String getTailSepAsStr() {
				if(tailSep == null) {
					return null;
				}
				return Arrays.toString(tailSep);
			}
			public String getTailSepAsHex() {
				if(tailSep == null) {
					return null;
				}
				return Util.bytes2HexString(tailSep);
			}
			public DTOJA.Res.Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			public byte[] getTailAsBin() {
				return tail;
			}
			public String getTailAsStr() {
				if(tail == null) {
					return null;
				}
				return Arrays.toString(tail);
			}
			public String getTailAsHex() {
				if(tail == null) {
					return null;
				}
				return Util.bytes2HexString(tail);
			}
			public DTOJA.Res.Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			/**
			 * Returns to the owning Res without attaching this Data; only Res.buildData does that.
			 */
			public DTOJA.Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Same layout as the request Data: error and its option index, which may be null, then
			 * pinBlock, an always-present tailSep, and tail.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if(this.pinBlock != null) {
					soup.put("pinBlock", this.pinBlock);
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
			 * Requires PacketSection values just as the request side does. Absent keys keep the
			 * current field values, while tailSep falls back to its default.
			 */
			public DTOJA.Res.Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}
				if(soup.containsKey("pinBlock")) {
					this.pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
				}
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if(soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		/**
		 * Response header fields, held the same way as in Req and likewise never computed.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if(length == null) {
				return null;
			}
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(length == null) {
				return null;
			}
			return Util.bytes2HexString(length);
		}
		public DTOJA.Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if(header == null) {
				return null;
			}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header == null) {
				return null;
			}
			return Util.bytes2HexString(header);
		}
		public DTOJA.Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if(command == null) {
				return null;
			}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command == null) {
				return null;
			}
			return Util.bytes2HexString(command);
		}
		public DTOJA.Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * As in Req, this discards any previously attached Data.
		 */
		public DTOJA.Res.Data buildData() {
			this.data = new DTOJA.Res.Data(this);
			return this.data;
		}
		/**
		 * Detached builder: its fields never reach getData or toSoup.
		 */
		public DTOJA.Res.Data newDataBuilder() {
			return new DTOJA.Res.Data(this);
		}
		public DTOJA.Res.Data getData() {
			return this.data;
		}

		/**
		 * Builds the map like Req.toSoup, but the default command is hex 4A42.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
			soup.put("command", Util.hexString2Bytes("4A42"));
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		public DTOJA.Res fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The default is set before checking the map, so a soup without a command key still
			// yields the response command bytes.
			this.command = Util.hexString2Bytes("4A42");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
				// Unchecked cast of the nested map; each call builds a new Res.Data whose
				// closeBuilding returns this Res.
				this.data = new DTOJA.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}
	}
}
