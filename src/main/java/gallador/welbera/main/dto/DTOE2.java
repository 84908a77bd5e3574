/*
 * Holds the request and response of the E2 command as nested builder objects whose fields are raw
 * byte arrays, each offered as the array itself, as a decimal list and as hex. Req and Res each
 * carry length, header and command plus one Data object for the body. Data keeps a reference to
 * its owner so that closeBuilding can resume a fluent chain. toSoup turns the objects into nested
 * HashMaps keyed by field name, and fullFromSoup reads from maps whose values are PacketSection
 * objects. Both directions fill in a fixed default for command and tailSep when none is set.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

/**
 * api E2-生成密钥对
 */
@SuppressWarnings("Duplicates")
public class DTOE2 {


    /**
     * Request side: framing fields here, body fields in the nested Data, all set through setters
     * that return the owning object so calls can be chained.
     */
    public static class Req {


        public static class Data {

            /**
             * The two accepted algorithm codes; declaration order matches
             * getAlgorithmIdOptionIndex, so OPVRSA is index 0 and OPVSM2 is index 1.
             */
            public enum AlgorithmIdOptions {
                OPVRSA(hexString2Bytes("30")),
                OPVSM2(hexString2Bytes("31"));
                ;
                /**
                 * getBin returns this array itself, not a copy, so a caller that writes into it
                 * changes the constant for every later user.
                 */
                private byte[] bin;

                AlgorithmIdOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * Every body field starts null, and null means absent: toSoup leaves the key out, and
             * the As Str/Hex getters return null instead of throwing.
             */
            private byte[] algorithmId = null;
            private byte[] keyLength = null;
            private byte[] flag = null;
            private byte[] index = null;
            private byte[] startTime = null;
            private byte[] endTime = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning Req, fixed at construction; only closeBuilding reads it.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }



            /**
             * Returns the stored reference, so changes made through it are seen by this object and
             * by any soup map already built from it.
             */
            public byte[] getAlgorithmIdAsBin() {
                return algorithmId;
            }

            /**
             * Arrays.toString gives signed decimal values, e.g. a one-byte array {0x30} becomes
             * "[48]".
             */
            public String getAlgorithmIdAsStr() {
                if (algorithmId == null) return null;
                return Arrays.toString(algorithmId);
            }

            public String getAlgorithmIdAsHex() {
                if (algorithmId == null) return null;
                return bytes2HexString(algorithmId);
            }

            /**
             * Stores the caller's array without copying and returns this Data for chaining.
             */
            public Data setAlgorithmId(byte[] bytes) {
                algorithmId = bytes;
                return this;
            }


            /**
             * Matches the whole array's hex, so only exact one-byte values hit: {0x31} gives "31"
             * and "SM2", while {0x30, 0x31} gives "3031" and null, as does any other unknown code.
             */
            public String getAlgorithmIdCn() {
                if (algorithmId == null) return null;
                if ("30".equals(bytes2HexString(this.algorithmId))) {
                    return "RSA";
                }

                if ("31".equals(bytes2HexString(this.algorithmId))) {
                    return "SM2";
                }

                return null;
            }

            /**
             * Same matching as getAlgorithmIdCn but yields the enum position; toSoup stores it
             * under "algorithmId$option", and an unknown code yields null.
             */
            public Integer getAlgorithmIdOptionIndex() {
                if (algorithmId == null) return null;
                if ("30".equals(bytes2HexString(this.algorithmId))) {
                    return 0;
                }

                if ("31".equals(bytes2HexString(this.algorithmId))) {
                    return 1;
                }

                return null;
            }


            /**
             * keyLength, flag, index, startTime, endTime and tail all follow the algorithmId
             * accessor pattern without a label or option lookup; the bytes are kept as given and
             * never parsed into numbers or times here.
             */
            public byte[] getKeyLengthAsBin() {
                return keyLength;
            }

            public String getKeyLengthAsStr() {
                if (keyLength == null) return null;
                return Arrays.toString(keyLength);
            }

            public String getKeyLengthAsHex() {
                if (keyLength == null) return null;
                return bytes2HexString(keyLength);
            }

            public Data setKeyLength(byte[] bytes) {
                keyLength = bytes;
                return this;
            }


            public byte[] getFlagAsBin() {
                return flag;
            }

            public String getFlagAsStr() {
                if (flag == null) return null;
                return Arrays.toString(flag);
            }

            public String getFlagAsHex() {
                if (flag == null) return null;
                return bytes2HexString(flag);
            }

            public Data setFlag(byte[] bytes) {
                flag = bytes;
                return this;
            }


            public byte[] getIndexAsBin() {
                return index;
            }

            public String getIndexAsStr() {
                if (index == null) return null;
                return Arrays.toString(index);
            }

            public String getIndexAsHex() {
                if (index == null) return null;
                return bytes2HexString(index);
            }

            public Data setIndex(byte[] bytes) {
                index = bytes;
                return this;
            }


            public byte[] getStartTimeAsBin() {
                return startTime;
            }

            public String getStartTimeAsStr() {
                if (startTime == null) return null;
                return Arrays.toString(startTime);
            }

            public String getStartTimeAsHex() {
                if (startTime == null) return null;
                return bytes2HexString(startTime);
            }

            public Data setStartTime(byte[] bytes) {
                startTime = bytes;
                return this;
            }


            public byte[] getEndTimeAsBin() {
                return endTime;
            }

            public String getEndTimeAsStr() {
                if (endTime == null) return null;
                return Arrays.toString(endTime);
            }

            public String getEndTimeAsHex() {
                if (endTime == null) return null;
                return bytes2HexString(endTime);
            }

            public Data setEndTime(byte[] bytes) {
                endTime = bytes;
                return this;
            }


            /**
             * When tailSep is null these getters return null, yet toSoup and fullFromSoup still
             * supply the default separator.
             */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return bytes2HexString(tailSep);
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
                return bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }


            /**
             * Returns the owning Req so chaining can continue at the outer level, e.g.
             * req.buildData().setFlag(f).closeBuilding().setHeader(h).
             */
            public Req closeBuilding() {
                return wrapper;
            }



            /**
             * Builds a fresh map holding the field arrays themselves, not copies; absent fields
             * have no key, so containsKey tells set from unset.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (algorithmId != null) {
                    soup.put("algorithmId", algorithmId);
                    // The option index is null for an unknown code; HashMap accepts null values,
                    // so the key is present but maps to null.
                    soup.put("algorithmId$option", getAlgorithmIdOptionIndex());
                }

                if (keyLength != null) {
                    soup.put("keyLength", keyLength);
                }

                if (flag != null) {
                    soup.put("flag", flag);
                }

                if (index != null) {
                    soup.put("index", index);
                }

                if (startTime != null) {
                    soup.put("startTime", startTime);
                }

                if (endTime != null) {
                    soup.put("endTime", endTime);
                }


                // The default is put first and overwritten only when a value is set, so "tailSep"
                // is present in every soup.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * Every value read here must be a PacketSection; a raw byte[] such as toSoup puts in
             * would throw ClassCastException, and a key mapped to null would throw
             * NullPointerException. Fields whose key is missing keep their current value, and
             * "algorithmId$option" is ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("algorithmId")) {
                    algorithmId = ((PacketSection) soup.get("algorithmId")).getBytes();
                }

                if (soup.containsKey("keyLength")) {
                    keyLength = ((PacketSection) soup.get("keyLength")).getBytes();
                }

                if (soup.containsKey("flag")) {
                    flag = ((PacketSection) soup.get("flag")).getBytes();
                }

                if (soup.containsKey("index")) {
                    index = ((PacketSection) soup.get("index")).getBytes();
                }

                if (soup.containsKey("startTime")) {
                    startTime = ((PacketSection) soup.get("startTime")).getBytes();
                }

                if (soup.containsKey("endTime")) {
                    endTime = ((PacketSection) soup.get("endTime")).getBytes();
                }

                // Reset before the lookup, so a map without "tailSep" replaces any earlier value
                // with the default instead of keeping it.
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
         * Framing fields of the request; like the body fields they are null until set.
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
            return bytes2HexString(length);
        }

        /**
         * The length is stored as given; nothing here computes it from the other fields or checks
         * it against them.
         */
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
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Creates a new Data, attaches it as this request's body and returns it; any body attached
         * earlier is dropped.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data that points back to this Req but is not stored in it, so getData and
         * toSoup do not see it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData runs or fullFromSoup finds a "data" key.
         */
        public Data getData() {
            return data;
        }


        /**
         * Produces the outer map; the body goes under "data" as its own nested map, and only when
         * a Data is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // Default command bytes written first and overwritten by a set command, so "command"
            // is always present.
            soup.put("command", hexString2Bytes("4532"));
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Expects the same layout toSoup writes, but with PacketSection values; "data" must itself
         * be such a map.
         */
        public Req fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Reset before the lookup, so a map without "command" yields the default instead of an
            // earlier value.
            command = hexString2Bytes("4532");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data replaces any body held before; the cast to Map is unchecked, so a
                // wrong value type only fails when a field inside is read.
                data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }

    }


    /**
     * Response side: same structure and behaviour as Req, with different body fields and a
     * different default command.
     */
    public static class Res {


        public static class Data {

            /**
             * The known error codes, each two bytes; declaration order matches getErrorOptionIndex
             * from 0 to 4.
             */
            public enum ErrorOptions {
                OPV无错误(hexString2Bytes("3030")),
                OPV无效的哈希标识(hexString2Bytes("3035")),
                OPV输入数据错(hexString2Bytes("3135")),
                OPVDSP错误(hexString2Bytes("3437")),
                OPV数据长度错误(hexString2Bytes("3830")),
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
             * Response body fields, null until set or filled from a soup; error is the only one
             * with a label and option lookup.
             */
            private byte[] error = null;
            private byte[] privateKeyLength = null;
            private byte[] privateKey = null;
            private byte[] publicKeyLength = null;
            private byte[] publicKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning Res, fixed at construction and returned by closeBuilding.
             */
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
                return bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }


            /**
             * Returns a fixed label for each of the five codes in ErrorOptions and null for
             * anything else; the label for "3437" starts with "DSP ".
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(bytes2HexString(this.error))) {
                    return "\u65E0\u9519\u8BEF";
                }

                if ("3035".equals(bytes2HexString(this.error))) {
                    return "\u65E0\u6548\u7684\u54C8\u5e0c\u6807\u8BC6";
                }

                if ("3135".equals(bytes2HexString(this.error))) {
                    return "\u8F93\u5165\u6570\u636E\u9519";
                }

                if ("3437".equals(bytes2HexString(this.error))) {
                    return "DSP \u9519\u8BEF";
                }

                if ("3830".equals(bytes2HexString(this.error))) {
                    return "\u6570\u636E\u957F\u5EA6\u9519\u8BEF";
                }

                return null;
            }

            /**
             * For example {0x31, 0x35} gives hex "3135" and index 2; any other code, including a
             * one-byte array, gives null.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(bytes2HexString(this.error))) {
                    return 0;
                }

                if ("3035".equals(bytes2HexString(this.error))) {
                    return 1;
                }

                if ("3135".equals(bytes2HexString(this.error))) {
                    return 2;
                }

                if ("3437".equals(bytes2HexString(this.error))) {
                    return 3;
                }

                if ("3830".equals(bytes2HexString(this.error))) {
                    return 4;
                }

                return null;
            }


            /**
             * Both key length fields are kept as raw bytes; nothing here compares them with the
             * actual lengths of privateKey or publicKey.
             */
            public byte[] getPrivateKeyLengthAsBin() {
                return privateKeyLength;
            }

            public String getPrivateKeyLengthAsStr() {
                if (privateKeyLength == null) return null;
                return Arrays.toString(privateKeyLength);
            }

            public String getPrivateKeyLengthAsHex() {
                if (privateKeyLength == null) return null;
                return bytes2HexString(privateKeyLength);
            }

            public Data setPrivateKeyLength(byte[] bytes) {
                privateKeyLength = bytes;
                return this;
            }


            /**
             * Returns the key bytes themselves; the Str and Hex forms render the full array.
             */
            public byte[] getPrivateKeyAsBin() {
                return privateKey;
            }

            public String getPrivateKeyAsStr() {
                if (privateKey == null) return null;
                return Arrays.toString(privateKey);
            }

            public String getPrivateKeyAsHex() {
                if (privateKey == null) return null;
                return bytes2HexString(privateKey);
            }

            public Data setPrivateKey(byte[] bytes) {
                privateKey = bytes;
                return this;
            }


            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }

            public String getPublicKeyLengthAsStr() {
                if (publicKeyLength == null) return null;
                return Arrays.toString(publicKeyLength);
            }

            public String getPublicKeyLengthAsHex() {
                if (publicKeyLength == null) return null;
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
                if (publicKey == null) return null;
                return Arrays.toString(publicKey);
            }

            public String getPublicKeyAsHex() {
                if (publicKey == null) return null;
                return bytes2HexString(publicKey);
            }

            public Data setPublicKey(byte[] bytes) {
                publicKey = bytes;
                return this;
            }


            /**
             * As in the request, a null tailSep is still replaced by the default in toSoup and
             * fullFromSoup.
             */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return bytes2HexString(tailSep);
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
                return bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }


            /**
             * Returns the owning Res so a chain can go on with its framing setters.
             */
            public Res closeBuilding() {
                return wrapper;
            }



            /**
             * Same rules as the request body: only set fields appear, as raw arrays, plus an
             * "error$option" index whenever error is set.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (privateKeyLength != null) {
                    soup.put("privateKeyLength", privateKeyLength);
                }

                if (privateKey != null) {
                    soup.put("privateKey", privateKey);
                }

                if (publicKeyLength != null) {
                    soup.put("publicKeyLength", publicKeyLength);
                }

                if (publicKey != null) {
                    soup.put("publicKey", publicKey);
                }


                // The default separator guarantees a "tailSep" entry even when none was set.
                soup.put("tailSep", hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }

                return soup;
            }

            /**
             * Values must be PacketSection objects; fields whose key is missing keep their value,
             * except tailSep, which falls back to the default.
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                if (soup.containsKey("privateKeyLength")) {
                    privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
                }

                if (soup.containsKey("privateKey")) {
                    privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                }

                if (soup.containsKey("publicKeyLength")) {
                    publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                }

                if (soup.containsKey("publicKey")) {
                    publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }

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
         * Response framing fields, null until set or filled.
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
            if (header == null) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) return null;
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
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }


        /**
         * Attaches a fresh body and returns it; a body attached earlier is discarded.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * The returned Data is not stored in this Res, so it never shows in getData or toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }


        /**
         * Writes the response framing plus the body as a nested map under "data" when one is
         * attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // The response default command differs from the request default, so each side emits
            // its own code when none is set.
            soup.put("command", hexString2Bytes("4533"));
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        public Res fullFromSoup(Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // Reset before the lookup so that a map without "command" leaves the response default.
            command = hexString2Bytes("4533");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Replaces any earlier body with one filled from the nested map, which must hold
                // PacketSection values.
                data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }

    }

}
