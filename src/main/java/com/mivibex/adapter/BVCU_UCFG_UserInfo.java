/*
 * Full user record with contact fields, a password-change flag, and an iResource count beside a
 * pResource permission array; nothing in the class keeps the count and the array length in step.
 */
package com.mivibex.adapter;

/**
 * 用户详细信息
 * 
 */
public class BVCU_UCFG_UserInfo {

	public String sGroupId;
	
	public String sId;
	
	public String sName;
	
	public String sPasswd;
	
	public String sPhone;
	
	public String sEmail;
	
	public String sPosition;
	
	public String sServerId;
	
	public String sDescription;
	
	/*0 不修改密码		1 修改密码 */
	public int bSetPasswd;
	
	public int iResource;

	public BVCU_UCFG_Resource []pResource;
	
	public int iMaxSession;
	
	public AAA_UserPermissions szSysadmin;
	
	public String sAllocateId;
}
