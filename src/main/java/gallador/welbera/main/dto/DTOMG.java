/*
 * Models a request and a response message as byte-array fields, and converts each to and from a
 * string-keyed map called the soup. Req and Res each hold length, header and command bytes, plus a
 * nested Data that holds the message body fields. Data gets its owner through its constructor, and
 * closeBuilding hands that owner back, so one setter chain can move from the body back to the
 * header. toSoup builds the map from the top down and nests Data's map under "data", putting in
 * default bytes for command and tailSep when they are unset. fullFromSoup reads PacketSection
 * values back into the fields and applies the same defaults, and Res.Data also turns its error
 * bytes into a Chinese text and into an index that follows the ErrorOptions order.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own and only groups the request model Req and the response model Res,
 * which share no fields or instances.
 */
public class DTOMG {
    // =========================================================================================================================================
    // 请求报文
    // =========================================================================================================================================
    public static class Req { // 请求报文入口模型
        // -----------------------------------------------------------------------------------------------------------------------------------------
        // 头部模型
        // -----------------------------------------------------------------------------------------------------------------------------------------
        private byte[] length = null; // 报文长度（以字节数组方式存储）
        /**
         * Returns the stored array itself, with no copy made here, so a caller that changes its
         * elements also changes this message and its later toSoup output.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        /**
         * Arrays.toString lists the signed decimal value of each byte, so {1, -2} becomes "[1,
         * -2]". The null check returns null before that call, never the text "null".
         */
        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }
        /**
         * Hex text comes from Util.bytes2HexString, and the null check makes sure a missing field
         * gives null without reaching Util.
         */
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }
        /**
         * Keeps the caller's array by reference and returns this, so calls can be chained, as in
         * new Req().setLength(a).setHeader(b).setCommand(c).
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }        
        
        private byte[] header = null; // 报文头（以字节数组方式存储）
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
        /**
         * Same pattern as setLength: the array is stored as given and the Req is returned for
         * chaining.
         */
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /**
         * A null value never reaches the map as null. toSoup puts in default bytes in its place,
         * and fullFromSoup sets those bytes before it looks up the key.
         */
        private byte[] command = null; // 命令码（以字节数组方式存储，默认 4D47）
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
         * Setting null here does not remove "command" from toSoup's output, because toSoup writes
         * the default first and overrides it only with a non-null field.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // 数据模型
        // ----------------------------------------------------------------------------------------------------------------------------------------- 
        /**
         * Data是请求MG报文的数据模型。
         */
        public static class Data { // Data数据模型
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 基础信息
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            private byte[] zmk = null; // ZMK
            /**
             * The body getters follow the same three forms as the header: the raw array, or
             * decimal and hex strings that are null when the field is null.
             */
            public byte[] getZmkAsBin() {
                return zmk;
            }
            public String getZmkAsStr() {
                if (zmk == null) {
                    return null;
                }
                return Arrays.toString(zmk);
            }
            public String getZmkAsHex() {
                if (zmk == null) {
                    return null;
                }
                return Util.bytes2HexString(zmk);
            }
            /**
             * Returns the Data and not the Req, so a chain of body setters stays on Data until
             * closeBuilding returns to the owner.
             */
            public Data setZmk(byte[] bytes) {
                zmk = bytes;
                return this;
            }            
            
            private byte[] tak = null; // TAK
            public byte[] getTakAsBin() {
                return tak;
            }
            public String getTakAsStr() {
                if (tak == null) {
                    return null;
                }
                return Arrays.toString(tak);
            }
            public String getTakAsHex() {
                if (tak == null) {
                    return null;
                }
                return Util.bytes2HexString(tak);
            }
            public Data setTak(byte[] bytes) {
                tak = bytes;
                return this;
            }               

            private byte[] businessKey = null; // 业务密钥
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
             * Stored by reference like the other fields. toSoup writes it under "businessKey" only
             * when it is non-null.
             */
            public Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;
                return this;
            }

            private byte[] separator = null; // 分隔符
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
            /**
             * A null separator is left out of the map, with no default, unlike tailSep.
             */
            public Data setSeparator(byte[] bytes) {
                separator = bytes;
                return this;
            }

            private byte[] zmkSolution = null; // ZMK 下的密钥方案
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
            /**
             * Each of the two key-solution fields is kept apart and uses its own map key,
             * "zmkSolution" or "lmkSolution".
             */
            public Data setZmkSolution(byte[] bytes) {
                zmkSolution = bytes;
                return this;
            }

            private byte[] lmkSolution = null; // LMK 下的密钥方案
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
            public Data setLmkSolution(byte[] bytes) {
                lmkSolution = bytes;
                return this;
            }

            // 密钥校验值类型
            private byte[] keyCheckType = null;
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
            /**
             * Read from and written to the key "keyCheckType". Like the other basic body fields it
             * has no default.
             */
            public Data setKeyCheckType(byte[] bytes) {
                keyCheckType = bytes;
                return this;
            }
            
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 扩展信息
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            private byte[] tailSep = null; // 拖尾分隔符（默认 3139）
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
             * Passing null here still yields the default bytes in toSoup's "tailSep" entry,
             * because toSoup replaces the default only when the field is non-null.
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }
            
            private byte[] tail = null; // 拖尾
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
             * tail has no default. If it is null, toSoup writes no "tail" key at all.
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 构建器
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            private Req wrapper = null;
            /**
             * The owner is fixed when the object is built. Req.buildData, Req.newDataBuilder and
             * Req.fullFromSoup each pass the Req that creates it.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            /**
             * Returns the owning Req, so a chain such as
             * req.buildData().setZmk(k).closeBuilding().setCommand(c) can go back to the header.
             * It does not attach this Data, because only buildData and fullFromSoup set Req.data.
             */
            public Req closeBuilding() {
                return wrapper;
            }
            
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 工具函数
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            public Map<String, Object> toSoup() {
                // Keys equal the field names, and null fields are left out entirely, so a reader
                // of this map must test containsKey rather than look for null values.
                Map<String, Object> soup = new HashMap<String, Object>();
                if (zmk != null) {
                    soup.put("zmk", zmk);
                }
                if (tak != null) {
                    soup.put("tak", tak);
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
                // The default is written first and then overwritten when tailSep is set, so the
                // map always has a "tailSep" entry, even for a Data with every field null.
                soup.put("tailSep", Util.hexString2Bytes("3139")); // 默认值
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }
            /**
             * Casts each value to PacketSection, so a value of any other type throws
             * ClassCastException. That includes the raw byte[] that toSoup writes, so a map from
             * toSoup cannot be read back here as it is. A missing key leaves that field as it was,
             * except for tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }
                if (soup.containsKey("tak")) {
                    this.tak = ((PacketSection)soup.get("tak")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("separator")) {
                    this.separator = ((PacketSection)soup.get("separator")).getBytes();
                }
                if (soup.containsKey("zmkSolution")) {
                    this.zmkSolution = ((PacketSection)soup.get("zmkSolution")).getBytes();
                }
                if (soup.containsKey("lmkSolution")) {
                    this.lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
                }
                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
                }
                // tailSep is reset before the lookup, so a value set earlier on this object is
                // replaced by the default when the map has no "tailSep" key.
                this.tailSep = Util.hexString2Bytes("3139"); // 默认值
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        
        /**
         * Only buildData and fullFromSoup set this field. While it is null, toSoup leaves out the
         * "data" key.
         */
        private Data data = null; // 数据
        /**
         * Replaces any earlier Data, so values set on the old one drop out of toSoup. The new Data
         * starts with every field null.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Builds a Data bound to this Req without storing it, so its fields never appear in this
         * Req's toSoup and getData does not return it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return this.data;
        }

        // -----------------------------------------------------------------------------------------------------------------------------------------
        // 工具函数
        // ----------------------------------------------------------------------------------------------------------------------------------------- 
        public Map<String, Object> toSoup() {
            // The header fields go in under "length", "header" and "command". The body goes in as
            // its own nested map under "data" and is not flattened into this map.
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Written before the field check so that "command" is always present: the default
            // stays unless the command field is non-null.
            soup.put("command", Util.hexString2Bytes("4D47")); // 默认值
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }
        /**
         * The suppressed warning covers the unchecked cast of the "data" value to Map<String,
         * Object>. A "data" value of another type fails with ClassCastException when it is cast.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Like tailSep in Data, command is reset before the lookup, so a command set earlier
            // is replaced by the default when the map has no "command" key.
            this.command = Util.hexString2Bytes("4D47"); // 默认值
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // When the map has "data", a new Data bound to this Req replaces any earlier one.
                // Without that key the existing data is kept unchanged.
                this.data = new DTOMG.Req.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }

    // =========================================================================================================================================
    // 响应报文
    // =========================================================================================================================================
    public static class Res { // 响应报文入口模型
        // -----------------------------------------------------------------------------------------------------------------------------------------
        // 头部模型
        // -----------------------------------------------------------------------------------------------------------------------------------------
        private byte[] length = null; // 报文长度
        /**
         * Res repeats Req's header layout of length, header and command, but its setters return
         * Res.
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
        
        private byte[] header = null; // 报文头（以字节数组方式存储）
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
         * toSoup and fullFromSoup fall back to Res's own default bytes here, which differ from the
         * default Req uses for its command.
         */
        private byte[] command = null; // 命令码（以字节数组方式存储，默认 4D48）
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

        // ---------------------------------------------------------------------------------------------------------------------------------------- 
        // 数据模型
        // ---------------------------------------------------------------------------------------------------------------------------------------- 
        public static class Data { // Data数据模型
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 基础信息
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 枚举值
            public enum ErrorOptions { // 错误码类型
                /**
                 * Each constant carries the two-byte code that getErrorCn and getErrorOptionIndex
                 * compare against. The order of declaration matches the index getErrorOptionIndex
                 * returns, so OPV无错误 has ordinal 0 and OPV数据长度错误 has ordinal 8.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
                OPVTMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830")),
                ;
                /**
                 * Holds the array passed to the constructor, and getBin returns that same array.
                 * Because each enum constant exists once, changing its elements changes what every
                 * user of that constant sees.
                 */
                private byte[] bin = null;
                public byte[] getBin() {
                    return bin;
                }
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
            }

            /**
             * Read from the key "error". toSoup also uses it to derive the "error$option" entry.
             */
            private byte[] error = null; // 错误码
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
             * Compares the hex form with each known code in turn and returns the text of the first
             * match, so bytes whose hex is "3131" give "TMK、TPK 或 PVK 奇偶校验错". Both a null error
             * and an unlisted code give null, so this method alone cannot tell the two apart.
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
                    return "TMK、TPK 或 PVK 奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return "无效用户存储区索引";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "密钥方案错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                return null;
            }
            /**
             * Checks the same nine codes in the same order as ErrorOptions, so a known code's
             * result i matches ErrorOptions.values()[i]. For example, hex "3133" gives 4, which is
             * OPVLMK错误. Null means the error is null or unlisted.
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
                if ("3231".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                return null;
            }           
            
            /**
             * Like every response body field, read from the key with the same name and written to
             * the map only when it is non-null.
             */
            private byte[] takZmkHead = null; // TAK/ZMK 头
            public byte[] getTakZmkHeadAsBin() {
                return takZmkHead;
            }
            public String getTakZmkHeadAsStr() {
                if (takZmkHead == null) {
                    return null;
                }
                return Arrays.toString(takZmkHead);
            }
            public String getTakZmkHeadAsHex() {
                if (takZmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(takZmkHead);
            }
            public Data setTakZmkHead(byte[] bytes) {
                takZmkHead = bytes;
                return this;
            }           
            
            /**
             * No default applies. A null value leaves "takZmk" out of toSoup's map.
             */
            private byte[] takZmk = null; // TAK/ZMK
            public byte[] getTakZmkAsBin() {
                return takZmk;
            }
            public String getTakZmkAsStr() {
                if (takZmk == null) {
                    return null;
                }
                return Arrays.toString(takZmk);
            }
            public String getTakZmkAsHex() {
                if (takZmk == null) {
                    return null;
                }
                return Util.bytes2HexString(takZmk);
            }
            public Data setTakZmk(byte[] bytes) {
                takZmk = bytes;
                return this;
            }           
            
            /**
             * Stored and returned by reference. toSoup writes it under "keyCheck" when it is
             * non-null.
             */
            private byte[] keyCheck = null; // 密钥校验值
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
            public Data setKeyCheck(byte[] bytes) {
                keyCheck = bytes;
                return this;
            }

            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 扩展信息
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            private byte[] tailSep = null; // 拖尾分隔符（默认 3139）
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
             * Same rule as in the request: a null value still yields the default bytes in toSoup's
             * "tailSep" entry.
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }
            
            private byte[] tail = null; // 拖尾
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
             * Optional trailing bytes with no default, written only when non-null.
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 构建器
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            private Res wrapper = null;
            /**
             * The owner is fixed when the object is built, and the Res methods that create a Data
             * pass themselves.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
            /**
             * Returns the owning Res for chaining. It does not store this Data in the Res; only
             * buildData and fullFromSoup do that.
             */
            public Res closeBuilding() {
                return wrapper;
            }
            
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            // 工具函数
            // ---------------------------------------------------------------------------------------------------------------------------------------- 
            public Map<String, Object> toSoup() {
                // Produces the body map for a response, with keys equal to the field names and
                // null fields left out.
                Map<String, Object> soup = new HashMap<String, Object>();
                if (error != null) {
                    soup.put("error", error);
                    // Written next to "error". It holds null when the code is not one of the nine
                    // listed, so this key can be present with a null value while "error" holds
                    // real bytes.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (takZmkHead != null) {
                    soup.put("takZmkHead", takZmkHead);
                }
                if (takZmk != null) {
                    soup.put("takZmk", takZmk);
                }
                if (keyCheck != null) {
                    soup.put("keyCheck", keyCheck);
                }
                // Default first, then replaced if tailSep is set, so "tailSep" is always present
                // in the map.
                soup.put("tailSep", Util.hexString2Bytes("3139")); // 默认值
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }
            /**
             * Reads only the error bytes, so an "error$option" entry in the map is ignored, and
             * the index is worked out again from the bytes when asked for. Every value must be a
             * PacketSection, or the cast throws.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("takZmkHead")) {
                    this.takZmkHead = ((PacketSection)soup.get("takZmkHead")).getBytes();
                }
                if (soup.containsKey("takZmk")) {
                    this.takZmk = ((PacketSection)soup.get("takZmk")).getBytes();
                }
                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }
                // Reset before the lookup, so an earlier tailSep is lost when the map has no
                // "tailSep" key.
                this.tailSep = Util.hexString2Bytes("3139"); // 默认值
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        
        /**
         * Stays null until buildData or fullFromSoup sets it. toSoup leaves out "data" while it is
         * null.
         */
        private Data data = null; // 数据
        /**
         * Creates a Data bound to this Res but does not store it, so it never appears in toSoup or
         * getData.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        /**
         * Replaces any earlier Data with a new one whose fields are all null.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        public Data getData() {
            return this.data;
        }

        // ---------------------------------------------------------------------------------------------------------------------------------------- 
        // 工具函数
        // ---------------------------------------------------------------------------------------------------------------------------------------- 
        public Map<String, Object> toSoup() {
            // Same layout as Req.toSoup: header keys at the top level and the body as a nested map
            // under "data".
            Map<String, Object> soup = new HashMap<String, Object>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Always present in the map, since the field replaces this default only when it is
            // non-null.
            soup.put("command", Util.hexString2Bytes("4D48")); // 默认值
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }
        /**
         * The suppressed warning covers the unchecked cast of "data" to Map<String, Object>, which
         * fails at cast time if the value is another type.
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Reset before the lookup, so a command set earlier is replaced by the default when
            // the map has no "command" key.
            this.command = Util.hexString2Bytes("4D48"); // 默认值
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Replaces the stored data only when the map has "data". Otherwise the current
                // data is kept as it is.
                this.data = new DTOMG.Res.Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
}
