/*
 * Encodes a map of values into a length-prefixed byte message, and splits a received buffer back
 * into a tree of named byte sections. Both rend and parse give a new ScriptForFK the input map,
 * and its answers decide which optional parts appear: separator and tailSep when encoding, and
 * zekChoice, zakChoice and the variable lengths when decoding. When encoding, each field is turned
 * from an Integer, byte array, String, Character or Byte into raw bytes and appended in a fixed
 * order. The first two bytes are then patched with the body length. When decoding, the fixed
 * fields are read first, and the data fields after the error code only when that code signals
 * success.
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

import gallador.welbera.main.script.ScriptForFK;

/**
 * Has no fields, so each call builds its own script and buffer, and nothing carries over between
 * calls.
 */
public class ProtoFK extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> mp) {
		// Fixed capacity of 10240 bytes: a longer body makes put throw BufferOverflowException,
		// which inside a field's try block becomes that field's fill error. The same cap keeps the
		// body below 65536, so the two-byte length prefix cannot wrap.
		ByteBuffer bs=ByteBuffer.allocate(10240);
		ScriptForFK script=new ScriptForFK();
		// The script gets the whole input map before the separator and tailSep checks below
		// consult it.
		script.set$packet(mp);
		
		//	length (filled in at the end)
		{
			// Two placeholder bytes reserve the length prefix; the absolute puts at the end
			// overwrite them without moving the position.
			bs.put(new byte[ 2 ]);
		}
               
				//	header
        {
		try {
			byte[] header=null;
			Object tmpheader=mp.get("header");
				// Integer headers are zero-padded to at least eight digits, e.g. 42 becomes the
				// ASCII bytes of 00000042, matching the 8-byte header that parse reads; longer
				// numbers are not cut. Strings use the platform default charset, and a Character
				// keeps only its low 8 bits.
				if (tmpheader instanceof Integer) {
				header=String.format("%08d",tmpheader).getBytes();
				} else if (tmpheader instanceof byte[]) {
				header=(byte[])tmpheader;
				} else if (tmpheader instanceof String) {
				header=((String)tmpheader).getBytes();
				} else if (tmpheader instanceof Character) {
				header=new byte[1];
				header[0]=(byte)(((Character)tmpheader).charValue()&0xff);
				} else if (tmpheader instanceof Byte) {
				header=new byte[1];
				header[0]=(Byte)tmpheader;
				} else {
				header=null;
				}
			if (header==null) {
			throw new SydApiException("header 是必须字段",-1);
			}
			bs.put(header);
		} catch (Exception e) {
        	// Any exception raised in this block, such as a buffer overflow, is rethrown as this
        	// fill error, so the caller never sees the original exception.
        	throw new SydApiException("header 填充错误",-1);
		}
		}
               
				//	command
        {
			byte[] sub=null;
			// The command is a constant hex literal; parse reads the command field back as 2
			// bytes.
			sub=Util.hexString2Bytes("464B");
			bs.put(sub);
		}
		// A missing data entry leaves data null, so the first data.get below throws
		// NullPointerException outside any try block.
		Map<String, Object> data=(Map)mp.get("data");
				//	data/list/key$option
        {
                // The cast unboxes, so a missing key$option throws NullPointerException; 0 and 1
                // each write one byte, and any other value writes nothing and leaves no gap.
                switch((Integer)data.get("key$option")){
case 0:{
        bs.put(Util.hexString2Bytes("30"));
}
break;
case 1:{
        bs.put(Util.hexString2Bytes("31"));
}
break;
                    default:
                    break;
                }
        }

				//	data/list/zmk
        {
		try {
			byte[] zmk=null;
			Object tmpzmk=data.get("zmk");
				if (tmpzmk instanceof Integer) {
				// Unlike header, an Integer zmk is written without padding, e.g. 7 becomes a
				// single byte; the rest of the conversion chain matches header.
				zmk=String.format("%d",tmpzmk).getBytes();
				} else if (tmpzmk instanceof byte[]) {
				zmk=(byte[])tmpzmk;
				} else if (tmpzmk instanceof String) {
				zmk=((String)tmpzmk).getBytes();
				} else if (tmpzmk instanceof Character) {
				zmk=new byte[1];
				zmk[0]=(byte)(((Character)tmpzmk).charValue()&0xff);
				} else if (tmpzmk instanceof Byte) {
				zmk=new byte[1];
				zmk[0]=(Byte)tmpzmk;
				} else {
				zmk=null;
				}
			// zmk, zekOrzak and businessKey are required: a missing value, or one of an unlisted
			// type, aborts the whole encoding with a SydApiException.
			if (zmk==null) {
			throw new SydApiException("zmk 是必须字段",-1);
			}
			bs.put(zmk);
		} catch (Exception e) {
        	throw new SydApiException("zmk 填充错误",-1);
		}
		}
				//	data/list/zekOrzak
        {
		try {
			byte[] zekOrzak=null;
			Object tmpzekOrzak=data.get("zekOrzak");
				if (tmpzekOrzak instanceof Integer) {
				zekOrzak=String.format("%d",tmpzekOrzak).getBytes();
				} else if (tmpzekOrzak instanceof byte[]) {
				zekOrzak=(byte[])tmpzekOrzak;
				} else if (tmpzekOrzak instanceof String) {
				zekOrzak=((String)tmpzekOrzak).getBytes();
				} else if (tmpzekOrzak instanceof Character) {
				zekOrzak=new byte[1];
				zekOrzak[0]=(byte)(((Character)tmpzekOrzak).charValue()&0xff);
				} else if (tmpzekOrzak instanceof Byte) {
				zekOrzak=new byte[1];
				zekOrzak[0]=(Byte)tmpzekOrzak;
				} else {
				zekOrzak=null;
				}
			if (zekOrzak==null) {
			throw new SydApiException("zekOrzak 是必须字段",-1);
			}
			bs.put(zekOrzak);
		} catch (Exception e) {
        	throw new SydApiException("zekOrzak 填充错误",-1);
		}
		}
				//	data/list/businessKey
        {
		try {
			byte[] businessKey=null;
			Object tmpbusinessKey=data.get("businessKey");
				if (tmpbusinessKey instanceof Integer) {
				// %01d has a minimum width of one, so it formats exactly like %d: 5 gives one
				// byte, 12 gives two.
				businessKey=String.format("%01d",tmpbusinessKey).getBytes();
				} else if (tmpbusinessKey instanceof byte[]) {
				businessKey=(byte[])tmpbusinessKey;
				} else if (tmpbusinessKey instanceof String) {
				businessKey=((String)tmpbusinessKey).getBytes();
				} else if (tmpbusinessKey instanceof Character) {
				businessKey=new byte[1];
				businessKey[0]=(byte)(((Character)tmpbusinessKey).charValue()&0xff);
				} else if (tmpbusinessKey instanceof Byte) {
				businessKey=new byte[1];
				businessKey[0]=(Byte)tmpbusinessKey;
				} else {
				businessKey=null;
				}
			if (businessKey==null) {
			throw new SydApiException("businessKey 是必须字段",-1);
			}
			bs.put(businessKey);
		} catch (Exception e) {
        	throw new SydApiException("businessKey 填充错误",-1);
		}
		}
               
				//	data/list/separator
        if (script.separator()) {
		// The separator is read, and then required, only when the script asks for it; otherwise it
		// is skipped even if data holds one.
		try {
			byte[] separator=null;
			Object tmpseparator=data.get("separator");
				if (tmpseparator instanceof Integer) {
				separator=String.format("%d",tmpseparator).getBytes();
				} else if (tmpseparator instanceof byte[]) {
				separator=(byte[])tmpseparator;
				} else if (tmpseparator instanceof String) {
				separator=((String)tmpseparator).getBytes();
				} else if (tmpseparator instanceof Character) {
				separator=new byte[1];
				separator[0]=(byte)(((Character)tmpseparator).charValue()&0xff);
				} else if (tmpseparator instanceof Byte) {
				separator=new byte[1];
				separator[0]=(Byte)tmpseparator;
				} else {
				separator=null;
				}
			if (separator==null) {
			throw new SydApiException("separator 是必须字段",-1);
			}
			bs.put(separator);
		} catch (Exception e) {
        	throw new SydApiException("separator 填充错误",-1);
		}
		}
				//	data/list/zmkSolution
        {
		try {
			byte[] zmkSolution=null;
			Object tmpzmkSolution=data.get("zmkSolution");
				if (tmpzmkSolution instanceof Integer) {
				zmkSolution=String.format("%01d",tmpzmkSolution).getBytes();
				} else if (tmpzmkSolution instanceof byte[]) {
				zmkSolution=(byte[])tmpzmkSolution;
				} else if (tmpzmkSolution instanceof String) {
				zmkSolution=((String)tmpzmkSolution).getBytes();
				} else if (tmpzmkSolution instanceof Character) {
				zmkSolution=new byte[1];
				zmkSolution[0]=(byte)(((Character)tmpzmkSolution).charValue()&0xff);
				} else if (tmpzmkSolution instanceof Byte) {
				zmkSolution=new byte[1];
				zmkSolution[0]=(Byte)tmpzmkSolution;
				} else {
				zmkSolution=null;
				}
			// zmkSolution, lmkSolution and keyCheckType are optional: a missing value, or one of
			// an unlisted type, is skipped silently and nothing is written in its place.
			if (zmkSolution!=null) {
			bs.put(zmkSolution);
			}
		} catch (Exception e) {
        	throw new SydApiException("zmkSolution 填充错误",-1);
		}
		}
				//	data/list/lmkSolution
        {
		try {
			byte[] lmkSolution=null;
			Object tmplmkSolution=data.get("lmkSolution");
				if (tmplmkSolution instanceof Integer) {
				lmkSolution=String.format("%01d",tmplmkSolution).getBytes();
				} else if (tmplmkSolution instanceof byte[]) {
				lmkSolution=(byte[])tmplmkSolution;
				} else if (tmplmkSolution instanceof String) {
				lmkSolution=((String)tmplmkSolution).getBytes();
				} else if (tmplmkSolution instanceof Character) {
				lmkSolution=new byte[1];
				lmkSolution[0]=(byte)(((Character)tmplmkSolution).charValue()&0xff);
				} else if (tmplmkSolution instanceof Byte) {
				lmkSolution=new byte[1];
				lmkSolution[0]=(Byte)tmplmkSolution;
				} else {
				lmkSolution=null;
				}
			if (lmkSolution!=null) {
			bs.put(lmkSolution);
			}
		} catch (Exception e) {
        	throw new SydApiException("lmkSolution 填充错误",-1);
		}
		}
				//	data/list/keyCheckType
        {
		try {
			byte[] keyCheckType=null;
			Object tmpkeyCheckType=data.get("keyCheckType");
				if (tmpkeyCheckType instanceof Integer) {
				keyCheckType=String.format("%01d",tmpkeyCheckType).getBytes();
				} else if (tmpkeyCheckType instanceof byte[]) {
				keyCheckType=(byte[])tmpkeyCheckType;
				} else if (tmpkeyCheckType instanceof String) {
				keyCheckType=((String)tmpkeyCheckType).getBytes();
				} else if (tmpkeyCheckType instanceof Character) {
				keyCheckType=new byte[1];
				keyCheckType[0]=(byte)(((Character)tmpkeyCheckType).charValue()&0xff);
				} else if (tmpkeyCheckType instanceof Byte) {
				keyCheckType=new byte[1];
				keyCheckType[0]=(Byte)tmpkeyCheckType;
				} else {
				keyCheckType=null;
				}
			if (keyCheckType!=null) {
			bs.put(keyCheckType);
			}
		} catch (Exception e) {
        	throw new SydApiException("keyCheckType 填充错误",-1);
		}
		}
                // The fixed separator bytes go in only when the script says so, and they come
                // before the tail whether or not a tail value follows.
                if (script.tailSep()) {
        bs.put(Util.hexString2Bytes("3139"));
                }
				//	data/list/tail
        {
		try {
			byte[] tail=null;
			Object tmptail=data.get("tail");
				if (tmptail instanceof Integer) {
				tail=String.format("%d",tmptail).getBytes();
				} else if (tmptail instanceof byte[]) {
				tail=(byte[])tmptail;
				} else if (tmptail instanceof String) {
				tail=((String)tmptail).getBytes();
				} else if (tmptail instanceof Character) {
				tail=new byte[1];
				tail[0]=(byte)(((Character)tmptail).charValue()&0xff);
				} else if (tmptail instanceof Byte) {
				tail=new byte[1];
				tail[0]=(Byte)tmptail;
				} else {
				tail=null;
				}
			// The optional tail is the last thing appended before the length is computed.
			if (tail!=null) {
			bs.put(tail);
			}
		} catch (Exception e) {
        	throw new SydApiException("tail 填充错误",-1);
		}
		}
		// write the body length (excluding the 2 length bytes) big-endian into the prefix
		int len=bs.position()-2;
		// Big-endian length of the body without the two prefix bytes: a 300-byte body gives 1 then
		// 44, since 300 = 1*256 + 44.
		bs.put(0, (byte) (0xff & len/256));
		bs.put(1, (byte) (0xff & len%256));
		 // Returned without flip: the position sits after the last byte and the limit is still the
		 // capacity, so a reader must flip the buffer or use the position to find the message end.
		 return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> mp) {
		// flip sets the limit to the current position and rewinds to 0, so bb must arrive still in
		// write mode, just after the received bytes were written. An already flipped, unread
		// buffer would get a limit of 0, and the first get would underflow.
		bb.flip();

		ScriptForFK script=	new ScriptForFK();
		
		SectionWrap root =new SectionWrap();
		
		// The script is given the result tree before any section is added; the zekChoice,
		// zakChoice and length queries come only after the error section is in the tree.
		script.set$final(root);
		script.set$packet(mp);
		
        {
            // length property
            { 
				SectionValue sv=new SectionValue();
				// The two length bytes are stored raw and are not checked against how many bytes
				// actually follow.
				int len=2;
				sv.setEn("length");
		        byte[] b=new byte[len];
		        sv.setValue(b);
		        // Each fixed-size get throws BufferUnderflowException when fewer bytes remain than
		        // requested, so a truncated buffer fails rather than yielding a short section.
		        bb.get(b); 
		        root.add(sv);
			}
                // header property
                { 
					SectionValue sv=new SectionValue();
					// The header is always read as 8 bytes; a header that rend wrote with any
					// other length would shift every later field.
					int len=8;
					sv.setEn("header");

					byte[] b= new byte[len];

			        sv.setValue(b);
					bb.get(b);
			        root.add(sv);
				}
                // command property
                { 
					SectionValue sv=new SectionValue();
					int len=2;
					sv.setEn("command");

					byte[] b= new byte[len];

			        sv.setValue(b);
					bb.get(b);
			        root.add(sv);
				}
                // data property
                { 
						SectionWrap dataSW=new SectionWrap();
						dataSW.setEn("data");
						root.add(dataSW);
					// error property
					{
						SectionValue sv=new SectionValue();
						int len=2;
						sv.setEn("error");
						sv.setFormat("X");// X:16进制的格式化
						byte[] b=new byte[len];
						sv.setValue(b);						
						bb.get(b);
						dataSW.add(sv);
						
						// "00" (ASCII) or two zero bytes means success
						if(	( 	(0x30==b[0] && 0x30==b[1] )  ) 		|| ( 	(0==b[0] && 0==b[1] )  )
						){ 
						// zekLmkHead property
						if( script.zekChoice()){
							// The zek head and body each depend on zekChoice, which is queried
							// separately for each; when it is false, neither is read and no
							// section is added.
							SectionValue zekLmkHeadSV=new SectionValue();
							int zekLmkHeadLen=1;
							zekLmkHeadSV.setEn("zekLmkHead");
							byte[] zekLmkHeadB=new byte[zekLmkHeadLen];
							zekLmkHeadSV.setValue(zekLmkHeadB);
							bb.get(zekLmkHeadB);
							dataSW.add(zekLmkHeadSV);
						}
						// zekLmk property
						if( script.zekChoice()){
							SectionValue zekLmkSV=new SectionValue();
							// The bytes consumed here follow whatever length the script returns; a
							// negative value makes the array allocation throw
							// NegativeArraySizeException.
							int zekLmkLen=script.zekLmkLen();
							zekLmkSV.setEn("zekLmk");
							byte[] zekLmkB=new byte[zekLmkLen];
							zekLmkSV.setValue(zekLmkB);
							bb.get(zekLmkB);
							dataSW.add(zekLmkSV);
						}
						// zakLmkHead property
						if( script.zakChoice()){
							// zak mirrors zek but is checked on its own, so both, one or neither
							// can be present, always in zek-then-zak order.
							SectionValue zakLmkHeadSV=new SectionValue();
							int zakLmkHeadLen=1;
							zakLmkHeadSV.setEn("zakLmkHead");
							byte[] zakLmkHeadB=new byte[zakLmkHeadLen];
							zakLmkHeadSV.setValue(zakLmkHeadB);
							bb.get(zakLmkHeadB);
							dataSW.add(zakLmkHeadSV);
						}
						// zakLmk property
						if( script.zakChoice()){
							SectionValue zakLmkSV=new SectionValue();
							int zakLmkLen=script.zakLmkLen();
							zakLmkSV.setEn("zakLmk");
							byte[] zakLmkB=new byte[zakLmkLen];
							zakLmkSV.setValue(zakLmkB);
							bb.get(zakLmkB);
							dataSW.add(zakLmkSV);
						}
						// keyCheck property
						{
							SectionValue keyCheckSV=new SectionValue();
							// keyCheck is read on every success path, with its length also taken
							// from the script.
							int keyCheckLen=script.keyCheckLen();
							keyCheckSV.setEn("keyCheck");
							byte[] keyCheckB=new byte[keyCheckLen];
							keyCheckSV.setValue(keyCheckB);
							bb.get(keyCheckB);
							dataSW.add(keyCheckSV);
						}
						// tailSep property
						{
							SectionValue tailSepSV=new SectionValue();
							int tailSepLen=1;
							// tailSep is read only if at least one byte remains, and that byte is
							// taken as the separator whatever its value. With 3 bytes left after
							// keyCheck, tailSep gets 1 and tail gets 2; with none left, there is
							// no tailSep section.
							if(bb.remaining()>=tailSepLen){
								tailSepSV.setEn("tailSep");
								byte[] tailSepB=new byte[tailSepLen];
								tailSepSV.setValue(tailSepB);
								bb.get(tailSepB);
								dataSW.add(tailSepSV);
							}
						}
						// tail property
						{
							SectionValue tailSV=new SectionValue();
							int tailLen=bb.remaining();
							// The tail takes every remaining byte, so a tail value is always added,
							// empty when none remain.
							if(bb.remaining()>=tailLen){
								tailSV.setEn("tail");
								byte[] tailB=new byte[tailLen];
								tailSV.setValue(tailB);
								bb.get(tailB);
								dataSW.add(tailSV);
							}
						}
						// Returns early on success; the tree is wrapped exactly as in the return
						// below.
						return new Packet(new Protocol(null, null, null, root, ""));
						}
					}
				}}
               // Reached when the error code is neither success form: the packet then holds only
               // length, header, command, and data with its error section.
               return new Packet(new Protocol(null, null, null, root, ""));
	}

}
