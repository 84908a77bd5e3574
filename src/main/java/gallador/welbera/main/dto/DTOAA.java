/*
 * Models one request/response pair as two mutable builder classes, Req and Res, each with header
 * fields (length, header, command) and a nested Data body whose fields are raw byte arrays.
 * Callers fill a message with chained setters, step into the body with buildData, and return to
 * the outer object with closeBuilding. toSoup then flattens the message into nested maps keyed by
 * field name. fullFromSoup goes the other way: it reads a map whose leaf values are PacketSection
 * objects and copies their bytes in. In both directions command and tailSep fall back to fixed hex
 * defaults when they are unset or absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// 命令代码：AA
public class DTOAA {
    /**
     * Request side. Every field starts null, and a null field is left out of toSoup. The body is
     * held in the data field further down and is set only by buildData or fullFromSoup.
     */
    public static class Req {
        private byte[] length = null;
        private byte[] header = null;
        // 命令：AA
        private byte[] command = null;

        /**
         * Request body builder. It keeps a back reference to the Req that made it, so a fluent
         * chain such as req.setHeader(h).buildData().setKeyType(k).closeBuilding() ends on the Req
         * again.
         */
        public static class Data {
            private byte[] keyType = null;
            // 密钥方案
            private byte[] keySolution = null;
            private byte[] keyClearPattern = null;
            private byte[] businessKey = null;
            // 尾部标识：19
            private byte[] tailSep = null;
            /**
             * Holds whatever bytes the caller or the parsed map supplies after the separator. No
             * default is applied to it, unlike tailSep.
             */
            private byte[] tail = null;

            //TODO 外框对象，见Builder模式
            private Req wrapper = null;

            /**
             * The wrapper passed in is only handed back by closeBuilding. Creating a Data does not
             * attach it to that wrapper; only buildData and fullFromSoup store it in the wrapper's
             * data field.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, so writing into it changes this object.
             * The same holds for every AsBin getter here.
             */
            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            /**
             * Arrays.toString gives a bracketed list of signed decimal values rather than decoded
             * text, e.g. bytes {1, 2} become "[1, 2]". Every AsStr getter works the same way and
             * returns null for a null field.
             */
            public String getKeyTypeAsStr() {
                if (this.keyType == null) {
                    return null;
                }
                return Arrays.toString(this.keyType);
            }

            /**
             * Hex form comes from Util.bytes2HexString, and null maps to null rather than to an
             * empty string. This is the form the Res error code checks compare against.
             */
            public String getKeyTypeAsHex() {
                if (this.keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyType);
            }

            /**
             * Stores the caller's array by reference and returns this Data, so setters can be
             * chained. A later change to the array by the caller shows up here.
             */
            public Data setKeyType(byte[] bytes) {
                this.keyType = bytes;
                return this;
            }

            public byte[] getKeySolutionAsBin() {
                return keySolution;
            }

            public String getKeySolutionAsStr() {
                if (this.keySolution == null) {
                    return null;
                }
                return Arrays.toString(this.keySolution);
            }

            public String getKeySolutionAsHex() {
                if (this.keySolution == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keySolution);
            }

            public Data setKeySolution(byte[] bytes) {
                this.keySolution = bytes;
                return this;
            }

            public byte[] getKeyClearPatternAsBin() {
                return keyClearPattern;
            }

            public String getKeyClearPatternAsStr() {
                if (this.keyClearPattern == null) {
                    return null;
                }
                return Arrays.toString(this.keyClearPattern);
            }

            public String getKeyClearPatternAsHex() {
                if (this.keyClearPattern == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyClearPattern);
            }

            public Data setKeyClearPattern(byte[] bytes) {
                this.keyClearPattern = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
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
                return Util.bytes2HexString(this.businessKey);
            }

            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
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
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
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
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends body building and returns the Req given to the constructor. It does not check
             * that any field was set.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Only non-null fields become entries, and values are the stored byte arrays
             * themselves. An unset body therefore yields a map holding just the tailSep default.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.keyType) {
                    soup.put("keyType", this.keyType);
                }
                if (null != this.keySolution) {
                    soup.put("keySolution", this.keySolution);
                }
                if (null != this.keyClearPattern) {
                    soup.put("keyClearPattern", this.keyClearPattern);
                }
                if (null != this.businessKey) {
                    soup.put("businessKey", this.businessKey);
                }
                // The default is put first and then overwritten by a set tailSep, so the tailSep
                // key is always present. Reversing these two steps would let the default replace a
                // value the caller set.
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
             * Precondition: each present key must map to a PacketSection, and any other value type
             * fails the cast with ClassCastException. Keys missing from the map leave the current
             * field values untouched, except tailSep, which is reset below.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("keySolution")) {
                    this.keySolution = ((PacketSection) soup.get("keySolution")).getBytes();
                }
                if (soup.containsKey("keyClearPattern")) {
                    this.keyClearPattern = ((PacketSection) soup.get("keyClearPattern")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                // Reset before the lookup, so a map without tailSep gives the hex 3139 default and
                // not a value left from an earlier call.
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
         * Header fields of the request, read and written the same way as the body fields.
         */
        public byte[] getLengthAsBin() {
            return length;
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
            return Util.bytes2HexString(this.length);
        }

        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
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
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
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
            return Util.bytes2HexString(this.command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing body with a fresh empty one, which discards fields set earlier. It
         * returns that body for chaining.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Unlike buildData, the returned body is not stored in this Req, so toSoup and getData do
         * not see it. Its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        private Data data = null;

        /**
         * Returns null until buildData or fullFromSoup has stored a body.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * The body is nested as its own map under "data" and is included only when data has been
         * stored. Example: with only header set and no body, the result has "header" and "command"
         * (the 4141 default) and nothing else.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            // Same default-then-override order as tailSep, so "command" is always in the map even
            // when setCommand was never called.
            soup.put("command", Util.hexString2Bytes("4141"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Works on this object in place and returns it. The nested "data" value must be a Map in
         * the same PacketSection form, or the cast fails.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Reset to the default first, so a reused Req never keeps a command from earlier
            // parsing when the map has none.
            this.command = Util.hexString2Bytes("4141");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A fresh Data replaces any body already stored, so stale body fields do not carry
                // over. When the map has no "data" key, the existing body is kept.
                this.data = new DTOAA.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /**
     * Response side, with the same layout and soup rules as Req. Its command default is the hex
     * 4142.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        // 命令：AB
        private byte[] command = null;

        /**
         * Response body. The error code can be read through the ErrorOptions enum, getErrorCn and
         * getErrorOptionIndex, and these three agree on the same five hex codes.
         */
        public static class Data {
            // 错误码
            private byte[] error = null;
            // 密钥LMK对
            private byte[] lmkHead = null;
            // 密钥LMK
            private byte[] lmk = null;
            private byte[] keyCheck = null;
            // 尾部标识：19
            private byte[] tailSep = null;
            private byte[] tail = null;

            //TODO 外框对象，见Builder模式
            private Res wrapper = null;

            /**
             * Same wrapper rule as the request body. Only buildData or fullFromSoup attaches the
             * body to the Res.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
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
                return Util.bytes2HexString(this.error);
            }

            /**
             * Any byte array is accepted here. Values outside the five known codes make getErrorCn
             * and getErrorOptionIndex return null.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            // 错误码定义
            public static enum ErrorOptions {
                /**
                 * Declaration order matters, because getErrorOptionIndex returns positions that
                 * match these ordinals: 3030 is 0, 3132 is 1, 3133 is 2, 3135 is 3, 3236 is 4.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236"));

                /**
                 * Each constant builds its array once, when the class loads, and getBin returns
                 * that same array to every caller.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bytes) {
                    this.bin = bytes;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Turns the error bytes into hex and tests them against each known code in turn,
             * returning the matching description. Null error and unknown codes both give null, so
             * callers cannot tell these two cases apart by the result.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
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
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return "无效的密钥方案";
                }
                return null;
            }

            /**
             * Example: error bytes whose hex is 3135 fail the first three tests and return 3, the
             * ordinal of the fourth enum constant. An unlisted code falls through every test and
             * gives null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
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
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                return null;
            }

            /**
             * LMK pair fields and the key check value have no defaults and are stored exactly as
             * given.
             */
            public byte[] getLmkHeadAsBin() {
                return lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (this.lmkHead == null) {
                    return null;
                }
                return Arrays.toString(this.lmkHead);
            }

            public String getLmkHeadAsHex() {
                if (this.lmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(this.lmkHead);
            }

            public Data setLmkHead(byte[] bytes) {
                this.lmkHead = bytes;
                return this;
            }

            public byte[] getLmkAsBin() {
                return lmk;
            }

            public String getLmkAsStr() {
                if (this.lmk == null) {
                    return null;
                }
                return Arrays.toString(this.lmk);
            }

            public String getLmkAsHex() {
                if (this.lmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.lmk);
            }

            public Data setLmk(byte[] bytes) {
                this.lmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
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
                return Util.bytes2HexString(this.keyCheck);
            }

            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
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
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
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
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the Res that created this body, so chaining can go on with the header
             * setters.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * When error is set, "error$option" is written next to it with the enum position.
             * Example: error hex 3030 adds error$option 0. An unknown code stores a null value
             * under that key, which HashMap allows.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.error) {
                    soup.put("error", this.error);
                    //枚举时建议保留枚举项
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (null != this.lmkHead) {
                    soup.put("lmkHead", this.lmkHead);
                }
                if (null != this.lmk) {
                    soup.put("lmk", this.lmk);
                }
                if (null != this.keyCheck) {
                    soup.put("keyCheck", this.keyCheck);
                }
                // Default first and override second, as in the request body, so tailSep is always
                // present in the response map.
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
             * Same PacketSection precondition as the request body. It does not fill the
             * "error$option" key written by toSoup, because that index is recomputed from error
             * whenever it is needed.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("lmkHead")) {
                    this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                }
                if (soup.containsKey("lmk")) {
                    this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
                // Resets to the hex 3139 default before the lookup, so an absent key never leaves
                // an earlier separator in place.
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

        public byte[] getLengthAsBin() {
            return length;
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
            return Util.bytes2HexString(this.length);
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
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
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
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
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any stored body with a fresh empty one.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        public Data newDataBuilder() {
            return new Data(this);
        }

        private Data data = null;

        public Data getData() {
            return this.data;
        }

        /**
         * Nests the body map under "data" only when a body is stored. "command" is always present:
         * the caller's value when set, otherwise the 4142 default.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            // Placed before the override so that a set command wins and an unset one still gives a
            // complete map.
            soup.put("command", Util.hexString2Bytes("4142"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads the map in place. Length and header are kept from before when their keys are
         * absent, while command is always recomputed.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            this.command = Util.hexString2Bytes("4142");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            // Builds a new body from the nested map and replaces the stored one. The nested value
            // must be a Map, or the cast fails.
            if (soup.containsKey("data")) {
                this.data = new DTOAA.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

}
