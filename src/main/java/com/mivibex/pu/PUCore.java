/*
 * Holds the one process-wide PUSDKImpl, created lazily by the holder class; getSDK is the only
 * public way to reach it.
 */
package com.mivibex.pu;

public class PUCore {
    private IPUSDK mPUSDK = new PUSDKImpl();

    private static class SingletonHolder {
        private static final PUCore INSTANCE = new PUCore();
    }

    private static final PUCore getInst() {
        return SingletonHolder.INSTANCE;
    }

    public static IPUSDK getSDK() {
        return getInst().mPUSDK;
    }
}
