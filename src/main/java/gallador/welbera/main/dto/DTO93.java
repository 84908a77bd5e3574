/*
 * Holds the fields of a request and a response packet for one command as raw byte arrays, and
 * converts each to and from a string-keyed map. Req and Res each carry length, header and command
 * bytes plus one nested Data section; every field has a setter that returns its owner for chaining
 * and getters giving the raw array, an Arrays.toString form or a hex string. toSoup writes only
 * the non-null fields as byte arrays and nests the data section as its own map. fullFromSoup reads
 * the other way, expecting PacketSection values and a nested map under "data", and fills in a
 * fixed command value when none is given. The response section also maps its two-byte error code
 * to a fixed list of descriptions and option indexes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 93 指令
 */
public class DTO93 {

    /**
     * 93 指令 请求包
     */
    public static class Req {

        /**
         * Outer length bytes of the request. The field stays null until setLength or fullFromSoup
         * assigns it, and while it is null toSoup leaves the "length" key out.
         */
        private byte[] length = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Gives the signed decimal form, so the bytes {1, 2} become "[1, 2]". It returns null
         * rather than the text "null" when the field is unset, the same null rule the hex getter
         * keeps.
         */
        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        /**
         * Hex text comes from Util.bytes2HexString. The null check comes first, so an unset field
         * never reaches that helper.
         */
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the caller's array itself, not a copy, so later changes to that array show up in
         * the getters and in toSoup. Returning this lets setters be chained.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * Header bytes. The class treats them as opaque and never looks inside them.
         */
        private byte[] header = null;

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
            header = bytes;
            return this;
        }

        /**
         * Command bytes. If this stays null, toSoup still writes the default value built from hex
         * 3933, so a serialized request always has a "command" entry.
         */
        private byte[] command = null;

        /**
         * <p>2字节。</p>
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /**
         * <p>2字节。</p>
         */
        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         * <p>2字节。</p>
         */
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        /**
         * <p>2字节。</p>
         */
        public Req setCommand(byte[] bytes) {
            // Whatever array is set here replaces the default in toSoup. Nothing checks its length
            // against the two bytes the comment mentions.
            command = bytes;
            return this;
        }

        /**
         * 93 指令 请求包之请求数据区
         */
        public static class Data {

            /**
             * Request data fields are kept in the order that toSoup and fullFromSoup handle them.
             * This one is set on its own, and the class neither computes it from privateKey nor
             * compares the two.
             */
            private byte[] privateKeyLength = null;

            public byte[] getPrivateKeyLengthAsBin() {
                return privateKeyLength;
            }

            public String getPrivateKeyLengthAsStr() {
                if (privateKeyLength == null) {
                    return null;
                }
                return Arrays.toString(privateKeyLength);
            }

            public String getPrivateKeyLengthAsHex() {
                if (privateKeyLength == null) {
                    return null;
                }
                return Util.bytes2HexString(privateKeyLength);
            }

            public Data setPrivateKeyLength(byte[] bytes) {
                privateKeyLength = bytes;
                return this;
            }

            /**
             * Private key bytes. They are put into the map by reference, like every other field.
             */
            private byte[] privateKey = null;

            /**
             * <p>key。 </p>
             */
            public byte[] getPrivateKeyAsBin() {
                return privateKey;
            }

            /**
             * <p>key。 </p>
             */
            public String getPrivateKeyAsStr() {
                if (privateKey == null) {
                    return null;
                }
                return Arrays.toString(privateKey);
            }

            /**
             * <p>key。 </p>
             */
            public String getPrivateKeyAsHex() {
                if (privateKey == null) {
                    return null;
                }
                return Util.bytes2HexString(privateKey);
            }

            /**
             * <p>key。 </p>
             */
            public Data setPrivateKey(byte[] bytes) {
                // Stored as given. An empty array still counts as set, so toSoup writes it.
                privateKey = bytes;
                return this;
            }

            /**
             * Set independently of publicKey. No length is derived from the key here.
             */
            private byte[] publicKeyLength = null;

            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }

            public String getPublicKeyLengthAsStr() {
                if (publicKeyLength == null) {
                    return null;
                }
                return Arrays.toString(publicKeyLength);
            }

            public String getPublicKeyLengthAsHex() {
                if (publicKeyLength == null) {
                    return null;
                }
                return Util.bytes2HexString(publicKeyLength);
            }

            public Data setPublicKeyLength(byte[] bytes) {
                publicKeyLength = bytes;
                return this;
            }

            /**
             * Public key bytes, carried unchanged between the setter, toSoup and fullFromSoup.
             */
            private byte[] publicKey = null;

            /**
             * <p>公钥数据。 </p>
             */
            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }

            /**
             * <p>公钥数据。 </p>
             */
            public String getPublicKeyAsStr() {
                if (publicKey == null) {
                    return null;
                }
                return Arrays.toString(publicKey);
            }

            /**
             * <p>公钥数据。 </p>
             */
            public String getPublicKeyAsHex() {
                if (publicKey == null) {
                    return null;
                }
                return Util.bytes2HexString(publicKey);
            }

            /**
             * <p>公钥数据。 </p>
             */
            public Data setPublicKey(byte[] bytes) {
                publicKey = bytes;
                return this;
            }

            /**
             * Like the other length fields, this is a plain byte array the caller supplies. It is
             * not worked out from data.
             */
            private byte[] dataLength = null;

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
                dataLength = bytes;
                return this;
            }

            /**
             * Payload bytes of the request data section, under the key "data" inside the nested
             * map.
             */
            private byte[] data = null;

            /**
             * <p>数据区。 </p>
             */
            public byte[] getDataAsBin() {
                return data;
            }

            /**
             * <p>数据区。 </p>
             */
            public String getDataAsStr() {
                if (data == null) {
                    return null;
                }
                return Arrays.toString(data);
            }

            /**
             * <p>数据区。 </p>
             */
            public String getDataAsHex() {
                if (data == null) {
                    return null;
                }
                return Util.bytes2HexString(data);
            }

            /**
             * <p>数据区。 </p>
             */
            public Data setData(byte[] bytes) {
                data = bytes;
                return this;
            }

            /**
             * The request that created this section. It is used only to hand that request back
             * from closeBuilding and is never serialized.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Ends a chain of Data setters and returns to the owning Req, for example
             * req.buildData().setData(b).closeBuilding().setHeader(h). It does not attach this
             * section to the request; only buildData and fullFromSoup do that.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh map each call. A field that was never set is left out entirely
             * instead of being stored as null, so a section with no fields gives an empty map.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();
                if (this.privateKeyLength != null) {
                    soup.put("privateKeyLength", this.privateKeyLength);
                }
                if (this.privateKey != null) {
                    soup.put("privateKey", this.privateKey);
                }
                if (this.publicKeyLength != null) {
                    soup.put("publicKeyLength", this.publicKeyLength);
                }
                if (this.publicKey != null) {
                    soup.put("publicKey", this.publicKey);
                }
                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }
                if (this.data != null) {
                    soup.put("data", this.data);
                }

                return soup;
            }

            /**
             * Reads only the keys that are present, so fields whose key is missing keep their
             * current values. Each value must be a PacketSection; a raw byte array, such as the
             * ones toSoup writes, fails the cast with ClassCastException.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("privateKeyLength")) {
                    this.privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
                }
                if (soup.containsKey("privateKey")) {
                    this.privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                }
                if (soup.containsKey("publicKeyLength")) {
                    this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                }
                if (soup.containsKey("publicKey")) {
                    this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("data")) {
                    this.data = ((PacketSection) soup.get("data")).getBytes();
                }

                return this;
            }
        }

        /**
         * The data section that toSoup serializes. It is set only by buildData or fullFromSoup.
         */
        private Data data = null;

        /**
         * 创建一个新的请求数据区构造器，并将其设为当前请求数据区。
         */
        public Data buildData() {
            // Replaces any section built before, so setters called on an older Data instance no
            // longer affect this request's output.
            data = new Data(this);
            return data;
        }

        /**
         * 获取请求数据区构造器
         */
        public Data newDataBuilder() {
            // Gives a section linked back to this request but does not store it. Its fields will
            // not appear in this request's toSoup.
            return new Data(this);
        }

        /**
         * 返回当前请求数据区
         */
        public Data getData() {
            // Null until buildData or fullFromSoup has run.
            return data;
        }

        /**
         * Produces keys "length", "header", "command" and "data", the last holding the nested map
         * from Data.toSoup. "command" is always present, while the other keys appear only when
         * they are set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // The default goes in first and is then overwritten by a non-null command. So put
            // order, not a conditional, decides which value wins.
            soup.put("command", Util.hexString2Bytes("3933"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Same reading rules as Data.fullFromSoup: keys that are present overwrite fields, and
         * missing keys leave length and header unchanged.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The command is reset to the default on every call, before the map is checked. So a
            // missing "command" key replaces any previously set command instead of keeping it.
            this.command = Util.hexString2Bytes("3933");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" value must be a Map, cast without checking. A new Data is always
                // built, so an earlier section is dropped even if the map has no data keys.
                this.data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * 93 指令 响应包
     */
    public static class Res {

        /**
         * Response length bytes, handled exactly like the request's. The null field means the key
         * is left out.
         */
        private byte[] length = null;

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
         * Stores the reference and returns this, so response setters chain the same way request
         * setters do.
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        private byte[] header = null;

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
            header = bytes;
            return this;
        }

        /**
         * Response command. The default that toSoup and fullFromSoup fall back on is built from
         * hex 3934, not the request's 3933.
         */
        private byte[] command = null;

        /**
         * <p>2字节。</p>
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        /**
         * <p>2字节。</p>
         */
        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         * <p>2字节。</p>
         */
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        /**
         * <p>2字节。</p>
         */
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * 93 指令 响应包之响应数据区
         */
        public static class Data {

            /**
             * Lists the known two-byte error codes in a fixed order. getErrorCn and
             * getErrorOptionIndex check the same ten codes in this same order, so the index they
             * return matches the constant's ordinal.
             */
            public static enum ErrorOptions {

                /**
                 * <p>无错误。 </p>
                 */
                OPV无错误(Util.hexString2Bytes("3030"))
                /**
                 * <p>公钥不符合编码规则。 </p>
                 */
                , OPV公钥不符合编码规则(Util.hexString2Bytes("3034"))
                /**
                 * <p>无效的签名标识。 </p>
                 */
                , OPV无效的签名标识(Util.hexString2Bytes("3036"))
                /**
                 * <p>无效的附加标识。 </p>
                 */
                , OPV无效的附加标识(Util.hexString2Bytes("3037"))
                /**
                 * <p>密钥奇偶校验错误。 </p>
                 */
                , OPV密钥奇偶校验错误(Util.hexString2Bytes("3130"))
                /**
                 * <p>LMK 错误。 </p>
                 */
                , OPVLMK错误(Util.hexString2Bytes("3133"))
                /**
                 * <p>输入数据错。 </p>
                 */
                , OPV输入数据错(Util.hexString2Bytes("3135"))
                /**
                 * <p>DSP 错误。 </p>
                 */
                , OPVDSP错误(Util.hexString2Bytes("3437"))
                /**
                 * <p>密钥块长度错误。 </p>
                 */
                , OPV密钥块长度错误(Util.hexString2Bytes("3736"))
                /**
                 * <p>信息长度错。 </p>
                 */
                , OPV信息长度错(Util.hexString2Bytes("3830"))

                ;

                /**
                 * Raw bytes of the code, built once from hex when the enum class loads.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the shared array itself, so a caller who changes it changes the constant
                 * for every later user.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * The response error code. It is the only response field with extra decoding through
             * getErrorCn and getErrorOptionIndex.
             */
            private byte[] error = null;

            /**
             * <p>2字节。 </p>
             */
            public byte[] getErrorAsBin() {
                return error;
            }

            /**
             * <p>2字节。 </p>
             */
            public String getErrorAsStr() {
                if (error == null) {
                    return null;
                }
                return Arrays.toString(error);
            }

            /**
             * <p>2字节。 </p>
             */
            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            /**
             * <p>2字节。 </p>
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * 获取error字段的含义，中文版。
             */
            public String getErrorCn() {
                // Turns the error bytes into hex and compares the result with each known code in
                // turn, so a match needs the hex text to equal the four-character code exactly.
                // For example, bytes whose hex is 3130 return the parity-error text.
                if (error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                } else if ("3034".equals(Util.bytes2HexString(error))) {
                    return "公钥不符合编码规则";
                } else if ("3036".equals(Util.bytes2HexString(error))) {
                    return "无效的签名标识";
                } else if ("3037".equals(Util.bytes2HexString(error))) {
                    return "无效的附加标识";
                } else if ("3130".equals(Util.bytes2HexString(error))) {
                    return "密钥奇偶校验错误";
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                } else if ("3437".equals(Util.bytes2HexString(error))) {
                    return "DSP 错误";
                } else if ("3736".equals(Util.bytes2HexString(error))) {
                    return "密钥块长度错误";
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return "信息长度错";
                } else {
                    // An error array with an unlisted code, a different length or no bytes falls
                    // through to null, the same result as an unset error.
                    return null; // unknown error type
                }
            }

            /**
             * 获取error字段的含义，选项索引版。
             */
            public Integer getErrorOptionIndex() {
                // Checks the codes in the same order as getErrorCn and returns positions 0 to 9.
                // For example, hex 3437 gives 7, which is the ordinal of OPVDSP错误.
                if (error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                } else if ("3034".equals(Util.bytes2HexString(error))) {
                    return 1;
                } else if ("3036".equals(Util.bytes2HexString(error))) {
                    return 2;
                } else if ("3037".equals(Util.bytes2HexString(error))) {
                    return 3;
                } else if ("3130".equals(Util.bytes2HexString(error))) {
                    return 4;
                } else if ("3133".equals(Util.bytes2HexString(error))) {
                    return 5;
                } else if ("3135".equals(Util.bytes2HexString(error))) {
                    return 6;
                } else if ("3437".equals(Util.bytes2HexString(error))) {
                    return 7;
                } else if ("3736".equals(Util.bytes2HexString(error))) {
                    return 8;
                } else if ("3830".equals(Util.bytes2HexString(error))) {
                    return 9;
                } else {
                    return null; // unknown error type
                }
            }

            /**
             * Device field bytes. They are passed through without being interpreted.
             */
            private byte[] dev = null;

            public byte[] getDevAsBin() {
                return dev;
            }

            public String getDevAsStr() {
                if (dev == null) {
                    return null;
                }
                return Arrays.toString(dev);
            }

            public String getDevAsHex() {
                if (dev == null) {
                    return null;
                }
                return Util.bytes2HexString(dev);
            }

            public Data setDev(byte[] bytes) {
                dev = bytes;
                return this;
            }

            /**
             * Held apart from sign. Nothing here derives it from the sign bytes or checks it
             * against them.
             */
            private byte[] signLength = null;

            public byte[] getSignLengthAsBin() {
                return signLength;
            }

            public String getSignLengthAsStr() {
                if (signLength == null) {
                    return null;
                }
                return Arrays.toString(signLength);
            }

            public String getSignLengthAsHex() {
                if (signLength == null) {
                    return null;
                }
                return Util.bytes2HexString(signLength);
            }

            public Data setSignLength(byte[] bytes) {
                signLength = bytes;
                return this;
            }

            /**
             * Signature bytes, under key "sign" in the section map.
             */
            private byte[] sign = null;

            /**
             * <p>签名数据。 </p>
             */
            public byte[] getSignAsBin() {
                return sign;
            }

            /**
             * <p>签名数据。 </p>
             */
            public String getSignAsStr() {
                if (sign == null) {
                    return null;
                }
                return Arrays.toString(sign);
            }

            /**
             * <p>签名数据。 </p>
             */
            public String getSignAsHex() {
                if (sign == null) {
                    return null;
                }
                return Util.bytes2HexString(sign);
            }

            /**
             * <p>签名数据。 </p>
             */
            public Data setSign(byte[] bytes) {
                sign = bytes;
                return this;
            }

            /**
             * The owning response, given back by closeBuilding. It is left out of serialization.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * 结束响应区的构建，返回上层。
             */
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * 响应数据区序列化
             */
            public Map<String, Object> toSoup() {
                // Writes only non-null fields, as the request section does, but adds a derived
                // entry next to error.
                Map<String, Object> soup = new HashMap<String, Object>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // Stores the index from getErrorOptionIndex. For an unknown code that index is
                    // null, so the key is still present with a null value, which HashMap allows.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.dev != null) {
                    soup.put("dev", this.dev);
                }
                if (this.signLength != null) {
                    soup.put("signLength", this.signLength);
                }
                if (this.sign != null) {
                    soup.put("sign", this.sign);
                }

                return soup;
            }

            /**
             * 响应数据区反序列化
             *
             * @param soup 待反序列化的数据
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                // "error$option" is never read back here, because the index is always worked out
                // again from the error bytes. The values must be PacketSection instances.
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("dev")) {
                    this.dev = ((PacketSection) soup.get("dev")).getBytes();
                }
                if (soup.containsKey("signLength")) {
                    this.signLength = ((PacketSection) soup.get("signLength")).getBytes();
                }
                if (soup.containsKey("sign")) {
                    this.sign = ((PacketSection) soup.get("sign")).getBytes();
                }

                return this;
            }
        }

        /**
         * The response section used by toSoup. It is set only through buildData or fullFromSoup.
         */
        private Data data = null;

        /**
         * 创建一个新的响应数据区构造器，用于当前响应数据区的构建。
         */
        public Data buildData() {
            // Replaces any earlier section and returns the new one for chained setters.
            data = new Data(this);
            return data;
        }

        /**
         * 创建一个新的响应数据区构造器。
         */
        public Data newDataBuilder() {
            // The new section is not stored, so it has no effect on this response's toSoup.
            return new Data(this);
        }

        /**
         * 响应包中的获取当前数据区。
         */
        public Data getData() {
            return data;
        }

        /**
         * Gives the same key layout as Req.toSoup. A missing command falls back to the 3934 value.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();
            if (this.length != null) {
                soup.put("length", this.length);
            }
            if (this.header != null) {
                soup.put("header", this.header);
            }
            // A non-null command set below overwrites this default.
            soup.put("command", Util.hexString2Bytes("3934"));
            if (this.command != null) {
                soup.put("command", this.command);
            }
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Reads in the same way as Req.fullFromSoup, with the response default command.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The default is applied before the map is checked, so any command set earlier is lost
            // when the key is absent.
            this.command = Util.hexString2Bytes("3934");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" entry must be a nested Map of PacketSection values. A fresh Data
                // replaces any existing section.
                this.data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }
}
