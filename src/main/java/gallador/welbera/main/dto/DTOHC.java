/*
 * Models one request message and one response message as mutable, chainable builders made of raw
 * byte-array fields. Each message has an outer frame (length, header, command) and an optional
 * inner Data body. Callers either fill fields through setters, using buildData to attach a body
 * and closeBuilding to return to the frame, or load them with fullFromSoup from a map whose values
 * are PacketSection objects and whose body sits under "data" as a nested map. toSoup works in the
 * other direction: it builds a map of byte arrays keyed by field name, leaves out null fields and
 * nests the body map under "data". Both directions put in fixed default bytes for the command and
 * the tail separator when no value is given, and the response body also maps its error bytes to an
 * enum index and a Chinese message.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; Req and Res are static nested classes, so they can be created without
 * any DTOHC instance.
 */
public class DTOHC {


    /**
     * Request frame: each frame field stays null until a setter or fullFromSoup fills it, and the
     * body is attached only through buildData or fullFromSoup.
     */
    public static class Req {
        /**
         * Request body; its fields follow the same null-means-absent rule as the frame, and
         * wrapper points back to the Req that created it so closeBuilding can resume the frame
         * chain.
         */
        public static class Data {
            /**
             * A null field means absent: toSoup leaves its key out, with the one exception of
             * tailSep, which falls back to a default.
             */
            private byte[] tmk = null;
            private byte[] businessKey = null;
            private byte[] separator = null;
            private byte[] tmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Set once in the constructor and used only by closeBuilding; a Data built directly
             * with a null wrapper makes closeBuilding return null.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself rather than a copy, so writing into the result
             * changes this object and any later toSoup output.
             */
            public byte[] getTmkAsBin() {
                return tmk;
            }

            /**
             * Arrays.toString prints the signed decimal value of each byte; for example, bytes
             * 0x0A and 0xFF give "[10, -1]". A null field gives null here, not the text "null".
             */
            public String getTmkAsStr() {
                if (tmk == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tmk);
                }
            }

            /**
             * Hex rendering is left to Util.bytes2HexString; the null check keeps a null field
             * from ever being passed to it.
             */
            public String getTmkAsHex() {
                if (tmk == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tmk);
                }
            }

            /**
             * Keeps a reference to the caller's array, so later changes to that array show
             * through. It returns this so calls chain, e.g.
             * setTmk(a).setBusinessKey(b).closeBuilding(). Passing null clears the field, so
             * toSoup drops the key.
             */
            public Data setTmk(byte[] bytes) {
                this.tmk = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (businessKey == null) {
                    return null;
                } else {
                    return Arrays.toString(this.businessKey);
                }
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(businessKey);
                }
            }

            /**
             * The same reference and chaining rules as setTmk apply to this and every other body
             * setter.
             */
            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if (separator == null) {
                    return null;
                } else {
                    return Arrays.toString(this.separator);
                }
            }

            public String getSeparatorAsHex() {
                if (separator == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(separator);
                }
            }

            public Data setSeparator(byte[] bytes) {
                this.separator = bytes;
                return this;
            }

            public byte[] getTmkSolutionAsBin() {
                return tmkSolution;
            }

            public String getTmkSolutionAsStr() {
                if (tmkSolution == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tmkSolution);
                }
            }

            public String getTmkSolutionAsHex() {
                if (tmkSolution == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tmkSolution);
                }
            }

            /**
             * No length or format check is made here or in the other setters; any byte array,
             * including an empty one, is accepted and is emitted by toSoup as it is.
             */
            public Data setTmkSolution(byte[] bytes) {
                this.tmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (lmkSolution == null) {
                    return null;
                } else {
                    return Arrays.toString(this.lmkSolution);
                }
            }

            public String getLmkSolutionAsHex() {
                if (lmkSolution == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(lmkSolution);
                }
            }

            public Data setLmkSolution(byte[] bytes) {
                this.lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (keyCheckType == null) {
                    return null;
                } else {
                    return Arrays.toString(this.keyCheckType);
                }
            }

            public String getKeyCheckTypeAsHex() {
                if (keyCheckType == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(keyCheckType);
                }
            }

            public Data setKeyCheckType(byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tailSep);
                }
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tailSep);
                }
            }

            /**
             * A value set here wins over the default in toSoup, but fullFromSoup replaces it with
             * the default when its map has no tailSep key.
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tail);
                }
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tail);
                }
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Only returns the owning Req for chaining; it does not attach this body, because
             * attachment happens only in Req.buildData or Req.fullFromSoup.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh HashMap on each call; the values are the stored arrays themselves, so
             * the map and this object share the same arrays.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.tmk != null) {
                    soup.put("tmk", this.tmk);
                }
                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }
                if (this.separator != null) {
                    soup.put("separator", this.separator);
                }
                if (this.tmkSolution != null) {
                    soup.put("tmkSolution", this.tmkSolution);
                }
                if (this.lmkSolution != null) {
                    soup.put("lmkSolution", this.lmkSolution);
                }
                if (this.keyCheckType != null) {
                    soup.put("keyCheckType", this.keyCheckType);
                }
                // The default is put first and then overwritten when tailSep is set, so the
                // returned map always has a tailSep key, holding either the set bytes or the bytes
                // decoded from hex "3139".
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
             * Each key present must map to a PacketSection: any other type throws
             * ClassCastException, and a present key with a null value throws NullPointerException
             * at getBytes. Keys that are absent leave the current field values as they were, so
             * calling this again merges onto earlier data.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("tmk")) {
                    this.tmk = ((PacketSection) soup.get("tmk")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("separator")) {
                    this.separator = ((PacketSection) soup.get("separator")).getBytes();
                }
                if (soup.containsKey("tmkSolution")) {
                    this.tmkSolution = ((PacketSection) soup.get("tmkSolution")).getBytes();
                }
                if (soup.containsKey("lmkSolution")) {
                    this.lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                }
                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
                }
                // The field is reset to the default before the lookup, so unlike the other fields
                // a tailSep set earlier is lost when the map has no tailSep key.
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
         * Frame fields; command is the only one given a default value, and that happens only
         * inside toSoup and fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Leaves every field null and no body attached; getData returns null until buildData or
         * fullFromSoup runs.
         */
        public Req() {

        }

        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Same signed-decimal rendering as the body getters, with null kept as null.
         */
        public String getLengthAsStr() {
            if (length == null) {
                return null;
            } else {
                return Arrays.toString(this.length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return Util.bytes2HexString(length);
            }
        }

        /**
         * The length bytes are stored exactly as given; nothing here compares them with the real
         * size of the header, command or body.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            } else {
                return Arrays.toString(this.header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
        }

        /**
         * Chains like the other setters and keeps the caller's array by reference.
         */
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            } else {
                return Arrays.toString(this.command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        /**
         * A command set here replaces the default in toSoup; setting null brings the default back
         * in the map, because toSoup always writes the default first.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing body with a new empty Data, so values set on the previous body are
         * no longer reachable through this Req. The new body is returned for chaining and
         * closeBuilding leads back here.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data that is not stored in this Req: its values never show up in getData or
         * toSoup, even though its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * The body, when present, is nested as its own map under "data" rather than flattened into
         * the frame map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default command is written from hex "4843" first and overwritten only when
            // command is non-null, so the map always has a command key.
            soup.put("command", Util.hexString2Bytes("4843"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * The map values must be PacketSection for the frame keys and a Map for "data"; missing
         * frame keys keep their earlier values, except command, which resets to its default.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("4843");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new Data is created each time, so an existing body is replaced rather than
                // merged. The raw Map cast is unchecked, so a non-Map value throws
                // ClassCastException here, while wrong value types inside the map fail later in
                // Data.fullFromSoup.
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response frame with the same layout and building rules as Req; only its default command
     * bytes and its body fields differ.
     */
    public static class Res {
        /**
         * Response body: it adds the error code handling on top of the same byte-field pattern,
         * and its wrapper points to the owning Res.
         */
        public static class Data {

            /**
             * Each constant holds the two-byte code that getErrorCn and getErrorOptionIndex
             * compare against in hex form. The declaration order matches the indices 0 to 7 that
             * getErrorOptionIndex returns, so ErrorOptions.values()[index] gives the matching
             * constant; adding or reordering constants means changing both methods in step.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * getBin returns this array directly, so writing into it changes the constant for
                 * every user of the enum.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }
            ;

            /**
             * error holds the raw code bytes; the index and the message are worked out from it on
             * each call, not stored.
             */
            private byte[] error = null;
            private byte[] tmkHead = null;
            private byte[] tmkKey = null;
            private byte[] lmkHead = null;
            private byte[] lmkKey = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (error == null) {
                    return null;
                } else {
                    return Arrays.toString(this.error);
                }
            }

            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(error);
                }
            }

            /**
             * Any bytes are accepted; a code that matches no ErrorOptions entry later makes
             * getErrorCn and getErrorOptionIndex return null.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Converts the error to hex and checks it against each known code in turn, returning
             * the Chinese text of the first match. For example, a code whose hex is "3133" gives
             * "LMK 错误". A null error or an unknown code, including one of another length, gives
             * null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "第一个成份奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区中没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效用户存储区索引";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "无效的密钥方案";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Converts the error to hex once and returns its position among the eight known codes.
             * For example, hex "3231" gives 5, and ErrorOptions.values()[5] is OPV无效用户存储区索引.
             */
            public Integer getErrorOptionIndex() {

                if (error == null) {
                    return null;
                } else {
                    String errStr = Util.bytes2HexString(this.error);
                    if ("3030".equals(errStr)) {
                        return 0;
                    }
                    if ("3130".equals(errStr)) {
                        return 1;
                    }
                    if ("3132".equals(errStr)) {
                        return 2;
                    }
                    if ("3133".equals(errStr)) {
                        return 3;
                    }
                    if ("3135".equals(errStr)) {
                        return 4;
                    }
                    if ("3231".equals(errStr)) {
                        return 5;
                    }
                    if ("3236".equals(errStr)) {
                        return 6;
                    }
                    if ("3830".equals(errStr)) {
                        return 7;
                    }
                }
                // Reached only when the error is non-null but matches no known code.
                return null;
            }

            public byte[] getTmkHeadAsBin() {
                return tmkHead;
            }

            public String getTmkHeadAsStr() {
                if (tmkHead == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tmkHead);
                }
            }

            public String getTmkHeadAsHex() {
                if (tmkHead == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tmkHead);
                }
            }

            /**
             * Head and key fields follow the same reference-keeping, chaining setter pattern as
             * the request body.
             */
            public Data setTmkHead(byte[] bytes) {
                this.tmkHead = bytes;
                return this;
            }

            public byte[] getTmkKeyAsBin() {
                return tmkKey;
            }

            public String getTmkKeyAsStr() {
                if (tmkKey == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tmkKey);
                }
            }

            public String getTmkKeyAsHex() {
                if (tmkKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tmkKey);
                }
            }

            public Data setTmkKey(byte[] bytes) {
                this.tmkKey = bytes;
                return this;
            }

            public byte[] getLmkHeadAsBin() {
                return lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (lmkHead == null) {
                    return null;
                } else {
                    return Arrays.toString(this.lmkHead);
                }
            }

            public String getLmkHeadAsHex() {
                if (lmkHead == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(lmkHead);
                }
            }

            public Data setLmkHead(byte[] bytes) {
                this.lmkHead = bytes;
                return this;
            }

            public byte[] getLmkKeyAsBin() {
                return lmkKey;
            }

            public String getLmkKeyAsStr() {
                if (lmkKey == null) {
                    return null;
                } else {
                    return Arrays.toString(this.lmkKey);
                }
            }

            public String getLmkKeyAsHex() {
                if (lmkKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(lmkKey);
                }
            }

            public Data setLmkKey(byte[] bytes) {
                this.lmkKey = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null) {
                    return null;
                } else {
                    return Arrays.toString(this.keyCheck);
                }
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(keyCheck);
                }
            }

            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tailSep);
                }
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tailSep);
                }
            }

            /**
             * As in the request body, a set value wins in toSoup, but fullFromSoup resets it to
             * the default when its map has no tailSep key.
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return null;
                } else {
                    return Arrays.toString(this.tail);
                }
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(tail);
                }
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Res for chaining; attaching this body happens only through
             * Res.buildData or Res.fullFromSoup.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * The map holds the stored arrays themselves, plus one derived entry for the error
             * index.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // error$option is written only together with error. Its value is the Integer
                    // index from getErrorOptionIndex, or null for an unknown code; HashMap accepts
                    // a null value, so the key can be present and still map to null.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.tmkHead != null) {
                    soup.put("tmkHead", this.tmkHead);
                }
                if (this.tmkKey != null) {
                    soup.put("tmkKey", this.tmkKey);
                }
                if (this.lmkHead != null) {
                    soup.put("lmkHead", this.lmkHead);
                }
                if (this.lmkKey != null) {
                    soup.put("lmkKey", this.lmkKey);
                }
                if (this.keyCheck != null) {
                    soup.put("keyCheck", this.keyCheck);
                }
                // As in the request body, the default is written first so tailSep is always in the
                // map.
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
             * The same PacketSection precondition as the request body applies. The error$option
             * key, if present, is not read back, because the index is always recomputed from the
             * error bytes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("tmkHead")) {
                    this.tmkHead = ((PacketSection) soup.get("tmkHead")).getBytes();
                }
                if (soup.containsKey("tmkKey")) {
                    this.tmkKey = ((PacketSection) soup.get("tmkKey")).getBytes();
                }
                if (soup.containsKey("lmkHead")) {
                    this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                }
                if (soup.containsKey("lmkKey")) {
                    this.lmkKey = ((PacketSection) soup.get("lmkKey")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
                // The reset before the lookup drops any earlier tailSep when the map has no
                // tailSep key.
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
         * Frame fields matching Req's; a null command is again replaced by a default only in
         * toSoup and fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public Res() {

        }

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            } else {
                return Arrays.toString(this.length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return Util.bytes2HexString(length);
            }
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            } else {
                return Arrays.toString(this.header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            } else {
                return Arrays.toString(this.command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Discards any existing body and attaches a fresh empty one, the same as Req.buildData.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The body returned is detached, so its values never reach getData or toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * The structure matches Req.toSoup, with the body nested under "data" only when a body is
         * attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default command comes from hex "4844", not the "4843" that Req uses, so the two
            // messages differ by default in this key.
            soup.put("command", Util.hexString2Bytes("4844"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Frame keys that are missing keep their earlier values, except command, which resets to
         * this class's default first.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The reset makes the default win over any command set earlier whenever the map has no
            // command key.
            this.command = Util.hexString2Bytes("4844");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new body replaces the old one, and the unchecked raw Map cast throws
                // ClassCastException if "data" is not a Map.
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }
            return this;
        }
    }
}
