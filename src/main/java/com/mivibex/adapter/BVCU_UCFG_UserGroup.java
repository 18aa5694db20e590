/*
 * Identifies a user group by parent, ID, name, abbreviation and target index.
 */
package com.mivibex.adapter;

/**
 * 删除用户组结构
 * 
 */
public class BVCU_UCFG_UserGroup {

	public String sParentId;
	
	public String sId;
	
	public String sName;
	
	public String sAbbreviation;
	
	public int iTargetIndex;
}
