/*
 * Holds one request and one response message for a byte-oriented command protocol, with each field
 * kept as a raw byte array and read back as bytes, as Arrays.toString text, or as hex. Req and Res
 * each wrap header fields plus a nested Data builder, and Data can return to its owner through
 * closeBuilding so calls can be chained. toSoup flattens a message into nested string-keyed maps
 * of byte arrays, skipping unset fields. fullFromSoup fills a message from a map whose values are
 * PacketSection objects. The request and the response differ in their default command bytes and in
 * their Data fields.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the two nested message types; it has no state of its own.
 */
public class DTOS6 {

    /**
     * Setters return this, so header fields can be chained before buildData hands control to the
     * nested Data builder.
     */
    public static class Req{

        /**
         * Each field is stored as it is given, and nothing here computes or checks the length
         * fields against the arrays they describe, so callers must keep publicKeyLen, orgDataLen
         * and inputDataLen consistent themselves.
         */
        public static class Data{

            /**
             * Each constant carries the bytes that getStorageTypeOptionIndex matches, and the
             * index it returns equals the constant's ordinal: hex "30" gives 0 and "31" gives 1.
             */
            public enum StorageTypeOptions{
                OPV使用内部密钥(Util.hexString2Bytes("30")),
                OPV使用外部密钥(Util.hexString2Bytes("31"));
                /**
                 * getBin returns this array itself, so a caller that writes into it changes the
                 * constant for every later user.
                 */
                private byte[] bin;
                StorageTypeOptions(byte[] bin){this.bin=bin;}
                public byte[] getBin() { return bin; }
            }

            /**
             * A null field means unset, and toSoup leaves it out of the map entirely.
             */
            private byte[] storageType = null;
            private byte[] algorithmKey = null;
            private byte[] publicKeyLen = null;
            private byte[] publicKey = null;
            private byte[] keyIndex = null;
            private byte[] orgDataLen = null;
            private byte[] orgData = null;
            private byte[] inputDataLen = null;
            private byte[] inputData = null;
            /**
             * Set by the constructor so that closeBuilding can return to the owning Req.
             */
            private Req wrapper = null;

            public Data(Req wrapper){
                this.wrapper = wrapper;
            }

            public byte[] getStorageTypeAsBin(){ return storageType; }
            /**
             * Arrays.toString renders signed decimal values, so bytes {1, -2} become "[1, -2]";
             * use the hex form to compare with option codes.
             */
            public String getStorageTypeAsStr(){ if(storageType == null) return null; return Arrays.toString(storageType); };
            public String getStorageTypeAsHex(){ if(storageType == null) return null; return Util.bytes2HexString(storageType); }
            public Data setStorageType(byte[] bytes){ storageType = bytes; return this; }
            //Chinese label of the option value
            public String getStorageTypeCn(){
                // The match is on the whole hex string, so a two-byte value such as "3030" matches
                // neither option and returns null, just like an unknown single byte.
                if(storageType == null) return null;
                if("30".equals(Util.bytes2HexString(storageType))){
                    return "使用内部密钥";
                }else if("31".equals(Util.bytes2HexString(storageType))){
                    return "使用外部密钥";
                }else{
                    return null;
                }
            }
            /**
             * Returns null for both an unset field and an unrecognised value, so callers cannot
             * tell the two apart from this result alone.
             */
            public Integer getStorageTypeOptionIndex(){
                if(storageType == null) return null;
                if("30".equals(Util.bytes2HexString(storageType))){
                    return 0;
                }else if("31".equals(Util.bytes2HexString(storageType))){
                    return 1;
                }else{
                    return null;
                }
            }
            public byte[] getAlgorithmKeyAsBin(){ return algorithmKey; }
            public String getAlgorithmKeyAsStr(){ if(algorithmKey == null) return null; return Arrays.toString(algorithmKey); };
            public String getAlgorithmKeyAsHex(){ if(algorithmKey == null) return null; return Util.bytes2HexString(algorithmKey); }
            public Data setAlgorithmKey(byte[] bytes){ algorithmKey = bytes; return this; }
            public byte[] getPublicKeyLenAsBin(){ return publicKeyLen; }
            public String getPublicKeyLenAsStr(){ if(publicKeyLen == null) return null; return Arrays.toString(publicKeyLen); };
            public String getPublicKeyLenAsHex(){ if(publicKeyLen == null) return null; return Util.bytes2HexString(publicKeyLen); }
            /**
             * Stores the caller's array without copying, so later writes to that array show up in
             * this message.
             */
            public Data setPublicKeyLen(byte[] bytes){ publicKeyLen = bytes; return this; }
            public byte[] getPublicKeyAsBin(){ return publicKey; }
            public String getPublicKeyAsStr(){ if(publicKey == null) return null; return Arrays.toString(publicKey); };
            public String getPublicKeyAsHex(){ if(publicKey == null) return null; return Util.bytes2HexString(publicKey); }
            public Data setPublicKey(byte[] bytes){ publicKey = bytes; return this; }
            public byte[] getKeyIndexAsBin(){ return keyIndex; }
            public String getKeyIndexAsStr(){ if(keyIndex == null) return null; return Arrays.toString(keyIndex); };
            public String getKeyIndexAsHex(){ if(keyIndex == null) return null; return Util.bytes2HexString(keyIndex); }
            public Data setKeyIndex(byte[] bytes){ keyIndex = bytes; return this; }
            public byte[] getOrgDataLenAsBin(){ return orgDataLen; }
            public String getOrgDataLenAsStr(){ if(orgDataLen == null) return null; return Arrays.toString(orgDataLen); };
            public String getOrgDataLenAsHex(){ if(orgDataLen == null) return null; return Util.bytes2HexString(orgDataLen); }
            public Data setOrgDataLen(byte[] bytes){ orgDataLen = bytes; return this; }
            public byte[] getOrgDataAsBin(){ return orgData; }
            public String getOrgDataAsStr(){ if(orgData == null) return null; return Arrays.toString(orgData); };
            public String getOrgDataAsHex(){ if(orgData == null) return null; return Util.bytes2HexString(orgData); }
            public Data setOrgData(byte[] bytes){ orgData = bytes; return this; }
            public byte[] getInputDataLenAsBin(){ return inputDataLen; }
            public String getInputDataLenAsStr(){ if(inputDataLen == null) return null; return Arrays.toString(inputDataLen); };
            public String getInputDataLenAsHex(){ if(inputDataLen == null) return null; return Util.bytes2HexString(inputDataLen); }
            public Data setInputDataLen(byte[] bytes){ inputDataLen = bytes; return this; }
            public byte[] getInputDataAsBin(){ return inputData; }
            public String getInputDataAsStr(){ if(inputData == null) return null; return Arrays.toString(inputData); };
            public String getInputDataAsHex(){ if(inputData == null) return null; return Util.bytes2HexString(inputData); }
            public Data setInputData(byte[] bytes){ inputData = bytes; return this; }
            /**
             * Returns the Req this Data was created with, even when it came from newDataBuilder
             * and was never attached to that Req.
             */
            public Req closeBuilding(){ return wrapper; }

            /**
             * Values are the stored arrays themselves, not copies, and the HashMap keeps no field
             * order.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if(storageType != null) {
                    soup.put("storageType", storageType);
                    // May put a null value when storageType holds an unrecognised code, since
                    // HashMap accepts null values; the key still appears next to storageType.
                    soup.put("storageType$option", getStorageTypeOptionIndex());
                }
                if(algorithmKey != null) {
                    soup.put("algorithmKey", algorithmKey);
                }
                if(publicKeyLen != null) {
                    soup.put("publicKeyLen", publicKeyLen);
                }
                if(publicKey != null) {
                    soup.put("publicKey", publicKey);
                }
                if(keyIndex != null) {
                    soup.put("keyIndex", keyIndex);
                }
                if(orgDataLen != null) {
                    soup.put("orgDataLen", orgDataLen);
                }
                if(orgData != null) {
                    soup.put("orgData", orgData);
                }
                if(inputDataLen != null) {
                    soup.put("inputDataLen", inputDataLen);
                }
                if(inputData != null) {
                    soup.put("inputData", inputData);
                }
                return soup;
            }

            /**
             * Each value present must be a PacketSection, or the cast throws ClassCastException,
             * so a map of raw byte arrays from toSoup cannot be passed back in directly. Keys that
             * are absent leave the matching field at its current value rather than clearing it.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("storageType")) {
                    // A key that is present but mapped to null fails here with a
                    // NullPointerException, because getBytes is called on the null result.
                    storageType = ((PacketSection)soup.get("storageType")).getBytes();
                }
                if(soup.containsKey("algorithmKey")) {
                    algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
                }
                if(soup.containsKey("publicKeyLen")) {
                    publicKeyLen = ((PacketSection)soup.get("publicKeyLen")).getBytes();
                }
                if(soup.containsKey("publicKey")) {
                    publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
                }
                if(soup.containsKey("keyIndex")) {
                    keyIndex = ((PacketSection)soup.get("keyIndex")).getBytes();
                }
                if(soup.containsKey("orgDataLen")) {
                    orgDataLen = ((PacketSection)soup.get("orgDataLen")).getBytes();
                }
                if(soup.containsKey("orgData")) {
                    orgData = ((PacketSection)soup.get("orgData")).getBytes();
                }
                if(soup.containsKey("inputDataLen")) {
                    inputDataLen = ((PacketSection)soup.get("inputDataLen")).getBytes();
                }
                if(soup.containsKey("inputData")) {
                    inputData = ((PacketSection)soup.get("inputData")).getBytes();
                }
                return this;
            }
        }

        /**
         * These three header fields are stored unchecked, like the Data fields.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){ return length; }
        public String getLengthAsStr(){ if(length == null) return null; return Arrays.toString(length); };
        public String getLengthAsHex(){ if(length == null) return null; return Util.bytes2HexString(length); }
        public Req setLength(byte[] bytes){ length = bytes; return this; }
        public byte[] getHeaderAsBin(){ return header; }
        public String getHeaderAsStr(){ if(header == null) return null; return Arrays.toString(header); };
        public String getHeaderAsHex(){ if(header == null) return null; return Util.bytes2HexString(header); }
        public Req setHeader(byte[] bytes){ header = bytes; return this; }
        public byte[] getCommandAsBin(){ return command; }
        public String getCommandAsStr(){ if(command == null) return null; return Arrays.toString(command); };
        public String getCommandAsHex(){ if(command == null) return null; return Util.bytes2HexString(command); }
        public Req setCommand(byte[] bytes){ command = bytes; return this; }
        /**
         * Replaces any Data already attached, so fields set on the earlier builder no longer reach
         * toSoup.
         */
        public Data buildData(){ data = new Data(this); return data; }
        /**
         * The new Data is not stored in this Req, so toSoup ignores it unless it is attached some
         * other way.
         */
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return data; }

        /**
         * The data entry is itself a map, which gives a two-level structure with the header fields
         * at the top.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if(length != null) {
                soup.put("length", length);
            }
            if(header != null) {
                soup.put("header", header);
            }
            // Writing the default first and then overwriting it means the command key is always
            // present: it holds hex "5336" when command is unset, and the set value otherwise.
            soup.put("command", Util.hexString2Bytes("5336"));
            if(command != null) {
                soup.put("command", command);
            }
            if(data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Like Data.fullFromSoup, this needs PacketSection values and keeps length and header when
         * their keys are missing.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            // The reset happens before the lookup, so an earlier command is discarded and a map
            // without a command key yields the default rather than the old value.
            command = Util.hexString2Bytes("5336");
            if(soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")) {
                // A fresh Data is built instead of reusing the current one, so fields not in the
                // nested map come back as null; the unchecked cast requires the data entry to be a
                // Map.
                data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    /**
     * Mirrors Req field for field and method for method, but its default command is hex "5337" and
     * its Data holds only an error code.
     */
    public static class Res{

        public static class Data{

            /**
             * Only one code is enumerated, so any other error value gives a null label and a null
             * option index.
             */
            public enum ErrorOptions{
                OPV无错误(Util.hexString2Bytes("3030"));
                private byte[] bin;
                ErrorOptions(byte[] bin){this.bin=bin;}
                public byte[] getBin() { return bin; }
            }

            private byte[] error = null;
            private Res wrapper = null;

            public Data(Res wrapper){
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin(){ return error; }
            public String getErrorAsStr(){ if(error == null) return null; return Arrays.toString(error); };
            public String getErrorAsHex(){ if(error == null) return null; return Util.bytes2HexString(error); }
            public Data setError(byte[] bytes){ error = bytes; return this; }
            //Chinese label of the option value
            public String getErrorCn(){
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }else{
                    return null;
                }
            }
            /**
             * The index is 0 only when the full hex string is exactly "3030"; any other value,
             * including a one-byte "30", gives null.
             */
            public Integer getErrorOptionIndex(){
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }else{
                    return null;
                }
            }
            public Res closeBuilding(){ return wrapper; }

            /**
             * As in the request, the option entry sits next to the raw bytes and is null when the
             * code is not recognised.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if(error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                return soup;
            }

            /**
             * The error value must be a PacketSection; a missing key leaves error unchanged.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("error")) {
                    error = ((PacketSection)soup.get("error")).getBytes();
                }
                return this;
            }
        }

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){ return length; }
        public String getLengthAsStr(){ if(length == null) return null; return Arrays.toString(length); };
        public String getLengthAsHex(){ if(length == null) return null; return Util.bytes2HexString(length); }
        public Res setLength(byte[] bytes){ length = bytes; return this; }
        public byte[] getHeaderAsBin(){ return header; }
        public String getHeaderAsStr(){ if(header == null) return null; return Arrays.toString(header); };
        public String getHeaderAsHex(){ if(header == null) return null; return Util.bytes2HexString(header); }
        public Res setHeader(byte[] bytes){ header = bytes; return this; }
        public byte[] getCommandAsBin(){ return command; }
        public String getCommandAsStr(){ if(command == null) return null; return Arrays.toString(command); };
        public String getCommandAsHex(){ if(command == null) return null; return Util.bytes2HexString(command); }
        public Res setCommand(byte[] bytes){ command = bytes; return this; }
        public Data buildData(){ data = new Data(this); return data; }
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return data; }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if(length != null) {
                soup.put("length", length);
            }
            if(header != null) {
                soup.put("header", header);
            }
            // The default is written first so the command key is always present, with hex "5337"
            // unless setCommand supplied other bytes.
            soup.put("command", Util.hexString2Bytes("5337"));
            if(command != null) {
                soup.put("command", command);
            }
            if(data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        public Res fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            // The reset to "5337" comes before the lookup, so a command from an earlier call does
            // not survive a map that lacks the key.
            command = Util.hexString2Bytes("5337");
            if(soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")) {
                data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }

}
