/*
 * Builds and reads one length-prefixed frame on top of ProtoOpt. rend lays out a two-byte length,
 * a header, a fixed two-byte command and six data fields taken from the packet map. parse splits a
 * received buffer back into a SectionWrap tree. The two directions differ: rend writes request
 * fields (pvk, pin, pinLen, account, turn, pinCheck), while parse expects a reply made of an error
 * code and, on success, an offset and a free tail. Both methods create a fresh ScriptForDE on each
 * call.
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

import gallador.welbera.main.script.ScriptForDE;

public class ProtoDE extends ProtoOpt {

	/**
	 * Encodes packet into a new 10240-byte heap buffer and returns it with position just past the
	 * last byte written, not flipped. Fields are joined with no separators and no per-field
	 * length, so the receiver relies on each value having its agreed width. A value longer than
	 * the remaining capacity makes put throw, and inside a try block that surfaces as the field's
	 * 填充错误 SydApiException.
	 */
	@Override
    public ByteBuffer rend(Map<String, Object> packet) {
        ByteBuffer bs = ByteBuffer.allocate(10240);//申请byte数组内存空间存储结果

        ScriptForDE script = new ScriptForDE();
        script.set$packet(packet);

        bs.put(new byte[]{0, 0}); //写入占位符0000表示长度,结束后会回到起始位置进行长度设终

        //写入header
        try {
        	byte[] header = null;
        	Object tmpheader = packet.get("header");
            // Every field uses the same conversion. An Integer becomes zero-padded decimal text:
            // here 42 gives "00000042", eight bytes, and -5 gives "-0000005". A byte[] is written
            // as is, a String goes through getBytes with the platform default charset, and a
            // Character or Byte becomes a single byte, keeping only the low eight bits of a
            // Character. Null or any other type counts as missing.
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

        // The command is written outside any try block, so with an eight-byte header the data
        // fields start at offset 12 (2 length + 8 header + 2 command).
        bs.put(Util.hexString2Bytes("4445")); //写入command

        //写入子包data
        Map data = (Map) packet.get("data");
          
		// If packet has no "data" entry, the null fails on the first get here and is reported as
		// the pvk 填充错误. A value that is not a Map fails earlier, at the cast, with
		// ClassCastException.
		try {
            byte[] pvk = null;
            Object tmppvk = data.get("pvk");
            if (tmppvk instanceof Integer) {
            	// pvk, pinLen and account use %d with no padding, so their width follows the
            	// number: 7 writes one byte, 1234 writes four.
            	pvk = String.format("%d", (Integer) tmppvk).getBytes();
            } else if(tmppvk instanceof byte[]){
            	pvk = (byte[]) tmppvk;
            } else if (tmppvk instanceof String) {
            	pvk = ((String) tmppvk).getBytes();
            } else if (tmppvk instanceof Character) {
            	pvk = new byte[1];
            	pvk[0] = (byte) (((Character) tmppvk) & 0xff);
            } else if (tmppvk instanceof Byte) {
            	pvk = new byte[1];
            	pvk[0] = (byte) tmppvk;
            }else{
            	pvk = null;
            }
            if(pvk == null){
            	throw new SydApiException("pvk 是必须字段",-1);
            }
            bs.put(pvk);
        } catch (Exception e) {
            throw new SydApiException("pvk 填充错误", -1);
        }
          
		try {
            byte[] pin = null;
            Object tmppin = data.get("pin");
            if (tmppin instanceof Integer) {
            	// pin and turn are padded to 16 digits, so 123 gives "0000000000000123"; any int
            	// fits, since the largest has ten digits.
            	pin = String.format("%016d", (Integer) tmppin).getBytes();
            } else if(tmppin instanceof byte[]){
            	pin = (byte[]) tmppin;
            } else if (tmppin instanceof String) {
            	pin = ((String) tmppin).getBytes();
            } else if (tmppin instanceof Character) {
            	pin = new byte[1];
            	pin[0] = (byte) (((Character) tmppin) & 0xff);
            } else if (tmppin instanceof Byte) {
            	pin = new byte[1];
            	pin[0] = (byte) tmppin;
            }else{
            	pin = null;
            }
            if(pin == null){
            	throw new SydApiException("pin 是必须字段",-1);
            }
            bs.put(pin);
        } catch (Exception e) {
            throw new SydApiException("pin 填充错误", -1);
        }
          
		try {
            byte[] pinLen = null;
            Object tmppinLen = data.get("pinLen");
            if (tmppinLen instanceof Integer) {
            	pinLen = String.format("%d", (Integer) tmppinLen).getBytes();
            } else if(tmppinLen instanceof byte[]){
            	pinLen = (byte[]) tmppinLen;
            } else if (tmppinLen instanceof String) {
            	pinLen = ((String) tmppinLen).getBytes();
            } else if (tmppinLen instanceof Character) {
            	pinLen = new byte[1];
            	pinLen[0] = (byte) (((Character) tmppinLen) & 0xff);
            } else if (tmppinLen instanceof Byte) {
            	pinLen = new byte[1];
            	pinLen[0] = (byte) tmppinLen;
            }else{
            	pinLen = null;
            }
            if(pinLen == null){
            	throw new SydApiException("pinLen 是必须字段",-1);
            }
            bs.put(pinLen);
        } catch (Exception e) {
            throw new SydApiException("pinLen 填充错误", -1);
        }
          
		try {
            byte[] account = null;
            Object tmpaccount = data.get("account");
            if (tmpaccount instanceof Integer) {
            	account = String.format("%d", (Integer) tmpaccount).getBytes();
            } else if(tmpaccount instanceof byte[]){
            	account = (byte[]) tmpaccount;
            } else if (tmpaccount instanceof String) {
            	account = ((String) tmpaccount).getBytes();
            } else if (tmpaccount instanceof Character) {
            	account = new byte[1];
            	account[0] = (byte) (((Character) tmpaccount) & 0xff);
            } else if (tmpaccount instanceof Byte) {
            	account = new byte[1];
            	account[0] = (byte) tmpaccount;
            }else{
            	account = null;
            }
            if(account == null){
            	throw new SydApiException("account 是必须字段",-1);
            }
            bs.put(account);
        } catch (Exception e) {
            throw new SydApiException("account 填充错误", -1);
        }
          
		try {
            byte[] turn = null;
            Object tmpturn = data.get("turn");
            if (tmpturn instanceof Integer) {
            	turn = String.format("%016d", (Integer) tmpturn).getBytes();
            } else if(tmpturn instanceof byte[]){
            	turn = (byte[]) tmpturn;
            } else if (tmpturn instanceof String) {
            	turn = ((String) tmpturn).getBytes();
            } else if (tmpturn instanceof Character) {
            	turn = new byte[1];
            	turn[0] = (byte) (((Character) tmpturn) & 0xff);
            } else if (tmpturn instanceof Byte) {
            	turn = new byte[1];
            	turn[0] = (byte) tmpturn;
            }else{
            	turn = null;
            }
            if(turn == null){
            	throw new SydApiException("turn 是必须字段",-1);
            }
            bs.put(turn);
        } catch (Exception e) {
            throw new SydApiException("turn 填充错误", -1);
        }
          
		try {
            byte[] pinCheck = null;
            Object tmppinCheck = data.get("pinCheck");
            if (tmppinCheck instanceof Integer) {
            	// pinCheck pads to 12 digits: 987654 gives "000000987654".
            	pinCheck = String.format("%012d", (Integer) tmppinCheck).getBytes();
            } else if(tmppinCheck instanceof byte[]){
            	pinCheck = (byte[]) tmppinCheck;
            } else if (tmppinCheck instanceof String) {
            	pinCheck = ((String) tmppinCheck).getBytes();
            } else if (tmppinCheck instanceof Character) {
            	pinCheck = new byte[1];
            	pinCheck[0] = (byte) (((Character) tmppinCheck) & 0xff);
            } else if (tmppinCheck instanceof Byte) {
            	pinCheck = new byte[1];
            	pinCheck[0] = (byte) tmppinCheck;
            }else{
            	pinCheck = null;
            }
            if(pinCheck == null){
            	throw new SydApiException("pinCheck 是必须字段",-1);
            }
            bs.put(pinCheck);
        } catch (Exception e) {
            throw new SydApiException("pinCheck 填充错误", -1);
        }

 
        // The length counts every byte after the two-byte prefix. The absolute puts at 0 and 1
        // overwrite the placeholder without moving position. Example: a 300-byte body gives
        // 300/256 = 1 and 300%256 = 44, so the prefix is 0x01 0x2C, big-endian. The 10240 capacity
        // keeps len at or below 10238, which fits in two bytes.
        int len = bs.position()-2;
        bs.put(0,(byte) (0xff & (len/256)));
        bs.put(1,(byte) (0xff & (len%256)));
        return bs;
    }

	/**
	 * Expects bb in write mode with its position at the end of the received bytes; flip then reads
	 * from the start. Fields are taken at fixed widths in order. Any get that asks for more bytes
	 * than remain throws BufferUnderflowException. The length prefix is stored as read and never
	 * compared with the bytes actually present.
	 */
	@Override
    public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
        bb.flip();//读取前准备工作，将bb置为FLIP模式
        ScriptForDE script = new ScriptForDE();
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

        // The top level holds length, header, command and this data wrap; everything after the
        // command is nested under data.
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
		// Success is accepted in two spellings: two '0' characters or two zero bytes. Any other
		// code ends parsing here, leaving data with error as its only child and ignoring the rest
		// of the buffer.
		if ((('0' == errorB[0])&&('0' == errorB[1])) || ((errorB[0] == 0x00)&&(errorB[1] == 0x00))) {
			SectionValue offsetSV = new SectionValue();
			int offsetLen = 12;
			offsetSV.setEn("offset");
			byte[] offsetB = new byte[offsetLen];
			offsetSV.setValue(offsetB);
			bb.get(offsetB);
			dataSW.add(offsetSV);
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The separator byte is optional, so a reply that ends right after the 12-byte offset
			// still parses, just without a tailSep section.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			SectionValue tailSV = new SectionValue();
			int tailLen = bb.remaining();
			// tailLen is every byte left, so this check always passes and tail is added, empty when
			// none remain.
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
		}
 
        // Only root is passed to Protocol; the other arguments are null and an empty string, and
        // the result is wrapped as a single Packet.
        Protocol pl = new Protocol(null, null, null, root, "");
 
        Packet packetList = new Packet(pl);
        return packetList;
    }
}
