package com.mivibex.bv28181.adapter;

/**
 * GB35114 signature passed to ISDK.genCert.
 */
public class BVGB35114Signature {
}
