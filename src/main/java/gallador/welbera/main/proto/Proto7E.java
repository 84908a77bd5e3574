/*
 * Builds a request frame and decodes its reply for a command that sends a DN and reads back a
 * public key. rend writes a 2-byte length placeholder, the header, a fixed two-byte command code,
 * an option byte, the DN length and the DN, then an optional separator and tail. It then
 * back-fills the length. parse expects a buffer still in write mode, flips it, and reads
 * fixed-width fields into a SectionWrap tree. It reads the key length and key only when the error
 * field shows success. Both methods create their own ScriptFor7E and give it the request map
 * before asking it for any lengths or flags.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptFor7E;

/**
 * 根据 DN 获取公钥
 */
public class Proto7E extends ProtoOpt {
    /**
     * Returns the frame with its position just past the last byte written, not flipped. Missing or
     * unsupported header, DN or tail values are turned into SydApiException with code -1. An
     * absent "data" map or option value fails with an unchecked exception instead.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        

        // Fixed 10 KiB capacity; any put past it throws BufferOverflowException, so header, DN and
        // tail together must fit.
        ByteBuffer bs = ByteBuffer.allocate(10*1024);

        ScriptFor7E script = new ScriptFor7E();
        // The script receives the request map before DNLen and tailSep are called on it below.
        script.set$packet(params);

        // Two zero bytes reserve the length prefix so the body can be written first and the length
        // filled in at the end.
        bs.put(new byte[2]); // 包长占位

        try { // header 段
            byte[] header = null;

            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer) {
                // An Integer header is zero-padded to eight digits, e.g. 42 becomes "00000042".
                // That gives the 8 bytes parse reads back as the header.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
                // String.getBytes() encodes with the platform default charset, so non-ASCII text
                // may vary in byte count between machines.
                header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
                header = new byte[1];
                header[0] = (byte) (((Character) tmpheader).charValue() & 0xFF);
            } else if (tmpheader instanceof Byte) {
                header = new byte[1];
                header[0] = (Byte) tmpheader;
            } else {
                header = null;
            }

            if (header == null) {
                // Any exception in this try block, including this missing-header one, is rethrown
                // by the catch below as the generic fill error.
                throw new SydApiException("header 是必须字段", -1);
            }

             bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1); 
        } // end try;


        // Command code written right after the header; parse reads it back as the 2-byte command
        // field.
        bs.put(Util.hexString2Bytes("3745"));

        Map<String, Object> data = (Map<String, Object>) params.get("data");
        


        

        
        // The option must be 0 or 1 to add one byte; any other value writes nothing for this
        // field. A null value fails on unboxing.
        switch ((Integer) data.get("userCertificateType$option")) {
            case 0 : 
                
 bs.put(Util.hexString2Bytes("30"));
                break;
        
            case 1 : 
                
 bs.put(Util.hexString2Bytes("31"));
                break;
        
            
        } //end switch;


        // 占位
        

                        Object DNLen = script.DNLen();
                
                if (DNLen instanceof Integer) {
                    // An Integer length is padded to four digits, e.g. 37 becomes "0037". Types
                    // not listed here add no bytes at all.
                    bs.put(String.format("%04d", DNLen).getBytes());
                } else if (DNLen instanceof byte[]) {
                    bs.put((byte[]) DNLen);
                } else if (DNLen instanceof String) {
                    bs.put(((String) DNLen).getBytes());
                } else if (DNLen instanceof Character) {
                    bs.put((byte) (((Character) DNLen).charValue() & 0xFF));
                } else if (DNLen instanceof Byte) {
                    bs.put(((Byte) DNLen).byteValue());
                }
            
 



        

        // 源格式
                        try {
                // 源的格式化
                byte[] DN = null;

                Object tmpDN = data.get("DN");

                // Integers are written without padding, e.g. 7 becomes the single byte for "7".
                if (tmpDN instanceof Integer) {
                    DN = String.format("%d", tmpDN).getBytes();
                } else if (tmpDN instanceof byte[]) {
                    DN = (byte[]) tmpDN;
                } else if (tmpDN instanceof String) {
                    DN = ((String) tmpDN).getBytes();
                } else if (tmpDN instanceof Character) {
                    DN = new byte[1];
                    DN[0] = (byte) (((Character) tmpDN).charValue() & 0xFF);
                } else if (tmpDN instanceof Byte) {
                    DN = new byte[1];
                    DN[0] = (Byte) tmpDN;
                } else {
                    DN = null;
                }


                // A DN of an unsupported type is treated the same as a missing one.
                if (DN == null) {
                    throw new SydApiException("DN 是必须字段", -1);
                }
               
                bs.put(DN);
            } catch (Exception e) {
                throw new SydApiException("DN 填充错误", -1); 
            }
          



                            
                    // The two separator bytes are written only when the script says so, and always
                    // before the tail.
                    if (script.tailSep()) {
                        bs.put(Util.hexString2Bytes("3139"));
                    } // end if
                

                

                

                
                    try {
                        // 省略标记
                        byte[] tail = null;

                        Object tmptail = data.get("tail");

                        if (tmptail instanceof Integer) {
                            tail = String.format("%d", tmptail).getBytes();
                        } else if (tmptail instanceof byte[]) {
                            tail = (byte[]) tmptail;
                        } else if (tmptail instanceof String) {
                            tail = ((String) tmptail).getBytes();
                        } else if (tmptail instanceof Character) {
                            tail = new byte[1];
                            tail[0] = (byte) (((Character) tmptail).charValue() & 0xFF);
                        } else if (tmptail instanceof Byte) {
                            tail = new byte[1];
                            tail[0] = (Byte) tmptail;
                        } else {
                            tail = null;
                        }

                        

                            // The tail is optional: a missing or unsupported value simply leaves
                            // it out, unlike header and DN.
                            if (tail != null) {
                                bs.put(tail);
                            }
                        
                    } catch (Exception e) {
                        throw new SydApiException("tail 填充错误", -1);
                    }
                

               
            

        // 包长========
        int len = bs.position() - 2;
        // len counts everything after the prefix and is stored big-endian in two bytes, e.g. 300
        // gives 0x01, 0x2C. Lengths of 65536 or more lose their high bits.
        bs.put(0, (byte) (0xFF & (len / 0x100)));
        bs.put(1, (byte) (0xFF & (len % 0x100)));
        return bs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
         
        // The caller passes the buffer still in write mode; flipping here makes the received bytes
        // readable from index 0.
        bb.flip();

        ScriptFor7E script = new ScriptFor7E();

        SectionWrap root = new SectionWrap();
        // The script gets the tree being built and the request map; publicKeyLen() is called below
        // only after the publicKeyLen section has been added to that tree.
        script.set$final(root);
        script.set$packet(params);

        

        // length
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);

        // Each fixed field is read in wire order; a reply shorter than a field throws
        // BufferUnderflowException.
        bb.get(lengthB);
        root.add(lengthSV);
        

        // header
        SectionValue headerSV = new SectionValue();
        int headerLen = 8;
        headerSV.setEn("header");
        byte[] headerB = new byte[headerLen];
        headerSV.setValue(headerB);

        bb.get(headerB);
        root.add(headerSV);
        

        // command
        SectionValue commandSV = new SectionValue();
        int commandLen = 2;
        commandSV.setEn("command");
        byte[] commandB = new byte[commandLen];
        commandSV.setValue(commandB);

        bb.get(commandB);
        root.add(commandSV);
        

        // data
        SectionWrap dataSW = new SectionWrap();
        dataSW.setEn("data");
        root.add(dataSW);
        

            // error
            SectionValue errorSV = new SectionValue();
            int errorLen = 2;
            errorSV.setEn("error");
            errorSV.setFormat("X");
            byte[] errorB = new byte[errorLen];
            errorSV.setValue(errorB);

            bb.get(errorB);
            dataSW.add(errorSV);
            

        // 检测状态
        if ((48 == errorB[0] && 48 == errorB[1]) || 
            errorB[0] == 0x00 && errorB[1] == 0x00) 
        {
            
            // publicKeyLen
            SectionValue publicKeyLenSV = new SectionValue();
            // Runs only when the error field is both bytes 48 or both bytes zero; any other code
            // stops parsing after the error field.
            int publicKeyLenLen = 4;
            publicKeyLenSV.setEn("publicKeyLen");
            byte[] publicKeyLenB = new byte[publicKeyLenLen];
            publicKeyLenSV.setValue(publicKeyLenB);

            bb.get(publicKeyLenB);
            dataSW.add(publicKeyLenSV);
            

            
            // publicKey
            SectionValue publicKeySV = new SectionValue();
            // The key's size comes from the script rather than a constant; a negative value makes
            // the array allocation throw.
            int publicKeyLen = script.publicKeyLen();
            publicKeySV.setEn("publicKey");
            byte[] publicKeyB = new byte[publicKeyLen];
            publicKeySV.setValue(publicKeyB);

            bb.get(publicKeyB);
            dataSW.add(publicKeySV);
            
            
                // Whatever single byte follows the key is taken as the separator, without checking
                // its value.
                if (bb.remaining() >= 1) {
                    // tailSep
                    SectionValue tailSepSV = new SectionValue();
                    int tailSepLen = 1;
                    tailSepSV.setEn("tailSep");
                    byte[] tailSepB = new byte[tailSepLen];
                    tailSepSV.setValue(tailSepB);

                    bb.get(tailSepB);
                    dataSW.add(tailSepSV);
                    
                }
            
            
                // tail
                SectionValue tailSV = new SectionValue();                
                // tail takes every remaining byte, so the check below always passes.
                int tailLen = bb.remaining();
                tailSV.setEn("tail");
                byte[] tailB = new byte[tailLen];
                tailSV.setValue(tailB);

                if (bb.remaining() >= tailLen) {
                  bb.get(tailB);
                  dataSW.add(tailSV);
                }
            
           } //end if;



        // The tree is the only content of the returned packet; with a failure code it holds just
        // length, header, command and error.
        return new Packet(new Protocol(null, null, null, root, ""));
        
    }
}
