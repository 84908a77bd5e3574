/*
 * Models one request/response pair as raw byte fields, one nested class per direction. The
 * request's inner data holds hash, origin, signature and flag sections; the response's holds an
 * error code and an info section. Each wrapper converts to and from a string-keyed "soup" map, and
 * its toSoup nests the inner data's own map under "data". The inner data is made through the
 * wrapper and keeps a reference back to it, so calls can chain from wrapper to data and back with
 * closeBuilding(). When no command is set, the request falls back to bytes from hex "8006" and the
 * response to "8007".
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the two nested types: it has no fields or methods of its own.
 */
public class DTO8006 {

    /**
     * Request side. Length, header and command are stored exactly as given, with no check that
     * length matches the rest.
     */
    public static class Req {

        /**
         * Every field starts as null, which both toSoup and the getters treat as "absent".
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * Stays null until set or read from a soup, but toSoup and fullFromSoup both supply the
         * default command bytes when it is missing.
         */
        private byte[] command = null;
        /**
         * Set only by buildData() or fullFromSoup(); newDataBuilder() leaves this untouched.
         */
        private Data data = null;

        /**
         * Returns the stored array itself, not a copy, so changes made through it alter this
         * request.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        /**
         * Arrays.toString prints signed decimal values, e.g. bytes {0x01, (byte) 0x80} give "[1,
         * -128]"; null comes back as null rather than "null".
         */
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }
        /**
         * The hex form comes from Util.bytes2HexString, which the code labels elsewhere compare
         * against four-digit hex strings.
         */
        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Stores the caller's array by reference and returns this so setters can chain.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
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
            this.header = bytes;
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
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any earlier data with a fresh, empty Data tied to this request, so fields set
         * on the old Data are no longer reachable from here.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        /**
         * The Data returned here is detached: closeBuilding() still leads back to this request,
         * but getData() and toSoup() never see it unless it is attached some other way.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return this.data;
        }

        /**
         * Builds a new map on each call; values are the stored arrays themselves, and absent
         * optional fields get no key at all.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default goes in first so the "command" key is always present; a set command then
            // overwrites it under the same key.
            soup.put("command", Util.hexString2Bytes("8006"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            // The nested map is produced at call time, so later edits to the Data only show up in
            // later calls.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }
        /**
         * Each present key must map to a PacketSection, and "data" to a Map, or the casts throw
         * ClassCastException. Missing keys leave the current fields as they are, so calling this
         * on a filled request merges rather than resets, except for command, which is always reset
         * first.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(final Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resets command to the default before the lookup, so a soup without "command" still
            // yields the default bytes and not a leftover value.
            this.command = Util.hexString2Bytes("8006");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // Always builds a new Data rather than filling an existing one, so data fields that
            // were set earlier are dropped.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup(
                    (Map<String, Object>) soup.get("data")
                );
            }
            return this;
        }
        
        /**
         * Body of the request. All seven sections are optional; toSoup writes only the ones that
         * are set, in declaration order.
         */
        public static class Data {


            private byte[] hashFlag = null;
            private byte[] hash = null;
            private byte[] originLen = null;
            private byte[] originData = null;
            private byte[] signLen = null;
            private byte[] signData = null;
            private byte[] flag = null;

            /**
             * Back-reference used only by closeBuilding(), so a chain such as
             * req.buildData().setHash(h).closeBuilding().toSoup() ends on the request.
             */
            private Req wrapper = null;

            /**
             * Builds an empty body linked to the given request; it does not set the request's data
             * field.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getHashFlagAsBin() {
                return hashFlag;
            }
            public String getHashFlagAsStr() {
                if (hashFlag == null) return null;
                return Arrays.toString(hashFlag);
            }
            public String getHashFlagAsHex() {
                if (hashFlag == null) return null;
                return Util.bytes2HexString(hashFlag);
            }
            /**
             * As with the wrapper's setters, the array is kept by reference and this is returned
             * for chaining.
             */
            public Data setHashFlag(byte[] bytes) {
                this.hashFlag = bytes;
                return this;
            }

            public byte[] getHashAsBin() {
                return hash;
            }
            public String getHashAsStr() {
                if (hash == null) return null;
                return Arrays.toString(hash);
            }
            public String getHashAsHex() {
                if (hash == null) return null;
                return Util.bytes2HexString(hash);
            }
            public Data setHash(byte[] bytes) {
                this.hash = bytes;
                return this;
            }

            public byte[] getOriginLenAsBin() {
                return originLen;
            }
            public String getOriginLenAsStr() {
                if (originLen == null) return null;
                return Arrays.toString(originLen);
            }
            public String getOriginLenAsHex() {
                if (originLen == null) return null;
                return Util.bytes2HexString(originLen);
            }
            public Data setOriginLen(byte[] bytes) {
                this.originLen = bytes;
                return this;
            }

            public byte[] getOriginDataAsBin() {
                return originData;
            }
            public String getOriginDataAsStr() {
                if (originData == null) return null;
                return Arrays.toString(originData);
            }
            public String getOriginDataAsHex() {
                if (originData == null) return null;
                return Util.bytes2HexString(originData);
            }
            public Data setOriginData(byte[] bytes) {
                this.originData = bytes;
                return this;
            }

            public byte[] getSignLenAsBin() {
                return signLen;
            }
            public String getSignLenAsStr() {
                if (signLen == null) return null;
                return Arrays.toString(signLen);
            }
            public String getSignLenAsHex() {
                if (signLen == null) return null;
                return Util.bytes2HexString(signLen);
            }
            public Data setSignLen(byte[] bytes) {
                this.signLen = bytes;
                return this;
            }

            public byte[] getSignDataAsBin() {
                return signData;
            }
            public String getSignDataAsStr() {
                if (signData == null) return null;
                return Arrays.toString(signData);
            }
            public String getSignDataAsHex() {
                if (signData == null) return null;
                return Util.bytes2HexString(signData);
            }
            public Data setSignData(byte[] bytes) {
                this.signData = bytes;
                return this;
            }

            public byte[] getFlagAsBin() {
                return flag;
            }
            public String getFlagAsStr() {
                if (flag == null) return null;
                return Arrays.toString(flag);
            }
            public String getFlagAsHex() {
                if (flag == null) return null;
                return Util.bytes2HexString(flag);
            }
            public Data setFlag(byte[] bytes) {
                this.flag = bytes;
                return this;
            }
            /**
             * Matches the flag's hex form against the two codes that FlagOptions declares; any
             * other value, including a flag of a different length, gives null just as a missing
             * flag does.
             */
            public String getFlagCn() {
                if (flag == null) return null;
                if ("0000".equals(Util.bytes2HexString(flag))) {
                    return "不返回";
                }
                if ("0001".equals(Util.bytes2HexString(flag))) {
                    return "返回";
                }
                return null;
            }
            /**
             * The declaration order must stay in step with getFlagOptionIndex, whose returned
             * numbers are these constants' ordinals: "0000" is 0 and "0001" is 1.
             */
            public enum FlagOptions {
                OPV不返回(Util.hexString2Bytes("0000")),
                OPV返回(Util.hexString2Bytes("0001"));
                private byte[] bin;
                private FlagOptions(byte[] bin) {
                    this.bin = bin;
                }
                /**
                 * Returns the enum's shared array, so writing into it changes the constant for
                 * every later user.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }
            /**
             * For example, a flag of {0x00, 0x01}, shown as hex "0001", returns 1, the ordinal of
             * OPV返回. Unmatched values return null.
             */
            public Integer getFlagOptionIndex() {
                if (flag == null) return null;
                if ("0000".equals(Util.bytes2HexString(flag))) {
                    return 0;
                }
                if ("0001".equals(Util.bytes2HexString(flag))) {
                    return 1;
                }
                return null;
            }


            /**
             * Returns the request this body was made for, whether or not that request currently
             * holds this body.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Key names match the ones fullFromSoup reads, except for the extra "flag$option"
             * entry.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.hashFlag != null) {
                    soup.put("hashFlag", this.hashFlag);
                }
                if (this.hash != null) {
                    soup.put("hash", this.hash);
                }
                if (this.originLen != null) {
                    soup.put("originLen", this.originLen);
                }
                if (this.originData != null) {
                    soup.put("originData", this.originData);
                }
                if (this.signLen != null) {
                    soup.put("signLen", this.signLen);
                }
                if (this.signData != null) {
                    soup.put("signData", this.signData);
                }
                if (this.flag != null) {
                    soup.put("flag", this.flag);
                    // The index can be null for an unmatched flag, and HashMap accepts that, so
                    // readers must allow a present key with a null value.
                    soup.put("flag$option", getFlagOptionIndex());
                }
                return soup;
            }
            /**
             * Same contract as the wrapper's reader: each present key must hold a PacketSection,
             * and keys that are absent leave their fields alone; "flag$option" is never read back.
             */
            public Data fullFromSoup(final Map<String, Object> soup) {
                if (soup.containsKey("hashFlag")) {
                    this.hashFlag = ((PacketSection) soup.get("hashFlag")).getBytes();
                }
                if (soup.containsKey("hash")) {
                    this.hash = ((PacketSection) soup.get("hash")).getBytes();
                }
                if (soup.containsKey("originLen")) {
                    this.originLen = ((PacketSection) soup.get("originLen")).getBytes();
                }
                if (soup.containsKey("originData")) {
                    this.originData = ((PacketSection) soup.get("originData")).getBytes();
                }
                if (soup.containsKey("signLen")) {
                    this.signLen = ((PacketSection) soup.get("signLen")).getBytes();
                }
                if (soup.containsKey("signData")) {
                    this.signData = ((PacketSection) soup.get("signData")).getBytes();
                }
                if (soup.containsKey("flag")) {
                    this.flag = ((PacketSection) soup.get("flag")).getBytes();
                }
                return this;
            }

        }

    }

    /**
     * Response side, with the same layout and behaviour as the request except for its default
     * command and its body fields.
     */
    public static class Res {

        private byte[] length = null;
        private byte[] header = null;
        /**
         * When unset, falls back to the bytes of hex "8007", both in toSoup and in fullFromSoup.
         */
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
            this.length = bytes;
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
            this.header = bytes;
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
            this.command = bytes;
            return this;
        }

        /**
         * Discards any previous body in favour of a new empty one, as on the request side.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Detached builder: its closeBuilding() leads back here, but this response's data field is
         * left unchanged.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return this.data;
        }

        /**
         * The "command" key is always present, holding either the default or the stored command
         * bytes.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Written before the optional override so that a missing command still produces a key.
            soup.put("command", Util.hexString2Bytes("8007"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }
        /**
         * Requires PacketSection values and a Map under "data"; absent keys keep existing values,
         * except command, which is reset to the default first.
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(final Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Without this reset, a reused response object would keep its previous command when
            // the soup has none.
            this.command = Util.hexString2Bytes("8007");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup(
                    (Map<String, Object>) soup.get("data")
                );
            }
            return this;
        }
        
        /**
         * Body of the response: an error code plus an info section and its length, with no check
         * that infoLen matches info.
         */
        public static class Data {


            private byte[] error = null;
            private byte[] infoLen = null;
            private byte[] info = null;

            /**
             * Read only by closeBuilding(); it is fixed when the body is constructed.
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
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }
            /**
             * Compares the error's hex form with each of the eleven codes in turn and returns the
             * matching label; null error or any unlisted code gives null.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return "公钥不符合编码规则";
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return "无效的加密标识";
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return "无效的附加模式标识";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "密钥奇偶校验错误";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return "DSP 错误";
                }
                if ("3439".equals(Util.bytes2HexString(error))) {
                    return "私钥错误";
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }
            /**
             * Constant order must match getErrorOptionIndex: "3030" has ordinal 0 and "3830" has
             * ordinal 10, so a new or moved code has to be changed here, in getErrorCn and in
             * getErrorOptionIndex together.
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
                OPV私钥错误(Util.hexString2Bytes("3439")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));
                private byte[] bin;
                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                /**
                 * Hands out the constant's own array, which is shared by all callers.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }
            /**
             * For example, an error whose hex form is "3133" passes the first five checks without
             * a match and returns 5, the ordinal of OPVLMK错误. Unknown codes return null.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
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
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3439".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 10;
                }
                return null;
            }

            public byte[] getInfoLenAsBin() {
                return infoLen;
            }
            public String getInfoLenAsStr() {
                if (infoLen == null) return null;
                return Arrays.toString(infoLen);
            }
            public String getInfoLenAsHex() {
                if (infoLen == null) return null;
                return Util.bytes2HexString(infoLen);
            }
            public Data setInfoLen(byte[] bytes) {
                this.infoLen = bytes;
                return this;
            }

            public byte[] getInfoAsBin() {
                return info;
            }
            public String getInfoAsStr() {
                if (info == null) return null;
                return Arrays.toString(info);
            }
            public String getInfoAsHex() {
                if (info == null) return null;
                return Util.bytes2HexString(info);
            }
            public Data setInfo(byte[] bytes) {
                this.info = bytes;
                return this;
            }


            /**
             * Gives back the owning response so a caller can keep chaining after filling the body.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Only set fields get keys; "error" brings an extra "error$option" key with it.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // The value is null when the error code is not in ErrorOptions, so the key can
                    // be present and still map to null.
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
             * Each present key must be a PacketSection or the cast throws ClassCastException;
             * "error$option" is ignored, and fields whose keys are missing are left unchanged.
             */
            public Data fullFromSoup(final Map<String, Object> soup) {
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
