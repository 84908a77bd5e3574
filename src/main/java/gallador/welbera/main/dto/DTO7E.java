/*
 * Holds the fields of a request packet and a response packet as raw byte arrays, and moves them to
 * and from string-keyed maps. Req and Res each keep length, header and command bytes plus one
 * nested Data body, built fluently: buildData attaches a body, its setters chain, and
 * closeBuilding returns to the outer object. toSoup turns the set fields into a map, with the body
 * as a nested map under "data". fullFromSoup fills the fields from a map whose values are
 * PacketSection objects. Command and tail separator fall back to fixed hex defaults when unset or
 * absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the nested Req and Res classes; it holds no state of its own.
 */
public class DTO7E {

    /**
     * Request side, with a default command of hex 3745; the header-level fields sit here and the
     * body lives in at most one attached Data.
     */
    public static class Req {

        /**
         * Request body: certificate type, DN length, DN, tail separator and tail, each kept as raw
         * bytes in the order toSoup writes them.
         */
        public static class Data {

            /**
             * Certificate type values. The declaration order, 30 then 31, matches the indexes from
             * getUserCertificateTypeOptionIndex, so reordering the constants would break that
             * match.
             */
            public enum UserCertificateTypeOptions {
                OPV签名证书(Util.hexString2Bytes("30")), OPV加密证书(Util.hexString2Bytes("31"));
                private byte[] bin;
                UserCertificateTypeOptions(byte[] bin) { this.bin = bin; }
                /**
                 * Returns the array stored at construction, the same instance on every call, so
                 * writing into it changes the constant for every later user.
                 */
                public byte[] getBin() { return bin; }
            }

            // -------------------------------------------
            // 用户证书类型

            private byte[] userCertificateType = null;

            /**
             * Returns the stored array itself, so changes made by the caller show up in this
             * object.
             */
            public byte[] getUserCertificateTypeAsBin() { return userCertificateType; }
            /**
             * Gives the Arrays.toString form, a bracketed list of signed decimal byte values
             * rather than decoded text; null when unset.
             */
            public String getUserCertificateTypeAsStr() {
                if (userCertificateType == null) { return null; }
                return Arrays.toString(userCertificateType);
            }
            public String getUserCertificateTypeAsHex() {
                if (userCertificateType == null) { return null; }
                return Util.bytes2HexString(userCertificateType);
            }
            /**
             * Stores the reference without copying and returns this for chaining; passing null
             * clears the field so toSoup leaves its key out.
             */
            public Data setUserCertificateType(byte[] bytes) {
                this.userCertificateType = bytes;
                return this;
            }

            /**
             * Matches on the hex of the whole array, so a value with extra bytes matches neither
             * case; any unknown value gives null, not an exception.
             */
            public String getUserCertificateTypeCn() {
                if (this.userCertificateType == null) { return null; }
                if ("30".equals(Util.bytes2HexString(this.userCertificateType))) { return "签名证书"; }
                if ("31".equals(Util.bytes2HexString(this.userCertificateType))) { return "加密证书"; }
                return null;
            }

            /**
             * Example: bytes whose hex is "31" give 1, the same position as OPV加密证书 in the enum;
             * hex "32" gives null.
             */
            public Integer getUserCertificateTypeOptionIndex() {
                if (this.userCertificateType == null) { return null; }
                if ("30".equals(Util.bytes2HexString(this.userCertificateType))) { return 0; }
                if ("31".equals(Util.bytes2HexString(this.userCertificateType))) { return 1; }
                return null;
            }


            // -------------------------------------------
            // DN串长度

            private byte[] dNLen = null;

            public byte[] getDNLenAsBin() { return dNLen; }
            public String getDNLenAsStr() {
                if (dNLen == null) { return null; }
                return Arrays.toString(dNLen);
            }
            public String getDNLenAsHex() {
                if (dNLen == null) { return null; }
                return Util.bytes2HexString(dNLen);
            }
            public Data setDNLen(byte[] bytes) {
                this.dNLen = bytes;
                return this;
            }


            // -------------------------------------------
            // DN串

            private byte[] dN = null;

            public byte[] getDNAsBin() { return dN; }
            public String getDNAsStr() {
                if (dN == null) { return null; }
                return Arrays.toString(dN);
            }
            public String getDNAsHex() {
                if (dN == null) { return null; }
                return Util.bytes2HexString(dN);
            }
            public Data setDN(byte[] bytes) {
                this.dN = bytes;
                return this;
            }


            // -------------------------------------------
            // 尾部分隔

            private byte[] tailSep = null;

            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() {
                if (tailSep == null) { return null; }
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if (tailSep == null) { return null; }
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }


            // -------------------------------------------
            // 尾部

            private byte[] tail = null;

            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() {
                if (tail == null) { return null; }
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if (tail == null) { return null; }
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }




            /**
             * Owning Req, fixed at construction and used only by closeBuilding.
             */
            private Req wrapper = null;
            public Data(Req wrapper) { this.wrapper = wrapper; }

            /**
             * Ends a fluent chain such as req.buildData().setDN(dn).closeBuilding(), handing back
             * the Req so its own setters can follow.
             */
            public Req closeBuilding() { return wrapper; }

            /**
             * Builds a map of only the non-null fields. The values are the stored arrays
             * themselves, not copies.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.userCertificateType != null) {
                    soup.put("userCertificateType", this.userCertificateType);
                    // The option key is written whenever the type is set, so an unrecognised type
                    // puts a null index into the map rather than leaving the key out.
                    soup.put("userCertificateType$option", this.getUserCertificateTypeOptionIndex());
                }
                // The map keys are "DNLen" and "DN", spelled differently from the field names;
                // they must stay equal to the keys read in fullFromSoup.
                if (this.dNLen != null) { soup.put("DNLen", this.dNLen); }
                if (this.dN != null) { soup.put("DN", this.dN); }
                // The default is put first and then overwritten, so "tailSep" is always present in
                // the result.
                soup.put("tailSep", Util.hexString2Bytes("3139")); if (this.tailSep != null) { soup.put("tailSep", this.tailSep); }
                if (this.tail != null) { soup.put("tail", this.tail); }

                return soup;
            }

            /**
             * Casts each value to PacketSection, so it takes a parsed map, not the output of
             * toSoup, whose byte array values would throw ClassCastException. A key that is absent
             * leaves the current field as it was, so reusing a Data merges the old values with the
             * new ones. A present key mapped to null throws NullPointerException at getBytes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("userCertificateType")) {
                    // Any bytes are accepted here; an unknown type is only seen later, when the
                    // option index comes back null.
                    this.userCertificateType = ((PacketSection)soup.get("userCertificateType")).getBytes();
                }
                if (soup.containsKey("DNLen")) {
                    this.dNLen = ((PacketSection)soup.get("DNLen")).getBytes();
                }
                if (soup.containsKey("DN")) {
                    this.dN = ((PacketSection)soup.get("DN")).getBytes();
                }
                // Reset to the default before the key is checked, so unlike the other fields an
                // earlier value never survives an absent key.
                this.tailSep = Util.hexString2Bytes("3139"); if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }
        }







        // -------------------------------------------
        // 长度

        private byte[] length = null;

        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() {
            if (length == null) { return null; }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null) { return null; }
            return Util.bytes2HexString(length);
        }
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }


        // -------------------------------------------
        // 头域

        private byte[] header = null;

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() {
            if (header == null) { return null; }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null) { return null; }
            return Util.bytes2HexString(header);
        }
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }


        // -------------------------------------------
        // 命令

        private byte[] command = null;

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() {
            if (command == null) { return null; }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null) { return null; }
            return Util.bytes2HexString(command);
        }
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }






        /**
         * Null until buildData or fullFromSoup sets it; toSoup leaves "data" out while it is null.
         */
        private Data data = null;
        /**
         * Replaces any body already attached, dropping its values.
         */
        public Data buildData() { data = new Data(this); return data; }
        /**
         * The new Data is not stored, so toSoup ignores it, although its closeBuilding still
         * returns this Req.
         */
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }



        /**
         * Same rules as the body's toSoup, with the body nested as its own map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) { soup.put("length", this.length); }
            if (this.header != null) { soup.put("header", this.header); }
            // "command" is always present, hex 3745 unless a command was set.
            soup.put("command", Util.hexString2Bytes("3745")); if (this.command != null) { soup.put("command", this.command); }
            if (this.data != null) { soup.put("data", this.data.toSoup()); }

            return soup;
        }

        /**
         * Header fields follow the rules of the body's fullFromSoup; a present "data" key replaces
         * the body with a fresh Data, while an absent one keeps the current body.
         */
        public Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("3745"); if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Unchecked cast: the value must be a map holding PacketSection values, or the
                // body's fullFromSoup fails on the first key it reads.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
    }









    /**
     * Response side, shaped like Req but with a default command of hex 3746 and an error and
     * public key in its body.
     */
    public static class Res {

        /**
         * Response body: error code, public key length, public key, tail separator and tail.
         */
        public static class Data {

            /**
             * Error codes. The declaration order, 3030 then 3231, matches the indexes from
             * getErrorOptionIndex.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")), OPV无效的索引值(Util.hexString2Bytes("3231"));
                private byte[] bin;
                ErrorOptions(byte[] bin) { this.bin = bin; }
                public byte[] getBin() { return bin; }
            }

            // -------------------------------------------
            // 错误

            private byte[] error = null;

            public byte[] getErrorAsBin() { return error; }
            public String getErrorAsStr() {
                if (error == null) { return null; }
                return Arrays.toString(error);
            }
            public String getErrorAsHex() {
                if (error == null) { return null; }
                return Util.bytes2HexString(error);
            }
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex of the whole array, so a single byte or any other value gives null.
             */
            public String getErrorCn() {
                if (this.error == null) { return null; }
                if ("3030".equals(Util.bytes2HexString(this.error))) { return "无错误"; }
                if ("3231".equals(Util.bytes2HexString(this.error))) { return "无效的索引值"; }
                return null;
            }

            /**
             * Example: hex "3231" gives 1, the position of OPV无效的索引值; hex "3030" gives 0.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) { return null; }
                if ("3030".equals(Util.bytes2HexString(this.error))) { return 0; }
                if ("3231".equals(Util.bytes2HexString(this.error))) { return 1; }
                return null;
            }


            // -------------------------------------------
            // 公钥长度

            private byte[] publicKeyLen = null;

            public byte[] getPublicKeyLenAsBin() { return publicKeyLen; }
            public String getPublicKeyLenAsStr() {
                if (publicKeyLen == null) { return null; }
                return Arrays.toString(publicKeyLen);
            }
            public String getPublicKeyLenAsHex() {
                if (publicKeyLen == null) { return null; }
                return Util.bytes2HexString(publicKeyLen);
            }
            public Data setPublicKeyLen(byte[] bytes) {
                this.publicKeyLen = bytes;
                return this;
            }


            // -------------------------------------------
            // 公钥

            private byte[] publicKey = null;

            public byte[] getPublicKeyAsBin() { return publicKey; }
            public String getPublicKeyAsStr() {
                if (publicKey == null) { return null; }
                return Arrays.toString(publicKey);
            }
            public String getPublicKeyAsHex() {
                if (publicKey == null) { return null; }
                return Util.bytes2HexString(publicKey);
            }
            public Data setPublicKey(byte[] bytes) {
                this.publicKey = bytes;
                return this;
            }


            // -------------------------------------------
            // 尾部分隔

            private byte[] tailSep = null;

            public byte[] getTailSepAsBin() { return tailSep; }
            public String getTailSepAsStr() {
                if (tailSep == null) { return null; }
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if (tailSep == null) { return null; }
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }


            // -------------------------------------------
            // 尾部

            private byte[] tail = null;

            public byte[] getTailAsBin() { return tail; }
            public String getTailAsStr() {
                if (tail == null) { return null; }
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if (tail == null) { return null; }
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }




            private Res wrapper = null;
            public Data(Res wrapper) { this.wrapper = wrapper; }

            public Res closeBuilding() { return wrapper; }

            /**
             * Writes only the non-null fields; "error$option" goes in with the error and holds
             * null for an unknown code.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.publicKeyLen != null) { soup.put("publicKeyLen", this.publicKeyLen); }
                if (this.publicKey != null) { soup.put("publicKey", this.publicKey); }
                // Default first, then overwritten, so "tailSep" is always in the map.
                soup.put("tailSep", Util.hexString2Bytes("3139")); if (this.tailSep != null) { soup.put("tailSep", this.tailSep); }
                if (this.tail != null) { soup.put("tail", this.tail); }

                return soup;
            }

            /**
             * Expects PacketSection values, as in the request body; absent keys keep the current
             * values, except tailSep, which is reset to 3139.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                if (soup.containsKey("publicKeyLen")) {
                    this.publicKeyLen = ((PacketSection)soup.get("publicKeyLen")).getBytes();
                }
                if (soup.containsKey("publicKey")) {
                    this.publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
                }
                // The reset comes before the check, so an earlier separator is dropped when the
                // key is missing.
                this.tailSep = Util.hexString2Bytes("3139"); if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }
        }







        // -------------------------------------------
        // 长度

        private byte[] length = null;

        public byte[] getLengthAsBin() { return length; }
        public String getLengthAsStr() {
            if (length == null) { return null; }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null) { return null; }
            return Util.bytes2HexString(length);
        }
        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }


        // -------------------------------------------
        // 头域

        private byte[] header = null;

        public byte[] getHeaderAsBin() { return header; }
        public String getHeaderAsStr() {
            if (header == null) { return null; }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null) { return null; }
            return Util.bytes2HexString(header);
        }
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }


        // -------------------------------------------
        // 命令

        private byte[] command = null;

        public byte[] getCommandAsBin() { return command; }
        public String getCommandAsStr() {
            if (command == null) { return null; }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null) { return null; }
            return Util.bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }






        /**
         * Null until buildData or fullFromSoup sets it.
         */
        private Data data = null;
        public Data buildData() { data = new Data(this); return data; }
        /**
         * Detached builder: not kept in data, so its values never reach toSoup.
         */
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }



        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null) { soup.put("length", this.length); }
            if (this.header != null) { soup.put("header", this.header); }
            // Hex 3746 is written unless a command has been set.
            soup.put("command", Util.hexString2Bytes("3746")); if (this.command != null) { soup.put("command", this.command); }
            if (this.data != null) { soup.put("data", this.data.toSoup()); }

            return soup;
        }

        /**
         * A present "data" key replaces the body with a new Data; header keys that are absent
         * leave their fields unchanged.
         */
        public Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("3746"); if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The nested map must hold PacketSection values, the same as the outer one.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
    }
}
