/*
 * Models one request and one response packet as mutable builder objects whose fields are raw byte
 * arrays, and converts each to and from a "soup" map keyed by field name. Req and Res each hold
 * length, header and command bytes plus a nested Data object. Data is created through buildData
 * and links back to its owner, so closeBuilding can return to the outer builder in a chain. Each
 * field has a getter for the raw array, one for a decimal list string and one for a hex string,
 * plus a chaining setter. toSoup writes the stored arrays, filling in fixed defaults for command
 * and tailSep, and fullFromSoup reads PacketSection values back into the fields.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 75 指令DTO
 */
public class DTO75 {

    /**
     * 请求
     */
    public static class Req {

        /**
         * 请求数据域
         */
        public static class Data {

            /**
             * 签名数据类型
             */
            public static enum SignatureDataTypeOptions {
                /**
                 * Each constant is built at class initialisation from Util.hexString2Bytes, and
                 * the order of declaration sets the index returned by
                 * getSignatureDataTypeOptionIndex: OPVHASH is 0 and OPV原数据 is 1.
                 */
                OPVHASH(Util.hexString2Bytes("30")),
                OPV原数据(Util.hexString2Bytes("31"));

                /**
                 * Set once in the constructor, and getBin hands out this same array rather than a
                 * copy.
                 */
                private byte[] bin;

                private SignatureDataTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * 签名长度
             */
            private byte[] signatureLen = null;

            /**
             * 签名
             */
            private byte[] signature = null;

            /**
             * 签名数据类型
             */
            private byte[] signatureDataType = null;

            /**
             * 哈希码/原数据
             */
            private byte[] hashData = null;

            /**
             * 用户ID长度
             */
            private byte[] userIdLength = null;

            /**
             * 用户ID
             */
            private byte[] userId = null;

            /**
             * 数据长度
             */
            private byte[] dataLength = null;

            /**
             * 信息数据
             */
            private byte[] infoData = null;

            /**
             * 公钥长度
             */
            private byte[] publicKeyLength = null;

            /**
             * 公钥
             */
            private byte[] publicKey = null;

            /**
             * 尾分隔符
             */
            private byte[] tailSep = null;

            /**
             * 尾
             */
            private byte[] tail = null;

            /**
             * 包裹体引用
             */
            private Req wrapper = null;

            /**
             * 构造器
             * @param wrapper
             */
            public Data(Req wrapper) {
                // The owner is fixed at construction and is what closeBuilding hands back. A Data
                // made by newDataBuilder still points to its Req even though that Req does not
                // store it.
                this.wrapper = wrapper;
            }

            /**
             * 获取 签名长度
             * @return byte[]
             */
            public byte[] getSignatureLenAsBin() {
                // Returns the stored reference itself, so a caller who changes the array also
                // changes this Data and any soup map already built from it, because toSoup puts
                // the same reference in the map.
                return this.signatureLen;
            }

            /**
             * 获取 签名长度
             * @return 字符串
             */
            public String getSignatureLenAsStr() {
                // The null check keeps an unset field as null, where Arrays.toString(null) would
                // return the text "null".
                if (this.signatureLen == null) {
                    return null;
                }
                // Arrays.toString prints signed decimal values, for example the bytes {1, -2}
                // become "[1, -2]" and an empty array becomes "[]". The result is meant for
                // reading, not for parsing back into bytes.
                return Arrays.toString(this.signatureLen);
            }

            /**
             * 获取 签名长度
             * @return Hex字符串
             */
            public String getSignatureLenAsHex() {
                // The field is checked for null before Util.bytes2HexString is called, so that
                // method is never given null from here.
                if (this.signatureLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.signatureLen);
            }

            /**
             * 设置 签名长度
             * @param bytes
             * @return this
             */
            public Data setSignatureLen(byte[] bytes) {
                // Stores the caller's array without copying it and returns this for chaining.
                // Passing null clears the field, and toSoup then leaves out the "signatureLen"
                // key.
                this.signatureLen = bytes;
                return this;
            }

            /**
             * 获取 签名
             * @return byte[]
             */
            public byte[] getSignatureAsBin() {
                return this.signature;
            }

            /**
             * 获取 签名
             * @return 字符串
             */
            public String getSignatureAsStr() {
                if (this.signature == null) {
                    return null;
                }
                // Prints the signature bytes in the same signed decimal list form used by the
                // other AsStr getters.
                return Arrays.toString(this.signature);
            }

            /**
             * 获取 签名
             * @return Hex字符串
             */
            public String getSignatureAsHex() {
                if (this.signature == null) {
                    return null;
                }
                return Util.bytes2HexString(this.signature);
            }

            /**
             * 设置 签名
             * @param bytes
             * @return this
             */
            public Data setSignature(byte[] bytes) {
                // Nothing here compares the signature's size with signatureLen. Both values are
                // kept exactly as the caller sets them.
                this.signature = bytes;
                return this;
            }

            /**
             * 获取 签名数据类型
             * @return byte[]
             */
            public byte[] getSignatureDataTypeAsBin() {
                return this.signatureDataType;
            }

            /**
             * 获取 签名数据类型
             * @return 字符串
             */
            public String getSignatureDataTypeAsStr() {
                if (this.signatureDataType == null) {
                    return null;
                }
                // Shows the raw type bytes as a decimal list. Use getSignatureDataTypeCn or
                // getSignatureDataTypeOptionIndex to get the mapped meaning.
                return Arrays.toString(this.signatureDataType);
            }

            /**
             * 获取 签名数据类型
             * @return Hex字符串
             */
            public String getSignatureDataTypeAsHex() {
                if (this.signatureDataType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.signatureDataType);
            }

            /**
             * 设置 签名数据类型
             * @param bytes
             * @return this
             */
            public Data setSignatureDataType(byte[] bytes) {
                // Any bytes are accepted, not only the bin of a SignatureDataTypeOptions constant.
                // Values outside the two known codes map to null in the Cn and index getters.
                this.signatureDataType = bytes;
                return this;
            }

            /**
             * 获取 签名数据类型（中文）
             * @return String
             */
            public String getSignatureDataTypeCn() {
                // Without a value there is no label, so null is returned before any hex conversion
                // takes place.
                if (this.signatureDataType == null) {
                    return null;
                }
                // Converts the field to hex again for each comparison and matches the text
                // exactly, so only the strings "30" and "31" are recognised.
                if ("30".equals(Util.bytes2HexString(this.signatureDataType))) {
                    return "HASH";
                }
                if ("31".equals(Util.bytes2HexString(this.signatureDataType))) {
                    return "原数据";
                }
                // Unknown bytes also end in null, so a caller must use getSignatureDataTypeAsBin
                // to tell an unset field apart from an unrecognised one.
                return null;
            }

            /**
             * 获取 签名数据类型（枚举索引）
             * @return Integer
             */
            public Integer getSignatureDataTypeOptionIndex() {
                // Returns the position of the matching enum constant. For example, a field whose
                // hex form is "31" returns 1, the index of OPV原数据. The checks mirror
                // getSignatureDataTypeCn and must be kept in step with the enum order.
                if (this.signatureDataType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(this.signatureDataType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(this.signatureDataType))) {
                    return 1;
                }
                // Unrecognised bytes return null. toSoup still writes that null under the
                // "$option" key.
                return null;
            }
            /**
             * 获取 哈希码/原数据
             * @return byte[]
             */
            public byte[] getHashDataAsBin() {
                return this.hashData;
            }

            /**
             * 获取 哈希码/原数据
             * @return 字符串
             */
            public String getHashDataAsStr() {
                if (this.hashData == null) {
                    return null;
                }
                // The bytes are shown the same way whether the field holds a hash or original
                // data, because this getter does not read signatureDataType.
                return Arrays.toString(this.hashData);
            }

            /**
             * 获取 哈希码/原数据
             * @return Hex字符串
             */
            public String getHashDataAsHex() {
                if (this.hashData == null) {
                    return null;
                }
                return Util.bytes2HexString(this.hashData);
            }

            /**
             * 设置 哈希码/原数据
             * @param bytes
             * @return this
             */
            public Data setHashData(byte[] bytes) {
                // The bytes are stored as given. Nothing here checks their form against the code
                // in signatureDataType.
                this.hashData = bytes;
                return this;
            }

            /**
             * 获取 用户ID长度
             * @return byte[]
             */
            public byte[] getUserIdLengthAsBin() {
                return this.userIdLength;
            }

            /**
             * 获取 用户ID长度
             * @return 字符串
             */
            public String getUserIdLengthAsStr() {
                if (this.userIdLength == null) {
                    return null;
                }
                return Arrays.toString(this.userIdLength);
            }

            /**
             * 获取 用户ID长度
             * @return Hex字符串
             */
            public String getUserIdLengthAsHex() {
                if (this.userIdLength == null) {
                    return null;
                }
                return Util.bytes2HexString(this.userIdLength);
            }

            /**
             * 设置 用户ID长度
             * @param bytes
             * @return this
             */
            public Data setUserIdLength(byte[] bytes) {
                // The length bytes are stored as supplied. Nothing in this class derives them from
                // userId or checks them against it.
                this.userIdLength = bytes;
                return this;
            }

            /**
             * 获取 用户ID
             * @return byte[]
             */
            public byte[] getUserIdAsBin() {
                return this.userId;
            }

            /**
             * 获取 用户ID
             * @return 字符串
             */
            public String getUserIdAsStr() {
                if (this.userId == null) {
                    return null;
                }
                return Arrays.toString(this.userId);
            }

            /**
             * 获取 用户ID
             * @return Hex字符串
             */
            public String getUserIdAsHex() {
                if (this.userId == null) {
                    return null;
                }
                return Util.bytes2HexString(this.userId);
            }

            /**
             * 设置 用户ID
             * @param bytes
             * @return this
             */
            public Data setUserId(byte[] bytes) {
                // The array reference is kept, so changing it afterwards changes the value that
                // toSoup exports.
                this.userId = bytes;
                return this;
            }

            /**
             * 获取 数据长度
             * @return byte[]
             */
            public byte[] getDataLengthAsBin() {
                return this.dataLength;
            }

            /**
             * 获取 数据长度
             * @return 字符串
             */
            public String getDataLengthAsStr() {
                if (this.dataLength == null) {
                    return null;
                }
                return Arrays.toString(this.dataLength);
            }

            /**
             * 获取 数据长度
             * @return Hex字符串
             */
            public String getDataLengthAsHex() {
                if (this.dataLength == null) {
                    return null;
                }
                return Util.bytes2HexString(this.dataLength);
            }

            /**
             * 设置 数据长度
             * @param bytes
             * @return this
             */
            public Data setDataLength(byte[] bytes) {
                // Like the other length fields, this is never computed from infoData. The caller
                // must set it to match.
                this.dataLength = bytes;
                return this;
            }

            /**
             * 获取 信息数据
             * @return byte[]
             */
            public byte[] getInfoDataAsBin() {
                return this.infoData;
            }

            /**
             * 获取 信息数据
             * @return 字符串
             */
            public String getInfoDataAsStr() {
                if (this.infoData == null) {
                    return null;
                }
                return Arrays.toString(this.infoData);
            }

            /**
             * 获取 信息数据
             * @return Hex字符串
             */
            public String getInfoDataAsHex() {
                if (this.infoData == null) {
                    return null;
                }
                return Util.bytes2HexString(this.infoData);
            }

            /**
             * 设置 信息数据
             * @param bytes
             * @return this
             */
            public Data setInfoData(byte[] bytes) {
                // Stores the reference without validation. A null value leaves the "infoData" key
                // out of the soup.
                this.infoData = bytes;
                return this;
            }

            /**
             * 获取 公钥长度
             * @return byte[]
             */
            public byte[] getPublicKeyLengthAsBin() {
                return this.publicKeyLength;
            }

            /**
             * 获取 公钥长度
             * @return 字符串
             */
            public String getPublicKeyLengthAsStr() {
                if (this.publicKeyLength == null) {
                    return null;
                }
                return Arrays.toString(this.publicKeyLength);
            }

            /**
             * 获取 公钥长度
             * @return Hex字符串
             */
            public String getPublicKeyLengthAsHex() {
                if (this.publicKeyLength == null) {
                    return null;
                }
                return Util.bytes2HexString(this.publicKeyLength);
            }

            /**
             * 设置 公钥长度
             * @param bytes
             * @return this
             */
            public Data setPublicKeyLength(byte[] bytes) {
                // The value is kept independent of publicKey. No size check links the two fields.
                this.publicKeyLength = bytes;
                return this;
            }

            /**
             * 获取 公钥
             * @return byte[]
             */
            public byte[] getPublicKeyAsBin() {
                return this.publicKey;
            }

            /**
             * 获取 公钥
             * @return 字符串
             */
            public String getPublicKeyAsStr() {
                if (this.publicKey == null) {
                    return null;
                }
                return Arrays.toString(this.publicKey);
            }

            /**
             * 获取 公钥
             * @return Hex字符串
             */
            public String getPublicKeyAsHex() {
                if (this.publicKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.publicKey);
            }

            /**
             * 设置 公钥
             * @param bytes
             * @return this
             */
            public Data setPublicKey(byte[] bytes) {
                // Stores the caller's array as is and returns this for chaining.
                this.publicKey = bytes;
                return this;
            }

            /**
             * 获取 尾分隔符
             * @return byte[]
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            /**
             * 获取 尾分隔符
             * @return 字符串
             */
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }

            /**
             * 获取 尾分隔符
             * @return Hex字符串
             */
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * 设置 尾分隔符
             * @param bytes
             * @return this
             */
            public Data setTailSep(byte[] bytes) {
                // An explicit value here replaces the default separator that toSoup would
                // otherwise write.
                this.tailSep = bytes;
                return this;
            }

            /**
             * 获取 尾
             * @return byte[]
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }

            /**
             * 获取 尾
             * @return 字符串
             */
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }

            /**
             * 获取 尾
             * @return Hex字符串
             */
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            /**
             * 设置 尾
             * @param bytes
             * @return this
             */
            public Data setTail(byte[] bytes) {
                // Only written to the soup when it is non-null. Unlike tailSep, the tail has no
                // default value.
                this.tail = bytes;
                return this;
            }

            /**
             * API 关闭 Data 的构建，返回 Req 构建器.
             * @return wrapper
             */
            public Req closeBuilding() {
                // Ends a fluent chain by returning the owning Req. It does not attach this Data,
                // which only buildData does.
                return this.wrapper;
            }

            /**
             * 导出汤对象
             * @return Map
             */
            public Map<String, Object> toSoup() {
                // Builds a new HashMap on every call, with keys only for fields that are non-null.
                // The values are the stored arrays themselves, not copies.
                Map<String, Object> soup = new HashMap<>();

                if (this.signatureLen != null) {
                    soup.put("signatureLen", this.signatureLen);
                }

                if (this.signature != null) {
                    soup.put("signature", this.signature);
                }

                if (this.signatureDataType != null) {
                    soup.put("signatureDataType", this.signatureDataType);
                    // The "$option" key is written whenever the type bytes are present. It holds
                    // the enum index, or null when the bytes match neither known code.
                    soup.put("signatureDataType$option", this.getSignatureDataTypeOptionIndex());
                }

                if (this.hashData != null) {
                    soup.put("hashData", this.hashData);
                }

                if (this.userIdLength != null) {
                    soup.put("userIdLength", this.userIdLength);
                }

                if (this.userId != null) {
                    soup.put("userId", this.userId);
                }

                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }

                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }

                if (this.publicKeyLength != null) {
                    soup.put("publicKeyLength", this.publicKeyLength);
                }

                if (this.publicKey != null) {
                    soup.put("publicKey", this.publicKey);
                }

                // The default separator from Util.hexString2Bytes("3139") is put first and then
                // overwritten if tailSep is set. As a result the "tailSep" key is always present,
                // and an unset field still exports the default.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                // Keys that are missing in the returned map mean the field was null, except for
                // tailSep, which is always present.
                return soup;
            }

            /**
             * 汤对象转对象仿函数
             * @param soup
             * @return Data
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // Every value that is present must be a PacketSection. Any other type throws
                // ClassCastException, and a key mapped to null throws NullPointerException when
                // getBytes is called.
                if (soup.containsKey("signatureLen")) {
                    this.signatureLen = ((PacketSection) soup.get("signatureLen")).getBytes();
                }

                if (soup.containsKey("signature")) {
                    this.signature = ((PacketSection) soup.get("signature")).getBytes();
                }

                if (soup.containsKey("signatureDataType")) {
                    // Only the raw bytes are read back. The "signatureDataType$option" key that
                    // toSoup writes is ignored here.
                    this.signatureDataType = ((PacketSection) soup.get("signatureDataType")).getBytes();
                }

                if (soup.containsKey("hashData")) {
                    this.hashData = ((PacketSection) soup.get("hashData")).getBytes();
                }

                if (soup.containsKey("userIdLength")) {
                    this.userIdLength = ((PacketSection) soup.get("userIdLength")).getBytes();
                }

                if (soup.containsKey("userId")) {
                    this.userId = ((PacketSection) soup.get("userId")).getBytes();
                }

                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }

                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }

                if (soup.containsKey("publicKeyLength")) {
                    this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                }

                if (soup.containsKey("publicKey")) {
                    this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }

                // The separator is reset to the default before the key is checked. A value already
                // held by this Data is therefore replaced even when the soup has no "tailSep" key.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // Fields with no matching key keep whatever they held before this call, because
                // they are not cleared first. Only tailSep is always reassigned.
                return this;
            }

        }

        /**
         * 长度
         */
        private byte[] length = null;

        /**
         * 包头
         */
        private byte[] header = null;

        /**
         * 命令号
         */
        private byte[] command = null;

        /**
         * 请求数据域
         */
        private Data data = null;

        /**
         * 获取 长度
         * @return byte[]
         */
        public byte[] getLengthAsBin() {
            // Returns the stored length reference, which this class never computes from the other
            // fields.
            return this.length;
        }

        /**
         * 获取 长度
         * @return 字符串
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            // Prints the length as signed decimals, for example {0, 12} becomes "[0, 12]".
            return Arrays.toString(this.length);
        }

        /**
         * 获取 长度
         * @return Hex字符串
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * 设置 长度
         * @param bytes
         * @return this
         */
        public Req setLength(byte[] bytes) {
            // Stores the bytes as given. Nothing recalculates them when the header, command or
            // data change.
            this.length = bytes;
            return this;
        }

        /**
         * 获取 包头
         * @return byte[]
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        /**
         * 获取 包头
         * @return 字符串
         */
        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        /**
         * 获取 包头
         * @return Hex字符串
         */
        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        /**
         * 设置 包头
         * @param bytes
         * @return this
         */
        public Req setHeader(byte[] bytes) {
            // Stores the header reference without checking it. A null value leaves the "header"
            // key out of toSoup.
            this.header = bytes;
            return this;
        }

        /**
         * 获取 命令号
         * @return byte[]
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }

        /**
         * 获取 命令号
         * @return 字符串
         */
        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            // Shows the stored command bytes only. The default used by toSoup does not show up
            // here while the field is null.
            return Arrays.toString(this.command);
        }

        /**
         * 获取 命令号
         * @return Hex字符串
         */
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * 设置 命令号
         * @param bytes
         * @return this
         */
        public Req setCommand(byte[] bytes) {
            // A non-null value here replaces the "3735" default in toSoup. A null value brings the
            // default back on the next export.
            this.command = bytes;
            return this;
        }

        /**
         * API 构建 Data，返回 Data 构建器.
         * @return Data 构建器
         */
        public Data buildData() {
            // Makes a new Data and stores it, so calling this again drops the Data built before,
            // along with its fields.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 仅仅作为链式操作，返回新的 Data 构建器，但不保存.
         * @return Data 构建器
         */
        public Data newDataBuilder() {
            // The new Data is not assigned to this Req, so getData and toSoup do not see it. Its
            // closeBuilding still returns this Req.
            return new Data(this);
        }

        /**
         * 获取 请求数据域
         * @return Data
         */
        public Data getData() {
            // Null until buildData or fullFromSoup with a "data" key assigns a Data.
            return this.data;
        }

        /**
         * 导出汤对象
         * @return Map
         */
        public Map<String, Object> toSoup() {
            // Builds a new map on each call. Length and header are added only when set, and the
            // Data fields are nested under the "data" key as a map of their own.
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // The default from Util.hexString2Bytes("3735") is put first and then overwritten by a
            // non-null command. The "command" key is therefore always present.
            soup.put("command", Util.hexString2Bytes("3735"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // Calls Data.toSoup, so the nested map also carries the default tailSep and the
            // "$option" index.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * 汤对象转对象仿函数
         * @param soup
         * @return Req
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {
            // Values for "length" and "header" must be PacketSection, or a ClassCastException is
            // thrown. If a key is absent, the current field value stays.
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Command is reset to the default before the lookup. A command set earlier on this Req
            // is therefore lost when the soup has no "command" key.
            this.command = Util.hexString2Bytes("3735");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // The "data" value must be a Map, which the unchecked cast assumes. A new Data
                // replaces any existing one, so every data field not in the nested map starts out
                // null, apart from tailSep, which gets its default.
                this.data = new Data(this).fullFromSoup(((Map<String, Object>) soup.get("data")));
            }

            return this;
        }

    }

    /**
     * 响应
     */
    public static class Res {

        /**
         * 响应数据域
         */
        public static class Data {

            /**
             * 错误码
             */
            public static enum ErrorOptions {
                /**
                 * There are fifteen constants, and their declaration order gives indices 0 to 14
                 * in getErrorOptionIndex. For example, OPV无错误 is 0 and OPV签名长度错 is 14. Each bin
                 * comes from Util.hexString2Bytes.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV签名校验失败(Util.hexString2Bytes("3032")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的哈希标识(Util.hexString2Bytes("3035")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
                OPV公钥长度错误(Util.hexString2Bytes("3736")),
                OPV明文数据块错误(Util.hexString2Bytes("3737")),
                OPV哈希算法对象标识错误(Util.hexString2Bytes("3739")),
                OPV信息长度错(Util.hexString2Bytes("3830")),
                OPV签名长度错(Util.hexString2Bytes("3831"));

                /**
                 * Set once per constant, and returned by getBin as the same array.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * 错误码
             */
            private byte[] error = null;

            /**
             * 尾分隔符
             */
            private byte[] tailSep = null;

            /**
             * 尾
             */
            private byte[] tail = null;

            /**
             * 包裹体引用
             */
            private Res wrapper = null;

            /**
             * 构造器
             * @param wrapper
             */
            public Data(Res wrapper) {
                // Fixes the owning Res, which is returned by closeBuilding.
                this.wrapper = wrapper;
            }

            /**
             * 获取 错误码
             * @return byte[]
             */
            public byte[] getErrorAsBin() {
                return this.error;
            }

            /**
             * 获取 错误码
             * @return 字符串
             */
            public String getErrorAsStr() {
                if (this.error == null) {
                    return null;
                }
                // Shows the error bytes in signed decimal list form. Use getErrorCn or
                // getErrorOptionIndex to get their meaning.
                return Arrays.toString(this.error);
            }

            /**
             * 获取 错误码
             * @return Hex字符串
             */
            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            /**
             * 设置 错误码
             * @param bytes
             * @return this
             */
            public Data setError(byte[] bytes) {
                // Any bytes are accepted, including codes not listed in ErrorOptions. Those codes
                // map to null in the Cn and index getters.
                this.error = bytes;
                return this;
            }

            /**
             * 获取 错误码（中文）
             * @return String
             */
            public String getErrorCn() {
                // A null error returns null before any comparison is made.
                if (this.error == null) {
                    return null;
                }
                // Each check converts the field to hex again and compares it with one fixed
                // string. The checks run in the same order as the ErrorOptions constants.
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3032".equals(Util.bytes2HexString(this.error))) {
                    return "签名校验失败";
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return "公钥不符合编码规则";
                }
                if ("3035".equals(Util.bytes2HexString(this.error))) {
                    return "无效的哈希标识";
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return "无效的签名标识";
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return "无效的附加标识";
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return "DSP 错误";
                }
                if ("3734".equals(Util.bytes2HexString(this.error))) {
                    return "无效摘要信息语法（仅仅无哈希模式）";
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return "公钥长度错误";
                }
                if ("3737".equals(Util.bytes2HexString(this.error))) {
                    return "明文数据块错误";
                }
                if ("3739".equals(Util.bytes2HexString(this.error))) {
                    return "哈希算法对象标识错误";
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return "信息长度错";
                }
                if ("3831".equals(Util.bytes2HexString(this.error))) {
                    return "签名长度错";
                }
                // An unlisted code returns null, just like an unset field. getErrorAsBin tells the
                // two cases apart.
                return null;
            }

            /**
             * 获取 错误码（枚举索引）
             * @return Integer
             */
            public Integer getErrorOptionIndex() {
                // Returns the enum position of the matched code. For example, a field whose hex
                // form is "3133" returns 6, the index of OPVLMK错误. The chain must be kept in step
                // with both the enum and getErrorCn.
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3032".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3035".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if ("3734".equals(Util.bytes2HexString(this.error))) {
                    return 9;
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return 10;
                }
                if ("3737".equals(Util.bytes2HexString(this.error))) {
                    return 11;
                }
                if ("3739".equals(Util.bytes2HexString(this.error))) {
                    return 12;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 13;
                }
                if ("3831".equals(Util.bytes2HexString(this.error))) {
                    return 14;
                }
                // Null for an unknown code. toSoup still writes that null under "error$option".
                return null;
            }
            /**
             * 获取 尾分隔符
             * @return byte[]
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            /**
             * 获取 尾分隔符
             * @return 字符串
             */
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                // Prints the separator bytes as signed decimals, like the other AsStr getters.
                return Arrays.toString(this.tailSep);
            }

            /**
             * 获取 尾分隔符
             * @return Hex字符串
             */
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * 设置 尾分隔符
             * @param bytes
             * @return this
             */
            public Data setTailSep(byte[] bytes) {
                // A non-null value replaces the default that toSoup writes. Setting null makes the
                // default appear on the next export.
                this.tailSep = bytes;
                return this;
            }

            /**
             * 获取 尾
             * @return byte[]
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }

            /**
             * 获取 尾
             * @return 字符串
             */
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                // Shows the tail only when it has been set. There is no default for this field.
                return Arrays.toString(this.tail);
            }

            /**
             * 获取 尾
             * @return Hex字符串
             */
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            /**
             * 设置 尾
             * @param bytes
             * @return this
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                // Stores the reference as given and returns this for chaining.
                return this;
            }

            /**
             * API 关闭 Data 的构建，返回 Res 构建器.
             * @return wrapper
             */
            public Res closeBuilding() {
                // Returns the owning Res so that a chain can continue with the outer fields.
                return this.wrapper;
            }

            /**
             * 导出汤对象
             * @return Map
             */
            public Map<String, Object> toSoup() {
                // Builds a new map on every call, holding references to the stored arrays.
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    // The index is computed each time the map is exported. It is null when the
                    // code is unknown, but the key is still present.
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                // The default from Util.hexString2Bytes("3139") is written first and then replaced
                // if tailSep is set, so "tailSep" is always in the map.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * 汤对象转对象仿函数
             * @param soup
             * @return Data
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // The value must be a PacketSection. Any other type throws ClassCastException, and
                // a null value throws NullPointerException. The "error$option" key is not read.
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }

                // The default is reset before the lookup, so the separator never stays null after
                // this call.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // The error and tail fields keep their earlier values when their keys are absent.
                return this;
            }

        }

        /**
         * 长度
         */
        private byte[] length = null;

        /**
         * 包头
         */
        private byte[] header = null;

        /**
         * 命令号
         */
        private byte[] command = null;

        /**
         * 响应数据域
         */
        private Data data = null;

        /**
         * 获取 长度
         * @return byte[]
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * 获取 长度
         * @return 字符串
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            // Prints the stored length as signed decimals, or returns null when it is unset.
            return Arrays.toString(this.length);
        }

        /**
         * 获取 长度
         * @return Hex字符串
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * 设置 长度
         * @param bytes
         * @return this
         */
        public Res setLength(byte[] bytes) {
            // Stores the bytes as given. Nothing keeps them in step with the rest of the packet.
            this.length = bytes;
            return this;
        }

        /**
         * 获取 包头
         * @return byte[]
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        /**
         * 获取 包头
         * @return 字符串
         */
        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        /**
         * 获取 包头
         * @return Hex字符串
         */
        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        /**
         * 设置 包头
         * @param bytes
         * @return this
         */
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            // Stores the header reference unchanged. A null value leaves it out of toSoup.
            return this;
        }

        /**
         * 获取 命令号
         * @return byte[]
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }

        /**
         * 获取 命令号
         * @return 字符串
         */
        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        /**
         * 获取 命令号
         * @return Hex字符串
         */
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * 设置 命令号
         * @param bytes
         * @return this
         */
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            // A non-null value replaces the "3736" default written by toSoup.
            return this;
        }

        /**
         * API 构建 Data，返回 Data 构建器.
         * @return Data 构建器
         */
        public Data buildData() {
            // Replaces any stored Data with an empty one. Fields set on the earlier Data are no
            // longer exported.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 仅仅作为链式操作，返回新的 Data 构建器，但不保存.
         * @return Data 构建器
         */
        public Data newDataBuilder() {
            // Returns a Data that this Res does not keep, so it has no effect on getData or
            // toSoup.
            return new Data(this);
        }

        /**
         * 获取 响应数据域
         * @return Data
         */
        public Data getData() {
            return this.data;
        }

        /**
         * 导出汤对象
         * @return Map
         */
        public Map<String, Object> toSoup() {
            // Builds a new map each time, with the nested "data" map produced by Res.Data.toSoup.
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // The default command differs from Req's, so "command" is always present and holds
            // either the "3736" default or the value that was set.
            soup.put("command", Util.hexString2Bytes("3736"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * 汤对象转对象仿函数
         * @param soup
         * @return Res
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {
            // "length" and "header" values must be PacketSection. If a key is absent, the field
            // keeps its current value.
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            // The default is reset before the lookup, so a command set earlier is dropped when the
            // soup has no "command" key.
            this.command = Util.hexString2Bytes("3736");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // The nested value must be a Map. A new Data replaces the current one, so only
                // error, tailSep and tail from that map are filled in.
                this.data = new Data(this).fullFromSoup(((Map<String, Object>) soup.get("data")));
            }

            return this;
        }

    }

}
