/*
 * Holds the byte fields of a request and response message pair and converts each to and from
 * string-keyed maps. Req and Res each keep length, header and command arrays plus one nested Data
 * body. The body is reached through buildData and hands control back to its owner through
 * closeBuilding, so setter calls can be chained end to end. toSoup nests the body map under "data"
 * and adds "$option" indices for coded fields. fullFromSoup reads PacketSection values back and
 * fills command and tailSep with fixed defaults when the map lacks them. Hex text from
 * Util.bytes2HexString is compared against literal codes to produce labels and option indices.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace for the paired Req and Res types; it holds no state or methods of its
 * own.
 */
public class DTO7B {
    /**
     * Outer request message: length, header and command sit here, while the body fields live in
     * the nested Data, which keeps a back-reference to this object.
     */
    public static class Req {
        /**
         * Body fields of the request, all raw byte arrays that start as null and stay null until
         * set or filled from a map. Setters return this so calls chain, and closeBuilding hands
         * back the owning Req.
         */
        public static class Data {
            /**
             * Each constant carries the code built from its hex text, and declaration order
             * matches the indices getHashMarkOptionIndex returns (OPVSHA1 is 0, OPVSHA256 is 1,
             * OPVMD5 is 2). The getters repeat the hex literals instead of reading this enum, so a
             * new constant must be added to both string chains in the same position.
             */
            public enum HashMarkOptions {
                OPVSHA1(Util.hexString2Bytes("30")), OPVSHA256(Util.hexString2Bytes("31")), OPVMD5(Util.hexString2Bytes("32")), ;

                /**
                 * Assigned once in the constructor; getBin returns this same array object on every
                 * call, so all callers share it.
                 */
                private byte[] bin;

                HashMarkOptions(byte[] bytes) {
                    bin = bytes;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Constant order mirrors getSignatureDataTypeOptionIndex: hex 30 gives index 0
             * (OPVHASH) and hex 31 gives index 1. The getters test the hex literals directly, so a
             * change here needs the matching change there.
             */
            public enum SignatureDataTypeOptions {
                OPVHASH(Util.hexString2Bytes("30")), OPV原数据(Util.hexString2Bytes("31")), ;

                private byte[] bin;

                SignatureDataTypeOptions(byte[] bytes) {
                    bin = bytes;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Each field below holds whatever array the caller or fullFromSoup supplied, with no
             * copy and no length check; null means the field is absent and is then left out of
             * toSoup.
             */
            private byte[] signatureDataType = null;
            private byte[] hashMark = null;
            private byte[] hashData = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] privateKeyTag = null;
            private byte[] privateKeyLength = null;
            private byte[] privateKey = null;
            /**
             * Unlike the other fields, tailSep gets a default in both directions: toSoup writes
             * the bytes from hex 3139 when this is null, and fullFromSoup sets that value before
             * looking for a map entry.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owner passed to the constructor and returned by closeBuilding; nothing in this class
             * reads its fields.
             */
            private Req wrapper = null;

            /**
             * There is no null check on req, so closeBuilding returns null for a Data built with
             * null.
             */
            public Data(Req req) {
                wrapper = req;
            }

            public byte[] getSignatureDataTypeAsBin() {
                return signatureDataType;
            }

            /**
             * Gives the signed decimal list from Arrays.toString, e.g. bytes {1, -1} become "[1,
             * -1]"; bytes above 0x7F print as negatives because Java bytes are signed.
             */
            public String getSignatureDataTypeAsStr() {
                if (signatureDataType == null) {
                    return null;
                }
                return Arrays.toString(signatureDataType);
            }

            /**
             * The null check runs before delegating, so a null field gives null without reaching
             * Util.bytes2HexString.
             */
            public String getSignatureDataTypeAsHex() {
                if (signatureDataType == null) {
                    return null;
                }
                return Util.bytes2HexString(signatureDataType);
            }

            /**
             * Stores the array reference itself, so later writes to the caller's array show
             * through here; any length and content is accepted, including codes
             * getSignatureDataTypeCn cannot name.
             */
            public Data setSignatureDataType(byte[] bytes) {
                signatureDataType = bytes;
                return this;
            }

            /**
             * Converts the field to hex and compares the whole text: "30" maps to "HASH", "31" to
             * the second label, and any other text or a null field gives null. The conversion runs
             * again in each branch, so a value matching neither converts twice.
             */
            public String getSignatureDataTypeCn() {
                if (signatureDataType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(signatureDataType))) {
                    return "HASH";
                }
                if ("31".equals(Util.bytes2HexString(signatureDataType))) {
                    return "原数据";
                }
                return null;
            }

            /**
             * Supplies the "signatureDataType$option" entry in toSoup; an unrecognized code yields
             * null, which toSoup still stores under that key.
             */
            public Integer getSignatureDataTypeOptionIndex() {
                if (signatureDataType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(signatureDataType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(signatureDataType))) {
                    return 1;
                }
                return null;
            }

            public byte[] getHashMarkAsBin() {
                return hashMark;
            }

            public String getHashMarkAsStr() {
                if (hashMark == null) {
                    return null;
                }
                return Arrays.toString(hashMark);
            }

            public String getHashMarkAsHex() {
                if (hashMark == null) {
                    return null;
                }
                return Util.bytes2HexString(hashMark);
            }

            public Data setHashMark(byte[] bytes) {
                hashMark = bytes;
                return this;
            }

            /**
             * Same exact-match scheme as the signature type over three codes: hex 30, 31 and 32
             * give "SHA1", "SHA256" and "MD5". A hashMark of hex 33 fails all three tests and
             * returns null.
             */
            public String getHashMarkCn() {
                if (hashMark == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(hashMark))) {
                    return "SHA1";
                }
                if ("31".equals(Util.bytes2HexString(hashMark))) {
                    return "SHA256";
                }
                if ("32".equals(Util.bytes2HexString(hashMark))) {
                    return "MD5";
                }
                return null;
            }

            /**
             * Tests run in the same order as getHashMarkCn, so for any hashMark the label and the
             * index name the same option, e.g. hex 31 gives "SHA256" and 1.
             */
            public Integer getHashMarkOptionIndex() {
                if (hashMark == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(hashMark))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(hashMark))) {
                    return 1;
                }
                if ("32".equals(Util.bytes2HexString(hashMark))) {
                    return 2;
                }
                return null;
            }

            public byte[] getHashDataAsBin() {
                return hashData;
            }

            public String getHashDataAsStr() {
                if (hashData == null) {
                    return null;
                }
                return Arrays.toString(hashData);
            }

            public String getHashDataAsHex() {
                if (hashData == null) {
                    return null;
                }
                return Util.bytes2HexString(hashData);
            }

            /**
             * Stored as given; nothing in this class derives or verifies hashData against hashMark
             * or any length field.
             */
            public Data setHashData(byte[] bytes) {
                hashData = bytes;
                return this;
            }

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

            /**
             * No check relates dataLength to the size of infoData or hashData; callers set each
             * independently and must keep them consistent themselves.
             */
            public Data setDataLength(byte[] bytes) {
                dataLength = bytes;
                return this;
            }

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

            public Data setInfoData(byte[] bytes) {
                infoData = bytes;
                return this;
            }

            public byte[] getPrivateKeyTagAsBin() {
                return privateKeyTag;
            }

            public String getPrivateKeyTagAsStr() {
                if (privateKeyTag == null) {
                    return null;
                }
                return Arrays.toString(privateKeyTag);
            }

            public String getPrivateKeyTagAsHex() {
                if (privateKeyTag == null) {
                    return null;
                }
                return Util.bytes2HexString(privateKeyTag);
            }

            public Data setPrivateKeyTag(byte[] bytes) {
                privateKeyTag = bytes;
                return this;
            }

            public byte[] getPrivateKeyLengthAsBin() {
                return privateKeyLength;
            }

            public String getPrivateKeyLengthAsStr() {
                if (privateKeyLength == null) {
                    return null;
                }
                return Arrays.toString(privateKeyLength);
            }

            public String getPrivateKeyLengthAsHex() {
                if (privateKeyLength == null) {
                    return null;
                }
                return Util.bytes2HexString(privateKeyLength);
            }

            /**
             * Like dataLength, this is stored as given; nothing compares it with the length of
             * privateKey.
             */
            public Data setPrivateKeyLength(byte[] bytes) {
                privateKeyLength = bytes;
                return this;
            }

            public byte[] getPrivateKeyAsBin() {
                return privateKey;
            }

            public String getPrivateKeyAsStr() {
                if (privateKey == null) {
                    return null;
                }
                return Arrays.toString(privateKey);
            }

            public String getPrivateKeyAsHex() {
                if (privateKey == null) {
                    return null;
                }
                return Util.bytes2HexString(privateKey);
            }

            public Data setPrivateKey(byte[] bytes) {
                privateKey = bytes;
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

            /**
             * Setting null does not remove the entry from toSoup output; the default bytes from
             * hex 3139 are written instead.
             */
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

            /**
             * Unlike tailSep, tail has no default: when null it is simply absent from the map.
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Returns the Req given at construction so a chain can end back on the owner, e.g.
             * req.buildData().setHashMark(b).closeBuilding().toSoup(). A Data from newDataBuilder
             * also returns its Req, but that Req's data field does not point to it.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a flat map of the non-null fields under their own names, with coded fields
             * also getting a "$option" entry. Values are the stored arrays, not copies. HashMap
             * keeps no order, so the insertion sequence here fixes no field order in the result.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> map = new HashMap();
                if (signatureDataType != null) {
                    map.put("signatureDataType", signatureDataType);
                    // The index getter is called only inside the null check, so the "$option" key
                    // appears exactly when the field itself does.
                    map.put("signatureDataType$option", getSignatureDataTypeOptionIndex());
                }
                if (hashMark != null) {
                    map.put("hashMark", hashMark);
                    map.put("hashMark$option", getHashMarkOptionIndex());
                }
                if (hashData != null) {
                    map.put("hashData", hashData);
                }
                if (dataLength != null) {
                    map.put("dataLength", dataLength);
                }
                if (infoData != null) {
                    map.put("infoData", infoData);
                }
                if (privateKeyTag != null) {
                    map.put("privateKeyTag", privateKeyTag);
                }
                if (privateKeyLength != null) {
                    map.put("privateKeyLength", privateKeyLength);
                }
                if (privateKey != null) {
                    map.put("privateKey", privateKey);
                }
                // The default is written first so the check below can overwrite it under the same
                // key; reversing the two steps would let the default replace a caller's value.
                map.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    map.put("tailSep", tailSep);
                }
                if (tail != null) {
                    map.put("tail", tail);
                }
                return map;
            }

            /**
             * Each present value must be a PacketSection and is read through getBytes; a raw byte
             * array, as toSoup puts in its maps, fails the cast with ClassCastException. A key
             * mapped to null passes containsKey and then throws NullPointerException at getBytes.
             * Absent keys leave the current field untouched, so filling an already-set Data merges
             * rather than resets.
             */
            public Data fullFromSoup(Map<String, Object> map) {
                if (map.containsKey("signatureDataType")) {
                    signatureDataType = ((PacketSection) (map.get("signatureDataType"))).getBytes();
                }

                if (map.containsKey("hashMark")) {
                    hashMark = ((PacketSection) (map.get("hashMark"))).getBytes();
                }

                if (map.containsKey("hashData")) {
                    hashData = ((PacketSection) (map.get("hashData"))).getBytes();
                }

                if (map.containsKey("dataLength")) {
                    dataLength = ((PacketSection) (map.get("dataLength"))).getBytes();
                }

                if (map.containsKey("infoData")) {
                    infoData = ((PacketSection) (map.get("infoData"))).getBytes();
                }

                if (map.containsKey("privateKeyTag")) {
                    privateKeyTag = ((PacketSection) (map.get("privateKeyTag"))).getBytes();
                }

                if (map.containsKey("privateKeyLength")) {
                    privateKeyLength = ((PacketSection) (map.get("privateKeyLength"))).getBytes();
                }

                if (map.containsKey("privateKey")) {
                    privateKey = ((PacketSection) (map.get("privateKey"))).getBytes();
                }

                // Reset to the default on every call, so unlike the other fields a tailSep set
                // earlier is replaced unless the map supplies one.
                tailSep = Util.hexString2Bytes("3139");
                if (map.containsKey("tailSep")) {
                    tailSep = ((PacketSection) (map.get("tailSep"))).getBytes();
                }

                if (map.containsKey("tail")) {
                    tail = ((PacketSection) (map.get("tail"))).getBytes();
                }

                return this;
            }
        }

        /**
         * Outer fields stored by reference like the body fields; nothing here computes length from
         * the header, command or body.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Set only by buildData and fullFromSoup; toSoup nests this object's map under "data".
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Arrays.toString form, e.g. a length of bytes {0, 16} prints as "[0, 16]".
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
         * Creates a fresh Data, makes it the body toSoup will emit and returns it for chained
         * setters; calling it again discards any earlier body, including one filled by
         * fullFromSoup.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data bound to this Req without storing it, so its fields never reach this
         * Req's toSoup, and getData still returns the earlier body or null.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData runs or fullFromSoup gets a map with a "data" key.
         */
        public Data getData() {
            return data;
        }

        /**
         * Top-level map: length and header only when set, command in every case, and the body as a
         * nested map under "data". With only header set and no body, the result holds two keys,
         * "header" and "command", the latter the bytes from hex 3742.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> map = new HashMap();
            if (length != null) {
                map.put("length", length);
            }
            if (header != null) {
                map.put("header", header);
            }
            // The default command goes in first and a set command replaces it under the same key.
            map.put("command", Util.hexString2Bytes("3742"));
            if (command != null) {
                map.put("command", command);
            }
            if (data != null) {
                map.put("data", data.toSoup());
            }
            return map;
        }

        /**
         * Same PacketSection contract as the body version. The "data" value must itself be a
         * Map<String, Object>; that cast is unchecked, so wrong value types inside it only fail
         * when the body casts each entry. A new Data is created whenever the key is present,
         * replacing any existing body.
         */
        public Req fullFromSoup(Map<String, Object> map) {
            if (map.containsKey("length")) {
                length = ((PacketSection) (map.get("length"))).getBytes();
            }

            if (map.containsKey("header")) {
                header = ((PacketSection) (map.get("header"))).getBytes();
            }

            // command is reset to the hex 3742 bytes before the lookup, so a value set earlier
            // never survives a call whose map lacks "command".
            command = Util.hexString2Bytes("3742");
            if (map.containsKey("command")) {
                command = ((PacketSection) (map.get("command"))).getBytes();
            }

            if (map.containsKey("data")) {
                data = new Data(this).fullFromSoup((Map<String, Object>) map.get("data"));
            }

            return this;
        }
    }

    /**
     * Response counterpart of Req with the same layout and build flow; its default command comes
     * from hex 3743 and its body carries a result code and a signature.
     */
    public static class Res {
        /**
         * Response body: an error code with label and index lookups, signature length and bytes,
         * and the same tailSep and tail pair with the same hex 3139 default as the request body.
         */
        public static class Data {
            /**
             * Declaration order equals the indices from getErrorOptionIndex, 3030 as 0 through
             * 3830 as 8, so ordinal() and that index agree; a constant inserted anywhere but the
             * end breaks the agreement unless the index chain is renumbered to match.
             */
            public enum ErrorOptions {
                /** 3030 No error **/
                OPV无错误(Util.hexString2Bytes("3030")), 
                /** 3034 The format of the private key is incorrect. **/
                OPV私钥格式不对(Util.hexString2Bytes("3034")), 
                /** 3036 Invalid algorithm identifier **/
                OPV无效的算法标识(Util.hexString2Bytes("3036")), 
                /** 3037 Invalid additional identifier **/
                OPV无效的附加标识(Util.hexString2Bytes("3037")), 
                /** 3130 Key parity check error **/
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")), 
                /** 3135 The input data is incorrect. **/
                OPV输入数据错(Util.hexString2Bytes("3135")), 
                /** 3437 DSP error **/
                OPVDSP错误(Util.hexString2Bytes("3437")), 
                /** 3736 Public key length error **/
                OPV公钥长度错误(Util.hexString2Bytes("3736")), 
                /** 3830 Input data length error **/
                OPV输入数据长度错误(Util.hexString2Bytes("3830")), ;

                private byte[] bin;

                ErrorOptions(byte[] bytes) {
                    bin = bytes;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Null until set or filled; toSoup leaves each of these out when null, apart from
             * tailSep, which falls back to its default.
             */
            private byte[] error = null;
            private byte[] signatureLen = null;
            private byte[] signature = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            public Data(Res res) {
                wrapper = res;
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
             * Checks the full hex text of error against nine codes in enum order and returns the
             * matching label, which for 3437 is "DSP 错误" with a space. Unknown codes and a null
             * field both give null, so this result alone cannot tell them apart.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return "私钥格式不对";
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return "无效的算法标识";
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return "无效的附加标识";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "密钥奇偶校验错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return "DSP 错误";
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return "公钥长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Example: error bytes from hex 3135 fail five tests and return 5, the position of
             * OPV输入数据错. Each test reconverts the array, so an unknown code is converted nine times
             * before null is returned.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                return null;
            }

            public byte[] getSignatureLenAsBin() {
                return signatureLen;
            }

            public String getSignatureLenAsStr() {
                if (signatureLen == null) {
                    return null;
                }
                return Arrays.toString(signatureLen);
            }

            public String getSignatureLenAsHex() {
                if (signatureLen == null) {
                    return null;
                }
                return Util.bytes2HexString(signatureLen);
            }

            /**
             * Stored as given; nothing checks it against the length of signature.
             */
            public Data setSignatureLen(byte[] bytes) {
                signatureLen = bytes;
                return this;
            }

            public byte[] getSignatureAsBin() {
                return signature;
            }

            public String getSignatureAsStr() {
                if (signature == null) {
                    return null;
                }
                return Arrays.toString(signature);
            }

            public String getSignatureAsHex() {
                if (signature == null) {
                    return null;
                }
                return Util.bytes2HexString(signature);
            }

            public Data setSignature(byte[] bytes) {
                signature = bytes;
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

            /**
             * Null here again means the hex 3139 default on output, not an absent entry.
             */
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
             * Returns the owning Res so a response can be built in one chain, e.g.
             * res.buildData().setError(e).closeBuilding().
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same pattern as the request body: error adds "error$option", which is null for an
             * unknown code, other fields appear only when set, and "tailSep" is present in every
             * result.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> map = new HashMap();
                if (error != null) {
                    map.put("error", error);
                    map.put("error$option", getErrorOptionIndex());
                }
                if (signatureLen != null) {
                    map.put("signatureLen", signatureLen);
                }
                if (signature != null) {
                    map.put("signature", signature);
                }
                map.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    map.put("tailSep", tailSep);
                }
                if (tail != null) {
                    map.put("tail", tail);
                }
                return map;
            }

            /**
             * Absent keys keep current values, apart from tailSep, which falls back to the hex
             * 3139 bytes; present values must be non-null PacketSection objects.
             */
            public Data fullFromSoup(Map<String, Object> map) {
                if (map.containsKey("error")) {
                    error = ((PacketSection) (map.get("error"))).getBytes();
                }

                if (map.containsKey("signatureLen")) {
                    signatureLen = ((PacketSection) (map.get("signatureLen"))).getBytes();
                }

                if (map.containsKey("signature")) {
                    signature = ((PacketSection) (map.get("signature"))).getBytes();
                }

                tailSep = Util.hexString2Bytes("3139");
                if (map.containsKey("tailSep")) {
                    tailSep = ((PacketSection) (map.get("tailSep"))).getBytes();
                }

                if (map.containsKey("tail")) {
                    tail = ((PacketSection) (map.get("tail"))).getBytes();
                }

                return this;
            }
        }

        /**
         * Outer response fields, stored by reference and left null until set or filled from a map.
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
         * Replaces any current body with a new one bound to this Res and returns it for chaining.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Detached builder: the returned Data is never stored in this Res, so toSoup ignores it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Mirror of Req.toSoup with the hex 3743 command default; the nested body map comes from
         * this Res's own Data.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> map = new HashMap();
            if (length != null) {
                map.put("length", length);
            }
            if (header != null) {
                map.put("header", header);
            }
            map.put("command", Util.hexString2Bytes("3743"));
            if (command != null) {
                map.put("command", command);
            }
            if (data != null) {
                map.put("data", data.toSoup());
            }
            return map;
        }

        /**
         * Fills the outer fields and, when "data" is present, a new Data bound to this Res;
         * command falls back to the hex 3743 bytes when the map lacks it.
         */
        public Res fullFromSoup(Map<String, Object> map) {
            if (map.containsKey("length")) {
                length = ((PacketSection) (map.get("length"))).getBytes();
            }

            if (map.containsKey("header")) {
                header = ((PacketSection) (map.get("header"))).getBytes();
            }

            command = Util.hexString2Bytes("3743");
            if (map.containsKey("command")) {
                command = ((PacketSection) (map.get("command"))).getBytes();
            }

            if (map.containsKey("data")) {
                data = new Data(this).fullFromSoup((Map<String, Object>) map.get("data"));
            }

            return this;
        }
    }
}
