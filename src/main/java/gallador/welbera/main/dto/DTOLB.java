/*
 * Holds the fields of one request/response exchange as raw byte arrays: Req and its nested Data
 * make up the request, and Res and its nested Data make up the reply, whose error field can be
 * mapped to a fixed set of codes. Each holder is filled either fluently through setters or from a
 * "soup" map whose values are PacketSection objects. Each holder can turn itself back into a soup
 * map of plain byte arrays. A Data builder keeps a reference to the Req or Res that made it, so a
 * chain can go down with buildData and come back with closeBuilding. The command bytes and the
 * data tail separator get built-in defaults whenever they are not supplied.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the request and response shapes under one name; it has no state of its own.
 */
public class DTOLB {
  /**
   * Reply side: the outer fields hold the framing and command, and the nested Data holds the error
   * code and tail.
   */
  public static class Res {
    public static class Data {
      /**
       * Known reply error codes, each paired with its two-byte value given in hex. getErrorCn and
       * getErrorOptionIndex test for the same hex strings in this same declaration order, so
       * adding, removing or reordering a constant means editing both methods too.
       */
      public static enum ErrorOptions {
        OPV无错误(Util.hexString2Bytes("3030")),
        OPVMAC校验不过(Util.hexString2Bytes("3031")),
        OPV输入数据错(Util.hexString2Bytes("3135")),
        OPV无效的用户密钥存储索引(Util.hexString2Bytes("3231")),
        OPV无效的索引值(Util.hexString2Bytes("3232")),
        OPV无效的密钥方案(Util.hexString2Bytes("3236")),
        OPV数据长度错(Util.hexString2Bytes("3830"));

        private byte[] bin;

        private ErrorOptions(byte[] bin) {
          this.bin = bin;
        }

        public byte[] getBin() {
          return this.bin;
        }
      }

      /**
       * Raw error bytes as received or set. null means no error field, not "no error", which is
       * itself one of the codes.
       */
      private byte[] error = null;
      private byte[] tailSep = null;
      private byte[] tail = null;
      /**
       * Res that created this Data. It is returned by closeBuilding and is never used to attach
       * this object to that Res.
       */
      private Res wrapper = null;

      public Data(final Res wrapper) {
        this.wrapper = wrapper;
      }

      public byte[] getErrorAsBin() {
        return this.error;
      }

      /**
       * Arrays.toString gives the bytes as a bracketed decimal list, for example {1, 2} becomes
       * "[1, 2]", and does not decode them as text.
       */
      public String getErrorAsStr() {
        if (this.error == null) return null;
        else return Arrays.toString(this.error);
      }

      public String getErrorAsHex() {
        if (this.error == null) return null;
        else return Util.bytes2HexString(this.error);
      }

      public Data setError(final byte[] bytes) {
        this.error = bytes;
        return this;
      }

      /**
       * Converts the error to hex once per branch and returns the ErrorOptions constant name minus
       * its OPV prefix. Any code outside the seven known values, including an empty array, falls
       * through to null, the same result as an unset error.
       */
      public String getErrorCn() {
        if (this.error == null) return null;
        else if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
        else if ("3031".equals(Util.bytes2HexString(this.error))) return "MAC校验不过";
        else if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
        else if ("3231".equals(Util.bytes2HexString(this.error))) return "无效的用户密钥存储索引";
        else if ("3232".equals(Util.bytes2HexString(this.error))) return "无效的索引值";
        else if ("3236".equals(Util.bytes2HexString(this.error))) return "无效的密钥方案";
        else if ("3830".equals(Util.bytes2HexString(this.error))) return "数据长度错";
        else return null;
      }

      /**
       * The returned number equals the ordinal() of the matching ErrorOptions constant. For
       * example, error bytes whose hex is "3231" return 3, the position of OPV无效的用户密钥存储索引. Unknown
       * codes return null.
       */
      public Integer getErrorOptionIndex() {
        if (this.error == null) return null;
        else if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
        else if ("3031".equals(Util.bytes2HexString(this.error))) return 1;
        else if ("3135".equals(Util.bytes2HexString(this.error))) return 2;
        else if ("3231".equals(Util.bytes2HexString(this.error))) return 3;
        else if ("3232".equals(Util.bytes2HexString(this.error))) return 4;
        else if ("3236".equals(Util.bytes2HexString(this.error))) return 5;
        else if ("3830".equals(Util.bytes2HexString(this.error))) return 6;
        else return null;
      }

      public byte[] getTailSepAsBin() {
        return this.tailSep;
      }

      public String getTailSepAsStr() {
        if (this.tailSep == null) return null;
        else return Arrays.toString(this.tailSep);
      }

      public String getTailSepAsHex() {
        if (this.tailSep == null) return null;
        else return Util.bytes2HexString(this.tailSep);
      }

      public Data setTailSep(final byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }

      public byte[] getTailAsBin() {
        return this.tail;
      }

      public String getTailAsStr() {
        if (this.tail == null) return null;
        else return Arrays.toString(this.tail);
      }

      public String getTailAsHex() {
        if (this.tail == null) return null;
        else return Util.bytes2HexString(this.tail);
      }

      public Data setTail(final byte[] bytes) {
        this.tail = bytes;
        return this;
      }

      /**
       * Ends a fluent chain started from Res.buildData or newDataBuilder and hands back the owning
       * Res so outer setters can follow.
       */
      public Res closeBuilding() {
        return this.wrapper;
      }

      /**
       * Builds a new map on each call, putting fields only when they are non-null; the tail
       * separator is the exception.
       */
      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<String, Object>();
        if (this.error != null) {
          soup.put("error", this.error);
          // Stored even when the code is unknown, in which case the value is null. HashMap accepts
          // a null value, so readers must tell a null entry from an absent key.
          soup.put("error$option", this.getErrorOptionIndex());
        }
        // The default separator goes in first and is overwritten only when tailSep is set, so the
        // key is always present in the output.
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
       * Expects each present value to be a PacketSection, otherwise the cast throws
       * ClassCastException. A map from toSoup holds plain byte[] values, so it cannot be passed
       * straight back in. Keys that are absent leave error and tail as they were.
       */
      public Data fullFromSoup(final Map<String, Object> soup) {
        if (soup.containsKey("error")) {
          this.error = ((PacketSection) soup.get("error")).getBytes();
        }
        // Reset to the default before the lookup, so a soup lacking "tailSep" replaces any
        // separator set earlier instead of keeping it.
        this.tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
        }

        if (soup.containsKey("tail")) {
          this.tail = ((PacketSection) soup.get("tail")).getBytes();
        }

        return this;
      }
    }

    /**
     * Framing fields of the reply. All of them stay null until set, and toSoup leaves out
     * whichever are null.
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
      else return Arrays.toString(this.length);
    }

    public String getLengthAsHex() {
      if (this.length == null) return null;
      else return Util.bytes2HexString(this.length);
    }

    public Res setLength(final byte[] bytes) {
      this.length = bytes;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if (this.header == null) return null;
      else return Arrays.toString(this.header);
    }

    public String getHeaderAsHex() {
      if (this.header == null) return null;
      else return Util.bytes2HexString(this.header);
    }

    public Res setHeader(final byte[] bytes) {
      this.header = bytes;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if (this.command == null) return null;
      else return Arrays.toString(this.command);
    }

    public String getCommandAsHex() {
      if (this.command == null) return null;
      else return Util.bytes2HexString(this.command);
    }

    public Res setCommand(final byte[] bytes) {
      this.command = bytes;
      return this;
    }

    /**
     * Replaces any Data already attached with a fresh, empty one and returns it, so values set
     * earlier through a previous builder are no longer reachable from this Res.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * Returns a Data that points back to this Res but is not stored in it: getData and toSoup will
     * not see it unless it is attached some other way.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }

    public Data getData() {
      return this.data;
    }

    /**
     * The nested Data, if present, is stored as its own map under "data" rather than flattened,
     * and fullFromSoup reads it back from that same nesting.
     */
    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<String, Object>();
      if (this.length != null) {
        soup.put("length", this.length);
      }

      if (this.header != null) {
        soup.put("header", this.header);
      }

      // Default reply command is put first and overwritten only by an explicit command, so
      // "command" is always present.
      soup.put("command", Util.hexString2Bytes("4C43"));
      if (this.command != null) {
        soup.put("command", this.command);
      }

      if (this.data != null) {
        soup.put("data", this.data.toSoup());
      }

      return soup;
    }

    /**
     * Same contract as Data.fullFromSoup: values must be PacketSection, and absent keys keep the
     * current length and header. Command, however, is reset to its default.
     */
    public Res fullFromSoup(final Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((PacketSection) soup.get("length")).getBytes();
      }

      if (soup.containsKey("header")) {
        this.header = ((PacketSection) soup.get("header")).getBytes();
      }

      // Reset before the lookup, so parsing a soup without "command" discards a command that was
      // set earlier.
      this.command = Util.hexString2Bytes("4C43");
      if (soup.containsKey("command")) {
        this.command = ((PacketSection) soup.get("command")).getBytes();
      }

      if (soup.containsKey("data")) {
        // The "data" entry must be a Map<String, Object> of PacketSection values. The unchecked
        // cast fails only when that entry is some other type, and a new Data always replaces the
        // old one here.
        this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      }

      return this;
    }
  }

  /**
   * Request side, the same shape as Res: framing fields plus a nested Data builder. Its default
   * command hex differs from the reply's.
   */
  public static class Req {
    private byte[] length = null;
    private byte[] header = null;
    private byte[] command = null;
    private Data data = null;

    /**
     * Request payload. Every field is an independent byte array with no length or format checking,
     * so callers must supply correctly sized values.
     */
    public static class Data {
      private byte[] indexFlag = null;
      private byte[] index = null;
      private byte[] key = null;
      private byte[] checkFlag = null;
      private byte[] checkValue = null;
      private byte[] startTime = null;
      private byte[] endTime = null;
      private byte[] businessKey = null;
      private byte[] tailSep = null;
      private byte[] tail = null;
      /**
       * Owning Req, returned by closeBuilding. Constructing a Data does not register it with that
       * Req.
       */
      private Req wrapper = null;

      public Data(final Req wrapper) {
        this.wrapper = wrapper;
      }

      public byte[] getIndexFlagAsBin() {
        return this.indexFlag;
      }

      public String getIndexFlagAsStr() {
        if (this.indexFlag == null) return null;
        else return Arrays.toString(this.indexFlag);
      }

      public String getIndexFlagAsHex() {
        if (this.indexFlag == null) return null;
        else return Util.bytes2HexString(this.indexFlag);
      }

      public Data setIndexFlag(final byte[] bytes) {
        this.indexFlag = bytes;
        return this;
      }

      public byte[] getIndexAsBin() {
        return this.index;
      }

      public String getIndexAsStr() {
        if (this.index == null) return null;
        else return Arrays.toString(this.index);
      }

      public String getIndexAsHex() {
        if (this.index == null) return null;
        else return Util.bytes2HexString(this.index);
      }

      public Data setIndex(final byte[] bytes) {
        this.index = bytes;
        return this;
      }

      public byte[] getKeyAsBin() {
        return this.key;
      }

      public String getKeyAsStr() {
        if (this.key == null) return null;
        else return Arrays.toString(this.key);
      }

      public String getKeyAsHex() {
        if (this.key == null) return null;
        else return Util.bytes2HexString(this.key);
      }

      public Data setKey(final byte[] bytes) {
        this.key = bytes;
        return this;
      }

      public byte[] getCheckFlagAsBin() {
        return this.checkFlag;
      }

      public String getCheckFlagAsStr() {
        if (this.checkFlag == null) return null;
        else return Arrays.toString(this.checkFlag);
      }

      public String getCheckFlagAsHex() {
        if (this.checkFlag == null) return null;
        else return Util.bytes2HexString(this.checkFlag);
      }

      public Data setCheckFlag(final byte[] bytes) {
        this.checkFlag = bytes;
        return this;
      }

      public byte[] getCheckValueAsBin() {
        return this.checkValue;
      }

      public String getCheckValueAsStr() {
        if (this.checkValue == null) return null;
        else return Arrays.toString(this.checkValue);
      }

      public String getCheckValueAsHex() {
        if (this.checkValue == null) return null;
        else return Util.bytes2HexString(this.checkValue);
      }

      public Data setCheckValue(final byte[] bytes) {
        this.checkValue = bytes;
        return this;
      }

      public byte[] getStartTimeAsBin() {
        return this.startTime;
      }

      public String getStartTimeAsStr() {
        if (this.startTime == null) return null;
        else return Arrays.toString(this.startTime);
      }

      public String getStartTimeAsHex() {
        if (this.startTime == null) return null;
        else return Util.bytes2HexString(this.startTime);
      }

      public Data setStartTime(final byte[] bytes) {
        this.startTime = bytes;
        return this;
      }

      public byte[] getEndTimeAsBin() {
        return this.endTime;
      }

      public String getEndTimeAsStr() {
        if (this.endTime == null) return null;
        else return Arrays.toString(this.endTime);
      }

      public String getEndTimeAsHex() {
        if (this.endTime == null) return null;
        else return Util.bytes2HexString(this.endTime);
      }

      public Data setEndTime(final byte[] bytes) {
        this.endTime = bytes;
        return this;
      }

      public byte[] getBusinessKeyAsBin() {
        return this.businessKey;
      }

      public String getBusinessKeyAsStr() {
        if (this.businessKey == null) return null;
        else return Arrays.toString(this.businessKey);
      }

      public String getBusinessKeyAsHex() {
        if (this.businessKey == null) return null;
        else return Util.bytes2HexString(this.businessKey);
      }

      public Data setBusinessKey(final byte[] bytes) {
        this.businessKey = bytes;
        return this;
      }

      public byte[] getTailSepAsBin() {
        return this.tailSep;
      }

      public String getTailSepAsStr() {
        if (this.tailSep == null) return null;
        else return Arrays.toString(this.tailSep);
      }

      public String getTailSepAsHex() {
        if (this.tailSep == null) return null;
        else return Util.bytes2HexString(this.tailSep);
      }

      public Data setTailSep(final byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }

      public byte[] getTailAsBin() {
        return this.tail;
      }

      public String getTailAsStr() {
        if (this.tail == null) return null;
        else return Arrays.toString(this.tail);
      }

      public String getTailAsHex() {
        if (this.tail == null) return null;
        else return Util.bytes2HexString(this.tail);
      }

      public Data setTail(final byte[] bytes) {
        this.tail = bytes;
        return this;
      }

      /**
       * Returns to the Req so a fluent chain can carry on with outer setters after filling the
       * payload.
       */
      public Req closeBuilding() {
        return this.wrapper;
      }

      /**
       * HashMap keeps no insertion order, so whoever turns this map into bytes must impose the
       * field order itself rather than relying on the order of these puts.
       */
      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<String, Object>();
        if (this.indexFlag != null) {
          soup.put("indexFlag", this.indexFlag);
        }
        if (this.index != null) {
          soup.put("index", this.index);
        }
        if (this.key != null) {
          soup.put("key", this.key);
        }

        if (this.checkFlag != null) {
          soup.put("checkFlag", this.checkFlag);
        }

        if (this.checkValue != null) {
          soup.put("checkValue", this.checkValue);
        }

        if (this.startTime != null) {
          soup.put("startTime", this.startTime);
        }

        if (this.endTime != null) {
          soup.put("endTime", this.endTime);
        }

        if (this.businessKey != null) {
          soup.put("businessKey", this.businessKey);
        }
        // As on the reply side, the default separator is always written and replaced only by a
        // non-null tailSep.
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
       * Reads only keys that are present, except tailSep, which falls back to its default. Each
       * value must be a PacketSection, or the cast throws.
       */
      public Data fullFromSoup(final Map<String, Object> soup) {
        if (soup.containsKey("indexFlag")) {
          this.indexFlag = ((PacketSection) soup.get("indexFlag")).getBytes();
        }

        if (soup.containsKey("index")) {
          this.index = ((PacketSection) soup.get("index")).getBytes();
        }

        if (soup.containsKey("key")) {
          this.key = ((PacketSection) soup.get("key")).getBytes();
        }

        if (soup.containsKey("checkFlag")) {
          this.checkFlag = ((PacketSection) soup.get("checkFlag")).getBytes();
        }

        if (soup.containsKey("checkValue")) {
          this.checkValue = ((PacketSection) soup.get("checkValue")).getBytes();
        }

        if (soup.containsKey("startTime")) {
          this.startTime = ((PacketSection) soup.get("startTime")).getBytes();
        }

        if (soup.containsKey("endTime")) {
          this.endTime = ((PacketSection) soup.get("endTime")).getBytes();
        }

        if (soup.containsKey("businessKey")) {
          this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
        }

        // Set before checking the map, so repeated parsing into the same Data cannot carry an old
        // separator forward.
        this.tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
        }

        if (soup.containsKey("tail")) {
          this.tail = ((PacketSection) soup.get("tail")).getBytes();
        }

        return this;
      }
    }

    public byte[] getLengthAsBin() {
      return this.length;
    }

    public String getLengthAsStr() {
      if (this.length == null) return null;
      else return Arrays.toString(this.length);
    }

    public String getLengthAsHex() {
      if (this.length == null) return null;
      else return Util.bytes2HexString(this.length);
    }

    public Req setLength(final byte[] bytes) {
      this.length = bytes;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if (this.header == null) return null;
      else return Arrays.toString(this.header);
    }

    public String getHeaderAsHex() {
      if (this.header == null) return null;
      else return Util.bytes2HexString(this.header);
    }

    public Req setHeader(final byte[] bytes) {
      this.header = bytes;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if (this.command == null) return null;
      else return Arrays.toString(this.command);
    }

    public String getCommandAsHex() {
      if (this.command == null) return null;
      else return Util.bytes2HexString(this.command);
    }

    public Req setCommand(final byte[] bytes) {
      this.command = bytes;
      return this;
    }

    /**
     * Attaches a new, empty Data to this Req, discarding the previous one. Use it rather than
     * newDataBuilder when toSoup should include the payload.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * The builder returned here stays detached: its values reach neither getData nor toSoup.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }

    public Data getData() {
      return this.data;
    }

    /**
     * Produces length, header, command and a nested "data" map. The null checks mean an unset
     * header or length is simply missing rather than mapped to null.
     */
    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<String, Object>();
      if (this.length != null) {
        soup.put("length", this.length);
      }

      if (this.header != null) {
        soup.put("header", this.header);
      }

      // The request default command, written first so that the key is always present even when
      // command was never set.
      soup.put("command", Util.hexString2Bytes("4C42"));
      if (this.command != null) {
        soup.put("command", this.command);
      }

      if (this.data != null) {
        soup.put("data", this.data.toSoup());
      }

      return soup;
    }

    /**
     * The same reset rules as Res.fullFromSoup: command returns to its default when missing, while
     * length and header keep their earlier values.
     */
    public Req fullFromSoup(final Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((PacketSection) soup.get("length")).getBytes();
      }

      if (soup.containsKey("header")) {
        this.header = ((PacketSection) soup.get("header")).getBytes();
      }

      this.command = Util.hexString2Bytes("4C42");
      if (soup.containsKey("command")) {
        this.command = ((PacketSection) soup.get("command")).getBytes();
      }

      if (soup.containsKey("data")) {
        // Builds a fresh Data from the nested map. A soup without "data" leaves any existing
        // payload attached.
        this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      }

      return this;
    }
  }
}
