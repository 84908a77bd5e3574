/*
 * Holds the request and response fields of one command exchange as byte arrays and converts them
 * to and from string-keyed maps. Req and Res each keep length, header and command bytes plus an
 * optional Data body. A body is attached through buildData and filled with chained setters, and
 * closeBuilding returns to the owner. toSoup walks the owner and then the body, putting each
 * non-null field under its field name and nesting the body map under "data". fullFromSoup reads
 * the same keys back and expects PacketSection values; command and tailSep fall back to fixed
 * bytes when absent.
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
public class DTO6C {

    /**
     * Request side. Its own fields are set with chained setters that return this Req, and its body
     * lives in at most one Data reached through getData.
     */
    public static class Req {

        /**
         * Request body. Each field has AsBin, AsStr and AsHex getters and a chained setter, and
         * the fields are independent byte arrays with no length checks between them.
         */
        public static class Data {

            /**
             * Codes accepted in the certificateModel field. Declaration order matches the index
             * getCertificateModelOptionIndex returns, so the first constant is 0 and the second 1.
             */
            public enum CertificateModelOptions {

                OPV证书序号(Util.hexString2Bytes("30")),

                OPV证书DN(Util.hexString2Bytes("31"));

                /**
                 * Bytes for the constant, built once per constant when the enum loads. getBin
                 * hands out this same array, so writing into it changes the constant for every
                 * user.
                 */
                private byte[] bin;

                private CertificateModelOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }

            /**
             * All body fields start null, meaning absent: toSoup skips them and the getters below
             * return null rather than empty text.
             */
            private byte[] certificateModel = null;

            private byte[] certificateLen = null;

            private byte[] certificateSn = null;

            private byte[] certificateDn = null;

            private byte[] dataFlag = null;

            private byte[] dataLen = null;

            private byte[] inData = null;

            private byte[] tailSep = null;

            private byte[] tail = null;

            /**
             * Owning request, used only so closeBuilding can return to it at the end of a setter
             * chain.
             */
            private Req wrapper = null;

            /**
             * Keeps only the owner link; every field starts null.
             */
            public Data(final Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, as do the other AsBin getters.
             */
            public byte[] getCertificateModelAsBin() {
                return this.certificateModel;
            }

            /**
             * Renders each byte as a signed decimal through Arrays.toString. For example, bytes
             * 0x01 and 0xFF give "[1, -1]", because Java bytes are signed; this is not the hex
             * form.
             */
            public String getCertificateModelAsStr() {
                if (this.certificateModel == null) {
                    return null;
                }
                return Arrays.toString(this.certificateModel);
            }

            /**
             * Hex text from Util.bytes2HexString; the option lookups below compare exactly this
             * text against fixed digit strings.
             */
            public String getCertificateModelAsHex() {
                if (this.certificateModel == null) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateModel);
            }

            /**
             * Stores the caller's array reference without copying, so later edits to that array
             * change this field. Passing null clears the field, and the method returns this Data
             * for chaining.
             */
            public Data setCertificateModel(final byte[] bytes) {
                this.certificateModel = bytes;
                return this;
            }

            /**
             * Maps the model bytes to a label that matches the enum constant name without its
             * prefix, with a space added in the second case. Bytes matching neither code,
             * including an empty array, give null, as does an unset field.
             */
            public String getCertificateModelCn() {
                if (this.certificateModel == null) {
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
             * Gives the position of the matching constant in CertificateModelOptions, 0 or 1, or
             * null for unset or unknown bytes; toSoup stores this beside the raw bytes.
             */
            public Integer getCertificateModelOptionIndex() {
                if (this.certificateModel == null) {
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
                if (this.certificateLen == null) {
                    return null;
                }
                return Arrays.toString(this.certificateLen);
            }

            public String getCertificateLenAsHex() {
                if (this.certificateLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateLen);
            }

            /**
             * Kept as given and never checked here against certificateSn or certificateDn, so the
             * caller keeps them consistent.
             */
            public Data setCertificateLen(final byte[] bytes) {
                this.certificateLen = bytes;
                return this;
            }

            public byte[] getCertificateSnAsBin() {
                return this.certificateSn;
            }

            public String getCertificateSnAsStr() {
                if (this.certificateSn == null) {
                    return null;
                }
                return Arrays.toString(this.certificateSn);
            }

            public String getCertificateSnAsHex() {
                if (this.certificateSn == null) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateSn);
            }

            public Data setCertificateSn(final byte[] bytes) {
                this.certificateSn = bytes;
                return this;
            }

            public byte[] getCertificateDnAsBin() {
                return this.certificateDn;
            }

            public String getCertificateDnAsStr() {
                if (this.certificateDn == null) {
                    return null;
                }
                return Arrays.toString(this.certificateDn);
            }

            public String getCertificateDnAsHex() {
                if (this.certificateDn == null) {
                    return null;
                }
                return Util.bytes2HexString(this.certificateDn);
            }

            public Data setCertificateDn(final byte[] bytes) {
                this.certificateDn = bytes;
                return this;
            }

            public byte[] getDataFlagAsBin() {
                return this.dataFlag;
            }

            public String getDataFlagAsStr() {
                if (this.dataFlag == null) {
                    return null;
                }
                return Arrays.toString(this.dataFlag);
            }

            public String getDataFlagAsHex() {
                if (this.dataFlag == null) {
                    return null;
                }
                return Util.bytes2HexString(this.dataFlag);
            }

            public Data setDataFlag(final byte[] bytes) {
                this.dataFlag = bytes;
                return this;
            }

            public byte[] getDataLenAsBin() {
                return this.dataLen;
            }

            public String getDataLenAsStr() {
                if (this.dataLen == null) {
                    return null;
                }
                return Arrays.toString(this.dataLen);
            }

            public String getDataLenAsHex() {
                if (this.dataLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.dataLen);
            }

            /**
             * Nothing here recomputes dataLen from inData, so setting inData alone leaves this
             * length as it was.
             */
            public Data setDataLen(final byte[] bytes) {
                this.dataLen = bytes;
                return this;
            }

            public byte[] getInDataAsBin() {
                return this.inData;
            }

            public String getInDataAsStr() {
                if (this.inData == null) {
                    return null;
                }
                return Arrays.toString(this.inData);
            }

            public String getInDataAsHex() {
                if (this.inData == null) {
                    return null;
                }
                return Util.bytes2HexString(this.inData);
            }

            public Data setInData(final byte[] bytes) {
                this.inData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * Leaving tailSep null does not drop it from the map output, because toSoup and
             * fullFromSoup both substitute a fixed default.
             */
            public Data setTailSep(final byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(final byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the Req this body was created for without attaching the body. buildData has
             * already attached it, while a body from newDataBuilder is never attached.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh HashMap of the set fields, keyed by field name and holding the same
             * arrays, not copies. A HashMap keeps no insertion order, so its iteration order
             * cannot be relied on to follow field order.
             */
            public Map<String, Object> toSoup() {
                final Map<String, Object> soup = new HashMap<String, Object>();
                if (this.certificateModel != null) {
                    soup.put("certificateModel", this.certificateModel);
                    // The index is null when the bytes match no known code; HashMap accepts the
                    // null, so the key is still present.
                    soup.put("certificateModel$option", this.getCertificateModelOptionIndex());
                }
                if (this.certificateLen != null) {
                    soup.put("certificateLen", this.certificateLen);
                }
                if (this.certificateSn != null) {
                    soup.put("certificateSn", this.certificateSn);
                }
                if (this.certificateDn != null) {
                    soup.put("certificateDn", this.certificateDn);
                }
                if (this.dataFlag != null) {
                    soup.put("dataFlag", this.dataFlag);
                }
                if (this.dataLen != null) {
                    soup.put("dataLen", this.dataLen);
                }
                if (this.inData != null) {
                    soup.put("inData", this.inData);
                }
                // The default is put first and overwritten only when tailSep is set, so the
                // tailSep key is always present in the result.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Fills fields from a map whose values are PacketSection objects, copying out their
             * bytes. A value of any other type throws ClassCastException, and a key mapped to null
             * throws NullPointerException. Fields whose keys are missing keep their current values
             * rather than being cleared.
             */
            public Data fullFromSoup(final Map<String, Object> soup) {
                if (soup.containsKey("certificateModel")) {
                    this.certificateModel = ((PacketSection) soup.get("certificateModel"))
                            .getBytes();
                }
                if (soup.containsKey("certificateLen")) {
                    this.certificateLen = ((PacketSection) soup.get("certificateLen"))
                            .getBytes();
                }
                if (soup.containsKey("certificateSn")) {
                    this.certificateSn = ((PacketSection) soup.get("certificateSn"))
                            .getBytes();
                }
                if (soup.containsKey("certificateDn")) {
                    this.certificateDn = ((PacketSection) soup.get("certificateDn"))
                            .getBytes();
                }
                if (soup.containsKey("dataFlag")) {
                    this.dataFlag = ((PacketSection) soup.get("dataFlag"))
                            .getBytes();
                }
                if (soup.containsKey("dataLen")) {
                    this.dataLen = ((PacketSection) soup.get("dataLen"))
                            .getBytes();
                }
                if (soup.containsKey("inData")) {
                    this.inData = ((PacketSection) soup.get("inData"))
                            .getBytes();
                }
                // Reset to the default before the lookup, so a missing key yields the default
                // instead of a stale value, unlike the other fields here.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep"))
                            .getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail"))
                            .getBytes();
                }
                return this;
            }

        }

        /**
         * Outer request fields, null until set; the body is held separately in data.
         */
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        private Data data = null;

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

        /**
         * Stored as given; nothing here derives it from the size of the other fields.
         */
        public Req setLength(final byte[] bytes) {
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

        public Req setHeader(final byte[] bytes) {
            this.header = bytes;
            return this;
        }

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

        public Req setCommand(final byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new body, makes it this request's data and returns it for chaining. Any
         * earlier body is dropped, so calling this twice discards values set on the first body.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a body linked back to this request but does not store it, so getData and toSoup
         * do not see it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData runs, or fullFromSoup runs with a data key.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Puts the outer fields under their names and, when a body exists, nests the body's own
         * map under "data", so the result is two levels deep.
         */
        public Map<String, Object> toSoup() {
            final Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Command always appears: the fixed default bytes go in first and are replaced by the
            // set value when there is one. Res uses different default bytes.
            soup.put("command", Util.hexString2Bytes("3643"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the outer fields from PacketSection values and, when a data key exists, builds a
         * new body from the nested map. The unchecked cast requires that entry to be a Map with
         * String keys, whose values are also read as PacketSection. Missing outer keys keep their
         * current values.
         */
        @SuppressWarnings(value = "unchecked")
        public Req fullFromSoup(final Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length"))
                        .getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header"))
                        .getBytes();
            }
            // Set to the default before the lookup, so a map without a command key still yields
            // the default.
            this.command = Util.hexString2Bytes("3643");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command"))
                        .getBytes();
            }
            if (soup.containsKey("data")) {
                // A fresh Data replaces any existing body, so values set earlier through buildData
                // are lost when the map has a data key; without the key the old body stays.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /**
     * Response side, mirroring Req field for field: outer length, header and command, plus a Data
     * body with an error code, signature length, signature and tail.
     */
    public static class Res {

        /**
         * Response body, with the same getter, setter and map patterns as the request body.
         */
        public static class Data {

            /**
             * Known error codes. Declaration order matches getErrorOptionIndex, running from 0 for
             * the first constant to 9 for the last.
             */
            public enum ErrorOptions {

                OPV无错误(Util.hexString2Bytes("3030")),

                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),

                OPV无效的加密标识(Util.hexString2Bytes("3036")),

                OPV无效的附加模式标识(Util.hexString2Bytes("3037")),

                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),

                OPVLMK错误(Util.hexString2Bytes("3133")),

                OPV输入数据错(Util.hexString2Bytes("3135")),

                OPVDSP错误(Util.hexString2Bytes("3437")),

                OPV密钥块长度错误(Util.hexString2Bytes("3736")),

                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }

            private byte[] error = null;

            private byte[] signLen = null;

            private byte[] sign = null;

            private byte[] tailSep = null;

            private byte[] tail = null;

            /**
             * Owning response, returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(final Res wrapper) {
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
             * Accepts any bytes; whether they match a known code is checked only on read, by
             * getErrorCn and getErrorOptionIndex.
             */
            public Data setError(final byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex text of the code against each known code in turn and returns the
             * label for the first match. The label is the enum constant name without its prefix,
             * with a space added in two cases. Unset or unknown codes give null.
             */
            public String getErrorCn() {
                if (this.error == null) {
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
             * Uses the same comparisons as getErrorCn but returns the matching constant's
             * position, so the fifth constant gives 4. Each check recomputes the hex text, so an
             * unknown code runs ten conversions before returning null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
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
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 9;
                }
                return null;
            }

            public byte[] getSignLenAsBin() {
                return this.signLen;
            }

            public String getSignLenAsStr() {
                if (this.signLen == null) {
                    return null;
                }
                return Arrays.toString(this.signLen);
            }

            public String getSignLenAsHex() {
                if (this.signLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.signLen);
            }

            /**
             * Not tied to sign: setting sign leaves signLen unchanged, and the reverse also holds.
             */
            public Data setSignLen(final byte[] bytes) {
                this.signLen = bytes;
                return this;
            }

            public byte[] getSignAsBin() {
                return this.sign;
            }

            public String getSignAsStr() {
                if (this.sign == null) {
                    return null;
                }
                return Arrays.toString(this.sign);
            }

            public String getSignAsHex() {
                if (this.sign == null) {
                    return null;
                }
                return Util.bytes2HexString(this.sign);
            }

            public Data setSign(final byte[] bytes) {
                this.sign = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * As in the request body, a null tailSep is replaced by the fixed default in both map
             * conversions.
             */
            public Data setTailSep(final byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(final byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning response so a setter chain can continue on Res.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same layout as the request body. Set fields go under their names, error is paired
             * with error$option, and tailSep is always present.
             */
            public Map<String, Object> toSoup() {
                final Map<String, Object> soup = new HashMap<String, Object>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // A null here means the error bytes match none of the known codes.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.signLen != null) {
                    soup.put("signLen", this.signLen);
                }
                if (this.sign != null) {
                    soup.put("sign", this.sign);
                }
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Same contract as the request body: values must be PacketSection, missing keys leave
             * fields as they were, and tailSep falls back to the default.
             */
            public Data fullFromSoup(final Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error"))
                            .getBytes();
                }
                if (soup.containsKey("signLen")) {
                    this.signLen = ((PacketSection) soup.get("signLen"))
                            .getBytes();
                }
                if (soup.containsKey("sign")) {
                    this.sign = ((PacketSection) soup.get("sign"))
                            .getBytes();
                }
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep"))
                            .getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail"))
                            .getBytes();
                }
                return this;
            }

        }

        /**
         * Outer response fields, null until set or read from a map.
         */
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        private Data data = null;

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

        public Res setLength(final byte[] bytes) {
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

        public Res setHeader(final byte[] bytes) {
            this.header = bytes;
            return this;
        }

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

        public Res setCommand(final byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing body, as in Req.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a body that points back to this response but is not stored as its data.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same as the request's toSoup except that the default command bytes differ, so a response
         * with no command set still emits its own fixed command.
         */
        public Map<String, Object> toSoup() {
            final Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("3644"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Mirrors the request's fullFromSoup, using the response's default command and building a
         * response Data body from the nested map.
         */
        @SuppressWarnings(value = "unchecked")
        public Res fullFromSoup(final Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length"))
                        .getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header"))
                        .getBytes();
            }
            // The default is applied before the lookup, as in the request.
            this.command = Util.hexString2Bytes("3644");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command"))
                        .getBytes();
            }
            if (soup.containsKey("data")) {
                // Replaces any body set earlier with one read from the nested map.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

}
