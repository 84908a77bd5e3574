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

import gallador.welbera.main.script.ScriptForSB;

/**
 * Builds and reads the SB message: a length prefix, an 8-byte header and two command bytes, then
 * key, seed and outLen.
 */
public class ProtoSB extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String,Object> ___packet) {

		// Capacity is fixed at 10240 bytes. An overflow inside a try block becomes the fill-error
		// SydApiException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForSB ___script = new ScriptForSB(); 		___script.set$packet(___packet);

		// Reserves the big-endian length slot, which is filled after the last field.
		bs.put(new byte[2]);

		try{
			byte[] data = null;
			Object temp = ___packet.get("header");

			// An Integer is zero-padded to at least 8 digits, so 42 becomes "00000042". Wider
			// values are not cut.
			if(temp instanceof Integer){
				data = String.format("%08d", temp).getBytes();
			}else if(temp instanceof byte[]){
				data = (byte[]) temp;
			}else if(temp instanceof String){
				data = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				data = new byte[1];
				data[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				data = new byte[1];
				data[0] = ((Byte) temp).byteValue();
			}else{
				data = null;
			}
			
			if(data == null) throw new SydApiException("header 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("header 填充错误", -1); 
		}
		bs.put(Util.hexString2Bytes("5342"));

		Map<String,Object> ___data = (Map<String, Object>) ___packet.get("data");



		{
			// The key length and seed length always come from the script. A value of any type not
			// listed writes nothing, and failures here are not wrapped in SydApiException.
			Object temp = ___script.keyLen();
			if(temp instanceof Integer){
				bs.put(String.format("%04d", temp).getBytes());
			}else if(temp instanceof byte[]){
				bs.put((byte[]) temp);
			}else if(temp instanceof String){
				bs.put(((String) temp).getBytes());
			}else if(temp instanceof Character){
				bs.put((byte) (((Character) temp).charValue() & 0xFF));
			}else if(temp instanceof Byte){
				bs.put( (((Byte) temp).byteValue()));
			} 
		}


		try{
			byte[] data = null;
			Object temp = ___data.get("key");

			if(temp instanceof Integer){
				data = String.format("%d", temp).getBytes();
			}else if(temp instanceof byte[]){
				data = (byte[]) temp;
			}else if(temp instanceof String){
				data = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				data = new byte[1];
				data[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				data = new byte[1];
				data[0] = ((Byte) temp).byteValue();
			}else{
				data = null;
			}
			
			// This throw is caught below, so a missing key is reported with the fill-error
			// message.
			if(data == null) throw new SydApiException("key 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("key 填充错误", -1); 
		}


		{
			Object temp = ___script.getSeedLen();
			if(temp instanceof Integer){
				bs.put(String.format("%04d", temp).getBytes());
			}else if(temp instanceof byte[]){
				bs.put((byte[]) temp);
			}else if(temp instanceof String){
				bs.put(((String) temp).getBytes());
			}else if(temp instanceof Character){
				bs.put((byte) (((Character) temp).charValue() & 0xFF));
			}else if(temp instanceof Byte){
				bs.put( (((Byte) temp).byteValue()));
			} 
		}


		try{
			byte[] data = null;
			Object temp = ___data.get("seed");

			if(temp instanceof Integer){
				data = String.format("%d", temp).getBytes();
			}else if(temp instanceof byte[]){
				data = (byte[]) temp;
			}else if(temp instanceof String){
				data = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				data = new byte[1];
				data[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				data = new byte[1];
				data[0] = ((Byte) temp).byteValue();
			}else{
				data = null;
			}
			
			if(data == null) throw new SydApiException("seed 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("seed 填充错误", -1); 
		}


		try{
			byte[] data = null;
			Object temp = ___data.get("outLen");

			if(temp instanceof Integer){
				// An Integer takes 4 digits, so 32 becomes "0032".
				data = String.format("%04d", temp).getBytes();
			}else if(temp instanceof byte[]){
				data = (byte[]) temp;
			}else if(temp instanceof String){
				data = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				data = new byte[1];
				data[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				data = new byte[1];
				data[0] = ((Byte) temp).byteValue();
			}else{
				data = null;
			}
			
			if(data == null) throw new SydApiException("outLen 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("outLen 填充错误", -1); 
		}

		//设置包长度
		int len = bs.position() - 2;
		// The length excludes the 2 prefix bytes, so a 300-byte body gives 0x01 0x2C.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}


	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> ___packet) {
		// Expects bb still in write mode, with its position at the end of the received bytes.
		bb.flip();

		ScriptForSB ___script = new ScriptForSB();
		SectionWrap ___final = null;	//解析的最终顶层section
		SectionWrap ___section = null; //当前解析中的section
		SectionValue ___sv = null;	//当前解析中的value section

		___final = new SectionWrap();	//root section
		___script.set$final(___final);
		___script.set$packet(___packet);

		{	//value [length]
			___sv = new SectionValue();
			___sv.setEn("length");
			// The leading fields are fixed-width, and a short buffer throws
			// BufferUnderflowException.
			byte[] ___b = new byte[2];
			___sv.setValue(___b);
			bb.get(___b);
			___final.add(___sv);
		}

		{	//value [header]
			___sv = new SectionValue();
			___sv.setEn("header");
			byte[] ___b = new byte[8];
			___sv.setValue(___b);
			bb.get(___b);
			___final.add(___sv);
		}

		{	//value [command]
			___sv = new SectionValue();
			___sv.setEn("command");
			byte[] ___b = new byte[2];
			___sv.setValue(___b);
			bb.get(___b);
			___final.add(___sv);
		}

		{	//section [Wrap] [data]
			___section = new SectionWrap();
			___section.setEn("data");
			___final.add( ___section );

			byte[] ___error = new byte[2];
			{	// value [error]
				___sv = new SectionValue();
				___sv.setEn("error");
				___sv.setFormat("X");
				___sv.setValue(___error);
				bb.get(___error);
				___section.add(___sv);
			}

			// the remaining fields are only present when the error code is "00" or two zero bytes
			if( (  48 == ___error[0] ) && (  48 == ___error[1] ) || (___error[0] == 0x00 && ___error[1] == 0x00 ) )
			{
				{	// value [pHashLen]
					___sv = new SectionValue();
					___sv.setEn("pHashLen");
					byte[] ___b = new byte[4];
					___sv.setValue(___b);
					bb.get(___b);
					___section.add(___sv);
				}

				{	// value [pHash]
					___sv = new SectionValue();
					// This is called only after pHashLen has been added to the tree the script
					// holds, so keep that order. A negative or oversized length throws.
					int len = (int) ___script.getPHashLen();
					___sv.setEn("pHash");
					byte[] ___b = new byte[len];
					___sv.setValue(___b);
					bb.get(___b);
					___section.add(___sv);
				}
			}

		}		return new Packet((new Protocol(null, null, null, ___final, "")));
	}



}
