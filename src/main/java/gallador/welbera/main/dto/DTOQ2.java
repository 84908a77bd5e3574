/*
 * Models one request frame and one response frame as byte-array fields, which a caller can either
 * build fluently or fill from a parsed map, and which can be flattened back into a map. Req and
 * Res each hold length, header and command fields plus a nested Data object for the body fields.
 * buildData attaches a body, and closeBuilding on that body returns to the outer object. toSoup
 * emits a HashMap of raw byte arrays keyed by field name, with the body map nested under "data".
 * fullFromSoup reads PacketSection values under the same keys. Coded fields are turned into option
 * indexes and labels by comparing their hex form with fixed strings.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Container only: all state lives in the nested Req and Res classes, and neither one refers to the
 * other.
 */
public class DTOQ2 {

    /**
     * Request side. The body is optional: toSoup leaves out the "data" key until buildData or
     * fullFromSoup has attached a Data.
     */
    public static class Req {

        /**
         * Request body. Every field starts as null and stays null until a setter or fullFromSoup
         * assigns it. toSoup skips null fields, except tailSep, which always gets a default.
         */
        public static class Data {

            /**
             * Declaration order matches getAlgOptionIndex: OPVDES has ordinal 0 and index 0, and
             * OPVSM4 has ordinal 5 and index 5. Keep the two in step when adding a constant.
             */
            public enum AlgOptions {
                OPVDES(Util.hexString2Bytes("31")),
                OPV3DES(Util.hexString2Bytes("32")),
                OPVIDEA(Util.hexString2Bytes("33")),
                OPVSM1(Util.hexString2Bytes("34")),
                OPVAES(Util.hexString2Bytes("35")),
                OPVSM4(Util.hexString2Bytes("36"));
                private byte[] bin;
                AlgOptions(byte[] bin){
                    this.bin=bin;
                }
                /**
                 * Returns the array held by the constant itself, not a copy, so writing into it
                 * changes the value for every later caller.
                 */
                public byte[] getBin(){return bin;}
            }

            /**
             * Declaration order matches getRoundModelOptionIndex: OPVECB is 0 through OPVOFB at 3.
             */
            public enum RoundModelOptions {
                OPVECB(Util.hexString2Bytes("31")),
                OPVCBC(Util.hexString2Bytes("32")),
                OPVCFB(Util.hexString2Bytes("33")),
                OPVOFB(Util.hexString2Bytes("34"));
                private byte[] bin;
                RoundModelOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){return bin;}
            }




            /**
             * Ordinals 0 to 2 match getFullModeOptionIndex, and the labels from getFullModeCn are
             * the digits "0" to "2" in the same order.
             */
            public enum FullModeOptions {
                OPV0(Util.hexString2Bytes("30")),
                OPV1(Util.hexString2Bytes("31")),
                OPV2(Util.hexString2Bytes("32"));
                private byte[] bin;
                FullModeOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){return bin;}
            }



            /**
             * Each body field keeps whatever array reference the setter or fullFromSoup was given.
             * No length or format check is applied here.
             */
            private byte[] alg=null;
            private byte[] roundModel=null;
            private byte[] fullMode=null;
            private byte[] dEK=null;
            private byte[] businessKey=null;
            private byte[] dataLength=null;
            private byte[] infoData=null;
            private byte[] vectorLength=null;
            private byte[] vector=null;
            private byte[] tailSep=null;
            private byte[] tail=null;

            /**
             * The Req that created this body. closeBuilding hands it back so a fluent chain can
             * carry on at the outer level.
             */
            private DTOQ2.Req wrapper=null;

            public Data(DTOQ2.Req wrapper){
                this.wrapper=wrapper;
            }

            public byte[] getAlgAsBin(){
                return alg;
            }
            /**
             * Arrays.toString prints signed decimal bytes, so a one-byte array {0x31} becomes
             * "[49]". For the hex form, use getAlgAsHex.
             */
            public String getAlgAsStr(){
                if(alg==null){return null;}
                return Arrays.toString(alg);
            }
            public String getAlgAsHex(){
                if(alg==null){return null;}
                return Util.bytes2HexString(alg);
            }
            /**
             * Stores the reference and returns this, so calls can be chained, as in
             * buildData().setAlg(a).setRoundModel(r).closeBuilding().
             */
            public Data setAlg(byte[] bytes){
                alg=bytes;
                return this;
            }
            /**
             * Matches the whole array's hex form, so only a single byte from the six listed values
             * gets a label. A two-byte array such as {0x31,0x31} gives "3131" and falls through to
             * null. The compared strings hold only digits, so the letter case of the hex output
             * does not matter.
             */
            public String getAlgCn(){
                if(alg==null){return null;}
                if("31".equals(Util.bytes2HexString(alg))){
                    return "DES";
                }else if("32".equals(Util.bytes2HexString(alg))){
                    return "3DES";
                }else if("33".equals(Util.bytes2HexString(alg))){
                    return "IDEA";
                }else if("34".equals(Util.bytes2HexString(alg))){
                    return "SM1";
                }else if("35".equals(Util.bytes2HexString(alg))){
                    return "AES";
                }else if("36".equals(Util.bytes2HexString(alg))){
                    return "SM4";
                }
                return null;
            }

            /**
             * Uses the same table as getAlgCn. For example, hex "35" gives index 4, which is the
             * ordinal of OPVAES. An unlisted value gives null, not an exception.
             */
            public Integer getAlgOptionIndex(){
                if(alg==null){return null;}
                if("31".equals(Util.bytes2HexString(alg))){
                    return 0;
                }else if("32".equals(Util.bytes2HexString(alg))){
                    return 1;
                }else if("33".equals(Util.bytes2HexString(alg))){
                    return 2;
                }else if("34".equals(Util.bytes2HexString(alg))){
                    return 3;
                }else if("35".equals(Util.bytes2HexString(alg))){
                    return 4;
                }else if("36".equals(Util.bytes2HexString(alg))){
                    return 5;
                }
                return null;
            }





            public byte[] getRoundModelAsBin(){
                return roundModel;
            }
            public String getRoundModelAsStr(){
                if(roundModel==null){return null;}
                return Arrays.toString(roundModel);
            }
            public String getRoundModelAsHex(){
                if(roundModel==null){return null;}
                return Util.bytes2HexString(roundModel);
            }
            public Data setRoundModel(byte[] bytes){
                roundModel=bytes;
                return this;
            }
            /**
             * Covers four single-byte values, "31" to "34". Any other content, including a longer
             * array, gives null.
             */
            public String getRoundModelCn(){
                if(roundModel==null){return null;}
                if("31".equals(Util.bytes2HexString(roundModel))){
                    return "ECB";
                }else if("32".equals(Util.bytes2HexString(roundModel))){
                    return "CBC";
                }else if("33".equals(Util.bytes2HexString(roundModel))){
                    return "CFB";
                }else if("34".equals(Util.bytes2HexString(roundModel))){
                    return "OFB";
                }
                return null;
            }

            /**
             * Index order matches RoundModelOptions ordinals. For example, hex "32" returns 1, the
             * same as OPVCBC.ordinal().
             */
            public Integer getRoundModelOptionIndex(){
                if(roundModel==null){return null;}
                if("31".equals(Util.bytes2HexString(roundModel))){
                    return 0;
                }else if("32".equals(Util.bytes2HexString(roundModel))){
                    return 1;
                }else if("33".equals(Util.bytes2HexString(roundModel))){
                    return 2;
                }else if("34".equals(Util.bytes2HexString(roundModel))){
                    return 3;
                }
                return null;
            }








            public byte[] getFullModeAsBin(){
                return fullMode;
            }
            public String getFullModeAsStr(){
                if(fullMode==null){return null;}
                return Arrays.toString(fullMode);
            }
            public String getFullModeAsHex(){
                if(fullMode==null){return null;}
                return Util.bytes2HexString(fullMode);
            }
            public Data setFullMode(byte[] bytes){
                fullMode=bytes;
                return this;
            }

            /**
             * The values start at hex "30" rather than "31" as the other option fields do, so hex
             * "30" maps to label "0" and index 0.
             */
            public String getFullModeCn(){
                if(fullMode==null){return null;}
                if("30".equals(Util.bytes2HexString(fullMode))){
                    return "0";
                }else if("31".equals(Util.bytes2HexString(fullMode))){
                    return "1";
                }else if("32".equals(Util.bytes2HexString(fullMode))){
                    return "2";
                }
                return null;
            }

            /**
             * Same table as getFullModeCn. Hex "32" gives 2, and any unlisted value gives null.
             */
            public Integer getFullModeOptionIndex(){
                if(fullMode==null){return null;}
                if("30".equals(Util.bytes2HexString(fullMode))){
                    return 0;
                }else if("31".equals(Util.bytes2HexString(fullMode))){
                    return 1;
                }else if("32".equals(Util.bytes2HexString(fullMode))){
                    return 2;
                }
                return null;
            }















            /**
             * Returns the stored array itself, so changes made by the caller show up in this
             * object and in a later toSoup.
             */
            public byte[] getDEKAsBin(){
                return dEK;
            }
            public String getDEKAsStr(){
                if(dEK==null){return null;}
                return Arrays.toString(dEK);
            }
            public String getDEKAsHex(){
                if(dEK==null){return null;}
                return Util.bytes2HexString(dEK);
            }
            /**
             * Stored under the map key "DEK" in capitals by both toSoup and fullFromSoup, not
             * under the field's own spelling.
             */
            public Data setDEK(byte[] bytes){
                dEK=bytes;
                return this;
            }
            public byte[] getBusinessKeyAsBin(){
                return businessKey;
            }
            public String getBusinessKeyAsStr(){
                if(businessKey==null){return null;}
                return Arrays.toString(businessKey);
            }
            public String getBusinessKeyAsHex(){
                if(businessKey==null){return null;}
                return Util.bytes2HexString(businessKey);
            }
            public Data setBusinessKey(byte[] bytes){
                businessKey=bytes;
                return this;
            }
            /**
             * The length bytes are kept as given. Nothing here checks them against the size of
             * infoData, so the caller must keep the two consistent.
             */
            public byte[] getDataLengthAsBin(){
                return dataLength;
            }
            public String getDataLengthAsStr(){
                if(dataLength==null){return null;}
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex(){
                if(dataLength==null){return null;}
                return Util.bytes2HexString(dataLength);
            }
            public Data setDataLength(byte[] bytes){
                dataLength=bytes;
                return this;
            }
            public byte[] getInfoDataAsBin(){
                return infoData;
            }
            public String getInfoDataAsStr(){
                if(infoData==null){return null;}
                return Arrays.toString(infoData);
            }
            public String getInfoDataAsHex(){
                if(infoData==null){return null;}
                return Util.bytes2HexString(infoData);
            }
            public Data setInfoData(byte[] bytes){
                infoData=bytes;
                return this;
            }
            /**
             * As with dataLength, this length field is not linked to the vector array in this
             * class, and both are set separately.
             */
            public byte[] getVectorLengthAsBin(){
                return vectorLength;
            }
            public String getVectorLengthAsStr(){
                if(vectorLength==null){return null;}
                return Arrays.toString(vectorLength);
            }
            public String getVectorLengthAsHex(){
                if(vectorLength==null){return null;}
                return Util.bytes2HexString(vectorLength);
            }
            public Data setVectorLength(byte[] bytes){
                vectorLength=bytes;
                return this;
            }
            public byte[] getVectorAsBin(){
                return vector;
            }
            public String getVectorAsStr(){
                if(vector==null){return null;}
                return Arrays.toString(vector);
            }
            public String getVectorAsHex(){
                if(vector==null){return null;}
                return Util.bytes2HexString(vector);
            }
            public Data setVector(byte[] bytes){
                vector=bytes;
                return this;
            }
            public byte[] getTailSepAsBin(){
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep==null){return null;}
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
                if(tailSep==null){return null;}
                return Util.bytes2HexString(tailSep);
            }
            /**
             * Any value set here replaces the default that toSoup would otherwise emit for
             * tailSep.
             */
            public Data setTailSep(byte[] bytes){
                tailSep=bytes;
                return this;
            }
            public byte[] getTailAsBin(){
                return tail;
            }
            public String getTailAsStr(){
                if(tail==null){return null;}
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail==null){return null;}
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }
            /**
             * Returns the owning Req without checking the fields. Calling it is only a navigation
             * step in a fluent chain.
             */
            public DTOQ2.Req closeBuilding(){
                return wrapper;
            }

            /**
             * Builds a fresh map on each call. Values are the stored arrays themselves, not
             * PacketSection objects, so this map is not in the form that fullFromSoup casts its
             * entries to.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();
                if(alg!=null){
                    soup.put("alg",alg);
                    // The option key is written whenever alg is set, even if the value is not in
                    // the table. In that case the key maps to null, which HashMap allows.
                    soup.put("alg$option",getAlgOptionIndex());
                }
                if(roundModel!=null){
                    soup.put("roundModel",roundModel);
                    soup.put("roundModel$option",getRoundModelOptionIndex());
                }
                if(fullMode!=null){
                    soup.put("fullMode",fullMode);
                    soup.put("fullMode$option",getFullModeOptionIndex());
                }
                if(dEK!=null){
                    // The key is spelled "DEK" here and in fullFromSoup, and the two must stay the
                    // same.
                    soup.put("DEK",dEK);
                }
                if(businessKey!=null){
                    soup.put("businessKey",businessKey);
                }
                if(dataLength!=null){
                    soup.put("dataLength",dataLength);
                }
                if(infoData!=null){
                    soup.put("infoData",infoData);
                }
                if(vectorLength!=null){
                    soup.put("vectorLength",vectorLength);
                }
                if(vector!=null){
                    soup.put("vector",vector);
                }
                // The default is written first and then overwritten when tailSep is set, so the
                // key is present even on an empty body.
                soup.put("tailSep",Util.hexString2Bytes("3139"));
                if(tailSep!=null){
                    soup.put("tailSep",tailSep);
                }
                if(tail!=null){
                    soup.put("tail",tail);
                }
                return soup;
            }

            /**
             * Entries must be PacketSection objects, or the cast fails with ClassCastException. A
             * key that is present with a null value throws NullPointerException on getBytes. A key
             * that is absent leaves the field's earlier value unchanged, so reusing an instance
             * can mix old and new data.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("alg")){
                    alg=((PacketSection)soup.get("alg")).getBytes();
                }
                if(soup.containsKey("roundModel")){
                    roundModel=((PacketSection)soup.get("roundModel")).getBytes();
                }
                if(soup.containsKey("fullMode")){
                    fullMode=((PacketSection)soup.get("fullMode")).getBytes();
                }
                if(soup.containsKey("DEK")){
                    dEK=((PacketSection)soup.get("DEK")).getBytes();
                }
                if(soup.containsKey("businessKey")){
                    businessKey=((PacketSection)soup.get("businessKey")).getBytes();
                }
                if(soup.containsKey("dataLength")){
                    dataLength=((PacketSection)soup.get("dataLength")).getBytes();
                }
                if(soup.containsKey("infoData")){
                    infoData=((PacketSection)soup.get("infoData")).getBytes();
                }
                if(soup.containsKey("vectorLength")){
                    vectorLength=((PacketSection)soup.get("vectorLength")).getBytes();
                }
                if(soup.containsKey("vector")){
                    vector=((PacketSection)soup.get("vector")).getBytes();
                }
                // Unlike the other fields, tailSep is reset to the default before the lookup, so a
                // map without the key does not keep an older value.
                tailSep=Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep=((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    tail=((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }

        }

        /**
         * Frame-level fields, serialized next to the body map. Null fields are left out of toSoup,
         * except command, which has a default.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private DTOQ2.Req.Data data=null;

        public byte[] getLengthAsBin(){
            return length;
        }
        public String getLengthAsStr(){
            if(length==null){return null;}
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length==null){return null;}
            return Util.bytes2HexString(length);
        }
        public DTOQ2.Req setLength(byte[] bytes){
            length=bytes;
            return this;
        }
        public byte[] getHeaderAsBin(){
            return header;
        }
        public String getHeaderAsStr(){
            if(header==null){return null;}
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
            if(header==null){return null;}
            return Util.bytes2HexString(header);
        }
        public DTOQ2.Req setHeader(byte[] bytes){
            header=bytes;
            return this;
        }
        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr(){
            if(command==null){return null;}
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command==null){return null;}
            return Util.bytes2HexString(command);
        }
        public DTOQ2.Req setCommand(byte[] bytes){
            command=bytes;
            return this;
        }
        /**
         * Replaces any body attached earlier with an empty one and returns it. Values set on the
         * earlier body are no longer reachable through getData or toSoup.
         */
        public DTOQ2.Req.Data buildData(){
            data=new DTOQ2.Req.Data(this);
            return data;
        }
        /**
         * Creates a body that points back to this Req but is not stored, so getData and toSoup do
         * not see it.
         */
        public DTOQ2.Req.Data newDataBuilder(){
            return new DTOQ2.Req.Data(this);
        }
        public DTOQ2.Req.Data getData(){
            return data;
        }

        /**
         * The body is serialized by calling Data.toSoup and nested as a map under "data", so the
         * result is two levels deep.
         */
        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();
            if(length!=null){
                soup.put("length",length);
            }
            if(header!=null){
                soup.put("header",header);
            }
            // The request's default command code is written first, and a non-null command field
            // overrides it.
            soup.put("command",Util.hexString2Bytes("5132"));
            if(command!=null){
                soup.put("command",command);
            }
            if(data!=null){
                soup.put("data",data.toSoup());
            }
            return soup;
        }

        /**
         * Uses the same rules as Data.fullFromSoup: PacketSection values, absent keys keep the old
         * values, and command is reset to its default first.
         */
        public DTOQ2.Req fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }
            command=Util.hexString2Bytes("5132");
            if(soup.containsKey("command")){
                command=((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")){
                // The nested entry must be a Map holding PacketSection values. The raw cast is
                // unchecked, so a wrong type fails only later, inside Data.fullFromSoup. A new
                // Data always replaces the old body.
                data=new DTOQ2.Req.Data(this).fullFromSoup((Map)soup.get("data"));
            }
            return this;
        }
    }

    /**
     * Response side. It has the same structure and rules as Req, but the body holds fewer fields
     * and the default command code is different.
     */
    public static class Res {

        public static class Data {

            /**
             * Ordinal order matches getErrorOptionIndex, from OPV无错误 at 0 to OPV数据长度错误 at 4. Each
             * code is two bytes, unlike the single-byte request options.
             */
            public enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV密钥方案错误(Util.hexString2Bytes("3236")),
                OPV数据长度错误(Util.hexString2Bytes("3830"));
                private byte[] bin;
                ErrorOptions(byte[] bin){
                    this.bin=bin;
                }
                public byte[] getBin(){return bin;}
            }


            /**
             * Response body fields. As on the request side, only tailSep has a default when the
             * body is serialized or parsed.
             */
            private byte[] error=null;
            private byte[] dataLength=null;
            private byte[] infoData=null;
            private byte[] tailSep=null;
            private byte[] tail=null;

            private DTOQ2.Res wrapper=null;

            public Data(DTOQ2.Res wrapper){
                this.wrapper=wrapper;
            }

            public byte[] getErrorAsBin(){
                return error;
            }
            public String getErrorAsStr(){
                if(error==null){return null;}
                return Arrays.toString(error);
            }
            public String getErrorAsHex(){
                if(error==null){return null;}
                return Util.bytes2HexString(error);
            }
            public Data setError(byte[] bytes){
                error=bytes;
                return this;
            }

            /**
             * Compares the full two-byte hex form. For example, {0x33,0x30} gives "3330", which
             * matches nothing and returns null, while {0x30,0x30} gives "3030", the no-error
             * label.
             */
            public String getErrorCn(){
                if(error==null){return null;}
                if("3030".equals(Util.bytes2HexString(error))){
                    return "无错误";
                }else if("3133".equals(Util.bytes2HexString(error))){
                    return "LMK错误；报告给管理员";
                }else if("3135".equals(Util.bytes2HexString(error))){
                    return "输入数据错";
                }else if("3236".equals(Util.bytes2HexString(error))){
                    return "密钥方案错误";
                }else if("3830".equals(Util.bytes2HexString(error))){
                    return "数据长度错误";
                }
                return null;
            }

            /**
             * Same table as getErrorCn. Hex "3135" gives index 2, which equals OPV输入数据错.ordinal().
             */
            public Integer getErrorOptionIndex(){
                if(error==null){return null;}
                if("3030".equals(Util.bytes2HexString(error))){
                    return 0;
                }else if("3133".equals(Util.bytes2HexString(error))){
                    return 1;
                }else if("3135".equals(Util.bytes2HexString(error))){
                    return 2;
                }else if("3236".equals(Util.bytes2HexString(error))){
                    return 3;
                }else if("3830".equals(Util.bytes2HexString(error))){
                    return 4;
                }
                return null;
            }

            public byte[] getDataLengthAsBin(){
                return dataLength;
            }
            public String getDataLengthAsStr(){
                if(dataLength==null){return null;}
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex(){
                if(dataLength==null){return null;}
                return Util.bytes2HexString(dataLength);
            }
            public Data setDataLength(byte[] bytes){
                dataLength=bytes;
                return this;
            }
            public byte[] getInfoDataAsBin(){
                return infoData;
            }
            public String getInfoDataAsStr(){
                if(infoData==null){return null;}
                return Arrays.toString(infoData);
            }
            public String getInfoDataAsHex(){
                if(infoData==null){return null;}
                return Util.bytes2HexString(infoData);
            }
            public Data setInfoData(byte[] bytes){
                infoData=bytes;
                return this;
            }
            public byte[] getTailSepAsBin(){
                return tailSep;
            }
            public String getTailSepAsStr(){
                if(tailSep==null){return null;}
                return Arrays.toString(tailSep);
            }
            public String getTailSepAsHex(){
                if(tailSep==null){return null;}
                return Util.bytes2HexString(tailSep);
            }
            public Data setTailSep(byte[] bytes){
                tailSep=bytes;
                return this;
            }
            public byte[] getTailAsBin(){
                return tail;
            }
            public String getTailAsStr(){
                if(tail==null){return null;}
                return Arrays.toString(tail);
            }
            public String getTailAsHex(){
                if(tail==null){return null;}
                return Util.bytes2HexString(tail);
            }
            public Data setTail(byte[] bytes){
                tail=bytes;
                return this;
            }
            /**
             * Returns the owning Res so a fluent chain can set frame fields after the body.
             */
            public DTOQ2.Res closeBuilding(){
                return wrapper;
            }

            /**
             * Writes "error$option" next to "error" whenever error is set. The option is null when
             * the code is not in the table.
             */
            public Map<String,Object> toSoup(){
                Map<String,Object> soup=new HashMap<>();
                if(error!=null){
                    soup.put("error",error);
                    soup.put("error$option",getErrorOptionIndex());
                }
                if(dataLength!=null){
                    soup.put("dataLength",dataLength);
                }
                if(infoData!=null){
                    soup.put("infoData",infoData);
                }
                // Puts the default separator first so the key is always present. A tailSep that
                // has been set overwrites it.
                soup.put("tailSep",Util.hexString2Bytes("3139"));
                if(tailSep!=null){
                    soup.put("tailSep",tailSep);
                }
                if(tail!=null){
                    soup.put("tail",tail);
                }
                return soup;
            }

            /**
             * Absent keys leave the earlier values in place, except tailSep, which is reset to its
             * default before the lookup. Entries must be PacketSection objects.
             */
            public Data fullFromSoup(Map<String,Object> soup){
                if(soup.containsKey("error")){
                    error=((PacketSection)soup.get("error")).getBytes();
                }
                if(soup.containsKey("dataLength")){
                    dataLength=((PacketSection)soup.get("dataLength")).getBytes();
                }
                if(soup.containsKey("infoData")){
                    infoData=((PacketSection)soup.get("infoData")).getBytes();
                }
                tailSep=Util.hexString2Bytes("3139");
                if(soup.containsKey("tailSep")){
                    tailSep=((PacketSection)soup.get("tailSep")).getBytes();
                }
                if(soup.containsKey("tail")){
                    tail=((PacketSection)soup.get("tail")).getBytes();
                }
                return this;
            }

        }

        /**
         * Frame-level response fields, handled the same way as Req's.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private DTOQ2.Res.Data data=null;

        public byte[] getLengthAsBin(){
            return length;
        }
        public String getLengthAsStr(){
            if(length==null){return null;}
            return Arrays.toString(length);
        }
        public String getLengthAsHex(){
            if(length==null){return null;}
            return Util.bytes2HexString(length);
        }
        public DTOQ2.Res setLength(byte[] bytes){
            length=bytes;
            return this;
        }
        public byte[] getHeaderAsBin(){
            return header;
        }
        public String getHeaderAsStr(){
            if(header==null){return null;}
            return Arrays.toString(header);
        }
        public String getHeaderAsHex(){
            if(header==null){return null;}
            return Util.bytes2HexString(header);
        }
        public DTOQ2.Res setHeader(byte[] bytes){
            header=bytes;
            return this;
        }
        public byte[] getCommandAsBin(){
            return command;
        }
        public String getCommandAsStr(){
            if(command==null){return null;}
            return Arrays.toString(command);
        }
        public String getCommandAsHex(){
            if(command==null){return null;}
            return Util.bytes2HexString(command);
        }
        public DTOQ2.Res setCommand(byte[] bytes){
            command=bytes;
            return this;
        }
        /**
         * Attaches a new empty response body and returns it. Any body attached earlier is dropped.
         */
        public DTOQ2.Res.Data buildData(){
            data=new DTOQ2.Res.Data(this);
            return data;
        }
        /**
         * The returned body is not stored, so it does not appear in getData or toSoup.
         */
        public DTOQ2.Res.Data newDataBuilder(){
            return new DTOQ2.Res.Data(this);
        }
        public DTOQ2.Res.Data getData(){
            return data;
        }

        public Map<String,Object> toSoup(){
            Map<String,Object> soup=new HashMap<>();
            if(length!=null){
                soup.put("length",length);
            }
            if(header!=null){
                soup.put("header",header);
            }
            // The response's default command code is distinct from the request's. A command that
            // has been set overrides it.
            soup.put("command",Util.hexString2Bytes("5133"));
            if(command!=null){
                soup.put("command",command);
            }
            if(data!=null){
                soup.put("data",data.toSoup());
            }
            return soup;
        }

        /**
         * Resets command to the response default before the lookup, and replaces the body only
         * when a "data" entry is present.
         */
        public DTOQ2.Res fullFromSoup(Map<String,Object> soup){
            if(soup.containsKey("length")){
                length=((PacketSection)soup.get("length")).getBytes();
            }
            if(soup.containsKey("header")){
                header=((PacketSection)soup.get("header")).getBytes();
            }
            command=Util.hexString2Bytes("5133");
            if(soup.containsKey("command")){
                command=((PacketSection)soup.get("command")).getBytes();
            }
            if(soup.containsKey("data")){
                // Same unchecked Map cast as on the request side. The new body's wrapper is this
                // Res.
                data=new DTOQ2.Res.Data(this).fullFromSoup((Map)soup.get("data"));
            }
            return this;
        }
    }
}
