/*
 * Models a request/response message pair as nested builder objects made of byte-array fields, and
 * converts each object to and from a keyed map called a soup. Req and Res each hold length, header
 * and command arrays plus an inner Data object for the message body. Data objects come from
 * buildData and are filled with chained setters, and closeBuilding returns to the outer object.
 * toSoup writes the outer fields and nests Data's own map under "data"; fullFromSoup reads a map
 * whose leaf values are PacketSection objects and rebuilds a fresh Data. The sca, dca and error
 * fields can also be read as a description string and as an index into their option enum.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace: Req and Res share no state and neither refers to the other, so either one can
 * be built or parsed on its own.
 */
public class DTOJG {
    /**
     * Request message. Its soup falls back to command 4A47 when none is set.
     */
    public static class Req {
        /**
         * Request body. Each field is an optional byte array, and null means the field is absent,
         * so toSoup leaves out its key. The exception is tailSep, which always gets a value during
         * conversion.
         */
        public static class Data {
            /**
             * The indices that getDcaOptionIndex hard-codes (31 to 0, 32 to 1) match this
             * declaration order. Adding or reordering constants needs the same change in that
             * method, or the dca$option value in toSoup will point at the wrong constant.
             */
            public enum DcaOptions {
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));

                /**
                 * getBin hands out this same array. A caller that writes into it changes the
                 * constant for every later use.
                 */
                private byte[] bin = null;

                DcaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Same codes as DcaOptions, kept as a separate type. getScaOptionIndex hard-codes the
             * same 0 and 1 positions and must follow any reordering here.
             */
            public enum ScaOptions {
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32"));

                private byte[] bin = null;

                ScaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Setters store the caller's array without copying, and getters return it as is.
             * Changes made to an array after it is set show up in later toSoup output.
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
             * The Req that created this Data. Only closeBuilding reads it, so a chain of setters
             * can end back on the Req.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getZpkAsBin() {
                return zpk;
            }

            /**
             * Arrays.toString prints signed decimal bytes, not text or hex; for example, {1, -2}
             * gives "[1, -2]". The null check returns null instead of the string "null" that
             * Arrays.toString would give.
             */
            public String getZpkAsStr() {
                if (zpk == null) {
                    return  null;
                }
                return Arrays.toString(zpk);
            }

            /**
             * Hex form from Util.bytes2HexString. The Cn and OptionIndex methods compare this same
             * form against literal codes such as "31".
             */
            public String getZpkAsHex() {
                if (zpk == null) {
                    return  null;
                }
                return Util.bytes2HexString(zpk);
            }

            /**
             * Returns this so setters chain. Passing null clears the field, so toSoup omits it.
             */
            public Data setZpk(byte[] zpk) {
                this.zpk = zpk;
                return this;
            }

            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) {
                    return  null;
                }
                return Arrays.toString(algorithmKey);
            }

            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) {
                    return  null;
                }
                return Util.bytes2HexString(algorithmKey);
            }

            public Data setAlgorithmKey(byte[] algorithmKey) {
                this.algorithmKey = algorithmKey;
                return this;
            }

            public byte[] getScaAsBin() {
                return sca;
            }

            public String getScaAsStr() {
                if (sca == null) {
                    return  null;
                }
                return Arrays.toString(sca);
            }

            public String getScaAsHex() {
                if (sca == null) {
                    return  null;
                }
                return Util.bytes2HexString(sca);
            }

            public Data setSca(byte[] sca) {
                this.sca = sca;
                return this;
            }

            /**
             * Maps the hex of sca to a name by exact string match: "31" gives 3DES and "32" gives
             * SM4. Any other value gives null, including a longer array such as hex "3131". An
             * unset field also gives null.
             */
            public String getScaCn() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return "3DES";
                }
                if ("32".equals(Util.bytes2HexString(sca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Same matching as getScaCn, but yields the position in ScaOptions, 0 or 1. The hex is
             * recomputed for each comparison. Null covers both the unset and the unknown case.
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
                    return  null;
                }
                return Arrays.toString(dca);
            }

            public String getDcaAsHex() {
                if (dca == null) {
                    return  null;
                }
                return Util.bytes2HexString(dca);
            }

            public Data setDca(byte[] dca) {
                this.dca = dca;
                return this;
            }

            public String getDcaCn() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return "3DES";
                }
                if ("32".equals(Util.bytes2HexString(dca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * toSoup stores this result under dca$option. An unrecognised dca still adds that key,
             * with a null value.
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
                    return  null;
                }
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) {
                    return  null;
                }
                return Util.bytes2HexString(businessKey);
            }

            public Data setBusinessKey(byte[] businessKey) {
                this.businessKey = businessKey;
                return this;
            }

            public byte[] getPinBlockAsBin() {
                return pinBlock;
            }

            public String getPinBlockAsStr() {
                if (pinBlock == null) {
                    return  null;
                }
                return Arrays.toString(pinBlock);
            }

            public String getPinBlockAsHex() {
                if (pinBlock == null) {
                    return  null;
                }
                return Util.bytes2HexString(pinBlock);
            }

            public Data setPinBlock(byte[] pinBlock) {
                this.pinBlock = pinBlock;
                return this;
            }

            public byte[] getPinBlockFormatAsBin() {
                return pinBlockFormat;
            }

            public String getPinBlockFormatAsStr() {
                if (pinBlockFormat == null) {
                    return  null;
                }
                return Arrays.toString(pinBlockFormat);
            }

            public String getPinBlockFormatAsHex() {
                if (pinBlockFormat == null) {
                    return  null;
                }
                return Util.bytes2HexString(pinBlockFormat);
            }

            public Data setPinBlockFormat(byte[] pinBlockFormat) {
                this.pinBlockFormat = pinBlockFormat;
                return this;
            }

            public byte[] getAccountAsBin() {
                return account;
            }

            public String getAccountAsStr() {
                if (account == null) {
                    return  null;
                }
                return Arrays.toString(account);
            }

            public String getAccountAsHex() {
                if (account == null) {
                    return  null;
                }
                return Util.bytes2HexString(account);
            }

            public Data setAccount(byte[] account) {
                this.account = account;
                return this;
            }

            public byte[] getTailSepAsBin() { return tailSep; }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return  null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return  null;
                }
                return Util.bytes2HexString(tailSep);
            }

            /**
             * A null here does not remove tailSep from the output: toSoup and fullFromSoup both
             * fall back to the bytes of hex 3139.
             */
            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return  null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return  null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            /**
             * Ends a setter chain by returning the owning Req. It does not attach this Data to
             * that Req, so only a Data created by buildData or fullFromSoup appears in Req.toSoup.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Copies the set fields into a new map keyed by field name, holding the raw byte
             * arrays themselves. The sca and dca fields also get a key with a $option suffix that
             * holds their index.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (zpk != null) {
                    soup.put("zpk", zpk);
                }
                if (algorithmKey != null) {
                    soup.put("algorithmKey", algorithmKey);
                }
                if (sca != null) {
                    soup.put("sca", sca);
                    // Can put a null value when sca is neither 31 nor 32. Readers must treat a
                    // present sca$option key as possibly null.
                    soup.put("sca$option", getScaOptionIndex());
                }
                if (dca != null) {
                    soup.put("dca", dca);
                    soup.put("dca$option", getDcaOptionIndex());
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                if (pinBlock != null) {
                    // The key is capitalised here and in fullFromSoup, unlike the other keys and
                    // unlike pinBlock in the response body. Both methods must change together or a
                    // round trip loses the PIN block.
                    soup.put("PinBlock", pinBlock);
                }
                if (pinBlockFormat != null) {
                    soup.put("pinBlockFormat", pinBlockFormat);
                }
                if (account != null) {
                    soup.put("account", account);
                }
                // The default separator is put first and replaced when tailSep is set, so the key
                // is always present. For example, with tailSep unset the map holds the bytes of
                // hex 3139.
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
             * Overwrites only the fields whose keys exist and leaves the others as they were,
             * except tailSep, which is reset to its default first. Each present value is cast to
             * PacketSection and read with getBytes. The raw byte arrays that toSoup writes would
             * throw ClassCastException here, and a key mapped to null throws NullPointerException.
             * The $option keys are not read.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zpk")) {
                    zpk = ((PacketSection) soup.get("zpk")).getBytes();
                }
                if (soup.containsKey("algorithmKey")) {
                    algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }
                if (soup.containsKey("sca")) {
                    sca = ((PacketSection) soup.get("sca")).getBytes();
                }
                if (soup.containsKey("dca")) {
                    dca = ((PacketSection) soup.get("dca")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("PinBlock")) {
                    pinBlock = ((PacketSection) soup.get("PinBlock")).getBytes();
                }
                if (soup.containsKey("pinBlockFormat")) {
                    pinBlockFormat = ((PacketSection) soup.get("pinBlockFormat")).getBytes();
                }
                if (soup.containsKey("account")) {
                    account = ((PacketSection) soup.get("account")).getBytes();
                }
                // Reset before the lookup, so a Data reused for a second parse does not keep an
                // old separator when the new map has none.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }
        }

        /**
         * Outer frame fields, set and read the same way as the body fields; null means absent.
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
                return  null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) {
                return  null;
            }
            return Util.bytes2HexString(length);
        }

        /**
         * Stored as given. Nothing in this class derives length from the other fields, so keeping
         * it consistent with the message is up to the caller.
         */
        public Req setLength(byte[] length) {
            this.length = length;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return  null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return  null;
            }
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] header) {
            this.header = header;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return  null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) {
                return  null;
            }
            return Util.bytes2HexString(command);
        }

        /**
         * Setting null makes toSoup fall back to the 4A47 default rather than drop the command
         * key.
         */
        public Req setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        /**
         * Replaces any existing body with a fresh empty Data and keeps it. Calling it twice
         * discards the first body and everything set on it.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data tied to this Req but does not store it in data. Nothing in this class
         * assigns it later, so its fields never reach toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData runs, or until fullFromSoup runs with a data key present.
         */
        public Data getData() {
            return data;
        }

        /**
         * Builds the outer map and nests the body's own map under "data", so a consumer sees two
         * levels. The body key is omitted entirely when data is null.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default command code is written first and overwritten by an explicit command, so
            // the command key is always present.
            soup.put("command", Util.hexString2Bytes("4A47"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Absent keys leave length and header unchanged, while command is reset to 4A47 unless the
         * map gives one. Values must be PacketSection objects, and the data entry must itself be a
         * Map of the same kind or the cast fails.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4A47");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new Data is built instead of reusing the current one. Body fields missing from
                // the nested map therefore come back null instead of keeping their old values. An
                // absent data key keeps the current body.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response message. It mirrors Req, with default command 4A48 and a body of error, pinBlock,
     * tailSep and tail.
     */
    public static class Res {
        public static class Data {
            /**
             * Error codes in the order getErrorOptionIndex numbers them, from 0 for 3030 to 11 for
             * 3830. The constant names echo the descriptions getErrorCn returns, so a new code
             * must be added here and in both methods.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVZPK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV来自主机的PIN错误(Util.hexString2Bytes("3134")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVPIN块错误(Util.hexString2Bytes("3230")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")),
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin = null;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Response body fields. The same null-means-absent rule applies, and tailSep is again
             * given a default during conversion.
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
                if (error == null) {
                    return  null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null) {
                    return  null;
                }
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] error) {
                this.error = error;
                return this;
            }

            /**
             * Matches the hex of error against twelve fixed codes and returns the matching
             * description. An unset code, an unlisted code, or an array with an extra byte gives
             * null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return "ZPK 奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区中没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3134".equals(Util.bytes2HexString(error))) {
                    return "来自主机的PIN错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3230".equals(Util.bytes2HexString(error))) {
                    return "PIN块错误";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效的用户存储索引";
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
             * Index into ErrorOptions for the same twelve codes; for example, hex 3233 gives 8.
             * toSoup publishes it as error$option. Null means unset or unknown.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3134".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3230".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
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

            public byte[] getPinBlockAsBin() {
                return pinBlock;
            }

            public String getPinBlockAsStr() {
                if (pinBlock == null) {
                    return  null;
                }
                return Arrays.toString(pinBlock);
            }

            public String getPinBlockAsHex() {
                if (pinBlock == null) {
                    return  null;
                }
                return Util.bytes2HexString(pinBlock);
            }

            public Data setPinBlock(byte[] pinBlock) {
                this.pinBlock = pinBlock;
                return this;
            }

            public byte[] getTailSepAsBin() { return tailSep; }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return  null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return  null;
                }
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return  null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return  null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same shape as the request body's toSoup: a raw array for each set field, error plus
             * its index, and a tailSep key that is always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (error != null) {
                    soup.put("error", error);
                    // Puts a null value when error is not one of the listed codes, while error
                    // itself is still stored.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (pinBlock != null) {
                    // Lower-case key here, matching the response fullFromSoup; the request body
                    // uses PinBlock.
                    soup.put("pinBlock", pinBlock);
                }
                // Written before the optional override, so an unset tailSep still yields the bytes
                // of hex 3139 under this key.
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
             * Same rules as the request body's parser. PacketSection values are required, absent
             * keys keep their current values, tailSep is reset to 3139 first, and error$option is
             * not read.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("pinBlock")) {
                    pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
                }
                // Reset first, so parsing into a reused Data never carries over an old separator.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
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
            if (length == null) {
                return  null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) {
                return  null;
            }
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] length) {
            this.length = length;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return  null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return  null;
            }
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] header) {
            this.header = header;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return  null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) {
                return  null;
            }
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        /**
         * Same as Req.buildData: replaces the stored body with an empty one and returns it for
         * chaining.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Detached body that is not stored in data, so Res.toSoup never includes it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * The command key is always written, defaulting to 4A48 unless command is set. The body
         * map nests under data only when a body exists.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4A48"));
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
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The default differs from the request's 4A47. A parsed map without a command key ends
            // with this value, not the previous one.
            command = Util.hexString2Bytes("4A48");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Replaces the stored body with a newly parsed one. Fields absent from the nested
                // map stay null, except tailSep.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
