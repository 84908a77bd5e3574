/*
 * Models one request and its response as mutable byte-array holders, and converts each to and from
 * a string-keyed map called a soup. Req and Res each hold length, header and command plus a nested
 * Data object, which can be filled by chaining: buildData() attaches a new Data, its setters
 * return it, and closeBuilding() returns the owning Req or Res. toSoup writes only non-null fields
 * and fills default bytes for the command, and also for tag and tailSep where the class has them.
 * fullFromSoup reads a map whose values are PacketSection objects and takes their bytes. In both
 * maps the data section is a nested map under the key "data".
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups the request (Req, default command bytes from hex "4D43") and the response (Res, default
 * command bytes from hex "4D44"), which share the same builder and soup layout.
 */
public class DTO4D43 {


    /**
     * Outer request frame: length, header and command are kept as raw bytes, and the body is
     * delegated to Data.
     */
    public static class Req {


        /**
         * Request body; each field is a raw byte array that stays null until set or read from a
         * soup, and a null field is left out of toSoup.
         */
        public static class Data {


            /**
             * Each constant keeps the bytes parsed from its hex code, and the declaration order
             * (index 0 for "31", 1 for "32") matches the numbers returned by getAlgOptionIndex.
             */
            public enum AlgOptions {


                OPV3DES(Util.hexString2Bytes("31")),


                OPVSM4(Util.hexString2Bytes("32")),



                ;

                /**
                 * getBin hands out this same array, so a caller that writes into it changes the
                 * constant for every later user.
                 */
                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }


            /**
             * Constants are declared in the order used by getTypeOptionIndex: "30" is 0 and "31"
             * is 1.
             */
            public enum TypeOptions {


                OPVZAK13DES认证密钥(Util.hexString2Bytes("30")),


                OPVZAK2SM4认证密钥(Util.hexString2Bytes("31")),



                ;

                private byte[] bin;

                TypeOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }




            /**
             * When null, toSoup writes the bytes of hex "50" under "tag", and fullFromSoup resets
             * it to those bytes before reading.
             */
            private byte[] tag = null;


            private byte[] alg = null;      // 算法


            private byte[] type = null;     // 密钥类型



            private byte[] full = null;


            private byte[] macLen = null;   // 数据MAC长度
            private byte[] key = null;      // 密钥数据
            private byte[] mAC = null;      // MAC
            private byte[] mACData = null;  // MAC数据


            /**
             * tailSep gets the bytes of hex "3139" as a default in both toSoup and fullFromSoup;
             * tail has no default and stays absent when null.
             */
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Owning request that closeBuilding returns; set once by the constructor.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }



            /**
             * Every field has the same three readers: AsBin returns the stored array itself (not a
             * copy), AsStr gives Arrays.toString in signed decimal (bytes {1, 2} give "[1, 2]"),
             * and AsHex formats through Util; the last two return null for a null field.
             */
            public byte[] getTagAsBin() {return tag;}
            public String getTagAsStr() {
                if (tag == null) return null;
                return Arrays.toString(tag);
            }

            public String getTagAsHex() {
                if (tag == null) return null;
                return Util.bytes2HexString(tag);
            }

            /**
             * Setters store the caller's array reference without copying and return this, so calls
             * can be chained before closeBuilding.
             */
            public Data setTag(byte[] bytes) {
                tag = bytes;
                return this;
            }





            public byte[] getAlgAsBin() {return alg;}
            public String getAlgAsStr() {
                if (alg == null) return null;
                return Arrays.toString(alg);
            }

            public String getAlgAsHex() {
                if (alg == null) return null;
                return Util.bytes2HexString(alg);
            }

            public Data setAlg(byte[] bytes) {
                alg = bytes;
                return this;
            }




            /**
             * Compares the hex form of alg with "31" and "32" and returns the matching algorithm
             * label; any other value, or null alg, gives null.
             */
            public String getAlgCn() {
                if (alg == null) return null;
                if ("31".equals(Util.bytes2HexString(alg))) return "3DES";
                if ("32".equals(Util.bytes2HexString(alg))) return "SM4";
                return null;
            }




            /**
             * Same comparison as getAlgCn, returning the position in AlgOptions; for example alg
             * holding the bytes of "32" gives 1, and an unlisted value gives null.
             */
            public Integer getAlgOptionIndex() {
                if (alg == null) return null;
                if ("31".equals(Util.bytes2HexString(alg))) return 0;
                if ("32".equals(Util.bytes2HexString(alg))) return 1;
                return null;
            }




            public byte[] getTypeAsBin() {return type;}
            public String getTypeAsStr() {
                if (type == null) return null;
                return Arrays.toString(type);
            }

            public String getTypeAsHex() {
                if (type == null) return null;
                return Util.bytes2HexString(type);
            }

            public Data setType(byte[] bytes) {
                type = bytes;
                return this;
            }




            /**
             * Maps hex "30" and "31" to the two key-type labels (the labels end with a space);
             * other values give null.
             */
            public String getTypeCn() {
                if (type == null) return null;
                if ("30".equals(Util.bytes2HexString(type))) return "ZAK1（3DES 认证密钥） ";
                if ("31".equals(Util.bytes2HexString(type))) return "ZAK2（SM4 认证密钥） ";
                return null;
            }




            /**
             * Position of the type in TypeOptions: hex "30" gives 0, hex "31" gives 1, anything
             * else null.
             */
            public Integer getTypeOptionIndex() {
                if (type == null) return null;
                if ("30".equals(Util.bytes2HexString(type))) return 0;
                if ("31".equals(Util.bytes2HexString(type))) return 1;
                return null;
            }




            public byte[] getFullAsBin() {return full;}
            public String getFullAsStr() {
                if (full == null) return null;
                return Arrays.toString(full);
            }

            public String getFullAsHex() {
                if (full == null) return null;
                return Util.bytes2HexString(full);
            }

            public Data setFull(byte[] bytes) {
                full = bytes;
                return this;
            }






            public byte[] getMacLenAsBin() {return macLen;}
            public String getMacLenAsStr() {
                if (macLen == null) return null;
                return Arrays.toString(macLen);
            }

            public String getMacLenAsHex() {
                if (macLen == null) return null;
                return Util.bytes2HexString(macLen);
            }

            public Data setMacLen(byte[] bytes) {
                macLen = bytes;
                return this;
            }








            public byte[] getKeyAsBin() {return key;}
            public String getKeyAsStr() {
                if (key == null) return null;
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null) return null;
                return Util.bytes2HexString(key);
            }

            public Data setKey(byte[] bytes) {
                key = bytes;
                return this;
            }






            public byte[] getMACAsBin() {return mAC;}
            public String getMACAsStr() {
                if (mAC == null) return null;
                return Arrays.toString(mAC);
            }

            public String getMACAsHex() {
                if (mAC == null) return null;
                return Util.bytes2HexString(mAC);
            }

            public Data setMAC(byte[] bytes) {
                mAC = bytes;
                return this;
            }






            public byte[] getMACDataAsBin() {return mACData;}
            public String getMACDataAsStr() {
                if (mACData == null) return null;
                return Arrays.toString(mACData);
            }

            public String getMACDataAsHex() {
                if (mACData == null) return null;
                return Util.bytes2HexString(mACData);
            }

            public Data setMACData(byte[] bytes) {
                mACData = bytes;
                return this;
            }

            public byte[] getTailSepAsBin() {return tailSep;}
            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            public byte[] getTailAsBin() {return tail;}
            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends the fluent chain by handing back the Req that created this Data.
             */
            public Req closeBuilding() {
                return wrapper;
            }

            /**
             * Builds a new HashMap on each call; values are the stored arrays themselves, plus
             * Integer option indexes under the "$option" keys.
             */
            @SuppressWarnings("Duplicates")
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // Default tag is written first so a set tag simply overwrites the same key.
                soup.put("tag", Util.hexString2Bytes("50"));
                if (tag != null) soup.put("tag", tag);
                if (alg != null) {
                    soup.put("alg", alg);
                    // The index can be null when alg holds an unlisted code; HashMap accepts the
                    // null value, so the key is still present.
                    soup.put("alg$option", getAlgOptionIndex());
                }
                if (type != null) {
                    soup.put("type", type);
                    soup.put("type$option", getTypeOptionIndex());
                }
                if (full != null) soup.put("full", full);
                if (macLen != null) soup.put("macLen", macLen);
                if (key != null) soup.put("key", key);
                // Map keys here are "MAC" and "MACData", not the field names; fullFromSoup reads
                // the same keys, so the two methods must change together.
                if (mAC != null) soup.put("MAC", mAC);
                if (mACData != null) soup.put("MACData", mACData);
                // Default tailSep precedes the override for the same reason as the tag default.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }


            /**
             * Expects every present value to be a PacketSection; a raw byte[], such as the maps
             * made by toSoup, fails the cast with ClassCastException.
             */
            @SuppressWarnings("Duplicates")
            public Data fullFromSoup(Map<String, Object> soup) {
                // tag and tailSep are reset to their defaults first, so an absent key yields the
                // default; other fields keep whatever value they already had when their key is
                // missing.
                tag = Util.hexString2Bytes("50");
                if (soup.containsKey("tag")) tag = ((PacketSection) soup.get("tag")).getBytes();
                if (soup.containsKey("alg")) alg = ((PacketSection) soup.get("alg")).getBytes();
                if (soup.containsKey("type")) type = ((PacketSection) soup.get("type")).getBytes();
                if (soup.containsKey("full")) full = ((PacketSection) soup.get("full")).getBytes();
                if (soup.containsKey("macLen")) macLen = ((PacketSection) soup.get("macLen")).getBytes();
                if (soup.containsKey("key")) key = ((PacketSection) soup.get("key")).getBytes();
                if (soup.containsKey("MAC")) mAC = ((PacketSection) soup.get("MAC")).getBytes();
                if (soup.containsKey("MACData")) mACData = ((PacketSection) soup.get("MACData")).getBytes();
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }




        /**
         * Frame fields of the request; data is only set by buildData or fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


        public byte[] getLengthAsBin() {return length;}
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }

        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
        }


        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }

        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }


        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }

        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Creates a Data bound to this request and also stores it, so it appears in toSoup;
         * calling it again discards the previous Data.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        /**
         * Creates a Data bound to this request without storing it; toSoup ignores it unless it is
         * attached some other way.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Returns the Data stored by buildData or fullFromSoup, or null if neither ran.
         */
        public Data getData() {
            return data;
        }


        /**
         * Frame map with default command bytes, followed by the body's own soup as a nested map.
         */
        @SuppressWarnings("Duplicates")
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // Default command goes in first and a set command replaces it under the same key.
            soup.put("command", Util.hexString2Bytes("4D43"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * Reads a map whose frame values are PacketSection objects and whose "data" value is
         * itself a map.
         */
        @SuppressWarnings("Duplicates")
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
            // command falls back to the bytes of hex "4D43" when the map has no "command" key,
            // while length and header keep their previous values.
            command = Util.hexString2Bytes("4D43");
            if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
            // A fresh Data always replaces any existing one; the cast to Map is unchecked, so a
            // value of another type fails here at runtime.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }
    }


    /**
     * Response frame with the same structure as Req, but its command default is hex "4D44" and its
     * body carries an error code.
     */
    public static class Res {


        /**
         * Response body: an error code plus tailSep and tail, with no tag field and no tag
         * default.
         */
        public static class Data {


            /**
             * Constant order matches getErrorOptionIndex, from "3030" at 0 to "3830" at 8, for
             * nine codes.
             */
            public enum ErrorOptions {


                OPV无错误(Util.hexString2Bytes("3030")),


                OPVMAC校验错(Util.hexString2Bytes("3031")),


                OPVTAK奇偶校验错(Util.hexString2Bytes("3130")),


                OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),


                OPVLMK错误报告给管理员(Util.hexString2Bytes("3133")),


                OPV输入数据错(Util.hexString2Bytes("3135")),


                OPV无效的用户存储索引(Util.hexString2Bytes("3231")),


                OPV密钥方案错误(Util.hexString2Bytes("3236")),


                OPV输入数据长度错误(Util.hexString2Bytes("3830")),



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
             * Raw error code bytes; getErrorCn and getErrorOptionIndex interpret them by their hex
             * form.
             */
            private byte[] error = null;



            private byte[] tailSep = null;
            private byte[] tail = null;

            private Res wrapper = null;

            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }




            public byte[] getErrorAsBin() {return error;}
            public String getErrorAsStr() {
                if (error == null) return null;
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null) return null;
                return Util.bytes2HexString(error);
            }

            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }




            /**
             * Checks the hex form of error against the nine listed codes and returns the matching
             * label; an unlisted code or a null error returns null.
             */
            public String getErrorCn() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                if ("3031".equals(Util.bytes2HexString(error))) return "MAC校验错";
                if ("3130".equals(Util.bytes2HexString(error))) return "TAK奇偶校验错";
                if ("3132".equals(Util.bytes2HexString(error))) return "用户存储区没有装载密钥";
                if ("3133".equals(Util.bytes2HexString(error))) return "LMK错误；报告给管理员";
                if ("3135".equals(Util.bytes2HexString(error))) return "输入数据错";
                if ("3231".equals(Util.bytes2HexString(error))) return "无效的用户存储索引";
                if ("3236".equals(Util.bytes2HexString(error))) return "密钥方案错误";
                if ("3830".equals(Util.bytes2HexString(error))) return "输入数据长度错误";
                return null;
            }




            /**
             * Returns the ErrorOptions position for the hex code; for example "3130" gives 2, and
             * an unlisted code gives null.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;
                if ("3030".equals(Util.bytes2HexString(error))) return 0;
                if ("3031".equals(Util.bytes2HexString(error))) return 1;
                if ("3130".equals(Util.bytes2HexString(error))) return 2;
                if ("3132".equals(Util.bytes2HexString(error))) return 3;
                if ("3133".equals(Util.bytes2HexString(error))) return 4;
                if ("3135".equals(Util.bytes2HexString(error))) return 5;
                if ("3231".equals(Util.bytes2HexString(error))) return 6;
                if ("3236".equals(Util.bytes2HexString(error))) return 7;
                if ("3830".equals(Util.bytes2HexString(error))) return 8;
                return null;
            }







            public byte[] getTailSepAsBin() {return tailSep;}
            public String getTailSepAsStr() {
                if (tailSep == null) return null;
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) return null;
                return Util.bytes2HexString(tailSep);
            }

            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }






            public byte[] getTailAsBin() {return tail;}
            public String getTailAsStr() {
                if (tail == null) return null;
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) return null;
                return Util.bytes2HexString(tail);
            }

            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Ends the fluent chain by returning the owning Res.
             */
            public Res closeBuilding() {
                return wrapper;
            }

            /**
             * Writes error with its option index (null for an unlisted code), then tailSep with
             * its default, then tail if set.
             */
            @SuppressWarnings("Duplicates")
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    soup.put("error$option", getErrorOptionIndex());
                }
                // Default tailSep is the same hex "3139" used by the request body, and a set
                // tailSep overwrites it.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }

            /**
             * Same PacketSection precondition as the request body; error and tail keep their old
             * values when their keys are absent, while tailSep is reset to the default.
             */
            @SuppressWarnings("Duplicates")
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) error = ((PacketSection) soup.get("error")).getBytes();
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection) soup.get("tail")).getBytes();
                return this;
            }
        }



        /**
         * Frame fields of the response, filled by the setters or by fullFromSoup.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;


        public byte[] getLengthAsBin() {return length;}
        public String getLengthAsStr() {
            if (length == null) return null;
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) return null;
            return Util.bytes2HexString(length);
        }

        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
        }


        public byte[] getHeaderAsBin() {return header;}
        public String getHeaderAsStr() {
            if (header == null) return null;
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) return null;
            return Util.bytes2HexString(header);
        }

        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
        }


        public byte[] getCommandAsBin() {return command;}
        public String getCommandAsStr() {
            if (command == null) return null;
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) return null;
            return Util.bytes2HexString(command);
        }

        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * Attaches a new Data to this response and replaces any earlier one.
         */
        public Data buildData() {
            data = new Data(this);
            return data;
        }

        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return data;
        }


        /**
         * Same layout as Req.toSoup, with the response's own default command.
         */
        @SuppressWarnings("Duplicates")
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // Response default command differs from the request's "4D43", so a soup with no
            // command key is told apart by this default.
            soup.put("command", Util.hexString2Bytes("4D44"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        @SuppressWarnings("Duplicates")
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) length = ((PacketSection) soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection) soup.get("header")).getBytes();
            // Defaults to hex "4D44" unless the map supplies "command".
            command = Util.hexString2Bytes("4D44");
            if (soup.containsKey("command")) command = ((PacketSection) soup.get("command")).getBytes();
            // Always builds a new Data from the nested map, replacing any Data attached earlier.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            return this;
        }
    }
}
