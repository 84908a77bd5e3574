/*
 * Models one request and one response message as byte-array fields, with get and set methods and a
 * conversion to and from a nested string-keyed map. Req and Res each hold length, header and
 * command bytes plus an optional nested Data body. Each Data keeps a reference to its owner, so
 * builder calls can chain setters and then return to the owner through closeBuilding. toSoup
 * writes non-null fields into a HashMap, fills in a default command and tail separator, and pairs
 * each coded field with a "$option" index. fullFromSoup reads the same keys back from a map whose
 * values must be PacketSection objects, with the body as a nested map under "data".
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the Req and Res types, which share nothing at run
 * time.
 */
public class DTOMS
{

  public DTOMS ()
  {
  }

  /**
   * Every field starts null and stays null until a setter or fullFromSoup fills it; toSoup leaves
   * null fields out, except command, which always gets a value.
   */
  public static class Req {

    public Req ()
    {
    }

    /**
     * Stores the given array itself, not a copy, so later changes to the caller's array show up in
     * the getters and in toSoup. Passing null clears the field.
     */
    public Req setLength (byte[] me)
    {
      this.length = me;
      return this;
    }

    public byte[] getLengthAsBin ()
    {
      return this.length;
    }

    /**
     * Arrays.toString prints each byte as a signed decimal, so bytes 0x7F and 0x80 give "[127,
     * -128]". A null field returns null rather than the text "null".
     */
    public String getLengthAsStr ()
    {
      if (this.length == null) return null;
      return Arrays.toString(this.length);
    }

    /**
     * Returns the hex text produced by Util, or null when nothing is set; the getters of the other
     * fields follow the same null rule.
     */
    public String getLengthAsHex ()
    {
      if (this.length == null) return null;
      return Util.bytes2HexString(this.length);
    }

    private byte[] length = null;

    public Req setHeader (byte[] me)
    {
      this.header = me;
      return this;
    }

    public byte[] getHeaderAsBin ()
    {
      return this.header;
    }

    public String getHeaderAsStr ()
    {
      if (this.header == null) return null;
      return Arrays.toString(this.header);
    }

    public String getHeaderAsHex ()
    {
      if (this.header == null) return null;
      return Util.bytes2HexString(this.header);
    }

    private byte[] header = null;

    public Req setCommand (byte[] me)
    {
      this.command = me;
      return this;
    }

    public byte[] getCommandAsBin ()
    {
      return this.command;
    }

    public String getCommandAsStr ()
    {
      if (this.command == null) return null;
      return Arrays.toString(this.command);
    }

    public String getCommandAsHex ()
    {
      if (this.command == null) return null;
      return Util.bytes2HexString(this.command);
    }

    private byte[] command = null;

    /**
     * Replaces any attached Data with a fresh empty one, so body fields set earlier are dropped.
     * The returned Data is the one that toSoup and getData will see.
     */
    public Data buildData ()
    {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * Unlike buildData, the new Data is not stored on this Req, so toSoup and getData ignore it,
     * even though its closeBuilding still returns this Req.
     */
    public Data newDataBuilder ()
    {
      return new Data(this);
    }

    public Data getData ()
    {
      return this.data;
    }

    private Data data = null;


    /**
     * Keys match the field names, and the values are the stored arrays themselves, so changing the
     * map's arrays also changes this Req.
     */
    public Map<String, Object> toSoup ()
    {
      Map<String, Object> soup = new HashMap<>();
      if (this.length != null) soup.put("length", this.length);
      if (this.header != null) soup.put("header", this.header);
      
      // default command code, replaced when one was set
      soup.put("command", Util.hexString2Bytes("4D53"));
      // Putting the same key again overwrites the default entry, so the map always holds exactly
      // one "command" value.
      if (this.command != null) soup.put("command", this.command);
      
      
      // The body goes in as its own nested map, and only when a Data was attached through
      // buildData or fullFromSoup.
      if (this.data != null) soup.put("data", this.data.toSoup());
      return soup;
    }

    /**
     * Each value read here must be a PacketSection and "data" must be a Map. Any other type throws
     * ClassCastException, and a key mapped to null throws NullPointerException. Keys that are
     * absent leave length and header as they were, so a reused Req can mix old and new values.
     */
    public Req fullFromSoup (Map<String, Object> soup)
    {
      if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
      if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();

      // Command is reset to the default before the lookup, so unlike length and header it never
      // keeps an earlier value. For example, a Req with a command already set, read from a map
      // without "command", ends with the default bytes.
      command = Util.hexString2Bytes("4D53");
      if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();

      if (soup.containsKey("data")) {
        // Builds a new Data owned by this Req and replaces the old one entirely rather than
        // merging into it. When "data" is absent, the existing Data is kept.
        this.data = new Data(this).fullFromSoup((Map<String, Object>) (soup.get("data")));
      }

      return this;
    }

    /**
     * Body of the request. The wrapper reference lets setter chains end in closeBuilding and
     * return to the owning Req.
     */
    public static class Data {

      /**
       * Each constant holds a one-byte code, declared in the same order that getBlockOptionIndex
       * numbers them, so values()[idx].getBin() gives back the code for an index. getBin returns
       * the same array on every call, so changing its contents changes the constant for every
       * caller.
       */
      public enum BlockOptions {
        OPV仅一块(Util.hexString2Bytes("30")),
        OPV第一块(Util.hexString2Bytes("31")),
        OPV中间块(Util.hexString2Bytes("32")),
        OPV最后块(Util.hexString2Bytes("33"));
        private byte[] bin;
        BlockOptions(byte[] bs) { this.bin = bs; }
        public byte[] getBin() { return this.bin; }
      }

      /**
       * Any array is accepted. A code outside BlockOptions is stored and serialised as is; only
       * the label and index methods return null for it.
       */
      public Data setBlock (byte[] me)
      {
        this.block = me;
        return this;
      }

      public byte[] getBlockAsBin ()
      {
        return this.block;
      }

      public String getBlockAsStr ()
      {
        if (this.block == null) return null;
        return Arrays.toString(this.block);
      }

      public String getBlockAsHex ()
      {
        if (this.block == null) return null;
        return Util.bytes2HexString(this.block);
      }
      private byte[] block = null;

      /**
       * Converts the field to hex text and compares it with fixed strings, returning a fixed label
       * on a match. A multi-byte value or an unlisted code gives null, and a match also depends on
       * the exact text that Util.bytes2HexString produces.
       */
      public String getBlockCn() {
        if (this.block == null) return null;
        String hex = Util.bytes2HexString(this.block);
        
        if ("30".equals(hex)) {
          return "仅一块";
        }
        if ("31".equals(hex)) {
          return "第一块";
        }
        if ("32".equals(hex)) {
          return "中间块";
        }
        if ("33".equals(hex)) {
          return "最后块";
        }

        return null;
      }

      /**
       * Follows the same comparisons as getBlockCn. For example, a block of {0x32} gives hex "32",
       * which gives 2, the position of OPV中间块 in BlockOptions.
       */
      public Integer getBlockOptionIndex() {
        if (this.block == null) return null;
        String hex = Util.bytes2HexString(this.block);
        if ("30".equals(hex)) {
          return 0;
        }
        if ("31".equals(hex)) {
          return 1;
        }
        if ("32".equals(hex)) {
          return 2;
        }
        if ("33".equals(hex)) {
          return 3;
        }
        return null;
      }

      public Data setKeyType (byte[] me)
      {
        this.keyType = me;
        return this;
      }

      public byte[] getKeyTypeAsBin ()
      {
        return this.keyType;
      }

      public String getKeyTypeAsStr ()
      {
        if (this.keyType == null) return null;
        return Arrays.toString(this.keyType);
      }

      public String getKeyTypeAsHex ()
      {
        if (this.keyType == null) return null;
        return Util.bytes2HexString(this.keyType);
      }
      private byte[] keyType = null;

      /**
       * Two one-byte codes, numbered 0 and 1 by getKeyTypeOptionIndex in declaration order.
       */
      public enum KeyTypeOptions {
        OPVTAK(Util.hexString2Bytes("30")),
        OPVZAK(Util.hexString2Bytes("31"));
        private byte[] bin;
        KeyTypeOptions(byte[] bs) { this.bin = bs; }
        public byte[] getBin() { return this.bin; }
      }

      /**
       * The label is the key type name taken from the constant name without its OPV prefix; an
       * unknown code gives null.
       */
      public String getKeyTypeCn() {
        if (this.keyType == null) return null;
        String hex = Util.bytes2HexString(this.keyType);
        
        if ("30".equals(hex)) {
          return "TAK";
        }
        if ("31".equals(hex)) {
          return "ZAK";
        }

        return null;
      }

      public Integer getKeyTypeOptionIndex() {
        if (this.keyType == null) return null;
        String hex = Util.bytes2HexString(this.keyType);
        if ("30".equals(hex)) {
          return 0;
        }
        if ("31".equals(hex)) {
          return 1;
        }
        return null;
      }

      public Data setMode (byte[] me)
      {
        this.mode = me;
        return this;
      }

      public byte[] getModeAsBin ()
      {
        return this.mode;
      }

      public String getModeAsStr ()
      {
        if (this.mode == null) return null;
        return Arrays.toString(this.mode);
      }

      public String getModeAsHex ()
      {
        if (this.mode == null) return null;
        return Util.bytes2HexString(this.mode);
      }
      private byte[] mode = null;

      /**
       * Four one-byte codes, numbered 0 to 3 by getModeOptionIndex in declaration order.
       */
      public enum ModeOptions {
        OPV单倍长度DES密钥AnsiX99(Util.hexString2Bytes("30")),
        OPV双倍长度DES密钥AnsiX919(Util.hexString2Bytes("31")),
        OPVSM4CBC弱填充0x00银联(Util.hexString2Bytes("32")),
        OPV3DESCBC弱填充0x00银联(Util.hexString2Bytes("33"));
        private byte[] bin;
        ModeOptions(byte[] bs) { this.bin = bs; }
        public byte[] getBin() { return this.bin; }
      }

      /**
       * Returns a fixed descriptive label for each of the four mode codes, or null for any other
       * value.
       */
      public String getModeCn() {
        if (this.mode == null) return null;
        String hex = Util.bytes2HexString(this.mode);
        
        if ("30".equals(hex)) {
          return "单倍长度DES密钥.Ansi X9.9";
        }
        if ("31".equals(hex)) {
          return "双倍长度DES密钥,Ansi X9.19";
        }
        if ("32".equals(hex)) {
          return " SM4-CBC,弱填充0x00，银联";
        }
        if ("33".equals(hex)) {
          return "3DES-CBC, ,弱填充0x00，银联";
        }

        return null;
      }

      public Integer getModeOptionIndex() {
        if (this.mode == null) return null;
        String hex = Util.bytes2HexString(this.mode);
        if ("30".equals(hex)) {
          return 0;
        }
        if ("31".equals(hex)) {
          return 1;
        }
        if ("32".equals(hex)) {
          return 2;
        }
        if ("33".equals(hex)) {
          return 3;
        }
        return null;
      }

      public Data setDataType (byte[] me)
      {
        this.dataType = me;
        return this;
      }

      public byte[] getDataTypeAsBin ()
      {
        return this.dataType;
      }

      public String getDataTypeAsStr ()
      {
        if (this.dataType == null) return null;
        return Arrays.toString(this.dataType);
      }

      public String getDataTypeAsHex ()
      {
        if (this.dataType == null) return null;
        return Util.bytes2HexString(this.dataType);
      }
      private byte[] dataType = null;

      /**
       * Two one-byte codes, numbered 0 and 1 by getDataTypeOptionIndex in declaration order.
       */
      public enum DataTypeOptions {
        OPV二进制(Util.hexString2Bytes("30")),
        OPV十六进制(Util.hexString2Bytes("31"));
        private byte[] bin;
        DataTypeOptions(byte[] bs) { this.bin = bs; }
        public byte[] getBin() { return this.bin; }
      }

      public String getDataTypeCn() {
        if (this.dataType == null) return null;
        String hex = Util.bytes2HexString(this.dataType);
        
        if ("30".equals(hex)) {
          return "二进制";
        }
        if ("31".equals(hex)) {
          return "十六进制";
        }

        return null;
      }

      public Integer getDataTypeOptionIndex() {
        if (this.dataType == null) return null;
        String hex = Util.bytes2HexString(this.dataType);
        if ("30".equals(hex)) {
          return 0;
        }
        if ("31".equals(hex)) {
          return 1;
        }
        return null;
      }

      /**
       * Key, iv, msgLen and msg have no option table, so toSoup writes them without a "$option"
       * entry and no label method exists for them.
       */
      public Data setKey (byte[] me)
      {
        this.key = me;
        return this;
      }

      public byte[] getKeyAsBin ()
      {
        return this.key;
      }

      public String getKeyAsStr ()
      {
        if (this.key == null) return null;
        return Arrays.toString(this.key);
      }

      public String getKeyAsHex ()
      {
        if (this.key == null) return null;
        return Util.bytes2HexString(this.key);
      }
      private byte[] key = null;

      public Data setIv (byte[] me)
      {
        this.iv = me;
        return this;
      }

      public byte[] getIvAsBin ()
      {
        return this.iv;
      }

      public String getIvAsStr ()
      {
        if (this.iv == null) return null;
        return Arrays.toString(this.iv);
      }

      public String getIvAsHex ()
      {
        if (this.iv == null) return null;
        return Util.bytes2HexString(this.iv);
      }
      private byte[] iv = null;

      public Data setMsgLen (byte[] me)
      {
        this.msgLen = me;
        return this;
      }

      public byte[] getMsgLenAsBin ()
      {
        return this.msgLen;
      }

      public String getMsgLenAsStr ()
      {
        if (this.msgLen == null) return null;
        return Arrays.toString(this.msgLen);
      }

      public String getMsgLenAsHex ()
      {
        if (this.msgLen == null) return null;
        return Util.bytes2HexString(this.msgLen);
      }
      private byte[] msgLen = null;

      public Data setMsg (byte[] me)
      {
        this.msg = me;
        return this;
      }

      public byte[] getMsgAsBin ()
      {
        return this.msg;
      }

      public String getMsgAsStr ()
      {
        if (this.msg == null) return null;
        return Arrays.toString(this.msg);
      }

      public String getMsgAsHex ()
      {
        if (this.msg == null) return null;
        return Util.bytes2HexString(this.msg);
      }
      private byte[] msg = null;

      public Data setTailSep (byte[] me)
      {
        this.tailSep = me;
        return this;
      }

      public byte[] getTailSepAsBin ()
      {
        return this.tailSep;
      }

      public String getTailSepAsStr ()
      {
        if (this.tailSep == null) return null;
        return Arrays.toString(this.tailSep);
      }

      public String getTailSepAsHex ()
      {
        if (this.tailSep == null) return null;
        return Util.bytes2HexString(this.tailSep);
      }
      private byte[] tailSep = null;

      public Data setTail (byte[] me)
      {
        this.tail = me;
        return this;
      }

      public byte[] getTailAsBin ()
      {
        return this.tail;
      }

      public String getTailAsStr ()
      {
        if (this.tail == null) return null;
        return Arrays.toString(this.tail);
      }

      public String getTailAsHex ()
      {
        if (this.tail == null) return null;
        return Util.bytes2HexString(this.tail);
      }
      private byte[] tail = null;

      /**
       * Returns the owner so a chain can go back to it, as in
       * req.buildData().setBlock(b).setMode(m).closeBuilding().toSoup().
       */
      public Req closeBuilding ()
      {
        return this.wrapper;
      }

      /**
       * Set only by the constructor. It is null only when null was passed in, and then
       * closeBuilding returns null.
       */
      private Req wrapper = null;

      public Data (Req wrapper) { this.wrapper = wrapper; }


      /**
       * For each of the four coded fields that is set, puts the raw bytes under the field name and
       * the option index under the name plus "$option". An unrecognised code yields a null index,
       * and HashMap stores it, so the "$option" key is present with a null value.
       */
      public Map<String, Object> toSoup ()
      {
        Map<String, Object> soup = new HashMap<>();
        if (this.block  != null) {
          soup.put("block", this.block);
          Integer idx = this.getBlockOptionIndex();
          // For example, a mode of {0x31} puts the bytes under "mode" and 1 under "mode$option".
          soup.put("block" + "$option", idx);
        }
        if (this.keyType  != null) {
          soup.put("keyType", this.keyType);
          Integer idx = this.getKeyTypeOptionIndex();
          soup.put("keyType" + "$option", idx);
        }
        if (this.mode  != null) {
          soup.put("mode", this.mode);
          Integer idx = this.getModeOptionIndex();
          soup.put("mode" + "$option", idx);
        }
        if (this.dataType  != null) {
          soup.put("dataType", this.dataType);
          Integer idx = this.getDataTypeOptionIndex();
          soup.put("dataType" + "$option", idx);
        }
        // Free-form fields are copied only when non-null, as the stored arrays themselves.
        if (this.key  != null) soup.put("key", this.key);
        if (this.iv  != null) soup.put("iv", this.iv);
        if (this.msgLen  != null) soup.put("msgLen", this.msgLen);
        if (this.msg  != null) soup.put("msg", this.msg);

        // default tail separator, replaced when one was set
        soup.put("tailSep", Util.hexString2Bytes("3139"));
        if (this.tailSep  != null) soup.put("tailSep", this.tailSep);

        if (this.tail  != null) soup.put("tail", this.tail);

        return soup;
      }

      /**
       * Uses the same casting rules as Req.fullFromSoup. The "$option" entries that toSoup writes
       * are never read here, and absent keys leave fields unchanged, except tailSep.
       */
      public Data fullFromSoup (Map<String, Object> soup)
      {
        if (soup.containsKey("block")) this.block = ((PacketSection) soup.get("block")).getBytes();
        if (soup.containsKey("keyType")) this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
        if (soup.containsKey("mode")) this.mode = ((PacketSection) soup.get("mode")).getBytes();
        if (soup.containsKey("dataType")) this.dataType = ((PacketSection) soup.get("dataType")).getBytes();
        if (soup.containsKey("key")) this.key = ((PacketSection) soup.get("key")).getBytes();
        if (soup.containsKey("iv")) this.iv = ((PacketSection) soup.get("iv")).getBytes();
        if (soup.containsKey("msgLen")) this.msgLen = ((PacketSection) soup.get("msgLen")).getBytes();
        if (soup.containsKey("msg")) this.msg = ((PacketSection) soup.get("msg")).getBytes();

        // Reset to the default first, so after this call tailSep is never null and never keeps an
        // earlier value.
        tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();

        if (soup.containsKey("tail")) this.tail = ((PacketSection) soup.get("tail")).getBytes();

        return this;
      }

    }

  }
/******分割线***********分割线****（以上为请求部分，以下为响应部分）***********分割线*******************分割线****************/


  public static class Res {

    /**
     * Mirrors Req field by field and method by method, with a different default command and a Data
     * body that carries an error code, MAB, separator and tail.
     */
    public Res ()
    {
    }

    public Res setLength (byte[] me)
    {
      this.length = me;
      return this;
    }

    public byte[] getLengthAsBin ()
    {
      return this.length;
    }

    public String getLengthAsStr ()
    {
      if (this.length == null) return null;
      return Arrays.toString(this.length);
    }

    public String getLengthAsHex ()
    {
      if (this.length == null) return null;
      return Util.bytes2HexString(this.length);
    }

    private byte[] length = null;

    public Res setHeader (byte[] me)
    {
      this.header = me;
      return this;
    }

    public byte[] getHeaderAsBin ()
    {
      return this.header;
    }

    public String getHeaderAsStr ()
    {
      if (this.header == null) return null;
      return Arrays.toString(this.header);
    }

    public String getHeaderAsHex ()
    {
      if (this.header == null) return null;
      return Util.bytes2HexString(this.header);
    }

    private byte[] header = null;

    public Res setCommand (byte[] me)
    {
      this.command = me;
      return this;
    }

    public byte[] getCommandAsBin ()
    {
      return this.command;
    }

    public String getCommandAsStr ()
    {
      if (this.command == null) return null;
      return Arrays.toString(this.command);
    }

    public String getCommandAsHex ()
    {
      if (this.command == null) return null;
      return Util.bytes2HexString(this.command);
    }

    private byte[] command = null;

    /**
     * Like Req.buildData, this discards any attached body and stores a new empty one.
     */
    public Data buildData ()
    {
      this.data = new Data(this);
      return this.data;
    }

    public Data newDataBuilder ()
    {
      return new Data(this);
    }

    public Data getData ()
    {
      return this.data;
    }

    private Data data = null;


    /**
     * The default command bytes differ from Req's, so a Res map carries its own default when no
     * command was set.
     */
    public Map<String, Object> toSoup ()
    {
      Map<String, Object> soup = new HashMap<>();
      if (this.length != null) soup.put("length", this.length);
      if (this.header != null) soup.put("header", this.header);
      
      // default command code, replaced when one was set
      soup.put("command", Util.hexString2Bytes("4D54"));
      if (this.command != null) soup.put("command", this.command);

      
      if (this.data != null) soup.put("data", this.data.toSoup());
      return soup;
    }

    public Res fullFromSoup (Map<String, Object> soup)
    {
      if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
      if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();

      // Same reset as in Req: a command held before this call is lost unless the map supplies
      // "command".
      this.command = Util.hexString2Bytes("4D54");
      if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();

    
      if (soup.containsKey("data")) {
        this.data = new Data(this).fullFromSoup((Map<String, Object>) (soup.get("data")));
      }

      return this;
    }

    /**
     * Response body. Only error has an option table; MAB and tail are free-form bytes.
     */
    public static class Data {

      /**
       * Twelve two-byte codes, in the order getErrorOptionIndex numbers them from 0 to 11, so
       * values()[idx] is the matching constant.
       */
      public enum ErrorOptions {
        OPV无错误(Util.hexString2Bytes("3030")),
        OPV无效消息类型代码(Util.hexString2Bytes("3033")),
        OPV无效密钥类型代码(Util.hexString2Bytes("3034")),
        OPV无效消息块号(Util.hexString2Bytes("3035")),
        OPV无效密钥长度代码(Util.hexString2Bytes("3036")),
        OPVZAK奇偶校验错(Util.hexString2Bytes("3130")),
        OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
        OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
        OPV输入数据错(Util.hexString2Bytes("3135")),
        OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
        OPV无效密钥长度(Util.hexString2Bytes("3237")),
        OPV输入数据长度错误(Util.hexString2Bytes("3830"));
        private byte[] bin;
        ErrorOptions(byte[] bs) { this.bin = bs; }
        public byte[] getBin() { return this.bin; }
      }

      public Data setError (byte[] me)
      {
        this.error = me;
        return this;
      }

      public byte[] getErrorAsBin ()
      {
        return this.error;
      }

      public String getErrorAsStr ()
      {
        if (this.error == null) return null;
        return Arrays.toString(this.error);
      }

      public String getErrorAsHex ()
      {
        if (this.error == null) return null;
        return Util.bytes2HexString(this.error);
      }
      private byte[] error = null;

      /**
       * Compares the two-byte hex text with each of the twelve codes and returns the matching
       * fixed label. A one-byte value or an unknown code gives null.
       */
      public String getErrorCn() {
        if (this.error == null) return null;
        String hex = Util.bytes2HexString(this.error);
        
        if ("3030".equals(hex)) {
          return "无错误";
        }
        if ("3033".equals(hex)) {
          return "无效消息类型代码";
        }
        if ("3034".equals(hex)) {
          return "无效密钥类型代码";
        }
        if ("3035".equals(hex)) {
          return "无效消息块号";
        }
        if ("3036".equals(hex)) {
          return "无效密钥长度代码";
        }
        if ("3130".equals(hex)) {
          return "ZAK奇偶校验错";
        }
        if ("3132".equals(hex)) {
          return "用户存储区没有装载密钥";
        }
        if ("3133".equals(hex)) {
          return "LMK错误；报告给管理员";
        }
        if ("3135".equals(hex)) {
          return "输入数据错";
        }
        if ("3231".equals(hex)) {
          return "无效的用户存储索引";
        }
        if ("3237".equals(hex)) {
          return "无效密钥长度";
        }
        if ("3830".equals(hex)) {
          return "输入数据长度错误";
        }

        return null;
      }

      /**
       * For example, an error of {0x31, 0x35} gives hex "3135", which gives 8, the position of
       * OPV输入数据错 in ErrorOptions.
       */
      public Integer getErrorOptionIndex() {
        if (this.error == null) return null;
        String hex = Util.bytes2HexString(this.error);
        if ("3030".equals(hex)) {
          return 0;
        }
        if ("3033".equals(hex)) {
          return 1;
        }
        if ("3034".equals(hex)) {
          return 2;
        }
        if ("3035".equals(hex)) {
          return 3;
        }
        if ("3036".equals(hex)) {
          return 4;
        }
        if ("3130".equals(hex)) {
          return 5;
        }
        if ("3132".equals(hex)) {
          return 6;
        }
        if ("3133".equals(hex)) {
          return 7;
        }
        if ("3135".equals(hex)) {
          return 8;
        }
        if ("3231".equals(hex)) {
          return 9;
        }
        if ("3237".equals(hex)) {
          return 10;
        }
        if ("3830".equals(hex)) {
          return 11;
        }
        return null;
      }

      /**
       * The field is named mAB, but toSoup and fullFromSoup both use the key "MAB", so any map
       * built elsewhere must use that spelling.
       */
      public Data setMAB (byte[] me)
      {
        this.mAB = me;
        return this;
      }

      public byte[] getMABAsBin ()
      {
        return this.mAB;
      }

      public String getMABAsStr ()
      {
        if (this.mAB == null) return null;
        return Arrays.toString(this.mAB);
      }

      public String getMABAsHex ()
      {
        if (this.mAB == null) return null;
        return Util.bytes2HexString(this.mAB);
      }
      private byte[] mAB = null;

      public Data setTailSep (byte[] me)
      {
        this.tailSep = me;
        return this;
      }

      public byte[] getTailSepAsBin ()
      {
        return this.tailSep;
      }

      public String getTailSepAsStr ()
      {
        if (this.tailSep == null) return null;
        return Arrays.toString(this.tailSep);
      }

      public String getTailSepAsHex ()
      {
        if (this.tailSep == null) return null;
        return Util.bytes2HexString(this.tailSep);
      }
      private byte[] tailSep = null;

      public Data setTail (byte[] me)
      {
        this.tail = me;
        return this;
      }

      public byte[] getTailAsBin ()
      {
        return this.tail;
      }

      public String getTailAsStr ()
      {
        if (this.tail == null) return null;
        return Arrays.toString(this.tail);
      }

      public String getTailAsHex ()
      {
        if (this.tail == null) return null;
        return Util.bytes2HexString(this.tail);
      }
      private byte[] tail = null;

      public Res closeBuilding ()
      {
        return this.wrapper;
      }

      private Res wrapper = null;

      public Data (Res wrapper) { this.wrapper = wrapper; }


      /**
       * The error code is paired with "error$option", which may hold null for an unlisted code.
       * The MAB bytes go under "MAB", and tailSep always gets a value.
       */
      public Map<String, Object> toSoup ()
      {
        Map<String, Object> soup = new HashMap<>();
        if (this.error  != null) {
          soup.put("error", this.error);
          Integer idx = this.getErrorOptionIndex();
          soup.put("error" + "$option", idx);
        }
        if (this.mAB  != null) soup.put("MAB", this.mAB);

        
        // default tail separator, replaced when one was set
        soup.put("tailSep", Util.hexString2Bytes("3139"));
        if (this.tailSep  != null) soup.put("tailSep", this.tailSep);
        

        if (this.tail  != null) soup.put("tail", this.tail);

        return soup;
      }

      /**
       * Reads "error", "MAB", "tailSep" and "tail" as PacketSection values; any other type throws
       * ClassCastException. Absent keys leave error, MAB and tail as they were.
       */
      public Data fullFromSoup (Map<String, Object> soup)
      {
        if (soup.containsKey("error")) this.error = ((PacketSection) soup.get("error")).getBytes();
        if (soup.containsKey("MAB")) this.mAB = ((PacketSection) soup.get("MAB")).getBytes();

        // As in the request body, tailSep is reset to the default before the map is consulted.
        tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();

        if (soup.containsKey("tail")) this.tail = ((PacketSection) soup.get("tail")).getBytes();

        return this;
      }

    }

  }
/*************分割线**********（以上为响应部分，以上为响应部分）**********分割线********************/





}
