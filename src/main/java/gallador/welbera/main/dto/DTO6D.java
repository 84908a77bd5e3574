/*
 * Models one request/response exchange as mutable byte-array holders. Req and Res each keep
 * length, header and command bytes plus a nested Data object for the data area, and each Data
 * keeps its own fields and a back-reference to its owner. Callers fill them either fluently
 * (buildData, the Data setters, then closeBuilding to return to the owner) or from a parsed map
 * through fullFromSoup, whose values must be PacketSection objects. toSoup goes the other way,
 * producing string-keyed maps of raw byte arrays with the data area nested under "data". Both
 * directions substitute fixed default bytes for the command and the tail separator when those are
 * absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for Req and Res; it holds no state of its own and is never
 * instantiated by the shown code.
 */
public class DTO6D {

	/**
	 * <b>6D 请求</b>
	 */
	public static class Req {
		/**
		 * <b>数据区</b>
		 */
		public static class Data {

			/**
			 * Lists the accepted certificate-mode byte values; the constant order matches the
			 * indexes returned by getCertificateModelOptionIndex, so the first constant pairs with
			 * index 0, and reordering constants would break that pairing.
			 */
			public enum CertificateModelOptions {
				OPV证书序号(Util.hexString2Bytes("30")),
				OPV证书DN(Util.hexString2Bytes("31")),
				OPV机构号(Util.hexString2Bytes("32"));

				private byte[] bin;

				CertificateModelOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Hands out the constant's own array, not a copy, so writing into the result
				 * changes the value for every later user of that constant.
				 */
				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * 01. 证书模式 <br>
			 */
			private byte[] certificateModel = null;

			/**
			 * 02. 项目长度 <br>
			 */
			private byte[] certificateLen = null;

			/**
			 * 03. 证书序号 <br>
			 */
			private byte[] certificateSn = null;

			/**
			 * 04. 证书DN <br>
			 */
			private byte[] certificateDn = null;

			/**
			 * 05. 机构号 <br>
			 */
			private byte[] organizationNum = null;

			/**
			 * 06. 输入数据标识 <br>
			 */
			private byte[] dataFlag = null;

			/**
			 * 07. 数据长度 <br>
			 */
			private byte[] dataLen = null;

			/**
			 * 08. 输入数据 <br>
			 */
			private byte[] inData = null;

			/**
			 * 09. 签名长度 <br>
			 */
			private byte[] signLen = null;

			/**
			 * 10. 签名 <br>
			 */
			private byte[] sign = null;

			/**
			 * 11. <b>尾部-分隔符</b> <br>
			 */
			private byte[] tailSep = null;

			/**
			 * 12. <b>尾部-字段</b> <br>
			 */
			private byte[] tail = null;			

			/**
			 * Owning request, returned by closeBuilding; it is set only by the constructor, so it
			 * stays whatever the caller passed, even null.
			 */
			private Req wrapper = null;
			/**
			 * 构造
			 */
			public Data(Req wrapper) {
				// The constructor does not attach this Data to the wrapper; only Req.buildData and
				// Req.fullFromSoup store a Data in the request.
				this.wrapper = wrapper;
			}


			/**
			 * 获取 <b>01. 证书模式 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getCertificateModelAsBin() {
				// Returns the stored array itself, so changes the caller makes to it show up in
				// this object and in later toSoup output.
				return this.certificateModel;
			}

			/**
			 * 获取 <b>01. 证书模式 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getCertificateModelAsStr() {
				if (this.certificateModel == null) {
					return null;
				}
				// Arrays.toString prints signed decimal bytes, e.g. a single byte 0xFF becomes
				// "[-1]", so this is a debug view and not the hex digits that
				// getCertificateModelAsHex returns.
				return Arrays.toString(this.certificateModel);
			}

			/**
			 * 获取 <b>01. 证书模式 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getCertificateModelAsHex() {
				if (this.certificateModel == null) {
					return null;
				}
				// Null is screened out before the call, so Util.bytes2HexString never receives a
				// null array from any of these hex getters.
				return Util.bytes2HexString(this.certificateModel);
			}

			/**
			 * 设置 01. 证书模式 <br>
			 */
			public Data setCertificateModel(byte[] bytes) {
				// Stores the reference without copying or validating; passing null clears the
				// field, which then drops out of toSoup. Returning this lets setters be chained.
				this.certificateModel = bytes;
				return this;
			}
			/**
			 * 获取 <b>01. 证书模式 </b>的<font
			 * color='red'>描述</font>信息
			 */
			public String getCertificateModelCn() {
				if (this.certificateModel == null) {
					return null;
				}
				// Each test re-encodes the whole array to hex and compares it with a two-digit
				// code, so only a one-byte value whose hex is exactly "30", "31" or "32" matches;
				// a longer array or any other byte falls through to null.
				if ("30".equals(Util.bytes2HexString(this.certificateModel))) {
					return "证书序号";
				}
				if ("31".equals(Util.bytes2HexString(this.certificateModel))) {
					return "证书 DN";
				}
				if ("32".equals(Util.bytes2HexString(this.certificateModel))) {
					return "机构号";
				}
				// Unrecognised values give null rather than an exception; the same three codes are
				// tested again in getCertificateModelOptionIndex, so the two methods must be
				// edited together.
				return null;
			}


			/**
			 * 获取 <b>01. 证书模式 </b>的<font
			 * color='red'>选项的下标</font>信息
			 */
			public Integer getCertificateModelOptionIndex() {
				if (this.certificateModel == null) {
					return null;
				}
				// Indexes 0, 1 and 2 follow the declaration order of CertificateModelOptions; e.g.
				// a stored byte whose hex is "31" yields 1, the position of the second constant.
				if ("30".equals(Util.bytes2HexString(this.certificateModel))) {
					return 0;
				}
				if ("31".equals(Util.bytes2HexString(this.certificateModel))) {
					return 1;
				}
				if ("32".equals(Util.bytes2HexString(this.certificateModel))) {
					return 2;
				}
				// This null ends up as the value of "certificateModel$option" in toSoup whenever
				// the mode is set but not one of the three codes.
				return null;
			}


			/**
			 * 获取 <b>02. 项目长度 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getCertificateLenAsBin() {
				return this.certificateLen;
			}

			/**
			 * 获取 <b>02. 项目长度 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getCertificateLenAsStr() {
				// Null means the field was never set or was cleared; an empty array is not null
				// and prints as "[]".
				if (this.certificateLen == null) {
					return null;
				}
				return Arrays.toString(this.certificateLen);
			}

			/**
			 * 获取 <b>02. 项目长度 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getCertificateLenAsHex() {
				if (this.certificateLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateLen);
			}

			/**
			 * 设置 02. 项目长度 <br>
			 */
			public Data setCertificateLen(byte[] bytes) {
				// The length is stored as supplied; nothing here checks that it agrees with the
				// size of certificateSn, certificateDn or organizationNum.
				this.certificateLen = bytes;
				return this;
			}
			/**
			 * 获取 <b>03. 证书序号 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getCertificateSnAsBin() {
				// Same shared-array rule as the other raw getters: the caller gets the stored
				// array, not a copy.
				return this.certificateSn;
			}

			/**
			 * 获取 <b>03. 证书序号 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getCertificateSnAsStr() {
				if (this.certificateSn == null) {
					return null;
				}
				return Arrays.toString(this.certificateSn);
			}

			/**
			 * 获取 <b>03. 证书序号 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getCertificateSnAsHex() {
				if (this.certificateSn == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateSn);
			}

			/**
			 * 设置 03. 证书序号 <br>
			 */
			public Data setCertificateSn(byte[] bytes) {
				// Independent of certificateModel: setting a serial number does not change or
				// check the mode, so a caller can set fields that the chosen mode does not use.
				this.certificateSn = bytes;
				return this;
			}
			/**
			 * 获取 <b>04. 证书DN </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getCertificateDnAsBin() {
				return this.certificateDn;
			}

			/**
			 * 获取 <b>04. 证书DN </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getCertificateDnAsStr() {
				if (this.certificateDn == null) {
					return null;
				}
				return Arrays.toString(this.certificateDn);
			}

			/**
			 * 获取 <b>04. 证书DN </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getCertificateDnAsHex() {
				if (this.certificateDn == null) {
					return null;
				}
				return Util.bytes2HexString(this.certificateDn);
			}

			/**
			 * 设置 04. 证书DN <br>
			 */
			public Data setCertificateDn(byte[] bytes) {
				// Stored as given; toSoup emits it whenever it is non-null, regardless of the
				// certificate mode.
				this.certificateDn = bytes;
				return this;
			}
			/**
			 * 获取 <b>05. 机构号 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getOrganizationNumAsBin() {
				return this.organizationNum;
			}

			/**
			 * 获取 <b>05. 机构号 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getOrganizationNumAsStr() {
				if (this.organizationNum == null) {
					return null;
				}
				return Arrays.toString(this.organizationNum);
			}

			/**
			 * 获取 <b>05. 机构号 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getOrganizationNumAsHex() {
				if (this.organizationNum == null) {
					return null;
				}
				return Util.bytes2HexString(this.organizationNum);
			}

			/**
			 * 设置 05. 机构号 <br>
			 */
			public Data setOrganizationNum(byte[] bytes) {
				// Stored as given and emitted whenever non-null, like the other certificate
				// fields.
				this.organizationNum = bytes;
				return this;
			}
			/**
			 * 获取 <b>06. 输入数据标识 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getDataFlagAsBin() {
				return this.dataFlag;
			}

			/**
			 * 获取 <b>06. 输入数据标识 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getDataFlagAsStr() {
				if (this.dataFlag == null) {
					return null;
				}
				return Arrays.toString(this.dataFlag);
			}

			/**
			 * 获取 <b>06. 输入数据标识 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getDataFlagAsHex() {
				if (this.dataFlag == null) {
					return null;
				}
				return Util.bytes2HexString(this.dataFlag);
			}

			/**
			 * 设置 06. 输入数据标识 <br>
			 */
			public Data setDataFlag(byte[] bytes) {
				// No option table or description lookup exists for this flag, so any byte value is
				// kept and emitted unchanged.
				this.dataFlag = bytes;
				return this;
			}
			/**
			 * 获取 <b>07. 数据长度 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getDataLenAsBin() {
				return this.dataLen;
			}

			/**
			 * 获取 <b>07. 数据长度 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getDataLenAsStr() {
				if (this.dataLen == null) {
					return null;
				}
				return Arrays.toString(this.dataLen);
			}

			/**
			 * 获取 <b>07. 数据长度 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getDataLenAsHex() {
				if (this.dataLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.dataLen);
			}

			/**
			 * 设置 07. 数据长度 <br>
			 */
			public Data setDataLen(byte[] bytes) {
				// As with certificateLen, the declared length is not compared with the size of
				// inData; keeping them consistent is left to the caller.
				this.dataLen = bytes;
				return this;
			}
			/**
			 * 获取 <b>08. 输入数据 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getInDataAsBin() {
				return this.inData;
			}

			/**
			 * 获取 <b>08. 输入数据 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getInDataAsStr() {
				if (this.inData == null) {
					return null;
				}
				return Arrays.toString(this.inData);
			}

			/**
			 * 获取 <b>08. 输入数据 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getInDataAsHex() {
				if (this.inData == null) {
					return null;
				}
				return Util.bytes2HexString(this.inData);
			}

			/**
			 * 设置 08. 输入数据 <br>
			 */
			public Data setInData(byte[] bytes) {
				// Holds the caller's array; later changes to that array made outside this object
				// change what toSoup returns.
				this.inData = bytes;
				return this;
			}
			/**
			 * 获取 <b>09. 签名长度 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getSignLenAsBin() {
				return this.signLen;
			}

			/**
			 * 获取 <b>09. 签名长度 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getSignLenAsStr() {
				if (this.signLen == null) {
					return null;
				}
				return Arrays.toString(this.signLen);
			}

			/**
			 * 获取 <b>09. 签名长度 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getSignLenAsHex() {
				if (this.signLen == null) {
					return null;
				}
				return Util.bytes2HexString(this.signLen);
			}

			/**
			 * 设置 09. 签名长度 <br>
			 */
			public Data setSignLen(byte[] bytes) {
				// Not checked against the actual size of sign.
				this.signLen = bytes;
				return this;
			}
			/**
			 * 获取 <b>10. 签名 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getSignAsBin() {
				return this.sign;
			}

			/**
			 * 获取 <b>10. 签名 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getSignAsStr() {
				if (this.sign == null) {
					return null;
				}
				return Arrays.toString(this.sign);
			}

			/**
			 * 获取 <b>10. 签名 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getSignAsHex() {
				if (this.sign == null) {
					return null;
				}
				return Util.bytes2HexString(this.sign);
			}

			/**
			 * 设置 10. 签名 <br>
			 */
			public Data setSign(byte[] bytes) {
				this.sign = bytes;
				return this;
			}
			/**
			 * 获取 <b>11. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			/**
			 * 获取 <b>11. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getTailSepAsStr() {
				if (this.tailSep == null) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}

			/**
			 * 获取 <b>11. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getTailSepAsHex() {
				if (this.tailSep == null) {
					return null;
				}
				return Util.bytes2HexString(this.tailSep);
			}

			/**
			 * 设置 11. <b>尾部-分隔符</b> <br>
			 */
			public Data setTailSep(byte[] bytes) {
				// Setting null does not remove the separator from the output: toSoup and
				// fullFromSoup both fall back to the fixed default bytes.
				this.tailSep = bytes;
				return this;
			}
			/**
			 * 获取 <b>12. <b>尾部-字段</b> </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getTailAsBin() {
				return this.tail;
			}

			/**
			 * 获取 <b>12. <b>尾部-字段</b> </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getTailAsStr() {
				if (this.tail == null) {
					return null;
				}
				return Arrays.toString(this.tail);
			}

			/**
			 * 获取 <b>12. <b>尾部-字段</b> </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getTailAsHex() {
				if (this.tail == null) {
					return null;
				}
				return Util.bytes2HexString(this.tail);
			}

			/**
			 * 设置 12. <b>尾部-字段</b> <br>
			 */
			public Data setTail(byte[] bytes) {
				// Unlike tailSep, the tail has no default and simply drops out of toSoup when
				// null.
				this.tail = bytes;
				return this;
			}
			/**
			 * Ends a fluent chain started by Req.buildData, e.g.
			 * req.buildData().setSign(s).closeBuilding().setHeader(h); it returns the wrapper
			 * given to the constructor.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Builds a fresh map on each call holding only the non-null fields under their field
			 * names; the arrays themselves are shared, not copied.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.certificateModel != null) {
					soup.put("certificateModel", this.certificateModel);
					// The companion key holds the index from getCertificateModelOptionIndex, which
					// may be null for an unrecognised mode; HashMap accepts that null value.
					soup.put("certificateModel$option",
							this.getCertificateModelOptionIndex());
				}
				if (this.certificateLen != null) {
					soup.put("certificateLen", this.certificateLen);
				}
				if (this.certificateSn != null) {
					soup.put("certificateSn", this.certificateSn);
				}
				if (this.certificateDn != null) {
					soup.put("certificateDn", this.certificateDn);
				}
				if (this.organizationNum != null) {
					soup.put("organizationNum", this.organizationNum);
				}
				if (this.dataFlag != null) {
					soup.put("dataFlag", this.dataFlag);
				}
				if (this.dataLen != null) {
					soup.put("dataLen", this.dataLen);
				}
				if (this.inData != null) {
					soup.put("inData", this.inData);
				}
				if (this.signLen != null) {
					soup.put("signLen", this.signLen);
				}
				if (this.sign != null) {
					soup.put("sign", this.sign);
				}
				// The default separator is put first and overwritten only if tailSep is set, so
				// the key is present in every map this method returns.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if (this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}

			/**
			 * Fills only fields whose keys are present and leaves the rest unchanged, so calling
			 * it on a populated Data merges rather than resets. Each present value must be a
			 * PacketSection: a raw byte array, such as the ones toSoup produces, fails the cast
			 * with ClassCastException, and a key mapped to null fails with NullPointerException.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("certificateModel")) {
					this.certificateModel = ((PacketSection) soup.get("certificateModel"))
							.getBytes();
				}
				if (soup.containsKey("certificateLen")) {
					this.certificateLen = ((PacketSection) soup.get("certificateLen"))
							.getBytes();
				}
				if (soup.containsKey("certificateSn")) {
					this.certificateSn = ((PacketSection) soup.get("certificateSn"))
							.getBytes();
				}
				if (soup.containsKey("certificateDn")) {
					this.certificateDn = ((PacketSection) soup.get("certificateDn"))
							.getBytes();
				}
				if (soup.containsKey("organizationNum")) {
					this.organizationNum = ((PacketSection) soup.get("organizationNum"))
							.getBytes();
				}
				if (soup.containsKey("dataFlag")) {
					this.dataFlag = ((PacketSection) soup.get("dataFlag"))
							.getBytes();
				}
				if (soup.containsKey("dataLen")) {
					this.dataLen = ((PacketSection) soup.get("dataLen"))
							.getBytes();
				}
				if (soup.containsKey("inData")) {
					this.inData = ((PacketSection) soup.get("inData"))
							.getBytes();
				}
				if (soup.containsKey("signLen")) {
					this.signLen = ((PacketSection) soup.get("signLen"))
							.getBytes();
				}
				if (soup.containsKey("sign")) {
					this.sign = ((PacketSection) soup.get("sign")).getBytes();
				}
				// Unlike the other fields, tailSep is reset to the default before the lookup, so
				// an earlier value is discarded whenever the key is absent.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep"))
							.getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		/**
		 * 01. <b>命令-报文长度</b> <br>
		 */
		private byte[] length = null;

		/**
		 * 02. <b>命令-报文头</b> <br>
		 */
		private byte[] header = null;

		/**
		 * 03. <b>命令-命令码</b> <br>
		 */
		private byte[] command = null;

		/**
		 * 04. <b>数据区</b> <br>
		 */
		private Data data = null;

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getLengthAsBin() {
			return this.length;
		}

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getLengthAsStr() {
			if (this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getLengthAsHex() {
			if (this.length == null) {
				return null;
			}
			return Util.bytes2HexString(this.length);
		}

		/**
		 * 设置 01. <b>命令-报文长度</b> <br>
		 */
		public Req setLength(byte[] bytes) {
			// Stored as given; toSoup writes it out unchanged and nothing here recomputes it from
			// the content.
			this.length = bytes;
			return this;
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getHeaderAsBin() {
			return this.header;
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getHeaderAsStr() {
			if (this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getHeaderAsHex() {
			if (this.header == null) {
				return null;
			}
			return Util.bytes2HexString(this.header);
		}

		/**
		 * 设置 02. <b>命令-报文头</b> <br>
		 */
		public Req setHeader(byte[] bytes) {
			// Stored by reference and emitted only when non-null; there is no default header.
			this.header = bytes;
			return this;
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getCommandAsBin() {
			return this.command;
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getCommandAsStr() {
			if (this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getCommandAsHex() {
			if (this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		/**
		 * 设置 03. <b>命令-命令码</b> <br>
		 */
		public Req setCommand(byte[] bytes) {
			// Overrides the default command bytes in toSoup; setting null restores that default in
			// the output.
			this.command = bytes;
			return this;
		}

		/**
		 * 构造 04. <b>数据区</b> 成字段
		 */
		public Data buildData() {
			// Replaces any earlier data area with a new empty one, so fields set on the previous
			// Data no longer appear in this request.
			this.data = new Data(this);
			return this.data;
		}

		public Data newDataBuilder() {
			// Creates a Data whose closeBuilding returns this request but does not store it;
			// getData and toSoup ignore it, and no setter here can attach it later.
			return new Data(this);
		}

		/**
		 * 获取 04. <b>数据区</b>字段
		 */
		public Data getData() {
			// Null until buildData runs, or fullFromSoup sees a "data" key.
			return this.data;
		}

		/**
		 * Only non-null fields are written, except the command key, which is always present.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// The default command bytes are written first and replaced when command is set, so
			// every map carries a command entry.
			soup.put("command", Util.hexString2Bytes("3644"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				// The data area is nested as its own map rather than flattened, so readers must
				// look under "data" for its fields.
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * Expects the shape toSoup yields, but with PacketSection values at the top level and a
		 * nested Map under "data"; that inner map is cast unchecked, so another type there fails
		 * with ClassCastException and a null value fails inside Data.fullFromSoup.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// The command is reset to the default before the lookup, so a missing key never leaves
			// an earlier command in place.
			this.command = Util.hexString2Bytes("3644");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// A new Data is built every time, so an existing data area is replaced, not
				// merged, even though the other top-level fields merge.
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup
						.get("data"));
			}
			return this;
		}
	}

	/**
	 * <b>6D 响应</b>
	 */
	public static class Res {
		/**
		 * <b>数据区</b>
		 */
		public static class Data {

			/**
			 * Constants follow the index order of getErrorOptionIndex, index 0 for the first
			 * through 9 for the last; a new code must be added to the enum, getErrorCn and
			 * getErrorOptionIndex in matching positions.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
				OPV无效的加密标识(Util.hexString2Bytes("3036")),
				OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
				OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
				OPVLMK错误(Util.hexString2Bytes("3133")),
				OPV输入数据错(Util.hexString2Bytes("3135")),
				OPVDSP错误(Util.hexString2Bytes("3437")),
				OPV密钥块长度错误(Util.hexString2Bytes("3736")),
				OPV输入数据长度错误(Util.hexString2Bytes("3830"));

				private byte[] bin;

				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Returns the constant's own array, so callers must not write into it.
				 */
				public byte[] getBin() {
					return bin;
				}
			}

			/**
			 * 01. 错误码 <br>
			 */
			private byte[] error = null;

			/**
			 * 02. <b>尾部-分隔符</b> <br>
			 */
			private byte[] tailSep = null;

			/**
			 * 03. <b>尾部-字段</b> <br>
			 */
			private byte[] tail = null;			

			/**
			 * Owning response, returned by closeBuilding; the constructor does not attach this
			 * Data to it.
			 */
			private Res wrapper = null;
			/**
			 * 构造
			 */
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}


			/**
			 * 获取 <b>01. 错误码 </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getErrorAsBin() {
				// Returns the stored array itself rather than a copy.
				return this.error;
			}

			/**
			 * 获取 <b>01. 错误码 </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getErrorAsStr() {
				if (this.error == null) {
					return null;
				}
				return Arrays.toString(this.error);
			}

			/**
			 * 获取 <b>01. 错误码 </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getErrorAsHex() {
				if (this.error == null) {
					return null;
				}
				return Util.bytes2HexString(this.error);
			}

			/**
			 * 设置 01. 错误码 <br>
			 */
			public Data setError(byte[] bytes) {
				// Any bytes are accepted; an unlisted code still round-trips through toSoup, and
				// only getErrorCn and getErrorOptionIndex return null for it.
				this.error = bytes;
				return this;
			}
			/**
			 * 获取 <b>01. 错误码 </b>的<font
			 * color='red'>描述</font>信息
			 */
			public String getErrorCn() {
				if (this.error == null) {
					return null;
				}
				// Each branch hex-encodes the whole array and compares it with a four-digit code,
				// so only a two-byte value can match; a one-byte or three-byte array falls through
				// every test.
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
				if ("3736".equals(Util.bytes2HexString(this.error))) {
					return "密钥块长度错误";
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return "输入数据长度错误";
				}
				// Unknown codes give null, so callers must handle null as well as each listed
				// description.
				return null;
			}


			/**
			 * 获取 <b>01. 错误码 </b>的<font
			 * color='red'>选项的下标</font>信息
			 */
			public Integer getErrorOptionIndex() {
				if (this.error == null) {
					return null;
				}
				// Returns positions matching ErrorOptions; e.g. hex "3133" is the sixth test and
				// returns 5, the index of the sixth constant.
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
				if ("3736".equals(Util.bytes2HexString(this.error))) {
					return 8;
				}
				if ("3830".equals(Util.bytes2HexString(this.error))) {
					return 9;
				}
				// This null becomes the "error$option" value in toSoup for an unlisted code.
				return null;
			}


			/**
			 * 获取 <b>02. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}

			/**
			 * 获取 <b>02. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getTailSepAsStr() {
				if (this.tailSep == null) {
					return null;
				}
				return Arrays.toString(this.tailSep);
			}

			/**
			 * 获取 <b>02. <b>尾部-分隔符</b> </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getTailSepAsHex() {
				if (this.tailSep == null) {
					return null;
				}
				return Util.bytes2HexString(this.tailSep);
			}

			/**
			 * 设置 02. <b>尾部-分隔符</b> <br>
			 */
			public Data setTailSep(byte[] bytes) {
				// Null here is replaced by the fixed default in both toSoup and fullFromSoup.
				this.tailSep = bytes;
				return this;
			}
			/**
			 * 获取 <b>03. <b>尾部-字段</b> </b>的<font
			 * color='red'>原始二进制形式</font>
			 */
			public byte[] getTailAsBin() {
				return this.tail;
			}

			/**
			 * 获取 <b>03. <b>尾部-字段</b> </b>的<font
			 * color='red'>字符串形式</font>
			 */
			public String getTailAsStr() {
				if (this.tail == null) {
					return null;
				}
				return Arrays.toString(this.tail);
			}

			/**
			 * 获取 <b>03. <b>尾部-字段</b> </b>的<font
			 * color='red'>十六进制形式</font>
			 */
			public String getTailAsHex() {
				if (this.tail == null) {
					return null;
				}
				return Util.bytes2HexString(this.tail);
			}

			/**
			 * 设置 03. <b>尾部-字段</b> <br>
			 */
			public Data setTail(byte[] bytes) {
				// Has no default; a null tail is left out of toSoup.
				this.tail = bytes;
				return this;
			}
			/**
			 * Returns the response given to the constructor, for chains started with
			 * Res.buildData.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}

			/**
			 * Only the error, its option index, the separator and the tail can appear;
			 * "error$option" is written only when error is set and may hold null.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<String, Object>();
				if (this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				// Written before the override check, so the separator key appears in every
				// response data map.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if (this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if (this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}

			/**
			 * Same merge rule as the request data area: absent keys leave fields unchanged,
			 * present keys need PacketSection values, and tailSep alone is reset first.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection) soup.get("error"))
							.getBytes();
				}
				// Resetting here means a Data reused across calls never keeps an old separator
				// when the new map lacks one.
				this.tailSep = Util.hexString2Bytes("3139");
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection) soup.get("tailSep"))
							.getBytes();
				}
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection) soup.get("tail")).getBytes();
				}
				return this;
			}
		}

		/**
		 * 01. <b>命令-报文长度</b> <br>
		 */
		private byte[] length = null;

		/**
		 * 02. <b>命令-报文头</b> <br>
		 */
		private byte[] header = null;

		/**
		 * 03. <b>命令-命令码</b> <br>
		 */
		private byte[] command = null;

		/**
		 * 04. <b>数据区</b> <br>
		 */
		private Data data = null;

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getLengthAsBin() {
			return this.length;
		}

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getLengthAsStr() {
			if (this.length == null) {
				return null;
			}
			return Arrays.toString(this.length);
		}

		/**
		 * 获取 <b>01. <b>命令-报文长度</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getLengthAsHex() {
			if (this.length == null) {
				return null;
			}
			return Util.bytes2HexString(this.length);
		}

		/**
		 * 设置 01. <b>命令-报文长度</b> <br>
		 */
		public Res setLength(byte[] bytes) {
			// Stored as given; nothing recomputes it from the other fields.
			this.length = bytes;
			return this;
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getHeaderAsBin() {
			return this.header;
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getHeaderAsStr() {
			if (this.header == null) {
				return null;
			}
			return Arrays.toString(this.header);
		}

		/**
		 * 获取 <b>02. <b>命令-报文头</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getHeaderAsHex() {
			if (this.header == null) {
				return null;
			}
			return Util.bytes2HexString(this.header);
		}

		/**
		 * 设置 02. <b>命令-报文头</b> <br>
		 */
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>原始二进制形式</font>
		 */
		public byte[] getCommandAsBin() {
			return this.command;
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>字符串形式</font>
		 */
		public String getCommandAsStr() {
			if (this.command == null) {
				return null;
			}
			return Arrays.toString(this.command);
		}

		/**
		 * 获取 <b>03. <b>命令-命令码</b> </b>的<font
		 * color='red'>十六进制形式</font>
		 */
		public String getCommandAsHex() {
			if (this.command == null) {
				return null;
			}
			return Util.bytes2HexString(this.command);
		}

		/**
		 * 设置 03. <b>命令-命令码</b> <br>
		 */
		public Res setCommand(byte[] bytes) {
			// Overrides the response default command in toSoup; null restores the default.
			this.command = bytes;
			return this;
		}

		/**
		 * 构造 04. <b>数据区</b> 成字段
		 */
		public Data buildData() {
			// Discards any previous data area, as in Req.buildData.
			this.data = new Data(this);
			return this.data;
		}

		public Data newDataBuilder() {
			// The returned Data is not stored, so getData and toSoup do not see it.
			return new Data(this);
		}

		/**
		 * 获取 04. <b>数据区</b>字段
		 */
		public Data getData() {
			// Null until buildData runs or fullFromSoup finds a "data" key.
			return this.data;
		}

		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<String, Object>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// The response uses its own default command bytes, distinct from the request default,
			// and writes them first so every map has a command entry.
			soup.put("command", Util.hexString2Bytes("3645"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}

		/**
		 * Mirrors Req.fullFromSoup: PacketSection values at the top level, a nested Map under
		 * "data", and merge semantics for every field except command and data.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection) soup.get("header")).getBytes();
			}
			// Reset to the response default before the lookup, so a missing key never keeps an
			// earlier command.
			this.command = Util.hexString2Bytes("3645");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection) soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// Always builds a fresh Data, replacing any existing one; an unchecked cast means
				// a non-Map value fails with ClassCastException.
				this.data = new Data(this).fullFromSoup((Map<String, Object>) soup
						.get("data"));
			}
			return this;
		}
	}
}
