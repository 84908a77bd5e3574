/*
 * Builds and reads one length-prefixed binary message pair: rend turns a params map into request
 * bytes, and parse splits a reply buffer into named sections held in a SectionWrap tree. Both
 * methods create a ScriptForGC from params. Its separator and tailSep answers decide which
 * conditional parts rend writes, and its zpkLen and keyCheckLen answers give the widths of the
 * variable reply fields. Fields are written in a fixed order with no tags, so a receiver finds
 * them only by position. parse reads the reply the same way and stops after the return code when
 * that code is not a success value.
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

import gallador.welbera.main.script.ScriptForGC;

/**
 * Each method constructs its own ScriptForGC, so no state carries over between a rend call and a
 * parse call.
 */
public class ProtoGC extends ProtoOpt {

	/**
	 * Returns the buffer unflipped, with its position just past the last byte written, so a caller
	 * must flip or slice it before sending. The 10240-byte capacity caps the message; overrunning
	 * it raises BufferOverflowException inside a field's try, and that field reports it as a
	 * filling error.
	 */
	public ByteBuffer rend(Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240);

		ScriptForGC script = new ScriptForGC();
		// The script is given params before its separator and tailSep checks are made below.
		script.set$packet(params);

		//1 转报: 
		{
			//1.1 预留长度 2字节 
			{
				// Two zero bytes hold the place of the length prefix, which is overwritten at the
				// end once the total is known.
				bs.put(new byte[2]);
			}

			//1.2 header 字段，必须
			try {
				byte[] header = null;
				{
					Object o = params.get("header");
					if( o instanceof Integer){
						// An Integer header is zero-padded to at least eight digits, so 42 becomes
						// the eight ASCII bytes 00000042. A String uses the platform default
						// charset, and a byte[] goes in as it is. Any other type, or a missing
						// key, leaves header null.
						header = String.format("%08d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						header = (byte[])o;
					}
					else if( o instanceof String ){
						header =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						header = new byte[1];
						// Only the low 8 bits are kept, so U+00E9 stays 0xE9, while U+0141 loses
						// its high byte and becomes 0x41.
						header[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						header = new byte[1];
						header[0] = ((Byte)o).byteValue();
					}
					else{
						header = null;
					}
				}
				if ( header == null ) {
					throw new SydApiException("header 是必须字段", -1);
				}
				bs.put(header);
			} catch (Exception e) {
				// Any exception raised while converting or writing is replaced here by a filling
				// error with code -1, and the caught exception is not passed on. This includes the
				// missing-field throw above when SydApiException is an Exception.
				throw new SydApiException("header 填充错误", -1);
			}

			//1.3 命令 "GC"
			bs.put( Util.hexString2Bytes("4743") ) ;

			// Read once and shared by all the data field blocks. If params holds no data map, the
			// first data.get throws NullPointerException, which the zmk block reports as its own
			// filling error. A value that is not a Map fails here with ClassCastException, outside
			// any try.
			Map<String,Object> data = (Map<String,Object>)params.get("data");

			//1.4 zmk 字段，必须
			try {
				byte[] zmk = null;
				{
					Object o = data.get("zmk");
					if( o instanceof Integer){
						// Integers become plain decimal text with no padding, so their width
						// varies with the value: 7 gives one byte and 1234 gives four.
						zmk = String.format("%d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						zmk = (byte[])o;
					}
					else if( o instanceof String ){
						zmk =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						zmk = new byte[1];
						zmk[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						zmk = new byte[1];
						zmk[0] = ((Byte)o).byteValue();
					}
					else{
						zmk = null;
					}
				}
				if ( zmk == null ) {
					throw new SydApiException("zmk 是必须字段", -1);
				}
				bs.put(zmk);
			} catch (Exception e) {
				throw new SydApiException("zmk 填充错误", -1);
			}

			//1.5 zpk 字段，必须
			try {
				byte[] zpk = null;
				{
					Object o = data.get("zpk");
					if( o instanceof Integer){
						zpk = String.format("%d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						zpk = (byte[])o;
					}
					else if( o instanceof String ){
						zpk =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						zpk = new byte[1];
						zpk[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						zpk = new byte[1];
						zpk[0] = ((Byte)o).byteValue();
					}
					else{
						zpk = null;
					}
				}
				if ( zpk == null ) {
					throw new SydApiException("zpk 是必须字段", -1);
				}
				bs.put(zpk);
			} catch (Exception e) {
				throw new SydApiException("zpk 填充错误", -1);
			}

			//1.6 businessKey 字段，必须
			try {
				byte[] businessKey = null;
				{
					Object o = data.get("businessKey");
					if( o instanceof Integer){
						// %01d sets a minimum width of one, which every integer already has, so
						// this is the same as plain decimal text.
						businessKey = String.format("%01d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						businessKey = (byte[])o;
					}
					else if( o instanceof String ){
						businessKey =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						businessKey = new byte[1];
						businessKey[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						businessKey = new byte[1];
						businessKey[0] = ((Byte)o).byteValue();
					}
					else{
						businessKey = null;
					}
				}
				if ( businessKey == null ) {
					throw new SydApiException("businessKey 是必须字段", -1);
				}
				bs.put(businessKey);
			} catch (Exception e) {
				throw new SydApiException("businessKey 填充错误", -1);
			}

			//1.7 条件 字段 separator
			if( script.separator()){
				try {
					byte[] separator = null;
					{
						Object o = data.get("separator");
						if( o instanceof Integer){
							separator = String.format("%d",o).getBytes();
						}
						else if (o instanceof byte[]) {
							separator = (byte[])o;
						}
						else if( o instanceof String ){
							separator =  ((String)o).getBytes();
						}
						else if( o instanceof Character ){
							separator = new byte[1];
							separator[0] = (byte)(((Character)o).charValue()&0xff);
						}
						else if( o instanceof Byte ){
							separator = new byte[1];
							separator[0] = ((Byte)o).byteValue();
						}
						else{
							separator = null;
						}
					}
					if ( separator == null ) {
						throw new SydApiException("separator 是必须字段", -1);
					}
					bs.put(separator);
				} catch (Exception e) {
					throw new SydApiException("separator 填充错误", -1);
				}
			}

			//1.8 zmkSolution 字段，可选
			try {
				byte[] zmkSolution = null;
				{
					Object o = data.get("zmkSolution");
					if( o instanceof Integer){
						zmkSolution = String.format("%01d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						zmkSolution = (byte[])o;
					}
					else if( o instanceof String ){
						zmkSolution =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						zmkSolution = new byte[1];
						zmkSolution[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						zmkSolution = new byte[1];
						zmkSolution[0] = ((Byte)o).byteValue();
					}
					else{
						zmkSolution = null;
					}
				}
				// Optional fields that are absent or of an unsupported type are skipped with no
				// placeholder, so every later field shifts left in the message.
				if ( zmkSolution != null ) {
					bs.put(zmkSolution);
				}
			} catch (Exception e) {
				throw new SydApiException("zmkSolution 填充错误", -1);
			}

			//1.9 lmkSolution 字段，可选
			try {
				byte[] lmkSolution = null;
				{
					Object o = data.get("lmkSolution");
					if( o instanceof Integer){
						lmkSolution = String.format("%01d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						lmkSolution = (byte[])o;
					}
					else if( o instanceof String ){
						lmkSolution =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						lmkSolution = new byte[1];
						lmkSolution[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						lmkSolution = new byte[1];
						lmkSolution[0] = ((Byte)o).byteValue();
					}
					else{
						lmkSolution = null;
					}
				}
				if ( lmkSolution != null ) {
					bs.put(lmkSolution);
				}
			} catch (Exception e) {
				throw new SydApiException("lmkSolution 填充错误", -1);
			}

			//1.10 keyCheckType 字段，可选
			try {
				byte[] keyCheckType = null;
				{
					Object o = data.get("keyCheckType");
					if( o instanceof Integer){
						keyCheckType = String.format("%01d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						keyCheckType = (byte[])o;
					}
					else if( o instanceof String ){
						keyCheckType =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						keyCheckType = new byte[1];
						keyCheckType[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						keyCheckType = new byte[1];
						keyCheckType[0] = ((Byte)o).byteValue();
					}
					else{
						keyCheckType = null;
					}
				}
				if ( keyCheckType != null ) {
					bs.put(keyCheckType);
				}
			} catch (Exception e) {
				throw new SydApiException("keyCheckType 填充错误", -1);
			}


			//1.11 条件 尾部分隔 2字节 "19"
			if( script.tailSep()){
				// Written only when the script calls for it, between keyCheckType and tail.
				bs.put( com.welbera.proto.Util.hexString2Bytes("3139") ) ; 
			}
			//1.12 尾部 tail 字段，可选
			try {
				byte[] tail = null;
				{
					Object o = data.get("tail");
					if( o instanceof Integer){
						tail = String.format("%d",o).getBytes();
					}
					else if (o instanceof byte[]) {
						tail = (byte[])o;
					}
					else if( o instanceof String ){
						tail =  ((String)o).getBytes();
					}
					else if( o instanceof Character ){
						tail = new byte[1];
						tail[0] = (byte)(((Character)o).charValue()&0xff);
					}
					else if( o instanceof Byte ){
						tail = new byte[1];
						tail[0] = ((Byte)o).byteValue();
					}
					else{
						tail = null;
					}
				}
				if ( tail != null ) {
					bs.put(tail);
				}
			} catch (Exception e) {
				throw new SydApiException("tail 填充错误", -1);
			}

			// 回填长度 (不含长度域本身), 高字节在前
			int len = bs.position() - 2;
			// len counts everything after the two prefix bytes, high byte first. Position 32 gives
			// len 30, stored as 0x00 0x1E, and len 300 is stored as 0x01 0x2C. Absolute puts leave
			// the position at the message end.
			bs.put(0, (byte) (0xFF & len/256));
			bs.put(1, (byte) (0xFF & len%256)) ;
		}

		return bs;
	}

	/**
	 * Flips bb first, so it expects a buffer just filled with the reply, whose position marks its
	 * end. Every field is read with relative gets. A reply shorter than any read raises
	 * BufferUnderflowException, which is not caught here.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();

		ScriptForGC script = new ScriptForGC();
		SectionWrap root = new SectionWrap();
		// The script is given the root wrap and params before any section is read.
		script.set$final(root);
		script.set$packet(params);

		//2 回复: 
		{
			
			// 长度域   length
			int length_length = 2 ;
			SectionValue length = new SectionValue();
			length.setEn("length");
			byte[] length_buf = new byte[length_length];
			length.setValue(length_buf);
			// The length bytes are kept only as raw section data. How far parsing goes is bounded
			// by the buffer limit, not by this value.
			bb.get(length_buf);
			root.add(length);

			// 头部   header
			int header_length = 8 ;
			SectionValue header = new SectionValue();
			header.setEn("header");
			byte[] header_buf = new byte[header_length];
			header.setValue(header_buf);
			bb.get(header_buf);
			root.add(header);

			// 命令   command
			int command_length = 2 ;
			SectionValue command = new SectionValue();
			command.setEn("command");
			byte[] command_buf = new byte[command_length];
			command.setValue(command_buf);
			bb.get(command_buf);
			root.add(command);

			// 数据   data
			SectionWrap data = new SectionWrap();
			data.setEn("data");
			root.add(data);
			{

				// 返回码   error
				int error_length = 2 ;
				SectionValue error = new SectionValue();
				error.setEn("error");
				error.setFormat("X");
				byte[] error_buf = new byte[error_length];
				error.setValue(error_buf);
				bb.get(error_buf);
				data.add(error);

				// 返回码 "00" 或两个零字节表示成功
				if (( error_buf[0] == 0x30 && error_buf[1] == 0x30 ) || ( error_buf[0] == 0x00 && 0x00 == error_buf[1] )){
					// zpkHead 1字节
					int zpkHead_length = 1 ;
					SectionValue zpkHead = new SectionValue();
					zpkHead.setEn("zpkHead");
					byte[] zpkHead_buf = new byte[zpkHead_length];
					zpkHead.setValue(zpkHead_buf);
					bb.get(zpkHead_buf);
					data.add(zpkHead);

					// 密文   zpk
					{
						// The zpk and keyCheck widths are not fixed by the layout; they come from
						// the script at parse time, after zpkHead has been read.
						int zpk_length = script.zpkLen();
						SectionValue zpk = new SectionValue();
						zpk.setEn("zpk");
						byte[] zpk_buf = new byte[zpk_length];
						zpk.setValue(zpk_buf);
						bb.get(zpk_buf);
						data.add(zpk);
					}
					// 校验码   keyCheck
					{
						int keyCheck_length = script.keyCheckLen();
						SectionValue keyCheck = new SectionValue();
						keyCheck.setEn("keyCheck");
						byte[] keyCheck_buf = new byte[keyCheck_length];
						keyCheck.setValue(keyCheck_buf);
						bb.get(keyCheck_buf);
						data.add(keyCheck);
					}
	
					// 可选 tailSep 1字节
					if( bb.remaining() >= ( 1 + 0 + 0 ) ) 
					{  

						// Any byte following keyCheck is taken as tailSep. With three bytes left,
						// tailSep gets one and tail gets two; with none left, no tailSep section
						// is added and tail is empty.
						int tailSep_length = 1 ;
						SectionValue tailSep = new SectionValue();
						tailSep.setEn("tailSep");
						byte[] tailSep_buf = new byte[tailSep_length];
						tailSep.setValue(tailSep_buf);
						bb.get(tailSep_buf);
						data.add(tailSep);
					} ;

					// 尾部 tail
					if( bb.remaining() >= ( 0 + 0 + 0 ) ) 
					{  

						// The tail takes every byte still left in bb, and is an empty section when
						// none remain.
						int tail_length = bb.remaining() ;
						SectionValue tail = new SectionValue();
						tail.setEn("tail");
						byte[] tail_buf = new byte[tail_length];
						tail.setValue(tail_buf);
						bb.get(tail_buf);
						data.add(tail);
					} ;
				} else {
					// A return code other than the two success forms ends the reply after error,
					// so the data wrap holds only that section.
					return new Packet(new Protocol(null,null, null, root, ""));
				};
			} ;
		}

		// Both outcomes build the Packet the same way, around root, with null for the other
		// Protocol arguments.
		return new Packet(new Protocol(null,null, null, root, ""));
	}
}
