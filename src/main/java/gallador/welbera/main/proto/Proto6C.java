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
 * Builds and parses the 6C message: a two-byte length prefix, the header, the command code, then
 * the fields the script selects.
 */
public class Proto6C extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String,Object> input) {
		// The buffer is fixed at 10240 bytes. Overflow inside a try block comes back as the
		// field's fill error; in the length fields it propagates as is.
		ByteBuffer packet = ByteBuffer.allocate(10240);
		ScriptFor6C sfc = new ScriptFor6C();
		sfc.set$packet(input);

		// Reserves the two length bytes, which are filled in at the end once the body size is
		// known.
		packet.put(new byte[2]);

		try {
			byte[] header = null;
			Object header$obj = input.get("header");
			// Only an Integer header is zero-padded to 8 digits, so 42 becomes "00000042". Other
			// types go in unchanged, while parse always reads exactly 8 header bytes.
			if (header$obj instanceof java.lang.Integer){
			   header = String.format("%08d", header$obj).getBytes();
			} else if (header$obj instanceof byte[]){
			   header = (byte[])header$obj;
			} else if (header$obj instanceof String){
			   header = ((String)header$obj).getBytes();
			} else if (header$obj instanceof Character){
			   header = new byte[1];
			   header[0]=(byte)(((Character)header$obj).charValue()&0xff);
			} else if (header$obj instanceof Byte){
			   header = new byte[1];
			   header[0]=((Byte)header$obj).byteValue();
			}
			if(header == null){  throw new SydApiException("header 是必须字段",-1);  }
			packet.put(header);
		} catch (Exception ex) {
			throw new SydApiException("header 填充错误",-1);
		}
		packet.put(Util.hexString2Bytes("3643"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)input.get("data");
		// A missing option fails on unboxing. Any value other than 0 or 1 writes no byte at all.
		switch ((Integer)data.get("certificateModel$option")) {
		case 0:
			packet.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			packet.put(Util.hexString2Bytes("31"));
			break;
		}
		// An Integer length is padded to 4 digits, so 256 becomes "0256". A null or unlisted type
		// writes nothing and raises no error.
		Object L2$certificateLen = sfc.certificateLen();
		if(L2$certificateLen instanceof Integer){
			packet.put(String.format("%04d",L2$certificateLen).getBytes());
		} else if (L2$certificateLen instanceof byte[]) {
		   packet.put((byte[])L2$certificateLen);
		} else if (L2$certificateLen instanceof String) {
		   packet.put(((String)L2$certificateLen).getBytes());
		} else if (L2$certificateLen instanceof Character) {
		    packet.put(((byte)(((Character)L2$certificateLen).charValue()&0xff) ));
		} else if (L2$certificateLen instanceof Byte) {
		    packet.put(((Byte)L2$certificateLen).byteValue());
		} 

		// The script decides whether this optional field is present. Its result must be a Boolean
		// or the cast fails.
		if (((Boolean) sfc.certificateSn())) {
			try {
				byte[] certificateSn = null;
				Object certificateSn$obj = data.get("certificateSn");
				if (certificateSn$obj instanceof java.lang.Integer){
				   // Unlike the header, Integers here are written without padding.
				   certificateSn = String.format("%d", certificateSn$obj).getBytes();
				} else if (certificateSn$obj instanceof byte[]){
				   certificateSn = (byte[])certificateSn$obj;
				} else if (certificateSn$obj instanceof String){
				   certificateSn = ((String)certificateSn$obj).getBytes();
				} else if (certificateSn$obj instanceof Character){
				   certificateSn = new byte[1];
				   certificateSn[0]=(byte)(((Character)certificateSn$obj).charValue()&0xff);
				} else if (certificateSn$obj instanceof Byte){
				   certificateSn = new byte[1];
				   certificateSn[0]=((Byte)certificateSn$obj).byteValue();
				}
				if(certificateSn == null){  throw new SydApiException("certificateSn 是必须字段",-1);  }
				packet.put(certificateSn);
			} catch (Exception ex) {
				throw new SydApiException("certificateSn 填充错误",-1);
			}
		}
		if (((Boolean) sfc.certificateDn())) {
			try {
				byte[] certificateDn = null;
				Object certificateDn$obj = data.get("certificateDn");
				if (certificateDn$obj instanceof java.lang.Integer){
				   certificateDn = String.format("%d", certificateDn$obj).getBytes();
				} else if (certificateDn$obj instanceof byte[]){
				   certificateDn = (byte[])certificateDn$obj;
				} else if (certificateDn$obj instanceof String){
				   certificateDn = ((String)certificateDn$obj).getBytes();
				} else if (certificateDn$obj instanceof Character){
				   certificateDn = new byte[1];
				   certificateDn[0]=(byte)(((Character)certificateDn$obj).charValue()&0xff);
				} else if (certificateDn$obj instanceof Byte){
				   certificateDn = new byte[1];
				   certificateDn[0]=((Byte)certificateDn$obj).byteValue();
				}
				if(certificateDn == null){  throw new SydApiException("certificateDn 是必须字段",-1);  }
				packet.put(certificateDn);
			} catch (Exception ex) {
				throw new SydApiException("certificateDn 填充错误",-1);
			}
		}
		if (((Boolean) sfc.dataFlag())) {
			try {
				byte[] dataFlag = null;
				Object dataFlag$obj = data.get("dataFlag");
				if (dataFlag$obj instanceof java.lang.Integer){
				   // A width of 1 never truncates, so 12 is written as "12".
				   dataFlag = String.format("%01d", dataFlag$obj).getBytes();
				} else if (dataFlag$obj instanceof byte[]){
				   dataFlag = (byte[])dataFlag$obj;
				} else if (dataFlag$obj instanceof String){
				   dataFlag = ((String)dataFlag$obj).getBytes();
				} else if (dataFlag$obj instanceof Character){
				   dataFlag = new byte[1];
				   dataFlag[0]=(byte)(((Character)dataFlag$obj).charValue()&0xff);
				} else if (dataFlag$obj instanceof Byte){
				   dataFlag = new byte[1];
				   dataFlag[0]=((Byte)dataFlag$obj).byteValue();
				}
				if(dataFlag == null){  throw new SydApiException("dataFlag 是必须字段",-1);  }
				packet.put(dataFlag);
			} catch (Exception ex) {
				throw new SydApiException("dataFlag 填充错误",-1);
			}
		}
		Object dataLen = sfc.inDataLen();
		if(dataLen instanceof Integer){
			packet.put(String.format("%04d",dataLen).getBytes());
		} else if (dataLen instanceof byte[]) {
		   packet.put((byte[])dataLen);
		} else if (dataLen instanceof String) {
		   packet.put(((String)dataLen).getBytes());
		} else if (dataLen instanceof Character) {
		    packet.put(((byte)(((Character)dataLen).charValue()&0xff) ));
		} else if (dataLen instanceof Byte) {
		    packet.put(((Byte)dataLen).byteValue());
		} 

		try {
			byte[] inData = null;
			Object inData$obj = data.get("inData");
			if (inData$obj instanceof java.lang.Integer){
			   inData = String.format("%d", inData$obj).getBytes();
			} else if (inData$obj instanceof byte[]){
			   inData = (byte[])inData$obj;
			} else if (inData$obj instanceof String){
			   inData = ((String)inData$obj).getBytes();
			} else if (inData$obj instanceof Character){
			   inData = new byte[1];
			   inData[0]=(byte)(((Character)inData$obj).charValue()&0xff);
			} else if (inData$obj instanceof Byte){
			   inData = new byte[1];
			   inData[0]=((Byte)inData$obj).byteValue();
			}
			if(inData == null){  throw new SydApiException("inData 是必须字段",-1);  }
			packet.put(inData);
		} catch (Exception ex) {
			throw new SydApiException("inData 填充错误",-1);
		}
		if ((Boolean) sfc.tailSep()) {
			packet.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] tail = null;
			Object tail$obj = data.get("tail");
			if (tail$obj instanceof java.lang.Integer){
			   tail = String.format("%d", tail$obj).getBytes();
			} else if (tail$obj instanceof byte[]){
			   tail = (byte[])tail$obj;
			} else if (tail$obj instanceof String){
			   tail = ((String)tail$obj).getBytes();
			} else if (tail$obj instanceof Character){
			   tail = new byte[1];
			   tail[0]=(byte)(((Character)tail$obj).charValue()&0xff);
			} else if (tail$obj instanceof Byte){
			   tail = new byte[1];
			   tail[0]=((Byte)tail$obj).byteValue();
			}
			// Tail is optional. Null or an unlisted type adds nothing, whereas the other fields
			// throw.
			if(tail != null) {
				packet.put(tail);
			}
		} catch (Exception ex) {
			throw new SydApiException("tail 填充错误",-1);
		}
		// The prefix counts only the bytes after itself and is big-endian, so a 300-byte body
		// gives 0x01 then 0x2C. Only lengths up to 65535 fit in these two bytes.
		int len = packet.position() - 2;
		packet.put(0, (byte) (0xFF & (len / 256)));
		packet.put(1, (byte) (0xFF & (len % 256)));

		// Returned without flip, so the position marks the end of the message.
		return packet;
	}

	@Override
	public Packet parse(ByteBuffer packet, Map<String,Object> input) {
		// Expects the buffer in write mode, as rend leaves it.
		packet.flip();
		ScriptFor6C sfc = new ScriptFor6C();
		SectionWrap _final = new SectionWrap();
		sfc.set$final(_final);
		sfc.set$packet(input);

		SectionValue L1$length = new SectionValue();
		int L1$length$len = 2;
		L1$length.setEn("length");
		byte[] L1$length$b = new byte[L1$length$len];
		L1$length.setValue(L1$length$b);
		// There is no length check here. Input shorter than the fixed fields throws
		// BufferUnderflowException.
		packet.get(L1$length$b);
		_final.add(L1$length);
		SectionValue L1$header = new SectionValue();
		int L1$header$len = 8;
		L1$header.setEn("header");
		byte[] L1$header$b = new byte[L1$header$len];
		L1$header.setValue(L1$header$b);
		packet.get(L1$header$b);
		_final.add(L1$header);
		SectionValue L1$command = new SectionValue();
		int L1$command$len = 2;
		L1$command.setEn("command");
		byte[] L1$command$b = new byte[L1$command$len];
		L1$command.setValue(L1$command$b);
		packet.get(L1$command$b);
		_final.add(L1$command);
		SectionWrap L1$data = new SectionWrap();
		L1$data.setEn("data");
		_final.add(L1$data);
		SectionValue L1$error = new SectionValue();
		int L1$error$len = 2;
		L1$error.setEn("error");
		L1$error.setFormat("X");
		byte[] L1$error$b = new byte[L1$error$len];
		L1$error.setValue(L1$error$b);
		packet.get(L1$error$b);
		L1$data.add(L1$error);
		// The body is read only when the error code is two ASCII '0' bytes or two zero bytes.
		// Otherwise only the error section is returned.
		if(48 == L1$error$b[0] && 48 == L1$error$b[1] || (L1$error$b[0] ==0x00 && L1$error$b[1] == 0x00)) {
			SectionValue L2$signLen = new SectionValue();
			int L2$signLen$len = 4;
			L2$signLen.setEn("signLen");
			byte[] L2$signLen$b = new byte[L2$signLen$len];
			L2$signLen.setValue(L2$signLen$b);
			packet.get(L2$signLen$b);
			L1$data.add(L2$signLen);
			SectionValue L2$sign = new SectionValue();
			// The sign length comes from the script, not straight from the signLen bytes. A value
			// larger than the bytes remaining throws on get.
			int L2$sign$len = (Integer)sfc.signLen();
			L2$sign.setEn("sign");
			byte[] L2$sign$b = new byte[L2$sign$len];
			L2$sign.setValue(L2$sign$b);
			packet.get(L2$sign$b);
			L1$data.add(L2$sign);
			SectionValue L2$tailSep = new SectionValue();
			int L2$tailSep$len = 1;
			// The separator is read only if at least one byte remains.
			if(packet.remaining() >= L2$tailSep$len){
			L2$tailSep.setEn("tailSep");
			byte[] L2$tailSep$b = new byte[L2$tailSep$len];
			L2$tailSep.setValue(L2$tailSep$b);
			packet.get(L2$tailSep$b);
			L1$data.add(L2$tailSep);
			}
			SectionValue L2$tail = new SectionValue();
			int L2$tail$len = packet.remaining();
			if(packet.remaining() >= L2$tail$len){
			L2$tail.setEn("tail");
			byte[] L2$tail$b = new byte[L2$tail$len];
			L2$tail.setValue(L2$tail$b);
			packet.get(L2$tail$b);
			L1$data.add(L2$tail);
			}
			return new Packet(new Protocol(null, null, null, _final,""));
		}
		return new Packet(new Protocol(null, null, null, _final,""));
	}

}
