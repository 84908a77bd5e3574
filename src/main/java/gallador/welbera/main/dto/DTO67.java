package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res share one layout: length, header and command at the top level, plus a nested Data
 * that keeps a reference to its wrapper. toSoup builds maps whose values are raw byte arrays.
 * fullFromSoup expects PacketSection values instead.
 */
public class DTO67 {

    /** 客户请求包.
     */
    public static class Req {

        /** 请求内容报文登记项.
         */
        public static class Data {

            /** 预置的算法标识.
             */
            public enum AlgOptions {
                /** <br/>3DES.*/
                OPV3DES(Util.hexString2Bytes("30")),

                /** <br/>SM4.*/
                OPVSM4(Util.hexString2Bytes("31"));

                // 枚举定义与录入函数
                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**获取枚举的二进制值.
                 * @return 枚举的二进制值.
                 */
                public byte[] getBin() {
                    // Returns the enum's own array, not a copy. Changing its bytes changes the
                    // constant for every user, including any Data that was given it through
                    // setAlg.
                    return bin;
                }
            }

            // 字段登记
            private byte[] srcKey = null;

            private byte[] aimKey = null;

            private byte[] algorithmKey = null;

            private byte[] alg = null;

            private byte[] pin = null;

            private byte[] tailSep = null;

            private byte[] tail = null;

            // 包装器相关的设置
            private Req wrapper = null;

            // 构造函数
            public Data(Req wrapper) {
                // closeBuilding returns exactly this reference, so a Data built with null returns
                // null from closeBuilding.
                this.wrapper = wrapper;
            }

            /** 读取 源密钥 - 以2进制反馈.
             * @return 源密钥的二进制数据.
             */
            public byte[] getSrcKeyAsBin() {
                return this.srcKey;
            }

            /** 读取 源密钥 - 以str(Arrays.toString())反馈.
             * @return 源密钥的Arrays字符串.
             */
            public String getSrcKeyAsStr() {
                // Arrays.toString prints signed decimal bytes. For example {0x30} prints as [48],
                // and a byte 0xFF prints as -1.
                return this.srcKey == null ? null : Arrays.toString(this.srcKey);
            }

            /** 读取 源密钥 - 以hexString反馈.
             * @return 源密钥的hx字符串.
             */
            public String getSrcKeyAsHex() {
                return this.srcKey == null ? null : Util.bytes2HexString(this.srcKey);
            }

            /** 录入函数 - 录入 源密钥.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setSrcKey(byte[] bytes) {
                // The caller's array is stored as is, not copied. Later changes to that array show
                // up in this Data and in any map built from it.
                srcKey = bytes;
                return this;
            }

            /** 读取 目的密钥密文 - 以2进制反馈.
             * @return 目的密钥密文的二进制数据.
             */
            public byte[] getAimKeyAsBin() {
                return this.aimKey;
            }

            /** 读取 目的密钥密文 - 以str(Arrays.toString())反馈.
             * @return 目的密钥密文的Arrays字符串.
             */
            public String getAimKeyAsStr() {
                return this.aimKey == null ? null : Arrays.toString(this.aimKey);
            }

            /** 读取 目的密钥密文 - 以hexString反馈.
             * @return 目的密钥密文的hx字符串.
             */
            public String getAimKeyAsHex() {
                return this.aimKey == null ? null : Util.bytes2HexString(this.aimKey);
            }

            /** 录入函数 - 录入 目的密钥密文.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setAimKey(byte[] bytes) {
                aimKey = bytes;
                return this;
            }

            /** 读取 导出密文密钥密文 - 以2进制反馈.
             * @return 导出密文密钥密文的二进制数据.
             */
            public byte[] getAlgorithmKeyAsBin() {
                return this.algorithmKey;
            }

            /** 读取 导出密文密钥密文 - 以str(Arrays.toString())反馈.
             * @return 导出密文密钥密文的Arrays字符串.
             */
            public String getAlgorithmKeyAsStr() {
                return this.algorithmKey == null ? null : Arrays.toString(this.algorithmKey);
            }

            /** 读取 导出密文密钥密文 - 以hexString反馈.
             * @return 导出密文密钥密文的hx字符串.
             */
            public String getAlgorithmKeyAsHex() {
                return this.algorithmKey == null ? null : Util.bytes2HexString(this.algorithmKey);
            }

            /** 录入函数 - 录入 导出密文密钥密文.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setAlgorithmKey(byte[] bytes) {
                algorithmKey = bytes;
                return this;
            }

            /** 读取 算法标识 - 以2进制反馈.
             * @return 算法标识的二进制数据.
             */
            public byte[] getAlgAsBin() {
                return this.alg;
            }

            /** 读取 算法标识 - 以str(Arrays.toString())反馈.
             * @return 算法标识的Arrays字符串.
             */
            public String getAlgAsStr() {
                return this.alg == null ? null : Arrays.toString(this.alg);
            }

            /** 读取 算法标识 - 以hexString反馈.
             * @return 算法标识的hx字符串.
             */
            public String getAlgAsHex() {
                return this.alg == null ? null : Util.bytes2HexString(this.alg);
            }

            /** 录入函数 - 录入 算法标识.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setAlg(byte[] bytes) {
                alg = bytes;
                return this;
            }

            /** 读取 算法标识 - 以预设的易读中文值 反馈.
             * @return 算法标识的 预设易读中文值.
             */
            public String getAlgCn() {
                if (this.alg == null) {
                    return null;
                }
                // The match is on the whole hex string, so only a one-byte alg can match. For
                // example {0x30, 0x30} gives 3030 and returns null. The preset values use digits
                // only, so the letter case of the hex output does not matter for them.
                if (("30").equals(Util.bytes2HexString(this.alg))) {
                    return "3DES";
                }
                if (("31").equals(Util.bytes2HexString(this.alg))) {
                    return "SM4";
                }
                // 没有匹配的值,返回null
                return null;
            }

            /** 读取 算法标识 - 以预设的枚举索引反馈.
             * @return 算法标识的 预设枚举索引.
             */
            public Integer getAlgOptionIndex() {
                // The indexes returned here equal the ordinals of AlgOptions, OPV3DES at 0 and
                // OPVSM4 at 1. Reordering the enum or adding a constant requires matching changes
                // here and in getAlgCn.
                if (this.alg == null) {
                    return null;
                }
                if (("30").equals(Util.bytes2HexString(this.alg))) {
                    return 0;
                }
                if (("31").equals(Util.bytes2HexString(this.alg))) {
                    return 1;
                }
                // 没有匹配的值,返回null
                return null;
            }

            /** 读取 密钥密码 - 以2进制反馈.
             * @return 密钥密码的二进制数据.
             */
            public byte[] getPinAsBin() {
                return this.pin;
            }

            /** 读取 密钥密码 - 以str(Arrays.toString())反馈.
             * @return 密钥密码的Arrays字符串.
             */
            public String getPinAsStr() {
                return this.pin == null ? null : Arrays.toString(this.pin);
            }

            /** 读取 密钥密码 - 以hexString反馈.
             * @return 密钥密码的hx字符串.
             */
            public String getPinAsHex() {
                return this.pin == null ? null : Util.bytes2HexString(this.pin);
            }

            /** 录入函数 - 录入 密钥密码.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setPin(byte[] bytes) {
                pin = bytes;
                return this;
            }

            /** 读取 结尾分隔符 - 以2进制反馈.
             * @return 结尾分隔符的二进制数据.
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            /** 读取 结尾分隔符 - 以str(Arrays.toString())反馈.
             * @return 结尾分隔符的Arrays字符串.
             */
            public String getTailSepAsStr() {
                return this.tailSep == null ? null : Arrays.toString(this.tailSep);
            }

            /** 读取 结尾分隔符 - 以hexString反馈.
             * @return 结尾分隔符的hx字符串.
             */
            public String getTailSepAsHex() {
                return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep);
            }

            /** 录入函数 - 录入 结尾分隔符.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            /** 读取 尾部信息 - 以2进制反馈.
             * @return 尾部信息的二进制数据.
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }

            /** 读取 尾部信息 - 以str(Arrays.toString())反馈.
             * @return 尾部信息的Arrays字符串.
             */
            public String getTailAsStr() {
                return this.tail == null ? null : Arrays.toString(this.tail);
            }

            /** 读取 尾部信息 - 以hexString反馈.
             * @return 尾部信息的hx字符串.
             */
            public String getTailAsHex() {
                return this.tail == null ? null : Util.bytes2HexString(this.tail);
            }

            /** 录入函数 - 录入 尾部信息.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /** Data.Builder回到包装器.
             * @return 包装器(Req), 代表<b>完成内容登记</b>.
             */
            public Req closeBuilding() {
                // Returns the wrapper without attaching this Data to it. Only a Data obtained from
                // buildData is the one the wrapper serialises.
                return wrapper;
            }

            /** 获取 Data 的map反馈.
             * @return Data的map反馈
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // 对于一般字段,只能自己先判断null
                if (srcKey != null) {
                    soup.put("srcKey", this.srcKey);
                }
                if (aimKey != null) {
                    soup.put("aimKey", this.aimKey);
                }
                if (algorithmKey != null) {
                    // The map key is capitalised, unlike the field name. fullFromSoup reads the
                    // same spelling, so a rename must change both places.
                    soup.put("AlgorithmKey", this.algorithmKey);
                }
                // 对于设置了备选项的,同时记录枚举索引
                if (alg != null) {
                    soup.put("alg", this.alg);
                    // This key holds the enum index from getAlgOptionIndex. It is null for unknown
                    // bytes, which HashMap accepts. It is only written when alg itself is present.
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (pin != null) {
                    soup.put("pin", this.pin);
                }
                // The default goes in first and a set field overwrites it, so the map always has a
                // tailSep entry, even when the field is null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (tail != null) {
                    soup.put("tail", this.tail);
                }

                // soup 返回
                return soup;
            }

            /** 用 Data 的map登记填充Data.
             * @param soup - 完全装载当前data的map - 其value通常 应该是 PacketSection
             * @return 填充好的Data的引用
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // 对于所有不是默认值的字段,需要自己判断soup是否包含
                if (soup.containsKey("srcKey")) {
                    // Every value read here is cast to PacketSection. A map holding byte arrays,
                    // such as the one toSoup returns, throws ClassCastException. A key present
                    // with a null value throws NullPointerException on getBytes.
                    this.srcKey = ((PacketSection) soup.get("srcKey")).getBytes();
                }
                if (soup.containsKey("aimKey")) {
                    this.aimKey = ((PacketSection) soup.get("aimKey")).getBytes();
                }
                if (soup.containsKey("AlgorithmKey")) {
                    // The key must match the spelling that toSoup writes.
                    this.algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if (soup.containsKey("pin")) {
                    this.pin = ((PacketSection) soup.get("pin")).getBytes();
                }
                // 对于所有有默认值的,先填入默认值
                this.tailSep = Util.hexString2Bytes("3139");
                // tailSep is reset to the default bytes 3139 before the check. Unlike the fields
                // above, it never keeps a value from earlier use of this Data.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // 小数据包返回
                return this;
            }

        }


        // 字段登记
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        private Data data = null;

        // 字段获取设置
        /** 读取 请求数据总长度 - 以2进制反馈.
         * @return 请求数据总长度的二进制数据.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /** 读取 请求数据总长度 - 以str(Arrays.toString())反馈.
         * @return 请求数据总长度的Arrays字符串.
         */
        public String getLengthAsStr() {
            return this.length == null ? null : Arrays.toString(this.length);
        }

        /** 读取 请求数据总长度 - 以hexString反馈.
         * @return 请求数据总长度的hx字符串.
         */
        public String getLengthAsHex() {
            return this.length == null ? null : Util.bytes2HexString(this.length);
        }

        /** 录入函数 - 录入 请求数据总长度.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Req</b>的引用
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /** 读取 包头 - 以2进制反馈.
         * @return 包头的二进制数据.
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        /** 读取 包头 - 以str(Arrays.toString())反馈.
         * @return 包头的Arrays字符串.
         */
        public String getHeaderAsStr() {
            return this.header == null ? null : Arrays.toString(this.header);
        }

        /** 读取 包头 - 以hexString反馈.
         * @return 包头的hx字符串.
         */
        public String getHeaderAsHex() {
            return this.header == null ? null : Util.bytes2HexString(this.header);
        }

        /** 录入函数 - 录入 包头.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Req</b>的引用
         */
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /** 读取 指令码 - 以2进制反馈.
         * @return 指令码的二进制数据.
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /** 读取 指令码 - 以str(Arrays.toString())反馈.
         * @return 指令码的Arrays字符串.
         */
        public String getCommandAsStr() {
            return this.command == null ? null : Arrays.toString(this.command);
        }

        /** 读取 指令码 - 以hexString反馈.
         * @return 指令码的hx字符串.
         */
        public String getCommandAsHex() {
            return this.command == null ? null : Util.bytes2HexString(this.command);
        }

        /** 录入函数 - 录入 指令码.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Req</b>的引用
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        // 获取 ReqData的流程
        public Data buildData() {
            // Each call replaces the attached Data, so fields set on an earlier builder are no
            // longer serialised.
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            // The new Data points back to this Req, but it is not attached, so toSoup and getData
            // never see it. closeBuilding still returns this Req.
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /** Req的序列化.
         * @return Req的Map反馈.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            // 对于手动录入的字段,只能自行判断null
            if (length != null) {
                // length is stored exactly as set. Nothing here derives it from the size of the
                // other fields, so the caller must keep it consistent.
                soup.put("length", this.length);
            }
            if (header != null) {
                soup.put("header", this.header);
            }
            // 对于有默认值的字段,先填入默认值
            soup.put("command", Util.hexString2Bytes("3637"));
            // When command is unset, the map still carries the default bytes 3637. An explicitly
            // set command replaces them.
            if (command != null) {
                soup.put("command", this.command);
            }
            // data独立一部分
            if (data != null) {
                // Data is serialised as its own nested map under one key, not merged into this
                // map.
                soup.put("data", data.toSoup());
            }
            // soup 返回
            return soup;
        }

        /** 反序列化,用Map填充已有的创建好的Req.
         * @param soup - 装载当前Req内容的Map(除data以外的,直接填入PacketSection)
         * @return 填充后的Req引用
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            // 对于所有不是默认值的,需要自己判断soup是否含有值
            if (soup.containsKey("length")) {
                // length is taken from the section as is and is not checked against the rest of
                // the packet.
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // 对于所有默认值,先填入默认值
            this.command = Util.hexString2Bytes("3637");
            // The default bytes 3637 are written first, so command is never left null or holding
            // an earlier value after this call.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // data 需要执行独立处理
            if (soup.containsKey("data")) {
                // The nested map is cast without type checks, so its values are only checked when
                // Data.fullFromSoup casts them. A new Data replaces any Data already attached. If
                // the key is absent, the current Data stays.
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }

            // 请求包返回
            return this;
        }
    }

    /** 响应数据存放地.
     */
    public static class Res {

        /** 响应数据报文登记项.
         */
        public static class Data {

            /** 预置的错误码.
             */
            public enum ErrorOptions {
                /** 00无错误.*/
                OPV无错误(Util.hexString2Bytes("3030")),

                /** 13LMK错误.*/
                OPVLMK错误(Util.hexString2Bytes("3133")),

                /** 15输入数据错.*/
                OPV输入数据错(Util.hexString2Bytes("3135")),

                /** 17不在授权状态.*/
                OPV不在授权状态(Util.hexString2Bytes("3137"));

                // 枚举定义与录入函数
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**获取枚举的二进制值.
                 * @return 枚举的二进制值.
                 */
                public byte[] getBin() {
                    // Returns the enum's own array, not a copy. Writing into it alters the
                    // constant everywhere it is used.
                    return bin;
                }
            }

            // 字段登记
            private byte[] error = null;

            private byte[] info = null;

            private byte[] tailSep = null;

            private byte[] tail = null;
            // 包装器相关的设置
            private Res wrapper = null;

            // 构造函数
            public Data(Res wrapper) {
                // closeBuilding returns exactly this reference, so a Data built with null returns
                // null from closeBuilding.
                this.wrapper = wrapper;
            }

            /** 读取 错误码 - 以2进制反馈.
             * @return 错误码的二进制数据.
             */
            public byte[] getErrorAsBin() {
                return this.error;
            }

            /** 读取 错误码 - 以str(Arrays.toString())反馈.
             * @return 错误码的Arrays字符串.
             */
            public String getErrorAsStr() {
                return this.error == null ? null : Arrays.toString(this.error);
            }

            /** 读取 错误码 - 以hexString反馈.
             * @return 错误码的hx字符串.
             */
            public String getErrorAsHex() {
                return this.error == null ? null : Util.bytes2HexString(this.error);
            }

            /** 录入函数 - 录入 错误码.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /** 读取 错误码 - 以预设的易读中文值 反馈.
             * @return 错误码的 预设易读中文值.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                // Only an exact two-byte value matches. A one-byte {0x30} gives 30, which matches
                // nothing and returns null.
                if (("3030").equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if (("3133").equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if (("3135").equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if (("3137").equals(Util.bytes2HexString(this.error))) {
                    return "不在授权状态";
                }
                // 没有匹配的值,返回null
                return null;
            }

            /** 读取 错误码 - 以预设的枚举索引反馈.
             * @return 错误码的 预设枚举索引.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                // The returned indexes follow the declaration order of ErrorOptions, from 0 for
                // OPV无错误 to 3 for OPV不在授权状态. Reordering the enum requires changing these values
                // and getErrorCn together.
                if (("3030").equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if (("3133").equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if (("3135").equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if (("3137").equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                // 没有匹配的值,返回null
                return null;
            }

            /** 读取 输出信息 - 以2进制反馈.
             * @return 输出信息的二进制数据.
             */
            public byte[] getInfoAsBin() {
                return this.info;
            }

            /** 读取 输出信息 - 以str(Arrays.toString())反馈.
             * @return 输出信息的Arrays字符串.
             */
            public String getInfoAsStr() {
                return this.info == null ? null : Arrays.toString(this.info);
            }

            /** 读取 输出信息 - 以hexString反馈.
             * @return 输出信息的hx字符串.
             */
            public String getInfoAsHex() {
                return this.info == null ? null : Util.bytes2HexString(this.info);
            }

            /** 录入函数 - 录入 输出信息.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setInfo(byte[] bytes) {
                info = bytes;
                return this;
            }

            /** 读取 结尾分隔符 - 以2进制反馈.
             * @return 结尾分隔符的二进制数据.
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            /** 读取 结尾分隔符 - 以str(Arrays.toString())反馈.
             * @return 结尾分隔符的Arrays字符串.
             */
            public String getTailSepAsStr() {
                return this.tailSep == null ? null : Arrays.toString(this.tailSep);
            }

            /** 读取 结尾分隔符 - 以hexString反馈.
             * @return 结尾分隔符的hx字符串.
             */
            public String getTailSepAsHex() {
                return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep);
            }

            /** 录入函数 - 录入 结尾分隔符.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            /** 读取 尾部信息 - 以2进制反馈.
             * @return 尾部信息的二进制数据.
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }

            /** 读取 尾部信息 - 以str(Arrays.toString())反馈.
             * @return 尾部信息的Arrays字符串.
             */
            public String getTailAsStr() {
                return this.tail == null ? null : Arrays.toString(this.tail);
            }

            /** 读取 尾部信息 - 以hexString反馈.
             * @return 尾部信息的hx字符串.
             */
            public String getTailAsHex() {
                return this.tail == null ? null : Util.bytes2HexString(this.tail);
            }

            /** 录入函数 - 录入 尾部信息.
             * @param bytes - 用于登记到当前字段
             * @return - 数据报<b>当前Data</b>的引用
             */
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /** Data.Builder回到包装器.
             * @return 包装器(Res), 代表<b>完成内容登记</b>.
             */
            public Res closeBuilding() {
                // Returns the wrapper without attaching this Data to it. Only a Data from
                // buildData is the one serialised by Res.toSoup.
                return wrapper;
            }

            /** 获取 Data 的map反馈.
             * @return Data的map反馈
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // 对于设置了备选项的,同时记录枚举索引
                if (error != null) {
                    soup.put("error", this.error);
                    // This key holds the index from getErrorOptionIndex. It is null when the bytes
                    // match no preset code, which HashMap allows.
                    soup.put("error$option", getErrorOptionIndex());
                }
                // 对于一般字段,只能自己先判断null
                if (info != null) {
                    soup.put("info", this.info);
                }
                // The default goes in first and a set field overwrites it, so the map always has a
                // tailSep entry.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }
                if (tail != null) {
                    soup.put("tail", this.tail);
                }
                // soup 返回
                return soup;
            }

            /** 用 Data 的map登记填充Data.
             * @param soup - 完全装载当前data的map - 其value通常 应该是 PacketSection
             * @return 填充好的Data的引用
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // 对于所有不是默认值的字段,需要自己判断soup是否包含
                if (soup.containsKey("error")) {
                    // Each value is cast to PacketSection. A byte array value throws
                    // ClassCastException, and a null value throws NullPointerException.
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("info")) {
                    this.info = ((PacketSection) soup.get("info")).getBytes();
                }
                // 对于所有有默认值的,先填入默认值
                this.tailSep = Util.hexString2Bytes("3139");
                // tailSep is reset to the default bytes 3139 before the check, so it never keeps
                // an earlier value. error and info keep their old values when their keys are
                // absent.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                // 小数据包返回
                return this;
            }

        }

        // 字段登记
        private byte[] length = null;

        private byte[] header = null;

        private byte[] command = null;

        private Data data = null;

        // 字段获取设置
        /** 读取 响应数据总长度 - 以2进制反馈.
         * @return 响应数据总长度的二进制数据.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        /** 读取 响应数据总长度 - 以str(Arrays.toString())反馈.
         * @return 响应数据总长度的Arrays字符串.
         */
        public String getLengthAsStr() {
            return this.length == null ? null : Arrays.toString(this.length);
        }

        /** 读取 响应数据总长度 - 以hexString反馈.
         * @return 响应数据总长度的hx字符串.
         */
        public String getLengthAsHex() {
            return this.length == null ? null : Util.bytes2HexString(this.length);
        }

        /** 录入函数 - 录入 响应数据总长度.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Res</b>的引用
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /** 读取 包头 - 以2进制反馈.
         * @return 包头的二进制数据.
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        /** 读取 包头 - 以str(Arrays.toString())反馈.
         * @return 包头的Arrays字符串.
         */
        public String getHeaderAsStr() {
            return this.header == null ? null : Arrays.toString(this.header);
        }

        /** 读取 包头 - 以hexString反馈.
         * @return 包头的hx字符串.
         */
        public String getHeaderAsHex() {
            return this.header == null ? null : Util.bytes2HexString(this.header);
        }

        /** 录入函数 - 录入 包头.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Res</b>的引用
         */
        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /** 读取 指令码 - 以2进制反馈.
         * @return 指令码的二进制数据.
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /** 读取 指令码 - 以str(Arrays.toString())反馈.
         * @return 指令码的Arrays字符串.
         */
        public String getCommandAsStr() {
            return this.command == null ? null : Arrays.toString(this.command);
        }

        /** 读取 指令码 - 以hexString反馈.
         * @return 指令码的hx字符串.
         */
        public String getCommandAsHex() {
            return this.command == null ? null : Util.bytes2HexString(this.command);
        }

        /** 录入函数 - 录入 指令码.
         * @param bytes - 用于登记到当前字段
         * @return - 数据报<b>当前Res</b>的引用
         */
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        // 获取 ResData的流程
        public Data buildData() {
            // Each call replaces the attached Data. Fields set through an earlier builder no
            // longer appear in toSoup.
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            // The Data is not attached to this Res, so toSoup and getData never see it.
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /** Res的序列化.
         * @return Res的Map反馈.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            // 对于手动录入的字段,只能自行判断null
            if (length != null) {
                soup.put("length", this.length);
            }
            if (header != null) {
                soup.put("header", this.header);
            }
            // 对于有默认值的字段,先填入默认值
            soup.put("command", Util.hexString2Bytes("3638"));
            // When command is unset, the default bytes 3638 are written. These differ from the
            // 3637 that Req uses.
            if (command != null) {
                soup.put("command", this.command);
            }
            // data独立一部分
            if (data != null) {
                // Data is serialised as its own nested map under one key, not merged into this
                // map.
                soup.put("data", data.toSoup());
            }
            // soup 返回
            return soup;
        }

        /** 反序列化,用Map填充已有的创建好的Res.
         * @param soup - 装载当前Res内容的Map(除data以外的,直接填入PacketSection)
         * @return 填充后的Res引用
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            // 对于所有不是默认值的,需要自己判断soup是否含有值
            if (soup.containsKey("length")) {
                // Each value is cast to PacketSection. A byte array value throws
                // ClassCastException, and a null value throws NullPointerException.
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // 对于所有默认值,先填入默认值
            this.command = Util.hexString2Bytes("3638");
            // The default bytes 3638 are written first, so command is never left null or holding
            // an earlier value after this call.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // data 需要执行独立处理
            if (soup.containsKey("data")) {
                // The nested map is cast without type checks. A new Data replaces any Data already
                // attached, and one built earlier through buildData is dropped. If the key is
                // absent, the current Data stays.
                this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            }

            // 响应包返回
            return this;
        }
    }


}
