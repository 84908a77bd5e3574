/*
 * Builds the device's encryption/decryption command and splits it into wire packets. The setters
 * store each enum choice as its ordinal, along with the key, IV, padding settings and message.
 * setIv checks the round and algorithm already stored, so those must be set first. toSendPack cuts
 * the message into 2048-byte chunks and copies the settings into a fresh packet per chunk through
 * clone. It marks each chunk's position and serialises it through toSubPack and the base class's
 * setData and pack, appending all results to one buffer.
 */
package com.welbera.trans.pkg;

import com.welbera.SydApiException;
import com.welbera.proto.Util;
import com.welbera.trans.AlgorithmType;
import com.welbera.trans.CMD;
import com.welbera.trans.DataType;
import com.welbera.trans.FullEndType;
import com.welbera.trans.FullMode;
import com.welbera.trans.KeyType;
import com.welbera.trans.PackType;
import com.welbera.trans.PacketSN;
import com.welbera.trans.RoundType;

import java.nio.ByteBuffer;

/**
 * 数据加解密指令
 */
public class DataEncryptDecryptPacket extends Packet {

	/**
	 * 包类型
	 */
	private int packType;

	/**
	 * 算法类型
	 */
	private int alg;

	/**
	 * 分组模式
	 */
	private int round;

	/**
	 * 密钥类型
	 */
	private int keyType;

	/**
	 * 密钥
	 */
	private byte[] key;

	/**
	 * 输入数据类型
	 */
	private int inDataType;

	/**
	 * 输出数据类型
	 */
	private int outDataType;

	/**
	 * 补位方式
	 */
	private int fullMode;

	/**
	 * 补位符
	 */
	private String fullCharacter;

	/**
	 * 补位结束符类型
	 */
	private int fullEndType;

	/**
	 * 消息类型
	 */
	private int messageType;

	/**
	 * 消息
	 */
	private byte[] message;
	
	public DataEncryptDecryptPacket(){
		// Fixing the command here lets clone copy it into every chunk.
		setCommand(CMD.ENCRYPTION_DECRYPTION);
	}
	
	@Override
	protected DataEncryptDecryptPacket clone()
	{
		// The copy receives the command, the header reference and the cipher settings; the caller
		// sets the message per chunk.
		DataEncryptDecryptPacket subPack = new DataEncryptDecryptPacket();
		
		subPack.setCommand(getCommand());
		subPack.setHeader(getHeader());
		
		// This value is overwritten in toSendPack once the chunk's position is known.
		subPack.setPackType(packType);
		subPack.setAlg(alg);
		subPack.setRound(round);
		subPack.setKeyType(keyType);
		subPack.setKey(key);
		subPack.setInDataType(inDataType);
		subPack.setOutDataType(outDataType);
		subPack.setFullMode(fullMode);
		subPack.setFullCharacter(fullCharacter);
		subPack.setFullEndType(fullEndType);
		
		return subPack;
	}

	/**
	 * 初始化向量
	 */
	private byte[] iv = new byte[0];

	/**
	 * Enum setters store ordinals, so reordering an enum's constants changes the values sent on
	 * the wire.
	 */
	public void setKeyType(KeyType keyType) {
		this.keyType = keyType.ordinal();
	}

	public void setRoundType(RoundType roundType) {
		this.round = roundType.ordinal();
	}

	public void setPackType(PackType type) {
		this.packType = type.ordinal();
	}
	
	public void setAlgType(AlgorithmType type)
	{
		this.alg = type.ordinal();
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * An IV is accepted only when the round type is CBC, CFB or OFB, so set the round type first
	 * or every call throws 65535. Its length must be 16 under DES and 32 under the other algorithms.
	 */
	public void setIv(byte[] iv) {
		if (RoundType.CBC.ordinal() == round || RoundType.CFB.ordinal() == round || RoundType.OFB.ordinal() == round) {
			//需要初始化向量
			if (AlgorithmType.ENCRYPT_DES.ordinal() == alg || AlgorithmType.DECRYPT_DES.ordinal() == alg) {
				//DES 向量长度为16, 其他为32
				if (16 != iv.length)
					throw new SydApiException(65535);
			} else {
				if (32 != iv.length)
					throw new SydApiException(65535);
			}
			// The IV is stored only after its length passes, so a rejected call keeps the previous
			// IV, which is empty by default.
			this.iv = iv;
		} else {
			throw new SydApiException(65535);
		}
	}
	
	public void setInDataType(DataType dataType)
	{
		this.inDataType = dataType.ordinal();
	}

	public void setOutDataType(DataType dataType)
	{
		this.outDataType = dataType.ordinal();
	}
	
	public void setFullMode(FullMode mode, FullEndType endType, String firstChar, String otherChar)
	{
		this.fullMode = mode.ordinal();
		// Both parts are joined and later written as raw bytes, so "F" plus "0" sends two bytes.
		this.fullCharacter = firstChar + otherChar;
		this.fullEndType = endType.ordinal();
	}
	
	/**
	 * 
	 * @param type HEX ASC, BIN为原值
	 * @param message 消息
	 */
	public void setMessage(DataType type, byte[] message)
	{
		// The array is kept by reference; toSendPack measures and slices it later.
		this.message = message;
		this.messageType = type.ordinal();
	}
	
	public void setMessage(byte[] message)
	{
		// BIN makes the length field count raw bytes.
		setMessage(DataType.BIN, message);
	}
	
	private ByteBuffer toSubPack()
	{
		// Every field must fit in 8192 bytes, or put throws BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocate(MAX_PACKAGE_DATA_LEN);

		bb.put(Util.int2charbyte16(this.packType));
		bb.put(Util.int2charbyte16(this.alg));
		bb.put(Util.int2charbyte16(this.round));
		bb.put(Util.int2charbyte16(this.keyType));
		bb.put(this.key);
		bb.put(Util.int2charbyte16(this.inDataType));
		bb.put(Util.int2charbyte16(this.outDataType));
		
		// The padding fields are written only for pack type values 0 and 3.
		if (0 == this.packType || 3 == this.packType)
		{
			bb.put(Util.int2charbyte16(this.fullMode));
			bb.put(this.fullCharacter.getBytes());
			bb.put(Util.int2charbyte16(this.fullEndType));
		}
		// Nothing is written here unless setIv succeeded.
		bb.put(this.iv);
		
		int msgLen = this.message.length;
		if (DataType.HEX.ordinal() == messageType)
		{
			// HEX text holds two characters per byte, so 2048 characters give a length of 1024.
			msgLen = msgLen / 2;
		}
		
		// The length is written as uppercase hex padded to three digits: 2048 becomes "800" and
		// 1024 becomes "400".
		bb.put(String.format("%03X", msgLen).getBytes());
		bb.put(this.message);
		
		// setData derives the length field from the buffer position; pack then writes the length,
		// header, command and data, and flips the buffer.
		this.setData(bb);
		return this.pack();
	}
	
	@Override
	public ByteBuffer toSendPack(PacketSN sn) 
	{
		// Every chunk shares this header through clone.
		this.setHeader(sn.getSn());
		int packLen = 2048;
		
		int inDataLen = this.message.length;
		// This is a ceiling division: 5000 bytes give 2 remainder 904, so 3 chunks. An empty
		// message gives 0 chunks and an empty buffer.
		int loop = inDataLen / packLen;
		
		if (inDataLen % packLen != 0)
		{
			loop++;
		}

		// Each chunk takes at most MAX_PACKAGE_LEN + 2 bytes, counting its length field.
		ByteBuffer bb = ByteBuffer.allocate(loop * (MAX_PACKAGE_LEN + 2));
	
		for (int i = 0; i < loop; i++)
		{
			DataEncryptDecryptPacket subPack = this.clone();
			// A single chunk is ONLY; otherwise the first is HEAD, the last is TAIL and the rest
			// are MIDDLE, so 3 chunks give HEAD, MIDDLE, TAIL.
			if (0 == i)
			{
				if (1 == loop)
				{
					subPack.setPackType(PackType.ONLY);
				}
				else
				{
					subPack.setPackType(PackType.HEAD);
				}
			}
			else
			{
				if (loop - 1 == i)
				{
					subPack.setPackType(PackType.TAIL);
				}
				else
				{
					subPack.setPackType(PackType.MIDDLE);
				}
			}
			
			if (1 == loop)
			{
				// The stored ordinal is turned back into a DataType so the chunk keeps the
				// original message type.
				subPack.setMessage(DataType.values()[messageType], this.message);
			}
			else
			{
				// Each chunk buffer is 2048 bytes, except the last, which holds only the remaining
				// bytes.
				byte[] tMsg = new byte[Math.min(packLen, this.message.length - i * packLen)];
				
				if (loop - 1 == i)
				{
					// For 5000 bytes, the third chunk copies 904 bytes starting at offset 4096.
					System.arraycopy(this.message, i * packLen, tMsg, 0, this.message.length - i * packLen);
				}
				else
				{
					System.arraycopy(this.message, i * packLen, tMsg, 0, packLen);
				}
				
				subPack.setMessage(DataType.values()[messageType], tMsg);
			}
			
			bb.put(subPack.toSubPack());
		}
		
		// The buffer is returned with its position after the last chunk, not flipped.
		return bb;
	}

	/**
	 * These int setters let clone copy the raw ordinals without going through the enums.
	 */
	public void setPackType(int packType) {
		this.packType = packType;
	}

	public void setAlg(int alg) {
		this.alg = alg;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}


	public void setInDataType(int inDataType) {
		this.inDataType = inDataType;
	}

	public void setOutDataType(int outDataType) {
		this.outDataType = outDataType;
	}

	public void setFullMode(int fullMode) {
		this.fullMode = fullMode;
	}

	public void setFullCharacter(String fullCharacter) {
		this.fullCharacter = fullCharacter;
	}

	public void setFullEndType(int fullEndType) {
		this.fullEndType = fullEndType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
