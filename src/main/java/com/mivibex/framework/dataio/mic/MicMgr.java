/*
 * Process-wide registry of microphones that also relays their output. Each added mic gets this
 * manager as its callback, and onEvent and onRecordData forward to every listener in mCallbacks in
 * the order they were added. Mics are found by their IMic index, and increment and decrement go to
 * that mic's reference count. The constructor registers a single PhoneMic.
 */
package com.mivibex.framework.dataio.mic;

import com.mivibex.framework.dataio.bean.AudioData;

import java.util.ArrayList;
import java.util.List;

public class MicMgr implements MicCallback {

    private List<IMic> mMics = new ArrayList<>();
    private List<MicCallback> mCallbacks = new ArrayList<>();

    private static MicMgr mInst;
    /**
     * Created lazily on first call, with no synchronization.
     */
    public static MicMgr getInst() {
        if (mInst == null)
            mInst = new MicMgr();
        return mInst;
    }

    void addMic(IMic mic) {
        mic.setCallback(this);
        mMics.add(mic);
    }

    /**
     * The loop stops right after the removal, so the iterator is never advanced over the changed
     * list. An unknown index is ignored.
     */
    void removeMic(int iMicIdx) {
        for (IMic mic : mMics) {
            if (mic.getIndex() == iMicIdx) {
                mMics.remove(mic);
                break;
            }
        }
    }

    public IMic getMic(int iMicIdx) {
        for (IMic mic : mMics) {
            if (mic.getIndex() == iMicIdx) {
                return mic;
            }
        }
        return null;
    }

    public List<IMic> getMics() {
        // Returns the internal list itself, so callers see later additions and removals.
        return mMics;
    }

    /**
     * Does nothing when no mic has this index, so the count is not changed.
     */
    public void increment(int iMicIdx) {
        for (IMic mic : mMics) {
            if (mic.getIndex() == iMicIdx) {
                mic.increment();
                break;
            }
        }
    }

    public void decrement(int iMicIdx) {
        for (IMic mic : mMics) {
            if (mic.getIndex() == iMicIdx) {
                mic.decrement();
                break;
            }
        }
    }



    public void addCallback(MicCallback cb) {
        mCallbacks.add(cb);
    }

    public void removeCallback(MicCallback cb) {
        mCallbacks.remove(cb);
    }

    @Override
    public void onEvent(int event, int infoValue, IMic mic) {
        for (MicCallback cb : mCallbacks)
            cb.onEvent(event, infoValue, mic);
    }

    @Override
    public void onRecordData(AudioData data, IMic mic) {
        for (MicCallback cb : mCallbacks)
            cb.onRecordData(data, mic);
    }

    private MicMgr() {

        addMic(new PhoneMic());




    }



}
