/*
 * Encodes an outgoing message for command code 94 and decodes the reply on a format whose first
 * two bytes give the length. parse reads a received buffer field by field into a tree of named
 * SectionValue nodes under a root SectionWrap, with the body fields nested in a "data" wrap; the
 * script object supplies the lengths of the variable fields. rend writes the message from a
 * parameter map into a fresh buffer and then fills in the two-byte length prefix. The two methods
 * share no state, and each creates its own script.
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

import gallador.welbera.main.script.ScriptFor94;

public class Proto94 extends ProtoOpt {

	/**
     * 协议包解析
     *
     * @param bb 数据包的byte数据
     * @param para 程序运行期间所用到的参数值
     * @return 解析后的协议包
     */
	public Packet parse(ByteBuffer bb, Map<String, Object> para ) {
		// Assumes the caller left bb in write mode with its position at the end of the received
		// bytes. Flipping a buffer already in read mode sets the limit to the current position,
		// usually 0, so the first get would throw BufferUnderflowException.
		bb.flip();   // 切换为读模式
		ScriptFor94 script = new ScriptFor94();
		// The script is handed the root before any field is added, and its length methods are
		// called only after the fields ahead of them are in the tree.
		SectionWrap root = new SectionWrap();
		script.set$final( root );
		script.set$packet( para );

		// Each fixed field is read the same way: the array is attached to its node and then filled
		// by get, so the node ends up holding the bytes read. A buffer with too few remaining
		// bytes throws BufferUnderflowException.
		SectionValue sv_1 = new SectionValue();
		sv_1.setEn( "length" );
		int length_1 = 2;
		byte[] data_1 = new byte[length_1];
		sv_1.setValue( data_1 );
		bb.get(data_1);
		root.add(sv_1);


		SectionValue sv_2 = new SectionValue();
		sv_2.setEn( "header" );
		int length_2 = 8;
		byte[] data_2 = new byte[length_2];
		sv_2.setValue( data_2 );
		bb.get(data_2);
		root.add(sv_2);


		SectionValue sv_3 = new SectionValue();
		sv_3.setEn( "command" );
		int length_3 = 2;
		byte[] data_3 = new byte[length_3];
		sv_3.setValue( data_3 );
		bb.get(data_3);
		root.add(sv_3);


		SectionWrap sw_4 = new SectionWrap();
		sw_4.setEn( "data" );
		root.add(sw_4);

		SectionValue sv_5 = new SectionValue();
		sv_5.setEn( "error" );
		sv_5.setFormat( "X" );
		int length_5 = 2;
		byte[] data_5 = new byte[length_5];
		sv_5.setValue( data_5 );
		bb.get(data_5);
		sw_4.add(sv_5);


		// Success is either ASCII "00" (0x30 0x30) or two zero bytes. Any other code, e.g. "15",
		// leaves data holding only the error node, and the rest of the buffer is not read.
		if (  ('0' == data_5[0] && '0' == data_5[1]) || (data_5[0] == 0 && data_5[1] == 0)) {

			SectionValue sv_6 = new SectionValue();
			sv_6.setEn( "keyLength" );
			int length_6 = 4;
			byte[] data_6 = new byte[length_6];
			sv_6.setValue( data_6 );
			bb.get(data_6);
			sw_4.add(sv_6);


			SectionValue sv_7 = new SectionValue();
			sv_7.setEn( "key" );
			// The key length comes from the script, called after keyLength has been added to the
			// tree, rather than from a fixed size.
			int length_7 = script.getKeyLen();
			byte[] data_7 = new byte[length_7];
			sv_7.setValue( data_7 );
			bb.get(data_7);
			sw_4.add(sv_7);


			SectionValue sv_8 = new SectionValue();
			sv_8.setEn( "takLmkHead" );
			int length_8 = 1;
			byte[] data_8 = new byte[length_8];
			sv_8.setValue( data_8 );
			bb.get(data_8);
			sw_4.add(sv_8);


			SectionValue sv_9 = new SectionValue();
			sv_9.setEn( "takLmk" );
			int length_9 = 32;
			byte[] data_9 = new byte[length_9];
			sv_9.setValue( data_9 );
			bb.get(data_9);
			sw_4.add(sv_9);


			SectionValue sv_10 = new SectionValue();
			sv_10.setEn( "keyCheck" );
			// As with key, this length is asked of the script only after every earlier field is in
			// the tree.
			int length_10 = script.keyCheckLen();
			byte[] data_10 = new byte[length_10];
			sv_10.setValue( data_10 );
			bb.get(data_10);
			sw_4.add(sv_10);


			// Both branches build the same Packet around root. The failure case differs only in
			// how many fields the tree holds.
			return new Packet( new Protocol( null, null, null, root, "" ) );
		}
		return new Packet( new Protocol( null, null, null, root, "" ) );
	}

	/**
     * 协议包渲染
     *
     * @param para 程序运行期间所用到的参数值
     * @return 渲染后的数据包，前两字节为长度
     */
	public ByteBuffer rend(Map<String, Object> para ) {
		// Fixed capacity of 10240 bytes. A larger message fails with BufferOverflowException,
		// which is reported as a fill error when it happens inside one of the try blocks.
		ByteBuffer bs = ByteBuffer.allocate( 10240 );
		ScriptFor94 script = new ScriptFor94();
		script.set$packet( para );

		// Two zero bytes reserve the length prefix, which is overwritten once the body is
		// complete.
		byte[] lhByte = new byte[2];
		bs.put( lhByte );

		try {
			byte[] headerByte = null;
			Object hObj = para.get( "header" );
			if( hObj instanceof Integer )
				headerByte = String.format( "%08d", (Integer) hObj ).getBytes();
			else if( hObj instanceof byte[] )
				headerByte = (byte[]) hObj;
			else if( hObj instanceof String )
				headerByte = ((String) hObj).getBytes();
			else if( hObj instanceof Character ) {
				headerByte = new byte[1];
				headerByte[0] = (byte) (((Character) hObj) & 0xff);
			} else if( hObj instanceof Byte ) {
				headerByte = new byte[1];
				headerByte[0] = (Byte) hObj;
			} else headerByte = null;

			if(headerByte==null) throw new SydApiException( "header 是必须字段", -1 );
			bs.put( headerByte );
		} catch( Exception e ) {
			throw new SydApiException( "header 填充错误", -1 );
		}

		// The fixed two-byte command code is written from a hex string, between header and body,
		// where parse expects the command field.
		bs.put(Util.hexString2Bytes("3934"));

		@SuppressWarnings("unchecked")
		Map<String, Object> dateMap = (Map<String, Object>) para.get( "data" );

			// The length written before pk comes from the script, not from pk. An Integer becomes
			// four ASCII digits, e.g. 256 becomes "0256", and any other type, including null,
			// writes nothing. This put is outside any try, so an overflow here propagates
			// unchanged.
			Object obj_0 = script.pkLength();
		if( obj_0 instanceof Integer )
			bs.put( String.format( "%04d", (Integer)obj_0 ).getBytes() );
		else if( obj_0 instanceof byte[] )
			bs.put( (byte[])obj_0 );
		else if( obj_0 instanceof String )
			bs.put( ((String)obj_0).getBytes() );
		else if( obj_0 instanceof Character )
			bs.put( (byte) (((Character)obj_0) & 0xff) );
		else if( obj_0 instanceof Byte )
			bs.put( (Byte)obj_0 );
		try {
			byte[] pk_1 = null;
			Object obj1_0= dateMap.get( "pk" );
			// Unlike header, an Integer here is written unpadded, e.g. 7 becomes "7".
			if( obj1_0 instanceof Integer )
				pk_1 = String.format( "%d", (Integer) obj1_0 ).getBytes();
			else if( obj1_0 instanceof byte[] )
				pk_1 = (byte[]) obj1_0;
			else if( obj1_0 instanceof String )
				pk_1 = ((String) obj1_0).getBytes();
			else if( obj1_0 instanceof Character ) {
				pk_1 = new byte[1];
				pk_1[0] = (byte) (((Character) obj1_0) & 0xff);
			} else if( obj1_0 instanceof Byte ) {
				pk_1 = new byte[1];
				pk_1[0] = (Byte) obj1_0;
			} else pk_1 = null;

			if(pk_1==null) throw new SydApiException( "pk 是必须字段", -1 );
			bs.put( pk_1 );
		} catch( Exception e ) {
			throw new SydApiException( "pk 填充错误", -1 );
		}


			// Uses the same encoding as the length before pk.
			Object obj_2 = script.infoLength();
		if( obj_2 instanceof Integer )
			bs.put( String.format( "%04d", (Integer)obj_2 ).getBytes() );
		else if( obj_2 instanceof byte[] )
			bs.put( (byte[])obj_2 );
		else if( obj_2 instanceof String )
			bs.put( ((String)obj_2).getBytes() );
		else if( obj_2 instanceof Character )
			bs.put( (byte) (((Character)obj_2) & 0xff) );
		else if( obj_2 instanceof Byte )
			bs.put( (Byte)obj_2 );
		try {
			byte[] info_3 = null;
			Object obj1_2= dateMap.get( "info" );
			if( obj1_2 instanceof Integer )
				info_3 = String.format( "%d", (Integer) obj1_2 ).getBytes();
			else if( obj1_2 instanceof byte[] )
				info_3 = (byte[]) obj1_2;
			else if( obj1_2 instanceof String )
				info_3 = ((String) obj1_2).getBytes();
			else if( obj1_2 instanceof Character ) {
				info_3 = new byte[1];
				info_3[0] = (byte) (((Character) obj1_2) & 0xff);
			} else if( obj1_2 instanceof Byte ) {
				info_3 = new byte[1];
				info_3[0] = (Byte) obj1_2;
			} else info_3 = null;

			if(info_3==null) throw new SydApiException( "info 是必须字段", -1 );
			bs.put( info_3 );
		} catch( Exception e ) {
			throw new SydApiException( "info 填充错误", -1 );
		}

		try {
			byte[] sln_4 = null;
			Object obj1_3= dateMap.get( "sln" );
			// %01d sets only a minimum width, so 12 still gives "12".
			if( obj1_3 instanceof Integer )
				sln_4 = String.format( "%01d", (Integer) obj1_3 ).getBytes();
			else if( obj1_3 instanceof byte[] )
				sln_4 = (byte[]) obj1_3;
			else if( obj1_3 instanceof String )
				sln_4 = ((String) obj1_3).getBytes();
			else if( obj1_3 instanceof Character ) {
				sln_4 = new byte[1];
				sln_4[0] = (byte) (((Character) obj1_3) & 0xff);
			} else if( obj1_3 instanceof Byte ) {
				sln_4 = new byte[1];
				sln_4[0] = (Byte) obj1_3;
			} else sln_4 = null;

			if(sln_4==null) throw new SydApiException( "sln 是必须字段", -1 );
			bs.put( sln_4 );
		} catch( Exception e ) {
			throw new SydApiException( "sln 填充错误", -1 );
		}

		// The prefix counts the bytes after itself and is written big-endian, e.g. 300 gives 0x01
		// and 0x2C (300 = 1·256 + 44). The absolute puts leave the position at the end, so the
		// caller must flip before reading.
		int size = bs.position() - 2;
		bs.put( 0, (byte) (0xff & (size / 256)) );
		bs.put( 1, (byte) (0xff & (size % 256)) );
		return bs;
	}

}
