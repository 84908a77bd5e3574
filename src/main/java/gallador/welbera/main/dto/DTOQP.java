/*
 * Models the request and response packets of the QP command as mutable holders of raw byte fields,
 * and converts them to and from string-keyed maps. Req and Res each carry length, header and
 * command fields plus a nested Data part. Callers set fields through chained setters, attach a
 * Data with buildData, fill it, then return to the parent with closeBuilding. toSoup flattens a
 * packet into a map whose "data" entry is itself a map, and fullFromSoup reads the same keys back,
 * expecting PacketSection values. The response Data also matches its error code against the
 * fourteen ErrorOptions constants.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** QP	指令的请求与响应报文。 */
public class DTOQP {
	/**
	 * Response side of the command; its Data part holds the error code, private key length,
	 * private key and a trailing separator and tail.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Known error codes, each holding the bytes produced from its hex string; the constant
			 * order matches the indexes returned by getErrorOptionIndex.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV无效的私钥类型(Util.hexString2Bytes("3033")),
				OPV无效私钥标记(Util.hexString2Bytes("3034")),
				OPV无效的哈希标识(Util.hexString2Bytes("3035")),
				OPV无效的签名标识(Util.hexString2Bytes("3036")),
				OPV无效的附加标识(Util.hexString2Bytes("3037")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV私钥错误(Util.hexString2Bytes("3439")),
				OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
				OPV公钥长度错误(Util.hexString2Bytes("3736")),
				OPV私钥长度错误(Util.hexString2Bytes("3738")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"));
				private byte[] bin;
				ErrorOptions(byte[] bin){ this.bin = bin; }
				public byte[] getBin(){ return this.bin; }
			}
			/**
			 * Raw error code bytes; stays null until set or read from a map, and every error
			 * accessor returns null in that case.
			 */
			private byte[] error = null;
			private byte[] privateLen = null;
			private byte[] privateKey = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * Parent packet, returned by closeBuilding so a chain of setters can continue on the
			 * Res.
			 */
			private Res wrapper = null;
			public Data(Res res){ this.wrapper = res; }
			public byte[] getErrorAsBin(){
				return this.error;
			}
			/**
			 * Arrays.toString gives signed decimal byte values, not text: bytes {1, -1} become
			 * "[1, -1]".
			 */
			public String getErrorAsStr(){
				if(this.error == null){return null;}
				return Arrays.toString(this.error);
			}
			public String getErrorAsHex(){
				if(this.error == null){return null;}
				return Util.bytes2HexString(this.error);
			}
			public Data setError(byte[] x){
				this.error = x;
				return this;
			}
			/**
			 * Converts the error to hex and compares it against each known code in turn, returning
			 * its Chinese description; a null error or an unlisted code gives null.
			 */
			public String getErrorCn(){
				if(this.error == null){ return null; }
				if("3030".equals(Util.bytes2HexString(this.error))){ return "无错误"; }
				if("3033".equals(Util.bytes2HexString(this.error))){ return "无效的私钥类型"; }
				if("3034".equals(Util.bytes2HexString(this.error))){ return "无效私钥标记"; }
				if("3035".equals(Util.bytes2HexString(this.error))){ return "无效的哈希标识"; }
				if("3036".equals(Util.bytes2HexString(this.error))){ return "无效的签名标识"; }
				if("3037".equals(Util.bytes2HexString(this.error))){ return "无效的附加标识"; }
				if("3133".equals(Util.bytes2HexString(this.error))){ return "LMK 错误"; }
				if("3135".equals(Util.bytes2HexString(this.error))){ return "输入数据错"; }
				if("3437".equals(Util.bytes2HexString(this.error))){ return "DSP 错误"; }
				if("3439".equals(Util.bytes2HexString(this.error))){ return "私钥错误"; }
				if("3734".equals(Util.bytes2HexString(this.error))){ return "无效摘要信息语法（仅仅无哈希模式）"; }
				if("3736".equals(Util.bytes2HexString(this.error))){ return "公钥长度错误"; }
				if("3738".equals(Util.bytes2HexString(this.error))){ return "私钥长度错误"; }
				if("3830".equals(Util.bytes2HexString(this.error))){ return "输入数据长度错误"; }
				return null;
			}
			/**
			 * Returns the ErrorOptions position of the error so it lines up with
			 * ErrorOptions.values(); for example an error whose hex is "3133" yields 6, the index
			 * of OPVLMK错误. Unknown codes give null rather than -1.
			 */
			public Integer getErrorOptionIndex(){
				if(this.error == null){ return null; }
				if("3030".equals(Util.bytes2HexString(this.error))){ return 0; }
				if("3033".equals(Util.bytes2HexString(this.error))){ return 1; }
				if("3034".equals(Util.bytes2HexString(this.error))){ return 2; }
				if("3035".equals(Util.bytes2HexString(this.error))){ return 3; }
				if("3036".equals(Util.bytes2HexString(this.error))){ return 4; }
				if("3037".equals(Util.bytes2HexString(this.error))){ return 5; }
				if("3133".equals(Util.bytes2HexString(this.error))){ return 6; }
				if("3135".equals(Util.bytes2HexString(this.error))){ return 7; }
				if("3437".equals(Util.bytes2HexString(this.error))){ return 8; }
				if("3439".equals(Util.bytes2HexString(this.error))){ return 9; }
				if("3734".equals(Util.bytes2HexString(this.error))){ return 10; }
				if("3736".equals(Util.bytes2HexString(this.error))){ return 11; }
				if("3738".equals(Util.bytes2HexString(this.error))){ return 12; }
				if("3830".equals(Util.bytes2HexString(this.error))){ return 13; }
				return null;
			}
			public byte[] getPrivateLenAsBin(){
				return this.privateLen;
			}
			public String getPrivateLenAsStr(){
				if(this.privateLen == null){return null;}
				return Arrays.toString(this.privateLen);
			}
			public String getPrivateLenAsHex(){
				if(this.privateLen == null){return null;}
				return Util.bytes2HexString(this.privateLen);
			}
			public Data setPrivateLen(byte[] x){
				this.privateLen = x;
				return this;
			}
			public byte[] getPrivateKeyAsBin(){
				return this.privateKey;
			}
			public String getPrivateKeyAsStr(){
				if(this.privateKey == null){return null;}
				return Arrays.toString(this.privateKey);
			}
			public String getPrivateKeyAsHex(){
				if(this.privateKey == null){return null;}
				return Util.bytes2HexString(this.privateKey);
			}
			public Data setPrivateKey(byte[] x){
				this.privateKey = x;
				return this;
			}
			public byte[] getTailSepAsBin(){
				return this.tailSep;
			}
			public String getTailSepAsStr(){
				if(this.tailSep == null){return null;}
				return Arrays.toString(this.tailSep);
			}
			public String getTailSepAsHex(){
				if(this.tailSep == null){return null;}
				return Util.bytes2HexString(this.tailSep);
			}
			public Data setTailSep(byte[] x){
				this.tailSep = x;
				return this;
			}
			public byte[] getTailAsBin(){
				return this.tail;
			}
			public String getTailAsStr(){
				if(this.tail == null){return null;}
				return Arrays.toString(this.tail);
			}
			public String getTailAsHex(){
				if(this.tail == null){return null;}
				return Util.bytes2HexString(this.tail);
			}
			public Data setTail(byte[] x){
				this.tail = x;
				return this;
			}
			/**
			 * Ends the Data chain and hands back the owning Res; no validation happens here.
			 */
			public Res closeBuilding(){
				return this.wrapper;
			}
			/**
			 * Puts only the non-null fields into a fresh map, except tailSep, which is always
			 * present. The stored values are the raw byte arrays, not PacketSection objects.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> outSoup = new HashMap<>();
				if(this.error != null){
					outSoup.put("error", this.error);
					// The index is added next to the raw error so readers of the map need not
					// repeat the hex comparison; it is null for an unknown code.
					outSoup.put("error$option", getErrorOptionIndex());
				}
				if(this.privateLen != null){
					outSoup.put("privateLen", this.privateLen);
				}
				if(this.privateKey != null){
					outSoup.put("privateKey", this.privateKey);
				}
				// Written first as a default so the key exists even when tailSep is null; a set
				// tailSep overwrites it on the next line.
				outSoup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null){
					outSoup.put("tailSep", this.tailSep);
				}
				if(this.tail != null){
					outSoup.put("tail", this.tail);
				}
				return outSoup;
			}
			/**
			 * Copies each present key into this object and leaves absent fields as they were.
			 * Every present value is cast to PacketSection, so a map holding plain byte arrays,
			 * such as one built by toSoup, fails with ClassCastException.
			 */
			public Data fullFromSoup(Map<String, Object> inSoup){
				if(inSoup.containsKey("error")){
					this.error = ((PacketSection)inSoup.get("error")).getBytes();
				}
				if(inSoup.containsKey("privateLen")){
					this.privateLen = ((PacketSection)inSoup.get("privateLen")).getBytes();
				}
				if(inSoup.containsKey("privateKey")){
					this.privateKey = ((PacketSection)inSoup.get("privateKey")).getBytes();
				}
				// tailSep is reset to the default before the key check, so a value set earlier is
				// replaced even when the map has no tailSep entry.
				this.tailSep = Util.hexString2Bytes("3139");// 填充默认值
				if(inSoup.containsKey("tailSep")){
					this.tailSep = ((PacketSection)inSoup.get("tailSep")).getBytes();
				}
				if(inSoup.containsKey("tail")){
					this.tail = ((PacketSection)inSoup.get("tail")).getBytes();
				}
				return this;
			}
		}
		/**
		 * Top-level packet fields of the response; toSoup skips length and header when null.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin(){
			return this.length;
		}
		public String getLengthAsStr(){
			if(this.length == null){return null;}
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex(){
			if(this.length == null){return null;}
			return Util.bytes2HexString(this.length);
		}
		public Res setLength(byte[] x){
			this.length = x;
			return this;
		}
		public byte[] getHeaderAsBin(){
			return this.header;
		}
		public String getHeaderAsStr(){
			if(this.header == null){return null;}
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex(){
			if(this.header == null){return null;}
			return Util.bytes2HexString(this.header);
		}
		public Res setHeader(byte[] x){
			this.header = x;
			return this;
		}
		public byte[] getCommandAsBin(){
			return this.command;
		}
		public String getCommandAsStr(){
			if(this.command == null){return null;}
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex(){
			if(this.command == null){return null;}
			return Util.bytes2HexString(this.command);
		}
		public Res setCommand(byte[] x){
			this.command = x;
			return this;
		}
		/**
		 * Creates a new Data, stores it as this packet's data and returns it; calling it again
		 * discards the previous Data.
		 */
		public Data buildData(){
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Returns a Data linked to this packet without storing it, so toSoup and getData do not
		 * see it.
		 */
		public Data newDataBuilder(){
			return new Data(this);
		}
		public Data getData(){
			return this.data;
		}
		/**
		 * Builds the outer map; the Data part is nested as its own map under "data" and is left
		 * out when no Data was built.
		 */
		public Map<String, Object> toSoup(){
			Map<String, Object> outSoup = new HashMap<>();
			if(this.length != null){
				outSoup.put("length", this.length);
			}
			if(this.header != null){
				outSoup.put("header", this.header);
			}
			// Default command bytes for the response, replaced by the command field when that is
			// set.
			outSoup.put("command", Util.hexString2Bytes("5152"));
			if(this.command != null){
				outSoup.put("command", this.command);
			}
			if(this.data != null){
				outSoup.put("data", this.data.toSoup());
			}
			return outSoup;
		}
		/**
		 * Reads the outer fields and, when "data" is present, builds a fresh Data from the nested
		 * map, replacing any Data attached before.
		 */
		public Res fullFromSoup(Map<String, Object> inSoup){
			if(inSoup.containsKey("length")){
				this.length = ((PacketSection)inSoup.get("length")).getBytes();
			}
			if(inSoup.containsKey("header")){
				this.header = ((PacketSection)inSoup.get("header")).getBytes();
			}
			// As with tailSep, the command falls back to the response default whenever the map
			// lacks a "command" key, overwriting any earlier value.
			this.command = Util.hexString2Bytes("5152");// 填充默认值
			if(inSoup.containsKey("command")){
				this.command = ((PacketSection)inSoup.get("command")).getBytes();
			}
			if(inSoup.containsKey("data")){
				// The nested value is cast unchecked to a map; any other type fails here with
				// ClassCastException.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)inSoup.get("data"));
			}
			return this;
		}
	}
	/**
	 * Request side of the command, with the same outer fields as Res and a Data part holding only
	 * the private key tag.
	 */
	public static class Req {
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		/**
		 * Request payload; built and serialized the same way as the response Data, but without
		 * defaults or error lookup.
		 */
		public static class Data {
			private byte[] privateKeyTag = null;
			private Req wrapper = null;
			public Data(Req req){ this.wrapper = req; }
			public byte[] getPrivateKeyTagAsBin(){
				return this.privateKeyTag;
			}
			public String getPrivateKeyTagAsStr(){
				if(this.privateKeyTag == null){return null;}
				return Arrays.toString(this.privateKeyTag);
			}
			public String getPrivateKeyTagAsHex(){
				if(this.privateKeyTag == null){return null;}
				return Util.bytes2HexString(this.privateKeyTag);
			}
			public Data setPrivateKeyTag(byte[] x){
				this.privateKeyTag = x;
				return this;
			}
			public Req closeBuilding(){
				return this.wrapper;
			}
			/**
			 * The map is empty when no tag was set, yet toSoup on Req still nests it under "data"
			 * if this Data is attached.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> outSoup = new HashMap<>();
				if(this.privateKeyTag != null){
					outSoup.put("privateKeyTag", this.privateKeyTag);
				}
				return outSoup;
			}
			public Data fullFromSoup(Map<String, Object> inSoup){
				if(inSoup.containsKey("privateKeyTag")){
					this.privateKeyTag = ((PacketSection)inSoup.get("privateKeyTag")).getBytes();
				}
				return this;
			}
		}
		public byte[] getLengthAsBin(){
			return this.length;
		}
		public String getLengthAsStr(){
			if(this.length == null){return null;}
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex(){
			if(this.length == null){return null;}
			return Util.bytes2HexString(this.length);
		}
		public Req setLength(byte[] x){
			this.length = x;
			return this;
		}
		public byte[] getHeaderAsBin(){
			return this.header;
		}
		public String getHeaderAsStr(){
			if(this.header == null){return null;}
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex(){
			if(this.header == null){return null;}
			return Util.bytes2HexString(this.header);
		}
		public Req setHeader(byte[] x){
			this.header = x;
			return this;
		}
		public byte[] getCommandAsBin(){
			return this.command;
		}
		public String getCommandAsStr(){
			if(this.command == null){return null;}
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex(){
			if(this.command == null){return null;}
			return Util.bytes2HexString(this.command);
		}
		public Req setCommand(byte[] x){
			this.command = x;
			return this;
		}
		public Data buildData(){
			this.data = new Data(this);
			return this.data;
		}
		public Data newDataBuilder(){
			return new Data(this);
		}
		public Data getData(){
			return this.data;
		}
		public Map<String, Object> toSoup(){
			Map<String, Object> outSoup = new HashMap<>();
			if(this.length != null){
				outSoup.put("length", this.length);
			}
			if(this.header != null){
				outSoup.put("header", this.header);
			}
			// Default command bytes for the request, differing from the response default; a set
			// command replaces it.
			outSoup.put("command", Util.hexString2Bytes("5150"));
			if(this.command != null){
				outSoup.put("command", this.command);
			}
			if(this.data != null){
				outSoup.put("data", this.data.toSoup());
			}
			return outSoup;
		}
		/**
		 * Same rules as the response reader: present keys are PacketSection values, the command
		 * falls back to the request default, and "data" must hold a map.
		 */
		public Req fullFromSoup(Map<String, Object> inSoup){
			if(inSoup.containsKey("length")){
				this.length = ((PacketSection)inSoup.get("length")).getBytes();
			}
			if(inSoup.containsKey("header")){
				this.header = ((PacketSection)inSoup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("5150");// 填充默认值
			if(inSoup.containsKey("command")){
				this.command = ((PacketSection)inSoup.get("command")).getBytes();
			}
			if(inSoup.containsKey("data")){
				this.data = new Data(this).fullFromSoup((Map<String, Object>)inSoup.get("data"));
			}
			return this;
		}
	}
}
