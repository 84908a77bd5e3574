/*
 * Models a request and its reply in a binary packet exchange as mutable holders of raw byte
 * fields. The request body carries key storage choice, key material, key index, scatter level,
 * scatter factors, keys and vectors, and MAC input; the reply body carries an error code and a
 * MAC. Callers build a message with chained setters, enter the body through buildData and return
 * through closeBuilding, then flatten the message with toSoup into nested maps keyed by field
 * name. The reverse path, fullFromSoup, fills fields from a map whose values are PacketSection
 * objects. Each message stores at most one body, and each body keeps a reference back to the
 * message that created it.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * DTOS2 holds no state and only groups the two nested static classes, so Req and Res are used on
 * their own and never share fields.
 */
public class DTOS2 {
    /**
     * Req is the request message. Each field stays null until it is set, and toSoup leaves out any
     * null field except the command, which falls back to a fixed default code.
     */
    public static class Req {
        /**
         * Raw length section as supplied. Nothing here computes it from the other fields, so a
         * caller who changes data or header must update it as well.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * 命令码
         */
        private byte[] command = null;
        /**
         * The body attached by buildData or fullFromSoup. toSoup nests it only when it is
         * non-null, and a body made by newDataBuilder is never stored here.
         */
        private Data data = null;

        /**
         * Returns the stored array itself, not a copy, so writing into the result changes this
         * message.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        /**
         * Arrays.toString renders each byte as a signed decimal, so a byte 0xFF shows as -1,
         * giving "[-1]". Use the hex form when bytes above 0x7F matter.
         */
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }
        /**
         * The hex text comes from Util.bytes2HexString. A null field returns null here and never
         * reaches that helper.
         */
        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the caller's array by reference with no length check and returns this, so calls
         * chain, as in req.setLength(a).setHeader(b).
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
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

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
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

        /**
         * The command given here replaces the default code in toSoup. Passing null brings the
         * default back in the map.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh body bound to this request and stores it, which drops any earlier body
         * and all its fields. Call it once, fill the body, then use closeBuilding to get back to
         * the request.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Unlike buildData, this does not store the new body, so getData and toSoup don't see it.
         * Its closeBuilding still returns this request.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }
        /**
         * Flattens the request into a new map of raw byte arrays keyed by field name, with the
         * body as a nested map under "data". Each call builds a fresh map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // default command code, overridden when one is set
            soup.put("command", Util.hexString2Bytes("5332"));
            // A set command replaces the default entry put just above, so the map holds a
            // "command" key even for an empty request.
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }
        /**
         * Overwrites fields from a map whose values must be PacketSection objects, with "data"
         * mapped to a nested map. Any other value type throws ClassCastException, and a key mapped
         * to null throws NullPointerException at getBytes. Absent keys leave length and header as
         * they were. A map from toSoup holds plain byte arrays, which this cast rejects.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            // The command is reset to the default before the lookup, so a map without "command"
            // yields the default code, not a command set earlier.
            this.command = Util.hexString2Bytes("5332");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // A present "data" key always yields a new body, so body fields missing from the
            // nested map end up null rather than keeping earlier values. The cast to Map is
            // unchecked.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

        /**
         * 报文事务数据，根据命令码解析(可变)
         */
        public static class Data {
            /**
             * 密钥存放位置
             */
            private byte[] storageType = null;
            /**
             * Like every AsBin getter in this body, this returns the stored array, which is shared
             * with whoever passed it to the setter.
             */
            public byte[] getStorageTypeAsBin() {
                return storageType;
            }
            public String getStorageTypeAsStr() {
                if (storageType == null) return null;
                return Arrays.toString(storageType);
            }
            public String getStorageTypeAsHex() {
                if (storageType == null) return null;
                return Util.bytes2HexString(storageType);
            }

            /**
             * Accepts any bytes, not only the two option values. getStorageTypeCn and
             * getStorageTypeOptionIndex return null for anything else.
             */
            public Data setStorageType(byte[] bytes) {
                this.storageType = bytes;
                return this;
            }

            /**
             * Each constant carries the exact bytes to pass to setStorageType, as in
             * setStorageType(StorageTypeOptions.OPV使用外部密钥.getBin()). The lookups below compare hex
             * text and don't consult this enum, so a new option needs a constant here and matching
             * branches in both lookups.
             */
            public enum StorageTypeOptions {
                /**
                 * 取值"0":使用内部密钥
                 */
                OPV使用内部密钥(Util.hexString2Bytes("30")),
                /**
                 * 取值"1":使用外部密钥
                 */
                OPV使用外部密钥(Util.hexString2Bytes("31")),
                ;
                /**
                 * getBin hands out this array itself, so a caller who writes into it changes the
                 * constant for the rest of the run.
                 */
                private byte[] bin;
                StorageTypeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Compares the hex form of the whole field with the two option codes, so a field with
             * extra or missing bytes matches neither and the result is null.
             */
            public String getStorageTypeCn() {
                if (storageType == null) return null;
                if (("30").equals(Util.bytes2HexString(storageType))) return "使用内部密钥";
                if (("31").equals(Util.bytes2HexString(storageType))) return "使用外部密钥";
                return null;
            }
            /**
             * The indices follow the declaration order of StorageTypeOptions: bytes whose hex form
             * is "31" give 1, and an unmatched or null field gives null. toSoup writes this value
             * under "storageType$option".
             */
            public Integer getStorageTypeOptionIndex() {
                if (storageType == null) return null;
                if (("30").equals(Util.bytes2HexString(storageType))) return 0;
                if (("31").equals(Util.bytes2HexString(storageType))) return 1;
                return null;
            }
            /**
             * 密钥长度
             */
            private byte[] keyLength = null;
            /**
             * Kept as raw bytes next to key. Nothing here checks that it agrees with the actual
             * length of key.
             */
            public byte[] getKeyLengthAsBin() {
                return keyLength;
            }
            public String getKeyLengthAsStr() {
                if (keyLength == null) return null;
                return Arrays.toString(keyLength);
            }
            public String getKeyLengthAsHex() {
                if (keyLength == null) return null;
                return Util.bytes2HexString(keyLength);
            }

            /**
             * Stored as given, with no parsing, so whatever encoding the caller uses goes into
             * toSoup unchanged.
             */
            public Data setKeyLength(byte[] bytes) {
                this.keyLength = bytes;
                return this;
            }

            /**
             * 密钥
             */
            private byte[] key = null;
            /**
             * Returns the live key array. The AsStr and AsHex forms below render every byte of it.
             */
            public byte[] getKeyAsBin() {
                return key;
            }
            public String getKeyAsStr() {
                if (key == null) return null;
                return Arrays.toString(key);
            }
            public String getKeyAsHex() {
                if (key == null) return null;
                return Util.bytes2HexString(key);
            }

            /**
             * Keeps a reference to the caller's array, so later writes to that array show up in
             * this body and in toSoup output.
             */
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }

            /**
             * 密钥索引
             */
            private byte[] keyIndex = null;
            public byte[] getKeyIndexAsBin() {
                return keyIndex;
            }
            public String getKeyIndexAsStr() {
                if (keyIndex == null) return null;
                return Arrays.toString(keyIndex);
            }
            public String getKeyIndexAsHex() {
                if (keyIndex == null) return null;
                return Util.bytes2HexString(keyIndex);
            }

            /**
             * Stored independently of key and algorithmKey. Nothing here requires the index or an
             * explicit key to be set, or forbids both.
             */
            public Data setKeyIndex(byte[] bytes) {
                this.keyIndex = bytes;
                return this;
            }

            /**
             * 加密算法密钥
             */
            private byte[] algorithmKey = null;
            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }
            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) return null;
                return Arrays.toString(algorithmKey);
            }
            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) return null;
                return Util.bytes2HexString(algorithmKey);
            }

            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            /**
             * 向量值
             */
            private byte[] iv = null;
            /**
             * The vector comes back as stored. Its length is not checked against any algorithm
             * here.
             */
            public byte[] getIvAsBin() {
                return iv;
            }
            public String getIvAsStr() {
                if (iv == null) return null;
                return Arrays.toString(iv);
            }
            public String getIvAsHex() {
                if (iv == null) return null;
                return Util.bytes2HexString(iv);
            }

            public Data setIv(byte[] bytes) {
                this.iv = bytes;
                return this;
            }

            /**
             * 密钥分散级别
             */
            private byte[] keyScatterLevel = null;
            /**
             * Stored raw. The three scatter factor, scatter key and scatter vector fields below
             * are independent, and nothing ties how many of them are set to this level.
             */
            public byte[] getKeyScatterLevelAsBin() {
                return keyScatterLevel;
            }
            public String getKeyScatterLevelAsStr() {
                if (keyScatterLevel == null) return null;
                return Arrays.toString(keyScatterLevel);
            }
            public String getKeyScatterLevelAsHex() {
                if (keyScatterLevel == null) return null;
                return Util.bytes2HexString(keyScatterLevel);
            }

            public Data setKeyScatterLevel(byte[] bytes) {
                this.keyScatterLevel = bytes;
                return this;
            }

            /**
             * 分散因子1
             */
            private byte[] scatterFactor1 = null;
            /**
             * scatterFactor1 to scatterFactor3 have identical accessors; only the field behind
             * them differs.
             */
            public byte[] getScatterFactor1AsBin() {
                return scatterFactor1;
            }
            public String getScatterFactor1AsStr() {
                if (scatterFactor1 == null) return null;
                return Arrays.toString(scatterFactor1);
            }
            public String getScatterFactor1AsHex() {
                if (scatterFactor1 == null) return null;
                return Util.bytes2HexString(scatterFactor1);
            }

            public Data setScatterFactor1(byte[] bytes) {
                this.scatterFactor1 = bytes;
                return this;
            }

            /**
             * 分散因子2
             */
            private byte[] scatterFactor2 = null;
            public byte[] getScatterFactor2AsBin() {
                return scatterFactor2;
            }
            public String getScatterFactor2AsStr() {
                if (scatterFactor2 == null) return null;
                return Arrays.toString(scatterFactor2);
            }
            public String getScatterFactor2AsHex() {
                if (scatterFactor2 == null) return null;
                return Util.bytes2HexString(scatterFactor2);
            }

            public Data setScatterFactor2(byte[] bytes) {
                this.scatterFactor2 = bytes;
                return this;
            }

            /**
             * 分散因子3
             */
            private byte[] scatterFactor3 = null;
            public byte[] getScatterFactor3AsBin() {
                return scatterFactor3;
            }
            public String getScatterFactor3AsStr() {
                if (scatterFactor3 == null) return null;
                return Arrays.toString(scatterFactor3);
            }
            public String getScatterFactor3AsHex() {
                if (scatterFactor3 == null) return null;
                return Util.bytes2HexString(scatterFactor3);
            }

            public Data setScatterFactor3(byte[] bytes) {
                this.scatterFactor3 = bytes;
                return this;
            }

            /**
             * 分散算法密钥1
             */
            private byte[] scatterAlgorithmKey1 = null;
            /**
             * The numbered scatter keys and vectors follow the same pattern as the factors, and
             * each is nested or read under its own exact field name.
             */
            public byte[] getScatterAlgorithmKey1AsBin() {
                return scatterAlgorithmKey1;
            }
            public String getScatterAlgorithmKey1AsStr() {
                if (scatterAlgorithmKey1 == null) return null;
                return Arrays.toString(scatterAlgorithmKey1);
            }
            public String getScatterAlgorithmKey1AsHex() {
                if (scatterAlgorithmKey1 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmKey1);
            }

            public Data setScatterAlgorithmKey1(byte[] bytes) {
                this.scatterAlgorithmKey1 = bytes;
                return this;
            }

            /**
             * 分散算法密钥2
             */
            private byte[] scatterAlgorithmKey2 = null;
            public byte[] getScatterAlgorithmKey2AsBin() {
                return scatterAlgorithmKey2;
            }
            public String getScatterAlgorithmKey2AsStr() {
                if (scatterAlgorithmKey2 == null) return null;
                return Arrays.toString(scatterAlgorithmKey2);
            }
            public String getScatterAlgorithmKey2AsHex() {
                if (scatterAlgorithmKey2 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmKey2);
            }

            public Data setScatterAlgorithmKey2(byte[] bytes) {
                this.scatterAlgorithmKey2 = bytes;
                return this;
            }

            /**
             * 分散算法密钥3
             */
            private byte[] scatterAlgorithmKey3 = null;
            public byte[] getScatterAlgorithmKey3AsBin() {
                return scatterAlgorithmKey3;
            }
            public String getScatterAlgorithmKey3AsStr() {
                if (scatterAlgorithmKey3 == null) return null;
                return Arrays.toString(scatterAlgorithmKey3);
            }
            public String getScatterAlgorithmKey3AsHex() {
                if (scatterAlgorithmKey3 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmKey3);
            }

            public Data setScatterAlgorithmKey3(byte[] bytes) {
                this.scatterAlgorithmKey3 = bytes;
                return this;
            }

            /**
             * 分散算法向量值1
             */
            private byte[] scatterAlgorithmVector1 = null;
            public byte[] getScatterAlgorithmVector1AsBin() {
                return scatterAlgorithmVector1;
            }
            public String getScatterAlgorithmVector1AsStr() {
                if (scatterAlgorithmVector1 == null) return null;
                return Arrays.toString(scatterAlgorithmVector1);
            }
            public String getScatterAlgorithmVector1AsHex() {
                if (scatterAlgorithmVector1 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmVector1);
            }

            public Data setScatterAlgorithmVector1(byte[] bytes) {
                this.scatterAlgorithmVector1 = bytes;
                return this;
            }

            /**
             * 分散算法向量值2
             */
            private byte[] scatterAlgorithmVector2 = null;
            public byte[] getScatterAlgorithmVector2AsBin() {
                return scatterAlgorithmVector2;
            }
            public String getScatterAlgorithmVector2AsStr() {
                if (scatterAlgorithmVector2 == null) return null;
                return Arrays.toString(scatterAlgorithmVector2);
            }
            public String getScatterAlgorithmVector2AsHex() {
                if (scatterAlgorithmVector2 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmVector2);
            }

            public Data setScatterAlgorithmVector2(byte[] bytes) {
                this.scatterAlgorithmVector2 = bytes;
                return this;
            }

            /**
             * 分散算法向量值3
             */
            private byte[] scatterAlgorithmVector3 = null;
            public byte[] getScatterAlgorithmVector3AsBin() {
                return scatterAlgorithmVector3;
            }
            public String getScatterAlgorithmVector3AsStr() {
                if (scatterAlgorithmVector3 == null) return null;
                return Arrays.toString(scatterAlgorithmVector3);
            }
            public String getScatterAlgorithmVector3AsHex() {
                if (scatterAlgorithmVector3 == null) return null;
                return Util.bytes2HexString(scatterAlgorithmVector3);
            }

            public Data setScatterAlgorithmVector3(byte[] bytes) {
                this.scatterAlgorithmVector3 = bytes;
                return this;
            }

            /**
             * 待计算MAC数据长度
             */
            private byte[] inputDataLen = null;
            /**
             * inputDataLen and inputData are set separately, and no code here checks that the
             * length matches the size of inputData.
             */
            public byte[] getInputDataLenAsBin() {
                return inputDataLen;
            }
            public String getInputDataLenAsStr() {
                if (inputDataLen == null) return null;
                return Arrays.toString(inputDataLen);
            }
            public String getInputDataLenAsHex() {
                if (inputDataLen == null) return null;
                return Util.bytes2HexString(inputDataLen);
            }

            public Data setInputDataLen(byte[] bytes) {
                this.inputDataLen = bytes;
                return this;
            }

            /**
             * 待计算MAC数据
             */
            private byte[] inputData = null;
            public byte[] getInputDataAsBin() {
                return inputData;
            }
            public String getInputDataAsStr() {
                if (inputData == null) return null;
                return Arrays.toString(inputData);
            }
            public String getInputDataAsHex() {
                if (inputData == null) return null;
                return Util.bytes2HexString(inputData);
            }

            /**
             * Holds the data the MAC is to be computed over. No computation happens in this class,
             * which only carries the bytes.
             */
            public Data setInputData(byte[] bytes) {
                this.inputData = bytes;
                return this;
            }

            /**
             * MAC长度
             */
            private byte[] macLen = null;
            public byte[] getMacLenAsBin() {
                return macLen;
            }
            public String getMacLenAsStr() {
                if (macLen == null) return null;
                return Arrays.toString(macLen);
            }
            public String getMacLenAsHex() {
                if (macLen == null) return null;
                return Util.bytes2HexString(macLen);
            }

            /**
             * Like the other length fields, macLen is stored as given and is not related here to
             * the reply's mac field.
             */
            public Data setMacLen(byte[] bytes) {
                this.macLen = bytes;
                return this;
            }

            /**
             * The message this body was made for. It is fixed in the constructor and read only by
             * closeBuilding.
             */
            private Req wrapper = null;
            /**
             * Takes the owning message but does not attach itself to it; the caller attaches it,
             * as buildData and Req.fullFromSoup do. A null wrapper is accepted and later returned
             * by closeBuilding.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            /**
             * Ends the body's setter chain and returns to the message, as in
             * req.buildData().setKey(k).closeBuilding().setHeader(h).
             */
            public Req closeBuilding() {
                return this.wrapper;
            }
            /**
             * Emits only non-null fields, under their field names, as raw arrays. It builds a new
             * HashMap on each call, so key order is not fixed.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // The "$option" key is written together with storageType and holds 0, 1 or null.
                // Unrecognised bytes still add the key, with a null value.
                if (storageType != null) { soup.put("storageType", storageType); soup.put("storageType$option", this.getStorageTypeOptionIndex()); }
                if (keyLength != null) soup.put("keyLength", keyLength);
                if (key != null) soup.put("key", key);
                if (keyIndex != null) soup.put("keyIndex", keyIndex);
                if (algorithmKey != null) soup.put("algorithmKey", algorithmKey);
                if (iv != null) soup.put("iv", iv);
                if (keyScatterLevel != null) soup.put("keyScatterLevel", keyScatterLevel);
                if (scatterFactor1 != null) soup.put("scatterFactor1", scatterFactor1);
                if (scatterFactor2 != null) soup.put("scatterFactor2", scatterFactor2);
                if (scatterFactor3 != null) soup.put("scatterFactor3", scatterFactor3);
                if (scatterAlgorithmKey1 != null) soup.put("scatterAlgorithmKey1", scatterAlgorithmKey1);
                if (scatterAlgorithmKey2 != null) soup.put("scatterAlgorithmKey2", scatterAlgorithmKey2);
                if (scatterAlgorithmKey3 != null) soup.put("scatterAlgorithmKey3", scatterAlgorithmKey3);
                if (scatterAlgorithmVector1 != null) soup.put("scatterAlgorithmVector1", scatterAlgorithmVector1);
                if (scatterAlgorithmVector2 != null) soup.put("scatterAlgorithmVector2", scatterAlgorithmVector2);
                if (scatterAlgorithmVector3 != null) soup.put("scatterAlgorithmVector3", scatterAlgorithmVector3);
                if (inputDataLen != null) soup.put("inputDataLen", inputDataLen);
                if (inputData != null) soup.put("inputData", inputData);
                if (macLen != null) soup.put("macLen", macLen);
                return soup;
            }
            /**
             * As in Req.fullFromSoup, each present key must map to a PacketSection. Absent keys
             * leave a field as it was, though Req.fullFromSoup always calls this on a fresh body.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("storageType")) this.storageType = ((PacketSection) soup.get("storageType")).getBytes();
                if (soup.containsKey("keyLength")) this.keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
                if (soup.containsKey("key")) this.key = ((PacketSection) soup.get("key")).getBytes();
                if (soup.containsKey("keyIndex")) this.keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
                if (soup.containsKey("algorithmKey")) this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                if (soup.containsKey("iv")) this.iv = ((PacketSection) soup.get("iv")).getBytes();
                if (soup.containsKey("keyScatterLevel")) this.keyScatterLevel = ((PacketSection) soup.get("keyScatterLevel")).getBytes();
                if (soup.containsKey("scatterFactor1")) this.scatterFactor1 = ((PacketSection) soup.get("scatterFactor1")).getBytes();
                if (soup.containsKey("scatterFactor2")) this.scatterFactor2 = ((PacketSection) soup.get("scatterFactor2")).getBytes();
                if (soup.containsKey("scatterFactor3")) this.scatterFactor3 = ((PacketSection) soup.get("scatterFactor3")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey1")) this.scatterAlgorithmKey1 = ((PacketSection) soup.get("scatterAlgorithmKey1")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey2")) this.scatterAlgorithmKey2 = ((PacketSection) soup.get("scatterAlgorithmKey2")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey3")) this.scatterAlgorithmKey3 = ((PacketSection) soup.get("scatterAlgorithmKey3")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector1")) this.scatterAlgorithmVector1 = ((PacketSection) soup.get("scatterAlgorithmVector1")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector2")) this.scatterAlgorithmVector2 = ((PacketSection) soup.get("scatterAlgorithmVector2")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector3")) this.scatterAlgorithmVector3 = ((PacketSection) soup.get("scatterAlgorithmVector3")).getBytes();
                if (soup.containsKey("inputDataLen")) this.inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
                if (soup.containsKey("inputData")) this.inputData = ((PacketSection) soup.get("inputData")).getBytes();
                if (soup.containsKey("macLen")) this.macLen = ((PacketSection) soup.get("macLen")).getBytes();
                return this;
            }
        }
    }

    /**
     * Res mirrors Req for the reply. It differs only in its default command code and in the fields
     * of its body.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        /**
         * 命令码
         */
        private byte[] command = null;
        /**
         * The reply body. It is set only by buildData or fullFromSoup, as in Req.
         */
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

        public Res setLength(byte[] bytes) {
            this.length = bytes;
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

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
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

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any stored reply body with an empty one bound to this reply.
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
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // default command code, overridden when one is set
            soup.put("command", Util.hexString2Bytes("5333"));
            // The reply's default code differs from the request's. A command set on this reply
            // overrides it.
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }
        /**
         * Follows the same rules as Req.fullFromSoup: only PacketSection values, the command reset
         * to the reply default first, and the body always rebuilt when "data" is present.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            this.command = Util.hexString2Bytes("5333");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

        /**
         * 报文事务数据，根据命令码解析(可变)
         */
        public static class Data {
            /**
             * 错误码
             */
            private byte[] error = null;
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

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Lists only the no-error code. Other error bytes are still stored, but getErrorCn and
             * getErrorOptionIndex return null for them.
             */
            public enum ErrorOptions {
                /**
                 * 取值"00":无错误
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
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
             * Matches only when the hex form of the whole field is "3030". Any other code has no
             * description here.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if (("3030").equals(Util.bytes2HexString(error))) return "无错误";
                return null;
            }
            /**
             * Returns 0 for the no-error code and null otherwise. toSoup copies this value under
             * "error$option".
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if (("3030").equals(Util.bytes2HexString(error))) return 0;
                return null;
            }
            /**
             * MAC
             */
            private byte[] mac = null;
            public byte[] getMacAsBin() {
                return mac;
            }
            public String getMacAsStr() {
                if (mac == null) return null;
                return Arrays.toString(mac);
            }
            public String getMacAsHex() {
                if (mac == null) return null;
                return Util.bytes2HexString(mac);
            }

            /**
             * The MAC is stored exactly as given. Nothing here checks it against the request's
             * macLen.
             */
            public Data setMac(byte[] bytes) {
                this.mac = bytes;
                return this;
            }

            private Res wrapper = null;
            /**
             * Like the request body's constructor, this records the owner without attaching itself
             * to it.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
            public Res closeBuilding() {
                return this.wrapper;
            }
            /**
             * error and its "error$option" index go in together. A non-null error with an unknown
             * code adds "error$option" mapped to null.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) { soup.put("error", error); soup.put("error$option", this.getErrorOptionIndex()); }
                if (mac != null) soup.put("mac", mac);
                return soup;
            }
            /**
             * Reads only "error" and "mac" and ignores any other key, as every fullFromSoup here
             * does with keys it doesn't know.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) this.error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("mac")) this.mac = ((PacketSection) soup.get("mac")).getBytes();
                return this;
            }
        }
    }

}
