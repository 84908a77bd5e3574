/*
 * Models a request and a response message as byte-array sections, with builders that fill them and
 * maps ("soups") that carry them in and out. Each section is a nullable byte array with three read
 * views (raw, signed decimal list, hex) and a fluent setter. Callers build a message by setting
 * the outer sections on Req or Res, calling buildData to get the body, setting body sections, then
 * calling closeBuilding to return to the outer object. toSoup turns a filled object into a nested
 * map keyed by section name. fullFromSoup fills an object from a map whose values are
 * PacketSection objects.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Req and Res are independent static nested types that share no state; each pairs an outer frame
 * with one nested Data body, and each supplies its own default command code.
 */
public class DTO6A {

    /**
     * Outer frame of the request: length, header and command sections plus one Data body, which is
     * created through buildData or fullFromSoup.
     */
    public static class Req {

        /**
         * Body of the request; each instance stays linked to the Req that created it, so a builder
         * chain can return there through closeBuilding.
         */
        public static class Data {

            /** alg设置 */
            public enum AlgOptions {
                /** RSA2048_AES256_ECB */
                OPVRSA2048AES256ECB(Util.hexString2Bytes("30")),
                /** SM2_SM4_ECB */
                OPVSM2SM4ECB(Util.hexString2Bytes("31")),
                /** SM2_SM4_ECB 机构码|02|密钥 */
                OPVSM2SM4ECB机构码02密钥(Util.hexString2Bytes("32")),
                /** PKCS7_SM2_SM4_ECB */
                OPVPKCS7SM2SM4ECB(Util.hexString2Bytes("33"));
                /**
                 * Holds the code bytes decoded once from the hex text given to each constant;
                 * getBin returns this same array, so writing into it changes the code for every
                 * later caller.
                 */
                private byte[] bin;

                /**
                 * Runs once per constant when the enum is first loaded, storing the decoded code.
                 */
                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /** certificateModel设置 */
            public enum CertificateModelOptions {
                /** 证书序号 */
                OPV证书序号(Util.hexString2Bytes("30")),
                /** 证书 DN */
                OPV证书DN(Util.hexString2Bytes("31"));
                /**
                 * Same layout as AlgOptions: one decoded code per constant, shared through getBin
                 * without copying.
                 */
                private byte[] bin;

                /**
                 * Runs once per constant when the enum is loaded.
                 */
                CertificateModelOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * Each body section starts as null, which means absent: toSoup leaves null sections
             * out of the map, and every Str or Hex view returns null for them.
             */
            private byte[] alg = null;
            private byte[] pFlag = null;
            private byte[] certificateModel = null;
            /**
             * The length sections (certificateLen, orgDataLen, orgCodeLen) are stored exactly as
             * set; nothing in this class derives them from the data they describe, so the caller
             * must keep each length and its data consistent.
             */
            private byte[] certificateLen = null;
            private byte[] certificateSn = null;
            private byte[] certificateDn = null;
            private byte[] orgDataLen = null;
            private byte[] orgData = null;
            private byte[] keyType = null;
            private byte[] orgCodeLen = null;
            private byte[] orgCode = null;
            /**
             * tailSep stays null until set or filled, but toSoup and fullFromSoup both fall back
             * to a fixed default for it.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning request, fixed at construction; closeBuilding returns it to continue a
             * builder chain.
             */
            private Req wrapper = null;

            /**
             * The wrapper may be any Req; buildData, newDataBuilder and Req.fullFromSoup all pass
             * the Req that creates the body.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself, not a copy, so changes made through it show up in
             * the body.
             */
            public byte[] getAlgAsBin() {
                return alg;
            }

            /**
             * Arrays.toString prints each byte as a signed decimal, so a two-byte array holding
             * 0x01 and 0xFE reads "[1, -2]"; this view is for display, not for rebuilding bytes.
             */
            public String getAlgAsStr() {
                if (alg == null) {
                    return null;
                }
                return Arrays.toString(alg);
            }

            /**
             * Hex view through the project Util; the null check keeps a null array away from the
             * converter.
             */
            public String getAlgAsHex() {
                if (alg == null) {
                    return null;
                }
                return Util.bytes2HexString(alg);
            }

            /**
             * Stores the reference without validation, so any length or any code outside
             * AlgOptions is accepted; getAlgCn and getAlgOptionIndex then return null for such
             * codes.
             */
            public Data setAlg(byte[] bytes) {
                this.alg = bytes;
                return this;
            }

            /**
             * Compares the hex text of alg with each of the four AlgOptions codes in turn and
             * returns the matching label; an unknown code returns null, just as an absent alg
             * does.
             */
            public String getAlgCn() {
                if (alg == null) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(alg))) {
                    return "RSA2048_AES256_ECB";
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return "SM2_SM4_ECB";
                }
                if ("32".equals(Util.bytes2HexString(alg))) {
                    return "SM2_SM4_ECB 机构码|02|密钥";
                }
                if ("33".equals(Util.bytes2HexString(alg))) {
                    return "PKCS7_SM2_SM4_ECB";
                }
                return null;
            }

            /**
             * Index follows the declaration order of AlgOptions, so a value set from
             * hexString2Bytes("32") gives hex "32" and returns 2; toSoup stores this under
             * "alg$option", and an unknown code yields null there.
             */
            public Integer getAlgOptionIndex() {
                if (alg == null) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(alg))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return 1;
                }
                if ("32".equals(Util.bytes2HexString(alg))) {
                    return 2;
                }
                if ("33".equals(Util.bytes2HexString(alg))) {
                    return 3;
                }
                return null;
            }


            /**
             * pFlag has no option table, so unlike alg it has no label or index view, and toSoup
             * writes no "$option" entry for it.
             */
            public byte[] getPFlagAsBin() {
                return pFlag;
            }

            public String getPFlagAsStr() {
                if (pFlag == null) {
                    return null;
                }
                return Arrays.toString(pFlag);
            }

            public String getPFlagAsHex() {
                if (pFlag == null) {
                    return null;
                }
                return Util.bytes2HexString(pFlag);
            }

            /**
             * Stores the reference without checks; a null argument clears the section so toSoup
             * omits it.
             */
            public Data setPFlag(byte[] bytes) {
                this.pFlag = bytes;
                return this;
            }

            public byte[] getCertificateModelAsBin() {
                return certificateModel;
            }

            /**
             * Signed decimal list of the certificateModel bytes, or null when unset.
             */
            public String getCertificateModelAsStr() {
                if (certificateModel == null) {
                    return null;
                }
                return Arrays.toString(certificateModel);
            }

            public String getCertificateModelAsHex() {
                if (certificateModel == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateModel);
            }

            /**
             * Any bytes are accepted; only the two CertificateModelOptions codes give a label or
             * index.
             */
            public Data setCertificateModel(byte[] bytes) {
                this.certificateModel = bytes;
                return this;
            }

            /**
             * Returns the label for either of the two CertificateModelOptions codes and null for
             * anything else, including a multi-byte value whose hex does not match exactly.
             */
            public String getCertificateModelCn() {
                if (certificateModel == null) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(certificateModel))) {
                    return "证书序号";
                }
                if ("31".equals(Util.bytes2HexString(certificateModel))) {
                    return "证书 DN";
                }
                return null;
            }

            /**
             * Index in CertificateModelOptions order: hex "30" gives 0 and "31" gives 1; toSoup
             * stores the result as "certificateModel$option".
             */
            public Integer getCertificateModelOptionIndex() {
                if (certificateModel == null) {
                    return null;
                }

                if ("30".equals(Util.bytes2HexString(certificateModel))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(certificateModel))) {
                    return 1;
                }
                return null;
            }


            public byte[] getCertificateLenAsBin() {
                return certificateLen;
            }

            public String getCertificateLenAsStr() {
                if (certificateLen == null) {
                    return null;
                }
                return Arrays.toString(certificateLen);
            }

            public String getCertificateLenAsHex() {
                if (certificateLen == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateLen);
            }

            /**
             * Raw length bytes, kept apart from certificateSn and certificateDn; setting one does
             * not update the others.
             */
            public Data setCertificateLen(byte[] bytes) {
                this.certificateLen = bytes;
                return this;
            }


            public byte[] getCertificateSnAsBin() {
                return certificateSn;
            }

            public String getCertificateSnAsStr() {
                if (certificateSn == null) {
                    return null;
                }
                return Arrays.toString(certificateSn);
            }

            public String getCertificateSnAsHex() {
                if (certificateSn == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateSn);
            }

            /**
             * The serial section is independent of certificateDn; toSoup emits whichever of the
             * two is non-null, and both if both are set.
             */
            public Data setCertificateSn(byte[] bytes) {
                this.certificateSn = bytes;
                return this;
            }


            public byte[] getCertificateDnAsBin() {
                return certificateDn;
            }

            public String getCertificateDnAsStr() {
                if (certificateDn == null) {
                    return null;
                }
                return Arrays.toString(certificateDn);
            }

            public String getCertificateDnAsHex() {
                if (certificateDn == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateDn);
            }

            public Data setCertificateDn(byte[] bytes) {
                this.certificateDn = bytes;
                return this;
            }


            public byte[] getOrgDataLenAsBin() {
                return orgDataLen;
            }

            public String getOrgDataLenAsStr() {
                if (orgDataLen == null) {
                    return null;
                }
                return Arrays.toString(orgDataLen);
            }

            public String getOrgDataLenAsHex() {
                if (orgDataLen == null) {
                    return null;
                }
                return Util.bytes2HexString(orgDataLen);
            }

            /**
             * Stored as given; it is not recalculated when setOrgData changes orgData.
             */
            public Data setOrgDataLen(byte[] bytes) {
                this.orgDataLen = bytes;
                return this;
            }


            public byte[] getOrgDataAsBin() {
                return orgData;
            }

            public String getOrgDataAsStr() {
                if (orgData == null) {
                    return null;
                }
                return Arrays.toString(orgData);
            }

            public String getOrgDataAsHex() {
                if (orgData == null) {
                    return null;
                }
                return Util.bytes2HexString(orgData);
            }

            /**
             * Stores the body data; toSoup passes this same array into the map, not a copy.
             */
            public Data setOrgData(byte[] bytes) {
                this.orgData = bytes;
                return this;
            }


            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                }
                return Arrays.toString(keyType);
            }

            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyType);
            }

            /**
             * keyType has no option table here, so any bytes are stored and no index is derived.
             */
            public Data setKeyType(byte[] bytes) {
                this.keyType = bytes;
                return this;
            }


            public byte[] getOrgCodeLenAsBin() {
                return orgCodeLen;
            }

            public String getOrgCodeLenAsStr() {
                if (orgCodeLen == null) {
                    return null;
                }
                return Arrays.toString(orgCodeLen);
            }

            public String getOrgCodeLenAsHex() {
                if (orgCodeLen == null) {
                    return null;
                }
                return Util.bytes2HexString(orgCodeLen);
            }

            /**
             * Pairs with orgCode; like the other length sections it is stored, not computed.
             */
            public Data setOrgCodeLen(byte[] bytes) {
                this.orgCodeLen = bytes;
                return this;
            }


            public byte[] getOrgCodeAsBin() {
                return orgCode;
            }

            public String getOrgCodeAsStr() {
                if (orgCode == null) {
                    return null;
                }
                return Arrays.toString(orgCode);
            }

            public String getOrgCodeAsHex() {
                if (orgCode == null) {
                    return null;
                }
                return Util.bytes2HexString(orgCode);
            }

            public Data setOrgCode(byte[] bytes) {
                this.orgCode = bytes;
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

            /**
             * Setting null does not remove the section from toSoup's output; it just brings back
             * the default separator there.
             */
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

            /**
             * tail, the last body section, is emitted only when non-null.
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }


            /**
             * Ends the body builder chain by returning the owning Req; this does not attach the
             * body, so a body from newDataBuilder stays unattached after this call.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }


            /**
             * Builds a new map on each call with the raw arrays (not copies) under the section
             * names; absent sections have no key, except tailSep, which is always present.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (alg != null) {
                    soup.put("alg", alg);
                    // The index is stored next to the raw bytes so map readers need not decode the
                    // code; it may be null when alg is not a known code.
                    soup.put("alg$option", getAlgOptionIndex());
                }

                if (pFlag != null) {
                    soup.put("pFlag", pFlag);
                }

                if (certificateModel != null) {
                    soup.put("certificateModel", certificateModel);
                    // Same pairing of raw bytes and option index as for alg.
                    soup.put("certificateModel$option", getCertificateModelOptionIndex());
                }

                if (certificateLen != null) {
                    soup.put("certificateLen", certificateLen);
                }

                if (certificateSn != null) {
                    soup.put("certificateSn", certificateSn);
                }

                if (certificateDn != null) {
                    soup.put("certificateDn", certificateDn);
                }

                if (orgDataLen != null) {
                    soup.put("orgDataLen", orgDataLen);
                }

                if (orgData != null) {
                    soup.put("orgData", orgData);
                }

                if (keyType != null) {
                    soup.put("keyType", keyType);
                }

                if (orgCodeLen != null) {
                    soup.put("orgCodeLen", orgCodeLen);
                }

                if (orgCode != null) {
                    soup.put("orgCode", orgCode);
                }

                // The default separator goes in first and is overwritten by the put below when
                // tailSep is set, so the key exists whether or not the caller set it.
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
             * Fills sections from a map whose values are PacketSection objects and returns this
             * body; sections missing from the map keep their earlier values, except tailSep, which
             * is reset.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("alg")) {
                    // The cast requires a PacketSection; a map from toSoup holds byte arrays, so
                    // passing one here throws ClassCastException.
                    PacketSection ps = (PacketSection) soup.get("alg");
                    alg = ps.getBytes();
                }

                if (soup.containsKey("pFlag")) {
                    PacketSection ps = (PacketSection) soup.get("pFlag");
                    pFlag = ps.getBytes();
                }

                if (soup.containsKey("certificateModel")) {
                    PacketSection ps = (PacketSection) soup.get("certificateModel");
                    certificateModel = ps.getBytes();
                }

                if (soup.containsKey("certificateLen")) {
                    PacketSection ps = (PacketSection) soup.get("certificateLen");
                    certificateLen = ps.getBytes();
                }

                if (soup.containsKey("certificateSn")) {
                    PacketSection ps = (PacketSection) soup.get("certificateSn");
                    certificateSn = ps.getBytes();
                }

                if (soup.containsKey("certificateDn")) {
                    PacketSection ps = (PacketSection) soup.get("certificateDn");
                    certificateDn = ps.getBytes();
                }

                if (soup.containsKey("orgDataLen")) {
                    PacketSection ps = (PacketSection) soup.get("orgDataLen");
                    orgDataLen = ps.getBytes();
                }

                if (soup.containsKey("orgData")) {
                    PacketSection ps = (PacketSection) soup.get("orgData");
                    orgData = ps.getBytes();
                }

                if (soup.containsKey("keyType")) {
                    PacketSection ps = (PacketSection) soup.get("keyType");
                    keyType = ps.getBytes();
                }

                if (soup.containsKey("orgCodeLen")) {
                    PacketSection ps = (PacketSection) soup.get("orgCodeLen");
                    orgCodeLen = ps.getBytes();
                }

                if (soup.containsKey("orgCode")) {
                    PacketSection ps = (PacketSection) soup.get("orgCode");
                    orgCode = ps.getBytes();
                }

                // Resetting before the lookup means a tailSep set earlier is replaced by the
                // default when the map has no "tailSep" key.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    PacketSection ps = (PacketSection) soup.get("tailSep");
                    tailSep = ps.getBytes();
                }

                if (soup.containsKey("tail")) {
                    PacketSection ps = (PacketSection) soup.get("tail");
                    tail = ps.getBytes();
                }

                // Returning this lets Req.fullFromSoup build and assign the body in one
                // expression.
                return this;
            }

        }

        /**
         * Outer request sections, null until set or filled; command still gets a default in both
         * map conversions.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * The body attached to this request; set only by buildData or fullFromSoup, and read by
         * getData and toSoup.
         */
        private Data data = null;

        public byte[] getLengthAsBin() {
            return length;
        }

        /**
         * Signed decimal list of the length bytes, or null when unset.
         */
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
         * The length bytes are stored as given; nothing here measures the packet to derive them.
         */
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

        /**
         * Stores the header reference unchanged; toSoup omits the key while it is null.
         */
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

        /**
         * An explicit command overrides the default that toSoup and fullFromSoup otherwise supply.
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Creates a new empty body, attaches it as data and returns it, so calling it again
         * discards any sections set on the earlier body.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Unlike buildData, the new body is not stored in data, so getData and toSoup do not see
         * it; its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until buildData or fullFromSoup has supplied a body.
         */
        public Data getData() {
            return data;
        }


        /**
         * Outer sections go in as raw arrays, and the body goes in as its own nested map under
         * "data", so callers must read the body back as a map.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }


            // The request default is put first and is replaced only when command is set, so
            // "command" is always present.
            soup.put("command", Util.hexString2Bytes("3641"));
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the outer sections and, when "data" is present, a new body; returns this for
         * chaining.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                PacketSection ps = (PacketSection) soup.get("length");
                length = ps.getBytes();
            }

            if (soup.containsKey("header")) {
                PacketSection ps = (PacketSection) soup.get("header");
                header = ps.getBytes();
            }

            // As with tailSep in the body, any earlier command is dropped in favour of the default
            // unless the map supplies one.
            command = Util.hexString2Bytes("3641");
            if (soup.containsKey("command")) {
                PacketSection ps = (PacketSection) soup.get("command");
                command = ps.getBytes();
            }

            if (soup.containsKey("data")) {
                // Unchecked cast: the "data" value must be a nested map in the same PacketSection
                // form, or later reads in Data.fullFromSoup fail.
                Map<String, Object> subSoup = (Map<String, Object>) soup.get("data");
                // A new body replaces any existing data rather than merging into it; with no
                // "data" key the existing data is kept.
                data = new Data(this).fullFromSoup(subSoup);
            }


            return this;
        }

    }



    /**
     * Response counterpart of Req with the same outer frame and builder flow, a different default
     * command code, and a body of key and check sections.
     */
    public static class Res {

        /**
         * Body of the response, linked to its Res for closeBuilding.
         */
        public static class Data {

            /** error设置 */
            public enum ErrorOptions {
                /** 无错误 */
                OPV无错误(Util.hexString2Bytes("3030")),
                /** 公钥不符合编码规则 */
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                /** 无效的加密标识 */
                OPV无效的加密标识(Util.hexString2Bytes("3036")),
                /** 无效的附加模式标识 */
                OPV无效的附加模式标识(Util.hexString2Bytes("3037")),
                /** 密钥奇偶校验错误 */
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                /** LMK 错误 */
                OPVLMK错误(Util.hexString2Bytes("3133")),
                /** 输入数据错 */
                OPV输入数据错(Util.hexString2Bytes("3135")),
                /** DSP 错误 */
                OPVDSP错误(Util.hexString2Bytes("3437")),
                /** 密钥块长度错误 */
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                /** 输入数据长度错误 */
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));
                /**
                 * Each error code's bytes, decoded once per constant and returned by getBin
                 * without copying.
                 */
                private byte[] bin;

                /**
                 * Runs once per constant when ErrorOptions is loaded.
                 */
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * Response body sections, null meaning absent; as in the request body, tailSep falls
             * back to a default during map conversion.
             */
            private byte[] error = null;
            private byte[] keyLen = null;
            private byte[] key = null;
            private byte[] lmkHead = null;
            private byte[] lmk = null;
            private byte[] keyCheck = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning response, returned by closeBuilding.
             */
            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array itself rather than a copy.
             */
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
             * Any bytes are accepted; codes outside ErrorOptions give null from getErrorCn and
             * getErrorOptionIndex.
             */
            public Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Checks the hex text of error against the ten ErrorOptions codes in declaration order
             * and returns the matching label; an unmatched code returns null, so null here does
             * not mean success.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return "公钥不符合编码规则";
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return "无效的加密标识";
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return "无效的附加模式标识";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "密钥奇偶校验错误";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return "DSP 错误";
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Index follows the order of ErrorOptions: hex "3030" gives 0 and "3736" gives 8;
             * unknown codes give null, which toSoup stores as "error$option".
             */
            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return 1;
                }
                if ("3036".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3037".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3437".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3736".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                return null;
            }


            /**
             * Raw key length bytes; nothing in this class checks them against key.
             */
            public byte[] getKeyLenAsBin() {
                return keyLen;
            }

            public String getKeyLenAsStr() {
                if (keyLen == null) {
                    return null;
                }
                return Arrays.toString(keyLen);
            }

            public String getKeyLenAsHex() {
                if (keyLen == null) {
                    return null;
                }
                return Util.bytes2HexString(keyLen);
            }

            public Data setKeyLen(byte[] bytes) {
                this.keyLen = bytes;
                return this;
            }


            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                }
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                }
                return Util.bytes2HexString(key);
            }

            /**
             * Stores the key bytes as given; toSoup later places this same array in the map.
             */
            public Data setKey(byte[] bytes) {
                this.key = bytes;
                return this;
            }


            public byte[] getLmkHeadAsBin() {
                return lmkHead;
            }

            public String getLmkHeadAsStr() {
                if (lmkHead == null) {
                    return null;
                }
                return Arrays.toString(lmkHead);
            }

            public String getLmkHeadAsHex() {
                if (lmkHead == null) {
                    return null;
                }
                return Util.bytes2HexString(lmkHead);
            }

            /**
             * lmkHead and lmk are separate sections, each stored and emitted on its own.
             */
            public Data setLmkHead(byte[] bytes) {
                this.lmkHead = bytes;
                return this;
            }


            public byte[] getLmkAsBin() {
                return lmk;
            }

            public String getLmkAsStr() {
                if (lmk == null) {
                    return null;
                }
                return Arrays.toString(lmk);
            }

            public String getLmkAsHex() {
                if (lmk == null) {
                    return null;
                }
                return Util.bytes2HexString(lmk);
            }

            public Data setLmk(byte[] bytes) {
                this.lmk = bytes;
                return this;
            }


            public byte[] getKeyCheckAsBin() {
                return keyCheck;
            }

            public String getKeyCheckAsStr() {
                if (keyCheck == null) {
                    return null;
                }
                return Arrays.toString(keyCheck);
            }

            public String getKeyCheckAsHex() {
                if (keyCheck == null) {
                    return null;
                }
                return Util.bytes2HexString(keyCheck);
            }

            /**
             * Check bytes are stored as received; nothing here compares them against key.
             */
            public Data setKeyCheck(byte[] bytes) {
                this.keyCheck = bytes;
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

            /**
             * Setting null still leaves a default separator in toSoup's output.
             */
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

            /**
             * Last body section, emitted only when non-null.
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }


            /**
             * Returns the owning Res; a body made by newDataBuilder is not attached by this call.
             */
            public Res closeBuilding() {
                return this.wrapper;
            }


            /**
             * New map on each call holding raw arrays; only non-null sections appear, apart from
             * the always-present tailSep.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();

                if (error != null) {
                    soup.put("error", error);
                    // The index goes next to the raw code and is null for codes outside
                    // ErrorOptions.
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (keyLen != null) {
                    soup.put("keyLen", keyLen);
                }

                if (key != null) {
                    soup.put("key", key);
                }

                if (lmkHead != null) {
                    soup.put("lmkHead", lmkHead);
                }

                if (lmk != null) {
                    soup.put("lmk", lmk);
                }

                if (keyCheck != null) {
                    soup.put("keyCheck", keyCheck);
                }

                // The default is written first and replaced only when tailSep is set, so the key
                // always exists.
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
             * Values must be PacketSection objects; missing keys keep earlier values, except
             * tailSep, which is reset to the default.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    PacketSection ps = (PacketSection) soup.get("error");
                    error = ps.getBytes();
                }

                if (soup.containsKey("keyLen")) {
                    PacketSection ps = (PacketSection) soup.get("keyLen");
                    keyLen = ps.getBytes();
                }

                if (soup.containsKey("key")) {
                    PacketSection ps = (PacketSection) soup.get("key");
                    key = ps.getBytes();
                }

                if (soup.containsKey("lmkHead")) {
                    PacketSection ps = (PacketSection) soup.get("lmkHead");
                    lmkHead = ps.getBytes();
                }

                if (soup.containsKey("lmk")) {
                    PacketSection ps = (PacketSection) soup.get("lmk");
                    lmk = ps.getBytes();
                }

                if (soup.containsKey("keyCheck")) {
                    PacketSection ps = (PacketSection) soup.get("keyCheck");
                    keyCheck = ps.getBytes();
                }

                // The reset discards any tailSep set earlier unless the map supplies one.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    PacketSection ps = (PacketSection) soup.get("tailSep");
                    tailSep = ps.getBytes();
                }

                if (soup.containsKey("tail")) {
                    PacketSection ps = (PacketSection) soup.get("tail");
                    tail = ps.getBytes();
                }

                return this;
            }

        }

        /**
         * Outer response sections; command falls back to the response default in both map
         * conversions.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Attached response body, set by buildData or fullFromSoup.
         */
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
         * Length bytes stored as given, not computed from the packet.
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

        /**
         * An explicit command overrides the response default in toSoup.
         */
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }


        /**
         * Replaces any existing body with a new empty one and returns it for building.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * The returned body is not stored, so getData and toSoup ignore it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns null until a body is built or filled.
         */
        public Data getData() {
            return data;
        }


        /**
         * The body is nested as its own map under "data"; the outer sections are raw arrays.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }


            // Response default command, overwritten below only when command is set.
            soup.put("command", Util.hexString2Bytes("3642"));
            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Fills the outer sections and replaces data when the map has a "data" entry; returns
         * this.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                PacketSection ps = (PacketSection) soup.get("length");
                length = ps.getBytes();
            }

            if (soup.containsKey("header")) {
                PacketSection ps = (PacketSection) soup.get("header");
                header = ps.getBytes();
            }

            // Any earlier command gives way to the default unless the map supplies one.
            command = Util.hexString2Bytes("3642");
            if (soup.containsKey("command")) {
                PacketSection ps = (PacketSection) soup.get("command");
                command = ps.getBytes();
            }

            if (soup.containsKey("data")) {
                // Unchecked cast: the "data" value must be a nested map of PacketSection values;
                // the new body replaces the old one.
                Map<String, Object> subSoup = (Map<String, Object>) soup.get("data");
                data = new Data(this).fullFromSoup(subSoup);
            }


            return this;
        }

    }

}
