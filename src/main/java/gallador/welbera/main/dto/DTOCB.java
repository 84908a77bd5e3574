/*
 * Holds one request and one response message as byte-array fields, each with fluent setters and
 * getters that return the raw array, an Arrays.toString form or a hex string. Req and Res each own
 * a nested Data body. The body is created through buildData, filled through chained setters and
 * left through closeBuilding, which hands back the owning message. toSoup flattens a message into
 * a HashMap keyed by field name and nests the body map under "data", adding a default command and
 * tail separator when none was set. fullFromSoup reads such a map back and expects PacketSection
 * values. Coded fields also map their bytes to a label and to an index that follows the
 * declaration order of the matching enum.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only groups the two message shapes; it holds no state of its own.
 */
public class DTOCB {
    /**
     * Request message: length, header and command sit at this level, while the coded body lives in
     * the single Data instance held by the data field.
     */
    public static class Req{
        /**
         * Request body. Every field starts null and stays null until a setter or fullFromSoup
         * assigns it. toSoup leaves out null fields, so an unset field has no key at all rather
         * than an empty array.
         */
        public static class Data{
            /**
             * Each constant carries the two bytes that getDPinTypeCn and getDPinTypeOptionIndex
             * look for. The index that method returns equals the constant's ordinal, so this order
             * must stay in step with the hard-coded indexes there.
             */
            public enum DPinTypeOptions{
                OPV带主帐号的ANSI98格式(Util.hexString2Bytes("3031")),
                OPVDocutelATM(Util.hexString2Bytes("3032")),
                OPVDieboldandIBMATM(Util.hexString2Bytes("3033")),
                OPVPlusNetwork(Util.hexString2Bytes("3034")),
                OPVISO95641format1格式1NPPRR(Util.hexString2Bytes("3035")),
                OPV不带主帐号的ANSI98格式(Util.hexString2Bytes("3036")),
                ;
                /**
                 * getBin returns this array itself, not a copy, so a caller that writes into it
                 * changes the constant for every later user.
                 */
                private byte[] bin;
                DPinTypeOptions(byte[] bin){
                    this.bin = bin;
                };
                public byte[] getBin(){
                    return this.bin;
                }
            }
            /**
             * Same one-byte codes as ScaOptions; getDcaOptionIndex returns 0 for the first
             * constant and 1 for the second, matching their ordinals.
             */
            public enum DcaOptions{
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32")),
                ;
                private byte[] bin;
                DcaOptions(byte[] bin){
                    this.bin = bin;
                };
                public byte[] getBin(){
                    return this.bin;
                }
            }
            /**
             * Lists the same six codes in the same order as DPinTypeOptions, so an index from
             * getSPinTypeOptionIndex and one from getDPinTypeOptionIndex refer to the same code.
             */
            public enum SPinTypeOptions{
                OPV带主帐号的ANSI98格式(Util.hexString2Bytes("3031")),
                OPVDocutelATM(Util.hexString2Bytes("3032")),
                OPVDieboldandIBMATM(Util.hexString2Bytes("3033")),
                OPVPlusNetwork(Util.hexString2Bytes("3034")),
                OPVISO956411格式1NPPRR(Util.hexString2Bytes("3035")),
                OPV不带主帐号的ANSI98格式(Util.hexString2Bytes("3036")),
                ;
                private byte[] bin;
                SPinTypeOptions(byte[] bin){
                    this.bin = bin;
                };
                public byte[] getBin(){
                    return this.bin;
                }
            }
            /**
             * Codes checked by getScaCn and getScaOptionIndex; index 0 and 1 follow this
             * declaration order.
             */
            public enum ScaOptions{
                OPV3DES(Util.hexString2Bytes("31")),
                OPVSM4(Util.hexString2Bytes("32")),
                ;
                private byte[] bin;
                ScaOptions(byte[] bin){
                    this.bin = bin;
                };
                public byte[] getBin(){
                    return this.bin;
                }
            }
            /**
             * Each field holds the exact array passed to its setter, not a copy, so a caller must
             * not reuse that buffer after handing it over.
             */
            private byte[] srcKeyType = null;
            private byte[] desKeyType = null;
            private byte[] srcKey = null;
            private byte[] desKey = null;
            private byte[] algorithmKey = null;
            private byte[] sca = null;
            private byte[] dca = null;
            private byte[] sPin = null;
            private byte[] sPinType = null;
            private byte[] dPinType = null;
            private byte[] primaryAccount = null;
            private byte[] businessKey = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            /**
             * Owning request, set once in the constructor and returned by closeBuilding so a
             * setter chain can continue on the message.
             */
            private Req wrapper = null;
            public Data(Req wrapper){
                this.wrapper = wrapper;
            }
            public byte[] getSrcKeyTypeAsBin() {
                return srcKeyType;
            }
            /**
             * Arrays.toString gives the signed decimal list of the bytes, for example {1, -2}
             * becomes "[1, -2]", not decoded text. A null field yields null here instead of the
             * string "null".
             */
            public String getSrcKeyTypeAsStr(){
                if(srcKeyType == null) return null;
                return Arrays.toString(srcKeyType);
            }
            /**
             * Hex form from Util.bytes2HexString, the same conversion the Cn and OptionIndex
             * methods use before comparing against their fixed code strings.
             */
            public String getSrcKeyTypeAsHex(){
                if(srcKeyType == null) return null;
                return Util.bytes2HexString(srcKeyType);
            }
            /**
             * Returns this Data so setters can be chained; passing null clears the field, which
             * then drops out of toSoup.
             */
            public Data setSrcKeyType(byte[] bytes) {
                srcKeyType = bytes;
                return this;
            }
            public byte[] getDesKeyTypeAsBin() {
                return desKeyType;
            }
            public String getDesKeyTypeAsStr(){
                if(desKeyType == null) return null;
                return Arrays.toString(desKeyType);
            }
            public String getDesKeyTypeAsHex(){
                if(desKeyType == null) return null;
                return Util.bytes2HexString(desKeyType);
            }
            public Data setDesKeyType(byte[] bytes) {
                desKeyType = bytes;
                return this;
            }
            public byte[] getSrcKeyAsBin() {
                return srcKey;
            }
            public String getSrcKeyAsStr(){
                if(srcKey == null) return null;
                return Arrays.toString(srcKey);
            }
            public String getSrcKeyAsHex(){
                if(srcKey == null) return null;
                return Util.bytes2HexString(srcKey);
            }
            public Data setSrcKey(byte[] bytes) {
                srcKey = bytes;
                return this;
            }
            public byte[] getDesKeyAsBin() {
                return desKey;
            }
            public String getDesKeyAsStr(){
                if(desKey == null) return null;
                return Arrays.toString(desKey);
            }
            public String getDesKeyAsHex(){
                if(desKey == null) return null;
                return Util.bytes2HexString(desKey);
            }
            public Data setDesKey(byte[] bytes) {
                desKey = bytes;
                return this;
            }
            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }
            public String getAlgorithmKeyAsStr(){
                if(algorithmKey == null) return null;
                return Arrays.toString(algorithmKey);
            }
            public String getAlgorithmKeyAsHex(){
                if(algorithmKey == null) return null;
                return Util.bytes2HexString(algorithmKey);
            }
            public Data setAlgorithmKey(byte[] bytes) {
                algorithmKey = bytes;
                return this;
            }
            /**
             * Returns the stored array itself; writes into it change what toSoup later puts into
             * the map.
             */
            public byte[] getScaAsBin() {
                return sca;
            }
            public String getScaAsStr(){
                if(sca == null) return null;
                return Arrays.toString(sca);
            }
            public String getScaAsHex(){
                if(sca == null) return null;
                return Util.bytes2HexString(sca);
            }
            /**
             * Any byte array is accepted. A value outside the two ScaOptions codes is kept, but it
             * makes getScaCn and getScaOptionIndex return null.
             */
            public Data setSca(byte[] bytes) {
                sca = bytes;
                return this;
            }
            /**
             * Converts sca to hex and compares the whole string with each known code in turn,
             * returning the label of the first match. For example, hex "32" gives "SM4", while a
             * longer array whose hex merely starts with "32" gives null.
             */
            public String getScaCn(){
                if(sca == null) return null;
                if("31".equals(Util.bytes2HexString(sca)))
                    return "3DES";
                if("32".equals(Util.bytes2HexString(sca)))
                    return "SM4";
                return null;
            }
            /**
             * Returns a boxed Integer so that null can signal an unset or unknown code; the 0 and
             * 1 results line up with the ScaOptions ordinals.
             */
            public Integer getScaOptionIndex(){
                if(sca == null) return null;
                if("31".equals(Util.bytes2HexString(sca)))
                    return 0;
                if("32".equals(Util.bytes2HexString(sca)))
                    return 1;
                return null;
            }
            public byte[] getDcaAsBin() {
                return dca;
            }
            public String getDcaAsStr(){
                if(dca == null) return null;
                return Arrays.toString(dca);
            }
            public String getDcaAsHex(){
                if(dca == null) return null;
                return Util.bytes2HexString(dca);
            }
            public Data setDca(byte[] bytes) {
                dca = bytes;
                return this;
            }
            /**
             * Uses the same table as getScaCn, applied to dca. The two fields are checked
             * independently, so they may name different algorithms.
             */
            public String getDcaCn(){
                if(dca == null) return null;
                if("31".equals(Util.bytes2HexString(dca)))
                    return "3DES";
                if("32".equals(Util.bytes2HexString(dca)))
                    return "SM4";
                return null;
            }
            /**
             * Index of dca in DcaOptions order, or null when dca is unset or is neither of the two
             * codes.
             */
            public Integer getDcaOptionIndex(){
                if(dca == null) return null;
                if("31".equals(Util.bytes2HexString(dca)))
                    return 0;
                if("32".equals(Util.bytes2HexString(dca)))
                    return 1;
                return null;
            }
            public byte[] getSPinAsBin() {
                return sPin;
            }
            public String getSPinAsStr(){
                if(sPin == null) return null;
                return Arrays.toString(sPin);
            }
            public String getSPinAsHex(){
                if(sPin == null) return null;
                return Util.bytes2HexString(sPin);
            }
            public Data setSPin(byte[] bytes) {
                sPin = bytes;
                return this;
            }
            public byte[] getSPinTypeAsBin() {
                return sPinType;
            }
            public String getSPinTypeAsStr(){
                if(sPinType == null) return null;
                return Arrays.toString(sPinType);
            }
            public String getSPinTypeAsHex(){
                if(sPinType == null) return null;
                return Util.bytes2HexString(sPinType);
            }
            public Data setSPinType(byte[] bytes) {
                sPinType = bytes;
                return this;
            }
            /**
             * Compares the hex form of sPinType with six two-byte codes and returns the paired
             * label string. An unset field or any other code gives null, and the hex form is
             * recomputed for each comparison.
             */
            public String getSPinTypeCn(){
                if(sPinType == null) return null;
                if("3031".equals(Util.bytes2HexString(sPinType)))
                    return "带主帐号的ANSI9.8格式";
                if("3032".equals(Util.bytes2HexString(sPinType)))
                    return "Docutel ATM";
                if("3033".equals(Util.bytes2HexString(sPinType)))
                    return "Diebold and IBM ATM";
                if("3034".equals(Util.bytes2HexString(sPinType)))
                    return "Plus Network";
                if("3035".equals(Util.bytes2HexString(sPinType)))
                    return "ISO9564-1-1格式，1NP..PR...R";
                if("3036".equals(Util.bytes2HexString(sPinType)))
                    return "不带主帐号的ANSI9.8格式";
                return null;
            }
            /**
             * Worked case: sPinType bytes whose hex is "3034" fail the first three tests and
             * return 3, the ordinal of the fourth SPinTypeOptions constant.
             */
            public Integer getSPinTypeOptionIndex(){
                if(sPinType == null) return null;
                if("3031".equals(Util.bytes2HexString(sPinType)))
                    return 0;
                if("3032".equals(Util.bytes2HexString(sPinType)))
                    return 1;
                if("3033".equals(Util.bytes2HexString(sPinType)))
                    return 2;
                if("3034".equals(Util.bytes2HexString(sPinType)))
                    return 3;
                if("3035".equals(Util.bytes2HexString(sPinType)))
                    return 4;
                if("3036".equals(Util.bytes2HexString(sPinType)))
                    return 5;
                return null;
            }
            public byte[] getDPinTypeAsBin() {
                return dPinType;
            }
            public String getDPinTypeAsStr(){
                if(dPinType == null) return null;
                return Arrays.toString(dPinType);
            }
            public String getDPinTypeAsHex(){
                if(dPinType == null) return null;
                return Util.bytes2HexString(dPinType);
            }
            public Data setDPinType(byte[] bytes) {
                dPinType = bytes;
                return this;
            }
            /**
             * Works like getSPinTypeCn but reads dPinType. The two fields are set separately, so
             * the source and target formats can differ.
             */
            public String getDPinTypeCn(){
                if(dPinType == null) return null;
                if("3031".equals(Util.bytes2HexString(dPinType)))
                    return "带主帐号的ANSI9.8格式";
                if("3032".equals(Util.bytes2HexString(dPinType)))
                    return "Docutel ATM";
                if("3033".equals(Util.bytes2HexString(dPinType)))
                    return "Diebold and IBM ATM";
                if("3034".equals(Util.bytes2HexString(dPinType)))
                    return "Plus Network";
                if("3035".equals(Util.bytes2HexString(dPinType)))
                    return "ISO95641-format 1格式，1NP..PR...R";
                if("3036".equals(Util.bytes2HexString(dPinType)))
                    return "不带主帐号的ANSI9.8格式";
                return null;
            }
            /**
             * Same ordering as getSPinTypeOptionIndex; for example, hex "3031" gives 0 and hex
             * "3036" gives 5, and anything else gives null.
             */
            public Integer getDPinTypeOptionIndex(){
                if(dPinType == null) return null;
                if("3031".equals(Util.bytes2HexString(dPinType)))
                    return 0;
                if("3032".equals(Util.bytes2HexString(dPinType)))
                    return 1;
                if("3033".equals(Util.bytes2HexString(dPinType)))
                    return 2;
                if("3034".equals(Util.bytes2HexString(dPinType)))
                    return 3;
                if("3035".equals(Util.bytes2HexString(dPinType)))
                    return 4;
                if("3036".equals(Util.bytes2HexString(dPinType)))
                    return 5;
                return null;
            }
            public byte[] getPrimaryAccountAsBin() {
                return primaryAccount;
            }
            public String getPrimaryAccountAsStr(){
                if(primaryAccount == null) return null;
                return Arrays.toString(primaryAccount);
            }
            public String getPrimaryAccountAsHex(){
                if(primaryAccount == null) return null;
                return Util.bytes2HexString(primaryAccount);
            }
            public Data setPrimaryAccount(byte[] bytes) {
                primaryAccount = bytes;
                return this;
            }
            public byte[] getBusinessKeyAsBin() {
                return businessKey;
            }
            public String getBusinessKeyAsStr(){
                if(businessKey == null) return null;
                return Arrays.toString(businessKey);
            }
            public String getBusinessKeyAsHex(){
                if(businessKey == null) return null;
                return Util.bytes2HexString(businessKey);
            }
            public Data setBusinessKey(byte[] bytes) {
                businessKey = bytes;
                return this;
            }
            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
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
            public String getTailAsStr(){
                if(tail == null) return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail == null) return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }
            /**
             * Returns the owning Req without checking any field. It does not attach this Data, so
             * a Data from newDataBuilder stays outside Req.toSoup even after closeBuilding.
             */
            public Req closeBuilding(){
                return this.wrapper;
            }
            /**
             * Builds a fresh HashMap on each call with one entry per non-null field, storing the
             * arrays themselves. For each coded field, a second key with the suffix $option holds
             * its option index.
             */
            public  Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();
                // Keys equal the field names, which are the same keys fullFromSoup looks up.
                if(srcKeyType != null)soup.put("srcKeyType", srcKeyType);
                if(desKeyType != null)soup.put("desKeyType", desKeyType);
                if(srcKey != null)soup.put("srcKey", srcKey);
                if(desKey != null)soup.put("desKey", desKey);
                if(algorithmKey != null)soup.put("algorithmKey", algorithmKey);
                if(sca != null){
                    soup.put("sca", sca);
                    // A key such as sca$option is present whenever sca is, even when
                    // getScaOptionIndex returns null, since HashMap accepts null values.
                    // fullFromSoup never reads these $option keys.
                    soup.put("sca$option", getScaOptionIndex());
                }
                if(dca != null){
                    soup.put("dca", dca);
                    soup.put("dca$option", getDcaOptionIndex());
                }
                if(sPin != null)soup.put("sPin", sPin);
                if(sPinType != null){
                    soup.put("sPinType", sPinType);
                    soup.put("sPinType$option", getSPinTypeOptionIndex());
                }
                if(dPinType != null){
                    soup.put("dPinType", dPinType);
                    soup.put("dPinType$option", getDPinTypeOptionIndex());
                }
                if(primaryAccount != null)soup.put("primaryAccount", primaryAccount);
                if(businessKey != null)soup.put("businessKey", businessKey);
                // The default tail separator, from hex "3139", is written first and replaced on
                // the next line when tailSep is set. So the map always carries a tailSep entry,
                // unlike every other field here.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null)soup.put("tailSep", tailSep);
                if(tail != null)soup.put("tail", tail);
                return soup;
            }
            /**
             * Reads only the keys that are present. Fields whose key is absent keep their earlier
             * values, so reusing one Data for two maps can mix their contents. Each present value
             * must be a PacketSection: a raw byte[], such as toSoup stores, fails the cast with
             * ClassCastException.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if(soup.containsKey("srcKeyType"))
                    srcKeyType = ((PacketSection)soup.get("srcKeyType")).getBytes();
                if(soup.containsKey("desKeyType"))
                    desKeyType = ((PacketSection)soup.get("desKeyType")).getBytes();
                if(soup.containsKey("srcKey"))
                    srcKey = ((PacketSection)soup.get("srcKey")).getBytes();
                if(soup.containsKey("desKey"))
                    desKey = ((PacketSection)soup.get("desKey")).getBytes();
                if(soup.containsKey("algorithmKey"))
                    algorithmKey = ((PacketSection)soup.get("algorithmKey")).getBytes();
                if(soup.containsKey("sca"))
                    sca = ((PacketSection)soup.get("sca")).getBytes();
                if(soup.containsKey("dca"))
                    dca = ((PacketSection)soup.get("dca")).getBytes();
                if(soup.containsKey("sPin"))
                    sPin = ((PacketSection)soup.get("sPin")).getBytes();
                if(soup.containsKey("sPinType"))
                    sPinType = ((PacketSection)soup.get("sPinType")).getBytes();
                if(soup.containsKey("dPinType"))
                    dPinType = ((PacketSection)soup.get("dPinType")).getBytes();
                if(soup.containsKey("primaryAccount"))
                    primaryAccount = ((PacketSection)soup.get("primaryAccount")).getBytes();
                if(soup.containsKey("businessKey"))
                    businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
                // tailSep is reset to the default before the lookup, so unlike the other fields it
                // never keeps an earlier value. A map without tailSep yields the default bytes.
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep"))
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if(soup.containsKey("tail"))
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }
        /**
         * Message-level fields. data is the body created by buildData or fullFromSoup, and it is
         * what toSoup nests.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr(){
            if(length == null) return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        /**
         * Stores the array as given; nothing here computes length or checks it against the body.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }
        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr(){
            if(header == null) return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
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
        public String getCommandAsStr(){
            if(command == null) return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command == null) return null;
            return Util.bytes2HexString(command);
        }
        /**
         * Overrides the default command that toSoup and fullFromSoup otherwise supply; passing
         * null makes toSoup fall back to that default again.
         */
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }
        /**
         * Creates a new body, stores it as this request's data and returns it for chained setters.
         * Calling it again discards the earlier body and all its values.
         */
        public Data buildData(){
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Returns a Data bound to this Req for closeBuilding but does not store it, so getData and
         * toSoup do not see it. Req has no method that attaches it later.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        /**
         * Null until buildData runs, or until fullFromSoup reads a map that has a data key.
         */
        public Data getData(){
            return this.data;
        }
        /**
         * Entries: length and header only when set; command always, using the bytes from hex
         * "4342" unless a command was set; and the nested body map under data when a body exists.
         */
        public  Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();
            if(length != null)soup.put("length", length);
            if(header != null)soup.put("header", header);
            soup.put("command", Util.hexString2Bytes("4342"));
            if(command != null) soup.put("command", command);
            if(data != null) soup.put("data", data.toSoup());
            return soup;
        }
        /**
         * The command field is reset to its default before the lookup, so a map without command
         * never leaves an earlier command in place. length and header keep their old values when
         * their keys are missing.
         */
        public Req fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length"))
                length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header"))
                header = ((PacketSection)soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4342");
            if(soup.containsKey("command"))
                command = ((PacketSection)soup.get("command")).getBytes();
            // The body map is read into a new Data, replacing any earlier body. The raw Map cast
            // is unchecked, so a non-map value under data fails with ClassCastException here.
            if(soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map)soup.get("data"));
            return this;
        }
    }
    /**
     * Response message with the same layout and building steps as Req. It differs in its body
     * fields and in its default command bytes, from hex "4343".
     */
    public static class Res{
        public static class Data{
            /**
             * Twelve response codes. getErrorOptionIndex returns the ordinal of the matching
             * constant, so the codes here must stay in the same order as in that method.
             */
            public enum ErrorOptions{
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV源ZPK奇偶校验错(Util.hexString2Bytes("3130")),
                OPV目的ZPK奇偶校验错(Util.hexString2Bytes("3131")),
                OPV用户存储区中没有装载密钥(Util.hexString2Bytes("3132")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
                OPV帐号无效(Util.hexString2Bytes("3232")),
                OPV无效PIN块格式代码(Util.hexString2Bytes("3233")),
                OPVPIN小于4位或大于12位(Util.hexString2Bytes("3234")),
                OPV无效的密钥方案(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830")),
                ;
                private byte[] bin;
                ErrorOptions(byte[] bin){
                    this.bin = bin;
                };
                public byte[] getBin(){
                    return this.bin;
                }
            }
            /**
             * Response body fields, all null until set or read from a map. dPinType here is a
             * plain field with no label or index helpers, unlike the request's dPinType.
             */
            private byte[] error = null;
            private byte[] pinLen = null;
            private byte[] dPin = null;
            private byte[] dPinType = null;
            private byte[] tailSep = null;
            private byte[] tail = null;
            private Res wrapper = null;
            public Data(Res wrapper){
                this.wrapper = wrapper;
            }
            public byte[] getErrorAsBin() {
                return error;
            }
            public String getErrorAsStr(){
                if(error == null) return null;
                return Arrays.toString(error);
            }
            public String getErrorAsHex(){
                if(error == null) return null;
                return Util.bytes2HexString(error);
            }
            /**
             * Returns this Data for chaining; an array matching no ErrorOptions code is still
             * stored as given.
             */
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }
            /**
             * Tests the hex form of error against each of the twelve codes in order and returns
             * the label paired with the first match. An unset field or an unlisted code gives
             * null, so a null result does not by itself mean the first code.
             */
            public String getErrorCn(){
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error)))
                    return "无错误";
                if("3130".equals(Util.bytes2HexString(error)))
                    return "源ZPK奇偶校验错";
                if("3131".equals(Util.bytes2HexString(error)))
                    return "目的ZPK奇偶校验错";
                if("3132".equals(Util.bytes2HexString(error)))
                    return "用户存储区中没有装载密钥";
                if("3133".equals(Util.bytes2HexString(error)))
                    return "LMK错误；报告给管理员";
                if("3135".equals(Util.bytes2HexString(error)))
                    return "输入数据错";
                if("3231".equals(Util.bytes2HexString(error)))
                    return "无效的用户存储索引";
                if("3232".equals(Util.bytes2HexString(error)))
                    return "帐号无效";
                if("3233".equals(Util.bytes2HexString(error)))
                    return "无效PIN块格式代码";
                if("3234".equals(Util.bytes2HexString(error)))
                    return "PIN小于4位或大于12位";
                if("3236".equals(Util.bytes2HexString(error)))
                    return "无效的密钥方案";
                if("3830".equals(Util.bytes2HexString(error)))
                    return "数据长度错误";
                return null;
            }
            /**
             * Worked case: error hex "3232" passes over seven earlier codes and returns 7, the
             * ordinal of the eighth ErrorOptions constant. A code absent from the table, such as
             * hex "3134", gives null.
             */
            public Integer getErrorOptionIndex(){
                if(error == null) return null;
                if("3030".equals(Util.bytes2HexString(error)))
                    return 0;
                if("3130".equals(Util.bytes2HexString(error)))
                    return 1;
                if("3131".equals(Util.bytes2HexString(error)))
                    return 2;
                if("3132".equals(Util.bytes2HexString(error)))
                    return 3;
                if("3133".equals(Util.bytes2HexString(error)))
                    return 4;
                if("3135".equals(Util.bytes2HexString(error)))
                    return 5;
                if("3231".equals(Util.bytes2HexString(error)))
                    return 6;
                if("3232".equals(Util.bytes2HexString(error)))
                    return 7;
                if("3233".equals(Util.bytes2HexString(error)))
                    return 8;
                if("3234".equals(Util.bytes2HexString(error)))
                    return 9;
                if("3236".equals(Util.bytes2HexString(error)))
                    return 10;
                if("3830".equals(Util.bytes2HexString(error)))
                    return 11;
                return null;
            }
            public byte[] getPinLenAsBin() {
                return pinLen;
            }
            public String getPinLenAsStr(){
                if(pinLen == null) return null;
                return Arrays.toString(pinLen);
            }
            public String getPinLenAsHex(){
                if(pinLen == null) return null;
                return Util.bytes2HexString(pinLen);
            }
            /**
             * Stored as raw bytes; nothing here relates pinLen to the length of dPin.
             */
            public Data setPinLen(byte[] bytes) {
                pinLen = bytes;
                return this;
            }
            public byte[] getDPinAsBin() {
                return dPin;
            }
            public String getDPinAsStr(){
                if(dPin == null) return null;
                return Arrays.toString(dPin);
            }
            public String getDPinAsHex(){
                if(dPin == null) return null;
                return Util.bytes2HexString(dPin);
            }
            public Data setDPin(byte[] bytes) {
                dPin = bytes;
                return this;
            }
            public byte[] getDPinTypeAsBin() {
                return dPinType;
            }
            public String getDPinTypeAsStr(){
                if(dPinType == null) return null;
                return Arrays.toString(dPinType);
            }
            public String getDPinTypeAsHex(){
                if(dPinType == null) return null;
                return Util.bytes2HexString(dPinType);
            }
            public Data setDPinType(byte[] bytes) {
                dPinType = bytes;
                return this;
            }
            public byte[] getTailSepAsBin() {
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep == null) return null;
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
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
            public String getTailAsStr(){
                if(tail == null) return null;
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail == null) return null;
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }
            /**
             * Hands back the owning Res so the chain can move on to message-level setters; it does
             * not attach this Data.
             */
            public Res closeBuilding(){
                return this.wrapper;
            }
            /**
             * Only error gets a companion $option key; dPinType is written without one, and a null
             * index is still stored under error$option.
             */
            public  Map<String, Object> toSoup(){
                Map<String, Object> soup = new HashMap<>();
                if(error != null){
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                if(pinLen != null)soup.put("pinLen", pinLen);
                if(dPin != null)soup.put("dPin", dPin);
                if(dPinType != null)soup.put("dPinType", dPinType);
                // As in the request body, tailSep is always present, using the default bytes from
                // hex "3139" unless a separator was set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if(tailSep != null)soup.put("tailSep", tailSep);
                if(tail != null)soup.put("tail", tail);
                return soup;
            }
            /**
             * Same rules as the request body: present keys must hold PacketSection values, absent
             * keys leave fields unchanged, and tailSep falls back to its default.
             */
            public Data fullFromSoup(Map<String, Object> soup){
                if(soup.containsKey("error"))
                    error = ((PacketSection)soup.get("error")).getBytes();
                if(soup.containsKey("pinLen"))
                    pinLen = ((PacketSection)soup.get("pinLen")).getBytes();
                if(soup.containsKey("dPin"))
                    dPin = ((PacketSection)soup.get("dPin")).getBytes();
                if(soup.containsKey("dPinType"))
                    dPinType = ((PacketSection)soup.get("dPinType")).getBytes();
                tailSep = Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep"))
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if(soup.containsKey("tail"))
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;
        public byte[] getLengthAsBin() {
            return length;
        }
        public String getLengthAsStr(){
            if(length == null) return null;
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length == null) return null;
            return Util.bytes2HexString(length);
        }
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }
        public byte[] getHeaderAsBin() {
            return header;
        }
        public String getHeaderAsStr(){
            if(header == null) return null;
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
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
        public String getCommandAsStr(){
            if(command == null) return null;
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command == null) return null;
            return Util.bytes2HexString(command);
        }
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }
        /**
         * Replaces any earlier body of this response with a fresh, empty one and returns it for
         * chained setters.
         */
        public Data buildData(){
            this.data = new Data(this);
            return this.data;
        }
        /**
         * Like Req.newDataBuilder, the returned Data is not stored, so getData and toSoup ignore
         * it.
         */
        public Data newDataBuilder(){
            return new Data(this);
        }
        public Data getData(){
            return this.data;
        }
        /**
         * Same layout as the request map, with hex "4343" as the fallback command.
         */
        public  Map<String, Object> toSoup(){
            Map<String, Object> soup = new HashMap<>();
            if(length != null)soup.put("length", length);
            if(header != null)soup.put("header", header);
            soup.put("command", Util.hexString2Bytes("4343"));
            if(command != null) soup.put("command", command);
            if(data != null) soup.put("data", data.toSoup());
            return soup;
        }
        /**
         * Mirrors Req.fullFromSoup, including the command reset and the replacement of any earlier
         * body when a data key is present.
         */
        public Res fullFromSoup(Map<String, Object> soup){
            if(soup.containsKey("length"))
                length = ((PacketSection)soup.get("length")).getBytes();
            if(soup.containsKey("header"))
                header = ((PacketSection)soup.get("header")).getBytes();
            command = Util.hexString2Bytes("4343");
            if(soup.containsKey("command"))
                command = ((PacketSection)soup.get("command")).getBytes();
            if(soup.containsKey("data"))
                data = new Data(this).fullFromSoup((Map)soup.get("data"));
            return this;
        }
    }
}
