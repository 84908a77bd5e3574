/*
 * Holds the request and response messages of one command exchange as fluent holders of byte
 * arrays, and converts them to and from string-keyed maps called soups. Req and Res each carry
 * length, header and command sections plus a nested Data body. The body's setters return the Data,
 * and closeBuilding returns to the owning message, so a whole message can be built in one chain.
 * toSoup walks from the message into its Data and puts only non-null sections into a HashMap,
 * nesting the body as a map under "data". fullFromSoup goes the other way: it reads each present
 * key as a PacketSection and takes its bytes, with no section copied or validated.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Container only; the two nested static classes share no state and can be used independently of
 * each other.
 */
public class DTOS3{
    /**
     * Request message. Its fields start null and stay null until a setter or fullFromSoup fills
     * them, and the getters and toSoup treat null as a missing section.
     */
    public static class Req {//Application->External Security Module
        private byte[] length = null;//报文长度
        private byte[] header = null;//报文头
        private byte[] command = null;//Command No. 5333
        /**
         * Body of the request. It is set only by buildData or fullFromSoup, and toSoup serialises
         * it under "data".
         */
        private Data data = null;
        /**
         * Returns the very array stored by setLength, so changing its elements changes this
         * message.
         */
        public byte[] getLengthAsBin(){
            return length;
        }
        /**
         * Gives the signed decimal form from Arrays.toString, so bytes 0x12 and 0xAB become "[18,
         * -85]". Null stays null rather than becoming the text "null".
         */
        public String getLengthAsStr() {
            if(length==null){
                return null;
            }else{
                return Arrays.toString(length);
            }
        }
        /**
         * Hex form built by the shared Util helper; null when no length has been set.
         */
        public String getLengthAsHex(){
            if(length==null){
                return null;
            }else{
                return Util.bytes2HexString(length);
            }
        }
        /**
         * Stores the caller's array by reference with no length check, and returns this so setters
         * can be chained.
         */
        public Req setLength(byte[] bytes){
            this.length=bytes;
            return this;
        }

        public byte[] getHeaderAsBin(){
            return header;
        }
        /**
         * Same decimal rendering as for length; for example, a two-byte header 0x00 0x10 gives
         * "[0, 16]".
         */
        public String getHeaderAsStr() {
            if(header==null){
                return null;
            }else{
                return Arrays.toString(header);
            }
        }
        public String getHeaderAsHex(){
            if(header==null){
                return null;
            }else{
                return Util.bytes2HexString(header);
            }
        }
        public Req setHeader(byte[] bytes){
            this.header=bytes;
            return this;
        }

        /**
         * The raw array stays null until setCommand or fullFromSoup runs, even though toSoup
         * always emits a command value.
         */
        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr() {
            if(command==null){
                return null;
            }else{
                return Arrays.toString(command);
            }
        }
        public String getCommandAsHex(){
            if(command==null){
                return null;
            }else{
                return Util.bytes2HexString(command);
            }
        }
        /**
         * An array set here overrides the default command bytes that toSoup would otherwise write.
         */
        public Req setCommand(byte[] bytes){
            this.command=bytes;
            return this;
        }

        /**
         * Creates a fresh body, attaches it as this message's data (dropping any previous one) and
         * returns it for chained setters. closeBuilding on that body leads back to this message.
         */
        public Data buildData(){
            this.data=new Data(this);
            return this.data;
        }
        /**
         * Unlike buildData, the new body is linked back to this message but not stored in it, so
         * toSoup and getData ignore it until it is attached some other way. closeBuilding on it
         * still returns this message.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        /**
         * Null until buildData runs, or until fullFromSoup reads a map with a "data" key.
         */
        public Data getData(){
            return data;
        }

        /**
         * Builds a new map on each call. Sections that are not set get no key at all, and the
         * values are the stored arrays themselves. For example, with only header set and no body,
         * the result holds just "header" and "command".
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();
            if(this.length!=null){
                soup.put("length",this.length);
            }
            if(this.header!=null){
                soup.put("header",this.header);
            }

            // The default command bytes go in first so the "command" key is always present. A
            // command set by the caller then replaces them under the same key.
            soup.put("command",Util.hexString2Bytes("5333"));
            if(this.command!=null){
                soup.put("command",this.command);
            }
            // The body becomes a nested map, so callers of toSoup see only Map values, never Data
            // objects.
            if(this.data!=null){
                soup.put("data",this.data.toSoup());
            }
            return soup;
        }
        /**
         * Fills this message in place from a parsed map. Every value read must be a PacketSection:
         * a value of another type fails the cast with ClassCastException, and a present key mapped
         * to null throws NullPointerException at getBytes. Keys missing from the map leave length
         * and header as they were, so a reused instance keeps its earlier values.
         */
        public Req fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // The command is reset to the default bytes before the lookup, so unlike length and
            // header it never keeps a value from an earlier call.
            this.command=Util.hexString2Bytes("5333");
            if(soup.containsKey("command")){
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // A fresh Data linked to this message replaces any existing body. The nested value is
            // cast to a raw Map and handed to Data.fullFromSoup, which also expects PacketSection
            // values.
            if(soup.containsKey("data")){
                this.data=new Data(this).fullFromSoup((Map)soup.get("data"));
            }
            return this;
        }

        /**
         * Request body with fifteen optional byte sections, each with the same four accessors as
         * the message fields. The class never derives or compares inputDataLen against inputData,
         * or the scatter level against the scatter sections; the caller supplies all of them.
         */
        public static class Data {
            private byte[] keyIndex = null;//主密钥索引
            private byte[] algorithmKey = null;//加密数据的密钥（可空）
            private byte[] iv = null;//初始向量（可空）
            private byte[] keyScatterLevel = null;//密钥分散层数
            private byte[] scatterFactor1 = null;//分散因子1（可空）
            private byte[] scatterFactor2 = null;//分散因子2（可空）
            private byte[] scatterFactor3 = null;//分散因子3（可空）
            private byte[] scatterAlgorithmKey1 = null;//加密分散因子1的密钥（可空）
            private byte[] scatterAlgorithmKey2 = null;//加密分散因子2的密钥（可空）
            private byte[] scatterAlgorithmKey3 = null;//加密分散因子3的密钥（可空）
            private byte[] scatterAlgorithmVector1 = null;//加密分散因子1的初始向量（可空）
            private byte[] scatterAlgorithmVector2 = null;//加密分散因子2的初始向量（可空）
            private byte[] scatterAlgorithmVector3 = null;//加密分散因子3的初始向量（可空）
            private byte[] inputDataLen = null;//输入数据长度
            private byte[] inputData = null;//输入数据
            /**
             * Owning message, returned by closeBuilding. It is fixed at construction and never
             * changed.
             */
            private Req wrapper=null;
            /**
             * Takes the owning message so that chained setters can end with closeBuilding. The
             * message itself holds this body only if the body was made by buildData or
             * fullFromSoup.
             */
            public Data(Req wrapper){
                this.wrapper=wrapper;
            }

            public byte[] getKeyIndexAsBin(){
                return keyIndex;
            }
            /**
             * Same Arrays.toString form as the message accessors; for example, a one-byte index
             * 0x01 gives "[1]".
             */
            public String getKeyIndexAsStr() {
                if(keyIndex==null){
                    return null;
                }else{
                    return Arrays.toString(keyIndex);
                }
            }
            public String getKeyIndexAsHex(){
                if(keyIndex==null){
                    return null;
                }else{
                    return Util.bytes2HexString(keyIndex);
                }
            }
            /**
             * Stores the array by reference and returns this body, so setters chain within the
             * body.
             */
            public Data setKeyIndex(byte[] bytes){
                this.keyIndex=bytes;
                return this;
            }

            public byte[] getAlgorithmKeyAsBin(){
                return algorithmKey;
            }
            public String getAlgorithmKeyAsStr() {
                if(algorithmKey==null){
                    return null;
                }else{
                    return Arrays.toString(algorithmKey);
                }
            }
            public String getAlgorithmKeyAsHex(){
                if(algorithmKey==null){
                    return null;
                }else{
                    return Util.bytes2HexString(algorithmKey);
                }
            }
            public Data setAlgorithmKey(byte[] bytes){
                this.algorithmKey=bytes;
                return this;
            }

            public byte[] getIvAsBin(){
                return iv;
            }
            public String getIvAsStr() {
                if(iv==null){
                    return null;
                }else{
                    return Arrays.toString(iv);
                }
            }
            public String getIvAsHex(){
                if(iv==null){
                    return null;
                }else{
                    return Util.bytes2HexString(iv);
                }
            }
            public Data setIv(byte[] bytes){
                this.iv=bytes;
                return this;
            }

            public byte[] getKeyScatterLevelAsBin(){
                return keyScatterLevel;
            }
            public String getKeyScatterLevelAsStr() {
                if(keyScatterLevel==null){
                    return null;
                }else{
                    return Arrays.toString(keyScatterLevel);
                }
            }
            public String getKeyScatterLevelAsHex(){
                if(keyScatterLevel==null){
                    return null;
                }else{
                    return Util.bytes2HexString(keyScatterLevel);
                }
            }
            /**
             * The scatter level is kept as raw bytes; nothing here checks it against how many
             * scatter factors, keys or vectors are set.
             */
            public Data setKeyScatterLevel(byte[] bytes){
                this.keyScatterLevel=bytes;
                return this;
            }

            public byte[] getScatterFactor1AsBin(){
                return scatterFactor1;
            }
            public String getScatterFactor1AsStr() {
                if(scatterFactor1==null){
                    return null;
                }else{
                    return Arrays.toString(scatterFactor1);
                }
            }
            public String getScatterFactor1AsHex(){
                if(scatterFactor1==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterFactor1);
                }
            }
            /**
             * The three scatter factors, and below them their keys and vectors, are independent
             * fields numbered 1 to 3. Setting one never fills or clears another.
             */
            public Data setScatterFactor1(byte[] bytes){
                this.scatterFactor1=bytes;
                return this;
            }

            public byte[] getScatterFactor2AsBin(){
                return scatterFactor2;
            }
            public String getScatterFactor2AsStr() {
                if(scatterFactor2==null){
                    return null;
                }else{
                    return Arrays.toString(scatterFactor2);
                }
            }
            public String getScatterFactor2AsHex(){
                if(scatterFactor2==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterFactor2);
                }
            }
            public Data setScatterFactor2(byte[] bytes){
                this.scatterFactor2=bytes;
                return this;
            }

            public byte[] getScatterFactor3AsBin(){
                return scatterFactor3;
            }
            public String getScatterFactor3AsStr() {
                if(scatterFactor3==null){
                    return null;
                }else{
                    return Arrays.toString(scatterFactor3);
                }
            }
            public String getScatterFactor3AsHex(){
                if(scatterFactor3==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterFactor3);
                }
            }
            public Data setScatterFactor3(byte[] bytes){
                this.scatterFactor3=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey1AsBin(){
                return scatterAlgorithmKey1;
            }
            public String getScatterAlgorithmKey1AsStr() {
                if(scatterAlgorithmKey1==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmKey1);
                }
            }
            public String getScatterAlgorithmKey1AsHex(){
                if(scatterAlgorithmKey1==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmKey1);
                }
            }
            public Data setScatterAlgorithmKey1(byte[] bytes){
                this.scatterAlgorithmKey1=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey2AsBin(){
                return scatterAlgorithmKey2;
            }
            public String getScatterAlgorithmKey2AsStr() {
                if(scatterAlgorithmKey2==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmKey2);
                }
            }
            public String getScatterAlgorithmKey2AsHex(){
                if(scatterAlgorithmKey2==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmKey2);
                }
            }
            public Data setScatterAlgorithmKey2(byte[] bytes){
                this.scatterAlgorithmKey2=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmKey3AsBin(){
                return scatterAlgorithmKey3;
            }
            public String getScatterAlgorithmKey3AsStr() {
                if(scatterAlgorithmKey3==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmKey3);
                }
            }
            public String getScatterAlgorithmKey3AsHex(){
                if(scatterAlgorithmKey3==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmKey3);
                }
            }
            public Data setScatterAlgorithmKey3(byte[] bytes){
                this.scatterAlgorithmKey3=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector1AsBin(){
                return scatterAlgorithmVector1;
            }
            public String getScatterAlgorithmVector1AsStr() {
                if(scatterAlgorithmVector1==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmVector1);
                }
            }
            public String getScatterAlgorithmVector1AsHex(){
                if(scatterAlgorithmVector1==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmVector1);
                }
            }
            public Data setScatterAlgorithmVector1(byte[] bytes){
                this.scatterAlgorithmVector1=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector2AsBin(){
                return scatterAlgorithmVector2;
            }
            public String getScatterAlgorithmVector2AsStr() {
                if(scatterAlgorithmVector2==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmVector2);
                }
            }
            public String getScatterAlgorithmVector2AsHex(){
                if(scatterAlgorithmVector2==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmVector2);
                }
            }
            public Data setScatterAlgorithmVector2(byte[] bytes){
                this.scatterAlgorithmVector2=bytes;
                return this;
            }

            public byte[] getScatterAlgorithmVector3AsBin(){
                return scatterAlgorithmVector3;
            }
            public String getScatterAlgorithmVector3AsStr() {
                if(scatterAlgorithmVector3==null){
                    return null;
                }else{
                    return Arrays.toString(scatterAlgorithmVector3);
                }
            }
            public String getScatterAlgorithmVector3AsHex(){
                if(scatterAlgorithmVector3==null){
                    return null;
                }else{
                    return Util.bytes2HexString(scatterAlgorithmVector3);
                }
            }
            public Data setScatterAlgorithmVector3(byte[] bytes){
                this.scatterAlgorithmVector3=bytes;
                return this;
            }

            public byte[] getInputDataLenAsBin(){
                return inputDataLen;
            }
            public String getInputDataLenAsStr() {
                if(inputDataLen==null){
                    return null;
                }else{
                    return Arrays.toString(inputDataLen);
                }
            }
            public String getInputDataLenAsHex(){
                if(inputDataLen==null){
                    return null;
                }else{
                    return Util.bytes2HexString(inputDataLen);
                }
            }
            /**
             * Stored as given; setInputData does not update this field, so the caller must keep
             * the two consistent.
             */
            public Data setInputDataLen(byte[] bytes){
                this.inputDataLen=bytes;
                return this;
            }

            public byte[] getInputDataAsBin(){
                return inputData;
            }
            public String getInputDataAsStr() {
                if(inputData==null){
                    return null;
                }else{
                    return Arrays.toString(inputData);
                }
            }
            public String getInputDataAsHex(){
                if(inputData==null){
                    return null;
                }else{
                    return Util.bytes2HexString(inputData);
                }
            }
            public Data setInputData(byte[] bytes){
                this.inputData=bytes;
                return this;
            }

            /**
             * Ends a chain of body setters and returns the owning message. For example,
             * req.buildData().setKeyIndex(k).setInputData(d).closeBuilding().setHeader(h) builds
             * body and header in one expression.
             */
            public Req closeBuilding(){
                return this.wrapper;
            }

            /**
             * Emits only the sections that are set, under keys equal to the field names. An empty
             * body yields an empty map, which Req.toSoup still nests under "data".
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();
                if(this.keyIndex!=null){
                    soup.put("keyIndex",this.keyIndex);
                }
                if(this.algorithmKey!=null){
                    soup.put("algorithmKey",this.algorithmKey);
                }
                if(this.iv!=null){
                    soup.put("iv",this.iv);
                }
                if(this.keyScatterLevel!=null){
                    soup.put("keyScatterLevel",this.keyScatterLevel);
                }
                if(this.scatterFactor1!=null){
                    soup.put("scatterFactor1",this.scatterFactor1);
                }
                if(this.scatterFactor2!=null){
                    soup.put("scatterFactor2",this.scatterFactor2);
                }
                if(this.scatterFactor3!=null){
                    soup.put("scatterFactor3",this.scatterFactor3);
                }
                if(this.scatterAlgorithmKey1!=null){
                    soup.put("scatterAlgorithmKey1",this.scatterAlgorithmKey1);
                }
                if(this.scatterAlgorithmKey2!=null){
                    soup.put("scatterAlgorithmKey2",this.scatterAlgorithmKey2);
                }
                if(this.scatterAlgorithmKey3!=null){
                    soup.put("scatterAlgorithmKey3",this.scatterAlgorithmKey3);
                }
                if(this.scatterAlgorithmVector1!=null){
                    soup.put("scatterAlgorithmVector1",this.scatterAlgorithmVector1);
                }
                if(this.scatterAlgorithmVector2!=null){
                    soup.put("scatterAlgorithmVector2",this.scatterAlgorithmVector2);
                }
                if(this.scatterAlgorithmVector3!=null){
                    soup.put("scatterAlgorithmVector3",this.scatterAlgorithmVector3);
                }
                if(this.inputDataLen!=null){
                    soup.put("inputDataLen",this.inputDataLen);
                }
                if(this.inputData!=null){
                    soup.put("inputData",this.inputData);
                }
                return soup;
            }
            /**
             * Copies the bytes of each present PacketSection value into the matching field.
             * Missing keys leave fields untouched, and a present key holding null throws
             * NullPointerException at getBytes.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("keyIndex")){
                    this.keyIndex = ((PacketSection) soup.get("keyIndex")).getBytes();
                }
                if(soup.containsKey("algorithmKey")){
                    this.algorithmKey = ((PacketSection) soup.get("algorithmKey")).getBytes();
                }
                if(soup.containsKey("iv")){
                    this.iv = ((PacketSection) soup.get("iv")).getBytes();
                }
                if(soup.containsKey("keyScatterLevel")){
                    this.keyScatterLevel = ((PacketSection) soup.get("keyScatterLevel")).getBytes();
                }
                if(soup.containsKey("scatterFactor1")){
                    this.scatterFactor1 = ((PacketSection) soup.get("scatterFactor1")).getBytes();
                }
                if(soup.containsKey("scatterFactor2")){
                    this.scatterFactor2 = ((PacketSection) soup.get("scatterFactor2")).getBytes();
                }
                if(soup.containsKey("scatterFactor3")){
                    this.scatterFactor3 = ((PacketSection) soup.get("scatterFactor3")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmKey1")){
                    this.scatterAlgorithmKey1 = ((PacketSection) soup.get("scatterAlgorithmKey1")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmKey2")){
                    this.scatterAlgorithmKey2 = ((PacketSection) soup.get("scatterAlgorithmKey2")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmKey3")){
                    this.scatterAlgorithmKey3 = ((PacketSection) soup.get("scatterAlgorithmKey3")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmVector1")){
                    this.scatterAlgorithmVector1 = ((PacketSection) soup.get("scatterAlgorithmVector1")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmVector2")){
                    this.scatterAlgorithmVector2 = ((PacketSection) soup.get("scatterAlgorithmVector2")).getBytes();
                }
                if(soup.containsKey("scatterAlgorithmVector3")){
                    this.scatterAlgorithmVector3 = ((PacketSection) soup.get("scatterAlgorithmVector3")).getBytes();
                }
                if(soup.containsKey("inputDataLen")){
                    this.inputDataLen = ((PacketSection) soup.get("inputDataLen")).getBytes();
                }
                if(soup.containsKey("inputData")){
                    this.inputData = ((PacketSection) soup.get("inputData")).getBytes();
                }
                return this;
            }

        }

    }

    /**
     * Response message. It mirrors Req field for field, with its own default command bytes and a
     * different body type.
     */
    public static class Res {
        private byte[] length = null;//报文长度
        private byte[] header = null;//报文头
        private byte[] command = null;//Command No. 5334
        private Data data = null;
        /**
         * Returns the stored array itself; null until it is set.
         */
        public byte[] getLengthAsBin(){
            return length;
        }
        public String getLengthAsStr() {
            if(length==null){
                return null;
            }else{
                return Arrays.toString(length);
            }
        }
        public String getLengthAsHex(){
            if(length==null){
                return null;
            }else{
                return Util.bytes2HexString(length);
            }
        }
        /**
         * Stores by reference and returns this response for chaining.
         */
        public Res setLength(byte[] bytes){
            this.length=bytes;
            return this;
        }

        public byte[] getHeaderAsBin(){
            return header;
        }
        public String getHeaderAsStr() {
            if(header==null){
                return null;
            }else{
                return Arrays.toString(header);
            }
        }
        public String getHeaderAsHex(){
            if(header==null){
                return null;
            }else{
                return Util.bytes2HexString(header);
            }
        }
        public Res setHeader(byte[] bytes){
            this.header=bytes;
            return this;
        }

        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr() {
            if(command==null){
                return null;
            }else{
                return Arrays.toString(command);
            }
        }
        public String getCommandAsHex(){
            if(command==null){
                return null;
            }else{
                return Util.bytes2HexString(command);
            }
        }
        public Res setCommand(byte[] bytes){
            this.command=bytes;
            return this;
        }

        /**
         * Replaces any current response body with a new empty one and returns it for chaining.
         */
        public Data buildData(){
            this.data=new Data(this);
            return this.data;
        }
        /**
         * Detached body: it is linked back to this response but not stored, so toSoup and getData
         * leave it out.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        public Data getData(){
            return this.data;
        }

        /**
         * Same shape as Req.toSoup: only the set sections, "command" always present, and the body
         * nested under "data".
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();
            if(this.length!=null){
                soup.put("length",this.length);
            }
            if(this.header!=null){
                soup.put("header",this.header);
            }

            // Same default-then-override order as the request, here with the bytes of "5334".
            soup.put("command",Util.hexString2Bytes("5334"));
            if(this.command!=null){
                soup.put("command",this.command);
            }
            if(this.data!=null){
                soup.put("data",this.data.toSoup());
            }
            return soup;
        }
        public Res fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }
            // Reset to the response default before reading, so a command from an earlier call
            // never survives.
            this.command=Util.hexString2Bytes("5334");
            if(soup.containsKey("command")){
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }
            // Uses the response body type; the nested map is cast to a raw Map as in Req.
            if(soup.containsKey("data")){
                this.data=new Data(this).fullFromSoup((Map)soup.get("data"));
            }
            return this;
        }

        /**
         * Response body with an error code and an optional MAC section. Only one error code value
         * is known to the enum and to the lookup methods below.
         */
        public static class Data {
            /**
             * Lists the recognised error codes with their raw bytes. The constant's position in
             * the enum (0) is the value getErrorOptionIndex returns for it.
             */
            public static enum ErrorOptions{
                OPV无错误(Util.hexString2Bytes("3030")),
                ;

                private byte[] bin;
                ErrorOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){
                    return bin;
                }

            }

            private byte[] error = null;//错误码
            private byte[] macAndNextIv = null;//数据的MAC（可空）
            private Res wrapper = null;
            public Data(Res wrapper){
                this.wrapper=wrapper;
            }

            public byte[] getErrorAsBin(){
                return error;
            }
            public String getErrorAsStr() {
                if(error==null){
                    return null;
                }else{
                    return Arrays.toString(error);
                }
            }

            public String getErrorAsHex(){
                if(error==null){
                    return null;
                }else{
                    return Util.bytes2HexString(error);
                }
            }
            /**
             * Stores the code as given. It need not be one listed in ErrorOptions; any other code
             * only makes the lookup methods return null.
             */
            public Data setError(byte[] bytes){
                this.error=bytes;
                return this;
            }
            /**
             * Compares the hex form of error with "3030" and returns the label 无错误 on a match. Any
             * other code, or no code, gives null, so a null result does not mean success.
             */
            public String getErrorCn(){
                String bytes = null;
                if (this.error == null){
                    bytes = null;
                }else{
                    bytes = Util.bytes2HexString(this.error);
                    if ("3030".equals(bytes)){
                        bytes = "无错误";
                    }else{
                        bytes = null;
                    }
                }
                return bytes;
            }
            /**
             * Returns 0, the position of OPV无错误 in ErrorOptions, when the hex form of error is
             * "3030", and null for any other code. For example, error bytes equal to
             * ErrorOptions.OPV无错误.getBin() give 0, while an unlisted code gives null.
             */
            public Integer getErrorOptionIndex(){
                String bytes = null;
                if (this.error == null){
                    bytes = null;
                }else{
                    bytes = Util.bytes2HexString(this.error);
                    if ("3030".equals(bytes)){
                        return 0;
                    }else{
                        return null;
                    }
                }
                // Reached only when error is null; both branches of the else block return before
                // this line.
                return null;
            }

            /**
             * Raw MAC section as stored; null when the response carried none.
             */
            public byte[] getMacAndNextIvAsBin(){
                return macAndNextIv;
            }
            public String getMacAndNextIvAsStr() {
                if(macAndNextIv==null){
                    return null;
                }else{
                    return Arrays.toString(macAndNextIv);
                }
            }
            public String getMacAndNextIvAsHex(){
                if(macAndNextIv==null){
                    return null;
                }else{
                    return Util.bytes2HexString(macAndNextIv);
                }
            }
            public Data setMacAndNextIv(byte[] bytes){
                this.macAndNextIv=bytes;
                return this;
            }

            /**
             * Returns the owning response so that a chain of body setters can continue on the
             * message.
             */
            public Res closeBuilding(){
                return this.wrapper;
            }

            /**
             * When error is set, also writes "error$option" from getErrorOptionIndex. For an
             * unlisted code that value is null, which HashMap stores, so the key exists with a
             * null value.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();
                if(this.error!=null){
                    soup.put("error",this.error);
                    soup.put("error$option",getErrorOptionIndex());
                }
                if(this.macAndNextIv!=null){
                    soup.put("macAndNextIv",this.macAndNextIv);
                }
                return soup;
            }
            /**
             * Reads error and macAndNextIv from PacketSection values. "error$option" is not read
             * back, since getErrorOptionIndex derives the index from error whenever it is called.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("error")){
                    this.error = ((PacketSection) soup.get("error")).getBytes();
                }
                if(soup.containsKey("macAndNextIv")){
                    this.macAndNextIv = ((PacketSection) soup.get("macAndNextIv")).getBytes();
                }
                return this;
            }

        }

    }

}
