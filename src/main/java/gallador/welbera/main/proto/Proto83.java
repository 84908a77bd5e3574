/*
 * Builds the request frame for transaction 8.33 and parses its reply. rend first writes a two-byte
 * placeholder, then the header and a fixed two-byte command code. It then writes the data fields
 * in a fixed order: three option codes, keyType, key, cardDispersionFactor, ATC, ARQC, an optional
 * length, message and an optional ARC. Last, it back-fills the placeholder with the body length.
 * parse expects the reply buffer still in write mode, flips it, and reads fixed-width sections
 * into a SectionWrap tree: length, header and command under the root, then error and an optional
 * 16-byte APRC under data. Each method creates its own ScriptFor83 and hands it the request map
 * before any optional field is decided.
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

import gallador.welbera.main.script.ScriptFor83;

/**
 * 8.33、发卡行认证
 */
public class Proto83 extends ProtoOpt {
  /*
   * 生成请求报文
   */
  @Override
  public ByteBuffer rend(Map<String, Object> packet) {
    // Fixed capacity of 10240 bytes; if the frame outgrows it, put throws BufferOverflowException,
    // and inside the field try blocks that becomes a fill error.
    ByteBuffer bs = ByteBuffer.allocate(10240);
    // 组包变量,运行期间产生的,不是配置表里面的
    ScriptFor83 script = new ScriptFor83();
    // The script must hold the request map before messageLength() and ARC() are asked whether
    // their optional fields go out.
    script.set$packet(packet);
    // Reserve two zero bytes for the length prefix, which is overwritten at the end of the method.
    bs.put(new byte[2]);
    // 生成消息头byte，公共变量
    try {
      byte[] b = null;
      Object obj = packet.get("header");
      if (obj instanceof Integer) {
        // Integer headers are zero-padded to at least eight digits, e.g. 123 becomes the text
        // 00000123; %08d only sets a minimum width, so a longer number is not cut.
        b = String.format("%08d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        // Strings are encoded with the platform default charset and their length is not checked,
        // so the caller must supply the width the receiver expects.
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          // Only the low eight bits of a char are kept: 'A' (0x41) stays 0x41, while U+4E2D
          // becomes 0x2D.
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      // 包头
      if (b != null) {
        bs.put(b);
      } else {
        // A null or unsupported header type ends here, but the catch below replaces this
        // exception, so callers see the fill-error message instead.
        throw new SydApiException("header 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("header 填充错误", -1);
    }
    // Fixed two-byte command code for this transaction, written as raw bytes right after the
    // header.
    bs.put(Util.hexString2Bytes("3833"));
    // SequenceWrap {packetName=data, index=4, isPoint=0,fmstr=null,
    // exception=0,tip=null}
    Map<String, Object> data = (Map<String, Object>) packet.get("data");
    // SequenceWrap {packetName=cardType$option, index=23, isPoint=0,
    // exception=0,tip=00}
    switch ((int) data.get("cardType$option")) {
      // The option value is unboxed from Object, so it must be an Integer; null throws
      // NullPointerException and other types throw ClassCastException, neither wrapped. Codes 0 to
      // 2 each append one byte.
      case 0: // 00 磁条卡
        bs.put(Util.hexString2Bytes("30"));
        break;
      case 1: // 01 接状卡
        bs.put(Util.hexString2Bytes("31"));
        break;
      case 2: // 02 非接触卡
        bs.put(Util.hexString2Bytes("32"));
        break;
      // Any other code writes nothing, so this field is absent and every later field moves up one
      // byte.
      default:
        break;
    }
    // SequenceWrap {packetName=AlgorithmType$option,
    // index=26, isPoint=0, exception=0,tip=01}, fromOption=({isOption=true,
    // name=SM4, code=00, tip=},{isOption=true, name=DES, code=01, tip=})
    // -1 : null
    // 00 : 00 SM4
    // 01 : 01 DES
    switch ((int) data.get("AlgorithmType$option")) {
      // Codes 0 and 1 each map to one byte; -1 from the table above falls to default and emits
      // nothing.
      case 0: // 00 SM4
        bs.put(Util.hexString2Bytes("30"));
        break;
      case 1: // 01 DES
        bs.put(Util.hexString2Bytes("31"));
        break;
      default:
        break;
    }
    // SequenceWrap {packetName=pattern$option, index=29, isPoint=0,
    // exception=0,tip=00}, fromOption=({isOption=true, name=00电子现金模式, code=00,
    // tip=},{isOption=true, name=标准模式, code=02, tip=},{isOption=true, name=ZWK, code=03,
    // tip=})
    // -1 : null
    // 00 : 00 电子现金模式
    // 01 : 02 标准模式
    // 02 : 03ZWK
    switch ((int) data.get("pattern$option")) {
      case 0: // 00 电子现金模式
        bs.put(Util.hexString2Bytes("30"));
        break;
      // The option index, not the code in its label, picks the byte: index 1, labelled code 02,
      // writes the same byte as index 1 of the other options.
      case 1: // 02 标准模式
        bs.put(Util.hexString2Bytes("31"));
        break;
      case 2: // 03ZWK
        bs.put(Util.hexString2Bytes("32"));
        break;
      default:
        break;
    }
    // SequenceWrap {packetName=keyType, index=30, isPoint=0, length=3{String},
    // describe=材料编号, isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("keyType");
      if (obj instanceof Integer) {
        // An Integer keyType is zero-padded to three digits, e.g. 7 becomes 007, matching the
        // declared length of 3.
        b = String.format("%03d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("keyType 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("keyType 填充错误", -1);
    }
    // SequenceWrap {packetName=key, index=31, isPoint=0, length=27{String},
    // describe=密钥, isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("key");
      if (obj instanceof Integer) {
        // key is padded to 27 characters when it is an Integer; an int has at most 10 digits, so a
        // non-negative value gets at least 17 leading zeros.
        b = String.format("%027d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("key 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("key 填充错误", -1);
    }
    // SequenceWrap {packetName=cardDispersionFactor, index=32, isPoint=0,
    // length=16{String}, describe=卡片分散因子, isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("cardDispersionFactor");
      if (obj instanceof Integer) {
        // Integer values pad to 16 digits, the declared width of cardDispersionFactor.
        b = String.format("%016d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("cardDispersionFactor 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("cardDispersionFactor 填充错误", -1);
    }
    // SequenceWrap {packetName=ATC, index=33, isPoint=0, length=4{String},
    // describe=ATC, isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("ATC");
      if (obj instanceof Integer) {
        // An Integer ATC pads to four digits, e.g. 42 becomes 0042.
        b = String.format("%04d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("ATC 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("ATC 填充错误", -1);
    }
    // SequenceWrap {packetName=ARQC, index=34, isPoint=0, length=16{String},
    // describe=ARQC, isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("ARQC");
      if (obj instanceof Integer) {
        b = String.format("%016d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("ARQC 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("ARQC 填充错误", -1);
    }
    // SequenceWrap {packetName=messageLength, index=35.1, isPoint=0,
    // length=4{String},isVoid=false,isMark=true,tip=输入卡电子现金卡种要素, replyMarkPacketName=cardType}
    if (script.messageLength()) {
      // messageLen() supplies the value, with no try block and no null check; null or any other
      // type adds no bytes even though the gate was true.
      Object o = script.messageLen();
      if (o instanceof Integer) {
        // Integers are padded to four digits, e.g. 56 becomes 0056.
        bs.put(String.format("%04d", o).getBytes());
      } else if (o instanceof byte[]) {
        bs.put((byte[]) o);
      } else if (o instanceof String) {
        bs.put(((String) o).getBytes());
      } else if (o instanceof Character) {
        bs.put((byte) ((Character) o & 0xff));
      } else if (o instanceof Byte) {
        bs.put((byte) o);
      }
    }
    // SequenceWrap {packetName=message, index=35.2, isPoint=0,
    // describe=脚本张发现1F01自定义域,问题：1F01后补立账长度字段,isVoid=false, valueType=1}
    try {
      byte[] b = null;
      Object obj = data.get("message");
      if (obj instanceof Integer) {
        // message has no fixed width, so an Integer is written with plain %d and no padding.
        b = String.format("%d", obj).getBytes();
      } else if (obj instanceof byte[]) {
        b = (byte[]) obj;
      } else if (obj instanceof String) {
        b = ((String) obj).getBytes();
      } else {
        if (obj instanceof Character) {
          b = new byte[1];
          b[0] = (byte) ((Character) obj & 0xFF);
        } else {
          if (obj instanceof Byte) {
            b = new byte[1];
            b[0] = (Byte) obj;
          } else {
            b = null;
          }
        }
      }
      if (b != null) {
        bs.put(b);
      } else {
        throw new SydApiException("message 是必须字段", -1);
      }
    } catch (Exception ex) {
      throw new SydApiException("message 填充错误", -1);
    }
    // SequenceWrap {packetName=ARC, index=36, isPoint=0,
    // isMark=true,tip=若8.33交易应答码返回0000，表示脱机扣款成功。由PBOC根据是否有此域判断。
    // replyMarkPacketName=error, replyMarkType=0}
    if (script.ARC()) {
      // ARC is written only when the script allows it; once allowed it is required and pads to
      // four digits like ATC.
      try {
        byte[] b = null;
        Object obj = data.get("ARC");
        if (obj instanceof Integer) {
          b = String.format("%04d", obj).getBytes();
        } else if (obj instanceof byte[]) {
          b = (byte[]) obj;
        } else if (obj instanceof String) {
          b = ((String) obj).getBytes();
        } else {
          if (obj instanceof Character) {
            b = new byte[1];
            b[0] = (byte) ((Character) obj & 0xFF);
          } else {
            if (obj instanceof Byte) {
              b = new byte[1];
              b[0] = (Byte) obj;
            } else {
              b = null;
            }
          }
        }
        if (b != null) {
          bs.put(b);
        } else {
          throw new SydApiException("ARC 是必须字段", -1);
        }
      } catch (Exception ex) {
        throw new SydApiException("ARC 填充错误", -1);
      }
    }
    // 回填两字节长度前缀（不含前缀本身）
    int size = bs.position() - 2;
    // The prefix counts every byte after itself, high byte first: a 300-byte body gives 0x01 then
    // 0x2C. The buffer is returned with its position at the frame end, not flipped.
    bs.put(0, (byte) (0xFF & (size / 256)));
    bs.put(1, (byte) (0xFF & (size % 256)));
    return bs;
  }

  /*
   * 解析响应报文
   */
  @Override
  public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
    // Flipping assumes the caller left the position at the end of the received bytes; a buffer
    // already in read mode would get a limit of zero.
    bb.flip();
    // 组包变量,运行期间产生的,不是配置表里面的
    ScriptFor83 script = new ScriptFor83();
    // 初始化一层根节点
    SectionWrap root = new SectionWrap();
    // The script gets the root and the request map before any section is read, so the later APRC()
    // check runs with length, header, command and error already in the tree.
    script.set$final(root);
    script.set$packet(packet);
    // SequenceWrap {packetName=length, index=1, isPoint=0,length=2,value字节长度}
    SectionValue lengthSV = new SectionValue();
    int lengthLen = 2;
    lengthSV.setEn("length");
    byte[] lengthValue = new byte[lengthLen];
    lengthSV.setValue(lengthValue);
    // Reads use fixed widths only; the two-byte length is stored but does not bound the reads, and
    // a short buffer throws BufferUnderflowException.
    bb.get(lengthValue);
    root.add(lengthSV);
    // SequenceWrap {packetName=header, index=2, isPoint=0,length=8}
    SectionValue headerSV = new SectionValue();
    int headerLen = 8;
    headerSV.setEn("header");
    byte[] headerValue = new byte[headerLen];
    headerSV.setValue(headerValue);
    bb.get(headerValue);
    root.add(headerSV);
    // SequenceWrap {packetName=command, index=3, isPoint=0,length=2}
    SectionValue commandSV = new SectionValue();
    int commandLen = 2;
    commandSV.setEn("command");
    byte[] commandValue = new byte[commandLen];
    commandSV.setValue(commandValue);
    bb.get(commandValue);
    root.add(commandSV);
    // SequenceWrap {packetName=data,index=4,isPoint=0}
    SectionWrap data = new SectionWrap();
    data.setEn("data");
    // data is attached to root before its children are added, so error and APRC sit nested under
    // it.
    root.add(data);
    // SequenceWrap {packetName=error,index=5,isPoint=0,length=2{number},format=X}
    SectionValue errorSV = new SectionValue();
    int errorLen = 2;
    errorSV.setEn("error");
    errorSV.setFormat("X");
    byte[] errorValue = new byte[errorLen];
    errorSV.setValue(errorValue);
    bb.get(errorValue);
    data.add(errorSV);
    // APRC is read only when the error field is two 0x30 bytes or two zero bytes and the script
    // also asks for it; any other code leaves data holding just error.
    if ((0x30 == errorValue[0] && 0x30 == errorValue[1]) || (errorValue[0] == 0x00 && errorValue[1] == 0x00)) {
      if (script.APRC()) {
        // SequenceWrap {packetName=APRC, index=6, isPoint=0,isMark=true}
        SectionValue APRCSV = new SectionValue();
        // APRC is a fixed 16 bytes.
        int APRCLen = 16;
        APRCSV.setEn("APRC");
        byte[] APRCValue = new byte[APRCLen];
        APRCSV.setValue(APRCValue);
        bb.get(APRCValue);
        data.add(APRCSV);
      }
    }
    // Only the root tree is passed on; the other Protocol arguments are null or empty.
    return new Packet(new Protocol(null, null, null, root, ""));
  }
}
