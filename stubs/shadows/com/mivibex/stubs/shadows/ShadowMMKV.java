// Stand-in for the native part of MMKV (libmmkv, Android only): the JNI calls the app reaches
// through com.tencent.mmkv.MMKV. Each MMKV id is a key-value store kept in memory for the run;
// the library's own Java code stays in use on top of it.
package com.mivibex.stubs.shadows;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {
    private static final int PAGE_SIZE = 4096;

    private static final Map<String, Long> handles = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, String>> stores = new ConcurrentHashMap<>();
    private static final Map<Long, String> ids = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    private static synchronized long handleFor(String mmapID) {
        Long handle = handles.get(mmapID);
        if (handle == null) {
            handle = nextHandle++;
            handles.put(mmapID, handle);
            stores.put(handle, new HashMap<>());
            ids.put(handle, mmapID);
        }
        return handle;
    }

    private static Map<String, String> store(long handle) {
        Map<String, String> store = stores.get(handle);
        return store != null ? store : new HashMap<>();
    }

    @Implementation
    protected static void jniInitialize(String rootDir, String cacheDir, int logLevel, boolean wantLogReDirecting) {
    }

    @Implementation
    protected static void setLogLevel(int level) {
    }

    @Implementation
    protected static void setCallbackHandler(boolean logReDirecting, boolean hasCallback) {
    }

    @Implementation
    protected static void setWantsContentChangeNotify(boolean needsNotify) {
    }

    @Implementation
    protected static void onExit() {
    }

    @Implementation
    protected static int pageSize() {
        return PAGE_SIZE;
    }

    @Implementation
    protected static String version() {
        return "stand-in";
    }

    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath, long expectedCapacity) {
        return handleFor(mmapID);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        return handleFor("mmkv.default");
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    @Implementation
    protected static synchronized boolean removeStorage(String mmapID, String rootPath) {
        Long handle = handles.remove(mmapID);
        if (handle != null) {
            stores.remove(handle);
            ids.remove(handle);
        }
        return true;
    }


    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        Map<String, String> store = store(handle);
        synchronized (store) {
            if (value == null) {
                store.remove(key);
            } else {
                store.put(key, value);
            }
        }
        return true;
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Map<String, String> store = store(handle);
        synchronized (store) {
            String value = store.get(key);
            return value != null ? value : defaultValue;
        }
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        Map<String, String> store = store(handle);
        synchronized (store) {
            return store.containsKey(key);
        }
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        Map<String, String> store = store(handle);
        synchronized (store) {
            store.remove(key);
        }
    }

    @Implementation
    protected long count(long handle, boolean filterExpire) {
        Map<String, String> store = store(handle);
        synchronized (store) {
            return store.size();
        }
    }

    /**
     * Like the mapped file: whole pages, at least one.
     */
    @Implementation
    protected long totalSize(long handle) {
        long used = actualSize(handle);
        return Math.max(PAGE_SIZE, (used + PAGE_SIZE - 1) / PAGE_SIZE * PAGE_SIZE);
    }

    @Implementation
    protected long actualSize(long handle) {
        Map<String, String> store = store(handle);
        long size = 0;
        synchronized (store) {
            for (Map.Entry<String, String> e : store.entrySet()) {
                size += e.getKey().getBytes(StandardCharsets.UTF_8).length
                        + e.getValue().getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return size;
    }

}
