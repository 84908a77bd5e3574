/*
 * Models a request and response pair as mutable holders of raw byte sections. Req and Res each
 * carry length, header and command plus a nested Data body, and every section can be read as the
 * array, as Arrays.toString text, or as hex via Util. To build one, call buildData, chain setters,
 * then call closeBuilding to return to the outer object. toSoup flattens an object into a HashMap
 * keyed by field name, with the body nested under "data"; fullFromSoup fills an object from a map
 * of PacketSection values. command and tailSep take fixed hex defaults when they are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res share one outer layout; they differ only in their Data body fields and in the
 * default command bytes.
 */
public class DTO6B {
	/**
	 * Request side. length, header and command are set independently; nothing here computes length
	 * from the other sections.
	 */
	public static class Req {
		/**
		 * Request body. Each instance is bound at construction to the Req that made it, so
		 * closeBuilding can return to it in a chain such as
		 * req.buildData().setKey(k).setKeyType(t).closeBuilding().setHeader(h).
		 */
		public static class Data {
			/**
			 * Byte codes for certificateModel. The constant order must stay in step with
			 * getCertificateModelOptionIndex, which returns 0 for "30" and 1 for "31" by comparing
			 * literals rather than by reading this enum.
			 */
			public enum CertificateModelOptions {
				OPV证书序号(Util.hexString2Bytes("30")),
				OPV证书DN(Util.hexString2Bytes("31"));

				/**
				 * Built once per constant from a hex literal. getBin hands out this same array, so
				 * a caller that writes into it changes the constant for every later user.
				 */
				private byte[] bin;

				CertificateModelOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Returns the shared array, not a copy.
				 */
				public byte[] getBin() {
					return this.bin;
				}
			}

			/**
			 * Every section is null until set or read from a map. Null means absent, and toSoup
			 * skips absent sections except tailSep.
			 */
			private byte[] pFlag = null;
			private byte[] certificateModel = null;
			private byte[] certificateLen = null;
			private byte[] certificateSn = null;
			private byte[] certificateDn = null;
			private byte[] keyLen = null;
			private byte[] key = null;
			private byte[] keyType = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			/**
			 * The owning request, which closeBuilding returns. A Data made through newDataBuilder
			 * points here, but the request does not point back to it.
			 */
			private Req wrapper = null;

			public Data(Req wrapper) {
			    this.wrapper = wrapper;
			}

			/**
			 * Returns the stored array itself. The setters also keep the caller's array, so later
			 * writes to it on either side show up in this object and in toSoup.
			 */
			public byte[] getPFlagAsBin() {
				return this.pFlag;
			}

			/**
			 * Arrays.toString renders signed decimal bytes; for example {1, -1} gives "[1, -1]".
			 * This is display text, not the field's character content.
			 */
			public String getPFlagAsStr() {
				if(this.pFlag == null) {
					return null;
				}
				return Arrays.toString(this.pFlag);
			}

			/**
			 * Hex text from Util.bytes2HexString. The same conversion drives the code comparisons
			 * in this class, so its output format decides which codes match.
			 */
			public String getPFlagAsHex() {
				if(this.pFlag == null) {
					return null;
				}
				return Util.bytes2HexString(this.pFlag);
			}

			/**
			 * Returns this for chaining. Passing null clears the field, so it is left out of
			 * toSoup.
			 */
			public Data setPFlag(byte[] bytes) {
				this.pFlag = bytes;
				return this;
			}

			public byte[] getCertificateModelAsBin() {
				return this.certificateModel;
			}

			public String getCertificateModelAsStr() {
				if(this.certificateModel == null) {
					return null;
				}
				return Arrays.toString(this.certificateModel);
			}

			public String getCertificateModelAsHex() {
				if(this.certificateModel == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateModel);
			}

			public Data setCertificateModel(byte[] bytes) {
				this.certificateModel = bytes;
				return this;
			}

			/**
			 * Compares the hex of certificateModel with "30" and "31" and returns the matching
			 * Chinese label. Returns null for a null field or any other bytes.
			 */
			public String getCertificateModelCn() {
				if(this.certificateModel == null) {
					return null;
				}
				if("30".equals(Util.bytes2HexString(this.certificateModel))) {
					return "证书序号";
				}
				if("31".equals(Util.bytes2HexString(this.certificateModel))) {
					return "证书 DN";
				}
				return null;
			}

			/**
			 * The index 0 or 1 equals the ordinal of the matching CertificateModelOptions
			 * constant. Unknown bytes give null, and toSoup then stores that null as the option
			 * value.
			 */
			public Integer getCertificateModelOptionIndex() {
				if(this.certificateModel == null) {
					return null;
				}
				if("30".equals(Util.bytes2HexString(this.certificateModel))) {
					return 0;
				}
				if("31".equals(Util.bytes2HexString(this.certificateModel))) {
					return 1;
				}
				return null;
			}

			public byte[] getCertificateLenAsBin() {
				return this.certificateLen;
			}

			public String getCertificateLenAsStr() {
				if(this.certificateLen == null) {
					return null;
				}
				return Arrays.toString(this.certificateLen);
			}

			public String getCertificateLenAsHex() {
				if(this.certificateLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateLen);
			}

			/**
			 * Stored as given. Nothing here computes this length or checks it against
			 * certificateSn or certificateDn.
			 */
			public Data setCertificateLen(byte[] bytes) {
				this.certificateLen = bytes;
				return this;
			}

			public byte[] getCertificateSnAsBin() {
				return this.certificateSn;
			}

			public String getCertificateSnAsStr() {
				if(this.certificateSn == null) {
					return null;
				}
				return Arrays.toString(this.certificateSn);
			}

			public String getCertificateSnAsHex() {
				if(this.certificateSn == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateSn);
			}

			public Data setCertificateSn(byte[] bytes) {
				this.certificateSn = bytes;
				return this;
			}

			public byte[] getCertificateDnAsBin() {
				return this.certificateDn;
			}

			public String getCertificateDnAsStr() {
				if(this.certificateDn == null) {
					return null;
				}
				return Arrays.toString(this.certificateDn);
			}

			public String getCertificateDnAsHex() {
				if(this.certificateDn == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateDn);
			}

			public Data setCertificateDn(byte[] bytes) {
				this.certificateDn = bytes;
				return this;
			}

			public byte[] getKeyLenAsBin() {
				return this.keyLen;
			}

			public String getKeyLenAsStr() {
				if(this.keyLen == null) {
					return null;
				}
				return Arrays.toString(this.keyLen);
			}

			public String getKeyLenAsHex() {
				if(this.keyLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.keyLen);
			}

			/**
			 * Stored as given. It is not derived from or compared with the key section.
			 */
			public Data setKeyLen(byte[] bytes) {
				this.keyLen = bytes;
				return this;
			}

			public byte[] getKeyAsBin() {
				return this.key;
			}

			public String getKeyAsStr() {
				if(this.key == null) {
					return null;
				}
				return Arrays.toString(this.key);
			}

			public String getKeyAsHex() {
				if(this.key == null) {
					return null;
				}
				return Util.bytes2HexString(this.key);
			}

			public Data setKey(byte[] bytes) {
				this.key = bytes;
				return this;
			}

			public byte[] getKeyTypeAsBin() {
				return this.keyType;
			}

			public String getKeyTypeAsStr() {
				if(this.keyType == null) {
					return null;
				}
				return Arrays.toString(this.keyType);
			}

			public String getKeyTypeAsHex() {
				if(this.keyType == null) {
					return null;
				}
				return Util.bytes2HexString(this.keyType);
			}

			public Data setKeyType(byte[] bytes) {
				this.keyType = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if(this.tailSep == null) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if(this.tailSep == null) {
					return null;
				}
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
				if(this.tail == null) {
					return null;
				}
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if(this.tail == null) {
					return null;
				}
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}

			/**
			 * Ends the body chain by returning the owning Req, so further outer setters can
			 * follow. It returns null only if the constructor was given null.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Emits only the fields that are set, each as its raw array under its field name. A
			 * set certificateModel also adds "certificateModel$option" with its index; that value
			 * is null for unrecognised bytes, since HashMap accepts null values.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if(this.pFlag != null) {
					soup.put("pFlag", this.pFlag);
				}
				if(this.certificateModel != null) {
					soup.put("certificateModel", this.certificateModel);
					soup.put("certificateModel$option", getCertificateModelOptionIndex());
				}
				if(this.certificateLen != null) {
					soup.put("certificateLen", this.certificateLen);
				}
				if(this.certificateSn != null) {
					soup.put("certificateSn", this.certificateSn);
				}
				if(this.certificateDn != null) {
					soup.put("certificateDn", this.certificateDn);
				}
				if(this.keyLen != null) {
					soup.put("keyLen", this.keyLen);
				}
				if(this.key != null) {
					soup.put("key", this.key);
				}
				if(this.keyType != null) {
					soup.put("keyType", this.keyType);
				}
				// Puts the default first and overwrites it when tailSep is set, so the map always
				// has a tailSep entry. When the field is null, the entry holds the "3139" bytes.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if(this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}

			/**
			 * Each present key must map to a PacketSection, whose bytes are taken; any other value
			 * type throws ClassCastException. Keys missing from the map leave their fields
			 * unchanged, except tailSep, which is reset to its default. Returns this.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("pFlag")) {
					this.pFlag = ((PacketSection)soup.get("pFlag")).getBytes();
				}
				if(soup.containsKey("certificateModel")) {
					this.certificateModel = ((PacketSection)soup.get("certificateModel")).getBytes();
				}
				if(soup.containsKey("certificateLen")) {
					this.certificateLen = ((PacketSection)soup.get("certificateLen")).getBytes();
				}
				if(soup.containsKey("certificateSn")) {
					this.certificateSn = ((PacketSection)soup.get("certificateSn")).getBytes();
				}
				if(soup.containsKey("certificateDn")) {
					this.certificateDn = ((PacketSection)soup.get("certificateDn")).getBytes();
				}
				if(soup.containsKey("keyLen")) {
					this.keyLen = ((PacketSection)soup.get("keyLen")).getBytes();
				}
				if(soup.containsKey("key")) {
					this.key = ((PacketSection)soup.get("key")).getBytes();
				}
				if(soup.containsKey("keyType")) {
					this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
				}
				// Resetting before the lookup means a map without "tailSep" yields the default
				// rather than an earlier value.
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

		/**
		 * Outer request sections. The body below is attached only by buildData or fullFromSoup,
		 * because Req has no setter for data.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		public byte[] getLengthAsBin() {
			return this.length;
		}

		public String getLengthAsStr() {
			if(this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if(this.length == null) {
				return null;
			}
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
			if(this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if(this.header == null) {
				return null;
			}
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
			if(this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if(this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}

		/**
		 * Replaces any earlier body with a fresh empty one and attaches it, so toSoup will include
		 * it.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Creates a body linked back to this Req but leaves the data field unchanged. Its sections
		 * therefore do not appear in this Req's toSoup.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return this.data;
		}

		/**
		 * Flattens the outer sections and nests the body's own map under "data"; a null body
		 * leaves out the "data" key. command is always present and defaults to the "3642" bytes.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
			soup.put("command", Util.hexString2Bytes("3642"));
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * Uses the same PacketSection rule as Data.fullFromSoup. When "data" is present, it is
		 * read into a new Data that replaces the current body; when it is absent, the old body
		 * stays.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			// Sets the default first so a map without "command" still leaves a value; a present
			// entry overwrites it.
			this.command = Util.hexString2Bytes("3642");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
				// Unchecked cast: a value under "data" that is not a Map throws ClassCastException
				// here.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	}

	/**
	 * Response side, with the same outer structure and chaining as Req, its own body fields, and
	 * "3643" as the default command.
	 */
	public static class Res {
		public static class Data {
			/**
			 * Error codes the response can carry. getErrorOptionIndex returns 0 to 10 in this
			 * constant order, and getErrorCn repeats the same list, so adding a code means
			 * updating all three.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
				OPV无效的加密标识(Util.hexString2Bytes("3036")),
				OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPV输入的数据格式错误(Util.hexString2Bytes("3231")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"));

				private byte[] bin;

				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				public byte[] getBin() {
					return this.bin;
				}
			}

			/**
			 * Response sections, null until set or read from a map. error feeds getErrorCn and
			 * getErrorOptionIndex.
			 */
			private byte[] error = null;
			private byte[] oDataLen = null;
			private byte[] oData = null;
			private byte[] lmkHead = null;
			private byte[] lmk = null;
			private byte[] keyCheck = null;
			private byte[] orgCodeLen = null;
			private byte[] orgCode = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			private Res wrapper = null;

			public Data(Res wrapper) {
			    this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return this.error;
			}

			public String getErrorAsStr() {
				if(this.error == null) {
					return null;
				}
				return Arrays.toString(this.error);
			}

			public String getErrorAsHex() {
				if(this.error == null) {
					return null;
				}
				return Util.bytes2HexString(this.error);
			}

			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}

			/**
			 * Compares the error hex with each known code in turn and returns its Chinese label;
			 * null or an unlisted code gives null. For example, hex "3133" fails the first five
			 * checks and returns the sixth label.
			 */
			public String getErrorCn() {
				if(this.error == null) {
					return null;
				}
				if("3030".equals(Util.bytes2HexString(this.error))) {
					return "无错误";
				}
				if("3034".equals(Util.bytes2HexString(this.error))) {
					return "公钥不符合编码规则";
				}
				if("3036".equals(Util.bytes2HexString(this.error))) {
					return "无效的加密标识";
				}
				if("3037".equals(Util.bytes2HexString(this.error))) {
					return "无效的附加模式标识";
				}
				if("3130".equals(Util.bytes2HexString(this.error))) {
					return "密钥奇偶校验错误";
				}
				if("3133".equals(Util.bytes2HexString(this.error))) {
					return "LMK 错误";
				}
				if("3135".equals(Util.bytes2HexString(this.error))) {
					return "输入数据错";
				}
				if("3231".equals(Util.bytes2HexString(this.error))) {
					return "输入的数据格式错误";
				}
				if("3437".equals(Util.bytes2HexString(this.error))) {
					return "DSP 错误";
				}
				if("3736".equals(Util.bytes2HexString(this.error))) {
					return "密钥块长度错误";
				}
				if("3830".equals(Util.bytes2HexString(this.error))) {
					return "输入数据长度错误";
				}
				return null;
			}

			/**
			 * Runs the same comparisons as getErrorCn but returns the position: "3030" gives 0,
			 * "3830" gives 10, and anything else gives null.
			 */
			public Integer getErrorOptionIndex() {
				if(this.error == null) {
					return null;
				}
				if("3030".equals(Util.bytes2HexString(this.error))) {
					return 0;
				}
				if("3034".equals(Util.bytes2HexString(this.error))) {
					return 1;
				}
				if("3036".equals(Util.bytes2HexString(this.error))) {
					return 2;
				}
				if("3037".equals(Util.bytes2HexString(this.error))) {
					return 3;
				}
				if("3130".equals(Util.bytes2HexString(this.error))) {
					return 4;
				}
				if("3133".equals(Util.bytes2HexString(this.error))) {
					return 5;
				}
				if("3135".equals(Util.bytes2HexString(this.error))) {
					return 6;
				}
				if("3231".equals(Util.bytes2HexString(this.error))) {
					return 7;
				}
				if("3437".equals(Util.bytes2HexString(this.error))) {
					return 8;
				}
				if("3736".equals(Util.bytes2HexString(this.error))) {
					return 9;
				}
				if("3830".equals(Util.bytes2HexString(this.error))) {
					return 10;
				}
				return null;
			}

			public byte[] getODataLenAsBin() {
				return this.oDataLen;
			}

			public String getODataLenAsStr() {
				if(this.oDataLen == null) {
					return null;
				}
				return Arrays.toString(this.oDataLen);
			}

			public String getODataLenAsHex() {
				if(this.oDataLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.oDataLen);
			}

			/**
			 * Stored as given; it is not compared with the length of oData.
			 */
			public Data setODataLen(byte[] bytes) {
				this.oDataLen = bytes;
				return this;
			}

			public byte[] getODataAsBin() {
				return this.oData;
			}

			public String getODataAsStr() {
				if(this.oData == null) {
					return null;
				}
				return Arrays.toString(this.oData);
			}

			public String getODataAsHex() {
				if(this.oData == null) {
					return null;
				}
				return Util.bytes2HexString(this.oData);
			}

			public Data setOData(byte[] bytes) {
				this.oData = bytes;
				return this;
			}

			public byte[] getLmkHeadAsBin() {
				return this.lmkHead;
			}

			public String getLmkHeadAsStr() {
				if(this.lmkHead == null) {
					return null;
				}
				return Arrays.toString(this.lmkHead);
			}

			public String getLmkHeadAsHex() {
				if(this.lmkHead == null) {
					return null;
				}
				return Util.bytes2HexString(this.lmkHead);
			}

			public Data setLmkHead(byte[] bytes) {
				this.lmkHead = bytes;
				return this;
			}

			public byte[] getLmkAsBin() {
				return this.lmk;
			}

			public String getLmkAsStr() {
				if(this.lmk == null) {
					return null;
				}
				return Arrays.toString(this.lmk);
			}

			public String getLmkAsHex() {
				if(this.lmk == null) {
					return null;
				}
				return Util.bytes2HexString(this.lmk);
			}

			public Data setLmk(byte[] bytes) {
				this.lmk = bytes;
				return this;
			}

			public byte[] getKeyCheckAsBin() {
				return this.keyCheck;
			}

			public String getKeyCheckAsStr() {
				if(this.keyCheck == null) {
					return null;
				}
				return Arrays.toString(this.keyCheck);
			}

			public String getKeyCheckAsHex() {
				if(this.keyCheck == null) {
					return null;
				}
				return Util.bytes2HexString(this.keyCheck);
			}

			public Data setKeyCheck(byte[] bytes) {
				this.keyCheck = bytes;
				return this;
			}

			public byte[] getOrgCodeLenAsBin() {
				return this.orgCodeLen;
			}

			public String getOrgCodeLenAsStr() {
				if(this.orgCodeLen == null) {
					return null;
				}
				return Arrays.toString(this.orgCodeLen);
			}

			public String getOrgCodeLenAsHex() {
				if(this.orgCodeLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.orgCodeLen);
			}

			/**
			 * Stored as given; it is not compared with the length of orgCode.
			 */
			public Data setOrgCodeLen(byte[] bytes) {
				this.orgCodeLen = bytes;
				return this;
			}

			public byte[] getOrgCodeAsBin() {
				return this.orgCode;
			}

			public String getOrgCodeAsStr() {
				if(this.orgCode == null) {
					return null;
				}
				return Arrays.toString(this.orgCode);
			}

			public String getOrgCodeAsHex() {
				if(this.orgCode == null) {
					return null;
				}
				return Util.bytes2HexString(this.orgCode);
			}

			public Data setOrgCode(byte[] bytes) {
				this.orgCode = bytes;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			public String getTailSepAsStr() {
				if(this.tailSep == null) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}

			public String getTailSepAsHex() {
				if(this.tailSep == null) {
					return null;
				}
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
				if(this.tail == null) {
					return null;
				}
				return Arrays.toString(this.tail);
			}

			public String getTailAsHex() {
				if(this.tail == null) {
					return null;
				}
				return Util.bytes2HexString(this.tail);
			}

			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}

			/**
			 * Returns the owning Res so the chain can continue with the outer setters.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Follows the request body's scheme: only set fields are emitted, "error$option" sits
			 * beside error, and tailSep defaults to "3139".
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if(this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if(this.oDataLen != null) {
					soup.put("oDataLen", this.oDataLen);
				}
				if(this.oData != null) {
					soup.put("oData", this.oData);
				}
				if(this.lmkHead != null) {
					soup.put("lmkHead", this.lmkHead);
				}
				if(this.lmk != null) {
					soup.put("lmk", this.lmk);
				}
				if(this.keyCheck != null) {
					soup.put("keyCheck", this.keyCheck);
				}
				if(this.orgCodeLen != null) {
					soup.put("orgCodeLen", this.orgCodeLen);
				}
				if(this.orgCode != null) {
					soup.put("orgCode", this.orgCode);
				}
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if(this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}

			/**
			 * Follows the request body's rules: values must be PacketSection, absent keys keep
			 * their old values, and tailSep is reset to the default first.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				if(soup.containsKey("oDataLen")) {
					this.oDataLen = ((PacketSection)soup.get("oDataLen")).getBytes();
				}
				if(soup.containsKey("oData")) {
					this.oData = ((PacketSection)soup.get("oData")).getBytes();
				}
				if(soup.containsKey("lmkHead")) {
					this.lmkHead = ((PacketSection)soup.get("lmkHead")).getBytes();
				}
				if(soup.containsKey("lmk")) {
					this.lmk = ((PacketSection)soup.get("lmk")).getBytes();
				}
				if(soup.containsKey("keyCheck")) {
					this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
				}
				if(soup.containsKey("orgCodeLen")) {
					this.orgCodeLen = ((PacketSection)soup.get("orgCodeLen")).getBytes();
				}
				if(soup.containsKey("orgCode")) {
					this.orgCode = ((PacketSection)soup.get("orgCode")).getBytes();
				}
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

		/**
		 * Outer response sections, with the body attached by buildData or fullFromSoup.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		public byte[] getLengthAsBin() {
			return this.length;
		}

		public String getLengthAsStr() {
			if(this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		public String getLengthAsHex() {
			if(this.length == null) {
				return null;
			}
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
			if(this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		public String getHeaderAsHex() {
			if(this.header == null) {
				return null;
			}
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
			if(this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		public String getCommandAsHex() {
			if(this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}

		/**
		 * Attaches a fresh empty body and drops any earlier one.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}

		/**
		 * Creates a body linked to this Res without attaching it, so Res.toSoup ignores its
		 * contents.
		 */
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
			// Default command for a response; it is replaced when command is set.
			soup.put("command", Util.hexString2Bytes("3643"));
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		public Res fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if(soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			// Default used when the map has no "command" entry.
			this.command = Util.hexString2Bytes("3643");
			if(soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if(soup.containsKey("data")) {
				// Replaces the body only when "data" is present. That value must be a Map whose
				// entries are PacketSection objects.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	}
}
