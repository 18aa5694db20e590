/*
 * Int codes choosing whether a dialog opens normally or as an AV call.
 */
package com.mivibex.adapter;

public class BVCU_OPENDIALOG_MODE{
	public static final int BVCU_OPENDIALOG_MODE_NORMAL  =0;			   //普通方式打开对话框
	public static final int BVCU_OPENDIALOG_MODE_AV_CALL =1;               //打开AVCALL对话框
}
