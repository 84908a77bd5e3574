/*
 * Models a pair of messages, Req and Res, as raw byte-array fields, and converts each to and from
 * a string-keyed map called a soup. Each message carries length, header and command fields plus a
 * nested Data body whose constructor takes the owning message, so chained setters can return to
 * the outer object through closeBuilding. toSoup copies only non-null fields into a new map and
 * nests the body map under "data"; fullFromSoup reads PacketSection entries and stores their
 * bytes. Res.Data also turns its error bytes into an index matching ErrorOptions order and a
 * Chinese text.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO96
{
    /**
     * Each field follows one pattern: a getter for the stored array, a getter for Arrays.toString
     * text, a getter for Util hex text (both text getters return null when the field is unset),
     * and a setter that returns this for chaining.
     */
    public static class Req
    {
        /**
         * Starts null, so toSoup leaves it out until a setter or fullFromSoup fills it.
         */
        private byte[] length = null;

        /**
         * Returns the stored reference itself, so changes made by the caller to the array show up
         * in this object.
         */
        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if ( length == null ) { return null; } return Arrays . toString ( length ); }
        public String getLengthAsHex() { if ( length == null ) { return null; } return Util . bytes2HexString ( length ); }
        /**
         * Stores the caller's array reference without copying it; passing null clears the field.
         */
        public Req setLength ( byte[] bytes ) { length = bytes; return this; }

        private byte[] header = null;

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if ( header == null ) { return null; } return Arrays . toString ( header ); }
        public String getHeaderAsHex() { if ( header == null ) { return null; } return Util . bytes2HexString ( header ); }
        public Req setHeader ( byte[] bytes ) { header = bytes; return this; }

        private byte[] command = null;

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if ( command == null ) { return null; } return Arrays . toString ( command ); }
        public String getCommandAsHex() { if ( command == null ) { return null; } return Util . bytes2HexString ( command ); }
        public Req setCommand ( byte[] bytes ) { command = bytes; return this; }

        /**
         * Request body; every field is optional, and null fields are left out of its soup.
         */
        public static class Data
        {
            private byte[] keyA = null;

            public byte[] getKeyAAsBin() { return keyA; }
            public String getKeyAAsStr() { if ( keyA == null ) { return null; } return Arrays . toString ( keyA ); }
            public String getKeyAAsHex() { if ( keyA == null ) { return null; } return Util . bytes2HexString ( keyA ); }
            public Data setKeyA ( byte[] bytes ) { keyA = bytes; return this; }

            private byte[] keyB = null;

            public byte[] getKeyBAsBin() { return keyB; }
            public String getKeyBAsStr() { if ( keyB == null ) { return null; } return Arrays . toString ( keyB ); }
            public String getKeyBAsHex() { if ( keyB == null ) { return null; } return Util . bytes2HexString ( keyB ); }
            public Data setKeyB ( byte[] bytes ) { keyB = bytes; return this; }

            private byte[] sln = null;

            public byte[] getSlnAsBin() { return sln; }
            public String getSlnAsStr() { if ( sln == null ) { return null; } return Arrays . toString ( sln ); }
            public String getSlnAsHex() { if ( sln == null ) { return null; } return Util . bytes2HexString ( sln ); }
            public Data setSln ( byte[] bytes ) { sln = bytes; return this; }

            private byte[] alg = null;

            public byte[] getAlgAsBin() { return alg; }
            public String getAlgAsStr() { if ( alg == null ) { return null; } return Arrays . toString ( alg ); }
            public String getAlgAsHex() { if ( alg == null ) { return null; } return Util . bytes2HexString ( alg ); }
            public Data setAlg ( byte[] bytes ) { alg = bytes; return this; }

            /**
             * Owning request, handed in by the constructor and returned by closeBuilding so a
             * chain can go back to the outer builder.
             */
            private Req wrapper = null;

            public Data ( Req wrapper ) { this . wrapper = wrapper; }

            /**
             * Returns the owner passed to the constructor even when this Data was never attached
             * to it, as happens with newDataBuilder.
             */
            public Req closeBuilding() { return wrapper; }

            /**
             * Values placed here are the raw byte arrays, not PacketSection objects, so this map
             * has a different shape from the one fullFromSoup expects.
             */
            public Map<String, Object> toSoup()
            {
                Map<String, Object> soup = new HashMap<>();

                if (this . keyA != null) { soup . put ( "keyA" , this . keyA); }
                if (this . keyB != null) { soup . put ( "keyB" , this . keyB); }
                if (this . sln != null) { soup . put ( "sln" , this . sln); }
                if (this . alg != null) { soup . put ( "alg" , this . alg); }

                return soup;
            }

            /**
             * Each present key must map to a PacketSection, or the cast throws ClassCastException;
             * a key mapped to null throws NullPointerException on getBytes. Fields whose key is
             * missing keep their current values.
             */
            public Data fullFromSoup(Map<String, Object> soup)
            {
                if (soup . containsKey ( "keyA" )) { this . keyA = ((PacketSection) soup . get ( "keyA" )) . getBytes(); }
                if (soup . containsKey ( "keyB" )) { this . keyB = ((PacketSection) soup . get ( "keyB" )) . getBytes(); }
                if (soup . containsKey ( "sln" )) { this . sln = ((PacketSection) soup . get ( "sln" )) . getBytes(); }
                if (soup . containsKey ( "alg" )) { this . alg = ((PacketSection) soup . get ( "alg" )) . getBytes(); }

                return this;
            }
        }

        /**
         * Set only by buildData or fullFromSoup; there is no plain setter.
         */
        private Data data = null;

        public Req() {}

        /**
         * Attaches a fresh body, replacing any earlier one, so later getData calls and toSoup see
         * this instance.
         */
        public Data buildData() { data = new Data(this); return data; }
        /**
         * Builds a body linked back to this request but does not attach it; getData and toSoup
         * ignore it.
         */
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }

        /**
         * The two command checks cover both cases, so the map always has a "command" key: the
         * stored bytes when set, otherwise the default from hex "3936". Length and header are
         * added only when set.
         */
        public Map<String, Object> toSoup()
        {
            Map<String, Object> soup = new HashMap<>();

            if (this . length != null) { soup . put ( "length" , this . length); }
            if (this . header != null) { soup . put ( "header" , this . header); }
            if (this . command == null) { soup.put ( "command", Util.hexString2Bytes("3936")); }
            if (this . command != null) { soup . put ( "command" , this . command); }
            // The body appears as a nested map under "data", not as a Data object.
            if (this . data != null) { soup . put ( "data" , this . data . toSoup()); }

            return soup;
        }

        /**
         * Expects PacketSection values at the top level and a map under "data"; that inner map is
         * passed through an unchecked cast and read by a new Data.
         */
        public Req fullFromSoup(Map<String, Object> soup)
        {
            if (soup . containsKey ( "length" )) { this . length = ((PacketSection) soup . get ( "length" )) . getBytes(); }
            if (soup . containsKey ( "header" )) { this . header = ((PacketSection) soup . get ( "header" )) . getBytes(); }
            // default command code, replaced when the soup carries its own
            this . command = Util.hexString2Bytes("3936");
            // A soup without "command" leaves the default just set, so an earlier setCommand value
            // is overwritten either way, unlike length and header which keep their old values.
            if (soup . containsKey ( "command" )) { this . command = ((PacketSection) soup . get ( "command" )) . getBytes(); }
            // A new Data replaces the old body only when the key is present; otherwise the earlier
            // body stays attached.
            if (soup . containsKey ( "data" )) { this . data = new Data(this) . fullFromSoup((Map<String, Object>) soup . get ( "data" )); }

            return this;
        }
    }

    /**
     * Response counterpart of Req with the same field pattern, but its body carries an error code
     * and its default command comes from hex "3937".
     */
    public static class Res
    {
        private byte[] length = null;

        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() { if ( length == null ) { return null; } return Arrays . toString ( length ); }
        public String getLengthAsHex() { if ( length == null ) { return null; } return Util . bytes2HexString ( length ); }
        public Res setLength ( byte[] bytes ) { length = bytes; return this; }

        private byte[] header = null;

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() { if ( header == null ) { return null; } return Arrays . toString ( header ); }
        public String getHeaderAsHex() { if ( header == null ) { return null; } return Util . bytes2HexString ( header ); }
        public Res setHeader ( byte[] bytes ) { header = bytes; return this; }

        private byte[] command = null;

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() { if ( command == null ) { return null; } return Arrays . toString ( command ); }
        public String getCommandAsHex() { if ( command == null ) { return null; } return Util . bytes2HexString ( command ); }
        public Res setCommand ( byte[] bytes ) { command = bytes; return this; }

        public static class Data
        {
            /**
             * Declaration order matters: getErrorOptionIndex returns positions 0 to 9 that match
             * these constants' ordinals, so inserting or reordering entries here must be mirrored
             * there and in getErrorCn.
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

                private byte[] bin;
                ErrorOptions(byte[] bin)
                {
                    this.bin = bin;
                }
                /**
                 * Returns the shared array held by the constant, so changing it through this
                 * reference changes it for every user.
                 */
                public byte[] getBin() { return bin; }
            }
            /**
             * Raw error bytes, read by getErrorCn and getErrorOptionIndex through their hex
             * string.
             */
            private byte[] error = null;

            public byte[] getErrorAsBin() { return error; }
            public String getErrorAsStr() { if ( error == null ) { return null; } return Arrays . toString ( error ); }
            public String getErrorAsHex() { if ( error == null ) { return null; } return Util . bytes2HexString ( error ); }
            public Data setError ( byte[] bytes ) { error = bytes; return this; }

            /**
             * Turns the error into hex text with Util.bytes2HexString and compares it with each
             * known code in turn; for example hex "3133" yields "LMK 错误". Null error and unknown
             * codes both return null.
             */
            public String getErrorCn()
            {
                if (error == null)
                    return null;
                else if ("3030".equals(Util.bytes2HexString(error)))
                    return "无错误";
                else if ("3034".equals(Util.bytes2HexString(error)))
                    return "公钥不符合编码规则";
                else if ("3036".equals(Util.bytes2HexString(error)))
                    return "无效的加密标识";
                else if ("3037".equals(Util.bytes2HexString(error)))
                    return "无效的附加模式标识";
                else if ("3130".equals(Util.bytes2HexString(error)))
                    return "密钥奇偶校验错误";
                else if ("3133".equals(Util.bytes2HexString(error)))
                    return "LMK 错误";
                else if ("3135".equals(Util.bytes2HexString(error)))
                    return "输入数据错";
                else if ("3437".equals(Util.bytes2HexString(error)))
                    return "DSP 错误";
                else if ("3736".equals(Util.bytes2HexString(error)))
                    return "密钥块长度错误";
                else if ("3830".equals(Util.bytes2HexString(error)))
                    return "输入数据长度错误";
                return null;
            }

            /**
             * Uses the same comparisons as getErrorCn but returns a position; for example hex
             * "3736" gives 8, the ordinal of OPV密钥块长度错误.
             */
            public Integer getErrorOptionIndex()
            {
                if (error == null)
                    return null;
                else if ("3030".equals(Util.bytes2HexString(error)))
                    return 0;
                else if ("3034".equals(Util.bytes2HexString(error)))
                    return 1;
                else if ("3036".equals(Util.bytes2HexString(error)))
                    return 2;
                else if ("3037".equals(Util.bytes2HexString(error)))
                    return 3;
                else if ("3130".equals(Util.bytes2HexString(error)))
                    return 4;
                else if ("3133".equals(Util.bytes2HexString(error)))
                    return 5;
                else if ("3135".equals(Util.bytes2HexString(error)))
                    return 6;
                else if ("3437".equals(Util.bytes2HexString(error)))
                    return 7;
                else if ("3736".equals(Util.bytes2HexString(error)))
                    return 8;
                else if ("3830".equals(Util.bytes2HexString(error)))
                    return 9;
                // Reached for a code outside the list, so callers must handle null even when error
                // is set.
                return null;
            }

            private byte[] keyC = null;

            public byte[] getKeyCAsBin() { return keyC; }
            public String getKeyCAsStr() { if ( keyC == null ) { return null; } return Arrays . toString ( keyC ); }
            public String getKeyCAsHex() { if ( keyC == null ) { return null; } return Util . bytes2HexString ( keyC ); }
            public Data setKeyC ( byte[] bytes ) { keyC = bytes; return this; }

            private byte[] keyCheck = null;

            public byte[] getKeyCheckAsBin() { return keyCheck; }
            public String getKeyCheckAsStr() { if ( keyCheck == null ) { return null; } return Arrays . toString ( keyCheck ); }
            public String getKeyCheckAsHex() { if ( keyCheck == null ) { return null; } return Util . bytes2HexString ( keyCheck ); }
            public Data setKeyCheck ( byte[] bytes ) { keyCheck = bytes; return this; }

            private byte[] infoLen = null;

            public byte[] getInfoLenAsBin() { return infoLen; }
            public String getInfoLenAsStr() { if ( infoLen == null ) { return null; } return Arrays . toString ( infoLen ); }
            public String getInfoLenAsHex() { if ( infoLen == null ) { return null; } return Util . bytes2HexString ( infoLen ); }
            public Data setInfoLen ( byte[] bytes ) { infoLen = bytes; return this; }

            private byte[] info = null;

            public byte[] getInfoAsBin() { return info; }
            public String getInfoAsStr() { if ( info == null ) { return null; } return Arrays . toString ( info ); }
            public String getInfoAsHex() { if ( info == null ) { return null; } return Util . bytes2HexString ( info ); }
            public Data setInfo ( byte[] bytes ) { info = bytes; return this; }

            /**
             * Owning response, returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data ( Res wrapper ) { this . wrapper = wrapper; }

            public Res closeBuilding() { return wrapper; }

            public Map<String, Object> toSoup()
            {
                Map<String, Object> soup = new HashMap<>();

                // Adds "error$option" beside "error" only when error is set; its value is null for
                // an unrecognised code, which HashMap accepts as a value.
                if (this . error != null) { soup . put ( "error" , this . error); soup.put("error$option", getErrorOptionIndex());}
                if (this . keyC != null) { soup . put ( "keyC" , this . keyC); }
                if (this . keyCheck != null) { soup . put ( "keyCheck" , this . keyCheck); }
                if (this . infoLen != null) { soup . put ( "infoLen" , this . infoLen); }
                if (this . info != null) { soup . put ( "info" , this . info); }

                return soup;
            }

            /**
             * Same contract as the request body: present keys must hold PacketSection objects, and
             * "error$option" is never read back, so the index is always derived again from the
             * error bytes.
             */
            public Data fullFromSoup(Map<String, Object> soup)
            {
                if (soup . containsKey ( "error" )) { this . error = ((PacketSection) soup . get ( "error" )) . getBytes(); }
                if (soup . containsKey ( "keyC" )) { this . keyC = ((PacketSection) soup . get ( "keyC" )) . getBytes(); }
                if (soup . containsKey ( "keyCheck" )) { this . keyCheck = ((PacketSection) soup . get ( "keyCheck" )) . getBytes(); }
                if (soup . containsKey ( "infoLen" )) { this . infoLen = ((PacketSection) soup . get ( "infoLen" )) . getBytes(); }
                if (soup . containsKey ( "info" )) { this . info = ((PacketSection) soup . get ( "info" )) . getBytes(); }

                return this;
            }
        }

        private Data data = null;

        public Res() {}

        /**
         * Replaces any attached body with a fresh empty one; newDataBuilder below leaves the
         * attached body unchanged.
         */
        public Data buildData() { data = new Data(this); return data; }
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }

        public Map<String, Object> toSoup()
        {
            Map<String, Object> soup = new HashMap<>();

            if (this . length != null) { soup . put ( "length" , this . length); }
            if (this . header != null) { soup . put ( "header" , this . header); }
            // Like the request, the map always gets "command", defaulting to the bytes of hex
            // "3937" when none is set.
            if (this . command == null) { soup.put ( "command", Util.hexString2Bytes("3937")); }
            if (this . command != null) { soup . put ( "command" , this . command); }
            if (this . data != null) { soup . put ( "data" , this . data . toSoup()); }

            return soup;
        }

        /**
         * Command is reset to the default before the optional override, so the result depends only
         * on the soup; length, header and data keep their old values when their keys are absent.
         */
        public Res fullFromSoup(Map<String, Object> soup)
        {
            if (soup . containsKey ( "length" )) { this . length = ((PacketSection) soup . get ( "length" )) . getBytes(); }
            if (soup . containsKey ( "header" )) { this . header = ((PacketSection) soup . get ( "header" )) . getBytes(); }
            // default command code, replaced when the soup carries its own
            this . command = Util.hexString2Bytes("3937");
            if (soup . containsKey ( "command" )) { this . command = ((PacketSection) soup . get ( "command" )) . getBytes(); }
            // The nested "data" entry must itself be a map of PacketSection values, as
            // Data.fullFromSoup casts each entry it finds.
            if (soup . containsKey ( "data" )) { this . data = new Data(this) . fullFromSoup((Map<String, Object>) soup . get ( "data" )); }

            return this;
        }
    }
}
