/*
 * Builds and parses one binary request/response exchange. rend writes two placeholder bytes, the
 * header and a fixed two-byte command code, then the fields of the params "data" map in a fixed
 * order. Some fields are optional and some option bytes are gated by a ScriptForCB. It then
 * back-fills a big-endian length prefix. parse reads the reply into a SectionWrap tree: length, an
 * 8-byte header, a 2-byte command and a 2-byte error code. Only on a success code does it go on to
 * read pin length, dPin, dPinType, an optional separator and a tail. Both methods create their own
 * ScriptForCB from the same params map.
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

import gallador.welbera.main.script.ScriptForCB;

/**
 * Declares no fields of its own; each call builds its own buffer, script and result tree.
 */
public class ProtoCB extends ProtoOpt {
	/**
	 * Returns the buffer in write mode, with position just past the last byte written and not
	 * flipped, so the caller must flip it before reading.
	 */
	public ByteBuffer rend(Map<String, Object> params) {

		// Fixed capacity; a message longer than 10240 bytes makes put throw
		// BufferOverflowException, which the try blocks below rethrow as a fill error.
		ByteBuffer bs = ByteBuffer.allocate(10240);

		ScriptForCB script = new ScriptForCB();
		// The script sees the whole params map, so sca(), dca() and tailSep() below can depend on
		// any request field.
		script.set$packet(params);
		// 预留2字节长度
		bs.put(new byte[2]);

		try {
			byte[] header = null;
			// An Integer is zero-padded to 8 digits, for example 42 becomes "00000042". A String
			// uses the platform default charset, a Character keeps only its low 8 bits, and byte[]
			// or Byte are copied as is. A missing value or any other type ends in an exception.
			Object tmpheader =  params.get("header");
			if (tmpheader instanceof Integer){
				header = String.format("%08d", tmpheader).getBytes();
			}else if (tmpheader instanceof byte[]){
				header = (byte[])tmpheader;
			}else if (tmpheader instanceof String){
				header = ((String)tmpheader).getBytes();
			}else if (tmpheader instanceof Character){
				header = new byte[1];
				header[0] = (byte)(((Character)tmpheader) & 0xff);
			}else if (tmpheader instanceof Byte){
				header = new byte[1];
				header[0] = ((Byte)tmpheader);
			}else {
				header = null;
			}
			
			if (header == null) throw new SydApiException("header 是必须字段", -1);
			bs.put(header);
		} catch (Exception e) {
			throw new SydApiException("header 填充错误", -1);
		}
		bs.put(Util.hexString2Bytes("4342")); // 命令

		// data项
		Map<String, Object> data = (Map<String, Object>) params.get("data");

		try {
			byte[] srcKeyType = null;
			Object tmpsrcKeyType =  data.get("srcKeyType");
			if (tmpsrcKeyType instanceof Integer){
				// Integer key types are padded to 3 digits, for example 7 becomes "007".
				srcKeyType = String.format("%03d", tmpsrcKeyType).getBytes();
			}else if (tmpsrcKeyType instanceof byte[]){
				srcKeyType = (byte[])tmpsrcKeyType;
			}else if (tmpsrcKeyType instanceof String){
				srcKeyType = ((String)tmpsrcKeyType).getBytes();
			}else if (tmpsrcKeyType instanceof Character){
				srcKeyType = new byte[1];
				srcKeyType[0] = (byte)(((Character)tmpsrcKeyType) & 0xff);
			}else if (tmpsrcKeyType instanceof Byte){
				srcKeyType = new byte[1];
				srcKeyType[0] = ((Byte)tmpsrcKeyType);
			}else {
				srcKeyType = null;
			}
			
			if (srcKeyType == null) throw new SydApiException("srcKeyType 是必须字段", -1);
			bs.put(srcKeyType);
		} catch (Exception e) {
			throw new SydApiException("srcKeyType 填充错误", -1);
		}

		try {
			byte[] desKeyType = null;
			Object tmpdesKeyType =  data.get("desKeyType");
			if (tmpdesKeyType instanceof Integer){
				desKeyType = String.format("%03d", tmpdesKeyType).getBytes();
			}else if (tmpdesKeyType instanceof byte[]){
				desKeyType = (byte[])tmpdesKeyType;
			}else if (tmpdesKeyType instanceof String){
				desKeyType = ((String)tmpdesKeyType).getBytes();
			}else if (tmpdesKeyType instanceof Character){
				desKeyType = new byte[1];
				desKeyType[0] = (byte)(((Character)tmpdesKeyType) & 0xff);
			}else if (tmpdesKeyType instanceof Byte){
				desKeyType = new byte[1];
				desKeyType[0] = ((Byte)tmpdesKeyType);
			}else {
				desKeyType = null;
			}
			
			if (desKeyType == null) throw new SydApiException("desKeyType 是必须字段", -1);
			bs.put(desKeyType);
		} catch (Exception e) {
			throw new SydApiException("desKeyType 填充错误", -1);
		}

		try {
			byte[] srcKey = null;
			Object tmpsrcKey =  data.get("srcKey");
			if (tmpsrcKey instanceof Integer){
				// Unlike the type fields, an Integer key is written with no padding, so its width
				// depends on the value.
				srcKey = String.format("%d", tmpsrcKey).getBytes();
			}else if (tmpsrcKey instanceof byte[]){
				srcKey = (byte[])tmpsrcKey;
			}else if (tmpsrcKey instanceof String){
				srcKey = ((String)tmpsrcKey).getBytes();
			}else if (tmpsrcKey instanceof Character){
				srcKey = new byte[1];
				srcKey[0] = (byte)(((Character)tmpsrcKey) & 0xff);
			}else if (tmpsrcKey instanceof Byte){
				srcKey = new byte[1];
				srcKey[0] = ((Byte)tmpsrcKey);
			}else {
				srcKey = null;
			}
			
			if (srcKey == null) throw new SydApiException("srcKey 是必须字段", -1);
			bs.put(srcKey);
		} catch (Exception e) {
			throw new SydApiException("srcKey 填充错误", -1);
		}

		try {
			byte[] desKey = null;
			Object tmpdesKey =  data.get("desKey");
			if (tmpdesKey instanceof Integer){
				desKey = String.format("%d", tmpdesKey).getBytes();
			}else if (tmpdesKey instanceof byte[]){
				desKey = (byte[])tmpdesKey;
			}else if (tmpdesKey instanceof String){
				desKey = ((String)tmpdesKey).getBytes();
			}else if (tmpdesKey instanceof Character){
				desKey = new byte[1];
				desKey[0] = (byte)(((Character)tmpdesKey) & 0xff);
			}else if (tmpdesKey instanceof Byte){
				desKey = new byte[1];
				desKey[0] = ((Byte)tmpdesKey);
			}else {
				desKey = null;
			}
			
			if (desKey == null) throw new SydApiException("desKey 是必须字段", -1);
			bs.put(desKey);
		} catch (Exception e) {
			throw new SydApiException("desKey 填充错误", -1);
		}

		try {
			byte[] algorithmKey = null;
			Object tmpalgorithmKey =  data.get("algorithmKey");
			// This field is optional: when it is missing or of an unhandled type, nothing is
			// written and the next field follows directly.
			if (tmpalgorithmKey instanceof Integer){
				algorithmKey = String.format("%01d", tmpalgorithmKey).getBytes();
			}else if (tmpalgorithmKey instanceof byte[]){
				algorithmKey = (byte[])tmpalgorithmKey;
			}else if (tmpalgorithmKey instanceof String){
				algorithmKey = ((String)tmpalgorithmKey).getBytes();
			}else if (tmpalgorithmKey instanceof Character){
				algorithmKey = new byte[1];
				algorithmKey[0] = (byte)(((Character)tmpalgorithmKey) & 0xff);
			}else if (tmpalgorithmKey instanceof Byte){
				algorithmKey = new byte[1];
				algorithmKey[0] = ((Byte)tmpalgorithmKey);
			}else {
				algorithmKey = null;
			}
			
			if (algorithmKey != null)
			bs.put(algorithmKey);
		} catch (Exception e) {
			throw new SydApiException("algorithmKey 填充错误", -1);
		}

		// The option value must be an Integer. When sca() is true and the key is missing, unboxing
		// throws NullPointerException outside any try block. Values other than 0 and 1 write no
		// byte at all.
		if (script.sca()) {
			switch (((Integer)data.get("sca$option"))){
				case 0:
					bs.put(Util.hexString2Bytes("31"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("32"));
					break;

			}

		}
		// Same rule as the sca option, gated by dca() and read from "dca$option".
		if (script.dca()) {
			switch (((Integer)data.get("dca$option"))){
				case 0:
					bs.put(Util.hexString2Bytes("31"));
					break;
				case 1:
					bs.put(Util.hexString2Bytes("32"));
					break;

			}

		}
		// Required, and written with no padding or length prefix, so the receiver must know its
		// width.
		try {
			byte[] sPin = null;
			Object tmpsPin =  data.get("sPin");
			if (tmpsPin instanceof Integer){
				sPin = String.format("%d", tmpsPin).getBytes();
			}else if (tmpsPin instanceof byte[]){
				sPin = (byte[])tmpsPin;
			}else if (tmpsPin instanceof String){
				sPin = ((String)tmpsPin).getBytes();
			}else if (tmpsPin instanceof Character){
				sPin = new byte[1];
				sPin[0] = (byte)(((Character)tmpsPin) & 0xff);
			}else if (tmpsPin instanceof Byte){
				sPin = new byte[1];
				sPin[0] = ((Byte)tmpsPin);
			}else {
				sPin = null;
			}
			
			if (sPin == null) throw new SydApiException("sPin 是必须字段", -1);
			bs.put(sPin);
		} catch (Exception e) {
			throw new SydApiException("sPin 填充错误", -1);
		}

		// This option is not gated by the script, so "sPinType$option" must always be present as
		// an Integer. Values 0 to 5 each write a distinct two-byte code, and any other value
		// writes nothing.
		switch (((Integer)data.get("sPinType$option"))){
			case 0:
				bs.put(Util.hexString2Bytes("3031"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("3032"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("3033"));
				break;
			case 3:
				bs.put(Util.hexString2Bytes("3034"));
				break;
			case 4:
				bs.put(Util.hexString2Bytes("3035"));
				break;
			case 5:
				bs.put(Util.hexString2Bytes("3036"));
				break;

		}
		// The same mapping as sPinType, read from "dPinType$option" and also always required.
		switch (((Integer)data.get("dPinType$option"))){
			case 0:
				bs.put(Util.hexString2Bytes("3031"));
				break;
			case 1:
				bs.put(Util.hexString2Bytes("3032"));
				break;
			case 2:
				bs.put(Util.hexString2Bytes("3033"));
				break;
			case 3:
				bs.put(Util.hexString2Bytes("3034"));
				break;
			case 4:
				bs.put(Util.hexString2Bytes("3035"));
				break;
			case 5:
				bs.put(Util.hexString2Bytes("3036"));
				break;

		}
		try {
			byte[] primaryAccount = null;
			Object tmpprimaryAccount =  data.get("primaryAccount");
			if (tmpprimaryAccount instanceof Integer){
				// An Integer account is padded to 12 digits, for example 123 becomes
				// "000000000123".
				primaryAccount = String.format("%012d", tmpprimaryAccount).getBytes();
			}else if (tmpprimaryAccount instanceof byte[]){
				primaryAccount = (byte[])tmpprimaryAccount;
			}else if (tmpprimaryAccount instanceof String){
				primaryAccount = ((String)tmpprimaryAccount).getBytes();
			}else if (tmpprimaryAccount instanceof Character){
				primaryAccount = new byte[1];
				primaryAccount[0] = (byte)(((Character)tmpprimaryAccount) & 0xff);
			}else if (tmpprimaryAccount instanceof Byte){
				primaryAccount = new byte[1];
				primaryAccount[0] = ((Byte)tmpprimaryAccount);
			}else {
				primaryAccount = null;
			}
			
			if (primaryAccount == null) throw new SydApiException("primaryAccount 是必须字段", -1);
			bs.put(primaryAccount);
		} catch (Exception e) {
			throw new SydApiException("primaryAccount 填充错误", -1);
		}

		try {
			byte[] businessKey = null;
			Object tmpbusinessKey =  data.get("businessKey");
			if (tmpbusinessKey instanceof Integer){
				// Optional like algorithmKey; it is omitted entirely when absent.
				businessKey = String.format("%01d", tmpbusinessKey).getBytes();
			}else if (tmpbusinessKey instanceof byte[]){
				businessKey = (byte[])tmpbusinessKey;
			}else if (tmpbusinessKey instanceof String){
				businessKey = ((String)tmpbusinessKey).getBytes();
			}else if (tmpbusinessKey instanceof Character){
				businessKey = new byte[1];
				businessKey[0] = (byte)(((Character)tmpbusinessKey) & 0xff);
			}else if (tmpbusinessKey instanceof Byte){
				businessKey = new byte[1];
				businessKey[0] = ((Byte)tmpbusinessKey);
			}else {
				businessKey = null;
			}
			
			if (businessKey != null)
			bs.put(businessKey);
		} catch (Exception e) {
			throw new SydApiException("businessKey 填充错误", -1);
		}

		// The two-byte separator is written only when the script asks for it, regardless of
		// whether a tail follows.
		if (script.tailSep()) {
			bs.put(Util.hexString2Bytes("3139"));

		}
		// Optional trailing bytes, written last so they end the message.
		try {
			byte[] tail = null;
			Object tmptail =  data.get("tail");
			if (tmptail instanceof Integer){
				tail = String.format("%d", tmptail).getBytes();
			}else if (tmptail instanceof byte[]){
				tail = (byte[])tmptail;
			}else if (tmptail instanceof String){
				tail = ((String)tmptail).getBytes();
			}else if (tmptail instanceof Character){
				tail = new byte[1];
				tail[0] = (byte)(((Character)tmptail) & 0xff);
			}else if (tmptail instanceof Byte){
				tail = new byte[1];
				tail[0] = ((Byte)tmptail);
			}else {
				tail = null;
			}
			
			if (tail != null)
			bs.put(tail);
		} catch (Exception e) {
			throw new SydApiException("tail 填充错误", -1);
		}

		{ // 写报文长度
			// The length counts everything after the 2-byte prefix. For example, position 40 gives
			// len 38, stored as bytes 0x00 and 0x26. The 10240-byte capacity keeps len well under
			// 65536.
			int len = bs.position() - 2;
			bs.put(0, (byte) ((0xff & (len / 256))));
			bs.put(1, (byte) ((0xff & (len % 256))));
		}
		return bs;
	}

	/**
	 * Flips bb first, so the caller must pass the buffer still in write mode, with position at the
	 * end of the received data. Reading past the limit throws BufferUnderflowException.
	 */
	public com.welbera.proto.Packet parse(ByteBuffer bb, Map<String, Object> params) {
		bb.flip();
		ScriptForCB script = new ScriptForCB();
		SectionWrap root = new SectionWrap();
		// The script holds the result tree and the request params; dcaLen() is consulted only
		// after error and pinLen are in the tree.
		script.set$final(root);
		script.set$packet(params);
		// 第1项：length
		SectionValue lengthSV = new SectionValue();
		// The length prefix is stored but not used to bound the reads that follow.
		int lengthLen = 2;
		lengthSV.setEn("length");
		byte[] lengthB = new byte[lengthLen];
		lengthSV.setValue(lengthB);
		bb.get(lengthB);
		root.add(lengthSV);

		// 第2项：header
		SectionValue headerSV = new SectionValue();
		int headerLen = 8;
		headerSV.setEn("header");
		byte[] headerB = new byte[headerLen];
		headerSV.setValue(headerB);
		bb.get(headerB);
		root.add(headerSV);

		// 第3项：command
		SectionValue commandSV = new SectionValue();
		int commandLen = 2;
		commandSV.setEn("command");
		byte[] commandB = new byte[commandLen];
		commandSV.setValue(commandB);
		bb.get(commandB);
		root.add(commandSV);

		// 第4项：data
		SectionWrap dataSW = new SectionWrap();
		dataSW.setEn("data");
		root.add(dataSW);

		// 第5项：error
		SectionValue errorSV = new SectionValue();
		int errorLen = 2;
		errorSV.setEn("error");
		errorSV.setFormat("X");
		byte[] errorB = new byte[errorLen];
		errorSV.setValue(errorB);
		bb.get(errorB);
		dataSW.add(errorSV);
		// Success means both error bytes are ASCII '0' (48) or both are zero. Any other pair skips
		// the remaining fields.
		if ((48 == errorB[0] && 48 == errorB[1]) || (errorB[0] == 0 && errorB[1] == 0) ) {

			// 第6项：pinLen
			SectionValue pinLenSV = new SectionValue();
			int pinLenLen = 2;
			pinLenSV.setEn("pinLen");
			byte[] pinLenB = new byte[pinLenLen];
			pinLenSV.setValue(pinLenB);
			bb.get(pinLenB);
			dataSW.add(pinLenSV);

			// 第7项：dPin
			SectionValue dPinSV = new SectionValue();
			// The dPin width comes from the script rather than from the pinLen bytes just read.
			int dPinLen = script.dcaLen();
			dPinSV.setEn("dPin");
			byte[] dPinB = new byte[dPinLen];
			dPinSV.setValue(dPinB);
			bb.get(dPinB);
			dataSW.add(dPinSV);

			// 第8项：dPinType
			SectionValue dPinTypeSV = new SectionValue();
			int dPinTypeLen = 2;
			dPinTypeSV.setEn("dPinType");
			byte[] dPinTypeB = new byte[dPinTypeLen];
			dPinTypeSV.setValue(dPinTypeB);
			bb.get(dPinTypeB);
			dataSW.add(dPinTypeSV);

			// 第9项：tailSep
			SectionValue tailSepSV = new SectionValue();
			// Whatever single byte follows dPinType is taken as the separator; its value is not
			// checked.
			int tailSepLen = 1;
			if (bb.remaining() >= tailSepLen) {
				tailSepSV.setEn("tailSep");
				byte[] tailSepB = new byte[tailSepLen];
				tailSepSV.setValue(tailSepB);
				bb.get(tailSepB);
				dataSW.add(tailSepSV);
			}
			// 第10项：tail
			SectionValue tailSV = new SectionValue();
			int tailLen = bb.remaining();
			// The tail takes all bytes left after the separator, and is empty when none are left.
			if (bb.remaining() >= tailLen) {
				tailSV.setEn("tail");
				byte[] tailB = new byte[tailLen];
				tailSV.setValue(tailB);
				bb.get(tailB);
				dataSW.add(tailSV);
			}
			// On success, the data node holds error, pinLen, dPin, dPinType and, when bytes
			// remained, tailSep and tail.
			return new Packet(new Protocol(null, null, null, root, ""));
		} else {
			// On failure the data node holds only error, and any remaining bytes are left unread
			// in bb.
			return new Packet(new Protocol(null, null, null, root, ""));
		}
	}
}
