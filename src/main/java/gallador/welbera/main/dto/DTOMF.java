/*
 * Holds one request/response message pair as mutable byte-array fields, each readable as raw
 * bytes, a decimal list or hex. A caller fills a Req or Res through chained setters, opens its
 * body with buildData(), fills that Data and returns to the outer object with closeBuilding().
 * toSoup() turns the object into nested string-keyed maps, with the body under "data", and
 * fullFromSoup() fills an object back from such a map. Unset fields are left out of the map, but
 * command and tailSep always get a fixed default when nothing else is set. Res.Data also maps its
 * error bytes to a text and an option index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * Only a namespace for the nested Req and Res types; it has no state of its own.
 */
public class DTOMF {

    /**
     * Outer request object: length, header and command fields plus at most one attached Data body,
     * which toSoup() nests under the "data" key.
     */
    public static class Req {

        /**
         * Request body that can be built fluently: each setter returns this Data, and
         * closeBuilding() hands back the Req that created it so a chain can continue on the outer
         * object.
         */
        public static class Data {

            /**
             * Every field starts as null, and null means absent: toSoup() skips it and the AsStr
             * and AsHex getters return null instead of formatting it.
             */
            private byte[] zmk = null;
            private byte[] tak = null;
            private byte[] businessKey = null;
            private byte[] separator = null;
            private byte[] zmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            /**
             * Unlike the other fields, a null here is not left out of the map: toSoup() and
             * fullFromSoup() both fill in the fixed bytes for hex "3139" first.
             */
            private byte[] tailSep = null; //3139
            private byte[] tail = null;

            /**
             * Back-reference to the owning Req, set only by the constructor and returned by
             * closeBuilding().
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, so changing its elements changes this object's
             * field too.
             */
            public byte[] getZmkAsBin() {
                return this.zmk;
            }

            /**
             * Arrays.toString gives a signed decimal list, so bytes {1, -2} come out as "[1, -2]",
             * not as text or hex.
             */
            public String getZmkAsStr() {
                if (this.zmk == null) {
                    return null;
                }
                return Arrays.toString(this.zmk);
            }

            /**
             * Hex form made by the shared Util helper. The error lookups in Res.Data compare
             * against strings built by this same helper.
             */
            public String getZmkAsHex() {
                if (this.zmk == null) {
                    return null;
                }
                return bytes2HexString(this.zmk);
            }

            /**
             * Keeps the caller's array reference without copying and returns this Data, so calls
             * can be chained.
             */
            public Data setZmk(byte[] bytes) {
                this.zmk = bytes;
                return this;
            }

            public byte[] getTakAsBin() {
                return this.tak;
            }

            public String getTakAsStr() {
                if (this.tak == null) {
                    return null;
                }
                return Arrays.toString(this.tak);
            }

            public String getTakAsHex() {
                if (this.tak == null) {
                    return null;
                }
                return bytes2HexString(this.tak);
            }

            public Data setTak(byte[] bytes) {
                this.tak = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (this.businessKey == null) {
                    return null;
                }
                return Arrays.toString(this.businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (this.businessKey == null) {
                    return null;
                }
                return bytes2HexString(this.businessKey);
            }

            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return this.separator;
            }

            public String getSeparatorAsStr() {
                if (this.separator == null) {
                    return null;
                }
                return Arrays.toString(this.separator);
            }

            public String getSeparatorAsHex() {
                if (this.separator == null) {
                    return null;
                }
                return bytes2HexString(this.separator);
            }

            public Data setSeparator(byte[] bytes) {
                this.separator = bytes;
                return this;
            }

            public byte[] getZmkSolutionAsBin() {
                return this.zmkSolution;
            }

            public String getZmkSolutionAsStr() {
                if (this.zmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.zmkSolution);
            }

            public String getZmkSolutionAsHex() {
                if (this.zmkSolution == null) {
                    return null;
                }
                return bytes2HexString(this.zmkSolution);
            }

            public Data setZmkSolution(byte[] bytes) {
                this.zmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return this.lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return bytes2HexString(this.lmkSolution);
            }

            public Data setLmkSolution(byte[] bytes) {
                this.lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return this.keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return bytes2HexString(this.keyCheckType);
            }

            public Data setKeyCheckType(byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a fluent chain on the body and returns the Req given to the constructor, for
             * example req.buildData().setZmk(a).setTak(b).closeBuilding().toSoup().
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh HashMap each call that holds the body's byte arrays under their field
             * names. Null fields are left out, so a body with only zmk set gives a map with the
             * two keys "zmk" and "tailSep".
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.zmk != null) {
                    soup.put("zmk", this.zmk);
                }
                if (this.tak != null) {
                    soup.put("tak", this.tak);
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
                // The default goes in first and the check below overwrites it, so the key is
                // always there: the set value when there is one, hex "3139" otherwise.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Every value it reads must be a PacketSection, since each present key is cast and its
             * getBytes() taken. A key whose value is some other type throws ClassCastException,
             * and a key mapped to null throws NullPointerException. Keys not in the map leave the
             * current field values as they are.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection) soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("tak")) {
                    this.tak = ((PacketSection) soup.get("tak")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("separator")) {
                    this.separator = ((PacketSection) soup.get("separator")).getBytes();
                }
                if (soup.containsKey("zmkSolution")) {
                    this.zmkSolution = ((PacketSection) soup.get("zmkSolution")).getBytes();
                }
                if (soup.containsKey("lmkSolution")) {
                    this.lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                }
                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
                }
                // Reset before the lookup, so a reused Data still ends up with the default when
                // the map has no "tailSep" key, even if an earlier value was set.
                this.tailSep = hexString2Bytes("3139");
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
         * No default for these two: when null, toSoup() leaves them out and fullFromSoup() keeps
         * the current value unless the map supplies one.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * When this stays null, toSoup() and fullFromSoup() use hex "4D46" in its place.
         */
        private byte[] command = null; //4D46
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return bytes2HexString(this.length);
        }

        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return bytes2HexString(this.command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new body tied to this Req, stores it as the body that toSoup() will emit and
         * returns it for filling. A second call replaces the earlier body and its values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a body whose closeBuilding() leads back to this Req, but the body is not stored
         * in data. Its values therefore never show up in getData() or toSoup().
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData() or a fullFromSoup() call with a "data" key sets it.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Outer map: length and header when set, command always (its set value or hex "4D46"), and
         * the body's own map under "data" only when a body is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Put first so the set command below can overwrite it. The key is present even on a
            // Req where nothing was set.
            soup.put("command", hexString2Bytes("4D46"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            // The body is stored as a nested Map, not as a Data object. fullFromSoup() reads
            // "data" back in that nested form.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Reads the outer fields from PacketSection values like Data.fullFromSoup() does and
         * returns this Req. The command falls back to hex "4D46", and a "data" entry always gets a
         * fresh body.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Done before the lookup so that a map without "command" still gives a Req with the
            // default command, even when one was set earlier.
            this.command = hexString2Bytes("4D46");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The unchecked cast expects the nested value to be a Map whose own values are
                // PacketSections. The earlier body, if any, is replaced, not merged.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /**
     * Outer response object, built like Req but with a different default command and a body that
     * holds result fields and an error code.
     */
    public static class Res {

        /**
         * Response body with the same fluent pattern as the request body. It also turns the error
         * bytes into a text (getErrorCn) and a position (getErrorOptionIndex) among the known
         * codes.
         */
        public static class Data {

            /**
             * Known error codes in a fixed order. That order matches the indices 0 to 8 returned
             * by getErrorOptionIndex(), so an index equals the ordinal() of the code with the same
             * bytes.
             */
            public static enum ErrorOptions {
                OPV无错误(hexString2Bytes("3030")),
                OPVZMK奇偶校验错(hexString2Bytes("3130")),
                OPVTMKTPK或PVK奇偶校验错(hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(hexString2Bytes("3132")),
                OPVLMK错误(hexString2Bytes("3133")),
                OPV输入数据错(hexString2Bytes("3135")),
                OPV无效用户存储区索引(hexString2Bytes("3231")),
                OPV密钥方案错误(hexString2Bytes("3236")),
                OPV数据长度错误(hexString2Bytes("3830"));
                
                /**
                 * Set once by the constructor. getBin() returns this array itself, so changing its
                 * elements would change the constant for every user.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Raw error bytes as received. Only the nine hex codes listed in ErrorOptions are
             * recognised by the lookup methods below.
             */
            private byte[] error = null;
            private byte[] takLmkHead = null;
            private byte[] takLmk = null;
            private byte[] keyCheck = null;
            /**
             * Null is handled as for the request body: hex "3139" is used whenever no value is
             * set.
             */
            private byte[] tailSep = null; //3139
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
                }
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                return bytes2HexString(this.error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Turns the error bytes to hex and compares them against the nine known codes in
             * order, returning the first match's fixed Chinese description. Null error bytes or an
             * unlisted code give null.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                // The codes contain only digits, so whether bytes2HexString writes upper or lower
                // case letters does not affect the match.
                if ("3030".equals(bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3130".equals(bytes2HexString(this.error))) {
                    return "ZMK 奇偶校验错";
                }
                if ("3131".equals(bytes2HexString(this.error))) {
                    return "TMK、TPK 或 PVK 奇偶校验错";
                }
                if ("3132".equals(bytes2HexString(this.error))) {
                    return "用户存储区中没有装载密钥";
                }
                if ("3133".equals(bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3231".equals(bytes2HexString(this.error))) {
                    return "无效用户存储区索引";
                }
                if ("3236".equals(bytes2HexString(this.error))) {
                    return "密钥方案错误";
                }
                if ("3830".equals(bytes2HexString(this.error))) {
                    return "数据长度错误";
                }
                // Reached for any error bytes whose hex is not one of the nine listed codes, such
                // as a longer or shorter array.
                return null;
            }

            /**
             * Same comparison chain as getErrorCn() but returns a position. Error bytes with hex
             * "3133" give 4, which is the position of OPVLMK错误 in ErrorOptions. Null or unlisted
             * bytes give null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3130".equals(bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3131".equals(bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3132".equals(bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3133".equals(bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3135".equals(bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3231".equals(bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3236".equals(bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3830".equals(bytes2HexString(this.error))) {
                    return 8;
                }
                // Null here also lands in the soup: toSoup() stores whatever this returns under
                // "error$option", so an unlisted code gives that key a null value.
                return null;
            }

            public byte[] getTakLmkHeadAsBin() {
                return this.takLmkHead;
            }

            public String getTakLmkHeadAsStr() {
                if (this.takLmkHead == null) {
                    return null;
                }
                return Arrays.toString(this.takLmkHead);
            }

            public String getTakLmkHeadAsHex() {
                if (this.takLmkHead == null) {
                    return null;
                }
                return bytes2HexString(this.takLmkHead);
            }

            public Data setTakLmkHead(byte[] bytes) {
                this.takLmkHead = bytes;
                return this;
            }

            public byte[] getTakLmkAsBin() {
                return this.takLmk;
            }

            public String getTakLmkAsStr() {
                if (this.takLmk == null) {
                    return null;
                }
                return Arrays.toString(this.takLmk);
            }

            public String getTakLmkAsHex() {
                if (this.takLmk == null) {
                    return null;
                }
                return bytes2HexString(this.takLmk);
            }

            public Data setTakLmk(byte[] bytes) {
                this.takLmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return this.keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (this.keyCheck == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (this.keyCheck == null) {
                    return null;
                }
                return bytes2HexString(this.keyCheck);
            }

            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same shape as the request body's map. When error is set, it also adds "error$option"
             * with the index from getErrorOptionIndex(), so readers of the map need not repeat the
             * lookup.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // HashMap accepts the null value that getErrorOptionIndex() may return, so the
                    // key can be present with no index.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (this.takLmkHead != null) {
                    soup.put("takLmkHead", this.takLmkHead);
                }
                if (this.takLmk != null) {
                    soup.put("takLmk", this.takLmk);
                }
                if (this.keyCheck != null) {
                    soup.put("keyCheck", this.keyCheck);
                }
                // Same default-then-override step as in the request body, so "tailSep" is always
                // in this map.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Reads only the six data fields and ignores "error$option". As with the request body,
             * each present value must be a PacketSection, and absent keys keep the current values.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("takLmkHead")) {
                    this.takLmkHead = ((PacketSection) soup.get("takLmkHead")).getBytes();
                }
                if (soup.containsKey("takLmk")) {
                    this.takLmk = ((PacketSection) soup.get("takLmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
                // Reset to the default before the lookup, so a reused body does not keep an
                // earlier separator when the map has none.
                this.tailSep = hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }

        }

        private byte[] length = null;
        private byte[] header = null;
        /**
         * When this stays null, the response's toSoup() and fullFromSoup() use hex "4D47" in its
         * place.
         */
        private byte[] command = null; //4D47
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return bytes2HexString(this.length);
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any attached body with a new empty one tied to this Res and returns it for
         * filling.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * A detached body: closeBuilding() leads back here, but it is never stored in data, so
         * toSoup() leaves it out.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Builds the outer response map: length and header only when set, command always, and the
         * nested body map under "data" when a body is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Default command for responses, overwritten just below when the caller set one.
            soup.put("command", hexString2Bytes("4D47"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the response from a parsed map of PacketSection values and returns this Res, with
         * the same cast rules and null handling as the request version.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Reset first so the default command holds when the map has no "command" key.
            this.command = hexString2Bytes("4D47");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // A new body is created and filled from the nested map, replacing any earlier body;
            // without a "data" key the current body stays.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

}
