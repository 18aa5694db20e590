/*
 * User group record whose iResource count goes with the pResource array of per-device permission
 * entries.
 */
package com.mivibex.adapter;

/**
 * 用户组结构
 * 
 */
public class BVCU_UCFG_UserGroupInfo {

	public String sId;
	
	public String sParentId;
	
	public String sName;
	
	public String sAbbreviation;
	
	public String sDescription;
	
	public int iResource;
	
	public BVCU_UCFG_Resource []pResource;
}
