/*
 * Holds the request and response messages for one command of a byte-level protocol. Each message
 * is an outer frame (length, header, command) plus an inner Data body. Callers either fill fields
 * through chained setters, using buildData to enter the body and closeBuilding to return to the
 * frame, or fill everything at once with fullFromSoup from a map of PacketSection values. toSoup
 * goes the other way and turns the set fields into a nested map keyed by field name, with the body
 * under "data". Every byte field has getters for the raw array, the Arrays.toString text and the
 * hex form, and command and tailSep get fixed hex defaults when they are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * DTO92 has no state of its own and only groups the nested Res and Req types.
 */
public class DTO92 {
    /**
     * Class<ul>
     *     <li>length: data Segment
     *     <li>header: data Segment
     *     <li>command: data Segment
     *     <li>data: Data に同梱
     * </ul>
     */
    public static class Res {
        /**
         * Class<ul>
         *     <li>error: see ErrorOptions
         *     <li>equipType: data Segment
         *     <li>equipNo: data Segment
         *     <li>equipPkLen: data Segment
         *     <li>equipPk: data Segment
         *     <li>authSign: data Segment
         *     <li>tailSep: defaults to "19"
         *     <li>tail: data Segment
         * </ul>
         */
        public static class Data {
            /**
             * Enum{
             * <ul>
             *     <li>id:0 OPV无错误
             * </ul>
             */
            public static enum ErrorOptions {
                // "00": no error
                OPV无错误(hexString2Bytes("3030"));
                /**
                 * Byte form of the error code, built once per constant from its hex string.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the stored array itself, so a caller that writes into it changes the
                 * constant for every later user.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Null until set or filled, and null fields are left out of toSoup; getErrorCn and
             * getErrorOptionIndex read this field through its hex form.
             */
            private byte[] error = null;
            private byte[] equipType = null;
            private byte[] equipNo = null;
            private byte[] equipPkLen = null;
            private byte[] equipPk = null;
            private byte[] authSign = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * The Res that created this body, fixed at construction and handed back by
             * closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            /**
             * Arrays.toString prints decimal byte values, so the two bytes 0x30 0x30 become "[48,
             * 48]" rather than hex; an unset field gives null rather than the text "null".
             */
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
                return bytes2HexString(error);
            }

            /**
             * Stores the caller's array reference without copying, so later writes by the caller
             * show up here; passing null clears the field and drops it from toSoup, and returning
             * this lets setter calls chain.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex form with "3030", the same hex the OPV无错误 constant is built from;
             * since that string has only digits, the letter case bytes2HexString uses cannot
             * affect the match. Any other code gives null, the same as an unset field.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(bytes2HexString(error))) {
                    return "无错误";
                } else {
                    return null;
                }
            }

            /**
             * Returns 0, the ordinal of OPV无错误, which is the only constant; an unset or unmatched
             * code gives null, and toSoup stores that null under error$option.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(bytes2HexString(error))) {
                    return 0;
                } else {
                    return null;
                }
            }

            public byte[] getEquipTypeAsBin() {
                return equipType;
            }

            public String getEquipTypeAsStr() {
                if (equipType == null) {
                    return null;
                }
                return Arrays.toString(equipType);
            }

            public String getEquipTypeAsHex() {
                if (equipType == null) {
                    return null;
                }
                return bytes2HexString(equipType);
            }

            /**
             * Like every setter here, keeps the given reference as is, with no length or content
             * check.
             */
            public Data setEquipType(byte[] bytes) {
                this.equipType = bytes;
                return this;
            }

            public byte[] getEquipNoAsBin() {
                return equipNo;
            }

            public String getEquipNoAsStr() {
                if (equipNo == null) {
                    return null;
                }
                return Arrays.toString(equipNo);
            }

            public String getEquipNoAsHex() {
                if (equipNo == null) {
                    return null;
                }
                return bytes2HexString(equipNo);
            }

            public Data setEquipNo(byte[] bytes) {
                this.equipNo = bytes;
                return this;
            }

            public byte[] getEquipPkLenAsBin() {
                return equipPkLen;
            }

            public String getEquipPkLenAsStr() {
                if (equipPkLen == null) {
                    return null;
                }
                return Arrays.toString(equipPkLen);
            }

            public String getEquipPkLenAsHex() {
                if (equipPkLen == null) {
                    return null;
                }
                return bytes2HexString(equipPkLen);
            }

            /**
             * Kept independent of equipPk: setting either one neither updates nor checks the
             * other.
             */
            public Data setEquipPkLen(byte[] bytes) {
                this.equipPkLen = bytes;
                return this;
            }

            public byte[] getEquipPkAsBin() {
                return equipPk;
            }

            public String getEquipPkAsStr() {
                if (equipPk == null) {
                    return null;
                }
                return Arrays.toString(equipPk);
            }

            public String getEquipPkAsHex() {
                if (equipPk == null) {
                    return null;
                }
                return bytes2HexString(equipPk);
            }

            public Data setEquipPk(byte[] bytes) {
                this.equipPk = bytes;
                return this;
            }

            public byte[] getAuthSignAsBin() {
                return authSign;
            }

            public String getAuthSignAsStr() {
                if (authSign == null) {
                    return null;
                }
                return Arrays.toString(authSign);
            }

            public String getAuthSignAsHex() {
                if (authSign == null) {
                    return null;
                }
                return bytes2HexString(authSign);
            }

            public Data setAuthSign(byte[] bytes) {
                this.authSign = bytes;
                return this;
            }

            /**
             * Returns null until tailSep is set or filled by fullFromSoup, even though toSoup
             * always emits a value for it.
             */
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
                return bytes2HexString(tailSep);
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
                return bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Goes back to the owning Res so a chain can continue with frame setters; it does not
             * attach this body to that Res, which only buildData does.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Puts the stored arrays themselves into a new HashMap, and only for non-null fields
             * except tailSep, which is always present. For example, a body with only error set to
             * hex 3030 yields error, error$option = 0 and tailSep = bytes of "3139".
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (equipType != null) {
                    soup.put("equipType", equipType);
                }
                if (equipNo != null) {
                    soup.put("equipNo", equipNo);
                }
                if (equipPkLen != null) {
                    soup.put("equipPkLen", equipPkLen);
                }
                if (equipPk != null) {
                    soup.put("equipPk", equipPk);
                }
                if (authSign != null) {
                    soup.put("authSign", authSign);
                }
                // The default goes in first so that a tailSep that has been set overwrites it
                // under the same key.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Every key present must map to a PacketSection: a raw byte array, such as toSoup
             * writes, throws ClassCastException, and a null value throws NullPointerException at
             * getBytes. Keys that are absent leave the current field unchanged, except tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("equipType")) {
                    equipType = ((PacketSection)soup.get("equipType")).getBytes();
                }
                if (soup.containsKey("equipNo")) {
                    equipNo = ((PacketSection)soup.get("equipNo")).getBytes();
                }
                if (soup.containsKey("equipPkLen")) {
                    equipPkLen = ((PacketSection)soup.get("equipPkLen")).getBytes();
                }
                if (soup.containsKey("equipPk")) {
                    equipPk = ((PacketSection)soup.get("equipPk")).getBytes();
                }
                if (soup.containsKey("authSign")) {
                    authSign = ((PacketSection)soup.get("authSign")).getBytes();
                }
                // Resets tailSep to the default before the lookup, so a reused body never keeps an
                // earlier separator when the map has none.
                tailSep = hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }

        /**
         * Frame fields, each null until set or filled.
         */
        private byte[] length = null;
        private byte[] header = null;
        // defaults to 3933
        private byte[] command = null;
        /**
         * Null until buildData or a fullFromSoup with a "data" key; toSoup nests the body only
         * when this is set.
         */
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
            return bytes2HexString(length);
        }

        /**
         * Stores the given bytes unchanged; nothing here derives the length from the other fields.
         */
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
            return bytes2HexString(header);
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
            return bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing body with a fresh empty one, so fields set on the earlier body no
         * longer reach toSoup.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * The new body links back to this Res but is not stored in data, so getData and toSoup
         * ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Builds the frame map with the body's own map nested under "data"; command is always
         * present, and the other keys appear only for fields that are set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default command goes in first and is replaced when a command has been set.
            soup.put("command", hexString2Bytes("3933"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Same value rules as Data.fullFromSoup, and "data" must hold a Map; the generic cast is
         * unchecked, so a wrong inner value type only fails inside Data.fullFromSoup.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Reset to the default before the lookup, so a reused Res never keeps an earlier
            // command.
            command = hexString2Bytes("3933");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Always builds a new body instead of merging into the current one, so fields of a
                // previous body are dropped.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Class<ul>
     *     <li>length: data Segment
     *     <li>header: data Segment
     *     <li>command: data Segment
     *     <li>data: Data に同梱
     * </ul>
     */
    public static class Req {
        /**
         * Class<ul>
         *     <li>tailSep: defaults to "19"
         *     <li>tail: data Segment
         * </ul>
         */
        public static class Data {
            /**
             * The request body has only these two byte fields, so its maps carry just tailSep and
             * possibly tail.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Req wrapper = null;

            /**
             * The wrapper is fixed here and returned by closeBuilding.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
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
                return bytes2HexString(tailSep);
            }

            /**
             * Stores the reference as given; a null clears it, and toSoup then falls back to the
             * default.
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
                return bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Req without attaching this body; only buildData stores a body in
             * the Req.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Never returns an empty map, since tailSep always goes in, first as the default and
             * then replaced by a set value.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                soup.put("tailSep", hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Values must be PacketSection instances; tailSep falls back to the default when the
             * key is absent, and tail keeps its previous value.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                tailSep = hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }

        /**
         * Frame fields of the request, with the same null-until-set rule as in Res.
         */
        private byte[] length = null;
        private byte[] header = null;
        // defaults to 3932
        private byte[] command = null;
        /**
         * Null until buildData or a fullFromSoup with "data"; only then does toSoup include a
         * body.
         */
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
            return bytes2HexString(length);
        }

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
            return bytes2HexString(header);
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
            return bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Discards any earlier body and attaches a fresh one, so chains start with buildData
         * before the body setters.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * Returns a body that is linked back to this Req but not stored, so the caller must keep
         * it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Differs from Res.toSoup only in the default command, hex "3932" instead of "3933".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Default first, replaced below when command is set.
            soup.put("command", hexString2Bytes("3932"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the frame from PacketSection values, and "data" must hold a nested Map for the
         * body.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            // The command is reset to the request default on every fill before the optional
            // override.
            command = hexString2Bytes("3932");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A fresh body is built on each fill, replacing any body set earlier.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }

}
