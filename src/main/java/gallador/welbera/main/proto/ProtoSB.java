/*
 * Builds and parses one binary request/reply pair with the same framing as ProtoS8. rend writes a
 * two-byte length prefix, a header and a fixed command code, then key length, key, seed length,
 * seed and output length, and finally back-fills the prefix. ScriptForSB is given params and
 * supplies both length fields in rend. In parse it also receives the root of the tree being built
 * and supplies the hash length. parse reads the reply into a SectionWrap tree and returns it in a
 * Packet.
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

import gallador.welbera.main.script.ScriptForSB;

public class ProtoSB extends ProtoOpt{

	@Override
	public ByteBuffer rend(Map<String,Object> params) {

		// The capacity is fixed at 10240 bytes. Overflowing puts throw BufferOverflowException,
		// which becomes a fill error inside the try blocks.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForSB script = new ScriptForSB(); 		script.set$packet(params);

		// Placeholder for the length prefix, overwritten at the end.
		bs.put(new byte[2]);

		try{
			byte[] b = null;
			Object temp = params.get("header");

			if(temp instanceof Integer){
				// Integer headers become eight zero-padded ASCII digits, e.g. 7 gives "00000007".
				b = String.format("%08d", temp).getBytes();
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
			
			if(b == null) throw new SydApiException("header 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			// Every exception in the block, the required-field one included, leaves as this
			// fill-error exception.
			throw new SydApiException("header 填充错误", -1); 
		}
		bs.put(Util.hexString2Bytes("5342"));

		// There is no null check here. A missing data map surfaces as the key fill error, because
		// the first data.get sits inside that try block.
		Map<String,Object> data = (Map<String, Object>) params.get("data");



		{
			// The key length comes from the script, not from data, and is always written. An
			// Integer becomes four digits, e.g. 16 gives "0016", and an unhandled type writes
			// nothing.
			Object temp = script.keyLen();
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
			Object temp = data.get("key");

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
			
			if(b == null) throw new SydApiException("key 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("key 填充错误", -1); 
		}


		{
			// The seed length is likewise supplied by the script and always written, with the same
			// four-digit padding for an Integer.
			Object temp = script.getSeedLen();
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
			Object temp = data.get("seed");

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
			
			if(b == null) throw new SydApiException("seed 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("seed 填充错误", -1); 
		}


		try{
			byte[] b = null;
			Object temp = data.get("outLen");

			if(temp instanceof Integer){
				// Unlike the key and seed lengths, outLen is given by the caller; an Integer is
				// padded to four digits.
				b = String.format("%04d", temp).getBytes();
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
			
			if(b == null) throw new SydApiException("outLen 是必须字段", -1); 
			bs.put(b);
		}catch(Exception e){
			throw new SydApiException("outLen 填充错误", -1); 
		}

		//设置包长度
		int len = bs.position() - 2;
		// Writes the same big-endian prefix as ProtoS8: len 20 writes 0x00 and 0x14. Lengths above
		// 65535 wrap.
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));
		return bs;
	}


	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip switches the filled buffer to read mode, so bb must still hold its write position.
		bb.flip();

		ScriptForSB script = new ScriptForSB();
		SectionWrap root = null;	//解析的最终顶层section
		SectionWrap sw = null; //当前解析中的section
		SectionValue sv = null;	//当前解析中的value section

		root = new SectionWrap();	//root section
		// root is handed to the script before parsing, so later lookups can read fields already
		// added.
		script.set$final(root);
		script.set$packet(params);

		{	//value [length]
			sv = new SectionValue();
			sv.setEn("length");
			byte[] b = new byte[2];
			sv.setValue(b);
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
				sv.setFormat("X");
				sv.setValue(error);
				bb.get(error);
				sw.add(sv);
			}

			// the remaining fields are only present when the error code is "00" or two zero bytes
			if( (  48 == error[0] ) && (  48 == error[1] ) || (error[0] == 0x00 && error[1] == 0x00 ) )
			{
				{	// value [pHashLen]
					sv = new SectionValue();
					sv.setEn("pHashLen");
					byte[] b = new byte[4];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}

				{	// value [pHash]
					sv = new SectionValue();
					// The hash length is taken from the script only after pHashLen has been added.
					// A reply shorter than that length makes get throw BufferUnderflowException.
					int len = script.getPHashLen();
					sv.setEn("pHash");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}
			}

		}		return new Packet((new Protocol(null, null, null, root, "")));
	}



}
