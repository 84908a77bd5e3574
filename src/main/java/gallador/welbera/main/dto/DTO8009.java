/*
 * Holds the request and response messages for command code 8009 (reply 800A) as plain byte-array
 * fields, each with a nested Data body. Setters return their own object so calls chain. buildData
 * attaches a fresh body, and closeBuilding on that body hands back its message. toSoup flattens a
 * message into a string-keyed map of raw arrays, with the body nested under "data". fullFromSoup
 * fills the fields from a map whose values are PacketSection objects. The response body carries an
 * error code, which is looked up in a fixed table to give a Chinese description and the position
 * of the matching ErrorOptions constant.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO8009
{
	/**
	 * Response message; its fields come either from the chained setters or from a parsed map
	 * through fullFromSoup.
	 */
	public static class Res
	{
		public static class Data
		{
			/**
			 * Known error codes, each built from hex text. Keep the declaration order in step with
			 * getErrorOptionIndex, whose returned numbers line up with these positions.
			 */
			public enum ErrorOptions
			{
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
				OPV无效的加密标识(Util.hexString2Bytes("3036")),
				OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV私钥错误(Util.hexString2Bytes("3439")),
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830")),
				;
				/**
				 * getBin hands out this stored array itself, so a caller that writes into it
				 * changes the constant for every later user.
				 */
				private byte[] bin;
				private ErrorOptions(byte[] bin){
					this.bin = bin;
				}
				public byte[] getBin(){
					return this.bin;
				}
			}
			/**
			 * Null until set or loaded; every error accessor returns null in that case.
			 */
			private byte[] error = null;
			/**
			 * The owning response, returned by closeBuilding so chained building can continue on
			 * the message.
			 */
			private Res wrapper = null;
			public Data(Res wrapper)
			{
				this.wrapper = wrapper;
			}
			public byte[] getErrorAsBin()
			{
				return this.error;
			}

			/**
			 * Arrays.toString lists signed decimal byte values, for example {1, -2} becomes "[1,
			 * -2]", not character text.
			 */
			public String getErrorAsStr()
			{
				if (this.error == null) {
					return null;
				}
				return Arrays.toString(this.error);
			}

			public String getErrorAsHex()
			{
				if (this.error == null) {
					return null;
				}
				return Util.bytes2HexString(this.error);
			}

			public Data setError(byte[] error)
			{
				this.error = error;
				return this;
			}

			/**
			 * Converts the code to hex once per test and compares it with each known code in turn.
			 * An unknown code, or an array of another length, gives null rather than an exception.
			 * The codes contain only decimal digits, so the letter case of the hex output cannot
			 * affect the match.
			 */
			public String getErrorCn()
			{
				if (this.error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return "无错误";
				}
				if ("3034".equals(Util.bytes2HexString(this.error))) {
					return "公钥不符合编码规则";
				}
				if ("3036".equals(Util.bytes2HexString(this.error))) {
					return "无效的加密标识";
				}
				if ("3037".equals(Util.bytes2HexString(this.error))) {
					return "无效的附加模式标识";
				}
				if ("3130".equals(Util.bytes2HexString(this.error))) {
					return "密钥奇偶校验错误";
				}
				if ("3133".equals(Util.bytes2HexString(this.error))) {
					return "LMK 错误";
				}
				if ("3135".equals(Util.bytes2HexString(this.error))) {
					return "输入数据错";
				}
				if ("3437".equals(Util.bytes2HexString(this.error))) {
					return "DSP 错误";
				}
				if ("3439".equals(Util.bytes2HexString(this.error))) {
					return "私钥错误";
				}
				if ("3736".equals(Util.bytes2HexString(this.error))) {
					return "密钥块长度错误";
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return "输入数据长度错误";
				}
				return null;
			}
			/**
			 * Uses the same table as getErrorCn but returns the constant's position. For example,
			 * an error set from ErrorOptions.OPVLMK错误.getBin() matches the sixth test and returns
			 * 5, which equals OPVLMK错误.ordinal().
			 */
			public Integer getErrorOptionIndex(){
				if (this.error == null) {
					return null;
				}
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return 0;
				}
				if ("3034".equals(Util.bytes2HexString(this.error))) {
					return 1;
				}
				if ("3036".equals(Util.bytes2HexString(this.error))) {
					return 2;
				}
				if ("3037".equals(Util.bytes2HexString(this.error))) {
					return 3;
				}
				if ("3130".equals(Util.bytes2HexString(this.error))) {
					return 4;
				}
				if ("3133".equals(Util.bytes2HexString(this.error))) {
					return 5;
				}
				if ("3135".equals(Util.bytes2HexString(this.error))) {
					return 6;
				}
				if ("3437".equals(Util.bytes2HexString(this.error))) {
					return 7;
				}
				if ("3439".equals(Util.bytes2HexString(this.error))) {
					return 8;
				}
				if ("3736".equals(Util.bytes2HexString(this.error))) {
					return 9;
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return 10;
				}
				return null;
			}
			/**
			 * Only returns the owner; the body is attached to it only if it was made by buildData.
			 */
			public Res closeBuilding()
			{
				return this.wrapper;
			}

			/**
			 * The two keys appear together or not at all. "error$option" maps to null when the
			 * code is not in the table, which HashMap accepts.
			 */
			public Map<String, Object> toSoup()
			{
				Map<String, Object> r = new HashMap();
				if (this.error != null) {
					r.put("error", this.error);
					r.put("error$option",this.getErrorOptionIndex());
				}
				return r;
			}

			/**
			 * A present "error" value must be a PacketSection or the cast throws
			 * ClassCastException; an absent key leaves the current error unchanged.
			 */
			public Data fullFromSoup(Map<String, Object> soup)
			{
				if (soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				return this;
			}
		}
		/**
		 * All fields stay null until set or loaded. Getters return the stored arrays, not copies.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin()
		{
			return this.length;
		}

		public String getLengthAsStr()
		{
			if (this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex()
		{
			if (this.length == null) {
				return null;
			}
			return Util.bytes2HexString(this.length);
		}

		public Res setLength(byte[] length)
		{
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin()
		{
			return this.header;
		}

		public String getHeaderAsStr()
		{
			if (this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex()
		{
			if (this.header == null) {
				return null;
			}
			return Util.bytes2HexString(this.header);
		}

		public Res setHeader(byte[] header)
		{
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin()
		{
			return this.command;
		}

		public String getCommandAsStr()
		{
			if (this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex()
		{
			if (this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		public Res setCommand(byte[] command)
		{
			this.command = command;
			return this;
		}
		
		/**
		 * Replaces any earlier body with an empty one, so values set on the old body no longer
		 * belong to this message.
		 */
		public Data  buildData(){
			this.data = new DTO8009.Res.Data(this);
			return this.data;
		}
		/**
		 * The body gets this message as its wrapper but is not stored, so getData and toSoup do
		 * not see it.
		 */
		public Data newDataBuilder(){
			return new DTO8009.Res.Data(this);
		}
		public Data getData(){
			return this.data;
		}

		/**
		 * Keys are added only for non-null fields, except "command", which is always present.
		 */
		public Map<String, Object> toSoup()
		{
			Map<String, Object> r = new HashMap();
			if (this.length != null) {
				r.put("length", this.length);
			}
			if (this.header != null) {
				r.put("header", this.header);
			}
			// default response code, replaced by an explicitly set command
			r.put("command", Util.hexString2Bytes("800A"));
			if (this.command != null) {
				r.put("command", this.command);
			}
			if (this.data != null) {
				r.put("data", this.data.toSoup());
			}
			return r;
		}

		/**
		 * Fields whose key is absent keep their old values. Command is the exception: it is reset
		 * to the default before the lookup, so it is never null afterwards.
		 */
		public Res fullFromSoup(Map<String, Object> soup)
		{
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("800A");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// The body is rebuilt from scratch rather than merged into the current one. The
				// nested value must be a Map whose entries are PacketSection objects.
				this.data = new DTO8009.Res.Data(this).fullFromSoup((Map)soup.get("data"));
			}
			return this;
		}
	}
	
	/**
	 * Request message; it has the same layout and building flow as Res, with 8009 as its default
	 * command.
	 */
	public static class Req
	{
		public static class Data
		{
			/**
			 * Each length and its content are stored independently. Nothing here derives certLen
			 * from certData or organizationIdLen from organizationId, or checks them against each
			 * other, so the caller keeps each pair consistent.
			 */
			private byte[] certLen = null;
			private byte[] certData = null;
			private byte[] organizationIdLen = null;
			private byte[] organizationId = null;
			/**
			 * The owning request, returned by closeBuilding.
			 */
			private Req wrapper = null;
			public Data(Req wrapper)
			{
				this.wrapper = wrapper;
			}
			public byte[] getCertLenAsBin()
			{
				return this.certLen;
			}

			public String getCertLenAsStr()
			{
				if (this.certLen == null) {
					return null;
				}
				return Arrays.toString(this.certLen);
			}

			public String getCertLenAsHex()
			{
				if (this.certLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.certLen);
			}

			public Data setCertLen(byte[] certLen)
			{
				this.certLen = certLen;
				return this;
			}

			public byte[] getCertDataAsBin()
			{
				return this.certData;
			}

			public String getCertDataAsStr()
			{
				if (this.certData == null) {
					return null;
				}
				return Arrays.toString(this.certData);
			}

			public String getCertDataAsHex()
			{
				if (this.certData == null) {
					return null;
				}
				return Util.bytes2HexString(this.certData);
			}

			public Data setCertData(byte[] certData)
			{
				this.certData = certData;
				return this;
			}

			public byte[] getOrganizationIdLenAsBin()
			{
				return this.organizationIdLen;
			}

			public String getOrganizationIdLenAsStr()
			{
				if (this.organizationIdLen == null) {
					return null;
				}
				return Arrays.toString(this.organizationIdLen);
			}

			public String getOrganizationIdLenAsHex()
			{
				if (this.organizationIdLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.organizationIdLen);
			}

			public Data setOrganizationIdLen(byte[] organizationIdLen)
			{
				this.organizationIdLen = organizationIdLen;
				return this;
			}

			public byte[] getOrganizationIdAsBin()
			{
				return this.organizationId;
			}

			public String getOrganizationIdAsStr()
			{
				if (this.organizationId == null) {
					return null;
				}
				return Arrays.toString(this.organizationId);
			}

			public String getOrganizationIdAsHex()
			{
				if (this.organizationId == null) {
					return null;
				}
				return Util.bytes2HexString(this.organizationId);
			}

			public Data setOrganizationId(byte[] organizationId)
			{
				this.organizationId = organizationId;
				return this;
			}
			
			/**
			 * Returns the owner without attaching this body; a body made by newDataBuilder stays
			 * detached.
			 */
			public Req  closeBuilding(){
				return this.wrapper;
			}

			/**
			 * Emits raw byte arrays, while fullFromSoup expects PacketSection values, so this map
			 * cannot be passed back to fullFromSoup as it is.
			 */
			public Map<String, Object> toSoup()
			{
				Map<String, Object> r = new HashMap();
				if (this.certLen != null) {
					r.put("certLen", this.certLen);
				}
				if (this.certData != null) {
					r.put("certData", this.certData);
				}
				if (this.organizationIdLen != null) {
					r.put("organizationIdLen", this.organizationIdLen);
				}
				if (this.organizationId != null) {
					r.put("organizationId", this.organizationId);
				}
				return r;
			}

			/**
			 * Each key present must map to a PacketSection. Absent keys leave the matching field
			 * as it was.
			 */
			public Data fullFromSoup(Map<String, Object> soup)
			{
				if (soup.containsKey("certLen")) {
					this.certLen = ((PacketSection)soup.get("certLen")).getBytes();
				}
				if (soup.containsKey("certData")) {
					this.certData = ((PacketSection)soup.get("certData")).getBytes();
				}
				if (soup.containsKey("organizationIdLen")) {
					this.organizationIdLen = ((PacketSection)soup.get("organizationIdLen")).getBytes();
				}
				if (soup.containsKey("organizationId")) {
					this.organizationId = ((PacketSection)soup.get("organizationId")).getBytes();
				}
				return this;
			}
		}
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		public byte[] getLengthAsBin()
		{
			return this.length;
		}

		public String getLengthAsStr()
		{
			if (this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex()
		{
			if (this.length == null) {
				return null;
			}
			return Util.bytes2HexString(this.length);
		}

		public Req setLength(byte[] length)
		{
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin()
		{
			return this.header;
		}

		public String getHeaderAsStr()
		{
			if (this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex()
		{
			if (this.header == null) {
				return null;
			}
			return Util.bytes2HexString(this.header);
		}

		public Req setHeader(byte[] header)
		{
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin()
		{
			return this.command;
		}

		public String getCommandAsStr()
		{
			if (this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex()
		{
			if (this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		public Req setCommand(byte[] command)
		{
			this.command = command;
			return this;
		}
		/**
		 * Discards any body set earlier on this request and starts an empty one.
		 */
		public Data  buildData(){
			this.data = new DTO8009.Req.Data(this);
			return this.data;
		}
		/**
		 * The result is not stored on this request, so getData and toSoup ignore it.
		 */
		public Data newDataBuilder(){
			return new DTO8009.Req.Data(this);
		}
		public Data getData(){
			return this.data;
		}

		/**
		 * Null fields are left out of the map, but "command" is always written.
		 */
		public Map<String, Object> toSoup()
		{
			Map<String, Object> r = new HashMap();
			if (this.length != null) {
				r.put("length", this.length);
			}
			if (this.header != null) {
				r.put("header", this.header);
			}
			// default request code, replaced by an explicitly set command
			r.put("command", Util.hexString2Bytes("8009"));
			if (this.command != null) {
				r.put("command", this.command);
			}
			if (this.data != null) {
				r.put("data", this.data.toSoup());
			}
			return r;
		}

		/**
		 * The default command is written before the lookup, so command is never null on return.
		 * "data" triggers a fresh body built from the nested map.
		 */
		public Req fullFromSoup(Map<String, Object> soup)
		{
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("8009");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				this.data = new DTO8009.Req.Data(this).fullFromSoup((Map)soup.get("data"));
			}
			return this;
		}
	}
}
