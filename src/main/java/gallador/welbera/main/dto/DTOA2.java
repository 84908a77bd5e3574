/*
 * Models one request/response exchange as two mutable holders of byte fields: Req and Res each
 * carry length, header and command arrays, plus a nested Data body with its own fields. Callers
 * fill fields through chained setters, or call buildData, then the Data setters, then
 * closeBuilding. toSoup then turns the object into a HashMap of raw byte arrays, with the body as
 * a nested map under "data". The reverse path, fullFromSoup, reads a map whose values are
 * PacketSection objects and copies their bytes into the fields. Both directions use fixed default
 * bytes for command and tailSep when those are absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res types; it holds no state of its own.
 */
public class DTOA2 {

    //region --- DTOA2.Res ---
    public static class Res
    {
        /**
         * Each byte field holds the array its setter was given, so later writes into the caller's
         * array show up here and in any soup built from this object.
         */
        private byte[] length;
        private byte[] header;
        private byte[] command;
        /**
         * Only buildData and fullFromSoup assign this field; the body returned by newDataBuilder
         * is never stored here.
         */
        private Res.Data data;

        public byte[] getLengthAsBin(){ return this.length; }
        /**
         * Arrays.toString gives a signed decimal list, so bytes 0x41, 0x33 become "[65, 51]",
         * while the Hex variant goes through Util.bytes2HexString; all three getters return null
         * instead of throwing when the field is unset.
         */
        public String getLengthAsStr(){ return this.length == null ? null : Arrays.toString(this.length); }
        public String getLengthAsHex(){ return this.length == null ? null : Util.bytes2HexString(this.length); }
        /**
         * Returns this so setters can be chained; passing null clears the field, and toSoup then
         * leaves it out (or, for command, uses the default).
         */
        public Res setLength(byte[] bytes){ this.length = bytes; return this; }

        public byte[] getHeaderAsBin(){ return this.header; }
        public String getHeaderAsStr(){ return this.header == null ? null : Arrays.toString(this.header); }
        public String getHeaderAsHex(){ return this.header == null ? null : Util.bytes2HexString(this.header); }
        public Res setHeader(byte[] bytes){ this.header = bytes; return this; }

        public byte[] getCommandAsBin(){ return this.command; }
        public String getCommandAsStr(){ return this.command == null ? null : Arrays.toString(this.command); }
        public String getCommandAsHex(){ return this.command == null ? null : Util.bytes2HexString(this.command); }
        public Res setCommand(byte[] bytes){ this.command = bytes; return this; }

        /** 新建 data 并保存到本对象 */
        public Res.Data buildData(){ this.data = new Data(this); return this.data; };

        /** 新建 data 构建器，不保存到本对象 */
        public Data newDataBuilder(){ return new Data(this); };

        /** 快捷存取 */
        public Res.Data getData(){ return this.data; }

        /**
         * All fields start null, so toSoup and fullFromSoup must cope with a partly filled object.
         */
        public Res(){}

        //region --- DTOA2.Res.Data ---
        public static class Data
        {
            /**
             * Each constant carries the code bytes that getErrorCn and getErrorOptionIndex compare
             * against, and the declaration order is the order their indexes follow.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV密钥奇偶校验错(Util.hexString2Bytes("3031")),
                OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137")),
                OPV无效用户存储区索引(Util.hexString2Bytes("3231")),
                OPV无效的密钥类型(Util.hexString2Bytes("3238")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830")),
                ;
                /**
                 * Set once from a hex literal in the constructor; getBin returns the array itself,
                 * so a caller writing into it changes the constant everywhere it is used.
                 */
                private byte[] bin;
                private ErrorOptions(byte[] bin){
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Response body fields; error holds the status code that the two lookup methods below
             * inspect.
             */
            private byte[] error;
            private byte[] keyHead;
            private byte[] key;
            private byte[] tailSep;
            private byte[] tail;
            /**
             * Back-reference to the Res that created this body; closeBuilding returns it so a
             * builder chain can carry on with the outer object.
             */
            private Res wrapper;

            public byte[] getErrorAsBin(){ return this.error; }
            public String getErrorAsStr(){ return this.error == null ? null : Arrays.toString(this.error); }
            public String getErrorAsHex(){ return this.error == null ? null : Util.bytes2HexString(this.error); }
            public Data setError(byte[] bytes){ this.error = bytes; return this; }
            /**
             * Compares the hex form of error with the eleven known codes in turn and returns the
             * matching Chinese message; an unset error or any unlisted code yields null.
             */
            public String getErrorCn(){
                if(this.error == null){
                    return null;
                }
                // The hex string is recomputed for every comparison, so an unmatched code runs the
                // conversion eleven times.
                if("3030".equals(Util.bytes2HexString(this.error))){ return "无错误"; }
                if("3031".equals(Util.bytes2HexString(this.error))){ return "密钥奇偶校验错"; }
                if("3130".equals(Util.bytes2HexString(this.error))){ return "ZMK 奇偶校验错"; }
                if("3132".equals(Util.bytes2HexString(this.error))){ return "用户存储区中没有装载密钥"; }
                if("3133".equals(Util.bytes2HexString(this.error))){ return "LMK 错误"; }
                if("3135".equals(Util.bytes2HexString(this.error))){ return "输入数据错"; }
                if("3137".equals(Util.bytes2HexString(this.error))){ return "不在授权状态"; }
                if("3231".equals(Util.bytes2HexString(this.error))){ return "无效用户存储区索引"; }
                if("3238".equals(Util.bytes2HexString(this.error))){ return "无效的密钥类型"; }
                if("3236".equals(Util.bytes2HexString(this.error))){ return "无效的密钥方案"; }
                if("3830".equals(Util.bytes2HexString(this.error))){ return "输入数据长度错误"; }
                return null;
            }

            /**
             * Returns the code's position in ErrorOptions. For example, hex "3238" gives 8 and
             * "3236" gives 9, which follows the enum order rather than numeric order. Unknown or
             * unset codes give null.
             */
            public Integer getErrorOptionIndex(){
                if(this.error == null){
                    return null;
                }
                if("3030".equals(Util.bytes2HexString(this.error))){ return 0; }
                if("3031".equals(Util.bytes2HexString(this.error))){ return 1; }
                if("3130".equals(Util.bytes2HexString(this.error))){ return 2; }
                if("3132".equals(Util.bytes2HexString(this.error))){ return 3; }
                if("3133".equals(Util.bytes2HexString(this.error))){ return 4; }
                if("3135".equals(Util.bytes2HexString(this.error))){ return 5; }
                if("3137".equals(Util.bytes2HexString(this.error))){ return 6; }
                if("3231".equals(Util.bytes2HexString(this.error))){ return 7; }
                if("3238".equals(Util.bytes2HexString(this.error))){ return 8; }
                if("3236".equals(Util.bytes2HexString(this.error))){ return 9; }
                if("3830".equals(Util.bytes2HexString(this.error))){ return 10; }
                return null;
            }

            public byte[] getKeyHeadAsBin(){ return this.keyHead; }
            public String getKeyHeadAsStr(){ return this.keyHead == null ? null : Arrays.toString(this.keyHead); }
            public String getKeyHeadAsHex(){ return this.keyHead == null ? null : Util.bytes2HexString(this.keyHead); }
            public Data setKeyHead(byte[] bytes){ this.keyHead = bytes; return this; }

            public byte[] getKeyAsBin(){ return this.key; }
            public String getKeyAsStr(){ return this.key == null ? null : Arrays.toString(this.key); }
            public String getKeyAsHex(){ return this.key == null ? null : Util.bytes2HexString(this.key); }
            public Data setKey(byte[] bytes){ this.key = bytes; return this; }

            public byte[] getTailSepAsBin(){ return this.tailSep; }
            public String getTailSepAsStr(){ return this.tailSep == null ? null : Arrays.toString(this.tailSep); }
            public String getTailSepAsHex(){ return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep); }
            public Data setTailSep(byte[] bytes){ this.tailSep = bytes; return this; }

            public byte[] getTailAsBin(){ return this.tail; }
            public String getTailAsStr(){ return this.tail == null ? null : Arrays.toString(this.tail); }
            public String getTailAsHex(){ return this.tail == null ? null : Util.bytes2HexString(this.tail); }
            public Data setTail(byte[] bytes){ this.tail = bytes; return this; }

            /**
             * Ends a builder chain by returning the owning Res; it does not attach this body, so a
             * body from newDataBuilder stays detached.
             */
            public Res closeBuilding(){ return this.wrapper; }

            /**
             * The wrapper is kept only for closeBuilding; nothing in Data reads the wrapper's
             * fields.
             */
            public Data(Res wrapper){
                this.wrapper = wrapper;
            }

            /**
             * Builds a new map on each call holding the field arrays themselves, skipping null
             * fields except tailSep, which always has an entry.
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<String, Object>();
                if(this.error != null){
                    soup.put("error", this.error);
                    // Stored next to the raw code; for an unrecognised code the key is present
                    // with a null value, which HashMap accepts.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if(this.keyHead != null){
                    soup.put("keyHead", this.keyHead);
                }
                if(this.key != null){
                    soup.put("key", this.key);
                }
                // The default goes in first so that a set tailSep overwrites it just below; an
                // unset tailSep therefore still appears in the map.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(this.tailSep != null){
                    soup.put("tailSep", this.tailSep);
                }
                if(this.tail != null){
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /** 从 soup 读入各字段 */
            public Data fullFromSoup(Map<String, Object> soup) {
                // Each present value must be a PacketSection, so the map from toSoup, which holds
                // byte arrays, cannot be passed in directly, and a key mapped to null throws on
                // getBytes; absent keys leave the current field unchanged.
                if(soup.containsKey("error")){
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if(soup.containsKey("keyHead")){
                    this.keyHead = ((PacketSection)soup.get("keyHead")).getBytes();
                }
                if(soup.containsKey("key")){
                    this.key = ((PacketSection)soup.get("key")).getBytes();
                }
                // tailSep is reset to the default before the lookup, so unlike the other fields it
                // never keeps a value from before this call.
                this.tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }

        }
        //endregion

        public Map<String, Object> toSoup(){
            // Follows the same pattern as Data.toSoup: null fields are left out, command always
            // appears, and the body is nested as its own map rather than merged in.
            Map<String, Object> soup = new HashMap<String, Object>();
            if(this.length != null){
                soup.put("length", this.length);
            }
            if(this.header != null){
                soup.put("header", this.header);
            }
            // When command is unset, the response default hexString2Bytes("4133") is used; the
            // request side uses "4132" instead.
            soup.put("command", Util.hexString2Bytes("4133"));
            if(this.command != null){
                soup.put("command", this.command);
            }
            // A body made by newDataBuilder is never reached here, since only buildData and
            // fullFromSoup assign data.
            if(this.data != null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /** 从 soup 读入各字段 */
        public Res fullFromSoup(Map<String, Object> soup) {
            // Absent keys leave length and header as they were, so this call overlays values onto
            // the object rather than clearing it.
            if(soup.containsKey("length")){
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // command is reset to the default before the map is checked, so a map without
            // "command" gives the default, not the earlier value.
            this.command = Util.hexString2Bytes("4133");
            if(soup.containsKey("command")){
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")){
                // The nested value is cast to a Map without a check; the new Data replaces any
                // earlier body and is bound to this Res, so its closeBuilding returns here.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    //endregion


    //region --- DTOA2.Req ---
    public static class Req
    {
        /**
         * Request header fields, with the same getters, setters and null handling as in Res.
         */
        private byte[] length;
        private byte[] header;
        private byte[] command;
        private Req.Data data;

        public byte[] getLengthAsBin(){ return this.length; }
        public String getLengthAsStr(){ return this.length == null ? null : Arrays.toString(this.length); }
        public String getLengthAsHex(){ return this.length == null ? null : Util.bytes2HexString(this.length); }
        public Req setLength(byte[] bytes){ this.length = bytes; return this; }

        public byte[] getHeaderAsBin(){ return this.header; }
        public String getHeaderAsStr(){ return this.header == null ? null : Arrays.toString(this.header); }
        public String getHeaderAsHex(){ return this.header == null ? null : Util.bytes2HexString(this.header); }
        public Req setHeader(byte[] bytes){ this.header = bytes; return this; }

        public byte[] getCommandAsBin(){ return this.command; }
        public String getCommandAsStr(){ return this.command == null ? null : Arrays.toString(this.command); }
        public String getCommandAsHex(){ return this.command == null ? null : Util.bytes2HexString(this.command); }
        public Req setCommand(byte[] bytes){ this.command = bytes; return this; }

        /** 新建 data 并保存到本对象 */
        public Req.Data buildData(){ this.data = new Data(this); return this.data; };

        /** 新建 data 构建器，不保存到本对象 */
        public Data newDataBuilder(){ return new Data(this); };

        /** 快捷存取 */
        public Req.Data getData(){ return this.data; }

        public Req(){}

        //region --- DTOA2.Req.Data ---
        public static class Data
        {
            /**
             * Request body fields; unlike the response body there is no error code and no code
             * lookup.
             */
            private byte[] keyType;
            private byte[] solution;
            private byte[] flag;
            private byte[] print;
            private byte[] tailSep;
            private byte[] tail;
            /**
             * Points back to the owning Req for closeBuilding.
             */
            private Req wrapper;

            public byte[] getKeyTypeAsBin(){ return this.keyType; }
            public String getKeyTypeAsStr(){ return this.keyType == null ? null : Arrays.toString(this.keyType); }
            public String getKeyTypeAsHex(){ return this.keyType == null ? null : Util.bytes2HexString(this.keyType); }
            public Data setKeyType(byte[] bytes){ this.keyType = bytes; return this; }

            public byte[] getSolutionAsBin(){ return this.solution; }
            public String getSolutionAsStr(){ return this.solution == null ? null : Arrays.toString(this.solution); }
            public String getSolutionAsHex(){ return this.solution == null ? null : Util.bytes2HexString(this.solution); }
            public Data setSolution(byte[] bytes){ this.solution = bytes; return this; }

            public byte[] getFlagAsBin(){ return this.flag; }
            public String getFlagAsStr(){ return this.flag == null ? null : Arrays.toString(this.flag); }
            public String getFlagAsHex(){ return this.flag == null ? null : Util.bytes2HexString(this.flag); }
            public Data setFlag(byte[] bytes){ this.flag = bytes; return this; }

            public byte[] getPrintAsBin(){ return this.print; }
            public String getPrintAsStr(){ return this.print == null ? null : Arrays.toString(this.print); }
            public String getPrintAsHex(){ return this.print == null ? null : Util.bytes2HexString(this.print); }
            public Data setPrint(byte[] bytes){ this.print = bytes; return this; }

            public byte[] getTailSepAsBin(){ return this.tailSep; }
            public String getTailSepAsStr(){ return this.tailSep == null ? null : Arrays.toString(this.tailSep); }
            public String getTailSepAsHex(){ return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep); }
            public Data setTailSep(byte[] bytes){ this.tailSep = bytes; return this; }

            public byte[] getTailAsBin(){ return this.tail; }
            public String getTailAsStr(){ return this.tail == null ? null : Arrays.toString(this.tail); }
            public String getTailAsHex(){ return this.tail == null ? null : Util.bytes2HexString(this.tail); }
            public Data setTail(byte[] bytes){ this.tail = bytes; return this; }

            /**
             * Returns the owning Req without attaching this body to it.
             */
            public Req closeBuilding(){ return this.wrapper; }

            public Data(Req wrapper){
                this.wrapper = wrapper;
            }

            /**
             * Puts each set field into a new map by reference; tailSep falls back to the same
             * default bytes as in the response body.
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<String, Object>();
                if(this.keyType != null){
                    soup.put("keyType", this.keyType);
                }
                if(this.solution != null){
                    soup.put("solution", this.solution);
                }
                if(this.flag != null){
                    soup.put("flag", this.flag);
                }
                if(this.print != null){
                    soup.put("print", this.print);
                }
                // Written before the null check so an unset tailSep still yields the default
                // entry.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(this.tailSep != null){
                    soup.put("tailSep", this.tailSep);
                }
                if(this.tail != null){
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /** 从 soup 读入各字段 */
            public Data fullFromSoup(Map<String, Object> soup) {
                // Same contract as Res.Data.fullFromSoup: values must be PacketSection objects,
                // and absent keys leave fields untouched.
                if(soup.containsKey("keyType")){
                    this.keyType = ((PacketSection)soup.get("keyType")).getBytes();
                }
                if(soup.containsKey("solution")){
                    this.solution = ((PacketSection)soup.get("solution")).getBytes();
                }
                if(soup.containsKey("flag")){
                    this.flag = ((PacketSection)soup.get("flag")).getBytes();
                }
                if(soup.containsKey("print")){
                    this.print = ((PacketSection)soup.get("print")).getBytes();
                }
                // The default is applied first, so tailSep is never null after this call.
                this.tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }

        }
        //endregion

        public Map<String, Object> toSoup(){
            // Mirrors Res.toSoup and differs only in the default command bytes.
            Map<String, Object> soup = new HashMap<String, Object>();
            if(this.length != null){
                soup.put("length", this.length);
            }
            if(this.header != null){
                soup.put("header", this.header);
            }
            // The request default, hexString2Bytes("4132"), fills command when it is unset.
            soup.put("command", Util.hexString2Bytes("4132"));
            if(this.command != null){
                soup.put("command", this.command);
            }
            if(this.data != null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /** 从 soup 读入各字段 */
        public Req fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")){
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            // Resets command to the request default before reading the map, so a map without
            // "command" yields that default.
            this.command = Util.hexString2Bytes("4132");
            if(soup.containsKey("command")){
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            // Replaces any existing body with a new one bound to this Req; when "data" is absent
            // the current body is kept.
            if(soup.containsKey("data")){
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    //endregion

}
