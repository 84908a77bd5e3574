/*
 * Holds the byte fields of a request and a response message as two builder-style classes, Req and
 * Res, each with an outer part (length, header, command) and a nested Data body. A caller fills an
 * outer object with chained setters and calls buildData to attach a Data linked back to it. It
 * then fills that body with its own chained setters and returns to the outer object through
 * closeBuilding. toSoup flattens an object into a HashMap keyed by field name, with the body's map
 * nested under "data". fullFromSoup reads a map whose leaf values are PacketSection objects and
 * copies their bytes into the fields; the command field falls back to a fixed hex constant, "5344"
 * for Res and "5343" for Req, whenever no command is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the two nested message classes; it has no state of its own, and Req and Res
 * share no fields or instances.
 */
public class DTOSC {
	
	/**
	 * Response message made of length, header and command bytes plus an optional Data body; every
	 * setter returns this so calls can be chained.
	 */
	public static class Res {
		
		/**
		 * Body of a response. Each instance keeps a back reference to the Res that created it, so
		 * a fluent chain can go from the outer object into the body and back out through
		 * closeBuilding.
		 */
		public static class Data {
			
			/**
			 * Known values of the error field, each holding the bytes parsed from its hex string
			 * once, when the enum class loads. OPV成功 is the only constant. getErrorCn and
			 * getErrorOptionIndex test against the same hex string "3030" directly rather than
			 * going through this enum, so adding a constant here does not change what they return.
			 */
			public static enum ErrorOptions {
		
				OPV成功(Util.hexString2Bytes("3030")),
				;
				
				/**
				 * Shared by every user of the constant; getBin returns this array itself, so
				 * writing into the returned array changes the constant for all later callers.
				 */
				private byte[] bin;
				
				ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				
				public byte[] getBin() {
					return this.bin;
				}
				
			}
		
			/**
			 * Raw error bytes; null means the field was never set, and toSoup then leaves out both
			 * "error" and "error$option".
			 */
			private byte[] error = null;
			
			/**
			 * infoLen and info are stored independently: nothing here checks that infoLen agrees
			 * with the length of info, so a caller that sets one must keep the other in step.
			 */
			private byte[] infoLen = null;
			
			private byte[] info = null;
			
			/**
			 * Owner returned by closeBuilding; set once in the constructor and never changed.
			 */
			private Res wrapper = null;
			
			/**
			 * Does not register itself in the wrapper; only Res.buildData and Res.fullFromSoup
			 * store a new body in the wrapper's data field.
			 */
			public Data(Res wrapper) {
				this.wrapper = wrapper;
			}
			
			/**
			 * Returns the stored array itself, not a copy, so changes made through the result show
			 * up in this object and in any later toSoup map.
			 */
			public byte[] getErrorAsBin() {
				return this.error;
			}
			
			/**
			 * Arrays.toString lists the signed decimal value of each byte, for example {1, -2}
			 * becomes "[1, -2]", so a byte above 0x7F prints as a negative number.
			 */
			public String getErrorAsStr() {
				if (this.error == null) return null;
				return Arrays.toString(this.error);
			}
			
			/**
			 * The hex form comes from Util.bytes2HexString, the same helper whose output
			 * getErrorCn and getErrorOptionIndex compare with "3030", so the three methods read
			 * the bytes the same way.
			 */
			public String getErrorAsHex() {
				if (this.error == null) return null;
				return Util.bytes2HexString(this.error);
			}
			
			/**
			 * Stores the caller's array by reference without copying; passing null clears the
			 * field, which drops "error" from toSoup output.
			 */
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			
			/**
			 * Returns the fixed string "成功" only when the hex form of error equals "3030" exactly.
			 * Any other value, including a longer array that starts with those bytes, yields null,
			 * as does an unset error.
			 */
			public String getErrorCn() {
				if (this.error == null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return "成功";
				}
				return null;
			}
			
			/**
			 * Maps the error bytes to the ordinal of the matching ErrorOptions constant: "3030"
			 * gives 0, the position of OPV成功, and every other value gives null. toSoup stores this
			 * result under "error$option", so an unrecognised error produces that key with a null
			 * value rather than no key.
			 */
			public Integer getErrorOptionIndex() {
				if (this.error == null) return null;
				if ("3030".equals(Util.bytes2HexString(this.error))) {
					return 0;
				}
				return null;
			}
			
			public byte[] getInfoLenAsBin() {
				return this.infoLen;
			}
			
			/**
			 * The explicit null check makes an unset field return null; Arrays.toString(null)
			 * alone would return the text "null".
			 */
			public String getInfoLenAsStr() {
				if (this.infoLen == null) return null;
				return Arrays.toString(this.infoLen);
			}
			
			public String getInfoLenAsHex() {
				if (this.infoLen == null) return null;
				return Util.bytes2HexString(this.infoLen);
			}
			
			/**
			 * Takes the length bytes exactly as given; no value is computed from info here.
			 */
			public Data setInfoLen(byte[] bytes) {
				this.infoLen = bytes;
				return this;
			}
			
			public byte[] getInfoAsBin() {
				return this.info;
			}
			
			public String getInfoAsStr() {
				if (this.info == null) return null;
				return Arrays.toString(this.info);
			}
			
			public String getInfoAsHex() {
				if (this.info == null) return null;
				return Util.bytes2HexString(this.info);
			}
			
			/**
			 * Returns this Data, not the Res, so the chain stays on the body until closeBuilding
			 * is called.
			 */
			public Data setInfo(byte[] bytes) {
				this.info = bytes;
				return this;
			}
			
			/**
			 * Ends the body chain by handing back the owning Res. It does not attach this Data to
			 * the Res, so a Data made with newDataBuilder stays detached even after closeBuilding.
			 */
			public Res closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * Builds a fresh HashMap on each call, putting a key only for a field that is
			 * non-null. The values are the stored arrays themselves, so the map shares them with
			 * this object. HashMap keeps no key order, so the field order of a packet cannot be
			 * read from the result.
			 */
			@SuppressWarnings("unchecked")
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (this.error != null) {
					soup.put("error", this.error);
					soup.put("error$option", this.getErrorOptionIndex());
				}
				if (this.infoLen != null) {
					soup.put("infoLen", this.infoLen);
				}
				if (this.info != null) {
					soup.put("info", this.info);
				}
				return soup;
			}
			
			/**
			 * Copies bytes from each present key into the matching field and leaves fields whose
			 * key is absent unchanged, so calling it on a filled object merges rather than resets.
			 * Each value must be a PacketSection: a byte array, as toSoup writes, causes a
			 * ClassCastException, and a key mapped to null causes a NullPointerException on
			 * getBytes. The "error$option" key is not read.
			 */
			@SuppressWarnings({"unchecked", "rawtypes"})
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("error")) {
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}
				if (soup.containsKey("infoLen")) {
					this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
				}
				if (soup.containsKey("info")) {
					this.info = ((PacketSection)soup.get("info")).getBytes();
				}
				return this;
			}
		
		}
		
		/**
		 * length and header hold whatever bytes the caller sets; neither is derived from the body,
		 * so they are not refreshed when the Data changes.
		 */
		private byte[] length = null;
		
		private byte[] header = null;
		
		private byte[] command = null;
		
		/**
		 * Body attached to this message. It stays null until buildData runs or fullFromSoup finds
		 * a "data" key, and toSoup omits "data" while it is null.
		 */
		private Data data = null; 
		
		public byte[] getLengthAsBin() {
			return this.length;
		}
		
		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}
		
		/**
		 * Returns null for an unset length. Only command has a default, and that default appears
		 * in toSoup and fullFromSoup, not in these getters.
		 */
		public String getLengthAsHex() {
			if (this.length == null) return null;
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
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}
		
		public String getHeaderAsHex() {
			if (this.header == null) return null;
			return Util.bytes2HexString(this.header);
		}
		
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		
		/**
		 * Returns null until setCommand or fullFromSoup has run, even though toSoup would still
		 * emit the default command bytes in that state.
		 */
		public byte[] getCommandAsBin() {
			return this.command;
		}
		
		public String getCommandAsStr() {
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}
		
		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}
		
		/**
		 * Setting null here does not remove the command from toSoup output; the default bytes from
		 * hex "5344" are written in its place.
		 */
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		/**
		 * Creates a new body, stores it as this message's data and returns it for chaining;
		 * calling it again discards the previous body and all its fields.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		
		/**
		 * Returns a body linked to this message but not stored in it: getData and toSoup do not
		 * see it, and closeBuilding on it returns this Res without attaching it. buildData is the
		 * call that makes a body part of the message.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		/**
		 * Returns the attached body or null; a body from newDataBuilder is never returned here.
		 */
		public Data getData() {
			return this.data;
		}
		
		/**
		 * Puts length and header only when set, then always writes "command": first the default
		 * bytes of hex "5344", then the stored command over them if one is set. The result
		 * therefore always holds a "command" key. An attached body is nested as its own map under
		 * "data".
		 */
		@SuppressWarnings("unchecked")
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// Written first so the key exists even for an unset command; the put below replaces it
			// under the same key.
			soup.put("command", Util.hexString2Bytes("5344"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		
		/**
		 * Reads length and header only when their keys are present, so earlier values survive a
		 * map without them. Command is always reset, first to the default bytes of hex "5344" and
		 * then to the map's value if the key exists, so a command set before this call is lost
		 * when the map has none. A "data" entry, which must be a nested map with PacketSection
		 * leaves, replaces any attached body with a new one filled from it.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public Res fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			// Runs before the containsKey check so the field ends non-null when the map has no
			// command key.
			this.command = Util.hexString2Bytes("5344");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// The new body is linked to this Res and stored directly, so closeBuilding on it
				// returns here.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	
	}
	
	/**
	 * Request message, built the same way as Res: outer length, header and command plus a Data
	 * body, with the default command taken from hex "5343" instead.
	 */
	public static class Req {
		
		/**
		 * Request body. Its fields come in two mirrored groups, one prefixed de and one prefixed
		 * en, each with a key index, a scatter level, and numbered factors, keys and vectors 1 to
		 * 3. The input length and input bytes follow, and algorithmKey, scatterAlgorithmVector,
		 * encryptAlgFlag and encryptIv stand outside the numbered sets. Unlike the response body
		 * it has no error enum.
		 */
		public static class Data {
			
			/**
			 * Every field starts null and is emitted by toSoup only once set; nothing here checks
			 * its length or ties it to another field.
			 */
			private byte[] deKeyIndex = null;
			
			private byte[] algorithmKey = null;
			
			private byte[] scatterAlgorithmVector = null;
			
			private byte[] deKeyScatterLevel = null;
			
			/**
			 * The three numbered factors are independent fields: setting factor 2 does not require
			 * factor 1, and no code relates them to deKeyScatterLevel.
			 */
			private byte[] deScatterFactor1 = null;
			
			private byte[] deScatterFactor2 = null;
			
			private byte[] deScatterFactor3 = null;
			
			private byte[] deScatterAlgorithmKey1 = null;
			
			private byte[] deScatterAlgorithmKey2 = null;
			
			private byte[] deScatterAlgorithmKey3 = null;
			
			private byte[] deScatterAlgorithmVector1 = null;
			
			private byte[] deScatterAlgorithmVector2 = null;
			
			private byte[] deScatterAlgorithmVector3 = null;
			
			/**
			 * First field of the en group, which mirrors the de group above it name for name,
			 * apart from encryptAlgFlag and encryptIv.
			 */
			private byte[] enKeyIndex = null;
			
			private byte[] encryptAlgFlag = null;
			
			private byte[] encryptIv = null;
			
			private byte[] enKeyScatterLevel = null;
			
			private byte[] enScatterFactor1 = null;
			
			private byte[] enScatterFactor2 = null;
			
			private byte[] enScatterFactor3 = null;
			
			private byte[] enScatterAlgorithmKey1 = null;
			
			private byte[] enScatterAlgorithmKey2 = null;
			
			private byte[] enScatterAlgorithmKey3 = null;
			
			private byte[] enScatterAlgorithmVector1 = null;
			
			private byte[] enScatterAlgorithmVector2 = null;
			
			private byte[] enScatterAlgorithmVector3 = null;
			
			/**
			 * Not computed from inputData: the two are set separately, so the caller must keep the
			 * length bytes in step with the data.
			 */
			private byte[] inputDataLen = null;
			
			private byte[] inputData = null;
		
			/**
			 * Owning request returned by closeBuilding; fixed at construction.
			 */
			private Req wrapper = null;
			
			public Data(Req wrapper) {
				this.wrapper = wrapper;
			}
			
			/**
			 * Like every AsBin getter here, returns the live array, so later edits by the caller
			 * appear in toSoup output.
			 */
			public byte[] getDeKeyIndexAsBin() {
				return this.deKeyIndex;
			}
			
			/**
			 * For an array {0, 127, -128} this returns "[0, 127, -128]"; an unset field returns
			 * null rather than the text "null".
			 */
			public String getDeKeyIndexAsStr() {
				if (this.deKeyIndex == null) return null;
				return Arrays.toString(this.deKeyIndex);
			}
			
			public String getDeKeyIndexAsHex() {
				if (this.deKeyIndex == null) return null;
				return Util.bytes2HexString(this.deKeyIndex);
			}
			
			/**
			 * Like every setter of this body, returns the Data itself for chaining; closeBuilding
			 * leads back to the Req.
			 */
			public Data setDeKeyIndex(byte[] bytes) {
				this.deKeyIndex = bytes;
				return this;
			}
			
			public byte[] getAlgorithmKeyAsBin() {
				return this.algorithmKey;
			}
			
			public String getAlgorithmKeyAsStr() {
				if (this.algorithmKey == null) return null;
				return Arrays.toString(this.algorithmKey);
			}
			
			public String getAlgorithmKeyAsHex() {
				if (this.algorithmKey == null) return null;
				return Util.bytes2HexString(this.algorithmKey);
			}
			
			public Data setAlgorithmKey(byte[] bytes) {
				this.algorithmKey = bytes;
				return this;
			}
			
			public byte[] getScatterAlgorithmVectorAsBin() {
				return this.scatterAlgorithmVector;
			}
			
			public String getScatterAlgorithmVectorAsStr() {
				if (this.scatterAlgorithmVector == null) return null;
				return Arrays.toString(this.scatterAlgorithmVector);
			}
			
			public String getScatterAlgorithmVectorAsHex() {
				if (this.scatterAlgorithmVector == null) return null;
				return Util.bytes2HexString(this.scatterAlgorithmVector);
			}
			
			public Data setScatterAlgorithmVector(byte[] bytes) {
				this.scatterAlgorithmVector = bytes;
				return this;
			}
			
			public byte[] getDeKeyScatterLevelAsBin() {
				return this.deKeyScatterLevel;
			}
			
			public String getDeKeyScatterLevelAsStr() {
				if (this.deKeyScatterLevel == null) return null;
				return Arrays.toString(this.deKeyScatterLevel);
			}
			
			public String getDeKeyScatterLevelAsHex() {
				if (this.deKeyScatterLevel == null) return null;
				return Util.bytes2HexString(this.deKeyScatterLevel);
			}
			
			public Data setDeKeyScatterLevel(byte[] bytes) {
				this.deKeyScatterLevel = bytes;
				return this;
			}
			
			public byte[] getDeScatterFactor1AsBin() {
				return this.deScatterFactor1;
			}
			
			public String getDeScatterFactor1AsStr() {
				if (this.deScatterFactor1 == null) return null;
				return Arrays.toString(this.deScatterFactor1);
			}
			
			public String getDeScatterFactor1AsHex() {
				if (this.deScatterFactor1 == null) return null;
				return Util.bytes2HexString(this.deScatterFactor1);
			}
			
			public Data setDeScatterFactor1(byte[] bytes) {
				this.deScatterFactor1 = bytes;
				return this;
			}
			
			public byte[] getDeScatterFactor2AsBin() {
				return this.deScatterFactor2;
			}
			
			public String getDeScatterFactor2AsStr() {
				if (this.deScatterFactor2 == null) return null;
				return Arrays.toString(this.deScatterFactor2);
			}
			
			public String getDeScatterFactor2AsHex() {
				if (this.deScatterFactor2 == null) return null;
				return Util.bytes2HexString(this.deScatterFactor2);
			}
			
			public Data setDeScatterFactor2(byte[] bytes) {
				this.deScatterFactor2 = bytes;
				return this;
			}
			
			public byte[] getDeScatterFactor3AsBin() {
				return this.deScatterFactor3;
			}
			
			public String getDeScatterFactor3AsStr() {
				if (this.deScatterFactor3 == null) return null;
				return Arrays.toString(this.deScatterFactor3);
			}
			
			public String getDeScatterFactor3AsHex() {
				if (this.deScatterFactor3 == null) return null;
				return Util.bytes2HexString(this.deScatterFactor3);
			}
			
			public Data setDeScatterFactor3(byte[] bytes) {
				this.deScatterFactor3 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmKey1AsBin() {
				return this.deScatterAlgorithmKey1;
			}
			
			public String getDeScatterAlgorithmKey1AsStr() {
				if (this.deScatterAlgorithmKey1 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmKey1);
			}
			
			public String getDeScatterAlgorithmKey1AsHex() {
				if (this.deScatterAlgorithmKey1 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmKey1);
			}
			
			public Data setDeScatterAlgorithmKey1(byte[] bytes) {
				this.deScatterAlgorithmKey1 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmKey2AsBin() {
				return this.deScatterAlgorithmKey2;
			}
			
			public String getDeScatterAlgorithmKey2AsStr() {
				if (this.deScatterAlgorithmKey2 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmKey2);
			}
			
			public String getDeScatterAlgorithmKey2AsHex() {
				if (this.deScatterAlgorithmKey2 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmKey2);
			}
			
			public Data setDeScatterAlgorithmKey2(byte[] bytes) {
				this.deScatterAlgorithmKey2 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmKey3AsBin() {
				return this.deScatterAlgorithmKey3;
			}
			
			public String getDeScatterAlgorithmKey3AsStr() {
				if (this.deScatterAlgorithmKey3 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmKey3);
			}
			
			public String getDeScatterAlgorithmKey3AsHex() {
				if (this.deScatterAlgorithmKey3 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmKey3);
			}
			
			public Data setDeScatterAlgorithmKey3(byte[] bytes) {
				this.deScatterAlgorithmKey3 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmVector1AsBin() {
				return this.deScatterAlgorithmVector1;
			}
			
			public String getDeScatterAlgorithmVector1AsStr() {
				if (this.deScatterAlgorithmVector1 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmVector1);
			}
			
			public String getDeScatterAlgorithmVector1AsHex() {
				if (this.deScatterAlgorithmVector1 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmVector1);
			}
			
			public Data setDeScatterAlgorithmVector1(byte[] bytes) {
				this.deScatterAlgorithmVector1 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmVector2AsBin() {
				return this.deScatterAlgorithmVector2;
			}
			
			public String getDeScatterAlgorithmVector2AsStr() {
				if (this.deScatterAlgorithmVector2 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmVector2);
			}
			
			public String getDeScatterAlgorithmVector2AsHex() {
				if (this.deScatterAlgorithmVector2 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmVector2);
			}
			
			public Data setDeScatterAlgorithmVector2(byte[] bytes) {
				this.deScatterAlgorithmVector2 = bytes;
				return this;
			}
			
			public byte[] getDeScatterAlgorithmVector3AsBin() {
				return this.deScatterAlgorithmVector3;
			}
			
			public String getDeScatterAlgorithmVector3AsStr() {
				if (this.deScatterAlgorithmVector3 == null) return null;
				return Arrays.toString(this.deScatterAlgorithmVector3);
			}
			
			public String getDeScatterAlgorithmVector3AsHex() {
				if (this.deScatterAlgorithmVector3 == null) return null;
				return Util.bytes2HexString(this.deScatterAlgorithmVector3);
			}
			
			public Data setDeScatterAlgorithmVector3(byte[] bytes) {
				this.deScatterAlgorithmVector3 = bytes;
				return this;
			}
			
			public byte[] getEnKeyIndexAsBin() {
				return this.enKeyIndex;
			}
			
			public String getEnKeyIndexAsStr() {
				if (this.enKeyIndex == null) return null;
				return Arrays.toString(this.enKeyIndex);
			}
			
			public String getEnKeyIndexAsHex() {
				if (this.enKeyIndex == null) return null;
				return Util.bytes2HexString(this.enKeyIndex);
			}
			
			public Data setEnKeyIndex(byte[] bytes) {
				this.enKeyIndex = bytes;
				return this;
			}
			
			public byte[] getEncryptAlgFlagAsBin() {
				return this.encryptAlgFlag;
			}
			
			public String getEncryptAlgFlagAsStr() {
				if (this.encryptAlgFlag == null) return null;
				return Arrays.toString(this.encryptAlgFlag);
			}
			
			public String getEncryptAlgFlagAsHex() {
				if (this.encryptAlgFlag == null) return null;
				return Util.bytes2HexString(this.encryptAlgFlag);
			}
			
			/**
			 * Stored as raw bytes; no code here reads the flag to decide how other fields are
			 * treated or emitted.
			 */
			public Data setEncryptAlgFlag(byte[] bytes) {
				this.encryptAlgFlag = bytes;
				return this;
			}
			
			public byte[] getEncryptIvAsBin() {
				return this.encryptIv;
			}
			
			public String getEncryptIvAsStr() {
				if (this.encryptIv == null) return null;
				return Arrays.toString(this.encryptIv);
			}
			
			public String getEncryptIvAsHex() {
				if (this.encryptIv == null) return null;
				return Util.bytes2HexString(this.encryptIv);
			}
			
			/**
			 * No length is enforced on the IV bytes; whatever array is passed is stored and later
			 * emitted unchanged.
			 */
			public Data setEncryptIv(byte[] bytes) {
				this.encryptIv = bytes;
				return this;
			}
			
			public byte[] getEnKeyScatterLevelAsBin() {
				return this.enKeyScatterLevel;
			}
			
			public String getEnKeyScatterLevelAsStr() {
				if (this.enKeyScatterLevel == null) return null;
				return Arrays.toString(this.enKeyScatterLevel);
			}
			
			public String getEnKeyScatterLevelAsHex() {
				if (this.enKeyScatterLevel == null) return null;
				return Util.bytes2HexString(this.enKeyScatterLevel);
			}
			
			/**
			 * The level does not control how many of the numbered en factors, keys or vectors are
			 * emitted; toSoup writes each one that is non-null whatever this value is.
			 */
			public Data setEnKeyScatterLevel(byte[] bytes) {
				this.enKeyScatterLevel = bytes;
				return this;
			}
			
			public byte[] getEnScatterFactor1AsBin() {
				return this.enScatterFactor1;
			}
			
			public String getEnScatterFactor1AsStr() {
				if (this.enScatterFactor1 == null) return null;
				return Arrays.toString(this.enScatterFactor1);
			}
			
			public String getEnScatterFactor1AsHex() {
				if (this.enScatterFactor1 == null) return null;
				return Util.bytes2HexString(this.enScatterFactor1);
			}
			
			public Data setEnScatterFactor1(byte[] bytes) {
				this.enScatterFactor1 = bytes;
				return this;
			}
			
			public byte[] getEnScatterFactor2AsBin() {
				return this.enScatterFactor2;
			}
			
			public String getEnScatterFactor2AsStr() {
				if (this.enScatterFactor2 == null) return null;
				return Arrays.toString(this.enScatterFactor2);
			}
			
			public String getEnScatterFactor2AsHex() {
				if (this.enScatterFactor2 == null) return null;
				return Util.bytes2HexString(this.enScatterFactor2);
			}
			
			public Data setEnScatterFactor2(byte[] bytes) {
				this.enScatterFactor2 = bytes;
				return this;
			}
			
			public byte[] getEnScatterFactor3AsBin() {
				return this.enScatterFactor3;
			}
			
			public String getEnScatterFactor3AsStr() {
				if (this.enScatterFactor3 == null) return null;
				return Arrays.toString(this.enScatterFactor3);
			}
			
			public String getEnScatterFactor3AsHex() {
				if (this.enScatterFactor3 == null) return null;
				return Util.bytes2HexString(this.enScatterFactor3);
			}
			
			public Data setEnScatterFactor3(byte[] bytes) {
				this.enScatterFactor3 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmKey1AsBin() {
				return this.enScatterAlgorithmKey1;
			}
			
			public String getEnScatterAlgorithmKey1AsStr() {
				if (this.enScatterAlgorithmKey1 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmKey1);
			}
			
			public String getEnScatterAlgorithmKey1AsHex() {
				if (this.enScatterAlgorithmKey1 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmKey1);
			}
			
			public Data setEnScatterAlgorithmKey1(byte[] bytes) {
				this.enScatterAlgorithmKey1 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmKey2AsBin() {
				return this.enScatterAlgorithmKey2;
			}
			
			public String getEnScatterAlgorithmKey2AsStr() {
				if (this.enScatterAlgorithmKey2 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmKey2);
			}
			
			public String getEnScatterAlgorithmKey2AsHex() {
				if (this.enScatterAlgorithmKey2 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmKey2);
			}
			
			public Data setEnScatterAlgorithmKey2(byte[] bytes) {
				this.enScatterAlgorithmKey2 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmKey3AsBin() {
				return this.enScatterAlgorithmKey3;
			}
			
			public String getEnScatterAlgorithmKey3AsStr() {
				if (this.enScatterAlgorithmKey3 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmKey3);
			}
			
			public String getEnScatterAlgorithmKey3AsHex() {
				if (this.enScatterAlgorithmKey3 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmKey3);
			}
			
			public Data setEnScatterAlgorithmKey3(byte[] bytes) {
				this.enScatterAlgorithmKey3 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmVector1AsBin() {
				return this.enScatterAlgorithmVector1;
			}
			
			public String getEnScatterAlgorithmVector1AsStr() {
				if (this.enScatterAlgorithmVector1 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmVector1);
			}
			
			public String getEnScatterAlgorithmVector1AsHex() {
				if (this.enScatterAlgorithmVector1 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmVector1);
			}
			
			public Data setEnScatterAlgorithmVector1(byte[] bytes) {
				this.enScatterAlgorithmVector1 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmVector2AsBin() {
				return this.enScatterAlgorithmVector2;
			}
			
			public String getEnScatterAlgorithmVector2AsStr() {
				if (this.enScatterAlgorithmVector2 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmVector2);
			}
			
			public String getEnScatterAlgorithmVector2AsHex() {
				if (this.enScatterAlgorithmVector2 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmVector2);
			}
			
			public Data setEnScatterAlgorithmVector2(byte[] bytes) {
				this.enScatterAlgorithmVector2 = bytes;
				return this;
			}
			
			public byte[] getEnScatterAlgorithmVector3AsBin() {
				return this.enScatterAlgorithmVector3;
			}
			
			public String getEnScatterAlgorithmVector3AsStr() {
				if (this.enScatterAlgorithmVector3 == null) return null;
				return Arrays.toString(this.enScatterAlgorithmVector3);
			}
			
			public String getEnScatterAlgorithmVector3AsHex() {
				if (this.enScatterAlgorithmVector3 == null) return null;
				return Util.bytes2HexString(this.enScatterAlgorithmVector3);
			}
			
			public Data setEnScatterAlgorithmVector3(byte[] bytes) {
				this.enScatterAlgorithmVector3 = bytes;
				return this;
			}
			
			public byte[] getInputDataLenAsBin() {
				return this.inputDataLen;
			}
			
			public String getInputDataLenAsStr() {
				if (this.inputDataLen == null) return null;
				return Arrays.toString(this.inputDataLen);
			}
			
			public String getInputDataLenAsHex() {
				if (this.inputDataLen == null) return null;
				return Util.bytes2HexString(this.inputDataLen);
			}
			
			public Data setInputDataLen(byte[] bytes) {
				this.inputDataLen = bytes;
				return this;
			}
			
			public byte[] getInputDataAsBin() {
				return this.inputData;
			}
			
			public String getInputDataAsStr() {
				if (this.inputData == null) return null;
				return Arrays.toString(this.inputData);
			}
			
			public String getInputDataAsHex() {
				if (this.inputData == null) return null;
				return Util.bytes2HexString(this.inputData);
			}
			
			/**
			 * Stores the reference only, so a caller that reuses one buffer for several requests
			 * will see each earlier request change too.
			 */
			public Data setInputData(byte[] bytes) {
				this.inputData = bytes;
				return this;
			}
			
			/**
			 * Hands back the owning Req; this Data is part of the request only if it came from
			 * buildData or fullFromSoup.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * Each non-null field becomes one entry under its own name. Unset fields are absent
			 * rather than mapped to null, so a consumer can detect them with containsKey. With
			 * nothing set, the result is an empty map.
			 */
			@SuppressWarnings("unchecked")
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if (this.deKeyIndex != null) {
					soup.put("deKeyIndex", this.deKeyIndex);
				}
				if (this.algorithmKey != null) {
					soup.put("algorithmKey", this.algorithmKey);
				}
				if (this.scatterAlgorithmVector != null) {
					soup.put("scatterAlgorithmVector", this.scatterAlgorithmVector);
				}
				if (this.deKeyScatterLevel != null) {
					soup.put("deKeyScatterLevel", this.deKeyScatterLevel);
				}
				if (this.deScatterFactor1 != null) {
					soup.put("deScatterFactor1", this.deScatterFactor1);
				}
				if (this.deScatterFactor2 != null) {
					soup.put("deScatterFactor2", this.deScatterFactor2);
				}
				if (this.deScatterFactor3 != null) {
					soup.put("deScatterFactor3", this.deScatterFactor3);
				}
				if (this.deScatterAlgorithmKey1 != null) {
					soup.put("deScatterAlgorithmKey1", this.deScatterAlgorithmKey1);
				}
				if (this.deScatterAlgorithmKey2 != null) {
					soup.put("deScatterAlgorithmKey2", this.deScatterAlgorithmKey2);
				}
				if (this.deScatterAlgorithmKey3 != null) {
					soup.put("deScatterAlgorithmKey3", this.deScatterAlgorithmKey3);
				}
				if (this.deScatterAlgorithmVector1 != null) {
					soup.put("deScatterAlgorithmVector1", this.deScatterAlgorithmVector1);
				}
				if (this.deScatterAlgorithmVector2 != null) {
					soup.put("deScatterAlgorithmVector2", this.deScatterAlgorithmVector2);
				}
				if (this.deScatterAlgorithmVector3 != null) {
					soup.put("deScatterAlgorithmVector3", this.deScatterAlgorithmVector3);
				}
				if (this.enKeyIndex != null) {
					soup.put("enKeyIndex", this.enKeyIndex);
				}
				if (this.encryptAlgFlag != null) {
					soup.put("encryptAlgFlag", this.encryptAlgFlag);
				}
				if (this.encryptIv != null) {
					soup.put("encryptIv", this.encryptIv);
				}
				if (this.enKeyScatterLevel != null) {
					soup.put("enKeyScatterLevel", this.enKeyScatterLevel);
				}
				if (this.enScatterFactor1 != null) {
					soup.put("enScatterFactor1", this.enScatterFactor1);
				}
				if (this.enScatterFactor2 != null) {
					soup.put("enScatterFactor2", this.enScatterFactor2);
				}
				if (this.enScatterFactor3 != null) {
					soup.put("enScatterFactor3", this.enScatterFactor3);
				}
				if (this.enScatterAlgorithmKey1 != null) {
					soup.put("enScatterAlgorithmKey1", this.enScatterAlgorithmKey1);
				}
				if (this.enScatterAlgorithmKey2 != null) {
					soup.put("enScatterAlgorithmKey2", this.enScatterAlgorithmKey2);
				}
				if (this.enScatterAlgorithmKey3 != null) {
					soup.put("enScatterAlgorithmKey3", this.enScatterAlgorithmKey3);
				}
				if (this.enScatterAlgorithmVector1 != null) {
					soup.put("enScatterAlgorithmVector1", this.enScatterAlgorithmVector1);
				}
				if (this.enScatterAlgorithmVector2 != null) {
					soup.put("enScatterAlgorithmVector2", this.enScatterAlgorithmVector2);
				}
				if (this.enScatterAlgorithmVector3 != null) {
					soup.put("enScatterAlgorithmVector3", this.enScatterAlgorithmVector3);
				}
				if (this.inputDataLen != null) {
					soup.put("inputDataLen", this.inputDataLen);
				}
				if (this.inputData != null) {
					soup.put("inputData", this.inputData);
				}
				return soup;
			}
			
			/**
			 * Follows the same rules as the response body: each present key must map to a non-null
			 * PacketSection, absent keys leave the field as it was, and keys with no matching
			 * field are not read.
			 */
			@SuppressWarnings({"unchecked", "rawtypes"})
			public Data fullFromSoup(Map<String, Object> soup) {
				if (soup.containsKey("deKeyIndex")) {
					this.deKeyIndex = ((PacketSection)soup.get("deKeyIndex")).getBytes();
				}
				if (soup.containsKey("algorithmKey")) {
					this.algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
				}
				if (soup.containsKey("scatterAlgorithmVector")) {
					this.scatterAlgorithmVector = ((PacketSection)soup.get("scatterAlgorithmVector")).getBytes();
				}
				if (soup.containsKey("deKeyScatterLevel")) {
					this.deKeyScatterLevel = ((PacketSection)soup.get("deKeyScatterLevel")).getBytes();
				}
				if (soup.containsKey("deScatterFactor1")) {
					this.deScatterFactor1 = ((PacketSection)soup.get("deScatterFactor1")).getBytes();
				}
				if (soup.containsKey("deScatterFactor2")) {
					this.deScatterFactor2 = ((PacketSection)soup.get("deScatterFactor2")).getBytes();
				}
				if (soup.containsKey("deScatterFactor3")) {
					this.deScatterFactor3 = ((PacketSection)soup.get("deScatterFactor3")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmKey1")) {
					this.deScatterAlgorithmKey1 = ((PacketSection)soup.get("deScatterAlgorithmKey1")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmKey2")) {
					this.deScatterAlgorithmKey2 = ((PacketSection)soup.get("deScatterAlgorithmKey2")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmKey3")) {
					this.deScatterAlgorithmKey3 = ((PacketSection)soup.get("deScatterAlgorithmKey3")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmVector1")) {
					this.deScatterAlgorithmVector1 = ((PacketSection)soup.get("deScatterAlgorithmVector1")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmVector2")) {
					this.deScatterAlgorithmVector2 = ((PacketSection)soup.get("deScatterAlgorithmVector2")).getBytes();
				}
				if (soup.containsKey("deScatterAlgorithmVector3")) {
					this.deScatterAlgorithmVector3 = ((PacketSection)soup.get("deScatterAlgorithmVector3")).getBytes();
				}
				if (soup.containsKey("enKeyIndex")) {
					this.enKeyIndex = ((PacketSection)soup.get("enKeyIndex")).getBytes();
				}
				if (soup.containsKey("encryptAlgFlag")) {
					this.encryptAlgFlag = ((PacketSection)soup.get("encryptAlgFlag")).getBytes();
				}
				if (soup.containsKey("encryptIv")) {
					this.encryptIv = ((PacketSection)soup.get("encryptIv")).getBytes();
				}
				if (soup.containsKey("enKeyScatterLevel")) {
					this.enKeyScatterLevel = ((PacketSection)soup.get("enKeyScatterLevel")).getBytes();
				}
				if (soup.containsKey("enScatterFactor1")) {
					this.enScatterFactor1 = ((PacketSection)soup.get("enScatterFactor1")).getBytes();
				}
				if (soup.containsKey("enScatterFactor2")) {
					this.enScatterFactor2 = ((PacketSection)soup.get("enScatterFactor2")).getBytes();
				}
				if (soup.containsKey("enScatterFactor3")) {
					this.enScatterFactor3 = ((PacketSection)soup.get("enScatterFactor3")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmKey1")) {
					this.enScatterAlgorithmKey1 = ((PacketSection)soup.get("enScatterAlgorithmKey1")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmKey2")) {
					this.enScatterAlgorithmKey2 = ((PacketSection)soup.get("enScatterAlgorithmKey2")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmKey3")) {
					this.enScatterAlgorithmKey3 = ((PacketSection)soup.get("enScatterAlgorithmKey3")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmVector1")) {
					this.enScatterAlgorithmVector1 = ((PacketSection)soup.get("enScatterAlgorithmVector1")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmVector2")) {
					this.enScatterAlgorithmVector2 = ((PacketSection)soup.get("enScatterAlgorithmVector2")).getBytes();
				}
				if (soup.containsKey("enScatterAlgorithmVector3")) {
					this.enScatterAlgorithmVector3 = ((PacketSection)soup.get("enScatterAlgorithmVector3")).getBytes();
				}
				if (soup.containsKey("inputDataLen")) {
					this.inputDataLen = ((PacketSection)soup.get("inputDataLen")).getBytes();
				}
				if (soup.containsKey("inputData")) {
					this.inputData = ((PacketSection)soup.get("inputData")).getBytes();
				}
				return this;
			}
		
		}
		
		/**
		 * Outer fields of the request, set and read exactly as in Res; only the default command
		 * differs.
		 */
		private byte[] length = null;
		
		private byte[] header = null;
		
		private byte[] command = null;
		
		private Data data = null; 
		
		public byte[] getLengthAsBin() {
			return this.length;
		}
		
		public String getLengthAsStr() {
			if (this.length == null) return null;
			return Arrays.toString(this.length);
		}
		
		public String getLengthAsHex() {
			if (this.length == null) return null;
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
			if (this.header == null) return null;
			return Arrays.toString(this.header);
		}
		
		public String getHeaderAsHex() {
			if (this.header == null) return null;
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
			if (this.command == null) return null;
			return Arrays.toString(this.command);
		}
		
		public String getCommandAsHex() {
			if (this.command == null) return null;
			return Util.bytes2HexString(this.command);
		}
		
		/**
		 * Overrides the default "5343" in toSoup only while non-null.
		 */
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		/**
		 * Replaces any attached body, including one loaded by fullFromSoup, with an empty one.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		
		/**
		 * Detached body: filling it changes nothing in this request, since neither getData nor
		 * toSoup will include it.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		public Data getData() {
			return this.data;
		}
		
		/**
		 * For example, with only header set and no body, the result has two keys, "header" and
		 * "command", the latter holding the bytes of hex "5343"; "length" and "data" are absent.
		 */
		@SuppressWarnings("unchecked")
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if (this.length != null) {
				soup.put("length", this.length);
			}
			if (this.header != null) {
				soup.put("header", this.header);
			}
			// Default written unconditionally so "command" is always present in the map.
			soup.put("command", Util.hexString2Bytes("5343"));
			if (this.command != null) {
				soup.put("command", this.command);
			}
			if (this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		
		/**
		 * Unlike length and header, command never keeps its earlier value: with no "command" key
		 * it becomes the default bytes. The "data" entry must be a Map, another type fails with a
		 * ClassCastException, and it replaces any earlier body.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public Req fullFromSoup(Map<String, Object> soup) {
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}
			this.command = Util.hexString2Bytes("5343");
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			if (soup.containsKey("data")) {
				// Links the new body to this Req, so closeBuilding called on it returns here.
				this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			}
			return this;
		}
	
	}

}
