/*
 * Holds the response and request messages of one command as byte-array fields, each message split
 * into an outer part (length, header, command) and a nested Data body. Messages are filled
 * fluently: every setter returns its holder, and buildData attaches a new Data whose closeBuilding
 * returns to the outer message. toSoup flattens a message into a HashMap keyed by field name, with
 * the body's own map nested under "data" and a "command" entry always present. fullFromSoup goes
 * the other way: it reads PacketSection values and a nested "data" map, and fills only the keys it
 * finds. The response body can also match its error bytes against one known code, giving a label
 * and an option index.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;

import java.util.HashMap;
import java.util.Map;

import static com.welbera.proto.Util.bytes2HexString;
import static com.welbera.proto.Util.hexString2Bytes;

//[WELBERA COMMAND CODE]
public class DTOSB {
        /**
         * Response message; it differs from Req only in its body fields and its default command
         * code, which is "5343" here and "5342" in Req.
         */
        public static class Res {

                //[OUTMSGAREA]
                public static class Data {
                        

                        //[WELBERA FIELD CODE]
                    public enum ErrorOptions {
                                
                        /**
                         * The only known error code; its position (ordinal 0) is the index that
                         * getErrorOptionIndex returns for the same hex "3030".
                         */
                        OPV无错误(hexString2Bytes("3030")),
                        ;

                        /**
                         * Each constant converts its hex literal to bytes once, when the enum is
                         * initialised, and keeps that array.
                         */
                        ErrorOptions(byte[] bin)
                        {
                            this.bin = bin;
                        }

                        /**
                         * getBin hands out this array itself, so a caller that writes into it
                         * changes the constant for every later user.
                         */
                        private byte[] bin;

                        public byte[] getBin() 
                        {
                            return bin;
                        }
                    }

                    //[WELBERA FIELDS]
                    private byte[] error = null;
                    /**
                     * Holds whatever length bytes were set or read; nothing here checks them
                     * against the size of pHash.
                     */
                    private byte[] pHashLen = null;
                    private byte[] pHash = null;

                    //[LEVEL UP]
                    private Res wrapper = null;

                    /**
                     * The body keeps its owning message only so that closeBuilding can return to
                     * it; the constructor does not attach the body to that message.
                     */
                    public Data(Res wrapper)
                    {
                        this.wrapper = wrapper;
                    }

                    //[WELBERA FIELD]
                    
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getErrorAsBin() {
                                return this.error;
                        }
                    
                        /**
                         * Gives the signed decimal form of each byte, for example bytes {1, -2}
                         * give "[1, -2]", or null when the field is unset.
                         */
                        public String getErrorAsStr() {
                            if(error == null) return null;
                            return java.util.Arrays.toString(this.error);
                        }
                    
                        /**
                         * Same null rule as the other getters; the hex form is what getErrorCn and
                         * getErrorOptionIndex compare against "3030".
                         */
                        public String getErrorAsHex() {
                            if(error == null) return null;
                            return bytes2HexString(this.error);
                            
                        }
                    
                        /**
                         * Stores the caller's array reference as it is, with no length check, so
                         * later changes to that array show up in this field and in toSoup output.
                         */
                        public Data setError(byte[] bytes)
                        {
                            this.error = bytes;
                            return this;
                        }


                        /**
                         * Returns the fixed label only when the error bytes render as hex "3030";
                         * any other code, including an empty array, gives null, the same as an
                         * unset field.
                         */
                        public String getErrorCn()
                        {
                            if(error == null) return null;
                            //[CODE]
                            if("3030".equals(bytes2HexString(this.error))){
                                                return "无错误";
                            }
                                
                            return null;
                        }

                        
                        //[CODE]
                        public Integer getErrorOptionIndex()
                        {
                            // Maps the error bytes to an ErrorOptions position by comparing hex
                            // text: "3030" gives 0 and anything else gives null, so a new enum
                            // constant also needs its own branch here and in getErrorCn.
                            if(error == null) return null;
                            //[OPTION]
                            if("3030".equals(bytes2HexString(this.error))){
                                                return 0;
                            }
                                
                            return null;
                        }

                             
                        //[WELBERA FIELD]
                    
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getPHashLenAsBin() {
                                return this.pHashLen;
                        }
                    
                        /**
                         * Same pattern as getErrorAsStr: null when unset, otherwise
                         * Arrays.toString of the raw bytes.
                         */
                        public String getPHashLenAsStr() {
                            if(pHashLen == null) return null;
                            return java.util.Arrays.toString(this.pHashLen);
                        }
                    
                        public String getPHashLenAsHex() {
                            if(pHashLen == null) return null;
                            return bytes2HexString(this.pHashLen);
                            
                        }
                    
                        /**
                         * Sets the length bytes on their own; pHash is not resized or checked when
                         * this changes.
                         */
                        public Data setPHashLen(byte[] bytes)
                        {
                            this.pHashLen = bytes;
                            return this;
                        }

                             
                        //[WELBERA FIELD]
                    
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getPHashAsBin() {
                                return this.pHash;
                        }
                    
                        public String getPHashAsStr() {
                            if(pHash == null) return null;
                            return java.util.Arrays.toString(this.pHash);
                        }
                    
                        public String getPHashAsHex() {
                            if(pHash == null) return null;
                            return bytes2HexString(this.pHash);
                            
                        }
                    
                        /**
                         * Stores the hash bytes by reference; a different pHashLen is not derived
                         * or updated from them.
                         */
                        public Data setPHash(byte[] bytes)
                        {
                            this.pHash = bytes;
                            return this;
                        }

                             
                   
                    //[BACK TO LEVEL UP]
                    public Res closeBuilding() {
                        // Ends the fluent chain on the body and returns the message that created
                        // it, so calls such as
                        // res.buildData().setError(x).closeBuilding().setHeader(h) keep working on
                        // the same message.
                        return this.wrapper;
                    }

                    
                    //[SOUP-IN]
                    public Map<String,Object> toSoup()
                    {

                        // Only non-null fields are written, so an unset field is absent from the
                        // map, not mapped to null.
                        Map<String,Object> soup = new HashMap<String,Object>();

                        
                            //put WELBERA FIELD(SPEC)
                            if(this.error != null)
                            {
                                soup.put("error",this.error);
                                // The option index goes in next to the raw bytes under
                                // "error$option"; for an unknown code the entry exists with a null
                                // value, which HashMap allows.
                                soup.put("error$option",this.getErrorOptionIndex());
                            }
                                
                            //put WELBERA FIELD(SPEC)
                            if(this.pHashLen != null)
                            {
                                soup.put("pHashLen",this.pHashLen);
                            }
                                
                            //put WELBERA FIELD(SPEC)
                            if(this.pHash != null)
                            {
                                soup.put("pHash",this.pHash);
                            }
                                
                        

                        return soup;
                    }


                    //[SOUP-OUT]
                    public Data fullFromSoup(Map<String,Object> soup)
                    {

                        
                            //collect WELBERA FIELD(SPEC)
                            if(soup.containsKey("error"))
                            {
                                // Each value present must be a PacketSection, or the cast throws
                                // ClassCastException; a key mapped to null would throw
                                // NullPointerException on getBytes.
                                this.error = ((PacketSection)soup.get("error")).getBytes();
                            }
                            
                            //collect WELBERA FIELD(SPEC)
                            if(soup.containsKey("pHashLen"))
                            {
                                // A missing key leaves the current value in place, so calling this
                                // on a filled body merges rather than resets.
                                this.pHashLen = ((PacketSection)soup.get("pHashLen")).getBytes();
                            }
                            
                            //collect WELBERA FIELD(SPEC)
                            if(soup.containsKey("pHash"))
                            {
                                this.pHash = ((PacketSection)soup.get("pHash")).getBytes();
                            }
                            
                         

                        // Returns this body for chaining; the owning message's data field is set
                        // by the message's own fullFromSoup, not here.
                        return this;
                    }

                }


                //[WELBERA FIELDS]
                private byte[] length = null; 
                /**
                 * The outer fields start null; apart from command, toSoup leaves out any that are
                 * still null.
                 */
                private byte[] header = null; 
                private byte[] command = null; 
                private Data data = null; 

                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getLengthAsBin() {
                        return this.length;
                }

                /**
                 * Null when unset, otherwise each byte in signed decimal, for example {0, 127}
                 * gives "[0, 127]".
                 */
                public String getLengthAsStr() {
                    if(length == null) return null;
                    return java.util.Arrays.toString(this.length);
                }

                public String getLengthAsHex() {
                    if(length == null) return null;
                    return bytes2HexString(this.length);
                    
                }

                /**
                 * Length is stored as given; it is never computed from header, command or body
                 * size.
                 */
                public Res setLength(byte[] bytes)
                {
                    this.length = bytes;
                    return this;
                }
                     
                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getHeaderAsBin() {
                        return this.header;
                }

                public String getHeaderAsStr() {
                    if(header == null) return null;
                    return java.util.Arrays.toString(this.header);
                }

                public String getHeaderAsHex() {
                    if(header == null) return null;
                    return bytes2HexString(this.header);
                    
                }

                /**
                 * Stores the header bytes by reference, with no format or size check.
                 */
                public Res setHeader(byte[] bytes)
                {
                    this.header = bytes;
                    return this;
                }
                     
                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getCommandAsBin() {
                        return this.command;
                }

                public String getCommandAsStr() {
                    if(command == null) return null;
                    return java.util.Arrays.toString(this.command);
                }

                public String getCommandAsHex() {
                    if(command == null) return null;
                    return bytes2HexString(this.command);
                    
                }

                /**
                 * Overrides the default command code in both toSoup and fullFromSoup; setting null
                 * brings the default "5343" back in toSoup.
                 */
                public Res setCommand(byte[] bytes)
                {
                    this.command = bytes;
                    return this;
                }
                     

                //[FIELD]

                //[FIELD GETTER]
                public Data buildData() {
                    // Replaces any existing body with a fresh, empty one; fields set on the old
                    // body are lost from this message.
                    this.data = new Data(this);
                    return this.data;
                }

                /**
                 * Creates a body that points back to this message but is not stored, so getData
                 * and toSoup do not see it unless it is attached some other way.
                 */
                public Data newDataBuilder() {
                    return new Data(this);
                }

                /**
                 * Null until buildData or fullFromSoup (with a "data" key) has run.
                 */
                public Data getData() {
                    return this.data;
                }
                        
                //[COMMON END]

                public Map<String,Object> toSoup()
                {
                    // Outer fields go in under their own names; the body, if any, goes in as a
                    // nested map under "data", not as a Data object.
                    Map<String,Object> soup = new HashMap<String,Object>();
                    
                        if(this.length != null){
                            soup.put("length",this.length);
                        }
                        
                        if(this.header != null){
                            soup.put("header",this.header);
                        }
                        
                        // Writing the default first and then overwriting means the map always has
                        // a "command" entry: "5343" as bytes when no command was set, else the set
                        // bytes.
                        soup.put("command",hexString2Bytes("5343"));
                        if(this.command != null){
                            soup.put("command",this.command);
                        }
                        
                        // A missing body is left out of the map, not written as an empty map.
                        if(this.data != null){
                            soup.put("data",this.data.toSoup());
                              
                        }
                        
                        
                    return soup;
                }


                
                /**
                 * Reads a map whose field values are PacketSection objects and whose "data" value
                 * is a Map; keys it does not know are ignored.
                 */
                public Res fullFromSoup(Map<String,Object> soup)
                {

                    
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("length"))
                        {
                            // A missing key leaves the current value; a present key of another
                            // type throws ClassCastException.
                            this.length = ((PacketSection)soup.get("length")).getBytes();
                        }
                        
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("header"))
                        {
                            this.header = ((PacketSection)soup.get("header")).getBytes();
                        }
                        
                        //collect WELBERA FIELD(CONST)
                            this.command = hexString2Bytes("5343");
                            
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("command"))
                        {
                            // Runs after the default above is set, so a "command" key in the map
                            // wins; without it the command is reset to "5343" even if another
                            // value was set earlier.
                            this.command = ((PacketSection)soup.get("command")).getBytes();
                        }
                        
                        //collect WELBERA STRUCT(DATA)
                        if(soup.containsKey("data"))
                        {
                            // Builds a new body tied to this message and fills it from the nested
                            // map, replacing any earlier body; the unchecked cast fails if "data"
                            // holds anything but a Map.
                            this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
                        }
                        


                    return this;
                }

        }

        /**
         * Request message; same outer layout and build/soup flow as Res, with default command
         * "5342" and key, seed and output-length body fields.
         */
        public static class Req {

            //[INMSGAREA]
            public static class Data {
                        //[WELBERA FIELDS]
                        private byte[] keyLength = null; 
                        /**
                         * Five request body fields, all starting null and written to or read from
                         * the map under their own names.
                         */
                        private byte[] key = null; 
                        private byte[] seedLen = null; 
                        private byte[] seed = null; 
                        private byte[] outLen = null; 

                        //[LEVEL UP]
                        private Req wrapper = null;

                        /**
                         * The reference is kept for closeBuilding only; it does not attach this
                         * body to the request.
                         */
                        public Data(Req wrapper)
                        {
                            this.wrapper = wrapper;
                        }

                        //[WELBERA FIELD]
                        
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getKeyLengthAsBin() {
                                return this.keyLength;
                        }

                        /**
                         * Null when unset, otherwise Arrays.toString of the bytes; the same
                         * pattern is used for every request body field below.
                         */
                        public String getKeyLengthAsStr() {
                            if(keyLength == null) return null;
                            return java.util.Arrays.toString(this.keyLength);
                        }

                        public String getKeyLengthAsHex() {
                            if(keyLength == null) return null;
                            return bytes2HexString(this.keyLength);
                            
                        }

                        /**
                         * Stores the given array as is; nothing here compares keyLength with the
                         * size of key.
                         */
                        public Data setKeyLength(byte[] bytes)
                        {
                            this.keyLength = bytes;
                            return this;
                        }
                             
                        //[WELBERA FIELD]
                        
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getKeyAsBin() {
                                return this.key;
                        }

                        public String getKeyAsStr() {
                            if(key == null) return null;
                            return java.util.Arrays.toString(this.key);
                        }

                        public String getKeyAsHex() {
                            if(key == null) return null;
                            return bytes2HexString(this.key);
                            
                        }

                        /**
                         * Keeps the caller's array reference, so the key bytes stay shared with
                         * the caller until replaced.
                         */
                        public Data setKey(byte[] bytes)
                        {
                            this.key = bytes;
                            return this;
                        }
                             
                        //[WELBERA FIELD]
                        
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getSeedLenAsBin() {
                                return this.seedLen;
                        }

                        public String getSeedLenAsStr() {
                            if(seedLen == null) return null;
                            return java.util.Arrays.toString(this.seedLen);
                        }

                        public String getSeedLenAsHex() {
                            if(seedLen == null) return null;
                            return bytes2HexString(this.seedLen);
                            
                        }

                        /**
                         * Sets the seed length on its own; seed is neither checked nor resized
                         * against it.
                         */
                        public Data setSeedLen(byte[] bytes)
                        {
                            this.seedLen = bytes;
                            return this;
                        }
                             
                        //[WELBERA FIELD]
                        
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getSeedAsBin() {
                                return this.seed;
                        }

                        public String getSeedAsStr() {
                            if(seed == null) return null;
                            return java.util.Arrays.toString(this.seed);
                        }

                        public String getSeedAsHex() {
                            if(seed == null) return null;
                            return bytes2HexString(this.seed);
                            
                        }

                        public Data setSeed(byte[] bytes)
                        {
                            this.seed = bytes;
                            return this;
                        }
                             
                        //[WELBERA FIELD]
                        
                        //[WELBERA FIELD GETTERS & SETTERS]
                        public byte[] getOutLenAsBin() {
                                return this.outLen;
                        }

                        public String getOutLenAsStr() {
                            if(outLen == null) return null;
                            return java.util.Arrays.toString(this.outLen);
                        }

                        public String getOutLenAsHex() {
                            if(outLen == null) return null;
                            return bytes2HexString(this.outLen);
                            
                        }

                        /**
                         * Stores the requested output length bytes as given, with no range or size
                         * check.
                         */
                        public Data setOutLen(byte[] bytes)
                        {
                            this.outLen = bytes;
                            return this;
                        }
                             
                        
                        //[BACK TO LEVEL UP]
                        public Req closeBuilding() {
                            // Returns to the owning request so the chain can go on with outer
                            // setters, such as setHeader.
                            return this.wrapper;
                        }

                        //[SOUP-IN]
                        public Map<String,Object> toSoup()
                        {

                            // Fields that are null are left out, so the map holds only the fields
                            // that were set.
                            Map<String,Object> soup = new HashMap<String,Object>();

                            
                                //put WELBERA FIELD(SPEC)
                                if(this.keyLength != null)
                                {
                                    // The keys written here are the same strings fullFromSoup
                                    // looks for, so renaming one needs both places changed.
                                    soup.put("keyLength",this.keyLength);
                                }
                                
                                //put WELBERA FIELD(SPEC)
                                if(this.key != null)
                                {
                                    soup.put("key",this.key);
                                }
                                
                                //put WELBERA FIELD(SPEC)
                                if(this.seedLen != null)
                                {
                                    soup.put("seedLen",this.seedLen);
                                }
                                
                                //put WELBERA FIELD(SPEC)
                                if(this.seed != null)
                                {
                                    soup.put("seed",this.seed);
                                }
                                
                                //put WELBERA FIELD(SPEC)
                                if(this.outLen != null)
                                {
                                    soup.put("outLen",this.outLen);
                                }
                            

                            return soup;
                        }


                        //[SOUP-OUT]
                        public Data fullFromSoup(Map<String,Object> soup)
                        {

                            
                                //collect WELBERA FIELD(SPEC)
                                if(soup.containsKey("keyLength"))
                                {
                                    // Each present value is cast to PacketSection; a value of
                                    // another type throws ClassCastException.
                                    this.keyLength = ((PacketSection)soup.get("keyLength")).getBytes();
                                }
                                
                                //collect WELBERA FIELD(SPEC)
                                if(soup.containsKey("key"))
                                {
                                    this.key = ((PacketSection)soup.get("key")).getBytes();
                                }
                                
                                //collect WELBERA FIELD(SPEC)
                                if(soup.containsKey("seedLen"))
                                {
                                    this.seedLen = ((PacketSection)soup.get("seedLen")).getBytes();
                                }
                                
                                //collect WELBERA FIELD(SPEC)
                                if(soup.containsKey("seed"))
                                {
                                    this.seed = ((PacketSection)soup.get("seed")).getBytes();
                                }
                                
                                //collect WELBERA FIELD(SPEC)
                                if(soup.containsKey("outLen"))
                                {
                                    // Absent keys keep the current values, so repeated calls merge
                                    // into the same body.
                                    this.outLen = ((PacketSection)soup.get("outLen")).getBytes();
                                }
                                
                            
                            return this;
                    }
            }

                //[WELBERA FIELDS]
                private byte[] length = null; 
                /**
                 * Outer request fields start null; toSoup leaves them out until set, except for
                 * command.
                 */
                private byte[] header = null; 
                private byte[] command = null; 
                private Data data = null; 

                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getLengthAsBin() {
                        return this.length;
                }

                public String getLengthAsStr() {
                    if(length == null) return null;
                    return java.util.Arrays.toString(this.length);
                }

                public String getLengthAsHex() {
                    if(length == null) return null;
                    return bytes2HexString(this.length);
                    
                }

                /**
                 * Length bytes are stored as given and never derived from the other fields or the
                 * body.
                 */
                public Req setLength(byte[] bytes)
                {
                    this.length = bytes;
                    return this;
                }
                     
                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getHeaderAsBin() {
                        return this.header;
                }

                public String getHeaderAsStr() {
                    if(header == null) return null;
                    return java.util.Arrays.toString(this.header);
                }

                public String getHeaderAsHex() {
                    if(header == null) return null;
                    return bytes2HexString(this.header);
                    
                }

                /**
                 * Stores the header by reference, with no check of content or size.
                 */
                public Req setHeader(byte[] bytes)
                {
                    this.header = bytes;
                    return this;
                }
                     
                //[WELBERA FIELD]
                
                //[WELBERA FIELD GETTERS & SETTERS]
                public byte[] getCommandAsBin() {
                        return this.command;
                }

                public String getCommandAsStr() {
                    if(command == null) return null;
                    return java.util.Arrays.toString(this.command);
                }

                public String getCommandAsHex() {
                    if(command == null) return null;
                    return bytes2HexString(this.command);
                    
                }

                /**
                 * A non-null value here replaces the default "5342" in toSoup; null restores that
                 * default.
                 */
                public Req setCommand(byte[] bytes)
                {
                    this.command = bytes;
                    return this;
                }
                     

                //[FIELD]

                //[FIELD GETTER]
                public Data buildData() {
                    // Drops any existing body and attaches an empty one, so call it before setting
                    // body fields, not after.
                    this.data = new Data(this);
                    return this.data;
                }

                /**
                 * The returned body is not stored on this request; getData and toSoup ignore it
                 * unless it is attached.
                 */
                public Data newDataBuilder() {
                    return new Data(this);
                }

                /**
                 * Null until buildData runs or fullFromSoup finds a "data" key.
                 */
                public Data getData() {
                    return this.data;
                }
                        
                //[COMMON END]

                public Map<String,Object> toSoup()
                {
                    // Same layout as the response map: outer byte fields by name and the body as a
                    // nested map under "data".
                    Map<String,Object> soup = new HashMap<String,Object>();
                    
                        if(this.length != null){
                            soup.put("length",this.length);
                        }
                        
                        if(this.header != null){
                            soup.put("header",this.header);
                        }
                        
                        // The default goes in first and is overwritten only by a set command, so
                        // "command" is always present in the map.
                        soup.put("command",hexString2Bytes("5342"));
                        if(this.command != null){
                            soup.put("command",this.command);
                        }
                        
                        if(this.data != null){
                            // The body's own toSoup builds the nested map, which holds only the
                            // body fields that were set.
                            soup.put("data",this.data.toSoup());
                              
                        }
                        
                        
                    return soup;
                }


                
                public Req fullFromSoup(Map<String,Object> soup)
                {

                    
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("length"))
                        {
                            // A missing "length" key keeps the current value; a present one must
                            // be a PacketSection.
                            this.length = ((PacketSection)soup.get("length")).getBytes();
                        }
                        
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("header"))
                        {
                            this.header = ((PacketSection)soup.get("header")).getBytes();
                        }
                        
                        //collect WELBERA FIELD(CONST)
                            this.command = hexString2Bytes("5342");
                            
                        //collect WELBERA FIELD(SPEC)
                        if(soup.containsKey("command"))
                        {
                            // Overrides the "5342" default set just above; without this key any
                            // earlier command value is replaced by that default.
                            this.command = ((PacketSection)soup.get("command")).getBytes();
                        }
                        
                        //collect WELBERA STRUCT(DATA)
                        if(soup.containsKey("data"))
                        {
                            // Replaces the current body with a new one filled from the nested map;
                            // the cast needs a Map under "data".
                            this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
                        }
                        


                    // Returns this request so the call can be chained, for example new
                    // Req().fullFromSoup(map).getData().
                    return this;
                }
        }

}
