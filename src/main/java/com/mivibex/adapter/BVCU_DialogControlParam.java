/*
 * Groups the storage, network and render controls for a dialog, together with a byte-size field.
 */
package com.mivibex.adapter;

public class BVCU_DialogControlParam {
    public int iSize;                         //本结构的字节计数
    public BVCU_DialogControlParam_Storage stStorage;		//存储控制
    public BVCU_DialogControlParam_Network stNetwork;		//网络控制
    public BVCU_DialogControlParam_Render stRender;		//窗口渲染控制
}
