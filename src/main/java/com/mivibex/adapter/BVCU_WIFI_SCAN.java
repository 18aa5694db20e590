/*
 * Two separate arrays from a Wi-Fi scan, SSIDs and int levels.
 */
package com.mivibex.adapter;

public class BVCU_WIFI_SCAN {
	public String SSID[];

	public int level[];
	
}
