/*
 * Models one command's request and response as mutable holders of byte-array fields that convert
 * to and from string-keyed maps. Req and Res each hold length, header and command fields plus a
 * nested Data body. A caller sets fields through chained setters, creates the body with buildData,
 * fills it, and returns to the outer object with closeBuilding. toSoup walks the outer fields and
 * then the body, nesting the body's own map under "data" and filling in default command and
 * tail-separator bytes when they are unset. fullFromSoup reads an incoming map of PacketSection
 * values the same way and rebuilds an attached body from the nested "data" map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res are independent static nested types and share no state; the outer class only groups
 * them.
 */
public class DTO63 {

    /**
     * In the request message, null fields are left out of toSoup's map, except command, which
     * always gets a default code.
     */
    public static class Req {
        /**
         * The request body keeps a back-reference to the Req it was created for, so a chained
         * build can step back out through closeBuilding.
         */
        public static class Data {

            /**
             * These are the two codes the alg field may take. Declaration order matches the
             * indexes from getAlgOptionIndex: OPVIDEA is 0 and OPVSM1 is 1.
             */
            public static enum AlgOptions {
                OPVIDEA(Util.hexString2Bytes("30")),
                OPVSM1(Util.hexString2Bytes("31"));

                /**
                 * getBin hands out this array itself, not a copy, so callers must not write into
                 * it or every later use of the constant sees the change.
                 */
                private byte[] bin;

                private AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * These are the two codes for outputFormat. Declaration order matches
             * getOutputFormatOptionIndex, so the first constant is 0 and the second is 1.
             */
            public static enum OutputFormatOptions {
                OPV软MD5后前8与后8异或后加密密押取前4位并转为8字节的HEX格式(Util.hexString2Bytes("30")),
                OPV软MD5后取前8字节加密输出8节的BIN格式(Util.hexString2Bytes("31"));

                private byte[] bin;

                private OutputFormatOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Every body field starts as null, meaning "not set". toSoup skips a null field, and
             * fullFromSoup leaves it null unless the map has the key.
             */
            private byte[] keyType = null;
            private byte[] key = null;
            private byte[] algorithmKey = null;
            private byte[] alg = null;
            private byte[] outputFormat = null;
            private byte[] secret = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * This is fixed by the constructor and returned unchanged by closeBuilding.
             */
            private Req wrapper = null;

            /**
             * The constructor does not register the new body with the wrapper. Only Req.buildData
             * and Req.fullFromSoup store a body in the wrapper's data field.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Each ...AsBin getter returns the stored array reference, so changes made through it
             * also change what toSoup later emits.
             */
            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            /**
             * Each ...AsStr getter uses Arrays.toString, which prints signed decimals. For
             * example, a two-byte array holding 48 and 49 gives "[48, 49]", and a byte of 0xFF
             * prints as -1. A null field returns null instead of the string "null".
             */
            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                }
                return Arrays.toString(keyType);
            }

            /**
             * Each ...AsHex getter delegates the formatting to Util.bytes2HexString and checks for
             * null first, so an unset field gives null rather than reaching the helper.
             */
            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyType);
            }

            /**
             * Each setter keeps the caller's array by reference, with no copy and no length check,
             * and returns this so calls can be chained.
             */
            public Data setKeyType(byte[] bytes){
                this.keyType = bytes;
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

            public Data setKey(byte[] bytes){
                this.key = bytes;
                return this;
            }


            /**
             * The field is named algorithmKey, but both toSoup and fullFromSoup use the map key
             * "AlgorithmKey", with a capital A. Anything that builds or reads these maps must use
             * that spelling.
             */
            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(algorithmKey);
            }

            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(algorithmKey);
            }

            public Data setAlgorithmKey(byte[] bytes){
                this.algorithmKey = bytes;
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

            public Data setAlg(byte[] bytes){
                this.alg = bytes;
                return this;
            }

            /**
             * The label is chosen by comparing the hex of the whole array, so only a value whose
             * full hex is exactly "30" or "31" matches. A longer array, or any other code, gives
             * null. A null result therefore means either that alg is unset or that its code is
             * unknown.
             */
            public String getAlgCn() {
                if (alg == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(alg))) {
                    return "IDEA";
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return "SM1";
                }
                return null;
            }

            /**
             * This uses the same comparison as getAlgCn but returns the position in AlgOptions.
             * For example, a hex of "31" gives 1, the index of OPVSM1, and an unknown code gives
             * null.
             */
            public Integer getAlgOptionIndex() {
                if (alg == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(alg))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return 1;
                }
                return null;
            }


            public byte[] getOutputFormatAsBin() {
                return outputFormat;
            }

            public String getOutputFormatAsStr() {
                if (outputFormat == null) {
                    return null;
                }
                return Arrays.toString(outputFormat);
            }

            public String getOutputFormatAsHex() {
                if (outputFormat == null) {
                    return null;
                }
                return Util.bytes2HexString(outputFormat);
            }

            public Data setOutputFormat(byte[] bytes){
                this.outputFormat = bytes;
                return this;
            }

            /**
             * This returns the fixed description text for output-format codes "30" and "31" and
             * null for anything else, including multi-byte values whose hex is longer.
             */
            public String getOutputFormatCn() {
                if (outputFormat == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outputFormat))) {
                    return "软MD5后前8与后8异或后加密，密押取前4位并转为8字节的HEX格式";
                }
                if ("31".equals(Util.bytes2HexString(outputFormat))) {
                    return "软MD5后取前8字节加密，输出8节的BIN格式";
                }
                return null;
            }

            /**
             * This uses the same matching as getOutputFormatCn; the result is the ordinal of the
             * matching OutputFormatOptions constant, either 0 or 1, or null.
             */
            public Integer getOutputFormatOptionIndex() {
                if (outputFormat == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outputFormat))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(outputFormat))) {
                    return 1;
                }
                return null;
            }


            public byte[] getSecretAsBin() {
                return secret;
            }

            public String getSecretAsStr() {
                if (secret == null) {
                    return null;
                }
                return Arrays.toString(secret);
            }

            public String getSecretAsHex() {
                if (secret == null) {
                    return null;
                }
                return Util.bytes2HexString(secret);
            }

            public Data setSecret(byte[] bytes){
                this.secret = bytes;
                return this;
            }


            /**
             * dataLength is stored exactly as given, and nothing in this class checks it against
             * the size of infoData. The caller must keep the two consistent.
             */
            public byte[] getDataLengthAsBin() {
                return dataLength;
            }

            public String getDataLengthAsStr() {
                if (dataLength == null) {
                    return null;
                }
                return Arrays.toString(dataLength);
            }

            public String getDataLengthAsHex() {
                if (dataLength == null) {
                    return null;
                }
                return Util.bytes2HexString(dataLength);
            }

            public Data setDataLength(byte[] bytes){
                this.dataLength = bytes;
                return this;
            }


            /**
             * infoData is carried through unchanged; no padding, length prefix or encoding is
             * applied here.
             */
            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (infoData == null) {
                    return null;
                }
                return Arrays.toString(infoData);
            }

            public String getInfoDataAsHex() {
                if (infoData == null) {
                    return null;
                }
                return Util.bytes2HexString(infoData);
            }

            public Data setInfoData(byte[] bytes){
                this.infoData = bytes;
                return this;
            }


            /**
             * If tailSep is left null, toSoup still emits the default separator, so a null here
             * does not remove the separator from the output map.
             */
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

            public Data setTailSep(byte[] bytes){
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

            public Data setTail(byte[] bytes){
                this.tail = bytes;
                return this;
            }


            /**
             * This returns the wrapper whatever state it is in. The wrapper includes this body in
             * its map only if the body was created through buildData or fullFromSoup, not through
             * newDataBuilder.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * This builds a fresh HashMap on each call. The values are the raw field arrays, not
             * PacketSection objects, so the map is not in the form fullFromSoup reads.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (keyType != null) {
                    soup.put("keyType", keyType);
                }
                if (key != null) {
                    soup.put("key", key);
                }
                if (algorithmKey != null) {
                    // The capitalised key "AlgorithmKey" is intentional and matches fullFromSoup.
                    soup.put("AlgorithmKey", algorithmKey);
                }
                if (alg != null) {
                    soup.put("alg", alg);
                    // The companion "alg$option" entry is written only when alg is set. It holds
                    // null for an unrecognised code, and HashMap keeps the key with that null
                    // value.
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (outputFormat != null) {
                    soup.put("outputFormat", outputFormat);
                    // Like "alg$option", this entry may hold null when the format code is not "30"
                    // or "31".
                    soup.put("outputFormat$option", getOutputFormatOptionIndex());
                }
                if (secret != null) {
                    soup.put("secret", secret);
                }
                if (dataLength != null) {
                    soup.put("dataLength", dataLength);
                }
                if (infoData != null) {
                    soup.put("infoData", infoData);
                }
                // default separator, replaced below when one is set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // If tailSep is set, it overwrites the default put just above. Reversing the two
                // steps would make the default always win.
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    // tail has no default, so it is omitted entirely when unset.
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Each key that is present must map to a PacketSection, or the cast throws
             * ClassCastException. A missing key leaves that field's current value as it was,
             * except tailSep, which is reset to its default first. Entries ending in "$option" are
             * ignored, because the indexes are always recomputed from the codes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("AlgorithmKey")) {
                    this.algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if (soup.containsKey("outputFormat")) {
                    this.outputFormat = ((PacketSection) soup.get("outputFormat")).getBytes();
                }
                if (soup.containsKey("secret")) {
                    this.secret = ((PacketSection) soup.get("secret")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }
                // The reset before the lookup means a map without "tailSep" yields the default,
                // not whatever this body held before. For example, reusing a body whose separator
                // was set elsewhere still ends with the default bytes.
                tailSep = Util.hexString2Bytes("3139");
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
         * The outer frame fields are each optional. length and header have no default, so toSoup
         * omits them when they are null.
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

        /**
         * The length bytes are stored as given. Nothing here computes them from the body, so the
         * caller supplies a value that matches what will be sent.
         */
        public Req setLength(byte[] bytes){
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

        public Req setHeader(byte[] bytes){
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

        public Req setCommand(byte[] bytes){
            this.command = bytes;
            return this;
        }


        /**
         * This replaces any existing body with an empty one attached to this Req. Anything set on
         * the previous body no longer appears in toSoup.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * This creates a body that points back to this Req but is not stored in it. toSoup and
         * getData ignore it unless it is later attached by some other means.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * This returns null until buildData or fullFromSoup has run.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * The body appears under "data" as a nested map produced by Data.toSoup, not as the Data
         * object itself.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // default command code, replaced below when one is set
            soup.put("command", Util.hexString2Bytes("3633"));
            // A command set explicitly overwrites the default put just above.
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Like the body's version, this expects PacketSection values for the scalar keys. It keeps
         * earlier length and header values when those keys are absent, and resets command to its
         * default before reading it.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("3633");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The unchecked cast requires "data" to be a Map<String, Object> whose entries are
                // themselves PacketSection values. A new Data replaces any earlier body entirely,
                // rather than merging into it.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /**
     * The response has the same frame layout and building pattern as Req, but a different default
     * command code and a body that carries only an error code and the tail.
     */
    public static class Res {
        public static class Data {

            /**
             * These are the seven error codes the response may carry. Declaration order gives
             * indexes 0 to 6, which getErrorOptionIndex reproduces, starting with OPV无错误 at 0.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * The fields start null. Unlike tailSep, error gets no default from toSoup or
             * fullFromSoup.
             */
            private byte[] error = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * This returns the stored array itself, so callers should not modify it.
             */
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

            /**
             * The code is not checked against ErrorOptions here, so an unknown value is stored and
             * emitted unchanged.
             */
            public Data setError(byte[] bytes){
                this.error = bytes;
                return this;
            }

            /**
             * Matching uses the hex of the whole array against the seven known codes, and returns
             * null for null or any other value. For example, a hex of "3135" selects the fourth
             * label.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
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
             * This uses the same hex matching as getErrorCn, mapped onto ErrorOptions order. For
             * example, "3133" gives 2, the ordinal of OPVLMK错误, and "3830" gives 6.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                return null;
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

            /**
             * If this stays null, toSoup still emits the default separator.
             */
            public Data setTailSep(byte[] bytes){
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

            public Data setTail(byte[] bytes){
                this.tail = bytes;
                return this;
            }


            /**
             * This returns the Res given to the constructor. The body is part of that Res only if
             * it was created through buildData or fullFromSoup.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * The "error$option" entry accompanies "error" only when error is set, and it holds
             * null for a code outside ErrorOptions.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                // default separator, replaced below when one is set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    // An explicit separator overwrites the default written just above, so the
                    // order of the two puts matters.
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * The error key is read only if present, and otherwise the previous value stays. Each
             * present value must be a PacketSection.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                // This resets to the default before the lookup, so a map lacking "tailSep" never
                // leaves a stale separator behind.
                tailSep = Util.hexString2Bytes("3139");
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
         * These mirror Req's frame fields; length and header are emitted only when set.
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

        /**
         * This stores the caller's array without copying or validating it, and returns this for
         * chaining.
         */
        public Res setLength(byte[] bytes){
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

        public Res setHeader(byte[] bytes){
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

        public Res setCommand(byte[] bytes){
            this.command = bytes;
            return this;
        }


        /**
         * This discards any previous body and attaches an empty one that toSoup will include.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * This returns a body that is not stored in this Res, so it is not serialised.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * The default command code here is "3634", which differs from Req's "3633", so each side
         * gets its own code when none is set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // default command code, replaced below when one is set
            soup.put("command", Util.hexString2Bytes("3634"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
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
            // This resets command to the response default before the lookup, so an absent key
            // never keeps an earlier command.
            command = Util.hexString2Bytes("3634");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // This builds a new body from the nested map and replaces any existing one. The
                // nested map's values must be PacketSection instances, as in Data.fullFromSoup.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

}
