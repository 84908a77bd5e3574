/*
 * Models one request/response exchange as two byte-level message holders, Req and Res, each with a
 * nested Data part, and converts each to and from a string-keyed "soup" map. Callers fill a
 * message through chained setters, or through buildData, then the Data setters, then closeBuilding
 * to return to the parent. Req.toSoup or Res.toSoup then emits the fields as raw byte arrays, with
 * a nested map under "data". fullFromSoup goes the other way and expects PacketSection values.
 * Each message supplies a fixed default for its command, and each Data part supplies one for
 * tailSep, when none is set or given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res share one layout of length, header, command and data, and both follow the same
 * null-means-absent rule. They differ in the default command bytes and in the fields of their Data
 * parts.
 */
public class DTOA4 {

    /**
     * Request
     */
    public static class Req {

        /**
         * Each field holds the raw section bytes, or null when unset. A null field is left out of
         * toSoup, except command, which falls back to a fixed default there.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Holds a value only after buildData, or after fullFromSoup finds a "data" key. Until then
         * toSoup emits no "data" entry.
         */
        private Data data = null;

        /**
         * 获得长度
         */
        public byte[] getLengthAsBin() {
            // Returns the stored array itself and not a copy, so writing into it changes this Req.
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            // Arrays.toString lists the signed decimal byte values, so bytes {1, 2} give "[1, 2]".
            // A null field gives null rather than "null".
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            // The hex form comes from Util.bytes2HexString. The null check keeps that call from
            // ever seeing null.
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the caller's array by reference and returns this so setters can be chained.
         * Passing null clears the field, so toSoup skips it.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * 获得头
         */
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
            // Works like setLength: the reference is kept, and null removes header from the soup.
            header = bytes;
            return this;
        }

        /**
         * 获得命令
         */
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

        public Req setCommand(byte[] bytes) {
            // A null command does not remove the "command" entry from toSoup, because the default
            // is emitted in its place.
            command = bytes;
            return this;
        }

        /**
         * 构造数据
         */
        public Data buildData() {
            // Replaces any earlier Data. The old Data object still points back to this Req through
            // closeBuilding, but its values no longer reach toSoup.
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            // Returns a Data linked to this Req without storing it. getData and toSoup do not see
            // it unless it came from buildData.
            return new Data(this);
        }

        public Data getData() {
            // Returns null until buildData or a fullFromSoup with a "data" key has run.
            return data;
        }

        /**
         * 构造汤
         */
        public Map<String, Object> toSoup() {
            // A new HashMap is built on each call. It holds the field arrays themselves, so later
            // setter calls do not change a map that was already returned.
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }

            // "command" is always written: the default is put first, and the stored command
            // overwrites it under the same key only when it is non-null.
            byte[] bufCommand = Util.hexString2Bytes("4134");
            soup.put("command", bufCommand);
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                // Data is nested as its own map under "data" instead of being flattened into this
                // one.
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * 从汤里面装载
         * @param soup 汤
         * @return req
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            // Each present key must map to a PacketSection. Any other type throws
            // ClassCastException, and a key present with a null value throws NullPointerException.
            // Absent keys leave length and header as they were.
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Unlike length and header, command is reset to the default whenever the key is
            // missing. As a result, a reused Req never keeps an older command.
            byte[] bufCommand = Util.hexString2Bytes("4134");
            command = bufCommand;
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Each load builds a fresh Data linked to this Req, replacing the old one. The
                // value must be a Map of PacketSection values, and the cast is unchecked.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }

        /**
         * 数据
         */
        public static class Data {

            /**
             * Seven Data sections, each null until set. Only tailSep has a default in toSoup and
             * fullFromSoup.
             */
            private byte[] num = null;
            private byte[] keyType = null;
            private byte[] lmkSolution = null;
            private byte[] keys = null;
            private byte[] businessKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * The owning Req, fixed at construction. closeBuilding returns it so a chain can climb
             * back out.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getNumAsBin() {
                // Same reference-return rule as the Req getters: callers share the stored array.
                return num;
            }

            public String getNumAsStr() {
                if (num == null) {
                    return null;
                }
                return Arrays.toString(num);
            }

            public String getNumAsHex() {
                if (num == null) {
                    return null;
                }
                return Util.bytes2HexString(num);
            }

            /**
             * Keeps the reference and returns this Data, so calls such as setNum(a).setKeyType(b)
             * chain before closeBuilding.
             */
            public Data setNum(byte[] bytes) {
                num = bytes;
                return this;
            }

            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                }
                return Arrays.toString(keyType);
            }

            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyType);
            }

            public Data setKeyType(byte[] bytes) {
                keyType = bytes;
                return this;
            }

            public byte[] getLmkSolutionAsBin() {
                // Returns the stored lmkSolution array as is, or null when unset.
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

            /**
             * A null argument drops lmkSolution from the Data soup.
             */
            public Data setLmkSolution(byte[] bytes) {
                lmkSolution = bytes;
                return this;
            }

            public byte[] getKeysAsBin() {
                return keys;
            }

            public String getKeysAsStr() {
                if (keys == null) {
                    return null;
                }
                return Arrays.toString(keys);
            }

            public String getKeysAsHex() {
                if (keys == null) {
                    return null;
                }
                return Util.bytes2HexString(keys);
            }

            /**
             * Stores the keys array by reference, with no length or content check.
             */
            public Data setKeys(byte[] bytes) {
                keys = bytes;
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

            /**
             * Stores businessKey as given. toSoup emits it only when it is non-null.
             */
            public Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;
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
             * A null tailSep still yields the default "tailSep" entry in toSoup, so it cannot be
             * removed from the output.
             */
            public Data setTailSep(byte[] bytes) {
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

            /**
             * Stores tail by reference, and null leaves it out of the soup.
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends a builder chain, for example
             * req.buildData().setNum(a).closeBuilding().toSoup(). The Req it returns includes this
             * Data only if it came from buildData.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * 构造汤
             */
            public Map<String, Object> toSoup() {
                // Builds a new flat map of the non-null sections. The arrays are placed in it
                // without copying.
                Map<String, Object> soup = new HashMap<>();
                if (num != null) {
                    soup.put("num", num);
                }
                if (keyType != null) {
                    soup.put("keyType", keyType);
                }
                if (lmkSolution != null) {
                    soup.put("lmkSolution", lmkSolution);
                }
                if (keys != null) {
                    soup.put("keys", keys);
                }
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }

                // The default separator is put first, and a non-null tailSep then replaces it
                // under the same key, so "tailSep" is always present.
                byte[] bufTailSep = Util.hexString2Bytes("3139");
                soup.put("tailSep", bufTailSep);
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * 从汤里面装载
             * @param soup 汤
             * @return data
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                // Same PacketSection precondition as Req.fullFromSoup. Absent keys keep this
                // Data's current values, except tailSep.
                if (soup.containsKey("num")) {
                    num = ((PacketSection) soup.get("num")).getBytes();
                }
                if (soup.containsKey("keyType")) {
                    keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("lmkSolution")) {
                    lmkSolution = ((PacketSection) soup.get("lmkSolution")).getBytes();
                }
                if (soup.containsKey("keys")) {
                    keys = ((PacketSection) soup.get("keys")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }

                // Resets tailSep to the default before reading the key, so a missing "tailSep"
                // never keeps an earlier value.
                byte[] bufTailSep = Util.hexString2Bytes("3139");
                tailSep = bufTailSep;
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }

        }

    }

    /**
     * Res
     */
    public static class Res {

        /**
         * Mirrors Req field for field. Only the default command bytes and the Data layout differ.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * 获得长度
         */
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
            length = bytes;
            return this;
        }

        /**
         * 获得头
         */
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
            header = bytes;
            return this;
        }

        /**
         * 获得命令
         */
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
            command = bytes;
            return this;
        }

        /**
         * 构造数据
         */
        public Data buildData() {
            // Replaces any previous Data, as Req.buildData does.
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            // Returns an unattached Data, so Res.toSoup ignores it.
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * 构造汤
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }

            // The default command differs from the Req default in its final hex digit. It is still
            // overwritten by a non-null command.
            byte[] bufCommand = Util.hexString2Bytes("4135");
            soup.put("command", bufCommand);
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * 从汤里面装载
         * @param soup 汤
         * @return res
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Reset on every load, so a Res without a "command" key gets the default and not a
            // leftover value.
            byte[] bufCommand = Util.hexString2Bytes("4135");
            command = bufCommand;
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Builds a new Data on each load. A missing "data" key leaves the previous Data in
                // place.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }

        /**
         * 数据
         */
        public static class Data {

            /**
             * error carries a code section that getErrorCn and getErrorOptionIndex interpret. The
             * other sections are stored without interpretation.
             */
            private byte[] error = null;
            private byte[] keyHead = null;
            private byte[] key = null;
            private byte[] kcv = null;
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

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Converts error to hex once per comparison and returns the description paired with
             * the first matching code. Both a null error and an unlisted code give null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                // The match is exact on the whole hex string, so an error of a different length
                // never matches even if its prefix does.
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "\u65e0\u9519\u8bef";
                }
                if ("3033".equals(Util.bytes2HexString(error))) {
                    return "\u65e0\u6548\u7684\u6210\u4efd\u53f7";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "\u6210\u4efd\u5947\u5076\u6821\u9a8c\u9519";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "\u7528\u6237\u5b58\u50a8\u533a\u4e2d\u6ca1\u6709\u88c5\u8f7d\u5bc6\u94a5";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK \u9519\u8bef";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "\u8f93\u5165\u6570\u636e\u9519";
                }
                if ("3137".equals(Util.bytes2HexString(error))) {
                    return "\u4e0d\u5728\u6388\u6743\u72b6\u6001";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "\u65e0\u6548\u7528\u6237\u5b58\u50a8\u533a\u7d22\u5f15";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "\u65e0\u6548\u7684\u5bc6\u94a5\u65b9\u6848";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "\u8f93\u5165\u6570\u636e\u957f\u5ea6\u9519\u8bef";
                }
                return null;
            }

            /**
             * Tests the codes in the same order as the ErrorOptions constants, so the result
             * equals the matching constant's ordinal. For example, hex "3133" is the fifth check
             * and returns 4, the position of OPVLMK错误.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3033".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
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
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                // An unlisted code returns null. toSoup then stores that null under
                // "error$option", which HashMap accepts.
                return null;
            }

            public byte[] getKeyHeadAsBin() {
                // Returns the keyHead array itself, or null.
                return keyHead;
            }

            public String getKeyHeadAsStr() {
                if (keyHead == null) {
                    return null;
                }
                return Arrays.toString(keyHead);
            }

            public String getKeyHeadAsHex() {
                if (keyHead == null) {
                    return null;
                }
                return Util.bytes2HexString(keyHead);
            }

            public Data setKeyHead(byte[] bytes) {
                keyHead = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                }
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                }
                return Util.bytes2HexString(key);
            }

            /**
             * Stores key by reference. toSoup emits it only when it is non-null.
             */
            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }

            public byte[] getKcvAsBin() {
                return kcv;
            }

            public String getKcvAsStr() {
                if (kcv == null) {
                    return null;
                }
                return Arrays.toString(kcv);
            }

            public String getKcvAsHex() {
                if (kcv == null) {
                    return null;
                }
                return Util.bytes2HexString(kcv);
            }

            /**
             * Stores kcv as given, with no length check.
             */
            public Data setKcv(byte[] bytes) {
                kcv = bytes;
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
             * As in the request Data, a null here still leaves the default "tailSep" in the soup.
             */
            public Data setTailSep(byte[] bytes) {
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

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Returns the Res given at construction, whether or not it holds this Data.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * 构造汤
             */
            public Map<String, Object> toSoup() {
                // A new map per call, holding the field arrays without copies.
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // "error$option" is written only alongside "error". Its value comes from
                    // getErrorOptionIndex, so for example hex "3030" gives 0.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (keyHead != null) {
                    soup.put("keyHead", keyHead);
                }
                if (key != null) {
                    soup.put("key", key);
                }
                if (kcv != null) {
                    soup.put("kcv", kcv);
                }

                // The default separator goes in first, and a non-null tailSep overwrites it.
                byte[] bufTailSep = Util.hexString2Bytes("3139");
                soup.put("tailSep", bufTailSep);
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * 从汤里面装载
             * @param soup 汤
             * @return data
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                // Reads "error" but never "error$option", so the option index is always recomputed
                // from the bytes rather than loaded. Each present value must be a PacketSection.
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("keyHead")) {
                    keyHead = ((PacketSection) soup.get("keyHead")).getBytes();
                }
                if (soup.containsKey("key")) {
                    key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("kcv")) {
                    kcv = ((PacketSection) soup.get("kcv")).getBytes();
                }

                // Resets tailSep to the default unless the soup supplies one.
                byte[] bufTailSep = Util.hexString2Bytes("3139");
                tailSep = bufTailSep;
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * 错误的解释
             */
            public enum ErrorOptions {
                /**
                 * Each constant's bytes come from the same hex codes that getErrorCn and
                 * getErrorOptionIndex test, in the same order. Reordering the constants would make
                 * getErrorOptionIndex disagree with their ordinals.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV无效的成份号(Util.hexString2Bytes("3033")),
                OPV成份奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830")),
                ;

                /**
                 * Set once per constant when the enum class initializes.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the constant's own array, so a write into it is seen by every later use
                 * of that constant.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

        }

    }

}
