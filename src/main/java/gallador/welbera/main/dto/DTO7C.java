/*
 * Models the request and reply of one command as mutable byte-field holders, and converts each
 * side to and from a string-keyed map called a soup. Req and Res each hold length, header and
 * command bytes plus an optional nested Data with the command's payload fields. Callers fill them
 * fluently: a setter on the outer object, buildData to open a Data, setters on that Data, then
 * closeBuilding to return to the outer object. toSoup nests the Data map under the "data" key.
 * fullFromSoup reads PacketSection values back in and fills in default command and separator bytes
 * when the map lacks them.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the two nested holders, Req for the outgoing side and Res for the reply. It
 * keeps no state of its own.
 */
public class DTO7C {

    /**
     * 7C指令——验证数字签名，请求侧
     *
     * <br>
     * 请求指令内容：
     *
     * <br>
     * <table border="1" cellpadding="5" cellspacing="0">
     * <thead>
     * <tr>
     * <th>序号</th>
     * <th>字段说明</th>
     * <th>描述</th>
     * </tr>
     * </thead>
     * <tbody>
     * <tr>
     * <td>1</td>
     * <td>报文长度</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>报文头</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>3</td>
     * <td>命令</td>
     * <td>"7C"</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>验证数字签名数据</td>
     * <td>包含签名长度、签名、签名数据类型、哈希标识、哈希数据、数据长度、待验证数据、公钥长度、公钥、分割符、尾部数据</td>
     * </tr>
     * </tbody>
     * </table>
     * <br>
     * 验证数字签名数据：
     *
     * <br>
     * <table border="1" cellpadding="5" cellspacing="0">
     * <thead>
     * <tr>
     * <th>序号</th>
     * <th>字段说明</th>
     * <th>描述</th>
     * </tr>
     * </thead>
     * <tbody>
     * <tr>
     * <td>1</td>
     * <td>签名长度</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>签名</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>3</td>
     * <td>哈希和签名数据类型</td>
     * <td>30 – 哈希
     * <br>
     * 31 – 原数据</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>哈希标识</td>
     * <td>30 – SHA1 <br>31 – SHA256<br>32 – MD5</td>
     * </tr>
     * <tr>
     * <td>5</td>
     * <td>摘要数据</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>6</td>
     * <td>数据长度</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>7</td>
     * <td>待验证数据</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>8</td>
     * <td>公钥长度</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>9</td>
     * <td>公钥</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>10</td>
     * <td>分割符</td>
     * <td>"19"</td>
     * </tr>
     * <tr>
     * <td>11</td>
     * <td>尾部数据</td>
     * <td></td>
     * </tr>
     * </tbody>
     * </table>
     */
    public static class Req {
        /**
         * Kept exactly as supplied. Nothing in this class computes it or checks it against the
         * real size of the other fields.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * Stays null until setCommand or fullFromSoup is called. toSoup writes a default for it
         * while it is null, but does not store that default back into this field.
         */
        private byte[] command = null;
        /**
         * Set only by buildData or fullFromSoup. A Data made by newDataBuilder never lands here,
         * so it is left out of toSoup.
         */
        private Data data = null;

        /**
         * Returns the stored array itself, not a copy, so a caller who changes it also changes
         * this request.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        /**
         * Arrays.toString lists signed decimal byte values in brackets, e.g. {1, -1} gives "[1,
         * -1]". It is for display only and cannot be parsed back by anything in this class. Null
         * stays null instead of becoming the string "null".
         */
        public String getLengthAsStr() {
            if(length == null) return null;
            return Arrays.toString(length);
        }
        /**
         * Hex rendering is left to Util.bytes2HexString. The null check keeps that helper from
         * ever seeing a null array.
         */
        public String getLengthAsHex() {
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Stores the reference as given, null included, and returns this so setHeader and
         * setCommand can be chained after it.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            if(header == null) return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if(header == null) return null;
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
            if(command == null) return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if(command == null) return null;
            return Util.bytes2HexString(command);
        }
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Always makes a new Data and attaches it, so calling it a second time throws away any
         * Data and fields already built. It returns the Data so its setters can be chained, and
         * closeBuilding leads back here.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * The new Data points back to this request, but this request keeps no link to it. getData
         * and toSoup won't see it unless it is attached some other way.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        /**
         * Null until buildData or a fullFromSoup whose map has a "data" key.
         */
        public Data getData() {
            return data;
        }


        // 7C请求
        public static class Data {

            /**
             * Byte codes for the hash algorithm field. The order of declaration matches the
             * indexes getHashMarkOptionIndex returns: 0 for the constant built from "30", 1 for
             * "31", 2 for "32".
             */
            public enum HashMarkOptions {
                OPVSHA1(Util.hexString2Bytes("30")),
                OPVSHA256(Util.hexString2Bytes("31")),
                OPVMD5(Util.hexString2Bytes("32")),
                ;

                /**
                 * One array shared by every user of the constant. getBin hands it out without
                 * copying, so writing into it changes the constant everywhere.
                 */
                private byte[] bin;

                HashMarkOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }
            /**
             * Byte codes for whether the payload is a hash or the original data. The order matches
             * getSignatureDataTypeOptionIndex: 0 for "30", 1 for "31".
             */
            public enum SignatureDataTypeOptions {
                OPVHASH(Util.hexString2Bytes("30")),
                OPV原数据(Util.hexString2Bytes("31")),
                ;

                private byte[] bin;

                SignatureDataTypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * Payload fields in the layout order of the Javadoc table. All start null, and any of
             * them may stay null, since toSoup simply skips null fields.
             */
            private byte[] signatureLen = null;
            private byte[] signature = null;
            private byte[] signatureDataType = null;
            private byte[] hashMark = null;
            private byte[] hashData = null;
            /**
             * Like signatureLen and publicKeyLength, this is stored as given and is never checked
             * against the length of the data it describes.
             */
            private byte[] dataLength = null;
            private byte[] infoData = null;
            private byte[] publicKeyLength = null;
            private byte[] publicKey = null;
            /**
             * Null until set or filled by fullFromSoup. toSoup still emits a default separator
             * while it is null.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * The request this Data was created for. closeBuilding returns it so a fluent chain
             * can go back to the outer setters.
             */
            private Req wrapper = null;

            /**
             * Only records the owner. Attaching to the owner happens in buildData, not here.
             */
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            public byte[] getSignatureLenAsBin() {
                return signatureLen;
            }
            public String getSignatureLenAsStr() {
                if(signatureLen == null) return null;
                return Arrays.toString(signatureLen);
            }
            public String getSignatureLenAsHex() {
                if(signatureLen == null) return null;
                return Util.bytes2HexString(signatureLen);
            }
            /**
             * Stores the array by reference and returns this, so calls like
             * setSignatureLen(a).setSignature(b) can be chained.
             */
            public Data setSignatureLen(byte[] bytes) {
                signatureLen = bytes;
                return this;
            }

            public byte[] getSignatureAsBin() {
                return signature;
            }
            public String getSignatureAsStr() {
                if(signature == null) return null;
                return Arrays.toString(signature);
            }
            public String getSignatureAsHex() {
                if(signature == null) return null;
                return Util.bytes2HexString(signature);
            }
            public Data setSignature(byte[] bytes) {
                signature = bytes;
                return this;
            }

            public byte[] getSignatureDataTypeAsBin() {
                return signatureDataType;
            }
            public String getSignatureDataTypeAsStr() {
                if(signatureDataType == null) return null;
                return Arrays.toString(signatureDataType);
            }
            public String getSignatureDataTypeAsHex() {
                if(signatureDataType == null) return null;
                return Util.bytes2HexString(signatureDataType);
            }
            /**
             * Accepts any bytes, not just a SignatureDataTypeOptions value. Bytes that match no
             * option make getSignatureDataTypeCn and the option index return null.
             */
            public Data setSignatureDataType(byte[] bytes) {
                signatureDataType = bytes;
                return this;
            }
            /**
             * Renders the field as hex and compares it with "30" and "31". So the result depends
             * on the exact text Util.bytes2HexString produces, and any other byte value, including
             * a longer array, yields null instead of an error.
             */
            public String getSignatureDataTypeCn() {
                if(signatureDataType == null) return null;
                if("30".equals(Util.bytes2HexString(signatureDataType))){
                    return "HASH";
                }
                if("31".equals(Util.bytes2HexString(signatureDataType))){
                    return "原数据";
                }
                return null;
            }
            /**
             * Follows the same matching as getSignatureDataTypeCn but returns the position of the
             * option. toSoup stores that index next to the raw bytes.
             */
            public Integer getSignatureDataTypeOptionIndex() {
                if(signatureDataType == null) return null;
                if("30".equals(Util.bytes2HexString(signatureDataType))){
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(signatureDataType))){
                    return 1;
                }
                return null;
            }

            public byte[] getHashMarkAsBin() {
                return hashMark;
            }
            public String getHashMarkAsStr() {
                if(hashMark == null) return null;
                return Arrays.toString(hashMark);
            }
            public String getHashMarkAsHex() {
                if(hashMark == null) return null;
                return Util.bytes2HexString(hashMark);
            }
            /**
             * Accepts any bytes. Values outside HashMarkOptions are kept but have no label or
             * index.
             */
            public Data setHashMark(byte[] bytes) {
                hashMark = bytes;
                return this;
            }
            /**
             * Three hex comparisons, made in the enum's declaration order. An array that matches
             * none of them gives null.
             */
            public String getHashMarkCn() {
                if(hashMark == null) return null;
                if("30".equals(Util.bytes2HexString(hashMark))){
                    return "SHA1";
                }
                if("31".equals(Util.bytes2HexString(hashMark))){
                    return "SHA256";
                }
                if("32".equals(Util.bytes2HexString(hashMark))){
                    return "MD5";
                }
                return null;
            }
            /**
             * For example, a hashMark that renders as "31" falls through the first check and
             * returns 1, the second option. Unmatched bytes return null.
             */
            public Integer getHashMarkOptionIndex() {
                if(hashMark == null) return null;
                if("30".equals(Util.bytes2HexString(hashMark))){
                    return 0;
                }
                if("31".equals(Util.bytes2HexString(hashMark))){
                    return 1;
                }
                if("32".equals(Util.bytes2HexString(hashMark))){
                    return 2;
                }
                return null;
            }

            public byte[] getHashDataAsBin() {
                return hashData;
            }
            public String getHashDataAsStr() {
                if(hashData == null) return null;
                return Arrays.toString(hashData);
            }
            public String getHashDataAsHex() {
                if(hashData == null) return null;
                return Util.bytes2HexString(hashData);
            }
            public Data setHashData(byte[] bytes) {
                hashData = bytes;
                return this;
            }

            public byte[] getDataLengthAsBin() {
                return dataLength;
            }
            public String getDataLengthAsStr() {
                if(dataLength == null) return null;
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex() {
                if(dataLength == null) return null;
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
                if(infoData == null) return null;
                return Arrays.toString(infoData);
            }
            public String getInfoDataAsHex() {
                if(infoData == null) return null;
                return Util.bytes2HexString(infoData);
            }
            public Data setInfoData(byte[] bytes) {
                infoData = bytes;
                return this;
            }

            public byte[] getPublicKeyLengthAsBin() {
                return publicKeyLength;
            }
            public String getPublicKeyLengthAsStr() {
                if(publicKeyLength == null) return null;
                return Arrays.toString(publicKeyLength);
            }
            public String getPublicKeyLengthAsHex() {
                if(publicKeyLength == null) return null;
                return Util.bytes2HexString(publicKeyLength);
            }
            public Data setPublicKeyLength(byte[] bytes) {
                publicKeyLength = bytes;
                return this;
            }

            public byte[] getPublicKeyAsBin() {
                return publicKey;
            }
            public String getPublicKeyAsStr() {
                if(publicKey == null) return null;
                return Arrays.toString(publicKey);
            }
            public String getPublicKeyAsHex() {
                if(publicKey == null) return null;
                return Util.bytes2HexString(publicKey);
            }
            public Data setPublicKey(byte[] bytes) {
                publicKey = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            public String getTailSepAsStr() {
                if(tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if(tailSep == null) return null;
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
                if(tail == null) return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if(tail == null) return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }


            /**
             * Returns the owner even when this Data came from newDataBuilder. Reaching the owner
             * does not attach this Data to it.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a new map with one entry for each non-null field, storing the raw byte arrays
             * themselves. Enum-backed fields also get a "$option" entry holding their index.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if(signatureLen != null) soup.put("signatureLen", signatureLen);
                if(signature != null) soup.put("signature", signature);
                if(signatureDataType != null) {
                    soup.put("signatureDataType", signatureDataType);
                    // Put whenever signatureDataType is non-null, even if the index is null
                    // because the bytes match no option. Readers must expect a key that is present
                    // but has a null value.
                    soup.put("signatureDataType$option", getSignatureDataTypeOptionIndex());
                }
                if(hashMark != null) {
                    soup.put("hashMark", hashMark);
                    soup.put("hashMark$option", getHashMarkOptionIndex());
                }
                if(hashData != null) soup.put("hashData", hashData);
                if(dataLength != null) soup.put("dataLength", dataLength);
                if(infoData != null) soup.put("infoData", infoData);
                if(publicKeyLength != null) soup.put("publicKeyLength", publicKeyLength);
                if(publicKey != null) soup.put("publicKey", publicKey);
                // Written first as a default, so the output always has a separator entry. The next
                // line replaces it with the stored tailSep when one is set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null) soup.put("tailSep", tailSep);
                if(tail != null) soup.put("tail", tail);
                return soup;
            }
            /**
             * Each value read must be a PacketSection, or the cast throws ClassCastException. A
             * map made by toSoup holds raw byte arrays, so it cannot be read back here directly.
             * Absent keys leave the current field values as they are, except tailSep, which is
             * always reset.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("signatureLen")) signatureLen = ((PacketSection)soup.get("signatureLen")).getBytes();
                if(soup.containsKey("signature")) signature = ((PacketSection)soup.get("signature")).getBytes();
                if(soup.containsKey("signatureDataType")) signatureDataType = ((PacketSection)soup.get("signatureDataType")).getBytes();
                if(soup.containsKey("hashMark")) hashMark = ((PacketSection)soup.get("hashMark")).getBytes();
                if(soup.containsKey("hashData")) hashData = ((PacketSection)soup.get("hashData")).getBytes();
                if(soup.containsKey("dataLength")) dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
                if(soup.containsKey("infoData")) infoData = ((PacketSection)soup.get("infoData")).getBytes();
                if(soup.containsKey("publicKeyLength")) publicKeyLength = ((PacketSection)soup.get("publicKeyLength")).getBytes();
                if(soup.containsKey("publicKey")) publicKey = ((PacketSection)soup.get("publicKey")).getBytes();
                // Resets the separator to its default before reading, so a map without "tailSep"
                // still leaves a non-null value and not a stale one.
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")) tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if(soup.containsKey("tail")) tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }


        /**
         * Builds the outer map: length and header when set, a command that is always present, and
         * the nested Data map under "data" when Data is attached.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if(length != null) soup.put("length", length);
            if(header != null) soup.put("header", header);
            // Default command bytes. They are written first so the key always exists, and the next
            // line replaces them when command has been set.
            soup.put("command", Util.hexString2Bytes("3743"));
            if(command != null) soup.put("command", command);
            // Nests the Data's own map rather than flattening it, so readers find payload fields
            // one level down under "data".
            if(data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Same contract as Data.fullFromSoup: each top-level value must be a PacketSection, and
         * "data" must be a Map. Missing length or header keys keep the current values.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
            // The command is forced to its default before reading, so after this call it is never
            // null even when the map has no "command" key.
            command = Util.hexString2Bytes("3743");
            if(soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
            // Builds a new Data linked to this request and fills it from the nested map, replacing
            // any Data already attached. The unchecked cast fails only when a non-Map value is
            // actually read as a Map.
            if(soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            return this;
        }

    }


    /**
     * 7C指令——验证数字签名，响应侧
     * <br>
     * 返回指令内容：
     *
     * <br>
     * <table border="1" cellpadding="5" cellspacing="0">
     * <thead>
     * <tr>
     * <th>序号</th>
     * <th>字段说明</th>
     * <th>描述</th>
     * </tr>
     * </thead>
     * <tbody>
     * <tr>
     * <td>1</td>
     * <td>报文长度</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>报文头</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td>3</td>
     * <td>命令</td>
     * <td>"7D"</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>错误码</td>
     * <td>00 – 无错误<br>02 – 签名校验失败<br>04 –
     * 公钥不符合编码规则<br>05 – 无效的哈希标识<br>06 –
     * 无效的签名标识<br>07 – 无效的附加标识<br>13 – LMK
     * 错误<br>15 – 输入数据错<br>47 – DSP 错误<br>37 34 无效摘要信息语法（仅仅无哈希模式）
     * <br>
     * 37 36 公钥长度错误
     * <br>
     * 37 37 明文数据块错误
     * <br>
     * 37 39 哈希算法对象标识错误
     * <br>
     * 38 30 信息长度错
     * <br>
     * 38
     * 31 签名长度错
     * </td>
     * </tr>
     * </tbody>
     * </table>
     */
    public static class Res {
        /**
         * Same meaning as Req's length field: raw bytes, never computed or checked here.
         */
        private byte[] length = null;
        private byte[] header = null;
        /**
         * Null until set. Res.toSoup and Res.fullFromSoup fall back to their own default, which
         * differs from Req's.
         */
        private byte[] command = null;
        private Data data = null;

        /**
         * Returns the stored array without copying.
         */
        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr() {
            if(length == null) return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex() {
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Stores the reference as given and returns this for chaining.
         */
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr() {
            if(header == null) return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex() {
            if(header == null) return null;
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
            if(command == null) return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex() {
            if(command == null) return null;
            return Util.bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Replaces any attached Data with a new one, just as Req.buildData does.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }
        /**
         * Gives back a Data that this response does not keep, so toSoup ignores it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {
            return data;
        }


        public static class Data {
            /**
             * Error codes in a fixed order. Their positions 0 to 14 are the numbers
             * getErrorOptionIndex returns, so adding or reordering constants means changing that
             * method and getErrorCn too.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV签名校验失败(Util.hexString2Bytes("3032")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的哈希标识(Util.hexString2Bytes("3035")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
                OPV公钥长度错误(Util.hexString2Bytes("3736")),
                OPV明文数据块错误(Util.hexString2Bytes("3737")),
                OPV哈希算法对象标识错误(Util.hexString2Bytes("3739")),
                OPV信息长度错(Util.hexString2Bytes("3830")),
                OPV签名长度错(Util.hexString2Bytes("3831")),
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
             * The only payload field besides the separator and tail. It may stay null, and toSoup
             * then leaves out both "error" and "error$option".
             */
            private byte[] error = null;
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
                if(error == null) return null;
                return Arrays.toString(error);
            }
            public String getErrorAsHex() {
                if(error == null) return null;
                return Util.bytes2HexString(error);
            }
            /**
             * Takes any bytes. Codes outside ErrorOptions are kept but get no label and no index.
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }
            /**
             * Fifteen hex comparisons run in enum order, stopping at the first match. A value that
             * renders as "3036", for example, passes five failed checks and returns "无效的签名标识".
             * Unknown codes return null.
             */
            public String getErrorCn() {
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }
                if("3032".equals(Util.bytes2HexString(error))){
                    return "签名校验失败";
                }
                if("3034".equals(Util.bytes2HexString(error))){
                    return "公钥不符合编码规则";
                }
                if("3035".equals(Util.bytes2HexString(error))){
                    return "无效的哈希标识";
                }
                if("3036".equals(Util.bytes2HexString(error))){
                    return "无效的签名标识";
                }
                if("3037".equals(Util.bytes2HexString(error))){
                    return "无效的附加标识";
                }
                if("3133".equals(Util.bytes2HexString(error))){
                    return "LMK 错误";
                }
                if("3135".equals(Util.bytes2HexString(error))){
                    return "输入数据错";
                }
                if("3437".equals(Util.bytes2HexString(error))){
                    return "DSP 错误";
                }
                if("3734".equals(Util.bytes2HexString(error))){
                    return "无效摘要信息语法（仅仅无哈希模式）";
                }
                if("3736".equals(Util.bytes2HexString(error))){
                    return "公钥长度错误";
                }
                if("3737".equals(Util.bytes2HexString(error))){
                    return "明文数据块错误";
                }
                if("3739".equals(Util.bytes2HexString(error))){
                    return "哈希算法对象标识错误";
                }
                if("3830".equals(Util.bytes2HexString(error))){
                    return "信息长度错";
                }
                if("3831".equals(Util.bytes2HexString(error))){
                    return "签名长度错";
                }
                return null;
            }
            /**
             * Mirrors getErrorCn but returns the position in ErrorOptions. For example, "3133"
             * fails six checks and returns 6, the index of OPVLMK错误.
             */
            public Integer getErrorOptionIndex() {
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }
                if("3032".equals(Util.bytes2HexString(error))){
                    return 1;
                }
                if("3034".equals(Util.bytes2HexString(error))){
                    return 2;
                }
                if("3035".equals(Util.bytes2HexString(error))){
                    return 3;
                }
                if("3036".equals(Util.bytes2HexString(error))){
                    return 4;
                }
                if("3037".equals(Util.bytes2HexString(error))){
                    return 5;
                }
                if("3133".equals(Util.bytes2HexString(error))){
                    return 6;
                }
                if("3135".equals(Util.bytes2HexString(error))){
                    return 7;
                }
                if("3437".equals(Util.bytes2HexString(error))){
                    return 8;
                }
                if("3734".equals(Util.bytes2HexString(error))){
                    return 9;
                }
                if("3736".equals(Util.bytes2HexString(error))){
                    return 10;
                }
                if("3737".equals(Util.bytes2HexString(error))){
                    return 11;
                }
                if("3739".equals(Util.bytes2HexString(error))){
                    return 12;
                }
                if("3830".equals(Util.bytes2HexString(error))){
                    return 13;
                }
                if("3831".equals(Util.bytes2HexString(error))){
                    return 14;
                }
                return null;
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            public String getTailSepAsStr() {
                if(tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex() {
                if(tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }
            /**
             * Stores the separator by reference. toSoup emits a default in its place while it is
             * null.
             */
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {
                return tail;
            }
            public String getTailAsStr() {
                if(tail == null) return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex() {
                if(tail == null) return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }


            /**
             * Leads back to the owning response, whether or not this Data is attached to it.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Emits "error" together with its "error$option" index, which is null for unknown
             * codes. The tailSep entry is always present: a default first, then replaced by the
             * stored value if there is one.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if(error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                // The same default separator bytes that Req's Data uses.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null) soup.put("tailSep", tailSep);
                if(tail != null) soup.put("tail", tail);
                return soup;
            }
            /**
             * Values must be PacketSection objects. A missing "error" key keeps the previous
             * error, while tailSep is always reset to its default before being read.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if(soup.containsKey("error")) error = ((PacketSection)soup.get("error")).getBytes();
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")) tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if(soup.containsKey("tail")) tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }


        /**
         * The same shape as Req.toSoup, but the default command bytes differ.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if(length != null) soup.put("length", length);
            if(header != null) soup.put("header", header);
            // The default reply command bytes, written first and replaced on the next line when
            // command is set.
            soup.put("command", Util.hexString2Bytes("3744"));
            if(command != null) soup.put("command", command);
            if(data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Reads the outer fields, forces the default command when the key is missing, and rebuilds
         * Data from the nested "data" map.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if(soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
            // Guarantees a non-null command after loading, even when the map has no "command" key.
            command = Util.hexString2Bytes("3744");
            if(soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
            // Always makes a new Data linked to this response, so a Data attached earlier is
            // dropped whenever the map has a "data" key.
            if(soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            return this;
        }

    }

}
