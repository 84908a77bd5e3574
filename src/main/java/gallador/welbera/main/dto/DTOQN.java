/*
 * Holds the fields of one request message and one response message as byte arrays, and each nested
 * type offers a chained setter plus binary, decimal-array and hex views for every field. Req and
 * Res each own an optional Data body: buildData creates it, its chained setters fill it, and
 * closeBuilding returns the owning message. toSoup flattens a message into nested maps keyed by
 * field name, and fullFromSoup reads such maps back, expecting PacketSection values. Both
 * directions supply fixed default bytes for the command and, in the request body, for keyLen when
 * no value is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The outer class has no state; its two static nested types are used on their own.
 */
@SuppressWarnings("UnusedDeclaration")
public class DTOQN {
/**
 * Request message holding length, header and command bytes and an optional body; every field stays
 * null until it is set or read from a map.
 */
public static class Req {
  private byte[] length    = null;
  private byte[] header    = null;
  private byte[] command   = null;
  private Data   data      = null;
  public byte[] getLengthAsBin() {
    return length;
  }
  public String getLengthAsStr() {
    // Arrays.toString shows signed decimal values, so the bytes {0x0A, 0xFF} become "[10, -1]".
    if (length == null) return null;
    return Arrays.toString(length);
  }
  public String getLengthAsHex() {
    // Returns null for an unset field rather than passing it to the converter.
    if (length == null) return null;
    return Util.bytes2HexString(length);
  }
  /**
   * Stores the caller's array reference, not a copy, so later edits to that array show through
   * this field.
   */
  public Req setLength(byte[] bytes) {
    length = bytes;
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
    header = bytes;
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
    command = bytes;
    return this;
  }
  /**
   * Replaces any earlier body with a fresh empty Data attached to this request, so values set on
   * the old body no longer reach toSoup.
   */
  public Data buildData() {
    data = new Data(this);
    return data;
  }
  /**
   * Unlike buildData, this does not store the new Data: getData and toSoup ignore it, and its
   * closeBuilding returns this request without attaching it.
   */
  public Data newDataBuilder() {
    return new Data(this);
  }
  public Data getData() {
    return data;
  }
  @SuppressWarnings("UnnecessaryLocalVariable")
  public Map<String, Object> toSoup() {
    final Map<String, Object> soup = new HashMap<>();
    if (length != null) soup.put("length", length);
    if (header != null) soup.put("header", header);
    // The default command goes in first and is overwritten on the next line when command is set,
    // so the map has a command entry even for a fresh Req.
    soup.put("command", Util.hexString2Bytes("514E"));
    if (command != null) soup.put("command", command);
    // The body is nested as its own map, built by Data.toSoup.
    if (data != null) soup.put("data", data.toSoup());
    return soup;
  }
  @SuppressWarnings("unchecked")
  public Req fullFromSoup(final Map<String, Object> soup) {
    // Each present value must be a PacketSection, or the cast throws ClassCastException; a missing
    // key leaves that field unchanged.
    if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
    if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
    // The command is reset to the default before the map is checked, so an earlier setCommand
    // value is lost when the map has no command key.
    command = Util.hexString2Bytes("514E");
    if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
    // A new Data replaces any existing body; the data entry must itself be a map of the same
    // shape.
    if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
    return this;
  }
  /**
   * Request body with keyLen, sk, startTime and endTime bytes, tied to the Req that created it.
   */
  public static class Data {
    private byte[] keyLen    = null;
    private byte[] sk        = null;
    private byte[] startTime = null;
    private byte[] endTime   = null;
    private Req    wrapper   = null;
    public Data(final Req wrapper) {
      this.wrapper = wrapper;
    }
    public byte[] getKeyLenAsBin() {
      return keyLen;
    }
    public String getKeyLenAsStr() {
      if (keyLen == null) return null;
      return Arrays.toString(keyLen);
    }
    public String getKeyLenAsHex() {
      if (keyLen == null) return null;
      return Util.bytes2HexString(keyLen);
    }
    public Data setKeyLen(byte[] bytes) {
      keyLen = bytes;
      return this;
    }
    public byte[] getSkAsBin() {
      return sk;
    }
    public String getSkAsStr() {
      if (sk == null) return null;
      return Arrays.toString(sk);
    }
    public String getSkAsHex() {
      if (sk == null) return null;
      return Util.bytes2HexString(sk);
    }
    public Data setSk(byte[] bytes) {
      sk = bytes;
      return this;
    }
    public byte[] getStartTimeAsBin() {
      return startTime;
    }
    public String getStartTimeAsStr() {
      if (startTime == null) return null;
      return Arrays.toString(startTime);
    }
    public String getStartTimeAsHex() {
      if (startTime == null) return null;
      return Util.bytes2HexString(startTime);
    }
    public Data setStartTime(byte[] bytes) {
      startTime = bytes;
      return this;
    }
    public byte[] getEndTimeAsBin() {
      return endTime;
    }
    public String getEndTimeAsStr() {
      if (endTime == null) return null;
      return Arrays.toString(endTime);
    }
    public String getEndTimeAsHex() {
      if (endTime == null) return null;
      return Util.bytes2HexString(endTime);
    }
    public Data setEndTime(byte[] bytes) {
      endTime = bytes;
      return this;
    }
    /**
     * Returns the owning message so chained calls can go back to setting request fields.
     */
    public Req closeBuilding() {
      return wrapper;
    }
    @SuppressWarnings("UnnecessaryLocalVariable")
    public Map<String, Object> toSoup() {
      final Map<String, Object> soup = new HashMap<>();
      // The default keyLen is written first and is replaced only when keyLen has been set.
      soup.put("keyLen", Util.hexString2Bytes("30323536"));
      if (keyLen != null) soup.put("keyLen", keyLen);
      if (sk != null) soup.put("sk", sk);
      if (startTime != null) soup.put("startTime", startTime);
      if (endTime != null) soup.put("endTime", endTime);
      return soup;
    }
    public Data fullFromSoup(final Map<String, Object> soup) {
      // keyLen is reset to the default before reading, while sk, startTime and endTime keep their
      // earlier values when their keys are absent.
      keyLen = Util.hexString2Bytes("30323536");
      if (soup.containsKey("keyLen")) keyLen = ((PacketSection) soup.get("keyLen")).getBytes();
      if (soup.containsKey("sk")) sk = ((PacketSection) soup.get("sk")).getBytes();
      if (soup.containsKey("startTime")) startTime = ((PacketSection) soup.get("startTime")).getBytes();
      if (soup.containsKey("endTime")) endTime = ((PacketSection) soup.get("endTime")).getBytes();
      return this;
    }
  }
}
/**
 * Response message with the same shape as Req; only its default command bytes and its body fields
 * differ.
 */
public static class Res {
  private byte[] length    = null;
  private byte[] header    = null;
  private byte[] command   = null;
  private Data   data      = null;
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
    length = bytes;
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
    header = bytes;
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
    command = bytes;
    return this;
  }
  public Data buildData() {
    data = new Data(this);
    return data;
  }
  public Data newDataBuilder() {
    return new Data(this);
  }
  public Data getData() {
    return data;
  }
  @SuppressWarnings("UnnecessaryLocalVariable")
  public Map<String, Object> toSoup() {
    final Map<String, Object> soup = new HashMap<>();
    if (length != null) soup.put("length", length);
    if (header != null) soup.put("header", header);
    // The response default is used whenever command is null, the same way as in Req.toSoup.
    soup.put("command", Util.hexString2Bytes("514F"));
    if (command != null) soup.put("command", command);
    if (data != null) soup.put("data", data.toSoup());
    return soup;
  }
  @SuppressWarnings("unchecked")
  public Res fullFromSoup(final Map<String, Object> soup) {
    if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
    if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
    // As in Req, a prior command value is discarded unless the map supplies one.
    command = Util.hexString2Bytes("514F");
    if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
    if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
    return this;
  }
  /**
   * Response body holding error, pk and sk bytes, tied to the Res that created it.
   */
  public static class Data {
    private byte[] error     = null;
    private byte[] pk        = null;
    private byte[] sk        = null;
    private Res    wrapper   = null;
    public Data(final Res wrapper) {
      this.wrapper = wrapper;
    }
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
      error = bytes;
      return this;
    }
    /**
     * Known error codes, each holding the bytes of its hex code; the declaration order matches the
     * indexes from getErrorOptionIndex, 0 through 4.
     */
    public static enum ErrorOptions {
      OPV无错误(Util.hexString2Bytes("3030")),
      OPV无效的哈希标识(Util.hexString2Bytes("3035")),
      OPV输入数据错(Util.hexString2Bytes("3135")),
      OPVDSP错误(Util.hexString2Bytes("3437")),
      OPV输入数据长度错误(Util.hexString2Bytes("3830"))
      ;
      private byte[] bin;
      ErrorOptions(byte[] bin) {
        this.bin = bin;
      }
      public byte[] getBin() {
        return bin;
      }
    }
    /**
     * Converts error to hex and compares it with the five known codes; bytes whose hex is "3135"
     * return the third description. Unset or unknown codes return null. The codes contain only
     * digits, so the letter case of the hex output cannot affect a match.
     */
    public String getErrorCn() {
      if (error == null) return null;
      if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
      else if ("3035".equals(Util.bytes2HexString(error))) return "无效的哈希标识";
      else if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
      else if ("3437".equals(Util.bytes2HexString(error))) return "DSP 错误";
      else if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
      else return null;
    }
    /**
     * Makes the same comparisons but returns the position of the matching ErrorOptions constant,
     * so "3437" gives 3. Unset or unknown codes return null.
     */
    public Integer getErrorOptionIndex() {
      if (error == null) return null;
      if ("3030".equals(Util.bytes2HexString(error))) return 0;
      else if ("3035".equals(Util.bytes2HexString(error))) return 1;
      else if ("3135".equals(Util.bytes2HexString(error))) return 2;
      else if ("3437".equals(Util.bytes2HexString(error))) return 3;
      else if ("3830".equals(Util.bytes2HexString(error))) return 4;
      else return null;
    }
    public byte[] getPkAsBin() {
      return pk;
    }
    public String getPkAsStr() {
      if (pk == null) return null;
      return Arrays.toString(pk);
    }
    public String getPkAsHex() {
      if (pk == null) return null;
      return Util.bytes2HexString(pk);
    }
    public Data setPk(byte[] bytes) {
      pk = bytes;
      return this;
    }
    public byte[] getSkAsBin() {
      return sk;
    }
    public String getSkAsStr() {
      if (sk == null) return null;
      return Arrays.toString(sk);
    }
    public String getSkAsHex() {
      if (sk == null) return null;
      return Util.bytes2HexString(sk);
    }
    public Data setSk(byte[] bytes) {
      sk = bytes;
      return this;
    }
    public Res closeBuilding() {
      return wrapper;
    }
    @SuppressWarnings("UnnecessaryLocalVariable")
    public Map<String, Object> toSoup() {
      final Map<String, Object> soup = new HashMap<>();
      // The index is stored beside the raw code only when error is set; for an unknown code the
      // index is null, which HashMap accepts as a value.
      if (error != null) {
        soup.put("error", error);
        soup.put("error$option", getErrorOptionIndex());
      }
      if (pk != null) soup.put("pk", pk);
      if (sk != null) soup.put("sk", sk);
      return soup;
    }
    /**
     * Unlike the request body, no defaults apply here: fields missing from the map keep their
     * values, and the error$option entry is never read back.
     */
    public Data fullFromSoup(final Map<String, Object> soup) {
      if (soup.containsKey("error")) error = ((PacketSection) soup.get("error")).getBytes();
      if (soup.containsKey("pk")) pk = ((PacketSection) soup.get("pk")).getBytes();
      if (soup.containsKey("sk")) sk = ((PacketSection) soup.get("sk")).getBytes();
      return this;
    }
  }
}
}
