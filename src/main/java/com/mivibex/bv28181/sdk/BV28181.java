package com.mivibex.bv28181.sdk;

/**
 * Entry point of the GB28181 SDK, shaped like com.mivibex.sdk.BVCU: one SDK and one data object
 * per process.
 */
public class BV28181 {
    private final SDKImpl mSDK = new SDKImpl();
    private final IData mData = new DataImpl();

    private static class SingletonHolder {
        private static final BV28181 INSTANCE = new BV28181();
    }

    private BV28181() {
    }

    public static ISDK getSDK() {
        return SingletonHolder.INSTANCE.mSDK;
    }

    public static IData getData() {
        return SingletonHolder.INSTANCE.mData;
    }
}
