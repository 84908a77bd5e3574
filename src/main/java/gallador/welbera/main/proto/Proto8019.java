/*
 * Builds and reads the 8019 command frame. rend writes a two-byte length prefix, the header, the
 * command code, a data length taken from ScriptFor8019, signData and a two-byte option flag into a
 * 10240-byte buffer, then fills in the prefix. parse walks a received buffer in the same order,
 * adding each field as a named SectionValue to a SectionWrap tree. It reads the info and oData
 * fields only when the error code signals success and the script reports them present. Each call
 * creates its own script and feeds it params.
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

import gallador.welbera.main.script.ScriptFor8019;

public class Proto8019 extends ProtoOpt {

  public ByteBuffer rend(Map<String, Object> params) {
    // The capacity is fixed at 10240 bytes. Writing past it throws BufferOverflowException, which
    // inside the try blocks below is reported as that field's fill error.
    ByteBuffer bs = ByteBuffer.allocate(10240);
    ScriptFor8019 script = new ScriptFor8019();
    script.set$packet(params);
    // These two bytes are reserved for the length prefix, which is filled in at the end once the
    // total size is known.
    bs.put(new byte[2]);
    byte[] sid;
    try {
      Object ox = params.get("header");
      sid = null;
      if (ox instanceof Integer) {
        // Integer headers are zero-padded to eight decimal digits, so 42 becomes "00000042" and
        // matches the 8-byte header that parse reads. Strings and byte arrays are written as
        // given, with no length check.
        sid = String.format("%08d", ox).getBytes();
      } else if (ox instanceof byte[]) {
        sid = (byte[]) ox;
      } else if (ox instanceof String) {
        sid = ((String) ox).getBytes();
      } else if (ox instanceof Character) {
        sid = new byte[1];
        // Only the low 8 bits of the char are kept.
        sid[0] = (byte) (((Character) ox) & 0xFF);
      } else if (ox instanceof Byte) {
        sid = new byte[1];
        sid[0] = (Byte) ox;
      } else {
        sid = null;
      }
      if (sid == null) {
        throw new SydApiException("header 是必须字段", -1);
      }
      bs.put(sid);
    } catch (Exception e) {
      throw new SydApiException("header 填充错误", -1);
    }
    bs.put(Util.hexString2Bytes("8019"));
    Map<String, Object> data = (Map<String, Object>) params.get("data");
    // An Integer length is written as at least two decimal digits, so 7 becomes "07". A value of
    // any type not listed writes nothing.
    Object dataLen = script.dataLength();
    if (dataLen instanceof Integer) {
      bs.put(String.format("%02d", dataLen).getBytes());
    } else if (dataLen instanceof byte[]) {
      bs.put((byte[]) dataLen);
    } else if (dataLen instanceof String) {
      bs.put(((String) dataLen).getBytes());
    } else if (dataLen instanceof Character) {
      bs.put((byte) (((Character) dataLen) & 0xFF));
    } else if (dataLen instanceof Byte) {
      bs.put((Byte) dataLen);
    }
    try {
      Object ox = data.get("signData");
      sid = null;
      if (ox instanceof Integer) {
        sid = String.format("%d", ox).getBytes();
      } else if (ox instanceof byte[]) {
        sid = (byte[]) ox;
      } else if (ox instanceof String) {
        sid = ((String) ox).getBytes();
      } else if (ox instanceof Character) {
        sid = new byte[1];
        sid[0] = (byte) (((Character) ox) & 0xFF);
      } else if (ox instanceof Byte) {
        sid = new byte[1];
        sid[0] = (Byte) ox;
      } else {
        sid = null;
      }
      if (sid == null) {
        throw new SydApiException("signData 是必须字段", -1);
      }
      bs.put(sid);
    } catch (Exception e) {
      throw new SydApiException("signData 填充错误", -1);
    }
    // Unboxing a missing flag$option throws NullPointerException. Values other than 0 and 1 add no
    // bytes.
    switch ((Integer) data.get("flag$option")) {
      case 0:
        bs.put(Util.hexString2Bytes("0000"));
        break;
      case 1:
        bs.put(Util.hexString2Bytes("0001"));
        break;
    }
    // The prefix counts every byte after itself, big-endian. For example, 300 body bytes give
    // 300/256 = 1 and 300%256 = 44, that is 0x01 0x2C.
    int len = bs.position() - 2;
    bs.put(0, (byte) ((0xFF & (len / 256))));
    bs.put(1, (byte) (0xFF & (len % 256)));
    // The buffer position is left at the end of the frame.
    return bs;
  }

  public Packet parse(ByteBuffer bb, Map<String, Object> params) {
    // flip sets the limit to the current position and rewinds to 0, so bb must arrive positioned
    // just after the received bytes.
    bb.flip();
    ScriptFor8019 script = new ScriptFor8019();
    SectionWrap root = new SectionWrap();
    // The script gets root before any field is added, so each script check below runs after the
    // fields above it are already in the tree.
    script.set$final(root);
    script.set$packet(params);
    {
      SectionValue sv = new SectionValue();
      int len = 2;
      sv.setEn("length");
      byte[] ss = new byte[len];
      sv.setValue(ss);
      bb.get(ss);
      root.add(sv);
    }
    {
      SectionValue sv = new SectionValue();
      int len = 8;
      sv.setEn("header");
      byte[] ss = new byte[len];
      sv.setValue(ss);
      bb.get(ss);
      root.add(sv);
    }
    {
      SectionValue sv = new SectionValue();
      int len = 2;
      sv.setEn("command");
      byte[] ss = new byte[len];
      sv.setValue(ss);
      bb.get(ss);
      root.add(sv);
    }
    {
      SectionWrap wp = new SectionWrap();
      wp.setEn("data");
      root.add(wp);
      byte[] ss;
      {
        SectionValue sv = new SectionValue();
        int len = 2;
        sv.setEn("error");
        sv.setFormat("X");
        ss = new byte[len];
        sv.setValue(ss);
        bb.get(ss);
        wp.add(sv);
      }
      // success is "00" in ASCII or two zero bytes
      if ((48 == ss[0] && 48 == ss[1]) || (ss[0] == 0 && ss[1] == 0)) {
        if (script.infoLen()) {
          SectionValue sv = new SectionValue();
          int len = 2;
          sv.setEn("infoLen");
          sv.setFormat("X");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
        if (script.info()) {
          SectionValue sv = new SectionValue();
          // The size of info comes from the script rather than being fixed.
          int len = script.reInfoLen();
          sv.setEn("info");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
        if (script.oDataLen()) {
          SectionValue sv = new SectionValue();
          int len = 2;
          sv.setEn("oDataLen");
          sv.setFormat("X");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
        if (script.oData()) {
          SectionValue sv = new SectionValue();
          int len = script.reODataLen();
          sv.setEn("oData");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
      } else {
        // For a non-success code the tree holds only length, header, command and error.
        return new Packet(new Protocol(null, null, null, root, ""));
      }
    }
    return new Packet(new Protocol(null, null, null, root, ""));
  }
}
