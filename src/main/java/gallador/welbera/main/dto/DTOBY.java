/*
 * Holds the request and response sides of the BY command as mutable byte-array DTOs, and converts
 * them to and from string-keyed maps ("soups") for the packet layer. Req and Res each carry
 * length, header and command sections plus a nested Data object. Callers fill fields through
 * chained setters, open the nested Data with buildData, and return to the outer object with
 * closeBuilding. toSoup emits only the non-null fields and nests Data's map under "data";
 * fullFromSoup reads PacketSection values and builds a fresh Data. The command and tail separator
 * fall back to fixed hex defaults when unset or absent, and Res.Data also maps its error bytes to
 * descriptions and to ErrorOptions positions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 客户端请求 - 服务端响应，系统BY指令<br/>
 * 该DTO类实际上是个指令族<br/>
 * 该类及子类都是通讯协议相关的东西
 */
public class DTOBY {

    /**
     *
     * 客户端请求，系统BY指令
     */
    public static class Req {

        /**
         * 报文长度
         */
        private byte[] length = null;

        /**
         * 报文头
         */
        private byte[] header = null;

        /**
         * 指令编号
         */
        private byte[] command = null;

        /**
         * 系统BY指令请求数据项
         */
        private Data data = null;

        /**
         * metadata begin
         */






        /**
         * 获取 报文长度
         * @return
         */
        public byte[] getLengthAsBin() {
            // Returns the stored array itself rather than a copy, so a caller that writes into it
            // changes this Req and every later toSoup result.
            return this.length;
        }
        
        /**
         * 获取 报文长度
         * @return
         */
        public String getLengthAsStr() {
            // The explicit null return matters because Arrays.toString(null) would produce the
            // four-letter text "null" instead of a null reference.
            if (this.length == null) {
                return null;
            }
            // Renders signed decimal bytes, e.g. {0, 12} becomes "[0, 12]", and a byte above 0x7F
            // shows as a negative number such as -1 for 0xFF.
            return Arrays.toString(this.length);
        }
        
        /**
         * 获取 报文长度
         * @return
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            // Hex rendering is delegated to Util.bytes2HexString, and the guard above keeps that
            // helper from ever receiving null.
            return Util.bytes2HexString(this.length);
        }

        /**
         * 设置 报文长度
         * @param data
         * @return
         */
        public Req setLength(byte[] data) {
            // Stores the caller's array by reference and returns this, so calls chain like new
            // Req().setLength(a).setHeader(b).buildData().
            this.length = data;
            return this;
        }

        /**
         * 获取 报文头
         * @return
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }
        
        /**
         * 获取 报文头
         * @return
         */
        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            // Same null-guarded decimal rendering as getLengthAsStr, applied to the header bytes.
            return Arrays.toString(this.header);
        }
        
        /**
         * 获取 报文头
         * @return
         */
        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        /**
         * 设置 报文头
         * @param data
         * @return
         */
        public Req setHeader(byte[] data) {
            // Keeps the reference as given; a null header simply drops the "header" key from
            // toSoup.
            this.header = data;
            return this;
        }

        /**
         * 获取 指令编号
         * @return
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }
        
        /**
         * 获取 指令编号
         * @return
         */
        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            // Reports what is stored, so it returns null while command is unset even though toSoup
            // would still emit the hex default.
            return Arrays.toString(this.command);
        }
        
        /**
         * 获取 指令编号
         * @return
         */
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * 设置 指令编号
         * @param data
         * @return
         */
        public Req setCommand(byte[] data) {
            // Leaving command null is allowed: toSoup then emits the default from hex "4259", and
            // fullFromSoup resets to that default before reading the map.
            this.command = data;
            return this;
        }

        /**
         * 创建并设置 系统BY指令请求数据项
         * @return
         */
        public Data buildData() {
            // Replaces any Data attached earlier; an older Data keeps its wrapper reference but is
            // no longer reachable through getData or included by toSoup.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 创建 系统BY指令请求数据项（不设置到本对象）
         * @return
         */
        public Data newDataBuilder() {
            // The returned Data points back to this Req through closeBuilding but is not stored in
            // the data field, so toSoup on this Req does not include it.
            return new Data(this);
        }

        /**
         * 获取 系统BY指令请求数据项
         * @return
         */
        public Data getData() {
            // Null until buildData or a fullFromSoup whose map contains "data" has run.
            return this.data;
        }



        /**
         * metadata end
         */






        public Map<String, Object> toSoup() {
            // Each key appears only when its field is non-null, so an empty Req yields a map
            // holding just "command".
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default is put first and overwritten only when command is set, so the "command"
            // key is present in every soup this method returns.
            soup.put("command", Util.hexString2Bytes("4259"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            // The nested Data is serialized into its own map rather than flattened, so readers
            // must look under "data" for its fields.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }


        /**
         * Expects every present value to be a PacketSection, and "data" to be a map; a value of
         * another type fails with ClassCastException, and a key mapped to null fails on getBytes.
         * This means it does not accept the byte arrays that toSoup writes. Absent keys leave
         * length and header unchanged.
         */
        @SuppressWarnings({ "unchecked" })
        public Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            // Resetting to the default before the lookup means a map without "command" overwrites
            // any command set earlier on this object.
            this.command = Util.hexString2Bytes("4259");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data is always built here, so fields of a previously attached Data are
                // discarded rather than merged.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
        
        /**
         * Nested request payload for the BY command, holding raw byte sections in wire order plus
         * a back-reference to the owning Req so chained building can return to it. Only tailSep
         * has a default, from hex "3139", applied by toSoup and fullFromSoup when it is unset.
         * Every other section is optional and omitted from the soup when null.
         */
        public static class Data {
            
            /**
             * 区域主密钥索引
             */
            private byte[] zmki = null;
            
            /**
             * 使用 LMK 加密的区域主密钥
             */
            private byte[] zmk = null;
            
            /**
             * 分隔符;
             */
            private byte[] separator = null;
            
            /**
             * 指定区域主密钥计算结果
             */
            private byte[] zmkSolution = null;
            
            /**
             * 指定 LMK 加密结果
             */
            private byte[] lmkSolution = null;
            
            /**
             * 密钥验证值输出形式选项
             */
            private byte[] keyCheckType = null;
            
            /**
             * 特殊的分隔符(3139)
             */
            private byte[] tailSep = null;
            
            /**
             * 尾巴(LMK对换控制信息)
             */
            private byte[] tail = null;
            
            /**
             * 包装类
             */
            private Req wrapper = null;

            /**
             * 一般构造函数
             */
            public Data(Req wrapper) {
                // The wrapper is only used by closeBuilding; passing null makes closeBuilding
                // return null and does not affect serialization.
                this.wrapper = wrapper;
            }

            /**
             * metadata begin
             */






            /**
             * 获取 区域主密钥索引
             * @return
             */
            public byte[] getZmkiAsBin() {
                // Like the other AsBin getters, hands out the internal array without copying.
                return this.zmki;
            }
            
            /**
             * 获取 区域主密钥索引
             * @return
             */
            public String getZmkiAsStr() {
                if (this.zmki == null) {
                    return null;
                }
                // Null-guarded for the same reason as the outer getters: Arrays.toString(null)
                // would return the text "null".
                return Arrays.toString(this.zmki);
            }
            
            /**
             * 获取 区域主密钥索引
             * @return
             */
            public String getZmkiAsHex() {
                if (this.zmki == null) {
                    return null;
                }
                return Util.bytes2HexString(this.zmki);
            }

            /**
             * 设置 区域主密钥索引
             * @param data
             * @return
             */
            public Data setZmki(byte[] data) {
                // Returns this Data rather than the Req, so the chain stays on the payload until
                // closeBuilding is called.
                this.zmki = data;
                return this;
            }

            /**
             * 获取 使用 LMK 加密的区域主密钥
             * @return
             */
            public byte[] getZmkAsBin() {
                return this.zmk;
            }
            
            /**
             * 获取 使用 LMK 加密的区域主密钥
             * @return
             */
            public String getZmkAsStr() {
                if (this.zmk == null) {
                    return null;
                }
                return Arrays.toString(this.zmk);
            }
            
            /**
             * 获取 使用 LMK 加密的区域主密钥
             * @return
             */
            public String getZmkAsHex() {
                if (this.zmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.zmk);
            }

            /**
             * 设置 使用 LMK 加密的区域主密钥
             * @param data
             * @return
             */
            public Data setZmk(byte[] data) {
                // Stored by reference; the same array object later appears as the "zmk" value in
                // toSoup.
                this.zmk = data;
                return this;
            }

            /**
             * 获取 分隔符;
             * @return
             */
            public byte[] getSeparatorAsBin() {
                return this.separator;
            }
            
            /**
             * 获取 分隔符;
             * @return
             */
            public String getSeparatorAsStr() {
                if (this.separator == null) {
                    return null;
                }
                return Arrays.toString(this.separator);
            }
            
            /**
             * 获取 分隔符;
             * @return
             */
            public String getSeparatorAsHex() {
                if (this.separator == null) {
                    return null;
                }
                return Util.bytes2HexString(this.separator);
            }

            /**
             * 设置 分隔符;
             * @param data
             * @return
             */
            public Data setSeparator(byte[] data) {
                // A null separator omits the "separator" key from toSoup; no default is
                // substituted, unlike tailSep.
                this.separator = data;
                return this;
            }

            /**
             * 获取 指定区域主密钥计算结果
             * @return
             */
            public byte[] getZmkSolutionAsBin() {
                return this.zmkSolution;
            }
            
            /**
             * 获取 指定区域主密钥计算结果
             * @return
             */
            public String getZmkSolutionAsStr() {
                if (this.zmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.zmkSolution);
            }
            
            /**
             * 获取 指定区域主密钥计算结果
             * @return
             */
            public String getZmkSolutionAsHex() {
                if (this.zmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(this.zmkSolution);
            }

            /**
             * 设置 指定区域主密钥计算结果
             * @param data
             * @return
             */
            public Data setZmkSolution(byte[] data) {
                // Plain reference assignment, with no length or content check on the bytes.
                this.zmkSolution = data;
                return this;
            }

            /**
             * 获取 指定 LMK 加密结果
             * @return
             */
            public byte[] getLmkSolutionAsBin() {
                return this.lmkSolution;
            }
            
            /**
             * 获取 指定 LMK 加密结果
             * @return
             */
            public String getLmkSolutionAsStr() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return Arrays.toString(this.lmkSolution);
            }
            
            /**
             * 获取 指定 LMK 加密结果
             * @return
             */
            public String getLmkSolutionAsHex() {
                if (this.lmkSolution == null) {
                    return null;
                }
                return Util.bytes2HexString(this.lmkSolution);
            }

            /**
             * 设置 指定 LMK 加密结果
             * @param data
             * @return
             */
            public Data setLmkSolution(byte[] data) {
                // Plain reference assignment; toSoup emits the key only when the value is
                // non-null.
                this.lmkSolution = data;
                return this;
            }

            /**
             * 获取 密钥验证值输出形式选项
             * @return
             */
            public byte[] getKeyCheckTypeAsBin() {
                return this.keyCheckType;
            }
            
            /**
             * 获取 密钥验证值输出形式选项
             * @return
             */
            public String getKeyCheckTypeAsStr() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheckType);
            }
            
            /**
             * 获取 密钥验证值输出形式选项
             * @return
             */
            public String getKeyCheckTypeAsHex() {
                if (this.keyCheckType == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheckType);
            }

            /**
             * 设置 密钥验证值输出形式选项
             * @param data
             * @return
             */
            public Data setKeyCheckType(byte[] data) {
                // No validation against allowed option values is done here; any bytes are stored
                // and forwarded.
                this.keyCheckType = data;
                return this;
            }

            /**
             * 获取 特殊的分隔符(3139)
             * @return
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
            
            /**
             * 获取 特殊的分隔符(3139)
             * @return
             */
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
            
            /**
             * 获取 特殊的分隔符(3139)
             * @return
             */
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * 设置 特殊的分隔符(3139)
             * @param data
             * @return
             */
            public Data setTailSep(byte[] data) {
                // Setting null does not remove the separator from output: toSoup still writes the
                // hex "3139" default under "tailSep".
                this.tailSep = data;
                return this;
            }

            /**
             * 获取 尾巴(LMK对换控制信息)
             * @return
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }
            
            /**
             * 获取 尾巴(LMK对换控制信息)
             * @return
             */
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
            
            /**
             * 获取 尾巴(LMK对换控制信息)
             * @return
             */
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            /**
             * 设置 尾巴(LMK对换控制信息)
             * @param data
             * @return
             */
            public Data setTail(byte[] data) {
                // A null tail drops the "tail" key from toSoup.
                this.tail = data;
                return this;
            }



            /**
             * metadata end
             */

            /**
             * 返回到请求 Req DTO
             * @return
             */
            public Req closeBuilding() {
                // Returns the Req given to the constructor, which may differ from req.getData() if
                // this Data came from newDataBuilder or was replaced later.
                return this.wrapper;
            }


            /**
             * Emits only non-null sections, except "tailSep", which is always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (this.zmki != null) {
                    soup.put("zmki", this.zmki);
                }
                if (this.zmk != null) {
                    soup.put("zmk", this.zmk);
                }
                if (this.separator != null) {
                    soup.put("separator", this.separator);
                }
                if (this.zmkSolution != null) {
                    soup.put("zmkSolution", this.zmkSolution);
                }
                if (this.lmkSolution != null) {
                    soup.put("lmkSolution", this.lmkSolution);
                }
                if (this.keyCheckType != null) {
                    soup.put("keyCheckType", this.keyCheckType);
                }
                // Default written first and overwritten when tailSep is set, so a fresh Data's
                // soup holds exactly one key, "tailSep".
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
             * Same contract as Req.fullFromSoup: present values must be PacketSection instances,
             * and absent keys keep the current field values, except tailSep.
             */
            @SuppressWarnings({ "unchecked" })
	        public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("zmki")) {
                    this.zmki = ((PacketSection)soup.get("zmki")).getBytes();
                }

                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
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

                // Reset before the lookup, so parsing a map without "tailSep" discards any
                // separator set earlier.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

        }


    }

    /**
     *
     * 服务端响应，系统BY指令
     */
    public static class Res {

        /**
         * 报文长度
         */
        private byte[] length = null;

        /**
         * 报文头
         */
        private byte[] header = null;

        /**
         * 指令编号
         */
        private byte[] command = null;

        /**
         * 系统BY指令返回数据项
         */
        private Data data = null;

        /**
         * metadata begin
         */






        /**
         * 获取 报文长度
         * @return
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }
        
        /**
         * 获取 报文长度
         * @return
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }
        
        /**
         * 获取 报文长度
         * @return
         */
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * 设置 报文长度
         * @param data
         * @return
         */
        public Res setLength(byte[] data) {
            // Same chaining and by-reference storage as Req.setLength.
            this.length = data;
            return this;
        }

        /**
         * 获取 报文头
         * @return
         */
        public byte[] getHeaderAsBin() {
            return this.header;
        }
        
        /**
         * 获取 报文头
         * @return
         */
        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }
        
        /**
         * 获取 报文头
         * @return
         */
        public String getHeaderAsHex() {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        /**
         * 设置 报文头
         * @param data
         * @return
         */
        public Res setHeader(byte[] data) {
            this.header = data;
            return this;
        }

        /**
         * 获取 指令编号
         * @return
         */
        public byte[] getCommandAsBin() {
            return this.command;
        }
        
        /**
         * 获取 指令编号
         * @return
         */
        public String getCommandAsStr() {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }
        
        /**
         * 获取 指令编号
         * @return
         */
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * 设置 指令编号
         * @param data
         * @return
         */
        public Res setCommand(byte[] data) {
            // When command stays null, Res falls back to hex "425A", not the request's "4259".
            this.command = data;
            return this;
        }

        /**
         * 创建并设置 系统BY指令返回数据项
         * @return
         */
        public Data buildData() {
            // Replaces any previously attached response Data; the earlier object is no longer
            // serialized.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 创建 系统BY指令返回数据项（不设置到本对象）
         * @return
         */
        public Data newDataBuilder() {
            // Not stored in data, so it only reaches the output if it is later attached another
            // way.
            return new Data(this);
        }

        /**
         * 获取 系统BY指令返回数据项
         * @return
         */
        public Data getData() {
            return this.data;
        }



        /**
         * metadata end
         */






        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // Guarantees a "command" key in every response soup, with the set value winning over
            // the default.
            soup.put("command", Util.hexString2Bytes("425A"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }


        /**
         * Mirrors Req.fullFromSoup: PacketSection values expected, and command reset to the
         * response default before the map is read.
         */
        @SuppressWarnings({ "unchecked" })
        public Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            this.command = Util.hexString2Bytes("425A");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            // Always builds a fresh Data, discarding fields of one attached earlier.
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
        
        /**
         * Nested response payload for the BY command: an error code, key sections, a key check
         * value and the tail parts. The error bytes are matched against fixed hex codes both for a
         * description and for an ErrorOptions position, and the position is written into the soup
         * next to the raw bytes.
         */
        public static class Data {
            
            /**
             * 错误代码
             */
            private byte[] error = null;
            
            /**
             * 用区域主密钥加密的密钥
             */
            private byte[] zmkHead = null;
            
            /**
             * 用区域主密钥加密的密钥
             */
            private byte[] zmk = null;
            
            /**
             * 密钥校验值
             */
            private byte[] keyCheck = null;
            
            /**
             * 特殊的分隔符
             */
            private byte[] tailSep = null;
            
            /**
             * 尾巴
             */
            private byte[] tail = null;
            
            /**
             * 包装类
             */
            private Res wrapper = null;

            /**
             * 一般构造函数
             */
            public Data(Res wrapper) {
                // Holds the owning Res only so closeBuilding can return it.
                this.wrapper = wrapper;
            }

            /**
             * metadata begin
             */

            /**
             * enum: ErrorOptions
             */

            public enum ErrorOptions {
                /**
                 * Constants are declared in the same order as the branches of getErrorOptionIndex,
                 * so that method's result equals each constant's ordinal, e.g. hex "3133" gives 5
                 * and OPVLMK错误.ordinal() is 5; reordering the constants breaks that match.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV密钥奇偶校验错仅仅是报告错误并不影响结果(Util.hexString2Bytes("3031")),
                OPV第一个成份奇偶校验错(Util.hexString2Bytes("3130")),
                OPV第二或第三个成份奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231"));

                /**
                 * Filled once from the hex literal when the enum initializes and shared by every
                 * caller.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                
                /**
                 * Returns the shared array itself, so writing into it changes the constant's bytes
                 * for the whole program.
                 */
                public byte[] getBin() {
                    return this.bin;
                }

            }

            /**
             * 获取 错误代码
             * @return
             */
            public byte[] getErrorAsBin() {
                return this.error;
            }
            
            /**
             * 获取 错误代码
             * @return
             */
            public String getErrorAsStr() {
                if (this.error == null) {
                    return null;
                }
                return Arrays.toString(this.error);
            }
            
            /**
             * 获取 错误代码
             * @return
             */
            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }

            /**
             * 设置 错误代码
             * @param data
             * @return
             */
            public Data setError(byte[] data) {
                // No check that the bytes match an ErrorOptions code; unknown codes make
                // getErrorCn and getErrorOptionIndex return null.
                this.error = data;
                return this;
            }

            /**
             * 获取 错误代码的中文说明
             * @return
             */
            public String getErrorCn() {
                // Null error yields null, and so does any code not listed below, so callers cannot
                // tell unset from unknown by this result alone.
                if (this.error == null) {
                    return null;
                }

                // Each branch converts the bytes to hex again and compares exact strings, so a
                // match needs the same length and the same hex text, e.g. two bytes rendering as
                // "3030".
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }

                if ("3031".equals(Util.bytes2HexString(this.error))) {
                    return "密钥奇偶校验错，仅仅是报告错误，并不影响结果";
                }

                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "第一个成份奇偶校验错";
                }

                if ("3131".equals(Util.bytes2HexString(this.error))) {
                    return "第二或第三个成份奇偶校验错";
                }

                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区中没有装载密钥";
                }

                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }

                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }

                if ("3137".equals(Util.bytes2HexString(this.error))) {
                    return "不在授权状态";
                }

                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效用户存储区索引";
                }

                // default value
                return null;
            }

            /**
             * 获取 错误代码在 ErrorOptions 中的序号
             * @return
             */
            public Integer getErrorOptionIndex() {
                // Returns the position in ErrorOptions declaration order, e.g. bytes rendering as
                // "3231" give 8, or null for a null or unlisted code.
                if (this.error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }

                if ("3031".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }

                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }

                if ("3131".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }

                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }

                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }

                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }

                if ("3137".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }

                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }

                // default value
                return null;
            }

            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public byte[] getZmkHeadAsBin() {
                return this.zmkHead;
            }
            
            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public String getZmkHeadAsStr() {
                if (this.zmkHead == null) {
                    return null;
                }
                return Arrays.toString(this.zmkHead);
            }
            
            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public String getZmkHeadAsHex() {
                if (this.zmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(this.zmkHead);
            }

            /**
             * 设置 用区域主密钥加密的密钥
             * @param data
             * @return
             */
            public Data setZmkHead(byte[] data) {
                // Stored by reference with no relation enforced to zmk, even though both fields
                // carry the same source description.
                this.zmkHead = data;
                return this;
            }

            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public byte[] getZmkAsBin() {
                return this.zmk;
            }
            
            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public String getZmkAsStr() {
                if (this.zmk == null) {
                    return null;
                }
                return Arrays.toString(this.zmk);
            }
            
            /**
             * 获取 用区域主密钥加密的密钥
             * @return
             */
            public String getZmkAsHex() {
                if (this.zmk == null) {
                    return null;
                }
                return Util.bytes2HexString(this.zmk);
            }

            /**
             * 设置 用区域主密钥加密的密钥
             * @param data
             * @return
             */
            public Data setZmk(byte[] data) {
                this.zmk = data;
                return this;
            }

            /**
             * 获取 密钥校验值
             * @return
             */
            public byte[] getKeyCheckAsBin() {
                return this.keyCheck;
            }
            
            /**
             * 获取 密钥校验值
             * @return
             */
            public String getKeyCheckAsStr() {
                if (this.keyCheck == null) {
                    return null;
                }
                return Arrays.toString(this.keyCheck);
            }
            
            /**
             * 获取 密钥校验值
             * @return
             */
            public String getKeyCheckAsHex() {
                if (this.keyCheck == null) {
                    return null;
                }
                return Util.bytes2HexString(this.keyCheck);
            }

            /**
             * 设置 密钥校验值
             * @param data
             * @return
             */
            public Data setKeyCheck(byte[] data) {
                // Plain reference assignment; toSoup emits "keyCheck" only when it is non-null.
                this.keyCheck = data;
                return this;
            }

            /**
             * 获取 特殊的分隔符
             * @return
             */
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
            
            /**
             * 获取 特殊的分隔符
             * @return
             */
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
            
            /**
             * 获取 特殊的分隔符
             * @return
             */
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }

            /**
             * 设置 特殊的分隔符
             * @param data
             * @return
             */
            public Data setTailSep(byte[] data) {
                // Null still yields the "3139" default under "tailSep" in toSoup.
                this.tailSep = data;
                return this;
            }

            /**
             * 获取 尾巴
             * @return
             */
            public byte[] getTailAsBin() {
                return this.tail;
            }
            
            /**
             * 获取 尾巴
             * @return
             */
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
            
            /**
             * 获取 尾巴
             * @return
             */
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }

            /**
             * 设置 尾巴
             * @param data
             * @return
             */
            public Data setTail(byte[] data) {
                this.tail = data;
                return this;
            }



            /**
             * metadata end
             */

            /**
             * 返回到响应 Res DTO
             * @return
             */
            public Res closeBuilding() {
                // Returns the constructor's Res, whether or not this Data is the one currently
                // attached there.
                return this.wrapper;
            }


            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // "error$option" is written only alongside "error", and may map to null when
                    // the code is unlisted, which HashMap accepts.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (this.zmkHead != null) {
                    soup.put("zmkHead", this.zmkHead);
                }
                if (this.zmk != null) {
                    soup.put("zmk", this.zmk);
                }
                if (this.keyCheck != null) {
                    soup.put("keyCheck", this.keyCheck);
                }
                // Default first and then overwritten, so "tailSep" appears in every response Data
                // soup.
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
             * Present values must be PacketSection instances; "error$option" is not read back,
             * because getErrorOptionIndex derives it from the error bytes.
             */
            @SuppressWarnings({ "unchecked" })
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }

                if (soup.containsKey("zmkHead")) {
                    this.zmkHead = ((PacketSection)soup.get("zmkHead")).getBytes();
                }

                if (soup.containsKey("zmk")) {
                    this.zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }

                if (soup.containsKey("keyCheck")) {
                    this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
                }

                // Reset before the lookup, so a map lacking "tailSep" discards any separator set
                // earlier.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

        }


    }


}
