/*
 * Builds and reads a framed message with the same prefix, header and command layout as the sibling
 * LB protocol, but with a different command and a shorter body. rend writes indexFlag, index, an
 * optional separator and the tail, then stores the body length big-endian in the first two bytes.
 * parse checks the two-byte error code and, on success, reads a one-byte key head, a key and an
 * optional key check. The lengths of the key and key check come from ScriptForLF, followed by the
 * separator and tail. Each call uses its own script instance.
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

import gallador.welbera.main.script.ScriptForLF;

public class ProtoLF extends ProtoOpt{
	/**
	 * The field conversion and error handling match ProtoLB.rend: an Integer is zero-padded
	 * decimal text, a String is default-charset bytes, and a Character keeps its low byte. Any
	 * failure in a field's block surfaces as that field's fill-error SydApiException.
	 */
	public ByteBuffer rend(Map<String,Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptForLF script = new ScriptForLF();
		script.set$packet(params);
		byte[] lens = new byte[2];
		bs.put(lens);
		try {
			byte[] header = null;
			// The header comes from the top-level params; the body fields come from the "data"
			// map, and a missing map fails on indexFlag.
			Object tmpheader = params.get("header");
			if(tmpheader instanceof Integer)
				header = String.format("%08d", tmpheader).getBytes();
			else if(tmpheader instanceof byte[])
				header = (byte[])tmpheader;
			else if(tmpheader instanceof String)
				header = ((String)tmpheader).getBytes();
			else if(tmpheader instanceof Character) {
				header = new byte[1];
				header[0] = (byte)(((Character)tmpheader).charValue() & 0xff);
			} else if(tmpheader instanceof Byte) {
				header = new byte[1];
				header[0] = (((Byte)tmpheader).byteValue());
			} else
				header = null;
			if(header==null)
				throw new SydApiException("header 是必须字段",-1);
			bs.put(header);
		} catch(Exception e) {
			throw new SydApiException("header 填充错误",-1);
		}
		byte[] command = Util.hexString2Bytes("4C46");
		bs.put(command);
		@SuppressWarnings("unchecked") Map<String,Object> data = (Map<String,Object>)params.get("data");
		try {
			byte[] indexFlag = null;
			Object tmpindexFlag = data.get("indexFlag");
			if(tmpindexFlag instanceof Integer)
				indexFlag = String.format("%01d", tmpindexFlag).getBytes();
			else if(tmpindexFlag instanceof byte[])
				indexFlag = (byte[])tmpindexFlag;
			else if(tmpindexFlag instanceof String)
				indexFlag = ((String)tmpindexFlag).getBytes();
			else if(tmpindexFlag instanceof Character) {
				indexFlag = new byte[1];
				indexFlag[0] = (byte)(((Character)tmpindexFlag).charValue() & 0xff);
			} else if(tmpindexFlag instanceof Byte) {
				indexFlag = new byte[1];
				indexFlag[0] = (((Byte)tmpindexFlag).byteValue());
			} else
				indexFlag = null;
			if(indexFlag==null)
				throw new SydApiException("indexFlag 是必须字段",-1);
			bs.put(indexFlag);
		} catch(Exception e) {
			throw new SydApiException("indexFlag 填充错误",-1);
		}
		try {
			byte[] index = null;
			Object tmpindex = data.get("index");
			// The Integer index is padded to 27 digits, so any int yields exactly 27 bytes.
			if(tmpindex instanceof Integer)
				index = String.format("%027d", tmpindex).getBytes();
			else if(tmpindex instanceof byte[])
				index = (byte[])tmpindex;
			else if(tmpindex instanceof String)
				index = ((String)tmpindex).getBytes();
			else if(tmpindex instanceof Character) {
				index = new byte[1];
				index[0] = (byte)(((Character)tmpindex).charValue() & 0xff);
			} else if(tmpindex instanceof Byte) {
				index = new byte[1];
				index[0] = (((Byte)tmpindex).byteValue());
			} else
				index = null;
			if(index==null)
				throw new SydApiException("index 是必须字段",-1);
			bs.put(index);
		} catch(Exception e) {
			throw new SydApiException("index 填充错误",-1);
		}
		// When the script asks for them, the separator bytes go directly before the tail.
		if(script.tailSep()) {
			byte[] tal = Util.hexString2Bytes("3139");
			bs.put(tal);
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if(tmptail instanceof Integer)
				tail = String.format("%d", tmptail).getBytes();
			else if(tmptail instanceof byte[])
				tail = (byte[])tmptail;
			else if(tmptail instanceof String)
				tail = ((String)tmptail).getBytes();
			else if(tmptail instanceof Character) {
				tail = new byte[1];
				tail[0] = (byte)(((Character)tmptail).charValue() & 0xff);
			} else if(tmptail instanceof Byte) {
				tail = new byte[1];
				tail[0] = (((Byte)tmptail).byteValue());
			} else
				tail = null;
			// The tail is optional; leaving it out ends the body after index or the separator.
			if(tail!=null)
				bs.put(tail);
		} catch(Exception e) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// The prefix excludes itself and is written high byte first, so 20 body bytes give 0x00,
		// 0x14. The position stays at the end, and the buffer is not flipped.
		int len = bs.position() - 2;
		bs.put(0,(byte)(0xff & (len/256)));
		bs.put(1,(byte)(0xff & len%256));
		return bs;
	}
	/**
	 * Like ProtoLB.parse, this flips bb first and reads fixed fields in order, and a short buffer
	 * throws BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		bb.flip();
		ScriptForLF script = new ScriptForLF();
		SectionWrap root = new SectionWrap();
		// The script receives root and params before the key lengths are asked for below.
		script.set$final(root);
		script.set$packet(params);
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// only "00" or two zero bytes mean success; otherwise the body is not parsed
		if((48 != errorB[0] || 48 != errorB[1]) && (errorB[0] != 0 || errorB[1] != 0)) {
			return new Packet(new Protocol(null,null,null,root,""));
		}
		// keyHead is read without a remaining-bytes check, so a successful reply must have at
		// least one byte after the error code.
		SectionValue keyHeadSV = new SectionValue();
		int keyHeadLen = 1;
		keyHeadSV.setEn("keyHead");
		byte[] keyHeadB = new byte[keyHeadLen];
		keyHeadSV.setValue(keyHeadB);
		bb.get(keyHeadB);
		dataSW.add(keyHeadSV);
		SectionValue keySV = new SectionValue();
		// The key length is not fixed here; it comes from the script when this line runs, and a
		// shortfall throws BufferUnderflowException.
		int keyLen = script.keyLen();
		keySV.setEn("key");
		byte[] keyB = new byte[keyLen];
		keySV.setValue(keyB);
		bb.get(keyB);
		dataSW.add(keySV);
		SectionValue keyCheckSV = new SectionValue();
		int keyCheckLen = script.keyCheckLen();
		// If fewer bytes remain than the key-check length, the key check is skipped silently and
		// is absent from the tree.
		if(bb.remaining()>=keyCheckLen) {
			keyCheckSV.setEn("keyCheck");
			byte[] keyCheckB = new byte[keyCheckLen];
			keyCheckSV.setValue(keyCheckB);
			bb.get(keyCheckB);
			dataSW.add(keyCheckSV);
		}
		SectionValue tailSepSV = new SectionValue();
		int tailSepLen = 1;
		// The separator is one byte and is read only when a byte is left.
		if(bb.remaining()>=tailSepLen) {
			tailSepSV.setEn("tailSep");
			byte[] tailSepB = new byte[tailSepLen];
			tailSepSV.setValue(tailSepB);
			bb.get(tailSepB);
			dataSW.add(tailSepSV);
		}
		SectionValue tailSV = new SectionValue();
		int tailLen = bb.remaining();
		// The tail takes every byte that remains, so it is an empty array only when nothing is
		// left.
		if(bb.remaining()>=tailLen) {
			tailSV.setEn("tail");
			byte[] tailB = new byte[tailLen];
			tailSV.setValue(tailB);
			bb.get(tailB);
			dataSW.add(tailSV);
		}
		return new Packet(new Protocol(null,null,null,root,""));
	}
}
