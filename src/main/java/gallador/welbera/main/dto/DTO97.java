/*
 * Models the byte fields of one request message and its response, and moves them between field
 * form and nested string-keyed maps. Req and Res each hold length, header, command and an optional
 * Data body. buildData creates and attaches the body, its setters chain, and closeBuilding returns
 * to the owning message. toSoup emits each set field as its byte array and nests the body's map
 * under "data", while fullFromSoup reads PacketSection values back into the fields. The command
 * and tailSep entries always get a value, because both directions fall back to a fixed hex default
 * when the field or key is absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Container only: all state lives in the nested Req and Res instances, which share no fields with
 * each other.
 */
public class DTO97 {

    public static class Req{
        /**
         * Every field starts null and changes only through its setter or fullFromSoup; setters
         * keep the caller's array itself, so later writes into that array show up in the getters
         * and in toSoup.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        /**
         * Assigned only by buildData and fullFromSoup; while it is null, toSoup leaves out the
         * data key.
         */
        private Data data=null;

        /**
         * Body of the request; the class is static, so the link to its owning Req is kept
         * explicitly in wrapper.
         */
        public static class Data{
            private byte[] hashData=null;
            private byte[] tailSep=null;
            private byte[] tail=null;
            /**
             * Read only by closeBuilding; the constructor accepts whatever Req is passed,
             * including null.
             */
            private Req wrapper=null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getHashDataAsBin(){
                return hashData;
            }

            /**
             * Arrays.toString prints the bytes as signed decimals, e.g. {1, -1} becomes "[1, -1]";
             * every AsStr getter here behaves the same way.
             */
            public String getHashDataAsStr(){
                if (hashData==null){return null;}
                return Arrays.toString(hashData);
            }

            /**
             * The null check keeps an unset field from reaching Util, so each AsHex getter yields
             * null for an unset field.
             */
            public String getHashDataAsHex(){
                if (hashData==null){return null;}
                return Util.bytes2HexString(hashData);
            }

            /**
             * Returns this so setters chain, e.g.
             * req.buildData().setHashData(h).setTail(t).closeBuilding() ends back on req.
             */
            public Data setHashData(byte[] bytes){
                hashData =bytes;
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
                tailSep =bytes;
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
                tail =bytes;
                return this;
            }

            /**
             * Ends a chain of Data setters and returns the owning Req so Req setters can follow.
             */
            public Req closeBuilding(){
                return this.wrapper;
            }

            /**
             * Only set fields become keys, so an unset hashData or tail is absent from the map
             * instead of mapped to null; the values are the stored arrays, not copies.
             */
            public Map<String, Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();


                if (hashData!=null){
                    soup.put("hashData", hashData);
                }


                // The default is put first and then overwritten if tailSep is set, so every map
                // this returns has a tailSep entry.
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
             * Each value read must be a PacketSection; a raw byte[] like the ones toSoup writes
             * fails the cast with ClassCastException. Fields whose key is absent keep their
             * current values.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("hashData")){
                    hashData =((PacketSection)soup.get("hashData")).getBytes();
                }


                // Reset to the default before the lookup, so a soup without tailSep never leaves
                // an earlier value in place.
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
         * Gives back the stored array itself; writing into it changes this Req.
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
         * Replaces any earlier Data with a new empty one tied to this Req; values set on the
         * replaced object no longer reach toSoup.
         */
        public Data buildData(){
            data=new Data(this);
            return data;
        }

        /**
         * The new Data is linked back to this Req for closeBuilding but never stored in data, so
         * getData and toSoup do not see what is set on it.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        public Data getData(){
            return this.data;
        }

        /**
         * Builds a two-level map: the header fields at this level and the body's own map under
         * data, e.g. {length, header, command, data={hashData, tailSep, tail}} when all are set.
         */
        public Map<String, Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();


            if (length!=null){
                soup.put("length", length);
            }


            if (header!=null){
                soup.put("header", header);
            }


            // Same default-then-override step as tailSep, so command is present in every result
            // even when it was never set.
            soup.put("command", Util.hexString2Bytes("3937"));
            if (command!=null){
                soup.put("command", command);
            }

            if (data!=null){
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Reads the fields from a parsed soup; length and header keep their current values when
         * their keys are absent, while command is reset to its default first.
         */
        public Req fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }

            command =Util.hexString2Bytes("3937");
            if (soup.containsKey("command")){
                command =((PacketSection)soup.get("command")).getBytes();

            }
            if (soup.containsKey("data")){
                // The data value must be a Map (the cast is unchecked); a fresh Data replaces the
                // old one, and nothing changes when the key is absent.
                data=new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Response counterpart of Req: the same header fields and builder flow, but its body carries
     * an error code and signature fields, and its command default differs.
     */
    public static class Res{
        public static class Data{
            /**
             * Raw error code bytes; getErrorCn and getErrorOptionIndex interpret them by comparing
             * their hex form.
             */
            private byte[] error=null;
            private byte[] signatureLen=null;
            private byte[] signature=null;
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
             * Only the code whose hex form is 3030 is recognized and yields its fixed label; any
             * other code, like an unset one, gives null.
             */
            public String getErrorCn(){
                if (error==null){return null;}
                if ("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }
                return null;
            }

            /**
             * The index equals the position of the matching ErrorOptions constant, 0 for the 3030
             * code; adding a constant needs matching cases here and in getErrorCn.
             */
            public Integer getErrorOptionIndex(){
                if (error==null){return null;}
                if ("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }
                return null;
            }
            public byte[] getSignatureLenAsBin(){
                return signatureLen;
            }

            public String getSignatureLenAsStr(){
                if (signatureLen==null){return null;}
                return Arrays.toString(signatureLen);
            }

            public String getSignatureLenAsHex(){
                if (signatureLen==null){return null;}
                return Util.bytes2HexString(signatureLen);
            }

            public Data setSignatureLen(byte[] bytes){
                signatureLen=bytes;
                return this;
            }

            public byte[] getSignatureAsBin(){
                return signature;
            }

            public String getSignatureAsStr(){
                if (signature==null){return null;}
                return Arrays.toString(signature);
            }

            public String getSignatureAsHex(){
                if (signature==null){return null;}
                return Util.bytes2HexString(signature);
            }

            public Data setSignature(byte[] bytes){
                signature=bytes;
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

            public Res closeBuilding(){
                return this.wrapper;
            }

            /**
             * Known error codes with their byte form; getBin returns the enum's own array, so
             * writing into it changes the constant for every user.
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
             * Same default handling as the request body: unset fields are left out and tailSep
             * always has a value.
             */
            public Map<String, Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();


                if (error!=null){
                    soup.put("error", error);
                    // Stored next to error; it maps to null when the code matches no ErrorOptions
                    // constant, which HashMap accepts.
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (signatureLen!=null){
                    soup.put("signatureLen", signatureLen);
                }

                if (signature!=null){
                    soup.put("signature", signature);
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
             * Values must be PacketSection objects; error$option is not read back, since
             * getErrorOptionIndex derives it from error on demand.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("error")){
                    error=((PacketSection)soup.get("error")).getBytes();
                }

                if (soup.containsKey("signatureLen")){
                    signatureLen=((PacketSection)soup.get("signatureLen")).getBytes();
                }

                if (soup.containsKey("signature")){
                    signature=((PacketSection)soup.get("signature")).getBytes();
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
         * Same role as in Req: setters store the caller's arrays, and data is set only by
         * buildData or fullFromSoup.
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
         * Like Req.buildData: the new empty body replaces the old one and becomes what toSoup and
         * getData use.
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


            // Default command for the response, different from the request's; a set command
            // overrides it.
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
         * Mirrors Req.fullFromSoup, with this type's command default applied before the lookup.
         */
        public Res fullFromSoup(Map<String, Object> soup){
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
                // Expects a nested Map; a new Data replaces any existing body only when the key is
                // present.
                data=new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }
}
