/*
 * Holds one request and one response message as raw byte arrays and converts each to and from a
 * string-keyed map called a soup. Req and Res each carry length, header and command, plus a nested
 * Data object with the body fields. Each Data keeps a reference to its owner, so a chain of
 * setters can return to it through closeBuilding. toSoup writes only fields that are not null,
 * except that the command and tailSep keys always get a fixed default that a set value replaces.
 * fullFromSoup reads PacketSection values and applies the same defaults first, while enum options
 * and the Cn and OptionIndex getters map known code bytes to labels and positions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container: all behaviour is in the static nested classes Req and Res, which share no
 * state and can be used on their own.
 */
public class DTO74 {

   /**
    * Request side: top-level fields are set through chained setters and the body is attached with
    * buildData. toSoup then yields a map with the body's own map nested under "data".
    */
   public static class Req {


      /**
       * Request body fields, each a nullable byte array with no length or format checks. The
       * length fields that precede userId, publicKey, infoData and privateKey are stored as given
       * and are never computed from, or compared with, the arrays they describe.
       */
      public static class Data {


         /**
          * Known signature data type codes. The getters below compare hex text directly and do not
          * consult these constants, so a code added here also needs a matching branch in
          * getSignatureDataTypeCn and getSignatureDataTypeOptionIndex.
          */
         public enum SignatureDataTypeOptions {
            OPVHASH(Util.hexString2Bytes("30")),
            OPV原数据(Util.hexString2Bytes("31"));

            /**
             * getBin hands out this array itself rather than a copy, so writing into the returned
             * array changes the constant everywhere it is used.
             */
            private byte[] bin;

            SignatureDataTypeOptions(byte[] opt) {
               this.bin = opt;
            }

            public byte[] getBin() {
               return this.bin;
            }
         }

         /**
          * Every field starts null, meaning absent. toSoup skips null fields except tailSep, and
          * fullFromSoup only overwrites fields whose key is present in the map.
          */
         private byte[] signatureDataType = null;
         private byte[] hashData = null;
         private byte[] userIdLength = null;
         private byte[] userId = null;
         private byte[] publicKeyLength = null;
         private byte[] publicKey = null;
         private byte[] dataLength = null;
         private byte[] infoData = null;
         private byte[] privateKeyTag = null;
         private byte[] privateKeyLength = null;
         private byte[] privateKey = null;
         private byte[] tailSep = null;
         private byte[] tail = null;

         /**
          * Owner returned by closeBuilding; set once by the constructor and never replaced.
          */
         private Req wrapper = null;

         public Data(Req wrapper) {
            this.wrapper = wrapper;
         }

         /**
          * Returns the stored array reference, so changes the caller makes to it show up in this
          * object and in later soups.
          */
         public byte[] getSignatureDataTypeAsBin() {
            return this.signatureDataType;
         }

         /**
          * Arrays.toString prints decimal byte values, so {1, 2} gives "[1, 2]" and bytes above
          * 127 print as negatives. The explicit null check returns null instead of the string
          * "null" that Arrays.toString would give.
          */
         public String getSignatureDataTypeAsStr() {
            if (this.signatureDataType == null) {
               return null;
            } else {
               return Arrays.toString(this.signatureDataType);
            }
         }

         /**
          * This is the hex text that getSignatureDataTypeCn and getSignatureDataTypeOptionIndex
          * compare against the codes "30" and "31".
          */
         public String getSignatureDataTypeAsHex() {
            if (this.signatureDataType == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.signatureDataType);
            }
         }

         /**
          * Stores the caller's array as is, with no check that it matches either enum constant,
          * and returns this so setters can be chained.
          */
         public Data setSignatureDataType(byte[] signatureDataType) {
            this.signatureDataType = signatureDataType;
            return this;
         }

         /**
          * Looks up the stored code by its hex text: "30" and "31" map to the two fixed labels,
          * and any other value gives null rather than an error.
          */
         public String getSignatureDataTypeCn() {
            if (this.signatureDataType == null) {
               return null;
            } else if ("30".equals(Util.bytes2HexString(this.signatureDataType))) {
               return "HASH";
            } else {
               return "31".equals(Util.bytes2HexString(this.signatureDataType)) ? "原数据" : null;
            }
         }

         /**
          * Returns the position of the enum constant with the same bytes: "30" gives 0 for OPVHASH
          * and "31" gives 1. toSoup stores this under signatureDataType$option, where an unknown
          * code shows up as a null value.
          */
         public Integer getSignatureDataTypeOptionIndex() {
            if (this.signatureDataType == null) {
               return null;
            } else if ("30".equals(Util.bytes2HexString(this.signatureDataType))) {
               return 0;
            } else {
               return "31".equals(Util.bytes2HexString(this.signatureDataType)) ? 1 : null;
            }
         }

         public byte[] getHashDataAsBin() {
            return this.hashData;
         }

         public String getHashDataAsStr() {
            if (this.hashData == null) {
               return null;
            } else {
               return Arrays.toString(this.hashData);
            }
         }

         public String getHashDataAsHex() {
            if (this.hashData == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.hashData);
            }
         }

         /**
          * No format is enforced for hashData; it is kept exactly as passed and placed in the soup
          * by reference.
          */
         public Data setHashData(byte[] hashData) {
            this.hashData = hashData;
            return this;
         }

         public byte[] getUserIdLengthAsBin() {
            return this.userIdLength;
         }

         public String getUserIdLengthAsStr() {
            if (this.userIdLength == null) {
               return null;
            } else {
               return Arrays.toString(this.userIdLength);
            }
         }

         public String getUserIdLengthAsHex() {
            if (this.userIdLength == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.userIdLength);
            }
         }

         /**
          * Stored verbatim, so keeping this value consistent with the length of userId is the
          * caller's job.
          */
         public Data setUserIdLength(byte[] userIdLength) {
            this.userIdLength = userIdLength;
            return this;
         }

         public byte[] getUserIdAsBin() {
            return this.userId;
         }

         public String getUserIdAsStr() {
            if (this.userId == null) {
               return null;
            } else {
               return Arrays.toString(this.userId);
            }
         }

         public String getUserIdAsHex() {
            if (this.userId == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.userId);
            }
         }

         public Data setUserId(byte[] userId) {
            this.userId = userId;
            return this;
         }

         public byte[] getPublicKeyLengthAsBin() {
            return this.publicKeyLength;
         }

         public String getPublicKeyLengthAsStr() {
            if (this.publicKeyLength == null) {
               return null;
            } else {
               return Arrays.toString(this.publicKeyLength);
            }
         }

         public String getPublicKeyLengthAsHex() {
            if (this.publicKeyLength == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.publicKeyLength);
            }
         }

         /**
          * Like the other length fields, this is opaque bytes to this class and is not parsed into
          * a number anywhere here.
          */
         public Data setPublicKeyLength(byte[] publicKeyLength) {
            this.publicKeyLength = publicKeyLength;
            return this;
         }

         public byte[] getPublicKeyAsBin() {
            return this.publicKey;
         }

         public String getPublicKeyAsStr() {
            if (this.publicKey == null) {
               return null;
            } else {
               return Arrays.toString(this.publicKey);
            }
         }

         public String getPublicKeyAsHex() {
            if (this.publicKey == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.publicKey);
            }
         }

         public Data setPublicKey(byte[] publicKey) {
            this.publicKey = publicKey;
            return this;
         }

         public byte[] getDataLengthAsBin() {
            return this.dataLength;
         }

         public String getDataLengthAsStr() {
            if (this.dataLength == null) {
               return null;
            } else {
               return Arrays.toString(this.dataLength);
            }
         }

         public String getDataLengthAsHex() {
            if (this.dataLength == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.dataLength);
            }
         }

         /**
          * dataLength is not derived from infoData; setting one does not update the other.
          */
         public Data setDataLength(byte[] dataLength) {
            this.dataLength = dataLength;
            return this;
         }

         public byte[] getInfoDataAsBin() {
            return this.infoData;
         }

         public String getInfoDataAsStr() {
            if (this.infoData == null) {
               return null;
            } else {
               return Arrays.toString(this.infoData);
            }
         }

         public String getInfoDataAsHex() {
            if (this.infoData == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.infoData);
            }
         }

         public Data setInfoData(byte[] infoData) {
            this.infoData = infoData;
            return this;
         }

         public byte[] getPrivateKeyTagAsBin() {
            return this.privateKeyTag;
         }

         public String getPrivateKeyTagAsStr() {
            if (this.privateKeyTag == null) {
               return null;
            } else {
               return Arrays.toString(this.privateKeyTag);
            }
         }

         public String getPrivateKeyTagAsHex() {
            if (this.privateKeyTag == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.privateKeyTag);
            }
         }

         /**
          * Stored and emitted unchanged; nothing here relates the tag to the key bytes that follow
          * it.
          */
         public Data setPrivateKeyTag(byte[] privateKeyTag) {
            this.privateKeyTag = privateKeyTag;
            return this;
         }

         public byte[] getPrivateKeyLengthAsBin() {
            return this.privateKeyLength;
         }

         public String getPrivateKeyLengthAsStr() {
            if (this.privateKeyLength == null) {
               return null;
            } else {
               return Arrays.toString(this.privateKeyLength);
            }
         }

         public String getPrivateKeyLengthAsHex() {
            if (this.privateKeyLength == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.privateKeyLength);
            }
         }

         public Data setPrivateKeyLength(byte[] privateKeyLength) {
            this.privateKeyLength = privateKeyLength;
            return this;
         }

         public byte[] getPrivateKeyAsBin() {
            return this.privateKey;
         }

         public String getPrivateKeyAsStr() {
            if (this.privateKey == null) {
               return null;
            } else {
               return Arrays.toString(this.privateKey);
            }
         }

         public String getPrivateKeyAsHex() {
            if (this.privateKey == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.privateKey);
            }
         }

         /**
          * Keeps the caller's key array by reference, and toSoup puts that same array into the
          * map.
          */
         public Data setPrivateKey(byte[] privateKey) {
            this.privateKey = privateKey;
            return this;
         }

         /**
          * Null until it is set or until fullFromSoup runs, which fills in the default. toSoup
          * writes the default on output but does not store it back into this field.
          */
         public byte[] getTailSepAsBin() {
            return this.tailSep;
         }

         public String getTailSepAsStr() {
            if (this.tailSep == null) {
               return null;
            } else {
               return Arrays.toString(this.tailSep);
            }
         }

         public String getTailSepAsHex() {
            if (this.tailSep == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.tailSep);
            }
         }

         public Data setTailSep(byte[] tailSep) {
            this.tailSep = tailSep;
            return this;
         }

         public byte[] getTailAsBin() {
            return this.tail;
         }

         public String getTailAsStr() {
            if (this.tail == null) {
               return null;
            } else {
               return Arrays.toString(this.tail);
            }
         }

         public String getTailAsHex() {
            if (this.tail == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.tail);
            }
         }

         public Data setTail(byte[] tail) {
            this.tail = tail;
            return this;
         }

         /**
          * Returns the owning Req so a chain such as
          * req.buildData().setHashData(h).closeBuilding().toSoup() continues on the request. It
          * does not attach this Data; buildData already did that.
          */
         public Req closeBuilding() {
            return this.wrapper;
         }

         /**
          * Keys equal the field names and values are the stored arrays themselves. Entries are
          * independent of each other, so the map can hold a length key without the matching data
          * key.
          */
         public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.signatureDataType != null) {
               soup.put("signatureDataType", this.signatureDataType);
               // Written whenever the type is set, even when the index is null, so the key can
               // exist with a null value.
               soup.put("signatureDataType$option", this.getSignatureDataTypeOptionIndex());
            }

            if (this.hashData != null) {
               soup.put("hashData", this.hashData);
            }

            if (this.userIdLength != null) {
               soup.put("userIdLength", this.userIdLength);
            }

            if (this.userId != null) {
               soup.put("userId", this.userId);
            }

            if (this.publicKeyLength != null) {
               soup.put("publicKeyLength", this.publicKeyLength);
            }

            if (this.publicKey != null) {
               soup.put("publicKey", this.publicKey);
            }

            if (this.dataLength != null) {
               soup.put("dataLength", this.dataLength);
            }

            if (this.infoData != null) {
               soup.put("infoData", this.infoData);
            }

            if (this.privateKeyTag != null) {
               soup.put("privateKeyTag", this.privateKeyTag);
            }

            if (this.privateKeyLength != null) {
               soup.put("privateKeyLength", this.privateKeyLength);
            }

            if (this.privateKey != null) {
               soup.put("privateKey", this.privateKey);
            }

            // The default is written first so the key is always present, and a set tailSep
            // replaces it in the next step. With tailSep null, the map holds the bytes of hex
            // "3139".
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
          * Expects each present value to be a PacketSection and copies the result of its getBytes.
          * A value of another type throws ClassCastException, and a key mapped to null throws
          * NullPointerException. Keys that are absent leave the current field untouched, so
          * calling this on a filled object merges rather than resets. The signatureDataType$option
          * key written by toSoup is not read.
          */
         public Data fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("signatureDataType")) {
               this.signatureDataType = ((PacketSection)soup.get("signatureDataType")).getBytes();
            }

            if (soup.containsKey("hashData")) {
               this.hashData = ((PacketSection)soup.get("hashData")).getBytes();
            }

            if (soup.containsKey("userIdLength")) {
               this.userIdLength = ((PacketSection)soup.get("userIdLength")).getBytes();
            }

            if (soup.containsKey("userId")) {
               this.userId = ((PacketSection)soup.get("userId")).getBytes();
            }

            if (soup.containsKey("publicKeyLength")) {
               this.publicKeyLength = ((PacketSection)soup.get("publicKeyLength")).getBytes();
            }

            if (soup.containsKey("publicKey")) {
               this.publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
            }

            if (soup.containsKey("dataLength")) {
               this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
            }

            if (soup.containsKey("infoData")) {
               this.infoData = ((PacketSection)soup.get("infoData")).getBytes();
            }

            if (soup.containsKey("privateKeyTag")) {
               this.privateKeyTag = ((PacketSection)soup.get("privateKeyTag")).getBytes();
            }

            if (soup.containsKey("privateKeyLength")) {
               this.privateKeyLength = ((PacketSection)soup.get("privateKeyLength")).getBytes();
            }

            if (soup.containsKey("privateKey")) {
               this.privateKey = ((PacketSection)soup.get("privateKey")).getBytes();
            }

            // The default is applied before the lookup, so tailSep is never null after this
            // method, and a present key overrides it.
            this.tailSep = Util.hexString2Bytes("3139");
            if (soup.containsKey("tailSep")) {
               this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
            }

            if (soup.containsKey("tail")) {
               this.tail = ((PacketSection)soup.get("tail")).getBytes();
            }

            return this;
         }
      }

      /**
       * Top-level request fields. length is not derived from the encoded body anywhere in this
       * class.
       */
      private byte[] length = null;
      private byte[] header = null;
      private byte[] command = null;
      private Data data = null;

      public byte[] getLengthAsBin() {
         return this.length;
      }

      public String getLengthAsStr() {
         if (this.length == null) {
            return null;
         } else {
            return Arrays.toString(this.length);
         }
      }

      public String getLengthAsHex() {
         if (this.length == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.length);
         }
      }

      /**
       * Stored verbatim; no code here computes it from the size of the other fields.
       */
      public Req setLength(byte[] length) {
         this.length = length;
         return this;
      }

      public byte[] getHeaderAsBin() {
         return this.header;
      }

      public String getHeaderAsStr() {
         if (this.header == null) {
            return null;
         } else {
            return Arrays.toString(this.header);
         }
      }

      public String getHeaderAsHex() {
         if (this.header == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.header);
         }
      }

      public Req setHeader(byte[] header) {
         this.header = header;
         return this;
      }

      public byte[] getCommandAsBin() {
         return this.command;
      }

      public String getCommandAsStr() {
         if (this.command == null) {
            return null;
         } else {
            return Arrays.toString(this.command);
         }
      }

      public String getCommandAsHex() {
         if (this.command == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.command);
         }
      }

      public Req setCommand(byte[] command) {
         this.command = command;
         return this;
      }

      /**
       * Creates a fresh Data, makes it this request's body in place of any earlier one, and
       * returns it for chained setters.
       */
      public Data buildData() {
         this.data = new Data(this);
         return this.data;
      }

      /**
       * Returns a Data linked back to this request but not stored in it, so getData and toSoup do
       * not see it, although its closeBuilding still returns this request.
       */
      public Data newDataBuilder() {
         return new Data(this);
      }

      /**
       * Null until buildData or fullFromSoup with a "data" key has run.
       */
      public Data getData() {
         return this.data;
      }

      /**
       * The nested body goes under "data" as its own map, built at call time from the body's
       * current fields; the body is omitted entirely when no Data is attached.
       */
      public Map<String, Object> toSoup() {
         Map<String, Object> soup = new HashMap();
         if (this.length != null) {
            soup.put("length", this.length);
         }

         if (this.header != null) {
            soup.put("header", this.header);
         }

         // The command key is always present: the fixed hex "3734" is written first, and a set
         // command replaces it.
         soup.put("command", Util.hexString2Bytes("3734"));
         if (this.command != null) {
            soup.put("command", this.command);
         }

         if (this.data != null) {
            soup.put("data", this.data.toSoup());
         }

         return soup;
      }

      /**
       * Mirrors toSoup: length and header are read only when present, and command is given its
       * default before being overridden. A "data" entry must itself be a Map of PacketSection
       * values, from which a new Data owned by this request is built. An absent "data" key keeps
       * any existing body.
       */
      public Req fullFromSoup(Map<String, Object> soup) {
         if (soup.containsKey("length")) {
            this.length = ((PacketSection)soup.get("length")).getBytes();
         }

         if (soup.containsKey("header")) {
            this.header = ((PacketSection)soup.get("header")).getBytes();
         }

         // Set before the lookup so command is never null after this call, even for a map with no
         // command key.
         this.command = Util.hexString2Bytes("3734");
         if (soup.containsKey("command")) {
            this.command = ((PacketSection)soup.get("command")).getBytes();
         }

         if (soup.containsKey("data")) {
            this.data = (new Data(this)).fullFromSoup((Map)soup.get("data"));
         }

         return this;
      }
   }

   /**
    * Response side, shaped like Req with a different body. The default command it writes and reads
    * is hex "3735" rather than the request's "3734".
    */
   public static class Res {


      /**
       * Response body: an error code, a signature with its stated length, and the trailing
       * separator and tail, all nullable and unchecked.
       */
      public static class Data {


         /**
          * Fourteen known two-byte error codes. getErrorOptionIndex returns positions equal to
          * these constants' ordinals, so "3133", the seventh constant, gives 6. That method
          * hard-codes the positions, so reordering or inserting constants here requires changing
          * it by hand.
          */
         public enum ErrorOptions {
            OPV无错误(Util.hexString2Bytes("3030")),
            OPV无效的私钥类型(Util.hexString2Bytes("3033")),
            OPV无效私钥标记(Util.hexString2Bytes("3034")),
            OPV无效的哈希标识(Util.hexString2Bytes("3035")),
            OPV无效的签名标识(Util.hexString2Bytes("3036")),
            OPV无效的附加标识(Util.hexString2Bytes("3037")),
            OPVLMK错误(Util.hexString2Bytes("3133")),
            OPV输入数据错(Util.hexString2Bytes("3135")),
            OPVDSP错误(Util.hexString2Bytes("3437")),
            OPV私钥错误(Util.hexString2Bytes("3439")),
            OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
            OPV公钥长度错误(Util.hexString2Bytes("3736")),
            OPV私钥长度错误(Util.hexString2Bytes("3738")),
            OPV输入数据长度错误(Util.hexString2Bytes("3830"));

            private byte[] bin;

            ErrorOptions(byte[] opt) {
               this.bin = opt;
            }

            public byte[] getBin() {
               return this.bin;
            }
         }

         /**
          * signatureLen is stored as received and never compared with the length of signature.
          */
         private byte[] error = null;
         private byte[] signatureLen = null;
         private byte[] signature = null;
         private byte[] tailSep = null;
         private byte[] tail = null;

         private Res wrapper = null;

         public Data(Res wrapper) {
            this.wrapper = wrapper;
         }

         public byte[] getErrorAsBin() {
            return this.error;
         }

         public String getErrorAsStr() {
            if (this.error == null) {
               return null;
            } else {
               return Arrays.toString(this.error);
            }
         }

         public String getErrorAsHex() {
            if (this.error == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.error);
            }
         }

         /**
          * Accepts any bytes; an unknown code is kept and only shows up as null from getErrorCn
          * and getErrorOptionIndex.
          */
         public Data setError(byte[] error) {
            this.error = error;
            return this;
         }

         /**
          * A chain of hex comparisons in the same order as ErrorOptions, each recomputing the hex
          * text. An unknown code such as hex "3031" returns null rather than a fallback label.
          */
         public String getErrorCn() {
            if (this.error == null) {
               return null;
            } else if ("3030".equals(Util.bytes2HexString(this.error))) {
               return "无错误";
            } else if ("3033".equals(Util.bytes2HexString(this.error))) {
               return "无效的私钥类型";
            } else if ("3034".equals(Util.bytes2HexString(this.error))) {
               return "无效私钥标记";
            } else if ("3035".equals(Util.bytes2HexString(this.error))) {
               return "无效的哈希标识";
            } else if ("3036".equals(Util.bytes2HexString(this.error))) {
               return "无效的签名标识";
            } else if ("3037".equals(Util.bytes2HexString(this.error))) {
               return "无效的附加标识";
            } else if ("3133".equals(Util.bytes2HexString(this.error))) {
               return "LMK 错误";
            } else if ("3135".equals(Util.bytes2HexString(this.error))) {
               return "输入数据错";
            } else if ("3437".equals(Util.bytes2HexString(this.error))) {
               return "DSP 错误";
            } else if ("3439".equals(Util.bytes2HexString(this.error))) {
               return "私钥错误";
            } else if ("3734".equals(Util.bytes2HexString(this.error))) {
               return "无效摘要信息语法（仅仅无哈希模式）";
            } else if ("3736".equals(Util.bytes2HexString(this.error))) {
               return "公钥长度错误";
            } else if ("3738".equals(Util.bytes2HexString(this.error))) {
               return "私钥长度错误";
            } else {
               return "3830".equals(Util.bytes2HexString(this.error)) ? "输入数据长度错误" : null;
            }
         }

         /**
          * Hex "3830" falls through every earlier branch to the final test and gives 13, the
          * highest index. toSoup stores the result under error$option.
          */
         public Integer getErrorOptionIndex() {
            if (this.error == null) {
               return null;
            } else if ("3030".equals(Util.bytes2HexString(this.error))) {
               return 0;
            } else if ("3033".equals(Util.bytes2HexString(this.error))) {
               return 1;
            } else if ("3034".equals(Util.bytes2HexString(this.error))) {
               return 2;
            } else if ("3035".equals(Util.bytes2HexString(this.error))) {
               return 3;
            } else if ("3036".equals(Util.bytes2HexString(this.error))) {
               return 4;
            } else if ("3037".equals(Util.bytes2HexString(this.error))) {
               return 5;
            } else if ("3133".equals(Util.bytes2HexString(this.error))) {
               return 6;
            } else if ("3135".equals(Util.bytes2HexString(this.error))) {
               return 7;
            } else if ("3437".equals(Util.bytes2HexString(this.error))) {
               return 8;
            } else if ("3439".equals(Util.bytes2HexString(this.error))) {
               return 9;
            } else if ("3734".equals(Util.bytes2HexString(this.error))) {
               return 10;
            } else if ("3736".equals(Util.bytes2HexString(this.error))) {
               return 11;
            } else if ("3738".equals(Util.bytes2HexString(this.error))) {
               return 12;
            } else {
               return "3830".equals(Util.bytes2HexString(this.error)) ? 13 : null;
            }
         }

         public byte[] getSignatureLenAsBin() {
            return this.signatureLen;
         }

         public String getSignatureLenAsStr() {
            if (this.signatureLen == null) {
               return null;
            } else {
               return Arrays.toString(this.signatureLen);
            }
         }

         public String getSignatureLenAsHex() {
            if (this.signatureLen == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.signatureLen);
            }
         }

         /**
          * Kept as opaque bytes; it is not parsed into a number anywhere in this class.
          */
         public Data setSignatureLen(byte[] signatureLen) {
            this.signatureLen = signatureLen;
            return this;
         }

         public byte[] getSignatureAsBin() {
            return this.signature;
         }

         public String getSignatureAsStr() {
            if (this.signature == null) {
               return null;
            } else {
               return Arrays.toString(this.signature);
            }
         }

         public String getSignatureAsHex() {
            if (this.signature == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.signature);
            }
         }

         public Data setSignature(byte[] signature) {
            this.signature = signature;
            return this;
         }

         public byte[] getTailSepAsBin() {
            return this.tailSep;
         }

         public String getTailSepAsStr() {
            if (this.tailSep == null) {
               return null;
            } else {
               return Arrays.toString(this.tailSep);
            }
         }

         public String getTailSepAsHex() {
            if (this.tailSep == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.tailSep);
            }
         }

         /**
          * Null until it is set or until fullFromSoup fills in the default; toSoup substitutes the
          * default only in its output.
          */
         public Data setTailSep(byte[] tailSep) {
            this.tailSep = tailSep;
            return this;
         }

         public byte[] getTailAsBin() {
            return this.tail;
         }

         public String getTailAsStr() {
            if (this.tail == null) {
               return null;
            } else {
               return Arrays.toString(this.tail);
            }
         }

         public String getTailAsHex() {
            if (this.tail == null) {
               return null;
            } else {
               return Util.bytes2HexString(this.tail);
            }
         }

         public Data setTail(byte[] tail) {
            this.tail = tail;
            return this;
         }

         /**
          * Returns the owning Res so building can continue on the response; this Data is attached
          * only if it came from buildData.
          */
         public Res closeBuilding() {
            return this.wrapper;
         }

         /**
          * error$option is written alongside error and holds null when the code is not one of the
          * fourteen known values.
          */
         public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.error != null) {
               soup.put("error", this.error);
               soup.put("error$option", this.getErrorOptionIndex());
            }

            if (this.signatureLen != null) {
               soup.put("signatureLen", this.signatureLen);
            }

            if (this.signature != null) {
               soup.put("signature", this.signature);
            }

            // The default is written first so the key is always present, and a set tailSep
            // replaces it.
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
          * Same contract as the request body: PacketSection values only, absent keys leave fields
          * unchanged, and error$option is not read back.
          */
         public Data fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("error")) {
               this.error = ((PacketSection)soup.get("error")).getBytes();
            }

            if (soup.containsKey("signatureLen")) {
               this.signatureLen = ((PacketSection)soup.get("signatureLen")).getBytes();
            }

            if (soup.containsKey("signature")) {
               this.signature = ((PacketSection)soup.get("signature")).getBytes();
            }

            // The default is set before the lookup, so tailSep is never null afterwards.
            this.tailSep = Util.hexString2Bytes("3139");
            if (soup.containsKey("tailSep")) {
               this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
            }

            if (soup.containsKey("tail")) {
               this.tail = ((PacketSection)soup.get("tail")).getBytes();
            }

            return this;
         }
      }

      /**
       * Top-level response fields, handled exactly like the request's; data stays null until a
       * body is built or read.
       */
      private byte[] length = null;
      private byte[] header = null;
      private byte[] command = null;
      private Data data = null;

      public byte[] getLengthAsBin() {
         return this.length;
      }

      public String getLengthAsStr() {
         if (this.length == null) {
            return null;
         } else {
            return Arrays.toString(this.length);
         }
      }

      public String getLengthAsHex() {
         if (this.length == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.length);
         }
      }

      public Res setLength(byte[] length) {
         this.length = length;
         return this;
      }

      public byte[] getHeaderAsBin() {
         return this.header;
      }

      public String getHeaderAsStr() {
         if (this.header == null) {
            return null;
         } else {
            return Arrays.toString(this.header);
         }
      }

      public String getHeaderAsHex() {
         if (this.header == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.header);
         }
      }

      public Res setHeader(byte[] header) {
         this.header = header;
         return this;
      }

      public byte[] getCommandAsBin() {
         return this.command;
      }

      public String getCommandAsStr() {
         if (this.command == null) {
            return null;
         } else {
            return Arrays.toString(this.command);
         }
      }

      public String getCommandAsHex() {
         if (this.command == null) {
            return null;
         } else {
            return Util.bytes2HexString(this.command);
         }
      }

      public Res setCommand(byte[] command) {
         this.command = command;
         return this;
      }

      /**
       * Replaces any earlier body with a fresh empty Data and returns it for chained setters.
       */
      public Data buildData() {
         this.data = new Data(this);
         return this.data;
      }

      /**
       * The returned Data is not stored here, so toSoup on this response omits it.
       */
      public Data newDataBuilder() {
         return new Data(this);
      }

      public Data getData() {
         return this.data;
      }

      /**
       * Same layout as the request map, with the body's map nested under "data" when a body is
       * attached.
       */
      public Map<String, Object> toSoup() {
         Map<String, Object> soup = new HashMap();
         if (this.length != null) {
            soup.put("length", this.length);
         }

         if (this.header != null) {
            soup.put("header", this.header);
         }

         // The command key always exists: hex "3735" is written first and a set command replaces
         // it.
         soup.put("command", Util.hexString2Bytes("3735"));
         if (this.command != null) {
            soup.put("command", this.command);
         }

         if (this.data != null) {
            soup.put("data", this.data.toSoup());
         }

         return soup;
      }

      /**
       * Builds a new Data owned by this response from a nested "data" map, whose values must be
       * PacketSection instances. Missing top-level keys keep their current values, except command,
       * which always gets the default first.
       */
      public Res fullFromSoup(Map<String, Object> soup) {
         if (soup.containsKey("length")) {
            this.length = ((PacketSection)soup.get("length")).getBytes();
         }

         if (soup.containsKey("header")) {
            this.header = ((PacketSection)soup.get("header")).getBytes();
         }

         // Set before the lookup, so command is never null after this method runs.
         this.command = Util.hexString2Bytes("3735");
         if (soup.containsKey("command")) {
            this.command = ((PacketSection)soup.get("command")).getBytes();
         }

         if (soup.containsKey("data")) {
            this.data = (new Data(this)).fullFromSoup((Map)soup.get("data"));
         }

         return this;
      }
   }
}
