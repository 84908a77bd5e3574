/*
 * Holds the fields of one request and response pair as raw byte arrays, and moves them to and from
 * string-keyed maps. Req and Res each carry length, header, command and a nested Data. Data holds
 * the body fields and keeps a back-reference to its owner, so a fluent chain such as
 * req.buildData().setFillKey(b).closeBuilding() ends on the owner again. toSoup walks the owner
 * and then its Data into a nested map, with the body under the key "data". fullFromSoup reads the
 * same keys back and expects PacketSection values, plus a nested map for "data". On both paths,
 * command and tailSep get fixed defaults when unset or absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO78 {
	
	/**
	 * Request side. Every field starts null, and the setters return this so calls can be chained.
	 * A nested Data is only attached through buildData or fullFromSoup.
	 */
	public static class Req{
		private byte[] length;	//0
		
		private byte[] header;	//1
		 
		private byte[] command;	//2
		
		private Data data;	//3
		
		public byte[] getLengthAsBin() {return length;}
		
		/**
		 * Formats with Arrays.toString as signed decimals, so bytes {1, -2} give "[1, -2]". A
		 * missing field stays null instead of becoming the "null" text that Arrays.toString would
		 * return.
		 */
		public String getLengthAsStr() {
			if(length==null) {return null;}
			return Arrays.toString(length);
		}
		/**
		 * The hex form comes from Util.bytes2HexString. The null check keeps a missing field as
		 * null rather than passing null into it.
		 */
		public String getLengthAsHex() {
			if(length==null) {return null;}
			return Util.bytes2HexString(length);
		}
		
		/**
		 * Keeps the caller's array itself, not a copy. Later writes to that array therefore show
		 * up in this field and in toSoup output.
		 */
		public Req setLength(byte[] bytes) {
			length = bytes;
			return this;
			
		}
		
		public byte[] getHeaderAsBin() {return header;}
		
		public String getHeaderAsStr() {
			if(header==null) {return null;}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header==null) {return null;}
			return Util.bytes2HexString(header);
		}
		
		public Req setHeader(byte[] bytes) {
			header = bytes;
			return this;
			
		}
		
		public byte[] getCommandAsBin() {return command;}
		
		public String getCommandAsStr() {
			if(command==null) {return null;}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command==null) {return null;}
			return Util.bytes2HexString(command);
		}
		
		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
			
		}
		
		/**
		 * Replaces any existing body with a fresh all-null Data stored on this request. Values set
		 * on an earlier Data no longer reach toSoup.
		 */
		public Data buildData() {
			data = new Data(this);
			return data;
		}
		
		/**
		 * Unlike buildData, the new Data is not stored here, so getData and toSoup do not see it.
		 * Its closeBuilding still returns this request.
		 */
		public Data newDataBuilder() {
			return new Data(this);
			
		}
		
		/**
		 * Null until buildData runs, or until a fullFromSoup call finds a "data" key.
		 */
		public Data getData() {
			return data;
		}
		
		/**
		 * Body of the request. Fields are filled by setters or by fullFromSoup, and the two option
		 * fields can be read back as a label or an index.
		 */
		public static class Data{
			/**
			 * Option values with their byte form. Declaration order matches the indexes from
			 * getAlgorithmKeyOptionIndex, so OPVSM2 is index 1.
			 */
			public enum AlgorithmKeyOptions{
				OPVRSA(Util.hexString2Bytes("30")),
				OPVSM2(Util.hexString2Bytes("31"));
				
				private byte[] bin;
				AlgorithmKeyOptions(byte[] bin){this.bin = bin; }
				public byte[] getBin() {return bin;}
			}
			
			/**
			 * Byte values for fillKey. The constants' order is the same as the indexes returned by
			 * getFillKeyOptionIndex.
			 */
			public enum FillKeyOptions{
				OPV数据长度必须等于密钥长度(Util.hexString2Bytes("30")),
				OPVPKCS1v15填充方式(Util.hexString2Bytes("31"));
				
				private byte[] bin;
				FillKeyOptions(byte[] bin){this.bin = bin; }
				public byte[] getBin() {return bin;}
			}
			
			private byte[] algorithmKey;	//0
			
			private byte[] fillKey;	//1
			
			private byte[] privateKeyTag;	//2
			
			private byte[] privateKeyLength;	//3
			
			private byte[] privateKey;	//4
			
			private byte[] dataLength;	//5
			
			private byte[] infoData;	//6
			
			private byte[] tailSep;	//7
			
			private byte[] tail;	//8
			
			/**
			 * Owner that closeBuilding hands back; it is set once in the constructor.
			 */
			private Req wrapper;
			
			public Data(Req wrapper) {
				this.algorithmKey =  null;
				this.fillKey =  null;
				this.privateKeyTag =  null;
				this.privateKeyLength =  null;
				this.privateKey =  null;
				this.dataLength =  null;
				this.infoData =  null;
				this.tailSep =  null;
				this.tail =  null;
				this.wrapper = wrapper;
			}
			
			public byte[] getAlgorithmKeyAsBin() {return algorithmKey;}
			
			public String getAlgorithmKeyAsStr() {
				if(algorithmKey==null) {return null;}
				return Arrays.toString(algorithmKey);
			}
			public String getAlgorithmKeyAsHex() {
				if(algorithmKey==null) {return null;}
				return Util.bytes2HexString(algorithmKey);
			}
			
			public Data setAlgorithmKey(byte[] bytes) {
				algorithmKey = bytes;
				return this;
				
			}
			
			/**
			 * Compares the whole array as a hex string, so only a one-byte array can match. For
			 * example, bytes from hex "31" give "SM2", and any other value gives null. The
			 * compared strings hold only digits, so the letter case of the hex output does not
			 * matter.
			 */
			public String getAlgorithmKeyCn() {
				if(algorithmKey==null) {return null;}
				if("30".equals(Util.bytes2HexString(algorithmKey))) {return "RSA";}
				if("31".equals(Util.bytes2HexString(algorithmKey))) {return "SM2";}
					return null;
			}
			/**
			 * Uses the same matching as getAlgorithmKeyCn: "30" gives 0, "31" gives 1 and anything
			 * else gives null. toSoup stores this result under the "AlgorithmKey$option" key.
			 */
			public Integer getAlgorithmKeyOptionIndex() {
				if(algorithmKey==null) {return null;}
				if("30".equals(Util.bytes2HexString(algorithmKey))) {return 0;}
				if("31".equals(Util.bytes2HexString(algorithmKey))) {return 1;}
					return null;
			}
			
			public byte[] getFillKeyAsBin() {return fillKey;}
			
			public String getFillKeyAsStr() {
				if(fillKey==null) {return null;}
				return Arrays.toString(fillKey);
			}
			public String getFillKeyAsHex() {
				if(fillKey==null) {return null;}
				return Util.bytes2HexString(fillKey);
			}
			
			public Data setFillKey(byte[] bytes) {
				fillKey = bytes;
				return this;
				
			}
			
			/**
			 * Returns one of two fixed label strings for the two known byte values, or null
			 * otherwise. Matching works as in getAlgorithmKeyCn.
			 */
			public String getFillKeyCn() {
				if(fillKey==null) {return null;}
				if("30".equals(Util.bytes2HexString(fillKey))) {return "数据长度必须等于密钥长度";}
				if("31".equals(Util.bytes2HexString(fillKey))) {return "PKCS#1 v1.5 填充方式";}
					return null;
			}
			/**
			 * Gives the FillKeyOptions position for the stored bytes, or null when they match
			 * neither constant.
			 */
			public Integer getFillKeyOptionIndex() {
				if(fillKey==null) {return null;}
				if("30".equals(Util.bytes2HexString(fillKey))) {return 0;}
				if("31".equals(Util.bytes2HexString(fillKey))) {return 1;}
					return null;
			}
			
			public byte[] getPrivateKeyTagAsBin() {return privateKeyTag;}
			
			public String getPrivateKeyTagAsStr() {
				if(privateKeyTag==null) {return null;}
				return Arrays.toString(privateKeyTag);
			}
			public String getPrivateKeyTagAsHex() {
				if(privateKeyTag==null) {return null;}
				return Util.bytes2HexString(privateKeyTag);
			}
			
			public Data setPrivateKeyTag(byte[] bytes) {
				privateKeyTag = bytes;
				return this;
				
			}
			
			public byte[] getPrivateKeyLengthAsBin() {return privateKeyLength;}
			
			public String getPrivateKeyLengthAsStr() {
				if(privateKeyLength==null) {return null;}
				return Arrays.toString(privateKeyLength);
			}
			public String getPrivateKeyLengthAsHex() {
				if(privateKeyLength==null) {return null;}
				return Util.bytes2HexString(privateKeyLength);
			}
			
			public Data setPrivateKeyLength(byte[] bytes) {
				privateKeyLength = bytes;
				return this;
				
			}
			
			public byte[] getPrivateKeyAsBin() {return privateKey;}
			
			public String getPrivateKeyAsStr() {
				if(privateKey==null) {return null;}
				return Arrays.toString(privateKey);
			}
			public String getPrivateKeyAsHex() {
				if(privateKey==null) {return null;}
				return Util.bytes2HexString(privateKey);
			}
			
			public Data setPrivateKey(byte[] bytes) {
				privateKey = bytes;
				return this;
				
			}
			
			public byte[] getDataLengthAsBin() {return dataLength;}
			
			public String getDataLengthAsStr() {
				if(dataLength==null) {return null;}
				return Arrays.toString(dataLength);
			}
			public String getDataLengthAsHex() {
				if(dataLength==null) {return null;}
				return Util.bytes2HexString(dataLength);
			}
			
			public Data setDataLength(byte[] bytes) {
				dataLength = bytes;
				return this;
				
			}
			
			public byte[] getInfoDataAsBin() {return infoData;}
			
			public String getInfoDataAsStr() {
				if(infoData==null) {return null;}
				return Arrays.toString(infoData);
			}
			public String getInfoDataAsHex() {
				if(infoData==null) {return null;}
				return Util.bytes2HexString(infoData);
			}
			
			public Data setInfoData(byte[] bytes) {
				infoData = bytes;
				return this;
				
			}
			
			public byte[] getTailSepAsBin() {return tailSep;}
			
			public String getTailSepAsStr() {
				if(tailSep==null) {return null;}
				return Arrays.toString(tailSep);
			}
			public String getTailSepAsHex() {
				if(tailSep==null) {return null;}
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				tailSep = bytes;
				return this;
				
			}
			
			public byte[] getTailAsBin() {return tail;}
			
			public String getTailAsStr() {
				if(tail==null) {return null;}
				return Arrays.toString(tail);
			}
			public String getTailAsHex() {
				if(tail==null) {return null;}
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				tail = bytes;
				return this;
				
			}
			
			/**
			 * Ends a fluent chain by returning the owner passed to the constructor, whether or not
			 * that owner holds this Data.
			 */
			public Req closeBuilding(){
				return wrapper;
			}
			
			/**
			 * Adds only non-null fields, and the values are the stored arrays themselves. Each
			 * option field adds a second entry. If its bytes match no constant, that entry maps to
			 * null, which HashMap accepts.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> soup = new HashMap<>();
				// Keys must match those read in fullFromSoup. "AlgorithmKey" starts with a capital
				// letter while the other keys do not.
				if(this.algorithmKey!=null) {soup.put("AlgorithmKey", this.algorithmKey);soup.put("AlgorithmKey$option", this.getAlgorithmKeyOptionIndex());}
				if(this.fillKey!=null) {soup.put("fillKey", this.fillKey);soup.put("fillKey$option", this.getFillKeyOptionIndex());}
				if(this.privateKeyTag!=null) {soup.put("privateKeyTag", this.privateKeyTag);}
				if(this.privateKeyLength!=null) {soup.put("privateKeyLength", this.privateKeyLength);}
				if(this.privateKey!=null) {soup.put("privateKey", this.privateKey);}
				if(this.dataLength!=null) {soup.put("dataLength", this.dataLength);}
				if(this.infoData!=null) {soup.put("infoData", this.infoData);}
				// Written first so the key is always present. The next line overwrites it with the
				// set value when tailSep is non-null.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep!=null) {soup.put("tailSep", this.tailSep);}
				if(this.tail!=null) {soup.put("tail", this.tail);}
				return soup;
			}
			
			/**
			 * Reads back the keys written by toSoup, taking the bytes of each value as a
			 * PacketSection. A value of another type throws ClassCastException, and a key mapped
			 * to null throws NullPointerException. The "$option" entries are ignored. Fields whose
			 * key is absent keep their current value, except tailSep, which is reset to its
			 * default first.
			 */
			public Data fullFromSoup(Map<String, Object> soup){
				if(soup.containsKey("AlgorithmKey")) {this.algorithmKey = ((PacketSection)soup.get("AlgorithmKey")).getBytes();}
				if(soup.containsKey("fillKey")) {this.fillKey = ((PacketSection)soup.get("fillKey")).getBytes();}
				if(soup.containsKey("privateKeyTag")) {this.privateKeyTag = ((PacketSection)soup.get("privateKeyTag")).getBytes();}
				if(soup.containsKey("privateKeyLength")) {this.privateKeyLength = ((PacketSection)soup.get("privateKeyLength")).getBytes();}
				if(soup.containsKey("privateKey")) {this.privateKey = ((PacketSection)soup.get("privateKey")).getBytes();}
				if(soup.containsKey("dataLength")) {this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();}
				if(soup.containsKey("infoData")) {this.infoData = ((PacketSection)soup.get("infoData")).getBytes();}
				// The default is applied before the lookup, so a map without "tailSep" still
				// leaves the field set rather than null.
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();}
				if(soup.containsKey("tail")) {this.tail = ((PacketSection)soup.get("tail")).getBytes();}
				return this;
			}
			
		}
		
		/**
		 * Nests the body map under "data" only when a Data was attached with buildData or
		 * fullFromSoup.
		 */
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<>();
			if(this.length!=null) {soup.put("length", this.length);}
			if(this.header!=null) {soup.put("header", this.header);}
			// Default command bytes, replaced on the next line when command was set. The key is
			// therefore present even on a fresh Req.
			soup.put("command", Util.hexString2Bytes("3738"));
			if(this.command!=null) {soup.put("command", this.command);}
			if(this.data!=null) {soup.put("data", this.data.toSoup());}
			return soup;
		}
		
		/**
		 * Expects PacketSection values, and under "data" a nested map in the shape that
		 * Data.fullFromSoup reads. Absent keys leave length and header as they were, while command
		 * falls back to its default.
		 */
		public Req fullFromSoup(Map<String, Object> soup){
			if(soup.containsKey("length")) {this.length = ((PacketSection)soup.get("length")).getBytes();}
			if(soup.containsKey("header")) {this.header = ((PacketSection)soup.get("header")).getBytes();}
			this.command = Util.hexString2Bytes("3738");
			if(soup.containsKey("command")) {this.command = ((PacketSection)soup.get("command")).getBytes();}
			// Always builds a new Data rather than filling the existing one, so a previously
			// attached body is replaced. The cast to Map is unchecked and throws
			// ClassCastException only when the value is not a map.
			if(soup.containsKey("data")) {this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));}
			return this;
		}
		
	}
	
	/**
	 * Response side, built the same way as Req. Its toSoup and fullFromSoup use a different
	 * default command.
	 */
	public static class Res{
		private byte[] length;	//0
		
		private byte[] header;	//1
		 
		private byte[] command;	//2
		
		private Data data;	//3
		
		public byte[] getLengthAsBin() {return length;}
		
		public String getLengthAsStr() {
			if(length==null) {return null;}
			return Arrays.toString(length);
		}
		public String getLengthAsHex() {
			if(length==null) {return null;}
			return Util.bytes2HexString(length);
		}
		
		public Res setLength(byte[] bytes) {
			length = bytes;
			return this;
			
		}
		
		public byte[] getHeaderAsBin() {return header;}
		
		public String getHeaderAsStr() {
			if(header==null) {return null;}
			return Arrays.toString(header);
		}
		public String getHeaderAsHex() {
			if(header==null) {return null;}
			return Util.bytes2HexString(header);
		}
		
		public Res setHeader(byte[] bytes) {
			header = bytes;
			return this;
			
		}
		
		public byte[] getCommandAsBin() {return command;}
		
		public String getCommandAsStr() {
			if(command==null) {return null;}
			return Arrays.toString(command);
		}
		public String getCommandAsHex() {
			if(command==null) {return null;}
			return Util.bytes2HexString(command);
		}
		
		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
			
		}
		
		/**
		 * Works as Req.buildData does: the old body is dropped and a fresh one is stored.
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
		 * Response body. The error field is the only one with label and index lookups.
		 */
		public static class Data{
			/**
			 * Ten two-byte option values. getErrorOptionIndex returns each constant's position in
			 * this list; for example, hex "3437" gives index 7, the eighth constant.
			 */
			public enum ErrorOptions{
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV私钥格式不对(Util.hexString2Bytes("3034")),
				OPV无效的算法标识(Util.hexString2Bytes("3036")),
				OPV无效的附加标识(Util.hexString2Bytes("3037")),
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				OPV解密错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"));
				
				private byte[] bin;
				ErrorOptions(byte[] bin){this.bin = bin; }
				public byte[] getBin() {return bin;}
			}
			
			private byte[] error;	//0
			
			private byte[] dataLen;	//1
			
			/**
			 * Named like the owner's field but holds a byte array here. Both levels use the key
			 * "data" in their maps, one for this array and one for the nested map.
			 */
			private byte[] data;	//2
			
			private byte[] tailSep;	//3
			
			private byte[] tail;	//4
			
			private Res wrapper;
			
			public Data(Res wrapper) {
				this.error =  null;
				this.dataLen =  null;
				this.data =  null;
				this.tailSep =  null;
				this.tail =  null;
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {return error;}
			
			public String getErrorAsStr() {
				if(error==null) {return null;}
				return Arrays.toString(error);
			}
			public String getErrorAsHex() {
				if(error==null) {return null;}
				return Util.bytes2HexString(error);
			}
			
			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
				
			}
			
			/**
			 * Checks the ten values in order and returns the matching label, or null when none
			 * match. A one-byte or three-byte array never matches, since each compared string has
			 * four hex digits.
			 */
			public String getErrorCn() {
				if(error==null) {return null;}
				if("3030".equals(Util.bytes2HexString(error))) {return "无错误";}
				if("3034".equals(Util.bytes2HexString(error))) {return "私钥格式不对";}
				if("3036".equals(Util.bytes2HexString(error))) {return "无效的算法标识";}
				if("3037".equals(Util.bytes2HexString(error))) {return "无效的附加标识";}
				if("3130".equals(Util.bytes2HexString(error))) {return "密钥奇偶校验错误";}
				if("3133".equals(Util.bytes2HexString(error))) {return "解密错误";}
				if("3135".equals(Util.bytes2HexString(error))) {return "输入数据错";}
				if("3437".equals(Util.bytes2HexString(error))) {return "DSP 错误";}
				if("3736".equals(Util.bytes2HexString(error))) {return "密钥块长度错误";}
				if("3830".equals(Util.bytes2HexString(error))) {return "输入数据长度错误";}
					return null;
			}
			/**
			 * The index follows ErrorOptions order; for example, hex "3830" gives 9.
			 */
			public Integer getErrorOptionIndex() {
				if(error==null) {return null;}
				if("3030".equals(Util.bytes2HexString(error))) {return 0;}
				if("3034".equals(Util.bytes2HexString(error))) {return 1;}
				if("3036".equals(Util.bytes2HexString(error))) {return 2;}
				if("3037".equals(Util.bytes2HexString(error))) {return 3;}
				if("3130".equals(Util.bytes2HexString(error))) {return 4;}
				if("3133".equals(Util.bytes2HexString(error))) {return 5;}
				if("3135".equals(Util.bytes2HexString(error))) {return 6;}
				if("3437".equals(Util.bytes2HexString(error))) {return 7;}
				if("3736".equals(Util.bytes2HexString(error))) {return 8;}
				if("3830".equals(Util.bytes2HexString(error))) {return 9;}
					return null;
			}
			
			public byte[] getDataLenAsBin() {return dataLen;}
			
			public String getDataLenAsStr() {
				if(dataLen==null) {return null;}
				return Arrays.toString(dataLen);
			}
			public String getDataLenAsHex() {
				if(dataLen==null) {return null;}
				return Util.bytes2HexString(dataLen);
			}
			
			public Data setDataLen(byte[] bytes) {
				dataLen = bytes;
				return this;
				
			}
			
			public byte[] getDataAsBin() {return data;}
			
			public String getDataAsStr() {
				if(data==null) {return null;}
				return Arrays.toString(data);
			}
			public String getDataAsHex() {
				if(data==null) {return null;}
				return Util.bytes2HexString(data);
			}
			
			public Data setData(byte[] bytes) {
				data = bytes;
				return this;
				
			}
			
			public byte[] getTailSepAsBin() {return tailSep;}
			
			public String getTailSepAsStr() {
				if(tailSep==null) {return null;}
				return Arrays.toString(tailSep);
			}
			public String getTailSepAsHex() {
				if(tailSep==null) {return null;}
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				tailSep = bytes;
				return this;
				
			}
			
			public byte[] getTailAsBin() {return tail;}
			
			public String getTailAsStr() {
				if(tail==null) {return null;}
				return Arrays.toString(tail);
			}
			public String getTailAsHex() {
				if(tail==null) {return null;}
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				tail = bytes;
				return this;
				
			}
			
			public Res closeBuilding(){
				return wrapper;
			}
			
			/**
			 * Has the same shape as the request body's toSoup. "error$option" holds
			 * getErrorOptionIndex, and tailSep always appears, with its default unless set.
			 */
			public Map<String, Object> toSoup(){
				Map<String, Object> soup = new HashMap<>();
				if(this.error!=null) {soup.put("error", this.error);soup.put("error$option", this.getErrorOptionIndex());}
				if(this.dataLen!=null) {soup.put("dataLen", this.dataLen);}
				if(this.data!=null) {soup.put("data", this.data);}
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep!=null) {soup.put("tailSep", this.tailSep);}
				if(this.tail!=null) {soup.put("tail", this.tail);}
				return soup;
			}
			
			/**
			 * Follows the same contract as the request body's fullFromSoup: PacketSection values
			 * are expected, "error$option" is ignored, and tailSep is reset to the default before
			 * being read.
			 */
			public Data fullFromSoup(Map<String, Object> soup){
				if(soup.containsKey("error")) {this.error = ((PacketSection)soup.get("error")).getBytes();}
				if(soup.containsKey("dataLen")) {this.dataLen = ((PacketSection)soup.get("dataLen")).getBytes();}
				if(soup.containsKey("data")) {this.data = ((PacketSection)soup.get("data")).getBytes();}
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();}
				if(soup.containsKey("tail")) {this.tail = ((PacketSection)soup.get("tail")).getBytes();}
				return this;
			}
			
		}
		
		public Map<String, Object> toSoup(){
			Map<String, Object> soup = new HashMap<>();
			if(this.length!=null) {soup.put("length", this.length);}
			if(this.header!=null) {soup.put("header", this.header);}
			// Response default command, distinct from the request's. The next line overwrites it
			// when command is set.
			soup.put("command", Util.hexString2Bytes("3739"));
			if(this.command!=null) {soup.put("command", this.command);}
			if(this.data!=null) {soup.put("data", this.data.toSoup());}
			return soup;
		}
		
		public Res fullFromSoup(Map<String, Object> soup){
			if(soup.containsKey("length")) {this.length = ((PacketSection)soup.get("length")).getBytes();}
			if(soup.containsKey("header")) {this.header = ((PacketSection)soup.get("header")).getBytes();}
			// The default is set before the lookup, so a map lacking "command" still yields a
			// non-null command.
			this.command = Util.hexString2Bytes("3739");
			if(soup.containsKey("command")) {this.command = ((PacketSection)soup.get("command")).getBytes();}
			if(soup.containsKey("data")) {this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));}
			return this;
		}
		
	}
	
}
