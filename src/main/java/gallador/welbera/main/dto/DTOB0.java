/*
 * Holds both directions of one request/reply exchange as objects made of byte-array fields that
 * convert to and from string-keyed maps. Req and Res each carry length, header and command arrays,
 * plus a nested Data builder that points back to its owner. A caller can fill the outer object,
 * step into the payload with buildData, set payload fields and return with closeBuilding. toSoup
 * emits each non-null field as a byte array and nests the Data map under "data", while
 * fullFromSoup reads PacketSection values from a parsed map. In both directions command and
 * tailSep fall back to fixed defaults, and Res.Data also maps its error code to a label and an
 * option index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Container only: Req and Res are independent static nested classes and share no state.
 */
public class DTOB0 {
	
	/**
	 * 请求数据
	 */
	public static class Req {
		/**
		 * Each field stays null until it is set or parsed; toSoup skips null fields, and the AsStr
		 * and AsHex getters return null for them.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		/**
		 * Returns the stored array itself, so changes made through it alter this request.
		 */
		public byte[] getLengthAsBin() {
			return length;
		}
		
		/**
		 * Renders the raw signed byte values in decimal, for example {1, -2} gives "[1, -2]",
		 * unlike the AsHex form.
		 */
		public String getLengthAsStr() {
			if(length == null) return null;
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex() {
			if(length == null) return null;
			return Util.bytes2HexString(length);
		}
		
		/**
		 * Keeps the caller's array by reference, and passing null clears the field; returns this
		 * so setters can be chained.
		 */
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
	
		public byte[] getHeaderAsBin() {
			return header;
		}
		
		public String getHeaderAsStr() {
			if(header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex() {
			if(header == null) return null;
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
			if(command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex() {
			if(command == null) return null;
			return Util.bytes2HexString(command);
		}
		
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
	
		/**
		 * Creates a fresh Data, attaches it as this request's data in place of any earlier one,
		 * and returns it for chained payload setting.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		
		/**
		 * Unlike buildData, the returned Data is not attached, so getData and toSoup never see it,
		 * although its closeBuilding still returns this request.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		public Data getData() {
			return this.data;
		}
	
		/**
		 * Builds a map of only the non-null fields, whose values are the stored arrays themselves;
		 * the data entry is a nested map.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> superSoup = new HashMap<String, Object>();
			if (length != null) superSoup.put("length", length);
			if (header != null) superSoup.put("header", header);
			// The fixed command default is written first and replaced on the next line when
			// command is set, so the map has a command entry even for a fresh Req.
			superSoup.put("command", com.welbera.proto.Util.hexString2Bytes("4230"));
			if (command != null) superSoup.put("command", command);
			if (data != null) superSoup.put("data", data.toSoup());
			return superSoup;
		}
	
		/**
		 * Fills this object from a parsed map whose values must be PacketSection instances, and a
		 * value of another type throws ClassCastException. An absent key leaves the current field
		 * untouched, except command, which is reset to the default first.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				this.length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				this.header = ((PacketSection) soup.get("header")).getBytes();
			this.command = com.welbera.proto.Util.hexString2Bytes("4230");
			if (soup.containsKey("command"))
				this.command = ((PacketSection) soup.get("command")).getBytes();
			if (soup.containsKey("data"))
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}
	
		/**
		 * Payload of the request; its fields follow the same null rules as the outer ones, and
		 * wrapper ties it back to its owner for closeBuilding.
		 */
		public static class Data {
			private byte[] keyType = null;
			private byte[] key = null;
			private byte[] keySolution = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			/**
			 * Set once in the constructor and never changed afterwards.
			 */
			private Req wrapper = null;
	
			public Data(Req wrapper) {
				super();
				this.wrapper = wrapper;
			}
	
			public byte[] getKeyTypeAsBin() {
				return keyType;
			}
			
			public String getKeyTypeAsStr() {
				if(keyType == null) return null;
				return Arrays.toString(keyType);
			}
			
			public String getKeyTypeAsHex() {
				if(keyType == null) return null;
				return Util.bytes2HexString(keyType);
			}
			
			public Data setKeyType(byte[] bytes) {
				this.keyType = bytes;
				return this;
			}
		
			public byte[] getKeyAsBin() {
				return key;
			}
			
			public String getKeyAsStr() {
				if(key == null) return null;
				return Arrays.toString(key);
			}
			
			public String getKeyAsHex() {
				if(key == null) return null;
				return Util.bytes2HexString(key);
			}
			
			public Data setKey(byte[] bytes) {
				this.key = bytes;
				return this;
			}
		
			public byte[] getKeySolutionAsBin() {
				return keySolution;
			}
			
			public String getKeySolutionAsStr() {
				if(keySolution == null) return null;
				return Arrays.toString(keySolution);
			}
			
			public String getKeySolutionAsHex() {
				if(keySolution == null) return null;
				return Util.bytes2HexString(keySolution);
			}
			
			public Data setKeySolution(byte[] bytes) {
				this.keySolution = bytes;
				return this;
			}
		
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			
			public String getTailSepAsStr() {
				if(tailSep == null) return null;
				return Arrays.toString(tailSep);
			}
			
			public String getTailSepAsHex() {
				if(tailSep == null) return null;
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
		
			public byte[] getTailAsBin() {
				return tail;
			}
			
			public String getTailAsStr() {
				if(tail == null) return null;
				return Arrays.toString(tail);
			}
			
			public String getTailAsHex() {
				if(tail == null) return null;
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			/**
			 * Ends the nested builder chain, so
			 * req.buildData().setKey(k).closeBuilding().setHeader(h) continues on the same Req.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
	
			/**
			 * Like the outer toSoup it holds only non-null fields, but tailSep is always present
			 * because the default is written before a set tailSep replaces it.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> superSoup = new HashMap<String, Object>();
				if (keyType != null) superSoup.put("keyType", keyType);
				if (key != null) superSoup.put("key", key);
				if (keySolution != null) superSoup.put("keySolution", keySolution);
				superSoup.put("tailSep", com.welbera.proto.Util.hexString2Bytes("3139"));
				if (tailSep != null) superSoup.put("tailSep", tailSep);
				if (tail != null) superSoup.put("tail", tail);
				return superSoup;
			}
	
			/**
			 * Reads PacketSection values for each present key. tailSep is reset to its default
			 * before the lookup, so a map without tailSep discards any earlier value, while other
			 * absent keys keep theirs.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("keyType"))
					this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
				if (soup.containsKey("key"))
					this.key = ((PacketSection) soup.get("key")).getBytes();
				if (soup.containsKey("keySolution"))
					this.keySolution = ((PacketSection) soup.get("keySolution")).getBytes();
				this.tailSep = com.welbera.proto.Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				return this;
			}
		}
	
	}
	
	/**
	 * 回复数据
	 */
	public static class Res {
		/**
		 * Same layout and null rules as the request fields; only the command default and the
		 * payload fields differ.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		public byte[] getLengthAsBin() {
			return length;
		}
		
		public String getLengthAsStr() {
			if(length == null) return null;
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex() {
			if(length == null) return null;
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
			if(header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex() {
			if(header == null) return null;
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
			if(command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex() {
			if(command == null) return null;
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
			return this.data;
		}
	
		public Map<String, Object> toSoup() {
			Map<String, Object> superSoup = new HashMap<String, Object>();
			if (length != null) superSoup.put("length", length);
			if (header != null) superSoup.put("header", header);
			// The reply's command default differs from the request's, so a bare Res and a bare Req
			// produce distinct command entries.
			superSoup.put("command", com.welbera.proto.Util.hexString2Bytes("4231"));
			if (command != null) superSoup.put("command", command);
			if (data != null) superSoup.put("data", data.toSoup());
			return superSoup;
		}
	
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length"))
				this.length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header"))
				this.header = ((PacketSection) soup.get("header")).getBytes();
			// Reset before the lookup, so a map without command yields the reply default rather
			// than any earlier value.
			this.command = com.welbera.proto.Util.hexString2Bytes("4231");
			if (soup.containsKey("command"))
				this.command = ((PacketSection) soup.get("command")).getBytes();
			if (soup.containsKey("data"))
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}
	
		/**
		 * Reply payload; besides the raw accessors it interprets the error field against seven
		 * known codes.
		 */
		public static class Data {
			private byte[] error = null;
			private byte[] lmkHead = null;
			private byte[] lmk = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			private Res wrapper = null;
	
			/**
			 * Each constant carries the code bytes that getErrorCn and getErrorOptionIndex compare
			 * against, and its declaration order matches the indexes that getErrorOptionIndex
			 * returns.
			 */
			public enum ErrorOptions {
				OPV无错误(com.welbera.proto.Util.hexString2Bytes("3030")),
				OPVZMK奇偶校验错(com.welbera.proto.Util.hexString2Bytes("3130")),
				OPV用户存储区中没有装载密钥(com.welbera.proto.Util.hexString2Bytes("3132")),
				OPVLMK错误(com.welbera.proto.Util.hexString2Bytes("3133")),
				OPV输入数据错(com.welbera.proto.Util.hexString2Bytes("3135")),
				OPV不在授权状态(com.welbera.proto.Util.hexString2Bytes("3137")),
				OPV无效用户存储区索引(com.welbera.proto.Util.hexString2Bytes("3231")),
				;
		
				private byte[] bin = null;
		
				private ErrorOptions(byte[] bytes) {
					this.bin = bytes;
				}
		
				/**
				 * Returns the array held by the constant itself, so writing into it would alter
				 * the constant for every user.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}
	
			public Data(Res wrapper) {
				super();
				this.wrapper = wrapper;
			}
	
			public byte[] getErrorAsBin() {
				return error;
			}
			
			public String getErrorAsStr() {
				if(error == null) return null;
				return Arrays.toString(error);
			}
			
			public String getErrorAsHex() {
				if(error == null) return null;
				return Util.bytes2HexString(error);
			}
			
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			
			/**
			 * Converts error to hex with Util.bytes2HexString and compares it with each known code
			 * in turn. A null error, an unknown code, or hex spelled differently from these
			 * literals gives null.
			 */
			public String getErrorCn() {
				if(error == null)
					return null;
				if("3030".equals(Util.bytes2HexString(error)))
					return "无错误";
				if("3130".equals(Util.bytes2HexString(error)))
					return "ZMK 奇偶校验错";
				if("3132".equals(Util.bytes2HexString(error)))
					return "用户存储区中没有装载密钥";
				if("3133".equals(Util.bytes2HexString(error)))
					return "LMK 错误";
				if("3135".equals(Util.bytes2HexString(error)))
					return "输入数据错";
				if("3137".equals(Util.bytes2HexString(error)))
					return "不在授权状态";
				if("3231".equals(Util.bytes2HexString(error)))
					return "无效用户存储区索引";
				return null;
			}
			
			/**
			 * Returns the position of the matched code in ErrorOptions order, so
			 * ErrorOptions.values()[index].getBin() carries the same code; for example, error hex
			 * "3133" gives 3. A null or unknown error gives null, which must not be unboxed into
			 * an int.
			 */
			public Integer getErrorOptionIndex() {
				if(error == null)
					return null;
				if("3030".equals(Util.bytes2HexString(error)))
					return 0;
				if("3130".equals(Util.bytes2HexString(error)))
					return 1;
				if("3132".equals(Util.bytes2HexString(error)))
					return 2;
				if("3133".equals(Util.bytes2HexString(error)))
					return 3;
				if("3135".equals(Util.bytes2HexString(error)))
					return 4;
				if("3137".equals(Util.bytes2HexString(error)))
					return 5;
				if("3231".equals(Util.bytes2HexString(error)))
					return 6;
				return null;
			}
		
			public byte[] getLmkHeadAsBin() {
				return lmkHead;
			}
			
			public String getLmkHeadAsStr() {
				if(lmkHead == null) return null;
				return Arrays.toString(lmkHead);
			}
			
			public String getLmkHeadAsHex() {
				if(lmkHead == null) return null;
				return Util.bytes2HexString(lmkHead);
			}
			
			public Data setLmkHead(byte[] bytes) {
				this.lmkHead = bytes;
				return this;
			}
		
			public byte[] getLmkAsBin() {
				return lmk;
			}
			
			public String getLmkAsStr() {
				if(lmk == null) return null;
				return Arrays.toString(lmk);
			}
			
			public String getLmkAsHex() {
				if(lmk == null) return null;
				return Util.bytes2HexString(lmk);
			}
			
			public Data setLmk(byte[] bytes) {
				this.lmk = bytes;
				return this;
			}
		
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			
			public String getTailSepAsStr() {
				if(tailSep == null) return null;
				return Arrays.toString(tailSep);
			}
			
			public String getTailSepAsHex() {
				if(tailSep == null) return null;
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
		
			public byte[] getTailAsBin() {
				return tail;
			}
			
			public String getTailAsStr() {
				if(tail == null) return null;
				return Arrays.toString(tail);
			}
			
			public String getTailAsHex() {
				if(tail == null) return null;
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			/**
			 * Returns the owning Res so chained calls resume on the reply, as closeBuilding does
			 * for Req.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}
	
			/**
			 * error$option is added only alongside error, and it holds null when the code is not
			 * one of the seven, since HashMap accepts null values.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> superSoup = new HashMap<String, Object>();
				if (error != null) {
					superSoup.put("error", error);
					superSoup.put("error$option", getErrorOptionIndex());
				}
				if (lmkHead != null) superSoup.put("lmkHead", lmkHead);
				if (lmk != null) superSoup.put("lmk", lmk);
				// As in the request payload, tailSep always appears: it is defaulted first and
				// replaced when set.
				superSoup.put("tailSep", com.welbera.proto.Util.hexString2Bytes("3139"));
				if (tailSep != null) superSoup.put("tailSep", tailSep);
				if (tail != null) superSoup.put("tail", tail);
				return superSoup;
			}
	
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error"))
					this.error = ((PacketSection) soup.get("error")).getBytes();
				if (soup.containsKey("lmkHead"))
					this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
				if (soup.containsKey("lmk"))
					this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
				// Reset to the default before the lookup, so an absent tailSep key never keeps an
				// earlier value, while absent error, lmkHead, lmk and tail keys leave their fields
				// unchanged.
				this.tailSep = com.welbera.proto.Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				return this;
			}
		}
	
	}

}
