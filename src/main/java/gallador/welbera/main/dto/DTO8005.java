/*
 * Models a request and its response as raw byte-array fields. Each field has accessors for the
 * bytes themselves, an Arrays.toString rendering and a hex string, and setters that return their
 * owner so calls can be chained. Req and Res each hold length, header, command and a nested Data
 * object. Data can be attached with buildData and left with closeBuilding. toSoup flattens the
 * non-null fields into a HashMap keyed by field name, with Data nested under "data". fullFromSoup
 * reads the same keys back by casting each value to PacketSection and taking its bytes, so its
 * input map holds PacketSection values where toSoup's output holds raw arrays.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res types; it has no state of its own.
 */
public class DTO8005 {
	
	/**
	 * Request side: when no command is set, both toSoup and fullFromSoup supply the bytes of hex
	 * "8005".
	 */
	public static class Req {
		
		/**
		 * Request payload section; every field stays null until it is set or read from a soup, and
		 * toSoup leaves null fields out.
		 */
		public static class Data {
			
			private byte[] dN = null;

			private byte[] hashFlag = null;
			
			private byte[] hash = null;
			
			private byte[] dataLen = null;
			
			private byte[] infoData = null;
			
			/**
			 * Owning request, fixed in the constructor; closeBuilding hands it back so a setter
			 * chain can continue on the Req.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getDNAsBin() {
				return dN;
			}

			/**
			 * Arrays.toString prints signed decimal bytes, so the bytes 0x30, 0xFF render as "[48,
			 * -1]"; the other AsStr getters behave the same way.
			 */
			public String getDNAsStr() {
				if(dN==null) return null;
				return Arrays.toString(dN);
			}

			public String getDNAsHex() {
				if(dN==null) return null;
				return Util.bytes2HexString(dN);
			}

			/**
			 * Keeps a reference to the caller's array rather than a copy, so later writes to that
			 * array show through this getter and through toSoup.
			 */
			public Data setDN(byte[] bytes) {
				dN = bytes;
				return this;
			}

			public byte[] getHashFlagAsBin() {
				return hashFlag;
			}

			public String getHashFlagAsStr() {
				if(hashFlag==null) return null;
				return Arrays.toString(hashFlag);
			}

			public String getHashFlagAsHex() {
				if(hashFlag==null) return null;
				return Util.bytes2HexString(hashFlag);
			}

			public Data setHashFlag(byte[] bytes) {
				hashFlag = bytes;
				return this;
			}

			public byte[] getHashAsBin() {
				return hash;
			}

			public String getHashAsStr() {
				if(hash==null) return null;
				return Arrays.toString(hash);
			}

			public String getHashAsHex() {
				if(hash==null) return null;
				return Util.bytes2HexString(hash);
			}

			public Data setHash(byte[] bytes) {
				hash = bytes;
				return this;
			}

			public byte[] getDataLenAsBin() {
				return dataLen;
			}

			public String getDataLenAsStr() {
				if(dataLen==null) return null;
				return Arrays.toString(dataLen);
			}

			public String getDataLenAsHex() {
				if(dataLen==null) return null;
				return Util.bytes2HexString(dataLen);
			}

			public Data setDataLen(byte[] bytes) {
				dataLen = bytes;
				return this;
			}

			public byte[] getInfoDataAsBin() {
				return infoData;
			}

			public String getInfoDataAsStr() {
				if(infoData==null) return null;
				return Arrays.toString(infoData);
			}

			public String getInfoDataAsHex() {
				if(infoData==null) return null;
				return Util.bytes2HexString(infoData);
			}

			public Data setInfoData(byte[] bytes) {
				infoData = bytes;
				return this;
			}


			/**
			 * Only returns the owner; attaching this Data to the owner happens in buildData, not
			 * here.
			 */
			public Req closeBuilding() {
				return wrapper;
			}
			
			/**
			 * The map values are the field arrays themselves, not copies; this map uses the key
			 * "DN" for field dN.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (dN != null)
					soup.put("DN", dN);
				if (hashFlag != null)
					soup.put("hashFlag", hashFlag);
				if (hash != null)
					soup.put("hash", hash);
				if (dataLen != null)
					soup.put("dataLen", dataLen);
				if (infoData != null)
					soup.put("infoData", infoData);
				return soup;
			}
			
			/**
			 * Keys that are present overwrite fields, and absent keys leave the current values in
			 * place; a value that is not a PacketSection throws ClassCastException.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if ( soup.containsKey("DN") ) 
					dN  = ((PacketSection) soup.get("DN")).getBytes() ;
				if ( soup.containsKey("hashFlag") ) 
					hashFlag  = ((PacketSection) soup.get("hashFlag")).getBytes() ;
				if ( soup.containsKey("hash") ) 
					hash  = ((PacketSection) soup.get("hash")).getBytes() ;
				if ( soup.containsKey("dataLen") ) 
					dataLen  = ((PacketSection) soup.get("dataLen")).getBytes() ;
				if ( soup.containsKey("infoData") ) 
					infoData  = ((PacketSection) soup.get("infoData")).getBytes() ;
				return this;
			}

		}

		private byte[] length = null;

		private byte[] header = null;

		private byte[] command = null;

		/**
		 * Null until buildData runs or fullFromSoup meets a "data" key; toSoup skips it while
		 * null.
		 */
		private DTO8005.Req.Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if(length==null) return null;
			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if(length==null) return null;
			return Util.bytes2HexString(length);
		}

		public Req setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if(header==null) return null;
			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if(header==null) return null;
			return Util.bytes2HexString(header);
		}

		public Req setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if(command==null) return null;
			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if(command==null) return null;
			return Util.bytes2HexString(command);
		}

		public Req setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		/**
		 * Replaces any Data already attached with a fresh, empty one, so values set on the old
		 * object no longer reach toSoup.
		 */
		public Data buildData() {
			data = new DTO8005.Req.Data(this);
			return data;
		}

		/**
		 * The returned Data points back to this Req but is not stored in data, so getData and
		 * toSoup do not see it.
		 */
		public Data newDataBuilder() {
			return new DTO8005.Req.Data(this);
		}

		public Data getData() {
			return data;
		}
		
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			// default request command code, replaced by an explicitly set command
			soup.put("command", Util.hexString2Bytes("8005"));
			// Setting command to null does not remove the key; the default from the line above
			// stays in the map.
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}
		
		/**
		 * Unlike the Data version, this always overwrites command, and for a "data" key it builds
		 * a new Data instead of updating the one already attached.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if ( soup.containsKey("length") ) 
				length  = ((PacketSection) soup.get("length")).getBytes() ;
			if ( soup.containsKey("header") ) 
				header  = ((PacketSection) soup.get("header")).getBytes() ;
			// Reset before the key check, so a command left from an earlier call never survives a
			// soup without "command".
			command  = Util.hexString2Bytes("8005");
			if ( soup.containsKey("command") ) 
				command  = ((PacketSection) soup.get("command")).getBytes() ;
			if ( soup.containsKey("data") ) 
				data = new DTO8005.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}
	}
	
	
	/**
	 * Response side: the default command is hex "8006", and Data adds error-code lookups.
	 */
	public static class Res {
		
		public static class Data {
			
			/**
			 * Each constant holds the bytes of its hex code, and ordinal order matches the numbers
			 * from getErrorOptionIndex, so values()[index] returns the matching constant. Adding a
			 * code means changing this enum, getErrorCn and getErrorOptionIndex together.
			 */
			public enum ErrorOptions {

				OPV无错误					("3030"),
				OPV公钥不符合编码规则		("3034"),
				OPV无效的加密标识			("3036"),
				OPV无效的附加模式标识		("3037"),
				OPV密钥奇偶校验错误			("3130"),
				OPVLMK错误				("3133"),
				OPV输入数据错				("3135"),
				OPVDSP错误				("3437"),
				OPV私钥错误				("3439"),
				OPV密钥块长度错误			("3736"),
				OPV输入数据长度错误			("3830");

				private byte[] bin;
				
				/**
				 * Decodes each hex code once, when the enum class is initialised; for example
				 * "3133" gives the two bytes 0x31 0x33.
				 */
				ErrorOptions(String hexString) {
					this.bin = Util.hexString2Bytes(hexString);
				}
				
				public byte[] getBin() {
					return bin;
				}
			}
			

			private byte[] error = null;

			private byte[] signatureLen = null;

			private byte[] signature = null;
			
			private Res wrapper = null;
			
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {
				return error;
			}

			public String getErrorAsStr() {
				if(error==null) return null;
				return Arrays.toString(error);
			}

			public String getErrorAsHex() {
				if(error==null) return null;
				return Util.bytes2HexString(error);
			}

			public Data setError(byte[] bytes) {
				error = bytes;
				return this;
			}

			/**
			 * Compares hex text, and every code consists only of digits, so the case used by
			 * bytes2HexString for the letters A-F cannot affect a match. Returns null both when
			 * error is null and when the code is not listed.
			 */
			public String getErrorCn() {
				if(error==null) return null;
				String hexString = Util.bytes2HexString(error);
				if("3030".equals(hexString)) return "无错误";
				if("3034".equals(hexString)) return "公钥不符合编码规则";
				if("3036".equals(hexString)) return "无效的加密标识";
				if("3037".equals(hexString)) return "无效的附加模式标识";
				if("3130".equals(hexString)) return "密钥奇偶校验错误";
				if("3133".equals(hexString)) return "LMK 错误";
				if("3135".equals(hexString)) return "输入数据错";
				if("3437".equals(hexString)) return "DSP 错误";
				if("3439".equals(hexString)) return "私钥错误";
				if("3736".equals(hexString)) return "密钥块长度错误";
				if("3830".equals(hexString)) return "输入数据长度错误";
				return null;
			}

			// index into ErrorOptions, or null for an unknown code
			public Integer getErrorOptionIndex() {
				if(error==null) return null;
				// Example: error bytes 0x31 0x33 give "3133", index 5, which is ordinal 5,
				// OPVLMK错误.
				String hexString = Util.bytes2HexString(error);
				if("3030".equals(hexString)) return 0;
				if("3034".equals(hexString)) return 1;
				if("3036".equals(hexString)) return 2;
				if("3037".equals(hexString)) return 3;
				if("3130".equals(hexString)) return 4;
				if("3133".equals(hexString)) return 5;
				if("3135".equals(hexString)) return 6;
				if("3437".equals(hexString)) return 7;
				if("3439".equals(hexString)) return 8;
				if("3736".equals(hexString)) return 9;
				if("3830".equals(hexString)) return 10;
				return null;
			}

			public byte[] getSignatureLenAsBin() {
				return signatureLen;
			}

			public String getSignatureLenAsStr() {
				if(signatureLen==null) return null;
				return Arrays.toString(signatureLen);
			}

			public String getSignatureLenAsHex() {
				if(signatureLen==null) return null;
				return Util.bytes2HexString(signatureLen);
			}

			public Data setSignatureLen(byte[] bytes) {
				signatureLen = bytes;
				return this;
			}

			public byte[] getSignatureAsBin() {
				return signature;
			}

			public String getSignatureAsStr() {
				if(signature==null) return null;
				return Arrays.toString(signature);
			}

			public String getSignatureAsHex() {
				if(signature==null) return null;
				return Util.bytes2HexString(signature);
			}

			public Data setSignature(byte[] bytes) {
				signature = bytes;
				return this;
			}

			public Res closeBuilding() {
				return wrapper;
			}
			
			/**
			 * error$option may hold null when the code is unknown; HashMap accepts null values, so
			 * the key is still present.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (error != null) {
					soup.put("error", error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if (signatureLen != null)
					soup.put("signatureLen", signatureLen);
				if (signature != null)
					soup.put("signature", signature);
				return soup;
			}
			
			/**
			 * Reads no "error$option" key; the index is always derived again from the error bytes.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if ( soup.containsKey("error") ) 
					error  = ((PacketSection) soup.get("error")).getBytes() ;
				if ( soup.containsKey("signatureLen") ) 
					signatureLen  = ((PacketSection) soup.get("signatureLen")).getBytes() ;
				if ( soup.containsKey("signature") ) 
					signature  = ((PacketSection) soup.get("signature")).getBytes() ;
				return this;
			}
		}
		
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		/**
		 * Null until buildData runs or fullFromSoup meets a "data" key.
		 */
		private DTO8005.Res.Data data = null;
		
		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if(length==null) return null;
			return Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if(length==null) return null;
			return Util.bytes2HexString(length);
		}

		public Res setLength(byte[] bytes) {
			length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if(header==null) return null;
			return Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if(header==null) return null;
			return Util.bytes2HexString(header);
		}

		public Res setHeader(byte[] bytes) {
			header = bytes;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if(command==null) return null;
			return Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if(command==null) return null;
			return Util.bytes2HexString(command);
		}

		public Res setCommand(byte[] bytes) {
			command = bytes;
			return this;
		}

		
		/**
		 * Like the request version, this discards any Data already attached.
		 */
		public Data buildData() {
			data = new DTO8005.Res.Data(this);
			return data;
		}

		/**
		 * The result is detached from this Res; only closeBuilding links it back.
		 */
		public Data newDataBuilder() {
			return new DTO8005.Res.Data(this);
		}

		public Data getData() {
			return data;
		}


		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			// default response command code, replaced by an explicitly set command
			soup.put("command", Util.hexString2Bytes("8006"));
			// An explicit command overwrites the default put just above.
			if (command != null)
				soup.put("command", command);
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}
		
		/**
		 * Replaces command with the 8006 bytes whenever the map has no "command" key, and builds a
		 * new Data for any "data" map.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if ( soup.containsKey("length") ) 
				length  = ((PacketSection) soup.get("length")).getBytes() ;
			if ( soup.containsKey("header") ) 
				header  = ((PacketSection) soup.get("header")).getBytes() ;
			command  = Util.hexString2Bytes("8006");
			if ( soup.containsKey("command") ) 
				command  = ((PacketSection) soup.get("command")).getBytes() ;
			if ( soup.containsKey("data") ) 
				data = new DTO8005.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			return this;
		}

	}
}
