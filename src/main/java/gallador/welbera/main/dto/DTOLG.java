/*
 * Models two packet types, Req and Res, as holders of raw byte arrays and converts each to and
 * from a map keyed by field name. Each outer type carries length, header and command bytes plus
 * one nested Data with payload fields. Data keeps a back-reference so that fluent setter chains
 * return to the outer object through closeBuilding. toSoup emits only non-null fields yet always
 * supplies default command and tail-separator bytes. fullFromSoup reads PacketSection values from
 * a map after resetting those same two fields to their defaults, and Res.Data also matches its
 * error bytes against five known codes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * Only a namespace: Req and Res share no state, and neither refers to the other's nested Data.
 */
public class DTOLG {

    /**
     * Outer packet holder for the first message type; its fields are set fluently and turned into
     * a map with toSoup, or filled from a parsed map with fullFromSoup, which also rebuilds the
     * nested Data.
     */
    public static class Req {

        /**
         * Payload of a Req; every field starts null and stays null until a setter or fullFromSoup
         * fills it. toSoup leaves null fields out of the map entirely, except tailSep, which falls
         * back to a default.
         */
        public static class Data {

            /**
             *  密钥索引类型
             */
            private byte[] indexFlag = null;

            /**
             *  密钥索引
             */
            private byte[] index = null;

            /**
             *  密钥明文
             */
            private byte[] key = null;

            /**
             *  校验值类型
             */
            private byte[] checkFlag = null;

            /**
             *  校验值
             */
            private byte[] checkValue = null;

            /**
             *  生效时间
             */
            private byte[] startTime = null;

            /**
             *  失效时间
             */
            private byte[] endTime = null;

            /**
             *  原key失效时间
             */
            private byte[] oldEndTime = null;

            /**
             *  业务密钥标识
             */
            private byte[] businessKey = null;

            /**
             *  保留包输结束位（2）
             */
            private byte[] tailSep = null;

            /**
             *  后包尾
             */
            private byte[] tail = null;

            /**
             * Set once by the constructor and never reassigned; closeBuilding hands it back, so a
             * Data built for one Req cannot be moved to another.
             */
            private Req wrapper = null;

            /**
             * Normally reached through buildData or newDataBuilder, which pass the owning Req;
             * passing null makes closeBuilding return null.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             *  密钥索引类型
             */
            public byte[] getIndexFlagAsBin() {
                // Returns the stored array itself, not a copy, so writing into the result changes
                // this object's field; the same holds for every AsBin getter here.
                return indexFlag;
            }

            /**
             *  密钥索引类型
             */
            public String getIndexFlagAsStr() {
                // A missing field yields null rather than an empty string, letting callers tell an
                // unset field from an empty array; each AsStr and AsHex getter repeats this check.
                if (null == indexFlag) {
                    return null;
                }
                // Arrays.toString gives signed decimal values in brackets, for example bytes 0x0A
                // and 0xFF render as "[10, -1]", which differs from the hex form returned by
                // getIndexFlagAsHex.
                return Arrays.toString(indexFlag);
            }

            /**
             *  密钥索引类型
             */
            public String getIndexFlagAsHex() {
                if (null == indexFlag) {
                    return null;
                }
                return bytes2HexString(indexFlag);
            }

            /**
             *  密钥索引类型
             */
            public Data setIndexFlag(byte[] dataPoint) {
                // Keeps the caller's array by reference and returns this Data so setters can be
                // chained; passing null clears the field, which then drops out of toSoup.
                this.indexFlag = dataPoint;
                return this;
            }

            /**
             *  密钥索引
             */
            public byte[] getIndexAsBin() {
                return index;
            }

            /**
             *  密钥索引
             */
            public String getIndexAsStr() {
                if (null == index) {
                    return null;
                }
                return Arrays.toString(index);
            }

            /**
             *  密钥索引
             */
            public String getIndexAsHex() {
                if (null == index) {
                    return null;
                }
                return bytes2HexString(index);
            }

            /**
             *  密钥索引
             */
            public Data setIndex(byte[] dataPoint) {
                this.index = dataPoint;
                return this;
            }

            /**
             *  密钥明文
             */
            public byte[] getKeyAsBin() {
                return key;
            }

            /**
             *  密钥明文
             */
            public String getKeyAsStr() {
                if (null == key) {
                    return null;
                }
                return Arrays.toString(key);
            }

            /**
             *  密钥明文
             */
            public String getKeyAsHex() {
                if (null == key) {
                    return null;
                }
                return bytes2HexString(key);
            }

            /**
             *  密钥明文
             */
            public Data setKey(byte[] dataPoint) {
                this.key = dataPoint;
                return this;
            }

            /**
             *  校验值类型
             */
            public byte[] getCheckFlagAsBin() {
                return checkFlag;
            }

            /**
             *  校验值类型
             */
            public String getCheckFlagAsStr() {
                if (null == checkFlag) {
                    return null;
                }
                return Arrays.toString(checkFlag);
            }

            /**
             *  校验值类型
             */
            public String getCheckFlagAsHex() {
                if (null == checkFlag) {
                    return null;
                }
                return bytes2HexString(checkFlag);
            }

            /**
             *  校验值类型
             */
            public Data setCheckFlag(byte[] dataPoint) {
                this.checkFlag = dataPoint;
                return this;
            }

            /**
             *  校验值
             */
            public byte[] getCheckValueAsBin() {
                return checkValue;
            }

            /**
             *  校验值
             */
            public String getCheckValueAsStr() {
                if (null == checkValue) {
                    return null;
                }
                return Arrays.toString(checkValue);
            }

            /**
             *  校验值
             */
            public String getCheckValueAsHex() {
                if (null == checkValue) {
                    return null;
                }
                return bytes2HexString(checkValue);
            }

            /**
             *  校验值
             */
            public Data setCheckValue(byte[] dataPoint) {
                this.checkValue = dataPoint;
                return this;
            }

            /**
             *  生效时间
             */
            public byte[] getStartTimeAsBin() {
                return startTime;
            }

            /**
             *  生效时间
             */
            public String getStartTimeAsStr() {
                if (null == startTime) {
                    return null;
                }
                return Arrays.toString(startTime);
            }

            /**
             *  生效时间
             */
            public String getStartTimeAsHex() {
                if (null == startTime) {
                    return null;
                }
                return bytes2HexString(startTime);
            }

            /**
             *  生效时间
             */
            public Data setStartTime(byte[] dataPoint) {
                this.startTime = dataPoint;
                return this;
            }

            /**
             *  失效时间
             */
            public byte[] getEndTimeAsBin() {
                return endTime;
            }

            /**
             *  失效时间
             */
            public String getEndTimeAsStr() {
                if (null == endTime) {
                    return null;
                }
                return Arrays.toString(endTime);
            }

            /**
             *  失效时间
             */
            public String getEndTimeAsHex() {
                if (null == endTime) {
                    return null;
                }
                return bytes2HexString(endTime);
            }

            /**
             *  失效时间
             */
            public Data setEndTime(byte[] dataPoint) {
                this.endTime = dataPoint;
                return this;
            }

            /**
             *  原key失效时间
             */
            public byte[] getOldEndTimeAsBin() {
                return oldEndTime;
            }

            /**
             *  原key失效时间
             */
            public String getOldEndTimeAsStr() {
                if (null == oldEndTime) {
                    return null;
                }
                return Arrays.toString(oldEndTime);
            }

            /**
             *  原key失效时间
             */
            public String getOldEndTimeAsHex() {
                if (null == oldEndTime) {
                    return null;
                }
                return bytes2HexString(oldEndTime);
            }

            /**
             *  原key失效时间
             */
            public Data setOldEndTime(byte[] dataPoint) {
                this.oldEndTime = dataPoint;
                return this;
            }

            /**
             *  业务密钥标识
             */
            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            /**
             *  业务密钥标识
             */
            public String getBusinessKeyAsStr() {
                if (null == businessKey) {
                    return null;
                }
                return Arrays.toString(businessKey);
            }

            /**
             *  业务密钥标识
             */
            public String getBusinessKeyAsHex() {
                if (null == businessKey) {
                    return null;
                }
                return bytes2HexString(businessKey);
            }

            /**
             *  业务密钥标识
             */
            public Data setBusinessKey(byte[] dataPoint) {
                this.businessKey = dataPoint;
                return this;
            }

            /**
             *  保留包输结束位（2）
             */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            /**
             *  保留包输结束位（2）
             */
            public String getTailSepAsStr() {
                if (null == tailSep) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            /**
             *  保留包输结束位（2）
             */
            public String getTailSepAsHex() {
                if (null == tailSep) {
                    return null;
                }
                return bytes2HexString(tailSep);
            }

            /**
             *  保留包输结束位（2）
             */
            public Data setTailSep(byte[] dataPoint) {
                this.tailSep = dataPoint;
                return this;
            }

            /**
             *  后包尾
             */
            public byte[] getTailAsBin() {
                return tail;
            }

            /**
             *  后包尾
             */
            public String getTailAsStr() {
                if (null == tail) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            /**
             *  后包尾
             */
            public String getTailAsHex() {
                if (null == tail) {
                    return null;
                }
                return bytes2HexString(tail);
            }

            /**
             *  后包尾
             */
            public Data setTail(byte[] dataPoint) {
                this.tail = dataPoint;
                return this;
            }

            /**
             * Ends a chain of Data setters by returning the owning Req, e.g.
             * req.buildData().setKey(k).setIndex(i).closeBuilding().setHeader(h); it does not
             * attach this Data to the Req, which only buildData does.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh HashMap on each call, holding the byte arrays themselves under their
             * field names; a missing key means the field was null, so a consumer must treat
             * absence as unset.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                // Each field is tested separately so that an unset one leaves no key at all,
                // rather than a key with a null value.
                if (this.indexFlag != null) {
                    soup.put("indexFlag", this.indexFlag);
                }
                if (this.index != null) {
                    soup.put("index", this.index);
                }
                if (this.key != null) {
                    soup.put("key", this.key);
                }
                if (this.checkFlag != null) {
                    soup.put("checkFlag", this.checkFlag);
                }
                if (this.checkValue != null) {
                    soup.put("checkValue", this.checkValue);
                }
                if (this.startTime != null) {
                    soup.put("startTime", this.startTime);
                }
                if (this.endTime != null) {
                    soup.put("endTime", this.endTime);
                }
                if (this.oldEndTime != null) {
                    soup.put("oldEndTime", this.oldEndTime);
                }
                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }
                // 包结束位
                soup.put("tailSep", hexString2Bytes("3139"));
                // The default separator was put just above, so "tailSep" is present in every map
                // this returns; a set tailSep replaces the default under the same key.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Copies fields from a map whose values are PacketSection objects, taking each one's
             * bytes. A byte[] value, such as toSoup produces, fails the cast with
             * ClassCastException, and a key mapped to null throws NullPointerException. Keys
             * absent from the map leave the current field untouched, so calling this on a used
             * Data merges rather than replaces, apart from tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("indexFlag")) {
                    this.indexFlag = ((PacketSection) (soup.get("indexFlag"))).getBytes();
                }
                if (soup.containsKey("index")) {
                    this.index = ((PacketSection) (soup.get("index"))).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) (soup.get("key"))).getBytes();
                }
                if (soup.containsKey("checkFlag")) {
                    this.checkFlag = ((PacketSection) (soup.get("checkFlag"))).getBytes();
                }
                if (soup.containsKey("checkValue")) {
                    this.checkValue = ((PacketSection) (soup.get("checkValue"))).getBytes();
                }
                if (soup.containsKey("startTime")) {
                    this.startTime = ((PacketSection) (soup.get("startTime"))).getBytes();
                }
                if (soup.containsKey("endTime")) {
                    this.endTime = ((PacketSection) (soup.get("endTime"))).getBytes();
                }
                if (soup.containsKey("oldEndTime")) {
                    this.oldEndTime = ((PacketSection) (soup.get("oldEndTime"))).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) (soup.get("businessKey"))).getBytes();
                }
                // 包结束位
                this.tailSep = hexString2Bytes("3139");
                // tailSep is reset to the default first, so a map without a "tailSep" key
                // overwrites any separator set earlier instead of keeping it.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) (soup.get("tailSep"))).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) (soup.get("tail"))).getBytes();
                }
                return this;
            }
        }

        /**
         *  包长度
         */
        private byte[] length = null;

        /**
         *  包头
         */
        private byte[] header = null;

        /**
         *  包命令
         */
        private byte[] command = null;

        /**
         * Only buildData and fullFromSoup assign this; it stays null until one of them runs, and
         * after that toSoup nests its map under "data".
         */
        private Data data = null;

        /**
         *  包长度
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         *  包长度
         */
        public String getLengthAsStr() {
            if (null == length) {
                return null;
            }
            return Arrays.toString(length);
        }

        /**
         *  包长度
         */
        public String getLengthAsHex() {
            if (null == length) {
                return null;
            }
            return bytes2HexString(length);
        }

        /**
         *  包长度
         */
        public Req setLength(byte[] dataPoint) {
            // Like the Data setters, stores the caller's array by reference and returns this Req
            // for chaining.
            this.length = dataPoint;
            return this;
        }

        /**
         *  包头
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        /**
         *  包头
         */
        public String getHeaderAsStr() {
            if (null == header) {
                return null;
            }
            return Arrays.toString(header);
        }

        /**
         *  包头
         */
        public String getHeaderAsHex() {
            if (null == header) {
                return null;
            }
            return bytes2HexString(header);
        }

        /**
         *  包头
         */
        public Req setHeader(byte[] dataPoint) {
            this.header = dataPoint;
            return this;
        }

        /**
         *  包命令
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /**
         *  包命令
         */
        public String getCommandAsStr() {
            if (null == command) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         *  包命令
         */
        public String getCommandAsHex() {
            if (null == command) {
                return null;
            }
            return bytes2HexString(command);
        }

        /**
         *  包命令
         */
        public Req setCommand(byte[] dataPoint) {
            this.command = dataPoint;
            return this;
        }

        /**
         * Creates a new Data and makes it this Req's payload; a second call discards the earlier
         * Data along with all its values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * Returns a Data tied to this Req for closeBuilding but does not store it, so getData and
         * toSoup do not see anything set on it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null before buildData runs or before fullFromSoup meets a "data" key; a Data
         * from newDataBuilder is never returned here.
         */
        public Data getData() {
            return data;
        }

        /**
         * Top-level map for the whole packet: outer fields as byte arrays plus, when a payload
         * exists, the nested map from Data.toSoup under "data", so the result can be two levels
         * deep.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // An unset command is never left out; the Req default bytes are substituted, while a
            // set command, even an empty array, is used as it is.
            if (this.command != null) {
                soup.put("command", this.command);
            } else {
                soup.put("command", hexString2Bytes("4C47"));
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Reads length and header only when their keys exist, keeping earlier values otherwise.
         * The "data" entry, if any, must be a Map with Data's field names as keys and
         * PacketSection values.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) (soup.get("length"))).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) (soup.get("header"))).getBytes();
            }

            // always
            this.command = hexString2Bytes("4C47");
            // The default set just before is only a fallback, so command is reset on every call
            // and ends up as either the map's bytes or the Req default.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) (soup.get("command"))).getBytes();
            }

            // A new Data replaces any existing payload when the key is present; when it is absent,
            // the previous Data, if any, is kept unchanged.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) (soup.get("data")));
            }
            return this;
        }
    }

    /**
     * Same structure and builder flow as Req, with a different default command and a payload
     * holding error bytes instead of Req's payload fields.
     */
    public static class Res {

        /**
         * Payload of a Res: error bytes plus the same tail fields as Req.Data; the error bytes are
         * checked against five fixed codes.
         */
        public static class Data {

            /**
             *  错误码（2）
             */
            private byte[] error = null;

            /**
             *  保留包输结束位（2）
             */
            private byte[] tailSep = null;

            /**
             *  后包尾
             */
            private byte[] tail = null;

            /**
             * Same role as in Req.Data: fixed by the constructor and returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             *  错误码（2）
             */
            public byte[] getErrorAsBin() {
                return error;
            }

            /**
             *  错误码（2）
             */
            public String getErrorAsStr() {
                if (null == error) {
                    return null;
                }
                return Arrays.toString(error);
            }

            /**
             *  错误码（2）
             */
            public String getErrorAsHex() {
                if (null == error) {
                    return null;
                }
                return bytes2HexString(error);
            }

            /**
             *  错误码（2）
             */
            public Data setError(byte[] dataPoint) {
                this.error = dataPoint;
                return this;
            }

            /**
             * Compares the hex text of the error bytes with each of five codes in turn and returns
             * the matching Chinese description. An unset error and any unlisted code both give
             * null, so null alone does not show which case occurred.
             */
            public String getErrorCn() {
                if (null == error) {
                    return null;
                }
                // The literals contain only digits, so the letter case that bytes2HexString uses
                // cannot affect these five comparisons.
                if ("3030".equals(bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3135".equals(bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3231".equals(bytes2HexString(this.error))) {
                    return "无效的用户密钥存储索引";
                }
                if ("3236".equals(bytes2HexString(this.error))) {
                    return "无效的密钥方案";
                }
                if ("3830".equals(bytes2HexString(this.error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Uses the same five comparisons as getErrorCn in the same order, giving 0 to 4 and
             * null for anything else. Each number equals the ordinal of the ErrorOptions constant
             * with those bytes; for example, bytes whose hex is "3236" give 3, matching the fourth
             * constant.
             */
            public Integer getErrorOptionIndex() {
                if (null == error) {
                    return null;
                }
                if ("3030".equals(bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3135".equals(bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3231".equals(bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3236".equals(bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3830".equals(bytes2HexString(this.error))) {
                    return 4;
                }
                return null;
            }

            /**
             * Declares the five known error codes in the same order that getErrorOptionIndex
             * numbers them, so ordinal() and that index agree; adding a code means keeping both
             * lists and getErrorCn in step.
             */
            public enum ErrorOptions {
                OPV无错误(hexString2Bytes("3030")),
                OPV输入数据错(hexString2Bytes("3135")),
                OPV无效的用户密钥存储索引(hexString2Bytes("3231")),
                OPV无效的密钥方案(hexString2Bytes("3236")),
                OPV数据长度错误(hexString2Bytes("3830")),
                ;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                private byte[] bin;

                /**
                 * Returns the constant's own array, shared by every user of the enum, so writing
                 * into it changes that code everywhere. getErrorCn and getErrorOptionIndex do not
                 * consult this enum and compare hex strings instead.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             *  保留包输结束位（2）
             */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            /**
             *  保留包输结束位（2）
             */
            public String getTailSepAsStr() {
                if (null == tailSep) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            /**
             *  保留包输结束位（2）
             */
            public String getTailSepAsHex() {
                if (null == tailSep) {
                    return null;
                }
                return bytes2HexString(tailSep);
            }

            /**
             *  保留包输结束位（2）
             */
            public Data setTailSep(byte[] dataPoint) {
                this.tailSep = dataPoint;
                return this;
            }

            /**
             *  后包尾
             */
            public byte[] getTailAsBin() {
                return tail;
            }

            /**
             *  后包尾
             */
            public String getTailAsStr() {
                if (null == tail) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            /**
             *  后包尾
             */
            public String getTailAsHex() {
                if (null == tail) {
                    return null;
                }
                return bytes2HexString(tail);
            }

            /**
             *  后包尾
             */
            public Data setTail(byte[] dataPoint) {
                this.tail = dataPoint;
                return this;
            }

            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Writes the raw error bytes and, beside them, "error$option" holding
             * getErrorOptionIndex; for an unlisted code that entry is present with a null value,
             * which HashMap allows.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                // 包结束位
                soup.put("tailSep", hexString2Bytes("3139"));
                // As in Req.Data, "tailSep" is always present, holding the default unless a
                // separator was set.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Same contract as Req.Data.fullFromSoup: values must be PacketSection, absent keys
             * keep earlier values, and tailSep is reset to the default first. An "error$option"
             * entry in the map is ignored, since the index is always derived from the error bytes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) (soup.get("error"))).getBytes();
                }
                // 包结束位
                this.tailSep = hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) (soup.get("tailSep"))).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) (soup.get("tail"))).getBytes();
                }
                return this;
            }
        }

        /**
         *  包长度
         */
        private byte[] length = null;

        /**
         *  包头
         */
        private byte[] header = null;

        /**
         *  包命令
         */
        private byte[] command = null;

        /**
         * Payload slot, assigned by buildData or by fullFromSoup when the map has a "data" key.
         */
        private Data data = null;

        /**
         *  包长度
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         *  包长度
         */
        public String getLengthAsStr() {
            if (null == length) {
                return null;
            }
            return Arrays.toString(length);
        }

        /**
         *  包长度
         */
        public String getLengthAsHex() {
            if (null == length) {
                return null;
            }
            return bytes2HexString(length);
        }

        /**
         *  包长度
         */
        public Res setLength(byte[] dataPoint) {
            this.length = dataPoint;
            return this;
        }

        /**
         *  包头
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        /**
         *  包头
         */
        public String getHeaderAsStr() {
            if (null == header) {
                return null;
            }
            return Arrays.toString(header);
        }

        /**
         *  包头
         */
        public String getHeaderAsHex() {
            if (null == header) {
                return null;
            }
            return bytes2HexString(header);
        }

        /**
         *  包头
         */
        public Res setHeader(byte[] dataPoint) {
            this.header = dataPoint;
            return this;
        }

        /**
         *  包命令
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /**
         *  包命令
         */
        public String getCommandAsStr() {
            if (null == command) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         *  包命令
         */
        public String getCommandAsHex() {
            if (null == command) {
                return null;
            }
            return bytes2HexString(command);
        }

        /**
         *  包命令
         */
        public Res setCommand(byte[] dataPoint) {
            this.command = dataPoint;
            return this;
        }

        /**
         * As in Req, installs a new Data as the payload, replacing any earlier one and its values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * As in Req, the returned Data is linked for closeBuilding but never becomes this Res's
         * payload.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Falls back to the Res default, which differs from the Req default, so the two kinds
            // of map carry different command bytes even when no command was set.
            if (this.command != null) {
                soup.put("command", this.command);
            } else {
                soup.put("command", hexString2Bytes("4C48"));
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Mirrors Req.fullFromSoup with the Res default command; keys absent from the map leave
         * length and header as they were.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) (soup.get("length"))).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) (soup.get("header"))).getBytes();
            }

            // always
            this.command = hexString2Bytes("4C48");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) (soup.get("command"))).getBytes();
            }

            // Casts the nested entry to a Map without checking; a non-Map value raises
            // ClassCastException here.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) (soup.get("data")));
            }
            return this;
        }
    }
}
