/*
 * Models one request and its response as packets whose fields are all raw byte arrays. Each field
 * has chained setters and null-tolerant getters that return the array itself, its Arrays.toString
 * text, or hex text from Util. Req and Res each own an optional nested Data: buildData creates it,
 * its setters fill it, and closeBuilding hands back the owning Req or Res so calls keep chaining.
 * toSoup writes raw byte arrays plus a nested map, while fullFromSoup expects PacketSection values
 * at the top level and a nested Map under "data". The command field falls back to a fixed hex
 * default in both directions when nothing else is set.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Among all other warnings, this hides the unchecked Map casts made in the two fullFromSoup
 * methods.
 */
@SuppressWarnings("all")
public class DTOS0 {

    /********************
     * 请求
     *******************/
    public static class Req {

        /**
         * Like every field here, this holds the exact array passed to the setter, with no copy,
         * and is null until set; toSoup leaves a null field out of the map.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * Stays null until set or until fullFromSoup runs. Only toSoup and fullFromSoup apply the
         * 5330 default, so getCommandAsBin on a fresh Req returns null rather than that default.
         */
        private byte[] command = null; //default: 5330
        /**
         * Only buildData or fullFromSoup fill this; a Data obtained from newDataBuilder never
         * lands here.
         */
        private Data data = null;

        /* getter */
        public byte[] getLengthAsBin() {return length;}
        /**
         * Renders signed decimal bytes, so the array {1, -1} reads "[1, -1]"; the guard returns
         * null rather than the text "null" when the field is unset.
         */
        public String getLengthAsStr() {if (length == null) return null; return Arrays.toString(length);}
        /**
         * The null guard keeps Util.bytes2HexString from ever being called with a null array.
         */
        public String getLengthAsHex() {if (length == null) return null; return Util.bytes2HexString(length);}

        /* setter */
        public Req setLength(byte[] bytes) {this.length = bytes; return this;}

        /* getter */
        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {if (header == null) return null; return Arrays.toString(header);}
        public String getHeaderAsHex() {if (header == null) return null; return Util.bytes2HexString(header);}

        /* setter */
        public Req setHeader(byte[] bytes) {this.header = bytes; return this;}

        /* getter */
        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {if (command == null) return null; return Arrays.toString(command);}
        public String getCommandAsHex() {if (command == null) return null; return Util.bytes2HexString(command);}

        /* setter */
        public Req setCommand(byte[] bytes) {this.command = bytes; return this;}

        /**
         * Replaces any earlier Data on this Req with an empty one and returns it, so fields set on
         * it show up in toSoup; closeBuilding leads back to this Req.
         */
        public Data buildData() {this.data = new Data(this); return this.data;}
        /**
         * The returned Data is tied to this Req only through its wrapper link and is not stored in
         * the data field, so its values stay out of this Req's toSoup.
         */
        public Data newDataBuilder() {return new Data(this);}
        /**
         * Null until buildData, or a fullFromSoup call that finds a "data" key, has run.
         */
        public Data getData() {return data;}

        /**
         * Builds a fresh HashMap on each call, keyed by field name. It holds the same arrays as
         * the fields, not copies, and the nested Data as its own map.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if (length!=null) soup.put("length", length);
            if (header!=null) soup.put("header", header);
            // Writing the default first and letting the next line overwrite it guarantees the map
            // always has a "command" entry: the set value when present, otherwise the bytes of
            // 5330.
            soup.put("command", Util.hexString2Bytes("5330"));
            if (command!=null) soup.put("command", command);
            // Nested under "data" as the separate map from Data.toSoup, not as the Data object
            // itself.
            if (data!=null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Fills this same Req in place and returns it. Length and header keep their old values
         * when their keys are missing, command is always reset, and data is replaced only when a
         * "data" key exists.
         */
        public Req fullFromSoup(Map<String,Object> soup) {
            // Each present value must be a PacketSection or the cast throws ClassCastException,
            // and a key mapped to null passes containsKey and then throws NullPointerException at
            // getBytes. A map made by toSoup holds byte arrays, so it cannot be fed back here as
            // it is.
            if (soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
            // Resetting to the default before the lookup means a map without "command" leaves
            // 5330, not whatever command this Req held before.
            this.command = Util.hexString2Bytes("5330");
            if (soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
            // Builds a new Data linked to this Req rather than updating the existing one, so Data
            // fields absent from the nested map end up null; the value under "data" must be a Map.
            if (soup.containsKey("data")) this.data = new Data(this)
                    .fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }

        /**
         * Carries the request body fields; each instance keeps a link to its owning Req so
         * closeBuilding can resume chaining there.
         */
        public static class Data {

            /**
             * Named byte values for storageType. A constant's position matches the index that
             * getStorageTypeOptionIndex hard-codes (0 for 30, 1 for 31), so reordering these
             * constants or inserting one between them breaks that match.
             */
            public enum StorageTypeOptions {

                /**
                 * The part after OPV is the same label that getStorageTypeCn returns for this byte
                 * value.
                 */
                OPV使用内部密钥(Util.hexString2Bytes("30")),
                OPV使用外部密钥(Util.hexString2Bytes("31")),

                /**
                 * The lone semicolon ends the constant list so the field and constructor below can
                 * follow.
                 */
                ;

                /**
                 * Built once per constant from its hex text; getBin hands out this same array.
                 */
                private byte[] bin;
                private StorageTypeOptions(byte[] bin) {this.bin = bin;}
                public byte[] getBin() {return bin;}
            }


            /**
             * Every Data field is null until its setter or fullFromSoup assigns it, and none has a
             * default; widths and formats are left to the caller.
             */
            private byte[] storageType = null;
            private byte[] keyLength = null;
            private byte[] key = null;
            private byte[] keyIndex = null;
            private byte[] algorithmKey = null;
            private byte[] iv = null;
            private byte[] keyScatterLevel = null;
            private byte[] scatterFactor1 = null;
            private byte[] scatterFactor2 = null;
            private byte[] scatterFactor3 = null;
            private byte[] scatterAlgorithmKey1 = null;
            private byte[] scatterAlgorithmKey2 = null;
            private byte[] scatterAlgorithmKey3 = null;
            private byte[] scatterAlgorithmVector1 = null;
            private byte[] scatterAlgorithmVector2 = null;
            private byte[] scatterAlgorithmVector3 = null;
            /**
             * Nothing here ties inputDataLen to the actual length of inputData; each is set on its
             * own.
             */
            private byte[] inputDataLen = null;
            private byte[] inputData = null;

            /**
             * Set once by the constructor and read only by closeBuilding.
             */
            private Req wrapper = null;
            public Data(Req wrapper) {this.wrapper = wrapper;}

            /* getter */
            public byte[] getStorageTypeAsBin() {return storageType;}
            public String getStorageTypeAsStr() {if (storageType == null) return null; return Arrays.toString(storageType);}
            public String getStorageTypeAsHex() {if (storageType == null) return null; return Util.bytes2HexString(storageType);}

            /* setter */
            public Data setStorageType(byte[] bytes) {this.storageType = bytes; return this;}

            /**
             * Matches the whole hex text of storageType: a single byte 30 gives 使用内部密钥 and 31
             * gives 使用外部密钥. Any other value, including a longer array that starts with 30, gives
             * null.
             */
            public String getStorageTypeCn() {
                if (storageType == null) return null;
                if ("30".equals(Util.bytes2HexString(storageType))) return "使用内部密钥";
                if ("31".equals(Util.bytes2HexString(storageType))) return "使用外部密钥";
                return null;
            }

            /**
             * Uses the same matching as getStorageTypeCn but yields 0 or 1. toSoup stores this
             * under "storageType$option", so an unmatched value puts a null there.
             */
            public Integer getStorageTypeOptionIndex() {
                if (storageType == null) return null;
                if ("30".equals(Util.bytes2HexString(storageType))) return 0;
                if ("31".equals(Util.bytes2HexString(storageType))) return 1;
                return null;
            }


            /* getter */
            public byte[] getKeyLengthAsBin() {return keyLength;}
            public String getKeyLengthAsStr() {if (keyLength == null) return null; return Arrays.toString(keyLength);}
            public String getKeyLengthAsHex() {if (keyLength == null) return null; return Util.bytes2HexString(keyLength);}

            /* setter */
            public Data setKeyLength(byte[] bytes) {this.keyLength = bytes; return this;}

            /* getter */
            public byte[] getKeyAsBin() {return key;}
            public String getKeyAsStr() {if (key == null) return null; return Arrays.toString(key);}
            public String getKeyAsHex() {if (key == null) return null; return Util.bytes2HexString(key);}

            /* setter */
            public Data setKey(byte[] bytes) {this.key = bytes; return this;}

            /* getter */
            public byte[] getKeyIndexAsBin() {return keyIndex;}
            public String getKeyIndexAsStr() {if (keyIndex == null) return null; return Arrays.toString(keyIndex);}
            public String getKeyIndexAsHex() {if (keyIndex == null) return null; return Util.bytes2HexString(keyIndex);}

            /* setter */
            public Data setKeyIndex(byte[] bytes) {this.keyIndex = bytes; return this;}

            /* getter */
            public byte[] getAlgorithmKeyAsBin() {return algorithmKey;}
            public String getAlgorithmKeyAsStr() {if (algorithmKey == null) return null; return Arrays.toString(algorithmKey);}
            public String getAlgorithmKeyAsHex() {if (algorithmKey == null) return null; return Util.bytes2HexString(algorithmKey);}

            /* setter */
            public Data setAlgorithmKey(byte[] bytes) {this.algorithmKey = bytes; return this;}

            /* getter */
            public byte[] getIvAsBin() {return iv;}
            public String getIvAsStr() {if (iv == null) return null; return Arrays.toString(iv);}
            public String getIvAsHex() {if (iv == null) return null; return Util.bytes2HexString(iv);}

            /* setter */
            public Data setIv(byte[] bytes) {this.iv = bytes; return this;}

            /* getter */
            public byte[] getKeyScatterLevelAsBin() {return keyScatterLevel;}
            public String getKeyScatterLevelAsStr() {if (keyScatterLevel == null) return null; return Arrays.toString(keyScatterLevel);}
            public String getKeyScatterLevelAsHex() {if (keyScatterLevel == null) return null; return Util.bytes2HexString(keyScatterLevel);}

            /* setter */
            public Data setKeyScatterLevel(byte[] bytes) {this.keyScatterLevel = bytes; return this;}

            /* getter */
            public byte[] getScatterFactor1AsBin() {return scatterFactor1;}
            public String getScatterFactor1AsStr() {if (scatterFactor1 == null) return null; return Arrays.toString(scatterFactor1);}
            public String getScatterFactor1AsHex() {if (scatterFactor1 == null) return null; return Util.bytes2HexString(scatterFactor1);}

            /* setter */
            public Data setScatterFactor1(byte[] bytes) {this.scatterFactor1 = bytes; return this;}

            /* getter */
            public byte[] getScatterFactor2AsBin() {return scatterFactor2;}
            public String getScatterFactor2AsStr() {if (scatterFactor2 == null) return null; return Arrays.toString(scatterFactor2);}
            public String getScatterFactor2AsHex() {if (scatterFactor2 == null) return null; return Util.bytes2HexString(scatterFactor2);}

            /* setter */
            public Data setScatterFactor2(byte[] bytes) {this.scatterFactor2 = bytes; return this;}

            /* getter */
            public byte[] getScatterFactor3AsBin() {return scatterFactor3;}
            public String getScatterFactor3AsStr() {if (scatterFactor3 == null) return null; return Arrays.toString(scatterFactor3);}
            public String getScatterFactor3AsHex() {if (scatterFactor3 == null) return null; return Util.bytes2HexString(scatterFactor3);}

            /* setter */
            public Data setScatterFactor3(byte[] bytes) {this.scatterFactor3 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmKey1AsBin() {return scatterAlgorithmKey1;}
            public String getScatterAlgorithmKey1AsStr() {if (scatterAlgorithmKey1 == null) return null; return Arrays.toString(scatterAlgorithmKey1);}
            public String getScatterAlgorithmKey1AsHex() {if (scatterAlgorithmKey1 == null) return null; return Util.bytes2HexString(scatterAlgorithmKey1);}

            /* setter */
            public Data setScatterAlgorithmKey1(byte[] bytes) {this.scatterAlgorithmKey1 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmKey2AsBin() {return scatterAlgorithmKey2;}
            public String getScatterAlgorithmKey2AsStr() {if (scatterAlgorithmKey2 == null) return null; return Arrays.toString(scatterAlgorithmKey2);}
            public String getScatterAlgorithmKey2AsHex() {if (scatterAlgorithmKey2 == null) return null; return Util.bytes2HexString(scatterAlgorithmKey2);}

            /* setter */
            public Data setScatterAlgorithmKey2(byte[] bytes) {this.scatterAlgorithmKey2 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmKey3AsBin() {return scatterAlgorithmKey3;}
            public String getScatterAlgorithmKey3AsStr() {if (scatterAlgorithmKey3 == null) return null; return Arrays.toString(scatterAlgorithmKey3);}
            public String getScatterAlgorithmKey3AsHex() {if (scatterAlgorithmKey3 == null) return null; return Util.bytes2HexString(scatterAlgorithmKey3);}

            /* setter */
            public Data setScatterAlgorithmKey3(byte[] bytes) {this.scatterAlgorithmKey3 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmVector1AsBin() {return scatterAlgorithmVector1;}
            public String getScatterAlgorithmVector1AsStr() {if (scatterAlgorithmVector1 == null) return null; return Arrays.toString(scatterAlgorithmVector1);}
            public String getScatterAlgorithmVector1AsHex() {if (scatterAlgorithmVector1 == null) return null; return Util.bytes2HexString(scatterAlgorithmVector1);}

            /* setter */
            public Data setScatterAlgorithmVector1(byte[] bytes) {this.scatterAlgorithmVector1 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmVector2AsBin() {return scatterAlgorithmVector2;}
            public String getScatterAlgorithmVector2AsStr() {if (scatterAlgorithmVector2 == null) return null; return Arrays.toString(scatterAlgorithmVector2);}
            public String getScatterAlgorithmVector2AsHex() {if (scatterAlgorithmVector2 == null) return null; return Util.bytes2HexString(scatterAlgorithmVector2);}

            /* setter */
            public Data setScatterAlgorithmVector2(byte[] bytes) {this.scatterAlgorithmVector2 = bytes; return this;}

            /* getter */
            public byte[] getScatterAlgorithmVector3AsBin() {return scatterAlgorithmVector3;}
            public String getScatterAlgorithmVector3AsStr() {if (scatterAlgorithmVector3 == null) return null; return Arrays.toString(scatterAlgorithmVector3);}
            public String getScatterAlgorithmVector3AsHex() {if (scatterAlgorithmVector3 == null) return null; return Util.bytes2HexString(scatterAlgorithmVector3);}

            /* setter */
            public Data setScatterAlgorithmVector3(byte[] bytes) {this.scatterAlgorithmVector3 = bytes; return this;}

            /* getter */
            public byte[] getInputDataLenAsBin() {return inputDataLen;}
            public String getInputDataLenAsStr() {if (inputDataLen == null) return null; return Arrays.toString(inputDataLen);}
            public String getInputDataLenAsHex() {if (inputDataLen == null) return null; return Util.bytes2HexString(inputDataLen);}

            /* setter */
            public Data setInputDataLen(byte[] bytes) {this.inputDataLen = bytes; return this;}

            /* getter */
            public byte[] getInputDataAsBin() {return inputData;}
            public String getInputDataAsStr() {if (inputData == null) return null; return Arrays.toString(inputData);}
            public String getInputDataAsHex() {if (inputData == null) return null; return Util.bytes2HexString(inputData);}

            /* setter */
            public Data setInputData(byte[] bytes) {this.inputData = bytes; return this;}

            /**
             * Returns the Req passed at construction, whether or not buildData attached this Data
             * to it.
             */
            public Req closeBuilding() {return this.wrapper;}

            /**
             * Only non-null fields appear. A set storageType also adds its option index, which is
             * null when the bytes match no listed option; a HashMap keeps that null entry.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                if (storageType!=null) { soup.put("storageType", storageType); soup.put("storageType$option", getStorageTypeOptionIndex()); }
                if (keyLength!=null) soup.put("keyLength", keyLength);
                if (key!=null) soup.put("key", key);
                if (keyIndex!=null) soup.put("keyIndex", keyIndex);
                if (algorithmKey!=null) soup.put("algorithmKey", algorithmKey);
                if (iv!=null) soup.put("iv", iv);
                if (keyScatterLevel!=null) soup.put("keyScatterLevel", keyScatterLevel);
                if (scatterFactor1!=null) soup.put("scatterFactor1", scatterFactor1);
                if (scatterFactor2!=null) soup.put("scatterFactor2", scatterFactor2);
                if (scatterFactor3!=null) soup.put("scatterFactor3", scatterFactor3);
                if (scatterAlgorithmKey1!=null) soup.put("scatterAlgorithmKey1", scatterAlgorithmKey1);
                if (scatterAlgorithmKey2!=null) soup.put("scatterAlgorithmKey2", scatterAlgorithmKey2);
                if (scatterAlgorithmKey3!=null) soup.put("scatterAlgorithmKey3", scatterAlgorithmKey3);
                if (scatterAlgorithmVector1!=null) soup.put("scatterAlgorithmVector1", scatterAlgorithmVector1);
                if (scatterAlgorithmVector2!=null) soup.put("scatterAlgorithmVector2", scatterAlgorithmVector2);
                if (scatterAlgorithmVector3!=null) soup.put("scatterAlgorithmVector3", scatterAlgorithmVector3);
                if (inputDataLen!=null) soup.put("inputDataLen", inputDataLen);
                if (inputData!=null) soup.put("inputData", inputData);
                return soup;
            }

            /**
             * Overwrites only the fields whose keys exist, each value cast to PacketSection; other
             * fields keep their current values, which are all null for the fresh instance that
             * Req.fullFromSoup creates.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if (soup.containsKey("storageType")) this.storageType = ((PacketSection)soup.get("storageType")).getBytes();
                if (soup.containsKey("keyLength")) this.keyLength = ((PacketSection)soup.get("keyLength")).getBytes();
                if (soup.containsKey("key")) this.key = ((PacketSection)soup.get("key")).getBytes();
                if (soup.containsKey("keyIndex")) this.keyIndex = ((PacketSection)soup.get("keyIndex")).getBytes();
                if (soup.containsKey("algorithmKey")) this.algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
                if (soup.containsKey("iv")) this.iv = ((PacketSection)soup.get("iv")).getBytes();
                if (soup.containsKey("keyScatterLevel")) this.keyScatterLevel = ((PacketSection)soup.get("keyScatterLevel")).getBytes();
                if (soup.containsKey("scatterFactor1")) this.scatterFactor1 = ((PacketSection)soup.get("scatterFactor1")).getBytes();
                if (soup.containsKey("scatterFactor2")) this.scatterFactor2 = ((PacketSection)soup.get("scatterFactor2")).getBytes();
                if (soup.containsKey("scatterFactor3")) this.scatterFactor3 = ((PacketSection)soup.get("scatterFactor3")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey1")) this.scatterAlgorithmKey1 = ((PacketSection)soup.get("scatterAlgorithmKey1")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey2")) this.scatterAlgorithmKey2 = ((PacketSection)soup.get("scatterAlgorithmKey2")).getBytes();
                if (soup.containsKey("scatterAlgorithmKey3")) this.scatterAlgorithmKey3 = ((PacketSection)soup.get("scatterAlgorithmKey3")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector1")) this.scatterAlgorithmVector1 = ((PacketSection)soup.get("scatterAlgorithmVector1")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector2")) this.scatterAlgorithmVector2 = ((PacketSection)soup.get("scatterAlgorithmVector2")).getBytes();
                if (soup.containsKey("scatterAlgorithmVector3")) this.scatterAlgorithmVector3 = ((PacketSection)soup.get("scatterAlgorithmVector3")).getBytes();
                if (soup.containsKey("inputDataLen")) this.inputDataLen = ((PacketSection)soup.get("inputDataLen")).getBytes();
                if (soup.containsKey("inputData")) this.inputData = ((PacketSection)soup.get("inputData")).getBytes();
                return this;
            }
        }
    }

    /********************
     * 响应
     *******************/
    public static class Res {

        /**
         * Mirrors Req field for field; only the command default and the Data body differ.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * As in Req, null until set; the 5331 default is applied only inside toSoup and
         * fullFromSoup.
         */
        private byte[] command = null; //default: 5331
        private Data data = null;

        /* getter */
        public byte[] getLengthAsBin() {return length;}
        public String getLengthAsStr() {if (length == null) return null; return Arrays.toString(length);}
        public String getLengthAsHex() {if (length == null) return null; return Util.bytes2HexString(length);}

        /* setter */
        public Res setLength(byte[] bytes) {this.length = bytes; return this;}

        /* getter */
        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {if (header == null) return null; return Arrays.toString(header);}
        public String getHeaderAsHex() {if (header == null) return null; return Util.bytes2HexString(header);}

        /* setter */
        public Res setHeader(byte[] bytes) {this.header = bytes; return this;}

        /* getter */
        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {if (command == null) return null; return Arrays.toString(command);}
        public String getCommandAsHex() {if (command == null) return null; return Util.bytes2HexString(command);}

        /* setter */
        public Res setCommand(byte[] bytes) {this.command = bytes; return this;}

        /**
         * Replaces any existing Data on this Res with an empty one that toSoup will include.
         */
        public Data buildData() {this.data = new Data(this); return this.data;}
        /**
         * The result is not stored on this Res, so its values never reach this Res's toSoup.
         */
        public Data newDataBuilder() {return new Data(this);}
        /**
         * Null until buildData, or a fullFromSoup call that finds "data", has run.
         */
        public Data getData() {return data;}

        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if (length!=null) soup.put("length", length);
            if (header!=null) soup.put("header", header);
            // As in Req.toSoup, the default goes in first so "command" is always present; here it
            // is 5331.
            soup.put("command", Util.hexString2Bytes("5331"));
            if (command!=null) soup.put("command", command);
            if (data!=null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Follows the same in-place rules as Req.fullFromSoup: values must be PacketSection,
         * command resets to 5331 before the lookup, and data is rebuilt only when a "data" key
         * exists.
         */
        public Res fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes();
            this.command = Util.hexString2Bytes("5331");
            if (soup.containsKey("command")) this.command = ((PacketSection)soup.get("command")).getBytes();
            if (soup.containsKey("data")) this.data = new Data(this)
                    .fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }

        /**
         * Holds the response body: an error code, plus an info field and its length.
         */
        public static class Data {

            /**
             * Lists one named error value, whose position 0 matches what getErrorOptionIndex
             * returns for 3030.
             */
            public enum ErrorOptions {

                OPV无错误(Util.hexString2Bytes("3030")),

                ;

                private byte[] bin;
                private ErrorOptions(byte[] bin) {this.bin = bin;}
                public byte[] getBin() {return bin;}
            }


            /**
             * Only the two-byte value 3030 is recognised by getErrorCn and getErrorOptionIndex;
             * any other bytes give null from both.
             */
            private byte[] error = null;
            /**
             * Like inputDataLen in the request, this is not checked against the actual length of
             * info.
             */
            private byte[] infoLen = null;
            private byte[] info = null;

            private Res wrapper = null;
            /**
             * Only stores the owning Res for closeBuilding; the new Data is attached to that Res
             * only when buildData or fullFromSoup assigns it.
             */
            public Data(Res wrapper) {this.wrapper = wrapper;}

            /* getter */
            public byte[] getErrorAsBin() {return error;}
            public String getErrorAsStr() {if (error == null) return null; return Arrays.toString(error);}
            public String getErrorAsHex() {if (error == null) return null; return Util.bytes2HexString(error);}

            /* setter */
            public Data setError(byte[] bytes) {this.error = bytes; return this;}

            /**
             * Returns 无错误 only when the whole hex text equals 3030; a single byte 30, or three
             * bytes 303030, gives null.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                return null;
            }

            /**
             * Returns 0 for 3030 and null otherwise, including when error is unset.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                return null;
            }


            /* getter */
            public byte[] getInfoLenAsBin() {return infoLen;}
            public String getInfoLenAsStr() {if (infoLen == null) return null; return Arrays.toString(infoLen);}
            public String getInfoLenAsHex() {if (infoLen == null) return null; return Util.bytes2HexString(infoLen);}

            /* setter */
            public Data setInfoLen(byte[] bytes) {this.infoLen = bytes; return this;}

            /* getter */
            public byte[] getInfoAsBin() {return info;}
            public String getInfoAsStr() {if (info == null) return null; return Arrays.toString(info);}
            public String getInfoAsHex() {if (info == null) return null; return Util.bytes2HexString(info);}

            /* setter */
            public Data setInfo(byte[] bytes) {this.info = bytes; return this;}

            /**
             * Hands back the owning Res for further chaining.
             */
            public Res closeBuilding() {return this.wrapper;}

            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                // error$option is written whenever error is set, so it holds null for any code
                // other than 3030.
                if (error!=null) { soup.put("error", error); soup.put("error$option", getErrorOptionIndex()); }
                if (infoLen!=null) soup.put("infoLen", infoLen);
                if (info!=null) soup.put("info", info);
                return soup;
            }

            /**
             * Replaces only the fields whose keys are present, so missing ones keep their values;
             * each present value must be a PacketSection, and a null value throws at getBytes.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if (soup.containsKey("error")) this.error = ((PacketSection)soup.get("error")).getBytes();
                if (soup.containsKey("infoLen")) this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
                if (soup.containsKey("info")) this.info = ((PacketSection)soup.get("info")).getBytes();
                return this;
            }
        }
    }
}
