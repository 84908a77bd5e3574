/*
 * Models one request/response exchange as two mutable holders of raw byte fields, Req and Res,
 * each with a nested Data body. A caller fills a message through chained setters: buildData on the
 * outer object, then Data setters, then closeBuilding back to the outer object. toSoup flattens
 * the message into nested HashMaps keyed by field name, with byte arrays as values. Fields with a
 * fixed set of codes also get an extra "$option" index entry. fullFromSoup goes the other way,
 * reading a map whose values are PacketSection objects and keeping their bytes. The command and
 * tail separator fall back to fixed hex constants when absent.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
提供受LMK 保护的RSA/SM2密钥通过主密钥加密的被EDK 加密的密钥密文，转换为公钥保护的密钥密文。
*/
public class DTO69 {
    /**
     * Request side of the exchange; it holds the frame fields (length, header, command) and at
     * most one attached Data body that is serialised with it.
     */
    public static class Req {
        /**
         * Body of the request; every field is a raw byte array left null until set, and null
         * fields are left out of toSoup.
         */
        public static class Data {
            private byte[] alg = null;
            private byte[] fillKey = null;
            private byte[] privateKeyTag = null;
            private byte[] privateKeyLength = null;
            private byte[] privateKey = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] dEK = null;
            private byte[] algorithmKey1 = null;
            private byte[] encryAlgorithm1 = null;
            private byte[] algorithmKey2 = null;
            private byte[] encryAlgorithm2 = null;
            /**
             * Trailer separator; toSoup and fullFromSoup both fall back to a fixed hex constant
             * when this is null or absent from the map.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Back-reference used only by closeBuilding, so a chain of setters can return to the
             * owning Req.
             */
            private Req wrapper = null;

            /**
             * Creating a Data does not attach it to the wrapper; only Req.buildData stores it
             * where Req.toSoup will find it.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getAlgAsBin() {
                return alg;
            }

            /**
             * Arrays.toString gives a decimal list of signed byte values, not text; for example a
             * one-byte array holding 0x30 prints as "[48]".
             */
            public String getAlgAsStr() {
                if (alg == null)
                    return null;
                return Arrays.toString(alg);
            }

            /**
             * Hex view via Util; the code-lookup methods below compare against this same hex form.
             */
            public String getAlgAsHex() {
                if (alg == null)
                    return null;
                return Util.bytes2HexString(alg);
            }

            /**
             * Stores the caller's array reference as is, so later changes to that array show up in
             * this field and in toSoup output.
             */
            public Data setAlg(byte[] bytes) {
                alg = bytes;
                return this;
            }

            /**
             * Maps the code to a label: hex "30" gives "RSA" and hex "31" gives "SM2"; any other
             * value, including a longer array, gives null.
             */
            public String getAlgCn() {
                if (alg == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(alg)))
                    return "RSA";
                if ("31".equals(Util.bytes2HexString(alg)))
                    return "SM2";
                return null;
            }

            /**
             * Enum ordinals line up with getAlgOptionIndex: OPVRSA is 0 and OPVSM2 is 1, so
             * options()[index] recovers the constant.
             */
            public enum AlgOptions {OPVRSA(Util.hexString2Bytes("30")), OPVSM2(Util.hexString2Bytes("31"));
                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the enum's own array, shared by all callers; passing it to setAlg and
                 * then changing it would change the constant.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Returns the position of the code in AlgOptions; for example alg in hex "31" yields
             * 1. An unknown code yields null, which toSoup still stores under "alg$option".
             */
            public Integer getAlgOptionIndex() {
                if (alg == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(alg)))
                    return 0;
                if ("31".equals(Util.bytes2HexString(alg)))
                    return 1;
                return null;
            }

            public byte[] getFillKeyAsBin() {
                return fillKey;
            }

            public String getFillKeyAsStr() {
                if (fillKey == null)
                    return null;
                return Arrays.toString(fillKey);
            }

            public String getFillKeyAsHex() {
                if (fillKey == null)
                    return null;
                return Util.bytes2HexString(fillKey);
            }

            public Data setFillKey(byte[] bytes) {
                fillKey = bytes;
                return this;
            }

            /**
             * Same lookup pattern as getAlgCn: hex "30" and "31" map to the two padding
             * descriptions, and anything else maps to null.
             */
            public String getFillKeyCn() {
                if (fillKey == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(fillKey)))
                    return "数据长度必须等于密钥长度(DER对应的数据长度)";
                if ("31".equals(Util.bytes2HexString(fillKey)))
                    return "PKCS#1 v1.5 填充方式";
                return null;
            }

            /**
             * Constant order matches getFillKeyOptionIndex: the exact-length option is 0 and the
             * PKCS#1 v1.5 option is 1.
             */
            public enum FillKeyOptions {OPV数据长度必须等于密钥长度DER对应的数据长度(Util.hexString2Bytes("30")), OPVPKCS1v15填充方式(Util.hexString2Bytes("31"));
                private byte[] bin;

                FillKeyOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Index into FillKeyOptions for the current fillKey, or null when it is unset or not
             * one of the two codes.
             */
            public Integer getFillKeyOptionIndex() {
                if (fillKey == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(fillKey)))
                    return 0;
                if ("31".equals(Util.bytes2HexString(fillKey)))
                    return 1;
                return null;
            }

            /**
             * Plain byte field with no code table, so it gets no "$option" entry in toSoup.
             */
            public byte[] getPrivateKeyTagAsBin() {
                return privateKeyTag;
            }

            public String getPrivateKeyTagAsStr() {
                if (privateKeyTag == null)
                    return null;
                return Arrays.toString(privateKeyTag);
            }

            public String getPrivateKeyTagAsHex() {
                if (privateKeyTag == null)
                    return null;
                return Util.bytes2HexString(privateKeyTag);
            }

            public Data setPrivateKeyTag(byte[] bytes) {
                privateKeyTag = bytes;
                return this;
            }

            /**
             * Length field stored as given; nothing here checks it against privateKey's actual
             * size.
             */
            public byte[] getPrivateKeyLengthAsBin() {
                return privateKeyLength;
            }

            public String getPrivateKeyLengthAsStr() {
                if (privateKeyLength == null)
                    return null;
                return Arrays.toString(privateKeyLength);
            }

            public String getPrivateKeyLengthAsHex() {
                if (privateKeyLength == null)
                    return null;
                return Util.bytes2HexString(privateKeyLength);
            }

            public Data setPrivateKeyLength(byte[] bytes) {
                privateKeyLength = bytes;
                return this;
            }

            public byte[] getPrivateKeyAsBin() {
                return privateKey;
            }

            public String getPrivateKeyAsStr() {
                if (privateKey == null)
                    return null;
                return Arrays.toString(privateKey);
            }

            public String getPrivateKeyAsHex() {
                if (privateKey == null)
                    return null;
                return Util.bytes2HexString(privateKey);
            }

            public Data setPrivateKey(byte[] bytes) {
                privateKey = bytes;
                return this;
            }

            /**
             * Not cross-checked with infoData; the caller must keep the two consistent.
             */
            public byte[] getDataLengthAsBin() {
                return dataLength;
            }

            public String getDataLengthAsStr() {
                if (dataLength == null)
                    return null;
                return Arrays.toString(dataLength);
            }

            public String getDataLengthAsHex() {
                if (dataLength == null)
                    return null;
                return Util.bytes2HexString(dataLength);
            }

            public Data setDataLength(byte[] bytes) {
                dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (infoData == null)
                    return null;
                return Arrays.toString(infoData);
            }

            public String getInfoDataAsHex() {
                if (infoData == null)
                    return null;
                return Util.bytes2HexString(infoData);
            }

            public Data setInfoData(byte[] bytes) {
                infoData = bytes;
                return this;
            }

            /**
             * The field is named dEK, but its map key is "DEK" in both toSoup and fullFromSoup.
             */
            public byte[] getDEKAsBin() {
                return dEK;
            }

            public String getDEKAsStr() {
                if (dEK == null)
                    return null;
                return Arrays.toString(dEK);
            }

            public String getDEKAsHex() {
                if (dEK == null)
                    return null;
                return Util.bytes2HexString(dEK);
            }

            public Data setDEK(byte[] bytes) {
                dEK = bytes;
                return this;
            }

            /**
             * The map key for this field is "AlgorithmKey1", capitalised unlike the field name;
             * both conversions must keep the same spelling.
             */
            public byte[] getAlgorithmKey1AsBin() {
                return algorithmKey1;
            }

            public String getAlgorithmKey1AsStr() {
                if (algorithmKey1 == null)
                    return null;
                return Arrays.toString(algorithmKey1);
            }

            public String getAlgorithmKey1AsHex() {
                if (algorithmKey1 == null)
                    return null;
                return Util.bytes2HexString(algorithmKey1);
            }

            public Data setAlgorithmKey1(byte[] bytes) {
                algorithmKey1 = bytes;
                return this;
            }

            public byte[] getEncryAlgorithm1AsBin() {
                return encryAlgorithm1;
            }

            public String getEncryAlgorithm1AsStr() {
                if (encryAlgorithm1 == null)
                    return null;
                return Arrays.toString(encryAlgorithm1);
            }

            public String getEncryAlgorithm1AsHex() {
                if (encryAlgorithm1 == null)
                    return null;
                return Util.bytes2HexString(encryAlgorithm1);
            }

            public Data setEncryAlgorithm1(byte[] bytes) {
                encryAlgorithm1 = bytes;
                return this;
            }

            /**
             * Hex "30" maps to "3DES" and hex "31" maps to "SM4"; other values map to null.
             */
            public String getEncryAlgorithm1Cn() {
                if (encryAlgorithm1 == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm1)))
                    return "3DES";
                if ("31".equals(Util.bytes2HexString(encryAlgorithm1)))
                    return "SM4";
                return null;
            }

            /**
             * Ordinals match getEncryAlgorithm1OptionIndex: OPV3DES is 0 and OPVSM4 is 1.
             */
            public enum EncryAlgorithm1Options {OPV3DES(Util.hexString2Bytes("30")), OPVSM4(Util.hexString2Bytes("31"));
                private byte[] bin;

                EncryAlgorithm1Options(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Index of encryAlgorithm1 within EncryAlgorithm1Options, or null when it is unset or
             * unrecognised.
             */
            public Integer getEncryAlgorithm1OptionIndex() {
                if (encryAlgorithm1 == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm1)))
                    return 0;
                if ("31".equals(Util.bytes2HexString(encryAlgorithm1)))
                    return 1;
                return null;
            }

            public byte[] getAlgorithmKey2AsBin() {
                return algorithmKey2;
            }

            public String getAlgorithmKey2AsStr() {
                if (algorithmKey2 == null)
                    return null;
                return Arrays.toString(algorithmKey2);
            }

            public String getAlgorithmKey2AsHex() {
                if (algorithmKey2 == null)
                    return null;
                return Util.bytes2HexString(algorithmKey2);
            }

            public Data setAlgorithmKey2(byte[] bytes) {
                algorithmKey2 = bytes;
                return this;
            }

            public byte[] getEncryAlgorithm2AsBin() {
                return encryAlgorithm2;
            }

            public String getEncryAlgorithm2AsStr() {
                if (encryAlgorithm2 == null)
                    return null;
                return Arrays.toString(encryAlgorithm2);
            }

            public String getEncryAlgorithm2AsHex() {
                if (encryAlgorithm2 == null)
                    return null;
                return Util.bytes2HexString(encryAlgorithm2);
            }

            public Data setEncryAlgorithm2(byte[] bytes) {
                encryAlgorithm2 = bytes;
                return this;
            }

            /**
             * Hex "30" maps to "ECB" and hex "31" maps to "CBC"; other values map to null.
             */
            public String getEncryAlgorithm2Cn() {
                if (encryAlgorithm2 == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm2)))
                    return "ECB";
                if ("31".equals(Util.bytes2HexString(encryAlgorithm2)))
                    return "CBC";
                return null;
            }

            /**
             * Ordinals match getEncryAlgorithm2OptionIndex: OPVECB is 0 and OPVCBC is 1.
             */
            public enum EncryAlgorithm2Options {OPVECB(Util.hexString2Bytes("30")), OPVCBC(Util.hexString2Bytes("31"));
                private byte[] bin;

                EncryAlgorithm2Options(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Index of encryAlgorithm2 within EncryAlgorithm2Options, or null when it is unset or
             * unrecognised.
             */
            public Integer getEncryAlgorithm2OptionIndex() {
                if (encryAlgorithm2 == null)
                    return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm2)))
                    return 0;
                if ("31".equals(Util.bytes2HexString(encryAlgorithm2)))
                    return 1;
                return null;
            }

            /**
             * Returns only what was set or read; the fixed default is applied in toSoup and
             * fullFromSoup, not here, so this can still be null.
             */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null)
                    return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null)
                    return null;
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
                if (tail == null)
                    return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null)
                    return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends a Data setter chain and hands back the owning Req for further chaining.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh map on each call; the values are the live field arrays, not copies,
             * so mutating them afterwards changes this object.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // Coded fields add a sibling key ending in "$option" holding the index from the
                // matching lookup method.
                if (alg != null) {
                    soup.put("alg", alg);
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (fillKey != null) {
                    soup.put("fillKey", fillKey);
                    soup.put("fillKey$option", getFillKeyOptionIndex());
                }
                if (privateKeyTag != null)
                    soup.put("privateKeyTag", privateKeyTag);
                if (privateKeyLength != null)
                    soup.put("privateKeyLength", privateKeyLength);
                if (privateKey != null)
                    soup.put("privateKey", privateKey);
                if (dataLength != null)
                    soup.put("dataLength", dataLength);
                if (infoData != null)
                    soup.put("infoData", infoData);
                // Key case differs from the field name; any reader of this map must use "DEK".
                if (dEK != null)
                    soup.put("DEK", dEK);
                if (algorithmKey1 != null)
                    soup.put("AlgorithmKey1", algorithmKey1);
                if (encryAlgorithm1 != null) {
                    soup.put("EncryAlgorithm1", encryAlgorithm1);
                    soup.put("EncryAlgorithm1$option", getEncryAlgorithm1OptionIndex());
                }
                if (algorithmKey2 != null)
                    soup.put("AlgorithmKey2", algorithmKey2);
                if (encryAlgorithm2 != null) {
                    soup.put("EncryAlgorithm2", encryAlgorithm2);
                    soup.put("EncryAlgorithm2$option", getEncryAlgorithm2OptionIndex());
                }
                // The default is written first and then overwritten when tailSep is set, so the
                // map has a "tailSep" entry even when the field is null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null)
                    soup.put("tailSep", tailSep);
                if (tail != null)
                    soup.put("tail", tail);
                return soup;
            }

            /**
             * Expects every present value to be a PacketSection; a map from toSoup holds byte
             * arrays and would throw ClassCastException here. Fields whose keys are absent keep
             * their earlier values, and "$option" keys are ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("alg"))
                    alg = ((PacketSection) soup.get("alg")).getBytes();
                if (soup.containsKey("fillKey"))
                    fillKey = ((PacketSection) soup.get("fillKey")).getBytes();
                if (soup.containsKey("privateKeyTag"))
                    privateKeyTag = ((PacketSection) soup.get("privateKeyTag")).getBytes();
                if (soup.containsKey("privateKeyLength"))
                    privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
                if (soup.containsKey("privateKey"))
                    privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                if (soup.containsKey("dataLength"))
                    dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                if (soup.containsKey("infoData"))
                    infoData = ((PacketSection) soup.get("infoData")).getBytes();
                if (soup.containsKey("DEK"))
                    dEK = ((PacketSection) soup.get("DEK")).getBytes();
                if (soup.containsKey("AlgorithmKey1"))
                    algorithmKey1 = ((PacketSection) soup.get("AlgorithmKey1")).getBytes();
                if (soup.containsKey("EncryAlgorithm1"))
                    encryAlgorithm1 = ((PacketSection) soup.get("EncryAlgorithm1")).getBytes();
                if (soup.containsKey("AlgorithmKey2"))
                    algorithmKey2 = ((PacketSection) soup.get("AlgorithmKey2")).getBytes();
                if (soup.containsKey("EncryAlgorithm2"))
                    encryAlgorithm2 = ((PacketSection) soup.get("EncryAlgorithm2")).getBytes();
                // Reset to the default before the lookup, so a reused Data drops any earlier
                // tailSep when the map lacks that key.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep"))
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail"))
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }

        /**
         * Outer frame fields; command has a fixed default, while length and header have none.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null)
                return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null)
                return null;
            return Util.bytes2HexString(length);
        }

        /**
         * Like the Data setters, this keeps the caller's array reference; nothing derives length
         * from the body.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null)
                return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null)
                return null;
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
            if (command == null)
                return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null)
                return null;
            return Util.bytes2HexString(command);
        }

        /**
         * Overrides the default command constant that toSoup and fullFromSoup otherwise use.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Replaces any earlier body with a new empty Data and attaches it, so earlier body fields
         * are discarded.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data that is not attached to this Req; its fields never reach Req.toSoup, and
         * there is no setter to attach it later.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return data;
        }

        /**
         * Produces a two-level map: the frame fields at the top and the body's own toSoup map
         * nested under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null)
                soup.put("length", length);
            if (header != null)
                soup.put("header", header);
            // Default request command, used only when the command field is null.
            soup.put("command", Util.hexString2Bytes("3639"));
            if (command != null)
                soup.put("command", command);
            // With no attached body, the "data" key is left out entirely instead of mapping to an
            // empty map.
            if (data != null)
                soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Reads frame fields from PacketSection values and rebuilds the body from the nested map
         * under "data". Without that key, the earlier data object is kept.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length"))
                length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header"))
                header = ((PacketSection) soup.get("header")).getBytes();
            // Command falls back to the request default whenever the map has no "command" key.
            command = Util.hexString2Bytes("3639");
            if (soup.containsKey("command"))
                command = ((PacketSection) soup.get("command")).getBytes();
            // The nested value is cast to a raw Map and parsed into a new Data, which replaces any
            // body built earlier.
            if (soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map) soup.get("data"));
            return this;
        }
    }

    /**
     * Response side of the exchange; same frame and body layout as Req, but its default command
     * constant is different.
     */
    public static class Res {
        public static class Data {
            /**
             * Returned status code; getErrorCn and getErrorOptionIndex interpret it as a two-byte
             * hex code.
             */
            private byte[] error = null;
            private byte[] keyLen = null;
            private byte[] key = null;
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
                if (error == null)
                    return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null)
                    return null;
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Looks up the error's hex form in the same fixed table as ErrorOptions; for example
             * "3030" gives the no-error label. Unknown codes give null, not an error.
             */
            public String getErrorCn() {
                if (error == null)
                    return null;
                if ("3030".equals(Util.bytes2HexString(error)))
                    return "无错误";
                if ("3034".equals(Util.bytes2HexString(error)))
                    return "公钥不符合编码规则";
                if ("3035".equals(Util.bytes2HexString(error)))
                    return "无效的对称密钥类型";
                if ("3036".equals(Util.bytes2HexString(error)))
                    return "无效的加密标识";
                if ("3037".equals(Util.bytes2HexString(error)))
                    return "无效的附加模式标识";
                if ("3130".equals(Util.bytes2HexString(error)))
                    return "密钥奇偶校验错误";
                if ("3133".equals(Util.bytes2HexString(error)))
                    return "LMK 错误";
                if ("3135".equals(Util.bytes2HexString(error)))
                    return "输入数据错";
                if ("3437".equals(Util.bytes2HexString(error)))
                    return "DSP 错误";
                if ("3736".equals(Util.bytes2HexString(error)))
                    return "密钥块长度错误";
                if ("3830".equals(Util.bytes2HexString(error)))
                    return "输入数据长度错误";
                return null;
            }

            /**
             * Constant order is the index order used by getErrorOptionIndex: the no-error constant
             * is 0 and the input-length constant is 10. Keep both in step when adding a code.
             */
            public enum ErrorOptions {OPV无错误(Util.hexString2Bytes("3030")), OPV公钥不符合编码规则(Util.hexString2Bytes("3034")), OPV无效的对称密钥类型(Util.hexString2Bytes("3035")), OPV无效的加密标识(Util.hexString2Bytes("3036")), OPV无效的附加模式标识(Util.hexString2Bytes("3037")), OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")), OPVLMK错误(Util.hexString2Bytes("3133")), OPV输入数据错(Util.hexString2Bytes("3135")), OPVDSP错误(Util.hexString2Bytes("3437")), OPV密钥块长度错误(Util.hexString2Bytes("3736")), OPV输入数据长度错误(Util.hexString2Bytes("3830")), ;
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Linear comparison over eleven codes; for example an error in hex "3133" returns 6,
             * which is OPVLMK错误's ordinal.
             */
            public Integer getErrorOptionIndex() {
                if (error == null)
                    return null;
                if ("3030".equals(Util.bytes2HexString(error)))
                    return 0;
                if ("3034".equals(Util.bytes2HexString(error)))
                    return 1;
                if ("3035".equals(Util.bytes2HexString(error)))
                    return 2;
                if ("3036".equals(Util.bytes2HexString(error)))
                    return 3;
                if ("3037".equals(Util.bytes2HexString(error)))
                    return 4;
                if ("3130".equals(Util.bytes2HexString(error)))
                    return 5;
                if ("3133".equals(Util.bytes2HexString(error)))
                    return 6;
                if ("3135".equals(Util.bytes2HexString(error)))
                    return 7;
                if ("3437".equals(Util.bytes2HexString(error)))
                    return 8;
                if ("3736".equals(Util.bytes2HexString(error)))
                    return 9;
                if ("3830".equals(Util.bytes2HexString(error)))
                    return 10;
                return null;
            }

            /**
             * Length of the returned key as raw bytes; not checked against key.
             */
            public byte[] getKeyLenAsBin() {
                return keyLen;
            }

            public String getKeyLenAsStr() {
                if (keyLen == null)
                    return null;
                return Arrays.toString(keyLen);
            }

            public String getKeyLenAsHex() {
                if (keyLen == null)
                    return null;
                return Util.bytes2HexString(keyLen);
            }

            /**
             * Stores the array reference without copying or checking its length.
             */
            public Data setKeyLen(byte[] bytes) {
                keyLen = bytes;
                return this;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null)
                    return null;
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null)
                    return null;
                return Util.bytes2HexString(key);
            }

            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null)
                    return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null)
                    return null;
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
                if (tail == null)
                    return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null)
                    return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends a response Data setter chain and returns the owning Res.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Same rules as the request body's toSoup: null fields are skipped, error gets an
             * "error$option" index, and tailSep falls back to the fixed constant.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (keyLen != null)
                    soup.put("keyLen", keyLen);
                if (key != null)
                    soup.put("key", key);
                // Placed before the optional override so a "tailSep" entry is present even when
                // the field was never set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null)
                    soup.put("tailSep", tailSep);
                if (tail != null)
                    soup.put("tail", tail);
                return soup;
            }

            /**
             * Values must be PacketSection objects; keys that are absent leave their fields
             * untouched, except tailSep, which returns to its default.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error"))
                    error = ((PacketSection) soup.get("error")).getBytes();
                if (soup.containsKey("keyLen"))
                    keyLen = ((PacketSection) soup.get("keyLen")).getBytes();
                if (soup.containsKey("key"))
                    key = ((PacketSection) soup.get("key")).getBytes();
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep"))
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail"))
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }

        /**
         * Response frame fields; command defaults to a constant that differs from the request's.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null)
                return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null)
                return null;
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
            if (header == null)
                return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null)
                return null;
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
            if (command == null)
                return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null)
                return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Attaches a new empty body and drops any earlier one; the body's setters then feed
         * Res.toSoup.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Detached builder: its fields are not reachable from this Res's getData or toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Two-level map like Req.toSoup; the body map sits under "data" only when a body is
         * attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null)
                soup.put("length", length);
            if (header != null)
                soup.put("header", header);
            // Default response command, replaced when the command field is set.
            soup.put("command", Util.hexString2Bytes("3641"));
            if (command != null)
                soup.put("command", command);
            if (data != null)
                soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Mirror of Req.fullFromSoup, using the response command default and the response Data
         * parser.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length"))
                length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header"))
                header = ((PacketSection) soup.get("header")).getBytes();
            // Reset before the lookup, so a reused Res reverts to the default command when the map
            // has none.
            command = Util.hexString2Bytes("3641");
            if (soup.containsKey("command"))
                command = ((PacketSection) soup.get("command")).getBytes();
            // The raw Map cast is unchecked; the nested values must again be PacketSection
            // objects, or Data.fullFromSoup throws ClassCastException.
            if (soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map) soup.get("data"));
            return this;
        }
    }
}
