/*
 * Holds the byte fields of a request and a response message and converts each to and from a map
 * keyed by field name. Req and Res each carry length, header and command arrays plus an inner Data
 * body, filled through setters that return the object so calls can be chained. toSoup builds the
 * map, nesting the body under "data". fullFromSoup reads a map whose values are PacketSection
 * objects and copies their bytes in. When a map lacks the command or tail separator, a fixed
 * default value is used instead.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the nested Req and Res types; it has no state of its own.
 */
public class DTOBA {

    /**
     * Request side: top-level byte fields plus at most one attached Data body.
     */
    public static class Req {
        /**
         * Body of a request, built fluently: each setter returns this Data, and closeBuilding
         * returns the owning Req so the chain can continue on it.
         */
        public static class Data {
            /**
             * Constants pair each choice with its one-byte code; the declaration order gives
             * ordinals 0 and 1, which match the values getAlgOptionIndex returns.
             */
            public static enum AlgOptions {
                OPV3DES(Util.hexString2Bytes("30")),
                OPVSM4(Util.hexString2Bytes("31"));

                /**
                 * Holds the array passed to the constructor; getBin returns that same array, so
                 * writing into it changes the constant for every user.
                 */
                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            private byte[] alg = null;
            private byte[] pin = null;
            private byte[] account = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Back-reference set once in the constructor and used only by closeBuilding.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getAlgAsBin() {
                return alg;
            }

            /**
             * Arrays.toString lists the signed decimal byte values, so an alg of {0x30} gives
             * "[48]" rather than hex text.
             */
            public String getAlgAsStr() {
                if (null == this.alg) {
                    return null;
                }
                return Arrays.toString(alg);
            }

            public String getAlgAsHex() {
                if (null == this.alg) {
                    return null;
                }
                return Util.bytes2HexString(alg);
            }

            public Data setAlg(byte[] bytes) {
                this.alg = bytes;
                return this;
            }

            /**
             * Maps the known codes to a display name by comparing their hex text; any other code,
             * or an alg longer than one byte, gives null rather than an error.
             */
            public String getAlgCn() {
                if (null == this.alg) {
                    return null;
                }
                String hex = Util.bytes2HexString(alg);
                if ("30".equals(hex)) {
                    return "3DES";
                }
                if ("31".equals(hex)) {
                    return "SM4";
                }
                return null;
            }

            /**
             * Same comparison as getAlgCn, but returns the enum ordinal instead of a name. For
             * example, alg {0x31} gives hex "31", which returns 1; an unknown code returns null.
             */
            public Integer getAlgOptionIndex() {
                if (null == this.alg) {
                    return null;
                }
                String hex = Util.bytes2HexString(alg);
                if ("30".equals(hex)) {
                    return 0;
                }
                if ("31".equals(hex)) {
                    return 1;
                }
                return null;
            }

            /**
             * Returns the stored array itself, not a copy, as all the AsBin getters here do, so
             * changes made by the caller show up in this object.
             */
            public byte[] getPinAsBin() {
                return pin;
            }

            public String getPinAsStr() {
                if (null == this.pin) {
                    return null;
                }
                return Arrays.toString(pin);
            }

            public String getPinAsHex() {
                if (null == this.pin) {
                    return null;
                }
                return Util.bytes2HexString(pin);
            }

            /**
             * Stores the reference as given; null clears the field, and toSoup then leaves the
             * "pin" key out.
             */
            public Data setPin(byte[] bytes) {
                this.pin = bytes;
                return this;
            }

            public byte[] getAccountAsBin() {
                return account;
            }

            public String getAccountAsStr() {
                if (null == this.account) {
                    return null;
                }
                return Arrays.toString(account);
            }

            public String getAccountAsHex() {
                if (null == this.account) {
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
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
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
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the Req this body was built for. Whether that Req's data field points back
             * to this body depends on how it was created: buildData attaches it, newDataBuilder
             * does not.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Fields that are null are left out, so a fresh Data yields only "tailSep". With a set
             * alg, the map also gets "alg$option" from getAlgOptionIndex. That value can be null
             * for an unknown code, which HashMap allows.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (null != this.alg) {
                    soup.put("alg", this.alg);
                    soup.put("alg$option", this.getAlgOptionIndex());
                }
                if (null != this.pin) {
                    soup.put("pin", this.pin);
                }
                if (null != this.account) {
                    soup.put("account", this.account);
                }
                // Writes the default first so the key is always present; the check below replaces
                // it only when tailSep was set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Each present key must map to a PacketSection, and its getBytes result becomes the
             * field. A map built by toSoup holds raw byte arrays instead, so this expects a map
             * produced by packet parsing.
             */
            public Data fullFromSoup(Map<String, Object> soup) { // FIXME exception thrown if no-arg
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if (soup.containsKey("pin")) {
                    this.pin = ((PacketSection) soup.get("pin")).getBytes();
                }
                if (soup.containsKey("account")) {
                    this.account = ((PacketSection) soup.get("account")).getBytes();
                }
                // Reset to the default before the key check, so a map without "tailSep" overwrites
                // any earlier value instead of keeping it.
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
         * Top-level request fields stay null until set or filled; null fields are omitted from
         * toSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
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
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any body already attached with a new empty one and returns it for chaining.
         * Call closeBuilding to get back to this Req.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a body that points back to this Req but is not stored in data. Its fields never
         * appear in this Req's toSoup, and getData does not return it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return data;
        }

        /**
         * Same flattening as Data.toSoup, with the attached body nested as its own map under
         * "data". For example, a Req with only a header set gives keys "header" and "command",
         * where command holds the default.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            // Default command bytes for a request, written first so the key always exists; a set
            // command overrides it below.
            soup.put("command", Util.hexString2Bytes("4241"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Reads the top-level fields, then the nested "data" entry, which must itself be a Map in
         * the same PacketSection form. The cast is unchecked, so a wrong type only fails when the
         * body's fullFromSoup reads a value.
         */
        public Req fullFromSoup(Map<String, Object> soup) { // FIXME exception thrown if no-arg
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Like tailSep in the body: reset to the request default before the lookup, so a
            // missing key never leaves a previous command in place.
            this.command = Util.hexString2Bytes("4241");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Always creates a fresh body tied to this Req, discarding any earlier data, and
                // fills it from the nested map.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response side, with the same layout and builder pattern as Req; its body differs, and its
     * default command is another fixed value.
     */
    public static class Res {
        public static class Data {
            /**
             * Ordinals 0 to 3 follow the declaration order and match what getErrorOptionIndex
             * returns for the same two-byte codes.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137"));

                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            private byte[] error = null;
            private byte[] pinBlock = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Back-reference returned by closeBuilding; it is set only through the constructor.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (null == this.error) {
                    return null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (null == this.error) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Returns a label matching the suffix of the ErrorOptions constant with the same code.
             * The "LMK 错误" label has a space the constant name cannot hold. An unknown code or
             * another length gives null.
             */
            public String getErrorCn() {
                if (null == this.error) {
                    return null;
                }
                String hex = Util.bytes2HexString(error);
                if ("3030".equals(hex)) {
                    return "无错误";
                }
                if ("3133".equals(hex)) {
                    return "LMK 错误";
                }
                if ("3135".equals(hex)) {
                    return "输入数据错";
                }
                if ("3137".equals(hex)) {
                    return "不在授权状态";
                }
                return null;
            }

            /**
             * Compares the hex text of error against the four codes in order. For example, {0x31,
             * 0x35} gives "3135", which returns 2; anything else gives null.
             */
            public Integer getErrorOptionIndex() {
                if (null == this.error) {
                    return null;
                }
                String hex = Util.bytes2HexString(error);
                if ("3030".equals(hex)) {
                    return 0;
                }
                if ("3133".equals(hex)) {
                    return 1;
                }
                if ("3135".equals(hex)) {
                    return 2;
                }
                if ("3137".equals(hex)) {
                    return 3;
                }
                return null;
            }

            /**
             * Returns the stored array itself; unlike error, pinBlock has no code lookup and is
             * passed through as raw bytes.
             */
            public byte[] getPinBlockAsBin() {
                return pinBlock;
            }

            public String getPinBlockAsStr() {
                if (null == this.pinBlock) {
                    return null;
                }
                return Arrays.toString(pinBlock);
            }

            public String getPinBlockAsHex() {
                if (null == this.pinBlock) {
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
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (null == this.tailSep) {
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
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Res, whether or not this body is the one stored in its data
             * field.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Mirrors the request body: null fields are skipped, "error$option" goes with "error"
             * and may be null, and "tailSep" is always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (null != this.error) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (null != this.pinBlock) {
                    soup.put("pinBlock", this.pinBlock);
                }
                // Written unconditionally so the map always carries a tail separator, even when
                // none was set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Expects PacketSection values like the request side; keys that are absent leave those
             * fields as they were, except tailSep, which falls back to the default.
             */
            public Data fullFromSoup(Map<String, Object> soup) { // FIXME exception thrown if no-arg
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("pinBlock")) {
                    this.pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
                }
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
         * Response header fields, null until set; toSoup omits them when null.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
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
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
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
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Attaches a new empty body, replacing any previous one, and returns it for chaining.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a detached body; setting its fields does not change this Res's data or toSoup
         * output.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Same shape as Req.toSoup; only the default command bytes differ, which keeps the two
         * message kinds apart when command was never set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("4242"));
            if (null != this.command) {
                soup.put("command", this.command);
            }
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the top-level fields, then rebuilds the body from the nested map when "data" is
         * present; otherwise data keeps its previous value.
         */
        public Res fullFromSoup(Map<String, Object> soup) { // FIXME exception thrown if no-arg
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Response default, applied before the lookup so a map without "command" always ends
            // up with this value.
            this.command = Util.hexString2Bytes("4242");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
