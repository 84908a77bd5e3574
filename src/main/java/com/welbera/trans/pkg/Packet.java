package com.welbera.trans.pkg;

import com.welbera.trans.CMD;
import com.welbera.trans.PacketSN;

import java.nio.ByteBuffer;

public abstract class Packet {
	public static final int MAX_PACKAGE_DATA_LEN = 8192;
	/**
	 * The largest length field: the data area plus 10 bytes (header and command). A full packet
	 * adds the 2 bytes of the length field itself.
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
		// The length covers the written data bytes plus 8 (header) and 2 (command): 2060 bytes of
		// data give 2070, stored big-endian as 0x08, 0x16.
		int len = data.position() + 8 + 2;
		
		//记录长度
		length = ByteBuffer.allocate(2);
		length.put(0, (byte) (len / 256));
		length.put(1, (byte) (len % 256));
	}
	
	/**
	 * The fields are written in this order: length, header, command, data.
	 */
	public ByteBuffer pack()
	{
		ByteBuffer bb = ByteBuffer.allocate(MAX_PACKAGE_LEN + 2);
		bb.put(length.array());
		bb.put(header.array());
		bb.put(command.array());
		bb.put(data.array(), 0, data.position());
		bb.flip();
		return bb;
	}
}
