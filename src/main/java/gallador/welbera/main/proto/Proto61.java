/*
 * Builds and reads the framed message for command 61, whose request carries a role-information
 * field. rend writes the length placeholder, the header from params, the two command bytes, the
 * required roleInfo from data, an optional separator decided by the script and an optional tail,
 * then fills in the length. parse reads length, header and command at fixed widths, then a data
 * node with the error code. Only on success does it add one-byte roleType and roleId fields, an
 * optional separator byte and the remaining tail.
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

import gallador.welbera.main.script.ScriptFor61;

public class Proto61 extends ProtoOpt{

	public ByteBuffer rend(final Map<String, Object> params) {
		// Fixed 10240-byte buffer; an overflow inside a field's try block becomes that field's
		// SydApiException.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptFor61 script=new ScriptFor61();
		script.set$packet(params);
		// Reserves the two length bytes that the end of rend overwrites.
		bs.put(new byte[2]);
		// header
		byte[] b;
		try {
			b = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Eight-digit zero padding, e.g. 42 gives "00000042", the width that parse reads
				// back.
				b = String.format("%08d", (Integer) tmpheader)
						.getBytes();
			} else if (tmpheader instanceof byte[]) {
				b = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				b = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpheader) & 0xff);
			} else if (tmpheader instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpheader);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("header 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误",-1);
		}

		bs.put(Util.hexString2Bytes("3631"));
		// Unchecked cast; if data is absent, the roleInfo lookup throws inside its try and is
		// reported as the roleInfo fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		// ROLE_INFO
		try {
			b=null;
			Object tmproleInfo = data.get("roleInfo");
			if (tmproleInfo instanceof Integer) {
				// An Integer roleInfo is zero-padded to sixteen digits, e.g. 42 gives fourteen
				// zeros followed by "42".
				b = String.format("%016d", (Integer) tmproleInfo)
						.getBytes();
			} else if (tmproleInfo instanceof byte[]) {
				b = (byte[]) tmproleInfo;
			} else if (tmproleInfo instanceof String) {
				b = ((String) tmproleInfo).getBytes();
			} else if (tmproleInfo instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmproleInfo) & 0xff);
			} else if (tmproleInfo instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmproleInfo);
			} else if (true) {
				b = null;
			}
			// roleInfo is required; null or an unsupported type raises this exception, which the
			// catch below rewraps with the fill-error message.
			if(b==null){
				throw new SydApiException("roleInfo 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("roleInfo 填充错误",-1);
		}
		// Separator bytes sit between roleInfo and the tail and are written only when the script,
		// which already holds params, asks for them.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		//tail
		try {
			b=null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				b = String.format("%d", (Integer) tmptail)
						.getBytes();
			} else if (tmptail instanceof byte[]) {
				b = (byte[]) tmptail;
			} else if (tmptail instanceof String) {
				b = ((String) tmptail).getBytes();
			} else if (tmptail instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmptail) & 0xff);
			} else if (tmptail instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmptail);
			} else if (true) {
				b = null;
			}
			// The tail may be absent, in which case nothing is written after the separator.
			if(b!=null){
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// Big-endian body length without the prefix: 260 body bytes give 1 and 4.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1, (byte) (0xff & len % 256));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip switches the received buffer to reading from position 0 up to the end of the
		// written data.
		bb.flip();
		ScriptFor61 script=new ScriptFor61();
		SectionWrap root=new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			SectionValue sv=new SectionValue();
			int len=2;
			sv.setEn("length");
			final byte[] b=new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv=new SectionValue();
			int len=8;
			sv.setEn("header");
			final byte[] b=new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv=new SectionValue();
			int len=2;
			sv.setEn("command");
			final byte[] b=new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionWrap sw=new SectionWrap();
			sw.setEn("data");
			root.add(sw);
			byte[] err;
			{
				SectionValue sv=new SectionValue();
				int len=2;
				sv.setEn("error");
				sv.setFormat("X");
				final byte[] b=new byte[len];
				sv.setValue(b);
				bb.get(b);
				sw.add(sv);
				err=b;
			}
			// only a reply with error "00" (or two zero bytes) carries further fields
			{
				if(!(48==err[0] && 48==err[1] || err[0]==0 && err[1]==0)){
					return new Packet(new Protocol(null, null, null, root, ""));
				}
			}
			{
				// roleType and roleId are one byte each and are read unconditionally after a
				// success code, so a reply that stops there throws BufferUnderflowException.
				SectionValue sv=new SectionValue();
				int len=1;
				sv.setEn("roleType");
				final byte[] b=new byte[len];
				sv.setValue(b);
				bb.get(b);
				sw.add(sv);
			}
			{
				SectionValue sv=new SectionValue();
				int len=1;
				sv.setEn("roleId");
				final byte[] b=new byte[len];
				sv.setValue(b);
				bb.get(b);
				sw.add(sv);
			}
			{
				SectionValue sv=new SectionValue();
				int len=1;
				if(bb.remaining()>=len){
					sv.setEn("tailSep");
					final byte[] b=new byte[len];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}
			}
			{
				SectionValue sv=new SectionValue();
				int len=bb.remaining();
				// The tail takes every byte that remains, so it is always added and is empty only
				// when nothing is left.
				if(bb.remaining()>=len){
					sv.setEn("tail");
					final byte[] b=new byte[len];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}
			}
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
