/*
 * Models a request and a response packet as mutable holders of raw byte fields: each has length,
 * header and command bytes plus a nested Data object for its body. Callers fill fields through
 * chained setters, or through buildData and closeBuilding to step into the body and back out.
 * toSoup flattens an object into a map of byte arrays keyed by field name, with the body as a
 * nested map under "data". fullFromSoup goes the other way: it reads PacketSection values from
 * such a map and keeps their bytes. Command and tailSep fall back to fixed default bytes whenever
 * no value is supplied.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res share the same outer layout and methods. They differ in their default command bytes
 * and in the fields of their Data bodies.
 */
@SuppressWarnings("Duplicates")
public class DTO6E {
  /**
   * Request side. Each field starts null, meaning absent, and null fields are left out of the map
   * built by toSoup.
   */
  public static class Req {
    private byte[] length = null;

    /**
     * Returns the stored array itself, not a copy, so changing its contents changes this request.
     */
    public byte[] getLengthAsBin() {
      return length;
    }

    /**
     * Arrays.toString renders signed decimal values, so the bytes 0x01 and (byte) 0xFF come out as
     * "[1, -1]". A null field gives null rather than the string "null".
     */
    public String getLengthAsStr() {
      if (length == null) {
        return null;
      }
      return Arrays.toString(length);
    }

    /**
     * Same null rule as the other views; the text comes from Util.bytes2HexString.
     */
    public String getLengthAsHex() {
      if (length == null) {
        return null;
      }
      return Util.bytes2HexString(length);
    }

    /**
     * Keeps the caller's array reference as is and returns this, so setters can be chained.
     */
    public Req setLength(byte[] bytes) {
      this.length = bytes;
      return this;
    }

    private byte[] header = null;

    public byte[] getHeaderAsBin() {
      return header;
    }

    public String getHeaderAsStr() {
      if (header == null) {
        return null;
      }
      return Arrays.toString(header);
    }

    public String getHeaderAsHex() {
      if (header == null) {
        return null;
      }
      return Util.bytes2HexString(header);
    }

    public Req setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }

    /**
     * Stays null until it is set or read from a map. Both toSoup and fullFromSoup fill in a
     * default when it is missing.
     */
    private byte[] command = null;

    public byte[] getCommandAsBin() {
      return command;
    }

    public String getCommandAsStr() {
      if (command == null) {
        return null;
      }
      return Arrays.toString(command);
    }

    public String getCommandAsHex() {
      if (command == null) {
        return null;
      }
      return Util.bytes2HexString(command);
    }

    public Req setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }

    /**
     * Request body. It keeps a back reference to its Req so that closeBuilding can return to the
     * outer builder chain.
     */
    public static class Data {
      /**
       * Constant order matters: getCertificateModelOptionIndex numbers the values 0 and 1 in this
       * same order.
       */
      public static enum CertificateModelOptions {
        OPV签名证书(Util.hexString2Bytes("30")),
        OPV加密证书(Util.hexString2Bytes("31"));

        private byte[] bin;

        CertificateModelOptions(byte[] bin) {
          this.bin = bin;
        }

        public byte[] getBin() {
          return this.bin;
        }
      }

      private byte[] certificateModel = null;

      public byte[] getCertificateModelAsBin() {
        return certificateModel;
      }

      public String getCertificateModelAsStr() {
        if (certificateModel == null) {
          return null;
        }
        return Arrays.toString(certificateModel);
      }

      public String getCertificateModelAsHex() {
        if (certificateModel == null) {
          return null;
        }
        return Util.bytes2HexString(certificateModel);
      }

      public Data setCertificateModel(byte[] bytes) {
        this.certificateModel = bytes;
        return this;
      }

      /**
       * Compares the hex rendering against the same hex strings the enum constants use and returns
       * the matching Chinese label. Any other content, including a longer array, returns null.
       */
      public String getCertificateModelCn() {
        if (certificateModel == null) {
          return null;
        }
        if ("30".equals(Util.bytes2HexString(certificateModel))) {
          return "签名证书";
        }
        if ("31".equals(Util.bytes2HexString(certificateModel))) {
          return "加密证书";
        }
          return null;
      }

      /**
       * Gives the position of the matching enum constant. For example, a field set to
       * OPV加密证书.getBin() renders as "31" and yields 1. An unmatched value yields null.
       */
      public Integer getCertificateModelOptionIndex() {
        if (certificateModel == null) {
          return null;
        }
        if ("30".equals(Util.bytes2HexString(certificateModel))) {
          return 0;
        }
        if ("31".equals(Util.bytes2HexString(certificateModel))) {
          return 1;
        }
          return null;
      }

      /**
       * Stored separately from certificateDn; nothing here checks that the two agree.
       */
      private byte[] dnLen = null;

      public byte[] getDnLenAsBin() {
        return dnLen;
      }

      public String getDnLenAsStr() {
        if (dnLen == null) {
          return null;
        }
        return Arrays.toString(dnLen);
      }

      public String getDnLenAsHex() {
        if (dnLen == null) {
          return null;
        }
        return Util.bytes2HexString(dnLen);
      }

      public Data setDnLen(byte[] bytes) {
        this.dnLen = bytes;
        return this;
      }

      private byte[] certificateDn = null;

      public byte[] getCertificateDnAsBin() {
        return certificateDn;
      }

      public String getCertificateDnAsStr() {
        if (certificateDn == null) {
          return null;
        }
        return Arrays.toString(certificateDn);
      }

      public String getCertificateDnAsHex() {
        if (certificateDn == null) {
          return null;
        }
        return Util.bytes2HexString(certificateDn);
      }

      public Data setCertificateDn(byte[] bytes) {
        this.certificateDn = bytes;
        return this;
      }

      /**
       * If left null, toSoup still emits the default tailSep, and fullFromSoup resets it to that
       * default.
       */
      private byte[] tailSep = null;

      public byte[] getTailSepAsBin() {
        return tailSep;
      }

      public String getTailSepAsStr() {
        if (tailSep == null) {
          return null;
        }
        return Arrays.toString(tailSep);
      }

      public String getTailSepAsHex() {
        if (tailSep == null) {
          return null;
        }
        return Util.bytes2HexString(tailSep);
      }

      public Data setTailSep(byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }

      private byte[] tail = null;

      public byte[] getTailAsBin() {
        return tail;
      }

      public String getTailAsStr() {
        if (tail == null) {
          return null;
        }
        return Arrays.toString(tail);
      }

      public String getTailAsHex() {
        if (tail == null) {
          return null;
        }
        return Util.bytes2HexString(tail);
      }

      public Data setTail(byte[] bytes) {
        this.tail = bytes;
        return this;
      }

      /**
       * The Req this body belongs to, set once in the constructor.
       */
      private Req wrapper = null;

      public Data(Req wrapper) {
        super();
        this.wrapper = wrapper;
      }

      /**
       * Ends the body stage of a chain and hands back the owning request, e.g.
       * req.buildData().setDnLen(a).closeBuilding().setHeader(h).
       */
      public Req closeBuilding() {
        return wrapper;
      }

      /**
       * Puts each non-null field as a raw byte array under its own name.
       */
      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<>();
        if (this.certificateModel != null) {
          soup.put("certificateModel", certificateModel);
          // The "$option" entry can hold null when the bytes match no enum constant; HashMap
          // accepts null values.
          soup.put("certificateModel$option", getCertificateModelOptionIndex());
        }
        if (this.dnLen != null) {
          soup.put("dnLen", dnLen);
        }
        if (this.certificateDn != null) {
          soup.put("certificateDn", certificateDn);
        }

        // The default goes in first and is overwritten only when a tailSep is set, so the key is
        // always present.
        soup.put("tailSep", Util.hexString2Bytes("3139"));
        if (this.tailSep != null) {
          soup.put("tailSep", tailSep);
        }
        if (this.tail != null) {
          soup.put("tail", tail);
        }
        return soup;
      }

      /**
       * Each value found is cast to PacketSection and its bytes are kept. A key that is absent
       * leaves the current field unchanged, except tailSep.
       */
      public Data fullFromSoup(Map<String, Object> soup) {
        if (soup.containsKey("certificateModel")) {
          this.certificateModel = ((PacketSection) (soup.get("certificateModel"))).getBytes();
        }
        if (soup.containsKey("dnLen")) {
          this.dnLen = ((PacketSection) (soup.get("dnLen"))).getBytes();
        }
        if (soup.containsKey("certificateDn")) {
          this.certificateDn = ((PacketSection) (soup.get("certificateDn"))).getBytes();
        }

        // tailSep is reset to the default before the map is checked, so an earlier value does not
        // survive an absent key.
        this.tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          this.tailSep = ((PacketSection) (soup.get("tailSep"))).getBytes();
        }
        if (soup.containsKey("tail")) {
          this.tail = ((PacketSection) (soup.get("tail"))).getBytes();
        }
        return this;
      }
    }

    /**
     * Null until buildData or fullFromSoup fills it. When null, toSoup writes no "data" entry.
     */
    private Data data = null;

    /**
     * Each call replaces any earlier body, so fields already set on a previous Data are no longer
     * reached through getData.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * Unlike buildData, the new body is not stored. It still returns this Req from closeBuilding,
     * but getData and toSoup do not see it.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }

    public Data getData() {
      return this.data;
    }

    /**
     * Builds the outer map. The body goes in as its own map rather than being merged into this
     * one.
     */
    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<>();
      if (this.length != null) {
        soup.put("length", length);
      }
      if (this.header != null) {
        soup.put("header", header);
      }

      // The request's default command is written first and replaced only when command has been
      // set.
      soup.put("command", Util.hexString2Bytes("3645"));
      if (this.command != null) {
        soup.put("command", command);
      }
      // The body is converted only if one is attached, and it is nested under the key "data".
      if (this.data != null) {
        soup.put("data", data.toSoup());
      }
      return soup;
    }

    /**
     * Rebuilds this request from a map. When a "data" entry exists it must itself be a Map of
     * PacketSection values, and it replaces any attached body with a new Data.
     */
    @SuppressWarnings("unchecked")
    public Req fullFromSoup(Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((PacketSection) (soup.get("length"))).getBytes();
      }
      if (soup.containsKey("header")) {
        this.header = ((PacketSection) (soup.get("header"))).getBytes();
      }

      // Resets command to the request default, so a map without "command" still yields the default
      // bytes.
      this.command = Util.hexString2Bytes("3645");
      if (soup.containsKey("command")) {
        this.command = ((PacketSection) (soup.get("command"))).getBytes();
      }
      if (soup.containsKey("data")) {
        this.data = new DTO6E.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      }
      return this;
    }

  }

  /**
   * Response side, with the same layout and call order as Req but its own default command and body
   * fields.
   */
  public static class Res {
    private byte[] length = null;

    public byte[] getLengthAsBin() {
      return length;
    }

    public String getLengthAsStr() {
      if (length == null) {
        return null;
      }
      return Arrays.toString(length);
    }

    public String getLengthAsHex() {
      if (length == null) {
        return null;
      }
      return Util.bytes2HexString(length);
    }

    public Res setLength(byte[] bytes) {
      this.length = bytes;
      return this;
    }

    private byte[] header = null;

    public byte[] getHeaderAsBin() {
      return header;
    }

    public String getHeaderAsStr() {
      if (header == null) {
        return null;
      }
      return Arrays.toString(header);
    }

    public String getHeaderAsHex() {
      if (header == null) {
        return null;
      }
      return Util.bytes2HexString(header);
    }

    public Res setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }

    private byte[] command = null;

    public byte[] getCommandAsBin() {
      return command;
    }

    public String getCommandAsStr() {
      if (command == null) {
        return null;
      }
      return Arrays.toString(command);
    }

    public String getCommandAsHex() {
      if (command == null) {
        return null;
      }
      return Util.bytes2HexString(command);
    }

    public Res setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }

    public static class Data {
      /**
       * Declaration order fixes the indexes returned by getErrorOptionIndex: 0, 1 and 2.
       */
      public static enum ErrorOptions {
        OPV无错误(Util.hexString2Bytes("3030")),
        OPV无效的DN(Util.hexString2Bytes("3231")),
        OPV输入数据长度错误(Util.hexString2Bytes("3830"));

        private byte[] bin;

        ErrorOptions(byte[] bin) {
          this.bin = bin;
        }

        public byte[] getBin() {
          return this.bin;
        }
      }

      private byte[] error = null;

      public byte[] getErrorAsBin() {
        return error;
      }

      public String getErrorAsStr() {
        if (error == null) {
          return null;
        }
        return Arrays.toString(error);
      }

      public String getErrorAsHex() {
        if (error == null) {
          return null;
        }
        return Util.bytes2HexString(error);
      }

      public Data setError(byte[] bytes) {
        this.error = bytes;
        return this;
      }

      /**
       * Same lookup pattern as the request's certificate label: it checks three hex strings in
       * order and returns null for any other error bytes.
       */
      public String getErrorCn() {
        if (error == null) {
          return null;
        }
        if ("3030".equals(Util.bytes2HexString(error))) {
          return "无错误";
        }
        if ("3231".equals(Util.bytes2HexString(error))) {
          return "无效的DN";
        }
        if ("3830".equals(Util.bytes2HexString(error))) {
          return "输入数据长度错误";
        }
          return null;
      }

      /**
       * Returns 0, 1 or 2 for the three known codes. For example, a field set to OPV无效的DN.getBin()
       * renders as "3231" and yields 1.
       */
      public Integer getErrorOptionIndex() {
        if (error == null) {
          return null;
        }
        if ("3030".equals(Util.bytes2HexString(error))) {
          return 0;
        }
        if ("3231".equals(Util.bytes2HexString(error))) {
          return 1;
        }
        if ("3830".equals(Util.bytes2HexString(error))) {
          return 2;
        }
          return null;
      }

      /**
       * Stored separately from sn; no length check ties the two together.
       */
      private byte[] snLen = null;

      public byte[] getSnLenAsBin() {
        return snLen;
      }

      public String getSnLenAsStr() {
        if (snLen == null) {
          return null;
        }
        return Arrays.toString(snLen);
      }

      public String getSnLenAsHex() {
        if (snLen == null) {
          return null;
        }
        return Util.bytes2HexString(snLen);
      }

      public Data setSnLen(byte[] bytes) {
        this.snLen = bytes;
        return this;
      }

      private byte[] sn = null;

      public byte[] getSnAsBin() {
        return sn;
      }

      public String getSnAsStr() {
        if (sn == null) {
          return null;
        }
        return Arrays.toString(sn);
      }

      public String getSnAsHex() {
        if (sn == null) {
          return null;
        }
        return Util.bytes2HexString(sn);
      }

      public Data setSn(byte[] bytes) {
        this.sn = bytes;
        return this;
      }

      private byte[] tailSep = null;

      public byte[] getTailSepAsBin() {
        return tailSep;
      }

      public String getTailSepAsStr() {
        if (tailSep == null) {
          return null;
        }
        return Arrays.toString(tailSep);
      }

      public String getTailSepAsHex() {
        if (tailSep == null) {
          return null;
        }
        return Util.bytes2HexString(tailSep);
      }

      public Data setTailSep(byte[] bytes) {
        this.tailSep = bytes;
        return this;
      }

      private byte[] tail = null;

      public byte[] getTailAsBin() {
        return tail;
      }

      public String getTailAsStr() {
        if (tail == null) {
          return null;
        }
        return Arrays.toString(tail);
      }

      public String getTailAsHex() {
        if (tail == null) {
          return null;
        }
        return Util.bytes2HexString(tail);
      }

      public Data setTail(byte[] bytes) {
        this.tail = bytes;
        return this;
      }

      private Res wrapper = null;

      public Data(Res wrapper) {
        super();
        this.wrapper = wrapper;
      }

      public Res closeBuilding() {
        return wrapper;
      }

      /**
       * Mirrors the request body's toSoup: error gets a companion "error$option" entry, and
       * tailSep always appears, with its default if unset.
       */
      public Map<String, Object> toSoup() {
        Map<String, Object> soup = new HashMap<>();
        if (this.error != null) {
          soup.put("error", error);
          soup.put("error$option", getErrorOptionIndex());
        }
        if (this.snLen != null) {
          soup.put("snLen", snLen);
        }
        if (this.sn != null) {
          soup.put("sn", sn);
        }

        // Written before the optional override, so a body without tailSep still carries the
        // default bytes.
        soup.put("tailSep", Util.hexString2Bytes("3139"));
        if (this.tailSep != null) {
          soup.put("tailSep", tailSep);
        }
        if (this.tail != null) {
          soup.put("tail", tail);
        }
        return soup;
      }

      /**
       * Same rules as the request body's fullFromSoup: values must be PacketSection, absent keys
       * keep the current fields, and tailSep resets first.
       */
      public Data fullFromSoup(Map<String, Object> soup) {
        if (soup.containsKey("error")) {
          this.error = ((PacketSection) (soup.get("error"))).getBytes();
        }
        if (soup.containsKey("snLen")) {
          this.snLen = ((PacketSection) (soup.get("snLen"))).getBytes();
        }
        if (soup.containsKey("sn")) {
          this.sn = ((PacketSection) (soup.get("sn"))).getBytes();
        }

        this.tailSep = Util.hexString2Bytes("3139");
        if (soup.containsKey("tailSep")) {
          this.tailSep = ((PacketSection) (soup.get("tailSep"))).getBytes();
        }
        if (soup.containsKey("tail")) {
          this.tail = ((PacketSection) (soup.get("tail"))).getBytes();
        }
        return this;
      }
    }

    private Data data = null;

    /**
     * Attaches a new body and returns it for chained setters. Any earlier body is dropped.
     */
    public Data buildData() {
      this.data = new Data(this);
      return this.data;
    }

    /**
     * Returns an unattached body linked to this response; toSoup ignores it.
     */
    public Data newDataBuilder() {
      return new Data(this);
    }

    public Data getData() {
      return this.data;
    }

    public Map<String, Object> toSoup() {
      Map<String, Object> soup = new HashMap<>();
      if (this.length != null) {
        soup.put("length", length);
      }
      if (this.header != null) {
        soup.put("header", header);
      }

      // The response uses a different default command from the request, and it is overwritten only
      // when command is set.
      soup.put("command", Util.hexString2Bytes("3646"));
      if (this.command != null) {
        soup.put("command", command);
      }
      if (this.data != null) {
        soup.put("data", data.toSoup());
      }
      return soup;
    }

    @SuppressWarnings("unchecked")
    public Res fullFromSoup(Map<String, Object> soup) {
      if (soup.containsKey("length")) {
        this.length = ((PacketSection) (soup.get("length"))).getBytes();
      }
      if (soup.containsKey("header")) {
        this.header = ((PacketSection) (soup.get("header"))).getBytes();
      }

      // Resets command to the response default before looking for a "command" key in the map.
      this.command = Util.hexString2Bytes("3646");
      if (soup.containsKey("command")) {
        this.command = ((PacketSection) (soup.get("command"))).getBytes();
      }
      // The nested map is cast unchecked, so a non-Map value under "data" fails here at runtime.
      if (soup.containsKey("data")) {
        this.data = new DTO6E.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
      }
      return this;
    }

  }


}
