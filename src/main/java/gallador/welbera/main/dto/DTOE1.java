/*
 * Models one request/response pair of a byte-oriented packet: Req carries length, header and
 * command sections plus a nested Req.Data with cipher parameters and a message, and Res carries
 * the same outer sections plus a Res.Data with an error code, output type, message length, message
 * and IV. Every section is a raw byte array set by fluent setters and read back as raw bytes, a
 * signed decimal list or hex text. Coded sections can also be read as a label and as an index that
 * follows the declaration order of that section's enum. toSoup flattens an object into nested
 * HashMaps of byte arrays, and fullFromSoup fills one from a map whose values are PacketSection
 * objects. Building runs Req or Res, then buildData, then the Data setters, then closeBuilding to
 * return to the outer object.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the request class Req and the response class Res.
 */
public class DTOE1 {
    /**
     * Outer request packet with length, header, command and one attached Data. When no command is
     * set, toSoup and fullFromSoup use the bytes of hex 4531.
     */
    public static class Req {
        /**
         * Request body with thirteen byte-array sections and a back-reference to its Req. The
         * nested enums list the accepted codes for the coded sections. The label and index getters
         * below test against the same hex strings those enums are built from.
         */
        public static class Data {
            /**
             * Four block-mode codes, hex 31 to 34, with no code 30. getRoundModelOptionIndex maps
             * 31 to 0, so the index is the code minus 0x31; for example OPVCFB, code 33, has index
             * 2.
             */
            public enum RoundModelOptions {
                OPVECB(Util.hexString2Bytes("31")), OPVCBC(Util.hexString2Bytes("32")), OPVCFB(Util.hexString2Bytes("33")), OPVOFB(Util.hexString2Bytes("34"));
                /**
                 * Built once per constant when the enum is initialised, by converting the hex
                 * literal with Util.hexString2Bytes.
                 */
                private byte[] bin;

                RoundModelOptions(byte[] bin) {
                    this.bin = bin;
                }

                /**
                 * Returns the stored array itself, so every caller of one constant's getBin
                 * receives the same array instance.
                 */
                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Two key-type codes, 30 and 31, which getKeyTypeCn labels "ZEK" and "TEK".
             */
            public enum KeyTypeOptions {
                OPVZEK(Util.hexString2Bytes("30")), OPVTEK(Util.hexString2Bytes("31"));
                private byte[] bin;

                KeyTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Fourteen algorithm codes that run 30 to 39 and then jump to 41 to 44. The index
             * therefore cannot be computed as the code minus 0x30 for the last four: code 41 has
             * index 10, not 17.
             */
            public enum AlgOptions {
                OPVDES加密(Util.hexString2Bytes("30")), OPVDES解密(Util.hexString2Bytes("31")), OPVAES加密(Util.hexString2Bytes("32")), OPVAES解密(Util.hexString2Bytes("33")), OPVSSF33加密(Util.hexString2Bytes("34")), OPVSSF33解密(Util.hexString2Bytes("35")), OPVSM1加密(Util.hexString2Bytes("36")), OPVSM1解密(Util.hexString2Bytes("37")), OPVSM4加密(Util.hexString2Bytes("38")), OPVSM4解密(Util.hexString2Bytes("39")), OPVIDEA加密(Util.hexString2Bytes("41")), OPVIDEA解密(Util.hexString2Bytes("42")), OPVAES256加密(Util.hexString2Bytes("43")), OPVAES256解密(Util.hexString2Bytes("44"));
                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Two fill-mode codes, 30 and 31, with indices 0 and 1.
             */
            public enum FullModeOptions {
                OPV饥饿模式(Util.hexString2Bytes("30")), OPV贪婪模式(Util.hexString2Bytes("31"));
                private byte[] bin;

                FullModeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Four-byte fill-character codes. Only these complete four-byte values are recognised,
             * so a single byte 30 gives a null label and a null index.
             */
            public enum FullCharOptions {
                OPV0000(Util.hexString2Bytes("30303030")), OPV8000(Util.hexString2Bytes("38303030")), OPV7FFF(Util.hexString2Bytes("37464646"));
                private byte[] bin;

                FullCharOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Block-position codes 30 to 33, whose indices 0 to 3 follow the declaration order
             * here.
             */
            public enum PackSnOptions {
                OPV仅一块(Util.hexString2Bytes("30")), OPV第一块(Util.hexString2Bytes("31")), OPV中间块(Util.hexString2Bytes("32")), OPV最后块(Util.hexString2Bytes("33"));
                private byte[] bin;

                PackSnOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Input-format codes 30 and 31, the same byte values and labels used for outType.
             */
            public enum InTypeOptions {
                OPV二进制(Util.hexString2Bytes("30")), OPV扩展十六进制(Util.hexString2Bytes("31"));
                private byte[] bin;

                InTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Fill-type codes 30 to 32; getFullTypeCn returns "pkcs" for code 32.
             */
            public enum FullTypeOptions {
                OPV不计尾(Util.hexString2Bytes("30")), OPV计尾(Util.hexString2Bytes("31")), OPVpkcs(Util.hexString2Bytes("32"));
                private byte[] bin;

                FullTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Output-format codes for the request. Res.Data declares its own enum with identical
             * codes.
             */
            public enum OutTypeOptions {
                OPV二进制(Util.hexString2Bytes("30")), OPV扩展十六进制(Util.hexString2Bytes("31"));
                private byte[] bin;

                OutTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Each section stays null until a setter or fullFromSoup assigns it. A null section is
             * left out of toSoup, and its getters return null instead of formatting it.
             */
            private byte[] packSn = null;
            private byte[] alg = null;
            private byte[] roundModel = null;
            private byte[] keyType = null;
            private byte[] key = null;
            private byte[] inType = null;
            private byte[] outType = null;
            private byte[] fullMode = null;
            private byte[] fullChar = null;
            private byte[] fullType = null;
            private byte[] iv = null;
            /**
             * Stored independently of msg. Nothing in this class derives it from msg.length or
             * checks that the two agree.
             */
            private byte[] msgLen = null;
            private byte[] msg = null;
            /**
             * The Req that closeBuilding returns; it is fixed by the constructor.
             */
            private Req wrapper = null;

            /**
             * Binds this Data to a Req but does not store it in that Req's data field. Only
             * Req.buildData and Req.fullFromSoup make that assignment.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the stored array without copying, so changes made through it change this
             * Data.
             */
            public byte[] getPackSnAsBin() {
                return packSn;
            }

            /**
             * Arrays.toString prints signed decimal values, so byte 0x31 gives "[49]" and byte
             * 0x80 gives "[-128]".
             */
            public String getPackSnAsStr() {
                if (packSn == null) {
                    return null;
                }
                return Arrays.toString(packSn);
            }

            /**
             * The null check comes first, so Util.bytes2HexString is only called with a present
             * array.
             */
            public String getPackSnAsHex() {
                if (packSn == null) {
                    return null;
                }
                return Util.bytes2HexString(packSn);
            }

            /**
             * Stores the caller's array by reference and returns this for chaining. Length and
             * value are not checked, so an unknown code only shows up later as a null label or
             * index.
             */
            public Data setPackSn(byte[] bytes) {
                packSn = bytes;
                return this;
            }

            /**
             * Converts the whole array to hex on every test. A multi-byte value such as 3030
             * therefore matches none of the single-byte codes and gives null. Null is returned
             * both for an absent section and for an unknown code; getPackSnAsBin tells the two
             * apart.
             */
            public String getPackSnCn() {
                if (packSn == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(packSn))) {
                    return "仅一块";
                }
                if ("31".equals(Util.bytes2HexString(packSn))) {
                    return "第一块";
                }
                if ("32".equals(Util.bytes2HexString(packSn))) {
                    return "中间块";
                }
                if ("33".equals(Util.bytes2HexString(packSn))) {
                    return "最后块";
                }
                return null;
            }

            /**
             * The returned index equals the ordinal of the PackSnOptions constant with the same
             * bytes; for example code 32 gives 2, which is OPV中间块. toSoup stores this value under
             * "packSn$option".
             */
            public Integer getPackSnOptionIndex() {
                if (packSn == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(packSn))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(packSn))) {
                    return 1;
                }
                if ("32".equals(Util.bytes2HexString(packSn))) {
                    return 2;
                }
                if ("33".equals(Util.bytes2HexString(packSn))) {
                    return 3;
                }
                return null;
            }

            /**
             * Returns the live algorithm array; a getAlgCn result of null alongside a non-null
             * array here means the code is unrecognised.
             */
            public byte[] getAlgAsBin() {
                return alg;
            }

            public String getAlgAsStr() {
                if (alg == null) {
                    return null;
                }
                return Arrays.toString(alg);
            }

            /**
             * Hex form of the algorithm code, for example "38" for the byte that getAlgCn labels
             * "SM4加密".
             */
            public String getAlgAsHex() {
                if (alg == null) {
                    return null;
                }
                return Util.bytes2HexString(alg);
            }

            /**
             * Accepts any array, including a multi-byte one, which getAlgCn and getAlgOptionIndex
             * then report as null.
             */
            public Data setAlg(byte[] bytes) {
                alg = bytes;
                return this;
            }

            /**
             * For codes 34, 35 and 41 to 44 the label has a space before the last word, unlike the
             * matching enum names. Label text therefore cannot be compared directly with
             * AlgOptions names.
             */
            public String getAlgCn() {
                if (alg == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(alg))) {
                    return "DES加密";
                }
                if ("31".equals(Util.bytes2HexString(alg))) {
                    return "DES解密";
                }
                if ("32".equals(Util.bytes2HexString(alg))) {
                    return "AES加密";
                }
                if ("33".equals(Util.bytes2HexString(alg))) {
                    return "AES解密";
                }
                if ("34".equals(Util.bytes2HexString(alg))) {
                    return "SSF33 加密";
                }
                if ("35".equals(Util.bytes2HexString(alg))) {
                    return "SSF33 解密";
                }
                if ("36".equals(Util.bytes2HexString(alg))) {
                    return "SM1加密";
                }
                if ("37".equals(Util.bytes2HexString(alg))) {
                    return "SM1解密";
                }
                if ("38".equals(Util.bytes2HexString(alg))) {
                    return "SM4加密";
                }
                if ("39".equals(Util.bytes2HexString(alg))) {
                    return "SM4解密";
                }
                if ("41".equals(Util.bytes2HexString(alg))) {
                    return "IDEA 加密";
                }
                if ("42".equals(Util.bytes2HexString(alg))) {
                    return "IDEA 解密";
                }
                if ("43".equals(Util.bytes2HexString(alg))) {
                    return "AES256 加密";
                }
                if ("44".equals(Util.bytes2HexString(alg))) {
                    return "AES256 解密";
                }
                return null;
            }

            /**
             * The tests follow AlgOptions declaration order, so code 44 gives 13, the last
             * constant. Every code compared here is made of decimal digits, so the result does not
             * depend on the letter case bytes2HexString uses.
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
                if ("34".equals(Util.bytes2HexString(alg))) {
                    return 4;
                }
                if ("35".equals(Util.bytes2HexString(alg))) {
                    return 5;
                }
                if ("36".equals(Util.bytes2HexString(alg))) {
                    return 6;
                }
                if ("37".equals(Util.bytes2HexString(alg))) {
                    return 7;
                }
                if ("38".equals(Util.bytes2HexString(alg))) {
                    return 8;
                }
                if ("39".equals(Util.bytes2HexString(alg))) {
                    return 9;
                }
                if ("41".equals(Util.bytes2HexString(alg))) {
                    return 10;
                }
                if ("42".equals(Util.bytes2HexString(alg))) {
                    return 11;
                }
                if ("43".equals(Util.bytes2HexString(alg))) {
                    return 12;
                }
                if ("44".equals(Util.bytes2HexString(alg))) {
                    return 13;
                }
                return null;
            }

            /**
             * Raw block-mode code as stored, with no copy.
             */
            public byte[] getRoundModelAsBin() {
                return roundModel;
            }

            public String getRoundModelAsStr() {
                if (roundModel == null) {
                    return null;
                }
                return Arrays.toString(roundModel);
            }

            /**
             * Hex form of the block-mode code, for example "32" for the mode labelled "CBC".
             */
            public String getRoundModelAsHex() {
                if (roundModel == null) {
                    return null;
                }
                return Util.bytes2HexString(roundModel);
            }

            /**
             * Stores the block-mode code by reference; a 30 byte is accepted here even though no
             * round-model label exists for it.
             */
            public Data setRoundModel(byte[] bytes) {
                roundModel = bytes;
                return this;
            }

            /**
             * Code 30 has no branch, so it returns null even though the other one-byte enums start
             * at 30. Codes 31 to 34 give ECB, CBC, CFB and OFB.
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
             * The index is the code minus 0x31; for example 34 gives 3, matching OPVOFB.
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

            /**
             * Raw key-type code; getKeyTypeCn turns it into "ZEK" or "TEK".
             */
            public byte[] getKeyTypeAsBin() {
                return keyType;
            }

            public String getKeyTypeAsStr() {
                if (keyType == null) {
                    return null;
                }
                return Arrays.toString(keyType);
            }

            /**
             * For example "31" for the TEK code.
             */
            public String getKeyTypeAsHex() {
                if (keyType == null) {
                    return null;
                }
                return Util.bytes2HexString(keyType);
            }

            /**
             * Stores the key-type code without checking it against KeyTypeOptions.
             */
            public Data setKeyType(byte[] bytes) {
                keyType = bytes;
                return this;
            }

            /**
             * Only the one-byte codes 30 and 31 are recognised; any other value, including an
             * empty array, gives null.
             */
            public String getKeyTypeCn() {
                if (keyType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(keyType))) {
                    return "ZEK";
                }
                if ("31".equals(Util.bytes2HexString(keyType))) {
                    return "TEK";
                }
                return null;
            }

            /**
             * Code 30 gives 0 and code 31 gives 1, the ordinals of OPVZEK and OPVTEK.
             */
            public Integer getKeyTypeOptionIndex() {
                if (keyType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(keyType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(keyType))) {
                    return 1;
                }
                return null;
            }

            /**
             * Key bytes have no enum or index. toSoup writes only "key", never "key$option".
             */
            public byte[] getKeyAsBin() {
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                }
                return Arrays.toString(key);
            }

            /**
             * Formats the stored key bytes as hex text.
             */
            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                }
                return Util.bytes2HexString(key);
            }

            /**
             * Stores the key array by reference, so later changes to the caller's array are
             * visible here.
             */
            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }

            /**
             * Raw input-format code, read with the same codes as outType.
             */
            public byte[] getInTypeAsBin() {
                return inType;
            }

            public String getInTypeAsStr() {
                if (inType == null) {
                    return null;
                }
                return Arrays.toString(inType);
            }

            /**
             * For example "30" for the input format that getInTypeCn labels "二进制".
             */
            public String getInTypeAsHex() {
                if (inType == null) {
                    return null;
                }
                return Util.bytes2HexString(inType);
            }

            /**
             * Stores the input-format code without checking it.
             */
            public Data setInType(byte[] bytes) {
                inType = bytes;
                return this;
            }

            /**
             * Same two codes and labels as getOutTypeCn, applied to the input-format section.
             */
            public String getInTypeCn() {
                if (inType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(inType))) {
                    return "二进制";
                }
                if ("31".equals(Util.bytes2HexString(inType))) {
                    return "扩展十六进制";
                }
                return null;
            }

            /**
             * Code 30 gives 0 and code 31 gives 1, which toSoup writes as "inType$option".
             */
            public Integer getInTypeOptionIndex() {
                if (inType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(inType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(inType))) {
                    return 1;
                }
                return null;
            }

            /**
             * Raw output-format code for the request.
             */
            public byte[] getOutTypeAsBin() {
                return outType;
            }

            public String getOutTypeAsStr() {
                if (outType == null) {
                    return null;
                }
                return Arrays.toString(outType);
            }

            /**
             * For example "31" for the format labelled "扩展十六进制".
             */
            public String getOutTypeAsHex() {
                if (outType == null) {
                    return null;
                }
                return Util.bytes2HexString(outType);
            }

            /**
             * Stores the output-format code by reference.
             */
            public Data setOutType(byte[] bytes) {
                outType = bytes;
                return this;
            }

            /**
             * Recognises only codes 30 and 31; other values give null.
             */
            public String getOutTypeCn() {
                if (outType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outType))) {
                    return "二进制";
                }
                if ("31".equals(Util.bytes2HexString(outType))) {
                    return "扩展十六进制";
                }
                return null;
            }

            /**
             * Index of OutTypeOptions in this Req.Data, not the Res.Data enum, although the values
             * coincide.
             */
            public Integer getOutTypeOptionIndex() {
                if (outType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(outType))) {
                    return 1;
                }
                return null;
            }

            /**
             * Raw fill-mode code.
             */
            public byte[] getFullModeAsBin() {
                return fullMode;
            }

            public String getFullModeAsStr() {
                if (fullMode == null) {
                    return null;
                }
                return Arrays.toString(fullMode);
            }

            /**
             * Hex form of the fill-mode code, "30" or "31" when recognised.
             */
            public String getFullModeAsHex() {
                if (fullMode == null) {
                    return null;
                }
                return Util.bytes2HexString(fullMode);
            }

            /**
             * Stores the fill-mode code without checking it.
             */
            public Data setFullMode(byte[] bytes) {
                fullMode = bytes;
                return this;
            }

            /**
             * Two labels for codes 30 and 31; any other content gives null.
             */
            public String getFullModeCn() {
                if (fullMode == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fullMode))) {
                    return "饥饿模式";
                }
                if ("31".equals(Util.bytes2HexString(fullMode))) {
                    return "贪婪模式";
                }
                return null;
            }

            /**
             * Code 31 gives 1, the ordinal of OPV贪婪模式.
             */
            public Integer getFullModeOptionIndex() {
                if (fullMode == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fullMode))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(fullMode))) {
                    return 1;
                }
                return null;
            }

            /**
             * Raw four-byte fill character as set; nothing here pads or trims it to four bytes.
             */
            public byte[] getFullCharAsBin() {
                return fullChar;
            }

            public String getFullCharAsStr() {
                if (fullChar == null) {
                    return null;
                }
                return Arrays.toString(fullChar);
            }

            /**
             * Hex of all stored bytes, for example "38303030" for the value labelled "8000".
             */
            public String getFullCharAsHex() {
                if (fullChar == null) {
                    return null;
                }
                return Util.bytes2HexString(fullChar);
            }

            /**
             * Stores the fill character by reference; a shorter or longer array is accepted but
             * gets no label.
             */
            public Data setFullChar(byte[] bytes) {
                fullChar = bytes;
                return this;
            }

            /**
             * Compares the full eight-digit hex string, so exactly four bytes must match. For
             * example 37464646 returns "7FFF".
             */
            public String getFullCharCn() {
                if (fullChar == null) {
                    return null;
                }
                if ("30303030".equals(Util.bytes2HexString(fullChar))) {
                    return "0000";
                }
                if ("38303030".equals(Util.bytes2HexString(fullChar))) {
                    return "8000";
                }
                if ("37464646".equals(Util.bytes2HexString(fullChar))) {
                    return "7FFF";
                }
                return null;
            }

            /**
             * 30303030 gives 0, 38303030 gives 1 and 37464646 gives 2, following FullCharOptions
             * order.
             */
            public Integer getFullCharOptionIndex() {
                if (fullChar == null) {
                    return null;
                }
                if ("30303030".equals(Util.bytes2HexString(fullChar))) {
                    return 0;
                }
                if ("38303030".equals(Util.bytes2HexString(fullChar))) {
                    return 1;
                }
                if ("37464646".equals(Util.bytes2HexString(fullChar))) {
                    return 2;
                }
                return null;
            }

            /**
             * Raw fill-type code.
             */
            public byte[] getFullTypeAsBin() {
                return fullType;
            }

            public String getFullTypeAsStr() {
                if (fullType == null) {
                    return null;
                }
                return Arrays.toString(fullType);
            }

            /**
             * Hex form, for example "32" for the fill type labelled "pkcs".
             */
            public String getFullTypeAsHex() {
                if (fullType == null) {
                    return null;
                }
                return Util.bytes2HexString(fullType);
            }

            /**
             * Stores the fill-type code without checking it.
             */
            public Data setFullType(byte[] bytes) {
                fullType = bytes;
                return this;
            }

            /**
             * Three codes, 30 to 32; anything else returns null.
             */
            public String getFullTypeCn() {
                if (fullType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fullType))) {
                    return "不计尾";
                }
                if ("31".equals(Util.bytes2HexString(fullType))) {
                    return "计尾";
                }
                if ("32".equals(Util.bytes2HexString(fullType))) {
                    return "pkcs";
                }
                return null;
            }

            /**
             * Code 32 gives 2, the ordinal of OPVpkcs.
             */
            public Integer getFullTypeOptionIndex() {
                if (fullType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fullType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(fullType))) {
                    return 1;
                }
                if ("32".equals(Util.bytes2HexString(fullType))) {
                    return 2;
                }
                return null;
            }

            /**
             * IV bytes have no enum; toSoup writes them under "iv" only when they are set.
             */
            public byte[] getIvAsBin() {
                return iv;
            }

            public String getIvAsStr() {
                if (iv == null) {
                    return null;
                }
                return Arrays.toString(iv);
            }

            /**
             * Formats the IV as hex text.
             */
            public String getIvAsHex() {
                if (iv == null) {
                    return null;
                }
                return Util.bytes2HexString(iv);
            }

            /**
             * Stores the IV by reference; its length is not compared with any block size.
             */
            public Data setIv(byte[] bytes) {
                iv = bytes;
                return this;
            }

            /**
             * Raw message-length section; how its bytes encode a number is not interpreted here.
             */
            public byte[] getMsgLenAsBin() {
                return msgLen;
            }

            public String getMsgLenAsStr() {
                if (msgLen == null) {
                    return null;
                }
                return Arrays.toString(msgLen);
            }

            /**
             * Hex of the length section exactly as stored.
             */
            public String getMsgLenAsHex() {
                if (msgLen == null) {
                    return null;
                }
                return Util.bytes2HexString(msgLen);
            }

            /**
             * Not recomputed when setMsg is called, so the caller keeps the two in step.
             */
            public Data setMsgLen(byte[] bytes) {
                msgLen = bytes;
                return this;
            }

            /**
             * Returns the live message array.
             */
            public byte[] getMsgAsBin() {
                return msg;
            }

            public String getMsgAsStr() {
                if (msg == null) {
                    return null;
                }
                return Arrays.toString(msg);
            }

            /**
             * Hex text of the whole message, two characters per byte.
             */
            public String getMsgAsHex() {
                if (msg == null) {
                    return null;
                }
                return Util.bytes2HexString(msg);
            }

            /**
             * Stores the message by reference.
             */
            public Data setMsg(byte[] bytes) {
                msg = bytes;
                return this;
            }

            /**
             * Returns the owning Req so setter chains can continue on it. For a Data created by
             * newDataBuilder, the Req's data field still does not point here, so these values do
             * not appear in the Req's toSoup.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a fresh HashMap on each call and puts the stored arrays themselves into it.
             * Each coded section adds a "$option" Integer, which is null for an unknown code; for
             * example alg byte 0x38 yields "alg" and "alg$option" = 8. If only packSn is set, the
             * map has two entries.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (packSn != null) {
                    soup.put("packSn", packSn);
                    soup.put("packSn$option", getPackSnOptionIndex());
                }
                if (alg != null) {
                    soup.put("alg", alg);
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (roundModel != null) {
                    soup.put("roundModel", roundModel);
                    soup.put("roundModel$option", getRoundModelOptionIndex());
                }
                if (keyType != null) {
                    soup.put("keyType", keyType);
                    soup.put("keyType$option", getKeyTypeOptionIndex());
                }
                // Uncoded sections such as key, iv, msgLen and msg add a single entry with no
                // option index.
                if (key != null) {
                    soup.put("key", key);
                }
                if (inType != null) {
                    soup.put("inType", inType);
                    soup.put("inType$option", getInTypeOptionIndex());
                }
                if (outType != null) {
                    soup.put("outType", outType);
                    soup.put("outType$option", getOutTypeOptionIndex());
                }
                if (fullMode != null) {
                    soup.put("fullMode", fullMode);
                    soup.put("fullMode$option", getFullModeOptionIndex());
                }
                if (fullChar != null) {
                    soup.put("fullChar", fullChar);
                    soup.put("fullChar$option", getFullCharOptionIndex());
                }
                if (fullType != null) {
                    soup.put("fullType", fullType);
                    soup.put("fullType$option", getFullTypeOptionIndex());
                }
                if (iv != null) {
                    soup.put("iv", iv);
                }
                if (msgLen != null) {
                    soup.put("msgLen", msgLen);
                }
                if (msg != null) {
                    soup.put("msg", msg);
                }
                return soup;
            }

            /**
             * Each present key must map to a PacketSection, whose getBytes result replaces the
             * field. An absent key leaves the field as it was, so repeated calls merge. "$option"
             * keys are never read, because indices are always recomputed from the bytes. A
             * non-PacketSection value throws ClassCastException and a null value throws
             * NullPointerException, with earlier fields already replaced.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("packSn")) {
                    this.packSn = ((PacketSection) soup.get("packSn")).getBytes();
                }
                if (soup.containsKey("alg")) {
                    this.alg = ((PacketSection) soup.get("alg")).getBytes();
                }
                if (soup.containsKey("roundModel")) {
                    this.roundModel = ((PacketSection) soup.get("roundModel")).getBytes();
                }
                if (soup.containsKey("keyType")) {
                    this.keyType = ((PacketSection) soup.get("keyType")).getBytes();
                }
                if (soup.containsKey("key")) {
                    this.key = ((PacketSection) soup.get("key")).getBytes();
                }
                if (soup.containsKey("inType")) {
                    this.inType = ((PacketSection) soup.get("inType")).getBytes();
                }
                if (soup.containsKey("outType")) {
                    this.outType = ((PacketSection) soup.get("outType")).getBytes();
                }
                if (soup.containsKey("fullMode")) {
                    this.fullMode = ((PacketSection) soup.get("fullMode")).getBytes();
                }
                if (soup.containsKey("fullChar")) {
                    this.fullChar = ((PacketSection) soup.get("fullChar")).getBytes();
                }
                if (soup.containsKey("fullType")) {
                    this.fullType = ((PacketSection) soup.get("fullType")).getBytes();
                }
                if (soup.containsKey("iv")) {
                    this.iv = ((PacketSection) soup.get("iv")).getBytes();
                }
                if (soup.containsKey("msgLen")) {
                    this.msgLen = ((PacketSection) soup.get("msgLen")).getBytes();
                }
                if (soup.containsKey("msg")) {
                    this.msg = ((PacketSection) soup.get("msg")).getBytes();
                }
                // Returns this so Req.fullFromSoup can create and fill a Data in one expression.
                return this;
            }
        }

        /**
         * Outer sections stored as given. Nothing in this class computes length from the other
         * sections.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Returns the length section exactly as set or read, without copying.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        /**
         * Hex of the length bytes, or null when no length is present.
         */
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the array by reference and returns this for chaining.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * Returns the header section as stored.
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        /**
         * Hex of the header bytes, or null when absent.
         */
        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        /**
         * Stores the header by reference; no size is enforced.
         */
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /**
         * Returns only an explicitly set or read command. The 4531 default lives in toSoup and
         * fullFromSoup, so this can be null on a built Req.
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         * Null when no command has been set, even though toSoup would still emit the default.
         */
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        /**
         * An explicit command overrides the 4531 default in toSoup.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates an empty Data, attaches it and returns it for the setter chain. A second call
         * replaces the first Data and discards its values.
         */
        public Data buildData(){
            data = new Data(this);
            return data;
        }

        /**
         * Returns a Data tied back to this Req but not attached. Only buildData and fullFromSoup
         * assign the data field, so this Data's values reach a map only through its own toSoup.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        /**
         * Null until buildData, or fullFromSoup with a "data" key, has run.
         */
        public Data getData(){
            return data;
        }

        /**
         * Writes the default command before the optional override, so "command" is present in
         * every result. For example, with command null the entry holds the bytes of hex 4531. The
         * attached Data is nested as its own map under "data".
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4531"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Command is reset to the 4531 default before the map is read, so a command set earlier is
         * lost when the map has no "command" key. The "data" value must be a Map; it is cast
         * without a check.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Gives command a non-null value even when the map lacks a "command" entry.
            this.command = Util.hexString2Bytes("4531");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new Data bound to this Req replaces any attached one, even if the map's data
                // holds only some of the fields.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response counterpart of Req, with the same building and map handling but a default command
     * of hex 4532.
     */
    public static class Res {
        /**
         * Response body with five byte-array sections: error, outType, msgLen, msg and iv.
         */
        public static class Data {
            /**
             * Twelve two-byte error codes. Declaration order is not numeric: 3334 comes before
             * 3238, so index 8 is 3334 and index 9 is 3238.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")), OPV模式标志错(Util.hexString2Bytes("3034")), OPV未定义的方案ID(Util.hexString2Bytes("3035")), OPV根密钥奇偶校验错(Util.hexString2Bytes("3130")), OPV保护密钥奇偶校验错(Util.hexString2Bytes("3131")), OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")), OPVLMK错误(Util.hexString2Bytes("3133")), OPV输入数据错(Util.hexString2Bytes("3135")), OPV离散次数错(Util.hexString2Bytes("3334")), OPV密钥类型错(Util.hexString2Bytes("3238")), OPV保护密钥类型错(Util.hexString2Bytes("3530")), OPV输入数据长度错误(Util.hexString2Bytes("3830"));
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Output-format codes 30 and 31 for the response, identical in value to the request
             * enum of the same name.
             */
            public enum OutTypeOptions {
                OPV二进制(Util.hexString2Bytes("30")), OPV扩展十六进制(Util.hexString2Bytes("31"));
                private byte[] bin;

                OutTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Sections are null until set or read; toSoup skips null ones.
             */
            private byte[] error = null;
            private byte[] outType = null;
            private byte[] msgLen = null;
            private byte[] msg = null;
            private byte[] iv = null;
            /**
             * The Res that closeBuilding returns.
             */
            private Res wrapper = null;

            /**
             * Binding only; Res.data is assigned by buildData or fullFromSoup.
             */
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the live error-code array.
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

            /**
             * Hex form of the error code, for example "3030" for OPV无错误.
             */
            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            /**
             * Stores the error code without checking it against ErrorOptions.
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Matches the whole array's hex against twelve codes. Code 3030, the first constant
             * OPV无错误, is one of them, and any other value or length gives null.
             */
            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error))) {
                    return "模式标志错";
                }
                if ("3035".equals(Util.bytes2HexString(error))) {
                    return "未定义的方案 ID";
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return "根密钥奇偶校验错";
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return "保护密钥奇偶校验错";
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return "用户存储区没有装载密钥";
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return "输入数据错";
                }
                if ("3334".equals(Util.bytes2HexString(error))) {
                    return "离散次数错";
                }
                if ("3238".equals(Util.bytes2HexString(error))) {
                    return "密钥类型错";
                }
                if ("3530".equals(Util.bytes2HexString(error))) {
                    return "保护密钥类型错";
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * Index follows ErrorOptions declaration order; for example 3238 gives 9 and 3830
             * gives 11.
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
                if ("3035".equals(Util.bytes2HexString(error))) {
                    return 2;
                }
                if ("3130".equals(Util.bytes2HexString(error))) {
                    return 3;
                }
                if ("3131".equals(Util.bytes2HexString(error))) {
                    return 4;
                }
                if ("3132".equals(Util.bytes2HexString(error))) {
                    return 5;
                }
                if ("3133".equals(Util.bytes2HexString(error))) {
                    return 6;
                }
                if ("3135".equals(Util.bytes2HexString(error))) {
                    return 7;
                }
                if ("3334".equals(Util.bytes2HexString(error))) {
                    return 8;
                }
                if ("3238".equals(Util.bytes2HexString(error))) {
                    return 9;
                }
                if ("3530".equals(Util.bytes2HexString(error))) {
                    return 10;
                }
                if ("3830".equals(Util.bytes2HexString(error))) {
                    return 11;
                }
                return null;
            }

            /**
             * Raw response output-format code.
             */
            public byte[] getOutTypeAsBin() {
                return outType;
            }

            public String getOutTypeAsStr() {
                if (outType == null) {
                    return null;
                }
                return Arrays.toString(outType);
            }

            /**
             * Hex form, "30" or "31" when recognised.
             */
            public String getOutTypeAsHex() {
                if (outType == null) {
                    return null;
                }
                return Util.bytes2HexString(outType);
            }

            /**
             * Stores the code by reference.
             */
            public Data setOutType(byte[] bytes) {
                outType = bytes;
                return this;
            }

            /**
             * Same two labels as the request's output format.
             */
            public String getOutTypeCn() {
                if (outType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outType))) {
                    return "二进制";
                }
                if ("31".equals(Util.bytes2HexString(outType))) {
                    return "扩展十六进制";
                }
                return null;
            }

            /**
             * Index of the Res.Data OutTypeOptions constant with the same bytes.
             */
            public Integer getOutTypeOptionIndex() {
                if (outType == null) {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(outType))) {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(outType))) {
                    return 1;
                }
                return null;
            }

            /**
             * Response message-length bytes as stored, not checked against msg.
             */
            public byte[] getMsgLenAsBin() {
                return msgLen;
            }

            public String getMsgLenAsStr() {
                if (msgLen == null) {
                    return null;
                }
                return Arrays.toString(msgLen);
            }

            /**
             * Hex of the length bytes exactly as received or set.
             */
            public String getMsgLenAsHex() {
                if (msgLen == null) {
                    return null;
                }
                return Util.bytes2HexString(msgLen);
            }

            /**
             * Not derived from msg here.
             */
            public Data setMsgLen(byte[] bytes) {
                msgLen = bytes;
                return this;
            }

            /**
             * Returns the live response message array.
             */
            public byte[] getMsgAsBin() {
                return msg;
            }

            public String getMsgAsStr() {
                if (msg == null) {
                    return null;
                }
                return Arrays.toString(msg);
            }

            /**
             * Hex text of the response message.
             */
            public String getMsgAsHex() {
                if (msg == null) {
                    return null;
                }
                return Util.bytes2HexString(msg);
            }

            /**
             * Stores the message by reference.
             */
            public Data setMsg(byte[] bytes) {
                msg = bytes;
                return this;
            }

            /**
             * Response IV as stored; it has no option enum.
             */
            public byte[] getIvAsBin() {
                return iv;
            }

            public String getIvAsStr() {
                if (iv == null) {
                    return null;
                }
                return Arrays.toString(iv);
            }

            /**
             * Hex form of the response IV.
             */
            public String getIvAsHex() {
                if (iv == null) {
                    return null;
                }
                return Util.bytes2HexString(iv);
            }

            /**
             * Stores the IV by reference.
             */
            public Data setIv(byte[] bytes) {
                iv = bytes;
                return this;
            }

            /**
             * Returns the owning Res so setter chains can continue on it.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Only error and outType add "$option" entries. An unrecognised error code still adds
             * "error$option", with a null value.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (outType != null) {
                    soup.put("outType", outType);
                    soup.put("outType$option", getOutTypeOptionIndex());
                }
                if (msgLen != null) {
                    soup.put("msgLen", msgLen);
                }
                if (msg != null) {
                    soup.put("msg", msg);
                }
                if (iv != null) {
                    soup.put("iv", iv);
                }
                return soup;
            }

            /**
             * Same contract as the request version: present keys need PacketSection values, absent
             * keys keep the current field, and "$option" keys are ignored.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("outType")) {
                    this.outType = ((PacketSection) soup.get("outType")).getBytes();
                }
                if (soup.containsKey("msgLen")) {
                    this.msgLen = ((PacketSection) soup.get("msgLen")).getBytes();
                }
                if (soup.containsKey("msg")) {
                    this.msg = ((PacketSection) soup.get("msg")).getBytes();
                }
                if (soup.containsKey("iv")) {
                    this.iv = ((PacketSection) soup.get("iv")).getBytes();
                }
                return this;
            }
        }

        /**
         * Outer response sections, stored as given and never computed.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * Returns the response length section without copying.
         */
        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        /**
         * Hex of the length bytes, or null when absent.
         */
        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        /**
         * Stores the array by reference and returns this for chaining.
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        /**
         * Returns the response header as stored.
         */
        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        /**
         * Hex of the header bytes, or null when absent.
         */
        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        /**
         * Stores the header by reference.
         */
        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }

        /**
         * Null until set or read. The 4532 default is applied only in toSoup and fullFromSoup.
         */
        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        /**
         * Null when unset, even though toSoup emits the 4532 default.
         */
        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        /**
         * An explicit command overrides the 4532 default in toSoup.
         */
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Attaches a fresh empty Data, replacing any previous one.
         */
        public Data buildData(){
            data = new Data(this);
            return data;
        }

        /**
         * Returns an unattached Data; its values are not part of this Res's toSoup.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }

        /**
         * Null until buildData, or fullFromSoup with a "data" key, has run.
         */
        public Data getData(){
            return data;
        }

        /**
         * The default command of hex 4532 is written first and replaced when command is set, so
         * "command" is in every result.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            soup.put("command", Util.hexString2Bytes("4532"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }

        /**
         * Command falls back to the 4532 default whenever the map has no "command" key, which
         * overwrites a command set before the call.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Set before the map lookup so command is never left null by this method.
            this.command = Util.hexString2Bytes("4532");
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Replaces the attached Data with a new one bound to this Res, filled from the
                // nested map.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
