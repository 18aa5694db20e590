/*
 * Counts users of a shared resource. doSomethingInitialize runs when the count goes from 0 to 1,
 * and doSomethingRelease when it drops from 1 to 0. The typed overloads count each Type at most
 * once and share the same counter as the untyped calls.
 */
package com.mivibex.camera;

import java.util.HashMap;

public abstract class ReferenceCounter {

    public enum Type {
        TRANS("trans"),
        TRANS_28181("trans_28181"),
        TRANS_ONVIF("trans_onvif"),
        TRANS_RTMP("trans_rtmp"),
        TRANS_VIDEO_MEETING("trans_video_meeting"),
        RECORD("record"),
        PREVIEW("preview"),
        FACE("face"),
        CONFIG("config");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final int originalValue = 0;
    private volatile int count = 0;
    private volatile HashMap<Type, Integer> mTypeHashMap = new HashMap<>();


    public abstract void doSomethingInitialize();
    public abstract void doSomethingRelease();

    public int getCount() {
        return count;
    }

    public boolean hasReference() {
        return count > 0;
    }

    public void increment() {
        if(count++ == 0) { // NOTE count++的结果就是原来的值，所以为0是判断原始值为0
            doSomethingInitialize();
        }
    }

    public void decrement() {
        // The release hook runs only on the exact step down to zero.
        if(--count == 0) {
            doSomethingRelease();
        }
        // An extra decrement takes the count to -1, which resets it to 0 and clears the types
        // without calling release a second time.
        if (count < 0) {
            reset();
        }
    }

    /**
     * A repeated increment for a Type already held is ignored, so one decrement for that Type
     * undoes it.
     */
    public void increment(Type type) {
        if(!mTypeHashMap.containsKey(type)) {
            mTypeHashMap.put(type, 1);
            increment();
        }
    }

    public void decrement(Type type) {
        if(mTypeHashMap.containsKey(type)) {
            mTypeHashMap.remove(type);
            decrement();
        }
    }

    public boolean hasType(Type type) {
        return mTypeHashMap.containsKey(type);
    }

    public void reset() {
        count =  originalValue;
        mTypeHashMap.clear();
    }

    /**
     * Calls the release hook even when the count was already zero.
     */
    public void resetAndRelease() {
        reset();
        doSomethingRelease();
    }
}
