/*
 * Builds and parses one length-prefixed binary message. `rend` writes into a 10240-byte buffer in
 * a fixed order: a two-byte length slot, then the header, then a fixed two-byte command code, then
 * values taken from the params map's `data` map, and finally it fills in the length. `parse` flips
 * a received buffer and reads it back into a `SectionWrap` tree: length, header, command, and a
 * `data` wrap that holds an error code. Only when that code indicates success does it read the
 * further fields, whose lengths come from the script. Each call creates its own `ScriptForMF` and
 * gives it the params map, so the script's `separator`, `tailSep`, `lmkLen` and `keyCheckLen`
 * answers can depend on that call's values.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Util;

import java.nio.ByteBuffer;

import gallador.welbera.main.script.ScriptForMF;

public class ProtoMF extends ProtoOpt{
	/**
	 * Returns the buffer with its position after the last written byte, not flipped, so a caller
	 * must flip it before reading. Input longer than 10240 bytes overflows the buffer. Inside a
	 * try block that overflow surfaces as the field's fill error; outside one it propagates as the
	 * buffer's own exception.
	 */
	public java.nio.ByteBuffer rend(java.util.Map<java.lang.String, java.lang.Object> params){
		ByteBuffer bs = ByteBuffer.allocate(10240); 
		ScriptForMF script = new ScriptForMF();
		// The script must hold the params before `separator()` and `tailSep()` are asked below.
		script.set$packet(params);
		// Reserves the two length bytes; they are overwritten by absolute puts once the body size
		// is known.
		bs.put(new byte[2]);
		try{
			byte[] header=null;
			Object tmpheader = params.get("header");
			if( tmpheader instanceof Integer ){
				// An Integer header is zero-padded to at least eight digits, for example 42
				// becomes "00000042". Larger values are not truncated, and `getBytes` uses the
				// platform default charset.
				header = String.format("%08d",tmpheader).getBytes();
			}else if( tmpheader instanceof byte[] ){
				header = (byte[]) tmpheader;
			}else if( tmpheader instanceof String ){
				header = ((String) tmpheader).getBytes();
			}else if( tmpheader instanceof Character ){
				header = new byte[]{(byte) (((Character)tmpheader).charValue() & 0xff)};
			}else if( tmpheader instanceof Byte ){
				header = new byte[]{(byte) tmpheader};
			}else{
				header = null;
			}
			if( header==null ){
				// `SydApiException` is unchecked, because the method declares no throws, so the
				// catch below also catches it. The caller therefore sees the fill-error message
				// rather than this one.
				throw new SydApiException( "header 是必须字段", -1);
			}
			bs.put(header);
		}catch(Exception e){
			throw new SydApiException( "header 填充错误", -1);
		}
		bs.put( Util.hexString2Bytes("4D46") );
		// Unchecked cast. If `data` is absent, the first `data.get` throws inside the zmk try
		// block and is reported as a zmk fill error.
		java.util.Map<java.lang.String, java.lang.Object> data = (java.util.Map<java.lang.String, java.lang.Object>) params.get("data");
		try{
			byte[] zmk=null;
			Object tmpzmk = data.get("zmk");
			if( tmpzmk instanceof Integer ){
				// Plain `%d` adds no padding, so 7 becomes the single byte of "7". Fields carry no
				// individual lengths, so the receiver must know each width.
				zmk = String.format("%d",tmpzmk).getBytes();
			}else if( tmpzmk instanceof byte[] ){
				zmk = (byte[]) tmpzmk;
			}else if( tmpzmk instanceof String ){
				zmk = ((String) tmpzmk).getBytes();
			}else if( tmpzmk instanceof Character ){
				zmk = new byte[]{(byte) (((Character)tmpzmk).charValue() & 0xff)};
			}else if( tmpzmk instanceof Byte ){
				zmk = new byte[]{(byte) tmpzmk};
			}else{
				zmk = null;
			}
			if( zmk==null ){
				throw new SydApiException( "zmk 是必须字段", -1);
			}
			bs.put(zmk);
		}catch(Exception e){
			throw new SydApiException( "zmk 填充错误", -1);
		}
		try{
			byte[] tak=null;
			Object tmptak = data.get("tak");
			if( tmptak instanceof Integer ){
				tak = String.format("%d",tmptak).getBytes();
			}else if( tmptak instanceof byte[] ){
				tak = (byte[]) tmptak;
			}else if( tmptak instanceof String ){
				tak = ((String) tmptak).getBytes();
			}else if( tmptak instanceof Character ){
				tak = new byte[]{(byte) (((Character)tmptak).charValue() & 0xff)};
			}else if( tmptak instanceof Byte ){
				tak = new byte[]{(byte) tmptak};
			}else{
				tak = null;
			}
			if( tak==null ){
				throw new SydApiException( "tak 是必须字段", -1);
			}
			bs.put(tak);
		}catch(Exception e){
			throw new SydApiException( "tak 填充错误", -1);
		}
		try{
			byte[] businessKey=null;
			Object tmpbusinessKey = data.get("businessKey");
			if( tmpbusinessKey instanceof Integer ){
				// `%01d` only sets a minimum width of one, so it behaves like `%d`.
				businessKey = String.format("%01d",tmpbusinessKey).getBytes();
			}else if( tmpbusinessKey instanceof byte[] ){
				businessKey = (byte[]) tmpbusinessKey;
			}else if( tmpbusinessKey instanceof String ){
				businessKey = ((String) tmpbusinessKey).getBytes();
			}else if( tmpbusinessKey instanceof Character ){
				businessKey = new byte[]{(byte) (((Character)tmpbusinessKey).charValue() & 0xff)};
			}else if( tmpbusinessKey instanceof Byte ){
				businessKey = new byte[]{(byte) tmpbusinessKey};
			}else{
				businessKey = null;
			}
			if( businessKey==null ){
				throw new SydApiException( "businessKey 是必须字段", -1);
			}
			bs.put(businessKey);
		}catch(Exception e){
			throw new SydApiException( "businessKey 填充错误", -1);
		}
		// The separator is written only when the script asks for it, and in that case it is
		// required.
		if( script.separator() ){
			try{
				byte[] separator=null;
				Object tmpseparator = data.get("separator");
				if( tmpseparator instanceof Integer ){
					separator = String.format("%d",tmpseparator).getBytes();
				}else if( tmpseparator instanceof byte[] ){
					separator = (byte[]) tmpseparator;
				}else if( tmpseparator instanceof String ){
					separator = ((String) tmpseparator).getBytes();
				}else if( tmpseparator instanceof Character ){
					separator = new byte[]{(byte) (((Character)tmpseparator).charValue() & 0xff)};
				}else if( tmpseparator instanceof Byte ){
					separator = new byte[]{(byte) tmpseparator};
				}else{
					separator = null;
				}
				if( separator==null ){
					throw new SydApiException( "separator 是必须字段", -1);
				}
				bs.put(separator);
			}catch(Exception e){
				throw new SydApiException( "separator 填充错误", -1);
			}
		}
		// Unlike zmk, tak and businessKey, this field is optional: a missing value or an
		// unsupported type is skipped without error.
		try{
			byte[] zmkSolution=null;
			Object tmpzmkSolution = data.get("zmkSolution");
			if( tmpzmkSolution instanceof Integer ){
				zmkSolution = String.format("%01d",tmpzmkSolution).getBytes();
			}else if( tmpzmkSolution instanceof byte[] ){
				zmkSolution = (byte[]) tmpzmkSolution;
			}else if( tmpzmkSolution instanceof String ){
				zmkSolution = ((String) tmpzmkSolution).getBytes();
			}else if( tmpzmkSolution instanceof Character ){
				zmkSolution = new byte[]{(byte) (((Character)tmpzmkSolution).charValue() & 0xff)};
			}else if( tmpzmkSolution instanceof Byte ){
				zmkSolution = new byte[]{(byte) tmpzmkSolution};
			}else{
				zmkSolution = null;
			}
			if( zmkSolution!=null ){
				bs.put(zmkSolution);
			}
		}catch(Exception e){
			throw new SydApiException( "zmkSolution 填充错误", -1);
		}
		try{
			byte[] lmkSolution=null;
			Object tmplmkSolution = data.get("lmkSolution");
			if( tmplmkSolution instanceof Integer ){
				lmkSolution = String.format("%01d",tmplmkSolution).getBytes();
			}else if( tmplmkSolution instanceof byte[] ){
				lmkSolution = (byte[]) tmplmkSolution;
			}else if( tmplmkSolution instanceof String ){
				lmkSolution = ((String) tmplmkSolution).getBytes();
			}else if( tmplmkSolution instanceof Character ){
				lmkSolution = new byte[]{(byte) (((Character)tmplmkSolution).charValue() & 0xff)};
			}else if( tmplmkSolution instanceof Byte ){
				lmkSolution = new byte[]{(byte) tmplmkSolution};
			}else{
				lmkSolution = null;
			}
			if( lmkSolution!=null ){
				bs.put(lmkSolution);
			}
		}catch(Exception e){
			throw new SydApiException( "lmkSolution 填充错误", -1);
		}
		try{
			byte[] keyCheckType=null;
			Object tmpkeyCheckType = data.get("keyCheckType");
			if( tmpkeyCheckType instanceof Integer ){
				keyCheckType = String.format("%01d",tmpkeyCheckType).getBytes();
			}else if( tmpkeyCheckType instanceof byte[] ){
				keyCheckType = (byte[]) tmpkeyCheckType;
			}else if( tmpkeyCheckType instanceof String ){
				keyCheckType = ((String) tmpkeyCheckType).getBytes();
			}else if( tmpkeyCheckType instanceof Character ){
				keyCheckType = new byte[]{(byte) (((Character)tmpkeyCheckType).charValue() & 0xff)};
			}else if( tmpkeyCheckType instanceof Byte ){
				keyCheckType = new byte[]{(byte) tmpkeyCheckType};
			}else{
				keyCheckType = null;
			}
			if( keyCheckType!=null ){
				bs.put(keyCheckType);
			}
		}catch(Exception e){
			throw new SydApiException( "keyCheckType 填充错误", -1);
		}
		// These two fixed bytes sit between keyCheckType and tail. They are written outside any
		// try block, so an overflow here is not wrapped.
		if( script.tailSep() ){
			bs.put( Util.hexString2Bytes("3139") );
		}
		try{
			byte[] tail=null;
			Object tmptail = data.get("tail");
			if( tmptail instanceof Integer ){
				tail = String.format("%d",tmptail).getBytes();
			}else if( tmptail instanceof byte[] ){
				tail = (byte[]) tmptail;
			}else if( tmptail instanceof String ){
				tail = ((String) tmptail).getBytes();
			}else if( tmptail instanceof Character ){
				tail = new byte[]{(byte) (((Character)tmptail).charValue() & 0xff)};
			}else if( tmptail instanceof Byte ){
				tail = new byte[]{(byte) tmptail};
			}else{
				tail = null;
			}
			if( tail!=null ){
				bs.put(tail);
			}
		}catch(Exception e){
			throw new SydApiException( "tail 填充错误", -1);
		}
		// The length counts every byte after the two-byte prefix and is stored high byte first.
		// For example, a body of 300 bytes gives 300/256 = 1 and 300%256 = 44. The 10240-byte
		// buffer keeps the value well under 65535.
		int len = bs.position() - 2;
		bs.put( 0,(byte) (0xff & len/256) );
		bs.put( 1,(byte) (0xff & len%256) );
		return bs;
	}
	/**
	 * Flips `bb` first, so it expects a buffer still in write mode, positioned after the received
	 * bytes. Too few bytes for any fixed field raises an underflow from `bb.get`. `params` is used
	 * only by the script.
	 */
	public com.welbera.proto.Packet parse( java.nio.ByteBuffer bb, java.util.Map<java.lang.String, java.lang.Object> params ){
		bb.flip();
		ScriptForMF script = new ScriptForMF();
		com.welbera.proto.section.SectionWrap root = new com.welbera.proto.section.SectionWrap();
		// The script receives `root` before any field is read. `lmkLen()` and `keyCheckLen()` are
		// called only after length, header, command and error have been added to it.
		script.set$final(root);
		script.set$packet(params);
		com.welbera.proto.section.SectionValue lengthSV = new com.welbera.proto.section.SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue( lengthB );
		bb.get(lengthB);
		root.add(lengthSV);
		com.welbera.proto.section.SectionValue headerSV = new com.welbera.proto.section.SectionValue();
		// Eight bytes matches the `%08d` width that `rend` uses for Integer headers; other header
		// types are not padded there.
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue( headerB );
		bb.get(headerB);
		root.add(headerSV);
		com.welbera.proto.section.SectionValue commandSV = new com.welbera.proto.section.SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue( commandB );
		bb.get(commandB);
		root.add(commandSV);
		com.welbera.proto.section.SectionWrap dataSW = new com.welbera.proto.section.SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		com.welbera.proto.section.SectionValue errorSV = new com.welbera.proto.section.SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat( "X" );
		byte[] errorB = new byte[errorLen];
		errorSV.setValue( errorB );
		bb.get(errorB);
		dataSW.add(errorSV);
		// `&&` binds tighter than `||`, so this is true when both bytes are 48 or both are 0. Any
		// other code yields a tree holding only length, header, command and error.
		if( 48==errorB[0] && 48==errorB[1] || errorB[0]==0 && errorB[1]==0 ){
			com.welbera.proto.section.SectionValue takLmkHeadSV = new com.welbera.proto.section.SectionValue();
			int takLmkHeadLen = 1;
			takLmkHeadSV.setEn("takLmkHead");
			byte[] takLmkHeadB = new byte[takLmkHeadLen];
			takLmkHeadSV.setValue( takLmkHeadB );
			bb.get(takLmkHeadB);
			dataSW.add(takLmkHeadSV);
			com.welbera.proto.section.SectionValue takLmkSV = new com.welbera.proto.section.SectionValue();
			// The length comes from the script; a negative value would fail when the array is
			// created.
			int takLmkLen = script.lmkLen();
			takLmkSV.setEn("takLmk");
			byte[] takLmkB = new byte[takLmkLen];
			takLmkSV.setValue( takLmkB );
			bb.get(takLmkB);
			dataSW.add(takLmkSV);
			com.welbera.proto.section.SectionValue keyCheckSV = new com.welbera.proto.section.SectionValue();
			int keyCheckLen = script.keyCheckLen();
			keyCheckSV.setEn("keyCheck");
			byte[] keyCheckB = new byte[keyCheckLen];
			keyCheckSV.setValue( keyCheckB );
			bb.get(keyCheckB);
			dataSW.add(keyCheckSV);
			com.welbera.proto.section.SectionValue tailSepSV = new com.welbera.proto.section.SectionValue();
			int tailSepLen = 1;
			// The one-byte separator is read only if at least one byte is left, so a reply ending
			// at keyCheck is still accepted.
			if( bb.remaining()>=tailSepLen ){
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue( tailSepB );
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			com.welbera.proto.section.SectionValue tailSV = new com.welbera.proto.section.SectionValue();
			// `tailLen` equals the remaining count, so the check below always passes. The tail is
			// therefore always added, possibly as an empty array.
			int tailLen = bb.remaining();
			if( bb.remaining()>=tailLen ){
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue( tailB );
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			// Both branches build the same `Packet` around `root`; they differ only in how much of
			// the tree was filled. On the error branch, unread bytes stay in `bb`.
			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) );

		}else{
			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) );
		}
	}
}
