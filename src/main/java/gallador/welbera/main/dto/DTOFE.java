/*
 * Models one request/response pair of a framed binary message as chainable byte-array holders, and
 * converts each side to and from string-keyed maps called soups. Req and Res have the same shape:
 * length, header and command sections, plus a nested Data builder for the data area. Req.Data and
 * Res.Data are created by their outer object and keep a link back to it, so a caller can fill the
 * outer fields, call buildData, fill the data fields, then call closeBuilding to continue on the
 * outer object. Serialising is top-down: the outer toSoup embeds data.toSoup() under "data".
 * Parsing is also top-down, and fullFromSoup builds a fresh Data from the nested "data" map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own; Req and Res are independent and do not reference each other.
 */
public class DTOFE {

    /**
     * Request side; command defaults to hex "4645" whenever it is serialised or parsed without an
     * explicit value.
     */
    public static class Req {
        /**
         * Stored exactly as given; nothing here computes it from, or checks it against, the other
         * sections.
         */
        private byte[] length = null;//报文长度
        private byte[] header = null;//报文头
        private byte[] command = null;//报文命令 FE命令：4645
        /**
         * Set only by buildData or fullFromSoup; while it stays null, toSoup leaves out the "data"
         * key entirely.
         */
        private Req.Data data = null;//数据区

        /**
         * Fields of the request data area; each one is null until a setter or fullFromSoup assigns
         * it.
         */
        public static class Data {
            private byte[] zmk = null;//ZMK密钥
            private byte[] tmk = null;//TMK密钥
            private byte[] businessKey = null;//业务密钥
            private byte[] separator = null;//分割符
            private byte[] zmkSolution = null;//业务密钥被ZMK加密后的部分
            private byte[] lmkSolution = null;//业务密钥LMK加密后的部分
            private byte[] keyCheckType = null;//秘钥校验值的算法
            private byte[] tailSep = null;//结尾符: 3139
            private byte[] tail = null;//结尾标记

            /**
             * The Req whose buildData or newDataBuilder created this object; it is only read back
             * by closeBuilding.
             */
            private Req wrapper = null;
            public Data(Req w) { wrapper = w; }

            public byte[] getZmkAsBin() { return zmk; }
            /**
             * Arrays.toString lists the signed byte values and does not decode text, e.g. bytes
             * {1, -2} give "[1, -2]".
             */
            public String getZmkAsStr() { if (zmk == null) return null; return Arrays.toString(zmk); }
            public String getZmkAsHex() { if (zmk == null) return null; return Util.bytes2HexString(zmk); }
            /**
             * Keeps the caller's array itself rather than a copy, so later changes to that array
             * show up in this field and in any soup built from it.
             */
            public Req.Data setZmk(byte[] s) { zmk = s; return this; }

            public byte[] getTmkAsBin() { return tmk; }
            public String getTmkAsStr() { if (tmk == null) return null; return Arrays.toString(tmk); }
            public String getTmkAsHex() { if (tmk == null) return null; return Util.bytes2HexString(tmk); }
            public Req.Data setTmk(byte[] s) { tmk = s; return this; }

            public byte[] getBusinessKeyAsBin() { return businessKey; }
            public String getBusinessKeyAsStr() { if (businessKey == null) return null; return Arrays.toString(businessKey); }
            public String getBusinessKeyAsHex() { if (businessKey == null) return null; return Util.bytes2HexString(businessKey); }
            public Req.Data setBusinessKey(byte[] s) { businessKey = s; return this; }

            public byte[] getSeparatorAsBin() { return separator; }
            public String getSeparatorAsStr() { if (separator == null) return null; return Arrays.toString(separator); }
            public String getSeparatorAsHex() { if (separator == null) return null; return Util.bytes2HexString(separator); }
            public Req.Data setSeparator(byte[] s) { separator = s; return this; }

            public byte[] getZmkSolutionAsBin() { return zmkSolution; }
            public String getZmkSolutionAsStr() { if (zmkSolution == null) return null; return Arrays.toString(zmkSolution); }
            public String getZmkSolutionAsHex() { if (zmkSolution == null) return null; return Util.bytes2HexString(zmkSolution); }
            public Req.Data setZmkSolution(byte[] s) { zmkSolution = s; return this; }

            public byte[] getLmkSolutionAsBin() { return lmkSolution; }
            public String getLmkSolutionAsStr() { if (lmkSolution == null) return null; return Arrays.toString(lmkSolution); }
            public String getLmkSolutionAsHex() { if (lmkSolution == null) return null; return Util.bytes2HexString(lmkSolution); }
            public Req.Data setLmkSolution(byte[] s) { lmkSolution = s; return this; }

            public byte[] getKeyCheckTypeAsBin() { return keyCheckType; }
            public String getKeyCheckTypeAsStr() { if (keyCheckType == null) return null; return Arrays.toString(keyCheckType); }
            public String getKeyCheckTypeAsHex() { if (keyCheckType == null) return null; return Util.bytes2HexString(keyCheckType); }
            public Req.Data setKeyCheckType(byte[] s) { keyCheckType = s; return this; }

            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { if (tailSep == null) return null; return Arrays.toString(tailSep); }
            public String getTailSepAsHex() { if (tailSep == null) return null; return Util.bytes2HexString(tailSep); }
            public Req.Data setTailSep(byte[] s) { tailSep = s; return this; }

            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { if (tail == null) return null; return Arrays.toString(tail); }
            public String getTailAsHex() { if (tail == null) return null; return Util.bytes2HexString(tail); }
            public Req.Data setTail(byte[] s) { tail = s; return this; }

            /**
             * Returns the owning Req for call chaining; whether this Data is that Req's data
             * depends on which factory created it.
             */
            public Req closeBuilding() { return wrapper; }

            /**
             * Builds a new HashMap on every call; every non-null field is stored under its own
             * name as the raw byte[] it holds, and null fields are left out.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (zmk != null) soup.put("zmk", zmk);
                if (tmk != null) soup.put("tmk", tmk);
                if (businessKey != null) soup.put("businessKey", businessKey);
                if (separator != null) soup.put("separator", separator);
                if (zmkSolution != null) soup.put("zmkSolution", zmkSolution);
                if (lmkSolution != null) soup.put("lmkSolution", lmkSolution);
                if (keyCheckType != null) soup.put("keyCheckType", keyCheckType);
                // The default goes in first so that a set tailSep, on the next line, overwrites
                // it; "tailSep" is therefore always present, even when the field is null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }

            /**
             * Each value it reads must be a PacketSection, or the cast throws ClassCastException;
             * byte[] values, as toSoup writes them, do not qualify. Fields whose keys are absent
             * keep their current values.
             */
            public Req.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zmk")) zmk = ((PacketSection) soup.get("zmk")).getBytes();
                if (soup.containsKey("tmk")) tmk = ((PacketSection) soup.get("tmk")).getBytes();
                if (soup.containsKey("businessKey")) businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                if (soup.containsKey("separator")) separator = ((PacketSection) soup.get("separator")).getBytes();
                if (soup.containsKey("zmkSolution")) zmkSolution = ((PacketSection) soup.get("zmkSolution")).getBytes();
                if (soup.containsKey("lmkSolution")) lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                if (soup.containsKey("keyCheckType")) keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
                // Reset to the default before the soup is checked, so a missing "tailSep" key
                // leaves the default in place even if a value was set before.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }

        } //Req::Data

        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if (length == null) return null; return Arrays.toString(length); }
        public String getLengthAsHex() { if (length == null) return null; return Util.bytes2HexString(length); }
        public Req setLength(byte[] s) { length = s; return this; }

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if (header == null) return null; return Arrays.toString(header); }
        public String getHeaderAsHex() { if (header == null) return null; return Util.bytes2HexString(header); }
        public Req setHeader(byte[] s) { header = s; return this; }

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if (command == null) return null; return Arrays.toString(command); }
        public String getCommandAsHex() { if (command == null) return null; return Util.bytes2HexString(command); }
        public Req setCommand(byte[] s) { command = s; return this; }

        /**
         * Replaces any earlier data object with an empty one. Fields set on the old object are
         * lost from this Req's soup.
         */
        public Req.Data buildData() { data = new Req.Data(this); return data; }
        /**
         * The returned Data is not stored in this Req. toSoup and getData ignore it; only
         * closeBuilding links it back.
         */
        public Req.Data newDataBuilder() { return new Req.Data(this); }
        public Req.Data getData() { return data; }

        /**
         * Produces a two-level map: the outer keys are length, header and command, and "data"
         * holds the nested map from Req.Data.toSoup.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // Same default-then-override order as tailSep; with command null the soup carries
            // "4645", and with command set it carries that value.
            soup.put("command", Util.hexString2Bytes("4645"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Fills this Req in place and returns it. Length and header keep their old values when
         * their keys are absent, but command is always reset to "4645" first.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4645");
            if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
            // The nested value is cast unchecked to Map<String, Object>; a new Req.Data replaces
            // any existing one, so data fields not in that map end up null.
            if (soup.containsKey("data")) data = new Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }//Req

    /**
     * Response side; it mirrors Req, but its command defaults to hex "4646" and its data area
     * carries a result code instead of key inputs.
     */
    public static class Res {
        private byte[] length = null;//报文长度
        private byte[] header = null;//报文头
        private byte[] command = null;//报文命令 FF命令：4646
        private Res.Data data = null;//数据区

        public static class Data {
            /**
             * Declared in the same order as the indexes returned by getErrorOptionIndex, so that
             * index equals ordinal(): "3030" is 0 and "3830" is 8.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
                OPVTMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV数据长度错误(Util.hexString2Bytes("3830")),
                ;
                /**
                 * getBin hands out this array itself, so writing into it changes the constant for
                 * every user in the process.
                 */
                private byte[] bin = null;
                ErrorOptions(byte[] b) { bin = b; }
                public byte[] getBin() { return bin; }
            }
            /**
             * Two bytes whose hex form is matched against the ErrorOptions codes; other values are
             * kept but have no text and no index.
             */
            private byte[] error = null;//错误码
            private byte[] tmkHead = null;//密钥头
            private byte[] tmkKey = null;//密钥
            private byte[] keyCheck = null;//校验值
            private byte[] tailSep = null;//结尾符: 3139
            private byte[] tail = null;//结尾标记

            private Res wrapper = null;
            public Data(Res w) { wrapper = w; }

            public byte[] getErrorAsBin() { return error; }
            public String getErrorAsStr() { if (error == null) return null; return Arrays.toString(error); }
            public String getErrorAsHex() { if (error == null) return null; return Util.bytes2HexString(error); }
            public Res.Data setError(byte[] s) { error = s; return this; }
            /**
             * Converts the code to hex and compares it with each known code in turn. An unlisted
             * code such as "3134" falls through to null, the same as a null error.
             */
            public String getErrorCn() {
                if (error == null) return null;
                else if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                else if ("3130".equals(Util.bytes2HexString(error))) return "ZMK 奇偶校验错";
                else if ("3131".equals(Util.bytes2HexString(error))) return "TMK、 TPK 或 PVK 奇偶校验错";
                else if ("3132".equals(Util.bytes2HexString(error))) return "用户存储区中没有装载密钥";
                else if ("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                else if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                else if ("3137".equals(Util.bytes2HexString(error))) return "不在授权状态";
                else if ("3231".equals(Util.bytes2HexString(error))) return "无效用户存储区索引";
                else if ("3830".equals(Util.bytes2HexString(error))) return "数据长度错误";
                return null;
            }
            /**
             * Gives the position of the code in the ErrorOptions list. For example, error bytes
             * with hex "3133" return 4, matching the enum entry for the LMK error; unknown codes
             * return null.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                else if ("3030".equals(Util.bytes2HexString(error))) return 0;
                else if ("3130".equals(Util.bytes2HexString(error))) return 1;
                else if ("3131".equals(Util.bytes2HexString(error))) return 2;
                else if ("3132".equals(Util.bytes2HexString(error))) return 3;
                else if ("3133".equals(Util.bytes2HexString(error))) return 4;
                else if ("3135".equals(Util.bytes2HexString(error))) return 5;
                else if ("3137".equals(Util.bytes2HexString(error))) return 6;
                else if ("3231".equals(Util.bytes2HexString(error))) return 7;
                else if ("3830".equals(Util.bytes2HexString(error))) return 8;
                return null;
            }

            public byte[] getTmkHeadAsBin() { return tmkHead; }
            public String getTmkHeadAsStr() { if (tmkHead == null) return null; return Arrays.toString(tmkHead); }
            public String getTmkHeadAsHex() { if (tmkHead == null) return null; return Util.bytes2HexString(tmkHead); }
            public Res.Data setTmkHead(byte[] s) { tmkHead = s; return this; }

            public byte[] getTmkKeyAsBin() { return tmkKey; }
            public String getTmkKeyAsStr() { if (tmkKey == null) return null; return Arrays.toString(tmkKey); }
            public String getTmkKeyAsHex() { if (tmkKey == null) return null; return Util.bytes2HexString(tmkKey); }
            public Res.Data setTmkKey(byte[] s) { tmkKey = s; return this; }

            public byte[] getKeyCheckAsBin() { return keyCheck; }
            public String getKeyCheckAsStr() { if (keyCheck == null) return null; return Arrays.toString(keyCheck); }
            public String getKeyCheckAsHex() { if (keyCheck == null) return null; return Util.bytes2HexString(keyCheck); }
            public Res.Data setKeyCheck(byte[] s) { keyCheck = s; return this; }

            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { if (tailSep == null) return null; return Arrays.toString(tailSep); }
            public String getTailSepAsHex() { if (tailSep == null) return null; return Util.bytes2HexString(tailSep); }
            public Res.Data setTailSep(byte[] s) { tailSep = s; return this; }

            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { if (tail == null) return null; return Arrays.toString(tail); }
            public String getTailAsHex() { if (tail == null) return null; return Util.bytes2HexString(tail); }
            public Res.Data setTail(byte[] s) { tail = s; return this; }

            /**
             * Returns the owning Res so that calls can chain on; it has no effect on data.
             */
            public Res closeBuilding() { return wrapper; }

            /**
             * Follows the same rules as Req.Data.toSoup; null fields are left out, and "tailSep"
             * falls back to "3139".
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // "error$option" is written only together with "error"; it holds the index from
                // getErrorOptionIndex, which may be null for an unknown code.
                if (error != null) { soup.put("error", error); soup.put("error$option", getErrorOptionIndex()); }
                if (tmkHead != null) soup.put("tmkHead", tmkHead);
                if (tmkKey != null) soup.put("tmkKey", tmkKey);
                if (keyCheck != null) soup.put("keyCheck", keyCheck);
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }

            /**
             * Reads PacketSection values only and ignores "error$option", so the index is always
             * recomputed from the error bytes.
             */
            public Res.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("tmkHead")) tmkHead = ((PacketSection) soup.get("tmkHead")).getBytes();
                if (soup.containsKey("tmkKey")) tmkKey = ((PacketSection) soup.get("tmkKey")).getBytes();
                if (soup.containsKey("keyCheck")) keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                // Resets tailSep before checking the soup, just as in the request parser.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }

        } //Res::Data

        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if (length == null) return null; return Arrays.toString(length); }
        public String getLengthAsHex() { if (length == null) return null; return Util.bytes2HexString(length); }
        public Res setLength(byte[] s) { length = s; return this; }

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if (header == null) return null; return Arrays.toString(header); }
        public String getHeaderAsHex() { if (header == null) return null; return Util.bytes2HexString(header); }
        public Res setHeader(byte[] s) { header = s; return this; }

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if (command == null) return null; return Arrays.toString(command); }
        public String getCommandAsHex() { if (command == null) return null; return Util.bytes2HexString(command); }
        public Res setCommand(byte[] s) { command = s; return this; }

        /**
         * Replaces the current data with an empty builder; newDataBuilder, on the next line,
         * returns a builder that is never stored in this Res.
         */
        public Res.Data buildData() { data = new Res.Data(this); return data; }
        public Res.Data newDataBuilder() { return new Res.Data(this); }
        public Res.Data getData() { return data; }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // Writes "4646" when command is null; a command that has been set overrides it.
            soup.put("command", Util.hexString2Bytes("4646"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Length and header keep their previous values when missing; command is reset to "4646",
         * and a present "data" map is parsed into a new Res.Data.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4646");
            if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
            // Unchecked cast: if "data" is not a Map<String, Object>, a ClassCastException is
            // thrown here or inside Data.fullFromSoup.
            if (soup.containsKey("data")) data = new Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }

    }//Res
}
