/*
 * Serializes a request map into a length-prefixed byte frame and reads the matching response frame
 * into a SectionWrap tree. rend writes a two-byte length placeholder, the header, a fixed two-byte
 * command code, option bytes and the key and data fields, then backfills the prefix. parse reads
 * length, header, command and error, and goes on only when the error code reports success. Each
 * call makes its own ScriptFor7A and hands it the params map; in parse it also gets the root tree,
 * and it supplies field lengths and the choice of optional fields.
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

import gallador.welbera.main.script.ScriptFor7A;

//7A 公钥加密协议
public class Proto7A extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String,Object> params) {
		// A fixed 10240-byte buffer bounds the frame, so a request that does not fit makes a put
		// fail instead of growing the buffer.
		ByteBuffer bs = ByteBuffer.allocate(1024 * 10);

		ScriptFor7A script = new ScriptFor7A();
		script.set$packet(params);

		// Placeholder for the length prefix, filled in only after every field has been written.
		bs.put(new byte[2]);
		{
			byte[] b = null;
			try {
				Object obj = params.get("header");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					// An Integer header is zero-padded to eight digits, e.g. 42 becomes
					// "00000042", the same eight bytes parse reads back as header.
					b = String.format("%08d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					// A Character keeps only its low eight bits, so a char above 0xFF is truncated
					// to one byte.
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				if (null == b) {
					throw new SydApiException("header 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("header 填充错误", -1);
			}
		}
		bs.put(Util.hexString2Bytes("3741"));
		@SuppressWarnings("unchecked")
		Map<String,Object> data = (Map<String,Object>)params.get("data");
		{
			// The cast unboxes the option, so a missing key or a missing data map throws
			// NullPointerException; any value other than 0 or 1 writes no byte at all, shortening
			// the frame.
			switch ((int)data.get("AlgorithmKey$option")) {
			case 0:
				bs.put(Util.hexString2Bytes("30"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("31"));
				break;
			default:
				break;
			}
		}
		// Whether the fillKey option byte is present is decided by the script from the params it
		// was given.
		if(script.fillKey()) {
			{
				switch ((int)data.get("fillKey$option")) {
				case 0:
					bs.put(Util.hexString2Bytes("30"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("31"));
					break;
				default:
					break;
				}
			}
		}
		{
			// An Integer length is written as four zero-padded digits, e.g. 256 becomes "0256";
			// null or an unlisted type writes nothing.
			Object obj = script.publicKeyLen();
			// 这个是上一步骤计算出的值
			if (obj instanceof Integer) {
				bs.put(String.format("%04d", obj).getBytes());
			} else if(obj instanceof byte[]){
				bs.put((byte[])obj);
			} else if (obj instanceof String) {
				bs.put(((String) obj).getBytes());
			} else if (obj instanceof Character) {
				bs.put((byte) (((char) obj) & 0xff));
			} else if (obj instanceof Byte) {
				bs.put((byte) obj);
			}
		}
		{
			byte[] b = null;
			try {
				Object obj = data.get("publicKey");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					// Unlike header, an Integer here is written without padding, so 7 becomes the
					// single digit "7".
					b = String.format("%d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				if (null == b) {
					throw new SydApiException("publicKey 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("publicKey 填充错误", -1);
			}
		}
		{
			Object obj = script.dataLen();
			// 这个是上一步骤计算出的值
			if (obj instanceof Integer) {
				bs.put(String.format("%04d", obj).getBytes());
			} else if(obj instanceof byte[]){
				bs.put((byte[])obj);
			} else if (obj instanceof String) {
				bs.put(((String) obj).getBytes());
			} else if (obj instanceof Character) {
				bs.put((byte) (((char) obj) & 0xff));
			} else if (obj instanceof Byte) {
				bs.put((byte) obj);
			}
		}
		{
			byte[] b = null;
			try {
				Object obj = data.get("infoData");
				if (null == obj) {
					b = null;
				} else if (obj instanceof Integer) {
					b = String.format("%d", obj).getBytes();
				} else if (obj instanceof byte[]) {
					b = (byte[]) obj;
				} else if (obj instanceof String) {
					b = ((String) obj).getBytes();
				} else if (obj instanceof Character) {
					b = new byte[1];
					b[0] = (byte) (((char) obj) & 0xff);
				} else if (obj instanceof Byte) {
					b = new byte[1];
					b[0] = (byte) obj;
				} else {
					b = null;
				}
				if (null == b) {
					throw new SydApiException("infoData 是必须字段", -1);
				}
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("infoData 填充错误", -1);
			}
		}
		{
			// The prefix counts every byte after itself, high byte first: 300 bytes give 300 / 256
			// = 1 and 300 % 256 = 44.
			int len = bs.position() - 2;
			bs.put(0, (byte) (0xff & (len / 256)));
			bs.put(1, (byte) (0xff & (len % 256)));
		}
		return bs;
	}

	/**
	 * Expects bb still in write mode with the response ending at its position; flip() makes that
	 * the limit. A short response throws BufferUnderflowException.
	 */
	public Packet parse(ByteBuffer bb,Map<String,Object> params) {
		// Without flip the reads would start at the write position and find no data.
		bb.flip();
		ScriptFor7A script = new ScriptFor7A();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		{
			SectionValue sv = new SectionValue();
			int len = 2;
			sv.setEn("length");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv = new SectionValue();
			int len = 8;
			sv.setEn("header");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionValue sv = new SectionValue();
			int len = 2;
			sv.setEn("command");
			byte[] b = new byte[len];
			sv.setValue(b);
			bb.get(b);
			root.add(sv);
		}
		{
			SectionWrap dataSW = new SectionWrap();
			dataSW.setEn("data");
			// Added before its children, so root shows them as they are read.
			root.add(dataSW);
			byte[] error;
			{
				SectionValue sv = new SectionValue();
				int len = 2;
				sv.setEn("error");
				sv.setFormat("X");
				error = new byte[len];
				sv.setValue(error);
				bb.get(error);
				dataSW.add(sv);
			}
			// Success is either the ASCII digits "00" or two zero bytes; any other code ends the
			// parse with only length, header, command and error in the tree.
			if ('0' == error[0] && '0' == error[1] || error[0] == 0 && error[1] == 0) {
				{
					SectionValue sv = new SectionValue();
					int len = 4;
					sv.setEn("dataLen");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					dataSW.add(sv);
				}
				{
					SectionValue sv = new SectionValue();
					// script was given root, which already holds dataLen at this point.
					int len = script.cipherLen();
					sv.setEn("cipherData");
					byte[] b = new byte[len];
					sv.setValue(b);
					bb.get(b);
					dataSW.add(sv);
				}
				return new Packet(new Protocol(null, null, null, root,""));
			} else {
				// Both branches wrap the same root; they differ only in which fields it holds.
				return new Packet(new Protocol(null, null, null, root,""));
			}
		}
	}
}
