/*
 * Models one request and one response message as mutable byte-array fields and converts each to
 * and from a string-keyed map. Req and Res each hold length, header and command, plus a nested
 * Data holding the body fields. Every setter returns its owner, so calls chain, and
 * Data.closeBuilding climbs back to the enclosing message. toSoup walks from the message into its
 * Data and puts only non-null fields, with the body nested as its own map under "data";
 * fullFromSoup walks the same path and reads PacketSection values. The command, and in the
 * response also tailSep, fall back to fixed defaults when unset or absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the two message types; it keeps no state of its own.
 */
public class DTODE {

    /**
     * Request message: the header-level fields live here, and the body fields live in Data, which
     * is attached through buildData or fullFromSoup.
     */
    public static class Req {

        /**
         * Body of a request; it keeps a reference to the Req that created it so that chained
         * setters can end there. For example,
         * req.buildData().setPin(p).setAccount(a).closeBuilding() yields req.
         */
        public static class Data {

            /**
             * Each body field stays null until set, and null fields are left out of toSoup's map.
             */
            private byte[] pvk = null;
            private byte[] pin = null;
            private byte[] pinLen = null;
            private byte[] account = null;
            private byte[] turn = null;
            private byte[] pinCheck = null;
            /**
             * Owning request, fixed at construction; closeBuilding returns it.
             */
            private Req wrapper = null;
            public Data(Req wrp){
                wrapper = wrp;
            }

            /**
             * Returns the stored array itself, not a copy, so changing its contents changes this
             * object.
             */
            public byte[] getPvkAsBin(){
                    return pvk;
            }

            /**
             * Formats the bytes in decimal with Arrays.toString, so {1, -2} gives "[1, -2]". The
             * null check returns null rather than the text "null" that Arrays.toString gives for a
             * null array.
             */
            public String getPvkAsStr(){
                if (null ==pvk) return null;
                    return Arrays.toString(pvk);
            }

            /**
             * The hex form comes from Util.bytes2HexString; the result is null when the field is
             * unset.
             */
            public String getPvkAsHex(){
                if (null ==pvk) return null;
                return Util.bytes2HexString(pvk);
            }

            /**
             * Stores the array reference as given, with no copy or length check, and returns this
             * Data for chaining.
             */
            public Data setPvk(byte[] vl){
                pvk = vl;
                return this;
            }

            public byte[] getPinAsBin(){
                    return pin;
            }

            public String getPinAsStr(){
                if (null ==pin) return null;
                    return Arrays.toString(pin);
            }

            public String getPinAsHex(){
                if (null ==pin) return null;
                return Util.bytes2HexString(pin);
            }

            /**
             * Passing null clears the field, which then drops out of toSoup's map.
             */
            public Data setPin(byte[] vl){
                pin = vl;
                return this;
            }

            public byte[] getPinLenAsBin(){
                    return pinLen;
            }

            public String getPinLenAsStr(){
                if (null ==pinLen) return null;
                    return Arrays.toString(pinLen);
            }

            public String getPinLenAsHex(){
                if (null ==pinLen) return null;
                return Util.bytes2HexString(pinLen);
            }

            public Data setPinLen(byte[] vl){
                pinLen = vl;
                return this;
            }

            public byte[] getAccountAsBin(){
                    return account;
            }

            public String getAccountAsStr(){
                if (null ==account) return null;
                    return Arrays.toString(account);
            }

            public String getAccountAsHex(){
                if (null ==account) return null;
                return Util.bytes2HexString(account);
            }

            public Data setAccount(byte[] vl){
                account = vl;
                return this;
            }

            public byte[] getTurnAsBin(){
                    return turn;
            }

            public String getTurnAsStr(){
                if (null ==turn) return null;
                    return Arrays.toString(turn);
            }

            public String getTurnAsHex(){
                if (null ==turn) return null;
                return Util.bytes2HexString(turn);
            }

            public Data setTurn(byte[] vl){
                turn = vl;
                return this;
            }

            public byte[] getPinCheckAsBin(){
                    return pinCheck;
            }

            public String getPinCheckAsStr(){
                if (null ==pinCheck) return null;
                    return Arrays.toString(pinCheck);
            }

            public String getPinCheckAsHex(){
                if (null ==pinCheck) return null;
                return Util.bytes2HexString(pinCheck);
            }

            public Data setPinCheck(byte[] vl){
                pinCheck = vl;
                return this;
            }

            /**
             * Ends the body-building chain by returning the owning Req so Req setters can follow.
             * It does not attach this Data to the Req; only buildData or fullFromSoup do that.
             */
            public Req closeBuilding(){
                return wrapper;
            }


            /**
             * Builds a fresh map keyed by field name, with the byte arrays themselves as values;
             * an empty Data gives an empty map.
             */
            public Map<String,Object> toSoup(){
                Map<String, Object> ret = new HashMap<>();

                if (null != pvk) ret.put("pvk", pvk);


                if (null != pin) ret.put("pin", pin);


                if (null != pinLen) ret.put("pinLen", pinLen);


                if (null != account) ret.put("account", account);


                if (null != turn) ret.put("turn", turn);


                if (null != pinCheck) ret.put("pinCheck", pinCheck);

                return ret;
            }

            /**
             * Fills fields from a map whose values must be PacketSection objects. A value of
             * another type throws ClassCastException, and a null value throws NullPointerException
             * at getBytes. Keys missing from the map leave the current fields unchanged, so
             * repeated calls merge.
             */
            public Data fullFromSoup(Map<String,Object> soup){

                if (soup.containsKey("pvk")) pvk = ((PacketSection)soup.get("pvk")).getBytes();


                if (soup.containsKey("pin")) pin = ((PacketSection)soup.get("pin")).getBytes();


                if (soup.containsKey("pinLen")) pinLen = ((PacketSection)soup.get("pinLen")).getBytes();


                if (soup.containsKey("account")) account = ((PacketSection)soup.get("account")).getBytes();


                if (soup.containsKey("turn")) turn = ((PacketSection)soup.get("turn")).getBytes();


                if (soup.containsKey("pinCheck")) pinCheck = ((PacketSection)soup.get("pinCheck")).getBytes();

                return this;
            }
        }


        /**
         * Message-level fields; command is the only one given a default, in both toSoup and
         * fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){
                return length;
        }

        public String getLengthAsStr(){
            if (null ==length) return null;
                return Arrays.toString(length);
        }

        public String getLengthAsHex(){
            if (null ==length) return null;
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] vl){
            length = vl;
            return this;
        }

        public byte[] getHeaderAsBin(){
                return header;
        }

        public String getHeaderAsStr(){
            if (null ==header) return null;
                return Arrays.toString(header);
        }

        public String getHeaderAsHex(){
            if (null ==header) return null;
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] vl){
            header = vl;
            return this;
        }

        public byte[] getCommandAsBin(){
                return command;
        }

        public String getCommandAsStr(){
            if (null ==command) return null;
                return Arrays.toString(command);
        }

        public String getCommandAsHex(){
            if (null ==command) return null;
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] vl){
            command = vl;
            return this;
        }

        /**
         * Creates a new Data and attaches it as this request's body, replacing any earlier one,
         * then returns it for chained setters.
         */
        public Data buildData(){
            data = new Data(this);
            return  data;
        }

        /**
         * Returns a Data bound to this request for closeBuilding but not stored, so neither
         * getData nor toSoup sees it.
         */
        public Data newDataBuilder(){

            return  new Data(this);
        }

        /**
         * Null until buildData runs, or until fullFromSoup reads a map with a "data" key.
         */
        public Data getData(){

            return  data;
        }


        /**
         * Converts the message to a map, with the attached Data nested as a map under "data".
         */
        public Map<String,Object> toSoup(){
            Map<String, Object> ret = new HashMap<>();

            if (null != length) ret.put("length", length);


            if (null != header) ret.put("header", header);


            // The default is put first and then overwritten when a command is set, so the map
            // always has a "command" entry; with command null it holds the bytes of hex "4445".
            ret.put("command", Util.hexString2Bytes("4445"));


            if (null != command) ret.put("command", command);


            // Only an attached body is written; one made by newDataBuilder is not.
            if (null != data) ret.put("data", data.toSoup());

            return ret;
        }

        /**
         * Reads the message from a map of PacketSection values, with the body as a nested map
         * under "data".
         */
        public Req fullFromSoup(Map<String,Object> soup){

            if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();


            if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();


        // Resets command to its default before reading, so a map without "command" yields the
        // default rather than a value left from earlier.
        command = Util.hexString2Bytes("4445");

            if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();


            // Builds a fresh Data and replaces any attached body; the nested value must be a Map,
            // or a ClassCastException follows. Without a "data" key the current body is kept.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));

            return this;
        }


    }

    /**
     * Response message, laid out like Req but with its own default command and a body holding an
     * error code, an offset and trailing fields.
     */
    public static class Res {

        public static class Data {

            /**
             * Error codes the response may carry, each holding its two code bytes;
             * getErrorOptionIndex numbers them in this declaration order.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV源ZPK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV目的ZPK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV加密的PIN错误(Util.hexString2Bytes("3134")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV帐号无效(Util.hexString2Bytes("3232")),
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")),
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * Code bytes, built once from hex when the constant is created.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] b){
                    bin = b;
                }

                /**
                 * Returns the constant's own array, so a caller that changes it changes the
                 * constant for every user.
                 */
                public byte[] getBin(){
                    return bin;
                }
            }




            /**
             * Holds the raw code bytes; getErrorCn and getErrorOptionIndex interpret them.
             */
            private byte[] error = null;
            private byte[] offset = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning response, returned by closeBuilding.
             */
            private Res wrapper = null;
            public Data(Res wrp){
                wrapper = wrp;
            }

            public byte[] getErrorAsBin(){
                    return error;
            }

        public String getErrorAsStr(){
            if (null ==error) return null;
                return Arrays.toString(error);
        }

        public String getErrorAsHex(){
            if (null ==error) return null;
            return Util.bytes2HexString(error);
        }

        public Data setError(byte[] vl){
            error = vl;
            return this;
        }

        /**
         * Compares the hex form of error against each known code in turn and returns the matching
         * description; an unknown code gives null, just as an unset one does. The codes contain
         * only decimal digits, so the letter case of the hex conversion does not affect matching.
         */
        public String getErrorCn(){
            if (null == error) return null;

            if ("3030".equals(Util.bytes2HexString(error))){
                return "无错误";
            }
            if ("3130".equals(Util.bytes2HexString(error))){
                return "源ZPK奇偶校验错";
            }
            if ("3131".equals(Util.bytes2HexString(error))){
                return "目的ZPK奇偶校验错";
            }
            if ("3132".equals(Util.bytes2HexString(error))){
                return "用户存储区中没有装载密钥";
            }
            if ("3133".equals(Util.bytes2HexString(error))){
                return "LMK错误；报告给管理员";
            }
            if ("3134".equals(Util.bytes2HexString(error))){
                return "加密的 PIN 错误";
            }
            if ("3135".equals(Util.bytes2HexString(error))){
                return "输入数据错";
            }
            if ("3231".equals(Util.bytes2HexString(error))){
                return "无效的用户存储索引";
            }
            if ("3232".equals(Util.bytes2HexString(error))){
                return "帐号无效";
            }
            if ("3233".equals(Util.bytes2HexString(error))){
                return "无效PIN块格式代码";
            }
            if ("3234".equals(Util.bytes2HexString(error))){
                return "PIN小于4位或大于12位";
            }
            if ("3236".equals(Util.bytes2HexString(error))){
                return "无效的密钥方案";
            }
            if ("3830".equals(Util.bytes2HexString(error))){
                return "数据长度错误";
            }

            return null;

        }

        /**
         * Returns the position of the matching code in the same order as the ErrorOptions
         * constants; for example, hex "3131" gives 2, the ordinal of its constant. Returns null
         * for an unset or unknown code. The enum is not consulted, so adding a constant means
         * adding a check here too.
         */
        public Integer getErrorOptionIndex(){
            if (null == error) return null;

            if ("3030".equals(Util.bytes2HexString(error))){
                return 0;
            }
            if ("3130".equals(Util.bytes2HexString(error))){
                return 1;
            }
            if ("3131".equals(Util.bytes2HexString(error))){
                return 2;
            }
            if ("3132".equals(Util.bytes2HexString(error))){
                return 3;
            }
            if ("3133".equals(Util.bytes2HexString(error))){
                return 4;
            }
            if ("3134".equals(Util.bytes2HexString(error))){
                return 5;
            }
            if ("3135".equals(Util.bytes2HexString(error))){
                return 6;
            }
            if ("3231".equals(Util.bytes2HexString(error))){
                return 7;
            }
            if ("3232".equals(Util.bytes2HexString(error))){
                return 8;
            }
            if ("3233".equals(Util.bytes2HexString(error))){
                return 9;
            }
            if ("3234".equals(Util.bytes2HexString(error))){
                return 10;
            }
            if ("3236".equals(Util.bytes2HexString(error))){
                return 11;
            }
            if ("3830".equals(Util.bytes2HexString(error))){
                return 12;
            }

            return null;

        }

            /**
             * Same access pattern as error: the stored array is returned as is.
             */
            public byte[] getOffsetAsBin(){
                    return offset;
            }

        public String getOffsetAsStr(){
            if (null ==offset) return null;
                return Arrays.toString(offset);
        }

        public String getOffsetAsHex(){
            if (null ==offset) return null;
            return Util.bytes2HexString(offset);
        }

        public Data setOffset(byte[] vl){
            offset = vl;
            return this;
        }

            public byte[] getTailSepAsBin(){
                    return tailSep;
            }

        public String getTailSepAsStr(){
            if (null ==tailSep) return null;
                return Arrays.toString(tailSep);
        }

        public String getTailSepAsHex(){
            if (null ==tailSep) return null;
            return Util.bytes2HexString(tailSep);
        }

        /**
         * Storing null here still leaves toSoup writing the default separator.
         */
        public Data setTailSep(byte[] vl){
            tailSep = vl;
            return this;
        }

            public byte[] getTailAsBin(){
                    return tail;
            }

        public String getTailAsStr(){
            if (null ==tail) return null;
                return Arrays.toString(tail);
        }

        public String getTailAsHex(){
            if (null ==tail) return null;
            return Util.bytes2HexString(tail);
        }

        public Data setTail(byte[] vl){
            tail = vl;
            return this;
        }

            /**
             * Returns the owning Res so message-level setters can follow the body setters.
             */
            public Res closeBuilding(){
                return wrapper;
            }


            /**
             * Puts set fields by name. A set error also gets "error$option", its ErrorOptions
             * index, which is null for an unrecognized code because HashMap accepts null values.
             */
            public Map<String,Object> toSoup(){
                Map<String, Object> ret = new HashMap<>();

                if (null != error) {
                    ret.put("error", error);
                    ret.put("error$option", this.getErrorOptionIndex());
                }


                if (null != offset) ret.put("offset", offset);


                // tailSep always appears in the map: the default from hex "3139" is written first
                // and replaced only when a separator is set.
                ret.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != tailSep) ret.put("tailSep", tailSep);


                if (null != tail) ret.put("tail", tail);

                return ret;
            }

            /**
             * Expects PacketSection values, like the request body; "error$option" is ignored on
             * input because the index is derived from error.
             */
            public Data fullFromSoup(Map<String,Object> soup){

                if (soup.containsKey("error")) error = ((PacketSection)soup.get("error")).getBytes();


                if (soup.containsKey("offset")) offset = ((PacketSection)soup.get("offset")).getBytes();


                // The default separator is restored before reading, so a map lacking "tailSep"
                // resets it rather than keeping an earlier value.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection)soup.get("tailSep")).getBytes();


                if (soup.containsKey("tail")) tail = ((PacketSection)soup.get("tail")).getBytes();

                return this;
            }
        }


        /**
         * The same message-level fields as in Req, with command again the only one given a
         * default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin(){
                return length;
        }

        public String getLengthAsStr(){
            if (null ==length) return null;
                return Arrays.toString(length);
        }

        public String getLengthAsHex(){
            if (null ==length) return null;
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] vl){
            length = vl;
            return this;
        }

        public byte[] getHeaderAsBin(){
                return header;
        }

        public String getHeaderAsStr(){
            if (null ==header) return null;
                return Arrays.toString(header);
        }

        public String getHeaderAsHex(){
            if (null ==header) return null;
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] vl){
            header = vl;
            return this;
        }

        public byte[] getCommandAsBin(){
                return command;
        }

        public String getCommandAsStr(){
            if (null ==command) return null;
                return Arrays.toString(command);
        }

        public String getCommandAsHex(){
            if (null ==command) return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] vl){
            command = vl;
            return this;
        }

        /**
         * Attaches a new body, replacing any earlier one, and returns it for chained setters.
         */
        public Data buildData(){
            data = new Data(this);
            return  data;
        }

        public Data newDataBuilder(){

            return  new Data(this);
        }

        public Data getData(){

            return  data;
        }


        public Map<String,Object> toSoup(){
            Map<String, Object> ret = new HashMap<>();

            if (null != length) ret.put("length", length);


            if (null != header) ret.put("header", header);


            // The response default, hex "4446", differs from the request's; it is overwritten when
            // command is set.
            ret.put("command", Util.hexString2Bytes("4446"));


            if (null != command) ret.put("command", command);


            if (null != data) ret.put("data", data.toSoup());

            return ret;
        }

        /**
         * Mirrors Req.fullFromSoup, using the response's default command and body type.
         */
        public Res fullFromSoup(Map<String,Object> soup){

            if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();


            if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();


        command = Util.hexString2Bytes("4446");

            if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();


            // The existing body is replaced only when the map has a "data" key.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));

            return this;
        }


    }
}
