/*
 * Models a request and a response message as byte-array fields. Each field can be read as raw
 * bytes, as an Arrays.toString decimal list or as a Util hex string, and fluent setters return
 * their owner so calls can be chained. Req and Res each hold length, header, command and a nested
 * Data body. buildData creates the body, and Data.closeBuilding returns to the outer object so the
 * chain can continue. toSoup flattens the set fields into a HashMap keyed by field name, nests the
 * body map under data, and fills in default command and tailSep bytes. fullFromSoup works the
 * other way, from a map whose values are PacketSection objects.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the two nested message types and has no state of its own.
 */
public class DTOFK {

    /**
     * Request side of the pair. Its body is serialized only after it has been attached through
     * buildData or fullFromSoup.
     */
    public static class Req {

        /**
         * Request body. Every field stays null until it is set or parsed, and toSoup leaves null
         * fields out (tailSep excepted).
         */
        public static class Data {
            /**
             * Codes accepted in the key field. Declaration order must match the indexes returned
             * by getKeyOptionIndex, because toSoup stores that index as key$option.
             */
            public enum KeyOptions {
                OPVZEK(Util.hexString2Bytes("30"))
                ,OPVZAK(Util.hexString2Bytes("31"))
                ;

                /**
                 * Built from the hex constant when the enum loads. getBin hands out this same
                 * array, so writing into it changes the constant for every user.
                 */
                private byte[] bin;

                KeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Each body field holds the bytes exactly as they were set or parsed, with no length
             * or content check. Setters and getters pass the array reference through without
             * copying it.
             */
            private byte[] key = null;
            private byte[] zmk = null;
            private byte[] zekOrzak = null;
            private byte[] businessKey = null;
            private byte[] separator = null;
            private byte[] zmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back reference to the owning Req. Only closeBuilding uses it, to resume the fluent
             * chain.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            /**
             * Gives the decimal list of the bytes, not a text decoding. For example, {1, 2}
             * becomes "[1, 2]".
             */
            public String getKeyAsStr() {
                if(key==null)
                    return null;

                return Arrays.toString(key);
            }

            /**
             * Null-guarded like every other getter here, so an unset field can be printed without
             * a prior check.
             */
            public String getKeyAsHex() {
                if(key==null)
                    return null;

                return Util.bytes2HexString(key);
            }

            /**
             * Stores the array itself and returns this Data so several setters can be chained
             * before closeBuilding. Passing null clears the field and removes it from toSoup.
             */
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }

            /**
             * Matches the key by its hex form. A single byte equal to the first KeyOptions code
             * gives "ZEK", and the second gives "ZAK". Any other length or value gives null. The
             * codes are digits only, so the match does not depend on the letter case Util uses.
             */
            public String getKeyCn()
            {
                if (key == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(key))) return "ZEK";
                if("31".equals(Util.bytes2HexString(key))) return "ZAK";

                return null;
            }

            /**
             * Returns the KeyOptions position of the key, 0 or 1, using the same hex comparisons
             * as getKeyCn. Returns null when the key is unset or matches neither code, and toSoup
             * then stores that null as key$option.
             */
            public Integer getKeyOptionIndex()
            {
                if (key == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(key))) return 0;
                if("31".equals(Util.bytes2HexString(key))) return 1;

                return null;
            }

            public byte[] getZmkAsBin() {
                return zmk;
            }

            public String getZmkAsStr() {
                if(zmk==null)
                    return null;

                return Arrays.toString(zmk);
            }

            public String getZmkAsHex() {
                if(zmk==null)
                    return null;

                return Util.bytes2HexString(zmk);
            }

            public Data setZmk(byte[] bytes) {
                this.zmk = bytes;
                return this;
            }

            public byte[] getZekOrzakAsBin() {
                return zekOrzak;
            }

            public String getZekOrzakAsStr() {
                if(zekOrzak==null)
                    return null;

                return Arrays.toString(zekOrzak);
            }

            public String getZekOrzakAsHex() {
                if(zekOrzak==null)
                    return null;

                return Util.bytes2HexString(zekOrzak);
            }

            public Data setZekOrzak(byte[] bytes) {
                this.zekOrzak = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if(businessKey==null)
                    return null;

                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if(businessKey==null)
                    return null;

                return Util.bytes2HexString(businessKey);
            }

            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if(separator==null)
                    return null;

                return Arrays.toString(separator);
            }

            public String getSeparatorAsHex() {
                if(separator==null)
                    return null;

                return Util.bytes2HexString(separator);
            }

            public Data setSeparator(byte[] bytes) {
                this.separator = bytes;
                return this;
            }

            public byte[] getZmkSolutionAsBin() {
                return zmkSolution;
            }

            public String getZmkSolutionAsStr() {
                if(zmkSolution==null)
                    return null;

                return Arrays.toString(zmkSolution);
            }

            public String getZmkSolutionAsHex() {
                if(zmkSolution==null)
                    return null;

                return Util.bytes2HexString(zmkSolution);
            }

            public Data setZmkSolution(byte[] bytes) {
                this.zmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if(lmkSolution==null)
                    return null;

                return Arrays.toString(lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if(lmkSolution==null)
                    return null;

                return Util.bytes2HexString(lmkSolution);
            }

            public Data setLmkSolution(byte[] bytes) {
                this.lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if(keyCheckType==null)
                    return null;

                return Arrays.toString(keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if(keyCheckType==null)
                    return null;

                return Util.bytes2HexString(keyCheckType);
            }

            public Data setKeyCheckType(byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if(tailSep==null)
                    return null;

                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if(tailSep==null)
                    return null;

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
                if(tail==null)
                    return null;

                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if(tail==null)
                    return null;

                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends the fluent chain by returning the owning Req. It does not attach this Data to
             * the Req, so Req.toSoup sees only a Data created by buildData.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a flat map of the body, with each non-null field under its own name plus
             * derived entries. The values are the arrays held here, not copies.
             */
            public Map<String, Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();

                if (key != null) {
                    soup.put("key", key);
                    // Stored alongside the raw key so consumers get the enum position without
                    // re-parsing. The value may be null, which HashMap accepts.
                    soup.put("key$option", getKeyOptionIndex());
                }
                if (zmk != null) {
                    soup.put("zmk", zmk);
                }
                if (zekOrzak != null) {
                    soup.put("zekOrzak", zekOrzak);
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                if (separator != null) {
                    soup.put("separator", separator);
                }
                if (zmkSolution != null) {
                    soup.put("zmkSolution", zmkSolution);
                }
                if (lmkSolution != null) {
                    soup.put("lmkSolution", lmkSolution);
                }
                if (keyCheckType != null) {
                    soup.put("keyCheckType", keyCheckType);
                }
                // tailSep is always present. The fixed default is written first and replaced only
                // when a value was set, so a null tailSep still serializes as the default bytes.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * Fills fields from a parsed map whose values must be PacketSection objects. An absent
             * key leaves the current field untouched. A present key holding another type throws
             * ClassCastException, so a map from toSoup, which holds plain byte arrays, is not
             * accepted here.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("key")) {
                    // A key mapped to null passes containsKey and then throws NullPointerException
                    // on getBytes. The same holds for every lookup below.
                    this.key = ((PacketSection)soup.get("key")).getBytes();
                }
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("zekOrzak")) {
                    this.zekOrzak = ((PacketSection)soup.get("zekOrzak")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("separator")) {
                    this.separator = ((PacketSection)soup.get("separator")).getBytes();
                }
                if (soup.containsKey("zmkSolution")) {
                    this.zmkSolution = ((PacketSection)soup.get("zmkSolution")).getBytes();
                }
                if (soup.containsKey("lmkSolution")) {
                    this.lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
                }
                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
                }
                // Unlike the other fields, tailSep is reset to the default before the lookup. A
                // map without tailSep therefore overwrites any value set earlier instead of
                // keeping it.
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
         * Outer request fields. When command is not supplied, it falls back to a fixed default in
         * both toSoup and fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Body attached by buildData or fullFromSoup. It stays null otherwise, and toSoup then
         * writes no data entry.
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Same decimal-list form as the body getters, for example {0, 16} becomes "[0, 16]".
         */
        public String getLengthAsStr() {
            if(length==null)
                return null;

            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if(length==null)
                return null;

            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if(header==null)
                return null;

            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if(header==null)
                return null;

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
            if(command==null)
                return null;

            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if(command==null)
                return null;

            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh Data, replaces any existing body with it and returns it for chained
         * setters. Values in the earlier body are lost.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data linked back to this Req but does not store it. Setting fields on it
         * leaves getData and toSoup unchanged.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Serializes the request into a map. length and header are written only when set, command
         * is always written (default or set value), and the body is nested under data as its own
         * map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length!=null){
                soup.put("length", length);
            }
            if (header!=null){
                soup.put("header", header);
            }
            // The default command bytes are written first and overwritten below when command is
            // set, so the map always has a command entry.
            soup.put("command", Util.hexString2Bytes("464B"));
            if (command!=null){
                soup.put("command", command);
            }
            if (data!=null){
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Reads request fields from a parsed map of PacketSection values, with the body expected
         * as a nested Map under data. Any other type under data makes the cast throw
         * ClassCastException.
         */
        public Req fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length")){
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")){
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // command is reset to the default before the lookup. A map without command therefore
            // yields the fixed request code rather than keeping an earlier value.
            this.command = Util.hexString2Bytes("464B");
            if (soup.containsKey("command")){
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")){
                // A new Data replaces the current body even if one was built earlier. Body fields
                // missing from the nested map end up null, except tailSep, which gets its default.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Response side, built and parsed the same way as Req. Its default command bytes differ, and
     * its body carries an error code plus key results.
     */
    public static class Res {

        /**
         * Response body, with null-means-absent rules matching the request body.
         */
        public static class Data {
            /**
             * Error codes the response may carry. Ordinal order matches the indexes in
             * getErrorOptionIndex and the branches in getErrorCn, so adding or reordering
             * constants must be done in all three places.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030"))
                ,OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130"))
                ,OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132"))
                ,OPVLMK错误(Util.hexString2Bytes("3133"))
                ,OPV输入数据错(Util.hexString2Bytes("3135"))
                ,OPV无效用户存储区索引(Util.hexString2Bytes("3231"))
                ,OPV密钥方案错误(Util.hexString2Bytes("3236"))
                ,OPV数据长度错误(Util.hexString2Bytes("3830"))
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
             * Raw response body fields, each stored and returned by reference without any length
             * check.
             */
            private byte[] error = null;
            private byte[] zekLmkHead = null;
            private byte[] zekLmk = null;
            private byte[] zakLmkHead = null;
            private byte[] zakLmk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back reference to the owning Res. Only closeBuilding uses it.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if(error==null)
                    return null;

                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if(error==null)
                    return null;

                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Returns the Chinese label for the error code by comparing its hex form against each
             * of the eight known codes in turn. An unset field or any other code gives null.
             */
            public String getErrorCn()
            {
                if (error == null) {
                    return null;
                }

                if("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if("3130".equals(Util.bytes2HexString(error))) return "第一个成份奇偶校验错";
                if("3132".equals(Util.bytes2HexString(error))) return "用户存储区中没有装载密钥";
                if("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                if("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if("3231".equals(Util.bytes2HexString(error))) return "无效用户存储区索引";
                if("3236".equals(Util.bytes2HexString(error))) return "密钥方案错误";
                if("3830".equals(Util.bytes2HexString(error))) return "数据长度错误";

                return null;
            }

            /**
             * Returns the ErrorOptions position of the error code, 0 to 7, or null when the code
             * is unset or unmatched. For example, an error whose hex form is 3133 returns 3, the
             * fourth constant.
             */
            public Integer getErrorOptionIndex()
            {
                if (error == null) {
                    return null;
                }

                if("3030".equals(Util.bytes2HexString(error))) return 0;
                if("3130".equals(Util.bytes2HexString(error))) return 1;
                if("3132".equals(Util.bytes2HexString(error))) return 2;
                if("3133".equals(Util.bytes2HexString(error))) return 3;
                if("3135".equals(Util.bytes2HexString(error))) return 4;
                if("3231".equals(Util.bytes2HexString(error))) return 5;
                if("3236".equals(Util.bytes2HexString(error))) return 6;
                if("3830".equals(Util.bytes2HexString(error))) return 7;

                return null;
            }

            public byte[] getZekLmkHeadAsBin() {
                return zekLmkHead;
            }

            public String getZekLmkHeadAsStr() {
                if(zekLmkHead==null)
                    return null;

                return Arrays.toString(zekLmkHead);
            }

            public String getZekLmkHeadAsHex() {
                if(zekLmkHead==null)
                    return null;

                return Util.bytes2HexString(zekLmkHead);
            }

            public Data setZekLmkHead(byte[] bytes) {
                this.zekLmkHead = bytes;
                return this;
            }

            public byte[] getZekLmkAsBin() {
                return zekLmk;
            }

            public String getZekLmkAsStr() {
                if(zekLmk==null)
                    return null;

                return Arrays.toString(zekLmk);
            }

            public String getZekLmkAsHex() {
                if(zekLmk==null)
                    return null;

                return Util.bytes2HexString(zekLmk);
            }

            public Data setZekLmk(byte[] bytes) {
                this.zekLmk = bytes;
                return this;
            }

            public byte[] getZakLmkHeadAsBin() {
                return zakLmkHead;
            }

            public String getZakLmkHeadAsStr() {
                if(zakLmkHead==null)
                    return null;

                return Arrays.toString(zakLmkHead);
            }

            public String getZakLmkHeadAsHex() {
                if(zakLmkHead==null)
                    return null;

                return Util.bytes2HexString(zakLmkHead);
            }

            public Data setZakLmkHead(byte[] bytes) {
                this.zakLmkHead = bytes;
                return this;
            }

            public byte[] getZakLmkAsBin() {
                return zakLmk;
            }

            public String getZakLmkAsStr() {
                if(zakLmk==null)
                    return null;

                return Arrays.toString(zakLmk);
            }

            public String getZakLmkAsHex() {
                if(zakLmk==null)
                    return null;

                return Util.bytes2HexString(zakLmk);
            }

            public Data setZakLmk(byte[] bytes) {
                this.zakLmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if(keyCheck==null)
                    return null;

                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if(keyCheck==null)
                    return null;

                return Util.bytes2HexString(keyCheck);
            }

            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if(tailSep==null)
                    return null;

                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if(tailSep==null)
                    return null;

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
                if(tail==null)
                    return null;

                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if(tail==null)
                    return null;

                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Res to continue the chain. It does not attach this Data, so only
             * a body created by buildData appears in Res.toSoup.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same layout as the request body: set fields under their names, error$option beside
             * the raw error, and tailSep always present.
             */
            public Map<String, Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();

                if (error != null) {
                    soup.put("error", error);
                    // error$option carries the index from getErrorOptionIndex. It is null for a
                    // code outside the eight known ones.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (zekLmkHead != null) {
                    soup.put("zekLmkHead", zekLmkHead);
                }
                if (zekLmk != null) {
                    soup.put("zekLmk", zekLmk);
                }
                if (zakLmkHead != null) {
                    soup.put("zakLmkHead", zakLmkHead);
                }
                if (zakLmk != null) {
                    soup.put("zakLmk", zakLmk);
                }
                if (keyCheck != null) {
                    soup.put("keyCheck", keyCheck);
                }
                // Default tailSep written first and replaced only when a value was set, as on the
                // request side.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * Reads the response body from PacketSection values. An absent key keeps the current
             * field, and a present key of the wrong type throws ClassCastException.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("zekLmkHead")) {
                    this.zekLmkHead = ((PacketSection)soup.get("zekLmkHead")).getBytes();
                }
                if (soup.containsKey("zekLmk")) {
                    this.zekLmk = ((PacketSection)soup.get("zekLmk")).getBytes();
                }
                if (soup.containsKey("zakLmkHead")) {
                    this.zakLmkHead = ((PacketSection)soup.get("zakLmkHead")).getBytes();
                }
                if (soup.containsKey("zakLmk")) {
                    this.zakLmk = ((PacketSection)soup.get("zakLmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }
                // tailSep is reset to the default before the lookup, so a map without it does not
                // keep an earlier value.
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
         * Outer response fields, handled like those of Req apart from the command default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if(length==null)
                return null;

            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if(length==null)
                return null;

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
            if(header==null)
                return null;

            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if(header==null)
                return null;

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
            if(command==null)
                return null;

            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if(command==null)
                return null;

            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh response body, replaces any existing one and returns it for chaining.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data linked to this Res without storing it, so toSoup and getData do not see
         * it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Serializes the response with the same layout as the request: optional length and header,
         * a command that is always present, and the body nested under data.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length!=null){
                soup.put("length", length);
            }
            if (header!=null){
                soup.put("header", header);
            }
            // Default response command, distinct from the request default. A set command replaces
            // it below.
            soup.put("command", Util.hexString2Bytes("464C"));
            if (command!=null){
                soup.put("command", command);
            }
            if (data!=null){
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Parses the response from a map of PacketSection values, with the body expected as a
         * nested Map under data.
         */
        public Res fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length")){
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")){
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Resets command to the response default before the lookup, so an absent command
            // yields the fixed response code.
            this.command = Util.hexString2Bytes("464C");
            if (soup.containsKey("command")){
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")){
                // Always builds a new body from the nested map, discarding any body attached
                // earlier.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }
}
