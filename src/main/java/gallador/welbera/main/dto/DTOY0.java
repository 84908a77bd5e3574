/*
 * Models the request and response of one device command as two mutable builder-style objects, Req
 * and Res. Each has an outer frame of length, header and command bytes plus a nested Data record
 * of byte-array fields. Callers fill fields through chained setters, with Data.closeBuilding
 * leading back to the owning frame, then call toSoup to get a HashMap of named byte arrays with a
 * nested map under "data". fullFromSoup goes the other way, copying bytes out of PacketSection
 * values in such a map. Both directions supply fixed defaults for the command, the tail separator
 * and, in requests, the key-usage code.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 简述：主密钥转信息保护密钥
 *
 * 参数：
 * Y0；LMK加密信息保护密钥；<br/>
 * SrcKeyType：1 或 3，LMK对源密钥的加密结果；<br/>
 * sca：源密钥算法标识符；<br/>
 * DesKeyType：加密后与示意交互的信息保护密钥类型：<br/>
 * 0 AA，用于系统内部私有<br/>
 * 1 ZMK，密钥分量或密钥所保护<br/>
 * 2 ZPK，用于保护PIN数据<br/>
 * 3 TAK，用于与终端进行加密保护的报文 传送，保护密钥长度受终端长度的限制和影响&lt;br/&gt;
 * dca：目的密钥算法标识符；<br/>
 * RoundModel：模式标识符；<br/>
 * SDEK：选项S，源数据加密密钥；<br/>
 * DDEK：选项D，目的数据加密密钥；<br/>
 * DataLength：仅第三代，输入数据长度值；<br/>
 * InfoData：数据；<br/>
 * VectorLength：仅第三代，初始矢量的长度值；<br/>
 * Vector：初始矢量；<br/>
 * BusinessKey：仅第三代，密钥用途代码；<br/>
 * 4E 普通工作密钥 <br/>
 * 4D MAC 密钥 <br/>
 * 默认为4E；<br/>
 * TailSep：仅第三代；<br/>
 * GS 密钥长度为双倍 <br/>
 * FS 密钥长度为单倍 <br/>
 * 默认为3139；<br/>
 * Tail：仅第三代，附加信息； <br/>
 *
 * 响应：
 * Error：错误码；<br/>
 * CipherData：选项D，UDK加密的目的数据密钥；<br/>
 * TailSep：仅第三代；<br/>
 * GS 密钥长度为双倍 <br/>
 * FS 密钥长度为单倍 <br/>
 * 默认为3139；<br/>
 * Tail：仅第三代，附加信息；<br/>
 */
public class DTOY0 {

    /**
     * 简述：主密钥转信息保护密钥&lt;br/&gt; 参数：&lt;br/&gt;
     * Y0；LMK加密信息保护密钥；&lt;br/&gt; SrcKeyType：1 或 3，LMK对源密钥的加密结果；&lt;br/&gt; sca：源密钥算法标识符；&lt;br/&gt;
     * DesKeyType：加密后与示意交互的信息保护密钥类型：&lt;br/&gt; 0 AA，用于系统内部私有&lt;br/&gt; 1 ZMK，密钥分量或密钥所保护&lt;br/&gt; 2
     * ZPK，用于保护PIN数据&lt;br/&gt; 3 TAK，用于与终端进行加密保护的报文 传送，保护密钥长度受终端长度的限制和影响&lt;br/&gt; dca：目的密钥算法标识符；&lt;br/&gt;
     * RoundModel：模式标识符；&lt;br/&gt; SDEK：选项S，源数据加密密钥；&lt;br/&gt; DDEK：选项D，目的数据加密密钥；&lt;br/&gt; DataLength：仅第三代，输入数据长度值；&lt;br/&gt;
     * InfoData：数据；&lt;br/&gt; VectorLength：仅第三代，初始矢量的长度值；&lt;br/&gt; Vector：初始矢量；&lt;br/&gt; BusinessKey：仅第三代，密钥用途代码；&lt;br/&gt;
     * 4E 普通工作密钥 &lt;br/&gt; 4D MAC 密钥 &lt;br/&gt; 默认为4E；&lt;br/&gt; TailSep：仅第三代；&lt;br/&gt; GS 密钥长度为双倍 &lt;br/&gt; FS
     * 密钥长度为单倍 &lt;br/&gt; 默认为3139；&lt;br/&gt; Tail：仅第三代，附加信息；
     */
    public static class Req {
        /**
         * 数据
         */
        public static class Data {
            /**
             * 源密钥算法标识符
             */
            public static enum ScaOptions {
                /**
                 * 1 单DES
                 */
                OPVDES(Util.hexString2Bytes("31")),
                /**
                 * 2 双DES
                 */
                OPV3DES(Util.hexString2Bytes("32")),
                /**
                 * 3 IDEA
                 */
                OPVIDEA(Util.hexString2Bytes("33")),
                /**
                 * 4 SM1
                 */
                OPVSM1(Util.hexString2Bytes("34")),
                /**
                 * 5 AES
                 */
                OPVAES(Util.hexString2Bytes("35")),
                /**
                 * 6 SM4
                 */
                OPVSM4(Util.hexString2Bytes("36"));
                /**
                 * Each constant keeps the byte array built once from its hex code when the enum
                 * class loads, so all users of a constant share that one array.
                 */
                private byte[] bin;

                private ScaOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the stored array itself rather than a copy, so writing into the result
                 * would change the code seen by every later caller of this constant.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 目的密钥算法标识符
             */
            public static enum DcaOptions {
                /**
                 * 1 单DES
                 */
                OPVDES(Util.hexString2Bytes("31")),
                /**
                 * 2 双DES
                 */
                OPV3DES(Util.hexString2Bytes("32")),
                /**
                 * 3 IDEA
                 */
                OPVIDEA(Util.hexString2Bytes("33")),
                /**
                 * 4 SM1
                 */
                OPVSM1(Util.hexString2Bytes("34")),
                /**
                 * 5 AES
                 */
                OPVAES(Util.hexString2Bytes("35")),
                /**
                 * 6 SM4
                 */
                OPVSM4(Util.hexString2Bytes("36"));
                /**
                 * Uses the same byte codes as ScaOptions but is a separate type, so a
                 * source-algorithm constant cannot be passed where a destination one is expected.
                 */
                private byte[] bin;

                private DcaOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 模式标识符
             */
            public static enum RoundModelOptions {
                /**
                 * 1 ECB
                 */
                OPVECB(Util.hexString2Bytes("31")),
                /**
                 * 2 CBC
                 */
                OPVCBC(Util.hexString2Bytes("32")),
                /**
                 * 3 CFB
                 */
                OPVCFB(Util.hexString2Bytes("33")),
                /**
                 * 4 OFB
                 */
                OPVOFB(Util.hexString2Bytes("34"));
                /**
                 * Same pattern as the algorithm enums; getRoundModelOptionIndex returns 0 to 3 in
                 * the order these constants are declared.
                 */
                private byte[] bin;

                private RoundModelOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * LMK对源密钥的加密结果
             */
            private byte[] srcKeyType = null;
            /**
             * 源密钥算法标识符
             */
            private byte[] sca = null;
            /**
             * 加密后与示意交互的信息保护密钥类型：
             */
            private byte[] desKeyType = null;
            /**
             * 目的密钥算法标识符
             */
            private byte[] dca = null;
            /**
             * 模式标识符
             */
            private byte[] roundModel = null;
            /**
             * 源数据加密密钥
             */
            private byte[] sDEK = null;
            /**
             * 目的数据加密密钥
             */
            private byte[] dDEK = null;
            /**
             * 输入数据长度值
             */
            private byte[] dataLength = null;
            /**
             * 数据
             */
            private byte[] infoData = null;
            /**
             * 初始矢量的长度值
             */
            private byte[] vectorLength = null;
            /**
             * 初始矢量
             */
            private byte[] vector = null;
            /**
             * 密钥用途代码<br/>
             * 4E 普通工作密钥  <br/>
             * 4D MAC 密钥  <br/>
             * 默认为4E；
             */
            private byte[] businessKey = null;
            /**
             * GS 密钥长度为双倍 <br/>
             * FS 密钥长度为单倍 <br/>
             * 默认为3139
             */
            private byte[] tailSep = null;
            /**
             * 附加信息
             */
            private byte[] tail = null;

            /**
             * 包装返回
             */
            private Req wrapper = null;

            /**
             * The owning Req is kept only so closeBuilding can hand it back. No setter replaces
             * it, so a Data keeps the frame it was created with.
             */
            public Data(Req __wrapper) {
                this.wrapper = __wrapper;
            }

            // <editor-fold defaultstate="collapsed" desc="LMK对源密钥的加密结果">
            public byte[] getSrcKeyTypeAsBin() {
                // Returns the held reference with no copy or null check; a field never set or read
                // comes back as null.
                return srcKeyType;
            }

            /**
             * Arrays.toString renders each byte as a signed decimal, so a one-byte array holding
             * 0x31 becomes "[49]". That string is for display, not for the hex comparisons used
             * elsewhere.
             */
            public String getSrcKeyTypeAsStr() {
                if (srcKeyType == null) {
                    return null;
                }
                return Arrays.toString(srcKeyType);
            }

            /**
             * A null field returns null here instead of being passed to Util.bytes2HexString, so
             * the hex helper only ever receives a set array from this getter.
             */
            public String getSrcKeyTypeAsHex() {
                if (srcKeyType == null) {
                    return null;
                }
                return Util.bytes2HexString(srcKeyType);
            }

            /**
             * LMK对源密钥的加密结果
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setSrcKeyType(byte[] bin) {
                // Stores the caller's array by reference. A later change to that array by the
                // caller appears in this Data and in any map that toSoup builds afterwards.
                this.srcKeyType = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="源密钥算法标识符">
            public byte[] getScaAsBin() {
                return sca;
            }

            public String getScaAsStr() {
                if (sca == null) {
                    return null;
                }
                return Arrays.toString(sca);
            }

            public String getScaAsHex() {
                if (sca == null) {
                    return null;
                }
                return Util.bytes2HexString(sca);
            }

            /**
             * 源密钥算法标识符
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setSca(byte[] bin) {
                this.sca = bin;
                return this;
            }

            /**
             * Maps the code to an algorithm name by comparing the field's full hex form with each
             * table entry in turn, recomputing the hex string at every step. For example, sca set
             * to the ScaOptions.OPVAES bytes yields "35" and returns "AES". The whole array's hex
             * form must equal the code, not just its first byte. A code outside the six entries
             * returns null, the same result as an unset field.
             */
            public String getScaCn() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return "DES";
                }
                if ("32".equals(Util.bytes2HexString(sca))) {
                    return "3DES";
                }
                if ("33".equals(Util.bytes2HexString(sca))) {
                    return "IDEA";
                }
                if ("34".equals(Util.bytes2HexString(sca))) {
                    return "SM1";
                }
                if ("35".equals(Util.bytes2HexString(sca))) {
                    return "AES";
                }
                if ("36".equals(Util.bytes2HexString(sca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * The returned index matches the declaration position of the same code in ScaOptions,
             * from 0 for "31" up to 5 for "36". This gives the sca$option entry that toSoup
             * writes. An unknown code yields null rather than a number.
             */
            public Integer getScaOptionIndex() {
                if (sca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(sca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(sca))) {
                    return 1;
                }
                if ("33".equals(Util.bytes2HexString(sca))) {
                    return 2;
                }
                if ("34".equals(Util.bytes2HexString(sca))) {
                    return 3;
                }
                if ("35".equals(Util.bytes2HexString(sca))) {
                    return 4;
                }
                if ("36".equals(Util.bytes2HexString(sca))) {
                    return 5;
                }
                return null;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="加密后与示意交互的信息保护密钥类型：">
            public byte[] getDesKeyTypeAsBin() {
                return desKeyType;
            }

            public String getDesKeyTypeAsStr() {
                if (desKeyType == null) {
                    return null;
                }
                return Arrays.toString(desKeyType);
            }

            public String getDesKeyTypeAsHex() {
                if (desKeyType == null) {
                    return null;
                }
                return Util.bytes2HexString(desKeyType);
            }

            /**
             * 加密后与示意交互的信息保护密钥类型：
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setDesKeyType(byte[] bin) {
                // No option table exists for this field. toSoup therefore writes it without a
                // companion $option entry, and any byte value is accepted as is.
                this.desKeyType = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="目的密钥算法标识符">
            public byte[] getDcaAsBin() {
                return dca;
            }

            public String getDcaAsStr() {
                if (dca == null) {
                    return null;
                }
                return Arrays.toString(dca);
            }

            public String getDcaAsHex() {
                if (dca == null) {
                    return null;
                }
                return Util.bytes2HexString(dca);
            }

            /**
             * 目的密钥算法标识符
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setDca(byte[] bin) {
                this.dca = bin;
                return this;
            }

            /**
             * Uses the same six-entry name table as getScaCn, applied to dca. Changing one table
             * does not update the other.
             */
            public String getDcaCn() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return "DES";
                }
                if ("32".equals(Util.bytes2HexString(dca))) {
                    return "3DES";
                }
                if ("33".equals(Util.bytes2HexString(dca))) {
                    return "IDEA";
                }
                if ("34".equals(Util.bytes2HexString(dca))) {
                    return "SM1";
                }
                if ("35".equals(Util.bytes2HexString(dca))) {
                    return "AES";
                }
                if ("36".equals(Util.bytes2HexString(dca))) {
                    return "SM4";
                }
                return null;
            }

            /**
             * The index follows DcaOptions declaration order. For example, dca equal to the
             * DcaOptions.OPVSM1 bytes gives hex "34" and index 3. toSoup stores this as
             * dca$option, which is null for codes outside the table.
             */
            public Integer getDcaOptionIndex() {
                if (dca == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(dca))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(dca))) {
                    return 1;
                }
                if ("33".equals(Util.bytes2HexString(dca))) {
                    return 2;
                }
                if ("34".equals(Util.bytes2HexString(dca))) {
                    return 3;
                }
                if ("35".equals(Util.bytes2HexString(dca))) {
                    return 4;
                }
                if ("36".equals(Util.bytes2HexString(dca))) {
                    return 5;
                }
                return null;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="模式标识符">
            public byte[] getRoundModelAsBin() {
                return roundModel;
            }

            public String getRoundModelAsStr() {
                if (roundModel == null) {
                    return null;
                }
                return Arrays.toString(roundModel);
            }

            public String getRoundModelAsHex() {
                if (roundModel == null) {
                    return null;
                }
                return Util.bytes2HexString(roundModel);
            }

            /**
             * 模式标识符
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setRoundModel(byte[] bin) {
                this.roundModel = bin;
                return this;
            }

            /**
             * Recognises only the four mode codes declared in RoundModelOptions. Any other value,
             * including one from the algorithm tables such as "35", returns null.
             */
            public String getRoundModelCn() {
                if (roundModel == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(roundModel))) {
                    return "ECB";
                }
                if ("32".equals(Util.bytes2HexString(roundModel))) {
                    return "CBC";
                }
                if ("33".equals(Util.bytes2HexString(roundModel))) {
                    return "CFB";
                }
                if ("34".equals(Util.bytes2HexString(roundModel))) {
                    return "OFB";
                }
                return null;
            }

            /**
             * Indexes run 0 to 3 in RoundModelOptions order, so "32" (CBC) gives 1. The value
             * lands in roundModel$option during toSoup.
             */
            public Integer getRoundModelOptionIndex() {
                if (roundModel == null) {
                    return null;
                }
                if ("31".equals(Util.bytes2HexString(roundModel))) {
                    return 0;
                }
                if ("32".equals(Util.bytes2HexString(roundModel))) {
                    return 1;
                }
                if ("33".equals(Util.bytes2HexString(roundModel))) {
                    return 2;
                }
                if ("34".equals(Util.bytes2HexString(roundModel))) {
                    return 3;
                }
                return null;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="源数据加密密钥">
            public byte[] getSDEKAsBin() {
                return sDEK;
            }

            public String getSDEKAsStr() {
                if (sDEK == null) {
                    return null;
                }
                return Arrays.toString(sDEK);
            }

            public String getSDEKAsHex() {
                if (sDEK == null) {
                    return null;
                }
                return Util.bytes2HexString(sDEK);
            }

            /**
             * 源数据加密密钥
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setSDEK(byte[] bin) {
                // Kept as given; toSoup adds an "sDEK" entry only when this is non-null, so
                // leaving it unset omits the key entirely rather than writing an empty value.
                this.sDEK = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="目的数据加密密钥">
            public byte[] getDDEKAsBin() {
                return dDEK;
            }

            public String getDDEKAsStr() {
                if (dDEK == null) {
                    return null;
                }
                return Arrays.toString(dDEK);
            }

            public String getDDEKAsHex() {
                if (dDEK == null) {
                    return null;
                }
                return Util.bytes2HexString(dDEK);
            }

            /**
             * 目的数据加密密钥
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setDDEK(byte[] bin) {
                this.dDEK = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="输入数据长度值">
            public byte[] getDataLengthAsBin() {
                // The length bytes are held as supplied. The code derives neither this value from
                // infoData nor infoData from it, so the caller keeps the two consistent.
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

            /**
             * 输入数据长度值
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setDataLength(byte[] bin) {
                // Stores the reference without parsing or range checks; the length's encoding is
                // whatever bytes the caller passes.
                this.dataLength = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="数据">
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

            /**
             * 数据
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setInfoData(byte[] bin) {
                this.infoData = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="初始矢量的长度值">
            public byte[] getVectorLengthAsBin() {
                return vectorLength;
            }

            public String getVectorLengthAsStr() {
                if (vectorLength == null) {
                    return null;
                }
                return Arrays.toString(vectorLength);
            }

            public String getVectorLengthAsHex() {
                if (vectorLength == null) {
                    return null;
                }
                return Util.bytes2HexString(vectorLength);
            }

            /**
             * 初始矢量的长度值
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setVectorLength(byte[] bin) {
                // As with dataLength, this is set independently of vector. Nothing here recomputes
                // it when setVector is called.
                this.vectorLength = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="初始矢量">
            public byte[] getVectorAsBin() {
                return vector;
            }

            public String getVectorAsStr() {
                if (vector == null) {
                    return null;
                }
                return Arrays.toString(vector);
            }

            public String getVectorAsHex() {
                if (vector == null) {
                    return null;
                }
                return Util.bytes2HexString(vector);
            }

            /**
             * 初始矢量
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setVector(byte[] bin) {
                this.vector = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="密钥用途代码">
            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }

            public String getBusinessKeyAsStr() {
                if (businessKey == null) {
                    return null;
                }
                return Arrays.toString(businessKey);
            }

            public String getBusinessKeyAsHex() {
                if (businessKey == null) {
                    return null;
                }
                return Util.bytes2HexString(businessKey);
            }

            /**
             * 密钥用途代码 <br/> 4E 普通工作密钥 &lt;br/&gt; 4D MAC 密钥 &lt;br/&gt; 默认为4E；&lt;br/&gt;
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setBusinessKey(byte[] bin) {
                // Setting null here does not drop the field from output: toSoup still writes the
                // "4E" default under "businessKey" when this is null.
                this.businessKey = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="密钥长度标识">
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

            /**
             * GS 密钥长度为双倍 &lt;br/&gt; FS 密钥长度为单倍 &lt;br/&gt; 默认为3139；&lt;br/&gt;
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setTailSep(byte[] bin) {
                // A null value falls back to the "3139" default in toSoup, so the map always
                // carries a "tailSep" entry for requests.
                this.tailSep = bin;
                return this;
            }

            //</editor-fold>
            // <editor-fold defaultstate="collapsed" desc="附加信息">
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

            /**
             * 附加信息
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setTail(byte[] bin) {
                this.tail = bin;
                return this;
            }

            //</editor-fold>
            public Req closeBuilding() {
                // Returns the frame passed to the constructor, so a chain such as
                // req.buildData().setSca(...).setDca(...).closeBuilding().toSoup() can end on the
                // Req.
                return wrapper;
            }

            /**
             * Builds a fresh map on every call, skipping each null field except the two with
             * defaults. Values are the stored arrays themselves, not copies. Fields with an option
             * table also get a "name$option" Integer entry holding their table index.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (srcKeyType != null) {
                    soup.put("srcKeyType", srcKeyType);
                }
                if (sca != null) {
                    soup.put("sca", sca);
                    // The index can be null when the code is outside ScaOptions; HashMap accepts
                    // null values, so "sca$option" is still present in that case.
                    soup.put("sca$option", getScaOptionIndex());
                }
                if (desKeyType != null) {
                    soup.put("desKeyType", desKeyType);
                }
                if (dca != null) {
                    soup.put("dca", dca);
                    soup.put("dca$option", getDcaOptionIndex());
                }
                if (roundModel != null) {
                    soup.put("roundModel", roundModel);
                    soup.put("roundModel$option", getRoundModelOptionIndex());
                }
                if (sDEK != null) {
                    soup.put("sDEK", sDEK);
                }
                if (dDEK != null) {
                    soup.put("dDEK", dDEK);
                }
                if (dataLength != null) {
                    soup.put("dataLength", dataLength);
                }
                if (infoData != null) {
                    soup.put("infoData", infoData);
                }
                if (vectorLength != null) {
                    soup.put("vectorLength", vectorLength);
                }
                if (vector != null) {
                    soup.put("vector", vector);
                }
                // The default is written first and then overwritten when a value is set. With
                // businessKey null, the map holds the bytes of "4E"; with it set, the caller's
                // bytes replace them under the same key.
                soup.put("businessKey", Util.hexString2Bytes("4E"));
                if (businessKey != null) {
                    soup.put("businessKey", businessKey);
                }
                // Same default-then-override order as businessKey: "3139" is stored unless tailSep
                // has been set.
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
             * Reads each known key from the map and replaces the matching field. Keys absent from
             * the map leave that field unchanged, except businessKey and tailSep, which are reset
             * to their defaults first. Returns this Data so calls can chain.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                /**
                 * LMK对源密钥的加密结果
                 */
                if (soup.containsKey("srcKeyType")) {
                    // Each value must be a PacketSection, whose getBytes supplies the field. Any
                    // other value type, including the raw byte arrays that toSoup writes, raises
                    // ClassCastException at this cast.
                    this.srcKeyType = ((PacketSection)soup.get("srcKeyType")).getBytes();
                }
                /**
                 * 源密钥算法标识符
                 */
                if (soup.containsKey("sca")) {
                    // Only the sca bytes are read; any "sca$option" entry in the map is ignored,
                    // since the index is recomputed from the bytes when needed.
                    this.sca = ((PacketSection)soup.get("sca")).getBytes();
                }
                /**
                 * 加密后与示意交互的信息保护密钥类型：
                 */
                if (soup.containsKey("desKeyType")) {
                    this.desKeyType = ((PacketSection)soup.get("desKeyType")).getBytes();
                }
                /**
                 * 目的密钥算法标识符
                 */
                if (soup.containsKey("dca")) {
                    this.dca = ((PacketSection)soup.get("dca")).getBytes();
                }
                /**
                 * 模式标识符
                 */
                if (soup.containsKey("roundModel")) {
                    this.roundModel = ((PacketSection)soup.get("roundModel")).getBytes();
                }
                /**
                 * 源数据加密密钥
                 */
                if (soup.containsKey("sDEK")) {
                    this.sDEK = ((PacketSection)soup.get("sDEK")).getBytes();
                }
                /**
                 * 目的数据加密密钥
                 */
                if (soup.containsKey("dDEK")) {
                    this.dDEK = ((PacketSection)soup.get("dDEK")).getBytes();
                }
                /**
                 * 输入数据长度值
                 */
                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
                }
                /**
                 * 数据
                 */
                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection)soup.get("infoData")).getBytes();
                }
                /**
                 * 初始矢量的长度值
                 */
                if (soup.containsKey("vectorLength")) {
                    this.vectorLength = ((PacketSection)soup.get("vectorLength")).getBytes();
                }
                /**
                 * 初始矢量
                 */
                if (soup.containsKey("vector")) {
                    this.vector = ((PacketSection)soup.get("vector")).getBytes();
                }
                /**
                 * 密钥用途代码 <br/> 4E 普通工作密钥 &lt;br/&gt; 4D MAC 密钥 &lt;br/&gt; 默认为4E；&lt;br/&gt;
                 */
                this.businessKey = Util.hexString2Bytes("4E");
                // The assignment just above discards any earlier businessKey before this check. A
                // map without "businessKey" therefore leaves the field at "4E" even if a setter
                // had put another value in before this call.
                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                }
                /**
                 * GS 密钥长度为双倍 &lt;br/&gt; FS 密钥长度为单倍 &lt;br/&gt; 默认为3139；&lt;br/&gt;
                 */
                this.tailSep = Util.hexString2Bytes("3139");
                // tailSep is likewise reset to "3139" just before this check, so its previous
                // value survives only if the map supplies a replacement.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                /**
                 * 附加信息
                 */
                if (soup.containsKey("tail")) {
                    // tail has no default: without a "tail" key, the field keeps whatever it held
                    // before this call.
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }

        /**
         * 报文长度
         */
        private byte[] length = null;
        /**
         * 报文头
         */
        private byte[] header = null;
        /**
         * 命令
         */
        private byte[] command = null;
        /**
         * 数据
         */
        private Data data = null;

        // <editor-fold defaultstate="collapsed" desc="报文长度">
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
         * 报文长度
         *
         * @param bin 字节数组
         * @return 当前Req
         */
        public Req setLength(byte[] bin) {
            // The frame length is held as given. toSoup does not compute it from the header,
            // command or data.
            this.length = bin;
            return this;
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="报文头">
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

        /**
         * 报文头
         *
         * @param bin 字节数组
         * @return 当前Req
         */
        public Req setHeader(byte[] bin) {
            this.header = bin;
            return this;
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="命令">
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

        /**
         * 命令
         *
         * @param bin 字节数组
         * @return 当前Req
         */
        public Req setCommand(byte[] bin) {
            this.command = bin;
            return this;
        }

        // </editor-fold>
        public Data buildData() {
            // Creates a new Data and replaces any existing one, so fields set on an earlier Data
            // are dropped from this Req's toSoup output.
            data = new Data(this);
            return this.data;
        }

        /**
         * The new Data points back to this Req but is not stored in it. Its fields do not reach
         * getData or toSoup, though its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData or fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return data;
        }

        /**
         * Frames the request as a flat map of length, header and command bytes, with the Data map
         * nested under "data". Null length or header is left out, and the data entry appears only
         * once a Data has been attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The "5930" command bytes serve as the default and are replaced when setCommand has
            // given a non-null value.
            soup.put("command", Util.hexString2Bytes("5930"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Applies the same rule as Data.fullFromSoup: length and header change only when their
         * keys exist, while command is reset to "5930" and then taken from the map if present.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            /**
             * 报文长度
             */
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            /**
             * 报文头
             */
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            /**
             * 命令
             */
            this.command = Util.hexString2Bytes("5930");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            /**
             * 数据
             */
            if (soup.containsKey("data")) {
                // The "data" value must be a Map with String keys; the unchecked cast fails only
                // when it is used as a map. A fresh Data replaces any existing one, so fields not
                // in the nested map start out null or at their defaults.
                this.data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }

    /**
     * 数据：&lt;br/&gt; Error；错误码；&lt;br/&gt; CipherData；选项D，UDK加密的目的数据密钥；&lt;br/&gt;
     * TailSep；仅第三代；&lt;br/&gt; GS 密钥长度为双倍 &lt;br/&gt; FS 密钥长度为单倍 &lt;br/&gt; 默认为3139；&lt;br/&gt; Tail；仅第三代，附加信息；&lt;br/&gt;
     */
    public static class Res {
        /**
         * 数据
         */
        public static class Data {
            /**
             * 错误码
             */
            public static enum ErrorOptions {
                /**
                 * 00 无错误
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                /**
                 * 13 LMK错误；报告给管理员
                 */
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                /**
                 * 15 输入数据有误
                 */
                OPV输入数据有误(Util.hexString2Bytes("3135")),
                /**
                 * 26 密钥方案错误
                 */
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                /**
                 * 80 数据长度错误
                 */
                OPV数据长度错误(Util.hexString2Bytes("3830"));
                /**
                 * Holds each error code's bytes; getErrorOptionIndex returns positions 0 to 4 in
                 * this declaration order.
                 */
                private byte[] bin;

                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 错误码
             */
            private byte[] error = null;
            /**
             * 选项D，UDK加密的目的数据密钥；
             */
            private byte[] cipherData = null;
            /**
             * GS 密钥长度为双倍 <br/>
             * FS 密钥长度为单倍 <br/>
             * 默认为3139；
             */
            private byte[] tailSep = null;
            /**
             * 附加信息；
             */
            private byte[] tail = null;

            /**
             * 包装器
             */
            private Res wrapper = null;

            /**
             * Keeps the owning Res so closeBuilding can return it; this Data type is distinct from
             * Req.Data despite the shared name.
             */
            public Data(Res __wrapper) {
                this.wrapper = __wrapper;
            }

            // <editor-fold defaultstate="collapsed" desc="错误码">
            public byte[] getErrorAsBin() {
                return error;
            }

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

            /**
             * 错误码
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setError(byte[] bin) {
                this.error = bin;
                return this;
            }

            /**
             * Compares the error field's full hex form against five codes and returns the matching
             * text from the table. For example, hex "3135" gives "输入数据有误". Any other code returns
             * null, so callers cannot tell an unknown code from an unset field by this result
             * alone.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK错误；报告给管理员";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据有误";
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return "密钥方案错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Index order follows ErrorOptions: "3030" gives 0 and "3830" gives 4. toSoup writes
             * it as "error$option", which is null for codes outside the table.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3236".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                return null;
            }

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="选项D，UDK加密的目的数据密钥；">
            public byte[] getCipherDataAsBin() {
                return cipherData;
            }

            public String getCipherDataAsStr() {
                if (cipherData == null) {
                    return null;
                }
                return Arrays.toString(cipherData);
            }

            public String getCipherDataAsHex() {
                if (cipherData == null) {
                    return null;
                }
                return Util.bytes2HexString(cipherData);
            }

            /**
             * 选项D，UDK加密的目的数据密钥；
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setCipherData(byte[] bin) {
                // Held by reference like the other fields; toSoup emits "cipherData" only when it
                // is non-null.
                this.cipherData = bin;
                return this;
            }

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="GS 密钥长度为双倍">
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

            /**
             * GS 密钥长度为双倍 <br/>
             * FS 密钥长度为单倍 <br/>
             * 默认为3139；
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setTailSep(byte[] bin) {
                this.tailSep = bin;
                return this;
            }

            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="附加信息；">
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

            /**
             * 附加信息；
             *
             * @param bin 字节数组
             * @return 当前Data
             */
            public Data setTail(byte[] bin) {
                this.tail = bin;
                return this;
            }

            // </editor-fold>
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Unlike the request's Data, this has no businessKey default; only tailSep falls back
             * to "3139". error is emitted together with its option index, and the other fields
             * only when set.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (cipherData != null) {
                    soup.put("cipherData", cipherData);
                }
                // Default first, then the set value under the same key, so "tailSep" is always
                // present in the response map.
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
             * Reads error, cipherData, tailSep and tail from PacketSection values. error,
             * cipherData and tail keep their previous contents when their keys are missing.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                /**
                 * 错误码
                 */
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }
                /**
                 * 选项D，UDK加密的目的数据密钥；
                 */
                if (soup.containsKey("cipherData")) {
                    this.cipherData = ((PacketSection)soup.get("cipherData")).getBytes();
                }
                /**
                 * GS 密钥长度为双倍 <br/>
                 * FS 密钥长度为单倍 <br/>
                 * 默认为3139；
                 */
                this.tailSep = Util.hexString2Bytes("3139");
                // The line above resets tailSep to "3139", so a map lacking "tailSep" yields the
                // default rather than the prior value.
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }
                /**
                 * 附加信息；
                 */
                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }
        }

        /**
         * 报文长度
         */
        private byte[] length = null;
        /**
         * 报文头
         */
        private byte[] header = null;
        /**
         * 硬件返回命令
         */
        private byte[] command = null;
        /**
         * 数据
         */
        private Data data = null;

        // <editor-fold defaultstate="collapsed" desc="报文长度">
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
         * 报文长度
         *
         * @param bin 字节数组
         * @return 当前Res
         */
        public Res setLength(byte[] bin) {
            this.length = bin;
            return this;
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="报文头">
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

        /**
         * 报文头
         *
         * @param bin 字节数组
         * @return 当前Res
         */
        public Res setHeader(byte[] bin) {
            this.header = bin;
            return this;
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="硬件返回命令">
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

        /**
         * 硬件返回命令
         *
         * @param bin 字节数组
         * @return 当前Res
         */
        public Res setCommand(byte[] bin) {
            this.command = bin;
            return this;
        }

        // </editor-fold>
        public Data buildData() {
            // Replaces any attached Data with an empty one owned by this Res; earlier Data
            // contents no longer appear in toSoup.
            data = new Data(this);
            return this.data;
        }

        /**
         * As in Req, the returned Data is not attached here, so its fields reach neither getData
         * nor toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Mirrors Req.toSoup, but the command default is "5931" and the nested map comes from
         * Res.Data.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default "5931" is overwritten only by a non-null command set through setCommand.
            soup.put("command", Util.hexString2Bytes("5931"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Resets command to "5931" before reading the map, so a map without "command" leaves that
         * default even if another value was set earlier.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            /**
             * 报文长度
             */
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }
            /**
             * 报文头
             */
            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }
            /**
             * 硬件返回命令
             */
            this.command = Util.hexString2Bytes("5931");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }
            /**
             * 数据
             */
            if (soup.containsKey("data")) {
                // A new Res.Data is built from the nested map, replacing any existing one; a
                // non-Map value under "data" fails when it is used as a map.
                this.data = (new Data(this)).fullFromSoup((Map<String, Object>)soup.get("data"));
            }
            return this;
        }
    }
}
