/*
 * Builds and reads the 8024 command frame. rend writes a two-byte length prefix, the header, the
 * command code, keyTag and an optional hashFlag. It then writes hash, a data length and infoData,
 * each only when ScriptFor8024 says so, and fills the prefix with the body size. parse reads
 * length, header, command and a two-byte error code into a SectionWrap tree. On success it adds
 * signatureLen and a signature whose size the script supplies. Each call uses its own script
 * instance fed with params.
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

import gallador.welbera.main.script.ScriptFor8024;

public class Proto8024 extends ProtoOpt {

  public ByteBuffer rend(Map<String, Object> params) {
    // The capacity is fixed at 10240 bytes. An overflow inside a try block surfaces as that
    // field's fill-error exception.
    ByteBuffer bs = ByteBuffer.allocate(10240);
    ScriptFor8024 script = new ScriptFor8024();
    script.set$packet(params);
    // These two bytes are reserved for the length prefix, which is written at the end.
    bs.put(new byte[2]);
    byte[] sid;
    try {
      Object ox = params.get("header");
      sid = null;
      if (ox instanceof Integer) {
        // An Integer header becomes eight zero-padded digits, matching the 8-byte header read by
        // parse.
        sid = String.format("%08d", ox).getBytes();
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
        throw new SydApiException("header 是必须字段", -1);
      }
      bs.put(sid);
    } catch (Exception e) {
      // This catch turns every failure above, including the missing-header exception, into the
      // fill-error exception.
      throw new SydApiException("header 填充错误", -1);
    }
    bs.put(Util.hexString2Bytes("8024"));
    Map<String, Object> data = (Map<String, Object>) params.get("data");
    try {
      Object ox = data.get("keyTag");
      sid = null;
      if (ox instanceof Integer) {
        // An Integer keyTag is padded to four digits, so 7 becomes "0007".
        sid = String.format("%04d", ox).getBytes();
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
        throw new SydApiException("keyTag 是必须字段", -1);
      }
      bs.put(sid);
    } catch (Exception e) {
      throw new SydApiException("keyTag 填充错误", -1);
    }
    try {
      Object ox = data.get("hashFlag");
      sid = null;
      if (ox instanceof Integer) {
        // "%01d" sets only a minimum width: 1 gives "1", but 12 gives "12".
        sid = String.format("%01d", ox).getBytes();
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
      // Unlike the other fields, a missing or unsupported hashFlag is skipped instead of raising
      // an exception.
      if (sid != null) {
        bs.put(sid);
      }
    } catch (Exception e) {
      throw new SydApiException("hashFlag 填充错误", -1);
    }
    // The script already holds params, so whether hash is written can depend on the request, such
    // as the hashFlag supplied.
    if (script.hash()) {
      try {
        Object ox = data.get("hash");
        sid = null;
        if (ox instanceof Integer) {
          // An Integer hash is zero-padded to 32 decimal digits.
          sid = String.format("%032d", ox).getBytes();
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
          throw new SydApiException("hash 是必须字段", -1);
        }
        bs.put(sid);
      } catch (Exception e) {
        throw new SydApiException("hash 填充错误", -1);
      }
    }
    if (script.dataLen()) {
      Object dataLen = script.dataLength();
      if (dataLen instanceof Integer) {
        // Unlike the decimal length in 8019, an Integer here becomes at least two uppercase hex
        // digits: 16 gives "10", 255 gives "FF" and 300 gives "12C".
        bs.put(String.format("%02X", dataLen).getBytes());
      } else if (dataLen instanceof byte[]) {
        bs.put((byte[]) dataLen);
      } else if (dataLen instanceof String) {
        bs.put(((String) dataLen).getBytes());
      } else if (dataLen instanceof Character) {
        bs.put((byte) (((Character) dataLen) & 0xFF));
      } else if (dataLen instanceof Byte) {
        bs.put((Byte) dataLen);
      }
    }
    if (script.infoData()) {
      try {
        Object ox = data.get("infoData");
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
          throw new SydApiException("infoData 是必须字段", -1);
        }
        bs.put(sid);
      } catch (Exception e) {
        throw new SydApiException("infoData 填充错误", -1);
      }
    }
    // The body length excludes the prefix itself. For example, 20 bytes are written as 0x00 0x14.
    int len = bs.position() - 2;
    bs.put(0, (byte) ((0xFF & (len / 256))));
    bs.put(1, (byte) (0xFF & (len % 256)));
    return bs;
  }

  public Packet parse(ByteBuffer bb, Map<String, Object> params) {
    // flip requires bb to be positioned just after the received data, because its current position
    // becomes the read limit.
    bb.flip();
    ScriptFor8024 script = new ScriptFor8024();
    SectionWrap root = new SectionWrap();
    // root is attached to the script before parsing, so script checks made later see the fields
    // added so far.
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
        {
          SectionValue sv = new SectionValue();
          int len = 2;
          // signatureLen is stored raw, with no format set, unlike the error field.
          sv.setEn("signatureLen");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
        {
          SectionValue sv = new SectionValue();
          // The script supplies the size and is called only after signatureLen has been added to
          // the tree.
          int len = script.signatureLen();
          sv.setEn("signature");
          ss = new byte[len];
          sv.setValue(ss);
          bb.get(ss);
          wp.add(sv);
        }
      } else {
        // For a failure code the signature fields are never read, and the tree ends at error.
        return new Packet(new Protocol(null, null, null, root, ""));
      }
    }
    return new Packet(new Protocol(null, null, null, root, ""));
  }
}
