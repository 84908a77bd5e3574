package com.welbera.trans.pkg;

import com.welbera.trans.CMD;
import com.welbera.trans.PacketSN;

import java.nio.ByteBuffer;

public abstract class Packet {
	public static final int MAX_PACKAGE_DATA_LEN = 8192;
	/**
	 * A full packet is the data area plus 10 bytes.
	 */
	public static final int MAX_PACKAGE_LEN = MAX_PACKAGE_DATA_LEN + 10;
	
	private ByteBuffer header;
	private ByteBuffer command;
	private ByteBuffer data;
	private ByteBuffer length;
	
	public abstract ByteBuffer toSendPack(PacketSN sn);
	
	public ByteBuffer getHeader()
	{
		return header;
	}
	
	public ByteBuffer getCommand()
	{
		return this.command;
	}
	
	public void setCommand(CMD cmd) 
	{
		this.command = cmd.getValue();
	}
	
	public void setCommand(ByteBuffer command)
	{
		this.command = command;
	}
	
	public void setHeader(ByteBuffer header)
	{
		this.header = header;
	}

	/**
	 * data设置的时候记录一下长度
	 * @param data
	 */
	public void setData(ByteBuffer data)
	{
		this.data = data;
		// The length covers the whole backing array plus 8 and 2, not just the written bytes. An
		// 8192-byte array gives 8202, stored big-endian as 0x20, 0x0A. The header must already
		// hold at least two bytes.
		int len = data.array().length + 8 + 2;
		
		//记录长度
		header.put(0, (byte) (len / 256));
		header.put(1, (byte) (len % 256));
	}
	
	/**
	 * The fields are written in this order: length, header, command, data.
	 */
	public ByteBuffer pack()
	{
		ByteBuffer bb = ByteBuffer.allocate(MAX_PACKAGE_LEN);
		bb.put(length);
		bb.put(header);
		bb.put(command);
		bb.put(data);
		return bb;
	}
}
