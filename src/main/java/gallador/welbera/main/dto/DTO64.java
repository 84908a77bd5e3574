/*
 * Holds the fields of one request message and one response message as raw byte arrays, and
 * converts them to and from string-keyed maps. Req and Res each keep header fields (length,
 * header, command) and a nested Data body; buildData creates the body, chained setters fill it,
 * and closeBuilding returns the owner so the chain can continue. toSoup writes each set field
 * under its key, nests the body map under "data", and supplies fixed defaults for command and
 * tailSep. fullFromSoup reads the same keys back from PacketSection values. Some byte fields can
 * be turned into a label or an option index by comparing their hex form with fixed codes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups the request and response forms of the message and has no state of its own.
 */
public class DTO64 {
	/**
	 * The request form: the header fields live here, and the body lives in the Data held by the
	 * data field.
	 */
	public static class Req{
		/**
		 * The request body: every setter stores the given array reference itself and returns this,
		 * so calls chain until closeBuilding.
		 */
		public static class Data{
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			//字段_keyType
			private byte[] keyType=null;
			public byte[] getKeyTypeAsBin(){return keyType;}
			/**
			 * Arrays.toString gives signed decimal values in brackets, so a one-byte array holding
			 * 0x31 yields "[49]"; every AsStr getter here returns null for an unset field.
			 */
			public String getKeyTypeAsStr(){return this.keyType==null?null:Arrays.toString(keyType);}
			/**
			 * This hex form is what the Cn and OptionIndex methods compare against their fixed
			 * codes.
			 */
			public String getKeyTypeAsHex(){return this.keyType==null?null:Util.bytes2HexString(this.keyType);}
			public Data setKeyType(byte[] bytes){this.keyType=bytes;return this;}
			

			//字段_key
			private byte[] key=null;
			public byte[] getKeyAsBin(){return key;}
			public String getKeyAsStr(){return this.key==null?null:Arrays.toString(key);}
			public String getKeyAsHex(){return this.key==null?null:Util.bytes2HexString(this.key);}
			public Data setKey(byte[] bytes){this.key=bytes;return this;}
			

			//字段_log
			private byte[] log=null;
			public byte[] getLogAsBin(){return log;}
			public String getLogAsStr(){return this.log==null?null:Arrays.toString(log);}
			public String getLogAsHex(){return this.log==null?null:Util.bytes2HexString(this.log);}
			public Data setLog(byte[] bytes){this.log=bytes;return this;}
			/**
			 * Hex "30" gives "加密" and "31" gives "解密"; any other value gives null, including an
			 * array of two or more bytes, whose hex has four or more characters.
			 */
			public String getLogCn() {
				if (this.log==null) return null;
				if ("30".equals(Util.bytes2HexString(this.log))) {
					return"加密";
				}
				if ("31".equals(Util.bytes2HexString(this.log))) {
					return"解密";
				}
				return null ;
			}
			/**
			 * Uses the same comparison as getLogCn but returns a position, so "31" gives 1; the
			 * positions equal the ordinals of LogOptions, whose bin values hold the same two
			 * codes.
			 */
			public Integer getLogOptionIndex() {
				if (this.log==null) return null;
				if ("30".equals(Util.bytes2HexString(this.log))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(this.log))) {
					return 1;
				}
				return null ;
			} 
			/**
			 * These are named codes for setLog; for example, setLog(LogOptions.OPV解密.getBin())
			 * makes getLogOptionIndex return 1.
			 */
			public static enum LogOptions {
					OPV加密(Util.hexString2Bytes("30"))
				,	OPV解密(Util.hexString2Bytes("31"))
				;
				private byte[] bin;
				private LogOptions(byte[] bin) {
					this.bin=bin;
				}
				/**
				 * Returns the same array on every call, and setLog stores that reference as is.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}

			//字段_AlgorithmKey
			private byte[] algorithmKey=null;
			public byte[] getAlgorithmKeyAsBin(){return algorithmKey;}
			public String getAlgorithmKeyAsStr(){return this.algorithmKey==null?null:Arrays.toString(algorithmKey);}
			public String getAlgorithmKeyAsHex(){return this.algorithmKey==null?null:Util.bytes2HexString(this.algorithmKey);}
			public Data setAlgorithmKey(byte[] bytes){this.algorithmKey=bytes;return this;}
			

			//字段_alg
			private byte[] alg=null;
			public byte[] getAlgAsBin(){return alg;}
			public String getAlgAsStr(){return this.alg==null?null:Arrays.toString(alg);}
			public String getAlgAsHex(){return this.alg==null?null:Util.bytes2HexString(this.alg);}
			public Data setAlg(byte[] bytes){this.alg=bytes;return this;}
			/**
			 * Four codes: "30" is IDEA, "31" is SM1, "32" is 3DES and "33" is SM4. After
			 * setAlg(AlgOptions.OPVSM4.getBin()) the hex is "33", so the result is "SM4"; unknown
			 * codes give null.
			 */
			public String getAlgCn() {
				if (this.alg==null) return null;
				if ("30".equals(Util.bytes2HexString(this.alg))) {
					return"IDEA";
				}
				if ("31".equals(Util.bytes2HexString(this.alg))) {
					return"SM1";
				}
				if ("32".equals(Util.bytes2HexString(this.alg))) {
					return"3DES";
				}
				if ("33".equals(Util.bytes2HexString(this.alg))) {
					return"SM4";
				}
				return null ;
			}
			/**
			 * Returns 0 to 3 in the same order as getAlgCn and the AlgOptions ordinals, so "32"
			 * gives 2; a null or unknown value gives null.
			 */
			public Integer getAlgOptionIndex() {
				if (this.alg==null) return null;
				if ("30".equals(Util.bytes2HexString(this.alg))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(this.alg))) {
					return 1;
				}
				if ("32".equals(Util.bytes2HexString(this.alg))) {
					return 2;
				}
				if ("33".equals(Util.bytes2HexString(this.alg))) {
					return 3;
				}
				return null ;
			} 
			/**
			 * The constants, getAlgCn and getAlgOptionIndex must keep one order, because the index
			 * is read from the methods and matched to ordinals.
			 */
			public static enum AlgOptions {
					OPVIDEA(Util.hexString2Bytes("30"))
				,	OPVSM1(Util.hexString2Bytes("31"))
				,	OPV3DES(Util.hexString2Bytes("32"))
				,	OPVSM4(Util.hexString2Bytes("33"))
				;
				private byte[] bin;
				private AlgOptions(byte[] bin) {
					this.bin=bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}

			//字段_dataLength
			private byte[] dataLength=null;
			/**
			 * No code here derives dataLength from infoData or checks one against the other; both
			 * are stored as given.
			 */
			public byte[] getDataLengthAsBin(){return dataLength;}
			public String getDataLengthAsStr(){return this.dataLength==null?null:Arrays.toString(dataLength);}
			public String getDataLengthAsHex(){return this.dataLength==null?null:Util.bytes2HexString(this.dataLength);}
			public Data setDataLength(byte[] bytes){this.dataLength=bytes;return this;}
			

			//字段_infoData
			private byte[] infoData=null;
			public byte[] getInfoDataAsBin(){return infoData;}
			public String getInfoDataAsStr(){return this.infoData==null?null:Arrays.toString(infoData);}
			public String getInfoDataAsHex(){return this.infoData==null?null:Util.bytes2HexString(this.infoData);}
			public Data setInfoData(byte[] bytes){this.infoData=bytes;return this;}
			

			//字段_tailSep
			private byte[] tailSep=null;
			public byte[] getTailSepAsBin(){return tailSep;}
			public String getTailSepAsStr(){return this.tailSep==null?null:Arrays.toString(tailSep);}
			public String getTailSepAsHex(){return this.tailSep==null?null:Util.bytes2HexString(this.tailSep);}
			public Data setTailSep(byte[] bytes){this.tailSep=bytes;return this;}
			

			//字段_tail
			private byte[] tail=null;
			public byte[] getTailAsBin(){return tail;}
			public String getTailAsStr(){return this.tail==null?null:Arrays.toString(tail);}
			public String getTailAsHex(){return this.tail==null?null:Util.bytes2HexString(this.tail);}
			public Data setTail(byte[] bytes){this.tail=bytes;return this;}
			
			
			
			
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			// reference-back stuff
			private Req wrapper = null;				
			/**
			 * The body keeps its Req only so closeBuilding can return it; constructing a body does
			 * not attach it to that Req.
			 */
			public Data(Req wrapper){ this.wrapper = wrapper;}
			/**
			 * Ends the body chain, for example
			 * req.buildData().setKey(k).setAlg(a).closeBuilding().setHeader(h).
			 */
			public Req closeBuilding(){ return wrapper;}
			
			
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			// full writting/reading from struct
			public Map<String, Object> toSoup(){
				// Each call builds a new HashMap, and unset fields are left out rather than stored
				// as null, so readers test for a field with containsKey.
				Map<String, Object> soup = new HashMap<>();
				if (keyType!=null) soup.put("keyType", this.keyType);
				if (key!=null) soup.put("key", this.key);
				// The log$option value is getLogOptionIndex, which is null for a code outside
				// LogOptions; the key is still written, because HashMap accepts null values.
				if (log!=null) {soup.put("log", this.log);soup.put("log$option",this.getLogOptionIndex());}
				// The map key is "AlgorithmKey" with a capital A, both here and in fullFromSoup.
				if (algorithmKey!=null) soup.put("AlgorithmKey", this.algorithmKey);
				if (alg!=null) {soup.put("alg", this.alg);soup.put("alg$option",this.getAlgOptionIndex());}
				if (dataLength!=null) soup.put("dataLength", this.dataLength);
				if (infoData!=null) soup.put("infoData", this.infoData);
				// The default is written first so that tailSep is always present; the next line
				// replaces it only when the field was set.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (tailSep!=null) soup.put("tailSep", this.tailSep);
				if (tail!=null) soup.put("tail", this.tail);
				
				return soup;
			}
			public Data fullFromSoup(Map<String, Object> soup){
				// Each value is cast to PacketSection before getBytes, so a byte array as written
				// by toSoup throws ClassCastException, and a present key mapped to null throws
				// NullPointerException. An absent key leaves the field unchanged.
				if (soup.containsKey("keyType"))this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
				if (soup.containsKey("key"))this.key = ((PacketSection)soup.get("key")).getBytes();
				if (soup.containsKey("log"))this.log = ((PacketSection)soup.get("log")).getBytes();
				if (soup.containsKey("AlgorithmKey"))this.algorithmKey = ((PacketSection)soup.get("AlgorithmKey")).getBytes();
				if (soup.containsKey("alg"))this.alg = ((PacketSection)soup.get("alg")).getBytes();
				if (soup.containsKey("dataLength"))this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
				if (soup.containsKey("infoData"))this.infoData = ((PacketSection)soup.get("infoData")).getBytes();
				// tailSep falls back to the fixed default whenever the map has no tailSep key,
				// even if the field held a value before.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))this.tail = ((PacketSection)soup.get("tail")).getBytes();
				
				// Returns this so that Req.fullFromSoup can create and fill the body in one
				// expression.
				return this;
			}
			
		}

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------
		//字段_length
		private byte[] length=null;
		public byte[] getLengthAsBin(){return length;}
		public String getLengthAsStr(){return this.length==null?null:Arrays.toString(length);}
		public String getLengthAsHex(){return this.length==null?null:Util.bytes2HexString(this.length);}
		public Req setLength(byte[] bytes){this.length=bytes;return this;}
		

		//字段_header
		private byte[] header=null;
		public byte[] getHeaderAsBin(){return header;}
		public String getHeaderAsStr(){return this.header==null?null:Arrays.toString(header);}
		public String getHeaderAsHex(){return this.header==null?null:Util.bytes2HexString(this.header);}
		public Req setHeader(byte[] bytes){this.header=bytes;return this;}
		

		//字段_command
		private byte[] command=null;
		public byte[] getCommandAsBin(){return command;}
		public String getCommandAsStr(){return this.command==null?null:Arrays.toString(command);}
		public String getCommandAsHex(){return this.command==null?null:Util.bytes2HexString(this.command);}
		public Req setCommand(byte[] bytes){this.command=bytes;return this;}
		

		//约束块_data
		public Data buildData() {this.data = new Data(this);return this.data;}
		/**
		 * The returned body points back to this Req but is not stored in data, so neither getData
		 * nor toSoup sees it.
		 */
		public Data newDataBuilder(){ return new Data(this);}
		private Data data=null;
		public Data getData(){return this.data;}
		
		
		//----------------------------------------------------------------------------------------------------------------------------------------------------------------
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<>();
			if (length!=null) soup.put("length", this.length);
			if (header!=null) soup.put("header", this.header);
			// command is always in the map: the default "3634" is written first and is replaced
			// only when the field was set.
			soup.put("command", Util.hexString2Bytes("3634"));
			if (command!=null) soup.put("command", this.command);
			// The body is nested as its own map rather than merged, so its keys never collide with
			// the header keys.
			if (data!=null) soup.put("data", this.data.toSoup());
			
			return soup;
		}
		public Req fullFromSoup(Map<String, Object> soup){
			if (soup.containsKey("length"))this.length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header"))this.header = ((PacketSection)soup.get("header")).getBytes();
			// Set before the key check, so a map without "command" resets the field to the default
			// instead of keeping an older value.
			this.command = Util.hexString2Bytes("3634");
			if (soup.containsKey("command"))this.command = ((PacketSection)soup.get("command")).getBytes();
			// A new Data replaces any existing body, and the "data" value must be a map of
			// PacketSection values; the cast is unchecked, so a wrong value type fails only inside
			// Data.fullFromSoup.
			if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object> )soup.get("data"));
			return this;
		}

	}
	/**
	 * The response form is built like Req; it differs in its body fields and in the default
	 * command "3635".
	 */
	public static class Res{
		/**
		 * The response body holds a status code, an info length and info bytes, then tail fields
		 * with the same tailSep default as the request body.
		 */
		public static class Data{
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			//字段_error
			private byte[] error=null;
			public byte[] getErrorAsBin(){return error;}
			public String getErrorAsStr(){return this.error==null?null:Arrays.toString(error);}
			public String getErrorAsHex(){return this.error==null?null:Util.bytes2HexString(this.error);}
			public Data setError(byte[] bytes){this.error=bytes;return this;}
			/**
			 * Seven status codes are recognised, and "3030" gives "无错误"; any code not listed gives
			 * null, not a generic text.
			 */
			public String getErrorCn() {
				if (this.error==null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return"无错误";
				}
				if ("3132".equals(Util.bytes2HexString(this.error))) {
					return"用户存储区没有装载密钥";
				}
				if ("3133".equals(Util.bytes2HexString(this.error))) {
					return"LMK 错误";
				}
				if ("3135".equals(Util.bytes2HexString(this.error))) {
					return"输入数据错";
				}
				if ("3231".equals(Util.bytes2HexString(this.error))) {
					return"无效的用户存储索引";
				}
				if ("3236".equals(Util.bytes2HexString(this.error))) {
					return"密钥方案错误";
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return"输入数据长度错误";
				}
				return null ;
			}
			/**
			 * Returns 0 to 6 in the order of getErrorCn and ErrorOptions, so "3231" gives 4 and
			 * "3830" gives 6.
			 */
			public Integer getErrorOptionIndex() {
				if (this.error==null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return 0;
				}
				if ("3132".equals(Util.bytes2HexString(this.error))) {
					return 1;
				}
				if ("3133".equals(Util.bytes2HexString(this.error))) {
					return 2;
				}
				if ("3135".equals(Util.bytes2HexString(this.error))) {
					return 3;
				}
				if ("3231".equals(Util.bytes2HexString(this.error))) {
					return 4;
				}
				if ("3236".equals(Util.bytes2HexString(this.error))) {
					return 5;
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return 6;
				}
				return null ;
			} 
			/**
			 * The constant order must match getErrorOptionIndex for ordinals and indices to agree;
			 * OPV无错误 is ordinal 0, like the "3030" case.
			 */
			public static enum ErrorOptions {
					OPV无错误(Util.hexString2Bytes("3030"))
				,	OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132"))
				,	OPVLMK错误(Util.hexString2Bytes("3133"))
				,	OPV输入数据错(Util.hexString2Bytes("3135"))
				,	OPV无效的用户存储索引(Util.hexString2Bytes("3231"))
				,	OPV密钥方案错误(Util.hexString2Bytes("3236"))
				,	OPV输入数据长度错误(Util.hexString2Bytes("3830"))
				;
				private byte[] bin;
				private ErrorOptions(byte[] bin) {
					this.bin=bin;
				}
				public byte[] getBin() {
					return this.bin;
				}
			}

			//字段_infoLen
			private byte[] infoLen=null;
			/**
			 * infoLen and info are stored separately, with no check between them.
			 */
			public byte[] getInfoLenAsBin(){return infoLen;}
			public String getInfoLenAsStr(){return this.infoLen==null?null:Arrays.toString(infoLen);}
			public String getInfoLenAsHex(){return this.infoLen==null?null:Util.bytes2HexString(this.infoLen);}
			public Data setInfoLen(byte[] bytes){this.infoLen=bytes;return this;}
			

			//字段_info
			private byte[] info=null;
			public byte[] getInfoAsBin(){return info;}
			public String getInfoAsStr(){return this.info==null?null:Arrays.toString(info);}
			public String getInfoAsHex(){return this.info==null?null:Util.bytes2HexString(this.info);}
			public Data setInfo(byte[] bytes){this.info=bytes;return this;}
			

			//字段_tailSep
			private byte[] tailSep=null;
			public byte[] getTailSepAsBin(){return tailSep;}
			public String getTailSepAsStr(){return this.tailSep==null?null:Arrays.toString(tailSep);}
			public String getTailSepAsHex(){return this.tailSep==null?null:Util.bytes2HexString(this.tailSep);}
			public Data setTailSep(byte[] bytes){this.tailSep=bytes;return this;}
			

			//字段_tail
			private byte[] tail=null;
			public byte[] getTailAsBin(){return tail;}
			public String getTailAsStr(){return this.tail==null?null:Arrays.toString(tail);}
			public String getTailAsHex(){return this.tail==null?null:Util.bytes2HexString(this.tail);}
			public Data setTail(byte[] bytes){this.tail=bytes;return this;}
			
			
			
			
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			// reference-back stuff
			private Res wrapper = null;				
			public Data(Res wrapper){ this.wrapper = wrapper;}
			public Res closeBuilding(){ return wrapper;}
			
			
			//----------------------------------------------------------------------------------------------------------------------------------------------------------------
			// full writting/reading from struct
			public Map<String, Object> toSoup(){
				Map<String, Object> soup = new HashMap<>();
				// error$option is written together with error, and is null when the code is not
				// one of the seven listed.
				if (error!=null) {soup.put("error", this.error);soup.put("error$option",this.getErrorOptionIndex());}
				if (infoLen!=null) soup.put("infoLen", this.infoLen);
				if (info!=null) soup.put("info", this.info);
				// The same default-then-override step as the request body, so tailSep is in every
				// response body map.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (tailSep!=null) soup.put("tailSep", this.tailSep);
				if (tail!=null) soup.put("tail", this.tail);
				
				return soup;
			}
			public Data fullFromSoup(Map<String, Object> soup){
				// As in the request body, values must be PacketSection instances, and absent keys
				// leave earlier values in place.
				if (soup.containsKey("error"))this.error = ((PacketSection)soup.get("error")).getBytes();
				if (soup.containsKey("infoLen"))this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
				if (soup.containsKey("info"))this.info = ((PacketSection)soup.get("info")).getBytes();
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep"))this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail"))this.tail = ((PacketSection)soup.get("tail")).getBytes();
				
				return this;
			}
			
		}

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------
		//字段_length
		private byte[] length=null;
		public byte[] getLengthAsBin(){return length;}
		public String getLengthAsStr(){return this.length==null?null:Arrays.toString(length);}
		public String getLengthAsHex(){return this.length==null?null:Util.bytes2HexString(this.length);}
		public Res setLength(byte[] bytes){this.length=bytes;return this;}
		

		//字段_header
		private byte[] header=null;
		public byte[] getHeaderAsBin(){return header;}
		public String getHeaderAsStr(){return this.header==null?null:Arrays.toString(header);}
		public String getHeaderAsHex(){return this.header==null?null:Util.bytes2HexString(this.header);}
		public Res setHeader(byte[] bytes){this.header=bytes;return this;}
		

		//字段_command
		private byte[] command=null;
		public byte[] getCommandAsBin(){return command;}
		public String getCommandAsStr(){return this.command==null?null:Arrays.toString(command);}
		public String getCommandAsHex(){return this.command==null?null:Util.bytes2HexString(this.command);}
		public Res setCommand(byte[] bytes){this.command=bytes;return this;}
		

		//约束块_data
		public Data buildData() {this.data = new Data(this);return this.data;}
		public Data newDataBuilder(){ return new Data(this);}
		private Data data=null;
		public Data getData(){return this.data;}
		
		
		//----------------------------------------------------------------------------------------------------------------------------------------------------------------
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<>();
			if (length!=null) soup.put("length", this.length);
			if (header!=null) soup.put("header", this.header);
			// The response default command differs from the request default "3634", and it is
			// replaced only when a command was set.
			soup.put("command", Util.hexString2Bytes("3635"));
			if (command!=null) soup.put("command", this.command);
			if (data!=null) soup.put("data", this.data.toSoup());
			
			return soup;
		}
		public Res fullFromSoup(Map<String, Object> soup){
			if (soup.containsKey("length"))this.length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header"))this.header = ((PacketSection)soup.get("header")).getBytes();
			// Reset on every read, so reusing a Res for a second map that has no "command" does
			// not keep the first command.
			this.command = Util.hexString2Bytes("3635");
			if (soup.containsKey("command"))this.command = ((PacketSection)soup.get("command")).getBytes();
			// Builds a new body from the nested map, replacing any body set before.
			if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object> )soup.get("data"));
			return this;
		}

	}
	
}
