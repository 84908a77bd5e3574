/*
 * Models one request and its response as raw byte fields. Req carries a length, header and command
 * plus a nested Data with certificate and key fields. Res carries the same outer fields plus a
 * nested Data that starts with an error code. Callers fill either side through chained setters,
 * using buildData to attach a Data and closeBuilding to step back out to the outer object. toSoup
 * flattens an object into a HashMap keyed by field name, with Data nested under "data", while
 * fullFromSoup reads such a map back and expects PacketSection values; both fill in a default
 * command and tail separator.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own and only groups the Req and Res types, which share no fields and are
 * built and read independently of each other.
 */
public class DTO6BXF {
    /**
     * The outgoing side. Its own fields are length, header and command, and its body lives in a
     * nested Data that keeps a back reference to this Req so builder chains can return here.
     */
    public static class Req {
        public static class Data {
            /**
             * Lists the two accepted certificateModel values, each holding its byte form. Their
             * declaration order matches the indexes that getCertificateModelOptionIndex returns: 0
             * for the first constant and 1 for the second.
             */
            public enum CertificateModelOptions {
                OPV证书序号(Util.hexString2Bytes("30")),
                OPV证书DN(Util.hexString2Bytes("31"));

                /**
                 * Filled once by the constructor from the hex text given for each constant, so
                 * each constant's bytes are fixed when the enum is loaded.
                 */
                private byte[] bin;
                CertificateModelOptions(byte[] _bin) {
                    this.bin = _bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }
            
            /**
             * Every body field starts as null, and null means "not present". The getters then
             * return null, and toSoup leaves the key out of the map, except for tailSep, which
             * falls back to a default.
             */
            private byte[] pFlag = null;
            private byte[] certificateModel = null;
            private byte[] certificateLen = null;
            private byte[] certificateSn = null;
            private byte[] certificateDn = null;
            private byte[] keyLen = null;
            private byte[] key = null;
            private byte[] keyType = null;
            /**
             * The only body field with a fallback: toSoup and fullFromSoup both use the bytes of
             * hex "3139" when no value is present.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * The Req that created this Data. closeBuilding hands it back, but holding it here
             * does not make the Req point at this Data; only buildData and fullFromSoup set that
             * link.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, so changes a caller makes to it show up
             * in this object and in later toSoup maps. The same holds for every AsBin getter here.
             */
            public byte[] getPFlagAsBin() {
                return this.pFlag;
            }

            /**
             * Arrays.toString renders signed decimal bytes, so a single byte 0x30 comes out as
             * "[48]". Use the AsHex form when comparing against the hex codes this class uses.
             */
            public String getPFlagAsStr() {
                if (null == this.pFlag) {
                    return null;
                }
                return Arrays.toString(this.pFlag);
            }

            public String getPFlagAsHex() {
                if (null == this.pFlag) {
                    return null;
                }
                return Util.bytes2HexString(this.pFlag);
            }

            /**
             * Stores the given array as is, with no length or content check, and returns this Data
             * so setters can be chained. Passing null removes the field from later toSoup output.
             */
            public Data setPFlag(byte[] bytes) {
                this.pFlag = bytes;
                return this;
            }

            public byte[] getCertificateModelAsBin() {
                return this.certificateModel;
            }

            public String getCertificateModelAsStr() {
                if (null == this.certificateModel) {
                    return null;
                }
                return Arrays.toString(this.certificateModel);
            }

            public String getCertificateModelAsHex() {
                if (null == this.certificateModel) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateModel);
            }

            public Data setCertificateModel(byte[] bytes) {
                this.certificateModel = bytes;
                return this;
            }

            /**
             * Maps the model bytes to a Chinese label by comparing their hex text with "30"
             * (certificate serial number) and "31" (certificate DN). The whole array is compared,
             * so a two-byte value never matches, and any unlisted value gives null.
             */
            public String getCertificateModelCn() {
                if (null == this.certificateModel) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(this.certificateModel))) {
                    return "证书序号";
                }
                if ("31".equals(Util.bytes2HexString(this.certificateModel))) {
                    return "证书 DN";
                }
                return null;
            }

            /**
             * Gives the position of the matching CertificateModelOptions constant: 0 for hex "30",
             * 1 for "31". It returns null both when the field is unset and when the bytes match
             * neither, so callers cannot tell those cases apart from this value alone.
             */
            public Integer getCertificateModelOptionIndex() {
                if (null == this.certificateModel) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(this.certificateModel))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(this.certificateModel))) {
                    return 1;
                }
                return null;
            }

            public byte[] getCertificateLenAsBin() {
                return this.certificateLen;
            }

            public String getCertificateLenAsStr() {
                if (null == this.certificateLen) {
                    return null;
                }
                return Arrays.toString(this.certificateLen);
            }

            public String getCertificateLenAsHex() {
                if (null == this.certificateLen) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateLen);
            }

            /**
             * The length is kept exactly as given. Nothing here computes it from certificateSn or
             * certificateDn or checks it against their sizes, so the caller must keep them
             * consistent.
             */
            public Data setCertificateLen(byte[] bytes) {
                this.certificateLen = bytes;
                return this;
            }

            public byte[] getCertificateSnAsBin() {
                return this.certificateSn;
            }

            public String getCertificateSnAsStr() {
                if (null == this.certificateSn) {
                    return null;
                }
                return Arrays.toString(this.certificateSn);
            }

            public String getCertificateSnAsHex() {
                if (null == this.certificateSn) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateSn);
            }

            /**
             * Both certificateSn and certificateDn may be set at once, and neither is tied to
             * certificateModel here. toSoup emits whichever is non-null, whatever model was
             * chosen.
             */
            public Data setCertificateSn(byte[] bytes) {
                this.certificateSn = bytes;
                return this;
            }

            public byte[] getCertificateDnAsBin() {
                return this.certificateDn;
            }

            public String getCertificateDnAsStr() {
                if (null == this.certificateDn) {
                    return null;
                }
                return Arrays.toString(this.certificateDn);
            }

            public String getCertificateDnAsHex() {
                if (null == this.certificateDn) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateDn);
            }

            public Data setCertificateDn(byte[] bytes) {
                this.certificateDn = bytes;
                return this;
            }

            public byte[] getKeyLenAsBin() {
                return this.keyLen;
            }

            public String getKeyLenAsStr() {
                if (null == this.keyLen) {
                    return null;
                }
                return Arrays.toString(this.keyLen);
            }

            public String getKeyLenAsHex() {
                if (null == this.keyLen) {
                    return null;
                }
                return Util.bytes2HexString(this.keyLen);
            }

            /**
             * Like certificateLen, keyLen is stored as given and is not checked against the size
             * of key.
             */
            public Data setKeyLen(byte[] bytes) {
                this.keyLen = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return this.key;
            }

            public String getKeyAsStr() {
                if (null == this.key) {
                    return null;
                }
                return Arrays.toString(this.key);
            }

            public String getKeyAsHex() {
                if (null == this.key) {
                    return null;
                }
                return Util.bytes2HexString(this.key);
            }

            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }

            public byte[] getKeyTypeAsBin() {
                return this.keyType;
            }

            public String getKeyTypeAsStr() {
                if (null == this.keyType) {
                    return null;
                }
                return Arrays.toString(this.keyType);
            }

            public String getKeyTypeAsHex() {
                if (null == this.keyType) {
                    return null;
                }
                return Util.bytes2HexString(this.keyType);
            }

            public Data setKeyType(byte[] bytes) {
                this.keyType = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a builder chain by returning the owning Req, e.g.
             * req.buildData().setPFlag(f).closeBuilding().setHeader(h).
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Copies each non-null field into a new HashMap under its field name, storing the
             * arrays themselves rather than copies. Each call builds a fresh map, so later edits
             * to the map do not reach this object.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.pFlag) {
                    soup.put("pFlag", this.pFlag);
                }
                if (null != this.certificateModel) {
                    soup.put("certificateModel", this.certificateModel);
                    // Adds a companion "$option" entry holding the index from
                    // getCertificateModelOptionIndex. For unrecognised model bytes that index is
                    // null, and HashMap stores the null value under the key rather than leaving
                    // the key out.
                    soup.put("certificateModel$option", this.getCertificateModelOptionIndex());
                }
                if (null != this.certificateLen) {
                    soup.put("certificateLen", this.certificateLen);
                }
                if (null != this.certificateSn) {
                    soup.put("certificateSn", this.certificateSn);
                }
                if (null != this.certificateDn) {
                    soup.put("certificateDn", this.certificateDn);
                }
                if (null != this.keyLen) {
                    soup.put("keyLen", this.keyLen);
                }
                if (null != this.key) {
                    soup.put("key", this.key);
                }
                if (null != this.keyType) {
                    soup.put("keyType", this.keyType);
                }
                // Puts the default tail separator in first so that a set tailSep overwrites it in
                // the next step. The key is therefore always present in the output.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Reads fields back from a parsed map. Each present value must be a PacketSection,
             * whose bytes are taken; a raw byte[] such as toSoup stores would fail the cast with a
             * ClassCastException. Keys that are absent leave the current field values untouched,
             * and "$option" entries are ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("pFlag")) {
                    this.pFlag = ((PacketSection) soup.get("pFlag")).getBytes();
                }
                if (soup.containsKey("certificateModel")) {
                    this.certificateModel = ((PacketSection) soup.get("certificateModel")).getBytes();
                }
                if (soup.containsKey("certificateLen")) {
                    this.certificateLen = ((PacketSection) soup.get("certificateLen")).getBytes();
                }
                if (soup.containsKey("certificateSn")) {
                    this.certificateSn = ((PacketSection) soup.get("certificateSn")).getBytes();
                }
                if (soup.containsKey("certificateDn")) {
                    this.certificateDn = ((PacketSection) soup.get("certificateDn")).getBytes();
                }
                if (soup.containsKey("keyLen")) {
                    this.keyLen = ((PacketSection) soup.get("keyLen")).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                // Unlike the other fields, tailSep is reset to its default before the key check,
                // so a value set earlier on this Data is replaced even when the map has no
                // "tailSep" entry.
                this.tailSep = Util.hexString2Bytes("3139");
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
         * Outer fields of the request; null means absent, as in Data. The data field is only set
         * through buildData or fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * The length is stored as given and is never computed from header, command or data, so the
         * caller must keep it in step with the encoded body.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh Data bound to this Req, stores it as the body and returns it for
         * chaining. Calling it again throws away the previous body and its fields.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a new Data wired back to this Req but not stored in it, so getData and toSoup do
         * not see it. Calling closeBuilding on it still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData or fullFromSoup with a "data" entry has run.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Builds a map of the outer fields and, if a body exists, nests the body's own toSoup map
         * under "data" instead of flattening it into this map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            // The default command bytes go in first so that an explicitly set command replaces
            // them. Every request map therefore carries a "command" entry.
            soup.put("command", Util.hexString2Bytes("3642"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fills this Req from a parsed map, with the same PacketSection requirement and
         * leave-untouched rule for absent keys as Data.fullFromSoup.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // command is reset to the request default before the map is checked, so a command set
            // earlier is lost unless the map supplies one.
            this.command = Util.hexString2Bytes("3642");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" value is cast unchecked to a map and decoded into a brand-new Data,
                // which replaces any existing body. If that value is not a Map, the cast fails
                // with a ClassCastException.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            
            return this;
        }
    }

    /**
     * The incoming side. It mirrors Req's structure and builder methods, but its body holds result
     * fields and its default command differs.
     */
    public static class Res {
        public static class Data {
            /**
             * Lists the eleven error codes the response can carry, each as two bytes. Their
             * declaration order matches the indexes 0 to 10 that getErrorOptionIndex returns, so a
             * change to one must be made in both places.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的加密标识(Util.hexString2Bytes("3036")),
                OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV输入的数据格式错误(Util.hexString2Bytes("3231")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;
                ErrorOptions(byte[] _bin) {
                    this.bin = _bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }
            
            /**
             * Response body fields, all null until set or read from a map. Apart from tailSep,
             * none gets a default.
             */
            private byte[] error = null;
            private byte[] oDataLen = null;
            private byte[] oData = null;
            private byte[] lmkHead = null;
            private byte[] lmk = null;
            private byte[] keyCheck = null;
            private byte[] orgCodeLen = null;
            private byte[] orgCode = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return this.error;
            }

            public String getErrorAsStr() {
                if (null == this.error) {
                    return null;
                }
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if (null == this.error) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            /**
             * Stores the code bytes unchecked. Codes outside ErrorOptions are kept and emitted,
             * and only the label and index lookups return null for them.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Maps the two-byte code to its Chinese message by comparing the hex text of the whole
             * array. For example, hex "3030" gives 无错误, meaning "no error". Unknown codes and
             * codes of the wrong length give null.
             */
            public String getErrorCn() {
                if (null == this.error) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return "公钥不符合编码规则";
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return "无效的加密标识";
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return "无效的附加模式标识";
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "密钥奇偶校验错误";
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "输入的数据格式错误";
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return "DSP 错误";
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Returns the position of the matching ErrorOptions constant, e.g. "3133" gives 5
             * because it is the sixth constant declared. It returns null for an unset or unknown
             * code.
             */
            public Integer getErrorOptionIndex() {
                if (null == this.error) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return 9;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 10;
                }
                return null;
            }

            public byte[] getODataLenAsBin() {
                return this.oDataLen;
            }

            public String getODataLenAsStr() {
                if (null == this.oDataLen) {
                    return null;
                }
                return Arrays.toString(this.oDataLen);
            }

            public String getODataLenAsHex() {
                if (null == this.oDataLen) {
                    return null;
                }
                return Util.bytes2HexString(this.oDataLen);
            }

            /**
             * Stored as given. Nothing here links oDataLen to the size of oData.
             */
            public Data setODataLen(byte[] bytes) {
                this.oDataLen = bytes;
                return this;
            }

            public byte[] getODataAsBin() {
                return this.oData;
            }

            public String getODataAsStr() {
                if (null == this.oData) {
                    return null;
                }
                return Arrays.toString(this.oData);
            }

            public String getODataAsHex() {
                if (null == this.oData) {
                    return null;
                }
                return Util.bytes2HexString(this.oData);
            }

            public Data setOData(byte[] bytes) {
                this.oData = bytes;
                return this;
            }

            public byte[] getLmkHeadAsBin() {
                return this.lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (null == this.lmkHead) {
                    return null;
                }
                return Arrays.toString(this.lmkHead);
            }

            public String getLmkHeadAsHex() {
                if (null == this.lmkHead) {
                    return null;
                }
                return Util.bytes2HexString(this.lmkHead);
            }

            /**
             * lmkHead and lmk are separate fields. They are written to and read from the map under
             * their own keys, and nothing here joins or checks them together.
             */
            public Data setLmkHead(byte[] bytes) {
                this.lmkHead = bytes;
                return this;
            }

            public byte[] getLmkAsBin() {
                return this.lmk;
            }

            public String getLmkAsStr() {
                if (null == this.lmk) {
                    return null;
                }
                return Arrays.toString(this.lmk);
            }

            public String getLmkAsHex() {
                if (null == this.lmk) {
                    return null;
                }
                return Util.bytes2HexString(this.lmk);
            }

            public Data setLmk(byte[] bytes) {
                this.lmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return this.keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (null == this.keyCheck) {
                    return null;
                }
                return Arrays.toString(this.keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (null == this.keyCheck) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheck);
            }

            /**
             * The check bytes are kept exactly as given. Nothing in this class computes or
             * verifies them against lmk.
             */
            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getOrgCodeLenAsBin() {
                return this.orgCodeLen;
            }

            public String getOrgCodeLenAsStr() {
                if (null == this.orgCodeLen) {
                    return null;
                }
                return Arrays.toString(this.orgCodeLen);
            }

            public String getOrgCodeLenAsHex() {
                if (null == this.orgCodeLen) {
                    return null;
                }
                return Util.bytes2HexString(this.orgCodeLen);
            }

            /**
             * As with the other length fields, orgCodeLen is stored unchecked and is independent
             * of orgCode.
             */
            public Data setOrgCodeLen(byte[] bytes) {
                this.orgCodeLen = bytes;
                return this;
            }

            public byte[] getOrgCodeAsBin() {
                return this.orgCode;
            }

            public String getOrgCodeAsStr() {
                if (null == this.orgCode) {
                    return null;
                }
                return Arrays.toString(this.orgCode);
            }

            public String getOrgCodeAsHex() {
                if (null == this.orgCode) {
                    return null;
                }
                return Util.bytes2HexString(this.orgCode);
            }

            public Data setOrgCode(byte[] bytes) {
                this.orgCode = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Res so that builder chains can continue with the outer fields.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Copies each set response field into a new map under its field name. It follows the
             * same null-skipping rule as the request body.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.error) {
                    soup.put("error", this.error);
                    // Adds "error$option" with the ErrorOptions index. The value is null when the
                    // code is not listed.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (null != this.oDataLen) {
                    soup.put("oDataLen", this.oDataLen);
                }
                if (null != this.oData) {
                    soup.put("oData", this.oData);
                }
                if (null != this.lmkHead) {
                    soup.put("lmkHead", this.lmkHead);
                }
                if (null != this.lmk) {
                    soup.put("lmk", this.lmk);
                }
                if (null != this.keyCheck) {
                    soup.put("keyCheck", this.keyCheck);
                }
                if (null != this.orgCodeLen) {
                    soup.put("orgCodeLen", this.orgCodeLen);
                }
                if (null != this.orgCode) {
                    soup.put("orgCode", this.orgCode);
                }
                // Seeds the tail separator with the same default bytes as the request body, and a
                // set tailSep overwrites it.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Reads response fields from a parsed map whose values must be PacketSection objects.
             * Absent keys keep the current field values, and "error$option" is not read back.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("oDataLen")) {
                    this.oDataLen = ((PacketSection) soup.get("oDataLen")).getBytes();
                }
                if (soup.containsKey("oData")) {
                    this.oData = ((PacketSection) soup.get("oData")).getBytes();
                }
                if (soup.containsKey("lmkHead")) {
                    this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                }
                if (soup.containsKey("lmk")) {
                    this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
                if (soup.containsKey("orgCodeLen")) {
                    this.orgCodeLen = ((PacketSection) soup.get("orgCodeLen")).getBytes();
                }
                if (soup.containsKey("orgCode")) {
                    this.orgCode = ((PacketSection) soup.get("orgCode")).getBytes();
                }
                // tailSep is reset to its default on every call, even when the map has no
                // "tailSep" entry, so an earlier value is never kept.
                this.tailSep = Util.hexString2Bytes("3139");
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
         * Outer response fields, each null until set or read. data is set only by buildData or
         * fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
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
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any current response body with a new empty Data and returns it for chaining.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a detached Data. It is not stored, so it is not part of getData or toSoup unless
         * another path attaches it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Flattens the outer response fields and nests the body map under "data", just as
         * Req.toSoup does.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            // The response default command bytes differ from the request default and are used when
            // no command is set.
            soup.put("command", Util.hexString2Bytes("3643"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Decodes a parsed response map into this Res, resetting command to the response default
         * before the map is checked.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("3643");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Builds a fresh Data from the nested map, unchecked cast, and replaces any
                // existing body. A non-Map value under "data" throws a ClassCastException.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            
            return this;
        }
    }
}
