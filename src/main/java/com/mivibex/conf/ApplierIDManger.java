/*
 * Process-wide singleton holding two conference applier IDs, the current one and the speaking one,
 * which other code sets and reads. speakState compares the two. The instance is created on the
 * first getPIDMangerInstance call, and both setters and the speaker getter log the value.
 */
package com.mivibex.conf;

import android.util.Log;

public class ApplierIDManger {
    public static final int DEFAULT_APPLIER = -99;
    private static ApplierIDManger pidManger;

    private int currentApplierID = -98;
    private int speakApplierID = DEFAULT_APPLIER;

    public static ApplierIDManger getPIDMangerInstance() {
        if (pidManger == null) {
            pidManger = new ApplierIDManger();
        }
        return pidManger;
    }

    /**
     * Returns true whenever the two IDs differ, including the starting pair of -98 and -99. It
     * returns false only after both are set to the same value.
     */
    public boolean speakState() {
        Log.d("ApplierIDManger", "currentApplierID=" + currentApplierID+", "+"speakApplierID="+speakApplierID);
        if (currentApplierID != speakApplierID) {
            return true;
        }
        return false;
    }

    public int getSpeakApplierID() {
        Log.d("ApplierIDManger","speakApplierID="+speakApplierID);
        return speakApplierID;
    }

    public void setSpeakApplierID(int applierID) {
        Log.d("ApplierIDManger","speakApplierID------->"+applierID);
        this.speakApplierID = applierID;
    }

    public int getCurrentApplierID() {
        return currentApplierID;
    }

    public void setCurrentApplierID(int currentApplierID) {
        Log.d("CONF","setCurrentApplierID------->"+currentApplierID);
        this.currentApplierID = currentApplierID;
    }
}
