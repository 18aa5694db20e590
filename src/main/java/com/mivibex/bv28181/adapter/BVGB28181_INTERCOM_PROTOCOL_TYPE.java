/*
 * Transport modes for intercom media: UDP (0), active TCP (1) or passive TCP (2).
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_INTERCOM_PROTOCOL_TYPE
{
	public static final int BVGB28181_INTERCOM_PROTOCOL_UDP = 0; 					// udp
	public static final int BVGB28181_INTERCOM_PROTOCOL_INITIATIVE_TCP = 1; 		// 主动tcp
	public static final int BVGB28181_INTERCOM_PROTOCOL_PASSIVE_TCP = 2; 			// 被动tcp
};
