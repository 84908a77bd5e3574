/*
 * Models one request and its response as byte-array fields, each readable as raw bytes, as a
 * decimal list or as hex, and set through chained setters. Req and Res each hold a framing part
 * (length, header, command) and a nested Data payload; buildData creates and attaches a payload
 * whose closeBuilding returns to the parent message, so a whole message can be built in one chain.
 * toSoup flattens a message into a HashMap keyed by field name, with the payload as a nested map
 * under "data", and fullFromSoup fills the fields back from a map of PacketSection values. In both
 * directions command and the payload's tailSep fall back to fixed defaults when no value is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the request type Req and the response type Res.
 */
public class DTOOC
{
    /**
     * Request message: the framing fields live here and the payload fields live in the nested
     * Data, which toSoup emits under the "data" key.
     */
    public static class Req
    {
        /**
         * Every field starts null, and toSoup leaves out null fields, except command, which always
         * gets a default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Being a static nested class, Data has no implicit link to its Req, so it keeps the
         * wrapper reference itself so that closeBuilding can return to the parent.
         */
        public static class Data
        {
            private byte[] print = null;
            private byte[] delimiter = null;
            private byte[] zmkSolution = null;
            private byte[] lmkSolution = null;
            private byte[] keyCheckType = null;
            private byte[] businessKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set once by the constructor and only read by closeBuilding.
             */
            private Req wrapper = null;
            public Data(Req wrapper){ this.wrapper = wrapper; }

            public byte[] getPrintAsBin(){ return print; }
            /**
             * Arrays.toString gives the signed decimal values, not text: bytes {1, -2} come out as
             * "[1, -2]".
             */
            public String getPrintAsStr(){ if(print==null)return null; return Arrays.toString(print); }
            public String getPrintAsHex(){ if(print==null)return null; return Util.bytes2HexString(print); }
            /**
             * Each setter stores the array reference it is given and returns this, so calls chain,
             * for example setPrint(p).setDelimiter(d).closeBuilding().
             */
            public Data setPrint(byte[] bytes){ this.print = bytes; return this; }
            public byte[] getDelimiterAsBin(){ return delimiter; }
            public String getDelimiterAsStr(){ if(delimiter==null)return null; return Arrays.toString(delimiter); }
            public String getDelimiterAsHex(){ if(delimiter==null)return null; return Util.bytes2HexString(delimiter); }
            public Data setDelimiter(byte[] bytes){ this.delimiter = bytes; return this; }
            public byte[] getZmkSolutionAsBin(){ return zmkSolution; }
            public String getZmkSolutionAsStr(){ if(zmkSolution==null)return null; return Arrays.toString(zmkSolution); }
            public String getZmkSolutionAsHex(){ if(zmkSolution==null)return null; return Util.bytes2HexString(zmkSolution); }
            public Data setZmkSolution(byte[] bytes){ this.zmkSolution = bytes; return this; }
            public byte[] getLmkSolutionAsBin(){ return lmkSolution; }
            public String getLmkSolutionAsStr(){ if(lmkSolution==null)return null; return Arrays.toString(lmkSolution); }
            public String getLmkSolutionAsHex(){ if(lmkSolution==null)return null; return Util.bytes2HexString(lmkSolution); }
            public Data setLmkSolution(byte[] bytes){ this.lmkSolution = bytes; return this; }
            public byte[] getKeyCheckTypeAsBin(){ return keyCheckType; }
            public String getKeyCheckTypeAsStr(){ if(keyCheckType==null)return null; return Arrays.toString(keyCheckType); }
            public String getKeyCheckTypeAsHex(){ if(keyCheckType==null)return null; return Util.bytes2HexString(keyCheckType); }
            public Data setKeyCheckType(byte[] bytes){ this.keyCheckType = bytes; return this; }
            public byte[] getBusinessKeyAsBin(){ return businessKey; }
            public String getBusinessKeyAsStr(){ if(businessKey==null)return null; return Arrays.toString(businessKey); }
            public String getBusinessKeyAsHex(){ if(businessKey==null)return null; return Util.bytes2HexString(businessKey); }
            public Data setBusinessKey(byte[] bytes){ this.businessKey = bytes; return this; }
            public byte[] getTailSepAsBin(){ return tailSep; }
            public String getTailSepAsStr(){ if(tailSep==null)return null; return Arrays.toString(tailSep); }
            public String getTailSepAsHex(){ if(tailSep==null)return null; return Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] bytes){ this.tailSep = bytes; return this; }
            public byte[] getTailAsBin(){ return tail; }
            public String getTailAsStr(){ if(tail==null)return null; return Arrays.toString(tail); }
            public String getTailAsHex(){ if(tail==null)return null; return Util.bytes2HexString(tail); }
            public Data setTail(byte[] bytes){ this.tail = bytes; return this; }

            /**
             * Ends payload building and hands back the owning Req. The payload is part of that Req
             * only if it came from buildData, which stores it.
             */
            public Req closeBuilding(){ return this.wrapper; }

            /**
             * Puts the field arrays themselves into the map, so changing a map value's contents
             * also changes this payload. Null fields are left out, but tailSep is always present.
             */
            public Map<String,Object> toSoup()
            {
                Map<String,Object> soup = new HashMap<>();

				if(print!=null)soup.put("print", print);
				if(delimiter!=null)soup.put("delimiter", delimiter);
				if(zmkSolution!=null)soup.put("zmkSolution", zmkSolution);
				if(lmkSolution!=null)soup.put("lmkSolution", lmkSolution);
				if(keyCheckType!=null)soup.put("keyCheckType", keyCheckType);
				if(businessKey!=null)soup.put("businessKey", businessKey);
                // default tail separator, replaced by the explicit one if set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep!=null)soup.put("tailSep", tailSep);
				if(tail!=null)soup.put("tail", tail);
                return soup;
            }
            /**
             * Each value present for a known key must be a PacketSection, or the cast throws
             * ClassCastException, so a map made by toSoup, which holds raw byte arrays, cannot be
             * passed straight back. A field whose key is missing keeps its current value, except
             * tailSep.
             */
            public Data fullFromSoup(Map<String,Object> soup)
            {
				if(soup.containsKey("print"))print = ((PacketSection)soup.get("print")).getBytes();
				if(soup.containsKey("delimiter"))delimiter = ((PacketSection)soup.get("delimiter")).getBytes();
				if(soup.containsKey("zmkSolution"))zmkSolution = ((PacketSection)soup.get("zmkSolution")).getBytes();
				if(soup.containsKey("lmkSolution"))lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
				if(soup.containsKey("keyCheckType"))keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
				if(soup.containsKey("businessKey"))businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
				// tailSep is reset to the default first, so a value set earlier does not survive a
				// map without "tailSep"; a "tailSep" entry then overrides it.
				tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep"))tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if(soup.containsKey("tail"))tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }
        /**
         * Only set by buildData or fullFromSoup; toSoup adds the "data" entry only when this is
         * non-null.
         */
        private Data data = null;

        public byte[] getLengthAsBin(){ return length; }
        public String getLengthAsStr(){ if(length==null)return null; return Arrays.toString(length); }
        public String getLengthAsHex(){ if(length==null)return null; return Util.bytes2HexString(length); }
        public Req setLength(byte[] bytes){ this.length = bytes; return this; }
        public byte[] getHeaderAsBin(){ return header; }
        public String getHeaderAsStr(){ if(header==null)return null; return Arrays.toString(header); }
        public String getHeaderAsHex(){ if(header==null)return null; return Util.bytes2HexString(header); }
        public Req setHeader(byte[] bytes){ this.header = bytes; return this; }
        public byte[] getCommandAsBin(){ return command; }
        public String getCommandAsStr(){ if(command==null)return null; return Arrays.toString(command); }
        public String getCommandAsHex(){ if(command==null)return null; return Util.bytes2HexString(command); }
        public Req setCommand(byte[] bytes){ this.command = bytes; return this; }

        /**
         * Replaces any payload held before with a new empty one and returns it for chaining; a
         * second call drops what the first built.
         */
        public Data buildData(){ data = new Data(this); return data; }
        /**
         * The returned payload is not stored in this Req, so getData and toSoup do not see it,
         * although its closeBuilding still returns this Req.
         */
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return data; }

        /**
         * Builds a new map on each call; the payload is converted by its own toSoup and nested
         * under "data".
         */
        public Map<String,Object> toSoup()
        {
            Map<String,Object> soup = new HashMap<>();

			if(length!=null)soup.put("length", length);
			if(header!=null)soup.put("header", header);
            // default command code, replaced by the explicit one if set
            soup.put("command", Util.hexString2Bytes("4F43"));
            if(command!=null)soup.put("command", command);
			if(data!=null)soup.put("data", data.toSoup());
            return soup;
        }
        /**
         * Expects the same key layout that toSoup writes. Fields with missing keys keep their
         * values, except command, which is reset to its default.
         */
        public Req fullFromSoup(Map<String,Object> soup)
        {
			if(soup.containsKey("length"))length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header"))header = ((PacketSection)soup.get("header")).getBytes();
            // Reset before the lookup for the same reason as the payload's tailSep: a missing
            // "command" key always yields the default, never a value set earlier.
            command = Util.hexString2Bytes("4F43");
            if(soup.containsKey("command"))command = ((PacketSection)soup.get("command")).getBytes();
			// Makes a new payload rather than refilling the current one. The "data" value must be
			// a Map<String,Object>; the cast is unchecked, so a wrong type only fails later, when
			// a value is read.
			if(soup.containsKey("data"))data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }

    /**
     * Response message, laid out like Req. It differs in its command default and its payload
     * fields (error, keyHead, key, tailSep, tail), and its payload can map the error code to an
     * option.
     */
    public static class Res
    {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        public static class Data
        {
            /**
             * Each constant holds a two-byte error code given in hex. The declaration order
             * matters, because getErrorOptionIndex returns positions that follow it.
             */
            public enum ErrorOptions
            {
                OPV无错误("3030"),
				OPV密钥奇偶校验错("3031"),
				OPVLMK错误("3133"),
				OPV输入数据错("3135"),
				OPV打印机没有准备好("3136"),
				OPV不在授权状态("3137"),
				OPV没有装载格式定义("3138"),
				OPV输入数据长度错误("3830"),
				;

                private byte[] bin = null;

                /**
                 * Converts the hex text once, when the class loads; getBin returns that same array
                 * on every call.
                 */
                ErrorOptions(String mem){ this.bin = Util.hexString2Bytes(mem); }
                public byte[] getBin(){ return this.bin; }
            }

            private byte[] error = null;
            private byte[] keyHead = null;
            private byte[] key = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;
            public Data(Res wrapper){ this.wrapper = wrapper; }

            public byte[] getErrorAsBin(){ return error; }
            public String getErrorAsStr(){ if(error==null)return null; return Arrays.toString(error); }
            public String getErrorAsHex(){ if(error==null)return null; return Util.bytes2HexString(error); }
            public Data setError(byte[] bytes){ this.error = bytes; return this; }

            /**
             * Compares the hex form of error against the eight codes listed in ErrorOptions and
             * returns the matching Chinese text. It returns null both when error is unset and when
             * the code is not one of the eight.
             */
            public String getErrorCn()
            {
                String errorHex;

                if(error==null)return null;
                errorHex = Util.bytes2HexString(error);
                if("3030".equals(errorHex))return "无错误";
                if("3031".equals(errorHex))return "密钥奇偶校验错";
                if("3133".equals(errorHex))return "LMK 错误";
                if("3135".equals(errorHex))return "输入数据错";
                if("3136".equals(errorHex))return "打印机没有准备好";
                if("3137".equals(errorHex))return "不在授权状态";
                if("3138".equals(errorHex))return "没有装载格式定义";
                if("3830".equals(errorHex))return "输入数据长度错误";
                return null;
            }

            /**
             * The returned index equals the ordinal of the ErrorOptions constant with the same
             * code, for example "3133" gives 2, which is the position of the constant holding
             * "3133". It returns null for an unset or unknown code.
             */
            public Integer getErrorOptionIndex()
            {
                String errorHex;

                if(error==null)return null;
                errorHex = Util.bytes2HexString(error);
                if("3030".equals(errorHex))return 0;
                if("3031".equals(errorHex))return 1;
                if("3133".equals(errorHex))return 2;
                if("3135".equals(errorHex))return 3;
                if("3136".equals(errorHex))return 4;
                if("3137".equals(errorHex))return 5;
                if("3138".equals(errorHex))return 6;
                if("3830".equals(errorHex))return 7;
                return null;
            }
            public byte[] getKeyHeadAsBin(){ return keyHead; }
            public String getKeyHeadAsStr(){ if(keyHead==null)return null; return Arrays.toString(keyHead); }
            public String getKeyHeadAsHex(){ if(keyHead==null)return null; return Util.bytes2HexString(keyHead); }
            public Data setKeyHead(byte[] bytes){ this.keyHead = bytes; return this; }
            public byte[] getKeyAsBin(){ return key; }
            public String getKeyAsStr(){ if(key==null)return null; return Arrays.toString(key); }
            public String getKeyAsHex(){ if(key==null)return null; return Util.bytes2HexString(key); }
            public Data setKey(byte[] bytes){ this.key = bytes; return this; }
            public byte[] getTailSepAsBin(){ return tailSep; }
            public String getTailSepAsStr(){ if(tailSep==null)return null; return Arrays.toString(tailSep); }
            public String getTailSepAsHex(){ if(tailSep==null)return null; return Util.bytes2HexString(tailSep); }
            public Data setTailSep(byte[] bytes){ this.tailSep = bytes; return this; }
            public byte[] getTailAsBin(){ return tail; }
            public String getTailAsStr(){ if(tail==null)return null; return Arrays.toString(tail); }
            public String getTailAsHex(){ if(tail==null)return null; return Util.bytes2HexString(tail); }
            public Data setTail(byte[] bytes){ this.tail = bytes; return this; }

            public Res closeBuilding(){ return this.wrapper; }

            public Map<String,Object> toSoup()
            {
                Map<String,Object> soup = new HashMap<>();

				// error$option is written only together with error, and it holds null when the
				// code is not one of the eight known ones; HashMap accepts that null value.
				if(error!=null){ soup.put("error", error); soup.put("error$option", this.getErrorOptionIndex()); }
				if(keyHead!=null)soup.put("keyHead", keyHead);
				if(key!=null)soup.put("key", key);
                // default tail separator, replaced by the explicit one if set
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep!=null)soup.put("tailSep", tailSep);
				if(tail!=null)soup.put("tail", tail);
                return soup;
            }
            public Data fullFromSoup(Map<String,Object> soup)
            {
				if(soup.containsKey("error"))error = ((PacketSection)soup.get("error")).getBytes();
				if(soup.containsKey("keyHead"))keyHead = ((PacketSection)soup.get("keyHead")).getBytes();
				if(soup.containsKey("key"))key = ((PacketSection)soup.get("key")).getBytes();
				// Resets to the default before the lookup, so a missing "tailSep" key never keeps
				// an earlier value.
				tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep"))tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
				if(soup.containsKey("tail"))tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }
        private Data data = null;

        public byte[] getLengthAsBin(){ return length; }
        public String getLengthAsStr(){ if(length==null)return null; return Arrays.toString(length); }
        public String getLengthAsHex(){ if(length==null)return null; return Util.bytes2HexString(length); }
        public Res setLength(byte[] bytes){ this.length = bytes; return this; }
        public byte[] getHeaderAsBin(){ return header; }
        public String getHeaderAsStr(){ if(header==null)return null; return Arrays.toString(header); }
        public String getHeaderAsHex(){ if(header==null)return null; return Util.bytes2HexString(header); }
        public Res setHeader(byte[] bytes){ this.header = bytes; return this; }
        public byte[] getCommandAsBin(){ return command; }
        public String getCommandAsStr(){ if(command==null)return null; return Arrays.toString(command); }
        public String getCommandAsHex(){ if(command==null)return null; return Util.bytes2HexString(command); }
        public Res setCommand(byte[] bytes){ this.command = bytes; return this; }

        /**
         * Same contract as Req.buildData: the new payload replaces the one held before and is the
         * only one toSoup serializes.
         */
        public Data buildData(){ data = new Data(this); return data; }
        public Data newDataBuilder(){ return new Data(this); }
        public Data getData(){ return data; }

        public Map<String,Object> toSoup()
        {
            Map<String,Object> soup = new HashMap<>();

			if(length!=null)soup.put("length", length);
			if(header!=null)soup.put("header", header);
            // default command code, replaced by the explicit one if set
            soup.put("command", Util.hexString2Bytes("4F44"));
            if(command!=null)soup.put("command", command);
			if(data!=null)soup.put("data", data.toSoup());
            return soup;
        }
        public Res fullFromSoup(Map<String,Object> soup)
        {
			if(soup.containsKey("length"))length = ((PacketSection)soup.get("length")).getBytes();
			if(soup.containsKey("header"))header = ((PacketSection)soup.get("header")).getBytes();
            // Reset to the response default before the lookup, so a map without "command" always
            // gives the default.
            command = Util.hexString2Bytes("4F44");
            if(soup.containsKey("command"))command = ((PacketSection)soup.get("command")).getBytes();
			if(soup.containsKey("data"))data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }
}
