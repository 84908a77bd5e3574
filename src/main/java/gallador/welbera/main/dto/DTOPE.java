/*
 * Models one request packet (Req) and one response packet (Res) as mutable holders of byte arrays.
 * Each packet has length, header and command sections plus a nested Data object for the body
 * fields. Callers fill them through chained setters, and Data.closeBuilding returns to the owning
 * packet. toSoup flattens a packet into a String-keyed HashMap, with a nested map for the body; it
 * skips null fields but always writes command, and tailSep whenever a body is present, falling
 * back to fixed hex defaults. fullFromSoup goes the other way: it reads PacketSection values from
 * such a map and keeps each one's bytes. Option fields have enums and hex-string lookups that turn
 * the raw bytes into a label or an index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own and only groups Req and Res. The two share no fields and mirror each
 * other, apart from their body fields and their default command bytes.
 */
public class DTOPE {

    // 请求报文
    public static class Req {

        // 数据
        public static class Data {

            // 加密算法 选项
            public static enum EncryptionAlgOptions {
                /**
                 * Each constant carries the byte form of a hex literal. Declaration order 0, 1, 2
                 * matches the numbers getEncryptionAlgOptionIndex returns, so
                 * EncryptionAlgOptions.values()[index] gives back the matching constant.
                 */
                OPVDES
                    ((byte[]) Util.hexString2Bytes("30"))
                ,
                OPV3DES默认
                    ((byte[]) Util.hexString2Bytes("31"))
                ,
                OPVSM4
                    ((byte[]) Util.hexString2Bytes("32"))
                ;

                /**
                 * Built once per constant, when the enum class loads, from its hex literal. getBin
                 * hands out this same array, so writing into the returned array changes the
                 * constant for every later user.
                 */
                private byte[] bin;
                EncryptionAlgOptions (byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin () {
                    return bin;
                }
            }

            /**
             * Every body field starts null, meaning absent, and toSoup leaves absent fields out of
             * the map. No length or content check is made on any value stored here.
             */
            private byte[] fileType = null;
            private byte[] account = null;
            private byte[] algorithmKey = null;
            private byte[] encryptionAlg = null;
            private byte[] pinBlock = null;
            private byte[] pinLen = null;
            private byte[] print = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Back-reference used only by closeBuilding, so a chain of setters can return to the
             * owning Req. Holding it does not make this Data the Req's body.
             */
            private Req wrapper = null;

            public Data (Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * 8.8.1 attrFileType
             * 文件类型, normal
             */
            public byte[] getFileTypeAsBin () {
                // Returns the stored array itself, not a copy, as every AsBin getter here does.
                // Edits made by the caller change this object's state.
                return fileType;
            }
            /**
             * 8.8.1 attrFileType
             * 文件类型, normal
             */
            public String getFileTypeAsStr () {
                if (this.fileType == null) {
                    return null;
                }
                // Arrays.toString gives the signed decimal value of each element in brackets, not
                // the bytes read as text. For example, bytes {1, -2} become "[1, -2]". Every AsStr
                // getter here works the same way.
                return Arrays.toString(this.fileType);
            }
            /**
             * 8.8.1 attrFileType
             * 文件类型, normal
             */
            public String getFileTypeAsHex () {
                if (this.fileType == null) {
                    return null;
                }
                // The null guard comes first so that an absent field yields null instead of
                // reaching the hex conversion. The hex text itself comes from
                // Util.bytes2HexString.
                return Util.bytes2HexString(this.fileType);
            }
            /**
             * 8.8.1 attrFileType
             * 文件类型, normal
             */
            public Data setFileType (byte[] bytes) {
                // Keeps a reference to the caller's array without copying it, and returns this
                // Data so setters can be chained. Passing null clears the field, and toSoup then
                // omits its key.
                this.fileType = bytes;
                return this;
            }

            /**
             * 8.8.2 attrAccount
             * 账号, normal
             */
            public byte[] getAccountAsBin () {
                return account;
            }
            /**
             * 8.8.2 attrAccount
             * 账号, normal
             */
            public String getAccountAsStr () {
                if (this.account == null) {
                    return null;
                }
                return Arrays.toString(this.account);
            }
            /**
             * 8.8.2 attrAccount
             * 账号, normal
             */
            public String getAccountAsHex () {
                if (this.account == null) {
                    return null;
                }
                return Util.bytes2HexString(this.account);
            }
            /**
             * 8.8.2 attrAccount
             * 账号, normal
             */
            public Data setAccount (byte[] bytes) {
                // Like every setter here, this takes the array as given. Nothing checks its length
                // or whether it holds digits only.
                this.account = bytes;
                return this;
            }

            /**
             * 8.8.3 attrAlgorithmKey
             * 算法密钥, normal
             */
            public byte[] getAlgorithmKeyAsBin () {
                return algorithmKey;
            }
            /**
             * 8.8.3 attrAlgorithmKey
             * 算法密钥, normal
             */
            public String getAlgorithmKeyAsStr () {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(this.algorithmKey);
            }
            /**
             * 8.8.3 attrAlgorithmKey
             * 算法密钥, normal
             */
            public String getAlgorithmKeyAsHex () {
                if (this.algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(this.algorithmKey);
            }
            /**
             * 8.8.3 attrAlgorithmKey
             * 算法密钥, normal
             */
            public Data setAlgorithmKey (byte[] bytes) {
                // The key bytes are stored as given. Nothing here ties their length to the value
                // chosen for encryptionAlg.
                this.algorithmKey = bytes;
                return this;
            }

            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public byte[] getEncryptionAlgAsBin () {
                return encryptionAlg;
            }
            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public String getEncryptionAlgAsStr () {
                if (this.encryptionAlg == null) {
                    return null;
                }
                return Arrays.toString(this.encryptionAlg);
            }
            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public String getEncryptionAlgAsHex () {
                if (this.encryptionAlg == null) {
                    return null;
                }
                return Util.bytes2HexString(this.encryptionAlg);
            }
            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public Data setEncryptionAlg (byte[] bytes) {
                // Any bytes are accepted, including ones outside EncryptionAlgOptions. Such values
                // still reach toSoup, but getEncryptionAlgCn and getEncryptionAlgOptionIndex then
                // return null.
                this.encryptionAlg = bytes;
                return this;
            }
            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public String getEncryptionAlgCn () {
                if (this.encryptionAlg == null) {
                    return null;
                }
                // Each test re-encodes the whole field and compares the text, so only an exact
                // match of the entire hex string picks a label. The literals contain only digits,
                // so they match whether the hex text comes out upper or lower case.
                if (((String) "30").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return (String) "DES";
                }
                if (((String) "31").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return (String) "3DES(默认)";
                }
                if (((String) "32").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return (String) "SM4";
                }
                // An unknown code falls through to null, the same result as an unset field. A
                // caller cannot tell the two cases apart from this value alone.
                return null;
            }
            /**
             * 8.8.4 attrEncryptionAlg
             * 加密算法, option, option
             */
            public Integer getEncryptionAlgOptionIndex () {
                if (this.encryptionAlg == null) {
                    return null;
                }
                // Runs the same tests in the same order as getEncryptionAlgCn. The number returned
                // equals the ordinal of the EncryptionAlgOptions constant with those bytes; for
                // example, the bytes of "31" give 1, which is OPV3DES默认.
                if (((String) "30").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return 0;
                }
                if (((String) "31").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return 1;
                }
                if (((String) "32").equals((String) Util.bytes2HexString(this.encryptionAlg))) {
                    return 2;
                }
                // When the bytes match no option, toSoup stores this null under
                // "encryptionAlg$option".
                return null;
            }

            /**
             * 8.8.5 attrPinBlock
             * pin块, normal
             */
            public byte[] getPinBlockAsBin () {
                return pinBlock;
            }
            /**
             * 8.8.5 attrPinBlock
             * pin块, normal
             */
            public String getPinBlockAsStr () {
                if (this.pinBlock == null) {
                    return null;
                }
                return Arrays.toString(this.pinBlock);
            }
            /**
             * 8.8.5 attrPinBlock
             * pin块, normal
             */
            public String getPinBlockAsHex () {
                if (this.pinBlock == null) {
                    return null;
                }
                return Util.bytes2HexString(this.pinBlock);
            }
            /**
             * 8.8.5 attrPinBlock
             * pin块, normal
             */
            public Data setPinBlock (byte[] bytes) {
                // pinBlock and pinLen are set independently. No code here checks that one agrees
                // with the other.
                this.pinBlock = bytes;
                return this;
            }

            /**
             * 8.8.6 attrPINLen
             * PIN长度, normal
             */
            public byte[] getPinLenAsBin () {
                return pinLen;
            }
            /**
             * 8.8.6 attrPINLen
             * PIN长度, normal
             */
            public String getPinLenAsStr () {
                if (this.pinLen == null) {
                    return null;
                }
                return Arrays.toString(this.pinLen);
            }
            /**
             * 8.8.6 attrPINLen
             * PIN长度, normal
             */
            public String getPinLenAsHex () {
                if (this.pinLen == null) {
                    return null;
                }
                return Util.bytes2HexString(this.pinLen);
            }
            /**
             * 8.8.6 attrPINLen
             * PIN长度, normal
             */
            public Data setPinLen (byte[] bytes) {
                // The length is kept as raw bytes, not a number. It is neither parsed nor compared
                // with pinBlock.
                this.pinLen = bytes;
                return this;
            }

            /**
             * 8.8.7 attrPrint
             * 是否打印, normal
             */
            public byte[] getPrintAsBin () {
                return print;
            }
            /**
             * 8.8.7 attrPrint
             * 是否打印, normal
             */
            public String getPrintAsStr () {
                if (this.print == null) {
                    return null;
                }
                return Arrays.toString(this.print);
            }
            /**
             * 8.8.7 attrPrint
             * 是否打印, normal
             */
            public String getPrintAsHex () {
                if (this.print == null) {
                    return null;
                }
                return Util.bytes2HexString(this.print);
            }
            /**
             * 8.8.7 attrPrint
             * 是否打印, normal
             */
            public Data setPrint (byte[] bytes) {
                // Stored as raw bytes, and nothing here limits them to particular values.
                this.print = bytes;
                return this;
            }

            /**
             * 8.8.8 attrTailSep
             * 后续分隔符, normal
             */
            public byte[] getTailSepAsBin () {
                return tailSep;
            }
            /**
             * 8.8.8 attrTailSep
             * 后续分隔符, normal
             */
            public String getTailSepAsStr () {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
            /**
             * 8.8.8 attrTailSep
             * 后续分隔符, normal
             */
            public String getTailSepAsHex () {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }
            /**
             * 8.8.8 attrTailSep
             * 后续分隔符, normal
             */
            public Data setTailSep (byte[] bytes) {
                // Overrides the default separator. toSoup falls back to the bytes of hex "3139"
                // only while this field is null, and fullFromSoup replaces this value with that
                // default before reading the map.
                this.tailSep = bytes;
                return this;
            }

            /**
             * 8.8.9 后续
             * normal
             */
            public byte[] getTailAsBin () {
                return tail;
            }
            /**
             * 8.8.9 后续
             * normal
             */
            public String getTailAsStr () {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
            /**
             * 8.8.9 后续
             * normal
             */
            public String getTailAsHex () {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }
            /**
             * 8.8.9 后续
             * normal
             */
            public Data setTail (byte[] bytes) {
                // tail is treated as one opaque byte array: it is written to and read from the map
                // whole, with no parsing.
                this.tail = bytes;
                return this;
            }

            public Req closeBuilding () {
                // Returns the Req passed to the constructor. That Req holds this object as its
                // body only when the Data came from buildData, not from newDataBuilder or a direct
                // constructor call.
                return this.wrapper;
            }

            public Map<String, Object> toSoup () {
                // A fresh HashMap on each call, keyed by field name. The values are the stored
                // arrays themselves, so changing an array taken from the map changes this object.
                Map<String, Object> soup = new HashMap<String, Object>();

                if (fileType != null) {
                    soup.put(
                        "fileType",
                        fileType
                    );
                }

                if (account != null) {
                    soup.put(
                        "account",
                        account
                    );
                }

                if (algorithmKey != null) {
                    soup.put(
                        "algorithmKey",
                        algorithmKey
                    );
                }

                if (encryptionAlg != null) {
                    soup.put(
                        "encryptionAlg",
                        encryptionAlg
                    );
                    // Option fields get a second key holding the option index beside the raw
                    // bytes. HashMap accepts null values, so bytes that match no option leave this
                    // key present but mapped to null.
                    soup.put(
                        "encryptionAlg$option",
                        getEncryptionAlgOptionIndex()
                    );
                }

                if (pinBlock != null) {
                    soup.put(
                        "pinBlock",
                        pinBlock
                    );
                }

                if (pinLen != null) {
                    soup.put(
                        "pinLen",
                        pinLen
                    );
                }

                if (print != null) {
                    soup.put(
                        "print",
                        print
                    );
                }

                // 3139
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // The default put just above always runs, so the tailSep key is present even when
                // the field is null, and this branch then replaces it with the set value. The
                // order matters: putting the default after this branch would overwrite the
                // caller's separator.
                if (tailSep != null) {
                    soup.put(
                        "tailSep",
                        tailSep
                    );
                }

                if (tail != null) {
                    soup.put(
                        "tail",
                        tail
                    );
                }

                // Keys appear only for non-null fields, except tailSep, so a consumer must read a
                // missing key as an absent field.
                return soup;
            }

            /**
             * Fills this Data in place from a map whose values are PacketSection objects, keeping
             * each one's bytes. Fields whose key is missing keep their current value, so reusing a
             * Data can mix old and new values. A value of another type, such as a raw byte[],
             * raises ClassCastException, and a key mapped to null raises NullPointerException at
             * getBytes.
             */
            public DTOPE.Req.Data fullFromSoup (Map<String, Object> soup) {

                if (soup.containsKey("fileType")) {
                    fileType = ((PacketSection) soup.get("fileType")).getBytes();
                }

                if (soup.containsKey("account")) {
                    account = ((PacketSection) soup.get("account")).getBytes();
                }

                if (soup.containsKey("algorithmKey")) {
                    algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }

                if (soup.containsKey("encryptionAlg")) {
                    // Only the raw bytes are read back. An "encryptionAlg$option" key in the map
                    // is ignored, because the index is always derived again from these bytes.
                    encryptionAlg = ((PacketSection) soup.get("encryptionAlg")).getBytes();
                }

                if (soup.containsKey("pinBlock")) {
                    pinBlock = ((PacketSection) soup.get("pinBlock")).getBytes();
                }

                if (soup.containsKey("pinLen")) {
                    pinLen = ((PacketSection) soup.get("pinLen")).getBytes();
                }

                if (soup.containsKey("print")) {
                    print = ((PacketSection) soup.get("print")).getBytes();
                }

                // Unlike the other fields, tailSep is reset to the default before the lookup, so
                // any tailSep set earlier is replaced. On a fresh Data, an empty map therefore
                // leaves only tailSep non-null, holding the bytes of hex "3139".
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // Returns this so the caller, such as Req.fullFromSoup, can create, fill and
                // assign the body in one expression.
                return this;
            }
        }

        /**
         * Packet-level sections, null until set or read from a map. command differs from the
         * others because toSoup and fullFromSoup supply fixed default bytes when none are given.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * The body created by buildData or by fullFromSoup. While it is null, toSoup writes no
         * "data" key.
         */
        private Data data = null;

        /**
         * 长度, 公用
         */
        public byte[] getLengthAsBin () {
            return length;
        }
        /**
         * 长度, 公用
         */
        public String getLengthAsStr () {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }
        /**
         * 长度, 公用
         */
        public String getLengthAsHex () {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }
        /**
         * 长度, 公用
         */
        public Req setLength (byte[] bytes) {
            // length is stored as given. Nothing here computes it from the other sections or
            // checks it against them.
            this.length = bytes;
            return this;
        }

        /**
         * 头区, 公用
         */
        public byte[] getHeaderAsBin () {
            return header;
        }
        /**
         * 头区, 公用
         */
        public String getHeaderAsStr () {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }
        /**
         * 头区, 公用
         */
        public String getHeaderAsHex () {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }
        /**
         * 头区, 公用
         */
        public Req setHeader (byte[] bytes) {
            // The header bytes are carried unchanged into the map under the "header" key.
            this.header = bytes;
            return this;
        }

        /**
         * 5045
         */
        public byte[] getCommandAsBin () {
            return command;
        }
        /**
         * 5045
         */
        public String getCommandAsStr () {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }
        /**
         * 5045
         */
        public String getCommandAsHex () {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }
        /**
         * 5045
         */
        public Req setCommand (byte[] bytes) {
            // Overrides the default command; toSoup writes the bytes of hex "5045" only while this
            // field is null.
            this.command = bytes;
            return this;
        }

        public Data buildData () {
            // Replaces any earlier body with a new empty Data. Values set on a previous Data are
            // then no longer reached through getData or toSoup.
            this.data = new Data(this);
            return this.data;
        }
        public Data newDataBuilder () {
            // Creates a Data linked back to this Req but does not store it. getData and toSoup
            // keep using the body from buildData or fullFromSoup.
            return new Data(this);
        }
        public Data getData () {
            // Null until buildData runs, or until fullFromSoup reads a map that has a "data" key.
            return this.data;
        }

        public Map<String, Object> toSoup () {
            Map<String, Object> soup = new HashMap<String, Object>();

            if (length != null) {
                soup.put(
                    "length",
                    length
                );
            }

            if (header != null) {
                soup.put(
                    "header",
                    header
                );
            }

            // 5045
            soup.put("command", Util.hexString2Bytes("5045"));
            // The default put just above always runs, so the map always has a command key, and
            // this branch replaces it when a command was set.
            if (command != null) {
                soup.put(
                    "command",
                    command
                );
            }

            if (data != null) {
                // The body is flattened by its own toSoup into a nested map. The result therefore
                // has two levels: packet keys, plus a "data" map of body keys.
                soup.put(
                    "data",
                    data.toSoup()
                );
            }

            return soup;
        }

        /**
         * Reads packet sections under the same rules as Data.fullFromSoup. Values must be
         * PacketSection objects, and a missing key keeps the earlier value, except command, which
         * is first reset to the bytes of hex "5045".
         */
        public DTOPE.Req fullFromSoup (Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            command = Util.hexString2Bytes("5045");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Builds a new Data on each call rather than refilling the current body, then
                // stores it. The "data" value must be a Map, or the cast fails, and its entries
                // are looked up by the body field names.
                data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

    // 响应报文
    public static class Res {

        // 数据
        public static class Data {

            // 错误提示 选项
            public static enum ErrorOptions {
                /**
                 * Same scheme as EncryptionAlgOptions: each constant's bytes come from a hex
                 * literal, and declaration order 0 to 9 matches getErrorOptionIndex. For example,
                 * OPVPIN块错误, built from "3230", is index 7.
                 */
                OPV无错误
                    ((byte[]) Util.hexString2Bytes("3030"))
                ,
                OPVLMK错误
                    ((byte[]) Util.hexString2Bytes("3133"))
                ,
                OPV来自主机的PIN错误
                    ((byte[]) Util.hexString2Bytes("3134"))
                ,
                OPV输入数据错
                    ((byte[]) Util.hexString2Bytes("3135"))
                ,
                OPV打印机没有准备好没有连接上
                    ((byte[]) Util.hexString2Bytes("3136"))
                ,
                OPV不在授权状态
                    ((byte[]) Util.hexString2Bytes("3137"))
                ,
                OPV没有装载格式定义
                    ((byte[]) Util.hexString2Bytes("3138"))
                ,
                OPVPIN块错误
                    ((byte[]) Util.hexString2Bytes("3230"))
                ,
                OPV无效的账号
                    ((byte[]) Util.hexString2Bytes("3232"))
                ,
                OPV输入数据长度错误
                    ((byte[]) Util.hexString2Bytes("3830"))
                ;

                /**
                 * As with the request enum, getBin exposes this array directly, so writing into
                 * the returned array changes the constant.
                 */
                private byte[] bin;
                ErrorOptions (byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin () {
                    return bin;
                }
            }

            /**
             * The response body holds only error, tailSep and tail, all null until set or read.
             * tailSep follows the same default rule as in the request body.
             */
            private byte[] error = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Lets closeBuilding return to the owning Res, but does not make this object that
             * Res's body.
             */
            private Res wrapper = null;

            public Data (Res wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public byte[] getErrorAsBin () {
                return error;
            }
            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public String getErrorAsStr () {
                if (this.error == null) {
                    return null;
                }
                return Arrays.toString(this.error);
            }
            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public String getErrorAsHex () {
                if (this.error == null) {
                    return null;
                }
                return Util.bytes2HexString(this.error);
            }
            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public Data setError (byte[] bytes) {
                // Accepts any bytes. A value outside ErrorOptions is still written by toSoup, but
                // getErrorCn and getErrorOptionIndex return null for it.
                this.error = bytes;
                return this;
            }
            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public String getErrorCn () {
                if (this.error == null) {
                    return null;
                }
                // Walks the ten known codes in enum order, re-encoding the field for each test. An
                // unknown code therefore takes ten conversions before returning null.
                if (((String) "3030").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "无错误";
                }
                if (((String) "3133").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "LMK 错误";
                }
                if (((String) "3134").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "来自主机的PIN错误";
                }
                if (((String) "3135").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "输入数据错";
                }
                if (((String) "3136").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "打印机没有准备好,没有连接上";
                }
                if (((String) "3137").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "不在授权状态";
                }
                if (((String) "3138").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "没有装载格式定义";
                }
                if (((String) "3230").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "PIN块错误";
                }
                if (((String) "3232").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "无效的账号";
                }
                if (((String) "3830").equals((String) Util.bytes2HexString(this.error))) {
                    return (String) "输入数据长度错误";
                }
                // This null covers a code outside the list, just as the guard above returns null
                // for an unset field.
                return null;
            }
            /**
             * 8.8.3 attrError
             * 错误提示, option, option
             */
            public Integer getErrorOptionIndex () {
                if (this.error == null) {
                    return null;
                }
                // Numbers follow ErrorOptions order, so ErrorOptions.values()[index] recovers the
                // constant. For example, "3830" gives 9, the last constant.
                if (((String) "3030").equals((String) Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if (((String) "3133").equals((String) Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if (((String) "3134").equals((String) Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if (((String) "3135").equals((String) Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if (((String) "3136").equals((String) Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if (((String) "3137").equals((String) Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if (((String) "3138").equals((String) Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if (((String) "3230").equals((String) Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if (((String) "3232").equals((String) Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if (((String) "3830").equals((String) Util.bytes2HexString(this.error))) {
                    return 9;
                }
                return null;
            }

            /**
             * 8.8.4 attrTailSep
             * 后续分隔符, normal
             */
            public byte[] getTailSepAsBin () {
                return tailSep;
            }
            /**
             * 8.8.4 attrTailSep
             * 后续分隔符, normal
             */
            public String getTailSepAsStr () {
                if (this.tailSep == null) {
                    return null;
                }
                return Arrays.toString(this.tailSep);
            }
            /**
             * 8.8.4 attrTailSep
             * 后续分隔符, normal
             */
            public String getTailSepAsHex () {
                if (this.tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tailSep);
            }
            /**
             * 8.8.4 attrTailSep
             * 后续分隔符, normal
             */
            public Data setTailSep (byte[] bytes) {
                // Set to override the response default. As in the request body, fullFromSoup
                // resets this field before reading the map.
                this.tailSep = bytes;
                return this;
            }

            /**
             * 8.8.5 后续
             * normal
             */
            public byte[] getTailAsBin () {
                return tail;
            }
            /**
             * 8.8.5 后续
             * normal
             */
            public String getTailAsStr () {
                if (this.tail == null) {
                    return null;
                }
                return Arrays.toString(this.tail);
            }
            /**
             * 8.8.5 后续
             * normal
             */
            public String getTailAsHex () {
                if (this.tail == null) {
                    return null;
                }
                return Util.bytes2HexString(this.tail);
            }
            /**
             * 8.8.5 后续
             * normal
             */
            public Data setTail (byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            public Res closeBuilding () {
                // Returns the Res given to the constructor. That Res uses this object as its body
                // only when it came from Res.buildData.
                return this.wrapper;
            }

            public Map<String, Object> toSoup () {
                Map<String, Object> soup = new HashMap<String, Object>();

                if (error != null) {
                    soup.put(
                        "error",
                        error
                    );
                    // As in the request body, this index key is present but mapped to null when
                    // error holds an unlisted code.
                    soup.put(
                        "error$option",
                        getErrorOptionIndex()
                    );
                }

                // 3139
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // The default is written first and replaced here when set, so the tailSep key
                // always appears in a response body map.
                if (tailSep != null) {
                    soup.put(
                        "tailSep",
                        tailSep
                    );
                }

                if (tail != null) {
                    soup.put(
                        "tail",
                        tail
                    );
                }

                return soup;
            }

            /**
             * Follows the same rules as the request body reader. Values must be PacketSection
             * objects, missing error or tail keys keep earlier values, and tailSep is reset to the
             * default first.
             */
            public DTOPE.Res.Data fullFromSoup (Map<String, Object> soup) {

                if (soup.containsKey("error")) {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                // Reset before the lookup, so on a fresh Data a map without the key leaves the
                // bytes of hex "3139".
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                return this;
            }
        }

        /**
         * Same packet layout as Req; only the command default differs, the bytes of hex "5046"
         * instead of "5045".
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        /**
         * 长度, 公用
         */
        public byte[] getLengthAsBin () {
            return length;
        }
        /**
         * 长度, 公用
         */
        public String getLengthAsStr () {
            if (this.length == null) {
                return null;
            }
            return Arrays.toString(this.length);
        }
        /**
         * 长度, 公用
         */
        public String getLengthAsHex () {
            if (this.length == null) {
                return null;
            }
            return Util.bytes2HexString(this.length);
        }
        /**
         * 长度, 公用
         */
        public Res setLength (byte[] bytes) {
            this.length = bytes;
            return this;
        }

        /**
         * 头区, 公用
         */
        public byte[] getHeaderAsBin () {
            return header;
        }
        /**
         * 头区, 公用
         */
        public String getHeaderAsStr () {
            if (this.header == null) {
                return null;
            }
            return Arrays.toString(this.header);
        }
        /**
         * 头区, 公用
         */
        public String getHeaderAsHex () {
            if (this.header == null) {
                return null;
            }
            return Util.bytes2HexString(this.header);
        }
        /**
         * 头区, 公用
         */
        public Res setHeader (byte[] bytes) {
            this.header = bytes;
            return this;
        }

        /**
         * 5046
         */
        public byte[] getCommandAsBin () {
            return command;
        }
        /**
         * 5046
         */
        public String getCommandAsStr () {
            if (this.command == null) {
                return null;
            }
            return Arrays.toString(this.command);
        }
        /**
         * 5046
         */
        public String getCommandAsHex () {
            if (this.command == null) {
                return null;
            }
            return Util.bytes2HexString(this.command);
        }
        /**
         * 5046
         */
        public Res setCommand (byte[] bytes) {
            this.command = bytes;
            return this;
        }

        public Data buildData () {
            // Replaces any earlier response body with a new empty Data, just as Req.buildData
            // does.
            this.data = new Data(this);
            return this.data;
        }
        public Data newDataBuilder () {
            // Creates an unattached Data: getData and toSoup do not see it.
            return new Data(this);
        }
        public Data getData () {
            return this.data;
        }

        public Map<String, Object> toSoup () {
            Map<String, Object> soup = new HashMap<String, Object>();

            if (length != null) {
                soup.put(
                    "length",
                    length
                );
            }

            if (header != null) {
                soup.put(
                    "header",
                    header
                );
            }

            // 5046
            soup.put("command", Util.hexString2Bytes("5046"));
            // The default put above always runs, so a response map always has a command key, and a
            // set command replaces it here.
            if (command != null) {
                soup.put(
                    "command",
                    command
                );
            }

            // A body is nested as its own map under "data", only when one exists.
            if (data != null) {
                soup.put(
                    "data",
                    data.toSoup()
                );
            }

            return soup;
        }

        /**
         * Mirrors Req.fullFromSoup. It expects PacketSection values, keeps earlier values for
         * missing keys, and resets command to the bytes of hex "5046" before reading it.
         */
        public DTOPE.Res fullFromSoup (Map<String, Object> soup) {

            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            command = Util.hexString2Bytes("5046");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Res.Data is filled from the nested map and replaces the current body. A
                // "data" value that is not a Map raises ClassCastException.
                data = (new Data(this)).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            return this;
        }
    }

}
