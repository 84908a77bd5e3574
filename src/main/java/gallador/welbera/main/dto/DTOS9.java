/*
 * Models one request and one reply of a framed binary command as mutable byte-array holders. Req
 * and Res each carry length, header and command sections plus a nested Data body of named fields.
 * Builders set fields through chained setters, moving into the body with buildData() and back out
 * with closeBuilding(). toSoup() flattens the non-null fields into a HashMap keyed by field name,
 * with the body nested under "data", while fullFromSoup() goes the other way and reads
 * PacketSection values out of a parsed map. When no command is given, Req falls back to the bytes
 * of hex "5339" and Res to the bytes of hex "5341".
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own and only groups the Req and Res types, which share no fields or
 * instances with each other.
 */
public class DTOS9 {
    /**
     * Outgoing message made of three top-level sections and an optional body. A null section
     * counts as absent and is left out of toSoup(), except command, which gets a default.
     */
    public static class Req {
        private byte[] length = null;//第一字段
        private byte[] header = null;//第二字段
        private byte[] command = null;//第三字段
        //第四字段
        private Data data = null;
        /**
         * Request body with fifteen byte-array fields. Each field starts null and is filled only
         * by its setter or by fullFromSoup().
         */
        public static class Data {
            private byte[] protectedKeyIndex = null;
            private byte[] algorithmKey = null;
            private byte[] iv = null;
            private byte[] keyScatterLevel = null;//分散层级
            private byte[] scatterFactor1 = null;//分散因子1
            private byte[] scatterFactor2 = null;//分散因子2
            private byte[] scatterFactor3 = null;//分散因子3
            private byte[] scatterAlgorithmKey1 = null;//分散算法密钥1
            private byte[] scatterAlgorithmKey2 = null;//分散算法密钥2
            private byte[] scatterAlgorithmKey3 = null;//分散算法密钥3
            private byte[] scatterAlgorithmVector1 = null;//分散算法IV1
            private byte[] scatterAlgorithmVector2 = null;//分散算法IV2
            private byte[] scatterAlgorithmVector3 = null;//分散算法IV3
            private byte[] exportKeyNum = null;//导出密钥数
            private byte[] exportKey = null;//导出密钥
            /**
             * Back-reference to the owning Req, set once by the constructor. closeBuilding() hands
             * it back so a chain of setters can return to the Req.
             */
            private Req wrapper = null;
            public Data (Req wrapper) {
                this.wrapper = wrapper;
            }
            /**
             * Returns the stored array itself rather than a copy, so writing into the result also
             * changes this field.
             */
            public byte[] getProtectedKeyIndexAsBin() {
                return protectedKeyIndex;
            }

            /**
             * Arrays.toString gives signed decimal elements in brackets, so bytes 0x01 and 0xFF
             * render as "[1, -1]". The guard keeps a missing section as null instead of the text
             * "null".
             */
            public String getProtectedKeyIndexAsStr() {
                if (protectedKeyIndex == null) {
                    return null;
                } else {
                    return Arrays.toString(protectedKeyIndex);
                }
            }

            /**
             * Hex view of the same bytes produced by Util.bytes2HexString. The guard makes a
             * missing section yield null before the call is reached.
             */
            public String getProtectedKeyIndexAsHex() {
                if (protectedKeyIndex == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(protectedKeyIndex);
                }
            }

            /**
             * Keeps the caller's array by reference without copying, so later changes the caller
             * makes to that array show up here. Returns this Data so setters can be chained.
             */
            public Data setProtectedKeyIndex(byte[] bytes) {
                this.protectedKeyIndex = bytes;
                return this;
            }

            /**
             * Same three read views and chaining setter as protectedKeyIndex, applied to
             * algorithmKey, which is stored independently.
             */
            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) {
                    return null;
                } else {
                    return Arrays.toString(algorithmKey);
                }
            }

            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(algorithmKey);
                }
            }

            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            /**
             * The iv views follow the same null rule: a missing section gives null from the string
             * views and null from the raw getter.
             */
            public byte[] getIvAsBin() {
                return iv;
            }

            public String getIvAsStr() {
                if (iv == null) {
                    return null;
                } else {
                    return Arrays.toString(iv);
                }
            }

            public String getIvAsHex() {
                if (iv == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(iv);
                }
            }

            public Data setIv(byte[] bytes) {
                this.iv = bytes;
                return this;
            }

            /**
             * keyScatterLevel is kept as raw bytes only. Nothing in this class reads it to decide
             * which of the three scatter factor, key and vector groups are used or sent.
             */
            public byte[] getKeyScatterLevelAsBin() {
                return keyScatterLevel;
            }

            public String getKeyScatterLevelAsStr() {
                if (keyScatterLevel == null) {
                    return null;
                } else {
                    return Arrays.toString(keyScatterLevel);
                }
            }

            public String getKeyScatterLevelAsHex() {
                if (keyScatterLevel == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(keyScatterLevel);
                }
            }

            public Data setKeyScatterLevel(byte[] bytes) {
                this.keyScatterLevel = bytes;
                return this;
            }

            /**
             * scatterFactor1 to scatterFactor3 are independent fields. Setting one does not touch
             * the others, and toSoup() sends whichever of them are non-null.
             */
            public byte[] getScatterFactor1AsBin() {
                return scatterFactor1;
            }

            public String getScatterFactor1AsStr() {
                if (scatterFactor1 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterFactor1);
                }
            }

            public String getScatterFactor1AsHex() {
                if (scatterFactor1 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterFactor1);
                }
            }

            public Data setScatterFactor1(byte[] bytes) {
                this.scatterFactor1 = bytes;
                return this;
            }

            public byte[] getScatterFactor2AsBin() {
                return scatterFactor2;
            }

            public String getScatterFactor2AsStr() {
                if (scatterFactor2 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterFactor2);
                }
            }

            public String getScatterFactor2AsHex() {
                if (scatterFactor2 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterFactor2);
                }
            }

            public Data setScatterFactor2(byte[] bytes) {
                this.scatterFactor2 = bytes;
                return this;
            }

            public byte[] getScatterFactor3AsBin() {
                return scatterFactor3;
            }

            public String getScatterFactor3AsStr() {
                if (scatterFactor3 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterFactor3);
                }
            }

            public String getScatterFactor3AsHex() {
                if (scatterFactor3 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterFactor3);
                }
            }

            public Data setScatterFactor3(byte[] bytes) {
                this.scatterFactor3 = bytes;
                return this;
            }

            /**
             * scatterAlgorithmKey1 to scatterAlgorithmKey3 follow the same pattern as the factors.
             * Each has its own null check in toSoup() and fullFromSoup().
             */
            public byte[] getScatterAlgorithmKey1AsBin() {
                return scatterAlgorithmKey1;
            }

            public String getScatterAlgorithmKey1AsStr() {
                if (scatterAlgorithmKey1 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmKey1);
                }
            }

            public String getScatterAlgorithmKey1AsHex() {
                if (scatterAlgorithmKey1 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmKey1);
                }
            }

            public Data setScatterAlgorithmKey1(byte[] bytes) {
                this.scatterAlgorithmKey1 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey2AsBin() {
                return scatterAlgorithmKey2;
            }

            public String getScatterAlgorithmKey2AsStr() {
                if (scatterAlgorithmKey2 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmKey2);
                }
            }

            public String getScatterAlgorithmKey2AsHex() {
                if (scatterAlgorithmKey2 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmKey2);
                }
            }

            public Data setScatterAlgorithmKey2(byte[] bytes) {
                this.scatterAlgorithmKey2 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey3AsBin() {
                return scatterAlgorithmKey3;
            }

            public String getScatterAlgorithmKey3AsStr() {
                if (scatterAlgorithmKey3 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmKey3);
                }
            }

            public String getScatterAlgorithmKey3AsHex() {
                if (scatterAlgorithmKey3 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmKey3);
                }
            }

            public Data setScatterAlgorithmKey3(byte[] bytes) {
                this.scatterAlgorithmKey3 = bytes;
                return this;
            }

            /**
             * scatterAlgorithmVector1 to scatterAlgorithmVector3 complete the three per-level
             * groups. No check ties their presence to the matching factor or key.
             */
            public byte[] getScatterAlgorithmVector1AsBin() {
                return scatterAlgorithmVector1;
            }

            public String getScatterAlgorithmVector1AsStr() {
                if (scatterAlgorithmVector1 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmVector1);
                }
            }

            public String getScatterAlgorithmVector1AsHex() {
                if (scatterAlgorithmVector1 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmVector1);
                }
            }

            public Data setScatterAlgorithmVector1(byte[] bytes) {
                this.scatterAlgorithmVector1 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector2AsBin() {
                return scatterAlgorithmVector2;
            }

            public String getScatterAlgorithmVector2AsStr() {
                if (scatterAlgorithmVector2 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmVector2);
                }
            }

            public String getScatterAlgorithmVector2AsHex() {
                if (scatterAlgorithmVector2 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmVector2);
                }
            }

            public Data setScatterAlgorithmVector2(byte[] bytes) {
                this.scatterAlgorithmVector2 = bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector3AsBin() {
                return scatterAlgorithmVector3;
            }

            public String getScatterAlgorithmVector3AsStr() {
                if (scatterAlgorithmVector3 == null) {
                    return null;
                } else {
                    return Arrays.toString(scatterAlgorithmVector3);
                }
            }

            public String getScatterAlgorithmVector3AsHex() {
                if (scatterAlgorithmVector3 == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(scatterAlgorithmVector3);
                }
            }

            public Data setScatterAlgorithmVector3(byte[] bytes) {
                this.scatterAlgorithmVector3 = bytes;
                return this;
            }

            /**
             * Stored as raw bytes. Nothing here parses it as a number or compares it with the
             * length of exportKey.
             */
            public byte[] getExportKeyNumAsBin() {
                return exportKeyNum;
            }

            public String getExportKeyNumAsStr() {
                if (exportKeyNum == null) {
                    return null;
                } else {
                    return Arrays.toString(exportKeyNum);
                }
            }

            public String getExportKeyNumAsHex() {
                if (exportKeyNum == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(exportKeyNum);
                }
            }

            public Data setExportKeyNum(byte[] bytes) {
                this.exportKeyNum = bytes;
                return this;
            }

            /**
             * exportKey has the same three views. Its raw getter exposes the live array, like
             * every other AsBin getter.
             */
            public byte[] getExportKeyAsBin() {
                return exportKey;
            }

            public String getExportKeyAsStr() {
                if (exportKey == null) {
                    return null;
                } else {
                    return Arrays.toString(exportKey);
                }
            }

            public String getExportKeyAsHex() {
                if (exportKey == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(exportKey);
                }
            }

            public Data setExportKey(byte[] bytes) {
                this.exportKey = bytes;
                return this;
            }

            /**
             * Ends a body-building chain by returning the owning Req. For example,
             * req.buildData().setIv(a).setAlgorithmKey(b).closeBuilding().setHeader(h) ends back
             * on req. The values reach req's toSoup() only when the body came from buildData().
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Copies only the non-null fields into a new HashMap under their field names, so a
             * body with just iv set yields a one-entry map. The arrays go in by reference, and the
             * map keeps no insertion order.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (protectedKeyIndex != null) {
                    soup.put("protectedKeyIndex", protectedKeyIndex);
                }
                if (algorithmKey != null) {
                    soup.put("algorithmKey", algorithmKey);
                }
                if (iv != null) {
                    soup.put("iv", iv);
                }
                if (keyScatterLevel != null) {
                    soup.put("keyScatterLevel", keyScatterLevel);
                }
                if (scatterFactor1 != null) {
                    soup.put("scatterFactor1", scatterFactor1);
                }
                if (scatterFactor2 != null) {
                    soup.put("scatterFactor2", scatterFactor2);
                }
                if (scatterFactor3 != null) {
                    soup.put("scatterFactor3", scatterFactor3);
                }
                if (scatterAlgorithmKey1 != null) {
                    soup.put("scatterAlgorithmKey1", scatterAlgorithmKey1);
                }
                if (scatterAlgorithmKey2 != null) {
                    soup.put("scatterAlgorithmKey2", scatterAlgorithmKey2);
                }
                if (scatterAlgorithmKey3 != null) {
                    soup.put("scatterAlgorithmKey3", scatterAlgorithmKey3);
                }
                if (scatterAlgorithmVector1 != null) {
                    soup.put("scatterAlgorithmVector1", scatterAlgorithmVector1);
                }
                if (scatterAlgorithmVector2 != null) {
                    soup.put("scatterAlgorithmVector2", scatterAlgorithmVector2);
                }
                if (scatterAlgorithmVector3 != null) {
                    soup.put("scatterAlgorithmVector3", scatterAlgorithmVector3);
                }
                if (exportKeyNum != null) {
                    soup.put("exportKeyNum", exportKeyNum);
                }
                if (exportKey != null) {
                    soup.put("exportKey", exportKey);
                }
                return soup;
            }

            /**
             * Fills fields from a parsed map whose values must be PacketSection objects. A value
             * of another type, such as a plain byte[] produced by toSoup(), makes the cast throw
             * ClassCastException, and a key mapped to null throws NullPointerException. Keys that
             * are missing leave the current field as it was, so calling this on a used Data merges
             * rather than resets.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("protectedKeyIndex")) {
                    this.protectedKeyIndex = ((PacketSection)soup.get("protectedKeyIndex")).getBytes();
                }
                if (soup.containsKey("algorithmKey")) {
                    this.algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
                }
                if (soup.containsKey("iv")) {
                    this.iv = ((PacketSection)soup.get("iv")).getBytes();
                }
                if (soup.containsKey("keyScatterLevel")) {
                    this.keyScatterLevel = ((PacketSection)soup.get("keyScatterLevel")).getBytes();
                }
                if (soup.containsKey("scatterFactor1")) {
                    this.scatterFactor1 = ((PacketSection)soup.get("scatterFactor1")).getBytes();
                }
                if (soup.containsKey("scatterFactor2")) {
                    this.scatterFactor2 = ((PacketSection)soup.get("scatterFactor2")).getBytes();
                }
                if (soup.containsKey("scatterFactor3")) {
                    this.scatterFactor3 = ((PacketSection)soup.get("scatterFactor3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey1")) {
                    this.scatterAlgorithmKey1 = ((PacketSection)soup.get("scatterAlgorithmKey1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey2")) {
                    this.scatterAlgorithmKey2 = ((PacketSection)soup.get("scatterAlgorithmKey2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey3")) {
                    this.scatterAlgorithmKey3 = ((PacketSection)soup.get("scatterAlgorithmKey3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector1")) {
                    this.scatterAlgorithmVector1 = ((PacketSection)soup.get("scatterAlgorithmVector1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector2")) {
                    this.scatterAlgorithmVector2 = ((PacketSection)soup.get("scatterAlgorithmVector2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector3")) {
                    this.scatterAlgorithmVector3 = ((PacketSection)soup.get("scatterAlgorithmVector3")).getBytes();
                }
                if (soup.containsKey("exportKeyNum")) {
                    this.exportKeyNum = ((PacketSection)soup.get("exportKeyNum")).getBytes();
                }
                if (soup.containsKey("exportKey")) {
                    this.exportKey = ((PacketSection)soup.get("exportKey")).getBytes();
                }
                return this;
            }
        }
        /**
         * The length, header and command accessors follow the same pattern as the body fields: raw
         * reference, bracketed decimal text, hex text. Their setters return the Req for chaining.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            } else {
                return Arrays.toString(length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return Util.bytes2HexString(length);
            }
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a fresh body, stores it as this Req's data and returns it for chaining. Calling
         * it again drops the previous body together with every value set on it.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Unlike buildData(), the returned body is linked back to this Req but not stored.
         * getData() and toSoup() therefore do not see it, and no method in this class attaches it
         * afterwards.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData() runs or fullFromSoup() reads a map that has a "data" key.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Builds the request map with length and header only when they are set, the body as a
         * nested map under "data", and a "command" entry that is always present.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default command bytes are put first and then overwritten by the explicit command
            // if one was set. A Req with no command still yields a "command" entry, holding the
            // bytes of hex "5339".
            soup.put("command", Util.hexString2Bytes("5339"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads the top-level sections from a parsed map with PacketSection values. Missing length
         * or header keys keep their old values, but command is always reassigned.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Resetting to the default before the lookup means a map without "command" replaces
            // any earlier command with the bytes of hex "5339" rather than keeping it.
            this.command = Util.hexString2Bytes("5339");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A non-Map value under "data" throws ClassCastException here, while wrong element
                // types fail later inside the body's own casts. The new Data replaces any old
                // body, so body fields absent from the map end up null.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    /**
     * Reply counterpart of Req. It has the same three top-level sections, a smaller body, an
     * error-code lookup and its own default command.
     */
    public static class Res {
        private byte[] length = null;//第一字段
        private byte[] header = null;//第二字段
        private byte[] command = null;//第三字段
        //第四字段
        private Data data = null;
        public static class Data {
            /**
             * Lists the known error codes. Its single constant holds the bytes of hex "3030" at
             * ordinal 0, which getErrorOptionIndex() matches by comparing hex text rather than by
             * looking up this enum.
             */
            public enum ErrorOptions {
                OPV成功(Util.hexString2Bytes("3030"));
                private byte[] bin;
                ErrorOptions(byte[] val) {
                    this.bin = val;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            private byte[] error = null;//错误码
            private byte[] linkKeyOut = null;//链路密钥密文
            private byte[] linkKeyCheckOut = null;//链路密钥校验值
            /**
             * Owning Res, set by the constructor and returned by closeBuilding().
             */
            private Res wrapper = null;
            public Data (Res wrapper) {
                this.wrapper = wrapper;
            }
            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (error == null) {
                    return null;
                } else {
                    return Arrays.toString(error);
                }
            }

            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(error);
                }
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }
            /**
             * Turns the error code into a fixed label by comparing its hex text with "3030". The
             * label comes back only for that one code; any other code, including one of a
             * different length, gives null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "成功";
                }
                return null;
            }
            /**
             * Returns the ordinal of the matching ErrorOptions constant: an error whose hex text
             * is "3030" gives 0, and anything else gives null. The code is matched by a literal
             * here, so a new enum constant needs its own branch here and in getErrorCn().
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
            /**
             * Raw reference to the stored array, as with every AsBin getter.
             */
            public byte[] getLinkKeyOutAsBin() {
                return linkKeyOut;
            }

            public String getLinkKeyOutAsStr() {
                if (linkKeyOut == null) {
                    return null;
                } else {
                    return Arrays.toString(linkKeyOut);
                }
            }

            public String getLinkKeyOutAsHex() {
                if (linkKeyOut == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(linkKeyOut);
                }
            }

            public Data setLinkKeyOut(byte[] bytes) {
                this.linkKeyOut = bytes;
                return this;
            }

            /**
             * The check-value views behave like the others and return null whenever the field was
             * never set.
             */
            public byte[] getLinkKeyCheckOutAsBin() {
                return linkKeyCheckOut;
            }

            public String getLinkKeyCheckOutAsStr() {
                if (linkKeyCheckOut == null) {
                    return null;
                } else {
                    return Arrays.toString(linkKeyCheckOut);
                }
            }

            public String getLinkKeyCheckOutAsHex() {
                if (linkKeyCheckOut == null) {
                    return null;
                } else {
                    return Util.bytes2HexString(linkKeyCheckOut);
                }
            }

            public Data setLinkKeyCheckOut(byte[] bytes) {
                this.linkKeyCheckOut = bytes;
                return this;
            }

            /**
             * Returns the owning Res so a builder chain can continue on the top-level sections.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Besides the raw error bytes, it stores the derived "error$option" index. An error
             * with hex "3030" puts 0 there, and any other code stores a null value, which HashMap
             * accepts.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (linkKeyOut != null) {
                    soup.put("linkKeyOut", linkKeyOut);
                }
                if (linkKeyCheckOut != null) {
                    soup.put("linkKeyCheckOut", linkKeyCheckOut);
                }
                return soup;
            }

            /**
             * Reads only the three body fields, so an "error$option" entry in the map is ignored
             * and the index is always recomputed from error. Values must be PacketSection objects,
             * and absent keys keep their old values.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("linkKeyOut")) {
                    this.linkKeyOut = ((PacketSection)soup.get("linkKeyOut")).getBytes();
                }
                if (soup.containsKey("linkKeyCheckOut")) {
                    this.linkKeyCheckOut = ((PacketSection)soup.get("linkKeyCheckOut")).getBytes();
                }
                return this;
            }
        }
        /**
         * The top-level accessors mirror those of Req but return the Res for chaining.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            } else {
                return Arrays.toString(length);
            }
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            } else {
                return Util.bytes2HexString(length);
            }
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
            } else {
                return Arrays.toString(header);
            }
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            } else {
                return Util.bytes2HexString(header);
            }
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
            } else {
                return Arrays.toString(command);
            }
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            } else {
                return Util.bytes2HexString(command);
            }
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing reply body with an empty one, discarding its error and key values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned body is not stored, so getData() and toSoup() ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same layout as the request map, with the default command taken from hex "5341" instead
         * of "5339".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Put before the optional override so the "command" key is always present in the reply
            // map.
            soup.put("command", Util.hexString2Bytes("5341"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * As in Req, a "data" entry replaces the body with a fresh one filled from the nested map.
         * Missing length or header keys keep their earlier values.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // A map without "command" leaves the bytes of hex "5341" here, overwriting any command
            // set before this call.
            this.command = Util.hexString2Bytes("5341");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
}
