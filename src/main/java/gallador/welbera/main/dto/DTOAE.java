/*
 * Holds a request message (Req) and a response message (Res) as raw byte-array fields, and
 * converts each to and from a string-keyed map called a soup. Req and Res each keep length, header
 * and command, plus one nested Data object for the body. A Data is made through buildData, filled
 * through chained setters, and closeBuilding leads back to its owner. toSoup puts the owner's set
 * fields and, under "data", the nested map from Data.toSoup. fullFromSoup reads the other way,
 * expecting PacketSection values and a nested map under "data", with fixed hex defaults for
 * command and tailSep.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the two nested message types; it has no state of its own.
 */
public class DTOAE {
    /**
     * "AE" 报文
     * 请求报文
     */
    public static class Req {
        /**
         * Outer message fields, kept exactly as given; null means unset, and toSoup then leaves
         * the key out, except for command, which falls back to a default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Body of the request, held apart from the outer fields so it can be built on its own and
         * nested as a sub-map in the soup.
         */
        public static class Data {
            private byte[] tmkNow = null;
            private byte[] tmkStorage = null;
            private byte[] separator = null;
            private byte[] tmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Owner that closeBuilding hands back; set once by the constructor and never changed,
             * so a Data always returns to the Req that made it.
             */
            private Req wrapper = null;

            /**
             * Does not attach itself: the owner's data field is only set by Req.buildData or
             * Req.fullFromSoup.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getTmkNowAsBin() {
                return tmkNow;
            }

            /**
             * Arrays.toString lists the bytes as signed decimal numbers in brackets, so {0x30,
             * 0x31} gives "[48, 49]"; it does not decode the bytes as text.
             */
            public String getTmkNowAsStr() {
                if (tmkNow == null)
                    return null;
                return Arrays.toString(tmkNow);
            }

            /**
             * Same bytes rendered through Util.bytes2HexString; the null check returns early so
             * the helper is never handed null.
             */
            public String getTmkNowAsHex() {
                if (tmkNow == null)
                    return null;
                return Util.bytes2HexString(tmkNow);
            }

            /**
             * Stores the caller's array itself with no copy, so later changes to that array show
             * through here and in any soup built from it. Returns this so setters can be chained.
             */
            public Data setTmkNow(byte[] bytes) {
                this.tmkNow = bytes;
                return this;
            }

            public byte[] getTmkStorageAsBin() {
                return tmkStorage;
            }

            public String getTmkStorageAsStr() {
                if (tmkStorage == null)
                    return null;
                return Arrays.toString(tmkStorage);
            }

            public String getTmkStorageAsHex() {
                if (tmkStorage == null)
                    return null;
                return Util.bytes2HexString(tmkStorage);
            }

            public Data setTmkStorage(byte[] bytes) {
                this.tmkStorage = bytes;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if (separator == null)
                    return null;
                return Arrays.toString(separator);
            }

            public String getSeparatorAsHex() {
                if (separator == null)
                    return null;
                return Util.bytes2HexString(separator);
            }

            public Data setSeparator(byte[] bytes) {
                this.separator = bytes;
                return this;
            }

            /**
             * Each field below follows the same triple of bin/str/hex getters and a chaining
             * setter as tmkNow above.
             */
            public byte[] getTmkSolutionAsBin() {
                return tmkSolution;
            }

            public String getTmkSolutionAsStr() {
                if (tmkSolution == null)
                    return null;
                return Arrays.toString(tmkSolution);
            }

            public String getTmkSolutionAsHex() {
                if (tmkSolution == null)
                    return null;
                return Util.bytes2HexString(tmkSolution);
            }

            public Data setTmkSolution(byte[] bytes) {
                this.tmkSolution = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (lmkSolution == null)
                    return null;
                return Arrays.toString(lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if (lmkSolution == null)
                    return null;
                return Util.bytes2HexString(lmkSolution);
            }

            public Data setLmkSolution(byte[] bytes) {
                this.lmkSolution = bytes;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (keyCheckType == null)
                    return null;
                return Arrays.toString(keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if (keyCheckType == null)
                    return null;
                return Util.bytes2HexString(keyCheckType);
            }

            public Data setKeyCheckType(byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null)
                    return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null)
                    return null;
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
                if (tail == null)
                    return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null)
                    return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a chain of Data setters by returning the owning Req, so a caller can write
             * req.buildData().setTmkNow(a).closeBuilding().toSoup().
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh map on each call and puts the stored arrays in by reference. Null
             * fields are skipped, so an empty Data gives a map holding only tailSep.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (tmkNow != null)
                    soup.put("tmkNow", tmkNow);
                if (tmkStorage != null)
                    soup.put("tmkStorage", tmkStorage);
                if (separator != null)
                    soup.put("separator", separator);
                if (tmkSolution != null)
                    soup.put("tmkSolution", tmkSolution);
                if (lmkSolution != null)
                    soup.put("lmkSolution", lmkSolution);
                if (keyCheckType != null)
                    soup.put("keyCheckType", keyCheckType);
                // Puts the default first and lets a set tailSep overwrite it, so the key is always
                // present; with tailSep null, soup.get("tailSep") is the bytes of hex "3139".
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null)
                    soup.put("tailSep", tailSep);
                if (tail != null)
                    soup.put("tail", tail);
                return soup;
            }

            /**
             * Fills this Data from a parsed map whose values must be PacketSection objects; any
             * other value type makes the cast throw ClassCastException. Keys that are absent leave
             * the matching field as it was, except tailSep. Returns this, so it can be chained
             * after new Data(owner).
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("tmkNow"))
                    tmkNow = ((PacketSection) soup.get("tmkNow")).getBytes();
                if (soup.containsKey("tmkStorage"))
                    tmkStorage = ((PacketSection) soup.get("tmkStorage")).getBytes();
                if (soup.containsKey("separator"))
                    separator = ((PacketSection) soup.get("separator")).getBytes();
                if (soup.containsKey("tmkSolution"))
                    tmkSolution = ((PacketSection) soup.get("tmkSolution")).getBytes();
                if (soup.containsKey("lmkSolution"))
                    lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                if (soup.containsKey("keyCheckType"))
                    keyCheckType = ((PacketSection) soup.get("keyCheckType")).getBytes();
                // tailSep is reset to the default before the lookup, so a map without "tailSep"
                // replaces any value set earlier instead of keeping it.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep"))
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail"))
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }

        /**
         * Body attached to this request; stays null until buildData or fullFromSoup sets it, and
         * toSoup then leaves out the "data" key.
         */
        private Data data = null;


        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null)
                return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null)
                return null;
            return Util.bytes2HexString(length);
        }

        /**
         * Like the Data setters, keeps the caller's array without copying and returns this for
         * chaining.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null)
                return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null)
                return null;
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
            if (command == null)
                return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null)
                return null;
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new empty Data, stores it as this request's body, and replaces any body set
         * before; calling it twice discards the first Data.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data bound to this request but not stored in it, so its values never reach
         * toSoup unless it is attached some other way; closeBuilding on it still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Produces a two-level map: the outer fields at the top, and the body as its own map under
         * "data" when a body is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null)
                soup.put("length", length);
            if (header != null)
                soup.put("header", header);
            // Writes the default command bytes first, so the key is present even when command is
            // null; a set command then overwrites it.
            soup.put("command", Util.hexString2Bytes("4145"));
            if (command != null)
                soup.put("command", command);
            if (data != null)
                soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Reads the outer fields from PacketSection values, with the same fallback rule as
         * Data.fullFromSoup: absent length or header keeps the old value, absent command resets to
         * the default.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length"))
                length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header"))
                header = ((PacketSection) soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4145");
            if (soup.containsKey("command"))
                command = ((PacketSection) soup.get("command")).getBytes();
            // The "data" value is cast without a check to a map; a fresh Data replaces any
            // existing body rather than merging into it.
            if (soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }
    }

    /**
     * "AE" 报文
     * 响应报文
     */
    public static class Res {

        /**
         * Body of the response; same building and soup pattern as Req.Data, with an error code
         * field and a lookup of that code.
         */
        public static class Data {

            /**
             * Known error codes as fixed two-byte values, declared in the same order as the
             * indices returned by getErrorOptionIndex, so index n equals the ordinal of the
             * matching constant.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV当前TMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV存储TMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231"));

                /**
                 * getBin returns this array itself, so a caller changing it would change the
                 * constant for every later user.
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
             * Error code bytes as received; getErrorCn and getErrorOptionIndex compare their hex
             * form against the known codes.
             */
            private byte[] error = null;
            private byte[] tmkHead = null;
            private byte[] tmkKey = null;
            private byte[] keyCheck = null;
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
                if (error == null)
                    return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null)
                    return null;
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Turns the error bytes to hex and compares them with each known code in turn, so hex
             * "3132" gives 用户存储区中没有装载密钥. A null field returns null before any conversion.
             */
            public String getErrorCn() {
                if (error == null)
                    return null;
                if ("3030".equals(Util.bytes2HexString(error)))
                    return "无错误";
                if ("3130".equals(Util.bytes2HexString(error)))
                    return "当前 TMK、 TPK 或 PVK 奇偶校验错";
                if ("3131".equals(Util.bytes2HexString(error)))
                    return "存储 TMK、 TPK 或 PVK 奇偶校验错";
                if ("3132".equals(Util.bytes2HexString(error)))
                    return "用户存储区中没有装载密钥";
                if ("3133".equals(Util.bytes2HexString(error)))
                    return "LMK 错误";
                if ("3135".equals(Util.bytes2HexString(error)))
                    return "输入数据错";
                if ("3231".equals(Util.bytes2HexString(error)))
                    return "无效用户存储区索引";
                // Reached for any code not in the list, including a wrong length or lower-case hex
                // from the helper; the result is then the same null as for an unset field.
                return null;
            }

            /**
             * Maps the same hex codes to 0 through 6, in ErrorOptions order, so "3132" gives 3 and
             * ErrorOptions.values()[3] is its constant. Unknown or unset codes give null, which is
             * why the return type is Integer.
             */
            public Integer getErrorOptionIndex() {
                if (error == null)
                    return null;
                if ("3030".equals(Util.bytes2HexString(error)))
                    return 0;
                if ("3130".equals(Util.bytes2HexString(error)))
                    return 1;
                if ("3131".equals(Util.bytes2HexString(error)))
                    return 2;
                if ("3132".equals(Util.bytes2HexString(error)))
                    return 3;
                if ("3133".equals(Util.bytes2HexString(error)))
                    return 4;
                if ("3135".equals(Util.bytes2HexString(error)))
                    return 5;
                if ("3231".equals(Util.bytes2HexString(error)))
                    return 6;
                return null;
            }

            public byte[] getTmkHeadAsBin() {
                return tmkHead;
            }

            public String getTmkHeadAsStr() {
                if (tmkHead == null)
                    return null;
                return Arrays.toString(tmkHead);
            }

            public String getTmkHeadAsHex() {
                if (tmkHead == null)
                    return null;
                return Util.bytes2HexString(tmkHead);
            }

            public Data setTmkHead(byte[] bytes) {
                this.tmkHead = bytes;
                return this;
            }

            public byte[] getTmkKeyAsBin() {
                return tmkKey;
            }

            public String getTmkKeyAsStr() {
                if (tmkKey == null)
                    return null;
                return Arrays.toString(tmkKey);
            }

            public String getTmkKeyAsHex() {
                if (tmkKey == null)
                    return null;
                return Util.bytes2HexString(tmkKey);
            }

            public Data setTmkKey(byte[] bytes) {
                this.tmkKey = bytes;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null)
                    return null;
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null)
                    return null;
                return Util.bytes2HexString(keyCheck);
            }

            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null)
                    return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null)
                    return null;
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
                if (tail == null)
                    return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null)
                    return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the Res that created this Data, ending a setter chain.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Like Req.Data.toSoup, but it also records the error code's option index alongside
             * the raw bytes.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // Stored even when the code is unknown, in which case the value under
                    // "error$option" is null, not a missing key.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (tmkHead != null)
                    soup.put("tmkHead", tmkHead);
                if (tmkKey != null)
                    soup.put("tmkKey", tmkKey);
                if (keyCheck != null)
                    soup.put("keyCheck", keyCheck);
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null)
                    soup.put("tailSep", tailSep);
                if (tail != null)
                    soup.put("tail", tail);
                return soup;
            }

            /**
             * Reads only the raw fields; "error$option" is ignored, since the index can always be
             * worked out again from the error bytes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error"))
                    error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("tmkHead"))
                    tmkHead = ((PacketSection) soup.get("tmkHead")).getBytes();
                if (soup.containsKey("tmkKey"))
                    tmkKey = ((PacketSection) soup.get("tmkKey")).getBytes();
                if (soup.containsKey("keyCheck"))
                    keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                // Resets tailSep to the default before the lookup, the same as the request body,
                // so an absent key discards an earlier value.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep"))
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail"))
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }

        /**
         * Outer response fields, with the same null-means-unset rule as in Req; the default
         * command used for them differs from the request's.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null)
                return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null)
                return null;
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
            if (header == null)
                return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null)
                return null;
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
            if (command == null)
                return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null)
                return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing response body with a new empty one and returns it for chaining.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Detached builder: bound to this Res for closeBuilding but never stored as its body.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Same two-level layout as Req.toSoup, with the body's map nested under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null)
                soup.put("length", length);
            if (header != null)
                soup.put("header", header);
            // Response default command is hex "4146", not the request's "4145", so the key alone
            // shows which side a soup came from when command was never set.
            soup.put("command", Util.hexString2Bytes("4146"));
            if (command != null)
                soup.put("command", command);
            if (data != null)
                soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Same rules as Req.fullFromSoup: PacketSection values expected, command reset to the
         * response default when absent.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length"))
                length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header"))
                header = ((PacketSection) soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4146");
            if (soup.containsKey("command"))
                command = ((PacketSection) soup.get("command")).getBytes();
            // Unchecked cast of the nested "data" value to a map; a new Data replaces any previous
            // body.
            if (soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }
    }
}
