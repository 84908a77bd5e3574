/*
 * Holds the fields of one request and one response as raw byte arrays, each with a hex view and an
 * Arrays.toString view, and converts them to and from nested string-keyed maps. Req and Res each
 * carry length, header and command, plus a nested Data object for the body fields. A Data keeps a
 * back-reference to its owner, so a setter chain can return to the owner through closeBuilding.
 * toSoup writes only non-null fields, except command and tailSep, which get a default when unset,
 * and fullFromSoup reads PacketSection values and the nested "data" map back. The response Data
 * also maps its error bytes to a Chinese message and to a position in ErrorOptions.
 */
package gallador.welbera.main.dto;

/**
 * DTO60 itself has no state; it only groups the Req and Res types.
 */
public class DTO60 {
  /**
   * Outgoing message; every field starts null and is filled by chained setters or by fullFromSoup.
   */
  public static class Req {
    /**
     * Stored by reference: the getter returns the same array passed to setLength, so a caller that
     * later changes that array changes this field too.
     */
    private byte[] length = null;
    public byte[] getLengthAsBin() {
      return this.length;
    }
    /**
     * Arrays.toString gives signed decimal values, so bytes {1, -1} become "[1, -1]"; an unset
     * field yields null rather than the text "null".
     */
    public String getLengthAsStr() {
      return null == this.length ? null : java.util.Arrays.toString(this.length);
    }
    /**
     * A null field returns null instead of reaching bytes2HexString.
     */
    public String getLengthAsHex() {
      return null == this.length ? null : com.welbera.proto.Util.bytes2HexString(this.length);
    }
    /**
     * Returns this so setters can be chained; no length or content check is made.
     */
    public Req setLength(byte[] bytes) {
      this.length = bytes;
      return this;
    }
  
    private byte[] header = null;
    public byte[] getHeaderAsBin() {
      return this.header;
    }
    public String getHeaderAsStr() {
      return null == this.header ? null : java.util.Arrays.toString(this.header);
    }
    public String getHeaderAsHex() {
      return null == this.header ? null : com.welbera.proto.Util.bytes2HexString(this.header);
    }
    public Req setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }
  
    /**
     * command is the only top-level field with a default: toSoup and fullFromSoup use the bytes of
     * hex "3630" when it is unset or absent.
     */
    private byte[] command = null;
    public byte[] getCommandAsBin() {
      return this.command;
    }
    public String getCommandAsStr() {
      return null == this.command ? null : java.util.Arrays.toString(this.command);
    }
    public String getCommandAsHex() {
      return null == this.command ? null : com.welbera.proto.Util.bytes2HexString(this.command);
    }
    public Req setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }
  
    /**
     * Remains null until buildData or fullFromSoup sets it; while null, toSoup leaves out the
     * "data" key.
     */
    private Data data = null;
    /**
     * Replaces any existing Data with a new empty one, so values set on the previous Data are no
     * longer part of this Req.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }
    /**
     * Unlike buildData, the new Data is not stored, so getData and toSoup do not see it; its
     * closeBuilding still returns this Req.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }
    public Data getData() {
      return this.data;
    }
    /**
     * Request body, holding tailSep and tail, each with the same getter and setter pattern as the
     * top-level fields.
     */
    public static class Data {
      private byte[] tailSep = null;
      public byte[] getTailSepAsBin() {
        return this.tailSep;
      }
      public String getTailSepAsStr() {
        return null == this.tailSep ? null : java.util.Arrays.toString(this.tailSep);
      }
      public String getTailSepAsHex() {
        return null == this.tailSep ? null : com.welbera.proto.Util.bytes2HexString(this.tailSep);
      }
      public Data setTailSep(byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }
      private byte[] tail = null;
      public byte[] getTailAsBin() {
        return this.tail;
      }
      public String getTailAsStr() {
        return null == this.tail ? null : java.util.Arrays.toString(this.tail);
      }
      public String getTailAsHex() {
        return null == this.tail ? null : com.welbera.proto.Util.bytes2HexString(this.tail);
      }
      public Data setTail(byte[] bytes) {
        this.tail = bytes;
        return this;
      }
      /**
       * Back-reference to the owning Req; only closeBuilding reads it.
       */
      private Req wrapper = null;
      public Data(final Req wrapper) {
        this.wrapper = wrapper;
      }
      /**
       * Lets a chain such as req.buildData().setTail(b).closeBuilding() end back on the Req.
       */
      public Req closeBuilding() {
        return this.wrapper;
      }
      /**
       * A new HashMap is built on each call; the default is put first and then overwritten when
       * tailSep is set, so "tailSep" is always present, while "tail" appears only when set.
       */
      public java.util.Map<String, Object> toSoup() {
        final java.util.Map<String, Object> soup = new java.util.HashMap<>();
        soup.put("tailSep",                       // default
          com.welbera.proto.Util.hexString2Bytes("3139"));
        if (null != this.tailSep) {
          soup.put("tailSep", this.tailSep);
        }
        if (null != this.tail) {
          soup.put("tail", this.tail);
        }
        return soup;
      }
      /**
       * Every value in the map must be a com.welbera.proto.PacketSection. A map built by toSoup
       * holds plain byte[] values, so passing it back in fails the cast. Fields whose key is
       * absent keep whatever they held before.
       */
      public Data fullFromSoup(final java.util.Map<String, Object> soup) {
        // The default is applied before the lookup, so a map without "tailSep" resets this field
        // instead of leaving its earlier value.
        this.tailSep =                            // default
          com.welbera.proto.Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          // A key present with a null value throws NullPointerException when getBytes is called.
          this.tailSep = ((
            (com.welbera.proto.PacketSection)
              soup.get("tailSep"))
                .getBytes());
        }
        if (soup.containsKey("tail")) {
          this.tail = ((
            (com.welbera.proto.PacketSection)
              soup.get("tail"))
                .getBytes());
        }
        return this;
      }
    }

    /**
     * The nested Data is converted on its own, so "data" holds a Map rather than the Data object;
     * the arrays are put by reference.
     */
    public java.util.Map<String, Object> toSoup() {
      final java.util.Map<String, Object> soup = new java.util.HashMap<>();
      if (null != this.length) {
        soup.put("length", this.length);
      }
      if (null != this.header) {
        soup.put("header", this.header);
      }
      // Put before the check so that "command" is present even when no command was set.
      soup.put("command",                         // default
        com.welbera.proto.Util.hexString2Bytes("3630"));
      if (null != this.command) {
        soup.put("command", this.command);
      }
      if (null != this.data) {
        soup.put("data", this.data.toSoup());
      }
      return soup;
    }
    /**
     * Accepts the same kind of map as Data.fullFromSoup; length and header keep their earlier
     * values when their keys are absent.
     */
    public Req fullFromSoup(final java.util.Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((
          (com.welbera.proto.PacketSection)
            soup.get("length"))
              .getBytes());
      }
      if (soup.containsKey("header")) {
        this.header = ((
          (com.welbera.proto.PacketSection)
            soup.get("header"))
              .getBytes());
      }
      // Reset to the default first, so a map without "command" does not keep the earlier command.
      this.command =                              // default
        com.welbera.proto.Util.hexString2Bytes("3630");
      if (soup.containsKey("command")) {
        this.command = ((
          (com.welbera.proto.PacketSection)
            soup.get("command"))
              .getBytes());
      }
      // A new Data is built whenever "data" is present, replacing any previous one; when the key
      // is absent the existing data stays. The unchecked cast needs the value to be a Map, or a
      // ClassCastException is thrown.
      if (soup.containsKey("data")) {
        this.data = (new Data(this))
          .fullFromSoup((java.util.Map<String, Object>)
            soup.get("data"));
      }
      return this;
    }
  }

  /**
   * Response counterpart with the same top-level fields; its command default is the bytes of hex
   * "3631", and its Data adds error, DK and keyCheck.
   */
  public static class Res {
    private byte[] length = null;
    public byte[] getLengthAsBin() {
      return this.length;
    }
    public String getLengthAsStr() {
      return null == this.length ? null : java.util.Arrays.toString(this.length);
    }
    public String getLengthAsHex() {
      return null == this.length ? null : com.welbera.proto.Util.bytes2HexString(this.length);
    }
    public Res setLength(byte[] bytes) {
      this.length = bytes;
      return this;
    }
  
    private byte[] header = null;
    public byte[] getHeaderAsBin() {
      return this.header;
    }
    public String getHeaderAsStr() {
      return null == this.header ? null : java.util.Arrays.toString(this.header);
    }
    public String getHeaderAsHex() {
      return null == this.header ? null : com.welbera.proto.Util.bytes2HexString(this.header);
    }
    public Res setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }
  
    private byte[] command = null;
    public byte[] getCommandAsBin() {
      return this.command;
    }
    public String getCommandAsStr() {
      return null == this.command ? null : java.util.Arrays.toString(this.command);
    }
    public String getCommandAsHex() {
      return null == this.command ? null : com.welbera.proto.Util.bytes2HexString(this.command);
    }
    public Res setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }
  
    private Data data = null;
    /**
     * Same as in Req: discards any earlier Data and stores a new empty one.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }
    /**
     * The returned Data is not stored, so toSoup ignores it unless it is set through fullFromSoup
     * or buildData.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }
    public Data getData() {
      return this.data;
    }
    /**
     * Response body; error is interpreted by getErrorCn and getErrorOptionIndex.
     */
    public static class Data {
      private byte[] error = null;
      public byte[] getErrorAsBin() {
        return this.error;
      }
      public String getErrorAsStr() {
        return null == this.error ? null : java.util.Arrays.toString(this.error);
      }
      public String getErrorAsHex() {
        return null == this.error ? null : com.welbera.proto.Util.bytes2HexString(this.error);
      }
      public Data setError(byte[] bytes) {
        this.error = bytes;
        return this;
      }
      /**
       * Converts error to hex once for each comparison and checks it against the eleven codes also
       * listed in ErrorOptions. For example, bytes whose hex form is "3133" return the LMK
       * message. Because the codes contain only digits, the letter case of the hex output does not
       * change the match. Any other value returns null.
       */
      public String getErrorCn() {
        if (null == this.error) {
          return null;
        }
        if ("3030".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "无错误";
        }
        if ("3033".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "无效的成份号";
        }
        if ("3130".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "成份奇偶校验错";
        }
        if ("3132".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "用户存储区没有装载密钥";
        }
        if ("3133".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "LMK 错误";
        }
        if ("3135".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "输入数据错";
        }
        if ("3137".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "不在授权状态";
        }
        if ("3231".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "无效的用户存储索引";
        }
        if ("3236".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "无效的密钥方案";
        }
        if ("3537".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "传输保护秘钥校验值和和实际不一致";
        }
        if ("3830".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return "输入数据长度错误";
        }
        return null;
      }
      /**
       * Constants are declared in the same order as the checks in getErrorOptionIndex, so each
       * constant's ordinal() equals the index that method returns for its bytes.
       */
      public enum ErrorOptions
        {
          OPV无错误(                  com.welbera.proto.Util.hexString2Bytes("3030")),
          OPV无效的成份号(                com.welbera.proto.Util.hexString2Bytes("3033")),
          OPV成份奇偶校验错(               com.welbera.proto.Util.hexString2Bytes("3130")),
          OPV用户存储区没有装载密钥(           com.welbera.proto.Util.hexString2Bytes("3132")),
          OPVLMK错误(                 com.welbera.proto.Util.hexString2Bytes("3133")),
          OPV输入数据错(                com.welbera.proto.Util.hexString2Bytes("3135")),
          OPV不在授权状态(               com.welbera.proto.Util.hexString2Bytes("3137")),
          OPV无效的用户存储索引(            com.welbera.proto.Util.hexString2Bytes("3231")),
          OPV无效的密钥方案(              com.welbera.proto.Util.hexString2Bytes("3236")),
          OPV传输保护秘钥校验值和和实际不一致(com.welbera.proto.Util.hexString2Bytes("3537")),
          OPV输入数据长度错误(             com.welbera.proto.Util.hexString2Bytes("3830")),
          ;
          /**
           * getBin returns this array itself, so changing it changes the constant for every user.
           */
          private byte[] bin = null;
          private ErrorOptions(final byte[] bin) {
            this.bin = bin;
          }
          public byte[] getBin() {
            return this.bin;
          }
        }
      /**
       * Follows the same chain of comparisons as getErrorCn. For example, "3133" gives 4, the same
       * as OPVLMK错误.ordinal(). null is returned both when error is unset and when the code is not
       * recognized, so callers cannot tell these two cases apart.
       */
      public Integer getErrorOptionIndex() {
        if (null == this.error) {
          return null;
        }
        if ("3030".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 0;
        }
        if ("3033".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 1;
        }
        if ("3130".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 2;
        }
        if ("3132".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 3;
        }
        if ("3133".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 4;
        }
        if ("3135".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 5;
        }
        if ("3137".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 6;
        }
        if ("3231".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 7;
        }
        if ("3236".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 8;
        }
        if ("3537".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 9;
        }
        if ("3830".equals(
          com.welbera.proto.Util.bytes2HexString(
            this.error))) {
                return 10;
        }
        return null;
      }
      /**
       * Written and read under the map key "DK", not "dK".
       */
      private byte[] dK = null;
      public byte[] getDKAsBin() {
        return this.dK;
      }
      public String getDKAsStr() {
        return null == this.dK ? null : java.util.Arrays.toString(this.dK);
      }
      public String getDKAsHex() {
        return null == this.dK ? null : com.welbera.proto.Util.bytes2HexString(this.dK);
      }
      public Data setDK(byte[] bytes) {
        this.dK = bytes;
        return this;
      }
      /**
       * Plain byte field with no default; it is left out of toSoup when null.
       */
      private byte[] keyCheck = null;
      public byte[] getKeyCheckAsBin() {
        return this.keyCheck;
      }
      public String getKeyCheckAsStr() {
        return null == this.keyCheck ? null : java.util.Arrays.toString(this.keyCheck);
      }
      public String getKeyCheckAsHex() {
        return null == this.keyCheck ? null : com.welbera.proto.Util.bytes2HexString(this.keyCheck);
      }
      public Data setKeyCheck(byte[] bytes) {
        this.keyCheck = bytes;
        return this;
      }
      private byte[] tailSep = null;
      public byte[] getTailSepAsBin() {
        return this.tailSep;
      }
      public String getTailSepAsStr() {
        return null == this.tailSep ? null : java.util.Arrays.toString(this.tailSep);
      }
      public String getTailSepAsHex() {
        return null == this.tailSep ? null : com.welbera.proto.Util.bytes2HexString(this.tailSep);
      }
      public Data setTailSep(byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }
      private byte[] tail = null;
      public byte[] getTailAsBin() {
        return this.tail;
      }
      public String getTailAsStr() {
        return null == this.tail ? null : java.util.Arrays.toString(this.tail);
      }
      public String getTailAsHex() {
        return null == this.tail ? null : com.welbera.proto.Util.bytes2HexString(this.tail);
      }
      public Data setTail(byte[] bytes) {
        this.tail = bytes;
        return this;
      }
      private Res wrapper = null;
      public Data(final Res wrapper) {
        this.wrapper = wrapper;
      }
      public Res closeBuilding() {
        return this.wrapper;
      }
      /**
       * Same pattern as the request body, with extra keys for error, DK and keyCheck.
       */
      public java.util.Map<String, Object> toSoup() {
        final java.util.Map<String, Object> soup = new java.util.HashMap<>();
        if (null != this.error) {
          soup.put("error", this.error);
          // Holds the computed index next to the raw bytes; for an unrecognized code the value is
          // null, which HashMap accepts.
          soup.put("error$option", 
            this.getErrorOptionIndex());
        }
        if (null != this.dK) {
          soup.put("DK", this.dK);
        }
        if (null != this.keyCheck) {
          soup.put("keyCheck", this.keyCheck);
        }
        soup.put("tailSep",                       // default
          com.welbera.proto.Util.hexString2Bytes("3139"));
        if (null != this.tailSep) {
          soup.put("tailSep", this.tailSep);
        }
        if (null != this.tail) {
          soup.put("tail", this.tail);
        }
        return soup;
      }
      /**
       * Values must be PacketSection objects. error, DK, keyCheck and tail keep their earlier
       * values when their keys are absent. "error$option" is never read; the index is recomputed
       * from the error bytes.
       */
      public Data fullFromSoup(final java.util.Map<String, Object> soup) {
        if (soup.containsKey("error")) {
          this.error = ((
            (com.welbera.proto.PacketSection)
              soup.get("error"))
                .getBytes());
        }
        if (soup.containsKey("DK")) {
          this.dK = ((
            (com.welbera.proto.PacketSection)
              soup.get("DK"))
                .getBytes());
        }
        if (soup.containsKey("keyCheck")) {
          this.keyCheck = ((
            (com.welbera.proto.PacketSection)
              soup.get("keyCheck"))
                .getBytes());
        }
        // Reset before the lookup, so a missing "tailSep" restores the default.
        this.tailSep =                            // default
          com.welbera.proto.Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          this.tailSep = ((
            (com.welbera.proto.PacketSection)
              soup.get("tailSep"))
                .getBytes());
        }
        if (soup.containsKey("tail")) {
          this.tail = ((
            (com.welbera.proto.PacketSection)
              soup.get("tail"))
                .getBytes());
        }
        return this;
      }
    }

    /**
     * Same layout as Req.toSoup; only the default command bytes differ.
     */
    public java.util.Map<String, Object> toSoup() {
      final java.util.Map<String, Object> soup = new java.util.HashMap<>();
      if (null != this.length) {
        soup.put("length", this.length);
      }
      if (null != this.header) {
        soup.put("header", this.header);
      }
      // Guarantees a "command" entry even when none was set.
      soup.put("command",                         // default
        com.welbera.proto.Util.hexString2Bytes("3631"));
      if (null != this.command) {
        soup.put("command", this.command);
      }
      if (null != this.data) {
        soup.put("data", this.data.toSoup());
      }
      return soup;
    }
    /**
     * length and header keep their earlier values when absent; command is reset to its default
     * first.
     */
    public Res fullFromSoup(final java.util.Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((
          (com.welbera.proto.PacketSection)
            soup.get("length"))
              .getBytes());
      }
      if (soup.containsKey("header")) {
        this.header = ((
          (com.welbera.proto.PacketSection)
            soup.get("header"))
              .getBytes());
      }
      this.command =                              // default
        com.welbera.proto.Util.hexString2Bytes("3631");
      if (soup.containsKey("command")) {
        this.command = ((
          (com.welbera.proto.PacketSection)
            soup.get("command"))
              .getBytes());
      }
      // The "data" value must be a Map; when the key is present, a new Data replaces any previous
      // one, and when it is absent, the existing data stays.
      if (soup.containsKey("data")) {
        this.data = (new Data(this))
          .fullFromSoup((java.util.Map<String, Object>)
            soup.get("data"));
      }
      return this;
    }
  }
}
