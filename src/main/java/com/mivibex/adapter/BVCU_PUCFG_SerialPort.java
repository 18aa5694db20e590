package com.mivibex.adapter;

/**
 * Holds the serial port line settings, plus its type and bus address.
 */
public class BVCU_PUCFG_SerialPort {
    public BVCU_PUCFG_RS232 	stRS232;			// 串口RS232参数
    public int              	iType;				// 串口类型
    public int              	iAddress;			// 通讯地址
}
