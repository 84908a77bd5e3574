/*
 * Holds one request and one response message as byte-array fields and converts each to and from a
 * nested map keyed by field name. Req and Res each own outer fields (length, header, command) and
 * an inner Data body that points back to its owner. A caller fills a message through chained
 * setters, starting with buildData and returning to the outer object with closeBuilding, then
 * calls toSoup to get the map. Reading goes the other way: fullFromSoup takes a map of
 * PacketSection values, with the body's own map under the key data, and fills the fields. The
 * coded fields also give a label and an option index, both derived from their hex form.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the request type Req and the response type Res; it holds no state of its own.
 */
public class DTOQ1 {
    /**
     * Request message. The outer fields live here, and the body is a separate Data object that
     * keeps a link back to this Req so a chain of body setters can return to it.
     */
    public static class Req {
        /**
         * Request body. Every field starts null and stays out of toSoup until set, except tailSep,
         * which has a default. A setter keeps the very array it is given, and a getter hands that
         * array back, so later writes to it by any caller show up here.
         */
        public static class Data {
            private byte[] alg = null;
            private byte[] roundModel = null;
            private byte[] fullMode = null;
            private byte[] dEK = null;
            private byte[] businessKey = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] vectorLength = null;
            private byte[] vector = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * The Req this body was created for, which closeBuilding hands back. It is set once by
             * the constructor; fullFromSoup does not change it.
             */
            private DTOQ1.Req wrapper = null;

            public Data(DTOQ1.Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getAlgAsBin() {
                return this.alg;
            }

            /**
             * Gives Arrays.toString of the raw bytes, a bracketed list of signed decimal values
             * rather than text: a single byte 0x31 prints as [49]. Every other AsStr getter in
             * this file works the same way.
             */
            public String getAlgAsStr() {
                return this.alg == null ? null : Arrays.toString(this.alg);
            }

            /**
             * The hex form from Util.bytes2HexString. The label and option-index methods compare
             * this same form against fixed strings, so it is what decides which option a field
             * matches.
             */
            public String getAlgAsHex() {
                return this.alg == null ? null : Util.bytes2HexString(this.alg);
            }

            /**
             * Returns this body so setters chain; passing AlgOptions.OPVAES.getBin() stores one of
             * the listed codes. Passing null clears the field, which drops both alg and alg$option
             * from toSoup.
             */
            public DTOQ1.Req.Data setAlg(byte[] bytes) {
                this.alg = bytes;
                return this;
            }

            /**
             * Compares the hex form of alg with the codes 31 to 36 in turn; hex 35 gives AES. Null
             * or any hex form not listed gives null, so this result alone cannot tell an unset
             * field from an unknown code; check getAlgAsBin against null for that.
             */
            public String getAlgCn() {
                if (this.alg == null) {
                    return null;
                } else if ("31".equals(Util.bytes2HexString(this.alg))) {
                    return "DES";
                } else if ("32".equals(Util.bytes2HexString(this.alg))) {
                    return "3DES";
                } else if ("33".equals(Util.bytes2HexString(this.alg))) {
                    return "IDEA";
                } else if ("34".equals(Util.bytes2HexString(this.alg))) {
                    return "SM1";
                } else if ("35".equals(Util.bytes2HexString(this.alg))) {
                    return "AES";
                } else if ("36".equals(Util.bytes2HexString(this.alg))) {
                    return "SM4";
                } else {
                    return null;
                }
            }

            /**
             * Position of the code in the list, 0 for hex 31 up to 5 for hex 36, which is also the
             * declared order of AlgOptions: hex 35 gives 4, the ordinal of OPVAES. Reordering the
             * enum or these branches without the other breaks that match. Null or an unlisted code
             * gives null.
             */
            public Integer getAlgOptionIndex() {
                if (this.alg == null) {
                    return null;
                } else if ("31".equals(Util.bytes2HexString(this.alg))) {
                    return 0;
                } else if ("32".equals(Util.bytes2HexString(this.alg))) {
                    return 1;
                } else if ("33".equals(Util.bytes2HexString(this.alg))) {
                    return 2;
                } else if ("34".equals(Util.bytes2HexString(this.alg))) {
                    return 3;
                } else if ("35".equals(Util.bytes2HexString(this.alg))) {
                    return 4;
                } else {
                    return "36".equals(Util.bytes2HexString(this.alg)) ? 5 : null;
                }
            }

            public byte[] getRoundModelAsBin() {
                return this.roundModel;
            }

            public String getRoundModelAsStr() {
                return this.roundModel == null ? null : Arrays.toString(this.roundModel);
            }

            public String getRoundModelAsHex() {
                return this.roundModel == null ? null : Util.bytes2HexString(this.roundModel);
            }

            public DTOQ1.Req.Data setRoundModel(byte[] bytes) {
                this.roundModel = bytes;
                return this;
            }

            /**
             * The same lookup as getAlgCn over four codes: 31 ECB, 32 CBC, 33 CFB, 34 OFB. The
             * last test is folded into a conditional, so any other value still yields null.
             */
            public String getRoundModelCn() {
                if (this.roundModel == null) {
                    return null;
                } else if ("31".equals(Util.bytes2HexString(this.roundModel))) {
                    return "ECB";
                } else if ("32".equals(Util.bytes2HexString(this.roundModel))) {
                    return "CBC";
                } else if ("33".equals(Util.bytes2HexString(this.roundModel))) {
                    return "CFB";
                } else {
                    return "34".equals(Util.bytes2HexString(this.roundModel)) ? "OFB" : null;
                }
            }

            /**
             * Index 0 to 3 in the order of RoundModelOptions; hex 33 gives 2, the ordinal of
             * OPVCFB.
             */
            public Integer getRoundModelOptionIndex() {
                if (this.roundModel == null) {
                    return null;
                } else if ("31".equals(Util.bytes2HexString(this.roundModel))) {
                    return 0;
                } else if ("32".equals(Util.bytes2HexString(this.roundModel))) {
                    return 1;
                } else if ("33".equals(Util.bytes2HexString(this.roundModel))) {
                    return 2;
                } else {
                    return "34".equals(Util.bytes2HexString(this.roundModel)) ? 3 : null;
                }
            }

            public byte[] getFullModeAsBin() {
                return this.fullMode;
            }

            public String getFullModeAsStr() {
                return this.fullMode == null ? null : Arrays.toString(this.fullMode);
            }

            public String getFullModeAsHex() {
                return this.fullMode == null ? null : Util.bytes2HexString(this.fullMode);
            }

            public DTOQ1.Req.Data setFullMode(byte[] bytes) {
                this.fullMode = bytes;
                return this;
            }

            /**
             * The labels here are the digit strings "0", "1" and "2" for hex 30, 31 and 32, not
             * names. getFullModeOptionIndex gives the same digit as an Integer, so a caller
             * wanting a number should use that.
             */
            public String getFullModeCn() {
                if (this.fullMode == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(this.fullMode))) {
                    return "0";
                } else if ("31".equals(Util.bytes2HexString(this.fullMode))) {
                    return "1";
                } else {
                    return "32".equals(Util.bytes2HexString(this.fullMode)) ? "2" : null;
                }
            }

            public Integer getFullModeOptionIndex() {
                if (this.fullMode == null) {
                    return null;
                } else if ("30".equals(Util.bytes2HexString(this.fullMode))) {
                    return 0;
                } else if ("31".equals(Util.bytes2HexString(this.fullMode))) {
                    return 1;
                } else {
                    return "32".equals(Util.bytes2HexString(this.fullMode)) ? 2 : null;
                }
            }

            /**
             * Returns the stored array itself. DEK, businessKey, dataLength, infoData,
             * vectorLength and vector have no label or option lookup; their bytes pass through
             * toSoup untouched.
             */
            public byte[] getDEKAsBin() {
                return this.dEK;
            }

            public String getDEKAsStr() {
                return this.dEK == null ? null : Arrays.toString(this.dEK);
            }

            public String getDEKAsHex() {
                return this.dEK == null ? null : Util.bytes2HexString(this.dEK);
            }

            public DTOQ1.Req.Data setDEK(byte[] bytes) {
                this.dEK = bytes;
                return this;
            }

            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }

            public String getBusinessKeyAsStr() {
                return this.businessKey == null ? null : Arrays.toString(this.businessKey);
            }

            public String getBusinessKeyAsHex() {
                return this.businessKey == null ? null : Util.bytes2HexString(this.businessKey);
            }

            public DTOQ1.Req.Data setBusinessKey(byte[] bytes) {
                this.businessKey = bytes;
                return this;
            }

            /**
             * Nothing in this class computes dataLength from infoData or checks one against the
             * other, so a caller that changes infoData must set this as well.
             */
            public byte[] getDataLengthAsBin() {
                return this.dataLength;
            }

            public String getDataLengthAsStr() {
                return this.dataLength == null ? null : Arrays.toString(this.dataLength);
            }

            public String getDataLengthAsHex() {
                return this.dataLength == null ? null : Util.bytes2HexString(this.dataLength);
            }

            public DTOQ1.Req.Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return this.infoData;
            }

            public String getInfoDataAsStr() {
                return this.infoData == null ? null : Arrays.toString(this.infoData);
            }

            public String getInfoDataAsHex() {
                return this.infoData == null ? null : Util.bytes2HexString(this.infoData);
            }

            public DTOQ1.Req.Data setInfoData(byte[] bytes) {
                this.infoData = bytes;
                return this;
            }

            /**
             * As with dataLength, nothing here ties this value to the size of vector.
             */
            public byte[] getVectorLengthAsBin() {
                return this.vectorLength;
            }

            public String getVectorLengthAsStr() {
                return this.vectorLength == null ? null : Arrays.toString(this.vectorLength);
            }

            public String getVectorLengthAsHex() {
                return this.vectorLength == null ? null : Util.bytes2HexString(this.vectorLength);
            }

            public DTOQ1.Req.Data setVectorLength(byte[] bytes) {
                this.vectorLength = bytes;
                return this;
            }

            public byte[] getVectorAsBin() {
                return this.vector;
            }

            public String getVectorAsStr() {
                return this.vector == null ? null : Arrays.toString(this.vector);
            }

            public String getVectorAsHex() {
                return this.vector == null ? null : Util.bytes2HexString(this.vector);
            }

            public DTOQ1.Req.Data setVector(byte[] bytes) {
                this.vector = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                return this.tailSep == null ? null : Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep);
            }

            /**
             * Setting null does not remove tailSep from toSoup; the default bytes from hex 3139
             * are written instead.
             */
            public DTOQ1.Req.Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                return this.tail == null ? null : Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                return this.tail == null ? null : Util.bytes2HexString(this.tail);
            }

            public DTOQ1.Req.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * Ends a chain of body setters by returning the owning Req, e.g.
             * req.buildData().setAlg(b).closeBuilding().setHeader(h). A body from newDataBuilder
             * also returns its Req here, but that Req's data field still does not point at the
             * body.
             */
            public DTOQ1.Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Builds a fresh HashMap from field name to the stored arrays themselves, skipping
             * null fields. Each of the three coded fields also adds a key with a $option suffix
             * holding its option index, which is a null value when the bytes match no listed code.
             * The map key for dEK is DEK.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.alg != null) {
                    soup.put("alg", this.alg);
                    soup.put("alg$option", this.getAlgOptionIndex());
                }

                if (this.roundModel != null) {
                    soup.put("roundModel", this.roundModel);
                    soup.put("roundModel$option", this.getRoundModelOptionIndex());
                }

                if (this.fullMode != null) {
                    soup.put("fullMode", this.fullMode);
                    soup.put("fullMode$option", this.getFullModeOptionIndex());
                }

                if (this.dEK != null) {
                    soup.put("DEK", this.dEK);
                }

                if (this.businessKey != null) {
                    soup.put("businessKey", this.businessKey);
                }

                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }

                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }

                if (this.vectorLength != null) {
                    soup.put("vectorLength", this.vectorLength);
                }

                if (this.vector != null) {
                    soup.put("vector", this.vector);
                }

                // tailSep always appears: the default bytes from hex 3139 go in first, and a set
                // tailSep overwrites that entry, so the key is present even for an empty body.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Reads each key that is present, casts its value to PacketSection and keeps getBytes;
             * a value of any other type throws ClassCastException. Keys that are absent leave the
             * current field as it was, so calling this on a body already in use merges rather than
             * resets. The $option keys are not read.
             */
            public DTOQ1.Req.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }

                if (soup.containsKey("roundModel")) {
                    this.roundModel = ((PacketSection) soup.get("roundModel")).getBytes();
                }

                if (soup.containsKey("fullMode")) {
                    this.fullMode = ((PacketSection) soup.get("fullMode")).getBytes();
                }

                if (soup.containsKey("DEK")) {
                    this.dEK = ((PacketSection) soup.get("DEK")).getBytes();
                }

                if (soup.containsKey("businessKey")) {
                    this.businessKey = ((PacketSection) soup.get("businessKey")).getBytes();
                }

                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }

                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }

                if (soup.containsKey("vectorLength")) {
                    this.vectorLength = ((PacketSection) soup.get("vectorLength")).getBytes();
                }

                if (soup.containsKey("vector")) {
                    this.vector = ((PacketSection) soup.get("vector")).getBytes();
                }

                // Unlike the other fields, tailSep is reset to the hex 3139 default on every call
                // before its key is checked, so an earlier value is lost when the map has no
                // tailSep.
                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * Codes accepted for roundModel. Each constant's bytes are built once from hex when
             * the enum loads, and the declaration order is the index that getRoundModelOptionIndex
             * returns.
             */
            public static enum RoundModelOptions {
                OPVECB(Util.hexString2Bytes("31")),
                OPVCBC(Util.hexString2Bytes("32")),
                OPVCFB(Util.hexString2Bytes("33")),
                OPVOFB(Util.hexString2Bytes("34"));

                private byte[] bin;

                private RoundModelOptions(byte[] b) {
                    this.bin = b;
                }

                /**
                 * Returns the stored array itself, which every use of this constant shares, so
                 * writing into it changes the constant everywhere. The same holds for getBin in
                 * the other enums here.
                 */
                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Codes accepted for fullMode, in the order that getFullModeOptionIndex counts: OPV0
             * is index 0.
             */
            public static enum FullModeOptions {
                OPV0(Util.hexString2Bytes("30")),
                OPV1(Util.hexString2Bytes("31")),
                OPV2(Util.hexString2Bytes("32"));

                private byte[] bin;

                private FullModeOptions(byte[] b) {
                    this.bin = b;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Codes accepted for alg; the order of these six constants must stay in step with
             * getAlgOptionIndex and getAlgCn.
             */
            public static enum AlgOptions {
                OPVDES(Util.hexString2Bytes("31")),
                OPV3DES(Util.hexString2Bytes("32")),
                OPVIDEA(Util.hexString2Bytes("33")),
                OPVSM1(Util.hexString2Bytes("34")),
                OPVAES(Util.hexString2Bytes("35")),
                OPVSM4(Util.hexString2Bytes("36"));

                private byte[] bin;

                private AlgOptions(byte[] b) {
                    this.bin = b;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }
        }

        /**
         * Outer request fields. Like the body fields, each stays null and out of toSoup until set,
         * except command, which falls back to a default.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private DTOQ1.Req.Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            return this.length == null ? null : Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            return this.length == null ? null : Util.bytes2HexString(this.length);
        }

        public DTOQ1.Req setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            return this.header == null ? null : Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            return this.header == null ? null : Util.bytes2HexString(this.header);
        }

        public DTOQ1.Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            return this.command == null ? null : Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            return this.command == null ? null : Util.bytes2HexString(this.command);
        }

        public DTOQ1.Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new body, attaches it as this request's data and returns it for chained
         * setting. Calling it again replaces the earlier body, whose fields are then no longer
         * part of toSoup.
         */
        public DTOQ1.Req.Data buildData() {
            this.data = new DTOQ1.Req.Data(this);
            return this.data;
        }

        /**
         * Returns a body linked to this Req for closeBuilding but not stored in data, so getData
         * and toSoup do not see it.
         */
        public DTOQ1.Req.Data newDataBuilder() {
            return new DTOQ1.Req.Data(this);
        }

        /**
         * Null until buildData is called, or until fullFromSoup reads a map with a data key.
         */
        public DTOQ1.Req.Data getData() {
            return this.data;
        }

        /**
         * Puts the outer fields in a fresh map and nests the body's own map under the key data
         * when a body is attached; with no body, the data key is left out.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // command always appears: the default from hex 5131 goes in first and a set command
            // replaces it.
            soup.put("command", Util.hexString2Bytes("5131"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Follows the same PacketSection and merge rules as the body. command falls back to the
         * hex 5131 default on every call, as tailSep does in the body.
         */
        public DTOQ1.Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            this.command = Util.hexString2Bytes("5131");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // The data entry must be a Map, read into a new body that replaces any earlier
                // one; without a data key the current body is kept.
                this.data = (new DTOQ1.Req.Data(this)).fullFromSoup((Map) soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Response counterpart of Req with the same building and map rules. Its body has fewer fields,
     * and its command default comes from hex 5132 rather than 5131.
     */
    public static class Res {
        /**
         * Response body: an error code, the data length, the data itself and the two tail fields.
         * Unset fields stay out of toSoup, but tailSep always has a value there.
         */
        public static class Data {
            private byte[] error = null;
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private DTOQ1.Res wrapper = null;

            public Data(DTOQ1.Res wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin() {
                return this.error;
            }

            public String getErrorAsStr() {
                return this.error == null ? null : Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                return this.error == null ? null : Util.bytes2HexString(this.error);
            }

            public DTOQ1.Res.Data setError(byte[] bytes) {
                this.error = bytes;
                return this;
            }

            /**
             * Compares the hex form of error with 3030, 3133, 3135, 3236 and 3830 in that order
             * and returns the fixed Chinese message for the first match; 3030 is the no-error
             * case. Null or any other code gives null.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK错误；报告给管理员";
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                } else if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return "密钥方案错误";
                } else {
                    return "3830".equals(Util.bytes2HexString(this.error)) ? "数据长度错误" : null;
                }
            }

            /**
             * Index 0 to 4 in the order of ErrorOptions; hex 3236 gives 3, the ordinal of
             * OPV密钥方案错误. Only index 0 means no error, and null means the code is unset or not
             * listed.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                } else if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                } else if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                } else if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                } else if ("3236".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                } else {
                    return "3830".equals(Util.bytes2HexString(this.error)) ? 4 : null;
                }
            }

            public byte[] getDataLengthAsBin() {
                return this.dataLength;
            }

            public String getDataLengthAsStr() {
                return this.dataLength == null ? null : Arrays.toString(this.dataLength);
            }

            public String getDataLengthAsHex() {
                return this.dataLength == null ? null : Util.bytes2HexString(this.dataLength);
            }

            public DTOQ1.Res.Data setDataLength(byte[] bytes) {
                this.dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin() {
                return this.infoData;
            }

            public String getInfoDataAsStr() {
                return this.infoData == null ? null : Arrays.toString(this.infoData);
            }

            public String getInfoDataAsHex() {
                return this.infoData == null ? null : Util.bytes2HexString(this.infoData);
            }

            public DTOQ1.Res.Data setInfoData(byte[] bytes) {
                this.infoData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return this.tailSep;
            }

            public String getTailSepAsStr() {
                return this.tailSep == null ? null : Arrays.toString(this.tailSep);
            }

            public String getTailSepAsHex() {
                return this.tailSep == null ? null : Util.bytes2HexString(this.tailSep);
            }

            public DTOQ1.Res.Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return this.tail;
            }

            public String getTailAsStr() {
                return this.tail == null ? null : Arrays.toString(this.tail);
            }

            public String getTailAsHex() {
                return this.tail == null ? null : Util.bytes2HexString(this.tail);
            }

            public DTOQ1.Res.Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            public DTOQ1.Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Same rules as the request body: null fields are skipped, error adds error$option,
             * and tailSep always appears, holding the hex 3139 default unless it was set.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap();
                if (this.error != null) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }

                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }

                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Same casting and merge rules as the request body; tailSep is reset to its hex 3139
             * default on every call before the map is checked.
             */
            public DTOQ1.Res.Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }

                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }

                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }

                this.tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }

            /**
             * Constant names carry the message text with the punctuation dropped. getErrorCn
             * returns its own string literals, not these names, so editing one does not change the
             * other.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));

                private byte[] bin;

                private ErrorOptions(byte[] b) {
                    this.bin = b;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }
        }

        /**
         * Outer response fields, with the same null and default rules as in Req.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private DTOQ1.Res.Data data = null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            return this.length == null ? null : Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            return this.length == null ? null : Util.bytes2HexString(this.length);
        }

        public DTOQ1.Res setLength(byte[] bytes) {
            this.length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            return this.header == null ? null : Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            return this.header == null ? null : Util.bytes2HexString(this.header);
        }

        public DTOQ1.Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            return this.command == null ? null : Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            return this.command == null ? null : Util.bytes2HexString(this.command);
        }

        public DTOQ1.Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * Creates a new body, attaches it as this response's data and returns it for chained
         * setting, replacing any earlier body.
         */
        public DTOQ1.Res.Data buildData() {
            this.data = new DTOQ1.Res.Data(this);
            return this.data;
        }

        /**
         * A body linked to this Res for closeBuilding only; it is not stored, so toSoup leaves it
         * out.
         */
        public DTOQ1.Res.Data newDataBuilder() {
            return new DTOQ1.Res.Data(this);
        }

        public DTOQ1.Res.Data getData() {
            return this.data;
        }

        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap();
            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            // command always appears, defaulting to bytes from hex 5132 unless a command was set.
            soup.put("command", Util.hexString2Bytes("5132"));
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Reads the outer fields and a nested data Map with the same PacketSection casts as Req.
         * command resets to the hex 5132 default on every call, and a data key replaces the
         * current body with a new one.
         */
        public DTOQ1.Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            this.command = Util.hexString2Bytes("5132");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                this.data = (new DTOQ1.Res.Data(this)).fullFromSoup((Map) soup.get("data"));
            }

            return this;
        }
    }
}
