/*
 * Models one request packet and one response packet as mutable objects made of raw byte-array
 * fields. Req and Res each hold length, header and command arrays plus a nested Data body, and
 * each Data keeps a back-reference to its owner. This allows a fluent chain such as
 * setLength(..).buildData().setKey(..).closeBuilding(). toSoup flattens an object into a HashMap
 * keyed by field name, with the body nested under "data", and fills in fixed default bytes for the
 * command and tail-separator keys. fullFromSoup fills an object from a map whose values are
 * PacketSection instances, applying the same defaults. Each field can be read as raw bytes, as
 * Arrays.toString text or as hex, and two enums list the byte codes that the code-lookup getters
 * test for.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the Req and Res types so callers refer to them as
 * DTOFM.Req and DTOFM.Res.
 */
public class DTOFM {

    /**
     * Every field starts as null and stays null until a setter or fullFromSoup assigns it; toSoup
     * treats null as absent and leaves that key out.
     */
    public static class Req {
        /**
         * Holds whatever bytes the caller supplies; nothing here computes or checks it against the
         * size of the other fields.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Req.Data data = null;

        /**
         * Returns the stored array itself rather than a copy, so writing into the result changes
         * this object.
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * The explicit null check returns a real null, because Arrays.toString(null) would return
         * the four-letter text "null". Non-null arrays print as signed decimals, for example {1,
         * -2} becomes "[1, -2]".
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            } else {
                return Arrays.toString(this.length);
            }
        }

        /**
         * The null check runs before the call to Util.bytes2HexString, so that helper is never
         * handed a null array from here.
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            } else {
                return Util.bytes2HexString(this.length);
            }
        }

        /**
         * Stores the caller's array without copying and returns this for chaining; passing null
         * clears the field, so toSoup omits the key.
         */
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

        /**
         * Same contract as setLength: the reference is kept as is and the Req is returned for
         * chaining.
         */
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        /**
         * Returns null until a command is set or fullFromSoup runs; the default that toSoup writes
         * is never stored in this field.
         */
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

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any current body with a fresh, empty Data linked back to this Req, so body
         * fields set earlier are lost. The returned Data is what getData and toSoup will see
         * afterwards.
         */
        public Req.Data buildData() {
            this.data = new Req.Data(this);
            return this.data;
        }

        /**
         * Creates a Data linked to this Req but does not attach it. getData and toSoup ignore it,
         * and its closeBuilding still returns this Req without attaching it.
         */
        public Req.Data newDataBuilder() {
            return new Req.Data(this);
        }

        /**
         * Null until buildData runs or fullFromSoup finds a "data" key; newDataBuilder never sets
         * it.
         */
        public Req.Data getData() {
            return this.data;
        }

        /**
         * Builds a new map on every call and puts the stored arrays in by reference, not as
         * copies. Keys whose fields are null are left out, except "command".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // default command code, replaced when one is set
            soup.put("command", Util.hexString2Bytes("464D"));
            // Putting the set command under the same key overwrites the default, so "command" is
            // present in every returned map.
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // Only a body attached through buildData or fullFromSoup is included, as a nested map
            // produced by Data.toSoup.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Each value found must be a PacketSection, or the cast throws ClassCastException, and
         * "data" must hold a Map. A key present with a null value throws NullPointerException at
         * getBytes. Keys that are missing leave length and header as they were.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // The command is reset to the default before the lookup. A command set earlier is
            // therefore discarded when the map has no "command" key, unlike length and header,
            // which keep their old values.
            this.command = Util.hexString2Bytes("464D");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data is built and filled each time, replacing any attached body. The raw
                // Map cast is unchecked, so wrong value types only fail inside Data.fullFromSoup.
                this.data = (new Req.Data(this)).fullFromSoup((Map)soup.get("data"));
            }

            return this;
        }

        /**
         * Request body; toSoup and fullFromSoup visit its fields in declaration order, although
         * the HashMap they use keeps no order.
         */
        public static class Data {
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
             * Set once by the constructor and only read by closeBuilding; it does not make the
             * owner hold this Data.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getKeyAsBin() {
                return this.key;
            }

            public String getKeyAsStr() {
                if (this.key == null) {
                    return null;
                } else {
                    return Arrays.toString(this.key);
                }
            }

            public String getKeyAsHex() {
                if (this.key == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.key);
                }
            }

            public Req.Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }

            /**
             * Compares the hex form of key against the two KeyOptions codes. Hex "30" returns
             * "ZEK", hex "31" returns "ZAK", and any other value, including a longer array,
             * returns null.
             */
            public String getKeyCn() {
                if (this.key == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(this.key))) {
                    return "ZEK";
                } else {
                    return "31".equals(Util.bytes2HexString(this.key)) ? "ZAK" : null;
                }
            }

            /**
             * Uses the same two tests as getKeyCn and returns the position of the matching
             * KeyOptions entry. For example, a key whose hex form is "31" returns 1, and an
             * unmatched key returns null.
             */
            public Integer getKeyOptionIndex() {
                if (this.key == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(this.key))) {
                    return 0;
                } else {
                    return "31".equals(Util.bytes2HexString(this.key)) ? 1 : null;
                }
            }

            public byte[] getZmkAsBin() {
                return this.zmk;
            }

            public String getZmkAsStr() {
                if (this.zmk == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zmk);
                }
            }

            public String getZmkAsHex() {
                if (this.zmk == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zmk);
                }
            }

            public Req.Data setZmk(byte[] bytes) {
                this.zmk = bytes;
                return this;
            }

            /**
             * Like every raw getter here, returns the live array, or null when unset.
             */
            public byte[] getZekOrzakAsBin() {
                return this.zekOrzak;
            }

            public String getZekOrzakAsStr() {
                if (this.zekOrzak == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zekOrzak);
                }
            }

            public String getZekOrzakAsHex() {
                if (this.zekOrzak == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zekOrzak);
                }
            }

            /**
             * Stores the reference as given; toSoup writes it under the key "zekOrzak", spelled
             * exactly like the field.
             */
            public Req.Data setZekOrzak(byte[] bytes) {
                this.zekOrzak = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (this.businessKey == null) {
                    return null;
                } else {
                    return Arrays.toString(this.businessKey);
                }
            }

            public String getBusinessKeyAsHex() {
                if (this.businessKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.businessKey);
                }
            }

            public Req.Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return this.separator;
            }

            public String getSeparatorAsStr() {
                if (this.separator == null) {
                    return null;
                } else {
                    return Arrays.toString(this.separator);
                }
            }

            public String getSeparatorAsHex() {
                if (this.separator == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.separator);
                }
            }

            /**
             * Holds the separator bytes exactly as set; nothing here supplies a default for it,
             * unlike tailSep.
             */
            public Req.Data setSeparator(byte[] bytes) {
                this.separator = bytes;
                return this;
            }

            public byte[] getZmkSolutionAsBin() {
                return this.zmkSolution;
            }

            public String getZmkSolutionAsStr() {
                if (this.zmkSolution == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zmkSolution);
                }
            }

            public String getZmkSolutionAsHex() {
                if (this.zmkSolution == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zmkSolution);
                }
            }

            public Req.Data setZmkSolution(byte[] bytes) {
                this.zmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return this.lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (this.lmkSolution == null) {
                    return null;
                } else {
                    return Arrays.toString(this.lmkSolution);
                }
            }

            public String getLmkSolutionAsHex() {
                if (this.lmkSolution == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.lmkSolution);
                }
            }

            public Req.Data setLmkSolution(byte[] bytes) {
                this.lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return this.keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (this.keyCheckType == null) {
                    return null;
                } else {
                    return Arrays.toString(this.keyCheckType);
                }
            }

            public String getKeyCheckTypeAsHex() {
                if (this.keyCheckType == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.keyCheckType);
                }
            }

            public Req.Data setKeyCheckType(byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }

            /**
             * Returns null until set or until fullFromSoup runs, even though toSoup always writes
             * a default tailSep.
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

            public Req.Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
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

            public Req.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a fluent chain by returning the owning Req. It only navigates back; it does not
             * attach this Data.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Mirrors Req.toSoup for the body fields. Beside "key" it stores "key$option", the
             * index from getKeyOptionIndex, which is a null value when the key matches neither
             * option; HashMap accepts that null.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.key != null) {
                    soup.put("key", this.key);
                    soup.put("key$option", this.getKeyOptionIndex());
                }

                if (this.zmk != null) {
                    soup.put("zmk", this.zmk);
                }

                if (this.zekOrzak != null) {
                    soup.put("zekOrzak", this.zekOrzak);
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

                // default tail separator, replaced when one is set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // A set tailSep overwrites the default under the same key, so "tailSep" appears in
                // every body map.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Follows the same rules as Req.fullFromSoup: values must be PacketSection, and fields
             * whose keys are missing keep their current values.
             */
            public Req.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("key")) {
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

                // Resetting tailSep to the default before the lookup means a value set earlier is
                // dropped when the map has no "tailSep" key.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * Lists the two byte codes that getKeyCn and getKeyOptionIndex test for. The
             * declaration order gives the indexes 0 and 1 that getKeyOptionIndex returns.
             */
            public static enum KeyOptions {
                OPVZEK(Util.hexString2Bytes("30")),
                OPVZAK(Util.hexString2Bytes("31"));

                private byte[] bin;

                /**
                 * Each entry's array is built once, when the enum class initializes.
                 */
                private KeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the shared array, so writing into it changes the constant for every
                 * later user.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }
        }
    }

    /**
     * Same structure and null-means-absent rules as Req. It differs only in its default command
     * bytes and in the fields of its Data body.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Res.Data data = null;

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

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Like Req.buildData, this discards any current body and attaches a fresh, empty Res.Data.
         */
        public Res.Data buildData() {
            this.data = new Res.Data(this);
            return this.data;
        }

        /**
         * Returns an unattached Res.Data; only buildData or fullFromSoup make a body visible to
         * getData and toSoup.
         */
        public Res.Data newDataBuilder() {
            return new Res.Data(this);
        }

        public Res.Data getData() {
            return this.data;
        }

        /**
         * Same shape as Req.toSoup, but the default under "command" is hex "464E" rather than the
         * request's "464D".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // default response code, replaced when one is set
            soup.put("command", Util.hexString2Bytes("464E"));
            // Overwriting the default keeps "command" present in every map this returns.
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Same preconditions as Req.fullFromSoup: present values must be PacketSection and "data"
         * must be a Map.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // Reset to the response default first, so a command set earlier is lost when the map
            // has no "command" key.
            this.command = Util.hexString2Bytes("464E");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                this.data = (new Res.Data(this)).fullFromSoup((Map)soup.get("data"));
            }

            return this;
        }

        /**
         * Response body. error is the field whose codes are looked up; the other fields are
         * carried as raw bytes.
         */
        public static class Data {
            private byte[] error = null;
            private byte[] zekZmkHead = null;
            private byte[] zekZmk = null;
            private byte[] zakZmkHead = null;
            private byte[] zakZmk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            /**
             * The wrapper passed in is only returned by closeBuilding; the Res does not learn of
             * this Data through the constructor.
             */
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

            public Res.Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Walks the eight ErrorOptions codes in declaration order, comparing hex forms, and
             * returns the matching fixed message. Hex "3030" yields the no-error message. Any code
             * not listed, such as "3134", returns null.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                } else if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "第一个成份奇偶校验错";
                } else if ("3131".equals(Util.bytes2HexString(this.error))) {
                    return "第二或第三个成份奇偶校验错";
                } else if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区中没有装载密钥";
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                } else if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效用户存储区索引";
                } else {
                    return "3830".equals(Util.bytes2HexString(this.error)) ? "数据长度错误" : null;
                }
            }

            /**
             * Runs the same comparisons as getErrorCn but returns positions 0 to 7, which follow
             * ErrorOptions declaration order. For example, hex "3135" is the sixth entry and
             * returns 5, and unknown codes return null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                } else if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                } else if ("3131".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                } else if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                } else if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                } else {
                    return "3830".equals(Util.bytes2HexString(this.error)) ? 7 : null;
                }
            }

            public byte[] getZekZmkHeadAsBin() {
                return this.zekZmkHead;
            }

            public String getZekZmkHeadAsStr() {
                if (this.zekZmkHead == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zekZmkHead);
                }
            }

            public String getZekZmkHeadAsHex() {
                if (this.zekZmkHead == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zekZmkHead);
                }
            }

            /**
             * Stores the given array as is. zekZmkHead and zekZmk are separate fields, and each
             * has its own key in toSoup.
             */
            public Res.Data setZekZmkHead(byte[] bytes) {
                this.zekZmkHead = bytes;
                return this;
            }

            public byte[] getZekZmkAsBin() {
                return this.zekZmk;
            }

            public String getZekZmkAsStr() {
                if (this.zekZmk == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zekZmk);
                }
            }

            public String getZekZmkAsHex() {
                if (this.zekZmk == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zekZmk);
                }
            }

            public Res.Data setZekZmk(byte[] bytes) {
                this.zekZmk = bytes;
                return this;
            }

            public byte[] getZakZmkHeadAsBin() {
                return this.zakZmkHead;
            }

            public String getZakZmkHeadAsStr() {
                if (this.zakZmkHead == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zakZmkHead);
                }
            }

            public String getZakZmkHeadAsHex() {
                if (this.zakZmkHead == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zakZmkHead);
                }
            }

            public Res.Data setZakZmkHead(byte[] bytes) {
                this.zakZmkHead = bytes;
                return this;
            }

            public byte[] getZakZmkAsBin() {
                return this.zakZmk;
            }

            public String getZakZmkAsStr() {
                if (this.zakZmk == null) {
                    return null;
                } else {
                    return Arrays.toString(this.zakZmk);
                }
            }

            public String getZakZmkAsHex() {
                if (this.zakZmk == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.zakZmk);
                }
            }

            public Res.Data setZakZmk(byte[] bytes) {
                this.zakZmk = bytes;
                return this;
            }

            /**
             * Returns the live keyCheck array, or null when the response carried none.
             */
            public byte[] getKeyCheckAsBin() {
                return this.keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (this.keyCheck == null) {
                    return null;
                } else {
                    return Arrays.toString(this.keyCheck);
                }
            }

            public String getKeyCheckAsHex() {
                if (this.keyCheck == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(this.keyCheck);
                }
            }

            public Res.Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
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

            public Res.Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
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

            public Res.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Res for chaining; it does not attach this Data to it.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Mirrors Req.Data.toSoup. "error$option" is written next to "error" and is a null
             * value for codes that getErrorOptionIndex does not recognise.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                if (this.zekZmkHead != null) {
                    soup.put("zekZmkHead", this.zekZmkHead);
                }

                if (this.zekZmk != null) {
                    soup.put("zekZmk", this.zekZmk);
                }

                if (this.zakZmkHead != null) {
                    soup.put("zakZmkHead", this.zakZmkHead);
                }

                if (this.zakZmk != null) {
                    soup.put("zakZmk", this.zakZmk);
                }

                if (this.keyCheck != null) {
                    soup.put("keyCheck", this.keyCheck);
                }

                // default tail separator, replaced when one is set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // A set tailSep replaces the default under the same key, so "tailSep" is always
                // present.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Each present key must map to a PacketSection; fields whose keys are missing keep
             * their earlier values, except tailSep.
             */
            public Res.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }

                if (soup.containsKey("zekZmkHead")) {
                    this.zekZmkHead = ((PacketSection)soup.get("zekZmkHead")).getBytes();
                }

                if (soup.containsKey("zekZmk")) {
                    this.zekZmk = ((PacketSection)soup.get("zekZmk")).getBytes();
                }

                if (soup.containsKey("zakZmkHead")) {
                    this.zakZmkHead = ((PacketSection)soup.get("zakZmkHead")).getBytes();
                }

                if (soup.containsKey("zakZmk")) {
                    this.zakZmk = ((PacketSection)soup.get("zakZmk")).getBytes();
                }

                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }

                // Reset to the default before the lookup, exactly as in the request body.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * The eight error codes that getErrorCn and getErrorOptionIndex test for, in the order
             * that fixes their indexes; adding or reordering entries without changing those
             * methods breaks the index match.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130")),
                OPV第二或第三个成份奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the shared array created at class initialization; callers that change it
                 * change the constant for everyone.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }
        }
    }
}
