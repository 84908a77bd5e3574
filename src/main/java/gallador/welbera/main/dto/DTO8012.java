/*
 * Models a request frame and its response frame as byte-array fields, and converts each frame to
 * and from string-keyed maps. Req and Res each hold length, header and command bytes plus a nested
 * Data body, whose fields are filled through chained setters. closeBuilding on a Data returns to
 * the enclosing frame. toSoup flattens a frame into a map of raw byte arrays with the body as a
 * nested map, while fullFromSoup reads a map whose values are PacketSection objects and copies out
 * their bytes. When no command bytes are present, both directions fall back to the hex command
 * "8012" for requests and "8013" for responses.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a holder for the Req and Res classes; it keeps no state of its own.
 */
public class DTO8012 { 
    public static class Req{  
        /**
         * Raw frame sections; each stays null until set or filled, and toSoup leaves a null one
         * out of the map.
         */
        private byte[]	length	= null; 
        private byte[]	header	= null; 
        private byte[]	command	= null; 
        /**
         * The request body; only buildData and fullFromSoup assign it, so a Data from
         * newDataBuilder never lands here.
         */
        private Data	data	= null; 
        //解包的时候构造使用 
        public Req(){  
        } 

        /**
         * Builder and holder for the request body; each instance keeps a link to the Req that
         * created it.
         */
        public static class Data{  
            /**
             * Known flag codes; the declaration order must stay equal to the indexes returned by
             * getFlagOptionIndex, because the soup's "flag$option" value relies on it.
             */
            public  enum FlagOptions{ //option 
                OPV不上载( Util.hexString2Bytes("0000")), 
                OPV上载并返回证书内容( Util.hexString2Bytes("0001")), 
                OPV上传并返回证书内容并更新机构号( Util.hexString2Bytes("0002"));  

              /**
               * getBin hands out this same array, so a caller that writes into it changes the
               * constant for every later user.
               */
              private byte[] bin;  

                FlagOptions(byte[] bin) {  
                  this.bin = bin;  
                }  

                public byte[] getBin() {  
                  return this.bin;  
                } 
            } 

            /**
             * Each field holds the raw bytes of one body section; nothing here checks that a
             * length field agrees with the size of the data beside it.
             */
            private byte[] originLen = null; 
            private byte[] originData = null; 
            private byte[] signLen = null; 
            private byte[] signData = null; 
            private byte[] flag = null; 
            private byte[] organizationNumLen = null; 
            private byte[] organizationNum = null; 
            /**
             * The owning frame, returned by closeBuilding so a caller can go on chaining frame
             * setters after filling the body.
             */
            private Req wrapper = null; 
            //解包的时候构造使用 
            public Data(Req wrapper){ 
              this.wrapper = wrapper; 
            } 

            public byte[] getOriginLenAsBin() { 
                return originLen; 
            } 
            /**
             * Arrays.toString prints signed decimals, e.g. bytes 0x00 and 0x80 give "[0, -128]",
             * unlike the hex form from the next getter.
             */
            public String getOriginLenAsStr() { 
                if(originLen == null) return null; 
                return Arrays.toString(originLen); 
            } 
            /**
             * Returns null for an unset field rather than an empty string, so callers can tell
             * unset from empty.
             */
            public String getOriginLenAsHex() { 
                if(originLen == null) return null; 
                return  Util.bytes2HexString(originLen); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setOriginLen(byte[] bytes){ 
                // Stores the caller's array as given, without copying; later writes to it by the
                // caller show up here and in toSoup.
                this.originLen = bytes; 
                return this; 
            } 
            public byte[] getOriginDataAsBin() { 
                return originData; 
            } 
            public String getOriginDataAsStr() { 
                if(originData == null) return null; 
                return Arrays.toString(originData); 
            } 
            public String getOriginDataAsHex() { 
                if(originData == null) return null; 
                return  Util.bytes2HexString(originData); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setOriginData(byte[] bytes){ 
                this.originData = bytes; 
                return this; 
            } 
            public byte[] getSignLenAsBin() { 
                return signLen; 
            } 
            public String getSignLenAsStr() { 
                if(signLen == null) return null; 
                return Arrays.toString(signLen); 
            } 
            public String getSignLenAsHex() { 
                if(signLen == null) return null; 
                return  Util.bytes2HexString(signLen); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setSignLen(byte[] bytes){ 
                this.signLen = bytes; 
                return this; 
            } 
            public byte[] getSignDataAsBin() { 
                return signData; 
            } 
            public String getSignDataAsStr() { 
                if(signData == null) return null; 
                return Arrays.toString(signData); 
            } 
            public String getSignDataAsHex() { 
                if(signData == null) return null; 
                return  Util.bytes2HexString(signData); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setSignData(byte[] bytes){ 
                this.signData = bytes; 
                return this; 
            } 
            public byte[] getFlagAsBin() { 
                return flag; 
            } 
            public String getFlagAsStr() { 
                if(flag == null) return null; 
                return Arrays.toString(flag); 
            } 
            public String getFlagAsHex() { 
                if(flag == null) return null; 
                return  Util.bytes2HexString(flag); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setFlag(byte[] bytes){ 
                this.flag = bytes; 
                return this; 
            } 
            /** 
             * 获取选项FlagOptions的中文描述。 
             * @return 选项FlagOptions的中文描述 
             */
            public String getFlagCn() { 
                // An unset flag gives null before any comparison is made.
                if(flag == null) return null; 
                // The hex form of the flag is compared with each known code in turn; a flag whose
                // hex form matches none of them gives null, just like an unset one.
                if("0000".equals(Util.bytes2HexString(flag))) return "不上载"; 
                if("0001".equals(Util.bytes2HexString(flag))) return "上载并返回证书内容"; 
                if("0002".equals(Util.bytes2HexString(flag))) return "上传并返回证书内容，并更新机构号"; 
                return null; 
            }  
            /**
             * Returns the ordinal of the FlagOptions constant with the same code; for example,
             * flag bytes whose hex form is "0001" give 1, matching the second constant. Keep this
             * method, getFlagCn and the enum in step when a code is added.
             */
            public Integer getFlagOptionIndex(){ 
                if(flag == null) return null; 
                if("0000".equals(Util.bytes2HexString(flag))) return 0; 
                if("0001".equals(Util.bytes2HexString(flag))) return 1; 
                if("0002".equals(Util.bytes2HexString(flag))) return 2; 
                return null; 
            } 
            public byte[] getOrganizationNumLenAsBin() { 
                return organizationNumLen; 
            } 
            public String getOrganizationNumLenAsStr() { 
                if(organizationNumLen == null) return null; 
                return Arrays.toString(organizationNumLen); 
            } 
            public String getOrganizationNumLenAsHex() { 
                if(organizationNumLen == null) return null; 
                return  Util.bytes2HexString(organizationNumLen); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setOrganizationNumLen(byte[] bytes){ 
                this.organizationNumLen = bytes; 
                return this; 
            } 
            public byte[] getOrganizationNumAsBin() { 
                return organizationNum; 
            } 
            public String getOrganizationNumAsStr() { 
                if(organizationNum == null) return null; 
                return Arrays.toString(organizationNum); 
            } 
            public String getOrganizationNumAsHex() { 
                if(organizationNum == null) return null; 
                return  Util.bytes2HexString(organizationNum); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setOrganizationNum(byte[] bytes){ 
                this.organizationNum = bytes; 
                return this; 
            }
            /**
             * Hands back the wrapper without attaching this Data to it. A Data obtained from
             * newDataBuilder therefore stays outside the frame even after closeBuilding.
             */
            public Req closeBuilding() { 
                return wrapper; 
            }
            /**
            * 生成键值对。
            * @return 键值对
            */
            public Map<String, Object> toSoup(){
                // The values put here are the byte arrays themselves, not PacketSection objects.
                // The map that comes out therefore has a different value type from the one
                // fullFromSoup casts to.
                Map<String, Object> soup =new HashMap<>();
                if(originLen != null) soup.put("originLen", originLen); 
                if(originData != null) soup.put("originData", originData); 
                if(signLen != null) soup.put("signLen", signLen); 
                if(signData != null) soup.put("signData", signData); 
                // Besides the raw flag, stores its option index under "flag$option"; that value is
                // null when the code is unknown, which HashMap accepts.
                if(flag != null) {soup.put("flag", flag); soup.put("flag$option", getFlagOptionIndex()); }
                if(organizationNumLen != null) soup.put("organizationNumLen", organizationNumLen); 
                if(organizationNum != null) soup.put("organizationNum", organizationNum); 
                return soup; 
            } 

            /**
            * 从键值对中填充Data片段的各字段
            * @return Data此对象
            */
            public Data fullFromSoup(Map<String, Object> soup) { 
                // Each present key must map to a PacketSection, otherwise the cast throws
                // ClassCastException; a present key with a null value throws NullPointerException.
                // Absent keys leave the current field value untouched.
                if(soup.containsKey("originLen")) this.originLen = ((PacketSection)soup.get("originLen")).getBytes(); 
                if(soup.containsKey("originData")) this.originData = ((PacketSection)soup.get("originData")).getBytes(); 
                if(soup.containsKey("signLen")) this.signLen = ((PacketSection)soup.get("signLen")).getBytes(); 
                if(soup.containsKey("signData")) this.signData = ((PacketSection)soup.get("signData")).getBytes(); 
                if(soup.containsKey("flag")) this.flag = ((PacketSection)soup.get("flag")).getBytes(); 
                if(soup.containsKey("organizationNumLen")) this.organizationNumLen = ((PacketSection)soup.get("organizationNumLen")).getBytes(); 
                if(soup.containsKey("organizationNum")) this.organizationNum = ((PacketSection)soup.get("organizationNum")).getBytes(); 
                return this;
            }
        } 
        public byte[] getLengthAsBin() { 
            return length; 
        } 
        public String getLengthAsStr() { 
            // Same rendering and null handling as the Data getters; the frame fields follow the
            // same pattern.
            if(length == null) return null; 
            return Arrays.toString(length); 
        } 
        public String getLengthAsHex() { 
            if(length == null) return null; 
            return  Util.bytes2HexString(length); 
        } 
        // 设置字节流，并返回 Req 对象
        public Req setLength(byte[] bytes){ 
            // Stores the array reference as given, without a copy.
            this.length = bytes; 
            return this; 
        } 
        public byte[] getHeaderAsBin() { 
            return header; 
        } 
        public String getHeaderAsStr() { 
            if(header == null) return null; 
            return Arrays.toString(header); 
        } 
        public String getHeaderAsHex() { 
            if(header == null) return null; 
            return  Util.bytes2HexString(header); 
        } 
        // 设置字节流，并返回 Req 对象
        public Req setHeader(byte[] bytes){ 
            this.header = bytes; 
            return this; 
        } 
        public byte[] getCommandAsBin() { 
            return command; 
        } 
        public String getCommandAsStr() { 
            if(command == null) return null; 
            return Arrays.toString(command); 
        } 
        public String getCommandAsHex() { 
            if(command == null) return null; 
            return  Util.bytes2HexString(command); 
        } 
        // 设置字节流，并返回 Req 对象
        public Req setCommand(byte[] bytes){ 
            this.command = bytes; 
            return this; 
        } 
        // 创建并保存新的Data对象，返回该对象
        public Data buildData(){ 
            // Each call replaces the stored body with a fresh, empty Data. An earlier Data still
            // points to this Req, but it is no longer the one returned by getData or written by
            // toSoup.
            this.data = new Data(this);  
            return this.data; 
        } 
        public Data newDataBuilder(){ 
            // Returns a Data linked to this Req but not stored in it; getData and toSoup do not
            // see it.
            return new Data(this);  
        } 
        public Data getData(){ 
            return this.data;  
        } 

        /**
        * 生成键值对。
        * @return 键值对
        */
        public Map<String, Object> toSoup(){
            Map<String, Object> soup =new HashMap<>();
            if(this.length != null) soup.put("length", length); 
            if(this.header != null) soup.put("header", header); 
            // The default command is written first and then overwritten only when command is set,
            // so the map always has a "command" entry even for an empty Req.
            soup.put("command", Util.hexString2Bytes("8012"));
            if(this.command != null)
            soup.put("command", command); 
            // The body goes in as a nested map under "data", not as separate top-level keys.
            if(data != null) soup.put("data", data.toSoup()); 
            return soup; 
        } 

        /**
        * 从键值对中填充Req片段，并调用内嵌对象的填充方法
        * @return Req此对象
        */
        public Req fullFromSoup(Map<String, Object> soup) { 
            if(soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes(); 
            if(soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes(); 
            // Starting from the default means command is never null after this call, even when the
            // map has no "command" key.
            this.command = Util.hexString2Bytes("8012");
            if(soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes(); 
            }
            // A new Data replaces any existing body whenever "data" is present. The value is cast
            // unchecked to a map, so a wrong type only fails later, inside Data.fullFromSoup.
            if(soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data")); 
            return this;
        }
    } 

    /**
     * Mirrors Req for the reply, but its Data carries error, infoLen and info instead of the
     * request fields.
     */
    public static class Res{  
        private byte[]	length	= null; 
        private byte[]	header	= null; 
        private byte[]	command	= null; 
        /**
         * Set only by buildData or fullFromSoup, as in Req.
         */
        private Data	data	= null; 
        //解包的时候构造使用 
        public Res(){  
        } 

        /**
         * Builder and holder for the response body, linked back to its Res.
         */
        public static class Data{  
            /**
             * Known error codes; each constant's ordinal must equal the index returned for the
             * same code by getErrorOptionIndex.
             */
            public  enum ErrorOptions{ //option 
                OPV无错误( Util.hexString2Bytes("3030")), 
                OPV公钥不符合编码规则( Util.hexString2Bytes("3034")), 
                OPV无效的加密标识( Util.hexString2Bytes("3036")), 
                OPV无效的附加模式标识( Util.hexString2Bytes("3037")), 
                OPV密钥奇偶校验错误( Util.hexString2Bytes("3130")), 
                OPVLMK错误( Util.hexString2Bytes("3133")), 
                OPV输入数据错( Util.hexString2Bytes("3135")), 
                OPVDSP错误( Util.hexString2Bytes("3437")), 
                OPV私钥错误( Util.hexString2Bytes("3439")), 
                OPV密钥块长度错误( Util.hexString2Bytes("3736")), 
                OPV输入数据长度错误( Util.hexString2Bytes("3830"));  

              private byte[] bin;  

                ErrorOptions(byte[] bin) {  
                  this.bin = bin;  
                }  

                public byte[] getBin() {  
                  return this.bin;  
                } 
            } 

            /**
             * Raw bytes of the error code, the info length and the info itself; nothing checks
             * infoLen against the size of info.
             */
            private byte[] error = null; 
            private byte[] infoLen = null; 
            private byte[] info = null; 
            /**
             * The owning Res, returned by closeBuilding.
             */
            private Res wrapper = null; 
            //解包的时候构造使用 
            public Data(Res wrapper){ 
              this.wrapper = wrapper; 
            } 

            public byte[] getErrorAsBin() { 
                return error; 
            } 
            public String getErrorAsStr() { 
                if(error == null) return null; 
                return Arrays.toString(error); 
            } 
            public String getErrorAsHex() { 
                if(error == null) return null; 
                return  Util.bytes2HexString(error); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setError(byte[] bytes){ 
                // Stores the array without a copy; getErrorCn and getErrorOptionIndex read
                // whatever it holds when they are called.
                this.error = bytes; 
                return this; 
            } 
            /** 
             * 获取选项ErrorOptions的中文描述。 
             * @return 选项ErrorOptions的中文描述 
             */
            public String getErrorCn() { 
                // An unset error gives null before any comparison is made.
                if(error == null) return null; 
                // The hex form of the error is converted again for every comparison, in
                // declaration order; a code matching none of the eleven strings gives null.
                if("3030".equals(Util.bytes2HexString(error))) return "无错误"; 
                if("3034".equals(Util.bytes2HexString(error))) return "公钥不符合编码规则"; 
                if("3036".equals(Util.bytes2HexString(error))) return "无效的加密标识"; 
                if("3037".equals(Util.bytes2HexString(error))) return "无效的附加模式标识"; 
                if("3130".equals(Util.bytes2HexString(error))) return "密钥奇偶校验错误"; 
                if("3133".equals(Util.bytes2HexString(error))) return "LMK 错误"; 
                if("3135".equals(Util.bytes2HexString(error))) return "输入数据错"; 
                if("3437".equals(Util.bytes2HexString(error))) return "DSP 错误"; 
                if("3439".equals(Util.bytes2HexString(error))) return "私钥错误"; 
                if("3736".equals(Util.bytes2HexString(error))) return "密钥块长度错误"; 
                if("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误"; 
                return null; 
            }  
            /**
             * Returns the ordinal of the ErrorOptions constant with the same code; for example,
             * hex "3130" gives 4, the fifth constant. The list here, getErrorCn and the enum must
             * change together.
             */
            public Integer getErrorOptionIndex(){ 
                if(error == null) return null; 
                if("3030".equals(Util.bytes2HexString(error))) return 0; 
                if("3034".equals(Util.bytes2HexString(error))) return 1; 
                if("3036".equals(Util.bytes2HexString(error))) return 2; 
                if("3037".equals(Util.bytes2HexString(error))) return 3; 
                if("3130".equals(Util.bytes2HexString(error))) return 4; 
                if("3133".equals(Util.bytes2HexString(error))) return 5; 
                if("3135".equals(Util.bytes2HexString(error))) return 6; 
                if("3437".equals(Util.bytes2HexString(error))) return 7; 
                if("3439".equals(Util.bytes2HexString(error))) return 8; 
                if("3736".equals(Util.bytes2HexString(error))) return 9; 
                if("3830".equals(Util.bytes2HexString(error))) return 10; 
                return null; 
            } 
            public byte[] getInfoLenAsBin() { 
                return infoLen; 
            } 
            public String getInfoLenAsStr() { 
                if(infoLen == null) return null; 
                return Arrays.toString(infoLen); 
            } 
            public String getInfoLenAsHex() { 
                if(infoLen == null) return null; 
                return  Util.bytes2HexString(infoLen); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setInfoLen(byte[] bytes){ 
                this.infoLen = bytes; 
                return this; 
            } 
            public byte[] getInfoAsBin() { 
                return info; 
            } 
            public String getInfoAsStr() { 
                if(info == null) return null; 
                return Arrays.toString(info); 
            } 
            public String getInfoAsHex() { 
                if(info == null) return null; 
                return  Util.bytes2HexString(info); 
            } 
            // 设置字节流，并返回 Data 对象
            public Data setInfo(byte[] bytes){ 
                this.info = bytes; 
                return this; 
            }
            /**
             * Like the request side, this does not attach this Data to the wrapper.
             */
            public Res closeBuilding() { 
                return wrapper; 
            }
            /**
            * 生成键值对。
            * @return 键值对
            */
            public Map<String, Object> toSoup(){
                // Values are raw byte arrays, matching Req.Data.toSoup rather than the
                // PacketSection form that fullFromSoup expects.
                Map<String, Object> soup =new HashMap<>();
                // "error$option" is written only together with "error" and holds null for an
                // unknown code.
                if(error != null) {soup.put("error", error); soup.put("error$option", getErrorOptionIndex()); }
                if(infoLen != null) soup.put("infoLen", infoLen); 
                if(info != null) soup.put("info", info); 
                return soup; 
            } 

            /**
            * 从键值对中填充Data片段的各字段
            * @return Data此对象
            */
            public Data fullFromSoup(Map<String, Object> soup) { 
                // Same contract as the request body: a present key needs a PacketSection value,
                // and absent keys keep their old field values.
                if(soup.containsKey("error")) this.error = ((PacketSection)soup.get("error")).getBytes(); 
                if(soup.containsKey("infoLen")) this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes(); 
                if(soup.containsKey("info")) this.info = ((PacketSection)soup.get("info")).getBytes(); 
                return this;
            }
        } 
        public byte[] getLengthAsBin() { 
            return length; 
        } 
        public String getLengthAsStr() { 
            if(length == null) return null; 
            return Arrays.toString(length); 
        } 
        public String getLengthAsHex() { 
            if(length == null) return null; 
            return  Util.bytes2HexString(length); 
        } 
        // 设置字节流，并返回 Res 对象
        public Res setLength(byte[] bytes){ 
            this.length = bytes; 
            return this; 
        } 
        public byte[] getHeaderAsBin() { 
            return header; 
        } 
        public String getHeaderAsStr() { 
            if(header == null) return null; 
            return Arrays.toString(header); 
        } 
        public String getHeaderAsHex() { 
            if(header == null) return null; 
            return  Util.bytes2HexString(header); 
        } 
        // 设置字节流，并返回 Res 对象
        public Res setHeader(byte[] bytes){ 
            this.header = bytes; 
            return this; 
        } 
        public byte[] getCommandAsBin() { 
            return command; 
        } 
        public String getCommandAsStr() { 
            if(command == null) return null; 
            return Arrays.toString(command); 
        } 
        public String getCommandAsHex() { 
            if(command == null) return null; 
            return  Util.bytes2HexString(command); 
        } 
        // 设置字节流，并返回 Res 对象
        public Res setCommand(byte[] bytes){ 
            this.command = bytes; 
            return this; 
        } 
        // 创建并保存新的Data对象，返回该对象
        public Data buildData(){ 
            // Replaces any earlier body with a fresh, empty Data.
            this.data = new Data(this);  
            return this.data; 
        } 
        public Data newDataBuilder(){ 
            // Returns a Data linked to this Res but not stored in it.
            return new Data(this);  
        } 
        public Data getData(){ 
            return this.data;  
        } 

        /**
        * 生成键值对。
        * @return 键值对
        */
        public Map<String, Object> toSoup(){
            Map<String, Object> soup =new HashMap<>();
            if(this.length != null) soup.put("length", length); 
            if(this.header != null) soup.put("header", header); 
            // The response default command is "8013", not the request's "8012", and it is replaced
            // only when command is set.
            soup.put("command", Util.hexString2Bytes("8013"));
            if(this.command != null)
            soup.put("command", command); 
            // The body is nested under "data" only when one exists; an empty Res yields a map with
            // just "command".
            if(data != null) soup.put("data", data.toSoup()); 
            return soup; 
        } 

        /**
        * 从键值对中填充Res片段，并调用内嵌对象的填充方法
        * @return Res此对象
        */
        public Res fullFromSoup(Map<String, Object> soup) { 
            if(soup.containsKey("length")) this.length = ((PacketSection)soup.get("length")).getBytes(); 
            if(soup.containsKey("header")) this.header = ((PacketSection)soup.get("header")).getBytes(); 
            // As in Req, command ends up non-null whether or not the map carries a "command" key.
            this.command = Util.hexString2Bytes("8013");
            if(soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes(); 
            }
            // The "data" value must be a map; each call builds a new Data, so fields from the
            // previous body are not kept.
            if(soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data")); 
            return this;
        }
    } 

}
