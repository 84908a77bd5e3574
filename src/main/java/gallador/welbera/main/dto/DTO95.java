/*
 * Models one request/response command pair as mutable holders of raw byte sections, with null
 * meaning a section is absent. Req and Res each carry length, header and command sections plus a
 * nested Data body that keeps a back-reference to its enclosing message. Callers build a message
 * fluently: setters return their own object, buildData attaches a new body, and closeBuilding on
 * that body returns to the message. toSoup flattens a message into a HashMap keyed by section
 * name, with the body's own map under "data"; fullFromSoup fills the fields from a map whose
 * entries are PacketSection objects. The response body also maps its error code to an enum
 * constant, an index and a Chinese message.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO95 {
	/**
	 * Outgoing message: length, header and command sections plus an optional Data body. The
	 * command falls back to fixed default bytes when unset, both when flattening and when filling
	 * from a map.
	 */
	public static class Req {
		/**
		 * Request body. Each section is a separate byte array, and no length field is checked
		 * against the array it describes. Every setter returns this so calls can be chained, for
		 * example req.buildData().setKey(k).setSln(s).closeBuilding() to get back to req.
		 */
		public static class Data {
			/**
			 * Each field holds the caller's array reference as given. The getters hand back that
			 * same array, so later changes to it by either side show in this object.
			 */
			private byte[] privateKeyLength  = null;
			private byte[] privateKey        = null;
			private byte[] keyLength         = null;
			private byte[] key               = null;
			private byte[] sln               = null;
			private byte[] tailSep           = null;
			private byte[] tail              = null;
			private Req    wrapper           = null;
			/**
			 * wrapper is only read by closeBuilding; constructing a Data does not attach it to the
			 * wrapper.
			 */
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getPrivateKeyLengthAsBin() {
				return privateKeyLength;
			}
			/**
			 * Renders the raw byte values in decimal, so the bytes {0x30, 0x31} give "[48, 49]".
			 * It returns null rather than "null" when unset, like every AsStr and AsHex getter
			 * here.
			 */
			public String getPrivateKeyLengthAsStr() {
				if (privateKeyLength==null) {
					return null;
				}
				return Arrays.toString(privateKeyLength);
			}
			/**
			 * Hex form comes from Util.bytes2HexString; like the other AsHex getters it returns
			 * null when the field is unset.
			 */
			public String getPrivateKeyLengthAsHex() {
				if (privateKeyLength==null) {
					return null;
				}
				return Util.bytes2HexString(privateKeyLength);
			}
			public Data setPrivateKeyLength(byte[] bytes) {
				this.privateKeyLength = bytes;
				return this;
			}
			public byte[] getPrivateKeyAsBin() {
				return privateKey;
			}
			public String getPrivateKeyAsStr() {
				if (privateKey==null) {
					return null;
				}
				return Arrays.toString(privateKey);
			}
			public String getPrivateKeyAsHex() {
				if (privateKey==null) {
					return null;
				}
				return Util.bytes2HexString(privateKey);
			}
			public Data setPrivateKey(byte[] bytes) {
				this.privateKey = bytes;
				return this;
			}
			public byte[] getKeyLengthAsBin() {
				return keyLength;
			}
			public String getKeyLengthAsStr() {
				if (keyLength==null) {
					return null;
				}
				return Arrays.toString(keyLength);
			}
			public String getKeyLengthAsHex() {
				if (keyLength==null) {
					return null;
				}
				return Util.bytes2HexString(keyLength);
			}
			public Data setKeyLength(byte[] bytes) {
				this.keyLength = bytes;
				return this;
			}
			public byte[] getKeyAsBin() {
				return key;
			}
			public String getKeyAsStr() {
				if (key==null) {
					return null;
				}
				return Arrays.toString(key);
			}
			public String getKeyAsHex() {
				if (key==null) {
					return null;
				}
				return Util.bytes2HexString(key);
			}
			public Data setKey(byte[] bytes) {
				this.key = bytes;
				return this;
			}
			public byte[] getSlnAsBin() {
				return sln;
			}
			public String getSlnAsStr() {
				if (sln==null) {
					return null;
				}
				return Arrays.toString(sln);
			}
			public String getSlnAsHex() {
				if (sln==null) {
					return null;
				}
				return Util.bytes2HexString(sln);
			}
			public Data setSln(byte[] bytes) {
				this.sln = bytes;
				return this;
			}
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			public String getTailSepAsStr() {
				if (tailSep==null) {
					return null;
				}
				return Arrays.toString(tailSep);
			}
			public String getTailSepAsHex() {
				if (tailSep==null) {
					return null;
				}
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
				if (tail==null) {
					return null;
				}
				return Arrays.toString(tail);
			}
			public String getTailAsHex() {
				if (tail==null) {
					return null;
				}
				return Util.bytes2HexString(tail);
			}
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			/**
			 * Ends the fluent chain on the body by returning the message it was created for. That
			 * message holds this body only if it came from buildData.
			 */
			public Req closeBuilding() {
				return wrapper;
			}
			/**
			 * Adds only the sections that are set, storing the arrays themselves with no copy. The
			 * nested map it returns is what Req.toSoup places under "data".
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if (privateKeyLength!=null) {
					soup.put("privateKeyLength", privateKeyLength);
				}
				if (privateKey!=null) {
					soup.put("privateKey", privateKey);
				}
				if (keyLength!=null) {
					soup.put("keyLength", keyLength);
				}
				if (key!=null) {
					soup.put("key", key);
				}
				if (sln!=null) {
					soup.put("sln", sln);
				}
				// The default is written first so that a set tailSep overwrites it under the same
				// key. The result is that the map always contains "tailSep", even when the field
				// is null.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (tailSep!=null) {
					soup.put("tailSep", tailSep);
				}
				if (tail!=null) {
					soup.put("tail", tail);
				}
				return soup;
			}
			/**
			 * Each present key must map to a PacketSection, otherwise the cast throws
			 * ClassCastException. Keys that are absent leave the current field values untouched,
			 * except for tailSep.
			 */
			public Data fullFromSoup(Map<String,Object> soup) {
				if (soup.containsKey("privateKeyLength")) {
					this.privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
				}
				if (soup.containsKey("privateKey")) {
					this.privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
				}
				if (soup.containsKey("keyLength")) {
					this.keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
				}
				if (soup.containsKey("key")) {
					this.key = ((PacketSection) soup.get("key")).getBytes();
				}
				if (soup.containsKey("sln")) {
					this.sln = ((PacketSection) soup.get("sln")).getBytes();
				}
				// tailSep is reset to the default before the map is checked. A map without
				// "tailSep" therefore replaces any earlier value with the default instead of
				// keeping it.
				tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
			
		}
		/**
		 * Message-level sections; data is null until buildData or fullFromSoup assigns it.
		 */
		private byte[]    length   = null;
		private byte[]    header   = null;
		private byte[]    command  = null;
		private Data      data     = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if (length==null) {
				return null;
			}
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if (length==null) {
				return null;
			}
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
			if (header==null) {
				return null;
			}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if (header==null) {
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
			if (command==null) {
				return null;
			}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if (command==null) {
				return null;
			}
			return Util.bytes2HexString(command);
		}
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Replaces any existing body with a new empty one bound to this message and returns it for
		 * chaining.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * The returned body is not stored in data. toSoup and getData ignore it unless the caller
		 * attaches it some other way.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return data;
		}
		/**
		 * The body is flattened recursively into its own map under "data". When data is null the
		 * "data" key is left out entirely.
		 */
		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<String,Object>();
			if (length!=null) {
				soup.put("length", length);
			}
			if (header!=null) {
				soup.put("header", header);
			}
			// The default command is always present in the result, and a set command replaces it.
			// An empty Req therefore flattens to a map holding only "command".
			soup.put("command", Util.hexString2Bytes("3935"));
			if (command!=null) {
				soup.put("command", command);
			}
			if (data!=null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		/**
		 * The "data" entry must be a Map, which the unchecked cast accepts; its values are cast to
		 * PacketSection inside Data.fullFromSoup. A new body replaces the old one only when that
		 * key is present.
		 */
		public Req fullFromSoup(Map<String,Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// Same override rule as toSoup: the default command is applied first, then replaced by
			// the map's value if the map has one.
			command = Util.hexString2Bytes("3935");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				this.data = new Data(this).fullFromSoup((Map<String,Object>) soup.get("data"));
			}
			return this;
		}
		
	}
	/**
	 * Incoming reply, with the same layout and flow as Req but a different default command and a
	 * body made of result sections.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Known error codes, declared in the same order as the indexes that
			 * getErrorOptionIndex returns. For example, code 3133 is the sixth constant and maps
			 * to index 5.
			 */
			public static enum ErrorOptions {
				/**
				 * 3030
				 */
				OPV无错误(Util.hexString2Bytes("3030")),
				/**
				 * 3034
				 */
				OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
				/**
				 * 3036
				 */
				OPV无效的加密标识(Util.hexString2Bytes("3036")),
				/**
				 * 3037
				 */
				OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
				/**
				 * 3130
				 */
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				/**
				 * 3133
				 */
				OPVLMK错误(Util.hexString2Bytes("3133")),
				/**
				 * 3135
				 */
				OPV输入数据错(Util.hexString2Bytes("3135")),
				/**
				 * 3437
				 */
				OPVDSP错误(Util.hexString2Bytes("3437")),
				/**
				 * 3736
				 */
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				/**
				 * 3830
				 */
				OPV输入数据长度错误(Util.hexString2Bytes("3830"))
				;
				/**
				 * Holds the code bytes built once from the hex text when the enum is loaded.
				 */
				private byte[] bin;
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * Unlike the request body, no section here has a default value, in either toSoup or
			 * fullFromSoup.
			 */
			private byte[] error          = null;
			private byte[] lmkHead        = null;
			private byte[] lmk            = null;
			private byte[] keyCheck       = null;
			private byte[] infoLen        = null;
			private byte[] info           = null;
			private Res wrapper          = null;
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			public byte[] getErrorAsBin() {
				return error;
			}
			public String getErrorAsStr() {
				if (error==null) {
					return null;
				}
				return Arrays.toString(error);
			}
			public String getErrorAsHex() {
				if (error==null) {
					return null;
				}
				return Util.bytes2HexString(error);
			}
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			/**
			 * Converts error to hex and compares it with each known code in turn, returning the
			 * matching Chinese message. It returns null both when error is unset and when the code
			 * is not in the list.
			 */
			public String getErrorCn() {
				if (error==null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}
				if ("3034".equals(Util.bytes2HexString(error))) {
					return "公钥不符合编码规则";
				}
				if ("3036".equals(Util.bytes2HexString(error))) {
					return "无效的加密标识";
				}
				if ("3037".equals(Util.bytes2HexString(error))) {
					return "无效的附加模式标识";
				}
				if ("3130".equals(Util.bytes2HexString(error))) {
					return "密钥奇偶校验错误";
				}
				if ("3133".equals(Util.bytes2HexString(error))) {
					return "LMK 错误";
				}
				if ("3135".equals(Util.bytes2HexString(error))) {
					return "输入数据错";
				}
				if ("3437".equals(Util.bytes2HexString(error))) {
					return "DSP 错误";
				}
				if ("3736".equals(Util.bytes2HexString(error))) {
					return "密钥块长度错误";
				}
				if ("3830".equals(Util.bytes2HexString(error))) {
					return "输入数据长度错误";
				}
				return null;
			}
			/**
			 * Uses the same code list as getErrorCn, so the index equals the matching ErrorOptions
			 * ordinal. For example, error bytes with hex 3437 give 7. An unknown code yields null.
			 */
			public Integer getErrorOptionIndex() {
				if (error==null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}
				if ("3034".equals(Util.bytes2HexString(error))) {
					return 1;
				}
				if ("3036".equals(Util.bytes2HexString(error))) {
					return 2;
				}
				if ("3037".equals(Util.bytes2HexString(error))) {
					return 3;
				}
				if ("3130".equals(Util.bytes2HexString(error))) {
					return 4;
				}
				if ("3133".equals(Util.bytes2HexString(error))) {
					return 5;
				}
				if ("3135".equals(Util.bytes2HexString(error))) {
					return 6;
				}
				if ("3437".equals(Util.bytes2HexString(error))) {
					return 7;
				}
				if ("3736".equals(Util.bytes2HexString(error))) {
					return 8;
				}
				if ("3830".equals(Util.bytes2HexString(error))) {
					return 9;
				}
				return null;
			}
			public byte[] getLmkHeadAsBin() {
				return lmkHead;
			}
			public String getLmkHeadAsStr() {
				if (lmkHead==null) {
					return null;
				}
				return Arrays.toString(lmkHead);
			}
			public String getLmkHeadAsHex() {
				if (lmkHead==null) {
					return null;
				}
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
				if (lmk==null) {
					return null;
				}
				return Arrays.toString(lmk);
			}
			public String getLmkAsHex() {
				if (lmk==null) {
					return null;
				}
				return Util.bytes2HexString(lmk);
			}
			public Data setLmk(byte[] bytes) {
				this.lmk = bytes;
				return this;
			}
			public byte[] getKeyCheckAsBin() {
				return keyCheck;
			}
			public String getKeyCheckAsStr() {
				if (keyCheck==null) {
					return null;
				}
				return Arrays.toString(keyCheck);
			}
			public String getKeyCheckAsHex() {
				if (keyCheck==null) {
					return null;
				}
				return Util.bytes2HexString(keyCheck);
			}
			public Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}
			public byte[] getInfoLenAsBin() {
				return infoLen;
			}
			public String getInfoLenAsStr() {
				if (infoLen==null) {
					return null;
				}
				return Arrays.toString(infoLen);
			}
			public String getInfoLenAsHex() {
				if (infoLen==null) {
					return null;
				}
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
				if (info==null) {
					return null;
				}
				return Arrays.toString(info);
			}
			public String getInfoAsHex() {
				if (info==null) {
					return null;
				}
				return Util.bytes2HexString(info);
			}
			public Data setInfo(byte[] bytes) {
				this.info = bytes;
				return this;
			}
			public Res closeBuilding() {
				return wrapper;
			}
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if (error!=null) {
					soup.put("error", error);
					// error$option is written whenever error is set, even if the code is unknown.
					// HashMap accepts the null index that getErrorOptionIndex returns in that
					// case.
					soup.put("error$option", getErrorOptionIndex());
				}
				if (lmkHead!=null) {
					soup.put("lmkHead", lmkHead);
				}
				if (lmk!=null) {
					soup.put("lmk", lmk);
				}
				if (keyCheck!=null) {
					soup.put("keyCheck", keyCheck);
				}
				if (infoLen!=null) {
					soup.put("infoLen", infoLen);
				}
				if (info!=null) {
					soup.put("info", info);
				}
				return soup;
			}
			/**
			 * Same contract as the request body: values must be PacketSection instances, and
			 * absent keys leave the existing fields unchanged.
			 */
			public Data fullFromSoup(Map<String,Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error")).getBytes();
				}
				if (soup.containsKey("lmkHead")) {
					this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
				}
				if (soup.containsKey("lmk")) {
					this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
				}
				if (soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
				}
				if (soup.containsKey("infoLen")) {
					this.infoLen = ((PacketSection) soup.get("infoLen")).getBytes();
				}
				if (soup.containsKey("info")) {
					this.info = ((PacketSection) soup.get("info")).getBytes();
				}
				return this;
			}
			
		}
		private byte[]    length  = null;
		private byte[]    header  = null;
		private byte[]    command = null;
		private Data      data    = null;
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if (length==null) {
				return null;
			}
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if (length==null) {
				return null;
			}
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
			if (header==null) {
				return null;
			}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if (header==null) {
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
			if (command==null) {
				return null;
			}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if (command==null) {
				return null;
			}
			return Util.bytes2HexString(command);
		}
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		/**
		 * Same attach-and-return behaviour as Req.buildData; newDataBuilder below likewise leaves
		 * data unset.
		 */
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
			if (length!=null) {
				soup.put("length", length);
			}
			if (header!=null) {
				soup.put("header", header);
			}
			// The response uses its own default command bytes, which a set command overwrites as
			// in Req.toSoup.
			soup.put("command", Util.hexString2Bytes("3936"));
			if (command!=null) {
				soup.put("command", command);
			}
			if (data!=null) {
				soup.put("data", data.toSoup());
			}
			return soup;
		}
		public Res fullFromSoup(Map<String,Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The default response command is applied before the map is read, so a map without
			// "command" still leaves command non-null.
			command = Util.hexString2Bytes("3936");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// The rebuilt body is bound to this Res, so closeBuilding on the result returns
				// this message.
				this.data = new Data(this).fullFromSoup((Map<String,Object>) soup.get("data"));
			}
			return this;
		}
		
	}
}
