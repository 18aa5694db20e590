/*
 * Keeps the state of a four-slot video preview in one mutable object. For each slot numbered 1 to
 * 4 it holds a SurfaceView, a DisplayScreenVertical, a type int, PTT and shout flags, voice-only
 * and video-only flags, a BVCU_Search_UAInfo, a displayed id and a free flag, plus one full-screen
 * flag shared by all slots. Slot n lives in the fields and accessors ending in n, so code for a
 * slot must use that numbered set consistently. Every accessor is a plain read or write, and
 * callers must keep a slot's fields consistent with one another.
 */
package com.mivibex.entity;

import android.view.SurfaceView;

import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.view.DisplayScreenVertical;

public class VideoPreviewStateBundle {
    /**
     * Each SurfaceView is held by reference only; nothing here creates, attaches or releases it,
     * so its lifecycle stays with whoever set it.
     */
    private SurfaceView surfaceView1;
    private SurfaceView surfaceView2;
    private SurfaceView surfaceView3;
    private SurfaceView surfaceView4;

    /**
     * Slot n's DisplayScreenVertical sits beside surfaceViewN, but the bundle does not link the
     * two, so callers must set both for a slot.
     */
    private DisplayScreenVertical displayScreenVertical1;
    private DisplayScreenVertical displayScreenVertical2;
    private DisplayScreenVertical displayScreenVertical3;
    private DisplayScreenVertical displayScreenVertical4;

    /**
     * Slot types are plain ints that start at 0, and this class checks no allowed range.
     */
    private int screen1_type;
    private int screen2_type;
    private int screen3_type;
    private int screen4_type;

    /**
     * PTT preview flags start false for every slot.
     */
    private boolean isPreviewPTT_1 = false;
    private boolean isPreviewPTT_2 = false;
    private boolean isPreviewPTT_3 = false;
    private boolean isPreviewPTT_4 = false;

    /**
     * Shout flags are set separately from the PTT flags, and nothing here stops a slot from having
     * both true.
     */
    private boolean isPreviewShout_1 = false;
    private boolean isPreviewShout_2 = false;
    private boolean isPreviewShout_3 = false;
    private boolean isPreviewShout_4 = false;

    /**
     * Voice-only flags start false; they and the video-only flags below are separate booleans, so
     * a slot can hold both true unless callers keep them apart.
     */
    private boolean isOnlyVoiceForScreen1 = false;
    private boolean isOnlyVoiceForScreen2 = false;
    private boolean isOnlyVoiceForScreen3 = false;
    private boolean isOnlyVoiceForScreen4 = false;

    /**
     * Video-only flags start false and, unlike the voice-only flags, do not appear in toString.
     */
    private boolean isOnlyVideoForScreen1 = false;
    private boolean isOnlyVideoForScreen2 = false;
    private boolean isOnlyVideoForScreen3 = false;
    private boolean isOnlyVideoForScreen4 = false;

    // 实时视频显示时,记录显示的uaInfo信息
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_1;
    /**
     * Like slot 1's, these start null and are stored by reference, so later changes to the object
     * show through here.
     */
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_2;
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_3;
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_4;

    /**
     * Ids start at 0, and the bundle keeps no separate marker for a slot with no id assigned.
     */
    private int displayScreen1_ID; //显示的是哪个ID的视频
    private int displayScreen2_ID; //显示的是哪个ID的视频
    private int displayScreen3_ID; //显示的是哪个ID的视频
    private int displayScreen4_ID; //显示的是哪个ID的视频

    /**
     * Free flags start false, so a new bundle reports every slot as not free until a caller sets
     * them.
     */
    private boolean displayScreen1_Free;
    private boolean displayScreen2_Free;
    private boolean displayScreen3_Free;
    private boolean displayScreen4_Free;

    /**
     * One full-screen flag for the whole bundle rather than one per slot; it starts false and
     * toString leaves it out.
     */
    private boolean displayScreenIsFull;

    /**
     * Builds one string of 36 name=value pairs, nine per slot in field order, and leaves out the
     * video-only flags and displayScreenIsFull; views and ua info objects print through their own
     * toString, and null ones print as null.
     */
    @Override
    public String toString() {
        return "VideoPreviewStateBundle{" +
                "surfaceView1=" + surfaceView1 +
                ", surfaceView2=" + surfaceView2 +
                ", surfaceView3=" + surfaceView3 +
                ", surfaceView4=" + surfaceView4 +
                ", displayScreenVertical1=" + displayScreenVertical1 +
                ", displayScreenVertical2=" + displayScreenVertical2 +
                ", displayScreenVertical3=" + displayScreenVertical3 +
                ", displayScreenVertical4=" + displayScreenVertical4 +
                ", screen1_type=" + screen1_type +
                ", screen2_type=" + screen2_type +
                ", screen3_type=" + screen3_type +
                ", screen4_type=" + screen4_type +
                ", isPreviewPTT_1=" + isPreviewPTT_1 +
                ", isPreviewPTT_2=" + isPreviewPTT_2 +
                ", isPreviewPTT_3=" + isPreviewPTT_3 +
                ", isPreviewPTT_4=" + isPreviewPTT_4 +
                ", isPreviewShout_1=" + isPreviewShout_1 +
                ", isPreviewShout_2=" + isPreviewShout_2 +
                ", isPreviewShout_3=" + isPreviewShout_3 +
                ", isPreviewShout_4=" + isPreviewShout_4 +
                ", isOnlyVoiceForScreen1=" + isOnlyVoiceForScreen1 +
                ", isOnlyVoiceForScreen2=" + isOnlyVoiceForScreen2 +
                ", isOnlyVoiceForScreen3=" + isOnlyVoiceForScreen3 +
                ", isOnlyVoiceForScreen4=" + isOnlyVoiceForScreen4 +
                ", uaInfoToShowUserConnect_1=" + uaInfoToShowUserConnect_1 +
                ", uaInfoToShowUserConnect_2=" + uaInfoToShowUserConnect_2 +
                ", uaInfoToShowUserConnect_3=" + uaInfoToShowUserConnect_3 +
                ", uaInfoToShowUserConnect_4=" + uaInfoToShowUserConnect_4 +
                ", displayScreen1_ID=" + displayScreen1_ID +
                ", displayScreen2_ID=" + displayScreen2_ID +
                ", displayScreen3_ID=" + displayScreen3_ID +
                ", displayScreen4_ID=" + displayScreen4_ID +
                ", displayScreen1_Free=" + displayScreen1_Free +
                ", displayScreen2_Free=" + displayScreen2_Free +
                ", displayScreen3_Free=" + displayScreen3_Free +
                ", displayScreen4_Free=" + displayScreen4_Free +
                '}';
    }

    /**
     * Returns slot 1's surface, or null if none was set; this and the following accessors read or
     * write one field each, with no checks or side effects.
     */
    public SurfaceView getSurfaceView1() {
        return surfaceView1;
    }

    /**
     * Overwrites the reference; the previously stored view is dropped from the bundle, not
     * released.
     */
    public void setSurfaceView1(SurfaceView surfaceView1) {
        this.surfaceView1 = surfaceView1;
    }

    /**
     * Slot 2's accessors mirror slot 1's, and slots 3 and 4 follow the same pattern.
     */
    public SurfaceView getSurfaceView2() {
        return surfaceView2;
    }

    public void setSurfaceView2(SurfaceView surfaceView2) {
        this.surfaceView2 = surfaceView2;
    }

    public SurfaceView getSurfaceView3() {
        return surfaceView3;
    }

    public void setSurfaceView3(SurfaceView surfaceView3) {
        this.surfaceView3 = surfaceView3;
    }

    public SurfaceView getSurfaceView4() {
        return surfaceView4;
    }

    public void setSurfaceView4(SurfaceView surfaceView4) {
        this.surfaceView4 = surfaceView4;
    }

    /**
     * Returns slot 1's vertical display, which is stored apart from surfaceView1, so a slot needs
     * both setters called to have both.
     */
    public DisplayScreenVertical getDisplayScreenVertical1() {
        return displayScreenVertical1;
    }

    public void setDisplayScreenVertical1(DisplayScreenVertical displayScreenVertical1) {
        this.displayScreenVertical1 = displayScreenVertical1;
    }

    public DisplayScreenVertical getDisplayScreenVertical2() {
        return displayScreenVertical2;
    }

    public void setDisplayScreenVertical2(DisplayScreenVertical displayScreenVertical2) {
        this.displayScreenVertical2 = displayScreenVertical2;
    }

    public DisplayScreenVertical getDisplayScreenVertical3() {
        return displayScreenVertical3;
    }

    public void setDisplayScreenVertical3(DisplayScreenVertical displayScreenVertical3) {
        this.displayScreenVertical3 = displayScreenVertical3;
    }

    public DisplayScreenVertical getDisplayScreenVertical4() {
        return displayScreenVertical4;
    }

    public void setDisplayScreenVertical4(DisplayScreenVertical displayScreenVertical4) {
        this.displayScreenVertical4 = displayScreenVertical4;
    }

    /**
     * Returns the stored int unchanged, or 0 if it was never set.
     */
    public int getScreen1_type() {
        return screen1_type;
    }

    /**
     * Accepts any int, including negative values.
     */
    public void setScreen1_type(int screen1_type) {
        this.screen1_type = screen1_type;
    }

    public int getScreen2_type() {
        return screen2_type;
    }

    public void setScreen2_type(int screen2_type) {
        this.screen2_type = screen2_type;
    }

    public int getScreen3_type() {
        return screen3_type;
    }

    public void setScreen3_type(int screen3_type) {
        this.screen3_type = screen3_type;
    }

    public int getScreen4_type() {
        return screen4_type;
    }

    public void setScreen4_type(int screen4_type) {
        this.screen4_type = screen4_type;
    }

    /**
     * The getter keeps the field's name, while the matching setter drops the is prefix, giving the
     * pair isPreviewPTT_1 and setPreviewPTT_1.
     */
    public boolean isPreviewPTT_1() {
        return isPreviewPTT_1;
    }

    /**
     * Writes only slot 1's PTT flag; the slot's shout, voice-only and video-only flags are not
     * touched.
     */
    public void setPreviewPTT_1(boolean previewPTT_1) {
        isPreviewPTT_1 = previewPTT_1;
    }

    public boolean isPreviewPTT_2() {
        return isPreviewPTT_2;
    }

    public void setPreviewPTT_2(boolean previewPTT_2) {
        isPreviewPTT_2 = previewPTT_2;
    }

    public boolean isPreviewPTT_3() {
        return isPreviewPTT_3;
    }

    public void setPreviewPTT_3(boolean previewPTT_3) {
        isPreviewPTT_3 = previewPTT_3;
    }

    public boolean isPreviewPTT_4() {
        return isPreviewPTT_4;
    }

    public void setPreviewPTT_4(boolean previewPTT_4) {
        isPreviewPTT_4 = previewPTT_4;
    }

    /**
     * Shout accessors use the same naming as the PTT accessors.
     */
    public boolean isPreviewShout_1() {
        return isPreviewShout_1;
    }

    public void setPreviewShout_1(boolean previewShout_1) {
        isPreviewShout_1 = previewShout_1;
    }

    public boolean isPreviewShout_2() {
        return isPreviewShout_2;
    }

    public void setPreviewShout_2(boolean previewShout_2) {
        isPreviewShout_2 = previewShout_2;
    }

    public boolean isPreviewShout_3() {
        return isPreviewShout_3;
    }

    public void setPreviewShout_3(boolean previewShout_3) {
        isPreviewShout_3 = previewShout_3;
    }

    public boolean isPreviewShout_4() {
        return isPreviewShout_4;
    }

    public void setPreviewShout_4(boolean previewShout_4) {
        isPreviewShout_4 = previewShout_4;
    }

    /**
     * Slot 1's voice-only accessors; setting this flag does not clear isOnlyVideoForScreen1.
     */
    public boolean isOnlyVoiceForScreen1() {
        return isOnlyVoiceForScreen1;
    }

    public void setOnlyVoiceForScreen1(boolean onlyVoiceForScreen1) {
        isOnlyVoiceForScreen1 = onlyVoiceForScreen1;
    }

    public boolean isOnlyVoiceForScreen2() {
        return isOnlyVoiceForScreen2;
    }

    public void setOnlyVoiceForScreen2(boolean onlyVoiceForScreen2) {
        isOnlyVoiceForScreen2 = onlyVoiceForScreen2;
    }

    public boolean isOnlyVoiceForScreen3() {
        return isOnlyVoiceForScreen3;
    }

    public void setOnlyVoiceForScreen3(boolean onlyVoiceForScreen3) {
        isOnlyVoiceForScreen3 = onlyVoiceForScreen3;
    }

    public boolean isOnlyVoiceForScreen4() {
        return isOnlyVoiceForScreen4;
    }

    public void setOnlyVoiceForScreen4(boolean onlyVoiceForScreen4) {
        isOnlyVoiceForScreen4 = onlyVoiceForScreen4;
    }

    /**
     * These accessors are the only way to read the video-only flags, because toString omits them.
     */
    public boolean isOnlyVideoForScreen1() {
        return isOnlyVideoForScreen1;
    }

    public void setOnlyVideoForScreen1(boolean onlyVideoForScreen1) {
        isOnlyVideoForScreen1 = onlyVideoForScreen1;
    }

    public boolean isOnlyVideoForScreen2() {
        return isOnlyVideoForScreen2;
    }

    public void setOnlyVideoForScreen2(boolean onlyVideoForScreen2) {
        isOnlyVideoForScreen2 = onlyVideoForScreen2;
    }

    public boolean isOnlyVideoForScreen3() {
        return isOnlyVideoForScreen3;
    }

    public void setOnlyVideoForScreen3(boolean onlyVideoForScreen3) {
        isOnlyVideoForScreen3 = onlyVideoForScreen3;
    }

    public boolean isOnlyVideoForScreen4() {
        return isOnlyVideoForScreen4;
    }

    public void setOnlyVideoForScreen4(boolean onlyVideoForScreen4) {
        isOnlyVideoForScreen4 = onlyVideoForScreen4;
    }

    /**
     * Returns the stored ua info reference itself, or null before any set.
     */
    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_1() {
        return uaInfoToShowUserConnect_1;
    }

    /**
     * Stores the reference without copying, so the caller and the bundle share one object.
     */
    public void setUaInfoToShowUserConnect_1(BVCU_Search_UAInfo uaInfoToShowUserConnect_1) {
        this.uaInfoToShowUserConnect_1 = uaInfoToShowUserConnect_1;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_2() {
        return uaInfoToShowUserConnect_2;
    }

    public void setUaInfoToShowUserConnect_2(BVCU_Search_UAInfo uaInfoToShowUserConnect_2) {
        this.uaInfoToShowUserConnect_2 = uaInfoToShowUserConnect_2;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_3() {
        return uaInfoToShowUserConnect_3;
    }

    public void setUaInfoToShowUserConnect_3(BVCU_Search_UAInfo uaInfoToShowUserConnect_3) {
        this.uaInfoToShowUserConnect_3 = uaInfoToShowUserConnect_3;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_4() {
        return uaInfoToShowUserConnect_4;
    }

    public void setUaInfoToShowUserConnect_4(BVCU_Search_UAInfo uaInfoToShowUserConnect_4) {
        this.uaInfoToShowUserConnect_4 = uaInfoToShowUserConnect_4;
    }

    /**
     * Returns the id recorded for slot 1, or 0 by default.
     */
    public int getDisplayScreen1_ID() {
        return displayScreen1_ID;
    }

    /**
     * Setting an id does not change displayScreen1_Free, so callers update the free flag
     * themselves.
     */
    public void setDisplayScreen1_ID(int displayScreen1_ID) {
        this.displayScreen1_ID = displayScreen1_ID;
    }

    public int getDisplayScreen2_ID() {
        return displayScreen2_ID;
    }

    public void setDisplayScreen2_ID(int displayScreen2_ID) {
        this.displayScreen2_ID = displayScreen2_ID;
    }

    public int getDisplayScreen3_ID() {
        return displayScreen3_ID;
    }

    public void setDisplayScreen3_ID(int displayScreen3_ID) {
        this.displayScreen3_ID = displayScreen3_ID;
    }

    public int getDisplayScreen4_ID() {
        return displayScreen4_ID;
    }

    public void setDisplayScreen4_ID(int displayScreen4_ID) {
        this.displayScreen4_ID = displayScreen4_ID;
    }

    /**
     * Reads slot 1's free flag, which is false on a new bundle.
     */
    public boolean isDisplayScreen1_Free() {
        return displayScreen1_Free;
    }

    /**
     * Writes the free flag without changing the slot's id or ua info fields.
     */
    public void setDisplayScreen1_Free(boolean displayScreen1_Free) {
        this.displayScreen1_Free = displayScreen1_Free;
    }

    public boolean isDisplayScreen2_Free() {
        return displayScreen2_Free;
    }

    public void setDisplayScreen2_Free(boolean displayScreen2_Free) {
        this.displayScreen2_Free = displayScreen2_Free;
    }

    public boolean isDisplayScreen3_Free() {
        return displayScreen3_Free;
    }

    public void setDisplayScreen3_Free(boolean displayScreen3_Free) {
        this.displayScreen3_Free = displayScreen3_Free;
    }

    public boolean isDisplayScreen4_Free() {
        return displayScreen4_Free;
    }

    public void setDisplayScreen4_Free(boolean displayScreen4_Free) {
        this.displayScreen4_Free = displayScreen4_Free;
    }

    /**
     * Reads the bundle-wide flag, which is false unless it was set.
     */
    public boolean isDisplayScreenIsFull() {
        return displayScreenIsFull;
    }

    /**
     * Changes only this flag; no per-slot field is adjusted along with it.
     */
    public void setDisplayScreenIsFull(boolean displayScreenIsFull) {
        this.displayScreenIsFull = displayScreenIsFull;
    }

}
