/*
 * Pairs a device ID with its AAA_PUPermissions permission set.
 */
package com.mivibex.adapter;

public class BVCU_UCFG_Resource {

	public String sPUID;
	
	public AAA_PUPermissions szPermissions;
}
