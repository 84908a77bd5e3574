/*
 * Describes a second request/response pair in the same form: byte fields set through chained
 * setters and converted to and from nested string-keyed maps. The request body carries a token and
 * its length, while the response body carries only an error code plus the tail fields. Req and Res
 * each attach a Data body through buildData; toSoup nests that body's map under "data", and
 * fullFromSoup refills fields from PacketSection values. command and tailSep fall back to fixed
 * hex defaults, so both keys are present in every map toSoup builds.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; Req and Res are independent and share only the map layout.
 */
public class DTO98 {

    public static class Req{
        /**
         * All start null; setters keep the caller's array, not a copy, so edits to that array stay
         * visible through this object.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        /**
         * Set only by buildData or fullFromSoup; until then toSoup has no data entry.
         */
        private Data data=null;

        /**
         * Token-carrying body of the request; wrapper keeps the owning Req for closeBuilding,
         * because a static nested class has no implicit outer reference.
         */
        public static class Data{
            /**
             * tokenLen and token are set, emitted and read independently of each other.
             */
            private byte[] tokenLen=null;
            private byte[] token=null;
            private byte[] tailSep=null;
            private byte[] tail=null;
            private Req wrapper=null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getTokenLenAsBin(){
                return tokenLen;
            }

            /**
             * Signed decimal listing, e.g. bytes {16, -128} give "[16, -128]".
             */
            public String getTokenLenAsStr(){
                if (tokenLen==null){return null;}
                return Arrays.toString(tokenLen);
            }

            /**
             * Null stays null here; only a set array is passed to Util.bytes2HexString.
             */
            public String getTokenLenAsHex(){
                if (tokenLen==null){return null;}
                return Util.bytes2HexString(tokenLen);
            }

            /**
             * Chainable: returns this so setToken and the other setters can follow, and
             * closeBuilding then returns the Req.
             */
            public Data setTokenLen(byte[] bytes){
                tokenLen=bytes;
                return this;
            }

            public byte[] getTokenAsBin(){
                return token;
            }

            public String getTokenAsStr(){
                if (token==null){return null;}
                return Arrays.toString(token);
            }

            public String getTokenAsHex(){
                if (token==null){return null;}
                return Util.bytes2HexString(token);
            }

            public Data setToken(byte[] bytes){
                token=bytes;
                return this;
            }

            public byte[] getTailSepAsBin(){
                return tailSep;
            }

            public String getTailSepAsStr(){
                if (tailSep==null){return null;}
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex(){
                if (tailSep==null){return null;}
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
                if (tail==null){return null;}
                return Arrays.toString(tail);
            }

            public String getTailAsHex(){
                if (tail==null){return null;}
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }

            /**
             * Hands back the owning Req, or null if this Data was constructed with a null wrapper.
             */
            public Req closeBuilding(){
                return this.wrapper;
            }

            /**
             * Absent fields become absent keys; e.g. with only token set, the map is {token,
             * tailSep}, with tailSep holding its default.
             */
            public Map<String, Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();


                if (tokenLen!=null){
                    soup.put("tokenLen", tokenLen);
                }


                if (token!=null){
                    soup.put("token", token);
                }


                // Written before the override check so the key exists even when tailSep was never
                // set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep!=null){
                    soup.put("tailSep", tailSep);
                }
                if (tail!=null){
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * Expects PacketSection values, and any other type throws ClassCastException; tokenLen
             * and token keep their prior values when their keys are absent.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("tokenLen")){
                    tokenLen=((PacketSection)soup.get("tokenLen")).getBytes();
                }

                if (soup.containsKey("token")){
                    token=((PacketSection)soup.get("token")).getBytes();
                }

                // Restores the default first, so an earlier tailSep never survives a soup that
                // lacks the key.
                tailSep =Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")){
                    tailSep =((PacketSection)soup.get("tailSep")).getBytes();

                }
                if (soup.containsKey("tail")){
                    tail =((PacketSection)soup.get("tail")).getBytes();

                }
                return this;
            }
        }

        /**
         * Same array instance that setLength or fullFromSoup stored.
         */
        public byte[] getLengthAsBin(){
            return length;
        }

        public String getLengthAsStr(){
            if (length==null){return null;}
            return Arrays.toString(length);
        }

        public String getLengthAsHex(){
            if (length==null){return null;}
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes){
            length=bytes;
            return this;
        }

        public byte[] getHeaderAsBin(){
            return header;
        }

        public String getHeaderAsStr(){
            if (header==null){return null;}
            return Arrays.toString(header);
        }

        public String getHeaderAsHex(){
            if (header==null){return null;}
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
            if (command==null){return null;}
            return Arrays.toString(command);
        }

        public String getCommandAsHex(){
            if (command==null){return null;}
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes){
            command=bytes;
            return this;
        }

        /**
         * Attaches a new empty body, dropping any previous one, and returns it for chaining.
         */
        public Data buildData(){
            data=new Data(this);
            return data;
        }

        /**
         * Creates a body linked to this Req only through its wrapper; since data is not assigned,
         * its values stay out of getData and toSoup.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        public Data getData(){
            return this.data;
        }

        /**
         * Header fields sit at the top level and the body map is nested under data; each key
         * appears only when its field is set, except command.
         */
        public Map<String, Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();


            if (length!=null){
                soup.put("length", length);
            }


            if (header!=null){
                soup.put("header", header);
            }


            // This request's default command; an explicitly set command replaces it in the map.
            soup.put("command", Util.hexString2Bytes("3938"));
            if (command!=null){
                soup.put("command", command);
            }

            if (data!=null){
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Refills from a parsed soup: length and header change only when present, and command
         * resets to its default before the lookup.
         */
        public Req fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }

            command =Util.hexString2Bytes("3938");
            if (soup.containsKey("command")){
                command =((PacketSection)soup.get("command")).getBytes();

            }
            if (soup.containsKey("data")){
                // The cast to Map is unchecked, so a wrong type fails with ClassCastException; any
                // existing body is replaced by a freshly filled one.
                data=new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Response side: the same header fields and builder flow as Req, a body with just error and
     * tail fields, and its own command default.
     */
    public static class Res{
        public static class Data{
            /**
             * Raw error bytes; getErrorCn and getErrorOptionIndex read meaning from their hex
             * form.
             */
            private byte[] error=null;
            private byte[] tailSep=null;
            private byte[] tail=null;
            private Res wrapper=null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin(){
                return error;
            }

            public String getErrorAsStr(){
                if (error==null){return null;}
                return Arrays.toString(error);
            }

            public String getErrorAsHex(){
                if (error==null){return null;}
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes){
                error=bytes;
                return this;
            }


            /**
             * Recognizes the single code with hex form 3030 and returns its fixed label; other
             * codes return null, as does an unset error.
             */
            public String getErrorCn(){
                if (error==null){return null;}
                if ("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }
                return null;
            }

            /**
             * Returns the ordinal of the matching ErrorOptions constant, e.g. 0 for 3030, or null
             * when no constant matches.
             */
            public Integer getErrorOptionIndex(){
                if (error==null){return null;}
                if ("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }
                return null;
            }
            public byte[] getTailSepAsBin(){
                return tailSep;
            }

            public String getTailSepAsStr(){
                if (tailSep==null){return null;}
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex(){
                if (tailSep==null){return null;}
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
                if (tail==null){return null;}
                return Arrays.toString(tail);
            }

            public String getTailAsHex(){
                if (tail==null){return null;}
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }

            public Res closeBuilding(){
                return this.wrapper;
            }

            /**
             * Code table for error; getBin exposes each constant's array directly.
             */
            public enum ErrorOptions{

                OPV无错误(Util.hexString2Bytes("3030")),
;
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * No signature fields here; error$option is added alongside error and is null for an
             * unknown code.
             */
            public Map<String, Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();


                if (error!=null){
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }

                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep!=null){
                    soup.put("tailSep", tailSep);
                }
                if (tail!=null){
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * PacketSection values are expected; error keeps its earlier value when absent, and
             * tailSep falls back to the default.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("error")){
                    error=((PacketSection)soup.get("error")).getBytes();
                }

                tailSep =Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")){
                    tailSep =((PacketSection)soup.get("tailSep")).getBytes();

                }
                if (soup.containsKey("tail")){
                    tail =((PacketSection)soup.get("tail")).getBytes();

                }
                return this;
            }
        }
        /**
         * Same rules as the request's fields: they start null, are set by reference, and data is
         * assigned only by buildData or fullFromSoup.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private Data data=null;

        public byte[] getLengthAsBin(){
            return length;
        }

        public String getLengthAsStr(){
            if (length==null){return null;}
            return Arrays.toString(length);
        }

        public String getLengthAsHex(){
            if (length==null){return null;}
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
            if (header==null){return null;}
            return Arrays.toString(header);
        }

        public String getHeaderAsHex(){
            if (header==null){return null;}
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
            if (command==null){return null;}
            return Arrays.toString(command);
        }

        public String getCommandAsHex(){
            if (command==null){return null;}
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes){
            command=bytes;
            return this;
        }

        /**
         * Each call discards the previous body, so setters on the old object no longer affect this
         * Res.
         */
        public Data buildData(){
            data=new Data(this);
            return data;
        }

        public Data newDataBuilder(){
            return new Data(this);
        }

        public Data getData(){
            return this.data;
        }

        public Map<String, Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();


            if (length!=null){
                soup.put("length", length);
            }


            if (header!=null){
                soup.put("header", header);
            }


            // Default response command; it differs from the request's, and a set command overrides
            // it.
            soup.put("command", Util.hexString2Bytes("3939"));
            if (command!=null){
                soup.put("command", command);
            }

            if (data!=null){
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Same reading rules as Req.fullFromSoup, with this type's command default.
         */
        public Res fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }

            command =Util.hexString2Bytes("3939");
            if (soup.containsKey("command")){
                command =((PacketSection)soup.get("command")).getBytes();

            }
            if (soup.containsKey("data")){
                data=new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }
}
