/*
 * Holds the byte fields of two message shapes, Req and Res, each with a nested Data part, and
 * moves them between typed fields and string-keyed maps. Callers fill fields through chained
 * setters, starting from buildData and returning to the outer object with closeBuilding, then call
 * toSoup to get a nested map whose "data" entry is the Data's own map. In the other direction,
 * fullFromSoup reads a map whose leaf values are PacketSection objects, copies out their bytes,
 * and builds a fresh Data from the nested "data" map. The command field, and in Res.Data the
 * tailSep field, get fixed default bytes in both directions unless a value is present. Res.Data
 * also maps its error bytes to an ErrorOptions position and a text label.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO8017{

	/**
	 * Each setter returns this, so calls chain; getData stays null until buildData, or
	 * fullFromSoup with a "data" key, attaches a Data.
	 */
	public static class Req {	
		/**
		 * Every field starts null and stays null until its setter or fullFromSoup assigns it; null
		 * fields are left out of toSoup.
		 */
		public static class Data {
			private byte[] pFlag = null;
			private byte[] flag = null;
			private byte[] dLength = null;
			private byte[] userId = null;
			private byte[] type = null;
	
			/**
			 * Back-reference to the owning Req, handed in by the constructor and returned by
			 * closeBuilding so a fluent chain can continue on the outer object.
			 */
			private Req wrapper = null;
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}

			/**
			 * Returns the stored array itself, so changes made through the returned reference show
			 * up in this object and in later toSoup maps.
			 */
			public byte[] getPFlagAsBin() {
				return pFlag;
			}
			/**
			 * Gives the signed decimal form from Arrays.toString, for example bytes 1 and -1 give
			 * "[1, -1]"; null when unset.
			 */
			public String getPFlagAsStr() {
				if (pFlag == null) {
					return null;
				} else {
					return Arrays.toString(pFlag);
				}
			}		
			/**
			 * Hex text from Util.bytes2HexString; the null check keeps an unset field from
			 * reaching that call.
			 */
			public String getPFlagAsHex() {
				if (pFlag == null) {
					return null;
				} else {
					return Util.bytes2HexString(pFlag);
				}
			}		
			/**
			 * Stores the caller's array by reference with no copy or length check; passing null
			 * clears the field so toSoup omits it.
			 */
			public Data setPFlag(byte[] bytes) {
				this.pFlag = bytes;
				return this;
			}
	
			public byte[] getFlagAsBin() {
				return flag;
			}
			public String getFlagAsStr() {
				if (flag == null) {
					return null;
				} else {
					return Arrays.toString(flag);
				}
			}		
			public String getFlagAsHex() {
				if (flag == null) {
					return null;
				} else {
					return Util.bytes2HexString(flag);
				}
			}		
			public Data setFlag(byte[] bytes) {
				this.flag = bytes;
				return this;
			}
	
			public byte[] getDLengthAsBin() {
				return dLength;
			}
			public String getDLengthAsStr() {
				if (dLength == null) {
					return null;
				} else {
					return Arrays.toString(dLength);
				}
			}		
			public String getDLengthAsHex() {
				if (dLength == null) {
					return null;
				} else {
					return Util.bytes2HexString(dLength);
				}
			}		
			public Data setDLength(byte[] bytes) {
				this.dLength = bytes;
				return this;
			}
	
			public byte[] getUserIdAsBin() {
				return userId;
			}
			public String getUserIdAsStr() {
				if (userId == null) {
					return null;
				} else {
					return Arrays.toString(userId);
				}
			}		
			public String getUserIdAsHex() {
				if (userId == null) {
					return null;
				} else {
					return Util.bytes2HexString(userId);
				}
			}		
			public Data setUserId(byte[] bytes) {
				this.userId = bytes;
				return this;
			}
	
			public byte[] getTypeAsBin() {
				return type;
			}
			public String getTypeAsStr() {
				if (type == null) {
					return null;
				} else {
					return Arrays.toString(type);
				}
			}		
			public String getTypeAsHex() {
				if (type == null) {
					return null;
				} else {
					return Util.bytes2HexString(type);
				}
			}		
			public Data setType(byte[] bytes) {
				this.type = bytes;
				return this;
			}
	
			/**
			 * Ends the nested chain by returning the Req passed to the constructor; for a Data
			 * from newDataBuilder that Req does not hold this Data, so values set through it never
			 * reach the Req's map.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
	
			/**
			 * Builds a fresh HashMap with one entry per non-null field, keyed by field name and
			 * holding the raw byte array, not a PacketSection.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if(this.pFlag != null) {
					soup.put("pFlag", this.pFlag);
				}
				if(this.flag != null) {
					soup.put("flag", this.flag);
				}
				if(this.dLength != null) {
					soup.put("dLength", this.dLength);
				}
				if(this.userId != null) {
					soup.put("userId", this.userId);
				}
				if(this.type != null) {
					soup.put("type", this.type);
				}
	
				return soup;
			}
			/**
			 * Each key that is present must map to a non-null PacketSection, since the value is
			 * cast and getBytes is called on it; a map straight from toSoup holds byte arrays and
			 * would fail the cast. Absent keys leave the current field values unchanged.
			 */
			@SuppressWarnings( "unchecked" )
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("pFlag")) {
					this.pFlag = ((PacketSection)soup.get("pFlag")).getBytes();
				}
				if(soup.containsKey("flag")) {
					this.flag = ((PacketSection)soup.get("flag")).getBytes();
				}
				if(soup.containsKey("dLength")) {
					this.dLength = ((PacketSection)soup.get("dLength")).getBytes();
				}
				if(soup.containsKey("userId")) {
					this.userId = ((PacketSection)soup.get("userId")).getBytes();
				}
				if(soup.containsKey("type")) {
					this.type = ((PacketSection)soup.get("type")).getBytes();
				}
	
				return this;
			}
	
			
		}
	
		/**
		 * Top-level fields; data holds the one Data attached to this Req, if any.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
	
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}		
		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return Util.bytes2HexString(length);
			}
		}		
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
	
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}		
		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return Util.bytes2HexString(header);
			}
		}		
		public Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
	
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}		
		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return Util.bytes2HexString(command);
			}
		}		
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
	
		/**
		 * Creates a Data, attaches it as this Req's data and returns it for chaining; calling it
		 * again replaces any earlier Data and its values.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Returns a Data linked back to this Req but not stored in it, so getData and toSoup do
		 * not see it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return this.data;
		}
	
		/**
		 * The "data" entry maps to the Data's own toSoup map, so the result is two levels deep.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
				// The "command" entry is always present: it first gets the bytes of hex "8017" and
				// is replaced only if command was set, so a Req with command unset still yields a
				// command entry.
				byte[] command = Util.hexString2Bytes("8017");
			soup.put("command", command);
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
	
			return soup;
		}
		/**
		 * Same PacketSection precondition as Data.fullFromSoup applies to length, header and
		 * command.
		 */
		@SuppressWarnings( "unchecked" )
		public Req fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
				// Command is reset to the "8017" bytes on every call before the map is checked, so
				// a map without "command" overwrites any value set earlier.
				this.command = Util.hexString2Bytes("8017");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
						// The "data" value must be a nested map of the same PacketSection form; a
						// new Data is built each time, replacing any attached one rather than
						// filling it.
						Map<String, Object> dataSoup = (Map<String, Object>)soup.get("data");
						this.data = (new Data(this)).fullFromSoup(dataSoup);
			}
	
			return this;
		}
	
		
	}
	
	/**
	 * Same structure as Req, with a different Data layout and a different default command.
	 */
	public static class Res {	
		public static class Data {
			/**
			 * Each constant holds the bytes of its hex text; declaration order matches the indices
			 * returned by getErrorOptionIndex, so values()[index] is the constant whose hex text
			 * matched.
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
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				/**
				 * Returns the array held by the constant itself, so writing into it changes the
				 * constant for every user.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}
	
			/**
			 * error is matched against the ErrorOptions hex texts; tailSep defaults to the "3139"
			 * bytes in toSoup and fullFromSoup.
			 */
			private byte[] error = null;
			private byte[] certLen = null;
			private byte[] cert = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
	
			private Res wrapper = null;
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return error;
			}
			public String getErrorAsStr() {
				if (error == null) {
					return null;
				} else {
					return Arrays.toString(error);
				}
			}		
			public String getErrorAsHex() {
				if (error == null) {
					return null;
				} else {
					return Util.bytes2HexString(error);
				}
			}		
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
	
			/**
			 * Converts error to hex text and compares it with each known code in turn, returning
			 * the paired label; for example hex "3437" gives "DSP 错误". A null error and an
			 * unmatched code both return null, so the result alone cannot tell them apart.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				} else if ("3030".equals(Util.bytes2HexString(this.error))) {
					return "无错误";
				} else if ("3033".equals(Util.bytes2HexString(this.error))) {
					return "无效的私钥类型";
				} else if ("3034".equals(Util.bytes2HexString(this.error))) {
					return "无效私钥标记";
				} else if ("3035".equals(Util.bytes2HexString(this.error))) {
					return "无效的哈希标识";
				} else if ("3036".equals(Util.bytes2HexString(this.error))) {
					return "无效的签名标识";
				} else if ("3037".equals(Util.bytes2HexString(this.error))) {
					return "无效的附加标识";
				} else if ("3133".equals(Util.bytes2HexString(this.error))) {
					return "LMK 错误";
				} else if ("3135".equals(Util.bytes2HexString(this.error))) {
					return "输入数据错";
				} else if ("3437".equals(Util.bytes2HexString(this.error))) {
					return "DSP 错误";
				} else if ("3439".equals(Util.bytes2HexString(this.error))) {
					return "私钥错误";
				} else if ("3734".equals(Util.bytes2HexString(this.error))) {
					return "无效摘要信息语法（仅仅无哈希模式）";
				} else if ("3736".equals(Util.bytes2HexString(this.error))) {
					return "公钥长度错误";
				} else if ("3738".equals(Util.bytes2HexString(this.error))) {
					return "私钥长度错误";
				} else if ("3830".equals(Util.bytes2HexString(this.error))) {
					return "输入数据长度错误";
				} else {
					return null;
				}
			}
	
			/**
			 * Walks the same codes in the same order as getErrorCn and returns the position of the
			 * match, for example hex "3133" gives 6, the position of OPVLMK错误 in ErrorOptions;
			 * null for an unset or unknown code.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				} else if ("3030".equals(Util.bytes2HexString(this.error))) {
					return 0;
				} else if ("3033".equals(Util.bytes2HexString(this.error))) {
					return 1;
				} else if ("3034".equals(Util.bytes2HexString(this.error))) {
					return 2;
				} else if ("3035".equals(Util.bytes2HexString(this.error))) {
					return 3;
				} else if ("3036".equals(Util.bytes2HexString(this.error))) {
					return 4;
				} else if ("3037".equals(Util.bytes2HexString(this.error))) {
					return 5;
				} else if ("3133".equals(Util.bytes2HexString(this.error))) {
					return 6;
				} else if ("3135".equals(Util.bytes2HexString(this.error))) {
					return 7;
				} else if ("3437".equals(Util.bytes2HexString(this.error))) {
					return 8;
				} else if ("3439".equals(Util.bytes2HexString(this.error))) {
					return 9;
				} else if ("3734".equals(Util.bytes2HexString(this.error))) {
					return 10;
				} else if ("3736".equals(Util.bytes2HexString(this.error))) {
					return 11;
				} else if ("3738".equals(Util.bytes2HexString(this.error))) {
					return 12;
				} else if ("3830".equals(Util.bytes2HexString(this.error))) {
					return 13;
				} else {
					return null;
				}
			}
	
			public byte[] getCertLenAsBin() {
				return certLen;
			}
			public String getCertLenAsStr() {
				if (certLen == null) {
					return null;
				} else {
					return Arrays.toString(certLen);
				}
			}		
			public String getCertLenAsHex() {
				if (certLen == null) {
					return null;
				} else {
					return Util.bytes2HexString(certLen);
				}
			}		
			public Data setCertLen(byte[] bytes) {
				this.certLen = bytes;
				return this;
			}
	
			public byte[] getCertAsBin() {
				return cert;
			}
			public String getCertAsStr() {
				if (cert == null) {
					return null;
				} else {
					return Arrays.toString(cert);
				}
			}		
			public String getCertAsHex() {
				if (cert == null) {
					return null;
				} else {
					return Util.bytes2HexString(cert);
				}
			}		
			public Data setCert(byte[] bytes) {
				this.cert = bytes;
				return this;
			}
	
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			public String getTailSepAsStr() {
				if (tailSep == null) {
					return null;
				} else {
					return Arrays.toString(tailSep);
				}
			}		
			public String getTailSepAsHex() {
				if (tailSep == null) {
					return null;
				} else {
					return Util.bytes2HexString(tailSep);
				}
			}		
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
	
			public byte[] getTailAsBin() {
				return tail;
			}
			public String getTailAsStr() {
				if (tail == null) {
					return null;
				} else {
					return Arrays.toString(tail);
				}
			}		
			public String getTailAsHex() {
				if (tail == null) {
					return null;
				} else {
					return Util.bytes2HexString(tail);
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
			 * Same map form as Req.Data.toSoup, with two extra keys whose presence does not follow
			 * the null-field rule.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if(this.error != null) {
					soup.put("error", this.error);
					// Stored beside the raw bytes; when the code is unknown the index is null, and
					// HashMap keeps the key with a null value.
					soup.put("error$option", getErrorOptionIndex());
				}
				if(this.certLen != null) {
					soup.put("certLen", this.certLen);
				}
				if(this.cert != null) {
					soup.put("cert", this.cert);
				}
					// tailSep is always written: the "3139" bytes first, then the set value if
					// there is one.
					byte[] tailSep = Util.hexString2Bytes("3139");
				soup.put("tailSep", tailSep);
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if(this.tail != null) {
					soup.put("tail", this.tail);
				}
	
				return soup;
			}
			/**
			 * The "error$option" key that toSoup writes is not read here; the index is recomputed
			 * from error on each call to getErrorOptionIndex.
			 */
			@SuppressWarnings( "unchecked" )
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				if(soup.containsKey("certLen")) {
					this.certLen = ((PacketSection)soup.get("certLen")).getBytes();
				}
				if(soup.containsKey("cert")) {
					this.cert = ((PacketSection)soup.get("cert")).getBytes();
				}
					// Reset to the "3139" bytes on each call before the map is checked, discarding
					// any earlier value when the map lacks "tailSep".
					this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}
				if(soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}
	
				return this;
			}
	
			
		}
	
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
	
		public byte[] getLengthAsBin() {
			return length;
		}
		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}		
		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return Util.bytes2HexString(length);
			}
		}		
		public Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
	
		public byte[] getHeaderAsBin() {
			return header;
		}
		public String getHeaderAsStr() {
			if (header == null) {
				return null;
			} else {
				return Arrays.toString(header);
			}
		}		
		public String getHeaderAsHex() {
			if (header == null) {
				return null;
			} else {
				return Util.bytes2HexString(header);
			}
		}		
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
	
		public byte[] getCommandAsBin() {
			return command;
		}
		public String getCommandAsStr() {
			if (command == null) {
				return null;
			} else {
				return Arrays.toString(command);
			}
		}		
		public String getCommandAsHex() {
			if (command == null) {
				return null;
			} else {
				return Util.bytes2HexString(command);
			}
		}		
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
	
		/**
		 * Replaces any attached Data, as in Req.buildData.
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
	
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
				// Default command bytes here come from hex "8018", not Req's "8017"; a set command
				// still replaces them.
				byte[] command = Util.hexString2Bytes("8018");
			soup.put("command", command);
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
	
			return soup;
		}
		@SuppressWarnings( "unchecked" )
		public Res fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
				// Same reset-then-override step as Req.fullFromSoup, using the "8018" bytes.
				this.command = Util.hexString2Bytes("8018");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
						Map<String, Object> dataSoup = (Map<String, Object>)soup.get("data");
						// A fresh Res.Data is built from the nested map, so its error, cert,
						// certLen and tail come only from that map, with tailSep defaulting as
						// above.
						this.data = (new Data(this)).fullFromSoup(dataSoup);
			}
	
			return this;
		}
	
		
	}
	
}
