/*
 * Encodes and decodes a second frame with the same length prefix, header and command layout as
 * ProtoDE, but a different command code and body. rend turns option indexes from the data map into
 * fixed code bytes through switch tables. It then writes the key, the optional parts chosen by
 * ScriptForE0 checks, a message length obtained from the script, and the message. parse reads a
 * reply of error code and, on success, outType, msgLen, msg and an optional iv. A fresh script is
 * built on each call and given the packet map, and in parse also the result root; it supplies
 * every optional decision and computed length.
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

import gallador.welbera.main.script.ScriptForE0;

public class ProtoE0 extends ProtoOpt {

	/**
	 * Same buffer handling as ProtoDE.rend: a 10240-byte buffer, a two-byte placeholder patched at
	 * the end, and position left after the last byte written.
	 */
	@Override
    public ByteBuffer rend(Map<String, Object> packet) {
        ByteBuffer bs = ByteBuffer.allocate(10240);//申请byte数组内存空间存储结果

        ScriptForE0 script = new ScriptForE0();
        script.set$packet(packet);

        bs.put(new byte[]{0, 0}); //写入占位符0000表示长度,结束后会回到起始位置进行长度设终

        //写入header
        try {
        	byte[] header = null;
        	Object tmpheader = packet.get("header");
            // An Integer header becomes eight zero-padded digits, so 7 gives "00000007". byte[],
            // String, Character and Byte follow the same conversions as the data fields.
            if (tmpheader instanceof Integer) {
            	header = String.format("%08d", (Integer) tmpheader).getBytes();
            }else if (tmpheader instanceof byte[]){
            	header = (byte[])tmpheader;
            } else if (tmpheader instanceof String) {
            	header = ((String) tmpheader).getBytes();
            } else if (tmpheader instanceof Character) {
            	header = new byte[1];
            	header[0] = (byte) (((Character) tmpheader) & 0xff);
            } else if (tmpheader instanceof Byte) {
            	header = new byte[1];
            	header[0] = (byte) tmpheader;
            }else{
            	header = null;
            }
            if(header == null){
            	throw new SydApiException("header 是必须字段",-1);
            }
            bs.put(header);
        } catch (Exception e) {
            throw new SydApiException("header 填充错误", -1);
        }

        // Fixed two-byte command; with an eight-byte header the first data byte lands at offset
        // 12.
        bs.put(Util.hexString2Bytes("4530")); //写入command

        //写入子包data
        Map data = (Map) packet.get("data");
          
		// Each option is read as an Integer index and mapped to a fixed code. A missing entry
		// throws NullPointerException on unboxing. An index with no case writes nothing, so every
		// later field shifts left by the missing width. These switches sit outside any try block,
		// so such failures are not turned into SydApiException.
		switch ((Integer)data.get("packSn$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("32"));
				break;
			case 3:
				bs.put(Util.hexString2Bytes("33"));
				break;
		}

		// alg$option accepts 0 to 13, each index writing one distinct byte; 14 or -1 write
		// nothing.
		switch ((Integer)data.get("alg$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("32"));
				break;
			case 3:
				bs.put(Util.hexString2Bytes("33"));
				break;
			case 4:
				bs.put(Util.hexString2Bytes("34"));
				break;
			case 5:
				bs.put(Util.hexString2Bytes("35"));
				break;
			case 6:
				bs.put(Util.hexString2Bytes("36"));
				break;
			case 7:
				bs.put(Util.hexString2Bytes("37"));
				break;
			case 8:
				bs.put(Util.hexString2Bytes("38"));
				break;
			case 9:
				bs.put(Util.hexString2Bytes("39"));
				break;
			case 10:
				bs.put(Util.hexString2Bytes("41"));
				break;
			case 11:
				bs.put(Util.hexString2Bytes("42"));
				break;
			case 12:
				bs.put(Util.hexString2Bytes("43"));
				break;
			case 13:
				bs.put(Util.hexString2Bytes("44"));
				break;
		}

		// These codes are shifted by one against the other tables: index 0 here writes the same
		// byte that packSn$option writes for index 1.
		switch ((Integer)data.get("roundModel$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("31"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("32"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("33"));
				break;
			case 3:
				bs.put(Util.hexString2Bytes("34"));
				break;
		}

		switch ((Integer)data.get("keyType$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
		}
		// The key has no padding or length prefix, so its byte count goes straight into the frame;
		// an Integer key is written as plain decimal text.
		try {
            byte[] key = null;
            Object tmpkey = data.get("key");
            if (tmpkey instanceof Integer) {
            	key = String.format("%d", (Integer) tmpkey).getBytes();
            } else if(tmpkey instanceof byte[]){
            	key = (byte[]) tmpkey;
            } else if (tmpkey instanceof String) {
            	key = ((String) tmpkey).getBytes();
            } else if (tmpkey instanceof Character) {
            	key = new byte[1];
            	key[0] = (byte) (((Character) tmpkey) & 0xff);
            } else if (tmpkey instanceof Byte) {
            	key = new byte[1];
            	key[0] = (byte) tmpkey;
            }else{
            	key = null;
            }
            if(key == null){
            	throw new SydApiException("key 是必须字段",-1);
            }
            bs.put(key);
        } catch (Exception e) {
            throw new SydApiException("key 填充错误", -1);
        }
		switch ((Integer)data.get("inType$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
		}

		switch ((Integer)data.get("outType$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
		}
		// The four optional parts below are written in this order, each only when the script's
		// matching check returns true. The frame carries no marker of which ones were included.
		if(script.fullMode()){
			switch ((Integer)data.get("fullMode$option")) {
				case 0:
					bs.put(Util.hexString2Bytes("30"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("31"));
					break;
			}
		}

		// fullChar writes four bytes per option, unlike the one-byte options.
		if(script.fullChar()){
			switch ((Integer)data.get("fullChar$option")) {
				case 0:
					bs.put(Util.hexString2Bytes("30303030"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("38303030"));
					break;
				case 2:
					bs.put(Util.hexString2Bytes("37464646"));
					break;
			}
		}

		if(script.fullType()){
			switch ((Integer)data.get("fullType$option")) {
				case 0:
					bs.put(Util.hexString2Bytes("30"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("31"));
					break;
				case 2:
					bs.put(Util.hexString2Bytes("32"));
					break;
			}
		}
		if(script.iv()){
			try {
            	byte[] iv = null;
            	Object tmpiv = data.get("iv");
            	if (tmpiv instanceof Integer) {
            		iv = String.format("%d", (Integer) tmpiv).getBytes();
            	} else if(tmpiv instanceof byte[]){
            		iv = (byte[]) tmpiv;
            	} else if (tmpiv instanceof String) {
            		iv = ((String) tmpiv).getBytes();
            	} else if (tmpiv instanceof Character) {
            		iv = new byte[1];
            		iv[0] = (byte) (((Character) tmpiv) & 0xff);
            	} else if (tmpiv instanceof Byte) {
            		iv = new byte[1];
            		iv[0] = (byte) tmpiv;
            	}else{
            		iv = null;
            	}
            	if(iv == null){
            		throw new SydApiException("iv 是必须字段",-1);
            		}
            	bs.put(iv);
        	} catch (Exception e) {
            	throw new SydApiException("iv 填充错误", -1);
        	}
		}
		// msgLen is computed by the script, not read from data. An Integer is written as uppercase
		// hex padded to three digits: 26 gives "01A" and 300 gives "12C", while values above 4095
		// take four or more digits. A null or unmatched type writes nothing.
		Object msgLen = script.msgLen();
		if (msgLen instanceof Integer) {
			bs.put(String.format("%03X", (Integer) msgLen).getBytes());
		} else if (msgLen instanceof byte[]) {
			bs.put((byte[]) msgLen);
		} else if (msgLen instanceof String) {
			bs.put(((String) msgLen).getBytes());
		} else if (msgLen instanceof Character) {
			bs.put((byte) (((Character) msgLen) & 0xff));
		} else if (msgLen instanceof Byte) {
			bs.put(((Byte) msgLen).byteValue());
		}
		// msg follows msgLen with no separator; its bytes are whatever the data map holds,
		// converted like the other fields.
		try {
            byte[] msg = null;
            Object tmpmsg = data.get("msg");
            if (tmpmsg instanceof Integer) {
            	msg = String.format("%d", (Integer) tmpmsg).getBytes();
            } else if(tmpmsg instanceof byte[]){
            	msg = (byte[]) tmpmsg;
            } else if (tmpmsg instanceof String) {
            	msg = ((String) tmpmsg).getBytes();
            } else if (tmpmsg instanceof Character) {
            	msg = new byte[1];
            	msg[0] = (byte) (((Character) tmpmsg) & 0xff);
            } else if (tmpmsg instanceof Byte) {
            	msg = new byte[1];
            	msg[0] = (byte) tmpmsg;
            }else{
            	msg = null;
            }
            if(msg == null){
            	throw new SydApiException("msg 是必须字段",-1);
            }
            bs.put(msg);
        } catch (Exception e) {
            throw new SydApiException("msg 填充错误", -1);
        }

 
        // Patches the big-endian length of everything after the prefix; for example, 75 body bytes
        // give 0x00 0x4B.
        int len = bs.position()-2;
        bs.put(0,(byte) (0xff & (len/256)));
        bs.put(1,(byte) (0xff & (len%256)));
        return bs;
    }

	/**
	 * Reads a reply with the same leading layout as ProtoDE.parse. bb must be in write mode with
	 * its position at the end of the received bytes before flip.
	 */
	@Override
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        bb.flip();//读取前准备工作，将bb置为FLIP模式
        ScriptForE0 script = new ScriptForE0();
        SectionWrap root = new SectionWrap();
        script.set$final(root);
        script.set$packet(packet);

		SectionValue lengthSV = new SectionValue();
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
		// Success is either two '0' characters or two zero bytes; any other error code leaves data
		// holding only error.
		if ((('0' == errorB[0])&&('0' == errorB[1])) || ((errorB[0] == 0x00)&&(errorB[1] == 0x00))) {
			SectionValue outTypeSV = new SectionValue();
			int outTypeLen = 1;
			outTypeSV.setEn("outType");
			byte[] outTypeB = new byte[outTypeLen];
			outTypeSV.setValue(outTypeB);
			bb.get(outTypeB);
			dataSW.add(outTypeSV);
			SectionValue msgLenSV = new SectionValue();
			int msgLenLen = 3;
			msgLenSV.setEn("msgLen");
			// Three bytes tagged with format "X", matching the three hex digits rend writes for an
			// Integer length.
			msgLenSV.setFormat("X");
			byte[] msgLenB = new byte[msgLenLen];
			msgLenSV.setValue(msgLenB);
			bb.get(msgLenB);
			dataSW.add(msgLenSV);
			SectionValue msgSV = new SectionValue();
			// The msg length comes from the script, which holds root and is called after msgLenSV
			// has been added. A value larger than the remaining bytes makes get throw
			// BufferUnderflowException; a negative one fails at the array allocation.
			int msgLen = script.getMsgLen();
			msgSV.setEn("msg");
			byte[] msgB = new byte[msgLen];
			msgSV.setValue(msgB);
			bb.get(msgB);
			dataSW.add(msgSV);
			SectionValue ivSV = new SectionValue();
			int ivLen = script.ivLen();
			// iv is read only when at least ivLen bytes remain. Otherwise the section is left out,
			// and any leftover bytes are ignored.
			if (bb.remaining() >= ivLen) {
				ivSV.setEn("iv");
				byte[] ivB = new byte[ivLen];
				ivSV.setValue(ivB);
				bb.get(ivB);
				dataSW.add(ivSV);
			}
		}
 
        // The result holds only the root tree; the other Protocol arguments are null or empty.
        Protocol pl = new Protocol(null, null, null, root, "");
 
        Packet packetList = new Packet(pl);
        return packetList;
    }
}
