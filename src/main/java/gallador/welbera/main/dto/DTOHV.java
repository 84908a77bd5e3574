/*
 * Holds one request and one response packet, each made of raw byte-array fields: length, header,
 * command and a nested Data body. Setters return their owner so calls can be chained. buildData
 * attaches a fresh Data, and that Data's closeBuilding returns to the owning packet. toSoup
 * flattens a packet into a map keyed by field name, with the body map nested under "data";
 * fullFromSoup reads the same keys back, expecting PacketSection values and a map under "data".
 * Both directions fill command and tailSep with fixed default bytes when they are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a container: Req and Res are independent static nested classes that share no
 * state.
 */
@SuppressWarnings("UnnecessaryLocalVariable")
public class DTOHV {

	//PACKET 
	public static class Req {
		
		
		//DEFINE THIS PACKET FRAME
		//1.LENGTH
		private byte[] length = null;

		//2.HEADER
		private byte[] header = null;

		//3.COMMAND
		private byte[] command = null;

		//4.DATA
		private Data data = null;
		
		/**
		 * Starts with every field null; fields are filled by the setters or by fullFromSoup.
		 */
		public Req() {
		}
		
		//region GETTER/SETTER
		public byte[] getLengthAsBin() {
			// Returns the stored array itself, so changes the caller makes to it show up in this
			// packet.
			return length;
		}
		
		public String getLengthAsStr() {
			if (length == null) return null;
			// Formats the bytes as signed decimals, e.g. {1, -2} gives "[1, -2]", unlike the hex
			// getter below.
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex() {
			if (length == null) return null;
			return Util.bytes2HexString(length);
		}
		
		public Req setLength(byte[] bytes) {
			// Keeps the caller's array reference without copying; passing null clears the field,
			// which also drops its key from toSoup.
			this.length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin() {
			return header;
		}
		
		public String getHeaderAsStr() {
			if (header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex() {
			if (header == null) return null;
			return Util.bytes2HexString(header);
		}
		
		public Req setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin() {
			return command;
		}
		
		public String getCommandAsStr() {
			if (command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex() {
			if (command == null) return null;
			return Util.bytes2HexString(command);
		}
		
		public Req setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		//region SUB STRUCT DATA
		public Data buildData() {
			// Replaces any existing Data with an empty one and returns it for chained setters;
			// closeBuilding on it then leads back to this Req.
			this.data = new Data(this);
			return this.data;
		}
		
		public Data newDataBuilder() {
			// Unlike buildData, the new Data is not stored in this Req, so getData and toSoup
			// never see it.
			return new Data(this);
		}
		
		public Data getData() {
			return data;
		}
		//endregion

		//endregion

		//region TO SOUP
		public Map<String, Object> toSoup() {
			// Values are the field arrays themselves, not copies, and null fields are left out, so
			// a missing key means the field is unset.
			Map<String, Object> soup = new HashMap<>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
			//FIX SUPPORT, FILL DEFAULT.
			soup.put("command", Util.hexString2Bytes("4856"));
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				// The body goes in as a nested map built by Data.toSoup rather than as the Data
				// object.
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		//endregion

		//region FULL FROM A SOUP
		public Req fullFromSoup(Map<String, Object> soup) {
			//from 1.LENGTH
			if (soup.containsKey("length")) {
				// A present value must be a PacketSection or the cast throws ClassCastException;
				// an absent key leaves the current field unchanged.
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}

			//from 2.HEADER
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}

			//from 3.COMMAND
			//FIX SUPPORT, FILL DEFAULT.
			this.command = Util.hexString2Bytes("4856");
			// The default was assigned just above, so a soup without "command" still leaves
			// command non-null and discards any earlier value.
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			
			//from 4.DATA
			if (soup.containsKey("data")) {
				// The "data" value must be a map holding the nested keys; a new Data replaces any
				// earlier one instead of merging into it.
				this.data = new Data(this).fullFromSoup((Map)soup.get("data"));
			}
			
			return this;
		}
		//endregion
		
		public static class Data {
	
			//DEFINE THIS PACKET FRAME
			//1.NUM
			private byte[] num = null;

			//2.TailSep
			private byte[] tailSep = null;

			//3.TAIL
			private byte[] tail = null;
			
			
			//WRAPPER OBJECT
			private Req wrapper = null;
			
			
			//FULL DESC CONTRUCTOR
			public Data(Req wrapper) {
				// The owner is kept only so closeBuilding can return it; nothing else in Data
				// reads it.
				this.wrapper = wrapper;
			}
			
	
			//region GETTER/SETTER
			public byte[] getNumAsBin() {
				return num;
			}
			
			public String getNumAsStr() {
				if (num == null) return null;
				return Arrays.toString(num);
			}
			
			public String getNumAsHex() {
				if (num == null) return null;
				return Util.bytes2HexString(num);
			}
			
			public Data setNum(byte[] bytes) {
				this.num = bytes;
				return this;
			}
			
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			
			public String getTailSepAsStr() {
				if (tailSep == null) return null;
				return Arrays.toString(tailSep);
			}
			
			public String getTailSepAsHex() {
				if (tailSep == null) return null;
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			
			public byte[] getTailAsBin() {
				return tail;
			}
			
			public String getTailAsStr() {
				if (tail == null) return null;
				return Arrays.toString(tail);
			}
			
			public String getTailAsHex() {
				if (tail == null) return null;
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			
			//region
			//return without state
			public Req closeBuilding() {
				// Returns the owner without setting its data field, so this Data is part of the
				// packet only if buildData created it.
				return wrapper;
			}
			//endregion
	
			//endregion
			
			//region TO SOUP
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(this.num != null) {
					soup.put("num", this.num);
				}
				//FIX SUPPORT, FILL DEFAULT.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				// The default tailSep is already in the map, so the key is always present and a
				// set field simply overwrites it.
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if(this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}
			//endregion
			
			//region FULL FROM A SOUP
			public Data fullFromSoup(Map<String, Object> soup) {
				//from 1.NUM
				if (soup.containsKey("num")) {
					// Keys are read independently, so a soup may carry any subset of num, tailSep
					// and tail.
					this.num = ((PacketSection)soup.get("num")).getBytes();
				}

				//from 2.TailSep
				//FIX SUPPORT, FILL DEFAULT.
				this.tailSep = Util.hexString2Bytes("3139");
				// tailSep was reset to its default just before this check, so an earlier value is
				// lost whenever the soup lacks the key.
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}

				//from 3.TAIL
				if (soup.containsKey("tail")) {
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}
				return this;
			}
			//endregion
		}
	}
	
	
	//PACKET 
	public static class Res {
		
		
		//DEFINE THIS PACKET FRAME
		//1.LENGTH
		private byte[] length = null;

		//2.HEADER
		private byte[] header = null;

		//3.COMMAND
		private byte[] command = null;

		//4.DATA
		private Data data = null;
		
		/**
		 * Mirrors Req field for field; only the default command bytes and the Data layout differ.
		 */
		public Res() {
		}
		
		//region GETTER/SETTER
		public byte[] getLengthAsBin() {
			return length;
		}
		
		public String getLengthAsStr() {
			if (length == null) return null;
			return Arrays.toString(length);
		}
		
		public String getLengthAsHex() {
			if (length == null) return null;
			return Util.bytes2HexString(length);
		}
		
		public Res setLength(byte[] bytes) {
			this.length = bytes;
			return this;
		}
		
		public byte[] getHeaderAsBin() {
			return header;
		}
		
		public String getHeaderAsStr() {
			if (header == null) return null;
			return Arrays.toString(header);
		}
		
		public String getHeaderAsHex() {
			if (header == null) return null;
			return Util.bytes2HexString(header);
		}
		
		public Res setHeader(byte[] bytes) {
			this.header = bytes;
			return this;
		}
		
		public byte[] getCommandAsBin() {
			return command;
		}
		
		public String getCommandAsStr() {
			if (command == null) return null;
			return Arrays.toString(command);
		}
		
		public String getCommandAsHex() {
			if (command == null) return null;
			return Util.bytes2HexString(command);
		}
		
		public Res setCommand(byte[] bytes) {
			this.command = bytes;
			return this;
		}
		
		//region SUB STRUCT DATA
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
		
		public Data newDataBuilder() {
			return new Data(this);
		}
		
		public Data getData() {
			return data;
		}
		//endregion

		//endregion

		//region TO SOUP
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if(this.length != null) {
				soup.put("length", this.length);
			}
			if(this.header != null) {
				soup.put("header", this.header);
			}
			//FIX SUPPORT, FILL DEFAULT.
			soup.put("command", Util.hexString2Bytes("4857"));
			// Same default-then-override order as in Req, but with the response's own default
			// command bytes.
			if(this.command != null) {
				soup.put("command", this.command);
			}
			if(this.data != null) {
				soup.put("data", this.data.toSoup());
			}
			return soup;
		}
		//endregion
		
		//region FULL FROM A SOUP
		public Res fullFromSoup(Map<String, Object> soup) {
			//from 1.LENGTH
			if (soup.containsKey("length")) {
				this.length = ((PacketSection)soup.get("length")).getBytes();
			}

			//from 2.HEADER
			if (soup.containsKey("header")) {
				this.header = ((PacketSection)soup.get("header")).getBytes();
			}

			//from 3.COMMAND
			//FIX SUPPORT, FILL DEFAULT.
			this.command = Util.hexString2Bytes("4857");
			// As in Req, command is forced to the default first, so it is never null after this
			// method returns.
			if (soup.containsKey("command")) {
				this.command = ((PacketSection)soup.get("command")).getBytes();
			}
			
			//from 4.DATA
			if (soup.containsKey("data")) {
				// Builds a response Data from the nested map; an existing body is discarded rather
				// than updated.
				this.data = new Data(this).fullFromSoup((Map)soup.get("data"));
			}
			
			return this;
		}
		//endregion
		
		public static class Data {
	
			//DEFINE THIS PACKET FRAME
			//1.ERROR
			private byte[] error = null;

			//2.NAME
			private byte[] name = null;

			//3.MODEL
			private byte[] model = null;

			//4.EQUIP NO
			private byte[] equipNo = null;

			//5.SOFTWARE VERSION
			private byte[] softVersion = null;

			//6.TailSep
			private byte[] tailSep = null;

			//7.TAIL
			private byte[] tail = null;
			
			
			//WRAPPER OBJECT
			private Res wrapper = null;
			
			
			//FULL DESC CONTRUCTOR
			public Data(Res wrapper) {
				// Held only for closeBuilding, which returns it so a chain of Data setters can go
				// back to the Res.
				this.wrapper = wrapper;
			}
			
	
			//region GETTER/SETTER
			public byte[] getErrorAsBin() {
				return error;
			}
			
			public String getErrorAsStr() {
				if (error == null) return null;
				return Arrays.toString(error);
			}
			
			public String getErrorAsHex() {
				if (error == null) return null;
				return Util.bytes2HexString(error);
			}
			
			public Data setError(byte[] bytes) {
				this.error = bytes;
				return this;
			}
			
			/**
			 * Compares the hex text of error with the two known codes and returns the matching
			 * Chinese label ("no error" or "system call error"); any other code, or an unset
			 * error, gives null.
			 */
			public String getErrorCn() {
				if (error == null) return null;
				else if("3030".equals(Util.bytes2HexString(error))) {
					return "无错误";
				}else if("3733".equals(Util.bytes2HexString(error))) {
					return "系统调用错误";
				}else {
					return null;
				}
			}
			
			/**
			 * Lists the known codes in the same order getErrorOptionIndex checks them, so its
			 * results 0 and 1 equal the ordinal of the matching constant.
			 */
			public enum ErrorOptions {
				OPV无错误(Util.hexString2Bytes("3030")),
				OPV系统调用错误(Util.hexString2Bytes("3733"));
				
				private byte[] bin = null;
				
				private ErrorOptions(byte[] bin) {
					this.bin = bin;
				}
				
				public byte[] getBin() {
					return bin;
				}
				
			}
			
			/**
			 * Gives the position of error among the ErrorOptions codes by hex comparison, or null
			 * when error is unset or matches neither code.
			 */
			public Integer getErrorOptionIndex() {
				if (error == null) return null;
				else if("3030".equals(Util.bytes2HexString(error))) {
					return 0;
				}else if("3733".equals(Util.bytes2HexString(error))) {
					return 1;
				}else {
					return null;
				}
			}
			
			public byte[] getNameAsBin() {
				return name;
			}
			
			public String getNameAsStr() {
				if (name == null) return null;
				return Arrays.toString(name);
			}
			
			public String getNameAsHex() {
				if (name == null) return null;
				return Util.bytes2HexString(name);
			}
			
			public Data setName(byte[] bytes) {
				this.name = bytes;
				return this;
			}
			
			public byte[] getModelAsBin() {
				return model;
			}
			
			public String getModelAsStr() {
				if (model == null) return null;
				return Arrays.toString(model);
			}
			
			public String getModelAsHex() {
				if (model == null) return null;
				return Util.bytes2HexString(model);
			}
			
			public Data setModel(byte[] bytes) {
				this.model = bytes;
				return this;
			}
			
			public byte[] getEquipNoAsBin() {
				return equipNo;
			}
			
			public String getEquipNoAsStr() {
				if (equipNo == null) return null;
				return Arrays.toString(equipNo);
			}
			
			public String getEquipNoAsHex() {
				if (equipNo == null) return null;
				return Util.bytes2HexString(equipNo);
			}
			
			public Data setEquipNo(byte[] bytes) {
				this.equipNo = bytes;
				return this;
			}
			
			public byte[] getSoftVersionAsBin() {
				return softVersion;
			}
			
			public String getSoftVersionAsStr() {
				if (softVersion == null) return null;
				return Arrays.toString(softVersion);
			}
			
			public String getSoftVersionAsHex() {
				if (softVersion == null) return null;
				return Util.bytes2HexString(softVersion);
			}
			
			public Data setSoftVersion(byte[] bytes) {
				this.softVersion = bytes;
				return this;
			}
			
			public byte[] getTailSepAsBin() {
				return tailSep;
			}
			
			public String getTailSepAsStr() {
				if (tailSep == null) return null;
				return Arrays.toString(tailSep);
			}
			
			public String getTailSepAsHex() {
				if (tailSep == null) return null;
				return Util.bytes2HexString(tailSep);
			}
			
			public Data setTailSep(byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
			
			public byte[] getTailAsBin() {
				return tail;
			}
			
			public String getTailAsStr() {
				if (tail == null) return null;
				return Arrays.toString(tail);
			}
			
			public String getTailAsHex() {
				if (tail == null) return null;
				return Util.bytes2HexString(tail);
			}
			
			public Data setTail(byte[] bytes) {
				this.tail = bytes;
				return this;
			}
			
			
			//region
			//return without state
			public Res closeBuilding() {
				// Returns the owner without setting its data field; only a Data made by buildData
				// is seen by Res.toSoup.
				return wrapper;
			}
			//endregion
	
			//endregion
			
			//region TO SOUP
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(this.error != null) {
					soup.put("error", this.error);
					// The index is stored next to the raw bytes; the key is written even when its
					// value is null because the code is unknown.
					soup.put("error$option", getErrorOptionIndex());
				}
				if(this.name != null) {
					soup.put("name", this.name);
				}
				if(this.model != null) {
					soup.put("model", this.model);
				}
				if(this.equipNo != null) {
					soup.put("equipNo", this.equipNo);
				}
				if(this.softVersion != null) {
					soup.put("softVersion", this.softVersion);
				}
				//FIX SUPPORT, FILL DEFAULT.
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(this.tailSep != null) {
					soup.put("tailSep", this.tailSep);
				}
				if(this.tail != null) {
					soup.put("tail", this.tail);
				}
				return soup;
			}
			//endregion
			
			//region FULL FROM A SOUP
			public Data fullFromSoup(Map<String, Object> soup) {
				//from 1.ERROR
				if (soup.containsKey("error")) {
					// Only the raw bytes are read back; the error$option key written by toSoup is
					// not consulted, since the index can be recomputed from error.
					this.error = ((PacketSection)soup.get("error")).getBytes();
				}

				//from 2.NAME
				if (soup.containsKey("name")) {
					this.name = ((PacketSection)soup.get("name")).getBytes();
				}

				//from 3.MODEL
				if (soup.containsKey("model")) {
					this.model = ((PacketSection)soup.get("model")).getBytes();
				}

				//from 4.EQUIP NO
				if (soup.containsKey("equipNo")) {
					this.equipNo = ((PacketSection)soup.get("equipNo")).getBytes();
				}

				//from 5.SOFTWARE VERSION
				if (soup.containsKey("softVersion")) {
					this.softVersion = ((PacketSection)soup.get("softVersion")).getBytes();
				}

				//from 6.TailSep
				//FIX SUPPORT, FILL DEFAULT.
				this.tailSep = Util.hexString2Bytes("3139");
				// tailSep was just reset to its default, so an earlier value survives only if the
				// soup supplies a new one.
				if (soup.containsKey("tailSep")) {
					this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				}

				//from 7.TAIL
				if (soup.containsKey("tail")) {
					// Missing keys leave name, model, equipNo, softVersion and tail as they were,
					// so calling this on a used Data can mix old and new values.
					this.tail = ((PacketSection)soup.get("tail")).getBytes();
				}
				return this;
			}
			//endregion
		}
	}
	
}
