/*
 * Builds and reads one framed message type: rend writes a request into a new buffer, and parse
 * splits a response into named sections under a SectionWrap tree and wraps it in a Packet. Each
 * call builds its own ScriptForE1. In rend, the script receives the params map and its fullMode,
 * fullChar, fullType, iv and msgLen answers decide which optional fields appear and what length
 * text is written. Both directions open with a 2-byte big-endian length prefix, then a header and
 * a two-byte command. params must hold a header value and a data map whose option keys map to
 * Integer indexes.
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

import gallador.welbera.main.script.ScriptForE1;

/**
 * Holds no fields, so every rend or parse call is independent of the others.
 */
public class ProtoE1 extends ProtoOpt {
  public ByteBuffer rend(Map<String, Object> params) {
    // The capacity is fixed at 10 KB. A field that overflows it throws BufferOverflowException;
    // the try blocks turn that into a SydApiException, but the msgLen write lets it escape
    // unchanged.
    ByteBuffer bs = ByteBuffer.allocate(10*1024);
        ScriptForE1 script=new ScriptForE1();
        // The script must have the params before fullMode, iv or msgLen is queried below.
        script.set$packet(params);
        // placeholder for the 2-byte length prefix, filled in at the end
        bs.put(new byte[2]);
                try 
        {
            byte[] header=null;
            // The value's type decides the bytes. An Integer is zero-padded to eight digits (42
            // becomes the text 00000042, matching the 8 bytes parse reads). A byte[] is used as
            // is, a String uses the platform charset, and a Character or Byte becomes one byte.
            // Any other type, or a missing entry, is rejected.
            Object tmpheader=params.get("header");
            if (tmpheader instanceof Integer)
               header=String.format("%08d", tmpheader).getBytes();
            else if (tmpheader instanceof byte[])
               header=(byte[])tmpheader;
            else if (tmpheader instanceof String)
               header=((String)tmpheader).getBytes();
            else if (tmpheader instanceof Character)
            {
               header=new byte[1] ;
               header[0]=(byte)(((Character)tmpheader) &0xff);
            }
            else if (tmpheader instanceof Byte)
            {
               header=new byte[1] ;
               header[0]=(Byte)tmpheader;
            }
            else header=null;
            // This exception is caught just below and rethrown with the fill-error message, so
            // callers only ever see that message.
            if (header==null) throw new SydApiException("header 是必须字段",-1);
            bs.put(header);
        }catch (Exception e){throw new SydApiException("header 填充错误",-1);}
        // Two fixed command bytes, the same two bytes parse reads back into the command section.
        bs.put(Util.hexString2Bytes("4531"));
        Map data=(Map)params.get("data");
        // Each option index selects one fixed byte, and an index outside the cases writes nothing.
        // A missing key fails on unboxing outside any try block, so a NullPointerException reaches
        // the caller.
        switch ((Integer)data.get("packSn$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
          case 2:bs.put(Util.hexString2Bytes("32"));break;
          case 3:bs.put(Util.hexString2Bytes("33"));break;
        }
        switch ((Integer)data.get("alg$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
          case 2:bs.put(Util.hexString2Bytes("32"));break;
          case 3:bs.put(Util.hexString2Bytes("33"));break;
          case 4:bs.put(Util.hexString2Bytes("34"));break;
          case 5:bs.put(Util.hexString2Bytes("35"));break;
          case 6:bs.put(Util.hexString2Bytes("36"));break;
          case 7:bs.put(Util.hexString2Bytes("37"));break;
          case 8:bs.put(Util.hexString2Bytes("38"));break;
          case 9:bs.put(Util.hexString2Bytes("39"));break;
          // Indexes 10 to 13 jump to 41 through 44 rather than continuing on from 39.
          case 10:bs.put(Util.hexString2Bytes("41"));break;
          case 11:bs.put(Util.hexString2Bytes("42"));break;
          case 12:bs.put(Util.hexString2Bytes("43"));break;
          case 13:bs.put(Util.hexString2Bytes("44"));break;
        }
        switch ((Integer)data.get("roundModel$option"))
        {
          // Unlike the other switches, each byte here is one above its index, so index 0 writes
          // 31.
          case 0:bs.put(Util.hexString2Bytes("31"));break;
          case 1:bs.put(Util.hexString2Bytes("32"));break;
          case 2:bs.put(Util.hexString2Bytes("33"));break;
          case 3:bs.put(Util.hexString2Bytes("34"));break;
        }
        switch ((Integer)data.get("keyType$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
        }
        try 
        {
            byte[] key=null;
            Object tmpkey=data.get("key");
            // Converted like the header, except that an Integer is written with no padding, so its
            // byte count follows its digit count.
            if (tmpkey instanceof Integer)
               key=String.format("%d", tmpkey).getBytes();
            else if (tmpkey instanceof byte[])
               key=(byte[])tmpkey;
            else if (tmpkey instanceof String)
               key=((String)tmpkey).getBytes();
            else if (tmpkey instanceof Character)
            {
               key=new byte[1] ;
               key[0]=(byte)(((Character)tmpkey) &0xff);
            }
            else if (tmpkey instanceof Byte)
            {
               key=new byte[1] ;
               key[0]=(Byte)tmpkey;
            }
            else key=null;
            if (key==null) throw new SydApiException("key 是必须字段",-1);
            bs.put(key);
        }catch (Exception e){throw new SydApiException("key 填充错误",-1);}
        switch ((Integer)data.get("inType$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
        }
        switch ((Integer)data.get("outType$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
        }
        // These optional fields are written only when the script asks for them. Their data keys
        // are read only in that case, so they may be absent otherwise.
        if (script.fullMode())
        switch ((Integer)data.get("fullMode$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
        }
        if (script.fullChar())
        switch ((Integer)data.get("fullChar$option"))
        {
          // fullChar writes four bytes for each choice, not one.
          case 0:bs.put(Util.hexString2Bytes("30303030"));break;
          case 1:bs.put(Util.hexString2Bytes("38303030"));break;
          case 2:bs.put(Util.hexString2Bytes("37464646"));break;
        }
        if (script.fullType())
        switch ((Integer)data.get("fullType$option"))
        {
          case 0:bs.put(Util.hexString2Bytes("30"));break;
          case 1:bs.put(Util.hexString2Bytes("31"));break;
          case 2:bs.put(Util.hexString2Bytes("32"));break;
        }
        if (script.iv()) 
        {
        try 
        {
            // Written only when script.iv() is true, and converted the same way as the key.
            byte[] iv=null;
            Object tmpiv=data.get("iv");
            if (tmpiv instanceof Integer)
               iv=String.format("%d", tmpiv).getBytes();
            else if (tmpiv instanceof byte[])
               iv=(byte[])tmpiv;
            else if (tmpiv instanceof String)
               iv=((String)tmpiv).getBytes();
            else if (tmpiv instanceof Character)
            {
               iv=new byte[1] ;
               iv[0]=(byte)(((Character)tmpiv) &0xff);
            }
            else if (tmpiv instanceof Byte)
            {
               iv=new byte[1] ;
               iv[0]=(Byte)tmpiv;
            }
            else iv=null;
            if (iv==null) throw new SydApiException("iv 是必须字段",-1);
            bs.put(iv);
        }catch (Exception e){throw new SydApiException("iv 填充错误",-1);}
        }
                {
        // The length text comes from the script, not from the msg bytes. An Integer is padded to
        // four digits (35 becomes 0035), matching the 4-byte msgLen field parse reads. A null or
        // any other type writes nothing.
        Object rst=script.msgLen();
        if (rst instanceof Integer)
        {
          bs.put(String.format("%04d",rst).getBytes());
        }
        else if (rst instanceof byte[])
        {
          bs.put((byte [])rst);
        }
        else if (rst instanceof String)
        {
          bs.put(((String)rst).getBytes());
        }
        else if (rst instanceof Character)
        {
          bs.put((byte)(((Character)rst) &0xff));
        }
        else if (rst instanceof Byte)
        {
          bs.put(((Byte)rst).byteValue());
        }
        }
        try 
        {
            // The payload is converted like the key and written last, so it is the only
            // variable-length tail counted in the prefix.
            byte[] msg=null;
            Object tmpmsg=data.get("msg");
            if (tmpmsg instanceof Integer)
               msg=String.format("%d", tmpmsg).getBytes();
            else if (tmpmsg instanceof byte[])
               msg=(byte[])tmpmsg;
            else if (tmpmsg instanceof String)
               msg=((String)tmpmsg).getBytes();
            else if (tmpmsg instanceof Character)
            {
               msg=new byte[1] ;
               msg[0]=(byte)(((Character)tmpmsg) &0xff);
            }
            else if (tmpmsg instanceof Byte)
            {
               msg=new byte[1] ;
               msg[0]=(Byte)tmpmsg;
            }
            else msg=null;
            if (msg==null) throw new SydApiException("msg 是必须字段",-1);
            bs.put(msg);
        }catch (Exception e){throw new SydApiException("msg 填充错误",-1);}
    // big-endian length of everything after the 2-byte prefix
    int len=bs.position()-2;
    // Example: 300 bytes after the prefix gives 1 and 44 (0x01, 0x2C). Absolute puts leave the
    // position at the end, so the buffer is returned unflipped and a reader must flip it first.
    bs.put(0,(byte)(0xff&(len/256)));
    bs.put(1,(byte)(0xff&(len%256)));
    return bs;
  }
  public Packet parse(ByteBuffer bb, Map<String, Object> params) {
    // bb must still be in write mode, with its position at the end of the received data. A buffer
    // that was already flipped would end up with a limit of zero and fail on the first get.
    bb.flip();
    ScriptForE1 script = new ScriptForE1();
    SectionWrap root = new SectionWrap();
    // The script holds the same root object that sections are added to below, so later additions
    // are reachable through it.
    script.set$final(root);
    script.set$packet(params);
    SectionValue lengthSV = new SectionValue();
    // Fixed-width fields are read in wire order, and the length prefix is stored but not used to
    // bound the reads. A short buffer throws BufferUnderflowException, which is not caught here.
    int lengthLen = 2;
    lengthSV.setEn("length");
    byte[] lengthB = new byte[lengthLen];
    lengthSV.setValue(lengthB);
    bb.get(lengthB);
    root.add(lengthSV);
    SectionValue headerSV = new SectionValue();
    int headerLen = 8;
    headerSV.setEn("header");
    byte[] headerB = new byte[headerLen];
    headerSV.setValue(headerB);
    bb.get(headerB);
    root.add(headerSV);
    SectionValue commandSV = new SectionValue();
    int commandLen = 2;
    commandSV.setEn("command");
    byte[] commandB = new byte[commandLen];
    commandSV.setValue(commandB);
    bb.get(commandB);
    root.add(commandSV);
    SectionWrap dataSW = new SectionWrap();
    dataSW.setEn("data");
    root.add(dataSW);
    SectionValue errorSV = new SectionValue();
    int errorLen = 2;
    errorSV.setEn("error");
    errorSV.setFormat("X");
    byte[] errorB = new byte[errorLen];
    errorSV.setValue(errorB);
    bb.get(errorB);
    dataSW.add(errorSV);
    // success is either "00" or two zero bytes
    if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0))
    {
      SectionValue outTypeSV = new SectionValue();
      int outTypeLen = 1;
      outTypeSV.setEn("outType");
      byte[] outTypeB = new byte[outTypeLen];
      outTypeSV.setValue(outTypeB);
      bb.get(outTypeB);
      dataSW.add(outTypeSV);
      SectionValue msgLenSV = new SectionValue();
      int msgLenLen = 4;
      msgLenSV.setEn("msgLen");
      msgLenSV.setFormat("A");
      byte[] msgLenB = new byte[msgLenLen];
      msgLenSV.setValue(msgLenB);
      bb.get(msgLenB);
      dataSW.add(msgLenSV);
      SectionValue msgSV = new SectionValue();
      // The msg size comes from the script rather than straight from msgLenB. This call runs after
      // msgLenSV has been added under root.
      int msgLen = script.getMsgLen();
      msgSV.setEn("msg");
      byte[] msgB = new byte[msgLen];
      msgSV.setValue(msgB);
      bb.get(msgB);
      dataSW.add(msgSV);
      SectionValue ivSV = new SectionValue();
      int ivLen = 16;
      // the iv is optional and only present when enough bytes remain
      if(bb.remaining() >= ivLen)
      {
      ivSV.setEn("iv");
      byte[] ivB = new byte[ivLen];
      ivSV.setValue(ivB);
      bb.get(ivB);
      dataSW.add(ivSV);
      }
    }
    // Only root is filled; the other Protocol arguments are null and an empty string. A nonzero
    // error stops parsing after the error field, so data then holds only that section.
    return new Packet(new Protocol(null,null,null,root,""));
  }
}
