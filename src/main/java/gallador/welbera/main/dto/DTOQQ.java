/*
 * Models one request and response exchange as two mutable builders, Req and Res, each holding raw
 * byte fields for length, header and command plus a nested Data part. Callers set fields with
 * chained setters, open the nested part with buildData and return to the parent with
 * closeBuilding, then call toSoup to flatten everything into a map keyed by field name, with Data
 * as a nested map. fullFromSoup goes the other way and reads PacketSection values from a parsed
 * map. The command field, and tailSep on the response side, fall back to fixed default bytes when
 * left unset. Getters expose each field as raw bytes, as a decimal list or as hex.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups the request and response builders and holds no state of its own.
 */
public class DTOQQ {
	
		/**
		 * Request builder: the three header fields live here and the payload lives in the nested
		 * Data, so both levels must be filled before toSoup gives a complete map.
		 */
		public static class Req {

			/**
			 * Request payload with a single field, reached from its parent through buildData and
			 * left again through closeBuilding.
			 */
			public static class Data {
				private byte[] privateKeyTag = null;

				// link back to its parent builder
				private Req wrapper = null;

				/**
				 * The wrapper is what closeBuilding returns, so a chain such as
				 * req.buildData().setPrivateKeyTag(t).closeBuilding() ends back on the same Req.
				 */
				public Data(Req wrapper) {
					this.wrapper = wrapper;
				}

				public byte[] getPrivateKeyTagAsBin() {
					return this.privateKeyTag;
				}

				/**
				 * Arrays.toString prints signed decimal bytes, so two bytes 0x30 0x31 give "[48,
				 * 49]", and a byte of 0xFF prints as -1.
				 */
				public String getPrivateKeyTagAsStr() {
					if (this.privateKeyTag == null) {
						return null;
					} else {
						return Arrays.toString(this.privateKeyTag);
					}
				}

				public String getPrivateKeyTagAsHex() {
					if (this.privateKeyTag == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.privateKeyTag);
					}
				}
				
				/**
				 * Stores the caller's array itself, so later changes the caller makes to that
				 * array show up in this builder and in any map built from it.
				 */
				public Data setPrivateKeyTag(byte[] bytes) {
					this.privateKeyTag = bytes;
					return this;
				}

				public Req closeBuilding() {
					return this.wrapper;
				}
		

				/**
				 * Writes the key only when the tag is set, so an unset tag yields an empty map
				 * rather than a null entry.
				 */
				public Map<String, Object> toSoup() {
					Map<String, Object> soup = new HashMap<String, Object>();
		  
					
				if (this.privateKeyTag != null) {
					soup.put("privateKeyTag", this.privateKeyTag);
				}
				
		  
					return soup;
				}

				/**
				 * A missing key leaves the current value untouched; a present key must map to a
				 * PacketSection, otherwise the cast throws ClassCastException, and a present key
				 * with a null value throws NullPointerException.
				 */
				public Data fullFromSoup(Map<String, Object> soup) {
					if (soup.containsKey("privateKeyTag")) {
						this.privateKeyTag = ((PacketSection)soup.get("privateKeyTag")).getBytes();
					}
				return this;
				}
			}

			/**
			 * All four stay null until set or filled from a map; getters then return null instead
			 * of throwing.
			 */
			private byte[] length = null;
			private byte[] header = null;
			private byte[] command = null;
			private Data data = null;
		
			public byte[] getLengthAsBin() {
				return this.length;
			}

			public String getLengthAsStr() {
				if (this.length == null) {
					return null;
				} else {
					return Arrays.toString(this.length);
				}
			}

			public String getLengthAsHex() {
				if (this.length == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.length);
				}
			}
			
			public Req setLength(byte[] bytes) {
				this.length = bytes;
				return this;
			}

			public byte[] getHeaderAsBin() {
				return this.header;
			}

			public String getHeaderAsStr() {
				if (this.header == null) {
					return null;
				} else {
					return Arrays.toString(this.header);
				}
			}

			public String getHeaderAsHex() {
				if (this.header == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.header);
				}
			}
			
			public Req setHeader(byte[] bytes) {
				this.header = bytes;
				return this;
			}

			public byte[] getCommandAsBin() {
				return this.command;
			}

			public String getCommandAsStr() {
				if (this.command == null) {
					return null;
				} else {
					return Arrays.toString(this.command);
				}
			}

			public String getCommandAsHex() {
				if (this.command == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.command);
				}
			}
			
			public Req setCommand(byte[] bytes) {
				this.command = bytes;
				return this;
			}

			/**
			 * Each call replaces any earlier payload, so anything set on a previously returned
			 * Data is no longer reachable through getData or toSoup.
			 */
			public Data buildData() {
				this.data = new Data(this);
				return this.data;
			}
			/**
			 * The returned Data is not stored in this Req, so getData and toSoup do not see it
			 * even though its closeBuilding still returns this Req.
			 */
			public Data newDataBuilder() {
				return new Data(this);
			}
			public Data getData() {
				return this.data;
			}

			/**
			 * Length and header appear only when set, while command is always present, so even a
			 * fresh Req yields a map with one entry.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
	  	
				if (this.length != null) {
					soup.put("length", this.length);
				}
				if (this.header != null) {
					soup.put("header", this.header);
				}
				// default value, overridden by the set one
				soup.put("command", Util.hexString2Bytes("5151"));
				if (this.command != null) {
					soup.put("command", this.command);
				}
				// The payload is written as its own nested map under "data", and only when
				// buildData or fullFromSoup has created it.
				if (this.data != null) {
					soup.put("data", this.data.toSoup());
				}		
	  			
				return soup;
			}

			/**
			 * Command is reset to the default before the key check, so a value set earlier with
			 * setCommand is lost when the map has no "command" key; length and header instead keep
			 * their earlier values when their keys are absent.
			 */
			public Req fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("length")) {
					this.length = ((PacketSection)soup.get("length")).getBytes();
				}
				if (soup.containsKey("header")) {
					this.header = ((PacketSection)soup.get("header")).getBytes();
				}
				this.command = Util.hexString2Bytes("5151");
				if (soup.containsKey("command")) {
					this.command = ((PacketSection)soup.get("command")).getBytes();
				}
				if (soup.containsKey("data")) {
					// The "data" entry must be a Map whose values are PacketSection objects; a
					// fresh Data is always created here, so a payload built earlier is replaced.
					this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
				}		

				return this;
			}
			
		}

		/**
		 * Response builder with the same header fields as Req, but its payload carries an error
		 * code, a public key with its length, and a tail section.
		 */
		public static class Res {

			private byte[] length = null;
			private byte[] header = null;
			private byte[] command = null;

			public static class Data {
				
				/**
				 * Each constant carries a two-byte code, and their declaration order matches the
				 * indexes returned by getErrorOptionIndex, 0 through 13, so the two must change
				 * together.
				 */
				public static enum ErrorOptions  {
					 OPV无错误 (Util.hexString2Bytes("3030")), 
					 OPV无效的私钥类型 (Util.hexString2Bytes("3033")), 
					 OPV无效私钥标记 (Util.hexString2Bytes("3034")), 
					 OPV无效的哈希标识 (Util.hexString2Bytes("3035")), 
					 OPV无效的签名标识 (Util.hexString2Bytes("3036")), 
					 OPV无效的附加标识 (Util.hexString2Bytes("3037")), 
					 OPVLMK错误 (Util.hexString2Bytes("3133")), 
					 OPV输入数据错(Util.hexString2Bytes("3135")), 
					 OPVDSP错误(Util.hexString2Bytes("3437")), 
					 OPV私钥错误(Util.hexString2Bytes("3439")), 
					 OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")), 
					 OPV公钥长度错误(Util.hexString2Bytes("3736")), 
					 OPV私钥长度错误(Util.hexString2Bytes("3738")), 
					 OPV输入数据长度错误(Util.hexString2Bytes("3830")),
					;

					private byte[] bin = null;

					ErrorOptions(byte[] bin) {
					 this.bin = bin;
					}

					public byte[] getBin() {
					 return this.bin;
					}
				}

				/**
				 * These fields stay null until set; toSoup writes only the non-null ones, apart
				 * from tailSep.
				 */
				private byte[] error = null;
				private byte[] publicLen = null;
				private byte[] publicKey = null;
				private byte[] tailSep = null;
				private byte[] tail = null;

				// link back to its parent builder
				private Res wrapper = null;

				/**
				 * The stored Res is returned by closeBuilding, so payload setters can be chained
				 * back to the parent response.
				 */
				public Data(Res wrapper) {
					this.wrapper = wrapper;
				}

				public byte[] getErrorAsBin() {
					return this.error;
				}

				public String getErrorAsStr() {
					if (this.error == null) {
						return null;
					} else {
						return Arrays.toString(this.error);
					}
				}

				public String getErrorAsHex() {
					if (this.error == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.error);
					}
				}
				
				public Data setError(byte[] bytes) {
					this.error = bytes;
					return this;
				}
				
				/**
				 * Converts the code to hex and compares it against each known code in turn; an
				 * unset code, or one that matches none of them, returns null. The known codes
				 * contain only digits, so letter case in the hex output cannot affect the match.
				 */
				public String getErrorCn() {
					if (this.error == null) {
						return null;
					}
					
					if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
					if ("3033".equals(Util.bytes2HexString(this.error))) return "无效的私钥类型";
					if ("3034".equals(Util.bytes2HexString(this.error))) return "无效私钥标记";
					if ("3035".equals(Util.bytes2HexString(this.error))) return "无效的哈希标识";
					if ("3036".equals(Util.bytes2HexString(this.error))) return "无效的签名标识";
					if ("3037".equals(Util.bytes2HexString(this.error))) return "无效的附加标识";
					if ("3133".equals(Util.bytes2HexString(this.error))) return "LMK 错误";
					if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
					if ("3437".equals(Util.bytes2HexString(this.error))) return "DSP 错误";
					if ("3439".equals(Util.bytes2HexString(this.error))) return "私钥错误";
					if ("3734".equals(Util.bytes2HexString(this.error))) return "无效摘要信息语法（仅仅无哈希模式）";
					if ("3736".equals(Util.bytes2HexString(this.error))) return "公钥长度错误";
					if ("3738".equals(Util.bytes2HexString(this.error))) return "私钥长度错误";
					if ("3830".equals(Util.bytes2HexString(this.error))) return "输入数据长度错误";
					
					return null;
				}
				
				/**
				 * Uses the same comparison chain as getErrorCn; for example, an error of hex
				 * "3135" returns 7, the position of its constant in ErrorOptions, and an unmatched
				 * code returns null.
				 */
				public Integer getErrorOptionIndex() {
					if (this.error == null) {
						return null;
					}
					
					if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
					if ("3033".equals(Util.bytes2HexString(this.error))) return 1;
					if ("3034".equals(Util.bytes2HexString(this.error))) return 2;
					if ("3035".equals(Util.bytes2HexString(this.error))) return 3;
					if ("3036".equals(Util.bytes2HexString(this.error))) return 4;
					if ("3037".equals(Util.bytes2HexString(this.error))) return 5;
					if ("3133".equals(Util.bytes2HexString(this.error))) return 6;
					if ("3135".equals(Util.bytes2HexString(this.error))) return 7;
					if ("3437".equals(Util.bytes2HexString(this.error))) return 8;
					if ("3439".equals(Util.bytes2HexString(this.error))) return 9;
					if ("3734".equals(Util.bytes2HexString(this.error))) return 10;
					if ("3736".equals(Util.bytes2HexString(this.error))) return 11;
					if ("3738".equals(Util.bytes2HexString(this.error))) return 12;
					if ("3830".equals(Util.bytes2HexString(this.error))) return 13;
					
					return null;
				}				

				public byte[] getPublicLenAsBin() {
					return this.publicLen;
				}

				public String getPublicLenAsStr() {
					if (this.publicLen == null) {
						return null;
					} else {
						return Arrays.toString(this.publicLen);
					}
				}

				public String getPublicLenAsHex() {
					if (this.publicLen == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.publicLen);
					}
				}
				
				/**
				 * Stored as given; nothing here checks that it agrees with the actual length of
				 * publicKey.
				 */
				public Data setPublicLen(byte[] bytes) {
					this.publicLen = bytes;
					return this;
				}

				public byte[] getPublicKeyAsBin() {
					return this.publicKey;
				}

				public String getPublicKeyAsStr() {
					if (this.publicKey == null) {
						return null;
					} else {
						return Arrays.toString(this.publicKey);
					}
				}

				public String getPublicKeyAsHex() {
					if (this.publicKey == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.publicKey);
					}
				}
				
				public Data setPublicKey(byte[] bytes) {
					this.publicKey = bytes;
					return this;
				}

				public byte[] getTailSepAsBin() {
					return this.tailSep;
				}

				public String getTailSepAsStr() {
					if (this.tailSep == null) {
						return null;
					} else {
						return Arrays.toString(this.tailSep);
					}
				}

				public String getTailSepAsHex() {
					if (this.tailSep == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.tailSep);
					}
				}
				
				public Data setTailSep(byte[] bytes) {
					this.tailSep = bytes;
					return this;
				}

				public byte[] getTailAsBin() {
					return this.tail;
				}
 
				public String getTailAsStr() {
					if (this.tail == null) {
						return null;
					} else {
						return Arrays.toString(this.tail);
					}
				}

				public String getTailAsHex() {
					if (this.tail == null) {
						return null;
					} else {
						return Util.bytes2HexString(this.tail);
					}
				}
				
				public Data setTail(byte[] bytes) {
					this.tail = bytes;
					return this;
				}

				public Res closeBuilding() {
					return this.wrapper;
				}

				/**
				 * The "error$option" index is written only together with "error", and its value
				 * can be null when the code is not in the known list.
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
				
				// default value, overridden by the set one
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				// tailSep is always present in the map, either the default bytes or the caller's
				// value, unlike tail, which appears only when set.
				if (this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
					}
				if (this.tail != null) {
						soup.put("tail", this.tail);
				}
		  		
					return soup;
				}
				
				/**
				 * Keys that are missing leave fields unchanged, except tailSep, which is reset to
				 * its default first, so a value from setTailSep is replaced unless the map
				 * supplies one.
				 */
				public Data fullFromSoup(Map<String, Object> soup) {
					if (soup.containsKey("error")) {
						this.error = ((PacketSection)soup.get("error")).getBytes();
					}
					
					if (soup.containsKey("publicLen")) {
						this.publicLen = ((PacketSection)soup.get("publicLen")).getBytes();
					}
					if (soup.containsKey("publicKey")) {
						this.publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
					}
					
					this.tailSep = Util.hexString2Bytes("3139");
					if (soup.containsKey("tailSep")) {
						this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				
					}
					if (soup.containsKey("tail")) {
						this.tail = ((PacketSection)soup.get("tail")).getBytes();
				
					}
					return this;
				}
			}

			/**
			 * Set by buildData or fullFromSoup; newDataBuilder leaves it untouched.
			 */
			private Data data = null;

			public byte[] getLengthAsBin() {
				return this.length;
			}
			
			public String getLengthAsStr() {
				if (this.length == null) {
					return null;
				} else {
					return Arrays.toString(this.length);
				}
			}

			public String getLengthAsHex() {
				if (this.length == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.length);
				}
			}

			public Res setLength(byte[] bytes) {
				this.length = bytes;
				return this;
			}

			public byte[] getHeaderAsBin() {
				return this.header;
			}
			
			public String getHeaderAsStr() {
				if (this.header == null) {
					return null;
				} else {
					return Arrays.toString(this.header);
				}
			}

			public String getHeaderAsHex() {
				if (this.header == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.header);
				}
			}

			public Res setHeader(byte[] bytes) {
				this.header = bytes;
				return this;
			}

			public byte[] getCommandAsBin() {
				return this.command;
			}
			
			public String getCommandAsStr() {
				if (this.command == null) {
					return null;
				} else {
					return Arrays.toString(this.command);
				}
			}

			public String getCommandAsHex() {
				if (this.command == null) {
					return null;
				} else {
					return Util.bytes2HexString(this.command);
				}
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

			/**
			 * Same layout as the request map, but the fallback command bytes differ from the ones
			 * Req uses, so the two builders' maps can be told apart by that entry.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
		  
				if (this.length != null) {
					soup.put("length", this.length);
				}
				if (this.header != null) {
					soup.put("header", this.header);
				}
				
			// default value, overridden by the set one
			soup.put("command", Util.hexString2Bytes("5152"));
				if (this.command != null) {
					soup.put("command", this.command);
				}
				if (this.data != null) {
					soup.put("data", this.data.toSoup());
				}
		  		
				return soup;
			}

			/**
			 * Mirrors Req.fullFromSoup: command falls back to this class's own default, and the
			 * "data" entry must be a nested map of PacketSection values.
			 */
			public Res fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("length")) {
					this.length = ((PacketSection)soup.get("length")).getBytes();
				}
				if (soup.containsKey("header")) {
					this.header = ((PacketSection)soup.get("header")).getBytes();
				}
				this.command = Util.hexString2Bytes("5152");
				if (soup.containsKey("command")) {
					this.command = ((PacketSection)soup.get("command")).getBytes();
				}
				if (soup.containsKey("data")) {
					this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
				}
		  		
				return this;
			}
		}

}
