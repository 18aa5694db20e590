/*
 * One channel's name, PTZ index, physical channel index and media direction flags.
 */
package com.mivibex.adapter;

/* 通道 */
public class BVCU_PUCFG_ChannelInfo{
	  public String szName;                 //GB28181_ID
	  public int		iPTZIndex;              //逻辑编号
	  public int		iChannelIndex;          //物理编号
	  public int		iMediaDir;              //BVCU_MediaDir
}
