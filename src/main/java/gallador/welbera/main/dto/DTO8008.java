/*
 * Models one request message and one response message as mutable holders of raw byte-array fields.
 * Every field has the same getter family: the bytes themselves, an Arrays.toString form and a Util
 * hex form. Req and Res each own a nested Data body. The body is created by buildData, filled
 * through chained setters, and left through closeBuilding back to the owning message. toSoup
 * flattens a message into a HashMap keyed by field name, with the body as a nested map and command
 * defaulting to hex 8008 for Req and 8009 for Res. fullFromSoup reads a map whose leaf values are
 * PacketSection objects and copies their bytes in, while the two enums list the known codes of the
 * request data flag and the response error field.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own; it only groups Req and Res, and neither of those types refers to the
 * other.
 */
public class DTO8008 {

    /**
     * 请求报文
     */
    public static class Req {

        /**
         * 请求报文数据域
         */
        public static class Data {

            /**
             * 数据标识
             */
            private byte[] dataFlag = null;

            /**
             * 数据标识的可选值枚举
             */
            public enum DataFlagOptions {
                /**
                 * Declaration order fixes each constant's ordinal, 0 to 2, which is the number
                 * getDataFlagOptionIndex returns for the same code, so reordering these constants
                 * breaks the link between a stored index and its constant.
                 */
                OPV起始包(Util.hexString2Bytes("00")),
                OPV中间包(Util.hexString2Bytes("01")),
                OPV结束包(Util.hexString2Bytes("02"));

                /**
                 * Built once per constant; getBin hands out this same array, so a caller writing
                 * into it changes the constant everywhere it is used.
                 */
                private byte[] bin;

                DataFlagOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 数据标识,的中文含义
             */
            public String getDataFlagCn() {
                // Returns null both when no flag is stored and when the hex form matches none of
                // the three codes, so an unset flag and an unknown one give the same result.
                if (dataFlag == null) {
                    return null;
                } else {
                    if ("00".equals(Util.bytes2HexString(this.dataFlag))) {
                        return "起始包";
                    }
                    if ("01".equals(Util.bytes2HexString(this.dataFlag))) {
                        return "中间包";
                    }
                    if ("02".equals(Util.bytes2HexString(this.dataFlag))) {
                        return "结束包";
                    }
                }
                return null;
            }

            /**
             * 数据标识,获取选项索引(常量集合类数组)
             */
            public Integer getDataFlagOptionIndex() {
                // The returned number equals the ordinal of the DataFlagOptions constant with the
                // same code, so DataFlagOptions.values()[index] recovers it; hex "02" fails the
                // first two tests and gives 2, the third constant.
                if (dataFlag == null) {
                    return null;
                } else {
                    if ("00".equals(Util.bytes2HexString(this.dataFlag))) {
                        return 0;
                    }
                    if ("01".equals(Util.bytes2HexString(this.dataFlag))) {
                        return 1;
                    }
                    if ("02".equals(Util.bytes2HexString(this.dataFlag))) {
                        return 2;
                    }
                }
                return null;
            }

            /**
             * 数据标识,以二进制返回
             */
            public byte[] getDataFlagAsBin() {
                // Returns the stored array itself, not a copy, so changes made through it also
                // show in any map toSoup has already produced.
                return this.dataFlag;
            }

            /**
             * 数据标识,以字符串返回
             */
            public String getDataFlagAsStr() {
                if(this.dataFlag == null)
                    return null;
                // Prints signed decimal values rather than hex: a flag byte 0x02 gives "[2]", and
                // a byte 0x80 would give "[-128]".
                return Arrays.toString(this.dataFlag);
            }

            /**
             * 数据标识,以16进制返回
             */
            public String getDataFlagAsHex() {
                if(this.dataFlag == null)
                    return null;
                // This hex form is what the Cn and OptionIndex methods compare against their code
                // strings.
                return Util.bytes2HexString(this.dataFlag);
            }

            /**
             * 数据标识,设置值
             */
            public Data setDataFlag(byte[] dataFlag) {
                // Stores the caller's array without copying it or checking it against
                // DataFlagOptions, so any length or value is accepted; null clears the field, and
                // toSoup then omits it.
                this.dataFlag = dataFlag;
                return this;
            }

            /**
             * SQLITE3
             */
            private byte[] sqlite3 = null;

            /**
             * SQLITE3,以二进制返回
             */
            public byte[] getSqlite3AsBin() {
                return this.sqlite3;
            }

            /**
             * SQLITE3,以字符串返回
             */
            public String getSqlite3AsStr() {
                if(this.sqlite3 == null)
                    return null;
                return Arrays.toString(this.sqlite3);
            }

            /**
             * SQLITE3,以16进制返回
             */
            public String getSqlite3AsHex() {
                if(this.sqlite3 == null)
                    return null;
                return Util.bytes2HexString(this.sqlite3);
            }

            /**
             * SQLITE3,设置值
             */
            public Data setSqlite3(byte[] sqlite3) {
                // Keeps the body bytes as given, with no size or format check, and the same
                // reference later goes into the toSoup map.
                this.sqlite3 = sqlite3;
                return this;
            }

            /**
             * Back-reference set once in the constructor and returned by closeBuilding; a Data
             * made by newDataBuilder also points here, even though the request does not hold it.
             */
            private Req wrapper = null;
            public Data(Req wrapper){
                this.wrapper = wrapper;
            }

            /**
             * 结束嵌套构造
             */
            public Req closeBuilding(){
                // Lets a chain such as
                // buildData().setDataFlag(...).setSqlite3(...).closeBuilding() go on with Req
                // setters after the body is filled.
                return this.wrapper;
            }

            /**
             * Only non-null fields become entries, so an empty Data yields an empty map. A present
             * flag also adds dataFlag$option with the OptionIndex result, which is null for an
             * unrecognized code, and HashMap keeps that null entry.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup = new HashMap<String,Object>();
                if(this.dataFlag!=null){
                    soup.put("dataFlag", this.dataFlag);
                    soup.put("dataFlag$option", getDataFlagOptionIndex());
                }
                if(this.sqlite3!=null){
                    soup.put("sqlite3", this.sqlite3);
                }
                return soup;
            }

            /**
             * Expects each leaf value to be a PacketSection and copies out its bytes. A key
             * present with a null value throws NullPointerException, and a value of another type,
             * a plain byte array included, throws ClassCastException. Absent keys leave the
             * current field untouched, and dataFlag$option is never read because the index is
             * derived from the flag.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("dataFlag"))
                    this.dataFlag = ((PacketSection)soup.get("dataFlag")).getBytes();
                if(soup.containsKey("sqlite3"))
                    this.sqlite3 = ((PacketSection)soup.get("sqlite3")).getBytes();
                return this;
            }
        }

        /**
         * 报文长度
         */
        private byte[] length = null;

        /**
         * 报文长度,以二进制返回
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * 报文长度,以字符串返回
         */
        public String getLengthAsStr() {
            if(this.length == null)
                return null;
            return Arrays.toString(this.length);
        }

        /**
         * 报文长度,以16进制返回
         */
        public String getLengthAsHex() {
            if(this.length == null)
                return null;
            return Util.bytes2HexString(this.length);
        }

        /**
         * 报文长度,设置值
         */
        public Req setLength(byte[] length) {
            // Stored as raw bytes only; nothing in this class computes it from, or checks it
            // against, header, command or data.
            this.length = length;
            return this;
        }

        /**
         * 报文头
         */
        private byte[] header = null;

        /**
         * 报文头,以二进制返回
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        /**
         * 报文头,以字符串返回
         */
        public String getHeaderAsStr() {
            if(this.header == null)
                return null;
            return Arrays.toString(this.header);
        }

        /**
         * 报文头,以16进制返回
         */
        public String getHeaderAsHex() {
            if(this.header == null)
                return null;
            return Util.bytes2HexString(this.header);
        }

        /**
         * 报文头,设置值
         */
        public Req setHeader(byte[] header) {
            // Taken by reference with no length or content check, like every other setter here.
            this.header = header;
            return this;
        }

        /**
         * 交易码
         */
        private byte[] command = null;

        /**
         * 交易码,以二进制返回
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }

        /**
         * 交易码,以字符串返回
         */
        public String getCommandAsStr() {
            if(this.command == null)
                return null;
            return Arrays.toString(this.command);
        }

        /**
         * 交易码,以16进制返回
         */
        public String getCommandAsHex() {
            if(this.command == null)
                return null;
            return Util.bytes2HexString(this.command);
        }

        /**
         * 交易码,设置值
         */
        public Req setCommand(byte[] command) {
            // A value set here replaces the default hex 8008 in toSoup, and setting null brings
            // that default back.
            this.command = command;
            return this;
        }

        /**
         * 数据域
         */
        private Data data = null;

        /**
         * 数据域,新建并设置值
         */
        public Data buildData() {
            // Replaces any existing body with a new empty Data, so fields set on the old body are
            // dropped; returns the new body for chained setters.
            data = new Data(this);
            return data;
        }

        /**
         * 新建新增字段子构造器
         */
        public Data newDataBuilder(){
            // Returns a Data tied to this request without storing it, so getData and toSoup keep
            // using the body made by buildData or fullFromSoup.
            return new Data(this);
        }

        /**
         * 获取数据域
         */
        public Data getData() {
            // Null until buildData runs, or until fullFromSoup finds a data key.
            return data;
        }

        /**
         * Builds a fresh map on each call. Field arrays go in by reference, and the body goes in
         * under key data as the nested map from Data.toSoup.
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup = new HashMap<String,Object>();
            if(this.length!=null){
                soup.put("length", this.length);
            }
            if(this.header!=null){
                soup.put("header", this.header);
            }
            // Putting the default first means a command entry always exists; the next step
            // overwrites it only when a command was set.
            soup.put("command", Util.hexString2Bytes("8008"));
            if(this.command!=null){
                soup.put("command", this.command);
            }
            if(this.data!=null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * Fields whose keys are absent keep their current values, with command as the one
         * exception.
         */
        public Req fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length"))
                this.length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header"))
                this.header = ((PacketSection)soup.get("header")).getBytes();
            // Resetting before the lookup means a map without a command key leaves hex 8008, even
            // if setCommand stored another value earlier.
            this.command = Util.hexString2Bytes("8008");
            if(soup.containsKey("command"))
                this.command = ((PacketSection)soup.get("command")).getBytes();
            if(soup.containsKey("data"))
                this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }

    /**
     * 响应报文
     */
    public static class Res {

        /**
         * 响应报文数据域
         */
        public static class Data {

            /**
             * 错误码
             */
            private byte[] error = null;

            /**
             * 错误码的可选值枚举
             */
            public enum ErrorOptions {
                /**
                 * Ordinals 0 to 10 follow this order and match what getErrorOptionIndex returns,
                 * so ErrorOptions.values()[index] gives back the constant for the same code.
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

                /**
                 * getBin returns this very array, so writing into it alters the constant for every
                 * user.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 错误码,的中文含义
             */
            public String getErrorCn() {
                // Null for an unset error and for any code outside the eleven listed. The labels
                // for 3133 and 3437 carry a space before 错误 that the enum constant names lack, so
                // labels cannot be matched to constant names by plain text.
                if (error == null) {
                    return null;
                } else {
                    if ("3030".equals(Util.bytes2HexString(this.error))) {
                        return "无错误";
                    }
                    if ("3034".equals(Util.bytes2HexString(this.error))) {
                        return "公钥不符合编码规则";
                    }
                    if ("3036".equals(Util.bytes2HexString(this.error))) {
                        return "无效的加密标识";
                    }
                    if ("3037".equals(Util.bytes2HexString(this.error))) {
                        return "无效的附加模式标识";
                    }
                    if ("3130".equals(Util.bytes2HexString(this.error))) {
                        return "密钥奇偶校验错误";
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
                    if ("3439".equals(Util.bytes2HexString(this.error))) {
                        return "私钥错误";
                    }
                    if ("3736".equals(Util.bytes2HexString(this.error))) {
                        return "密钥块长度错误";
                    }
                    if ("3830".equals(Util.bytes2HexString(this.error))) {
                        return "输入数据长度错误";
                    }
                }
                return null;
            }

            /**
             * 错误码,获取选项索引(常量集合类数组)
             */
            public Integer getErrorOptionIndex() {
                // For hex "3133", the first five tests miss and the method returns 5, the sixth
                // constant. Each test recomputes the hex string, so an unmatched code costs eleven
                // conversions before null comes back.
                if (error == null) {
                    return null;
                } else {
                    if ("3030".equals(Util.bytes2HexString(this.error))) {
                        return 0;
                    }
                    if ("3034".equals(Util.bytes2HexString(this.error))) {
                        return 1;
                    }
                    if ("3036".equals(Util.bytes2HexString(this.error))) {
                        return 2;
                    }
                    if ("3037".equals(Util.bytes2HexString(this.error))) {
                        return 3;
                    }
                    if ("3130".equals(Util.bytes2HexString(this.error))) {
                        return 4;
                    }
                    if ("3133".equals(Util.bytes2HexString(this.error))) {
                        return 5;
                    }
                    if ("3135".equals(Util.bytes2HexString(this.error))) {
                        return 6;
                    }
                    if ("3437".equals(Util.bytes2HexString(this.error))) {
                        return 7;
                    }
                    if ("3439".equals(Util.bytes2HexString(this.error))) {
                        return 8;
                    }
                    if ("3736".equals(Util.bytes2HexString(this.error))) {
                        return 9;
                    }
                    if ("3830".equals(Util.bytes2HexString(this.error))) {
                        return 10;
                    }
                }
                return null;
            }

            /**
             * 错误码,以二进制返回
             */
            public byte[] getErrorAsBin() {
                // Same reference the setter stored; nothing is copied.
                return this.error;
            }

            /**
             * 错误码,以字符串返回
             */
            public String getErrorAsStr() {
                if(this.error == null)
                    return null;
                // A two-byte code 0x30 0x30 prints as "[48, 48]", the decimal byte values.
                return Arrays.toString(this.error);
            }

            /**
             * 错误码,以16进制返回
             */
            public String getErrorAsHex() {
                if(this.error == null)
                    return null;
                return Util.bytes2HexString(this.error);
            }

            /**
             * 错误码,设置值
             */
            public Data setError(byte[] error) {
                // Accepts any bytes; only codes listed in ErrorOptions get a label or an index
                // later.
                this.error = error;
                return this;
            }

            /**
             * 数据标识
             */
            private byte[] dataFlag = null;

            /**
             * 数据标识,以二进制返回
             */
            public byte[] getDataFlagAsBin() {
                return this.dataFlag;
            }

            /**
             * 数据标识,以字符串返回
             */
            public String getDataFlagAsStr() {
                if(this.dataFlag == null)
                    return null;
                return Arrays.toString(this.dataFlag);
            }

            /**
             * 数据标识,以16进制返回
             */
            public String getDataFlagAsHex() {
                if(this.dataFlag == null)
                    return null;
                return Util.bytes2HexString(this.dataFlag);
            }

            /**
             * 数据标识,设置值
             */
            public Data setDataFlag(byte[] dataFlag) {
                // Unlike the request body, this flag has no enum, label or index methods, so
                // toSoup writes no dataFlag$option entry for it.
                this.dataFlag = dataFlag;
                return this;
            }

            /**
             * 证书总数
             */
            private byte[] certAllNum = null;

            /**
             * 证书总数,以二进制返回
             */
            public byte[] getCertAllNumAsBin() {
                return this.certAllNum;
            }

            /**
             * 证书总数,以字符串返回
             */
            public String getCertAllNumAsStr() {
                if(this.certAllNum == null)
                    return null;
                return Arrays.toString(this.certAllNum);
            }

            /**
             * 证书总数,以16进制返回
             */
            public String getCertAllNumAsHex() {
                if(this.certAllNum == null)
                    return null;
                return Util.bytes2HexString(this.certAllNum);
            }

            /**
             * 证书总数,设置值
             */
            public Data setCertAllNum(byte[] certAllNum) {
                // Kept as raw bytes; nothing here turns it into a number or compares it with
                // realCertNum.
                this.certAllNum = certAllNum;
                return this;
            }

            /**
             * 实际证书文件个数
             */
            private byte[] realCertNum = null;

            /**
             * 实际证书文件个数,以二进制返回
             */
            public byte[] getRealCertNumAsBin() {
                return this.realCertNum;
            }

            /**
             * 实际证书文件个数,以字符串返回
             */
            public String getRealCertNumAsStr() {
                if(this.realCertNum == null)
                    return null;
                return Arrays.toString(this.realCertNum);
            }

            /**
             * 实际证书文件个数,以16进制返回
             */
            public String getRealCertNumAsHex() {
                if(this.realCertNum == null)
                    return null;
                return Util.bytes2HexString(this.realCertNum);
            }

            /**
             * 实际证书文件个数,设置值
             */
            public Data setRealCertNum(byte[] realCertNum) {
                // Stored by reference with no check against certAllNum or any other field.
                this.realCertNum = realCertNum;
                return this;
            }

            /**
             * 数据属性标识
             */
            private byte[] dataAttrFlag = null;

            /**
             * 数据属性标识,以二进制返回
             */
            public byte[] getDataAttrFlagAsBin() {
                return this.dataAttrFlag;
            }

            /**
             * 数据属性标识,以字符串返回
             */
            public String getDataAttrFlagAsStr() {
                if(this.dataAttrFlag == null)
                    return null;
                return Arrays.toString(this.dataAttrFlag);
            }

            /**
             * 数据属性标识,以16进制返回
             */
            public String getDataAttrFlagAsHex() {
                if(this.dataAttrFlag == null)
                    return null;
                return Util.bytes2HexString(this.dataAttrFlag);
            }

            /**
             * 数据属性标识,设置值
             */
            public Data setDataAttrFlag(byte[] dataAttrFlag) {
                // Any bytes are accepted, and null clears the field so that toSoup leaves it out.
                this.dataAttrFlag = dataAttrFlag;
                return this;
            }

            /**
             * 最大字节数
             */
            private byte[] certLenMax = null;

            /**
             * 最大字节数,以二进制返回
             */
            public byte[] getCertLenMaxAsBin() {
                return this.certLenMax;
            }

            /**
             * 最大字节数,以字符串返回
             */
            public String getCertLenMaxAsStr() {
                if(this.certLenMax == null)
                    return null;
                return Arrays.toString(this.certLenMax);
            }

            /**
             * 最大字节数,以16进制返回
             */
            public String getCertLenMaxAsHex() {
                if(this.certLenMax == null)
                    return null;
                return Util.bytes2HexString(this.certLenMax);
            }

            /**
             * 最大字节数,设置值
             */
            public Data setCertLenMax(byte[] certLenMax) {
                // Not interpreted here; there is no numeric conversion and no check against
                // certDN's length.
                this.certLenMax = certLenMax;
                return this;
            }

            /**
             * 证书DN
             */
            private byte[] certDN = null;

            /**
             * 证书DN,以二进制返回
             */
            public byte[] getCertDNAsBin() {
                return this.certDN;
            }

            /**
             * 证书DN,以字符串返回
             */
            public String getCertDNAsStr() {
                if(this.certDN == null)
                    return null;
                return Arrays.toString(this.certDN);
            }

            /**
             * 证书DN,以16进制返回
             */
            public String getCertDNAsHex() {
                if(this.certDN == null)
                    return null;
                return Util.bytes2HexString(this.certDN);
            }

            /**
             * 证书DN,设置值
             */
            public Data setCertDN(byte[] certDN) {
                // Stored as bytes with no text decoding, so getCertDNAsStr gives the
                // Arrays.toString form, not readable text.
                this.certDN = certDN;
                return this;
            }

            /**
             * Owning response, set once in the constructor and returned by closeBuilding.
             */
            private Res wrapper = null;
            public Data(Res wrapper){
                this.wrapper = wrapper;
            }

            /**
             * 结束嵌套构造
             */
            public Res closeBuilding(){
                return this.wrapper;
            }

            /**
             * Same rule as the request body: only non-null fields become entries, and a present
             * error adds error$option holding getErrorOptionIndex, which may be null.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup = new HashMap<String,Object>();
                if(this.error!=null){
                    soup.put("error", this.error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if(this.dataFlag!=null){
                    soup.put("dataFlag", this.dataFlag);
                }
                if(this.certAllNum!=null){
                    soup.put("certAllNum", this.certAllNum);
                }
                if(this.realCertNum!=null){
                    soup.put("realCertNum", this.realCertNum);
                }
                if(this.dataAttrFlag!=null){
                    soup.put("dataAttrFlag", this.dataAttrFlag);
                }
                if(this.certLenMax!=null){
                    soup.put("certLenMax", this.certLenMax);
                }
                if(this.certDN!=null){
                    soup.put("certDN", this.certDN);
                }
                return soup;
            }

            /**
             * Copies each present key from a PacketSection, and absent keys leave fields as they
             * were. A null value or a non-PacketSection value throws, and error$option is not read
             * back.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("error"))
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                if(soup.containsKey("dataFlag"))
                    this.dataFlag = ((PacketSection)soup.get("dataFlag")).getBytes();
                if(soup.containsKey("certAllNum"))
                    this.certAllNum = ((PacketSection)soup.get("certAllNum")).getBytes();
                if(soup.containsKey("realCertNum"))
                    this.realCertNum = ((PacketSection)soup.get("realCertNum")).getBytes();
                if(soup.containsKey("dataAttrFlag"))
                    this.dataAttrFlag = ((PacketSection)soup.get("dataAttrFlag")).getBytes();
                if(soup.containsKey("certLenMax"))
                    this.certLenMax = ((PacketSection)soup.get("certLenMax")).getBytes();
                if(soup.containsKey("certDN"))
                    this.certDN = ((PacketSection)soup.get("certDN")).getBytes();
                return this;
            }
        }

        /**
         * 报文长度
         */
        private byte[] length = null;

        /**
         * 报文长度,以二进制返回
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * 报文长度,以字符串返回
         */
        public String getLengthAsStr() {
            if(this.length == null)
                return null;
            return Arrays.toString(this.length);
        }

        /**
         * 报文长度,以16进制返回
         */
        public String getLengthAsHex() {
            if(this.length == null)
                return null;
            return Util.bytes2HexString(this.length);
        }

        /**
         * 报文长度,设置值
         */
        public Res setLength(byte[] length) {
            // Raw bytes with no link to the message's real size; nothing in Res computes or checks
            // it.
            this.length = length;
            return this;
        }

        /**
         * 报文头
         */
        private byte[] header = null;

        /**
         * 报文头,以二进制返回
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        /**
         * 报文头,以字符串返回
         */
        public String getHeaderAsStr() {
            if(this.header == null)
                return null;
            return Arrays.toString(this.header);
        }

        /**
         * 报文头,以16进制返回
         */
        public String getHeaderAsHex() {
            if(this.header == null)
                return null;
            return Util.bytes2HexString(this.header);
        }

        /**
         * 报文头,设置值
         */
        public Res setHeader(byte[] header) {
            this.header = header;
            return this;
        }

        /**
         * 交易码
         */
        private byte[] command = null;

        /**
         * 交易码,以二进制返回
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }

        /**
         * 交易码,以字符串返回
         */
        public String getCommandAsStr() {
            if(this.command == null)
                return null;
            return Arrays.toString(this.command);
        }

        /**
         * 交易码,以16进制返回
         */
        public String getCommandAsHex() {
            if(this.command == null)
                return null;
            return Util.bytes2HexString(this.command);
        }

        /**
         * 交易码,设置值
         */
        public Res setCommand(byte[] command) {
            // Overrides the response default hex 8009 in toSoup; null restores that default.
            this.command = command;
            return this;
        }

        /**
         * 数据域
         */
        private Data data = null;

        /**
         * 数据域,新建并设置值
         */
        public Data buildData() {
            // Discards any existing body and installs a new empty Data owned by this response.
            data = new Data(this);
            return data;
        }

        /**
         * 新建新增字段子构造器
         */
        public Data newDataBuilder(){
            // The returned Data is not stored, so getData and toSoup ignore it.
            return new Data(this);
        }

        /**
         * 获取数据域
         */
        public Data getData() {
            return data;
        }

        public Map<String,Object> toSoup(){
            Map<String,Object> soup = new HashMap<String,Object>();
            if(this.length!=null){
                soup.put("length", this.length);
            }
            if(this.header!=null){
                soup.put("header", this.header);
            }
            // The response default is hex 8009, not the request's 8008; an explicitly set command
            // overwrites it on the next line.
            soup.put("command", Util.hexString2Bytes("8009"));
            if(this.command!=null){
                soup.put("command", this.command);
            }
            if(this.data!=null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        public Res fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length"))
                this.length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header"))
                this.header = ((PacketSection)soup.get("header")).getBytes();
            // Reset before the lookup, so a map without a command key always ends with hex 8009,
            // whatever was set earlier.
            this.command = Util.hexString2Bytes("8009");
            if(soup.containsKey("command"))
                this.command = ((PacketSection)soup.get("command")).getBytes();
            if(soup.containsKey("data"))
                this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }
}
