/*
 * Models the request and response of command 8003 (asymmetric signature) as nested builder objects
 * whose fields are raw byte arrays, and converts them to and from string-keyed maps called soups.
 * A Req or Res holds length, header and command, plus a Data object for its data area; setters
 * return their own object so calls chain, and Data.closeBuilding hands back the enclosing Req or
 * Res. toSoup writes each non-null field and nests the data area's map under "data", while
 * fullFromSoup reads the same keys but expects PacketSection values and takes their bytes. Every
 * field has raw, decimal-list and hex getters, and the two enumerated fields also get a Chinese
 * label and an option index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 8003：非对称算法签名
 */
public class DTO8003 {

    /** 8003_RQ：非对称算法签名_请求 */
    public static class Req {
        /** 数据区_请求 */
        public static class Data {
            /** 签名数据类型 */
            public enum SignatureDataTypeOptions {
                /**
                 * Each constant wraps the one-byte code that getSignatureDataTypeCn and
                 * getSignatureDataTypeOptionIndex compare as hex; the index those methods return
                 * equals the constant's declaration position, so reordering the constants would
                 * break that match.
                 */
                OPV索引方式(Util.hexString2Bytes("00")),
                OPVDN方式(Util.hexString2Bytes("01"));
        
                /**
                 * getBin returns this array itself, so writing into the returned bytes changes the
                 * constant for every later user.
                 */
                private byte[] bin;
        
                SignatureDataTypeOptions(byte[] bin) {
                    this.bin = bin;
                }
        
                public byte[] getBin() {
                    return bin;
                }
            }
        
            /**
             * All data-area fields start null, and null means absent: the string getters then
             * return null and toSoup leaves the key out.
             */
            private byte[] signatureDataType = null;
            private byte[] dN = null;
            private byte[] dataLength = null;
            private byte[] signData = null;
            /**
             * The Req this data area was created for; only closeBuilding reads it.
             */
            private Req wrapper = null;
        
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
        
            /** 签名数据类型 */
            public byte[] getSignatureDataTypeAsBin() {
                // Returns the stored array without copying, so changes the caller makes to it show
                // up here and in any later soup.
                return signatureDataType;
            }
        
            public String getSignatureDataTypeAsStr() {
                if (signatureDataType == null) return null;
                // Arrays.toString prints signed decimal bytes, e.g. {0x01} gives "[1]" and {0x80}
                // gives "[-128]", unlike the hex getter.
                return Arrays.toString(signatureDataType);
            }
            
            public String getSignatureDataTypeAsHex() {
                if (signatureDataType == null) return null;
                return Util.bytes2HexString(signatureDataType);
            }
        
            public Data setSignatureDataType(byte[] bytes) {
                // No check is made that the bytes match a SignatureDataTypeOptions value; an
                // unknown code is stored and later yields a null label and a null option index.
                this.signatureDataType = bytes;
                return this;
            }
        
            public String getSignatureDataTypeCn() {
                if (signatureDataType == null) return null;
                // The hex text is rebuilt for each comparison; e.g. bytes {0x00} give "00" and the
                // label "索引方式", {0x01} give "DN 方式", and any other code falls through to null.
                if ("00".equals(Util.bytes2HexString(signatureDataType))) return "索引方式";
                if ("01".equals(Util.bytes2HexString(signatureDataType))) return "DN 方式";
                return null;
            }
        
            public Integer getSignatureDataTypeOptionIndex() {
                if (signatureDataType == null) return null;
                // Mirrors the enum's declaration order, "00" to 0 and "01" to 1; toSoup stores
                // this under "signatureDataType$option".
                if ("00".equals(Util.bytes2HexString(signatureDataType))) return 0;
                if ("01".equals(Util.bytes2HexString(signatureDataType))) return 1;
                return null;
            }
        
            /** DN */
            public byte[] getDNAsBin() {
                return dN;
            }
        
            public String getDNAsStr() {
                if (dN == null) return null;
                return Arrays.toString(dN);
            }
            
            public String getDNAsHex() {
                if (dN == null) return null;
                return Util.bytes2HexString(dN);
            }
        
            public Data setDN(byte[] bytes) {
                // The DN is stored as given; nothing here ties it to the chosen signature data
                // type.
                this.dN = bytes;
                return this;
            }
        
            /** 签名数据长度 */
            public byte[] getDataLengthAsBin() {
                return dataLength;
            }
        
            public String getDataLengthAsStr() {
                if (dataLength == null) return null;
                return Arrays.toString(dataLength);
            }
            
            public String getDataLengthAsHex() {
                if (dataLength == null) return null;
                return Util.bytes2HexString(dataLength);
            }
        
            public Data setDataLength(byte[] bytes) {
                // The length is kept as raw bytes and is never compared with the size of signData,
                // so the caller keeps the two consistent.
                this.dataLength = bytes;
                return this;
            }
        
            /** 待签名数据 */
            public byte[] getSignDataAsBin() {
                return signData;
            }
        
            public String getSignDataAsStr() {
                if (signData == null) return null;
                return Arrays.toString(signData);
            }
            
            public String getSignDataAsHex() {
                if (signData == null) return null;
                return Util.bytes2HexString(signData);
            }
        
            public Data setSignData(byte[] bytes) {
                // Stored by reference like every other setter, so later changes to the caller's
                // array change this field too.
                this.signData = bytes;
                return this;
            }
        
            public Req closeBuilding() {
                // Returns the owning Req so a chain such as
                // buildData().setDN(..).closeBuilding().setHeader(..) can continue at request
                // level.
                return wrapper;
            }
        
            public Map<String, Object> toSoup() {
                // A fresh HashMap each call; its values are the field arrays themselves, not
                // copies.
                Map<String, Object> soup = new HashMap<>();
                if (signatureDataType != null) {
                    soup.put("signatureDataType", signatureDataType);
                    // The option index can be null for an unknown code, and HashMap keeps that
                    // null, so this key is present whenever signatureDataType is set.
                    soup.put("signatureDataType$option", getSignatureDataTypeOptionIndex());
                }
                if (dN != null) {
                    soup.put("DN", dN);
                }
                if (dataLength != null) {
                    soup.put("dataLength", dataLength);
                }
                if (signData != null) {
                    soup.put("signData", signData);
                }
                return soup;
            }
        
            public Data fullFromSoup(Map<String, Object> soup) {
                // Only keys present in the soup overwrite fields, so absent keys keep the current
                // values; each present value must be a PacketSection or the cast throws
                // ClassCastException, and the "$option" key is not read, the code being rebuilt
                // from its bytes alone.
                if (soup.containsKey("signatureDataType")) {
                    signatureDataType = ((PacketSection) soup.get("signatureDataType")).getBytes();
                }
                if (soup.containsKey("DN")) {
                    dN = ((PacketSection) soup.get("DN")).getBytes();
                }
                if (soup.containsKey("dataLength")) {
                    dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }
                if (soup.containsKey("signData")) {
                    signData = ((PacketSection) soup.get("signData")).getBytes();
                }
                return this;
            }
        }
    
        
        /**
         * Header-level fields of the request, null until set or filled from a soup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
    
        /** 报文长度 */
        public byte[] getLengthAsBin() {
            // Returned without copying, as with the data-area getters.
            return length;
        }
    
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }
        
        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }
    
        public Req setLength(byte[] bytes) {
            this.length = bytes;
            // The length is supplied by the caller and is not computed from the header, command or
            // data area.
            return this;
        }
    
        /** 报文头 */
        public byte[] getHeaderAsBin() {
            return header;
        }
    
        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }
        
        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }
    
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }
    
        /** 命令代码 */
        public byte[] getCommandAsBin() {
            return command;
        }
    
        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }
        
        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }
    
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
    
        /** 数据区_请求 */
        public Data buildData() {
            // Replaces any earlier data area with a new empty one, so fields set on the previous
            // Data no longer reach toSoup.
            data = new Data(this);
            return data;
        }
    
        public Data newDataBuilder() {
            // The returned Data points back to this Req but is not stored in data, so getData and
            // toSoup do not see it; buildData is the call that attaches one.
            return new Data(this);
        }
    
        public Data getData() {
            // Null until buildData is called or fullFromSoup finds a "data" key.
            return data;
        }
    
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The default code 8003 is written first so "command" is always in the soup; e.g. with
            // command null the key holds the bytes of "8003", and after setCommand(x) it holds x.
            soup.put("command", Util.hexString2Bytes("8003"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                // The data area becomes its own nested map rather than being merged into this one.
                soup.put("data", data.toSoup());
            }
            return soup;
        }
    
        /**
         * The "data" value is cast to Map<String, Object> without a check; a value of another type
         * throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The command is reset to the 8003 default before reading, so unlike the other fields
            // an absent "command" key replaces a command set earlier.
            command = Util.hexString2Bytes("8003");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // A new Data is built each time, so an earlier data area is discarded rather than
                // merged; its wrapper is this Req.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }

    /** 8003_RS：非对称算法签名_响应 */
    public static class Res {
        /** 数据区_响应 */
        public static class Data {
            /** 错误码 */
            public enum ErrorOptions {
                /**
                 * The constants follow the same order as the checks in getErrorCn and
                 * getErrorOptionIndex, so each option index equals the declaration position, e.g.
                 * OPV输入数据错 is at position 7.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV无效的私钥类型(Util.hexString2Bytes("3033")),
                OPV无效私钥标记(Util.hexString2Bytes("3034")),
                OPV无效的哈希标识(Util.hexString2Bytes("3035")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV私钥错误(Util.hexString2Bytes("3439")),
                OPV无效摘要信息语法仅仅无哈希模式(Util.hexString2Bytes("3734")),
                OPV公钥长度错误(Util.hexString2Bytes("3736")),
                OPV私钥长度错误(Util.hexString2Bytes("3738")),
                OPV输入数据长度错误(Util.hexString2Bytes("3830"));
        
                /**
                 * Shared array returned by getBin; writing into it alters the constant everywhere.
                 */
                private byte[] bin;
        
                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
        
                public byte[] getBin() {
                    return bin;
                }
            }
        
            /**
             * Response data-area fields; null means absent, except that tailSep falls back to a
             * default in both soup methods.
             */
            private byte[] error = null;
            private byte[] signatureLen = null;
            private byte[] signature = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * The Res this data area belongs to, returned by closeBuilding.
             */
            private Res wrapper = null;
        
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
        
            /** 错误码 */
            public byte[] getErrorAsBin() {
                // Returned without copying, like every getter here.
                return error;
            }
        
            public String getErrorAsStr() {
                if (error == null) return null;
                return Arrays.toString(error);
            }
            
            public String getErrorAsHex() {
                if (error == null) return null;
                return Util.bytes2HexString(error);
            }
        
            public Data setError(byte[] bytes) {
                // Any code is accepted; one not in ErrorOptions gets a null label and null index.
                this.error = bytes;
                return this;
            }
        
            public String getErrorCn() {
                if (error == null) return null;
                // Checks the hex text against each listed code in turn; e.g. an error whose hex is
                // "3135" yields "输入数据错", and an unlisted code yields null.
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if ("3033".equals(Util.bytes2HexString(error))) return "无效的私钥类型";
                if ("3034".equals(Util.bytes2HexString(error))) return "无效私钥标记";
                if ("3035".equals(Util.bytes2HexString(error))) return "无效的哈希标识";
                if ("3036".equals(Util.bytes2HexString(error))) return "无效的签名标识";
                if ("3037".equals(Util.bytes2HexString(error))) return "无效的附加标识";
                if ("3133".equals(Util.bytes2HexString(error))) return "LMK 错误";
                if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if ("3437".equals(Util.bytes2HexString(error))) return "DSP 错误";
                if ("3439".equals(Util.bytes2HexString(error))) return "私钥错误";
                if ("3734".equals(Util.bytes2HexString(error))) return "无效摘要信息语法（仅仅无哈希模式）";
                if ("3736".equals(Util.bytes2HexString(error))) return "公钥长度错误";
                if ("3738".equals(Util.bytes2HexString(error))) return "私钥长度错误";
                if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
                return null;
            }
        
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                // Index follows ErrorOptions order: "3030" gives 0, "3135" gives 7 and "3830"
                // gives 13, while an unlisted code gives null.
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                if ("3033".equals(Util.bytes2HexString(error))) return 1;
                if ("3034".equals(Util.bytes2HexString(error))) return 2;
                if ("3035".equals(Util.bytes2HexString(error))) return 3;
                if ("3036".equals(Util.bytes2HexString(error))) return 4;
                if ("3037".equals(Util.bytes2HexString(error))) return 5;
                if ("3133".equals(Util.bytes2HexString(error))) return 6;
                if ("3135".equals(Util.bytes2HexString(error))) return 7;
                if ("3437".equals(Util.bytes2HexString(error))) return 8;
                if ("3439".equals(Util.bytes2HexString(error))) return 9;
                if ("3734".equals(Util.bytes2HexString(error))) return 10;
                if ("3736".equals(Util.bytes2HexString(error))) return 11;
                if ("3738".equals(Util.bytes2HexString(error))) return 12;
                if ("3830".equals(Util.bytes2HexString(error))) return 13;
                return null;
            }
        
            /** 签名值长度 */
            public byte[] getSignatureLenAsBin() {
                // Returned as stored; not derived from the signature.
                return signatureLen;
            }
        
            public String getSignatureLenAsStr() {
                if (signatureLen == null) return null;
                return Arrays.toString(signatureLen);
            }
            
            public String getSignatureLenAsHex() {
                if (signatureLen == null) return null;
                return Util.bytes2HexString(signatureLen);
            }
        
            public Data setSignatureLen(byte[] bytes) {
                // The length is caller-supplied and never checked against the size of signature.
                this.signatureLen = bytes;
                return this;
            }
        
            /** 签名值 */
            public byte[] getSignatureAsBin() {
                return signature;
            }
        
            public String getSignatureAsStr() {
                if (signature == null) return null;
                return Arrays.toString(signature);
            }
            
            public String getSignatureAsHex() {
                if (signature == null) return null;
                return Util.bytes2HexString(signature);
            }
        
            public Data setSignature(byte[] bytes) {
                // Stored by reference, so later edits to the caller's array change it.
                this.signature = bytes;
                return this;
            }
        
            /** 数据尾分隔符 */
            public byte[] getTailSepAsBin() {
                return tailSep;
            }
        
            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            
            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }
        
            public Data setTailSep(byte[] bytes) {
                // Overrides the default separator that toSoup and fullFromSoup otherwise use.
                this.tailSep = bytes;
                return this;
            }
        
            /** 数据尾 */
            public byte[] getTailAsBin() {
                return tail;
            }
        
            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }
            
            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }
        
            public Data setTail(byte[] bytes) {
                // The tail is stored as given, with no tie to tailSep.
                this.tail = bytes;
                return this;
            }
        
            public Res closeBuilding() {
                // Returns the owning Res so the chain can go on at response level.
                return wrapper;
            }
        
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // As in the request, the index may be null for an unknown code and is still
                    // put under "error$option".
                    soup.put("error$option", getErrorOptionIndex());
                }
                if (signatureLen != null) {
                    soup.put("signatureLen", signatureLen);
                }
                if (signature != null) {
                    soup.put("signature", signature);
                }
                // "tailSep" is always in the soup: the bytes of "3139" by default, or the set
                // tailSep, so even an empty Data yields a one-entry map.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }
                if (tail != null) {
                    soup.put("tail", tail);
                }
                return soup;
            }
        
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    // Present keys must map to PacketSection values; absent keys keep the current
                    // field values.
                    error = ((PacketSection) soup.get("error")).getBytes();
                }
                if (soup.containsKey("signatureLen")) {
                    signatureLen = ((PacketSection) soup.get("signatureLen")).getBytes();
                }
                if (soup.containsKey("signature")) {
                    signature = ((PacketSection) soup.get("signature")).getBytes();
                }
                // tailSep is reset to its default before reading, so an absent key restores the
                // default instead of keeping an earlier value.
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
         * Header-level fields of the response, null until set or filled.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
    
        /** 报文长度 */
        public byte[] getLengthAsBin() {
            // Returned without copying.
            return length;
        }
    
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }
        
        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }
    
        public Res setLength(byte[] bytes) {
            // The caller supplies the length; nothing here computes it.
            this.length = bytes;
            return this;
        }
    
        /** 报文头 */
        public byte[] getHeaderAsBin() {
            return header;
        }
    
        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }
        
        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }
    
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }
    
        /** 命令代码 */
        public byte[] getCommandAsBin() {
            return command;
        }
    
        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }
        
        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }
    
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }
    
        /** 数据区_响应 */
        public Data buildData() {
            // A fresh, empty data area replaces any earlier one.
            data = new Data(this);
            return data;
        }
    
        public Data newDataBuilder() {
            // Not stored in data, so toSoup and getData ignore the returned object.
            return new Data(this);
        }
    
        public Data getData() {
            return data;
        }
    
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) {
                soup.put("length", length);
            }
            if (header != null) {
                soup.put("header", header);
            }
            // The response defaults to command 8004, not 8003, so a Res with no command set writes
            // the bytes of "8004".
            soup.put("command", Util.hexString2Bytes("8004"));
            if (command != null) {
                soup.put("command", command);
            }
            if (data != null) {
                soup.put("data", data.toSoup());
            }
            return soup;
        }
    
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection) soup.get("length")).getBytes();
            }
            if (soup.containsKey("header")) {
                header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Resets to the 8004 default, so an absent "command" key replaces an earlier command.
            command = Util.hexString2Bytes("8004");
            if (soup.containsKey("command")) {
                command = ((PacketSection) soup.get("command")).getBytes();
            }
            if (soup.containsKey("data")) {
                // Builds a new Data bound to this Res and discards any previous one, with the same
                // unchecked cast as the request.
                data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }
            return this;
        }
    }
}
