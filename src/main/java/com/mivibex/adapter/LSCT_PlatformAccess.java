/*
 * Platform access settings, with type arrays paired to explicit count fields, plus port, address
 * and phones.
 */
package com.mivibex.adapter;

public class LSCT_PlatformAccess {
	public int pa_enable;
    public int pa_type;
    
    public int[] pa_type_all;
    public int pa_type_count;
    
    public int[] pa_type_index;
    public int pa_type_index_count;
    
    public int pa_port;
    public String pa_ipaddr;
    public String[] pa_phone;
}
