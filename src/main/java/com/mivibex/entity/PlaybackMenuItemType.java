/*
 * Lists the playback menu categories and maps each one to a localized label, read from a Context
 * string resource, and to a drawable id. isNotAllowUpload marks the categories that are excluded
 * from upload.
 */
package com.mivibex.entity;

import android.content.Context;

import com.mivibex.mcu.R;

/**
 * 回放菜单项类型
 */
public enum  PlaybackMenuItemType {
    Video, //视频
    Audio, //语音
    Photo, //图片
    GPS, //GPS
    Text, //文本
    PreviewRecord, //预录视频
    ;

    /**
     * Returns true only for Text and PreviewRecord; the other four constants return false.
     */
    public boolean isNotAllowUpload() {
        return this == Text || this == PreviewRecord;
    }

    public String getString(Context context) {
        if (this == Video) {
            return context.getString(R.string.BwVideo);
        }
        else if (this == Audio) {
            return context.getString(R.string.BwAudio);
        }
        else if (this == Photo) {
            return context.getString(R.string.BwPhoto);
        }
        else if (this == GPS) {
            return context.getString(R.string.GPSFile);
        }
        else if (this == Text) {
            return context.getString(R.string.BwLog);
        }
        else if (this == PreviewRecord) {
            return context.getString(R.string.VidPreview);
        }
        // Reached only by a constant with no branch above, which then gets an empty label.
        return "";
    }

    public int getDrawableId() {
        switch (this) {
            case Video: return R.drawable.ic_video;
            case Audio: return R.drawable.ic_audio;
            case Photo: return R.drawable.ic_photo;
            case GPS: return R.drawable.ic_gps;
            case Text: return R.drawable.ic_log;
            case PreviewRecord: return R.drawable.ic_preview_record;
        }
        // Reached only by a constant with no case above, which then returns 0 instead of a
        // drawable id.
        return 0;
    }
}
