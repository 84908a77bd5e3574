/*
 * Holds the fields of a request message (Req) and its reply (Res) as raw byte arrays, with a
 * nested Data body inside each. Every field has a chaining setter and three getters: the raw
 * bytes, Arrays.toString text, and Util hex text. A caller sets the outer fields, calls buildData
 * to attach a body, sets the body fields and calls closeBuilding to get back to the outer object.
 * toSoup flattens a message into a name-keyed map with the body nested under "data", and
 * fullFromSoup fills a message from a map whose leaf values are PacketSection objects. Both
 * directions preset a fixed command and tail separator.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a namespace for the Req and Res pairs; it has no state of its own, and the two nested
 * classes share no fields or defaults.
 */
public class DTO81 {

    /**
     * The outgoing message: three outer byte fields plus at most one attached Data body, which
     * toSoup serialises under the key "data".
     */
    public static class Req {

        /**
         * All fields start null, and each toSoup below skips null fields, so an unset field is
         * simply absent from the map rather than present with a null value.
         */
        private byte[] length = null;/** 数据长度 */
        private byte[] header = null;/** 报文头 */
        private byte[] command = null;/** 命令 */

        /**
         * The body of a Req. Every field is stored as the exact array reference passed to its
         * setter, with no copy, so changing the caller's array later changes what toSoup emits.
         */
        public static class Data {

            private byte[] certificateNoLen = null;/** 证书编号长度 */

            public byte[] getCertificateNoLenAsBin() {
                return certificateNoLen;
            }
            /**
             * Arrays.toString gives a decimal list, e.g. bytes {1, 2} become "[1, 2]", not the
             * bytes read as text; the same holds for every AsStr getter in this file.
             */
            public String getCertificateNoLenAsStr() {
                if (certificateNoLen == null) {
                    return null;
                }
                return Arrays.toString(certificateNoLen);
            }
            /**
             * Null stays null here because the hex conversion is skipped for an unset field; every
             * AsHex getter follows the same guard.
             */
            public String getCertificateNoLenAsHex() {
                if (certificateNoLen == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateNoLen);
            }
            /**
             * Returns this Data, not the Req, so body setters can be chained; use closeBuilding to
             * step back out to the outer message.
             */
            public Data setCertificateNoLen(byte[] bytes) {
                certificateNoLen = bytes;
                return this;
            }

            private byte[] certificateNo = null;/** 证书编号吧  */

            public byte[] getCertificateNoAsBin() {
                return certificateNo;
            }
            public String getCertificateNoAsStr() {
                if (certificateNo == null) {
                    return null;
                }
                return Arrays.toString(certificateNo);
            }
            public String getCertificateNoAsHex() {
                if (certificateNo == null) {
                    return null;
                }
                return Util.bytes2HexString(certificateNo);
            }
            public Data setCertificateNo(byte[] bytes) {
                certificateNo = bytes;
                return this;
            }

            private byte[] dataLength = null;/** 数据长度 */

            public byte[] getDataLengthAsBin() {
                return dataLength;
            }
            public String getDataLengthAsStr() {
                if (dataLength == null) {
                    return null;
                }
                return Arrays.toString(dataLength);
            }
            public String getDataLengthAsHex() {
                if (dataLength == null) {
                    return null;
                }
                return Util.bytes2HexString(dataLength);
            }
            public Data setDataLength(byte[] bytes) {
                dataLength = bytes;
                return this;
            }

            private byte[] infoData = null;/** 信息吧 */

            public byte[] getInfoDataAsBin() {
                return infoData;
            }
            public String getInfoDataAsStr() {
                if (infoData == null) {
                    return null;
                }
                return Arrays.toString(infoData);
            }
            public String getInfoDataAsHex() {
                if (infoData == null) {
                    return null;
                }
                return Util.bytes2HexString(infoData);
            }
            public Data setInfoData(byte[] bytes) {
                infoData = bytes;
                return this;
            }

            private byte[] signatureLen = null;/** 签名长度 */

            public byte[] getSignatureLenAsBin() {
                return signatureLen;
            }
            public String getSignatureLenAsStr() {
                if (signatureLen == null) {
                    return null;
                }
                return Arrays.toString(signatureLen);
            }
            public String getSignatureLenAsHex() {
                if (signatureLen == null) {
                    return null;
                }
                return Util.bytes2HexString(signatureLen);
            }
            public Data setSignatureLen(byte[] bytes) {
                signatureLen = bytes;
                return this;
            }

            private byte[] signature = null;/** 签名吧 */

            public byte[] getSignatureAsBin() {
                return signature;
            }
            public String getSignatureAsStr() {
                if (signature == null) {
                    return null;
                }
                return Arrays.toString(signature);
            }
            public String getSignatureAsHex() {
                if (signature == null) {
                    return null;
                }
                return Util.bytes2HexString(signature);
            }
            public Data setSignature(byte[] bytes) {
                signature = bytes;
                return this;
            }

            private byte[] tailSep = null;/** 尾分割串 */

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
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            private byte[] tail = null;/** 尾串 */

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
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            /**
             * Back-reference to the owning message, fixed at construction; it is only read by
             * closeBuilding and never changes.
             */
            private Req wrapper = null;/** 包装报文对象*/
            public Data(Req wrapper) {
                this.wrapper = wrapper;
            }
            /**
             * Ends a chained build, e.g. req.buildData().setSignature(s).closeBuilding().toSoup(),
             * by handing back the owner given to the constructor.
             */
            public Req closeBuilding() {
                return this.wrapper;
            }

            /**
             * Copies each non-null body field into a new map under its field name, storing the
             * byte arrays themselves as values.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();

                if (this.certificateNoLen != null) {
                    soup.put("certificateNoLen", this.certificateNoLen);
                }

                if (this.certificateNo != null) {
                    soup.put("certificateNo", this.certificateNo);
                }

                if (this.dataLength != null) {
                    soup.put("dataLength", this.dataLength);
                }

                if (this.infoData != null) {
                    soup.put("infoData", this.infoData);
                }

                if (this.signatureLen != null) {
                    soup.put("signatureLen", this.signatureLen);
                }

                if (this.signature != null) {
                    soup.put("signature", this.signature);
                }

                {// 尾分割串
                    //3139
                    byte[] defaultTylSep = Util.hexString2Bytes("3139");
                    // The tail separator is written first as a fixed default so the key is always
                    // present; the check below replaces it only when the caller set a value.
                    soup.put("tailSep", defaultTylSep);//预置
                }
                // Because this runs after the preset, a caller-set tailSep wins; swapping the two
                // steps would let the default overwrite it.
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                // tail has no default, so "tail" is only present when it was set.
                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Reverse of toSoup, but every value read must be a PacketSection, otherwise the cast
             * throws ClassCastException; a key that is present with a null value throws
             * NullPointerException at getBytes. Keys not in the map leave the current field
             * untouched, except tailSep, which is always reset.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("certificateNoLen")) {
                    this.certificateNoLen = ((PacketSection)soup.get("certificateNoLen")).getBytes();
                }

                if (soup.containsKey("certificateNo")) {
                    this.certificateNo = ((PacketSection)soup.get("certificateNo")).getBytes();
                }

                if (soup.containsKey("dataLength")) {
                    this.dataLength = ((PacketSection)soup.get("dataLength")).getBytes();
                }

                if (soup.containsKey("infoData")) {
                    this.infoData = ((PacketSection)soup.get("infoData")).getBytes();
                }

                if (soup.containsKey("signatureLen")) {
                    this.signatureLen = ((PacketSection)soup.get("signatureLen")).getBytes();
                }

                if (soup.containsKey("signature")) {
                    this.signature = ((PacketSection)soup.get("signature")).getBytes();
                }

                {// 尾分割串
                    //3139
                    byte[] defaultTylSep = Util.hexString2Bytes("3139");
                    // Reset to the default before the lookup, so after this call tailSep is never
                    // null: the map value if "tailSep" is present, the preset bytes otherwise.
                    this.tailSep = defaultTylSep;//预置
                }
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                // Returns this Data so Req.fullFromSoup can build and assign the body in one
                // expression.
                return this;
            }

        }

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
        /**
         * Stores the array reference as given and returns this Req for chaining; the header and
         * command setters below work the same way.
         */
        public Req setLength(byte[] bytes) {
            length = bytes;
            return this;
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
        public Req setHeader(byte[] bytes) {
            header = bytes;
            return this;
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
        public Req setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        /**
         * The body reachable from this Req; it is set only by buildData or fullFromSoup, and
         * toSoup serialises just this instance.
         */
        private Data data = null;

        /**
         * Replaces any previously attached body with a fresh empty one, so fields set on an
         * earlier Data are dropped from toSoup.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Creates a Data linked back to this Req but does not store it, so getData and toSoup do
         * not see it.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        /**
         * Null until buildData or fullFromSoup with a "data" key has run.
         */
        public Data getData() {
            return this.data;
        }

        /**
         * Always contains "command", using the preset bytes unless a command was set; "data" holds
         * the body's own nested map, not a Data object.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            {// 命令
                //3831
                byte[] defaultCommand = Util.hexString2Bytes("3831");
                // The request preset differs from the reply preset in Res.toSoup, so each message
                // type has its own default command.
                soup.put("command", defaultCommand);//预置
            }
            // Applied after the preset so that an explicit command overrides it.
            if (this.command != null) {
                soup.put("command", this.command);
            }

            // The nested map is built at this moment, so body changes made after toSoup are not
            // reflected in the returned map.
            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Fills outer fields from PacketSection values. The value under "data" must itself be a
         * Map, and it is parsed into a new Data that replaces any body already attached.
         */
        public Req fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            {// 命令
                //3831
                byte[] defaultCommand = Util.hexString2Bytes("3831");
                // Reset before the lookup, so a map without "command" yields the preset request
                // command rather than a value left over from an earlier call.
                this.command = defaultCommand;//预置
            }
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // A new Data is created on each call, so calling fullFromSoup twice never merges
                // two bodies.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)(soup.get("data")));
            }

            return this;
        }

    }

    /**
     * The reply message; its outer fields and build flow mirror Req, but its body carries an error
     * code instead of certificate and signature fields.
     */
    public static class Res {

        private byte[] length = null;/** 数据长度 */
        private byte[] header = null;/** 报文头 */
        private byte[] command = null;/** 命令 */

        /**
         * Body of a reply: an error code plus the tail separator and tail, with the same
         * defaulting rules as the request body.
         */
        public static class Data {

            /**
             * Declaration order matters: getErrorOptionIndex returns positions 0 to 9 that match
             * these constants' ordinals, so reordering or inserting a constant breaks that match.
             */
            public static enum ErrorOptions {
                OPV无错误(Util.hexString2Bytes("3030")),
                OPV公钥不符合编码规则(Util.hexString2Bytes("3034")),
                OPV无效的签名标识(Util.hexString2Bytes("3036")),
                OPV无效的附加标识(Util.hexString2Bytes("3037")),
                OPV密钥奇偶校验错误(Util.hexString2Bytes("3130")),
                OPVLMK错误(Util.hexString2Bytes("3133")),
                OPV输入数据错(Util.hexString2Bytes("3135")),
                OPVDSP错误(Util.hexString2Bytes("3437")),
                OPV密钥块长度错误(Util.hexString2Bytes("3736")),
                OPV信息长度错(Util.hexString2Bytes("3830")), ;
                /**
                 * Shares the array made once at class load, so a caller that modifies the result
                 * of getBin changes it for every later use.
                 */
                private byte[] bin;
                private ErrorOptions(byte[] bin) {
                    this.bin = bin;
                }
                public byte[] getBin() {
                    return this.bin;
                }
            }
            /**
             * Only the ten codes listed in ErrorOptions are recognised by getErrorCn and
             * getErrorOptionIndex; any other value is kept but maps to null.
             */
            private byte[] error = null;/** 错误码 */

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
            public Data setError(byte[] bytes) {
                error = bytes;
                return this;
            }

            /**
             * Compares the hex text of the code against each known value in turn and returns its
             * label, e.g. a code whose hex is "3133" gives "LMK 错误"; null when unset or unknown.
             */
            public String getErrorCn() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return "无错误";
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return "公钥不符合编码规则";
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return "无效的签名标识";
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return "无效的附加标识";
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return "密钥奇偶校验错误";
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return "LMK 错误";
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return "输入数据错";
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return "DSP 错误";
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return "密钥块长度错误";
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return "信息长度错";
                }
                return null;
            }

            /**
             * Uses the same hex comparisons as getErrorCn, e.g. "3030" gives 0 and "3830" gives 9,
             * matching ErrorOptions.values() positions; null when unset or unknown.
             */
            public Integer getErrorOptionIndex() {
                if (this.error == null) {
                    return null;
                }
                if ("3030".equals(Util.bytes2HexString(this.error))) {
                    return 0;
                }
                if ("3034".equals(Util.bytes2HexString(this.error))) {
                    return 1;
                }
                if ("3036".equals(Util.bytes2HexString(this.error))) {
                    return 2;
                }
                if ("3037".equals(Util.bytes2HexString(this.error))) {
                    return 3;
                }
                if ("3130".equals(Util.bytes2HexString(this.error))) {
                    return 4;
                }
                if ("3133".equals(Util.bytes2HexString(this.error))) {
                    return 5;
                }
                if ("3135".equals(Util.bytes2HexString(this.error))) {
                    return 6;
                }
                if ("3437".equals(Util.bytes2HexString(this.error))) {
                    return 7;
                }
                if ("3736".equals(Util.bytes2HexString(this.error))) {
                    return 8;
                }
                if ("3830".equals(Util.bytes2HexString(this.error))) {
                    return 9;
                }
                return null;
            }

            private byte[] tailSep = null;/** 尾分割串 */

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
            public Data setTailSep(byte[] bytes) {
                tailSep = bytes;
                return this;
            }

            private byte[] tail = null;/** 尾串 */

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
            public Data setTail(byte[] bytes) {
                tail = bytes;
                return this;
            }

            private Res wrapper = null;/** 包装报文对象*/
            public Data(Res wrapper) {
                this.wrapper = wrapper;
            }
            public Res closeBuilding() {
                return this.wrapper;
            }

            /**
             * Writes "error" together with a derived "error$option" index; for an unknown code the
             * index entry is present but null.
             */
            public Map<String, Object> toSoup() {
                Map<String, Object> soup = new HashMap<String, Object>();

                if (this.error != null) {
                    soup.put("error", this.error);
                    // Recomputed from the current bytes on every call, so the index cannot drift
                    // from the error field.
                    soup.put("error$option", this.getErrorOptionIndex());
                }

                {// 尾分割串
                    //3139
                    byte[] defaultTylSep = Util.hexString2Bytes("3139");
                    // Same preset-then-override rule as the request body: "tailSep" is always in
                    // the map.
                    soup.put("tailSep", defaultTylSep);//预置
                }
                if (this.tailSep != null) {
                    soup.put("tailSep", this.tailSep);
                }

                if (this.tail != null) {
                    soup.put("tail", this.tail);
                }

                return soup;
            }

            /**
             * Reads only "error", "tailSep" and "tail"; an "error$option" entry is ignored because
             * the index is always recomputed from the bytes.
             */
            public Data fullFromSoup(Map<String, Object> soup) {
                if (soup.containsKey("error")) {
                    this.error = ((PacketSection)soup.get("error")).getBytes();
                }

                {// 尾分割串
                    //3139
                    byte[] defaultTylSep = Util.hexString2Bytes("3139");
                    // Reset first, so the separator falls back to the preset whenever the map
                    // lacks "tailSep".
                    this.tailSep = defaultTylSep;//预置
                }
                if (soup.containsKey("tailSep")) {
                    this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
                }

                if (soup.containsKey("tail")) {
                    this.tail = ((PacketSection)soup.get("tail")).getBytes();
                }

                return this;
            }

        }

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
        public Res setLength(byte[] bytes) {
            length = bytes;
            return this;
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
        public Res setHeader(byte[] bytes) {
            header = bytes;
            return this;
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
        public Res setCommand(byte[] bytes) {
            command = bytes;
            return this;
        }

        private Data data = null;

        /**
         * Replaces any existing reply body with an empty one, as in Req.buildData.
         */
        public Data buildData() {
            this.data = new Data(this);
            return this.data;
        }

        /**
         * Returns an unattached Data, so its fields do not reach toSoup.
         */
        public Data newDataBuilder() {
            return new Data(this);
        }

        public Data getData() {
            return this.data;
        }

        /**
         * Same layout as Req.toSoup, but the preset command is the reply's own value, used
         * whenever no command was set.
         */
        public Map<String, Object> toSoup() {
            Map<String, Object> soup = new HashMap<String, Object>();

            if (this.length != null) {
                soup.put("length", this.length);
            }

            if (this.header != null) {
                soup.put("header", this.header);
            }

            {// 命令
                //3832
                byte[] defaultCommand = Util.hexString2Bytes("3832");
                // Written first and overwritten below if a command was set, so "command" is never
                // missing.
                soup.put("command", defaultCommand);//预置
            }
            if (this.command != null) {
                soup.put("command", this.command);
            }

            if (this.data != null) {
                soup.put("data", this.data.toSoup());
            }

            return soup;
        }

        /**
         * Mirror of Req.fullFromSoup: PacketSection leaves, a Map under "data", and a command
         * reset to the reply preset before the lookup.
         */
        public Res fullFromSoup(Map<String, Object> soup) {
            if (soup.containsKey("length")) {
                this.length = ((PacketSection)soup.get("length")).getBytes();
            }

            if (soup.containsKey("header")) {
                this.header = ((PacketSection)soup.get("header")).getBytes();
            }

            {// 命令
                //3832
                byte[] defaultCommand = Util.hexString2Bytes("3832");
                // Without this reset, a reused Res would keep a command from an earlier parse when
                // the map has none.
                this.command = defaultCommand;//预置
            }
            if (soup.containsKey("command")) {
                this.command = ((PacketSection)soup.get("command")).getBytes();
            }

            if (soup.containsKey("data")) {
                // Builds a fresh reply body, discarding any previously attached Data.
                this.data = new Data(this).fullFromSoup((Map<String, Object>)(soup.get("data")));
            }

            return this;
        }

    }

}
