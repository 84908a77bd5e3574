/*
 * Builds and parses a message framed by a two-byte length prefix. rend writes a placeholder
 * prefix, then the header, fixed command bytes, a model byte, and length and data fields, some of
 * them present only if the ScriptFor6C instance says so. It then writes the real length into the
 * prefix. parse reads a response in fixed-width slices into a SectionWrap tree: length, header and
 * command, then a data node holding an error code and, on success, signature fields and a tail.
 * Each method passes the params to its own new script (parse also passes the root tree) before
 * asking it for lengths or presence decisions.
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

import gallador.welbera.main.script.ScriptFor6C;

/**
 * Declares no fields, and each call builds its own buffer and script, so nothing is shared between
 * calls on one instance.
 */
public class Proto6C extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String,Object> params) {
		// Capacity is fixed at 10240 bytes. An overflow inside a try block becomes the generic
		// fill error, while one outside (for example, in a length field) propagates as
		// BufferOverflowException.
		ByteBuffer bs = ByteBuffer.allocate(10240);
		ScriptFor6C script = new ScriptFor6C();
		script.set$packet(params);

		// Two zero bytes reserve the length prefix, which the absolute puts at the end overwrite.
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			Object tmpheader = params.get("header");
			if (tmpheader instanceof java.lang.Integer){
			   // An Integer header is zero-padded to eight digits, so 42 becomes "00000042", and
			   // longer values are not cut. The parser reads exactly eight header bytes.
			   header = String.format("%08d", tmpheader).getBytes();
			} else if (tmpheader instanceof byte[]){
			   header = (byte[])tmpheader;
			} else if (tmpheader instanceof String){
			   header = ((String)tmpheader).getBytes();
			} else if (tmpheader instanceof Character){
			   header = new byte[1];
			   header[0]=(byte)(((Character)tmpheader).charValue()&0xff);
			} else if (tmpheader instanceof Byte){
			   header = new byte[1];
			   header[0]=((Byte)tmpheader).byteValue();
			}
			// This exception is caught just below and replaced, so callers see the fill-error
			// message rather than the missing-field one. The same holds for every required field
			// below.
			if(header == null){  throw new SydApiException("header 是必须字段",-1);  }
			bs.put(header);
		} catch (Exception ex) {
			throw new SydApiException("header 填充错误",-1);
		}
		// The command bytes are written unconditionally and do not depend on params.
		bs.put(Util.hexString2Bytes("3643"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		// A null data map, or an absent or non-Integer option, fails with NullPointerException or
		// ClassCastException. Values other than 0 or 1 write no byte.
		switch ((Integer)data.get("certificateModel$option")) {
		case 0:
			bs.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bs.put(Util.hexString2Bytes("31"));
			break;
		}
		// An Integer is zero-padded to four digits, so 128 becomes "0128". Null or any other
		// unlisted type writes nothing and raises no error.
		Object certificateLen = script.certificateLen();
		if(certificateLen instanceof Integer){
			bs.put(String.format("%04d",certificateLen).getBytes());
		} else if (certificateLen instanceof byte[]) {
		   bs.put((byte[])certificateLen);
		} else if (certificateLen instanceof String) {
		   bs.put(((String)certificateLen).getBytes());
		} else if (certificateLen instanceof Character) {
		    bs.put(((byte)(((Character)certificateLen).charValue()&0xff) ));
		} else if (certificateLen instanceof Byte) {
		    bs.put(((Byte)certificateLen).byteValue());
		} 

		// The script decides whether this optional field is present. A null result fails on
		// unboxing.
		if (script.certificateSn()) {
			try {
				byte[] certificateSn = null;
				Object tmpcertificateSn = data.get("certificateSn");
				if (tmpcertificateSn instanceof java.lang.Integer){
				   // Unlike the header, integers here are written without padding, so 7 becomes
				   // the single byte "7".
				   certificateSn = String.format("%d", tmpcertificateSn).getBytes();
				} else if (tmpcertificateSn instanceof byte[]){
				   certificateSn = (byte[])tmpcertificateSn;
				} else if (tmpcertificateSn instanceof String){
				   certificateSn = ((String)tmpcertificateSn).getBytes();
				} else if (tmpcertificateSn instanceof Character){
				   certificateSn = new byte[1];
				   certificateSn[0]=(byte)(((Character)tmpcertificateSn).charValue()&0xff);
				} else if (tmpcertificateSn instanceof Byte){
				   certificateSn = new byte[1];
				   certificateSn[0]=((Byte)tmpcertificateSn).byteValue();
				}
				if(certificateSn == null){  throw new SydApiException("certificateSn 是必须字段",-1);  }
				bs.put(certificateSn);
			} catch (Exception ex) {
				throw new SydApiException("certificateSn 填充错误",-1);
			}
		}
		if (script.certificateDn()) {
			try {
				byte[] certificateDn = null;
				Object tmpcertificateDn = data.get("certificateDn");
				if (tmpcertificateDn instanceof java.lang.Integer){
				   certificateDn = String.format("%d", tmpcertificateDn).getBytes();
				} else if (tmpcertificateDn instanceof byte[]){
				   certificateDn = (byte[])tmpcertificateDn;
				} else if (tmpcertificateDn instanceof String){
				   certificateDn = ((String)tmpcertificateDn).getBytes();
				} else if (tmpcertificateDn instanceof Character){
				   certificateDn = new byte[1];
				   certificateDn[0]=(byte)(((Character)tmpcertificateDn).charValue()&0xff);
				} else if (tmpcertificateDn instanceof Byte){
				   certificateDn = new byte[1];
				   certificateDn[0]=((Byte)tmpcertificateDn).byteValue();
				}
				if(certificateDn == null){  throw new SydApiException("certificateDn 是必须字段",-1);  }
				bs.put(certificateDn);
			} catch (Exception ex) {
				throw new SydApiException("certificateDn 填充错误",-1);
			}
		}
		if (script.dataFlag()) {
			try {
				byte[] dataFlag = null;
				Object tmpdataFlag = data.get("dataFlag");
				if (tmpdataFlag instanceof java.lang.Integer){
				   // %01d pads only to one digit, so 3 gives "3" but 12 still gives two bytes,
				   // "12".
				   dataFlag = String.format("%01d", tmpdataFlag).getBytes();
				} else if (tmpdataFlag instanceof byte[]){
				   dataFlag = (byte[])tmpdataFlag;
				} else if (tmpdataFlag instanceof String){
				   dataFlag = ((String)tmpdataFlag).getBytes();
				} else if (tmpdataFlag instanceof Character){
				   dataFlag = new byte[1];
				   dataFlag[0]=(byte)(((Character)tmpdataFlag).charValue()&0xff);
				} else if (tmpdataFlag instanceof Byte){
				   dataFlag = new byte[1];
				   dataFlag[0]=((Byte)tmpdataFlag).byteValue();
				}
				if(dataFlag == null){  throw new SydApiException("dataFlag 是必须字段",-1);  }
				bs.put(dataFlag);
			} catch (Exception ex) {
				throw new SydApiException("dataFlag 填充错误",-1);
			}
		}
		// The written length comes from the script rather than being measured from inData here. It
		// follows the same type rules as certificateLen.
		Object dataLen = script.inDataLen();
		if(dataLen instanceof Integer){
			bs.put(String.format("%04d",dataLen).getBytes());
		} else if (dataLen instanceof byte[]) {
		   bs.put((byte[])dataLen);
		} else if (dataLen instanceof String) {
		   bs.put(((String)dataLen).getBytes());
		} else if (dataLen instanceof Character) {
		    bs.put(((byte)(((Character)dataLen).charValue()&0xff) ));
		} else if (dataLen instanceof Byte) {
		    bs.put(((Byte)dataLen).byteValue());
		} 

		try {
			byte[] inData = null;
			Object tmpinData = data.get("inData");
			if (tmpinData instanceof java.lang.Integer){
			   inData = String.format("%d", tmpinData).getBytes();
			} else if (tmpinData instanceof byte[]){
			   inData = (byte[])tmpinData;
			} else if (tmpinData instanceof String){
			   inData = ((String)tmpinData).getBytes();
			} else if (tmpinData instanceof Character){
			   inData = new byte[1];
			   inData[0]=(byte)(((Character)tmpinData).charValue()&0xff);
			} else if (tmpinData instanceof Byte){
			   inData = new byte[1];
			   inData[0]=((Byte)tmpinData).byteValue();
			}
			if(inData == null){  throw new SydApiException("inData 是必须字段",-1);  }
			bs.put(inData);
		} catch (Exception ex) {
			throw new SydApiException("inData 填充错误",-1);
		}
		// The separator depends on the script, while the tail below is written whenever data holds
		// a supported value.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tmptail = data.get("tail");
			if (tmptail instanceof java.lang.Integer){
			   tail = String.format("%d", tmptail).getBytes();
			} else if (tmptail instanceof byte[]){
			   tail = (byte[])tmptail;
			} else if (tmptail instanceof String){
			   tail = ((String)tmptail).getBytes();
			} else if (tmptail instanceof Character){
			   tail = new byte[1];
			   tail[0]=(byte)(((Character)tmptail).charValue()&0xff);
			} else if (tmptail instanceof Byte){
			   tail = new byte[1];
			   tail[0]=((Byte)tmptail).byteValue();
			}
			// Unlike the other fields, a missing or unsupported tail is skipped rather than
			// rejected.
			if(tail != null) {
				bs.put(tail);
			}
		} catch (Exception ex) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// The length counts every byte after the two-byte prefix and is stored high byte first, so
		// 300 becomes 0x01, 0x2C.
		int len = bs.position() - 2;
		bs.put(0, (byte) (0xFF & (len / 256)));
		bs.put(1, (byte) (0xFF & (len % 256)));

		// The buffer is returned unflipped, with its position at the end of the data.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String,Object> params) {
		// flip expects bb in write mode, with its position marking the end of the received bytes.
		// parse matches rend, which returns an unflipped buffer.
		bb.flip();
		ScriptFor6C script = new ScriptFor6C();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);

		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		// Each fixed-width read throws BufferUnderflowException if fewer bytes remain.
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
		// The data node is attached before it is filled, so the root's order is length, header,
		// command, data.
		root.add(dataSW);
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// && binds tighter than ||, so success is either two bytes of 48 or two zero bytes. Any
		// other code leaves data holding only the error entry.
		if(48 == errorB[0] && 48 == errorB[1] || (errorB[0] ==0x00 && errorB[1] == 0x00)) {
			SectionValue signLenSV = new SectionValue();
			int signLenLen = 4;
			signLenSV.setEn("signLen");
			byte[] signLenB = new byte[signLenLen];
			signLenSV.setValue(signLenB);
			bb.get(signLenB);
			dataSW.add(signLenSV);
			SectionValue signSV = new SectionValue();
			// The sign width comes from the script, which holds root through set$final, and by now
			// the tree contains signLen. A negative result throws NegativeArraySizeException.
			int signLen = script.signLen();
			signSV.setEn("sign");
			byte[] signB = new byte[signLen];
			signSV.setValue(signB);
			bb.get(signB);
			dataSW.add(signSV);
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The separator entry is added only when at least one byte is left.
			if(bb.remaining() >= tailSepLen){
			tailSepSV.setEn("tailSep");
			byte[] tailSepB = new byte[tailSepLen];
			tailSepSV.setValue(tailSepB);
			bb.get(tailSepB);
			dataSW.add(tailSepSV);
			}
			SectionValue tailSV = new SectionValue();
			// The tail takes every remaining byte. When nothing is left, an empty tail entry is
			// still added.
			int tailLen = bb.remaining();
			if(bb.remaining() >= tailLen){
			tailSV.setEn("tail");
			byte[] tailB = new byte[tailLen];
			tailSV.setValue(tailB);
			bb.get(tailB);
			dataSW.add(tailSV);
			}
			return new Packet(new Protocol(null, null, null, root,""));
		}
		// This path returns the same kind of packet, but data carries only the error code.
		return new Packet(new Protocol(null, null, null, root,""));
	}

}
