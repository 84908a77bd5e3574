/*
 * Models one request/response exchange as two builder-style containers, Req and Res, each holding
 * raw byte-array fields for the length, header and command plus a nested Data body with the
 * exchange-specific fields. Callers fill a container either through the chained setters
 * (buildData() opens the body, closeBuilding() returns to the outer object) or in bulk from a map
 * through fullFromSoup. toSoup turns the filled object back into a string-keyed map in which the
 * body is a nested map. Coded fields (algorithm, padding, error code) also expose a text label and
 * an option index, both worked out by comparing the field's hex form against fixed code strings.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DTO7A {

    // 请求包实体
    public static class Req {


        /**
         * Request body. Each field is an independent byte array that stays null until set. A field
         * left null is simply left out of toSoup's map.
         */
        public static class Data {

            // 密钥块算法标识, 密钥块算法选项
            public static enum AlgorithmKeyOptions {

                /**
                 * These byte values use the same hex codes that getAlgorithmKeyCn and
                 * getAlgorithmKeyOptionIndex test for, and in the same order, so getBin() of the
                 * constant at ordinal i yields option index i.
                 */
                OPVRSA(Util.hexString2Bytes("30")),
                OPVSM2(Util.hexString2Bytes("31")),
                ;

                private byte[] bin;

                private AlgorithmKeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            // 填充方式标识, 填充方式选项
            public static enum FillKeyOptions {

                /**
                 * The constant order matches getFillKeyOptionIndex: the first constant maps to
                 * index 0 and the second to index 1.
                 */
                OPV数据长度必须等于密钥长度(Util.hexString2Bytes("30")),
                OPVPKCS1v15填充方式(Util.hexString2Bytes("31")),
                ;

                private byte[] bin;

                private FillKeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Holds whatever array the setter was given, not a copy, so later changes to the
             * caller's array show through here and in toSoup.
             */
            private byte[] algorithmKey = null;
            // 密钥块算法标识, 密钥块算法选候选项
            public byte[] getAlgorithmKeyAsBin() {
                return this.algorithmKey;
            }
            public String getAlgorithmKeyAsStr() {
                if (this.algorithmKey == null) return null;
                // Arrays.toString prints the signed decimal value of each byte, so {0x01, 0x02}
                // becomes "[1, 2]". Use the AsHex getter for the wire form.
                return Arrays.toString(this.algorithmKey);
            }
            public String getAlgorithmKeyAsHex() {
                if (this.algorithmKey == null) return null;
                return Util.bytes2HexString(this.algorithmKey);
            }
            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            // 密钥块算法标识, 密钥块算法选候选项
            public String getAlgorithmKeyCn() {
                if (this.algorithmKey == null) return null;
                // Each branch recomputes the hex string and compares it to a fixed code. Any other
                // value, including an array of the wrong length, falls through to null instead of
                // throwing.
                if ("30".equals(Util.bytes2HexString(this.algorithmKey))) return "RSA";
                if ("31".equals(Util.bytes2HexString(this.algorithmKey))) return "SM2";
                return null;
            }

            // 密钥块算法标识, 密钥块算法选候选项
            public Integer getAlgorithmKeyOptionIndex() {
                // The index doubles as the "$option" value in toSoup. For example, bytes whose hex
                // form is "31" give 1, and an unrecognised code gives null.
                if (this.algorithmKey == null) return null;
                if ("30".equals(Util.bytes2HexString(this.algorithmKey))) return 0;
                if ("31".equals(Util.bytes2HexString(this.algorithmKey))) return 1;
                return null;
            }

            private byte[] fillKey = null;
            // 填充方式标识, 填充方式选候选项
            public byte[] getFillKeyAsBin() {
                return this.fillKey;
            }
            public String getFillKeyAsStr() {
                if (this.fillKey == null) return null;
                return Arrays.toString(this.fillKey);
            }
            public String getFillKeyAsHex() {
                if (this.fillKey == null) return null;
                return Util.bytes2HexString(this.fillKey);
            }
            public Data setFillKey(byte[] bytes) {
                this.fillKey = bytes;
                return this;
            }

            // 填充方式标识, 填充方式选候选项
            public String getFillKeyCn() {
                if (this.fillKey == null) return null;
                // Same two codes as the algorithm field, but here they select padding labels, so
                // the meaning of a code depends on which field it sits in.
                if ("30".equals(Util.bytes2HexString(this.fillKey))) return "数据长度必须等于密钥长度";
                if ("31".equals(Util.bytes2HexString(this.fillKey))) return "PKCS#1 v1.5 填充方式";
                return null;
            }

            // 填充方式标识, 填充方式选候选项
            public Integer getFillKeyOptionIndex() {
                if (this.fillKey == null) return null;
                if ("30".equals(Util.bytes2HexString(this.fillKey))) return 0;
                if ("31".equals(Util.bytes2HexString(this.fillKey))) return 1;
                return null;
            }

            /**
             * Like every other body field, this one is stored as given. Nothing here checks that
             * it agrees with the actual length of publicKey.
             */
            private byte[] publicKeyLength = null;
            // 公钥模长
            public byte[] getPublicKeyLengthAsBin() {
                return this.publicKeyLength;
            }
            public String getPublicKeyLengthAsStr() {
                if (this.publicKeyLength == null) return null;
                return Arrays.toString(this.publicKeyLength);
            }
            public String getPublicKeyLengthAsHex() {
                if (this.publicKeyLength == null) return null;
                return Util.bytes2HexString(this.publicKeyLength);
            }
            public Data setPublicKeyLength(byte[] bytes) {
                this.publicKeyLength = bytes;
                return this;
            }

            private byte[] publicKey = null;
            // 公钥
            public byte[] getPublicKeyAsBin() {
                return this.publicKey;
            }
            public String getPublicKeyAsStr() {
                if (this.publicKey == null) return null;
                return Arrays.toString(this.publicKey);
            }
            public String getPublicKeyAsHex() {
                if (this.publicKey == null) return null;
                return Util.bytes2HexString(this.publicKey);
            }
            public Data setPublicKey(byte[] bytes) {
                this.publicKey = bytes;
                return this;
            }

            /**
             * Not derived from infoData. setInfoData leaves this field unchanged, so callers must
             * keep the two consistent themselves.
             */
            private byte[] dataLength = null;
            // 加密数据的长度
            public byte[] getDataLengthAsBin() {
                return this.dataLength;
            }
            public String getDataLengthAsStr() {
                if (this.dataLength == null) return null;
                return Arrays.toString(this.dataLength);
            }
            public String getDataLengthAsHex() {
                if (this.dataLength == null) return null;
                return Util.bytes2HexString(this.dataLength);
            }
            public Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            private byte[] infoData = null;
            // 需要加密的数据
            public byte[] getInfoDataAsBin() {
                return this.infoData;
            }
            public String getInfoDataAsStr() {
                if (this.infoData == null) return null;
                return Arrays.toString(this.infoData);
            }
            public String getInfoDataAsHex() {
                if (this.infoData == null) return null;
                return Util.bytes2HexString(this.infoData);
            }
            public Data setInfoData(byte[] bytes) {
                this.infoData = bytes;
                return this;
            }


            /**
             * Back-reference to the owning request. It lets closeBuilding return to the outer
             * object so chained setter calls can continue there.
             */
            private Req wrapper = null;
            public Data(Req req) {
                this.wrapper = req;
            }

            // 构建结束, 返回包实体
            public Req closeBuilding() {
                // Returns the Req passed to the constructor. For a Data made through
                // newDataBuilder, that Req does not hold this instance.
                return this.wrapper;
            }

            // 获取锅
            public Map<String, Object> toSoup() {
                // Builds a new map on each call. Values are the stored arrays themselves, keyed by
                // field name. Note the capitalised "AlgorithmKey" key, which differs from the
                // lower-case keys of the other fields.
                Map<String, Object> soup = new HashMap<>();
                if (this.algorithmKey != null) {
                    soup.put("AlgorithmKey", this.algorithmKey);
                    // The option entry is written whenever the bytes are present, even when the
                    // code is unrecognised. In that case its value is a null Integer, which
                    // HashMap accepts.
                    soup.put("AlgorithmKey$option", this.getAlgorithmKeyOptionIndex());
                }
                if (this.fillKey != null) {
                    soup.put("fillKey", this.fillKey);
                    soup.put("fillKey$option", this.getFillKeyOptionIndex());
                }
                if (this.publicKeyLength != null) soup.put("publicKeyLength", this.publicKeyLength);
                if (this.publicKey != null) soup.put("publicKey", this.publicKey);
                if (this.dataLength != null) soup.put("dataLength", this.dataLength);
                if (this.infoData != null) soup.put("infoData", this.infoData);
                return soup;
            }

            // 从锅中获取组件值, 补全
            public Data fullFromSoup(Map<String, Object> soup) {
                // Every value found under these keys must be a PacketSection, or the cast throws
                // ClassCastException. Keys that are absent leave the current field value
                // untouched, so this call fills gaps rather than clearing fields.
                if (soup.containsKey("AlgorithmKey")) this.algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                if (soup.containsKey("fillKey")) this.fillKey = ((PacketSection) soup.get("fillKey")).getBytes();
                if (soup.containsKey("publicKeyLength")) this.publicKeyLength = ((PacketSection) soup.get("publicKeyLength")).getBytes();
                if (soup.containsKey("publicKey")) this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                if (soup.containsKey("dataLength")) this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                if (soup.containsKey("infoData")) this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                return this;
            }
        }

        /**
         * Raw length bytes as supplied. Nothing in this class computes or checks them against the
         * header, command or body.
         */
        private byte[] length = null;
        // 请求报文长度
        public byte[] getLengthAsBin() {
            return this.length;
        }
        public String getLengthAsStr() {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }
        public String getLengthAsHex() {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        private byte[] header = null;
        // 包头
        public byte[] getHeaderAsBin() {
            return this.header;
        }
        public String getHeaderAsStr() {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }
        public String getHeaderAsHex() {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        private byte[] command = null;
        // 请求报文命令
        public byte[] getCommandAsBin() {
            return this.command;
        }
        public String getCommandAsStr() {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }
        public String getCommandAsHex() {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        private Data data = null;
        // 报文体内容
        public Data buildData() {
            // Replaces any body built earlier with a new empty one, so values set on the old Data
            // no longer appear in toSoup.
            this.data = new Data(this);
            return this.data;
        }
        // 另起一个新的builder
        public Data newDataBuilder() {
            // The returned Data is not stored in this Req, so toSoup and getData do not see it.
            return new Data(this);
        }
        // 获取已经构建的子组件builder
        public Data getData() {
            // Null until buildData or fullFromSoup with a "data" entry has run.
            return this.data;
        }


        // 获取组件数据
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) soup.put("length", this.length);
            if (this.header != null) soup.put("header", this.header);
            // The default command bytes are written first and then overwritten when a command was
            // set explicitly, so the map always contains a "command" entry.
            soup.put("command", Util.hexString2Bytes("3741"));
            if (this.command != null) soup.put("command", this.command);
            // The body becomes a nested map under "data", built by Data.toSoup.
            if (this.data != null) soup.put("data", this.data.toSoup());
            return soup;
        }

        // 从数据填充组件, 补全报文
        public Req fullFromSoup(Map<String, Object> soup) {
            // The outer entries must be PacketSection values, while "data" must be a nested Map
            // that itself holds PacketSection values.
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            // Resets the command to the default on every call before checking the map, so a
            // command set earlier is lost when the map has no "command" key.
            this.command = Util.hexString2Bytes("3741");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // Always builds a fresh Data, never filling the existing one. The raw Map cast leaves
            // the element types unchecked until Data.fullFromSoup reads each value.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            return this;
        }
    }


    // 响应包实体
    public static class Res {


        public static class Data {

            // 错误码, 错误码选项
            public static enum ErrorOptions {

                /**
                 * The constant order matches the indices returned by getErrorOptionIndex, so the
                 * constant at ordinal i carries the code that yields index i.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的算法标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830")),
                ;

                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Stored as given. getErrorCn and getErrorOptionIndex interpret it, and they return
             * null for codes outside the nine listed.
             */
            private byte[] error = null;
            // 错误码, 错误码选候选项
            public byte[] getErrorAsBin() {
                return this.error;
            }
            public String getErrorAsStr() {
                if (this.error == null) return null;
                return Arrays.toString(this.error);
            }
            public String getErrorAsHex() {
                if (this.error == null) return null;
                return Util.bytes2HexString(this.error);
            }
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            // 错误码, 错误码选候选项
            public String getErrorCn() {
                if (this.error == null) return null;
                // The first code is the only one labelled as no error. Any other matched code, or
                // an unmatched one, means the caller should not treat the body as a success.
                if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
                if ("3034".equals(Util.bytes2HexString(this.error))) return "公钥不符合编码规则";
                if ("3036".equals(Util.bytes2HexString(this.error))) return "无效的算法标识";
                if ("3037".equals(Util.bytes2HexString(this.error))) return "无效的附加标识";
                if ("3130".equals(Util.bytes2HexString(this.error))) return "密钥奇偶校验错误";
                if ("3135".equals(Util.bytes2HexString(this.error))) return "输入数据错";
                if ("3437".equals(Util.bytes2HexString(this.error))) return "DSP 错误";
                if ("3736".equals(Util.bytes2HexString(this.error))) return "密钥块长度错误";
                if ("3830".equals(Util.bytes2HexString(this.error))) return "输入数据长度错误";
                return null;
            }

            // 错误码, 错误码选候选项
            public Integer getErrorOptionIndex() {
                if (this.error == null) return null;
                // Up to nine hex conversions may run before a match is found, because each branch
                // converts the bytes again.
                if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
                if ("3034".equals(Util.bytes2HexString(this.error))) return 1;
                if ("3036".equals(Util.bytes2HexString(this.error))) return 2;
                if ("3037".equals(Util.bytes2HexString(this.error))) return 3;
                if ("3130".equals(Util.bytes2HexString(this.error))) return 4;
                if ("3135".equals(Util.bytes2HexString(this.error))) return 5;
                if ("3437".equals(Util.bytes2HexString(this.error))) return 6;
                if ("3736".equals(Util.bytes2HexString(this.error))) return 7;
                if ("3830".equals(Util.bytes2HexString(this.error))) return 8;
                return null;
            }

            private byte[] dataLen = null;
            // 后续数据长度
            public byte[] getDataLenAsBin() {
                return this.dataLen;
            }
            public String getDataLenAsStr() {
                if (this.dataLen == null) return null;
                return Arrays.toString(this.dataLen);
            }
            public String getDataLenAsHex() {
                if (this.dataLen == null) return null;
                return Util.bytes2HexString(this.dataLen);
            }
            public Data setDataLen(byte[] bytes) {
                this.dataLen = bytes;
                return this;
            }

            /**
             * Stored as given, and not checked against dataLen.
             */
            private byte[] cipherData = null;
            // 后续数据
            public byte[] getCipherDataAsBin() {
                return this.cipherData;
            }
            public String getCipherDataAsStr() {
                if (this.cipherData == null) return null;
                return Arrays.toString(this.cipherData);
            }
            public String getCipherDataAsHex() {
                if (this.cipherData == null) return null;
                return Util.bytes2HexString(this.cipherData);
            }
            public Data setCipherData(byte[] bytes) {
                this.cipherData = bytes;
                return this;
            }


            /**
             * Back-reference used by closeBuilding, mirroring the request body.
             */
            private Res wrapper = null;
            public Data(Res res) {
                this.wrapper = res;
            }

            // 构建结束, 返回包实体
            public Res closeBuilding() {
                return this.wrapper;
            }

            // 获取锅
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (this.error != null) {
                    soup.put("error", this.error);
                    // Present even for an unrecognised error code, in which case the value is
                    // null.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (this.dataLen != null) soup.put("dataLen", this.dataLen);
                if (this.cipherData != null) soup.put("cipherData", this.cipherData);
                return soup;
            }

            // 从锅中获取组件值, 补全
            public Data fullFromSoup(Map<String, Object> soup) {
                // Same contract as the request body: values must be PacketSection, and missing
                // keys keep the existing field values.
                if (soup.containsKey("error")) this.error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("dataLen")) this.dataLen = ((PacketSection) soup.get("dataLen")).getBytes();
                if (soup.containsKey("cipherData")) this.cipherData = ((PacketSection) soup.get("cipherData")).getBytes();
                return this;
            }
        }

        private byte[] length = null;
        // 响应报文长度
        public byte[] getLengthAsBin() {
            return this.length;
        }
        public String getLengthAsStr() {
            if (this.length == null) return null;
            return Arrays.toString(this.length);
        }
        public String getLengthAsHex() {
            if (this.length == null) return null;
            return Util.bytes2HexString(this.length);
        }
        public Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        private byte[] header = null;
        // 包头
        public byte[] getHeaderAsBin() {
            return this.header;
        }
        public String getHeaderAsStr() {
            if (this.header == null) return null;
            return Arrays.toString(this.header);
        }
        public String getHeaderAsHex() {
            if (this.header == null) return null;
            return Util.bytes2HexString(this.header);
        }
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        private byte[] command = null;
        // 响应报文命令
        public byte[] getCommandAsBin() {
            return this.command;
        }
        public String getCommandAsStr() {
            if (this.command == null) return null;
            return Arrays.toString(this.command);
        }
        public String getCommandAsHex() {
            if (this.command == null) return null;
            return Util.bytes2HexString(this.command);
        }
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        private Data data = null;
        // 报文体内容
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }
        // 另起一个新的builder
        public Data newDataBuilder() {
            return new Data(this);
        }
        // 获取已经构建的子组件builder
        public Data getData() {
            return this.data;
        }


        // 获取组件数据
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (this.length != null) soup.put("length", this.length);
            if (this.header != null) soup.put("header", this.header);
            // Same default-then-override order as the request, but with the response's own default
            // command bytes.
            soup.put("command", Util.hexString2Bytes("3742"));
            if (this.command != null) soup.put("command", this.command);
            if (this.data != null) soup.put("data", this.data.toSoup());
            return soup;
        }

        // 从数据填充组件, 补全报文
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) this.length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) this.header = ((PacketSection) soup.get("header")).getBytes();
            // Overwrites any previously set command with the default unless the map supplies one.
            this.command = Util.hexString2Bytes("3742");
            if (soup.containsKey("command")) this.command = ((PacketSection) soup.get("command")).getBytes();
            // Replaces the stored body with a newly filled Data tied to this Res.
            if (soup.containsKey("data")) this.data = new Data(this).fullFromSoup((Map) soup.get("data"));
            return this;
        }
    }
}
