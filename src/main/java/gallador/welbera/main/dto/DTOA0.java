/*
 * Models one request and its response as chained byte-array holders that convert to and from
 * string-keyed maps, which the code calls soup. Req and Res each carry length, header and command
 * sections, plus a nested Data that holds the fields for this exchange. To build a map, call
 * buildData, fill the Data through its chained setters, return to the outer object with
 * closeBuilding, then call toSoup; the Data map is nested under "data". For the other direction,
 * fullFromSoup on the outer object reads PacketSection values and builds a fresh Data from the
 * nested map. The command, businessKey and tailSep sections fall back to fixed default bytes
 * whenever they are left unset.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the two static nested types and holds no state, so Req and Res objects are created
 * independently through their implicit no-argument constructors.
 */
public class DTOA0 {
    /**
     * Outer request envelope: length, header and command sit here, and the remaining request
     * fields live in the attached Data.
     */
    public static class Req {
        public static class Data {
            /**
             * Declaration order matches getModeOptionIndex: the constant built from "30" has
             * ordinal 0 and the one from "31" has ordinal 1, so ModeOptions.values()[index]
             * recovers the constant for a stored mode.
             */
            public enum ModeOptions {
                OPV产生密钥(Util.hexString2Bytes("30")), 
            	OPV产生密钥并在ZMK下加密(Util.hexString2Bytes("31")),
                
                ;
                /**
                 * Set once by the constructor. getBin hands out this same array, so writing into
                 * the returned bytes changes the constant for every caller.
                 */
                private byte[] bin;

                ModeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            ;

            /**
             * Every section starts as null, meaning absent. toSoup leaves absent sections out of
             * the map, except businessKey and tailSep, which fall back to default bytes.
             */
            private byte[] mode = null;
            private byte[] keyType = null;
            private byte[] solution = null;
            private byte[] zmk = null;
            private byte[] keySolution = null;
            private byte[] businessKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * The Req that created this Data. closeBuilding returns it so a setter chain can
             * continue on the outer object, and it is never reassigned.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself rather than a copy, so changing its bytes changes
             * this Data and anything toSoup later produces.
             */
            public byte[] getModeAsBin() {
                return this.mode;
            }

            /**
             * Arrays.toString renders signed decimal byte values: bytes {0x01, 0x7F, (byte) 0x80}
             * give "[1, 127, -128]". The result suits logging and is not the section decoded as
             * text.
             */
            public String getModeAsStr() {
                if (null == this.mode) {
                    return null;
                }
                return Arrays.toString(this.mode);
            }

            /**
             * Hex form comes from Util.bytes2HexString. getModeCn and getModeOptionIndex compare
             * this same form against literals, so their matching depends on that formatting.
             */
            public String getModeAsHex() {
                if (null == this.mode) {
                    return null;
                }
                return Util.bytes2HexString(this.mode);
            }

            /**
             * Keeps the caller's array reference, so later edits to that array show through.
             * Passing null clears the section. Returns this so setters can be chained.
             */
            public Data setMode(byte[] bytes) {
                this.mode = bytes;
                return this;
            }

            /**
             * Compares the hex form of the whole mode array against the two codes. A one-byte 30
             * gives the first label and a one-byte 31 gives the second. Any other value gives
             * null, including a longer array such as {0x30, 0x30}, whose hex "3030" matches
             * neither code.
             */
            public String getModeCn() {
                if (null == this.mode) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(this.mode))) {
                    return "产生密钥";
                }

                if ("31".equals(Util.bytes2HexString(this.mode))) {
                    return "产生密钥并在 ZMK 下加密";
                }

                return null;
            }

            /**
             * Uses the same comparisons as getModeCn but returns position 0 or 1 in ModeOptions
             * order, or null for an absent or unknown mode. toSoup stores this value under
             * "mode$option".
             */
            public Integer getModeOptionIndex() {
                if (null == this.mode) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(this.mode))) {
                    return 0;
                }

                if ("31".equals(Util.bytes2HexString(this.mode))) {
                    return 1;
                }

                return null;
            }

            public byte[] getKeyTypeAsBin() {
                return this.keyType;
            }

            public String getKeyTypeAsStr() {
                if (null == this.keyType) {
                    return null;
                }
                return Arrays.toString(this.keyType);
            }

            public String getKeyTypeAsHex() {
                if (null == this.keyType) {
                    return null;
                }
                return Util.bytes2HexString(this.keyType);
            }

            /**
             * keyType has no default, so leaving it null removes the "keyType" key from toSoup
             * output.
             */
            public Data setKeyType(byte[] bytes) {
                this.keyType = bytes;
                return this;
            }

            public byte[] getSolutionAsBin() {
                return this.solution;
            }

            public String getSolutionAsStr() {
                if (null == this.solution) {
                    return null;
                }
                return Arrays.toString(this.solution);
            }

            public String getSolutionAsHex() {
                if (null == this.solution) {
                    return null;
                }
                return Util.bytes2HexString(this.solution);
            }

            /**
             * Like keyType, solution is copied into the map only when non-null; no fallback bytes
             * exist for it.
             */
            public Data setSolution(byte[] bytes) {
                this.solution = bytes;
                return this;
            }

            public byte[] getZmkAsBin() {
                return this.zmk;
            }

            public String getZmkAsStr() {
                if (null == this.zmk) {
                    return null;
                }
                return Arrays.toString(this.zmk);
            }

            public String getZmkAsHex() {
                if (null == this.zmk) {
                    return null;
                }
                return Util.bytes2HexString(this.zmk);
            }

            /**
             * Stored as given. Nothing in this class checks zmk against the chosen mode, so
             * setting or omitting it is up to the caller.
             */
            public Data setZmk(byte[] bytes) {
                this.zmk = bytes;
                return this;
            }

            public byte[] getKeySolutionAsBin() {
                return this.keySolution;
            }

            public String getKeySolutionAsStr() {
                if (null == this.keySolution) {
                    return null;
                }
                return Arrays.toString(this.keySolution);
            }

            public String getKeySolutionAsHex() {
                if (null == this.keySolution) {
                    return null;
                }
                return Util.bytes2HexString(this.keySolution);
            }

            /**
             * keySolution is emitted only when set and is read back only if the soup contains
             * "keySolution".
             */
            public Data setKeySolution(byte[] bytes) {
                this.keySolution = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (null == this.businessKey) {
                    return null;
                }
                return Arrays.toString(this.businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (null == this.businessKey) {
                    return null;
                }
                return Util.bytes2HexString(this.businessKey);
            }

            /**
             * Setting null here does not remove the key from the map: toSoup then writes the bytes
             * from "4E" instead.
             */
            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * Same fallback rule as businessKey: a null tailSep makes toSoup write the bytes from
             * "3139".
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            /**
             * tail has no default and is omitted from the map while null.
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            ;

            /**
             * Returns the owning Req rather than this Data, so any setters called after it act on
             * the envelope. The Data stays attached only if it was created through buildData.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a new HashMap on each call, keyed by field name, with the stored arrays as
             * values (not copied). For a Data with only mode {0x31} set, the map holds four
             * entries: mode, mode$option = 1, the default businessKey and the default tailSep.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.mode) {
                    soup.put("mode", this.mode);
                    // If mode matches neither code, the index is null. HashMap accepts a null
                    // value, so the "mode$option" key is still present.
                    soup.put("mode$option", this.getModeOptionIndex());
                }
                if (null != this.keyType) {
                    soup.put("keyType", this.keyType);
                }
                if (null != this.solution) {
                    soup.put("solution", this.solution);
                }
                if (null != this.zmk) {
                    soup.put("zmk", this.zmk);
                }
                if (null != this.keySolution) {
                    soup.put("keySolution", this.keySolution);
                }
                // The default is written first and then replaced by the set value, so
                // "businessKey" is always in the map.
                soup.put("businessKey", Util.hexString2Bytes("4E"));
                if (null != this.businessKey) {
                    soup.put("businessKey", this.businessKey);
                }
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Each key that is present must map to a PacketSection; any other value type, such as
             * a raw byte array, fails the cast with ClassCastException. Keys that are absent leave
             * their fields as they were, except businessKey and tailSep, which are reset first. A
             * null map throws on the first containsKey. The "mode$option" key is ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("mode")) {
                    this.mode = ((PacketSection)soup.get("mode")).getBytes();
                }
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("solution")) {
                    this.solution = ((PacketSection)soup.get("solution")).getBytes();
                }
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("keySolution")) {
                    this.keySolution = ((PacketSection)soup.get("keySolution")).getBytes();
                }
                // Reset before the key check, so if the soup lacks "businessKey", a value set
                // earlier through setBusinessKey is replaced by the default.
                this.businessKey = Util.hexString2Bytes("4E");
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                // Same reset for tailSep: if the key is absent, the default wins over any earlier
                // set value.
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
         * Envelope sections stay null until set or read. toSoup omits length and header while they
         * are null.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Filled by buildData or by fullFromSoup when the soup has "data". While it is null,
         * toSoup produces no "data" key.
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * Stored exactly as given. Nothing in this class derives length from the other sections,
         * so keeping it consistent with the rest is the caller's job.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * Overrides the command bytes. If left null, toSoup writes the bytes from "4130" instead.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        ;

        /**
         * Replaces any existing Data with a new empty one, so calling it a second time discards
         * every field set through the first Data.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data linked back to this Req but not stored in data. Its closeBuilding still
         * returns this Req, yet getData and toSoup here never see its fields.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData is called or fullFromSoup finds a "data" key.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Produces a two-level map: the envelope sections at the top and the Data map under
         * "data". "command" is always present, because its default is written before any override.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("4130"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Keys that are absent leave length and header unchanged, while command is always reset to
         * its default first. A "data" entry creates a fresh Data that replaces any current one; if
         * "data" is absent, the existing Data is kept.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("4130");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The raw Map cast is unchecked. The nested values must themselves be
                // PacketSection instances, as Data.fullFromSoup requires.
                this.data = (new Data(this)).fullFromSoup((Map)soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response envelope with the same structure as Req. It differs in its default command bytes
     * ("4131") and in its Data sections, which have no businessKey.
     */
    public static class Res {
        public static class Data {
            /**
             * Declaration order matches getErrorOptionIndex, 0 through 6, so
             * ErrorOptions.values()[index] recovers the constant. Every code is two bytes long.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")), 
            	OPVZMK奇偶校验错(Util.hexString2Bytes("3130")), 
            	OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")), 
            	OPVLMK错误(Util.hexString2Bytes("3133")), 
            	OPV输入数据错(Util.hexString2Bytes("3135")), 
            	OPV无效用户存储区索引(Util.hexString2Bytes("3231")), 
            	OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                
                ;
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            ;

            /**
             * All response sections start null. Only tailSep falls back to default bytes in toSoup
             * and fullFromSoup.
             */
            private byte[] error = null;
            private byte[] lmkHead = null;
            private byte[] lmk = null;
            private byte[] zmkHead = null;
            private byte[] zmk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * The Res that created this Data, returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return this.error;
            }

            public String getErrorAsStr() {
                if (null == this.error) {
                    return null;
                }
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if (null == this.error) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            /**
             * Stores the caller's array reference. getErrorCn and getErrorOptionIndex read
             * whatever bytes it holds at the moment they are called.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the full hex form of error against each of the seven two-byte codes in turn
             * and returns the label of the first match. A null error, a one-byte array or any
             * unlisted code gives null.
             */
            public String getErrorCn() {
                if (null == this.error) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }

                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "ZMK 奇偶校验错";
                }

                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区中没有装载密钥";
                }

                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }

                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }

                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效用户存储区索引";
                }

                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return "无效的密钥方案";
                }

                return null;
            }

            /**
             * Returns 0 to 6 in ErrorOptions order. For example, an error whose hex is "3133"
             * gives 3, and ErrorOptions.values()[3] is OPVLMK错误. The hex string is rebuilt for
             * each comparison, so it can be built up to seven times per call.
             */
            public Integer getErrorOptionIndex() {
                if (null == this.error) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }

                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }

                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }

                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }

                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }

                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }

                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }

                return null;
            }

            public byte[] getLmkHeadAsBin() {
                return this.lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (null == this.lmkHead) {
                    return null;
                }
                return Arrays.toString(this.lmkHead);
            }

            public String getLmkHeadAsHex() {
                if (null == this.lmkHead) {
                    return null;
                }
                return Util.bytes2HexString(this.lmkHead);
            }

            /**
             * lmkHead, lmk, zmkHead, zmk and keyCheck have no defaults; each appears in toSoup
             * only while it is non-null.
             */
            public Data setLmkHead(byte[] bytes) {
                this.lmkHead = bytes;
                return this;
            }

            public byte[] getLmkAsBin() {
                return this.lmk;
            }

            public String getLmkAsStr() {
                if (null == this.lmk) {
                    return null;
                }
                return Arrays.toString(this.lmk);
            }

            public String getLmkAsHex() {
                if (null == this.lmk) {
                    return null;
                }
                return Util.bytes2HexString(this.lmk);
            }

            public Data setLmk(byte[] bytes) {
                this.lmk = bytes;
                return this;
            }

            public byte[] getZmkHeadAsBin() {
                return this.zmkHead;
            }

            public String getZmkHeadAsStr() {
                if (null == this.zmkHead) {
                    return null;
                }
                return Arrays.toString(this.zmkHead);
            }

            public String getZmkHeadAsHex() {
                if (null == this.zmkHead) {
                    return null;
                }
                return Util.bytes2HexString(this.zmkHead);
            }

            /**
             * zmkHead and zmk are separate sections, each with its own soup key.
             */
            public Data setZmkHead(byte[] bytes) {
                this.zmkHead = bytes;
                return this;
            }

            public byte[] getZmkAsBin() {
                return this.zmk;
            }

            public String getZmkAsStr() {
                if (null == this.zmk) {
                    return null;
                }
                return Arrays.toString(this.zmk);
            }

            public String getZmkAsHex() {
                if (null == this.zmk) {
                    return null;
                }
                return Util.bytes2HexString(this.zmk);
            }

            public Data setZmk(byte[] bytes) {
                this.zmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return this.keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (null == this.keyCheck) {
                    return null;
                }
                return Arrays.toString(this.keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (null == this.keyCheck) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheck);
            }

            /**
             * keyCheck is stored as given; nothing here validates it against lmk or zmk.
             */
            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * A null tailSep is replaced by the bytes from "3139" when the map is built.
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            ;

            /**
             * Returns the owning Res so the chain can continue on the envelope.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same scheme as the request Data. There is no businessKey, tailSep always appears
             * with its default unless set, and "error$option" is added whenever error is non-null.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.error) {
                    soup.put("error", this.error);
                    // Holds null when error matches none of the seven codes; the key is still
                    // present.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (null != this.lmkHead) {
                    soup.put("lmkHead", this.lmkHead);
                }
                if (null != this.lmk) {
                    soup.put("lmk", this.lmk);
                }
                if (null != this.zmkHead) {
                    soup.put("zmkHead", this.zmkHead);
                }
                if (null != this.zmk) {
                    soup.put("zmk", this.zmk);
                }
                if (null != this.keyCheck) {
                    soup.put("keyCheck", this.keyCheck);
                }
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Same contract as the request side: present keys must hold PacketSection values,
             * absent keys keep their fields, tailSep is reset first, and "error$option" is
             * ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("lmkHead")) {
                    this.lmkHead = ((PacketSection)soup.get("lmkHead")).getBytes();
                }
                if (soup.containsKey("lmk")) {
                    this.lmk = ((PacketSection)soup.get("lmk")).getBytes();
                }
                if (soup.containsKey("zmkHead")) {
                    this.zmkHead = ((PacketSection)soup.get("zmkHead")).getBytes();
                }
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }
                // The reset means a previously set tailSep is lost whenever the soup lacks
                // "tailSep".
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

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Null until buildData or fullFromSoup with a "data" key; toSoup skips "data" while it is
         * null.
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        ;

        /**
         * Discards any current Data and attaches a new empty one.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned Data points back to this Res but is never stored in data, so its fields do
         * not reach toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Writes the bytes from "4131" as the default "command" before any override, so the key is
         * always present.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("4131"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Resets command to its default before the key check. A "data" entry replaces any existing
         * Data with one built from the nested map, whose values must be PacketSection instances.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("4131");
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
