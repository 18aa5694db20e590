/*
 * Holds a path's ID, name, region type and version, matching BVCU_Region_Base's fields.
 */
package com.mivibex.adapter;

public class BVCU_Path_Base {

	public String szID;
	public String szName;

	public int iRegionType;
	public int iVersion;
}
