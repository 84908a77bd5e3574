/*
 * Holds the byte sections of a request packet and its reply, and converts them to and from nested
 * string-keyed maps. Req and Res each own a length, a header, a command and one nested Data. Each
 * Data keeps a reference back to the object that created it, so its fluent setters can chain and
 * closeBuilding hands control back for toSoup. toSoup writes raw byte arrays, plus "$option"
 * indexes for coded fields. fullFromSoup reads PacketSection objects under the same keys and
 * rebuilds Data from the "data" submap. In both directions the command falls back to a fixed hex
 * constant when none is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.hexString2Bytes;

/**
 * [<从硬加密机验证ARQC并生成ARPC>] 的数据包结构
 */
@SuppressWarnings("all")
public class DTO83 {
    /**
     * Request side: the outer fields hold the packet framing, and the nested Data holds the
     * payload fields, which are written and read in a fixed set of named map entries.
     */
    public static class Req {
        /**
         * Payload builder for the request; every setter returns this, so calls chain, e.g.
         * buildData().setCardType(...).setPattern(...).closeBuilding().
         */
        public static class Data {
            /**
             * Byte codes accepted for cardType; declaration order matches getCardTypeOptionIndex,
             * so ordinal() equals the index that method returns for the same code.
             */
            public enum CardTypeOptions {
                OPVVisa(hexString2Bytes("30")),
                OPVMaster(hexString2Bytes("31")),
                OPVPBOC(hexString2Bytes("32"));
                /**
                 * Built once per constant when the enum is initialised; getBin hands out this same
                 * array, so writing into it changes the code for every later caller.
                 */
                private byte[] bin = null;

                CardTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Codes for algorithmType, in the same order as the indexes returned by
             * getAlgorithmTypeOptionIndex ("30" gives 0, "31" gives 1).
             */
            public enum AlgorithmTypeOptions {
                OPV3DES(hexString2Bytes("30")),
                OPVSM4(hexString2Bytes("31"));
                private byte[] bin = null;

                AlgorithmTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Codes for pattern; the ordinals 0 to 2 line up with getPatternOptionIndex for "30",
             * "31" and "32".
             */
            public enum PatternOptions {
                OPV只验证ARQC(hexString2Bytes("30")),
                OPV验证ARQC验证成功后生成ARPC(hexString2Bytes("31")),
                OPV只产生ARPC(hexString2Bytes("32"));
                private byte[] bin = null;

                PatternOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Every payload field starts null and stays null until a setter or fullFromSoup
             * assigns it; toSoup leaves null fields out of the map entirely.
             */
            private byte[] cardType = null;
            private byte[] algorithmType = null;
            private byte[] pattern = null;
            private byte[] keyType = null;
            private byte[] key = null;
            private byte[] cardDispersionFactor = null;
            private byte[] aTC = null;
            private byte[] aRQC = null;
            /**
             * Stored exactly as given; nothing here checks it against the length of message, so
             * the caller must keep the two consistent.
             */
            private byte[] messageLength = null;
            private byte[] message = null;
            private byte[] aRC = null;
            /**
             * The Req that created this builder; it is returned by closeBuilding and is not read
             * anywhere else.
             */
            private Req wrapper = null;

            /**
             * A Data built here is only emitted by the owning Req's toSoup if it was created
             * through buildData or fullFromSoup, which store it in the Req.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getCardTypeAsBin() {
                return cardType;
            }

            /**
             * Renders the bytes as signed decimals through Arrays.toString, e.g. a single byte
             * 0x30 gives "[48]"; this is not a text decoding of the bytes.
             */
            public String getCardTypeAsStr() {
                if (cardType == null) {
                    return null;
                } else {
                    return Arrays.toString(cardType);
                }
            }

            /**
             * Hex form produced by Util.bytes2HexString; the coded-value lookups below compare
             * against this form, so its letter case and spacing decide whether a match is found.
             */
            public String getCardTypeAsHex() {
                if (cardType == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(cardType);
                }
            }

            /**
             * Keeps the caller's array reference without copying, so later changes to that array
             * show up in this object and in toSoup output.
             */
            public Data setCardType(byte[] bytes) {
                cardType = bytes;
                return this;
            }

            /**
             * Maps the hex form to a label; any value other than exactly one of the three codes,
             * including a longer array such as "3030", gives null.
             */
            public String getCardTypeCn() {
                if (cardType == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(cardType))) {
                    return "Visa";
                } else if ("31".equals(Util.bytes2HexString(cardType))) {
                    return "Master";
                } else if ("32".equals(Util.bytes2HexString(cardType))) {
                    return "PBOC";
                } else {
                    return null;
                }
            }

            /**
             * Index of the matched code, e.g. bytes {0x31} give hex "31", which gives 1; unknown
             * codes give null, and toSoup then stores null under "cardType$option".
             */
            public Integer getCardTypeOptionIndex() {
                if (cardType == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(cardType))) {
                    return 0;
                } else if ("31".equals(Util.bytes2HexString(cardType))) {
                    return 1;
                } else if ("32".equals(Util.bytes2HexString(cardType))) {
                    return 2;
                } else {
                    return null;
                }
            }


            public byte[] getAlgorithmTypeAsBin() {
                return algorithmType;
            }

            public String getAlgorithmTypeAsStr() {
                if (algorithmType == null) {
                    return null;
                } else {
                    return Arrays.toString(algorithmType);
                }
            }

            public String getAlgorithmTypeAsHex() {
                if (algorithmType == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(algorithmType);
                }
            }

            public Data setAlgorithmType(byte[] bytes) {
                algorithmType = bytes;
                return this;
            }

            /**
             * Same lookup scheme as getCardTypeCn, restricted to the two algorithm codes; an empty
             * array gives a hex string that matches neither code, so the result is null.
             */
            public String getAlgorithmTypeCn() {
                if (algorithmType == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(algorithmType))) {
                    return "3DES";
                } else if ("31".equals(Util.bytes2HexString(algorithmType))) {
                    return "SM4";
                } else {
                    return null;
                }
            }

            /**
             * "30" gives 0 and "31" gives 1, matching the AlgorithmTypeOptions ordinals; every
             * other value gives null.
             */
            public Integer getAlgorithmTypeOptionIndex() {
                if (algorithmType == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(algorithmType))) {
                    return 0;
                } else if ("31".equals(Util.bytes2HexString(algorithmType))) {
                    return 1;
                } else {
                    return null;
                }
            }


            public byte[] getPatternAsBin() {
                return pattern;
            }

            public String getPatternAsStr() {
                if (pattern == null) {
                    return null;
                } else {
                    return Arrays.toString(pattern);
                }
            }

            public String getPatternAsHex() {
                if (pattern == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(pattern);
                }
            }

            public Data setPattern(byte[] bytes) {
                pattern = bytes;
                return this;
            }

            /**
             * Labels for the three modes; "31" is the one that combines both steps into a single
             * request.
             */
            public String getPatternCn() {
                if (pattern == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(pattern))) {
                    return "只验证ARQC";
                } else if ("31".equals(Util.bytes2HexString(pattern))) {
                    return "验证ARQC,验证成功后生成 ARPC";
                } else if ("32".equals(Util.bytes2HexString(pattern))) {
                    return "只产生ARPC";
                } else {
                    return null;
                }
            }

            /**
             * Returns 0, 1 or 2 for "30", "31" and "32", the same order as PatternOptions;
             * anything else, or a null pattern, gives null.
             */
            public Integer getPatternOptionIndex() {
                if (pattern == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(pattern))) {
                    return 0;
                } else if ("31".equals(Util.bytes2HexString(pattern))) {
                    return 1;
                } else if ("32".equals(Util.bytes2HexString(pattern))) {
                    return 2;
                } else {
                    return null;
                }
            }


            /**
             * The fields from keyType onwards have no coded options, so they get only raw, decimal
             * and hex views and no "$option" entry in toSoup.
             */
            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                } else {
                    return Arrays.toString(keyType);
                }
            }

            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(keyType);
                }
            }

            public Data setKeyType(byte[] bytes) {
                keyType = bytes;
                return this;
            }


            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                } else {
                    return Arrays.toString(key);
                }
            }

            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(key);
                }
            }

            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }


            public byte[] getCardDispersionFactorAsBin() {
                return cardDispersionFactor;
            }

            public String getCardDispersionFactorAsStr() {
                if (cardDispersionFactor == null) {
                    return null;
                } else {
                    return Arrays.toString(cardDispersionFactor);
                }
            }

            public String getCardDispersionFactorAsHex() {
                if (cardDispersionFactor == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(cardDispersionFactor);
                }
            }

            public Data setCardDispersionFactor(byte[] bytes) {
                cardDispersionFactor = bytes;
                return this;
            }


            public byte[] getATCAsBin() {
                return aTC;
            }

            public String getATCAsStr() {
                if (aTC == null) {
                    return null;
                } else {
                    return Arrays.toString(aTC);
                }
            }

            public String getATCAsHex() {
                if (aTC == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(aTC);
                }
            }

            public Data setATC(byte[] bytes) {
                aTC = bytes;
                return this;
            }


            public byte[] getARQCAsBin() {
                return aRQC;
            }

            public String getARQCAsStr() {
                if (aRQC == null) {
                    return null;
                } else {
                    return Arrays.toString(aRQC);
                }
            }

            public String getARQCAsHex() {
                if (aRQC == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(aRQC);
                }
            }

            public Data setARQC(byte[] bytes) {
                aRQC = bytes;
                return this;
            }


            public byte[] getMessageLengthAsBin() {
                return messageLength;
            }

            public String getMessageLengthAsStr() {
                if (messageLength == null) {
                    return null;
                } else {
                    return Arrays.toString(messageLength);
                }
            }

            public String getMessageLengthAsHex() {
                if (messageLength == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(messageLength);
                }
            }

            public Data setMessageLength(byte[] bytes) {
                messageLength = bytes;
                return this;
            }


            public byte[] getMessageAsBin() {
                return message;
            }

            public String getMessageAsStr() {
                if (message == null) {
                    return null;
                } else {
                    return Arrays.toString(message);
                }
            }

            public String getMessageAsHex() {
                if (message == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(message);
                }
            }

            public Data setMessage(byte[] bytes) {
                message = bytes;
                return this;
            }


            public byte[] getARCAsBin() {
                return aRC;
            }

            public String getARCAsStr() {
                if (aRC == null) {
                    return null;
                } else {
                    return Arrays.toString(aRC);
                }
            }

            public String getARCAsHex() {
                if (aRC == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(aRC);
                }
            }

            public Data setARC(byte[] bytes) {
                aRC = bytes;
                return this;
            }

            /**
             * Ends a chain of Data setters and returns the owning Req so the caller can go on with
             * framing setters or toSoup.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh map on each call; values are the stored byte arrays themselves, not
             * copies, and only non-null fields produce keys.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (cardType != null) {
                    soup.put("cardType", cardType);
                    // The option index sits beside the raw bytes under "<key>$option"; it may be
                    // null when the bytes match no known code.
                    soup.put("cardType$option", getCardTypeOptionIndex());
                }
                if (algorithmType != null) {
                    // This key is capitalised ("AlgorithmType") unlike "cardType" and "pattern";
                    // fullFromSoup reads the same spelling, so both methods must change together.
                    soup.put("AlgorithmType", algorithmType);
                    soup.put("AlgorithmType$option", getAlgorithmTypeOptionIndex());
                }
                if (pattern != null) {
                    soup.put("pattern", pattern);
                    soup.put("pattern$option", getPatternOptionIndex());
                }

                if (keyType != null) {
                    soup.put("keyType", keyType);
                }

                if (key != null) {
                    soup.put("key", key);
                }

                if (cardDispersionFactor != null) {
                    soup.put("cardDispersionFactor", cardDispersionFactor);
                }

                if (aTC != null) {
                    // The map key is "ATC" while the field is aTC; fullFromSoup uses the same
                    // uppercase keys for ATC, ARQC and ARC.
                    soup.put("ATC", aTC);
                }

                if (aRQC != null) {
                    soup.put("ARQC", aRQC);
                }

                if (messageLength != null) {
                    soup.put("messageLength", messageLength);
                }

                if (message != null) {
                    soup.put("message", message);
                }

                if (aRC != null) {
                    soup.put("ARC", aRC);
                }

                return soup;
            }

            /**
             * Each present key must map to a PacketSection, because the value is cast before
             * getBytes is called. The byte arrays that toSoup writes therefore cannot be passed
             * straight back in, as the cast would throw ClassCastException. Absent keys leave the
             * current field value untouched.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("cardType")) {
                    // A present key with a null value makes this line throw a
                    // NullPointerException, since the cast passes null through and getBytes is
                    // then called on it.
                    cardType = ((PacketSection) soup.get("cardType")).getBytes();
                }

                if (soup.containsKey("AlgorithmType")) {
                    algorithmType = ((PacketSection) soup.get("AlgorithmType")).getBytes();
                }

                if (soup.containsKey("pattern")) {
                    pattern = ((PacketSection) soup.get("pattern")).getBytes();
                }

                if (soup.containsKey("keyType")) {
                    keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }

                if (soup.containsKey("key")) {
                    key = ((PacketSection) soup.get("key")).getBytes();
                }

                if (soup.containsKey("cardDispersionFactor")) {
                    cardDispersionFactor = ((PacketSection) soup.get("cardDispersionFactor")).getBytes();
                }

                if (soup.containsKey("ATC")) {
                    aTC = ((PacketSection) soup.get("ATC")).getBytes();
                }

                if (soup.containsKey("ARQC")) {
                    aRQC = ((PacketSection) soup.get("ARQC")).getBytes();
                }

                if (soup.containsKey("messageLength")) {
                    messageLength = ((PacketSection) soup.get("messageLength")).getBytes();
                }

                if (soup.containsKey("message")) {
                    message = ((PacketSection) soup.get("message")).getBytes();
                }

                if (soup.containsKey("ARC")) {
                    aRC = ((PacketSection) soup.get("ARC")).getBytes();
                }

                return this;
            }

        }

        /**
         * Framing fields. toSoup emits length exactly as set and does not compute it from the
         * payload, so the caller must keep it in step with the data.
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
                return Util.bytes2HexString(length);
            }
        }

        /**
         * Setters on the wrapper return the same Req, so framing and buildData calls can be
         * chained in any order before toSoup.
         */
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Replaces any previous Data held by this Req; fields set on the old builder are no longer
         * emitted by toSoup.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a builder linked back to this Req but not stored in it, so its values never
         * reach this Req's toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or a fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return data;
        }


        /**
         * Nested result: top-level keys for framing, plus a "data" entry that holds the payload
         * map from Data.toSoup.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default command goes in first so that "command" is always present; the check
            // below overwrites it only when a command was set.
            soup.put("command", hexString2Bytes("3833")); // msg type
            if (command != null) {
                soup.put("command", command);
            }
            // The payload is stored as a submap under "data", which fullFromSoup expects to find
            // as a Map when reading it back.
            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Fills this Req from a parsed map and returns it. Framing keys hold PacketSection values,
         * while "data" must hold a nested Map whose values are PacketSections too.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Resets the command to the default before the lookup, so a map with no "command" key
            // still leaves a non-null command, replacing any value set before.
            command = hexString2Bytes("3833"); // msg type
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data is created each time, so payload fields set earlier through buildData
                // are dropped instead of being merged with the map values.
                data = new DTO83.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }

    }


    /**
     * Reply side, built the same way as Req: framing fields plus a nested Data holding the error
     * code and the returned cryptogram bytes.
     */
    public static class Res {
        public static class Data {
            /**
             * Two-byte error codes, in the same order as getErrorOptionIndex, so "3030" is ordinal
             * 0 and "3830" is ordinal 4.
             */
            public enum ErrorOptions {
                OPV无错误(hexString2Bytes("3030")),
                OPVARQC校验失败(hexString2Bytes("3037")),
                OPVLMK运算错误(hexString2Bytes("3133")),
                OPV输入数据错(hexString2Bytes("3135")),
                OPV数据长度错(hexString2Bytes("3830"));
                private byte[] bin = null;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Both reply fields stay null until set; toSoup omits null fields, so an empty reply
             * yields an empty map.
             */
            private byte[] error = null;
            private byte[] aPRC = null;
            private Res wrapper = null;

            /**
             * As on the request side, only a Data stored through buildData or fullFromSoup is
             * emitted by the owning Res.
             */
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
                    return Util.bytes2HexString(error);
                }
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Compares the full hex form, so a reply whose error section is not exactly two bytes
             * gives null instead of a partial match.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                } else if ("3037".equals(Util.bytes2HexString(error))) {
                    return "ARQC校验失败";
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK运算错误";
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错";
                } else {
                    return null;
                }
            }

            /**
             * Returns 0 to 4 for the five listed codes, e.g. bytes {0x31, 0x33} give "3133", which
             * gives 2; any other code gives null, which toSoup stores under "error$option".
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                } else if ("3037".equals(Util.bytes2HexString(error))) {
                    return 1;
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return 2;
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return 3;
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return 4;
                } else {
                    return null;
                }
            }


            public byte[] getAPRCAsBin() {
                return aPRC;
            }

            public String getAPRCAsStr() {
                if (aPRC == null) {
                    return null;
                } else {
                    return Arrays.toString(aPRC);
                }
            }

            public String getAPRCAsHex() {
                if (aPRC == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(aPRC);
                }
            }

            public Data setAPRC(byte[] bytes) {
                aPRC = bytes;
                return this;
            }

            /**
             * Returns the owning Res so reply construction can be chained, e.g.
             * buildData().setError(...).setAPRC(...).closeBuilding().toSoup().
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * The field is aPRC but the map key is "APRC"; fullFromSoup reads that same key.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (aPRC != null) {
                    soup.put("APRC", aPRC);
                }

                return soup;
            }

            /**
             * Same contract as the request-side loader: present keys must hold PacketSection
             * values, and absent keys keep the current field values.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                if (soup.containsKey("APRC")) {
                    aPRC = ((PacketSection) soup.get("APRC")).getBytes();
                }

                return this;
            }

        }


        /**
         * Reply framing; as with Req, nothing here derives length from the payload or checks it
         * against the payload.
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
                return Util.bytes2HexString(length);
            }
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Replaces any payload already held by this Res with a fresh, empty Data.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Creates a linked but unstored builder, so its fields are not included by this Res's
         * toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }


        /**
         * Mirrors Req.toSoup, but the default command is the reply's hex constant "3834" instead
         * of "3833".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Written first so "command" is always present; a command set on this Res replaces it.
            soup.put("command", hexString2Bytes("3834")); // msg type
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Fills this Res from a parsed map; "data", if present, must be a nested Map of
         * PacketSection values.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Reset to the reply default before the lookup, so an earlier setCommand value is
            // dropped when the map has no "command" key.
            command = hexString2Bytes("3834"); // msg type
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Builds a new payload from the submap, discarding any Data this Res held before.
                data = new DTO83.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }


    }

}
