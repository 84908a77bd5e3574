/*
 * Holds a request and a response message, each made of raw byte-array fields: an outer part
 * (length, header, command) and a nested Data part. Both convert to and from String-keyed maps. To
 * build a message, set the outer fields, call buildData to attach a Data, set its fields, then
 * call closeBuilding to get the outer object back for further chaining. toSoup nests the Data map
 * under "data". fullFromSoup expects PacketSection values and a nested map under "data". When
 * command or tailSep is unset, both directions fall back to fixed hex defaults.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Map;

/**
 * Among other warnings, this silences the unchecked cast of the nested "data" entry to
 * Map<String,Object> in both fullFromSoup methods.
 */
@SuppressWarnings("all")
public class DTOE4 {

	/**
	 * Request side; when no command is set, toSoup writes the hex default "4534" and fullFromSoup
	 * assigns it.
	 */
	public static class Req { // E4 RQT = class DTOE4.Req

		/**
		 * A null field means absent: toSoup leaves it out and the string getters return null.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private DTOE4.Req.Data data = null;
		
		/**
		 * Body of a request; it keeps a back reference to the Req that created it so builder calls
		 * can return to it.
		 */
		public static class Data{
			
			private byte[] nid = null;
			private byte[] flg = null;
			private byte[] index = null;
			private byte[] startTime = null;
			private byte[] endTime = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			
			/**
			 * Set only by the constructor; closeBuilding hands it back.
			 */
			private DTOE4.Req wrapper = null;
			public Data(DTOE4.Req upper){
				wrapper = upper;
			}
			
			public byte[] getNidAsBin(){
				return nid;
			}
			/**
			 * Arrays.toString gives signed decimal text, e.g. bytes 0xFF,0x10 become "[-1, 16]".
			 * The null check makes the result null rather than the text "null" that
			 * Arrays.toString returns for a null array.
			 */
			public String getNidAsStr(){
				if(nid == null) return null;
				return java.util.Arrays.toString(nid);
			}
			public String getNidAsHex(){
				if(nid == null) return null;
				return Util.bytes2HexString(nid);
			}
			/**
			 * The caller's array reference is stored without copying, so later writes to that
			 * array show up here. Returning this allows setter chaining.
			 */
			public DTOE4.Req.Data setNid(byte[] nid){
				this.nid = nid;
				return this;
			}
			
			public byte[] getFlgAsBin(){
				return flg;
			}
			public String getFlgAsStr(){
				if(flg == null) return null;
				return java.util.Arrays.toString(flg);
			}
			public String getFlgAsHex(){
				if(flg == null) return null;
				return Util.bytes2HexString(flg);
			}
			public DTOE4.Req.Data setFlg(byte[] flg){
				this.flg = flg;
				return this;
			}
			
			public byte[] getIndexAsBin(){
				return index;
			}
			public String getIndexAsStr(){
				if(index == null) return null;
				return java.util.Arrays.toString(index);
			}
			public String getIndexAsHex(){
				if(index == null) return null;
				return Util.bytes2HexString(index);
			}
			public DTOE4.Req.Data setIndex(byte[] index){
				this.index = index;
				return this;
			}
			
			public byte[] getStartTimeAsBin(){
				return startTime;
			}
			public String getStartTimeAsStr(){
				if(startTime == null) return null;
				return java.util.Arrays.toString(startTime);
			}
			public String getStartTimeAsHex(){
				if(startTime == null) return null;
				return Util.bytes2HexString(startTime);
			}
			public DTOE4.Req.Data setStartTime(byte[] startTime){
				this.startTime = startTime;
				return this;
			}
			
			public byte[] getEndTimeAsBin(){
				return endTime;
			}
			public String getEndTimeAsStr(){
				if(endTime == null) return null;
				return java.util.Arrays.toString(endTime);
			}
			public String getEndTimeAsHex(){
				if(endTime == null) return null;
				return Util.bytes2HexString(endTime);
			}
			public DTOE4.Req.Data setEndTime(byte[] endTime){
				this.endTime = endTime;
				return this;
			}
			
			public byte[] getTailSepAsBin(){
				return tailSep;
			}
			public String getTailSepAsStr(){
				if(tailSep == null) return null;
				return java.util.Arrays.toString(tailSep);
			}
			public String getTailSepAsHex(){
				if(tailSep == null) return null;
				return Util.bytes2HexString(tailSep);
			}
			public DTOE4.Req.Data setTailSep(byte[] tailSep){
				this.tailSep = tailSep;
				return this;
			}
			
			public byte[] getTailAsBin(){
				return tail;
			}
			public String getTailAsStr(){
				if(tail == null) return null;
				return java.util.Arrays.toString(tail);
			}
			public String getTailAsHex(){
				if(tail == null) return null;
				return Util.bytes2HexString(tail);
			}
			public DTOE4.Req.Data setTail(byte[] tail){
				this.tail = tail;
				return this;
			}
			
			/**
			 * Returns the owning Req. For a Data from newDataBuilder, that Req's data field does
			 * not point back at this object.
			 */
			public DTOE4.Req closeBuilding(){
				return wrapper;
			}
			
			/**
			 * Only non-null fields are added, and each value is the field's byte array itself, not
			 * a PacketSection.
			 */
			public Map<String,Object> toSoup(){
				Map<String,Object> soup = new java.util.HashMap<String,Object>();
				
				if(nid != null) soup.put("nid", nid);
				if(flg != null) soup.put("flg", flg);
				if(index != null) soup.put("index", index);
				if(startTime != null) soup.put("startTime", startTime);
				if(endTime != null) soup.put("endTime", endTime);
				// The default is written first and then overwritten when tailSep is set, so the
				// "tailSep" key is always present in the result.
				soup.put("tailSep",Util.hexString2Bytes("3139"));
				if(tailSep != null) soup.put("tailSep", tailSep);
				if(tail != null) soup.put("tail", tail);
				
				return soup;
			}
			
			/**
			 * Each key that is present must map to a PacketSection; any other type throws
			 * ClassCastException, and a null value throws NullPointerException at getBytes.
			 * Missing keys leave their fields unchanged, with tailSep as the one exception.
			 */
			public DTOE4.Req.Data fullFromSoup(Map<String,Object> soup){
				
				if(soup.containsKey("nid")){
					nid = ((PacketSection)soup.get("nid")).getBytes();
				}
				if(soup.containsKey("flg")){
					flg = ((PacketSection)soup.get("flg")).getBytes();
				}
				if(soup.containsKey("index")){
					index = ((PacketSection)soup.get("index")).getBytes();
				}
				if(soup.containsKey("startTime")){
					startTime = ((PacketSection)soup.get("startTime")).getBytes();
				}
				if(soup.containsKey("endTime")){
					endTime = ((PacketSection)soup.get("endTime")).getBytes();
				}
				// tailSep is reset to the default on every call, even if setTailSep was used
				// earlier, and only the map can override it.
				tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")){
					tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}
				if(soup.containsKey("tail")){
					tail = ((PacketSection)soup.get("tail")).getBytes();
				}
				
				return this;
			}
			
		}
		
		public byte[] getLengthAsBin(){
			return length;
		}
		public String getLengthAsStr(){
			if(length == null) return null;
			return java.util.Arrays.toString(length);
		}
		public String getLengthAsHex(){
			if(length == null) return null;
			return Util.bytes2HexString(length);
		}
		public DTOE4.Req setLength(byte[] length){
			this.length = length;
			return this;
		}
		
		public byte[] getHeaderAsBin(){
			return header;
		}
		public String getHeaderAsStr(){
			if(header == null) return null;
			return java.util.Arrays.toString(header);
		}
		public String getHeaderAsHex(){
			if(header == null) return null;
			return Util.bytes2HexString(header);
		}
		public DTOE4.Req setHeader(byte[] header){
			this.header = header;
			return this;
		}
		
		public byte[] getCommandAsBin(){
			return command;
		}
		public String getCommandAsStr(){
			if(command == null) return null;
			return java.util.Arrays.toString(command);
		}
		public String getCommandAsHex(){
			if(command == null) return null;
			return Util.bytes2HexString(command);
		}
		public DTOE4.Req setCommand(byte[] command){
			this.command = command;
			return this;
		}
		
		/**
		 * Creates a new Data, stores it as this request's data (replacing any earlier one), and
		 * returns it for chained setters.
		 */
		public DTOE4.Req.Data buildData(){
			data = new DTOE4.Req.Data(this);
			return data;
		}
		
		/**
		 * The returned Data is not stored, so getData and toSoup never see it, and this class
		 * offers no way to attach it later.
		 */
		public DTOE4.Req.Data newDataBuilder(){
			return new DTOE4.Req.Data(this);
		}
		
		public DTOE4.Req.Data getData(){
			return data;
		}

		
		/**
		 * Produces the outer map; values are raw byte arrays, and the body, when present, is
		 * nested as its own map under "data".
		 */
		public Map<String, Object> toSoup() {

			Map<String, Object> soup = new java.util.HashMap<String, Object>();

			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			
			// The default is written unconditionally and then replaced by the set command. As a
			// result, "command" is always present even though length and header may be missing.
			soup.put("command", Util.hexString2Bytes("4534"));
			if (command != null)
				soup.put("command", command);
			
			// If buildData was never called, the result has no "data" key.
			if (data != null)
				soup.put("data", data.toSoup());
			return soup;
		}
		
		/**
		 * Fills this request from a parsed map and returns this. Absent length and header keys
		 * keep their current values.
		 */
		public DTOE4.Req fullFromSoup(Map<String, Object> soup) {

			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}
			
			command = Util.hexString2Bytes("4534"); //Default command code, overridden if present.
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}
			
			if (soup.containsKey("data")) {
				// A new Data bound to this request replaces the existing one. Without a "data" key
				// the current data is kept; a value that is not a Map throws ClassCastException.
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}
	}

	/**
	 * Response side, mirroring Req. Its default command is "4535", and its Data carries an error
	 * code, length and key fields, and the tail fields.
	 */
	public static class Res { // E4 RSP = class DTOE4.Res

		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		public String getLengthAsStr() {
			if (length == null)
				return null;
			return java.util.Arrays.toString(length);
		}

		public String getLengthAsHex() {
			if (length == null)
				return null;
			return Util.bytes2HexString(length);
		}

		
		public Res setLength(byte[] length) {
			this.length = length;
			return this;
		}

		public byte[] getHeaderAsBin() {
			return header;
		}

		public String getHeaderAsStr() {
			if (header == null)
				return null;
			return java.util.Arrays.toString(header);
		}

		public String getHeaderAsHex() {
			if (header == null)
				return null;
			return Util.bytes2HexString(header);
		}

		
		public Res setHeader(byte[] header) {
			this.header = header;
			return this;
		}

		public byte[] getCommandAsBin() {
			return command;
		}

		public String getCommandAsStr() {
			if (command == null)
				return null;
			return java.util.Arrays.toString(command);
		}

		public String getCommandAsHex() {
			if (command == null)
				return null;
			return Util.bytes2HexString(command);
		}


		public Res setCommand(byte[] command) {
			this.command = command;
			return this;
		}

		public DTOE4.Res.Data buildData() {
			data = new DTOE4.Res.Data(this);
			return data;
		}
		
		public DTOE4.Res.Data newDataBuilder() {
			return new DTOE4.Res.Data(this);
		}
		
		public DTOE4.Res.Data getData(){
			return data;
		}

		/**
		 * Response body. Apart from getErrorCn and getErrorOptionIndex, the pattern is the same as
		 * Req.Data: three getters and a chaining setter per field.
		 */
		public static class Data {
			/**
			 * Each constant holds the byte form of one two-byte error code. Its ordinal, 0 to 5 in
			 * declaration order, is the index that getErrorOptionIndex returns.
			 */
			public static enum ErrorOptions{
				OPV无错误(Util.hexString2Bytes("3030"))//00
				,OPV无效的哈希标识(Util.hexString2Bytes("3035"))//05
				,OPV生成密钥错误(Util.hexString2Bytes("3133"))//13
				,OPV输入数据错(Util.hexString2Bytes("3135"))//15
				,OPVDSP错误(Util.hexString2Bytes("3437"))//47
				,OPV输入数据长度错误(Util.hexString2Bytes("3830"))//80
				;
				
				private byte[] bin;
				private ErrorOptions(byte[] bin){
					this.bin = bin;
				}
				
				/**
				 * Every call returns the same array instance, so a write to it changes the
				 * constant for all later callers.
				 */
				public byte[] getBin(){
					return bin;
				}
			}
			/**
			 * Raw code as received. The lookup methods compare it by its hex text; they never
			 * compare it against ErrorOptions.getBin.
			 */
			private byte[] error = null;

			private byte[] privateKeyLength = null;

			private byte[] privateKey = null;

			private byte[] publicKeyLength = null;
			
			private byte[] publicKey = null;
			
			private byte[] tailSep = null;

			private byte[] tail = null;

			private DTOE4.Res wrapper = null;

			public Data(DTOE4.Res wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getErrorAsBin() {
				return error;
			}

			public String getErrorAsStr() {
				if (error == null)
					return null;
				return java.util.Arrays.toString(error);
			}

			public String getErrorAsHex() {
				if (error == null)
					return null;
				return Util.bytes2HexString(error);
			}

			public DTOE4.Res.Data setError(byte[] errorCheck) {
				this.error = errorCheck;
				return this;
			}
			
			/**
			 * The hex text of error is matched against the six known codes, and each one returns
			 * fixed Chinese text. For example, a hex form of "3437" returns the DSP message. Any
			 * other code, or a code of a different length, returns null. All six literals are
			 * digits only, so the letter case Util uses for hex does not affect matching.
			 */
			public String getErrorCn() {
				if (error == null)
					return null;
				if("3030".equals(Util.bytes2HexString(error))){
					return "无错误";
				}else if("3035".equals(Util.bytes2HexString(error))){
					return "无效的哈希标识";
				}else if("3133".equals(Util.bytes2HexString(error))){
					return "生成密钥错误";
				}else if("3135".equals(Util.bytes2HexString(error))){
					return "输入数据错";
				}else if("3437".equals(Util.bytes2HexString(error))){
					return "DSP 错误";
				}else if("3830".equals(Util.bytes2HexString(error))){
					return "输入数据长度错误";
				}else{
					return null;
				}
			}
			
			/**
			 * Uses the same literal comparisons as getErrorCn. For example, hex "3133" returns
			 * OPV生成密钥错误.ordinal(), which is 2. Reordering the enum constants changes these
			 * indexes, and unrecognised codes give null.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null)
					return null;
				if("3030".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPV无错误.ordinal();
				}else if("3035".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPV无效的哈希标识.ordinal();
				}else if("3133".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPV生成密钥错误.ordinal();
				}else if("3135".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPV输入数据错.ordinal();
				}else if("3437".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPVDSP错误.ordinal();
				}else if("3830".equals(Util.bytes2HexString(error))){
					return ErrorOptions.OPV输入数据长度错误.ordinal();
				}else{
					return null;
				}
			}
			
			
			public byte[] getPrivateKeyLengthAsBin() {
				return privateKeyLength;
			}

			public String getPrivateKeyLengthAsStr() {
				if (privateKeyLength == null)
					return null;
				return java.util.Arrays.toString(privateKeyLength);
			}

			public String getPrivateKeyLengthAsHex() {
				if (privateKeyLength == null)
					return null;
				return Util.bytes2HexString(privateKeyLength);
			}

			public DTOE4.Res.Data setPrivateKeyLength(byte[] privateKeyLength) {
				this.privateKeyLength = privateKeyLength;
				return this;
			}

			public byte[] getPrivateKeyAsBin() {
				return privateKey;
			}

			public String getPrivateKeyAsStr() {
				if (privateKey == null)
					return null;
				return java.util.Arrays.toString(privateKey);
			}

			public String getPrivateKeyAsHex() {
				if (privateKey == null)
					return null;
				return Util.bytes2HexString(privateKey);
			}

			public DTOE4.Res.Data setPrivateKey(byte[] privateKey) {
				this.privateKey = privateKey;
				return this;
			}

			public byte[] getPublicKeyLengthAsBin() {
				return publicKeyLength;
			}

			public String getPublicKeyLengthAsStr() {
				if (publicKeyLength == null)
					return null;
				return java.util.Arrays.toString(publicKeyLength);
			}

			public String getPublicKeyLengthAsHex() {
				if (publicKeyLength == null)
					return null;
				return Util.bytes2HexString(publicKeyLength);
			}

			
			public DTOE4.Res.Data setPublicKeyLength(byte[] publicKeyLength) {
				this.publicKeyLength = publicKeyLength;
				return this;
			}

			public byte[] getPublicKeyAsBin() {
				return publicKey;
			}

			public String getPublicKeyAsStr() {
				if (publicKey == null)
					return null;
				return java.util.Arrays.toString(publicKey);
			}

			public String getPublicKeyAsHex() {
				if (publicKey == null)
					return null;
				return Util.bytes2HexString(publicKey);
			}

			public DTOE4.Res.Data setPublicKey(byte[] publicKey) {
				this.publicKey = publicKey;
				return this;
			}

			public byte[] getTailSepAsBin() {
				return tailSep;
			}

			public String getTailSepAsStr() {
				if (tailSep == null)
					return null;
				return java.util.Arrays.toString(tailSep);
			}

			public String getTailSepAsHex() {
				if (tailSep == null)
					return null;
				return Util.bytes2HexString(tailSep);
			}


			public DTOE4.Res.Data setTailSep(byte[] tailSep) {
				this.tailSep = tailSep;
				return this;
			}

			public byte[] getTailAsBin() {
				return tail;
			}

			public String getTailAsStr() {
				if (tail == null)
					return null;
				return java.util.Arrays.toString(tail);
			}

			public String getTailAsHex() {
				if (tail == null)
					return null;
				return Util.bytes2HexString(tail);
			}

			public DTOE4.Res.Data setTail(byte[] tail) {
				this.tail = tail;
				return this;
			}

			public DTOE4.Res closeBuilding() {
				return wrapper;
			}
			
			/**
			 * Builds the body map, leaving out null fields. Values are the stored byte arrays,
			 * except "error$option", which is an Integer.
			 */
			public Map<String, Object> toSoup() {

				Map<String, Object> soup = new java.util.HashMap<String, Object>();

				if (error != null) {
					soup.put("error", error);
					// For an unrecognised code, getErrorOptionIndex is null, and HashMap stores
					// that null under "error$option".
					soup.put("error$option", getErrorOptionIndex());
				}

				
				if(privateKeyLength != null) {
					soup.put("privateKeyLength", privateKeyLength);
				}
				if(privateKey != null) {
					soup.put("privateKey", privateKey);
				}
				
				
				if (publicKeyLength != null) {
					soup.put("publicKeyLength", publicKeyLength);
				}
				if (publicKey != null) {
					soup.put("publicKey", publicKey);
				}
				soup.put("tailSep", Util.hexString2Bytes("3139")); //Set tail sep to default value.
				if (tailSep != null) {
					soup.put("tailSep", tailSep);
				}
				if (tail != null)
					soup.put("tail", tail);

				return soup;
			}
			
			/**
			 * Reads the body from PacketSection values. The "error$option" key is ignored because
			 * the index is always recomputed from error. Missing keys keep current values, except
			 * tailSep.
			 */
			public DTOE4.Res.Data fullFromSoup(Map<String, Object> soup) {

				if (soup.containsKey("error")) {
					error = ((PacketSection) soup.get("error")).getBytes();
				}

				
				if(soup.containsKey("privateKeyLength")) {
					privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
				}
				if(soup.containsKey("privateKey")) {
					privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
				}
				
				if (soup.containsKey("publicKeyLength")) {
					publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
				}
				if (soup.containsKey("publicKey")) {
					publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
				}
				tailSep = Util.hexString2Bytes("3139"); //Default tail sep, overridden if present.
				if (soup.containsKey("tailSep")) {
					tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
				}
				if (soup.containsKey("tail"))
					tail = ((PacketSection) soup.get("tail")).getBytes();

				return this;
			}
			
		}

		/**
		 * Same layout as Req.toSoup, but the command default is "4535".
		 */
		public Map<String, Object> toSoup() {

			Map<String, Object> soup = new java.util.HashMap<String, Object>();

			if (length != null)
				soup.put("length", length);
			if (header != null)
				soup.put("header", header);
			soup.put("command", Util.hexString2Bytes("4535"));
			if (command != null)
				soup.put("command", command);

			if (data != null)
				soup.put("data", data.toSoup());

			return soup;
		}
		
		/**
		 * Fills the response from a parsed map and returns this. The same preconditions as
		 * Req.fullFromSoup apply: PacketSection values, and a Map under "data".
		 */
		public DTOE4.Res fullFromSoup(Map<String, Object> soup) {

			if (soup.containsKey("length")) {
				length = ((PacketSection) soup.get("length")).getBytes();
			}

			if (soup.containsKey("header")) {
				header = ((PacketSection) soup.get("header")).getBytes();
			}

			command = Util.hexString2Bytes("4535"); //Default command code, overridden if present.
			if (soup.containsKey("command")) {
				command = ((PacketSection) soup.get("command")).getBytes();
			}

			if (soup.containsKey("data")) {
				// Replaces any existing body with a new Data bound to this response. Without a
				// "data" key, the current body is kept.
				data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
			}

			return this;
		}

	}

}
