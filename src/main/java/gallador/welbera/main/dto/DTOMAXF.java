/*
 * Holds the byte fields of one request and one reply message and converts them to and from
 * string-keyed maps called soups. Req and Res each carry length, header and command bytes plus a
 * nested Data for the body fields. Building runs Req to buildData() to the Data setters, and
 * closeBuilding() returns to the Req. toSoup puts each non-null field as raw bytes and nests the
 * body map under "data"; fullFromSoup reads each value back as a PacketSection. Command and
 * tailSep fall back to fixed hex constants when unset, and Res.Data maps four-hex-digit error
 * codes to ErrorOptions positions and text.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own; it only groups the Req and Res message shapes.
 */
public class DTOMAXF {
    
    /**
     * Mutable builder for the outgoing message; setters return this so calls chain, and every
     * field starts null until set or filled from a soup.
     */
    public static class Req {
        
        /**
         * Set only through setLength or fullFromSoup; nothing in this class derives it from the
         * other fields.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * Stays null until set, even though toSoup and fullFromSoup fall back to hex "4D41";
         * getCommandAsBin on a fresh Req therefore returns null.
         */
        private byte[] command = null;
        /**
         * Attached only by buildData or fullFromSoup; newDataBuilder leaves it untouched.
         */
        private Data data = null;
        
        /**
         * Body of the request. Being static, it holds its owning Req explicitly through wrapper so
         * closeBuilding can return to it.
         */
        public static class Data {
            
            /**
             * Each body field follows the same pattern: a raw array, Bin, Str and Hex views, and a
             * setter that returns this Data for chaining.
             */
            private byte[] businessKey = null;
            /**
             * Returns the stored array itself rather than a copy, so writing into it changes this
             * object and any soup built from it later.
             */
            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }
            
            /**
             * Arrays.toString lists signed decimal byte values in brackets, so {1, -2} becomes
             * "[1, -2]"; it is not a text decoding of the bytes. A null field gives null rather
             * than the "null" string that Arrays.toString would produce.
             */
            public String getBusinessKeyAsStr() {
                if (this.businessKey == null) {
                    return null;
                }
                
                return Arrays.toString(this.businessKey);
            }
            
            /**
             * Formatting is left to Util.bytes2HexString; the null check keeps that call from ever
             * receiving null.
             */
            public String getBusinessKeyAsHex() {
                if (this.businessKey == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.businessKey);
            }
            
            /**
             * Keeps the caller's array by reference; passing null clears the field so toSoup omits
             * its key.
             */
            public Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }
            
            /**
             * Serialized under the key "IVKey", not the field name, in both toSoup and
             * fullFromSoup.
             */
            private byte[] iVKey = null;
            public byte[] getIVKeyAsBin() {
                return this.iVKey;
            }
            
            public String getIVKeyAsStr() {
                if (this.iVKey == null) {
                    return null;
                }
                
                return Arrays.toString(this.iVKey);
            }
            
            public String getIVKeyAsHex() {
                if (this.iVKey == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.iVKey);
            }
            
            public Data setIVKey(byte[] bytes) {
                this.iVKey = bytes;
                return this;
            }
            
            /**
             * Map key is "IV".
             */
            private byte[] iV = null;
            public byte[] getIVAsBin() {
                return this.iV;
            }
            
            public String getIVAsStr() {
                if (this.iV == null) {
                    return null;
                }
                
                return Arrays.toString(this.iV);
            }
            
            public String getIVAsHex() {
                if (this.iV == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.iV);
            }
            
            public Data setIV(byte[] bytes) {
                this.iV = bytes;
                return this;
            }
            
            /**
             * Map key is "TAK".
             */
            private byte[] tAK = null;
            public byte[] getTAKAsBin() {
                return this.tAK;
            }
            
            public String getTAKAsStr() {
                if (this.tAK == null) {
                    return null;
                }
                
                return Arrays.toString(this.tAK);
            }
            
            public String getTAKAsHex() {
                if (this.tAK == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.tAK);
            }
            
            public Data setTAK(byte[] bytes) {
                this.tAK = bytes;
                return this;
            }
            
            /**
             * Map key is "MACData".
             */
            private byte[] mACData = null;
            public byte[] getMACDataAsBin() {
                return this.mACData;
            }
            
            public String getMACDataAsStr() {
                if (this.mACData == null) {
                    return null;
                }
                
                return Arrays.toString(this.mACData);
            }
            
            public String getMACDataAsHex() {
                if (this.mACData == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.mACData);
            }
            
            public Data setMACData(byte[] bytes) {
                this.mACData = bytes;
                return this;
            }
            
            /**
             * A null here does not drop the separator from a soup, because toSoup writes hex
             * "3139" in its place.
             */
            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
            
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                
                return Arrays.toString(this.tailSep);
            }
            
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.tailSep);
            }
            
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }
            
            /**
             * Optional trailing bytes; the key is omitted from the soup when this is null.
             */
            private byte[] tail = null;
            public byte[] getTailAsBin() {
                return this.tail;
            }
            
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                
                return Arrays.toString(this.tail);
            }
            
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.tail);
            }
            
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }
            
            /**
             * Set once by the constructor. A Data made by newDataBuilder points to its Req but is
             * not stored in that Req's data field.
             */
            private Req wrapper = null;
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            
            /**
             * Only returns to the parent for chaining; it neither checks nor attaches this Data,
             * so after newDataBuilder the Req's getData is unchanged.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }
            
            /**
             * Builds a fresh map on each call holding only the non-null fields; the values are the
             * stored arrays themselves, so later writes into them show through.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                
                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }
                
                if (this.iVKey != null) {
                    soup.put("IVKey", this.iVKey);
                }
                
                if (this.iV != null) {
                    soup.put("IV", this.iV);
                }
                
                if (this.tAK != null) {
                    soup.put("TAK", this.tAK);
                }
                
                if (this.mACData != null) {
                    soup.put("MACData", this.mACData);
                }
                
                // The default is written first and then overwritten, so the key is always present:
                // unset gives hex "3139", a set tailSep replaces it.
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
             * Each value present must be a PacketSection, or the cast throws ClassCastException.
             * Fields whose keys are absent keep their current values.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                
                if (soup.containsKey("IVKey")) {
                    this.iVKey = ((PacketSection)soup.get("IVKey")).getBytes();
                }
                
                if (soup.containsKey("IV")) {
                    this.iV = ((PacketSection)soup.get("IV")).getBytes();
                }
                
                if (soup.containsKey("TAK")) {
                    this.tAK = ((PacketSection)soup.get("TAK")).getBytes();
                }
                
                if (soup.containsKey("MACData")) {
                    this.mACData = ((PacketSection)soup.get("MACData")).getBytes();
                }
                
                // Reset before the lookup, so a soup without "tailSep" replaces any earlier value
                // with the default instead of keeping it, unlike the other fields.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                
                return this;
            }
            
        } // Data for Req
        
        public byte[] getLengthAsBin() {
            return this.length;
        }
        
        /**
         * Same null handling and bracketed decimal format as the body getters.
         */
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            
            return Arrays.toString(this.length);
        }
        
        public String getLengthAsHex() {
            if (this.length == null) {
                return null;
            }
            
            return Util.bytes2HexString(this.length);
        }
        
        /**
         * Stores the array by reference and returns this Req so header and command setters can
         * follow in one chain.
         */
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }
        
        public byte[] getHeaderAsBin() {
            return this.header;
        }
        
        public String getHeaderAsStr() {
            if (this.header == null) {
                return null;
            }
            
            return Arrays.toString(this.header);
        }
        
        public String getHeaderAsHex() {
            if (this.header == null) {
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
            if (this.command == null) {
                return null;
            }
            
            return Arrays.toString(this.command);
        }
        
        /**
         * Shows only an explicitly set command; the hex "4D41" default never reaches this field
         * until fullFromSoup runs.
         */
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            
            return Util.bytes2HexString(this.command);
        }
        
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        /**
         * Replaces any earlier Data with a new empty one, discarding its body fields, and returns
         * it so body setters can chain before closeBuilding returns here.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        
        /**
         * Creates a detached Data that knows this Req but is not stored in data, so toSoup and
         * getData do not see it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        
        /**
         * Null until buildData runs or fullFromSoup reads a soup with a "data" key.
         */
        public Data getData() {
            return this.data;
        }
        
        /**
         * Top-level map: "length" and "header" only when set, "command" always, and the body map
         * nested under "data" when a Data is attached. Example: a fresh Req with only setHeader(h)
         * yields {header=h, command=bytes of "4D41"}.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            
            if (this.length != null) {
                soup.put("length", this.length);
            }
            
            if (this.header != null) {
                soup.put("header", this.header);
            }
            
            // Default written first so a null command still produces the key.
            soup.put("command", Util.hexString2Bytes("4D41"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Fills this Req in place and returns it. "data" must map to a Map<String,Object>, an
         * unchecked cast, whose values follow the body's fullFromSoup rules.
         */
        public Req fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            
            // Reset to hex "4D41" unconditionally, so a command set earlier is lost when the soup
            // lacks the key.
            this.command = Util.hexString2Bytes("4D41");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            
            if (soup.containsKey("data")) {
                // A new Data replaces the current one instead of merging into it, so body fields
                // absent from the soup end up null; without a "data" key the existing body is
                // kept.
                this.data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            
            return this;
        }
            
    } // Req
    
    /**
     * Reply counterpart of Req with the same header fields and soup layout; its default command is
     * hex "4D42" and its body carries an error code and MAC.
     */
    public static class Res {
        
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        
        /**
         * Body of the reply, using the same wrapper and closeBuilding arrangement as the request
         * body.
         */
        public static class Data {
            
            /**
             * Each constant carries the bytes of one known error code. getErrorOptionIndex returns
             * positions 0 to 7 that follow this declaration order, so reordering or inserting
             * constants must be matched there; getErrorCn keeps its own text per code instead of
             * reading these constants.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVTAK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));
                
                /**
                 * getBin returns this array directly, so a caller that writes into it changes the
                 * constant for every later user.
                 */
                private byte[] bin;
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                
                public byte[] getBin() {
                    return this.bin;
                }
            }
            
            /**
             * Meant to hold one of the ErrorOptions codes; any other value is stored as given, and
             * both lookups then return null.
             */
            private byte[] error = null;
            public byte[] getErrorAsBin() {
                return this.error;
            }
            
            public String getErrorAsStr() {
                if (this.error == null) {
                    return null;
                }
                
                return Arrays.toString(this.error);
            }
            
            public String getErrorAsHex() {
                if (this.error == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.error);
            }
            
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }
            
            /**
             * Compares the hex form of error with each known code in turn and returns the fixed
             * Chinese text of the first match; hex "3133" gives the fourth text. Unknown codes,
             * including ones of another length, return null, as does a null error.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                
                // The bytes are converted again for each comparison. The literals contain only
                // digits, so letter case in the helper's output cannot affect a match.
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "TAK奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK错误；报告给管理员";
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效的用户存储索引";
                }
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return "密钥方案错误";
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据长度错误";
                }
                return null;
            }
            
            /**
             * Gives the position of the matching ErrorOptions constant: hex "3231" returns 5, the
             * sixth constant OPV无效的用户存储索引. Returns null for null or unknown codes, so unboxing the
             * result to int can throw NullPointerException.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3132".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3231".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                return null;
            }
            
            /**
             * Map key is "MAC"; omitted from the soup when null.
             */
            private byte[] mAC = null;
            public byte[] getMACAsBin() {
                return this.mAC;
            }
            
            public String getMACAsStr() {
                if (this.mAC == null) {
                    return null;
                }
                
                return Arrays.toString(this.mAC);
            }
            
            public String getMACAsHex() {
                if (this.mAC == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.mAC);
            }
            
            public Data setMAC(byte[] bytes) {
                this.mAC = bytes;
                return this;
            }
            
            /**
             * Same default rule as the request body: toSoup and fullFromSoup fall back to hex
             * "3139".
             */
            private byte[] tailSep = null;
            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }
            
            public String getTailSepAsStr() {
                if (this.tailSep == null) {
                    return null;
                }
                
                return Arrays.toString(this.tailSep);
            }
            
            public String getTailSepAsHex() {
                if (this.tailSep == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.tailSep);
            }
            
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }
            
            private byte[] tail = null;
            public byte[] getTailAsBin() {
                return this.tail;
            }
            
            public String getTailAsStr() {
                if (this.tail == null) {
                    return null;
                }
                
                return Arrays.toString(this.tail);
            }
            
            public String getTailAsHex() {
                if (this.tail == null) {
                    return null;
                }
                
                return Util.bytes2HexString(this.tail);
            }
            
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }
            
            /**
             * Set once by the constructor; closeBuilding returns it for chaining.
             */
            private Res wrapper = null;
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
            
            public Res closeBuilding() {
                return this.wrapper;
            }
            
            /**
             * Same shape as the request body map, plus the computed error position.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup = new HashMap<>();
                
                if (this.error != null) {
                    soup.put("error", this.error);
                    // Stored beside the raw bytes so readers of the map need not repeat the
                    // lookup. For an unrecognised code the value is null, which HashMap accepts,
                    // so the key exists even then.
                    soup.put("error$option", getErrorOptionIndex());
                }
                
                if (this.mAC != null) {
                    soup.put("MAC", this.mAC);
                }
                
                // Default first, then overwritten when tailSep is set, so the key is always
                // present.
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
             * Reads back "error", "MAC", "tailSep" and "tail" only; "error$option" is ignored
             * because the position is always recomputed from error. Values must be PacketSection
             * instances.
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                
                if (soup.containsKey("MAC")) {
                    this.mAC = ((PacketSection)soup.get("MAC")).getBytes();
                }
                
                // Reset before the lookup, so a soup without the key replaces any earlier
                // separator with the default.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                
                return this;
            }
            
        } // Data for Res
        
        /**
         * Returns the stored array itself, not a copy, like every Bin getter here.
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }
        
        public String getLengthAsStr() {
            if (this.length == null) {
                return null;
            }
            
            return Arrays.toString(this.length);
        }
        
        public String getLengthAsHex() {
            if (this.length == null) {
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
            if (this.header == null) {
                return null;
            }
            
            return Arrays.toString(this.header);
        }
        
        public String getHeaderAsHex() {
            if (this.header == null) {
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
            if (this.command == null) {
                return null;
            }
            
            return Arrays.toString(this.command);
        }
        
        public String getCommandAsHex() {
            if (this.command == null) {
                return null;
            }
            
            return Util.bytes2HexString(this.command);
        }
        
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
        
        /**
         * Replaces any earlier reply body with a new empty one and returns it for chaining.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        
        /**
         * Detached body: it knows this Res but is not stored in data, so toSoup and getData ignore
         * it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        
        public Data getData() {
            return this.data;
        }
        
        /**
         * Same layout as the request's top-level map; only the default command differs, hex
         * "4D42".
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup = new HashMap<>();
            
            if (this.length != null) {
                soup.put("length", this.length);
            }
            
            if (this.header != null) {
                soup.put("header", this.header);
            }
            
            // Default written first so the key exists even when command is null.
            soup.put("command", Util.hexString2Bytes("4D42"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Same preconditions as the request version: PacketSection values, and a Map under "data".
         */
        public Res fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            
            // Reset unconditionally, so a command set earlier is lost when the soup lacks the key.
            this.command = Util.hexString2Bytes("4D42");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            
            if (soup.containsKey("data")) {
                // Replaces the current body instead of merging, so reply body fields missing from
                // the nested map become null.
                this.data = (new Data(this)).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            
            return this;
        }
            
    } // Res
    
}
