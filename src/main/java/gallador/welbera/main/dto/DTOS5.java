/*
 * Models one request/response message pair as byte-array fields, each with raw, Arrays.toString
 * and hex getters and a chaining setter. Req and Res each own an optional nested Data body:
 * buildData creates and attaches it, chained setters fill it, and closeBuilding returns to the
 * parent, so a whole message can be built in one expression. toSoup turns a message into a
 * string-keyed map with the body as a nested map. fullFromSoup reads fields back from a map whose
 * values are PacketSection objects. Both directions put in a fixed default command for each side
 * when no command is supplied.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOS5 
{
	/**
	 * Outgoing message: length, header and command bytes plus an optional Data body, with command
	 * defaulting to the bytes of hex "5335" whenever it is serialised or parsed.
	 */
	public static class Req 
	{
		public static class Data 
		{
			/**
			 * Lists the accepted storageType byte values; the order of the constants matches the
			 * indices that getStorageTypeOptionIndex returns, so "30" is option 0 and "31" is
			 * option 1.
			 */
			public enum StorageTypeOptions 
			{
				OPV使用内部密钥(Util.hexString2Bytes("30")),
				OPV使用外部密钥(Util.hexString2Bytes("31")),
				;
				private byte[] bin;
				StorageTypeOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}
			
			// fields
			private byte[] storageType = null;
			private byte[] algorithmKey = null;
			/**
			 * privateKeyLen and inputDataLen are stored as given; nothing in this class compares
			 * them with the lengths of privateKey or inputData.
			 */
			private byte[] privateKeyLen = null;
			private byte[] privateKey = null;
			private byte[] keyIndex = null;
			private byte[] inputDataLen = null;
			private byte[] inputData = null;
			/**
			 * Parent message handed back by closeBuilding; holding it does not make the parent's
			 * data field point at this instance.
			 */
			private Req wrapper = null;
			
			public Data(Req wrapper) 
			{
				this.wrapper = wrapper;
			}
			
			public byte[] getStorageTypeAsBin() {
				return this.storageType;
			}
			/**
			 * Renders the signed byte values in decimal list form, e.g. bytes {1, 2} give "[1,
			 * 2]", so values above 0x7F appear negative.
			 */
			public String getStorageTypeAsStr() {
				if (this.storageType == null) return null;
				return Arrays.toString(this.storageType);
			}
			public String getStorageTypeAsHex() {
				if (this.storageType == null) return null;
				return Util.bytes2HexString(this.storageType);
			}
			/**
			 * Keeps the caller's array reference without copying or validating it; any value is
			 * accepted, and an unrecognised one only makes getStorageTypeCn and
			 * getStorageTypeOptionIndex return null.
			 */
			public Data setStorageType(byte[] bytes) {
				this.storageType = bytes;
				return this;
			}
			// 返回枚举值的中文描述，未知值返回null
			public String getStorageTypeCn() {
				if (this.storageType == null) return null;
				// Matches by comparing the hex rendering of the whole array, so a two-byte value
				// never matches a one-byte option.
				if ("30".equals(Util.bytes2HexString(this.storageType))) return "使用内部密钥";
				if ("31".equals(Util.bytes2HexString(this.storageType))) return "使用外部密钥";
			return null;
			}
			// 返回枚举值在选项中的序号，未知值返回null
			public Integer getStorageTypeOptionIndex() {
				// Example: storageType {0x31} renders as "31", skips the first test and returns 1;
				// {0x32} falls through both tests to null.
				if (this.storageType == null) return null;
				if ("30".equals(Util.bytes2HexString(this.storageType))) return 0;
				if ("31".equals(Util.bytes2HexString(this.storageType))) return 1;
			return null;
			}
			
			public byte[] getAlgorithmKeyAsBin() {
				return this.algorithmKey;
			}
			public String getAlgorithmKeyAsStr() {
				if (this.algorithmKey == null) return null;
				return Arrays.toString(this.algorithmKey);
			}
			public String getAlgorithmKeyAsHex() {
				if (this.algorithmKey == null) return null;
				return Util.bytes2HexString(this.algorithmKey);
			}
			public Data setAlgorithmKey(byte[] bytes) {
				this.algorithmKey = bytes;
				return this;
			}
			
			public byte[] getPrivateKeyLenAsBin() {
				return this.privateKeyLen;
			}
			public String getPrivateKeyLenAsStr() {
				if (this.privateKeyLen == null) return null;
				return Arrays.toString(this.privateKeyLen);
			}
			public String getPrivateKeyLenAsHex() {
				if (this.privateKeyLen == null) return null;
				return Util.bytes2HexString(this.privateKeyLen);
			}
			public Data setPrivateKeyLen(byte[] bytes) {
				this.privateKeyLen = bytes;
				return this;
			}
			
			public byte[] getPrivateKeyAsBin() {
				return this.privateKey;
			}
			public String getPrivateKeyAsStr() {
				if (this.privateKey == null) return null;
				return Arrays.toString(this.privateKey);
			}
			public String getPrivateKeyAsHex() {
				if (this.privateKey == null) return null;
				return Util.bytes2HexString(this.privateKey);
			}
			public Data setPrivateKey(byte[] bytes) {
				this.privateKey = bytes;
				return this;
			}
			
			public byte[] getKeyIndexAsBin() {
				return this.keyIndex;
			}
			public String getKeyIndexAsStr() {
				if (this.keyIndex == null) return null;
				return Arrays.toString(this.keyIndex);
			}
			public String getKeyIndexAsHex() {
				if (this.keyIndex == null) return null;
				return Util.bytes2HexString(this.keyIndex);
			}
			public Data setKeyIndex(byte[] bytes) {
				this.keyIndex = bytes;
				return this;
			}
			
			public byte[] getInputDataLenAsBin() {
				return this.inputDataLen;
			}
			public String getInputDataLenAsStr() {
				if (this.inputDataLen == null) return null;
				return Arrays.toString(this.inputDataLen);
			}
			public String getInputDataLenAsHex() {
				if (this.inputDataLen == null) return null;
				return Util.bytes2HexString(this.inputDataLen);
			}
			public Data setInputDataLen(byte[] bytes) {
				this.inputDataLen = bytes;
				return this;
			}
			
			public byte[] getInputDataAsBin() {
				return this.inputData;
			}
			public String getInputDataAsStr() {
				if (this.inputData == null) return null;
				return Arrays.toString(this.inputData);
			}
			public String getInputDataAsHex() {
				if (this.inputData == null) return null;
				return Util.bytes2HexString(this.inputData);
			}
			public Data setInputData(byte[] bytes) {
				this.inputData = bytes;
				return this;
			}
			
			/**
			 * Ends a chained build and returns the parent Req, e.g.
			 * req.buildData().setKeyIndex(k).closeBuilding().toSoup().
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
			public Map<String, Object> toSoup() 
			{
				Map<String, Object> soup = new HashMap<String, Object>();
				// The "$option" entry is written only when storageType is set, and holds null when
				// the bytes match no option; HashMap accepts that null value.
				if (this.storageType != null) {
					soup.put("storageType", this.storageType);
					soup.put("storageType$option", this.getStorageTypeOptionIndex());
				}
				if (this.algorithmKey != null) {
					soup.put("algorithmKey", this.algorithmKey);
				}
				if (this.privateKeyLen != null) {
					soup.put("privateKeyLen", this.privateKeyLen);
				}
				if (this.privateKey != null) {
					soup.put("privateKey", this.privateKey);
				}
				if (this.keyIndex != null) {
					soup.put("keyIndex", this.keyIndex);
				}
				if (this.inputDataLen != null) {
					soup.put("inputDataLen", this.inputDataLen);
				}
				if (this.inputData != null) {
					soup.put("inputData", this.inputData);
				}
			return soup;
			}
			/**
			 * Each value present under a known key must be a PacketSection, or the cast throws
			 * ClassCastException. Keys absent from the map leave the current field values
			 * untouched, so repeated calls merge into this object rather than replacing it.
			 */
			public Data fullFromSoup(Map<String, Object> soup) 
			{
				if (soup.containsKey("storageType")) {
					this.storageType = ((PacketSection)soup.get("storageType")).getBytes();
				}
				if (soup.containsKey("algorithmKey")) {
					this.algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
				}
				if (soup.containsKey("privateKeyLen")) {
					this.privateKeyLen = ((PacketSection)soup.get("privateKeyLen")).getBytes();
				}
				if (soup.containsKey("privateKey")) {
					this.privateKey = ((PacketSection)soup.get("privateKey")).getBytes();
				}
				if (soup.containsKey("keyIndex")) {
					this.keyIndex = ((PacketSection)soup.get("keyIndex")).getBytes();
				}
				if (soup.containsKey("inputDataLen")) {
					this.inputDataLen = ((PacketSection)soup.get("inputDataLen")).getBytes();
				}
				if (soup.containsKey("inputData")) {
					this.inputData = ((PacketSection)soup.get("inputData")).getBytes();
				}
			return this;
			}
			
		}

		// fields
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		public byte[] getLengthAsBin() {
			return this.length;
		}
		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}
		/**
		 * The length is stored as given; toSoup copies it unchanged and never derives it from the
		 * header, command or body.
		 */
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin() {
			return this.header;
		}
		public String getHeaderAsStr() {
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}
		public Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin() {
			return this.command;
		}
		public String getCommandAsStr() {
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		/**
		 * Replaces any existing body with an empty one attached to this message, so fields set on
		 * the earlier Data no longer reach toSoup.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Returns a Data linked back to this message but not stored in it; its fields appear in
		 * toSoup only if this message already holds the same instance, which this method never
		 * arranges.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		/**
		 * Returns null until buildData or fullFromSoup with a "data" key has run.
		 */
		public Data getData() {
			return this.data;
		}
		public Map<String, Object> toSoup() 
		{
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// Writing the default first lets the next step overwrite it, so the map always has a
			// "command" entry: with no command set it holds the bytes of "5335", otherwise the
			// caller's bytes.
			soup.put("command", Util.hexString2Bytes("5335"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
		return soup;
		}
		public Req fullFromSoup(Map<String, Object> soup) 
		{
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			// when fixed value we just ignore whatever client side set before
			this.command = Util.hexString2Bytes("5335");
			// The default written just above is replaced only by a command section present in the
			// map, so a map without "command" resets a command set earlier through setCommand.
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// The "data" value must be a nested map; a fresh Data is built from it, so body
				// fields held before this call are dropped rather than merged.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
		return this;
		}
		
	}
	/**
	 * Incoming reply, laid out like Req but with an error/signature body and a default command
	 * from hex "5336".
	 */
	public static class Res 
	{
		public static class Data 
		{
			/**
			 * Only one error value is known, so getErrorCn and getErrorOptionIndex return null for
			 * every other error code.
			 */
			public enum ErrorOptions 
			{
				OPV无错误(Util.hexString2Bytes("3030")),
				;
				private byte[] bin;
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}
			
			// fields
			private byte[] error = null;
			/**
			 * signDataLen is kept as raw bytes; no code here checks it against the length of
			 * signData.
			 */
			private byte[] signDataLen = null;
			private byte[] signData = null;
			private Res wrapper = null;
			
			public Data(Res wrapper) 
			{
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {
				return this.error;
			}
			public String getErrorAsStr() {
				if (this.error == null) return null;
				return Arrays.toString(this.error);
			}
			public String getErrorAsHex() {
				if (this.error == null) return null;
				return Util.bytes2HexString(this.error);
			}
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			// 返回枚举值的中文描述，未知值返回null
			public String getErrorCn() {
				if (this.error == null) return null;
				// Like the request's option lookups, this compares the full hex rendering, so only
				// the exact two-byte value "3030" yields a description.
				if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
			return null;
			}
			// 返回枚举值在选项中的序号，未知值返回null
			public Integer getErrorOptionIndex() {
				if (this.error == null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
			return null;
			}
			
			public byte[] getSignDataLenAsBin() {
				return this.signDataLen;
			}
			public String getSignDataLenAsStr() {
				if (this.signDataLen == null) return null;
				return Arrays.toString(this.signDataLen);
			}
			public String getSignDataLenAsHex() {
				if (this.signDataLen == null) return null;
				return Util.bytes2HexString(this.signDataLen);
			}
			public Data setSignDataLen(byte[] bytes) {
				this.signDataLen = bytes;
				return this;
			}
			
			public byte[] getSignDataAsBin() {
				return this.signData;
			}
			public String getSignDataAsStr() {
				if (this.signData == null) return null;
				return Arrays.toString(this.signData);
			}
			public String getSignDataAsHex() {
				if (this.signData == null) return null;
				return Util.bytes2HexString(this.signData);
			}
			public Data setSignData(byte[] bytes) {
				this.signData = bytes;
				return this;
			}
			
			public Res closeBuilding() {
				return this.wrapper;
			}
			public Map<String, Object> toSoup() 
			{
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.error != null) {
					soup.put("error", this.error);
					// The option index goes into the map whenever error is set, as 0 for "3030"
					// and as null for any other code.
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (this.signDataLen != null) {
					soup.put("signDataLen", this.signDataLen);
				}
				if (this.signData != null) {
					soup.put("signData", this.signData);
				}
			return soup;
			}
			public Data fullFromSoup(Map<String, Object> soup) 
			{
				if (soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				if (soup.containsKey("signDataLen")) {
					this.signDataLen = ((PacketSection)soup.get("signDataLen")).getBytes();
				}
				if (soup.containsKey("signData")) {
					this.signData = ((PacketSection)soup.get("signData")).getBytes();
				}
			return this;
			}
			
		}

		// fields
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		public byte[] getLengthAsBin() {
			return this.length;
		}
		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (this.length == null) return null;
			return Util.bytes2HexString(this.length);
		}
		public Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin() {
			return this.header;
		}
		public String getHeaderAsStr() {
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin() {
			return this.command;
		}
		public String getCommandAsStr() {
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		/**
		 * Same attach-and-replace behaviour as Req.buildData: the previous body, if any, is
		 * discarded.
		 */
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
		public Map<String, Object> toSoup() 
		{
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// Defaults to the bytes of "5336" and is overwritten below when a command was set, so
			// "command" is always present in the result.
			soup.put("command", Util.hexString2Bytes("5336"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
		return soup;
		}
		public Res fullFromSoup(Map<String, Object> soup) 
		{
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			// when fixed value we just ignore whatever client side set before
			this.command = Util.hexString2Bytes("5336");
			// As in Req, the fixed default set just before is kept only when the map carries no
			// command section.
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// An unchecked cast: a "data" value that is not a map fails here, and any body
				// held before is replaced by the parsed one.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
		return this;
		}
		
	}
	
}
