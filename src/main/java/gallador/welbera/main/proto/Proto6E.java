/*
 * Builds and reads a length-prefixed binary message. rend writes a two-byte placeholder, the
 * header from params, two fixed command bytes, a mode byte, a script-supplied length and the
 * required certificateDn. It then adds an optional separator and tail and patches the length at
 * the end. parse reads length, header, command and error fields. On a matching error code it also
 * reads a four-byte snLen, an sn sized by ScriptFor6E, and the optional tailSep and tail.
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

import gallador.welbera.main.script.ScriptFor6E;

public class Proto6E extends ProtoOpt{
	public ByteBuffer rend(Map<String,Object> params){
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor6E script = new ScriptFor6E();
		script.set$packet(params);
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof Integer) {
				header = String.format("%08d", (Integer)tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]) {
				header = (byte[])tmpheader;
			}  else if (tmpheader instanceof String) {
				header = ((String)tmpheader).getBytes();
			}  else if (tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte) ((Character)tmpheader & 0xff);
			}  else if (tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (Byte)tmpheader;
			} else {
				header = null;
			}
			if (header == null) throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("3645"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		// Only options 0 and 1 write a mode byte. Any other value writes none, and a null option
		// throws NullPointerException on unboxing.
		switch((Integer)data.get("certificateModel$option")){
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		// An Integer length from the script is padded to four digits, so 64 becomes "0064"; null
		// or an unlisted type writes nothing.
		Object dnLen = script.dnLen();
		if (dnLen instanceof Integer) {
			bs.put(String.format("%04d", dnLen).getBytes());
		} else if (dnLen instanceof byte[]) {
			bs.put((byte[])dnLen);
		}  else if (dnLen instanceof String) {
			bs.put(((String)dnLen).getBytes());
		}  else if (dnLen instanceof Character) {
			bs.put((byte) ((Character)dnLen & 0xff));
		}  else if (dnLen instanceof Byte) {
			bs.put((Byte)dnLen);
		}
		// certificateDn is written unconditionally and must convert to bytes; it has no optional
		// path.
		try {
			byte[] certificateDn = null;
			Object tmpcertificateDn = data.get("certificateDn");
			if (tmpcertificateDn instanceof Integer) {
				certificateDn = String.format("%d", (Integer)tmpcertificateDn).getBytes();
			} else if (tmpcertificateDn instanceof byte[]) {
				certificateDn = (byte[])tmpcertificateDn;
			}  else if (tmpcertificateDn instanceof String) {
				certificateDn = ((String)tmpcertificateDn).getBytes();
			}  else if (tmpcertificateDn instanceof Character) {
				certificateDn = new byte[1];
				certificateDn[0] = (byte) ((Character)tmpcertificateDn & 0xff);
			}  else if (tmpcertificateDn instanceof Byte) {
				certificateDn = new byte[1];
				certificateDn[0] = (Byte)tmpcertificateDn;
			} else {
				certificateDn = null;
			}
			if (certificateDn == null) throw new SydApiException("certificateDn 是必须字段", -1);
			bs.put(certificateDn);
		} catch (Exception e) {
			throw new SydApiException("certificateDn 填充错误", -1);
		}
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof Integer) {
				tail = String.format("%d", (Integer)tmptail).getBytes();
			} else if (tmptail instanceof byte[]) {
				tail = (byte[])tmptail;
			}  else if (tmptail instanceof String) {
				tail = ((String)tmptail).getBytes();
			}  else if (tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte) ((Character)tmptail & 0xff);
			}  else if (tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (Byte)tmptail;
			} else {
				tail = null;
			}
			// A missing or unsupported tail is simply left out.
			if (tail != null) {
				bs.put(tail);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// two-byte big-endian length prefix, not counting itself
		int len = bs.position() - 2;
		// A 20-byte body gives bytes 0 and 20. The position stays after the last byte, so the
		// caller must flip before reading.
		bs.put(0, (byte) ((0xff) & (len / 256)));
		bs.put(1, (byte) ((0xff) & (len % 256)));
		return bs;
	}
	/**
	 * Flips bb first, so it expects the buffer in write mode. set$final hands the script the root
	 * tree before any field is added to it.
	 */
	public Packet parse(ByteBuffer bb, Map<String, Object> params){
		bb.flip();
		ScriptFor6E script = new ScriptFor6E();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		SectionValue SVlength = new SectionValue();
		int lengthLen = 2;
		SVlength.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		SVlength.setValue(lengthB);
		bb.get(lengthB);
		root.add(SVlength);
		SectionValue SVheader = new SectionValue();
		int headerLen = 8;
		SVheader.setEn("header");
		byte[] headerB = new byte[headerLen];
		SVheader.setValue(headerB);
		bb.get(headerB);
		root.add(SVheader);
		SectionValue SVcommand = new SectionValue();
		int commandLen = 2;
		SVcommand.setEn("command");
		byte[] commandB = new byte[commandLen];
		SVcommand.setValue(commandB);
		bb.get(commandB);
		root.add(SVcommand);
		SectionWrap SWdata = new SectionWrap();
		SWdata.setEn("data");
		root.add(SWdata);
		SectionValue SVerror = new SectionValue();
		int errorLen = 2;
		SVerror.setEn("error");
		SVerror.setFormat("X");
		byte[] errorB = new byte[errorLen];
		SVerror.setValue(errorB);
		bb.get(errorB);
		SWdata.add(SVerror);
		if((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0)){
			// snLen is stored as four raw bytes and not decoded here. The size of sn comes only
			// from script.snLength(), which is called after snLen has been added to data.
			SectionValue SVsnLen = new SectionValue();
			int snLenLen = 4;
			SVsnLen.setEn("snLen");
			byte[] snLenB = new byte[snLenLen];
			SVsnLen.setValue(snLenB);
			bb.get(snLenB);
			SWdata.add(SVsnLen);
			SectionValue SVsn = new SectionValue();
			// A negative result makes the allocation throw NegativeArraySizeException, and a size
			// larger than what remains raises BufferUnderflowException.
			int snLen = script.snLength();
			SVsn.setEn("sn");
			byte[] snB = new byte[snLen];
			SVsn.setValue(snB);
			bb.get(snB);
			SWdata.add(SVsn);
			SectionValue SVtailSep = new SectionValue();
			int tailSepLen = 1;
			// One tailSep byte is taken only if any remains.
			if (bb.remaining() >= tailSepLen) {
				SVtailSep.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				SVtailSep.setValue(tailSepB);
				bb.get(tailSepB);
				SWdata.add(SVtailSep);
			}
			SectionValue SVtail = new SectionValue();
			int tailLen = bb.remaining();
			// The tail takes every remaining byte, so data always gets a tail, empty when none
			// remain.
			if (bb.remaining() >= tailLen) {
				SVtail.setEn("tail");
				byte[] tailB = new byte[tailLen];
				SVtail.setValue(tailB);
				bb.get(tailB);
				SWdata.add(SVtail);
			}
			return new Packet(new Protocol(null, null, null, root,""));

		}else{
			// On a non-matching error code, data keeps just the error field.
			return new Packet(new Protocol(null, null, null, root,""));

		}
	}
}
