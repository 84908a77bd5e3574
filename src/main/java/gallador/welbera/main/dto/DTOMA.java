/*
 * Models one request and its response as raw byte-array fields. Req carries length, header,
 * command and a Data body holding businessKey, alg, keyType, fullMode, MACLen, key and MACData.
 * Res carries the same envelope around a body holding an error code and a MAC. Each level has
 * fluent setters that store the given array and return the object, and getters that return the
 * array raw, as Arrays.toString text or as hex via Util. A body is attached with buildData on the
 * envelope, filled through its setters, and closed with closeBuilding; toSoup flattens an envelope
 * into a HashMap with the body nested as a map, and fullFromSoup fills fields from a map of
 * PacketSection values.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; Req and Res are static nested classes, so either can be created
 * without an instance of this class, and neither refers to the other.
 */
public class DTOMA {
    /**
     * Request envelope. When command is unset, both toSoup and fullFromSoup fall back to the fixed
     * bytes built from hex "4D41".
     */
    public static class Req {
        /**
         * Request body; every field starts null and stays null until its setter or fullFromSoup
         * assigns it, and toSoup leaves null fields out of the map.
         */
        public static class Data {
            /**
             * Each constant is built from the hex string that getAlgCn and getAlgOptionIndex
             * recognise, and its declaration position equals the index getAlgOptionIndex returns
             * for it, e.g. OPVSM4 is built from "32" and sits at position 2; getBin() can be
             * passed straight to setAlg.
             */
            public enum AlgOptions {
                OPVDES(Util.hexString2Bytes("30")),
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32")),
                OPVAES(Util.hexString2Bytes("33")),
                OPVIDEA(Util.hexString2Bytes("34")),
                OPVSM1(Util.hexString2Bytes("35")),
                OPV3DESX919(Util.hexString2Bytes("36"));

                /**
                 * getBin hands out this array itself, so a caller that writes into it changes the
                 * value seen by every later use of the constant.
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
             * Built from the two hex strings that getKeyTypeCn maps to "TAK" and "ZAK";
             * declaration order matches getKeyTypeOptionIndex, giving 0 and 1.
             */
            public enum KeyTypeOptions {
                OPVTAK(Util.hexString2Bytes("30")),
                OPVZAK(Util.hexString2Bytes("31"));

                private byte[] bin;
                KeyTypeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Constant names are the OPV prefix plus the exact text getFullModeCn returns for the
             * same code; declaration order matches getFullModeOptionIndex.
             */
            public enum FullModeOptions {
                OPV弱填充(Util.hexString2Bytes("30")),
                OPV强填充(Util.hexString2Bytes("31"));

                private byte[] bin;
                FullModeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Codes start at "31" rather than "30", so the option index is one below the last hex
             * digit: OPV8 is built from "32", getMACLenOptionIndex gives 1 for it and getMACLenCn
             * gives "8".
             */
            public enum MACLenOptions {
                OPV4(Util.hexString2Bytes("31")),
                OPV8(Util.hexString2Bytes("32")),
                OPV16(Util.hexString2Bytes("33"));

                private byte[] bin;
                MACLenOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Each field holds the exact array passed to its setter or read from a PacketSection;
             * nothing here copies it or checks its length.
             */
            private byte[]      businessKey = null;
            private byte[]      alg         = null;
            private byte[]      keyType     = null;
            private byte[]      fullMode    = null;
            private byte[]      mACLen      = null;
            private byte[]      key         = null;
            private byte[]      mACData     = null;
            /**
             * Envelope handed back by closeBuilding; set once by the constructor and never
             * reassigned.
             */
            private Req         wrapper     = null;

            /**
             * Does not register the body with the envelope; only Req.buildData and
             * Req.fullFromSoup store a new body in Req.data.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            /**
             * Arrays.toString lists the signed decimal byte values in brackets, e.g. {1, -1}
             * becomes "[1, -1]"; it does not decode the bytes as text.
             */
            public String getBusinessKeyAsStr() {
                if(businessKey == null) {
                    return null;
                }

                return Arrays.toString(businessKey);
            }

            /**
             * Null is returned before Util.bytes2HexString is reached, so an unset field never
             * goes through the hex conversion.
             */
            public String getBusinessKeyAsHex() {
                if(businessKey == null) {
                    return null;
                }

                return Util.bytes2HexString(businessKey);
            }

            /**
             * Keeps the caller's array reference, so later writes to that array show up in this
             * body; passing null clears the field and removes it from toSoup output.
             */
            public Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;

                return this;
            }

            public byte[] getAlgAsBin() {
                return alg;
            }

            public String getAlgAsStr() {
                if(alg == null) {
                    return null;
                }

                return Arrays.toString(alg);
            }

            public String getAlgAsHex() {
                if(alg == null) {
                    return null;
                }

                return Util.bytes2HexString(alg);
            }

            public Data setAlg(byte[] bytes) {
                alg = bytes;

                return this;
            }

            /**
             * Recomputes the hex string for each comparison and returns the name of the first
             * exact match; any hex form outside the seven listed codes returns null, the same as
             * an unset field.
             */
            public String getAlgCn() {
                if(alg == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(alg))) {
                    return "DES";
                }
                if("31".equals(Util.bytes2HexString(alg))) {
                    return "3DES";
                }
                if("32".equals(Util.bytes2HexString(alg))) {
                    return "SM4";
                }
                if("33".equals(Util.bytes2HexString(alg))) {
                    return "AES";
                }
                if("34".equals(Util.bytes2HexString(alg))) {
                    return "IDEA";
                }
                if("35".equals(Util.bytes2HexString(alg))) {
                    return "SM1";
                }
                if("36".equals(Util.bytes2HexString(alg))) {
                    return "3DESX919";
                }

                return null;
            }

            /**
             * Uses the same code table as getAlgCn, so the two agree: hex "34" gives "IDEA" and 4.
             * toSoup stores this result under "alg$option", where an unknown code becomes a null
             * value instead of a missing key.
             */
            public Integer getAlgOptionIndex() {
                if(alg == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(alg))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(alg))) {
                    return 1;
                }
                if("32".equals(Util.bytes2HexString(alg))) {
                    return 2;
                }
                if("33".equals(Util.bytes2HexString(alg))) {
                    return 3;
                }
                if("34".equals(Util.bytes2HexString(alg))) {
                    return 4;
                }
                if("35".equals(Util.bytes2HexString(alg))) {
                    return 5;
                }
                if("36".equals(Util.bytes2HexString(alg))) {
                    return 6;
                }

                return null;
            }

            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if(keyType == null) {
                    return null;
                }

                return Arrays.toString(keyType);
            }

            public String getKeyTypeAsHex() {
                if(keyType == null) {
                    return null;
                }

                return Util.bytes2HexString(keyType);
            }

            public Data setKeyType(byte[] bytes) {
                keyType = bytes;

                return this;
            }

            /**
             * Only two codes are known; e.g. "31" yields "ZAK" and anything else yields null.
             */
            public String getKeyTypeCn() {
                if(keyType == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(keyType))) {
                    return "TAK";
                }
                if("31".equals(Util.bytes2HexString(keyType))) {
                    return "ZAK";
                }

                return null;
            }

            /**
             * Index follows KeyTypeOptions order, so "30" gives 0 and "31" gives 1.
             */
            public Integer getKeyTypeOptionIndex() {
                if(keyType == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(keyType))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(keyType))) {
                    return 1;
                }

                return null;
            }

            public byte[] getFullModeAsBin() {
                return fullMode;
            }

            public String getFullModeAsStr() {
                if(fullMode == null) {
                    return null;
                }

                return Arrays.toString(fullMode);
            }

            public String getFullModeAsHex() {
                if(fullMode == null) {
                    return null;
                }

                return Util.bytes2HexString(fullMode);
            }

            public Data setFullMode(byte[] bytes) {
                fullMode = bytes;

                return this;
            }

            /**
             * Returns the label text as it appears in the FullModeOptions names, without the OPV
             * prefix.
             */
            public String getFullModeCn() {
                if(fullMode == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(fullMode))) {
                    return "弱填充";
                }
                if("31".equals(Util.bytes2HexString(fullMode))) {
                    return "强填充";
                }

                return null;
            }

            /**
             * Same two-code table as getFullModeCn; toSoup writes the result under
             * "fullMode$option".
             */
            public Integer getFullModeOptionIndex() {
                if(fullMode == null) {
                    return null;
                }

                if("30".equals(Util.bytes2HexString(fullMode))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(fullMode))) {
                    return 1;
                }

                return null;
            }

            public byte[] getMACLenAsBin() {
                return mACLen;
            }

            public String getMACLenAsStr() {
                if(mACLen == null) {
                    return null;
                }

                return Arrays.toString(mACLen);
            }

            public String getMACLenAsHex() {
                if(mACLen == null) {
                    return null;
                }

                return Util.bytes2HexString(mACLen);
            }

            public Data setMACLen(byte[] bytes) {
                mACLen = bytes;

                return this;
            }

            /**
             * Returns the length as a decimal string rather than a number, e.g. hex "33" gives
             * "16"; this table starts at "31" while the others start at "30".
             */
            public String getMACLenCn() {
                if(mACLen == null) {
                    return null;
                }

                if("31".equals(Util.bytes2HexString(mACLen))) {
                    return "4";
                }
                if("32".equals(Util.bytes2HexString(mACLen))) {
                    return "8";
                }
                if("33".equals(Util.bytes2HexString(mACLen))) {
                    return "16";
                }

                return null;
            }

            /**
             * Counts from the "31" code, so "31" gives 0 and "33" gives 2, matching MACLenOptions
             * order.
             */
            public Integer getMACLenOptionIndex() {
                if(mACLen == null) {
                    return null;
                }

                if("31".equals(Util.bytes2HexString(mACLen))) {
                    return 0;
                }
                if("32".equals(Util.bytes2HexString(mACLen))) {
                    return 1;
                }
                if("33".equals(Util.bytes2HexString(mACLen))) {
                    return 2;
                }

                return null;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if(key == null) {
                    return null;
                }

                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if(key == null) {
                    return null;
                }

                return Util.bytes2HexString(key);
            }

            /**
             * Unlike alg or keyType, key and MACData have no code table, so toSoup writes no
             * "$option" entry for them.
             */
            public Data setKey(byte[] bytes) {
                key = bytes;

                return this;
            }

            public byte[] getMACDataAsBin() {
                return mACData;
            }

            public String getMACDataAsStr() {
                if(mACData == null) {
                    return null;
                }

                return Arrays.toString(mACData);
            }

            public String getMACDataAsHex() {
                if(mACData == null) {
                    return null;
                }

                return Util.bytes2HexString(mACData);
            }

            public Data setMACData(byte[] bytes) {
                mACData = bytes;

                return this;
            }

            /**
             * Returns the envelope without attaching this body; a body made by Req.newDataBuilder
             * stays out of Req.data, since Req offers no setter for data.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Map keys follow the field names, except that MACLen and MACData begin with capitals,
             * and fullFromSoup reads the same spellings. Example: with only alg set to the bytes
             * of "33", the map holds "alg" mapped to that array and "alg$option" mapped to 3.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if(businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                if(alg != null) {
                    soup.put("alg",      alg);
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if(keyType != null) {
                    soup.put("keyType",  keyType);
                    soup.put("keyType$option", getKeyTypeOptionIndex());
                }
                if(fullMode != null) {
                    soup.put("fullMode", fullMode);
                    soup.put("fullMode$option", getFullModeOptionIndex());
                }
                if(mACLen != null) {
                    soup.put("MACLen",   mACLen);
                    soup.put("MACLen$option", getMACLenOptionIndex());
                }
                if(key != null) {
                    soup.put("key",      key);
                }
                if(mACData != null) {
                    soup.put("MACData",  mACData);
                }

                return soup;
            }

            /**
             * Only keys present in soup overwrite fields; other fields keep their current values.
             * Each value is cast to PacketSection, so a value of another type throws
             * ClassCastException and a key mapped to null throws NullPointerException. The
             * "$option" keys written by toSoup are never read.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("businessKey")) {
                    businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                if(soup.containsKey("alg")) {
                    alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if(soup.containsKey("keyType")) {
                    keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if(soup.containsKey("fullMode")) {
                    fullMode = ((PacketSection) soup.get("fullMode")).getBytes();
                }
                if(soup.containsKey("MACLen")) {
                    mACLen = ((PacketSection) soup.get("MACLen")).getBytes();
                }
                if(soup.containsKey("key")) {
                    key = ((PacketSection) soup.get("key")).getBytes();
                }
                if(soup.containsKey("MACData")) {
                    mACData = ((PacketSection) soup.get("MACData")).getBytes();
                }

                return this;
            }
        }

        /**
         * Envelope fields; data stays null until buildData runs, or fullFromSoup reads a map with
         * a "data" key.
         */
        private byte[]          length   = null;
        private byte[]          header   = null;
        private byte[]          command  = null;
        private Req.Data        data     = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if(length == null) {
                return null;
            }

            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if(length == null) {
                return null;
            }

            return Util.bytes2HexString(length);
        }

        /**
         * Stores the length bytes as given; nothing here recomputes them from the header or the
         * body.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;

            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if(header == null) {
                return null;
            }

            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if(header == null) {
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
            if(command == null) {
                return null;
            }

            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if(command == null) {
                return null;
            }

            return Util.bytes2HexString(command);
        }

        /**
         * Overrides the default command bytes in toSoup; setting null brings the default back into
         * the map while getCommandAsBin returns null.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;

            return this;
        }

        /**
         * Replaces any attached body with a fresh empty one, so a second call drops everything set
         * on the first body from what toSoup emits.
         */
        public Req.Data buildData() {
            data = new Req.Data(this);

            return data;
        }

        /**
         * Creates a body linked back to this envelope but leaves data unchanged, so getData and
         * toSoup ignore it.
         */
        public Req.Data newDataBuilder() {
            return new Req.Data(this);
        }

        public Req.Data getData() {
            return data;
        }

        /**
         * The default command is written first and overwritten only when command is set, so the
         * "command" key is always present; the body is nested as its own map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if(length != null) {
                soup.put("length",  length);
            }
            if(header != null) {
                soup.put("header",  header);
            }
            soup.put("command", Util.hexString2Bytes("4D41"));
            if(command != null) {
                soup.put("command", command);
            }
            if(data != null) {
                soup.put("data",    data.toSoup());
            }

            return soup;
        }

        /**
         * command is reset to the default on every call before the map is checked, while length
         * and header keep their old values when their key is absent.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4D41");
            if(soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")) {
                // The "data" entry must be a Map, or the unchecked cast throws ClassCastException;
                // a match always builds a new body that replaces the old one.
                data = new Req.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }

    }

    /**
     * Response envelope with the same layout and call order as Req; only its default command bytes
     * differ, built from hex "4D42".
     */
    public static class Res {
        /**
         * Response body; error and mAC start null and are left out of toSoup until set.
         */
        public static class Data {
            /**
             * Two-byte codes built from four-digit hex strings; declaration order matches
             * getErrorOptionIndex, from 0 for OPV无错误 to 7 for the "3830" code. The codes are not
             * consecutive, so the index cannot be worked out from a code's digits.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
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
             * Both fields keep the array reference given to setError and setMAC, or the bytes read
             * from a PacketSection in fullFromSoup.
             */
            private byte[]      error   = null;
            private byte[]      mAC     = null;
            private Res         wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if(error == null) {
                    return null;
                }

                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if(error == null) {
                    return null;
                }

                return Util.bytes2HexString(error);
            }

            /**
             * Stores the code as given; it is not checked against ErrorOptions, so an unknown code
             * only shows up as null from getErrorCn and getErrorOptionIndex.
             */
            public Data setError(byte[] bytes) {
                error = bytes;

                return this;
            }

            /**
             * The returned text matches the constant name after OPV, except that for code "3133"
             * it adds "；" between two parts that the constant name runs together.
             */
            public String getErrorCn() {
                if(error == null) {
                    return null;
                }

                if("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if("3130".equals(Util.bytes2HexString(error))) {
                    return "TAK奇偶校验错";
                }
                if("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区没有装载密钥";
                }
                if("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK错误；报告给管理员";
                }
                if("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if("3231".equals(Util.bytes2HexString(error))) {
                    return "无效的用户存储索引";
                }
                if("3236".equals(Util.bytes2HexString(error))) {
                    return "密钥方案错误";
                }
                if("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }

                return null;
            }

            /**
             * Example: an error field whose hex is "3231" gives 5; any other code, including an
             * unset field, gives null.
             */
            public Integer getErrorOptionIndex() {
                if(error == null) {
                    return null;
                }

                if("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if("3130".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if("3132".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if("3133".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if("3135".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if("3231".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if("3236".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if("3830".equals(Util.bytes2HexString(error))) {
                    return 7;
                }

                return null;
            }

            public byte[] getMACAsBin() {
                return mAC;
            }

            public String getMACAsStr() {
                if(mAC == null) {
                    return null;
                }

                return Arrays.toString(mAC);
            }

            public String getMACAsHex() {
                if(mAC == null) {
                    return null;
                }

                return Util.bytes2HexString(mAC);
            }

            /**
             * A null argument clears the MAC and removes the "MAC" key from toSoup output.
             */
            public Data setMAC(byte[] bytes) {
                mAC = bytes;

                return this;
            }

            /**
             * Returns the envelope without attaching this body; only Res.buildData and
             * Res.fullFromSoup set Res.data.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Follows Req.Data.toSoup: "error" comes paired with "error$option", while "MAC" has
             * no option entry.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if(error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if(mAC != null) {
                    soup.put("MAC",   mAC);
                }

                return soup;
            }

            /**
             * Reads only "error" and "MAC"; each must map to a PacketSection, and absent keys
             * leave the fields unchanged.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if(soup.containsKey("MAC")) {
                    mAC = ((PacketSection) soup.get("MAC")).getBytes();
                }

                return this;
            }
        }

        /**
         * Envelope fields for the response; data is null until buildData, or fullFromSoup with a
         * "data" key.
         */
        private byte[]          length   = null;
        private byte[]          header   = null;
        private byte[]          command  = null;
        private Res.Data        data     = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if(length == null) {
                return null;
            }

            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if(length == null) {
                return null;
            }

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
            if(header == null) {
                return null;
            }

            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if(header == null) {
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
            if(command == null) {
                return null;
            }

            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if(command == null) {
                return null;
            }

            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;

            return this;
        }

        /**
         * Replaces any attached body with a new empty one linked to this envelope.
         */
        public Res.Data buildData() {
            data = new Res.Data(this);

            return data;
        }

        /**
         * The returned body is not stored in data, so getData and toSoup ignore it.
         */
        public Res.Data newDataBuilder() {
            return new Res.Data(this);
        }

        public Res.Data getData() {
            return data;
        }

        /**
         * "command" is always present: the default from "4D42" is written first and overwritten
         * only when command is set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if(length != null) {
                soup.put("length",  length);
            }
            if(header != null) {
                soup.put("header",  header);
            }
            soup.put("command", Util.hexString2Bytes("4D42"));
            if(command != null) {
                soup.put("command", command);
            }
            if(data != null) {
                soup.put("data",    data.toSoup());
            }

            return soup;
        }

        /**
         * command falls back to the default on every call; length and header keep their old values
         * when their key is absent.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4D42");
            if(soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")) {
                // The "data" entry must be a Map or the cast throws ClassCastException; the new
                // body replaces any previous one.
                data = new Res.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }

    }

}
