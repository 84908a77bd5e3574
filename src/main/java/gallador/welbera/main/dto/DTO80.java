/*
 * Models one request/response exchange as byte-array sections. Req carries length, header, command
 * and a nested Data body with certificate, data and tail fields. Res carries the same header
 * fields plus a Data body with an error code, signature and tail fields. Each side is filled
 * either through chained setters, with buildData opening the body and closeBuilding returning to
 * the outer object, or from a parsed map through fullFromSoup. toSoup flattens an object back into
 * a map, keyed by the same field names, with the body as a nested map under "data".
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO80 {
    /**
     * Outgoing message. Its command section defaults to the fixed hex value 3830 when it is
     * serialized or parsed without one.
     */
    public static class Req {
        /**
         * Body of the request. Created only through the owning Req (buildData or newDataBuilder),
         * so wrapper is always that Req.
         */
        public static class Data {
            /**
             * Each section is a raw byte array. Null means "not set": toSoup then omits the key,
             * except tailSep, which has a default.
             */
            private byte[] certificateNoLen = null;
            private byte[] certificateNo = null;
            private byte[] dataLen = null;
            private byte[] infoData = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Back-reference used only by closeBuilding, so a chained builder call can return to
             * the Req that created this body.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy. Writing into it changes this object and
             * any map later built by toSoup.
             */
            public byte[] getCertificateNoLenAsBin() {
                return certificateNoLen;
            }

            /**
             * Formats the bytes as a decimal list via Arrays.toString, not as text. For example,
             * bytes {1, -2} give "[1, -2]". The same pattern holds for every AsStr getter here.
             */
            public String getCertificateNoLenAsStr() {
                if (certificateNoLen == null) return null;
                return Arrays.toString(certificateNoLen);
            }

            /**
             * Every AsHex getter maps null to null and otherwise delegates the formatting to
             * Util.bytes2HexString.
             */
            public String getCertificateNoLenAsHex() {
                if (certificateNoLen == null) return null;
                return Util.bytes2HexString(certificateNoLen);
            }

            /**
             * Setters keep the passed array reference and return this for chaining. Passing null
             * removes the section from toSoup output again.
             */
            public Data setCertificateNoLen(byte[] bytes) {
                certificateNoLen = bytes;
                return this;
            }

            public byte[] getCertificateNoAsBin() {
                return certificateNo;
            }

            public String getCertificateNoAsStr() {
                if (certificateNo == null) return null;
                return Arrays.toString(certificateNo);
            }

            public String getCertificateNoAsHex() {
                if (certificateNo == null) return null;
                return Util.bytes2HexString(certificateNo);
            }

            public Data setCertificateNo(byte[] bytes) {
                certificateNo = bytes;
                return this;
            }

            public byte[] getDataLenAsBin() {
                return dataLen;
            }

            public String getDataLenAsStr() {
                if (dataLen == null) return null;
                return Arrays.toString(dataLen);
            }

            public String getDataLenAsHex() {
                if (dataLen == null) return null;
                return Util.bytes2HexString(dataLen);
            }

            public Data setDataLen(byte[] bytes) {
                dataLen = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (infoData == null) return null;
                return Arrays.toString(infoData);
            }

            public String getInfoDataAsHex() {
                if (infoData == null) return null;
                return Util.bytes2HexString(infoData);
            }

            public Data setInfoData(byte[] bytes) {
                infoData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends the body's chained setters and hands back the owning Req, so building can
             * continue on the header fields.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a flat map of the set sections, holding byte[] values under their field
             * names. tailSep is always present, because the default is written first and a set
             * value overwrites it.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (certificateNoLen != null) {
                    soup.put("certificateNoLen", certificateNoLen);
                }
                if (certificateNo != null) {
                    soup.put("certificateNo", certificateNo);
                }
                if (dataLen != null) {
                    soup.put("dataLen", dataLen);
                }
                if (infoData != null) {
                    soup.put("infoData", infoData);
                }
                // Written before the null check, so the key exists even when tailSep was never set
                // or was set to null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Expects each present value to be a PacketSection, or the cast throws
             * ClassCastException; a null map throws NullPointerException. Keys absent from the map
             * leave the current field values unchanged, except tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("certificateNoLen")) {
                    this.certificateNoLen = ((PacketSection) soup.get("certificateNoLen")).getBytes();
                }
                if (soup.containsKey("certificateNo")) {
                    this.certificateNo = ((PacketSection) soup.get("certificateNo")).getBytes();
                }
                if (soup.containsKey("dataLen")) {
                    this.dataLen = ((PacketSection) soup.get("dataLen")).getBytes();
                }
                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }
                // Reset to the default on every call, so a map without "tailSep" replaces any
                // earlier value rather than keeping it.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }
        }


        /**
         * Header-level sections of the request, handled like the body fields: null means not set.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates a fresh body and stores it as this request's data, replacing any earlier body
         * and its values.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns a body bound to this Req but not stored in it. getData and toSoup do not see its
         * values unless it is the body created by buildData or fullFromSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Header sections become byte[] entries, and the body becomes a nested map under "data",
         * present only when a body exists. "command" is always present, taking the default 3830
         * unless a command was set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Default first, so a set command overrides it and an unset or null command still
            // yields the default.
            soup.put("command", Util.hexString2Bytes("3830"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Same contract as the body's fullFromSoup: present values must be PacketSection
         * instances, and "data" must hold a nested Map. Missing length and header keys keep the
         * previous values.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The command always resets to the default before the optional override, so an earlier
            // command does not survive a map without "command".
            this.command = Util.hexString2Bytes("3830");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Unchecked cast. A "data" value that is not a Map fails here with
                // ClassCastException. A new body replaces any existing one.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Incoming reply. It mirrors Req, but its command default is 3831 and its body carries an
     * error code and a signature instead of the certificate and info data.
     */
    public static class Res {
        public static class Data {
            /**
             * Known two-byte error codes. Declaration order matters, because getErrorOptionIndex
             * returns positions that equal these constants' ordinals, 0 through 10.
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
                OPV私钥错误(Util.hexString2Bytes("3439")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));

                /**
                 * Shared per constant. getBin returns this array directly, so writing into it
                 * alters the constant for every user.
                 */
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Raw error code bytes as received. They are interpreted only by getErrorCn and
             * getErrorOptionIndex.
             */
            private byte[] error = null;
            private byte[] signatureLen = null;
            private byte[] signature = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (error == null) return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null) return null;
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Converts the error bytes to hex on each comparison and returns a Chinese description
             * for the eleven codes listed in ErrorOptions. A null error, or any other code,
             * returns null.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if ("3034".equals(Util.bytes2HexString(error))) return "公钥不符合编码规则";
                if ("3036".equals(Util.bytes2HexString(error))) return "无效的加密标识";
                if ("3037".equals(Util.bytes2HexString(error))) return "无效的附加模式标识";
                if ("3130".equals(Util.bytes2HexString(error))) return "密钥奇偶校验错误";
                if ("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if ("3437".equals(Util.bytes2HexString(error))) return "DSP 错误";
                if ("3439".equals(Util.bytes2HexString(error))) return "私钥错误";
                if ("3736".equals(Util.bytes2HexString(error))) return "密钥块长度错误";
                if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
                return null;
            }

            /**
             * Gives the position of the matching ErrorOptions constant, so
             * ErrorOptions.values()[index] recovers it. For example, hex 3130 yields 4. Unknown
             * codes and a null error give null.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                if ("3034".equals(Util.bytes2HexString(error))) return 1;
                if ("3036".equals(Util.bytes2HexString(error))) return 2;
                if ("3037".equals(Util.bytes2HexString(error))) return 3;
                if ("3130".equals(Util.bytes2HexString(error))) return 4;
                if ("3133".equals(Util.bytes2HexString(error))) return 5;
                if ("3135".equals(Util.bytes2HexString(error))) return 6;
                if ("3437".equals(Util.bytes2HexString(error))) return 7;
                if ("3439".equals(Util.bytes2HexString(error))) return 8;
                if ("3736".equals(Util.bytes2HexString(error))) return 9;
                if ("3830".equals(Util.bytes2HexString(error))) return 10;
                return null;
            }

            public byte[] getSignatureLenAsBin() {
                return signatureLen;
            }

            public String getSignatureLenAsStr() {
                if (signatureLen == null) return null;
                return Arrays.toString(signatureLen);
            }

            public String getSignatureLenAsHex() {
                if (signatureLen == null) return null;
                return Util.bytes2HexString(signatureLen);
            }

            public Data setSignatureLen(byte[] bytes) {
                signatureLen = bytes;
                return this;
            }

            public byte[] getSignatureAsBin() {
                return signature;
            }

            public String getSignatureAsStr() {
                if (signature == null) return null;
                return Arrays.toString(signature);
            }

            public String getSignatureAsHex() {
                if (signature == null) return null;
                return Util.bytes2HexString(signature);
            }

            public Data setSignature(byte[] bytes) {
                signature = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends the body's chained setters and returns the owning Res.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same layout as the request body: set sections only, plus an always-present tailSep
             * with a default.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (error != null) {
                    soup.put("error", error);
                    // Added only alongside "error". Its value can still be null when the code
                    // matches no ErrorOptions entry, which HashMap accepts.
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (signatureLen != null) {
                    soup.put("signatureLen", signatureLen);
                }
                if (signature != null) {
                    soup.put("signature", signature);
                }
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Reads error, signatureLen, signature and tail only when present, and each must be a
             * PacketSection. "error$option" is never read back; the index is recomputed from the
             * error bytes on demand.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("signatureLen")) {
                    this.signatureLen = ((PacketSection) soup.get("signatureLen")).getBytes();
                }
                if (soup.containsKey("signature")) {
                    this.signature = ((PacketSection) soup.get("signature")).getBytes();
                }
                // Resets to the default first, as in the request body, so a previous tailSep is
                // dropped when the map lacks the key.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }
        }


        /**
         * Header sections of the response, handled exactly like those of Req.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates and stores a new body, replacing any existing one.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * As in Req, this body is not stored, so toSoup and getData ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same as Req.toSoup, except that the command default is 3831.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // Guarantees a "command" entry even when none was set.
            soup.put("command", Util.hexString2Bytes("3831"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Mirrors Req.fullFromSoup: the command resets to 3831 before the optional override, and a
         * "data" entry must be a nested Map of PacketSection values.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            this.command = Util.hexString2Bytes("3831");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }
}
