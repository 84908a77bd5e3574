/*
 * Builds a request frame and decodes its reply for a command that signs data under a certificate
 * number. rend writes a 2-byte length placeholder, the header, a fixed two-byte command code, the
 * certificate number length and value, then the data length and data. An optional separator and
 * tail follow, and the length is back-filled at the end. parse expects a buffer still in write
 * mode, flips it, and reads fixed-width fields into a SectionWrap tree. It reads the signature
 * length and signature only when the error field shows success. Both methods create their own
 * ScriptFor80 and give it the request map before asking it for lengths or flags.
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

import gallador.welbera.main.script.ScriptFor80;

/**
 * 按证书号对数据签名
 */
public class Proto80 extends ProtoOpt {
    /**
     * Returns the frame positioned just past its last byte, not flipped. Failures while filling
     * header, certificateNo, infoData or tail become SydApiException with code -1. An absent
     * "data" map instead fails with an unchecked exception when certificateNo is read.
     */
    public ByteBuffer rend(Map<String, Object> params) {
        

        // Fixed 10 KiB capacity; header, certificate number, data and tail together must fit or a
        // put throws BufferOverflowException.
        ByteBuffer bs = ByteBuffer.allocate(10*1024);

        ScriptFor80 script = new ScriptFor80();
        // Must precede the certificateNoLength, dataLength and tailSep calls below, which are made
        // on this same script.
        script.set$packet(params);

        // Two zero bytes reserve room for the length prefix, which is filled in once the body size
        // is known.
        bs.put(new byte[2]); // 包长占位

        try { // header 段
            byte[] header = null;

            Object tmpheader = params.get("header");

            if (tmpheader instanceof Integer) {
                // An Integer header becomes eight zero-padded digits, e.g. 7 gives "00000007",
                // matching the 8 header bytes parse expects.
                header = String.format("%08d", tmpheader).getBytes();
            } else if (tmpheader instanceof byte[]) {
                header = (byte[]) tmpheader;
            } else if (tmpheader instanceof String) {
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
                // This exception is caught just below and replaced by the generic header fill
                // error, so callers never see this message.
                throw new SydApiException("header 是必须字段", -1);
            }

             bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1); 
        } // end try;


        // Command code placed right after the header; parse reads it back as the 2-byte command
        // field.
        bs.put(Util.hexString2Bytes("3830"));

        Map<String, Object> data = (Map<String, Object>) params.get("data");
        

        // 占位
        

                        Object certificateNoLen = script.certificateNoLength();
                
                // An Integer length is padded to four digits, e.g. 12 becomes "0012". A value of
                // any type not listed here adds no bytes, leaving the number unprefixed.
                if (certificateNoLen instanceof Integer) {
                    bs.put(String.format("%04d", certificateNoLen).getBytes());
                } else if (certificateNoLen instanceof byte[]) {
                    bs.put((byte[]) certificateNoLen);
                } else if (certificateNoLen instanceof String) {
                    bs.put(((String) certificateNoLen).getBytes());
                } else if (certificateNoLen instanceof Character) {
                    bs.put((byte) (((Character) certificateNoLen).charValue() & 0xFF));
                } else if (certificateNoLen instanceof Byte) {
                    bs.put(((Byte) certificateNoLen).byteValue());
                }
            
 



        

        // 源格式
                        try {
                // 源的格式化
                byte[] certificateNo = null;

                Object tmpcertificateNo = data.get("certificateNo");

                // Integers are written as plain decimal digits with no padding, so 12345 adds five
                // bytes.
                if (tmpcertificateNo instanceof Integer) {
                    certificateNo = String.format("%d", tmpcertificateNo).getBytes();
                } else if (tmpcertificateNo instanceof byte[]) {
                    certificateNo = (byte[]) tmpcertificateNo;
                } else if (tmpcertificateNo instanceof String) {
                    certificateNo = ((String) tmpcertificateNo).getBytes();
                } else if (tmpcertificateNo instanceof Character) {
                    certificateNo = new byte[1];
                    certificateNo[0] = (byte) (((Character) tmpcertificateNo).charValue() & 0xFF);
                } else if (tmpcertificateNo instanceof Byte) {
                    certificateNo = new byte[1];
                    certificateNo[0] = (Byte) tmpcertificateNo;
                } else {
                    certificateNo = null;
                }


                // Unsupported types fall through to null and are rejected like a missing value.
                if (certificateNo == null) {
                    throw new SydApiException("certificateNo 是必须字段", -1);
                }
               
                bs.put(certificateNo);
            } catch (Exception e) {
                throw new SydApiException("certificateNo 填充错误", -1); 
            }
          



                        // 占位
        

                        Object dataLen = script.dataLength();
                
                // Same four-digit rule as the certificate number length, e.g. 256 becomes "0256".
                // A value of any other type writes nothing.
                if (dataLen instanceof Integer) {
                    bs.put(String.format("%04d", dataLen).getBytes());
                } else if (dataLen instanceof byte[]) {
                    bs.put((byte[]) dataLen);
                } else if (dataLen instanceof String) {
                    bs.put(((String) dataLen).getBytes());
                } else if (dataLen instanceof Character) {
                    bs.put((byte) (((Character) dataLen).charValue() & 0xFF));
                } else if (dataLen instanceof Byte) {
                    bs.put(((Byte) dataLen).byteValue());
                }
            
 



        

        // 源格式
                        try {
                // 源的格式化
                byte[] infoData = null;

                Object tmpinfoData = data.get("infoData");

                // infoData follows the same conversions as certificateNo. A byte[] is written as
                // is, which suits binary data to be signed.
                if (tmpinfoData instanceof Integer) {
                    infoData = String.format("%d", tmpinfoData).getBytes();
                } else if (tmpinfoData instanceof byte[]) {
                    infoData = (byte[]) tmpinfoData;
                } else if (tmpinfoData instanceof String) {
                    infoData = ((String) tmpinfoData).getBytes();
                } else if (tmpinfoData instanceof Character) {
                    infoData = new byte[1];
                    infoData[0] = (byte) (((Character) tmpinfoData).charValue() & 0xFF);
                } else if (tmpinfoData instanceof Byte) {
                    infoData = new byte[1];
                    infoData[0] = (Byte) tmpinfoData;
                } else {
                    infoData = null;
                }


                // infoData is required; its absence aborts the whole frame rather than sending an
                // empty field.
                if (infoData == null) {
                    throw new SydApiException("infoData 是必须字段", -1);
                }
               
                bs.put(infoData);
            } catch (Exception e) {
                throw new SydApiException("infoData 填充错误", -1); 
            }
          



                            
                    // The separator goes in only when the script asks for it, and always ahead of
                    // the tail.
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

                        

                            // The tail is optional; when absent the frame ends after the data or
                            // the separator.
                            if (tail != null) {
                                bs.put(tail);
                            }
                        
                    } catch (Exception e) {
                        throw new SydApiException("tail 填充错误", -1);
                    }
                

               
            

        // 包长========
        int len = bs.position() - 2;
        // Stores the body length, excluding the prefix, big-endian, e.g. len 1000 gives 0x03,
        // 0xE8. Values of 65536 or more wrap.
        bs.put(0, (byte) (0xFF & (len / 0x100)));
        bs.put(1, (byte) (0xFF & (len % 0x100)));
        return bs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Packet parse(ByteBuffer bb, Map<String, Object> params) {
         
        // The caller passes the buffer in write mode; flipping sets the limit to the bytes
        // received and rewinds to index 0.
        bb.flip();

        ScriptFor80 script = new ScriptFor80();

        SectionWrap root = new SectionWrap();
        // The script gets the partly built tree and the request map; signatureLen() is called only
        // after the signatureLen section has been added to that tree.
        script.set$final(root);
        script.set$packet(params);

        

        // length
        SectionValue lengthSV = new SectionValue();
        int lengthLen = 2;
        lengthSV.setEn("length");
        byte[] lengthB = new byte[lengthLen];
        lengthSV.setValue(lengthB);

        // Fields are consumed in wire order; any field longer than what remains throws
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
            
            // signatureLen
            SectionValue signatureLenSV = new SectionValue();
            // Reached only when the error field is both bytes 48 or both bytes zero; otherwise the
            // tree stops after the error field.
            int signatureLenLen = 4;
            signatureLenSV.setEn("signatureLen");
            byte[] signatureLenB = new byte[signatureLenLen];
            signatureLenSV.setValue(signatureLenB);

            bb.get(signatureLenB);
            dataSW.add(signatureLenSV);
            

            
            // signature
            SectionValue signatureSV = new SectionValue();
            // The signature's size is taken from the script instead of a fixed width; a negative
            // value makes the allocation throw.
            int signatureLen = script.signatureLen();
            signatureSV.setEn("signature");
            byte[] signatureB = new byte[signatureLen];
            signatureSV.setValue(signatureB);

            bb.get(signatureB);
            dataSW.add(signatureSV);
            
            
                // Any one byte left after the signature is stored as the separator, whatever its
                // value.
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

                // This check cannot fail because tailLen was just taken from remaining(). A reply
                // with nothing left still yields an empty tail section.
                if (bb.remaining() >= tailLen) {
                  bb.get(tailB);
                  dataSW.add(tailSV);
                }
            
           } //end if;



        // The tree is the packet's only content; callers find fields by the names set with setEn,
        // e.g. "data" then "signature".
        return new Packet(new Protocol(null, null, null, root, ""));
        
    }
}
