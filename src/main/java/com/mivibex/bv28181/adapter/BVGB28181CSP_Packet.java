package com.mivibex.bv28181.adapter;

/**
 * One media packet; iPTS is in microseconds, and the short flags act as booleans.
 */
public class BVGB28181CSP_Packet {
	
	/*编码格式*/
	public int    iCodec;
	
	/*时间戳,单位us*/
	public long   iPTS;

	/*是否为丢帧数据*/
	public short bLostFrame;
	
	/*是否为关键帧数据*/
	public short bKeyFrame;
	
	/*媒体数据*/
	public Object pData;
	
	/*数据大小*/
	public int    iDataSize;
	
	/*模拟序号*/
	public short        iSeq;
}
