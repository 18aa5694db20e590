/*
 * Identifies one user by group, ID, name and target index.
 */
package com.mivibex.adapter;

/**
 * 描述:用户详细信息查询
 */
public class BVCU_UCFG_User {

	public String sGroupId;
	
	public String sId;
	
	public String sName;
	
	public int iTargetIndex;
}
