/*
 * Holds the byte fields of one request message and one reply message in two mutable holders. Each
 * holder has an outer part (length, header, command) and a nested body part. Callers fill fields
 * through chained setters, attach a body with buildData, and return to the outer holder with
 * closeBuilding. toSoup flattens a holder into a map of raw byte arrays with the body map nested
 * under "data", while fullFromSoup fills a holder from a map whose values are PacketSection
 * objects. The command and tailSep fields have fixed hex defaults that apply whenever they are
 * unset, in both directions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res holders; it keeps no state of its own.
 */
public class DTOA6 {

    /**
     * Reply holder, shaped like Req but with "4137" instead of "4136" as its default command
     * bytes.
     */
    public static class Res {
        /**
         * Each byte field stays null until it is set; null means absent, and toSoup then leaves
         * that key out of the map.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Set only by buildData or fullFromSoup; while it is null, toSoup writes no "data" key.
         */
        private Data data = null;

        /**
         * Returns the stored array itself, so writing into the result changes this holder.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Arrays.toString renders signed decimal bytes, so {1, -2} gives "[1, -2]", not hex; the
         * AsHex getter gives the hex form through Util. The same holds for every AsStr getter in
         * this file.
         */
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

        /**
         * Keeps the caller's array by reference without copying it, so later edits to that array
         * show up here and in toSoup. It returns this so setters can chain, and passing null
         * clears the field.
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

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
            header = bytes;
            return this;
        }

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
            command = bytes;
            return this;
        }

        /**
         * Replaces any body already attached with a fresh empty one and returns it for filling;
         * the body's closeBuilding leads back to this holder.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Unlike buildData, the body made here is not stored in this holder, so getData and toSoup
         * never see it; it only keeps a link back for closeBuilding.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Values are the stored arrays themselves, and an attached body is nested as its own map,
         * so the result holds byte arrays, not PacketSection objects.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default is put first and then overwritten when command is set, so the "command"
            // key is present even when command is null.
            soup.put("command", Util.hexString2Bytes("4137"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Every present value must be a PacketSection, and the "data" value must be a map of the
         * same kind; another type throws ClassCastException, and a key mapped to null throws
         * NullPointerException. A key missing from the map leaves its field unchanged.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resetting first means a reused holder never keeps an older command when the map has
            // none.
            command = Util.hexString2Bytes("4137");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Builds a new body linked to this holder and stores it, replacing any body
                // attached before.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        /**
         * Body of the reply: an error code, the lmkHead, lmk and keyCheck fields, and a tail part,
         * with a link back to the owning Res.
         */
        public static class Data {
            /**
             * Known error codes with their byte values. The declaration order matches the indexes
             * from getErrorOptionIndex: the constant built from "3137" is the seventh, with
             * ordinal 6, and getErrorOptionIndex returns 6 for those bytes. "3238" comes before
             * "3236" in both places.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV密钥奇偶校验错(Util.hexString2Bytes("3031")),
                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥类型(Util.hexString2Bytes("3238")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * getBin hands out this array itself, so callers must not write into it, or the
                 * constant changes for every user.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * Null until set or read from a map; error holds the raw code that getErrorCn and
             * getErrorOptionIndex compare.
             */
            private byte[] error = null;
            private byte[] lmkHead = null;
            private byte[] lmk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Owning holder, set once by the constructor and returned by closeBuilding.
             */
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
                error = bytes;
                return this;
            }

            /**
             * Converts error to hex once per branch and compares it with each known code in turn,
             * returning the matching message text. It returns null when error is null or matches
             * no code, for example a code of a different length. Every code is made only of
             * digits, so the match does not depend on the letter case of Util's hex output.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3031".equals(Util.bytes2HexString(error))) {
                    return "密钥奇偶校验错";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "ZMK 奇偶校验错";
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
                if ("3137".equals(Util.bytes2HexString(error))) {
                    return "不在授权状态";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效用户存储区索引";
                }
                if ("3238".equals(Util.bytes2HexString(error))) {
                    return "无效的密钥类型";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "无效的密钥方案";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Checks codes in the same order as ErrorOptions is declared, so the result equals
             * that constant's ordinal. For example, error bytes whose hex is "3238" give 8 and
             * "3236" give 9. An unknown code gives null, and so does a null error.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3031".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3137".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3238".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 10;
                }
                return null;
            }

            public byte[] getLmkHeadAsBin() {
                return lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (lmkHead == null) {
                    return null;
                }
                return Arrays.toString(lmkHead);
            }

            public String getLmkHeadAsHex() {
                if (lmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(lmkHead);
            }

            public Data setLmkHead(byte[] bytes) {
                lmkHead = bytes;
                return this;
            }

            public byte[] getLmkAsBin() {
                return lmk;
            }

            public String getLmkAsStr() {
                if (lmk == null) {
                    return null;
                }
                return Arrays.toString(lmk);
            }

            public String getLmkAsHex() {
                if (lmk == null) {
                    return null;
                }
                return Util.bytes2HexString(lmk);
            }

            public Data setLmk(byte[] bytes) {
                lmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null) {
                    return null;
                }
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null) {
                    return null;
                }
                return Util.bytes2HexString(keyCheck);
            }

            public Data setKeyCheck(byte[] bytes) {
                keyCheck = bytes;
                return this;
            }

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
                tailSep = bytes;
                return this;
            }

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
                tail = bytes;
                return this;
            }

            /**
             * Ends body building by returning the owning holder, so a chain can run from body
             * setters back to outer setters.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * "error$option" is written only together with error, and it holds null when the code
             * is not a known one, which HashMap accepts.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (lmkHead != null) {
                    soup.put("lmkHead", lmkHead);
                }
                if (lmk != null) {
                    soup.put("lmk", lmk);
                }
                if (keyCheck != null) {
                    soup.put("keyCheck", keyCheck);
                }
                // Same default-then-override step as command in Res, so "tailSep" is always in the
                // map.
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
             * Follows the same rules as Res.fullFromSoup: values must be PacketSection objects,
             * and missing keys keep their old values. The "error$option" key written by toSoup is
             * not read back; error alone carries the code.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("lmkHead")) {
                    lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                }
                if (soup.containsKey("lmk")) {
                    lmk = ((PacketSection) soup.get("lmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
                // tailSep is reset to its default before the map can override it, so a stale value
                // never survives a map without that key.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }
        }
    }

    /**
     * Request holder, with the same shape and rules as Res but "4136" as the default command
     * bytes.
     */
    public static class Req {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Filled only by buildData or fullFromSoup; newDataBuilder leaves it untouched.
         */
        private Data data = null;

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

        /**
         * Stores the array by reference and returns this for chaining; null clears the field and
         * drops the key from toSoup.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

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
            header = bytes;
            return this;
        }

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
            command = bytes;
            return this;
        }

        /**
         * Discards any previously attached body; values set on the old body are not carried over.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Only set fields appear, and an attached body is nested under "data" as its own map of
         * raw arrays.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // "command" is always present, falling back to this default when command is null.
            soup.put("command", Util.hexString2Bytes("4136"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Values must be PacketSection objects, and the "data" value must be a map; other types
         * throw ClassCastException. A missing key keeps the current value, except command, which
         * is reset to its default before reading.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4136");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The new body is linked to this holder and replaces any body attached earlier.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        /**
         * Request body holding keyType, zmk, key, keySolution, businessKey and the tail fields,
         * linked to the owning Req.
         */
        public static class Data {
            /**
             * Each field is null until set, and null means the key is left out of toSoup.
             */
            private byte[] keyType = null;
            private byte[] zmk = null;
            private byte[] key = null;
            private byte[] keySolution = null;
            private byte[] businessKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                }
                return Arrays.toString(keyType);
            }

            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyType);
            }

            /**
             * Follows the same chaining and by-reference rule as the outer setters.
             */
            public Data setKeyType(byte[] bytes) {
                keyType = bytes;
                return this;
            }

            public byte[] getZmkAsBin() {
                return zmk;
            }

            public String getZmkAsStr() {
                if (zmk == null) {
                    return null;
                }
                return Arrays.toString(zmk);
            }

            public String getZmkAsHex() {
                if (zmk == null) {
                    return null;
                }
                return Util.bytes2HexString(zmk);
            }

            public Data setZmk(byte[] bytes) {
                zmk = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                }
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                }
                return Util.bytes2HexString(key);
            }

            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }

            public byte[] getKeySolutionAsBin() {
                return keySolution;
            }

            public String getKeySolutionAsStr() {
                if (keySolution == null) {
                    return null;
                }
                return Arrays.toString(keySolution);
            }

            public String getKeySolutionAsHex() {
                if (keySolution == null) {
                    return null;
                }
                return Util.bytes2HexString(keySolution);
            }

            public Data setKeySolution(byte[] bytes) {
                keySolution = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (businessKey == null) {
                    return null;
                }
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) {
                    return null;
                }
                return Util.bytes2HexString(businessKey);
            }

            public Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;
                return this;
            }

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
                tailSep = bytes;
                return this;
            }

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
                tail = bytes;
                return this;
            }

            /**
             * Returns the Req this body was created for, whether or not that Req has it attached.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Only set fields appear, except tailSep, which falls back to its default. HashMap
             * keeps no key order, so this map gives no field order.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (keyType != null) {
                    soup.put("keyType", keyType);
                }
                if (zmk != null) {
                    soup.put("zmk", zmk);
                }
                if (key != null) {
                    soup.put("key", key);
                }
                if (keySolution != null) {
                    soup.put("keySolution", keySolution);
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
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
             * Reads each present key as a PacketSection, and a key mapped to null throws
             * NullPointerException. An absent key keeps the current value.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("keyType")) {
                    keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("zmk")) {
                    zmk = ((PacketSection) soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("key")) {
                    key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("keySolution")) {
                    keySolution = ((PacketSection) soup.get("keySolution")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                // Resetting first keeps tailSep from holding an older value when the map lacks
                // that key.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }
        }
    }
}
