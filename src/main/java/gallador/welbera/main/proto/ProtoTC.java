/*
 * Builds and reads a length-prefixed message tagged with its own two-byte command code. rend
 * writes a placeholder length, then the header from params, then the command bytes, then type, key
 * and print from the nested data map. It lets a ScriptForTC decide whether a separator goes before
 * an optional tail, and finally back-fills the length. parse rebuilds the reply as a SectionWrap
 * tree: fixed fields first, then, on a zero error code, an optional one-byte tailSep and a tail
 * that takes the rest. Each call makes its own script, so calls share no state.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import gallador.welbera.main.script.ScriptForTC;

public class ProtoTC extends ProtoOpt{@Override
	public java.nio.ByteBuffer rend(java.util.Map<String,Object> params){
		//先写入head(2)
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate( 10240 );
		ScriptForTC script = new gallador.welbera.main.script.ScriptForTC();
		script.set$packet( params );
		buffer.put(new byte[2]);
				// The header goes through the usual conversion: an eight-digit zero-padded
				// Integer, String bytes in the platform charset, or one byte for a Character or
				// Byte. Any failure, including a missing value, is reported as the fill-error
				// SydApiException.
				try {	byte[] header = null;		Object tmpheader = params.get("header");		if(tmpheader instanceof Integer) header = String.format("%08d", tmpheader).getBytes(); 		else if( tmpheader instanceof byte[] ) header = (byte[])tmpheader; 		else if( tmpheader instanceof String ) header = ((String)tmpheader).getBytes(); 		else if( tmpheader instanceof Character ) { header = new byte[1]; header[0] = (byte)(((Character)tmpheader).charValue() & 0xFF); } 		else if( tmpheader instanceof Byte ) { header = new byte[1]; header[0] = (Byte)tmpheader; } else header = null; 		if( header == null ) throw new SydApiException( "header 是必须字段", -1 ); 		buffer.put(header);	} catch( Exception e ) { throw new SydApiException( "header 填充错误", -1 ); }
 buffer.put( com.welbera.proto.Util.hexString2Bytes( "5443" ) );
		java.util.Map<String,Object> data = (java.util.Map<String,Object>) params.get("data");
				// An Integer type is formatted with at least one digit, so 7 becomes the single
				// byte of "7".
				try {	byte[] type = null;		Object tmptype = data.get("type");		if(tmptype instanceof Integer) type = String.format("%01d", tmptype).getBytes(); 		else if( tmptype instanceof byte[] ) type = (byte[])tmptype; 		else if( tmptype instanceof String ) type = ((String)tmptype).getBytes(); 		else if( tmptype instanceof Character ) { type = new byte[1]; type[0] = (byte)(((Character)tmptype).charValue() & 0xFF); } 		else if( tmptype instanceof Byte ) { type = new byte[1]; type[0] = (Byte)tmptype; } else type = null; 		if( type == null ) throw new SydApiException( "type 是必须字段", -1 ); 		buffer.put(type);	} catch( Exception e ) { throw new SydApiException( "type 填充错误", -1 ); }
				// An Integer key is zero-padded to 32 digits. byte[] and String keys are written
				// as given, with no width check.
				try {	byte[] key = null;		Object tmpkey = data.get("key");		if(tmpkey instanceof Integer) key = String.format("%032d", tmpkey).getBytes(); 		else if( tmpkey instanceof byte[] ) key = (byte[])tmpkey; 		else if( tmpkey instanceof String ) key = ((String)tmpkey).getBytes(); 		else if( tmpkey instanceof Character ) { key = new byte[1]; key[0] = (byte)(((Character)tmpkey).charValue() & 0xFF); } 		else if( tmpkey instanceof Byte ) { key = new byte[1]; key[0] = (Byte)tmpkey; } else key = null; 		if( key == null ) throw new SydApiException( "key 是必须字段", -1 ); 		buffer.put(key);	} catch( Exception e ) { throw new SydApiException( "key 填充错误", -1 ); }
				// An Integer print uses plain %d with no padding, so its width varies with the
				// value.
				try {	byte[] print = null;		Object tmpprint = data.get("print");		if(tmpprint instanceof Integer) print = String.format("%d", tmpprint).getBytes(); 		else if( tmpprint instanceof byte[] ) print = (byte[])tmpprint; 		else if( tmpprint instanceof String ) print = ((String)tmpprint).getBytes(); 		else if( tmpprint instanceof Character ) { print = new byte[1]; print[0] = (byte)(((Character)tmpprint).charValue() & 0xFF); } 		else if( tmpprint instanceof Byte ) { print = new byte[1]; print[0] = (Byte)tmpprint; } else print = null; 		if( print == null ) throw new SydApiException( "print 是必须字段", -1 ); 		buffer.put(print);	} catch( Exception e ) { throw new SydApiException( "print 填充错误", -1 ); }
	// The separator depends only on the script, which was given params beforehand, and is written
	// even when no tail follows.
	if( script.tailSep() ) buffer.put( com.welbera.proto.Util.hexString2Bytes( "3139" ) );
				// Unlike the other fields, tail is optional: null or an unsupported type writes
				// nothing instead of failing.
				try {	byte[] tail = null;		Object tmptail = data.get("tail");		if(tmptail instanceof Integer) tail = String.format("%d", tmptail).getBytes(); 		else if( tmptail instanceof byte[] ) tail = (byte[])tmptail; 		else if( tmptail instanceof String ) tail = ((String)tmptail).getBytes(); 		else if( tmptail instanceof Character ) { tail = new byte[1]; tail[0] = (byte)(((Character)tmptail).charValue() & 0xFF); } 		else if( tmptail instanceof Byte ) { tail = new byte[1]; tail[0] = (Byte)tmptail; } else tail = null; 		if( tail != null ) buffer.put(tail);	} catch( Exception e ) { throw new SydApiException( "tail 填充错误", -1 ); }

		//再计算buffer.position和head填入
		int len = buffer.position() - 2;
		// The length is stored big-endian and excludes its own two bytes: 258 bytes after the
		// prefix give 1 then 2. The 10240-byte buffer keeps it below 65536.
		buffer.put( 0, (byte) (0xFF & (len/256) ) );
		buffer.put( 1, (byte) (0xFF & (len%256) ) );
		return buffer;
	}

	@Override
	public com.welbera.proto.Packet parse( java.nio.ByteBuffer bb, java.util.Map<String,Object> params ) {
		// Expects bb still in write mode after being filled. A buffer that was already flipped
		// would have its limit set to its current position and would not be read from the start.
		bb.flip();
		ScriptForTC script = new gallador.welbera.main.script.ScriptForTC();
		// Length, header, command and error are read at fixed widths of 2, 8, 2 and 2, and a short
		// buffer throws BufferUnderflowException. The tail fields are added only when both error
		// bytes are 0x30 or both are zero; otherwise the packet holds just the fixed fields.
		SectionWrap root = new SectionWrap();		script.set$final( root );		script.set$packet( params );		SectionValue lengthSV = new SectionValue();		int lengthLen = 2;		lengthSV.setEn("length");		byte[] lengthB = new byte[lengthLen];		lengthSV.setValue(lengthB);		bb.get(lengthB);		root.add( lengthSV );		SectionValue headerSV = new SectionValue();		int headerLen = 8;		headerSV.setEn("header");		byte[] headerB = new byte[headerLen];		headerSV.setValue(headerB);		bb.get(headerB);		root.add( headerSV );		SectionValue commandSV = new SectionValue();		int commandLen = 2;		commandSV.setEn("command");		byte[] commandB = new byte[commandLen];		commandSV.setValue(commandB);		bb.get(commandB);		root.add( commandSV );		SectionWrap dataSW = new SectionWrap();		dataSW.setEn("data");		root.add( dataSW );		SectionValue errorSV = new SectionValue();		int errorLen = 2;		errorSV.setEn("error");		errorSV.setFormat("X");		byte[] errorB = new byte[errorLen];		errorSV.setValue(errorB);		bb.get(errorB);		dataSW.add( errorSV );	if( (0x30 == errorB[0] && 0x30 == errorB[1] ) || (0 == errorB[0] && 0 == errorB[1]) ) {		{
			// tailSep is read only if at least one byte remains, so a reply that ends after the
			// error code still parses.
			SectionValue tailSepSV = new SectionValue();			int tailSepLen = 1;			if( bb.remaining() >= tailSepLen ) {				tailSepSV.setEn("tailSep");				byte[] tailSepB = new byte[tailSepLen];				tailSepSV.setValue(tailSepB);				bb.get(tailSepB);				dataSW.add( tailSepSV );}			}		{
			// The tail takes every byte left, so the check always passes and tail is added, empty
			// when none remain.
			SectionValue tailSV = new SectionValue();			int tailLen = bb.remaining();			if( bb.remaining() >= tailLen ) {				tailSV.setEn("tail");				byte[] tailB = new byte[tailLen];				tailSV.setValue(tailB);				bb.get(tailB);				dataSW.add( tailSV );}			}			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) ); } else { 			return new com.welbera.proto.Packet( new com.welbera.proto.Protocol( null, null, null, root, "" ) ); }	}
}
