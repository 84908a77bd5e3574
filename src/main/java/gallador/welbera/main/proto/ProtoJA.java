/*
 * Builds and reads one length-prefixed command message for the JA operation. rend writes a
 * two-byte placeholder, the header taken from params, a fixed two-byte command code and then
 * fields from the nested data map in a fixed order, and at the end overwrites the placeholder with
 * the count of bytes that follow it. parse reads a reply in the same outer order (length, 8-byte
 * header, command, 2-byte error) and reads the pinBlock and trailing bytes only when the error
 * code means success. Each call makes a fresh ScriptForJA from params, which gates optional fields
 * when building and sets the pinBlock length when parsing.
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

import gallador.welbera.main.script.ScriptForJA;

/**
 * JA 指令报文的组包与解析。
 */
public class ProtoJA extends ProtoOpt {

	/**
	 * Returns the buffer with its position just past the last written byte and its limit at
	 * capacity, so a caller must flip it, or read up to position, before sending.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {

		// The capacity is fixed at 10240, well under the 65535 a two-byte length can hold, so the
		// prefix cannot overflow; a longer message makes put throw instead.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		// The script gets params before any field is written, because its encryptionAlg() and
		// tailSep() checks below decide whether optional bytes are emitted.
		ScriptForJA script = new ScriptForJA();
		script.set$packet(params);
		
		//长度占位符
		bs.put(new byte[2]);

		//公共域
		try {
            // An Integer header is zero-padded to eight digits, so 42 becomes "00000042", while a
            // wider number such as 123456789 keeps all nine digits. A String is encoded with the
            // platform default charset, and a Character keeps only its low 8 bits.
            byte[] header = null; 
            Object tmpheader = params.get("header"); 
            if (tmpheader instanceof Integer){ 
               header = String.format("%08d", tmpheader).getBytes();            	
            }else if (tmpheader instanceof byte[]){ 
               header = (byte[])tmpheader;            	
            }else if (tmpheader instanceof String){ 
               header = ((String)tmpheader).getBytes();            	
            }else if (tmpheader instanceof Character){ 
               header = new byte[1];	
               header[0] = (byte) (((char)tmpheader)&0xFF);
            }else if (tmpheader instanceof Byte){ 
               header = new byte[1];	
               header[0] = (byte)tmpheader;            	
            }else {
               header = null;             	
            } 
            // The SydApiException thrown here is itself caught by the catch below, so a missing
            // header reaches the caller as the fill-error message.
            if (header == null){
                throw new SydApiException("header 是必须字段", -1);            	
            }else {
				bs.put(header);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// The command code follows the header directly, and parse reads it back as a fixed
		// two-byte field.
		bs.put(Util.hexString2Bytes("4A41"));

		// This cast is outside any try, so a non-map value fails with ClassCastException. If data
		// is absent, the null map makes the account block below report its fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		//非公共域
		try {
			
            byte[] account = null; 
            Object tmpaccount = data.get("account"); 
            if (tmpaccount instanceof Integer){ 
               // The account is padded to twelve digits, so 6217 becomes "000000006217".
               account = String.format("%012d", tmpaccount).getBytes();            	
            }else if (tmpaccount instanceof byte[]){ 
               account = (byte[])tmpaccount;            	
            }else if (tmpaccount instanceof String){ 
               account = ((String)tmpaccount).getBytes();            	
            }else if (tmpaccount instanceof Character){ 
               account = new byte[1];	
               account[0] = (byte) (((char)tmpaccount)&0xFF);
            }else if (tmpaccount instanceof Byte){ 
               account = new byte[1];	
               account[0] = (byte)tmpaccount;            	
            }else {
               account = null;             	
            } 
            if (account == null){
                throw new SydApiException("account 是必须字段", -1);            	
            }else {
				bs.put(account);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("account 填充错误", -1);
		}
		try {
			
            // pinLen is optional: when it is absent or of an unsupported type, nothing is written
            // and no error is raised. An Integer gives two digits, so 7 becomes "07".
            byte[] pinLen = null; 
            Object tmppinLen = data.get("pinLen"); 
            if (tmppinLen instanceof Integer){ 
               pinLen = String.format("%02d", tmppinLen).getBytes();            	
            }else if (tmppinLen instanceof byte[]){ 
               pinLen = (byte[])tmppinLen;            	
            }else if (tmppinLen instanceof String){ 
               pinLen = ((String)tmppinLen).getBytes();            	
            }else if (tmppinLen instanceof Character){ 
               pinLen = new byte[1];	
               pinLen[0] = (byte) (((char)tmppinLen)&0xFF);
            }else if (tmppinLen instanceof Byte){ 
               pinLen = new byte[1];	
               pinLen[0] = (byte)tmppinLen;            	
            }else {
               pinLen = null;             	
            } 
            if (pinLen != null){	
 				bs.put(pinLen);
            }          
			
			
		} catch (Exception e) {
			throw new SydApiException("pinLen 填充错误", -1);
		}
		try {
			
            byte[] algorithmKey = null; 
            Object tmpalgorithmKey = data.get("algorithmKey"); 
            if (tmpalgorithmKey instanceof Integer){ 
               // "%01d" pads only to one digit, so an Integer is written as plain digits: 3 gives
               // "3" and 15 gives "15".
               algorithmKey = String.format("%01d", tmpalgorithmKey).getBytes();            	
            }else if (tmpalgorithmKey instanceof byte[]){ 
               algorithmKey = (byte[])tmpalgorithmKey;            	
            }else if (tmpalgorithmKey instanceof String){ 
               algorithmKey = ((String)tmpalgorithmKey).getBytes();            	
            }else if (tmpalgorithmKey instanceof Character){ 
               algorithmKey = new byte[1];	
               algorithmKey[0] = (byte) (((char)tmpalgorithmKey)&0xFF);
            }else if (tmpalgorithmKey instanceof Byte){ 
               algorithmKey = new byte[1];	
               algorithmKey[0] = (byte)tmpalgorithmKey;            	
            }else {
               algorithmKey = null;             	
            } 
            if (algorithmKey != null){	
 				bs.put(algorithmKey);
            }          
			
			
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}
		// The option is unboxed outside any try, so if it is missing this throws
		// NullPointerException, and a non-Integer throws ClassCastException. Values other than 0
		// and 1 write no byte.
		if(script.encryptionAlg()){
			switch((int)data.get("encryptionAlg$option")){
			case 0:{
				bs.put(Util.hexString2Bytes("30"));
				
				break;}
			case 1:{
				bs.put(Util.hexString2Bytes("31"));
				
				break;}
			}
		
		}
		if(script.tailSep()){
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			
            byte[] tail = null; 
            Object tmptail = data.get("tail"); 
            if (tmptail instanceof Integer){ 
               // The tail has no padding, so 42 becomes "42", and it is skipped when absent.
               tail = String.format("%d", tmptail).getBytes();            	
            }else if (tmptail instanceof byte[]){ 
               tail = (byte[])tmptail;            	
            }else if (tmptail instanceof String){ 
               tail = ((String)tmptail).getBytes();            	
            }else if (tmptail instanceof Character){ 
               tail = new byte[1];	
               tail[0] = (byte) (((char)tmptail)&0xFF);
            }else if (tmptail instanceof Byte){ 
               tail = new byte[1];	
               tail[0] = (byte)tmptail;            	
            }else {
               tail = null;             	
            } 
            if (tail != null){	
 				bs.put(tail);
            }          
			
			
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// len counts everything after the prefix. At position 30, len is 28, written as 0x00 0x1C.
		// A len of 300 is written as 0x01 0x2C. The absolute puts leave the position unchanged.
		int len = bs.position() - 2;
		//长度高位
		bs.put(0,(byte)(0xFF&(len / 256)));
		//长度低位
		bs.put(1,(byte)(0xFF&(len % 256)));

		return bs;
	}

	/**
	 * bb must arrive with its position at the end of the received bytes, since flip makes exactly
	 * those readable from index 0. Each fixed-size get throws BufferUnderflowException if the
	 * reply is shorter than the layout.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();

		ScriptForJA script = new ScriptForJA();
		SectionWrap root = new SectionWrap();
		// The script is handed the section tree and params before any field is read, and the
		// pinBlock length below is taken from it.
		script.set$final(root);
		script.set$packet(params);
		
		//lengthSW  length length 
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// The length bytes are stored as read and are not compared with the bytes that actually
		// remain.
		bb.get(lengthB);
		root.add(lengthSV);
		//headerSW  header header
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		//commandSW  command command
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		//dataSW  data data
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
			//errorSV  error
			SectionValue errorSV = new SectionValue();
			int errorLen = 2;
			errorSV.setEn("error");
			errorSV.setFormat("X"); 
			byte[] errorB = new byte[errorLen];
			errorSV.setValue(errorB);
			bb.get(errorB);
			dataSW.add(errorSV);
			// [00]
			if( 0x30 == errorB[0] && 0x30 == errorB[1] ||  errorB[0] == 0x00  && errorB[1] == 0x00 ){
			//pinBlockSV  PIN_Block
			SectionValue pinBlockSV = new SectionValue();
			// The length comes from script.pingLen(). If it exceeds what remains, bb.get throws
			// BufferUnderflowException.
			int pinBlockLen = script.pingLen();
			pinBlockSV.setEn("pinBlock");
			byte[] pinBlockB = new byte[pinBlockLen];
			pinBlockSV.setValue(pinBlockB);
			bb.get(pinBlockB);
			dataSW.add(pinBlockSV);
			//tailSepSV  tailSep tailSep
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The separator is taken only when a byte is left, so a reply that ends right after
			// pinBlock gets no tailSep section but still gets an empty tail.
			if(bb.remaining()>=tailSepLen){
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			//tailSV  tail
			SectionValue tailSV = new SectionValue();
			// The tail takes every byte left, so this check always passes and tail is an empty
			// array only when none remain.
			int tailLen = bb.remaining();
			if(bb.remaining()>=tailLen){
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			}
		// Only the section tree is passed on; the other constructor arguments are null or empty.
		Protocol prot = new Protocol(null,null,null,root,"");
		return new Packet(prot);
	}
}
