/*
 * Models a request and a response as byte-level DTOs, Req and Res, each holding top-level length,
 * header and command sections plus a nested Data section with command-specific fields. Both are
 * filled fluently: set outer fields, call buildData to attach a Data, chain its setters, then call
 * closeBuilding to get back to the outer object. toSoup flattens an instance into a String-keyed
 * map of raw byte arrays, with Data in a nested map and null fields skipped. fullFromSoup fills an
 * instance from a map whose leaf values are PacketSection objects. The command falls back to a
 * fixed hex constant, which differs between Req and Res.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTOSE {
  /**
   * Request side; every section is kept as raw bytes, and setters store the caller's array
   * reference without copying, so later changes to that array show through the getters.
   */
  public static class Req {
    private byte[] length = null;
    private byte[] header = null;
    private byte[] command = null;
    private Data data = null;

    /**
     * Payload section of the request; it keeps a back-reference to its owning Req only so that
     * closeBuilding can resume the outer builder chain.
     */
    public static class Data {
      private byte[] keyLength = null;
      private byte[] key = null;
      private byte[] algorithmKey = null;
      private byte[] iv = null;
      private byte[] inputDataLen = null;
      private byte[] inputData = null;
      private Req wrapper = null;

      public Data(Req wrapper) {
        this.wrapper = wrapper;
      }

      public byte[] getKeyLengthAsBin() {
        return this.keyLength;
      }

      /**
       * Renders the bytes as Arrays.toString does, as signed decimals, e.g. {1, -1} gives "[1,
       * -1]"; this differs from the AsHex form, and a null field gives null rather than "null".
       */
      public String getKeyLengthAsStr() {
        if (keyLength == null) return null;
        return Arrays.toString(keyLength);
      }

      public String getKeyLengthAsHex() {
        if (keyLength == null) return null;
        return Util.bytes2HexString(keyLength);
      }

      /**
       * Returns this Data, not the Req, so calls chain within the payload until closeBuilding.
       */
      public Data setKeyLength(byte[] v) {
        this.keyLength = v;
        return this;
      }

      public byte[] getKeyAsBin() {
        return this.key;
      }

      public String getKeyAsStr() {
        if (key == null) return null;
        return Arrays.toString(key);
      }

      public String getKeyAsHex() {
        if (key == null) return null;
        return Util.bytes2HexString(key);
      }

      public Data setKey(byte[] v) {
        this.key = v;
        return this;
      }

      public byte[] getAlgorithmKeyAsBin() {
        return this.algorithmKey;
      }

      public String getAlgorithmKeyAsStr() {
        if (algorithmKey == null) return null;
        return Arrays.toString(algorithmKey);
      }

      public String getAlgorithmKeyAsHex() {
        if (algorithmKey == null) return null;
        return Util.bytes2HexString(algorithmKey);
      }

      public Data setAlgorithmKey(byte[] v) {
        this.algorithmKey = v;
        return this;
      }

      public byte[] getIvAsBin() {
        return this.iv;
      }

      public String getIvAsStr() {
        if (iv == null) return null;
        return Arrays.toString(iv);
      }

      public String getIvAsHex() {
        if (iv == null) return null;
        return Util.bytes2HexString(iv);
      }

      public Data setIv(byte[] v) {
        this.iv = v;
        return this;
      }

      public byte[] getInputDataLenAsBin() {
        return this.inputDataLen;
      }

      public String getInputDataLenAsStr() {
        if (inputDataLen == null) return null;
        return Arrays.toString(inputDataLen);
      }

      public String getInputDataLenAsHex() {
        if (inputDataLen == null) return null;
        return Util.bytes2HexString(inputDataLen);
      }

      public Data setInputDataLen(byte[] v) {
        this.inputDataLen = v;
        return this;
      }

      public byte[] getInputDataAsBin() {
        return this.inputData;
      }

      public String getInputDataAsStr() {
        if (inputData == null) return null;
        return Arrays.toString(inputData);
      }

      public String getInputDataAsHex() {
        if (inputData == null) return null;
        return Util.bytes2HexString(inputData);
      }

      public Data setInputData(byte[] v) {
        this.inputData = v;
        return this;
      }

      /**
       * Hands back the Req given to the constructor; the Data is only that Req's payload if it
       * came from buildData, not from newDataBuilder.
       */
      public Req closeBuilding() {
        return wrapper;
      }

      /**
       * Only non-null fields appear, so an empty Data yields an empty map rather than null
       * entries; values are the stored arrays themselves.
       */
      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<>();
        if (keyLength != null) soup.put("keyLength", keyLength);
        if (key != null) soup.put("key", key);
        if (algorithmKey != null) soup.put("algorithmKey", algorithmKey);
        if (iv != null) soup.put("iv", iv);
        if (inputDataLen != null) soup.put("inputDataLen", inputDataLen);
        if (inputData != null) soup.put("inputData", inputData);
        return soup;
      }

      /**
       * Expects each present value to be a PacketSection, and a plain byte[] under any of these
       * keys throws ClassCastException; keys absent from the map leave the current field value as
       * it was.
       */
      public Data fullFromSoup(Map<String, Object> soup) {
        if (soup.containsKey("keyLength"))
          keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
        if (soup.containsKey("key"))
          key = ((PacketSection) soup.get("key")).getBytes();
        if (soup.containsKey("algorithmKey"))
          algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
        if (soup.containsKey("iv"))
          iv = ((PacketSection) soup.get("iv")).getBytes();
        if (soup.containsKey("inputDataLen"))
          inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
        if (soup.containsKey("inputData"))
          inputData = ((PacketSection) soup.get("inputData")).getBytes();
        return this;
      }
    }

    public byte[] getLengthAsBin() {
      return this.length;
    }

    public String getLengthAsStr() {
      if (length == null) return null;
      return Arrays.toString(length);
    }

    public String getLengthAsHex() {
      if (length == null) return null;
      return Util.bytes2HexString(length);
    }

    public Req setLength(byte[] v) {
      this.length = v;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if (header == null) return null;
      return Arrays.toString(header);
    }

    public String getHeaderAsHex() {
      if (header == null) return null;
      return Util.bytes2HexString(header);
    }

    public Req setHeader(byte[] v) {
      this.header = v;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if (command == null) return null;
      return Arrays.toString(command);
    }

    public String getCommandAsHex() {
      if (command == null) return null;
      return Util.bytes2HexString(command);
    }

    public Req setCommand(byte[] v) {
      this.command = v;
      return this;
    }

    /**
     * Replaces any earlier payload: the new Data is stored in this.data, so getData and toSoup see
     * it.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * Unlike buildData, the Data is not stored, so getData and toSoup ignore it unless it is
     * attached some other way.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }

    public Data getData() {
      return this.data;
    }

    /**
     * The nested payload becomes its own map under "data", so the result is a two-level structure.
     */
    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<>();
      if (length != null) soup.put("length", length);
      if (header != null) soup.put("header", header);
      // The default command goes in first and is overwritten on the next line when a command was
      // set, so the map always has a "command" entry.
      soup.put("command", Util.hexString2Bytes("5345"));
      if (command != null) soup.put("command", command);
      if (data != null) soup.put("data", data.toSoup());
      return soup;
    }

    /**
     * length and header keep their old values when their keys are missing, but command is always
     * reset first, and data is replaced by a fresh Data only when "data" is present.
     */
    public Req fullFromSoup(Map<String, Object> soup) {
      if (soup.containsKey("length"))
        length = ((PacketSection) soup.get("length")).getBytes();
      if (soup.containsKey("header"))
        header = ((PacketSection) soup.get("header")).getBytes();
      // Resetting here means that reusing an instance whose command was set earlier still falls
      // back to the default when the soup has no "command".
      command = Util.hexString2Bytes("5345");
      if (soup.containsKey("command"))
        command = ((PacketSection) soup.get("command")).getBytes();
      // The nested value is cast unchecked to a Map; a non-map value throws ClassCastException
      // here.
      if (soup.containsKey("data"))
        data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      return this;
    }
  }

  /**
   * Response side, built the same way as Req but with a different default command and a Data
   * holding an error code and key ciphertext fields.
   */
  public static class Res {
    private byte[] length = null;
    private byte[] header = null;
    private byte[] command = null;
    private Data data = null;

    public static class Data {
      /**
       * Declared error codes; the constant's position (ordinal 0) is the index getErrorOptionIndex
       * returns for the matching bytes.
       */
      public enum ErrorOptions {
        OPV无错误(Util.hexString2Bytes("3030")),
        ;
        private byte[] bin;

        ErrorOptions(byte[] b) {
          bin = b;
        }

        public byte[] getBin() {
          return bin;
        }
      }
      private byte[] error = null;
      private byte[] keyCiphertextLen = null;
      private byte[] keyCiphertext = null;
      private Res wrapper = null;

      public Data(Res wrapper) {
        this.wrapper = wrapper;
      }

      public byte[] getErrorAsBin() {
        return this.error;
      }

      public String getErrorAsStr() {
        if (error == null) return null;
        return Arrays.toString(error);
      }

      public String getErrorAsHex() {
        if (error == null) return null;
        return Util.bytes2HexString(error);
      }

      public Data setError(byte[] v) {
        this.error = v;
        return this;
      }

      /**
       * Matches on the hex string, so an error array equal in bytes to the constant's value gives
       * its label; any other code gives null, as does a null error.
       */
      public String getErrorCn() {
        if (error == null) return null;
        String hex = Util.bytes2HexString(error);
        if ("3030".equals(hex)) {
          return "无错误";
        }
        return null;
      }

      /**
       * Kept in step with ErrorOptions by hand: "3030" maps to 0, the ordinal of its only
       * constant, and unknown codes give null. The hex literal has no letters, so the case used by
       * bytes2HexString does not affect the match.
       */
      public Integer getErrorOptionIndex() {
        if (error == null) return null;
        String hex = Util.bytes2HexString(error);
        if ("3030".equals(hex)) {
          return 0;
        }
        return null;
      }

      public byte[] getKeyCiphertextLenAsBin() {
        return this.keyCiphertextLen;
      }

      public String getKeyCiphertextLenAsStr() {
        if (keyCiphertextLen == null) return null;
        return Arrays.toString(keyCiphertextLen);
      }

      public String getKeyCiphertextLenAsHex() {
        if (keyCiphertextLen == null) return null;
        return Util.bytes2HexString(keyCiphertextLen);
      }

      public Data setKeyCiphertextLen(byte[] v) {
        this.keyCiphertextLen = v;
        return this;
      }

      public byte[] getKeyCiphertextAsBin() {
        return this.keyCiphertext;
      }

      public String getKeyCiphertextAsStr() {
        if (keyCiphertext == null) return null;
        return Arrays.toString(keyCiphertext);
      }

      public String getKeyCiphertextAsHex() {
        if (keyCiphertext == null) return null;
        return Util.bytes2HexString(keyCiphertext);
      }

      public Data setKeyCiphertext(byte[] v) {
        this.keyCiphertext = v;
        return this;
      }

      public Res closeBuilding() {
        return wrapper;
      }

      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<>();
        if (error != null) {
          soup.put("error", error);
          // Added only alongside "error", and may map to null when the code is not one of
          // ErrorOptions; HashMap accepts that null value.
          soup.put("error$option", getErrorOptionIndex());
        }
        if (keyCiphertextLen != null) soup.put("keyCiphertextLen", keyCiphertextLen);
        if (keyCiphertext != null) soup.put("keyCiphertext", keyCiphertext);
        return soup;
      }

      /**
       * Reads only the raw error bytes; the derived "error$option" entry written by toSoup is
       * ignored here.
       */
      public Data fullFromSoup(Map<String, Object> soup) {
        if (soup.containsKey("error"))
          error = ((PacketSection) soup.get("error")).getBytes();
        if (soup.containsKey("keyCiphertextLen"))
          keyCiphertextLen = ((PacketSection) soup.get("keyCiphertextLen")).getBytes();
        if (soup.containsKey("keyCiphertext"))
          keyCiphertext = ((PacketSection) soup.get("keyCiphertext")).getBytes();
        return this;
      }
    }

    public byte[] getLengthAsBin() {
      return this.length;
    }

    public String getLengthAsStr() {
      if (length == null) return null;
      return Arrays.toString(length);
    }

    public String getLengthAsHex() {
      if (length == null) return null;
      return Util.bytes2HexString(length);
    }

    public Res setLength(byte[] v) {
      this.length = v;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if (header == null) return null;
      return Arrays.toString(header);
    }

    public String getHeaderAsHex() {
      if (header == null) return null;
      return Util.bytes2HexString(header);
    }

    public Res setHeader(byte[] v) {
      this.header = v;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if (command == null) return null;
      return Arrays.toString(command);
    }

    public String getCommandAsHex() {
      if (command == null) return null;
      return Util.bytes2HexString(command);
    }

    public Res setCommand(byte[] v) {
      this.command = v;
      return this;
    }

    /**
     * Same as Req.buildData: it replaces and stores the payload, so a second call discards the
     * earlier Data.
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

    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<>();
      if (length != null) soup.put("length", length);
      if (header != null) soup.put("header", header);
      // Same default-then-overwrite order as Req.toSoup, with the response's own command constant.
      soup.put("command", Util.hexString2Bytes("5346"));
      if (command != null) soup.put("command", command);
      if (data != null) soup.put("data", data.toSoup());
      return soup;
    }

    public Res fullFromSoup(Map<String, Object> soup) {
      if (soup.containsKey("length"))
          length = ((PacketSection) soup.get("length")).getBytes();
      if (soup.containsKey("header"))
          header = ((PacketSection) soup.get("header")).getBytes();
      // The response default is reapplied on every call before the soup's "command" is read,
      // mirroring Req.fullFromSoup.
      command = Util.hexString2Bytes("5346");
      if (soup.containsKey("command"))
          command = ((PacketSection) soup.get("command")).getBytes();
      if (soup.containsKey("data"))
          data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      return this;
    }
  }
}
