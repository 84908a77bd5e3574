/*
 * Holds the request and response of one command exchange as nullable byte-array sections and
 * converts each to and from a string-keyed map. Req and Res each carry length, header and command
 * sections plus a nested Data holding the body fields. Data keeps a reference to its owner, so a
 * fluent setter chain can return to it through closeBuilding. toSoup emits only non-null sections
 * as raw byte arrays, with the body as a nested map under "data", while fullFromSoup reads
 * PacketSection values for the keys that are present. The command, businessKey and tailSep
 * sections fall back to fixed hex constants when unset or absent, in both directions, and Res.Data
 * also maps its two-byte error code to a fixed message and to a position in ErrorOptions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the request type Req and the response type Res.
 */
public class DTOHA {

    /**
     * Request side: every section starts null and is set through chained setters that return this,
     * so a call such as new Req().setHeader(h).setCommand(c) builds one request.
     */
    public static class Req {
        /**
         * Sections hold raw bytes; null means unset, and toSoup skips the section unless it has a
         * default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Body section; only buildData or fullFromSoup assign it, and while it is null toSoup
         * leaves out the "data" key.
         */
        private Data data = null;

        /**
         * Returns the stored array itself, not a copy, so changing its bytes also changes what
         * toSoup emits later.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Renders the bytes as a decimal list through Arrays.toString, so {1, -2} gives "[1, -2]";
         * an unset section returns null rather than the text "null".
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        /**
         * Hex form comes from Util.bytes2HexString; like the other view getters, it returns null
         * for an unset section instead of calling the helper.
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * Keeps the given array by reference; passing null clears the section, so toSoup skips it.
         */
        public Req setLength(byte[] length) {
            this.length = length;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] header) {
            this.header = header;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * Passing null does not remove the command from toSoup output, because toSoup then writes
         * the default hex constant in its place.
         */
        public Req setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        /**
         * Creates a fresh Data owned by this request and stores it, replacing any earlier body;
         * chain the Data setters and call closeBuilding to come back here.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Makes a Data that points back to this request but is not stored, so getData and toSoup
         * do not see it; closeBuilding on it still returns this request.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }


        /**
         * Stays null until buildData has run, or until fullFromSoup has read a map that holds a
         * "data" key.
         */
        public Data getData() {
            return this.data;
        }


        /**
         * Builds a new HashMap on each call; its values are the stored byte arrays themselves and,
         * under "data", the nested map from Data.toSoup. Keys of null sections are absent.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length",this.length);
            }

            if (this.header != null) {
                soup.put("header",this.header);
            }

            // The default is written first and overwritten only when command is set, so the
            // "command" key is present in every map this returns.
            soup.put("command",Util.hexString2Bytes("4841"));
            if (this.command != null) {
                soup.put("command",this.command);
            }

            // Only a body attached by buildData or fullFromSoup is nested here.
            if (this.data != null) {
                soup.put("data",this.data.toSoup());
            }

            return soup;
        }

        /**
         * Fills this request in place from a parsed map and returns it. Each present key must hold
         * a PacketSection, and the "data" key a nested map; otherwise the cast throws
         * ClassCastException. Absent keys leave length, header and data as they were, but command
         * is reset on every call.
         */
        @SuppressWarnings({"unchecked"})
        public Req fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // Command is reset to the default before the lookup, so a map without "command"
            // replaces any earlier value with the constant instead of keeping it.
            this.command = Util.hexString2Bytes("4841");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data is made for every "data" key, so an earlier body is replaced, not
                // merged; the new body's owner is this request.
                this.data = new Data(this).fullFromSoup(((Map<String,Object>)soup.get("data")));
            }

            return this;
        }

        /**
         * Request body: its fields are independent nullable sections, and only businessKey and
         * tailSep have defaults, which toSoup and fullFromSoup apply.
         */
        public static class Data {
            private byte[] tmk = null;
            private byte[] businessKey = null;
            private byte[] separator = null;
            private byte[] tmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Set once in the constructor and used only by closeBuilding to return to the
             * enclosing request in a fluent chain.
             */
            private Req wrapper = null;

            /**
             * The wrapper is not checked, so a Data built with null simply returns null from
             * closeBuilding.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Getters and views follow the same pattern as in Req: the stored array comes back as
             * is, and views return null for unset sections.
             */
            public byte[] getTmkAsBin() {
                return tmk;
            }

            public String getTmkAsStr() {
                if (this.tmk == null) {
                    return null;
                }
                return Arrays.toString(this.tmk);
            }

            public String getTmkAsHex() {
                if (this.tmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tmk);
            }

            public Data setTmk(byte[] tmk) {
                this.tmk = tmk;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (this.businessKey == null) {
                    return null;
                }
                return Arrays.toString(this.businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (this.businessKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.businessKey);
            }

            public Data setBusinessKey(byte[] businessKey) {
                this.businessKey = businessKey;
                return this;
            }

            public byte[] getSeparatorAsBin() {
                return separator;
            }

            public String getSeparatorAsStr() {
                if (this.separator == null) {
                    return null;
                }
                return Arrays.toString(this.separator);
            }

            public String getSeparatorAsHex() {
                if (this.separator == null) {
                    return null;
                }
                return Util.bytes2HexString(this.separator);
            }

            public Data setSeparator(byte[] separator) {
                this.separator = separator;
                return this;
            }

            public byte[] getTmkSolutionAsBin() {
                return tmkSolution;
            }

            public String getTmkSolutionAsStr() {
                if (this.tmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.tmkSolution);
            }

            public String getTmkSolutionAsHex() {
                if (this.tmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tmkSolution);
            }

            public Data setTmkSolution(byte[] tmkSolution) {
                this.tmkSolution = tmkSolution;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                return lmkSolution;
            }

            public String getLmkSolutionAsStr() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.lmkSolution);
            }

            public String getLmkSolutionAsHex() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(this.lmkSolution);
            }

            public Data setLmkSolution(byte[] lmkSolution) {
                this.lmkSolution = lmkSolution;
                return this;
            }

            public byte[] getKeyCheckTypeAsBin() {
                return keyCheckType;
            }

            public String getKeyCheckTypeAsStr() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheckType);
            }

            public String getKeyCheckTypeAsHex() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheckType);
            }

            public Data setKeyCheckType(byte[] keyCheckType) {
                this.keyCheckType = keyCheckType;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            /**
             * Returns the owner without attaching this body to it; the body is attached only when
             * it came from buildData.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same pattern as Req.toSoup: non-null sections go in as their own arrays, and
             * businessKey and tailSep are filled in with their constants first, so those two keys
             * always appear.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                if (this.tmk != null) {
                    soup.put("tmk",this.tmk);
                }

                // The default is written before the check and replaced when businessKey is set.
                soup.put("businessKey",Util.hexString2Bytes("4E"));
                if (this.businessKey != null) {
                    soup.put("businessKey",this.businessKey);
                }

                if (this.separator != null) {
                    soup.put("separator",this.separator);
                }

                if (this.tmkSolution != null) {
                    soup.put("tmkSolution",this.tmkSolution);
                }

                if (this.lmkSolution != null) {
                    soup.put("lmkSolution",this.lmkSolution);
                }

                if (this.keyCheckType != null) {
                    soup.put("keyCheckType",this.keyCheckType);
                }

                // tailSep follows the same default-then-override order as businessKey.
                soup.put("tailSep",Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep",this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail",this.tail);
                }

                return soup;
            }

            /**
             * Reads each present key as a PacketSection and takes its bytes. Absent keys keep
             * their current values, except businessKey and tailSep, which are first reset to their
             * constants. For a map holding only "tmk", tmk is set, businessKey and tailSep become
             * the defaults and the other sections stay unchanged.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if (soup.containsKey("tmk")) {
                    this.tmk = ((PacketSection)soup.get("tmk")).getBytes();
                }

                // Reset before the lookup, so an absent key yields the constant and not a value
                // left from an earlier fill.
                this.businessKey = Util.hexString2Bytes("4E");
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }

                if (soup.containsKey("separator")) {
                    this.separator = ((PacketSection)soup.get("separator")).getBytes();
                }

                if (soup.containsKey("tmkSolution")) {
                    this.tmkSolution = ((PacketSection)soup.get("tmkSolution")).getBytes();
                }

                if (soup.containsKey("lmkSolution")) {
                    this.lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
                }

                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
                }

                // Same reset-then-override order for tailSep.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

        }

    }

    /**
     * Response side, built like Req with the same setters, views and map conversion; it differs in
     * its command default and in its Data fields.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Assigned only by buildData or fullFromSoup, as in Req.
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        public Res setLength(byte[] length) {
            this.length = length;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] header) {
            this.header = header;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Detached body, as in Req.newDataBuilder: it is not stored in data.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }


        public Data getData() {
            return this.data;
        }


        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length",this.length);
            }

            if (this.header != null) {
                soup.put("header",this.header);
            }

            // Response default command constant, used when command is unset; it is written first
            // so the key is always present.
            soup.put("command",Util.hexString2Bytes("4842"));
            if (this.command != null) {
                soup.put("command",this.command);
            }

            if (this.data != null) {
                soup.put("data",this.data.toSoup());
            }

            return soup;
        }

        /**
         * Same rules as Req.fullFromSoup: PacketSection values, a nested map under "data", and
         * command reset to its default before the lookup.
         */
        @SuppressWarnings({"unchecked"})
        public Res fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            this.command = Util.hexString2Bytes("4842");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup(((Map<String,Object>)soup.get("data")));
            }

            return this;
        }

        /**
         * Response body: the error section holds a status code that getErrorCn and
         * getErrorOptionIndex interpret, while the other sections are kept as raw bytes.
         */
        public static class Data {
            /**
             * Status code bytes, compared through their hex form against the codes listed in
             * ErrorOptions.
             */
            private byte[] error = null;
            private byte[] takTmkHead = null;
            private byte[] takTmk = null;
            private byte[] takLmkHead = null;
            private byte[] takLmk = null;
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
                if (this.error == null) {
                    return null;
                }
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            public Data setError(byte[] error) {
                this.error = error;
                return this;
            }

            /**
             * Converts the code to hex and compares it with the eight known codes in order,
             * returning the matching fixed Chinese message. Unknown codes and an unset error both
             * give null, so the result alone cannot tell them apart. The hex string is rebuilt for
             * each comparison.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                // The compared constants contain only digits, so letter case in the helper's hex
                // output does not affect these matches.
                if (Util.bytes2HexString(this.error).equals("3030")) {
                    return "无错误";
                } else if (Util.bytes2HexString(this.error).equals("3130")) {
                    return "第一个成份奇偶校验错";
                } else if (Util.bytes2HexString(this.error).equals("3132")) {
                    return "用户存储区中没有装载密钥";
                } else if (Util.bytes2HexString(this.error).equals("3133")) {
                    return "LMK 错误";
                } else if (Util.bytes2HexString(this.error).equals("3135")) {
                    return "输入数据错";
                } else if (Util.bytes2HexString(this.error).equals("3231")) {
                    return "无效用户存储区索引";
                } else if (Util.bytes2HexString(this.error).equals("3236")) {
                    return "无效的密钥方案";
                } else if (Util.bytes2HexString(this.error).equals("3830")) {
                    return "数据长度错误";
                } else  {
                    return null;
                }
            }

            /**
             * Returns the position of the code among the known codes. That position matches the
             * declaration order of ErrorOptions, so for the "3130" code the result is 1 and
             * ErrorOptions.values()[1] is the matching constant. An unset or unknown code gives
             * null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                // Checks the codes in the same order as getErrorCn, returning 0 through 7.
                if (Util.bytes2HexString(this.error).equals("3030")) {
                    return 0;
                } else if (Util.bytes2HexString(this.error).equals("3130")) {
                    return 1;
                } else if (Util.bytes2HexString(this.error).equals("3132")) {
                    return 2;
                } else if (Util.bytes2HexString(this.error).equals("3133")) {
                    return 3;
                } else if (Util.bytes2HexString(this.error).equals("3135")) {
                    return 4;
                } else if (Util.bytes2HexString(this.error).equals("3231")) {
                    return 5;
                } else if (Util.bytes2HexString(this.error).equals("3236")) {
                    return 6;
                } else if (Util.bytes2HexString(this.error).equals("3830")) {
                    return 7;
                } else  {
                    return null;
                }
            }
            /**
             * takTmkHead, takTmk, takLmkHead, takLmk and keyCheck have no defaults; each is
             * emitted and read only when present.
             */
            public byte[] getTakTmkHeadAsBin() {
                return takTmkHead;
            }

            public String getTakTmkHeadAsStr() {
                if (this.takTmkHead == null) {
                    return null;
                }
                return Arrays.toString(this.takTmkHead);
            }

            public String getTakTmkHeadAsHex() {
                if (this.takTmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(this.takTmkHead);
            }

            public Data setTakTmkHead(byte[] takTmkHead) {
                this.takTmkHead = takTmkHead;
                return this;
            }

            public byte[] getTakTmkAsBin() {
                return takTmk;
            }

            public String getTakTmkAsStr() {
                if (this.takTmk == null) {
                    return null;
                }
                return Arrays.toString(this.takTmk);
            }

            public String getTakTmkAsHex() {
                if (this.takTmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.takTmk);
            }

            public Data setTakTmk(byte[] takTmk) {
                this.takTmk = takTmk;
                return this;
            }

            public byte[] getTakLmkHeadAsBin() {
                return takLmkHead;
            }

            public String getTakLmkHeadAsStr() {
                if (this.takLmkHead == null) {
                    return null;
                }
                return Arrays.toString(this.takLmkHead);
            }

            public String getTakLmkHeadAsHex() {
                if (this.takLmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(this.takLmkHead);
            }

            public Data setTakLmkHead(byte[] takLmkHead) {
                this.takLmkHead = takLmkHead;
                return this;
            }

            public byte[] getTakLmkAsBin() {
                return takLmk;
            }

            public String getTakLmkAsStr() {
                if (this.takLmk == null) {
                    return null;
                }
                return Arrays.toString(this.takLmk);
            }

            public String getTakLmkAsHex() {
                if (this.takLmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.takLmk);
            }

            public Data setTakLmk(byte[] takLmk) {
                this.takLmk = takLmk;
                return this;
            }

            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (this.keyCheck == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (this.keyCheck == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheck);
            }

            public Data setKeyCheck(byte[] keyCheck) {
                this.keyCheck = keyCheck;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            /**
             * Returns the owning response without attaching this body to it.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Besides the raw error bytes, "error$option" carries the result of
             * getErrorOptionIndex; for an unknown code that value is null, so the key exists with
             * a null value. tailSep is filled in with its constant first, as in the request body.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error",this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                if (this.takTmkHead != null) {
                    soup.put("takTmkHead",this.takTmkHead);
                }

                if (this.takTmk != null) {
                    soup.put("takTmk",this.takTmk);
                }

                if (this.takLmkHead != null) {
                    soup.put("takLmkHead",this.takLmkHead);
                }

                if (this.takLmk != null) {
                    soup.put("takLmk",this.takLmk);
                }

                if (this.keyCheck != null) {
                    soup.put("keyCheck",this.keyCheck);
                }

                soup.put("tailSep",Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep",this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail",this.tail);
                }

                return soup;
            }

            /**
             * Fills the response body from a parsed map; only tailSep has a default, reset before
             * its lookup, and every other absent key keeps its current value.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                // Only the raw code is read; a derived "error$option" entry in the map is ignored.
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("takTmkHead")) {
                    this.takTmkHead = ((PacketSection)soup.get("takTmkHead")).getBytes();
                }

                if (soup.containsKey("takTmk")) {
                    this.takTmk = ((PacketSection)soup.get("takTmk")).getBytes();
                }

                if (soup.containsKey("takLmkHead")) {
                    this.takLmkHead = ((PacketSection)soup.get("takLmkHead")).getBytes();
                }

                if (soup.containsKey("takLmk")) {
                    this.takLmk = ((PacketSection)soup.get("takLmk")).getBytes();
                }

                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }

                // Reset first, so a map without "tailSep" yields the constant.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * Known status codes, in the order that getErrorCn and getErrorOptionIndex check them,
             * each holding its code bytes.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830")),
                ;
                /**
                 * The array is built once per constant when the enum loads; getBin returns it
                 * without copying, so a caller that writes into it changes the constant for every
                 * user.
                 */
                private byte[] bin;

                /**
                 * Each constant passes the bytes that Util.hexString2Bytes produces from its hex
                 * literal.
                 */
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {return this.bin;}
            }
        }
    }
}
