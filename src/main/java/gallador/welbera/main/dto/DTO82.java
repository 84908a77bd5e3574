/*
 * Holds the request and response of an HMAC command as raw byte fields and converts them to and
 * from string-keyed maps. Req and Res each keep length, header and command bytes plus a nested
 * Data object with the command's own fields. Data keeps a reference to its wrapper, so a chain of
 * setters can end with closeBuilding() and return to the request or response. toSoup turns the
 * fields that are set into a map of byte arrays and nests Data's map under "data". fullFromSoup
 * reads a map whose values are PacketSection objects, with a nested map under "data". The command
 * bytes fall back to a fixed default for each direction when no other value is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups the request (Req) and response (Res) shapes, and neither nested class refers to the
 * other.
 */
public class DTO82{//命令_82_HMAC
	public static class Req{
		public static class Data{
			/**
			 * Each constant wraps a one-byte code that getHashTypeCn and getHashTypeOptionIndex
			 * recognise. The declaration order matches the indexes 0 to 4 that
			 * getHashTypeOptionIndex returns, so index i is values()[i].
			 */
			public enum HashTypeOptions{
				OPVSHA1(Util.hexString2Bytes("31")),
				OPVSHA256(Util.hexString2Bytes("32")),
				OPVSHA384(Util.hexString2Bytes("33")),
				OPVSHA512(Util.hexString2Bytes("34")),
				OPVSM3(Util.hexString2Bytes("35"));
				private byte[] bin;
				private HashTypeOptions(byte[] bin) {this.bin = bin;}
				/**
				 * Returns the constant's own array rather than a copy, so a caller who changes it
				 * changes the constant for every later user.
				 */
				public byte[] getBin() {return bin;}
			}
			/**
			 * Every field starts null, and null means "not set": the string getters return null
			 * and toSoup leaves the key out.
			 */
			private byte[] key_Length = null;
			private byte[] key = null;
			private byte[] hashType = null;
			private byte[] contextInfo_Len = null;
			private byte[] contextInfo = null;
			private byte[] infoData_Len = null;
			private byte[] infoData = null;
			/**
			 * This is the Req that created this Data, and closeBuilding hands it back.
			 */
			private Req wrapper = null;
			public Data(Req wrapper) {this.wrapper = wrapper;}
			public byte[] getKey_LengthAsBin() {return key_Length;}
			/**
			 * Arrays.toString lists signed decimal bytes, so a single byte 0x31 reads "[49]". The
			 * AsHex form goes through Util instead.
			 */
			public String getKey_LengthAsStr() {if (key_Length==null){return null;}return Arrays.toString(key_Length);}
			public String getKey_LengthAsHex() {if (key_Length==null){return null;}return Util.bytes2HexString(key_Length);}
			/**
			 * Setters store the caller's array itself, not a copy, and return this for chaining.
			 * Getters hand back that same array.
			 */
			public Data setKey_Length(byte[] bytes){this.key_Length = bytes;return this;}
			public byte[] getKeyAsBin() {return key;}
			public String getKeyAsStr() {if (key==null){return null;}return Arrays.toString(key);}
			public String getKeyAsHex() {if (key==null){return null;}return Util.bytes2HexString(key);}
			public Data setKey(byte[] bytes){this.key = bytes;return this;}
			public byte[] getHashTypeAsBin() {return hashType;}
			public String getHashTypeAsStr() {if (hashType==null){return null;}return Arrays.toString(hashType);}
			public String getHashTypeAsHex() {if (hashType==null){return null;}return Util.bytes2HexString(hashType);}
			public Data setHashType(byte[] bytes){this.hashType = bytes;return this;}
			/**
			 * Compares the hex text of the whole array, so a value gets a label only when its hex
			 * form is exactly one of the five codes. A longer array or an unknown code gives null.
			 */
			public String getHashTypeCn() {if (hashType==null){return null;}
											if ("31".equals(Util.bytes2HexString(hashType))) {return "SHA1";}
											if ("32".equals(Util.bytes2HexString(hashType))) {return "SHA256";}
											if ("33".equals(Util.bytes2HexString(hashType))) {return "SHA384";}
											if ("34".equals(Util.bytes2HexString(hashType))) {return "SHA512";}
											if ("35".equals(Util.bytes2HexString(hashType))) {return "SM3";}
											return null;}
			/**
			 * Returns the position of the matching HashTypeOptions constant. For example, hex "33"
			 * gives 2, which is OPVSHA384. Returns null when hashType is unset or unknown.
			 */
			public Integer getHashTypeOptionIndex() {if (hashType==null){return null;}
											if ("31".equals(Util.bytes2HexString(hashType))) {return 0;}
											if ("32".equals(Util.bytes2HexString(hashType))) {return 1;}
											if ("33".equals(Util.bytes2HexString(hashType))) {return 2;}
											if ("34".equals(Util.bytes2HexString(hashType))) {return 3;}
											if ("35".equals(Util.bytes2HexString(hashType))) {return 4;}
											return null;}
			public byte[] getContextInfo_LenAsBin() {return contextInfo_Len;}
			public String getContextInfo_LenAsStr() {if (contextInfo_Len==null){return null;}return Arrays.toString(contextInfo_Len);}
			public String getContextInfo_LenAsHex() {if (contextInfo_Len==null){return null;}return Util.bytes2HexString(contextInfo_Len);}
			public Data setContextInfo_Len(byte[] bytes){this.contextInfo_Len = bytes;return this;}
			public byte[] getContextInfoAsBin() {return contextInfo;}
			public String getContextInfoAsStr() {if (contextInfo==null){return null;}return Arrays.toString(contextInfo);}
			public String getContextInfoAsHex() {if (contextInfo==null){return null;}return Util.bytes2HexString(contextInfo);}
			public Data setContextInfo(byte[] bytes){this.contextInfo = bytes;return this;}
			public byte[] getInfoData_LenAsBin() {return infoData_Len;}
			public String getInfoData_LenAsStr() {if (infoData_Len==null){return null;}return Arrays.toString(infoData_Len);}
			public String getInfoData_LenAsHex() {if (infoData_Len==null){return null;}return Util.bytes2HexString(infoData_Len);}
			public Data setInfoData_Len(byte[] bytes){this.infoData_Len = bytes;return this;}
			public byte[] getInfoDataAsBin() {return infoData;}
			public String getInfoDataAsStr() {if (infoData==null){return null;}return Arrays.toString(infoData);}
			public String getInfoDataAsHex() {if (infoData==null){return null;}return Util.bytes2HexString(infoData);}
			public Data setInfoData(byte[] bytes){this.infoData = bytes;return this;}

			/**
			 * A Data made by buildData is already held by the returned Req. One made by
			 * newDataBuilder points to the Req but is not held by it.
			 */
			public Req closeBuilding() {return this.wrapper;}
			/**
			 * Only fields that are set become entries, stored as the same arrays. When hashType is
			 * set, an extra "hashType$option" entry holds its option index, which is null for an
			 * unknown code.
			 */
			public Map<String,Object> toSoup(){Map<String,Object> soup = new HashMap<String,Object>();
				if(key_Length!=null) soup.put("key_Length", key_Length);
				if(key!=null) soup.put("key", key);
				if(hashType!=null) {soup.put("hashType", hashType); soup.put("hashType$option", getHashTypeOptionIndex());}
				if(contextInfo_Len!=null) soup.put("contextInfo_Len", contextInfo_Len);
				if(contextInfo!=null) soup.put("contextInfo", contextInfo);
				if(infoData_Len!=null) soup.put("infoData_Len", infoData_Len);
				if(infoData!=null) soup.put("infoData", infoData);
				return soup;}
			/**
			 * Casts every present value to PacketSection and stores its getBytes() result, so any
			 * other value type throws ClassCastException. Absent keys leave the current field
			 * unchanged.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("key_Length")) key_Length = ((PacketSection)soup.get("key_Length")).getBytes();
				if (soup.containsKey("key")) key = ((PacketSection)soup.get("key")).getBytes();
				if (soup.containsKey("hashType")) hashType = ((PacketSection)soup.get("hashType")).getBytes();
				if (soup.containsKey("contextInfo_Len")) contextInfo_Len = ((PacketSection)soup.get("contextInfo_Len")).getBytes();
				if (soup.containsKey("contextInfo")) contextInfo = ((PacketSection)soup.get("contextInfo")).getBytes();
				if (soup.containsKey("infoData_Len")) infoData_Len = ((PacketSection)soup.get("infoData_Len")).getBytes();
				if (soup.containsKey("infoData")) infoData = ((PacketSection)soup.get("infoData")).getBytes();
				return this;}

		}
		/**
		 * These are the frame-level fields. Like those in Data, they are null until set or read
		 * from a map.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {return length;}
		public String getLengthAsStr() {if (length==null){return null;}return Arrays.toString(length);}
		public String getLengthAsHex() {if (length==null){return null;}return Util.bytes2HexString(length);}
		public Req setLength(byte[] bytes){this.length = bytes;return this;}
		public byte[] getHeaderAsBin() {return header;}
		public String getHeaderAsStr() {if (header==null){return null;}return Arrays.toString(header);}
		public String getHeaderAsHex() {if (header==null){return null;}return Util.bytes2HexString(header);}
		public Req setHeader(byte[] bytes){this.header = bytes;return this;}
		public byte[] getCommandAsBin() {return command;}
		public String getCommandAsStr() {if (command==null){return null;}return Arrays.toString(command);}
		public String getCommandAsHex() {if (command==null){return null;}return Util.bytes2HexString(command);}
		public Req setCommand(byte[] bytes){this.command = bytes;return this;}

		/**
		 * buildData replaces any earlier Data and attaches the new one, so later toSoup calls
		 * include it. newDataBuilder's result is never stored here, and no setter attaches it.
		 */
		public Data buildData() {data = new Data(this); return data;}
		public Data newDataBuilder() {return new Data(this);}
		public Data getData() {return data;}
		/**
		 * The "command" entry is first filled with a fixed default, so the map always has that key
		 * even when every field is null.
		 */
		public Map<String,Object> toSoup(){Map<String,Object> soup = new HashMap<String,Object>();
			if (length!=null) soup.put("length", length);
			if (header!=null) soup.put("header", header);
			{soup.put("command", Util.hexString2Bytes("3832"));}
			// Replaces the default put just above, but only when command was set explicitly.
			if (command!=null) soup.put("command", command);
			// The nested Data appears as its own Map under "data", not as bytes.
			if (data!=null) soup.put("data", data.toSoup());
			return soup;}
		/**
		 * Command is reset to the default before the map is read, so a map without "command"
		 * yields the default rather than the previous value. Length and header instead keep their
		 * old values when missing.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
			{command = Util.hexString2Bytes("3832");}
			if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
			// Builds a fresh Data bound to this Req and discards any earlier one. The "data" value
			// must be a nested Map of PacketSection values; the cast is unchecked.
			if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;}

	}
	/**
	 * Mirrors Req, but its default command bytes and Data fields differ.
	 */
	public static class Res{
		public static class Data{
			/**
			 * Two-byte status codes. Their order matches getErrorOptionIndex, so "3135" is index
			 * 1, OPV输入数据错.
			 */
			public enum ErrorOptions{
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV数据长度错(Util.hexString2Bytes("3830"));
				private byte[] bin;
				private ErrorOptions(byte[] bin) {this.bin = bin;}
				public byte[] getBin() {return bin;}
			}
			private byte[] error = null;
			private byte[] contextInfo_Length = null;
			private byte[] contextInfo = null;
			private byte[] hMAC_LEN = null;
			private byte[] hAMC = null;
			/**
			 * This is the Res that created this Data, and closeBuilding hands it back.
			 */
			private Res wrapper = null;
			public Data(Res wrapper) {this.wrapper = wrapper;}
			public byte[] getErrorAsBin() {return error;}
			public String getErrorAsStr() {if (error==null){return null;}return Arrays.toString(error);}
			public String getErrorAsHex() {if (error==null){return null;}return Util.bytes2HexString(error);}
			public Data setError(byte[] bytes){this.error = bytes;return this;}
			/**
			 * Returns the Chinese label (no error, input data error, data length error) when the
			 * hex text of the whole error array matches exactly, and null otherwise.
			 */
			public String getErrorCn() {if (error==null){return null;}
											if ("3030".equals(Util.bytes2HexString(error))) {return "无错误";}
											if ("3135".equals(Util.bytes2HexString(error))) {return "输入数据错";}
											if ("3830".equals(Util.bytes2HexString(error))) {return "数据长度错";}
											return null;}
			/**
			 * For example, "3830" gives 2, which is OPV数据长度错. Returns null when error is unset or
			 * holds any other code.
			 */
			public Integer getErrorOptionIndex() {if (error==null){return null;}
											if ("3030".equals(Util.bytes2HexString(error))) {return 0;}
											if ("3135".equals(Util.bytes2HexString(error))) {return 1;}
											if ("3830".equals(Util.bytes2HexString(error))) {return 2;}
											return null;}
			public byte[] getContextInfo_LengthAsBin() {return contextInfo_Length;}
			public String getContextInfo_LengthAsStr() {if (contextInfo_Length==null){return null;}return Arrays.toString(contextInfo_Length);}
			public String getContextInfo_LengthAsHex() {if (contextInfo_Length==null){return null;}return Util.bytes2HexString(contextInfo_Length);}
			public Data setContextInfo_Length(byte[] bytes){this.contextInfo_Length = bytes;return this;}
			public byte[] getContextInfoAsBin() {return contextInfo;}
			public String getContextInfoAsStr() {if (contextInfo==null){return null;}return Arrays.toString(contextInfo);}
			public String getContextInfoAsHex() {if (contextInfo==null){return null;}return Util.bytes2HexString(contextInfo);}
			public Data setContextInfo(byte[] bytes){this.contextInfo = bytes;return this;}
			public byte[] getHMAC_LENAsBin() {return hMAC_LEN;}
			public String getHMAC_LENAsStr() {if (hMAC_LEN==null){return null;}return Arrays.toString(hMAC_LEN);}
			public String getHMAC_LENAsHex() {if (hMAC_LEN==null){return null;}return Util.bytes2HexString(hMAC_LEN);}
			public Data setHMAC_LEN(byte[] bytes){this.hMAC_LEN = bytes;return this;}
			public byte[] getHAMCAsBin() {return hAMC;}
			public String getHAMCAsStr() {if (hAMC==null){return null;}return Arrays.toString(hAMC);}
			public String getHAMCAsHex() {if (hAMC==null){return null;}return Util.bytes2HexString(hAMC);}
			public Data setHAMC(byte[] bytes){this.hAMC = bytes;return this;}

			public Res closeBuilding() {return this.wrapper;}
			public Map<String,Object> toSoup(){Map<String,Object> soup = new HashMap<String,Object>();
				// "error$option" holds the index from getErrorOptionIndex, which is null when the
				// code is not one of the three.
				if(error!=null) {soup.put("error", error); soup.put("error$option", getErrorOptionIndex());}
				if(contextInfo_Length!=null) soup.put("contextInfo_Length", contextInfo_Length);
				if(contextInfo!=null) soup.put("contextInfo", contextInfo);
				// The keys are "HMAC_LEN" and "HAMC", with capitals unlike the field names.
				// fullFromSoup reads the same spellings, so both must change together.
				if(hMAC_LEN!=null) soup.put("HMAC_LEN", hMAC_LEN);
				if(hAMC!=null) soup.put("HAMC", hAMC);
				return soup;}
			/**
			 * Same rules as the request side: values must be PacketSection objects, and absent
			 * keys leave fields untouched.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) error = ((PacketSection)soup.get("error")).getBytes();
				if (soup.containsKey("contextInfo_Length")) contextInfo_Length = ((PacketSection)soup.get("contextInfo_Length")).getBytes();
				if (soup.containsKey("contextInfo")) contextInfo = ((PacketSection)soup.get("contextInfo")).getBytes();
				if (soup.containsKey("HMAC_LEN")) hMAC_LEN = ((PacketSection)soup.get("HMAC_LEN")).getBytes();
				if (soup.containsKey("HAMC")) hAMC = ((PacketSection)soup.get("HAMC")).getBytes();
				return this;}

		}
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin() {return length;}
		public String getLengthAsStr() {if (length==null){return null;}return Arrays.toString(length);}
		public String getLengthAsHex() {if (length==null){return null;}return Util.bytes2HexString(length);}
		public Res setLength(byte[] bytes){this.length = bytes;return this;}
		public byte[] getHeaderAsBin() {return header;}
		public String getHeaderAsStr() {if (header==null){return null;}return Arrays.toString(header);}
		public String getHeaderAsHex() {if (header==null){return null;}return Util.bytes2HexString(header);}
		public Res setHeader(byte[] bytes){this.header = bytes;return this;}
		public byte[] getCommandAsBin() {return command;}
		public String getCommandAsStr() {if (command==null){return null;}return Arrays.toString(command);}
		public String getCommandAsHex() {if (command==null){return null;}return Util.bytes2HexString(command);}
		public Res setCommand(byte[] bytes){this.command = bytes;return this;}

		/**
		 * Works like Req.buildData: it replaces and attaches a new Data, while newDataBuilder
		 * returns an unattached one.
		 */
		public Data buildData() {data = new Data(this); return data;}
		public Data newDataBuilder() {return new Data(this);}
		public Data getData() {return data;}
		/**
		 * Always writes "command", using the response default "3833" unless command was set. The
		 * request side's default is "3832".
		 */
		public Map<String,Object> toSoup(){Map<String,Object> soup = new HashMap<String,Object>();
			if (length!=null) soup.put("length", length);
			if (header!=null) soup.put("header", header);
			{soup.put("command", Util.hexString2Bytes("3833"));}
			if (command!=null) soup.put("command", command);
			if (data!=null) soup.put("data", data.toSoup());
			return soup;}
		/**
		 * As in Req, command is first reset to the response default and then taken from the map if
		 * the map has it.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
			{command = Util.hexString2Bytes("3833");}
			if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
			// Replaces any existing Data with a fresh one built from the nested map, bound to this
			// Res.
			if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;}

	}


}
