package com.mivibex.adapter;

/*
[Comment]
    数据包结构

[Define]
    typedef struct tagBVCU_Packet 
    {
    public:
        unsigned short  iDataType;   // 数据类型
        unsigned short  iSeq;        // 序号，单调递增
        int             iPTS;        // 帧时间戳
        int             iDataSize;   // 数据长度
        char            pData[1];    // 数据内容,实际长度为iDataSize
        int             bKeyFrame:1; // 1-关键帧，0-非关键帧
        int             bLostFrame:1;// 1-丢帧，0-未丢帧
        int             Unused:30;
    };
*/

public class BVCU_Packet {
	public short  iDataType;   // 数据类型
	/**
	 * The native field is unsigned 16-bit. In a Java short, values above 32767 read as negative,
	 * so mask with 0xFFFF before comparing.
	 */
	public short  iSeq;        // 序号，单调递增
	public long             iPTS;        // 帧时间戳
	public int             iDataSize;   // 数据长度
	/**
	 * Only the first iDataSize bytes are meaningful.
	 */
	public Object            pData;        // 数据内容,实际长度为iDataSize
	public short             bKeyFrame; // 1-关键帧，0-非关键帧
	public short             bLostFrame;// 1-丢帧，0-未丢帧
}
