/*
 * Models the outgoing request (Req) and incoming response (Res) of one command. Each of them keeps
 * length, header and command byte arrays plus a nested Data holding the command-specific fields.
 * Data keeps a back-reference to its owner, so a chain of setters can return to the outer object
 * through closeBuilding. toSoup flattens an object into a HashMap keyed by field name and nests
 * the Data map under "data". fullFromSoup reads the same keys back and expects each value to be a
 * PacketSection, while toSoup stores raw byte arrays. Coded fields are translated between bytes,
 * text labels and option indexes by parallel if-chains and enums that share the same hex values.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 用LMK对密钥加密或解密。
 */
public class DTO66 {

    /**
     * 请求（out）。
     *
     */
    public static class Req {

        // 数据域。
        /**
         * 数据域（Data）。
         *
         */
        public static class Data {

            // 字段。
            private byte[] key = null;
            /**
             * Operation code. getLogCn, getLogOptionIndex and LogOptions each recognise only the
             * hex values 30 and 31, so a new code has to be added to all three together.
             */
            private byte[] log = null;
            private byte[] algorithmKey = null;
            private byte[] alg = null;
            private byte[] pin = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Owning request, returned by closeBuilding so a chain of Data setters can carry on
             * with the Req. Only the constructor assigns it.
             */
            private Req wrapper = null;

            // 建造者。
            public Data(Req wrapper) {
                // The constructor does not attach this Data to the wrapper. Only Req.buildData and
                // Req.fullFromSoup store a new Data in the request's data field.
                this.wrapper = wrapper;
            }

            // 字段的读取方法。
            public byte[] getKeyAsBin() {
                // Returns the stored array itself, so changes a caller makes to it show up in this
                // object and in any later toSoup map.
                return key;
            }

            public String getKeyAsStr() {
                if (key == null) {
                    return null;
                }
                // Arrays.toString lists each byte as a signed decimal, so the bytes 0x30 and 0xFF
                // give "[48, -1]". This is not a text decoding of the bytes.
                return Arrays.toString(key);
            }

            public String getKeyAsHex() {
                if (key == null) {
                    return null;
                }
                // The hex form comes from Util.bytes2HexString. The Cn and OptionIndex methods
                // compare against this same form, so their matches depend on its output.
                return Util.bytes2HexString(key);
            }

            public byte[] getLogAsBin() {
                return log;
            }

            public String getLogAsStr() {
                if (log == null) {
                    return null;
                }
                return Arrays.toString(log);
            }

            public String getLogAsHex() {
                if (log == null) {
                    return null;
                }
                return Util.bytes2HexString(log);
            }

            public String getLogCn() {
                if (log == null) {
                    return null;
                }
                // Compares the whole hex text. A single byte 0x30 maps to the encrypt label, 0x31
                // maps to the decrypt label, and any other content gives null.
                String hex = Util.bytes2HexString(log);
                if ("30".equals(hex)) {
                    return "加密";
                }
                if ("31".equals(hex)) {
                    return "解密";
                }
                return null;
            }

            public Integer getLogOptionIndex() {
                if (log == null) {
                    return null;
                }
                // The index follows the declaration order of LogOptions: 0 for the 30 value
                // (OPV加密) and 1 for 31 (OPV解密). Unknown values give null rather than an exception,
                // and toSoup passes that null straight into the map.
                String hex = Util.bytes2HexString(log);
                if ("30".equals(hex)) {
                    return 0;
                }
                if ("31".equals(hex)) {
                    return 1;
                }
                return null;
            }

            public byte[] getAlgorithmKeyAsBin() {
                return algorithmKey;
            }

            public String getAlgorithmKeyAsStr() {
                if (algorithmKey == null) {
                    return null;
                }
                return Arrays.toString(algorithmKey);
            }

            public String getAlgorithmKeyAsHex() {
                if (algorithmKey == null) {
                    return null;
                }
                return Util.bytes2HexString(algorithmKey);
            }

            public byte[] getAlgAsBin() {
                return alg;
            }

            public String getAlgAsStr() {
                if (alg == null) {
                    return null;
                }
                return Arrays.toString(alg);
            }

            public String getAlgAsHex() {
                if (alg == null) {
                    return null;
                }
                return Util.bytes2HexString(alg);
            }

            public String getAlgCn() {
                if (alg == null) {
                    return null;
                }
                // Same pattern as getLogCn, applied to the algorithm flag: 30 gives the 3DES
                // label, 31 gives the SM4 label, and anything else gives null.
                String hex = Util.bytes2HexString(alg);
                if ("30".equals(hex)) {
                    return "3DES";
                }
                if ("31".equals(hex)) {
                    return "SM4";
                }
                return null;
            }

            public Integer getAlgOptionIndex() {
                if (alg == null) {
                    return null;
                }
                // Indexes match the order of AlgOptions: 0 for OPV3DES and 1 for OPVSM4.
                String hex = Util.bytes2HexString(alg);
                if ("30".equals(hex)) {
                    return 0;
                }
                if ("31".equals(hex)) {
                    return 1;
                }
                return null;
            }

            public byte[] getPinAsBin() {
                return pin;
            }

            public String getPinAsStr() {
                if (pin == null) {
                    return null;
                }
                return Arrays.toString(pin);
            }

            public String getPinAsHex() {
                if (pin == null) {
                    return null;
                }
                return Util.bytes2HexString(pin);
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(tailSep);
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            // 字段的修改方法。
            /**
             * 设置密钥。
             */
            public Data setKey(byte[] bytes) {
                // Keeps the caller's array without copying it. It accepts null, which makes toSoup
                // leave out the key entry; returning this allows chained calls.
                this.key = bytes;
                return this;
            }

            /**
             * 设置操作码。
             */
            public Data setLog(byte[] bytes) {
                this.log = bytes;
                return this;
            }

            /**
             * 设置算法密钥。
             */
            public Data setAlgorithmKey(byte[] bytes) {
                this.algorithmKey = bytes;
                return this;
            }

            /**
             * 设置算法标志。
             */
            public Data setAlg(byte[] bytes) {
                this.alg = bytes;
                return this;
            }

            /**
             * 设置需要加密的数据。
             */
            public Data setPin(byte[] bytes) {
                // No length or format check is made here; whatever array is given goes into the
                // map under "pin".
                this.pin = bytes;
                return this;
            }

            /**
             * 设置分隔符。
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            /**
             * 设置尾信息。
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * 收尾。
             */
            public Req closeBuilding() {
                // Ends a setter chain by handing back the owning Req. For a Data made by
                // newDataBuilder, the owner does not hold this Data, so its values stay out of the
                // owner's toSoup.
                return wrapper;
            }

            /**
             * 数据域转汤。
             */
            public Map<String, Object> toSoup() {
                // Builds a fresh map on each call. Null fields are left out entirely rather than
                // stored as null, so a consumer can test presence with containsKey.
                Map<String, Object> soup = new HashMap<>();// 域的集合。

                if (this.key != null) {
                    soup.put("key", this.key);
                }

                if (this.log != null) {
                    soup.put("log", this.log);
                    // The option index sits beside the raw bytes under a key with a $option
                    // suffix. For bytes other than 30 or 31 this entry is present but maps to
                    // null, which HashMap allows.
                    soup.put("log$option", this.getLogOptionIndex());
                }

                if (this.algorithmKey != null) {
                    // The map key is capitalised, unlike the field name. fullFromSoup reads the
                    // same "AlgorithmKey" spelling, so the two have to change together.
                    soup.put("AlgorithmKey", this.algorithmKey);
                }

                if (this.alg != null) {
                    soup.put("alg", this.alg);
                    soup.put("alg$option", this.getAlgOptionIndex());
                }

                if (this.pin != null) {
                    soup.put("pin", this.pin);
                }

                // 块标记：非必选域。
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // Because of the default separator put just above, the tailSep key is in every
                // map, and a non-null field replaces it. Setting the field to null therefore
                // brings back the default rather than removing the entry.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                //块标记：非必选域。
                if (this.tail != null) {
                    // tail has no default, so it appears only when set.
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * 数据域填充。
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                if (soup.containsKey("key")) {
                    // Each present value is cast to PacketSection and its bytes are taken. A value
                    // of another type throws ClassCastException, and a key mapped to null throws
                    // NullPointerException at getBytes.
                    key = ((PacketSection) soup.get("key")).getBytes();
                }

                if (soup.containsKey("log")) {
                    log = ((PacketSection) soup.get("log")).getBytes();
                }

                if (soup.containsKey("AlgorithmKey")) {
                    // Reads the capitalised "AlgorithmKey" key that toSoup writes.
                    algorithmKey = ((PacketSection) soup.get("AlgorithmKey")).getBytes();
                }

                if (soup.containsKey("alg")) {
                    alg = ((PacketSection) soup.get("alg")).getBytes();
                }

                if (soup.containsKey("pin")) {
                    pin = ((PacketSection) soup.get("pin")).getBytes();
                }

                // 块标记：非必选域。
                tailSep = Util.hexString2Bytes("3139");
                if (soup.containsKey("tailSep")) {
                    // tailSep is reset to the default before the check, so a soup without a
                    // tailSep entry still yields the default separator rather than a leftover
                    // value.
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                //块标记：非必选域。
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // Fields whose keys are missing keep whatever they held before, except tailSep,
                // which is reset first. On the fresh Data created by Req.fullFromSoup, the missing
                // fields are therefore null.
                return this;
            }

            /**
             * 操作码选项。
             */
            public enum LogOptions {
                /**
                 * Each constant carries the byte form produced by Util.hexString2Bytes.
                 * Declaration order defines the indexes that getLogOptionIndex returns, so
                 * reordering the constants would break that match.
                 */
                OPV加密(Util.hexString2Bytes("30")),
                OPV解密(Util.hexString2Bytes("31"));

                private byte[] bin;

                LogOptions(byte[] bin) {
                    // The array belongs to the constant and getBin returns it without copying, so
                    // every caller gets the same array.
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }

            /**
             * 算法选项。
             */
            public enum AlgOptions {
                /**
                 * Order matches getAlgOptionIndex: OPV3DES is index 0 and OPVSM4 is index 1.
                 */
                OPV3DES(Util.hexString2Bytes("30")),
                OPVSM4(Util.hexString2Bytes("31"));

                private byte[] bin;

                AlgOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }
        }

        // 字段。
        private byte[] length = null;
        /**
         * Header bytes are passed through unchanged and written by toSoup only when set.
         */
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Null until buildData or fullFromSoup assigns it; while it is null, toSoup leaves out the
         * data entry.
         */
        private Data data = null; // 使用数据域辅助类(Data)。

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Data getData() {
            return data;
        }

        // 字段的修改方法。
        /**
         * 设置包长。
         */
        public Req setLength(byte[] bytes) {
            // Stored as given. toSoup writes it only when non-null, and nothing here computes it
            // from the other fields.
            this.length = bytes;
            return this;
        }

        /**
         * 设置包头。
         */
        public Req setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        /**
         * 设置命令头。
         */
        public Req setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * 开始建造数据域。
         */
        public Data buildData() {
            // Replaces any Data already attached, discarding its values, and returns the new empty
            // one for chained setters.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 开始构建数据域（无任何域被填充）。
         */
        public Data newDataBuilder() {
            // Creates a Data bound to this Req for closeBuilding but leaves the data field
            // unchanged, so the new object's values are not included by this Req's toSoup.
            return new Data(this);
        }

        // 转汤。
        /**
         * 对象转汤。
         */
        public Map<String, Object> toSoup() {
            // Top-level map: length and header appear only when set, command always appears, and
            // data appears as a nested map from Data.toSoup.
            Map<String, Object> soup = new HashMap<>(); // 域的集合。

            // 块标记：非必选域。
            if (this.length != null) {
                soup.put("length", this.length);
            }

            // 块标记：非必选域。
            if (this.header != null) {
                soup.put("header", this.header);
            }

            // 块标记：非必选域（可补）。
            soup.put("command", Util.hexString2Bytes("3636"));
            // The default command bytes are put first and replaced by a non-null command field. So
            // the command key is in every request map, even when setCommand was never called.
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // 块标记：非必选域。
            if (this.data != null) {
                // Nests the Data's own map, so the result is two levels deep: data fields live
                // under soup.get("data"), not at the top level.
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        // 填充。
        /**
         * 对象填充。
         */
        public Req fullFromSoup(Map<String, Object> soup) {

            // 块标记：非必选域。
            if (soup.containsKey("length")) {
                // Same cast rule as in Data.fullFromSoup: present values have to be PacketSection
                // instances.
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            // 块标记：非必选域。
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            // 块标记：非必选域（可补）。
            this.command = Util.hexString2Bytes("3636");
            // The command is reset to the request default before the soup is checked, so a soup
            // without command leaves the default rather than an earlier value.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            // 块标记：非必选域。
            if (soup.containsKey("data")) {
                // The nested value is cast to Map without a check. A fresh Data is built and
                // filled, replacing any earlier one, while a soup without data leaves the current
                // data field as it was.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            // Returns this so filling can be chained with the getters.
            return this;
        }
    }

    /**
     * 响应（in）。
     *
     */
    public static class Res {

        // 数据域。
        /**
         * 数据域（Data）。
         *
         */
        public static class Data {

            // 字段。
            private byte[] error = null;
            /**
             * Payload returned with the result. Unlike error, it has no option table and is stored
             * and mapped without any check.
             */
            private byte[] info = null;
            private byte[] tailSep = null;
            private byte[] tail = null;

            /**
             * Owning response, returned by closeBuilding. Only the constructor assigns it, and
             * constructing a Data does not attach it to the Res.
             */
            private Res wrapper = null;

            // 建造者。
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }

            // 字段的读取方法。
            public byte[] getErrorAsBin() {
                return error;
            }

            public String getErrorAsStr() {
                if (error == null) {
                    return null;
                }
                return Arrays.toString(error);
            }

            public String getErrorAsHex() {
                if (error == null) {
                    return null;
                }
                return Util.bytes2HexString(error);
            }

            public String getErrorCn() {
                if (error == null) {
                    return null;
                }
                String hex = Util.bytes2HexString(error);
                // Error codes are compared as two-byte hex texts. 3030 gives the no-error label,
                // three other texts give the LMK, input-data and authorisation labels, and any
                // other code gives null.
                if ("3030".equals(hex)) {
                    return "无错误";
                }
                if ("3133".equals(hex)) {
                    return "LMK 错误";
                }
                if ("3135".equals(hex)) {
                    return "输入数据错";
                }
                if ("3137".equals(hex)) {
                    return "不在授权状态";
                }
                return null;
            }

            public Integer getErrorOptionIndex() {
                if (error == null) {
                    return null;
                }
                String hex = Util.bytes2HexString(error);
                // Index order 0 to 3 follows the declaration order of ErrorOptions, so the index
                // can be used with ErrorOptions.values(). An unlisted code yields null.
                if ("3030".equals(hex)) {
                    return 0;
                }
                if ("3133".equals(hex)) {
                    return 1;
                }
                if ("3135".equals(hex)) {
                    return 2;
                }
                if ("3137".equals(hex)) {
                    return 3;
                }
                return null;
            }

            public byte[] getInfoAsBin() {
                return info;
            }

            public String getInfoAsStr() {
                if (info == null) {
                    return null;
                }
                return Arrays.toString(info);
            }

            public String getInfoAsHex() {
                if (info == null) {
                    return null;
                }
                return Util.bytes2HexString(info);
            }

            public byte[] getTailSepAsBin() {
                return tailSep;
            }

            public String getTailSepAsStr() {
                if (tailSep == null) {
                    return null;
                }
                return Arrays.toString(tailSep);
            }

            public String getTailSepAsHex() {
                if (tailSep == null) {
                    return null;
                }
                return Util.bytes2HexString(tailSep);
            }

            public byte[] getTailAsBin() {
                return tail;
            }

            public String getTailAsStr() {
                if (tail == null) {
                    return null;
                }
                return Arrays.toString(tail);
            }

            public String getTailAsHex() {
                if (tail == null) {
                    return null;
                }
                return Util.bytes2HexString(tail);
            }

            // 字段的修改方法。
            /**
             * 设置错误码。
             */
            public Data setError(byte[] bytes) {
                // Stores the array by reference. A null error makes toSoup leave out both error
                // and error$option.
                this.error = bytes;
                return this;
            }

            /**
             * 设置操作码已指定的算法使用LMK加密或解密的密钥。
             */
            public Data setInfo(byte[] bytes) {
                this.info = bytes;
                return this;
            }

            /**
             * 设置分隔符。
             */
            public Data setTailSep(byte[] bytes) {
                this.tailSep = bytes;
                return this;
            }

            /**
             * 设置尾信息。
             */
            public Data setTail(byte[] bytes) {
                this.tail = bytes;
                return this;
            }

            /**
             * 收尾。
             */
            public Res closeBuilding() {
                // Hands back the owning Res; a Data from newDataBuilder is still not held by that
                // Res.
                return wrapper;
            }

            /**
             * 数据域转汤。
             */
            public Map<String, Object> toSoup() {
                // Mirrors Req.Data.toSoup: only set fields are written, plus a tailSep entry that
                // is always present.
                Map<String, Object> soup = new HashMap<>(); // 域的集合。

                // 块标记：非必选域。
                if (this.error != null) {
                    soup.put("error", this.error);
                    // error$option is null for codes outside the four listed, even though error
                    // itself is present.
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                // 块标记：非必选域。
                if (this.info != null) {
                    soup.put("info", this.info);
                }

                // 块标记：非必选域。
                soup.put("tailSep", Util.hexString2Bytes("3139"));
                // The default separator goes in first and is overridden by a non-null field,
                // matching the request side.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                //块标记：非必选域。
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * 数据域填充。
             */
            public Data fullFromSoup(Map<String, Object> soup) {

                // 块标记：非必选域。
                if (soup.containsKey("error")) {
                    // Present values have to be PacketSection instances; absent keys leave the
                    // field unchanged.
                    error = ((PacketSection) soup.get("error")).getBytes();
                }

                // 块标记：非必选域。
                if (soup.containsKey("info")) {
                    info = ((PacketSection) soup.get("info")).getBytes();
                }

                // 块标记：非必选域。
                tailSep = Util.hexString2Bytes("3139");
                // Reset to the default before reading, as on the request side.
                if (soup.containsKey("tailSep")) {
                    tailSep = ((PacketSection) soup.get("tailSep")).getBytes();
                }

                //块标记：非必选域。
                if (soup.containsKey("tail")) {
                    tail = ((PacketSection) soup.get("tail")).getBytes();
                }

                // Returns this so the filled Data can be used directly after creation.
                return this;
            }

            /**
             * 错误码选项。
             */
            public enum ErrorOptions {
                /**
                 * Each constant's bytes match one branch of getErrorCn, and declaration order
                 * gives getErrorOptionIndex. All three have to stay aligned when a code is added.
                 */
                OPV无错误(Util.hexString2Bytes("3030")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPV不在授权状态(Util.hexString2Bytes("3137"));

                private byte[] bin;

                ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }

                public byte[] getBin() {
                    return bin;
                }
            }
        }

        // 字段。
        private byte[] length = null;
        private byte[] header = null;
        private byte[] command = null;
        /**
         * Attached only by buildData or fullFromSoup; while it is null, toSoup leaves out the data
         * entry.
         */
        private Data data = null; // 使用数据域辅助类(Data)。

        public byte[] getLengthAsBin() {
            return length;
        }

        public String getLengthAsStr() {
            if (length == null) {
                return null;
            }
            return Arrays.toString(length);
        }

        public String getLengthAsHex() {
            if (length == null) {
                return null;
            }
            return Util.bytes2HexString(length);
        }

        public byte[] getHeaderAsBin() {
            return header;
        }

        public String getHeaderAsStr() {
            if (header == null) {
                return null;
            }
            return Arrays.toString(header);
        }

        public String getHeaderAsHex() {
            if (header == null) {
                return null;
            }
            return Util.bytes2HexString(header);
        }

        public byte[] getCommandAsBin() {
            return command;
        }

        public String getCommandAsStr() {
            if (command == null) {
                return null;
            }
            return Arrays.toString(command);
        }

        public String getCommandAsHex() {
            if (command == null) {
                return null;
            }
            return Util.bytes2HexString(command);
        }

        public Data getData() {
            return data;
        }

        // 字段的修改方法。
        /**
         * 设置包长。
         */
        public Res setLength(byte[] bytes) {
            // Kept as given; no length is computed from the other fields.
            this.length = bytes;
            return this;
        }

        /**
         * 设置包头。
         */
        public Res setHeader(byte[] bytes) {
            this.header = bytes;
            return this;
        }

        /**
         * 设置命令头。
         */
        public Res setCommand(byte[] bytes) {
            this.command = bytes;
            return this;
        }

        /**
         * 开始建造数据域。
         */
        public Data buildData() {
            // Replaces any attached Data with an empty one and returns it for chained setters.
            this.data = new Data(this);
            return this.data;
        }

        /**
         * 开始构建数据域（无任何域被填充）。
         */
        public Data newDataBuilder() {
            // Unattached builder: closeBuilding returns this Res, but this Res's data field stays
            // unchanged.
            return new Data(this);
        }

        // 转汤。
        /**
         * 对象转汤。
         */
        public Map<String, Object> toSoup() {
            // Response map with the same layout as the request map, except that the default
            // command bytes differ.
            Map<String, Object> soup = new HashMap<>(); // 域的集合。

            // 块标记：非必选域。
            if (this.length != null) {
                soup.put("length", this.length);
            }

            // 块标记：非必选域。
            if (this.header != null) {
                soup.put("header", this.header);
            }

            // 块标记：非必选域（可补）。
            soup.put("command", Util.hexString2Bytes("3637"));
            // The response default differs from the request default 3636, so the two classes
            // produce different command entries when none is set.
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // 块标记：非必选域。
            if (this.data != null) {
                // Nests the Data map under "data", two levels deep as on the request side.
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        // 填充。
        /**
         * 对象填充。
         */
        public Res fullFromSoup(Map<String, Object> soup) {

            // 块标记：非必选域。
            if (soup.containsKey("length")) {
                // Same PacketSection cast rule as for every other present key.
                this.length = ((PacketSection) soup.get("length")).getBytes();
            }

            // 块标记：非必选域。
            if (soup.containsKey("header")) {
                this.header = ((PacketSection) soup.get("header")).getBytes();
            }

            // 块标记：非必选域（可补）。
            this.command = Util.hexString2Bytes("3637");
            // Reset to the response default before reading, so a soup without command yields that
            // default.
            if (soup.containsKey("command")) {
                this.command = ((PacketSection) soup.get("command")).getBytes();
            }

            // 块标记：非必选域。
            if (soup.containsKey("data")) {
                // The nested map is cast without a check, and a fresh Data replaces the old one
                // only when data is present.
                this.data = new Data(this).fullFromSoup((Map<String, Object>) soup.get("data"));
            }

            // Returns this for chaining.
            return this;
        }
    }
}
