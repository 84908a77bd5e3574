/*
 * Models one request message and its response as byte-array fields, each with a fluent setter and
 * three getters: raw bytes, a decimal list, or hex text. Req and Res each hold length, header and
 * command plus a nested Data body. Building goes parent, then buildData, then the body setters,
 * and closeBuilding returns to the parent so the calls chain. toSoup flattens a message into a
 * string-keyed map with the body nested under "data", and fullFromSoup refills an object from a
 * map whose values are PacketSection objects. Fields left unset are left out of the map, except
 * command and tailSep, which always get a fixed default.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a holder for the two nested static classes; it has no state of its own.
 */
public class DTOLF {
    /**
     * Request side. Its four fields are null until set, and each null field is left out of toSoup.
     */
    public static class Req{
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        /**
         * Set only by buildData or fullFromSoup; there is no direct setter for it.
         */
        private Data data=null;
        /**
         * Returns the stored array itself, so changing its contents changes this request too.
         */
        public byte[] getLengthAsBin(){
            return length;
        }
        /**
         * Arrays.toString prints signed decimal values, so the bytes {1, -1} come out as "[1,
         * -1]". Returns null rather than "null" when the field is unset.
         */
        public String getLengthAsStr(){
            if(length==null)
                return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length==null)
                return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Keeps the caller's array reference as it is, with no copy or length check. Returns this
         * so setters can be chained.
         */
        public Req setLength(byte[] bytes){
            length=bytes;
            return this;
        }
        public byte[] getHeaderAsBin(){
            return header;
        }
        public String getHeaderAsStr(){
            if(header==null)
                return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
            if(header==null)
                return null;
            return Util.bytes2HexString(header);
        }
        public Req setHeader(byte[] bytes){
            header=bytes;
            return this;
        }
        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr(){
            if(command==null)
                return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command==null)
                return null;
            return Util.bytes2HexString(command);
        }
        public Req setCommand(byte[] bytes){
            command=bytes;
            return this;
        }
        /**
         * Replaces any existing body with a new empty one, which is then the one getData and
         * toSoup see. Set fields on the returned Data, then call closeBuilding to get back to this
         * request.
         */
        public Data buildData(){
            data=  new Data(this);
            return  data;
        }
        /**
         * Makes a body linked back to this request but does not store it, so getData and toSoup do
         * not see it. Calling closeBuilding on it still returns this request.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        public Data getData(){
            return data;
        }
        /**
         * Request body. Its fields are serialized in the order index flag, index, tail separator,
         * tail, each only when set.
         */
        public static class Data{
            private byte[] indexFlag=null;
            private byte[] index=null;
            private byte[] tailSep=null;
            private byte[] tail=null;
            /**
             * Back-reference used only by closeBuilding, so a chain of body setters can return to
             * the request.
             */
            private Req wrapper=null;
            public Data(Req _wrp){
                wrapper=_wrp;
            }
            public byte[] getIndexFlagAsBin(){
                return indexFlag;
            }
            public String getIndexFlagAsStr(){
                if(indexFlag==null)
                    return null;
                return Arrays.toString(indexFlag);
            }
            public String getIndexFlagAsHex(){
                if(indexFlag==null)
                    return null;
                return Util.bytes2HexString(indexFlag);
            }
            public Data setIndexFlag(byte[] bytes){
                indexFlag=bytes;
                return this;
            }
            public byte[] getIndexAsBin(){
                return index;
            }
            public String getIndexAsStr(){
                if(index==null)
                    return null;
                return Arrays.toString(index);
            }
            public String getIndexAsHex(){
                if(index==null)
                    return null;
                return Util.bytes2HexString(index);
            }
            public Data setIndex(byte[] bytes){
                index=bytes;
                return this;
            }
            public byte[] getTailSepAsBin(){
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep==null)
                    return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
                if(tailSep==null)
                    return null;
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes){
                tailSep=bytes;
                return this;
            }
            public byte[] getTailAsBin(){
                return tail;
            }
            public String getTailAsStr(){
                if(tail==null)
                    return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail==null)
                    return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }
            /**
             * Ends a builder chain by returning the request that made this body.
             */
            public Req closeBuilding(){
                return wrapper;
            }
            /**
             * Gives only this body's keys; Req.toSoup nests this map under "data". Values are the
             * stored byte arrays themselves, not PacketSection objects.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<String, Object>();
                if(indexFlag!=null){
                    soup.put("indexFlag",indexFlag);
                }
                if(index!=null){
                    soup.put("index",index);
                }
                // The default is written first and then overwritten by a set tailSep, so the map
                // always has this key.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep!=null){
                    soup.put("tailSep",tailSep);
                }
                if(tail!=null){
                    soup.put("tail",tail);
                }
                return soup;
            }
            /**
             * Reads the same keys that toSoup writes, but each value must be a PacketSection; a
             * raw byte array here fails with ClassCastException. Keys that are missing leave their
             * fields as they were, apart from tailSep.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("indexFlag")){
                    indexFlag=((PacketSection)soup.get("indexFlag")).getBytes();
                }
                if(soup.containsKey("index")){
                    index=((PacketSection)soup.get("index")).getBytes();
                }
                // tailSep is reset to its default on every call, so a value set earlier is lost
                // unless the map carries "tailSep".
                tailSep=Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep=((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    tail=((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        /**
         * Builds a new map on each call. The body is included only when data was set through
         * buildData or fullFromSoup.
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<String, Object>();
            if(length!=null){
                soup.put("length",length);
            }
            if(header!=null){
                soup.put("header",header);
            }
            // Fixed request command default. It is written before the set-field check, so a set
            // command overrides it and an unset one still appears in the map.
            soup.put("command", Util.hexString2Bytes("4C46"));
            if(command!=null){
                soup.put("command",command);
            }
            if(data!=null){
                soup.put("data",data.toSoup());
            }
            return soup;
        }
        /**
         * Counterpart of toSoup for maps whose leaf values are PacketSection. The "data" entry
         * must itself be a map, which is cast without a check.
         */
        public Req fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }
            // Like tailSep in the body, command falls back to the request default whenever the map
            // has no "command" key, even if one was set earlier.
            command=Util.hexString2Bytes("4C46");
            if(soup.containsKey("command")){
                command=((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")){
                // A fresh body is built, so body fields from an earlier build are dropped rather
                // than merged.
                data=new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
    /**
     * Response side. It mirrors Req, with its own command default and a body that adds an error
     * code and key fields.
     */
    public static class Res{
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private Data data=null;
        public static class Data{
            /**
             * The byte value of each constant matches the hex strings that getErrorCn and
             * getErrorOptionIndex test. The declaration order matches the indices 0 to 4 that
             * getErrorOptionIndex returns, so reordering these constants breaks that link. The
             * methods in this class compare hex text rather than using these constants.
             */
            public static enum ErrorOptions{
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV用户密钥存储区没有装载数据(Util.hexString2Bytes("3132")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户密钥存储索引(Util.hexString2Bytes("3231")),
                OPV无效的索引值(Util.hexString2Bytes("3232"));
                /**
                 * Returned by getBin as the same array each time, so changing its contents changes
                 * the constant.
                 */
                private byte[] bin=null;
                private ErrorOptions(byte[] _bin){
                    bin=_bin;
                }
                public byte[] getBin(){
                    return bin;
                }
            }
            private byte[] error=null;
            private byte[] keyHead=null;
            private byte[] key=null;
            private byte[] keyCheck=null;
            private byte[] tailSep=null;
            private byte[] tail=null;
            private Res wrapper=null;
            public Data(Res _wrap){
                wrapper=_wrap;
            }
            public byte[] getErrorAsBin(){
                return error;
            }
            public String getErrorAsStr(){
                if(error==null)
                    return null;
                return Arrays.toString(error);
            }
            public String getErrorAsHex(){
                if(error==null)
                    return null;
                return Util.bytes2HexString(error);
            }
            public Data setError(byte[] bytes){
                error=bytes;
                return this;
            }
            /**
             * Turns the hex form of error into a fixed text by checking the five known codes in
             * order. It returns null both when error is unset and when the code is not one of the
             * five.
             */
            public String getErrorCn(){
                if(error==null)
                    return null;
                if("3030".equals(Util.bytes2HexString(error)))
                    return "无错误";
                if("3132".equals(Util.bytes2HexString(error)))
                    return "用户密钥存储区没有装载数据";
                if("3135".equals(Util.bytes2HexString(error)))
                    return "输入数据错";
                if("3231".equals(Util.bytes2HexString(error)))
                    return "无效的用户密钥存储索引";
                if("3232".equals(Util.bytes2HexString(error)))
                    return "无效的索引值";
                return null;
            }
            /**
             * Returns the position of the matching code in ErrorOptions; for example, an error
             * whose hex is "3135" yields 2. An unset error or an unknown code gives null.
             */
            public Integer getErrorOptionIndex(){
                if(error==null)
                    return null;
                if("3030".equals(Util.bytes2HexString(error)))
                    return 0;
                if("3132".equals(Util.bytes2HexString(error)))
                    return 1;
                if("3135".equals(Util.bytes2HexString(error)))
                    return 2;
                if("3231".equals(Util.bytes2HexString(error)))
                    return 3;
                if("3232".equals(Util.bytes2HexString(error)))
                    return 4;
                return null;
            }
            public byte[] getKeyHeadAsBin(){
                return keyHead;
            }
            public String getKeyHeadAsStr(){
                if(keyHead==null)
                    return null;
                return Arrays.toString(keyHead);
            }
            public String getKeyHeadAsHex(){
                if(keyHead==null)
                    return null;
                return Util.bytes2HexString(keyHead);
            }
            public Data setKeyHead(byte[] bytes){
                keyHead=bytes;
                return this;
            }
            public byte[] getKeyAsBin(){
                return key;
            }
            public String getKeyAsStr(){
                if(key==null)
                    return null;
                return Arrays.toString(key);
            }
            public String getKeyAsHex(){
                if(key==null)
                    return null;
                return Util.bytes2HexString(key);
            }
            public Data setKey(byte[] bytes){
                key=bytes;
                return this;
            }
            public byte[] getKeyCheckAsBin(){
                return keyCheck;
            }
            public String getKeyCheckAsStr(){
                if(keyCheck==null)
                    return null;
                return Arrays.toString(keyCheck);
            }
            public String getKeyCheckAsHex(){
                if(keyCheck==null)
                    return null;
                return Util.bytes2HexString(keyCheck);
            }
            public Data setKeyCheck(byte[] bytes){
                keyCheck=bytes;
                return this;
            }
            public byte[] getTailSepAsBin(){
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep==null)
                    return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
                if(tailSep==null)
                    return null;
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes){
                tailSep=bytes;
                return this;
            }
            public byte[] getTailAsBin(){
                return tail;
            }
            public String getTailAsStr(){
                if(tail==null)
                    return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail==null)
                    return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }
            public Res closeBuilding(){
                return wrapper;
            }
            /**
             * When error is set, "error$option" carries its index from getErrorOptionIndex as
             * well, and that value is null for an unknown code. The other fields follow the
             * request body rules.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<String, Object>();
                if(error!=null){
                    soup.put("error",error);
                    // The index is derived each time the map is made and is not read back by
                    // fullFromSoup.
                    soup.put("error$option",getErrorOptionIndex());
                }
                if(keyHead!=null){
                    soup.put("keyHead",keyHead);
                }
                if(key!=null){
                    soup.put("key",key);
                }
                if(keyCheck!=null){
                    soup.put("keyCheck",keyCheck);
                }
                // Same always-present tail separator default as the request body, overridden by a
                // set value.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep!=null){
                    soup.put("tailSep",tailSep);
                }
                if(tail!=null){
                    soup.put("tail",tail);
                }
                return soup;
            }
            /**
             * Only the keys that toSoup writes as byte fields are read back; "error$option" is
             * ignored, since the index is worked out again from error.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("error")){
                    error=((PacketSection)soup.get("error")).getBytes();
                }
                if(soup.containsKey("keyHead")){
                    keyHead=((PacketSection)soup.get("keyHead")).getBytes();
                }
                if(soup.containsKey("key")){
                    key=((PacketSection)soup.get("key")).getBytes();
                }
                if(soup.containsKey("keyCheck")){
                    keyCheck=((PacketSection)soup.get("keyCheck")).getBytes();
                }
                // The reset to the default happens before the key check, so a tailSep set earlier
                // is lost when the map does not carry one.
                tailSep=Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep=((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    tail=((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }
        public byte[] getLengthAsBin(){
            return length;
        }
        public String getLengthAsStr(){
            if(length==null)
                return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length==null)
                return null;
            return Util.bytes2HexString(length);
        }
        public Res setLength(byte[] bytes){
            length=bytes;
            return this;
        }
        public byte[] getHeaderAsBin(){
            return header;
        }
        public String getHeaderAsStr(){
            if(header==null)
                return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
            if(header==null)
                return null;
            return Util.bytes2HexString(header);
        }
        public Res setHeader(byte[] bytes){
            header=bytes;
            return this;
        }
        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr(){
            if(command==null)
                return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command==null)
                return null;
            return Util.bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes){
            command=bytes;
            return this;
        }
        public Data buildData(){
            data=  new Data(this);
            return  data;
        }
        public Data newDataBuilder(){
            return new Data(this);
        }
        public Data getData(){
            return data;
        }
        /**
         * Same layout as Req.toSoup, but with the response command default, and the body map can
         * contain the extra error index entry.
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<String, Object>();
            if(length!=null){
                soup.put("length",length);
            }
            if(header!=null){
                soup.put("header",header);
            }
            // Fixed response command default. A command that was set replaces it, so the map
            // always has "command".
            soup.put("command", Util.hexString2Bytes("4C47"));
            if(command!=null){
                soup.put("command",command);
            }
            if(data!=null){
                soup.put("data",data.toSoup());
            }
            return soup;
        }
        /**
         * Mirrors Req.fullFromSoup: leaf values must be PacketSection objects, and "data" must be
         * a nested map.
         */
        public Res fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }
            // Unset in the map means the response default, not the previous value.
            command=Util.hexString2Bytes("4C47");
            if(soup.containsKey("command")){
                command=((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")){
                // Builds a new response body linked to this object, replacing any earlier one.
                data=new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
}
