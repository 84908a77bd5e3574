/*
 * Holds the sections of one request and one response as raw byte arrays and converts them to and
 * from string-keyed maps. Req and Res each carry length, header and command sections, plus an
 * optional nested Data holding the body fields. Data keeps a reference to its owner, so a fluent
 * chain can run from the owner's buildData through the Data setters and back via closeBuilding.
 * toSoup writes each non-null array under its field name and nests the Data map under "data", and
 * it fills command and tailSep with fixed hex defaults when they are unset. fullFromSoup reads the
 * same keys back from PacketSection values and from a nested map under "data", so an instance can
 * be filled either with setters or from a map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only as a namespace: it has no fields or methods of its own, and its two static nested
 * classes can be created without an outer instance.
 */
public class DTO90 {

    /**
     * Request side. Every setter returns this and stores the given array without copying it, so
     * later writes to the caller's array change what the getters and toSoup return.
     */
    public static class Req {

        /**
         * Returns the stored array itself, or null if it was never set; the AsStr and AsHex
         * variants below also return null in that case instead of throwing.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Arrays.toString renders each byte as a signed decimal, so a length of {1, -2} reads "[1,
         * -2]"; this text is for display and is not parsed back anywhere here.
         */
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
         * Null is accepted and clears the section, which makes toSoup leave the "length" key out.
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

        /**
         * Setting null does not remove command from the toSoup output, because the fixed default
         * is written in its place.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any earlier Data with a fresh, empty one tied to this Req and returns it for
         * chained setters; fields set on the old Data are lost.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a Data tied to this Req without storing it, so getData and toSoup keep using
         * whatever buildData or fullFromSoup stored last; closeBuilding on it still returns this
         * Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData has run, or until fullFromSoup has run on a map with a "data" key.
         */
        public Data getData() {
            return data;
        }

        /**
         * Values are the stored arrays themselves, not PacketSection wrappers, and the Data is
         * nested as its own map under "data"; keys for null sections are omitted, except command.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default is written first and then overwritten when command is set, so the
            // "command" key is present on every call; when command is null the value is the bytes
            // of hex "3930".
            soup.put("command", Util.hexString2Bytes("3930"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Sections whose key is absent keep their current values rather than being cleared.
         * Present values must be PacketSection instances, or the cast throws ClassCastException,
         * and a present key holding null throws NullPointerException.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Unlike the other sections, command is reset to the default before the lookup, so a
            // map without "command" overwrites a value set earlier by setCommand.
            this.command = Util.hexString2Bytes("3930");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // The "data" entry must itself be a map of PacketSection values; a new Data is built
            // and filled, replacing any previous one, while a map without "data" leaves the
            // current Data in place.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        /**
         * Each section starts null, meaning not set; only command has a default, and that default
         * applies only inside toSoup and fullFromSoup, never in the getters.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Holds the Data from buildData or fullFromSoup; it is the only Data that toSoup
         * serializes.
         */
        private Data data = null;

        /**
         * Body fields of the request, each a raw byte array with the same Bin, Str and Hex getters
         * and fluent setter pattern as the owner; the owner reference is fixed at construction.
         */
        public static class Data {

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
                return Util.bytes2HexString(equipType);
            }

            /**
             * Returns this Data rather than the Req, so a chain stays in the body until
             * closeBuilding is called.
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
                return Util.bytes2HexString(equipNo);
            }

            public Data setEquipNo(byte[] bytes) {
                this.equipNo = bytes;
                return this;
            }

            public byte[] getEquipSkLenAsBin() {
                return equipSkLen;
            }

            public String getEquipSkLenAsStr() {
                if (equipSkLen == null) {
                    return null;
                }
                return Arrays.toString(equipSkLen);
            }

            public String getEquipSkLenAsHex() {
                if (equipSkLen == null) {
                    return null;
                }
                return Util.bytes2HexString(equipSkLen);
            }

            /**
             * Nothing ties this length field to the actual length of equipSk, and the same holds
             * for the other Len fields; each is stored and serialized exactly as given, so callers
             * must keep them consistent themselves.
             */
            public Data setEquipSkLen(byte[] bytes) {
                this.equipSkLen = bytes;
                return this;
            }

            public byte[] getEquipSkAsBin() {
                return equipSk;
            }

            public String getEquipSkAsStr() {
                if (equipSk == null) {
                    return null;
                }
                return Arrays.toString(equipSk);
            }

            public String getEquipSkAsHex() {
                if (equipSk == null) {
                    return null;
                }
                return Util.bytes2HexString(equipSk);
            }

            public Data setEquipSk(byte[] bytes) {
                this.equipSk = bytes;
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
                return Util.bytes2HexString(equipPkLen);
            }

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
                return Util.bytes2HexString(equipPk);
            }

            public Data setEquipPk(byte[] bytes) {
                this.equipPk = bytes;
                return this;
            }

            public byte[] getManuPkLenAsBin() {
                return manuPkLen;
            }

            public String getManuPkLenAsStr() {
                if (manuPkLen == null) {
                    return null;
                }
                return Arrays.toString(manuPkLen);
            }

            public String getManuPkLenAsHex() {
                if (manuPkLen == null) {
                    return null;
                }
                return Util.bytes2HexString(manuPkLen);
            }

            public Data setManuPkLen(byte[] bytes) {
                this.manuPkLen = bytes;
                return this;
            }

            public byte[] getManuPkAsBin() {
                return manuPk;
            }

            public String getManuPkAsStr() {
                if (manuPk == null) {
                    return null;
                }
                return Arrays.toString(manuPk);
            }

            public String getManuPkAsHex() {
                if (manuPk == null) {
                    return null;
                }
                return Util.bytes2HexString(manuPk);
            }

            public Data setManuPk(byte[] bytes) {
                this.manuPk = bytes;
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
                return Util.bytes2HexString(authSign);
            }

            public Data setAuthSign(byte[] bytes) {
                this.authSign = bytes;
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
             * A null tailSep is replaced by the fixed default both when serialized and when read
             * from a map, so it cannot be cleared through a map round trip.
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
             * Returns the owner passed to the constructor, whether or not that owner currently
             * stores this Data.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Keys match the field names exactly, which is what fullFromSoup looks up when such a
             * map comes back under "data"; null fields are skipped except tailSep.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (equipType != null) {
                    soup.put("equipType", equipType);
                }
                if (equipNo != null) {
                    soup.put("equipNo", equipNo);
                }
                if (equipSkLen != null) {
                    soup.put("equipSkLen", equipSkLen);
                }
                if (equipSk != null) {
                    soup.put("equipSk", equipSk);
                }
                if (equipPkLen != null) {
                    soup.put("equipPkLen", equipPkLen);
                }
                if (equipPk != null) {
                    soup.put("equipPk", equipPk);
                }
                if (manuPkLen != null) {
                    soup.put("manuPkLen", manuPkLen);
                }
                if (manuPk != null) {
                    soup.put("manuPk", manuPk);
                }
                if (authSign != null) {
                    soup.put("authSign", authSign);
                }
                // Default first, then override: with tailSep null the map holds the bytes of hex
                // "3139", otherwise the stored array.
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
             * Req.fullFromSoup calls this on a fresh Data, so absent keys leave fields null there;
             * when called on a reused Data, absent keys keep the older values instead.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("equipType")) {
                    this.equipType = ((PacketSection) soup.get("equipType")).getBytes();
                }
                if (soup.containsKey("equipNo")) {
                    this.equipNo = ((PacketSection) soup.get("equipNo")).getBytes();
                }
                if (soup.containsKey("equipSkLen")) {
                    this.equipSkLen = ((PacketSection) soup.get("equipSkLen")).getBytes();
                }
                if (soup.containsKey("equipSk")) {
                    this.equipSk = ((PacketSection) soup.get("equipSk")).getBytes();
                }
                if (soup.containsKey("equipPkLen")) {
                    this.equipPkLen = ((PacketSection) soup.get("equipPkLen")).getBytes();
                }
                if (soup.containsKey("equipPk")) {
                    this.equipPk = ((PacketSection) soup.get("equipPk")).getBytes();
                }
                if (soup.containsKey("manuPkLen")) {
                    this.manuPkLen = ((PacketSection) soup.get("manuPkLen")).getBytes();
                }
                if (soup.containsKey("manuPk")) {
                    this.manuPk = ((PacketSection) soup.get("manuPk")).getBytes();
                }
                if (soup.containsKey("authSign")) {
                    this.authSign = ((PacketSection) soup.get("authSign")).getBytes();
                }
                // After this point tailSep holds the default unless the map supplies a "tailSep"
                // value.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }

            private byte[] equipType = null;
            private byte[] equipNo = null;
            private byte[] equipSkLen = null;
            private byte[] equipSk = null;
            private byte[] equipPkLen = null;
            private byte[] equipPk = null;
            private byte[] manuPkLen = null;
            private byte[] manuPk = null;
            private byte[] authSign = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Back reference used only by closeBuilding; toSoup and fullFromSoup never follow it,
             * so serializing does not loop back into the owner.
             */
            private Req wrapper = null;

            /**
             * A null wrapper is accepted and makes closeBuilding return null.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
        }

    }

    /**
     * Response side, mirroring Req in layout and behavior; the differences are the command default
     * of hex "3931" and a Data body that carries an error code instead of the device and key
     * fields.
     */
    public static class Res {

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
         * As in Req, each call discards the previous Data; fill the returned object, then call
         * closeBuilding to get back to this Res.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Produces the same shape as Req.toSoup, but the body map comes from Res.Data.toSoup,
         * which adds an "error$option" entry.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Always present: the default hex "3931" is written first and then replaced when
            // command is set.
            soup.put("command", Util.hexString2Bytes("3931"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Same reading rules as Req.fullFromSoup: absent keys keep their current values, except
         * command, which falls back to the default.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("3931");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Response body: one error code plus the tail separator and tail; the error is looked up
         * against the known code by its hex text.
         */
        public static class Data {

            /**
             * Lists the known error codes with their byte values; the single constant sits at
             * ordinal 0, which is the index getErrorOptionIndex reports for it.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030"));

                private byte[] bin = null;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the enum's own array rather than a copy, so writing into it changes the
                 * value every later caller sees.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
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

            /**
             * Any bytes are accepted; codes not listed in ErrorOptions are stored as given, and
             * only the lookup methods return null for them.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex text of error against the one known code: an error whose hex is
             * "3030" gives the label "无错误", and any other value or a null error gives null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }

                return null;
            }

            /**
             * Returns the ErrorOptions ordinal for a known code, so hex "3030" gives 0; unknown
             * codes give null rather than -1, and the match is made on hex text, not against
             * ErrorOptions.getBin.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }

                return null;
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
             * The "error" and "error$option" keys appear together or not at all; for an unknown
             * code the option entry is present with a null value, which HashMap allows.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                // tailSep gets the default hex "3139" first and then the stored value if one is
                // set, so the key is always present.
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
             * Reads only "error", "tailSep" and "tail"; an "error$option" key written by toSoup is
             * ignored, because the index is derived from error again whenever it is needed.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();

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

            /**
             * error starts null, so both lookup methods return null until setError or fullFromSoup
             * supplies a value.
             */
            private byte[] error = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            /**
             * Ties this body to the Res that closeBuilding returns; Res.fullFromSoup passes itself
             * here.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
        }

    }

}
