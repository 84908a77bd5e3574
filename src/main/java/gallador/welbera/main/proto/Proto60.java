/*
 * Builds and reads the framed message for command 60, which carries no request fields of its own.
 * rend writes the two-byte length placeholder, the header from params, the two command bytes, an
 * optional separator chosen by the script and an optional tail from data, then fills in the
 * length. parse splits a reply into length, header and command. It then adds a data node with the
 * error code and, only when that code signals success, a 32-byte DK, a 16-byte keyCheck, an
 * optional one-byte separator and the remaining tail.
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

import gallador.welbera.main.script.ScriptFor60;

public class Proto60 extends ProtoOpt{

	public ByteBuffer rend(final Map<String, Object> params) {
		// 10240-byte buffer; a header or tail that overflows it ends as a SydApiException from its
		// try block.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptFor60 script=new ScriptFor60();
		script.set$packet(params);
		// Placeholder for the length prefix, filled in once the body is complete.
		bs.put(new byte[2]);
		// header
		byte[] b;
		try {
			b = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// An Integer header becomes eight zero-padded digits, e.g. 7 gives "00000007".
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

		bs.put(Util.hexString2Bytes("3630"));
		// data is read only for the tail; if it is absent, the data.get below fails inside the
		// tail try and surfaces as the tail fill error.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		// Two separator bytes are written only when the script's tailSep check, made after
		// set$packet, says so.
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
			if(b!=null){
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// The body length excludes the prefix and is stored big-endian: 12 body bytes give 0 and
		// 12.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1, (byte) (0xff & len % 256));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip turns the filled buffer into read mode from position 0.
		bb.flip();
		ScriptFor60 script=new ScriptFor60();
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
				// A non-success code returns here, before DK and keyCheck are read.
				if(!(48==err[0] && 48==err[1] || err[0]==0 && err[1]==0)){
					return new Packet(new Protocol(null, null, null, root, ""));
				}
			}
			{
				SectionValue sv=new SectionValue();
				// DK and keyCheck are fixed at 32 and 16 bytes; a shorter success reply throws
				// BufferUnderflowException here.
				int len=32;
				sv.setEn("DK");
				final byte[] b=new byte[len];
				sv.setValue(b);
				bb.get(b);
				sw.add(sv);
			}
			{
				SectionValue sv=new SectionValue();
				int len=16;
				sv.setEn("keyCheck");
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
