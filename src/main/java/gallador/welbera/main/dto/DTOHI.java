package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Protocol: HI</p>
 */
public class DTOHI {
    /**
     * Response side of HI. Fields are raw bytes that stay null until set, except where toSoup and
     * fullFromSoup supply a default command or tailSep.
     */
    public static class Res {
        public static class Data {
            public static enum ErrorOptions {
                /**
                 * Declaration order defines the indexes returned by getErrorOptionIndex.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV系统调用错误(Util.hexString2Bytes("3733"));
                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                /**
                 * Returns the constant's own array. Writing into it changes the option for every
                 * user.
                 */
                public byte[] getBin() { return bin; }
            }

            /**
             * Setters keep the caller's array itself, so later changes to that array show through
             * the getters and toSoup.
             */
            private byte[] error = null;
                // valid range: 
                    // ErrorOptions.OPV无错误.getBin()
                    // ErrorOptions.OPV系统调用错误.getBin()
            private byte[] cpu = null;
            private byte[] mem = null;
            private byte[] disk = null;
            private byte[] tailSep = null;
                // default value: 3139
            private byte[] tail = null;
            private Res wrapper = null;

            /**
             * The wrapper is only handed back by closeBuilding. The constructor does not attach
             * this Data to it.
             */
            public Data(Res wrapper) { this.wrapper = wrapper; }

            /**
             * <p>Get error</p>
             * <p>binary form error has been defined in enum, see {@link ErrorOptions}</p>
             *
             * @return may null for not been setted
             */
            public byte[] getErrorAsBin() { return error; }
            /**
             * <p>Get error</p>
             * <p>string form error has been defined in enum, see {@link ErrorOptions}</p>
             *
             * @return may null for not been setted
             */
            public String getErrorAsStr() { if (error == null) return null; else return Arrays.toString(error); }
            /**
             * <p>Get error</p>
             * <p>hex form error has been defined in enum, see {@link ErrorOptions}</p>
             *
             * @return may null for not been setted
             */
            public String getErrorAsHex() { if (error == null) return null; else return Util.bytes2HexString(error); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setError(byte[] bytes) { error = bytes; return this; }
            /**
             * <p>Gets chinese explanation of error defined in {@link ErrorOptions}</p>
             *
             * @return may null for not been setted
             */
            public String getErrorCn() {
                // Unknown bytes return null, the same as an unset error. The hex literals here
                // must match the ones passed to ErrorOptions.
                if (error == null) return null;
                else if ("3030".equals(Util.bytes2HexString(error))) return "无错误";
                else if ("3733".equals(Util.bytes2HexString(error))) return "系统调用错误";
                else return null;
            }
            /**
             * <p>Gets option index of error defined in {@link ErrorOptions}.</p>
             * <p>This method uses zero-based indexing.</p>
             *
             * @return null for not been setted
             */
            public Integer getErrorOptionIndex() {
                // Arrays compare by identity, so the bytes are matched through their hex text. The
                // indexes follow the declaration order of ErrorOptions and must be kept in step
                // with it and with getErrorCn. Unknown bytes return null, the same as an unset
                // error, so callers cannot tell the two apart.
                if (error == null) return null;
                else if ("3030".equals(Util.bytes2HexString(error))) return 0;
                else if ("3733".equals(Util.bytes2HexString(error))) return 1;
                else return null;
            }

            /**
             * <p>Get cpu</p>
             *
             * @return may null for not been setted
             */
            public byte[] getCpuAsBin() { return cpu; }
            /**
             * <p>Get cpu</p>
             *
             * @return may null for not been setted
             */
            public String getCpuAsStr() { if (cpu == null) return null; else return Arrays.toString(cpu); }
            /**
             * <p>Get cpu</p>
             *
             * @return may null for not been setted
             */
            public String getCpuAsHex() { if (cpu == null) return null; else return Util.bytes2HexString(cpu); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setCpu(byte[] bytes) { cpu = bytes; return this; }

            /**
             * <p>Get mem</p>
             *
             * @return may null for not been setted
             */
            public byte[] getMemAsBin() { return mem; }
            /**
             * <p>Get mem</p>
             *
             * @return may null for not been setted
             */
            public String getMemAsStr() { if (mem == null) return null; else return Arrays.toString(mem); }
            /**
             * <p>Get mem</p>
             *
             * @return may null for not been setted
             */
            public String getMemAsHex() { if (mem == null) return null; else return Util.bytes2HexString(mem); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setMem(byte[] bytes) { mem = bytes; return this; }

            /**
             * <p>Get disk</p>
             *
             * @return may null for not been setted
             */
            public byte[] getDiskAsBin() { return disk; }
            /**
             * <p>Get disk</p>
             *
             * @return may null for not been setted
             */
            public String getDiskAsStr() { if (disk == null) return null; else return Arrays.toString(disk); }
            /**
             * <p>Get disk</p>
             *
             * @return may null for not been setted
             */
            public String getDiskAsHex() { if (disk == null) return null; else return Util.bytes2HexString(disk); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setDisk(byte[] bytes) { disk = bytes; return this; }

            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public byte[] getTailSepAsBin() { return tailSep; }
            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public String getTailSepAsStr() { if (tailSep == null) return null; else return Arrays.toString(tailSep); }
            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public String getTailSepAsHex() { if (tailSep == null) return null; else return Util.bytes2HexString(tailSep); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setTailSep(byte[] bytes) { tailSep = bytes; return this; }

            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public byte[] getTailAsBin() { return tail; }
            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public String getTailAsStr() { if (tail == null) return null; else return Arrays.toString(tail); }
            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public String getTailAsHex() { if (tail == null) return null; else return Util.bytes2HexString(tail); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setTail(byte[] bytes) { tail = bytes; return this; }
            /**
             * <p>Marks end of current building.</p>
             *
             * @return {@link Res}
             */
            public Res closeBuilding() { return wrapper; }

            /**
             * <p>Dumps into soup, which is a map containing all setted fields.</p>
             *
             * @return soup
             */
            public Map<String, Object> toSoup() {
                // Only non-null fields are added, apart from tailSep, which is always present.
                Map<String, Object> soup = new HashMap<>();
                if (error != null) {
                    soup.put("error", error);
                    // The key is always written alongside "error", but its value is null when the
                    // bytes match neither option.
                    soup.put("error$option", this.getErrorOptionIndex());
                }
                if (cpu != null) soup.put("cpu", cpu);
                if (mem != null) soup.put("mem", mem);
                if (disk != null) soup.put("disk", disk);
                // The default goes in first and a set tailSep overwrites it, so "tailSep" is
                // always in the soup even when the field is null. Swapping these two lines would
                // make the default clobber a set value. The field itself stays null.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }

            /**
             * <p>Fills all fields according soup.</p>
             *
             * @param soup
             * @return {@link Data}
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                // Each value present must be a PacketSection, or the cast throws
                // ClassCastException. A key mapped to null throws NullPointerException. Fields
                // whose keys are absent keep their current values.
                if (soup.containsKey("error")) error = ((PacketSection)soup.get("error")).getBytes();
                if (soup.containsKey("cpu")) cpu = ((PacketSection)soup.get("cpu")).getBytes();
                if (soup.containsKey("mem")) mem = ((PacketSection)soup.get("mem")).getBytes();
                if (soup.containsKey("disk")) disk = ((PacketSection)soup.get("disk")).getBytes();
                // The default is written before the soup is read, so a tailSep set earlier is
                // replaced by the default whenever the soup has no "tailSep" key. Every other
                // field keeps its earlier value when its key is absent.
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }

        /**
         * Length is stored as given. Nothing here derives it from the other fields.
         */
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
            // default value: 484A
        private Data data = null;
        public Res() {}

        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public byte[] getLengthAsBin() { return length; }
        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public String getLengthAsStr() { if (length == null) return null; else return Arrays.toString(length); }
        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public String getLengthAsHex() { if (length == null) return null; else return Util.bytes2HexString(length); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Res} for chain calling
         */
        public Res setLength(byte[] bytes) { length = bytes; return this; }

        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public byte[] getHeaderAsBin() { return header; }
        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public String getHeaderAsStr() { if (header == null) return null; else return Arrays.toString(header); }
        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public String getHeaderAsHex() { if (header == null) return null; else return Util.bytes2HexString(header); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Res} for chain calling
         */
        public Res setHeader(byte[] bytes) { header = bytes; return this; }

        /**
         * <p>Get command</p>
         * <br/><p>default value: 484A</p>
         *
         * @return may null for not been setted
         */
        public byte[] getCommandAsBin() { return command; }
        /**
         * <p>Get command</p>
         * <br/><p>default value: 484A</p>
         *
         * @return may null for not been setted
         */
        public String getCommandAsStr() { if (command == null) return null; else return Arrays.toString(command); }
        /**
         * <p>Get command</p>
         * <br/><p>default value: 484A</p>
         *
         * @return may null for not been setted
         */
        public String getCommandAsHex() { if (command == null) return null; else return Util.bytes2HexString(command); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Res} for chain calling
         */
        public Res setCommand(byte[] bytes) { command = bytes; return this; }

        /**
         * Replaces any existing Data with a new one and attaches it, so toSoup includes it.
         */
        public Data buildData() { data = new Data(this); return data; }
        /**
         * The returned Data is not stored here. toSoup and getData ignore it, and its
         * closeBuilding only returns this Res.
         */
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }

        /**
         * <p>Dumps into soup, which is a map containing all setted fields.</p>
         *
         * @return soup
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // Like tailSep, "command" is always present in the soup: the default first, then a set
            // command overrides it. This Res default differs from the one Req uses.
            soup.put("command", Util.hexString2Bytes("484A"));
            if (command != null) soup.put("command", command);
            // Data is stored as a nested map produced by Data.toSoup, not as bytes. A null data
            // adds no "data" key.
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * <p>Fills all fields according soup.</p>
         *
         * @param soup
         * @return {@link Res}
         */
        public Res fullFromSoup(Map<String,Object> soup) {
            if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
            // A command set earlier is reset to the default when the soup has no "command" key.
            command = Util.hexString2Bytes("484A");
            if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
            // The "data" value must be a nested Map, not bytes; the cast is unchecked. A fresh
            // Data replaces any existing one. If the key is absent, the current data is kept.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }

    /**
     * Request side of HI. It has the same layout as Res, but with its own command default and no
     * status fields in Data.
     */
    public static class Req {
        public static class Data {
            private byte[] tailSep = null;
                // default value: 3139
            private byte[] tail = null;
            private Req wrapper = null;

            public Data(Req wrapper) { this.wrapper = wrapper; }

            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public byte[] getTailSepAsBin() { return tailSep; }
            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public String getTailSepAsStr() { if (tailSep == null) return null; else return Arrays.toString(tailSep); }
            /**
             * <p>Get tailSep</p>
             * <br/><p>default value: 3139</p>
             *
             * @return may null for not been setted
             */
            public String getTailSepAsHex() { if (tailSep == null) return null; else return Util.bytes2HexString(tailSep); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setTailSep(byte[] bytes) { tailSep = bytes; return this; }

            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public byte[] getTailAsBin() { return tail; }
            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public String getTailAsStr() { if (tail == null) return null; else return Arrays.toString(tail); }
            /**
             * <p>Get tail</p>
             *
             * @return may null for not been setted
             */
            public String getTailAsHex() { if (tail == null) return null; else return Util.bytes2HexString(tail); }
            /**
             * <p>For chain calling.</p>
             *
             * @param bytes
             * @return {@link Data} for chain calling
             */
            public Data setTail(byte[] bytes) { tail = bytes; return this; }
            /**
             * <p>Marks end of current building.</p>
             *
             * @return {@link Req}
             */
            public Req closeBuilding() { return wrapper; }

            /**
             * <p>Dumps into soup, which is a map containing all setted fields.</p>
             *
             * @return soup
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<>();
                // The default goes in first and a set tailSep replaces it, so "tailSep" is always
                // emitted. Reversing the lines would clobber a set value.
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                if (tailSep != null) soup.put("tailSep", tailSep);
                if (tail != null) soup.put("tail", tail);
                return soup;
            }

            /**
             * <p>Fills all fields according soup.</p>
             *
             * @param soup
             * @return {@link Data}
             */
            public Data fullFromSoup(Map<String,Object> soup) {
                // A tailSep set earlier is reset to the default when the soup lacks "tailSep". A
                // tail set earlier survives when "tail" is absent.
                tailSep = Util.hexString2Bytes("3139");
                // Each value must be a PacketSection. Anything else throws ClassCastException.
                if (soup.containsKey("tailSep")) tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                if (soup.containsKey("tail")) tail = ((PacketSection)soup.get("tail")).getBytes();
                return this;
            }
        }

        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
            // default value: 4849
        private Data data = null;
        public Req() {}

        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public byte[] getLengthAsBin() { return length; }
        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public String getLengthAsStr() { if (length == null) return null; else return Arrays.toString(length); }
        /**
         * <p>Get length</p>
         *
         * @return may null for not been setted
         */
        public String getLengthAsHex() { if (length == null) return null; else return Util.bytes2HexString(length); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Req} for chain calling
         */
        public Req setLength(byte[] bytes) { length = bytes; return this; }

        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public byte[] getHeaderAsBin() { return header; }
        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public String getHeaderAsStr() { if (header == null) return null; else return Arrays.toString(header); }
        /**
         * <p>Get header</p>
         *
         * @return may null for not been setted
         */
        public String getHeaderAsHex() { if (header == null) return null; else return Util.bytes2HexString(header); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Req} for chain calling
         */
        public Req setHeader(byte[] bytes) { header = bytes; return this; }

        /**
         * <p>Get command</p>
         * <br/><p>default value: 4849</p>
         *
         * @return may null for not been setted
         */
        public byte[] getCommandAsBin() { return command; }
        /**
         * <p>Get command</p>
         * <br/><p>default value: 4849</p>
         *
         * @return may null for not been setted
         */
        public String getCommandAsStr() { if (command == null) return null; else return Arrays.toString(command); }
        /**
         * <p>Get command</p>
         * <br/><p>default value: 4849</p>
         *
         * @return may null for not been setted
         */
        public String getCommandAsHex() { if (command == null) return null; else return Util.bytes2HexString(command); }
        /**
         * <p>For chain calling.</p>
         *
         * @param bytes
         * @return {@link Req} for chain calling
         */
        public Req setCommand(byte[] bytes) { command = bytes; return this; }

        /**
         * Replaces any existing Data and attaches the new one so toSoup includes it.
         */
        public Data buildData() { data = new Data(this); return data; }
        /**
         * The returned Data stays detached: toSoup and getData do not see it.
         */
        public Data newDataBuilder() { return new Data(this); }
        public Data getData() { return data; }

        /**
         * <p>Dumps into soup, which is a map containing all setted fields.</p>
         *
         * @return soup
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<>();
            if (length != null) soup.put("length", length);
            if (header != null) soup.put("header", header);
            // "command" is always present in the soup: the Req default first, overridden by a set
            // command.
            soup.put("command", Util.hexString2Bytes("4849"));
            if (command != null) soup.put("command", command);
            if (data != null) soup.put("data", data.toSoup());
            return soup;
        }

        /**
         * <p>Fills all fields according soup.</p>
         *
         * @param soup
         * @return {@link Req}
         */
        public Req fullFromSoup(Map<String,Object> soup) {
            // Each value must be a PacketSection. Absent keys leave the current fields untouched.
            if (soup.containsKey("length")) length = ((PacketSection)soup.get("length")).getBytes();
            if (soup.containsKey("header")) header = ((PacketSection)soup.get("header")).getBytes();
            // A command set earlier is reset to the Req default when the soup has no "command"
            // key.
            command = Util.hexString2Bytes("4849");
            if (soup.containsKey("command")) command = ((PacketSection)soup.get("command")).getBytes();
            // The "data" value must be a nested Map. It replaces any existing Data with a fresh
            // one.
            if (soup.containsKey("data")) data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
            return this;
        }
    }

}
