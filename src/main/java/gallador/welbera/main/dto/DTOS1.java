/*
 * Holds the request and response messages of one command exchange as byte-array fields, each
 * message with an outer length, header and command plus a nested Data body. Callers build a
 * message fluently: set the outer fields, call buildData to attach a body, set body fields, then
 * call closeBuilding to get back to the outer message. toSoup flattens a message into nested
 * HashMaps keyed by field name, filling in a default command and adding an index key for fields
 * that have listed options. fullFromSoup reads the other way, from maps whose values are
 * PacketSection objects. Hex and decimal renderings are computed on demand, and every array is
 * kept exactly as the caller passed it.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups the request type Req and the response type Res as static nested classes; DTOS1 itself
 * holds no state, and the two halves share no fields.
 */
public class DTOS1 {
    /**
     * Request message whose outer fields and body all stay optional; no value is checked for
     * length or content, so any byte array, including an empty one, is accepted.
     */
    public static class Req {
        /**
         * Stored as given, because the setter keeps the caller's array, so later writes to that
         * array change what toSoup emits; nothing ties this value to the real size of the other
         * sections.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Set only by buildData or fullFromSoup; while it is null, toSoup leaves out the "data"
         * key.
         */
        private Data data = null;

        /**
         * Returns the held array itself rather than a copy, or null when unset.
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * Renders the bytes as signed decimals with Arrays.toString, e.g. {0x00, 0x1A} gives "[0,
         * 26]"; returns null rather than the text "null" that Arrays.toString(null) would give.
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        /**
         * Hex form via Util.bytes2HexString; the null guard keeps that helper from ever receiving
         * a null array.
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * Returns this so that setters chain, e.g. new
         * Req().setLength(a).setHeader(b).setCommand(c).buildData().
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

        /**
         * Returns only a command that was set explicitly or filled by fullFromSoup; the default
         * bytes written by toSoup never show up here before then.
         */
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
            return Util.bytes2HexString(this.command);
        }

        /**
         * When left null, toSoup writes the default command bytes in its place.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh Data linked back to this Req and makes it the attached body, discarding
         * any body attached before; the chain continues on Data and returns here through
         * closeBuilding.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data that points back to this Req but is not stored in it, so its fields never
         * reach getData or toSoup; closeBuilding on it still returns this Req, and this class has
         * no setter that attaches it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns the attached body, or null until buildData or fullFromSoup has run.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Flattens into a new HashMap whose values are raw arrays, not PacketSection objects; a
         * null length or header leaves its key out, while "command" is always present. Example:
         * with only header set, the map has the keys header and command, and command holds the
         * default bytes.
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
            soup.put("command", Util.hexString2Bytes("5331"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            // The body goes in as its own nested map under "data", built by Data.toSoup.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fills this Req from a parsed map whose values must be PacketSection objects; any other
         * value type makes the cast throw ClassCastException, and a key mapped to null throws
         * NullPointerException at getBytes. When a key is absent, length or header keeps its
         * earlier value.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The command is reset to the default before the lookup, so a map without "command"
            // replaces any command set earlier instead of keeping it.
            this.command = Util.hexString2Bytes("5331");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // A new Data always replaces the existing body, so body fields missing from the nested
            // map end up null; the "data" value must itself be a Map of PacketSection values.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }
            return this;
        }

        /**
         * Request body in which every field is an independent optional byte array with the same
         * Bin, Str, Hex and set accessors; nothing checks sizes, or that a length field matches
         * the data it describes.
         */
        public static class Data {
            private byte[] storageType;
            private byte[] keyLength;
            private byte[] key;
            private byte[] keyIndex;
            private byte[] algorithmKey;
            private byte[] iv;
            private byte[] keyScatterLevel;
            private byte[] scatterFactor1;
            private byte[] scatterFactor2;
            private byte[] scatterFactor3;
            private byte[] scatterAlgorithmKey1;
            private byte[] scatterAlgorithmKey2;
            private byte[] scatterAlgorithmKey3;
            private byte[] scatterAlgorithmVector1;
            private byte[] scatterAlgorithmVector2;
            private byte[] scatterAlgorithmVector3;
            private byte[] inputDataLen;
            private byte[] inputData;
            /**
             * Back-reference used by closeBuilding; it names the Req that created this body,
             * whether or not that Req holds it.
             */
            private Req wrapper = null;

            /**
             * Every field starts null, so an untouched Data gives an empty map from toSoup.
             */
            public Data(Req wrapper) {
                this.storageType = null;
                this.keyLength = null;
                this.key = null;
                this.keyIndex = null;
                this.algorithmKey = null;
                this.iv = null;
                this.keyScatterLevel = null;
                this.scatterFactor1 = null;
                this.scatterFactor2 = null;
                this.scatterFactor3 = null;
                this.scatterAlgorithmKey1 = null;
                this.scatterAlgorithmKey2 = null;
                this.scatterAlgorithmKey3 = null;
                this.scatterAlgorithmVector1 = null;
                this.scatterAlgorithmVector2 = null;
                this.scatterAlgorithmVector3 = null;
                this.inputDataLen = null;
                this.inputData = null;
                this.wrapper = null;
                this.wrapper = wrapper;
            }

            /**
             * May hold a value outside StorageTypeOptions, since setStorageType accepts any bytes.
             */
            public byte[] getStorageTypeAsBin() {
                return this.storageType;
            }

            public String getStorageTypeAsStr() {
                if (this.storageType == null) {
                    return null;
                }
                return Arrays.toString(this.storageType);
            }

            public String getStorageTypeAsHex() {
                if (this.storageType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.storageType);
            }

            /**
             * Any array is accepted; passing a StorageTypeOptions constant's getBin() is how a
             * listed value gets set.
             */
            public Data setStorageType(byte[] bytes) {
                this.storageType = bytes;
                return this;
            }

            /**
             * Byte values listed for storageType; the declaration order must match the indices
             * returned by getStorageTypeOptionIndex (first constant 0, second 1), because toSoup
             * publishes those indices.
             */
            public enum StorageTypeOptions {
                OPV使用内部密钥(Util.hexString2Bytes("30")),
                OPV使用外部密钥(Util.hexString2Bytes("31"));

                /**
                 * getBin hands out this same array each time, so a caller who changes it alters
                 * the constant for every later use, including arrays already passed on through
                 * setStorageType.
                 */
                private byte[] bin;

                private StorageTypeOptions(byte[] bit) {
                    this.bin = bit;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Compares the hex form of storageType: "30" gives the first label, "31" the second,
             * and anything else, such as a two-byte value, gives null.
             */
            public String getStorageTypeCn() {
                if (this.storageType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(this.storageType))) {
                    return "使用内部密钥";
                }
                if ("31".equals(Util.bytes2HexString(this.storageType))) {
                    return "使用外部密钥";
                }
                return null;
            }

            /**
             * Same comparison as getStorageTypeCn, but it returns the constant's position; e.g. a
             * storageType set from the second constant's getBin gives 1, and an unlisted value
             * gives null.
             */
            public Integer getStorageTypeOptionIndex() {
                if (this.storageType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(this.storageType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(this.storageType))) {
                    return 1;
                }
                return null;
            }

            /**
             * Held apart from key, so setting one never updates the other.
             */
            public byte[] getKeyLengthAsBin() {
                return this.keyLength;
            }

            public String getKeyLengthAsStr() {
                if (this.keyLength == null) {
                    return null;
                }
                return Arrays.toString(this.keyLength);
            }

            public String getKeyLengthAsHex() {
                if (this.keyLength == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyLength);
            }

            public Data setKeyLength(byte[] bytes) {
                this.keyLength = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return this.key;
            }

            public String getKeyAsStr() {
                if (this.key == null) {
                    return null;
                }
                return Arrays.toString(this.key);
            }

            public String getKeyAsHex() {
                if (this.key == null) {
                    return null;
                }
                return Util.bytes2HexString(this.key);
            }

            /**
             * Kept by reference; getKeyAsStr and getKeyAsHex print its full contents.
             */
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }

            public byte[] getKeyIndexAsBin() {
                return this.keyIndex;
            }

            public String getKeyIndexAsStr() {
                if (this.keyIndex == null) {
                    return null;
                }
                return Arrays.toString(this.keyIndex);
            }

            public String getKeyIndexAsHex() {
                if (this.keyIndex == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyIndex);
            }

            public Data setKeyIndex(byte[] bytes) {
                this.keyIndex = bytes;
                return this;
            }

            public byte[] getAlgorithmKeyAsBin() {
                return this.algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(this.algorithmKey);
            }

            public String getAlgorithmKeyAsHex() {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.algorithmKey);
            }

            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            public byte[] getIvAsBin() {
                return this.iv;
            }

            public String getIvAsStr() {
                if (this.iv == null) {
                    return null;
                }
                return Arrays.toString(this.iv);
            }

            public String getIvAsHex() {
                if (this.iv == null) {
                    return null;
                }
                return Util.bytes2HexString(this.iv);
            }

            public Data setIv(byte[] bytes) {
                this.iv = bytes;
                return this;
            }

            /**
             * Stored independently of the numbered scatter fields; toSoup writes whichever of
             * those are non-null, whatever this level holds.
             */
            public byte[] getKeyScatterLevelAsBin() {
                return this.keyScatterLevel;
            }

            public String getKeyScatterLevelAsStr() {
                if (this.keyScatterLevel == null) {
                    return null;
                }
                return Arrays.toString(this.keyScatterLevel);
            }

            public String getKeyScatterLevelAsHex() {
                if (this.keyScatterLevel == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyScatterLevel);
            }

            public Data setKeyScatterLevel(byte[] bytes) {
                this.keyScatterLevel = bytes;
                return this;
            }

            /**
             * The numbered scatterFactor, scatterAlgorithmKey and scatterAlgorithmVector fields
             * are stored and emitted independently, so setting slot 2 without slot 1 is accepted.
             */
            public byte[] getScatterFactor1AsBin() {
                return this.scatterFactor1;
            }

            public String getScatterFactor1AsStr() {
                if (this.scatterFactor1 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterFactor1);
            }

            public String getScatterFactor1AsHex() {
                if (this.scatterFactor1 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterFactor1);
            }

            public Data setScatterFactor1(byte[] bytes) {
                this.scatterFactor1 = bytes;
                return this;
            }

            public byte[] getScatterFactor2AsBin() {
                return this.scatterFactor2;
            }

            public String getScatterFactor2AsStr() {
                if (this.scatterFactor2 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterFactor2);
            }

            public String getScatterFactor2AsHex() {
                if (this.scatterFactor2 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterFactor2);
            }

            public Data setScatterFactor2(byte[] bytes) {
                this.scatterFactor2 = bytes;
                return this;
            }

            public byte[] getScatterFactor3AsBin() {
                return this.scatterFactor3;
            }

            public String getScatterFactor3AsStr() {
                if (this.scatterFactor3 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterFactor3);
            }

            public String getScatterFactor3AsHex() {
                if (this.scatterFactor3 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterFactor3);
            }

            public Data setScatterFactor3(byte[] bytes) {
                this.scatterFactor3 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey1AsBin() {
                return this.scatterAlgorithmKey1;
            }

            public String getScatterAlgorithmKey1AsStr() {
                if (this.scatterAlgorithmKey1 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmKey1);
            }

            public String getScatterAlgorithmKey1AsHex() {
                if (this.scatterAlgorithmKey1 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmKey1);
            }

            public Data setScatterAlgorithmKey1(byte[] bytes) {
                this.scatterAlgorithmKey1 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey2AsBin() {
                return this.scatterAlgorithmKey2;
            }

            public String getScatterAlgorithmKey2AsStr() {
                if (this.scatterAlgorithmKey2 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmKey2);
            }

            public String getScatterAlgorithmKey2AsHex() {
                if (this.scatterAlgorithmKey2 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmKey2);
            }

            public Data setScatterAlgorithmKey2(byte[] bytes) {
                this.scatterAlgorithmKey2 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey3AsBin() {
                return this.scatterAlgorithmKey3;
            }

            public String getScatterAlgorithmKey3AsStr() {
                if (this.scatterAlgorithmKey3 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmKey3);
            }

            public String getScatterAlgorithmKey3AsHex() {
                if (this.scatterAlgorithmKey3 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmKey3);
            }

            public Data setScatterAlgorithmKey3(byte[] bytes) {
                this.scatterAlgorithmKey3 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector1AsBin() {
                return this.scatterAlgorithmVector1;
            }

            public String getScatterAlgorithmVector1AsStr() {
                if (this.scatterAlgorithmVector1 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmVector1);
            }

            public String getScatterAlgorithmVector1AsHex() {
                if (this.scatterAlgorithmVector1 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmVector1);
            }

            public Data setScatterAlgorithmVector1(byte[] bytes) {
                this.scatterAlgorithmVector1 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector2AsBin() {
                return this.scatterAlgorithmVector2;
            }

            public String getScatterAlgorithmVector2AsStr() {
                if (this.scatterAlgorithmVector2 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmVector2);
            }

            public String getScatterAlgorithmVector2AsHex() {
                if (this.scatterAlgorithmVector2 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmVector2);
            }

            public Data setScatterAlgorithmVector2(byte[] bytes) {
                this.scatterAlgorithmVector2 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector3AsBin() {
                return this.scatterAlgorithmVector3;
            }

            public String getScatterAlgorithmVector3AsStr() {
                if (this.scatterAlgorithmVector3 == null) {
                    return null;
                }
                return Arrays.toString(this.scatterAlgorithmVector3);
            }

            public String getScatterAlgorithmVector3AsHex() {
                if (this.scatterAlgorithmVector3 == null) {
                    return null;
                }
                return Util.bytes2HexString(this.scatterAlgorithmVector3);
            }

            public Data setScatterAlgorithmVector3(byte[] bytes) {
                this.scatterAlgorithmVector3 = bytes;
                return this;
            }

            /**
             * Not derived from inputData: a 16-byte inputData still leaves this null until it is
             * set.
             */
            public byte[] getInputDataLenAsBin() {
                return this.inputDataLen;
            }

            public String getInputDataLenAsStr() {
                if (this.inputDataLen == null) {
                    return null;
                }
                return Arrays.toString(this.inputDataLen);
            }

            public String getInputDataLenAsHex() {
                if (this.inputDataLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.inputDataLen);
            }

            public Data setInputDataLen(byte[] bytes) {
                this.inputDataLen = bytes;
                return this;
            }

            public byte[] getInputDataAsBin() {
                return this.inputData;
            }

            public String getInputDataAsStr() {
                if (this.inputData == null) {
                    return null;
                }
                return Arrays.toString(this.inputData);
            }

            public String getInputDataAsHex() {
                if (this.inputData == null) {
                    return null;
                }
                return Util.bytes2HexString(this.inputData);
            }

            public Data setInputData(byte[] bytes) {
                this.inputData = bytes;
                return this;
            }

            /**
             * Ends the body chain and returns the owning Req, e.g.
             * req.buildData().setKey(k).closeBuilding().toSoup(); it does not attach this Data.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Writes only the non-null fields, keyed by field name, with the stored arrays as
             * values.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.storageType != null) {
                    soup.put("storageType", this.storageType);
                    // The "$option" companion key is written even when the index is null, so an
                    // unlisted storage type gives the key with a null value, which HashMap
                    // permits.
                    soup.put("storageType$option", getStorageTypeOptionIndex());
                }
                if (this.keyLength != null) {
                    soup.put("keyLength", this.keyLength);
                }
                if (this.key != null) {
                    soup.put("key", this.key);
                }
                if (this.keyIndex != null) {
                    soup.put("keyIndex", this.keyIndex);
                }
                if (this.algorithmKey != null) {
                    soup.put("algorithmKey", this.algorithmKey);
                }
                if (this.iv != null) {
                    soup.put("iv", this.iv);
                }
                if (this.keyScatterLevel != null) {
                    soup.put("keyScatterLevel", this.keyScatterLevel);
                }
                if (this.scatterFactor1 != null) {
                    soup.put("scatterFactor1", this.scatterFactor1);
                }
                if (this.scatterFactor2 != null) {
                    soup.put("scatterFactor2", this.scatterFactor2);
                }
                if (this.scatterFactor3 != null) {
                    soup.put("scatterFactor3", this.scatterFactor3);
                }
                if (this.scatterAlgorithmKey1 != null) {
                    soup.put("scatterAlgorithmKey1", this.scatterAlgorithmKey1);
                }
                if (this.scatterAlgorithmKey2 != null) {
                    soup.put("scatterAlgorithmKey2", this.scatterAlgorithmKey2);
                }
                if (this.scatterAlgorithmKey3 != null) {
                    soup.put("scatterAlgorithmKey3", this.scatterAlgorithmKey3);
                }
                if (this.scatterAlgorithmVector1 != null) {
                    soup.put("scatterAlgorithmVector1", this.scatterAlgorithmVector1);
                }
                if (this.scatterAlgorithmVector2 != null) {
                    soup.put("scatterAlgorithmVector2", this.scatterAlgorithmVector2);
                }
                if (this.scatterAlgorithmVector3 != null) {
                    soup.put("scatterAlgorithmVector3", this.scatterAlgorithmVector3);
                }
                if (this.inputDataLen != null) {
                    soup.put("inputDataLen", this.inputDataLen);
                }
                if (this.inputData != null) {
                    soup.put("inputData", this.inputData);
                }
                return soup;
            }

            /**
             * Fills each field whose key is present from its PacketSection bytes; absent keys
             * leave fields as they were, which after Req.fullFromSoup means null because that Data
             * is new. Key names must match the ones toSoup writes, and "storageType$option" is not
             * read.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("storageType")) {
                    this.storageType = ((PacketSection) soup.get("storageType")).getBytes();
                }
                if (soup.containsKey("keyLength")) {
                    this.keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("keyIndex")) {
                    this.keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
                }
                if (soup.containsKey("algorithmKey")) {
                    this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }
                if (soup.containsKey("iv")) {
                    this.iv = ((PacketSection) soup.get("iv")).getBytes();
                }
                if (soup.containsKey("keyScatterLevel")) {
                    this.keyScatterLevel = ((PacketSection) soup.get("keyScatterLevel")).getBytes();
                }
                if (soup.containsKey("scatterFactor1")) {
                    this.scatterFactor1 = ((PacketSection) soup.get("scatterFactor1")).getBytes();
                }
                if (soup.containsKey("scatterFactor2")) {
                    this.scatterFactor2 = ((PacketSection) soup.get("scatterFactor2")).getBytes();
                }
                if (soup.containsKey("scatterFactor3")) {
                    this.scatterFactor3 = ((PacketSection) soup.get("scatterFactor3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey1")) {
                    this.scatterAlgorithmKey1 = ((PacketSection) soup.get("scatterAlgorithmKey1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey2")) {
                    this.scatterAlgorithmKey2 = ((PacketSection) soup.get("scatterAlgorithmKey2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey3")) {
                    this.scatterAlgorithmKey3 = ((PacketSection) soup.get("scatterAlgorithmKey3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector1")) {
                    this.scatterAlgorithmVector1 = ((PacketSection) soup.get("scatterAlgorithmVector1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector2")) {
                    this.scatterAlgorithmVector2 = ((PacketSection) soup.get("scatterAlgorithmVector2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector3")) {
                    this.scatterAlgorithmVector3 = ((PacketSection) soup.get("scatterAlgorithmVector3")).getBytes();
                }
                if (soup.containsKey("inputDataLen")) {
                    this.inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
                }
                if (soup.containsKey("inputData")) {
                    this.inputData = ((PacketSection) soup.get("inputData")).getBytes();
                }
                return this;
            }
        }
    }

    /**
     * Response message with the same outer shape as Req, but a different default command and a
     * body holding error, infoLen and info.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Starts with every field null; getData returns a body only after buildData or
         * fullFromSoup.
         */
        public Res() {
        }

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

        /**
         * Null until set or filled; the default command bytes are not reported here.
         */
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
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Attaching works by replacement: calling this twice leaves only the second body in place.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Edits to the returned Data never reach toSoup, as with its Req counterpart.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same map layout as Req.toSoup; only the default command bytes differ.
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
            soup.put("command", Util.hexString2Bytes("5332"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The default is written first, so a response map without a command key still yields a
            // non-null command.
            this.command = Util.hexString2Bytes("5332");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }
            return this;
        }

        /**
         * Response body; error, infoLen and info stay null until they are set or filled from a
         * map.
         */
        public static class Data {
            private byte[] error;
            private byte[] infoLen;
            private byte[] info;
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.error = null;
                this.infoLen = null;
                this.info = null;
                this.wrapper = null;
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
                return Util.bytes2HexString(this.error);
            }

            /**
             * Any bytes are accepted; a code outside ErrorOptions is still written by toSoup but
             * gets a null label and a null index.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Only one constant is listed, so getErrorOptionIndex can return only 0 or null.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030"));

                private byte[] bin;

                private ErrorOptions(byte[] bit) {
                    this.bin = bit;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Returns the label only when the hex form of error equals "3030"; any other non-null
             * code gives null, so null here does not mean the field is unset.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                return null;
            }

            /**
             * Position lookup that follows ErrorOptions order; a new constant needs a matching
             * branch here and in getErrorCn.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                return null;
            }

            /**
             * Stored apart from info and never checked against info's actual size.
             */
            public byte[] getInfoLenAsBin() {
                return this.infoLen;
            }

            public String getInfoLenAsStr() {
                if (this.infoLen == null) {
                    return null;
                }
                return Arrays.toString(this.infoLen);
            }

            public String getInfoLenAsHex() {
                if (this.infoLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.infoLen);
            }

            public Data setInfoLen(byte[] bytes) {
                this.infoLen = bytes;
                return this;
            }

            public byte[] getInfoAsBin() {
                return this.info;
            }

            public String getInfoAsStr() {
                if (this.info == null) {
                    return null;
                }
                return Arrays.toString(this.info);
            }

            public String getInfoAsHex() {
                if (this.info == null) {
                    return null;
                }
                return Util.bytes2HexString(this.info);
            }

            public Data setInfo(byte[] bytes) {
                this.info = bytes;
                return this;
            }

            /**
             * Returns the owning Res, so a chain such as
             * res.buildData().setError(e).setInfo(i).closeBuilding() ends on the response.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // As with storageType, the index key appears whenever error is set, and it
                    // holds null for any code not listed in ErrorOptions.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (this.infoLen != null) {
                    soup.put("infoLen", this.infoLen);
                }
                if (this.info != null) {
                    soup.put("info", this.info);
                }
                return soup;
            }

            /**
             * Reads error, infoLen and info from PacketSection values; an "error$option" entry is
             * ignored, since the index is always recomputed from error by getErrorOptionIndex.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("infoLen")) {
                    this.infoLen = ((PacketSection) soup.get("infoLen")).getBytes();
                }
                if (soup.containsKey("info")) {
                    this.info = ((PacketSection) soup.get("info")).getBytes();
                }
                return this;
            }
        }
    }
}
