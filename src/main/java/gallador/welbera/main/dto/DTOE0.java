/*
 * Holds the fields of one request and response message pair as raw byte arrays and converts them
 * to and from string-keyed maps. Req and Res each carry length, header and command bytes plus a
 * nested Data object with the message body. Data setters return the Data for chaining, and
 * closeBuilding hands back the owning Req or Res. Nested enums list the fixed byte codes that each
 * coded field accepts. The Cn and OptionIndex getters map a stored code back to a label, or to the
 * position of the matching enum constant. toSoup writes the non-null fields into a map, and
 * fullFromSoup reads PacketSection values from a map back into the fields.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOE0 {
	/**
	 * Request side of the pair: length, header and command bytes, plus at most one attached Data
	 * body in the data field.
	 */
	public static class Req{
		
				/**
				 * Body of a request. Every field starts null and is set either by its setter or by
				 * fullFromSoup; a null field is left out of toSoup.
				 */
				public static class Data{
			
					/**
					 * Byte codes accepted by the alg field. The codes jump from "39" to "41", and
					 * getAlgOptionIndex follows this declaration order, so the index is the
					 * constant's position and not a value computed from the code.
					 */
					public enum AlgOptions{
										OPVDES加密(Util.hexString2Bytes("30"))
										,OPVDES解密(Util.hexString2Bytes("31"))
										,OPVAES加密(Util.hexString2Bytes("32"))
										,OPVAES解密(Util.hexString2Bytes("33"))
										,OPVSSF33加密(Util.hexString2Bytes("34"))
										,OPVSSF33解密(Util.hexString2Bytes("35"))
										,OPVSM1加密(Util.hexString2Bytes("36"))
										,OPVSM1解密(Util.hexString2Bytes("37"))
										,OPVSM4加密(Util.hexString2Bytes("38"))
										,OPVSM4解密(Util.hexString2Bytes("39"))
										,OPVIDEA加密(Util.hexString2Bytes("41"))
										,OPVIDEA解密(Util.hexString2Bytes("42"))
										,OPVAES256加密(Util.hexString2Bytes("43"))
										,OPVAES256解密(Util.hexString2Bytes("44"))
										;
										
											
											/**
											 * Built once per constant when the enum class loads,
											 * and shared by every user of that constant.
											 */
											private byte[] bin;
											
											private AlgOptions(byte[] bin) {
												this.bin=bin;
											}
											/**
											 * Returns the constant's own array rather than a copy,
											 * so writing into the result would change the code
											 * seen by every later caller.
											 */
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * The only enum in Req.Data whose codes are four bytes long; getFullCharCn and
					 * getFullCharOptionIndex compare against the full eight-digit hex form.
					 */
					public enum FullCharOptions{
										OPV0000(Util.hexString2Bytes("30303030"))
										,OPV8000(Util.hexString2Bytes("38303030"))
										,OPV7FFF(Util.hexString2Bytes("37464646"))
										;
										
											
											private byte[] bin;
											
											private FullCharOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Byte codes for the fullMode field; getFullModeOptionIndex returns 0 or 1 in
					 * this same order.
					 */
					public enum FullModeOptions{
										OPV饥饿模式(Util.hexString2Bytes("30"))
										,OPV贪婪模式(Util.hexString2Bytes("31"))
										;
										
											
											private byte[] bin;
											
											private FullModeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Byte codes for the fullType field; index 0, 1 and 2 follow the order
					 * declared here.
					 */
					public enum FullTypeOptions{
										OPV不计尾(Util.hexString2Bytes("30"))
										,OPV计尾(Util.hexString2Bytes("31"))
										,OPVpkcs(Util.hexString2Bytes("32"))
										;
										
											
											private byte[] bin;
											
											private FullTypeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Same codes as OutTypeOptions below, but kept as a separate type so that
					 * inType and outType choices cannot be mixed up at compile time.
					 */
					public enum InTypeOptions{
										OPV二进制(Util.hexString2Bytes("30"))
										,OPV扩展十六进制(Util.hexString2Bytes("31"))
										;
										
											
											private byte[] bin;
											
											private InTypeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Byte codes for the keyType field; getKeyTypeCn returns the constant name
					 * without its OPV prefix.
					 */
					public enum KeyTypeOptions{
										OPVZEK(Util.hexString2Bytes("30"))
										,OPVTEK(Util.hexString2Bytes("31"))
										;
										
											
											private byte[] bin;
											
											private KeyTypeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					public enum OutTypeOptions{
										OPV二进制(Util.hexString2Bytes("30"))
										,OPV扩展十六进制(Util.hexString2Bytes("31"))
										;
										
											
											private byte[] bin;
											
											private OutTypeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Byte codes for the packSn field, declared in the order that
					 * getPackSnOptionIndex numbers them, 0 to 3.
					 */
					public enum PackSnOptions{
										OPV仅一块(Util.hexString2Bytes("30"))
										,OPV第一块(Util.hexString2Bytes("31"))
										,OPV中间块(Util.hexString2Bytes("32"))
										,OPV最后块(Util.hexString2Bytes("33"))
										;
										
											
											private byte[] bin;
											
											private PackSnOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Byte codes start at "31" here, not "30", so the option index is one less
					 * than the last code digit: "31" gives 0 and "34" gives 3.
					 */
					public enum RoundModelOptions{
										OPVECB(Util.hexString2Bytes("31"))
										,OPVCBC(Util.hexString2Bytes("32"))
										,OPVCFB(Util.hexString2Bytes("33"))
										,OPVOFB(Util.hexString2Bytes("34"))
										;
										
											
											private byte[] bin;
											
											private RoundModelOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
									/**
									 * Raw field values exactly as set. Nothing here checks their
									 * length or whether a coded field holds one of its enum's
									 * codes.
									 */
									private byte[] packSn=null;
									private byte[] alg=null;
									private byte[] roundModel=null;
									private byte[] keyType=null;
									private byte[] key=null;
									private byte[] inType=null;
									private byte[] outType=null;
									private byte[] fullMode=null;
									private byte[] fullChar=null;
									private byte[] fullType=null;
									private byte[] iv=null;
									private byte[] msgLen=null;
									private byte[] msg=null;
									
			
					/**
					 * Owner returned by closeBuilding. It is fixed at construction and does not
					 * mean the owner's data field points back at this object.
					 */
					private Req wrapper=null;
			
					/**
					 * Only records the owner; it does not attach this Data to it. Req.buildData
					 * does that step.
					 */
					public Data(Req wrapper) {
						this.wrapper=wrapper;
					}

					public byte[] getPackSnAsBin() {
						return packSn;
					}

					/**
					 * Arrays.toString gives signed decimal bytes in brackets, for example {1, -2}
					 * becomes "[1, -2]". The null check returns null instead of the string "null".
					 */
					public String getPackSnAsStr() {
						if (packSn==null)
							return null;
						return Arrays.toString(packSn);
					}

					/**
					 * Hex form via Util.bytes2HexString. The Cn and OptionIndex getters compare
					 * this same form against their literal codes.
					 */
					public String getPackSnAsHex() {
						if (packSn==null)
							return null;
						return Util.bytes2HexString(packSn);
					}

					/**
					 * Stores the caller's array itself, so later changes the caller makes to that
					 * array show up here and in toSoup.
					 */
					public Data setPackSn(byte[] bytes) {
						packSn=bytes;
						return this;
					}
					
					/**
					 * Checks the hex form against each known code in turn and returns its fixed
					 * label. It returns null both when packSn is unset and when it holds an
					 * unlisted code.
					 */
					public String getPackSnCn() {
						if (packSn==null) return null;
						if("30".equals(Util.bytes2HexString(packSn))) return "仅一块";
						if("31".equals(Util.bytes2HexString(packSn))) return "第一块";
						if("32".equals(Util.bytes2HexString(packSn))) return "中间块";
						if("33".equals(Util.bytes2HexString(packSn))) return "最后块";
						return null;
					}
					/**
					 * Position of the matching PackSnOptions constant, for example "32" gives 2.
					 * It returns null for an unset or unknown code, and toSoup passes that null on
					 * under packSn$option.
					 */
					public Integer getPackSnOptionIndex() {
						if (packSn==null) return null;
						if("30".equals(Util.bytes2HexString(packSn))) return 0;
						if("31".equals(Util.bytes2HexString(packSn))) return 1;
						if("32".equals(Util.bytes2HexString(packSn))) return 2;
						if("33".equals(Util.bytes2HexString(packSn))) return 3;
						return null;
					}

					public byte[] getAlgAsBin() {
						return alg;
					}

					public String getAlgAsStr() {
						if (alg==null)
							return null;
						return Arrays.toString(alg);
					}

					public String getAlgAsHex() {
						if (alg==null)
							return null;
						return Util.bytes2HexString(alg);
					}

					public Data setAlg(byte[] bytes) {
						alg=bytes;
						return this;
					}
					
					/**
					 * Label lookup over the fourteen alg codes. An array holding any other bytes,
					 * or more than one byte, matches none of them and yields null.
					 */
					public String getAlgCn() {
						if (alg==null) return null;
						if("30".equals(Util.bytes2HexString(alg))) return "DES加密";
						if("31".equals(Util.bytes2HexString(alg))) return "DES解密";
						if("32".equals(Util.bytes2HexString(alg))) return "AES加密";
						if("33".equals(Util.bytes2HexString(alg))) return "AES解密";
						if("34".equals(Util.bytes2HexString(alg))) return "SSF33 加密";
						if("35".equals(Util.bytes2HexString(alg))) return "SSF33 解密";
						if("36".equals(Util.bytes2HexString(alg))) return "SM1加密";
						if("37".equals(Util.bytes2HexString(alg))) return "SM1解密";
						if("38".equals(Util.bytes2HexString(alg))) return "SM4加密";
						if("39".equals(Util.bytes2HexString(alg))) return "SM4解密";
						if("41".equals(Util.bytes2HexString(alg))) return "IDEA 加密";
						if("42".equals(Util.bytes2HexString(alg))) return "IDEA 解密";
						if("43".equals(Util.bytes2HexString(alg))) return "AES256 加密";
						if("44".equals(Util.bytes2HexString(alg))) return "AES256 解密";
						return null;
					}
					/**
					 * Matches the code's position in AlgOptions. For example, "38" passes the
					 * first eight checks without a match and returns 8, while "41" returns 10
					 * because no code between "39" and "41" exists.
					 */
					public Integer getAlgOptionIndex() {
						if (alg==null) return null;
						if("30".equals(Util.bytes2HexString(alg))) return 0;
						if("31".equals(Util.bytes2HexString(alg))) return 1;
						if("32".equals(Util.bytes2HexString(alg))) return 2;
						if("33".equals(Util.bytes2HexString(alg))) return 3;
						if("34".equals(Util.bytes2HexString(alg))) return 4;
						if("35".equals(Util.bytes2HexString(alg))) return 5;
						if("36".equals(Util.bytes2HexString(alg))) return 6;
						if("37".equals(Util.bytes2HexString(alg))) return 7;
						if("38".equals(Util.bytes2HexString(alg))) return 8;
						if("39".equals(Util.bytes2HexString(alg))) return 9;
						if("41".equals(Util.bytes2HexString(alg))) return 10;
						if("42".equals(Util.bytes2HexString(alg))) return 11;
						if("43".equals(Util.bytes2HexString(alg))) return 12;
						if("44".equals(Util.bytes2HexString(alg))) return 13;
						return null;
					}

					public byte[] getRoundModelAsBin() {
						return roundModel;
					}

					public String getRoundModelAsStr() {
						if (roundModel==null)
							return null;
						return Arrays.toString(roundModel);
					}

					public String getRoundModelAsHex() {
						if (roundModel==null)
							return null;
						return Util.bytes2HexString(roundModel);
					}

					public Data setRoundModel(byte[] bytes) {
						roundModel=bytes;
						return this;
					}
					
					/**
					 * Only the four codes "31" to "34" have labels. "30" is not listed and returns
					 * null.
					 */
					public String getRoundModelCn() {
						if (roundModel==null) return null;
						if("31".equals(Util.bytes2HexString(roundModel))) return "ECB";
						if("32".equals(Util.bytes2HexString(roundModel))) return "CBC";
						if("33".equals(Util.bytes2HexString(roundModel))) return "CFB";
						if("34".equals(Util.bytes2HexString(roundModel))) return "OFB";
						return null;
					}
					/**
					 * Index from the code's position: "33" fails the "31" and "32" checks and
					 * returns 2.
					 */
					public Integer getRoundModelOptionIndex() {
						if (roundModel==null) return null;
						if("31".equals(Util.bytes2HexString(roundModel))) return 0;
						if("32".equals(Util.bytes2HexString(roundModel))) return 1;
						if("33".equals(Util.bytes2HexString(roundModel))) return 2;
						if("34".equals(Util.bytes2HexString(roundModel))) return 3;
						return null;
					}

					public byte[] getKeyTypeAsBin() {
						return keyType;
					}

					public String getKeyTypeAsStr() {
						if (keyType==null)
							return null;
						return Arrays.toString(keyType);
					}

					public String getKeyTypeAsHex() {
						if (keyType==null)
							return null;
						return Util.bytes2HexString(keyType);
					}

					public Data setKeyType(byte[] bytes) {
						keyType=bytes;
						return this;
					}
					
					/**
					 * Two codes only; any other keyType value gives null.
					 */
					public String getKeyTypeCn() {
						if (keyType==null) return null;
						if("30".equals(Util.bytes2HexString(keyType))) return "ZEK";
						if("31".equals(Util.bytes2HexString(keyType))) return "TEK";
						return null;
					}
					public Integer getKeyTypeOptionIndex() {
						if (keyType==null) return null;
						if("30".equals(Util.bytes2HexString(keyType))) return 0;
						if("31".equals(Util.bytes2HexString(keyType))) return 1;
						return null;
					}

					public byte[] getKeyAsBin() {
						return key;
					}

					public String getKeyAsStr() {
						if (key==null)
							return null;
						return Arrays.toString(key);
					}

					public String getKeyAsHex() {
						if (key==null)
							return null;
						return Util.bytes2HexString(key);
					}

					/**
					 * The key has no option enum, so there are no Cn or OptionIndex getters, and
					 * toSoup writes no key$option entry for it.
					 */
					public Data setKey(byte[] bytes) {
						key=bytes;
						return this;
					}

					public byte[] getInTypeAsBin() {
						return inType;
					}

					public String getInTypeAsStr() {
						if (inType==null)
							return null;
						return Arrays.toString(inType);
					}

					public String getInTypeAsHex() {
						if (inType==null)
							return null;
						return Util.bytes2HexString(inType);
					}

					public Data setInType(byte[] bytes) {
						inType=bytes;
						return this;
					}
					
					/**
					 * Same mapping as getOutTypeCn; the two fields use identical codes.
					 */
					public String getInTypeCn() {
						if (inType==null) return null;
						if("30".equals(Util.bytes2HexString(inType))) return "二进制";
						if("31".equals(Util.bytes2HexString(inType))) return "扩展十六进制";
						return null;
					}
					public Integer getInTypeOptionIndex() {
						if (inType==null) return null;
						if("30".equals(Util.bytes2HexString(inType))) return 0;
						if("31".equals(Util.bytes2HexString(inType))) return 1;
						return null;
					}

					public byte[] getOutTypeAsBin() {
						return outType;
					}

					public String getOutTypeAsStr() {
						if (outType==null)
							return null;
						return Arrays.toString(outType);
					}

					public String getOutTypeAsHex() {
						if (outType==null)
							return null;
						return Util.bytes2HexString(outType);
					}

					public Data setOutType(byte[] bytes) {
						outType=bytes;
						return this;
					}
					
					/**
					 * Labels for the output-type codes, matching the constant names in
					 * OutTypeOptions without the OPV prefix.
					 */
					public String getOutTypeCn() {
						if (outType==null) return null;
						if("30".equals(Util.bytes2HexString(outType))) return "二进制";
						if("31".equals(Util.bytes2HexString(outType))) return "扩展十六进制";
						return null;
					}
					public Integer getOutTypeOptionIndex() {
						if (outType==null) return null;
						if("30".equals(Util.bytes2HexString(outType))) return 0;
						if("31".equals(Util.bytes2HexString(outType))) return 1;
						return null;
					}

					public byte[] getFullModeAsBin() {
						return fullMode;
					}

					public String getFullModeAsStr() {
						if (fullMode==null)
							return null;
						return Arrays.toString(fullMode);
					}

					public String getFullModeAsHex() {
						if (fullMode==null)
							return null;
						return Util.bytes2HexString(fullMode);
					}

					public Data setFullMode(byte[] bytes) {
						fullMode=bytes;
						return this;
					}
					
					/**
					 * Returns the label for "30" or "31"; anything else gives null.
					 */
					public String getFullModeCn() {
						if (fullMode==null) return null;
						if("30".equals(Util.bytes2HexString(fullMode))) return "饥饿模式";
						if("31".equals(Util.bytes2HexString(fullMode))) return "贪婪模式";
						return null;
					}
					public Integer getFullModeOptionIndex() {
						if (fullMode==null) return null;
						if("30".equals(Util.bytes2HexString(fullMode))) return 0;
						if("31".equals(Util.bytes2HexString(fullMode))) return 1;
						return null;
					}

					public byte[] getFullCharAsBin() {
						return fullChar;
					}

					public String getFullCharAsStr() {
						if (fullChar==null)
							return null;
						return Arrays.toString(fullChar);
					}

					public String getFullCharAsHex() {
						if (fullChar==null)
							return null;
						return Util.bytes2HexString(fullChar);
					}

					public Data setFullChar(byte[] bytes) {
						fullChar=bytes;
						return this;
					}
					
					/**
					 * Compares all four bytes at once, so a one-byte or partial value never
					 * matches and gives null.
					 */
					public String getFullCharCn() {
						if (fullChar==null) return null;
						if("30303030".equals(Util.bytes2HexString(fullChar))) return "0000";
						if("38303030".equals(Util.bytes2HexString(fullChar))) return "8000";
						if("37464646".equals(Util.bytes2HexString(fullChar))) return "7FFF";
						return null;
					}
					/**
					 * For example, a value whose hex form is "37464646" fails the first two checks
					 * and returns 2.
					 */
					public Integer getFullCharOptionIndex() {
						if (fullChar==null) return null;
						if("30303030".equals(Util.bytes2HexString(fullChar))) return 0;
						if("38303030".equals(Util.bytes2HexString(fullChar))) return 1;
						if("37464646".equals(Util.bytes2HexString(fullChar))) return 2;
						return null;
					}

					public byte[] getFullTypeAsBin() {
						return fullType;
					}

					public String getFullTypeAsStr() {
						if (fullType==null)
							return null;
						return Arrays.toString(fullType);
					}

					public String getFullTypeAsHex() {
						if (fullType==null)
							return null;
						return Util.bytes2HexString(fullType);
					}

					public Data setFullType(byte[] bytes) {
						fullType=bytes;
						return this;
					}
					
					/**
					 * The "32" entry's label is the lower-case text of the OPVpkcs constant's
					 * suffix.
					 */
					public String getFullTypeCn() {
						if (fullType==null) return null;
						if("30".equals(Util.bytes2HexString(fullType))) return "不计尾";
						if("31".equals(Util.bytes2HexString(fullType))) return "计尾";
						if("32".equals(Util.bytes2HexString(fullType))) return "pkcs";
						return null;
					}
					/**
					 * Returns 0, 1 or 2 in FullTypeOptions order, or null for an unset or unknown
					 * code.
					 */
					public Integer getFullTypeOptionIndex() {
						if (fullType==null) return null;
						if("30".equals(Util.bytes2HexString(fullType))) return 0;
						if("31".equals(Util.bytes2HexString(fullType))) return 1;
						if("32".equals(Util.bytes2HexString(fullType))) return 2;
						return null;
					}

					public byte[] getIvAsBin() {
						return iv;
					}

					public String getIvAsStr() {
						if (iv==null)
							return null;
						return Arrays.toString(iv);
					}

					public String getIvAsHex() {
						if (iv==null)
							return null;
						return Util.bytes2HexString(iv);
					}

					/**
					 * Stored as given. Nothing in this class checks its length or ties it to the
					 * round model.
					 */
					public Data setIv(byte[] bytes) {
						iv=bytes;
						return this;
					}

					public byte[] getMsgLenAsBin() {
						return msgLen;
					}

					public String getMsgLenAsStr() {
						if (msgLen==null)
							return null;
						return Arrays.toString(msgLen);
					}

					public String getMsgLenAsHex() {
						if (msgLen==null)
							return null;
						return Util.bytes2HexString(msgLen);
					}

					/**
					 * Kept independently of msg. Nothing in this class compares msgLen with
					 * msg.length, so callers must keep the two consistent themselves.
					 */
					public Data setMsgLen(byte[] bytes) {
						msgLen=bytes;
						return this;
					}

					public byte[] getMsgAsBin() {
						return msg;
					}

					public String getMsgAsStr() {
						if (msg==null)
							return null;
						return Arrays.toString(msg);
					}

					public String getMsgAsHex() {
						if (msg==null)
							return null;
						return Util.bytes2HexString(msg);
					}

					/**
					 * Message payload, held by reference like every other field.
					 */
					public Data setMsg(byte[] bytes) {
						msg=bytes;
						return this;
					}
			
					/**
					 * Ends a chain of setters and returns the owning Req, so calls such as
					 * req.buildData().setAlg(a).closeBuilding().toSoup() read as one expression.
					 */
					public Req closeBuilding() {
						return wrapper;
					}
			
					/**
					 * Builds a fresh map on each call. Each set field goes in under its own name
					 * as the raw array. Each coded field also gets a name$option entry with its
					 * option index, which is null when the stored code is not in the enum.
					 */
					public Map<String,Object> toSoup(){
						Map<String,Object> soup=new HashMap<String,Object>();
						if (packSn!=null) {
							soup.put("packSn", packSn);
							soup.put("packSn$option", getPackSnOptionIndex());
						}
						if (alg!=null) {
							soup.put("alg", alg);
							soup.put("alg$option", getAlgOptionIndex());
						}
						if (roundModel!=null) {
							soup.put("roundModel", roundModel);
							soup.put("roundModel$option", getRoundModelOptionIndex());
						}
						if (keyType!=null) {
							soup.put("keyType", keyType);
							soup.put("keyType$option", getKeyTypeOptionIndex());
						}
						// key, iv, msgLen and msg have no option enums, so they get no $option
						// companion entries.
						if (key!=null) {
							soup.put("key", key);
						}
						if (inType!=null) {
							soup.put("inType", inType);
							soup.put("inType$option", getInTypeOptionIndex());
						}
						if (outType!=null) {
							soup.put("outType", outType);
							soup.put("outType$option", getOutTypeOptionIndex());
						}
						if (fullMode!=null) {
							soup.put("fullMode", fullMode);
							soup.put("fullMode$option", getFullModeOptionIndex());
						}
						if (fullChar!=null) {
							soup.put("fullChar", fullChar);
							soup.put("fullChar$option", getFullCharOptionIndex());
						}
						if (fullType!=null) {
							soup.put("fullType", fullType);
							soup.put("fullType$option", getFullTypeOptionIndex());
						}
						if (iv!=null) {
							soup.put("iv", iv);
						}
						if (msgLen!=null) {
							soup.put("msgLen", msgLen);
						}
						if (msg!=null) {
							soup.put("msg", msg);
						}
						return soup;
					}
					
					@SuppressWarnings("unchecked")
					public Data fullFromSoup(Map<String,Object> soup) {
						if (soup.containsKey("packSn")) {
							// The array is whatever PacketSection.getBytes returns; no check
							// against the PackSnOptions codes is made here.
							packSn=((PacketSection)soup.get("packSn")).getBytes();
						}
						if (soup.containsKey("alg")) {
							alg=((PacketSection)soup.get("alg")).getBytes();
						}
						if (soup.containsKey("roundModel")) {
							roundModel=((PacketSection)soup.get("roundModel")).getBytes();
						}
						if (soup.containsKey("keyType")) {
							keyType=((PacketSection)soup.get("keyType")).getBytes();
						}
						if (soup.containsKey("key")) {
							key=((PacketSection)soup.get("key")).getBytes();
						}
						if (soup.containsKey("inType")) {
							inType=((PacketSection)soup.get("inType")).getBytes();
						}
						if (soup.containsKey("outType")) {
							outType=((PacketSection)soup.get("outType")).getBytes();
						}
						if (soup.containsKey("fullMode")) {
							fullMode=((PacketSection)soup.get("fullMode")).getBytes();
						}
						if (soup.containsKey("fullChar")) {
							fullChar=((PacketSection)soup.get("fullChar")).getBytes();
						}
						if (soup.containsKey("fullType")) {
							fullType=((PacketSection)soup.get("fullType")).getBytes();
						}
						if (soup.containsKey("iv")) {
							iv=((PacketSection)soup.get("iv")).getBytes();
						}
						if (soup.containsKey("msgLen")) {
							msgLen=((PacketSection)soup.get("msgLen")).getBytes();
						}
						if (soup.containsKey("msg")) {
							msg=((PacketSection)soup.get("msg")).getBytes();
						}
						return this;
					}
				}
		
				/**
				 * Header fields of the request. data stays null until buildData or fullFromSoup
				 * attaches one.
				 */
				private byte[] length=null;
				private byte[] header=null;
				private byte[] command=null;
				private Data data=null;
		

				public byte[] getLengthAsBin() {
					return length;
				}

				public String getLengthAsStr() {
					if (length==null)
						return null;
					return Arrays.toString(length);
				}

				public String getLengthAsHex() {
					if (length==null)
						return null;
					return Util.bytes2HexString(length);
				}

				/**
				 * Like the Data setters, this keeps the caller's array and returns this Req for
				 * chaining.
				 */
				public Req setLength(byte[] bytes) {
					length=bytes;
					return this;
				}

				public byte[] getHeaderAsBin() {
					return header;
				}

				public String getHeaderAsStr() {
					if (header==null)
						return null;
					return Arrays.toString(header);
				}

				public String getHeaderAsHex() {
					if (header==null)
						return null;
					return Util.bytes2HexString(header);
				}

				public Req setHeader(byte[] bytes) {
					header=bytes;
					return this;
				}

				public byte[] getCommandAsBin() {
					return command;
				}

				public String getCommandAsStr() {
					if (command==null)
						return null;
					return Arrays.toString(command);
				}

				public String getCommandAsHex() {
					if (command==null)
						return null;
					return Util.bytes2HexString(command);
				}

				public Req setCommand(byte[] bytes) {
					command=bytes;
					return this;
				}
	
	
				/**
				 * Replaces any existing body with a new, empty Data and returns it. Calling it
				 * twice discards whatever the first Data held.
				 */
				public Data buildData() {
					data=new Data(this);
					return data;
				}
				
				/**
				 * Returns a Data whose closeBuilding leads back to this Req, but it is not stored,
				 * so getData and toSoup do not see it.
				 */
				public Data newDataBuilder() {
					return new Data(this);
				}
				
				/**
				 * Null until buildData or a fullFromSoup whose map has a data key.
				 */
				public Data getData() {
					return data;
				}
				
				/**
				 * Omits null length and header, but always emits a command entry.
				 */
				public Map<String,Object> toSoup(){
					Map<String,Object> soup=new HashMap<String,Object>();
					if(length!=null) soup.put("length", length);
					if(header!=null) soup.put("header", header);
					// The default code is written first and then overwritten by the next line when
					// command is set, so an unset command still appears in the map with this
					// value.
					soup.put("command", Util.hexString2Bytes("4530"));
					if(command!=null) soup.put("command", command);
					// The body becomes a nested map under "data", built by Data.toSoup.
					if(data!=null) soup.put("data", data.toSoup());
					return soup;
				}
				
				@SuppressWarnings("unchecked")
				public Req fullFromSoup(Map<String,Object> soup) {
					if(soup.containsKey("length")) length=((PacketSection)soup.get("length")).getBytes();
					if(soup.containsKey("header")) header=((PacketSection)soup.get("header")).getBytes();
					// Sets the default request code before the lookup, so a map without a command
					// key still leaves a command value behind, and any previously set command is
					// lost.
					command=Util.hexString2Bytes("4530");
					if(soup.containsKey("command")) command=((PacketSection)soup.get("command")).getBytes();
					// A new Data owned by this Req is filled from the nested map. The cast assumes
					// that value is a Map<String,Object>, and when the key is absent the existing
					// data is kept.
					if(soup.containsKey("data")) data=new DTOE0.Req.Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
					return this;
				}
	}
	/**
	 * Response side of the pair, laid out like Req but with its own body fields and a different
	 * default command code.
	 */
	public static class Res{
		
				public static class Data{
			
					/**
					 * Two-byte status codes for the error field. The codes are not in numeric
					 * order here ("3334" comes before "3238"), and getErrorOptionIndex follows
					 * this declaration order.
					 */
					public enum ErrorOptions{
										OPV无错误(Util.hexString2Bytes("3030"))
										,OPV模式标志错(Util.hexString2Bytes("3034"))
										,OPV未定义的方案ID(Util.hexString2Bytes("3035"))
										,OPV根密钥奇偶校验错(Util.hexString2Bytes("3130"))
										,OPV保护密钥奇偶校验错(Util.hexString2Bytes("3131"))
										,OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132"))
										,OPVLMK错误(Util.hexString2Bytes("3133"))
										,OPV输入数据错(Util.hexString2Bytes("3135"))
										,OPV离散次数错(Util.hexString2Bytes("3334"))
										,OPV密钥类型错(Util.hexString2Bytes("3238"))
										,OPV保护密钥类型错(Util.hexString2Bytes("3530"))
										,OPV输入数据长度错误(Util.hexString2Bytes("3830"))
										;
										
											
											/**
											 * Shared per constant, as in the request enums; getBin
											 * hands out this same array.
											 */
											private byte[] bin;
											
											private ErrorOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
					/**
					 * Same codes as the request's OutTypeOptions, but a distinct type.
					 */
					public enum OutTypeOptions{
										OPV二进制(Util.hexString2Bytes("30"))
										,OPV扩展十六进制(Util.hexString2Bytes("31"))
										;
										
											
											private byte[] bin;
											
											private OutTypeOptions(byte[] bin) {
												this.bin=bin;
											}
											public byte[] getBin() {
												return bin;
											}
									};
			
									/**
									 * Response body fields; each starts null and is omitted from
									 * toSoup until set.
									 */
									private byte[] error=null;
									private byte[] outType=null;
									private byte[] msgLen=null;
									private byte[] msg=null;
									private byte[] iv=null;
									
			
					/**
					 * Owning Res, returned by closeBuilding.
					 */
					private Res wrapper=null;
			
					public Data(Res wrapper) {
						this.wrapper=wrapper;
					}

					public byte[] getErrorAsBin() {
						return error;
					}

					public String getErrorAsStr() {
						if (error==null)
							return null;
						return Arrays.toString(error);
					}

					public String getErrorAsHex() {
						if (error==null)
							return null;
						return Util.bytes2HexString(error);
					}

					public Data setError(byte[] bytes) {
						error=bytes;
						return this;
					}
					
					/**
					 * Compares the full two-byte hex form against each listed status. An unlisted
					 * status, or a value of another length, gives null, so null does not by itself
					 * mean the field is unset.
					 */
					public String getErrorCn() {
						if (error==null) return null;
						if("3030".equals(Util.bytes2HexString(error))) return "无错误";
						if("3034".equals(Util.bytes2HexString(error))) return "模式标志错";
						if("3035".equals(Util.bytes2HexString(error))) return "未定义的方案 ID";
						if("3130".equals(Util.bytes2HexString(error))) return "根密钥奇偶校验错";
						if("3131".equals(Util.bytes2HexString(error))) return "保护密钥奇偶校验错";
						if("3132".equals(Util.bytes2HexString(error))) return "用户存储区没有装载密钥";
						if("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
						if("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
						if("3334".equals(Util.bytes2HexString(error))) return "离散次数错";
						if("3238".equals(Util.bytes2HexString(error))) return "密钥类型错";
						if("3530".equals(Util.bytes2HexString(error))) return "保护密钥类型错";
						if("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
						return null;
					}
					/**
					 * Position in ErrorOptions order rather than numeric order: "3238" is checked
					 * after "3334" and returns 9, and "3530" returns 10.
					 */
					public Integer getErrorOptionIndex() {
						if (error==null) return null;
						if("3030".equals(Util.bytes2HexString(error))) return 0;
						if("3034".equals(Util.bytes2HexString(error))) return 1;
						if("3035".equals(Util.bytes2HexString(error))) return 2;
						if("3130".equals(Util.bytes2HexString(error))) return 3;
						if("3131".equals(Util.bytes2HexString(error))) return 4;
						if("3132".equals(Util.bytes2HexString(error))) return 5;
						if("3133".equals(Util.bytes2HexString(error))) return 6;
						if("3135".equals(Util.bytes2HexString(error))) return 7;
						if("3334".equals(Util.bytes2HexString(error))) return 8;
						if("3238".equals(Util.bytes2HexString(error))) return 9;
						if("3530".equals(Util.bytes2HexString(error))) return 10;
						if("3830".equals(Util.bytes2HexString(error))) return 11;
						return null;
					}

					public byte[] getOutTypeAsBin() {
						return outType;
					}

					public String getOutTypeAsStr() {
						if (outType==null)
							return null;
						return Arrays.toString(outType);
					}

					public String getOutTypeAsHex() {
						if (outType==null)
							return null;
						return Util.bytes2HexString(outType);
					}

					public Data setOutType(byte[] bytes) {
						outType=bytes;
						return this;
					}
					
					/**
					 * Same two codes and labels as the request's getOutTypeCn.
					 */
					public String getOutTypeCn() {
						if (outType==null) return null;
						if("30".equals(Util.bytes2HexString(outType))) return "二进制";
						if("31".equals(Util.bytes2HexString(outType))) return "扩展十六进制";
						return null;
					}
					public Integer getOutTypeOptionIndex() {
						if (outType==null) return null;
						if("30".equals(Util.bytes2HexString(outType))) return 0;
						if("31".equals(Util.bytes2HexString(outType))) return 1;
						return null;
					}

					public byte[] getMsgLenAsBin() {
						return msgLen;
					}

					public String getMsgLenAsStr() {
						if (msgLen==null)
							return null;
						return Arrays.toString(msgLen);
					}

					public String getMsgLenAsHex() {
						if (msgLen==null)
							return null;
						return Util.bytes2HexString(msgLen);
					}

					/**
					 * As in the request, msgLen is stored without comparing it to msg.
					 */
					public Data setMsgLen(byte[] bytes) {
						msgLen=bytes;
						return this;
					}

					public byte[] getMsgAsBin() {
						return msg;
					}

					public String getMsgAsStr() {
						if (msg==null)
							return null;
						return Arrays.toString(msg);
					}

					public String getMsgAsHex() {
						if (msg==null)
							return null;
						return Util.bytes2HexString(msg);
					}

					public Data setMsg(byte[] bytes) {
						msg=bytes;
						return this;
					}

					public byte[] getIvAsBin() {
						return iv;
					}

					public String getIvAsStr() {
						if (iv==null)
							return null;
						return Arrays.toString(iv);
					}

					public String getIvAsHex() {
						if (iv==null)
							return null;
						return Util.bytes2HexString(iv);
					}

					public Data setIv(byte[] bytes) {
						iv=bytes;
						return this;
					}
			
					/**
					 * Returns the owning Res to end a setter chain.
					 */
					public Res closeBuilding() {
						return wrapper;
					}
			
					/**
					 * Only error and outType get $option entries, and they are null for codes
					 * their enums do not list.
					 */
					public Map<String,Object> toSoup(){
						Map<String,Object> soup=new HashMap<String,Object>();
						if (error!=null) {
							soup.put("error", error);
							soup.put("error$option", getErrorOptionIndex());
						}
						if (outType!=null) {
							soup.put("outType", outType);
							soup.put("outType$option", getOutTypeOptionIndex());
						}
						if (msgLen!=null) {
							soup.put("msgLen", msgLen);
						}
						if (msg!=null) {
							soup.put("msg", msg);
						}
						if (iv!=null) {
							soup.put("iv", iv);
						}
						return soup;
					}
					
					@SuppressWarnings("unchecked")
					public Data fullFromSoup(Map<String,Object> soup) {
						if (soup.containsKey("error")) {
							error=((PacketSection)soup.get("error")).getBytes();
						}
						if (soup.containsKey("outType")) {
							outType=((PacketSection)soup.get("outType")).getBytes();
						}
						if (soup.containsKey("msgLen")) {
							msgLen=((PacketSection)soup.get("msgLen")).getBytes();
						}
						if (soup.containsKey("msg")) {
							msg=((PacketSection)soup.get("msg")).getBytes();
						}
						if (soup.containsKey("iv")) {
							iv=((PacketSection)soup.get("iv")).getBytes();
						}
						return this;
					}
				}
		
				/**
				 * Response header fields; data is filled by buildData or by fullFromSoup.
				 */
				private byte[] length=null;
				private byte[] header=null;
				private byte[] command=null;
				private Data data=null;
		

				public byte[] getLengthAsBin() {
					return length;
				}

				public String getLengthAsStr() {
					if (length==null)
						return null;
					return Arrays.toString(length);
				}

				public String getLengthAsHex() {
					if (length==null)
						return null;
					return Util.bytes2HexString(length);
				}

				public Res setLength(byte[] bytes) {
					length=bytes;
					return this;
				}

				public byte[] getHeaderAsBin() {
					return header;
				}

				public String getHeaderAsStr() {
					if (header==null)
						return null;
					return Arrays.toString(header);
				}

				public String getHeaderAsHex() {
					if (header==null)
						return null;
					return Util.bytes2HexString(header);
				}

				public Res setHeader(byte[] bytes) {
					header=bytes;
					return this;
				}

				public byte[] getCommandAsBin() {
					return command;
				}

				public String getCommandAsStr() {
					if (command==null)
						return null;
					return Arrays.toString(command);
				}

				public String getCommandAsHex() {
					if (command==null)
						return null;
					return Util.bytes2HexString(command);
				}

				public Res setCommand(byte[] bytes) {
					command=bytes;
					return this;
				}
	
	
				/**
				 * Attaches a new empty body and drops any earlier one.
				 */
				public Data buildData() {
					data=new Data(this);
					return data;
				}
				
				/**
				 * Creates a body owned by this Res but not attached, so toSoup leaves it out.
				 */
				public Data newDataBuilder() {
					return new Data(this);
				}
				
				public Data getData() {
					return data;
				}
				
				/**
				 * Same layout as Req.toSoup: null length and header are skipped, and command is
				 * always present.
				 */
				public Map<String,Object> toSoup(){
					Map<String,Object> soup=new HashMap<String,Object>();
					if(length!=null) soup.put("length", length);
					if(header!=null) soup.put("header", header);
					// Default response code, overwritten on the next line when command has been
					// set.
					soup.put("command", Util.hexString2Bytes("4531"));
					if(command!=null) soup.put("command", command);
					if(data!=null) soup.put("data", data.toSoup());
					return soup;
				}
				
				@SuppressWarnings("unchecked")
				public Res fullFromSoup(Map<String,Object> soup) {
					if(soup.containsKey("length")) length=((PacketSection)soup.get("length")).getBytes();
					if(soup.containsKey("header")) header=((PacketSection)soup.get("header")).getBytes();
					// Reset before the lookup, so a map without a command key leaves this default
					// in place of any earlier value.
					command=Util.hexString2Bytes("4531");
					if(soup.containsKey("command")) command=((PacketSection)soup.get("command")).getBytes();
					// The nested map is read into a new Data owned by this Res. The cast assumes
					// that value is a string-keyed map.
					if(soup.containsKey("data")) data=new DTOE0.Res.Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
					return this;
				}
	}
}
