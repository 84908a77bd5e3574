/*
 * Holds the request and response fields of one command as raw byte arrays, with converters to and
 * from a string-keyed map called a soup. Req and Res each own a nested Data builder that keeps a
 * reference back to its wrapper, so a caller can chain setters on the Data and return to the outer
 * object with closeBuilding. toSoup writes the wrapper's set fields, a default command code and
 * the Data's own map under "data". fullFromSoup reads the same keys but expects PacketSection
 * values and a nested map for "data". Flag and error bytes are matched against fixed hex texts to
 * give a label string and an option index that follows each enum's declaration order.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res share one layout of length, header, command and a Data part; they differ only in
 * their Data fields and their default command code.
 */
public class DTO8025 {
    public static class Req{
        public static class Data{
            /**
             * Each constant keeps its hex-decoded bytes. Declaration order (0 for "0000", 1 for
             * "0001") is what getFlagOptionIndex returns, so reordering or adding constants must
             * be mirrored there and in getFlagCn.
             */
            public static enum FlagOptions{
                OPV不返回(Util.hexString2Bytes("0000")),
                OPV返回(Util.hexString2Bytes("0001"));

                /**
                 * getBin hands out the constant's own array, so a caller that writes into it
                 * changes the constant for every later use.
                 */
                private byte[] bin; FlagOptions(byte[] bin){this.bin=bin;} public byte[] getBin(){return this.bin;}
            }
            /**
             * All fields start null, and null means not set: toSoup leaves the matching key out.
             */
            private byte[] hashFlag = null;
            private byte[] hash = null;
            private byte[] originLen = null;
            private byte[] originData = null;
            private byte[] signLen = null;
            private byte[] signData = null;
            private byte[] flag = null;

            /**
             * Set once by the constructor; closeBuilding returns it to end a fluent chain.
             */
            private Req wrapper = null;
            public Data(Req wrapper){this.wrapper=wrapper;}
            public byte[] getHashFlagAsBin(){return this.hashFlag;}
            /**
             * Arrays.toString prints signed decimals, e.g. the bytes 0x00 and 0x80 print as "[0,
             * -128]".
             */
            public String getHashFlagAsStr(){return this.hashFlag==null?null:Arrays.toString(this.hashFlag);}
            public String getHashFlagAsHex(){return this.hashFlag==null?null:Util.bytes2HexString(this.hashFlag);}
            /**
             * The given array is stored as is, without a copy, so later writes by the caller show
             * through; returning this allows chained setters.
             */
            public Data setHashFlag(byte[] v){ this.hashFlag = v; return this; }
            public byte[] getHashAsBin(){return this.hash;}
            public String getHashAsStr(){return this.hash==null?null:Arrays.toString(this.hash);}
            public String getHashAsHex(){return this.hash==null?null:Util.bytes2HexString(this.hash);}
            public Data setHash(byte[] v){ this.hash = v; return this; }
            public byte[] getOriginLenAsBin(){return this.originLen;}
            public String getOriginLenAsStr(){return this.originLen==null?null:Arrays.toString(this.originLen);}
            public String getOriginLenAsHex(){return this.originLen==null?null:Util.bytes2HexString(this.originLen);}
            public Data setOriginLen(byte[] v){ this.originLen = v; return this; }
            public byte[] getOriginDataAsBin(){return this.originData;}
            public String getOriginDataAsStr(){return this.originData==null?null:Arrays.toString(this.originData);}
            public String getOriginDataAsHex(){return this.originData==null?null:Util.bytes2HexString(this.originData);}
            public Data setOriginData(byte[] v){ this.originData = v; return this; }
            public byte[] getSignLenAsBin(){return this.signLen;}
            public String getSignLenAsStr(){return this.signLen==null?null:Arrays.toString(this.signLen);}
            public String getSignLenAsHex(){return this.signLen==null?null:Util.bytes2HexString(this.signLen);}
            public Data setSignLen(byte[] v){ this.signLen = v; return this; }
            public byte[] getSignDataAsBin(){return this.signData;}
            public String getSignDataAsStr(){return this.signData==null?null:Arrays.toString(this.signData);}
            public String getSignDataAsHex(){return this.signData==null?null:Util.bytes2HexString(this.signData);}
            public Data setSignData(byte[] v){ this.signData = v; return this; }
            public byte[] getFlagAsBin(){return this.flag;}
            public String getFlagAsStr(){return this.flag==null?null:Arrays.toString(this.flag);}
            public String getFlagAsHex(){return this.flag==null?null:Util.bytes2HexString(this.flag);}
            public Data setFlag(byte[] v){ this.flag = v; return this; }
            /**
             * Compares the hex text of flag with the two known codes; any other text gives null,
             * the same result as an unset flag.
             */
            public String getFlagCn(){
                if(this.flag==null) { return null; }
                if("0000".equals(Util.bytes2HexString(this.flag))) { return "不返回"; }
                else if("0001".equals(Util.bytes2HexString(this.flag))) { return "返回"; }
                else{ return null; }
            }
            /**
             * Gives the position of the matching FlagOptions constant: flag bytes 0x00 0x01 give
             * hex "0001" and index 1. Unrecognised bytes give null.
             */
            public Integer getFlagOptionIndex(){
                if(this.flag==null) { return null; }
                if("0000".equals(Util.bytes2HexString(this.flag))) { return 0; }
                else if("0001".equals(Util.bytes2HexString(this.flag))) { return 1; }
                else{ return null; }
            }

            /**
             * Ends a chain such as new Req().buildData().setHash(h).closeBuilding().toSoup().
             */
            public Req closeBuilding(){ return this.wrapper; }
            /**
             * Only non-null fields become keys, and each value is the byte array itself, not a
             * PacketSection.
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<String, Object>();
                if(this.hashFlag!=null){ soup.put("hashFlag", this.hashFlag); }
                if(this.hash!=null){ soup.put("hash", this.hash); }
                if(this.originLen!=null){ soup.put("originLen", this.originLen); }
                if(this.originData!=null){ soup.put("originData", this.originData); }
                if(this.signLen!=null){ soup.put("signLen", this.signLen); }
                if(this.signData!=null){ soup.put("signData", this.signData); }
                // flag$option holds getFlagOptionIndex's result, which is null when the bytes
                // match neither code; HashMap accepts that null value.
                if(this.flag!=null){ soup.put("flag", this.flag); soup.put("flag$option", this.getFlagOptionIndex()); }
                return soup;
            }
            /**
             * Each present key must map to a PacketSection, or the cast throws ClassCastException;
             * a key present with a null value throws NullPointerException at getBytes. Keys
             * missing from the soup leave the current field values in place, so calling this on a
             * filled object merges into it.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if(soup.containsKey("hashFlag")){ this.hashFlag = ((PacketSection)soup.get("hashFlag")).getBytes(); }
                if(soup.containsKey("hash")){ this.hash = ((PacketSection)soup.get("hash")).getBytes(); }
                if(soup.containsKey("originLen")){ this.originLen = ((PacketSection)soup.get("originLen")).getBytes(); }
                if(soup.containsKey("originData")){ this.originData = ((PacketSection)soup.get("originData")).getBytes(); }
                if(soup.containsKey("signLen")){ this.signLen = ((PacketSection)soup.get("signLen")).getBytes(); }
                if(soup.containsKey("signData")){ this.signData = ((PacketSection)soup.get("signData")).getBytes(); }
                if(soup.containsKey("flag")){ this.flag = ((PacketSection)soup.get("flag")).getBytes(); }
                return this;
            }
        }
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){return this.length;}
        public String getLengthAsStr(){return this.length==null?null:Arrays.toString(this.length);}
        public String getLengthAsHex(){return this.length==null?null:Util.bytes2HexString(this.length);}
        public Req setLength(byte[] v){ this.length = v; return this; }
        public byte[] getHeaderAsBin(){return this.header;}
        public String getHeaderAsStr(){return this.header==null?null:Arrays.toString(this.header);}
        public String getHeaderAsHex(){return this.header==null?null:Util.bytes2HexString(this.header);}
        public Req setHeader(byte[] v){ this.header = v; return this; }
        public byte[] getCommandAsBin(){return this.command;}
        public String getCommandAsStr(){return this.command==null?null:Arrays.toString(this.command);}
        public String getCommandAsHex(){return this.command==null?null:Util.bytes2HexString(this.command);}
        public Req setCommand(byte[] v){ this.command = v; return this; }
        /**
         * Replaces any earlier Data on this Req; the new object is the one getData and toSoup use.
         */
        public Data buildData(){  this.data = new Data(this); return this.data;  }
        /**
         * The returned Data points back to this Req but is not stored in it, so its fields reach
         * neither getData nor toSoup.
         */
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return this.data; }

        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<String, Object>();
            if(this.length!=null){ soup.put("length", this.length); }
            if(this.header!=null){ soup.put("header", this.header); }
            // The default command bytes are put first, and the next line overwrites them when a
            // command was set, because HashMap.put replaces the value for an existing key. The
            // soup therefore always has a "command" entry.
            soup.put("command", Util.hexString2Bytes("8025"));
            if(this.command!=null){ soup.put("command", this.command); }
            // The nested value is a plain Map from Data.toSoup, so "data" is the one entry that is
            // not a byte array.
            if(this.data!=null){ soup.put("data", this.data.toSoup()); }
            return soup;
        }
        public Req fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length")){ this.length = ((PacketSection)soup.get("length")).getBytes(); }
            if(soup.containsKey("header")){ this.header = ((PacketSection)soup.get("header")).getBytes(); }
            // The default is set first and replaced only when the soup carries "command", so
            // without that key the command becomes the default even if one was set before.
            this.command = Util.hexString2Bytes("8025");
            if(soup.containsKey("command")){ this.command = ((PacketSection)soup.get("command")).getBytes(); }
            // The unchecked cast needs "data" to hold a Map<String, Object>. A fresh Data replaces
            // the old one, so earlier Data values missing from the soup are dropped, unlike the
            // wrapper fields, which merge.
            if(soup.containsKey("data")){ this.data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data")); }
            return this;
        }
    }
    public static class Res{
        public static class Data{
            /**
             * Constant order 0 to 10 is the index that getErrorOptionIndex returns; a change here
             * must be mirrored there and in getErrorCn.
             */
            public static enum ErrorOptions{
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

                private byte[] bin; ErrorOptions(byte[] bin){this.bin=bin;} public byte[] getBin(){return this.bin;}
            }
            /**
             * Same null-means-unset rule as the request Data: toSoup skips null fields.
             */
            private byte[] error = null;
            private byte[] infoLen = null;
            private byte[] info = null;

            private Res wrapper = null;
            public Data(Res wrapper){this.wrapper=wrapper;}
            public byte[] getErrorAsBin(){return this.error;}
            public String getErrorAsStr(){return this.error==null?null:Arrays.toString(this.error);}
            public String getErrorAsHex(){return this.error==null?null:Util.bytes2HexString(this.error);}
            public Data setError(byte[] v){ this.error = v; return this; }
            /**
             * Each known hex text maps to a fixed label and anything else gives null. Two labels
             * ("LMK 错误" and "DSP 错误") contain a space that the matching constant names lack.
             */
            public String getErrorCn(){
                if(this.error==null) { return null; }
                if("3030".equals(Util.bytes2HexString(this.error))) { return "无错误"; }
                else if("3034".equals(Util.bytes2HexString(this.error))) { return "公钥不符合编码规则"; }
                else if("3036".equals(Util.bytes2HexString(this.error))) { return "无效的加密标识"; }
                else if("3037".equals(Util.bytes2HexString(this.error))) { return "无效的附加模式标识"; }
                else if("3130".equals(Util.bytes2HexString(this.error))) { return "密钥奇偶校验错误"; }
                else if("3133".equals(Util.bytes2HexString(this.error))) { return "LMK 错误"; }
                else if("3135".equals(Util.bytes2HexString(this.error))) { return "输入数据错"; }
                else if("3437".equals(Util.bytes2HexString(this.error))) { return "DSP 错误"; }
                else if("3439".equals(Util.bytes2HexString(this.error))) { return "私钥错误"; }
                else if("3736".equals(Util.bytes2HexString(this.error))) { return "密钥块长度错误"; }
                else if("3830".equals(Util.bytes2HexString(this.error))) { return "输入数据长度错误"; }
                else{ return null; }
            }
            /**
             * Tests run in ErrorOptions order: error bytes whose hex text is "3133" fail the first
             * five tests and return 5, the position of OPVLMK错误. Unknown codes give null.
             */
            public Integer getErrorOptionIndex(){
                if(this.error==null) { return null; }
                if("3030".equals(Util.bytes2HexString(this.error))) { return 0; }
                else if("3034".equals(Util.bytes2HexString(this.error))) { return 1; }
                else if("3036".equals(Util.bytes2HexString(this.error))) { return 2; }
                else if("3037".equals(Util.bytes2HexString(this.error))) { return 3; }
                else if("3130".equals(Util.bytes2HexString(this.error))) { return 4; }
                else if("3133".equals(Util.bytes2HexString(this.error))) { return 5; }
                else if("3135".equals(Util.bytes2HexString(this.error))) { return 6; }
                else if("3437".equals(Util.bytes2HexString(this.error))) { return 7; }
                else if("3439".equals(Util.bytes2HexString(this.error))) { return 8; }
                else if("3736".equals(Util.bytes2HexString(this.error))) { return 9; }
                else if("3830".equals(Util.bytes2HexString(this.error))) { return 10; }
                else{ return null; }
            }
            public byte[] getInfoLenAsBin(){return this.infoLen;}
            public String getInfoLenAsStr(){return this.infoLen==null?null:Arrays.toString(this.infoLen);}
            public String getInfoLenAsHex(){return this.infoLen==null?null:Util.bytes2HexString(this.infoLen);}
            public Data setInfoLen(byte[] v){ this.infoLen = v; return this; }
            public byte[] getInfoAsBin(){return this.info;}
            public String getInfoAsStr(){return this.info==null?null:Arrays.toString(this.info);}
            public String getInfoAsHex(){return this.info==null?null:Util.bytes2HexString(this.info);}
            public Data setInfo(byte[] v){ this.info = v; return this; }

            /**
             * Returns the owning Res so a chain of Data setters can continue on the wrapper.
             */
            public Res closeBuilding(){ return this.wrapper; }
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<String, Object>();
                // error$option is stored next to the raw bytes and may be null for an unknown
                // code.
                if(this.error!=null){ soup.put("error", this.error); soup.put("error$option", this.getErrorOptionIndex()); }
                if(this.infoLen!=null){ soup.put("infoLen", this.infoLen); }
                if(this.info!=null){ soup.put("info", this.info); }
                return soup;
            }
            /**
             * Same rules as the request side: PacketSection values are required, and absent keys
             * keep the current values.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if(soup.containsKey("error")){ this.error = ((PacketSection)soup.get("error")).getBytes(); }
                if(soup.containsKey("infoLen")){ this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes(); }
                if(soup.containsKey("info")){ this.info = ((PacketSection)soup.get("info")).getBytes(); }
                return this;
            }
        }
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){return this.length;}
        public String getLengthAsStr(){return this.length==null?null:Arrays.toString(this.length);}
        public String getLengthAsHex(){return this.length==null?null:Util.bytes2HexString(this.length);}
        public Res setLength(byte[] v){ this.length = v; return this; }
        public byte[] getHeaderAsBin(){return this.header;}
        public String getHeaderAsStr(){return this.header==null?null:Arrays.toString(this.header);}
        public String getHeaderAsHex(){return this.header==null?null:Util.bytes2HexString(this.header);}
        public Res setHeader(byte[] v){ this.header = v; return this; }
        public byte[] getCommandAsBin(){return this.command;}
        public String getCommandAsStr(){return this.command==null?null:Arrays.toString(this.command);}
        public String getCommandAsHex(){return this.command==null?null:Util.bytes2HexString(this.command);}
        public Res setCommand(byte[] v){ this.command = v; return this; }
        /**
         * Replaces any earlier Data; a builder from newDataBuilder is not stored here.
         */
        public Data buildData(){  this.data = new Data(this); return this.data;  }
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return this.data; }

        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<String, Object>();
            if(this.length!=null){ soup.put("length", this.length); }
            if(this.header!=null){ soup.put("header", this.header); }
            // The response default is the hex "8026" command, overwritten on the next line when a
            // command was set.
            soup.put("command", Util.hexString2Bytes("8026"));
            if(this.command!=null){ soup.put("command", this.command); }
            if(this.data!=null){ soup.put("data", this.data.toSoup()); }
            return soup;
        }
        public Res fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length")){ this.length = ((PacketSection)soup.get("length")).getBytes(); }
            if(soup.containsKey("header")){ this.header = ((PacketSection)soup.get("header")).getBytes(); }
            // Resets to the response default before the soup's own "command", if any, replaces it.
            this.command = Util.hexString2Bytes("8026");
            if(soup.containsKey("command")){ this.command = ((PacketSection)soup.get("command")).getBytes(); }
            // Builds a new Data from the nested map, dropping any previous Data values that the
            // map does not carry.
            if(soup.containsKey("data")){ this.data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data")); }
            return this;
        }
    }

}
