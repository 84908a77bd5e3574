/*
 * Describes two message shapes, Req and Res, each as byte-array fields, and converts them to and
 * from string-keyed maps called soups. Each shape carries length, header and command, plus a
 * nested Data with its own fields. Data holds a reference back to the object that made it, so a
 * setter chain can end in closeBuilding and continue on that owner. toSoup writes only non-null
 * fields and nests the Data map under "data". fullFromSoup reads PacketSection values under the
 * same keys. The command and tailSep keys fall back to fixed byte defaults when nothing overrides
 * them.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the nested Req and Res classes; it has no state of its own.
 */
public class DTO99 {

    /**
     * Every field starts null, and every setter returns this so calls can be chained; nothing is
     * validated or derived, so length is whatever the caller stores.
     */
    public static class Req {

        /**
         * A fresh Data holds only its owner reference; each byte field stays null until a setter
         * or fullFromSoup fills it.
         */
        public static class Data {

            /**
             * Stored as given and never compared with the actual size of certiContent.
             */
            private byte[] certiContentLen = null;
            private byte[] certiContent = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Set once in the constructor and used only by closeBuilding, to hand control back to
             * the owner.
             */
            private Req wrapper = null;

            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }

            /**
             * Returns the held array itself, so changes made by the caller through this reference
             * show up in later soups.
             */
            public byte[] getCertiContentLenAsBin() {
                return certiContentLen;
            }

            /**
             * Arrays.toString prints each signed byte in decimal, so the bytes 0x01 and 0xFF give
             * "[1, -1]"; a null field gives null, not "null".
             */
            public String getCertiContentLenAsStr() {
                if (certiContentLen == null) return null;
                return Arrays.toString(certiContentLen);
            }

            /**
             * Hex text comes from Util.bytes2HexString; a null field returns null before that call
             * is reached.
             */
            public String getCertiContentLenAsHex() {
                if (certiContentLen == null) return null;
                return Util.bytes2HexString(certiContentLen);
            }

            /**
             * Keeps the caller's array reference without copying it; passing null clears the
             * field, so toSoup leaves the key out.
             */
            public Data setCertiContentLen(byte[] bytes) {
                certiContentLen = bytes;
                return this;
            }

            public byte[] getCertiContentAsBin() {
                return certiContent;
            }

            public String getCertiContentAsStr() {
                if (certiContent == null) return null;
                return Arrays.toString(certiContent);
            }

            public String getCertiContentAsHex() {
                if (certiContent == null) return null;
                return Util.bytes2HexString(certiContent);
            }

            public Data setCertiContent(byte[] bytes) {
                certiContent = bytes;
                return this;
            }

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
                tailSep = bytes;
                return this;
            }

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
                tail = bytes;
                return this;
            }

            /**
             * 使用此方法结束对对象Data的成员初始化
             * @return 对象Data自身的宿主对象的引用
             */
            public Req closeBuilding() {
                // The Data is attached to its owner only if buildData made it; one from
                // newDataBuilder still returns the owner but does not appear in its soup.
                return wrapper;
            }   

            /**
             * A new HashMap is built on every call, so its iteration order is unspecified and the
             * map may be changed freely by the caller.
             */
            public Map<String, Object> toSoup() {
                Map<java.lang.String,java.lang.Object> soup = new HashMap<>() ;

                // Absent fields are left out of the map entirely, not stored as null values.
                if (certiContentLen != null) {
                    soup.put("certiContentLen", certiContentLen);
                }

                if (certiContent != null) {
                    soup.put("certiContent", certiContent);
                }

                // The default is written first so the tailSep key is always present; the override
                // just below replaces it when the field is set.
                soup.put("tailSep", Util.hexString2Bytes("3139"));

                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }
        
                return soup;
            }   

            /**
             * Each present key must map to a PacketSection, or the cast throws ClassCastException;
             * a key present with a null value throws NullPointerException at getBytes.
             */
            public Data fullFromSoup(Map<java.lang.String,java.lang.Object> soup) {

                // When a key is missing the field keeps its earlier value, so calling this on a
                // used Data can mix old and new fields.
                if (soup.containsKey("certiContentLen")) {
                    certiContentLen = ((PacketSection)soup.get("certiContentLen")).getBytes();
                }

                if (soup.containsKey("certiContent")) {
                    certiContent = ((PacketSection)soup.get("certiContent")).getBytes();
                }

                // Unlike the other fields, tailSep is reset on every call: it becomes the default
                // bytes unless the soup supplies its own.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
        
                return this;
            }

        }

        /**
         * Same chaining contract as Data: null until set, stored by reference, and returned as the
         * same array by the AsBin getter.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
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
            length = bytes;
            return this;
        }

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
            header = bytes;
            return this;
        }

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
            command = bytes;
            return this;
        }

        /**
         * 创建新的Data对象并替换当前持有的Data对象
         * @return Data的引用
         */
        public Data buildData() {
            // Replaces any earlier Data; the old one and its fields drop out of this Req's toSoup.
            return this.data = new Data(this);
        }

        /**
         * 创建新的Data对象，不替换当前持有的Data对象
         * @return 新生的Data的引用
         */
        public Data newDataBuilder() {
            // The returned Data is not stored here, so getData and toSoup ignore it until it is
            // attached some other way; this class has no such step.
            return new Data(this);
        }

        /**
         * Null until buildData or a fullFromSoup whose soup has a "data" key.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Byte fields go in as raw byte[] values, while the Data fields go in as a nested map; the
         * result mirrors the key layout fullFromSoup reads.
         */
        public Map<String, Object> toSoup() {
            Map<String,Object> soup = new HashMap<>() ;

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // The command key is always present: the Req default from Util.hexString2Bytes("3939")
            // unless the command field is set.
            soup.put("command", Util.hexString2Bytes("3939"));

            if (command != null) {
                soup.put("command", command);
            }

            // With no Data held, the "data" key is omitted rather than mapped to an empty map.
            if (data != null) {
                soup.put("data", data.toSoup());
            }
    
            return soup;
        }

        /**
         * The suppression covers the unchecked cast of the nested "data" value to
         * Map<String,Object>.
         */
        @SuppressWarnings("unchecked")
        public Req fullFromSoup(Map<java.lang.String,java.lang.Object> soup) {
            // Fields whose keys are missing keep their earlier values; command is the exception
            // and gets its default reset.
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }

            // Req falls back to the bytes for "3939", mirroring toSoup, so reading and writing
            // agree on the default.
            command = Util.hexString2Bytes("3939");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }

            // A new Data is built for each call, so any earlier Data, including one from
            // buildData, is dropped when the soup has "data".
            if (soup.containsKey("data")) {
                data = (new Data(this)).fullFromSoup((Map<java.lang.String,java.lang.Object>)soup.get("data"));
            }
    
            return this;
        }
    }

    /**
     * Same structure and rules as Req; its Data has more fields and an error code with a listed
     * option, and its command default differs.
     */
    public static class Res {

        /**
         * Fields start null; closeBuilding returns the owning Res for further chaining.
         */
        public static class Data {

            /**
             * Lists the known error values; each constant keeps its byte form, and its ordinal is
             * what getErrorOptionIndex reports.
             */
            public enum ErrorOptions {
                /**
                 * The only constant, at ordinal 0, holding the bytes that Util.hexString2Bytes
                 * makes from "3030".
                 */
                OPV无错误(Util.hexString2Bytes("3030"));

                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return this.bin;
                }
            }

            /**
             * Unlike the other fields, error has two extra readers: getErrorCn and
             * getErrorOptionIndex.
             */
            private byte[] error = null;
            private byte[] equipType = null;
            private byte[] equipNo = null;
            private byte[] authenCodeLen = null;
            private byte[] authenCode = null;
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
             * Compares the hex text of error with "3030"; a match gives "无错误", and any other
             * value, or a null field, gives null.
             */
            public String getErrorCn() {
                if (error == null) return null;

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return "无错误";
                }
                return null;
            }

            /**
             * Returns 0, the ordinal of OPV无错误, when the hex text is "3030"; every other value
             * returns null because no other option is listed.
             */
            public Integer getErrorOptionIndex() {
                if (error == null) return null;

                if ("3030".equals(Util.bytes2HexString(error))) {
                    return 0;
                }
                return null;
            }

            public byte[] getEquipTypeAsBin() {
                return equipType;
            }

            public String getEquipTypeAsStr() {
                if (equipType == null) return null;
                return Arrays.toString(equipType);
            }

            public String getEquipTypeAsHex() {
                if (equipType == null) return null;
                return Util.bytes2HexString(equipType);
            }

            public Data setEquipType(byte[] bytes) {
                equipType = bytes;
                return this;
            }

            public byte[] getEquipNoAsBin() {
                return equipNo;
            }

            public String getEquipNoAsStr() {
                if (equipNo == null) return null;
                return Arrays.toString(equipNo);
            }

            public String getEquipNoAsHex() {
                if (equipNo == null) return null;
                return Util.bytes2HexString(equipNo);
            }

            public Data setEquipNo(byte[] bytes) {
                equipNo = bytes;
                return this;
            }

            public byte[] getAuthenCodeLenAsBin() {
                return authenCodeLen;
            }

            public String getAuthenCodeLenAsStr() {
                if (authenCodeLen == null) return null;
                return Arrays.toString(authenCodeLen);
            }

            public String getAuthenCodeLenAsHex() {
                if (authenCodeLen == null) return null;
                return Util.bytes2HexString(authenCodeLen);
            }

            public Data setAuthenCodeLen(byte[] bytes) {
                authenCodeLen = bytes;
                return this;
            }

            public byte[] getAuthenCodeAsBin() {
                return authenCode;
            }

            public String getAuthenCodeAsStr() {
                if (authenCode == null) return null;
                return Arrays.toString(authenCode);
            }

            public String getAuthenCodeAsHex() {
                if (authenCode == null) return null;
                return Util.bytes2HexString(authenCode);
            }

            public Data setAuthenCode(byte[] bytes) {
                authenCode = bytes;
                return this;
            }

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
                tailSep = bytes;
                return this;
            }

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
                tail = bytes;
                return this;
            }

            /**
             * 使用此方法结束对对象Data的成员初始化
             * @return 对象Data自身的宿主对象的引用
             */
            public Res closeBuilding() {
                return wrapper;
            }   

            /**
             * Builds a new HashMap on each call; keys for null fields are skipped, except tailSep,
             * which always gets at least its default.
             */
            public Map<String, Object> toSoup() {
                Map<java.lang.String,java.lang.Object> soup = new HashMap<>() ;

                if (error != null) {
                    soup.put("error", error);
                    // Written together with error, so "error$option" exists exactly when "error"
                    // does; its value is null when the error bytes match no option.
                    soup.put("error$option", getErrorOptionIndex());
                }

                if (equipType != null) {
                    soup.put("equipType", equipType);
                }

                if (equipNo != null) {
                    soup.put("equipNo", equipNo);
                }

                if (authenCodeLen != null) {
                    soup.put("authenCodeLen", authenCodeLen);
                }

                if (authenCode != null) {
                    soup.put("authenCode", authenCode);
                }

                // Same default as Req.Data: put first, then replaced by the tailSep field when it
                // is non-null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));

                if (tailSep != null) {
                    soup.put("tailSep", tailSep);
                }

                if (tail != null) {
                    soup.put("tail", tail);
                }
        
                return soup;
            }   

            /**
             * Same rules as Req.Data: values must be PacketSection, absent keys leave fields as
             * they were, and tailSep resets to its default. No "error$option" key is read; the
             * option is always derived from error.
             */
            public Data fullFromSoup(Map<java.lang.String,java.lang.Object> soup) {
                if (soup.containsKey("error")) {
                    error = ((PacketSection)soup.get("error")).getBytes();
                }

                if (soup.containsKey("equipType")) {
                    equipType = ((PacketSection)soup.get("equipType")).getBytes();
                }

                if (soup.containsKey("equipNo")) {
                    equipNo = ((PacketSection)soup.get("equipNo")).getBytes();
                }

                if (soup.containsKey("authenCodeLen")) {
                    authenCodeLen = ((PacketSection)soup.get("authenCodeLen")).getBytes();
                }

                if (soup.containsKey("authenCode")) {
                    authenCode = ((PacketSection)soup.get("authenCode")).getBytes();
                }

                // The default is assigned before the key check, so a soup without tailSep still
                // leaves the bytes for "3139" in place.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    tail = ((PacketSection)soup.get("tail")).getBytes();
                }
        
                return this;
            }

        }

        /**
         * Res top-level fields, with the same null-until-set and by-reference behaviour as in Req.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        private Data data = null;

        public byte[] getLengthAsBin() {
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
            length = bytes;
            return this;
        }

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
            header = bytes;
            return this;
        }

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
            command = bytes;
            return this;
        }

        /**
         * 创建新的Data对象并替换当前持有的Data对象
         * @return Data的引用
         */
        public Data buildData() {
            // Replaces the held Data, the same as Req.buildData; newDataBuilder below leaves it
            // untouched.
            return this.data = new Data(this);
        }

        /**
         * 创建新的Data对象，不替换当前持有的Data对象
         * @return 新生的Data的引用
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Builds the map the same way Req.toSoup does; only the command default differs.
         */
        public Map<String, Object> toSoup() {
            Map<java.lang.String,java.lang.Object> soup = new HashMap<>() ;

            if (length != null) {
                soup.put("length", length);
            }

            if (header != null) {
                soup.put("header", header);
            }

            // The Res default command comes from "3941", not the "3939" that Req uses; the command
            // field replaces it when set.
            soup.put("command", Util.hexString2Bytes("3941"));

            if (command != null) {
                soup.put("command", command);
            }

            if (data != null) {
                soup.put("data", data.toSoup());
            }
    
            return soup;
        }

        /**
         * The unchecked cast on the nested "data" map is why the warning is suppressed here.
         */
        @SuppressWarnings("unchecked")
        public Res fullFromSoup(Map<java.lang.String,java.lang.Object> soup) {
            if (soup.containsKey("length")) {
                length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                header = ((PacketSection)soup.get("header")).getBytes();
            }

            // Reset to the Res default on every call before the soup is checked, so an earlier
            // setCommand does not survive a soup without "command".
            command = Util.hexString2Bytes("3941");
            if (soup.containsKey("command")) {
                command = ((PacketSection)soup.get("command")).getBytes();
            }

            // The nested map is read into a new Data owned by this Res, and that Data replaces the
            // held one.
            if (soup.containsKey("data")) {
                data = (new Data(this)).fullFromSoup((Map<java.lang.String,java.lang.Object>)soup.get("data"));
            }
    
            return this;
        }
    }
    
}
