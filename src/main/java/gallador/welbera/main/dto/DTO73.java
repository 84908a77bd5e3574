/*
 * Models a request and a response message, each split into header fields (length, header, command)
 * and a nested Data body, all held as byte arrays. Callers build a message by chaining setters on
 * Req or Res, attaching a body with buildData, chaining the Data setters and going back with
 * closeBuilding. toSoup turns the message into a string-keyed map with the body nested under
 * "data", and fullFromSoup fills the fields back from a map whose values are PacketSection
 * objects. The command and tailSep fields fall back to fixed hex constants when they are unset.
 * The response body also maps its error bytes to an option index and a Chinese text.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a holder for the Req and Res types; it has no state or behaviour of its own.
 */
public class DTO73 {
     

        /**
         * Request side: header fields live here, and at most one Data body is attached, through
         * buildData or through fullFromSoup with a "data" key.
         */
        public static class Req {
                /**
                 * All header fields start null, and null means "not set": toSoup leaves such keys
                 * out, except command, which then gets its default.
                 */
                private byte[] length       = null;
                private byte[] header       = null;
                private byte[] command      = null; 

                /**
                 * Static nested type that still keeps a back reference to its Req, so
                 * closeBuilding can return to the header chain after the body setters.
                 */
                public static class Data {
                        private byte[] privateKeyLength       = null; 
                        private byte[] privateKeyTag          = null; 
                        private byte[] privateKey             = null; 
                        private byte[] cipherKeyLength        = null; 
                        private byte[] cipherKey              = null; 
                        private byte[] lmk                    = null; 
                        private byte[] tailSep                = null; 
                        private byte[] tail                   = null; 

                        /**
                         * Assigned only in the constructor and never changed afterwards, so
                         * closeBuilding always returns the Req that was passed in.
                         */
                        private Req     wrapper               = null;

                        // Data Builder Constructor
                        public Data(Req req) {
                                // Creating a Data does not register it with req; only
                                // Req.buildData and Req.fullFromSoup store a body in the Req's
                                // data field.
                                wrapper = req;
                        }

                        /**
                         * The Bin getters return the stored array itself, not a copy, so writing
                         * into the result also changes this field.
                         */
                        public byte[] getPrivateKeyLengthAsBin(){
                                return privateKeyLength;
                        }

                        /**
                         * Arrays.toString lists the signed decimal value of each byte, e.g. {1,
                         * -2} gives "[1, -2]"; it does not read the bytes as text.
                         */
                        public String getPrivateKeyLengthAsStr(){
                                if(privateKeyLength==null)
                                        return null;
                                return Arrays.toString(privateKeyLength);
                        }

                        /**
                         * The null guard means a caller gets null here instead of
                         * Util.bytes2HexString being handed a null array.
                         */
                        public String getPrivateKeyLengthAsHex(){
                                if(privateKeyLength==null)
                                        return null;
                                return Util.bytes2HexString(privateKeyLength);
                        }

                        /**
                         * Stores the reference as given and returns this so setters can be
                         * chained; passing null clears the field, and toSoup then leaves the key
                         * out.
                         */
                        public Data setPrivateKeyLength(byte[] value) {
                                privateKeyLength = value;
                                return this;
                        }

                        public byte[] getPrivateKeyTagAsBin(){
                                return privateKeyTag;
                        }

                        public String getPrivateKeyTagAsStr(){
                                if(privateKeyTag==null)
                                        return null;
                                return Arrays.toString(privateKeyTag);
                        }

                        public String getPrivateKeyTagAsHex(){
                                if(privateKeyTag==null)
                                        return null;
                                return Util.bytes2HexString(privateKeyTag);
                        }

                        public Data setPrivateKeyTag(byte[] value) {
                                privateKeyTag = value;
                                return this;
                        }

                        public byte[] getPrivateKeyAsBin(){
                                return privateKey;
                        }

                        public String getPrivateKeyAsStr(){
                                if(privateKey==null)
                                        return null;
                                return Arrays.toString(privateKey);
                        }

                        public String getPrivateKeyAsHex(){
                                if(privateKey==null)
                                        return null;
                                return Util.bytes2HexString(privateKey);
                        }

                        /**
                         * Like the other setters, it keeps the caller's array, so later changes
                         * the caller makes to that array show up in this body and in any map from
                         * toSoup.
                         */
                        public Data setPrivateKey(byte[] value) {
                                privateKey = value;
                                return this;
                        }

                        public byte[] getCipherKeyLengthAsBin(){
                                return cipherKeyLength;
                        }

                        public String getCipherKeyLengthAsStr(){
                                if(cipherKeyLength==null)
                                        return null;
                                return Arrays.toString(cipherKeyLength);
                        }

                        public String getCipherKeyLengthAsHex(){
                                if(cipherKeyLength==null)
                                        return null;
                                return Util.bytes2HexString(cipherKeyLength);
                        }

                        public Data setCipherKeyLength(byte[] value) {
                                cipherKeyLength = value;
                                return this;
                        }

                        public byte[] getCipherKeyAsBin(){
                                return cipherKey;
                        }

                        public String getCipherKeyAsStr(){
                                if(cipherKey==null)
                                        return null;
                                return Arrays.toString(cipherKey);
                        }

                        public String getCipherKeyAsHex(){
                                if(cipherKey==null)
                                        return null;
                                return Util.bytes2HexString(cipherKey);
                        }

                        public Data setCipherKey(byte[] value) {
                                cipherKey = value;
                                return this;
                        }

                        public byte[] getLmkAsBin(){
                                return lmk;
                        }

                        public String getLmkAsStr(){
                                if(lmk==null)
                                        return null;
                                return Arrays.toString(lmk);
                        }

                        public String getLmkAsHex(){
                                if(lmk==null)
                                        return null;
                                return Util.bytes2HexString(lmk);
                        }

                        public Data setLmk(byte[] value) {
                                lmk = value;
                                return this;
                        }

                        public byte[] getTailSepAsBin(){
                                return tailSep;
                        }

                        public String getTailSepAsStr(){
                                if(tailSep==null)
                                        return null;
                                return Arrays.toString(tailSep);
                        }

                        public String getTailSepAsHex(){
                                if(tailSep==null)
                                        return null;
                                return Util.bytes2HexString(tailSep);
                        }

                        /**
                         * Setting null does not remove tailSep from the output: toSoup still
                         * writes the default bytes from hex "3139" under that key.
                         */
                        public Data setTailSep(byte[] value) {
                                tailSep = value;
                                return this;
                        }

                        public byte[] getTailAsBin(){
                                return tail;
                        }

                        public String getTailAsStr(){
                                if(tail==null)
                                        return null;
                                return Arrays.toString(tail);
                        }

                        public String getTailAsHex(){
                                if(tail==null)
                                        return null;
                                return Util.bytes2HexString(tail);
                        }

                        public Data setTail(byte[] value) {
                                tail = value;
                                return this;
                        }


                        /**
                         * Ends body building and hands back the owning Req, e.g.
                         * req.buildData().setLmk(x).closeBuilding().toSoup().
                         */
                        public Req closeBuilding(){
                                return wrapper;
                        }

                        /**
                         * Builds a new HashMap holding only the non-null fields, under the same
                         * key names that fullFromSoup reads; the values are the field arrays
                         * themselves.
                         */
                        public Map<String, Object> toSoup() {
                                Map<String, Object> soup = new HashMap<>();
                                if (privateKeyLength!=null){
                                        soup.put("privateKeyLength", privateKeyLength);
                                }
                                if (privateKeyTag!=null){
                                        soup.put("privateKeyTag", privateKeyTag);
                                }
                                if (privateKey!=null){
                                        soup.put("privateKey", privateKey);
                                }
                                if (cipherKeyLength!=null){
                                        soup.put("cipherKeyLength", cipherKeyLength);
                                }
                                if (cipherKey!=null){
                                        soup.put("cipherKey", cipherKey);
                                }
                                if (lmk!=null){
                                        soup.put("lmk", lmk);
                                }
                                // The default is written first and then overwritten when tailSep
                                // is set, so the "tailSep" key is present in every map this
                                // returns.
                                soup.put("tailSep", Util.hexString2Bytes("3139"));
                                if (tailSep!=null){
                                        soup.put("tailSep", tailSep);
                                }
                                if (tail!=null){
                                        soup.put("tail", tail);
                                }
                                return soup;
                        }

                        /**
                         * Reads only the keys that are present, so an absent key leaves the
                         * current field untouched and a reused instance can mix old and new
                         * values. Each value must be a PacketSection: a raw byte[], as toSoup
                         * writes, throws ClassCastException, and a key mapped to null throws
                         * NullPointerException.
                         */
                        public Data fullFromSoup(Map<String, Object> soup) {
                                if (soup.containsKey("privateKeyLength")){
                                        privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
                                }
                                if (soup.containsKey("privateKeyTag")){
                                        privateKeyTag = ((PacketSection) soup.get("privateKeyTag")).getBytes();
                                }
                                if (soup.containsKey("privateKey")){
                                        privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                                }
                                if (soup.containsKey("cipherKeyLength")){
                                        cipherKeyLength = ((PacketSection) soup.get("cipherKeyLength")).getBytes();
                                }
                                if (soup.containsKey("cipherKey")){
                                        cipherKey = ((PacketSection) soup.get("cipherKey")).getBytes();
                                }
                                if (soup.containsKey("lmk")){
                                        lmk = ((PacketSection) soup.get("lmk")).getBytes();
                                }
                                // Unlike the other fields, tailSep is reset to its default before
                                // the map is read, so a missing key gives the default rather than
                                // an earlier value.
                                tailSep = Util.hexString2Bytes("3139");
                                if (soup.containsKey("tailSep")){
                                        tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                                }
                                if (soup.containsKey("tail")){
                                        tail = ((PacketSection) soup.get("tail")).getBytes();
                                }
                                return this;
                        }

                }

                public byte[] getLengthAsBin(){
                        return length;
                }

                public String getLengthAsStr(){
                        if(length==null)
                                return null;
                        return Arrays.toString(length);
                }

                public String getLengthAsHex(){
                        if(length==null)
                                return null;
                        return Util.bytes2HexString(length);
                }

                /**
                 * Stored as given; no code in this class compares it with the actual size of the
                 * header or body.
                 */
                public Req setLength(byte[] value) {
                        length = value;
                        return this;
                }

                public byte[] getHeaderAsBin(){
                        return header;
                }

                public String getHeaderAsStr(){
                        if(header==null)
                                return null;
                        return Arrays.toString(header);
                }

                public String getHeaderAsHex(){
                        if(header==null)
                                return null;
                        return Util.bytes2HexString(header);
                }

                public Req setHeader(byte[] value) {
                        header = value;
                        return this;
                }

                public byte[] getCommandAsBin(){
                        return command;
                }

                public String getCommandAsStr(){
                        if(command==null)
                                return null;
                        return Arrays.toString(command);
                }

                public String getCommandAsHex(){
                        if(command==null)
                                return null;
                        return Util.bytes2HexString(command);
                }

                public Req setCommand(byte[] value) {
                        command = value;
                        return this;
                }

                /**
                 * Replaces any body attached earlier with an empty Data, so fields set on the old
                 * body no longer reach toSoup or getData.
                 */
                public DTO73.Req.Data buildData() {
                        data = new DTO73.Req.Data(this);
                        return data;
                }

                /**
                 * The returned Data links back to this Req but is not stored in the data field,
                 * and this class has no setter that attaches it later, so its fields never appear
                 * in this Req's toSoup.
                 */
                public DTO73.Req.Data newDataBuilder() {
                        return new DTO73.Req.Data(this);
                }

                /**
                 * Null until buildData runs, or until fullFromSoup reads a map with a "data" key.
                 */
                public DTO73.Req.Data getData(){
                        return data;
                }

                /**
                 * The single attached body; it is written only by buildData and fullFromSoup.
                 */
                private Data data             = null;

                /**
                 * Values are the field arrays, with the body as a nested map from Data.toSoup
                 * under "data", not the Data object itself; without an attached body the key is
                 * left out.
                 */
                public Map<String, Object> toSoup() {
                        Map<String, Object> soup = new HashMap<>();
                        if (length!=null){
                                soup.put("length", length);
                        }
                        if (header!=null){
                                soup.put("header", header);
                        }
                        // Default command bytes from hex "3733", written first so that the
                        // "command" key is present even when no command was set.
                        soup.put("command", Util.hexString2Bytes("3733"));
                        if (command!=null){
                                soup.put("command", command);
                        }
                        if (data!=null){
                                soup.put("data", data.toSoup());
                        }
                        return soup;
                }

                /**
                 * Header keys follow the same rules as Data.fullFromSoup. The "data" value goes
                 * through an unchecked cast to Map<String, Object>, so a non-map value fails with
                 * ClassCastException right here.
                 */
                public Req fullFromSoup(Map<String, Object> soup) {
                        if (soup.containsKey("length")){
                                length = ((PacketSection) soup.get("length")).getBytes();
                        }
                        if (soup.containsKey("header")){
                                header = ((PacketSection) soup.get("header")).getBytes();
                        }
                        // Reset to the default before the map is read, so a map without "command"
                        // gives hex "3733" rather than keeping an earlier command.
                        command = Util.hexString2Bytes("3733");
                        if (soup.containsKey("command")){
                                command = ((PacketSection) soup.get("command")).getBytes();
                        }
                        if (soup.containsKey("data")){
                                // A new Data is built for each read, so fields of the previous
                                // body are not carried over; without a "data" key the previous
                                // body stays attached.
                                data = new DTO73.Req.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
                        }
                        return this;
               }

        }

        /**
         * Response side, built the same way as Req; it differs in its default command (hex "3734")
         * and in its body fields, which carry an error code.
         */
        public static class Res {
                private byte[] length       = null;
                private byte[] header       = null;
                private byte[] command      = null; 

                public static class Data {
                        /**
                         * The constants are in the same order as the checks in
                         * getErrorOptionIndex, so each constant's ordinal() equals the index
                         * returned for its code, e.g. OPV无错误 is 0. Adding a code means updating
                         * this enum, getErrorCn and getErrorOptionIndex in that same order.
                         */
                        public enum ErrorOptions{ 
                                OPV无错误(Util.hexString2Bytes("3030")) ,
                                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")) ,
                                OPV无效的加密标识(Util.hexString2Bytes("3036")) ,
                                OPV无效的附加模式标识(Util.hexString2Bytes("3037")) ,
                                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")) ,
                                OPVLMK错误(Util.hexString2Bytes("3133")) ,
                                OPV输入数据错(Util.hexString2Bytes("3135")) ,
                                OPVDSP错误(Util.hexString2Bytes("3437")) ,
                                OPV密钥块长度错误(Util.hexString2Bytes("3736")) ,
                                OPV输入数据长度错误(Util.hexString2Bytes("3830")) 
                                ;
                                /**
                                 * The error code bytes, built from the hex literal given to each
                                 * constant.
                                 */
                                private byte[] bin;

                                private ErrorOptions (byte[] op){
                                        this.bin = op;
                                }

                                /**
                                 * Returns the constant's own array, so writing into it changes
                                 * that constant's bytes for every later caller.
                                 */
                                public byte[] getBin (){
                                        return bin;
                                }
                        }
 
                        /**
                         * Error code bytes; getErrorCn and getErrorOptionIndex recognise it only
                         * when its hex form equals one of the ten listed literals.
                         */
                        private byte[] error                  = null; 
                        private byte[] lmkHead                = null; 
                        private byte[] lmk                    = null; 
                        private byte[] keyCheck               = null; 
                        private byte[] tailSep                = null; 
                        private byte[] tail                   = null; 

                        private Res     wrapper               = null;

                        // Data Builder Constructor
                        public Data(Res res) {
                                wrapper = res;
                        }

                        public byte[] getErrorAsBin(){
                                return error;
                        }

                        public String getErrorAsStr(){
                                if(error==null)
                                        return null;
                                return Arrays.toString(error);
                        }

                        public String getErrorAsHex(){
                                if(error==null)
                                        return null;
                                return Util.bytes2HexString(error);
                        }

                        public Data setError(byte[] value) {
                                error = value;
                                return this;
                        }

                        /**
                         * Converts error to hex and compares it with ten literals, returning the
                         * Chinese text for the first match. The whole array must match, so an
                         * extra or missing byte gives null; the literals contain only digits, so
                         * letter case in the hex output cannot affect the result.
                         */
                        public String getErrorCn(){
                                if(error==null)
                                        return null;
                                if("3030".equals(Util.bytes2HexString(error)))
                                	return "无错误";
                                if("3034".equals(Util.bytes2HexString(error)))
                                	return "公钥不符合编码规则";
                                if("3036".equals(Util.bytes2HexString(error)))
                                	return "无效的加密标识";
                                if("3037".equals(Util.bytes2HexString(error)))
                                	return "无效的附加模式标识";
                                if("3130".equals(Util.bytes2HexString(error)))
                                	return "密钥奇偶校验错误";
                                if("3133".equals(Util.bytes2HexString(error)))
                                	return "LMK 错误";
                                if("3135".equals(Util.bytes2HexString(error)))
                                	return "输入数据错";
                                if("3437".equals(Util.bytes2HexString(error)))
                                	return "DSP 错误";
                                if("3736".equals(Util.bytes2HexString(error)))
                                	return "密钥块长度错误";
                                if("3830".equals(Util.bytes2HexString(error)))
                                	return "输入数据长度错误";
                                return null;
                        }

                        /**
                         * Runs the same comparisons as getErrorCn in the same order and returns
                         * the position of the match, 0 to 9; e.g. error bytes whose hex is "3130"
                         * give 4, the ordinal of OPV密钥奇偶校验错误. An unknown or empty code gives null,
                         * not -1.
                         */
                        public Integer getErrorOptionIndex(){
                                if(error==null)
                                        return null;
                                if("3030".equals(Util.bytes2HexString(error)))
                                	return 0;
                                if("3034".equals(Util.bytes2HexString(error)))
                                	return 1;
                                if("3036".equals(Util.bytes2HexString(error)))
                                	return 2;
                                if("3037".equals(Util.bytes2HexString(error)))
                                	return 3;
                                if("3130".equals(Util.bytes2HexString(error)))
                                	return 4;
                                if("3133".equals(Util.bytes2HexString(error)))
                                	return 5;
                                if("3135".equals(Util.bytes2HexString(error)))
                                	return 6;
                                if("3437".equals(Util.bytes2HexString(error)))
                                	return 7;
                                if("3736".equals(Util.bytes2HexString(error)))
                                	return 8;
                                if("3830".equals(Util.bytes2HexString(error)))
                                	return 9;
                                return null;
                        }

                        /**
                         * Bin, Str and Hex forms of the same array, with null returned for an
                         * unset field, as for every field in both messages.
                         */
                        public byte[] getLmkHeadAsBin(){
                                return lmkHead;
                        }

                        public String getLmkHeadAsStr(){
                                if(lmkHead==null)
                                        return null;
                                return Arrays.toString(lmkHead);
                        }

                        public String getLmkHeadAsHex(){
                                if(lmkHead==null)
                                        return null;
                                return Util.bytes2HexString(lmkHead);
                        }

                        public Data setLmkHead(byte[] value) {
                                lmkHead = value;
                                return this;
                        }

                        public byte[] getLmkAsBin(){
                                return lmk;
                        }

                        public String getLmkAsStr(){
                                if(lmk==null)
                                        return null;
                                return Arrays.toString(lmk);
                        }

                        public String getLmkAsHex(){
                                if(lmk==null)
                                        return null;
                                return Util.bytes2HexString(lmk);
                        }

                        /**
                         * Stores the caller's array without checking its length or content.
                         */
                        public Data setLmk(byte[] value) {
                                lmk = value;
                                return this;
                        }

                        public byte[] getKeyCheckAsBin(){
                                return keyCheck;
                        }

                        public String getKeyCheckAsStr(){
                                if(keyCheck==null)
                                        return null;
                                return Arrays.toString(keyCheck);
                        }

                        public String getKeyCheckAsHex(){
                                if(keyCheck==null)
                                        return null;
                                return Util.bytes2HexString(keyCheck);
                        }

                        public Data setKeyCheck(byte[] value) {
                                keyCheck = value;
                                return this;
                        }

                        public byte[] getTailSepAsBin(){
                                return tailSep;
                        }

                        public String getTailSepAsStr(){
                                if(tailSep==null)
                                        return null;
                                return Arrays.toString(tailSep);
                        }

                        public String getTailSepAsHex(){
                                if(tailSep==null)
                                        return null;
                                return Util.bytes2HexString(tailSep);
                        }

                        /**
                         * Null clears the field, yet toSoup still emits the default tailSep bytes.
                         */
                        public Data setTailSep(byte[] value) {
                                tailSep = value;
                                return this;
                        }

                        public byte[] getTailAsBin(){
                                return tail;
                        }

                        public String getTailAsStr(){
                                if(tail==null)
                                        return null;
                                return Arrays.toString(tail);
                        }

                        public String getTailAsHex(){
                                if(tail==null)
                                        return null;
                                return Util.bytes2HexString(tail);
                        }

                        public Data setTail(byte[] value) {
                                tail = value;
                                return this;
                        }


                        /**
                         * Ends body building and returns the Res this body was created for, so the
                         * header setters or toSoup can follow in the same chain.
                         */
                        public Res closeBuilding(){
                                return wrapper;
                        }

                        /**
                         * Uses the same key names as fullFromSoup and omits unset fields, except
                         * tailSep, which always appears.
                         */
                        public Map<String, Object> toSoup() {
                                Map<String, Object> soup = new HashMap<>();
                                if (error!=null){
                                        soup.put("error", error);
                                        // Adds the derived option index next to the raw code; for
                                        // an unrecognised code the index is null, which HashMap
                                        // stores as a value.
                                        soup.put("error$option", getErrorOptionIndex());
                                }
                                if (lmkHead!=null){
                                        soup.put("lmkHead", lmkHead);
                                }
                                if (lmk!=null){
                                        soup.put("lmk", lmk);
                                }
                                if (keyCheck!=null){
                                        soup.put("keyCheck", keyCheck);
                                }
                                // Default written first, so "tailSep" is present even when the
                                // field is null.
                                soup.put("tailSep", Util.hexString2Bytes("3139"));
                                if (tailSep!=null){
                                        soup.put("tailSep", tailSep);
                                }
                                if (tail!=null){
                                        soup.put("tail", tail);
                                }
                                return soup;
                        }

                        /**
                         * "error$option" is never read back here; the index is always recomputed
                         * from the error bytes on demand. Values must be PacketSection, as in the
                         * request body.
                         */
                        public Data fullFromSoup(Map<String, Object> soup) {
                                if (soup.containsKey("error")){
                                        error = ((PacketSection) soup.get("error")).getBytes();
                                }
                                if (soup.containsKey("lmkHead")){
                                        lmkHead = ((PacketSection) soup.get("lmkHead")).getBytes();
                                }
                                if (soup.containsKey("lmk")){
                                        lmk = ((PacketSection) soup.get("lmk")).getBytes();
                                }
                                if (soup.containsKey("keyCheck")){
                                        keyCheck = ((PacketSection) soup.get("keyCheck")).getBytes();
                                }
                                // Reset before reading so a missing key gives the default instead
                                // of an earlier value.
                                tailSep = Util.hexString2Bytes("3139");
                                if (soup.containsKey("tailSep")){
                                        tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                                }
                                if (soup.containsKey("tail")){
                                        tail = ((PacketSection) soup.get("tail")).getBytes();
                                }
                                return this;
                        }

                }

                public byte[] getLengthAsBin(){
                        return length;
                }

                public String getLengthAsStr(){
                        if(length==null)
                                return null;
                        return Arrays.toString(length);
                }

                public String getLengthAsHex(){
                        if(length==null)
                                return null;
                        return Util.bytes2HexString(length);
                }

                /**
                 * Stored as given; nothing in this class derives it from the body.
                 */
                public Res setLength(byte[] value) {
                        length = value;
                        return this;
                }

                public byte[] getHeaderAsBin(){
                        return header;
                }

                public String getHeaderAsStr(){
                        if(header==null)
                                return null;
                        return Arrays.toString(header);
                }

                public String getHeaderAsHex(){
                        if(header==null)
                                return null;
                        return Util.bytes2HexString(header);
                }

                public Res setHeader(byte[] value) {
                        header = value;
                        return this;
                }

                public byte[] getCommandAsBin(){
                        return command;
                }

                public String getCommandAsStr(){
                        if(command==null)
                                return null;
                        return Arrays.toString(command);
                }

                public String getCommandAsHex(){
                        if(command==null)
                                return null;
                        return Util.bytes2HexString(command);
                }

                public Res setCommand(byte[] value) {
                        command = value;
                        return this;
                }

                /**
                 * Replaces any existing body with an empty one, dropping fields set on the
                 * previous body.
                 */
                public DTO73.Res.Data buildData() {
                        data = new DTO73.Res.Data(this);
                        return data;
                }

                /**
                 * Returns a body linked back to this Res but not stored in it, so toSoup and
                 * getData never see its fields.
                 */
                public DTO73.Res.Data newDataBuilder() {
                        return new DTO73.Res.Data(this);
                }

                /**
                 * Null until buildData runs, or until fullFromSoup reads a "data" key.
                 */
                public DTO73.Res.Data getData(){
                        return data;
                }

                private Data data             = null;

                /**
                 * Body fields go in as a nested map under "data", including the "error$option"
                 * entry when error is set.
                 */
                public Map<String, Object> toSoup() {
                        Map<String, Object> soup = new HashMap<>();
                        if (length!=null){
                                soup.put("length", length);
                        }
                        if (header!=null){
                                soup.put("header", header);
                        }
                        // The response default is hex "3734", unlike the request's "3733"; a
                        // command that has been set overwrites it.
                        soup.put("command", Util.hexString2Bytes("3734"));
                        if (command!=null){
                                soup.put("command", command);
                        }
                        if (data!=null){
                                soup.put("data", data.toSoup());
                        }
                        return soup;
                }

                /**
                 * Header keys absent from the map keep their current values, except command, which
                 * falls back to hex "3734".
                 */
                public Res fullFromSoup(Map<String, Object> soup) {
                        if (soup.containsKey("length")){
                                length = ((PacketSection) soup.get("length")).getBytes();
                        }
                        if (soup.containsKey("header")){
                                header = ((PacketSection) soup.get("header")).getBytes();
                        }
                        // Reset to the default before the map is read, so a previous command does
                        // not survive a map without "command".
                        command = Util.hexString2Bytes("3734");
                        if (soup.containsKey("command")){
                                command = ((PacketSection) soup.get("command")).getBytes();
                        }
                        if (soup.containsKey("data")){
                                // Unchecked cast: the "data" value must be a map whose values are
                                // PacketSection; the new body replaces the old one only when the
                                // key is present.
                                data = new DTO73.Res.Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
                        }
                        return this;
               }

        }

}
