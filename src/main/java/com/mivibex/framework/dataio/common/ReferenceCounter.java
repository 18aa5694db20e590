/*
 * Counts users of a shared resource and runs the subclass's initialize hook when the count goes
 * from 0 to 1 and its release hook when it returns to 0.
 */
package com.mivibex.framework.dataio.common;

public abstract class ReferenceCounter {
    private final int originalValue;
    private volatile int count;

    public ReferenceCounter() {
        originalValue = 0;
        count = originalValue;
    }

    public int getCount() {
        return count;
    }

    public boolean hasReference() {
        return getCount() > 0;
    }

    public void increment() {
        if (count++ == 0) {
            doSomethingInitialize();
        }
    }

    /**
     * A decrement at zero makes the count -1, and reset puts it back to 0 without calling release.
     * So extra decrements never fire the release hook twice.
     */
    public void decrement() {
        if (--count == 0) {
            doSomethingRelease();
        }
        if (count < 0) {
            reset();
        }
    }

    public void reset() {
        count = originalValue;
    }

    public void resetAndRelease() {
        reset();
        doSomethingRelease();
    }

    public abstract void doSomethingInitialize();
    public abstract void doSomethingRelease();
}
