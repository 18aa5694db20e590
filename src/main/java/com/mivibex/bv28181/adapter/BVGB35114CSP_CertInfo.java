package com.mivibex.bv28181.adapter;

/**
 * Digital certificate information of a GB35114 registration.
 */
public class BVGB35114CSP_CertInfo {
}
