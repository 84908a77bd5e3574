/*
 * Holds the request and response messages of command 8016 as raw byte arrays and converts each to
 * and from a string-keyed map called the soup. Req and Res each carry length, header and command
 * sections plus a nested Data body. Callers fill these with chained setters, create a body with
 * buildData, and return to the outer object with closeBuilding. toSoup writes only the sections
 * that are set and nests the body under "data", while fullFromSoup reads sections back from
 * PacketSection values. Res.Data also maps its error code to a text description and to a position
 * in ErrorOptions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Outer holder only: it has no state, and both nested classes are static, so Req and Res are
 * created independently of each other and of any DTO8016 instance.
 */
public class DTO8016 {

    /*  8016*/
    @SuppressWarnings("Duplicates")
    public static class Req {

        //字段定义

        private byte[] length = null;//长度数值
        private byte[] header = null;//命令头部
        private byte[] command = null;//读取证书信息
        /**
         * Body of the request. It stays null until buildData, or a fullFromSoup whose map has a
         * "data" key, sets it, and toSoup leaves the body out while it is null.
         */
        private Data data = null;
        //内部类
        @SuppressWarnings("Duplicates")
        public static class Data {
            //字段定义

            private byte[] certLen = null;//证书长度
            private byte[] cert = null;//证书内容

            /**
             * Back-reference used by closeBuilding so that a chain of body setters can return to
             * the owning Req.
             */
            private Req wrapper = null;


            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getCertLenAsBin() {
                return certLen;
            }
            public String getCertLenAsStr() {
                // Arrays.toString prints signed decimal values, not hex: the bytes 0x01 and 0xFF
                // give "[1, -1]". Use the Hex variant for wire-style text.
                return certLen == null ? null : Arrays.toString(certLen);
            }
            public String getCertLenAsHex() {
                return certLen == null ? null : Util.bytes2HexString(certLen);
            }
            /**
             * Stores the caller's array itself, so later changes to that array show through the
             * getters and toSoup.
             */
            public DTO8016.Req.Data setCertLen(byte[] bytes) {
                this.certLen = bytes;
                return this;
            }

            public byte[] getCertAsBin() {
                return cert;
            }
            public String getCertAsStr() {
                return cert == null ? null : Arrays.toString(cert);
            }
            public String getCertAsHex() {
                return cert == null ? null : Util.bytes2HexString(cert);
            }
            public DTO8016.Req.Data setCert(byte[] bytes) {
                this.cert = bytes;
                return this;
            } 
            
            
            
            /**
             * Returns the Req this body was created for. It does not attach the body, so the body
             * is only in place when the chain was started by buildData.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Null body fields are left out, so an empty body yields an empty map rather than null
             * entries.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup = new HashMap<>();
                if(certLen != null) { soup.put("certLen",certLen); }
                if(cert != null) { soup.put("cert",cert); }

                return soup;
            }
            /**
             * Each present value must be a PacketSection; a raw byte[] like the ones toSoup stores
             * would fail the cast with ClassCastException. Absent keys leave the current field
             * untouched.
             */
            public DTO8016.Req.Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("certLen")) { certLen = ((PacketSection)(soup.get("certLen"))).getBytes(); }
                if(soup.containsKey("cert")) { cert = ((PacketSection)(soup.get("cert"))).getBytes(); }

                return this;
            }
        }


        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr() {
            return length == null ? null : Arrays.toString(length);
        }
        public String getLengthAsHex() {
            return length == null ? null : Util.bytes2HexString(length);
        }
        /**
         * Returns this Req so that setters can be chained, for example new
         * Req().setLength(a).setHeader(b).
         */
        public DTO8016.Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            return header == null ? null : Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            return header == null ? null : Util.bytes2HexString(header);
        }
        public DTO8016.Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }
        public String getCommandAsStr() {
            return command == null ? null : Arrays.toString(command);
        }
        public String getCommandAsHex() {
            return command == null ? null : Util.bytes2HexString(command);
        }
        public DTO8016.Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Replaces any existing body with a new empty one and returns it for chaining, so a body
         * filled earlier is discarded.
         */
        public DTO8016.Req.Data buildData() {
            this.data = new Data(this);
            return data;
        }

        /**
         * Creates a body bound to this Req without storing it, so getData and toSoup do not see
         * it; closeBuilding on it still returns this Req.
         */
        public DTO8016.Req.Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData, or a fullFromSoup whose map has a "data" key, has run.
         */
        public DTO8016.Req.Data getData() {
            return this.data;
        }

        public Map<String,Object> toSoup(){
            Map<String,Object> soup = new HashMap<>();
            if(length != null) { soup.put("length",length); }
            if(header != null) { soup.put("header",header); }
            // The default command bytes are written first and are replaced by the put below when
            // command is set, so the map always has a "command" entry.
            soup.put("command", Util.hexString2Bytes("8016"));
            if(command != null) { soup.put("command",command); }
            if(data != null) { soup.put("data",data.toSoup()); }

            return soup;
        }
        /**
         * Fills this object in place and returns it. Length and header keep their old values when
         * their keys are absent.
         */
        public DTO8016.Req fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")) { length = ((PacketSection)(soup.get("length"))).getBytes(); }
            if(soup.containsKey("header")) { header = ((PacketSection)(soup.get("header"))).getBytes(); }
            // Reset to the default before reading, so a command set earlier does not survive a map
            // without a "command" key.
            command = Util.hexString2Bytes("8016");
            if(soup.containsKey("command")) { command = ((PacketSection)(soup.get("command"))).getBytes(); }
            // The nested map is cast without a check. A new Data replaces the old body when the
            // key is present; otherwise the old body stays.
            if(soup.containsKey("data")) { data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data")); }

            return this;
        }
        
        
    }

    /*  8016-响应部分*/
    @SuppressWarnings("Duplicates")
    public static class Res {

        //字段定义

        private byte[] length = null;//长度数值
        private byte[] header = null;//命令头部
        private byte[] command = null;//读取证书信息
        /**
         * Response body. It is handled like the request body but also carries an error code, and
         * Res is built and parsed the same way as Req with its own default command.
         */
        private Data data = null;
        //内部类
        @SuppressWarnings("Duplicates")
        public static class Data {
            //字段定义
            private byte[] error = null;//错误代码
            private byte[] certInfoLen = null;//证书内容长度
            private byte[] certInfo = null;//证书内容

            /**
             * Lets closeBuilding return to the owning Res.
             */
            private Res wrapper = null;


            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * error
             * 无错误	                30 30
             * 无效的私钥类型	        30 33
             * 无效私钥标记	        30 34
             * 无效的哈希标识	        30 35
             * 无效的签名标识	        30 36
             * 无效的附加标识	        30 37
             * LMK 错误	                31 33
             * 输入数据错	            31 35
             * DSP 错误	                34 37
             * 私钥错误	                34 39
             * 无效摘要信息语法（仅仅无哈希模式）	37 34
             * 公钥长度错误	        37 36
             * 私钥长度错误	        37 38
             * 输入数据长度错误	        38 30
             * @return error 错误代码
             */
            public byte[] getErrorAsBin() {
                return error;
            }
            public String getErrorAsStr() {
                return error == null ? null : Arrays.toString(error);
            }
            public String getErrorAsHex() {
                return error == null ? null : Util.bytes2HexString(error);
            }

            /**
             * The constants are in the same order as the checks in getErrorOptionIndex, so that
             * method's index equals ordinal(). Adding or moving a constant needs the same change
             * there and in getErrorCn.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV无效的私钥类型(Util.hexString2Bytes("3033")),
                OPV无效私钥标记(Util.hexString2Bytes("3034")),
                OPV无效的哈希标识(Util.hexString2Bytes("3035")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV私钥错误(Util.hexString2Bytes("3439")),
                OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
                OPV公钥长度错误(Util.hexString2Bytes("3736")),
                OPV私钥长度错误(Util.hexString2Bytes("3738")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"))
                ;
                /**
                 * Code bytes set once by the constructor. getBin returns this shared array, so
                 * changing its contents alters the constant for every user.
                 */
                private byte[] bin;
                ErrorOptions(byte[] bytes){
                    bin = bytes;
                }
                public byte[] getBin() {
                    return bin;
                }
            }

            public DTO8016.Res.Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex form of error with each known code in turn. A null error or an
             * unlisted code yields null.
             */
            public String getErrorCn() {
                if(error == null) {
                    return null;
                }
                if("3030".equals(Util.bytes2HexString(error))) { return "无错误"; }
                if("3033".equals(Util.bytes2HexString(error))) { return "无效的私钥类型"; }
                if("3034".equals(Util.bytes2HexString(error))) { return "无效私钥标记"; }
                if("3035".equals(Util.bytes2HexString(error))) { return "无效的哈希标识"; }
                if("3036".equals(Util.bytes2HexString(error))) { return "无效的签名标识"; }
                if("3037".equals(Util.bytes2HexString(error))) { return "无效的附加标识"; }
                if("3133".equals(Util.bytes2HexString(error))) { return "LMK 错误"; }
                if("3135".equals(Util.bytes2HexString(error))) { return "输入数据错"; }
                if("3437".equals(Util.bytes2HexString(error))) { return "DSP 错误"; }
                if("3439".equals(Util.bytes2HexString(error))) { return "私钥错误"; }
                if("3734".equals(Util.bytes2HexString(error))) { return "无效摘要信息语法（仅仅无哈希模式）"; }
                if("3736".equals(Util.bytes2HexString(error))) { return "公钥长度错误"; }
                if("3738".equals(Util.bytes2HexString(error))) { return "私钥长度错误"; }
                if("3830".equals(Util.bytes2HexString(error))) { return "输入数据长度错误"; }
                return null;
            }
            /**
             * Gives the position of the matched code. For example, an error whose hex form is
             * "3133" gives 6, which is ErrorOptions.values()[6]. Unknown codes give null.
             */
            public Integer getErrorOptionIndex() {
                if(error == null) {
                    return null;
                }
                if("3030".equals(Util.bytes2HexString(error))) { return 0; }
                if("3033".equals(Util.bytes2HexString(error))) { return 1; }
                if("3034".equals(Util.bytes2HexString(error))) { return 2; }
                if("3035".equals(Util.bytes2HexString(error))) { return 3; }
                if("3036".equals(Util.bytes2HexString(error))) { return 4; }
                if("3037".equals(Util.bytes2HexString(error))) { return 5; }
                if("3133".equals(Util.bytes2HexString(error))) { return 6; }
                if("3135".equals(Util.bytes2HexString(error))) { return 7; }
                if("3437".equals(Util.bytes2HexString(error))) { return 8; }
                if("3439".equals(Util.bytes2HexString(error))) { return 9; }
                if("3734".equals(Util.bytes2HexString(error))) { return 10; }
                if("3736".equals(Util.bytes2HexString(error))) { return 11; }
                if("3738".equals(Util.bytes2HexString(error))) { return 12; }
                if("3830".equals(Util.bytes2HexString(error))) { return 13; }
                return null;
            }

            public byte[] getCertInfoLenAsBin() {
                return certInfoLen;
            }
            public String getCertInfoLenAsStr() {
                return certInfoLen == null ? null : Arrays.toString(certInfoLen);
            }
            public String getCertInfoLenAsHex() {
                return certInfoLen == null ? null : Util.bytes2HexString(certInfoLen);
            }
            public DTO8016.Res.Data setCertInfoLen(byte[] bytes) {
                this.certInfoLen = bytes;
                return this;
            }

            public byte[] getCertInfoAsBin() {
                return certInfo;
            }
            public String getCertInfoAsStr() {
                return certInfo == null ? null : Arrays.toString(certInfo);
            }
            public String getCertInfoAsHex() {
                return certInfo == null ? null : Util.bytes2HexString(certInfo);
            }
            public DTO8016.Res.Data setCertInfo(byte[] bytes) {
                this.certInfo = bytes;
                return this;
            } 
            
            
            
            public Res closeBuilding() {
                return this.wrapper;
            }

            public Map<String,Object> toSoup(){
                Map<String,Object> soup = new HashMap<>();
                if(error != null) {
                    soup.put("error",error);
                    // The index is stored next to the raw code and is null when the code is not
                    // listed; HashMap accepts the null value.
                    soup.put("error$option",getErrorOptionIndex());
                }
                if(certInfoLen != null) { soup.put("certInfoLen",certInfoLen); }
                if(certInfo != null) { soup.put("certInfo",certInfo); }

                return soup;
            }
            /**
             * Reads only the raw code and ignores any "error$option" entry, because the index is
             * derived from error on demand.
             */
            public DTO8016.Res.Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("error")) { error = ((PacketSection)(soup.get("error"))).getBytes(); }
                if(soup.containsKey("certInfoLen")) { certInfoLen = ((PacketSection)(soup.get("certInfoLen"))).getBytes(); }
                if(soup.containsKey("certInfo")) { certInfo = ((PacketSection)(soup.get("certInfo"))).getBytes(); }

                return this;
            }
        }


        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr() {
            return length == null ? null : Arrays.toString(length);
        }
        public String getLengthAsHex() {
            return length == null ? null : Util.bytes2HexString(length);
        }
        public DTO8016.Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            return header == null ? null : Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            return header == null ? null : Util.bytes2HexString(header);
        }
        public DTO8016.Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }
        public String getCommandAsStr() {
            return command == null ? null : Arrays.toString(command);
        }
        public String getCommandAsHex() {
            return command == null ? null : Util.bytes2HexString(command);
        }
        public DTO8016.Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Same replace-and-return behaviour as Req.buildData: any body built earlier is dropped.
         */
        public DTO8016.Res.Data buildData() {
            this.data = new Data(this);
            return data;
        }

        public DTO8016.Res.Data newDataBuilder() {
            return new Data(this);
        }

        public DTO8016.Res.Data getData() {
            return this.data;
        }

        public Map<String,Object> toSoup(){
            Map<String,Object> soup = new HashMap<>();
            if(length != null) { soup.put("length",length); }
            if(header != null) { soup.put("header",header); }
            // The response default differs from the request's: "8017" is written unless command is
            // set, in which case the next put replaces it.
            soup.put("command", Util.hexString2Bytes("8017"));
            if(command != null) { soup.put("command",command); }
            if(data != null) { soup.put("data",data.toSoup()); }

            return soup;
        }
        public DTO8016.Res fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")) { length = ((PacketSection)(soup.get("length"))).getBytes(); }
            if(soup.containsKey("header")) { header = ((PacketSection)(soup.get("header"))).getBytes(); }
            // Reset before reading, as in Req, so an older command is dropped when the map has no
            // "command" key.
            command = Util.hexString2Bytes("8017");
            if(soup.containsKey("command")) { command = ((PacketSection)(soup.get("command"))).getBytes(); }
            // Unchecked cast to a map. The new body replaces any previous one only when the key
            // exists.
            if(soup.containsKey("data")) { data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data")); }

            return this;
        }
        
        
    }

}
