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

import gallador.welbera.main.script.ScriptForS8;

/**
 * Builds and reads the S8 message: a two-byte length prefix, an 8-byte header, two command bytes,
 * then the data fields in a fixed order.
 */
public class ProtoS8 extends ProtoOpt{

	/**
	 * Returns the buffer unflipped, with its position just after the last byte written. A missing
	 * "data" map or storage option throws NullPointerException, because those reads sit outside
	 * any try block.
	 */
	@Override
	public ByteBuffer rend(Map<String,Object> ___packet) {

		// Capacity is fixed at 10240 bytes. An overflow inside a try block surfaces as the
		// fill-error SydApiException; anywhere else it escapes as BufferOverflowException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForS8 ___script = new ScriptForS8(); 		___script.set$packet(___packet);

		// Reserves the big-endian length slot, which is patched once every field has been written.
		bs.put(new byte[2]);

		try{
			byte[] data = null;
			Object temp = ___packet.get("header");

			// An Integer is zero-padded to at least 8 digits, so 42 becomes "00000042". Wider
			// values are not cut, and the header then runs past 8 bytes. Strings use the platform
			// default charset, and a Character keeps only its low 8 bits.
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
			
			// This throw is caught just below, so a missing header is reported with the fill-error
			// message.
			if(data == null) throw new SydApiException("header 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("header 填充错误", -1); 
		}
		bs.put(Util.hexString2Bytes("5338"));

		Map<String,Object> ___data = (Map<String, Object>) ___packet.get("data");

		// A value other than 0 or 1 writes no byte, which moves every later field one position
		// earlier.
		switch((int)___data.get("storageType$option")){
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break; 
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break; 
		}



		try{
			byte[] data = null;
			Object temp = ___data.get("algorithmKey");

			if(temp instanceof Integer){
				// Minimum width is two digits, so 7 becomes "07".
				data = String.format("%02d", temp).getBytes();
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
			
			if(data == null) throw new SydApiException("algorithmKey 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("algorithmKey 填充错误", -1); 
		}


		// privateKeyLen, privateKey and keyIndex are written only when the script enables them. A
		// length of any type not listed here writes nothing.
		if((boolean)___script.privateKeyLen()){
			Object temp = ___script.getPrivateKeyLen();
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


		if((boolean)___script.privateKey()){

			try{
				byte[] data = null;
				Object temp = ___data.get("privateKey");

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
				
				if(data == null) throw new SydApiException("privateKey 是必须字段", -1); 
				bs.put(data);
			}catch(Exception e){
				throw new SydApiException("privateKey 填充错误", -1); 
			}
		}


		if((boolean)___script.keyIndex()){

			try{
				byte[] data = null;
				Object temp = ___data.get("keyIndex");

				if(temp instanceof Integer){
					// Minimum width is 27 digits, so 5 becomes 26 zeros followed by "5".
					data = String.format("%027d", temp).getBytes();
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
				
				if(data == null) throw new SydApiException("keyIndex 是必须字段", -1); 
				bs.put(data);
			}catch(Exception e){
				throw new SydApiException("keyIndex 填充错误", -1); 
			}
		}


		{
			// Unlike the fields above, the input length is always written. An Integer takes 4
			// digits, so 16 becomes "0016".
			Object temp = ___script.inputDataLen();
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
			Object temp = ___data.get("inputData");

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
			
			if(data == null) throw new SydApiException("inputData 是必须字段", -1); 
			bs.put(data);
		}catch(Exception e){
			throw new SydApiException("inputData 填充错误", -1); 
		}

		//设置包长度
		int len = bs.position() - 2;
		// The length excludes the 2 prefix bytes, so a 300-byte body gives 0x01 0x2C. The 10240
		// capacity keeps it under 65536.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}


	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> ___packet) {
		// Expects bb still in write mode, with its position at the end of the received bytes.
		bb.flip();

		ScriptForS8 ___script = new ScriptForS8();
		SectionWrap ___final = null;	//解析的最终顶层section
		SectionWrap ___section = null; //当前解析中的section
		SectionValue ___sv = null;	//当前解析中的value section

		___final = new SectionWrap();	//root section
		___script.set$final(___final);
		___script.set$packet(___packet);

		{	//value [length]
			// The leading fields are a fixed 2, 8, 2 and 2 bytes wide, and a short buffer throws
			// BufferUnderflowException. The length prefix is stored but never compared with the
			// bytes actually present.
			___sv = new SectionValue();
			___sv.setEn("length");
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
				{	// value [infoLen]
					___sv = new SectionValue();
					___sv.setEn("infoLen");
					byte[] ___b = new byte[4];
					___sv.setValue(___b);
					bb.get(___b);
					___section.add(___sv);
				}

				{	// value [info]
					___sv = new SectionValue();
					// This is called only after infoLen has been added to the tree the script
					// holds, so keep that order. A negative length throws
					// NegativeArraySizeException, and one beyond the remaining bytes throws
					// BufferUnderflowException.
					int len = (int) ___script.getInfoLen();
					___sv.setEn("info");
					byte[] ___b = new byte[len];
					___sv.setValue(___b);
					bb.get(___b);
					___section.add(___sv);
				}
			}

		}		return new Packet((new Protocol(null, null, null, ___final, "")));
	}



}
