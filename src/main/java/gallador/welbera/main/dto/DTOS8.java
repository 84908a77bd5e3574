/*
 * Holds the byte-array fields of a request packet (Req) and its reply packet (Res), each with a
 * nested Data payload. Callers fill fields through chained setters and read them back as raw
 * bytes, as Arrays.toString text, or as hex text from Util. toSoup flattens the non-null fields
 * into a HashMap, with the payload as a nested map under "data". fullFromSoup does the reverse: it
 * reads PacketSection values from a map and stores their bytes. When no command is given, it
 * defaults to the hex bytes 5338 in the request and 5339 in the reply.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/* 模块命令S8报文
 */
public class DTOS8 {
    /* 请求报文（S8） */
    public static class Req {
        /**
         * Payload fields of the request, kept in packet order as raw arrays; each setter returns
         * this for chaining, and closeBuilding hands back the owning Req.
         */
        public static class Data {

            /* 选项 实现 storageType 渲染 */
            public static enum StorageTypeOptions {
                /**
                 * Each constant carries the single byte sent for its choice; 0x30 and 0x31 are the
                 * ASCII digits '0' and '1', so getBin gives a one-element array ready for
                 * setStorageType.
                 */
                OPV使用内部密钥(Util.hexString2Bytes("30")),// 0 : 使用内部密钥
                OPV使用外部密钥(Util.hexString2Bytes("31"));// 1 : 使用外部密钥
                /**
                 * getBin returns this array itself, so writing into the returned array changes the
                 * constant for every later user.
                 */
                private byte[] bin;
                StorageTypeOptions(byte[] bin){
                    this.bin = bin;
                }
                public byte[] getBin(){
                    return this.bin;
                }
            }


            /**
             * Every field starts null, meaning not set; null fields are left out of toSoup, and
             * every getter passes null through.
             */
            private byte[] storageType = null;// 长度:1；存储类型（0x30:使用内部密钥；0x31：使用外部密钥）
            private byte[] algorithmKey = null;// 长度:1；服务端私钥算法（0x30:SM2;0x31:RSA）
            private byte[] privateKeyLen = null;// 长度:1；服务端私钥长度
            /**
             * Nothing here checks that privateKey's length matches the value in privateKeyLen, so
             * callers keep the two consistent; the same holds for inputData and inputDataLen.
             */
            private byte[] privateKey = null;// 长度:privateKeyLen.value；服务端私钥
            private byte[] keyIndex = null;// 长度:1；密钥索引
            /**
             * Two-byte length, stored exactly as given; no byte-order conversion or numeric
             * parsing happens in this class.
             */
            private byte[] inputDataLen = null;// 长度:2；待解密服务端私钥加密数据长度
            private byte[] inputData = null;// 长度:inputDataLen.value；待解密服务端私钥加密数据

            /**
             * Set once in the constructor; this is what closeBuilding returns.
             */
            private Req wrapper = null;
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            // for: storageType
            /* getter */
            public byte[] getStorageTypeAsBin() {return storageType;}
            /**
             * Arrays.toString prints each byte as a signed decimal, so {0x30} becomes "[48]" and
             * {(byte)0xC8} becomes "[-56]"; every AsStr getter below behaves the same way.
             */
            public String getStorageTypeAsStr() {return storageType==null?null:Arrays.toString(storageType);}
            /**
             * Hex form comes from Util.bytes2HexString; a null field gives null instead of
             * failing.
             */
            public String getStorageTypeAsHex() {return storageType==null?null:Util.bytes2HexString(storageType);}
            /* setter */
            public Data setStorageType(byte[] bytes) {this.storageType=bytes; return this;}
            /* getter options */
            public String getStorageTypeCn(){
                if (this.storageType == null) return null;
                // The match is on the hex text of the whole array, so {0x31} yields "使用外部密钥",
                // while an unknown byte or a longer array falls through to null.
                if ("30".equals(Util.bytes2HexString(this.storageType))) return "使用内部密钥";
                if ("31".equals(Util.bytes2HexString(this.storageType))) return "使用外部密钥";
                return null;
            }
            /**
             * The index follows the order of StorageTypeOptions: {0x30} gives 0 and {0x31} gives
             * 1, so a non-null result can index StorageTypeOptions.values(); anything else gives
             * null.
             */
            public Integer getStorageTypeOptionIndex(){
                if (this.storageType == null) return null;
                if ("30".equals(Util.bytes2HexString(this.storageType))) return 0;
                if ("31".equals(Util.bytes2HexString(this.storageType))) return 1;
                return null;
            }

            // for: algorithmKey
            /* getter */
            public byte[] getAlgorithmKeyAsBin() {return algorithmKey;}
            public String getAlgorithmKeyAsStr() {return algorithmKey==null?null:Arrays.toString(algorithmKey);}
            public String getAlgorithmKeyAsHex() {return algorithmKey==null?null:Util.bytes2HexString(algorithmKey);}
            /* setter */
            public Data setAlgorithmKey(byte[] bytes) {this.algorithmKey=bytes; return this;}

            // for: privateKeyLen
            /* getter */
            public byte[] getPrivateKeyLenAsBin() {return privateKeyLen;}
            public String getPrivateKeyLenAsStr() {return privateKeyLen==null?null:Arrays.toString(privateKeyLen);}
            public String getPrivateKeyLenAsHex() {return privateKeyLen==null?null:Util.bytes2HexString(privateKeyLen);}
            /* setter */
            public Data setPrivateKeyLen(byte[] bytes) {this.privateKeyLen=bytes; return this;}

            // for: privateKey
            /* getter */
            public byte[] getPrivateKeyAsBin() {return privateKey;}
            public String getPrivateKeyAsStr() {return privateKey==null?null:Arrays.toString(privateKey);}
            public String getPrivateKeyAsHex() {return privateKey==null?null:Util.bytes2HexString(privateKey);}
            /* setter */
            public Data setPrivateKey(byte[] bytes) {this.privateKey=bytes; return this;}

            // for: keyIndex
            /* getter */
            public byte[] getKeyIndexAsBin() {return keyIndex;}
            public String getKeyIndexAsStr() {return keyIndex==null?null:Arrays.toString(keyIndex);}
            public String getKeyIndexAsHex() {return keyIndex==null?null:Util.bytes2HexString(keyIndex);}
            /* setter */
            public Data setKeyIndex(byte[] bytes) {this.keyIndex=bytes; return this;}

            // for: inputDataLen
            /* getter */
            public byte[] getInputDataLenAsBin() {return inputDataLen;}
            public String getInputDataLenAsStr() {return inputDataLen==null?null:Arrays.toString(inputDataLen);}
            public String getInputDataLenAsHex() {return inputDataLen==null?null:Util.bytes2HexString(inputDataLen);}
            /* setter */
            public Data setInputDataLen(byte[] bytes) {this.inputDataLen=bytes; return this;}

            // for: inputData
            /* getter */
            public byte[] getInputDataAsBin() {return inputData;}
            public String getInputDataAsStr() {return inputData==null?null:Arrays.toString(inputData);}
            public String getInputDataAsHex() {return inputData==null?null:Util.bytes2HexString(inputData);}
            /* setter */
            public Data setInputData(byte[] bytes) {this.inputData=bytes; return this;}

            /**
             * Ends a chain such as
             * req.buildData().setStorageType(b).closeBuilding().setCommand(c), returning to the
             * Req level.
             */
            public Req closeBuilding() {return this.wrapper;}

            // Soup 相关方法
            public Map<String, Object> toSoup(){
                // Keys equal the field names, and the values are the stored arrays themselves
                // rather than copies.
                Map<String, Object> soup = new HashMap<>();

                if (this.storageType != null){
                    soup.put("storageType", this.storageType);
                    // The option index is stored next to the bytes; it is null when the byte
                    // matches no option, so a reader must allow "storageType$option" to be present
                    // but null.
                    soup.put("storageType$option", this.getStorageTypeOptionIndex());
                }

                if (this.algorithmKey != null){
                    soup.put("algorithmKey", this.algorithmKey);
                }

                if (this.privateKeyLen != null){
                    soup.put("privateKeyLen", this.privateKeyLen);
                }

                if (this.privateKey != null){
                    soup.put("privateKey", this.privateKey);
                }

                if (this.keyIndex != null){
                    soup.put("keyIndex", this.keyIndex);
                }

                if (this.inputDataLen != null){
                    soup.put("inputDataLen", this.inputDataLen);
                }

                if (this.inputData != null){
                    soup.put("inputData", this.inputData);
                }
                return soup;
            }
            /**
             * Sets only the fields whose key is present and leaves the others unchanged. Each
             * present value must be a PacketSection, otherwise the cast throws ClassCastException,
             * and a key mapped to null throws NullPointerException at getBytes.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("storageType"))
                    this.storageType = ((PacketSection)soup.get("storageType")).getBytes();

                if (soup.containsKey("algorithmKey"))
                    this.algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();

                if (soup.containsKey("privateKeyLen"))
                    this.privateKeyLen = ((PacketSection)soup.get("privateKeyLen")).getBytes();

                if (soup.containsKey("privateKey"))
                    this.privateKey = ((PacketSection)soup.get("privateKey")).getBytes();

                if (soup.containsKey("keyIndex"))
                    this.keyIndex = ((PacketSection)soup.get("keyIndex")).getBytes();

                if (soup.containsKey("inputDataLen"))
                    this.inputDataLen = ((PacketSection)soup.get("inputDataLen")).getBytes();

                if (soup.containsKey("inputData"))
                    this.inputData = ((PacketSection)soup.get("inputData")).getBytes();

                return this;
            }
        }

        /**
         * Nothing in Req derives length from the other fields, so callers must set it to match the
         * header, command and data they supply.
         */
        private byte[] length = null;// 长度:2；报文长度
        private byte[] header = null;// 长度:10；报文头
        private byte[] command = null;// 长度:2；命令码
        /**
         * Set by buildData or fullFromSoup; while it stays null, toSoup leaves out the "data"
         * entry.
         */
        private Data data = null;// 报文数据（报文长度 - 报文头 - 命令码）



        // for: length
        /* getter */
        public byte[] getLengthAsBin() {return length;}
        public String getLengthAsStr() {return length==null?null:Arrays.toString(length);}
        public String getLengthAsHex() {return length==null?null:Util.bytes2HexString(length);}
        /* setter */
        public Req setLength(byte[] bytes) {this.length=bytes; return this;}

        // for: header
        /* getter */
        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {return header==null?null:Arrays.toString(header);}
        public String getHeaderAsHex() {return header==null?null:Util.bytes2HexString(header);}
        /* setter */
        public Req setHeader(byte[] bytes) {this.header=bytes; return this;}

        // for: command
        /* getter */
        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {return command==null?null:Arrays.toString(command);}
        public String getCommandAsHex() {return command==null?null:Util.bytes2HexString(command);}
        /* setter */
        public Req setCommand(byte[] bytes) {this.command=bytes; return this;}

        // for: data (Data 是 struct 类型)
        public Data buildData() {
            // Replaces any earlier Data, so values set on the previous payload no longer belong to
            // this request.
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Gives a Data linked to this Req but not stored in it; getData and toSoup don't see it,
         * although its closeBuilding still returns this Req.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {return this.data;}


        // Soup 相关方法
        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null){
                soup.put("length", this.length);
            }

            if (this.header != null){
                soup.put("header", this.header);
            }

            // The default bytes are written first and overwritten only when command is set, so the
            // map always has a "command" entry, even for a new Req.
            soup.put("command", Util.hexString2Bytes("5338"));
            if (this.command != null){
                soup.put("command", this.command);
            }

            if (this.data != null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }
        public Req fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length"))
                this.length = ((PacketSection)soup.get("length")).getBytes();

            if (soup.containsKey("header"))
                this.header = ((PacketSection)soup.get("header")).getBytes();

            // Same default on the read side: a map without "command" leaves command holding the
            // default bytes, not null.
            this.command = Util.hexString2Bytes("5338");
            if (soup.containsKey("command"))
                this.command = ((PacketSection)soup.get("command")).getBytes();

            if (soup.containsKey("data"))
                this.data = new Data(this).fullFromSoup( (Map<String, Object>)soup.get("data") );

            return this;
        }
    }
    /* 应答报文（S9） */
    public static class Res {
        /**
         * Payload of the reply, built and converted exactly like the request payload, with an
         * error code followed by a length-prefixed info block.
         */
        public static class Data {

            /* 选项 实现 error 渲染 */
            public static enum ErrorOptions {
                /**
                 * The only option is two ASCII zero bytes, so getBin returns {0x30, 0x30}.
                 */
                OPV无错误(Util.hexString2Bytes("3030"));// 00 : 无错误
                private byte[] bin;
                ErrorOptions(byte[] bin){
                    this.bin = bin;
                }
                public byte[] getBin(){
                    return this.bin;
                }
            }


            /**
             * Two ASCII characters; only the pair "00", bytes 0x30 0x30, matches an option.
             */
            private byte[] error = null;// 长度:2；错误代码（格式：ASCII；字符范围：0-9,A-Z）
            private byte[] infoLen = null;// 长度:2；RSA密钥模块和公钥长度
            /**
             * As with the request, info's length is not checked against infoLen.
             */
            private byte[] info = null;// 长度:infoLen.value；RSA密钥模块和公钥

            private Res wrapper = null;
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            // for: error
            /* getter */
            public byte[] getErrorAsBin() {return error;}
            public String getErrorAsStr() {return error==null?null:Arrays.toString(error);}
            public String getErrorAsHex() {return error==null?null:Util.bytes2HexString(error);}
            /* setter */
            public Data setError(byte[] bytes) {this.error=bytes; return this;}
            /* getter options */
            public String getErrorCn(){
                if (this.error == null) return null;
                // For example, {0x30, 0x30} gives hex "3030" and returns "无错误", while any other
                // code returns null. A null result therefore doesn't mean the field is unset;
                // getErrorAsBin shows that.
                if ("3030".equals(Util.bytes2HexString(this.error))) return "无错误";
                return null;
            }
            /**
             * Returns 0 for "3030", the ordinal of the single ErrorOptions constant, and null for
             * every other code.
             */
            public Integer getErrorOptionIndex(){
                if (this.error == null) return null;
                if ("3030".equals(Util.bytes2HexString(this.error))) return 0;
                return null;
            }

            // for: infoLen
            /* getter */
            public byte[] getInfoLenAsBin() {return infoLen;}
            public String getInfoLenAsStr() {return infoLen==null?null:Arrays.toString(infoLen);}
            public String getInfoLenAsHex() {return infoLen==null?null:Util.bytes2HexString(infoLen);}
            /* setter */
            public Data setInfoLen(byte[] bytes) {this.infoLen=bytes; return this;}

            // for: info
            /* getter */
            public byte[] getInfoAsBin() {return info;}
            public String getInfoAsStr() {return info==null?null:Arrays.toString(info);}
            public String getInfoAsHex() {return info==null?null:Util.bytes2HexString(info);}
            /* setter */
            public Data setInfo(byte[] bytes) {this.info=bytes; return this;}

            /**
             * Returns the owning Res, whether this Data came from buildData or newDataBuilder.
             */
            public Res closeBuilding() {return this.wrapper;}

            // Soup 相关方法
            public Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();

                if (this.error != null){
                    soup.put("error", this.error);
                    // As in the request, "error$option" holds null when the code is not one of the
                    // listed options.
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                if (this.infoLen != null){
                    soup.put("infoLen", this.infoLen);
                }

                if (this.info != null){
                    soup.put("info", this.info);
                }
                return soup;
            }
            /**
             * Follows the same rules as the request side: only present keys are read, and each
             * must hold a non-null PacketSection.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if (soup.containsKey("error"))
                    this.error = ((PacketSection)soup.get("error")).getBytes();

                if (soup.containsKey("infoLen"))
                    this.infoLen = ((PacketSection)soup.get("infoLen")).getBytes();

                if (soup.containsKey("info"))
                    this.info = ((PacketSection)soup.get("info")).getBytes();

                return this;
            }
        }

        private byte[] length = null;// 长度:2；报文长度
        private byte[] header = null;// 长度:10；报文头（SYRP09+报文流水号（6位,值为0））
        private byte[] command = null;// 长度:2；命令码
        /**
         * Filled by buildData or fullFromSoup; while it is null, toSoup omits "data".
         */
        private Data data = null;// 长度:;报文数据



        // for: length
        /* getter */
        public byte[] getLengthAsBin() {return length;}
        public String getLengthAsStr() {return length==null?null:Arrays.toString(length);}
        public String getLengthAsHex() {return length==null?null:Util.bytes2HexString(length);}
        /* setter */
        public Res setLength(byte[] bytes) {this.length=bytes; return this;}

        // for: header
        /* getter */
        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {return header==null?null:Arrays.toString(header);}
        public String getHeaderAsHex() {return header==null?null:Util.bytes2HexString(header);}
        /* setter */
        public Res setHeader(byte[] bytes) {this.header=bytes; return this;}

        // for: command
        /* getter */
        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {return command==null?null:Arrays.toString(command);}
        public String getCommandAsHex() {return command==null?null:Util.bytes2HexString(command);}
        /* setter */
        public Res setCommand(byte[] bytes) {this.command=bytes; return this;}

        // for: data (Data 是 struct 类型)
        public Data buildData() {
            // Discards any earlier reply payload in favour of an empty one.
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Not stored in this Res, so the Data it returns only takes part in toSoup if it is
         * attached some other way.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }
        public Data getData() {return this.data;}


        // Soup 相关方法
        public Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();

            if (this.length != null){
                soup.put("length", this.length);
            }

            if (this.header != null){
                soup.put("header", this.header);
            }

            // The reply defaults to the command bytes from hex 5339 when command is unset, so
            // "command" is always present in the map.
            soup.put("command", Util.hexString2Bytes("5339"));
            if (this.command != null){
                soup.put("command", this.command);
            }

            if (this.data != null){
                soup.put("data", this.data.toSoup());
            }
            return soup;
        }
        public Res fullFromSoup(Map<String, Object> soup){
            if (soup.containsKey("length"))
                this.length = ((PacketSection)soup.get("length")).getBytes();

            if (soup.containsKey("header"))
                this.header = ((PacketSection)soup.get("header")).getBytes();

            // A map without "command" leaves the reply holding the 5339 default bytes.
            this.command = Util.hexString2Bytes("5339");
            if (soup.containsKey("command"))
                this.command = ((PacketSection)soup.get("command")).getBytes();

            // Builds a new Data and fills it from the nested map; a non-Map value under "data"
            // fails the cast here.
            if (soup.containsKey("data"))
                this.data = new Data(this).fullFromSoup( (Map<String, Object>)soup.get("data") );

            return this;
        }
    }
}
