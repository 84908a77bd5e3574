/*
 * Models a request and its response as mutable builders whose fields are raw byte arrays. Req
 * carries length, header, command and a Data body with business key, algorithm, key type, padding
 * mode, MAC length, key, MAC and MAC data; Res carries the same envelope and a Data body that
 * holds only an error code. Each field can be read as the stored array, as bracketed decimals
 * through Arrays.toString, or as hex through Util.bytes2HexString, and coded fields add a label
 * lookup and an option index matched against that hex form. toSoup flattens an object into a
 * HashMap keyed by field name, nesting the body under "data", while fullFromSoup reads
 * PacketSection values back by the same keys.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the Req and Res builders under one name.
 */
public class DTOMC {
    //请求
    public static class Req{
        //数据
        public static class Data{
            /**
             * 算法
             */
            public enum AlgOptions {
                /**
                 * Each constant keeps the code parsed from its hex string. Declaration order
                 * matches the index getAlgOptionIndex returns, from OPVDES at 0 to OPV3DESX919 at
                 * 6, so adding or reordering constants needs matching edits in getAlgCn and
                 * getAlgOptionIndex.
                 */
                OPVDES(Util.hexString2Bytes("30")),
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32")),
                OPVAES(Util.hexString2Bytes("33")),
                OPVIDEA(Util.hexString2Bytes("34")),
                OPVSM1(Util.hexString2Bytes("35")),
                OPV3DESX919(Util.hexString2Bytes("36"))
                ;
                private byte[] bin;
                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }
                /**
                 * Returns the array held by the constant itself, not a copy, so every caller
                 * shares it; passing it to setAlg selects this algorithm.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * 末尾填充方式
             */
            public enum FullModeOptions {
                /**
                 * Order gives getFullModeOptionIndex: OPV弱填充 is 0 and OPV强填充 is 1, matching the
                 * codes 30 and 31 that getFullModeCn checks.
                 */
                OPV弱填充(Util.hexString2Bytes("30")),
                OPV强填充(Util.hexString2Bytes("31"))
                ;
                private byte[] bin;
                FullModeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * 密钥类型
             */
            public enum KeyTypeOptions {
                /**
                 * Order gives getKeyTypeOptionIndex: OPVTAK is 0 for code 30 and OPVZAK is 1 for
                 * code 31.
                 */
                OPVTAK(Util.hexString2Bytes("30")),
                OPVZAK(Util.hexString2Bytes("31"))
                ;
                private byte[] bin;
                KeyTypeOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * MAC长度
             */
            public enum MACLenOptions {
                /**
                 * Codes start at 31 rather than 30, so the option index is one below the code's
                 * last digit: code 33 is OPV16, index 2, and getMACLenCn gives "16".
                 */
                OPV4(Util.hexString2Bytes("31")),
                OPV8(Util.hexString2Bytes("32")),
                OPV16(Util.hexString2Bytes("33"))
                ;
                private byte[] bin;
                MACLenOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * The Req that created this body; closeBuilding hands it back so a setter chain can
             * return to the envelope.
             */
            private Req wrapper=null;

            /**
             * Only records the parent; the new body is not attached to that Req unless it comes
             * from buildData or fullFromSoup.
             */
            public Data(Req wrapper) {
                this.wrapper=wrapper;
            }

            /**
             * 业务关键字
             */
            private byte[] businessKey=null;

            /**
             * Returns the stored array itself, so changes the caller makes to it show in this
             * object; null until set or filled from a soup.
             */
            public byte[] getBusinessKeyAsBin() {
                return this.businessKey;
            }

            /**
             * Arrays.toString gives signed decimal byte values in brackets, such as "[1, -2]", not
             * decoded text; null stays null instead of becoming "null".
             */
            public String getBusinessKeyAsStr() {
                if(null==this.businessKey) {
                    return null;
                }

                return Arrays.toString(this.businessKey);
            }

            /**
             * The hex form produced here is the same form that the label and index methods of
             * coded fields compare against.
             */
            public String getBusinessKeyAsHex() {
                if(null==this.businessKey) {
                    return null;
                }

                return Util.bytes2HexString(this.businessKey);
            }

            /**
             * Stores the reference as given with no copy, length check or validation, and returns
             * this so setters can chain.
             */
            public Data setBusinessKey(byte[] bytes) {
                this.businessKey=bytes;
                return this;
            }
            /**
             * 算法
             */
            private byte[] alg=null;

            public byte[] getAlgAsBin() {
                return this.alg;
            }

            public String getAlgAsStr() {
                if(null==this.alg) {
                    return null;
                }

                return Arrays.toString(this.alg);
            }

            public String getAlgAsHex() {
                if(null==this.alg) {
                    return null;
                }

                return Util.bytes2HexString(this.alg);
            }

            /**
             * Accepts any bytes; the AlgOptions constants' getBin supplies the codes that getAlgCn
             * and getAlgOptionIndex recognise.
             */
            public Data setAlg(byte[] bytes) {
                this.alg=bytes;
                return this;
            }
            /**
             * Converts the value to hex for each comparison and tests the seven codes in order; a
             * value whose hex form is "33" fails the checks for 30, 31 and 32 and returns "AES".
             * Any other value, including one of another length, gets null. Labels equal the
             * AlgOptions constant names without the OPV prefix.
             */
            public String getAlgCn() {
                if(null==this.alg) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.alg))) {
                    return "DES";
                }
                if("31".equals(Util.bytes2HexString(this.alg))) {
                    return "3DES";
                }
                if("32".equals(Util.bytes2HexString(this.alg))) {
                    return "SM4";
                }
                if("33".equals(Util.bytes2HexString(this.alg))) {
                    return "AES";
                }
                if("34".equals(Util.bytes2HexString(this.alg))) {
                    return "IDEA";
                }
                if("35".equals(Util.bytes2HexString(this.alg))) {
                    return "SM1";
                }
                if("36".equals(Util.bytes2HexString(this.alg))) {
                    return "3DESX919";
                }
                return null;
            }
            /**
             * Uses the same seven codes as getAlgCn, so the result equals the ordinal of the
             * AlgOptions constant with that code. The Integer result is null both when alg is
             * unset and when its code is unknown; toSoup stores it under "alg$option".
             */
            public Integer getAlgOptionIndex() {
                if(null==this.alg) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.alg))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(this.alg))) {
                    return 1;
                }
                if("32".equals(Util.bytes2HexString(this.alg))) {
                    return 2;
                }
                if("33".equals(Util.bytes2HexString(this.alg))) {
                    return 3;
                }
                if("34".equals(Util.bytes2HexString(this.alg))) {
                    return 4;
                }
                if("35".equals(Util.bytes2HexString(this.alg))) {
                    return 5;
                }
                if("36".equals(Util.bytes2HexString(this.alg))) {
                    return 6;
                }
                return null;
            }
            /**
             * 密钥类型
             */
            private byte[] keyType=null;

            public byte[] getKeyTypeAsBin() {
                return this.keyType;
            }

            public String getKeyTypeAsStr() {
                if(null==this.keyType) {
                    return null;
                }

                return Arrays.toString(this.keyType);
            }

            public String getKeyTypeAsHex() {
                if(null==this.keyType) {
                    return null;
                }

                return Util.bytes2HexString(this.keyType);
            }

            /**
             * Expects one of the KeyTypeOptions codes; anything else is stored but has no label or
             * index.
             */
            public Data setKeyType(byte[] bytes) {
                this.keyType=bytes;
                return this;
            }
            /**
             * Code 30 gives "TAK" and 31 gives "ZAK"; an unset or unknown value gives null.
             */
            public String getKeyTypeCn() {
                if(null==this.keyType) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.keyType))) {
                    return "TAK";
                }
                if("31".equals(Util.bytes2HexString(this.keyType))) {
                    return "ZAK";
                }
                return null;
            }
            /**
             * Returns 0 for code 30 and 1 for code 31, matching the KeyTypeOptions ordinals; null
             * when unset or unknown.
             */
            public Integer getKeyTypeOptionIndex() {
                if(null==this.keyType) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.keyType))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(this.keyType))) {
                    return 1;
                }
                return null;
            }
            /**
             * 末尾填充方式
             */
            private byte[] fullMode=null;

            public byte[] getFullModeAsBin() {
                return this.fullMode;
            }

            public String getFullModeAsStr() {
                if(null==this.fullMode) {
                    return null;
                }

                return Arrays.toString(this.fullMode);
            }

            public String getFullModeAsHex() {
                if(null==this.fullMode) {
                    return null;
                }

                return Util.bytes2HexString(this.fullMode);
            }

            public Data setFullMode(byte[] bytes) {
                this.fullMode=bytes;
                return this;
            }
            /**
             * Returns the padding label text, which matches the FullModeOptions constant name
             * without its OPV prefix; unknown codes give null.
             */
            public String getFullModeCn() {
                if(null==this.fullMode) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.fullMode))) {
                    return "弱填充";
                }
                if("31".equals(Util.bytes2HexString(this.fullMode))) {
                    return "强填充";
                }
                return null;
            }
            /**
             * Index 0 for code 30 and 1 for code 31, in FullModeOptions order; null when unset or
             * unrecognised.
             */
            public Integer getFullModeOptionIndex() {
                if(null==this.fullMode) {
                    return null;
                }
                if("30".equals(Util.bytes2HexString(this.fullMode))) {
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(this.fullMode))) {
                    return 1;
                }
                return null;
            }
            /**
             * MAC长度
             */
            private byte[] mACLen=null;

            public byte[] getMACLenAsBin() {
                return this.mACLen;
            }

            public String getMACLenAsStr() {
                if(null==this.mACLen) {
                    return null;
                }

                return Arrays.toString(this.mACLen);
            }

            public String getMACLenAsHex() {
                if(null==this.mACLen) {
                    return null;
                }

                return Util.bytes2HexString(this.mACLen);
            }

            public Data setMACLen(byte[] bytes) {
                this.mACLen=bytes;
                return this;
            }
            /**
             * The label is a number held as text, so code 32 gives "8" and a caller needing an int
             * must parse it; unknown or unset gives null.
             */
            public String getMACLenCn() {
                if(null==this.mACLen) {
                    return null;
                }
                if("31".equals(Util.bytes2HexString(this.mACLen))) {
                    return "4";
                }
                if("32".equals(Util.bytes2HexString(this.mACLen))) {
                    return "8";
                }
                if("33".equals(Util.bytes2HexString(this.mACLen))) {
                    return "16";
                }
                return null;
            }
            /**
             * Code 31 maps to 0, 32 to 1 and 33 to 2, the MACLenOptions ordinals; note the shift
             * from the code digits.
             */
            public Integer getMACLenOptionIndex() {
                if(null==this.mACLen) {
                    return null;
                }
                if("31".equals(Util.bytes2HexString(this.mACLen))) {
                    return 0;
                }
                if("32".equals(Util.bytes2HexString(this.mACLen))) {
                    return 1;
                }
                if("33".equals(Util.bytes2HexString(this.mACLen))) {
                    return 2;
                }
                return null;
            }
            /**
             * Key
             */
            private byte[] key=null;

            /**
             * key, MAC and MACData have no option tables, so they offer only the raw, decimal and
             * hex forms.
             */
            public byte[] getKeyAsBin() {
                return this.key;
            }

            public String getKeyAsStr() {
                if(null==this.key) {
                    return null;
                }

                return Arrays.toString(this.key);
            }

            public String getKeyAsHex() {
                if(null==this.key) {
                    return null;
                }

                return Util.bytes2HexString(this.key);
            }

            public Data setKey(byte[] bytes) {
                this.key=bytes;
                return this;
            }
            /**
             * MAC
             */
            private byte[] mAC=null;

            public byte[] getMACAsBin() {
                return this.mAC;
            }

            public String getMACAsStr() {
                if(null==this.mAC) {
                    return null;
                }

                return Arrays.toString(this.mAC);
            }

            public String getMACAsHex() {
                if(null==this.mAC) {
                    return null;
                }

                return Util.bytes2HexString(this.mAC);
            }

            public Data setMAC(byte[] bytes) {
                this.mAC=bytes;
                return this;
            }
            /**
             * MACData
             */
            private byte[] mACData=null;

            public byte[] getMACDataAsBin() {
                return this.mACData;
            }

            public String getMACDataAsStr() {
                if(null==this.mACData) {
                    return null;
                }

                return Arrays.toString(this.mACData);
            }

            public String getMACDataAsHex() {
                if(null==this.mACData) {
                    return null;
                }

                return Util.bytes2HexString(this.mACData);
            }

            public Data setMACData(byte[] bytes) {
                this.mACData=bytes;
                return this;
            }

            /**
             * Returns the parent Req, so a chain such as
             * buildData().setAlg(...).closeBuilding().setHeader(...) continues on the envelope.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Adds only fields that are set, storing the arrays themselves. MAC fields use the
             * keys "MACLen", "MAC" and "MACData", not the field spelling. Coded fields also get a
             * "$option" entry with their index.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup=new HashMap<String,Object>();

                if(null!=this.businessKey) {
                    soup.put("businessKey", this.businessKey);
                }
                if(null!=this.alg) {
                    soup.put("alg", this.alg);
                    // An unknown algorithm code still produces an "alg$option" key, mapped to
                    // null, which HashMap allows; the key's presence does not mean a valid index.
                    soup.put("alg$option", this.getAlgOptionIndex());
                }
                if(null!=this.keyType) {
                    soup.put("keyType", this.keyType);
                    soup.put("keyType$option", this.getKeyTypeOptionIndex());
                }
                if(null!=this.fullMode) {
                    soup.put("fullMode", this.fullMode);
                    soup.put("fullMode$option", this.getFullModeOptionIndex());
                }
                if(null!=this.mACLen) {
                    soup.put("MACLen", this.mACLen);
                    soup.put("MACLen$option", this.getMACLenOptionIndex());
                }
                if(null!=this.key) {
                    soup.put("key", this.key);
                }
                if(null!=this.mAC) {
                    soup.put("MAC", this.mAC);
                }
                if(null!=this.mACData) {
                    soup.put("MACData", this.mACData);
                }
                return soup;
            }

            /**
             * Each key present must map to a PacketSection: any other type, including the byte[]
             * values toSoup stores, throws ClassCastException, and a null value throws
             * NullPointerException at getBytes. Keys that are absent leave their fields unchanged,
             * so refilling a used object mixes old and new values. "$option" keys are ignored, and
             * a null soup throws at containsKey.
             */
            public Data fullFromSoup(Map<String,Object> soup) {


                if(soup.containsKey("businessKey")) {
                    this.businessKey=((PacketSection)soup.get("businessKey")).getBytes();
                }
                if(soup.containsKey("alg")) {
                    this.alg=((PacketSection)soup.get("alg")).getBytes();
                }
                if(soup.containsKey("keyType")) {
                    this.keyType=((PacketSection)soup.get("keyType")).getBytes();
                }
                if(soup.containsKey("fullMode")) {
                    this.fullMode=((PacketSection)soup.get("fullMode")).getBytes();
                }
                if(soup.containsKey("MACLen")) {
                    this.mACLen=((PacketSection)soup.get("MACLen")).getBytes();
                }
                if(soup.containsKey("key")) {
                    this.key=((PacketSection)soup.get("key")).getBytes();
                }
                if(soup.containsKey("MAC")) {
                    this.mAC=((PacketSection)soup.get("MAC")).getBytes();
                }
                if(soup.containsKey("MACData")) {
                    this.mACData=((PacketSection)soup.get("MACData")).getBytes();
                }
                return this;
            }
        }




        //长度
        private byte[] length=null;

        /**
         * The length is kept exactly as set or read; nothing here computes it or checks it against
         * the header or body.
         */
        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if(null==this.length) {
                return null;
            }

            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if(null==this.length) {
                return null;
            }

            return Util.bytes2HexString(this.length);
        }

        /**
         * Setting the body or header does not update this value, so the caller must keep it
         * consistent.
         */
        public Req setLength(byte[] bytes) {
            this.length=bytes;
            return this;
        }
        //头部
        private byte[] header=null;

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if(null==this.header) {
                return null;
            }

            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if(null==this.header) {
                return null;
            }

            return Util.bytes2HexString(this.header);
        }

        /**
         * Stored by reference like every other field; toSoup puts it under "header" only when
         * non-null.
         */
        public Req setHeader(byte[] bytes) {
            this.header=bytes;
            return this;
        }
        //命令
        private byte[] command=null;

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if(null==this.command) {
                return null;
            }

            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if(null==this.command) {
                return null;
            }

            return Util.bytes2HexString(this.command);
        }

        /**
         * Overrides the default command that toSoup and fullFromSoup otherwise use for a request.
         */
        public Req setCommand(byte[] bytes) {
            this.command=bytes;
            return this;
        }
        //数据
        private Data data=null;

        /**
         * Creates a body bound to this Req, replaces any earlier body and returns it for chaining;
         * toSoup then includes it under "data".
         */
        public Data buildData() {
            data=new Data(this);
            return data;
        }

        /**
         * The new body is not stored, so it is absent from getData and toSoup, although its
         * closeBuilding still returns this Req.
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
         * Builds the envelope map; "command" is always present, while length, header and data
         * appear only when set.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup=new HashMap<String,Object>();

            if(null!=this.length) {
                soup.put("length", this.length);
            }
            if(null!=this.header) {
                soup.put("header", this.header);
            }
            // The default is put first and overwritten below when a command is set, so the map
            // never lacks a "command" entry.
            soup.put("command", Util.hexString2Bytes("4D43"));
            if(null!=this.command) {
                soup.put("command", this.command);
            }
            // The body goes in as its own nested map under "data", not merged into the envelope
            // keys.
            if(null!=this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * The "data" value must be a Map; the cast is unchecked for its generic types, so a
         * non-Map value throws ClassCastException and wrong entry types surface only inside
         * Data.fullFromSoup.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String,Object> soup) {


            if(soup.containsKey("length")) {
                this.length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                this.header=((PacketSection)soup.get("header")).getBytes();
            }
            // Resetting command to the default first means it never keeps an earlier value, unlike
            // length and header, which stay unchanged when their keys are absent.
            this.command=Util.hexString2Bytes("4D43");
            if(soup.containsKey("command")) {
                this.command=((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")) {
                // A fresh Data replaces any existing body, so earlier body fields are dropped
                // rather than merged.
                this.data=new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            return this;
        }
    }
    //响应
    public static class Res{
        //数据
        public static class Data{
            /**
             * 错误
             */
            public enum ErrorOptions {
                /**
                 * Codes here are two bytes each, parsed from four hex digits. Order gives
                 * getErrorOptionIndex, from OPV无错误 at 0 to OPV输入数据长度错误 at 7. getErrorCn labels
                 * equal the constant names without OPV, except code 3133, whose label has a
                 * separator the constant name lacks.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVTAK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"))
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
             * The Res that created this body, returned by closeBuilding.
             */
            private Res wrapper=null;

            /**
             * Only records the parent; the body joins the Res only through buildData or
             * fullFromSoup.
             */
            public Data(Res wrapper) {
                this.wrapper=wrapper;
            }

            /**
             * 错误
             */
            private byte[] error=null;

            /**
             * Returns the stored error array itself; null when no error code has been set or read.
             */
            public byte[] getErrorAsBin() {
                return this.error;
            }

            public String getErrorAsStr() {
                if(null==this.error) {
                    return null;
                }

                return Arrays.toString(this.error);
            }

            public String getErrorAsHex() {
                if(null==this.error) {
                    return null;
                }

                return Util.bytes2HexString(this.error);
            }

            /**
             * Stores any bytes as given; only the ErrorOptions codes get a label and an index.
             */
            public Data setError(byte[] bytes) {
                this.error=bytes;
                return this;
            }
            /**
             * Tests the eight codes in order on the hex form; a value whose hex form is "3135"
             * fails the first four checks and returns "输入数据错". Unknown and unset both give null,
             * so getErrorAsBin is needed to tell them apart.
             */
            public String getErrorCn() {
                if(null==this.error) {
                    return null;
                }
                if("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if("3130".equals(Util.bytes2HexString(this.error))) {
                    return "TAK奇偶校验错";
                }
                if("3132".equals(Util.bytes2HexString(this.error))) {
                    return "用户存储区没有装载密钥";
                }
                if("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK错误；报告给管理员";
                }
                if("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if("3231".equals(Util.bytes2HexString(this.error))) {
                    return "无效的用户存储索引";
                }
                if("3236".equals(Util.bytes2HexString(this.error))) {
                    return "密钥方案错误";
                }
                if("3830".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据长度错误";
                }
                return null;
            }
            /**
             * Returns the ErrorOptions ordinal for a known code, for example 3231 gives 5, and
             * null when unset or unknown.
             */
            public Integer getErrorOptionIndex() {
                if(null==this.error) {
                    return null;
                }
                if("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if("3130".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if("3132".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if("3133".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if("3135".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if("3231".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if("3236".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if("3830".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                return null;
            }

            /**
             * Hands back the parent Res so a setter chain can continue on the envelope.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Only the error field exists, so the map is empty or holds "error" plus
             * "error$option", the latter null for an unknown code.
             */
            public Map<String,Object> toSoup() {
                Map<String,Object> soup=new HashMap<String,Object>();

                if(null!=this.error) {
                    soup.put("error", this.error);
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                return soup;
            }

            /**
             * "error" must map to a PacketSection, or the cast throws; when the key is absent the
             * previous error value is kept.
             */
            public Data fullFromSoup(Map<String,Object> soup) {


                if(soup.containsKey("error")) {
                    this.error=((PacketSection)soup.get("error")).getBytes();
                }
                return this;
            }
        }




        //长度
        private byte[] length=null;

        public byte[] getLengthAsBin() {
            return this.length;
        }

        public String getLengthAsStr() {
            if(null==this.length) {
                return null;
            }

            return Arrays.toString(this.length);
        }

        public String getLengthAsHex() {
            if(null==this.length) {
                return null;
            }

            return Util.bytes2HexString(this.length);
        }

        /**
         * Stored without calculation; the caller keeps it consistent with the rest of the
         * response.
         */
        public Res setLength(byte[] bytes) {
            this.length=bytes;
            return this;
        }
        //头部
        private byte[] header=null;

        public byte[] getHeaderAsBin() {
            return this.header;
        }

        public String getHeaderAsStr() {
            if(null==this.header) {
                return null;
            }

            return Arrays.toString(this.header);
        }

        public String getHeaderAsHex() {
            if(null==this.header) {
                return null;
            }

            return Util.bytes2HexString(this.header);
        }

        /**
         * Stored by reference and written under "header" only when non-null.
         */
        public Res setHeader(byte[] bytes) {
            this.header=bytes;
            return this;
        }
        //命令
        private byte[] command=null;

        public byte[] getCommandAsBin() {
            return this.command;
        }

        public String getCommandAsStr() {
            if(null==this.command) {
                return null;
            }

            return Arrays.toString(this.command);
        }

        public String getCommandAsHex() {
            if(null==this.command) {
                return null;
            }

            return Util.bytes2HexString(this.command);
        }

        /**
         * Overrides the default command that this class's toSoup and fullFromSoup use for a
         * response.
         */
        public Res setCommand(byte[] bytes) {
            this.command=bytes;
            return this;
        }
        //数据
        private Data data=null;

        /**
         * Replaces any earlier body with a new one bound to this Res and returns it for chaining.
         */
        public Data buildData() {
            data=new Data(this);
            return data;
        }

        /**
         * The returned body is not kept in this Res, so it is missing from getData and toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }

        /**
         * Same envelope layout as Req.toSoup, but with the response default command.
         */
        public Map<String,Object> toSoup() {
            Map<String,Object> soup=new HashMap<String,Object>();

            if(null!=this.length) {
                soup.put("length", this.length);
            }
            if(null!=this.header) {
                soup.put("header", this.header);
            }
            // Written first and overwritten when a command is set, so "command" is always present
            // in the map.
            soup.put("command", Util.hexString2Bytes("4D44"));
            if(null!=this.command) {
                soup.put("command", this.command);
            }
            if(null!=this.data) {
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }

        /**
         * As with Req, a non-Map "data" value throws ClassCastException at the cast.
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String,Object> soup) {


            if(soup.containsKey("length")) {
                this.length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")) {
                this.header=((PacketSection)soup.get("header")).getBytes();
            }
            // Reset to the response default before reading, so a soup without "command" still
            // yields that default rather than a stale value.
            this.command=Util.hexString2Bytes("4D44");
            if(soup.containsKey("command")) {
                this.command=((PacketSection)soup.get("command")).getBytes();
            }
            // The body is rebuilt from scratch, discarding any earlier Data on this Res.
            if(soup.containsKey("data")) {
                this.data=new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            }
            return this;
        }
    }
}
