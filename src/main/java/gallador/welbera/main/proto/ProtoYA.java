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

import gallador.welbera.main.script.ScriptForYA;

public class ProtoYA extends ProtoOpt {

	@Override
	public ByteBuffer rend(Map<String, Object> $packet) {
		// The capacity is fixed, so a request longer than 10240 bytes fails with a
		// BufferOverflowException before the length is written back.
		ByteBuffer bb = ByteBuffer.allocate(10240);
		ScriptForYA script = new ScriptForYA();
		script.set$packet($packet);
		// 预留两字节报文长度,最后回填
		bb.put(new byte[2]);
		// header 随机序列号,请求方赋值,应答方复制
		try {
			byte[] $helper = null;
			Object $helper$value = $packet.get("header");
			if ($helper$value instanceof Integer) {
				// An Integer header is zero-padded to 8 digits, so 42 becomes "00000042", matching
				// the 8 bytes parse reads back. String and byte[] values are written as given,
				// with no length check.
				$helper = String.format("%08d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				// A Character keeps only its low 8 bits.
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			if ($helper == null) {
				throw new SydApiException("header 是必须字段", -1);
			} else {
				bb.put($helper);
			}
		} catch (Exception ex) {
			// Any failure in this block lands here, including the required-field throw above, so a
			// missing header is reported with this fill-error message.
			throw new SydApiException("header 填充错误", -1);
		}
		bb.put(Util.hexString2Bytes("5941"));
		// If data is missing, the lookup inside the next block fails and is reported as a mainKey
		// fill error.
		Map<String, Object> $data = (Map<String, Object>) $packet.get("data");
		try {
			byte[] $helper = null;
			Object $helper$value = $data.get("mainKey");
			if ($helper$value instanceof Integer) {
				$helper = String.format("%d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				// String.getBytes uses the platform default charset.
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			if ($helper == null) {
				throw new SydApiException("mainKey 是必须字段", -1);
			} else {
				bb.put($helper);
			}
		} catch (Exception ex) {
			throw new SydApiException("mainKey 填充错误", -1);
		}
		// The value must be a non-null Integer, or the unboxing cast throws. An option outside the
		// listed cases writes nothing.
		switch ((int) $data.get("keyType$option")) {
		case 0:
			bb.put(Util.hexString2Bytes("303130"));
			break;
		case 1:
			bb.put(Util.hexString2Bytes("303033"));
			break;
		}
		try {
			byte[] $helper = null;
			Object $helper$value = $data.get("disperseNum");
			if ($helper$value instanceof Integer) {
				// With %01d, a non-negative number is written with no padding, so 7 becomes "7".
				$helper = String.format("%01d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			if ($helper == null) {
				throw new SydApiException("disperseNum 是必须字段", -1);
			} else {
				bb.put($helper);
			}
		} catch (Exception ex) {
			throw new SydApiException("disperseNum 填充错误", -1);
		}
		try {
			byte[] $helper = null;
			Object $helper$value = $data.get("data1");
			if ($helper$value instanceof Integer) {
				$helper = String.format("%d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			if ($helper == null) {
				throw new SydApiException("data1 是必须字段", -1);
			} else {
				bb.put($helper);
			}
		} catch (Exception ex) {
			throw new SydApiException("data1 填充错误", -1);
		}
		// Options 0 to 5 write a single byte each. Any other value writes nothing.
		switch ((int) $data.get("disperseAlg$option")) {
		case 0:
			bb.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			bb.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			bb.put(Util.hexString2Bytes("33"));
			break;
		case 3:
			bb.put(Util.hexString2Bytes("34"));
			break;
		case 4:
			bb.put(Util.hexString2Bytes("35"));
			break;
		case 5:
			bb.put(Util.hexString2Bytes("36"));
			break;
		}
		switch ((int) $data.get("keyCheckType$option")) {
		case 0:
			bb.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			bb.put(Util.hexString2Bytes("31"));
			break;
		}
		try {
			byte[] $helper = null;
			Object $helper$value = $data.get("businessKey");
			if ($helper$value instanceof Integer) {
				$helper = String.format("%01d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			// businessKey is optional: a missing or unsupported type is skipped rather than
			// rejected.
			if ($helper != null) {
				bb.put($helper);
			}
		} catch (Exception ex) {
			throw new SydApiException("businessKey 填充错误", -1);
		}
		// The script decides whether the separator goes in, even when tail is absent.
		if ((boolean) script.tailSep()) {
			// 分属性分隔符
			bb.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] $helper = null;
			Object $helper$value = $data.get("tail");
			if ($helper$value instanceof Integer) {
				$helper = String.format("%d", $helper$value).getBytes();
			} else if ($helper$value instanceof byte[]) {
				$helper = (byte[]) $helper$value;
			} else if ($helper$value instanceof String) {
				$helper = ((String) $helper$value).getBytes();
			} else if ($helper$value instanceof Character) {
				$helper = new byte[1];
				$helper[0] = (byte) (((char) $helper$value) & 0xFF);
			} else if ($helper$value instanceof Byte) {
				$helper = new byte[1];
				$helper[0] = (byte) $helper$value;
			} else {
				$helper = null;
			}
			if ($helper != null) {
				bb.put($helper);
			}
		} catch (Exception ex) {
			throw new SydApiException("tail 填充错误", -1);
		}
		// The length prefix counts everything after its own two bytes and is written high byte
		// first. For example, 300 bytes of body gives 0x01, 0x2C.
		int len = bb.position() - 2;
		bb.put(0, (byte) (0xFF & (len / 256)));
		bb.put(1, (byte) (0xFF & (len % 256)));
		return bb;
	}

	@Override
	public Packet parse(ByteBuffer bb, Map<String, Object> $packet) {
		// The buffer must come in write mode; flip makes the received bytes readable from the
		// start.
		bb.flip();
		ScriptForYA script = new ScriptForYA();
		SectionWrap $final = new SectionWrap();
		script.set$final($final);
		script.set$packet($packet);
		SectionValue sectionValue = null;
		byte[] $sec$bytes = null;
		/* with section begin */
		sectionValue = new SectionValue();
		// The fields are read in fixed order and sizes. A short response throws a
		// BufferUnderflowException. The received length is stored but does not bound the reads.
		int length = 2; /* 响应长度 */
		sectionValue.setEn("length");
		sectionValue.setValue($sec$bytes = new byte[length]);
		bb.get($sec$bytes);
		$final.add(sectionValue);
		/* with section end */
		/* with section begin */
		sectionValue = new SectionValue();
		length = 8; /* 随机序列号,由请求方赋值,应答方应复制 */
		sectionValue.setEn("header");
		sectionValue.setValue($sec$bytes = new byte[length]);
		bb.get($sec$bytes);
		$final.add(sectionValue);
		/* with section end */
		/* with section begin */
		sectionValue = new SectionValue();
		length = 2;
		sectionValue.setEn("command");
		sectionValue.setValue($sec$bytes = new byte[length]);
		bb.get($sec$bytes);
		$final.add(sectionValue);
		/* with section end */
		/* with section begin */
		SectionWrap $w1 = new SectionWrap();
		$w1.setEn("data");
		$final.add($w1);
		sectionValue = new SectionValue();
		length = 2; /* 错误代码:00-成功,其它失败 */
		sectionValue.setEn("error");
		sectionValue.setFormat("X");
		sectionValue.setValue($sec$bytes = new byte[length]);
		bb.get($sec$bytes);
		$w1.add(sectionValue);
		// Only the two success codes, ASCII "00" or two zero bytes, go on to read lmk and keySign.
		// Any other code leaves data holding just the error field.
		if (0x30 == $sec$bytes[0] && 0x30 == $sec$bytes[1] || $sec$bytes[0] == 0x0 && $sec$bytes[1] == 0x0) {
			sectionValue = new SectionValue();
			length = 33; /* 主机密钥与加密机所用主密钥异或后的密钥 */
			sectionValue.setEn("lmk");
			sectionValue.setValue($sec$bytes = new byte[length]);
			bb.get($sec$bytes);
			$w1.add(sectionValue);
			sectionValue = new SectionValue();
			length = 16; /* 密钥的校验值 */
			sectionValue.setEn("keySign");
			sectionValue.setValue($sec$bytes = new byte[length]);
			bb.get($sec$bytes);
			$w1.add(sectionValue);
		}
		/* with section end */
		return new Packet(new Protocol(null, null, null, $final, ""));
	}

}
