/*
 * Models one command exchange as two data holders: Req, whose command defaults to hex 0103 and
 * whose payload is a priKeyIndex, and Res, whose command defaults to hex 0104 and whose payload is
 * an error code. Each holder keeps length, header and command as raw byte arrays, with fluent
 * setters and getters that give the bytes as they are, as a decimal list or as hex text from Util.
 * toSoup flattens a holder into a string-keyed map and nests its Data as a map of its own under
 * "data". fullFromSoup fills a holder from a map whose leaf values must be PacketSection objects.
 * Each Data is created by its parent and keeps a back reference, so closeBuilding returns to the
 * parent in a builder chain.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields or methods of its own; it only groups the request holder and the response holder
 * so both sides of the exchange are found under one name.
 */
public class DTO0103 {

    /**
     * Request holder; all four parts start null, and nothing here checks that length or header
     * agree with the bytes that are set.
     */
    public static class Req {
        /**
         * A null part is left out of the toSoup map, except command, which falls back to the
         * default bytes.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Assigned only by buildData or fullFromSoup; a Data made by newDataBuilder never lands
         * here.
         */
        private Data data = null;

        /**
         * Request payload with a single byte-array field; its wrapper is fixed at construction and
         * cannot be changed later.
         */
        public static class Data {
            private byte[] priKeyIndex = null;
            /**
             * Back reference to the owning Req; closeBuilding returns it so a chain can continue
             * on the parent.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, so writing into it changes what a later
             * toSoup emits.
             */
            public byte[] getPriKeyIndexAsBin() {
                return priKeyIndex;
            }

            /**
             * Arrays.toString prints signed decimal values, for example {0x01, 0x0F} gives "[1,
             * 15]" and a byte 0xFF shows as -1.
             */
            public String getPriKeyIndexAsStr() {
                if (priKeyIndex == null) {
                    return null;
                }
                return Arrays.toString(priKeyIndex);
            }
            public String getPriKeyIndexAsHex() {
                if (priKeyIndex == null) {
                    return null;
                }
                return Util.bytes2HexString(priKeyIndex);
            }
            /**
             * Keeps the caller's array by reference; passing null clears the field, so toSoup then
             * leaves the key out.
             */
            public Data setPriKeyIndex(byte[] bytes) {
                priKeyIndex = bytes;
                return this;
            }

            /**
             * Ends a builder chain, for example req.buildData().setPriKeyIndex(k).closeBuilding()
             * gives back the same Req, which now holds this Data.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Only a non-null priKeyIndex adds a key, so an unset payload yields an empty map,
             * which Req.toSoup still nests under "data".
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (priKeyIndex != null) {
                    soup.put("priKeyIndex", priKeyIndex);
                }

                return soup;
            }

            /**
             * A present key must map to a PacketSection, or the cast throws ClassCastException; a
             * present key with a null value fails on getBytes; a missing key keeps the current
             * value.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("priKeyIndex")) {
                    priKeyIndex = ((PacketSection) soup.get("priKeyIndex")).getBytes();
                }

                return this;
            }
        }



        /**
         * The three getters for each part share one pattern: the raw array, a decimal list, or hex
         * text, with null returned by the text forms when the part is unset.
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

        /**
         * Returns this so setters chain, as in new Req().setLength(a).setHeader(b).setCommand(c);
         * the array is stored by reference.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }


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
         * Stored as given with no length check; a null header is simply omitted from toSoup.
         */
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }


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
         * Setting null here does not remove the command from toSoup, which then emits the default
         * 0103 bytes.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Replaces any existing data with a fresh empty Data, so calling it twice discards
         * whatever was set through the first one.
         */
        public Data buildData() {

            data = new Data(this);

            return data;
        }
        /**
         * The returned Data points back to this Req but is not stored in data, so values set on it
         * reach neither getData nor toSoup.
         */
        public Data newDataBuilder() {

            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Values placed here are raw byte arrays, not PacketSection objects, and the payload goes
         * in as a nested map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // The default is put first and then overwritten, so the "command" key is always
            // present: with command null it holds the 0103 bytes, and with command {0x02, 0x01} it
            // holds those two bytes.
            soup.put("command", Util.hexString2Bytes("0103"));
            if (command != null) {
                soup.put("command", command);
            }

            // An empty Data still produces a "data" key mapping to an empty map; only a null data
            // leaves the key out.
            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Every value read must be a PacketSection, and "data" must map to a Map; absent keys
         * leave length, header and data as they were before the call.
         */
        public Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Reset before the key check, so after this call command is never null, and a value
            // from an earlier setCommand is lost when the map lacks "command".
            command = Util.hexString2Bytes("0103");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            // Each call builds a new Data, replacing the previous one; the nested map is cast
            // without a check, so a non-map value throws ClassCastException.
            if (soup.containsKey("data")) {
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }



    /**
     * Response holder with the same shape as Req, but its payload is an error code and its default
     * command is 0104.
     */
    public static class Res {
        /**
         * Response payload holding one error value, plus lookups that turn the error bytes into a
         * text or an index into ErrorOptions.
         */
        public static class Data {
            
            /**
             * Forty-eight constants whose bin values run 0001 to 0030 in order, so each ordinal
             * equals its code minus one, for example bin 000B is ordinal 10.
             */
            public enum ErrorOptions {
                
                OPV未知错误(Util.hexString2Bytes("0001")),
                OPV不支持的接口调用(Util.hexString2Bytes("0002")),
                OPV与设备通信失败(Util.hexString2Bytes("0003")),
                OPV运算模块无响应(Util.hexString2Bytes("0004")),
                OPV打开设备失败(Util.hexString2Bytes("0005")),
                OPV创建会话失败(Util.hexString2Bytes("0006")),
                OPV无私钥使用权限(Util.hexString2Bytes("0007")),
                OPV不存在的密钥调用(Util.hexString2Bytes("0008")),
                OPV不支持的算法调用(Util.hexString2Bytes("0009")),
                OPV不支持的算法模式调用(Util.hexString2Bytes("000A")),
                OPV公钥运算失败(Util.hexString2Bytes("000B")),
                OPV私钥运算失败(Util.hexString2Bytes("000C")),
                OPV签名运算失败(Util.hexString2Bytes("000D")),
                OPV验证签名失败(Util.hexString2Bytes("000E")),
                OPV对称算法运算失败(Util.hexString2Bytes("000F")),
                OPV多步运算步骤错误(Util.hexString2Bytes("0010")),
                OPV文件长度超出限制(Util.hexString2Bytes("0011")),
                OPV指定的文件不存在(Util.hexString2Bytes("0012")),
                OPV文件起始位置错误(Util.hexString2Bytes("0013")),
                OPV密钥类型错误(Util.hexString2Bytes("0014")),
                OPV密钥错误(Util.hexString2Bytes("0015")),
                OPVECC加密数据错误(Util.hexString2Bytes("0016")),
                OPV随机数产生失败(Util.hexString2Bytes("0017")),
                OPV私钥使用权限获取失败(Util.hexString2Bytes("0018")),
                OPVMAC运算失败(Util.hexString2Bytes("0019")),
                OPV指定文件已存在(Util.hexString2Bytes("001A")),
                OPV文件写入失败(Util.hexString2Bytes("001B")),
                OPV存储空间不足(Util.hexString2Bytes("001C")),
                OPV输入参数错误(Util.hexString2Bytes("001D")),
                OPV输出参数错误(Util.hexString2Bytes("001E")),
                OPV文件读取失败(Util.hexString2Bytes("001F")),
                OPV密钥协商错误(Util.hexString2Bytes("0020")),
                OPV权限不足(Util.hexString2Bytes("0021")),
                OPV索引错误(Util.hexString2Bytes("0022")),
                OPV密钥长度错误(Util.hexString2Bytes("0023")),
                OPV数据长度错误(Util.hexString2Bytes("0024")),
                OPV私钥授权码长度错误(Util.hexString2Bytes("0025")),
                OPV私钥授权码错误(Util.hexString2Bytes("0026")),
                OPV文件为空(Util.hexString2Bytes("0027")),
                OPV处于错误状态(Util.hexString2Bytes("0028")),
                OPV处于初始状态(Util.hexString2Bytes("0029")),
                OPV私钥使用权限释放失败(Util.hexString2Bytes("002A")),
                OPV签名公钥导出失败(Util.hexString2Bytes("002B")),
                OPV加密公钥导出失败(Util.hexString2Bytes("002C")),
                OPV密钥对生成失败(Util.hexString2Bytes("002D")),
                OPV会话密钥生成失败(Util.hexString2Bytes("002E")),
                OPV导入密钥失败(Util.hexString2Bytes("002F")),
                OPV数字信封转换失败(Util.hexString2Bytes("0030"));

                /**
                 * getBin hands out this shared array, so writing into it changes the constant's
                 * value for every user of the enum.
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
             * Lookups match it against four-character hex texts, so an error of any other length
             * matches no known code.
             */
            private byte[] error = null;
            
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
            /**
             * Accepts any bytes, including ones outside ErrorOptions; unknown codes only show up
             * as null from the lookup methods.
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }
            /**
             * Converts error to hex text for each test and returns the text that matches the
             * ErrorOptions name after its OPV prefix, or null when error is null or matches no
             * code.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }

                // Matching is an exact string comparison, so it relies on Util.bytes2HexString
                // producing the same width and letter case as these literals; a lowercase result
                // would match none of the codes with letters, such as 000A.
                if ("0001".equals(Util.bytes2HexString(error))) {
                    return "未知错误";
                }
                if ("0002".equals(Util.bytes2HexString(error))) {
                    return "不支持的接口调用";
                }
                if ("0003".equals(Util.bytes2HexString(error))) {
                    return "与设备通信失败";
                }
                if ("0004".equals(Util.bytes2HexString(error))) {
                    return "运算模块无响应";
                }
                if ("0005".equals(Util.bytes2HexString(error))) {
                    return "打开设备失败";
                }
                if ("0006".equals(Util.bytes2HexString(error))) {
                    return "创建会话失败";
                }
                if ("0007".equals(Util.bytes2HexString(error))) {
                    return "无私钥使用权限";
                }
                if ("0008".equals(Util.bytes2HexString(error))) {
                    return "不存在的密钥调用";
                }
                if ("0009".equals(Util.bytes2HexString(error))) {
                    return "不支持的算法调用";
                }
                if ("000A".equals(Util.bytes2HexString(error))) {
                    return "不支持的算法模式调用";
                }
                if ("000B".equals(Util.bytes2HexString(error))) {
                    return "公钥运算失败";
                }
                if ("000C".equals(Util.bytes2HexString(error))) {
                    return "私钥运算失败";
                }
                if ("000D".equals(Util.bytes2HexString(error))) {
                    return "签名运算失败";
                }
                if ("000E".equals(Util.bytes2HexString(error))) {
                    return "验证签名失败";
                }
                if ("000F".equals(Util.bytes2HexString(error))) {
                    return "对称算法运算失败";
                }
                if ("0010".equals(Util.bytes2HexString(error))) {
                    return "多步运算步骤错误";
                }
                if ("0011".equals(Util.bytes2HexString(error))) {
                    return "文件长度超出限制";
                }
                if ("0012".equals(Util.bytes2HexString(error))) {
                    return "指定的文件不存在";
                }
                if ("0013".equals(Util.bytes2HexString(error))) {
                    return "文件起始位置错误";
                }
                if ("0014".equals(Util.bytes2HexString(error))) {
                    return "密钥类型错误";
                }
                if ("0015".equals(Util.bytes2HexString(error))) {
                    return "密钥错误";
                }
                if ("0016".equals(Util.bytes2HexString(error))) {
                    return "ECC加密数据错误";
                }
                if ("0017".equals(Util.bytes2HexString(error))) {
                    return "随机数产生失败";
                }
                if ("0018".equals(Util.bytes2HexString(error))) {
                    return "私钥使用权限获取失败";
                }
                if ("0019".equals(Util.bytes2HexString(error))) {
                    return "MAC运算失败";
                }
                if ("001A".equals(Util.bytes2HexString(error))) {
                    return "指定文件已存在";
                }
                if ("001B".equals(Util.bytes2HexString(error))) {
                    return "文件写入失败";
                }
                if ("001C".equals(Util.bytes2HexString(error))) {
                    return "存储空间不足";
                }
                if ("001D".equals(Util.bytes2HexString(error))) {
                    return "输入参数错误";
                }
                if ("001E".equals(Util.bytes2HexString(error))) {
                    return "输出参数错误";
                }
                if ("001F".equals(Util.bytes2HexString(error))) {
                    return "文件读取失败";
                }
                if ("0020".equals(Util.bytes2HexString(error))) {
                    return "密钥协商错误";
                }
                if ("0021".equals(Util.bytes2HexString(error))) {
                    return "权限不足";
                }
                if ("0022".equals(Util.bytes2HexString(error))) {
                    return "索引错误";
                }
                if ("0023".equals(Util.bytes2HexString(error))) {
                    return "密钥长度错误";
                }
                if ("0024".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                if ("0025".equals(Util.bytes2HexString(error))) {
                    return "私钥授权码长度错误";
                }
                if ("0026".equals(Util.bytes2HexString(error))) {
                    return "私钥授权码错误";
                }
                if ("0027".equals(Util.bytes2HexString(error))) {
                    return "文件为空";
                }
                if ("0028".equals(Util.bytes2HexString(error))) {
                    return "处于错误状态";
                }
                if ("0029".equals(Util.bytes2HexString(error))) {
                    return "处于初始状态";
                }
                if ("002A".equals(Util.bytes2HexString(error))) {
                    return "私钥使用权限释放失败";
                }
                if ("002B".equals(Util.bytes2HexString(error))) {
                    return "签名公钥导出失败";
                }
                if ("002C".equals(Util.bytes2HexString(error))) {
                    return "加密公钥导出失败";
                }
                if ("002D".equals(Util.bytes2HexString(error))) {
                    return "密钥对生成失败";
                }
                if ("002E".equals(Util.bytes2HexString(error))) {
                    return "会话密钥生成失败";
                }
                if ("002F".equals(Util.bytes2HexString(error))) {
                    return "导入密钥失败";
                }
                if ("0030".equals(Util.bytes2HexString(error))) {
                    return "数字信封转换失败";
                }

                // Reached for codes outside 0001 to 0030, such as 0000 or 0031, and for errors of
                // another length.
                return null;
            }
            
            /**
             * Gives the ErrorOptions ordinal for the stored code: bytes {0x00, 0x0B} give "000B"
             * and return 10, which is the position of the constant whose bin is 000B in
             * ErrorOptions.values().
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }

                if ("0001".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("0002".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("0003".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("0004".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("0005".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("0006".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("0007".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("0008".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("0009".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("000A".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                if ("000B".equals(Util.bytes2HexString(error))) {
                    return 10;
                }
                if ("000C".equals(Util.bytes2HexString(error))) {
                    return 11;
                }
                if ("000D".equals(Util.bytes2HexString(error))) {
                    return 12;
                }
                if ("000E".equals(Util.bytes2HexString(error))) {
                    return 13;
                }
                if ("000F".equals(Util.bytes2HexString(error))) {
                    return 14;
                }
                if ("0010".equals(Util.bytes2HexString(error))) {
                    return 15;
                }
                if ("0011".equals(Util.bytes2HexString(error))) {
                    return 16;
                }
                if ("0012".equals(Util.bytes2HexString(error))) {
                    return 17;
                }
                if ("0013".equals(Util.bytes2HexString(error))) {
                    return 18;
                }
                if ("0014".equals(Util.bytes2HexString(error))) {
                    return 19;
                }
                if ("0015".equals(Util.bytes2HexString(error))) {
                    return 20;
                }
                if ("0016".equals(Util.bytes2HexString(error))) {
                    return 21;
                }
                if ("0017".equals(Util.bytes2HexString(error))) {
                    return 22;
                }
                if ("0018".equals(Util.bytes2HexString(error))) {
                    return 23;
                }
                if ("0019".equals(Util.bytes2HexString(error))) {
                    return 24;
                }
                if ("001A".equals(Util.bytes2HexString(error))) {
                    return 25;
                }
                if ("001B".equals(Util.bytes2HexString(error))) {
                    return 26;
                }
                if ("001C".equals(Util.bytes2HexString(error))) {
                    return 27;
                }
                if ("001D".equals(Util.bytes2HexString(error))) {
                    return 28;
                }
                if ("001E".equals(Util.bytes2HexString(error))) {
                    return 29;
                }
                if ("001F".equals(Util.bytes2HexString(error))) {
                    return 30;
                }
                if ("0020".equals(Util.bytes2HexString(error))) {
                    return 31;
                }
                if ("0021".equals(Util.bytes2HexString(error))) {
                    return 32;
                }
                if ("0022".equals(Util.bytes2HexString(error))) {
                    return 33;
                }
                if ("0023".equals(Util.bytes2HexString(error))) {
                    return 34;
                }
                if ("0024".equals(Util.bytes2HexString(error))) {
                    return 35;
                }
                if ("0025".equals(Util.bytes2HexString(error))) {
                    return 36;
                }
                if ("0026".equals(Util.bytes2HexString(error))) {
                    return 37;
                }
                if ("0027".equals(Util.bytes2HexString(error))) {
                    return 38;
                }
                if ("0028".equals(Util.bytes2HexString(error))) {
                    return 39;
                }
                if ("0029".equals(Util.bytes2HexString(error))) {
                    return 40;
                }
                if ("002A".equals(Util.bytes2HexString(error))) {
                    return 41;
                }
                if ("002B".equals(Util.bytes2HexString(error))) {
                    return 42;
                }
                if ("002C".equals(Util.bytes2HexString(error))) {
                    return 43;
                }
                if ("002D".equals(Util.bytes2HexString(error))) {
                    return 44;
                }
                if ("002E".equals(Util.bytes2HexString(error))) {
                    return 45;
                }
                if ("002F".equals(Util.bytes2HexString(error))) {
                    return 46;
                }
                if ("0030".equals(Util.bytes2HexString(error))) {
                    return 47;
                }

                // Null here means the code is unknown, as opposed to the null returned above for
                // an unset error.
                return null;
            }

            /**
             * Returns the Res that created this Data, whether or not that Res stores it in its
             * data field.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * The index is computed at write time, so it always matches the bytes put beside it.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                
                if (error != null) {
                    soup.put("error", error);
                    // For an unknown code this puts a null value, which HashMap allows, so the key
                    // is present even though no option matches.
                    soup.put("error$option", getErrorOptionIndex());
                }
                
                return soup;
            }

            /**
             * Reads only "error"; the "error$option" key that toSoup writes is ignored here, and
             * the index is derived from the bytes when asked.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    // The value must be a PacketSection; any other type throws ClassCastException,
                    // and a null value fails on getBytes.
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                return this;
            }
        }



        /**
         * Same roles as in Req: each starts null and is left out of toSoup when unset, except
         * command.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        

        /**
         * The getters below follow Req's pattern and return the stored arrays themselves rather
         * than copies.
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

        /**
         * Stores the caller's array by reference and returns this for chaining.
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }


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
         * No check ties header to length or command; the holder stores whatever bytes it is given.
         */
        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }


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
         * A null command still yields the 0104 default in toSoup.
         */
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Replaces any existing data with an empty Data, discarding any error set earlier through
         * the old object.
         */
        public Data buildData() {

            data = new Data(this);

            return data;
        }
        /**
         * The Data returned is detached from this Res, so an error set on it is not emitted by
         * toSoup.
         */
        public Data newDataBuilder() {

            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Builds the same map layout as Req.toSoup, with raw byte arrays as values and the payload
         * nested under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // Written before the field check, so "command" is always present: the 0104 bytes when
            // command is null, the stored bytes otherwise.
            soup.put("command", Util.hexString2Bytes("0104"));
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Same input rules as Req.fullFromSoup: PacketSection leaf values, a Map under "data", and
         * absent keys leave length, header and data unchanged.
         */
        public Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Resetting to 0104 first means a parsed Res always has a command, even when the map
            // carries none.
            command = Util.hexString2Bytes("0104");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            // A new Data replaces the old one, and its error is read from the nested map.
            if (soup.containsKey("data")) {
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

}
