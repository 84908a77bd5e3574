/*
 * Models one request/response pair of a binary packet command, with every field held as a raw byte
 * array and readable as bytes, as an Arrays.toString list or as hex. Callers build a message by
 * chaining setters on Req or Res, open its payload with buildData, fill the Data setters and
 * return with closeBuilding. toSoup turns a message into nested string-keyed maps (the payload
 * under "data"), skipping fields that are still null. fullFromSoup goes the other way: it reads
 * each present key from a map whose values are PacketSection objects, with the payload as a nested
 * map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res types; it has no state of its own.
 */
public class DTOSD {
    /**
     * Outgoing message: length, header and command bytes plus an optional Data payload; its
     * command falls back to hex 5344 when unset.
     */
    public static class Req {
        /**
         * Request payload; each field stays null until set or loaded, and null fields are left out
         * of toSoup.
         */
        public static class Data {
            /**
             * Known storage type codes, in the same order as the indexes returned by
             * getStorageTypeOptionIndex (hex 30 is 0, hex 31 is 1).
             */
            public enum StorageTypeOptions {
                OPV使用内部密钥(Util.hexString2Bytes("30")),
                OPV使用外部密钥(Util.hexString2Bytes("31"));

                /**
                 * One-byte code for the option; getBin hands out this array itself, so a caller
                 * that writes into it changes the constant for every later user.
                 */
                private byte[] bin;

                StorageTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }

            }

            private byte[] storageType = null;
            private byte[] keyIndex = null;
            private byte[] algorithmKey = null;
            private byte[] privateKeyLen = null;
            private byte[] privateKey = null;
            private byte[] inputDataLen = null;
            private byte[] inputData = null;
            /**
             * Req that created this payload, returned by closeBuilding so a builder chain can go
             * back to the outer message.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getStorageTypeAsBin() {
                return storageType;
            }

            /**
             * Gives a decimal list, not text; a storageType holding the single byte 0x30 comes out
             * as "[48]".
             */
            public String getStorageTypeAsStr() {
                if (storageType == null) return null;
                return Arrays.toString(storageType);
            }

            public String getStorageTypeAsHex() {
                if (storageType == null) return null;
                return Util.bytes2HexString(storageType);
            }

            /**
             * Keeps the caller's array rather than a copy, so later writes to that array show
             * through here; null clears the field.
             */
            public Data setStorageType(byte[] bytes) {
                storageType = bytes;
                return this;
            }

            /**
             * Maps the hex form of the code to a Chinese label; any other value, including a
             * longer array, yields null.
             */
            public String getStorageTypeCn() {
                if (storageType == null) return null;
                if ("30".equals(Util.bytes2HexString(storageType))) return "使用内部密钥";
                if ("31".equals(Util.bytes2HexString(storageType))) return "使用外部密钥";
                return null;
            }

            /**
             * Returns null both when the field is unset and when the code matches no option, so
             * callers can't tell those two cases apart by this value alone.
             */
            public Integer getStorageTypeOptionIndex() {
                if (storageType == null) return null;
                if ("30".equals(Util.bytes2HexString(storageType))) return 0;
                if ("31".equals(Util.bytes2HexString(storageType))) return 1;
                return null;
            }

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

            public Data setKeyIndex(byte[] bytes) {
                keyIndex = bytes;
                return this;
            }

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
                algorithmKey = bytes;
                return this;
            }

            public byte[] getPrivateKeyLenAsBin() {
                return privateKeyLen;
            }

            public String getPrivateKeyLenAsStr() {
                if (privateKeyLen == null) return null;
                return Arrays.toString(privateKeyLen);
            }

            public String getPrivateKeyLenAsHex() {
                if (privateKeyLen == null) return null;
                return Util.bytes2HexString(privateKeyLen);
            }

            public Data setPrivateKeyLen(byte[] bytes) {
                privateKeyLen = bytes;
                return this;
            }

            public byte[] getPrivateKeyAsBin() {
                return privateKey;
            }

            public String getPrivateKeyAsStr() {
                if (privateKey == null) return null;
                return Arrays.toString(privateKey);
            }

            public String getPrivateKeyAsHex() {
                if (privateKey == null) return null;
                return Util.bytes2HexString(privateKey);
            }

            public Data setPrivateKey(byte[] bytes) {
                privateKey = bytes;
                return this;
            }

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
                inputDataLen = bytes;
                return this;
            }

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

            public Data setInputData(byte[] bytes) {
                inputData = bytes;
                return this;
            }

            /**
             * Returns the owning Req; for a Data made by newDataBuilder that Req does not hold
             * this payload, so closing leaves the Req's data unchanged.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Keys appear only for non-null fields; e.g. storageType {0x31} gives "storageType" ->
             * that array and "storageType$option" -> 1, while an unknown code still adds
             * "storageType$option" with a null value.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (storageType != null) {
                    soup.put("storageType", storageType);
                    soup.put("storageType$option", this.getStorageTypeOptionIndex());
                }
                if (keyIndex != null) soup.put("keyIndex", keyIndex);
                if (algorithmKey != null) soup.put("algorithmKey", algorithmKey);
                if (privateKeyLen != null) soup.put("privateKeyLen", privateKeyLen);
                if (privateKey != null) soup.put("privateKey", privateKey);
                if (inputDataLen != null) soup.put("inputDataLen", inputDataLen);
                if (inputData != null) soup.put("inputData", inputData);
                return soup;
            }

            /**
             * Overwrites only the fields whose keys are present and keeps the rest; each value
             * must be a PacketSection, so any other type throws ClassCastException and a null
             * value throws NullPointerException. "storageType$option" is never read back.
             */
            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("storageType"))
                    this.storageType = ((PacketSection) soup.get("storageType")).getBytes();
                if (soup.containsKey("keyIndex"))
                    this.keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
                if (soup.containsKey("algorithmKey"))
                    this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                if (soup.containsKey("privateKeyLen"))
                    this.privateKeyLen = ((PacketSection) soup.get("privateKeyLen")).getBytes();
                if (soup.containsKey("privateKey"))
                    this.privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                if (soup.containsKey("inputDataLen"))
                    this.inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
                if (soup.containsKey("inputData"))
                    this.inputData = ((PacketSection) soup.get("inputData")).getBytes();
                return this;
            }
        }

        /**
         * Message header fields; all start null and are omitted from toSoup until set.
         */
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

        public Req setLength(byte[] bytes) {
            length = bytes;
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
            header = bytes;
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

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Makes a fresh payload attached to this Req, replacing any earlier one, so values set on
         * the old Data are dropped from this message.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Makes a payload that points back to this Req but is not stored in it; it only reaches
         * the message through fullFromSoup-free code that sets it elsewhere, so getData and toSoup
         * ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * "command" is always present: the default hex 5344 is written first and replaced only
         * when a command was set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            soup.put("command", Util.hexString2Bytes("5344"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            this.command = Util.hexString2Bytes("5344");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // Builds a new payload from the nested map and replaces the current one; a "data"
            // value that is not a Map fails with ClassCastException.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }

    /**
     * Incoming message mirroring Req, with a default command of hex 5345 and a payload holding an
     * error code and key ciphertext fields.
     */
    public static class Res {
        public static class Data {
            /**
             * Only one error code is known, so getErrorOptionIndex can only return 0 or null.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030"));

                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }

            }

            private byte[] error = null;
            private byte[] keyCiphertextLen = null;
            private byte[] keyCiphertext = null;
            /**
             * Res that owns this payload, returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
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

            /**
             * Stores the caller's array itself; null clears the error code.
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Returns the Chinese label only for hex 3030; any other code, or a shorter or longer
             * array, yields null.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                return null;
            }

            /**
             * 0 for hex 3030 (the first ErrorOptions constant); null for an unset field or any
             * other code.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                return null;
            }

            public byte[] getKeyCiphertextLenAsBin() {
                return keyCiphertextLen;
            }

            public String getKeyCiphertextLenAsStr() {
                if (keyCiphertextLen == null) return null;
                return Arrays.toString(keyCiphertextLen);
            }

            public String getKeyCiphertextLenAsHex() {
                if (keyCiphertextLen == null) return null;
                return Util.bytes2HexString(keyCiphertextLen);
            }

            public Data setKeyCiphertextLen(byte[] bytes) {
                keyCiphertextLen = bytes;
                return this;
            }

            public byte[] getKeyCiphertextAsBin() {
                return keyCiphertext;
            }

            public String getKeyCiphertextAsStr() {
                if (keyCiphertext == null) return null;
                return Arrays.toString(keyCiphertext);
            }

            public String getKeyCiphertextAsHex() {
                if (keyCiphertext == null) return null;
                return Util.bytes2HexString(keyCiphertext);
            }

            public Data setKeyCiphertext(byte[] bytes) {
                keyCiphertext = bytes;
                return this;
            }

            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Writes "error$option" next to "error" whenever error is set, with a null value for
             * codes outside ErrorOptions.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (keyCiphertextLen != null) soup.put("keyCiphertextLen", keyCiphertextLen);
                if (keyCiphertext != null) soup.put("keyCiphertext", keyCiphertext);
                return soup;
            }

            /**
             * Reads only keys that are present, each required to be a PacketSection; fields whose
             * keys are absent keep their current values.
             */
            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) this.error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("keyCiphertextLen"))
                    this.keyCiphertextLen = ((PacketSection) soup.get("keyCiphertextLen")).getBytes();
                if (soup.containsKey("keyCiphertext"))
                    this.keyCiphertext = ((PacketSection) soup.get("keyCiphertext")).getBytes();
                return this;
            }
        }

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

        public Res setLength(byte[] bytes) {
            length = bytes;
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
            header = bytes;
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
            command = bytes;
            return this;
        }

        /**
         * Replaces any existing payload with an empty one bound to this Res.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned payload is not stored, so getData and toSoup on this Res do not see it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same layout as Req.toSoup, but the fallback command is hex 5345.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            soup.put("command", Util.hexString2Bytes("5345"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            // The default is set first so that a map without "command" still leaves a command,
            // replacing any value set before.
            this.command = Util.hexString2Bytes("5345");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // A "data" entry must be a nested map of PacketSection values; it replaces any current
            // payload.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }

}
