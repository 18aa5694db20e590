package com.mivibex.bv28181.adapter;

/**
 * GB35114 certificate request filled by ISDK.genCertRequest.
 */
public class BVGB35114CertRequest {
}
