/*
 * Builds and parses one fixed-layout binary message. rend writes a two-byte length prefix, a
 * header, a two-byte command code and the request fields taken from params and its nested data
 * map, then back-fills the prefix. Each rend and parse call creates its own ScriptForS8 and hands
 * it params; the script's checks decide which optional fields are written, and its getters supply
 * the length values. parse reads the reply in a fixed field order into a SectionWrap tree and
 * returns it wrapped in a Packet.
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

import gallador.welbera.main.script.ScriptForS8;

public class ProtoS8 extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String,Object> params) {

		// The capacity is fixed at 10240 bytes. A longer message makes a put throw
		// BufferOverflowException, which inside the try blocks is turned into that field's
		// fill-error exception.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForS8 script = new ScriptForS8(); 		script.set$packet(params);

		// Reserves the two length bytes, which are filled in at the end once the body size is
		// known.
		bs.put(new byte[2]);

		try{
			byte[] b = null;
			Object temp = params.get("header");

			if(temp instanceof Integer){
				// An Integer is zero-padded to eight ASCII digits, e.g. 42 becomes "00000042".
				// Longer numbers are not cut, so the header then takes more than eight bytes.
				// Strings use the platform default charset.
				b = String.format("%08d", temp).getBytes();
			}else if(temp instanceof byte[]){
				b = (byte[]) temp;
			}else if(temp instanceof String){
				b = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				b = new byte[1];
				// Only the low eight bits of the char are kept.
				b[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				b = new byte[1];
				b[0] = ((Byte) temp).byteValue();
			}else{
				b = null;
			}
			
			if(b == null) throw new SydApiException("header 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			// This catch replaces every exception from the block, including the required-field one
			// above, so a missing header is reported with the fill-error message.
			throw new SydApiException("header 填充错误", -1); 
		}
		bs.put(Util.hexString2Bytes("5338"));

		Map<String,Object> data = (Map<String, Object>) params.get("data");

		// Unboxing throws NullPointerException if data or the option is missing. Values other than
		// 0 and 1 write no byte at all.
		switch((int)data.get("storageType$option")){
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break; 
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break; 
		}



		try{
			byte[] b = null;
			Object temp = data.get("algorithmKey");

			if(temp instanceof Integer){
				b = String.format("%02d", temp).getBytes();
			}else if(temp instanceof byte[]){
				b = (byte[]) temp;
			}else if(temp instanceof String){
				b = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				b = new byte[1];
				b[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				b = new byte[1];
				b[0] = ((Byte) temp).byteValue();
			}else{
				b = null;
			}
			
			if(b == null) throw new SydApiException("algorithmKey 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("algorithmKey 填充错误", -1); 
		}


		// The script alone decides whether the length is written. A value of none of the handled
		// types writes nothing and raises no error.
		if(script.privateKeyLen()){
			Object temp = script.getPrivateKeyLen();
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


		if(script.privateKey()){

			try{
				byte[] b = null;
				Object temp = data.get("privateKey");

				if(temp instanceof Integer){
					b = String.format("%d", temp).getBytes();
				}else if(temp instanceof byte[]){
					b = (byte[]) temp;
				}else if(temp instanceof String){
					b = ((String) temp).getBytes();
				}else if(temp instanceof Character){
					b = new byte[1];
					b[0] = (byte) (((Character) temp).charValue() & 0xFF);
				}else if(temp instanceof Byte){
					b = new byte[1];
					b[0] = ((Byte) temp).byteValue();
				}else{
					b = null;
				}
				
				if(b == null) throw new SydApiException("privateKey 是必须字段", -1); 
				bs.put(b);
			}catch(Exception e){
				throw new SydApiException("privateKey 填充错误", -1); 
			}
		}


		if(script.keyIndex()){

			try{
				byte[] b = null;
				Object temp = data.get("keyIndex");

				if(temp instanceof Integer){
					// An Integer key index is zero-padded to 27 digits.
					b = String.format("%027d", temp).getBytes();
				}else if(temp instanceof byte[]){
					b = (byte[]) temp;
				}else if(temp instanceof String){
					b = ((String) temp).getBytes();
				}else if(temp instanceof Character){
					b = new byte[1];
					b[0] = (byte) (((Character) temp).charValue() & 0xFF);
				}else if(temp instanceof Byte){
					b = new byte[1];
					b[0] = ((Byte) temp).byteValue();
				}else{
					b = null;
				}
				
				if(b == null) throw new SydApiException("keyIndex 是必须字段", -1); 
				bs.put(b);
			}catch(Exception e){
				throw new SydApiException("keyIndex 填充错误", -1); 
			}
		}


		{
			// The input length is always written, unlike the private key fields, and it comes from
			// the script rather than from data.
			Object temp = script.inputDataLen();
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
			byte[] b = null;
			Object temp = data.get("inputData");

			if(temp instanceof Integer){
				b = String.format("%d", temp).getBytes();
			}else if(temp instanceof byte[]){
				b = (byte[]) temp;
			}else if(temp instanceof String){
				b = ((String) temp).getBytes();
			}else if(temp instanceof Character){
				b = new byte[1];
				b[0] = (byte) (((Character) temp).charValue() & 0xFF);
			}else if(temp instanceof Byte){
				b = new byte[1];
				b[0] = ((Byte) temp).byteValue();
			}else{
				b = null;
			}
			
			if(b == null) throw new SydApiException("inputData 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("inputData 填充错误", -1); 
		}

		//设置包长度
		int len = bs.position() - 2;
		// Writes the big-endian byte count of everything after the prefix. For example, a position
		// of 302 gives len 300, written as 0x01 and 0x2C. Lengths above 65535 wrap.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		// The buffer is returned with its position at the end of the message, not flipped.
		return bs;
	}


	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects bb in write mode: flip sets the limit to the bytes received and resets reading
		// to the start.
		bb.flip();

		ScriptForS8 script = new ScriptForS8();
		SectionWrap root = null;	//解析的最终顶层section
		SectionWrap sw = null; //当前解析中的section
		SectionValue sv = null;	//当前解析中的value section

		root = new SectionWrap();	//root section
		// The script gets root before any field is read, so later length lookups can see fields
		// already added to it.
		script.set$final(root);
		script.set$packet(params);

		{	//value [length]
			sv = new SectionValue();
			sv.setEn("length");
			byte[] b = new byte[2];
			sv.setValue(b);
			// Each get throws BufferUnderflowException if the reply is shorter than the field.
			bb.get(b);
			root.add(sv);
		}

		{	//value [header]
			sv = new SectionValue();
			sv.setEn("header");
			byte[] b = new byte[8];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}

		{	//value [command]
			sv = new SectionValue();
			sv.setEn("command");
			byte[] b = new byte[2];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}

		{	//section [Wrap] [data]
			sw = new SectionWrap();
			sw.setEn("data");
			root.add( sw );

			byte[] error = new byte[2];
			{	// value [error]
				sv = new SectionValue();
				sv.setEn("error");
				// The error code is the only field given the "X" format.
				sv.setFormat("X");
				sv.setValue(error);
				bb.get(error);
				sw.add(sv);
			}

			// the remaining fields are only present when the error code is "00" or two zero bytes
			if( (  48 == error[0] ) && (  48 == error[1] ) || (error[0] == 0x00 && error[1] == 0x00 ) )
			{
				{	// value [infoLen]
					sv = new SectionValue();
					sv.setEn("infoLen");
					byte[] b = new byte[4];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}

				{	// value [info]
					sv = new SectionValue();
					// The info length is taken from the script only after infoLen has been read
					// and added to the tree. A negative result throws NegativeArraySizeException.
					int len = script.getInfoLen();
					sv.setEn("info");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}
			}

		}		return new Packet((new Protocol(null, null, null, root, "")));
	}



}
