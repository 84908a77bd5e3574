/*
 * Holds the fields of two byte-oriented messages, Req and Res, as mutable byte arrays and converts
 * them to and from string-keyed maps. Each outer class keeps length, header and command plus one
 * nested Data. A caller chains setters, calls buildData() to attach a Data, fills it and calls
 * closeBuilding() to get the outer object back. toSoup() writes each non-null field under its own
 * key and nests the Data map under "data". fullFromSoup() reads the same keys but expects each
 * leaf value to be a PacketSection and the "data" value to be a nested Map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res classes; it has no state or methods of its own.
 */
public class DTOCA {
    /**
     * Outer part of the message: length, header and command bytes, plus at most one attached Data.
     * The command key defaults to the bytes from "4341" in both map conversions.
     */
    public static class Req {
        public static class Data {
            /**
             * Each constant keeps the bytes from its hex literal, so a caller can pass getBin() to
             * setDca. The declaration order (0 for "31", 1 for "32") is the order that
             * getDcaOptionIndex returns.
             */
            public enum DcaOptions {
                OPV3DES默认("31"),
                OPVSM4("32"),
                ;

                /**
                 * Set once in the constructor. getBin hands back this same array, so a caller that
                 * writes into it changes the value for every later user of the constant.
                 */
                private byte[] bin;

                DcaOptions(String hex) {
                    this.bin = Util.hexString2Bytes(hex);
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Same two hex codes as DcaOptions, in the same order, and used for the sca field.
             * getScaOptionIndex returns the constant's position, 0 or 1.
             */
            public enum ScaOptions {
                OPV3DES默认("31"),
                OPVSM4("32"),
                ;

                private byte[] bin;

                ScaOptions(String hex) {
                    this.bin = Util.hexString2Bytes(hex);
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Every field starts null, and null means "not set": the map conversion then leaves
             * the key out. maxLength and tailSep are the exceptions, because toSoup writes a
             * default for them.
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
             * The Req that created this Data; closeBuilding returns it so a chained build can go
             * on with the outer setters.
             */
            private Req wrapper = null;

            /**
             * The wrapper is stored as given. Only buildData also records this Data in the
             * wrapper's data field.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, so changes a caller makes to it show up
             * in this object and in any later toSoup map.
             */
            public byte[] getSourceZpkAsBin() {
                return sourceZpk;
            }

            /**
             * Arrays.toString renders the bytes as signed decimal numbers in brackets, for example
             * {1, -1} becomes "[1, -1]". It does not decode them as text.
             */
            public String getSourceZpkAsStr() {
                if (sourceZpk == null) {
                    return null;
                }
                return Arrays.toString(sourceZpk);
            }

            /**
             * Same null rule as the Str form; the hex text comes from Util.bytes2HexString.
             */
            public String getSourceZpkAsHex() {
                if (sourceZpk == null) {
                    return null;
                }
                return Util.bytes2HexString(sourceZpk);
            }

            /**
             * Stores the caller's array without copying it and returns this Data, so calls can be
             * chained. Passing null clears the field, and the key then drops out of toSoup.
             */
            public Data setSourceZpk(byte[] bytes) {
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

            public Data setPurposeZpk(byte[] bytes) {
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

            public Data setAlgorithmKey(byte[] bytes) {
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

            public Data setSca(byte[] bytes) {
                this.sca = bytes;
                return this;
            }

            /**
             * Chooses a display label by comparing the hex form of sca with each known code. Any
             * other value, including a multi-byte one, gives null, the same as an unset field.
             */
            public String getScaCn() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return "3DES(默认)";
                } else if ("32".equals(Util.bytes2HexString(sca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * The index matches ScaOptions' declaration order. For example, sca set from
             * OPVSM4.getBin() renders as "32" and gives 1. An unknown code gives null.
             */
            public Integer getScaOptionIndex() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return 0;
                } else if ("32".equals(Util.bytes2HexString(sca))) {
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

            public Data setDca(byte[] bytes) {
                this.dca = bytes;
                return this;
            }

            /**
             * Same lookup as getScaCn, applied to dca. Unknown hex also gives null here.
             */
            public String getDcaCn() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return "3DES(默认)";
                } else if ("32".equals(Util.bytes2HexString(dca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Follows DcaOptions' order: hex "31" gives 0 and "32" gives 1. toSoup stores this
             * value under "dca$option".
             */
            public Integer getDcaOptionIndex() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return 0;
                } else if ("32".equals(Util.bytes2HexString(dca))) {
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

            public Data setBusinessKey(byte[] bytes) {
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
             * A value set here replaces the default that toSoup and fullFromSoup otherwise put in
             * for maxLength.
             */
            public Data setMaxLength(byte[] bytes) {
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

            public Data setSourcePinBlock(byte[] bytes) {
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

            public Data setSourcePinBlockFormat(byte[] bytes) {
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

            public Data setPurposePinBlockFormat(byte[] bytes) {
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

            public Data setAccount(byte[] bytes) {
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
             * A value set here replaces the default tailSep bytes from "3139" in both map
             * conversions.
             */
            public Data setTailSep(byte[] bytes) {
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

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Req, so a chain like
             * req.buildData().setSca(x).closeBuilding().toSoup() works. It does not check or
             * freeze the Data's fields.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a new map of the raw byte arrays. The arrays are the object's own, not
             * copies. sca and dca each add a companion "$option" key.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (sourceZpk != null) {
                    soup.put("sourceZpk", sourceZpk);
                }
                if (purposeZpk != null) {
                    soup.put("purposeZpk", purposeZpk);
                }
                if (algorithmKey != null) {
                    soup.put("algorithmKey", algorithmKey);
                }
                if (sca != null) {
                    soup.put("sca", sca);
                    // The option index can be null when sca holds an unknown code, so the
                    // "sca$option" key can exist with a null value. The same holds for
                    // "dca$option" below.
                    soup.put("sca$option", this.getScaOptionIndex());
                }
                if (dca != null) {
                    soup.put("dca", dca);
                    soup.put("dca$option", this.getDcaOptionIndex());
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                // The default is written first and then overwritten when maxLength is set, so the
                // map always has a maxLength key.
                soup.put("maxLength", Util.hexString2Bytes("3132"));
                if (maxLength != null) {
                    soup.put("maxLength", maxLength);
                }
                if (sourcePinBlock != null) {
                    soup.put("sourcePinBlock", sourcePinBlock);
                }
                if (sourcePinBlockFormat != null) {
                    soup.put("sourcePinBlockFormat", sourcePinBlockFormat);
                }
                if (purposePinBlockFormat != null) {
                    soup.put("purposePinBlockFormat", purposePinBlockFormat);
                }
                if (account != null) {
                    soup.put("account", account);
                }
                // Same default-then-override pattern as maxLength: tailSep is always in the map,
                // with the bytes from "3139" unless the field was set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Fills fields from a parsed map. Each present key must hold a PacketSection, or the
             * cast throws ClassCastException. Raw byte arrays fail that cast, so the map that
             * toSoup() returns cannot be passed back in. Keys that are absent leave the existing
             * field value unchanged, except maxLength and tailSep, which are reset to their
             * defaults.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("sourceZpk")) {
                    // getBytes() on the PacketSection supplies the field value. A key that is
                    // present but maps to null throws NullPointerException here.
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
                // This reset happens before the key check, so calling fullFromSoup again on a map
                // without maxLength discards any earlier value.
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
                // Same reset rule as maxLength: a map with no "tailSep" key leaves the bytes from
                // "3139" in place, not the previous value.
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
         * Outer fields. data is set only by buildData or fullFromSoup and is the only Data that
         * toSoup includes.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private DTOCA.Req.Data data = null;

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
         * Stores the array as given. Nothing here computes or checks length against the other
         * fields.
         */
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

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any earlier attached Data with a new empty one. Values set on the old Data are
         * no longer reachable through getData or toSoup.
         */
        public DTOCA.Req.Data buildData() {
            this.data = new DTOCA.Req.Data(this);
            return this.data;
        }

        /**
         * Returns a Data that points back to this Req but is not stored in the data field. Its
         * values therefore do not appear in this Req's toSoup unless it is attached some other
         * way.
         */
        public DTOCA.Req.Data newDataBuilder() {
            return new DTOCA.Req.Data(this);
        }

        public DTOCA.Req.Data getData() {
            return data;
        }

        /**
         * Top-level map holding length, header, command and the nested "data" map. A Req with no
         * attached Data produces no "data" key at all.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The command key always appears: the bytes from "4341" unless command was set, in
            // which case the set value replaces them.
            soup.put("command", Util.hexString2Bytes("4341"));
            if (command != null) {
                soup.put("command", command);
            }
            // The nested value is a Map produced by Data.toSoup, not a byte array, so readers of
            // "data" must treat it as a map.
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Same rules as Data.fullFromSoup: leaf values must be PacketSection, absent keys keep
         * their current values, and command is reset to its default first.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // This reset happens before the key check, so a map without "command" restores the
            // default "4341" bytes even if command was set before.
            this.command = Util.hexString2Bytes("4341");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" value is cast to Map without a type check, so a map of another kind
                // fails at run time. A fresh Data is built each time, so earlier Data values are
                // dropped, not merged.
                this.data = new DTOCA.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Mirror of Req with its own Data layout. Its command default is the bytes from "4342" in both
     * map conversions.
     */
    public static class Res {
        public static class Data {
            /**
             * Thirteen codes, each a four-hex-digit literal turned into bytes. Their declaration
             * order is the index that getErrorOptionIndex returns, from 0 for "3030" to 12 for
             * "3830".
             */
            public enum ErrorOptions {
                OPV无错误("3030"),
                OPV源ZPK奇偶校验错("3130"),
                OPV目的ZPK奇偶校验错("3131"),
                OPV用户存储区中没有装载密钥("3132"),
                OPVLMK错误("3133"),
                OPV输入数据错("3135"),
                OPVPIN块错误("3230"),
                OPV无效的用户存储索引("3231"),
                OPV帐号无效("3232"),
                OPV无效PIN块格式代码("3233"),
                OPVPIN小于4位或大于12位("3234"),
                OPV无效的密钥方案("3236"),
                OPV数据长度错误("3830"),
                ;

                private byte[] bin;

                ErrorOptions(String hex) {
                    this.bin = Util.hexString2Bytes(hex);
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Every field starts null, and a null field is left out of toSoup. tailSep is the
             * exception, because toSoup writes a default for it. Unlike Req.Data, there is no
             * maxLength default here.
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

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Maps the hex form of error to a text label through a chain of string comparisons.
             * Codes outside the thirteen listed, such as "3134", give null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                } else if ("3130".equals(Util.bytes2HexString(error))) {
                    return "源 ZPK 奇偶校验错";
                } else if ("3131".equals(Util.bytes2HexString(error))) {
                    return "目的 ZPK 奇偶校验错";
                } else if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区中没有装载密钥";
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                } else if ("3230".equals(Util.bytes2HexString(error))) {
                    return "PIN块错误";
                } else if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效的用户存储索引";
                } else if ("3232".equals(Util.bytes2HexString(error))) {
                    return "帐号无效";
                } else if ("3233".equals(Util.bytes2HexString(error))) {
                    return "无效 PIN 块格式代码";
                } else if ("3234".equals(Util.bytes2HexString(error))) {
                    return "PIN 小于 4 位或大于 12 位。";
                } else if ("3236".equals(Util.bytes2HexString(error))) {
                    return "无效的密钥方案";
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Keep this chain in the same order as ErrorOptions. For example, hex "3233" is the
             * tenth constant and gives 9. An unmatched code gives null, and toSoup then stores
             * null under "error$option".
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                } else if ("3130".equals(Util.bytes2HexString(error))) {
                    return 1;
                } else if ("3131".equals(Util.bytes2HexString(error))) {
                    return 2;
                } else if ("3132".equals(Util.bytes2HexString(error))) {
                    return 3;
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return 4;
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return 5;
                } else if ("3230".equals(Util.bytes2HexString(error))) {
                    return 6;
                } else if ("3231".equals(Util.bytes2HexString(error))) {
                    return 7;
                } else if ("3232".equals(Util.bytes2HexString(error))) {
                    return 8;
                } else if ("3233".equals(Util.bytes2HexString(error))) {
                    return 9;
                } else if ("3234".equals(Util.bytes2HexString(error))) {
                    return 10;
                } else if ("3236".equals(Util.bytes2HexString(error))) {
                    return 11;
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return 12;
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
             * Stores the caller's array without copying it, like every setter here. Nothing checks
             * pinLen against purposePinBlock.
             */
            public Data setPinLen(byte[] bytes) {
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

            public Data setPurposePinBlock(byte[] bytes) {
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

            public Data setPurposePinBlockFormat(byte[] bytes) {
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

            public Data setTailSep(byte[] bytes) {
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

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Produces the map for this Data. It includes "error$option" whenever error is set,
             * and it always includes tailSep, using the bytes from "3139" unless the field was
             * set.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // The index comes from getErrorOptionIndex and can be null for an unknown
                    // code, so the key can exist with a null value.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (pinLen != null) {
                    soup.put("pinLen", pinLen);
                }
                if (purposePinBlock != null) {
                    soup.put("purposePinBlock", purposePinBlock);
                }
                if (purposePinBlockFormat != null) {
                    soup.put("purposePinBlockFormat", purposePinBlockFormat);
                }
                // The default goes in first so that a set tailSep can overwrite it. The map
                // therefore has a tailSep key even on an otherwise empty Data.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Each present key must map to a PacketSection. A map without "tailSep" resets the
             * field to its default, while other absent keys keep their current values.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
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
                // This runs before the key check, so a map without "tailSep" gives the default,
                // not the previous value.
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
         * Outer fields of Res. Only the Data created by buildData or fullFromSoup is kept in data.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private DTOCA.Res.Data data = null;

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
            this.command = bytes;
            return this;
        }

        /**
         * Like Req.buildData: replaces any earlier attached Data, and the old one drops out of
         * getData and toSoup.
         */
        public DTOCA.Res.Data buildData() {
            this.data = new DTOCA.Res.Data(this);
            return this.data;
        }

        /**
         * The returned Data is not stored in the data field, so Res.toSoup leaves out whatever is
         * set on it.
         */
        public DTOCA.Res.Data newDataBuilder() {
            return new DTOCA.Res.Data(this);
        }

        public DTOCA.Res.Data getData() {
            return data;
        }

        /**
         * Builds the same outer layout as Req.toSoup, with "data" holding a nested map only when a
         * Data is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The command key always appears, holding the bytes from "4342" unless command was set
            // to something else.
            soup.put("command", Util.hexString2Bytes("4342"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads length and header if present, resets command to its default, then rebuilds data
         * from a nested map. Leaf values must be PacketSection instances.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resetting before the key check means a map without "command" gives the default, even
            // on a Res that had a command set.
            this.command = Util.hexString2Bytes("4342");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The cast to Map is unchecked, and each call builds a new Res.Data, so earlier
                // data values are discarded.
                this.data = new DTOCA.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
