/*
 * Models the request and response packets for one command as nested builders whose byte-array
 * sections can be read raw, as Arrays.toString text, or as hex through Util. Req and Res each hold
 * length, header and command sections plus a nested Data body that keeps a reference back to its
 * owner. A caller chains setters, calls buildData, fills in the body and then returns to the owner
 * with closeBuilding. toSoup flattens the object into a string-keyed map with the body nested
 * under "data", and fullFromSoup reads such a map back, expecting each section to be a
 * PacketSection. In both directions a fixed default is supplied for command and tailSep when no
 * value is set.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container: its two nested static classes share no state, and neither needs an outer
 * instance.
 */
@SuppressWarnings("all")
public class DTOPA {
		
	/**
	 * Request side. Every field starts as null and stays null until it is set or filled, and each
	 * text getter returns null for an unset section instead of throwing.
	 */
	public static class Req {
		
		/**
		 * Sections are kept as raw bytes. The setters store the caller's array itself rather than
		 * a copy, so later writes to that array change this packet.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		/**
		 * Returns the stored array itself, so a caller that modifies it also modifies this
		 * request.
		 */
		public byte[] getLengthAsBin() {
			return this.length;
		}
	
		/**
		 * Gives the decimal element list; for example, two bytes 1 and 2 become "[1, 2]".
		 */
		public String getLengthAsStr() {
			if(null == this.length) return null;
			return Arrays.toString(this.length);
		}
	
		/**
		 * The null check means Util is never handed an unset section.
		 */
		public String getLengthAsHex() {
			if(null == this.length) return null;
			return Util.bytes2HexString(this.length);
		}
	
		public Req setLength(final byte[] bytes) {
			this.length = bytes;
			return this;
		}
	
		public byte[] getHeaderAsBin() {
			return this.header;
		}
	
		public String getHeaderAsStr() {
			if(null == this.header) return null;
			return Arrays.toString(this.header);
		}
	
		public String getHeaderAsHex() {
			if(null == this.header) return null;
			return Util.bytes2HexString(this.header);
		}
	
		public Req setHeader(final byte[] bytes) {
			this.header = bytes;
			return this;
		}
	
		public byte[] getCommandAsBin() {
			return this.command;
		}
	
		public String getCommandAsStr() {
			if(null == this.command) return null;
			return Arrays.toString(this.command);
		}
	
		public String getCommandAsHex() {
			if(null == this.command) return null;
			return Util.bytes2HexString(this.command);
		}
	
		public Req setCommand(final byte[] bytes) {
			this.command = bytes;
			return this;
		}
	
		/**
		 * Attaches a fresh body, replacing any earlier one. Only a body attached this way is
		 * returned by getData and serialised by toSoup.
		 */
		public Data buildData() {
			this.data = new Data(this);
			return this.data;
		}
	
		/**
		 * The body built here points back at this request but is never stored in data, so it stays
		 * out of getData and toSoup.
		 */
		public Data newDataBuilder() {
			return new Data(this);
		}
	
		public Data getData() {
			return this.data;
		}

		/**
		 * Request body: a format section followed by a separator and a tail.
		 */
		@SuppressWarnings("all")
		public static class Data {
			
			private byte[] format = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			
			/**
			 * The owner is held only so that closeBuilding can hand the chain back to the request.
			 */
			private Req wrapper = null;
			
			public Data(final Req wrapper) {
				super();
				this.wrapper = wrapper;
			}
			
			public byte[] getFormatAsBin() {
				return this.format;
			}
		
			public String getFormatAsStr() {
				if(null == this.format) return null;
				return Arrays.toString(this.format);
			}
		
			public String getFormatAsHex() {
				if(null == this.format) return null;
				return Util.bytes2HexString(this.format);
			}
		
			public Data setFormat(final byte[] bytes) {
				this.format = bytes;
				return this;
			}
		
			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
		
			public String getTailSepAsStr() {
				if(null == this.tailSep) return null;
				return Arrays.toString(this.tailSep);
			}
		
			public String getTailSepAsHex() {
				if(null == this.tailSep) return null;
				return Util.bytes2HexString(this.tailSep);
			}
		
			public Data setTailSep(final byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
		
			public byte[] getTailAsBin() {
				return this.tail;
			}
		
			public String getTailAsStr() {
				if(null == this.tail) return null;
				return Arrays.toString(this.tail);
			}
		
			public String getTailAsHex() {
				if(null == this.tail) return null;
				return Util.bytes2HexString(this.tail);
			}
		
			public Data setTail(final byte[] bytes) {
				this.tail = bytes;
				return this;
			}
		
			/**
			 * Ends body chaining by returning the owner. It does not attach this body; only
			 * buildData does that.
			 */
			public Req closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * The default separator is put first so that a set tailSep overwrites it under the
			 * same key. An unset format or tail leaves its key absent rather than mapping it to
			 * null.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(null != this.format) soup.put("format", this.format);
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(null != this.tailSep) soup.put("tailSep", this.tailSep);
				if(null != this.tail) soup.put("tail", this.tail);
				return soup;
			}
			
			/**
			 * The default separator is assigned before the lookup, so a missing "tailSep" key
			 * still leaves a value. Each value that is present must be a PacketSection or the cast
			 * throws ClassCastException, and absent keys leave the current fields unchanged.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("format")) this.format = ((PacketSection)soup.get("format")).getBytes();
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if(soup.containsKey("tail")) this.tail = ((PacketSection)soup.get("tail")).getBytes();
				return this;
			}
			
		}// end for class data
		
		/**
		 * command always appears, because the default is put first and is replaced only when a
		 * command is set. Values here are byte[] and the nested body is a Map, whereas
		 * fullFromSoup expects PacketSection values.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if(null != this.length) soup.put("length", this.length);
			if(null != this.header) soup.put("header", this.header);
			soup.put("command", Util.hexString2Bytes("5041"));
			if(null != this.command) soup.put("command", this.command);
			if(null != this.data) soup.put("data", this.data.toSoup());
			return soup;
		}
		
		/**
		 * The "data" entry must be a Map of the shape that Data.fullFromSoup reads. It builds a
		 * new attached body, and an absent key keeps the old one.
		 */
		public Req fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
			this.command = Util.hexString2Bytes("5041");
			if(soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
			if(soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			return this;
		}
		
		
	}//end for class req
	
	/**
	 * 响应报文
	 *
	 */
	@SuppressWarnings("all")
	public static class Res {
		
		/**
		 * Same layout as the request. The response differs in its default command and in its body,
		 * which carries an error code instead of a format.
		 */
		private byte[] length = null;
		private byte[] header = null;
		private byte[] command = null;
		private Data data = null;
		
		
		public byte[] getLengthAsBin() {
			return this.length;
		}
	
		public String getLengthAsStr() {
			if(null == this.length) return null;
			return Arrays.toString(this.length);
		}
	
		public String getLengthAsHex() {
			if(null == this.length) return null;
			return Util.bytes2HexString(this.length);
		}
	
		public Res setLength(final byte[] bytes) {
			this.length = bytes;
			return this;
		}
	
		public byte[] getHeaderAsBin() {
			return this.header;
		}
	
		public String getHeaderAsStr() {
			if(null == this.header) return null;
			return Arrays.toString(this.header);
		}
	
		public String getHeaderAsHex() {
			if(null == this.header) return null;
			return Util.bytes2HexString(this.header);
		}
	
		public Res setHeader(final byte[] bytes) {
			this.header = bytes;
			return this;
		}
	
		public byte[] getCommandAsBin() {
			return this.command;
		}
	
		public String getCommandAsStr() {
			if(null == this.command) return null;
			return Arrays.toString(this.command);
		}
	
		public String getCommandAsHex() {
			if(null == this.command) return null;
			return Util.bytes2HexString(this.command);
		}
	
		public Res setCommand(final byte[] bytes) {
			this.command = bytes;
			return this;
		}
	
		/**
		 * As on the request side, this attaches the new body so that getData and toSoup see it.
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

		@SuppressWarnings("all")
		public static class Data {
			
			// Known error codes returned in the response
			public enum ErrorOptions {
				/**
				 * Each constant holds its code bytes. getErrorOptionIndex returns these
				 * declaration positions, so reordering the constants breaks that match.
				 */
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
				
				/**
				 * The array returned by getBin is shared by every caller, so writing into it
				 * changes the constant for all of them.
				 */
				private byte[] bin;
				
				ErrorOptions(final byte[] bin) {
					this.bin = bin;
				}
				
				public byte[] getBin() {
					return this.bin;
				}
			}
			
			/**
			 * Holds the reply's status code, which is compared as hex against the codes listed in
			 * ErrorOptions.
			 */
			private byte[] error = null;
			private byte[] tailSep = null;
			private byte[] tail = null;
			
			private Res wrapper = null;
			
			public Data(final Res wrapper) {
				super();
				this.wrapper = wrapper;
			}
			
			public byte[] getErrorAsBin() {
				return this.error;
			}
		
			public String getErrorAsStr() {
				if(null == this.error) return null;
				return Arrays.toString(this.error);
			}
		
			public String getErrorAsHex() {
				if(null == this.error) return null;
				return Util.bytes2HexString(this.error);
			}
		
			public Data setError(final byte[] bytes) {
				this.error = bytes;
				return this;
			}

			/**
			 * Compares the hex form against each known code in turn, and any code outside the
			 * list, or of another length, gives null. The codes contain only digits, so the letter
			 * case Util uses for hex does not affect matching. For example, an error whose hex is
			 * "3130" returns the parity-error text.
			 */
			public String getErrorCn() {
				if(null == this.error) return null;
				if("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
				if("3034".equals(Util.bytes2HexString(this.error))) return "公钥不符合编码规则";
				if("3036".equals(Util.bytes2HexString(this.error))) return "无效的加密标识";
				if("3037".equals(Util.bytes2HexString(this.error))) return "无效的附加模式标识";
				if("3130".equals(Util.bytes2HexString(this.error))) return "密钥奇偶校验错误";
				if("3133".equals(Util.bytes2HexString(this.error))) return "LMK 错误";
				if("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
				if("3437".equals(Util.bytes2HexString(this.error))) return "DSP 错误";
				if("3736".equals(Util.bytes2HexString(this.error))) return "密钥块长度错误";
				if("3830".equals(Util.bytes2HexString(this.error))) return "输入数据长度错误";
				return null;
			}
			
			/**
			 * The index equals the ordinal of the matching ErrorOptions constant; for example,
			 * "3133" gives 5, and ErrorOptions.values()[5] is the constant for that code. Unknown
			 * codes give null.
			 */
			public Integer getErrorOptionIndex() {
				if(null == this.error) return null;
				if("3030".equals(Util.bytes2HexString(this.error))) return 0;
				if("3034".equals(Util.bytes2HexString(this.error))) return 1;
				if("3036".equals(Util.bytes2HexString(this.error))) return 2;
				if("3037".equals(Util.bytes2HexString(this.error))) return 3;
				if("3130".equals(Util.bytes2HexString(this.error))) return 4;
				if("3133".equals(Util.bytes2HexString(this.error))) return 5;
				if("3135".equals(Util.bytes2HexString(this.error))) return 6;
				if("3437".equals(Util.bytes2HexString(this.error))) return 7;
				if("3736".equals(Util.bytes2HexString(this.error))) return 8;
				if("3830".equals(Util.bytes2HexString(this.error))) return 9;
				return null;
			}

			public byte[] getTailSepAsBin() {
				return this.tailSep;
			}
		
			public String getTailSepAsStr() {
				if(null == this.tailSep) return null;
				return Arrays.toString(this.tailSep);
			}
		
			public String getTailSepAsHex() {
				if(null == this.tailSep) return null;
				return Util.bytes2HexString(this.tailSep);
			}
		
			public Data setTailSep(final byte[] bytes) {
				this.tailSep = bytes;
				return this;
			}
		
			public byte[] getTailAsBin() {
				return this.tail;
			}
		
			public String getTailAsStr() {
				if(null == this.tail) return null;
				return Arrays.toString(this.tail);
			}
		
			public String getTailAsHex() {
				if(null == this.tail) return null;
				return Util.bytes2HexString(this.tail);
			}
		
			public Data setTail(final byte[] bytes) {
				this.tail = bytes;
				return this;
			}
		
			public Res closeBuilding() {
				return this.wrapper;
			}
			
			/**
			 * error$option is written together with error, so an unrecognised code stores a null
			 * index under that key.
			 */
			public Map<String, Object> toSoup() {
				Map<String, Object> soup = new HashMap<>();
				if(null != this.error) {
					soup.put("error", this.error);
					soup.put("error$option", getErrorOptionIndex());
				}
				soup.put("tailSep", Util.hexString2Bytes("3139"));
				if(null != this.tailSep) soup.put("tailSep", this.tailSep);
				if(null != this.tail) soup.put("tail", this.tail);
				return soup;
			}
			
			/**
			 * "error$option" is ignored on reading, because the index is recomputed from error
			 * whenever it is asked for.
			 */
			public Data fullFromSoup(Map<String, Object> soup) {
				if(soup.containsKey("error")) this.error = ((PacketSection)soup.get("error")).getBytes();
				this.tailSep = Util.hexString2Bytes("3139");
				if(soup.containsKey("tailSep")) this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if(soup.containsKey("tail")) this.tail = ((PacketSection)soup.get("tail")).getBytes();
				return this;
			}
			
		}// end for class data
		
		/**
		 * Same pattern as the request, but with the response's own default command.
		 */
		public Map<String, Object> toSoup() {
			Map<String, Object> soup = new HashMap<>();
			if(null != this.length) soup.put("length", this.length);
			if(null != this.header) soup.put("header", this.header);
			soup.put("command", Util.hexString2Bytes("5042"));
			if(null != this.command) soup.put("command", this.command);
			if(null != this.data) soup.put("data", this.data.toSoup());
			return soup;
		}
		
		/**
		 * The default command is set before the lookup so that it survives a missing "command"
		 * key.
		 */
		public Res fullFromSoup(Map<String, Object> soup) {
			if(soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
			this.command = Util.hexString2Bytes("5042");
			if(soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
			if(soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
			return this;
		}
		
	}// end for class res
	

}
