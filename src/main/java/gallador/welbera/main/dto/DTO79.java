/*
 * Holds one command's request and response as raw byte-array fields, with getters that render each
 * field as the raw array, a decimal list or hex, and conversion to and from a nested String-keyed
 * map ("soup"). Req carries length, header, command and a Data payload (algorithm code, fill code,
 * private key tag, length and bytes, data length, data), while Res carries the same envelope with
 * an error code, a data length and cipher data. To build a message, call buildData on the outer
 * object, chain setters on the returned Data, then closeBuilding to get the outer object back
 * before toSoup. To parse, fullFromSoup reads PacketSection values and a nested map under "data",
 * filling only the keys present.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container for the Req and Res types; it has no state or methods of its own.
 */
public class DTO79
{
    /**
     * Outgoing message. Every field stays null until set or parsed, and toSoup leaves out null
     * fields, except command, which always gets a value.
     */
    public static class Req
    {
        /**
         * Payload of a Req. It keeps a reference to the Req that made it so that a setter chain
         * can end in closeBuilding. Setters store the caller's array itself without copying, so
         * later changes to that array show up in this object and in toSoup output.
         */
        public static class Data
        {
            /**
             * Declaration order matches getAlgorithmKeyOptionIndex. For example,
             * setAlgorithmKey(OPVSM2.getBin()) stores the one-byte code whose hex is "31", which
             * getAlgorithmKeyCn reports as "SM2" and getAlgorithmKeyOptionIndex as 1.
             */
            public enum AlgorithmKeyOptions
            {
                OPVRSA((Util.hexString2Bytes("30"))),
                OPVSM2((Util.hexString2Bytes("31")));

                /**
                 * getBin returns this array itself rather than a copy, so callers must not modify
                 * it or every later use of the constant would see the change.
                 */
                private byte[] bin;

                AlgorithmKeyOptions (byte[] bin)
                {
                    this.bin = bin;
                }

                public byte[] getBin ()
                {
                    return bin;
                }
            }

            /**
             * Declaration order matches getFillKeyOptionIndex (0 for the "30" code, 1 for "31"),
             * and getFillKeyCn returns the label text for the same two codes.
             */
            public enum FillKeyOptions
            {
                OPV数据长度必须等于密钥长度((Util.hexString2Bytes("30"))),
                OPVPKCS1v15填充方式((Util.hexString2Bytes("31")));

                private byte[] bin;

                FillKeyOptions (byte[] bin)
                {
                    this.bin = bin;
                }

                public byte[] getBin ()
                {
                    return bin;
                }
            }

            /**
             * Every payload field starts null. A null field is left out of toSoup, and
             * fullFromSoup only overwrites the fields whose keys are present.
             */
            private byte[] algorithmKey=null;
            private byte[] fillKey=null;
            private byte[] privateKeyTag=null;
            private byte[] privateKeyLength=null;
            private byte[] privateKey=null;
            private byte[] dataLength=null;
            private byte[] infoData=null;
            /**
             * The owning Req, returned by closeBuilding. It is set once in the constructor and
             * never changed.
             */
            private Req wrapper=null;

            public Data (Req wrapper)
            {
                this.wrapper = wrapper;
            }

            public byte[] getAlgorithmKeyAsBin ()
            {
                return algorithmKey;
            }

            /**
             * Arrays.toString prints signed decimal bytes, so a single byte 0x30 prints as "[48]",
             * while getAlgorithmKeyAsHex would give "30" for the same array.
             */
            public String getAlgorithmKeyAsStr ()
            {
                if (algorithmKey==null)
                {
                    return null;
                }
                return Arrays.toString(algorithmKey);
            }

            public String getAlgorithmKeyAsHex ()
            {
                if (algorithmKey==null)
                {
                    return null;
                }
                return Util.bytes2HexString(algorithmKey);
            }

            public Data setAlgorithmKey (byte[] bytes)
            {
                algorithmKey = bytes;
                return this;
            }

            /**
             * Compares the hex string of the whole array, so only a one-byte array can match. A
             * one-byte array 0x31 gives hex "31" and returns "SM2". A longer array, any other
             * code, or a null field returns null.
             */
            public String getAlgorithmKeyCn ()
            {
                if (algorithmKey==null)
                {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(algorithmKey)))
                {
                    return "RSA";
                }
                if ("31".equals(Util.bytes2HexString(algorithmKey)))
                {
                    return "SM2";
                }
                return null;
            }

            /**
             * The index follows the declaration order of AlgorithmKeyOptions. toSoup stores it
             * under "AlgorithmKey$option", so an unrecognised code puts a null value under that
             * key rather than leaving the key out.
             */
            public Integer getAlgorithmKeyOptionIndex ()
            {
                if (algorithmKey==null)
                {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(algorithmKey)))
                {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(algorithmKey)))
                {
                    return 1;
                }
                return null;
            }

            public byte[] getFillKeyAsBin ()
            {
                return fillKey;
            }

            public String getFillKeyAsStr ()
            {
                if (fillKey==null)
                {
                    return null;
                }
                return Arrays.toString(fillKey);
            }

            public String getFillKeyAsHex ()
            {
                if (fillKey==null)
                {
                    return null;
                }
                return Util.bytes2HexString(fillKey);
            }

            public Data setFillKey (byte[] bytes)
            {
                fillKey = bytes;
                return this;
            }

            /**
             * Uses the same whole-array hex match as getAlgorithmKeyCn. It returns the label text
             * for "30" or "31" and null for any other code or a null field.
             */
            public String getFillKeyCn ()
            {
                if (fillKey==null)
                {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fillKey)))
                {
                    return "数据长度必须等于密钥长度";
                }
                if ("31".equals(Util.bytes2HexString(fillKey)))
                {
                    return "PKCS#1 v1.5 填充方式";
                }
                return null;
            }

            /**
             * Returns 0 or 1 in FillKeyOptions order. toSoup writes this value under
             * "fillKey$option", null included.
             */
            public Integer getFillKeyOptionIndex ()
            {
                if (fillKey==null)
                {
                    return null;
                }
                if ("30".equals(Util.bytes2HexString(fillKey)))
                {
                    return 0;
                }
                if ("31".equals(Util.bytes2HexString(fillKey)))
                {
                    return 1;
                }
                return null;
            }

            public byte[] getPrivateKeyTagAsBin ()
            {
                return privateKeyTag;
            }

            public String getPrivateKeyTagAsStr ()
            {
                if (privateKeyTag==null)
                {
                    return null;
                }
                return Arrays.toString(privateKeyTag);
            }

            public String getPrivateKeyTagAsHex ()
            {
                if (privateKeyTag==null)
                {
                    return null;
                }
                return Util.bytes2HexString(privateKeyTag);
            }

            public Data setPrivateKeyTag (byte[] bytes)
            {
                privateKeyTag = bytes;
                return this;
            }

            public byte[] getPrivateKeyLengthAsBin ()
            {
                return privateKeyLength;
            }

            public String getPrivateKeyLengthAsStr ()
            {
                if (privateKeyLength==null)
                {
                    return null;
                }
                return Arrays.toString(privateKeyLength);
            }

            public String getPrivateKeyLengthAsHex ()
            {
                if (privateKeyLength==null)
                {
                    return null;
                }
                return Util.bytes2HexString(privateKeyLength);
            }

            /**
             * The value is stored as given. Nothing here checks it against the length of
             * privateKey, so callers must keep the two consistent themselves.
             */
            public Data setPrivateKeyLength (byte[] bytes)
            {
                privateKeyLength = bytes;
                return this;
            }

            public byte[] getPrivateKeyAsBin ()
            {
                return privateKey;
            }

            public String getPrivateKeyAsStr ()
            {
                if (privateKey==null)
                {
                    return null;
                }
                return Arrays.toString(privateKey);
            }

            public String getPrivateKeyAsHex ()
            {
                if (privateKey==null)
                {
                    return null;
                }
                return Util.bytes2HexString(privateKey);
            }

            public Data setPrivateKey (byte[] bytes)
            {
                privateKey = bytes;
                return this;
            }

            public byte[] getDataLengthAsBin ()
            {
                return dataLength;
            }

            public String getDataLengthAsStr ()
            {
                if (dataLength==null)
                {
                    return null;
                }
                return Arrays.toString(dataLength);
            }

            public String getDataLengthAsHex ()
            {
                if (dataLength==null)
                {
                    return null;
                }
                return Util.bytes2HexString(dataLength);
            }

            /**
             * Stored as given, like privateKeyLength. It is not checked against the length of
             * infoData.
             */
            public Data setDataLength (byte[] bytes)
            {
                dataLength = bytes;
                return this;
            }

            public byte[] getInfoDataAsBin ()
            {
                return infoData;
            }

            public String getInfoDataAsStr ()
            {
                if (infoData==null)
                {
                    return null;
                }
                return Arrays.toString(infoData);
            }

            public String getInfoDataAsHex ()
            {
                if (infoData==null)
                {
                    return null;
                }
                return Util.bytes2HexString(infoData);
            }

            public Data setInfoData (byte[] bytes)
            {
                infoData = bytes;
                return this;
            }

            /**
             * Ends a setter chain by returning the owning Req. For a Data made by newDataBuilder,
             * this still returns the Req even though that Req does not hold this Data.
             */
            public Req closeBuilding ()
            {
                return wrapper;
            }

            /**
             * Builds a new map on each call and puts in the raw arrays, not copies. The keys must
             * match fullFromSoup exactly, including the capitalised "AlgorithmKey" next to the
             * lower-case others. The "$option" entries are written here but ignored by
             * fullFromSoup.
             */
            public Map<String, Object> toSoup()
            {
                Map<String, Object> soup = new HashMap<>();

                if (algorithmKey!=null)
                {
                    soup.put("AlgorithmKey", algorithmKey);
                    // The option index is computed when this runs, so it matches the bytes stored
                    // at that moment. It is null when the code is not one of the two known values.
                    soup.put("AlgorithmKey$option", getAlgorithmKeyOptionIndex());
                }

                if (fillKey!=null)
                {
                    soup.put("fillKey", fillKey);
                    soup.put("fillKey$option", getFillKeyOptionIndex());
                }

                if (privateKeyTag!=null)
                {
                    soup.put("privateKeyTag", privateKeyTag);
                }

                if (privateKeyLength!=null)
                {
                    soup.put("privateKeyLength", privateKeyLength);
                }

                if (privateKey!=null)
                {
                    soup.put("privateKey", privateKey);
                }

                if (dataLength!=null)
                {
                    soup.put("dataLength", dataLength);
                }

                if (infoData!=null)
                {
                    soup.put("infoData", infoData);
                }

                return soup;
            }

            /**
             * Each present value must be a PacketSection whose getBytes supplies the field. A
             * value of another type, such as the raw byte[] that toSoup writes, throws
             * ClassCastException, and a key mapped to null throws NullPointerException. Missing
             * keys leave the current field untouched, so calling this on a filled object merges
             * values into it.
             */
            public Data fullFromSoup (Map<String, Object> soup)
            {
                if (soup.containsKey("AlgorithmKey"))
                {
                    algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                }

                if (soup.containsKey("fillKey"))
                {
                    fillKey = ((PacketSection) soup.get("fillKey")).getBytes();
                }

                if (soup.containsKey("privateKeyTag"))
                {
                    privateKeyTag = ((PacketSection) soup.get("privateKeyTag")).getBytes();
                }

                if (soup.containsKey("privateKeyLength"))
                {
                    privateKeyLength = ((PacketSection) soup.get("privateKeyLength")).getBytes();
                }

                if (soup.containsKey("privateKey"))
                {
                    privateKey = ((PacketSection) soup.get("privateKey")).getBytes();
                }

                if (soup.containsKey("dataLength"))
                {
                    dataLength = ((PacketSection) soup.get("dataLength")).getBytes();
                }

                if (soup.containsKey("infoData"))
                {
                    infoData = ((PacketSection) soup.get("infoData")).getBytes();
                }

                return this;
            }
        }


        /**
         * Envelope fields for the request. command is given a default by both toSoup and
         * fullFromSoup when no explicit value exists.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private Data data=null;

        public byte[] getLengthAsBin ()
        {
            return length;
        }

        public String getLengthAsStr ()
        {
            if (length==null)
            {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex ()
        {
            if (length==null)
            {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public Req setLength (byte[] bytes)
        {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin ()
        {
            return header;
        }

        public String getHeaderAsStr ()
        {
            if (header==null)
            {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex ()
        {
            if (header==null)
            {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public Req setHeader (byte[] bytes)
        {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin ()
        {
            return command;
        }

        public String getCommandAsStr ()
        {
            if (command==null)
            {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex ()
        {
            if (command==null)
            {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Req setCommand (byte[] bytes)
        {
            command = bytes;
            return this;
        }

        /**
         * Replaces any existing payload with a fresh, empty Data attached to this Req. Earlier
         * Data contents are dropped, so calling this twice loses whatever was set on the first
         * one.
         */
        public Data buildData ()
        {
            return (data = new Data(this));
        }

        /**
         * Creates a Data that is not stored in this Req. getData and toSoup do not see it, and
         * this class has no setter to attach it later.
         */
        public Data newDataBuilder ()
        {
            return new Data(this);
        }

        public Data getData ()
        {
            return data;
        }

        /**
         * Produces the request map, with the payload nested under "data" as its own map from
         * Data.toSoup. It is left out when no payload was built or parsed.
         */
        public Map<String, Object> toSoup()
        {
            Map<String, Object> soup = new HashMap<>();

            if (length!=null)
            {
                soup.put("length", length);
            }

            if (header!=null)
            {
                soup.put("header", header);
            }

            // The fixed default is put in first and then replaced when command is set, so the map
            // always holds a "command" entry.
            soup.put("command", Util.hexString2Bytes("3739"));
            if (command!=null)
            {
                soup.put("command", command);
            }

            if (data!=null)
            {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Unlike Data.fullFromSoup, this always resets command: it becomes the default first and
         * is then overwritten only if the soup has "command". As a result, an earlier setCommand
         * value is lost when the soup lacks that key.
         */
        public Req fullFromSoup (Map<String, Object> soup)
        {
            if (soup.containsKey("length"))
            {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header"))
            {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            command = Util.hexString2Bytes("3739");
            if (soup.containsKey("command"))
            {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data"))
            {
                // Builds a new Data each time, replacing any existing payload. The value is cast
                // to a map without a check, so a non-map value fails with ClassCastException.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
    }

    /**
     * Reply message. It mirrors Req, with its own payload fields and a different default command.
     */
    public static class Res
    {
        public static class Data
        {
            /**
             * Nine error codes, each two bytes long. Declaration order matches
             * getErrorOptionIndex, so an error whose hex is "3130" is OPV密钥奇偶校验错误 at index 4, and
             * "3830" is the last constant at index 8.
             */
            public enum ErrorOptions
            {
                OPV无错误((Util.hexString2Bytes("3030"))),
                OPV私钥格式不对((Util.hexString2Bytes("3034"))),
                OPV无效的算法标识((Util.hexString2Bytes("3036"))),
                OPV无效的附加标识((Util.hexString2Bytes("3037"))),
                OPV密钥奇偶校验错误((Util.hexString2Bytes("3130"))),
                OPV输入数据错((Util.hexString2Bytes("3135"))),
                OPVDSP错误((Util.hexString2Bytes("3437"))),
                OPV密钥块长度错误((Util.hexString2Bytes("3736"))),
                OPV输入数据长度错误((Util.hexString2Bytes("3830")));

                private byte[] bin;

                ErrorOptions (byte[] bin)
                {
                    this.bin = bin;
                }

                public byte[] getBin ()
                {
                    return bin;
                }
            }


            /**
             * All null until set or parsed. toSoup skips the null ones, and fullFromSoup
             * overwrites only the keys present.
             */
            private byte[] error=null;
            private byte[] dataLen=null;
            private byte[] cipherData=null;
            private Res wrapper=null;

            public Data (Res wrapper)
            {
                this.wrapper = wrapper;
            }

            public byte[] getErrorAsBin ()
            {
                return error;
            }

            public String getErrorAsStr ()
            {
                if (error==null)
                {
                    return null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex ()
            {
                if (error==null)
                {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            /**
             * Any byte array is accepted. Values outside ErrorOptions are stored as they are and
             * only show up as null from getErrorCn and getErrorOptionIndex.
             */
            public Data setError (byte[] bytes)
            {
                error = bytes;
                return this;
            }

            /**
             * Checks the whole-array hex string against each known code in turn and returns the
             * matching label text. An unknown code, a code of a different length, or a null field
             * returns null.
             */
            public String getErrorCn ()
            {
                if (error==null)
                {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error)))
                {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(error)))
                {
                    return "私钥格式不对";
                }
                if ("3036".equals(Util.bytes2HexString(error)))
                {
                    return "无效的算法标识";
                }
                if ("3037".equals(Util.bytes2HexString(error)))
                {
                    return "无效的附加标识";
                }
                if ("3130".equals(Util.bytes2HexString(error)))
                {
                    return "密钥奇偶校验错误";
                }
                if ("3135".equals(Util.bytes2HexString(error)))
                {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(error)))
                {
                    return "DSP 错误";
                }
                if ("3736".equals(Util.bytes2HexString(error)))
                {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(error)))
                {
                    return "输入数据长度错误";
                }
                return null;
            }

            /**
             * The index runs from 0 to 8 in the same order as ErrorOptions. For example, hex
             * "3036" returns 2. An unmatched code returns null, which toSoup then stores under
             * "error$option".
             */
            public Integer getErrorOptionIndex ()
            {
                if (error==null)
                {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(error)))
                {
                    return 0;
                }
                if ("3034".equals(Util.bytes2HexString(error)))
                {
                    return 1;
                }
                if ("3036".equals(Util.bytes2HexString(error)))
                {
                    return 2;
                }
                if ("3037".equals(Util.bytes2HexString(error)))
                {
                    return 3;
                }
                if ("3130".equals(Util.bytes2HexString(error)))
                {
                    return 4;
                }
                if ("3135".equals(Util.bytes2HexString(error)))
                {
                    return 5;
                }
                if ("3437".equals(Util.bytes2HexString(error)))
                {
                    return 6;
                }
                if ("3736".equals(Util.bytes2HexString(error)))
                {
                    return 7;
                }
                if ("3830".equals(Util.bytes2HexString(error)))
                {
                    return 8;
                }
                return null;
            }

            public byte[] getDataLenAsBin ()
            {
                return dataLen;
            }

            public String getDataLenAsStr ()
            {
                if (dataLen==null)
                {
                    return null;
                }
                return Arrays.toString(dataLen);
            }

            public String getDataLenAsHex ()
            {
                if (dataLen==null)
                {
                    return null;
                }
                return Util.bytes2HexString(dataLen);
            }

            public Data setDataLen (byte[] bytes)
            {
                dataLen = bytes;
                return this;
            }

            public byte[] getCipherDataAsBin ()
            {
                return cipherData;
            }

            public String getCipherDataAsStr ()
            {
                if (cipherData==null)
                {
                    return null;
                }
                return Arrays.toString(cipherData);
            }

            public String getCipherDataAsHex ()
            {
                if (cipherData==null)
                {
                    return null;
                }
                return Util.bytes2HexString(cipherData);
            }

            public Data setCipherData (byte[] bytes)
            {
                cipherData = bytes;
                return this;
            }

            /**
             * Returns the owning Res so that a setter chain started by buildData can carry on with
             * the envelope setters.
             */
            public Res closeBuilding ()
            {
                return wrapper;
            }

            /**
             * Writes the raw error bytes together with their option index, which may be null, and
             * adds dataLen and cipherData only when they are set. The arrays are put in without
             * copying.
             */
            public Map<String, Object> toSoup()
            {
                Map<String, Object> soup = new HashMap<>();

                if (error!=null)
                {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (dataLen!=null)
                {
                    soup.put("dataLen", dataLen);
                }

                if (cipherData!=null)
                {
                    soup.put("cipherData", cipherData);
                }

                return soup;
            }

            /**
             * Uses the same PacketSection contract as the request payload. Keys that are absent
             * leave fields unchanged, and "error$option" is not read back.
             */
            public Data fullFromSoup (Map<String, Object> soup)
            {
                if (soup.containsKey("error"))
                {
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                if (soup.containsKey("dataLen"))
                {
                    dataLen = ((PacketSection) soup.get("dataLen")).getBytes();
                }

                if (soup.containsKey("cipherData"))
                {
                    cipherData = ((PacketSection) soup.get("cipherData")).getBytes();
                }

                return this;
            }
        }


        /**
         * Envelope fields for the reply. They behave the same way as the request's fields, except
         * that the default command value differs.
         */
        private byte[] length=null;
        private byte[] header=null;
        private byte[] command=null;
        private Data data=null;

        public byte[] getLengthAsBin ()
        {
            return length;
        }

        public String getLengthAsStr ()
        {
            if (length==null)
            {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex ()
        {
            if (length==null)
            {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public Res setLength (byte[] bytes)
        {
            length = bytes;
            return this;
        }

        public byte[] getHeaderAsBin ()
        {
            return header;
        }

        public String getHeaderAsStr ()
        {
            if (header==null)
            {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex ()
        {
            if (header==null)
            {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public Res setHeader (byte[] bytes)
        {
            header = bytes;
            return this;
        }

        public byte[] getCommandAsBin ()
        {
            return command;
        }

        public String getCommandAsStr ()
        {
            if (command==null)
            {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex ()
        {
            if (command==null)
            {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Res setCommand (byte[] bytes)
        {
            command = bytes;
            return this;
        }

        /**
         * Attaches a new, empty Data and drops any earlier payload, whether it was built or
         * parsed.
         */
        public Data buildData ()
        {
            return (data = new Data(this));
        }

        /**
         * The returned Data is detached: getData and toSoup keep using the previously attached
         * payload, or none.
         */
        public Data newDataBuilder ()
        {
            return new Data(this);
        }

        public Data getData ()
        {
            return data;
        }

        /**
         * Same layout as Req.toSoup. The error, length and cipher entries go into the nested
         * "data" map only when a payload is attached.
         */
        public Map<String, Object> toSoup()
        {
            Map<String, Object> soup = new HashMap<>();

            if (length!=null)
            {
                soup.put("length", length);
            }

            if (header!=null)
            {
                soup.put("header", header);
            }

            // This default for the reply is written first so that the map always holds "command".
            // An explicit command set on this object replaces it.
            soup.put("command", Util.hexString2Bytes("3741"));
            if (command!=null)
            {
                soup.put("command", command);
            }

            if (data!=null)
            {
                soup.put("data", data.toSoup());
            }

            return soup;
        }

        /**
         * Envelope values must be PacketSection instances and "data" must be a map of them. Any
         * other type fails with ClassCastException.
         */
        public Res fullFromSoup (Map<String, Object> soup)
        {
            if (soup.containsKey("length"))
            {
                length = ((PacketSection) soup.get("length")).getBytes();
            }

            if (soup.containsKey("header"))
            {
                header = ((PacketSection) soup.get("header")).getBytes();
            }

            // The reply default is restored before reading, so parsing a soup without "command"
            // discards any command set earlier.
            command = Util.hexString2Bytes("3741");
            if (soup.containsKey("command"))
            {
                command = ((PacketSection) soup.get("command")).getBytes();
            }

            if (soup.containsKey("data"))
            {
                // A fresh Data replaces the current payload. The nested map is cast without a
                // check and must follow the Res.Data key names.
                data = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
            }

            return this;
        }
    }

}
