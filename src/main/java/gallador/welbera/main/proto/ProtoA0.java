/*
 * Encodes a map of fields into a length-prefixed byte frame for a fixed command code, and decodes
 * such a frame into a tree of named sections. rend writes a two-byte placeholder, header, command
 * and a mode byte picked from mode$option, then keyType and solution. It adds zmk and keySolution
 * when ScriptForA0 asks for them, then a fixed byte, an optional separator and tail, and finally
 * back-fills the body length. parse reads length, header, command and error at fixed sizes; on a
 * success code it reads lmk head and lmk, optional zmk head and zmk, keyCheck, separator and tail,
 * taking each variable length or presence flag from the script. Each method builds its own script
 * from the caller's params and works only on locals.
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

import gallador.welbera.main.script.ScriptForA0;

public class ProtoA0 extends ProtoOpt {
	/**
	 * 组包方法
	 * @param params 报文结构
	 */
	public ByteBuffer rend(Map<String,Object> params) {
			// Fixed capacity of 10240 bytes; a put past it throws BufferOverflowException.
			ByteBuffer bs = ByteBuffer.allocate(10240);
			ScriptForA0 script = new ScriptForA0();
			script.set$packet(params);

			// 报文总长度/后期再填充
			bs.put(new byte[2]);

			// REFID=header
			// :String:1=8DIGIT
			try {
				byte[] header = null;
				Object tmpheader = params.get("header");
				// An Integer is padded to eight digits, so 42 gives "00000042", while a String or
				// byte[] goes in at its own length and parse always reads eight bytes. A Character
				// keeps only its low eight bits, and Strings use the platform default charset.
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
				// A missing header, or one of an unsupported type, stops the build, since there is
				// no default.
				if (header == null) {
					throw new SydApiException("header 是必须字段",-1);
				}
				bs.put(header);
			}catch(Exception e) {
				throw new SydApiException("header 填充错误",-1);
			}


			// :E:2=@javap_IREMARK[A0]
			bs.put(Util.hexString2Bytes("4130"));
				// Unchecked cast; if params has no data map this is null, and the switch below
				// then throws NullPointerException outside any try block.
				Map<String,Object> data = (Map<String,Object>)params.get("data");

			// SWITCH=mode-%mode
			// #CASE=0;;:B:1=30
			// #CASE=1;;:B:1=31
			switch((Integer)data.get("mode$option")){
			case 0:
				bs.put(Util.hexString2Bytes("30"));
					break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
					break;
			default:
					break;
			}

			// REFID=keyType
			// :String:1=3BYTE
			try {
				// An Integer is padded to three digits, so 7 gives "007"; other types are written
				// at their own length.
				byte[] keyType = null;
				Object tmpkeyType = data.get("keyType");
				if(tmpkeyType instanceof Integer) {
				    keyType = String.format("%03d",tmpkeyType).getBytes();
				}else if(tmpkeyType instanceof byte[]){
					keyType = (byte[])tmpkeyType;
				}else if(tmpkeyType instanceof String){
					keyType = ((String)tmpkeyType).getBytes();
				}else if(tmpkeyType instanceof Character){
					keyType = new byte[1];
					keyType[0] = (byte)(((Character)tmpkeyType).charValue() &0xFF);
				}else if(tmpkeyType instanceof Byte){
					keyType =new byte[1];
					keyType[0]  = (Byte)tmpkeyType;
				}else{
				    keyType =null;
				}
				if (keyType == null) {
					throw new SydApiException("keyType 是必须字段",-1);
				}
				bs.put(keyType);
			}catch(Exception e) {
				throw new SydApiException("keyType 填充错误",-1);
			}


			// REFID=solution
			try {
				// %01d only sets a minimum width, so 5 gives "5" but 12 gives "12", two bytes.
				byte[] solution = null;
				Object tmpsolution = data.get("solution");
				if(tmpsolution instanceof Integer) {
				    solution = String.format("%01d",tmpsolution).getBytes();
				}else if(tmpsolution instanceof byte[]){
					solution = (byte[])tmpsolution;
				}else if(tmpsolution instanceof String){
					solution = ((String)tmpsolution).getBytes();
				}else if(tmpsolution instanceof Character){
					solution = new byte[1];
					solution[0] = (byte)(((Character)tmpsolution).charValue() &0xFF);
				}else if(tmpsolution instanceof Byte){
					solution =new byte[1];
					solution[0]  = (Byte)tmpsolution;
				}else{
				    solution =null;
				}
				if (solution == null) {
					throw new SydApiException("solution 是必须字段",-1);
				}
				bs.put(solution);
			}catch(Exception e) {
				throw new SydApiException("solution 填充错误",-1);
			}


	// zmk is required only when the script says so; then a missing value fails the build,
	// otherwise any zmk in data is ignored.
	boolean hasZmk = script.hasZmk();
			// ZMK
	if (hasZmk) {
				try {
					byte[] zmk = null;
					Object tmpzmk = data.get("zmk");
					if(tmpzmk instanceof Integer) {
					    zmk = String.format("%d",tmpzmk).getBytes();
					}else if(tmpzmk instanceof byte[]){
						zmk = (byte[])tmpzmk;
					}else if(tmpzmk instanceof String){
						zmk = ((String)tmpzmk).getBytes();
					}else if(tmpzmk instanceof Character){
						zmk = new byte[1];
						zmk[0] = (byte)(((Character)tmpzmk).charValue() &0xFF);
					}else if(tmpzmk instanceof Byte){
						zmk =new byte[1];
						zmk[0]  = (Byte)tmpzmk;
					}else{
					    zmk =null;
					}
					if (zmk == null) {
						throw new SydApiException("zmk 是必须字段",-1);
					}
					bs.put(zmk);
				}catch(Exception e) {
					throw new SydApiException("zmk 填充错误",-1);
				}
	}

	// keySolution follows the same rule, gated by the script's keySolution result, and an Integer
	// is formatted like solution.
	boolean hasKeySolution = script.keySolution();
			// KeySolution
	if (hasKeySolution) {
				try {
					byte[] keySolution = null;
					Object tmpkeySolution = data.get("keySolution");
					if(tmpkeySolution instanceof Integer) {
					    keySolution = String.format("%01d",tmpkeySolution).getBytes();
					}else if(tmpkeySolution instanceof byte[]){
						keySolution = (byte[])tmpkeySolution;
					}else if(tmpkeySolution instanceof String){
						keySolution = ((String)tmpkeySolution).getBytes();
					}else if(tmpkeySolution instanceof Character){
						keySolution = new byte[1];
						keySolution[0] = (byte)(((Character)tmpkeySolution).charValue() &0xFF);
					}else if(tmpkeySolution instanceof Byte){
						keySolution =new byte[1];
						keySolution[0]  = (Byte)tmpkeySolution;
					}else{
					    keySolution =null;
					}
					if (keySolution == null) {
						throw new SydApiException("keySolution 是必须字段",-1);
					}
					bs.put(keySolution);
				}catch(Exception e) {
					throw new SydApiException("keySolution 填充错误",-1);
				}
	}

			// 固定字符 N
			bs.put(Util.hexString2Bytes("4E"));


	// The fixed byte above is written on every build; the separator after it only when the script
	// asks.
	boolean tailSep = script.tailSep();
			// TailSEP
	if (tailSep) {
			bs.put(Util.hexString2Bytes("3139"));
			}


			// REFID=tail
			// :String:0=ALL
			try {
				// tail is optional: null or an unsupported type writes nothing and the frame ends
				// after the separator or fixed byte.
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
			// len excludes the two prefix bytes and is stored high byte first, so 1025 gives 0x04
			// then 0x01; lengths above 65535 lose their high bits.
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
		// flip makes that range readable from 0.
		bb.flip();

		// 脚本解析器
		ScriptForA0 script = new ScriptForA0();
		// 映射表的终节点
		SectionWrap root = new SectionWrap();
		// 指定终节点
		script.set$final(root);
		script.set$packet(params);

		// _LENGTH_
		// :length:H:2=ALL
		SectionValue lengthSV = new SectionValue();
		// Length, header, command and error are read at fixed sizes with no remaining check, so a
		// frame shorter than fourteen bytes throws BufferUnderflowException; the length value is
		// stored raw and never bounds the reads.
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

		// :E:2=@javap_OREMARK[A0]
		// :size:2=@javap_OREMARK[A0]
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

	// Success means both error bytes equal 48 or both are zero; otherwise the returned tree holds
	// only length, header, command and error, and the remaining bytes stay unread.
	if ((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0x00 && errorB[1] == 0x00)) {

				// REFID=lmkHead
				// :size:1=ALL
				SectionValue lmkHeadSV = new SectionValue();
				int lmkHeadLen = 1;
				lmkHeadSV.setEn("lmkHead");
				byte[] lmkHeadB = new byte[lmkHeadLen];
				lmkHeadSV.setValue(lmkHeadB);
				bb.get(lmkHeadB);
				dataSW.add(lmkHeadSV);

				// REFID=lmk
				// :size:0=LENGTH=lmkLen
				// #LENGTH=SCRIPT=lmkLen
				SectionValue lmkSV = new SectionValue();
				// The script holds root through set$final and is asked for lmkLen only after
				// lmkHead is in the tree; there is no remaining check, so a short frame throws
				// BufferUnderflowException.
				int lmkLen = script.lmkLen();
				lmkSV.setEn("lmk");
				byte[] lmkB = new byte[lmkLen];
				lmkSV.setValue(lmkB);
				bb.get(lmkB);
				dataSW.add(lmkSV);

	// The script decides zmkHead and zmk separately, so either one can appear without the other.
	boolean zmkHead = script.zmkHead();
				// REFID=zmkHead
				// :size:1=ALL
	if (zmkHead) {
				SectionValue zmkHeadSV = new SectionValue();
				int zmkHeadLen = 1;
				zmkHeadSV.setEn("zmkHead");
				byte[] zmkHeadB = new byte[zmkHeadLen];
				zmkHeadSV.setValue(zmkHeadB);
				bb.get(zmkHeadB);
				dataSW.add(zmkHeadSV);
	}

	boolean zmk = script.zmk();
				// REFID=zmk
				// :size:0=LENGTH=zmkLen
				// #LENGTH=SCRIPT=zmkLen
	if (zmk) {
				SectionValue zmkSV = new SectionValue();
				// zmkLen is asked only after zmkHead, if present, is in the tree; a length beyond
				// the bytes left throws BufferUnderflowException.
				int zmkLen = script.zmkLen();
				zmkSV.setEn("zmk");
				byte[] zmkB = new byte[zmkLen];
				zmkSV.setValue(zmkB);
				bb.get(zmkB);
				dataSW.add(zmkSV);
	}


				// REFID=keyCheck
				// :size:0=LENGTH=keyCheckLen
				// #LENGTH=SCRIPT=keyCheckLen
				SectionValue keyCheckSV = new SectionValue();
				int keyCheckLen = script.keyCheckLen();
				// keyCheck is skipped rather than failed when too few bytes remain, and those
				// bytes fall to tailSep and tail; with 3 bytes left and keyCheckLen 4, tailSep
				// takes 1 and tail 2.
				if(bb.remaining() >= keyCheckLen){
					keyCheckSV.setEn("keyCheck");
					byte[] keyCheckB = new byte[keyCheckLen];
					keyCheckSV.setValue(keyCheckB);
					bb.get(keyCheckB);
					dataSW.add(keyCheckSV);
				}

				// TailSEP
				SectionValue tailSepSV = new SectionValue();
				int tailSepLen = 1;
				// tailSep is optional: if nothing remains it is skipped, and tail gets an empty
				// array.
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
				// The tail takes all bytes that remain, so this check always passes.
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
