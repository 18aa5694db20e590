// Stand-in for the ArcSoft face SDK (not served): called members only. The SDK is licensed:
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    private Rect rect = new Rect();
    private int orient;
    private int faceId;

    public FaceInfo() {
    }

    public FaceInfo(Rect rect, int orient, int faceId) {
        this.rect = rect;
        this.orient = orient;
        this.faceId = faceId;
    }

    public Rect getRect() {
        return rect;
    }

    public int getOrient() {
        return orient;
    }

    public int getFaceId() {
        return faceId;
    }
}
