/*
 * Builds and reads the QP message. rend writes a two-byte length slot, then the header from
 * params, the fixed command bytes, and the privateKeyTag from the params "data" map. It then fills
 * the slot with the number of bytes written after it. parse flips the buffer it is given and reads
 * length, header and command into a root SectionWrap, then a "data" wrap holding a two-byte error
 * code. Only when that code is "00" or two zero bytes does it go on to read privateLen, a
 * privateKey sized by script.privateLen(), an optional one-byte separator, and a tail of whatever
 * bytes are left.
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

import gallador.welbera.main.script.ScriptForQP;

@SuppressWarnings(value = {"serial", "unused"})
public class ProtoQP extends ProtoOpt {
	@Override
	public ByteBuffer rend(Map<String, Object> params) {
		ByteBuffer bs = ByteBuffer.allocate(10 * 1024);
		
		ScriptForQP script = new ScriptForQP();
		script.set$packet(params);
		int len; // 长度

		// 占位符，用以指明整个包的长度，在全部节点解析完成后被替换成计算后的包长度
		bs.put(new byte[2]);

		// 写数据
		// header
		// 格式说明：RAXM
		// 数据类型：全部采用可见字形字符串
		// 字节长度：定长
		// 字节长度：8
		try {
			byte[] header=null;
			// Each accepted type is turned into bytes in its own way. An Integer is zero-padded to
			// eight digits, so 42 gives "00000042". A byte[] goes in as is, and a String uses the
			// platform default charset. A Character or Byte gives a single byte, and a Character
			// keeps only its low eight bits.
			if(params.get("header") instanceof Integer) {
				header=String.format("%08d", params.get("header")).getBytes();
			}else if(params.get("header") instanceof byte[]) {
				header=(byte[])params.get("header");
			}else if(params.get("header") instanceof String) {
				header=((String)params.get("header")).getBytes();
			}else if(params.get("header") instanceof Character) {
				header=new byte[1];
				header[0]=(byte) (0xff & ((Character)params.get("header")));
			}else if(params.get("header") instanceof Byte) {
				header=new byte[1];
				header[0]=((Byte)params.get("header"));
			}else {
				header=null;
			}
			if(header==null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			bs.put(header);
		} catch(Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}


		// command
		bs.put(Util.hexString2Bytes("5150"));//QP
		// 格式说明：QP
		// 数据类型：全部采用可见字形字符串
		// 字节长度：定长
		// 字节长度：2
		

		// data
		// privateKeyTag
		// 格式说明：根据协议填充相应内容
		// 数据类型：可变数据类型（字符串，整数，或者字节序列），由业务参数传递
		Map<String, Object> data = (Map<String, Object>) params.get("data");
		try {
			byte[] privateKeyTag=null;
			if(data.get("privateKeyTag") instanceof Integer) {
				// An Integer tag is zero-padded to 27 digits, so 7 becomes 26 zeros followed by 7;
				// the other types follow the same rules as header.
				privateKeyTag=String.format("%027d",data.get("privateKeyTag")).getBytes();
			}else if(data.get("privateKeyTag") instanceof byte[]) {
				privateKeyTag=(byte[])data.get("privateKeyTag");
			}else if(data.get("privateKeyTag") instanceof String) {
				privateKeyTag=((String)data.get("privateKeyTag")).getBytes();
			}else if(data.get("privateKeyTag") instanceof Character) {
				privateKeyTag=new byte[1];
				privateKeyTag[0]=(byte) (0xff & ((Character)data.get("privateKeyTag")));
			}else if(data.get("privateKeyTag") instanceof Byte) {
				privateKeyTag=new byte[1];
				privateKeyTag[0]=((Byte)data.get("privateKeyTag"));
			}else {
				privateKeyTag=null;
			}
			if(privateKeyTag==null) {
				throw new SydApiException("privateKeyTag 是必须字段", -1);
			}
			bs.put(privateKeyTag);
		} catch(Exception e) {
			throw new SydApiException("privateKeyTag 填充错误", -1);
		}
	

		// 用包长度覆盖占位串
		len = bs.position() - 2;
		// len counts every byte after the two-byte slot and is written big-endian with absolute
		// puts, which leave the position unchanged. For example, an 8-byte header, 2 command bytes
		// and a 27-byte tag give 37, stored as 0x00 0x25.
		bs.put(0, (byte) (0xff & (len / 256)));
		bs.put(1, (byte) (0xff & (len % 256)));

		// The buffer comes back unflipped, with its position just past the tag, so a reader must
		// flip it before reading.
		return bs;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> params) {
		// flip makes the current position the limit, so bb must arrive as it was after the bytes
		// were written, not already flipped. Each get below throws BufferUnderflowException if
		// fewer bytes remain than it asks for.
		bb.flip();
		ScriptForQP script = new ScriptForQP();
		SectionWrap root = new SectionWrap();
		script.set$final(root);
		script.set$packet(params);
		// length
		// 字节长度：2
		// 解析出来的值是否全部为数字：是
		SectionValue lengthSV = new SectionValue();
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);

		// header
		// 字节长度：8
		// 解析出来的值是否全部为数字：是
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);

		// command
		// 字节长度：2
		// 解析出来的值是否全部为数字：是
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);

		// data
		// 字节长度：可变长度
		// 解析出来的值是否全部为数字：否
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);

		// error
		// 字节长度：2
		// 解析出来的值是否全部为数字：是
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);

		// 48 is ASCII '0', so the key fields are read only for an error of "00" or of two zero
		// bytes. An error such as "01" goes to the early return, with only error inside data.
		if(48 == errorB[0] && 48 == errorB[1] ||
		   (errorB[0] == 0 && errorB[1] == 0)) // 根据不同的错误信息变换报文的格式
		{
			// privateLen
			// 字节长度：4
			// 解析出来的值是否全部为数字：是
			SectionValue privateLenSV = new SectionValue();
			int privateLenLen = 4;
			privateLenSV.setEn("privateLen");
			byte[] privateLenB = new byte[privateLenLen];
			privateLenSV.setValue(privateLenB);
			bb.get(privateLenB);
			dataSW.add(privateLenSV);

			// privateKey
			// 字节长度：动态长度（动态表达式：privateLen()）
			// 解析出来的值是否全部为数字：否
			SectionValue privateKeySV = new SectionValue();
			// This call comes only after privateLenSV has been added to dataSW, under the root
			// given to set$final, so its four bytes have already been read from bb.
			int privateKeyLen = script.privateLen();
			privateKeySV.setEn("privateKey");
			byte[] privateKeyB = new byte[privateKeyLen];
			privateKeySV.setValue(privateKeyB);
			bb.get(privateKeyB);
			dataSW.add(privateKeySV);

			// tailSep
			// 字节长度：1
			// 解析出来的值是否全部为数字：否
			SectionValue tailSepSV = new SectionValue();
			int tailSepLen = 1;
			// The separator is optional: when no byte is left, it is neither read nor added.
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}

			// tail
			// 字节长度：动态长度（动态表达式：bb.remaining()）
			// 解析出来的值是否全部为数字：否
			SectionValue tailSV = new SectionValue();
			int tailLen = bb.remaining();
			// Always true, as the tail takes every byte left, so a tail section is always added.
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
		}else {
			// Both returns build the same Packet from root; they differ only in how much of the
			// tree has been filled.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
		return new Packet(new Protocol(null, null, null, root, ""));
	}
}
