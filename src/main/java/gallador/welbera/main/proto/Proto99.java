/*
 * Encodes a map of fields into a length-prefixed byte frame and decodes such a frame back into a
 * tree of named sections. rend writes a two-byte placeholder, then header, a fixed command code,
 * certiContentLen, certiContent, an optional separator and an optional tail, and finally
 * back-fills the placeholder with the body length. parse reads length, header and command at fixed
 * sizes, then an error code. Only when that code signals success does it go on to device fields,
 * an authentication code whose length ScriptFor99 supplies, and whatever bytes remain. Each method
 * builds its own ScriptFor99 from the caller's params and works only on locals.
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

import gallador.welbera.main.script.ScriptFor99;

public class Proto99 extends ProtoOpt {
	/**
	 * 组包方法
	 * @param params 报文结构
	 */
	public ByteBuffer rend(Map<String,Object> params) {
			// Fixed capacity of 10240 bytes; a put past it throws BufferOverflowException.
			ByteBuffer bs = ByteBuffer.allocate(10240);
			ScriptFor99 script = new ScriptFor99();
			// The script is given the whole params map before its certiContentLen and tailSep
			// results are asked for below.
			script.set$packet(params);

			// 报文总长度/后期再填充
			bs.put(new byte[2]);

			// REFID=header
			// :String:1=8DIGIT
			try {
				// An Integer is zero-padded to eight digits, so 42 becomes "00000042", but a
				// String or byte[] is written at its own length while parse always reads eight
				// bytes, so the caller must keep them eight long. Strings use the platform default
				// charset, and a Character keeps only its low eight bits.
				byte[] header = null;
				Object tmpheader = params.get("header");
				if(tmpheader instanceof Integer) {
				    header = String.format("%08d",tmpheader).getBytes();
				}else if(tmpheader instanceof byte[]){
					header = (byte[])tmpheader;
				}else if(tmpheader instanceof String){
					header = ((String)tmpheader).getBytes();
				}else if(tmpheader instanceof Character){
					header = new byte[1];
					header[0] = (byte)(((Character)tmpheader).charValue() &0xFF);
				}else if(tmpheader instanceof Byte){
					header =new byte[1];
					header[0]  = (Byte)tmpheader;
				}else{
				    header =null;
				}
				// A missing header, or one of an unsupported type, ends the build here, since
				// there is no default header.
				if (header == null) {
					throw new SydApiException("header 是必须字段",-1);
				}
				bs.put(header);
			}catch(Exception e) {
				throw new SydApiException("header 填充错误",-1);
			}


			// 命令码
			bs.put(Util.hexString2Bytes("3939"));
				// Unchecked cast; if params has no data entry this is null, and the first data.get
				// below throws NullPointerException inside the certiContent try block.
				Map<String,Object> data = (Map<String,Object>)params.get("data");

			// REFID=certiContentLen
			// :String:1=4DIGIT
			Object certiContentLen = script.certiContentLen();
				// An Integer becomes four zero-padded digits, so 120 gives "0120". Any other type,
				// including null, writes nothing, and this step has no try block around it.
				if(certiContentLen instanceof Integer) {
				    bs.put(String.format("%04d",certiContentLen).getBytes());
				}else if(certiContentLen instanceof byte[]){
				    bs.put((byte[])certiContentLen);
				}else if(certiContentLen instanceof String){
				    bs.put(((String)certiContentLen).getBytes());
				}else if(certiContentLen instanceof Character){
				    bs.put((byte)(((Character)certiContentLen).charValue() &0xFF));
				}else if(certiContentLen instanceof Byte){
				    bs.put(((Byte)certiContentLen).byteValue());
				}


			// REFID=certiContent
			try {
				// Unlike header, an Integer here is written with no padding (%d), and the field is
				// required.
				byte[] certiContent = null;
				Object tmpcertiContent = data.get("certiContent");
				if(tmpcertiContent instanceof Integer) {
				    certiContent = String.format("%d",tmpcertiContent).getBytes();
				}else if(tmpcertiContent instanceof byte[]){
					certiContent = (byte[])tmpcertiContent;
				}else if(tmpcertiContent instanceof String){
					certiContent = ((String)tmpcertiContent).getBytes();
				}else if(tmpcertiContent instanceof Character){
					certiContent = new byte[1];
					certiContent[0] = (byte)(((Character)tmpcertiContent).charValue() &0xFF);
				}else if(tmpcertiContent instanceof Byte){
					certiContent =new byte[1];
					certiContent[0]  = (Byte)tmpcertiContent;
				}else{
				    certiContent =null;
				}
				if (certiContent == null) {
					throw new SydApiException("certiContent 是必须字段",-1);
				}
				bs.put(certiContent);
			}catch(Exception e) {
				throw new SydApiException("certiContent 填充错误",-1);
			}


			// TailSEP
	boolean tailSep = script.tailSep();
			// The separator bytes depend only on the script's answer; nothing here checks whether
			// a tail follows.
			if (tailSep) {
			bs.put(Util.hexString2Bytes("3139"));
			}


			// REFID=tail
			// :String:0=ALL
			try {
				// tail is optional: null or an unsupported type writes nothing and the frame
				// simply ends.
				byte[] tail = null;
				Object tmptail = data.get("tail");
				if(tmptail instanceof Integer) {
				    tail = String.format("%d",tmptail).getBytes();
				}else if(tmptail instanceof byte[]){
					tail = (byte[])tmptail;
				}else if(tmptail instanceof String){
					tail = ((String)tmptail).getBytes();
				}else if(tmptail instanceof Character){
					tail = new byte[1];
					tail[0] = (byte)(((Character)tmptail).charValue() &0xFF);
				}else if(tmptail instanceof Byte){
					tail =new byte[1];
					tail[0]  = (Byte)tmptail;
				}else{
				    tail =null;
				}
				if (tail != null) {
					bs.put(tail);
				}
			}catch(Exception e) {
				throw new SydApiException("tail 填充错误",-1);
			}

			// 回填长度
			int len = bs.position()-2;
			// len counts everything after the two prefix bytes and is stored high byte first, so
			// 300 gives 0x01 then 0x2C; lengths above 65535 lose their high bits.
			bs.put(0,(byte)(0XFF&(len/0x100)));
			bs.put(1,(byte)(0XFF&(len%0x100)));

			// Absolute puts leave position at the end of the frame, so the caller must flip before
			// reading or sending.
			return bs;
	}

	/**
	 * 解析方法
	 */
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		// Precondition: bb is still in write mode with position at the end of the received data;
		// flip turns that into the readable range from 0 to that position.
		bb.flip();

		// 脚本解析器
		ScriptFor99 script = new ScriptFor99();
		// 映射表的终节点
		SectionWrap root = new SectionWrap();
		// 指定终节点
		script.set$final(root);
		script.set$packet(params);

		// _LENGTH_
		// :length:H:2=ALL
		SectionValue lengthSV = new SectionValue();
		// Length, header and command are read at fixed sizes with no remaining check, so a frame
		// shorter than twelve bytes throws BufferUnderflowException; the length value is stored
		// raw and never bounds the reads.
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);


		// REFID=header
		// :size:8=ALL
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);

		// 命令码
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


		// ERROR
		// :X:H:2=ALL
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);

	// Success means both error bytes equal 48 or both are zero; any other code returns a tree
	// holding only length, header, command and error, with the remaining bytes left unread.
	if ((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {

				// REFID=equipType
				SectionValue equipTypeSV = new SectionValue();
				int equipTypeLen = 16;
				equipTypeSV.setEn("equipType");
				byte[] equipTypeB = new byte[equipTypeLen];
				equipTypeSV.setValue(equipTypeB);
				bb.get(equipTypeB);
				dataSW.add(equipTypeSV);

				// REFID=equipNo
				SectionValue equipNoSV = new SectionValue();
				int equipNoLen = 16;
				equipNoSV.setEn("equipNo");
				byte[] equipNoB = new byte[equipNoLen];
				equipNoSV.setValue(equipNoB);
				bb.get(equipNoB);
				dataSW.add(equipNoSV);

				// REFID=authenCodeLen
				// :number:0=4DIGIT
				SectionValue authenCodeLenSV = new SectionValue();
				int authenCodeLenLen = 4;
				authenCodeLenSV.setEn("authenCodeLen");
				byte[] authenCodeLenB = new byte[authenCodeLenLen];
				authenCodeLenSV.setValue(authenCodeLenB);
				bb.get(authenCodeLenB);
				dataSW.add(authenCodeLenSV);

				// REFID=authenCode
				SectionValue authenCodeSV = new SectionValue();
				// The script holds root through set$final and is asked only after authenCodeLen
				// has been added to dataSW; a length larger than the bytes left throws
				// BufferUnderflowException.
				int authenCodeLen = script.authenCodeLen();
				authenCodeSV.setEn("authenCode");
				byte[] authenCodeB = new byte[authenCodeLen];
				authenCodeSV.setValue(authenCodeB);
				bb.get(authenCodeB);
				dataSW.add(authenCodeSV);

				// TailSEP
				SectionValue tailSepSV = new SectionValue();
				int tailSepLen = 1;
				// tailSep is optional here: if the frame ends right after authenCode it is
				// skipped, and tail gets an empty array.
				if(bb.remaining() >= tailSepLen){
					tailSepSV.setEn("tailSep");
					byte[] tailSepB = new byte[tailSepLen];
					tailSepSV.setValue(tailSepB);
					bb.get(tailSepB);
					dataSW.add(tailSepSV);
				}

				// REFID=tail
				SectionValue tailSV = new SectionValue();
				int tailLen = bb.remaining();
				// The tail takes all bytes that remain after tailSep, so this check always passes.
				if(bb.remaining() >= tailLen){
					tailSV.setEn("tail");
					byte[] tailB = new byte[tailLen];
					tailSV.setValue(tailB);
					bb.get(tailB);
					dataSW.add(tailSV);
				}
				// 返回组好的协议
				return new Packet(new Protocol(null,null,null,root,""));
	} else {
				return new Packet(new Protocol(null,null,null,root,""));
	}
	}
}
