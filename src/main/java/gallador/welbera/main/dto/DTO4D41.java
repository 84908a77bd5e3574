/*
 * Models a request and its matching response as two builder-style holders, Req and Res, each with
 * framing fields (length, header, command) and a nested Data object of byte-array fields. A caller
 * fills the framing fields through chained setters, calls buildData to create and attach a Data,
 * sets its fields, and calls closeBuilding to get back to the outer object. toSoup flattens the
 * holder into a string-keyed HashMap, with the Data fields nested as a second map under "data".
 * fullFromSoup goes the other way: it reads PacketSection values from such a map and fills in
 * default bytes for the command, the tag and the tail separator when they are absent. The enums
 * and the Cn and OptionIndex methods map the known byte codes to labels and to positions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own. It only groups the request type Req and the response type Res, which
 * share no fields.
 */
public class DTO4D41 {
    /**
     * Request holder. The Data it owns is reachable through getData only after buildData or
     * fullFromSoup has attached one.
     */
    public static class Req {
        /**
         * Payload of the request. Every field starts as null. toSoup leaves null fields out,
         * except tag and tailSep, which get default bytes.
         */
        public static class Data {
            /**
             * The order of the constants matches getAlgOptionIndex, so ordinal() equals the index
             * stored under "alg$option". OPV3DES is index 0 (hex "31") and OPVSM4 is index 1 (hex
             * "32").
             */
            public enum AlgOptions {
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));
                /**
                 * getBin returns this same array instance on every call. A caller that changes its
                 * contents changes the constant for all later users.
                 */
                private byte[] bin;
                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * The order of the constants matches getTypeOptionIndex: hex "30" is index 0 and hex
             * "31" is index 1. The same hex "31" means index 0 for alg but index 1 here, so the
             * two fields must not be mixed.
             */
            public enum TypeOptions {
                OPVZAK13DES认证密钥(Util.hexString2Bytes("30")),
                OPVZAK2SM4认证密钥(Util.hexString2Bytes("31"));
                private byte[] bin;
                TypeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * When this is null, toSoup falls back to the bytes of hex "50". fullFromSoup resets
             * it to that value before it reads the map.
             */
            private byte[] tag = null;
            private byte[] alg = null;
            private byte[] type = null;
            private byte[] full = null;
            private byte[] macLen = null;
            private byte[] key = null;
            private byte[] mACData = null;
            /**
             * When this is null, toSoup writes the bytes of hex "3139". fullFromSoup resets it to
             * the same default on every call.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * The Request that created this Data. It is returned by closeBuilding so that a setter
             * chain can continue on the outer object.
             */
            private Req wrapper = null;
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            public byte[] getTagAsBin() {
                return tag;
            }
            /**
             * Arrays.toString gives signed decimal values, for example {1, -1} gives "[1, -1]",
             * not hex. The AsHex getters give the hex form. The other AsStr getters in this file
             * behave the same way.
             */
            public String getTagAsStr() {
                if (tag == null) {
                    return null;
                }
                return Arrays.toString(tag);
            }
            public String getTagAsHex() {
                if (tag == null) {
                    return null;
                }
                return Util.bytes2HexString(tag);
            }
            /**
             * Stores the caller's array reference without copying it. Later changes to that array
             * show up in getTagAsBin and in the map that toSoup builds. Every setter here works
             * the same way and returns this so calls can be chained.
             */
            public Data setTag(byte[] bytes) {
                this.tag = bytes;
                return this;
            }
            public byte[] getAlgAsBin() {
                return alg;
            }
            public String getAlgAsStr() {
                if (alg == null) {
                    return null;
                }
                return Arrays.toString(alg);
            }
            public String getAlgAsHex() {
                if (alg == null) {
                    return null;
                }
                return Util.bytes2HexString(alg);
            }
            public Data setAlg(byte[] bytes) {
                this.alg = bytes;
                return this;
            }
            /**
             * Compares the hex rendering of alg with "31" and "32". An alg whose hex form is "32"
             * gives "SM4". Any other value, including an empty or multi-byte array, gives null.
             */
            public String getAlgCn() {
                if (alg == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return "3DES";
                }
                if ("32".equals(Util.bytes2HexString(alg))) {
                    return "SM4";
                }
                return null;
            }
            /**
             * Feeds the "alg$option" entry in toSoup. For example, an alg whose hex form is "31"
             * gives 0, the position of OPV3DES. An unrecognised value gives null rather than an
             * error.
             */
            public Integer getAlgOptionIndex() {
                if (alg == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(alg))) {
                    return 1;
                }
                return null;
            }
            public byte[] getTypeAsBin() {
                return type;
            }
            public String getTypeAsStr() {
                if (type == null) {
                    return null;
                }
                return Arrays.toString(type);
            }
            public String getTypeAsHex() {
                if (type == null) {
                    return null;
                }
                return Util.bytes2HexString(type);
            }
            public Data setType(byte[] bytes) {
                this.type = bytes;
                return this;
            }
            /**
             * The returned labels keep the trailing space that is inside each string literal. Code
             * that compares these labels must allow for it.
             */
            public String getTypeCn() {
                if (type == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(type))) {
                    return "ZAK1（3DES 认证密钥） ";
                }
                if ("31".equals(Util.bytes2HexString(type))) {
                    return "ZAK2（SM4 认证密钥） ";
                }
                return null;
            }
            /**
             * Uses the same hex comparisons as getTypeCn. It returns the position of the matching
             * TypeOptions constant, or null when no code matches.
             */
            public Integer getTypeOptionIndex() {
                if (type == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(type))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(type))) {
                    return 1;
                }
                return null;
            }
            public byte[] getFullAsBin() {
                return full;
            }
            public String getFullAsStr() {
                if (full == null) {
                    return null;
                }
                return Arrays.toString(full);
            }
            public String getFullAsHex() {
                if (full == null) {
                    return null;
                }
                return Util.bytes2HexString(full);
            }
            public Data setFull(byte[] bytes) {
                this.full = bytes;
                return this;
            }
            public byte[] getMacLenAsBin() {
                return macLen;
            }
            public String getMacLenAsStr() {
                if (macLen == null) {
                    return null;
                }
                return Arrays.toString(macLen);
            }
            public String getMacLenAsHex() {
                if (macLen == null) {
                    return null;
                }
                return Util.bytes2HexString(macLen);
            }
            /**
             * The bytes are stored as given. No length or format check is done here or in toSoup.
             */
            public Data setMacLen(byte[] bytes) {
                this.macLen = bytes;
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
                this.key = bytes;
                return this;
            }
            public byte[] getMACDataAsBin() {
                return mACData;
            }
            public String getMACDataAsStr() {
                if (mACData == null) {
                    return null;
                }
                return Arrays.toString(mACData);
            }
            public String getMACDataAsHex() {
                if (mACData == null) {
                    return null;
                }
                return Util.bytes2HexString(mACData);
            }
            /**
             * Under this field name the value goes into the soup as "MACData", with a capital M.
             * fullFromSoup reads the same key, so both sides must change together.
             */
            public Data setMACData(byte[] bytes) {
                this.mACData = bytes;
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
                this.tailSep = bytes;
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
                this.tail = bytes;
                return this;
            }
            /**
             * Only returns the owner. It does not attach this Data to it; only buildData does
             * that.
             */
            public Req closeBuilding() {
                return wrapper;
            }
            /**
             * Builds a fresh HashMap on every call and puts the field arrays in it by reference.
             * For example, with only alg set to bytes whose hex is "32", the map holds tag (the
             * bytes of hex "50"), alg, alg$option = 1, and tailSep (the bytes of hex "3139").
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup;
                soup = new HashMap();
                // The default is put first, so a tag that has been set simply overwrites it under
                // the same key.
                soup.put("tag", Util.hexString2Bytes("50"));
                if (tag != null) {
                    soup.put("tag", tag);
                }
                if (alg != null) {
                    soup.put("alg", alg);
                    // The index is null for an alg that is not recognised. HashMap accepts null
                    // values, so the key is still present, with a null value.
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (type != null) {
                    soup.put("type", type);
                    soup.put("type$option", getTypeOptionIndex());
                }
                if (full != null) {
                    soup.put("full", full);
                }
                if (macLen != null) {
                    soup.put("macLen", macLen);
                }
                if (key != null) {
                    soup.put("key", key);
                }
                if (mACData != null) {
                    soup.put("MACData", mACData);
                }
                // Same default-then-override pattern as tag, so "tailSep" is present in every map
                // this method returns.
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
             * Fills this object in place and returns it. tag and tailSep are reset to their
             * defaults on every call, so earlier values are lost even when their keys are missing.
             * Other fields keep their previous values when their keys are absent. Each present
             * value must be a PacketSection, or the cast throws ClassCastException. A null map
             * throws NullPointerException.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                tag = Util.hexString2Bytes("50");
                if (soup.containsKey("tag")) {
                    // Reads the bytes out through PacketSection.getBytes. The map must carry
                    // PacketSection objects here, not raw arrays.
                    tag = ((PacketSection)soup.get("tag")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    alg = ((PacketSection)soup.get("alg")).getBytes();
                }
                if (soup.containsKey("type")) {
                    type = ((PacketSection)soup.get("type")).getBytes();
                }
                if (soup.containsKey("full")) {
                    full = ((PacketSection)soup.get("full")).getBytes();
                }
                if (soup.containsKey("macLen")) {
                    macLen = ((PacketSection)soup.get("macLen")).getBytes();
                }
                if (soup.containsKey("key")) {
                    key = ((PacketSection)soup.get("key")).getBytes();
                }
                if (soup.containsKey("MACData")) {
                    mACData = ((PacketSection)soup.get("MACData")).getBytes();
                }
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        /**
         * Framing fields of the request. Only command has a default, and it is applied in toSoup
         * and fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Set only by buildData or fullFromSoup. Data objects from newDataBuilder are never stored
         * here.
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
            this.header = bytes;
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
            this.command = bytes;
            return this;
        }
        /**
         * Replaces any Data attached earlier. An older Data object still points at this Req
         * through closeBuilding, but it is no longer serialised.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * Returns a Data that is not attached. getData and toSoup do not see it, and no setter
         * here can attach it later. Its own toSoup and fullFromSoup can still be used on their
         * own.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }
        /**
         * Puts length and header only when they are set. command defaults to the bytes of hex
         * "4D41" unless it has been set. The attached Data is nested as its own map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup;
            soup = new HashMap();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4D41"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }
        /**
         * Rebuilds the request from a map such as a parsed packet. length and header keep their
         * old values when their keys are missing. command is reset first. A "data" entry must be a
         * Map and replaces any Data already attached.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Resetting the command before the lookup means a map without "command" always leaves
            // the default, never a value from an earlier call.
            command = Util.hexString2Bytes("4D41");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The new Data gets this Req as its wrapper, so closeBuilding on it returns here.
                // Its fields are filled by Data.fullFromSoup.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    
    /**
     * Response holder that mirrors Req. Its Data carries error, MAC, tailSep and tail, has no tag,
     * and its default command bytes come from hex "4D42".
     */
    public static class Res {
        public static class Data {
            /**
             * The order of the constants matches getErrorOptionIndex, with indices 0 to 8
             * following the declaration order. A new code must be added in the same place in the
             * enum, in getErrorCn and in getErrorOptionIndex.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVMAC校验错(Util.hexString2Bytes("3031")),
                OPVTAK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));
                private byte[] bin;
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Status code bytes. Only nine hex forms are recognised by getErrorCn and
             * getErrorOptionIndex; any other value gives null from both.
             */
            private byte[] error = null;
            private byte[] mAC = null;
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
                this.error = bytes;
                return this;
            }
            /**
             * Checks the nine known codes in order and returns the label string for the first
             * match. For example, an error whose hex form is "3030" gives "无错误". An unknown or
             * empty code gives null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3031".equals(Util.bytes2HexString(error))) {
                    return "MAC校验错";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "TAK奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK错误；报告给管理员";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效的用户存储索引";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "密钥方案错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }
            /**
             * For example, an error whose hex form is "3135" passes five checks and returns 5, the
             * position of OPV输入数据错. toSoup stores this value as "error$option".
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
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                return null;
            }
            public byte[] getMACAsBin() {
                return mAC;
            }
            public String getMACAsStr() {
                if (mAC == null) {
                    return null;
                }
                return Arrays.toString(mAC);
            }
            public String getMACAsHex() {
                if (mAC == null) {
                    return null;
                }
                return Util.bytes2HexString(mAC);
            }
            public Data setMAC(byte[] bytes) {
                this.mAC = bytes;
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
                this.tailSep = bytes;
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
                this.tail = bytes;
                return this;
            }
            public Res closeBuilding() {
                return wrapper;
            }
            /**
             * The response payload has no tag default. Only tailSep is filled when unset, with the
             * bytes of hex "3139". error also adds "error$option", which may be null for an
             * unrecognised code.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup;
                soup = new HashMap();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (mAC != null) {
                    // The map key is the upper-case "MAC", which must match the key read in
                    // fullFromSoup.
                    soup.put("MAC", mAC);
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
             * Fills this object in place. tailSep is reset to its default on every call, while
             * error, MAC and tail keep their previous values when their keys are missing. Present
             * values must be PacketSection objects.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("MAC")) {
                    mAC = ((PacketSection)soup.get("MAC")).getBytes();
                }
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        /**
         * Framing fields of the response. They work like those of Req, but the default command
         * comes from hex "4D42".
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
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
            this.header = bytes;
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
            this.command = bytes;
            return this;
        }
        /**
         * Creates a new Data, attaches it as the one that toSoup serialises, and returns it so its
         * fields can be set. Any earlier Data is dropped.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * Returns a Data that is not attached. getData keeps returning whatever buildData or
         * fullFromSoup stored.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }
        /**
         * Same layout as Req.toSoup, except that the default command bytes come from hex "4D42".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup;
            soup = new HashMap();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4D42"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }
        /**
         * Reads the framing fields and an optional nested "data" map. length and header are kept
         * when their keys are missing, and command falls back to the bytes of hex "4D42".
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4D42");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The cast to Map is checked only for the raw type. Wrong value types inside the
                // nested map fail later, at the PacketSection casts in Data.fullFromSoup.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
}
