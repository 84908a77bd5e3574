/*
 * Holds the fields of a request message and a response message as raw byte arrays and converts
 * them to and from string-keyed maps. Req and Res each carry length, header and command, plus a
 * nested Data object for the body fields. Data is created through buildData, filled with chained
 * setters, and closeBuilding hands back the owner, so a whole message can be built in one
 * expression. toSoup walks from the outer object into Data and emits only non-null fields, adding
 * option indexes for coded fields and default bytes for command and tailSep; fullFromSoup runs the
 * other way, reading PacketSection values and building a fresh Data from a nested map.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace pairing the request type Req with the response type Res; it has no state of its
 * own.
 */
public class DTOYA {
    // -------------- 请求DTO -------------- //
    public static class Req
    {
        // -------------- 请求明细DTO -------------- //
        public static class Data
        {
            // -------------- 字段可选项 -------------- //
            public enum DisperseAlgOptions {
                /**
                 * Each constant wraps a one-byte code, and the declaration order is the index that
                 * getDisperseAlgOptionIndex returns, e.g. OPVSM1 holds "34" and that method maps
                 * "34" to 3, so reordering these constants breaks the match between enum position
                 * and reported index.
                 */
                OPVDES(Util.hexString2Bytes("31")), 
                OPV3DES(Util.hexString2Bytes("32")), 
                OPVIDEA(Util.hexString2Bytes("33")), 
                OPVSM1(Util.hexString2Bytes("34")), 
                OPVAES(Util.hexString2Bytes("35")), 
                OPVSM4(Util.hexString2Bytes("36"));
                private byte[] bin;
                private DisperseAlgOptions (byte[] bin) {
                    this.bin = bin;
                }
                /**
                 * Hands out the constant's own array rather than a copy, so callers must not write
                 * into it or the constant changes for every later user.
                 */
                public byte[] getBin () {
                    return bin;
                }
            }

            public enum KeyCheckTypeOptions {
                /**
                 * Declaration order again matches getKeyCheckTypeOptionIndex: "30" is index 0 and
                 * "31" is index 1.
                 */
                OPVKCV向后兼容(Util.hexString2Bytes("30")), 
                OPVKCV6H(Util.hexString2Bytes("31"));
                private byte[] bin;
                private KeyCheckTypeOptions (byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin () {
                    return bin;
                }
            }

            public enum KeyTypeOptions {
                /**
                 * These codes are three bytes long, so a keyType holding only part of a code
                 * matches neither constant in getKeyTypeCn or getKeyTypeOptionIndex.
                 */
                OPVDEK(Util.hexString2Bytes("303130")), 
                OPVTAK(Util.hexString2Bytes("303033"));
                private byte[] bin;
                private KeyTypeOptions (byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin () {
                    return bin;
                }
            }

            // -------------- 字段区 -------------- //
            // 主密钥
            private byte[] mainKey = null;
            // 密钥类型
            private byte[] keyType = null;
            // 分散数量
            private byte[] disperseNum = null;
            // D单元 DATA
            private byte[] data = null;
            // 分散算法
            private byte[] disperseAlg = null;
            // 密钥校验值类型
            private byte[] keyCheckType = null;
            // 业务密钥
            private byte[] businessKey = null;
            // 尾部自定义分隔符
            private byte[] tailSep = null;
            // 尾部冗余
            private byte[] tail = null;

            // -------------- 通用接口 -------------- //
            private Req wrapper = null;
            /**
             * Every body field starts null; the wrapper reference is used only by closeBuilding
             * and is never serialized.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            } 

            // -------------- 每个字段的方法接口 -------------- //
            public byte[] getMainKeyAsBin () {
                // Returns the stored array itself, so changing its contents changes this DTO.
                return this.mainKey;
            }
            public String getMainKeyAsStr () {
                if (this.mainKey == null) return null;
                // Arrays.toString prints signed decimal bytes in brackets, e.g. bytes 0x31 0x32
                // give "[49, 50]" and a byte 0x80 prints as -128, so this form is not hex and not
                // text.
                return Arrays.toString(this.mainKey);
            }
            public String getMainKeyAsHex () {
                if (this.mainKey == null) return null;
                // The null check returns null directly, so Util.bytes2HexString is only ever given
                // a non-null array here.
                return Util.bytes2HexString(this.mainKey);
            }
            public Data setMainKey (byte[] bytes) {
                // Stores the caller's array by reference with no length or format check; passing
                // null clears the field so toSoup leaves its key out.
                this.mainKey = bytes;
                return this;
            }

            public byte[] getKeyTypeAsBin () {
                return this.keyType;
            }
            public String getKeyTypeAsStr () {
                if (this.keyType == null) return null;
                return Arrays.toString(this.keyType);
            }
            public String getKeyTypeAsHex () {
                if (this.keyType == null) return null;
                return Util.bytes2HexString(this.keyType);
            }
            public Data setKeyType (byte[] bytes) {
                this.keyType = bytes;
                return this;
            }
            public String getKeyTypeCn () {
                if (this.keyType == null) return null;
                // The whole field is compared as one hex string, e.g. bytes 0x30 0x31 0x30 give
                // "303130" and map to "DEK"; a field with an extra or missing byte matches nothing
                // and yields null.
                if ("303130".equals(Util.bytes2HexString(this.keyType))) return "DEK";
                if ("303033".equals(Util.bytes2HexString(this.keyType))) return "TAK";
                return null;
            }
            public Integer getKeyTypeOptionIndex () {
                if (this.keyType == null) return null;
                // Returns the position of the matching KeyTypeOptions constant, or null when the
                // bytes match no constant; toSoup stores this value under "keyType$option".
                if ("303130".equals(Util.bytes2HexString(this.keyType))) return 0;
                if ("303033".equals(Util.bytes2HexString(this.keyType))) return 1;
                return null;
            }

            public byte[] getDisperseNumAsBin () {
                return this.disperseNum;
            }
            public String getDisperseNumAsStr () {
                if (this.disperseNum == null) return null;
                return Arrays.toString(this.disperseNum);
            }
            public String getDisperseNumAsHex () {
                if (this.disperseNum == null) return null;
                return Util.bytes2HexString(this.disperseNum);
            }
            /**
             * No check ties this count to the contents of data; both are stored exactly as given.
             */
            public Data setDisperseNum (byte[] bytes) {
                this.disperseNum = bytes;
                return this;
            }

            public byte[] getDataAsBin () {
                return this.data;
            }
            public String getDataAsStr () {
                if (this.data == null) return null;
                return Arrays.toString(this.data);
            }
            public String getDataAsHex () {
                if (this.data == null) return null;
                return Util.bytes2HexString(this.data);
            }
            /**
             * This is the body's own data bytes, distinct from Req.data, which holds the whole
             * Data object.
             */
            public Data setData (byte[] bytes) {
                this.data = bytes;
                return this;
            }

            public byte[] getDisperseAlgAsBin () {
                return this.disperseAlg;
            }
            public String getDisperseAlgAsStr () {
                if (this.disperseAlg == null) return null;
                return Arrays.toString(this.disperseAlg);
            }
            public String getDisperseAlgAsHex () {
                if (this.disperseAlg == null) return null;
                return Util.bytes2HexString(this.disperseAlg);
            }
            public Data setDisperseAlg (byte[] bytes) {
                this.disperseAlg = bytes;
                return this;
            }
            public String getDisperseAlgCn () {
                if (this.disperseAlg == null) return null;
                // Each branch recomputes the hex string and compares it to one code, e.g. a single
                // byte 0x36 gives "36" and returns "SM4", while two bytes 0x31 0x31 give "3131"
                // and fall through to null.
                if ("31".equals(Util.bytes2HexString(this.disperseAlg))) return "DES";
                if ("32".equals(Util.bytes2HexString(this.disperseAlg))) return "3DES";
                if ("33".equals(Util.bytes2HexString(this.disperseAlg))) return "IDEA";
                if ("34".equals(Util.bytes2HexString(this.disperseAlg))) return "SM1";
                if ("35".equals(Util.bytes2HexString(this.disperseAlg))) return "AES";
                if ("36".equals(Util.bytes2HexString(this.disperseAlg))) return "SM4";
                return null;
            }
            public Integer getDisperseAlgOptionIndex () {
                if (this.disperseAlg == null) return null;
                // Mirrors getDisperseAlgCn branch for branch, so a code that has a label also has
                // an index, e.g. "35" is "AES" there and 4 here.
                if ("31".equals(Util.bytes2HexString(this.disperseAlg))) return 0;
                if ("32".equals(Util.bytes2HexString(this.disperseAlg))) return 1;
                if ("33".equals(Util.bytes2HexString(this.disperseAlg))) return 2;
                if ("34".equals(Util.bytes2HexString(this.disperseAlg))) return 3;
                if ("35".equals(Util.bytes2HexString(this.disperseAlg))) return 4;
                if ("36".equals(Util.bytes2HexString(this.disperseAlg))) return 5;
                return null;
            }

            public byte[] getKeyCheckTypeAsBin () {
                return this.keyCheckType;
            }
            public String getKeyCheckTypeAsStr () {
                if (this.keyCheckType == null) return null;
                return Arrays.toString(this.keyCheckType);
            }
            public String getKeyCheckTypeAsHex () {
                if (this.keyCheckType == null) return null;
                return Util.bytes2HexString(this.keyCheckType);
            }
            public Data setKeyCheckType (byte[] bytes) {
                this.keyCheckType = bytes;
                return this;
            }
            public String getKeyCheckTypeCn () {
                if (this.keyCheckType == null) return null;
                // Same whole-field match as the other label methods: only exactly "30" or "31"
                // gets a label, anything else returns null.
                if ("30".equals(Util.bytes2HexString(this.keyCheckType))) return "KCV 向后兼容";
                if ("31".equals(Util.bytes2HexString(this.keyCheckType))) return "KCV 6H";
                return null;
            }
            public Integer getKeyCheckTypeOptionIndex () {
                if (this.keyCheckType == null) return null;
                // Index 0 or 1 follows the KeyCheckTypeOptions order; unknown codes give null
                // rather than -1.
                if ("30".equals(Util.bytes2HexString(this.keyCheckType))) return 0;
                if ("31".equals(Util.bytes2HexString(this.keyCheckType))) return 1;
                return null;
            }

            public byte[] getBusinessKeyAsBin () {
                return this.businessKey;
            }
            public String getBusinessKeyAsStr () {
                if (this.businessKey == null) return null;
                return Arrays.toString(this.businessKey);
            }
            public String getBusinessKeyAsHex () {
                if (this.businessKey == null) return null;
                return Util.bytes2HexString(this.businessKey);
            }
            public Data setBusinessKey (byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            public byte[] getTailSepAsBin () {
                return this.tailSep;
            }
            public String getTailSepAsStr () {
                if (this.tailSep == null) return null;
                return Arrays.toString(this.tailSep);
            }
            public String getTailSepAsHex () {
                if (this.tailSep == null) return null;
                return Util.bytes2HexString(this.tailSep);
            }
            /**
             * A non-null value here replaces the hex "3139" default that toSoup would otherwise
             * write; setting null brings that default back on the next toSoup.
             */
            public Data setTailSep (byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin () {
                return this.tail;
            }
            public String getTailAsStr () {
                if (this.tail == null) return null;
                return Arrays.toString(this.tail);
            }
            public String getTailAsHex () {
                if (this.tail == null) return null;
                return Util.bytes2HexString(this.tail);
            }
            /**
             * tail is optional and has no default, so when it is null toSoup simply leaves the key
             * out.
             */
            public Data setTail (byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Returns the owning Req so a chain can go on with outer setters, e.g.
             * req.buildData().setMainKey(k).closeBuilding().setHeader(h).
             */
            public Req closeBuilding() {
                return wrapper;
            }

            // -------------- 转换与导入接口 -------------- //
            public Map<String, Object> toSoup () {
                // Builds a new map on each call; the arrays are put in by reference, so writing
                // into one afterwards also changes this Data.
                Map<String, Object> soup = new HashMap<>();
                if (this.mainKey != null) {
                    soup.put("mainKey", this.mainKey);
                }
                if (this.keyType != null) {
                    soup.put("keyType", this.keyType);
                    // The option key is written whenever keyType is set, even if the index is null
                    // for an unknown code; HashMap stores the null, so containsKey still reports
                    // the key.
                    soup.put("keyType$option", this.getKeyTypeOptionIndex());
                }
                if (this.disperseNum != null) {
                    soup.put("disperseNum", this.disperseNum);
                }
                if (this.data != null) {
                    soup.put("data", this.data);
                }
                if (this.disperseAlg != null) {
                    soup.put("disperseAlg", this.disperseAlg);
                    soup.put("disperseAlg$option", this.getDisperseAlgOptionIndex());
                }
                if (this.keyCheckType != null) {
                    soup.put("keyCheckType", this.keyCheckType);
                    soup.put("keyCheckType$option", this.getKeyCheckTypeOptionIndex());
                }
                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }
                // 填充默认值
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // The default was put first, so the tailSep key is present in every result, and
                // this put overwrites it only when a value was set.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }
            /**
             * Every value read must be a PacketSection, otherwise the cast throws
             * ClassCastException; a key mapped to null passes the cast and then fails with
             * NullPointerException on getBytes. Keys that are absent leave the current field
             * untouched, and the "$option" keys are never read.
             */
            public Data fullFromSoup (Map<String, Object> soup) {
                if (soup.containsKey("mainKey")) {
                    // Only keys that are present overwrite fields, so calling this on a Data
                    // already filled by setters merges the two, e.g. a soup holding just "data"
                    // keeps an earlier mainKey.
                    this.mainKey = ((PacketSection)soup.get("mainKey")).getBytes();
                }
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("disperseNum")) {
                    this.disperseNum = ((PacketSection)soup.get("disperseNum")).getBytes();
                }
                if (soup.containsKey("data")) {
                    this.data = ((PacketSection)soup.get("data")).getBytes();
                }
                if (soup.containsKey("disperseAlg")) {
                    this.disperseAlg = ((PacketSection)soup.get("disperseAlg")).getBytes();
                }
                if (soup.containsKey("keyCheckType")) {
                    this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                // 填充默认值
                this.tailSep = Util.hexString2Bytes("3139");
                // Unlike the other fields, tailSep is reset to the default before the key check,
                // so a value from an earlier setTailSep is lost when the soup has no tailSep key.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                // Returns this Data, which lets Req.fullFromSoup build and store it in one
                // expression.
                return this;
            }

        } 

        // -------------- 字段区 -------------- //
        // 长度
        private byte[] length = null;
        // 头部
        private byte[] header = null;
        // 命令类型
        private byte[] command = null;
        // 请求明细DTO
        private Data data = null;

        /**
         * length is stored exactly as set; nothing here computes it from the header, command or
         * body, so the caller must keep it consistent.
         */
        public byte[] getLengthAsBin () {
            return this.length;
        }
        public String getLengthAsStr () {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }
        public String getLengthAsHex () {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }
        public Req setLength (byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin () {
            return this.header;
        }
        public String getHeaderAsStr () {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }
        public String getHeaderAsHex () {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }
        public Req setHeader (byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin () {
            return this.command;
        }
        public String getCommandAsStr () {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }
        public String getCommandAsHex () {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }
        /**
         * Overrides the hex "5941" default that toSoup and fullFromSoup put in command when no
         * value is given.
         */
        public Req setCommand (byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any Data already held, so fields set on an earlier Data are dropped from toSoup
         * even though that object still points back to this Req.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        // 有时需要不存参直接弄一份新的，单独拿出来，不想改前面的缓存
        public Data newDataBuilder() {
            // The new Data is not stored here, so getData and toSoup still see the earlier body,
            // yet its closeBuilding still returns this Req.
            return new Data(this);
        }
        public Data getData() {
            // Stays null until buildData or a fullFromSoup whose map has a "data" key, and toSoup
            // then leaves the body out.
            return this.data;
        }

        // -------------- 转换与导入接口 -------------- //
        public Map<String, Object> toSoup () {
            // The body appears as a nested map under "data", built by Data.toSoup, so the tailSep
            // default shows up inside that nested map.
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // 填充默认值
            soup.put("command", Util.hexString2Bytes("5941"));
            // The hex "5941" default is put first, so the result always has a command key and a
            // set value replaces it.
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }
        public Req fullFromSoup (Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // 填充默认值
            this.command = Util.hexString2Bytes("5941");
            // command is reset to the default before the lookup, so a command set earlier does not
            // survive a soup without that key.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The nested value is cast to a map without any check; a wrong type fails here
                // with ClassCastException, and wrong value types inside it fail later in
                // Data.fullFromSoup. A fresh Data replaces the old one instead of merging into it.
                this.data = new Data(this).fullFromSoup(
                    (Map<String, Object>)soup.get("data")
                );
            }

            return this;
        }

    }

    // -------------- 响应DTO -------------- //
    public static class Res
    {
        // -------------- 响应明细DTO -------------- //
        public static class Data
        {
            // -------------- 字段可选项 -------------- //
            public enum ErrorOptions {
                /**
                 * Two-byte codes in the order that getErrorOptionIndex reports, e.g. OPV输入数据错
                 * holds "3135" and is index 2.
                 */
                OPV无错误(Util.hexString2Bytes("3030")), 
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")), 
                OPV输入数据错(Util.hexString2Bytes("3135")), 
                OPV无效的密钥类型(Util.hexString2Bytes("3238")), 
                OPV数据长度错误(Util.hexString2Bytes("3830"));
                private byte[] bin;
                private ErrorOptions (byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin () {
                    return bin;
                }
            }

            // -------------- 字段区 -------------- //
            // 错误码
            private byte[] error = null;
            /**
             * Carries no option table or label method; its bytes pass through toSoup and
             * fullFromSoup unchanged.
             */
            private byte[] lmk = null;
            // 密钥校验值
            private byte[] keySign = null;

            // -------------- 通用接口 -------------- //
            private Res wrapper = null;
            /**
             * As in the request body, every field starts null and the wrapper is used only by
             * closeBuilding.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            } 

            // -------------- 每个字段的方法接口 -------------- //
            public byte[] getErrorAsBin () {
                return this.error;
            }
            public String getErrorAsStr () {
                if (this.error == null) return null;
                return Arrays.toString(this.error);
            }
            public String getErrorAsHex () {
                if (this.error == null) return null;
                return Util.bytes2HexString(this.error);
            }
            /**
             * Any byte array is accepted, including codes outside ErrorOptions; such codes then
             * give null from getErrorCn and getErrorOptionIndex.
             */
            public Data setError (byte[] bytes) {
                this.error = bytes;
                return this;
            }
            public String getErrorCn () {
                if (this.error == null) return null;
                // Matches the full hex string of the field, e.g. bytes 0x33 0x30 give "3830" and
                // the data length message; anything else returns null.
                if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
                if ("3133".equals(Util.bytes2HexString(this.error))) return "LMK错误；报告给管理员";
                if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
                if ("3238".equals(Util.bytes2HexString(this.error))) return "无效的密钥类型";
                if ("3830".equals(Util.bytes2HexString(this.error))) return "数据长度错误";
                return null;
            }
            public Integer getErrorOptionIndex () {
                if (this.error == null) return null;
                // Branch order mirrors getErrorCn, so the index and the label always describe the
                // same code.
                if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
                if ("3133".equals(Util.bytes2HexString(this.error))) return 1;
                if ("3135".equals(Util.bytes2HexString(this.error))) return 2;
                if ("3238".equals(Util.bytes2HexString(this.error))) return 3;
                if ("3830".equals(Util.bytes2HexString(this.error))) return 4;
                return null;
            }

            public byte[] getLmkAsBin () {
                return this.lmk;
            }
            public String getLmkAsStr () {
                if (this.lmk == null) return null;
                return Arrays.toString(this.lmk);
            }
            public String getLmkAsHex () {
                if (this.lmk == null) return null;
                return Util.bytes2HexString(this.lmk);
            }
            /**
             * Stored by reference with no length check, like every other setter in this document.
             */
            public Data setLmk (byte[] bytes) {
                this.lmk = bytes;
                return this;
            }

            public byte[] getKeySignAsBin () {
                return this.keySign;
            }
            public String getKeySignAsStr () {
                if (this.keySign == null) return null;
                return Arrays.toString(this.keySign);
            }
            public String getKeySignAsHex () {
                if (this.keySign == null) return null;
                return Util.bytes2HexString(this.keySign);
            }
            /**
             * keySign has no default and no option table; null keeps it out of toSoup.
             */
            public Data setKeySign (byte[] bytes) {
                this.keySign = bytes;
                return this;
            }

            /**
             * Returns the owning Res so chained calls can go back to its outer setters.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            // -------------- 转换与导入接口 -------------- //
            public Map<String, Object> toSoup () {
                // Unlike the request body, no field gets a default here, so an empty Data gives an
                // empty map.
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // error$option is written alongside error and holds null when the code is not
                    // in ErrorOptions.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.lmk != null) {
                    soup.put("lmk", this.lmk);
                }
                if (this.keySign != null) {
                    soup.put("keySign", this.keySign);
                }

                return soup;
            }
            /**
             * Same rules as the request side: values must be PacketSection, and absent keys leave
             * fields as they were, but there is no default to reset.
             */
            public Data fullFromSoup (Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("lmk")) {
                    this.lmk = ((PacketSection)soup.get("lmk")).getBytes();
                }
                if (soup.containsKey("keySign")) {
                    this.keySign = ((PacketSection)soup.get("keySign")).getBytes();
                }

                return this;
            }

        } 

        // -------------- 字段区 -------------- //
        // 长度
        private byte[] length = null;
        // 头部
        private byte[] header = null;
        // 命令类型
        private byte[] command = null;
        // 响应明细DTO
        private Data data = null;

        public byte[] getLengthAsBin () {
            return this.length;
        }
        public String getLengthAsStr () {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }
        public String getLengthAsHex () {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }
        /**
         * As on the request side, length is never derived from the other fields.
         */
        public Res setLength (byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin () {
            return this.header;
        }
        public String getHeaderAsStr () {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }
        public String getHeaderAsHex () {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }
        public Res setHeader (byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin () {
            return this.command;
        }
        public String getCommandAsStr () {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }
        public String getCommandAsHex () {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }
        public Res setCommand (byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any earlier Data, and later toSoup calls see only this new body.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        // 有时需要不存参直接弄一份新的，单独拿出来，不想改前面的缓存
        public Data newDataBuilder() {
            // Gives a Data bound to this Res without storing it, so getData and toSoup are
            // unaffected.
            return new Data(this);
        }
        public Data getData() {
            return this.data;
        }

        // -------------- 转换与导入接口 -------------- //
        public Map<String, Object> toSoup () {
            // The default command here is hex "5942", different from the request's "5941"; it is
            // written only when command is null.
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // 填充默认值
            soup.put("command", Util.hexString2Bytes("5942"));
            // Overwrites the default put just above, so the command key is always present in the
            // result.
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }
        /**
         * Values must be PacketSection objects, and a nested "data" entry must be a map.
         */
        public Res fullFromSoup (Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // 填充默认值
            this.command = Util.hexString2Bytes("5942");
            // command was reset to "5942" just before, so it holds the default unless the soup
            // supplies one.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new Data bound to this Res replaces any body held before, rather than merging
                // into it.
                this.data = new Data(this).fullFromSoup(
                    (Map<String, Object>)soup.get("data")
                );
            }

            return this;
        }

    }
}
