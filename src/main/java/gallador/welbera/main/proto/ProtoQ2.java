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

import gallador.welbera.main.script.ScriptForQ2;

/**
 * Builds and parses the Q2 message: a two-byte length, header, command, then the data fields in
 * fixed order.
 */
public class ProtoQ2 extends ProtoOpt {

	public ByteBuffer rend(Map<String, Object> $packet) {
		// The buffer is fixed at 10240 bytes. A put past that throws BufferOverflowException;
		// inside the try blocks it becomes the field's 填充错误 error, but elsewhere it propagates.
		ByteBuffer $res = ByteBuffer.allocate(10240);
		ScriptForQ2 $script = new ScriptForQ2();
		$script.set$packet($packet);
		//length placeholder, filled in at the end
		$res.put(new byte[2]);

		// header
		try {
			byte[] $b = null;
			Object $obj = $packet.get("header");
			if ($obj instanceof Integer) {
				// An Integer header is zero-padded to 8 digits, so 42 becomes "00000042". This
				// matches the 8 bytes that parse reads back.
				$b = String.format("%08d", $obj).getBytes();
			} else if ($obj instanceof byte[]) {
				$b = (byte[]) $obj;
			} else if ($obj instanceof String) {
				$b = ((String) $obj).getBytes();
			} else if ($obj instanceof Character) {
				$b = new byte[1];
				// Only the low 8 bits of a Character are kept.
				$b[0] = (byte) (((Character) $obj) & 0xff);
			} else if ($obj instanceof Byte) {
				$b = new byte[1];
				$b[0] = (Byte) $obj;
			} else {
				$b = null;
			}
			// This exception is thrown inside the try, so the catch below replaces it and callers
			// only see "header 填充错误".
			if ($b == null) {
				throw new SydApiException("header 是必须字段", -1);
			}
			$res.put($b);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}

		//command
		$res.put(Util.hexString2Bytes("5132"));

		// If "data" is absent, the first $data.get below throws NullPointerException.
		@SuppressWarnings("unchecked")
		Map<String, Object> $data = (Map<String, Object>) $packet.get("data");
		
		//alg.option
		switch ((Integer) $data.get("alg$option")) {
		case 0:
			$res.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			$res.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			$res.put(Util.hexString2Bytes("33"));
			break;
		case 3:
			$res.put(Util.hexString2Bytes("34"));
			break;
		case 4:
			$res.put(Util.hexString2Bytes("35"));
			break;
		case 5:
			$res.put(Util.hexString2Bytes("36"));
			break;
		}

		//roundModel.option
		switch ((Integer) $data.get("roundModel$option")) {
		case 0:
			$res.put(Util.hexString2Bytes("31"));
			break;
		case 1:
			$res.put(Util.hexString2Bytes("32"));
			break;
		case 2:
			$res.put(Util.hexString2Bytes("33"));
			break;
		case 3:
			$res.put(Util.hexString2Bytes("34"));
			break;
		}

		//fullMode.option
		switch ((Integer) $data.get("fullMode$option")) {
		case 0:
			$res.put(Util.hexString2Bytes("30"));
			break;
		case 1:
			$res.put(Util.hexString2Bytes("31"));
			break;
		case 2:
			$res.put(Util.hexString2Bytes("32"));
			break;
		}

		// DEK
		try {
			byte[] $b = null;
			Object $obj = $data.get("DEK");
			if ($obj instanceof Integer) {
				// An Integer is written without padding, so its width depends on the value.
				$b = String.format("%d", $obj).getBytes();
			} else if ($obj instanceof byte[]) {
				$b = (byte[]) $obj;
			} else if ($obj instanceof String) {
				$b = ((String) $obj).getBytes();
			} else if ($obj instanceof Character) {
				$b = new byte[1];
				$b[0] = (byte) (((Character) $obj) & 0xff);
			} else if ($obj instanceof Byte) {
				$b = new byte[1];
				$b[0] = (Byte) $obj;
			} else {
				$b = null;
			}
			if ($b == null) {
				throw new SydApiException("DEK 是必须字段", -1);
			}
			$res.put($b);
		} catch (Exception e) {
			throw new SydApiException("DEK 填充错误", -1);
		}

		// businessKey
		try {
			byte[] $b = null;
			Object $obj = $data.get("businessKey");
			if ($obj instanceof Integer) {
				// %01d pads nothing; it behaves like %d.
				$b = String.format("%01d", $obj).getBytes();
			} else if ($obj instanceof byte[]) {
				$b = (byte[]) $obj;
			} else if ($obj instanceof String) {
				$b = ((String) $obj).getBytes();
			} else if ($obj instanceof Character) {
				$b = new byte[1];
				$b[0] = (byte) (((Character) $obj) & 0xff);
			} else if ($obj instanceof Byte) {
				$b = new byte[1];
				$b[0] = (Byte) $obj;
			} else {
				$b = null;
			}
			// businessKey is optional: a missing or unsupported value writes zero bytes and raises
			// no error.
			if ($b != null) {
				$res.put($b);
			}
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}

		//data.len
		Object $data$len = $script.dataLen();
		// An Integer length is written as 4 digits, so 16 becomes "0016". Other types fall through
		// and write nothing.
		if ($data$len instanceof Integer) {
			$res.put(String.format("%04d", $data$len).getBytes());
		} else if ($data$len instanceof byte[]) {
			$res.put((byte[]) $data$len);
		} else if ($data$len instanceof String) {
			$res.put(((String) $data$len).getBytes());
		} else if ($data$len instanceof Character) {
			$res.put((byte) (((Character) $data$len) & 0xff));
		} else if ($data$len instanceof Byte) {
			$res.put((Byte) $data$len);
		}

		// infoData
		try {
			byte[] $b = null;
			Object $obj = $data.get("infoData");
			if ($obj instanceof Integer) {
				$b = String.format("%d", $obj).getBytes();
			} else if ($obj instanceof byte[]) {
				$b = (byte[]) $obj;
			} else if ($obj instanceof String) {
				$b = ((String) $obj).getBytes();
			} else if ($obj instanceof Character) {
				$b = new byte[1];
				$b[0] = (byte) (((Character) $obj) & 0xff);
			} else if ($obj instanceof Byte) {
				$b = new byte[1];
				$b[0] = (Byte) $obj;
			} else {
				$b = null;
			}
			if ($b == null) {
				throw new SydApiException("infoData 是必须字段", -1);
			}
			$res.put($b);
		} catch (Exception e) {
			throw new SydApiException("infoData 填充错误", -1);
		}

		// Unboxing throws NullPointerException if the script returns null.
		if ((Boolean) $script.vectorLength()) {
			//vector.len
			Object $vector$len = $script.vectorLen();
			// An Integer is written as 2 digits, so 8 becomes "08".
			if ($vector$len instanceof Integer) {
				$res.put(String.format("%02d", $vector$len).getBytes());
			} else if ($vector$len instanceof byte[]) {
				$res.put((byte[]) $vector$len);
			} else if ($vector$len instanceof String) {
				$res.put(((String) $vector$len).getBytes());
			} else if ($vector$len instanceof Character) {
				$res.put((byte) (((Character) $vector$len) & 0xff));
			} else if ($vector$len instanceof Byte) {
				$res.put((Byte) $vector$len);
			}
		}
		if ((Boolean) $script.vector()) {
			// vector
			try {
				byte[] $b = null;
				Object $obj = $data.get("vector");
				if ($obj instanceof Integer) {
					$b = String.format("%d", $obj).getBytes();
				} else if ($obj instanceof byte[]) {
					$b = (byte[]) $obj;
				} else if ($obj instanceof String) {
					$b = ((String) $obj).getBytes();
				} else if ($obj instanceof Character) {
					$b = new byte[1];
					$b[0] = (byte) (((Character) $obj) & 0xff);
				} else if ($obj instanceof Byte) {
					$b = new byte[1];
					$b[0] = (Byte) $obj;
				} else {
					$b = null;
				}
				if ($b == null) {
					throw new SydApiException("vector 是必须字段", -1);
				}
				$res.put($b);
			} catch (Exception e) {
				throw new SydApiException("vector 填充错误", -1);
			}
		}
		// When this is set, ASCII "19" is written before the optional tail.
		if ((Boolean) $script.tailSep()) {
			//tail.sep
			$res.put(Util.hexString2Bytes("3139"));
		}
		try {
			byte[] $b = null;
			Object $obj = $data.get("tail");
			if ($obj instanceof Integer) {
				$b = String.format("%d", $obj).getBytes();
			} else if ($obj instanceof byte[]) {
				$b = (byte[]) $obj;
			} else if ($obj instanceof String) {
				$b = ((String) $obj).getBytes();
			} else if ($obj instanceof Character) {
				$b = new byte[1];
				$b[0] = (byte) (((Character) $obj) & 0xff);
			} else if ($obj instanceof Byte) {
				$b = new byte[1];
				$b[0] = (Byte) $obj;
			} else {
				$b = null;
			}
			if ($b != null) {
				$res.put($b);
			}
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		// 填充 length
		int $len = $res.position() - 2;
		// Absolute puts leave the position at the end of the written bytes.
		$res.put(0, (byte) (0xFF & ($len / 256)));
		$res.put(1, (byte) (0xFF & ($len % 256)));

		return $res;
	}

	@Override
	public Packet parse(ByteBuffer $packet, Map<String, Object> $final$constant) {
		// Expects a buffer still in write mode. flip makes the bytes written so far readable from
		// index 0.
		$packet.flip();
		ScriptForQ2 $script = new ScriptForQ2();
		SectionWrap $root = new SectionWrap();
		$script.set$final($root);
		$script.set$packet($final$constant);
		SectionValue $section = null;
		//length
		$section = new SectionValue();
		$section.setEn("length");
		byte[] $b = new byte[2];
		$section.setValue($b);
		// Throws BufferUnderflowException if fewer bytes remain than the field needs.
		$packet.get($b);
		$root.add($section);

		//header
		$section = new SectionValue();
		$section.setEn("header");
		$b = new byte[8];
		$section.setValue($b);
		$packet.get($b);
		$root.add($section);

		//command
		$section = new SectionValue();
		$section.setEn("command");
		$b = new byte[2];
		$section.setValue($b);
		$packet.get($b);
		$root.add($section);

		//data
		SectionWrap $data = new SectionWrap();
		$data.setEn("data");
		$root.add($data);

		//error
		$section = new SectionValue();
		$section.setEn("error");
		$section.setFormat("X");
		$b = new byte[2];
		$section.setValue($b);
		$packet.get($b);
		//error
		SectionWrap $parent = $data;
		$parent.add($section);

		// The success code is either ASCII "00" or two zero bytes. Any other code returns only
		// length, header, command and error.
		if(('0' == $b[0] && '0' == $b[1]) || ($b[0] == 0 && $b[1] == 0)) {
			//dataLength
			$section = new SectionValue();
			$section.setEn("dataLength");
			$b = new byte[4];
			$section.setValue($b);
			$packet.get($b);
			//dataLength
			$parent = $data;
			$parent.add($section);
			//infoData
			$section = new SectionValue();
			// dataLength is already added to $root, which the script was given through set$final.
			// The result must be an Integer.
			Object $v = $script.resDataLen();
			$section.setEn("infoData");
			$b = new byte[(Integer) $v];
			$section.setValue($b);
			$packet.get($b);
			//infoData
			$parent = $data;
			$parent.add($section);
			//tailSep
			$section = new SectionValue();
			int $size = 1;
			// tailSep is read only if at least one byte remains.
			if ($packet.remaining() >= $size) {
				$section.setEn("tailSep");
				$b = new byte[1];
				$section.setValue($b);
				$packet.get($b);
				//tailSep
				$parent = $data;
				$parent.add($section);
			}
			//tail
			$size = $packet.remaining();
			// The tail takes every byte that remains, so this check always passes and tail may be
			// an empty array.
			if ($packet.remaining() >= $size) {
				$section = new SectionValue();
				$section.setEn("tail");
				$b = new byte[$size];
				$section.setValue($b);
				$packet.get($b);
				//tail
				$parent = $data;
				$parent.add($section);
			}
			return new Packet(new Protocol(null, null, null, $root, ""));
		}
		return new Packet(new Protocol(null, null, null, $root, ""));
	}

}
