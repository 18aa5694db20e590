/*
 * A holder-class singleton lazily creates one StorageImpl. getSDK exposes it as IStorage, and
 * handleMsg routes native messages into that same instance, so a callback set through getSDK
 * receives them.
 */
package com.mivibex.pu.storage;

import com.mivibex.bean.JNIMessage;

public class StorageMgr {
    private StorageImpl mStorage = new StorageImpl();

    //----------------
    // 单例模式
    //----------------
    private static class SingletonHolder {
        private static final StorageMgr INSTANCE = new StorageMgr();
    }

    private static final StorageMgr getInst() {
        return SingletonHolder.INSTANCE;
    }

    private StorageMgr() {}

    public static IStorage getSDK() {
        return getInst().mStorage;
    }

    public static boolean handleMsg(JNIMessage msg){
        return getInst().mStorage.handleMsg(msg);
    }
}
