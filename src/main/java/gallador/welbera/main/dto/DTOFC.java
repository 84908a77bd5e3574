/*
 * Holds one request and one response packet for a single command as fields of raw byte arrays, and
 * converts each to and from a string-keyed map ("soup"). Req and Res each hold length, header and
 * command, plus a nested Data with the body fields. A caller builds a packet with chained setters:
 * buildData() starts the body and closeBuilding() returns to the outer object. toSoup() flattens a
 * packet into a map with the body under "data", and fullFromSoup() fills a packet from a map whose
 * entries are PacketSection values. Default values are filled in for command and tailSep when they
 * are not set.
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
public class DTOFC {


    /**
     * Request side of the exchange. Fields start as null, and a null field is left out of
     * toSoup(), except for command, which gets a default value.
     */
    public static class Req {
        /**
         * Each outer field is a raw byte array that the setter stores by reference, so changes the
         * caller makes to the passed array later show up here.
         */
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        /**
         * Body of the request. It keeps a back-reference to the owning Req so that a chain of
         * setters can end with closeBuilding() and carry on with the outer object.
         */
        public static class Data {
            private byte[] zmk = null;

            private byte[] tmk = null;

            private byte[] businessKey = null;

            private byte[] separator = null;

            private byte[] zmkSolution = null;

            private byte[] lmkSolution = null;

            private byte[] keyCheckType = null;

            private byte[] tailSep = null;

            private byte[] tail = null;

            /**
             * The Req this body was created for. It is set once in the constructor, and
             * closeBuilding() only reads it.
             */
            private DTOFC.Req wrapper = null;

            /**
             * Does not attach itself to the wrapper: only Req.buildData() and Req.fullFromSoup()
             * store a Data in the wrapper's data field.
             */
            public Data(DTOFC.Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getZmkAsBin() {
                return zmk;
            }

            /**
             * Arrays.toString gives the signed decimal values, not decoded text. For example,
             * bytes {0x31, 0x39} give "[49, 57]". It returns null rather than "null" when the
             * field is unset.
             */
            public String getZmkAsStr() {
                if (zmk == null) {
                    return null;
                }
                return Arrays.toString(zmk);
            }

            /**
             * Formats the bytes with Util.bytes2HexString. The Res error checks compare this kind
             * of output with four-character hex strings such as "3030".
             */
            public String getZmkAsHex() {
                if (zmk == null) {
                    return null;
                }
                return Util.bytes2HexString(zmk);
            }

            /**
             * Stores the caller's array without copying and returns this, so setters can be
             * chained. Passing null clears the field, so toSoup() leaves it out.
             */
            public DTOFC.Req.Data setZmk(byte[] bytes) {
                zmk = bytes;
                return this;
            }

            public byte[] getTmkAsBin() {
                return tmk;
            }

            public String getTmkAsStr() {
                if (tmk == null) {
                    return null;
                }
                return Arrays.toString(tmk);
            }

            public String getTmkAsHex() {
                if (tmk == null) {
                    return null;
                }
                return Util.bytes2HexString(tmk);
            }

            public DTOFC.Req.Data setTmk(byte[] bytes) {
                tmk = bytes;
                return this;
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

            public DTOFC.Req.Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if (separator == null) {
                    return null;
                }
                return Arrays.toString(separator);
            }

            public String getSeparatorAsHex() {
                if (separator == null) {
                    return null;
                }
                return Util.bytes2HexString(separator);
            }

            public DTOFC.Req.Data setSeparator(byte[] bytes) {
                separator = bytes;
                return this;
            }

            public byte[] getZmkSolutionAsBin() {
                return zmkSolution;
            }

            public String getZmkSolutionAsStr() {
                if (zmkSolution == null) {
                    return null;
                }
                return Arrays.toString(zmkSolution);
            }

            public String getZmkSolutionAsHex() {
                if (zmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(zmkSolution);
            }

            public DTOFC.Req.Data setZmkSolution(byte[] bytes) {
                zmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (lmkSolution == null) {
                    return null;
                }
                return Arrays.toString(lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if (lmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(lmkSolution);
            }

            public DTOFC.Req.Data setLmkSolution(byte[] bytes) {
                lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (keyCheckType == null) {
                    return null;
                }
                return Arrays.toString(keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if (keyCheckType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyCheckType);
            }

            public DTOFC.Req.Data setKeyCheckType(byte[] bytes) {
                keyCheckType = bytes;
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

            public DTOFC.Req.Data setTailSep(byte[] bytes) {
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

            public DTOFC.Req.Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends a chain of body setters and returns the owning Req. For a Data made by
             * buildData() it is the same object that getData() returns. For one made by
             * newDataBuilder() it is not attached.
             */
            public DTOFC.Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a new map on each call with only the non-null body fields, stored as raw byte
             * arrays under their field names. The one exception is tailSep, which is always
             * present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (zmk != null) {
                    soup.put("zmk", zmk);
                }
                if (tmk != null) {
                    soup.put("tmk", tmk);
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                if (separator != null) {
                    soup.put("separator", separator);
                }
                if (zmkSolution != null) {
                    soup.put("zmkSolution", zmkSolution);
                }
                if (lmkSolution != null) {
                    soup.put("lmkSolution", lmkSolution);
                }
                if (keyCheckType != null) {
                    soup.put("keyCheckType", keyCheckType);
                } 
                // Puts the default hex "3139" first so that the key always exists. The next check
                // replaces it only when a tailSep was set.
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
             * Fills fields from the map and returns this. Each present value must be a
             * PacketSection, or the cast throws ClassCastException. A key that is absent leaves
             * the current value in place, so reusing an instance keeps any earlier values that the
             * new map does not name.
             */
            public DTOFC.Req.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zmk")) {
                    zmk = ((PacketSection) soup.get("zmk")).getBytes();
                } 
                if (soup.containsKey("tmk")) {
                    tmk = ((PacketSection) soup.get("tmk")).getBytes();
                } 
                if (soup.containsKey("businessKey")) {
                    businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                } 
                if (soup.containsKey("separator")) {
                    separator = ((PacketSection) soup.get("separator")).getBytes();
                } 
                if (soup.containsKey("zmkSolution")) {
                    zmkSolution = ((PacketSection) soup.get("zmkSolution")).getBytes();
                } 
                if (soup.containsKey("lmkSolution")) {
                    lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                } 
                if (soup.containsKey("keyCheckType")) {
                    keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
                }
                // Unlike the other fields, tailSep is reset to the default before the check. So
                // after this call it is never left at an earlier value or at null, unless the
                // map's PacketSection itself holds null.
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
         * The attached body. It stays null until buildData() or fullFromSoup() with a "data" key
         * runs, and while it is null, toSoup() leaves out "data".
         */
        private DTOFC.Req.Data data = null;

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

        public DTOFC.Req setLength(byte[] bytes) {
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

        public DTOFC.Req setHeader(byte[] bytes) {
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

        public DTOFC.Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Replaces any existing body with an empty Data, so values set earlier through getData()
         * are dropped from this packet.
         */
        public DTOFC.Req.Data buildData() {
            data = new DTOFC.Req.Data(this); 
            return data;
        }

        /**
         * Makes a Data that points back to this Req but is not stored in data. Its values
         * therefore never appear in toSoup() unless the caller attaches it another way.
         */
        public DTOFC.Req.Data newDataBuilder() {
            return new DTOFC.Req.Data(this);
        }

        public DTOFC.Req.Data getData() {
            return data;
        }

        /**
         * Flattens the header fields into a new map and nests the body's own map under "data". As
         * a result, a caller reading the body needs a second map lookup and a cast.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default command bytes are written first and replaced only when command is set,
            // so "command" is always in the map even when the field is null.
            soup.put("command", Util.hexString2Bytes("4643"));
            if (command != null) {
                soup.put("command", command);
            } 
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads the header fields as PacketSection values. The "data" entry must be a nested Map,
         * which is read into a fresh Data owned by this Req.
         */
        public DTOFC.Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            } 
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            } 
            // Sets command to the request default before checking the map, so a map without
            // "command" still gives a packet with the default hex "4643".
            command = Util.hexString2Bytes("4643");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            } 
            if (soup.containsKey("data")) {
                // Replaces the existing body only when the key is present. Without "data", any
                // earlier body stays attached. The unchecked cast assumes that the nested map uses
                // the same PacketSection convention.
                data = new DTOFC.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }


    /**
     * Response side. It mirrors Req but has different body fields, an error code lookup, and its
     * own command default.
     */
    public static class Res {
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        public static class Data {
            /**
             * Known two-byte error codes. The constants are declared in the same order as the
             * indices that getErrorOptionIndex() returns, so ordinal() and that index agree.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),

                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),

                OPVTMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3131")),

                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),

                OPVLMK错误(Util.hexString2Bytes("3133")),

                OPV输入数据错(Util.hexString2Bytes("3135")),

                OPV不在授权状态(Util.hexString2Bytes("3137")),

                OPV无效用户存储区索引(Util.hexString2Bytes("3231"));
                

                /**
                 * Built once per constant from a hex string. getBin() returns this same array on
                 * every call, so writing into it would change the constant for every user.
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
             * The raw error code from the response. It is read by getErrorCn() and
             * getErrorOptionIndex(), and copied into toSoup().
             */
            private byte[] error = null;

            private byte[] tmkHead = null;

            private byte[] tmkKey = null;

            private byte[] keyCheck = null;

            private byte[] tailSep = null;

            private byte[] tail = null;

            private DTOFC.Res wrapper = null;

            public Data(DTOFC.Res wrapper) {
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

            public DTOFC.Res.Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Formats error as hex and compares it with each known code in turn, returning a
             * Chinese description. For example, hex "3133" gives "LMK 错误".
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "ZMK 奇偶校验错";
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return "TMK、 TPK 或 PVK 奇偶校验错";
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
                if ("3137".equals(Util.bytes2HexString(error))) {
                    return "不在授权状态";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效用户存储区索引";
                }
                // Reached for any code outside the eight known ones, including codes of another
                // length. So null here means either "unset" or "unknown", and a caller cannot tell
                // the two apart.
                return null;
            }

            /**
             * Returns the position of the code in ErrorOptions. For example, hex "3135" gives 5,
             * which matches the sixth constant. It returns null for an unset or unknown code.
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
                if ("3137".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                return null;
            }

            public byte[] getTmkHeadAsBin() {
                return tmkHead;
            }

            public String getTmkHeadAsStr() {
                if (tmkHead == null) {
                    return null;
                }
                return Arrays.toString(tmkHead);
            }

            public String getTmkHeadAsHex() {
                if (tmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(tmkHead);
            }

            public DTOFC.Res.Data setTmkHead(byte[] bytes) {
                tmkHead = bytes;
                return this;
            }

            public byte[] getTmkKeyAsBin() {
                return tmkKey;
            }

            public String getTmkKeyAsStr() {
                if (tmkKey == null) {
                    return null;
                }
                return Arrays.toString(tmkKey);
            }

            public String getTmkKeyAsHex() {
                if (tmkKey == null) {
                    return null;
                }
                return Util.bytes2HexString(tmkKey);
            }

            public DTOFC.Res.Data setTmkKey(byte[] bytes) {
                tmkKey = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null) {
                    return null;
                }
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null) {
                    return null;
                }
                return Util.bytes2HexString(keyCheck);
            }

            public DTOFC.Res.Data setKeyCheck(byte[] bytes) {
                keyCheck = bytes;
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

            public DTOFC.Res.Data setTailSep(byte[] bytes) {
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

            public DTOFC.Res.Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            public DTOFC.Res closeBuilding() {
                return wrapper;
            }

            /**
             * Builds the body map. The same rules as the request apply: null fields are left out
             * and tailSep is always present. The error code also gets a derived companion entry.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // Stored under "error$option" next to the raw bytes. For an unknown code the
                    // key is still written, with a null value, so containsKey() is true even
                    // though get() returns null.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (tmkHead != null) {
                    soup.put("tmkHead", tmkHead);
                }
                if (tmkKey != null) {
                    soup.put("tmkKey", tmkKey);
                }
                if (keyCheck != null) {
                    soup.put("keyCheck", keyCheck);
                } 
                // Uses the same "3139" default as the request body before the optional override.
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
             * Same contract as the request body: values must be PacketSection, absent keys keep
             * earlier values, and "error$option" is ignored because it is always derived from
             * error.
             */
            public DTOFC.Res.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                } 
                if (soup.containsKey("tmkHead")) {
                    tmkHead = ((PacketSection) soup.get("tmkHead")).getBytes();
                } 
                if (soup.containsKey("tmkKey")) {
                    tmkKey = ((PacketSection) soup.get("tmkKey")).getBytes();
                } 
                if (soup.containsKey("keyCheck")) {
                    keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                } 
                // Resets tailSep to the default before the optional override, as the request body
                // does.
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
         * The attached response body. It is set by buildData() or by fullFromSoup() with a "data"
         * key.
         */
        private DTOFC.Res.Data data = null;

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

        public DTOFC.Res setLength(byte[] bytes) {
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

        public DTOFC.Res setHeader(byte[] bytes) {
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

        public DTOFC.Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Drops any existing body and attaches a fresh empty one, so getData() returns the new
         * object from then on.
         */
        public DTOFC.Res.Data buildData() {
            data = new DTOFC.Res.Data(this); 
            return data;
        }

        /**
         * Returns a detached body, whose values stay out of toSoup() because the data field is not
         * changed.
         */
        public DTOFC.Res.Data newDataBuilder() {
            return new DTOFC.Res.Data(this);
        }

        public DTOFC.Res.Data getData() {
            return data;
        }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The response default for command is "4644", which differs from the request's "4643".
            // It is written first and overridden only when command is set.
            soup.put("command", Util.hexString2Bytes("4644"));
            if (command != null) {
                soup.put("command", command);
            } 
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads header fields and a nested "data" map, with the same casts and the same rule for
         * absent keys as Req.fullFromSoup().
         */
        public DTOFC.Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            } 
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            } 
            // Falls back to "4644" when the map has no "command", so a parsed response always
            // carries command bytes.
            command = Util.hexString2Bytes("4644");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            } 
            if (soup.containsKey("data")) {
                // Builds a new Data tied to this Res, so closeBuilding() on the parsed body
                // returns this response.
                data = new DTOFC.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
