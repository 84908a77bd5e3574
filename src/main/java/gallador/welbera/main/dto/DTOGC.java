/*
 * Defines the in-memory form of one request/response command pair: Req for the outgoing message
 * and Res for the reply, each holding length, header and command byte arrays plus a nested Data
 * body. Callers fill a message through fluent setters, where buildData attaches a new body and
 * closeBuilding on that body returns to the parent. toSoup turns a message into a HashMap of byte
 * arrays, with the body as a nested map. fullFromSoup does the reverse, reading PacketSection
 * values and a nested map for the body. The command and tailSep fields fall back to fixed hex
 * constants when absent, in both directions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for the two nested static classes. It has no state or methods of its
 * own, so Req and Res are used independently of each other.
 */
public class DTOGC {

    /**
     * The reply message. Every field starts as null, and null means "not present": the AsStr/AsHex
     * getters return null and toSoup leaves the key out (except for command, which has a default).
     */
    public static class Res {

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * This is the body attached to this reply. It is only set by buildData or fullFromSoup; a
         * body made with newDataBuilder never lands here.
         */
        private Data data = null;

        /**
         * Returns the stored array itself rather than a copy, so changing the returned array also
         * changes this message.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        /**
         * Arrays.toString renders the decimal byte values, so the bytes {1, -2} become "[1, -2]".
         * This form is for display, not for the wire.
         */
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Stores the caller's array by reference and returns this, so setters can be chained.
         * Passing null clears the field, which then drops it from toSoup.
         */
        public Res setLength(byte[] value) {
            this.length = value;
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
        public Res setHeader(byte[] value) {
            this.header = value;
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
        public Res setCommand(byte[] value) {
            this.command = value;
            return this;
        }

        /**
         * Creates a fresh body linked back to this reply and stores it as the current body,
         * discarding any earlier one. The returned Data's closeBuilding leads back here, which
         * allows chains like res.buildData().setError(x).closeBuilding().
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a body that points back to this reply but is not stored. getData and toSoup will
         * not see it, because no setter exists to attach it later.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * The result is a HashMap, so its iteration order says nothing about field order on the
         * wire. A consumer has to look up each part by key.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // The default command constant is put first and is overwritten only when a command has
            // been set. As a result, the map always has a "command" key, even for a freshly built
            // reply.
            soup.put("command", Util.hexString2Bytes("4744"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // The body is stored as its own map under "data", not flattened, so the keys of the
            // two levels cannot collide.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Fills this object in place and returns it. Each part is expected as a PacketSection
         * under its key, and the body as a nested Map; any other value type fails with a
         * ClassCastException. A missing key leaves that field at its current value, except
         * command, which is reset.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // The command is reset to the default constant before the key is checked, so a map
            // without "command" never keeps an earlier command value.
            this.command = Util.hexString2Bytes("4744");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Every call builds a new Data rather than reusing the current one, so any body
                // fields set earlier are replaced as a whole. The cast is unchecked, and it fails
                // only if "data" holds something other than a Map.
                this.data = new Data(this).fullFromSoup( (Map<String, Object>)(soup.get("data")) );
            }

            return this;
        }

        /**
         * The reply body. It holds a status code, key material fields and a trailing
         * separator/tail pair, together with a back-reference to the owning reply for fluent
         * building.
         */
        public static class Data {

            /**
             * Each constant pairs a name with the two-byte status code it stands for. The
             * declaration order matches the indices returned by getErrorOptionIndex, so
             * ErrorOptions.values()[index] yields the matching constant.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV密钥奇偶校验错仅仅是报告错误并不影响结果(Util.hexString2Bytes("3031")),
                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV全0的ZPK为偶校验终止运行(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830")),
                ;

                /**
                 * This is the status code these constants compare against the error field. It is
                 * created once per constant, and getBin hands out the shared array itself.
                 */
                private byte[] bin = null;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            private byte[] error = null;
            private byte[] zpkHead = null;
            private byte[] zpk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * This is the reply that created this body. closeBuilding returns it, and it takes no
             * part in toSoup or fullFromSoup.
             */
            private Res wrapper = null;

            public Data (Res in) {
                this.wrapper = in;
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

            public Data setError(byte[] value) {
                this.error = value;
                return this;
            }

            /**
             * Compares the hex form of the error bytes against each known code in turn and returns
             * the matching Chinese description. For example, bytes whose hex form is "3133" return
             * the sixth message.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
if ("3031".equals(Util.bytes2HexString(error))) return "密钥奇偶校验错，仅仅是报告错误，并不影响结果";
if ("3130".equals(Util.bytes2HexString(error))) return "ZMK 奇偶校验错";
if ("3131".equals(Util.bytes2HexString(error))) return "全 0 的 ZPK 为偶校验（终止运行）";
if ("3132".equals(Util.bytes2HexString(error))) return "用户存储区中没有装载密钥";
if ("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
if ("3231".equals(Util.bytes2HexString(error))) return "无效用户存储区索引";
if ("3236".equals(Util.bytes2HexString(error))) return "无效的密钥方案";
if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
// This is reached for any code not listed, including an empty array, so callers have to treat null
// as both "no error set" and "unknown code".
return null;
            }

            /**
             * Uses the same ten codes in the same order as getErrorCn and ErrorOptions. For
             * example, hex "3231" gives 7, which is the ordinal of the eighth enum constant. It
             * returns null when the error is unset or unknown.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
if ("3031".equals(Util.bytes2HexString(error))) return 1;
if ("3130".equals(Util.bytes2HexString(error))) return 2;
if ("3131".equals(Util.bytes2HexString(error))) return 3;
if ("3132".equals(Util.bytes2HexString(error))) return 4;
if ("3133".equals(Util.bytes2HexString(error))) return 5;
if ("3135".equals(Util.bytes2HexString(error))) return 6;
if ("3231".equals(Util.bytes2HexString(error))) return 7;
if ("3236".equals(Util.bytes2HexString(error))) return 8;
if ("3830".equals(Util.bytes2HexString(error))) return 9;
return null;
            }

            public byte[] getZpkHeadAsBin() {
                return zpkHead;
            }

            public String getZpkHeadAsStr() {
                if (zpkHead == null) return null;
                return Arrays.toString(zpkHead);
            }

            public String getZpkHeadAsHex() {
                if (zpkHead == null) return null;
                return Util.bytes2HexString(zpkHead);
            }

            public Data setZpkHead(byte[] value) {
                this.zpkHead = value;
                return this;
            }

            public byte[] getZpkAsBin() {
                return zpk;
            }

            public String getZpkAsStr() {
                if (zpk == null) return null;
                return Arrays.toString(zpk);
            }

            public String getZpkAsHex() {
                if (zpk == null) return null;
                return Util.bytes2HexString(zpk);
            }

            public Data setZpk(byte[] value) {
                this.zpk = value;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null) return null;
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null) return null;
                return Util.bytes2HexString(keyCheck);
            }

            public Data setKeyCheck(byte[] value) {
                this.keyCheck = value;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] value) {
                this.tailSep = value;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] value) {
                this.tail = value;
                return this;
            }

            /**
             * Ends a fluent chain on the body and hands back the owning reply, so further header
             * setters or toSoup can follow.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    // The derived option index sits beside the raw bytes. For an unrecognised
                    // code, HashMap stores a null value here, so the key is present even when the
                    // code matched nothing.
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                if (this.zpkHead != null) {
                    soup.put("zpkHead", this.zpkHead);
                }

                if (this.zpk != null) {
                    soup.put("zpk", this.zpk);
                }

                if (this.keyCheck != null) {
                    soup.put("keyCheck", this.keyCheck);
                }

                // The tail separator is always present in the output map: it is the default
                // constant unless a tailSep has been set.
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
             * Reads each part from a PacketSection under its key. Keys that are absent leave the
             * current value untouched, except tailSep, which falls back to its default. Stored
             * error bytes are not checked against ErrorOptions here.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }

                if (soup.containsKey("zpkHead")) {
                    this.zpkHead = ((PacketSection)soup.get("zpkHead")).getBytes();
                }

                if (soup.containsKey("zpk")) {
                    this.zpk = ((PacketSection)soup.get("zpk")).getBytes();
                }

                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }

                // Resetting to the default before the lookup keeps the rule from toSoup: a body
                // never comes out without a tail separator.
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
    }

    /**
     * The outgoing request. It mirrors Res field for field and has the same builder and map
     * conversion, but its default command constant is "4743" instead of "4744" and its body
     * carries the request parameters.
     */
    public static class Req {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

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
        public Req setLength(byte[] value) {
            this.length = value;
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
        public Req setHeader(byte[] value) {
            this.header = value;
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
        public Req setCommand(byte[] value) {
            this.command = value;
            return this;
        }

        /**
         * Replaces any current body with a new one linked to this request. Calls made through
         * closeBuilding then continue on this same request.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // As in the reply, the default is placed first and a set command overwrites it, so
            // "command" is always in the map.
            soup.put("command", Util.hexString2Bytes("4743"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // The command falls back to the request default, not the reply one. A map missing
            // "command" therefore still yields a request-shaped command.
            this.command = Util.hexString2Bytes("4743");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Builds a new body from the nested map, replacing any previous body entirely
                // rather than merging field by field.
                this.data = new Data(this).fullFromSoup( (Map<String, Object>)(soup.get("data")) );
            }

            return this;
        }

        /**
         * The request body, holding seven optional parameters followed by the tailSep/tail pair.
         * It has no status code, so its toSoup adds no option index.
         */
        public static class Data {
            private byte[] zmk = null;
            private byte[] zpk = null;
            private byte[] businessKey = null;
            private byte[] separator = null;
            private byte[] zmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * This is the request that created this body. It is used only by closeBuilding.
             */
            private Req wrapper = null;

            public Data (Req in) {
                this.wrapper = in;
            }

            public byte[] getZmkAsBin() {
                return zmk;
            }

            public String getZmkAsStr() {
                if (zmk == null) return null;
                return Arrays.toString(zmk);
            }

            public String getZmkAsHex() {
                if (zmk == null) return null;
                return Util.bytes2HexString(zmk);
            }

            public Data setZmk(byte[] value) {
                this.zmk = value;
                return this;
            }

            public byte[] getZpkAsBin() {
                return zpk;
            }

            public String getZpkAsStr() {
                if (zpk == null) return null;
                return Arrays.toString(zpk);
            }

            public String getZpkAsHex() {
                if (zpk == null) return null;
                return Util.bytes2HexString(zpk);
            }

            public Data setZpk(byte[] value) {
                this.zpk = value;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (businessKey == null) return null;
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) return null;
                return Util.bytes2HexString(businessKey);
            }

            public Data setBusinessKey(byte[] value) {
                this.businessKey = value;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if (separator == null) return null;
                return Arrays.toString(separator);
            }

            public String getSeparatorAsHex() {
                if (separator == null) return null;
                return Util.bytes2HexString(separator);
            }

            public Data setSeparator(byte[] value) {
                this.separator = value;
                return this;
            }

            public byte[] getZmkSolutionAsBin() {
                return zmkSolution;
            }

            public String getZmkSolutionAsStr() {
                if (zmkSolution == null) return null;
                return Arrays.toString(zmkSolution);
            }

            public String getZmkSolutionAsHex() {
                if (zmkSolution == null) return null;
                return Util.bytes2HexString(zmkSolution);
            }

            public Data setZmkSolution(byte[] value) {
                this.zmkSolution = value;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (lmkSolution == null) return null;
                return Arrays.toString(lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if (lmkSolution == null) return null;
                return Util.bytes2HexString(lmkSolution);
            }

            public Data setLmkSolution(byte[] value) {
                this.lmkSolution = value;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (keyCheckType == null) return null;
                return Arrays.toString(keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if (keyCheckType == null) return null;
                return Util.bytes2HexString(keyCheckType);
            }

            public Data setKeyCheckType(byte[] value) {
                this.keyCheckType = value;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] value) {
                this.tailSep = value;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] value) {
                this.tail = value;
                return this;
            }

            /**
             * Returns the owning request so that a chain such as
             * req.buildData().setZmk(a).setZpk(b).closeBuilding() ends on the request.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Only non-null parameters become keys. As a result, the map's size varies with how
             * much was set, and it has at least one entry, "tailSep".
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.zmk != null) {
                    soup.put("zmk", this.zmk);
                }

                if (this.zpk != null) {
                    soup.put("zpk", this.zpk);
                }

                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }

                if (this.separator != null) {
                    soup.put("separator", this.separator);
                }

                if (this.zmkSolution != null) {
                    soup.put("zmkSolution", this.zmkSolution);
                }

                if (this.lmkSolution != null) {
                    soup.put("lmkSolution", this.lmkSolution);
                }

                if (this.keyCheckType != null) {
                    soup.put("keyCheckType", this.keyCheckType);
                }

                // The default separator constant is the same one the reply body uses, and it is
                // overwritten only when tailSep has been set explicitly.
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
             * Expects every present key to hold a PacketSection. Parameters whose keys are missing
             * keep their current values, which allows an existing body to be partially updated in
             * place.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }

                if (soup.containsKey("zpk")) {
                    this.zpk = ((PacketSection)soup.get("zpk")).getBytes();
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

                // The tailSep is reset to the default before the lookup, so after any call it is
                // either the default or the value supplied in the map, never a stale earlier
                // value.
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
    }

}
