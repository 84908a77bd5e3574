/*
 * Holds one request/response message pair as raw byte arrays and converts each side to and from
 * string-keyed maps. Req and Res each carry length, header and command bytes plus a nested Data
 * with the body fields. A caller sets fields with chained setters, opens the body with buildData
 * and returns to the outer object with closeBuilding. toSoup writes only non-null fields as byte
 * arrays, adds an option index beside each coded field, and fills in defaults for command and
 * tailSep. fullFromSoup reads the reverse way, but expects PacketSection values rather than the
 * byte arrays that toSoup writes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class DTO62  {
    /**
     * Request side; its command defaults to the bytes of hex "3632" in both toSoup and
     * fullFromSoup.
     */
    public static class Req  {

        /**
         * Request body; every field starts null and stays out of the toSoup map until it is set.
         */
        public static class Data  {
            /**
             * Every field here follows one pattern. AsBin returns the stored array itself. AsStr
             * gives Arrays.toString output, e.g. "[1, 2]" for {1, 2}, which is decimal values
             * rather than text. AsHex goes through Util.bytes2HexString. The setter keeps the
             * caller's array reference without copying, so later writes by the caller show up
             * here, and it returns this for chaining.
             */
            private byte[] keyType = null;
            public byte[] getKeyTypeAsBin() { return keyType; }
            public String getKeyTypeAsStr() { if ( keyType == null ) { return null; }
                return Arrays.toString(keyType); }
            public String getKeyTypeAsHex() { if ( keyType == null ) { return null; }
                return Util.bytes2HexString(keyType); }
            public Data setKeyType(byte[] _keyType) { this.keyType = _keyType; return this; }

            private byte[] key = null;
            public byte[] getKeyAsBin() { return key; }
            public String getKeyAsStr() { if ( key == null ) { return null; }
                return Arrays.toString(key); }
            public String getKeyAsHex() { if ( key == null ) { return null; }
                return Util.bytes2HexString(key); }
            public Data setKey(byte[] _key) { this.key = _key; return this; }

            private byte[] algorithmKey = null;
            public byte[] getAlgorithmKeyAsBin() { return algorithmKey; }
            public String getAlgorithmKeyAsStr() { if ( algorithmKey == null ) { return null; }
                return Arrays.toString(algorithmKey); }
            public String getAlgorithmKeyAsHex() { if ( algorithmKey == null ) { return null; }
                return Util.bytes2HexString(algorithmKey); }
            public Data setAlgorithmKey(byte[] _algorithmKey) { this.algorithmKey = _algorithmKey; return this; }

            private byte[] alg = null;
            public byte[] getAlgAsBin() { return alg; }
            public String getAlgAsStr() { if ( alg == null ) { return null; }
                return Arrays.toString(alg); }
            public String getAlgAsHex() { if ( alg == null ) { return null; }
                return Util.bytes2HexString(alg); }
            public Data setAlg(byte[] _alg) { this.alg = _alg; return this; }
            /**
             * Compares the hex string of alg with "30" and then "31" and returns the matching
             * algorithm name; any other hex string, including that of an empty or longer array,
             * gives null.
             */
            public String getAlgCn() {
                if ( alg == null ) { return null; }
                if ("30".equals(Util.bytes2HexString(alg))) { return "IDEA"; } // OPVIDEA
                if ("31".equals(Util.bytes2HexString(alg))) { return "SM1"; } // OPVSM1
                return null;
            }
            /**
             * The index follows the declaration order of AlgOptions, so 0 is OPVIDEA and 1 is
             * OPVSM1; toSoup stores it under "alg$option".
             */
            public Integer getAlgOptionIndex() {
                if ( alg == null ) { return null; }
                if ("30".equals(Util.bytes2HexString(alg))) { return 0; } // OPVIDEA
                if ("31".equals(Util.bytes2HexString(alg))) { return 1; } // OPVSM1
                return null;
            }

            private byte[] outputFormat = null;
            public byte[] getOutputFormatAsBin() { return outputFormat; }
            public String getOutputFormatAsStr() { if ( outputFormat == null ) { return null; }
                return Arrays.toString(outputFormat); }
            public String getOutputFormatAsHex() { if ( outputFormat == null ) { return null; }
                return Util.bytes2HexString(outputFormat); }
            public Data setOutputFormat(byte[] _outputFormat) { this.outputFormat = _outputFormat; return this; }
            /**
             * Returns a display label for the two output-format codes listed in
             * OutputFormatOptions; an unlisted code gives null.
             */
            public String getOutputFormatCn() {
                if ( outputFormat == null ) { return null; }
                if ("30".equals(Util.bytes2HexString(outputFormat))) { return "\u8f6fMD5\u540e\u524d8\u4e0e\u540e8\u5f02\u6216\u540e\u52a0\u5bc6\uff0c\u5bc6\u62bc\u53d6\u524d4\u4f4d\u5e76\u8f6c\u4e3a8\u5b57\u8282\u7684HEX\u683c\u5f0f"; } // OPV软MD5后前8与后8异或后加密密押取前4位并转为8字节的HEX格式
                if ("31".equals(Util.bytes2HexString(outputFormat))) { return "\u8f6fMD5\u540e\u53d6\u524d8\u5b57\u8282\u52a0\u5bc6\uff0c\u8f93\u51fa8\u8282\u7684BIN\u683c\u5f0f"; } // OPV软MD5后取前8字节加密输出8节的BIN格式
                return null;
            }
            /**
             * Returns 0 or 1 in OutputFormatOptions declaration order; toSoup stores the result
             * under "outputFormat$option".
             */
            public Integer getOutputFormatOptionIndex() {
                if ( outputFormat == null ) { return null; }
                if ("30".equals(Util.bytes2HexString(outputFormat))) { return 0; } // OPV软MD5后前8与后8异或后加密密押取前4位并转为8字节的HEX格式
                if ("31".equals(Util.bytes2HexString(outputFormat))) { return 1; } // OPV软MD5后取前8字节加密输出8节的BIN格式
                return null;
            }

            /**
             * Stored as given; no method here derives it from infoData, so the caller sets both.
             */
            private byte[] dataLength = null;
            public byte[] getDataLengthAsBin() { return dataLength; }
            public String getDataLengthAsStr() { if ( dataLength == null ) { return null; }
                return Arrays.toString(dataLength); }
            public String getDataLengthAsHex() { if ( dataLength == null ) { return null; }
                return Util.bytes2HexString(dataLength); }
            public Data setDataLength(byte[] _dataLength) { this.dataLength = _dataLength; return this; }

            private byte[] infoData = null;
            public byte[] getInfoDataAsBin() { return infoData; }
            public String getInfoDataAsStr() { if ( infoData == null ) { return null; }
                return Arrays.toString(infoData); }
            public String getInfoDataAsHex() { if ( infoData == null ) { return null; }
                return Util.bytes2HexString(infoData); }
            public Data setInfoData(byte[] _infoData) { this.infoData = _infoData; return this; }

            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { if ( tailSep == null ) { return null; }
                return Arrays.toString(tailSep); }
            public String getTailSepAsHex() { if ( tailSep == null ) { return null; }
                return Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] _tailSep) { this.tailSep = _tailSep; return this; }

            private byte[] tail = null;
            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { if ( tail == null ) { return null; }
                return Arrays.toString(tail); }
            public String getTailAsHex() { if ( tail == null ) { return null; }
                return Util.bytes2HexString(tail); }
            public Data setTail(byte[] _tail) { this.tail = _tail; return this; }


            /**
             * Back-reference to the Req that created this Data; closeBuilding returns it so a
             * builder chain can go on with the parent.
             */
            private Req wrapper = null;
            public Data(Req parent) {
                wrapper = parent;
            }
            public Req closeBuilding() {
                return wrapper;
            }
            // 数据绑定
            public Map<String, Object> toSoup() {
                // Only non-null fields become keys, each holding its raw byte array. Most keys are
                // the field names, but algorithmKey is written as "AlgorithmKey", and fullFromSoup
                // reads that same spelling.
                Map<String, Object> soup = new HashMap<>();
                if ( keyType != null ) { soup.put("keyType", keyType); }
                if ( key != null ) { soup.put("key", key); }
                if ( algorithmKey != null ) { soup.put("AlgorithmKey", algorithmKey); }
                if ( alg != null ) {
                    soup.put("alg", alg);
                    // The index is null when alg holds an unlisted code. HashMap still keeps the
                    // key with a null value, so the presence of "alg$option" does not by itself
                    // mean a valid index.
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if ( outputFormat != null ) {
                    soup.put("outputFormat", outputFormat);
                    // Like "alg$option", this entry can be null for an unlisted outputFormat code.
                    soup.put("outputFormat$option", getOutputFormatOptionIndex());
                }
                if ( dataLength != null ) { soup.put("dataLength", dataLength); }
                if ( infoData != null ) { soup.put("infoData", infoData); }
                // The default goes in first so that "tailSep" is always present; a set field
                // overwrites it on the next line. If tailSep is left null, the map holds the bytes
                // of hex "3139".
                soup.put("tailSep", Util.hexString2Bytes("3139")); // default value
                if ( tailSep != null ) { soup.put("tailSep", tailSep); }
                if ( tail != null ) { soup.put("tail", tail); }
                return soup;
            }
            /**
             * Each value read must be a PacketSection. A byte[] value, such as one from toSoup,
             * fails the cast with ClassCastException, and a key that is present with a null value
             * fails on getBytes. An absent key leaves the current field unchanged, except tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if ( soup.containsKey("keyType") ) { keyType = ((PacketSection)soup.get("keyType")).getBytes(); }
                if ( soup.containsKey("key") ) { key = ((PacketSection)soup.get("key")).getBytes(); }
                if ( soup.containsKey("AlgorithmKey") ) { algorithmKey = ((PacketSection)soup.get("AlgorithmKey")).getBytes(); }
                if ( soup.containsKey("alg") ) { alg = ((PacketSection)soup.get("alg")).getBytes(); }
                if ( soup.containsKey("outputFormat") ) { outputFormat = ((PacketSection)soup.get("outputFormat")).getBytes(); }
                if ( soup.containsKey("dataLength") ) { dataLength = ((PacketSection)soup.get("dataLength")).getBytes(); }
                if ( soup.containsKey("infoData") ) { infoData = ((PacketSection)soup.get("infoData")).getBytes(); }
                // Reset before the lookup, so a map without "tailSep" never keeps a value set
                // earlier on this object.
                tailSep = Util.hexString2Bytes("3139"); // default value
                if ( soup.containsKey("tailSep") ) { tailSep = ((PacketSection)soup.get("tailSep")).getBytes(); }
                if ( soup.containsKey("tail") ) { tail = ((PacketSection)soup.get("tail")).getBytes(); }
                return this;
            }
            // 定位常量
            public enum AlgOptions {
                /**
                 * The bytes for alg; getAlgCn and getAlgOptionIndex test the same hex strings in
                 * this order.
                 */
                OPVIDEA(Util.hexString2Bytes("30")),
                OPVSM1(Util.hexString2Bytes("31"));

                private byte[] bin;
                AlgOptions(byte[] _bin) { bin = _bin; };
                /**
                 * Returns the array held by the constant itself, so writing into it changes the
                 * value that every user of the constant sees.
                 */
                public byte[] getBin(){return bin;};
            }
            /**
             * The bytes for outputFormat, declared in the order in which
             * getOutputFormatOptionIndex numbers them.
             */
            public enum OutputFormatOptions {
                OPV软MD5后前8与后8异或后加密密押取前4位并转为8字节的HEX格式(Util.hexString2Bytes("30")),
                OPV软MD5后取前8字节加密输出8节的BIN格式(Util.hexString2Bytes("31"));

                private byte[] bin;
                OutputFormatOptions(byte[] _bin) { bin = _bin; };
                /**
                 * As with AlgOptions, this is the constant's own array, not a copy.
                 */
                public byte[] getBin(){return bin;};
            }
        }

        /**
         * Passed through toSoup and fullFromSoup as is; nothing here computes it from the body.
         */
        private byte[] length = null;
        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if ( length == null ) { return null; }
            return Arrays.toString(length); }
        public String getLengthAsHex() { if ( length == null ) { return null; }
            return Util.bytes2HexString(length); }
        public Req setLength(byte[] _length) { this.length = _length; return this; }

        private byte[] header = null;
        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if ( header == null ) { return null; }
            return Arrays.toString(header); }
        public String getHeaderAsHex() { if ( header == null ) { return null; }
            return Util.bytes2HexString(header); }
        public Req setHeader(byte[] _header) { this.header = _header; return this; }

        private byte[] command = null;
        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if ( command == null ) { return null; }
            return Arrays.toString(command); }
        public String getCommandAsHex() { if ( command == null ) { return null; }
            return Util.bytes2HexString(command); }
        public Req setCommand(byte[] _command) { this.command = _command; return this; }

        /**
         * The body attached to this Req; only this reference is nested into toSoup output.
         */
        private Data data = null;
        /**
         * Replaces any earlier body with an empty Data and returns it for chained setters; the
         * earlier body's values are dropped.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * Returns a Data bound to this Req but not stored in data, so it does not appear in toSoup
         * output, although its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }


        public Map<String, Object> toSoup() {
            // The body goes in as a nested map under "data". "command" is always present, holding
            // hex "3632" unless a command was set.
            Map<String, Object> soup = new HashMap<>();
            if ( length != null ) { soup.put("length", length); }
            if ( header != null ) { soup.put("header", header); }
            soup.put("command", Util.hexString2Bytes("3632")); // default value
            if ( command != null ) { soup.put("command", command); }
            if ( data != null ) { soup.put("data", data.toSoup()); }
            return soup;
        }
        /**
         * The "data" value must itself be a Map of PacketSection values. It is read into a fresh
         * Data that replaces the current body, so body fields not in the map become null rather
         * than keeping old values.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if ( soup.containsKey("length") ) { length = ((PacketSection)soup.get("length")).getBytes(); }
            if ( soup.containsKey("header") ) { header = ((PacketSection)soup.get("header")).getBytes(); }
            // Reset before the lookup, so an absent "command" key yields the default and does not
            // keep an earlier value.
            command = Util.hexString2Bytes("3632"); // default value
            if ( soup.containsKey("command") ) { command = ((PacketSection)soup.get("command")).getBytes(); }
            if ( soup.containsKey("data") ) { data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data")); }
            return this;
        }
    }

    /**
     * Response side, laid out like Req, with its command defaulting to hex "3633" and a body
     * holding an error code, a MAC and tail fields.
     */
    public static class Res  {

        /**
         * Response body, using the same accessor pattern and builder back-reference as the request
         * body.
         */
        public static class Data  {
            private byte[] error = null;
            public byte[] getErrorAsBin() { return error; }
            public String getErrorAsStr() { if ( error == null ) { return null; }
                return Arrays.toString(error); }
            public String getErrorAsHex() { if ( error == null ) { return null; }
                return Util.bytes2HexString(error); }
            public Data setError(byte[] _error) { this.error = _error; return this; }
            /**
             * Compares the hex string of error with each listed two-byte code in turn and returns
             * its label. An unlisted code gives null, so null here does not signal success.
             */
            public String getErrorCn() {
                if ( error == null ) { return null; }
                if ("3030".equals(Util.bytes2HexString(error))) { return "\u65e0\u9519\u8bef"; } // OPV无错误
                if ("3132".equals(Util.bytes2HexString(error))) { return "\u7528\u6237\u5b58\u50a8\u533a\u6ca1\u6709\u88c5\u8f7d\u5bc6\u94a5"; } // OPV用户存储区没有装载密钥
                if ("3133".equals(Util.bytes2HexString(error))) { return "LMK \u9519\u8bef"; } // OPVLMK错误
                if ("3135".equals(Util.bytes2HexString(error))) { return "\u8f93\u5165\u6570\u636e\u9519"; } // OPV输入数据错
                if ("3231".equals(Util.bytes2HexString(error))) { return "\u65e0\u6548\u7684\u7528\u6237\u5b58\u50a8\u7d22\u5f15"; } // OPV无效的用户存储索引
                if ("3236".equals(Util.bytes2HexString(error))) { return "\u5bc6\u94a5\u65b9\u6848\u9519\u8bef"; } // OPV密钥方案错误
                if ("3830".equals(Util.bytes2HexString(error))) { return "\u8f93\u5165\u6570\u636e\u957f\u5ea6\u9519\u8bef"; } // OPV输入数据长度错误
                return null;
            }
            /**
             * Returns 0 to 6 in ErrorOptions declaration order, e.g. hex "3030" gives 0 (OPV无错误)
             * and "3830" gives 6; an unlisted code gives null.
             */
            public Integer getErrorOptionIndex() {
                if ( error == null ) { return null; }
                if ("3030".equals(Util.bytes2HexString(error))) { return 0; } // OPV无错误
                if ("3132".equals(Util.bytes2HexString(error))) { return 1; } // OPV用户存储区没有装载密钥
                if ("3133".equals(Util.bytes2HexString(error))) { return 2; } // OPVLMK错误
                if ("3135".equals(Util.bytes2HexString(error))) { return 3; } // OPV输入数据错
                if ("3231".equals(Util.bytes2HexString(error))) { return 4; } // OPV无效的用户存储索引
                if ("3236".equals(Util.bytes2HexString(error))) { return 5; } // OPV密钥方案错误
                if ("3830".equals(Util.bytes2HexString(error))) { return 6; } // OPV输入数据长度错误
                return null;
            }

            /**
             * Its map key is "MAC" rather than the field name; toSoup and fullFromSoup both use
             * that spelling.
             */
            private byte[] mAC = null;
            public byte[] getMACAsBin() { return mAC; }
            public String getMACAsStr() { if ( mAC == null ) { return null; }
                return Arrays.toString(mAC); }
            public String getMACAsHex() { if ( mAC == null ) { return null; }
                return Util.bytes2HexString(mAC); }
            public Data setMAC(byte[] _mAC) { this.mAC = _mAC; return this; }

            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { if ( tailSep == null ) { return null; }
                return Arrays.toString(tailSep); }
            public String getTailSepAsHex() { if ( tailSep == null ) { return null; }
                return Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] _tailSep) { this.tailSep = _tailSep; return this; }

            private byte[] tail = null;
            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { if ( tail == null ) { return null; }
                return Arrays.toString(tail); }
            public String getTailAsHex() { if ( tail == null ) { return null; }
                return Util.bytes2HexString(tail); }
            public Data setTail(byte[] _tail) { this.tail = _tail; return this; }


            /**
             * Back-reference to the owning Res, returned by closeBuilding.
             */
            private Res wrapper = null;
            public Data(Res parent) {
                wrapper = parent;
            }
            public Res closeBuilding() {
                return wrapper;
            }
            // 数据绑定
            public Map<String, Object> toSoup() {
                // Only set fields become keys. "error$option" is added whenever error is set and
                // holds null for an unlisted code.
                Map<String, Object> soup = new HashMap<>();
                if ( error != null ) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if ( mAC != null ) { soup.put("MAC", mAC); }
                // The default goes in first so that "tailSep" is always present; a set field
                // overwrites it.
                soup.put("tailSep", Util.hexString2Bytes("3139")); // default value
                if ( tailSep != null ) { soup.put("tailSep", tailSep); }
                if ( tail != null ) { soup.put("tail", tail); }
                return soup;
            }
            /**
             * The same preconditions as the request body apply: values must be PacketSection and
             * non-null. tailSep is reset to its default before the lookup.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if ( soup.containsKey("error") ) { error = ((PacketSection)soup.get("error")).getBytes(); }
                if ( soup.containsKey("MAC") ) { mAC = ((PacketSection)soup.get("MAC")).getBytes(); }
                tailSep = Util.hexString2Bytes("3139"); // default value
                if ( soup.containsKey("tailSep") ) { tailSep = ((PacketSection)soup.get("tailSep")).getBytes(); }
                if ( soup.containsKey("tail") ) { tail = ((PacketSection)soup.get("tail")).getBytes(); }
                return this;
            }
            // 定位常量
            public enum ErrorOptions {
                /**
                 * The error codes in the order that getErrorOptionIndex numbers them, 0 through 6.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;
                ErrorOptions(byte[] _bin) { bin = _bin; };
                /**
                 * Returns the constant's own array, so writing into it alters the constant for
                 * every caller.
                 */
                public byte[] getBin(){return bin;};
            }
        }

        private byte[] length = null;
        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if ( length == null ) { return null; }
            return Arrays.toString(length); }
        public String getLengthAsHex() { if ( length == null ) { return null; }
            return Util.bytes2HexString(length); }
        public Res setLength(byte[] _length) { this.length = _length; return this; }

        private byte[] header = null;
        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if ( header == null ) { return null; }
            return Arrays.toString(header); }
        public String getHeaderAsHex() { if ( header == null ) { return null; }
            return Util.bytes2HexString(header); }
        public Res setHeader(byte[] _header) { this.header = _header; return this; }

        private byte[] command = null;
        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if ( command == null ) { return null; }
            return Arrays.toString(command); }
        public String getCommandAsHex() { if ( command == null ) { return null; }
            return Util.bytes2HexString(command); }
        public Res setCommand(byte[] _command) { this.command = _command; return this; }

        /**
         * The body attached to this Res; newDataBuilder does not set it, but buildData and
         * fullFromSoup do.
         */
        private Data data = null;
        /**
         * Replaces any earlier body with an empty Data.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * The returned Data is not stored, so its values never reach toSoup output.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }


        public Map<String, Object> toSoup() {
            // "command" is always present, defaulting to hex "3633"; the body goes under "data"
            // only if one was built or read.
            Map<String, Object> soup = new HashMap<>();
            if ( length != null ) { soup.put("length", length); }
            if ( header != null ) { soup.put("header", header); }
            soup.put("command", Util.hexString2Bytes("3633")); // default value
            if ( command != null ) { soup.put("command", command); }
            if ( data != null ) { soup.put("data", data.toSoup()); }
            return soup;
        }
        /**
         * The nested "data" map is read into a fresh Data that replaces the current body; command
         * is reset to its default before the lookup.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if ( soup.containsKey("length") ) { length = ((PacketSection)soup.get("length")).getBytes(); }
            if ( soup.containsKey("header") ) { header = ((PacketSection)soup.get("header")).getBytes(); }
            command = Util.hexString2Bytes("3633"); // default value
            if ( soup.containsKey("command") ) { command = ((PacketSection)soup.get("command")).getBytes(); }
            if ( soup.containsKey("data") ) { data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data")); }
            return this;
        }
    }
}
