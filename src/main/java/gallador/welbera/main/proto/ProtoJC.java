/*
 * Builds and reads one length-prefixed command message for the JC operation. rend writes a
 * two-byte length placeholder, the header from params and a fixed command code. It then writes the
 * data-map fields zpk, algorithmKey, the sca and dca option bytes, businessKey, PinBlock,
 * pinBlockFormat, account, an optional separator and tail, and finally back-fills the length. Of
 * these, zpk, businessKey, PinBlock, pinBlockFormat and account are required; algorithmKey and
 * tail are skipped when absent. ScriptForJC, built from the same params, decides whether the
 * option bytes and separator appear. parse reads length, header, command and error at fixed
 * widths, and reads the pinBlock (sized by the script) and the trailing bytes only after a success
 * code.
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

import gallador.welbera.main.script.ScriptForJC;

/**
 * JC 指令报文的组包与解析。
 */
public class ProtoJC extends ProtoOpt {

	/**
	 * Gives back the buffer unflipped: position sits after the last byte written and limit at the
	 * full capacity, so the sender must flip it or bound its read by position.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {

		// A fixed 10240-byte buffer. Overflow inside a field block surfaces as that field's fill
		// error, and overflow at the command code, option or separator puts surfaces as
		// BufferOverflowException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		// params reach the script before any writing, since sca(), dca() and tailSep() below are
		// asked whether to emit their bytes.
		ScriptForJC script = new ScriptForJC();
		script.set$packet(params);
		
		//长度占位符
		bs.put(new byte[2]);

		//公共域
		try {
            // Integer headers are padded to eight digits (7 becomes "00000007"), but longer
            // numbers are not cut. A byte[] is copied in unchanged, a String uses the platform
            // default charset, and Character and Byte give one byte each.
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
            // Any exception in this block, including this one, is replaced by the fill-error
            // exception in the catch, so callers never see the required-field message.
            if (header == null){
                throw new SydApiException("header 是必须字段", -1);            	
            }else {
				bs.put(header);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		// The two-byte command code, which parse later reads as the command section.
		bs.put(Util.hexString2Bytes("4A43"));

		// This is an unchecked cast outside the try blocks. If data is missing, the zpk block
		// below fails first and is reported as a zpk fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		//非公共域
		try {
			
            // zpk is required and an Integer is written with no padding (%d), so 7 gives "7". Any
            // fixed width must come from the caller as a String or byte[].
            byte[] zpk = null; 
            Object tmpzpk = data.get("zpk"); 
            if (tmpzpk instanceof Integer){ 
               zpk = String.format("%d", tmpzpk).getBytes();            	
            }else if (tmpzpk instanceof byte[]){ 
               zpk = (byte[])tmpzpk;            	
            }else if (tmpzpk instanceof String){ 
               zpk = ((String)tmpzpk).getBytes();            	
            }else if (tmpzpk instanceof Character){ 
               zpk = new byte[1];	
               zpk[0] = (byte) (((char)tmpzpk)&0xFF);
            }else if (tmpzpk instanceof Byte){ 
               zpk = new byte[1];	
               zpk[0] = (byte)tmpzpk;            	
            }else {
               zpk = null;             	
            } 
            if (zpk == null){
                throw new SydApiException("zpk 是必须字段", -1);            	
            }else {
				bs.put(zpk);
            }          
			
			
		} catch (Exception e) {
			throw new SydApiException("zpk 填充错误", -1);
		}
		try {
			
            byte[] algorithmKey = null; 
            Object tmpalgorithmKey = data.get("algorithmKey"); 
            if (tmpalgorithmKey instanceof Integer){ 
               // algorithmKey is optional, and "%01d" adds no leading zeros, so 9 gives "9" and 12
               // gives "12".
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
		// Option 0 writes byte 0x31 and option 1 writes 0x32, so the written byte is offset by one
		// from the option number. The unboxing is outside any try, so a missing option throws
		// NullPointerException and another value writes nothing.
		if(script.sca()){
			switch((int)data.get("sca$option")){
			case 0:{
				bs.put(Util.hexString2Bytes("31"));
				
				break;}
			case 1:{
				bs.put(Util.hexString2Bytes("32"));
				
				break;}
			}
		
		}
		// dca is checked independently of sca with the same mapping, so this stretch contributes
		// zero, one or two bytes depending on both script checks.
		if(script.dca()){
			switch((int)data.get("dca$option")){
			case 0:{
				bs.put(Util.hexString2Bytes("31"));
				
				break;}
			case 1:{
				bs.put(Util.hexString2Bytes("32"));
				
				break;}
			}
		
		}
		try {
			
            byte[] businessKey = null; 
            Object tmpbusinessKey = data.get("businessKey"); 
            // businessKey is required, and Integers are written as plain digits.
            if (tmpbusinessKey instanceof Integer){ 
               businessKey = String.format("%01d", tmpbusinessKey).getBytes();            	
            }else if (tmpbusinessKey instanceof byte[]){ 
               businessKey = (byte[])tmpbusinessKey;            	
            }else if (tmpbusinessKey instanceof String){ 
               businessKey = ((String)tmpbusinessKey).getBytes();            	
            }else if (tmpbusinessKey instanceof Character){ 
               businessKey = new byte[1];	
               businessKey[0] = (byte) (((char)tmpbusinessKey)&0xFF);
            }else if (tmpbusinessKey instanceof Byte){ 
               businessKey = new byte[1];	
               businessKey[0] = (byte)tmpbusinessKey;            	
            }else {
               businessKey = null;             	
            } 
            if (businessKey == null){
                throw new SydApiException("businessKey 是必须字段", -1);            	
            }else {
				bs.put(businessKey);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		try {
			
            // The key is looked up as "PinBlock" with a capital P, while parse names its section
            // "pinBlock"; the map key must match exactly.
            byte[] PinBlock = null; 
            Object tmpPinBlock = data.get("PinBlock"); 
            if (tmpPinBlock instanceof Integer){ 
               PinBlock = String.format("%d", tmpPinBlock).getBytes();            	
            }else if (tmpPinBlock instanceof byte[]){ 
               PinBlock = (byte[])tmpPinBlock;            	
            }else if (tmpPinBlock instanceof String){ 
               PinBlock = ((String)tmpPinBlock).getBytes();            	
            }else if (tmpPinBlock instanceof Character){ 
               PinBlock = new byte[1];	
               PinBlock[0] = (byte) (((char)tmpPinBlock)&0xFF);
            }else if (tmpPinBlock instanceof Byte){ 
               PinBlock = new byte[1];	
               PinBlock[0] = (byte)tmpPinBlock;            	
            }else {
               PinBlock = null;             	
            } 
            if (PinBlock == null){
                throw new SydApiException("PinBlock 是必须字段", -1);            	
            }else {
				bs.put(PinBlock);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("PinBlock 填充错误", -1);
		}
		try {
			
            byte[] pinBlockFormat = null; 
            Object tmppinBlockFormat = data.get("pinBlockFormat"); 
            if (tmppinBlockFormat instanceof Integer){ 
               // pinBlockFormat is padded to two digits, so 1 gives "01", while 123 stays "123".
               pinBlockFormat = String.format("%02d", tmppinBlockFormat).getBytes();            	
            }else if (tmppinBlockFormat instanceof byte[]){ 
               pinBlockFormat = (byte[])tmppinBlockFormat;            	
            }else if (tmppinBlockFormat instanceof String){ 
               pinBlockFormat = ((String)tmppinBlockFormat).getBytes();            	
            }else if (tmppinBlockFormat instanceof Character){ 
               pinBlockFormat = new byte[1];	
               pinBlockFormat[0] = (byte) (((char)tmppinBlockFormat)&0xFF);
            }else if (tmppinBlockFormat instanceof Byte){ 
               pinBlockFormat = new byte[1];	
               pinBlockFormat[0] = (byte)tmppinBlockFormat;            	
            }else {
               pinBlockFormat = null;             	
            } 
            if (pinBlockFormat == null){
                throw new SydApiException("pinBlockFormat 是必须字段", -1);            	
            }else {
				bs.put(pinBlockFormat);
            }          
			
		} catch (Exception e) {
			throw new SydApiException("pinBlockFormat 填充错误", -1);
		}
		try {
			
            byte[] account = null; 
            Object tmpaccount = data.get("account"); 
            if (tmpaccount instanceof Integer){ 
               // The account is zero-padded to twelve digits, so 12345 becomes "000000012345".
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
		// The two separator bytes appear only when the script allows them, and they sit between
		// account and tail.
		if(script.tailSep()){
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			
            byte[] tail = null; 
            Object tmptail = data.get("tail"); 
            if (tmptail instanceof Integer){ 
               // The tail is optional and written as plain digits for an Integer.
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

		// The length covers everything after the two prefix bytes, written high byte first. A
		// final position of 60 gives len 58, written as 0x00 0x3A, and a len of 1000 is written as
		// 0x03 0xE8.
		int len = bs.position() - 2;
		//长度高位
		bs.put(0,(byte)(0xFF&(len / 256)));
		//长度低位
		bs.put(1,(byte)(0xFF&(len % 256)));

		return bs;
	}

	/**
	 * The buffer is expected in write mode, with position at the end of received data. Replies
	 * shorter than the fixed fields make bb.get throw BufferUnderflowException.
	 */
	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();

		ScriptForJC script = new ScriptForJC();
		SectionWrap root = new SectionWrap();
		// Root and params are set on the script before reading, and the pinBlock length is asked
		// of it afterwards.
		script.set$final(root);
		script.set$packet(params);
		
		//lengthSW  length length 
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// The length is kept as raw bytes; parsing never uses it to bound the reads.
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
			// This length comes from script.dcaLen(). A value above the remaining byte count makes
			// bb.get throw BufferUnderflowException.
			int pinBlockLen = script.dcaLen();
			pinBlockSV.setEn("pinBlock");
			byte[] pinBlockB = new byte[pinBlockLen];
			pinBlockSV.setValue(pinBlockB);
			bb.get(pinBlockB);
			dataSW.add(pinBlockSV);
			//tailSepSV  tailSep tailSep
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// When nothing is left after pinBlock, no tailSep section is added.
			if(bb.remaining()>=tailSepLen){
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			//tailSV  tail
			SectionValue tailSV = new SectionValue();
			// The tail takes every byte left, so the check always passes and the tail is empty only
			// when none remain.
			int tailLen = bb.remaining();
			if(bb.remaining()>=tailLen){
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			}
		// The Packet wraps a Protocol built with only the section tree; its other arguments are
		// null or empty.
		Protocol prot = new Protocol(null,null,null,root,"");
		return new Packet(prot);
	}
}
