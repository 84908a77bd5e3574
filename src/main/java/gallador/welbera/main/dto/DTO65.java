/*
 * Models one request/response exchange as two plain byte-field holders: Req, whose command
 * defaults to the bytes of hex "3635", and Res, whose command defaults to "3636". Each holds a
 * nested Data body. Every field is a raw byte array with three read views (the array itself,
 * Arrays.toString, and hex through Util) and a fluent setter. Callers fill a message with setters
 * and buildData()…closeBuilding(), then toSoup() flattens it into a HashMap keyed by field name,
 * with the body nested under "data". fullFromSoup() goes the other way, reading PacketSection
 * values from a parsed map. Enum codes are recognised by comparing hex strings, and their option
 * indexes follow enum declaration order.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; the two nested static classes are used independently, one per
 * direction of the exchange.
 */
public class DTO65 {

   /**
    * Request side: the length, header and command fields sit at the top level, and the body is a
    * separate Data object that toSoup includes only when it has been attached through buildData or
    * fullFromSoup.
    */
   public static class Req{

        /**
         * Request body; each instance keeps a reference to the Req that created it, so
         * closeBuilding can hand control back to the outer builder chain.
         */
        public static class Data{
            /**
             * Each constant carries the byte code that may be stored in alg. Declaration order is
             * the index that getAlgOptionIndex returns and that toSoup writes as "alg$option", so
             * reordering or inserting constants shifts those indexes unless that method is changed
             * to match.
             */
            public static enum AlgOptions{
                OPVIDEA(Util.hexString2Bytes("30")),
                OPVSM1(Util.hexString2Bytes("31")),
                OPV3DES(Util.hexString2Bytes("32")),
                OPVSM4(Util.hexString2Bytes("33")),
                ;
                /**
                 * getBin returns this array itself, so a caller that writes into it changes the
                 * code seen by every later user of the constant.
                 */
                private byte[] bin;
                private AlgOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Every body field starts null, and null means absent: toSoup skips it (except
             * tailSep, which gets a default), and the string views return null instead of
             * throwing.
             */
            private byte[] keyType = null;
            private byte[] srcKey = null;
            private byte[] aimKey = null;
            private byte[] algorithmKey = null;
            private byte[] alg = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set only by the constructor and read only by closeBuilding; it is never used to
             * reach back into the Req's fields.
             */
            private Req wrapper = null;
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            public byte[] getKeyTypeAsBin(){
                return this.keyType;
            }

            /**
             * Arrays.toString renders signed decimal bytes in brackets, so a single byte 0x32
             * shows as "[50]", not as the hex form the AsHex view gives; the other AsStr getters
             * behave the same way.
             */
            public String getKeyTypeAsStr(){
                if (this.keyType == null) {
                    return null;
                }
                return Arrays.toString(this.keyType);
            }

            /**
             * The hex view delegates to Util.bytes2HexString; the enum lookups further down
             * compare against this same output, so they depend on its format.
             */
            public String getKeyTypeAsHex(){
                if (this.keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyType);
            }

            /**
             * Stores the caller's array by reference without copying, so later writes to that
             * array by the caller show up here and in any soup built from it. Returns this so
             * setters can be chained; the other setters follow the same pattern.
             */
            public Data setKeyType(byte[] bytes){
                this.keyType = bytes;
                return this;
            }

            // {  { 源密钥
            public byte[] getSrcKeyAsBin(){
                return this.srcKey;
            }

            public String getSrcKeyAsStr(){
                if (this.srcKey == null) {
                    return null;
                }
                return Arrays.toString(this.srcKey);
            }

            public String getSrcKeyAsHex(){
                if (this.srcKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.srcKey);
            }

            public Data setSrcKey(byte[] bytes){
                this.srcKey = bytes;
                return this;
            }

            // }  } 源密钥
            // {  { 目的密钥
            public byte[] getAimKeyAsBin(){
                return this.aimKey;
            }

            public String getAimKeyAsStr(){
                if (this.aimKey == null) {
                    return null;
                }
                return Arrays.toString(this.aimKey);
            }

            public String getAimKeyAsHex(){
                if (this.aimKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.aimKey);
            }

            public Data setAimKey(byte[] bytes){
                this.aimKey = bytes;
                return this;
            }

            // }  } 目的密钥
            // {  { 算法密钥
            public byte[] getAlgorithmKeyAsBin(){
                return this.algorithmKey;
            }

            public String getAlgorithmKeyAsStr(){
                if (this.algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(this.algorithmKey);
            }

            public String getAlgorithmKeyAsHex(){
                if (this.algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.algorithmKey);
            }

            /**
             * This field is written to and read from the soup under the key "AlgorithmKey", with a
             * capital A, unlike the camelCase keys of the other fields.
             */
            public Data setAlgorithmKey(byte[] bytes){
                this.algorithmKey = bytes;
                return this;
            }

            // }  } 算法密钥
            // {  { 算法
            public byte[] getAlgAsBin(){
                return this.alg;
            }

            public String getAlgAsStr(){
                if (this.alg == null) {
                    return null;
                }
                return Arrays.toString(this.alg);
            }

            public String getAlgAsHex(){
                if (this.alg == null) {
                    return null;
                }
                return Util.bytes2HexString(this.alg);
            }

            /**
             * Accepts any bytes with no check against AlgOptions; a value that matches none of the
             * four codes makes getAlgCn and getAlgOptionIndex return null.
             */
            public Data setAlg(byte[] bytes){
                this.alg = bytes;
                return this;
            }

            /**
             * Converts alg to hex once per comparison and tests the four codes in order. For
             * example, alg = OPV3DES.getBin() gives hex "32", fails "30" and "31", and returns
             * "3DES" from the third branch. Because the codes contain only decimal digits, the
             * letter case of the hex output cannot affect matching. Any other value, including an
             * empty array, falls through to null.
             */
            public String getAlgCn(){
                if (this.alg == null) {
                    return null;
                }else{
                    if ("30".equals(Util.bytes2HexString(this.alg))) {
                        return "IDEA";
                    }
                    if ("31".equals(Util.bytes2HexString(this.alg))) {
                        return "SM1";
                    }
                    if ("32".equals(Util.bytes2HexString(this.alg))) {
                        return "3DES";
                    }
                    if ("33".equals(Util.bytes2HexString(this.alg))) {
                        return "SM4";
                    }
                }
                return null;
            }

            /**
             * Returns 0 to 3 in AlgOptions declaration order, so the index equals the matching
             * constant's ordinal: hex "33" gives 3, which is OPVSM4.ordinal(). Returns null for a
             * null or unrecognised alg.
             */
            public Integer getAlgOptionIndex(){
                if (this.alg == null) {
                    return null;
                }
                else{
                    if ("30".equals(Util.bytes2HexString(this.alg))) {
                        return 0;
                    }
                    if ("31".equals(Util.bytes2HexString(this.alg))) {
                        return 1;
                    }
                    if ("32".equals(Util.bytes2HexString(this.alg))) {
                        return 2;
                    }
                    if ("33".equals(Util.bytes2HexString(this.alg))) {
                        return 3;
                    }
                }
                return null;
            }

            // }  } 算法
            // {  { 数据长度
            public byte[] getDataLengthAsBin(){
                return this.dataLength;
            }

            public String getDataLengthAsStr(){
                if (this.dataLength == null) {
                    return null;
                }
                return Arrays.toString(this.dataLength);
            }

            public String getDataLengthAsHex(){
                if (this.dataLength == null) {
                    return null;
                }
                return Util.bytes2HexString(this.dataLength);
            }

            /**
             * Kept exactly as given; nothing here compares it with the length of infoData, so the
             * caller must keep the two consistent.
             */
            public Data setDataLength(byte[] bytes){
                this.dataLength = bytes;
                return this;
            }

            // }  } 数据长度
            // {  { 信息数据
            public byte[] getInfoDataAsBin(){
                return this.infoData;
            }

            public String getInfoDataAsStr(){
                if (this.infoData == null) {
                    return null;
                }
                return Arrays.toString(this.infoData);
            }

            public String getInfoDataAsHex(){
                if (this.infoData == null) {
                    return null;
                }
                return Util.bytes2HexString(this.infoData);
            }

            /**
             * Holds the payload bytes as given; toSoup passes the same array through.
             */
            public Data setInfoData(byte[] bytes){
                this.infoData = bytes;
                return this;
            }

            // }  } 信息数据
            // {  { 分隔符
            public byte[] getTailSepAsBin(){
                return this.tailSep;
            }

            public String getTailSepAsStr(){
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex(){
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * Overrides the default separator that toSoup and fullFromSoup otherwise supply;
             * setting null here makes both fall back to that default.
             */
            public Data setTailSep(byte[] bytes){
                this.tailSep = bytes;
                return this;
            }

            // }  } 分隔符
            // {  { 结束标志
            public byte[] getTailAsBin(){
                return this.tail;
            }

            public String getTailAsStr(){
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex(){
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes){
                this.tail = bytes;
                return this;
            }

            // }  } 结束标志

            public Req closeBuilding(){
                return this.wrapper;
            }
            /**
             * Builds a fresh HashMap on each call; its values are the stored arrays themselves, so
             * later changes to those arrays show through.
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();

                if (this.keyType != null) {
                    soup.put("keyType", this.keyType);
                }
                if (this.srcKey != null) {
                    soup.put("srcKey", this.srcKey);
                }
                if (this.aimKey != null) {
                    soup.put("aimKey", this.aimKey);
                }
                if (this.algorithmKey != null) {
                    // The capitalised key must match the spelling fullFromSoup reads, so renaming
                    // it in one place breaks the round trip unless both places change together.
                    soup.put("AlgorithmKey", this.algorithmKey);
                }
                if (this.alg != null) {
                    soup.put("alg", this.alg);
                    // The index is stored beside the raw code. When alg is unrecognised it is
                    // null, and HashMap accepts that, so the key is present with a null value
                    // rather than missing.
                    soup.put("alg$option", this.getAlgOptionIndex());
                }
                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }
                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }
                // The default is put first and replaced by the next check only when tailSep is
                // set, so the "tailSep" key is always in the soup even when the field is null.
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
             * Fills fields from a parsed map whose values must be PacketSection instances, or the
             * cast throws ClassCastException. Keys that are absent leave the current fields
             * untouched, so calling this on a populated object merges into it; tailSep is the
             * exception and is always reset. A map made by toSoup holds byte[] values, so it does
             * not satisfy this cast.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("srcKey")) {
                    this.srcKey = ((PacketSection)soup.get("srcKey")).getBytes();
                }
                if (soup.containsKey("aimKey")) {
                    this.aimKey = ((PacketSection)soup.get("aimKey")).getBytes();
                }
                if (soup.containsKey("AlgorithmKey")) {
                    this.algorithmKey = ((PacketSection)soup.get("AlgorithmKey")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection)soup.get("alg")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection)soup.get("infoData")).getBytes();
                }
                // Resetting to the default before the key check means a missing "tailSep" never
                // keeps a value from an earlier fill or setter.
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
         * Top-level request fields; each stays null until set or filled, and toSoup omits the null
         * ones except command.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


       public byte[] getLengthAsBin(){
           return this.length;
       }

       public String getLengthAsStr(){
           if (this.length == null) {
               return null;
           }
           return Arrays.toString(this.length);
       }

       public String getLengthAsHex(){
           if (this.length == null) {
               return null;
           }
           return Util.bytes2HexString(this.length);
       }

       public Req setLength(byte[] bytes){
           this.length = bytes;
           return this;
       }

       public byte[] getHeaderAsBin(){
           return this.header;
       }

       public String getHeaderAsStr(){
           if (this.header == null) {
               return null;
           }
           return Arrays.toString(this.header);
       }

       public String getHeaderAsHex(){
           if (this.header == null) {
               return null;
           }
           return Util.bytes2HexString(this.header);
       }

       public Req setHeader(byte[] bytes){
           this.header = bytes;
           return this;
       }

       public byte[] getCommandAsBin(){
           return this.command;
       }

       public String getCommandAsStr(){
           if (this.command == null) {
               return null;
           }
           return Arrays.toString(this.command);
       }

       public String getCommandAsHex(){
           if (this.command == null) {
               return null;
           }
           return Util.bytes2HexString(this.command);
       }

       public Req setCommand(byte[] bytes){
           this.command = bytes;
           return this;
       }


       /**
        * Creates a fresh Data, attaches it as this request's body (replacing any earlier body and
        * everything in it) and returns it, so body setters can follow and closeBuilding can lead
        * back here.
        */
       public Data buildData(){
           this.data = new Data(this);
           return this.data;
       }
       /**
        * Creates a Data that points back to this Req but is not stored in it, so getData and
        * toSoup never see it, and this class has no setter that could attach it later.
        */
       public Data newDataBuilder(){
           return new Data(this);
       }
       /**
        * Null until buildData or a fullFromSoup whose map has a "data" key.
        */
       public Data getData(){
           return this.data;
       }
       /**
        * Top-level map with the body nested as its own map under "data". The body's keys do not
        * clash with these because they live one level down.
        */
       public Map<String, Object> toSoup(){
           Map<String, Object> soup = new HashMap<>();

           if (this.length != null) {
               soup.put("length", this.length);
           }
           if (this.header != null) {
               soup.put("header", this.header);
           }
           // The default command is put before the override check, so "command" is always present
           // and holds the bytes of "3635" unless setCommand supplied something else.
           soup.put("command", Util.hexString2Bytes("3635"));

           if (this.command != null) {
               soup.put("command", this.command);
           }
           if (this.data != null) {
               soup.put("data", this.data.toSoup());
           }

           return soup;
       }
       /**
        * Same PacketSection rule as the body. The "data" value must be a Map<String, Object> and
        * is cast unchecked. A new Data is built on each call, so an earlier body is replaced
        * rather than merged, unlike the top-level fields.
        */
       public Req fullFromSoup(Map<String, Object> soup){
           if (soup.containsKey("length")) {
               this.length = ((PacketSection)soup.get("length")).getBytes();
           }
           if (soup.containsKey("header")) {
               this.header = ((PacketSection)soup.get("header")).getBytes();
           }
           // Reset to the default on every call before the key check, so a parsed map without
           // "command" still yields the request code.
           this.command = Util.hexString2Bytes("3635");
           if (soup.containsKey("command")) {
               this.command = ((PacketSection)soup.get("command")).getBytes();
           }
           if (soup.containsKey("data")) {
               this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
           }

           return this;
       }
    }


    /**
     * Response side, with the same structure as Req: its command defaults to the bytes of "3636",
     * and its body holds an error code, an info length, info bytes and trailing fields.
     */
    public static class Res{

        public static class Data{
            /**
             * Declaration order is the index that getErrorOptionIndex returns and that toSoup
             * writes as "error$option" (0 to 6), so constants must stay in step with that method's
             * branches.
             */
            public static enum ErrorOptions{
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830")),
                ;
                private byte[] bin;
                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Every field starts null and null means absent, with the same soup and string-view
             * rules as the request body.
             */
            private byte[] error = null;
            private byte[] infoLen = null;
            private byte[] info = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set only by the constructor and used only by closeBuilding.
             */
            private Res wrapper = null;
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
            // {  { 错误码
            public byte[] getErrorAsBin(){
                return this.error;
            }

            public String getErrorAsStr(){
                if (this.error == null) {
                    return null;
                }
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex(){
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            /**
             * Stores the code as given with no check against ErrorOptions; unmatched values make
             * the Cn and index lookups return null.
             */
            public Data setError(byte[] bytes){
                this.error = bytes;
                return this;
            }

            /**
             * Tests the seven codes in order against the hex view. For example, hex "3133" fails
             * "3030" and "3132" and returns the third text. The returned text is not always
             * identical to the enum constant's suffix (one differs by a space), so neither should
             * be derived from the other. Anything else, including an empty array, gives null.
             */
            public String getErrorCn(){
                if (this.error == null) {
                    return null;
                }else{
                    if ("3030".equals(Util.bytes2HexString(this.error))) {
                        return "无错误";
                    }
                    if ("3132".equals(Util.bytes2HexString(this.error))) {
                        return "用户存储区没有装载密钥";
                    }
                    if ("3133".equals(Util.bytes2HexString(this.error))) {
                        return "LMK 错误";
                    }
                    if ("3135".equals(Util.bytes2HexString(this.error))) {
                        return "输入数据错";
                    }
                    if ("3231".equals(Util.bytes2HexString(this.error))) {
                        return "无效的用户存储索引";
                    }
                    if ("3236".equals(Util.bytes2HexString(this.error))) {
                        return "密钥方案错误";
                    }
                    if ("3830".equals(Util.bytes2HexString(this.error))) {
                        return "输入数据长度错误";
                    }
                }
                return null;
            }

            /**
             * Same order as ErrorOptions, so the result equals the matching ordinal: hex "3231"
             * gives 4, the fifth constant. Returns null for a null or unrecognised code.
             */
            public Integer getErrorOptionIndex(){
                if (this.error == null) {
                    return null;
                }
                else{
                    if ("3030".equals(Util.bytes2HexString(this.error))) {
                        return 0;
                    }
                    if ("3132".equals(Util.bytes2HexString(this.error))) {
                        return 1;
                    }
                    if ("3133".equals(Util.bytes2HexString(this.error))) {
                        return 2;
                    }
                    if ("3135".equals(Util.bytes2HexString(this.error))) {
                        return 3;
                    }
                    if ("3231".equals(Util.bytes2HexString(this.error))) {
                        return 4;
                    }
                    if ("3236".equals(Util.bytes2HexString(this.error))) {
                        return 5;
                    }
                    if ("3830".equals(Util.bytes2HexString(this.error))) {
                        return 6;
                    }
                }
                return null;
            }

            // }  } 错误码
            // {  { 信息长度
            public byte[] getInfoLenAsBin(){
                return this.infoLen;
            }

            public String getInfoLenAsStr(){
                if (this.infoLen == null) {
                    return null;
                }
                return Arrays.toString(this.infoLen);
            }

            public String getInfoLenAsHex(){
                if (this.infoLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.infoLen);
            }

            /**
             * Stored as given; nothing compares it with the length of info, so callers keep them
             * consistent.
             */
            public Data setInfoLen(byte[] bytes){
                this.infoLen = bytes;
                return this;
            }

            // }  } 信息长度
            // {  { 信息内容
            public byte[] getInfoAsBin(){
                return this.info;
            }

            public String getInfoAsStr(){
                if (this.info == null) {
                    return null;
                }
                return Arrays.toString(this.info);
            }

            public String getInfoAsHex(){
                if (this.info == null) {
                    return null;
                }
                return Util.bytes2HexString(this.info);
            }

            public Data setInfo(byte[] bytes){
                this.info = bytes;
                return this;
            }

            // }  } 信息内容
            // {  { 分隔符
            public byte[] getTailSepAsBin(){
                return this.tailSep;
            }

            public String getTailSepAsStr(){
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex(){
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * Overrides the default separator that toSoup and fullFromSoup supply; null falls back
             * to it.
             */
            public Data setTailSep(byte[] bytes){
                this.tailSep = bytes;
                return this;
            }

            // }  } 分隔符
            // {  { 结束标记
            public byte[] getTailAsBin(){
                return this.tail;
            }

            public String getTailAsStr(){
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex(){
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes){
                this.tail = bytes;
                return this;
            }

            // }  } 结束标记

            public Res closeBuilding(){
                return this.wrapper;
            }
            /**
             * Fresh map per call holding the stored arrays themselves; "error$option" may map to
             * null when the code is unrecognised.
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.infoLen != null) {
                    soup.put("infoLen", this.infoLen);
                }
                if (this.info != null) {
                    soup.put("info", this.info);
                }
                // Default first, override after, so "tailSep" is always present even when the
                // field is null.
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
             * Values must be PacketSection instances or the cast throws. Absent keys keep current
             * values, except tailSep, which is reset before its check.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("infoLen")) {
                    this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
                }
                if (soup.containsKey("info")) {
                    this.info = ((PacketSection)soup.get("info")).getBytes();
                }
                // Reset on every call so a map without "tailSep" never leaves an earlier value in
                // place.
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
         * Top-level response fields; null until set or filled, and omitted from the soup when null
         * except command.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


       public byte[] getLengthAsBin(){
           return this.length;
       }

       public String getLengthAsStr(){
           if (this.length == null) {
               return null;
           }
           return Arrays.toString(this.length);
       }

       public String getLengthAsHex(){
           if (this.length == null) {
               return null;
           }
           return Util.bytes2HexString(this.length);
       }

       public Res setLength(byte[] bytes){
           this.length = bytes;
           return this;
       }

       public byte[] getHeaderAsBin(){
           return this.header;
       }

       public String getHeaderAsStr(){
           if (this.header == null) {
               return null;
           }
           return Arrays.toString(this.header);
       }

       public String getHeaderAsHex(){
           if (this.header == null) {
               return null;
           }
           return Util.bytes2HexString(this.header);
       }

       public Res setHeader(byte[] bytes){
           this.header = bytes;
           return this;
       }

       public byte[] getCommandAsBin(){
           return this.command;
       }

       public String getCommandAsStr(){
           if (this.command == null) {
               return null;
           }
           return Arrays.toString(this.command);
       }

       public String getCommandAsHex(){
           if (this.command == null) {
               return null;
           }
           return Util.bytes2HexString(this.command);
       }

       public Res setCommand(byte[] bytes){
           this.command = bytes;
           return this;
       }


       /**
        * Creates and attaches a fresh body, discarding any previous one, and returns it for body
        * setters and closeBuilding.
        */
       public Data buildData(){
           this.data = new Data(this);
           return this.data;
       }
       /**
        * The returned Data refers to this Res but is not stored, so getData and toSoup ignore it.
        */
       public Data newDataBuilder(){
           return new Data(this);
       }
       public Data getData(){
           return this.data;
       }
       /**
        * Top-level map with the body nested under "data" as its own map.
        */
       public Map<String, Object> toSoup(){
           Map<String, Object> soup = new HashMap<>();

           if (this.length != null) {
               soup.put("length", this.length);
           }
           if (this.header != null) {
               soup.put("header", this.header);
           }
           // The default response code goes in first and setCommand's value replaces it, so
           // "command" is always present.
           soup.put("command", Util.hexString2Bytes("3636"));

           if (this.command != null) {
               soup.put("command", this.command);
           }
           if (this.data != null) {
               soup.put("data", this.data.toSoup());
           }

           return soup;
       }
       /**
        * Top-level values must be PacketSection instances and "data" a Map<String, Object> (cast
        * unchecked). The body is rebuilt on each call rather than merged.
        */
       public Res fullFromSoup(Map<String, Object> soup){
           if (soup.containsKey("length")) {
               this.length = ((PacketSection)soup.get("length")).getBytes();
           }
           if (soup.containsKey("header")) {
               this.header = ((PacketSection)soup.get("header")).getBytes();
           }
           // Reset to the response default on every call, so a parsed map without "command" still
           // yields the bytes of "3636".
           this.command = Util.hexString2Bytes("3636");
           if (soup.containsKey("command")) {
               this.command = ((PacketSection)soup.get("command")).getBytes();
           }
           if (soup.containsKey("data")) {
               this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
           }

           return this;
       }
    }
}
