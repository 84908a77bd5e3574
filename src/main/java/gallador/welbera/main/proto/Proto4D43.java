/*
 * Builds and reads the framed message for command 4D43. rend writes a two-byte length placeholder,
 * the header from params, two fixed command bytes, then the data fields: one fixed byte, the alg
 * and type option bytes, full, macLen, key, MAC and MACData. It then writes an optional separator
 * and an optional tail, and finally fills in the length. parse flips the received buffer and
 * splits it into a SectionWrap tree of length, header and command, plus a data node holding the
 * error code and, only on success, a separator and the tail. Each call creates its own
 * ScriptFor4D43, which is given the params and, when parsing, the root tree.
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

import gallador.welbera.main.script.ScriptFor4D43;

public class Proto4D43 extends ProtoOpt{

	public ByteBuffer rend(final Map<String, Object> params) {
		// Fixed capacity of 10240 bytes; a put past it throws BufferOverflowException, which
		// inside a field's try block becomes that field's SydApiException.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);
		ScriptFor4D43 script=new ScriptFor4D43();
		script.set$packet(params);
		// Two zero bytes reserve the length prefix, which is overwritten at the end once the body
		// size is known.
		bs.put(new byte[2]);
		// header
		byte[] b;
		try {
			b = null;
			// The header comes from params itself, not from data; Integer, byte[], String,
			// Character and Byte are accepted, and anything else, including null, counts as
			// missing.
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				// Integers are zero-padded to eight digits, e.g. 123 becomes the bytes of
				// "00000123", matching the eight-byte header that parse reads.
				b = String.format("%08d", (Integer) tmpheader)
						.getBytes();
			} else if (tmpheader instanceof byte[]) {
				b = (byte[]) tmpheader;
			} else if (tmpheader instanceof String) {
				b = ((String) tmpheader).getBytes();
			} else if (tmpheader instanceof Character) {
				b=new byte[1];
				// Only the low eight bits of the char are kept, so 'A' gives 0x41 and a char above
				// 0xFF loses its high byte.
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
			// The catch covers the whole block, so the missing-field exception thrown above also
			// leaves here, carrying the fill-error message.
			throw new SydApiException("header 填充错误",-1);
		}

		bs.put(Util.hexString2Bytes("4D43"));
		// Unchecked cast; if data is absent, the first data.get below throws NullPointerException
		// outside any try.
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		bs.put(Util.hexString2Bytes("50"));
		// alg, type
		switch ((Integer) data.get("alg$option")) {
			case 0:{
				bs.put(Util.hexString2Bytes("31"));
			}break;
			case 1:{
				bs.put(Util.hexString2Bytes("32"));
			}break;
		}
		switch ((Integer) data.get("type$option")) {
			case 0:{
				bs.put(Util.hexString2Bytes("30"));
			}break;
			case 1:{
				bs.put(Util.hexString2Bytes("31"));
			}break;
		}
		// full
		try {
			b=null;
			Object tmpfull = data.get("full");
			if (tmpfull instanceof Integer) {
				// Width 1 adds no padding: 5 gives "5" and 12 gives "12".
				b = String.format("%01d", (Integer) tmpfull).getBytes();
			} else if (tmpfull instanceof byte[]) {
				b = (byte[]) tmpfull;
			} else if (tmpfull instanceof String) {
				b = ((String) tmpfull).getBytes();
			} else if (tmpfull instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpfull) & 0xff);
			} else if (tmpfull instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpfull);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("full 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("full 填充错误",-1);
		}
		// macLen
		try {
			b=null;
			Object tmpmacLen = data.get("macLen");
			if (tmpmacLen instanceof Integer) {
				b = String.format("%01d", (Integer) tmpmacLen).getBytes();
			} else if (tmpmacLen instanceof byte[]) {
				b = (byte[]) tmpmacLen;
			} else if (tmpmacLen instanceof String) {
				b = ((String) tmpmacLen).getBytes();
			} else if (tmpmacLen instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpmacLen) & 0xff);
			} else if (tmpmacLen instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpmacLen);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("macLen 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("macLen 填充错误",-1);
		}
		// key
		try {
			b=null;
			Object tmpkey = data.get("key");
			if (tmpkey instanceof Integer) {
				// Key integers use plain %d, so their length follows the number of digits.
				b = String.format("%d", (Integer) tmpkey).getBytes();
			} else if (tmpkey instanceof byte[]) {
				b = (byte[]) tmpkey;
			} else if (tmpkey instanceof String) {
				b = ((String) tmpkey).getBytes();
			} else if (tmpkey instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpkey) & 0xff);
			} else if (tmpkey instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpkey);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("key 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("key 填充错误",-1);
		}
		// MAC
		try {
			b=null;
			Object tmpMAC = data.get("MAC");
			if (tmpMAC instanceof Integer) {
				// MAC integers are padded to eight digits, like the header.
				b = String.format("%08d", (Integer) tmpMAC)
						.getBytes();
			} else if (tmpMAC instanceof byte[]) {
				b = (byte[]) tmpMAC;
			} else if (tmpMAC instanceof String) {
				b = ((String) tmpMAC).getBytes();
			} else if (tmpMAC instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpMAC) & 0xff);
			} else if (tmpMAC instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpMAC);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("MAC 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("MAC 填充错误",-1);
		}
		// MACData
		try {
			b=null;
			Object tmpMACData = data.get("MACData");
			if (tmpMACData instanceof Integer) {
				b = String.format("%d", (Integer) tmpMACData)
						.getBytes();
			} else if (tmpMACData instanceof byte[]) {
				b = (byte[]) tmpMACData;
			} else if (tmpMACData instanceof String) {
				b = ((String) tmpMACData).getBytes();
			} else if (tmpMACData instanceof Character) {
				b=new byte[1];
				b[0] = (byte) (((Character) tmpMACData) & 0xff);
			} else if (tmpMACData instanceof Byte) {
				b=new byte[1];
				b[0]=(Byte) (tmpMACData);
			} else if (true) {
				b = null;
			}
			if(b==null){
				throw new SydApiException("MACData 是必须字段",-1);
			}
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("MACData 填充错误",-1);
		}
		// The script, already given params, decides whether two separator bytes precede the tail.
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
			// Unlike the fields above, tail is optional: a missing or unsupported value writes
			// nothing.
			if(b!=null){
				bs.put(b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// Length counts every byte after the two-byte prefix and is stored big-endian: a 300-byte
		// body gives 1 and 44.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xff & len / 256));
		bs.put(1, (byte) (0xff & len % 256));
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// Expects the buffer as left after the received bytes were written; flip moves reading to
		// position 0 and caps the limit at the end of the data.
		bb.flip();
		ScriptFor4D43 script=new ScriptFor4D43();
		SectionWrap root=new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			// Length, header and command are taken at fixed widths of 2, 8 and 2 bytes, without
			// checking the length value; too few bytes throw BufferUnderflowException.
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
				// For example, error bytes 0x30 0x30 pass, while 0x30 0x31 returns a packet whose
				// data holds only the error.
				if(!(48==err[0] && 48==err[1] || err[0]==0 && err[1]==0)){
					return new Packet(new Protocol(null, null, null, root, ""));
				}
			}
			{
				SectionValue sv=new SectionValue();
				int len=1;
				// The separator byte is read only if at least one byte is left, so a reply that
				// ends after the error has none.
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
				// The tail takes every byte left after the separator, so a tail is always added,
				// empty when none remain.
				if(bb.remaining()>=len){
					sv.setEn("tail");
					final byte[] b=new byte[len];
					sv.setValue(b);
					bb.get(b);
					sw.add(sv);
				}
			}
		}
		// The root tree is the packet content; the other Protocol arguments are left null or
		// empty.
		return new Packet(new Protocol(null, null, null, root, ""));
	}

}
