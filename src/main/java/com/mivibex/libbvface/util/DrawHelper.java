package com.mivibex.libbvface.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.view.FaceRectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps boxes found on a camera preview frame onto the canvas that shows it (rotation, mirroring
 * and the configured top/bottom correction), and draws them. Registered faces and plates on the
 * car target list are drawn in red.
 */
public class DrawHelper {
    private int previewWidth, previewHeight, canvasWidth, canvasHeight, cameraDisplayOrientation, cameraId;
    private boolean isMirror;
    private boolean mirrorHorizontal;
    private boolean mirrorVertical;

    /**
     * Registered plate numbers. Static, so the sync code and every helper share one list.
     */
    private static List<String> carTargetList = new ArrayList<>();

    public DrawHelper(int previewWidth, int previewHeight, int canvasWidth,
                      int canvasHeight, int cameraDisplayOrientation, int cameraId,
                      boolean isMirror, boolean mirrorHorizontal, boolean mirrorVertical) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cameraDisplayOrientation = cameraDisplayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    public static List<String> getCarTargetList() {
        return carTargetList;
    }

    /**
     * Replaces the contents of the shared list.
     */
    public void setCarTargetList(List<String> targetList) {
        carTargetList.clear();
        if (targetList != null) {
            carTargetList.addAll(targetList);
        }
    }

    /**
     * Returns a new rect in canvas coordinates for a rect in preview-frame coordinates; null in,
     * null out. With a zero preview size the rect is only copied.
     */
    public Rect adjustRect(Rect ftRect) {
        if (ftRect == null) {
            return null;
        }
        Rect rect = new Rect(ftRect);
        if (previewWidth <= 0 || previewHeight <= 0) {
            return rect;
        }
        float horizontalRatio;
        float verticalRatio;
        if (cameraDisplayOrientation % 180 == 0) {
            horizontalRatio = (float) canvasWidth / (float) previewWidth;
            verticalRatio = (float) canvasHeight / (float) previewHeight;
        } else {
            horizontalRatio = (float) canvasHeight / (float) previewWidth;
            verticalRatio = (float) canvasWidth / (float) previewHeight;
        }
        rect.left = (int) (rect.left * horizontalRatio);
        rect.right = (int) (rect.right * horizontalRatio);
        rect.top = (int) (rect.top * verticalRatio);
        rect.bottom = (int) (rect.bottom * verticalRatio);

        Rect newRect = new Rect();
        switch (cameraDisplayOrientation) {
            case 90:
                newRect.left = canvasWidth - rect.bottom;
                newRect.right = canvasWidth - rect.top;
                newRect.top = rect.left;
                newRect.bottom = rect.right;
                break;
            case 180:
                newRect.left = canvasWidth - rect.right;
                newRect.right = canvasWidth - rect.left;
                newRect.top = canvasHeight - rect.bottom;
                newRect.bottom = canvasHeight - rect.top;
                break;
            case 270:
                newRect.left = rect.top;
                newRect.right = rect.bottom;
                newRect.top = canvasHeight - rect.right;
                newRect.bottom = canvasHeight - rect.left;
                break;
            default:
                newRect.set(rect);
                break;
        }

        if (isMirror || mirrorHorizontal) {
            int left = newRect.left;
            newRect.left = canvasWidth - newRect.right;
            newRect.right = canvasWidth - left;
        }
        if (mirrorVertical) {
            int top = newRect.top;
            newRect.top = canvasHeight - newRect.bottom;
            newRect.bottom = canvasHeight - top;
        }
        newRect.top += FaceHelper.getDrawTopCoordinateCorrection();
        newRect.bottom += FaceHelper.getDrawBottomCoordinateCorrection();
        return newRect;
    }

    /**
     * Draws the box with its name above it. A face whose id is a current match, or a plate on the
     * car target list, is drawn in red instead of color.
     */
    public static void drawFaceRect(Context context, Canvas canvas, DrawInfo drawInfo, int color, float faceRectThickness, int type) {
        if (canvas == null || drawInfo == null || drawInfo.getRect() == null) {
            return;
        }
        String name = drawInfo.getName();
        if (type == FaceRectView.Type_Face && !TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name)) {
            Integer faceId = Integer.valueOf(name);
            if (FaceHelper.containsFaceRegisterInfo(faceId) || FaceHelper.containsLocalFaceRegisterInfo(faceId)) {
                color = Color.RED;
            }
        } else if (type == FaceRectView.Type_Car && name != null && carTargetList.contains(name)) {
            color = Color.RED;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        paint.setStrokeWidth(faceRectThickness * density);
        canvas.drawRect(drawInfo.getRect(), paint);

        if (type != FaceRectView.Type_Face && !TextUtils.isEmpty(name)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(14 * density);
            canvas.drawText(name, drawInfo.getRect().left, drawInfo.getRect().top - 4 * density, paint);
        }
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
        this.cameraDisplayOrientation = cameraDisplayOrientation;
    }
}
