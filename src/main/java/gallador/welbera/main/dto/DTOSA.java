/*
 * Holds the fields of one request and one response as raw byte arrays and converts them to and
 * from string-keyed maps ("soups"). Req and Res each carry length, header and command bytes plus
 * one nested Data object with the payload fields. Data keeps a reference to its owner so a fluent
 * chain of setters can return to it through closeBuilding. toSoup goes from the outer object into
 * Data, writes only non-null fields and nests Data's map under "data"; fullFromSoup takes the same
 * path, reads PacketSection values and copies out their bytes. Every field can be read three ways:
 * as the stored array, as Arrays.toString text, or as hex from Util.bytes2HexString.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own; it only groups the request type Req and the response type Res, which
 * share no fields or instances.
 */
public class DTOSA {

    /**
     * Request side: outer length, header and command fields plus one attached Data. When no
     * command is set, toSoup and fullFromSoup both fall back to the bytes of hex "5341".
     */
    public static class Req {

        /**
         * Request payload of nineteen byte-array fields. Each starts null and stays null until a
         * setter or fullFromSoup fills it, and toSoup leaves null fields out.
         */
        public static class Data {

            /**
             * The setter stores the caller's array reference, not a copy, so a later change to
             * that array also changes what the getters and toSoup return.
             */
            private byte[] keyIndex;

            /**
             * Returns the stored array itself, or null when the field was never set.
             */
            public byte[] getKeyIndexAsBin() {
                return keyIndex;
            }

            /**
             * Arrays.toString prints signed decimal bytes in brackets, so {1, (byte) 0xFF} becomes
             * "[1, -1]". The null check returns null rather than the text "null" that
             * Arrays.toString would give for a null array.
             */
            public String getKeyIndexAsStr() {
                if (null == keyIndex) {
                    return null;
                }
                return Arrays.toString(keyIndex);
            }

            /**
             * Returns null early, so Util.bytes2HexString is only called with a non-null array.
             */
            public String getKeyIndexAsHex() {
                if (null == keyIndex) {
                    return null;
                }
                return Util.bytes2HexString(keyIndex);
            }

            /**
             * Returns this Data so setters can be chained, for example
             * buildData().setKeyIndex(a).setKeyScatterLevel(b).closeBuilding().
             */
            public Data setKeyIndex(byte[] bytes) {
                keyIndex = bytes;
                return this;
            }

            /**
             * Like every payload field, this is an opaque byte array; the setter checks neither
             * its length nor its range.
             */
            private byte[] keyScatterLevel;

            public byte[] getKeyScatterLevelAsBin() {
                return keyScatterLevel;
            }

            public String getKeyScatterLevelAsStr() {
                if (null == keyScatterLevel) {
                    return null;
                }
                return Arrays.toString(keyScatterLevel);
            }

            public String getKeyScatterLevelAsHex() {
                if (null == keyScatterLevel) {
                    return null;
                }
                return Util.bytes2HexString(keyScatterLevel);
            }

            public Data setKeyScatterLevel(byte[] bytes) {
                keyScatterLevel = bytes;
                return this;
            }

            /**
             * The three numbered scatterFactor fields are independent. Each one is written and
             * read under its own soup key, so any subset of them may be present.
             */
            private byte[] scatterFactor1;

            public byte[] getScatterFactor1AsBin() {
                return scatterFactor1;
            }

            public String getScatterFactor1AsStr() {
                if (null == scatterFactor1) {
                    return null;
                }
                return Arrays.toString(scatterFactor1);
            }

            public String getScatterFactor1AsHex() {
                if (null == scatterFactor1) {
                    return null;
                }
                return Util.bytes2HexString(scatterFactor1);
            }

            public Data setScatterFactor1(byte[] bytes) {
                scatterFactor1 = bytes;
                return this;
            }

            private byte[] scatterFactor2;

            public byte[] getScatterFactor2AsBin() {
                return scatterFactor2;
            }

            public String getScatterFactor2AsStr() {
                if (null == scatterFactor2) {
                    return null;
                }
                return Arrays.toString(scatterFactor2);
            }

            public String getScatterFactor2AsHex() {
                if (null == scatterFactor2) {
                    return null;
                }
                return Util.bytes2HexString(scatterFactor2);
            }

            public Data setScatterFactor2(byte[] bytes) {
                scatterFactor2 = bytes;
                return this;
            }

            private byte[] scatterFactor3;

            public byte[] getScatterFactor3AsBin() {
                return scatterFactor3;
            }

            public String getScatterFactor3AsStr() {
                if (null == scatterFactor3) {
                    return null;
                }
                return Arrays.toString(scatterFactor3);
            }

            public String getScatterFactor3AsHex() {
                if (null == scatterFactor3) {
                    return null;
                }
                return Util.bytes2HexString(scatterFactor3);
            }

            public Data setScatterFactor3(byte[] bytes) {
                scatterFactor3 = bytes;
                return this;
            }

            /**
             * scatterAlgorithmKey1 to 3 follow the same pattern. Nothing here links a key to the
             * scatter factor or vector that carries the same number.
             */
            private byte[] scatterAlgorithmKey1;

            public byte[] getScatterAlgorithmKey1AsBin() {
                return scatterAlgorithmKey1;
            }

            public String getScatterAlgorithmKey1AsStr() {
                if (null == scatterAlgorithmKey1) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmKey1);
            }

            public String getScatterAlgorithmKey1AsHex() {
                if (null == scatterAlgorithmKey1) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmKey1);
            }

            public Data setScatterAlgorithmKey1(byte[] bytes) {
                scatterAlgorithmKey1 = bytes;
                return this;
            }

            private byte[] scatterAlgorithmKey2;

            public byte[] getScatterAlgorithmKey2AsBin() {
                return scatterAlgorithmKey2;
            }

            public String getScatterAlgorithmKey2AsStr() {
                if (null == scatterAlgorithmKey2) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmKey2);
            }

            public String getScatterAlgorithmKey2AsHex() {
                if (null == scatterAlgorithmKey2) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmKey2);
            }

            public Data setScatterAlgorithmKey2(byte[] bytes) {
                scatterAlgorithmKey2 = bytes;
                return this;
            }

            private byte[] scatterAlgorithmKey3;

            public byte[] getScatterAlgorithmKey3AsBin() {
                return scatterAlgorithmKey3;
            }

            public String getScatterAlgorithmKey3AsStr() {
                if (null == scatterAlgorithmKey3) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmKey3);
            }

            public String getScatterAlgorithmKey3AsHex() {
                if (null == scatterAlgorithmKey3) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmKey3);
            }

            public Data setScatterAlgorithmKey3(byte[] bytes) {
                scatterAlgorithmKey3 = bytes;
                return this;
            }

            /**
             * The vectors, like the keys above, are stored and emitted one by one, with no check
             * that the three are set together.
             */
            private byte[] scatterAlgorithmVector1;

            public byte[] getScatterAlgorithmVector1AsBin() {
                return scatterAlgorithmVector1;
            }

            public String getScatterAlgorithmVector1AsStr() {
                if (null == scatterAlgorithmVector1) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmVector1);
            }

            public String getScatterAlgorithmVector1AsHex() {
                if (null == scatterAlgorithmVector1) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmVector1);
            }

            public Data setScatterAlgorithmVector1(byte[] bytes) {
                scatterAlgorithmVector1 = bytes;
                return this;
            }

            private byte[] scatterAlgorithmVector2;

            public byte[] getScatterAlgorithmVector2AsBin() {
                return scatterAlgorithmVector2;
            }

            public String getScatterAlgorithmVector2AsStr() {
                if (null == scatterAlgorithmVector2) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmVector2);
            }

            public String getScatterAlgorithmVector2AsHex() {
                if (null == scatterAlgorithmVector2) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmVector2);
            }

            public Data setScatterAlgorithmVector2(byte[] bytes) {
                scatterAlgorithmVector2 = bytes;
                return this;
            }

            private byte[] scatterAlgorithmVector3;

            public byte[] getScatterAlgorithmVector3AsBin() {
                return scatterAlgorithmVector3;
            }

            public String getScatterAlgorithmVector3AsStr() {
                if (null == scatterAlgorithmVector3) {
                    return null;
                }
                return Arrays.toString(scatterAlgorithmVector3);
            }

            public String getScatterAlgorithmVector3AsHex() {
                if (null == scatterAlgorithmVector3) {
                    return null;
                }
                return Util.bytes2HexString(scatterAlgorithmVector3);
            }

            public Data setScatterAlgorithmVector3(byte[] bytes) {
                scatterAlgorithmVector3 = bytes;
                return this;
            }

            /**
             * Kept apart from masterKeyLabel: setting either one leaves the other unchanged, and
             * no code here checks that this value matches the label's actual size.
             */
            private byte[] masterKeyLabelLength;

            public byte[] getMasterKeyLabelLengthAsBin() {
                return masterKeyLabelLength;
            }

            public String getMasterKeyLabelLengthAsStr() {
                if (null == masterKeyLabelLength) {
                    return null;
                }
                return Arrays.toString(masterKeyLabelLength);
            }

            public String getMasterKeyLabelLengthAsHex() {
                if (null == masterKeyLabelLength) {
                    return null;
                }
                return Util.bytes2HexString(masterKeyLabelLength);
            }

            public Data setMasterKeyLabelLength(byte[] bytes) {
                masterKeyLabelLength = bytes;
                return this;
            }

            private byte[] masterKeyLabel;

            public byte[] getMasterKeyLabelAsBin() {
                return masterKeyLabel;
            }

            public String getMasterKeyLabelAsStr() {
                if (null == masterKeyLabel) {
                    return null;
                }
                return Arrays.toString(masterKeyLabel);
            }

            public String getMasterKeyLabelAsHex() {
                if (null == masterKeyLabel) {
                    return null;
                }
                return Util.bytes2HexString(masterKeyLabel);
            }

            public Data setMasterKeyLabel(byte[] bytes) {
                masterKeyLabel = bytes;
                return this;
            }

            /**
             * Same pairing as masterKeyLabelLength and masterKeyLabel: the length and the label
             * are set, written and read as two independent keys.
             */
            private byte[] workKeyLabelLength;

            public byte[] getWorkKeyLabelLengthAsBin() {
                return workKeyLabelLength;
            }

            public String getWorkKeyLabelLengthAsStr() {
                if (null == workKeyLabelLength) {
                    return null;
                }
                return Arrays.toString(workKeyLabelLength);
            }

            public String getWorkKeyLabelLengthAsHex() {
                if (null == workKeyLabelLength) {
                    return null;
                }
                return Util.bytes2HexString(workKeyLabelLength);
            }

            public Data setWorkKeyLabelLength(byte[] bytes) {
                workKeyLabelLength = bytes;
                return this;
            }

            private byte[] workKeyLabel;

            public byte[] getWorkKeyLabelAsBin() {
                return workKeyLabel;
            }

            public String getWorkKeyLabelAsStr() {
                if (null == workKeyLabel) {
                    return null;
                }
                return Arrays.toString(workKeyLabel);
            }

            public String getWorkKeyLabelAsHex() {
                if (null == workKeyLabel) {
                    return null;
                }
                return Util.bytes2HexString(workKeyLabel);
            }

            public Data setWorkKeyLabel(byte[] bytes) {
                workKeyLabel = bytes;
                return this;
            }

            /**
             * The client and server random numbers each come with a separate length field, and
             * neither length is derived from its array here.
             */
            private byte[] clientRandomNumLength;

            public byte[] getClientRandomNumLengthAsBin() {
                return clientRandomNumLength;
            }

            public String getClientRandomNumLengthAsStr() {
                if (null == clientRandomNumLength) {
                    return null;
                }
                return Arrays.toString(clientRandomNumLength);
            }

            public String getClientRandomNumLengthAsHex() {
                if (null == clientRandomNumLength) {
                    return null;
                }
                return Util.bytes2HexString(clientRandomNumLength);
            }

            public Data setClientRandomNumLength(byte[] bytes) {
                clientRandomNumLength = bytes;
                return this;
            }

            private byte[] clientRandomNum;

            public byte[] getClientRandomNumAsBin() {
                return clientRandomNum;
            }

            public String getClientRandomNumAsStr() {
                if (null == clientRandomNum) {
                    return null;
                }
                return Arrays.toString(clientRandomNum);
            }

            public String getClientRandomNumAsHex() {
                if (null == clientRandomNum) {
                    return null;
                }
                return Util.bytes2HexString(clientRandomNum);
            }

            public Data setClientRandomNum(byte[] bytes) {
                clientRandomNum = bytes;
                return this;
            }

            private byte[] serverRandomNumLength;

            public byte[] getServerRandomNumLengthAsBin() {
                return serverRandomNumLength;
            }

            public String getServerRandomNumLengthAsStr() {
                if (null == serverRandomNumLength) {
                    return null;
                }
                return Arrays.toString(serverRandomNumLength);
            }

            public String getServerRandomNumLengthAsHex() {
                if (null == serverRandomNumLength) {
                    return null;
                }
                return Util.bytes2HexString(serverRandomNumLength);
            }

            public Data setServerRandomNumLength(byte[] bytes) {
                serverRandomNumLength = bytes;
                return this;
            }

            private byte[] serverRandomNum;

            public byte[] getServerRandomNumAsBin() {
                return serverRandomNum;
            }

            public String getServerRandomNumAsStr() {
                if (null == serverRandomNum) {
                    return null;
                }
                return Arrays.toString(serverRandomNum);
            }

            public String getServerRandomNumAsHex() {
                if (null == serverRandomNum) {
                    return null;
                }
                return Util.bytes2HexString(serverRandomNum);
            }

            public Data setServerRandomNum(byte[] bytes) {
                serverRandomNum = bytes;
                return this;
            }

            /**
             * The owning Req, fixed at construction and handed back by closeBuilding. It is never
             * written to a soup.
             */
            private Req wrapper = null;

            /**
             * Takes the owner but does not register with it. Only Req.buildData and
             * Req.fullFromSoup store a Data in the owner's data field.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Ends a setter chain by returning the owner. For a Data made by newDataBuilder, the
             * owner's data field still holds its earlier value, so toSoup on the returned Req does
             * not include these fields.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a new HashMap with one entry per non-null field, keyed by the field name, and
             * holds the stored arrays themselves as values. With only keyIndex set, the result has
             * exactly one entry, "keyIndex". HashMap iteration order need not match field order.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != keyIndex) {
                    soup.put("keyIndex", keyIndex);
                }
                if (null != keyScatterLevel) {
                    soup.put("keyScatterLevel", keyScatterLevel);
                }
                if (null != scatterFactor1) {
                    soup.put("scatterFactor1", scatterFactor1);
                }
                if (null != scatterFactor2) {
                    soup.put("scatterFactor2", scatterFactor2);
                }
                if (null != scatterFactor3) {
                    soup.put("scatterFactor3", scatterFactor3);
                }
                if (null != scatterAlgorithmKey1) {
                    soup.put("scatterAlgorithmKey1", scatterAlgorithmKey1);
                }
                if (null != scatterAlgorithmKey2) {
                    soup.put("scatterAlgorithmKey2", scatterAlgorithmKey2);
                }
                if (null != scatterAlgorithmKey3) {
                    soup.put("scatterAlgorithmKey3", scatterAlgorithmKey3);
                }
                if (null != scatterAlgorithmVector1) {
                    soup.put("scatterAlgorithmVector1", scatterAlgorithmVector1);
                }
                if (null != scatterAlgorithmVector2) {
                    soup.put("scatterAlgorithmVector2", scatterAlgorithmVector2);
                }
                if (null != scatterAlgorithmVector3) {
                    soup.put("scatterAlgorithmVector3", scatterAlgorithmVector3);
                }
                if (null != masterKeyLabelLength) {
                    soup.put("masterKeyLabelLength", masterKeyLabelLength);
                }
                if (null != masterKeyLabel) {
                    soup.put("masterKeyLabel", masterKeyLabel);
                }
                if (null != workKeyLabelLength) {
                    soup.put("workKeyLabelLength", workKeyLabelLength);
                }
                if (null != workKeyLabel) {
                    soup.put("workKeyLabel", workKeyLabel);
                }
                if (null != clientRandomNumLength) {
                    soup.put("clientRandomNumLength", clientRandomNumLength);
                }
                if (null != clientRandomNum) {
                    soup.put("clientRandomNum", clientRandomNum);
                }
                if (null != serverRandomNumLength) {
                    soup.put("serverRandomNumLength", serverRandomNumLength);
                }
                if (null != serverRandomNum) {
                    soup.put("serverRandomNum", serverRandomNum);
                }
                return soup;
            }

            /**
             * Fills fields from a parsed map. Every present value must be a PacketSection: a
             * present key overwrites its field with getBytes(), and an absent key leaves the field
             * as it was. A map made by toSoup holds byte[] values, which fail the PacketSection
             * cast with ClassCastException. A null map throws NullPointerException at the first
             * containsKey.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("keyIndex")) {
                    keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
                }
                if (soup.containsKey("keyScatterLevel")) {
                    keyScatterLevel = ((PacketSection) soup.get("keyScatterLevel")).getBytes();
                }
                if (soup.containsKey("scatterFactor1")) {
                    scatterFactor1 = ((PacketSection) soup.get("scatterFactor1")).getBytes();
                }
                if (soup.containsKey("scatterFactor2")) {
                    scatterFactor2 = ((PacketSection) soup.get("scatterFactor2")).getBytes();
                }
                if (soup.containsKey("scatterFactor3")) {
                    scatterFactor3 = ((PacketSection) soup.get("scatterFactor3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey1")) {
                    scatterAlgorithmKey1 = ((PacketSection) soup.get("scatterAlgorithmKey1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey2")) {
                    scatterAlgorithmKey2 = ((PacketSection) soup.get("scatterAlgorithmKey2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmKey3")) {
                    scatterAlgorithmKey3 = ((PacketSection) soup.get("scatterAlgorithmKey3")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector1")) {
                    scatterAlgorithmVector1 = ((PacketSection) soup.get("scatterAlgorithmVector1")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector2")) {
                    scatterAlgorithmVector2 = ((PacketSection) soup.get("scatterAlgorithmVector2")).getBytes();
                }
                if (soup.containsKey("scatterAlgorithmVector3")) {
                    scatterAlgorithmVector3 = ((PacketSection) soup.get("scatterAlgorithmVector3")).getBytes();
                }
                if (soup.containsKey("masterKeyLabelLength")) {
                    masterKeyLabelLength = ((PacketSection) soup.get("masterKeyLabelLength")).getBytes();
                }
                if (soup.containsKey("masterKeyLabel")) {
                    masterKeyLabel = ((PacketSection) soup.get("masterKeyLabel")).getBytes();
                }
                if (soup.containsKey("workKeyLabelLength")) {
                    workKeyLabelLength = ((PacketSection) soup.get("workKeyLabelLength")).getBytes();
                }
                if (soup.containsKey("workKeyLabel")) {
                    workKeyLabel = ((PacketSection) soup.get("workKeyLabel")).getBytes();
                }
                if (soup.containsKey("clientRandomNumLength")) {
                    clientRandomNumLength = ((PacketSection) soup.get("clientRandomNumLength")).getBytes();
                }
                if (soup.containsKey("clientRandomNum")) {
                    clientRandomNum = ((PacketSection) soup.get("clientRandomNum")).getBytes();
                }
                if (soup.containsKey("serverRandomNumLength")) {
                    serverRandomNumLength = ((PacketSection) soup.get("serverRandomNumLength")).getBytes();
                }
                if (soup.containsKey("serverRandomNum")) {
                    serverRandomNum = ((PacketSection) soup.get("serverRandomNum")).getBytes();
                }
                // Returns this so that Req.fullFromSoup can build, fill and assign the Data in one
                // expression.
                return this;
            }

        }

        /**
         * Outer length bytes, copied to and from the soup as given. Nothing here computes the
         * length from the other fields.
         */
        private byte[] length;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == length) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == length) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * Unlike command, header has no default; when it is null it is simply left out of the
         * soup.
         */
        private byte[] header;

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /**
         * A null command does not remove "command" from the output, because toSoup falls back to
         * the bytes of hex "5341".
         */
        private byte[] command;

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Payload attached to this request. Only buildData and fullFromSoup set it, and it is null
         * until one of them runs.
         */
        private Data data;

        /**
         * Creates a fresh Data, attaches it and returns it. A second call replaces the earlier
         * Data, and its values are no longer reachable through this Req.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * The returned Data points back to this Req for closeBuilding but is not stored in the
         * data field, so getData and toSoup ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns the attached Data, or null when neither buildData nor fullFromSoup has stored
         * one.
         */
        public Data getData() {
            return data;
        }

        /**
         * Writes the framing fields and nests data.toSoup() under "data". The map always has a
         * "command" entry. For example, a Req whose command is null still yields "command" mapped
         * to the bytes of hex "5341".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != length) {
                soup.put("length", length);
            }
            if (null != header) {
                soup.put("header", header);
            }
            // This default is put before the null check so that the later put replaces it. With
            // the two puts swapped, the default would win over a command that was set.
            soup.put("command", Util.hexString2Bytes("5341"));
            if (null != command) {
                soup.put("command", command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Reads length and header only when their keys are present and keeps the earlier values
         * otherwise. command is reset to the hex "5341" bytes on every call before its key is
         * checked, so a command set earlier is lost when the map has no "command".
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("5341");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The nested value must be a Map whose values are PacketSection objects; a value
                // of any other type fails the cast with ClassCastException. A new Data replaces
                // any previous one, while an absent "data" key leaves the current Data in place.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

    /**
     * Response side, with the same framing as Req. Here the command default comes from hex "4232",
     * and Data holds an error code and a session key.
     */
    public static class Res {

        /**
         * Response payload with two byte-array fields, error and sessionKey. error can also be
         * read as the text and index of a known code.
         */
        public static class Data {



            /**
             * Known error codes and their bytes. The enum has one constant, OPV成功, holding the
             * bytes of hex "3030". getErrorCn and getErrorOptionIndex match the same hex text by
             * string comparison rather than through this enum, so a new constant also needs a new
             * branch in each of them.
             */
            public enum ErrorOptions {

                OPV成功(Util.hexString2Bytes("3030"));

                /**
                 * getBin returns this array itself, so every caller of the constant gets the same
                 * array.
                 */
                private byte[] bin;

                public byte[] getBin() {
                    return bin;
                }

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

            }

            /**
             * Raw error-code bytes. The helpers below recognise them only when their hex text
             * equals "3030".
             */
            private byte[] error;

            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (null == error) {
                    return null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (null == error) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Returns "成功" for hex "3030" and null for every other code and for an unset field. A
             * null result therefore does not tell an unknown code from a missing one.
             */
            public String getErrorCn() {
                if (null == error) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "成功";
                }
                return null;
            }

            /**
             * Returns the position of the matching ErrorOptions constant. 0 is OPV成功's ordinal,
             * since it is the only constant, and any other code or no code gives null.
             */
            public Integer getErrorOptionIndex() {
                if (null == error) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                return null;
            }

            /**
             * Session-key bytes; as with the other fields, the setter keeps the given array
             * reference.
             */
            private byte[] sessionKey;

            public byte[] getSessionKeyAsBin() {
                return sessionKey;
            }

            public String getSessionKeyAsStr() {
                if (null == sessionKey) {
                    return null;
                }
                return Arrays.toString(sessionKey);
            }

            public String getSessionKeyAsHex() {
                if (null == sessionKey) {
                    return null;
                }
                return Util.bytes2HexString(sessionKey);
            }

            public Data setSessionKey(byte[] bytes) {
                sessionKey = bytes;
                return this;
            }

            /**
             * The owning Res, returned by closeBuilding and never written to a soup.
             */
            private Res wrapper = null;

            /**
             * Like Req.Data, the constructor does not attach the Data to its owner; only
             * Res.buildData and Res.fullFromSoup do that.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Adds "error$option" next to "error" whenever error is set. HashMap accepts null
             * values, so an unrecognised code leaves the key present with the value null, while an
             * error of hex "3030" gives "error$option" = 0.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (null != error) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (null != sessionKey) {
                    soup.put("sessionKey", sessionKey);
                }
                return soup;
            }

            /**
             * Reads only "error" and "sessionKey". An "error$option" entry is not read, because
             * getErrorOptionIndex computes the index from error each time it is called.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("sessionKey")) {
                    sessionKey = ((PacketSection) soup.get("sessionKey")).getBytes();
                }
                return this;
            }

        }

        /**
         * Response length bytes, passed through unchanged to and from the soup, as in Req.
         */
        private byte[] length;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (null == length) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == length) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * Optional header bytes, omitted from the soup when null and kept unchanged by
         * fullFromSoup when the key is absent.
         */
        private byte[] header;

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /**
         * As in Req, a null command does not remove "command" from the output; here the fallback
         * is the bytes of hex "4232".
         */
        private byte[] command;

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Payload attached to this response, null until buildData or fullFromSoup stores one.
         */
        private Data data;

        /**
         * Creates, attaches and returns a new Data, replacing any earlier one.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data that is not attached to this Res, so getData and toSoup do not see its
         * values.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns the attached Data or null; it does not create one on demand.
         */
        public Data getData() {
            return data;
        }

        /**
         * Same layout as Req.toSoup, except that the default put first for "command" is the bytes
         * of hex "4232". A non-null command overwrites that default, and an attached Data is
         * nested under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (null != length) {
                soup.put("length", length);
            }
            if (null != header) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4232"));
            if (null != command) {
                soup.put("command", command);
            }
            if (null != data) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Resets command to the hex "4232" bytes on every call and replaces it only when "command"
         * is present. length and header keep their earlier values when their keys are absent. A
         * "data" entry builds a new Data attached to this Res.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            command = Util.hexString2Bytes("4232");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

    }

}
