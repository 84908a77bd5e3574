/*
 * Builds a request as raw bytes and reads a response back into a tree of named sections. rend
 * writes a two-byte length prefix, the header from params, a fixed command code and the fields of
 * the nested data map into a 10 KiB buffer. parse walks a received buffer into a SectionWrap root.
 * Both methods give params to a fresh ScriptFor6BXF, whose methods decide the optional request
 * fields and supply the request and response lengths. Each request field accepts an Integer,
 * byte[], String, Character or Byte and turns it into bytes the same way.
 */
package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptFor6BXF;

public class Proto6BXF extends ProtoOpt{

	public Proto6BXF() {
		super();
	}

	@Override
	public ByteBuffer rend(Map<String, Object> params){
		// The whole packet must fit in 10 KiB; a put past that throws BufferOverflowException,
		// which inside a try block becomes that field's fill error.
		ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
		ScriptFor6BXF script =  new ScriptFor6BXF();
		// params reach the script before any field is written, because its methods are called
		// below while the data fields are written.
		script.set$packet(params);

		// 报文总长度
		byte[] lengthBs = new byte[2];
		lengthBs[0] = 0;
		lengthBs[1] = 0;
		// Two zero bytes reserve room for the total length, which is written at the end once the
		// body size is known.
		bs.put(lengthBs);
		

		// 报文头
		try {
			Object field = null;
			byte[] b = null;

			field = params.get("header");

			if (field instanceof Integer )
				b = String.format("%08d", field).getBytes();
			else if (field instanceof byte[] )
				b = (byte[])field;
			else if (field instanceof String)
				b = ((String)field).getBytes();
			else if(field instanceof Character) {
				b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
			}else if (field instanceof Byte) 	{
				b = new byte[1];	b[0] = (Byte)field;
			}else b = null;

			// A missing key or any other type throws here, but the catch below turns it into the
			// header fill error.
			if (b == null) throw new SydApiException("header 是必须字段", -1);
			bs.put(b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
	
		// 报文命令
		bs.put(Util.hexString2Bytes("3642"));
		Map<String, Object> data = null;
		// 请求数据
		{
			byte[] pFlag = null;

			// A missing "data" map fails at the first data.get with a NullPointerException.
			// That surfaces as the pFlag fill error.
			data = (Map<String, Object>)params.get("data");
			try {
				Object field = null;
					field = data.get("pFlag");
				// %01d sets no real width: 7 gives "7" and 12 gives "12".
				if (field instanceof Integer)
					pFlag = String.format("%01d", field).getBytes();
				else if (field instanceof byte[])
					pFlag = (byte[])field;
				else if (field instanceof String)
					pFlag = ((String)field).getBytes();
				else if (field instanceof Character) {
					pFlag = new byte[1];	pFlag[0] = (byte)(((Character)field) & 0xFF);
				}
				else if (field instanceof Byte) {
					pFlag = new byte[1];	pFlag[0] = (Byte)field;
				}
				else pFlag = null;
				// pFlag is optional: if it is absent or of another type, nothing is written and no
				// error is raised.
				if (pFlag != null)
					bs.put(pFlag);
			} catch (Exception e) {
				throw new SydApiException("pFlag 填充错误", -1);
			}
			// 公钥模式
			switch((int) data.get("certificateModel$option")) {
			// The option must be an Integer in data; null or another type throws outside any try,
			// so it is not wrapped in a SydApiException. Values other than 0 and 1 write nothing.
			case 0: bs.put(Util.hexString2Bytes("30")); break;
			case 1: bs.put(Util.hexString2Bytes("31")); break;
			default:
			}

			// 公钥长度
			{
				Object field = null;
					// The public key length comes from the script, not from data; an Integer is
					// padded to four digits (16 gives "0016"), and null or another type writes
					// nothing without error.
					field = script.certificateLen();
				if (field instanceof Integer)
					bs.put(String.format("%04d", field).getBytes());
				else if (field instanceof byte[])
					bs.put((byte[])field);
				else if (field instanceof String)
					bs.put(((String)field).getBytes());
				else if (field instanceof Character) {
					bs.put((byte)(((Character)field) & 0xFF));
				}
				else if (field instanceof Byte) {
					bs.put(((Byte)field).byteValue());
				}
			}

			// 证书序列号
			if (script.certificateSn())
			{
				// The serial number is written only when the script asks for it, and is then
				// required; %d adds no padding, unlike the header.
				try {
					Object field = null;
					byte[] b = null;

						field = data.get("certificateSn");

					if (field instanceof Integer)
						b = String.format("%d", field).getBytes();
					else if (field instanceof byte[])
						b = (byte[])field;
					else if (field instanceof String)
						b = ((String)field).getBytes();
					else if (field instanceof Character) {
						b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
					}
					else if (field instanceof Byte) {
						b = new byte[1];	b[0] = (Byte)field;
					}
					else b = null;

					if (b == null) throw new SydApiException("certificateSn 是必须字段", -1);
					bs.put(b);
				} catch (Exception e) {
					throw new SydApiException("certificateSn 填充错误", -1);
				}
			}

			// 证书 Dn
			if (script.certificateDn())
			{
				// The same rules as the serial number apply: the script decides whether it is
				// written, and once written it is required.
				try {
					Object field = null;
					byte[] b = null;

						field = data.get("certificateDn");

					if (field instanceof Integer)
						b = String.format("%d", field).getBytes();
					else if (field instanceof byte[])
						b = (byte[])field;
					else if (field instanceof String)
						b = ((String)field).getBytes();
					else if (field instanceof Character) {
						b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
					}
					else if (field instanceof Byte) {
						b = new byte[1];	b[0] = (Byte)field;
					}
					else b = null;

					if (b == null) throw new SydApiException("certificateDn 是必须字段", -1);
					bs.put(b);
				} catch (Exception e) {
					throw new SydApiException("certificateDn 填充错误", -1);
				}
			}

			// 密钥长度
			{
				Object field = null;
					// This follows the same rules as the public key length: an Integer is padded
					// to four digits, and null or another type is skipped.
					field = script.keyLen();
				if (field instanceof Integer)
					bs.put(String.format("%04d", field).getBytes());
				else if (field instanceof byte[])
					bs.put((byte[])field);
				else if (field instanceof String)
					bs.put(((String)field).getBytes());
				else if (field instanceof Character) {
					bs.put((byte)(((Character)field) & 0xFF));
				}
				else if (field instanceof Byte) {
					bs.put(((Byte)field).byteValue());
				}
			}

			// 密钥
			try {
				Object field = null;
				byte[] b = null;

					field = data.get("key");

				if (field instanceof Integer)
					b = String.format("%d", field).getBytes();
				else if (field instanceof byte[])
					b = (byte[])field;
				else if (field instanceof String)
					b = ((String)field).getBytes();
				else if (field instanceof Character) {
					b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
				}
				else if (field instanceof Byte) {
					b = new byte[1];	b[0] = (Byte)field;
				}
				else b = null;

				// The key is always required, whatever the script says.
				if (b == null) throw new SydApiException("key 是必须字段", -1);
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("key 填充错误", -1);
			}

			// keyType
			try {
				Object field = null;
				byte[] b = null;

					field = data.get("keyType");

				// Like pFlag, an Integer keyType is written with no padding, but here a missing
				// value is an error.
				if (field instanceof Integer)
					b = String.format("%01d", field).getBytes();
				else if (field instanceof byte[])
					b = (byte[])field;
				else if (field instanceof String)
					b = ((String)field).getBytes();
				else if (field instanceof Character) {
					b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
				}
				else if (field instanceof Byte) {
					b = new byte[1];	b[0] = (Byte)field;
				}
				else b = null;

				if (b == null) throw new SydApiException("keyType 是必须字段", -1);
				bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("keyType 填充错误", -1);
			}

			// 分隔符
			if (script.tailSep())
			{
				// The separator is written only when the script asks for it; tail below is written
				// either way.
				bs.put(Util.hexString2Bytes("3139"));
			}

			// tail
			try {
				Object field = null;
				byte[] b = null;

					field = data.get("tail");

				if (field instanceof Integer)
					b = String.format("%d", field).getBytes();
				else if (field instanceof byte[])
					b = (byte[])field;
				else if (field instanceof String)
					b = ((String)field).getBytes();
				else if (field instanceof Character) {
					b = new byte[1];	b[0] = (byte)(((Character)field) & 0xFF);
				}
				else if (field instanceof Byte) {
					b = new byte[1];	b[0] = (Byte)field;
				}
				else b = null;

				// tail is optional; a missing tail leaves the request ending at keyType or at the
				// separator.
				if (b != null)
					bs.put(b);
			} catch (Exception e) {
				throw new SydApiException("tail 填充错误", -1);
			}
		} // end for 请求数据

		// 为报文总长度赋值
		int len = bs.position() - 2;
		// len excludes the two prefix bytes and is stored big-endian, so a 300-byte body gives
		// 0x01 then 0x2C. The absolute puts leave the position at the end of the packet.
		bs.put(0, (byte)(0xFF & (len / (0x01 << 8))));
		bs.put(1, (byte)(0xFF & (len % (0x01 << 8))));

		// The buffer is returned without a flip, so its position marks the end of the packet.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip expects bb in write mode with its position at the end of the received data, which
		// is how rend leaves its output.
		bb.flip();
		Section node =null;
		ScriptFor6BXF script =  new ScriptFor6BXF();
		SectionWrap  root = new SectionWrap();
		int length = -1;
		// The script gets root and params before parsing, since its length methods are called
		// partway through the parse, while root is still being filled.
		script.set$final(root);
		script.set$packet(params);

// 报文总长度
node = new SectionValue();
	length = 2;
	node.setEn("length");
	byte[] lengthValue = new byte[length];
	((SectionValue)node).setValue(lengthValue);
	// Each bb.get needs that many bytes remaining or throws BufferUnderflowException; the length
	// bytes are stored raw and never checked against the buffer.
	bb.get(lengthValue);
root.add(node); // length

// 报文头
node = new SectionValue();
	length = 8;
	node.setEn("header");
	byte[] headerValue = new byte[length];
	((SectionValue)node).setValue(headerValue);
	bb.get(headerValue);
root.add(node); // header

// 命令码
node = new SectionValue();
	length = 2;
	node.setEn("command");
	byte[] commandValue = new byte[length];
	((SectionValue)node).setValue(commandValue);
	bb.get(commandValue);
root.add(node); // command

// 数据
node = new SectionWrap();
	node.setEn("data");
SectionWrap dataSW = (SectionWrap) node;
root.add(dataSW);
{

	// 返回码
	node = new SectionValue();
		length = 2;
		node.setEn("error");
		((SectionValue)node).setFormat("X");
		byte[] errorValue = new byte[length];
		((SectionValue)node).setValue(errorValue);
		bb.get(errorValue);
	dataSW.add(node); // error
		// Success is either ASCII "00" or two zero bytes; any other code ends the parse, with data
		// holding only error.
		if ('0' == errorValue[0] && '0' == errorValue[1] ||
				(errorValue[0] == 0 && errorValue[1] == 0)) {

			// 加密数据长度
			node = new SectionValue();
				length = 4;
				node.setEn("oDataLen");
				byte[] oDataLenValue = new byte[length];
				((SectionValue)node).setValue(oDataLenValue);
				bb.get(oDataLenValue);
			dataSW.add(node); // oDataLen


			// 加密数据
			node = new SectionValue();
				// The script is asked for this length only after oDataLen has been added to
				// dataSW; a negative result throws NegativeArraySizeException.
				length = script.oDataLen();
				node.setEn("oData");
				byte[] oDataValue = new byte[length];
				((SectionValue)node).setValue(oDataValue);
				bb.get(oDataValue);
			dataSW.add(node); // oData


			// lmk 分隔符
			node = new SectionValue();
				length = 1;
				node.setEn("lmkHead");
				byte[] lmkHeadValue = new byte[length];
				((SectionValue)node).setValue(lmkHeadValue);
				bb.get(lmkHeadValue);
			dataSW.add(node); // lmkHead


			// lmk
			node = new SectionValue();
				// The lmk length also comes from the script, after the one-byte lmkHead has been
				// read.
				length = script.lmkLen();
				node.setEn("lmk");
				byte[] lmkValue = new byte[length];
				((SectionValue)node).setValue(lmkValue);
				bb.get(lmkValue);
			dataSW.add(node); // lmk


			// 密钥校验值
			node = new SectionValue();
				length = 16;
				node.setEn("keyCheck");
				byte[] keyCheckValue = new byte[length];
				((SectionValue)node).setValue(keyCheckValue);
				bb.get(keyCheckValue);
			dataSW.add(node); // keyCheck


			// 密钥机构代码长度
			node = new SectionValue();
				length = 4;
				node.setEn("orgCodeLen");
				byte[] orgCodeLenValue = new byte[length];
				((SectionValue)node).setValue(orgCodeLenValue);
				bb.get(orgCodeLenValue);
			dataSW.add(node); // orgCodeLen


			// 密钥机构代码
			node = new SectionValue();
				// The script is asked for the organisation code length after orgCodeLen is in
				// dataSW.
				length = script.orgCodeLen();
				node.setEn("orgCode");
				byte[] orgCodeValue = new byte[length];
				((SectionValue)node).setValue(orgCodeValue);
				bb.get(orgCodeValue);
			dataSW.add(node); // orgCode


			// 分隔符
			node = new SectionValue();
				length = 1;
			// The separator is read only if a byte is left, so a response that ends at orgCode
			// parses without it.
			if  (bb.remaining() >= length)
			{
				node.setEn("tailSep");
				byte[] tailSepValue = new byte[length];
				((SectionValue)node).setValue(tailSepValue);
				bb.get(tailSepValue);
				dataSW.add(node); // tailSep
			}

			// tail
			node = new SectionValue();
				// tail takes every remaining byte, possibly none, which leaves bb empty.
				length = bb.remaining();
			if  (bb.remaining() >= length)
			{
				node.setEn("tail");
				byte[] tailValue = new byte[length];
				((SectionValue)node).setValue(tailValue);
				bb.get(tailValue);
				dataSW.add(node); // tail
			}
		} // End if <- error
} // End for 数据
	return new Packet(new Protocol(null, null, null,root, ""));
	}

}
