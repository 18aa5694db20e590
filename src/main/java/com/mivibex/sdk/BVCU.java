/*
 * Holder-class singleton whose getSDK and getAuth both return the same SDKImpl, so authorization
 * and session calls share one object. getData returns a separate DataImpl for media input.
 */
package com.mivibex.sdk;

public class BVCU {
    private SDKImpl mSDK = new SDKImpl();
    private IData   mData = new DataImpl();

    //----------------
    // 单例模式
    //----------------
    private static class SingletonHolder {
        private static final BVCU INSTANCE = new BVCU();
    }

    private static final BVCU getInst() {
        return SingletonHolder.INSTANCE;
    }

    private BVCU() {
    }

    public static ISDK getSDK() {
        return getInst().mSDK;
    }

    public static IData getData() {
        return getInst().mData;
    }

    public static IAuth getAuth(){
        return getInst().mSDK;
    }
}
