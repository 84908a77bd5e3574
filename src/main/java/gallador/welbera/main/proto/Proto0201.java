/*
 * Encodes and decodes the 0201 command frame. rend writes a two-byte length placeholder, then the
 * header, the command bytes 0x02 0x01, and from the data map alg, a key length computed by
 * ScriptFor0201 and the key; it then back-fills the length. parse reads a reply into a SectionWrap
 * tree: length, header and command, then under data an error code. Only when that code means
 * success does it go on to a length-prefixed handler, an optional separator and a tail. Each
 * method shares the packet map with its own new ScriptFor0201, which supplies the computed
 * lengths.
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

import gallador.welbera.main.script.ScriptFor0201;

public class Proto0201 extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String, Object> packet) {
		// The capacity is fixed at 10240 bytes, so a longer frame makes put throw
		// BufferOverflowException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor0201 script = new ScriptFor0201();
		script.set$packet(packet);
		
		// Reserves two bytes so the length can be written at indexes 0 and 1 once the body size is
		// known.
		bs.put(new byte[2]); //长度 占位
		
		try{//header
									Object tmpheader=packet.get("header");
									byte[] header = null;
									
									if (tmpheader instanceof Integer) {
										// An Integer becomes eight zero-padded ASCII digits, so 42
										// gives the bytes of "00000042". A Character keeps only
										// its low 8 bits.
										header = String.format("%08d", tmpheader).getBytes();
									} else if (tmpheader instanceof byte[]) {
										header = (byte[]) tmpheader;
									} else if (tmpheader instanceof String) {
										header = ((String) tmpheader).getBytes();
										
									} else if (tmpheader instanceof Character) {
										header = new byte[1];
										header[0] = (byte)(((Character) tmpheader).charValue() & 0xff);
									} else if (tmpheader instanceof Byte) {
										header = new byte[1]; 
										header[0] = (Byte) tmpheader;
									} else {
										header=null;
									}
									
									
									
									if (header == null) {
										throw new SydApiException("header 是必须字段", -1);
									}
									
			bs.put(header);}
		
		catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		
		bs.put(Util.hexString2Bytes("0201")); //函数 命令字 2字节
		
							// If there is no data map, data.get throws NullPointerException inside
							// the next try, and it is reported as the alg fill error.
							Map<String, Object> data = (Map<String, Object>) packet.get("data");
							try{//data
									Object tmpalg=data.get("alg");
									byte[] alg = null;
									
									if (tmpalg instanceof Integer) {
										alg = String.format("%08d", tmpalg).getBytes();
									} else if (tmpalg instanceof byte[]) {
										alg = (byte[]) tmpalg;
									} else if (tmpalg instanceof String) {
										alg = ((String) tmpalg).getBytes();
										
									} else if (tmpalg instanceof Character) {
										alg = new byte[1];
										alg[0] = (byte)(((Character) tmpalg).charValue() & 0xff);
									} else if (tmpalg instanceof Byte) {
										alg = new byte[1]; 
										alg[0] = (Byte) tmpalg;
									} else {
										alg=null;
									}
									
									
									
									if (alg == null) {
										throw new SydApiException("alg 是必须字段", -1);
									}
									
			bs.put(alg);}
		
		catch (Exception e) {
			throw new SydApiException("alg 填充错误", -1);
		}
							//KLen
							Object keyLen = script.calcKeyLen();
				             // A keyLen of any other type writes nothing, so no key length field
				             // is sent.
				             if (keyLen instanceof Integer) {
				    		 		bs.put(String.format("%08d", keyLen).getBytes());
				    		 } else if (keyLen instanceof byte[]) {
				    		 		bs.put( ((byte[])keyLen) );
				    		 } else if (keyLen instanceof String) {
				    		 		bs.put(((String)keyLen).getBytes());
				    		 		
				    		 } else if (keyLen instanceof Character) {
				    		 	    bs.put((byte)((((Character)keyLen).charValue() & 0xff)));
				    		 } else if (keyLen instanceof Byte){
				    		 		bs.put((byte) keyLen);
				    		 }
					
							try{//data
								Object tmpkey=data.get("key");
								byte[] key = null;
								
								if (tmpkey instanceof Integer) {
									// Unlike header and alg, an Integer key is not padded, so 7
									// gives the single byte of "7".
									key = String.format("%d", tmpkey).getBytes();
								} else if (tmpkey instanceof byte[]) {
									key = (byte[]) tmpkey;
								} else if (tmpkey instanceof String) {
									key = ((String) tmpkey).getBytes();
									
								} else if (tmpkey instanceof Character) {
									key = new byte[1];
									key[0] = (byte)(((Character) tmpkey).charValue() & 0xff);
								} else if (tmpkey instanceof Byte) {
									key = new byte[1]; 
									key[0] = (Byte) tmpkey;
								} else {
									key=null;
								}
								
								
								
								if (key == null) {
									throw new SydApiException("key 是必须字段", -1);
								}
								
								bs.put(key);}
							
							catch (Exception e) {
									throw new SydApiException("key 填充错误", -1);
							}
							
		//长度
		int len = bs.position()-2;
		// The length counts every byte after the two-byte prefix and is stored big-endian, so 300
		// gives 0x01 then 0x2C. The absolute puts leave the position at the end of the frame, and
		// the buffer is returned unflipped.
		bs.put(0,(byte)(0xff&len/256));
		bs.put(1, (byte)(0xff&len%256));
		
								
		return bs;
		
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> packet) {
		// Flipping assumes bb is still in write mode, with its position at the end of the received
		// bytes.
		bb.flip();
		
		ScriptFor0201 script = new ScriptFor0201();

		//--------------定义解析包格式--------------
		SectionWrap root = new SectionWrap(); //包格式
		// The script gets the tree before any section is added, so callbacks invoked later during
		// parsing see it as built so far.
		script.set$final(root);
		script.set$packet(packet);
		
		//------------------解析每节------------------ 
		SectionValue sv;
		int l;
		byte[] buf;
		
		//length
		sv = new SectionValue();
		l = 2;
		sv.setEn("length");
		buf = new byte[l];
		sv.setValue(buf);
		// Each bb.get throws BufferUnderflowException when fewer bytes remain than the fixed
		// width, so a short reply fails instead of yielding partial sections.
		bb.get(buf);
		root.add(sv);
		
		//header
		sv = new SectionValue();
		l = 8;
		sv.setEn("header");
		buf = new byte[l];
		sv.setValue(buf);
		bb.get(buf);
		root.add(sv);
		
		//命令字， 2字节
		sv = new SectionValue();
		l = 2;
		sv.setEn("command");
		buf = new byte[l];
		sv.setValue(buf);
		bb.get(buf);
		root.add(sv);
		
		
		//data
		SectionWrap sw = new SectionWrap();
		sw.setEn("data");
		root.add(sw);
		
		sv = new SectionValue();
		l = 2;
		sv.setEn("error");
		sv.setFormat("X");
		buf = new byte[l];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv); //降到这层
	
		//一旦失败,后面的字节就不是再按照 异常response 格式 再进行处理,
		if ((byte)'0' == buf[0] && (byte)'0' == buf[1] || 
				( buf[0]== 0 && buf[1]==0 )
				) {//这个位置通常用于处理后续包格式兼容, 或 错误码不是固定 "00"
		} else {
            // A reply whose error code is neither ASCII "00" nor two zero bytes stops here, with
            // only length, header, command and error in the tree.
            return new Packet(new Protocol(null,null,null,root,""));
		}
		
		sv = new SectionValue();
		l = 8;
		sv.setEn("handlerLen");
		buf = new byte[l];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv); //降到这层
		
		sv = new SectionValue();
		// The cast throws ClassCastException if calcHandlerLen returns anything other than an
		// Integer.
		l = (Integer) script.calcHandlerLen(); //回调函数,计算长度
		sv.setEn("handler");
		buf = new byte[l];
		sv.setValue(buf);
		bb.get(buf);
		sw.add(sv);
		
		sv = new SectionValue();
		
		l = 1;
		// The one-byte separator is read only if a byte remains; otherwise the SectionValue
		// created above is never added.
		if (bb.remaining() >= l ) {
			{
				sv.setEn("tailSep");
				buf = new byte[l];
				sv.setValue(buf);
				bb.get(buf);
				sw.add(sv);
			}
			
		}
		sv = new SectionValue();

		l = bb.remaining();
		// The tail takes every byte left after tailSep, so this check always passes and the tail is
		// empty only when nothing remains.
		if (bb.remaining() >= l ) {
			{
				sv.setEn("tail");
				buf = new byte[l];
				sv.setValue(buf);
				bb.get(buf);
				sw.add(sv);
			}
			
		}
		
		//------------------拼装成可视化包格式树------------------
		return new Packet(new Protocol(null,null,null,root,""));
	};
	
}
