/*
 * Holds the sections of one request packet and one response packet as mutable byte arrays, and
 * converts each to and from nested string-keyed maps. Req and Res each carry length, header and
 * command, plus a nested Data body that a caller fills through chained setters, entering it with
 * buildData and leaving it with closeBuilding. toSoup writes only the sections that are set,
 * except that command and tailSep fall back to fixed hex defaults. fullFromSoup reads the other
 * way, from a map whose leaf values are PacketSection objects, and creates a fresh Data for a
 * "data" entry. The response body also matches its error bytes against a fixed list of codes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 GY request (command "4759") and GZ response (command "475A") packet sections.
 */
public class DTOGY {

    /**
     * Request side: the outer object holds the framing sections, and its Data holds the body, so
     * the map form nests the body under the "data" key.
     */
    public static class Req{
        /**
         * Body builder for the request; it keeps a link to the Req that created it so that
         * closeBuilding can hand control back to the outer builder mid-chain.
         */
        public static class Data{

            /**
             * Each body section is a raw byte array where null means not set; toSoup leaves null
             * sections out of the map, apart from tailSep, which always gets a value.
             */
            private byte[] num = null;
            private byte[] keys = null;
            private byte[] flag = null;
            private byte[] split = null;
            private byte[] zmk = null;
            private byte[] lmk = null;
            private byte[] kcvType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set once by the constructor and only read by closeBuilding; a Data made with a null
             * wrapper would return null from closeBuilding.
             */
            private Req wrapper = null;

            public Data(Req wrapper){
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself rather than a copy, so changing its bytes changes
             * this section in place.
             */
            public byte[] getNumAsBin() {
                return num;
            }

            /**
             * Arrays.toString gives a decimal list, not text: bytes {1, -2} come back as "[1,
             * -2]", and null returns null instead of the string "null".
             */
            public String getNumAsStr() {
                if(num == null) return null;
                return Arrays.toString(num);
            }

            /**
             * Same null guard as the Str form; the hex text comes from Util.bytes2HexString, the
             * same conversion the response uses for its error-code comparisons.
             */
            public String getNumAsHex() {
                if(num == null) return null;
                return Util.bytes2HexString(num);
            }

            /**
             * Stores the caller's array by reference and returns this Data, so setters can be
             * chained, for example setNum(a).setKeys(b).closeBuilding().
             */
            public Data setNum(byte[] num) {
                this.num = num;
                return this;
            }

            public byte[] getKeysAsBin() {
                return keys;
            }

            public String getKeysAsStr() {
                if(keys == null) return null;
                return Arrays.toString(keys);
            }

            public String getKeysAsHex() {
                if(keys == null) return null;
                return Util.bytes2HexString(keys);
            }

            public Data setKeys(byte[] keys) {
                this.keys = keys;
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
                return Util.bytes2HexString(flag);
            }

            public Data setFlag(byte[] flag) {
                this.flag = flag;
                return this;
            }

            public byte[] getSplitAsBin() {
                return split;
            }

            public String getSplitAsStr() {
                if(split == null) return null;
                return Arrays.toString(split);
            }

            public String getSplitAsHex() {
                if(split == null) return null;
                return Util.bytes2HexString(split);
            }

            public Data setSplit(byte[] split) {
                this.split = split;
                return this;
            }

            public byte[] getZmkAsBin() {
                return zmk;
            }

            public String getZmkAsStr() {
                if(zmk == null) return null;
                return Arrays.toString(zmk);
            }

            public String getZmkAsHex() {
                if(zmk == null) return null;
                return Util.bytes2HexString(zmk);
            }

            public Data setZmk(byte[] zmk) {
                this.zmk = zmk;
                return this;
            }

            public byte[] getLmkAsBin() {
                return lmk;
            }

            public String getLmkAsStr() {
                if(lmk == null) return null;
                return Arrays.toString(lmk);
            }

            public String getLmkAsHex() {
                if(lmk == null) return null;
                return Util.bytes2HexString(lmk);
            }

            public Data setLmk(byte[] lmk) {
                this.lmk = lmk;
                return this;
            }

            public byte[] getKcvTypeAsBin() {
                return kcvType;
            }

            public String getKcvTypeAsStr() {
                if(kcvType == null) return null;
                return Arrays.toString(kcvType);
            }

            public String getKcvTypeAsHex() {
                if(kcvType == null) return null;
                return Util.bytes2HexString(kcvType);
            }

            public Data setKcvType(byte[] kcvType) {
                this.kcvType = kcvType;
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

            /**
             * Setting null here does not drop the section from the map form: toSoup then writes
             * its default bytes under "tailSep" instead.
             */
            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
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

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            /**
             * Ends the body chain by returning the owning Req, so framing setters can follow, as
             * in buildData().setZmk(z).closeBuilding().setHeader(h).
             */
            public Req closeBuilding(){
                return wrapper;
            }

            /**
             * Builds a new map on each call whose values are the stored byte arrays, not copies.
             * With only num set, the map holds two entries: "num" and "tailSep".
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();
                
                if(num != null){
                    soup.put("num", num);
                }
                
                if(keys != null){
                    soup.put("keys", keys);
                }
                
                if(flag != null){
                    soup.put("flag", flag);
                }
                
                if(split != null){
                    soup.put("split", split);
                }
                
                if(zmk != null){
                    soup.put("zmk", zmk);
                }
                
                if(lmk != null){
                    soup.put("lmk", lmk);
                }
                
                if(kcvType != null){
                    soup.put("kcvType", kcvType);
                }
                
                // The default is written first and then replaced if tailSep was set. As a result
                // the map always has a "tailSep" entry, holding either the caller's bytes or the
                // bytes of hex 3139.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null){
                    soup.put("tailSep", tailSep);
                }
                
                if(tail != null){
                    soup.put("tail", tail);
                }
                
                return soup;
            }
            
            /**
             * Fills this body from a parsed map. Each value must be a PacketSection, or the cast
             * throws ClassCastException; a key that is present but mapped to null throws
             * NullPointerException at getBytes. Sections whose keys are absent keep their current
             * values, so calling it twice merges the two maps.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                
                if(soup.containsKey("num")){
                    // Keeps the array returned by PacketSection.getBytes as the section. The map
                    // toSoup produces holds plain byte arrays, so it has a different shape from
                    // the one this method expects.
                    num = ((PacketSection)soup.get("num")).getBytes();
                }
                
                if(soup.containsKey("keys")){
                    keys = ((PacketSection)soup.get("keys")).getBytes();
                }
                
                if(soup.containsKey("flag")){
                    flag = ((PacketSection)soup.get("flag")).getBytes();
                }
                
                if(soup.containsKey("split")){
                    split = ((PacketSection)soup.get("split")).getBytes();
                }
                
                if(soup.containsKey("zmk")){
                    zmk = ((PacketSection)soup.get("zmk")).getBytes();
                }
                
                if(soup.containsKey("lmk")){
                    lmk = ((PacketSection)soup.get("lmk")).getBytes();
                }
                
                if(soup.containsKey("kcvType")){
                    kcvType = ((PacketSection)soup.get("kcvType")).getBytes();
                }
                
                // Unlike the other sections, tailSep is reset to its default before the lookup, so
                // a map without "tailSep" overwrites any earlier value instead of keeping it.
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                
                if(soup.containsKey("tail")){
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                
                return this;
            }

        }

        /**
         * Framing sections of the request. length is only stored and passed through here; nothing
         * in this class computes it from the body.
         */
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

        public Req setLength(byte[] length) {
            this.length = length;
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

        public Req setHeader(byte[] header) {
            this.header = header;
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

        public Req setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        /**
         * Creates a fresh body, attaches it to this Req and returns it for chaining. A second call
         * discards the earlier body and everything set on it.
         */
        public Data buildData(){
            this.data = new Data(this);
            return data;
        }

        /**
         * Returns a body bound to this Req but does not store it, so getData and toSoup do not see
         * it; only buildData and fullFromSoup attach a body.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        /**
         * Returns null until buildData or a fullFromSoup call with a "data" entry has run.
         */
        public Data getData() {
            return data;
        }

        /**
         * Produces the outer map: "length" and "header" appear only when set, "command" always
         * appears, and "data" holds the nested map from Data.toSoup when a body is attached.
         */
        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();
            
            if(length != null){
                soup.put("length", length);
            }
            
            if(header != null){
                soup.put("header", header);
            }
            
            // The fixed request command from the class comment is written first and replaced by
            // any command set by the caller, so the key is never absent.
            soup.put("command", Util.hexString2Bytes("4759"));
            if(command != null){
                soup.put("command", command);
            }
            
            // The body goes in as a nested Map, not as bytes, so readers of this map must handle
            // two value types under one outer map.
            if(data != null){
                soup.put("data", data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Reads the framing sections the same way as Data.fullFromSoup: present keys overwrite,
         * and absent keys leave length and header unchanged.
         */
        public Req fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length")){
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            
            if(soup.containsKey("header")){
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            
            // Absent "command" resets it to the request default rather than keeping a value set
            // earlier.
            command = Util.hexString2Bytes("4759");
            if(soup.containsKey("command")){
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            
            if(soup.containsKey("data")){
                // The "data" value must itself be a map of PacketSection values; the unchecked
                // cast passes and any bad element fails later inside Data.fullFromSoup. A new Data
                // replaces any body attached before.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            
            return this;
        }

    }

    /**
     * Response side, built like Req, with a different default command and a body that carries an
     * error code and key material.
     */
    public static class Res{
        public static class Data{

            /**
             * Fixed error codes, each two bytes given in hex. Their declaration order matches the
             * indexes returned by getErrorOptionIndex, so an index equals the constant's ordinal:
             * 3030 is 0 and 3830 is 10.
             */
            public enum ErrorOptions{
                OPV无错误("3030"),
                OPV密钥奇偶校验错("3031"),
                OPVZMK奇偶校验错("3130"),
                OPV用户存储区中没有装载密钥("3132"),
                OPVLMK错误("3133"),
                OPV输入数据错("3135"),
                OPV不在授权状态("3137"),
                OPV无效用户存储区索引("3231"),
                OPV无效的密钥类型("3238"),
                OPV无效的密钥方案("3236"),
                OPV输入数据长度错误("3830");

                private byte[] bin;

                /**
                 * Converts the hex text once, when the enum class is first loaded; every later
                 * getBin call shares that array.
                 */
                ErrorOptions(String hex){
                    this.bin = Util.hexString2Bytes(hex);
                }

                /**
                 * Returns the shared array, so writing into it changes the bytes of that constant
                 * for all callers.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Response body sections, all optional. error is compared with the codes in
             * ErrorOptions by its hex text.
             */
            private byte[] error = null;
            private byte[] keyHead = null;
            private byte[] key = null;
            private byte[] kcv = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;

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
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] error) {
                this.error = error;
                return this;
            }

            /**
             * Converts error to hex and compares it with each known code in turn, returning the
             * matching Chinese description. An error of a different length or an unlisted code
             * gives null, the same result as a missing error.
             */
            public String getErrorCn() {
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(this.error)))return "无错误";
                if("3031".equals(Util.bytes2HexString(this.error)))return "密钥奇偶校验错";
                if("3130".equals(Util.bytes2HexString(this.error)))return "ZMK 奇偶校验错";
                if("3132".equals(Util.bytes2HexString(this.error)))return "用户存储区中没有装载密钥";
                if("3133".equals(Util.bytes2HexString(this.error)))return "LMK 错误";
                if("3135".equals(Util.bytes2HexString(this.error)))return "输入数据错";
                if("3137".equals(Util.bytes2HexString(this.error)))return "不在授权状态";
                if("3231".equals(Util.bytes2HexString(this.error)))return "无效用户存储区索引";
                if("3238".equals(Util.bytes2HexString(this.error)))return "无效的密钥类型";
                if("3236".equals(Util.bytes2HexString(this.error)))return "无效的密钥方案";
                if("3830".equals(Util.bytes2HexString(this.error)))return "输入数据长度错误";
                return null;
            }

            /**
             * Uses the same comparison order as getErrorCn. For example, error bytes whose hex is
             * 3133 give 4, matching the fifth ErrorOptions constant. Unlisted codes return null
             * rather than a sentinel index.
             */
            public Integer getErrorOptionIndex(){
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(this.error)))return 0;
                if("3031".equals(Util.bytes2HexString(this.error)))return 1;
                if("3130".equals(Util.bytes2HexString(this.error)))return 2;
                if("3132".equals(Util.bytes2HexString(this.error)))return 3;
                if("3133".equals(Util.bytes2HexString(this.error)))return 4;
                if("3135".equals(Util.bytes2HexString(this.error)))return 5;
                if("3137".equals(Util.bytes2HexString(this.error)))return 6;
                if("3231".equals(Util.bytes2HexString(this.error)))return 7;
                if("3238".equals(Util.bytes2HexString(this.error)))return 8;
                if("3236".equals(Util.bytes2HexString(this.error)))return 9;
                if("3830".equals(Util.bytes2HexString(this.error)))return 10;
                return null;
            }

            public byte[] getKeyHeadAsBin() {
                return keyHead;
            }

            public String getKeyHeadAsStr() {
                if(keyHead == null) return null;
                return Arrays.toString(keyHead);
            }

            public String getKeyHeadAsHex() {
                if(keyHead == null) return null;
                return Util.bytes2HexString(keyHead);
            }

            public Data setKeyHead(byte[] keyHead) {
                this.keyHead = keyHead;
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

            public Data setKey(byte[] key) {
                this.key = key;
                return this;
            }

            /**
             * Key check value section; stored and passed through like the other body fields, with
             * no check against key here.
             */
            public byte[] getKcvAsBin() {
                return kcv;
            }

            public String getKcvAsStr() {
                if(kcv == null) return null;
                return Arrays.toString(kcv);
            }

            public String getKcvAsHex() {
                if(kcv == null) return null;
                return Util.bytes2HexString(kcv);
            }

            public Data setKcv(byte[] kcv) {
                this.kcv = kcv;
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

            /**
             * As on the request side, null here still leaves the default tailSep in the map form.
             */
            public Data setTailSep(byte[] tailSep) {
                this.tailSep = tailSep;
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

            public Data setTail(byte[] tail) {
                this.tail = tail;
                return this;
            }

            /**
             * Returns the owning Res so framing setters can follow the body setters in one chain.
             */
            public Res closeBuilding(){
                return wrapper;
            }

            /**
             * Mirrors the request body's toSoup, adding a derived "error$option" entry next to
             * "error".
             */
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();
                
                if(error != null){
                    soup.put("error", error);
                    // The index is derived on each call. For an unlisted code the entry is still
                    // added with a null value, which HashMap permits, so checking the key alone
                    // does not prove the code was recognised.
                    soup.put("error$option", getErrorOptionIndex());
                }
                
                if(keyHead != null){
                    soup.put("keyHead", keyHead);
                }
                
                if(key != null){
                    soup.put("key", key);
                }
                
                if(kcv != null){
                    soup.put("kcv", kcv);
                }
                
                // Same default-then-override rule as the request body, with the same default
                // bytes.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null){
                    soup.put("tailSep", tailSep);
                }
                
                if(tail != null){
                    soup.put("tail", tail);
                }
                
                return soup;
            }
            
            /**
             * Same preconditions as the request body's fullFromSoup. Any "error$option" entry in
             * the map is not read; the index is always recomputed from error.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                
                if(soup.containsKey("error")){
                    error = ((PacketSection)soup.get("error")).getBytes();
                }
                
                if(soup.containsKey("keyHead")){
                    keyHead = ((PacketSection)soup.get("keyHead")).getBytes();
                }
                
                if(soup.containsKey("key")){
                    key = ((PacketSection)soup.get("key")).getBytes();
                }
                
                if(soup.containsKey("kcv")){
                    kcv = ((PacketSection)soup.get("kcv")).getBytes();
                }
                
                // Reset before the lookup, so a map without "tailSep" restores the default even if
                // a value had been set.
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                
                if(soup.containsKey("tail")){
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                
                return this;
            }

        }

        /**
         * Framing sections of the response, treated exactly like those of Req.
         */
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

        public Res setLength(byte[] length) {
            this.length = length;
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

        public Res setHeader(byte[] header) {
            this.header = header;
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

        public Res setCommand(byte[] command) {
            this.command = command;
            return this;
        }

        /**
         * Replaces any attached body with a fresh empty one and returns it for chaining.
         */
        public Data buildData(){
            this.data = new Data(this);
            return data;
        }

        /**
         * The returned body is bound to this Res but is not attached to it, so toSoup omits it.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Outer response map: "command" is always present, and the other sections are present only
         * when set.
         */
        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();
            
            if(length != null){
                soup.put("length", length);
            }
            
            if(header != null){
                soup.put("header", header);
            }
            
            // The fixed response command is the fallback whenever no command was set.
            soup.put("command", Util.hexString2Bytes("475A"));
            if(command != null){
                soup.put("command", command);
            }
            
            if(data != null){
                soup.put("data", data.toSoup());
            }
            
            return soup;
        }
        
        /**
         * Present keys overwrite framing sections, and absent ones leave length and header
         * unchanged.
         */
        public Res fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length")){
                length = ((PacketSection)soup.get("length")).getBytes();
            }
            
            if(soup.containsKey("header")){
                header = ((PacketSection)soup.get("header")).getBytes();
            }
            
            // Absent "command" restores the response default.
            command = Util.hexString2Bytes("475A");
            if(soup.containsKey("command")){
                command = ((PacketSection)soup.get("command")).getBytes();
            }
            
            if(soup.containsKey("data")){
                // Builds a new body from the nested map, replacing any earlier body; the nested
                // map's values must be PacketSection objects.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            
            return this;
        }

    }

}
