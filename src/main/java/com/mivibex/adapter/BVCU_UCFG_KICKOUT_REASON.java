/*
 * Reason codes 0 to 5, numbered in declaration order; the fields are static but not final, so they
 * are not compile-time constants and cannot be switch case labels.
 */
package com.mivibex.adapter;

public class BVCU_UCFG_KICKOUT_REASON {

	public static int BVCU_UCFG_KICKOUT_REASON_NORMAL 	 	= 0;         /*正常下线*/
	public static int BVCU_UCFG_KICKOUT_REASON_OVERLOAD   	= 1;         /*服务端过载*/
	public static int BVCU_UCFG_KICKOUT_REASON_DELUSER      = 2;         /*删除用户*/
	public static int BVCU_UCFG_KICKOUT_REASON_KICKOUT      = 3;         /*其它管理员踢除*/
	public static int BVCU_UCFG_KICKOUT_REASON_UNWELL       = 4;         /*服务器异常*/
	public static int BVCU_UCFG_KICKOUT_REASON_RELOGIN      = 5;         /*由于重新登录被踢除*/


}
