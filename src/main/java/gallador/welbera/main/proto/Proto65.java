/*
 * Builds a request frame from a params map and turns a response frame back into a section tree.
 * rend writes a two-byte length placeholder, the header and a fixed command code. It then writes
 * the "data" fields keyType, srcKey, aimKey and AlgorithmKey, an algorithm flag, the info length,
 * infoData, an optional separator and tail, and finally patches the placeholder with the body
 * size. parse reads length, header and command into the root, then an error code under a "data"
 * node. Only when that code is zero does it read the info length, the info block, the separator
 * and the tail. Each method uses its own ScriptFor65, whose answers decide the optional bytes and
 * the variable lengths.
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

import gallador.welbera.main.script.ScriptFor65;

public class Proto65 extends ProtoOpt{

	/**
	 * Steps append in wire order and must keep that order; only the two length bytes at index 0
	 * and 1 are written by absolute position at the end.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		//缓存区
		ByteBuffer bs = ByteBuffer.allocate(10*1024);
		//脚本
		ScriptFor65 script = new ScriptFor65();
		//将报文参数交给脚本
		script.set$packet(params);
		//报文长度
		//先占位，最后设置报文长度
		bs.put(new byte[2]);
		
		byte[] b = null;
		try{
			// An Integer header is padded to eight ASCII digits (7 gives "00000007"). byte[],
			// String, Character and Byte are written as bytes, with Strings in the platform
			// default charset. A missing or unsupported value leaves b null.
			Object o = params.get("header");
			if(o instanceof Integer){
				b = String.format("%08d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			// The required-field exception thrown above lands in this catch too, so the caller
			// sees the fill-error message; buffer overflow from put is reported the same way.
			throw new SydApiException("header 填充错误", -1);
		}
		
		
		//填充命令
		b = Util.hexString2Bytes("3635");
		bs.put(b);
		
		//数据域
		Map<String, Object> data = (Map<String, Object>)params.get("data");
		//填充keyType
		b = null;
		try{
			// A missing "data" map makes this lookup fail, and the failure is reported as the
			// keyType fill error.
			Object o = data.get("keyType");
			if(o instanceof Integer){
				// Three-digit minimum width: 9 gives "009", and larger numbers keep all their
				// digits.
				b = String.format("%03d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("keyType 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("keyType 填充错误", -1);
		}
		
		//填充src_key
		b = null;
		try{
			Object o = data.get("srcKey");
			if(o instanceof Integer){
				// srcKey and aimKey are both required and written back to back with no separator.
				// An Integer gets no padding, so the reader cannot tell where one key ends unless
				// both have fixed lengths.
				b = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("srcKey 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("srcKey 填充错误", -1);
		}
		
		//填充aim_key
		b = null;
		try{
			Object o = data.get("aimKey");
			if(o instanceof Integer){
				b = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("aimKey 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("aimKey 填充错误", -1);
		}
		
		//填充AlgorithmKey
		b = null;
		try{
			Object o = data.get("AlgorithmKey");
			if(o instanceof Integer){
				// A width of one pads nothing, so 3 gives "3" and 45 gives "45".
				b = String.format("%01d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("AlgorithmKey 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("AlgorithmKey 填充错误", -1);
		}
		
		Object v;
		
		// The flag depends on the script rather than on the map. Missing or non-Integer alg$option
		// throws NullPointerException or ClassCastException outside any try, 0 to 3 write one byte
		// each, and other values write nothing.
		if(script.useAlgorithmKey()){
			//填充alg
			v = data.get("alg$option");
			switch((Integer)v){
				case 0:
					b = Util.hexString2Bytes("30");
					bs.put(b);
					break;
				case 1:
					b = Util.hexString2Bytes("31");
					bs.put(b);
					break;
				case 2:
					b = Util.hexString2Bytes("32");
					bs.put(b);
					break;
				case 3:
					b = Util.hexString2Bytes("33");
					bs.put(b);
					break;
				default:
					break;
			}	
		}
		//信息长度
		Object dataLen = script.dataLen();
		// An Integer info length is padded to four digits (120 gives "0120"). A null or
		// unsupported value writes nothing, and a put here is not wrapped in SydApiException.
		if(dataLen instanceof Integer){
			bs.put(String.format("%04d", dataLen).getBytes());
		}else if(dataLen instanceof byte[]){
			bs.put((byte[])dataLen);
		}else if(dataLen instanceof String){
			bs.put(((String)dataLen).getBytes());
		}else if(dataLen instanceof Character){
			bs.put((byte)(((Character)dataLen) & 0xff));
		}else if(dataLen instanceof Byte){
			bs.put((byte)dataLen);
		}
		
		//填充信息数据
		b = null;
		try{
			Object o = data.get("infoData");
			// infoData is required; an Integer is written as its unpadded decimal digits.
			if(o instanceof Integer){
				b = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			if(b==null){
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("infoData 填充错误", -1);
		}
		
		//填充tail_sep
		if(script.tailSep()){
			b = Util.hexString2Bytes("3139");
			bs.put(b);
		}
		
		//填充tail（可选）
		b = null;
		try{
			Object o = data.get("tail");
			if(o instanceof Integer){
				b = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b = (byte[])o;
			}else if(o instanceof String){
				b = ((String)o).getBytes();
			}else if(o instanceof Character){
				b = new byte[1];
				b[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b = new byte[1];
				b[0] = (Byte)o;
			}
			// The tail is the only optional field, so null adds nothing instead of throwing.
			if(b!=null){
				bs.put(b);
			}
		}catch(Exception e){
			throw new SydApiException("tail 填充错误", -1);
		}
		
		
		//设置长度
		
		int len = bs.position() - 2;
		// Body length excludes the prefix and is stored high byte first: 1000 gives 0x03 then
		// 0xE8. With a 10240-byte buffer the body never exceeds 10238 bytes, so two bytes are
		// always enough.
		bs.put(0, (byte)(0xff &len / 256));
		bs.put(1, (byte)(0xff &len % 256));
		// The position is left after the last byte; the buffer is not flipped.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// The buffer must still be in write mode; flip makes its written bytes readable from index
		// zero.
		bb.flip();
		//脚本
		ScriptFor65 script = new ScriptFor65();
		//protocol节点
		SectionWrap root = new SectionWrap();
		//通过script为属性赋值
		script.set$final(root);
		//将报文参数交给脚本
		script.set$packet(params);
		
		SectionValue sv;
		//取出报文长度
		byte[] length;
		// Fixed-size fields come first (2, 8 and 2 bytes), and a short buffer makes get throw
		// BufferUnderflowException.
		int size = 2;
		sv = new SectionValue();
		sv.setEn("length");
		length = new byte[size];
		sv.setValue(length);
		bb.get(length);
		root.add(sv);
		//取出请求报文头
		byte[] header;
		sv = new SectionValue();
		size = 8;
		sv.setEn("header");
		header = new byte[size];
		sv.setValue(header);
		bb.get(header);
		root.add(sv);
		//取出命令码
		byte[] command;
		sv = new SectionValue();
		size = 2;
		sv.setEn("command");
		command = new byte[size];
		sv.setValue(command);
		bb.get(command);
		root.add(sv);
		SectionWrap dataSection;
		dataSection = new SectionWrap();
		dataSection.setEn("data");
		// The data node is attached before it is filled, so the script can reach it through root.
		root.add(dataSection);
		//错误码
		byte[] error;
		sv = new SectionValue();
		size = 2;
		sv.setEn("error");
		sv.setFormat("X");
		error = new byte[size];
		sv.setValue(error);
		bb.get(error);
		dataSection.add(sv);
		// Only ASCII "00" or two zero bytes count as success; any other code ends parsing with
		// just the error value under data.
		if(('0' == error[0] && '0' == error[1]) || (error[0] == 0x00 && error[1] == 0x00)){
			//信息长度
			byte[] infoLen;
			sv = new SectionValue();
			size = 4;
			sv.setEn("infoLen");
			infoLen = new byte[size];
			sv.setValue(infoLen);
			bb.get(infoLen);
			dataSection.add(sv);
			//信息块
			byte[] info;
			sv = new SectionValue();
			// The info size is asked for after infoLen has been added to the tree; a null or
			// non-Integer result fails the cast.
			size = (Integer)script.infoLen();
			sv.setEn("info");
			info = new byte[size];
			sv.setValue(info);
			bb.get(info);
			dataSection.add(sv);
			//报文尾分割符
			byte[] tailSep;
			sv = new SectionValue();
			size = 1;
				// The separator is one byte and is skipped when the buffer is already exhausted.
				if(bb.remaining() >= size){
				sv.setEn("tailSep");
				tailSep = new byte[size];
				sv.setValue(tailSep);
				bb.get(tailSep);
				dataSection.add(sv);
			}
			//tail
			byte[] tail;
			sv = new SectionValue();
			// The tail takes every byte left after the separator, so this check always passes and
			// an empty tail is added when nothing remains.
			size = bb.remaining();
				if(bb.remaining() >= size){
				sv.setEn("tail");
				tail = new byte[size];
				sv.setValue(tail);
				bb.get(tail);
				dataSection.add(sv);
			}
		}else{
			// The error and success paths return the same kind of packet; only the depth of the
			// tree differs.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
