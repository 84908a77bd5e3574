/*
 * Holds the fields of one request message and one reply message as raw byte arrays, built with
 * chained setters and converted to and from string-keyed maps. Req carries length, header and
 * command bytes plus a Data payload with algorithm, fill mode, public key length, public key, data
 * length and info data. Res mirrors that frame, and its Data holds an error code, data length and
 * cipher data. toSoup writes only the non-null fields plus computed option indexes, and always
 * writes a command. fullFromSoup reads PacketSection values back in, setting a default command
 * first.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * Has no state of its own and only groups the Req and Res types, which share no fields or
 * instances with each other.
 */
public class DTO77 {
    /**
     * The request frame: three header-level byte fields and an optional payload that is attached
     * only through buildData or fullFromSoup.
     */
    public static class Req {

        /**
         * Request payload; besides its six byte fields it keeps a reference to the Req that
         * created it, used only by closeBuilding and never serialized.
         */
        public static class Data {

            /**
             * Declaration order matches getAlgorithmKeyOptionIndex, so values()[i].getBin() gives
             * bytes that map back to index i: RSA is 0 and SM2 is 1.
             */
            public enum AlgorithmKeyOptions {
                OPVRSA(Util.hexString2Bytes("30")),
                OPVSM2(Util.hexString2Bytes("31"));


                private byte[] bin;

                AlgorithmKeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Declaration order matches getFillKeyOptionIndex: the constant for hex "30" is index
             * 0 and the one for "31" is index 1.
             */
            public enum FillKeyOptions {
                OPV数据长度必须等于密钥长度(Util.hexString2Bytes("30")),
                OPVPKCS1v15填充方式(Util.hexString2Bytes("31"));


                private byte[] bin;

                FillKeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * A null field means the field is absent: toSoup leaves it out, and every AsStr, AsHex
             * and Cn getter returns null for it.
             */
            private byte[] algorithmKey = null;
            private byte[] fillKey = null;
            private byte[] publicKeyLength = null;
            private byte[] publicKey = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself and the setter stores the caller's array, so later
             * changes made through either reference are seen by the other.
             */
            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }

            /**
             * Arrays.toString renders signed decimal values, e.g. a one-byte array holding 0x31
             * gives "[49]", while getAlgorithmKeyAsHex gives "31".
             */
            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) {
                    return null;
                } else {
                    return Arrays.toString(algorithmKey);
                }
            }

            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) {
                    return null;
                } else {
                    return bytes2HexString(algorithmKey);
                }
            }

            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            /**
             * Matches on the whole hex rendering, so the array must be exactly one byte: {0x31}
             * gives "31" and so "SM2", while {0x31, 0x30} gives "3130" and falls through to null.
             */
            public String getAlgorithmKeyCn() {
                if (this.algorithmKey == null) {
                    return null;
                } else if ("30".equals(bytes2HexString(algorithmKey))) {
                    return "RSA";
                } else if ("31".equals(bytes2HexString(algorithmKey))) {
                    return "SM2";
                }
                return null;
            }

            /**
             * Returns the same index as the matching enum constant's ordinal, or null for an
             * absent or unknown code. The codes contain only decimal digits, so letter case in
             * bytes2HexString output cannot affect the match.
             */
            public Integer getAlgorithmKeyOptionIndex() {
                if (this.algorithmKey == null) {
                    return null;
                } else if ("30".equals(bytes2HexString(algorithmKey))) {
                    return 0;
                } else if ("31".equals(bytes2HexString(algorithmKey))) {
                    return 1;
                }
                return null;
            }

            public byte[] getFillKeyAsBin() {
                return fillKey;
            }

            public String getFillKeyAsStr() {
                if (fillKey == null) {
                    return null;
                } else {
                    return Arrays.toString(fillKey);
                }
            }

            public String getFillKeyAsHex() {
                if (fillKey == null) {
                    return null;
                } else {
                    return bytes2HexString(fillKey);
                }
            }

            public Data setFillKey(byte[] bytes) {
                this.fillKey = bytes;
                return this;
            }

            /**
             * Same whole-value hex match as getAlgorithmKeyCn: "30" gives the first label, "31"
             * gives the PKCS#1 v1.5 label, and anything else gives null.
             */
            public String getFillKeyCn() {
                if (this.fillKey == null) {
                    return null;
                } else if ("30".equals(bytes2HexString(fillKey))) {
                    return "数据长度必须等于密钥长度";
                } else if ("31".equals(bytes2HexString(fillKey))) {
                    return "PKCS#1 v1.5 填充方式";
                }
                return null;
            }

            /**
             * Index 0 for "30" and 1 for "31", matching the FillKeyOptions ordinals; toSoup stores
             * this result as "fillKey$option".
             */
            public Integer getFillKeyOptionIndex() {
                if (this.fillKey == null) {
                    return null;
                } else if ("30".equals(bytes2HexString(fillKey))) {
                    return 0;
                } else if ("31".equals(bytes2HexString(fillKey))) {
                    return 1;
                }
                return null;
            }

            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }

            public String getPublicKeyLengthAsStr() {
                if (publicKeyLength == null) {
                    return null;
                } else {
                    return Arrays.toString(publicKeyLength);
                }
            }

            public String getPublicKeyLengthAsHex() {
                if (publicKeyLength == null) {
                    return null;
                } else {
                    return bytes2HexString(publicKeyLength);
                }
            }

            /**
             * Stores the bytes as given; nothing in this class compares them with the length of
             * publicKey.
             */
            public Data setPublicKeyLength(byte[] bytes) {
                this.publicKeyLength = bytes;
                return this;
            }

            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }

            public String getPublicKeyAsStr() {
                if (publicKey == null) {
                    return null;
                } else {
                    return Arrays.toString(publicKey);
                }
            }

            public String getPublicKeyAsHex() {
                if (publicKey == null) {
                    return null;
                } else {
                    return bytes2HexString(publicKey);
                }
            }

            public Data setPublicKey(byte[] bytes) {
                this.publicKey = bytes;
                return this;
            }

            public byte[] getDataLengthAsBin() {
                return dataLength;
            }

            public String getDataLengthAsStr() {
                if (dataLength == null) {
                    return null;
                } else {
                    return Arrays.toString(dataLength);
                }
            }

            public String getDataLengthAsHex() {
                if (dataLength == null) {
                    return null;
                } else {
                    return bytes2HexString(dataLength);
                }
            }

            /**
             * Stored as given; nothing here derives it from infoData or checks it against that
             * array.
             */
            public Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (infoData == null) {
                    return null;
                } else {
                    return Arrays.toString(infoData);
                }
            }

            public String getInfoDataAsHex() {
                if (infoData == null) {
                    return null;
                } else {
                    return bytes2HexString(infoData);
                }
            }

            public Data setInfoData(byte[] bytes) {
                this.infoData = bytes;
                return this;
            }

            /**
             * Returns the owning Req for chained building. It does not attach this Data: only
             * buildData, which already stored it, or fullFromSoup set Req.data.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Keys are case-sensitive and must match the ones fullFromSoup reads ("AlgorithmKey"
             * but "fillKey"). Each "$option" entry holds the computed index, which is null for an
             * unknown code; HashMap accepts that null.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.algorithmKey != null) {
                    soup.put("AlgorithmKey", this.algorithmKey);
                    soup.put("AlgorithmKey$option", this.getAlgorithmKeyOptionIndex());
                }
                if (this.fillKey != null) {
                    soup.put("fillKey", this.fillKey);
                    soup.put("fillKey$option", this.getFillKeyOptionIndex());
                }
                if (this.publicKeyLength != null) {
                    soup.put("publicKeyLength", this.publicKeyLength);
                }
                if (this.publicKey != null) {
                    soup.put("publicKey", this.publicKey);
                }
                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }
                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }
                return soup;
            }


            /**
             * Each value must be a PacketSection, or the cast throws ClassCastException; a key
             * mapped to null throws NullPointerException at getBytes. Absent keys leave their
             * fields unchanged, and a null map fails at the first containsKey.
             */
            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("AlgorithmKey")) this.algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                if (soup.containsKey("fillKey")) this.fillKey = ((PacketSection) soup.get("fillKey")).getBytes();
                if (soup.containsKey("publicKeyLength")) this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                if (soup.containsKey("publicKey")) this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                if (soup.containsKey("dataLength")) this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                if (soup.containsKey("infoData")) this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                return this;
            }

        }

        /**
         * Frame-level fields; command has no default until toSoup or fullFromSoup supplies one.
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
            } else {
                return Arrays.toString(length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return bytes2HexString(length);
            }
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return bytes2HexString(command);
            }
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new Data, stores it as this Req's payload and returns it. Calling it again
         * discards the previous payload and everything set on it.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned Data points back to this Req but is not stored here, so getData and toSoup
         * do not see it unless it is attached some other way.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Keys written: "length" and "header" when set, "command" always, and "data" as a nested
         * map from Data.toSoup when a payload exists.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            {
                // Puts the default command bytes first so the key is present even when command is
                // null; the next step overwrites it when a command was set.
                soup.put("command", hexString2Bytes("3737"));
            }
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }


        /**
         * Rebuilds this Req from a map whose leaf values are PacketSection objects and whose
         * "data" entry is a nested map. Missing length or header keys keep their current values.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            {
                // Resets command to the default before reading, so a map without a "command" key
                // still leaves a command, and any earlier command is discarded.
                this.command = hexString2Bytes("3737");
            }
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // The "data" value must be a Map, or the cast throws. A fresh Data replaces any
            // existing payload, so payload fields absent from the nested map end up null.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }

    /**
     * The reply frame, with the same length, header, command and payload structure as Req but a
     * different payload and default command.
     */
    public static class Res {

        public static class Data {

            /**
             * The nine constants follow the order used by getErrorOptionIndex, so the ordinal of
             * each constant equals the index returned for its hex code, from 0 for "3030" to 8 for
             * "3830".
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的算法标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));


                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Error code, data length and cipher data, all kept as raw bytes with null meaning
             * absent.
             */
            private byte[] error = null;
            private byte[] dataLen = null;
            private byte[] cipherData = null;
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
                } else {
                    return Arrays.toString(error);
                }
            }

            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                } else {
                    return bytes2HexString(error);
                }
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the two-byte hex rendering against each known code in turn; for example
             * {0x31, 0x35} renders "3135" and returns the sixth label. A code of any other value
             * or length returns null.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(bytes2HexString(error))) {
                    return "无错误";
                } else if ("3034".equals(bytes2HexString(error))) {
                    return "公钥不符合编码规则";
                } else if ("3036".equals(bytes2HexString(error))) {
                    return "无效的算法标识";
                } else if ("3037".equals(bytes2HexString(error))) {
                    return "无效的附加标识";
                } else if ("3130".equals(bytes2HexString(error))) {
                    return "密钥奇偶校验错误";
                } else if ("3135".equals(bytes2HexString(error))) {
                    return "输入数据错";
                } else if ("3437".equals(bytes2HexString(error))) {
                    return "DSP 错误";
                } else if ("3736".equals(bytes2HexString(error))) {
                    return "密钥块长度错误";
                } else if ("3830".equals(bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Same match order as getErrorCn and the ErrorOptions ordinals: {0x31, 0x35} gives 5,
             * {0x30, 0x30} gives 0, and unknown codes give null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(bytes2HexString(error))) {
                    return 0;
                } else if ("3034".equals(bytes2HexString(error))) {
                    return 1;
                } else if ("3036".equals(bytes2HexString(error))) {
                    return 2;
                } else if ("3037".equals(bytes2HexString(error))) {
                    return 3;
                } else if ("3130".equals(bytes2HexString(error))) {
                    return 4;
                } else if ("3135".equals(bytes2HexString(error))) {
                    return 5;
                } else if ("3437".equals(bytes2HexString(error))) {
                    return 6;
                } else if ("3736".equals(bytes2HexString(error))) {
                    return 7;
                } else if ("3830".equals(bytes2HexString(error))) {
                    return 8;
                }
                return null;
            }

            public byte[] getDataLenAsBin() {
                return dataLen;
            }

            public String getDataLenAsStr() {
                if (dataLen == null) {
                    return null;
                } else {
                    return Arrays.toString(dataLen);
                }
            }

            public String getDataLenAsHex() {
                if (dataLen == null) {
                    return null;
                } else {
                    return bytes2HexString(dataLen);
                }
            }

            /**
             * Kept as given; no check ties it to the length of cipherData.
             */
            public Data setDataLen(byte[] bytes) {
                this.dataLen = bytes;
                return this;
            }

            public byte[] getCipherDataAsBin() {
                return cipherData;
            }

            public String getCipherDataAsStr() {
                if (cipherData == null) {
                    return null;
                } else {
                    return Arrays.toString(cipherData);
                }
            }

            public String getCipherDataAsHex() {
                if (cipherData == null) {
                    return null;
                } else {
                    return bytes2HexString(cipherData);
                }
            }

            public Data setCipherData(byte[] bytes) {
                this.cipherData = bytes;
                return this;
            }

            /**
             * Returns the owning Res for chaining; attachment happens only through buildData or
             * fullFromSoup.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Writes "error" together with "error$option", which is the index from
             * getErrorOptionIndex (null for an unknown code), plus "dataLen" and "cipherData" when
             * they are set.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.dataLen != null) {
                    soup.put("dataLen", this.dataLen);
                }
                if (this.cipherData != null) {
                    soup.put("cipherData", this.cipherData);
                }
                return soup;
            }


            /**
             * Same contract as the request payload: values must be PacketSection instances, null
             * values throw at getBytes, and missing keys leave fields unchanged.
             */
            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) this.error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("dataLen")) this.dataLen = ((PacketSection) soup.get("dataLen")).getBytes();
                if (soup.containsKey("cipherData")) this.cipherData = ((PacketSection) soup.get("cipherData")).getBytes();
                return this;
            }

        }

        /**
         * Reply frame fields, mirroring the request's length, header, command and payload.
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
            } else {
                return Arrays.toString(length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return bytes2HexString(length);
            }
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return bytes2HexString(command);
            }
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing reply payload with a new empty Data and returns it for chained
         * setting.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a Data tied to this Res but not stored as its payload.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Always emits "command": the default bytes for hex "3738" unless a command was set, in
         * which case the set bytes overwrite them.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            {
                soup.put("command", hexString2Bytes("3738"));
            }
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }


        /**
         * Reads a reply from PacketSection values. Length and header are kept when their keys are
         * missing, while command and payload follow the same rules as the request.
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            {
                // Default reply command, applied before the map is read so the field is never left
                // null after this call.
                this.command = hexString2Bytes("3738");
            }
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // A new payload built from the nested "data" map replaces the old one; without the
            // key, the existing payload stays.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }

}
