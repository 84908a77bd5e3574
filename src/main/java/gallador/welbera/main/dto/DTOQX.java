/*
 * Models one request and one response message as byte-array fields, and converts each to and from
 * a string-keyed map called a soup. Req and Res each hold length, header and command bytes plus a
 * nested Data payload. Req's payload holds a private key tag, and Res's payload holds an error
 * code, public key length, public key, tail separator and tail. Callers build a message by
 * chaining setters, calling buildData to attach a payload, then calling closeBuilding to get back
 * to the outer object. toSoup stores raw byte arrays, while fullFromSoup reads PacketSection
 * values and takes their bytes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOQX {

	/**
	 * Response message; the outer fields frame the message and the fields of the response payload
	 * live in the nested Data.
	 */
	public static class Res {
		/**
		 * Response payload. It keeps a back-reference to its Res so chained setters can end with
		 * closeBuilding.
		 */
		public static class Data {
			// 错误信息码
			private byte[] error = null;

			// 公钥长度
			private byte[] publicLen = null;

			// 公钥
			private byte[] publicKey = null;

			// 尾数据分隔符
			private byte[] tailSep = null;

			// 尾数据
			private byte[] tail = null;

			/**
			 * Set once in the constructor; closeBuilding returns it.
			 */
			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return error;
			}

			/**
			 * Arrays.toString lists signed decimal byte values, so bytes {1, -2} give "[1, -2]",
			 * not hex.
			 */
			public String getErrorAsStr() {
				if (error == null) {
					return null;
				} else {
					return Arrays.toString(error);
				}
			}

			public String getErrorAsHex() {
				if (error == null) {
					return null;
				} else {
					return Util.bytes2HexString(error);
				}
			}

			public Data setError(byte[] error) {
				this.error = error;
				return this;
			}

			/**
			 * Compares the hex form of error against fixed codes and returns the matching Chinese
			 * description. Both a null error and an unlisted code return null, so a null result
			 * does not mean no error. The codes and their order match ErrorOptions and
			 * getErrorOptionIndex, so a new code must be added in all three places.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				} else if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				} else if ("3033".equals(Util.bytes2HexString(error))) {
					return "无效的私钥类型";
				} else if ("3034".equals(Util.bytes2HexString(error))) {
					return "无效私钥标记";
				} else if ("3035".equals(Util.bytes2HexString(error))) {
					return "无效的哈希标识";
				} else if ("3036".equals(Util.bytes2HexString(error))) {
					return "无效的签名标识";
				} else if ("3037".equals(Util.bytes2HexString(error))) {
					return "无效的附加标识";
				} else if ("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				} else if ("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				} else if ("3437".equals(Util.bytes2HexString(error))) {
					return "DSP 错误";
				} else if ("3439".equals(Util.bytes2HexString(error))) {
					return "私钥错误";
				} else if ("3734".equals(Util.bytes2HexString(error))) {
					return "无效摘要信息语法（仅仅无哈希模式）";
				} else if ("3736".equals(Util.bytes2HexString(error))) {
					return "公钥长度错误";
				} else if ("3738".equals(Util.bytes2HexString(error))) {
					return "私钥长度错误";
				} else if ("3830".equals(Util.bytes2HexString(error))) {
					return "输入数据长度错误";
				}
				return null;
			}

			/**
			 * Known error codes as byte arrays, declared in the same order as the indices from
			 * getErrorOptionIndex, so each constant's ordinal equals that index.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes(
						"3030"
						)), 
				OPV无效的私钥类型(Util.hexString2Bytes(
						"3033"
						)), 
				OPV无效私钥标记(Util.hexString2Bytes(
						"3034"
						)), 
				OPV无效的哈希标识(Util.hexString2Bytes(
						"3035"
						)), 
				OPV无效的签名标识(Util.hexString2Bytes(
						"3036"
						)), 
				OPV无效的附加标识(Util.hexString2Bytes(
						"3037"
						)), 
				OPVLMK错误(Util.hexString2Bytes(
						"3133"
						)), 
				OPV输入数据错(Util.hexString2Bytes(
						"3135"
						)), 
				OPVDSP错误(Util.hexString2Bytes(
						"3437"
						)), 
				OPV私钥错误(Util.hexString2Bytes(
						"3439"
						)), 
				OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes(
						"3734"
						)), 
				OPV公钥长度错误(Util.hexString2Bytes(
						"3736"
						)), 
				OPV私钥长度错误(Util.hexString2Bytes(
						"3738"
						)), 
				OPV输入数据长度错误(Util.hexString2Bytes(
						"3830"
						))
				;
				private byte[] bin;
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			};

			/**
			 * Maps the error code to its position in ErrorOptions. For example, hex "3135" falls
			 * through six checks and returns 7, the ordinal of OPV输入数据错. Returns null for a null
			 * or unlisted code.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				} else if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				} else if ("3033".equals(Util.bytes2HexString(error))) {
					return 1;
				} else if ("3034".equals(Util.bytes2HexString(error))) {
					return 2;
				} else if ("3035".equals(Util.bytes2HexString(error))) {
					return 3;
				} else if ("3036".equals(Util.bytes2HexString(error))) {
					return 4;
				} else if ("3037".equals(Util.bytes2HexString(error))) {
					return 5;
				} else if ("3133".equals(Util.bytes2HexString(error))) {
					return 6;
				} else if ("3135".equals(Util.bytes2HexString(error))) {
					return 7;
				} else if ("3437".equals(Util.bytes2HexString(error))) {
					return 8;
				} else if ("3439".equals(Util.bytes2HexString(error))) {
					return 9;
				} else if ("3734".equals(Util.bytes2HexString(error))) {
					return 10;
				} else if ("3736".equals(Util.bytes2HexString(error))) {
					return 11;
				} else if ("3738".equals(Util.bytes2HexString(error))) {
					return 12;
				} else if ("3830".equals(Util.bytes2HexString(error))) {
					return 13;
				}
				return null;
			}

			/**
			 * The length is kept as raw bytes. No code here parses it or checks it against
			 * publicKey.
			 */
			public byte[] getPublicLenAsBin() {
				return publicLen;
			}

			public String getPublicLenAsStr() {
				if (publicLen == null) {
					return null;
				} else {
					return Arrays.toString(publicLen);
				}
			}

			public String getPublicLenAsHex() {
				if (publicLen == null) {
					return null;
				} else {
					return Util.bytes2HexString(publicLen);
				}
			}

			public Data setPublicLen(byte[] publicLen) {
				this.publicLen = publicLen;
				return this;
			}

			public byte[] getPublicKeyAsBin() {
				return publicKey;
			}

			public String getPublicKeyAsStr() {
				if (publicKey == null) {
					return null;
				} else {
					return Arrays.toString(publicKey);
				}
			}

			public String getPublicKeyAsHex() {
				if (publicKey == null) {
					return null;
				} else {
					return Util.bytes2HexString(publicKey);
				}
			}

			public Data setPublicKey(byte[] publicKey) {
				this.publicKey = publicKey;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				} else {
					return Arrays.toString(tailSep);
				}
			}

			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				} else {
					return Util.bytes2HexString(tailSep);
				}
			}

			public Data setTailSep(byte[] tailSep) {
				this.tailSep = tailSep;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null) {
					return null;
				} else {
					return Arrays.toString(tail);
				}
			}

			public String getTailAsHex() {
				if (tail == null) {
					return null;
				} else {
					return Util.bytes2HexString(tail);
				}
			}

			public Data setTail(byte[] tail) {
				this.tail = tail;
				return this;
			}

			/**
			 * Ends chained building and returns the owning Res, so calls can continue on the outer
			 * message.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Only non-null fields become entries, except tailSep, which is always present. When
			 * error is set, "error$option" is added beside it, and its value is null if the code
			 * is not listed.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (this.publicLen != null) {
					soup.put("publicLen", this.publicLen);
				}
				if (this.publicKey != null) {
					soup.put("publicKey", this.publicKey);
				}
				// The default separator is written first and then replaced by a set tailSep, so
				// the key exists even when the field is null.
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
			 * Each present value must be a PacketSection. A key mapped to null throws a
			 * NullPointerException at getBytes. Keys that are missing leave the current field
			 * values unchanged.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}
				if (soup.containsKey("publicLen")) {
					this.publicLen = ((PacketSection) soup.get("publicLen")).getBytes();
				}
				if (soup.containsKey("publicKey")) {
					this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
				}
				// tailSep is reset to its default before the lookup, so unlike the other fields it
				// does not keep an earlier value when the key is missing.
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

		// 数据总长度
		private byte[] length = null;

		// 报文头
		private byte[] header = null;

		// 指令码
		private byte[] command = null;

		/**
		 * Stays null until buildData runs or fullFromSoup finds a "data" entry. toSoup leaves out
		 * the "data" key while it is null.
		 */
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return Util.bytes2HexString(length);
			}
		}

		public Res setLength(byte[] length) {
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return Util.bytes2HexString(header);
			}
		}

		public Res setHeader(byte[] header) {
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return Util.bytes2HexString(command);
			}
		}

		public Res setCommand(byte[] command) {
			this.command = command;
			return this;
		}

		/**
		 * Replaces any existing payload with a new empty Data, so values set earlier on the old
		 * payload are lost from this message.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Returns a payload that is not attached. getData and toSoup do not see it, although its
		 * closeBuilding still returns this Res.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// The default command bytes are put first and replaced only when command is set, so
			// the soup always has a "command" entry.
			soup.put("command", Util.hexString2Bytes("5159"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * The "data" entry is cast to a nested map without a check. Any other value type fails
		 * with a ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// Like tailSep in the payload, command reverts to its default whenever the soup has no
			// "command" key.
			this.command = Util.hexString2Bytes("5159");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// Builds a new payload each time instead of updating the current one, so payload
				// fields that the nested map does not hold end up null.
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}

	}

	/**
	 * Request message with the same framing fields as Res but a different default command and
	 * payload.
	 */
	public static class Req {
		/**
		 * Request payload. Its only field is the private key tag, and its back-reference lets
		 * chained building return to the Req.
		 */
		public static class Data {
			// 私钥标记
			private byte[] privateKeyTag = null;

			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getPrivateKeyTagAsBin() {
				return privateKeyTag;
			}

			public String getPrivateKeyTagAsStr() {
				if (privateKeyTag == null) {
					return null;
				} else {
					return Arrays.toString(privateKeyTag);
				}
			}

			public String getPrivateKeyTagAsHex() {
				if (privateKeyTag == null) {
					return null;
				} else {
					return Util.bytes2HexString(privateKeyTag);
				}
			}

			public Data setPrivateKeyTag(byte[] privateKeyTag) {
				this.privateKeyTag = privateKeyTag;
				return this;
			}

			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Holds only privateKeyTag, and only when it is non-null, so an unset payload gives an
			 * empty map. There is no default entry here.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.privateKeyTag != null) {
					soup.put("privateKeyTag", this.privateKeyTag);
				}
				return soup;
			}

			/**
			 * Same rule as the response payload: the value must be a PacketSection, and a missing
			 * key keeps the current tag.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("privateKeyTag")) {
					this.privateKeyTag = ((PacketSection) soup.get("privateKeyTag")).getBytes();
				}
				return this;
			}

		}

		// 数据总长度
		private byte[] length = null;

		// 报文头
		private byte[] header = null;

		// 指令码
		private byte[] command = null;

		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}

		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return Util.bytes2HexString(length);
			}
		}

		public Req setLength(byte[] length) {
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}

		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return Util.bytes2HexString(header);
			}
		}

		public Req setHeader(byte[] header) {
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}

		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return Util.bytes2HexString(command);
			}
		}

		public Req setCommand(byte[] command) {
			this.command = command;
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
			return this.data;
		}

		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// The request's default command bytes differ from the response's. They apply whenever
			// command is unset.
			soup.put("command", Util.hexString2Bytes("5158"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		@SuppressWarnings("unchecked")
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// Resets command to the request default before the lookup, so reading a soup without
			// "command" drops any value set earlier.
			this.command = Util.hexString2Bytes("5158");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}

	}

}
