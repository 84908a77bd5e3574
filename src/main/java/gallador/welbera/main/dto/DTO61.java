/*
 * Holds the request and response sections of one command as byte arrays, with a fluent builder for
 * each and conversion to and from string-keyed maps. Req and Res each own an optional nested Data
 * object for the body: buildData attaches one, closeBuilding returns to the owner, and toSoup
 * turns the whole tree into nested HashMaps of raw byte arrays. fullFromSoup goes the other way
 * but expects every leaf value to be a PacketSection, so a map produced by toSoup cannot be fed
 * straight back in. Both directions fill command and tailSep with fixed defaults when no value is
 * given, and Res.Data also maps its error code to an enum ordinal and a text label.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the two nested message types; it has no state of its own.
 */
public class DTO61 {


	/**
	 * Request side: every section starts as null and stays null until its setter or fullFromSoup
	 * fills it.
	 */
	public static class Req
	{
		/**
		 * Setters store the caller's array reference without copying, and toSoup puts that same
		 * reference into the map, so changing the array after setting it changes what is emitted.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		/*attributes*/
		public byte[] getLengthAsBin() {
			return this.length;
		}
		/**
		 * Arrays.toString renders the bytes as signed decimals, so {1, -2} becomes "[1, -2]". The
		 * Hex variant formats them through Util instead, and both return null rather than throw
		 * when the section is unset.
		 */
		public String getLengthAsStr() {
			if (this.length==null) return null;
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (this.length==null) return null;
			return Util.bytes2HexString(this.length);
		}
		public Req setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return this.header;
		}
		public String getHeaderAsStr() {
			if (this.header==null) return null;
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (this.header==null) return null;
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
			if (this.command==null) return null;
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (this.command==null) return null;
			return Util.bytes2HexString(this.command);
		}
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}

		/**
		 * Replaces any earlier body with a fresh, empty Data bound to this Req, and returns it so
		 * its setters can be chained.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		/**
		 * Unlike buildData, the returned Data is not stored in this Req, so getData and toSoup do
		 * not see it. closeBuilding on it still returns this Req.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		public Data getData() {
			return this.data;
		}

		/**
		 * Unset sections are left out of the map, except command, which always appears.
		 */
		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<String,Object>();
			if (this.length!=null) soup.put("length", this.length);
			if (this.header!=null) soup.put("header", this.header);
			// Put before the override so the command key is present even when no command was set;
			// a set command replaces it on the next line.
			soup.put("command", Util.hexString2Bytes("3631")); //default value
			if (this.command!=null) soup.put("command", this.command);
			// The body is nested as its own map under the data key, not flattened into this one.
			if (this.data!=null) soup.put("data", this.data.toSoup());
			return soup;
		}
		/**
		 * Merges into the current state: keys missing from soup leave length, header and data as
		 * they were, while command is reset to its default first. Each leaf value must be a
		 * PacketSection and data must be a Map, otherwise the casts throw ClassCastException. A
		 * key present with a null value throws NullPointerException at getBytes.
		 */
		@SuppressWarnings("unchecked")
		public Req fullFromSoup(Map<String,Object> soup) {
			if (soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
			this.command = Util.hexString2Bytes("3631");
			if (soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
			// A new Data replaces any existing body rather than merging into it, so body fields
			// missing from the nested map end up null except tailSep.
			if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;
		}


		/**
		 * Request body: roleInfo and tail are optional, while tailSep falls back to a fixed
		 * default in both conversions.
		 */
		public static class Data
		{
			private byte[] roleInfo = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			/*attributes*/
			public byte[] getRoleInfoAsBin() {
				return this.roleInfo;
			}
			public String getRoleInfoAsStr() {
				if (this.roleInfo==null) return null;
				return Arrays.toString(this.roleInfo);
			}
			public String getRoleInfoAsHex() {
				if (this.roleInfo==null) return null;
				return Util.bytes2HexString(this.roleInfo);
			}
			public Data setRoleInfo(byte[] bytes) {
				this.roleInfo = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
			public String getTailSepAsStr() {
				if (this.tailSep==null) return null;
				return Arrays.toString(this.tailSep);
			}
			public String getTailSepAsHex() {
				if (this.tailSep==null) return null;
				return Util.bytes2HexString(this.tailSep);
			}
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}
			public String getTailAsStr() {
				if (this.tail==null) return null;
				return Arrays.toString(this.tail);
			}
			public String getTailAsHex() {
				if (this.tail==null) return null;
				return Util.bytes2HexString(this.tail);
			}
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}


			/**
			 * Owner set at construction and never changed. It exists so closeBuilding can hand
			 * control back for chaining, as in
			 * req.buildData().setTail(t).closeBuilding().setHeader(h).
			 */
			private Req wrapper = null;
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Same rule as the outer map: tailSep is written first as a default and replaced only
			 * when a value was set, so the key is always present.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if (this.roleInfo!=null) soup.put("roleInfo", this.roleInfo);
				soup.put("tailSep", Util.hexString2Bytes("3139")); //default value
				if (this.tailSep!=null) soup.put("tailSep", this.tailSep);
				if (this.tail!=null) soup.put("tail", this.tail);
				return soup;
			}
			/**
			 * Reads roleInfo and tail only when their keys exist, but always resets tailSep to the
			 * default before checking for an override.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String,Object> soup) {
				if (soup.containsKey("roleInfo")) this.roleInfo = ((PacketSection)soup.get("roleInfo")).getBytes();
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail")) this.tail = ((PacketSection)soup.get("tail")).getBytes();
				return this;
			}

		}
	}
	
	/**
	 * Response side, with the same layout and conversion rules as Req, but a different command
	 * default and a body that carries an error code.
	 */
	public static class Res
	{
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		/*attributes*/
		public byte[] getLengthAsBin() {
			return this.length;
		}
		public String getLengthAsStr() {
			if (this.length==null) return null;
			return Arrays.toString(this.length);
		}
		public String getLengthAsHex() {
			if (this.length==null) return null;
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
			if (this.header==null) return null;
			return Arrays.toString(this.header);
		}
		public String getHeaderAsHex() {
			if (this.header==null) return null;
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
			if (this.command==null) return null;
			return Arrays.toString(this.command);
		}
		public String getCommandAsHex() {
			if (this.command==null) return null;
			return Util.bytes2HexString(this.command);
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

		public Map<String,Object> toSoup() {
			Map<String,Object> soup = new HashMap<String,Object>();
			if (this.length!=null) soup.put("length", this.length);
			if (this.header!=null) soup.put("header", this.header);
			// Same default-then-override pattern as Req.toSoup, using the response's own command
			// bytes.
			soup.put("command", Util.hexString2Bytes("3632")); //default value
			if (this.command!=null) soup.put("command", this.command);
			if (this.data!=null) soup.put("data", this.data.toSoup());
			return soup;
		}
		@SuppressWarnings("unchecked")
		public Res fullFromSoup(Map<String,Object> soup) {
			if (soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
			if (soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
			// Reset before the check, so a response map without a command key still yields the
			// default command rather than a previous value.
			this.command = Util.hexString2Bytes("3632");
			if (soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
			if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
			return this;
		}


		/**
		 * Response body: error, roleType and roleId are optional, and tailSep behaves as in the
		 * request body.
		 */
		public static class Data
		{
			private byte[] error = null;
			private byte[] roleType = null;
			private byte[] roleId = null;
			private byte[] tailSep = null;
			private byte[] tail = null;

			/*attributes*/
			public byte[] getErrorAsBin() {
				return this.error;
			}
			public String getErrorAsStr() {
				if (this.error==null) return null;
				return Arrays.toString(this.error);
			}
			public String getErrorAsHex() {
				if (this.error==null) return null;
				return Util.bytes2HexString(this.error);
			}
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			/**
			 * The constant order fixes the ordinals returned by getErrorOptionIndex and written as
			 * error$option, so reordering or inserting constants changes those numbers for every
			 * caller.
			 */
			public enum ErrorOptions {
				OPV无错误 ( Util.hexString2Bytes("3030")),
				OPV验证失败 ( Util.hexString2Bytes("3032")),
				OPV无效的成份号 ( Util.hexString2Bytes("3033")),
				OPV成份奇偶校验错 ( Util.hexString2Bytes("3130")),
				OPV用户存储区没有装载密钥 ( Util.hexString2Bytes("3132")),
				OPVLMK错误报告给管理员 ( Util.hexString2Bytes("3133")),
				OPV输入数据错 ( Util.hexString2Bytes("3135")),
				OPV不在授权状态 ( Util.hexString2Bytes("3137")),
				OPV无效的用户存储索引 ( Util.hexString2Bytes("3231")),
				OPV无效的密钥方案 ( Util.hexString2Bytes("3236")),
				OPV数据长度错误 ( Util.hexString2Bytes("3830"));
				private byte[] bin;
				private ErrorOptions(byte[] bin) { this.bin=bin; }
				public byte[] getBin() { return this.bin; }
			}
			/**
			 * Converts the error bytes to hex again for each comparison and checks the result
			 * against the eleven listed codes in turn. An unset or unlisted code gives null, never
			 * an exception.
			 */
			public String getErrorCn() {
				if (this.error==null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
				if ("3032".equals(Util.bytes2HexString(this.error))) return "验证失败";
				if ("3033".equals(Util.bytes2HexString(this.error))) return "无效的成份号";
				if ("3130".equals(Util.bytes2HexString(this.error))) return "成份奇偶校验错";
				if ("3132".equals(Util.bytes2HexString(this.error))) return "用户存储区没有装载密钥";
				if ("3133".equals(Util.bytes2HexString(this.error))) return "LMK错误；报告给管理员";
				if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
				if ("3137".equals(Util.bytes2HexString(this.error))) return "不在授权状态";
				if ("3231".equals(Util.bytes2HexString(this.error))) return "无效的用户存储索引";
				if ("3236".equals(Util.bytes2HexString(this.error))) return "无效的密钥方案";
				if ("3830".equals(Util.bytes2HexString(this.error))) return "数据长度错误";
				return null;
			}
			/**
			 * Uses the same codes as getErrorCn, in the same order as the enum. For example, error
			 * bytes whose hex form is "3133" match the sixth check and return 5. Any code outside
			 * the list returns null.
			 */
			public Integer getErrorOptionIndex() {
				if (this.error==null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV无错误.ordinal();
				if ("3032".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV验证失败.ordinal();
				if ("3033".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV无效的成份号.ordinal();
				if ("3130".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV成份奇偶校验错.ordinal();
				if ("3132".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV用户存储区没有装载密钥.ordinal();
				if ("3133".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPVLMK错误报告给管理员.ordinal();
				if ("3135".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV输入数据错.ordinal();
				if ("3137".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV不在授权状态.ordinal();
				if ("3231".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV无效的用户存储索引.ordinal();
				if ("3236".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV无效的密钥方案.ordinal();
				if ("3830".equals(Util.bytes2HexString(this.error))) return ErrorOptions.OPV数据长度错误.ordinal();
				return null;
			}

			public byte[] getRoleTypeAsBin() {
				return this.roleType;
			}
			public String getRoleTypeAsStr() {
				if (this.roleType==null) return null;
				return Arrays.toString(this.roleType);
			}
			public String getRoleTypeAsHex() {
				if (this.roleType==null) return null;
				return Util.bytes2HexString(this.roleType);
			}
			public Data setRoleType(byte[] bytes) {
				this.roleType = bytes;
				return this;
			}

			public byte[] getRoleIdAsBin() {
				return this.roleId;
			}
			public String getRoleIdAsStr() {
				if (this.roleId==null) return null;
				return Arrays.toString(this.roleId);
			}
			public String getRoleIdAsHex() {
				if (this.roleId==null) return null;
				return Util.bytes2HexString(this.roleId);
			}
			public Data setRoleId(byte[] bytes) {
				this.roleId = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
			public String getTailSepAsStr() {
				if (this.tailSep==null) return null;
				return Arrays.toString(this.tailSep);
			}
			public String getTailSepAsHex() {
				if (this.tailSep==null) return null;
				return Util.bytes2HexString(this.tailSep);
			}
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}

			public byte[] getTailAsBin() {
				return this.tail;
			}
			public String getTailAsStr() {
				if (this.tail==null) return null;
				return Arrays.toString(this.tail);
			}
			public String getTailAsHex() {
				if (this.tail==null) return null;
				return Util.bytes2HexString(this.tail);
			}
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}


			private Res wrapper = null;
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Only sections that are set appear, apart from tailSep, which is always present.
			 */
			public Map<String,Object> toSoup() {
				Map<String,Object> soup = new HashMap<String,Object>();
				if (this.error!=null) {
					soup.put("error", this.error);
					// Added only alongside error. It may be null when the code is not one of the
					// listed ones, and HashMap keeps that null as a value.
					soup.put("error$option", getErrorOptionIndex());
				}
				if (this.roleType!=null) soup.put("roleType", this.roleType);
				if (this.roleId!=null) soup.put("roleId", this.roleId);
				soup.put("tailSep", Util.hexString2Bytes("3139")); //default value
				if (this.tailSep!=null) soup.put("tailSep", this.tailSep);
				if (this.tail!=null) soup.put("tail", this.tail);
				return soup;
			}
			/**
			 * The error$option key is never read back: after loading, the index is derived again
			 * from the error bytes by getErrorOptionIndex. As in the other fullFromSoup methods,
			 * missing keys keep the old field values, but tailSep is reset to the default.
			 */
			@SuppressWarnings("unchecked")
			public Data fullFromSoup(Map<String,Object> soup) {
				if (soup.containsKey("error")) this.error = ((PacketSection)soup.get("error")).getBytes();
				if (soup.containsKey("roleType")) this.roleType = ((PacketSection)soup.get("roleType")).getBytes();
				if (soup.containsKey("roleId")) this.roleId = ((PacketSection)soup.get("roleId")).getBytes();
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if (soup.containsKey("tail")) this.tail = ((PacketSection)soup.get("tail")).getBytes();
				return this;
			}

		}
	}
}
