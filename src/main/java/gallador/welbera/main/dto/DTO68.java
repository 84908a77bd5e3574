/*
 * Models the request and response messages of one command as byte-array sections, and converts
 * them to and from string-keyed maps called soups. Req and Res each hold length, header and
 * command sections plus a nested Data body. buildData attaches a Data to its wrapper and
 * closeBuilding returns to that wrapper, so setters can be chained from header to body and back.
 * toSoup walks from the wrapper into Data, writing only non-null fields and filling default bytes
 * for command and tailSep. fullFromSoup reads a decoded map whose leaf values are PacketSection
 * objects. Coded fields also get an option index and a Chinese label, both found by comparing
 * their hex text with fixed codes.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the request type Req and the response type Res, whose
 * nested Data classes share a name but are distinct types.
 */
public class DTO68 {

    /**
     * Request side: a wrapper over the header sections and at most one attached Data body, which
     * toSoup nests under the key "data".
     */
    public static class Req {
        /**
         * Each section is kept as the exact array passed to its setter or taken from a
         * PacketSection; null means the section is absent and its key is left out of toSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Set only by buildData or by fullFromSoup; a Data made by newDataBuilder never lands
         * here, so its fields do not reach toSoup.
         */
        private Data data = null;

        //getters and setters
        public byte[] getLengthAsBin() {
            // Returns the stored array itself, so writing into it changes what toSoup later emits.
            return length;
        }

        public String getLengthAsStr() {
            // Gives the signed decimal list form from Arrays.toString, for example bytes {1, -2}
            // become "[1, -2]"; a null section yields null rather than the text "null".
            if (null == length) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            // Hex text comes from Util.bytes2HexString; the Cn and OptionIndex lookups in Data
            // compare against this same form.
            if (null == length) return null;
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] value) {
            // Stores the reference without copying and returns this, so calls chain as
            // req.setLength(a).setHeader(b).
            length = value;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) return null;
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] value) {
            header = value;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) return null;
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] value) {
            // A null here does not drop the key: toSoup falls back to its default command bytes.
            command = value;
            return this;
        }

        public Data buildData() {
            // Each call makes a fresh Data and replaces any earlier one, so values set on a
            // previous Data are no longer emitted.
            data = new Data(this); //关联
            return data; //返回 Data对象 方便初始化Data内的字段
        }

        public Data newDataBuilder() {
            // Unlike buildData, the new Data is not stored; its closeBuilding still returns this
            // Req, but getData and toSoup never see it.
            return new Data(this);
        }

        public Data getData() {
            // Null until buildData, or fullFromSoup with a "data" key, has run.
            return data;
        }

        //功能：获取当前的Map数据
        //返回：当前的Map数据
        public Map<String, Object> toSoup() {
            // A HashMap, so key order is not kept; consumers must look sections up by name.
            Map<String, Object> source = new HashMap<>();
            if (null != length) {
                source.put("length", length);
            }
            if (null != header) {
                source.put("header", header);
            }
            // The default is written first and then overwritten when command is set, so the
            // "command" key is present in every result.
            source.put("command", Util.hexString2Bytes("3638"));
            if (null != command) {
                source.put("command", command);
            }
            // The body is nested as its own map from Data.toSoup rather than flattened into this
            // one.
            if (null != data) {
                source.put("data", data.toSoup());
            }
            return source;
        }

        //功能：从一个Map中批量初始化值
        //参数说明：soup 是解码后的Map
        //返回：当前Req对象
        public Req fullFromSoup(Map<String, Object> soup) {
            // Each present value must be a PacketSection or the cast throws ClassCastException; a
            // key that is absent leaves the current field untouched rather than clearing it.
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Unlike length and header, command is reset to the default before the check, so a map
            // without "command" replaces any earlier value.
            this.command = Util.hexString2Bytes("3638");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // The "data" value is cast unchecked to a nested map, and a new Data replaces the
                // old one, so body fields missing from the map are not kept from before.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        /**
         * Request body: thirteen byte-array fields plus a back reference to its Req; four of them
         * (alg, fillKey, encryAlgorithm1, encryAlgorithm2) take one of two coded values described
         * by the enums below.
         */
        public static class Data {
            // Options for AlgOptions
            public enum AlgOptions {
                /**
                 * Declaration order matters: each constant's ordinal equals the index
                 * getAlgOptionIndex returns for its bytes, and its bytes match the hex codes
                 * tested in getAlgCn.
                 */
                OPVRSA(Util.hexString2Bytes("30")),
                OPVSM2(Util.hexString2Bytes("31"));

                private byte[] bin;

                /**
                 * Returns the constant's own array, the same instance for every caller.
                 */
                public byte[] getBin() {
                    return bin;
                }

                /**
                 * Runs once per constant with the bytes Util.hexString2Bytes produced from its
                 * literal.
                 */
                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }
            }

            // Options for FillKeyOptions
            public enum FillKeyOptions {
                /**
                 * Same ordinal rule as AlgOptions: ordinal 0 carries the "30" code and ordinal 1
                 * the "31" code that getFillKeyOptionIndex maps.
                 */
                OPV数据长度必须等于密钥长度DER对应的数据长度(Util.hexString2Bytes("30")),
                OPVPKCS1v15填充方式(Util.hexString2Bytes("31"));

                private byte[] bin;

                public byte[] getBin() {
                    return bin;
                }

                FillKeyOptions(byte[] bin) {
                    this.bin = bin;
                }
            }

            // Options for EncryAlgorithm1Options
            public enum EncryAlgorithm1Options {
                /**
                 * Ordinals 0 and 1 line up with the indices from getEncryAlgorithm1OptionIndex.
                 */
                OPV3DES(Util.hexString2Bytes("30")),
                OPVSM4(Util.hexString2Bytes("31"));

                private byte[] bin;

                public byte[] getBin() {
                    return bin;
                }

                EncryAlgorithm1Options(byte[] bin) {
                    this.bin = bin;
                }
            }

            // Options for EncryAlgorithm2Options
            public enum EncryAlgorithm2Options {
                /**
                 * Ordinals 0 and 1 line up with the indices from getEncryAlgorithm2OptionIndex.
                 */
                OPVECB(Util.hexString2Bytes("30")),
                OPVCBC(Util.hexString2Bytes("31"));

                private byte[] bin;

                public byte[] getBin() {
                    return bin;
                }

                EncryAlgorithm2Options(byte[] bin) {
                    this.bin = bin;
                }
            }

            /**
             * Body sections in the order fullFromSoup reads them; null marks a section as absent,
             * except tailSep, which toSoup fills with a default.
             */
            private byte[] dEK = null;
            private byte[] infoDataLen = null;
            private byte[] infoData = null;
            private byte[] alg = null;
            private byte[] fillKey = null;
            private byte[] publicKeyLen = null;
            private byte[] publicKey = null;
            private byte[] algorithmKey1 = null;
            private byte[] encryAlgorithm1 = null;
            private byte[] algorithmKey2 = null;
            private byte[] encryAlgorithm2 = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set once in the constructor and read only by closeBuilding.
             */
            private Req wrapper = null;

            /**
             * Taking the owning Req is what lets closeBuilding end a chain of Data setters back on
             * the wrapper.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            //getters and setters
            public byte[] getDEKAsBin() {
                return dEK;
            }

            public String getDEKAsStr() {
                if (null == dEK) return null;
                return Arrays.toString(dEK);
            }

            public String getDEKAsHex() {
                if (null == dEK) return null;
                return Util.bytes2HexString(dEK);
            }

            public Data setDEK(byte[] value) {
                // Stores the reference and returns this Data, so body setters chain until
                // closeBuilding.
                dEK = value;
                return this;
            }

            public byte[] getInfoDataLenAsBin() {
                return infoDataLen;
            }

            public String getInfoDataLenAsStr() {
                if (null == infoDataLen) return null;
                return Arrays.toString(infoDataLen);
            }

            public String getInfoDataLenAsHex() {
                if (null == infoDataLen) return null;
                return Util.bytes2HexString(infoDataLen);
            }

            public Data setInfoDataLen(byte[] value) {
                // Stored as given; nothing in this class compares it with infoData.
                infoDataLen = value;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return infoData;
            }

            public String getInfoDataAsStr() {
                if (null == infoData) return null;
                return Arrays.toString(infoData);
            }

            public String getInfoDataAsHex() {
                if (null == infoData) return null;
                return Util.bytes2HexString(infoData);
            }

            public Data setInfoData(byte[] value) {
                infoData = value;
                return this;
            }

            public byte[] getAlgAsBin() {
                return alg;
            }

            public String getAlgAsStr() {
                if (null == alg) return null;
                return Arrays.toString(alg);
            }

            public String getAlgAsHex() {
                if (null == alg) return null;
                return Util.bytes2HexString(alg);
            }

            public Data setAlg(byte[] value) {
                alg = value;
                return this;
            }

            public String getAlgCn() {
                // Matches the whole hex text of alg, so a one-byte array with hex "30" gives "RSA"
                // and "31" gives "SM2"; any other content or length, such as two bytes, gives
                // null.
                if (null == alg) return null;
                if ("30".equals(Util.bytes2HexString(alg))) return "RSA";
                if ("31".equals(Util.bytes2HexString(alg))) return "SM2";
                return null;
            }

            public Integer getAlgOptionIndex() {
                // Returns the AlgOptions ordinal for the code: bytes with hex "31" give 1,
                // matching OPVSM2; unknown codes give null, which toSoup still stores under
                // "alg$option".
                if (null == alg) return null;
                if ("30".equals(Util.bytes2HexString(alg))) return 0;
                if ("31".equals(Util.bytes2HexString(alg))) return 1;
                return null;
            }

            public byte[] getFillKeyAsBin() {
                return fillKey;
            }

            public String getFillKeyAsStr() {
                if (null == fillKey) return null;
                return Arrays.toString(fillKey);
            }

            public String getFillKeyAsHex() {
                if (null == fillKey) return null;
                return Util.bytes2HexString(fillKey);
            }

            public Data setFillKey(byte[] value) {
                fillKey = value;
                return this;
            }

            public String getFillKeyCn() {
                // Returns the Chinese label for the fill code, using the same whole-array hex
                // match as getAlgCn.
                if (null == fillKey) return null;
                if ("30".equals(Util.bytes2HexString(fillKey))) return "数据长度必须等于密钥长度(DER对应的数据长度)";
                if ("31".equals(Util.bytes2HexString(fillKey))) return "PKCS#1 v1.5 填充方式";
                return null;
            }

            public Integer getFillKeyOptionIndex() {
                // Index 0 or 1 follows FillKeyOptions order; any other code gives null.
                if (null == fillKey) return null;
                if ("30".equals(Util.bytes2HexString(fillKey))) return 0;
                if ("31".equals(Util.bytes2HexString(fillKey))) return 1;
                return null;
            }

            public byte[] getPublicKeyLenAsBin() {
                return publicKeyLen;
            }

            public String getPublicKeyLenAsStr() {
                if (null == publicKeyLen) return null;
                return Arrays.toString(publicKeyLen);
            }

            public String getPublicKeyLenAsHex() {
                if (null == publicKeyLen) return null;
                return Util.bytes2HexString(publicKeyLen);
            }

            public Data setPublicKeyLen(byte[] value) {
                // Stored without any comparison to publicKey, like infoDataLen.
                publicKeyLen = value;
                return this;
            }

            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }

            public String getPublicKeyAsStr() {
                if (null == publicKey) return null;
                return Arrays.toString(publicKey);
            }

            public String getPublicKeyAsHex() {
                if (null == publicKey) return null;
                return Util.bytes2HexString(publicKey);
            }

            public Data setPublicKey(byte[] value) {
                publicKey = value;
                return this;
            }

            public byte[] getAlgorithmKey1AsBin() {
                return algorithmKey1;
            }

            public String getAlgorithmKey1AsStr() {
                if (null == algorithmKey1) return null;
                return Arrays.toString(algorithmKey1);
            }

            public String getAlgorithmKey1AsHex() {
                if (null == algorithmKey1) return null;
                return Util.bytes2HexString(algorithmKey1);
            }

            public Data setAlgorithmKey1(byte[] value) {
                algorithmKey1 = value;
                return this;
            }

            public byte[] getEncryAlgorithm1AsBin() {
                return encryAlgorithm1;
            }

            public String getEncryAlgorithm1AsStr() {
                if (null == encryAlgorithm1) return null;
                return Arrays.toString(encryAlgorithm1);
            }

            public String getEncryAlgorithm1AsHex() {
                if (null == encryAlgorithm1) return null;
                return Util.bytes2HexString(encryAlgorithm1);
            }

            public Data setEncryAlgorithm1(byte[] value) {
                encryAlgorithm1 = value;
                return this;
            }

            public String getEncryAlgorithm1Cn() {
                // Two codes only: "30" is labelled "3DES" and "31" is labelled "SM4"; other hex
                // gives null.
                if (null == encryAlgorithm1) return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm1))) return "3DES";
                if ("31".equals(Util.bytes2HexString(encryAlgorithm1))) return "SM4";
                return null;
            }

            public Integer getEncryAlgorithm1OptionIndex() {
                // Returns 0 or 1 in EncryAlgorithm1Options order, so OPVSM4 bytes give 1.
                if (null == encryAlgorithm1) return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm1))) return 0;
                if ("31".equals(Util.bytes2HexString(encryAlgorithm1))) return 1;
                return null;
            }

            public byte[] getAlgorithmKey2AsBin() {
                return algorithmKey2;
            }

            public String getAlgorithmKey2AsStr() {
                if (null == algorithmKey2) return null;
                return Arrays.toString(algorithmKey2);
            }

            public String getAlgorithmKey2AsHex() {
                if (null == algorithmKey2) return null;
                return Util.bytes2HexString(algorithmKey2);
            }

            public Data setAlgorithmKey2(byte[] value) {
                algorithmKey2 = value;
                return this;
            }

            public byte[] getEncryAlgorithm2AsBin() {
                return encryAlgorithm2;
            }

            public String getEncryAlgorithm2AsStr() {
                if (null == encryAlgorithm2) return null;
                return Arrays.toString(encryAlgorithm2);
            }

            public String getEncryAlgorithm2AsHex() {
                if (null == encryAlgorithm2) return null;
                return Util.bytes2HexString(encryAlgorithm2);
            }

            public Data setEncryAlgorithm2(byte[] value) {
                encryAlgorithm2 = value;
                return this;
            }

            public String getEncryAlgorithm2Cn() {
                // Same scheme for the second field: "30" gives "ECB" and "31" gives "CBC".
                if (null == encryAlgorithm2) return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm2))) return "ECB";
                if ("31".equals(Util.bytes2HexString(encryAlgorithm2))) return "CBC";
                return null;
            }

            public Integer getEncryAlgorithm2OptionIndex() {
                if (null == encryAlgorithm2) return null;
                if ("30".equals(Util.bytes2HexString(encryAlgorithm2))) return 0;
                if ("31".equals(Util.bytes2HexString(encryAlgorithm2))) return 1;
                return null;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (null == tailSep) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (null == tailSep) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] value) {
                // Setting null does not remove the key from toSoup, which then writes its default
                // separator bytes.
                tailSep = value;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (null == tail) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (null == tail) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] value) {
                tail = value;
                return this;
            }

            //功能：关闭当前字段初始化流程，返回上一个对象
            //说明：使用这个方法的前提是：当前字段的上一层级结构是一个对象，而不是数组
            public Req closeBuilding() {
                // Ends a chain of body setters and hands back the owning Req, for example
                // req.buildData().setDEK(k).closeBuilding().toSoup().
                return wrapper;
            }

            //功能：获取当前的Map数据
            //返回：当前的Map数据
            public Map<String, Object> toSoup() {
                // Builds a flat map for the body; some keys are capitalised differently from the
                // fields (DEK, AlgorithmKey1, EncryAlgorithm1, AlgorithmKey2, EncryAlgorithm2),
                // and they are the same strings fullFromSoup looks up.
                Map<String, Object> source = new HashMap<>();
                if (null != dEK) {
                    source.put("DEK", dEK);
                }
                if (null != infoDataLen) {
                    source.put("infoDataLen", infoDataLen);
                }
                if (null != infoData) {
                    source.put("infoData", infoData);
                }
                if (null != alg) {
                    source.put("alg", alg);
                    // Each coded field also gets a companion key with "$option" appended that
                    // holds its option index; an unrecognised code stores a null value, which
                    // HashMap allows, so the key is still present.
                    source.put("alg$option", getAlgOptionIndex());
                }
                if (null != fillKey) {
                    source.put("fillKey", fillKey);
                    source.put("fillKey$option", getFillKeyOptionIndex());
                }
                if (null != publicKeyLen) {
                    source.put("publicKeyLen", publicKeyLen);
                }
                if (null != publicKey) {
                    source.put("publicKey", publicKey);
                }
                if (null != algorithmKey1) {
                    source.put("AlgorithmKey1", algorithmKey1);
                }
                if (null != encryAlgorithm1) {
                    source.put("EncryAlgorithm1", encryAlgorithm1);
                    source.put("EncryAlgorithm1$option", getEncryAlgorithm1OptionIndex());
                }
                if (null != algorithmKey2) {
                    source.put("AlgorithmKey2", algorithmKey2);
                }
                if (null != encryAlgorithm2) {
                    source.put("EncryAlgorithm2", encryAlgorithm2);
                    source.put("EncryAlgorithm2$option", getEncryAlgorithm2OptionIndex());
                }
                // As with command in Req, the default goes in first and a set tailSep overwrites
                // it, so "tailSep" is always present.
                source.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != tailSep) {
                    source.put("tailSep", tailSep);
                }
                if (null != tail) {
                    source.put("tail", tail);
                }
                return source;
            }

            //功能：从一个Map中批量初始化值
            //参数说明：soup 是解码后的Map
            //返回：当前Data对象
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("DEK")) {
                    // Same contract as Req.fullFromSoup: values must be PacketSection instances,
                    // and absent keys leave fields as they were.
                    this.dEK = ((PacketSection) soup.get("DEK")).getBytes();
                }
                if (soup.containsKey("infoDataLen")) {
                    this.infoDataLen = ((PacketSection) soup.get("infoDataLen")).getBytes();
                }
                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    // The "alg$option" companion key is not read; the index is recomputed from alg
                    // whenever it is asked for.
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if (soup.containsKey("fillKey")) {
                    this.fillKey = ((PacketSection) soup.get("fillKey")).getBytes();
                }
                if (soup.containsKey("publicKeyLen")) {
                    this.publicKeyLen = ((PacketSection) soup.get("publicKeyLen")).getBytes();
                }
                if (soup.containsKey("publicKey")) {
                    this.publicKey = ((PacketSection) soup.get("publicKey")).getBytes();
                }
                if (soup.containsKey("AlgorithmKey1")) {
                    this.algorithmKey1 = ((PacketSection) soup.get("AlgorithmKey1")).getBytes();
                }
                if (soup.containsKey("EncryAlgorithm1")) {
                    this.encryAlgorithm1 = ((PacketSection) soup.get("EncryAlgorithm1")).getBytes();
                }
                if (soup.containsKey("AlgorithmKey2")) {
                    this.algorithmKey2 = ((PacketSection) soup.get("AlgorithmKey2")).getBytes();
                }
                if (soup.containsKey("EncryAlgorithm2")) {
                    this.encryAlgorithm2 = ((PacketSection) soup.get("EncryAlgorithm2")).getBytes();
                }
                // tailSep is reset to the default before the check, so unlike the other body
                // fields it never keeps a value from before this call.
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
    }


    /**
     * Response side, shaped like Req but with its own default command bytes and a smaller Data
     * body.
     */
    public static class Res {
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;

        /**
         * Filled by buildData, or by fullFromSoup when the map has "data".
         */
        private Data data = null;

        //getters and setters
        public byte[] getLengthAsBin() {
            // Returns the stored array, not a copy.
            return length;
        }

        public String getLengthAsStr() {
            if (null == length) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (null == length) return null;
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] value) {
            length = value;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (null == header) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (null == header) return null;
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] value) {
            header = value;
            return this;
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (null == command) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (null == command) return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] value) {
            command = value;
            return this;
        }

        public Data buildData() {
            // Replaces any earlier Data on each call, as in Req.buildData.
            data = new Data(this); //关联
            return data; //返回 Data对象 方便初始化Data内的字段
        }

        public Data newDataBuilder() {
            // Returns a Data bound to this Res but not stored, so toSoup leaves it out.
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        //功能：获取当前的Map数据
        //返回：当前的Map数据
        public Map<String, Object> toSoup() {
            Map<String, Object> source = new HashMap<>();
            if (null != length) {
                source.put("length", length);
            }
            if (null != header) {
                source.put("header", header);
            }
            // The default command bytes for the response differ from the request's; the key is
            // written even when command is null.
            source.put("command", Util.hexString2Bytes("3639"));
            if (null != command) {
                source.put("command", command);
            }
            if (null != data) {
                source.put("data", data.toSoup());
            }
            return source;
        }

        //功能：从一个Map中批量初始化值
        //参数说明：soup 是解码后的Map
        //返回：当前Res对象
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Reset before the check, so a map without "command" leaves the default rather than an
            // older value.
            this.command = Util.hexString2Bytes("3639");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Unchecked cast to the nested body map; a fresh Data is built each time.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }

        /**
         * Response body: an error code, a key length, a key, and trailing separator and tail
         * sections.
         */
        public static class Data {
            // Options for ErrorOptions
            public enum ErrorOptions {
                /**
                 * Ten two-byte codes; ordinals 0 to 9 follow the order of the checks in getErrorCn
                 * and getErrorOptionIndex, so inserting a constant means updating both methods.
                 */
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

                public byte[] getBin() {
                    return bin;
                }

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
            }

            /**
             * error holds a two-byte code; keyLen and key are stored as received, with no check
             * between them.
             */
            private byte[] error = null;
            private byte[] keyLen = null;
            private byte[] key = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;

            public Data(Res wrapper) {
                // Binds the body to its Res so closeBuilding can return to it.
                this.wrapper = wrapper;
            }

            //getters and setters
            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (null == error) return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (null == error) return null;
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] value) {
                error = value;
                return this;
            }

            public String getErrorCn() {
                // Matches the full hex text of error against ten codes in turn and returns its
                // Chinese label; a one-byte value or any code not listed gives null.
                if (null == error) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if ("3034".equals(Util.bytes2HexString(error))) return "公钥不符合编码规则";
                if ("3036".equals(Util.bytes2HexString(error))) return "无效的加密标识";
                if ("3037".equals(Util.bytes2HexString(error))) return "无效的附加模式标识";
                if ("3130".equals(Util.bytes2HexString(error))) return "密钥奇偶校验错误";
                if ("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if ("3437".equals(Util.bytes2HexString(error))) return "DSP 错误";
                if ("3736".equals(Util.bytes2HexString(error))) return "密钥块长度错误";
                if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
                return null;
            }

            public Integer getErrorOptionIndex() {
                // Returns the ErrorOptions ordinal: hex "3133" is the sixth check, so it gives 5,
                // matching OPVLMK错误; unknown codes give null.
                if (null == error) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                if ("3034".equals(Util.bytes2HexString(error))) return 1;
                if ("3036".equals(Util.bytes2HexString(error))) return 2;
                if ("3037".equals(Util.bytes2HexString(error))) return 3;
                if ("3130".equals(Util.bytes2HexString(error))) return 4;
                if ("3133".equals(Util.bytes2HexString(error))) return 5;
                if ("3135".equals(Util.bytes2HexString(error))) return 6;
                if ("3437".equals(Util.bytes2HexString(error))) return 7;
                if ("3736".equals(Util.bytes2HexString(error))) return 8;
                if ("3830".equals(Util.bytes2HexString(error))) return 9;
                return null;
            }

            public byte[] getKeyLenAsBin() {
                return keyLen;
            }

            public String getKeyLenAsStr() {
                if (null == keyLen) return null;
                return Arrays.toString(keyLen);
            }

            public String getKeyLenAsHex() {
                if (null == keyLen) return null;
                return Util.bytes2HexString(keyLen);
            }

            public Data setKeyLen(byte[] value) {
                // Stores the reference and returns this Data for chaining; nothing compares it
                // with key.
                keyLen = value;
                return this;
            }

            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (null == key) return null;
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (null == key) return null;
                return Util.bytes2HexString(key);
            }

            public Data setKey(byte[] value) {
                key = value;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (null == tailSep) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (null == tailSep) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] value) {
                // With null, toSoup writes the default separator instead.
                tailSep = value;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (null == tail) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (null == tail) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] value) {
                tail = value;
                return this;
            }

            //功能：关闭当前字段初始化流程，返回上一个对象
            //说明：使用这个方法的前提是：当前字段的上一层级结构是一个对象，而不是数组
            public Res closeBuilding() {
                // Ends the body chain and returns the owning Res, for example
                // res.buildData().setError(e).closeBuilding().
                return wrapper;
            }

            //功能：获取当前的Map数据
            //返回：当前的Map数据
            public Map<String, Object> toSoup() {
                // Only error gets a companion "error$option" key; keyLen and key are written as
                // raw bytes.
                Map<String, Object> source = new HashMap<>();
                if (null != error) {
                    source.put("error", error);
                    source.put("error$option", getErrorOptionIndex());
                }
                if (null != keyLen) {
                    source.put("keyLen", keyLen);
                }
                if (null != key) {
                    source.put("key", key);
                }
                // The default separator goes in first and a set tailSep overwrites it, so the key
                // is always present.
                source.put("tailSep", Util.hexString2Bytes("3139"));
                if (null != tailSep) {
                    source.put("tailSep", tailSep);
                }
                if (null != tail) {
                    source.put("tail", tail);
                }
                return source;
            }

            //功能：从一个Map中批量初始化值
            //参数说明：soup 是解码后的Map
            //返回：当前Data对象
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    // Each present value is cast to PacketSection; absent keys leave error,
                    // keyLen, key and tail unchanged.
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("keyLen")) {
                    this.keyLen = ((PacketSection) soup.get("keyLen")).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
                // tailSep is reset to the default before reading, so its previous value never
                // survives this call.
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
    }
}
