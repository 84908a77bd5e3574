/*
 * Models a request packet and a response packet as nested builders of raw byte fields, and
 * converts them to and from maps. Req and Res each hold length, header and command bytes plus a
 * nested Data body reached through buildData, whose closeBuilding returns to the owning packet so
 * calls can chain. toSoup flattens a packet into a new HashMap of byte arrays, with the body's map
 * nested under "data". fullFromSoup reads a map whose leaf values must be PacketSection objects.
 * Fixed default bytes fill command, and the request's tailSep, when nothing overrides them, and
 * the response body maps its error bytes to ErrorOptions.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves only to group the two packet types; it has no state or methods of its own, and Req and
 * Res are static so they can be created without an instance of it.
 */
public class DTO71 {
    
    /**
     * Request packet builder. Each getter trio shows one field three ways: the stored array
     * itself, Arrays.toString text, and the hex text from Util.bytes2HexString. Both text forms
     * return null while the field is unset.
     */
    public static class Req {
        /**
         * Fields start null, meaning absent; toSoup leaves absent fields out of the map except
         * command, which falls back to a default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        
        public byte[] getLengthAsBin() {
            return length;
        }
        
        /**
         * Arrays.toString prints signed decimal bytes, so {1, -1} becomes "[1, -1]" and a byte
         * 0xFF shows as -1; use the hex form to read unsigned values.
         */
        public String getLengthAsStr() {
            if(length == null) return null;
            return Arrays.toString(length);
        }
        
        public String getLengthAsHex() {
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        
        /**
         * The array is stored by reference, not copied, so later writes into it by the caller show
         * up in this packet and in its maps; returning this lets setters chain.
         */
        public Req setLength(byte[] bytes) {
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
            return Util.bytes2HexString(header);
        }
        
        public Req setHeader(byte[] bytes) {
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
            return Util.bytes2HexString(command);
        }
        
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        /**
         * Replaces any body already attached with a new empty Data bound to this packet, so values
         * set on an earlier body are lost to getData and toSoup.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        
        /**
         * Unlike buildData, the new Data is not stored here: getData and toSoup never see it, yet
         * its closeBuilding still returns this packet.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        
        /**
         * Null until buildData, or fullFromSoup with a "data" key, has run.
         */
        public Data getData() {
            return this.data;
        }
        
        /**
         * Builds a new HashMap on each call whose values are the stored arrays themselves, plus
         * the body's own map under "data"; a packet with nothing set still yields a map holding
         * the default command.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if(length!=null) soup.put("length",length);
            if(header!=null) soup.put("header",header);
            // The default is put first and then overwritten when command is set, so the "command"
            // key is present in every result.
            soup.put("command", Util.hexString2Bytes("3731"));
            if(command!=null) soup.put("command",command);
            if(data!=null) soup.put("data",data.toSoup());
            return soup;
        }
        
        /**
         * Fills this packet in place from a parsed map and returns it. Each present key's value is
         * cast to PacketSection and its bytes taken, so a plain byte[] value raises
         * ClassCastException and a key mapped to null raises NullPointerException. Missing keys
         * leave length, header and data as they were, while command is reset first.
         */
        public Req fullFromSoup(Map<String,Object> soup) {
            if(soup.containsKey("length")) 
                this.length = ((PacketSection) soup.get("length")).getBytes();
            if(soup.containsKey("header")) 
                this.header = ((PacketSection) soup.get("header")).getBytes();
        // Resetting to the default before the lookup means a map without "command" yields the
        // default instead of keeping the value from an earlier call.
        this.command = Util.hexString2Bytes("3731");
            if(soup.containsKey("command")) 
                this.command = ((PacketSection) soup.get("command")).getBytes();
            if(soup.containsKey("data")) {
                // The nested value must be a Map, since the generic cast checks only that. A new
                // Data replaces the previous body instead of merging into it.
                this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            return this;
        }
        
        /**
         * Request body with five byte fields and a back reference to its packet. It follows the
         * same null-means-absent rule and the same three-view getters as Req.
         */
        public static class Data {
            private byte[] publicKeyLength = null;
            private byte[] publicKey = null;
            private byte[] key = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning packet, set once by the constructor and handed back by closeBuilding; nothing
             * here changes it.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            
            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }
            
            public String getPublicKeyLengthAsStr() {
                if(publicKeyLength == null) return null;
                return Arrays.toString(publicKeyLength);
            }
            
            public String getPublicKeyLengthAsHex() {
                if(publicKeyLength == null) return null;
                return Util.bytes2HexString(publicKeyLength);
            }
            
            /**
             * Kept exactly as given; nothing here checks it against the length of publicKey.
             */
            public Data setPublicKeyLength(byte[] bytes) {
                this.publicKeyLength = bytes;
                return this;
            }
            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }
            
            public String getPublicKeyAsStr() {
                if(publicKey == null) return null;
                return Arrays.toString(publicKey);
            }
            
            public String getPublicKeyAsHex() {
                if(publicKey == null) return null;
                return Util.bytes2HexString(publicKey);
            }
            
            public Data setPublicKey(byte[] bytes) {
                this.publicKey = bytes;
                return this;
            }
            public byte[] getKeyAsBin() {
                return key;
            }
            
            public String getKeyAsStr() {
                if(key == null) return null;
                return Arrays.toString(key);
            }
            
            public String getKeyAsHex() {
                if(key == null) return null;
                return Util.bytes2HexString(key);
            }
            
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }
            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            
            public String getTailSepAsStr() {
                if(tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            
            public String getTailSepAsHex() {
                if(tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }
            
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }
            public byte[] getTailAsBin() {
                return tail;
            }
            
            public String getTailAsStr() {
                if(tail == null) return null;
                return Arrays.toString(tail);
            }
            
            public String getTailAsHex() {
                if(tail == null) return null;
                return Util.bytes2HexString(tail);
            }
            
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }
            /**
             * Ends a chain such as req.buildData().setKey(k).closeBuilding().setHeader(h),
             * returning the packet this body was created for.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }
            
            /**
             * Works like the packet map, but here the default sits on "tailSep", so that key
             * always appears even when no body field is set.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                if(publicKeyLength!=null) soup.put("publicKeyLength",publicKeyLength);
                if(publicKey!=null) soup.put("publicKey",publicKey);
                if(key!=null) soup.put("key",key);
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep!=null) soup.put("tailSep",tailSep);
                if(tail!=null) soup.put("tail",tail);
                return soup;
            }

            /**
             * Same PacketSection cast rules as Req.fullFromSoup; publicKeyLength, publicKey, key
             * and tail keep their previous values when their keys are missing.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if(soup.containsKey("publicKeyLength")) 
                    this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                if(soup.containsKey("publicKey")) 
                    this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                if(soup.containsKey("key")) 
                    this.key = ((PacketSection) soup.get("key")).getBytes();
            // As with command, tailSep is reset to its default before the lookup so that repeated
            // calls don't carry an old separator forward.
            this.tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")) 
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if(soup.containsKey("tail")) 
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }
    }
    
    /**
     * Response packet builder with the same shape and rules as Req. It differs in its default
     * command bytes and in a body holding an error code, a key length and a key.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        
        public byte[] getLengthAsBin() {
            return length;
        }
        
        public String getLengthAsStr() {
            if(length == null) return null;
            return Arrays.toString(length);
        }
        
        public String getLengthAsHex() {
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        
        public Res setLength(byte[] bytes) {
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
            return Util.bytes2HexString(header);
        }
        
        public Res setHeader(byte[] bytes) {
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
            return Util.bytes2HexString(command);
        }
        
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        
        public Data newDataBuilder() {
            return new Data(this);
        }
        
        public Data getData() {
            return this.data;
        }
        
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            if(length!=null) soup.put("length",length);
            if(header!=null) soup.put("header",header);
            // The response default comes from "3732", not the request's "3731"; it is replaced
            // when command is set.
            soup.put("command", Util.hexString2Bytes("3732"));
            if(command!=null) soup.put("command",command);
            if(data!=null) soup.put("data",data.toSoup());
            return soup;
        }
        
        public Res fullFromSoup(Map<String,Object> soup) {
            if(soup.containsKey("length")) 
                this.length = ((PacketSection) soup.get("length")).getBytes();
            if(soup.containsKey("header")) 
                this.header = ((PacketSection) soup.get("header")).getBytes();
        // Reset before the lookup so a map lacking "command" gives the response default.
        this.command = Util.hexString2Bytes("3732");
            if(soup.containsKey("command")) 
                this.command = ((PacketSection) soup.get("command")).getBytes();
            if(soup.containsKey("data")) {
                // Replaces any existing body; the nested value must be a Map whose leaves are
                // PacketSection objects.
                this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            return this;
        }
        
        public static class Data {
            
            /**
             * Known error codes, each paired with the bytes that Util.hexString2Bytes gives for
             * its hex code. Declaration order matters: getErrorOptionIndex returns positions that
             * match ordinal(), so ErrorOptions.values()[i] is the constant for index i.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV信息长度错(Util.hexString2Bytes("3830")),
                ;
                /**
                 * getBin hands out this array itself, so callers must not write into it, or the
                 * constant changes for every user.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
                
            }
            /**
             * Raw error bytes; unlike the request's tailSep there is no default, so an unset error
             * stays null in both the getters and the map.
             */
            private byte[] error = null;
            private byte[] keyLength = null;
            private byte[] key = null;
            private Res wrapper = null;

            public Data(Res wrapper) {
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
                return Util.bytes2HexString(error);
            }
            
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }
            
            /**
             * Compares the hex text of error with the ten known codes in turn and returns the
             * matching Chinese description. It returns null both when error is unset and when the
             * code is not listed, so the result alone does not tell these cases apart.
             */
            public String getErrorCn() {
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if("3034".equals(Util.bytes2HexString(error))) return "公钥不符合编码规则";
                if("3036".equals(Util.bytes2HexString(error))) return "无效的签名标识";
                if("3037".equals(Util.bytes2HexString(error))) return "无效的附加标识";
                if("3130".equals(Util.bytes2HexString(error))) return "密钥奇偶校验错误";
                if("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                if("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if("3437".equals(Util.bytes2HexString(error))) return "DSP 错误";
                if("3736".equals(Util.bytes2HexString(error))) return "密钥块长度错误";
                if("3830".equals(Util.bytes2HexString(error))) return "信息长度错";
                return null;
            }
            /**
             * Makes the same checks as getErrorCn but returns the code's position. For example,
             * error whose hex text is "3133" gives 5, which is the ordinal of OPVLMK错误. An unknown
             * code gives null.
             */
            public Integer getErrorOptionIndex() {
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))) return 0;
                if("3034".equals(Util.bytes2HexString(error))) return 1;
                if("3036".equals(Util.bytes2HexString(error))) return 2;
                if("3037".equals(Util.bytes2HexString(error))) return 3;
                if("3130".equals(Util.bytes2HexString(error))) return 4;
                if("3133".equals(Util.bytes2HexString(error))) return 5;
                if("3135".equals(Util.bytes2HexString(error))) return 6;
                if("3437".equals(Util.bytes2HexString(error))) return 7;
                if("3736".equals(Util.bytes2HexString(error))) return 8;
                if("3830".equals(Util.bytes2HexString(error))) return 9;
                return null;
            }
            public byte[] getKeyLengthAsBin() {
                return keyLength;
            }
            
            public String getKeyLengthAsStr() {
                if(keyLength == null) return null;
                return Arrays.toString(keyLength);
            }
            
            public String getKeyLengthAsHex() {
                if(keyLength == null) return null;
                return Util.bytes2HexString(keyLength);
            }
            
            /**
             * Kept exactly as given; nothing here checks it against the length of key.
             */
            public Data setKeyLength(byte[] bytes) {
                this.keyLength = bytes;
                return this;
            }
            public byte[] getKeyAsBin() {
                return key;
            }
            
            public String getKeyAsStr() {
                if(key == null) return null;
                return Arrays.toString(key);
            }
            
            public String getKeyAsHex() {
                if(key == null) return null;
                return Util.bytes2HexString(key);
            }
            
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }
            public Res closeBuilding() {
                return this.wrapper;
            }
            
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                if(error!=null) soup.put("error",error);
                    // The index is stored next to the raw bytes whenever error is set. For an
                    // unlisted code it is null under a present key, which HashMap accepts.
                    if(error!=null) soup.put("error$option",getErrorOptionIndex());
                if(keyLength!=null) soup.put("keyLength",keyLength);
                if(key!=null) soup.put("key",key);
                return soup;
            }

            /**
             * Reads only error, keyLength and key. An "error$option" entry, as toSoup writes, is
             * ignored because the index is always derived from the error bytes. No field has a
             * default, so missing keys keep their old values.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if(soup.containsKey("error")) 
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                if(soup.containsKey("keyLength")) 
                    this.keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
                if(soup.containsKey("key")) 
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                return this;
            }
        }
    }
}
