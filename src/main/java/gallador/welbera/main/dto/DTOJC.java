/*
 * Models both halves of one request/response exchange. Each half is a frame of length, header and
 * command bytes plus a nested data record of byte-array fields. Req and Res each own a Data built
 * by a fluent chain: buildData attaches a new Data, its setters return that Data, and
 * closeBuilding hands back the outer object. toSoup flattens an object into a HashMap, with the
 * data record nested as its own map under "data", and fills default command and separator bytes
 * when they are unset. fullFromSoup reads the same keys back from PacketSection values, and coded
 * fields also map to an option index and a text label.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a holder for the Req and Res types; it keeps no state of its own, so the two directions
 * share nothing at runtime.
 */
public class DTOJC {

    /**
     * Outer request frame. Its own fields sit beside one attached Data, and toSoup and
     * fullFromSoup recurse into that Data under the "data" key.
     */
    public static class Req {
        /**
         * Request body. Every field starts as null and stays null until a setter or fullFromSoup
         * fills it. toSoup leaves out null fields, apart from tailSep, which always gets a value.
         */
        public static class Data {
            /**
             * Fields hold raw bytes exactly as given. No length or content check is made anywhere
             * in this class, so wrong-sized values pass straight through to the map.
             */
            private byte[] zpk = null;
            private byte[] algorithmKey = null;
            private byte[] sca = null;
   
            /**
             * Constants are declared in the order getScaOptionIndex numbers them, OPV3DES as 0 and
             * OPVSM4 as 1, so ordinal() and that index agree. Keep the two in step when adding
             * codes.
             */
            public enum ScaOptions { 
                OPV3DES(Util.hexString2Bytes("31")), 
                OPVSM4(Util.hexString2Bytes("32"));
    
                /**
                 * The same array is returned by getBin on every call. A caller that writes into it
                 * changes the constant for every later user.
                 */
                private byte[] bin;
    
                ScaOptions (byte[] bin ) {
                    this.bin = bin;
                }
    
                public byte[] getBin() {
                    return this.bin;
                }
            };
     
            private byte[] dca = null;
   
            /**
             * Carries the same two codes as ScaOptions but is a separate type. getDcaOptionIndex
             * and getDcaCn must be kept aligned with this declaration order.
             */
            public enum DcaOptions { 
                OPV3DES(Util.hexString2Bytes("31")), 
                OPVSM4(Util.hexString2Bytes("32"));
    
                private byte[] bin;
    
                DcaOptions (byte[] bin ) {
                    this.bin = bin;
                }
    
                public byte[] getBin() {
                    return this.bin;
                }
            };
     
            /**
             * The remaining body fields have no option tables. They are only stored, rendered and
             * copied to and from the map.
             */
            private byte[] businessKey = null;
            private byte[] pinBlock = null;
            private byte[] pinBlockFormat = null;
            private byte[] account = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back reference to the Req that created this Data. It is read only by closeBuilding,
             * so the builder chain can return to the outer frame.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
               this.wrapper = wrapper;
            }
        
            /**
             * Returns the stored array itself rather than a copy, so writes through the result
             * change this object.
             */
            public byte[] getZpkAsBin() {
                return this.zpk;
            }
    
            /**
             * Arrays.toString prints signed decimal bytes, so {0x31} gives "[49]" and a byte 0xFF
             * shows as -1. A null field gives null, not the text "null".
             */
            public String getZpkAsStr() {
                if (null == this.zpk) {
                    return null;
                }
                return Arrays.toString(this.zpk);
            }
    
            /**
             * Null-guarded so callers can render unset fields. The hex text comes from
             * Util.bytes2HexString.
             */
            public String getZpkAsHex() {
                if (null == this.zpk) {
                    return null;
                }
                return Util.bytes2HexString(this.zpk);
            }
    
            /**
             * Keeps the caller's array by reference without copying. Passing null clears the
             * field, so toSoup then leaves out "zpk".
             */
            public Data setZpk(byte[] bytes) {
               this.zpk = bytes;
               return this;
            }
         
            public byte[] getAlgorithmKeyAsBin() {
                return this.algorithmKey;
            }
    
            public String getAlgorithmKeyAsStr() {
                if (null == this.algorithmKey) {
                    return null;
                }
                return Arrays.toString(this.algorithmKey);
            }
    
            public String getAlgorithmKeyAsHex() {
                if (null == this.algorithmKey) {
                    return null;
                }
                return Util.bytes2HexString(this.algorithmKey);
            }
    
            /**
             * Same contract as the other setters: the reference is stored and this Data is
             * returned for chaining.
             */
            public Data setAlgorithmKey(byte[] bytes) {
               this.algorithmKey = bytes;
               return this;
            }
         
            public byte[] getScaAsBin() {
                return this.sca;
            }
    
            public String getScaAsStr() {
                if (null == this.sca) {
                    return null;
                }
                return Arrays.toString(this.sca);
            }
    
            public String getScaAsHex() {
                if (null == this.sca) {
                    return null;
                }
                return Util.bytes2HexString(this.sca);
            }
    
            /**
             * Any byte content is accepted here. Only the two codes known to getScaCn and
             * getScaOptionIndex get a label or an index.
             */
            public Data setSca(byte[] bytes) {
               this.sca = bytes;
               return this;
            }
         
            /**
             * Maps the stored code to an algorithm label by comparing its hex form. For example,
             * sca = {0x31} has hex "31" and returns "3DES". Any other content, including a longer
             * array, returns null.
             */
            public String getScaCn() {
                if (null == this.sca) {
                    return null;
                }
                // The hex conversion is repeated for each branch. The result depends only on the
                // full hex string, so trailing bytes make the match fail.
                if ("31".equals(Util.bytes2HexString(this.sca))) {
                   return "3DES";
                } else if ("32".equals(Util.bytes2HexString(this.sca))) {
                   return "SM4";
                }
                return null;
            }
    
            /**
             * Returns the position that matches ScaOptions declaration order: "31" gives 0 and
             * "32" gives 1. An unset or unknown code gives null, which toSoup stores as is.
             */
            public Integer getScaOptionIndex() {
                if (null == this.sca) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(this.sca))) {
                   return 0;
                } else if ("32".equals(Util.bytes2HexString(this.sca))) {
                   return 1;
                }
                return null;
            }
    
            /**
             * Getter, setter and renderers for dca follow the same pattern as sca. The decoding
             * methods below mirror the sca ones exactly.
             */
            public byte[] getDcaAsBin() {
                return this.dca;
            }
    
            public String getDcaAsStr() {
                if (null == this.dca) {
                    return null;
                }
                return Arrays.toString(this.dca);
            }
    
            public String getDcaAsHex() {
                if (null == this.dca) {
                    return null;
                }
                return Util.bytes2HexString(this.dca);
            }
    
            public Data setDca(byte[] bytes) {
               this.dca = bytes;
               return this;
            }
         
            /**
             * Uses the same comparison chain as getScaCn. dca = {0x32} has hex "32" and returns
             * "SM4".
             */
            public String getDcaCn() {
                if (null == this.dca) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(this.dca))) {
                   return "3DES";
                } else if ("32".equals(Util.bytes2HexString(this.dca))) {
                   return "SM4";
                }
                return null;
            }
    
            /**
             * dca = {0x31} yields 0. Null is returned both when the field is unset and when the
             * code is not one of the two listed.
             */
            public Integer getDcaOptionIndex() {
                if (null == this.dca) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(this.dca))) {
                   return 0;
                } else if ("32".equals(Util.bytes2HexString(this.dca))) {
                   return 1;
                }
                return null;
            }
    
            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }
    
            public String getBusinessKeyAsStr() {
                if (null == this.businessKey) {
                    return null;
                }
                return Arrays.toString(this.businessKey);
            }
    
            public String getBusinessKeyAsHex() {
                if (null == this.businessKey) {
                    return null;
                }
                return Util.bytes2HexString(this.businessKey);
            }
    
            /**
             * Stored by reference like every other field. The map key written later is
             * "businessKey".
             */
            public Data setBusinessKey(byte[] bytes) {
               this.businessKey = bytes;
               return this;
            }
         
            public byte[] getPinBlockAsBin() {
                return this.pinBlock;
            }
    
            public String getPinBlockAsStr() {
                if (null == this.pinBlock) {
                    return null;
                }
                return Arrays.toString(this.pinBlock);
            }
    
            public String getPinBlockAsHex() {
                if (null == this.pinBlock) {
                    return null;
                }
                return Util.bytes2HexString(this.pinBlock);
            }
    
            /**
             * Setter for the request PIN block. Note that toSoup writes it under the capitalised
             * key "PinBlock".
             */
            public Data setPinBlock(byte[] bytes) {
               this.pinBlock = bytes;
               return this;
            }
         
            public byte[] getPinBlockFormatAsBin() {
                return this.pinBlockFormat;
            }
    
            public String getPinBlockFormatAsStr() {
                if (null == this.pinBlockFormat) {
                    return null;
                }
                return Arrays.toString(this.pinBlockFormat);
            }
    
            public String getPinBlockFormatAsHex() {
                if (null == this.pinBlockFormat) {
                    return null;
                }
                return Util.bytes2HexString(this.pinBlockFormat);
            }
    
            /**
             * Stores the format bytes without checking them against any list of formats.
             */
            public Data setPinBlockFormat(byte[] bytes) {
               this.pinBlockFormat = bytes;
               return this;
            }
         
            public byte[] getAccountAsBin() {
                return this.account;
            }
    
            public String getAccountAsStr() {
                if (null == this.account) {
                    return null;
                }
                return Arrays.toString(this.account);
            }
    
            public String getAccountAsHex() {
                if (null == this.account) {
                    return null;
                }
                return Util.bytes2HexString(this.account);
            }
    
            /**
             * Account bytes are stored unchanged; nothing here trims or pads them.
             */
            public Data setAccount(byte[] bytes) {
               this.account = bytes;
               return this;
            }
         
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
    
            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
    
            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }
    
            /**
             * An explicit separator set here overrides the default that toSoup otherwise supplies.
             */
            public Data setTailSep(byte[] bytes) {
               this.tailSep = bytes;
               return this;
            }
         
            public byte[] getTailAsBin() {
                return this.tail;
            }
    
            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
    
            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }
    
            /**
             * The last body field. toSoup writes it after the separator entry, though a HashMap
             * keeps no order.
             */
            public Data setTail(byte[] bytes) {
               this.tail = bytes;
               return this;
            }
         
            /**
             * Returns the wrapper, whether or not it has this Data attached. A Data from
             * newDataBuilder is not stored in the Req, so Req.getData and Req.toSoup will not see
             * it.
             */
            public Req closeBuilding() {
               return this.wrapper;
            }
        
            /**
             * Builds a fresh map on each call and shares the field arrays with it rather than
             * copying them. Coded fields add a companion "$option" entry holding their index.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.zpk) {
                    soup.put("zpk", this.zpk);
                }
                if (null != this.algorithmKey) {
                    soup.put("algorithmKey", this.algorithmKey);
                }
                
                if (null != this.sca) {
                    soup.put("sca", this.sca);
                    // getScaOptionIndex can return null for an unknown code, and HashMap accepts
                    // it. "sca$option" is then present but holds null.
                    soup.put("sca$option", this.getScaOptionIndex());
                }

                if (null != this.dca) {
                    soup.put("dca", this.dca);
                    soup.put("dca$option", this.getDcaOptionIndex());
                }

                if (null != this.businessKey) {
                    soup.put("businessKey", this.businessKey);
                }
                if (null != this.pinBlock) {
                    // The key is spelled "PinBlock" here and in fullFromSoup. The response Data
                    // uses "pinBlock", so maps from the two directions differ in this key.
                    soup.put("PinBlock", this.pinBlock);
                }
                if (null != this.pinBlockFormat) {
                    soup.put("pinBlockFormat", this.pinBlockFormat);
                }
                if (null != this.account) {
                    soup.put("account", this.account);
                }
                
                // default separator, replaced when one was set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // The default was put first, so "tailSep" is always in the map. A set value
                // replaces the default under the same key.
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                
                return soup;
            }

            /**
             * Expects each value to be a PacketSection and copies its getBytes result. A key that
             * is absent leaves the field as it was, so reusing one Data can mix old and new
             * values. The "$option" entries are not read; indexes are always recomputed from the
             * bytes.
             */
            public Data fullFromSoup(Map <String, Object> soup) {
                if (soup.containsKey("zpk")) {
                   // The cast throws ClassCastException if the value is not a PacketSection. That
                   // includes the raw byte arrays that toSoup produces.
                   this.zpk = ((PacketSection) soup.get("zpk")).getBytes();
                }
                if (soup.containsKey("algorithmKey")) {
                   this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }
                if (soup.containsKey("sca")) {
                   this.sca = ((PacketSection) soup.get("sca")).getBytes();
                }
                if (soup.containsKey("dca")) {
                   this.dca = ((PacketSection) soup.get("dca")).getBytes();
                }
                if (soup.containsKey("businessKey")) {
                   this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }
                if (soup.containsKey("PinBlock")) {
                   this.pinBlock = ((PacketSection) soup.get("PinBlock")).getBytes();
                }
                if (soup.containsKey("pinBlockFormat")) {
                   this.pinBlockFormat = ((PacketSection) soup.get("pinBlockFormat")).getBytes();
                }
                if (soup.containsKey("account")) {
                   this.account = ((PacketSection) soup.get("account")).getBytes();
                }
                
                // Unlike the other fields, tailSep is reset to the default on every call. A value
                // left over from an earlier load never survives a map that lacks "tailSep".
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                   this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                
                if (soup.containsKey("tail")) {
                   this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                
                return this;
            }
         
        } // End Data

        /**
         * Frame fields are stored as given; nothing in this class computes length from the body.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        private Data data = null;

        /**
         * Returns the stored array directly, or null when unset, like every raw getter here.
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        /**
         * Same signed-decimal rendering as the body fields, for example {0x00, 0x10} gives "[0,
         * 16]".
         */
        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        /**
         * The setters on Req return the Req itself, so frame fields can be chained before
         * buildData.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }
     
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }
     
        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        /**
         * Overrides the default command that toSoup and fullFromSoup would otherwise supply.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
     
        /**
         * Always creates a new Data and replaces any previously attached one, dropping its field
         * values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a Data that points back to this Req but is not attached to it. Callers must keep
         * it themselves, since getData still returns the earlier value.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData or fullFromSoup has attached a Data.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Frame keys are "length", "header", "command" and, when a Data is attached, "data". The
         * last holds a nested map rather than bytes.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            
            // default command code, replaced when one was set
            soup.put("command", Util.hexString2Bytes("4A43"));
            // "command" is always present: the default put first is replaced only when a command
            // was set.
            if (null != this.command) {
                soup.put("command", this.command);
            }
            
            if (null != this.data) {
                // Without an attached Data the "data" key is left out entirely rather than mapped
                // to an empty map.
                soup.put("data", this.data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Reads frame fields from PacketSection values, keeping current values for absent keys
         * except command, which falls back to its default.
         */
        public Req fullFromSoup(Map <String, Object> soup) {
            if (soup.containsKey("length")) {
               this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
               this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            
            // Reset before the key check, so a command from an earlier call never survives a map
            // without "command".
            this.command = Util.hexString2Bytes("4A43");
            if (soup.containsKey("command")) {
               this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            
            if (soup.containsKey("data")) {
               // A new Data is built on each call, replacing any attached one. The unchecked cast
               // requires "data" to hold a Map whose values are PacketSection too.
               this.data = new DTOJC.Req.Data(this).fullFromSoup((Map <String, Object>) soup.get("data"));
            }
            
            return this;
        }
     
    } // End Req

    /**
     * Response frame, with the same layout and builder flow as Req but a different default command
     * and a different body.
     */
    public static class Res {
        /**
         * Response body with an error code, a PIN block and the tail fields, all null until set.
         */
        public static class Data {
            private byte[] error = null;
   
            /**
             * Twelve codes, declared in the same order getErrorOptionIndex numbers them from 0 to
             * 11, so ordinal() matches that index.
             */
            public enum ErrorOptions { 
                OPV无错误(Util.hexString2Bytes("3030")), 
                OPV源TPK奇偶校验错(Util.hexString2Bytes("3130")), 
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")), 
                OPVLMK错误(Util.hexString2Bytes("3133")), 
                OPV输入数据错(Util.hexString2Bytes("3135")), 
                OPVPIN块错误(Util.hexString2Bytes("3230")), 
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")), 
                OPV帐号无效(Util.hexString2Bytes("3232")), 
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")), 
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")), 
                OPV无效的密钥方案(Util.hexString2Bytes("3236")), 
                OPV数据长度错误(Util.hexString2Bytes("3830"));
    
                private byte[] bin;
    
                ErrorOptions (byte[] bin ) {
                    this.bin = bin;
                }
    
                public byte[] getBin() {
                    return this.bin;
                }
            };
     
            /**
             * Plain response fields with no option tables.
             */
            private byte[] pinBlock = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back reference returned by closeBuilding, set once by the constructor.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
               this.wrapper = wrapper;
            }
        
            public byte[] getErrorAsBin() {
                return this.error;
            }
    
            public String getErrorAsStr() {
                if (null == this.error) {
                    return null;
                }
                return Arrays.toString(this.error);
            }
    
            public String getErrorAsHex() {
                if (null == this.error) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }
    
            /**
             * Any bytes are accepted. Only the twelve listed codes get a label or an index.
             */
            public Data setError(byte[] bytes) {
               this.error = bytes;
               return this;
            }
         
            /**
             * Compares the hex form of the code against the twelve listed codes and returns the
             * matching Chinese message. For example, error = {0x32, 0x30} has hex "3230" and
             * returns "PIN块错误". An unset or unlisted code gives null.
             */
            public String getErrorCn() {
                if (null == this.error) {
                    return null;
                }
                // Each branch recomputes the hex string. The chain is checked in order, and the
                // first match returns.
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                   return "无错误";
                } else if ("3130".equals(Util.bytes2HexString(this.error))) {
                   return "源TPK奇偶校验错";
                } else if ("3132".equals(Util.bytes2HexString(this.error))) {
                   return "用户存储区中没有装载密钥";
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                   return "LMK 错误";
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                   return "输入数据错";
                } else if ("3230".equals(Util.bytes2HexString(this.error))) {
                   return "PIN块错误";
                } else if ("3231".equals(Util.bytes2HexString(this.error))) {
                   return "无效的用户存储索引";
                } else if ("3232".equals(Util.bytes2HexString(this.error))) {
                   return "帐号无效";
                } else if ("3233".equals(Util.bytes2HexString(this.error))) {
                   return "无效 PIN 块格式代码";
                } else if ("3234".equals(Util.bytes2HexString(this.error))) {
                   return "PIN 小于 4 位或大于 12 位。";
                } else if ("3236".equals(Util.bytes2HexString(this.error))) {
                   return "无效的密钥方案";
                } else if ("3830".equals(Util.bytes2HexString(this.error))) {
                   return "数据长度错误";
                }
                return null;
            }
    
            /**
             * Follows the ErrorOptions order, so "3030" gives 0 and "3830" gives 11. Tracing
             * "3234" falls through nine comparisons and returns 9.
             */
            public Integer getErrorOptionIndex() {
                if (null == this.error) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                   return 0;
                } else if ("3130".equals(Util.bytes2HexString(this.error))) {
                   return 1;
                } else if ("3132".equals(Util.bytes2HexString(this.error))) {
                   return 2;
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                   return 3;
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                   return 4;
                } else if ("3230".equals(Util.bytes2HexString(this.error))) {
                   return 5;
                } else if ("3231".equals(Util.bytes2HexString(this.error))) {
                   return 6;
                } else if ("3232".equals(Util.bytes2HexString(this.error))) {
                   return 7;
                } else if ("3233".equals(Util.bytes2HexString(this.error))) {
                   return 8;
                } else if ("3234".equals(Util.bytes2HexString(this.error))) {
                   return 9;
                } else if ("3236".equals(Util.bytes2HexString(this.error))) {
                   return 10;
                } else if ("3830".equals(Util.bytes2HexString(this.error))) {
                   return 11;
                }
                // Reached for any code outside the table. toSoup then stores null under
                // "error$option".
                return null;
            }
    
            public byte[] getPinBlockAsBin() {
                return this.pinBlock;
            }
    
            public String getPinBlockAsStr() {
                if (null == this.pinBlock) {
                    return null;
                }
                return Arrays.toString(this.pinBlock);
            }
    
            public String getPinBlockAsHex() {
                if (null == this.pinBlock) {
                    return null;
                }
                return Util.bytes2HexString(this.pinBlock);
            }
    
            /**
             * Setter for the response PIN block, which toSoup writes under the lower-case key
             * "pinBlock".
             */
            public Data setPinBlock(byte[] bytes) {
               this.pinBlock = bytes;
               return this;
            }
         
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
    
            public String getTailSepAsStr() {
                if (null == this.tailSep) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
    
            public String getTailSepAsHex() {
                if (null == this.tailSep) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }
    
            /**
             * Overrides the default separator that toSoup otherwise writes.
             */
            public Data setTailSep(byte[] bytes) {
               this.tailSep = bytes;
               return this;
            }
         
            public byte[] getTailAsBin() {
                return this.tail;
            }
    
            public String getTailAsStr() {
                if (null == this.tail) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
    
            public String getTailAsHex() {
                if (null == this.tail) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }
    
            public Data setTail(byte[] bytes) {
               this.tail = bytes;
               return this;
            }
         
            /**
             * Same caveat as the request side: a Data from newDataBuilder is not attached to the
             * Res it returns.
             */
            public Res closeBuilding() {
               return this.wrapper;
            }
        
            /**
             * "error$option" is written only when error is set, and may be null for an unknown
             * code. "tailSep" is always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != this.error) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (null != this.pinBlock) {
                    // The lower-case spelling must match the key used in fullFromSoup below.
                    soup.put("pinBlock", this.pinBlock);
                }
                // default separator, replaced when one was set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != this.tailSep) {
                    soup.put("tailSep", this.tailSep);
                }
                if (null != this.tail) {
                    soup.put("tail", this.tail);
                }
                return soup;
            }

            /**
             * Same contract as the request body: PacketSection values, absent keys keep old
             * values, and option entries are ignored.
             */
            public Data fullFromSoup(Map <String, Object> soup) {
                if (soup.containsKey("error")) {
                   this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("pinBlock")) {
                   this.pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
                }
                // The separator falls back to its default on every load, before the map is
                // consulted.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                   this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                   this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }
         
        } // End Data

        /**
         * Frame fields for the response, stored as given without any derived length.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        private Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if (null == this.length) {
                return null;
            }
            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if (null == this.length) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }

        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }
     
        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if (null == this.header) {
                return null;
            }
            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if (null == this.header) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }

        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }
     
        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if (null == this.command) {
                return null;
            }
            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if (null == this.command) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }

        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
     
        /**
         * Replaces any attached Data with a new, empty one.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned Data is not attached; toSoup and getData ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Mirrors Req.toSoup but supplies the response default command when none was set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != this.length) {
                soup.put("length", this.length);
            }
            if (null != this.header) {
                soup.put("header", this.header);
            }
            
            // default response code, replaced when one was set
            soup.put("command", Util.hexString2Bytes("4A44"));
            // Only a set command replaces the default, so "command" is always present.
            if (null != this.command) {
                soup.put("command", this.command);
            }
            
            if (null != this.data) {
                soup.put("data", this.data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Mirrors Req.fullFromSoup. The command falls back to the response default before the map
         * is read.
         */
        public Res fullFromSoup(Map <String, Object> soup) {
            if (soup.containsKey("length")) {
               this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
               this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            
            // Reset on every call, so a stale command cannot carry over between loads.
            this.command = Util.hexString2Bytes("4A44");
            if (soup.containsKey("command")) {
               this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            
            if (soup.containsKey("data")) {
               // A new Data is built on each load. The nested value must be a Map of PacketSection
               // entries, or the casts throw.
               this.data = new DTOJC.Res.Data(this).fullFromSoup((Map <String, Object>) soup.get("data"));
            }
            
            return this;
        }
     
    } // End Res

} // End DTOJC
