/*
 * Keeps three lists of DrawInfo overlays (face, car and motion detection) and draws them all on
 * each onDraw through DrawHelper. Callers fill or clear the lists by type, often from a worker
 * thread, and each change ends in postInvalidate so the repaint runs on the UI thread. Every
 * method locks each list on itself, so drawing never iterates a list while it changes.
 */
package com.mivibex.libbvface.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.util.DrawHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceRectView extends View {
    private static final String TAG = "FaceRectView";

    private final List<DrawInfo> faceRectList;  // 人脸位置，绘制信息
    private final List<DrawInfo> carRectList;   // 车牌位置、绘制 信息
    private final List<DrawInfo> mdRectList;
    private Context context;

    public static final int Type_Face = 0;
    public static final int Type_Car = 1;
    /**
     * No list backs Type_Hat, so adding or clearing with this type changes nothing but still
     * triggers a redraw.
     */
    public static final int Type_Hat = 2;
    public static final int Type_MotionDetection = 3;

    public FaceRectView(final Context context) {
        this(context, null);
        this.context = context;
    }

    public FaceRectView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        faceRectList = new ArrayList<>();
        carRectList = new ArrayList<>();
        mdRectList = new ArrayList<>();
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lists are locked one at a time, so a worker can update the car or motion list while
        // faces are drawn. Every entry is drawn in yellow with width 1.5, and the entry's own type
        // is passed on so DrawHelper can vary the shape.
        synchronized (faceRectList) {
            if (!faceRectList.isEmpty()) {
                for (DrawInfo info : faceRectList) {
                    DrawHelper.drawFaceRect(context, canvas, info, Color.YELLOW, 1.5f, info.getType());
                }
            }
        }

        synchronized (carRectList) {
            if (!carRectList.isEmpty()) {
                for (DrawInfo info : carRectList) {
                    DrawHelper.drawFaceRect(context, canvas, info, Color.YELLOW, 1.5f, info.getType());
                }
            }
        }

        synchronized (mdRectList) {
            if (!mdRectList.isEmpty()) {
                for (DrawInfo info : mdRectList) {
                    DrawHelper.drawFaceRect(context, canvas, info, Color.YELLOW, 1.5f, info.getType());
                }
            }
        }
    }

    /**
     * 清除绘制内容
     */
    public void clearFaceInfo() {

        synchronized (faceRectList) {
            faceRectList.clear();
        }
        synchronized (carRectList) {
            carRectList.clear();
        }

        synchronized (mdRectList) {
            mdRectList.clear();
        }
        // Using postInvalidate rather than invalidate lets this be called off the UI thread.
        postInvalidate();
    }

    /**
     * Clears only the list matching type; an unmatched type clears nothing but still forces a
     * redraw.
     */
    public void clearFaceInfo(int type) {
        if (type == Type_Face) {
            synchronized (faceRectList) {
                faceRectList.clear();
            }
        }
        else if (type == Type_Car) {
            synchronized (carRectList) {
                carRectList.clear();
            }
        }
        else if(type == Type_MotionDetection){
            synchronized (mdRectList){
                mdRectList.clear();
            }
        }
        postInvalidate();
    }

    /**
     * 增加一个人脸预览数据
     */
    public void addFaceInfo(DrawInfo info) {
        // A null entry returns early, without a redraw.
        if (info == null) return;

        // The entry's own type picks the list, so entries of any other type are discarded.
        final int type = info.getType();
        if (type == Type_Face) {
            synchronized (faceRectList) {
                faceRectList.add(info);
            }
        } else if(type == Type_Car){
            synchronized (carRectList) {
                carRectList.add(info);
            }
        }
        else if(type == Type_MotionDetection){
            synchronized (mdRectList){
                mdRectList.add(info);
            }
        }
        postInvalidate();
    }

    /**
     * Here the type argument, not each entry's getType, picks the list, while drawing still uses
     * each entry's own type. infoList must not be null when type matches a list, since
     * ArrayList.addAll throws on null.
     */
    public void addFaceInfo(int type, List<DrawInfo> infoList) {
        if (type == Type_Face) {
            synchronized (faceRectList) {
                faceRectList.addAll(infoList);
            }
        } else if (type == Type_Car) {
            synchronized (carRectList) {
                carRectList.addAll(infoList);
            }
        }
        else if(type == Type_MotionDetection){
            synchronized (mdRectList){
                mdRectList.addAll(infoList);
            }
        }
        postInvalidate();
    }
}
