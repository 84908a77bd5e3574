/*
 * Holds the request and response sides of one command exchange as nested builder objects whose
 * fields are raw byte arrays. Req and Res each carry length, header and command sections plus an
 * optional Data body. Data holds the command-specific fields and a reference to its owner, so a
 * chain of fluent setters can return to the owner through closeBuilding. toSoup flattens an object
 * into a string-keyed map with the Data map nested under "data", and fullFromSoup fills an object
 * from a map whose leaf values are PacketSection instances. Both directions fall back to fixed
 * default bytes for the command and tailSep sections when those are unset or absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for the two nested message classes and has no state of its own.
 */
public class DTOIA {

	/**
	 * Request message. Every section starts null, and toSoup leaves out each one that is still
	 * null, except command, which always gets a value.
	 */
	public static class Req {

		private byte[] length = null;
		private byte[] header = null;
		/**
		 * When left null, toSoup and fullFromSoup substitute the fixed bytes built from hex string
		 * 4941.
		 */
		private byte[] command = null;// IA
		/**
		 * Only buildData and fullFromSoup assign this field; newDataBuilder leaves it untouched.
		 */
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null)
				return null;
			// Renders the bytes as a list of signed decimal values rather than as text, e.g. the
			// two-byte array {1, 2} gives "[1, 2]". The other AsStr getters work the same way.
			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if (length == null)
				return null;
			return Util.bytes2HexString(length);
		}

		/**
		 * Stores the caller's array by reference without copying, so later changes to that array
		 * show up here and in any map built by toSoup.
		 */
		public Req setLength(byte[] bytes) {
			this.length = bytes;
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
			this.header = bytes;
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
			this.command = bytes;
			return this;
		}

		/**
		 * Replaces any earlier Data with a fresh empty one attached to this request and returns it
		 * for chained setters; closeBuilding on it leads back here.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Returns a Data linked to this request without storing it, so getData and toSoup do not
		 * see its fields, yet its closeBuilding still returns this request.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Puts the field arrays themselves into the map, not copies, and adds a key only for a
		 * section that is set.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			// The default is written first so that a command that was set overwrites it under the
			// same key; the map therefore always has a "command" entry.
			soup.put("command", Util.hexString2Bytes("4941"));
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}

		/**
		 * Overwrites only sections whose keys are present, so other values set earlier survive.
		 * Each present value must be a PacketSection, or the cast throws ClassCastException. A key
		 * mapped to null throws NullPointerException.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				header = ((PacketSection) soup.get("header")).getBytes();
			// Resets command to the default before the map is checked, so a previously set command
			// is lost when the map has no "command" key.
			command = Util.hexString2Bytes("4941");
			if (soup.containsKey("command"))
				command = ((PacketSection) soup.get("command")).getBytes();
			// Unchecked cast: the "data" value must itself be a map of PacketSection values. A new
			// Data replaces any existing one rather than being merged into it.
			if (soup.containsKey("data"))
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}

		/**
		 * Body of the request. Its fields are filled by chained setters and read back in binary,
		 * decimal-list or hex form, following the same null rules as the owner.
		 */
		public static class Data {
			private byte[] zmk = null;
			private byte[] businessKey = null;
			private byte[] separator = null;
			private byte[] zmkSolution = null;
			private byte[] lmkSolution = null;
			private byte[] keyCheckType = null;
			private byte[] tailSep;
			private byte[] tail;
			/**
			 * Owner passed in at construction. It is the only link back, since the owner may not
			 * hold this Data when newDataBuilder created it.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getZmkAsBin() {
				return zmk;
			}

			public String getZmkAsStr() {
				if (zmk == null)
					return null;
				return Arrays.toString(zmk);
			}

			public String getZmkAsHex() {
				if (zmk == null)
					return null;
				return Util.bytes2HexString(zmk);
			}

			public DTOIA.Req.Data setZmk(byte[] bytes) {
				this.zmk = bytes;
				return this;
			}

			public byte[] getBusinessKeyAsBin() {
				return businessKey;
			}

			public String getBusinessKeyAsStr() {
				if (businessKey == null)
					return null;
				return Arrays.toString(businessKey);
			}

			public String getBusinessKeyAsHex() {
				if (businessKey == null)
					return null;
				return Util.bytes2HexString(businessKey);
			}

			public DTOIA.Req.Data setBusinessKey(byte[] bytes) {
				this.businessKey = bytes;
				return this;
			}

			public byte[] getSeparatorAsBin() {
				return separator;
			}

			public String getSeparatorAsStr() {
				if (separator == null)
					return null;
				return Arrays.toString(separator);
			}

			public String getSeparatorAsHex() {
				if (separator == null)
					return null;
				return Util.bytes2HexString(separator);
			}

			public DTOIA.Req.Data setSeparator(byte[] bytes) {
				this.separator = bytes;
				return this;
			}

			public byte[] getZmkSolutionAsBin() {
				return zmkSolution;
			}

			public String getZmkSolutionAsStr() {
				if (zmkSolution == null)
					return null;
				return Arrays.toString(zmkSolution);
			}

			public String getZmkSolutionAsHex() {
				if (zmkSolution == null)
					return null;
				return Util.bytes2HexString(zmkSolution);
			}

			public DTOIA.Req.Data setZmkSolution(byte[] bytes) {
				this.zmkSolution = bytes;
				return this;
			}

			public byte[] getLmkSolutionAsBin() {
				return lmkSolution;
			}

			public String getLmkSolutionAsStr() {
				if (lmkSolution == null)
					return null;
				return Arrays.toString(lmkSolution);
			}

			public String getLmkSolutionAsHex() {
				if (lmkSolution == null)
					return null;
				return Util.bytes2HexString(lmkSolution);
			}

			public DTOIA.Req.Data setLmkSolution(byte[] bytes) {
				this.lmkSolution = bytes;
				return this;
			}

			public byte[] getKeyCheckTypeAsBin() {
				return keyCheckType;
			}

			public String getKeyCheckTypeAsStr() {
				if (keyCheckType == null)
					return null;
				return Arrays.toString(keyCheckType);
			}

			public String getKeyCheckTypeAsHex() {
				if (keyCheckType == null)
					return null;
				return Util.bytes2HexString(keyCheckType);
			}

			public DTOIA.Req.Data setKeyCheckType(byte[] bytes) {
				this.keyCheckType = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null)
					return null;
				return Arrays.toString(tailSep);
			}

			public String getTailSepAsHex() {
				if (tailSep == null)
					return null;
				return Util.bytes2HexString(tailSep);
			}

			public DTOIA.Req.Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null)
					return null;
				return Arrays.toString(tail);
			}

			public String getTailAsHex() {
				if (tail == null)
					return null;
				return Util.bytes2HexString(tail);
			}

			public DTOIA.Req.Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}

			/**
			 * Ends a setter chain by returning the owning request, e.g.
			 * req.buildData().setZmk(a).setTail(b).closeBuilding() yields req again.
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * Follows the same pattern as Req.toSoup: null fields are left out, but tailSep is
			 * always present, holding the default bytes from hex string 3139 unless a value was
			 * set.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (zmk != null)
					soup.put("zmk", zmk);
				if (businessKey != null)
					soup.put("businessKey", businessKey);
				if (separator != null)
					soup.put("separator", separator);
				if (zmkSolution != null)
					soup.put("zmkSolution", zmkSolution);
				if (lmkSolution != null)
					soup.put("lmkSolution", lmkSolution);
				if (keyCheckType != null)
					soup.put("keyCheckType", keyCheckType);
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (tailSep != null)
					soup.put("tailSep", tailSep);
				if (tail != null)
					soup.put("tail", tail);
				return soup;
			}

			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("zmk"))
					zmk = ((PacketSection) soup.get("zmk")).getBytes();
				if (soup.containsKey("businessKey"))
					businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
				if (soup.containsKey("separator"))
					separator = ((PacketSection) soup.get("separator")).getBytes();
				if (soup.containsKey("zmkSolution"))
					zmkSolution = ((PacketSection) soup.get("zmkSolution")).getBytes();
				if (soup.containsKey("lmkSolution"))
					lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
				if (soup.containsKey("keyCheckType"))
					keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
				// tailSep is reset to its default first, whereas every other field keeps its old
				// value when its key is absent.
				tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))
					tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))
					tail = ((PacketSection) soup.get("tail")).getBytes();
				return this;
			}
		}
	}

	/**
	 * Response counterpart of Req with the same section layout and map rules. Its command default
	 * comes from hex string 4942, and its Data carries result fields instead of request inputs.
	 */
	public static class Res {

		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;// IB
		/**
		 * Follows the same rules as Req.data: buildData and fullFromSoup replace it, and
		 * newDataBuilder leaves it alone.
		 */
		private Data data = null;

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
			this.length = bytes;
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
			this.header = bytes;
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

		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			soup.put("command", Util.hexString2Bytes("4942"));
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}

		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				header = ((PacketSection) soup.get("header")).getBytes();
			command = Util.hexString2Bytes("4942");
			if (soup.containsKey("command"))
				command = ((PacketSection) soup.get("command")).getBytes();
			if (soup.containsKey("data"))
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}

		/**
		 * Body of the response. Its error field drives the two lookup methods below, and toSoup
		 * adds the derived option index next to the raw error bytes.
		 */
		public static class Data {
			private byte[] error = null;
			private byte[] zpkZmkHead = null;
			private byte[] zpkZmk = null;
			private byte[] zpkLmkHead = null;
			private byte[] zpkLmk = null;
			private byte[] keyCheck = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			private Res wrapper = null;

			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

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

			public DTOIA.Res.Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}

			/**
			 * Maps the error bytes, through their hex form, to a Chinese description, e.g. hex
			 * 3030 returns the text for no error and hex 3830 the text for a data length error.
			 * Any code outside the seven listed returns null, the same as when no error is set.
			 */
			public String getErrorCn() {
				if (error == null)
					return null;
				if ("3030".equals(Util.bytes2HexString(error)))
					return "无错误";
				if ("3130".equals(Util.bytes2HexString(error)))
					return "ZMK 奇偶校验错";
				if ("3132".equals(Util.bytes2HexString(error)))
					return "用户存储区中没有装载密钥";
				if ("3133".equals(Util.bytes2HexString(error)))
					return "LMK 错误";
				if ("3135".equals(Util.bytes2HexString(error)))
					return "输入数据错";
				if ("3231".equals(Util.bytes2HexString(error)))
					return "无效用户存储区索引";
				if ("3830".equals(Util.bytes2HexString(error)))
					return "数据长度错误";
				return null;
			}

			/**
			 * Returns the position of the error code in ErrorOptions order, e.g. hex 3030 gives 0,
			 * hex 3133 gives 3 and hex 3830 gives 6; unlisted codes give null. This ladder,
			 * getErrorCn and the enum must be kept in step when a code is added.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null)
					return null;
				if ("3030".equals(Util.bytes2HexString(error)))
					return 0;
				if ("3130".equals(Util.bytes2HexString(error)))
					return 1;
				if ("3132".equals(Util.bytes2HexString(error)))
					return 2;
				if ("3133".equals(Util.bytes2HexString(error)))
					return 3;
				if ("3135".equals(Util.bytes2HexString(error)))
					return 4;
				if ("3231".equals(Util.bytes2HexString(error)))
					return 5;
				if ("3830".equals(Util.bytes2HexString(error)))
					return 6;
				return null;
			}

			public byte[] getZpkZmkHeadAsBin() {
				return zpkZmkHead;
			}

			public String getZpkZmkHeadAsStr() {
				if (zpkZmkHead == null)
					return null;
				return Arrays.toString(zpkZmkHead);
			}

			public String getZpkZmkHeadAsHex() {
				if (zpkZmkHead == null)
					return null;
				return Util.bytes2HexString(zpkZmkHead);
			}

			public DTOIA.Res.Data setZpkZmkHead(byte[] bytes) {
				this.zpkZmkHead = bytes;
				return this;
			}

			public byte[] getZpkZmkAsBin() {
				return zpkZmk;
			}

			public String getZpkZmkAsStr() {
				if (zpkZmk == null)
					return null;
				return Arrays.toString(zpkZmk);
			}

			public String getZpkZmkAsHex() {
				if (zpkZmk == null)
					return null;
				return Util.bytes2HexString(zpkZmk);
			}

			public DTOIA.Res.Data setZpkZmk(byte[] bytes) {
				this.zpkZmk = bytes;
				return this;
			}

			public byte[] getZpkLmkHeadAsBin() {
				return zpkLmkHead;
			}

			public String getZpkLmkHeadAsStr() {
				if (zpkLmkHead == null)
					return null;
				return Arrays.toString(zpkLmkHead);
			}

			public String getZpkLmkHeadAsHex() {
				if (zpkLmkHead == null)
					return null;
				return Util.bytes2HexString(zpkLmkHead);
			}

			public DTOIA.Res.Data setZpkLmkHead(byte[] bytes) {
				this.zpkLmkHead = bytes;
				return this;
			}

			public byte[] getZpkLmkAsBin() {
				return zpkLmk;
			}

			public String getZpkLmkAsStr() {
				if (zpkLmk == null)
					return null;
				return Arrays.toString(zpkLmk);
			}

			public String getZpkLmkAsHex() {
				if (zpkLmk == null)
					return null;
				return Util.bytes2HexString(zpkLmk);
			}

			public DTOIA.Res.Data setZpkLmk(byte[] bytes) {
				this.zpkLmk = bytes;
				return this;
			}

			public byte[] getKeyCheckAsBin() {
				return keyCheck;
			}

			public String getKeyCheckAsStr() {
				if (keyCheck == null)
					return null;
				return Arrays.toString(keyCheck);
			}

			public String getKeyCheckAsHex() {
				if (keyCheck == null)
					return null;
				return Util.bytes2HexString(keyCheck);
			}

			public DTOIA.Res.Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null)
					return null;
				return Arrays.toString(tailSep);
			}

			public String getTailSepAsHex() {
				if (tailSep == null)
					return null;
				return Util.bytes2HexString(tailSep);
			}

			public DTOIA.Res.Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null)
					return null;
				return Arrays.toString(tail);
			}

			public String getTailAsHex() {
				if (tail == null)
					return null;
				return Util.bytes2HexString(tail);
			}

			public DTOIA.Res.Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}

			public Res closeBuilding() {
				return wrapper;
			}

			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				// The error and its index are written together. For an unlisted code the
				// "error$option" entry is still present but holds null, which HashMap accepts.
				if (error != null) {
					soup.put("error", error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if (zpkZmkHead != null)
					soup.put("zpkZmkHead", zpkZmkHead);
				if (zpkZmk != null)
					soup.put("zpkZmk", zpkZmk);
				if (zpkLmkHead != null)
					soup.put("zpkLmkHead", zpkLmkHead);
				if (zpkLmk != null)
					soup.put("zpkLmk", zpkLmk);
				if (keyCheck != null)
					soup.put("keyCheck", keyCheck);
				// The default tailSep goes in first and is overwritten below only when a value was
				// set, so the key is always present.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (tailSep != null)
					soup.put("tailSep", tailSep);
				if (tail != null)
					soup.put("tail", tail);
				return soup;
			}

			/**
			 * Reads only the "error" key. The "error$option" entry that toSoup writes is not read
			 * back here, because getErrorOptionIndex recomputes the index from the bytes.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error"))
					error = ((PacketSection) soup.get("error")).getBytes();
				if (soup.containsKey("zpkZmkHead"))
					zpkZmkHead = ((PacketSection) soup.get("zpkZmkHead")).getBytes();
				if (soup.containsKey("zpkZmk"))
					zpkZmk = ((PacketSection) soup.get("zpkZmk")).getBytes();
				if (soup.containsKey("zpkLmkHead"))
					zpkLmkHead = ((PacketSection) soup.get("zpkLmkHead")).getBytes();
				if (soup.containsKey("zpkLmk"))
					zpkLmk = ((PacketSection) soup.get("zpkLmk")).getBytes();
				if (soup.containsKey("keyCheck"))
					keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
				// Resets tailSep to its default before the lookup, so an earlier value is dropped
				// when the map lacks the key.
				tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))
					tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))
					tail = ((PacketSection) soup.get("tail")).getBytes();
				return this;
			}

			/**
			 * Each constant pairs with one of the codes that getErrorCn and getErrorOptionIndex
			 * accept. ordinal() equals the index that getErrorOptionIndex returns for the same
			 * bytes, so the declaration order must not change independently.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
				OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
				OPV数据长度错误(Util.hexString2Bytes("3830"));

				/**
				 * Built once per constant when the enum is loaded. getBin hands out this same
				 * array, so a caller that modifies it changes the constant for all users.
				 */
				private byte[] bin;

				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return bin;
				}
			}
		}
	}
}
