/*
 * Holds the two sides of one command exchange as byte-array fields. Req carries key, vector,
 * scatter and input sections, and Res carries an error code and an info section. Each side is a
 * fluent builder: setters return the object, buildData attaches a new nested Data, and
 * closeBuilding on that Data returns its owner, so calls can chain back up. toSoup flattens an
 * object into a HashMap keyed by field name, with the Data map nested under "data". fullFromSoup
 * fills the fields from a map whose values are PacketSection objects, and both sides fall back to
 * a fixed command code when none is set or supplied.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for the nested Req and Res types and has no fields of its own.
 */
public class DTOSF {

	/**
	 * Response message made of length, header and command sections plus an optional Data body.
	 * Each stays null until it is set or read from a map.
	 */
	public static class Res {

		/**
		 * Each section field keeps the array the caller passed in without copying it, so later
		 * edits to that array show through the getters and toSoup.
		 */
		private byte[] length = null;

		private byte[] header = null;

		private byte[] command = null;

		/**
		 * Only buildData or fullFromSoup sets this. While it stays null, toSoup leaves out the
		 * "data" key.
		 */
		private Data data = null;

		public byte[] getLengthAsBin() {
			return length;
		}

		/**
		 * Gives the signed decimal rendering from Arrays.toString, e.g. bytes {1, -2} give "[1,
		 * -2]". An unset section returns null rather than the text "null" that Arrays.toString
		 * would produce.
		 */
		public String getLengthAsStr() {
			if (length == null) {
				return null;
			} else {
				return Arrays.toString(length);
			}
		}

		/**
		 * The hex form comes from Util.bytes2HexString, and the null check keeps a null array from
		 * ever reaching that helper.
		 */
		public String getLengthAsHex() {
			if (length == null) {
				return null;
			} else {
				return Util.bytes2HexString(length);
			}
		}

		/**
		 * A null argument unsets the section, and the return of this lets setters be chained.
		 */
		public Res setLength(final byte[] bytes) {
			length = bytes;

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

		public Res setHeader(final byte[] bytes) {
			header = bytes;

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

		public Res setCommand(final byte[] bytes) {
			command = bytes;

			return this;
		}

		/**
		 * Replaces any earlier body with a fresh, empty Data and returns it for chained setters.
		 * Calling closeBuilding on the result returns to this Res.
		 */
		public Data buildData() {
			data = new Data(this);

			return data;
		}

		/**
		 * Unlike buildData, the new Data is linked back to this Res but is not stored in it.
		 * getData and toSoup therefore do not see its fields, and no method in this class attaches
		 * it afterwards.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		/**
		 * Returns the body set by buildData or fullFromSoup, or null if neither has run.
		 */
		public Data getData() {
			return data;
		}

		/**
		 * Builds a new map on each call and skips unset sections, but "command" is always present.
		 * Values are the raw byte arrays, and the body appears as its own nested map.
		 */
		public Map<String, Object> toSoup() {
			final Map<String, Object> soup = new HashMap<>();
			if (length != null) soup.put("length", length);
			if (header != null) soup.put("header", header);
			// default response command code, replaced by an explicitly set one
			soup.put("command", Util.hexString2Bytes("5348"));
			// HashMap.put replaces the default stored just above, so the order matters: swapping
			// the two puts would let the default win.
			if (command != null) soup.put("command", command);
			// The body is nested as a separate map, so callers read its fields through
			// soup.get("data") rather than at the top level.
			if (data != null) soup.put("data", data.toSoup());

			return soup;
		}

		/**
		 * Expects each value to be a PacketSection, so a raw byte array, as toSoup writes, would
		 * fail the cast with ClassCastException. Absent keys leave length and header unchanged,
		 * which lets the same Res be filled over several passes.
		 */
		public Res fullFromSoup(final Map<String, Object> soup) {
			if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
			// Command is reset to the default on every call, so a command set earlier is lost when
			// the map has no "command" key. For example, a map holding only "length" leaves
			// command at the default bytes.
			command = Util.hexString2Bytes("5348");
			if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
			// A present "data" key always builds a new Data linked to this Res and discards any
			// earlier body. The cast checks only that the value is a Map, not its key or value
			// types.
			if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));

			return this;
		}

		/**
		 * Response body made of an error code plus an info section and its length. It keeps a link
		 * to the owning Res for closeBuilding.
		 */
		public static class Data {

			/**
			 * Pairs known error codes with their byte form. getErrorCn and getErrorOptionIndex
			 * match a code by its hex text instead of going through this enum, so a new constant
			 * also needs a branch in each of them.
			 */
			public enum ErrorOptions {
				OPV成功(Util.hexString2Bytes("3030")),
				;


				private byte[] bin;

				ErrorOptions(final byte[] bin) {
					this.bin = bin;
				}

				/**
				 * Returns the enum's own array, so a caller that edits it changes the constant for
				 * every user.
				 */
				public byte[] getBin() {
					return bin;
				}
			}

			private byte[] error = null;

			private byte[] infoLen = null;

			private byte[] info = null;

			/**
			 * Only closeBuilding uses this back-reference; toSoup and fullFromSoup never touch it.
			 */
			private Res wrapper = null;

			/**
			 * The owner may be null, in which case closeBuilding returns null.
			 */
			public Data(final Res wrapper) {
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

			public Data setError(final byte[] bytes) {
				error = bytes;

				return this;
			}

			/**
			 * Compares the code's hex text with "3030", the same text used to build the sole
			 * ErrorOptions constant, and returns that constant's label "成功". Any other code
			 * returns null, as a null code does.
			 */
			public String getErrorCn() {
				if (error == null) {
					return null;
				}

				if ("3030".equals(Util.bytes2HexString(error))) {
					return "成功";
				}

				return null;
			}

			/**
			 * Gives the position of the matching ErrorOptions constant using the same hex
			 * comparison: "3030" gives 0 and everything else gives null. A null result therefore
			 * means either an unset code or an unknown one.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) {
					return null;
				}

				if ("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}

				return null;
			}

			public byte[] getInfoLenAsBin() {
				return infoLen;
			}

			public String getInfoLenAsStr() {
				if (infoLen == null) {
					return null;
				} else {
					return Arrays.toString(infoLen);
				}
			}

			public String getInfoLenAsHex() {
				if (infoLen == null) {
					return null;
				} else {
					return Util.bytes2HexString(infoLen);
				}
			}

			public Data setInfoLen(final byte[] bytes) {
				infoLen = bytes;

				return this;
			}

			public byte[] getInfoAsBin() {
				return info;
			}

			public String getInfoAsStr() {
				if (info == null) {
					return null;
				} else {
					return Arrays.toString(info);
				}
			}

			public String getInfoAsHex() {
				if (info == null) {
					return null;
				} else {
					return Util.bytes2HexString(info);
				}
			}

			public Data setInfo(final byte[] bytes) {
				info = bytes;

				return this;
			}

			/**
			 * Ends chained building by returning the owner given to the constructor. For example,
			 * res.buildData().setError(b).closeBuilding() yields res.
			 */
			public Res closeBuilding() {
				return wrapper;
			}

			/**
			 * Includes only the fields that are set. An error also adds "error$option" from
			 * getErrorOptionIndex, which may be null because HashMap accepts null values, so that
			 * key is present whenever "error" is.
			 */
			public Map<String, Object> toSoup() {
				final Map<String, Object> soup = new HashMap<>();
				if (error != null) {
					soup.put("error", error);
					soup.put("error$option", getErrorOptionIndex());
				}
				if (infoLen != null) soup.put("infoLen", infoLen);
				if (info != null) soup.put("info", info);

				return soup;
			}

			/**
			 * Follows the same PacketSection rule as the owner: absent keys keep earlier values,
			 * and a present value that is not a PacketSection throws ClassCastException. The
			 * derived "error$option" key written by toSoup is not read back.
			 */
			public Data fullFromSoup(final Map<String, Object> soup) {
				if (soup.containsKey("error")) error = ((PacketSection) soup.get("error")).getBytes();
				if (soup.containsKey("infoLen")) infoLen = ((PacketSection) soup.get("infoLen")).getBytes();
				if (soup.containsKey("info")) info = ((PacketSection) soup.get("info")).getBytes();

				return this;
			}
		}
	}

	/**
	 * Request message with the same section layout and builder pattern as Res. It differs only in
	 * its default command code and in the fields of its body.
	 */
	public static class Req {

		private byte[] length = null;

		private byte[] header = null;

		private byte[] command = null;

		/**
		 * Stays null until buildData or fullFromSoup sets it, and toSoup omits "data" while it is
		 * null.
		 */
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

		public Req setLength(final byte[] bytes) {
			length = bytes;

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

		public Req setHeader(final byte[] bytes) {
			header = bytes;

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

		public Req setCommand(final byte[] bytes) {
			command = bytes;

			return this;
		}

		/**
		 * Discards any current body and starts a new one. Chain setters on the result and call
		 * closeBuilding to get this Req back.
		 */
		public Data buildData() {
			data = new Data(this);

			return data;
		}

		/**
		 * Returns a detached builder: it links to this Req through closeBuilding but is never
		 * stored here, so its fields are absent from getData and toSoup.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}

		public Data getData() {
			return data;
		}

		/**
		 * Creates a new map on each call, holding raw byte arrays for the sections that are set.
		 * "command" is always present, carrying either the set code or the default written below.
		 */
		public Map<String, Object> toSoup() {
			final Map<String, Object> soup = new HashMap<>();
			if (length != null) soup.put("length", length);
			if (header != null) soup.put("header", header);
			// default request command code, replaced by an explicitly set one
			soup.put("command", Util.hexString2Bytes("5346"));
			// Runs after the default put, so a command that has been set replaces the default
			// under the same key.
			if (command != null) soup.put("command", command);
			if (data != null) soup.put("data", data.toSoup());

			return soup;
		}

		/**
		 * Map values must be PacketSection objects, unlike the byte arrays that toSoup writes.
		 * Absent length and header keys leave those fields as they were.
		 */
		public Req fullFromSoup(final Map<String, Object> soup) {
			if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
			if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
			// Resets command before the lookup, so after this call it holds either the map's value
			// or the default, never a value set earlier.
			command = Util.hexString2Bytes("5346");
			if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
			// A "data" entry always replaces the body with a newly built one. Without that entry,
			// any existing body stays.
			if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));

			return this;
		}

		/**
		 * Request body of fifteen byte-array sections. Each section has Bin, Str and Hex getters
		 * and a chaining setter that work like the owner's.
		 */
		public static class Data {

			/**
			 * Like every field here, it keeps the caller's array without copying it. Null means
			 * unset, and toSoup treats an unset field as absent.
			 */
			private byte[] enKeyIndex = null;

			private byte[] algorithmKey = null;

			private byte[] iv = null;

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

			private byte[] inputDataLen = null;

			private byte[] inputData = null;

			/**
			 * Holds the owner handed in by the constructor, which closeBuilding returns unchanged.
			 */
			private Req wrapper = null;

			public Data(final Req wrapper) {
				this.wrapper = wrapper;
			}

			public byte[] getEnKeyIndexAsBin() {
				return enKeyIndex;
			}

			public String getEnKeyIndexAsStr() {
				if (enKeyIndex == null) {
					return null;
				} else {
					return Arrays.toString(enKeyIndex);
				}
			}

			public String getEnKeyIndexAsHex() {
				if (enKeyIndex == null) {
					return null;
				} else {
					return Util.bytes2HexString(enKeyIndex);
				}
			}

			public Data setEnKeyIndex(final byte[] bytes) {
				enKeyIndex = bytes;

				return this;
			}

			public byte[] getAlgorithmKeyAsBin() {
				return algorithmKey;
			}

			public String getAlgorithmKeyAsStr() {
				if (algorithmKey == null) {
					return null;
				} else {
					return Arrays.toString(algorithmKey);
				}
			}

			public String getAlgorithmKeyAsHex() {
				if (algorithmKey == null) {
					return null;
				} else {
					return Util.bytes2HexString(algorithmKey);
				}
			}

			public Data setAlgorithmKey(final byte[] bytes) {
				algorithmKey = bytes;

				return this;
			}

			public byte[] getIvAsBin() {
				return iv;
			}

			public String getIvAsStr() {
				if (iv == null) {
					return null;
				} else {
					return Arrays.toString(iv);
				}
			}

			public String getIvAsHex() {
				if (iv == null) {
					return null;
				} else {
					return Util.bytes2HexString(iv);
				}
			}

			public Data setIv(final byte[] bytes) {
				iv = bytes;

				return this;
			}

			public byte[] getEnKeyScatterLevelAsBin() {
				return enKeyScatterLevel;
			}

			public String getEnKeyScatterLevelAsStr() {
				if (enKeyScatterLevel == null) {
					return null;
				} else {
					return Arrays.toString(enKeyScatterLevel);
				}
			}

			public String getEnKeyScatterLevelAsHex() {
				if (enKeyScatterLevel == null) {
					return null;
				} else {
					return Util.bytes2HexString(enKeyScatterLevel);
				}
			}

			public Data setEnKeyScatterLevel(final byte[] bytes) {
				enKeyScatterLevel = bytes;

				return this;
			}

			public byte[] getEnScatterFactor1AsBin() {
				return enScatterFactor1;
			}

			public String getEnScatterFactor1AsStr() {
				if (enScatterFactor1 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterFactor1);
				}
			}

			public String getEnScatterFactor1AsHex() {
				if (enScatterFactor1 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterFactor1);
				}
			}

			public Data setEnScatterFactor1(final byte[] bytes) {
				enScatterFactor1 = bytes;

				return this;
			}

			public byte[] getEnScatterFactor2AsBin() {
				return enScatterFactor2;
			}

			public String getEnScatterFactor2AsStr() {
				if (enScatterFactor2 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterFactor2);
				}
			}

			public String getEnScatterFactor2AsHex() {
				if (enScatterFactor2 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterFactor2);
				}
			}

			public Data setEnScatterFactor2(final byte[] bytes) {
				enScatterFactor2 = bytes;

				return this;
			}

			public byte[] getEnScatterFactor3AsBin() {
				return enScatterFactor3;
			}

			public String getEnScatterFactor3AsStr() {
				if (enScatterFactor3 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterFactor3);
				}
			}

			public String getEnScatterFactor3AsHex() {
				if (enScatterFactor3 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterFactor3);
				}
			}

			public Data setEnScatterFactor3(final byte[] bytes) {
				enScatterFactor3 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmKey1AsBin() {
				return enScatterAlgorithmKey1;
			}

			public String getEnScatterAlgorithmKey1AsStr() {
				if (enScatterAlgorithmKey1 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmKey1);
				}
			}

			public String getEnScatterAlgorithmKey1AsHex() {
				if (enScatterAlgorithmKey1 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmKey1);
				}
			}

			public Data setEnScatterAlgorithmKey1(final byte[] bytes) {
				enScatterAlgorithmKey1 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmKey2AsBin() {
				return enScatterAlgorithmKey2;
			}

			public String getEnScatterAlgorithmKey2AsStr() {
				if (enScatterAlgorithmKey2 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmKey2);
				}
			}

			public String getEnScatterAlgorithmKey2AsHex() {
				if (enScatterAlgorithmKey2 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmKey2);
				}
			}

			public Data setEnScatterAlgorithmKey2(final byte[] bytes) {
				enScatterAlgorithmKey2 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmKey3AsBin() {
				return enScatterAlgorithmKey3;
			}

			public String getEnScatterAlgorithmKey3AsStr() {
				if (enScatterAlgorithmKey3 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmKey3);
				}
			}

			public String getEnScatterAlgorithmKey3AsHex() {
				if (enScatterAlgorithmKey3 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmKey3);
				}
			}

			public Data setEnScatterAlgorithmKey3(final byte[] bytes) {
				enScatterAlgorithmKey3 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmVector1AsBin() {
				return enScatterAlgorithmVector1;
			}

			public String getEnScatterAlgorithmVector1AsStr() {
				if (enScatterAlgorithmVector1 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmVector1);
				}
			}

			public String getEnScatterAlgorithmVector1AsHex() {
				if (enScatterAlgorithmVector1 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmVector1);
				}
			}

			public Data setEnScatterAlgorithmVector1(final byte[] bytes) {
				enScatterAlgorithmVector1 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmVector2AsBin() {
				return enScatterAlgorithmVector2;
			}

			public String getEnScatterAlgorithmVector2AsStr() {
				if (enScatterAlgorithmVector2 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmVector2);
				}
			}

			public String getEnScatterAlgorithmVector2AsHex() {
				if (enScatterAlgorithmVector2 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmVector2);
				}
			}

			public Data setEnScatterAlgorithmVector2(final byte[] bytes) {
				enScatterAlgorithmVector2 = bytes;

				return this;
			}

			public byte[] getEnScatterAlgorithmVector3AsBin() {
				return enScatterAlgorithmVector3;
			}

			public String getEnScatterAlgorithmVector3AsStr() {
				if (enScatterAlgorithmVector3 == null) {
					return null;
				} else {
					return Arrays.toString(enScatterAlgorithmVector3);
				}
			}

			public String getEnScatterAlgorithmVector3AsHex() {
				if (enScatterAlgorithmVector3 == null) {
					return null;
				} else {
					return Util.bytes2HexString(enScatterAlgorithmVector3);
				}
			}

			public Data setEnScatterAlgorithmVector3(final byte[] bytes) {
				enScatterAlgorithmVector3 = bytes;

				return this;
			}

			public byte[] getInputDataLenAsBin() {
				return inputDataLen;
			}

			public String getInputDataLenAsStr() {
				if (inputDataLen == null) {
					return null;
				} else {
					return Arrays.toString(inputDataLen);
				}
			}

			public String getInputDataLenAsHex() {
				if (inputDataLen == null) {
					return null;
				} else {
					return Util.bytes2HexString(inputDataLen);
				}
			}

			public Data setInputDataLen(final byte[] bytes) {
				inputDataLen = bytes;

				return this;
			}

			public byte[] getInputDataAsBin() {
				return inputData;
			}

			public String getInputDataAsStr() {
				if (inputData == null) {
					return null;
				} else {
					return Arrays.toString(inputData);
				}
			}

			public String getInputDataAsHex() {
				if (inputData == null) {
					return null;
				} else {
					return Util.bytes2HexString(inputData);
				}
			}

			public Data setInputData(final byte[] bytes) {
				inputData = bytes;

				return this;
			}

			/**
			 * Returns the Req given to the constructor. That Req need not hold this Data if it
			 * came from newDataBuilder.
			 */
			public Req closeBuilding() {
				return wrapper;
			}

			/**
			 * Stores each set field under a key equal to its field name and skips nulls, so an
			 * empty Data gives an empty map.
			 */
			public Map<String, Object> toSoup() {
				final Map<String, Object> soup = new HashMap<>();
				if (enKeyIndex != null) soup.put("enKeyIndex", enKeyIndex);
				if (algorithmKey != null) soup.put("algorithmKey", algorithmKey);
				if (iv != null) soup.put("iv", iv);
				if (enKeyScatterLevel != null) soup.put("enKeyScatterLevel", enKeyScatterLevel);
				if (enScatterFactor1 != null) soup.put("enScatterFactor1", enScatterFactor1);
				if (enScatterFactor2 != null) soup.put("enScatterFactor2", enScatterFactor2);
				if (enScatterFactor3 != null) soup.put("enScatterFactor3", enScatterFactor3);
				if (enScatterAlgorithmKey1 != null) soup.put("enScatterAlgorithmKey1", enScatterAlgorithmKey1);
				if (enScatterAlgorithmKey2 != null) soup.put("enScatterAlgorithmKey2", enScatterAlgorithmKey2);
				if (enScatterAlgorithmKey3 != null) soup.put("enScatterAlgorithmKey3", enScatterAlgorithmKey3);
				if (enScatterAlgorithmVector1 != null) soup.put("enScatterAlgorithmVector1", enScatterAlgorithmVector1);
				if (enScatterAlgorithmVector2 != null) soup.put("enScatterAlgorithmVector2", enScatterAlgorithmVector2);
				if (enScatterAlgorithmVector3 != null) soup.put("enScatterAlgorithmVector3", enScatterAlgorithmVector3);
				if (inputDataLen != null) soup.put("inputDataLen", inputDataLen);
				if (inputData != null) soup.put("inputData", inputData);

				return soup;
			}

			/**
			 * Reads each of the fifteen keys on its own. A present key overwrites its field with
			 * PacketSection.getBytes, an absent key keeps the prior value, and extra keys are
			 * ignored.
			 */
			public Data fullFromSoup(final Map<String, Object> soup) {
				if (soup.containsKey("enKeyIndex")) enKeyIndex = ((PacketSection) soup.get("enKeyIndex")).getBytes();
				if (soup.containsKey("algorithmKey")) algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
				if (soup.containsKey("iv")) iv = ((PacketSection) soup.get("iv")).getBytes();
				if (soup.containsKey("enKeyScatterLevel")) enKeyScatterLevel = ((PacketSection) soup.get("enKeyScatterLevel")).getBytes();
				if (soup.containsKey("enScatterFactor1")) enScatterFactor1 = ((PacketSection) soup.get("enScatterFactor1")).getBytes();
				if (soup.containsKey("enScatterFactor2")) enScatterFactor2 = ((PacketSection) soup.get("enScatterFactor2")).getBytes();
				if (soup.containsKey("enScatterFactor3")) enScatterFactor3 = ((PacketSection) soup.get("enScatterFactor3")).getBytes();
				if (soup.containsKey("enScatterAlgorithmKey1")) enScatterAlgorithmKey1 = ((PacketSection) soup.get("enScatterAlgorithmKey1")).getBytes();
				if (soup.containsKey("enScatterAlgorithmKey2")) enScatterAlgorithmKey2 = ((PacketSection) soup.get("enScatterAlgorithmKey2")).getBytes();
				if (soup.containsKey("enScatterAlgorithmKey3")) enScatterAlgorithmKey3 = ((PacketSection) soup.get("enScatterAlgorithmKey3")).getBytes();
				if (soup.containsKey("enScatterAlgorithmVector1")) enScatterAlgorithmVector1 = ((PacketSection) soup.get("enScatterAlgorithmVector1")).getBytes();
				if (soup.containsKey("enScatterAlgorithmVector2")) enScatterAlgorithmVector2 = ((PacketSection) soup.get("enScatterAlgorithmVector2")).getBytes();
				if (soup.containsKey("enScatterAlgorithmVector3")) enScatterAlgorithmVector3 = ((PacketSection) soup.get("enScatterAlgorithmVector3")).getBytes();
				if (soup.containsKey("inputDataLen")) inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
				if (soup.containsKey("inputData")) inputData = ((PacketSection) soup.get("inputData")).getBytes();

				return this;
			}
		}
	}
}
