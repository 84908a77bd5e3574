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

/**
 * One message type with source and target key fields: rend writes the fields in wire order behind
 * a two-byte length, and parse reads the reply. Each call makes its own script, so calls share no
 * state.
 */
public class Proto65 extends ProtoOpt{

	/**
	 * The buffer is fixed at 10 KiB. It is returned unflipped, with its position at the end of the
	 * data.
	 */
	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		//缓存区
		ByteBuffer bs = ByteBuffer.allocate(10*1024);
		//脚本
		ScriptFor65 sc = new ScriptFor65();
		//将报文参数交给脚本
		sc.set$packet(packet);
		//报文长度
		byte[] b2 = new byte[2];
		//先占位，最后设置报文长度
		bs.put(b2);
		
		// Every field uses one rule. An Integer becomes zero-padded decimal and a byte[] goes in
		// as is. A String uses the platform default charset, and a Character or Byte adds one
		// byte. A null or any other type counts as missing.
		byte[] b8 = null;
		try{
			Object o = packet.get("header");
			if(o instanceof Integer){
				// Eight-digit padding turns 42 into "00000042". A byte[] or String header is not
				// length-checked, but parse reads exactly eight bytes.
				b8 = String.format("%08d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				// Only the low byte of the char is kept, so chars above 0xFF lose their high bits.
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				// The catch below also catches this, so callers see the fill error text instead.
				throw new SydApiException("header 是必须字段", -1);
			}
			// Overflowing the buffer is likewise reported as a fill error.
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("header 填充错误", -1);
		}
		
		
		//填充命令
		b8 = Util.hexString2Bytes("3635");
		bs.put(b8);
		
		//数据域
		Map<String, Object> data = (Map<String, Object>)packet.get("data");
		//填充keyType
		b8 = null;
		// If the data map is missing, this fails as a keyType fill error.
		try{
			Object o = data.get("keyType");
			if(o instanceof Integer){
				// Three-digit padding turns 7 into "007".
				b8 = String.format("%03d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				throw new SydApiException("keyType 是必须字段", -1);
			}
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("keyType 填充错误", -1);
		}
		
		//填充src_key
		b8 = null;
		try{
			Object o = data.get("srcKey");
			if(o instanceof Integer){
				// Key integers are written unpadded, so the digit count follows the value.
				b8 = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				throw new SydApiException("srcKey 是必须字段", -1);
			}
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("srcKey 填充错误", -1);
		}
		
		//填充aim_key
		b8 = null;
		try{
			Object o = data.get("aimKey");
			if(o instanceof Integer){
				b8 = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				throw new SydApiException("aimKey 是必须字段", -1);
			}
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("aimKey 填充错误", -1);
		}
		
		//填充AlgorithmKey
		b8 = null;
		try{
			Object o = data.get("AlgorithmKey");
			if(o instanceof Integer){
				// %01d adds no padding, so 12 still writes two digits.
				b8 = String.format("%01d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				throw new SydApiException("AlgorithmKey 是必须字段", -1);
			}
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("AlgorithmKey 填充错误", -1);
		}
		
		Object v;
		
		// The alg byte is written only when the script returns true. The option must then be an
		// Integer, and only 0 to 3 write a byte.
		if((Boolean)sc.useAlgorithmKey()){
			//填充alg
			v = data.get("alg$option");
			switch((Integer)v){
				case 0:
					b8 = Util.hexString2Bytes("30");
					bs.put(b8);
					break;
				case 1:
					b8 = Util.hexString2Bytes("31");
					bs.put(b8);
					break;
				case 2:
					b8 = Util.hexString2Bytes("32");
					bs.put(b8);
					break;
				case 3:
					b8 = Util.hexString2Bytes("33");
					bs.put(b8);
					break;
				default:
					break;
			}	
		}
		//信息长度
		Object len = sc.dataLen();
		// An Integer length is padded to four digits, so 25 becomes "0025". Any other unmatched
		// type writes nothing, and overflow here is not wrapped.
		if(len instanceof Integer){
			bs.put(String.format("%04d", len).getBytes());
		}else if(len instanceof byte[]){
			bs.put((byte[])len);
		}else if(len instanceof String){
			bs.put(((String)len).getBytes());
		}else if(len instanceof Character){
			bs.put((byte)(((Character)len) & 0xff));
		}else if(len instanceof Byte){
			bs.put((byte)len);
		}
		
		//填充信息数据
		b8 = null;
		try{
			Object o = data.get("infoData");
			if(o instanceof Integer){
				b8 = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			if(b8==null){
				throw new SydApiException("infoData 是必须字段", -1);
			}
			bs.put(b8);
		}catch(Exception e){
			throw new SydApiException("infoData 填充错误", -1);
		}
		
		//填充tail_sep
		if((Boolean)sc.tailSep()){
			b8 = Util.hexString2Bytes("3139");
			bs.put(b8);
		}
		
		//填充tail（可选）
		b8 = null;
		try{
			Object o = data.get("tail");
			if(o instanceof Integer){
				b8 = String.format("%d", o).getBytes();
			}else if(o instanceof byte[]){
				b8 = (byte[])o;
			}else if(o instanceof String){
				b8 = ((String)o).getBytes();
			}else if(o instanceof Character){
				b8 = new byte[1];
				b8[0] = (byte)(((Character)o) & 0xff);
			}else if(o instanceof Byte){
				b8 = new byte[1];
				b8[0] = (Byte)o;
			}
			// Unlike the fields above, a missing tail writes nothing instead of failing.
			if(b8!=null){
				bs.put(b8);
			}
		}catch(Exception e){
			throw new SydApiException("tail 填充错误", -1);
		}
		
		
		//设置长度
		
		int _len = bs.position() - 2;
		bs.put(0, (byte)(0xff &_len / 256));
		bs.put(1, (byte)(0xff &_len % 256));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bs, Map<String, Object> packet_out) {
		// flip expects the buffer as just filled. A buffer flipped already would be left with
		// nothing to read.
		bs.flip();
		//脚本
		ScriptFor65 sc = new ScriptFor65();
		//protocol节点
		SectionWrap root = new SectionWrap();
		//通过script为属性赋值
		sc.set$final(root);
		//将报文参数交给脚本
		sc.set$packet(packet_out);
		
		SectionValue sun;
		//取出报文长度
		byte[] length;
		// Fixed prefix: 2 length, 8 header and 2 command bytes, then 2 error bytes. A shorter
		// buffer throws BufferUnderflowException.
		int size = 2;
		sun = new SectionValue();
		sun.setEn("length");
		length = new byte[size];
		sun.setValue(length);
		bs.get(length);
		root.add(sun);
		//取出请求报文头
		byte[] request_header;
		sun = new SectionValue();
		size = 8;
		sun.setEn("header");
		request_header = new byte[size];
		sun.setValue(request_header);
		bs.get(request_header);
		root.add(sun);
		//取出命令码
		byte[] command;
		sun = new SectionValue();
		size = 2;
		sun.setEn("command");
		command = new byte[size];
		sun.setValue(command);
		bs.get(command);
		root.add(sun);
		SectionWrap dataSection;
		dataSection = new SectionWrap();
		dataSection.setEn("data");
		root.add(dataSection);
		//错误码
		byte[] error;
		sun = new SectionValue();
		size = 2;
		sun.setEn("error");
		sun.setFormat("X");
		error = new byte[size];
		sun.setValue(error);
		bs.get(error);
		dataSection.add(sun);
		// Success is "00" as ASCII digits or two zero bytes. Any other code returns the tree
		// holding only the fixed fields.
		if(('0' == error[0] && '0' == error[1]) || (error[0] == 0x00 && error[1] == 0x00)){
			//信息长度
			byte[] infoLen;
			sun = new SectionValue();
			size = 4;
			sun.setEn("infoLen");
			infoLen = new byte[size];
			sun.setValue(infoLen);
			bs.get(infoLen);
			dataSection.add(sun);
			//信息块
			byte[] info;
			sun = new SectionValue();
			// The script is asked only after infoLen is in the tree it was given. A negative size
			// makes the allocation throw.
			size = (Integer)sc.infoLen();
			sun.setEn("info");
			info = new byte[size];
			sun.setValue(info);
			bs.get(info);
			dataSection.add(sun);
			//报文尾分割符
			byte[] tailSep;
			sun = new SectionValue();
			size = 1;
				// The separator is read only when at least one byte is left.
				if(bs.remaining() >= size){
				sun.setEn("tailSep");
				tailSep = new byte[size];
				sun.setValue(tailSep);
				bs.get(tailSep);
				dataSection.add(sun);
			}
			//tail
			byte[] tail;
			sun = new SectionValue();
			// The tail takes every byte left after the separator, so this check always passes and
			// an empty tail is added when nothing remains.
			size = bs.remaining();
				if(bs.remaining() >= size){
				sun.setEn("tail");
				tail = new byte[size];
				sun.setValue(tail);
				bs.get(tail);
				dataSection.add(sun);
			}
		}else{
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
