/*
 * Models one request/response command pair of a byte-oriented protocol as mutable byte-array
 * fields. Req and Res each hold a length, a header, a command and a nested Data body. Callers
 * build a message by chaining setters on Req or Res, calling buildData to attach a Data, chaining
 * the body setters, and calling closeBuilding to return to the outer object. toSoup flattens an
 * object into a HashMap keyed by field name, with the body as a nested map under "data" and each
 * coded field paired with a "$option" index. fullFromSoup fills fields from a map whose values are
 * PacketSection objects. Both directions fill in default bytes for the command, max length and
 * separator when those are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields or methods of its own; it only groups the request type Req and the response type
 * Res, which share the same builder and map layout but differ in body fields and default command
 * bytes.
 */
public class DTOCC {

    /**
     * Outgoing message: length, header and command bytes plus one optional Data body; the body is
     * stored only through buildData or fullFromSoup.
     */
    public static class Req {
        /**
         * <pre>
         * 源ZPK、目的ZPK、密钥方案、数据加密/解密密钥方案标识、业务密钥、
         * 最大PIN长度（默认 "12"）、源PIN块、源/目的PIN块格式代码、账号、
         * 分隔符（默认 "19"）及尾部数据。
         * </pre>
         */
        public static class Data {

            /**
             * Two codes for the dca field, built from hex "31" and "32" into one-byte arrays; the
             * declaration order matches the 0 and 1 returned by getDcaOptionIndex, so
             * DcaOptions.values()[index] gives back the constant.
             */
            public enum DcaOptions {
                OPV3DES默认(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));


                /**
                 * getBin returns this array itself, not a copy, so a caller that writes into it
                 * changes the constant for every later user in the JVM; treat it as read-only.
                 */
                private byte[] bin;

                DcaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }

            /**
             * Same two codes as DcaOptions but for the sca field; setSca takes raw bytes, so
             * callers pass ScaOptions.X.getBin() to store a recognised code.
             */
            public enum ScaOptions {
                OPV3DES默认(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));


                private byte[] bin;

                ScaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }


            /**
             * Every body field starts null, meaning "not set"; toSoup leaves out null fields,
             * except maxLength and tailSep, which get default bytes instead.
             */
            private byte[] sourceZpk = null;
            private byte[] purposeZpk = null;
            private byte[] algorithmKey = null;
            private byte[] sca = null;
            private byte[] dca = null;
            private byte[] businessKey = null;
            private byte[] maxLength = null;
            private byte[] sourcePinBlock = null;
            private byte[] sourcePinBlockFormat = null;
            private byte[] purposePinBlockFormat = null;
            private byte[] account = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Outer Req handed back by closeBuilding; set once by the constructor, so one Data
             * always belongs to the Req that created it.
             */
            private Req wrapper = null;

            /**
             * Only links back to the owner; it does not register this Data with the Req, which is
             * done by buildData storing the result.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getSourceZpkAsBin() {
                return sourceZpk;
            }

            /**
             * Arrays.toString lists signed decimal byte values rather than decoding text, so bytes
             * 0x31 0x32 come out as "[49, 50]"; the same holds for every other AsStr getter here.
             */
            public String getSourceZpkAsStr() {
                if (sourceZpk == null) {
                    return null;
                }
                return Arrays.toString(sourceZpk);
            }

            /**
             * Null-safe hex view made by Util.bytes2HexString; the AsHex getters for the other
             * fields follow the same pattern.
             */
            public String getSourceZpkAsHex() {
                if (sourceZpk == null) {
                    return null;
                }
                return Util.bytes2HexString(sourceZpk);
            }

            /**
             * Stores the caller's array by reference, so later writes to that array show up in
             * this object and in any map made by toSoup; returns this so setters can be chained.
             */
            public DTOCC.Req.Data setSourceZpk(byte[] bytes) {
                this.sourceZpk = bytes;
                return this;
            }


            public byte[] getPurposeZpkAsBin() {
                return purposeZpk;
            }

            public String getPurposeZpkAsStr() {
                if (purposeZpk == null) {
                    return null;
                }
                return Arrays.toString(purposeZpk);
            }

            public String getPurposeZpkAsHex() {
                if (purposeZpk == null) {
                    return null;
                }
                return Util.bytes2HexString(purposeZpk);
            }

            public DTOCC.Req.Data setPurposeZpk(byte[] bytes) {
                this.purposeZpk = bytes;
                return this;
            }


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

            /**
             * Accepts any bytes; nothing checks the length or content of the value.
             */
            public DTOCC.Req.Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }


            public byte[] getScaAsBin() {
                return sca;
            }

            public String getScaAsStr() {
                if (sca == null) {
                    return null;
                }
                return Arrays.toString(sca);
            }

            public String getScaAsHex() {
                if (sca == null) {
                    return null;
                }
                return Util.bytes2HexString(sca);
            }

            /**
             * Any byte values are accepted, but only the one-byte codes 0x31 and 0x32 are
             * recognised by getScaCn and getScaOptionIndex.
             */
            public DTOCC.Req.Data setSca(byte[] bytes) {
                this.sca = bytes;
                return this;
            }

            /**
             * Converts sca to hex and compares it with the two known codes. For example {0x32}
             * gives "32" and returns "SM4", while a two-byte value such as {0x31, 0x32} gives
             * "3132", matches neither code and returns null.
             */
            public String getScaCn() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return "3DES(默认)";
                }
                if ("32".equals(Util.bytes2HexString(sca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Returns the ordinal of the matching ScaOptions constant (0 for "31", 1 for "32"). It
             * returns null both when sca is unset and when it holds an unknown code, so callers
             * cannot tell these two cases apart from the result alone.
             */
            public Integer getScaOptionIndex() {
                if (sca == null) {
                    return null;
                }

                if ("31".equals(Util.bytes2HexString(sca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(sca))) {
                    return 1;
                }
                return null;
            }

            public byte[] getDcaAsBin() {
                return dca;
            }

            public String getDcaAsStr() {
                if (dca == null) {
                    return null;
                }
                return Arrays.toString(dca);
            }

            public String getDcaAsHex() {
                if (dca == null) {
                    return null;
                }
                return Util.bytes2HexString(dca);
            }

            /**
             * Same rules as setSca: unchecked bytes, recognised only as 0x31 or 0x32 by getDcaCn
             * and getDcaOptionIndex.
             */
            public DTOCC.Req.Data setDca(byte[] bytes) {
                this.dca = bytes;
                return this;
            }

            /**
             * Same hex comparison as getScaCn but on dca; for example {0x31} gives "31" and
             * returns "3DES(默认)".
             */
            public String getDcaCn() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return "3DES(默认)";
                }
                if ("32".equals(Util.bytes2HexString(dca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * The index lines up with DcaOptions declaration order; the result is null for an
             * unset dca or one holding an unrecognised code.
             */
            public Integer getDcaOptionIndex() {
                if (dca == null) {
                    return null;
                }

                if ("31".equals(Util.bytes2HexString(dca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(dca))) {
                    return 1;
                }
                return null;
            }


            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (businessKey == null) {
                    return null;
                }
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) {
                    return null;
                }
                return Util.bytes2HexString(businessKey);
            }

            public DTOCC.Req.Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }


            public byte[] getMaxLengthAsBin() {
                return maxLength;
            }

            public String getMaxLengthAsStr() {
                if (maxLength == null) {
                    return null;
                }
                return Arrays.toString(maxLength);
            }

            public String getMaxLengthAsHex() {
                if (maxLength == null) {
                    return null;
                }
                return Util.bytes2HexString(maxLength);
            }

            /**
             * A value set here overrides the default that toSoup would otherwise send; setting
             * null brings the default back on the next toSoup.
             */
            public DTOCC.Req.Data setMaxLength(byte[] bytes) {
                this.maxLength = bytes;
                return this;
            }


            public byte[] getSourcePinBlockAsBin() {
                return sourcePinBlock;
            }

            public String getSourcePinBlockAsStr() {
                if (sourcePinBlock == null) {
                    return null;
                }
                return Arrays.toString(sourcePinBlock);
            }

            public String getSourcePinBlockAsHex() {
                if (sourcePinBlock == null) {
                    return null;
                }
                return Util.bytes2HexString(sourcePinBlock);
            }

            /**
             * Stored as given; the matching format code lives in sourcePinBlockFormat and is set
             * separately.
             */
            public DTOCC.Req.Data setSourcePinBlock(byte[] bytes) {
                this.sourcePinBlock = bytes;
                return this;
            }


            public byte[] getSourcePinBlockFormatAsBin() {
                return sourcePinBlockFormat;
            }

            public String getSourcePinBlockFormatAsStr() {
                if (sourcePinBlockFormat == null) {
                    return null;
                }
                return Arrays.toString(sourcePinBlockFormat);
            }

            public String getSourcePinBlockFormatAsHex() {
                if (sourcePinBlockFormat == null) {
                    return null;
                }
                return Util.bytes2HexString(sourcePinBlockFormat);
            }

            public DTOCC.Req.Data setSourcePinBlockFormat(byte[] bytes) {
                this.sourcePinBlockFormat = bytes;
                return this;
            }


            public byte[] getPurposePinBlockFormatAsBin() {
                return purposePinBlockFormat;
            }

            public String getPurposePinBlockFormatAsStr() {
                if (purposePinBlockFormat == null) {
                    return null;
                }
                return Arrays.toString(purposePinBlockFormat);
            }

            public String getPurposePinBlockFormatAsHex() {
                if (purposePinBlockFormat == null) {
                    return null;
                }
                return Util.bytes2HexString(purposePinBlockFormat);
            }

            public DTOCC.Req.Data setPurposePinBlockFormat(byte[] bytes) {
                this.purposePinBlockFormat = bytes;
                return this;
            }


            public byte[] getAccountAsBin() {
                return account;
            }

            public String getAccountAsStr() {
                if (account == null) {
                    return null;
                }
                return Arrays.toString(account);
            }

            public String getAccountAsHex() {
                if (account == null) {
                    return null;
                }
                return Util.bytes2HexString(account);
            }

            /**
             * Raw account bytes with no length or digit check.
             */
            public DTOCC.Req.Data setAccount(byte[] bytes) {
                this.account = bytes;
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
             * A value set here overrides the default separator; leaving it null makes toSoup send
             * the default.
             */
            public DTOCC.Req.Data setTailSep(byte[] bytes) {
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

            /**
             * The tail has no default, so toSoup omits it when null.
             */
            public DTOCC.Req.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }


            /**
             * Returns the Req passed to the constructor so a chain can go on with Req setters. It
             * does not attach this Data, so a Data from newDataBuilder still is not seen by
             * Req.getData or Req.toSoup.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh HashMap on each call, holding the field arrays themselves. Keys are
             * added only for non-null fields, except maxLength and tailSep, which are always
             * present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();

                if (this.sourceZpk != null) {
                    soup.put("sourceZpk", this.sourceZpk);
                }
                if (this.purposeZpk != null) {
                    soup.put("purposeZpk", this.purposeZpk);
                }
                if (this.algorithmKey != null) {
                    soup.put("algorithmKey", this.algorithmKey);
                }
                if (this.sca != null) {
                    soup.put("sca", this.sca);
                    // sca$option can be null when sca holds an unknown code; HashMap allows null
                    // values, so the key is then present with a null value rather than missing.
                    soup.put("sca$option", this.getScaOptionIndex());
                }
                if (this.dca != null) {
                    soup.put("dca", this.dca);
                    // Same pairing as sca: the raw bytes under "dca" and the ordinal, or null,
                    // under "dca$option".
                    soup.put("dca$option", this.getDcaOptionIndex());
                }
                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }
                // Putting the default first and overwriting it when maxLength is set keeps the key
                // always present. The default is the two bytes from hex "3132", which the class
                // comment calls "12".
                soup.put("maxLength", Util.hexString2Bytes("3132"));
                if (this.maxLength != null) {
                    soup.put("maxLength", this.maxLength);
                }
                if (this.sourcePinBlock != null) {
                    soup.put("sourcePinBlock", this.sourcePinBlock);
                }
                if (this.sourcePinBlockFormat != null) {
                    soup.put("sourcePinBlockFormat", this.sourcePinBlockFormat);
                }
                if (this.purposePinBlockFormat != null) {
                    soup.put("purposePinBlockFormat", this.purposePinBlockFormat);
                }
                if (this.account != null) {
                    soup.put("account", this.account);
                }
                // Same default-then-override pattern as maxLength, using the bytes from hex "3139"
                // that the class comment calls "19".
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
             * Each present key must map to a PacketSection, or the cast throws ClassCastException;
             * a key mapped to null throws NullPointerException at getBytes. Keys that are absent
             * leave earlier field values in place, except maxLength and tailSep, which are reset
             * to their defaults first. The "$option" keys written by toSoup are not read back.
             */
            public DTOCC.Req.Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("sourceZpk")) {
                    this.sourceZpk = ((PacketSection) soup.get("sourceZpk")).getBytes();
                }
                if (soup.containsKey("purposeZpk")) {
                    this.purposeZpk = ((PacketSection) soup.get("purposeZpk")).getBytes();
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
                // Resetting before the check means a value set earlier through setMaxLength is
                // replaced by the default whenever the map lacks "maxLength".
                this.maxLength = Util.hexString2Bytes("3132");
                if (soup.containsKey("maxLength")) {
                    this.maxLength = ((PacketSection) soup.get("maxLength")).getBytes();
                }
                if (soup.containsKey("sourcePinBlock")) {
                    this.sourcePinBlock = ((PacketSection) soup.get("sourcePinBlock")).getBytes();
                }
                if (soup.containsKey("sourcePinBlockFormat")) {
                    this.sourcePinBlockFormat = ((PacketSection) soup.get("sourcePinBlockFormat")).getBytes();
                }
                if (soup.containsKey("purposePinBlockFormat")) {
                    this.purposePinBlockFormat = ((PacketSection) soup.get("purposePinBlockFormat")).getBytes();
                }
                if (soup.containsKey("account")) {
                    this.account = ((PacketSection) soup.get("account")).getBytes();
                }
                // Same reset rule as maxLength: an earlier setTailSep value does not survive a map
                // without "tailSep".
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
         * Header fields of the request; all start null, and only command gets a default in toSoup
         * and fullFromSoup.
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
         * The length is not computed from the other fields; whatever the caller stores is what
         * toSoup sends.
         */
        public DTOCC.Req setLength(byte[] bytes) {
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

        public DTOCC.Req setHeader(byte[] bytes) {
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

        public DTOCC.Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Replaces any Data already stored, discarding its values, and returns the new empty body
         * for chaining; closeBuilding on it leads back to this Req.
         */
        public DTOCC.Req.Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The Data made here is linked to this Req for closeBuilding but is never stored, so
         * getData and toSoup ignore it.
         */
        public DTOCC.Req.Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData runs or fullFromSoup reads a "data" key.
         */
        public DTOCC.Req.Data getData() {
            return this.data;
        }

        /**
         * Adds the header fields that are set, always a command entry, and the body's own toSoup
         * map under "data" when a body is stored.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();

            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default command bytes come from hex "4343" and are replaced when setCommand
            // supplied a value, so the "command" key is always present.
            soup.put("command", Util.hexString2Bytes("4343"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }


            return soup;
        }

        /**
         * Reads length and header only when their keys exist; command is reset to its default
         * first and then replaced by the map value if present.
         */
        public DTOCC.Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("4343");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" value must be a Map whose values are PacketSection objects. A new
                // Data replaces any stored body, so body values set earlier are lost whenever the
                // key is present; a value of another type throws ClassCastException.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }


            return this;
        }


    }

    /**
     * Incoming reply with the same header layout as Req; its body holds the status code and the
     * translated PIN block.
     */
    public static class Res {
        /**
         * <pre>
         * 状态、目的PIN长度、目的PIN块、目的PIN块格式代码、
         * 分隔符（默认 "19"）及尾部数据。
         * </pre>
         */
        public static class Data {
            /**
             * Twelve status codes, each a two-byte array from its hex string; declaration order
             * matches getErrorOptionIndex, from 0 for "3030" to 11 for "3830", so values()[index]
             * recovers the constant.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV源ZPK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV目的ZPK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV帐号无效(Util.hexString2Bytes("3232")),
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")),
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * getBin hands out this array itself, so writing into it changes the status
                 * constant everywhere.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }

            }


            /**
             * Body fields of the reply; all start null, and only tailSep gets a default.
             */
            private byte[] error = null;
            private byte[] pinLen = null;
            private byte[] purposePinBlock = null;
            private byte[] purposePinBlockFormat = null;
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
             * Any bytes are accepted; getErrorCn and getErrorOptionIndex recognise only the twelve
             * two-byte codes listed in ErrorOptions.
             */
            public DTOCC.Res.Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Converts error to hex and checks the twelve codes in turn. For example {0x32, 0x34}
             * gives "3234" and returns the PIN-length message, while an unset or unlisted code
             * returns null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "源 ZPK 奇偶校验错";
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return "目的 ZPK 奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区中没有装载密钥";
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
                if ("3232".equals(Util.bytes2HexString(error))) {
                    return "帐号无效";
                }
                if ("3233".equals(Util.bytes2HexString(error))) {
                    return "无效 PIN 块格式代码";
                }
                if ("3234".equals(Util.bytes2HexString(error))) {
                    return "PIN 小于 4 位或大于 12 位。";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "无效的密钥方案";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Returns the ErrorOptions ordinal for a known code; for example "3830" gives 11, the
             * last constant. It returns null for an unset or unlisted code.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3232".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3233".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3234".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 10;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 11;
                }
                return null;
            }


            public byte[] getPinLenAsBin() {
                return pinLen;
            }

            public String getPinLenAsStr() {
                if (pinLen == null) {
                    return null;
                }
                return Arrays.toString(pinLen);
            }

            public String getPinLenAsHex() {
                if (pinLen == null) {
                    return null;
                }
                return Util.bytes2HexString(pinLen);
            }

            /**
             * The PIN length has no default and is stored as raw bytes, not parsed into a number.
             */
            public DTOCC.Res.Data setPinLen(byte[] bytes) {
                this.pinLen = bytes;
                return this;
            }


            public byte[] getPurposePinBlockAsBin() {
                return purposePinBlock;
            }

            public String getPurposePinBlockAsStr() {
                if (purposePinBlock == null) {
                    return null;
                }
                return Arrays.toString(purposePinBlock);
            }

            public String getPurposePinBlockAsHex() {
                if (purposePinBlock == null) {
                    return null;
                }
                return Util.bytes2HexString(purposePinBlock);
            }

            public DTOCC.Res.Data setPurposePinBlock(byte[] bytes) {
                this.purposePinBlock = bytes;
                return this;
            }


            public byte[] getPurposePinBlockFormatAsBin() {
                return purposePinBlockFormat;
            }

            public String getPurposePinBlockFormatAsStr() {
                if (purposePinBlockFormat == null) {
                    return null;
                }
                return Arrays.toString(purposePinBlockFormat);
            }

            public String getPurposePinBlockFormatAsHex() {
                if (purposePinBlockFormat == null) {
                    return null;
                }
                return Util.bytes2HexString(purposePinBlockFormat);
            }

            public DTOCC.Res.Data setPurposePinBlockFormat(byte[] bytes) {
                this.purposePinBlockFormat = bytes;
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
             * Overrides the default separator that toSoup would otherwise send.
             */
            public DTOCC.Res.Data setTailSep(byte[] bytes) {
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

            public DTOCC.Res.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }


            /**
             * Returns the owning Res; as with the request body, storing this Data in the Res
             * depends on buildData having created it.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same layout as the request body: error is paired with "error$option", which may be
             * null for an unlisted code, and tailSep is always present with its default when
             * unset.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();

                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.pinLen != null) {
                    soup.put("pinLen", this.pinLen);
                }
                if (this.purposePinBlock != null) {
                    soup.put("purposePinBlock", this.purposePinBlock);
                }
                if (this.purposePinBlockFormat != null) {
                    soup.put("purposePinBlockFormat", this.purposePinBlockFormat);
                }
                // Default first, replaced by the field when set, so the key is never missing; uses
                // the same hex "3139" bytes as the request body.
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
             * Same rules as the request body: values must be PacketSection objects, absent keys
             * keep earlier values, and "error$option" is not read back.
             */
            public DTOCC.Res.Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("pinLen")) {
                    this.pinLen = ((PacketSection) soup.get("pinLen")).getBytes();
                }
                if (soup.containsKey("purposePinBlock")) {
                    this.purposePinBlock = ((PacketSection) soup.get("purposePinBlock")).getBytes();
                }
                if (soup.containsKey("purposePinBlockFormat")) {
                    this.purposePinBlockFormat = ((PacketSection) soup.get("purposePinBlockFormat")).getBytes();
                }
                // Resetting tailSep before the check drops any value set earlier when the map has
                // no "tailSep" key.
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
         * Same header layout and null starting values as Req.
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

        public DTOCC.Res setLength(byte[] bytes) {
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

        public DTOCC.Res setHeader(byte[] bytes) {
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

        public DTOCC.Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Replaces any stored body with a new empty one and returns it for chaining.
         */
        public DTOCC.Res.Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Not stored in this Res, so getData and toSoup do not see the returned Data.
         */
        public DTOCC.Res.Data newDataBuilder() {
            return new Data(this);
        }

        public DTOCC.Res.Data getData() {
            return this.data;
        }

        /**
         * Same structure as Req.toSoup, with the reply's own body map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();

            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The reply's default command bytes come from hex "4344", not the request's "4343", so
            // a Res built without setCommand still carries its own code.
            soup.put("command", Util.hexString2Bytes("4344"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }


            return soup;
        }

        /**
         * Mirrors Req.fullFromSoup: command is reset to the reply default before the map value, if
         * any, is applied.
         */
        public DTOCC.Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("4344");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A present "data" key always builds a new body, replacing the stored one; a value
                // that is not a Map throws ClassCastException.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }


            return this;
        }


    }

}
