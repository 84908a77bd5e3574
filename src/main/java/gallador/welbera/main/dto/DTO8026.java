/*
 * Holds a command-8026 request and its command-8027 reply as byte-array fields that are built up
 * through chained setters and turned into or read from nested String-keyed maps called soups. Each
 * outer class, Req or Res, keeps length, header and command plus one attached Data body, and its
 * Data keeps a back reference so closeBuilding returns to the outer object. toSoup writes each
 * non-null field as a raw byte array and the body as a nested map, while fullFromSoup expects
 * PacketSection values and a nested map under "data". Command and the request's tailSep get hex
 * defaults unless set or present.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields or methods of its own; both nested classes are static, so they are created without
 * any instance of this outer class.
 */
public class DTO8026 {


    /**
     * Reply side of the exchange: three header fields plus at most one attached Data, with the
     * command defaulting to the hex constant "8027" in both toSoup and fullFromSoup.
     */
    public static class Res {
        public static class Data {
            /**
             * Has a single constant, so the only ordinal is 0, which is the value
             * getErrorOptionIndex returns when the error bytes match this constant's hex string.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030"))
                ;
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    // The array is built once when the enum loads, and getBin hands out that same
                    // instance on every call, so writing into it changes the constant for all
                    // callers.
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * A null field means the value is absent: toSoup leaves its key out, and the AsStr and
             * AsHex getters return null instead of throwing.
             */
            private byte[] error = null;
            private byte[] signatureLen = null;
            private byte[] signature = null;

            /**
             * Set only by the constructor; it is what closeBuilding returns, so setter chains can
             * step back out to the owning Res.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return error;
            }

            /**
             * Arrays.toString prints signed decimal values, not hex; for example, bytes {1, -1}
             * give "[1, -1]". Use getErrorAsHex for the hex form.
             */
            public String getErrorAsStr() {
                if (error == null) {
                    return null;
                }
                return Arrays.toString(error);
            }
            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }
            /**
             * Recognises only the one known value: it hex-encodes the bytes, compares them with
             * "3030", and returns the fixed text "无错误" on a match. Any other value, including an
             * empty array, gives null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }
                return null;
            }
            /**
             * Uses the same hex comparison as getErrorCn, so both methods agree: 0 for the bytes
             * of the single ErrorOptions constant, and null for null or unknown bytes.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }
                return null;
            }
            public byte[] getSignatureLenAsBin() {
                return signatureLen;
            }

            public String getSignatureLenAsStr() {
                if (signatureLen == null) {
                    return null;
                }
                return Arrays.toString(signatureLen);
            }
            public String getSignatureLenAsHex() {
                if (signatureLen == null) {
                    return null;
                }
                return Util.bytes2HexString(signatureLen);
            }
            public Data setSignatureLen(byte[] bytes) {
                this.signatureLen = bytes;
                return this;
            }

            public byte[] getSignatureAsBin() {
                return signature;
            }

            public String getSignatureAsStr() {
                if (signature == null) {
                    return null;
                }
                return Arrays.toString(signature);
            }
            public String getSignatureAsHex() {
                if (signature == null) {
                    return null;
                }
                return Util.bytes2HexString(signature);
            }
            public Data setSignature(byte[] bytes) {
                this.signature = bytes;
                return this;
            }


            /**
             * Does not attach this Data to the wrapper; it only returns it. Attachment depends on
             * how the Data was made (see buildData and newDataBuilder).
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Values are the stored arrays themselves, not copies, so changing a map entry's bytes
             * also changes this Data.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null){soup.put("error", error);
                        // Written whenever error is present, even if its value is null for unknown
                        // error bytes; HashMap accepts that, so readers must allow a null under
                        // "error$option".
                        soup.put("error$option", getErrorOptionIndex());
                }
                if (signatureLen != null){soup.put("signatureLen", signatureLen);
                }
                if (signature != null){soup.put("signature", signature);
                }
                return soup;
            }

            /**
             * Each present key must hold a PacketSection, or the cast throws ClassCastException,
             * so a map produced by toSoup (raw byte arrays) cannot be fed straight back in. Absent
             * keys leave the current field value unchanged, and "error$option" is ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")){error = ((PacketSection)soup.get("error")).getBytes();}
                if (soup.containsKey("signatureLen")){signatureLen = ((PacketSection)soup.get("signatureLen")).getBytes();}
                if (soup.containsKey("signature")){signature = ((PacketSection)soup.get("signature")).getBytes();}
                return this;
            }
        }


        /**
         * Same null-means-absent rule as in Data; setters store the caller's array reference, so
         * later changes to that array show up here.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }
        /**
         * Passing null clears the field and drops "length" from the next toSoup.
         */
        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Replaces any Data already attached with a fresh, empty one, so earlier body values are
         * lost. Its closeBuilding returns this Res, and toSoup and getData see the new body.
         */
        public Data buildData(){
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned Data points back to this Res but is not stored in it, so getData and toSoup
         * do not see its values.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        /**
         * Null until buildData or a fullFromSoup whose map has a "data" entry.
         */
        public Data getData(){
            return this.data;
        }

        /**
         * Produces a flat map of header fields, with the body nested under "data" as its own soup
         * rather than as a Data object.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null){soup.put("length", length);
            }
            if (header != null){soup.put("header", header);
            }
            // Put first so that a set command overwrites it on the next line; the map therefore
            // always has a "command" entry, which is the hex constant "8027" when none was set.
            soup.put("command", Util.hexString2Bytes("8027"));
            if (command != null){soup.put("command", command);
            }
            if (data != null){soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * The map must hold PacketSection values for the header keys and a Map<String, Object>
         * under "data"; the unchecked cast fails only when the nested map's values are read.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")){length = ((PacketSection)soup.get("length")).getBytes();}
            if (soup.containsKey("header")){header = ((PacketSection)soup.get("header")).getBytes();}
            // Reset before the key check, so a soup without "command" replaces any earlier command
            // with the default instead of keeping it.
            command = Util.hexString2Bytes("8027");
            if (soup.containsKey("command")){command = ((PacketSection)soup.get("command")).getBytes();}
            // Builds a new Data each time the key is present, replacing the old body completely,
            // even for body keys the nested map lacks.
            if (soup.containsKey("data")){data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));}
            return this;
        }


    }

    /**
     * Request side: the same header layout as Res, but the command defaults to the hex constant
     * "8026" and the body carries eight fields.
     */
    public static class Req {
        public static class Data {
            /**
             * All eight start null, except that tailSep gets a hex default when serialised or read
             * back (see toSoup and fullFromSoup).
             */
            private byte[] certificateNoLen = null;
            private byte[] certificateNo = null;
            private byte[] dataSign = null;
            private byte[] hash = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getCertificateNoLenAsBin() {
                return certificateNoLen;
            }

            /**
             * Decimal rendering of each signed byte, the same format as the other AsStr getters;
             * for example, {0, 12} gives "[0, 12]".
             */
            public String getCertificateNoLenAsStr() {
                if (certificateNoLen == null) {
                    return null;
                }
                return Arrays.toString(certificateNoLen);
            }
            public String getCertificateNoLenAsHex() {
                if (certificateNoLen == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateNoLen);
            }
            public Data setCertificateNoLen(byte[] bytes) {
                this.certificateNoLen = bytes;
                return this;
            }

            public byte[] getCertificateNoAsBin() {
                return certificateNo;
            }

            public String getCertificateNoAsStr() {
                if (certificateNo == null) {
                    return null;
                }
                return Arrays.toString(certificateNo);
            }
            /**
             * Returns null rather than an empty string for an unset field, so a caller can tell
             * "not set" apart from an empty array.
             */
            public String getCertificateNoAsHex() {
                if (certificateNo == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateNo);
            }
            public Data setCertificateNo(byte[] bytes) {
                this.certificateNo = bytes;
                return this;
            }

            public byte[] getDataSignAsBin() {
                return dataSign;
            }

            public String getDataSignAsStr() {
                if (dataSign == null) {
                    return null;
                }
                return Arrays.toString(dataSign);
            }
            public String getDataSignAsHex() {
                if (dataSign == null) {
                    return null;
                }
                return Util.bytes2HexString(dataSign);
            }
            public Data setDataSign(byte[] bytes) {
                this.dataSign = bytes;
                return this;
            }

            public byte[] getHashAsBin() {
                return hash;
            }

            public String getHashAsStr() {
                if (hash == null) {
                    return null;
                }
                return Arrays.toString(hash);
            }
            public String getHashAsHex() {
                if (hash == null) {
                    return null;
                }
                return Util.bytes2HexString(hash);
            }
            public Data setHash(byte[] bytes) {
                this.hash = bytes;
                return this;
            }

            public byte[] getDataLengthAsBin() {
                return dataLength;
            }

            public String getDataLengthAsStr() {
                if (dataLength == null) {
                    return null;
                }
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex() {
                if (dataLength == null) {
                    return null;
                }
                return Util.bytes2HexString(dataLength);
            }
            public Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (infoData == null) {
                    return null;
                }
                return Arrays.toString(infoData);
            }
            public String getInfoDataAsHex() {
                if (infoData == null) {
                    return null;
                }
                return Util.bytes2HexString(infoData);
            }
            public Data setInfoData(byte[] bytes) {
                this.infoData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return null;
                }
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if (tail == null) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }


            /**
             * Returns the Req given at construction, whether or not that Req currently holds this
             * Data.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Keys match the field names, and every value is the live stored array.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (certificateNoLen != null){soup.put("certificateNoLen", certificateNoLen);
                }
                if (certificateNo != null){soup.put("certificateNo", certificateNo);
                }
                if (dataSign != null){soup.put("dataSign", dataSign);
                }
                if (hash != null){soup.put("hash", hash);
                }
                if (dataLength != null){soup.put("dataLength", dataLength);
                }
                if (infoData != null){soup.put("infoData", infoData);
                }
                // Placed before the override so that "tailSep" is always in the soup: it holds
                // "3139" from the hex helper unless a tailSep was set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null){soup.put("tailSep", tailSep);
                }
                if (tail != null){soup.put("tail", tail);
                }
                return soup;
            }

            /**
             * Same PacketSection precondition as the other fullFromSoup methods; keys that are not
             * present leave the matching fields as they were, apart from tailSep.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("certificateNoLen")){certificateNoLen = ((PacketSection)soup.get("certificateNoLen")).getBytes();}
                if (soup.containsKey("certificateNo")){certificateNo = ((PacketSection)soup.get("certificateNo")).getBytes();}
                if (soup.containsKey("dataSign")){dataSign = ((PacketSection)soup.get("dataSign")).getBytes();}
                if (soup.containsKey("hash")){hash = ((PacketSection)soup.get("hash")).getBytes();}
                if (soup.containsKey("dataLength")){dataLength = ((PacketSection)soup.get("dataLength")).getBytes();}
                if (soup.containsKey("infoData")){infoData = ((PacketSection)soup.get("infoData")).getBytes();}
                // Always reset first, so a soup without "tailSep" restores the default even if
                // another value had been set earlier.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")){tailSep = ((PacketSection)soup.get("tailSep")).getBytes();}
                if (soup.containsKey("tail")){tail = ((PacketSection)soup.get("tail")).getBytes();}
                return this;
            }

        }


        /**
         * Mirrors the Res header fields; null means absent when serialising.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Discards any previous body. Chain setters on the result, then call closeBuilding to get
         * this Req back.
         */
        public Data buildData(){
            this.data = new Data(this);
            return this.data;
        }

        public Data newDataBuilder(){
            return new Data(this);
        }

        public Data getData(){
            return this.data;
        }

        /**
         * Same shape as Res.toSoup: header keys at top level and the Data soup nested under "data"
         * when a body is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null){soup.put("length", length);
            }
            if (header != null){soup.put("header", header);
            }
            // Default request command, overwritten below when one was set, so "command" is never
            // missing from the map.
            soup.put("command", Util.hexString2Bytes("8026"));
            if (command != null){soup.put("command", command);
            }
            if (data != null){soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Header keys need PacketSection values, and "data" needs a nested map in the shape
         * Data.fullFromSoup reads.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")){length = ((PacketSection)soup.get("length")).getBytes();}
            if (soup.containsKey("header")){header = ((PacketSection)soup.get("header")).getBytes();}
            // Reset even when a command was already set, so the result reflects only the soup or
            // the default.
            command = Util.hexString2Bytes("8026");
            if (soup.containsKey("command")){command = ((PacketSection)soup.get("command")).getBytes();}
            // A fresh body replaces the old one, so body fields set before this call do not carry
            // over when "data" is present.
            if (soup.containsKey("data")){data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));}
            return this;
        }


    }



}
