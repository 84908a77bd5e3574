/*
 * Models a request and response pair of byte-array message bodies, keyed by the default command
 * codes "5337" and "5338". Each side offers hex and array-string views of its fields and converts
 * to and from nested key/value maps. Req and Res each carry length, header and command bytes plus
 * a nested Data object. buildData attaches a fresh Data that later toSoup calls include under
 * "data", while newDataBuilder returns one that is not attached. Setters return their owner for
 * chaining, and closeBuilding steps from a Data back to its owning message.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts only as a namespace for the nested Req and Res types and holds no state of its own.
 */
public class DTOS7 {

	/**
	 * Request side: every field starts null and stays null until a setter or fullFromSoup assigns
	 * it, and toSoup leaves null fields out of the map.
	 */
	public static class Req {

		public Req() {
		}

		/**
		 * Raw bytes stored as given; nothing in this class ties this value to the actual size of
		 * the other fields.
		 */
		private byte[] length = null;

		/**
		 * Returns the stored array itself, so changes the caller makes to it show up in this
		 * object.
		 */
		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * Arrays.toString gives signed decimal values such as "[48, 49]"; the guard returns a real
		 * null instead of the text "null" that Arrays.toString produces for a null array.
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
		 * Stores the reference without copying, and returns this so that setHeader and setCommand
		 * calls can follow in one chain.
		 */
		public Req setLength(final byte[] bytes) {
			length = bytes;
			return this;
		}

		private byte[] header = null;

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

		public Req setHeader(final byte[] bytes) {
			header = bytes;
			return this;
		}

		private byte[] command = null;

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

		public Req setCommand(final byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Assigned only by buildData or fullFromSoup; toSoup adds the nested "data" map only when
		 * this is non-null.
		 */
		private DTOS7.Req.Data data = null;

		/**
		 * Replaces any existing Data with an empty one bound to this Req, so values set earlier on
		 * the old Data are dropped.
		 */
		public DTOS7.Req.Data buildData() {
			data = new DTOS7.Req.Data(this);
			return data;
		}

		/**
		 * Returns a Data whose closeBuilding leads back here, but the result is not stored in the
		 * data field, and no setter shown assigns it, so its values never reach this Req's toSoup.
		 */
		public DTOS7.Req.Data newDataBuilder() {
			return new DTOS7.Req.Data(this);
		}

		public DTOS7.Req.Data getData() {
			return data;
		}

		/**
		 * Body fields of the request; the wrapper reference exists only so closeBuilding can
		 * return to the owning Req.
		 */
		public static class Data {

			public Data(final DTOS7.Req wrapper) {
				this.wrapper = wrapper;
			}

			private DTOS7.Req wrapper = null;

			private byte[] storageType = null;

			public byte[] getStorageTypeAsBin() {
				return storageType;
			}

			public String getStorageTypeAsStr() {
				if (storageType == null) {
					return null;
				}
				return Arrays.toString(storageType);
			}

			public String getStorageTypeAsHex() {
				if (storageType == null) {
					return null;
				}
				return Util.bytes2HexString(storageType);
			}

			public DTOS7.Req.Data setStorageType(final byte[] bytes) {
				storageType = bytes;
				return this;
			}

			/**
			 * One-byte codes for storageType, declared in the same order as the indexes returned
			 * by getStorageTypeOptionIndex (0 for "30", 1 for "31"); getBin returns the shared
			 * array, so altering it changes the constant for every user.
			 */
			public enum StorageTypeOptions {

				OPV使用内部密钥(Util.hexString2Bytes("30")),
				OPV使用外部密钥(Util.hexString2Bytes("31"));

				private StorageTypeOptions(final byte[] bin) {
					this.bin = bin;
				}

				private byte[] bin;

				public byte[] getBin() {
					return bin;
				}

			}

			/**
			 * Compares the hex text of the whole array against "30" and "31"; any other value
			 * yields null rather than an error.
			 */
			public String getStorageTypeCn() {
				if (storageType == null) {
					return null;
				}
				if (("30".equals(Util.bytes2HexString(storageType)))) {
					return "使用内部密钥";
				}
				if (("31".equals(Util.bytes2HexString(storageType)))) {
					return "使用外部密钥";
				}
				return null;
			}

			/**
			 * The index lines up with StorageTypeOptions.values(), so index 1 maps to the constant
			 * whose bytes come from "31"; an unknown code gives null.
			 */
			public Integer getStorageTypeOptionIndex() {
				if (storageType == null) {
					return null;
				}
				if (("30".equals(Util.bytes2HexString(storageType)))) {
					return 0;
				}
				if (("31".equals(Util.bytes2HexString(storageType)))) {
					return 1;
				}
				return null;
			}

			private byte[] algorithmKey = null;

			public byte[] getAlgorithmKeyAsBin() {
				return algorithmKey;
			}

			public String getAlgorithmKeyAsStr() {
				if (algorithmKey == null) {
					return null;
				}
				return Arrays.toString(algorithmKey);
			}

			public String getAlgorithmKeyAsHex() {
				if (algorithmKey == null) {
					return null;
				}
				return Util.bytes2HexString(algorithmKey);
			}

			public DTOS7.Req.Data setAlgorithmKey(final byte[] bytes) {
				algorithmKey = bytes;
				return this;
			}

			/**
			 * Kept independently of publicKey; nothing in this class checks that the two agree.
			 */
			private byte[] publicKeyLen = null;

			public byte[] getPublicKeyLenAsBin() {
				return publicKeyLen;
			}

			public String getPublicKeyLenAsStr() {
				if (publicKeyLen == null) {
					return null;
				}
				return Arrays.toString(publicKeyLen);
			}

			public String getPublicKeyLenAsHex() {
				if (publicKeyLen == null) {
					return null;
				}
				return Util.bytes2HexString(publicKeyLen);
			}

			public DTOS7.Req.Data setPublicKeyLen(final byte[] bytes) {
				publicKeyLen = bytes;
				return this;
			}

			private byte[] publicKey = null;

			public byte[] getPublicKeyAsBin() {
				return publicKey;
			}

			public String getPublicKeyAsStr() {
				if (publicKey == null) {
					return null;
				}
				return Arrays.toString(publicKey);
			}

			public String getPublicKeyAsHex() {
				if (publicKey == null) {
					return null;
				}
				return Util.bytes2HexString(publicKey);
			}

			public DTOS7.Req.Data setPublicKey(final byte[] bytes) {
				publicKey = bytes;
				return this;
			}

			private byte[] keyIndex = null;

			public byte[] getKeyIndexAsBin() {
				return keyIndex;
			}

			public String getKeyIndexAsStr() {
				if (keyIndex == null) {
					return null;
				}
				return Arrays.toString(keyIndex);
			}

			public String getKeyIndexAsHex() {
				if (keyIndex == null) {
					return null;
				}
				return Util.bytes2HexString(keyIndex);
			}

			public DTOS7.Req.Data setKeyIndex(final byte[] bytes) {
				keyIndex = bytes;
				return this;
			}

			/**
			 * Like publicKeyLen, this is not derived from inputData, so callers must set both
			 * consistently.
			 */
			private byte[] inputDataLen = null;

			public byte[] getInputDataLenAsBin() {
				return inputDataLen;
			}

			public String getInputDataLenAsStr() {
				if (inputDataLen == null) {
					return null;
				}
				return Arrays.toString(inputDataLen);
			}

			public String getInputDataLenAsHex() {
				if (inputDataLen == null) {
					return null;
				}
				return Util.bytes2HexString(inputDataLen);
			}

			public DTOS7.Req.Data setInputDataLen(final byte[] bytes) {
				inputDataLen = bytes;
				return this;
			}

			private byte[] inputData = null;

			public byte[] getInputDataAsBin() {
				return inputData;
			}

			public String getInputDataAsStr() {
				if (inputData == null) {
					return null;
				}
				return Arrays.toString(inputData);
			}

			public String getInputDataAsHex() {
				if (inputData == null) {
					return null;
				}
				return Util.bytes2HexString(inputData);
			}

			public DTOS7.Req.Data setInputData(final byte[] bytes) {
				inputData = bytes;
				return this;
			}

			/**
			 * Ends a chain such as req.buildData().setKeyIndex(k).closeBuilding() back on the
			 * request.
			 */
			public DTOS7.Req closeBuilding() {
				return wrapper;
			}

			/**
			 * 將當前對象轉換爲key/value map結構返回
			 *
			 * @return
			 */
			public Map<String, Object> toSoup() {
				// Values are the stored byte arrays themselves, while fullFromSoup reads each
				// value as a PacketSection.
				Map<String, Object> soup = new HashMap<>();
				if (storageType != null) {
					soup.put("storageType", storageType);
					// The index can be null for an unknown code; HashMap accepts null values, so
					// the key is still present.
					soup.put("storageType$option", getStorageTypeOptionIndex());
				}
				if (algorithmKey != null) {
					soup.put("algorithmKey", algorithmKey);
				}
				if (publicKeyLen != null) {
					soup.put("publicKeyLen", publicKeyLen);
				}
				if (publicKey != null) {
					soup.put("publicKey", publicKey);
				}
				if (keyIndex != null) {
					soup.put("keyIndex", keyIndex);
				}
				if (inputDataLen != null) {
					soup.put("inputDataLen", inputDataLen);
				}
				if (inputData != null) {
					soup.put("inputData", inputData);
				}
				return soup;
			}

			/**
			 * 完全從key/value map結構重新賦值
			 *
			 * @param soup
			 * @return
			 */
			public DTOS7.Req.Data fullFromSoup(final Map<String, Object> soup) {
				// Only keys present in the map overwrite fields, and absent keys leave earlier
				// values in place. A present key whose value is not a PacketSection throws
				// ClassCastException, and one mapped to null throws NullPointerException.
				if (soup.containsKey("storageType")) {
					this.storageType = ((PacketSection) soup.get("storageType")).getBytes();
				}
				if (soup.containsKey("algorithmKey")) {
					this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
				}
				if (soup.containsKey("publicKeyLen")) {
					this.publicKeyLen = ((PacketSection) soup.get("publicKeyLen")).getBytes();
				}
				if (soup.containsKey("publicKey")) {
					this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
				}
				if (soup.containsKey("keyIndex")) {
					this.keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
				}
				if (soup.containsKey("inputDataLen")) {
					this.inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
				}
				if (soup.containsKey("inputData")) {
					this.inputData = ((PacketSection) soup.get("inputData")).getBytes();
				}
				return this;
			}

		}

		/**
		 * 將當前對象轉換爲key/value map結構返回
		 *
		 * @return
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			// The default command bytes are written first and then replaced when command is set,
			// so the map always has a "command" key.
			soup.put("command", Util.hexString2Bytes("5337"));
			if (command != null) {
				soup.put("command", command);
			}
			if (data != null) {
				// Nested map built by Data.toSoup, holding only the body fields that are set.
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * 完全從key/value map結構重新賦值
		 *
		 * @param soup
		 * @return
		 */
		public Req fullFromSoup(final Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The command is reset to the default before reading, so a map without "command" does
			// not keep an older value, unlike length and header, which keep theirs when absent.
			this.command = Util.hexString2Bytes("5337");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// A new Data replaces the current one. The cast is unchecked, so a non-map value
				// fails here with ClassCastException.
				this.data = new DTOS7.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}

	}

	/**
	 * Response side, built the same way as Req; it differs in its Data fields and in the default
	 * command "5338".
	 */
	public static class Res {

		public Res() {
		}

		private byte[] length = null;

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

		public Res setLength(final byte[] bytes) {
			length = bytes;
			return this;
		}

		private byte[] header = null;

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

		public Res setHeader(final byte[] bytes) {
			header = bytes;
			return this;
		}

		private byte[] command = null;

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

		public Res setCommand(final byte[] bytes) {
			command = bytes;
			return this;
		}

		private DTOS7.Res.Data data = null;

		/**
		 * As in Req, this discards any existing Data and stores an empty one bound to this Res.
		 */
		public DTOS7.Res.Data buildData() {
			data = new DTOS7.Res.Data(this);
			return data;
		}

		public DTOS7.Res.Data newDataBuilder() {
			return new DTOS7.Res.Data(this);
		}

		public DTOS7.Res.Data getData() {
			return data;
		}

		public static class Data {

			public Data(final DTOS7.Res wrapper) {
				this.wrapper = wrapper;
			}

			private DTOS7.Res wrapper = null;

			private byte[] error = null;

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

			public DTOS7.Res.Data setError(final byte[] bytes) {
				error = bytes;
				return this;
			}

			/**
			 * Holds a single constant, so getErrorOptionIndex can only return 0 or null.
			 */
			public enum ErrorOptions {

				OPV无错误(Util.hexString2Bytes("3030"));

				private ErrorOptions(final byte[] bin) {
					this.bin = bin;
				}

				private byte[] bin;

				public byte[] getBin() {
					return bin;
				}

			}

			/**
			 * Only the hex text "3030" is recognised; every other error value, including a
			 * well-formed code, returns null.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				}
				if (("3030".equals(Util.bytes2HexString(error)))) {
					return "无错误";
				}
				return null;
			}

			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				}
				if (("3030".equals(Util.bytes2HexString(error)))) {
					return 0;
				}
				return null;
			}

			/**
			 * Stored separately from cipher; its value is not checked against cipher's length.
			 */
			private byte[] cipherLen = null;

			public byte[] getCipherLenAsBin() {
				return cipherLen;
			}

			public String getCipherLenAsStr() {
				if (cipherLen == null) {
					return null;
				}
				return Arrays.toString(cipherLen);
			}

			public String getCipherLenAsHex() {
				if (cipherLen == null) {
					return null;
				}
				return Util.bytes2HexString(cipherLen);
			}

			public DTOS7.Res.Data setCipherLen(final byte[] bytes) {
				cipherLen = bytes;
				return this;
			}

			private byte[] cipher = null;

			public byte[] getCipherAsBin() {
				return cipher;
			}

			public String getCipherAsStr() {
				if (cipher == null) {
					return null;
				}
				return Arrays.toString(cipher);
			}

			public String getCipherAsHex() {
				if (cipher == null) {
					return null;
				}
				return Util.bytes2HexString(cipher);
			}

			public DTOS7.Res.Data setCipher(final byte[] bytes) {
				cipher = bytes;
				return this;
			}

			public DTOS7.Res closeBuilding() {
				return wrapper;
			}

			/**
			 * 將當前對象轉換爲key/value map結構返回
			 *
			 * @return
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (error != null) {
					soup.put("error", error);
					// Records the index from getErrorOptionIndex, which is null for any error
					// other than "3030".
					soup.put("error$option", getErrorOptionIndex());
				}
				if (cipherLen != null) {
					soup.put("cipherLen", cipherLen);
				}
				if (cipher != null) {
					soup.put("cipher", cipher);
				}
				return soup;
			}

			/**
			 * 完全從key/value map結構重新賦值
			 *
			 * @param soup
			 * @return
			 */
			public DTOS7.Res.Data fullFromSoup(final Map<String, Object> soup) {
				// Same overwrite-only rule as the request body: missing keys keep prior values,
				// and values must be PacketSection instances.
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}
				if (soup.containsKey("cipherLen")) {
					this.cipherLen = ((PacketSection) soup.get("cipherLen")).getBytes();
				}
				if (soup.containsKey("cipher")) {
					this.cipher = ((PacketSection) soup.get("cipher")).getBytes();
				}
				return this;
			}

		}

		/**
		 * 將當前對象轉換爲key/value map結構返回
		 *
		 * @return
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null) {
				soup.put("length", length);
			}
			if (header != null) {
				soup.put("header", header);
			}
			// The default differs from the request's "5337" and is overridden whenever command has
			// been set.
			soup.put("command", Util.hexString2Bytes("5338"));
			if (command != null) {
				soup.put("command", command);
			}
			if (data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * 完全從key/value map結構重新賦值
		 *
		 * @param soup
		 * @return
		 */
		public Res fullFromSoup(final Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The command falls back to "5338" when the map lacks "command", replacing whatever
			// value was held before.
			this.command = Util.hexString2Bytes("5338");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// Builds a fresh Data bound to this Res from the nested map; a missing "data" key
				// leaves the current Data unchanged.
				this.data = new DTOS7.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}
			return this;
		}

	}

}
