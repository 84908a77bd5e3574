/*
 * Holds the fields of a request message and a response message as byte arrays, and converts each
 * message to and from a string-keyed map. Req and Res each carry length, header and command, plus
 * a nested Data object with the payload fields. Data is created through buildData and filled by
 * its chained setters, and closeBuilding returns to the enclosing message. toSoup walks the outer
 * fields and then the inner ones, putting each non-null array under its field name and nesting
 * Data's map under "data"; fullFromSoup reads the same keys back from PacketSection values. The
 * response Data also maps its error bytes to an ErrorOptions name and index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 指令 72 的请求报文与指令 73 的响应报文
 */
public class DTO72 {
    
    //【请求】
    public static class Req {
        
        /**
         * Each field has the same accessor set: the raw array, an Arrays.toString form, a hex form
         * from Util, and a setter that returns this for chaining. The setter keeps the passed
         * array itself, so later changes by the caller show through every getter, and a null field
         * stays null in all three getters.
         */
        private byte[] length = null;
        public byte[] getLengthAsBin() { return length; }
        /**
         * Arrays.toString prints signed decimal bytes, so {1, -1} gives "[1, -1]", while the Hex
         * getter below gives Util's hex text instead.
         */
        public String getLengthAsStr() { return length == null ? null : Arrays.toString(length); }
        public String getLengthAsHex() { return length == null ?  null : Util.bytes2HexString(length); }
        public Req setLength(byte[] bytes) { this.length = bytes; return this; }
        
        private byte[] header = null;
        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { return header == null ? null : Arrays.toString(header); }
        public String getHeaderAsHex() { return header == null ?  null : Util.bytes2HexString(header); }
        public Req setHeader(byte[] bytes) { this.header = bytes; return this; }
        
        /**
         * When this stays null, toSoup falls back to a fixed default built from a hex literal;
         * fullFromSoup uses the same default when the map has no "command" key.
         */
        private byte[] command = null;
        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { return command == null ? null : Arrays.toString(command); }
        public String getCommandAsHex() { return command == null ?  null : Util.bytes2HexString(command); }
        public Req setCommand(byte[] bytes) { this.command = bytes; return this; }
        
        //【着重数据】
        private Data data =null;

        /**
         * Payload of the request; it keeps a back-reference to its Req so that a builder chain can
         * return to it through closeBuilding.
         */
        public static class Data {
            
            /**
             * This class never computes publicKeyLength from publicKey; both are stored and
             * written exactly as set or read, so keeping them consistent is up to the caller.
             */
            private byte[] publicKeyLength = null;
            public byte[] getPublicKeyLengthAsBin() { return publicKeyLength; }
            public String getPublicKeyLengthAsStr() { return publicKeyLength == null ? null : Arrays.toString(publicKeyLength); }
            public String getPublicKeyLengthAsHex() { return publicKeyLength == null ?  null : Util.bytes2HexString(publicKeyLength); }
            public Data setPublicKeyLength(byte[] bytes) { this.publicKeyLength = bytes; return this; }
        
            private byte[] publicKey = null;
            public byte[] getPublicKeyAsBin() { return publicKey; }
            public String getPublicKeyAsStr() { return publicKey == null ? null : Arrays.toString(publicKey); }
            public String getPublicKeyAsHex() { return publicKey == null ?  null : Util.bytes2HexString(publicKey); }
            public Data setPublicKey(byte[] bytes) { this.publicKey = bytes; return this; }
        
            private byte[] lmk = null;
            public byte[] getLmkAsBin() { return lmk; }
            public String getLmkAsStr() { return lmk == null ? null : Arrays.toString(lmk); }
            public String getLmkAsHex() { return lmk == null ?  null : Util.bytes2HexString(lmk); }
            public Data setLmk(byte[] bytes) { this.lmk = bytes; return this; }
        
            /**
             * tailSep has a default: toSoup always writes a tailSep key even when the field was
             * never set, and fullFromSoup assigns the default before looking at the map.
             */
            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { return tailSep == null ? null : Arrays.toString(tailSep); }
            public String getTailSepAsHex() { return tailSep == null ?  null : Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] bytes) { this.tailSep = bytes; return this; }
        
            /**
             * tail has no default: toSoup leaves it out of the map when it is null, and it stays
             * null when the map lacks a "tail" key.
             */
            private byte[] tail = null;
            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { return tail == null ? null : Arrays.toString(tail); }
            public String getTailAsHex() { return tail == null ?  null : Util.bytes2HexString(tail); }
            public Data setTail(byte[] bytes) { this.tail = bytes; return this; }
        
            //【wrapper】
        
            private Req wrapper = null;
            /**
             * The constructor only binds the wrapper; it does not attach this Data to the Req,
             * which buildData or fullFromSoup does.
             */
            public Data (Req wrapper) { this.wrapper = wrapper; }
            /**
             * Ends a builder chain, e.g. req.buildData().setLmk(b).closeBuilding().setHeader(h),
             * by returning the Req that was given to the constructor.
             */
            public Req closeBuilding () { return this.wrapper; }
            
            //【ToMap】
            public Map<String, Object> toSoup () {
                // Keys equal the field names, and a null field gets no key, so a consumer can tell
                // an unset field from a set one.
                Map<String, Object> soup = new HashMap<>();
                // 填充通道
                if (this.publicKeyLength != null) {
                    
                    soup.put("publicKeyLength", this.publicKeyLength);
                }
            
                if (this.publicKey != null) {
                    
                    soup.put("publicKey", this.publicKey);
                }
            
                if (this.lmk != null) {
                    
                    soup.put("lmk", this.lmk);
                }
            
                // 填充通道
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // Runs after the default put, so a set tailSep replaces the default under the same
                // key in the HashMap.
                if (this.tailSep != null) {
                    
                    soup.put("tailSep", this.tailSep);
                }
            
                // 无tail通道填充
                if (this.tail != null) {
                    
                    soup.put("tail", this.tail);
                }
            
                // The map holds the field arrays themselves rather than copies, so editing a value
                // taken from it also changes this Data.
                return soup;
            }
            
            //【FromMap】
            public Data fullFromSoup (Map<String, Object> soup) {
                // 填充通道
                if (soup.containsKey("publicKeyLength")) {

                    // Each present key must map to a PacketSection, else the cast throws
                    // ClassCastException; a key mapped to null throws NullPointerException at
                    // getBytes. Absent keys leave the field's earlier value, so refilling a used
                    // object can keep stale fields. Maps from toSoup hold plain byte arrays, so
                    // they need PacketSection values before they can come back in here.
                    this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                }
            
                if (soup.containsKey("publicKey")) {

                    this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }
            
                if (soup.containsKey("lmk")) {

                    this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
                }
            
                // 填充通道
                this.tailSep = Util.hexString2Bytes("3139");
                // tailSep is reset to the default just before this check, so unlike the other
                // fields it never keeps a value from an earlier fill.
                if (soup.containsKey("tailSep")) {

                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
            
                // 无tail通道填充
                if (soup.containsKey("tail")) {

                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
            
                // Returns this so the call can be chained straight after new Data(wrapper), as
                // Req.fullFromSoup does.
                return this;
            }
        }

            /**
             * Replaces any existing payload with a fresh empty Data and returns it for filling;
             * the earlier Data object is dropped from this Req.
             */
            public Data buildData () { this.data = new Data(this); return this.data; }
            /**
             * Binds a new Data to this Req without storing it, so getData and toSoup keep using
             * whatever buildData or fullFromSoup last set.
             */
            public Data newDataBuilder () { return new Data(this); }
            /**
             * Returns null until buildData has run or fullFromSoup has read a map with a "data"
             * key.
             */
            public Data getData () { return this.data; }
        
        
        //【ToMap】
        public Map<String, Object> toSoup () {
            // Follows the same pattern as Data.toSoup one level up; the payload's own map goes
            // under "data", so the result is a two-level map.
            Map<String, Object> soup = new HashMap<>();
            // 填充通道
            if (this.length != null) {
                
                soup.put("length", this.length);
            }
        
            if (this.header != null) {
                
                soup.put("header", this.header);
            }
        
            // 填充通道
            soup.put("command", Util.hexString2Bytes("3732"));
            // As with tailSep, a set command overwrites the default that was put just before under
            // the same "command" key.
            if (this.command != null) {
                
                soup.put("command", this.command);
            }
        
            // 数据通道填充
            if (this.data != null) {
                
                // Only added when a payload exists, so a Req without Data yields a map with no
                // "data" key at all.
                soup.put("data", this.data.toSoup());
            }
        
            return soup;
        }
        
        //【FromMap】
        public Req fullFromSoup (Map<String, Object> soup) {
            // 填充通道
            if (soup.containsKey("length")) {

                // Same PacketSection contract as in Data.fullFromSoup: a wrong type throws
                // ClassCastException and a null value throws NullPointerException.
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
        
            if (soup.containsKey("header")) {

                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
        
            // 填充通道
            this.command = Util.hexString2Bytes("3732");
            // command is reset to the default first, so a map without "command" always yields the
            // default, even on a reused Req.
            if (soup.containsKey("command")) {

                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
        
            // 数据通道填充
            if (soup.containsKey("data")) {

                // The "data" value must be a Map whose values are PacketSections. The unchecked
                // cast fails here only if it is not a Map; wrong inner values fail later inside
                // Data.fullFromSoup. The new Data bound to this Req replaces any earlier payload.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
        
            return this;
        }
    }

    //【响应】
    public static class Res {
        
        /**
         * Outside Data, Res mirrors Req field for field; only the command default and the payload
         * fields differ.
         */
        private byte[] length = null;
        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { return length == null ? null : Arrays.toString(length); }
        public String getLengthAsHex() { return length == null ?  null : Util.bytes2HexString(length); }
        public Res setLength(byte[] bytes) { this.length = bytes; return this; }
        
        private byte[] header = null;
        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { return header == null ? null : Arrays.toString(header); }
        public String getHeaderAsHex() { return header == null ?  null : Util.bytes2HexString(header); }
        public Res setHeader(byte[] bytes) { this.header = bytes; return this; }
        
        private byte[] command = null;
        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { return command == null ? null : Arrays.toString(command); }
        public String getCommandAsHex() { return command == null ?  null : Util.bytes2HexString(command); }
        public Res setCommand(byte[] bytes) { this.command = bytes; return this; }
        
        //【着重数据】
        private Data data =null;

        /**
         * Payload of the response; besides its byte fields it turns the error code into text or an
         * index through ErrorOptions.
         */
        public static class Data {
            
            /**
             * Each constant pairs a name with the OPV prefix and its code bytes from a hex
             * literal. getErrorCn and getErrorOptionIndex compare error against the same literals
             * as strings instead of using getBin, and their index order follows this declaration
             * order.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的加密标识(Util.hexString2Bytes("3036")),
                OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * getBin returns this array itself, so every caller shares one instance per
                 * constant.
                 */
                private byte[] bin = null;
                public byte[] getBin () {
                    return this.bin;
                }

                /**
                 * Enum constructors are implicitly private; each constant parses its literal once,
                 * when the enum is initialised.
                 */
                ErrorOptions(byte[] bin) { this.bin = bin; }
            };
        
            /**
             * Holds the raw status code as received or set; the two methods below interpret it,
             * and toSoup stores it together with its index.
             */
            private byte[] error = null;
            public byte[] getErrorAsBin() { return error; }
            public String getErrorAsStr() { return error == null ? null : Arrays.toString(error); }
            public String getErrorAsHex() { return error == null ?  null : Util.bytes2HexString(error); }
            public Data setError(byte[] bytes) { this.error = bytes; return this; }
        
            /**
             * Converts error to hex and tests it against each known code in turn, returning the
             * matching constant's name with its first three characters, the OPV prefix, removed;
             * e.g. OPV无错误 gives 无错误. A null error or an unknown code yields null.
             */
            public String getErrorCn () {
                if (error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV无错误.name().substring(3);
                } else if ("3034".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV公钥不符合编码规则.name().substring(3);
                } else if ("3036".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV无效的加密标识.name().substring(3);
                } else if ("3037".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV无效的附加模式标识.name().substring(3);
                } else if ("3130".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV密钥奇偶校验错误.name().substring(3);
                } else if ("3133".equals(Util.bytes2HexString(error))){
                    // For this code and the DSP one the text is a literal containing a space, so
                    // it differs from the stripped enum name, e.g. "LMK 错误" here versus "LMK错误".
                    return "LMK 错误";
                } else if ("3135".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV输入数据错.name().substring(3);
                } else if ("3437".equals(Util.bytes2HexString(error))){
                    return "DSP 错误";
                } else if ("3736".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV密钥块长度错误.name().substring(3);
                } else if ("3830".equals(Util.bytes2HexString(error))){
                    return ErrorOptions.OPV输入数据长度错误.name().substring(3);
                } else {
                    return null;  
                }
            }
        
            /**
             * Returns the position of the matching constant in ErrorOptions, from 0 for the first
             * to 9 for the last, so it equals that constant's ordinal(). Reordering or adding
             * constants breaks this equality unless these branches change with them. A null or
             * unknown code gives null.
             */
            public Integer getErrorOptionIndex () {
                if (error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                } else if ("3034".equals(Util.bytes2HexString(error))){
                    return 1;
                } else if ("3036".equals(Util.bytes2HexString(error))){
                    return 2;
                } else if ("3037".equals(Util.bytes2HexString(error))){
                    return 3;
                } else if ("3130".equals(Util.bytes2HexString(error))){
                    return 4;
                } else if ("3133".equals(Util.bytes2HexString(error))){
                    return 5;
                } else if ("3135".equals(Util.bytes2HexString(error))){
                    return 6;
                } else if ("3437".equals(Util.bytes2HexString(error))){
                    return 7;
                } else if ("3736".equals(Util.bytes2HexString(error))){
                    return 8;
                } else if ("3830".equals(Util.bytes2HexString(error))){
                    return 9;
                } else {
                    return null;  
                }
            }
        
            /**
             * keyLen is kept as given and is never checked against key's actual length here.
             */
            private byte[] keyLen = null;
            public byte[] getKeyLenAsBin() { return keyLen; }
            public String getKeyLenAsStr() { return keyLen == null ? null : Arrays.toString(keyLen); }
            public String getKeyLenAsHex() { return keyLen == null ?  null : Util.bytes2HexString(keyLen); }
            public Data setKeyLen(byte[] bytes) { this.keyLen = bytes; return this; }
        
            private byte[] key = null;
            public byte[] getKeyAsBin() { return key; }
            public String getKeyAsStr() { return key == null ? null : Arrays.toString(key); }
            public String getKeyAsHex() { return key == null ?  null : Util.bytes2HexString(key); }
            public Data setKey(byte[] bytes) { this.key = bytes; return this; }
        
            private byte[] lmkHead = null;
            public byte[] getLmkHeadAsBin() { return lmkHead; }
            public String getLmkHeadAsStr() { return lmkHead == null ? null : Arrays.toString(lmkHead); }
            public String getLmkHeadAsHex() { return lmkHead == null ?  null : Util.bytes2HexString(lmkHead); }
            public Data setLmkHead(byte[] bytes) { this.lmkHead = bytes; return this; }
        
            private byte[] lmk = null;
            public byte[] getLmkAsBin() { return lmk; }
            public String getLmkAsStr() { return lmk == null ? null : Arrays.toString(lmk); }
            public String getLmkAsHex() { return lmk == null ?  null : Util.bytes2HexString(lmk); }
            public Data setLmk(byte[] bytes) { this.lmk = bytes; return this; }
        
            /**
             * keyCheck is only stored and passed through; nothing in this class computes or
             * verifies it.
             */
            private byte[] keyCheck = null;
            public byte[] getKeyCheckAsBin() { return keyCheck; }
            public String getKeyCheckAsStr() { return keyCheck == null ? null : Arrays.toString(keyCheck); }
            public String getKeyCheckAsHex() { return keyCheck == null ?  null : Util.bytes2HexString(keyCheck); }
            public Data setKeyCheck(byte[] bytes) { this.keyCheck = bytes; return this; }
        
            /**
             * Follows the same default rule as the request payload's tailSep in both toSoup and
             * fullFromSoup.
             */
            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() { return tailSep == null ? null : Arrays.toString(tailSep); }
            public String getTailSepAsHex() { return tailSep == null ?  null : Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] bytes) { this.tailSep = bytes; return this; }
        
            private byte[] tail = null;
            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() { return tail == null ? null : Arrays.toString(tail); }
            public String getTailAsHex() { return tail == null ?  null : Util.bytes2HexString(tail); }
            public Data setTail(byte[] bytes) { this.tail = bytes; return this; }
        
            //【wrapper】
        
            private Res wrapper = null;
            /**
             * Only binds the wrapper; Res.buildData or Res.fullFromSoup is what attaches the
             * payload.
             */
            public Data (Res wrapper) { this.wrapper = wrapper; }
            public Res closeBuilding () { return this.wrapper; }
            
            //【ToMap】
            public Map<String, Object> toSoup () {
                // Same layout as the request payload's map, plus the derived error$option entry
                // next to error.
                Map<String, Object> soup = new HashMap<>();
                // 填充通道
                if (this.error != null) {
                    
                    soup.put("error", this.error);
                    // error$option holds getErrorOptionIndex, which is null for an unknown code;
                    // HashMap accepts null, so the key then exists with a null value.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
            
                if (this.keyLen != null) {
                    
                    soup.put("keyLen", this.keyLen);
                }
            
                if (this.key != null) {
                    
                    soup.put("key", this.key);
                }
            
                if (this.lmkHead != null) {
                    
                    soup.put("lmkHead", this.lmkHead);
                }
            
                if (this.lmk != null) {
                    
                    soup.put("lmk", this.lmk);
                }
            
                if (this.keyCheck != null) {
                    
                    soup.put("keyCheck", this.keyCheck);
                }
            
                // 填充通道
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // Runs after the default put, so a set tailSep replaces it under the same key.
                if (this.tailSep != null) {
                    
                    soup.put("tailSep", this.tailSep);
                }
            
                // 无tail通道填充
                if (this.tail != null) {
                    
                    soup.put("tail", this.tail);
                }
            
                // fullFromSoup does not read error$option back; the index is derived again from
                // error whenever it is needed.
                return soup;
            }
            
            //【FromMap】
            public Data fullFromSoup (Map<String, Object> soup) {
                // 填充通道
                if (soup.containsKey("error")) {

                    // Reading only sets the bytes; the text and index are computed on demand from
                    // them.
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
            
                if (soup.containsKey("keyLen")) {

                    this.keyLen = ((PacketSection) soup.get("keyLen")).getBytes();
                }
            
                if (soup.containsKey("key")) {

                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
            
                if (soup.containsKey("lmkHead")) {

                    this.lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                }
            
                if (soup.containsKey("lmk")) {

                    this.lmk = ((PacketSection) soup.get("lmk")).getBytes();
                }
            
                if (soup.containsKey("keyCheck")) {

                    this.keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                }
            
                // 填充通道
                this.tailSep = Util.hexString2Bytes("3139");
                // Reset to the default first, as in the request payload, so an earlier value is
                // never kept.
                if (soup.containsKey("tailSep")) {

                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
            
                // 无tail通道填充
                if (soup.containsKey("tail")) {

                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
            
                return this;
            }
        }

            /**
             * Like Req.buildData: discards any existing payload and returns a new empty one bound
             * to this Res.
             */
            public Data buildData () { this.data = new Data(this); return this.data; }
            /**
             * Not stored, as in Req, so getData and toSoup do not see it.
             */
            public Data newDataBuilder () { return new Data(this); }
            public Data getData () { return this.data; }
        
        
        //【ToMap】
        public Map<String, Object> toSoup () {
            // Same as Req.toSoup apart from the command default.
            Map<String, Object> soup = new HashMap<>();
            // 填充通道
            if (this.length != null) {
                
                soup.put("length", this.length);
            }
        
            if (this.header != null) {
                
                soup.put("header", this.header);
            }
        
            // 填充通道
            soup.put("command", Util.hexString2Bytes("3733"));
            // A set command replaces the response default; nothing checks it against that default.
            if (this.command != null) {
                
                soup.put("command", this.command);
            }
        
            // 数据通道填充
            if (this.data != null) {
                
                // Nests the payload's map, including error$option, under "data".
                soup.put("data", this.data.toSoup());
            }
        
            return soup;
        }
        
        //【FromMap】
        public Res fullFromSoup (Map<String, Object> soup) {
            // 填充通道
            if (soup.containsKey("length")) {

                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
        
            if (soup.containsKey("header")) {

                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
        
            // 填充通道
            this.command = Util.hexString2Bytes("3733");
            // Reset to the response default before the key check, as in Req.
            if (soup.containsKey("command")) {

                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
        
            // 数据通道填充
            if (soup.containsKey("data")) {

                // Same casts and replacement rules as Req.fullFromSoup, but it builds a response
                // Data bound to this Res.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
        
            return this;
        }
    }
}
