/*
 * A user ID together with its current and new passwords.
 */
package com.mivibex.adapter;

/**
 * 修改用户密码
 * 
 */
public class BVCU_UCFG_ModPasswd {
	
	public String sId;
	
	public String sPassword;
	
	public String sNewPassword;

}
