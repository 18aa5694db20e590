// Stand-in for the native SDK's event thread: hands events to the CoreSDK instance that registered
// itself (registerSelf), through its own entry points postMessageFromNative and
// postFileTransfer2Info, in order and off the caller's thread, as the native library does.
package com.mivibex.stubs.shadows;

import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.CoreSDK;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NativeDelivery {
    private static volatile CoreSDK core;
    private static final ExecutorService nativeThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "native-sdk");
        t.setDaemon(true);
        return t;
    });

    static void register(CoreSDK coreSDK) {
        core = coreSDK;
    }

    static void post(JNIMessage m) {
        deliver("postMessageFromNative", m);
    }

    /** An answer that takes a network round trip: delivered after the given time, still in order. */
    static void postLater(JNIMessage m, long millis) {
        pause(millis);
        post(m);
    }

    /** A transfer's news, after the time the transfer takes, still in order. */
    static void postFileTransfer(JNIMessage m, long millis) {
        pause(millis);
        deliver("postFileTransfer2Info", m);
    }

    /** Holds the events after this one back until the given time has passed since it was posted. */
    private static void pause(long millis) {
        long due = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        nativeThread.execute(() -> {
            try {
                TimeUnit.NANOSECONDS.sleep(due - System.nanoTime());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private static void deliver(String method, JNIMessage m) {
        final CoreSDK target = core;
        if (target == null) {
            return;   // no CoreSDK registered: nobody to deliver to
        }
        nativeThread.execute(() -> {
            if (core == target) {   // not for a core that has gone since (the test ended)
                ReflectionHelpers.callInstanceMethod(target, method, ClassParameter.from(JNIMessage.class, m));
            }
        });
    }
}
