/*
 * Models a request and a response message as byte-array fields, each split into an outer frame
 * (length, header, command) and a nested Data body. Values are set through chained setters.
 * buildData() attaches a body and closeBuilding() returns to the outer object. Fields are read
 * back as raw bytes, as Arrays.toString text, or as hex via Util.bytes2HexString. toSoup() turns
 * an object into a nested HashMap keyed by field name with the body under "data", while
 * fullFromSoup() fills an object from a map whose leaf values are PacketSection instances. The
 * response body also maps its error field to a Chinese label and to an ErrorOptions index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 94 指令请求报文与 95 响应报文
 */
public class DTO94 {
    /**
     * Outer frame of the request; no field is required, and any field left null is left out of
     * toSoup(), except command, which always gets a default there.
     */
    public static class Req {
        /**
         * Frame length bytes exactly as set or read; nothing in this class computes them from the
         * body or checks them against it.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Body of the message; stays null until buildData() runs, or until fullFromSoup() sees a
         * "data" key, and getData() returns whatever is held here.
         */
        private DTO94.Req.Data data = null;

        /**
         * Request body builder; as a static nested class it has no implicit outer instance, so its
         * only link back to a Req is the wrapper passed to the constructor.
         */
        public static class Data {
            private byte[] pkLen = null;  // 公钥长度
            private byte[] pk = null;  // 公钥内容
            private byte[] infoLen = null;  // 附加信息块长度
            private byte[] info = null;  // 附加信息块
            private byte[] sln = null;  // 密钥存储序号
            /**
             * Outer object returned by closeBuilding(); a Data made by newDataBuilder() points
             * here but is not stored in that Req's data field.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, so changes the caller makes to it show up in this
             * object and in later toSoup() output.
             */
            public byte[] getPkLenAsBin() {
                return pkLen;
            }

            /**
             * Signed decimal rendering of each byte, so bytes 0x01 and 0xFF give "[1, -1]"; a null
             * field returns null rather than the text "null" that Arrays.toString would give.
             */
            public String getPkLenAsStr() {
                if (null == pkLen) return null;
                return Arrays.toString(pkLen);
            }

            /**
             * The hex form comes from Util.bytes2HexString; the guard keeps a missing field as
             * null instead of passing null on.
             */
            public String getPkLenAsHex() {
                if (null == pkLen) return null;
                return Util.bytes2HexString(pkLen);
            }

            /**
             * Stores the caller's array by reference and returns this Data so setters chain, e.g.
             * setPkLen(a).setPk(b).closeBuilding().
             */
            public DTO94.Req.Data setPkLen(byte[] bytes) {
                pkLen = bytes;
                return this;
            }

            public byte[] getPkAsBin() {
                return pk;
            }

            public String getPkAsStr() {
                if (null == pk) return null;
                return Arrays.toString(pk);
            }

            public String getPkAsHex() {
                if (null == pk) return null;
                return Util.bytes2HexString(pk);
            }

            public DTO94.Req.Data setPk(byte[] bytes) {
                pk = bytes;
                return this;
            }

            public byte[] getInfoLenAsBin() {
                return infoLen;
            }

            public String getInfoLenAsStr() {
                if (null == infoLen) return null;
                return Arrays.toString(infoLen);
            }

            public String getInfoLenAsHex() {
                if (null == infoLen) return null;
                return Util.bytes2HexString(infoLen);
            }

            public DTO94.Req.Data setInfoLen(byte[] bytes) {
                infoLen = bytes;
                return this;
            }

            public byte[] getInfoAsBin() {
                return info;
            }

            public String getInfoAsStr() {
                if (null == info) return null;
                return Arrays.toString(info);
            }

            public String getInfoAsHex() {
                if (null == info) return null;
                return Util.bytes2HexString(info);
            }

            public DTO94.Req.Data setInfo(byte[] bytes) {
                info = bytes;
                return this;
            }

            public byte[] getSlnAsBin() {
                return sln;
            }

            public String getSlnAsStr() {
                if (null == sln) return null;
                return Arrays.toString(sln);
            }

            public String getSlnAsHex() {
                if (null == sln) return null;
                return Util.bytes2HexString(sln);
            }

            public DTO94.Req.Data setSln(byte[] bytes) {
                sln = bytes;
                return this;
            }

            /**
             * Ends a chain of body setters by handing back the outer Req, so calls can continue
             * with frame setters or toSoup().
             */
            public DTO94.Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh map with entries only for non-null fields, so an empty body gives an
             * empty map; the values are the stored byte arrays themselves, not PacketSection
             * objects.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != pkLen) {
                    soup.put("pkLen", pkLen);
                }
                if (null != pk) {
                    soup.put("pk", pk);
                }
                if (null != infoLen) {
                    soup.put("infoLen", infoLen);
                }
                if (null != info) {
                    soup.put("info", info);
                }
                if (null != sln) {
                    soup.put("sln", sln);
                }
                return soup;
            }

            /**
             * Leaf values must be PacketSection instances: a missing key leaves the field
             * unchanged, a key mapped to null throws NullPointerException on getBytes(), and any
             * other value type throws ClassCastException.
             */
            public DTO94.Req.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("pkLen")) {
                    pkLen = ((PacketSection) soup.get("pkLen")).getBytes();
                }
                if (soup.containsKey("pk")) {
                    pk = ((PacketSection) soup.get("pk")).getBytes();
                }
                if (soup.containsKey("infoLen")) {
                    infoLen = ((PacketSection) soup.get("infoLen")).getBytes();
                }
                if (soup.containsKey("info")) {
                    info = ((PacketSection) soup.get("info")).getBytes();
                }
                if (soup.containsKey("sln")) {
                    sln = ((PacketSection) soup.get("sln")).getBytes();
                }

                return this;
            }
        }


        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == length) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == length) return null;
            return Util.bytes2HexString(length);
        }

        /**
         * Like every setter here, this stores the array by reference and returns the same object
         * for chaining.
         */
        public DTO94.Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) return null;
            return Util.bytes2HexString(header);
        }

        public DTO94.Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) return null;
            return Util.bytes2HexString(command);
        }

        public DTO94.Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates a new body, stores it as this request's data in place of any earlier one, and
         * returns it for chaining; closeBuilding() on it leads back to this Req.
         */
        public DTO94.Req.Data buildData() {
            data = new DTO94.Req.Data(this);
            return data;
        }

        /**
         * Returns a body bound to this request without storing it in data, so getData() and
         * toSoup() are unaffected by anything set on it.
         */
        public DTO94.Req.Data newDataBuilder() {
            return new DTO94.Req.Data(this);
        }

        public DTO94.Req.Data getData() {
            return data;
        }


        /**
         * Frame fields go in under their own names and the body, if present, goes under "data" as
         * the nested map from Data.toSoup().
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != length) {
                soup.put("length", length);
            }
            if (null != header) {
                soup.put("header", header);
            }
            // The default command bytes are put first so the "command" key is always present; the
            // next step overwrites them when a command was set, so with command null the map holds
            // the bytes of hex 3934.
            soup.put("command", Util.hexString2Bytes("3934"));

            if (null != command) {
                soup.put("command", command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Frame fields missing from the map keep their current values, but command does not,
         * because it is reset below before the map is checked.
         */
        public DTO94.Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resetting to the default here means that a map without "command" gives the hex 3934
            // bytes even if setCommand() was called earlier.
            command = Util.hexString2Bytes("3934");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            // The "data" value must be a nested map (an unchecked cast); a new Data is always
            // built, so the earlier body and its field values are replaced, not merged.
            if (soup.containsKey("data")) {
                data = new DTO94.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Outer frame of the response; it has the same fields and chaining as Req, but a different
     * default command and a different body layout.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Response body; null until buildData() runs or until fullFromSoup() sees a "data" key.
         */
        private DTO94.Res.Data data = null;

        /**
         * Response body; besides its byte fields, it maps the error code to a label and to an
         * ErrorOptions index.
         */
        public static class Data {
            private byte[] error = null;
            private byte[] keyLength = null;
            private byte[] key = null;
            private byte[] takLmkHead = null;
            private byte[] takLmk = null;
            private byte[] keyCheck = null;
            /**
             * Outer Res returned by closeBuilding(); it is set only by the constructor.
             */
            private DTO94.Res wrapper = null;

            public Data(DTO94.Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (null == error) return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (null == error) return null;
                return Util.bytes2HexString(error);
            }

            public DTO94.Res.Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Compares the hex form of error with each known code in turn and returns the matching
             * label, e.g. bytes whose hex is 3130 give the parity-check error label; the codes are
             * distinct, so the order of the tests does not change the result.
             */
            public String getErrorCn() {
                if (null == error) return null;
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return "公钥不符合编码规则";
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return "无效的签名标识";
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return "无效的附加标识";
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
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "信息长度错";
                }

                // Any error whose hex form matches none of the listed strings gives null, the same
                // as a missing error field, so callers can't tell those two cases apart here.
                return null;
            }

            /**
             * Constants are declared in the same order as the indexes returned by
             * getErrorOptionIndex(), so an index equals the matching constant's ordinal(); for
             * example, index 4 is OPV密钥奇偶校验错误.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV信息长度错(Util.hexString2Bytes("3830"));

                /**
                 * Code bytes decoded from hex once, when the enum is initialised; getBin() returns
                 * this array itself, so altering it changes the constant for every user.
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
             * Runs the same comparisons as getErrorCn() but returns 0 to 9 instead of a label;
             * when adding a code, keep this method, getErrorCn() and ErrorOptions in step, or the
             * index and the label will disagree.
             */
            public Integer getErrorOptionIndex() {
                if (null == error) return null;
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
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 9;
                }

                // An unmatched code returns null, and toSoup() stores that null as the
                // "error$option" value, which HashMap permits.
                return null;
            }

            /**
             * The key and check fields below follow the same pattern: raw array, decimal text,
             * hex, and a chaining setter.
             */
            public byte[] getKeyLengthAsBin() {
                return keyLength;
            }

            public String getKeyLengthAsStr() {
                if (null == keyLength) return null;
                return Arrays.toString(keyLength);
            }

            public String getKeyLengthAsHex() {
                if (null == keyLength) return null;
                return Util.bytes2HexString(keyLength);
            }

            public DTO94.Res.Data setKeyLength(byte[] bytes) {
                keyLength = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (null == key) return null;
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (null == key) return null;
                return Util.bytes2HexString(key);
            }

            public DTO94.Res.Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }

            public byte[] getTakLmkHeadAsBin() {
                return takLmkHead;
            }

            public String getTakLmkHeadAsStr() {
                if (null == takLmkHead) return null;
                return Arrays.toString(takLmkHead);
            }

            public String getTakLmkHeadAsHex() {
                if (null == takLmkHead) return null;
                return Util.bytes2HexString(takLmkHead);
            }

            public DTO94.Res.Data setTakLmkHead(byte[] bytes) {
                takLmkHead = bytes;
                return this;
            }


            public byte[] getTakLmkAsBin() {
                return takLmk;
            }

            public String getTakLmkAsStr() {
                if (null == takLmk) return null;
                return Arrays.toString(takLmk);
            }

            public String getTakLmkAsHex() {
                if (null == takLmk) return null;
                return Util.bytes2HexString(takLmk);
            }

            public DTO94.Res.Data setTakLmk(byte[] bytes) {
                takLmk = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (null == keyCheck) return null;
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (null == keyCheck) return null;
                return Util.bytes2HexString(keyCheck);
            }

            public DTO94.Res.Data setKeyCheck(byte[] bytes) {
                keyCheck = bytes;
                return this;
            }

            public DTO94.Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same shape as the request body: only non-null fields, stored as raw byte arrays, in
             * a fresh map.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != error) {
                    // "error$option" is written only alongside "error" and holds the ErrorOptions
                    // index, e.g. an error whose hex is 3830 gives 9, and an unrecognised code
                    // gives null.
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (null != keyLength) {
                    soup.put("keyLength", keyLength);
                }
                if (null != key) {
                    soup.put("key", key);
                }
                if (null != takLmkHead) {
                    soup.put("takLmkHead", takLmkHead);
                }
                if (null != takLmk) {
                    soup.put("takLmk", takLmk);
                }
                if (null != keyCheck) {
                    soup.put("keyCheck", keyCheck);
                }
                return soup;
            }

            /**
             * Reads only the raw "error" bytes; any "error$option" entry in the map is ignored,
             * since the index is always derived from error on demand.
             */
            public DTO94.Res.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("keyLength")) {
                    keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
                }
                if (soup.containsKey("key")) {
                    key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("takLmkHead")) {
                    takLmkHead = ((PacketSection) soup.get("takLmkHead")).getBytes();
                }
                if (soup.containsKey("takLmk")) {
                    takLmk = ((PacketSection) soup.get("takLmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }

                return this;
            }

        }


        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == length) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == length) return null;
            return Util.bytes2HexString(length);
        }

        public DTO94.Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) return null;
            return Util.bytes2HexString(header);
        }

        public DTO94.Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) return null;
            return Util.bytes2HexString(command);
        }

        public DTO94.Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates a new response body, stores it as data in place of any earlier one, and returns
         * it so setters can chain up to closeBuilding().
         */
        public DTO94.Res.Data buildData() {
            data = new DTO94.Res.Data(this);
            return data;
        }

        /**
         * Returns a body bound to this response but not stored, so toSoup() and getData() do not
         * see it.
         */
        public DTO94.Res.Data newDataBuilder() {
            return new DTO94.Res.Data(this);
        }

        public DTO94.Res.Data getData() {
            return data;
        }


        /**
         * The frame goes under its field names and the body under "data"; "command" is always
         * present because of the default put below.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != length) {
                soup.put("length", length);
            }
            if (null != header) {
                soup.put("header", header);
            }
            // The default for the response is the bytes of hex 3935, which the next step
            // overwrites when a command has been set.
            soup.put("command", Util.hexString2Bytes("3935"));

            if (null != command) {
                soup.put("command", command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * length and header keep their current values when their keys are missing, while command
         * is reset first, as in the request.
         */
        public DTO94.Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // A map without "command" therefore leaves the hex 3935 bytes here, whatever
            // setCommand() stored before.
            command = Util.hexString2Bytes("3935");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            // The "data" value must be a map whose leaf values are PacketSection instances; a
            // fresh Data replaces any earlier body, so fields of the old body are not kept.
            if (soup.containsKey("data")) {
                data = new DTO94.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }


}
