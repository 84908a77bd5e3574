/*
 * Models one request and one response message as byte-array fields, with chainable setters and
 * getters that return each field raw, as a signed-decimal list or as hex. Req and Res each hold
 * header-level fields plus a nested Data part, and each Data keeps a reference to its parent.
 * Typical use is to call buildData(), set the Data fields, then call closeBuilding() to get back
 * to the parent. toSoup() flattens an object into a HashMap of byte arrays, with nested Data as an
 * inner map; fullFromSoup() fills fields from a map whose values are PacketSection objects. The
 * Req command defaults to 8004 and the Res command to 8005.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

//定义***生成器***类(生成前分类型构建器和结果构建器)
public class DTO8004 {

    //构建请求类DTO_8004_Req
    public static class Req {
        //构建请求类部件_数据部件Data
        public static class Data {
            //定义选项枚举
            public enum SignatureDataTypeOptions {
                /**
                 * Each constant wraps a one-byte code, and the declaration order matches
                 * getSignatureDataTypeOptionIndex: "00" is 0, "01" is 1 and "02" is 2, so
                 * ordinal() equals the option index.
                 */
                OPV索引方式(Util.hexString2Bytes("00")), 
                OPVDN方式(Util.hexString2Bytes("01")), 
                OPV通过机构号获取(Util.hexString2Bytes("02"));

                /**
                 * getBin hands out this array itself, not a copy, so writing into the returned
                 * array changes the constant for every later user.
                 */
                private byte[] bin;
                SignatureDataTypeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }

            //定义选项枚举
            public enum ReturnSignOptions {
                /**
                 * Two-byte codes; the ordinals 0 and 1 match getReturnSignOptionIndex, so either
                 * can be used to choose an option.
                 */
                OPV不返回(Util.hexString2Bytes("0000")), 
                OPV返回(Util.hexString2Bytes("0001"));

                private byte[] bin;
                ReturnSignOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }


            //以下定义属性成员及其访问器
            private byte[] signatureDataType = null;
            private byte[] dN          = null;
            private byte[] organizationNumLen      = null;
            private byte[] organizationNum      = null;
            private byte[] dataLength      = null;
            private byte[] odata      = null;
            private byte[] signatureLen      = null;
            private byte[] signature      = null;
            private byte[] returnSign      = null;
            /**
             * The parent request, returned by closeBuilding so a chain of Data setters can go back
             * to the Req it belongs to.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getSignatureDataTypeAsBin() {
                return this.signatureDataType;
            }

            /**
             * Arrays.toString prints signed decimal values, so a byte 0x01 gives "[1]" and a byte
             * 0xFF gives "[-1]". Use the Hex variant to see the wire bytes.
             */
            public String getSignatureDataTypeAsStr() {
                if (this.signatureDataType == null) return null;
                return Arrays.toString(this.signatureDataType);
            }

            public String getSignatureDataTypeAsHex() {
                if (this.signatureDataType == null) return null;
                return Util.bytes2HexString(this.signatureDataType);
            }

            /**
             * Stores the caller's array by reference with no length or value check, and returns
             * this for chaining.
             */
            public Data setSignatureDataType(byte[] bytes) {
                this.signatureDataType = bytes;
                return this;
            }

            /**
             * Compares the whole hex rendering, so only an exact one-byte code matches. A two-byte
             * array such as 0x0000 renders as "0000", matches no branch and yields null.
             */
            public String getSignatureDataTypeCn() {
                if (this.signatureDataType == null) return null;
                if (("00").equals(Util.bytes2HexString(this.signatureDataType))) return "索引方式";
                if (("01").equals(Util.bytes2HexString(this.signatureDataType))) return "DN 方式";
                if (("02").equals(Util.bytes2HexString(this.signatureDataType))) return "通过机构号获取";
                return null;
            }

            /**
             * Gives the same 0, 1 or 2 as the enum ordinal, or null for an unknown code. toSoup
             * stores this result under the "$option" key.
             */
            public Integer getSignatureDataTypeOptionIndex() {
                if (this.signatureDataType == null) return null;
                if (("00").equals(Util.bytes2HexString(this.signatureDataType))) return 0;
                if (("01").equals(Util.bytes2HexString(this.signatureDataType))) return 1;
                if (("02").equals(Util.bytes2HexString(this.signatureDataType))) return 2;
                return null;
            }

            public byte[] getDNAsBin() {
                return this.dN;
            }

            public String getDNAsStr() {
                if (this.dN == null) return null;
                return Arrays.toString(this.dN);
            }

            public String getDNAsHex() {
                if (this.dN == null) return null;
                return Util.bytes2HexString(this.dN);
            }

            /**
             * The map key for this field is "DN" in both toSoup and fullFromSoup, not the field
             * name dN.
             */
            public Data setDN(byte[] bytes) {
                this.dN = bytes;
                return this;
            }

            public byte[] getOrganizationNumLenAsBin() {
                return this.organizationNumLen;
            }

            public String getOrganizationNumLenAsStr() {
                if (this.organizationNumLen == null) return null;
                return Arrays.toString(this.organizationNumLen);
            }

            public String getOrganizationNumLenAsHex() {
                if (this.organizationNumLen == null) return null;
                return Util.bytes2HexString(this.organizationNumLen);
            }

            public Data setOrganizationNumLen(byte[] bytes) {
                this.organizationNumLen = bytes;
                return this;
            }

            public byte[] getOrganizationNumAsBin() {
                return this.organizationNum;
            }

            public String getOrganizationNumAsStr() {
                if (this.organizationNum == null) return null;
                return Arrays.toString(this.organizationNum);
            }

            public String getOrganizationNumAsHex() {
                if (this.organizationNum == null) return null;
                return Util.bytes2HexString(this.organizationNum);
            }

            public Data setOrganizationNum(byte[] bytes) {
                this.organizationNum = bytes;
                return this;
            }

            public byte[] getDataLengthAsBin() {
                return this.dataLength;
            }

            public String getDataLengthAsStr() {
                if (this.dataLength == null) return null;
                return Arrays.toString(this.dataLength);
            }

            public String getDataLengthAsHex() {
                if (this.dataLength == null) return null;
                return Util.bytes2HexString(this.dataLength);
            }

            /**
             * Nothing ties this value to the length of odata; setOdata and setDataLength are
             * independent.
             */
            public Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            public byte[] getOdataAsBin() {
                return this.odata;
            }

            public String getOdataAsStr() {
                if (this.odata == null) return null;
                return Arrays.toString(this.odata);
            }

            public String getOdataAsHex() {
                if (this.odata == null) return null;
                return Util.bytes2HexString(this.odata);
            }

            public Data setOdata(byte[] bytes) {
                this.odata = bytes;
                return this;
            }

            public byte[] getSignatureLenAsBin() {
                return this.signatureLen;
            }

            public String getSignatureLenAsStr() {
                if (this.signatureLen == null) return null;
                return Arrays.toString(this.signatureLen);
            }

            public String getSignatureLenAsHex() {
                if (this.signatureLen == null) return null;
                return Util.bytes2HexString(this.signatureLen);
            }

            public Data setSignatureLen(byte[] bytes) {
                this.signatureLen = bytes;
                return this;
            }

            public byte[] getSignatureAsBin() {
                return this.signature;
            }

            public String getSignatureAsStr() {
                if (this.signature == null) return null;
                return Arrays.toString(this.signature);
            }

            public String getSignatureAsHex() {
                if (this.signature == null) return null;
                return Util.bytes2HexString(this.signature);
            }

            /**
             * The value is stored as given; no signature is computed or checked here.
             */
            public Data setSignature(byte[] bytes) {
                this.signature = bytes;
                return this;
            }

            public byte[] getReturnSignAsBin() {
                return this.returnSign;
            }

            public String getReturnSignAsStr() {
                if (this.returnSign == null) return null;
                return Arrays.toString(this.returnSign);
            }

            public String getReturnSignAsHex() {
                if (this.returnSign == null) return null;
                return Util.bytes2HexString(this.returnSign);
            }

            public Data setReturnSign(byte[] bytes) {
                this.returnSign = bytes;
                return this;
            }

            /**
             * Exact match on "0000" or "0001"; a one-byte 0x01 renders as "01" and gives null.
             */
            public String getReturnSignCn() {
                if (this.returnSign == null) return null;
                if (("0000").equals(Util.bytes2HexString(this.returnSign))) return "不返回";
                if (("0001").equals(Util.bytes2HexString(this.returnSign))) return "返回";
                return null;
            }

            /**
             * Returns 0 or 1 as the ReturnSignOptions ordinal, or null when the code is unknown.
             */
            public Integer getReturnSignOptionIndex() {
                if (this.returnSign == null) return null;
                if (("0000").equals(Util.bytes2HexString(this.returnSign))) return 0;
                if (("0001").equals(Util.bytes2HexString(this.returnSign))) return 1;
                return null;
            }

            /**
             * Ends a chain started by buildData. For example,
             * req.buildData().setSignatureDataType(...).closeBuilding() returns req, whose data
             * field already points at this Data.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Adds only non-null fields, each as the raw array. For the two enum-coded fields it
             * also adds "<name>$option" with the option index. For an unknown code that index is
             * null, which HashMap stores as a null value, so the "$option" key is present but
             * empty.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.signatureDataType != null) {
                    soup.put("signatureDataType", this.signatureDataType);
                    soup.put("signatureDataType" + "$option", this.getSignatureDataTypeOptionIndex());
                }
                if (this.dN != null) {
                    soup.put("DN", this.dN);
                }
                if (this.organizationNumLen != null) {
                    soup.put("organizationNumLen", this.organizationNumLen);
                }
                if (this.organizationNum != null) {
                    soup.put("organizationNum", this.organizationNum);
                }
                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }
                if (this.odata != null) {
                    soup.put("odata", this.odata);
                }
                if (this.signatureLen != null) {
                    soup.put("signatureLen", this.signatureLen);
                }
                if (this.signature != null) {
                    soup.put("signature", this.signature);
                }
                if (this.returnSign != null) {
                    soup.put("returnSign", this.returnSign);
                    soup.put("returnSign" + "$option", this.getReturnSignOptionIndex());
                }

                return soup;
            }

            /**
             * For each key present, casts the value to PacketSection and keeps its bytes. A key
             * whose value is of another type throws ClassCastException, and a key mapped to null
             * throws NullPointerException. Fields whose keys are missing keep their current
             * values. No "$option" key is read back.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("signatureDataType")) {
                    this.signatureDataType = ((PacketSection)soup.get("signatureDataType")).getBytes();
                }
                if (soup.containsKey("DN")) {
                    this.dN = ((PacketSection)soup.get("DN")).getBytes();
                }
                if (soup.containsKey("organizationNumLen")) {
                    this.organizationNumLen = ((PacketSection)soup.get("organizationNumLen")).getBytes();
                }
                if (soup.containsKey("organizationNum")) {
                    this.organizationNum = ((PacketSection)soup.get("organizationNum")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("odata")) {
                    this.odata = ((PacketSection)soup.get("odata")).getBytes();
                }
                if (soup.containsKey("signatureLen")) {
                    this.signatureLen = ((PacketSection)soup.get("signatureLen")).getBytes();
                }
                if (soup.containsKey("signature")) {
                    this.signature = ((PacketSection)soup.get("signature")).getBytes();
                }
                if (soup.containsKey("returnSign")) {
                    this.returnSign = ((PacketSection)soup.get("returnSign")).getBytes();
                }
                return this;
            }
        }  //构建请求类部件_数据部件Data





        //以下定义属性成员及其访问器
        private byte[] length = null;
        private byte[] header  = null;
        private byte[] command      = null;
        private Data data      = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }

        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }

        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        /**
         * Replaces any existing Data with a fresh one attached to this Req, so fields set on an
         * earlier Data are dropped from toSoup.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a Data linked back to this Req but does not store it. Req has no setter for
         * data, so this Data never reaches toSoup; its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or a fullFromSoup call whose map contains "data".
         */
        public Data getData() {
            return this.data;
        }

        /**
         * The default command 8004 is put first and then overwritten if command is set, so the map
         * always has a "command" entry. Data is nested as its own map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("8004"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Resets command to 8004 before reading, so a command set earlier is lost when the map has
         * no "command" key. length and header keep their old values in that case.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("8004");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The unchecked cast assumes "data" holds a Map<String, Object> whose values are
                // PacketSections. A new Data replaces any existing one, and it is linked to this
                // Req.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    } //构建请求类DTO_8004_Req

    //构建结果类DTO_8004_Res
    public static class Res {
        //构建返回包部件_数据部件Data
        public static class Data {
            //定义选项枚举
            public enum ErrorOptions {
                /**
                 * Eleven two-byte codes in the same order as getErrorOptionIndex, so each ordinal
                 * from 0 to 10 equals the index that method returns.
                 */
                OPV无错误(Util.hexString2Bytes("3030")), 
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")), 
                OPV无效的加密标识(Util.hexString2Bytes("3036")), 
                OPV无效的附加模式标识(Util.hexString2Bytes("3037")), 
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")), 
                OPVLMK错误(Util.hexString2Bytes("3133")), 
                OPV输入数据错(Util.hexString2Bytes("3135")), 
                OPVDSP错误(Util.hexString2Bytes("3437")), 
                OPV私钥错误(Util.hexString2Bytes("3439")), 
                OPV密钥块长度错误(Util.hexString2Bytes("3736")), 
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }


            //以下定义属性成员及其访问器
            private byte[] error = null;
            private byte[] infoLen      = null;
            private byte[] info      = null;
            /**
             * Parent response returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return this.error;
            }

            public String getErrorAsStr() {
                if (this.error == null) return null;
                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if (this.error == null) return null;
                return Util.bytes2HexString(this.error);
            }

            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Maps the full hex rendering of error to a label. Any code outside the eleven listed,
             * or a value of the wrong length, gives null.
             */
            public String getErrorCn() {
                if (this.error == null) return null;
                if (("3030").equals(Util.bytes2HexString(this.error))) return "无错误";
                if (("3034").equals(Util.bytes2HexString(this.error))) return "公钥不符合编码规则";
                if (("3036").equals(Util.bytes2HexString(this.error))) return "无效的加密标识";
                if (("3037").equals(Util.bytes2HexString(this.error))) return "无效的附加模式标识";
                if (("3130").equals(Util.bytes2HexString(this.error))) return "密钥奇偶校验错误";
                if (("3133").equals(Util.bytes2HexString(this.error))) return "LMK 错误";
                if (("3135").equals(Util.bytes2HexString(this.error))) return "输入数据错";
                if (("3437").equals(Util.bytes2HexString(this.error))) return "DSP 错误";
                if (("3439").equals(Util.bytes2HexString(this.error))) return "私钥错误";
                if (("3736").equals(Util.bytes2HexString(this.error))) return "密钥块长度错误";
                if (("3830").equals(Util.bytes2HexString(this.error))) return "输入数据长度错误";
                return null;
            }

            /**
             * Same comparisons as getErrorCn, returning the ErrorOptions ordinal; for example, an
             * error rendered as "3133" gives 5. An unmatched code gives null.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) return null;
                if (("3030").equals(Util.bytes2HexString(this.error))) return 0;
                if (("3034").equals(Util.bytes2HexString(this.error))) return 1;
                if (("3036").equals(Util.bytes2HexString(this.error))) return 2;
                if (("3037").equals(Util.bytes2HexString(this.error))) return 3;
                if (("3130").equals(Util.bytes2HexString(this.error))) return 4;
                if (("3133").equals(Util.bytes2HexString(this.error))) return 5;
                if (("3135").equals(Util.bytes2HexString(this.error))) return 6;
                if (("3437").equals(Util.bytes2HexString(this.error))) return 7;
                if (("3439").equals(Util.bytes2HexString(this.error))) return 8;
                if (("3736").equals(Util.bytes2HexString(this.error))) return 9;
                if (("3830").equals(Util.bytes2HexString(this.error))) return 10;
                return null;
            }

            public byte[] getInfoLenAsBin() {
                return this.infoLen;
            }

            public String getInfoLenAsStr() {
                if (this.infoLen == null) return null;
                return Arrays.toString(this.infoLen);
            }

            public String getInfoLenAsHex() {
                if (this.infoLen == null) return null;
                return Util.bytes2HexString(this.infoLen);
            }

            /**
             * As in the request, infoLen is not derived from or checked against info.
             */
            public Data setInfoLen(byte[] bytes) {
                this.infoLen = bytes;
                return this;
            }

            public byte[] getInfoAsBin() {
                return this.info;
            }

            public String getInfoAsStr() {
                if (this.info == null) return null;
                return Arrays.toString(this.info);
            }

            public String getInfoAsHex() {
                if (this.info == null) return null;
                return Util.bytes2HexString(this.info);
            }

            public Data setInfo(byte[] bytes) {
                this.info = bytes;
                return this;
            }

            /**
             * Returns the Res this Data was created for, whether it came from buildData or
             * newDataBuilder.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Includes "error" and "error$option" only when error is set; for an unlisted code,
             * error$option is present with a null value.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error" + "$option", this.getErrorOptionIndex());
                }
                if (this.infoLen != null) {
                    soup.put("infoLen", this.infoLen);
                }
                if (this.info != null) {
                    soup.put("info", this.info);
                }

                return soup;
            }

            /**
             * Reads "error", "infoLen" and "info" as PacketSections. Missing keys leave fields
             * unchanged, and a value of another type throws ClassCastException.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("infoLen")) {
                    this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();
                }
                if (soup.containsKey("info")) {
                    this.info = ((PacketSection)soup.get("info")).getBytes();
                }
                return this;
            }
        }  //构建返回包部件_数据部件Data

        //以下定义属性成员及其访问器
        private byte[] length = null;
        private byte[] header  = null;
        private byte[] command      = null;
        private Data data      = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        /**
         * Attaches a fresh Data and discards the previous one, just like Req.buildData.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned Data is not stored in this Res, so toSoup ignores it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same shape as Req.toSoup, but the default command is 8005; an explicitly set command
         * overrides it.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            soup.put("command", Util.hexString2Bytes("8005"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Command falls back to 8005 when the map has no "command" key, replacing any value
            // set earlier.
            this.command = Util.hexString2Bytes("8005");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Builds a new Data from the inner "data" map, using the same unchecked cast and
                // replacement as in Req.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    } //构建结果类DTO_8004_Res
}// End of DTO8004
