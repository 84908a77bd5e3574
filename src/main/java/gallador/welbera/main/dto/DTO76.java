/*
 * Holds the fields of one command's request (Req) and response (Res) packets as raw byte arrays.
 * Each field has getters that return the bytes, an Arrays.toString form or a hex string. Req and
 * Res each own a nested Data object for the business payload, and Data keeps a back-reference to
 * its owner so a chain of setters can end with closeBuilding() and return to the outer builder.
 * toSoup() turns an object into a HashMap keyed by field name, with the payload's map nested under
 * "data", while fullFromSoup() fills fields from a map whose values are PacketSection objects.
 * Fixed defaults supply the command bytes, and in responses the tail separator, when none are
 * given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * Req and Res are independent static nested classes; they share no state and differ in their
 * default command bytes and payload fields.
 */
public class DTO76 {
    /*
    * 命令码【37 36】
    * */

    /*请求体*/
    public static class Req {
        /*业务数据*/
        public static class Data {
            /**
             * Lists the four accepted packSn values; the declaration order matches the indexes 0
             * to 3 returned by getPackSnOptionIndex(), so reordering the constants would make
             * ordinal() and that index disagree.
             */
            public enum PackSnOptions {
                OPV仅一块(hexString2Bytes("30")),
                OPV第一块(hexString2Bytes("31")),
                OPV中间块(hexString2Bytes("32")),
                OPV最后块(hexString2Bytes("33"));

                /**
                 * Each constant keeps the byte array built from its hex string; getBin() hands out
                 * this same array, so a caller that writes into it changes the constant for every
                 * later user.
                 */
                private byte[] bin;
                PackSnOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){
                    return bin;
                }
            }
            /**
             * Every payload field starts as null, which the getters and toSoup() treat as not set;
             * setters store the caller's array reference as is, without copying or checking its
             * length.
             */
            private byte[] packSn = null;
            /**
             * Length fields such as dataLength, userIdLength, publicKeyLength and filterDataLen
             * are independent of the data they describe: no code here computes them from msg,
             * userId, publicKey or filterData, so keeping them consistent is up to the caller.
             */
            private byte[] dataLength = null;
            private byte[] msg = null;
            private byte[] userIdLength = null;
            private byte[] userId = null;
            private byte[] publicKeyLength = null;
            private byte[] publicKey = null;
            private byte[] filterDataLen = null;
            private byte[] filterData = null;


            /**
             * Back-reference to the owning Req, set once in the constructor and returned by
             * closeBuilding(); it is not included in toSoup().
             */
            private Req wrapper = null;
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getPackSnAsBin() {
                return packSn;
            }
            /**
             * Arrays.toString renders signed decimal values, e.g. bytes {0x01, 0x0A} become "[1,
             * 10]" and 0xFF becomes "-1", unlike the hex form from getPackSnAsHex().
             */
            public String getPackSnAsStr() {
                if (packSn == null){
                    return null;
                }
                return Arrays.toString(packSn);
            }
            public String getPackSnAsHex() {
                if (packSn == null){
                    return null;
                }
                return bytes2HexString(packSn);
            }
            /**
             * Returns this so setters can be chained, e.g.
             * setPackSn(...).setDataLength(...).closeBuilding().
             */
            public Data setPackSn(byte[] bytes) {
                packSn = bytes;
                return this;
            }
            /*解析出汉字*/
            public String getPackSnCn(){
                // Maps the hex form of packSn to a label by exact string match, so the array must
                // hold exactly the byte of one PackSnOptions constant; a longer array such as
                // {0x30, 0x00} gives hex "3000", matches nothing and yields null, as does any
                // unlisted value.
                if(packSn == null){
                    return null;
                }
                if("30".equals(bytes2HexString(packSn))){
                    return "仅一块";
                }
                if("31".equals(bytes2HexString(packSn))){
                    return "第一块";
                }
                if("32".equals(bytes2HexString(packSn))){
                    return "中间块";
                }
                if("33".equals(bytes2HexString(packSn))){
                    return "最后块";
                }
                return null;

            }
            /*选项下标*/
            public Integer getPackSnOptionIndex(){
                // Same comparisons as getPackSnCn() but returning the position 0 to 3; for example
                // packSn {0x31} has hex "31" and gives 1. An unknown value returns null rather
                // than throwing, and toSoup() then stores that null under "packSn$option".
                if(packSn == null){
                    return null;
                }
                if("30".equals(bytes2HexString(packSn))){
                    return 0;
                }
                if("31".equals(bytes2HexString(packSn))){
                    return 1;
                }
                if("32".equals(bytes2HexString(packSn))){
                    return 2;
                }
                if("33".equals(bytes2HexString(packSn))){
                    return 3;
                }
                return null;
            }

            public byte[] getDataLengthAsBin() {
                return dataLength;
            }
            public String getDataLengthAsStr() {
                if (dataLength == null){
                    return null;
                }
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex() {
                if (dataLength == null){
                    return null;
                }
                return bytes2HexString(dataLength);
            }
            public Data setDataLength(byte[] bytes) {
                dataLength = bytes;
                return this;
            }

            public byte[] getMsgAsBin() {
                return msg;
            }
            public String getMsgAsStr() {
                if (msg == null){
                    return null;
                }
                return Arrays.toString(msg);
            }
            public String getMsgAsHex() {
                if (msg == null){
                    return null;
                }
                return bytes2HexString(msg);
            }
            /**
             * Nothing here splits msg into blocks; the block position carried by packSn is set
             * independently by the caller.
             */
            public Data setMsg(byte[] bytes) {
                msg = bytes;
                return this;
            }

            public byte[] getUserIdLengthAsBin() {
                return userIdLength;
            }
            public String getUserIdLengthAsStr() {
                if (userIdLength == null){
                    return null;
                }
                return Arrays.toString(userIdLength);
            }
            public String getUserIdLengthAsHex() {
                if (userIdLength == null){
                    return null;
                }
                return bytes2HexString(userIdLength);
            }
            public Data setUserIdLength(byte[] bytes) {
                userIdLength = bytes;
                return this;
            }

            public byte[] getUserIdAsBin() {
                return userId;
            }
            public String getUserIdAsStr() {
                if (userId == null){
                    return null;
                }
                return Arrays.toString(userId);
            }
            public String getUserIdAsHex() {
                if (userId == null){
                    return null;
                }
                return bytes2HexString(userId);
            }
            public Data setUserId(byte[] bytes) {
                userId = bytes;
                return this;
            }

            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }
            public String getPublicKeyLengthAsStr() {
                if (publicKeyLength == null){
                    return null;
                }
                return Arrays.toString(publicKeyLength);
            }
            public String getPublicKeyLengthAsHex() {
                if (publicKeyLength == null){
                    return null;
                }
                return bytes2HexString(publicKeyLength);
            }
            public Data setPublicKeyLength(byte[] bytes) {
                publicKeyLength = bytes;
                return this;
            }

            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }
            public String getPublicKeyAsStr() {
                if (publicKey == null){
                    return null;
                }
                return Arrays.toString(publicKey);
            }
            public String getPublicKeyAsHex() {
                if (publicKey == null){
                    return null;
                }
                return bytes2HexString(publicKey);
            }
            public Data setPublicKey(byte[] bytes) {
                publicKey = bytes;
                return this;
            }

            public byte[] getFilterDataLenAsBin() {
                return filterDataLen;
            }
            public String getFilterDataLenAsStr() {
                if (filterDataLen == null){
                    return null;
                }
                return Arrays.toString(filterDataLen);
            }
            public String getFilterDataLenAsHex() {
                if (filterDataLen == null){
                    return null;
                }
                return bytes2HexString(filterDataLen);
            }
            public Data setFilterDataLen(byte[] bytes) {
                filterDataLen = bytes;
                return this;
            }

            public byte[] getFilterDataAsBin() {
                return filterData;
            }
            public String getFilterDataAsStr() {
                if (filterData == null){
                    return null;
                }
                return Arrays.toString(filterData);
            }
            public String getFilterDataAsHex() {
                if (filterData == null){
                    return null;
                }
                return bytes2HexString(filterData);
            }
            public Data setFilterData(byte[] bytes) {
                filterData = bytes;
                return this;
            }

            /*结束构建*/
            public Req closeBuilding() {
                // Ends a chain of Data setters by handing back the owning Req; it does not attach
                // this Data to the Req, which only buildData() does.
                return wrapper;
            }

            /**
             * Builds a fresh map on each call containing only the fields that are set; values are
             * the stored byte arrays themselves, so writes into the map's arrays reach this
             * object.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (packSn != null) {
                    soup.put("packSn", packSn);
                    // Adds the option index next to the raw bytes; when packSn is set but
                    // unrecognised the key is still present with a null value, which HashMap
                    // permits.
                    soup.put("packSn$option", getPackSnOptionIndex());
                }
                if (dataLength != null) {
                    soup.put("dataLength", dataLength);
                }
                if (msg != null) {
                    soup.put("msg", msg);
                }
                if (userIdLength != null) {
                    soup.put("userIdLength", userIdLength);
                }
                if (userId != null) {
                    soup.put("userId", userId);
                }
                if (publicKeyLength != null) {
                    soup.put("publicKeyLength", publicKeyLength);
                }
                if (publicKey != null) {
                    soup.put("publicKey", publicKey);
                }
                if (filterDataLen != null) {
                    soup.put("filterDataLen", filterDataLen);
                }
                if (filterData != null) {
                    soup.put("filterData", filterData);
                }
                return soup;
            }

            /**
             * Expects each present key to map to a PacketSection and keeps the result of its
             * getBytes(). A key mapped to null passes containsKey() and then fails with a
             * NullPointerException, and a value of another type fails the cast with
             * ClassCastException. Absent keys leave the current field unchanged, so calling this
             * on a Data that already has values merges rather than replaces.
             */
            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("packSn")) {
                    packSn = ((PacketSection) soup.get("packSn")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("msg")) {
                    msg = ((PacketSection) soup.get("msg")).getBytes();
                }
                if (soup.containsKey("userIdLength")) {
                    userIdLength = ((PacketSection) soup.get("userIdLength")).getBytes();
                }
                if (soup.containsKey("userId")) {
                    userId = ((PacketSection) soup.get("userId")).getBytes();
                }
                if (soup.containsKey("publicKeyLength")) {
                    publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                }
                if (soup.containsKey("publicKey")) {
                    publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }
                if (soup.containsKey("filterDataLen")) {
                    filterDataLen = ((PacketSection) soup.get("filterDataLen")).getBytes();
                }
                if (soup.containsKey("filterData")) {
                    filterData = ((PacketSection) soup.get("filterData")).getBytes();
                }
                // Returns this so Req.fullFromSoup() can create, fill and assign the payload in
                // one expression.
                return this;
            }

        }

        /**
         * Frame-level fields of the request; like the payload fields they are null until set, and
         * length is stored as given rather than computed from the other sections.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr() {
            if (length == null){
                return null;
            }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null){
                return null;
            }
            return bytes2HexString(length);
        }
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            if (header == null){
                return null;
            }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null){
                return null;
            }
            return bytes2HexString(header);
        }
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }
        public String getCommandAsStr() {
            if (command == null){
                return null;
            }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null){
                return null;
            }
            return bytes2HexString(command);
        }
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates a new payload, stores it as this request's data and returns it for chaining;
         * calling it again discards the previous payload and its values.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Creates a payload bound to this Req as its wrapper but does not store it, so getData()
         * and toSoup() do not see it; closeBuilding() on it still returns this Req.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        /**
         * Returns null until buildData(), or fullFromSoup() with a "data" key, has set the
         * payload.
         */
        public Data getData() {
            return data;
        }

        /**
         * Produces a map with the frame fields, the command, and the payload's own map nested
         * under "data" when a payload is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Puts the default command bytes first so the "command" key is present in every
            // result; a command set with setCommand() overwrites it on the next line.
            soup.put("command", hexString2Bytes("3736"));
            if (command != null) {
                soup.put("command", command);
            }
            // The nested value is a Map<String, Object>, not a Data, so readers of the soup must
            // descend into it by key.
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * The annotation covers the unchecked cast of the "data" value to Map<String, Object>
         * below.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resets command to the default before reading the map, so a map without "command"
            // yields the default rather than any earlier value; length and header keep their
            // earlier values when their key is absent.
            command = hexString2Bytes("3736");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // When the key is present, builds a new Data bound to this Req and replaces any
                // existing payload instead of merging into it; a value that is not a Map fails the
                // cast with ClassCastException.
                data = new Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /*响应体*/
    public static class Res {
        /*业务数据*/
        public static class Data {
            /*'00'--无错误
              '15'--输入的数据错
              '80'--数据长度不对
            */
            public enum ErrorOptions {

                /**
                 * The three accepted error codes, each built from a four-digit hex string; as with
                 * PackSnOptions, the declaration order matches the indexes 0 to 2 returned by
                 * getErrorOptionIndex().
                 */
                OPV无错误(hexString2Bytes("3030")),
                OPV输入数据错(hexString2Bytes("3135")),
                OPV数据长度错(hexString2Bytes("3830"));

                private byte[] bin;
                ErrorOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){
                    return bin;
                }
            }

            /**
             * Response payload fields, null until set; as in the request, filterDataLen is not
             * derived from filterData.
             */
            private byte[] error = null;
            private byte[] hash = null;
            private byte[] filterDataLen = null;
            private byte[] filterData = null;
            private byte[] tailSep = null;

            /**
             * tail is a separate field from tailSep, and only tailSep gets a default value in
             * toSoup() and fullFromSoup().
             */
            private byte[] tail = null;

            /**
             * Back-reference to the owning Res, used only by closeBuilding().
             */
            private Res wrapper = null;
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }
            public String getErrorAsStr() {
                if (error == null){
                    return null;
                }
                return Arrays.toString(error);
            }
            public String getErrorAsHex() {
                if (error == null){
                    return null;
                }
                return bytes2HexString(error);
            }
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }
            /*解析出汉字*/
            public String getErrorCn(){
                // Matches the full two-byte hex form, so a one-byte error such as {0x30} gives hex
                // "30" and no label; unknown codes give null instead of an exception.
                if(error == null){
                    return null;
                }
                if("3030".equals(bytes2HexString(error))){
                    return "无错误";
                }
                if("3135".equals(bytes2HexString(error))){
                    return "输入数据错";
                }
                if("3830".equals(bytes2HexString(error))){
                    return "数据长度错";
                }
                return null;

            }
            /*选项下标*/
            public Integer getErrorOptionIndex(){
                // Returns 0, 1 or 2 in ErrorOptions order, e.g. error bytes {0x31, 0x35} give hex
                // "3135" and index 1; returns null when unset or unrecognised.
                if(error == null){
                    return null;
                }
                if("3030".equals(bytes2HexString(error))){
                    return 0;
                }
                if("3135".equals(bytes2HexString(error))){
                    return 1;
                }
                if("3830".equals(bytes2HexString(error))){
                    return 2;
                }
                return null;
            }

            public byte[] getHashAsBin() {
                return hash;
            }
            public String getHashAsStr() {
                if (hash == null){
                    return null;
                }
                return Arrays.toString(hash);
            }
            public String getHashAsHex() {
                if (hash == null){
                    return null;
                }
                return bytes2HexString(hash);
            }
            /**
             * Stored as given; no length or content check is applied to the hash bytes.
             */
            public Data setHash(byte[] bytes) {
                hash = bytes;
                return this;
            }

            public byte[] getFilterDataLenAsBin() {
                return filterDataLen;
            }
            public String getFilterDataLenAsStr() {
                if (filterDataLen == null){
                    return null;
                }
                return Arrays.toString(filterDataLen);
            }
            public String getFilterDataLenAsHex() {
                if (filterDataLen == null){
                    return null;
                }
                return bytes2HexString(filterDataLen);
            }
            public Data setFilterDataLen(byte[] bytes) {
                filterDataLen = bytes;
                return this;
            }

            public byte[] getFilterDataAsBin() {
                return filterData;
            }
            public String getFilterDataAsStr() {
                if (filterData == null){
                    return null;
                }
                return Arrays.toString(filterData);
            }
            public String getFilterDataAsHex() {
                if (filterData == null){
                    return null;
                }
                return bytes2HexString(filterData);
            }
            public Data setFilterData(byte[] bytes) {
                filterData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            public String getTailSepAsStr() {
                if (tailSep == null){
                    return null;
                }
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if (tailSep == null){
                    return null;
                }
                return bytes2HexString(tailSep);
            }
            /**
             * Overrides the default separator that toSoup() would otherwise write; setting it back
             * to null makes the next toSoup() call write the default again.
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }
            public String getTailAsStr() {
                if (tail == null){
                    return null;
                }
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if (tail == null){
                    return null;
                }
                return bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /*结束构建*/
            public Res closeBuilding() {
                // Returns the owning Res; only Res.buildData() attaches a Data to it.
                return wrapper;
            }

            /**
             * Like the request payload, this includes only the fields that are set plus the option
             * index, but tailSep is written whatever its state.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (hash != null) {
                    soup.put("hash", hash);
                }
                if (filterDataLen != null) {
                    soup.put("filterDataLen", filterDataLen);
                }
                if (filterData != null) {
                    soup.put("filterData", filterData);
                }
                // Writes the default separator first and overwrites it when tailSep is set, so the
                // "tailSep" key is present in every result.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            @SuppressWarnings("unchecked")
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("hash")) {
                    hash = ((PacketSection) soup.get("hash")).getBytes();
                }
                if (soup.containsKey("filterDataLen")) {
                    filterDataLen = ((PacketSection) soup.get("filterDataLen")).getBytes();
                }
                if (soup.containsKey("filterData")) {
                    filterData = ((PacketSection) soup.get("filterData")).getBytes();
                }
                // Resets tailSep to the default before reading, so a map without "tailSep" clears
                // any earlier custom separator; all other fields keep their values when their key
                // is absent.
                tailSep = hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }
                return this;
            }

        }

        /**
         * Frame fields of the response, handled as in Req except for the default command bytes.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr() {
            if (length == null){
                return null;
            }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null){
                return null;
            }
            return bytes2HexString(length);
        }
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            if (header == null){
                return null;
            }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null){
                return null;
            }
            return bytes2HexString(header);
        }
        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }
        public String getCommandAsStr() {
            if (command == null){
                return null;
            }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null){
                return null;
            }
            return bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Replaces any previous payload with a fresh, empty one and returns it for chaining.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * Creates a payload bound to this Res without storing it, so it stays out of getData() and
         * toSoup().
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        public Data getData() {
            return data;
        }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The response default command differs from the request's in its second byte (0x37
            // instead of 0x36); setCommand() overrides it.
            soup.put("command", hexString2Bytes("3737"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // As in Req, the default is applied before reading, so an absent "command" key never
            // leaves a stale value.
            command = hexString2Bytes("3737");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A present "data" entry yields a new Data bound to this Res, discarding the old
                // payload; a value that is not a Map fails the cast with ClassCastException.
                data = new Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }


    }
}
