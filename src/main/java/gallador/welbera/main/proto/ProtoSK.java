/*
 * Builds and reads a length-prefixed message tagged with a fixed two-byte command code. rend
 * writes a placeholder length, then the header, the command bytes and the nRandomSize value, and
 * then fills in the length. parse reads a received buffer into a SectionWrap tree of named fields,
 * asking a fresh ScriptForSK for the random field's size.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import gallador.welbera.main.script.ScriptForSK;

public class ProtoSK extends ProtoOpt{@Override
	public java.nio.ByteBuffer rend(java.util.Map<String,Object> params){
		//先写入head(2)
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate( 10240 );
		ScriptForSK script = new gallador.welbera.main.script.ScriptForSK();
		script.set$packet( params );
		buffer.put(new byte[2]);
				// Each accepted type becomes bytes differently: an Integer is zero-padded to eight
				// digits (42 becomes "00000042"), a String uses the platform charset, and a
				// Character or Byte gives one byte. Any other type or null fails, and every
				// failure, the missing-value exception included, is rethrown as the fill-error
				// SydApiException.
				try {	byte[] header = null;		Object tmpheader = params.get("header");		if(tmpheader instanceof Integer) header = String.format("%08d", tmpheader).getBytes(); 		else if( tmpheader instanceof byte[] ) header = (byte[])tmpheader; 		else if( tmpheader instanceof String ) header = ((String)tmpheader).getBytes(); 		else if( tmpheader instanceof Character ) { header = new byte[1]; header[0] = (byte)(((Character)tmpheader).charValue() & 0xFF); } 		else if( tmpheader instanceof Byte ) { header = new byte[1]; header[0] = (Byte)tmpheader; } else header = null; 		if( header == null ) throw new SydApiException( "header 是必须字段", -1 ); 		buffer.put(header);	} catch( Exception e ) { throw new SydApiException( "header 填充错误", -1 ); }
 buffer.put( com.welbera.proto.Util.hexString2Bytes( "534B" ) );
		java.util.Map<String,Object> data = (java.util.Map<String,Object>) params.get("data");
				// The conversion is the same but an Integer is padded to four digits, so 16
				// becomes "0016". A missing data map also ends in the fill error, because data.get
				// runs inside the try.
				try {	byte[] nRandomSize = null;		Object tmpnRandomSize = data.get("nRandomSize");		if(tmpnRandomSize instanceof Integer) nRandomSize = String.format("%04d", tmpnRandomSize).getBytes(); 		else if( tmpnRandomSize instanceof byte[] ) nRandomSize = (byte[])tmpnRandomSize; 		else if( tmpnRandomSize instanceof String ) nRandomSize = ((String)tmpnRandomSize).getBytes(); 		else if( tmpnRandomSize instanceof Character ) { nRandomSize = new byte[1]; nRandomSize[0] = (byte)(((Character)tmpnRandomSize).charValue() & 0xFF); } 		else if( tmpnRandomSize instanceof Byte ) { nRandomSize = new byte[1]; nRandomSize[0] = (Byte)tmpnRandomSize; } else nRandomSize = null; 		if( nRandomSize == null ) throw new SydApiException( "nRandomSize 是必须字段", -1 ); 		buffer.put(nRandomSize);	} catch( Exception e ) { throw new SydApiException( "nRandomSize 填充错误", -1 ); }

		//再计算buffer.position和head填入
		int len = buffer.position() - 2;
		// The length is stored big-endian and excludes its own two bytes, so 300 bytes after the
		// prefix give 1 then 44.
		buffer.put( 0, (byte) (0xFF & (len/256) ) );
		buffer.put( 1, (byte) (0xFF & (len%256) ) );
		return buffer;
	}

	@Override
	public com.welbera.proto.Packet parse( java.nio.ByteBuffer bb, java.util.Map<String,Object> params ) {
		// Expects bb still in write mode right after being filled; flip makes the written bytes
		// readable from index zero.
		bb.flip();
		ScriptForSK script = new gallador.welbera.main.script.ScriptForSK();
		// Fields are read in a fixed order with fixed widths: length 2, header 8, command 2 and
		// error 2. Only when the error bytes are both 0x30 or both zero is a random field read,
		// with its width taken from the script. Both branches return the same root, so an error
		// response just lacks random.
		SectionWrap root = new SectionWrap();		script.set$final( root );		script.set$packet( params );		SectionValue lengthSV = new SectionValue();		int lengthLen = 2;		lengthSV.setEn("length");		byte[] lengthB = new byte[lengthLen];		lengthSV.setValue(lengthB);		bb.get(lengthB);		root.add( lengthSV );		SectionValue headerSV = new SectionValue();		int headerLen = 8;		headerSV.setEn("header");		byte[] headerB = new byte[headerLen];		headerSV.setValue(headerB);		bb.get(headerB);		root.add( headerSV );		SectionValue commandSV = new SectionValue();		int commandLen = 2;		commandSV.setEn("command");		byte[] commandB = new byte[commandLen];		commandSV.setValue(commandB);		bb.get(commandB);		root.add( commandSV );		SectionWrap dataSW = new SectionWrap();		dataSW.setEn("data");		root.add( dataSW );		SectionValue errorSV = new SectionValue();		int errorLen = 2;		errorSV.setEn("error");		errorSV.setFormat("X");		byte[] errorB = new byte[errorLen];		errorSV.setValue(errorB);		bb.get(errorB);		dataSW.add( errorSV );	if( 0x30 == errorB[0] && 0x30 == errorB[1] || 0 == errorB[0] && 0 == errorB[1] ) {			SectionValue randomSV = new SectionValue();			int randomLen = script.getRandomSize();			randomSV.setEn("random");			byte[] randomB = new byte[randomLen];			randomSV.setValue(randomB);			bb.get(randomB);			dataSW.add( randomSV );			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) ); } else { 			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) ); }	}
}
