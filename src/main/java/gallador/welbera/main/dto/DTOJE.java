/*
 * Holds one request/response command pair as mutable field holders whose every value is a raw byte
 * array, with plain, decimal-list and hex views of each field. The two outer holders, Req and Res,
 * each carry a length, header and command plus one nested Data object; Data points back to its
 * owning holder so fluent setter chains can return to it. Each holder converts to and from a
 * string-keyed map ("soup"): toSoup emits raw byte arrays, with nested Data emitted as its own
 * map, while fullFromSoup reads PacketSection values and copies their bytes. A few fields, such as
 * command and tailSep, take a fixed hex default when they are not set.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res holders; it has no state or behaviour of its own.
 */
public class DTOJE {
    /**
     * Request side: length, header and command at this level, with the rest of the fields in the
     * nested Data, reached through buildData or fullFromSoup.
     */
    public static class Req {

        /**
         * Request body fields, each kept as a nullable byte array; setters return this so calls
         * can be chained, and closeBuilding returns to the owning Req.
         */
        public static class Data {

            /**
             * The declaration order of these constants matches the indexes from getDcaOptionIndex
             * (OPV3DES is 0 for hex "31", OPVSM4 is 1 for hex "32"), so reordering or inserting
             * constants breaks that match.
             */
            public enum DcaOptions {
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));

                private byte[] bin;

                private DcaOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the stored array itself, not a copy, so a caller that writes into it
                 * changes the constant's value for the whole process.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Same two codes and the same ordinal-to-index match as DcaOptions, but kept in sync
             * with getScaOptionIndex instead.
             */
            public enum ScaOptions {
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));

                private byte[] bin;

                private ScaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Every field starts as null, and null means "not set": toSoup leaves that key out and
             * the As*Str and As*Hex views return null.
             */
            private byte[] zpk = null;
            private byte[] algorithmKey = null;
            private byte[] sca = null;
            private byte[] dca = null;
            private byte[] businessKey = null;
            private byte[] pinBlock = null;
            private byte[] pinBlockFormat = null;
            private byte[] account = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back-reference to the owning request, returned by closeBuilding; it is fixed at
             * construction and has no setter.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array without copying it, so a change to the returned array also
             * changes this field.
             */
            public byte[] getZpkAsBin() {
                return zpk;
            }

            /**
             * Arrays.toString gives signed decimal values, so a one-byte array holding 0x31 comes
             * back as "[49]"; this is for display only, and the hex view is the form the code
             * compares against.
             */
            public String getZpkAsStr() {
                if (this.zpk == null) {
                    return null;
                }
                return Arrays.toString(zpk);
            }

            /**
             * Null-guarded so an unset field gives null instead of passing null into
             * Util.bytes2HexString.
             */
            public String getZpkAsHex() {
                if (this.zpk == null) {
                    return null;
                }
                return Util.bytes2HexString(zpk);
            }

            /**
             * Keeps the caller's array by reference, so later changes the caller makes to it also
             * show up here; null clears the field.
             */
            public Data setZpk(byte[] bytes) {
                this.zpk = bytes;
                return this;
            }

            public byte[] getAlgorithmKeyAsBin() {
                return this.algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(algorithmKey);
            }

            public String getAlgorithmKeyAsHex() {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(algorithmKey);
            }

            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            public byte[] getScaAsBin() {
                return this.sca;
            }

            public String getScaAsStr() {
                if (this.sca == null) {
                    return null;
                }
                return Arrays.toString(sca);
            }

            public String getScaAsHex() {
                if (this.sca == null) {
                    return null;
                }
                return Util.bytes2HexString(sca);
            }

            public Data setSca(byte[] bytes) {
                this.sca = bytes;
                return this;
            }

            /**
             * Maps the stored code to an algorithm label: hex "31" gives "3DES", hex "32" gives
             * "SM4", and any other value, or an unset field, gives null.
             */
            public String getScaCn() {
                if (this.sca == null) {
                    return null;
                }

                // The comparison is an exact string match on the whole hex form, so a longer array
                // such as 0x31 0x31 (hex "3131") matches neither case.
                if ("31".equals(Util.bytes2HexString(this.sca))) {
                    return "3DES";
                }
                if ("32".equals(Util.bytes2HexString(this.sca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Gives the ScaOptions ordinal for the stored code (hex "31" gives 0, hex "32" gives
             * 1); toSoup publishes this number next to the raw bytes.
             */
            public Integer getScaOptionIndex() {
                if (this.sca == null) {
                    return null;
                }

                if ("31".equals(Util.bytes2HexString(this.sca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(this.sca))) {
                    return 1;
                }
                return null;
            }

            public byte[] getDcaAsBin() {
                return this.dca;
            }

            public String getDcaAsStr() {
                if (this.dca == null) {
                    return null;
                }
                return Arrays.toString(dca);
            }

            public String getDcaAsHex() {
                if (this.dca == null) {
                    return null;
                }
                return Util.bytes2HexString(dca);
            }

            public Data setDca(byte[] bytes) {
                this.dca = bytes;
                return this;
            }

            /**
             * Same mapping as getScaCn, applied to the dca field: hex "31" gives "3DES", hex "32"
             * gives "SM4", and anything else gives null.
             */
            public String getDcaCn() {
                if (this.dca == null) {
                    return null;
                }

                if ("31".equals(Util.bytes2HexString(this.dca))) {
                    return "3DES";
                }
                if ("32".equals(Util.bytes2HexString(this.dca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Gives the DcaOptions ordinal for dca, or null when dca is unset or holds any other
             * code, so callers must handle a null Integer.
             */
            public Integer getDcaOptionIndex() {
                if (this.dca == null) {
                    return null;
                }

                if ("31".equals(Util.bytes2HexString(this.dca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(this.dca))) {
                    return 1;
                }
                return null;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (this.businessKey == null) {
                    return null;
                }
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (this.businessKey == null) {
                    return null;
                }
                return Util.bytes2HexString(businessKey);
            }

            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getPinBlockAsBin() {
                return pinBlock;
            }

            public String getPinBlockAsStr() {
                if (this.pinBlock == null) {
                    return null;
                }
                return Arrays.toString(pinBlock);
            }

            public String getPinBlockAsHex() {
                if (this.pinBlock == null) {
                    return null;
                }
                return Util.bytes2HexString(pinBlock);
            }

            /**
             * Stored by reference like the other setters; toSoup and fullFromSoup move this field
             * under the capitalised key "PinBlock", not "pinBlock".
             */
            public Data setPinBlock(byte[] bytes) {
                this.pinBlock = bytes;
                return this;
            }

            public byte[] getPinBlockFormatAsBin() {
                return pinBlockFormat;
            }

            public String getPinBlockFormatAsStr() {
                if (this.pinBlockFormat == null) {
                    return null;
                }
                return Arrays.toString(pinBlockFormat);
            }

            public String getPinBlockFormatAsHex() {
                if (this.pinBlockFormat == null) {
                    return null;
                }
                return Util.bytes2HexString(pinBlockFormat);
            }

            public Data setPinBlockFormat(byte[] bytes) {
                this.pinBlockFormat = bytes;
                return this;
            }

            public byte[] getAccountAsBin() {
                return account;
            }

            public String getAccountAsStr() {
                if (this.account == null) {
                    return null;
                }
                return Arrays.toString(account);
            }

            public String getAccountAsHex() {
                if (this.account == null) {
                    return null;
                }
                return Util.bytes2HexString(account);
            }

            public Data setAccount(byte[] bytes) {
                this.account = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(tailSep);
            }

            /**
             * Overrides the hex "3139" separator that toSoup and fullFromSoup otherwise use;
             * setting null here brings that default back in toSoup.
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a fluent chain on Data and returns the Req given to the constructor, so calls
             * can go on with setLength, setHeader and so on.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a new map holding only the set fields, except tailSep, which is always
             * present; values are the stored arrays themselves, not copies.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.zpk != null) {
                    soup.put("zpk", zpk);
                }
                if (this.algorithmKey != null) {
                    soup.put("algorithmKey", algorithmKey);
                }
                if (this.sca != null) {
                    soup.put("sca", sca);
                    // getScaOptionIndex can return null for a code it does not know, and HashMap
                    // accepts null values, so "sca$option" may be present but null.
                    soup.put("sca$option", getScaOptionIndex());
                }
                if (this.dca != null) {
                    soup.put("dca", dca);
                    soup.put("dca$option", getDcaOptionIndex());
                }
                if (this.businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                if (this.pinBlock != null) {
                    // The key is "PinBlock" with a capital P, and fullFromSoup reads the same
                    // spelling, so the two must change together.
                    soup.put("PinBlock", pinBlock);
                }
                if (this.pinBlockFormat != null) {
                    soup.put("pinBlockFormat", pinBlockFormat);
                }
                if (this.account != null) {
                    soup.put("account", account);
                }
                // The default goes in first and is then replaced when tailSep is set, so the map
                // always has a "tailSep" entry; with no separator set it holds the bytes of hex
                // "3139".
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Fills fields from a map whose values must be PacketSection objects; a map of raw
             * byte arrays, like the one toSoup returns, fails the cast with ClassCastException.
             * Keys that are absent leave their fields as they were.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // containsKey is true for a key mapped to null, and that null would then throw
                // NullPointerException at getBytes, so a present key needs a non-null section.
                if (soup.containsKey("zpk")) {
                    this.zpk = ((PacketSection) soup.get("zpk")).getBytes();
                }
                if (soup.containsKey("algorithmKey")) {
                    this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }
                if (soup.containsKey("sca")) {
                    this.sca = ((PacketSection) soup.get("sca")).getBytes();
                }
                if (soup.containsKey("dca")) {
                    this.dca = ((PacketSection) soup.get("dca")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                // The same capitalised "PinBlock" key that toSoup writes; a map that uses
                // "pinBlock" leaves this field unchanged.
                if (soup.containsKey("PinBlock")) {
                    this.pinBlock = ((PacketSection) soup.get("PinBlock")).getBytes();
                }
                if (soup.containsKey("pinBlockFormat")) {
                    this.pinBlockFormat = ((PacketSection) soup.get("pinBlockFormat")).getBytes();
                }
                if (soup.containsKey("account")) {
                    this.account = ((PacketSection) soup.get("account")).getBytes();
                }
                // Unlike the other fields, tailSep is reset to the hex "3139" default on every
                // call, so reusing this object with a map that has no "tailSep" drops any earlier
                // value.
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
         * Header-level request fields; as in Data, null means unset, and toSoup leaves out every
         * unset one except command.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Returns the stored array itself, with no copy and no check against the real size of the
         * message.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the given bytes as they are; nothing here computes or checks the length against
         * header, command or data.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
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
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Makes a fresh Data, attaches it as this request's body and returns it for chaining; a
         * second call throws away the earlier body and its fields.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * Makes a Data whose closeBuilding leads back to this request but does not attach it, so
         * toSoup leaves it out and getData does not return it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or a fullFromSoup call whose map has a "data" key.
         */
        public Data getData() {
            return data;
        }

        /**
         * Builds a new map of the set header fields, with the body nested as its own map under
         * "data" when a body is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", length);
            }
            if (this.header != null) {
                soup.put("header", header);
            }
            // Default command bytes are written first and replaced when a command is set, so
            // "command" is always present; the response side uses "4A46" instead.
            soup.put("command", Util.hexString2Bytes("4A45"));
            if (this.command != null) {
                soup.put("command", command);
            }
            // Only the body attached by buildData or fullFromSoup goes out here; one from
            // newDataBuilder is not seen.
            if (this.data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads header fields from PacketSection values, and the body from a nested map under
         * "data"; absent keys keep the current length and header.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // command is reset to hex "4A45" on every call, so a map without "command" replaces
            // any value set earlier.
            this.command = Util.hexString2Bytes("4A45");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // A new Data replaces any attached body, so fields set earlier through buildData are
            // lost even when the nested map leaves them out.
            if (soup.containsKey("data")) {
                this.data = new Data(this);
                // Unchecked cast: the "data" value must be a Map with String keys, or a
                // ClassCastException follows, here or on the first key lookup inside
                // Data.fullFromSoup.
                this.data.fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response side, built like Req but with its own Data fields, error codes and a "4A46" command
     * default.
     */
    public static class Res {

        /**
         * Response body: an error code, a pin block and the tail fields, with the same
         * null-means-unset rule and chaining setters as the request body.
         */
        public static class Data {

            /**
             * Twelve codes in the same order as the indexes from getErrorOptionIndex, so "3030" is
             * 0 and "3830" is 11; reordering constants breaks that match.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV源ZPK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVPIN块错误(Util.hexString2Bytes("3230")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV帐号无效(Util.hexString2Bytes("3232")),
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")),
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Response body fields; only tailSep has a default, applied in toSoup and
             * fullFromSoup.
             */
            private byte[] error = null;
            private byte[] pinBlock = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (this.error == null) {
                    return null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Maps each of the twelve known two-byte codes to its message text, in the order the
             * enum declares them, and returns null for an unset field or any other code.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }

                // Each branch converts the array to hex again; the checks are exact whole-string
                // matches, so a one-byte or three-byte array matches none of them.
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "源 ZPK 奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区中没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3230".equals(Util.bytes2HexString(this.error))) {
                    return "PIN块错误";
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效的用户存储索引";
                }
                if ("3232".equals(Util.bytes2HexString(this.error))) {
                    return "帐号无效";
                }
                if ("3233".equals(Util.bytes2HexString(this.error))) {
                    return "无效 PIN 块格式代码";
                }
                if ("3234".equals(Util.bytes2HexString(this.error))) {
                    return "PIN 小于 4 位或大于 12 位。";
                }
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return "无效的密钥方案";
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Gives the ErrorOptions ordinal for the stored code, for example hex "3236" gives 10;
             * unknown codes give null, and that null reaches "error$option" in toSoup.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3230".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3232".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3233".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if ("3234".equals(Util.bytes2HexString(this.error))) {
                    return 9;
                }
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return 10;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 11;
                }
                return null;
            }

            public byte[] getPinBlockAsBin() {
                return pinBlock;
            }

            public String getPinBlockAsStr() {
                if (this.pinBlock == null) {
                    return null;
                }
                return Arrays.toString(pinBlock);
            }

            public String getPinBlockAsHex() {
                if (this.pinBlock == null) {
                    return null;
                }
                return Util.bytes2HexString(pinBlock);
            }

            public Data setPinBlock(byte[] bytes) {
                this.pinBlock = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a map of the set response fields, with "error$option" next to "error" and
             * "tailSep" always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", error);
                    // The index can be null when the code is not among the twelve known ones, so
                    // readers of "error$option" must handle a null value.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (this.pinBlock != null) {
                    // The response uses lowercase "pinBlock", unlike the request's "PinBlock";
                    // code that reads both maps has to use each side's spelling.
                    soup.put("pinBlock", pinBlock);
                }
                // Same pattern as the request: the hex "3139" default is written first and then
                // replaced when tailSep is set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Expects PacketSection values like the request body; error and pinBlock keep their
             * old values when their keys are absent, while tailSep is always reset.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("pinBlock")) {
                    this.pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
                }
                // Resetting tailSep to the default on every call means a reused object never keeps
                // a separator from an earlier parse.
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

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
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
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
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
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Attaches a fresh response body and returns it; any earlier body is discarded.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * Makes a body that leads back to this response through closeBuilding but is not attached,
         * so toSoup and getData leave it out.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Same layout as the request's toSoup: set header fields, an always-present command, and
         * the attached body nested under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", length);
            }
            if (this.header != null) {
                soup.put("header", header);
            }
            // The response's command default, "4A46", differs from the request's "4A45"; a set
            // command replaces it.
            soup.put("command", Util.hexString2Bytes("4A46"));
            if (this.command != null) {
                soup.put("command", command);
            }
            if (this.data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads header fields and any nested body, and needs the same PacketSection values and a
         * String-keyed map under "data" as the request side.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // command falls back to hex "4A46" when the map has no "command" key, overwriting any
            // value set before.
            this.command = Util.hexString2Bytes("4A46");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // A new body object replaces the current one, so no field of an earlier body survives
            // this call.
            if (soup.containsKey("data")) {
                this.data = new Data(this);
                this.data.fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
